package com.jalbebex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the server's UTC time stamps.
 */
public class DateTimeUtils {

    /** A UTC time in the given pattern as epoch milliseconds; 0 when it cannot be read. */
    public static long getDateInMilliSeconds(String time, String pattern) {
        if (time == null) {
            return 0L;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
