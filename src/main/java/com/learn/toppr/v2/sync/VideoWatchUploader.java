/*
 * Moves video watches between the local DAO and the server. saveVideoWatch and deleteByUuids
 * return deferred Completables, so nothing touches the database until they are subscribed.
 * uploadVideoWatches posts a JSON batch with the profile id through the application's Volley
 * queue. handleUploadResponse then deletes the rows whose uuids the server reports back. Deletion
 * follows the returned uuid list, not the batch that was sent.
 */
package com.learn.toppr.v2.sync;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import com.android.volley.Request;
import com.android.volley.Response;
import com.a.a.a.JsonObjectRequest;
import com.learn.toppr.VideoApplication;
import com.learn.toppr.v2.dao.VideoWatchDao;
import com.learn.toppr.v2.model.VideoWatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoWatchUploader {

  private final VideoWatchDao videoWatchDao;

  public VideoWatchUploader(@NotNull VideoWatchDao videoWatchDao) {
    Intrinsics.checkParameterIsNotNull(videoWatchDao, "videoWatchDao");
    this.videoWatchDao = videoWatchDao;
  }

  /**
   * The insert runs on whatever scheduler the caller subscribes on, once per subscription.
   */
  @NotNull
  public final Completable saveVideoWatch(@NotNull final VideoWatch videoWatch) {
    Intrinsics.checkParameterIsNotNull(videoWatch, "videoWatch");

    Completable completable = Completable.fromAction(new Action() {
      @Override
      public final void run() {
        videoWatchDao.insert(videoWatch);
      }
    });
    Intrinsics.checkExpressionValueIsNotNull(completable,
        "Completable.fromAction({\u2026Dao.insert(videoWatch) })");

    return completable;
  }

  @NotNull
  public final Single<List<VideoWatch>> loadVideoWatches() {
    // Mask 1 marks the int argument as not supplied, so the DAO's own default value is used
    // instead of the 0 passed here.
    return VideoWatchDao.DefaultImpls.getAllData$default(videoWatchDao, 0, 1, null);
  }

  /**
   * Calls uploadVideoWatches, with suppressErrors false when bit 4 of the mask is set.
   *
   * @param jsonArray video watches
   *
   * @param userId userid of performer
   */
  public static void uploadVideoWatches(VideoWatchUploader videoWatchUploader,
      JSONArray jsonArray, String userId, boolean suppressErrors, int i, Object obj)
      throws JSONException {
    // The obj argument is ignored. Called with mask 4, as the sync service does, this always
    // passes false.
    if ((i & 4) != 0) {
      suppressErrors = false;
    }
    videoWatchUploader.uploadVideoWatches(jsonArray, userId, suppressErrors);
  }

  /**
   * @param jsonArray video watch data
   *
   * @param userId user id of performer
   */
  public final void uploadVideoWatches(@NotNull JSONArray jsonArray, @NotNull String userId,
      boolean suppressErrors) throws JSONException {
    Intrinsics.checkParameterIsNotNull(jsonArray, "jsonArray");
    Intrinsics.checkParameterIsNotNull(userId, "userId");

    // Body shape: {"videos": [...], "profile_id": userId}.
    JSONObject requestJson = new JSONObject();
    requestJson.put("videos", jsonArray);
    requestJson.put("profile_id", userId);
    JsonObjectRequest request =
        new JsonObjectRequest(Request.Method.POST, "https://api.learning.example/api/v5.0/learn/user-video-usage/",
            requestJson.toString(), new Response.Listener<JSONObject>() {
          @Override
          public final void onResponse(JSONObject it) {
            handleUploadResponse(it);
          }
        }, EmptyErrorListener.INSTANCE);

    // Only enqueues the request; the response arrives later through handleUploadResponse or the
    // empty error listener.
    VideoApplication.requestQueue.add(request);
  }

  private final void handleUploadResponse(JSONObject response) {
    // Rows are deleted only when status_code is 200, data.status is "success" and a uuids array is
    // present. Any other response leaves the rows stored.
    if (response.optInt("status_code") == 200) {
      JSONObject dataObject = response.optJSONObject("data");
      if (dataObject != null
          && Intrinsics.areEqual(dataObject.optString("status"), "success")) {
        JSONArray uuids = dataObject.optJSONArray("uuids");
        if (uuids == null)
          return;

        // Collect the uploaded uuids so their rows can be deleted locally
        Iterable<Integer> indices = new IntRange(0, uuids.length() - 1);
        Collection<String> collection =
            new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
        Iterator<Integer> iterator = indices.iterator();
        while (iterator.hasNext()) {
          // optString converts non-string entries to their string form, so numeric uuids still
          // match text keys.
          collection.add(uuids.optString(((IntIterator) iterator).nextInt()));
        }

        final List<String> uuidList = (List<String>) collection;

        final CompositeDisposable disposables = new CompositeDisposable();

        // The delete runs on an io thread; completion is ignored and errors are dropped by
        // IgnoreErrorConsumer.
        disposables
            .add(deleteByUuids(uuidList).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(EmptyAction.INSTANCE, IgnoreErrorConsumer.INSTANCE));
      }
    }
  }

  @NotNull
  private final Completable deleteByUuids(final List<String> uuids) {
    Completable completable = Completable.fromAction(new Action() {
      @Override
      public final void run() {
        videoWatchDao.deleteByUuids(uuids);
      }
    });
    Intrinsics.checkExpressionValueIsNotNull(completable,
        "Completable.fromAction({\u2026eteRows(uuids)\n        })");

    return completable;
  }
}
