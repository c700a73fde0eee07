/*
 * Draws a bar chart of one baby profile's pumping sessions for a seven-day window, with
 * week-by-week navigation through buttons or horizontal flings. onStart loads the profile, then
 * pages through the pumping records with getPumpingData until no next token remains.
 * calculatePumpingDetails groups the records into per-day totals in mPumpingDetailArray.
 * calculateGraphPumpingData then turns the window ending on mLastSelectedDateTime into bar entries
 * and axis labels. The week buttons and fling gestures only shift mLastSelectedDateTime and redraw
 * from the grouped totals, with no reload. Bar heights are session counts, while the value printed
 * over each bar is that day's summed quantity.
 */
package com.jalbebex.norlera.pumping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.syvalia.R;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.TrackerBarChart;
import com.jalbebex.norlera.util.TrackerBarChartRender;
import com.jalbebex.norlera.util.TrackerBarEntry;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingData;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingDataList;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingViewModel;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.registration.PublicDefine;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Acts as its own chart listener: among the gesture and selection callbacks, only fling gestures
 * are handled, and they are turned into week navigation.
 */
public class PumpingGraphFragment extends Fragment implements OnChartValueSelectedListener, OnChartGestureListener {

    private static final String TAG = "PumpingGraphFragment";
    /**
     * Bar width in x-axis units; bars sit at whole indexes 0 to 6, so 0.5 leaves half a slot
     * between neighbours.
     */
    private static final float BAR_WIDTH = 0.5f;
    /**
     * Minimum gap in milliseconds between two redraws triggered by completed loads.
     */
    private static final long MIN_UPDATE_TIME = 3000 ;
    /**
     * Default top of the left axis, raised when a day has more sessions than this.
     */
    private static final int Y_AXIS_MAX = 14;
    private Date mBirthDate;
    private ImageView mNextWeekTv;
    private ImageView mPreviousWeekTv;
    private BabyProfileViewModel mBabyProfileViewModel;
    private PumpingViewModel mPumpingViewModel;
    private BabyProfileData mBabyProfile;
    private UUID mSelectedProfile;
    private TrackerBarChart mBarChart;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Keyed by local start-of-day millis; LongSparseArray keeps its keys in ascending order, so
     * keyAt(0) is the earliest day with data.
     */
    private LongSparseArray<PumpingDetail> mPumpingDetailArray = new LongSparseArray<>();
    private List<BarEntry> mPumpingBarEntryList = new ArrayList<>();
    private List<PumpingData> mPumpingDataList = new ArrayList<>();
    /**
     * Start of the earliest day that has data, or -1 when nothing is loaded; used to hide the
     * previous-week button.
     */
    private long mLastEntryTime = -1;
    /**
     * Selected date at the time of grouping, or -1 when nothing is loaded; used to hide the
     * next-week button.
     */
    private long mLatestEntryTime = -1;
    /**
     * Labels by bar index, read back by the x-axis formatter, so it must be rebuilt in the same
     * order as the bar entries.
     */
    ArrayList<String> mXAxisLabel = new ArrayList<>();
    /**
     * Last day of the shown window; reset to the current time on each onStart and moved in 7-day
     * steps.
     */
    private DateTime mLastSelectedDateTime;
    private boolean isStandardMetrics = true;
    private Context mContext;
    private ConstraintLayout mRootView;
    private long mLastUpdatedTime = -1;
    private boolean isFirstTime = true;

    /**
     * The profile id is stored as a string argument and must parse as a UUID in onCreateView.
     */
    public static Fragment newInstance(String profileUUID) {
        Fragment fragment = new PumpingGraphFragment();

        Bundle bundle = new Bundle();
        bundle.putString("baby_profile_id", profileUUID);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View models are scoped to the host activity, so other fragments of that activity share
        // the same instances.
        if (getActivity() != null) {
            mBabyProfileViewModel = ViewModelProviders.of(getActivity()).get(BabyProfileViewModel.class);
            mPumpingViewModel = ViewModelProviders.of(getActivity()).get(PumpingViewModel.class);
        }

        SDKSharedPreferenceHelper sdkSharedPreferenceInstance = SDKSharedPreferenceHelper.getInstance();
        String unitPreference = sdkSharedPreferenceInstance.getString("unit_pref", "standard");

        // Only a case-insensitive "metric" switches to millilitres; any other stored value,
        // including the default, keeps ounces.
        if (unitPreference.equalsIgnoreCase("metric")) {
            isStandardMetrics = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pumping_graph, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // UUID.fromString throws when the argument is missing or not a valid UUID.
            mSelectedProfile = UUID.fromString(bundle.getString("baby_profile_id"));
        }

        initialize(view);
        return view;
    }

    private void initialize(View view) {
        mRootView = view.findViewById(R.id.root_view);
        if (getActivity() != null) {
            // The title lives in the activity's toolbar, not in this fragment's layout, so it is
            // looked up through the activity and may be absent.
            TextView tv_title = getActivity().findViewById(R.id.pumping_toolbar_title);
            if (tv_title != null) {
                tv_title.setText(getResources().getString(R.string.view_pattern_pumping));
            }
        }

        mBarChart = view.findViewById(R.id.pumping_track_bar_chart);
        mBarChart.setOnChartGestureListener(this);
        mBarChart.setOnChartValueSelectedListener(this);

        mBarChart.setDrawGridBackground(true);

        mBarChart.setTouchEnabled(true);
        Description description = new Description();
        description.setText(getResources().getString(R.string.empty));

        mBarChart.setDescription(description);
        mBarChart.setDrawBarShadow(false);
        // Horizontal zoom is off so the seven bars always fill the width; vertical zoom is limited
        // to between 1x and 2x just below.
        mBarChart.setScaleXEnabled(false);

        Legend l = mBarChart.getLegend();
        l.setForm(Legend.LegendForm.SQUARE);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(20f);
        l.setTextSize(14);
        l.setWordWrapEnabled(true);

        mBarChart.getViewPortHandler().setMaximumScaleY(2.f);
        mBarChart.getViewPortHandler().setMinimumScaleY(1.f);

        mBarChart.getAxisRight().setEnabled(false);

        mBarChart.setNoDataTextColor(getResources().getColor(R.color.colorBluePrimaryDark));
        mBarChart.setNoDataTextTypeface(Typeface.DEFAULT_BOLD);
        mBarChart.setNoDataTextSize(15);

        mBarChart.setNoDataText(getResources().getString(R.string.no_data_present));

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);

        mBarChart.setDrawValueAboveBar(true);
        mBarChart.getXAxis().setGranularity(1);
        mBarChart.getXAxis().setLabelRotationAngle(-30);
        mBarChart.getXAxis().setTextSize(10f);

        mBarChart.getAxisLeft().setGranularity(1f);
        mBarChart.getAxisLeft().setAxisMinimum(0);

        // A custom renderer replaces the library's default bar drawing.
        mBarChart.setRenderer(new TrackerBarChartRender(mBarChart,
                mBarChart.getAnimator(), mBarChart.getViewPortHandler()));

        mNextWeekTv = view.findViewById(R.id.next_week_tv);
        mNextWeekTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only moves the window and redraws from the already grouped totals; no data is
                // fetched again.
                mLastSelectedDateTime = mLastSelectedDateTime.plusDays(7);
                calculateGraphPumpingData();
            }
        });

        mPreviousWeekTv = view.findViewById(R.id.previous_week_tv);
        mPreviousWeekTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLastSelectedDateTime = mLastSelectedDateTime.minusDays(7);
                calculateGraphPumpingData();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The older Activity overload is also overridden, so mContext is set whichever callback the
     * platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the value formatter then returns an empty string instead of using a
        // stale context.
        mContext = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start resets the window to end today, so earlier week navigation is lost.
        mLastSelectedDateTime = new DateTime();
        Disposable disposable = mBabyProfileViewModel.getBabyProfile(mSelectedProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(babyProfileData -> {
                    mBabyProfile = babyProfileData;
                    if (mBabyProfile != null) {
                        mBirthDate = NorleRaUtil.getBabyDate(mBabyProfile.getDateOfBirth());
                        // When the birth date cannot be parsed, nothing is loaded and no error is
                        // shown.
                        if (mBirthDate != null) {
                            // Records are requested by the profile's user id, and the null token
                            // marks the first page of a fresh load.
                            getPumpingData(mBabyProfile.getUserId().toString(), null);
                        }
                    } else {
                        showErrorScreen();
                    }
                }, throwable -> {
                    showErrorScreen();
                    Log.d(TAG, "Error:" + throwable.getMessage());
                });
        // Tracked so onDestroy disposes the profile subscription together with all page
        // subscriptions.
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Pumping Graph");
        // The event code is passed through to the CRM manager as is.
        CRMEventManager.getInstance().trackNorleRaEvent(213, null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes every page and profile subscription; a CompositeDisposable cannot accept new
        // ones afterwards.
        mCompositeDisposable.dispose();
    }

    private void showErrorScreen() {
        PublicDefine.showSnackBar(getActivity(), true, mRootView,
                getResources().getString(R.string.internal_error_graph), null, null);
    }

    /**
     * Loads pages of up to 100 records and calls itself with each returned token, so a load of N
     * pages makes N chained requests. Only after the last page does it group and draw.
     */
    private void getPumpingData(String uuid, String nextToken) {
        Observable<PumpingDataList> observable = mPumpingViewModel.getPumpingDataForProfile(uuid, false,100,
                nextToken, TrackerUtil.ResponseType.CACHE_FIRST);
        // A null observable from the view model ends the load silently, leaving any earlier data
        // in place.
        if (observable == null) {
            return;
        }

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PumpingDataList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(PumpingDataList pumpingDataList) {
                        if(pumpingDataList != null) {
                            // Pages are appended in arrival order. The first page of a load
                            // replaces what is already held.
                            if (nextToken == null) {
                                mPumpingDataList.clear();
                            }
                            // Records from later pages are appended after earlier ones.
                            mPumpingDataList.addAll(pumpingDataList.getPumpingList());
                            if (pumpingDataList.getNextToken() != null) {
                                getPumpingData(uuid, pumpingDataList.getNextToken());
                            } else {

                                if (mPumpingDataList != null && mPumpingDataList.size() > 0) {
                                    // Reverses the accumulated list once the last page is in.
                                    // Grouping does not depend on order, because days are keyed by
                                    // date.
                                    Collections.reverse(mPumpingDataList);
                                }

                                // mLastUpdatedTime starts at -1, so the first completed load
                                // always draws. A later load that completes within 3000 ms of the
                                // previous drawing is kept in mPumpingDataList but not drawn.
                                long diff = System.currentTimeMillis() - mLastUpdatedTime;

                                if (diff > MIN_UPDATE_TIME) {
                                    mLastUpdatedTime = System.currentTimeMillis();
                                    calculatePumpingDetails();
                                    calculateGraphPumpingData();
                                    if (isFirstTime) {
                                        isFirstTime = false;
                                        calculateGraphPumpingData();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showErrorScreen();
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Rebuilds the per-day totals from scratch. Each record is placed by its local start-of-day,
     * and left and right quantities are rounded separately before being summed. For example, two
     * sessions on the same day with sums 3.5 and 2.25 give one entry with quantity 5.75 and count
     * 2.
     */
    private void calculatePumpingDetails() {
        mPumpingDetailArray.clear();
        for (int index = 0; index < mPumpingDataList.size(); index++) {

            // The epoch value goes through NorleRaUtil, so the day boundaries follow the
            // conversion done there.
            DateTime dateTime = NorleRaUtil.getLocalDateTimeFromEpoch(mPumpingDataList.get(index).getEpochValue());
            PumpingDetail pumpingDetail = mPumpingDetailArray.get(dateTime.withTimeAtStartOfDay().getMillis());
            if (pumpingDetail == null) {
                pumpingDetail = new PumpingDetail();
            }

            double leftQuanity = mPumpingDataList.get(index).getLeftQuanity();
            double rightQuanity = mPumpingDataList.get(index).getRightQuantity();
            if (isStandardMetrics) {
                leftQuanity = NorleRaUtil.roundToNearestQuarterDecimal(leftQuanity);
                rightQuanity = NorleRaUtil.roundToNearestQuarterDecimal(rightQuanity);
            } else {
                leftQuanity = NorleRaUtil.roundToNearestNumberMl((float) leftQuanity);
                rightQuanity = NorleRaUtil.roundToNearestNumberMl((float) rightQuanity);
            }

            pumpingDetail.addQuantity(leftQuanity + rightQuanity);
            pumpingDetail.increaseCounter();
            mPumpingDetailArray.put(dateTime.withTimeAtStartOfDay().getMillis(), pumpingDetail);
        }

        if (mPumpingDetailArray.size() > 0) {
            mLastEntryTime = mPumpingDetailArray.keyAt(0);
            // Taken from the selected date, not from the data, so the next-week button hides once
            // the window returns to the date that was selected when grouping ran.
            mLatestEntryTime = mLastSelectedDateTime.getMillis();
        } else {
            mLatestEntryTime = -1;
            mLastEntryTime = -1;
        }
    }

    /**
     * Builds one bar per day from the window start to mLastSelectedDateTime. Days without records
     * get a zero bar, so the x positions stay contiguous. Both arrays are cleared first so
     * repeated calls do not stack bars.
     */
    private void calculateGraphPumpingData() {
        mPumpingBarEntryList.clear();

        mXAxisLabel.clear();

        if (mPumpingDetailArray.size() > 0) {

            if (mLastEntryTime != -1) {
                // Hides previous-week when the window's first day is at or before the earliest day
                // with data, because stepping back would show only empty days.
                if (mLastSelectedDateTime.minusDays(6).withTimeAtStartOfDay().getMillis() <= mLastEntryTime) {
                    mPreviousWeekTv.setVisibility(View.GONE);
                } else {
                    mPreviousWeekTv.setVisibility(View.VISIBLE);
                }
            }

            if (mLatestEntryTime != -1) {
                if (mLastSelectedDateTime.getMillis() >= mLatestEntryTime) {
                    mNextWeekTv.setVisibility(View.GONE);
                } else {
                    mNextWeekTv.setVisibility(View.VISIBLE);
                }
            }

            DateTime lastSelectedDateTime = mLastSelectedDateTime;

            // Age in whole days on the selected day, counted between start-of-day values, so the
            // time of birth does not matter.
            int dayOfBaby = Days.daysBetween(new DateTime(mBirthDate).withTimeAtStartOfDay(), lastSelectedDateTime.withTimeAtStartOfDay()).getDays();
            int index = 0;
            int maxQuantity = Y_AXIS_MAX;

            // Show up to seven days ending on the selected day, but never before the birth date
            int daysBack = 6;
            // A baby 3 days old gives daysBack = 3 and four bars, indexes 0 to 3. A negative age
            // skips the loop, leaves the lists empty, and keeps the chart's previous data.
            if (dayOfBaby < 6) {
                daysBack = dayOfBaby;
            }

            for (; daysBack >= 0; daysBack--, index++) {
                long day = lastSelectedDateTime.minusDays(daysBack).withTimeAtStartOfDay().getMillis();
                // The same label string is stored on the entry and in mXAxisLabel, so the axis and
                // the entries agree.
                String label = NorleRaUtil.getRelativeSpanTime(mContext, day);
                PumpingDetail pumpingDetail = mPumpingDetailArray.get(day);
                if (pumpingDetail != null) {
                    // Bar heights are session counts, so the axis grows with them. For example,
                    // counts of 15 and then 16 raise the top from 14 to 17, and it stays at 17
                    // because 16 is not above 17.
                    if (pumpingDetail.getTotalCount() > maxQuantity) {
                        maxQuantity = pumpingDetail.getTotalCount() + 2;
                    }

                    // The detail is attached so the value formatter can print the day's quantity
                    // instead of the bar height.
                    mPumpingBarEntryList.add(new TrackerBarEntry(index, new float[]{pumpingDetail.getTotalCount()}, label, pumpingDetail));
                } else {
                    mPumpingBarEntryList.add(new TrackerBarEntry(index, new float[]{0}, label, null));
                }
                mXAxisLabel.add(label);
            }

            if (mPumpingBarEntryList.size() > 0) {
                BarDataSet dataSet;
                // The legend label is derived from the baby's name; mBabyProfile is set before any
                // load starts, so it is non-null here.
                dataSet = new BarDataSet(mPumpingBarEntryList, TrackerUtil.getNameRepresentation(mBabyProfile.getName()));
                dataSet.setDrawIcons(false);
                dataSet.setDrawValues(true);
                dataSet.setColors(new int[]{ContextCompat.getColor(mContext, R.color.pumping_color)});

                dataSet.setValueFormatter(new IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        String quantityText = "";
                        if (mContext != null) {
                            if (entry instanceof TrackerBarEntry) {
                                // Entries with a detail show the summed quantity. Zero bars keep
                                // their value of 0, so empty days are labelled with zero.
                                PumpingDetail pumpingDetail = (PumpingDetail) ((TrackerBarEntry) entry).getDetails();
                                if (pumpingDetail != null) {
                                    value = (float) pumpingDetail.getQuantity();
                                }
                            }
                            if (isStandardMetrics) {
                                // The cast truncates, so 5.75 is printed as 5.
                                quantityText = String.format(getResources().getString(R.string.quantity_oz), (int) value);
                            } else {
                                quantityText = String.format(getResources().getString(R.string.quantity_ml), (int) value);
                            }
                        }
                        return quantityText;
                    }
                });



                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(dataSet);
                BarData data = new BarData(dataSets);
                data.setBarWidth(BAR_WIDTH);
                // Highlighting is off, so taps never select a bar and the selection callbacks stay
                // empty.
                data.setHighlightEnabled(false);

                mBarChart.setData(data);
                mBarChart.getAxisLeft().setAxisMaximum(maxQuantity);

                mBarChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // Maps the axis value to a label by its integer index; values past the
                        // last label show as empty text.
                        if (value < mXAxisLabel.size()) {
                            return mXAxisLabel.get((int) value);
                        }

                        return getString(R.string.empty);
                    }
                });

                mBarChart.setFitBars(true);
                mBarChart.invalidate();
            }
        } else {
            // With no data at all, both navigation buttons are hidden and the chart shows its
            // no-data text.
            mPreviousWeekTv.setVisibility(View.GONE);
            mNextWeekTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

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

    /**
     * Treats a mostly horizontal fling as week navigation when both distance and velocity exceed
     * 100. A right swipe (positive diffX) goes to the previous week and a left swipe to the next.
     * A button is clicked only when it is visible, so swipes respect the same limits as the
     * buttons.
     */
    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        try {
            float diffY = me2.getY() - me1.getY();
            float diffX = me2.getX() - me1.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                    if (diffX > 0) {

                        if (mPreviousWeekTv.getVisibility() == View.VISIBLE) {
                            // performClick runs the button's own listener, so the swipe and the
                            // tap share one path.
                            mPreviousWeekTv.performClick();
                        }
                    } else {
                        if (mNextWeekTv.getVisibility() == View.VISIBLE) {
                            mNextWeekTv.performClick();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the gesture handling is printed and the fling is ignored.
            e.printStackTrace();
        }

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    private void tempValue() {
        mBabyProfile = new BabyProfileData("12/10/2018", "Male", "N1", "IN");
        mBirthDate = new Date();
        mBirthDate.setTime(1539320490000L);

        mPumpingDataList = new ArrayList<>();
        mPumpingDataList.add(new PumpingData(1540518234, "N1", 92, 0,  10, ""));
        mPumpingDataList.add(new PumpingData(1540521834, "N1", 55, 100, 0, ""));
        mPumpingDataList.add(new PumpingData(1540434690, "N1", 54, 120, 0, ""));
        mPumpingDataList.add(new PumpingData(1540463490, "N1", 23, 0, 430, ""));
        mPumpingDataList.add(new PumpingData(1540485090, "N1", 54, 0, 29, ""));

        mPumpingDataList.add(new PumpingData(1539793890, "N1", 10, 130, 0, ""));
        mPumpingDataList.add(new PumpingData(1539797490, "N1", 100, 20, 130, ""));
        mPumpingDataList.add(new PumpingData(1539801090, "N1", 24, 0, 23, ""));
        mPumpingDataList.add(new PumpingData(1539804690, "N1", 14, 0, 430, ""));

        mPumpingDataList.add(new PumpingData(1539631890, "N1", 40, 42, 0, ""));
        mPumpingDataList.add(new PumpingData(1539635490, "N1", 10, 130, 0, ""));
        mPumpingDataList.add(new PumpingData(1539639090, "N1", 24, 0, 23, ""));

        mPumpingDataList.add(new PumpingData(1539469890, "N1", 24, 0, 23, ""));
        mPumpingDataList.add(new PumpingData(1539473490, "N1", 24, 0, 23, ""));

        mPumpingDataList.add(new PumpingData(1539453690, "N1", 24, 0, 23, ""));

        mPumpingDataList.add(new PumpingData(1539320490, "N1", 24, 0, 23, ""));
    }
}
