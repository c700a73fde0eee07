/*
 * Binds a list of per-day sleep summaries to RecyclerView rows. Each bind formats the day in the
 * device time zone and starts a background fetch of that day's activity summary to get the
 * peak-activity time. It then builds chart segments and duration totals from the day's timeline
 * entries and, outside the China build, loads cached feeding records and then nappy records for
 * the day. Background results arrive on the main thread. They are dropped if the holder now shows
 * another item, which is checked through isShowing or the date-and-position check in
 * syncSummaryData.
 */
package com.jalbebex.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import base.hubble.PublicDefineGlob;
import base.hubble.database.ActivityDayEventSummary;
import base.hubble.database.ActivityDayTimeLineData;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.bta.BTATask;
import com.jalbebex.devcomm.Device;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.norlera.feedingtracker.FeedingDataList;
import com.jalbebex.framework.norlera.feedingtracker.FeedingViewModel;
import com.jalbebex.framework.norlera.nappytracker.NappyData;
import com.jalbebex.framework.norlera.nappytracker.NappyDataList;
import com.jalbebex.framework.norlera.nappytracker.NappyViewModel;
import com.jalbebex.util.FlavorUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class SleepSummaryAdapter extends RecyclerView.Adapter<SleepSummaryAdapter.SleepSummaryViewHolder> {
    private static final String TAG = "SleepSummaryAdapter";
    /**
     * setData replaces this reference and calls no notify method. Bind code and async callbacks
     * read whichever list is current when they run.
     */
    private List<SleepSummaryData> sleepSummaryDataList = new ArrayList<>();
    private SleepInsightActivity mActivity;
    private BTAHandler btaHandler;
    /**
     * Every displayed time and the "is today" check use this zone instead of the phone's default
     * zone.
     */
    private DateTimeZone mDeviceDateTimeZone;
    private BTATask mBTATask;
    private Device mDevice;
    private String apiKey;
    /**
     * Collects the subscriptions of every feeding and nappy query that any bind starts.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private NappyViewModel nappyViewModel;
    private FeedingViewModel feedingViewModel;

    /**
     * Caches the views of one sleep_summary_item row. trackerGroup shows or hides the nappy and
     * feeding views together.
     */
    public class SleepSummaryViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;
        private TextView peakActivityTime;
        private TextView sleepDurText;
        private TextView activityDurationText;
        private TextView outOfBedDurationText;
        private ChartView chartView;
        private Button timelineButton;
        private ImageView playPeakActivityImage;
        private ImageView expandButton;
        TextView nappyCount;
        TextView feedInfo;
        TextView feedCount;
        Group trackerGroup;

        public SleepSummaryViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.date_text);
            peakActivityTime = view.findViewById(R.id.peak_activity_time);
            sleepDurText = view.findViewById(R.id.sleep_dur_text);
            activityDurationText = view.findViewById(R.id.active_dur_text);
            outOfBedDurationText = view.findViewById(R.id.out_of_bed_dur_text);
            timelineButton = view.findViewById(R.id.timeline_button);
            chartView = view.findViewById(R.id.chart_view);
            playPeakActivityImage = view.findViewById(R.id.play_peak_activity);
            expandButton = view.findViewById(R.id.expand_image);
            nappyCount = view.findViewById(R.id.nappy_count);
            feedInfo = view.findViewById(R.id.feed_info);
            feedCount = view.findViewById(R.id.feed_count);
            trackerGroup = view.findViewById(R.id.tracker_group);
        }
    }

    /**
     * Both view models are scoped to the activity, so every row shares them. One BTATask, built
     * from the API key and device, serves every day-summary fetch.
     */
    public SleepSummaryAdapter(SleepInsightActivity activity, BTAHandler btaHandler, DateTimeZone deviceDateTimeZone,
            Device device, String apiKey) {
        this.mActivity = activity;
        this.btaHandler = btaHandler;
        sleepSummaryDataList.clear();
        nappyViewModel = ViewModelProviders.of(mActivity).get(NappyViewModel.class);
        feedingViewModel = ViewModelProviders.of(mActivity).get(FeedingViewModel.class);
        mDeviceDateTimeZone = deviceDateTimeZone;
        mDevice = device;
        this.apiKey = apiKey;
        mBTATask = new BTATask(apiKey, mDevice, mActivity, null);

    }

    @Override
    public SleepSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sleep_summary_item, parent, false);
        return new SleepSummaryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SleepSummaryViewHolder holder, int position) {
        SleepSummaryData sleepSummaryData = sleepSummaryDataList.get(position);
        // The formatter runs in the default zone, so it gets a Date built from the device-zone
        // wall clock. The text then shows the device's calendar day, for example "Mon, 05 Feb "
        // with a trailing space.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM ");
        DateTime dateTime = new DateTime(sleepSummaryData.getDate()).toDateTime(mDeviceDateTimeZone);
        String displayTime = sdf.format(dateTime.toLocalDateTime().toDate());
        holder.dateText.setText(displayTime);
        syncSummaryData(holder, position);
        calculateChartData(holder, sleepSummaryData);
        // In the China build no tracker query is made and the group stays hidden.
        if (!FlavorUtils.isChinaVersionBuild()) {
            fetchTrackerData(holder, sleepSummaryData);
        } else {
            holder.trackerGroup.setVisibility(View.GONE);
        }

        holder.timelineButton.setOnClickListener(view -> btaHandler.gotoTimelineView(dateTime));

        holder.expandButton.setOnClickListener(view -> {
            btaHandler.gotoDetailView(dateTime, holder.expandButton);
            HubbleApplication.getAnalyticsManager().trackEvent("view_halo_activity_details_view");
        });

        holder.playPeakActivityImage.setOnClickListener(view -> {
            // Passes the peak time as a device-zone wall-clock Date, converted the same way as the
            // displayed text.
            DateTime dt = new DateTime(sleepSummaryData.getPeakActivityTime()).toDateTime(mDeviceDateTimeZone);
            btaHandler.playEvent(dt.toLocalDateTime().toDate(), 5);
        });

    }

    @Override
    public int getItemCount() {
        return sleepSummaryDataList.size();
    }

    /**
     * RecyclerView uses this id only when stable ids are enabled. Two items with equal hash codes
     * give equal ids.
     */
    @Override
    public long getItemId(int position) {
        return sleepSummaryDataList.get(position).hashCode();
    }

    public void setData(List<SleepSummaryData> sleepSummaryDataList) {
        this.sleepSummaryDataList = sleepSummaryDataList;
    }

    /**
     * A null summary or a missing peak time shows "--" and hides the play button. The time is
     * formatted as HH:mm in the device zone.
     */
    private void setPeakActivityDetails(SleepSummaryViewHolder holder, SleepSummaryData summaryData) {
        Date peakTime = null;
        if (summaryData != null) {
            peakTime = summaryData.getPeakActivityTime();
        }

        if (peakTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // Converting through toLocalDateTime lets the default-zone formatter print the
            // device's clock, for example 03:15.
            holder.peakActivityTime.setText(sdf.format(new DateTime(peakTime).toDateTime(mDeviceDateTimeZone).toLocalDateTime().toDate()));
            holder.playPeakActivityImage.setVisibility(View.VISIBLE);
        } else {
            holder.peakActivityTime.setText("--");
            holder.playPeakActivityImage.setVisibility(View.GONE);
        }
    }

    /**
     * With no timeline entries the chart is hidden and the duration texts show zero before this
     * returns.
     */
    private void calculateChartData(SleepSummaryViewHolder holder, SleepSummaryData sleepSummaryData) {
        // A null list and an empty list are both treated as no data.
        List<ActivityDayTimeLineData> data = sleepSummaryData.getActivityDayTimeLineDataList();
        if (data == null || data.size() <= 0) {
            holder.chartView.setVisibility(View.INVISIBLE);
            setTimeData(0, holder.sleepDurText);
            setTimeData(0, holder.activityDurationText);
            setTimeData(0, holder.outOfBedDurationText);
            return;
        }
        holder.chartView.setVisibility(View.VISIBLE);
        List<Pair<Integer, Double>> chartData = new ArrayList<>();
        long totalActivityTime = 0;

        Calendar calendar = Calendar.getInstance();
        List<String> labels = new ArrayList<>();
        DateTime startTime = new DateTime(data.get(0).getTime()).toDateTime(mDeviceDateTimeZone);
        calendar.setTime(data.get(0).getTime());
        long startDate = calendar.getTimeInMillis();
        // The span runs from the start of the first entry to the end of the last entry, which is
        // its start plus its duration in minutes. For example, a first entry at 20:00 and a last
        // entry at 06:00 lasting 30 gives 630 minutes.
        Date endDate = data.get(data.size() - 1).getTime();
        int endTimeStamp = data.get(data.size() - 1).getDuration();
        calendar.setTime(endDate);
        calendar.add(Calendar.MINUTE, endTimeStamp);
        Date endTime = calendar.getTime();
        totalActivityTime = calendar.getTimeInMillis() - startDate;
        totalActivityTime = TimeUnit.MILLISECONDS.toMinutes(totalActivityTime);
        long sleepDuration = 0, activityDuration = 0, outOfBedDuration = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        labels.add(sdf.format(startTime.toLocalDateTime().toDate()));
        // Writes the computed span back into the model while the row is being bound.
        sleepSummaryData.setTotalDuration(totalActivityTime);
        // The axis gets five labels: start, 25%, 50%, 75% and end. For a 630-minute span,
        // Math.round puts the middle three at +158 (157.5 rounded up), +315 and +473 (472.5
        // rounded up) minutes.
        int offsetMinutes = (int) Math.round(0.25 * totalActivityTime);
        calendar.setTime(startTime.toLocalDateTime().toDate());
        calendar.add(Calendar.MINUTE, offsetMinutes);

        labels.add(sdf.format(PublicDefineGlob.toNearestWholeMin(calendar.getTime())));
        offsetMinutes = (int) Math.round(0.5 * totalActivityTime);
        calendar.setTime(startTime.toLocalDateTime().toDate());
        calendar.add(Calendar.MINUTE, offsetMinutes);
        labels.add(sdf.format(PublicDefineGlob.toNearestWholeMin(calendar.getTime())));

        offsetMinutes = (int) Math.round(0.75 * totalActivityTime);
        calendar.setTime(startTime.toLocalDateTime().toDate());
        calendar.add(Calendar.MINUTE, offsetMinutes);
        labels.add(sdf.format(PublicDefineGlob.toNearestWholeMin(calendar.getTime())));

        // The end label is converted from endTime separately, so it includes the last entry's
        // duration.
        labels.add(sdf.format((new DateTime(endTime).toDateTime(mDeviceDateTimeZone)).toLocalDateTime().toDate()));
        // The segments keep the order of the timeline list. Each segment pairs its activity type
        // with its share of the whole span.
        for (ActivityDayTimeLineData datum : data) {
            int type = datum.getActivityType();
            // 10: sleep, 100: activity, anything else: out of bed
            if (type == 10) {
                sleepDuration += datum.getDuration();
            } else if (type == 100) {
                activityDuration = activityDuration + datum.getDuration();
            } else {
                outOfBedDuration += datum.getDuration();
            }
            Double dayTotalDur = Double.valueOf(totalActivityTime);
            Double dur = Double.valueOf(datum.getDuration());

            // The share is rounded to three places HALF_UP, so 90 of 630 minutes gives 0.142857…
            // which becomes 0.143.
            double relativeScore = dur / dayTotalDur;
            BigDecimal bd = new BigDecimal(relativeScore).setScale(3, RoundingMode.HALF_UP);
            chartData.add(new Pair<>(type, bd.doubleValue()));
        }
        holder.chartView.setChartData(chartData, labels);
        holder.chartView.invalidate();
        setTimeData(sleepDuration, holder.sleepDurText);
        setTimeData(activityDuration, holder.activityDurationText);
        setTimeData(outOfBedDuration, holder.outOfBedDurationText);
    }

    /**
     * Under 60 minutes uses the minutes string. Otherwise the value is split into hours and
     * minutes: 125 gives 2 and 5 through hours_min, 120 gives 2 through no_of_hrs, and 45 gives 45
     * through no_of_mins.
     */
    private void setTimeData(long totalMinutes, TextView textView) {
        if (totalMinutes < 60) {
            textView.setText(mActivity.getString(R.string.no_of_mins, String.valueOf(totalMinutes)));
        } else {
            long hours = totalMinutes / 60;
            long minutes = totalMinutes % 60;
            if (minutes != 0) {
                textView.setText(mActivity.getString(R.string.hours_min, String.valueOf(hours), String.valueOf(minutes)));
            } else {
                textView.setText(mActivity.getString(R.string.no_of_hrs, String.valueOf(hours)));
            }
        }
    }

    /**
     * The holder must still be bound to this exact object, compared by identity, at its current
     * adapter position. This stops a late result from writing into a recycled row.
     */
    private boolean isShowing(SleepSummaryViewHolder holder, SleepSummaryData sleepSummaryData) {
        int pos = holder.getAdapterPosition();
        return pos != RecyclerView.NO_POSITION && pos < sleepSummaryDataList.size()
                && sleepSummaryDataList.get(pos) == sleepSummaryData;
    }

    /**
     * The window runs from the summary date to 23:59:59 after it, and both ends are inclusive in
     * the filters below. The group is hidden first so counts from an earlier bind do not show.
     * Without a baby profile id nothing is fetched and the group stays hidden.
     */
    private void fetchTrackerData(SleepSummaryViewHolder holder, SleepSummaryData sleepSummaryData) {
        Date currentDate = sleepSummaryData.getDate();
        int dateEpoch = NorleRaUtil.dateToEpoch(currentDate);
        Calendar endCal = new GregorianCalendar();
        endCal.setTime(currentDate);
        endCal.add(Calendar.HOUR_OF_DAY, 23);
        endCal.add(Calendar.MINUTE, 59);
        endCal.add(Calendar.SECOND, 59);
        int endEpoch = NorleRaUtil.dateToEpoch(endCal.getTime());
        Log.d(TAG, "fetching tracker data for:" + currentDate);
        holder.trackerGroup.setVisibility(View.GONE);
        if (mActivity.getBabyProfileId() != null) {
            getFeedingData(holder, mActivity.getBabyProfileId(), dateEpoch, endEpoch, sleepSummaryData);
        }
    }

    /**
     * Reads cached feeding records only and keeps those whose epoch falls in the day window. Only
     * a successful onNext for a row still on screen goes on to the nappy query. A feeding error,
     * or a dropped result, means nappies are not loaded for this bind.
     */
    private void getFeedingData(SleepSummaryViewHolder holder, String baby_uuid, int dateEpoch, int endEpoch, SleepSummaryData
            sleepSummaryData) {
        Observable<FeedingDataList> observable = feedingViewModel.getFeedingDataForProfile(baby_uuid, false, 100, null, TrackerUtil.ResponseType.CACHE_ONLY);
        if (observable == null) {
            return;
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<FeedingDataList>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(FeedingDataList feedingDataList) {
                if (!isShowing(holder, sleepSummaryData)) {
                    return;
                }
                // A null result and an empty result both record a feed count of zero. In those
                // cases the group's visibility is left as it was, and getNappyData decides it.
                if (feedingDataList != null && feedingDataList.getFeedingDataList().size() > 0) {
                    Log.d(TAG, "Feeding data received;count:" + feedingDataList.getFeedingDataList().size());
                    List<FeedingData> feedDataToShow = new ArrayList<>();
                    for (FeedingData data : feedingDataList.getFeedingDataList()) {
                        if (data.getEpochValue() >= dateEpoch && data.getEpochValue() <= endEpoch) {
                            feedDataToShow.add((data));
                        }
                    }
                    Log.d(TAG, "feed data count:" + feedDataToShow.size());
                    if (feedDataToShow.size() > 0) {
                        // The count is stored in the model before the nappy step runs, because
                        // that step reads getFeedCount to choose visibility.
                        sleepSummaryData.setFeedCount(feedDataToShow.size());
                        holder.trackerGroup.setVisibility(View.VISIBLE);
                        holder.feedInfo.setText(mActivity.getString(R.string.feeding_summary, mActivity.getBabyName()));
                        holder.feedCount.setText(mActivity.getString(R.string.count_text, sleepSummaryData.getFeedCount()));
                    } else {
                        sleepSummaryData.setFeedCount(0);
                        holder.feedInfo.setText(mActivity.getString(R.string.feeding_summary, mActivity.getBabyName()));
                        holder.feedCount.setText(mActivity.getString(R.string.count_text, 0));
                    }
                } else {
                    sleepSummaryData.setFeedCount(0);
                    holder.feedInfo.setText(mActivity.getString(R.string.feeding_summary, mActivity.getBabyName()));
                    holder.feedCount.setText(mActivity.getString(R.string.count_text, 0));
                }
                Log.d(TAG, "curFeedDataCount for day " + sleepSummaryData.getDate() + " :" + sleepSummaryData.getFeedCount());
                getNappyData(holder, baby_uuid, dateEpoch, endEpoch, sleepSummaryData);
            }

            // On error the feed count is zeroed and the group hidden. No nappy query follows.
            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                if (!isShowing(holder, sleepSummaryData)) {
                    return;
                }
                sleepSummaryData.setFeedCount(0);
                holder.trackerGroup.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Makes the final visibility decision. The group is visible if the day has any nappy entries
     * or a non-zero feed count, and hidden only when both are zero.
     */
    private void getNappyData(SleepSummaryViewHolder holder, String baby_uuid, int dateEpoch, int endEpoch, SleepSummaryData
            sleepSummaryData) {
        Observable<NappyDataList> observable = nappyViewModel.getNappyDataByProfile(baby_uuid, false, 100, null, TrackerUtil.ResponseType.CACHE_ONLY);
        if (observable == null) {
            return;
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<NappyDataList>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(NappyDataList nappyDataList) {
                if (!isShowing(holder, sleepSummaryData)) {
                    return;
                }
                List<NappyData> nappyDataToShow = new ArrayList<>();
                if (nappyDataList != null && nappyDataList.getNappyDataList().size() > 0) {
                    Log.d(TAG, "Nappy data received;count:" + nappyDataList.getNappyDataList().size());
                    for (NappyData data : nappyDataList.getNappyDataList()) {
                        if (data.getEpochValue() >= dateEpoch && data.getEpochValue() <= endEpoch) {
                            nappyDataToShow.add((data));
                        }
                    }
                    if (nappyDataToShow.size() > 0) {
                        sleepSummaryData.setNappyCount(nappyDataToShow.size());
                        holder.nappyCount.setText(mActivity.getString(R.string.count_text, sleepSummaryData.getNappyCount()));
                        holder.trackerGroup.setVisibility(View.VISIBLE);
                    } else {
                        sleepSummaryData.setNappyCount(0);
                        // For example, 3 feeds and no nappies keeps the group visible with a nappy
                        // count of 0. No feeds and no nappies hides it.
                        if(sleepSummaryData.getFeedCount() == 0){
                            holder.trackerGroup.setVisibility(View.GONE);

                        }else{
                            holder.nappyCount.setText(mActivity.getString(R.string.count_text, 0));
                            holder.trackerGroup.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    sleepSummaryData.setNappyCount(0);
                    if(sleepSummaryData.getFeedCount() == 0){
                        holder.trackerGroup.setVisibility(View.GONE);

                    }else{
                        holder.nappyCount.setText(mActivity.getString(R.string.count_text, 0));
                        holder.trackerGroup.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Follows the same rule as the empty-result case, using the feed count already stored
            // for this day.
            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                if (!isShowing(holder, sleepSummaryData)) {
                    return;
                }
                sleepSummaryData.setNappyCount(0);
                if(sleepSummaryData.getFeedCount() == 0){
                    holder.trackerGroup.setVisibility(View.GONE);

                }else{
                    holder.nappyCount.setText(mActivity.getString(R.string.count_text, 0));
                    holder.trackerGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Works by position, so the list can change before the result is back. The list is read on
     * the UI thread only, and a result for a different day is dropped there.
     */
    private void syncSummaryData(SleepSummaryViewHolder viewHolder, int position) {
        DateTime date = new DateTime(sleepSummaryDataList.get(position).getDate()).toDateTime(mDeviceDateTimeZone);
        // AsyncTask.execute uses the shared serial executor, so the summary fetches for different
        // rows run one after another.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Compares the day's device-zone calendar date with today's date in the same zone.
                // For example, a summary for today in that zone sets isToday to true even if the
                // phone's zone is on another date.
                boolean isToday = new DateTime(date).toLocalDate().equals(new LocalDate(mDeviceDateTimeZone));
                {
                    // A blocking call made off the main thread. Its result, which may be null, is
                    // handed to the UI thread below.
                    final ActivityDayEventSummary activityDayEventSummary = mBTATask.getDaySummaryData(apiKey, mDevice.getProfile().getRegistrationId
                            (), date, mDeviceDateTimeZone, isToday);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list may have been replaced or shortened while the fetch ran.
                            if (position >= sleepSummaryDataList.size()) {
                                return;
                            }

                            DateTime dt = new DateTime(sleepSummaryDataList.get(position).getDate()).toDateTime(mDeviceDateTimeZone);

                            // the holder may have been rebound to another day meanwhile
                            if (!date.equals(dt) || viewHolder.getAdapterPosition() != position) {
                                return;
                            }
                            if (activityDayEventSummary == null || activityDayEventSummary.getHighActivePeakTime() == null) {
                                setPeakActivityDetails(viewHolder, null);
                            } else {
                                Date peakActivityTime = activityDayEventSummary.getHighActivePeakTime();
                                // Integer division drops the remainder, so 150 becomes 2.
                                long activityDuration = activityDayEventSummary.getHighActiveTotalTime() / 60;

                                // The peak values are stored on the model so that
                                // setPeakActivityDetails and the play button's click handler read
                                // them from there.
                                sleepSummaryDataList.get(position).setPeakActivityDuration(activityDuration);
                                sleepSummaryDataList.get(position).setPeakActivityTime(peakActivityTime);
                                setPeakActivityDetails(viewHolder, sleepSummaryDataList.get(position));
                                Log.d(TAG, "summary data:" + sleepSummaryDataList.get(position).toString());
                            }

                        }
                    });
                }
            }
        });
    }
}
