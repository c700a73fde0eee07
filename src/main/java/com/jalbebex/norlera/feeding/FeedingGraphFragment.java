/*
 * Draws a stacked bar chart of one baby's feedings over a seven-day window and lets the user page
 * through weeks. onStart loads the baby profile, then getFeedingData fetches feeding records page
 * by page into mFeedingDataList. After the last page, calculateFeedingDetails sums the records
 * into one FeedDetails per local day, and calculateGraphFeedingData turns the days ending at
 * mLastSelectedDateTime into bars. The week arrows and horizontal flings move
 * mLastSelectedDateTime by seven days and rebuild the bars from the existing day buckets without
 * fetching again.
 */
package com.jalbebex.norlera.feeding;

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
import com.jalbebex.norlera.util.ModifyFeedingSettings;
import com.jalbebex.norlera.util.TrackerBarChart;
import com.jalbebex.norlera.util.TrackerBarChartRender;
import com.jalbebex.norlera.util.TrackerBarEntry;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.norlera.feedingtracker.FeedingDataList;
import com.jalbebex.framework.norlera.feedingtracker.FeedingViewModel;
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

public class FeedingGraphFragment extends Fragment implements OnChartValueSelectedListener, OnChartGestureListener {

    private static final String TAG = FeedingGraphFragment.class.getSimpleName();

    /**
     * Lowest top value for the left axis; calculateGraphFeedingData raises it when a day's total
     * count is higher.
     */
    private static final int Y_AXIS_MAX = 14;

    /**
     * Stack positions, in the same order as the float arrays in TrackerBarEntry and the colour and
     * label arrays; the value formatter switches on them.
     */
    private static final int BREAST_MILK_INDEX = 0;
    private static final int BOTTLE_MILK_INDEX = 1;
    private static final int SOLID_INDEX = 2;
    private static final int BOTTLE_FORMULA_INDEX = 3;
    /**
     * Milliseconds that must pass since the last rebuild before a final page may rebuild the chart
     * again.
     */
    private static final long MIN_UPDATE_TIME = 3000;
    private static final float BAR_WIDTH = 0.5f;

    private Context mContext;

    private TrackerBarChart mBarChart;

    private ConstraintLayout mRootView;
    private ImageView mNextWeekTv;
    private ImageView mPreviousWeekTv;

    private UUID mSelectedProfile;
    private BabyProfileData mBabyProfile;
    private Date mBirthDate;
    private BabyProfileViewModel mBabyProfileViewModel;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private FeedingViewModel mFeedViewModel;
    private TextView mYAxisTv;

    /**
     * Day buckets keyed by the start of the local day in millis; LongSparseArray keeps its keys
     * sorted ascending, so keyAt(0) is the earliest day with records.
     */
    private LongSparseArray<FeedDetails> mFeedDetailsArray = new LongSparseArray<>();
    private List<BarEntry> mFeedEntryList = new ArrayList<>();
    /**
     * Records from every fetched page; onStart clears it so a restart does not add the same
     * records twice.
     */
    private List<FeedingData> mFeedingDataList = new ArrayList<>();
    /**
     * mLastEntryTime is the earliest bucket key and mLatestEntryTime is the selected time when the
     * buckets were built; both are -1 when there are no buckets, which leaves the arrow visibility
     * checks unrun.
     */
    private long mLastEntryTime = -1, mLatestEntryTime = -1;
    /**
     * Last day of the shown window; onStart resets it to now and the arrows move it in steps of
     * seven days.
     */
    private DateTime mLastSelectedDateTime;

    /**
     * Axis labels whose list index equals the bar's x value.
     */
    ArrayList<String> mXAxisLabel = new ArrayList<>();

    private ModifyFeedingSettings mModifyFeedingSettings;
    private long mLastUpdatedTime = -1;
    /**
     * isFirstTime makes the first rebuild after a final page run the bar build twice in a row.
     */
    private boolean isFirstTime = true;
    /**
     * Becomes false only when the stored "unit_pref" equals "metric", ignoring case; it picks the
     * rounding in calculateFeedingDetails and the oz or ml text in the value formatter.
     */
    private boolean isStandardMetrics = true;

    /**
     * The ID is stored under "baby_profile_id"; onCreateView parses it with UUID.fromString, which
     * throws IllegalArgumentException if the string is not a UUID.
     */
    public static Fragment newInstance(String babyProfileID) {
        Fragment fragment = new FeedingGraphFragment();
        Bundle args = new Bundle();
        args.putString("baby_profile_id", babyProfileID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModels are scoped to the host activity, so other fragments of that activity get
        // the same instances; without an activity they stay null and onStart would fail on them.
        if (getActivity() != null) {
            mBabyProfileViewModel = ViewModelProviders.of(getActivity()).get(BabyProfileViewModel.class);
            mFeedViewModel = ViewModelProviders.of(getActivity()).get(FeedingViewModel.class);
        }
        // The unit preference is read only once here, so a change takes effect only when the
        // fragment is created again.
        String unit = SDKSharedPreferenceHelper.getInstance().getString("unit_pref", "standard");
        if (unit.equalsIgnoreCase("metric")) {
            isStandardMetrics = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feed_track_graph, container, false);
        Bundle arguments = getArguments();
        // Without arguments mSelectedProfile stays null and is passed to getBabyProfile as is.
        if (arguments != null) {
            String profileID = arguments.getString("baby_profile_id");
            mSelectedProfile = UUID.fromString(profileID);
        }
        initialize(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Feeding Graph");
        CRMEventManager.getInstance().trackNorleRaEvent(207, null, null);
        if (mModifyFeedingSettings != null) {
            mModifyFeedingSettings.showHideReminder(View.GONE);
        }
    }

    /**
     * Sets up the chart with this fragment as its gesture and value listener, which is how
     * onChartFling gets swipes, and wires the two week arrows.
     */
    private void initialize(View parentView) {
        mRootView = parentView.findViewById(R.id.root_view);
        if (getActivity() != null) {
            TextView titleView = getActivity().findViewById(R.id.feeding_toolbar_title);
            if (titleView != null) {
                titleView.setText(getResources().getString(R.string.view_pattern_feeding));
            }
        }
        mBarChart = parentView.findViewById(R.id.feed_track_bar_chart);
        mBarChart.setOnChartGestureListener(this);
        mBarChart.setOnChartValueSelectedListener(this);
        mBarChart.setDrawGridBackground(true);
        mBarChart.setTouchEnabled(true);
        Description description = new Description();
        description.setText(getResources().getString(R.string.empty));
        mBarChart.setDescription(description);
        mBarChart.setDrawBarShadow(false);
        // Horizontal zoom is off and vertical zoom is limited to between 1x and 2x.
        mBarChart.setScaleXEnabled(false);

        Legend l = mBarChart.getLegend();
        l.setForm(Legend.LegendForm.SQUARE);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(20f);
        l.setTextSize(14f);
        l.setWordWrapEnabled(true);
        mBarChart.getViewPortHandler().setMaximumScaleY(2f);
        mBarChart.getViewPortHandler().setMinimumScaleY(1f);

        mBarChart.getAxisRight().setEnabled(false);
        mBarChart.setNoDataTextColor(getResources().getColor(R.color.colorBluePrimaryDark));
        mBarChart.setNoDataTextTypeface(Typeface.DEFAULT_BOLD);
        mBarChart.setNoDataTextSize(15f);
        mBarChart.setNoDataText(getResources().getString(R.string.no_data_present));
        // TrackerBarChartRender draws the bars in place of the chart's default renderer.
        mBarChart.setRenderer(new TrackerBarChartRender(mBarChart, mBarChart.getAnimator(), mBarChart.getViewPortHandler()));
        XAxis xAxis = mBarChart.getXAxis();

        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        mBarChart.getXAxis().setGranularity(1f);
        mBarChart.getXAxis().setLabelRotationAngle(-30);
        mBarChart.getXAxis().setTextSize(10);

        mBarChart.getAxisLeft().setGranularity(1f);
        // The left axis starts at zero; calculateGraphFeedingData sets its maximum.
        mBarChart.getAxisLeft().setAxisMinimum(0f);
        mNextWeekTv = parentView.findViewById(R.id.next_week_tv);
        mNextWeekTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the window moves: the buckets and mLatestEntryTime stay as built. For
                // example, after one previous-week click the selected time is seven days before
                // mLatestEntryTime and the next arrow shows; one next click makes them equal,
                // which hides it.
                mLastSelectedDateTime = mLastSelectedDateTime.plusDays(7);
                calculateGraphFeedingData();

            }
        });
        mPreviousWeekTv = parentView.findViewById(R.id.previous_week_tv);
        mPreviousWeekTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLastSelectedDateTime = mLastSelectedDateTime.minusDays(7);
                calculateGraphFeedingData();
            }
        });

        mYAxisTv = parentView.findViewById(R.id.feed_y_axis_title_tv);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement ModifyFeedingSettings, or this cast throws ClassCastException.
        mModifyFeedingSettings = (ModifyFeedingSettings) context;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With mContext null, the value formatter returns an empty string for every bar.
        mContext = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start returns the window to the current day and clears the records before the
        // profile and feedings are loaded again.
        mLastSelectedDateTime = new DateTime();
        mFeedingDataList.clear();

        // The profile is read on the io scheduler and handled on the main thread; feedings are
        // fetched only if the profile exists and its birth date parses, and a null profile or an
        // error shows the snackbar.
        Disposable disposable = mBabyProfileViewModel.getBabyProfile(mSelectedProfile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(babyProfileData -> {
                    mBabyProfile = babyProfileData;
                    if (mBabyProfile != null) {
                        mBirthDate = NorleRaUtil.getBabyDate(mBabyProfile.getDateOfBirth());
                        mYAxisTv.setText(String.format(getResources().getString(R.string.feed_detail), TrackerUtil.getNameRepresentation(mBabyProfile.getName())));
                        if (mBirthDate != null) {
                            getFeedingData(mSelectedProfile.toString(), null);
                        }
                    } else {
                        showErrorScreen();
                    }
                }, throwable -> {
                    showErrorScreen();
                    Log.d(TAG, "Error:" + throwable.getMessage());
                });
        // Adding the subscription to the composite lets onDestroy dispose it.
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After dispose, the composite also disposes any subscription added to it later.
        mCompositeDisposable.dispose();
    }

    private void showErrorScreen() {
        PublicDefine.showSnackBar(getActivity(), true, mRootView, getResources().getString(R.string.internal_error_graph), null, null);
    }

    /**
     * Fetches one page with the given token, cache first; onNext calls this again with the next
     * token until none is left. Each page's subscription joins mCompositeDisposable. If the
     * ViewModel returns null, nothing is fetched and the chart keeps what it had.
     */
    private void getFeedingData(final String babyProfileID, String token) {
        Observable<FeedingDataList> observable = mFeedViewModel.getFeedingDataForProfile(babyProfileID, false,
                100, token, TrackerUtil.ResponseType.CACHE_FIRST);
        if (observable == null) {
            return;
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FeedingDataList>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(FeedingDataList feedingDatalist) {
                        if (feedingDatalist != null) {
                            // Pages are appended in the order they arrive.
                            mFeedingDataList.addAll(feedingDatalist.getFeedingDataList());
                            if (feedingDatalist.getNextToken() != null) {
                                getFeedingData(babyProfileID, feedingDatalist.getNextToken());
                            } else {
                                if (mFeedingDataList != null && mFeedingDataList.size() > 0) {
                                    // The full list is reversed once, only after the last page.
                                    Collections.reverse(mFeedingDataList);
                                }
                                // For example, if the last rebuild ran at time t, a final page
                                // arriving at t+2000 ms changes no buckets or bars, while one at
                                // t+3500 ms rebuilds them.
                                if (System.currentTimeMillis() - mLastUpdatedTime > MIN_UPDATE_TIME) {
                                    mLastUpdatedTime = System.currentTimeMillis();
                                    // The buckets must be built before the bars, because
                                    // calculateGraphFeedingData reads only mFeedDetailsArray and
                                    // the two entry times.
                                    calculateFeedingDetails();
                                    calculateGraphFeedingData();
                                    if (isFirstTime) {
                                        isFirstTime = false;
                                        calculateGraphFeedingData();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed page logs, draws the pages already added and shows an error.
                        e.printStackTrace();
                        // Unlike the final-page path, this neither reverses the list nor checks
                        // MIN_UPDATE_TIME.
                        calculateFeedingDetails();
                        calculateGraphFeedingData();
                        showErrorScreen();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Rebuilds the day buckets from scratch on each call. Each record's epoch value is turned into
     * a local DateTime and added to the bucket for the start of that day. The quantity is rounded
     * by the NorleRaUtil helper for the current unit.
     */
    private void calculateFeedingDetails() {
        mFeedDetailsArray.clear();
        for (int i = 0; i < mFeedingDataList.size(); i++) {

            DateTime localDateTime = NorleRaUtil.getLocalDateTimeFromEpoch(mFeedingDataList.get(i).getEpochValue());
            // A record on a day that already has a bucket adds to that bucket, so several feeds on
            // one day stack into one bar.
            FeedDetails details = mFeedDetailsArray.get(localDateTime.withTimeAtStartOfDay().getMillis());
            if (details == null) {
                details = new FeedDetails();
            }
            String foodType = mFeedingDataList.get(i).getType();
            String foodSubType = mFeedingDataList.get(i).getSubType();
            float quantityValue = mFeedingDataList.get(i).getQuantity();
            if (isStandardMetrics) {
                quantityValue = NorleRaUtil.roundToNearestQuarterDecimal(quantityValue);
            } else {
                quantityValue = NorleRaUtil.roundToNearestNumberMl(quantityValue);
            }
            // Records with a null type are skipped and create no bucket.
            if (foodType != null) {
                // Enum.valueOf throws IllegalArgumentException for a name with no matching
                // constant and NullPointerException for null, so a Bottle record needs a subtype;
                // a Bottle subtype matching neither branch still stores its bucket, unchanged.
                if (NorleRaUtil.FoodType.valueOf(foodType) == NorleRaUtil.FoodType.Breast) {
                    details.increaseMotherMilkCount(quantityValue);
                } else if (NorleRaUtil.FoodType.valueOf(foodType) == NorleRaUtil.FoodType.Bottle && NorleRaUtil.FoodSubType.valueOf(foodSubType) == NorleRaUtil.FoodSubType.FormulaMilk) {
                    details.increaseBottleFormulaCount(quantityValue);
                } else if (NorleRaUtil.FoodType.valueOf(foodType) == NorleRaUtil.FoodType.Bottle && NorleRaUtil.FoodSubType.valueOf(foodSubType) == NorleRaUtil.FoodSubType.BreastMilk) {
                    details.increaseBottleMilkCount(quantityValue);
                } else if (NorleRaUtil.FoodType.valueOf(foodType) == NorleRaUtil.FoodType.Solid) {
                    // Solid feeds add to the count only; their quantity is not used.
                    details.increaseSolidFoodCount();
                }
                mFeedDetailsArray.put(localDateTime.withTimeAtStartOfDay().getMillis(), details);
            }
        }
        if (mFeedDetailsArray.size() > 0) {
            // keyAt(0) is the earliest day because the keys are sorted; mLatestEntryTime is the
            // selected time, not a bucket key.
            mLastEntryTime = mFeedDetailsArray.keyAt(0);
            mLatestEntryTime = mLastSelectedDateTime.getMillis();
        } else {
            mLatestEntryTime = mLastEntryTime = -1;
        }


    }


    /**
     * Builds at most seven bars, oldest first at x = 0, for the days ending at
     * mLastSelectedDateTime. It also sets arrow visibility and the axis maximum. With no buckets
     * it only hides both arrows.
     */
    private void calculateGraphFeedingData() {
        mFeedEntryList.clear();
        mXAxisLabel.clear();
        if (mFeedDetailsArray.size() > 0) {

            if (mLastEntryTime != -1) {
                DateTime lastDateTime = mLastSelectedDateTime.minusDays(6);
                // The previous arrow hides once the window's first day, six days before the
                // selected day at start of day, is at or before the earliest bucket.
                if (lastDateTime.withTimeAtStartOfDay().getMillis() <= mLastEntryTime) {
                    mPreviousWeekTv.setVisibility(View.GONE);
                } else {
                    mPreviousWeekTv.setVisibility(View.VISIBLE);
                }
            }
            if (mLatestEntryTime != -1) {
                DateTime latestDateTime = mLastSelectedDateTime;
                // The next arrow hides once the selected time has reached the time stored when the
                // buckets were built.
                if (latestDateTime.getMillis() >= mLatestEntryTime) {
                    mNextWeekTv.setVisibility(View.GONE);
                } else {
                    mNextWeekTv.setVisibility(View.VISIBLE);
                }
            }

            int calcMaxCount = Y_AXIS_MAX;
            DateTime selectedDateTime = mLastSelectedDateTime;
            int index = 0;

            // The window never starts before the birth day. For example, a birth three days before
            // the selected day gives diff = 3 and four bars. A birth after the selected day makes
            // daysDiff negative, so the loop adds no bars and the chart keeps its old data.
            int daysDiff = Days.daysBetween(new DateTime(mBirthDate).withTimeAtStartOfDay(), selectedDateTime.withTimeAtStartOfDay()).getDays();
            int diff = 6;
            if (daysDiff < diff) {
                diff = daysDiff;
            }
            for (int i = diff; i >= 0; i--) {
                // Steps back from the selected day by calendar days to build lookup keys that
                // match the bucket keys.
                long currentMillis = selectedDateTime.minusDays(i).withTimeAtStartOfDay().getMillis();

                String relativeTime = NorleRaUtil.getRelativeSpanTime(mContext, currentMillis);
                FeedDetails details = mFeedDetailsArray.get(currentMillis);
                if (details != null) {
                    // For example, totals of 15 then 16 give 15 > 14, so the maximum becomes 17;
                    // then 16 > 17 is false, so it stays 17.
                    if (details.getTotalCount() > calcMaxCount) {
                        calcMaxCount = details.getTotalCount() + 2;
                    }
                    // Stack heights come from the per-type getters in stack order, while the
                    // formatter prints the separate quantity getters.
                    mFeedEntryList.add(new TrackerBarEntry(index, new float[]{details.getMotherMilk(), details.getBottleMilk(), details.getSolid(), details.getBottleFormula()}, relativeTime, details));
                } else {
                    // A day without a bucket gets an all-zero stack and null details, so the
                    // formatter prints nothing for it.
                    mFeedEntryList.add(new TrackerBarEntry(index, new float[]{0f, 0f, 0f, 0f}, relativeTime, null));
                }
                mXAxisLabel.add(relativeTime);
                index++;
            }
            if (mFeedEntryList.size() > 0) {

                // The set label is empty; the legend shows the stack labels set below.
                BarDataSet set1 = new BarDataSet(mFeedEntryList, "");

                set1.setDrawIcons(false);

                // Colours follow the stack positions: breast milk, bottle milk, solid, formula.
                int[] colors = new int[]{
                        ContextCompat.getColor(mContext, R.color.feed_color_breast_milk),
                        ContextCompat.getColor(mContext, R.color.feed_color_bottle_milk),
                        ContextCompat.getColor(mContext, R.color.feed_color_solid),
                        ContextCompat.getColor(mContext, R.color.feed_color_bottle_formula)

                };
                set1.setDrawValues(true);
                set1.setColors(colors);

                String[] labels = new String[]{getResources().getString(R.string.breast_milk), getResources().getString(R.string.bottle_milk), getResources().getString(R.string.solid), getResources().getString(R.string.formula)};
                set1.setStackLabels(labels);

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);
                BarData data = new BarData(dataSets);
                data.setBarWidth(BAR_WIDTH);
                data.setHighlightEnabled(false);
                set1.setValueFormatter(new IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int index, ViewPortHandler viewPortHandler) {
                        if (mContext != null) {
                            if (entry instanceof TrackerBarEntry) {
                                FeedDetails details = (FeedDetails) ((TrackerBarEntry) entry).getDetails();
                                if (details != null) {
                                    switch (index) {
                                        case BREAST_MILK_INDEX:
                                            value = details.getMotherMilkQuantity();
                                            break;
                                        case BOTTLE_MILK_INDEX:
                                            value = details.getBottleMilkQuantity();
                                            break;
                                        case BOTTLE_FORMULA_INDEX:
                                            value = details.getBottleFormulaQuantity();
                                            break;
                                    }
                                }
                            }
                            if (value > 0) {
                                if (isStandardMetrics) {
                                    return String.format(getResources().getString(R.string.quantity_oz), (int) value);
                                } else {
                                    return String.format(getResources().getString(R.string.quantity_ml), (int) value);
                                }
                            }
                        }
                        return "";
                    }
                });
                mBarChart.setData(data);

                // The axis maximum is set after setData, from the value computed in the loop.
                mBarChart.getAxisLeft().setAxisMaximum(calcMaxCount);
                mBarChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // A value past the last label gets an empty string, and a fractional value
                        // is cut to the label at its whole part.
                        if (value < mXAxisLabel.size()) {
                            return mXAxisLabel.get((int) value);
                        } else {
                            return getString(R.string.empty);
                        }
                    }
                });
                // Fits the full bar widths inside the chart before the redraw.
                mBarChart.setFitBars(true);
                mBarChart.invalidate();
            }
        } else {
            // The chart's data is left as it was; only the arrows are hidden.
            mPreviousWeekTv.setVisibility(View.GONE);
            mNextWeekTv.setVisibility(View.GONE);
        }
    }

    /**
     * This gesture callback and the other empty ones below are required by the listener interfaces
     * and do nothing here.
     */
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

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        try {
            float diffY = me2.getY() - me1.getY();
            float diffX = me2.getX() - me1.getX();
            // A horizontal swipe to the right shows the previous week, to the left the next one.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // The swipe must travel more than 100 along x and its x velocity must exceed 100.
                // For example, dx = -150, dy = 40 and vx = -300 act like a tap on the next arrow.
                // Checking visibility first keeps swipes within the range the arrows allow.
                if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                    if (diffX > 0) {
                        if (mPreviousWeekTv.getVisibility() == View.VISIBLE) {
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
            e.printStackTrace();
        }
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * Highlighting is switched off on the bar data.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
