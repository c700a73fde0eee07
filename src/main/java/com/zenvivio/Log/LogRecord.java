/*
 * Stores connection events in a local SQLite table and reads them back for upload. Every public
 * operation opens the database file, does its work and closes it again. All three public
 * operations are synchronized on the instance, so they never overlap. insertEvent stamps and saves
 * one event, and checkEventList reads all stored events and passes them to the callback given at
 * construction. cleanEvent deletes a given batch by row id once it has been uploaded.
 */
package com.zenvivio.Log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class LogRecord {
    private Context context;
    private LogCallback callback;

    public LogRecord(Context context, LogCallback cb) {
        this.context = context;
        this.callback = cb;
    }

    /**
     * Invoked synchronously from checkEventList, while its lock is held, with the rows just read.
     */
    public interface LogCallback {
        void onRead(boolean read, List<LogPackage> res);
    }

    /**
     * Selects every row whose type column equals key; returns null if the query throws.
     */
    private Cursor querySession(SQLiteDatabase db, String key) {
        String sql = "type =" + "\"" + key + "\"";
        Cursor cursor;
        try {
            cursor = db.query("zenvivio_session_table", null, sql, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Checks for the file before opening because openOrCreateDatabase creates it. The table is
     * created only for a new file, so an existing file keeps whatever columns it already has.
     */
    private SQLiteDatabase openDatabase() {
        boolean needCreate = true;
        String path = context.getDatabasePath("zenvivio_session_log_202012210.db").getPath();
        File f = new File(path);
        if (f.exists()) {
            needCreate = false;
        }

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        if (db == null) return null;
        if (!db.isOpen()) return null;

        if (needCreate) {
            createTable(db);
        }
        return db;
    }

    /**
     * Maps columns by position, following the order in createTable. Column 0 is _id, and 1 is
     * type, which is skipped. Column 8 is pingTime, read into ping_time; 11 is speed_time, read
     * into speedTime. Column 16 is wifi, where any nonzero value means true, and 17 is rdz_ip,
     * read into ip. Each read is guarded by the column count, so a table with fewer columns still
     * yields a package with the rest left unset.
     */
    private LogPackage readPackage(Cursor cursor, int columnCount) {
        LogPackage lp = new LogPackage();
        if (columnCount > 0)
            lp.db_id = cursor.getInt(0);
        if (columnCount > 2)
            lp.app_id = cursor.getString(2);
        if (columnCount > 3)
            lp.cid = cursor.getString(3);
        if (columnCount > 4)
            lp.connect_time = cursor.getLong(4);
        if (columnCount > 5)
            lp.error_code = cursor.getInt(5);
        if (columnCount > 6)
            lp.p2pType = cursor.getInt(6);
        if (columnCount > 7)
            lp.p2pMode = cursor.getInt(7);
        if (columnCount > 8)
            lp.ping_time = cursor.getInt(8);
        if (columnCount > 9)
            lp.spend_time = cursor.getInt(9);
        if (columnCount > 10)
            lp.timestamp = cursor.getLong(10);
        if (columnCount > 11)
            lp.speedTime = cursor.getInt(11);
        if (columnCount > 12)
            lp.tag = cursor.getString(12);
        if (columnCount > 13)
            lp.sdk_ver = cursor.getString(13);
        if (columnCount > 14)
            lp.appVersion = cursor.getString(14);
        if (columnCount > 15)
            lp.appVersionCode = cursor.getString(15);
        if (columnCount > 16)
            lp.HasWifi = cursor.getInt(16) == 0 ? false : true;
        if (columnCount > 17)
            lp.ip = cursor.getString(17);
        return lp;
    }

    private void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Failures are printed and ignored, so cleanEvent carries on with the next id.
     */
    private void deleteEvent(SQLiteDatabase db, int id) {
        String sql = "delete from zenvivio_session_table where _id = \"" + id + "\"";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value is put in its own try block so one failing field does not prevent the row insert.
     * The key becomes the type column that querySession later filters on.
     */
    private void saveEvent(SQLiteDatabase db, String key, LogPackage info) {
        ContentValues values = new ContentValues();
        try {
            values.put("type", key);            //session_log
        } catch (Exception ex) {
        }
        try {
            values.put("app_id", info.app_id);
        } catch (Exception ex) {
        }
        try {
            values.put("cid", info.cid);
        } catch (Exception ex) {
        }
        try {
            values.put("connect_time", info.connect_time);
        } catch (Exception ex) {
        }
        try {
            values.put("error_code", info.error_code);
        } catch (Exception ex) {
        }
        try {
            values.put("p2pType", info.p2pType);
        } catch (Exception ex) {
        }
        try {
            values.put("p2pMode", info.p2pMode);
        } catch (Exception ex) {
        }
        try {
            // pingTime comes from PingTool at the moment of storing, not from the package.
            values.put("pingTime", PingTool.getInstance().getPingTime());
        } catch (Exception ex) {
        }
        try {
            values.put("spend_time", info.spend_time);
        } catch (Exception ex) {
        }
        // Set by insertEvent just before this call, in whole seconds.
        try {
            values.put("timestamp", info.timestamp);
        } catch (Exception ex) {
        }
        try {
            values.put("speed_time", (long) info.speedTime);
        } catch (Exception ex) {
        }
        try {
            values.put("tag", info.tag);
        } catch (Exception ex) {
        }
        try {
            values.put("sdk_ver", info.sdk_ver);
        } catch (Exception ex) {
        }
        try {
            values.put("app_ver", info.appVersion);
        } catch (Exception ex) {
        }
        try {
            values.put("app_code", info.appVersionCode);
        } catch (Exception ex) {
        }
        try {
            values.put("wifi", info.HasWifi);
        } catch (Exception ex) {
        }
        try {
            values.put("rdz_ip", info.ip);
        } catch (Exception ex) {
        }

        try {
            db.insert("zenvivio_session_table", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createTable(SQLiteDatabase db) {
        // The column order here fixes the indexes readPackage uses.
        String sql = "create table if not exists zenvivio_session_table(_id integer primary key autoincrement,type text, app_id text, cid text, connect_time int,error_code int, p2pType int, p2pMode int, pingTime int, spend_time int, timestamp dobule, speed_time int,tag text, sdk_ver text,app_ver text,app_code text,wifi int,rdz_ip)";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the table's sequence row gone, SQLite continues AUTOINCREMENT from the largest _id
     * still present plus one, or from 1 when the table is empty.
     */
    private void resetSequence(SQLiteDatabase db) {
        String sql = "delete from sqlite_sequence where name = \"zenvivio_session_table\"";
        try {
            db.execSQL(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the number of session_log rows: 0 when there are none, or -1 when the database or
     * query cannot be opened. All rows are read into one list and handed to the callback in a
     * single call. A row that fails to read is logged and skipped, so the list can be shorter than
     * the returned count.
     */
    public synchronized int checkEventList() {
        boolean hasItem = false;
        SQLiteDatabase db = openDatabase();
        if (db == null) return -1;
        if (!db.isOpen()) return -1;

        List<LogPackage> tmpList = new ArrayList<>();
        int listCount = 0;
        Cursor cursor = querySession(db, "session_log");
        if (cursor == null) {
            closeDatabase(db);
            return -1;
        }

        try {
            hasItem = cursor.moveToFirst();
        } catch (Exception ex) {
            hasItem = false;
        }

        if (hasItem) {
            int position = cursor.getPosition();
            listCount = cursor.getCount();
            int columnCount = cursor.getColumnCount();
            // Position starts at 0 after moveToFirst, and moveToNext past the last row sets it to
            // the count, which ends the loop; 3 rows visit positions 0, 1 and 2.
            while (position < listCount) {
                try {
                    tmpList.add(readPackage(cursor, columnCount));
                } catch (Exception ex) {
                    Log.e("LogRecord", "mdberror " + ex.getLocalizedMessage());
                }

                try {
                    hasItem = cursor.moveToNext();
                    position = cursor.getPosition();
                } catch (Exception ex) {
                    break;
                }
            }

            if (tmpList.size() > 0) {
                if (callback != null) {
                    callback.onRead(true, tmpList);
                }
            }
        }

        if (cursor != null && cursor.isClosed() == false) cursor.close();
        closeDatabase(db);
        return listCount;
    }

    /**
     * Deletes each row by its db_id. last_id ends as the id of the final list entry, and when it
     * exceeds 1000 the counter is reset: a batch ending at id 1003 triggers the reset, and if the
     * table is then empty the next insert gets id 1.
     */
    public synchronized void cleanEvent(List<LogPackage> source) {
        SQLiteDatabase db = openDatabase();
        if (db == null) return;
        if (!db.isOpen()) return;
        int last_id = 0;
        for (LogPackage l : source) {
            last_id = l.db_id;
            deleteEvent(db, last_id);
        }
        if (last_id > 1000) {
            resetSequence(db);
        }
        closeDatabase(db);
    }

    /**
     * Stamps the event with the current time in whole seconds before saving it under type
     * session_log.
     */
    public synchronized void insertEvent(LogPackage data) {
        SQLiteDatabase db = openDatabase();
        if (db == null) return;
        if (!db.isOpen()) return;

        data.timestamp = System.currentTimeMillis() / 1000;
        saveEvent(db, "session_log", data);
        closeDatabase(db);
    }
}
