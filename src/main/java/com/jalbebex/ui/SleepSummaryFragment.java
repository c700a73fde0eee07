/*
 * Shows a device's day-by-day sleep timelines in a list, driven by a horizontal date strip limited
 * to the plan window. Picking a date clears the list, starts a progress spinner and runs
 * fetchTimelineData on a background thread. That thread walks backward day by day from the picked
 * date. It reuses a stored timeline when that timeline already covers the whole day, and otherwise
 * pulls day aggregates through BTATask and builds and saves a new timeline. Each finished day is
 * posted to the UI thread and appended to the adapter's list. A generation counter and the
 * volatile isDateChanged flag keep results of an older pick from landing after a newer one.
 */
package com.jalbebex.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

public class SleepSummaryFragment extends Fragment {

    private static final String TAG = "SleepSummaryFragment";
    private static final String ARG_REGID = "regId";
    private static final String ARG_API_KEY = "api_key";



    private String mRegId;
    private String mApiKey;
    private RecyclerView mSummaryRecylcerView;
    private SleepSummaryAdapter mSleepSummaryAdapter;
    private Device mDevice;

    /**
     * Handed to the adapter through setData. It is changed only on the UI thread, where background
     * results are posted.
     */
    private List<SleepSummaryData> mSleepSummaryDataList = new ArrayList<>();
    private BTATask mBTATask;
    /**
     * These are the bounds of the selected day in the device zone. From is midnight plus one
     * millisecond. To is now for today, or 23:59:59.999 for a past day. onDateSelected resets
     * both.
     */
    private DateTime mToDayTime;
    private DateTime mFromDayTime;
    private double mDeviceTimeZone;
    private DateTimeZone mDeviceDateTimeZone;
    private HorizontalCalendar mHorizontalCalendar;
    private HorizontalCalendarListener mCalendarListener;
    private ImageView mProgressImage;
    private Date mSelectedDate;
    /**
     * Set true on each date pick so a running fetch loop stops before its next day. It is volatile
     * because that loop reads it on a background thread.
     */
    private volatile boolean isDateChanged = false;
    private DateTime mLastRefreshTime;
    private DateTime mAllowAccessDateTime;
    /**
     * Days of history the calendar offers. It is set in onViewCreated and also bounds how many
     * days fetchTimelineData loads.
     */
    private int mPlanDays;
    private TextView mNoDataText;
    /** Counts fetches started; read and written on the UI thread only. */
    private int mFetchGeneration;

    public SleepSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param regId
     * @param apiKey

     * @return A new instance of fragment SleepSummaryFragment.
     */
    public static SleepSummaryFragment newInstance(String regId, String apiKey) {
        // Stores both values in the argument bundle, which Android keeps when it recreates the
        // fragment. onCreate reads them back.
        SleepSummaryFragment fragment = new SleepSummaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REGID, regId);
        args.putString(ARG_API_KEY, apiKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        // Without arguments, both ids stay null.
        if (getArguments() != null) {
            mRegId = getArguments().getString(ARG_REGID);
            mApiKey = getArguments().getString(ARG_API_KEY);
        }
    }
    /**
     * Does nothing. BTATask's constructor takes a callback, but every BTATask call here reads its
     * return value directly.
     */
    BTATask.BTAInterface mBTAInterface = new BTATask.BTAInterface() {
        @Override
        public void onCompleted(String tag, Pair<String, Object> idList, Exception e) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");
        View view = inflater.inflate(R.layout.fragment_sleep_summary, container, false);
        mSummaryRecylcerView = view.findViewById(R.id.sleep_summary_list);
        mProgressImage = view.findViewById(R.id.progress_image);
        mNoDataText = view.findViewById(R.id.no_data_text);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        mDevice = DeviceSingleton.getInstance().getDeviceByRegId(mRegId);

        // All setup below, including the calendar that leads to the first fetch, happens only when
        // the device and its profile are found. Otherwise the list, adapter and calendar stay
        // unset.
        if(mDevice != null && mDevice.getProfile() != null) {

            mBTATask = new BTATask(mApiKey, mDevice, requireContext(), mBTAInterface);

            mPlanDays = ((SleepInsightActivity)requireActivity()).getPlanDays();
            mDeviceTimeZone = mDevice.getProfile().getTimeZone();

            // Plans shorter than five days fall back to the free-trial length while a trial is
            // active, and to 1 otherwise.
            if(mPlanDays < 5) {
                if(((SleepInsightActivity)requireActivity()).getFreeTrialStatus() == SubscriptionUtil.FREETRIAL.ACTIVE) {
                    mPlanDays = ((SleepInsightActivity) requireActivity()).getFreeTrialDays();
                } else {
                    mPlanDays = 1;
                }
            }

            // Turns the profile's numeric offset into a zone through CommonUtil. Most day
            // boundaries below are computed in this zone rather than the phone's.
            mDeviceDateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(mDeviceTimeZone)));

            // The initial window runs from yesterday's midnight to now. onDateSelected replaces
            // both bounds once a date is picked.
            mToDayTime = DateTime.now(mDeviceDateTimeZone);
            mFromDayTime = DateTime.now(mDeviceDateTimeZone).minusDays(1).withTimeAtStartOfDay();
            // Midnight of the oldest day the plan allows. With mPlanDays 7 it is midnight six days
            // before today.
            mAllowAccessDateTime = mToDayTime.minusDays(mPlanDays-1).withTime(0,0,0,0);
            mLastRefreshTime = DateTime.now(mDeviceDateTimeZone);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
            mSummaryRecylcerView.setLayoutManager(linearLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.list_divider));
            mSummaryRecylcerView.addItemDecoration(dividerItemDecoration);

            mSleepSummaryAdapter = new SleepSummaryAdapter((SleepInsightActivity) getActivity(),(SleepInsightActivity)getActivity(), mDeviceDateTimeZone, mDevice, mApiKey);
            // With change animations off, notifyItemChanged redraws a row in place instead of
            // cross-fading it.
            RecyclerView.ItemAnimator animator = mSummaryRecylcerView.getItemAnimator();
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            mSummaryRecylcerView.setAdapter(mSleepSummaryAdapter);

            // The adapter gets the list before setUpCalendarView runs, because the initial date
            // selection there can start a fetch.
            mSleepSummaryAdapter.setData(mSleepSummaryDataList);

            setUpCalendarView();
        }

    }

    private void setUpCalendarView() {

        // The strip spans mPlanDays days back to today in the device zone. With mPlanDays 7 and
        // today the 10th, it runs from the 3rd to the 10th.
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeZone(mDeviceDateTimeZone.toTimeZone());
        startDate.add(Calendar.DAY_OF_YEAR, -mPlanDays);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeZone(mDeviceDateTimeZone.toTimeZone());
        Date currentSelectedDate = ((SleepInsightActivity) getActivity()).getCurrentSelectedDate();

        // When the activity remembers no date, today in the device zone is selected.
        if(currentSelectedDate == null){
            currentSelectedDate = DateTime.now(mDeviceDateTimeZone).toDate();
        }
        Calendar selectedDate = Calendar.getInstance(mDeviceDateTimeZone.toTimeZone());
        selectedDate.setTime(currentSelectedDate);

        mHorizontalCalendar = new HorizontalCalendar.Builder(getActivity(), R.id.calendarView)
                .range(startDate, endDate)
                .defaultSelectedDate(selectedDate)
                .datesNumberOnScreen(5)
                .configure()
                .sizeTopText(13)
                .sizeMiddleText(16)
                .showBottomText(false)
                .end()
                .build();

        // The handler rebuilds the day window and records the pick on the activity. It then raises
        // isDateChanged so an older loop stops, empties the list and starts a new fetch.
        mCalendarListener = new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                Log.d(TAG, "onDateSelected");
                mSelectedDate = date.getTime();

                DateTime dateTime = new DateTime(mSelectedDate).toDateTime(mDeviceDateTimeZone);
                // The day starts at 00:00:00.001 on the picked day in the device zone. The
                // UI-thread pruning in fetchTimelineData matches entry dates against this exact
                // instant.
                mFromDayTime = dateTime.withTime(0,0,0,1);
                LocalDate dateFrom = new DateTime(mFromDayTime).toLocalDate();

                // For today the window ends now. A past day ends at 23:59:59.999.
                if(dateFrom.equals(new LocalDate(mDeviceDateTimeZone))) {
                    mToDayTime = DateTime.now(mDeviceDateTimeZone);
                } else {
                    mToDayTime = dateTime.withTime(23, 59, 59, 999);
                }

                ((SleepInsightActivity) requireActivity()).setCurrentSelectedDate(dateTime);

                // Must be set before fetchTimelineData runs, because its new runnable clears the
                // flag again on its own thread.
                isDateChanged = true;

                showProgress();
                // The list is cleared on the UI thread before the new fetch starts. Any later
                // results from older fetches are then dropped by the generation check.
                mSleepSummaryDataList.clear();
                mSleepSummaryAdapter.notifyDataSetChanged();
                mNoDataText.setVisibility(View.GONE);

                fetchTimelineData();

            }

        };
        // The listener is attached before selectDate, so a callback raised by this initial
        // selection reaches onDateSelected and starts the first fetch.
        mHorizontalCalendar.setCalendarListener(mCalendarListener);
        Log.d(TAG, "select date");
        mHorizontalCalendar.selectDate(selectedDate, true);
    }

    private void syncDayAggregateEvent(DateTime fromDay, DateTime toDay){
        // Runs the online aggregate query on a background thread and only logs how many aggregates
        // came back.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<ActivityDayEventAggregate> activityDayEventAggregateList = syncDayAggregateEvent(false, fromDay, toDay);
                Log.d(TAG, ""+activityDayEventAggregateList.size());
            }
        });

    }

    /**
     * Runs on the calling thread and returns whatever BTATask gives. fetchTimelineData calls it
     * with forceOffline false from its background runnable and checks the result for null and
     * empty.
     */
    private List<ActivityDayEventAggregate> syncDayAggregateEvent(boolean forceOffline, DateTime fromDay, DateTime toDay) {
        List<ActivityDayEventAggregate> eventAggregateList;
        if (forceOffline) {
            eventAggregateList = mBTATask.queryOfflineDayAggregatePeriodBlocked(fromDay, toDay);
        }else {

            eventAggregateList = mBTATask.queryOnlineDayAggregatePeriodBlocked(fromDay, toDay, true);
        }
        return eventAggregateList;
    }

    private void fetchTimelineData(){
        Log.d(TAG, "fetchTimelineData");
        // Takes a new generation number. Each UI-thread post from this run compares it to
        // mFetchGeneration and does nothing once a later fetch has started.
        final int generation = ++mFetchGeneration;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Clears the stop flag that was set by the date pick which started this run.
                isDateChanged = false;
                DateTime nowDateTime = new DateTime(mDeviceDateTimeZone);
                LocalDate nowDate = nowDateTime.toLocalDate();
                LocalDate fromDate = mFromDayTime.toLocalDate();
                // The loop runs max(2, mPlanDays) minus the days between the picked day and today.
                // For example, with mPlanDays 7 and a day picked two days ago, 7 - 2 = 5 days
                // load: the picked day and the four before it. When daysPassed reaches the limit,
                // no day loads.
                int daysPassed = Days.daysBetween(fromDate, nowDate).getDays();
                int maxLimit = 2;
                if(mPlanDays > maxLimit) {
                    maxLimit = mPlanDays;
                }
                for (int index = 0; index < (maxLimit - daysPassed); index++) {

                    if (isDateChanged) {
                        break;
                    }
                    SleepSummaryData sleepSummaryData = new SleepSummaryData();
                    // Index 0 is the picked day. Each later index steps one day back and keeps the
                    // 00:00:00.001 start.
                    DateTime fromDayTime = mFromDayTime.minusDays(index);

                    DateTime toDayTime;
                    LocalDate dateFrom = new DateTime(fromDayTime).toLocalDate();

                    // For today the window ends now. A past day ends at 23:59:59.999 in the device
                    // zone.
                    if (dateFrom.equals(new LocalDate(mDeviceDateTimeZone))) {
                        toDayTime = DateTime.now(mDeviceDateTimeZone);
                    }else {
                        toDayTime = fromDayTime.withTime(23,59,59,999);
                    }

                    // The stored timeline entries for the day. The code treats the last element as
                    // the day's latest event.
                    List<ActivityDayTimeLineData> activityDayTimeLineDataList = mBTATask.queryTimeLineDataAsc(mRegId, fromDayTime, toDayTime);
                    boolean isTimelineSync = true;

                    Date lastEventEndDate = null;
                    Date fromDateInSelectedTZFull = null;
                    Date lastEventStart = null;
                    int duration = 0;

                    // Today is left out of this check, so it always goes through the sync path.
                    // Here today is taken in the device time zone.
                    if (activityDayTimeLineDataList != null && activityDayTimeLineDataList.size() > 0 && !fromDayTime.toLocalDate().equals(new LocalDate(mDeviceDateTimeZone))) {
                        // The last event's end is its start plus its duration in minutes, and it
                        // is compared with the day start plus 23 h 59 min. For example, a last
                        // event starting at 23:00 for 60 min ends at 24:00, which is past
                        // 23:59:00.001, so the stored data is reused.
                        Calendar calendar = Calendar.getInstance();
                        lastEventStart = activityDayTimeLineDataList.get(activityDayTimeLineDataList.size() - 1).getTime();
                        duration = activityDayTimeLineDataList.get(activityDayTimeLineDataList.size() - 1).getDuration();
                        calendar.setTime(lastEventStart);
                        calendar.add(Calendar.MINUTE,duration);
                        lastEventEndDate = calendar.getTime();
                        calendar.setTime(fromDayTime.toDate());
                        calendar.add(Calendar.HOUR, 23);
                        calendar.add(Calendar.MINUTE, 59);
                        fromDateInSelectedTZFull = calendar.getTime();

                        DateTime fromDateTimeInSelectedTZFull = new DateTime(fromDateInSelectedTZFull);
                        DateTime lastEventEndDateTime = new DateTime(lastEventEndDate);

                        // Stored timeline already reaches the end of the day and is not only the
                        // no-data placeholder, so no sync is needed
                        if (!fromDateTimeInSelectedTZFull.isAfter(lastEventEndDateTime)
                                && !(activityDayTimeLineDataList.size() == 1 && activityDayTimeLineDataList.get(0).getActivityType() == -1)) {
                            isTimelineSync = false;
                            Log.d(TAG, "sleep summary sync not required for date:" + fromDayTime);
                            sleepSummaryData.setDate(fromDayTime.toDate());
                            sleepSummaryData.setActivityDayTimeLineDataList(activityDayTimeLineDataList);
                            if (activityDayTimeLineDataList.size() == 1) {
                                int activitTyPe = activityDayTimeLineDataList.get(0).getActivityType();
                            }
                        }
                    }

                    // Reached for today, for a day with no stored entries, for a timeline ending
                    // before 23:59 of the day, and for a lone -1 placeholder.
                    if (isTimelineSync) {

                        Log.d(TAG, "sleep summary syncRequired for date:" + fromDayTime);
                        DateTime fromTime = fromDayTime;
                        // Aggregates are requested from the day start up to one millisecond past
                        // the next midnight.
                        DateTime toTime = fromTime.plusDays(1).withTime(0,0,0,1);
                        List<ActivityDayEventAggregate> eventAggregateList = syncDayAggregateEvent(false, fromTime, toTime);
                        boolean isSelectedDateToday = new DateTime(fromDayTime).toLocalDate().equals(new LocalDate(mDeviceDateTimeZone));
                        if (eventAggregateList != null && eventAggregateList.size() > 0) {
                            // BTATask reduces the aggregates to a list of integers, given whether
                            // the day is today and the window end. calculateAndSyncTimelineData
                            // then turns that list into the day's entries.
                            ArrayList<Integer> timelineDates = mBTATask.getRawTimelineData(eventAggregateList, isSelectedDateToday, toDayTime, mDeviceDateTimeZone);
                            DateTime timelineDateTime = null;
                            // The day start is passed in the phone's default zone, while the
                            // device zone is passed separately.
                            timelineDateTime = new DateTime(fromDayTime).toDateTime(DateTimeZone.getDefault());


                            List<ActivityDayTimeLineData> timelineDatas = mBTATask.calculateAndSyncTimelineData(timelineDates, timelineDateTime, mRegId, mDeviceDateTimeZone);
                            if(timelineDatas == null || timelineDatas.size() <= 0){
                                // The placeholder spans the whole window in whole minutes, rounded
                                // down. A past day from 00:00:00.001 to 23:59:59.999 is 86,399,998
                                // ms, which gives 1439 minutes. Its activity type is -1.
                                int totalDuration = (int) new Duration(fromDayTime, toDayTime).getStandardMinutes();
                                ActivityDayTimeLineData timelineData = new ActivityDayTimeLineData(mRegId, fromDayTime.toDateTime().toDate(), totalDuration, -1);
                                // Saved; a later load of the day finds it alone and syncs again.
                                timelineData.save();
                                List<ActivityDayTimeLineData> placeholderList = new ArrayList<>();
                                placeholderList.add(timelineData);
                                sleepSummaryData.setDate(fromDayTime.toDate());

                                sleepSummaryData.setActivityDayTimeLineDataList(placeholderList);
                            } else {
                                sleepSummaryData.setDate(fromDayTime.toDate());
                                sleepSummaryData.setActivityDayTimeLineDataList(timelineDatas);

                            }

                        } else {
                            // Builds the same -1 placeholder when the aggregate query returns null
                            // or nothing.
                            int totalDuration = (int) new Duration(fromDayTime, toDayTime).getStandardMinutes();
                            ActivityDayTimeLineData timelineData = new ActivityDayTimeLineData(mRegId, fromDayTime.toDateTime().toDate(), totalDuration, -1);
                            timelineData.save();
                            List<ActivityDayTimeLineData> timelineDatas = new ArrayList<>();
                            timelineDatas.add(timelineData);
                            sleepSummaryData.setDate(fromDayTime.toDate());

                            sleepSummaryData.setActivityDayTimeLineDataList(timelineDatas);
                        }
                    }

                    // Skips the post once the fragment is detached, though the day's work is
                    // already done and any placeholder is already saved.
                    if(isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A newer date pick has started another fetch, so this day's
                                // result is dropped.
                                if (generation != mFetchGeneration) {
                                    return;
                                }
                                // Entries are appended in loop order, so the list runs from the
                                // picked day backward.
                                mSleepSummaryDataList.add(sleepSummaryData);
                                hideProgress();
                                mNoDataText.setVisibility(View.GONE);

                                // Removes entries from the front until it reaches one dated
                                // exactly mFromDayTime. The picked day's entry, added first by
                                // this run, stops it at once. If no entry matches, the whole list
                                // is emptied.
                                for(Iterator<SleepSummaryData> iter = mSleepSummaryDataList.iterator(); iter.hasNext(); ) {
                                    SleepSummaryData summaryData = iter.next();
                                    DateTime dateTime = new DateTime(summaryData.getDate()).toDateTime(mDeviceDateTimeZone);
                                    if (dateTime.equals(mFromDayTime)) {
                                        break;
                                    } else {
                                        iter.remove();
                                    }
                                }
                                // A full refresh, since both an append and removals may have
                                // happened.
                                mSleepSummaryAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
                // This final post hides the spinner even when the loop ran zero times, so an empty
                // list shows the no-data text.
                if(isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mFetchGeneration) {
                                hideProgress();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the peak-activity summary for one day and writes it into the list entry at the given
     * index. The index is the list position at the time of the call.
     */
    private void syncSummaryData(DateTime fromDay, int index){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Today is judged here in the phone's default zone, unlike the device-zone checks
                // in fetchTimelineData.
                boolean isSelectedDateToday = fromDay.toLocalDate().equals(new LocalDate());
                ActivityDayEventSummary activityDayEventSummary = mBTATask.getDaySummaryData(mApiKey, mRegId, fromDay, mDeviceDateTimeZone, isSelectedDateToday);

                if (activityDayEventSummary != null) {
                    Date highActiveStartTime = activityDayEventSummary.getHighActivePeakTime();
                    // The high-active total divided by 60 is stored as the peak duration. For
                    // example, 5400 gives 90.
                    long highActiveTotalMinute = activityDayEventSummary.getHighActiveTotalTime()/60L;

                    if(isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A date pick in the meantime may have cleared or shortened the
                                // list, so an index past the end is dropped.
                                if(index >= mSleepSummaryDataList.size()){
                                    return;
                                }
                                mSleepSummaryDataList.get(index).setPeakActivityDuration(highActiveTotalMinute);
                                mSleepSummaryDataList.get(index).setPeakActivityTime(highActiveStartTime);
                                mSleepSummaryAdapter.notifyItemChanged(index);

                                Log.d(TAG, "after update:" + mSleepSummaryDataList.get(index).toString());
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Hides the no-data text and spins the progress image until hideProgress clears it.
     */
    private void showProgress(){
        mNoDataText.setVisibility(View.GONE);
        Animation rotate = AnimationUtils.loadAnimation(requireActivity(), R.anim.image_rotate);
        mProgressImage.setVisibility(View.VISIBLE);
        mProgressImage.startAnimation(rotate);
    }

    private void hideProgress(){
        mProgressImage.clearAnimation();
        mProgressImage.setVisibility(View.GONE);
        // The no-data text shows only when the list is empty at the moment the spinner stops.
        if (mSleepSummaryDataList.size() == 0) {
            mNoDataText.setVisibility(View.VISIBLE);
        } else {
            mNoDataText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to analytics on every resume, including a return from another screen.
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Sleep Trends");
    }
}
