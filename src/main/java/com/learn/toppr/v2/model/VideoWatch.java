/*
 * Holds one stored video-watch record as a database entity keyed by its uuid, with the video path
 * and three timing values kept as strings. The constructor rejects a null uuid or path, while the
 * timing fields may be null. Only endTime and timeSpent have setters, so uuid, path and startTime
 * stay fixed after construction. The sync service reads every field when building its upload JSON.
 */
package com.learn.toppr.v2.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@Entity
public final class VideoWatch {

  /**
   * Primary key, so inserting a second row with the same uuid collides with the stored one.
   */
  @PrimaryKey
  @NotNull
  private String uuid;
  @NotNull
  private String path;
  private String startTime;
  private String endTime;
  private String timeSpent;

  public VideoWatch(@NotNull String uuid, @NotNull String path, String startTime, String endTime,
      String timeSpent) {
    Intrinsics.checkParameterIsNotNull(uuid, "uuid");
    Intrinsics.checkParameterIsNotNull(path, "path");
    this.uuid = uuid;
    this.path = path;
    this.startTime = startTime;
    this.endTime = endTime;
    this.timeSpent = timeSpent;
  }

  @NotNull
  public final String getUuid() {
    return uuid;
  }

  @NotNull
  public final String getPath() {
    return path;
  }

  /**
   * Returns the time of play
   */
  public final String getStartTime() {
    return startTime;
  }

  /**
   * Sets the time of stop
   */
  public final void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  /**
   * May be null until setEndTime is called.
   */
  public final String getEndTime() {
    return endTime;
  }

  /**
   * Sets the time spent
   */
  public final void setTimeSpent(String timeSpent) {
    this.timeSpent = timeSpent;
  }

  public final String getTimeSpent() {
    return timeSpent;
  }
}
