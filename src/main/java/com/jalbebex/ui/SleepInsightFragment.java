/*
 * Shows a device's activity history as a bar chart with two summary cards, switching between a day
 * view (yesterday plus today, or one picked date) and a week view, and routes taps on day bars
 * either to a clip player or to subscription dialogs. Data comes in two stages: AsyncTask jobs run
 * blocking online fetches through BTATask, then updateEventChartForPeriod asks BTATask for a
 * future over the same period. That future's callback is posted to the main thread by
 * mResponsePoster and ends in renderChart, which rebuilds DrawData and sets up the chart for the
 * current mode. The date-window fields and the two aggregate lists are shared by the UI thread,
 * the background jobs and these callbacks. onCreate must resolve the device before onCreateView
 * builds anything, and onStart/onStop own the HandlerThread behind the short chart-refresh loop.
 */
package com.jalbebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import base.hubble.Api;
import base.hubble.Models;
import base.hubble.PublicDefineGlob;
import base.hubble.database.ActivityDayEventAggregate;
import base.hubble.database.ActivityWeekEventAggregate;
import base.hubble.database.UserPlan;

import com.syvalia.R;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.bta.BTATask;
import com.jalbebex.bta.DaySelectionSpinner;
import com.jalbebex.bta.DrawData;
import com.jalbebex.bta.HaloBarChart;
import com.jalbebex.bta.HaloBarChartRenderer;
import com.jalbebex.bta.HaloBarEntryData;
import com.jalbebex.bta.HaloBarLineChartTouchListener;
import com.jalbebex.bta.HaloMarkerView;
import com.jalbebex.bta.HubbleXAxisRenderer;
import com.jalbebex.bta.SleepInsightVideoActivity;
import com.jalbebex.bta.WeekDate;
import com.jalbebex.bta.XAxisValueFormatter;
import com.jalbebex.bta.YValueFormatter;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.subscription.FreeTrialOfferUtil;
import com.jalbebex.subscription.SubscriptionDetailInfo;
import com.jalbebex.subscription.SubscriptionPromoUtil;
import com.jalbebex.ui.eventsummary.EventSummaryFragment;
import com.jalbebex.util.SubscriptionUtil;
import com.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The fragment is its own chart gesture and value-selection listener. Several paths cast mContext
 * or the activity to SleepInsightActivity to switch fragments or post to the UI thread, so it must
 * be hosted by that activity.
 */
public class SleepInsightFragment extends Fragment implements OnChartValueSelectedListener, OnChartGestureListener {
    private final int CHART_TIME_INTERVAL_SECOND = 900;
    private final static String TAG = SleepInsightFragment.class.getSimpleName();
    public static final int PLAN_DAY_1 = 1;
    /**
     * Plans longer than DEFAULT_PLAN_DAYS and at most this many days get a fixed "last seven days"
     * label in week mode. Longer plans get the calendar-week spinner instead.
     */
    public static final int PLAN_DAY_WEEK = 7;
    public static final int PLAN_DAY_MONTH = 30;
    /**
     * Starting value of mPlanDays when the device's plan has no subscription info.
     * populateDayWeekOption shows the day/week toggle only when mPlanDays is above this, so a
     * one-day plan sees the day view alone.
     */
    private static final int DEFAULT_PLAN_DAYS = 1;
    private static final boolean DEBUG = false;

    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss");
    /**
     * The pattern's Z writes the zone offset as digits (for GMT that is +0000). onValueSelected
     * sets the zone to GMT before every use because this shared static instance carries its zone
     * between calls.
     */
    private static final SimpleDateFormat SERVER_DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern("YYYY-MM-dd");
    private static final DateTimeFormatter DAY_FORMATTER = DateTimeFormat.forPattern("d");

    /**
     * Used in three places: subtracted from a bar index when scrolling so the target sits off the
     * left edge rather than at it, used as the divisor of the initial day zoom, and handed to
     * HaloBarLineChartTouchListener.
     */
    private static final float MIDDLE_X_AXIS_VIEW = 3F;
    /**
     * Base x-axis label granularity for the day chart. onChartScale scales it up once more than 20
     * units are visible.
     */
    private static final float DAY_X_AXIS_LABEL_INTERVAL = 3F;
    private static final float DAY_MIN_X_AXIS_ZOOM_OUT = 6F;
    private static final float DAY_MAX_Y_AXIS_ZOOM_IN = 130F;
    private static final float DAY_Y_AXIS_LABEL_INTERVAL = 30F;
    private static final float DAY_BAR_WIDTH = 0.2F;
    private static final float DAY_MAX_Y_AXIS_ZOOM_OUT = 130F;
    private static final float DAY_DEFAULT_X_AXIS_VIEW = 3F;

    /**
     * Minimum and maximum visible x range are both 7 in week mode, so the week chart shows exactly
     * seven bars and cannot be zoomed.
     */
    private static final float WEEK_MIN_X_AXIS_ZOOM_OUT = 7F;
    private static final float WEEK_MAX_X_AXIS_ZOOM_IN = 7F;
    /**
     * Fixed left-axis range for week bars. Unlike the day chart, renderChart sets it without
     * deriving it from the data.
     */
    private static final float WEEK_MIN_Y_AXIS_RANE = 0F;
    private static final float WEEK_MAX_Y_AXIS_RANGE = 1440F;
    private static final float WEEK_BAR_WIDTH = 0.4F;
    private static final int DAY_TOTAL_INDEX_ENTRY = 288;

    /**
     * Day-mode left-axis maximum set in renderChart. It replaces the 100 that initializeBarChart
     * sets before any data exists.
     */
    private static final float DAY_MAX_Y_AXIS_DEFAULT = 130F;
    /**
     * Divisor for splitting a minute total into hours and minutes on the summary cards. For
     * example, 125 minutes becomes "2" and "5", and anything under 60 is shown as "0" hours.
     */
    private static final int MINUTES_IN_HOUR = 60;
    private static final int RANGE_2X_HIGH_LIMIT = 150;
    private static final int DEFAULT_RANGE_HIGH_LIMIT = 60;
    private static final int DEFAULT_RANGE_LOW_LIMIT = 20;
    private static final int ZOOM_OUT_HALF_LOW_LIMIT = 20;
    private static final int ZOOM_OUT_HALF_HIGH_LIMIT = 40;


    private FragmentHandler mHandler;
    private RelativeLayout mEventSummaryLayout;
    private DrawData mDrawData;
    /**
     * -1 means no week has been picked yet. populateDayWeekOption then selects entry 0; otherwise
     * it restores this index when the spinner is rebuilt.
     */
    private int mDateDaySelectedPosition = -1;
    private int mDateWeekSelectedPosition = -1;

    // Chart
    private HaloBarChart mBarChart;
    private TextView mWeekOptionTv;
    private TextView mDayOptionTv;
    private TextView mDayWeekTv;
    private RelativeLayout mDayWeekOptionLayout;
    private TextView mNotifyTv;
    private NoDefaultSpinner mDateSelectionSpinner;

    // Image Popup
    private PopupWindow mPopupWindow;
    /**
     * renderChart reads both lists. Each future callback sets the list for its own mode and nulls
     * the other, so after a callback at most one of them is non-null.
     */
    private List<ActivityDayEventAggregate> mDayActivityAggregateDataEventList;
    private List<ActivityWeekEventAggregate> mWeekActivityAggregateDataEventList;

    private String mRegistrationID;
    private String mAPIKey;
    private RelativeLayout mActivitySummary1RL;
    private TextView mActivitySummaryDate1Tv;
    private TextView mActivitySummaryPeak1Tv;
    private TextView mActivitySummaryTotal1Tv;
    /**
     * Day window. It starts as yesterday 00:00 to now in the device zone, and the date picker
     * replaces it with one whole day (00:00:00.001 to 23:59:59.999). syncDaySummaryEvent compares
     * the two days-of-month to decide whether to fetch one summary or two.
     */
    private DateTime mFromDayTime;
    /**
     * mSelectedFromDayTime, mSelectedToDayTime, mFromWeekTime and mToWeekTime form the week
     * window. onCreate sets it to the last seven days, and picking a spinner week overwrites it.
     */
    private DateTime mSelectedFromDayTime;
    private DateTime mToDayTime;
    private DateTime mSelectedToDayTime;
    private DateTime mFromWeekTime;
    private DateTime mToWeekTime;
    private ProgressBar mProgressBar;
    private DaySelectionSpinner mDaySelectionAdapter;
    ArrayList<WeekDate> mWeekDateList;
    private RelativeLayout mActivitySummary2RL;
    private TextView mActivitySummaryDate2Tv;
    private TextView mActivitySummaryPeak2Tv;
    private TextView mActivitySummaryTotal2Tv;
    private Device mDevice;
    private Context mContext;
    /**
     * mDeviceTimeZone is the profile's numeric offset. mDeviceDateTimeZone is the Joda zone built
     * from it through CommonUtil.getCameraTimeZone, so every date shown or sent is computed in the
     * camera's zone, not the phone's.
     */
    private DateTimeZone mDeviceDateTimeZone;
    private double mDeviceTimeZone;
    private TextView mActivitySummaryTotalText1Tv;
    private TextView mActivitySummaryTotalText2Tv;
    private TextView mActivitySummaryPeakTitle2Tv;
    private TextView mActivitySummaryPeakTitle1Tv;
    private BTATask mBTATask;
    private EventHistoryFragment mEventHistoryFragment;
    private DateTime mLastRefreshTime;
    private boolean mTodayEventsSync;
    private Locale current;
    /**
     * Earliest date the plan allows: midnight, mPlanDays before onCreate's "now". The week spinner
     * stops adding weeks once it reaches this date.
     */
    private DateTime mAllowAccessDateTime;
    private TextView mAxisTitleNoDataTv;
    /**
     * true while the day view is shown. The toggle handlers use it to ignore a tap on the mode
     * already active; populateDayWeekOption, onChartScale and onBarChartChangeDaySelection branch
     * on it.
     */
    private boolean isShowingDayDetails = true;
    private SecureConfig settings = HubbleApplication.AppConfig;
    private ImageView mPromoSubscriptionView;
    private RelativeLayout mRootLayout;
    private SubscriptionPromoUtil mSubscriptionPromoUtil;
    /**
     * Created once per view with the plan length and camera zone. Its listener rewrites the day
     * window.
     */
    private DatePickerFragment mDatePickerFragment = null;
    private int mPlanDays = DEFAULT_PLAN_DAYS;
    /**
     * X position of the day-boundary line in the day chart, or -1 when the data has no boundary.
     * onBarChartChangeDaySelection compares the chart's highest visible x with it.
     */
    private float mSeparatorIndex = -1;
    /**
     * Written on a background thread in syncDaySummaryEvent and read in the UI block it posts.
     * Both are reset to null before each fetch, so a failed call leaves its card in the "no data"
     * state.
     */
    Models.ActiveDaySummaryModel mDayPreviousSummary = null;
    Models.ActiveDaySummaryModel mDayCurrentSummary = null;
    /**
     * Holds "first:second" title text from DrawData. It is cleared when a date is picked so
     * scrolling cannot overwrite the picked date's title until the next render sets it again.
     */
    Pair<Long, String> mDateTitlePair = null;
    /**
     * Set by syncProcessStart and cleared by syncProgressStop. While true, the day/week toggle
     * ignores taps so a second load cannot start over the first.
     */
    private boolean isSyncInProcess = false;
    /**
     * configurePromoSubscriptionView derives both states and onClickPromoSubscriptionView switches
     * on the daily-summary one. mFreeTrialStatus is also set straight to ACTIVE when a trial is
     * enabled from a dialog, before the device data is reloaded.
     */
    SubscriptionUtil.DAILYSUMMARY mDailySummaryStatus = SubscriptionUtil.DAILYSUMMARY.UNAVAILABLE;
    SubscriptionUtil.FREETRIAL mFreeTrialStatus = SubscriptionUtil.FREETRIAL.NOTAPPLICABLE;
    /**
     * -1 until configurePromoSubscriptionView reads SubscriptionUtil.getAvailableSlot(). The
     * apply-plan dialog is offered only when it is above 0.
     */
    private int mSlotsRemaining = -1;
    /**
     * Starts true and is recomputed from the plan id in configurePromoSubscriptionView.
     * promptSubscription shows any dialog only while it is true.
     */
    boolean isFreePlan = true;
    private RelativeLayout mNewInsightInfoLayout;
    /**
     * Backs mResponsePoster, so future callbacks and chart rendering run on the main looper while
     * mHandler runs on a background HandlerThread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 stops the refresh loop. renderChart sets it to 0 to start a run, and
     * updateEventChartForPeriod resets it to -1 before a new query.
     */
    private int mRefreshCounter = -1;
    private static final int REFRESH_COUNT = 2;

    /**
     * Runs on mHandler's background looper, so the invalidate is posted to the UI thread. Traced
     * from renderChart: counter 0, first run at 3000 ms bumps it to 1 and reposts after 1500 ms;
     * the second run bumps it to 2 and reposts; the third run sees 2 and stops. That gives three
     * redraws about 3 s, 4.5 s and 6 s after render.
     */
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBarChart.invalidate();
                    }
                });
            }
            // mHandler is copied to a local because onStop can null the field between the check
            // and the repost. A run already queued when the counter is reset to -1 still
            // invalidates once, then stops.
            FragmentHandler handler = mHandler;
            if (handler != null && mRefreshCounter != -1 && mRefreshCounter < REFRESH_COUNT) {
                mRefreshCounter++;
                handler.postDelayed(refreshRunnable, 1500);
            }
        }
    };

    /**
     * Stores the registration id and token under the argument keys onCreate reads back. The same
     * key names are reused as extras for the video activity.
     */
    public static SleepInsightFragment newInstance(String registrationID, String apiKey) {
        SleepInsightFragment fragment = new SleepInsightFragment();
        Bundle args = new Bundle();
        args.putString("DEVICE_REG_ID", registrationID);
        args.putString("string_PortalToken", apiKey);
        fragment.setArguments(args);
        return fragment;
    }

    public SleepInsightFragment() {
        // Required empty public constructor
    }

    /**
     * Both onAttach overloads store the context, and onDetach clears it. The background jobs check
     * mContext before posting to the UI, so work that finishes after detach is dropped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Callback BTATask requires at construction. Results here come through the returned futures
     * and blocking calls instead, so it does nothing.
     */
    BTATask.BTAInterface mBTAInterface = new BTATask.BTAInterface() {
        @Override
        public void onCompleted(String from, Pair<String, Object> data, Exception e) {
        }
    };

    private HandlerThread mHandlerThread = null;

    /**
     * Each start creates a fresh HandlerThread and FragmentHandler, because onStop quits the
     * previous thread. fragmentUpdateRunnable is posted once with the sync interval as its delay.
     */
    @Override
    public void onStart() {
        super.onStart();
        mHandlerThread = new HandlerThread("HandlerThread");
        mHandlerThread.start();
        mHandler = new FragmentHandler(this, mHandlerThread.getLooper());
        mHandler.postDelayed(fragmentUpdateRunnable, BSC_BTA_SYNC_INTERVAL_TIME);
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Sleep Insights");
    }

    /**
     * Clearing every pending post and nulling mHandler ends the refresh loop (refreshRunnable and
     * renderChart both check for null) before the looper thread is quit.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Stop check update on removed from activity
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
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

    /**
     * Resolves the device from the registration id in the arguments. If the id, the device or its
     * profile is missing, it finishes the activity and returns with mToDayTime still null, which
     * onCreateView checks before touching any view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mRegistrationID = bundle.getString("DEVICE_REG_ID");
        mAPIKey = bundle.getString("string_PortalToken");
        if (mRegistrationID != null) {
            mDevice = DeviceSingleton.getInstance().getDeviceByRegId(mRegistrationID);
        } else {
            getActivity().finish();
            return;
        }

        if (mDevice == null || mDevice.getProfile() == null) {
            getActivity().finish();
            return;
        }
        mBTATask = new BTATask(mAPIKey, mDevice, mContext, mBTAInterface);
        // Plan length in days decides how far back the user may go: it sets the toggle visibility,
        // mAllowAccessDateTime and the date picker's range. With no plan info it stays at
        // DEFAULT_PLAN_DAYS.
        String planId = mDevice.getProfile().getPlanId();
        SubscriptionDetailInfo subscriptionDetailInfo = UserProperty.getInstance().getSubscriptionPlanInfoByPlanId(planId);
        if (subscriptionDetailInfo != null) {
            mPlanDays = subscriptionDetailInfo.getCloudStorageDays();
        }
        mDeviceTimeZone = mDevice.getProfile().getTimeZone();
        mDeviceDateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(mDeviceTimeZone)));


        // Initial windows, in the device zone. If it is Wednesday 10:00 there, the day window runs
        // from Tuesday 00:00 to Wednesday 10:00, and the week window from the previous Thursday
        // 00:00:00.001 to Wednesday 10:00.
        mToDayTime = DateTime.now(mDeviceDateTimeZone);
        mFromDayTime = DateTime.now(mDeviceDateTimeZone).minusDays(1).withTimeAtStartOfDay();
        mAllowAccessDateTime = mToDayTime.minusDays(mPlanDays).withTime(0, 0, 0, 0);
        mLastRefreshTime = DateTime.now(mDeviceDateTimeZone);

        mToWeekTime = DateTime.now(mDeviceDateTimeZone);
        mFromWeekTime = DateTime.now(mDeviceDateTimeZone).minusDays(6).withTime(0, 0, 0, 1);
        // Executor for Futures.addCallback that posts each callback to the main looper, so the
        // chart and the lists are touched on the UI thread.
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainThreadHandler.post(command);
            }
        };
    }

    /**
     * The layout is always inflated. It is filled only when onCreate found a device; otherwise the
     * bare view is returned while the activity finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_insight_details, container, false);
        if (mToDayTime == null) {
            return view;
        }
        current = getResources().getConfiguration().locale;
        initializeView(view);
        // Created after initializeView, so the first configurePromoSubscriptionView call inside
        // initializeView cannot yet forward the trial status to it. Later calls can.
        mEventHistoryFragment = EventHistoryFragment.newInstance(2);
        mEventHistoryFragment.setSelectedDevice(mRegistrationID);
        return view;
    }


    /**
     * Marks a load as running. It disables the date spinner and removes its drop-down icon so no
     * other week can be picked mid-load. syncProgressStop reverses each step, and renderChart
     * calls it on both the data and no-data paths.
     */
    private void syncProcessStart() {
        isSyncInProcess = true;
        if (mDateSelectionSpinner != null) {
            mDateSelectionSpinner.setEnabled(false);
            LinearLayout layout = (LinearLayout) mDateSelectionSpinner.getSelectedView();
            if (layout != null) {
                TextView spinnerTv = layout.findViewById(R.id.date_row_tv);
                spinnerTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void syncProgressStop() {
        isSyncInProcess = false;
        if (mDateSelectionSpinner != null) {
            mDateSelectionSpinner.setEnabled(true);
            LinearLayout layout = (LinearLayout) mDateSelectionSpinner.getSelectedView();
            if (layout != null) {
                TextView spinnerTv = layout.findViewById(R.id.date_row_tv);
                if (spinnerTv != null) {
                    spinnerTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_icon, 0);
                }
            }
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * With a non-empty plan list, an active subscription makes the trial status NOTAPPLICABLE. An
     * inactive one, or a null or empty list, falls through to the device's own trial state.
     */
    private void checkFreeTrialAndSubscription() {
        String portalID = HubbleApplication.AppConfig.getString("string_PortalUsrId", "");
        List<UserPlan> subscriptionList = UserProperty.getInstance().getUserPlanList();
        boolean isSubscriptionActive = true;
        if (subscriptionList != null && subscriptionList.size() > 0) {
            isSubscriptionActive = Util.checkActiveSubscription(mContext, subscriptionList, portalID);
            if (isSubscriptionActive) {
                mFreeTrialStatus = SubscriptionUtil.FREETRIAL.NOTAPPLICABLE;
                setFreeTrialStatusOnFragment(mFreeTrialStatus);
            } else {
                checkFreeTrialStatus();
            }
        } else {
            checkFreeTrialStatus();
        }
    }

    /**
     * Checks in order: a status of "active" gives ACTIVE; "expired" or a quota under 1 gives
     * EXPIRED; a positive quota with no plan id or a free plan gives AVAILABLE. A positive quota
     * on a paid plan with no trial status keeps NOTAPPLICABLE.
     */
    private void checkFreeTrialStatus() {
        mFreeTrialStatus = SubscriptionUtil.FREETRIAL.NOTAPPLICABLE;
        boolean isFreeTrialActive = mDevice.getProfile().getDeviceFreeTrial() != null && "active".equals(mDevice.getProfile().getDeviceFreeTrial().getStatus());
        boolean isFreeTrialExpired = mDevice.getProfile().getDeviceFreeTrial() != null && "expired".equals(mDevice.getProfile().getDeviceFreeTrial().getStatus());
        String planId = mDevice.getProfile().getPlanId();
        if (isFreeTrialActive) {
            mFreeTrialStatus = SubscriptionUtil.FREETRIAL.ACTIVE;
        } else if (isFreeTrialExpired || mDevice.getProfile().getFreeTrialQuota() < 1) {
            mFreeTrialStatus = SubscriptionUtil.FREETRIAL.EXPIRED;
        } else if (mDevice.getProfile().getFreeTrialQuota() > 0 && (planId == null || planId.isEmpty() || SubscriptionUtil.isFreePlan(planId))) {
            mFreeTrialStatus = SubscriptionUtil.FREETRIAL.AVAILABLE;
        }
        setFreeTrialStatusOnFragment(mFreeTrialStatus);
    }

    /**
     * Pushes the status and available slot count to the history fragment, which shows its own
     * daily-summary state. This does nothing while that fragment does not exist yet.
     */
    private void setFreeTrialStatusOnFragment(SubscriptionUtil.FREETRIAL freetrial) {
        int slot = SubscriptionUtil.getAvailableSlot();
        if (mEventHistoryFragment != null) {
            mEventHistoryFragment.setFreeTrialStatus(freetrial);
            mEventHistoryFragment.setDailySummaryData(freetrial, mDevice, slot);
        }
    }


    /**
     * Wires every view, then starts the first load. The spinner shows before the chart is set up,
     * the toggle and title are filled from the current mode, the promo state is computed, and
     * syncDayAggregateEvent fetches today and yesterday.
     */
    private void initializeView(View view) {
        // Looked up on the activity, not the inflated view. It is the anchor for every snackbar
        // this fragment shows.
        mRootLayout = getActivity().findViewById(R.id.sleep_insight_root_layout);
        mProgressBar = view.findViewById(R.id.sleep_insight_loading_progress_bar);

        int colorCode = getResources().getColor(R.color.text_blue);
        mProgressBar.getProgressDrawable().setColorFilter(colorCode, PorterDuff.Mode.SRC_IN);
        syncProcessStart();

        mDayWeekOptionLayout = view.findViewById(R.id.sleep_insight_day_week_option_layout);
        mDateSelectionSpinner = view.findViewById(R.id.sleep_week_spinner);
        mDateSelectionSpinner.setVisibility(View.GONE);

        // Returning false lets the spinner still handle the touch and open its list. The
        // background swap on finger-up is reverted in the item listener.
        mDateSelectionSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mDateSelectionSpinner.setBackground(getResources().getDrawable(R.drawable.rounded_date_top_bg));
                }

                return false;
            }
        });

        mDayWeekTv = view.findViewById(R.id.sleep_day_tv);

        mDayOptionTv = view.findViewById(R.id.sleep_insight_day_tv);
        mDayOptionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a load is running or when the day view is already shown. Otherwise
                // it flips the mode, redraws the header for the day view and reloads the day data.
                if (isSyncInProcess || isShowingDayDetails) {
                    return;
                }
                isShowingDayDetails = true;
                populateDayWeekOption();
                syncProcessStart();
                syncDayAggregateEvent();
            }
        });
        mWeekOptionTv = view.findViewById(R.id.sleep_insight_week_tv);
        mWeekOptionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the day toggle. It reloads with the current week window, which is the
                // fixed last seven days or the week the spinner just selected.
                if (isSyncInProcess || !isShowingDayDetails) {
                    return;
                }
                isShowingDayDetails = false;
                populateDayWeekOption();
                syncProcessStart();
                syncWeekAggregateEvent();
            }
        });
        mBarChart = view.findViewById(R.id.sleep_insight_barchart_view);
        mBarChart.setOnChartGestureListener(this);
        mBarChart.setOnChartValueSelectedListener(this);
        mBarChart.setXAxisRenderer(new HubbleXAxisRenderer(mBarChart.getViewPortHandler(), mBarChart.getXAxis(),
                mBarChart.getTransformer(YAxis.AxisDependency.LEFT)));
        mBarChart.setNoDataText(getString(R.string.no_chart_available));
        mBarChart.setNoDataTextColor(getResources().getColor(R.color.text_red));
        mBarChart.setDragDecelerationFrictionCoef(0.9f);
        mActivitySummary1RL = view.findViewById(R.id.sleep_insight_activity_summary_1_rl);
        mActivitySummaryDate1Tv = view.findViewById(R.id.sleep_insight_activity_summary_date_1_tv);
        mActivitySummaryPeak1Tv = view.findViewById(R.id.sleep_insight_activity_summary_peak_1_tv);
        mActivitySummaryTotal1Tv = view.findViewById(R.id.sleep_insight_activity_summary_total_1_tv);
        mActivitySummaryTotalText1Tv = view.findViewById(R.id.sleep_insight_activity_summary_total_text_1_tv);
        mActivitySummaryPeakTitle1Tv = view.findViewById(R.id.sleep_insight_activity_summary_peak_title_1_tv);
        mActivitySummary2RL = view.findViewById(R.id.sleep_insight_activity_summary_2_rl);
        mActivitySummaryDate2Tv = view.findViewById(R.id.sleep_insight_activity_summary_date_2_tv);
        mActivitySummaryPeak2Tv = view.findViewById(R.id.sleep_insight_activity_summary_peak_2_tv);
        mActivitySummaryTotal2Tv = view.findViewById(R.id.sleep_insight_activity_summary_total_2_tv);
        mActivitySummaryTotalText2Tv = view.findViewById(R.id.sleep_insight_activity_summary_total_text_2_tv);
        mActivitySummaryPeakTitle2Tv = view.findViewById(R.id.sleep_insight_activity_summary_peak_title_2_tv);
        mAxisTitleNoDataTv = view.findViewById(R.id.sleep_insight_no_data_tv);
        mAxisTitleNoDataTv.setVisibility(View.GONE);

        mEventSummaryLayout = view.findViewById(R.id.bed_time_event_list_layout);
        // Opens the full event history in place of this fragment through the hosting activity. The
        // history fragment was already created in onCreateView.
        mEventSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    ((SleepInsightActivity) mContext).switchFragment(mEventHistoryFragment, true);
                }
            }
        });
        mTodayEventsSync = false;
        mDatePickerFragment = DatePickerFragment.newInstance(mPlanDays, CommonUtil.getCameraTimeZone(mDeviceTimeZone));
        // Replaces the day window with the chosen date, reloads the chart online as a new query
        // (cancelling any pending day future), and reloads the summaries for that single day.
        mDatePickerFragment.setListener(new DatePickerFragment.DatePickerFragmentInterface() {
            @Override
            public void onDateChosen(int year, int month, int dayOfMonth) {
                // The picker's month is zero-based while Joda's withDate expects 1–12, so it is
                // shifted. For example, January arrives as 0 and becomes 1.
                if (month <= 11) {
                    month += 1;
                }

                // The date is applied in the device zone, so the window covers that calendar day
                // at the camera, whatever the phone's zone.
                DateTime selectedDate = new DateTime().withZone(mDeviceDateTimeZone).withDate(year, month, dayOfMonth);
                mFromDayTime = selectedDate.withTime(0, 0, 0, 1);
                mToDayTime = selectedDate.withTime(23, 59, 59, 999);
                SimpleDateFormat formatter = new SimpleDateFormat(getResources().getString(R.string.sleep_activity_day_date), Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(mDeviceTimeZone)));
                mDateTitlePair = null;
                mDayWeekTv.setText(formatter.format(mToDayTime.toDate()));
                syncProcessStart();
                updateEventChartForPeriod(mFromDayTime, mToDayTime, false, false, true);
                syncDaySummaryEvent();
            }
        });
        mNewInsightInfoLayout = view.findViewById(R.id.new_insight_info_layout);
        // Opens the summary view for the day that ends the current window and logs an analytics
        // event.
        mNewInsightInfoLayout.setOnClickListener(v -> {
            ((SleepInsightActivity) requireActivity()).gotoSummaryView(mToDayTime);
            HubbleApplication.getAnalyticsManager().trackEvent("view_halo_insight");
        });
        mNewInsightInfoLayout.setVisibility(View.VISIBLE);
        mSubscriptionPromoUtil = new SubscriptionPromoUtil();
        // This order matters: the chart is configured before the first render, the header needs
        // the mode, and the promo view must exist before configurePromoSubscriptionView sets its
        // visibility and listener.
        initializeBarChart();
        populateDayWeekOption();
        mPromoSubscriptionView = view.findViewById(R.id.daily_summary_iv);
        configurePromoSubscriptionView();
        syncDayAggregateEvent();
        if (!CommonUtil.isInternetAvailable(mContext)) {
            PublicDefine.showSnackBar(mContext, true, mRootLayout, getResources().getString(R.string.dialog_no_network_enabled), null, null);
        }
    }

    /**
     * Recomputes slots, free-plan flag and trial status, then picks the daily-summary state. A
     * video-analytics plan gives ACTIVE; otherwise a user plan with video summary gives
     * NOTAPPLIED; otherwise a trial that is not active gives PROMOT; otherwise UNAVAILABLE, which
     * hides the button. It is called again after a trial or plan is enabled.
     */
    private void configurePromoSubscriptionView() {
        mSlotsRemaining = SubscriptionUtil.getAvailableSlot();
        SubscriptionDetailInfo subscriptionDetailInfo = null;
        if (mDevice != null && mDevice.getProfile() != null) {
            subscriptionDetailInfo = UserProperty.getInstance().getSubscriptionPlanInfoByPlanId(mDevice.getProfile().getPlanId());
        }

        if (mDevice != null && mDevice.getProfile() != null) {
            isFreePlan = SubscriptionUtil.isFreePlan(mDevice.getProfile().getPlanId());
        }
        // Must run before the state choice below, because the PROMOT branch reads the
        // mFreeTrialStatus it sets.
        checkFreeTrialAndSubscription();

        boolean isActiveSubscription = (subscriptionDetailInfo != null) && subscriptionDetailInfo.isVideoAnalytics();
        if (isActiveSubscription) {
            mDailySummaryStatus = SubscriptionUtil.DAILYSUMMARY.ACTIVE;
            mPromoSubscriptionView.setVisibility(View.VISIBLE);
        } else {
            if (SubscriptionUtil.isVideoSummaryForUserPlan()) {
                mDailySummaryStatus = SubscriptionUtil.DAILYSUMMARY.NOTAPPLIED;
                mPromoSubscriptionView.setVisibility(View.VISIBLE);
            } else if (mFreeTrialStatus != SubscriptionUtil.FREETRIAL.ACTIVE) {
                mDailySummaryStatus = SubscriptionUtil.DAILYSUMMARY.PROMOT;
                mPromoSubscriptionView.setVisibility(View.VISIBLE);
            } else {
                mDailySummaryStatus = SubscriptionUtil.DAILYSUMMARY.UNAVAILABLE;
                mPromoSubscriptionView.setVisibility(View.GONE);
            }
        }
        mPromoSubscriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPromoSubscriptionView();
            }
        });
    }

    /**
     * Handles a tap on the daily-summary button by its state. ACTIVE opens the event summary
     * fragment, PROMOT offers a subscription (with a trial when one is AVAILABLE), and NOTAPPLIED
     * applies an existing plan if a slot is free, otherwise shows the subscription dialog with no
     * trial. UNAVAILABLE ignores the tap.
     */
    private void onClickPromoSubscriptionView() {
        Fragment fragment;
        switch (mDailySummaryStatus) {
            case UNAVAILABLE:
                break;
            case ACTIVE:
                fragment = EventSummaryFragment.newInstance(257, mDevice.getProfile().getRegistrationId());
                if (getActivity() != null) {
                    ((SleepInsightActivity) getActivity()).switchFragment(fragment, true);
                }
                break;
            case PROMOT:
                // The trial offer appears in the dialog only when checkFreeTrialStatus found a
                // quota on a free or missing plan.
                boolean isFreeTrialAvailable = (mFreeTrialStatus == SubscriptionUtil.FREETRIAL.AVAILABLE);
                if (mSubscriptionPromoUtil == null) {
                    mSubscriptionPromoUtil = new SubscriptionPromoUtil();
                }
                mSubscriptionPromoUtil.showSubscriptionDialog(mContext, mDevice.getProfile().getRegistrationId(),
                        mDevice.getProfile().getPendingFreeTrialDays(), mDevice.getProfile().getModelId(), isFreeTrialAvailable,
                        new FreeTrialOfferUtil.FreeTrialListener() {
                            @Override
                            public void onEnableFreeTrialClick(Device device) {
                                // Instead of getting device get current reference change status and check subscription status.
                                mFreeTrialStatus = SubscriptionUtil.FREETRIAL.ACTIVE;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDevice = device;
                                            configurePromoSubscriptionView();
                                        }
                                    });
                                }
                            }
                        }, 3, "sleepInsight", UserProperty.getInstance().isLifeTimePlanPresent());
                break;
            case NOTAPPLIED:
                if (mSubscriptionPromoUtil == null) {
                    mSubscriptionPromoUtil = new SubscriptionPromoUtil();
                }
                // A slot means the user owns a plan that is not yet on this device, so it can be
                // applied directly. With no slot, only the purchase dialog is left.
                if (mSlotsRemaining > 0) {
                    mSubscriptionPromoUtil.showSubscriptionDialogToApplyPlan(mContext, mDevice.getProfile().getModelId(), mDevice.getProfile().getRegistrationId(),
                            new SubscriptionPromoUtil.ApplyPlanClickListener() {
                                @Override
                                public void onApplyPlan(boolean isPlanApplied) {
                                    // The device is reloaded from the singleton so its profile
                                    // shows the new plan, and the promo view is rebuilt.
                                    // isFreePlan is set to false after
                                    // configurePromoSubscriptionView, so it overrides whatever
                                    // that call computed.
                                    if (isPlanApplied) {
                                        mDevice = DeviceSingleton.getInstance().getDeviceByRegId(mRegistrationID);
                                        configurePromoSubscriptionView();
                                        isFreePlan = false;
                                    }
                                    showPlanSuccessFailure(isPlanApplied);
                                }
                            }, 9);
                } else {
                    mSubscriptionPromoUtil.showSubscriptionDialog(mContext, mDevice.getProfile().getRegistrationId(),
                            mDevice.getProfile().getPendingFreeTrialDays(), mDevice.getProfile().getModelId(), false,
                            new FreeTrialOfferUtil.FreeTrialListener() {
                                @Override
                                public void onEnableFreeTrialClick(Device device) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDevice = device;
                                            configurePromoSubscriptionView();
                                        }
                                    });
                                }
                            }, 8, "sleepInsight", UserProperty.getInstance().isLifeTimePlanPresent());
                }
                break;
        }
    }

    /**
     * The apply-plan callback may come from a non-UI thread, so the snackbar is posted to the UI
     * thread. It is skipped if the fragment has lost its context by then.
     */
    private void showPlanSuccessFailure(boolean isPlanApplied) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        if (isPlanApplied) {
                            PublicDefine.showSnackBar(mContext, mRootLayout, getResources().getString(R.string.plan_applied), null, null);
                        } else {
                            PublicDefine.showSnackBar(mContext, true, mRootLayout, getResources().getString(R.string.error_occurred_plan_applied), null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Redraws the header for the current mode. In day mode it shows the date with a calendar icon
     * that opens the picker. In week mode it shows either a fixed seven-day label (plans of 2–7
     * days) or a spinner of calendar weeks back to mAllowAccessDateTime. It does not load data.
     */
    private void populateDayWeekOption() {
        // INVISIBLE, not GONE, keeps the toggle's space in the layout on one-day plans.
        if (mPlanDays > DEFAULT_PLAN_DAYS) {
            mDayWeekOptionLayout.setVisibility(View.VISIBLE);
        } else {
            mDayWeekOptionLayout.setVisibility(View.INVISIBLE);
        }
        if (isShowingDayDetails) {
            SimpleDateFormat formatter = new SimpleDateFormat(getResources().getString(R.string.sleep_activity_day_date), Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(mDeviceTimeZone)));
            mDayWeekTv.setText(formatter.format(mToDayTime.toDate()));
            mDayWeekTv.setVisibility(View.VISIBLE);
            mDayWeekTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar, 0);
            mDayWeekTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker's own open flag blocks a second show() while the dialog is
                    // already up, for example after a double tap.
                    if (!mDatePickerFragment.getIsDialogOpen() && getActivity() != null) {
                        mDatePickerFragment.setIsDialogOpen(true);
                        mDatePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
                    }
                }
            });

            mDateSelectionSpinner.setVisibility(View.GONE);
            mWeekOptionTv.setTextColor(getResources().getColor(R.color.color_text_gray));
            mDayOptionTv.setTextColor(getResources().getColor(R.color.text_blue));
            mActivitySummaryTotalText1Tv.setText(getResources().getString(R.string.total));
            mActivitySummaryTotalText2Tv.setText(getResources().getString(R.string.total));
            mActivitySummaryPeakTitle2Tv.setText(getResources().getString(R.string.peak_activity));
            mActivitySummaryPeakTitle1Tv.setText(getResources().getString(R.string.peak_activity));
            mAxisTitleNoDataTv.setVisibility(View.GONE);
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat(getResources().getString(R.string.sleep_activity_week_date), Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(mDeviceTimeZone)));
            if (mPlanDays > DEFAULT_PLAN_DAYS && mPlanDays <= PLAN_DAY_WEEK) {
                // Six days in milliseconds (6 × 86,400,000 = 518,400,000, which fits in an int).
                // Today included, the label covers seven days. Only the label changes;
                // mFromWeekTime keeps the window onCreate set.
                long aWeekAgoLong = System.currentTimeMillis() - (86400000 * 6);
                Date aWeekAgo = new Date(aWeekAgoLong);
                String weekString = String.format(getResources().getString(R.string.from_to), formatter.format(aWeekAgo), formatter.format(new Date()));
                mDayWeekTv.setText(weekString);
                mDayWeekTv.setOnClickListener(null);
                mDayWeekTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mDateSelectionSpinner.setVisibility(View.GONE);
            } else {
                mDayWeekTv.setVisibility(View.GONE);
                mDayWeekTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mDateSelectionSpinner.setVisibility(View.VISIBLE);
                mWeekDateList = new ArrayList<>();
                // Builds the current calendar week in the camera zone. The calendar is moved back
                // to the locale's first weekday at 00:00. With Sunday first and today Wednesday,
                // DAY_OF_WEEK 4 minus 1 moves it back 3 days, and the end is 6 days later at
                // 23:59:59.999 (Saturday).
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(mDeviceTimeZone)));
                cal.set(Calendar.MILLISECOND, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.add(Calendar.DATE, -(cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek()));
                Date startDate = cal.getTime();


                cal.add(Calendar.DATE, 6);
                cal.set(Calendar.MILLISECOND, 999);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                Date endDate = cal.getTime();
                DateTime startWeekDate = new DateTime(startDate.getTime(), mDeviceDateTimeZone);
                DateTime endWeekDate = new DateTime(endDate.getTime(), mDeviceDateTimeZone);
                // The current week becomes the active window, so switching to week mode loads this
                // week until the spinner picks another.
                mFromWeekTime = startWeekDate;
                mToWeekTime = endWeekDate;

                String fromToDate = String.format(getResources().getString(R.string.from_to), getDateMonth(startWeekDate, false), getDateMonth(endWeekDate, false));
                mWeekDateList.add(new WeekDate(startWeekDate, endWeekDate, fromToDate));
                // Adds earlier weeks, newest first, stepping back 7 days. A start that falls
                // before the allowed date is clamped to it, which makes the last week partial and
                // ends the loop. For a 30-day plan with this week starting 3 days ago, the starts
                // are 3, 10, 17 and 24 days ago, then a clamped 30 days ago: five entries.
                while (startWeekDate.isAfter(mAllowAccessDateTime) && !startWeekDate.withTime(0, 0, 0, 0).isEqual(mAllowAccessDateTime.withTime(0, 0, 0, 0))) {
                    startWeekDate = startWeekDate.minusDays(7);
                    endWeekDate = endWeekDate.minusDays(7);
                    if (startWeekDate.isBefore(mAllowAccessDateTime)) {
                        startWeekDate = mAllowAccessDateTime;
                    }


                    fromToDate = String.format(getResources().getString(R.string.from_to), getDateMonth(startWeekDate, false), getDateMonth(endWeekDate, false));
                    mWeekDateList.add(new WeekDate(startWeekDate, endWeekDate, fromToDate));
                }
                mDaySelectionAdapter = new DaySelectionSpinner(mContext, mWeekDateList);
                mDateSelectionSpinner.setEnabled(true);
                LinearLayout layout = (LinearLayout) mDateSelectionSpinner.getSelectedView();
                if (layout != null) {
                    TextView spinnerTv = layout.findViewById(R.id.date_row_tv);
                    if (spinnerTv != null) {
                        spinnerTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_icon, 0);
                    }
                }
                // The listener is removed while the adapter and selection are set, so these
                // programmatic changes start no load. It is attached again afterwards.
                mDateSelectionSpinner.setOnItemSelectedListener(null);
                mDateSelectionSpinner.setAdapter(mDaySelectionAdapter);
                if (mDateWeekSelectedPosition != -1) {
                    mDateSelectionSpinner.setSelection(mDateWeekSelectedPosition);
                } else {
                    mDateSelectionSpinner.setSelection(0, false);
                }
                mDateSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Saves the position so a later rebuild can restore it, adopts that week as
                    // the window and loads it online as a new query.
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mDateSelectionSpinner.setBackground(getResources().getDrawable(R.drawable.rounded_date_bg));
                        mDateWeekSelectedPosition = position;
                        WeekDate weekDate = mWeekDateList.get(position);
                        mFromWeekTime = weekDate.getStartWeekDateTime();
                        mToWeekTime = weekDate.getEndWeekDateTime();
                        syncProcessStart();
                        updateEventChartForPeriod(mFromWeekTime, mToWeekTime, false, true, true);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        mDateSelectionSpinner.setBackground(getResources().getDrawable(R.drawable.rounded_date_bg));
                    }

                });
            }


            mWeekOptionTv.setTextColor(getResources().getColor(R.color.text_blue));
            mDayOptionTv.setTextColor(getResources().getColor(R.color.color_text_gray));
            mActivitySummaryTotalText1Tv.setText(getResources().getString(R.string.weekly_total));
            mActivitySummaryTotalText2Tv.setText(getResources().getString(R.string.weekly_total));
            mActivitySummaryPeakTitle2Tv.setText(getResources().getString(R.string.active_day));
            mActivitySummaryPeakTitle1Tv.setText(getResources().getString(R.string.active_day));
            mAxisTitleNoDataTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Background chain for the default day view. A blocking online fetch of today is followed by a
     * render of today, then blocking fetches of all of yesterday and of the whole window, and
     * finally a render of the whole window. The values assigned to
     * mDayActivityAggregateDataEventList here are replaced again by the render callbacks.
     * syncDaySummaryEvent is started at once on the calling thread and runs alongside.
     */
    private void syncDayAggregateEvent() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    // Today is fetched first, so the chart can show the current day before
                    // yesterday's data arrives.
                    mDayActivityAggregateDataEventList = syncDayAggregateEvent(false, mToDayTime.withTime(0, 0, 0, 0), mToDayTime);
                    if (mContext != null) {
                        ((SleepInsightActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (DEBUG)
                                    Log.d(TAG, "onPostExecute current day");
                                updateEventChartForPeriod(mToDayTime.withTime(0, 0, 0, 0), mToDayTime, true, false, false);

                            }
                        });
                    }
                    // The first call refreshes yesterday online. The second uses the flag that
                    // selects the offline blocking query, over the whole yesterday-to-now window.
                    mDayActivityAggregateDataEventList = syncDayAggregateEvent(false, mFromDayTime, mFromDayTime.withTime(23, 59, 59, 999));
                    mDayActivityAggregateDataEventList = syncDayAggregateEvent(true, mFromDayTime, mToDayTime);
                    if (mContext != null) {
                        ((SleepInsightActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (DEBUG)
                                    Log.d(TAG, "onPostExecute previous day");
                                updateEventChartForPeriod(mFromDayTime, mToDayTime, true, false, false);
                            }
                        });
                    }
                }
            }
        });
        syncDaySummaryEvent();
    }


    /**
     * Builds a label from the day of month and its suffix, with the month on a new line in full
     * when isShowMonth is true, or abbreviated after a space otherwise. The day number (1–31)
     * indexes PublicDefine.DATE_SUFFIX directly, so that array must reach index 31.
     */
    public static String getDateMonth(DateTime date, boolean isShowMonth) {
        int day = Integer.parseInt(date.toString(DAY_FORMATTER));
        String dayAndMonth = day + PublicDefine.DATE_SUFFIX[day];
        if (isShowMonth) {
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            dayAndMonth = dayAndMonth + "\n" + monthFormat.format(date.toDate());
        } else {
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
            dayAndMonth = dayAndMonth + " " + monthFormat.format(date.toDate());
        }
        return dayAndMonth;
    }


    /**
     * Fetches the server's day summaries on a background thread, then fills the two cards on the
     * UI thread. Card 1 is the earlier day and appears only with data; card 2 is the window's last
     * day and always shows its date. The fetched values sit in fields so the posted block can read
     * them.
     */
    private void syncDaySummaryEvent() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    // Days of the month decide how many summaries to fetch. For yesterday-to-today
                    // the numbers differ and both days are fetched; after a date pick both ends
                    // fall on the same date, so only one is fetched and card 1 is hidden.
                    int previousDate = mFromDayTime.getDayOfMonth();
                    int currentDate = mToDayTime.getDayOfMonth();
                    String previousDay = mFromDayTime.toString(DATE_FORMATTER);
                    String currentDay = mToDayTime.toString(DATE_FORMATTER);
                    Log.d(TAG, " previousDate1 :- " + previousDate + " currentDate : " + currentDate);
                    mDayPreviousSummary = null;
                    mDayCurrentSummary = null;
                    if (previousDate != currentDate) {
                        // An exception here is only logged, and a summary that failed to load
                        // stays empty.
                        try {
                            mDayPreviousSummary = Api.getInstance().getService().getDaySummaryEvent(mAPIKey, previousDay, mRegistrationID);
                            mDayCurrentSummary = Api.getInstance().getService().getDaySummaryEvent(mAPIKey, currentDay, mRegistrationID);
                        } catch (Exception ex) {
                            Log.e(TAG, Log.getStackTraceString(ex));
                        }
                    } else {
                        mDayPreviousSummary = null;
                        try {
                            mDayCurrentSummary = Api.getInstance().getService().getDaySummaryEvent(mAPIKey, currentDay, mRegistrationID);
                        } catch (Exception ex) {
                            Log.e(TAG, Log.getStackTraceString(ex));
                        }
                    }
                    // Checked twice, once before posting and once inside the block, because the
                    // fragment may detach while the call or the post is pending.
                    if (getContext() != null) {
                        ((SleepInsightActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getContext() == null) {
                                    return;
                                }
                                SimpleDateFormat sdf;
                                // The 12-hour setting (default true) picks the localized time
                                // pattern; otherwise 24-hour HH:mm. Either way times are shown in
                                // the camera zone.
                                if (CommonUtil.getSettingInfo(mContext, "timefomat_12", true)) {
                                    sdf = new SimpleDateFormat(getResources().getString(R.string.time_format_locale), Locale.getDefault());
                                } else {
                                    sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                }
                                sdf.setTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(mDeviceTimeZone)));
                                if (mDayPreviousSummary != null && mDayPreviousSummary.getDaySummary() != null) {
                                    mActivitySummaryDate1Tv.setText(getDateMonth(mFromDayTime, true));
                                    mActivitySummary1RL.setVisibility(View.VISIBLE);
                                    // Peak times are parsed into the device zone. A null result
                                    // shows the "no time" text and removes the card's click
                                    // handler.
                                    DateTime peakTime = PublicDefineGlob.getTime(mDayPreviousSummary.getDaySummary().getHighActivePeakTime(), mDeviceDateTimeZone);
                                    if (peakTime != null) {
                                        mActivitySummaryPeak1Tv.setText(sdf.format(new Date(peakTime.getMillis())));
                                        mActivitySummary1RL.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (mDrawData != null) {
                                                    HashMap<String, Integer> mapTimeAxis = mDrawData.getAxisMap();
                                                    if (mapTimeAxis != null) {
                                                        // Tapping the card finds the peak's chart index by
                                                        // its five-minute-rounded time label in DrawData's
                                                        // axis map and scrolls there, 3 units before it and
                                                        // clamped at 0. For example, index 40 scrolls to 37
                                                        // and index 2 to 0. Nothing happens if no chart has
                                                        // been drawn or the time has no index.
                                                        Integer index = mapTimeAxis.get(DrawData.getRoundToFiveStr(peakTime, CommonUtil.getSettingInfo(mContext, "timefomat_12", true)));
                                                        if (index != null) {
                                                            float xPos = index - MIDDLE_X_AXIS_VIEW;
                                                            if (xPos < 0) {
                                                                xPos = 0;
                                                            }
                                                            mBarChart.moveViewToAnimated(xPos, mBarChart.getBarData().getYMax(), YAxis.AxisDependency.RIGHT, 500L);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        mActivitySummaryPeak1Tv.setText(getResources().getString(R.string.no_time_day_date));
                                        mActivitySummary1RL.setOnClickListener(null);
                                    }
                                    // The summary's total is divided by 60 to get minutes, then
                                    // split into hours and minutes. For example, 7500 gives 125
                                    // minutes, shown as "2" and "5".
                                    int minutesOfSleep = (int) (mDayPreviousSummary.getDaySummary().getHighActiveTotalTime() / 60);
                                    if (minutesOfSleep >= MINUTES_IN_HOUR) {
                                        mActivitySummaryTotal1Tv.setText(String.format(getResources().getString(R.string.no_of_hour_minute), String.valueOf(minutesOfSleep / MINUTES_IN_HOUR), String.valueOf(minutesOfSleep % MINUTES_IN_HOUR)));
                                    } else {
                                        mActivitySummaryTotal1Tv.setText(String.format(getResources().getString(R.string.no_of_hour_minute), String.valueOf(0), String.valueOf(minutesOfSleep)));
                                    }
                                } else {
                                    mActivitySummary1RL.setVisibility(View.GONE);
                                }
                                // The current-day card's date is set even without data, so the
                                // card never shows a stale date. Missing data only swaps its
                                // values for the "no time" text.
                                mActivitySummaryDate2Tv.setText(getDateMonth(mToDayTime, true));
                                if (mDayCurrentSummary != null && mDayCurrentSummary.getDaySummary() != null) {
                                    DateTime peakTime = PublicDefineGlob.getTime(mDayCurrentSummary.getDaySummary().getHighActivePeakTime(), mDeviceDateTimeZone);
                                    if (peakTime != null) {
                                        mActivitySummaryPeak2Tv.setText(sdf.format(new Date(peakTime.getMillis())));
                                        mActivitySummary2RL.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (mDrawData != null) {
                                                    HashMap<String, Integer> mapTimeAxis = mDrawData.getAxisMap();
                                                    if (mapTimeAxis != null) {
                                                        Integer index = mapTimeAxis.get(DrawData.getRoundToFiveStr(peakTime, CommonUtil.getSettingInfo(mContext, "timefomat_12", true)));
                                                        if (index != null) {
                                                            float xPos = index - MIDDLE_X_AXIS_VIEW;
                                                            if (xPos < 0) {
                                                                xPos = 0;
                                                            }
                                                            mBarChart.moveViewToAnimated(xPos, mBarChart.getBarData().getYMax(), YAxis.AxisDependency.RIGHT, 500L);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        mActivitySummaryPeak2Tv.setText(getResources().getString(R.string.no_time_day_date));
                                        mActivitySummary2RL.setOnClickListener(null);
                                    }
                                    int minutesOfSleep = (int) (mDayCurrentSummary.getDaySummary().getHighActiveTotalTime() / 60);
                                    if (minutesOfSleep >= MINUTES_IN_HOUR) {
                                        mActivitySummaryTotal2Tv.setText(String.format(getResources().getString(R.string.no_of_hour_minute), String.valueOf(minutesOfSleep / MINUTES_IN_HOUR), String.valueOf(minutesOfSleep % MINUTES_IN_HOUR)));
                                    } else {
                                        mActivitySummaryTotal2Tv.setText(String.format(getResources().getString(R.string.no_of_hour_minute), String.valueOf(0), String.valueOf(minutesOfSleep)));
                                    }
                                } else {
                                    mActivitySummaryPeak2Tv.setText(getResources().getString(R.string.no_time_day_date));
                                    mActivitySummaryTotal2Tv.setText(getResources().getString(R.string.no_time_day_date));
                                }

                            }
                        });
                    }
                }
            }
        });


    }

    /**
     * Fetches the current week window online in a blocking call, then asks for the offline week
     * aggregates of the same window and renders them on the UI thread. It is not a new query, so
     * no pending future is cancelled.
     */
    private void syncWeekAggregateEvent() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    mWeekActivityAggregateDataEventList = syncWeekAggregateEvent(false);
                    if (mContext == null) {
                        return;
                    }
                    ((SleepInsightActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateEventChartForPeriod(mFromWeekTime, mToWeekTime, true, true, false);
                        }
                    });


                }
            }
        });
    }

    ListenableFuture<List<ActivityDayEventAggregate>> mListenableDayEventFuture;
    ListenableFuture<List<ActivityWeekEventAggregate>> mListenableWeekEventFuture;
    // Make sure these calls are made in main thread

    private void updateEventChartForPeriod(
            DateTime fromDate,
            DateTime toDate,
            boolean isOffline,
            boolean isWeekSelected,
            boolean isNewQuery) {
        // Stops any refresh loop from an earlier render. The loop restarts only if this query
        // reaches the day branch of renderChart.
        mRefreshCounter = -1;
        if (DEBUG) {
            Log.d(TAG, "updateEventChartForPeriod");
        }
        // Week queries are never cancelled: each one replaces the stored future, and every
        // callback still renders. The last callback to run decides what the chart shows.
        if (isWeekSelected) {
            if (isOffline) {
                mListenableWeekEventFuture = mBTATask.queryOfflineWeekEventsAggregatePeriod(fromDate, toDate);
            } else {
                mListenableWeekEventFuture = mBTATask.queryOnlineWeekEventsAggregateForPeriod(fromDate, toDate);
            }
            // Success stores the list for this mode and clears the other. Failure clears both, so
            // renderChart draws the "no chart" state.
            Futures.addCallback(mListenableWeekEventFuture, new FutureCallback<List<ActivityWeekEventAggregate>>() {
                @Override
                public void onSuccess(List<ActivityWeekEventAggregate> data) {
                    mWeekActivityAggregateDataEventList = data;
                    mDayActivityAggregateDataEventList = null;
                    renderChart(fromDate, toDate, isWeekSelected);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.e(TAG, "Error when query bta events " + Log.getStackTraceString(throwable));
                    mWeekActivityAggregateDataEventList = null;
                    mDayActivityAggregateDataEventList = null;
                    renderChart(fromDate, toDate, isWeekSelected);
                }
            }, mResponsePoster);

        } else {
            // Only a new query (a date pick or a spinner change) cancels the previous day future.
            // A cancelled future completes its callback through onFailure.
            if (mListenableDayEventFuture != null) {
                if (isNewQuery) {
                    mListenableDayEventFuture.cancel(true);
                }
            }
            if (isOffline) {
                mListenableDayEventFuture = mBTATask.queryOfflineDayEventsAggregatePeriod(fromDate, toDate);
            } else {
                mListenableDayEventFuture = mBTATask.queryOnlineDayEventsAggregateForPeriod(fromDate, toDate);
            }
            Futures.addCallback(mListenableDayEventFuture, new FutureCallback<List<ActivityDayEventAggregate>>() {
                @Override
                public void onSuccess(List<ActivityDayEventAggregate> data) {
                    mDayActivityAggregateDataEventList = data;
                    mWeekActivityAggregateDataEventList = null;
                    renderChart(fromDate, toDate, isWeekSelected);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.e(TAG, "Error when query bta events " + Log.getStackTraceString(throwable));
                    mDayActivityAggregateDataEventList = null;
                    mWeekActivityAggregateDataEventList = null;
                    renderChart(fromDate, toDate, isWeekSelected);
                }
            }, mResponsePoster);
        }
    }

    /**
     * Rebuilds DrawData from whichever list the callback left non-null, then configures the chart
     * for the mode. Empty data clears the chart. Week data gets fixed seven-bar bars with no
     * markers. Day data gets a zoomed chart with the day separator, markers, highlights and the
     * refresh loop. Both paths then scroll to the latest data and stop the spinner.
     */
    private void renderChart(
            DateTime fromDate,
            DateTime toDate,
            boolean isWeekSelected
    ) {
        mDrawData = new DrawData(fromDate, toDate, mDayActivityAggregateDataEventList,
                mWeekActivityAggregateDataEventList, isWeekSelected,
                mDeviceTimeZone, CommonUtil.getSettingInfo(mContext, "timefomat_12", true));
        // Stops if the fragment was removed while the query ran. isAdded() is checked first, so
        // requireActivity() is reached only when an activity exists.
        if (!isAdded() || requireActivity() == null || mContext == null) {
            return;
        }
        ((SleepInsightActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty week list still draws a chart; only null counts as no data there. A day
                // list must be non-null and non-empty.
                if ((isWeekSelected && mWeekActivityAggregateDataEventList == null) ||
                        (!isWeekSelected && (mDayActivityAggregateDataEventList == null || mDayActivityAggregateDataEventList.size() == 0))) {
                    syncProgressStop();
                    mBarChart.clear();
                    mBarChart.setNoDataText(getString(R.string.no_chart_available));
                    mBarChart.setNoDataTextColor(getResources().getColor(R.color.text_red));
                } else {
                    // A new data set is built on every render, so colours, widths and highlights
                    // from the other mode do not carry over. Limit lines are removed first for the
                    // same reason.
                    HaloBarDataSet haloBarDataSet = new HaloBarDataSet(mDrawData.getEntries(), null);
                    if (isAdded()) {
                        haloBarDataSet.setHighLightColor(getResources().getColor(R.color.baby_active));
                        haloBarDataSet.setDrawValues(true);
                        haloBarDataSet.setDrawIcons(true);
                        haloBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                        BarData barData = new BarData(haloBarDataSet);
                        mBarChart.getXAxis().removeAllLimitLines();
                        // Week bars take two colours and grey shadows. Markers, highlights and the
                        // selection listener are all removed, so tapping a week bar does nothing.
                        if (isWeekSelected) {
                            haloBarDataSet.setColors(ContextCompat.getColor(mContext, R.color.baby_sleep),
                                    ContextCompat.getColor(mContext, R.color.baby_active));
                            mBarChart.setDrawBarShadow(true);
                            haloBarDataSet.setBarShadowColor(getResources().getColor(R.color.color_background_gray));
                            barData.setBarWidth(WEEK_BAR_WIDTH);
                            mBarChart.setData(barData);
                            mBarChart.getXAxis().setGranularity(1F);
                            mBarChart.getAxisLeft().setGranularity(1F);
                            mBarChart.resetZoom();
                            mBarChart.getAxisLeft().setAxisMaximum(WEEK_MAX_Y_AXIS_RANGE);
                            mBarChart.getAxisLeft().setAxisMinimum(WEEK_MIN_Y_AXIS_RANE);
                            mBarChart.setVisibleXRangeMaximum(WEEK_MAX_X_AXIS_ZOOM_IN);
                            mBarChart.setVisibleXRangeMinimum(WEEK_MIN_X_AXIS_ZOOM_OUT);
                            mBarChart.setHighlightFullBarEnabled(false);
                            mBarChart.highlightValues(null);
                            mBarChart.setMarker(null);
                            mBarChart.setDrawMarkers(false);
                            mBarChart.setOnChartValueSelectedListener(null);
                        } else {
                            // Day bars get three colours, the custom renderer and a marker view,
                            // and the value-selected listener is attached again since the week
                            // branch may have removed it.
                            haloBarDataSet.setColors(ContextCompat.getColor(mContext, R.color.baby_not_found),
                                    ContextCompat.getColor(mContext, R.color.baby_sleep),
                                    ContextCompat.getColor(mContext, R.color.baby_active));

                            barData.setBarWidth(DAY_BAR_WIDTH);
                            mBarChart.setData(barData);
                            mBarChart.setFitBars(true);
                            mBarChart.setDrawBarShadow(false);
                            mBarChart.getXAxis().setGranularity(DAY_X_AXIS_LABEL_INTERVAL);

                            // The widest view is every bar but one; the narrowest is six units.
                            // The zoom then asks for a factor of (xMax − 1) / 3 around the content
                            // centre: for xMax 289 that is 96, and the six-unit minimum set just
                            // before bounds how far it can go.
                            mBarChart.setVisibleXRangeMaximum(barData.getXMax() - 1);
                            mBarChart.setVisibleXRangeMinimum(DAY_MIN_X_AXIS_ZOOM_OUT);
                            mBarChart.zoom((barData.getXMax() - 1) / MIDDLE_X_AXIS_VIEW, 1,
                                    mBarChart.getViewPortHandler().getContentCenter().x,
                                    mBarChart.getViewPortHandler().getContentCenter().y);



                            // When the window spans two days, DrawData supplies the boundary index
                            // and a "first:second" label. Two dashed lines are drawn at that x:
                            // one labelled with the first part at top left, one with the second
                            // part at the default label position. Labels that do not split into
                            // exactly two parts remove the lines.
                            Pair<Long, String> dayxPair = mDrawData.getDaySeparatorPair();
                            if (dayxPair != null) {
                                mDateTitlePair = mDrawData.getDateTitleSeparatorPair();
                                mSeparatorIndex = dayxPair.first;
                                String dateMonth = dayxPair.second;
                                String[] dateMonthArr = dateMonth.split(":");
                                if (dateMonthArr.length == 2) {
                                    LimitLine ll = new LimitLine(mSeparatorIndex, dateMonthArr[0]);
                                    ll.setLineColor(getResources().getColor(R.color.text_gray));
                                    ll.setLineWidth(1f);
                                    ll.setTextColor(getResources().getColor(R.color.text_blue));
                                    ll.setTextSize(13f);
                                    ll.setXOffset(20f);
                                    ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                                    ll.enableDashedLine(20f, 10f, 0f);
                                    mBarChart.getXAxis().addLimitLine(ll);
                                    LimitLine ll1 = new LimitLine(mSeparatorIndex, dateMonthArr[1]);
                                    ll1.setLineColor(getResources().getColor(R.color.text_gray));
                                    ll1.setLineWidth(1f);
                                    ll1.setTextColor(getResources().getColor(R.color.text_blue));
                                    ll1.setTextSize(13f);
                                    ll1.setXOffset(20f);
                                    ll1.enableDashedLine(20f, 10f, 0f);
                                    mBarChart.getXAxis().addLimitLine(ll1);
                                } else {
                                    mBarChart.getXAxis().removeAllLimitLines();
                                }
                            } else {
                                mDateTitlePair = null;
                                mSeparatorIndex = -1;
                                mBarChart.getXAxis().removeAllLimitLines();
                            }
                            // Day mode uses a fixed 0–130 left axis with a label every 30 units,
                            // set after setData so they override the data-derived range.
                            mBarChart.getAxisLeft().setAxisMaximum(DAY_MAX_Y_AXIS_DEFAULT);
                            mBarChart.getAxisLeft().setGranularity(DAY_Y_AXIS_LABEL_INTERVAL);
                            mBarChart.getAxisLeft().setAxisMinimum(0F);
                            mBarChart.setRenderer(new HaloBarChartRenderer(mBarChart, mBarChart.getAnimator(), mBarChart.getViewPortHandler()));
                            HaloMarkerView mv = new HaloMarkerView(mContext, R.layout.halo_bar_marker_view, mDevice);
                            mBarChart.setMarker(mv);
                            mBarChart.setDrawMarkers(true);
                            // Replaces the chart's own touch handling with one that knows the
                            // 3-unit centring offset. It is set again on every day render.
                            mBarChart.setOnTouchListener(new HaloBarLineChartTouchListener(mBarChart,
                                    mBarChart.getViewPortHandler().getMatrixTouch(), MIDDLE_X_AXIS_VIEW));
                            mBarChart.setHighlightPerTapEnabled(true);
                            mBarChart.setOnChartValueSelectedListener(SleepInsightFragment.this);
                            // DrawData's highlight entries are applied together, one per
                            // highlighted bar. The loop only logs each entry's index and value.
                            if (mDrawData.getHighLightEntries() != null && mDrawData.getHighLightEntries().size() > 0) {
                                for (int i = 0; i < mDrawData.getHighLightEntries().size(); i++) {
                                    Log.d(TAG, "Data Index :- " + mDrawData.getHighLightEntries().get(i).getDataSetIndex() +
                                            " Count :-" + i + " Value :-" + mDrawData.getHighLightEntries().get(i).getY());
                                }
                                mBarChart.highlightValues(mDrawData.getHighLightEntries().
                                        toArray(new Highlight[mDrawData.getHighLightEntries().size()]));
                            }
                            // Starts the refresh loop: three redraws about 3, 4.5 and 6 seconds
                            // from now (see refreshRunnable). It is skipped when the fragment is
                            // stopped and mHandler is null.
                            mRefreshCounter = 0;
                            if (mHandler != null) {
                                mHandler.removeCallbacks(refreshRunnable);
                                mHandler.postDelayed(refreshRunnable, 1000 * 3);
                            }
                        }


                        mBarChart.setDrawGridBackground(false);
                        mBarChart.setDrawValueAboveBar(true);
                        mBarChart.setScaleYEnabled(false);
                        // Shared setup for both modes. X labels come from the entries, the left
                        // axis is hidden, and the value formatter returns an empty string so no
                        // numbers are drawn over the bars.
                        mBarChart.getXAxis().setValueFormatter(new XAxisValueFormatter(mDrawData.getEntries()));
                        mBarChart.getAxisLeft().setEnabled(false);
                        mBarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                        mBarChart.getXAxis().setTextColor(getResources().getColor(R.color.text_black));
                        mBarChart.getAxisLeft().setValueFormatter(new YValueFormatter());
                        haloBarDataSet.setValueFormatter(new IValueFormatter() {
                            @Override
                            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                return "";
                            }
                        });
                        // The entry animation runs while mTodayEventsSync is false, which
                        // initializeView sets.
                        if (!mTodayEventsSync) {
                            mBarChart.animateXY(2000, 2000);
                        }

                        // Scrolls so the last bar with data sits 5 units in from the left: a last
                        // valid entry of 120 scrolls to 115. With none, it scrolls to the last
                        // index.
                        float barChartMoveIndex;
                        if (mDrawData.getLastValidEntry() != -1) {
                            barChartMoveIndex = mDrawData.getLastValidEntry() - 5;
                        } else {
                            barChartMoveIndex = barData.getXMax() - 1;
                        }
                        mBarChart.moveViewToAnimated(barChartMoveIndex, mBarChart.getBarData().getYMax(), YAxis.AxisDependency.RIGHT, 1000);

                        mBarChart.notifyDataSetChanged();
                        mBarChart.invalidate();
                        // In week mode, card 2 shows the week range and DrawData's weekly total
                        // and most active day. Card 1 is made INVISIBLE because the week has only
                        // one summary.
                        if (isWeekSelected) {
                            String fromToDate = String.format(getResources().getString(R.string.from_to_next), getDateMonth(mFromWeekTime, false), getDateMonth(mToWeekTime, false));
                            mActivitySummaryDate2Tv.setText(fromToDate);
                            Pair<Long, String> weekDay = mDrawData.getWeekActiveAnalysis();
                            if (weekDay != null) {
                                // The weekly total in weekDay.first is divided by 60 and split
                                // like the day cards: 3,900 becomes 65 minutes, shown as "1" and
                                // "5".
                                int minutesOfSleep = (int) (weekDay.first / 60);
                                if (minutesOfSleep >= MINUTES_IN_HOUR) {
                                    mActivitySummaryTotal2Tv.setText(String.format(getResources().getString(R.string.no_of_hour_minute), String.valueOf(minutesOfSleep / MINUTES_IN_HOUR), String.valueOf(minutesOfSleep % MINUTES_IN_HOUR)));
                                } else {
                                    mActivitySummaryTotal2Tv.setText(String.format(getResources().getString(R.string.no_of_hour_minute), String.valueOf(0), String.valueOf(minutesOfSleep)));
                                }
                                mActivitySummaryPeak2Tv.setText(weekDay.second);
                            } else {
                                mActivitySummaryPeak2Tv.setText(getResources().getString(R.string.no_time_day_date));
                                mActivitySummaryTotal2Tv.setText(getResources().getString(R.string.no_time_day_date));
                            }
                            mActivitySummary1RL.setVisibility(View.INVISIBLE);
                        }
                        if (mProgressBar != null) {
                            syncProgressStop();
                        }
                    }

                }

            }
        });
    }

    /**
     * Blocking fetch run only from background threads. true selects the offline query; false
     * selects the online one with false passed through.
     */
    private List<ActivityDayEventAggregate> syncDayAggregateEvent(boolean isPreviousDay, DateTime fromDate, DateTime toDate) {
        if (isPreviousDay) {
            return mBTATask.queryOfflineDayAggregatePeriodBlocked(fromDate, toDate);
        } else {
            return mBTATask.queryOnlineDayAggregatePeriodBlocked(fromDate, toDate, false);
        }
    }

    /**
     * Blocking week fetch over the current week window fields, so a spinner change between
     * scheduling and running is picked up.
     */
    private List<ActivityWeekEventAggregate> syncWeekAggregateEvent(boolean isOfflineEvents) {
        if (isOfflineEvents) {
            return mBTATask.queryOfflineWeekAggregatePeriodBlocked(mFromWeekTime, mToWeekTime);
        } else {
            return mBTATask.queryOnlineWeekAggregatePeriodBlocked(mFromWeekTime, mToWeekTime);
        }
    }

    /**
     * Set in onCreate. It must exist before updateEventChartForPeriod registers a callback with
     * it.
     */
    private Executor mResponsePoster;

    /**
     * Handler on the background HandlerThread's looper. The fragment is held through a
     * WeakReference, so queued work does not keep a removed fragment alive, and each message
     * returns early once the fragment has been collected.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<Fragment> mFragment;

        FragmentHandler(Fragment fragment, Looper looper) {
            super(looper);
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Fragment sleepInsightFragment = mFragment.get();
            if (sleepInsightFragment == null) {
                return;
            }
            switch (msg.what) {
            }
        }
    }

    /**
     * Base chart style applied once per view: no legend, description, double-tap zoom or pinch
     * zoom, a right axis that is never drawn, and white grid lines on the left axis. renderChart
     * later overrides the axis ranges and granularity for each mode.
     */
    private void initializeBarChart() {
        Description description = new Description();
        description.setText("");
        mBarChart.setDescription(description);
        mBarChart.setDrawGridBackground(false);
        mBarChart.setDoubleTapToZoomEnabled(false);
        mBarChart.setPinchZoom(false);
        mBarChart.getLegend().setEnabled(false);
        mBarChart.setVisibleXRangeMaximum(10);
        mBarChart.setExtraLeftOffset(10);
        mBarChart.setExtraRightOffset(10);
        mBarChart.setExtraTopOffset(10);
        mBarChart.setExtraBottomOffset(10);
        mBarChart.setFitBars(false);
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(15);
        xAxis.setGranularity(1F);

        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setLabelCount(3, false);
        leftAxis.setGranularity(4F);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(0.7f);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisMaxValue(100F);
        leftAxis.setAxisMinValue(0F);
        mBarChart.getAxisRight().setEnabled(false);
        // The layout listener fires on every layout pass, so the day title follows the visible
        // part of the chart even when it moves without a gesture, such as during animated
        // scrolling.
        ViewTreeObserver vto = mBarChart.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onBarChartChangeDaySelection();
            }
        });
    }

    /**
     * Returns the 33 characters just before the first ".jpg" in the URL. A missing ".jpg" or a
     * shorter prefix gives a negative start index, and substring's exception is turned into null,
     * as is a null URL.
     */
    private String getEventCodeFromUrl(String snapURL) {
        if (snapURL != null) {
            int jpgIndex = snapURL.indexOf(".jpg");
            int codeStart = jpgIndex - 33;
            try {
                return snapURL.substring(codeStart, jpgIndex);
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }


    /**
     * In day mode with a two-day window, it sets the title to the date of the day at the right
     * edge of the view. With the separator at 150, a highest visible x of 160 shows the second
     * date and 140 the first. A label that does not split into two parts changes nothing.
     */
    private void onBarChartChangeDaySelection() {
        if (mSeparatorIndex != -1 && isShowingDayDetails && mDateTitlePair != null) {
            String dateMonth = mDateTitlePair.second;
            String[] dateMonthArr = dateMonth.split(":");
            if (dateMonthArr.length == 2) {
                if (mBarChart.getHighestVisibleX() >= mSeparatorIndex) {
                    mDayWeekTv.setText(dateMonthArr[1]);
                } else {
                    mDayWeekTv.setText(dateMonthArr[0]);
                }
            }
        }
    }

    /**
     * Tapping a day bar reads its HaloBarEntryData. With snapshots and clips and a non-empty first
     * clip URL, it opens SleepInsightVideoActivity for the five minutes ending at the event time.
     * An empty first clip, or snapshots with no clips, shows the subscription flow instead. Bars
     * with no snapshots, or no event time, do nothing.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e != null) {
            HaloBarEntryData haloBarEntryData = (HaloBarEntryData) e.getData();
            if (haloBarEntryData != null) {
                String[] snapURLs = haloBarEntryData.getSnapURL();
                String[] clipURLs = haloBarEntryData.getClipURLArray();
                String[] eventCodes = haloBarEntryData.getEventCode();
                String peakEventCode = haloBarEntryData.getPeakEventCode();
                java.util.Date clipTime = haloBarEntryData.getEventTime();
                if (clipTime == null) {
                    return;
                }
                // Five minutes before the event time gives the start of the requested range. For
                // an event at 10:35:00 the range is 10:30:00–10:35:00, both sent in GMT below.
                Date startTime = new Date(clipTime.getTime() - (5 * 60 * 1000));
                if (snapURLs != null && snapURLs.length > 0 &&
                        clipURLs != null && clipURLs.length > 0) {
                    String clipURL = clipURLs[0];
                    java.util.Date dt = haloBarEntryData.getEventTime();

                    if (clipURL == null || clipURL.isEmpty()) {
                        promptSubscription();
                    } else {
                        // No activity starts without a network connection; a snackbar explains
                        // why.
                        if (!CommonUtil.isInternetAvailable(mContext)) {
                            PublicDefine.showSnackBar(mContext, true, mRootLayout, getResources().getString(R.string.dialog_no_network_enabled), null, null);
                            return;
                        }
                        SimpleDateFormat formatter;
                        if (CommonUtil.getSettingInfo(mContext, "timefomat_12", true)) {
                            formatter = new SimpleDateFormat(getResources().getString(R.string.event_history_array_adapter_date_time_format_12_hour), Locale.getDefault());
                        } else {
                            formatter = new SimpleDateFormat(getResources().getString(R.string.event_history_array_adapter_date_time_format_24_hour), Locale.getDefault());
                        }
                        formatter.setTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(mDeviceTimeZone)));
                        String dateString = null;
                        if (dt != null) {
                            dateString = formatter.format(dt);
                        }
                        Intent intent = new Intent(getActivity(), SleepInsightVideoActivity.class);
                        intent.putExtra("snap_url_list", snapURLs);
                        intent.putExtra("clip_url_list", clipURLs);
                        intent.putExtra("clip_time", dateString);
                        intent.putExtra("event_code_list", eventCodes);
                        intent.putExtra("DEVICE_REG_ID", mRegistrationID);
                        intent.putExtra("string_PortalToken", mAPIKey);
                        intent.putExtra("camera_time_zone", CommonUtil.getCameraTimeZone(mDeviceTimeZone));
                        // The server times are formatted in GMT; the display string clip_time uses
                        // the camera zone and the user's 12/24-hour setting.
                        SERVER_DATE_TIME_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
                        intent.putExtra("start_time", SERVER_DATE_TIME_FORMATTER.format(startTime));
                        intent.putExtra("end_time", SERVER_DATE_TIME_FORMATTER.format(clipTime));
                        intent.putExtra("peak_event_code", peakEventCode);

                        startActivity(intent);
                    }
                } else if (snapURLs != null && snapURLs.length > 0) {
                    promptSubscription();
                }
            }
        }
        Log.d(TAG, " value is clicked");
    }

    /**
     * Reached when a bar has no playable clip. On a free plan it offers, in order of preference, a
     * free trial when one is AVAILABLE, applying an owned plan when a slot is free, or a purchase
     * dialog with no trial. On a paid plan it only shows a snackbar.
     */
    private void promptSubscription() {
        if (mSubscriptionPromoUtil == null)
            mSubscriptionPromoUtil = new SubscriptionPromoUtil();
        // A trial counts as available only when checkFreeTrialStatus found a quota on a free or
        // missing plan, so a free plan with an expired trial moves on to the slot check.
        if (isFreePlan && mFreeTrialStatus == SubscriptionUtil.FREETRIAL.AVAILABLE) {
            mSubscriptionPromoUtil.showSubscriptionDialog(mContext, mDevice.getProfile().getRegistrationId(), mDevice.getProfile().getPendingFreeTrialDays(),
                    mDevice.getProfile().getModelId(), true, new FreeTrialOfferUtil.FreeTrialListener() {
                        @Override
                        public void onEnableFreeTrialClick(Device device) {
                            // Instead of getting device get current reference change status and check subscription status.
                            mFreeTrialStatus = SubscriptionUtil.FREETRIAL.ACTIVE;
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDevice = device;
                                        configurePromoSubscriptionView();
                                    }
                                });
                            }
                        }
                    }, 8, "sleepInsight", UserProperty.getInstance().isLifeTimePlanPresent());
        } else if (isFreePlan && mSlotsRemaining > 0) {
            mSubscriptionPromoUtil.showSubscriptionDialogToApplyPlan(mContext, mDevice.getProfile().getModelId(), mDevice.getProfile().getRegistrationId(),
                    new SubscriptionPromoUtil.ApplyPlanClickListener() {
                        @Override
                        public void onApplyPlan(boolean isPlanApplied) {
                            if (isPlanApplied) {
                                // The same apply-plan handling as the NOTAPPLIED promo branch:
                                // reload the device, rebuild the promo state, force isFreePlan to
                                // false, then report the result.
                                mDevice = DeviceSingleton.getInstance().getDeviceByRegId(mRegistrationID);
                                configurePromoSubscriptionView();
                                isFreePlan = false;
                            }
                            showPlanSuccessFailure(isPlanApplied);
                        }
                    }, 8);
        } else if (isFreePlan) {
            mSubscriptionPromoUtil.showSubscriptionDialog(mContext, mDevice.getProfile().getRegistrationId(), mDevice.getProfile().getPendingFreeTrialDays(),
                    mDevice.getProfile().getModelId(), false, new FreeTrialOfferUtil.FreeTrialListener() {
                        @Override
                        public void onEnableFreeTrialClick(Device device) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDevice = device;
                                    configurePromoSubscriptionView();
                                }
                            });
                        }
                    }, 8, "sleepInsight", UserProperty.getInstance().isLifeTimePlanPresent());
        } else {
            PublicDefine.showSnackBar(mContext, true, mRootLayout, getResources().getString(R.string.video_is_not_present), null, null);
        }
    }
    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    /**
     * Updates the day title when a drag or fling ends, in addition to the layout listener set in
     * initializeBarChart.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        onBarChartChangeDaySelection();

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    /**
     * Labels would crowd together when zoomed out, so granularity grows with the visible range, in
     * day mode only. Under 20 units it stays at 3. At 20 units extra is 2, giving 9; at 50 units
     * extra is 3, giving 3 × 1.5 × 3 = 13.5.
     */
    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        if (isShowingDayDetails) {

            if (mBarChart.getVisibleXRange() < 20) {
                mBarChart.getXAxis().setGranularity(DAY_X_AXIS_LABEL_INTERVAL);
            } else {
                int extra = (int) mBarChart.getVisibleXRange() / 20 + 1;
                mBarChart.getXAxis().setGranularity(DAY_X_AXIS_LABEL_INTERVAL * 1.5F * extra);
            }
            mBarChart.invalidate();
        }
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * Moves a time forward to the next quarter hour after dropping its seconds; milliseconds are
     * left as they are. 10:07:42 gives min 7 and forwardMin 8, so 10:15:00. 10:15:20 gives
     * forwardMin 15, so 10:30:00: a time already on a quarter still moves forward a full 15
     * minutes.
     */
    private DateTime roundUpBscInterval(DateTime time) {
        DateTime d = time;
        int min = d.getMinuteOfHour();
        int forwardMin = 15 - (min % 15);
        return d.minusSeconds(d.getSecondOfMinute()).plusMinutes(forwardMin);
    }

    /**
     * Builds a "from–to" string from the two times using the from_to resource. It depends on
     * current, which is set in onCreateView.
     */
    private String calculateDateTimeRange(DateTime eventStartTime, DateTime eventEndTime) {
        SimpleDateFormat posFormat;
        String pos;
        // For Chinese locales each date goes through a long date format in Locale.CHINA and is
        // parsed back, which keeps only the calendar date. The month and day numbers are then
        // joined with the suffixes in the string literals. getMonth() is zero-based, hence the +
        // 1. A parse failure falls back to the "dd MMM" pattern used for every other locale.
        if (current.toString().startsWith("zh")) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.CHINA);
            Date startDate = eventEndTime.toDate();
            Date endDate = eventStartTime.toDate();
            try {
                String startDateToString = df.format(startDate);
                startDate = df.parse(startDateToString);
                String endDateToString = df.format(endDate);
                endDate = df.parse(endDateToString);
                pos = String.format(getResources().getString(R.string.from_to), (startDate.getMonth() + 1) + "月 " + startDate.getDate() + "日",
                        (endDate.getMonth() + 1) + "月 " + endDate.getDate() + "日");
            } catch (ParseException e) {
                posFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
                pos = String.format(getResources().getString(R.string.from_to),
                        posFormat.format(eventEndTime.toDate()), posFormat.format(eventStartTime.toDate()));
            }

        } else {
            posFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
            pos = String.format(getResources().getString(R.string.from_to),
                    posFormat.format(eventEndTime.toDate()), posFormat.format(eventStartTime.toDate()));
        }
        return pos;
    }

    private static final long BSC_BTA_SYNC_INTERVAL_TIME = 240000;//4 minutes
    private static final int BSC_BTA_SYNC_DONE = 0x0100;
    /**
     * Posted once from onStart with BSC_BTA_SYNC_INTERVAL_TIME as its delay. onStop removes it if
     * it has not run yet.
     */
    private final Runnable fragmentUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBTATask != null) {
            }
        }
    };
}
