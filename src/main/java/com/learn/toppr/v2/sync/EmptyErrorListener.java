/*
 * Volley error listener that ignores failures. A failed upload therefore deletes nothing, and its
 * rows stay stored for the next sync.
 */
package com.learn.toppr.v2.sync;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class EmptyErrorListener implements Response.ErrorListener {

  public static final EmptyErrorListener INSTANCE;

  @Override
  public final void onErrorResponse(VolleyError it) {}

  private EmptyErrorListener() {}

  static {
    final EmptyErrorListener it = new EmptyErrorListener();
    INSTANCE = it;
  }
}
