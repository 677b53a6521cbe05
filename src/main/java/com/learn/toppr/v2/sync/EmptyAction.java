/*
 * No-op completion action, shared as one instance and used where only a subscription's error path
 * matters.
 */
package com.learn.toppr.v2.sync;

import io.reactivex.functions.Action;

final class EmptyAction implements Action {

  public static final EmptyAction INSTANCE;

  @Override
  public final void run() {}

  private EmptyAction() {}

  static {
    final EmptyAction it = new EmptyAction();
    INSTANCE = it;
  }
}
