/*
 * Room database that exposes the video-watch DAO and keeps one process-wide instance in a static
 * volatile field. The Companion builds that instance lazily in getInstance(Context), reading and
 * writing the field through the static getInstance and setInstance accessors. The database file is
 * named "VideoDb" and is built from the application context.
 */
package com.learn.toppr.v2;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.learn.toppr.v2.dao.VideoWatchDao;

public abstract class VideoDatabase extends RoomDatabase {

  /**
   * Shared entry point, so callers use VideoDatabase.Companion.getInstance(context) to get the
   * cached database.
   */
  public static final Companion Companion = new Companion(null);

  public abstract VideoWatchDao getDao();

  /**
   * Volatile so that the unlocked first read in Companion.getInstance sees a fully built database
   * once another thread has stored it.
   */
  private static volatile VideoDatabase instance;

  /**
   * Replaces the shared instance without taking the companion's lock or checking for an existing
   * one.
   */
  public static final void setInstance(VideoDatabase instance) {
    VideoDatabase.instance = instance;
  }

  public static final VideoDatabase getInstance() {
    return instance;
  }

  public static final class Companion {

    private Companion() {
    }

    // Marker constructor used to create the single companion instance.
    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    private final VideoDatabase peekInstance() {
      return VideoDatabase.getInstance();
    }

    private final void putInstance(VideoDatabase database) {
      VideoDatabase.setInstance(database);
    }

    // Lazily builds the database once, using double-checked locking.
    public final VideoDatabase getInstance(Context context) {
      VideoDatabase databaseInstance = peekInstance();
      if (databaseInstance == null) {
        synchronized (this) {
          // The field is read again under the lock because another thread may have built and
          // stored the database while this one waited, so only one database is ever built this
          // way.
          databaseInstance = peekInstance();
          if (databaseInstance == null) {
            databaseInstance = buildDatabase(context);
            putInstance(databaseInstance);
          }
        }
      }
      return databaseInstance;
    }

    private final VideoDatabase buildDatabase(Context context) {
      // Using the application context keeps the cached database from holding a reference to
      // whatever activity or service called it.
      return Room
          .databaseBuilder(context.getApplicationContext(), VideoDatabase.class, "VideoDb")
          .build();
    }
  }
}
