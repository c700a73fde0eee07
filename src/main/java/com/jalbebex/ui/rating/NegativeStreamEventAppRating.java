/*
 * Shows a full-width popup from the negative stream event rating layout at the bottom of a weakly
 * held activity, and records when it appeared. showPopup locks the activity to portrait, shows the
 * popup and stores the time; dismissPopup closes it and hands orientation back to the sensor.
 */
package com.jalbebex.ui.rating;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.syvalia.R;
import com.jalbebex.framework.common.BaseContext;
import com.util.CommonUtil;

import java.lang.ref.WeakReference;

public class NegativeStreamEventAppRating implements OnClickListener, OnDismissListener {

    /**
     * Each use checks both the reference and get() for null first.
     */
    private WeakReference<Activity> mActivityWeakReference;
    private PopupWindow mPopupWindow;
    private boolean mIsDismissed = false;

    public NegativeStreamEventAppRating(WeakReference<Activity> activityWeakReference) {
        super();
        mActivityWeakReference = activityWeakReference;
    }

    public void showPopup() {

        // No activity means no window to anchor to, so nothing is shown and no time is recorded.
        if (mActivityWeakReference == null || mActivityWeakReference.get() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) mActivityWeakReference.get().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.negative_stream_event_app_rating, null);

        mActivityWeakReference.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Creating the PopupWindow
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(false);

        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setElevation(5.0f);

        mPopupWindow.update();
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // The decor view with BOTTOM gravity and zero offsets puts the popup at the bottom edge of
        // the activity window.
        mPopupWindow.showAtLocation(mActivityWeakReference.get().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // PositiveStreamEventAppRating writes the same key, so it holds the epoch-millisecond time
        // at which either popup was last shown.
        CommonUtil.setLongValue(BaseContext.getBaseContext(), "app_streaming_window_app_rating_shown_time_long",
                System.currentTimeMillis());

    }

    public void dismissPopup() {

        mIsDismissed = true;
        // These checks let this run before showPopup or after the popup has already closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // Undoes the portrait lock from showPopup while the activity still exists.
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            mActivityWeakReference.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDismiss() {

    }
}
