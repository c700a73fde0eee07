/*
 * Binds a day's activity timeline to RecyclerView rows: each row shows a start-end time in the
 * device's time zone, a label with the baby's name and colors chosen by activity type. For rows of
 * type 10 or 100, a background query through the shared BTATask checks for clips in the event's
 * window. The play button appears only when clip URLs come back and the row still shows the same
 * entry. Tapping play hands the event's start time and length to the BTAHandler, while setData and
 * setBabyName only change what later binds show.
 */
package com.jalbebex.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.hubble.database.ActivityDayEventAggregate;
import base.hubble.database.ActivityDayTimeLineData;

import com.syvalia.R;
import com.jalbebex.bta.BTATask;
import com.jalbebex.devcomm.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ActivityTimeLineAdapter extends RecyclerView.Adapter<ActivityTimeLineAdapter.ActivityTimeLineViewHolder> {

    private List<ActivityDayTimeLineData> mTimeLineDataList;
    /**
     * Zone used to turn each event's timestamp into the device's local wall-clock time for
     * display, clip queries and playback.
     */
    private DateTimeZone mDeviceDateTimeZone;
    private Activity mActivity;
    private String mBabyName;
    private BTAHandler btaHandler;
    /**
     * Built once per adapter and shared by every row's background clip query.
     */
    private BTATask mBTATask;

    public ActivityTimeLineAdapter(List<ActivityDayTimeLineData> timeLineData, Activity activity, String babyName,
                                   BTAHandler bTAHandler, final Device mDevice, DateTimeZone deviceTimeZone, final String deviceId) {
        mTimeLineDataList = new ArrayList<>();
        this.mTimeLineDataList = timeLineData;
        this.mActivity = activity;
        this.mBabyName = babyName;
        this.btaHandler = bTAHandler;
        this.mDeviceDateTimeZone = deviceTimeZone;
        mBTATask = new BTATask(deviceId, mDevice, mActivity, null);
    }

    /**
     * Only replaces the list reference and does not notify observers; null becomes an empty list
     * so getItemCount and onBindViewHolder never dereference null.
     */
    public void setData(List<ActivityDayTimeLineData> timeLineData) {

        if (timeLineData != null)
            this.mTimeLineDataList = timeLineData;
        else
            this.mTimeLineDataList = new ArrayList<>();
    }

    /**
     * Affects labels bound after the change; rows already on screen keep their text until they are
     * rebound.
     */
    public void setBabyName(String saveBabyName) {
        mBabyName = saveBabyName;
    }

    @Override
    public ActivityTimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sleep_list_item, parent, false);
        return new ActivityTimeLineViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ActivityTimeLineViewHolder holder, int position) {
        // set item
        final ActivityDayTimeLineData timeLineData = mTimeLineDataList.get(position);

        DateTime startTime = new DateTime(timeLineData.getTime());

        // Converted to the device zone and then to a Date built from the LocalDateTime below, so
        // SimpleDateFormat, which formats in the JVM default zone, prints the device's wall-clock
        // hours and minutes.
        startTime = startTime.toDateTime(mDeviceDateTimeZone);

        int duration = timeLineData.getDuration();
        // Every row except the first ends one minute early. Example: start 10:00 with duration 30
        // shows 10:00-10:30 at position 0 and 10:00-10:29 at any other position.
        if (0 != position) {
            duration -= 1;
        }
        DateTime endTIme = startTime.plusMinutes(duration);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String time = simpleDateFormat.format(startTime.toLocalDateTime().toDate()) + "-" + simpleDateFormat.format(endTIme.toLocalDateTime().toDate());

        holder.mTimeText.setText(time);
        holder.mActivityText.setText(getActivityString(timeLineData.getActivityType()));

        // Recorded on the holder so the clip check started by setBgColor can tell, when it
        // finishes, whether this holder has since been rebound to another entry.
        holder.mBoundData = timeLineData;
        setBgColor(holder, timeLineData);

        // Uses the unadjusted duration plus five, so a 30-minute event asks for 35 minutes of
        // playback from its device-local start time.
        holder.mPlayImage.setOnClickListener(view -> {
            DateTime playDate = new DateTime(timeLineData.getTime());
            playDate = playDate.toDateTime(mDeviceDateTimeZone);
            btaHandler.playEvent(playDate.toLocalDateTime().toDate(), timeLineData.getDuration() + 5);
        });
    }

    @Override
    public int getItemCount() {

        return mTimeLineDataList.size();
    }

    /**
     * Type 100 maps to the active string, 10 to the sleep string, and any other value to the
     * out-of-bed string, each formatted with the current baby name.
     */
    private String getActivityString(int type) {
        switch (type) {
            case 100: {
                return mActivity.getString(R.string.baby_active, mBabyName);
            }
            case 10: {
                return mActivity.getString(R.string.baby_sleep, mBabyName);
            }
            default:
                return mActivity.getString(R.string.baby_out_of_bed, mBabyName);
        }

    }

    /**
     * Every branch sets all five backgrounds, so a recycled holder never keeps the previous row's
     * colors; the gray branch hides play directly, while the blue and green branches leave its
     * visibility to checkVideoAvailable.
     */
    private void setBgColor(ActivityTimeLineViewHolder holder, ActivityDayTimeLineData timeLineData) {

        switch (timeLineData.getActivityType()) {
            case 10: {
                holder.mEventPin.setImageResource(R.drawable.activity_blue_circle);
                holder.mBgArrow.setImageResource(R.drawable.ic_blue_arrow);
                holder.mTimeText.setBackgroundResource(R.drawable.blue_rectangle);
                holder.mActivityText.setBackgroundResource(R.drawable.blue_rectangle);
                holder.mPlayBg.setBackgroundResource(R.drawable.blue_rectangle);
                checkVideoAvailable(holder, timeLineData);
                break;
            }
            case 100: {
                holder.mEventPin.setImageResource(R.drawable.activity_green_circle);
                holder.mBgArrow.setImageResource(R.drawable.ic_green_arrow);
                holder.mTimeText.setBackgroundResource(R.drawable.green_rectangle);
                holder.mActivityText.setBackgroundResource(R.drawable.green_rectangle);
                holder.mPlayBg.setBackgroundResource(R.drawable.green_rectangle);
                checkVideoAvailable(holder, timeLineData);
                break;
            }
            default: {
                holder.mEventPin.setImageResource(R.drawable.activity_gray_circle);
                holder.mBgArrow.setImageResource(R.drawable.ic_gray_arrow);
                holder.mTimeText.setBackgroundResource(R.drawable.gray_rectangle);
                holder.mActivityText.setBackgroundResource(R.drawable.gray_rectangle);
                holder.mPlayBg.setBackgroundResource(R.drawable.gray_rectangle);
                holder.mPlayImage.setVisibility(View.GONE);
                holder.mPlaySep.setVisibility(View.GONE);
            }
        }
    }

    private void checkVideoAvailable(final ActivityTimeLineViewHolder viewHolder, ActivityDayTimeLineData timeLineData) {
        DateTime startTime = new DateTime(timeLineData.getTime());

        startTime = startTime.toDateTime(mDeviceDateTimeZone);

        // The query window covers the event plus five minutes and is never shorter than five
        // minutes. Example: duration 20 gives a 25-minute window; duration -8 gives -3, which is
        // raised to 5.
        int duration = timeLineData.getDuration() + 5;
        if (duration < 5) {
            duration = 5;
        }
        final DateTime fromDateTime = new DateTime(startTime).toDateTime(mDeviceDateTimeZone);
        final DateTime toDateTime = fromDateTime.plusMinutes(duration);
        // Play stays hidden until the query proves clips exist; when the query returns null or an
        // empty list nothing is posted back, so it stays hidden.
        viewHolder.mPlayImage.setVisibility(View.GONE);
        viewHolder.mPlaySep.setVisibility(View.GONE);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on an AsyncTask pool thread, so the blocking query does not hold up the UI
                // thread.
                List<ActivityDayEventAggregate> eventAggregateList = mBTATask.queryOfflineDayAggregatePeriodBlocked(fromDateTime, toDateTime);
                if (eventAggregateList != null && eventAggregateList.size() > 0) {
                    final ArrayList<String> clipUrlList = new ArrayList<String>();
                    for (ActivityDayEventAggregate item : eventAggregateList) {
                        if (item.getClipURL() != null) {
                            Collections.addAll(clipUrlList, item.getClipURL());
                        }
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The holder may have been recycled for another entry while the query
                            // ran; comparing by identity drops a stale result instead of showing
                            // play on the wrong row.
                            if (viewHolder.mBoundData != timeLineData) {
                                return;
                            }
                            // Aggregates can exist without any clip URL, and then play stays
                            // hidden.
                            if (clipUrlList.size() == 0) {
                                viewHolder.mPlayImage.setVisibility(View.GONE);
                                viewHolder.mPlaySep.setVisibility(View.GONE);
                            } else {
                                viewHolder.mPlayImage.setVisibility(View.VISIBLE);
                                viewHolder.mPlaySep.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Caches the row's views once at creation; mBoundData is the only per-bind state and is what
     * checkVideoAvailable compares against.
     */
    public class ActivityTimeLineViewHolder extends RecyclerView.ViewHolder {
        TextView mTimeText;
        TextView mActivityText;
        ImageView mEventPin;
        ImageView mBgArrow;
        ImageView mPlayImage;
        View mPlaySep;
        View mPlayBg;
        ActivityDayTimeLineData mBoundData;

        public ActivityTimeLineViewHolder(View itemView) {
            super(itemView);
            mEventPin = (ImageView) itemView.findViewById(R.id.event_pin);
            mBgArrow = (ImageView) itemView.findViewById(R.id.bg_arrow);
            mPlayImage = (ImageView) itemView.findViewById(R.id.play_image);
            mTimeText = (TextView) itemView.findViewById(R.id.time_txt);
            mActivityText = (TextView) itemView.findViewById(R.id.activity);
            mPlayBg = itemView.findViewById(R.id.play_bg);
            mPlaySep = itemView.findViewById(R.id.activity_play_sep);
        }
    }
}
