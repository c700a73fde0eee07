/*
 * Builds every day cell once, in the constructor, from the builder's range; select then colours
 * only the picked cell, makes it visible and hands the listener a copy of its day.
 */
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the horizontal calendar library (not served by the registry): fills the
 * HorizontalCalendarView found by id with one cell a day of the range (week day over day of
 * month), the last datesNumberOnScreen days shown, and tells the listener the day picked.
 */
public class HorizontalCalendar {

    private static final int SELECTED_COLOR = Color.rgb(30, 136, 229);

    private final HorizontalCalendarView mView;
    private final List<Calendar> mDates = new ArrayList<>();
    private final List<TextView> mCells = new ArrayList<>();
    private HorizontalCalendarListener mListener;

    private HorizontalCalendar(Builder builder) {
        mView = builder.mActivity.findViewById(builder.mViewId);
        Calendar day = (Calendar) builder.mStart.clone();
        while (!sameDay(day, builder.mEnd) && day.before(builder.mEnd)) {
            mDates.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        mDates.add((Calendar) builder.mEnd.clone());
        SimpleDateFormat top = new SimpleDateFormat("EEE", Locale.getDefault());
        int first = Math.max(0, mDates.size() - builder.mNumberOnScreen);
        for (int i = 0; i < mDates.size(); i++) {
            final int position = i;
            TextView cell = new TextView(builder.mActivity);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.mMiddleTextSize);
            cell.setText(top.format(mDates.get(i).getTime()) + "\n" + mDates.get(i).get(Calendar.DAY_OF_MONTH));
            cell.setVisibility(i >= first ? View.VISIBLE : View.GONE);
            cell.setOnClickListener(v -> select(position));
            mCells.add(cell);
            mView.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        mListener = listener;
    }

    /** Picks the range's day of date, as a tap on it does. */
    public void selectDate(Calendar date, boolean immediate) {
        // The immediate flag is ignored in this stub, while the library uses it to scroll to the
        // day at once rather than smoothly.
        for (int i = 0; i < mDates.size(); i++) {
            if (sameDay(mDates.get(i), date)) {
                select(i);
                return;
            }
        }
    }

    private void select(int position) {
        for (int i = 0; i < mCells.size(); i++) {
            mCells.get(i).setBackgroundColor(i == position ? SELECTED_COLOR : Color.TRANSPARENT);
            if (i == position) mCells.get(i).setVisibility(View.VISIBLE);
        }
        if (mListener != null) mListener.onDateSelected((Calendar) mDates.get(position).clone(), position);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static class Builder {
        private final Activity mActivity;
        private final int mViewId;
        private Calendar mStart = Calendar.getInstance();
        private Calendar mEnd = Calendar.getInstance();
        private int mNumberOnScreen = 5;
        private float mMiddleTextSize = 16;

        public Builder(Activity activity, int viewId) {
            mActivity = activity;
            mViewId = viewId;
        }

        public Builder range(Calendar start, Calendar end) {
            mStart = start;
            mEnd = end;
            return this;
        }

        /** The day picked at first comes with the later selectDate call. */
        public Builder defaultSelectedDate(Calendar date) {
            // The date is ignored in this stub, unlike the library, which starts with that day
            // selected.
            return this;
        }

        public Builder datesNumberOnScreen(int number) {
            mNumberOnScreen = number;
            return this;
        }

        public ConfigBuilder configure() {
            return new ConfigBuilder(this);
        }

        public HorizontalCalendar build() {
            return new HorizontalCalendar(this);
        }
    }

    /** The cells' looks: the day's text size; the week day text and a bottom text are fixed. */
    public static class ConfigBuilder {
        private final Builder mBuilder;

        ConfigBuilder(Builder builder) {
            mBuilder = builder;
        }

        public ConfigBuilder sizeTopText(float size) {
            return this;
        }

        public ConfigBuilder sizeMiddleText(float size) {
            mBuilder.mMiddleTextSize = size;
            return this;
        }

        public ConfigBuilder showBottomText(boolean show) {
            return this;
        }

        public Builder end() {
            return mBuilder;
        }
    }
}
