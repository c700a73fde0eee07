/*
 * Keeps the do-not-disturb state in SecureConfig as an enabled flag, a duration in minutes, a
 * remaining time and an expiry time in milliseconds. isActive requires both the flag and an expiry
 * still in the future, so a period that has run out reads as off without any key being rewritten.
 * onStart sets the switch from that state before listening for changes; setEnabled writes all the
 * keys, and showRemaining reports the whole minutes left.
 */
package com.calrizo.syvalia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.syvalia.R;

/**
 * Do not disturb, opened from the app settings: turns push notifications off for a chosen time.
 * The choice is kept in the app settings under the keys that login resets.
 */
public class DoNotDisturbFragment extends Fragment {

    public static final String IS_ENABLED = "is_do_not_disturb_enable";
    public static final String DURATION = "do_not_disturb_duration";
    public static final String REMAINING_TIME = "do_not_disturb_remaining_time";
    /**
     * Epoch milliseconds; 0 while off, which isActive reads as not active.
     */
    public static final String EXPIRES_AT = "time_do_not_disturb_expired";

    private SwitchCompat mSwitch;
    private RadioGroup mDurationGroup;
    private TextView mRemaining;

    public static DoNotDisturbFragment newInstance() {
        return new DoNotDisturbFragment();
    }

    /** True while a do-not-disturb period is running. */
    public static boolean isActive(SecureConfig settings) {
        return settings.getBoolean(IS_ENABLED, false)
                && settings.getLong(EXPIRES_AT, 0) > System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.do_not_disturb_fragment, container, false);
        mSwitch = view.findViewById(R.id.dnd_switch);
        mDurationGroup = view.findViewById(R.id.dnd_duration_group);
        mRemaining = view.findViewById(R.id.dnd_remaining_tv);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        TextView toolbarTitle = getActivity().findViewById(R.id.tv_toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(R.string.settings_do_not_disturb);
        }
        // The listener is removed while the switch is restored, so setChecked does not call
        // setEnabled and start a new period.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(isActive(HubbleApplication.AppConfig));
        mSwitch.setOnCheckedChangeListener((button, checked) -> setEnabled(checked));
        showRemaining();
    }

    private void setEnabled(boolean enabled) {
        SecureConfig settings = HubbleApplication.AppConfig;
        if (enabled) {
            int minutes = getSelectedMinutes();
            // For example, 60 minutes gives 3,600,000 ms, computed as a long.
            long duration = minutes * 60_000L;
            settings.putInt(DURATION, minutes);
            settings.putLong(REMAINING_TIME, duration);
            settings.putLong(EXPIRES_AT, System.currentTimeMillis() + duration);
        } else {
            // Zeroing the expiry also makes isActive false, even if the flag were still true.
            settings.putLong(REMAINING_TIME, 0);
            settings.putLong(EXPIRES_AT, 0);
        }
        settings.putBoolean(IS_ENABLED, enabled);
        showRemaining();
    }

    private int getSelectedMinutes() {
        int checked = mDurationGroup.getCheckedRadioButtonId();
        if (checked == R.id.dnd_one_hour) return 60;
        if (checked == R.id.dnd_eight_hours) return 480;
        // With no button checked, or with any other button, 30 minutes is used.
        return 30;
    }

    private void showRemaining() {
        SecureConfig settings = HubbleApplication.AppConfig;
        if (isActive(settings)) {
            // Rounds up to whole minutes: 90,001 ms left gives (90,001 + 59,999) / 60,000 = 2,
            // while exactly 60,000 ms gives 1.
            long minutes = (settings.getLong(EXPIRES_AT, 0) - System.currentTimeMillis() + 59_999) / 60_000;
            mRemaining.setText(getString(R.string.dnd_remaining, minutes));
        } else {
            mRemaining.setText(R.string.dnd_off);
        }
    }
}
