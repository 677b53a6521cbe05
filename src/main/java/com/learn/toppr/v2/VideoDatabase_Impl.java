package com.learn.toppr.v2;

import android.a.c.b.e;
import android.a.c.b.i;

import com.learn.toppr.v2.dao.VideoWatchDao;
import com.learn.toppr.v2.dao.VideoWatchDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class VideoDatabase_Impl extends VideoDatabase {

  private volatile VideoWatchDao dao;

  @Override
  protected android.a.c.a.c b(android.a.c.b.a_2 configuration) {
    final android.a.c.b.i _openCallback = new i(configuration, new i.a_2(1) {
      @Override
      public void a(android.a.c.a.b_2 db) {
                // Drops video_watch, which discards every stored row.
                db.c("DROP TABLE IF EXISTS `video_watch`");
      }

      @Override
      protected void d(android.a.c.a.b_2 db) {
        // When b_4 is null, no callbacks run.
        if (VideoDatabase_Impl.this.b_4 != null) {
          for (int _i = 0, _size = VideoDatabase_Impl.this.b_4.size(); _i < _size; _i++) {
            VideoDatabase_Impl.this.b_4.get(_i).a(db);
          }
        }
      }

      @Override
      public void c(android.a.c.a.b_2 db) {
        // The field is set before the calls below, so anything they reach through it already sees
        // this db.
        VideoDatabase_Impl.this.a = db;
        VideoDatabase_Impl.this.a(db);
        if (VideoDatabase_Impl.this.b_4 != null) {
          for (int _i = 0, _size = VideoDatabase_Impl.this.b_4.size(); _i < _size; _i++) {
            VideoDatabase_Impl.this.b_4.get(_i).b(db);
          }
        }
      }

      @Override
      public void b(android.a.c.a.b_2 db) {
        // IF NOT EXISTS keeps this harmless on an existing table. Because uuid is the primary key,
        // a second row with the same uuid is rejected.
        db.c("CREATE TABLE IF NOT EXISTS `video_watch` (`uuid` TEXT NOT NULL, `path` "
                + "TEXT NOT NULL, `start_time` TEXT, `end_time` TEXT, `time_spent` TEXT, "
                + "PRIMARY KEY(`uuid`))");
        db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY "
                + "KEY,identity_hash TEXT)");
        // This literal must equal the identity string passed to the constructor below. INSERT OR
        // REPLACE keeps exactly one row, with id 42.
        db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, "
                + "\"9901c087bed7edb4dd80ce8a8b41ea6c\")");
      }

      @Override
      protected void e(android.a.c.a.b_2 db) {
        final HashMap<String, android.a.c.b.b.b_2.a_2> _columnsVideoWatch = new HashMap<String, android.a.c.b.b.b_2.a_2>(5);
        // The true matches uuid's NOT NULL. The 1 matches uuid being the only primary-key column;
        // the other columns use 0.
        _columnsVideoWatch.put("uuid", new android.a.c.b.b.b_2.a_2("uuid", "TEXT", true, 1));
        _columnsVideoWatch.put("path", new android.a.c.b.b.b_2.a_2("path", "TEXT", true, 0));
        _columnsVideoWatch.put("start_time", new android.a.c.b.b.b_2.a_2("start_time", "TEXT", false, 0));
        _columnsVideoWatch.put("end_time", new android.a.c.b.b.b_2.a_2("end_time", "TEXT", false, 0));
        _columnsVideoWatch.put("time_spent", new android.a.c.b.b.b_2.a_2("time_spent", "TEXT", false, 0));
        final HashSet<android.a.c.b.b.b_2.b_3> _foreignKeysVideoWatch = new HashSet<android.a.c.b.b.b_2.b_3>(0);
        final HashSet<android.a.c.b.b.b_2.d> _indicesVideoWatch = new HashSet<android.a.c.b.b.b_2.d>(0);
        final android.a.c.b.b.b_2 _infoVideoWatch = new android.a.c.b.b.b_2("video_watch", _columnsVideoWatch, _foreignKeysVideoWatch, _indicesVideoWatch);
        final android.a.c.b.b.b_2 _existingVideoWatch = android.a.c.b.b.b_2.a(db, "video_watch");
        // Any difference in columns, types, nullability or key positions between this spec and the
        // table on disk throws here, rather than opening a mismatched table.
        if (!_infoVideoWatch.equals(_existingVideoWatch)) {
          throw new IllegalStateException("Migration didn't properly handle video_watch(com.learn.toppr.v2.entity.VideoWatch).\n"
                  + " Expected:\n" + _infoVideoWatch + "\n"
                  + " Found:\n" + _existingVideoWatch);
        }
      }
    }, "9901c087bed7edb4dd80ce8a8b41ea6c");
    final android.a.c.a.c.b_2 config = android.a.c.a.c.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final android.a.c.a.c _helper = configuration.a.a(config);
    return _helper;
  }

  @Override
  protected e c() {
    return new e(this, "video_watch");
  }

  @Override
  public VideoWatchDao getDao() {
    // dao is volatile, so this unlocked read is only a fast path. The locked re-check creates at
    // most one VideoWatchDao_Impl per database.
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
