/*
 * Chooses the feeding tracker repository implementation for a storage type, logging the requested
 * type before it chooses.
 */
package com.jalbebex.framework.norlera.feedingtracker;

import android.app.Application;
import android.util.Log;

import com.jalbebex.framework.norlera.TrackerUtil;

public class FeedingTrackerRepoFactory {

    private static final String TAG = FeedingTrackerRepoFactory.class.getName();

    public static FeedingTrackerRepository getFeedingTrackerRepo(
            Application app,
            TrackerUtil.DBType feedingTrackerType) {
        Log.d(TAG, "TrackerType:" + feedingTrackerType);
        FeedingTrackerRepository feedingTrackerRepository = null;
        // AWS, and any value that no case matches, both get the AWSFeedingTrackerRepository
        // instance for the application.
        switch (feedingTrackerType) {
            case AWS:
                feedingTrackerRepository = AWSFeedingTrackerRepository.getInstance(app);
                break;
            case ROOM:
                break;
            default:
                feedingTrackerRepository = AWSFeedingTrackerRepository.getInstance(app);
                break;
        }
        return feedingTrackerRepository;
    }
}
