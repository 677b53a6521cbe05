package com.learn.toppr.v2.dao;

import io.reactivex.Single;

import com.learn.toppr.v2.model.VideoWatch;

import java.util.List;

public interface VideoWatchDao {

  void insert(VideoWatch videoWatch);

  /**
   * Returns the video watches whose rowid is greater than the given one.
   *
   * @param lastRowId the rowid after which rows are returned
   * @return the matching video watches
   */
  Single<List<VideoWatch>> getAllData(int lastRowId);

  /**
   * Deletes all rows with uuid in passed list.
   *
   * @param uuids uuid list to be compared
   */
  void deleteByUuids(List<String> uuids);

  final class DefaultImpls {
    // When bit 0 of mask is set, lastRowId was omitted and defaults to Integer.MIN_VALUE.
    public static Single getAllData$default(VideoWatchDao dao, int lastRowId, int mask, Object handler) {
      // A non-null handler is rejected, so it is never forwarded.
      if (handler != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllData");
      }
      // If mask is 1, the call becomes getAllData(Integer.MIN_VALUE), which returns every row
      // whose rowid exceeds -2147483648. If mask is 0, lastRowId is passed unchanged.
      return dao.getAllData((mask & 1) != 0 ? Integer.MIN_VALUE : lastRowId);
    }
  }
}
