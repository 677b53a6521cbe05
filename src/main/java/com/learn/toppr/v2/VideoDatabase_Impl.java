/*
 * Concrete Room database for schema version 1, with a single table, video_watch. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops and validates that table and forwards
 * onCreate and onOpen to any registered callbacks. The identity hash written into
 * room_master_table is the same string passed to RoomOpenHelper, which uses it to detect a schema
 * that no longer matches. The invalidation tracker watches only video_watch, and getDao hands out
 * one lazily created DAO per database.
 */
package com.learn.toppr.v2;

import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.learn.toppr.v2.dao.VideoWatchDao;
import com.learn.toppr.v2.dao.VideoWatchDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class VideoDatabase_Impl extends VideoDatabase {

  private volatile VideoWatchDao dao;

  @Override
  protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version this helper creates and migrates to.
    final android.arch.persistence.room.RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase db) {
                // Only video_watch is dropped; room_master_table is left for the create step to
                // overwrite.
                db.execSQL("DROP TABLE IF EXISTS `video_watch`");
      }

      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase db) {
        // When mCallbacks is null, no callbacks run.
        if (VideoDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = VideoDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            VideoDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase db) {
        // The open database is stored and the invalidation tracker set up before user callbacks
        // run, so those callbacks can already query through this database.
        VideoDatabase_Impl.this.mDatabase = db;
        VideoDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (VideoDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = VideoDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            VideoDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase db) {
        // uuid is the primary key and path is required; the three time fields are free-form,
        // nullable text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `video_watch` (`uuid` TEXT NOT NULL, `path` "
                + "TEXT NOT NULL, `start_time` TEXT, `end_time` TEXT, `time_spent` TEXT, "
                + "PRIMARY KEY(`uuid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY "
                + "KEY,identity_hash TEXT)");
        // Row id 42 is a fixed key and INSERT OR REPLACE overwrites it, so the table holds a
        // single hash row however often tables are created.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, "
                + "\"9901c087bed7edb4dd80ce8a8b41ea6c\")");
      }

      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase db) {
        // Each Column takes name, type, not-null flag and primary-key position, so uuid is
        // position 1 of the key and every other column is position 0, meaning not part of it.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsVideoWatch = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(5);
        _columnsVideoWatch.put("uuid", new android.arch.persistence.room.util.TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsVideoWatch.put("path", new android.arch.persistence.room.util.TableInfo.Column("path", "TEXT", true, 0));
        _columnsVideoWatch.put("start_time", new android.arch.persistence.room.util.TableInfo.Column("start_time", "TEXT", false, 0));
        _columnsVideoWatch.put("end_time", new android.arch.persistence.room.util.TableInfo.Column("end_time", "TEXT", false, 0));
        _columnsVideoWatch.put("time_spent", new android.arch.persistence.room.util.TableInfo.Column("time_spent", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysVideoWatch = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesVideoWatch = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoVideoWatch = new android.arch.persistence.room.util.TableInfo("video_watch", _columnsVideoWatch, _foreignKeysVideoWatch, _indicesVideoWatch);
        // The schema actually on disk is read back and compared with the expected one; if, for
        // example, a migration left path nullable, the not-null flags differ, equals fails and
        // opening aborts with the message below.
        final android.arch.persistence.room.util.TableInfo _existingVideoWatch = android.arch.persistence.room.util.TableInfo.read(db, "video_watch");
        if (!_infoVideoWatch.equals(_existingVideoWatch)) {
          throw new IllegalStateException("Migration didn't properly handle video_watch(com.learn.toppr.v2.entity.VideoWatch).\n"
                  + " Expected:\n" + _infoVideoWatch + "\n"
                  + " Found:\n" + _existingVideoWatch);
        }
      }
    }, "9901c087bed7edb4dd80ce8a8b41ea6c");
    final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration config = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory supplied in the configuration, built with the database
    // name and the open callback above.
    final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(config);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "video_watch");
  }

  @Override
  public VideoWatchDao getDao() {
    // Double-checked locking on the volatile field gives one DAO per database; the second null
    // check under the lock stops two threads that both saw null from each creating one.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new VideoWatchDao_Impl(this);
        }
        return dao;
      }
    }
  }
}
