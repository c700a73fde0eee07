/*
 * Fragment that edits one profile's feeding reminder settings and stores each change at once in
 * shared preferences. Each key is a fixed prefix plus the selected profile read in onCreate. The
 * duration and the quiet-period start and end times are chosen through a popup list and time
 * pickers. A duration change, or switching notifications on, reschedules the reminder through
 * NorleRaUtil from the latest feeding time passed to newInstance. The notification switch gates
 * the rest: the timeout switch, the duration popup and the time pickers respond only while it is
 * checked.
 */
package com.jalbebex.norlera.feeding;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.syvalia.R;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.ModifyFeedingSettings;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The host activity must implement ModifyFeedingSettings, because onAttach casts the context to
 * it. The activity should also route back presses to onBackPressed so an open popup closes first.
 */
public class FeedingReminderSettings extends Fragment implements View.OnClickListener,OnBackPressed{

    /**  reference to context. */
    private Context mContext;
    /**
     * Master switch for the reminder; its state also enables or disables the timeout switch and
     * the disabling overlay.
     */
    private SwitchCompat mFeedingReminderNotification;
    /**
     * Quiet-period switch; its checked-change listener is attached only while the master switch is
     * on.
     */
    private SwitchCompat mFeedingReminderTimeout;
    private TextView mReminderDuration;
    private TextView mReminderTimeOutLabel;
    private TextView mReminderTo;
    private TextView mStartTimeOut;
    private TextView mEndTimeOut;
    /**
     * Profile id appended to every preference key, so each profile keeps separate settings.
     */
    private String mSelectedProfile;
    /**
     * Duration popup; kept so it can be replaced, dismissed on back press and cleaned up in
     * onDestroy.
     */
    private PopupWindow mPopupWindow;
    private View mReminderDisableView;
    /** Selected Baby*/
    private String mBabyName;

    /**
     * Host activity seen through its ModifyFeedingSettings interface; set in onAttach and used in
     * onResume.
     */
    private ModifyFeedingSettings mModifyFeedingSettings;

    /**
     * Labels shown in the duration popup, read from resources when the fragment is constructed. A
     * list position indexes both this array and TIME_TO_SAVE.
     */
    private String[] time = BaseContext.getBaseContext().getResources()
            .getStringArray(R.array.reminder_time);

    /**
     * Reminder durations in minutes, matched by position to the labels in time; saved to
     * preferences as milliseconds.
     */
    private final int[] TIME_TO_SAVE = { 60, 90, 120, 150, 180, 210, 240,
            270, 300 };

    /**
     * Last feeding time handed to resetReminder; it stays 0 if no arguments were supplied.
     */
    private long mLatestDataTime = 0;
    private static final String LATEST_ENTRY_TIME = "latest_entry_time";

    /**
     * Puts the feeding time and baby name into the arguments bundle so they can be restored in
     * onCreate.
     */
    public static Fragment newInstance(long feedingTime, String babyName){
        Fragment fr = new FeedingReminderSettings();
        Bundle args = new Bundle();
        args.putLong(LATEST_ENTRY_TIME, feedingTime);
        args.putString("baby_name", babyName);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any preference access, since every key depends on it.
        mSelectedProfile = CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile");

        Bundle args = getArguments();
        // Without arguments, mLatestDataTime stays 0 and mBabyName stays null.
        if(args != null){
            mLatestDataTime = args.getLong(LATEST_ENTRY_TIME);
            mBabyName = args.getString("baby_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feeding_reminder_setting, container, false);
        if(getActivity() != null){
            TextView titleTextView = (TextView) getActivity().findViewById(R.id.feeding_toolbar_title);
            if(titleTextView != null){
                titleTextView.setText(getResources().getString(R.string.feeding_reminder_title));
            }
        }
        mFeedingReminderNotification = (SwitchCompat) rootView.findViewById(R.id.feeding_reminder_notification);
        mFeedingReminderTimeout = (SwitchCompat) rootView.findViewById(R.id.feeding_reminder_timeout_switch);

        // Both switches are restored before their listeners are attached, so restoring state
        // neither writes preferences nor resets the reminder.
        mFeedingReminderNotification.setChecked(SharedPrefUtil.getInstance().getBoolean(
                "feeding_reminder_enable_flag_" + mSelectedProfile, false));
        mFeedingReminderTimeout.setChecked(SharedPrefUtil.getInstance().getBoolean(
                "feeding_reminder_timeout_flag_" + mSelectedProfile,
                false));

        mFeedingReminderNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Update the overlay and the timeout switch before persisting, so the screen
                // matches the new state.
                setReminderEnableView(isChecked);
                if (isChecked) {
                    SharedPrefUtil.getInstance().putBoolean(
                            "feeding_reminder_enable_flag_" + mSelectedProfile, true);
                    //Reset reminder
                    NorleRaUtil.resetReminder(SharedPrefUtil.getInstance()
                                    .getLong("feeding_reminder_duration_" + mSelectedProfile, NorleRaUtil.FEEDING_REMINDER_DURATION),
                            mLatestDataTime, mSelectedProfile, mBabyName);
                } else {
                    SharedPrefUtil.getInstance().putBoolean(
                            "feeding_reminder_enable_flag_" + mSelectedProfile, false);
                    //Cancel previous notifications
                    NorleRaUtil.cancelSpecificFeedindNotification(mSelectedProfile);
                }
            }
        });

        // Must be looked up before setReminderEnableView runs on the next line, which changes its
        // visibility.
        mReminderDisableView=rootView.findViewById(R.id.reminder_disable_view);
        setReminderEnableView(mFeedingReminderNotification.isChecked());
        mReminderDuration = (TextView) rootView.findViewById(R.id.feeding_reminder_time);
        mReminderTimeOutLabel=(TextView)rootView.findViewById(R.id.feeding_reminder_timeout_label);
        mReminderTo=(TextView)rootView.findViewById(R.id.feeding_timeout_to);
        mStartTimeOut= (TextView) rootView.findViewById(R.id.feeding_reminder_timeout_start);
        mEndTimeOut= (TextView) rootView.findViewById(R.id.feeding_reminder_timeout_end);

        // Converts stored milliseconds to minutes to find the list position; for example 7,200,000
        // ms gives 120 and index 2. If nothing matches, -1 leaves the layout's own text in place.
        int savedReminderDuration = findReminderTime((int) (SharedPrefUtil.getInstance()
                .getLong("feeding_reminder_duration_" + mSelectedProfile,
                        NorleRaUtil.FEEDING_REMINDER_DURATION) / 60000L));
        if(savedReminderDuration != -1)
            mReminderDuration.setText(time[savedReminderDuration]);
        // Quiet-period defaults are 23:00 to 06:00 when the profile has none saved.
        String startTime = SharedPrefUtil.getInstance().getString(
                "feeding_reminder_timeout_start_flag_" + mSelectedProfile, "23:00");
        String endTime = SharedPrefUtil.getInstance().getString(
                "feeding_reminder_timeout_end_flag_" + mSelectedProfile, "06:00");
        mStartTimeOut.setText(getFormatTime(startTime));
        mEndTimeOut.setText(getFormatTime(endTime));
        // Runs only after the four timeout text views are assigned above, because it colours them.
        setReminderTimeoutView(mFeedingReminderTimeout.isChecked());
        //Adding listeners
        rootView.findViewById(R.id.reminder_duration_section).setOnClickListener(this);
        mReminderDuration.setOnClickListener(this);
        mStartTimeOut.setOnClickListener(this);
        mEndTimeOut.setOnClickListener(this);
        rootView.findViewById(R.id.feeding_reminder_clock_start).setOnClickListener(this);
        rootView.findViewById(R.id.feeding_reminder_clock_end).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
        mModifyFeedingSettings = (ModifyFeedingSettings)context;
    }

    @Override
    public void onClick(View v) {
        // The text and the clock icon for each time open the same picker. Pickers need both
        // switches on, and the duration popup needs only the master switch.
        switch (v.getId()) {
            case R.id.reminder_duration_section:
            case R.id.feeding_reminder_time:
                if(mFeedingReminderNotification.isChecked())
                    showReminderDuration();
                break;
            case R.id.feeding_reminder_clock_start:
            case R.id.feeding_reminder_timeout_start:
                if(mFeedingReminderNotification.isChecked() && mFeedingReminderTimeout.isChecked())
                    showTimePicker(mStartTimeOut, "feeding_reminder_timeout_start_flag_");
                break;
            case R.id.feeding_reminder_clock_end:
            case R.id.feeding_reminder_timeout_end:
                if(mFeedingReminderNotification.isChecked() && mFeedingReminderTimeout.isChecked())
                    showTimePicker(mEndTimeOut, "feeding_reminder_timeout_end_flag_");
                break;
        }
    }

    private CompoundButton.OnCheckedChangeListener mReminderTimeoutListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Recolours the labels and then stores the flag, which always equals the switch's new
            // state.
            setReminderTimeoutView(isChecked);
            if(isChecked)
                SharedPrefUtil.getInstance().putBoolean(
                        "feeding_reminder_timeout_flag_" + mSelectedProfile, true);
            else
                SharedPrefUtil.getInstance().putBoolean(
                        "feeding_reminder_timeout_flag_" + mSelectedProfile, false);
        }
    };
    
    private void setReminderTimeoutView(boolean isChecked) {
    	// On: the label turns blue and the times turn gray. Off: all four turn divider grey, but
    	// they still show the saved times.
    	if(isChecked){
    		int enableColor=BaseContext.getBaseContext().getResources().getColor(R.color.color_text_gray);
    		mReminderTimeOutLabel.setTextColor(BaseContext.getBaseContext().getResources().getColor(R.color.colorBluePrimaryDark));
    		mReminderTo.setTextColor(enableColor);
    		mStartTimeOut.setTextColor(enableColor);
    		mEndTimeOut.setTextColor(enableColor);
    	}else{
    		int timeoutDisableColor=BaseContext.getBaseContext().getResources().getColor(R.color.color_divider_grey);
    		mReminderTimeOutLabel.setTextColor(timeoutDisableColor);
    		mReminderTo.setTextColor(timeoutDisableColor);
    		mStartTimeOut.setTextColor(timeoutDisableColor);
    		mEndTimeOut.setTextColor(timeoutDisableColor);
    	}
    }

    private void setReminderEnableView(boolean isChecked){
        // Enabling attaches the listener so later toggles are saved. Disabling detaches it first,
        // so the timeout flag is not written while the master switch is off.
        if(isChecked){
            mReminderDisableView.setVisibility(View.GONE);
            mFeedingReminderTimeout.setEnabled(true);
            mFeedingReminderTimeout.setOnCheckedChangeListener(mReminderTimeoutListener);
        }else{
            mReminderDisableView.setVisibility(View.VISIBLE);
            mFeedingReminderTimeout.setOnCheckedChangeListener(null);
            mFeedingReminderTimeout.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mModifyFeedingSettings != null){
            // Asks the host to hide its reminder control while this screen is showing.
            mModifyFeedingSettings.showHideReminder(View.GONE);
        }
    }

    /**
     * Shows time picker to get start/end time for reminder
     * @param timeView reference to text view with which timing to be updated
     * @param flag preference key prefix for the start or end time
     */
    private void showTimePicker(final TextView timeView, final String flag){
        // The picker opens at the current time, not at the saved start or end time.
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Stored without zero padding, for example 7:05 becomes "7:5". The lenient
                        // HH:mm parse in getFormatTime still reads it as 07:05.
                        String month = hourOfDay+":"+minute;
                        // The key is the start or end prefix passed in plus the profile, which
                        // matches the keys read in onCreateView.
                        SharedPrefUtil.getInstance().putString(flag + mSelectedProfile, month);
                        timeView.setText(getFormatTime(month));
                    }
                }, hour, minute, DateFormat.is24HourFormat(mContext));
        timePickerDialog.show();
    }

    /**
     * Shows reminder duration option to set duration for feeding reminder
     */
    private void showReminderDuration(){
        LayoutInflater inflater = (LayoutInflater) BaseContext.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.reminder_select_layout, null);
        ListView reminderList = (ListView) layout
                .findViewById(R.id.reminder_listview);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                mContext, R.layout.reminder_select_text, time);
        reminderList.setAdapter(arrayAdapter);

        // Any popup already showing is dismissed before the field is replaced, so the old one is
        // not left open.
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();

        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        reminderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Dismissed first; the field points at this popup because it was assigned before
                // the listener can fire.
                mPopupWindow.dismiss();
                mReminderDuration.setText(time[position]);

                // Minutes become milliseconds; for example position 1 gives 90 × 60 × 1000 =
                // 5,400,000. The largest product before the long multiply is 300 × 60 = 18,000, so
                // the int step cannot overflow.
                long duration = TIME_TO_SAVE[position] * 60 * 1000L;
                SharedPrefUtil.getInstance().putLong(
                        "feeding_reminder_duration_" + mSelectedProfile, duration);

                //Reset reminder with new duration
                NorleRaUtil.resetReminder(duration, mLatestDataTime, mSelectedProfile, mBabyName);

            }
        });
        mPopupWindow.showAtLocation(mReminderDuration, Gravity.CENTER, 0, 0);
    }

    /**
     * get index from time array
     * @param interval selected reminder duration
     * @return index from time array
     */
    private int findReminderTime(int interval){
        // Linear search for an exact minute match; values stored outside TIME_TO_SAVE give -1.
        for(int i = 0; i<TIME_TO_SAVE.length; i++){
            if(TIME_TO_SAVE[i] == interval){
                return i;
            }
        }
        return -1;
    }

    /**
     * returns Time string formatted for the device's 12/24 hour setting
     * @param time String of time in 24 hr format
     * @return formatted time string, or the input if it cannot be parsed
     */
    private String getFormatTime(String time) {
        try {
            // Parsing always uses HH:mm in English, so stored values read the same in every
            // locale.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            // In 12-hour mode the output uses the pattern from R.string.time_format_locale in the
            // default locale. Otherwise the output is normalised to HH:mm, for example "7:5"
            // becomes "07:05".
            if(!DateFormat.is24HourFormat(mContext)){
                String formatString = getResources().getString(R.string.time_format_locale);
                SimpleDateFormat userFormat = new SimpleDateFormat(formatString, Locale.getDefault());
                return userFormat.format(format.parse(time));
            }
            return format.format(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails; the raw stored string is then shown unchanged.
        return time;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open popup and drops the reference when the fragment is destroyed.
        if(mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to report the back press as handled when it only closed the popup;
        // otherwise returns false so the host handles it.
        if(mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
            return true;
        }
        return false;
    }
}
