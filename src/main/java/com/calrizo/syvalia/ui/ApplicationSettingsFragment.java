/*
 * Shows the app settings screen: it loads each switch, radio button and the frequency spinner from
 * stored settings in onStart, and writes a setting back when the user changes a control.
 * initialize binds the views and registers this fragment as the click and checked-change listener,
 * so onClick and onCheckedChanged dispatch on the view id. Night-mode times are stored as HHMM
 * integers, written by the time picker callbacks and turned back into 12-hour text by
 * getTimeFromInt. The marketing email consent is loaded from the local store, then from the remote
 * list, and tracked in currentStatus. saveGDPRChanges sends it on back press or on stop, after
 * which updateLocalDatabase rewrites the local copy.
 */
package com.calrizo.syvalia.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProviders;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.fragment.MapFragment;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.gdpr.model.local.Consent;
import com.jalbebex.framework.gdpr.model.remote.Features;
import com.jalbebex.framework.gdpr.viewmodel.GDPRViewModel;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.util.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements ApplicationSettingsActivity.OnBackPress so the host activity can call onBackPressed,
 * which is where consent changes are sent before leaving.
 */
public class ApplicationSettingsFragment extends MapFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ApplicationSettingsActivity.OnBackPress {
    private static final String TAG = ApplicationSettingsFragment.class.getSimpleName();
    /**
     * Set by either onAttach overload and cleared in onDetach; setting reads and writes use its
     * application context.
     */
    private Context mContext;
    private SwitchCompat mSoundSwitch;
    private SwitchCompat mVibrateSwitch;
    private SwitchCompat mBgMonitorSwitch;
    private SwitchCompat mRemoteTimeoutSwitch;
    private SwitchCompat mRichNotificationSwitch;
    private SwitchCompat mPipModeSwitch;
    private SwitchCompat mQuickStreamSwitch;
    private SwitchCompat mNightModeSwitch;
    private Button mNightModeStartTimeButton;
    private Button mNightModeEndTimeButton;

    private RadioButton mRbTwelve;
    private RadioButton mRbTwentyfour;
    private RadioButton mCentigrade;
    private RadioButton mFahrenheit;
    private TextView mNotificationFrequecyHeading;
    private SwitchCompat mFrequecySwitchCompat;
    private Spinner mFrequecySpinner;
    private DropDownAdapter mDropDownAdapter;
    /**
     * Shared config holding the temperature unit and the portal token passed to the consent calls.
     */
    private SecureConfig settings = HubbleApplication.AppConfig;
    private GDPRViewModel gdprViewModel;
    private SwitchCompat emailOptIn;
    /**
     * Last known marketing consent: set from the local store, replaced by a differing remote
     * value, and updated when a change is sent; saveGDPRChanges compares the switch against it.
     */
    private boolean currentStatus = false;
    /**
     * Read once when the class loads, through HubbleApplication.AppContext, so that context must
     * already be set; the index stored as notification_freq_interval is a position in this array.
     */
    private static final String[] FREQUENCY_INTERVAL = HubbleApplication.AppContext.getResources().getStringArray(R.array.frequency_interval);
    /**
     * Set by onBackPressed so the following onStop skips a second saveGDPRChanges, and reset
     * there.
     */
    private boolean isBackPressed = false;
    /**
     * Holds the Rx subscriptions from the consent load and the consent update; each clear below
     * disposes every subscription it holds at that moment.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Attaches an empty argument bundle; no argument is read back from it.
     */
    public static ApplicationSettingsFragment newInstance() {
        ApplicationSettingsFragment fragment = new ApplicationSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "App Settings");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_settings_fragment, container, false);

        getArguments();
        initialize(view);
        return view;
    }

    /**
     * Runs from onCreateView and only binds views and listeners; values are filled in later by
     * onStart, so the listeners also see those programmatic changes, and onCheckedChanged filters
     * them out with isPressed.
     */
    private void initialize(View view) {
        TextView dndLayout = (TextView) view.findViewById(R.id.dnd_layout);
        dndLayout.setOnClickListener(this);

        TextView geofenceTv = view.findViewById(R.id.geofencing_tv);
        geofenceTv.setOnClickListener(this);

        emailOptIn = view.findViewById(R.id.agree_email);
        // Starts the asynchronous consent load; the switch is updated when the local result, and
        // then the remote one, arrives.
        enableGDPRSetting();

        mSoundSwitch = (SwitchCompat) view.findViewById(R.id.sound_on_off_switch);
        mSoundSwitch.setOnCheckedChangeListener(this);

        mVibrateSwitch = (SwitchCompat) view.findViewById(R.id.vibrate_on_off_switch);
        mVibrateSwitch.setOnCheckedChangeListener(this);

        mBgMonitorSwitch = (SwitchCompat) view.findViewById(R.id.bgmonitor_on_off_switch);
        mBgMonitorSwitch.setOnCheckedChangeListener(this);

        mRemoteTimeoutSwitch = (SwitchCompat) view.findViewById(R.id.timeout_on_off_switch);
        mRemoteTimeoutSwitch.setOnCheckedChangeListener(this);

        TextView sendLogs = (TextView) view.findViewById(R.id.sendlogs_txt);
        sendLogs.setOnClickListener(this);

        mNightModeSwitch = (SwitchCompat) view.findViewById(R.id.nightmode_on_off_switch);
        mNightModeSwitch.setOnCheckedChangeListener(this);
        mNightModeStartTimeButton = (Button) view.findViewById(R.id.start_time_button);
        mNightModeStartTimeButton.setOnClickListener(this);
        mNightModeEndTimeButton = (Button) view.findViewById(R.id.end_time_button);
        mNightModeEndTimeButton.setOnClickListener(this);

        mRbTwelve = (RadioButton) view.findViewById(R.id.rb_twelve);
        mRbTwelve.setOnClickListener(this);
        mRbTwentyfour = (RadioButton) view.findViewById(R.id.rb_twentyfour);
        mRbTwentyfour.setOnClickListener(this);

        mCentigrade = (RadioButton) view.findViewById(R.id.rb_celsius);
        mCentigrade.setOnClickListener(this);
        mFahrenheit = (RadioButton) view.findViewById(R.id.rb_fh);
        mFahrenheit.setOnClickListener(this);

        mFrequecySpinner = (Spinner) view.findViewById(R.id.notification_frequency_spinner);
        mNotificationFrequecyHeading = (TextView) view.findViewById(R.id.notification_frequency_heading);
        mDropDownAdapter = new DropDownAdapter(mContext, R.layout.notification_freq_spinner_item, FREQUENCY_INTERVAL);
        mFrequecySpinner.setAdapter(mDropDownAdapter);
        // A negative offset moves the open dropdown 150dp up from its usual place below the
        // spinner.
        mFrequecySpinner.setDropDownVerticalOffset((int) -Util.dp2Px(BaseContext.getBaseContext(), 150.0F));
        mFrequecySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Also runs when onStart restores the selection in code, which writes the same
                // index back; the adapter's tick follows the new position.
                CommonUtil.setSettingValue(mContext.getApplicationContext(), "notification_freq_interval", position);
                mDropDownAdapter.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mFrequecySwitchCompat = (SwitchCompat) view.findViewById(R.id.notification_frequency_on_off_switch);
        mFrequecySwitchCompat.setOnCheckedChangeListener(this);

        mRichNotificationSwitch = (SwitchCompat) view.findViewById(R.id.rich_notification_switch);
        mRichNotificationSwitch.setOnCheckedChangeListener(this);

        // When picture-in-picture is unsupported, mPipModeSwitch stays null and its row is hidden,
        // which is why onStart checks it for null.
        if (Util.isPIPSupported(getActivity())) {
            mPipModeSwitch = (SwitchCompat) view.findViewById(R.id.pip_mode_switch);
            mPipModeSwitch.setOnCheckedChangeListener(this);
        } else {
            view.findViewById(R.id.pip_mode_layout).setVisibility(View.GONE);
            view.findViewById(R.id.pip_view_divider).setVisibility(View.GONE);
        }

        mQuickStreamSwitch = (SwitchCompat) view.findViewById(R.id.quick_access_streaming_switch);
        mQuickStreamSwitch.setOnCheckedChangeListener(this);

        // With the remote flag off, the one-touch row is hidden and the stored value forced to
        // false, so onStart then reads false for the hidden switch.
        if (!HubbleRemoteConfigUtil.getInstance()
                .getBoolean("show_one_touch_streaming")) {
            view.findViewById(R.id.one_touch_streaming_layout).setVisibility(View.GONE);
            view.findViewById(R.id.one_touch_streaming_divider).setVisibility(View.GONE);
            CommonUtil.setSettingInfo(getContext(), "is_quick_streaming", false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            TextView toolbarTitle = (TextView) getActivity().findViewById(R.id.tv_toolbar_title);
            toolbarTitle.setText(getString(R.string.app_settings_title));
        }
        // onAttach always precedes onStart in the fragment lifecycle, so mContext is set here.
        Context appContext = mContext.getApplicationContext();

        mSoundSwitch.setChecked(CommonUtil.getSettingInfo(appContext, "bool_notify_by_sound",
                true));

        mVibrateSwitch.setChecked(CommonUtil.getSettingInfo(appContext,
                "bool_notify_by_vibrate", false));

        mBgMonitorSwitch.setChecked(CommonUtil.getSettingInfo(appContext, "background_monitoring",
                false));

        mRemoteTimeoutSwitch.setChecked(CommonUtil.getSettingInfo(appContext, "should_video_view_timeout",
                true));

        mRichNotificationSwitch.setChecked(CommonUtil.getSettingInfo(appContext, "rich_notification",
                true));

        mQuickStreamSwitch.setChecked(CommonUtil.getSettingInfo(appContext, "is_quick_streaming",
                false));

        if (mPipModeSwitch != null) {
            // Without the system permission the switch shows off whatever is stored, so the stored
            // value, default true, is shown only once the user has allowed picture-in-picture.
            if (Util.isPIPModePermissionAllow(getActivity())) {
                mPipModeSwitch.setChecked(CommonUtil.getSettingInfo(appContext, "pip_mode",
                        true));
            } else {
                mPipModeSwitch.setChecked(false);
            }
        }

        boolean isNightModeEnabled = CommonUtil.getSettingInfo(appContext, "is_night_mode_enable",
                false);

        boolean isFrequencyModeEnabled = CommonUtil.getSettingInfo(appContext,
                "notification_freq_enabled",
                false);
        int frequencyModeId = CommonUtil.getSettingValue(appContext, "notification_freq_interval",
                0);

        // The stored unit is 0 for Fahrenheit and 1 for Celsius, so a missing value, defaulting to
        // 1, shows Celsius.
        boolean isFahrenheit = settings.getInt("int_tempUnit", 1) == 0;
        if (isFahrenheit) {
            mFahrenheit.setChecked(true);
            mCentigrade.setChecked(false);
        } else {
            mFahrenheit.setChecked(false);
            mCentigrade.setChecked(true);
        }
        // The 12-hour flag defaults to true; only the matching radio button is set checked here.
        boolean is12Hr = CommonUtil.getSettingInfo(appContext, "timefomat_12", true);
        if (is12Hr) {
            mRbTwelve.setChecked(true);
        } else {
            mRbTwentyfour.setChecked(true);
        }
        // Spinner visibility and heading color follow the enabled flag, in the same way as the
        // toggle branch in onCheckedChanged.
        mFrequecySwitchCompat.setChecked(isFrequencyModeEnabled);
        if (isFrequencyModeEnabled) {
            mFrequecySpinner.setVisibility(View.VISIBLE);
            mNotificationFrequecyHeading.setTextColor(getResources().getColor(R.color.text_blue));
        } else {
            mFrequecySpinner.setVisibility(View.GONE);
            mNotificationFrequecyHeading.setTextColor(getResources().getColor(R.color.text_gray));
        }
        // Both get the index: the spinner's selection triggers onItemSelected, while the adapter's
        // only places the tick in the dropdown.
        mFrequecySpinner.setSelection(frequencyModeId);
        mDropDownAdapter.setSelection(frequencyModeId);
        if (isNightModeEnabled) {
            //to avoid false call back
            mNightModeSwitch.setOnCheckedChangeListener(null);
            mNightModeSwitch.setChecked(true);
            mNightModeSwitch.setOnCheckedChangeListener(ApplicationSettingsFragment.this);

            mNightModeStartTimeButton.setEnabled(true);
            mNightModeEndTimeButton.setEnabled(true);
            // Stored times are HHMM integers, for example 2100, which getTimeFromInt turns into
            // 09:00 PM.
            int startTime = CommonUtil.getSettingValue(appContext, "night_mode_start");
            int endTime = CommonUtil.getSettingValue(appContext, "night_mode_end");
            mNightModeStartTimeButton.setText(getTimeFromInt(startTime));
            mNightModeEndTimeButton.setText(getTimeFromInt(endTime));
        }
    }

    @Override
    public void onStop() {
        if (!isBackPressed)
            saveGDPRChanges();
        isBackPressed = false;
        super.onStop();
    }


    /**
     * Saves consent before the host handles the back press and marks it so that the next onStop
     * does not send it again.
     */
    @Override
    public boolean onBackPressed() {
        isBackPressed = true;
        saveGDPRChanges();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dnd_layout:
                HubbleApplication.getAnalyticsManager().trackUnoCoreEvent(3027L);
                if (getActivity() != null)
                    ((ApplicationSettingsActivity) getActivity()).switchFragment(DoNotDisturbFragment.newInstance(), true);
                break;
            case R.id.geofencing_tv:
                HubbleApplication.getAnalyticsManager().trackUnoCoreEvent(3030L);
                if (getActivity() != null)
                    ((ApplicationSettingsActivity) getActivity()).switchFragment(launchMapFragment(), true);
                break;
            case R.id.sendlogs_txt:
                if (getActivity() != null)
                    Util.sendApplicationLog(getActivity());
                HubbleApplication.getAnalyticsManager().trackUnoCoreEvent(3028L);
                break;

            // The picker always opens at 6:00 in 12-hour mode, not at the stored end time.
            case R.id.end_time_button:
                TimePickerDialog mTimePickerDialog = new TimePickerDialog(getActivity(), R.style.CustomAlertDialogTheme,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int selectedHr, int selectedMin) {

                                String am_pm = "AM";
                                int hrOfDay = -1;
                                // Converts the 0 to 23 hour to 12-hour text: 0 through 11 stay as
                                // they are with AM, 12 stays 12 with PM, and 13 through 23 lose 12
                                // with PM, so midnight shows as 00.
                                if (selectedHr < 12) {
                                    am_pm = "AM";
                                    hrOfDay = selectedHr;
                                } else {
                                    am_pm = "PM";
                                    if (selectedHr != 12)
                                        hrOfDay = selectedHr - 12;
                                    else
                                        hrOfDay = selectedHr;
                                }

                                String min = String.format(Locale.ENGLISH, "%02d", selectedMin);
                                String hr = String.format(Locale.ENGLISH, "%02d", hrOfDay);
                                mNightModeEndTimeButton.setText(hr + ":" + min + " " + am_pm);

                                // selectedHr + min joins an int and a String, so 6 and "05" give
                                // "605" and then 605, the HHMM form that getTimeFromInt reads
                                // back.
                                int endTime = Integer.parseInt(selectedHr + min);
                                CommonUtil.setSettingValue(mContext.getApplicationContext(), "night_mode_end", endTime);

                            }
                        }, 6, 00, false);
                if (getActivity() != null) {
                    // An empty layout as custom title replaces the dialog's default title.
                    mTimePickerDialog.setCustomTitle(new LinearLayout(getActivity()));
                }
                mTimePickerDialog.show();
                break;
            case R.id.start_time_button:
                // Same conversion as the end picker, opening at 21:00 and storing under
                // night_mode_start; for example 21:30 shows 09:30 PM and stores 2130.
                TimePickerDialog mTimePickerDialog2 = new TimePickerDialog(getActivity(), R.style.CustomAlertDialogTheme,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int selectedHr, int selectedMin) {
                                String am_pm = "AM";
                                int hrOfDay = -1;
                                if (selectedHr < 12) {
                                    am_pm = "AM";
                                    hrOfDay = selectedHr;
                                } else {
                                    am_pm = "PM";
                                    if (selectedHr != 12)
                                        hrOfDay = selectedHr - 12;
                                    else
                                        hrOfDay = selectedHr;
                                }

                                String min = String.format(Locale.ENGLISH, "%02d", selectedMin);
                                String hr = String.format(Locale.ENGLISH, "%02d", hrOfDay);
                                mNightModeStartTimeButton.setText(hr + ":" + min + " " + am_pm);
                                int startTime = Integer.parseInt(selectedHr + min);
                                CommonUtil.setSettingValue(mContext.getApplicationContext(), "night_mode_start", startTime);
                            }
                        }, 21, 00, false);
                if (getActivity() != null) {
                    mTimePickerDialog2.setCustomTitle(new LinearLayout(getActivity()));
                }
                mTimePickerDialog2.show();
                break;
            case R.id.rb_celsius:
                HubbleApplication.getAnalyticsManager().trackUnoCoreEvent(3018L);
                // Stores 1 for Celsius and sets both buttons explicitly so that exactly one of
                // them shows as checked.
                settings.putInt("int_tempUnit", 1);
                mCentigrade.setChecked(true);
                mFahrenheit.setChecked(false);
                break;
            case R.id.rb_fh:
                HubbleApplication.getAnalyticsManager().trackUnoCoreEvent(3018L);
                settings.putInt("int_tempUnit", 0);
                mFahrenheit.setChecked(true);
                mCentigrade.setChecked(false);
                break;
            case R.id.rb_twelve:
                // Only the clicked button is set checked here; the stored flag is true for 12-hour
                // and false for 24-hour.
                mRbTwelve.setChecked(true);
                CommonUtil.setSettingInfo(mContext.getApplicationContext(), "timefomat_12", true);
                break;

            case R.id.rb_twentyfour:
                mRbTwentyfour.setChecked(true);
                CommonUtil.setSettingInfo(mContext.getApplicationContext(), "timefomat_12", false);

                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            Context appContext = mContext.getApplicationContext();
            switch (buttonView.getId()) {
                case R.id.sound_on_off_switch:
                    CommonUtil.setSettingInfo(appContext, "bool_notify_by_sound", isChecked);
                    HubbleApplication.getAnalyticsManager().trackUnoCoreEvent(3016L);
                    break;

                case R.id.vibrate_on_off_switch:
                    CommonUtil.setSettingInfo(appContext, "bool_notify_by_vibrate", isChecked);
                    HubbleApplication.getAnalyticsManager().trackUnoCoreEvent(3016L);
                    break;

                case R.id.bgmonitor_on_off_switch:
                    CommonUtil.setSettingInfo(appContext, "background_monitoring", isChecked);
                    HubbleApplication.getAnalyticsManager().trackUnoCoreEvent(3017L);
                    break;

                case R.id.timeout_on_off_switch:
                    CommonUtil.setSettingInfo(appContext, "should_video_view_timeout", isChecked);
                    break;
                case R.id.rich_notification_switch:
                    CommonUtil.setSettingInfo(appContext, "rich_notification", isChecked);
                    break;
                case R.id.pip_mode_switch:

                    // Turning picture-in-picture on is stored only if the system permission allows
                    // it; otherwise a snackbar offers the system settings page for this package,
                    // and the switch goes back to off without storing anything.
                    if (isChecked) {
                        if (Util.isPIPModePermissionAllow(getActivity())) {
                            CommonUtil.setSettingInfo(appContext, "pip_mode", isChecked);
                        } else {
                            if (getActivity() != null) {
                                PublicDefine.showSnackBar(getActivity(), getActivity().findViewById(R.id.root_view), getResources().getString(R.string.allow_pip_mode), getResources().getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (getActivity() != null) {
                                            Intent intent = new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS",
                                                    Uri.parse("package:" + getActivity().getPackageName()));
                                            getActivity().startActivity(intent);
                                        }
                                    }
                                });
                            }
                            // The listener is removed around the revert because the switch is
                            // still pressed, so the callback would otherwise run again with false
                            // and store it.
                            mPipModeSwitch.setOnCheckedChangeListener(null);
                            mPipModeSwitch.setChecked(false);
                            mPipModeSwitch.setOnCheckedChangeListener(ApplicationSettingsFragment.this);
                        }
                    } else {
                        CommonUtil.setSettingInfo(appContext, "pip_mode", isChecked);
                    }
                    break;
                case R.id.quick_access_streaming_switch:
                    CommonUtil.setSettingInfo(appContext, "is_quick_streaming", isChecked);
                    HubbleApplication.getAnalyticsManager().isQuickAccessStreamStatus(isChecked);
                    break;
                case R.id.notification_frequency_on_off_switch:
                    if (isChecked) {
                        mFrequecySpinner.setVisibility(View.VISIBLE);
                        mNotificationFrequecyHeading.setTextColor(getResources().getColor(R.color.text_blue));
                        // The spinner's index is kept while the feature is off, so turning it back
                        // on restores the earlier interval.
                        CommonUtil.setSettingInfo(appContext, "notification_freq_enabled", true);
                    } else {
                        mFrequecySpinner.setVisibility(View.GONE);
                        mNotificationFrequecyHeading.setTextColor(getResources().getColor(R.color.text_gray));
                        CommonUtil.setSettingInfo(appContext, "notification_freq_enabled", false);
                    }
                    break;
                // Enabling night mode resets the window to 2100 and 600, shown as 09:00 PM to
                // 06:00 AM, and discards any earlier times; disabling only greys out the buttons
                // and keeps the stored times.
                case R.id.nightmode_on_off_switch:
                    CommonUtil.setSettingInfo(appContext, "is_night_mode_enable", isChecked);
                    if (isChecked) {
                        mNightModeStartTimeButton.setEnabled(true);
                        mNightModeEndTimeButton.setEnabled(true);

                        CommonUtil.setSettingValue(appContext, "night_mode_start", 2100);
                        CommonUtil.setSettingValue(appContext, "night_mode_end", 600);
                        mNightModeStartTimeButton.setText(getTimeFromInt(2100));
                        mNightModeEndTimeButton.setText(getTimeFromInt(600));

                    } else {
                        mNightModeStartTimeButton.setEnabled(false);
                        mNightModeEndTimeButton.setEnabled(false);
                    }
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Splits an HHMM integer into hour and minute and formats 12-hour text: 2100 gives 21 and 0,
     * then 09:00 PM; 1230 gives 12:30 PM; 600 gives 06:00 AM. Hours below 12, including 0, keep
     * their value with AM, so 15 gives 00:15 AM.
     */
    private String getTimeFromInt(int iTime) {
        String strTime = "00:00 AM";

        int hr = iTime / 100;
        int min = (iTime % 100);
        String am_pm = null;
        if (hr > 12) {
            hr = hr - 12;
            am_pm = "PM";
        } else if (hr == 12) {
            am_pm = "PM";
        } else {
            am_pm = "AM";
        }
        String strMin = String.valueOf(min);
        if (strMin.length() == 1)
            strMin = "0" + strMin;

        String strHr = String.valueOf(hr);
        if (strHr.length() == 1)
            strHr = "0" + strHr;
        strTime = strHr + ":" + strMin + " " + am_pm;

        return strTime;
    }


    /**
     * Array adapter for the frequency spinner that draws a tick beside the row at mSelectedIndex
     * in the open dropdown; the initial -1 matches no row, so nothing is ticked until setSelection
     * is called.
     */
    private class DropDownAdapter extends ArrayAdapter<String> {
        private String[] myArray;
        private int mSelectedIndex = -1;

        DropDownAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            myArray = objects;
        }

        /**
         * notifyDataSetChanged makes the spinner redraw, so the tick moves to the new row.
         */
        public void setSelection(int index) {
            mSelectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call without reusing convertView; when the fragment
            // has no activity, null is returned.
            if (getActivity() != null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View row = inflater.inflate(R.layout.notification_freq_spinner_dropdown_item, null);
                CheckedTextView tv = (CheckedTextView) row.findViewById(android.R.id.text1);
                tv.setText(myArray[position]);
                // The tick is set as the end drawable, so it sits on the right in left-to-right
                // layouts and on the left in right-to-left ones.
                if (position == mSelectedIndex) {
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_tick_mark, 0);
                } else {
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
                return row;
            } else {
                return null;
            }
        }
    }

    private void enableGDPRSetting() {
        gdprViewModel = ViewModelProviders.of(this).get(GDPRViewModel.class);
        updateFromLocal();
    }

    private void updateFromLocal() {
        // Reads the local consents on the io scheduler and handles them on the main thread,
        // because the callback updates the switch.
        Disposable disposable = gdprViewModel.getAllConsents().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consentList -> {
                    for (Consent consent : consentList) {
                        // Only the UNO_Marketing entry drives the switch and currentStatus; if
                        // there is none, both keep their previous state, which for currentStatus
                        // starts as false.
                        if (consent.getFeature().equals("UNO_Marketing")) {
                            currentStatus = consent.isConsent();
                            emailOptIn.setChecked(currentStatus);
                        }
                    }
                    // The remote check starts only after the local value is known, so a remote
                    // value counts as a change only when it differs from the local one.
                    checkRemoteConsent();
                });
        compositeDisposable.add(disposable);
    }

    private void checkRemoteConsent() {
        String portalToken = settings.getString("string_PortalToken", null);
        // The observer is bound to this fragment's lifecycle, so LiveData delivers results only
        // while the fragment is at least started.
        gdprViewModel.getRemoteConsentList(portalToken).observe(this, remoteConsentList -> {
            if (remoteConsentList != null) {
                for (Features features : remoteConsentList) {
                    if (features.getFeature().equals("UNO_Marketing")) {
                        // A differing remote value wins: it updates the switch and currentStatus
                        // and is stored locally with the dirty flag false. A matching value ends
                        // the callback at once and skips any later entries.
                        if (currentStatus != features.getConsent()) {
                            emailOptIn.setChecked(features.getConsent());
                            currentStatus = features.getConsent();
                            updateLocalDatabase(new Features[]{features}, false);
                        } else {
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Consent is compared with currentStatus, the last value loaded, synced or sent. Nothing is sent
     * when the switch still matches it.
     */
    private void saveGDPRChanges() {
        // The switch has no listener, so its state is read only here.
        boolean consentStatus = emailOptIn.isChecked();

        if (currentStatus != consentStatus) {
            currentStatus = consentStatus;
            Features features = new Features();
            features.setFeature("UNO_Marketing");
            features.setConsent(consentStatus);
            Features[] tempFeatures = {features};
            // The CRM update is made before the server call and does not depend on its result.
            CRMEventManager.getInstance().updateUserStayInTouch(consentStatus);
            String portalToken = settings.getString("string_PortalToken", null);
            // Both the subscription and its callbacks run on io, so updateLocalDatabase runs off
            // the main thread.
            gdprViewModel.updateConsentList(portalToken, tempFeatures)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(
                            body -> updateLocalDatabase(tempFeatures, false),
                            throwable -> {
                                // On failure the consent is still stored locally, with the dirty
                                // flag true; on success it is stored with false.
                                Log.d(TAG, "Error:" + throwable.getMessage());
                                updateLocalDatabase(tempFeatures, true);
                            }, () -> {
                                Log.d(TAG, "Completed");
                                // clear disposes every subscription in compositeDisposable,
                                // including the local consent subscription from updateFromLocal.
                                compositeDisposable.clear();
                            }, disposable -> {
                                // The subscription is added as soon as it starts, so a later clear
                                // can dispose it.
                                compositeDisposable.add(disposable);
                            });

        }
    }

    /**
     * Replaces the stored consent for each feature by deleting it by name and inserting a new
     * record with the given dirty flag; the flag is true only when called after a failed server
     * update.
     */
    private void updateLocalDatabase(Features[] tempFeatures, boolean flag) {
        Log.d(TAG, "Settings save started");
        Consent consent;
        ArrayList<Consent> consentList = new ArrayList<>();
        for (Features features : tempFeatures) {
            gdprViewModel.deleteConsent(features.getFeature());
            consent = new Consent();
            consent.setFeature(features.getFeature());
            consent.setConsent(features.getConsent());
            consent.setDirty(flag);
            consentList.add(consent);
        }
        // All records are inserted in one call after the loop, after every delete has been issued.
        gdprViewModel.insertAllConsents(consentList);
        Log.d(TAG, "Settings save finished");
        // Like the completion handler in saveGDPRChanges, this disposes every tracked
        // subscription.
        compositeDisposable.clear();
    }
}
