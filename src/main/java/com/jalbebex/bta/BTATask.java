/*
 * Fetches and stores a camera's sleep-reading activity for a period. Online queries call the cloud
 * aggregate endpoints with UTC times and the device's zone, and build day or week aggregates from
 * the answer. They replace the stored rows of that period with them and tell the listener; offline
 * queries read the same rows back in time order. The future variants run the blocking ones on a
 * shared cached pool. getRawTimelineData spreads each day aggregate's per-minute readings over the
 * day's minutes as levels, and calculateAndSyncTimelineData joins those into runs that it stores
 * as timeline rows.
 */
package com.jalbebex.bta;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import base.hubble.Api;
import base.hubble.Models;
import base.hubble.database.ActivityDayEventAggregate;
import base.hubble.database.ActivityDayEventSummary;
import base.hubble.database.ActivityDayTimeLineData;
import base.hubble.database.ActivityWeekEventAggregate;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalbebex.devcomm.Device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

/**
 * The camera's activity (its sleep readings) for the sleep insight screens: day aggregates (one
 * per 5 minutes: the highest reading, the reading of each minute, the events and their clips) and
 * week aggregates (one per day: the calm and active seconds), fetched from the cloud, which works
 * them out of the events it stores, and kept in the local store for the offline queries; the day
 * timeline (runs of one activity level) and the day summary.
 */
public class BTATask {
    private static final String TAG = "BTATask";
    /** The camera's sleep reading event. */
    public static final int SLEEP_READING_ALERT = 36;
    /** A reading from this value up is the baby active. */
    public static final int ACTIVE_READING = 10;
    /**
     * These are the level values that getActivityLevel gives and the timeline rows store, not
     * readings.
     */
    public static final int LEVEL_ACTIVE = 100;
    public static final int LEVEL_SLEEP = 10;
    public static final int LEVEL_NONE = -1;
    /**
     * Each day aggregate covers a 5-minute window; the same value widens the end of the local day
     * queries.
     */
    private static final int DAY_PERIOD_MINUTES = 5;
    /**
     * A cached pool gives each submitted query a thread, reusing idle ones, so queries run side by
     * side in no set order.
     */
    private static final ListeningExecutorService EXECUTOR =
            MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());

    /** Told when a query ends: from the query's name, data with what it found, or the error. */
    public interface BTAInterface {
        /**
         * from names the query ("aggregate", "day_aggregate" or "week_aggregate"); data is null
         * when e is set.
         */
        void onCompleted(String from, Pair<String, Object> data, Exception e);
    }

    private final String mApiKey;
    private final Device mDevice;
    private final BTAInterface mListener;

    public BTATask(String apiKey, Device device, Context context, BTAInterface listener) {
        mApiKey = apiKey;
        mDevice = device;
        mListener = listener;
    }

    private String regId() {
        return mDevice.getProfile().getRegistrationId();
    }

    /** Fetches the period's aggregates of periodMinutes each from the cloud (null on failure). */
    private JsonArray fetch(DateTime from, DateTime to, int periodMinutes, String function) {
        try {
            // Asks only for the sleep-reading event, with UTC times as text and the device's zone
            // as text; function names how a window is reduced, and the day query passes "max".
            Models.AggregateRequest request = new Models.AggregateRequest(regId(), server(from.toDate()),
                    server(to.toDate()), String.valueOf(mDevice.getProfile().getTimeZone()), function,
                    periodMinutes, SLEEP_READING_ALERT);
            Models.ApiResponse<JsonArray> response = Api.getInstance().getService()
                    .getEventsAggregate(regId(), mApiKey, request);
            // A null response gives null like a failure, but the listener is not told.
            return response != null ? response.getData() : null;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // The error reaches the listener under "aggregate", not under the caller's query name,
            // and the caller gets null.
            notifyListener("aggregate", null, e);
            return null;
        }
    }

    /**
     * Day aggregates of the period from the cloud, kept locally for the offline queries. The
     * events and clips of each window come with it whether or not withEvents asks for them.
     */
    public List<ActivityDayEventAggregate> queryOnlineDayAggregatePeriodBlocked(DateTime from, DateTime to, boolean withEvents) {
        JsonArray windows = fetch(from, to, DAY_PERIOD_MINUTES, "max");
        // On a failed fetch nothing is deleted, so the earlier stored rows stay.
        if (windows == null) {
            return null;
        }
        List<ActivityDayEventAggregate> list = new ArrayList<>();
        for (JsonElement element : windows) {
            JsonObject w = element.getAsJsonObject();
            // Each window must carry "max" and "time", or the get call throws out of this method
            // before anything is deleted. The list fields may be absent and then stay null.
            ActivityDayEventAggregate aggregate = new ActivityDayEventAggregate(regId(), w.get("max").getAsLong(), "day",
                    parse(w.get("time").getAsString()), strings(w, "snap_url"), strings(w, "clip_url"),
                    System.currentTimeMillis(), strings(w, "event_code"), text(w, "max_event_code"), strings(w, "raw"));
            list.add(aggregate);
        }
        // The old rows are deleted only after every window has been parsed. The bounds match the
        // offline query: after from, and before to plus 5 minutes. A to of 23:55 therefore covers
        // the window stamped 23:55.
        new Delete().from(ActivityDayEventAggregate.class).where("udid = ? AND time_window > ? AND time_window < ?",
                regId(), from.toDate(), to.plusMinutes(DAY_PERIOD_MINUTES).toDate()).execute();
        for (ActivityDayEventAggregate aggregate : list) {
            aggregate.save();
        }
        notifyListener("day_aggregate", list, null);
        return list;
    }

    public List<ActivityDayEventAggregate> queryOfflineDayAggregatePeriodBlocked(DateTime from, DateTime to) {
        // Uses the same bounds as the online delete, oldest first.
        return new Select().from(ActivityDayEventAggregate.class).where("udid = ? AND time_window > ? AND time_window < ?",
                regId(), from.toDate(), to.plusMinutes(DAY_PERIOD_MINUTES).toDate()).orderBy("time_window ASC").execute();
    }

    public ListenableFuture<List<ActivityDayEventAggregate>> queryOnlineDayEventsAggregateForPeriod(DateTime from, DateTime to) {
        // A null from the blocking call completes the future with null; an exception thrown there,
        // such as from the store, fails it.
        return EXECUTOR.submit(() -> queryOnlineDayAggregatePeriodBlocked(from, to, true));
    }

    public ListenableFuture<List<ActivityDayEventAggregate>> queryOfflineDayEventsAggregatePeriod(DateTime from, DateTime to) {
        return EXECUTOR.submit(() -> queryOfflineDayAggregatePeriodBlocked(from, to));
    }

    /** Week aggregates (one per day of the period) from the cloud, kept locally. */
    public List<ActivityWeekEventAggregate> queryOnlineWeekAggregatePeriodBlocked(DateTime from, DateTime to) {
        Models.ActiveWeekAggregateModel model;
        try {
            model = Api.getInstance().getService().getWeekAggregate(regId(), mApiKey, server(from.toDate()),
                    server(to.toDate()), String.valueOf(mDevice.getProfile().getTimeZone()));
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            notifyListener("week_aggregate", null, e);
            return null;
        }
        // A response without a list returns null, leaves the stored rows and tells no one.
        if (model == null || model.getWeekAggregateEvents() == null) {
            return null;
        }
        // Unlike the day rows, both bounds are inclusive. The delete comes before the loop, so the
        // stored period then holds only the days this response lists.
        new Delete().from(ActivityWeekEventAggregate.class).where("udid = ? AND date >= ? AND date <= ?",
                regId(), from.toDate(), to.toDate()).execute();
        List<ActivityWeekEventAggregate> list = new ArrayList<>();
        for (Models.ActiveWeekAggregateEvent day : model.getWeekAggregateEvents()) {
            ActivityWeekEventAggregate aggregate = new ActivityWeekEventAggregate(regId(), parse(day.getDate()),
                    day.getDurationLowActive(), day.getDurationHighActive());
            aggregate.save();
            list.add(aggregate);
        }
        notifyListener("week_aggregate", list, null);
        return list;
    }

    public List<ActivityWeekEventAggregate> queryOfflineWeekAggregatePeriodBlocked(DateTime from, DateTime to) {
        return new Select().from(ActivityWeekEventAggregate.class).where("udid = ? AND date >= ? AND date <= ?",
                regId(), from.toDate(), to.toDate()).orderBy("date ASC").execute();
    }

    public ListenableFuture<List<ActivityWeekEventAggregate>> queryOnlineWeekEventsAggregateForPeriod(DateTime from, DateTime to) {
        return EXECUTOR.submit(() -> queryOnlineWeekAggregatePeriodBlocked(from, to));
    }

    public ListenableFuture<List<ActivityWeekEventAggregate>> queryOfflineWeekEventsAggregatePeriod(DateTime from, DateTime to) {
        return EXECUTOR.submit(() -> queryOfflineWeekAggregatePeriodBlocked(from, to));
    }

    public List<ActivityDayTimeLineData> queryTimeLineDataAsc(String regId, DateTime from, DateTime to) {
        return timeLine(regId, from, to, "ASC");
    }

    public List<ActivityDayTimeLineData> queryTimeLineDataDesc(String regId, DateTime from, DateTime to) {
        return timeLine(regId, from, to, "DESC");
    }

    private List<ActivityDayTimeLineData> timeLine(String regId, DateTime from, DateTime to, String order) {
        // The start is moved back to that day's midnight in from's zone, so a from of 14:30 still
        // returns the rows from 00:00; to is used as given.
        return new Select().from(ActivityDayTimeLineData.class).where("udid = ? AND activityDate >= ? AND activityDate <= ?",
                regId, from.withTimeAtStartOfDay().toDate(), to.toDate()).orderBy("activityDate " + order).execute();
    }

    /** The activity level of a reading: active, sleep, or none (no reading, or out of bed). */
    public int getActivityLevel(int reading) {
        // For example, a reading of 10 gives LEVEL_ACTIVE, 9 gives LEVEL_SLEEP and -1 gives
        // LEVEL_NONE.
        if (reading < 0) {
            return LEVEL_NONE;
        }
        return reading >= ACTIVE_READING ? LEVEL_ACTIVE : LEVEL_SLEEP;
    }

    /**
     * The activity level of each minute of the aggregates' day, from its start in the camera's
     * zone to its end, or to now when it is today.
     */
    public ArrayList<Integer> getRawTimelineData(List<ActivityDayEventAggregate> aggregates, boolean isToday,
                                                 DateTime to, DateTimeZone zone) {
        ArrayList<Integer> levels = new ArrayList<>();
        if (aggregates == null || aggregates.isEmpty()) {
            return levels;
        }
        // The code treats an aggregate's time as the end of its window, so 5 minutes are taken off
        // before finding midnight. A first window stamped 00:00 (23:55 to 00:00) thus belongs to
        // the day before.
        DateTime dayStart = new DateTime(aggregates.get(0).getTime().getTime() - DAY_PERIOD_MINUTES * 60000L, zone)
                .withTimeAtStartOfDay();
        DateTime end = isToday ? DateTime.now(zone) : dayStart.plusDays(1);
        // Clamped to 0..1440. Today at 09:30 gives 570 minutes, a 25-hour day still gives 1440,
        // and a now before dayStart gives none.
        int minutes = Math.max(0, Math.min(1440, Minutes.minutesBetween(dayStart, end).getMinutes()));
        for (int i = 0; i < minutes; i++) {
            levels.add(LEVEL_NONE);
        }
        for (ActivityDayEventAggregate aggregate : aggregates) {
            String[] raw = aggregate.getRaw();
            if (raw == null) {
                continue;
            }
            // raw holds one reading per minute, ending at the window's time. A window at 08:05
            // (minute 485) with 5 readings starts at minute 480, which is 08:00.
            int first = Minutes.minutesBetween(dayStart, new DateTime(aggregate.getTime(), zone)).getMinutes() - raw.length;
            for (int i = 0; i < raw.length; i++) {
                // Readings that fall before midnight or past the list's end, such as minutes after
                // now on today, are skipped.
                if (first + i >= 0 && first + i < minutes) {
                    // parseInt throws on a reading that is not a number, and the exception leaves
                    // this method.
                    levels.set(first + i, getActivityLevel(Integer.parseInt(raw[i].trim())));
                }
            }
        }
        return levels;
    }

    /**
     * Joins the minutes of one level into the timeline's entries (start, minutes, level), from
     * start on, and keeps them in place of the day's stored entries.
     */
    public List<ActivityDayTimeLineData> calculateAndSyncTimelineData(ArrayList<Integer> levels, DateTime start,
                                                                      String regId, DateTimeZone zone) {
        List<ActivityDayTimeLineData> list = new ArrayList<>();
        if (levels == null || levels.isEmpty()) {
            return list;
        }
        int runStart = 0;
        // The loop runs one past the end so the last run is closed too. For example, levels
        // [10,10,100,-1,-1] give runs at 0 for 2 minutes of 10, at 2 for 1 minute of 100, and at 3
        // for 2 minutes of -1.
        for (int i = 1; i <= levels.size(); i++) {
            if (i == levels.size() || !levels.get(i).equals(levels.get(runStart))) {
                list.add(new ActivityDayTimeLineData(regId, start.plusMinutes(runStart).toDate(), i - runStart, levels.get(runStart)));
                runStart = i;
            }
        }
        // Deletes only the stored entries that start in [start, start plus the list's minutes),
        // the span just recomputed.
        new Delete().from(ActivityDayTimeLineData.class).where("udid = ? AND activityDate >= ? AND activityDate < ?",
                regId, start.toDate(), start.plusMinutes(levels.size()).toDate()).execute();
        for (ActivityDayTimeLineData data : list) {
            data.save();
        }
        return list;
    }

    /** The day's summary (the peak, the active and calm totals, the longest calm stretch) from the cloud. */
    public ActivityDayEventSummary getDaySummaryData(String apiKey, String regId, DateTime day, DateTimeZone zone, boolean isToday) {
        try {
            Models.ActiveDaySummaryModel model = Api.getInstance().getService()
                    .getDaySummaryEvent(apiKey, day.toDateTime(zone).toString("yyyy-MM-dd"), regId);
            if (model == null || model.getDaySummary() == null) {
                return null;
            }
            Models.ActiveDaySummaryEvent s = model.getDaySummary();
            // The summary's day is the given instant as is. Times that are missing or not in
            // parse's form become null fields.
            return new ActivityDayEventSummary(regId, day.toDate(), parse(s.getHighActivePeakTime()),
                    s.getHighActiveTotalTime(), s.getLowActiveTotalTime(), parse(s.getLowActiveFrom()), parse(s.getLowActiveTo()));
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    private void notifyListener(String from, Object data, Exception e) {
        if (mListener != null) {
            // The Pair repeats the query name next to the data; null data, as on each failure,
            // sends a null pair.
            mListener.onCompleted(from, data == null ? null : new Pair<>(from, data), e);
        }
    }

    private static String server(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // these queries run on pool threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time);
        } catch (ParseException e) {
            // A time not in this exact UTC form gives null, as a null input does.
            return null;
        }
    }

    private static String text(JsonObject o, String name) {
        // A missing field or a JSON null gives null; any other value is read as text.
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static String[] strings(JsonObject o, String name) {
        // Only a JSON array is read; a missing field or any other type gives null, and an element
        // that is not a primitive makes getAsString throw.
        if (!o.has(name) || !o.get(name).isJsonArray()) {
            return null;
        }
        JsonArray array = o.getAsJsonArray(name);
        String[] values = new String[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsString();
        }
        return values;
    }
}
