/*
 * Singleton error consumer for the uploader's delete subscription. It checks the throwable for
 * null and then drops it, so a failed local delete is silent.
 */
package com.learn.toppr.v2.sync;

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
