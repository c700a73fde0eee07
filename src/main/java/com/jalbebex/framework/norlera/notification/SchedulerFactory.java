/*
 * Returns a new scheduler for the requested TrackerUtil.SchedulerType: JOBSCH gives a
 * TrackerJobScheduler, and ALARM or any other value gives an AlarmScheduler.
 */
package com.jalbebex.framework.norlera.notification;

import android.util.Log;

import com.jalbebex.framework.norlera.TrackerUtil;

public class SchedulerFactory {
    private static final String TAG = SchedulerFactory.class.getName();

    public static NorleRaScheduler getScheduler(TrackerUtil.SchedulerType type) {
        Log.d(TAG, "Scheduler Type:" + type);
        NorleRaScheduler mScheduler;
        // Each call builds a fresh instance rather than using the getInstance singletons; a null
        // type throws NullPointerException at the switch.
        switch (type) {
            case JOBSCH:
                mScheduler = new TrackerJobScheduler();
                Log.d(TAG, "Set  tracker scheduler");
                break;
            case ALARM:
            default:
                mScheduler = new AlarmScheduler();
        }
        return mScheduler;
    }
}
