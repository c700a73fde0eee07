/*
 * Shows one device's sleep and activity timeline for a single day that the user picks on a
 * horizontal date strip, with sleep, active and out-of-bed counts and a peak-activity time that
 * can be played back. onViewCreated looks up the device, sets how many past days the strip reaches
 * and builds the list adapter. Choosing a date sets the mFromDayTime/mToDayTime window in the
 * device's time zone and tries the cached rows first; if they are missing or short, aggregates are
 * fetched on a background thread and turned into rows. Background results are posted to the UI
 * thread and kept only while the selection that started them is still current.
 */
package com.jalbebex.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.hubble.database.ActivityDayEventAggregate;
import base.hubble.database.ActivityDayEventSummary;
import base.hubble.database.ActivityDayTimeLineData;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.bta.BTATask;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.util.SubscriptionUtil;
import com.util.CommonUtil;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The host activity must be a SleepInsightActivity, because setup, the date listener and the play
 * button all cast to it without checking.
 */
public class SleepTimelineFragment extends Fragment {
    private static final String TAG = "SleepTimelineFragment";
    private static final String ARG_REGID = "regId";
    private static final String ARG_API_KEY = "api_key";

    /**
     * Used when the plan has fewer than 5 days and no free trial is active, so the date strip then
     * reaches back only to yesterday.
     */
    private static final int DEFAULT_PLAN_DAYS = 1;

    /**
     * Number of past days the date strip covers; it also sets mAllowAccessDateTime.
     */
    private int mPlanDays = DEFAULT_PLAN_DAYS;

    private HorizontalCalendarListener mCalendarListener;
    private HorizontalCalendar mHorizontalCalendar;
    private RecyclerView mTimelineView;
    private ActivityTimeLineAdapter mAdapter;

    private String mRegId;
    private Device mDevice;
    private BTATask mBTATask;
    private String mApiKey;

    /**
     * The day window is replaced with new objects on each date selection. Background work captures
     * these references and compares them with == to tell whether a newer selection has arrived.
     */
    private DateTime mToDayTime, mFromDayTime, mToWeekTime, mFromWeekTime;
    private DateTime mAllowAccessDateTime;

    /**
     * Rows the adapter shows, newest first. It is replaced as a whole rather than edited, and
     * calculateSummaryData counts over it.
     */
    private List<ActivityDayTimeLineData> mTimeLineDataList = new ArrayList<>();
    private List<ActivityDayEventAggregate> mDayActivityAggregateDataEventList;

    private TextView mSleepCountText, mActivityCountText;
    private TextView mOutOfBedCountText;
    private TextView mPeakActivityTime;
    private TextView mPeakActivityDuration;
    private ImageView mPlayButton, mProgressImage;

    private long mPeakDuration;

    /**
     * Built from the profile's numeric offset through CommonUtil.getCameraTimeZone, so every day
     * boundary follows the device's clock, not the phone's.
     */
    private DateTimeZone mDeviceDateTimeZone;
    private double mDeviceTimeZone;

    /**
     * Written on a background thread by syncSummaryData and read on the UI thread when the time is
     * formatted and when the play button is tapped.
     */
    private Date mPeakTime;

    private DateTime mLastRefreshTime;
    private DateTime mSelectedFromDayTime, mSelectedToDayTime;

    private static final DateTimeFormatter DATE_TIME_FORMATTER =
            DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss");
    private static final SimpleDateFormat SERVER_DATE_TIME_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

    /**
     * Stores both values in the arguments bundle so they survive recreation of the fragment;
     * onCreate reads them back.
     */
    public static SleepTimelineFragment newInstance(String regId, String apiKey) {
        SleepTimelineFragment fragment = new SleepTimelineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REGID, regId);
        args.putString(ARG_API_KEY, apiKey);
        fragment.setArguments(args);
        return fragment;
    }

    public SleepTimelineFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mRegId and mApiKey stay null.
        if (getArguments() != null) {
            mRegId = getArguments().getString(ARG_REGID);
            mApiKey = getArguments().getString(ARG_API_KEY);
        }
    }

    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater,
                             final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_sleep_timeline, container, false);

        mTimelineView = view.findViewById(R.id.activity_list);
        mSleepCountText = view.findViewById(R.id.sleep_text);
        mActivityCountText = view.findViewById(R.id.active_text);
        mOutOfBedCountText = view.findViewById(R.id.out_of_bed_text);
        mPeakActivityTime = view.findViewById(R.id.peak_activity_time);
        mPlayButton = view.findViewById(R.id.play_peak_activity);
        mProgressImage = view.findViewById(R.id.progress_image);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the device or its profile is missing, all setup is skipped: no adapter, no date strip
        // and no play listener.
        mDevice = DeviceSingleton.getInstance().getDeviceByRegId(mRegId);
        if (mDevice != null && mDevice.getProfile() != null) {
            mBTATask = new BTATask(mApiKey, mDevice, requireContext(), mBTAInterface);
            mPlanDays = ((SleepInsightActivity) requireActivity()).getPlanDays();
            mDeviceTimeZone = mDevice.getProfile().getTimeZone();
            mDeviceDateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(mDeviceTimeZone)));
            // Plans shorter than 5 days are overridden. With an active free trial, the trial
            // length is used; otherwise the default applies. For example, a 3-day plan with no
            // trial becomes 1 day, while a 7-day plan is kept.
            if (mPlanDays < 5) {
                if (((SleepInsightActivity) requireActivity()).getFreeTrialStatus() == SubscriptionUtil.FREETRIAL.ACTIVE) {
                    mPlanDays = ((SleepInsightActivity) requireActivity()).getFreeTrialDays();
                } else {
                    mPlanDays = DEFAULT_PLAN_DAYS;
                }
            }
            mToDayTime = DateTime.now(mDeviceDateTimeZone);
            // Starting value of start-of-yesterday; date selection later replaces it.
            mFromDayTime = DateTime.now(mDeviceDateTimeZone).minusDays(1).withTimeAtStartOfDay();
            // Midnight mPlanDays days back in the device zone. For example, with 7 plan days at
            // 10:00 on the 20th, this is the 13th at 00:00.
            mAllowAccessDateTime = mToDayTime.minusDays(mPlanDays).withTime(0, 0, 0, 0);
            mLastRefreshTime = DateTime.now(mDeviceDateTimeZone);
            mToWeekTime = DateTime.now(mDeviceDateTimeZone);
            mFromWeekTime = DateTime.now(mDeviceDateTimeZone).minusDays(6).withTime(0, 0, 0, 1);
            mTimelineView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mTimelineView.setLayoutManager(layoutManager);
            mAdapter = new ActivityTimeLineAdapter(mTimeLineDataList, getActivity()
                    , ((SleepInsightActivity) getActivity()).getBabyName(),
                    (SleepInsightActivity) getActivity(), mDevice, mDeviceDateTimeZone, mApiKey);
            mTimelineView.setAdapter(mAdapter);
            setUpCalendarView();

            mPlayButton.setOnClickListener(v -> {
                DateTime playTime = new DateTime(mPeakTime).toDateTime(mDeviceDateTimeZone);
                ((SleepInsightActivity) getActivity()).playEvent(playTime.toLocalDateTime().toDate(), 5);
            });
        }
    }

    /**
     * The strip runs from mPlanDays days ago to today in the device zone, shows 5 dates at a time
     * and preselects the date stored on the activity.
     */
    private void setUpCalendarView() {
        /* starts mPlanDays days before today */
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeZone(mDeviceDateTimeZone.toTimeZone());
        // getInstance uses the phone's zone, so the zone is switched first and the day offset is
        // applied to the device's calendar.
        startDate.add(Calendar.DAY_OF_YEAR, -mPlanDays);

        /* ends today */
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeZone(mDeviceDateTimeZone.toTimeZone());

        // The selected date is kept on the activity and written back in onDateSelected, so a
        // recreated fragment reopens on the same day.
        Date selectedDate = ((SleepInsightActivity) getActivity()).getCurrentSelectedDate();
        Calendar defaultSelected = Calendar.getInstance(mDeviceDateTimeZone.toTimeZone());
        defaultSelected.setTime(selectedDate);

        mHorizontalCalendar = new HorizontalCalendar.Builder(getActivity(), R.id.calendarView)
                .range(startDate, endDate)
                .defaultSelectedDate(defaultSelected)
                .datesNumberOnScreen(5)
                .configure()
                .sizeTopText(13)
                .sizeMiddleText(16).showBottomText(false)
                .end().build();

        mCalendarListener = new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar startDate, int position) {
                Date date = startDate.getTime();
                DateTime selectedDate = new DateTime(date).toDateTime(mDeviceDateTimeZone);

                // The window starts at 00:00:00.001, not at midnight. For today it ends now,
                // because later data does not exist yet; for past days it ends at 23:59:59.999.
                mFromDayTime = selectedDate.withTime(0, 0, 0, 1);
                if (new DateTime(mFromDayTime).toLocalDate().equals(new LocalDate(mDeviceDateTimeZone))) {
                    mToDayTime = DateTime.now(mDeviceDateTimeZone);
                } else {
                    mToDayTime = selectedDate.withTime(23, 59, 59, 999);
                }
                ((SleepInsightActivity) requireActivity()).setCurrentSelectedDate(selectedDate);

                // Counts are reset to zero before loading, so old numbers never show against a new
                // day.
                mSleepCountText.setText(getString(R.string.baby_sleep_count, "0"));
                mActivityCountText.setText(getString(R.string.baby_active_count, "0"));
                mOutOfBedCountText.setText(getString(R.string.baby_out_of_bed_count, "0"));

                mTimeLineDataList = mBTATask.queryTimeLineDataDesc(mRegId, mFromDayTime, mToDayTime);
                // The cache is used only for a past day that has rows. Today is always fetched
                // again because its data is still growing.
                if (mTimeLineDataList != null && mTimeLineDataList.size() > 0 && !mFromDayTime.toLocalDate().equals(new LocalDate(mDeviceDateTimeZone))) {
                    // The first row is the newest, so its start plus its duration is where cached
                    // coverage ends. The listener's Calendar parameter is reused here as scratch
                    // space. Example: a row at 22:30 lasting 60 minutes ends at 23:30, which is
                    // before the day end of 23:59:00.001, so the day is fetched again.
                    Date startTime = mTimeLineDataList.get(0).getTime();
                    int minutes = mTimeLineDataList.get(0).getDuration();
                    startDate.setTime(startTime);
                    startDate.add(Calendar.MINUTE, minutes);
                    Date endTime = startDate.getTime();

                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.setTime(mFromDayTime.toDate());
                    endCalendar.add(Calendar.HOUR, 23);
                    endCalendar.add(Calendar.MINUTE, 59);
                    Date endDate = endCalendar.getTime();

                    // Cached data does not reach the end of the day, or is only the no-data
                    // placeholder, so fetch it again
                    if (new DateTime(endDate).isAfter(new DateTime(endTime))
                            || (mTimeLineDataList.size() == 1 && mTimeLineDataList.get(0).getActivityType() == -1)) {
                        syncDayAggregateEvent();
                    } else {
                        // Cached path: show the rows, count them locally and fetch only the peak
                        // time.
                        mAdapter.setData(mTimeLineDataList);
                        mAdapter.setBabyName(((SleepInsightActivity) requireActivity()).getBabyName());
                        mAdapter.notifyDataSetChanged();
                        calculateSummaryData();
                        syncSummaryData();
                    }
                } else {
                    syncDayAggregateEvent();
                }
            }
        };
        mHorizontalCalendar.setCalendarListener(mCalendarListener);
        mHorizontalCalendar.selectDate(defaultSelected, true);
    }

    /**
     * The window is copied into finals so a later selection cannot change what this run fetches or
     * what it checks on return. AsyncTask.execute runs it on the serial executor, so overlapping
     * fetches run one after another.
     */
    private void syncDayAggregateEvent() {
        showProgress();
        final DateTime fromDayTime = mFromDayTime;
        final DateTime toDayTime = mToDayTime;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The fetch always ends at 00:00:00.001 of the next day, even for today. Example:
                // from the 5th at 00:00:00.001 to the 6th at 00:00:00.001.
                DateTime startTime = fromDayTime.plusDays(1).withTime(0, 0, 0, 1);
                final List<ActivityDayEventAggregate> aggregateList =
                        syncDayAggregateEvent(false, fromDayTime, startTime);
                mDayActivityAggregateDataEventList = aggregateList;

                boolean isToday = new DateTime(toDayTime).toLocalDate().equals(new LocalDate(mDeviceDateTimeZone));
                if (aggregateList != null && aggregateList.size() > 0) {
                    ArrayList<Integer> values = mBTATask.getRawTimelineData(aggregateList, isToday,
                            toDayTime, mDeviceDateTimeZone);
                    // Same instant, expressed in the phone's default zone for
                    // calculateAndSyncTimelineData.
                    DateTime localStartTime = new DateTime(fromDayTime).toDateTime(DateTimeZone.getDefault());
                    final List<ActivityDayTimeLineData> timeLineDataList = mBTATask.calculateAndSyncTimelineData(values, localStartTime,
                            mRegId, mDeviceDateTimeZone);
                    // An empty conversion is treated like no aggregates at all: the no-data
                    // placeholder is shown if this selection is still current.
                    if (timeLineDataList == null || timeLineDataList.size() <= 0) {
                        setNoDataIfCurrent(fromDayTime);
                        return;
                    }
                    // Reversed to newest-first so it matches the order of the cached descending
                    // query that the listener relies on.
                    Collections.reverse(timeLineDataList);
                    // If the fragment has been detached, the result is dropped.
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                // The spinner is hidden first. After that, if the user has picked
                                // another date, mFromDayTime is a different object and this stale
                                // result is not shown.
                                if (fromDayTime != mFromDayTime) {
                                    return;
                                }
                                mTimeLineDataList = timeLineDataList;
                                mAdapter.setData(mTimeLineDataList);
                                mAdapter.setBabyName(((SleepInsightActivity) requireActivity()).getBabyName());
                                mAdapter.notifyDataSetChanged();
                                syncSummaryData();
                                calculateSummaryData();
                            }
                        });
                    }
                } else {
                    setNoDataIfCurrent(fromDayTime);
                }
            }
        });
    }

    /**
     * Runs on the UI thread. It shows the placeholder only for the selection that started the
     * fetch; otherwise it just hides the spinner.
     */
    private void setNoDataIfCurrent(final DateTime fromDayTime) {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fromDayTime == mFromDayTime) {
                        setNoData();
                    } else {
                        hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Both queries return their result directly, so callers run this off the UI thread. This file
     * passes only false, the online path.
     */
    private List<ActivityDayEventAggregate> syncDayAggregateEvent(boolean isOffline,
                                                                  DateTime startTime, DateTime endTime) {
        List<ActivityDayEventAggregate> activityDayEventAggregateArrayList;

        if (isOffline) {
            activityDayEventAggregateArrayList = mBTATask.
                    queryOfflineDayAggregatePeriodBlocked(startTime, endTime);

        } else {
            activityDayEventAggregateArrayList =
                    mBTATask.queryOnlineDayAggregatePeriodBlocked(startTime, endTime, true);
        }

        return activityDayEventAggregateArrayList;
    }

    /**
     * Type 10 counts as sleep and 100 as active; every other type, including the -1 placeholder,
     * counts as out of bed. Example: types 10, 100, 10, 50 give 2 sleep, 1 active and 1 out of
     * bed. With a null or empty list, the texts are left as they are.
     */
    private void calculateSummaryData() {
        if (mTimeLineDataList != null && mTimeLineDataList.size() > 0) {
            int sleepCount = 0, activeCount = 0, outOfBedCount = 0;
            for (ActivityDayTimeLineData timeLineData : mTimeLineDataList) {
                if (10 == timeLineData.getActivityType()) {
                    sleepCount++;
                } else if (100 == timeLineData.getActivityType()) {
                    activeCount++;
                } else {
                    outOfBedCount++;
                }
            }
            mSleepCountText.setText(getString(R.string.baby_sleep_count, String.valueOf(sleepCount)));
            mActivityCountText.setText(getString(R.string.baby_active_count, String.valueOf(activeCount)));
            mOutOfBedCountText.setText(getString(R.string.baby_out_of_bed_count, String.valueOf(outOfBedCount)));
        }
    }

    /**
     * Reads mFromDayTime and mToDayTime when it runs. For today, a window from 00:00:00.001 to
     * 14:30:20 gives a placeholder of 870 minutes.
     */
    private void setNoData() {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    // A placeholder entry spans the whole selected window with activity type -1
                    // and is saved. For a past day, 00:00:00.001 to 23:59:59.999 gives 1439 whole
                    // minutes. A later visit to this day finds it alone in the cache and fetches
                    // the day again.
                    Duration d = new Duration(mFromDayTime, mToDayTime);
                    int noDataMinutes = (int) d.getStandardMinutes();
                    ActivityDayTimeLineData activityDayData =
                            new ActivityDayTimeLineData(mRegId, mFromDayTime.toDateTime().toDate(),
                                    noDataMinutes, -1);
                    activityDayData.save();
                    mTimeLineDataList = new ArrayList<>();
                    mTimeLineDataList.add(activityDayData);
                    mAdapter.setData(mTimeLineDataList);
                    mAdapter.setBabyName(((SleepInsightActivity) requireActivity()).getBabyName());
                    mAdapter.notifyDataSetChanged();
                    mSleepCountText.setText(getString(R.string.baby_sleep_count, "0"));
                    mActivityCountText.setText(getString(R.string.baby_active_count, "0"));
                    mOutOfBedCountText.setText(getString(R.string.baby_out_of_bed_count, "0"));
                    mPeakActivityTime.setText("--");
                    mPlayButton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * mFromDayTime is read when the task runs, not captured, so the request follows whatever date
     * is selected at that moment.
     */
    private void syncSummaryData() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                boolean isToday = new DateTime(mFromDayTime).toLocalDate().equals(new LocalDate(mDeviceDateTimeZone));
                ActivityDayEventSummary activityDayEventSummary =
                        mBTATask.getDaySummaryData(mApiKey, mRegId, mFromDayTime, mDeviceDateTimeZone, isToday);
                if (activityDayEventSummary != null && activityDayEventSummary.getHighActivePeakTime() != null) {
                    mPeakTime = activityDayEventSummary.getHighActivePeakTime();
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mPeakTime != null) {
                                    // Shows the peak in the device's zone. Example: 02:15 UTC on a
                                    // device at +05:30 shows as 07:45.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                                    simpleDateFormat.setTimeZone(mDeviceDateTimeZone.toTimeZone());
                                    mPeakActivityTime.setText(simpleDateFormat.format(mPeakTime));
                                    mPlayButton.setVisibility(View.VISIBLE);
                                } else {
                                    mPeakActivityTime.setText("--");
                                    mPlayButton.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPeakActivityTime.setText("--");
                                mPlayButton.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Both helpers check visibility first, so repeated calls neither restart the rotation nor
     * clear it twice.
     */
    private void showProgress() {
        if (mProgressImage.getVisibility() != View.VISIBLE) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(requireActivity(),
                    R.anim.image_rotate);
            mProgressImage.setVisibility(View.VISIBLE);
            mProgressImage.startAnimation(rotateAnimation);
        }
    }

    private void hideProgress() {
        if (mProgressImage.getVisibility() == View.VISIBLE) {
            mProgressImage.clearAnimation();
            mProgressImage.setVisibility(View.GONE);
        }
    }

    /**
     * BTATask gets this callback in onViewCreated, and its completion reports are ignored. It is a
     * field initializer, so it already exists before onViewCreated uses it.
     */
    BTATask.BTAInterface mBTAInterface = new BTATask.BTAInterface() {
        @Override
        public void onCompleted(String where, Pair<String, Object> application_session_response,
                                Exception e) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Recorded on every resume, including a return from another screen.
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Sleep Trends");
    }
}
