/*
 * Turns each connectivity broadcast into a true/false callback on an InternetListener by asking
 * AppUtils whether the network is connected. The listener is set only by the two-argument
 * constructor. An instance built with the one-argument constructor has no listener, so its
 * broadcasts are received and dropped.
 */
package com.learn.toppr.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import kotlin.jvm.internal.Intrinsics;

import com.learn.toppr.k.AppUtils;

public final class ConnectivityChangeReceiver extends BroadcastReceiver {

  private InternetListener internetListener;

  private final LocalBroadcastManager localBroadcastManager;

  /**
   * Callback that gets the connected state once per received broadcast.
   */
  public interface InternetListener {
    void onConnectivityChanged(boolean connected);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Checks the actual network state on each call instead of reading the intent, so any broadcast
    // that reaches this receiver yields a fresh answer.
    if (AppUtils.isNetworkConnected(context)) {
      if (internetListener != null) {
        internetListener.onConnectivityChanged(true);
      }
    } else {
      if (internetListener != null) {
        internetListener.onConnectivityChanged(false);
      }
    }
  }

  public ConnectivityChangeReceiver(LocalBroadcastManager localBroadcastManager) {
    this.localBroadcastManager = localBroadcastManager;
  }

  public ConnectivityChangeReceiver(@org.jetbrains.annotations.NotNull InternetListener internetListener,
      LocalBroadcastManager localBroadcastManager) {
    // Chains to the one-argument constructor first so the broadcast manager field is set before
    // the listener check runs.
    this(localBroadcastManager);
    Intrinsics.checkParameterIsNotNull(internetListener, "internetListener");
    this.internetListener = internetListener;
  }
}
