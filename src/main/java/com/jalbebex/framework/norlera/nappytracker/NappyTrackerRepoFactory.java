/*
 * Picks the nappy tracker repository for a storage type and logs which type was asked for.
 */
package com.jalbebex.framework.norlera.nappytracker;

import android.app.Application;
import android.util.Log;

import com.jalbebex.framework.norlera.TrackerUtil;

public class NappyTrackerRepoFactory {
    private static final String TAG = NappyTrackerRepoFactory.class.getSimpleName();

    public static INappyTrackerRepository getNappyTrackerRepo(Application application, TrackerUtil.DBType dbType) {
        Log.d(TAG, "TrackerType:" + dbType);

        // AWS, and any value not listed in the switch, fall through to the AWS repository
        // singleton. A null dbType throws NullPointerException here, after the log line has
        // printed null.
        switch (dbType) {
            case AWS:
                return AWSNappyTrackerRepository.getInstance(application);
            case ROOM:
                return null;
        }
        return AWSNappyTrackerRepository.getInstance(application);
    }
}
