/*
 * Builds a dialog that picks a month and a year within a range. The Builder gathers the activity,
 * listener, starting values and an optional range, and build hands it to the private constructor.
 * The constructor makes the two number pickers and the AlertDialog at once, so show only displays
 * it. Whenever either picker changes, the month is pulled into the months allowed for the year
 * shown. OK passes both picker values to the listener, and Cancel passes nothing.
 */
package com.jalbebex.ui.monthpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/**
 * A dialog to pick a month and a year, within a range of months; OK tells the listener the month
 * (0-based, as Calendar has it) and the year.
 */
public class MonthPickerDialog {

    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    private final AlertDialog mDialog;

    private MonthPickerDialog(Builder builder) {
        Activity activity = builder.mActivity;
        NumberPicker month = new NumberPicker(activity);
        NumberPicker year = new NumberPicker(activity);
        year.setMinValue(builder.mMinYear);
        year.setMaxValue(builder.mMaxYear);
        // The starting year is pulled into the range: with years 2019 to 2021 and a year of 2023,
        // the picker opens on 2021.
        year.setValue(Math.max(builder.mMinYear, Math.min(builder.mMaxYear, builder.mYear)));
        String[] names = new DateFormatSymbols().getShortMonths();
        // getShortMonths can hold a thirteenth entry for thirteen-month calendars, so only 12 are
        // kept to match the values 0 to 11.
        month.setDisplayedValues(Arrays.copyOf(names, 12));
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setValue(builder.mMonth);
        // The clamp ignores its arguments and reads both pickers. With a range from month 3 of
        // 2020 to month 5 of 2021, choosing 2021 while month 9 shows moves it to 5. Choosing 2020
        // while month 1 shows moves it to 3. Years between the two ends allow 0 to 11.
        NumberPicker.OnValueChangeListener clamp = (picker, oldValue, newValue) -> {
            int minMonth = year.getValue() == builder.mMinYear ? builder.mMinMonth : 0;
            int maxMonth = year.getValue() == builder.mMaxYear ? builder.mMaxMonth : 11;
            month.setValue(Math.max(minMonth, Math.min(maxMonth, month.getValue())));
        };
        month.setOnValueChangedListener(clamp);
        year.setOnValueChangedListener(clamp);
        // Running the clamp once before showing corrects a starting month that lies outside the
        // range of the starting year.
        clamp.onValueChange(year, year.getValue(), year.getValue());
        LinearLayout pickers = new LinearLayout(activity);
        pickers.addView(month);
        pickers.addView(year);
        mDialog = new AlertDialog.Builder(activity)
                .setView(pickers)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> builder.mListener.onDateSet(month.getValue(), year.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        mDialog.show();
    }

    public static class Builder {
        private final Activity mActivity;
        private final OnDateSetListener mListener;
        private final int mYear;
        private final int mMonth;
        private int mMinMonth = 0;
        private int mMaxMonth = 11;
        private int mMinYear;
        private int mMaxYear;

        public Builder(Activity activity, OnDateSetListener listener, int year, int month) {
            mActivity = activity;
            mListener = listener;
            mYear = year;
            mMonth = month;
            // Without setMonthAndYearRange the range is the given year alone, with all twelve
            // months.
            mMinYear = year;
            mMaxYear = year;
        }

        /** Months are 0-based, as Calendar has them. */
        public Builder setMonthAndYearRange(int minMonth, int maxMonth, int minYear, int maxYear) {
            mMinMonth = minMonth;
            mMaxMonth = maxMonth;
            mMinYear = minYear;
            mMaxYear = maxYear;
            return this;
        }

        public MonthPickerDialog build() {
            return new MonthPickerDialog(this);
        }
    }
}
