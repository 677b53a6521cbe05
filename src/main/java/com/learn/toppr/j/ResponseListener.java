package com.learn.toppr.j;

import com.a.a.p;

/**
 * Joins p.a_2 and p.b_2 so one implementation can be passed as both.
 */
public interface ResponseListener<T> extends p.a_2, p.b_2<T> {
}
