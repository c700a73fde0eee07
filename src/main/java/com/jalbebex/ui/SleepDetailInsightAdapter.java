/*
 * Binds one RecyclerView row per SleepInsightDetails: its start and end times, its duration, its
 * activity and comfort counts, and a chart built from its raw data. setData swaps in the list,
 * onBindViewHolder formats each row, and calculateChartData turns runs of equal raw values into
 * (value, fraction) pairs for ChartView. Tapping the play icon asks the BTAHandler to play from
 * the sleep's start time.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SleepDetailInsightAdapter extends RecyclerView.Adapter<SleepDetailInsightAdapter.SleepInsightViewHolder> {

    private Context mContext;
    private BTAHandler mHandler;
    /**
     * Starts empty and is never null, because setData replaces null with a new list.
     */
    private ArrayList<SleepInsightDetails> mSleepInsightDetailsList = new ArrayList<>();


    public SleepDetailInsightAdapter(Context context, BTAHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and does not notify the RecyclerView, so
     * the caller must refresh.
     */
    public void setData(ArrayList<SleepInsightDetails> sleepInsightDetailsList) {
        if(sleepInsightDetailsList!= null) {
            mSleepInsightDetailsList = sleepInsightDetailsList;
        } else {
            mSleepInsightDetailsList = new ArrayList<>();
        }
    }

    @Override
    public SleepInsightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sleep_insight_item, parent, false);
        return new SleepInsightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SleepInsightViewHolder holder, int position)  {
        SleepInsightDetails sleepInsightDetails = mSleepInsightDetailsList.get(position);
        // The end time is the start time plus the duration in minutes; for example, 22:50 plus 75
        // minutes gives 00:05 on the next day.
        Date startTime = sleepInsightDetails.getStartTime();
        int duration = sleepInsightDetails.getDuration();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        calendar.add(Calendar.MINUTE, duration);

        Date endTime =calendar.getTime();

        // Uses the default locale and time zone, with a 24-hour clock, and is created anew on
        // every bind.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String startTimeStr = sdf.format(startTime);
        String endTimeStr = sdf.format(endTime);
        holder.startTimeText.setText(startTimeStr);
        holder.endTimeText.setText(endTimeStr);
        // The title number is one-based, so position 0 is shown as 1.
        holder.titleText.setText(mContext.getString(R.string.sleep_insight_title, String.valueOf(position +1)));
        // Under 60 minutes shows minutes only (45 gives "45"); otherwise it is split into hours
        // and minutes, so 90 gives 1 and 30 and 120 gives just 2 hours.
        if(sleepInsightDetails.getDuration() < 60) {
            holder.sleepDurationText.setText(mContext.getString(R.string.no_of_mins, String.valueOf(sleepInsightDetails.getDuration())));
        } else {
            long hours = sleepInsightDetails.getDuration() / 60;
            long mins = sleepInsightDetails.getDuration() % 60;
            if(mins != 0) {
                holder.sleepDurationText.setText(mContext.getString(R.string.hours_min, String.valueOf(hours), String.valueOf(mins)));

            } else {
                holder.sleepDurationText.setText(mContext.getString(R.string.no_of_hrs, String.valueOf(hours)));

            }
        }

        holder.activityCountText.setText(mContext.getString(R.string.activity_count, String.valueOf(sleepInsightDetails.getBabyActivityCount()),
                String.valueOf(sleepInsightDetails.getOtherEventCount())));
        holder.babyComfortText.setText(mContext.getString(R.string.baby_comfort, String.valueOf(sleepInsightDetails.getBabyComfort())));

        // The play icon is hidden, while keeping its space, when there are no baby or other events
        // to play.
        if(sleepInsightDetails.getBabyActivityCount() == 0 && sleepInsightDetails.getOtherEventCount() ==0) {
            holder.playImage.setVisibility(View.INVISIBLE);
        } else {
            holder.playImage.setVisibility(View.VISIBLE);
        }

        // Only the last row hides its separator line.
        if(position == mSleepInsightDetailsList.size() -1) {
            holder.separator.setVisibility(View.INVISIBLE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);

        }

        calculateChartData(position, holder);
        // The lambda captures this row's details; the requested length is the duration plus 5.
        holder.playImage.setOnClickListener(view -> mHandler.playEvent(sleepInsightDetails.getStartTime(),
                sleepInsightDetails.getDuration() + 5));
    }

    @Override
    public int getItemCount() {
        return mSleepInsightDetailsList.size();
    }

    /**
     * An inner, non-static class that looks up every row view once when the row is created.
     */
    public class SleepInsightViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView startTimeText;
        private TextView endTimeText;
        private TextView sleepDurationText;
        private TextView activityCountText;
        private TextView babyComfortText;
        private ImageView playImage;
        private ChartView chartView;
        private View separator;

        public SleepInsightViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.sleep_insight_title);
            startTimeText = itemView.findViewById(R.id.start_time);
            endTimeText = itemView.findViewById(R.id.end_time);
            sleepDurationText = itemView.findViewById(R.id.sleep_dur_text);
            activityCountText = itemView.findViewById(R.id.active_count_text);
            babyComfortText = itemView.findViewById(R.id.comfort_text);
            playImage = itemView.findViewById(R.id.play_image);
            chartView = itemView.findViewById(R.id.chart_view);
            separator = itemView.findViewById(R.id.separator);
        }
    }

    /**
     * Null or empty raw data gives the chart view an empty list, so nothing is drawn. For
     * example, [1, 1, 2, 2, 2] gives (1, 0.4) and (2, 0.6); the fractions always sum to 1.
     */
    private void calculateChartData(int position, SleepInsightViewHolder holder ) {
        ArrayList<Integer> rawData =  mSleepInsightDetailsList.get(position).getRawData();

        ArrayList<Pair<Integer, Double>> chartData = new ArrayList<>();
        if(rawData == null || rawData.size() == 0) {
            holder.chartView.setChartData(chartData);
            holder.chartView.invalidate();
            return;
        }
        // Each run of equal consecutive values becomes one (value, fraction of total) entry
        int value = 1;
        // Starts a run with the first value and a length of 1; the loop either extends the run or
        // emits it when the value changes.
        int previous = rawData.get(0);
        for(int j = 1; j < rawData.size(); j++) {
            if(rawData.get(j) == previous) {
                value++;
            } else {
                double percentage = Double.valueOf(value)/rawData.size();
                chartData.add(new Pair<>(previous, percentage));
                previous = rawData.get(j);
                value = 1;
            }
        }
        // The loop emits a run only when the value changes, so the last run is added here; for
        // example, [3] gives (3, 1.0).
        double percentage = Double.valueOf(value)/rawData.size();
        chartData.add(new Pair<>(previous, percentage));

        // invalidate makes the chart redraw with the new data, including a reused view that showed
        // another row.
        holder.chartView.setChartData(chartData);
        holder.chartView.invalidate();
    }
}
