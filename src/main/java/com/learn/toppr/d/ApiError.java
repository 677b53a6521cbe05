/*
 * Volley error that carries the parsed server error body next to the raw network response; the
 * no-argument constructor leaves response null.
 */
package com.learn.toppr.d;

import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.learn.toppr.h.ErrorResponse;

public class ApiError extends VolleyError {
   public ErrorResponse response;

    public ApiError(final NetworkResponse response, final ErrorResponse errorResponse) {
        super(response);
        this.response = errorResponse;
    }
   public ApiError() {
        super();
    }
 }
