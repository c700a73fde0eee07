/*
 * Supplies the concrete Room database for HubbleRoomDatabase. Room's builder calls
 * createOpenHelper, whose callback creates the three tables in a fresh file, drops and recreates
 * them when an older stored version is found, and on each open records the connection and starts
 * invalidation tracking. TABLES is shared by the invalidation tracker, the upgrade path and
 * clearAllTables, so it must name the same tables that CREATE_TABLES builds. Each DAO getter
 * builds its implementation lazily, once per database instance.
 */
package com.jalbebex.framework.norlera.babyprofile.model.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerDao;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerDao_Impl;
import com.jalbebex.framework.sleepace.model.local.HistoryDataDao;
import com.jalbebex.framework.sleepace.model.local.HistoryDataDao_Impl;

/**
 * The implementation Room.databaseBuilder looks up for HubbleRoomDatabase: creates the tables of
 * its entities and hands out the DAO implementations.
 */
public final class HubbleRoomDatabase_Impl extends HubbleRoomDatabase {

    /**
     * Schema version handed to the open helper. Raising it makes onUpgrade wipe every table, so
     * stored rows are dropped, not migrated.
     */
    private static final int VERSION = 1;

    /**
     * Iterated by onUpgrade and clearAllTables and watched by the InvalidationTracker. A table
     * created in CREATE_TABLES but missing here would survive upgrades and clears and never notify
     * observers.
     */
    private static final String[] TABLES = {"sleepace_history", "baby_profile_table", "image_tracker_table"};

    /**
     * Run in order by onCreate. IF NOT EXISTS lets a repeated run pass without error. The baby
     * profile statement comes from BabyProfileDao_Impl.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `sleepace_history` (`date` TEXT NOT NULL, `avg_breath_rate` INTEGER NOT NULL, "
                    + "`avg_heart_rate` INTEGER NOT NULL, `scr_data` TEXT, PRIMARY KEY(`date`))",
            BabyProfileDao_Impl.CREATE_TABLE,
            "CREATE TABLE IF NOT EXISTS `image_tracker_table` (`image_id` TEXT NOT NULL, `tracker_type` TEXT, `image_epoch_id` TEXT, "
                    + "`profile_id` TEXT, `image_updated_at` TEXT, `file_link` TEXT, `thumbnail_link` TEXT, `link_updated_at` TEXT, "
                    + "PRIMARY KEY(`image_id`))",
    };

    /**
     * Volatile, so the double-checked getters below publish a fully built DAO to other threads.
     */
    private volatile HistoryDataDao _historyDataDao;
    private volatile BabyProfileDao _babyProfileDao;
    private volatile ImageTrackerDao _imageTrackerDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(VERSION) {
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                for (String sql : CREATE_TABLES) db.execSQL(sql);
            }

            @Override
            public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                // Drops all three tables before recreating them, so any version step discards
                // local data instead of migrating it.
                for (String table : TABLES) db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                onCreate(db);
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Keeps the opened connection in RoomDatabase and lets the invalidation tracker
                // attach to it, so observable queries over TABLES are told of changes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        };
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The tracker watches exactly the tables in TABLES.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // The deletes run in one transaction. If any of them throws, endTransaction runs without
        // setTransactionSuccessful and rolls back, so either all three tables are emptied or none
        // is.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            for (String table : TABLES) db.execSQL("DELETE FROM `" + table + "`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public HistoryDataDao historyDataDao() {
        // Double-checked locking on this instance: the first caller creates the DAO, and every
        // later caller gets the same object.
        if (_historyDataDao == null) {
            synchronized (this) {
                if (_historyDataDao == null) _historyDataDao = new HistoryDataDao_Impl(this);
            }
        }
        return _historyDataDao;
    }

    @Override
    public BabyProfileDao babyProfileDao() {
        if (_babyProfileDao == null) {
            synchronized (this) {
                if (_babyProfileDao == null) _babyProfileDao = new BabyProfileDao_Impl(this);
            }
        }
        return _babyProfileDao;
    }

    @Override
    public ImageTrackerDao imageTrackerDao() {
        if (_imageTrackerDao == null) {
            synchronized (this) {
                if (_imageTrackerDao == null) _imageTrackerDao = new ImageTrackerDao_Impl(this);
            }
        }
        return _imageTrackerDao;
    }
}
