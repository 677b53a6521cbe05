/*
 * Room DAO for the video_watch table. insert writes one row inside a transaction; getAllData
 * returns an RxJava Single that runs its rowid-bounded query only when subscribed; deleteByUuids
 * builds an IN clause sized to the list and deletes inside a transaction. All three work through
 * the RoomDatabase passed to the constructor, which also backs the insertion and update adapters.
 */
package com.learn.toppr.v2.dao;

import io.reactivex.Single;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.learn.toppr.v2.model.VideoWatch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class VideoWatchDao_Impl implements VideoWatchDao {

  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  public VideoWatchDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<VideoWatch>(db) {
      @Override
      public String createQuery() {
        // With OR ABORT, an insert whose uuid already exists fails with a constraint error, and
        // since setTransactionSuccessful is then skipped, the transaction is rolled back.
        return "INSERT OR ABORT INTO `video_watch`(`uuid`,`path`,`start_time`,`end_time`,"
            + "`time_spent`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoWatch value) {
        // Null fields bind SQL NULL; for uuid or path this violates the NOT NULL columns and the
        // insert fails.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEndTime());
        }
        if (value.getTimeSpent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTimeSpent());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<VideoWatch>(db) {
      @Override
      public String createQuery() {
        // The sixth placeholder is the WHERE key, so a row is matched by the uuid the entity
        // carries.
        return "UPDATE OR ABORT `video_watch` SET `uuid` = ?,`path` = ?,`start_time` = ?,`end_time` "
            + "= ?,`time_spent` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoWatch value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEndTime());
        }
        if (value.getTimeSpent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTimeSpent());
        }
        // uuid is bound twice, once as the new value and once as the lookup key, so the column
        // order here must stay in step with the query above.
        if (value.getUuid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUuid());
        }
      }
    };
  }

  @Override
  public void insert(VideoWatch video) {
    // db.endTransaction() in finally runs whether or not the insert throws.
    // db.setTransactionSuccessful() is reached only after the insert succeeds.
    db.beginTransaction();
    try {
      insertionAdapter.insert(video);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override public Single<List<VideoWatch>> getAllData(final int lastRowId) {
    // The statement comes from Room's query pool and is returned by release in the finally block
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM video_watch WHERE rowid > ?", 1);
    int _inputIdx = 1;
    // Only rows with a larger rowid are returned: lastRowId 10 yields rows with rowid 11 onward,
    // and the interface default of Integer.MIN_VALUE yields every row.
    _statement.bindLong(_inputIdx, lastRowId);
    return Single.fromCallable(new Callable<List<VideoWatch>>() {
      @Override
      public List<VideoWatch> call() throws Exception {
        // The query runs on the subscribing thread when the Single is subscribed, not when
        // getAllData is called.
        final Cursor _cursor = db.query(_statement);
        try {
          // Column positions are looked up once by name before the loop; a missing column throws
          // IllegalArgumentException instead of reading the wrong field.
          final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfTimeSpent = _cursor.getColumnIndexOrThrow("time_spent");
          // The list is presized to the cursor's row count, so adding rows does not resize it.
          final List<VideoWatch> _result = new ArrayList<VideoWatch>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoWatch _item;
            final String _tmpUuid;
            // Cursor.getString returns null for SQL NULL, so an absent time field reaches the
            // VideoWatch constructor as null.
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpStartTime;
            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            final String _tmpEndTime;
            _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            final String _tmpTimeSpent;
            _tmpTimeSpent = _cursor.getString(_cursorIndexOfTimeSpent);
            _item = new VideoWatch(_tmpUuid,_tmpPath,_tmpStartTime,_tmpEndTime,_tmpTimeSpent);
            _result.add(_item);
          }
          final List<VideoWatch> _tmpResult = _result;
          // When no rows match, the Single emits an empty list, because _result is always a newly
          // created list.
          if (_tmpResult == null) {
            throw new android.arch.persistence.room.EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _tmpResult;
        } finally {
          // The cursor is closed before the pooled statement is released, even when reading a row
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  @Override public void deleteByUuids(List<String> uuids) {
    final StringBuilder _stringBuilder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
    // One placeholder is appended per uuid, so three uuids produce DELETE FROM video_watch WHERE
    // uuid in (?,?,?).
    _stringBuilder.append("DELETE FROM video_watch WHERE uuid in (");
    final int _inputSize = uuids.size();
    android.arch.persistence.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : uuids) {
      // A null entry binds NULL, and since uuid in (NULL) never compares true in SQL, it deletes
      // nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // All arguments are bound before the bracketed execute. db.endTransaction() in finally runs
    // even if the delete throws.
    db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so uuids with no matching row are ignored
      // silently.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
