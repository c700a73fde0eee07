package com.jalbebex.framework.norlera.babyprofile.model.local;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.jalbebex.framework.sleepace.model.local.HistoryDataDao;
import com.jalbebex.framework.sleepace.model.local.LocalHistoryData;

/**
 * The app's one Room database. Room opens it through HubbleRoomDatabase_Impl.
 */
@Database(entities = {LocalHistoryData.class}, version = 1, exportSchema = false)
public abstract class HubbleRoomDatabase extends RoomDatabase {

    static final String DATABASE_NAME = "hubble_room_database";

    private static volatile HubbleRoomDatabase sInstance;

    public abstract HistoryDataDao historyDataDao();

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
}
