/*
 * Chooses the pumping repository for a storage type; AWS, and any type without its own case,
 * resolves to the shared instance returned by AWSPumpingTrackerRepository.getInstance.
 */
package com.jalbebex.framework.norlera.PumpingTracker;

import android.app.Application;
import android.util.Log;

import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.feedingtracker.FeedingTrackerRepoFactory;

public class PumpingTrackerRepoFactory {
    private static final String TAG = FeedingTrackerRepoFactory.class.getName();

    public static PumpingTrackerRepository getPumpingTrackerRepo(Application application, TrackerUtil.DBType trackerType) {
        Log.d(TAG, "TrackerType:" + trackerType);
        // A null trackerType throws NullPointerException here, because a Java switch on an enum
        // reads its ordinal; the log line above still prints "null" first.
        switch (trackerType) {
            case AWS:
                return AWSPumpingTrackerRepository.getInstance(application);

            case ROOM:
                return null;
            default:
                return AWSPumpingTrackerRepository.getInstance(application);
        }
    }
}
