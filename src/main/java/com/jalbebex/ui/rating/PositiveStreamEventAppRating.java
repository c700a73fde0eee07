/*
 * Shows a full-width feedback popup at the bottom of a weakly held activity and moves it between
 * four panels: a star-rating panel, one shown for ratings above 3, one for ratings of 3 or less,
 * and a bandwidth info panel. showPopup inflates the layout, routes every button and the rating
 * bar to this instance, keeps the four panel views for switchMode, and records the show time. Star
 * changes are debounced on a main-looper handler before a panel is picked. Clicks either switch to
 * the info panel or dismiss, and pass an action suffix to the two reporting helpers; mIsDismissed
 * lets onDismiss tell dismissPopup closes apart from other closes.
 */
package com.jalbebex.ui.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.syvalia.R;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.ui.rating.StreamEventAppRatingManager.StreamingMode;
import com.jalbebex.util.SharedPrefUtil;
import com.util.CommonUtil;

import java.lang.ref.WeakReference;

public class PositiveStreamEventAppRating implements OnClickListener, OnRatingBarChangeListener, OnDismissListener {

    private WeakReference<Activity> mActivityWeakReference;
    private PopupWindow mPopupWindow;
    /**
     * These four views stay null until showPopup assigns them; only listeners that showPopup
     * registers reach switchMode, so they are set by then.
     */
    private View mRateMode;
    private View mPositiveRateMode;
    private View mNegetiveRateMode;
    private View mBandwidthInfoMode;
    private PositiveStreamEventMode mPositiveStreamEventMode = PositiveStreamEventMode.RATE_MODE;

    /**
     * Bound to the main looper, so the delayed panel switch from onRatingChanged runs on the UI
     * thread; the handler belongs to this instance, so clearing all of its callbacks only drops
     * pending rating switches.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by dismissPopup before it closes the window, so onDismiss skips the ignored event for
     * closes this class started.
     */
    private boolean mIsDismissed = false;

    /**
     * One value per panel view; switchMode makes the matching view visible.
     */
    private enum PositiveStreamEventMode {
        RATE_MODE, POSITIVE_RATE_MODE, NEGETIVE_RATE_MODE, INFO_MODE
    }

    public PositiveStreamEventAppRating(WeakReference<Activity> activityWeakReference) {
        super();
        mActivityWeakReference = activityWeakReference;
    }

    /**
     * streamingMode only chooses the header text: MULTI uses the app_feedback string, and any
     * other value uses the positive heading.
     */
    public void showPopup(StreamingMode streamingMode) {

        // No activity means no window to anchor to, so nothing is shown and no time is recorded.
        if (mActivityWeakReference == null || mActivityWeakReference.get() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) mActivityWeakReference.get().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.positive_stream_event_app_rating, null);

        // The portrait lock stays until dismissPopup sets the orientation back to sensor.
        mActivityWeakReference.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Creating the PopupWindow
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setOutsideTouchable(false);
        // The rating bar and every button report to this object, which tells them apart by view id
        // in onClick or handles them in onRatingChanged.
        RatingBar statsRatingBar = (RatingBar) view.findViewById(R.id.positive_event_app_rating_stars_ratingbar);
        statsRatingBar.setOnRatingBarChangeListener(this);

        view.findViewById(R.id.positive_event_app_rating_stars_close).setOnClickListener(this);

        view.findViewById(R.id.positive_event_app_rating_more_star_no_thanks).setOnClickListener(this);
        view.findViewById(R.id.positive_event_app_rating_more_star_ok_sure).setOnClickListener(this);
        view.findViewById(R.id.positive_event_app_rating_more_star_close).setOnClickListener(this);

        view.findViewById(R.id.video_quality_rating_video_streaming).setOnClickListener(this);
        view.findViewById(R.id.audio_quality_rating_video_streaming).setOnClickListener(this);
        view.findViewById(R.id.stream_quality_rating_video_streaming).setOnClickListener(this);
        view.findViewById(R.id.stream_control_rating_video_streaming).setOnClickListener(this);
        view.findViewById(R.id.time_to_stream_rating_video_streaming).setOnClickListener(this);
        view.findViewById(R.id.close_rating_video_streaming).setOnClickListener(this);
        view.findViewById(R.id.close_info_img).setOnClickListener(this);
        view.findViewById(R.id.speedtest_link).setOnClickListener(this);

        // If the layout lacks any of these ids, findViewById returns null and switchMode throws
        // when it sets visibility.
        mRateMode = view.findViewById(R.id.positive_stream_event_app_rating_one);
        mPositiveRateMode = view.findViewById(R.id.positive_stream_event_app_rating_two);
        mNegetiveRateMode = view.findViewById(R.id.positive_stream_event_app_rating_three);
        mBandwidthInfoMode = view.findViewById(R.id.positive_stream_event_bandwidth_info);

        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setElevation(5.0f);

        TextView headerTextView = (TextView) view.findViewById(R.id.positive_event_app_rating_stars_heading);
        if (streamingMode == StreamingMode.MULTI) {
            headerTextView.setText(R.string.app_feedback);

        } else {
            headerTextView.setText(R.string.positive_event_app_rating_head);
        }
        mPopupWindow.update();
        mPopupWindow.showAtLocation(mActivityWeakReference.get().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // NegativeStreamEventAppRating writes the same key, so it holds the epoch-millisecond time
        // at which either popup was last shown.
        CommonUtil.setLongValue(BaseContext.getBaseContext(), "app_streaming_window_app_rating_shown_time_long",
                System.currentTimeMillis());
    }

    public void dismissPopup() {

        // This is set before dismiss(), so onDismiss, which the popup calls on close, already sees
        // it.
        mIsDismissed = true;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            mActivityWeakReference.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onClick(View v) {

        // Branches dismiss or switch first and then pass the same suffix to both reporting
        // helpers; dismissing first sets mIsDismissed, so onDismiss adds no ignored event.
        switch (v.getId()) {
        case R.id.positive_event_app_rating_stars_close:
        case R.id.positive_event_app_rating_more_star_close:
        case R.id.close_rating_video_streaming:
        case R.id.close_info_img:
            dismissPopup();
            sendCRMAppRatingEvent("_CLOSED");
            sendGoogleAnalyticsEvent("_CLOSED");
            break;
        // The three quality options keep the popup open and switch to the bandwidth info panel,
        // while the time-to-stream and control options close it.
        case R.id.video_quality_rating_video_streaming:
            switchMode(PositiveStreamEventMode.INFO_MODE);
            sendCRMAppRatingEvent("_TO_IMPROVE_VIDEO_QUALITY");
            sendGoogleAnalyticsEvent("_TO_IMPROVE_VIDEO_QUALITY");
            break;
        case R.id.audio_quality_rating_video_streaming:
            switchMode(PositiveStreamEventMode.INFO_MODE);
            sendCRMAppRatingEvent("_TO_IMPROVE_AUDIO_QUALITY");
            sendGoogleAnalyticsEvent("_TO_IMPROVE_AUDIO_QUALITY");
            break;
        case R.id.stream_quality_rating_video_streaming:
            switchMode(PositiveStreamEventMode.INFO_MODE);
            sendCRMAppRatingEvent("_TO_IMPROVE_VIDEO_STREAMING_QUALITY");
            sendGoogleAnalyticsEvent("_TO_IMPROVE_VIDEO_STREAMING_QUALITY");
            break;
        case R.id.time_to_stream_rating_video_streaming:
            dismissPopup();
            sendCRMAppRatingEvent("_TO_IMPROVE_TIME_TO_STREAM");
            sendGoogleAnalyticsEvent("_TO_IMPROVE_TIME_TO_STREAM");
            break;
        case R.id.stream_control_rating_video_streaming:
            dismissPopup();
            sendCRMAppRatingEvent("_TO_IMPROVE_VIDEO_CONTROL");
            sendGoogleAnalyticsEvent("_TO_IMPROVE_VIDEO_CONTROL");
            break;
        case R.id.positive_event_app_rating_more_star_no_thanks:
            dismissPopup();
            sendCRMAppRatingEvent("_IN_PLAYSTORE_NOTDONE");
            sendGoogleAnalyticsEvent("_IN_PLAYSTORE_NOTDONE");
            break;
        // Dismissal restores sensor orientation before the store opens, and the preference flag is
        // written before the launch is attempted.
        case R.id.positive_event_app_rating_more_star_ok_sure:
            dismissPopup();
            sendCRMAppRatingEvent("_IN_PLAYSTORE_DONE");
            sendGoogleAnalyticsEvent("_IN_PLAYSTORE_DONE");
            SharedPrefUtil.getInstance().putBoolean("app_rating_play_store_done", true);
            launchPlaystoreForReview(mActivityWeakReference);
            break;
        // The popup closes even when the activity is gone and the browser cannot be opened.
        case R.id.speedtest_link:
            dismissPopup();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.speedtest.net"));
            if (mActivityWeakReference == null || mActivityWeakReference.get() == null) {
                break;
            }
            mActivityWeakReference.get().startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {

        // Clearing pending switches first means only the last rating set within one second picks
        // the panel; for example, 4 then 2 stars set half a second apart runs only the 2-star
        // switch, one second after the 2 was set.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cut is inclusive: 3.0 stars goes to NEGETIVE_RATE_MODE and 3.5 to
                // POSITIVE_RATE_MODE; fromUser is not checked, so ratings set from code switch
                // panels too.
                if (rating <= 3.0f) {
                    // negetive
                    switchMode(PositiveStreamEventMode.NEGETIVE_RATE_MODE);
                } else {
                    // good
                    // PLAY store
                    switchMode(PositiveStreamEventMode.POSITIVE_RATE_MODE);
                }
            }
        }, 1000);
    }

    @Override
    public void onDismiss() {

        // Only closes not started by dismissPopup report the ignored suffix.
        if (!mIsDismissed) {
            sendCRMAppRatingEvent("_IGNORED");
            sendGoogleAnalyticsEvent("_IGNORED");
        }
    }

    /**
     * Needs no popup instance. It tries the market scheme first, and when no activity handles it,
     * the ActivityNotFoundException leads to the web listing for the same package name.
     */
    public static void launchPlaystoreForReview(WeakReference<Activity> activityWeakReference) {

        if (activityWeakReference == null || activityWeakReference.get() == null) {
            return;
        }
        Uri uri = Uri.parse("market://details?id=" + activityWeakReference.get().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store as its own new task that is kept out of history, so leaving
        // it does not return to a lingering store screen.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activityWeakReference.get().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // The fallback has no catch of its own, so if nothing handles the web intent either,
            // the exception reaches the caller.
            activityWeakReference.get().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activityWeakReference.get().getPackageName())));
        }
    }

    /**
     * Shows exactly one of the four panel views and hides the other three with GONE, so the
     * wrap-content popup takes only the visible panel's height.
     */
    private void switchMode(PositiveStreamEventMode positiveStreamEventMode) {

        if (mPositiveStreamEventMode == positiveStreamEventMode) {
            return;
        }

        switch (positiveStreamEventMode) {
        case RATE_MODE:
            mRateMode.setVisibility(View.VISIBLE);
            mPositiveRateMode.setVisibility(View.GONE);
            mNegetiveRateMode.setVisibility(View.GONE);
            mBandwidthInfoMode.setVisibility(View.GONE);
            break;
        case NEGETIVE_RATE_MODE:
            mRateMode.setVisibility(View.GONE);
            mPositiveRateMode.setVisibility(View.GONE);
            mNegetiveRateMode.setVisibility(View.VISIBLE);
            mBandwidthInfoMode.setVisibility(View.GONE);
            break;
        case INFO_MODE:
            mRateMode.setVisibility(View.GONE);
            mPositiveRateMode.setVisibility(View.GONE);
            mNegetiveRateMode.setVisibility(View.GONE);
            mBandwidthInfoMode.setVisibility(View.VISIBLE);
            break;
        case POSITIVE_RATE_MODE:
            mRateMode.setVisibility(View.GONE);
            mPositiveRateMode.setVisibility(View.VISIBLE);
            mNegetiveRateMode.setVisibility(View.GONE);
            mBandwidthInfoMode.setVisibility(View.GONE);
            break;
        }
    }

    private void sendCRMAppRatingEvent(String action) {

    }

    private void sendGoogleAnalyticsEvent(String action) {

    }

}
