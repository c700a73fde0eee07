/*
 * Turns stored per-day sleep, heart-rate and breath-rate records into one 1440-slot array per day
 * for graphs. Day, month and date-range entry points compute local bounds in epoch seconds; the
 * time-range methods map both bounds to UTC midnights, the UTC methods pick each UTC day's record
 * newest first and pad missing days, and the local methods stitch the tail of one UTC day to the
 * head of the next so each array matches a local day. Everything is static with no shared state,
 * and the record list must be ordered newest first. Helpers also parse metadata JSON and number
 * lists.
 */
package com.jalbebex.framework.norlera.sleeptracker;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SleepUtil {

    /**
     * Data-type selectors: SLEEP takes the byte[] paths, HEART_RATE and BREATH_RATE the int[]
     * paths; any other value yields empty lists.
     */
    public static final int SLEEP = 1;
    public static final int HEART_RATE = 2;
    public static final int BREATH_RATE = 3;

    public static final int DAY = 1;
    public static final int MONTH = 2;
    public static final int WEEK = 3;

    /**
     * Fills every slot of a day that has no sleep record.
     */
    public static final byte BABY_AWAKE = (byte) 1;
    public static final byte BABY_ASLEEP = (byte) 3;
    public static final byte HEAR_RATE_DEFAULT = (byte) -1;
    public static final byte BREATH_RATE_DEFAULT = (byte) -1;

    /**
     * 24 * 60; the local methods turn second offsets into slot offsets by dividing by 60, so each
     * slot is one minute.
     */
    public static final int SLEEP_ARRAY_SIZE = 1440;

    /**
     * 24 * 60 * 60, the step between consecutive UTC midnights in the day loops.
     */
    public static final int DAY_IN_SECONDS = 86400;

    /**
     * Returns whole seconds since the epoch for the given instant, truncated to int.
     */
    public static int dateToEpoch(Date date) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMdd'T'HHmmssZz");
        sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = sdfTime.format(date);
        long epochValue = 0;
        try {
            // The pattern has no milliseconds, so formatting then parsing drops them; if parsing
            // fails the method returns 0.
            epochValue = sdfTime.parse(time).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) epochValue;
    }


    /**
     * Takes milliseconds and returns the seconds of 00:00:00 UTC on the same UTC day; e.g.
     * 90,000,000 ms (one day plus one hour) gives 86400, and leftover milliseconds vanish in the
     * division.
     */
    public static int getUTCForMidnite(long startTime) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return (int) (calendar.getTimeInMillis()/1000);
    }

    /**
     * Same day as getUTCForMidnite but at 23:59:59, so 90,000,000 ms gives 172799.
     */
    public static int getUTCForMidniteEnd(long startTime) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return (int) (calendar.getTimeInMillis()/1000);
    }

    /**
     * Uses the device default time zone, unlike the UTC versions, so the result is local midnight
     * expressed in epoch seconds.
     */
    public static int getMidNiteTimeOfDateLocalSecond(long inTime) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(inTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return (int) (calendar.getTimeInMillis()/1000);
    }

    public static int getMidNiteTimeEndOfDateLocalSecond(long inTime) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(inTime);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return (int) (calendar.getTimeInMillis()/1000);
    }


    /**
     * Bounds are local 00:00:00 and 23:59:59 of the given date's day.
     */
    public static List<byte[]> getByteArrayForDay(List<SleepData> sleepData, Date day, int dataType) {
        return getByteArrayForTimeRange(sleepData, getMidNiteTimeOfDateLocalSecond(day.getTime()), getMidNiteTimeEndOfDateLocalSecond(day.getTime()), dataType);
    }

    public static List<int[]> getIntArrayForDay(List<SleepData> sleepData, Date day, int dataType) {
        return getIntArrayForTimeRange(sleepData, getMidNiteTimeOfDateLocalSecond(day.getTime()), getMidNiteTimeEndOfDateLocalSecond(day.getTime()), dataType);
    }

    /**
     * method for getting sleep graph data for month.
     */
    public static List<byte[]> getByteArrayForMonth(List<SleepData> sleepData, Date date, int dataType) {
        // Start is day 1 of the date's month at local 00:00:00.
        Calendar startingCalendar = Calendar.getInstance(Locale.ENGLISH);
        startingCalendar.setTimeInMillis(date.getTime());
        startingCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startingCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startingCalendar.set(Calendar.MINUTE, 0);
        startingCalendar.set(Calendar.SECOND, 0);

        Calendar endingCalendar = Calendar.getInstance(Locale.ENGLISH);
        endingCalendar.setTimeInMillis(date.getTime());
        // Moving forward a month, setting day 1 and stepping back one day lands on this month's
        // last day; from the 15th of a 30-day month this gives day 30. Clamping when adding a
        // month to the 31st does no harm, since the day is then set to 1.
        endingCalendar.add(Calendar.MONTH, 1);
        endingCalendar.set(Calendar.DAY_OF_MONTH, 1);
        endingCalendar.add(Calendar.DAY_OF_MONTH, -1);
        endingCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endingCalendar.set(Calendar.MINUTE, 59);
        endingCalendar.set(Calendar.SECOND, 59);

        return getByteArrayForTimeRange(sleepData, (int)(startingCalendar.getTimeInMillis()/1000), (int)(endingCalendar.getTimeInMillis()/1000), dataType);
    }

    /**
     * method for getting heart rate or breath rate graph data for month.
     */
    public static List<int[]> getIntArrayForMonth(List<SleepData> sleepData, Date date, int dataType) {
        // Same bounds as getByteArrayForMonth, sent down the int[] path.
        Calendar startingCalendar = Calendar.getInstance(Locale.ENGLISH);
        startingCalendar.setTimeInMillis(date.getTime());
        startingCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startingCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startingCalendar.set(Calendar.MINUTE, 0);
        startingCalendar.set(Calendar.SECOND, 0);

        Calendar endingCalendar = Calendar.getInstance(Locale.ENGLISH);
        endingCalendar.setTimeInMillis(date.getTime());
        endingCalendar.add(Calendar.MONTH, 1);
        endingCalendar.set(Calendar.DAY_OF_MONTH, 1);
        endingCalendar.add(Calendar.DAY_OF_MONTH, -1);
        endingCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endingCalendar.set(Calendar.MINUTE, 59);
        endingCalendar.set(Calendar.SECOND, 59);

        return getIntArrayForTimeRange(sleepData, (int)(startingCalendar.getTimeInMillis()/1000), (int)(endingCalendar.getTimeInMillis()/1000), dataType);
    }


    /**
     * Runs from local midnight of startDate through 23:59:59 of endDate.
     */
    public static List<byte[]> getByteArrayForDateRange(List<SleepData> sleepData, Date startDate, Date endDate, int dataType) {
        return getByteArrayForTimeRange(sleepData, getMidNiteTimeOfDateLocalSecond(startDate.getTime()), getMidNiteTimeEndOfDateLocalSecond(endDate.getTime()), dataType);
    }

    /**
     * Takes local bounds in epoch seconds and returns one array per day, or null if sleepData is
     * null.
     */
    public static List<byte[]> getByteArrayForTimeRange(List<SleepData> sleepData, int startDate, int endDate, int dataType) {
        if (sleepData != null) {
            // The 1000L operand makes the multiply long; in int, current epoch seconds times 1000
            // would overflow.
            int startTimeUTC = SleepUtil.getUTCForMidnite(startDate*1000L);
            int endTimeUTC = SleepUtil.getUTCForMidnite(endDate*1000L);
            // When both bounds fall on one UTC day (a single day with the device zone at UTC), the
            // UTC array is returned as is; otherwise UTC days are fetched and re-cut at local
            // midnights. At UTC-5 one local day runs from 05:00 UTC to 04:59:59 UTC the next day,
            // so the two UTC midnights are a day apart and two UTC arrays are combined.
            if (startTimeUTC != endTimeUTC) {
                List<byte[]> daysSleepData = getUTCByteForDateRange(sleepData, startTimeUTC, endTimeUTC, dataType);
                return getLocalByteForDateRange(daysSleepData, startTimeUTC, endTimeUTC,  startDate, endDate, dataType);
            }

            return getUTCByteForDateRange(sleepData, startTimeUTC, endTimeUTC, dataType);
        }
        return null;
    }

    /**
     * Same flow as getByteArrayForTimeRange, for heart or breath rate.
     */
    public static List<int[]> getIntArrayForTimeRange(List<SleepData> sleepData, int startDate, int endDate, int dataType) {
        if (sleepData != null) {
            int startTimeUTC = SleepUtil.getUTCForMidnite(startDate*1000L);
            int endTimeUTC = SleepUtil.getUTCForMidnite(endDate*1000L);
            if (startTimeUTC != endTimeUTC) {
                List<int[]> daysSleepData = getUTCIntForDateRange(sleepData, startTimeUTC, endTimeUTC, dataType);
                return getLocalIntForDateRange(daysSleepData, startTimeUTC, endTimeUTC,  startDate, endDate, dataType);
            }

            return getUTCIntForDateRange(sleepData, startTimeUTC, endTimeUTC, dataType);
        }
        return null;
    }

    /**
     * Linear scan returning the first record whose date equals dateUTCEpoch exactly; null for a
     * null list or no match.
     */
    public static SleepData getSleepDataForDate(List<SleepData> sleepdataList, int dateUTCEpoch) {
        if (sleepdataList != null) {
            for (SleepData sleepData : sleepdataList) {
                if (sleepData.getSleepDate() == dateUTCEpoch) {
                    return sleepData;
                }
            }
        }
        return null;
    }

    /**
     *  This function could only give data for today or previous days... cannot return day-data for upcoming days.
     */
    public static List<byte[]> getUTCByteForDateRange(List<SleepData> sleepData, int startDate, int endDate, int dataType) {
        // Both bounds are UTC midnights in seconds, and the result is ordered newest day first.
        List<byte[]> dateBytes = new ArrayList<>();
        if (sleepData != null ) {
            int index = 0;
            // Skips records dated after endDate, relying on descending order; if none qualifies,
            // index stays 0, that record never matches, and every day is padded.
            for(int i = 0; i < sleepData.size(); i++)  {
                if (sleepData.get(i).getSleepDate() <= endDate) {
                    index = i;
                    break;
                }
            }

            // Only SLEEP fills the list; HEART_RATE, BREATH_RATE and other values return it empty.
            switch (dataType) {
                case SleepUtil.SLEEP:
                    Log.d("testSleep", "number of days" + (endDate - startDate) / DAY_IN_SECONDS + " byte array size " + dateBytes.size());
                    dateBytes = getSleepUTCByteArray(sleepData, startDate, endDate, index);
                    break;
                case SleepUtil.HEART_RATE:
                    Log.d("testSleep", "number of days" + (endDate - startDate) / DAY_IN_SECONDS + " byte array size " + dateBytes.size());
                    break;
                case SleepUtil.BREATH_RATE:
                    Log.d("testSleep", "number of days" + (endDate - startDate) / DAY_IN_SECONDS + " byte array size " + dateBytes.size());
                    break;
                default:
                    break;
            }
        }
        return dateBytes;
    }

    /**
     * Counterpart for int arrays; only HEART_RATE and BREATH_RATE fill the list.
     */
    public static List<int[]> getUTCIntForDateRange(List<SleepData> sleepData, int startDate, int endDate, int dataType) {
        List<int[]> dateBytes = new ArrayList<>();
        if (sleepData != null ) {
            int index = 0;
            for(int i = 0; i < sleepData.size(); i++)  {
                if (sleepData.get(i).getSleepDate() <= endDate) {
                    index = i;
                    break;
                }
            }

            switch (dataType) {
                case SleepUtil.HEART_RATE:
                    Log.d("testSleep", "number of days" + (endDate - startDate) / DAY_IN_SECONDS + " byte array size " + dateBytes.size());
                    dateBytes = getHeartRateUTCIntArray(sleepData, startDate, endDate, index);
                    break;
                case SleepUtil.BREATH_RATE:
                    Log.d("testSleep", "number of days" + (endDate - startDate) / DAY_IN_SECONDS + " byte array size " + dateBytes.size());
                    dateBytes = getBreathRateUTCIntArray(sleepData, startDate, endDate, index);
                    break;
                default:
                    break;
            }
        }
        return dateBytes;
    }

    /**
     * This method pads days that have no data. If there is a gap between
     * two days, the byte array for that day is assumed as all AWAKE.
     */
    private static List<byte[]> getSleepUTCByteArray(List<SleepData> sleepData, int startDate, int endDate, int index) {

        // Emits one array per UTC day from endDate down to startDate: with startDate 0 and endDate
        // 172800 it returns days 172800, 86400 and 0 in that order.
        List<byte[]> dateBytes = new ArrayList<>();
        while (endDate >= startDate) {
            // A record is used only when its date equals the current step, and index advances only
            // then; record dates must be distinct UTC midnights in descending order, or the index
            // stops and every later day is padded.
            if (index < sleepData.size() && sleepData.get(index).getSleepDate() == endDate) {
                dateBytes.add(sleepData.get(index++).getSleepData());
            } else {
                byte [] sleepDataBytes = new byte[SLEEP_ARRAY_SIZE];
                for (int i = 0 ; i < SLEEP_ARRAY_SIZE; i++ )
                    sleepDataBytes[i] = SleepUtil.BABY_AWAKE;
                dateBytes.add(sleepDataBytes);
            }
            endDate = endDate - DAY_IN_SECONDS;
        }
        return dateBytes;
    }


    /**
     * Same walk as getSleepUTCByteArray, padding missing days with 1440 zeros; a matching record
     * without a heart-rate array adds null, which the local step handles.
     */
    private static List<int[]> getHeartRateUTCIntArray(List<SleepData> sleepData, int startDate, int endDate, int index) {

        List<int[]> dateBytes = new ArrayList<>();
        while (endDate >= startDate) {
            if (index < sleepData.size() && sleepData.get(index).getSleepDate() == endDate) {
                dateBytes.add(sleepData.get(index++).getHeartRate());
            } else {
                int[] heartRate = new int[SLEEP_ARRAY_SIZE];
                for (int i = 0 ; i < SLEEP_ARRAY_SIZE; i++ )
                    heartRate[i] = 0;
                dateBytes.add(heartRate);
            }
            endDate = endDate - DAY_IN_SECONDS;
        }
        return dateBytes;
    }

    /**
     * Same walk over breath-rate arrays, with zero padding and null kept for records lacking
     * breath data.
     */
    private static List<int[]> getBreathRateUTCIntArray(List<SleepData> sleepData, int startDate, int endDate, int index) {

        List<int[]> dateBytes = new ArrayList<>();
        while (endDate >= startDate) {
            if (index < sleepData.size() && sleepData.get(index).getSleepDate() == endDate) {
                dateBytes.add(sleepData.get(index++).getBreathRate());
            } else {
                int[] breathRate = new int[SLEEP_ARRAY_SIZE];
                for (int i = 0 ; i < SLEEP_ARRAY_SIZE; i++ )
                    breathRate[i] = 0;
                dateBytes.add(breathRate);
            }
            endDate = endDate - DAY_IN_SECONDS;
        }
        return dateBytes;
    }

    /**
     * Only SLEEP is re-cut; other types, or a null list, give an empty list.
     */
    public static List<byte[]> getLocalByteForDateRange(List<byte[]> sleepData, int startTimeUTC, int endTimeUTC, int startTimeLocal, int endTimeLocal, int dataType) {
        List<byte[]> daysSleepData = new ArrayList<>();
        if (sleepData != null) {
            switch (dataType) {
                case SleepUtil.SLEEP:
                    daysSleepData = getSleepLocalByteArray(sleepData, startTimeUTC, endTimeUTC, startTimeLocal, endTimeLocal);
                    Log.d("Sleep", "number of days" + (endTimeUTC - startTimeUTC) / DAY_IN_SECONDS + " byte array size " + daysSleepData.size());
                    break;
                default:
                    break;
            }
        }
        return daysSleepData;
    }

    /**
     * Only HEART_RATE and BREATH_RATE are re-cut; other types, or a null list, give an empty list.
     */
    public static List<int[]> getLocalIntForDateRange(List<int[]> sleepData, int startTimeUTC, int endTimeUTC, int startTimeLocal, int endTimeLocal, int dataType) {
        List<int[]> daysSleepData = new ArrayList<>();
        if (sleepData != null) {
            switch (dataType) {
                case SleepUtil.HEART_RATE:
                    daysSleepData = getHeartRateLocalIntArray(sleepData, startTimeUTC, endTimeUTC, startTimeLocal, endTimeLocal);
                    Log.d("Sleep", "number of days" + (endTimeUTC - startTimeUTC) / DAY_IN_SECONDS + " byte array size " + daysSleepData.size());
                    break;
                case SleepUtil.BREATH_RATE:
                    daysSleepData = getBreathRateLocalIntArray(sleepData, startTimeUTC, endTimeUTC, startTimeLocal, endTimeLocal);
                    Log.d("Sleep", "number of days" + (endTimeUTC - startTimeUTC) / DAY_IN_SECONDS + " byte array size " + daysSleepData.size());
                    break;
                default:
                    break;
            }
        }
        return daysSleepData;
    }

    /**
     * method for generating the LOCAL byte array for requested date range (in local device time)
     * from the UTC based sleepData.
     */
    private static List<byte[]> getSleepLocalByteArray(List<byte[]> sleepData, int startUTCMidNite, int endUTCMidNite, int startTimeLocal, int endTimeLocal) {
        // Builds each local day from the tail of one UTC array, starting at startTimeUTCOffset,
        // plus the head of the next one up to endTimeUTCOffset. At UTC-5 the offsets are 18000/60
        // = 300 and 17999/60 = 299, so slots 300..1439 of the older day (1140 values) are followed
        // by slots 0..299 of the newer day, filling all 1440.
        List<byte[]> daysSleepData = new ArrayList<>();
        byte[] bytes;
        int index = sleepData.size() - 1;  // assuming index-0 holds the last day data.
        int startTimeUTCOffset = (startTimeLocal - startUTCMidNite) / 60; // assuming data was recorded in minutes.
        int endTimeUTCOffset = (endTimeLocal - endUTCMidNite) / 60; // assuming data was recorded in minutes.
        // Runs once per UTC day between the two midnights, producing (endUTCMidNite -
        // startUTCMidNite) / 86400 arrays.
        while (startUTCMidNite < endUTCMidNite) {
            bytes = new byte[SLEEP_ARRAY_SIZE];
            int i = 0, x = 0;
            byte[] dayData =  sleepData.get(index);
            for(int j = startTimeUTCOffset; j < SLEEP_ARRAY_SIZE; j++) {
                // Short source arrays are read only as far as they go; unfilled slots keep the
                // byte default 0.
                if (dayData.length > j && i < SLEEP_ARRAY_SIZE) {
                    bytes[i++] = dayData[j];
                }
            }
            // Decremented once per iteration, so the newer array whose head ends this day is the
            // same array whose tail starts the next day.
            index--;

            // Skipped when the first part already filled all 1440 slots, as with a start offset of
            // 0 and a full-length array.
            if (i < SLEEP_ARRAY_SIZE) {
                dayData = sleepData.get(index);
                for (; x <= endTimeUTCOffset; x++) {
                    if (dayData.length > x && i < SLEEP_ARRAY_SIZE) {
                        bytes[i++] = dayData[x];
                    }
                }
            }
            startUTCMidNite = startUTCMidNite + DAY_IN_SECONDS;
            daysSleepData.add(bytes);
        }
        return daysSleepData;
    }

    /**
     * Same stitching as getSleepLocalByteArray on int arrays; a non-null array must hold at least
     * 1440 values, because the first copy reads up to slot 1439 without a length check.
     */
    private static List<int[]> getHeartRateLocalIntArray(List<int[]> sleepData, int startUTCMidNite, int endUTCMidNite, int startTimeLocal, int endTimeLocal) {
        List<int[]> daysSleepData = new ArrayList<>();
        int[] ints;
        int index = sleepData.size() - 1;  // assuming index-0 holds the last day data.
        int startTimeUTCOffset = (startTimeLocal - startUTCMidNite) / 60; // assuming data was recorded in minutes.
        int endTimeUTCOffset = (endTimeLocal - endUTCMidNite) / 60; // assuming data was recorded in minutes.
        while (startUTCMidNite < endUTCMidNite) {
            ints = new int[SLEEP_ARRAY_SIZE];
            int i = 0, x = 0;
            int[] dayData =  sleepData.get(index);
            if (dayData != null) {
                for (int j = startTimeUTCOffset; j < SLEEP_ARRAY_SIZE; j++) {
                    ints[i++] = dayData[j];
                }
            } else {
                // A null older array leaves its span as zeros but still advances i, so the newer
                // array's head lands in the same slots it would otherwise.
                i = SLEEP_ARRAY_SIZE - startTimeUTCOffset;
            }
            index--;

            if (i < SLEEP_ARRAY_SIZE) {
                dayData = sleepData.get(index);
                if (dayData != null) {
                    for (; x <= endTimeUTCOffset; x++) {
                        if (dayData.length > x && i < SLEEP_ARRAY_SIZE) {
                            ints[i++] = dayData[x];
                        }
                    }
                }
            }
            startUTCMidNite = startUTCMidNite + DAY_IN_SECONDS;
            daysSleepData.add(ints);
        }
        return daysSleepData;
    }


    /**
     * Identical to getHeartRateLocalIntArray, applied to breath-rate arrays.
     */
    private static List<int[]> getBreathRateLocalIntArray(List<int[]> sleepData, int startUTCMidNite, int endUTCMidNite, int startTimeLocal, int endTimeLocal) {
        List<int[]> daysSleepData = new ArrayList<>();
        int[] ints;
        int index = sleepData.size() - 1;  // assuming index-0 holds the last day data.
        int startTimeUTCOffset = (startTimeLocal - startUTCMidNite) / 60; // assuming data was recorded in minutes.
        int endTimeUTCOffset = (endTimeLocal - endUTCMidNite) / 60; // assuming data was recorded in minutes.
        while (startUTCMidNite < endUTCMidNite) {
            ints = new int[SLEEP_ARRAY_SIZE];
            int i = 0, x = 0;
            int[] dayData =  sleepData.get(index);
            if (dayData != null) {
                for (int j = startTimeUTCOffset; j < SLEEP_ARRAY_SIZE; j++) {
                    ints[i++] = dayData[j];
                }
            } else {
                i = SLEEP_ARRAY_SIZE - startTimeUTCOffset;
            }
            index--;

            if (i < SLEEP_ARRAY_SIZE) {
                dayData = sleepData.get(index);
                if (dayData != null) {
                    for (; x <= endTimeUTCOffset; x++) {
                        if (dayData.length > x && i < SLEEP_ARRAY_SIZE) {
                            ints[i++] = dayData[x];
                        }
                    }
                }
            }
            startUTCMidNite = startUTCMidNite + DAY_IN_SECONDS;
            daysSleepData.add(ints);
        }
        return daysSleepData;
    }




    /**
     * Parses a JSON array into SleepMetaData objects through a TypeToken, because a plain
     * List.class would lose the element type; null input returns null.
     */
    public static List<SleepMetaData> getSleepMetaDataFromString(String sleepMetaDataString) {
        if (sleepMetaDataString != null) {
            Type type = new TypeToken<List<SleepMetaData>>() {}.getType();
            Gson gson = new Gson();
            return gson.fromJson(sleepMetaDataString, type);
        }
        return null;
    }

    /**
     * Turns text such as "[72, 80.6, x]" into [72, 80, 0]: brackets and spaces are removed, pieces
     * are split on commas, and each is parsed as an int, then as a float truncated toward zero,
     * else 0; value must not be null.
     */
    public static int[] toIntArray(String value) {
        String sarr[] = value.replace("[", "").replace("]", "").replace(" ", "").split(",");

        int n = sarr.length;
        int arr[] = new int[n];

        for (int i = 0; i < n; i++){
            try {
                arr[i] = Integer.parseInt(sarr[i]);
            } catch (NumberFormatException e) {
                try {
                    arr[i] = (int)Float.parseFloat(sarr[i]);
                } catch (NumberFormatException ex) {
                    arr[i] = 0;
                }
            }
        }
        return arr;
    }
}
