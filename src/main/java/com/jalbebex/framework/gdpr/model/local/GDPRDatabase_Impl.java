/*
 * Opens the database with a callback that creates the consent table and starts Room's invalidation
 * tracking on each open. consentDao builds one ConsentDao_Impl the first time it is asked for.
 */
package com.jalbebex.framework.gdpr.model.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The implementation Room.databaseBuilder looks up for GDPRDatabase: creates the consent table and
 * hands out the DAO implementation.
 */
public final class GDPRDatabase_Impl extends GDPRDatabase {

    /**
     * Stored in the open helper; a database file with a lower version triggers onUpgrade.
     */
    private static final int VERSION = 1;

    private static final String[] TABLES = {"consent"};

    private volatile ConsentDao _consentDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(VERSION) {
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                // Matches Consent: an auto-assigned id, a nullable feature and two non-null
                // integer flags.
                db.execSQL("CREATE TABLE IF NOT EXISTS `consent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "`feature` TEXT, `consent` INTEGER NOT NULL, `dirty` INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                // Dropping the table loses every consent, including ones still dirty, before it is
                // recreated empty.
                db.execSQL("DROP TABLE IF EXISTS `consent`");
                onCreate(db);
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        };
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks changes to the consent table for Room's observers.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            // Empties the table inside a transaction, leaving the schema in place.
            db.execSQL("DELETE FROM `consent`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public ConsentDao consentDao() {
        if (_consentDao == null) {
            // Double-checked with the volatile field so concurrent callers share a single DAO.
            synchronized (this) {
                if (_consentDao == null) _consentDao = new ConsentDao_Impl(this);
            }
        }
        return _consentDao;
    }
}
