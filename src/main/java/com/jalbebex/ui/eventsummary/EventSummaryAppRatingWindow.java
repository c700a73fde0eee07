/*
 * Shows a bottom popup that asks the user to rate the app, shown at most twice and at least five
 * days apart, with the shown count and last shown time kept in persistent settings. showPopup
 * checks those limits, inflates the layout, wires the star bar and buttons to this object, then
 * records the new count and time. A star rating switches the popup, after a one second pause, to
 * either the positive panel or the negative panel. Button taps report a label to analytics through
 * sendGoogleAnalyticsEvent and close the popup through dimissPopup. Closing it any other way, such
 * as a touch outside it, is reported as ignored by the dismiss listener.
 */
package com.jalbebex.ui.eventsummary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.common.BaseContext;
import com.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class EventSummaryAppRatingWindow implements View.OnClickListener {
    private RelativeLayout mRatingWindow;
    private RelativeLayout mPositiveRatingWindow;
    private RelativeLayout mNegetiveRatingWindow;
    private PromoteAppRateMode mPromoteAppRateMode = PromoteAppRateMode.RATE_MODE;
    /**
     * Held weakly so the popup does not keep the activity alive; each place that uses it checks
     * get() for null first.
     */
    private WeakReference<Activity> mActivityWeakReference;
    private PopupWindow mPopupWindow;
    /**
     * Bound to the main looper, so the delayed panel switch runs on the UI thread that owns the
     * popup views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by dimissPopup, so the dismiss listener can tell a button close from an ignored
     * popup.
     */
    private boolean mIsDismissed = false;

    /**
     * Settings key for the time in milliseconds when the popup was last shown.
     */
    public static final String APP_RATING_WINDOW_SHOWN_LONG = "app_rating_window_shown_long";

    /**
     * Settings key for how many times the popup has been shown or accepted.
     */
    public static final String APP_RATING_WINDOW_SHOWN_COUNT = "app_rating_window_shown_count";

    /**
     * Three panels of one layout; switchMode makes exactly one of them visible.
     */
    private enum PromoteAppRateMode {
        RATE_MODE, POSITIVE_RATE_MODE, NEGETIVE_RATE_MODE;
    }

    public EventSummaryAppRatingWindow(WeakReference<Activity> activityWeakReference) {
        this.mActivityWeakReference = activityWeakReference;
    }

    public void showPopup() {
        // Shows only while the stored count is at most 1, and either no time has been stored (0)
        // or five days have passed. For example, count 0 shows and stores count 1; a call two days
        // later is skipped; a call six days later shows and stores count 2, and after that the
        // popup never shows again. Math.abs lets the gap count even if the clock moved back.
        if ((getAppRatingWindowShownCount() <= 1) && (getLastAppRatingWindowShownLong() == 0 ||
                (Math.abs(System.currentTimeMillis() - getLastAppRatingWindowShownLong()) >= TimeUnit.DAYS.toMillis(5)))) {
            if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                LayoutInflater inflater = (LayoutInflater) mActivityWeakReference.get().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View promotePlayStoreRatingView = inflater.inflate(R.layout.event_summary_app_rating_window, null);
                mPopupWindow = new PopupWindow(promotePlayStoreRatingView, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Closes the pop up window when touched outside of it -
                // when looses focus
                mPopupWindow.setBackgroundDrawable(new ColorDrawable());
                mPopupWindow.setOutsideTouchable(true);

                mRatingWindow =
                        (RelativeLayout) promotePlayStoreRatingView.findViewById(R.id.promote_app_rating_window);
                mPositiveRatingWindow = (RelativeLayout) promotePlayStoreRatingView
                        .findViewById(R.id.promote_app_rating_window_positive);
                mNegetiveRatingWindow = (RelativeLayout) promotePlayStoreRatingView
                        .findViewById(R.id.promote_app_rating_window_negetive);
                RatingBar starRatingBar =
                        (RatingBar) promotePlayStoreRatingView.findViewById(R.id.promote_app_rating);
                starRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                        // Clears any pending switch first, so when the user changes the stars
                        // several times within one second only the last rating acts.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendCRMAppRatingEvent("UNO_APP_RATINGS_STAR_" + rating);
                                // 2.0 stars or fewer leads to the negative panel, which asks what
                                // to improve; 3.0 stars leads to the positive panel.
                                if (rating <= 2) {
                                    switchMode(PromoteAppRateMode.NEGETIVE_RATE_MODE);
                                } else {
                                    switchMode(PromoteAppRateMode.POSITIVE_RATE_MODE);
                                }
                            }
                        }, 1000);

                    }
                });

                promotePlayStoreRatingView.findViewById(R.id.promote_app_no_thanks).setOnClickListener(this);
                promotePlayStoreRatingView.findViewById(R.id.promote_app_ok_sure).setOnClickListener(this);

                promotePlayStoreRatingView.findViewById(R.id.promote_app_video_content).setOnClickListener(this);
                promotePlayStoreRatingView.findViewById(R.id.promote_app_video_quality).setOnClickListener(this);
                promotePlayStoreRatingView.findViewById(R.id.promote_app_video_duration).setOnClickListener(this);

                mPopupWindow.setElevation(5.0f);
                mPopupWindow.setFocusable(true);
                mPopupWindow.update();
                mPopupWindow.showAtLocation(mActivityWeakReference.get().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // The count and time are written right after the popup is shown, so a later call
                // to showPopup sees this showing even if the user never taps anything.
                setAppRatingWindowShownCount(getAppRatingWindowShownCount() + 1);
                setLastAppRatingWindowShownLong(System.currentTimeMillis());

                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!mIsDismissed) {
                            sendCRMAppRatingEvent("_IGNORED");
                            sendGoogleAnalyticsEvent("Ignored");
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets the flag before dismissing, so the dismiss listener that runs during dismiss() does not
     * also report the close as ignored.
     */
    public void dimissPopup() {
        mIsDismissed = true;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void switchMode(PromoteAppRateMode rateMode) {
        // Returns without changing any visibility when asked for the mode held in
        // mPromoteAppRateMode.
        if (rateMode == mPromoteAppRateMode) {
            return;
        }
        switch (rateMode) {
        case POSITIVE_RATE_MODE:
            mRatingWindow.setVisibility(View.GONE);
            mPositiveRatingWindow.setVisibility(View.VISIBLE);
            mNegetiveRatingWindow.setVisibility(View.GONE);
            break;

        case RATE_MODE:
            mRatingWindow.setVisibility(View.VISIBLE);
            mPositiveRatingWindow.setVisibility(View.GONE);
            mNegetiveRatingWindow.setVisibility(View.GONE);
            break;

        case NEGETIVE_RATE_MODE:
            mRatingWindow.setVisibility(View.GONE);
            mPositiveRatingWindow.setVisibility(View.GONE);
            mNegetiveRatingWindow.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button reports its own label and then closes the popup; only the accept button goes
        // on to open the store.
        switch (v.getId()) {
        case R.id.promote_app_no_thanks:
            sendCRMAppRatingEvent("_IN_PLAYSTORE_NOTDONE");
            sendGoogleAnalyticsEvent("No_Thanks");
            dimissPopup();
            break;
        case R.id.promote_app_ok_sure:
            sendCRMAppRatingEvent("_IN_PLAYSTORE_DONE");
            sendGoogleAnalyticsEvent("Review_Done");
            dimissPopup();
            // Adding 1 again after a first showing raises the count to 2, which fails the count
            // check in showPopup, so a user who accepts is not asked again.
            setAppRatingWindowShownCount(getAppRatingWindowShownCount() + 1);
            launchPlaystoreForReview();
            break;

        case R.id.promote_app_video_content:
            sendCRMAppRatingEvent("_TO_IMPROVE_VIDEO_CONTENT");
            sendGoogleAnalyticsEvent("Improve_Content");
            dimissPopup();
            break;

        case R.id.promote_app_video_quality:
            sendCRMAppRatingEvent("_TO_IMPROVE_VIDEO_QUALITY");
            sendGoogleAnalyticsEvent("Improve_Quality");
            dimissPopup();
            break;

        case R.id.promote_app_video_duration:
            sendCRMAppRatingEvent("_TO_IMPROVE_VIDEO_DURATION");
            sendGoogleAnalyticsEvent("Improve_Duration");
            dimissPopup();
            break;

        default:
            break;
        }
    }

    /**
     * Opens the store listing for this app's package through the market scheme, and falls back to
     * the web store page when no app can handle that scheme.
     */
    private void launchPlaystoreForReview() {
        if (mActivityWeakReference == null || mActivityWeakReference.get() == null) {
            return;
        }
        Uri uri = Uri.parse("market://details?id=" + mActivityWeakReference.get().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack; MULTIPLE_TASK together with
        // NEW_DOCUMENT opens it as its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            mActivityWeakReference.get().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            mActivityWeakReference.get().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mActivityWeakReference.get()
                            .getPackageName())));
        }
    }

    private void sendCRMAppRatingEvent(String crmMessageId) {
    }

    private void sendGoogleAnalyticsEvent(String label) {
        HubbleApplication.getAnalyticsManager().trackUnoCoreEvent
                (2003L, label, null,
                        null,
                        null, null, -1L);

    }

    private int getAppRatingWindowShownCount() {
        return CommonUtil.getSettingValue(BaseContext.getBaseContext(), APP_RATING_WINDOW_SHOWN_COUNT);
    }

    private void setAppRatingWindowShownCount(int count) {
        CommonUtil.setSettingValue(BaseContext.getBaseContext(), APP_RATING_WINDOW_SHOWN_COUNT, count);
    }

    private long getLastAppRatingWindowShownLong() {
        // Passes 0 as the default value, which showPopup reads as never shown.
        return CommonUtil.getLongValue(BaseContext.getBaseContext(), APP_RATING_WINDOW_SHOWN_LONG, 0);
    }

    private void setLastAppRatingWindowShownLong(long millis) {
        CommonUtil.setLongValue(BaseContext.getBaseContext(), APP_RATING_WINDOW_SHOWN_LONG, millis);
    }
}
