/*
 * Implements HistoryDataDao on a RoomDatabase using Room's statement helpers. Each write runs
 * inside a transaction that is begun and ended on the database, using either the shared insertion
 * adapter or a reusable delete statement. Each read binds its date into a RoomSQLiteQuery and
 * wraps a cursor-mapping Callable. For getAllHistory that Callable goes into a Maybe that queries
 * once per subscription; for the two date queries it goes into an RxRoom Flowable that queries
 * again whenever sleepace_history changes. Every read maps the date, avg_breath_rate,
 * avg_heart_rate and scr_data columns into new LocalHistoryData objects.
 */
package com.jalbebex.framework.sleepace.model.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class HistoryDataDao_Impl implements HistoryDataDao {
  /**
   * The database every statement runs against; its begin, success and end calls frame each write.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement shared by insert and insertAll.
   */
  private final EntityInsertionAdapter<LocalHistoryData> __insertionAdapterOfLocalHistoryData;

  /**
   * The shared statements compile their SQL once and are handed out through acquire and release,
   * so repeated deletes reuse the same compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDayHistory;

  public HistoryDataDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalHistoryData = new EntityInsertionAdapter<LocalHistoryData>(__db) {
      @Override
      protected String createQuery() {
        // Column order here must match the bind indexes below: 1 date, 2 avg_breath_rate, 3
        // avg_heart_rate, 4 scr_data. OR REPLACE deletes any row with the same date before writing
        // the new one.
        return "INSERT OR REPLACE INTO `sleepace_history` (`date`,`avg_breath_rate`,`avg_heart_rate`,`scr_data`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final LocalHistoryData value) {
        // String fields bind NULL when null; the two int fields always bind as longs because
        // primitives cannot be null.
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
        stmt.bindLong(2, value.getAvgBreathRate());
        stmt.bindLong(3, value.getAvgHeartRate());
        if (value.getScrData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getScrData());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sleepace_history";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDayHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sleepace_history WHERE date = (?)";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final ArrayList<LocalHistoryData> historyDataList) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. If any row throws, endTransaction runs without
    // setTransactionSuccessful and rolls back every row from this call. For example, inserting
    // three days where the third fails stores none of them.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalHistoryData.insert(historyDataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final LocalHistoryData historyData) {
    __db.assertNotSuspendingTransaction();
    // Same transaction pattern for a single row, so a failed insert leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalHistoryData.insert(historyData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it
    // returns to reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the count of deleted rows, for example 0 on an empty table.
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

  @Override
  public int deleteDayHistory(final String date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDayHistory.acquire();
    // In SQL, date = NULL is never true, so a null date deletes nothing and the method returns 0.
    if (date == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, date);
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
      __preparedStmtOfDeleteDayHistory.release(_stmt);
    }
  }

  @Override
  public Maybe<List<LocalHistoryData>> getAllHistory() {
    final String _sql = "SELECT * FROM sleepace_history";
    // Pooled query with zero arguments. It is not released after the query runs, because the
    // Callable runs again on each new subscription.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Nothing runs until subscription. Because the Callable always returns a list, the Maybe emits
    // a list, possibly empty, rather than completing with no value.
    return Maybe.fromCallable(new Callable<List<LocalHistoryData>>() {
      @Override
      public List<LocalHistoryData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once per query rather than per row; a missing column
          // throws here before any row is read.
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfAvgBreathRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_breath_rate");
          final int _cursorIndexOfAvgHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_heart_rate");
          final int _cursorIndexOfScrData = CursorUtil.getColumnIndexOrThrow(_cursor, "scr_data");
          // Presizes the list to the cursor's row count.
          final List<LocalHistoryData> _result = new ArrayList<LocalHistoryData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocalHistoryData _item;
            _item = new LocalHistoryData();
            final String _tmpDate;
            // Only the String columns are null-checked; the int columns are read directly with
            // getInt.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            _item.setDate(_tmpDate);
            final int _tmpAvgBreathRate;
            _tmpAvgBreathRate = _cursor.getInt(_cursorIndexOfAvgBreathRate);
            _item.setAvgBreathRate(_tmpAvgBreathRate);
            final int _tmpAvgHeartRate;
            _tmpAvgHeartRate = _cursor.getInt(_cursorIndexOfAvgHeartRate);
            _item.setAvgHeartRate(_tmpAvgHeartRate);
            final String _tmpScrData;
            if (_cursor.isNull(_cursorIndexOfScrData)) {
              _tmpScrData = null;
            } else {
              _tmpScrData = _cursor.getString(_cursorIndexOfScrData);
            }
            _item.setScrData(_tmpScrData);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor on every path, including when mapping a row throws.
          _cursor.close();
        }
      }

      // Returns the query to Room's pool only when the Callable is garbage-collected, since the
      // Callable may be invoked repeatedly until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<LocalHistoryData>> getAllHistoryFlowable(final String date) {
    final String _sql = "SELECT * FROM sleepace_history where date LIKE ?";
    // The pattern is bound once at call time, so every re-query of this Flowable uses the same
    // pattern; a null pattern matches no rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    // With table sleepace_history and inTransaction false, the Flowable emits the current list on
    // subscription. It emits a fresh list after each committed change to the table, including the
    // inserts and deletes above, and the list is empty when nothing matches.
    return RxRoom.createFlowable(__db, false, new String[]{"sleepace_history"}, new Callable<List<LocalHistoryData>>() {
      @Override
      public List<LocalHistoryData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfAvgBreathRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_breath_rate");
          final int _cursorIndexOfAvgHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_heart_rate");
          final int _cursorIndexOfScrData = CursorUtil.getColumnIndexOrThrow(_cursor, "scr_data");
          final List<LocalHistoryData> _result = new ArrayList<LocalHistoryData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocalHistoryData _item;
            _item = new LocalHistoryData();
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            _item.setDate(_tmpDate);
            final int _tmpAvgBreathRate;
            _tmpAvgBreathRate = _cursor.getInt(_cursorIndexOfAvgBreathRate);
            _item.setAvgBreathRate(_tmpAvgBreathRate);
            final int _tmpAvgHeartRate;
            _tmpAvgHeartRate = _cursor.getInt(_cursorIndexOfAvgHeartRate);
            _item.setAvgHeartRate(_tmpAvgHeartRate);
            final String _tmpScrData;
            if (_cursor.isNull(_cursorIndexOfScrData)) {
              _tmpScrData = null;
            } else {
              _tmpScrData = _cursor.getString(_cursorIndexOfScrData);
            }
            _item.setScrData(_tmpScrData);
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

  @Override
  public Flowable<List<LocalHistoryData>> getDayHistory(final String date) {
    final String _sql = "SELECT * FROM sleepace_history where date = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    // For example, subscribing for a date with no row first emits an empty list; after insert
    // stores that date, it emits a one-element list.
    return RxRoom.createFlowable(__db, false, new String[]{"sleepace_history"}, new Callable<List<LocalHistoryData>>() {
      @Override
      public List<LocalHistoryData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfAvgBreathRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_breath_rate");
          final int _cursorIndexOfAvgHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_heart_rate");
          final int _cursorIndexOfScrData = CursorUtil.getColumnIndexOrThrow(_cursor, "scr_data");
          final List<LocalHistoryData> _result = new ArrayList<LocalHistoryData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocalHistoryData _item;
            _item = new LocalHistoryData();
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            _item.setDate(_tmpDate);
            final int _tmpAvgBreathRate;
            _tmpAvgBreathRate = _cursor.getInt(_cursorIndexOfAvgBreathRate);
            _item.setAvgBreathRate(_tmpAvgBreathRate);
            final int _tmpAvgHeartRate;
            _tmpAvgHeartRate = _cursor.getInt(_cursorIndexOfAvgHeartRate);
            _item.setAvgHeartRate(_tmpAvgHeartRate);
            final String _tmpScrData;
            if (_cursor.isNull(_cursorIndexOfScrData)) {
              _tmpScrData = null;
            } else {
              _tmpScrData = _cursor.getString(_cursorIndexOfScrData);
            }
            _item.setScrData(_tmpScrData);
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

  /**
   * No type converters are needed because every column is a String or an int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
