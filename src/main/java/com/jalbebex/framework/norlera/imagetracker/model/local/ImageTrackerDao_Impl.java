/*
 * Maps ImageTrackerData objects to rows of image_tracker_table and back, on top of Room's
 * RoomDatabase. Writes (insert, update, delete) run synchronously on the caller's thread, each
 * inside its own transaction that commits only when the statement finishes without throwing. Reads
 * bind their arguments at call time into a RoomSQLiteQuery and return an RxJava Single or Flowable
 * whose callable opens a cursor, copies every column into new objects and closes the cursor. Image
 * and profile ids are stored as text through UUIDConverter, while the query methods take plain
 * strings that are compared against that stored text. All methods share the one database handle
 * and the four statement helpers built in the constructor.
 */
package com.jalbebex.framework.norlera.imagetracker.model.local;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalbebex.framework.norlera.babyprofile.model.local.UUIDConverter;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Concrete ImageTrackerDao: each abstract query is answered by a literal SQL string plus explicit
 * column-by-column binding and reading, so a change to the ImageTrackerData fields or the table's
 * columns needs matching edits in every statement and read loop below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImageTrackerDao_Impl extends ImageTrackerDao {
  // Database every statement runs against; it also supplies the transaction calls and, for the
  // Flowable query, the invalidation tracking that triggers re-emission.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement; insert, insertAll and updateAll all go
  // through it.
  private final EntityInsertionAdapter<ImageTrackerData> __insertionAdapterOfImageTrackerData;

  // Binds the UPDATE statement keyed by image_id; only update uses it.
  private final EntityDeletionOrUpdateAdapter<ImageTrackerData> __updateAdapterOfImageTrackerData;

  // Reusable DELETE with no WHERE clause; acquire/release around each use lets one compiled
  // statement serve repeated calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable DELETE keyed by image_id; deleteSelected binds the id afresh on each acquire.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSelected;

  public ImageTrackerDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImageTrackerData = new EntityInsertionAdapter<ImageTrackerData>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes an insert that collides with an existing row's primary or unique key
        // delete that row and write the new one instead of failing, so inserting the same image
        // twice leaves one row holding the latest values.
        return "INSERT OR REPLACE INTO `image_tracker_table` (`image_id`,`tracker_type`,`image_epoch_id`,`profile_id`,`image_updated_at`,`file_link`,`thumbnail_link`,`link_updated_at`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final ImageTrackerData value) {
        // Placeholders are 1-based and must follow the column order in the SQL above: 1 image_id,
        // 2 tracker_type, 3 image_epoch_id, 4 profile_id, 5 image_updated_at, 6 file_link, 7
        // thumbnail_link, 8 link_updated_at. The UUID id is turned into text by UUIDConverter
        // first.
        final String _tmp = UUIDConverter.fromUUID(value.getImage_id());
        // A null from the converter or from any getter is bound as SQL NULL instead of being
        // passed to bindString, which rejects null.
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getTracker_type() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTracker_type());
        }
        if (value.getImage_epoch_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImage_epoch_id());
        }
        // profile_id goes through the same converter as image_id, so the stored text is what the
        // profile-filtered queries below have to match exactly.
        final String _tmp_1 = UUIDConverter.fromUUID(value.getProfile_id());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.getImage_updated_at() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImage_updated_at());
        }
        if (value.getFile_link() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFile_link());
        }
        if (value.getThumbnail_link() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnail_link());
        }
        if (value.getLink_updated_at() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLink_updated_at());
        }
      }
    };
    this.__updateAdapterOfImageTrackerData = new EntityDeletionOrUpdateAdapter<ImageTrackerData>(__db) {
      @Override
      protected String createQuery() {
        // Every column is rewritten, image_id included, and the ninth placeholder selects the row
        // by image_id; since both come from the same object the key stays the same. If no row has
        // that id, nothing changes and no error is raised. OR REPLACE makes a uniqueness clash
        // with another row delete that other row instead of aborting.
        return "UPDATE OR REPLACE `image_tracker_table` SET `image_id` = ?,`tracker_type` = ?,`image_epoch_id` = ?,`profile_id` = ?,`image_updated_at` = ?,`file_link` = ?,`thumbnail_link` = ?,`link_updated_at` = ? WHERE `image_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final ImageTrackerData value) {
        final String _tmp = UUIDConverter.fromUUID(value.getImage_id());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getTracker_type() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTracker_type());
        }
        if (value.getImage_epoch_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImage_epoch_id());
        }
        final String _tmp_1 = UUIDConverter.fromUUID(value.getProfile_id());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.getImage_updated_at() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImage_updated_at());
        }
        if (value.getFile_link() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFile_link());
        }
        if (value.getThumbnail_link() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnail_link());
        }
        if (value.getLink_updated_at() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLink_updated_at());
        }
        // Placeholder 9 is the WHERE key; it repeats the conversion of image_id so the row matched
        // is the one whose stored id equals the object's id.
        final String _tmp_2 = UUIDConverter.fromUUID(value.getImage_id());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM image_tracker_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSelected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows whose stored image_id text equals the bound value.
        final String _query = "DELETE FROM image_tracker_table WHERE image_id = ?";
        return _query;
      }
    };
  }

  // Inserts or replaces one row in its own transaction; setTransactionSuccessful is reached only
  // if the insert did not throw, so endTransaction in finally commits on success and rolls back
  // otherwise.
  @Override
  void insert(final ImageTrackerData imageTrackerData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageTrackerData.insert(imageTrackerData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list is written in one transaction: if any element throws, none of the rows from
  // this call are kept. An empty list commits an empty transaction and changes nothing.
  @Override
  void insertAll(final List<ImageTrackerData> imageTrackerData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageTrackerData.insert(imageTrackerData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the same INSERT OR REPLACE as insertAll, not the UPDATE statement, so an element whose
  // image_id has no row yet is added rather than skipped, and an existing row with that key is
  // replaced as a whole.
  @Override
  void updateAll(final List<ImageTrackerData> imageTrackerData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageTrackerData.insert(imageTrackerData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Uses the UPDATE adapter, so only an existing row with the same image_id changes; the
  // affected-row count from handle is not returned, so the caller cannot tell whether a row
  // matched.
  @Override
  void update(final ImageTrackerData imageTrackerData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfImageTrackerData.handle(imageTrackerData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows removed; an empty table gives 0.
  @Override
  int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the outer finally,
    // after endTransaction, so it is handed back even when the delete or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete reports how many rows the DELETE removed; the count is captured
        // before commit and returned once endTransaction has run in finally.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns how many rows had the given id, 0 if none. If the converter yields null, NULL is
  // bound, and because NULL = NULL is never true in SQL nothing is deleted and 0 comes back.
  @Override
  int deleteSelected(final UUID imageId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSelected.acquire();
    // The single placeholder is bound on every call, overwriting whatever the shared statement
    // held from the previous call.
    int _argIndex = 1;
    final String _tmp = UUIDConverter.fromUUID(imageId);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteSelected.release(_stmt);
    }
  }

  // Arguments are bound now, when the method is called, but the query runs only when the returned
  // Single is subscribed; each subscription runs it again with the same bound values. Rows come
  // with the highest image_epoch_id first.
  @Override
  Single<List<ImageTrackerData>> getTrackerAllImageForProfile(final String profileId,
      final String trackerType) {
    // Placeholder order here is tracker_type first and profile_id second, the reverse of the
    // parameter order.
    final String _sql = "SELECT * from image_tracker_table WHERE tracker_type = ? AND profile_id = ? order by image_epoch_id DESC";
    // The 2 is the number of ? placeholders in _sql and has to change whenever one is added or
    // removed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument is bound as NULL; a comparison with NULL is never true in SQL, so the Single
    // then yields an empty list rather than an error.
    if (trackerType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trackerType);
    }
    _argIndex = 2;
    if (profileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profileId);
    }
    return RxRoom.createSingle(new Callable<List<ImageTrackerData>>() {
      @Override
      public List<ImageTrackerData> call() throws Exception {
        // Runs on the subscribing thread; the cursor is closed in finally even when mapping a row
        // throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run instead of assumed from SELECT *,
          // so the loop does not depend on the table's column order; a missing column throws.
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
          final int _cursorIndexOfTrackerType = CursorUtil.getColumnIndexOrThrow(_cursor, "tracker_type");
          final int _cursorIndexOfImageEpochId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_epoch_id");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_id");
          final int _cursorIndexOfImageUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "image_updated_at");
          final int _cursorIndexOfFileLink = CursorUtil.getColumnIndexOrThrow(_cursor, "file_link");
          final int _cursorIndexOfThumbnailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_link");
          final int _cursorIndexOfLinkUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "link_updated_at");
          // Presized to the row count; no matching rows gives an empty list.
          final List<ImageTrackerData> _result = new ArrayList<ImageTrackerData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageTrackerData _item;
            final UUID _tmpImage_id;
            final String _tmp;
            // Each column is null-checked before getString so a NULL cell stays null in the
            // object; the id text is then turned back into a UUID by UUIDConverter.
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImageId);
            }
            _tmpImage_id = UUIDConverter.toUUID(_tmp);
            final String _tmpTracker_type;
            if (_cursor.isNull(_cursorIndexOfTrackerType)) {
              _tmpTracker_type = null;
            } else {
              _tmpTracker_type = _cursor.getString(_cursorIndexOfTrackerType);
            }
            final String _tmpImage_epoch_id;
            if (_cursor.isNull(_cursorIndexOfImageEpochId)) {
              _tmpImage_epoch_id = null;
            } else {
              _tmpImage_epoch_id = _cursor.getString(_cursorIndexOfImageEpochId);
            }
            final UUID _tmpProfile_id;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfProfileId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfProfileId);
            }
            _tmpProfile_id = UUIDConverter.toUUID(_tmp_1);
            final String _tmpImage_updated_at;
            if (_cursor.isNull(_cursorIndexOfImageUpdatedAt)) {
              _tmpImage_updated_at = null;
            } else {
              _tmpImage_updated_at = _cursor.getString(_cursorIndexOfImageUpdatedAt);
            }
            final String _tmpFile_link;
            if (_cursor.isNull(_cursorIndexOfFileLink)) {
              _tmpFile_link = null;
            } else {
              _tmpFile_link = _cursor.getString(_cursorIndexOfFileLink);
            }
            final String _tmpThumbnail_link;
            if (_cursor.isNull(_cursorIndexOfThumbnailLink)) {
              _tmpThumbnail_link = null;
            } else {
              _tmpThumbnail_link = _cursor.getString(_cursorIndexOfThumbnailLink);
            }
            final String _tmpLink_updated_at;
            if (_cursor.isNull(_cursorIndexOfLinkUpdatedAt)) {
              _tmpLink_updated_at = null;
            } else {
              _tmpLink_updated_at = _cursor.getString(_cursorIndexOfLinkUpdatedAt);
            }
            // Constructor arguments must follow this order; swapping two of the String columns
            // would still compile but mix up the data.
            _item = new ImageTrackerData(_tmpImage_id,_tmpTracker_type,_tmpImage_epoch_id,_tmpProfile_id,_tmpImage_updated_at,_tmpFile_link,_tmpThumbnail_link,_tmpLink_updated_at);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is released only when this callable is garbage-collected, so the Single
      // can be subscribed repeatedly while it is reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same row mapping as the profile query but filtered only by tracker_type, so rows of every
  // profile are returned, highest image_epoch_id first.
  @Override
  Single<List<ImageTrackerData>> getTrackerAllImage(final String trackerType) {
    final String _sql = "SELECT * from image_tracker_table WHERE tracker_type = ? order by image_epoch_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (trackerType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trackerType);
    }
    return RxRoom.createSingle(new Callable<List<ImageTrackerData>>() {
      @Override
      public List<ImageTrackerData> call() throws Exception {
        // The read happens at subscription time; the list reflects the table as it is then, not
        // when getTrackerAllImage was called.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
          final int _cursorIndexOfTrackerType = CursorUtil.getColumnIndexOrThrow(_cursor, "tracker_type");
          final int _cursorIndexOfImageEpochId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_epoch_id");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_id");
          final int _cursorIndexOfImageUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "image_updated_at");
          final int _cursorIndexOfFileLink = CursorUtil.getColumnIndexOrThrow(_cursor, "file_link");
          final int _cursorIndexOfThumbnailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_link");
          final int _cursorIndexOfLinkUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "link_updated_at");
          final List<ImageTrackerData> _result = new ArrayList<ImageTrackerData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageTrackerData _item;
            final UUID _tmpImage_id;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImageId);
            }
            _tmpImage_id = UUIDConverter.toUUID(_tmp);
            final String _tmpTracker_type;
            if (_cursor.isNull(_cursorIndexOfTrackerType)) {
              _tmpTracker_type = null;
            } else {
              _tmpTracker_type = _cursor.getString(_cursorIndexOfTrackerType);
            }
            final String _tmpImage_epoch_id;
            if (_cursor.isNull(_cursorIndexOfImageEpochId)) {
              _tmpImage_epoch_id = null;
            } else {
              _tmpImage_epoch_id = _cursor.getString(_cursorIndexOfImageEpochId);
            }
            final UUID _tmpProfile_id;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfProfileId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfProfileId);
            }
            _tmpProfile_id = UUIDConverter.toUUID(_tmp_1);
            final String _tmpImage_updated_at;
            if (_cursor.isNull(_cursorIndexOfImageUpdatedAt)) {
              _tmpImage_updated_at = null;
            } else {
              _tmpImage_updated_at = _cursor.getString(_cursorIndexOfImageUpdatedAt);
            }
            final String _tmpFile_link;
            if (_cursor.isNull(_cursorIndexOfFileLink)) {
              _tmpFile_link = null;
            } else {
              _tmpFile_link = _cursor.getString(_cursorIndexOfFileLink);
            }
            final String _tmpThumbnail_link;
            if (_cursor.isNull(_cursorIndexOfThumbnailLink)) {
              _tmpThumbnail_link = null;
            } else {
              _tmpThumbnail_link = _cursor.getString(_cursorIndexOfThumbnailLink);
            }
            final String _tmpLink_updated_at;
            if (_cursor.isNull(_cursorIndexOfLinkUpdatedAt)) {
              _tmpLink_updated_at = null;
            } else {
              _tmpLink_updated_at = _cursor.getString(_cursorIndexOfLinkUpdatedAt);
            }
            _item = new ImageTrackerData(_tmpImage_id,_tmpTracker_type,_tmpImage_epoch_id,_tmpProfile_id,_tmpImage_updated_at,_tmpFile_link,_tmpThumbnail_link,_tmpLink_updated_at);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns only the image_epoch_id of each row for this tracker type across all profiles, highest
  // first; duplicates stay because the SELECT has no DISTINCT.
  @Override
  Single<List<String>> getTrackerAllEpoch(final String trackerType) {
    final String _sql = "SELECT  image_epoch_id from image_tracker_table WHERE tracker_type = ? order by image_epoch_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (trackerType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trackerType);
    }
    return RxRoom.createSingle(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // Only one column is selected, so index 0 is that column; a NULL epoch is added to the
            // list as null rather than skipped.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Binding follows the SQL: tracker_type, then image_epoch_id, then profile_id, which is not the
  // parameter order. On success the Single emits the thumbnail_link of the first matching row.
  @Override
  Single<String> getThumbnailImage(final String profileId, final String trackerType,
      final String imageEpochId) {
    final String _sql = "SELECT thumbnail_link from image_tracker_table WHERE tracker_type = ? AND image_epoch_id = ? AND profile_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (trackerType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trackerType);
    }
    _argIndex = 2;
    if (imageEpochId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imageEpochId);
    }
    _argIndex = 3;
    if (profileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profileId);
    }
    return RxRoom.createSingle(new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // moveToFirst reads only the first row; further matches are ignored, and with no ORDER
          // BY in the SQL which row comes first is left to SQLite.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          // Both outcomes, no matching row and a matching row whose thumbnail_link is NULL, end
          // here: the Single fails with EmptyResultSetException instead of emitting null, which an
          // RxJava Single cannot carry.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up file_link by image_id text; the caller's string must equal the text UUIDConverter
  // stored, or no row matches and the Single fails.
  @Override
  Single<String> getImageLink(final String imageId) {
    final String _sql = "SELECT file_link from image_tracker_table WHERE image_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imageId);
    }
    return RxRoom.createSingle(new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          // Same rule as getThumbnailImage: no row, or a NULL file_link, becomes an
          // EmptyResultSetException error.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Unlike the Single queries, createFlowable watches image_tracker_table, so after any write to
  // it (insert or deleteAll above, for example) the callable runs again and a fresh list is
  // emitted. Rows are in ascending image_epoch_id order, and the SQL has no DISTINCT, so every
  // matching row is returned.
  @Override
  protected Flowable<List<ImageTrackerData>> getAllTrackerImageDistinct(final String profileId,
      final String trackerType) {
    final String _sql = "SELECT * from image_tracker_table WHERE tracker_type = ? AND profile_id = ? order by image_epoch_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (trackerType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trackerType);
    }
    _argIndex = 2;
    if (profileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profileId);
    }
    // The false argument runs the query outside a transaction; the table-name array is what
    // invalidation tracking watches, so a query reading another table would need that table listed
    // too.
    return RxRoom.createFlowable(__db, false, new String[]{"image_tracker_table"}, new Callable<List<ImageTrackerData>>() {
      @Override
      public List<ImageTrackerData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
          final int _cursorIndexOfTrackerType = CursorUtil.getColumnIndexOrThrow(_cursor, "tracker_type");
          final int _cursorIndexOfImageEpochId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_epoch_id");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_id");
          final int _cursorIndexOfImageUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "image_updated_at");
          final int _cursorIndexOfFileLink = CursorUtil.getColumnIndexOrThrow(_cursor, "file_link");
          final int _cursorIndexOfThumbnailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_link");
          final int _cursorIndexOfLinkUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "link_updated_at");
          final List<ImageTrackerData> _result = new ArrayList<ImageTrackerData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageTrackerData _item;
            final UUID _tmpImage_id;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImageId);
            }
            _tmpImage_id = UUIDConverter.toUUID(_tmp);
            final String _tmpTracker_type;
            if (_cursor.isNull(_cursorIndexOfTrackerType)) {
              _tmpTracker_type = null;
            } else {
              _tmpTracker_type = _cursor.getString(_cursorIndexOfTrackerType);
            }
            final String _tmpImage_epoch_id;
            if (_cursor.isNull(_cursorIndexOfImageEpochId)) {
              _tmpImage_epoch_id = null;
            } else {
              _tmpImage_epoch_id = _cursor.getString(_cursorIndexOfImageEpochId);
            }
            final UUID _tmpProfile_id;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfProfileId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfProfileId);
            }
            _tmpProfile_id = UUIDConverter.toUUID(_tmp_1);
            final String _tmpImage_updated_at;
            if (_cursor.isNull(_cursorIndexOfImageUpdatedAt)) {
              _tmpImage_updated_at = null;
            } else {
              _tmpImage_updated_at = _cursor.getString(_cursorIndexOfImageUpdatedAt);
            }
            final String _tmpFile_link;
            if (_cursor.isNull(_cursorIndexOfFileLink)) {
              _tmpFile_link = null;
            } else {
              _tmpFile_link = _cursor.getString(_cursorIndexOfFileLink);
            }
            final String _tmpThumbnail_link;
            if (_cursor.isNull(_cursorIndexOfThumbnailLink)) {
              _tmpThumbnail_link = null;
            } else {
              _tmpThumbnail_link = _cursor.getString(_cursorIndexOfThumbnailLink);
            }
            final String _tmpLink_updated_at;
            if (_cursor.isNull(_cursorIndexOfLinkUpdatedAt)) {
              _tmpLink_updated_at = null;
            } else {
              _tmpLink_updated_at = _cursor.getString(_cursorIndexOfLinkUpdatedAt);
            }
            // Each run builds new objects, so every emission is a new list rather than an update
            // of the previous one.
            _item = new ImageTrackerData(_tmpImage_id,_tmpTracker_type,_tmpImage_epoch_id,_tmpProfile_id,_tmpImage_updated_at,_tmpFile_link,_tmpThumbnail_link,_tmpLink_updated_at);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot Single for the same filter as the Flowable above; it does not re-emit on table
  // changes, and with no ORDER BY the row order is whatever SQLite returns.
  @Override
  protected Single<List<ImageTrackerData>> getAllTrackerImageNonObservable(final String profileId,
      final String trackerType) {
    final String _sql = "SELECT * from image_tracker_table WHERE tracker_type = ? AND profile_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (trackerType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trackerType);
    }
    _argIndex = 2;
    if (profileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profileId);
    }
    return RxRoom.createSingle(new Callable<List<ImageTrackerData>>() {
      @Override
      public List<ImageTrackerData> call() throws Exception {
        // As in the other reads, closing in finally frees the cursor even when converting a row
        // throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
          final int _cursorIndexOfTrackerType = CursorUtil.getColumnIndexOrThrow(_cursor, "tracker_type");
          final int _cursorIndexOfImageEpochId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_epoch_id");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_id");
          final int _cursorIndexOfImageUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "image_updated_at");
          final int _cursorIndexOfFileLink = CursorUtil.getColumnIndexOrThrow(_cursor, "file_link");
          final int _cursorIndexOfThumbnailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_link");
          final int _cursorIndexOfLinkUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "link_updated_at");
          final List<ImageTrackerData> _result = new ArrayList<ImageTrackerData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageTrackerData _item;
            final UUID _tmpImage_id;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImageId);
            }
            _tmpImage_id = UUIDConverter.toUUID(_tmp);
            final String _tmpTracker_type;
            if (_cursor.isNull(_cursorIndexOfTrackerType)) {
              _tmpTracker_type = null;
            } else {
              _tmpTracker_type = _cursor.getString(_cursorIndexOfTrackerType);
            }
            final String _tmpImage_epoch_id;
            if (_cursor.isNull(_cursorIndexOfImageEpochId)) {
              _tmpImage_epoch_id = null;
            } else {
              _tmpImage_epoch_id = _cursor.getString(_cursorIndexOfImageEpochId);
            }
            final UUID _tmpProfile_id;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfProfileId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfProfileId);
            }
            _tmpProfile_id = UUIDConverter.toUUID(_tmp_1);
            final String _tmpImage_updated_at;
            if (_cursor.isNull(_cursorIndexOfImageUpdatedAt)) {
              _tmpImage_updated_at = null;
            } else {
              _tmpImage_updated_at = _cursor.getString(_cursorIndexOfImageUpdatedAt);
            }
            final String _tmpFile_link;
            if (_cursor.isNull(_cursorIndexOfFileLink)) {
              _tmpFile_link = null;
            } else {
              _tmpFile_link = _cursor.getString(_cursorIndexOfFileLink);
            }
            final String _tmpThumbnail_link;
            if (_cursor.isNull(_cursorIndexOfThumbnailLink)) {
              _tmpThumbnail_link = null;
            } else {
              _tmpThumbnail_link = _cursor.getString(_cursorIndexOfThumbnailLink);
            }
            final String _tmpLink_updated_at;
            if (_cursor.isNull(_cursorIndexOfLinkUpdatedAt)) {
              _tmpLink_updated_at = null;
            } else {
              _tmpLink_updated_at = _cursor.getString(_cursorIndexOfLinkUpdatedAt);
            }
            _item = new ImageTrackerData(_tmpImage_id,_tmpTracker_type,_tmpImage_epoch_id,_tmpProfile_id,_tmpImage_updated_at,_tmpFile_link,_tmpThumbnail_link,_tmpLink_updated_at);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Empty because UUIDConverter is called through static methods here, so the database does not
  // need to supply converter instances.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
