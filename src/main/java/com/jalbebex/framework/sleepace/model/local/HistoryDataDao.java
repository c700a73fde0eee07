/*
 * Room DAO for the sleepace_history table, which holds at most one row per date because date is
 * the entity's primary key. Inserts overwrite any row with the same date, deletes return the
 * number of rows removed, and reads come back as RxJava streams.
 */
package com.jalbebex.framework.sleepace.model.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface HistoryDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ArrayList<LocalHistoryData> historyDataList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LocalHistoryData historyData);

    @Query("DELETE FROM sleepace_history")
    int deleteAll();

    @Query("DELETE FROM sleepace_history WHERE date = (?)")
    int deleteDayHistory(String date);

    @Query("SELECT * FROM sleepace_history")
    Maybe<List<LocalHistoryData>> getAllHistory();

    /**
     * date is a LIKE pattern, so SQL wildcards such as % in the argument can match many dates.
     */
    @Query("SELECT * FROM sleepace_history where date LIKE ?")
    Flowable<List<LocalHistoryData>> getAllHistoryFlowable(String date);

    /**
     * Exact match on date, unlike the LIKE query above.
     */
    @Query("SELECT * FROM sleepace_history where date = (?)")
    Flowable<List<LocalHistoryData>> getDayHistory(String date);
}
