/*
 * Each read acquires a RoomSQLiteQuery, binds its arguments and maps the cursor rows to Consent
 * objects through query. Inserts and updates go through adapters built in the constructor, and
 * deletes go through shared prepared statements via execute. Every write runs in one database
 * transaction on the calling thread. Each call first asserts that no suspending transaction is
 * open.
 */
package com.jalbebex.framework.gdpr.model.local;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * ConsentDao over the consent table, written as Room generates it.
 */
public final class ConsentDao_Impl implements ConsentDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Consent> __insertionAdapterOfConsent;
    private final EntityDeletionOrUpdateAdapter<Consent> __updateAdapterOfConsent;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public ConsentDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfConsent = new EntityInsertionAdapter<Consent>(__db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns id 0, the id of a new Consent, into NULL so SQLite assigns
                // the next id; any other id is inserted as given.
                return "INSERT OR ABORT INTO `consent` (`id`,`feature`,`consent`,`dirty`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, Consent value) {
                stmt.bindLong(1, value.getId());
                bindFeature(stmt, 2, value);
                // Booleans are stored as 1 or 0 because SQLite has no boolean type.
                stmt.bindLong(3, value.isConsent() ? 1 : 0);
                stmt.bindLong(4, value.isDirty() ? 1 : 0);
            }
        };
        this.__updateAdapterOfConsent = new EntityDeletionOrUpdateAdapter<Consent>(__db) {
            @Override
            protected String createQuery() {
                // Rows are matched by id and all columns are overwritten; a Consent whose id has
                // no row changes nothing.
                return "UPDATE OR ABORT `consent` SET `id` = ?,`feature` = ?,`consent` = ?,`dirty` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, Consent value) {
                stmt.bindLong(1, value.getId());
                bindFeature(stmt, 2, value);
                stmt.bindLong(3, value.isConsent() ? 1 : 0);
                stmt.bindLong(4, value.isDirty() ? 1 : 0);
                stmt.bindLong(5, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM consent";
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM consent WHERE feature = ?";
            }
        };
    }

    /**
     * A null feature is stored as SQL NULL rather than failing the bind.
     */
    private static void bindFeature(SupportSQLiteStatement stmt, int index, Consent value) {
        if (value.getFeature() == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value.getFeature());
        }
    }

    @Override
    public List<Consent> getAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM consent", 0));
    }

    @Override
    public Consent getByFeature(String feature) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM consent WHERE feature = ? LIMIT 1", 1);
        // In SQL, feature = NULL is never true, so a null feature finds no row and the method
        // returns null.
        if (feature == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, feature);
        }
        List<Consent> found = query(statement);
        // LIMIT 1 means the first matching row or null.
        return found.isEmpty() ? null : found.get(0);
    }

    private List<Consent> query(RoomSQLiteQuery statement) {
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // Throws if the table lacks a column, instead of reading the wrong index.
            int id = cursor.getColumnIndexOrThrow("id");
            int feature = cursor.getColumnIndexOrThrow("feature");
            int consent = cursor.getColumnIndexOrThrow("consent");
            int dirty = cursor.getColumnIndexOrThrow("dirty");
            List<Consent> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Consent item = new Consent();
                item.setId(cursor.getInt(id));
                item.setFeature(cursor.isNull(feature) ? null : cursor.getString(feature));
                // Any non-zero value reads as true.
                item.setConsent(cursor.getInt(consent) != 0);
                item.setDirty(cursor.getInt(dirty) != 0);
                result.add(item);
            }
            return result;
        } finally {
            // The cursor is closed and the pooled query returned even when mapping fails.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void insertAll(List<Consent> consents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows go in one transaction, so one failed insert leaves none written.
            __insertionAdapterOfConsent.insert(consents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(List<Consent> consents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The count of updated rows is ignored.
            __updateAdapterOfConsent.handleMultiple(consents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        return execute(__preparedStmtOfDeleteAll, null);
    }

    @Override
    public int delete(String feature) {
        return execute(__preparedStmtOfDelete, feature);
    }

    private int execute(SharedSQLiteStatement prepared, String feature) {
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = prepared.acquire();
        // Clears any feature left bound by an earlier delete. A null feature leaves the parameter
        // unbound, which SQLite treats as NULL, so nothing is deleted and 0 is returned.
        stmt.clearBindings();
        if (feature != null) stmt.bindString(1, feature);
        __db.beginTransaction();
        try {
            int rows = stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return rows;
        } finally {
            __db.endTransaction();
            // Returns the statement so the next delete can reuse it.
            prepared.release(stmt);
        }
    }
}
