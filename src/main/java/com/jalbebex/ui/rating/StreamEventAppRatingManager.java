package com.jalbebex.ui.rating;

import android.app.Activity;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Picks which rating popup to show while streaming and keeps the popups it creates so dismissPopup
 * can close them.
 */
public class StreamEventAppRatingManager {

    /**
     * Shared pref key holding the timestamp of when the app rating popup was last shown
     */
    public static final String APP_STREAMING_WINDOW_APP_RATING_SHOWN_TIME_LONG =
            "app_streaming_window_app_rating_shown_time_long";

    /**
     * Shared pref key flagging that the positive app rating was completed
     */
    public static final String APP_STREAMING_WINDOW_APP_RATING_POSITIVE_DONE =
            "app_streaming_window_app_rating_positive_done";

    /**
     * Experience the user had while streaming
     */
    public enum StreamingExperience {
        POSITIVE, NEGATIVE, NONE
    }

    /**
     * Mode of the streaming when app rating triggered, either multi or single mode for streaming
     */
    public enum StreamingMode {
        SINGLE, MULTI
    }

    private WeakReference<Activity> mActivityWeakReference;

    public StreamEventAppRatingManager(WeakReference<Activity> activityWeakReference) {
        mActivityWeakReference = activityWeakReference;
    }

    /**
     * Shows the positive app rating popup when it was last shown at least 15 days ago and the
     * user has not yet rated on the play store.
     */
    public void showPopup(StreamingMode streamingMode) {
        StreamingExperience streamingExperience = StreamingExperience.NONE;
        long lastShownTime = CommonUtil.getLongValue(BaseContext.getBaseContext(),
                StreamEventAppRatingManager.APP_STREAMING_WINDOW_APP_RATING_SHOWN_TIME_LONG, 0);
        long currentTime = System.currentTimeMillis();
        // With no stored time the default 0 makes the gap the whole epoch, so a first showing
        // qualifies; abs keeps a stored time later than now from giving a negative gap.
        long timeDiff = Math.abs(lastShownTime - currentTime);
        long days = TimeUnit.MILLISECONDS.toDays(timeDiff);
        // Only POSITIVE can be chosen here; this method never yields NEGATIVE.
        if (days >= 15 && !SharedPrefUtil.getInstance().getBoolean("app_rating_play_store_done", false)) {
            streamingExperience = StreamingExperience.POSITIVE;
        }
        showPopup(streamingExperience, streamingMode);
    }

    /**
     * Closes only the popups this manager created and does nothing for a kind never shown.
     */
    public void dismissPopup() {
        if (mPositiveStreamEventAppRating != null) {
            mPositiveStreamEventAppRating.dismissPopup();
        }
        if (mNegativeStreamEventAppRating != null) {
            mNegativeStreamEventAppRating.dismissPopup();
        }
    }

    private NegativeStreamEventAppRating mNegativeStreamEventAppRating;
    private PositiveStreamEventAppRating mPositiveStreamEventAppRating;

    private void showPopup(StreamingExperience experience, final StreamingMode streamingMode) {
        // NONE matches no case, so nothing is shown.
        switch (experience) {
            case POSITIVE:
                // Each call replaces the previous reference, so dismissPopup reaches only the
                // latest popup of each kind.
                mPositiveStreamEventAppRating = new PositiveStreamEventAppRating(mActivityWeakReference);
                mPositiveStreamEventAppRating.showPopup(streamingMode);
                break;
            case NEGATIVE:
                mNegativeStreamEventAppRating = new NegativeStreamEventAppRating(mActivityWeakReference);
                mNegativeStreamEventAppRating.showPopup();
                break;
        }
    }

    public void updateExperience(StreamingExperience streamingExperience) {
        switch (streamingExperience) {
            case POSITIVE:
                break;
            case NEGATIVE:
                break;
        }
    }
}
