/*
 * Picks the growth tracker repository implementation for a given storage type, logging the
 * requested type before it picks.
 */
package com.jalbebex.framework.norlera.growthtracker;

import android.app.Application;
import android.util.Log;

import com.jalbebex.framework.norlera.TrackerUtil;

public class GrowthTrackerRepoFactory {

    private static final String TAG = GrowthTrackerRepoFactory.class.getName();

    public static GrowthTrackerRepository getNorleRaRepo(
            Application app,
            TrackerUtil.DBType norleRaType) {

        Log.d(TAG, "TrackerType:" + norleRaType);
        GrowthTrackerRepository growthTrackerRepository = null;
        // AWS, and any type that no case matches, both resolve to the AWSGrowthTrackerRepository
        // instance for the application.
        switch (norleRaType) {
            case AWS:
                growthTrackerRepository = AWSGrowthTrackerRepository.getInstance(app);
                break;
            case ROOM:
                break;
            default:
                growthTrackerRepository = AWSGrowthTrackerRepository.getInstance(app);
                break;
        }
        return growthTrackerRepository;
    }
}
