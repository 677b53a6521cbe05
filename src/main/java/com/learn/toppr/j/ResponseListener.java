package com.learn.toppr.j;

import com.android.volley.Response;

/**
 * Joins Response.ErrorListener and Response.Listener so one implementation can be passed as both.
 */
public interface ResponseListener<T> extends Response.ErrorListener, Response.Listener<T> {
}
