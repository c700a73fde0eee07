/*
 * Checks LocalHistoryManager's day-keyed store. Two days are inserted in bulk and one of them is
 * inserted again with new values. The store is then read in full, by date and by a date pattern,
 * and finally emptied. Every call runs on one single-thread worker and the test blocks on each
 * future, so the calls happen strictly in order.
 */
package com.jalbebex.framework.sleepace.model.local;

import static org.junit.Assert.assertEquals;


import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class LocalHistoryManagerTest {

    /**
     * Builds a record for one date with the given average breath and heart rates.
     */
    private static LocalHistoryData day(String date, int breath, int heart) {
        LocalHistoryData data = new LocalHistoryData();
        data.setDate(date);
        data.setAvgBreathRate(breath);
        data.setAvgHeartRate(heart);
        return data;
    }

    /** Room refuses the main thread, so the calls run where the app runs them: off it. */
    @Test
    public void storesOneRowPerDayFindsByDateAndDeletesAll() throws Exception {
        LocalHistoryManager manager = LocalHistoryManager.getInstance(RuntimeEnvironment.getApplication());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(() -> {
                ArrayList<LocalHistoryData> days = new ArrayList<>();
                days.add(day("2026-12-01", 30, 120));
                days.add(day("2026-12-02", 28, 118));
                manager.insertAllHistoryData(days);
                // A second row for 2026-12-02: the test expects it to replace the first, leaving
                // two rows in all and breath rate 25 for that day.
                manager.insertDayHistory(day("2026-12-02", 25, 110));
            }).get();

            List<LocalHistoryData> all = worker.submit(() -> manager.getAllHistoryData().blockingGet()).get();
            assertEquals(2, all.size());
            List<LocalHistoryData> second = worker.submit(() -> manager.getDayHistoryData("2026-12-02").blockingFirst()).get();
            assertEquals(1, second.size());
            assertEquals(25, second.get(0).getAvgBreathRate());
            // The pattern "2026-12-%" matches both stored days, so two rows come back.
            assertEquals(2, (int) worker.submit(() -> manager.getAllHistoryFlowable("2026-12-%").blockingFirst().size()).get());

            worker.submit(manager::deleteAllHistory).get();
            assertEquals(0, (int) worker.submit(() -> manager.getAllHistoryData().blockingGet().size()).get());
        } finally {
            // Shut down in finally so the worker thread does not outlive the test.
            worker.shutdown();
        }
    }
}
