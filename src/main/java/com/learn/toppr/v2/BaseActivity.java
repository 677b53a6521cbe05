/*
 * Base activity that starts the video-watch sync service whenever its connectivity receiver
 * reports, through the InternetListener callback, that the device is connected. The local
 * broadcast manager fetched in onCreate is handed to a new receiver in each onStart. That receiver
 * is registered for connectivity broadcasts in onResume and unregistered in onPause, so callbacks
 * arrive only while the activity is in the foreground. This depends on onStart having created the
 * receiver before onResume registers it.
 */
package com.learn.toppr.v2;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.learn.toppr.v2.receiver.ConnectivityChangeReceiver;
import com.learn.toppr.v2.service.VideoWatchSyncService;

public abstract class BaseActivity extends AppCompatActivity implements ConnectivityChangeReceiver.InternetListener {

  private ConnectivityChangeReceiver connectivityReceiver;
  private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    localBroadcastManager =
        android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override protected void onStart() {
    super.onStart();
    connectivityReceiver = new ConnectivityChangeReceiver(this,
        localBroadcastManager);
  }

  @Override protected void onPause() {
    // Unregistering here pairs each registration in onResume with exactly one unregistration, so
    // the receiver is never registered twice.
    unregisterReceiver(connectivityReceiver);
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    registerReceiver(connectivityReceiver,
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  @Override
  public void onConnectivityChanged(boolean isConnected) {
    // A lost connection does nothing; only a restored one triggers a sync.
    if (isConnected) {
      startService(new Intent(this, VideoWatchSyncService.class));
    }
  }
}
