/*
 * Shows one month of a profile's sleep records as a bar chart with one bar per day and the average
 * per recorded day, plus a detail chart, a total and a score for one chosen day. setDate is the
 * hub: the initial month, the arrow buttons and the month picker all call it. It stores
 * mSelectedDate, updates the arrows, then loads the month's byte arrays through getAllData into
 * processData. processData fills avgSleepData, which updateAvgSleepGraph plots before opening the
 * last day with sleep, or day 1, through showDayView. showDayView's updateView then sets the
 * total, the score and the day graph, while empty month data goes to clearData instead.
 */
package com.jalbebex.norlera.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvalia.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.util.BabyAge;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.norlera.sleeptracker.SleepUtil;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.ui.monthpicker.MonthPickerDialog;
import com.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Months;
import org.joda.time.format.DateTimeFormat;

public class SleepMonthHistoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Reference daily sleep hours per age band in months, picked by getGeneralSleepHours as the
     * 100% mark of the sleep score.
     */
    private static final float BABY_SLEEP_0_1_MONTH = 17f;
    private static final float BABY_SLEEP_1_3_MONTH = 16f;
    private static final float BABY_SLEEP_3_6_MONTH = 15f;
    private static final float BABY_SLEEP_6_9_MONTH = 14.5f;
    private static final float BABY_SLEEP_9_12_MONTH = 14f;
    private static final float BABY_SLEEP_12_18_MONTH = 13.5f;
    /**
     * Maps a 0-based day of the shown month to that day's sleep in decimal hours; processData
     * refills it for each month and updateAvgSleepGraph plots it in key order.
     */
    private HashMap<Integer, Float> avgSleepData = new HashMap<Integer, Float>();
    /**
     * Header label with a short month name and the year, always with English month names.
     */
    private SimpleDateFormat otherDateFormat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
    private BarChart mSleepMonthAvgChart;
    private BarChart mSleepChart;
    private TextView avgTimeSleepTv;
    private TextView mSleepScore;
    private TextView mTotalSleep;
    private String mDate;
    private ImageView mPrevDate;
    private ImageView mNextDate;
    private TextView mSleepScoreLabel;
    private DateTime mBabyBirthDate;
    private TextView selectedMonthTv;
    private TextView dayGraphDate;
    private ImageView calendarButton;

    /**
     * Any date inside the shown month; setDate writes it, and the arrow checks, processData and
     * showDayView read it.
     */
    private Date mSelectedDate;
    private String mProfileID;
    /**
     * Lets the CRM screen event fire only the first time this instance becomes visible.
     */
    private boolean isVisibleFirstTime = false;
    /**
     * Age in whole months, e.g. 1 year 3 months gives 15.
     */
    private int babyAge;

    /**
     * The birth date string is stored under baby_dob, and onCreateView parses it as dd-MM-yyyy.
     */
    public static SleepMonthHistoryFragment newInstance(String date) {
        SleepMonthHistoryFragment sleepMonthHistoryFragment = new SleepMonthHistoryFragment();
        Bundle args = new Bundle();
        args.putString("baby_dob", date);
        sleepMonthHistoryFragment.setArguments(args);
        return sleepMonthHistoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mDate = args.getString("baby_dob");
        }

        // The age is taken once at creation, so the score reference stays fixed while the fragment
        // lives.
        BabyAge babyAge = NorleRaUtil.getBabyAgeNow(mDate);
        this.babyAge = babyAge.getYears() * 12 + babyAge.getMonths();
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Sleep Graph");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isVisibleFirstTime) {
            CRMEventManager.getInstance().trackNorleRaEvent(201,
                    null, "month");
            isVisibleFirstTime = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sleep_month_history_fragment, container, false);

        // The profile ID and the birth date must be set before setDate below, since getAllData
        // reads the profile and isPreviousMonthAvailable reads the birth date.
        mProfileID = CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile");

        calendarButton = (ImageView) view.findViewById(R.id.calendar_button);
        calendarButton.setOnClickListener(this);

        selectedMonthTv = (TextView) view.findViewById(R.id.date_tv);
        dayGraphDate = (TextView) view.findViewById(R.id.day_graph_date);

        mSleepMonthAvgChart = (BarChart) view.findViewById(R.id.avg_sleep_graph);
        mSleepChart = (BarChart) view.findViewById(R.id.sleep_graph_24);

        avgTimeSleepTv = (TextView) view.findViewById(R.id.avg_time_sleep);

        mSleepScore = (TextView) view.findViewById(R.id.sleep_score_value);
        mSleepScoreLabel = (TextView) view.findViewById(R.id.sleep_score_lable);
        mTotalSleep = (TextView) view.findViewById(R.id.total_sleep_value);
        mSleepScoreLabel.setOnClickListener(this);

        mPrevDate = (ImageView) view.findViewById(R.id.prev_date);
        mNextDate = (ImageView) view.findViewById(R.id.next_date);


        mBabyBirthDate = DateTimeFormat.forPattern("dd-MM-yyyy").parseDateTime(mDate);

        Calendar mcurrentTime = Calendar.getInstance(Locale.getDefault());
        // Opens on the current month.
        setDate(mcurrentTime.getTime());


        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.calendar_button: {
                showMonthView();
                break;
            }

            // Calendar.add keeps the day inside the target month, e.g. the 31st minus one month
            // into a 30-day month gives the 30th; setDate then stores the result again.
            case R.id.prev_date: {
                Calendar mcurrentTime = Calendar.getInstance(TimeZone.getDefault());
                mcurrentTime.setTime(mSelectedDate);
                mcurrentTime.add(Calendar.MONTH, -1);
                mSelectedDate = mcurrentTime.getTime();
                setDate(mcurrentTime.getTime());
                break;
            }

            // Only reachable when isNextMonthAvailable gave true, because setDate removes this
            // listener otherwise.
            case R.id.next_date: {
                Calendar mcurrentTime = Calendar.getInstance(TimeZone.getDefault());
                mcurrentTime.setTime(mSelectedDate);
                mcurrentTime.add(Calendar.MONTH, 1);
                mSelectedDate = mcurrentTime.getTime();
                setDate(mcurrentTime.getTime());
                break;
            }

            case R.id.sleep_score_lable: {
                startActivity(new Intent(getActivity(), SleepScoreInfoActivity.class));
                break;
            }
        }
    }

    /**
     * Opens a month picker that starts at the shown month and is limited to the range from the
     * birth month up to the current month.
     */
    private void showMonthView() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(mSelectedDate);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // The listener shares this Calendar, which is then overwritten with the birth date. When
        // it fires, the day is set to the 1st and year and month are replaced, and the time stays
        // that of the birth date.
        MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(getActivity(),
                new MonthPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int selectedMonth, int selectedYear) {
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.YEAR, selectedYear);
                        calendar.set(Calendar.MONTH, selectedMonth);
                        setDate(calendar.getTime());
                    }
                }, year, month);

        // The current month and year become the upper bound.
        calendar.setTimeInMillis(System.currentTimeMillis());
        int maxMonth = calendar.get(Calendar.MONTH);
        int maxYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(mBabyBirthDate.getMillis());
        int minMonth = calendar.get(Calendar.MONTH);
        int minYear = calendar.get(Calendar.YEAR);

        builder.setMonthAndYearRange(minMonth, maxMonth, minYear, maxYear);
        MonthPickerDialog dlg = builder.build();
        dlg.show();
    }

    /**
     * Order matters: mSelectedDate is stored before the arrow checks, which read the field rather
     * than the argument, and the data load comes last.
     */
    private void setDate(Date time) {
        String dateString = otherDateFormat.format(time);
        selectedMonthTv.setText(dateString);
        this.mSelectedDate = time;

        // An arrow that can't move is greyed and loses its listener, so taps on it do nothing.
        if (isNextMonthAvailable()) {
            mNextDate.setOnClickListener(this);
            mNextDate.setImageResource(R.drawable.ic_path_black_reverse);
        } else {
            mNextDate.setOnClickListener(null);
            mNextDate.setImageResource(R.drawable.ic_path_grey);
        }

        if (isPreviousMonthAvailable()) {
            mPrevDate.setOnClickListener(this);
            mPrevDate.setImageResource(R.drawable.ic_path_black);
        } else {
            mPrevDate.setOnClickListener(null);
            mPrevDate.setImageResource(R.drawable.ic_path_grey_reverse);
        }

        getAllData(time);
    }

    /**
     * Formatting both dates as year-month and parsing them back drops day and time, so
     * monthsBetween counts whole calendar months; a positive count means the shown month is before
     * the current one.
     */
    private boolean isNextMonthAvailable() {
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
        String month = monthFormat.format(mSelectedDate);
        String currentMonth = monthFormat.format(DateTime.now().toDate());

        DateTime d1 = DateTime.parse(month);
        DateTime d2 = DateTime.parse(currentMonth);

        Months months = Months.monthsBetween(d1, d2);

        return months.getMonths() > 0;
    }

    /**
     * Same month-level comparison as isNextMonthAvailable, with the birth month as the lower
     * limit: true only when the shown month is after it.
     */
    private boolean isPreviousMonthAvailable() {
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
        String month = monthFormat.format(mSelectedDate);
        String birthMonth = monthFormat.format(mBabyBirthDate.toDate());

        DateTime d1 = DateTime.parse(month);
        DateTime d2 = DateTime.parse(birthMonth);

        Months months = Months.monthsBetween(d2, d1);

        return months.getMonths() > 0;
    }

    /**
     * processData treats each returned array as one day of the month, in order.
     */
    private void getAllData(Date time) {
        List<byte[]> data = SleepUtil.getByteArrayForMonth(
                SleepDataCache.getInstance().getSleepDataList(mProfileID), time, 1);
        processData(data);
    }

    private void processData(List<byte[]> data) {
        // With null or empty data the charts and the summary texts are reset.
        if (data == null || data.size() == 0) {
            clearData();
            return;
        }
        int totalSleepMins = 0;
        avgSleepData.clear();

        Calendar selectedDateCal = Calendar.getInstance(TimeZone.getDefault());
        selectedDateCal.setTime(mSelectedDate);
        // Every day of the month starts at 0, so the chart has one bar per day even where no array
        // exists, e.g. 31 bars for a 31-day month.
        int days = selectedDateCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < days; i++) {
            avgSleepData.put(i, 0f);
        }

        int total_avg_mins = 0;
        int dayIndex = 0;
        // Only days with recorded sleep count towards the average.
        int dayCount = 0;
        // Arrays fill day indices from 0 upwards; a day with zero counted minutes still gets its
        // bar but does not raise dayCount.
        for (byte[] datum : data) {
            totalSleepMins = getTotalSleepMins(datum);
            float totaltime = getSleepHour(totalSleepMins);

            avgSleepData.put(dayIndex, totaltime);
            total_avg_mins += totalSleepMins;
            dayIndex += 1;
            if (totalSleepMins != 0) {
                dayCount += 1;
            }
        }


        // Integer average over recorded days, e.g. 1500 minutes over 3 days gives 500, shown as 8h
        // 20m.
        if (dayCount != 0) {
            int avg = total_avg_mins / dayCount;
            int hrs = avg / 60;
            int mins = avg % 60;
            avgTimeSleepTv.setText(Html.fromHtml(hrs + "h " + mins + "m"));
        } else {
            avgTimeSleepTv.setText(Html.fromHtml("0h 0m"));
        }


        updateAvgSleepGraph();
    }

    /**
     * Counts the bytes equal to 3; callers treat the count as minutes.
     */
    private int getTotalSleepMins(byte[] sleepData) {
        int sleepMin = 0;

        for (int i = 0; i < sleepData.length; i++) {
            byte sleepDataD = sleepData[i];
            if (sleepDataD == 3) sleepMin++;
        }
        return sleepMin;
    }

    // Returns the duration as decimal hours.
    private float getSleepHour(int mins) {
        int totaltime = mins;

        int hh = 0;

        if (totaltime >= 60) {
            hh = (totaltime / 60);
            totaltime = (totaltime % 60);
        }

        // For example, 135 gives 2 h 15 m, which is 2.25.
        return hh + (totaltime * 1f / 60);
    }

    /**
     * Bar set that returns its first colour for every bar, so all month bars share one colour.
     */
    class MyBarDataSetMonth extends BarDataSet {

        public MyBarDataSetMonth(List<BarEntry> yVals, String label) {
            super(yVals, label);
        }

        @Override
        public int getColor(int index) {
            return mColors.get(0);
        }
    }

    /**
     * Plots avgSleepData with labels 1 to n in a fixed 15-bar window, then opens the last day with
     * sleep in the day view and lets a tapped bar open its own day.
     */
    private void updateAvgSleepGraph() {
        final ArrayList<String> labels = new ArrayList<String>();
        final List<BarEntry> entries = new ArrayList<BarEntry>();
        for (int i = 0; i < avgSleepData.size(); i++) {
            entries.add(new BarEntry(i, avgSleepData.get(i)));
            labels.add(Integer.toString(i + 1));
        }

        MyBarDataSetMonth dataSet = new MyBarDataSetMonth(entries, "");
        dataSet.setColors(new int[]{R.color.colorBlueAccent}, getActivity());

        BarData barData = new BarData(dataSet);
        barData.setBarWidth(0.4f);
        barData.setDrawValues(false);
        mSleepMonthAvgChart.setData(barData);
        mSleepMonthAvgChart.getLegend().setEnabled(false);
        mSleepMonthAvgChart.setScaleYEnabled(false);
        mSleepMonthAvgChart.setScaleXEnabled(false);
        mSleepMonthAvgChart.getAxisLeft().setAxisMaximum(24f);
        mSleepMonthAvgChart.getAxisLeft().setAxisMinimum(0f);
        mSleepMonthAvgChart.getAxisLeft().setDrawZeroLine(true);
        mSleepMonthAvgChart.getAxisLeft().setDrawAxisLine(true);
        mSleepMonthAvgChart.getAxisRight().setAxisMaximum(24f);
        mSleepMonthAvgChart.getAxisRight().setAxisMinimum(0f);
        mSleepMonthAvgChart.getAxisRight().setDrawAxisLine(true);
        mSleepMonthAvgChart.getAxisRight().setEnabled(true);
        mSleepMonthAvgChart.getAxisRight().setDrawLabels(false);
        mSleepMonthAvgChart.getXAxis().setDrawGridLines(false);
        mSleepMonthAvgChart.getXAxis().setLabelCount(avgSleepData.size());
        mSleepMonthAvgChart.getXAxis().setValueFormatter(new MyMonthFormatter(labels));
        mSleepMonthAvgChart.getXAxis().setGranularity(1f);
        // Equal minimum and maximum fix the window at 15 bars, so the rest of the month is reached
        // by scrolling.
        mSleepMonthAvgChart.setVisibleXRangeMinimum(15);
        mSleepMonthAvgChart.setVisibleXRangeMaximum(15);
        mSleepMonthAvgChart.setDescription(null);
        // A last data index of 15 or more, i.e. day 16 onward, lies outside the first window, so
        // the view moves to x 30, toward the month's end; otherwise it starts at day 1.
        float lastDayWithaverage = getLastAvgSleepData();
        if (lastDayWithaverage + 1 > 15) {
            mSleepMonthAvgChart.moveViewToX(30f);
        } else {
            mSleepMonthAvgChart.moveViewToX(0f);
        }
        mSleepMonthAvgChart.invalidate();

        // Adds one to turn the 0-based index into a day of the month.
        showDayView((int) (lastDayWithaverage + 1));

        mSleepMonthAvgChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Log.d("barchart", "Clicked ");
                int day = -1;
                // Finds the tapped entry in the list by equals; its index plus one is the day of
                // the month, e.g. index 0 opens day 1.
                for (int i = 0; i < entries.size(); i++) {
                    BarEntry entry = entries.get(i);
                    if (entry.equals((BarEntry) e)) {
                        day = i;
                        day = day + 1;
                        Log.d("barchart", "Clicked day" + day);
                        break;
                    }
                }
                if (day != -1) {
                    showDayView(day);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Moves a copy of the shown date to the given day of the month, labels it, and feeds that
     * day's first byte array into updateView.
     */
    private void showDayView(int day) {
        Calendar selectedDateCal = Calendar.getInstance();
        selectedDateCal.setTimeInMillis(mSelectedDate.getTime());
        selectedDateCal.set(Calendar.DAY_OF_MONTH, day);

        Date selectedDate = selectedDateCal.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.baby_tracker_content_format), Locale.getDefault());
        String dateString = sdf.format(selectedDate);
        dayGraphDate.setText(dateString);

        List<byte[]> data = SleepUtil.getByteArrayForDay(
                SleepDataCache.getInstance().getSleepDataList(mProfileID), selectedDate, 1);
        byte[] sleepData = data.get(0);
        updateView(sleepData);
    }

    /**
     * Draws one full-height bar per byte over a 0 to 1440 x axis, coloured by the day data set
     * built from the same bytes; null clears the chart.
     */
    private void updateGraph(byte[] sleepData) {
        if (sleepData == null) {
            mSleepChart.clear();
            mSleepChart.invalidate();
            return;
        }

        final List<BarEntry> entries = new ArrayList<>();

        // The labels start from midnight today minus 25 hours, i.e. 23:00; each loop step adds an
        // hour first, so the 25 labels run from 00:00 to 23:00 and end on 00:00 again, with
        // minutes always 00.
        Calendar calendar = Calendar.getInstance();

        int hr_current = 0;
        int min_current = 0;

        calendar.set(Calendar.HOUR_OF_DAY, hr_current);
        calendar.set(Calendar.MINUTE, min_current);

        calendar.add(Calendar.HOUR_OF_DAY, -25);

        int minutes = calendar.get(Calendar.MINUTE);

        int LABEL_COUNT = 25;

        ArrayList<String> labels = new ArrayList<>();
        for (int i = 1; i <= LABEL_COUNT; i++) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            String ampmLabel = String.format(Locale.getDefault(), "%02d", hours) + ":" + String.format(Locale.getDefault(), "%02d", minutes);
            labels.add(ampmLabel);
        }

        for (int i = 0; i < sleepData.length; i++) {
            // Every bar has height 70, equal to the axis maximum, so the bars fill the chart and
            // only their colours carry the data.
            entries.add(new BarEntry(i, 70));
        }

        SleepDayHistoryFragment.MyBarDataSet dataSet = new SleepDayHistoryFragment.MyBarDataSet(entries, "", sleepData);
        dataSet.setColors(new int[]{R.color.out_of_bed, R.color.colorBlueAccent}, getActivity());

        BarData barData = new BarData(dataSet);
        barData.setBarWidth(1.0f);
        barData.setDrawValues(false);
        mSleepChart.setData(barData);
        mSleepChart.getLegend().setEnabled(false);

        mSleepChart.getAxisLeft().setAxisMaximum(70f);
        mSleepChart.getAxisLeft().setAxisMinimum(0f);
        mSleepChart.getAxisLeft().setEnabled(false);
        mSleepChart.setScaleYEnabled(false);
        mSleepChart.setScaleXEnabled(false);
        mSleepChart.getAxisRight().setEnabled(false);
        mSleepChart.setDescription(null);

        mSleepChart.setExtraOffsets(0, 10, 0, 0);
        mSleepChart.setDrawBorders(true);
        mSleepChart.setBorderColor(getResources().getColor(R.color.grey));
        mSleepChart.setXAxisRenderer(new HubbleXAxisRenderer(mSleepChart.getViewPortHandler(),
                mSleepChart.getXAxis(),
                mSleepChart.getTransformer(YAxis.AxisDependency.LEFT),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7f, getResources().getDisplayMetrics())));
        mSleepChart.getXAxis().setGranularity(60f);
        mSleepChart.getXAxis().setDrawAxisLine(true);
        mSleepChart.getAxisLeft().setDrawAxisLine(true);
        mSleepChart.getXAxis().setLabelCount(9, true);
        mSleepChart.getXAxis().setValueFormatter(new MyValueFormatter(labels));
        // With the minimum and maximum visible range both at 1440 and the axis running from 0 to
        // 1440, the whole day stays in view, and MyValueFormatter maps x 1440 to the 25th label.
        mSleepChart.setVisibleXRangeMinimum(1440);
        mSleepChart.setVisibleXRangeMaximum(1440);
        mSleepChart.getXAxis().setAxisMinimum(0);
        mSleepChart.getXAxis().setAxisMaximum(1440);
        mSleepChart.invalidate();
    }

    /**
     * Scans from the last day index down to index 1 for the first positive value; if none is found
     * it returns 0, so the day view falls back to day 1.
     */
    private float getLastAvgSleepData() {
        float val = 0;
        for (int i = avgSleepData.size() - 1; i > 0; i--) {
            if (avgSleepData.get(i) > 0) {
                val = i;
                break;
            }
        }
        return val;
    }

    private void calculateSleepScore(float totaltime) {
        float avg = getGeneralSleepHours(babyAge);

        // The score uses the decimal hours from updateView, so 8 h 30 m counts as 8.5. Against 15
        // reference hours that gives 57%.
        float sleepScore = (totaltime / avg) * 100f;
        mSleepScore.setText(Math.round(sleepScore) + "%");
    }

    /**
     * Maps age in months to reference hours, e.g. 5 gives 15 and anything above 12 gives 13.5.
     */
    private float getGeneralSleepHours(int babyAge) {
        switch (babyAge) {
            case 0:
            case 1:
                return BABY_SLEEP_0_1_MONTH;

            case 2:
            case 3:
                return BABY_SLEEP_1_3_MONTH;

            case 4:
            case 5:
            case 6:
                return BABY_SLEEP_3_6_MONTH;

            case 7:
            case 8:
            case 9:
                return BABY_SLEEP_6_9_MONTH;

            case 10:
            case 11:
            case 12:
                return BABY_SLEEP_9_12_MONTH;

            default:
                return BABY_SLEEP_12_18_MONTH;
        }
    }

    /**
     * Shows the day's total as text, e.g. 45 minutes gives 45 min, 120 gives 2 hour and 135 gives
     * 2 hours 15 min, then scores and draws the same bytes.
     */
    private void updateView(byte[] sleepData) {
        int sleepMin = 0;
        for (int i = 0; i < sleepData.length; i++) {
            byte sleepDataD = sleepData[i];
            if (sleepDataD == 3) sleepMin++;
        }

        int totaltime = sleepMin;

        int hh = 0;

        if (totaltime >= 60) {
            hh = (totaltime / 60);
            totaltime = (totaltime % 60);
        }

        StringBuilder totalTime = new StringBuilder();

        if (hh == 0) {
            totalTime.append(totaltime).append(" ").append(getString(R.string.min));
        } else if (totaltime == 0) {
            totalTime.append(hh).append(" ").append(getString(R.string.hour));
        } else {
            totalTime.append(hh).append(" ").append(getString(R.string.hours)).append(" ").append(totaltime).append(" ").
                    append(getString(R.string.min));
        }
        mTotalSleep.setText(totalTime);

        // Decimal hours for calculateSleepScore, e.g. 135 minutes gives 2.25.
        float totalTimeFinal = hh + (totaltime * 1f / 60);
        calculateSleepScore(totalTimeFinal);
        updateGraph(sleepData);

    }

    /**
     * Turns an x position in minutes into an hourly label, e.g. 90 gives index 1.
     */
    class MyValueFormatter implements IAxisValueFormatter {
        private ArrayList<String> labels;

        public MyValueFormatter(ArrayList<String> labels) {
            this.labels = labels;
        }

        public String getFormattedValue(float value, AxisBase axis) {
            int index = (int) value / 60;
            return labels.get(index);
        }
    }

    /**
     * Uses the x value as an index into the day labels, so bar 0 reads 1.
     */
    class MyMonthFormatter implements IAxisValueFormatter {
        private ArrayList<String> labels;

        public MyMonthFormatter(ArrayList<String> labels) {
            this.labels = labels;
        }

        public String getFormattedValue(float value, AxisBase axis) {
            return labels.get((int) value);
        }
    }

    /**
     * Resets both charts and all summary texts to placeholders when the month has no data.
     */
    private void clearData() {
        mSleepMonthAvgChart.clear();
        mSleepMonthAvgChart.invalidate();
        avgTimeSleepTv.setText("--");
        mSleepChart.clear();
        mSleepChart.invalidate();
        mSleepScore.setText("--");
        mTotalSleep.setText("--");
        dayGraphDate.setText("--");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
