/*
 * Shared singleton error handler for the sync service's subscriptions: it null-checks the
 * throwable and then discards it, so a failed load or upload ends quietly.
 */
package com.learn.toppr.v2.service;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class IgnoreErrorConsumer<T> implements Consumer<Throwable> {

  public static final IgnoreErrorConsumer INSTANCE;

  @Override
  public final void accept(@NotNull Throwable it) {
    Intrinsics.checkParameterIsNotNull(it, "<anonymous parameter 0>");
  }

  private IgnoreErrorConsumer() {}

  static {
    final IgnoreErrorConsumer it = new IgnoreErrorConsumer();
    INSTANCE = it;
  }
}
