package com.jalbebex.framework.norlera.babyprofile.model.local;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerDao;
import com.jalbebex.framework.sleepace.model.local.HistoryDataDao;

/**
 * The app's one Room database (tables sleepace_history of LocalHistoryData, baby_profile_table and
 * image_tracker_table). Room opens it through
 * HubbleRoomDatabase_Impl, written by hand beside it, because its DAO implementations are given
 * and Room's annotation processor would make them again.
 */
public abstract class HubbleRoomDatabase extends RoomDatabase {

    static final String DATABASE_NAME = "hubble_room_database";

    private static volatile HubbleRoomDatabase sInstance;

    public abstract HistoryDataDao historyDataDao();

    public abstract BabyProfileDao babyProfileDao();

    public abstract ImageTrackerDao imageTrackerDao();

    public static HubbleRoomDatabase getDatabase(Context context) {
        if (sInstance == null) {
            synchronized (HubbleRoomDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            HubbleRoomDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return sInstance;
    }

    /** Closes the database and deletes its file; the next getDatabase opens a new, empty one. */
    public void dropDatabase(Context context) {
        synchronized (HubbleRoomDatabase.class) {
            close();
            sInstance = null;
            context.deleteDatabase(DATABASE_NAME);
        }
    }
}
