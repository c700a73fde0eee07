/*
 * Singleton that forwards history reads and writes to the HistoryDataDao of HubbleRoomDatabase.
 * The insert and delete methods call the DAO directly on the caller's thread. The read methods
 * return Maybe or Flowable streams that query only once subscribed.
 */
package com.jalbebex.framework.sleepace.model.local;

import android.content.Context;

import com.jalbebex.framework.norlera.babyprofile.model.local.HubbleRoomDatabase;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class LocalHistoryManager {

    private HubbleRoomDatabase db;

    /**
     * Created by the first getInstance call; the context given then is the only one used to open
     * the database.
     */
    private static LocalHistoryManager sInstance;


    private LocalHistoryManager(Context context) {
        db = HubbleRoomDatabase.getDatabase(context);
    }

    public static LocalHistoryManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalHistoryManager(context);
        }
        return sInstance;
    }

    public void insertAllHistoryData(ArrayList<LocalHistoryData> historyDataList) {
        db.historyDataDao().insertAll(historyDataList);
    }

    public void insertDayHistory(LocalHistoryData historyDayData) {
        db.historyDataDao().insert(historyDayData);
    }

    public Maybe<List<LocalHistoryData>> getAllHistoryData() {
        return db.historyDataDao().getAllHistory();
    }

    /**
     * @param args LIKE pattern matched against the date column
     */
    public Flowable<List<LocalHistoryData>> getAllHistoryFlowable(String args) {
        // Passed straight through as the LIKE pattern, so a value containing % can match several
        // dates.
        return db.historyDataDao().getAllHistoryFlowable(args);
    }

    public Flowable<List<LocalHistoryData>> getDayHistoryData(String date) {
        // Exact date match; a null date matches no rows and yields an empty list.
        return db.historyDataDao().getDayHistory(date);
    }

    /**
     * Delete All History Data
     */
    public void deleteAllHistory() {
        // The count of deleted rows returned by the DAO is discarded here.
        db.historyDataDao().deleteAll();
    }

}
