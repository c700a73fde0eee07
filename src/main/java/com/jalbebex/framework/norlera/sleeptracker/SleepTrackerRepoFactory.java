/*
 * Picks the sleep repository implementation for a storage type.
 */
package com.jalbebex.framework.norlera.sleeptracker;

import android.app.Application;
import android.util.Log;

import com.jalbebex.framework.norlera.TrackerUtil;

public class SleepTrackerRepoFactory {

    private static final String TAG = SleepTrackerRepoFactory.class.getName();

    /**
     * AWS, and every value other than ROOM, yields AWSSleepTrackerRepository.getInstance; ROOM
     * yields null, so callers must check the result. A null trackerType is logged and then makes
     * the switch throw NullPointerException.
     */
    public static SleepTrackerRepository getSleepTrackerRepo(Application application, TrackerUtil.DBType trackerType) {
        Log.d(TAG, "TrackerType:"+trackerType);
        switch (trackerType) {
            case AWS:
                return AWSSleepTrackerRepository.getInstance(application);
            case ROOM:
                return null;
            default:
                return AWSSleepTrackerRepository.getInstance(application);
        }
    }
}
