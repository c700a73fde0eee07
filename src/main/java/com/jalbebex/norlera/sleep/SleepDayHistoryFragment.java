/*
 * Shows one day of sleep for the selected profile: a date header with back and forward arrows,
 * total sleep time, a percentage score against an age-based target, and a 24-hour bar chart. The
 * initial date, the arrows, the date picker and onSelectedDayChange all go through setDate, which
 * refreshes the arrow states and loads that day's bytes from SleepDataCache. A day's byte array
 * goes to updateView, which counts entries equal to 3 as sleep minutes, then to
 * calculateSleepScore and updateGraph. The baby's age is first derived from the birth-date
 * argument in onCreate and later replaced by the months computed from the profile loaded in
 * getProfileDetails. The birth-date argument also sets the earliest date the arrows and the picker
 * allow.
 */
package com.jalbebex.norlera.sleep;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.syvalia.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.util.BabyAge;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.sleeptracker.SleepData;
import com.jalbebex.framework.norlera.sleeptracker.SleepUtil;
import com.jalbebex.framework.common.BaseContext;
import com.util.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SleepDayHistoryFragment extends Fragment implements CalendarView.OnDateChangeListener, View.OnClickListener {

    private static final String TAG = "SleepDayHistoryFragment";
    private TextView mSleepScore;
    private TextView mTotalSleep;
    private TextView mSleepScoreLabel;
    private ImageView mPrevDate;
    private ImageView mNextDate;
    private TextView selectedDateTv;
    private Date mSelectedDate;
    private String mProfileID;
    private BarChart mSleepChart;

    /**
     * Hour labels for the x axis, read by MyValueFormatter at index value / 60.
     */
    private ArrayList<String> labels = new ArrayList<>();
    /**
     * Lower bound for navigation: the birth date from the arguments minus one day, as set in
     * onCreateView.
     */
    private DateTime mDeviceRegDate;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SimpleDateFormat usDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    private SimpleDateFormat otherDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    private SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    private static final String BABY_DOB = "baby_dob";
    private BabyProfileViewModel babyProfileViewModel;
    // Baby date of birth passed in the arguments
    private String mDate;
    /**
     * Age in whole months, used by getGeneralSleepHours to pick the target hours for the score.
     */
    private int babyAge;

    /**
     * Target daily sleep hours by age band; the months each band covers are decided by the switch
     * in getGeneralSleepHours.
     */
    private static final float BABY_SLEEP_0_1_MONTH = 17f;
    private static final float BABY_SLEEP_1_3_MONTH = 16f;
    private static final float BABY_SLEEP_3_6_MONTH = 15f;
    private static final float BABY_SLEEP_6_9_MONTH = 14.5f;
    private static final float BABY_SLEEP_9_12_MONTH = 14f;
    private static final float BABY_SLEEP_12_18_MONTH = 13.5f;
    /**
     * Ensures the analytics event in setUserVisibleHint is sent only on the first time this
     * instance becomes visible.
     */
    private boolean isVisibleFirstTime = false;

    /**
     * The birth date is passed as an argument because onCreate and onCreateView parse it with the
     * pattern dd-MM-yyyy.
     */
    public static SleepDayHistoryFragment newInstance(String pBabyDOB) {
        SleepDayHistoryFragment fragment = new SleepDayHistoryFragment();
        Bundle args = new Bundle();
        args.putString(BABY_DOB, pBabyDOB);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfileID = CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile");
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDate = bundle.getString(BABY_DOB);
        }
        // Total months is years * 12 + months, so an age of 1 year 3 months gives 15.
        BabyAge babyAge = NorleRaUtil.getBabyAgeNow(mDate);
        this.babyAge = (babyAge.getYears() * 12) + babyAge.getMonths();
        // Replaces the field's default pattern with a resource pattern in the device locale, which
        // is used for every non-US date header.
        otherDateFormat = new SimpleDateFormat(getResources().getString(R.string.normal_date_format), Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sleep_day_history_fragment, container, false);


        ImageView calendarButton = view.findViewById(R.id.calendar_button);
        babyProfileViewModel = ViewModelProviders.of(this).get(BabyProfileViewModel.class);
        mSleepScore = view.findViewById(R.id.sleep_score_value);
        mSleepScoreLabel = view.findViewById(R.id.sleep_score_lable);
        mSleepScoreLabel.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        mPrevDate = view.findViewById(R.id.prev_date);
        mNextDate = view.findViewById(R.id.next_date);
        selectedDateTv = view.findViewById(R.id.date_tv);
        mTotalSleep = view.findViewById(R.id.total_sleep_value);
        mSleepChart = view.findViewById(R.id.sleep_graph_24);

        DateTimeFormatter deviceRegDateFormatter = DateTimeFormat.forPattern("dd-MM-yyyy");
        // Uses the same birth-date string as onCreate, so that argument must be present and in
        // dd-MM-yyyy form.
        mDeviceRegDate = deviceRegDateFormatter.parseDateTime(mDate);

        // Moving the bound back one day makes the birth date itself reachable with the back arrow.
        // From birth date D, isPreviousDayAvailable still returns true, and only at D−1 does the
        // arrow turn grey.
        mDeviceRegDate = mDeviceRegDate.minusDays(1);
        // Sets the first date shown to today; the arrows and the chart are built through setDate.
        setDate(calendar.getTime());
        // Runs after setDate, so the first score uses the onCreate age. Any later score uses the
        // profile age once the fetch completes.
        getProfileDetails();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Sleep Graph");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Fires one CRM event the first time the page becomes visible. Later visibility changes
        // send nothing more.
        if(!isVisibleFirstTime && isVisibleToUser){

            CRMEventManager.getInstance().trackNorleRaEvent(
                    201,
                    null,
                    "day");
            isVisibleFirstTime = true;
        }
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        // Keeps the current time of day and changes only the date fields before handing the result
        // to setDate.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        setDate(calendar.getTime());
    }

    private void setDate(Date pDate) {
        // A device country of US selects the month-first format. Any other country uses the
        // resource-based pattern set in onCreate.
        String countryCode = TrackerUtil.getCountryCode();
        String selectedDate;
        if (countryCode.equals(Locale.US.getCountry())) {
            selectedDate = usDateFormat.format(pDate);
        } else {
            selectedDate = otherDateFormat.format(pDate);
        }
        // Must be stored before the availability checks, because both of them read mSelectedDate.
        mSelectedDate = pDate;
        // An unavailable arrow loses its click listener as well as getting a grey icon, so it
        // cannot be tapped.
        if (isNextDayAvailable()) {
            mNextDate.setOnClickListener(this);
            mNextDate.setImageResource(R.drawable.ic_path_black_reverse);
        } else {
            mNextDate.setOnClickListener(null);
            mNextDate.setImageResource(R.drawable.ic_path_grey);
        }

        if (isPreviousDayAvailable()) {
            mPrevDate.setOnClickListener(this);
            mPrevDate.setImageResource(R.drawable.ic_path_black);

        } else {
            mPrevDate.setOnClickListener(null);
            mPrevDate.setImageResource(R.drawable.ic_path_grey_reverse);

        }
        selectedDateTv.setText(selectedDate);
        getSelectedDateHistory(pDate);
    }

    private boolean isNextDayAvailable() {

        // Formatting to yyyy-MM-dd and parsing again drops the time, so the value is midnight of
        // the selected day. Today gives 0 days until now, which disables the arrow, while
        // yesterday gives 1, which enables it.
        DateTime selectedDateTime = DateTime.parse(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(mSelectedDate));
        Days days = Days.daysBetween(selectedDateTime, DateTime.now());
        return days.getDays() > 0;
    }

    private boolean isPreviousDayAvailable() {

        DateTime selectedDateTime = DateTime.parse(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(mSelectedDate));
        // Previous days are allowed as long as the selected date is after the registration date
        Days days = Days.daysBetween(mDeviceRegDate.withTimeAtStartOfDay(), selectedDateTime);
        // A strictly positive gap is required, so when the selected day equals the
        // registration-bound day the back arrow is disabled.
        return days.getDays() > 0;
    }

    private void getSelectedDateHistory(Date pSelectedDate) {

        List<SleepData> sleepDataList = SleepDataCache.getInstance().getSleepDataList(mProfileID);
        // Asks for one day's worth of byte arrays starting at the selected date and uses only the
        // first array.
        List<byte[]> sleepBytes = SleepUtil.getByteArrayForDay(sleepDataList, pSelectedDate, 1);
        if (sleepBytes != null && sleepBytes.size() > 0) {
            byte[] sleepData = sleepBytes.get(0);
            updateView(sleepData);
        } else {
            // When there is no data, only the chart is cleared.
            updateGraph(null);
        }
    }

    /**
     * Counts the entries equal to 3 as sleep minutes and splits them into hours and minutes. For
     * example, 130 matching entries become 2 hours 10 min, and exactly 120 become "2 hour" through
     * the hour-only branch.
     */
    private void updateView(byte[] pSleepData) {
        Log.d("Report: " + localDateFormat.format(mSelectedDate) + " - Sleep data: ", Arrays.toString(pSleepData));
        int totalSleepMinute = 0;
        int totalSleepHour = 0;

        for (int i = 0; i < pSleepData.length; i++) {
            if (pSleepData[i] == 3) {
                totalSleepMinute++;
            }
        }

        if (totalSleepMinute >= 60) {
            totalSleepHour = totalSleepMinute / 60;
            totalSleepMinute = totalSleepMinute % 60;
        }

        String totalSleepText;
        if (totalSleepHour == 0) {
            totalSleepText = totalSleepMinute + " " + getString(R.string.min);
        } else if (totalSleepMinute == 0) {
            totalSleepText = totalSleepHour + " " + getString(R.string.hour);
        } else {
            totalSleepText = totalSleepHour + " " + getString(R.string.hours) + " " + totalSleepMinute + " " + getString(R.string.min);
        }
        mTotalSleep.setText(totalSleepText);
        // Passes fractional hours to the score, so 2 hours 10 min becomes 2 + 10/60 ≈ 2.17.
        calculateSleepScore(totalSleepHour + (totalSleepMinute / 60f));
        updateGraph(pSleepData);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.calendar_button:
                showCalender();
                break;

            case R.id.next_date:
                // Steps one calendar day in the default time zone. setDate then rechecks both
                // arrows and reloads the history, so stepping forward is only reachable while
                // isNextDayAvailable allowed it.
                Calendar nextCal = Calendar.getInstance(TimeZone.getDefault());
                nextCal.setTime(mSelectedDate);
                nextCal.add(Calendar.DATE, 1);
                mSelectedDate = nextCal.getTime();
                setDate(nextCal.getTime());
                break;
            case R.id.prev_date:
                Calendar prevCal = Calendar.getInstance(TimeZone.getDefault());
                prevCal.setTime(mSelectedDate);
                prevCal.add(Calendar.DATE, -1);
                mSelectedDate = prevCal.getTime();
                setDate(prevCal.getTime());
                break;
            case R.id.sleep_score_lable:
                Intent intent = new Intent(getActivity(), SleepScoreInfoActivity.class);
                startActivity(intent);
                break;
        }

    }

    private void showCalender() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // The dialog opens on the selected date, and the same Calendar is reused in the listener
        // so the time of day carries over.
        cal.setTime(mSelectedDate);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.datepicker,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        setDate(cal.getTime());

                    }
                }, year, month, date);

        // The picker is limited to dates between the registration bound and now, which matches the
        // limits the arrows enforce.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.getDatePicker().setMinDate(mDeviceRegDate.getMillis());
        datePickerDialog.show();
    }

    /**
     * Draws one full-height bar per byte, with x equal to the byte's index on a 0–1440 axis. The
     * bar's colour comes from MyBarDataSet, so sleep and non-sleep periods show as two colours.
     */
    private void updateGraph(byte[] hourlyData) {

        if (hourlyData == null) {
            mSleepChart.clear();
            mSleepChart.invalidate();
            return;
        }
        List<BarEntry> barEntries = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // Midnight today minus 25 hours is 23:00. The loop then adds an hour before each label,
        // which produces 00:00, 01:00 … 23:00 and a final 00:00, making 25 labels.
        calendar.add(Calendar.HOUR_OF_DAY, -25);

        // Always 0, because the minute was set to 0 before subtracting whole hours.
        int minute = calendar.get(Calendar.MINUTE);
        // 25 hourly labels for the x axis
        for (int i = 1; i <= 25; i++) {

            calendar.add(Calendar.HOUR_OF_DAY, 1);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            labels.add(String.format(Locale.getDefault(), "%02d", hour) + ":" + String.format(Locale.getDefault(), "%02d", minute));
        }

        for (int index = 0; index < hourlyData.length; index++) {

            // Every bar has the same height of 70, which is the left-axis maximum, so every bar
            // fills the chart height.
            BarEntry barEntry = new BarEntry(index, 70f);
            barEntries.add(barEntry);
        }

        BarDataSet set = new MyBarDataSet(barEntries, "", hourlyData);
        // Colour index 0 is out_of_bed and index 1 is colorBlueAccent. MyBarDataSet.getColor
        // chooses between them by the byte value.
        set.setColors(new int[]{R.color.out_of_bed, R.color.colorBlueAccent}, getActivity());

        BarData data = new BarData(set);
        data.setBarWidth(1f);
        data.setDrawValues(false);
        // The last index holding a 3 decides the scroll position at the end of this method.
        float lastIndex = getLastAvailableHourData(hourlyData);
        Log.d("testGraph", "Last index " + lastIndex);
        mSleepChart.setData(data);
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
        XAxisRenderer xAxisRenderer = new HubbleXAxisRenderer(mSleepChart.getViewPortHandler(), mSleepChart.getXAxis(), mSleepChart.getTransformer(YAxis.AxisDependency.LEFT),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7f, getResources().getDisplayMetrics()));
        mSleepChart.setXAxisRenderer(xAxisRenderer);
        mSleepChart.getXAxis().setGranularity(60f); // one hour
        mSleepChart.getXAxis().setDrawAxisLine(true);
        mSleepChart.getAxisLeft().setDrawAxisLine(true);
        // Forces 9 evenly spaced labels across 0–1440. Each value is mapped to a label by
        // MyValueFormatter.
        mSleepChart.getXAxis().setLabelCount(9, true);
        mSleepChart.getXAxis().setValueFormatter(new MyValueFormatter());
        // Setting the minimum and maximum visible range to the full 1440 keeps the whole day in
        // view.
        mSleepChart.setVisibleXRangeMinimum(1440); // 24*60
        mSleepChart.setVisibleXRangeMaximum(1440); // 24*60

        mSleepChart.getXAxis().setAxisMinimum(0f);
        mSleepChart.getXAxis().setAxisMaximum(1440f); // 24*60
        // For example, if the last sleep entry is at index 900, which is past 720, the view is
        // moved to x = 1440. If there is no sleep entry, the index is 0 and the view starts at 0.
        if (lastIndex > 720) // if the last sleep minute is after 12 hours move the view to the end of the day
            mSleepChart.moveViewToX((24 * 60));
        else // otherwise move the view to the start of the day
            mSleepChart.moveViewToX(0);

        mSleepChart.invalidate();
    }

    class MyValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Integer division maps an axis value to its hour label. A value of 540 gives index 9,
            // which is "09:00", and 1440 gives index 24, which is the closing "00:00".
            int i = (int) value / 60;
            return labels.get(i);
        }


    }

    /**
     * Holds the raw bytes so that each bar's colour can be picked from the byte at the same index.
     */
    static class MyBarDataSet extends BarDataSet {

        List<BarEntry> yValue;
        byte[] sleepData;

        public MyBarDataSet(List<BarEntry> yVals, String label, byte[] pSleepData) {
            super(yVals, label);
            this.yValue = yVals;
            sleepData = pSleepData;
        }

        @Override
        public int getColor(int index) {

            // A byte equal to 3 uses the second colour set in updateGraph, and every other value
            // uses the first.
            if (sleepData[index] == 3) {
                return mColors.get(1);
            } else {
                return mColors.get(0);
            }
        }
    }

    private void getProfileDetails() {

        // The profile is looked up with mProfileID parsed as a UUID. The lookup runs on the io
        // scheduler and the result is handled on the main thread.
        Disposable babpProfileObserver = babyProfileViewModel.getBabyProfile(UUID.fromString(mProfileID))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(pBabyProfileData -> {

                    String babyDobString = pBabyProfileData.getDateOfBirth();

                    DateFormat dobFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    // Converts the dd-MM-yyyy birth date to yyyy-MM-dd so that Joda parses it as
                    // midnight of that day.
                    DateTime babyDob = DateTime.parse(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(dobFormat.parse(babyDobString)));

                    DateTime today = DateTime.now();
                    Months months = Months.monthsBetween(babyDob, today);
                    int ageInMonths = months.getMonths();
                    // Replaces the onCreate age with the whole months from birth until now. Scores
                    // computed after this use the new value.
                    babyAge = ageInMonths;
                }
        );
        compositeDisposable.add(babpProfileObserver);
    }

    /**
     * The score is the sleep hours divided by the age target, times 100, then rounded. For
     * example, 2.17 hours at age 5 months, with a target of 15, gives about 14.4, which is shown
     * as "14%".
     */
    private void calculateSleepScore(float sleepHours) {
        float generalSleepHoursForBaby = getGeneralSleepHours(babyAge);
        float percentage = sleepHours / generalSleepHoursForBaby;
        percentage = percentage * 100;
        mSleepScore.setText(Math.round(percentage) + "%");
    }

    /**
     * Scans from the end and returns the index of the last entry equal to 3. It returns 0 when
     * there is none, which is the same result as a match at index 0 only.
     */
    private float getLastAvailableHourData(byte[] pHourDataArray) {

        for (int index = pHourDataArray.length - 1; index >= 0; index--) {
            if (pHourDataArray[index] == 3) {
                return index;
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here ends the profile subscription, so its callback cannot update babyAge
        // after this fragment is destroyed.
        compositeDisposable.dispose();
    }

    private float getGeneralSleepHours(int babyAge) {

        float generalSleepHours;

        // Ages 0–1 map to 17 hours, 2–3 to 16, 4–6 to 15, 7–9 to 14.5 and 10–12 to 14. Anything
        // else, including negative values, maps to 13.5.
        switch (babyAge) {
            case 0:
            case 1:
                generalSleepHours = BABY_SLEEP_0_1_MONTH;
                break;
            case 2:
            case 3:
                generalSleepHours = BABY_SLEEP_1_3_MONTH;
                break;
            case 4:
            case 5:
            case 6:
                generalSleepHours = BABY_SLEEP_3_6_MONTH;
                break;
            case 7:
            case 8:
            case 9:
                generalSleepHours = BABY_SLEEP_6_9_MONTH;
                break;
            case 10:
            case 11:
            case 12:
                generalSleepHours = BABY_SLEEP_9_12_MONTH;
                break;
            default:
                generalSleepHours = BABY_SLEEP_12_18_MONTH;
                break;
        }
        return generalSleepHours;
    }
}
