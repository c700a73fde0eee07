/*
 * Shows one day of a monitored device's sleep, activity and out-of-bed timeline, with the day
 * picked on a horizontal calendar whose range depends on the subscription's plan days. Picking a
 * day sets the shared window mFromDayTime..mToDayTime, and the listener then either reuses
 * timeline rows cached through BTATask or, on a worker thread, fetches online day aggregates and
 * converts them into timeline rows. Those rows feed calculateChartData, which fills the chart, the
 * three totals and per-sleep insight details, and syncSummaryData, which loads the peak activity
 * time. Worker results are dropped when the selected day has changed since the fetch began, and
 * every view update is posted to the UI thread. onViewCreated must find the device with a profile
 * before any of this is set up.
 */
package com.jalbebex.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.hubble.PublicDefineGlob;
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

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class SleepDetailFragment extends Fragment {
    private static final String TAG = SleepDetailFragment.class.getSimpleName();
    private static final String ARG_REGID = "regId";
    private static final String ARG_API_KEY = "api_key";
    /**
     * Cap for mRefreshCounter in refreshRunnable: the counter stops rising once it reaches this
     * value.
     */
    private static final int REFRESH_COUNT = 2;
    private static final int BSC_BTA_SYNC_DONE = 0x100;
    /**
     * Starting value of mPlanDays until onViewCreated reads the host activity's plan.
     */
    private static final int DEFAULT_PLAN_DAYS = 1;

    private String mRegId;
    private String mApiKey;

    private DateTime mLastRefreshTime;
    private DateTime mAllowAccessDateTime;

    /**
     * -1 turns counting off: refreshRunnable increments the counter only while it is not -1 and is
     * below REFRESH_COUNT, so it can go from 0 up to 2 and no further.
     */
    private int mRefreshCounter = -1;
    /**
     * End of the selected window: the current time when the selected day is today in the device
     * zone, otherwise 23:59:59.999 of that day.
     */
    private DateTime mToDayTime;
    /**
     * Start of the selected window, set to 00:00:00.001 of the picked day. Background tasks
     * capture it and compare it again later to tell whether their result is stale.
     */
    private DateTime mFromDayTime;

    private Device mDevice;
    private BTATask mBTATask;
    private DateTimeZone mDeviceDateTimeZone;
    private double mDeviceTimeZone;

    private DateTime mToWeekTime;
    private DateTime mFromWeekTime;
    /**
     * Rows of the selected day in ascending time. Replaced by the cache query, a background
     * conversion result or the single no-data placeholder from setNoData.
     */
    private List<ActivityDayTimeLineData> mTimeLineDataList = new ArrayList<>();
    /**
     * One entry per sleep row of the current day, rebuilt in calculateChartData and handed to
     * mSleepInsightAdapter.
     */
    private ArrayList<SleepInsightDetails> mSleepInsightDetailsList = new ArrayList<>();
    private RecyclerView mSleepInsightRecylcerView;
    private SleepDetailInsightAdapter mSleepInsightAdapter;
    private ImageView mCollapseImage;
    private ImageView mProgressImage;

    /**
     * Written from the worker thread in syncDayAggregateEvent with the latest online aggregate
     * list.
     */
    private List<ActivityDayEventAggregate> mDayActivityAggregateDataEventList;

    private HorizontalCalendar mHorizontalCalendar;
    private HorizontalCalendarListener mCalendarListener;
    private Date mSelectedDate;
    private DateTime mSelectedToDayTime;
    private DateTime mSelectedFromDayTime;

    /**
     * How many past days the calendar reaches back; it also sets mAllowAccessDateTime.
     */
    private int mPlanDays = DEFAULT_PLAN_DAYS;

    private ChartView mChartView;
    private TextView mDateText;
    private TextView mSleepCountText;
    private TextView mActivityCountText;
    private TextView mOutOfBedCountText;

    private long mTotalDuration;
    private long mPeakDuration;
    /**
     * Peak activity moment from the day summary; the play button converts it to the device zone
     * before playing.
     */
    private Date mPeakTime;
    private TextView mPeakActivityTimeText;
    private ImageView mPlayPeakActivityImage;

    private Button mTimelineButton;

    /**
     * Regid and API key go through the arguments bundle so they are there again when the system
     * re-creates the fragment; onCreate reads them back.
     */
    public static SleepDetailFragment newInstance(String regId, String apikey) {
        SleepDetailFragment fragment = new SleepDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REGID, regId);
        args.putString(ARG_API_KEY, apikey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public SleepDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and the device lookup in onViewCreated then
        // finds nothing.
        if (getArguments() != null) {
            mRegId = getArguments().getString(ARG_REGID);
            mApiKey = getArguments().getString(ARG_API_KEY);
        }
        // Views shared with the previous screen move into place with the platform move transition.
        setSharedElementEnterTransition(TransitionInflater.from(getContext())
                .inflateTransition(android.R.transition.move));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sleep_detail, container, false);
        mChartView = (ChartView) rootView.findViewById(R.id.chart_view);
        mDateText = (TextView) rootView.findViewById(R.id.date_text );
        mPeakActivityTimeText = (TextView) rootView.findViewById(R.id.peak_activity_time);
        mSleepCountText = (TextView) rootView.findViewById(R.id.sleep_count_text);
        mActivityCountText = (TextView) rootView.findViewById(R.id.active_count_text);
        mOutOfBedCountText = (TextView) rootView.findViewById(R.id.out_of_bed_count_text);
        mSleepInsightRecylcerView = (RecyclerView) rootView.findViewById(R.id.sleep_insight_list);
        mTimelineButton = (Button) rootView.findViewById(R.id.timeline_button);
        mPlayPeakActivityImage = (ImageView) rootView.findViewById(R.id.play_peak_activity);
        mCollapseImage = (ImageView) rootView.findViewById(R.id.collapse_button);
        mProgressImage = (ImageView) rootView.findViewById(R.id.progress_image);
        // Opens the host's timeline at the start of the currently selected day; the host must be
        // SleepInsightActivity or the cast fails.
        mTimelineButton.setOnClickListener(view -> ((SleepInsightActivity)requireActivity()).gotoTimelineView(mFromDayTime));
        mCollapseImage.setOnClickListener(view -> requireActivity().onBackPressed());
        mPlayPeakActivityImage.setOnClickListener(view -> {
            // mPeakTime is stored by syncSummaryData, which shows this button only after a peak
            // time has been found.
            DateTime currentTime = new DateTime(mPeakTime).toDateTime(mDeviceDateTimeZone);
            ((SleepInsightActivity)getActivity()).playEvent(currentTime.toDate(), 5);
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no device or no profile the whole setup below is skipped, so no BTATask, adapter or
        // calendar exists and no day is loaded.
        mDevice = DeviceSingleton.getInstance().getDeviceByRegId(mRegId);
        if (mDevice != null && mDevice.getProfile() != null) {

            mBTATask = new BTATask(mApiKey, mDevice, requireContext(), mBTAInterface);
            mPlanDays = ((SleepInsightActivity)requireActivity()).getPlanDays();
            mDeviceTimeZone = mDevice.getProfile().getTimeZone();
            // The profile's numeric zone value becomes a zone ID through
            // CommonUtil.getCameraTimeZone; all day boundaries below are taken in this device
            // zone, not the phone's.
            mDeviceDateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(mDeviceTimeZone)));
            // A plan under 5 days is replaced: an active free trial gives its own day count,
            // otherwise only 1 day. Example: plan 3 with an active 7-day trial becomes 7, plan 3
            // without a trial becomes 1, and plan 7 stays 7.
            if (mPlanDays < 5) {
                if (((SleepInsightActivity)requireActivity()).getFreeTrialStatus() == SubscriptionUtil.FREETRIAL.ACTIVE) {
                    mPlanDays = ((SleepInsightActivity)requireActivity()).getFreeTrialDays();
                } else {
                    mPlanDays = 1;
                }
            }
            mToDayTime = DateTime.now(mDeviceDateTimeZone);
            // Initial window starts at yesterday's midnight; the calendar listener overwrites it
            // whenever a date is selected.
            mFromDayTime = DateTime.now(mDeviceDateTimeZone).minusDays(1).withTimeAtStartOfDay();
            // Earliest date the plan allows: with mPlanDays of 1 this is yesterday at 00:00 in the
            // device zone.
            mAllowAccessDateTime = mToDayTime.minusDays(mPlanDays).withTime(0, 0, 0, 0);
            mLastRefreshTime = DateTime.now(mDeviceDateTimeZone);
            mToWeekTime = DateTime.now(mDeviceDateTimeZone);
            // A seven-day window: six days back at 00:00:00.001 through now.
            mFromWeekTime = DateTime.now(mDeviceDateTimeZone).minusDays(6).withTime(0, 0, 0, 1);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
            mSleepInsightRecylcerView.setLayoutManager(mLayoutManager);
            mSleepInsightAdapter = new SleepDetailInsightAdapter(requireContext(), ((SleepInsightActivity)getActivity()));
            mSleepInsightRecylcerView.setAdapter(mSleepInsightAdapter);
            setUpCalendarView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Holds the fragment only weakly so that queued messages don't keep a destroyed fragment in
     * memory.
     */
    private static class FragmentHandler extends Handler {

        private final WeakReference<Fragment> mFragment;

        FragmentHandler(Fragment fragment, Looper looper) {
            super(looper);
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Fragment fragment = mFragment.get();

            // The fragment may already have been collected by the time a message arrives; the
            // message is then ignored.
            if (fragment != null) {
                switch (msg.what) {

                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // InBound calls
    ///////////////////////////////////////////////////////////////////////////
    BTATask.BTAInterface mBTAInterface = new BTATask.BTAInterface() {
        @Override
        public void onCompleted(String sessionId, Pair<String, Object> pair, Exception e) {

        }
    };

    /**
     * Each run raises mRefreshCounter by one while counting is on and the cap is not reached.
     */
    final Runnable refreshRunnable = new Runnable() {
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            if (mRefreshCounter != -1 && mRefreshCounter < REFRESH_COUNT) {
                mRefreshCounter++;
            }
        }
    };

    /**
     * Builds the calendar from plan-days ago up to today in the device zone, with the host's
     * current date pre-selected, then attaches the listener that loads each picked day.
     */
    private void setUpCalendarView() {
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeZone(mDeviceDateTimeZone.toTimeZone());
        // With mPlanDays of 1 the calendar offers yesterday and today.
        startDate.add(Calendar.DAY_OF_YEAR, -mPlanDays);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeZone(mDeviceDateTimeZone.toTimeZone());
        // The host activity keeps the selected date, so the calendar reopens on the day last
        // viewed.
        mSelectedDate = ((SleepInsightActivity)getActivity()).getCurrentSelectedDate();
        Calendar defaultDate = Calendar.getInstance(mDeviceDateTimeZone.toTimeZone());
        defaultDate.setTime(mSelectedDate);
        mHorizontalCalendar = new HorizontalCalendar.Builder(getActivity(), R.id.calendarView)
                .range(startDate, endDate)
                .defaultSelectedDate(defaultDate)
                .datesNumberOnScreen(5)
                .configure()
                .sizeTopText(13)
                .sizeMiddleText(16)
                .showBottomText(false)
                .end()
                .build();

        mCalendarListener = new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                // Example: choosing a past day gives a window of 00:00:00.001 to 23:59:59.999 in
                // the device zone, while choosing today ends the window at the current time.
                mSelectedDate = date.getTime();
                DateTime selectedDateTime = new DateTime(mSelectedDate).toDateTime(mDeviceDateTimeZone);
                mFromDayTime = selectedDateTime.withTime(0, 0, 0, 1);
                LocalDate todayLocalDate = new LocalDate(mDeviceDateTimeZone);
                if (new DateTime(mFromDayTime).toLocalDate().equals(todayLocalDate)) {
                    mToDayTime = DateTime.now(mDeviceDateTimeZone);
                } else {
                    mToDayTime = selectedDateTime.withTime(23, 59, 59, 999);
                }
                ((SleepInsightActivity)requireActivity()).setCurrentSelectedDate(selectedDateTime);
                // toLocalDateTime().toDate() builds a Date whose phone-zone fields equal the
                // device-zone wall time, so this formatter, left in the phone zone, prints the
                // device's date.
                SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM ");
                String formattedDate = df.format(mFromDayTime.toLocalDateTime().toDate());
                mDateText.setText(formattedDate);
                // Totals and insight list are reset before loading so the previous day's figures
                // don't stay on screen during a fetch.
                mSleepCountText.setText(getString(R.string.no_of_hrs, "0"));
                mActivityCountText.setText(getString(R.string.no_of_hrs, "0"));
                mOutOfBedCountText.setText(getString(R.string.no_of_hrs, "0"));
                mSleepInsightDetailsList.clear();
                mSleepInsightAdapter.notifyDataSetChanged();
                // Reads the cached rows for the new window on this thread; the result decides
                // between the cached path and an online fetch.
                mTimeLineDataList = mBTATask.queryTimeLineDataAsc(mRegId, mFromDayTime, mToDayTime);
                // Cached timeline rows are used only for a day other than today, judged in the
                // device zone, and only when they reach the day's end and are not the lone no-data
                // placeholder. Otherwise the aggregates are fetched online again.
                if ((mTimeLineDataList != null && mTimeLineDataList.size() > 0) && !mFromDayTime.toLocalDate().equals(new LocalDate(mDeviceDateTimeZone))) {
                    // End of the cached data is the last row's start plus its duration in minutes;
                    // the listener's Calendar argument is reused as scratch space for this sum.
                    Date lastTimeLineDataTime = mTimeLineDataList.get(mTimeLineDataList.size() - 1).getTime();
                    int lastTimeLineDataDuration = mTimeLineDataList.get(mTimeLineDataList.size() - 1).getDuration();
                    date.setTime(lastTimeLineDataTime);
                    date.add(Calendar.MINUTE, lastTimeLineDataDuration);
                    Date selectedPeriodTimeDataEnd = date.getTime();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(mFromDayTime.toDate());
                    cal.add(Calendar.HOUR, 23);
                    cal.add(Calendar.MINUTE, 59);
                    // Day end is the window start plus 23 hours 59 minutes. Example: if the last
                    // row starts at 22:00 and lasts 60 minutes, data ends at 23:00, which is
                    // before the day end, so the day is fetched again.
                    Date dayEndTime = cal.getTime();
                    if (new DateTime(dayEndTime).isAfter(new DateTime(selectedPeriodTimeDataEnd))
                            || (mTimeLineDataList.size() == 1 && mTimeLineDataList.get(0).getActivityType() == -1)) {
                        syncDayAggregateEvent();
                    } else {
                        // Cached rows are complete, so the chart is drawn at once and only the
                        // summary is still loaded in the background.
                        calculateChartData();
                        syncSummaryData();
                    }
                } else {
                    syncDayAggregateEvent();
                }
            }
        };
        mHorizontalCalendar.setCalendarListener(mCalendarListener);
        mHorizontalCalendar.selectDate(defaultDate, true);
    }

    /**
     * Shows the spinner, then fetches online aggregates for the selected day on a worker thread.
     * The window is copied into finals first, so the result can be checked against mFromDayTime
     * later and discarded if the user picked another day meanwhile.
     */
    private void syncDayAggregateEvent() {
        showProgress();
        final DateTime fromDayTime = mFromDayTime;
        final DateTime toDayTime = mToDayTime;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The online query always covers the whole day, up to the next day's 00:00:00.001,
                // even when the selected day is today.
                DateTime actualToTime = fromDayTime.plusDays(1).withTime(0, 0, 0, 1);
                final List<ActivityDayEventAggregate> aggregateList = mDayActivityAggregateDataEventList = syncDayAggregateEvent(false, fromDayTime, actualToTime);
                LocalDate todayLocalDate = new LocalDate(mDeviceDateTimeZone);
                LocalDate selectedPeriodLocalDate = (new DateTime(toDayTime).toLocalDate());
                // For today BTATask's conversion is given toDayTime, so the raw timeline can stop
                // at the current time.
                boolean isToday = selectedPeriodLocalDate.equals(todayLocalDate);
                if (aggregateList != null &&  aggregateList.size() > 0) {
                    ArrayList<Integer> timelineRawData = mBTATask.getRawTimelineData(aggregateList, isToday, toDayTime, mDeviceDateTimeZone);
                    Log.d(TAG, timelineRawData.toString());
                    // Start of the day in the phone's default zone, the form
                    // calculateAndSyncTimelineData receives here.
                    DateTime currentTime = new DateTime(fromDayTime).toDateTime(DateTimeZone.getDefault());
                    final List<ActivityDayTimeLineData> timeLineDataList = mBTATask.calculateAndSyncTimelineData(timelineRawData, currentTime, mRegId, mDeviceDateTimeZone);
                    // View updates are posted only while the fragment is attached to an activity.
                    if (timeLineDataList != null && timeLineDataList.size() > 0
                            && isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The spinner is hidden even for a stale result, so it never stays
                                // spinning after the fetch ends.
                                hideProgress();
                                if (!fromDayTime.isEqual(mFromDayTime)) {
                                    return;
                                }
                                mTimeLineDataList = timeLineDataList;
                                calculateChartData();
                                syncSummaryData();
                            }
                        });
                    } else if (fromDayTime.isEqual(mFromDayTime)) {
                        setNoData();
                    }
                } else if (fromDayTime.isEqual(mFromDayTime)) {
                    setNoData();
                }
            }
        });
    }

    /**
     * Picks BTATask's offline or online period query for the given window and returns its
     * aggregate list.
     */
    private List<ActivityDayEventAggregate> syncDayAggregateEvent(boolean getOfflineData,
                                                                  DateTime fromDateTime,
                                                                  DateTime toDateTime) {
        if (getOfflineData) {
            return mBTATask.queryOfflineDayAggregatePeriodBlocked(fromDateTime, toDateTime);
        } else {
            return mBTATask.queryOnlineDayAggregatePeriodBlocked(fromDateTime, toDateTime, true);
        }
    }

    /**
     * Must run on the UI thread because it writes to the chart, the total texts and the adapter.
     * The chart spans from the first row's start to the last row's end, and each row becomes an
     * (activity type, share of span) pair.
     */
    private void calculateChartData() {
        if (mTimeLineDataList != null && mTimeLineDataList.size() > 0) {
            mSleepInsightDetailsList.clear();
            List<Pair<Integer, Double>> chartData  = new ArrayList<>();
            Calendar cal = Calendar.getInstance();
            DateTime fromDateTime = new DateTime(mTimeLineDataList.get(0).getTime()).toDateTime(mDeviceDateTimeZone);
            cal.setTime(mTimeLineDataList.get(0).getTime() );
            long timeInMS = cal.getTimeInMillis();
            Date endTime = mTimeLineDataList.get(mTimeLineDataList.size() - 1).getTime();
            int endTimeDuration = mTimeLineDataList.get(mTimeLineDataList.size() - 1).getDuration();
            cal.setTime(endTime);
            cal.add(Calendar.MINUTE, endTimeDuration);
            endTime = cal.getTime();
            long endTimeMS = cal.getTimeInMillis();
            // Example: first row at 00:00 and last row at 21:00 for 180 minutes gives a span of
            // 1440 minutes, so the axis labels below fall at 06:00, 12:00 and 18:00, with 00:00 at
            // the end.
            long totalDuration = (endTimeMS - timeInMS);
            long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(totalDuration);
            List<String> timeList = new ArrayList<>();
            mTotalDuration = totalMinutes;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String startingTime = simpleDateFormat.format(fromDateTime.toLocalDateTime().toDate());
            timeList.add(startingTime);
            // Quarter marks are found by adding 25%, 50% and 75% of the span, rounded to whole
            // minutes, to the device-zone start; each result goes through
            // PublicDefineGlob.toNearestWholeMin before it is formatted.
            int updatedTime = (int) Math.round(totalMinutes * 0.25);
            cal.setTime(fromDateTime.toLocalDateTime().toDate());
            cal.add(Calendar.MINUTE, updatedTime);
            startingTime = simpleDateFormat.format(PublicDefineGlob.toNearestWholeMin(cal.getTime()));
            timeList.add(startingTime);
            updatedTime = (int) Math.round(totalMinutes * 0.50);
            cal.setTime(fromDateTime.toLocalDateTime().toDate());
            cal.add(Calendar.MINUTE, updatedTime);
            startingTime = simpleDateFormat.format(PublicDefineGlob.toNearestWholeMin(cal.getTime()));
            timeList.add(startingTime);
            updatedTime = (int) Math.round(totalMinutes * 0.75);
            cal.setTime(fromDateTime.toLocalDateTime().toDate());
            cal.add(Calendar.MINUTE, updatedTime);
            startingTime = simpleDateFormat.format(PublicDefineGlob.toNearestWholeMin(cal.getTime()));
            timeList.add(startingTime);
            // The end label converts the computed end time into the device zone, so it matches the
            // device-zone start label.
            String endingTime = simpleDateFormat.format(new DateTime(endTime).toDateTime(mDeviceDateTimeZone).toLocalDateTime().toDate());
            timeList.add(endingTime);
            double totalPer = 0;
            double totalRoundPer = 0;
            long outOfBed = 0;
            long activity = 0;
            long sleep = 0;
            for (ActivityDayTimeLineData timeLineData : mTimeLineDataList) {
                Log.d(TAG, timeLineData.toString());
                int activityType = timeLineData.getActivityType();
                // Type 10 counts as sleep and type 100 as activity. Every other type, including
                // the -1 no-data placeholder, adds to the out-of-bed total. Only sleep rows get
                // insight details.
                if (activityType == 10) {
                    sleep = sleep + timeLineData.getDuration();
                    calculateSleepInsightDetails(timeLineData);
                } else if (activityType == 100) {
                    activity = activity + timeLineData.getDuration();
                } else {
                    outOfBed = outOfBed + timeLineData.getDuration();
                }
                // Share of the span rounded half-up to three places. Example: 120 of 1440 minutes
                // is 0.08333, which becomes 0.083. The unrounded sum is kept only for the log, to
                // compare it with the rounded one.
                double per = ((double)  timeLineData.getDuration() / totalMinutes);
                totalPer = totalPer + per;
                per = new BigDecimal(per).setScale(3, RoundingMode.HALF_UP).doubleValue();
                totalRoundPer = totalRoundPer + per;
                chartData.add(new Pair<>(activityType, per));
            }
            mChartView.setChartData(chartData, timeList);
            mChartView.invalidate();

            Log.d(TAG, "totalPerc:" + totalPer + "total round perc:" + totalRoundPer );
            setTimeData(sleep, mSleepCountText);
            setTimeData(activity, mActivityCountText);
            setTimeData(outOfBed, mOutOfBedCountText);

        }
        // The adapter is refreshed even when there are no rows; it then gets whatever the insight
        // list holds.
        mSleepInsightAdapter.setData(mSleepInsightDetailsList);
        mSleepInsightAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the day summary on a worker thread and posts either the peak activity time with a
     * visible play button, or "--" with the button hidden. mFromDayTime is read when the task
     * runs, not when it is queued.
     */
    private void syncSummaryData() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                LocalDate todayLocalDate = new LocalDate(mDeviceDateTimeZone);
                LocalDate selectedPeriodLocalDate = (new DateTime(mFromDayTime).toLocalDate());
                boolean isToday = selectedPeriodLocalDate.equals(todayLocalDate);
                // isToday lets BTATask treat the current, unfinished day differently from a past
                // one.
                ActivityDayEventSummary activityDayEventSummary = mBTATask.getDaySummaryData(mApiKey, mRegId, mFromDayTime, mDeviceDateTimeZone, isToday);
                if (activityDayEventSummary != null && activityDayEventSummary.getHighActivePeakTime() != null) {
                    mPeakTime = activityDayEventSummary.getHighActivePeakTime();
                    // Integer division by 60, so 150 becomes 2.
                    mPeakDuration = activityDayEventSummary.getHighActiveTotalTime() / 60;
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mPeakTime != null) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                                    // Unlike the chart labels, this formatter is set to the device
                                    // zone directly, so mPeakTime is formatted as a plain instant.
                                    simpleDateFormat.setTimeZone(mDeviceDateTimeZone.toTimeZone());
                                    String eventTime = simpleDateFormat.format(mPeakTime);
                                    mPeakActivityTimeText.setText(eventTime);
                                    mPlayPeakActivityImage.setVisibility(View.VISIBLE);
                                } else {
                                    mPeakActivityTimeText.setText("--");
                                    mPlayPeakActivityImage.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPeakActivityTimeText.setText("--");
                                mPlayPeakActivityImage.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Stands in for a day with no data: a single row of type -1 spanning the whole window is saved
     * and drawn. Saving it means the cache query finds it later, and the listener's lone -1 check
     * then fetches the day online again.
     */
    private void setNoData() {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    // Whole minutes of the window, truncated. Example: a past day from
                    // 00:00:00.001 to 23:59:59.999 gives 1439, which calculateChartData adds to
                    // the out-of-bed total, so that text reads 23 hours 59 minutes.
                    int noDataDuration = (int) new Duration(mFromDayTime, mToDayTime).getStandardMinutes();
                    ActivityDayTimeLineData timeLineData = new ActivityDayTimeLineData(mRegId, mFromDayTime.toDateTime().toDate(), noDataDuration, -1);
                    timeLineData.save();
                    mTimeLineDataList = new ArrayList<>();
                    mTimeLineDataList.add(timeLineData);
                    calculateChartData();
                    mPeakActivityTimeText.setText("--");
                    mPlayPeakActivityImage.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Builds one insight entry for a sleep row. It reads the row's minute-level levels from
     * offline aggregates, counts wake and alert minutes among the active ones, and derives a sleep
     * efficiency. It adds the entry to mSleepInsightDetailsList, which calculateChartData then
     * hands to the adapter.
     */
    private void calculateSleepInsightDetails(ActivityDayTimeLineData timeLineData) {
        DateTime selectedPeriodTime  = new DateTime(timeLineData.getTime()).toDateTime(mDeviceDateTimeZone);
        // The aggregate window runs five minutes past the row's end. If that still ends on the
        // same day, one minute is taken off the duration. Example: a row at 01:00 lasting 120
        // minutes gives an end of 03:05 and a duration of 119.
        DateTime selectedPeriodEndTime = selectedPeriodTime.plusMinutes(timeLineData.getDuration()).plusMinutes(5);
        int timeLineDuration = timeLineData.getDuration();
        if (selectedPeriodEndTime.withTimeAtStartOfDay().isEqual(selectedPeriodTime.withTimeAtStartOfDay())) {
            timeLineDuration =  timeLineDuration - 1;
        }
        List<ActivityDayEventAggregate> dayAggregerateList = syncDayAggregateEvent(true, selectedPeriodTime, selectedPeriodEndTime);
        ArrayList<Integer> aggregateRawData = new ArrayList<>();
        int activityDuration = 0;
        int wakeDuration = 0;
        int alertDuration = 0;
        if (dayAggregerateList != null && dayAggregerateList.size() > 0) {
            DateTime eventEndTime = new DateTime(dayAggregerateList.get(0).getTime()).toDateTime(mDeviceDateTimeZone);
            // The first aggregate's time less five minutes is compared with the row start.
            // Example: an aggregate stamped 00:58 gives 00:53, seven minutes early, so seven
            // leading entries are skipped.
            eventEndTime = eventEndTime.minusMinutes(5);
            Period p = new Period(eventEndTime, selectedPeriodTime, PeriodType.minutes());
            int diff = p.getMinutes();
            int eventIndex = 0;
            for (ActivityDayEventAggregate aggregateEvent : dayAggregerateList) {
                String[] rawData = aggregateEvent.getRaw();
                if (rawData != null) {
                    int activityLevel = 10;
                    for (int index = 0; index < rawData.length; index++) {
                        // skip the minutes of the first event that lie before the period start
                        if (eventIndex == 0 && diff > 0) {
                            diff--;
                            continue;
                        }
                        // In the last aggregate, collecting stops once the list is longer than the
                        // row's duration.
                        if (eventIndex == (dayAggregerateList.size() - 1)
                                && aggregateRawData.size() > timeLineDuration) {
                            break;
                        }
                        // Each raw entry is parsed as an integer and mapped by BTATask; a level of
                        // -1 is recorded as 10, the same value the chart uses for sleep.
                        activityLevel = mBTATask.getActivityLevel(Integer.parseInt(rawData[index]));
                        if (activityLevel == -1) {
                            activityLevel = 10;
                        } else {
                            if (activityLevel == 100) {
                                String eventType = aggregateEvent.getMaxEventCode();
                                // An active minute counts as wake when the aggregate's max event
                                // code contains "66", otherwise as alert; either way it adds to
                                // the activity count.
                                if (!TextUtils.isEmpty(eventType) && eventType.contains("66")) {
                                    wakeDuration++;
                                } else {
                                    alertDuration++;
                                }
                                activityDuration++;
                            }
                        }
                        aggregateRawData.add(activityLevel);
                    }
                    // For rows longer than five minutes, an aggregate with fewer than five entries
                    // is padded with its last level. Example: three entries get two copies of the
                    // third, so each aggregate fills five slots.
                    if (timeLineDuration > 5) {
                        for (int index = 0; index < 5 - rawData.length; index++) {
                            aggregateRawData.add(activityLevel);
                        }
                    }
                }
                eventIndex++;
            }
        }
        Log.d(TAG, "activity dur:"+activityDuration + " total duration:" + timeLineDuration);
        int sleepEfficiency = 0;
        // No wake minutes gives 100. Otherwise efficiency is the non-wake share, truncated.
        // Example: 119 minutes with 12 wake gives 107 / 119 = 0.899, which becomes 89.
        if (wakeDuration == 0) {
            sleepEfficiency = 100;
        } else {
            sleepEfficiency = (int) ((double)(timeLineDuration - wakeDuration)/timeLineDuration * 100);
        }
        // The start is passed as device-zone wall time in a Date, the same conversion the chart
        // labels use.
        SleepInsightDetails sleepInsightDetails = new SleepInsightDetails(aggregateRawData, selectedPeriodTime.toLocalDateTime().toDate(), timeLineDuration, wakeDuration, alertDuration, sleepEfficiency);
        mSleepInsightDetailsList.add(sleepInsightDetails);
        Log.d(TAG, "sleep insight "+ mSleepInsightDetailsList.toString());

    }

    /**
     * Under an hour shows minutes only; otherwise hours and minutes, dropping the minutes when
     * they are zero. Example: 45 shows 45 minutes, 135 shows 2 hours 15 minutes and 120 shows 2
     * hours.
     */
    private void setTimeData(long totalTimeDuration, TextView textView) {
        if (totalTimeDuration < 60) {
            textView.setText(getString(R.string.no_of_mins, String.valueOf(totalTimeDuration)));
        } else {
            long endHour= (totalTimeDuration / 60);
            long endMins = (totalTimeDuration % 60);
            if (endMins != 0) {
                textView.setText(getString(R.string.hours_min, String.valueOf(endHour), String.valueOf(endMins)));
            } else {
                textView.setText(getString(R.string.no_of_hrs, String.valueOf(endHour)));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to analytics each time it comes to the foreground.
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Sleep Trends");
    }

    /**
     * Starts the rotation only when the spinner is not already visible, so repeated calls don't
     * restart the animation.
     */
    private void showProgress() {
        if (mProgressImage.getVisibility() != View.VISIBLE) {
            Animation rotation = AnimationUtils.loadAnimation(requireActivity(), R.anim.image_rotate);
            mProgressImage.setVisibility(View.VISIBLE);
            mProgressImage.startAnimation(rotation);
        }

    }

    /**
     * Does nothing when the spinner is already hidden; otherwise stops its animation before hiding
     * it.
     */
    private void hideProgress() {
        if (mProgressImage.getVisibility() == View.VISIBLE) {
            mProgressImage.clearAnimation();
            mProgressImage.setVisibility(View.GONE);
        }
    }
}
