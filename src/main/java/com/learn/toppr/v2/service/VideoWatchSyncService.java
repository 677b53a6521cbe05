/*
 * Uploads every locally stored video watch when the service handles an intent. It builds a
 * VideoWatchUploader over the database DAO, loads all rows on the io scheduler, turns each row
 * into JSON and posts them in batches of 50. A full batch is sent as soon as it fills; any
 * remainder goes out last. Errors, including a JSONException from building a batch, go to
 * IgnoreErrorConsumer and are dropped. Rows are removed from the database only later, by the
 * uploader, after the server confirms them.
 */
package com.learn.toppr.v2.service;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.app.IntentService;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import com.learn.toppr.k.AuthStore;
import com.learn.toppr.v2.VideoDatabase;
import com.learn.toppr.v2.model.VideoWatch;
import com.learn.toppr.v2.sync.VideoWatchUploader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoWatchSyncService extends IntentService {

  public VideoWatchSyncService() {
    super("");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    final VideoWatchUploader uploader =
        new VideoWatchUploader(VideoDatabase.Companion.getInstance(this).getDao());

    final AuthStore preference = AuthStore.getInstance(this);

    final CompositeDisposable disposables = new CompositeDisposable();

    // The work runs on an io thread, so onHandleIntent returns once the subscription is set up
    // rather than after the uploads finish.
    disposables.add(uploader.loadVideoWatches().subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        .subscribe(new Consumer<List<? extends VideoWatch>>() {
          @Override
          public void accept(List<? extends VideoWatch> it) throws JSONException {
            uploadBatches(it);
          }

          // Sends the stored watches in batches of 50
          private void uploadBatches(List<? extends VideoWatch> it) throws JSONException {
            Intrinsics.checkParameterIsNotNull(it, "it");
            JSONArray array = new JSONArray();
            for (VideoWatch videoWatch : it) {
              array.put(toJson(videoWatch));
              // The check comes after each put, so a batch is sent the moment it reaches 50. For
              // 120 rows this sends 50, then 50, and the last 20 are sent after the loop.
              if (array.length() == 50) {
                // Mask 4 makes the helper force suppressErrors to false for full batches.
                VideoWatchUploader.uploadVideoWatches(uploader, array, preference.getUserId(),
                    false, 4, null);
                array = new JSONArray();
              }
            }
            // Skips the final call when the row count is a multiple of 50, such as 100, and also
            // when there are no rows at all.
            if (array.length() > 0) {
              uploader.uploadVideoWatches(array, preference.getUserId(), true);
            }
          }
        }, IgnoreErrorConsumer.INSTANCE));
  }

  /**
   * Maps one VideoWatch to the snake_case keys used in the upload body. With org.json, putting a
   * null value removes that key, so a null time produces a missing field rather than a JSON null.
   */
  private final JSONObject toJson(VideoWatch videoWatch) throws JSONException {
    JSONObject jsonObject = new JSONObject();

    jsonObject.put("uuid", videoWatch.getUuid());
    jsonObject.put("start_time", videoWatch.getStartTime());
    jsonObject.put("time_spent", videoWatch.getTimeSpent());
    jsonObject.put("end_time", videoWatch.getEndTime());
    jsonObject.put("path", videoWatch.getPath());

    return jsonObject;
  }
}
