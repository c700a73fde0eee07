/*
 * Shows one baby's nappy changes as a stacked bar chart of up to seven days. onStart loads the
 * profile to get the birth date, then getNappyData pulls every page of nappy records into
 * mNappyDataList. calculateNappyDetails tallies those records into one NappyDetails per local day
 * in mNappyDetailsArray, and calculateGraphNappyData turns the days ending at
 * mLastSelectedDateTime into bars. The week buttons and horizontal flings only move
 * mLastSelectedDateTime by seven days and redraw from the existing tallies, so
 * calculateNappyDetails must have run first for any bars to appear.
 */
package com.jalbebex.norlera.nappy;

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
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.NappyBarChart;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.nappytracker.NappyData;
import com.jalbebex.framework.norlera.nappytracker.NappyDataList;
import com.jalbebex.framework.norlera.nappytracker.NappyViewModel;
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

/*
Graph fragment will show the Nappy count weekly.
 */
public class NappyGraphFragment extends Fragment implements OnChartValueSelectedListener, OnChartGestureListener {
    // tag value to identify the class
    private static final String TAG = "NappyGraphFragment";
    // Minimum interval time for querying via local storage.
    private static final long MIN_UPDATE_TIME = 3 * 1000;
    /**
     * Width of each bar in x-axis units; neighbouring days sit one unit apart, so each bar fills
     * half its slot.
     */
    private static final float BAR_WIDTH = 0.5F;
    // Max value to show in graph
    private static final int Y_AXIS_MAX = 8;
    /**
     * Obtained in onCreate from the host activity's ViewModel store, so it lives as long as the
     * activity rather than this fragment.
     */
    private BabyProfileViewModel mBabyProfileViewModel;
    // observable to avoid memory leaks
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Set in onAttach and cleared in onDetach; used for chart colours and day labels, so graph
     * building needs the fragment attached.
     */
    private Context mContext;
    /**
     * Profile id parsed from the fragment arguments; used for both the profile query and the nappy
     * query.
     */
    private UUID mSelectedProfile;
    /**
     * Latest profile emitted in onStart; its name becomes the data set label in the legend.
     */
    private BabyProfileData mBabyProfile;

    // Bar chart control used to show the nappy count in graph
    private NappyBarChart mBarChart;
    // root layout used for showing the snack bar in case of error scenario
    private ConstraintLayout mRootView;
    // Last selected date used for the navigation control in graph via button click
    private DateTime mLastSelectedDateTime;
    /**
     * Week navigation buttons; besides handling clicks, their visibility decides whether a fling
     * may move the window.
     */
    private ImageView mNextWeekTv;
    private ImageView mPreviousWeekTv;
    /**
     * Birth date from the profile; the chart never shows days before this date, and no nappy data
     * is loaded while it is null.
     */
    private Date mBirthDate;
    // View model to get the nappy data
    private NappyViewModel mNappyViewModel;
    /**
     * Per-day tallies keyed by the start-of-day epoch millis in local time; LongSparseArray keeps
     * keys sorted ascending, so index 0 is the earliest day with data.
     */
    private LongSparseArray<NappyDetails> mNappyDetailsArray = new LongSparseArray<>();
    /**
     * Bars for the current window, rebuilt from scratch on each graph calculation.
     */
    private List<BarEntry> mNappyEntryList = new ArrayList<>();
    /**
     * Raw records accumulated across all pages of one load; cleared in onStart before a new load
     * begins.
     */
    private List<NappyData> mNappyDataList = new ArrayList<>();

    // last updated time to display the graph, this will be used to avoid repeated load more click.
    private long mLastUpdatedTime = -1;
    // flag is used to differentiate the first query via API and rest of the query via local db.
    private boolean isFirstTime = true;
    /**
     * Start-of-day millis of the earliest day with any record, or -1 when there are none; the
     * previous-week button shows only while the window starts after this day.
     */
    private long mLastEntryTime = -1;
    /**
     * Value of mLastSelectedDateTime when the tallies were last built, or -1 without data; the
     * next-week button shows only while the anchor is earlier than this.
     */
    private long mLatestEntryTime = -1;
    // Array is used to store the X axis value in graph control
    ArrayList<String> mXAxisLabel = new ArrayList<>();

    /**
     * Stores the profile id in the fragment arguments; onCreateView parses it back with
     * UUID.fromString, so it must be a UUID string.
     */
    public static Fragment newInstance(String profileID) {
        Fragment fragment = new NappyGraphFragment();
        Bundle bundle = new Bundle();
        bundle.putString("baby_profile_id", profileID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            mBabyProfileViewModel = ViewModelProviders.of(getActivity()).get(BabyProfileViewModel.class);
            mNappyViewModel = ViewModelProviders.of(getActivity()).get(NappyViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nappy_track_graph, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Parsed here, before initialize, so the id is ready by the time onStart queries with
            // it.
            mSelectedProfile = UUID.fromString(bundle.getString("baby_profile_id"));
        }
        initialize(view);
        return view;
    }

    // This method is used to initialize the ui control present in screen
    private void initialize(View view) {
        // Anchor view for the error snack bar.
        mRootView = view.findViewById(R.id.root_view);
        if (getActivity() != null) {
            // The title lives in the host activity's layout, not this fragment's, and is only set
            // when that view exists.
            TextView titleTv = getActivity().findViewById(R.id.nappy_title);
            if (titleTv != null) {
                titleTv.setText(getResources().getString(R.string.view_nappy_pattern));
            }
        }
        mBarChart = view.findViewById(R.id.nappy_track_bar_chart);
        // Registers this fragment for gestures so onChartFling can page by week; the value
        // selection callbacks are empty.
        mBarChart.setOnChartGestureListener(this);
        mBarChart.setOnChartValueSelectedListener(this);
        mBarChart.setDrawGridBackground(true);
        mBarChart.setTouchEnabled(true);
        Description description = new Description();
        description.setText(getResources().getString(R.string.empty));
        mBarChart.setDescription(description);
        mBarChart.setDrawBarShadow(false);
        // Horizontal zoom is off and vertical zoom is held between 1x and 2x, so the day slots
        // stay fixed on screen.
        mBarChart.setScaleXEnabled(false);
        Legend legend = mBarChart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setXEntrySpace(20f);
        legend.setTextSize(14);
        legend.setWordWrapEnabled(true);
        mBarChart.getViewPortHandler().setMaximumScaleY(2.f);
        mBarChart.getViewPortHandler().setMinimumScaleY(1f);
        // Only the left axis is shown; the no-data text appears while no data set has been
        // assigned.
        mBarChart.getAxisRight().setEnabled(false);
        mBarChart.setNoDataTextColor(getResources().getColor(R.color.colorBluePrimaryDark));
        mBarChart.setNoDataTextTypeface(Typeface.DEFAULT_BOLD);
        mBarChart.setNoDataTextSize(15);
        mBarChart.setNoDataText(getResources().getString(R.string.no_data_present));
        XAxis xAxis = mBarChart.getXAxis();
        // Granularity 1 makes the x-axis step one bar at a time, so each label index maps to
        // exactly one day.
        xAxis.setGranularity(1F);
        xAxis.setGranularityEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        mBarChart.getXAxis().setGranularity(1f);
        mBarChart.getXAxis().setLabelRotationAngle(-30f);
        mBarChart.getXAxis().setTextSize(10f);
        // Counts are whole numbers starting at zero; the top is set per window in
        // calculateGraphNappyData.
        mBarChart.getAxisLeft().setGranularity(1f);
        mBarChart.getAxisLeft().setAxisMinimum(0f);
        mNextWeekTv = view.findViewById(R.id.next_week_tv);
        mNextWeekTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the anchor a week later and redraws from the existing tallies without
                // querying again; an anchor on the 10th becomes the 17th, and the window covers
                // the 11th to the 17th.
                mLastSelectedDateTime = mLastSelectedDateTime.plusDays(7);
                calculateGraphNappyData();
            }
        });
        mPreviousWeekTv = view.findViewById(R.id.previous_week_tv);
        mPreviousWeekTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the anchor a week earlier; the button is only visible, and so only
                // clickable, while older data exists.
                mLastSelectedDateTime = mLastSelectedDateTime.minusDays(7);
                calculateGraphNappyData();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for colour and label lookups in calculateGraphNappyData.
        this.mContext = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Older platform callback; stores the same context so mContext is set on either attach
        // path.
        this.mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no context reference.
        mContext = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start resets the window to end now, so returning to the screen always shows the
        // current week.
        mLastSelectedDateTime = new DateTime();
        // The profile loads on the io scheduler and is handled on the main thread because the
        // handlers touch views.
        Disposable disposable = mBabyProfileViewModel.getBabyProfile(mSelectedProfile)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(babyProfileData -> {
                    mBabyProfile = babyProfileData;
                    if (mBabyProfile != null) {// Profile data is fetched
                        // If the birth date cannot be derived, nothing more loads and the chart
                        // keeps its no-data text.
                        mBirthDate = NorleRaUtil.getBabyDate(babyProfileData.getDateOfBirth());
                        if (mBirthDate != null) {
                            // Cleared before paging starts because getNappyData appends each page
                            // to this list.
                            mNappyDataList.clear();
                            getNappyData(mSelectedProfile.toString(), null);
                        }
                    } else {
                        // A null profile is treated like a failed query.
                        showErrorScreen();
                    }
                }, error -> {
                    showErrorScreen();
                    Log.d(TAG, "Error:" + error.getMessage());
                });
        // Kept in the composite so onDestroy cancels it.
        mCompositeDisposable.add(disposable);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view on every resume, not only the first.
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Nappy Graph");

        // utility for CRM
        CRMEventManager.getInstance().trackNorleRaEvent(210, null, null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the profile subscription and every page subscription added in onSubscribe; once
        // the composite is disposed, anything added later is disposed at once.
        mCompositeDisposable.dispose();
    }

    // A snack bar should show up when some error happen during querying the data
    private void showErrorScreen() {
        PublicDefine.showSnackBar(getActivity(), true, mRootView,
                getResources().getString(R.string.internal_error_graph), null, null);
    }

    /**
     * This method is used to get the nappy data.
     * If the nappy data is having next token then its fetched recursively
     *
     * @param babyProfileId profile id to get the nappy data
     * @param nextToken     used for repeating the nappy api pagination
     */
    private void getNappyData(String babyProfileId, String nextToken) {
        // Requests pages of up to 100 records, cache first; the first call passes a null token.
        Observable<NappyDataList> responseProfile = mNappyViewModel.
                getNappyDataByProfile(babyProfileId, false, 100, nextToken, TrackerUtil.ResponseType.CACHE_FIRST);
        // A null observable ends the load without drawing anything.
        if (responseProfile == null)
            return;
        responseProfile.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<NappyDataList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each page's subscription joins the composite, so onDestroy can stop
                        // paging midway.
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(NappyDataList nappyDataList) {
                        if (nappyDataList != null) {
                            // Pages accumulate in arrival order; a non-null next token starts the
                            // next page request, and only the page without one goes on to reverse
                            // and draw.
                            mNappyDataList.addAll(nappyDataList.getNappyDataList());
                            if (nappyDataList.getNextToken() != null) {
                                getNappyData(babyProfileId, nappyDataList.getNextToken());
                            } else {
                                if (mNappyDataList != null && mNappyDataList.size() > 0) {
                                    // Reversal only changes list order; tallies are keyed by day,
                                    // so the counts come out the same either way.
                                    Collections.reverse(mNappyDataList);
                                }
                                // This condition is used to avoid repeated graph updates immediately
                                if ((System.currentTimeMillis() - mLastUpdatedTime) > MIN_UPDATE_TIME) {
                                    // mLastUpdatedTime starts at -1, so the first completed load
                                    // always passes; a second completed load within 3000 ms, such
                                    // as onStart running again right away, leaves the chart as it
                                    // was.
                                    mLastUpdatedTime = System.currentTimeMillis();
                                    // Tallies must be rebuilt before the graph, which reads only
                                    // mNappyDetailsArray and the entry bounds.
                                    calculateNappyDetails();
                                    calculateGraphNappyData();
                                    if (isFirstTime) {
                                        isFirstTime = false;
                                        calculateGraphNappyData();
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failing page stops paging and shows the snack bar; records already
                        // appended are not drawn.
                        e.printStackTrace();
                        showErrorScreen();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * This method is used to calculate the actual nappy related data
     * It stores a nappy details entity for each day.
     */
    private void calculateNappyDetails() {
        // Rebuilt from scratch each time, so running this twice on the same list gives the same
        // tallies.
        mNappyDetailsArray.clear();
        for (int j = 0; j < mNappyDataList.size(); j++) {
            // Each record's epoch is turned into a local date-time and bucketed by the start of
            // its local day; records at 09:00 and 21:00 on the same day share one key.
            DateTime fromDateTime = NorleRaUtil.getLocalDateTimeFromEpoch(mNappyDataList.get(j).getEpochValue());
            NappyDetails messureValue = mNappyDetailsArray.get(fromDateTime.withTimeAtStartOfDay().getMillis());
            if (messureValue == null) {
                messureValue = new NappyDetails();
            }
            // Exact, case-sensitive matches: "Pee" counts as pee, "Poopy" as poo, and any other
            // non-null type, including "Mixed", as mixed; a record with a null type is skipped and
            // adds nothing.
            String messureType = mNappyDataList.get(j).getType();
            if (messureType != null) {
                if (messureType.compareTo("Pee") == 0) {
                    messureValue.increasePee();
                } else if (messureType.compareTo("Poopy") == 0) {
                    messureValue.increasePoo();
                } else {
                    messureValue.increaseMixed();
                }
                // Put after every counted record so a newly created bucket gets stored; for an
                // existing bucket it rewrites the same object.
                mNappyDetailsArray.put(fromDateTime.withTimeAtStartOfDay().getMillis(), messureValue);
            }
        }
        if (mNappyDetailsArray.size() > 0) {
            // Sorted keys make index 0 the earliest day; the latest bound is the anchor at this
            // moment, which onStart set to now, not the last record's day.
            mLastEntryTime = mNappyDetailsArray.keyAt(0);
            mLatestEntryTime = mLastSelectedDateTime.getMillis();
        } else {
            // With no records both bounds are -1, and calculateGraphNappyData hides both buttons
            // in its empty branch.
            mLatestEntryTime = -1;
            mLastEntryTime = -1;
        }
    }

    /**
     * This method is used to calculate the x axis and nappy data based on the given start date
     */
    private void calculateGraphNappyData() {
        // Y_AXIS_MAX is the default axis top, raised below when a day has more.
        int maxVal = Y_AXIS_MAX; // Default Y axis is 8
        mNappyEntryList.clear();
        mXAxisLabel.clear();
        // Nothing is drawn when no day has records, so the chart keeps whatever it showed before.
        if (mNappyDetailsArray.size() > 0) {
            if (mLastEntryTime != -1) {
                // The window's first day is six days before the anchor; older data counts only
                // when the earliest record day falls strictly before it, so with an anchor on the
                // 10th an earliest record on the 4th hides the button and one on the 3rd shows it.
                if (mLastSelectedDateTime.minusDays(6).withTimeAtStartOfDay().getMillis() > mLastEntryTime) {
                    mPreviousWeekTv.setVisibility(View.VISIBLE);
                } else {
                    mPreviousWeekTv.setVisibility(View.GONE);
                }
            }
            if (mLatestEntryTime != -1) {
                // The anchor starts equal to mLatestEntryTime, so this button is hidden on the
                // current week and appears once the anchor has moved earlier.
                if (mLastSelectedDateTime.getMillis() < mLatestEntryTime) {
                    mNextWeekTv.setVisibility(View.VISIBLE);
                } else {
                    mNextWeekTv.setVisibility(View.GONE);
                }
            }
            DateTime fromDateTime = mLastSelectedDateTime;
            // Named as today but holds the start of the birth day; the day count below is measured
            // from it.
            DateTime todayDateTime = new DateTime(mBirthDate).withTimeAtStartOfDay();
            // Days since birth are capped at 6, so the window has at most seven bars; a baby born
            // two days before the anchor gets three bars, and a birth date after the anchor gives
            // a negative count, no bars and no chart update.
            int days = Days.daysBetween(todayDateTime,
                    fromDateTime.withTimeAtStartOfDay()).getDays();
            if (days >= 6) {
                days = 6;
            }
            int count = 0; // used to maintain the x axis value
            // Runs from the oldest day (i = days) to the anchor day (i = 0), so x positions 0, 1,
            // 2 go left to right in date order and match the mXAxisLabel indexes.
            for (int i = days; i >= 0; i--) {
                // Steps back by calendar days from the anchor, so the keys match the start-of-day
                // bucket keys across a daylight saving change.
                long mills = fromDateTime.minusDays(i).withTimeAtStartOfDay().getMillis();
                // The same label goes on the bar entry and into mXAxisLabel at the index equal to
                // count.
                String dayLabel = NorleRaUtil.getRelativeSpanTime(mContext, mills);
                NappyDetails nappyData = mNappyDetailsArray.get(mills);
                if (nappyData != null) {
                    // The axis top only grows: a total above the current top sets it to total + 2,
                    // so totals of 9 then 10 give 11 after the first and keep 11 for the second.
                    if (nappyData.getTotal() > maxVal) {
                        maxVal = nappyData.getTotal() + 2;
                    }
                    // Stack order is pee, poo, mixed, matching the colour and stack label order
                    // set on the data set.
                    mNappyEntryList.add(new BarEntry(count, new float[]{nappyData.getPee(),
                            nappyData.getPoo(), nappyData.getMixed()}, dayLabel));
                } else {
                    // Days without records still get a zero bar, so every day in the window keeps
                    // its slot and label.
                    mNappyEntryList.add(new BarEntry(count, new float[]{0, 0, 0}, dayLabel));
                }
                count++;
                mXAxisLabel.add(dayLabel);
            }
            if (mNappyEntryList.size() > 0) {
                // The profile name is used as the legend label for the data set.
                BarDataSet set1 = new BarDataSet(mNappyEntryList, TrackerUtil.getNameRepresentation(mBabyProfile.getName()));
                set1.setDrawIcons(false);
                set1.setDrawValues(false);
                set1.setColors(ContextCompat.getColor(mContext, R.color.baby_graph_pee),
                        ContextCompat.getColor(mContext, R.color.baby_graph_poo),
                        ContextCompat.getColor(mContext, R.color.baby_graph_mixed));
                set1.setStackLabels(new String[]{getResources().getString(R.string.pee),
                        getResources().getString(R.string.poo), getResources().getString(R.string.nappy_mixed)});
                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);
                BarData data = new BarData(dataSets);
                data.setBarWidth(BAR_WIDTH);
                data.setHighlightEnabled(false); // Disable the highlight on particular bar
                mBarChart.setData(data);
                // The left axis top is the computed maxVal, never below 8.
                mBarChart.getAxisLeft().setAxisMaximum(maxVal);
                // Labels are found by truncating the x value to an index; values at or past the
                // label count, such as positions beyond the last bar, get the empty string.
                mBarChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        int index = (int) value;
                        if (value < mXAxisLabel.size()) {
                            return mXAxisLabel.get(index);
                        } else {
                            return getString(R.string.empty);
                        }
                    }
                });
                // Fit bars pads the x range by half a bar width on each side, so the end bars are
                // not clipped; invalidate redraws.
                mBarChart.setFitBars(true);
                mBarChart.invalidate();
            }
        } else {
            // With no tallies there is no week to move to, so both buttons are hidden.
            mPreviousWeekTv.setVisibility(View.GONE);
            mNextWeekTv.setVisibility(View.GONE);
        }
    }

    /**
     * For testing purpose
     */
    private void tempValue() {
        mBirthDate = new Date();
        mBirthDate.setTime(1505024567000l);
        mNappyDataList = new ArrayList<>();
        mNappyDataList.add(new NappyData("N2", 1538996435, "Poopy"));
        mNappyDataList.add(new NappyData("N2", 1538996425, "Pee"));
        mNappyDataList.add(new NappyData("N2", 1538996415, "Mixed"));
        mNappyDataList.add(new NappyData("N2", 1538910035, "Mixed"));
        mNappyDataList.add(new NappyData("N2", 1538906435, "Poopy"));
        mNappyDataList.add(new NappyData("N2", 1538902835, "Pee"));
        mNappyDataList.add(new NappyData("N2", 1538820035, "Mixed"));
        mNappyDataList.add(new NappyData("N2", 1538816435, "Poopy"));
        mNappyDataList.add(new NappyData("N2", 1538730035, "Mixed"));
        mNappyDataList.add(new NappyData("N2", 1538704835, "Mixed"));
        mNappyDataList.add(new NappyData("N2", 1538702435, "Mixed"));
        mNappyDataList.add(new NappyData("N2", 1538698835, "Mixed"));
        mNappyDataList.add(new NappyData("N2", 1538505241, "Pee"));
        mNappyDataList.add(new NappyData("N2", 1538505241, "Poopy"));
        mNappyDataList.add(new NappyData("N2", 1538505241, "Mixed"));
        mNappyDataList.add(new NappyData("N2", 1538505241, "Pee"));
        mNappyDataList.add(new NappyData("N2", 1538505241, "Mixed"));
        mNappyDataList.add(new NappyData("N2", 1538505241, "Mixed"));
        mNappyDataList.add(new NappyData("N2", 1538505241, "Poopy"));
        mNappyDataList.add(new NappyData("N2", 1538505241, "Poopy"));
        mNappyDataList.add(new NappyData("N2", 1538505241, "Poopy"));
        mNappyDataList.add(new NappyData("N2", 1538505241, "Poopy"));
        mNappyDataList.add(new NappyData("N2", 1537814041, "Poopy"));
        mNappyDataList.add(new NappyData("N2", 1537295641, "Pee"));
        calculateNappyDetails();
    }

    /**
     * Empty, as are the other gesture callbacks below; only flings are acted on in this fragment.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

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

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        // Exceptions from the gesture handling are printed rather than thrown.
        try {
            float diffY = me2.getY() - me1.getY();
            float diffX = me2.getX() - me1.getX();
            // Only horizontal-dominant flings count, and both the x distance and the x velocity
            // must exceed 100; a 150 px rightward swipe at 400 px/s with 30 px of vertical drift
            // moves back a week.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                    // A rightward swipe goes back in time and a leftward swipe goes forward.
                    if (diffX > 0) {
                        // Previous week
                        if (mPreviousWeekTv.getVisibility() == View.VISIBLE) {
                            // performClick runs the same listener as a tap, and the visibility
                            // check keeps flings within the range the buttons allow.
                            mPreviousWeekTv.performClick();
                        }
                    } else {
                        // Next week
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
}
