/*
 * Picks the progress-refresh implementation: the JobScheduler instance for JOBSCH, and the
 * AlarmManager instance for any other scheduler type.
 */
package com.jalbebex.norlera.widget.sleepwidget;

import android.util.Log;

import com.jalbebex.framework.norlera.TrackerUtil;

public class SleepRepoFactory {



    private static final String TAG = SleepRepoFactory.class.getName();

    public static SleepProgressUpdate getScheduler(TrackerUtil.SchedulerType type) {
        Log.d(TAG, "Scheduler Type:" + type);
        // A null type throws NullPointerException at the switch.
        switch (type){
            case JOBSCH:
                Log.d(TAG,"Set  job scheduler");
                return SleepProgressUpdateScheduler.getInstance();

           default:
                return SleepProgressUpdateAlarm.getInstance();
        }
    }

}
