package com.jalbebex.framework.norlera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.fetcher.ResponseFetcher;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the trackers: AppSync fetch policies, the server's units (volumes in ounces,
 * lengths in inches, weights in ounces) shown in the unit the user picked, tracker image files,
 * and the growth reminder time.
 */
public class TrackerUtil {

    /** Where a tracker query is answered from. */
    public enum ResponseType {CACHE_ONLY, CACHE_FIRST, NETWORK_ONLY}

    /** The change that addUpdateDeleteOffline applies to a cached list. */
    public enum OfflineOp {ADD, UPDATE, DELETE, ADDUPDATE}

    /** How reminders are scheduled (see notification.SchedulerFactory). */
    public enum SchedulerType {ALARM, JOBSCH}

    /** Where the trackers keep their entries. */
    public enum DBType {AWS, ROOM}

    /** Symbols with '.' as decimal separator, so formatted numbers parse back with valueOf. */
    public static final DecimalFormatSymbols FORMAT_SYMBOLS = new DecimalFormatSymbols(Locale.ENGLISH);

    private static final String UNIT_PREF = "unit_pref";
    private static final String METRIC = "metric";
    /** Folder of the tracker images under the app's files. */
    public static final String IMAGE_DIR = "tracker_images";

    public static ResponseFetcher getResponseType(ResponseType responseType) {
        switch (responseType) {
            case CACHE_ONLY:
                return AppSyncResponseFetchers.CACHE_ONLY;
            case NETWORK_ONLY:
                return AppSyncResponseFetchers.NETWORK_ONLY;
            default:
                return AppSyncResponseFetchers.CACHE_FIRST;
        }
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseContext.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    private static boolean isMetric() {
        return METRIC.equalsIgnoreCase(SDKSharedPreferenceHelper.getInstance().getString(UNIT_PREF, "standard"));
    }

    private static double round(double value) {
        return Double.valueOf(new DecimalFormat("0.##", FORMAT_SYMBOLS).format(value));
    }

    /** A server volume (ounces) in the user's unit: millilitres when metric. */
    public static float unitConversionVolume(String ounces) {
        float value = ounces == null || ounces.isEmpty() ? 0f : Float.valueOf(ounces);
        return isMetric() ? (float) round(value * 29.57f) : value;
    }

    /** A server length (inches) in the user's unit: centimetres when metric. */
    public static double unitConversionLength(Double inches) {
        double value = inches == null ? 0 : inches;
        return isMetric() ? round(value * 2.54) : value;
    }

    /** A server weight (ounces) in the user's unit: kilograms when metric. */
    public static double unitConversionWeight(Double ounces) {
        double value = ounces == null ? 0 : ounces;
        return isMetric() ? round(value / 35.274) : value;
    }

    public static double unitConversionLengthInchToCm(double inches) {
        return inches * 2.54;
    }

    public static double unitConversionWeightOuncetoKg(double ounces) {
        return ounces / 35.274;
    }

    /** The name as its owner's: "Emma's", "James'". */
    public static String getNameRepresentation(String name) {
        if (name == null || name.isEmpty()) return "";
        return name.endsWith("s") || name.endsWith("S") ? name + "'" : name + "'s";
    }

    /**
     * The next monthly birthday (the day of the month of dob, 10:00) after now, in milliseconds;
     * dob is dd-MM-yyyy. In a month without that day, its last day. An unreadable dob gives 0.
     */
    public static long getGrowthReminderTime(String dob) {
        Date birth;
        try {
            birth = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(dob);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(birth);
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        long now = System.currentTimeMillis();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.set(Calendar.HOUR_OF_DAY, 10);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        while (true) {
            next.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if (next.getTimeInMillis() > now && next.getTimeInMillis() > birth.getTime()) return next.getTimeInMillis();
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.add(Calendar.MONTH, 1);
        }
    }

    /** 0 sleep, 1 growth, 2 feeding, 3 diaper (as ImageCacheNameList counts them); else -1. */
    public static int getTrackerTypeFromString(String trackerType) {
        switch (String.valueOf(trackerType)) {
            case "hubble_baby_sleep_tracker":
                return 0;
            case "hubble_baby_growth_tracker":
                return 1;
            case "hubble_baby_feeding_tracker":
                return 2;
            case "hubble_baby_diaper_tracker":
                return 3;
            default:
                return -1;
        }
    }

    /** The local name of an entry's image; its thumbnail is "th_" and this name. */
    public static String getFileName(String profileId, int epochValue, int trackerType) {
        return profileId + "_" + epochValue + "_" + trackerType;
    }

    public static File getImageFile(String name) {
        File dir = new File(BaseContext.getBaseContext().getFilesDir(), IMAGE_DIR);
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Deletes an image and its thumbnail and takes its name off the tracker's cache list. */
    public static void deleteFromLocal(String name, List<String> cacheNameList) {
        getImageFile(name).delete();
        getImageFile("th_" + name).delete();
        if (cacheNameList != null && cacheNameList.remove(name)) {
            ImageCacheNameList.getInstance().saveImageTrackerProperty();
        }
    }

    /** Keeps a downloaded image of an entry as its image and thumbnail, and lists its name. */
    public static void saveToLocal(ImageTrackerData imageTrackerData, Bitmap bitmap) {
        int type = getTrackerTypeFromString(imageTrackerData.getTracker_type());
        String name = getFileName(imageTrackerData.getProfile_id().toString(), Integer.valueOf(imageTrackerData.getImage_epoch_id()), type);
        for (String file : new String[]{name, "th_" + name}) {
            try (FileOutputStream out = new FileOutputStream(getImageFile(file))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                return;
            }
        }
        List<String> names = ImageCacheNameList.getInstance().getListFromTag(type);
        if (names != null && !names.contains(name)) {
            names.add(name);
            ImageCacheNameList.getInstance().saveImageTrackerProperty();
        }
    }
}
