/*
 * Holds process-wide cloud settings in static state: an API base URL that must be set before it is
 * read, and a fixed format template for currency-exchange requests. Also converts timestamp
 * strings to a Date shifted by the local time-zone offset.
 */
package com.jalbebex.framework.service.cloudclient;

import com.jalbebex.framework.common.util.HubbleLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Config {
    /**
     * Stays null until setApiServerUrl runs, and is shared by every caller without
     * synchronization.
     */
    private static String API_SERVER_URL;
    /**
     * Has two %s slots, filled in order with an IP and a plan id by a String.format-style call.
     */
    private static String EXCHANGE_CURRENCY_SERVER_URL = "https://currency.service.example/currency/plans/norverex/ip/%s/planid/%s";

    public static String getApiServerUrl() {
        return API_SERVER_URL;
    }

    public static void setApiServerUrl(String apiServerUrl) {
        API_SERVER_URL = apiServerUrl;
    }

    public static String getExchangeCurrencyServerUrl() {
        return EXCHANGE_CURRENCY_SERVER_URL;
    }

    /**
     * Returns null for null input or unparseable text. Because 'Z' is quoted, the formatter reads
     * the text in the default zone, then the offset is added: at UTC+2 the result is two hours
     * later.
     */
    public static Date getLocaleTime(String dateInString) {
        Date date;
        if (dateInString != null) {
            try {
                // A new formatter is built on each call because SimpleDateFormat is not
                // thread-safe.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
                Date parsedDate = formatter.parse(dateInString);
                // shift by the default time zone's offset in effect at the parsed instant
                long time = parsedDate.getTime() + TimeZone.getDefault().getOffset(parsedDate.getTime());
                date = new Date(time);
            } catch (ParseException ex) {
                HubbleLog.e(ex.getMessage());
                return null;
            }
        }else {
            return null;
        }
        return date;
    }
}
