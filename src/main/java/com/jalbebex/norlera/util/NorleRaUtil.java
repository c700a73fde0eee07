/*
 * Static helpers for the baby tracker: keys and codes shared through preferences and intents, date
 * and epoch conversion with age calculation, labels and formatting for foods, reactions, volumes
 * and elapsed time, growth percentile color bands, private profile image files, and scheduling or
 * cancelling reminder and sleep notifications. The class keeps no instances. Its shared state is
 * the lazily built country list and map, the single progress dialog field, and the comma-separated
 * profile id lists stored in SDK preferences under "tracker_profile_id" and
 * "tracker_profile_id_feeding". The cancel methods read those lists, and the per-baby ones prune
 * them. Notification ids and PendingIntent request codes are the hashCode of the baby id parsed as
 * a UUID plus a fixed offset (none for growth), so posting and cancelling must pass the same id
 * string. Many methods reach resources, files and system services through
 * BaseContext.getBaseContext() rather than a Context argument.
 */
package com.jalbebex.norlera.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvalia.R;
import com.garvinix.ContentSharedPrefHelper;
import com.google.android.material.snackbar.Snackbar;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.norlera.notification.FeedingReceiver;
import com.jalbebex.norlera.notification.FeedingTrackerJobService;
import com.jalbebex.norlera.notification.GrowthReceiver;
import com.jalbebex.norlera.notification.SleepCancelReceiver;
import com.jalbebex.norlera.notification.TrackerJobService;
import com.jalbebex.norlera.widget.FeedingWidgetDataUpdateScheduler;
import com.jalbebex.norlera.widget.TrackerWidgetUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.notification.NorleRaScheduler;
import com.jalbebex.framework.norlera.notification.SchedulerFactory;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.HubbleApplication;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.util.ProfileImageUtil;
import com.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class NorleRaUtil {
    private static final String TAG_NAME = NorleRaUtil.class.getSimpleName();
    /**
     * Preference key for the unit choice; unitConversionVolume reads it with STANDARD as the
     * default and converts only when the stored value equals METRIC, ignoring case.
     */
    public static final String UNIT_PREF = "unit_pref";
    public static final String STANDARD = "standard";
    public static final String METRIC = "metric";

    public static final String NAPPY_TYPE_WET = "Pee";
    public static final String NAPPY_TYPE_POOPY = "Poopy";
    public static final String NAPPY_TYPE_MIXED = "Mixed";

    public static final String NAPPY_TEXTURE_LOOSE = "Loose";
    public static final String NAPPY_TEXTURE_SEEDY = "Seedy";
    public static final String NAPPY_TEXTURE_CHUNKY = "Chunky";
    public static final String NAPPY_TEXTURE_HARD = "Hard";
    public static final String NAPPY_TEXTURE_STICKY = "Sticky";
    public static final String NAPPY_TEXTURE_THICK = "Thick";
    public static final String APP_UPGRADE_REMINDER = "app_upgrade_reminder";
    public static final String GROWTH_NOTIFICATION_LAST_DATA = "growth_last_data";
    public static final String GROWTH_TRACKER_KEY = "growth_tracker";
    public static final String FEEDING_TRACKER_KEY = "feeding_tracker";
    public static final String ENABLE_GROWTH_FEEDBACK = "enable_growth_feedback";
    public static final String ENABLE_FEEDING_FEEDBACK = "enable_feeding_feedback";
    public static final String ENABLE_DIAPER_FEEDBACK = "enable_diaper_feedback";
    public static final String ENABLE_PUMPING_FEEDBACK = "enable_pumping_feedback";
    public static final String ENABLE_SLEEP_FEEDBACK = "enable_sleep_feedback";
    public static final String BABY_SYNC_TIME = "baby_sync_time";
    public static final long BABY_SYNC_TIME_MILLS = 0;
    public static final String BABY_TRACKER_ENABLE_DISABLE_KEY = "baby_tracker_enable_disable_key";
    public static final String BABY_CONTENT_ENABLE_DISABLE_KEY = "baby_content_enable_disable_key";
    public static final String BABY_TRACKER_HINT = "baby_tracker_hint";
    public static final String BABY_TRACKER_HINT_SEEN = "baby_tracker_hint_seen";

    public static final String INDEX_0_6 = "0_6_INDEX";
    public static final String INDEX_6_12 = "6_12_INDEX";

    public static final String INDEX_12_24 = "12_24_INDEX";

    public static final String BABY_FACTS_TIME = "BABY_FACTS_TIME";

    public static final String BABY_FACT_TIME_0_6 = "BABY_FACT_TIME_0_6";
    public static final String BABY_FACT_TIME_6_12 = "BABY_FACT_TIME_6_12";
    public static final String BABY_FACT_TIME_12_24 = "BABY_FACT_TIME_12_24";
    /**
     * Evaluates in int arithmetic to 604,800,000 ms, which stays below Integer.MAX_VALUE;
     * checkForBabyFacts downloads again once the last download is older than this.
     */
    public static final long BABY_FACT_UPDATE_INTERVAL = 1000 * 3600 * 24 * 7; // 7 days
    public static final String SELECTED_EPOCH_VALUE = "selected_epoch_name";
    public static final String SELECTED_NAPPY_TEXTURE = "selected_nappy_texture";
    public static final String SELECTED_NAPPY_COLOR = "selected_nappy_color";
    public static final String SELECTED_NAPPY_TYPE = "selected_nappy_type";
    public static final String SELECTED_NAPPY_NOTES = "selected_nappy_notes";

    public static final String BOY = "male";
    public static final String GIRL = "female";

    /**
     * These hold no-break spaces (U+00A0) between words, so getReaction matches only input that
     * uses the same character; "Liked it" typed with an ordinary space returns an empty string.
     */
    public static final String LIKE = "Liked\u00A0it";
    public static final String HATE = "Hated\u00A0it";
    public static final String ALLERGIC = "Allergic\u00A0reaction";

    public static final String BABY_PROFILE = "baby_profile";

    /**
     * 10,800,000 ms, computed in int arithmetic (in range) and then widened to long.
     */
    public static final long FEEDING_REMINDER_DURATION = 1000 * 60 * 60 * 3; //3 Hours
    public static final String FEEDING_REMINDER_DURATION_KEY = "feeding_reminder_duration_";
    public static final String FEEDING_REMINDER_ENABLE_FLAG = "feeding_reminder_enable_flag_";
    public static final String FEEDING_REMINDER_TIMEOUT_FLAG = "feeding_reminder_timeout_flag_";
    public static final String FEEDING_REMINDER_TIMEOUT_START_FLAG = "feeding_reminder_timeout_start_flag_";
    public static final String FEEDING_REMINDER_TIMEOUT_END_FLAG = "feeding_reminder_timeout_end_flag_";
    /**
     * 24-hour "HH:mm" strings; START is later in the day than END.
     */
    public static final String FEEDING_TIMEOUT_START = "23:00";
    public static final String FEEDING_TIMEOUT_END = "06:00";
    /**
     * Hex colors in "#RRGGBB" form, the format android.graphics.Color.parseColor accepts.
     */
    public static final String NAPPY_COLOR_YELLOW = "#EFC073";
    public static final String NAPPY_COLOR_MUSTARD = "#BD8428";
    public static final String NAPPY_COLOR_GREEN = "#6F7B1A";
    public static final String NAPPY_COLOR_BLACK = "#000000";
    public static final String NAPPY_COLOR_RED = "#A03643";

    public static final int GROWTH_TRACKER = 1;
    public static final int FEEDING_TRACKER = 2;
    public static final int DIAPER_TRACKER = 3;
    public static final int PUMPING_TRACKER = 4;
    public static final int TRACKER_HOME = 5;
    public static final int FEEDING_TRACKER_WIDGET = 6;
    public static final int SLEEP_TRACKER = 7;
    public static final int SLEEP_TRACKER_NOTIFICATION = 8;
    public static final int SLEEP_TRACKER_WIDGET = 9;

    public static final String SELECTED_PROFILE = "selected_profile";
    public static final String SELECTED_PROFILE_NAME = "selected_profile_name";
    public static final String SELECTED_PROFILE_DOB = "selected_profile_dob";
    /**
     * Unit suffixes. getFormattedStringVolume shrinks the last two characters of its text, which
     * covers a two-letter unit such as ML or OZ exactly but, for the one-letter LITRE, also takes
     * in the space before it.
     */
    public static final String CM = "cm";
    public static final String INCH = "in";
    public static final String KG = "kg";
    public static final String POUND = "lb";
    public static final String LITRE = "l";
    public static final String OUNCE = "oz";
    public static final String ML = "ml";

    public static final String BABY_NAME = "baby_name";
    public static final String BABY_DOB = "baby_dob";
    public static final String BABY_PROFILE_ID = "baby_profile_id";
    /**
     * Slash-separated, unlike the "dd-MM-yyyy" pattern that getBabyDate, getBabyDateUTC and
     * getBabyAgeNow parse with, so a date written in this format fails to parse there.
     */
    public static final String BABY_DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Name passed to ContextWrapper.getDir; profile images are kept in that private directory as
     * "<id>.png".
     */
    public static final String PROFILE_IMAGE_DIR = "imageDir";

    public static final String GROWTH_TRACKER_ANALYTICS = "growth";
    public static final String FEEDING_TRACKER_ANALYTICS = "feeding";
    public static final String DIAPER_TRACKER_ANALYTICS = "diaper";
    public static final String SLEEP_TRACKER_ANALYTICS = "sleep";

    public static final int VOLUME_MAX_ML = 320;
    public static final int VOLUME_MAX_OZ = 11;
    public static final int ADD_PROFILE = 10;
    public static final String USER_ID_TRACKER = "userid_tracker";
    public static final int IMAGE_TIMELINE_SYNC_COUNT = 100;

    public static final int GROWTH_ACTIVITY_NOTIFICATION = 1000;

    public static final int FEEDING_ACTIVITY_NOTIFICATION = 6000;
    /**
     * The growth and feeding values are passed as request ids to the scheduler's cancel calls, and
     * FEEDING_NOTIFICATION_HOURLY is also added to a baby id's UUID hash to form the posted
     * feeding notification id.
     */
    public static final int GROWTH_NOTIFICATION_REPEAT = 5010;
    public static final int GROWTH_NOTIFICATION_FIRST = 5024;
    public static final int GROWTH_NOTIFICATION_MONTHLY = 5030;
    public static final int FEEDING_NOTIFICATION_HOURLY = 6030;
    public static final String FEEDING_TRACKER_DETAIL = "feeding_tracker_detail";
    public static final String FEEDING_WIDGET_DETAIL = "feeding_widget_detail";
    public static final String FEEDING_IMAGE_KEY = "feeding_image_key";
    public static final String GO_TO_SCREEN = "go_to_screen";
    public static final String GO_TO_PROFILE = "go_to_profile";
    /**
     * Same string as GO_TO_SCREEN, so both constants read and write one intent extra.
     */
    public static final String GO_TO_TAG = "go_to_screen";
    public static final String GO_TO_SCREEN_REASON = "go_to_screen_reason";
    public static final int REASON_REMINDER = 1;
    public static final String TRACKER_KNOW_MORE_URL = "tracker_know_more_url";
    public static final String SLEEP_TRACKER_ACTION_KEY = "sleep_tracker_action_key";

    /**
     * Action codes carried under SLEEP_TRACKER_ACTION_KEY; the stop button built in
     * postSleepNotification sends SLEEP_TRACKER_ACTION_STOP.
     */
    public static final int SLEEP_TRACKER_ACTION_STOP = 100;
    public static final int SLEEP_TRACKER_ACTION_CANCEL = 200;
    public static final int SLEEP_TRACKER_NO_ACTION = 300;
    public static final int ACTION_EDIT = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_EDIT_PHOTO = 2;
    public static final int SLEEP_INACTIVE = 0, SLEEP_PROGRESS = 1,
            SLEEP_STOP = 2;
    public static final int TRACKING_STATE_OFF = 0;
    public static final int TRACKING_STATE_ON = 1;

    public static final int TRACKING_STATE_PAUSE = 2;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_LEFT = 1;
    public static final int TYPE_RIGHT = 2;
    public static final int TYPE_BOTH = 3;
    public static final int TYPE_BOTTLE_RUNNING = 4;
    public static final int TYPE_BOTTLE_SAVE = 5;
    /**
     * Offsets added to a baby id's UUID hash to form the request codes for the sleep
     * notification's stop and cancel buttons. For a given baby each code is fixed, so reposting
     * updates the existing PendingIntent's extras under FLAG_UPDATE_CURRENT.
     */
    public static final int SLEEP_PROGRESS_NOTIFICATION_STOP = 1308;
    public static final int SLEEP_PROGRESS_NOTIFICATION_CANCEL = 1328;
    /**
     * 30,000 ms.
     */
    public static final long SERVER_PULL_TO_REFRESH_INTERVAL = 30 * 1000;
    /**
     * Equal in value to GROWTH_ACTIVITY_NOTIFICATION (1000).
     */
    public static final int SELECT_BABY_PROFILE_GALLERY = 1000;
    public static final int SELECT_BABY_PROFILE_CAMERA = 2000;
    /**
     * In seconds: 64,800.
     */
    public static final int MAX_SLEEP_DURATION = 60 * 60 * 18;// 18 hours
    /**
     * Offset added to the baby id's UUID hash for the sleep notification id; postSleepNotification
     * and cancelSleepNotification must arrive at the same sum.
     */
    public static final int SLEEP_NOTIFICATION_ID = 1092;
    public static final String SLEEP_START_TIME = "sleep_start_time";
    public static final String SLEEP_END_TIME = "sleep_end_time";
    /**
     * Lazy caches filled together by createCountryList and handed out directly, so a caller that
     * modifies them changes what every later caller gets.
     */
    private static ArrayList<String> mCountryList = null;
    private static HashMap<String, String> mCountryMap = null;


    /**
     * Values are matched by exact, case-sensitive constant name, so stored strings must spell them
     * as written, e.g. "BreastMilk".
     */
    public enum FoodSubType {
        Fruits, Cereals, Veggies, Meat, Rice, Juice, Bread, Dairy, Fish, Other,BreastMilk,FormulaMilk;

        /**
         * Unknown names, wrong case such as "fruits", and null all make valueOf throw, land in the
         * catch and come back as Other.
         */
        public static FoodSubType toSolidFoodType(String str) {
            try {
                return valueOf(str);
            } catch (Exception ex) {
                return Other;
            }
        }

    }

    /**
     * Rebuilds when the cache is null or empty; the same pass also refills mCountryMap.
     */
    public static ArrayList<String> getCountryList() {
        if (null == mCountryList || mCountryList.size() == 0) {
            createCountryList();
        }
        return mCountryList;
    }

    public static HashMap<String, String> getCountryMap() {
        if (null == mCountryMap || mCountryMap.size() == 0) {
            createCountryList();
        }
        return mCountryMap;
    }

    /**
     * Display names come from the default locale at build time and stay cached, so a later locale
     * change is not reflected while the list is non-empty.
     */
    private static void createCountryList() {
        Locale[] availableLocales = Locale.getAvailableLocales();
        mCountryList = new ArrayList<>();
        mCountryMap = new HashMap<>();
        for (Locale locale : availableLocales) {
            String data = locale.getDisplayCountry();
            String countryCode2 = locale.getCountry();
            // Locales without a country, such as language-only ones, give an empty display name
            // and are skipped.
            if (data.length() > 0) {
                // Several locales share one country (English and Spanish in the United States, for
                // example), so the first locale seen for each display name fixes its map entry.
                if (!mCountryList.contains(data)) {
                    mCountryList.add(data);
                    mCountryMap.put(data, countryCode2);
                }
            }
        }
        // Only the list is sorted; the map is keyed by display name and needs no order.
        Collections.sort(mCountryList, String.CASE_INSENSITIVE_ORDER);
    }

    public enum BreastSide {
        Both, Left, Right, NONE;

        /**
         * Exact names only; anything else, including null, becomes NONE, which getSide turns into
         * an empty string.
         */
        public static BreastSide toSide(String str) {
            try {
                return valueOf(str);
            } catch (Exception ex) {
                return NONE;
            }
        }
    }

    public enum TrackingType {
        MOTHER_MILK, BOTTLE, SOLID, NONE
    }

    public enum FoodType {
        Breast, Bottle, Solid, NONE;

        /**
         * Exact constant names only; unknown text or null yields NONE instead of an exception.
         */
        public static FoodType toFoodType(String str) {
            try {
                return valueOf(str);
            } catch (Exception ex) {
                return NONE;
            }
        }
    }

    /**
     * Colors and icon depend on isNegative, and the action is attached only when both actionLabel
     * and listener are non-null. A null context or view shows nothing.
     */
    public static void showSnackBar(Context mContext, boolean isNegative, View view, String message, String actionLabel, View.OnClickListener listener) {
        if (mContext == null || view == null) {
            return;
        }
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        // snackbar_text is the Material Snackbar's message view id; the method restyles that view
        // in place.
        TextView tvSnackBar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tvSnackBar.setTextColor(mContext.getResources().getColor(R.color.white));
        tvSnackBar.setGravity(Gravity.CENTER);
        if (isNegative) {
            snackbar.getView().setBackgroundColor(mContext.getResources().getColor(R.color.snackbar_negative_color));
            tvSnackBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.snackbar_negative_icon, 0, 0, 0);
            tvSnackBar.setCompoundDrawablePadding(10);
        } else {
            snackbar.getView().setBackgroundColor(mContext.getResources().getColor(R.color.snackbar_positive_color));
            tvSnackBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.snackbar_positive_icon, 0, 0, 0);
            tvSnackBar.setCompoundDrawablePadding(10);
        }
        if (actionLabel != null && listener != null) {
            snackbar.setAction(actionLabel, listener);
        }
        snackbar.show();
    }

    /**
     * Neutral variant with start-aligned text, normal background and action colors, and no icon,
     * though the drawable padding is still set.
     */
    public static void showSnackBar(Context mContext, View view, String message, String actionLabel, View.OnClickListener listener) {
        if (mContext == null || view == null) {
            return;
        }
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        TextView tvSnackBar = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tvSnackBar.setTextColor(mContext.getResources().getColor(R.color.white));
        tvSnackBar.setGravity(Gravity.START);
        snackbar.getView().setBackgroundColor(mContext.getResources().getColor(R.color.snackbar_normal_color));
        snackbar.setActionTextColor(mContext.getResources().getColor(R.color.snackbar_normal_action_color));
        tvSnackBar.setCompoundDrawablePadding(10);
        if (actionLabel != null && listener != null) {
            snackbar.setAction(actionLabel, listener);
        }
        snackbar.show();
    }

    /**
     * Returns whole seconds since the Unix epoch, or 0 when parsing back fails. The pattern has no
     * millisecond field, so the round trip drops the sub-second part (12:00:00.750 UTC becomes
     * 12:00:00), and the cast keeps the value only while it fits in an int.
     */
    public static int dateToEpoch(Date dateObj) {

        int result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmssZz");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        /*Format in UTC+0 so that the epoch is the same across devices*/
        String openTime = sdf.format(dateObj);

        try {
            //Parse the date string again into a date object
            Date mDate = sdf.parse(openTime);
            //Get the epoch seconds and cast to int
            LogUtil.d("testImage", " value " + mDate.getTime());
            long mEpoch = mDate.getTime() / 1000;
            LogUtil.d("testImage", " value epoch " + mEpoch);
            result = (int) mEpoch;
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return result;

    }

    /**
     * epochSeconds is multiplied by 1000L, so the product is computed as a long. The calendar's
     * UTC zone does not reach the output: getTime() yields an instant, and mdf formats it in mdf's
     * own zone and locale.
     */
    public static String epochToDate(int epochSeconds, SimpleDateFormat mdf) {
        Calendar calender = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
        calender.setTimeInMillis(epochSeconds * 1000L);
        return mdf.format(calender.getTime());
    }

    /**
     * The argument is used as milliseconds; as in epochToDate, the output zone is the one set on
     * mdf.
     */
    public static String miliSecondsToDate(long epochSeconds, SimpleDateFormat mdf) {
        Calendar calender = Calendar.getInstance(Locale.ENGLISH);
        calender.setTimeInMillis(epochSeconds);
        return mdf.format(calender.getTime());
    }

    /**
     * Takes seconds and returns a Joda DateTime in the device's default zone, so one epoch shows
     * different wall times on devices in different zones.
     */
    public static DateTime getLocalDateTimeFromEpoch(long epochSeconds) {
        return new DateTime(epochSeconds * 1000L, DateTimeZone.getDefault());
    }

    /**
     * Does nothing for a null fragment. popBackStackImmediate with flags 0 pops the entries above
     * the one named tag and keeps that entry; when no entry has that name, nothing is popped.
     */
    public static void switchFragment(FragmentManager fragmentManager,
                                      Fragment fragment, String tag, int containerId,
                                      boolean shouldAddToBackStack) {
        if (fragment != null) {
            fragmentManager.popBackStackImmediate(tag, 0);
            Fragment oldfrag = fragmentManager.findFragmentById(containerId);
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            // The back-stack branch replaces without a fragment tag and records an unnamed entry.
            // The other branches tag the fragment, adding it to an empty container or replacing
            // the current one.
            if (shouldAddToBackStack) {
                fragmentTransaction.replace(containerId, fragment);
                fragmentTransaction.addToBackStack(null);
            } else if (oldfrag == null) {
                fragmentTransaction.add(containerId, fragment, tag);
            } else {
                fragmentTransaction.replace(containerId, fragment, tag);
            }
            // commit() is applied asynchronously and throws if called after the host has saved its
            // state.
            fragmentTransaction.commit();
        }
    }

    /**
     * Reads the DATA column of the first row, and the cursor is closed in finally whether the read
     * returns or throws. A null cursor, a missing column or an empty result throws instead of
     * returning null.
     */
    public static String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = BaseContext.getBaseContext().getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Method to get the orientation of image
     */
    public static int getImageAngle(String path) {
        // Maps the EXIF orientation tag to the clockwise rotation needed to show the image
        // upright. A missing tag reads as ORIENTATION_NORMAL and gives 0, and an unreadable file
        // gives 0 after the stack trace is printed.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                // Every other value, including the flipped and transposed orientations, falls
                // through to 90.
                default:
                    return 90;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Method to rotate the bitmap if needed
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        // Zero or negative angles return the same Bitmap object. Otherwise a new bitmap is created
        // without filtering, with width and height swapped for 90 and 270.
        if (angle <= 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    /**
     * Builds the path "<id>.png" in the private imageDir directory, the same name
     * saveProfileImageToInternalStorage writes, and leaves decoding to ProfileImageUtil.
     */
    public static Bitmap loadImageFromStorage(String strSelectedProfileID) {
        ContextWrapper cw = new ContextWrapper(BaseContext.getBaseContext());

        File directory = cw.getDir(PROFILE_IMAGE_DIR, Context.MODE_PRIVATE);
        File file = new File(directory, strSelectedProfileID + ".png");
        return ProfileImageUtil.bitmapProfileImage(file.getAbsolutePath());
    }

    //Calculate baby age from server epoch
    public static BabyAge calculatorBabyAgeUTC(Date babyDOB, long serverEpoch) {
        // serverEpoch is in seconds. A null date or negative epoch returns null; otherwise both
        // calendars are in UTC, so the year, month and day fields are read as UTC dates.
        BabyAge mBabyAge = null;
        if (babyDOB != null && serverEpoch >= 0) {
            Calendar mSystemDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Calendar mObservationDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            mBabyAge = calculatorBabyAgeGeneric(babyDOB, serverEpoch, mSystemDate, mObservationDate);
        }
        return mBabyAge;
    }

    /**
     * Overwrites both calendars passed in, putting the birth date in mSystemDate and the epoch
     * (seconds) in mObservationDate; their time zone decides which calendar dates are compared.
     * The result is built as BabyAge(days, months, years).
     */
    public static BabyAge calculatorBabyAgeGeneric(Date babyDOB, long serverEpoch, Calendar mSystemDate,
                                                   Calendar mObservationDate) {

        int age = 0;
        int age_month = 0;
        int age_day = 0;

        BabyAge mAge = null;
        if (babyDOB != null && serverEpoch >= 0) {

            mSystemDate.setTimeInMillis(babyDOB.getTime());

            mObservationDate.setTimeInMillis(serverEpoch * 1000L);

            // Raw year difference, lowered below when the birth month or birth day has not yet
            // been reached in the observation year.
            age = mObservationDate.get(Calendar.YEAR) - mSystemDate.get(Calendar.YEAR);

            int observation_month = mObservationDate.get(Calendar.MONTH) + 1;
            int system_month = mSystemDate.get(Calendar.MONTH) + 1;

            //in months
            age_month = observation_month - system_month;

            // When the observation month comes before the birth month, there is one year less and
            // the months are counted across the year end. Example: born in November, observed in
            // February gives 12 - 11 + 2 = 3 months.
            if (age_month < 0) {
                --age;
                age_month = 12 - system_month + observation_month;
            } else if (age_month == 0) {
                // In the same month, an earlier day means the birthday is still ahead, so there is
                // one year less; the day step below then sets months to 11.
                if (mObservationDate.get(Calendar.DAY_OF_MONTH) < mSystemDate.get(Calendar.DAY_OF_MONTH)) {
                    --age;
                }
            }

            // A later day of month is a plain difference, while an earlier one borrows a month.
            // Example: born 15 March 2020, observed 10 June 2023 gives 3 years; the 3 months drop
            // to 2, May has 31 days, so days = 10 + (31 - 15) = 26.
            if (mObservationDate.get(Calendar.DAY_OF_MONTH) > mSystemDate.get(Calendar.DAY_OF_MONTH)) {
                age_day = mObservationDate.get(Calendar.DAY_OF_MONTH) - mSystemDate.get(Calendar.DAY_OF_MONTH);
            } else if (mObservationDate.get(Calendar.DAY_OF_MONTH) < mSystemDate.get(Calendar.DAY_OF_MONTH)) {

                int day_mon1 = mObservationDate.get(Calendar.DAY_OF_MONTH);
                // Stepping the observation calendar back one month makes getActualMaximum return
                // the length of the month before the observation date; Calendar clamps the day if
                // that month is shorter.
                mObservationDate.add(Calendar.MONTH, -1);
                int DateOfPreMonth = 0;
                if (age_month == 0) {
                    // Reached when the same-month case above already removed a year. Example: born
                    // 20 March 2022, observed 5 March 2024 gives 1 year and 11 months; February
                    // 2024 has 29 days, so days = 5 + (29 - 20) = 14.
                    age_month = 12 - 1;
                    // Math.max keeps the borrowed days at zero or more when the birth day exceeds
                    // the previous month's length, e.g. born on the 31st with a 30-day previous
                    // month.
                    DateOfPreMonth = Math.max(0, mObservationDate.getActualMaximum(Calendar.DAY_OF_MONTH) - mSystemDate.get(Calendar.DAY_OF_MONTH));
                } else {
                    --age_month;
                    DateOfPreMonth = Math.max(0, mObservationDate.getActualMaximum(Calendar.DAY_OF_MONTH) - mSystemDate.get(Calendar.DAY_OF_MONTH));
                }
                age_day = day_mon1 + DateOfPreMonth;//days in month1 + days in month 2
            } else {
                if (age_month == 12) {
                    age_month = 0;
                    ++age;
                }
            }

            mAge = new BabyAge(age_day, age_month, age);

        }
        return mAge;
    }

    //Calculate baby age from local epoch
    public static BabyAge calculatorBabyAge(Date babyDOB, long localEpoch) {
        // Same calculation as calculatorBabyAgeUTC, but the calendars use the device's default
        // zone, so a birth date parsed in local time is read back as the same local day.
        BabyAge mBabyAge = null;
        if (babyDOB != null && localEpoch >= 0) {
            Calendar mSystemDate = Calendar.getInstance();
            Calendar mObservationDate = Calendar.getInstance();
            mBabyAge = calculatorBabyAgeGeneric(babyDOB, localEpoch, mSystemDate, mObservationDate);
        }
        return mBabyAge;
    }

    /**
     * Parses "dd-MM-yyyy" (dashes) as local midnight. A null string gives null, and unparsable
     * text gives null after logging. The formatter is lenient by default, so "31-02-2020" rolls
     * over into March rather than failing.
     */
    public static Date getBabyDate(String strDOB) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Date date = null;
        if (strDOB != null) {
            try {
                date = sdf.parse(strDOB);
            } catch (ParseException ex) {
                Log.e(TAG_NAME, "" + ex.getMessage());
            }
        }

        return date;
    }

    /**
     * Same as getBabyDate, but midnight is taken in UTC, which is the form calculatorBabyAgeUTC
     * reads with its UTC calendars; the two results differ by the device's UTC offset.
     */
    public static Date getBabyDateUTC(String strDOB) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        if (strDOB != null) {
            try {
                date = sdf.parse(strDOB);
            } catch (ParseException ex) {
                Log.e(TAG_NAME, "" + ex.getMessage());
            }
        }

        return date;
    }

    /**
     * Removes "<name>.jpg" from the same private directory; a missing file is skipped.
     */
    public static void deleteImage(String milestoneEpoch) {
        ContextWrapper mContextWrapper = new ContextWrapper(BaseContext.getBaseContext());
        File directory = mContextWrapper.getDir(PROFILE_IMAGE_DIR, Context.MODE_PRIVATE);
        File file = new File(directory, milestoneEpoch + ".jpg");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Writes "<id>.png" into the private imageDir, replacing any file of that name, and returns
     * its absolute path. The path is returned even when opening or compressing failed, since those
     * exceptions are only printed. PNG is lossless, so the quality value 100 has no effect.
     */
    public static String saveProfileImageToInternalStorage(String strMilestoneID, Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(BaseContext.getBaseContext());
        File directory = cw.getDir(PROFILE_IMAGE_DIR, Context.MODE_PRIVATE);
        File mypath = new File(directory, strMilestoneID + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);

            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mypath.getAbsolutePath();
    }

    /**
     * This is to round to nearest quarter decimals
     */
    public static double roundToNearestQuarterDecimal(double x) {
        // Multiplies by 4, rounds half up and divides by a float, so the result carries float
        // precision before widening. Examples: 2.13 -> 8.52 -> 9 -> 2.25, and 2.125 -> 8.5 -> 9 ->
        // 2.25.
        return Math.round(x * 4) / (float) 4;
    }

    /**
     * This is to round to nearest quarter decimals
     */
    public static float roundToNearestQuarterDecimal(float x) {
        // Math.round(float) returns an int here, e.g. 1.6f -> 6.4 -> 6 -> 1.5.
        return Math.round(x * 4) / (float) 4;
    }

    /**
     * This is to round to nearest number of ml
     */
    public static float roundToNearestNumberMl(Float x) {
        // Truncates to a whole number first, then rounds to a multiple of 5, with remainders 3 and
        // 4 going up. Examples: 13 -> 15, 12 -> 10, and 12.9 -> 12 -> 10. A null Float throws on
        // intValue.
        int whole = x.intValue();
        int remainder = whole % 5;
        return remainder > 2 ? whole + (5 - remainder) : whole - remainder;
    }

    /**
     * Holds only the most recent dialog from showProgress; dismissProgress and isDialogVisible act
     * on that one, and showing again replaces the reference without closing the earlier dialog.
     */
    private static Dialog mProgressDialog;

    public static void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        // Cleared even when the dialog was not showing, so a later isDialogVisible reports false.
        mProgressDialog = null;
    }

    /**
     * mContext must be able to host a window, typically an Activity. setCancelable(false) means
     * back and outside touches do not close the dialog.
     */
    public static void showProgress(Context mContext, String message) {
        mProgressDialog = new Dialog(mContext);
        mProgressDialog.setContentView(R.layout.horizontal_progress_dialog);
        TextView text = (TextView) mProgressDialog.findViewById(R.id.progress_text);
        text.setText(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public static boolean isDialogVisible() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Buckets by whole 24-hour periods since timeInMilliseconds, not by calendar days: 0 or a
     * negative difference (a future time) gives "today", 1 gives "yesterday", 2 to 6 the days-ago
     * string, and 7 or more a formatted date. Example: 30 hours ago -> 1 -> yesterday; 23 hours
     * ago, even across midnight, -> 0 -> today. A null context returns null.
     */
    public static String getRelativeSpanTime(Context context, long timeInMilliseconds) {
        if (context == null) {
            return null;
        }
        Date currentDate = new Date();
        Date mPosterAddedDate = null;
        long diffInMilli = 0;
        long diffInDays = 0;
        try {
            mPosterAddedDate = new Date(timeInMilliseconds);
            diffInMilli = currentDate.getTime() - mPosterAddedDate.getTime();
            diffInDays = diffInMilli / (1000 * 60 * 60 * 24);
        } catch (Exception e) {

            Log.e("HubbleApplication", "" + e.getMessage());

        }

        String userPostTime = context.getResources().getString(R.string.today);
        if (diffInDays == 1) {
            userPostTime = context.getResources().getString(R.string.yesterday);
        } else if (diffInDays > 1 && diffInDays < 7) {
            userPostTime = String.format(context.getResources().getString
                    (R.string.days_ago), String.valueOf(diffInDays));
        } else if (diffInDays >= 7) {
            try {
                // A bad format pattern from resources falls back to the empty string resource
                // instead of throwing.
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.normal_date_month_format), Locale.ENGLISH);
                userPostTime = sdf.format(mPosterAddedDate);
            } catch (Exception e) {
                Log.e("HubbleApplication", "" + e.getMessage());
                userPostTime = context.getResources().getString(R.string.empty);
            }
        }
        return userPostTime;
    }

    /**
     * Converts a volume to ounces when the metric unit preference is set.
     */
    public static float unitConversionVolume(float value) {
        // Example with METRIC stored: 100 / 29.57 = 3.3818..., formatted to at most two decimals
        // as "3.38" and parsed back to 3.38f. Any other stored value returns the input unchanged.
        float result = value;
        String metricStandard = SDKSharedPreferenceHelper.getInstance().getString(NorleRaUtil.UNIT_PREF, NorleRaUtil.STANDARD);
        if (metricStandard.equalsIgnoreCase(NorleRaUtil.METRIC)) {
            DecimalFormat df = new DecimalFormat(".##", TrackerUtil.FORMAT_SYMBOLS);
            result = Float.valueOf((df.format(value / 29.57f)));
        }

        return result;
    }


    /**
     * The text is "<value> <unit>", e.g. "120.0 ml", and its last two characters are drawn at half
     * size, which covers exactly the unit only when the unit has two letters.
     */
    public static SpannableString getFormattedStringVolume(float mValue, String mUnitString) {
        String newValue = "" + mValue + " " + mUnitString;
        SpannableString spannableString = new SpannableString(newValue);
        spannableString.setSpan(new RelativeSizeSpan(0.5f), newValue.length() - (2), newValue.length(), 0); // set size
        return spannableString;

    }

    /**
     * strFoodType must not be null. Without a comma the single name is mapped directly; with
     * commas each token is mapped and the results are joined with ", ". StringTokenizer skips
     * empty tokens and spaces are not trimmed, so "Fruits, Meat" maps " Meat" to the others label.
     * Example: "Fruits,Meat" -> fruits label + ", " + meat label.
     */
    public static String splitAndSetFoodType(String strFoodType) {
        String foodTypeName = null;
        if (strFoodType.contains(",")) {
            StringTokenizer tokens = new StringTokenizer(strFoodType, ",");
            String food = null;
            while (tokens.hasMoreTokens()) {
                if (TextUtils.isEmpty(foodTypeName)) {
                    foodTypeName = getFoodType(tokens.nextToken());
                } else {
                    food = getFoodType(tokens.nextToken());
                    foodTypeName = foodTypeName + ", " + food;
                }
            }
        } else {
            return getFoodType(strFoodType);
        }
        // Reached when the input holds only commas, e.g. ",", leaving no token to map.
        if (TextUtils.isEmpty(foodTypeName)) {
            foodTypeName = BaseContext.getBaseContext().getResources().getString(R.string.others);
        }
        return foodTypeName;
    }

    /**
     * Each FoodSubType constant has its own string resource; Other, and anything toSolidFoodType
     * cannot match, gets the others label.
     */
    private static String getFoodType(String tokens) {
        String food;
        switch (NorleRaUtil.FoodSubType.toSolidFoodType(tokens)) {
            case BreastMilk:
                food = BaseContext.getBaseContext().getResources().getString(R.string.breast_milk);
                break;
            case Veggies:
                food = BaseContext.getBaseContext().getResources().getString(R.string.vegetable);
                break;
            case Meat:
                food = BaseContext.getBaseContext().getResources().getString(R.string.meat);
                break;
            case Fruits:
                food = BaseContext.getBaseContext().getResources().getString(R.string.fruits);
                break;
            case FormulaMilk:
                food = BaseContext.getBaseContext().getResources().getString(R.string.formula);
                break;
            case Rice:
                food = BaseContext.getBaseContext().getResources().getString(R.string.rice);
                break;
            case Cereals:
                food = BaseContext.getBaseContext().getResources().getString(R.string.cereals);
                break;
            case Bread:
                food = BaseContext.getBaseContext().getResources().getString(R.string.bread);
                break;
            case Dairy:
                food = BaseContext.getBaseContext().getResources().getString(R.string.dairy);
                break;
            case Juice:
                food = BaseContext.getBaseContext().getResources().getString(R.string.juice);
                break;
            case Fish:
                food = BaseContext.getBaseContext().getResources().getString(R.string.fish);
                break;
            case Other:
            default:
                food = BaseContext.getBaseContext().getResources().getString(R.string.others);
                break;
        }
        return food;
    }


    /**
     * Compares with the constants above, ignoring case; null or unmatched input returns an empty
     * string.
     */
    public static String getReaction(String reaction) {
        String reactionStr = "";
        Log.d("HubbleApplication", "Reaction Like is " + NorleRaUtil.LIKE);
        Log.d("HubbleApplication", "Reaction Like is " + NorleRaUtil.HATE);
        Log.d("HubbleApplication", "Reaction Like is " + NorleRaUtil.ALLERGIC);
        Log.d("HubbleApplication", "Reaction from server is " + reaction);
        if (NorleRaUtil.LIKE.equalsIgnoreCase(reaction)) {
            reactionStr = BaseContext.getBaseContext().getResources().getString(R.string.liked_it);
        } else if (NorleRaUtil.HATE.equalsIgnoreCase(reaction)) {
            reactionStr = BaseContext.getBaseContext().getResources().getString(R.string.hated_it);
        } else if (NorleRaUtil.ALLERGIC.equalsIgnoreCase(reaction)) {
            reactionStr = BaseContext.getBaseContext().getResources().getString(R.string.allergic);
        }
        return reactionStr;
    }

    /**
     * Returns the localized side label, or an empty string for NONE, null or any unknown name.
     */
    public static String getSide(String temp) {

        String side = "";
        switch (NorleRaUtil.BreastSide.toSide(temp)) {
            case Both:
                side = BaseContext.getBaseContext().getResources().getString(R.string.both);
                break;
            case Left:
                side = BaseContext.getBaseContext().getResources().getString(R.string.left);
                break;
            case Right:
                side = BaseContext.getBaseContext().getResources().getString(R.string.right);
                break;
            case NONE:
            default:
                side = "";
                break;
        }
        return side;
    }

    /**
     * Hide keyboard from screen
     */
    public static void hideSoftKeyboard(View decor) {
        // Uses the application's input method service, and a null decor view does nothing. Flag 0
        // hides the keyboard whether it was shown explicitly or implicitly.
        InputMethodManager imm = (InputMethodManager) BaseContext.getBaseContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (null != decor) {
            imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
        }
    }

    /**
     * Whole seconds, truncated toward zero, and negative when endTime precedes startTime; both
     * dates must be non-null.
     */
    public static long getTimeDiffInSec(Date startTime, Date endTime) {
        long diff = endTime.getTime() - startTime.getTime();
        return diff / 1000;
    }

    /**
     * Splits seconds into zero-padded minute and second strings, e.g. 125 -> {"02", "05"}. Minutes
     * are not capped at 59, so 6000 -> {"100", "00"}. getDurationInSecond reverses the split.
     */
    public static String[] getDurationInEditForm(int seconds) {
        String[] timeArray = new String[]{(seconds / 60) + "", (seconds % 60) + ""};
        if (timeArray[0].length() == 1) {
            timeArray[0] = "0" + timeArray[0];
        }
        if (timeArray[1].length() == 1) {
            timeArray[1] = "0" + timeArray[1];
        }
        return timeArray;
    }

    /**
     * Blank or non-numeric parts count as 0, e.g. ("02", "") -> 120 and ("2", "5") -> 125.
     */
    public static int getDurationInSecond(String min, String sec) {
        int min_sec = 0;
        int sec_time = 0;
        if (!TextUtils.isEmpty(min)) {
            try {
                min_sec = Integer.parseInt(min);
            } catch (Exception ex) {
                Log.d("HubbleApplication", Log.getStackTraceString(ex));
            }
        }
        if (!TextUtils.isEmpty(sec)) {
            try {
                sec_time = Integer.parseInt(sec);
            } catch (Exception ex) {
                Log.d("HubbleApplication", Log.getStackTraceString(ex));
            }
        }
        return (min_sec * 60) + sec_time;
    }

    //Checking with current system date
    public static boolean isValidDate(long epochTime) {
        // Takes epoch seconds and returns true only for a non-zero value at or before now; 0 is
        // treated as unset and gives false. Setting UTC on the calendar does not change
        // getTimeInMillis, which is the same instant in every zone.
        boolean isEnable = false;
        if (epochTime != 0) {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            long currentEpoch = (mCalendar.getTimeInMillis() / 1000);
            if (epochTime <= currentEpoch) {
                isEnable = true;
            }
        }
        return isEnable;
    }

    /**
     * Parses "dd-MM-yyyy" in the device zone and passes the current time in seconds to
     * calculatorBabyAge; the UTC calendar only supplies "now". An unparsable string gives null,
     * and only ParseException is caught.
     */
    public static BabyAge getBabyAgeNow(String strBabyDOB) {
        BabyAge mBabyAge = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Date date;
        try {
            date = sdf.parse(strBabyDOB);
            Calendar mCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Date dNow = mCal.getTime();
            mBabyAge = calculatorBabyAge(date, dNow.getTime() / 1000);
        } catch (ParseException e) {
            // unparsable date of birth: no age
        }

        return mBabyAge;
    }

    /**
     * Returns a color value, not a percentile. The measurement falls into one of six bands bounded
     * by the 5th, 25th, 50th, 75th and 95th reference values for its age, and each bound belongs
     * to the band below it. age is used directly as an array index, so it must lie within the
     * reference tables.
     */
    public static int getBabyWeightPercentile(boolean isMale, double weight,
                                              int age) {

        // Girl tables load first and are overwritten when isMale is true.
        double weight_5_per = PublicDefine.WEIGHT_GIRL_KG_5_PER_STANDARD[age];
        double weight_25_per = PublicDefine.WEIGHT_GIRL_KG_25_PER_STANDARD[age];
        double weight_50_per = PublicDefine.WEIGHT_GIRL_KG_50_PER_STANDARD[age];
        double weight_75_per = PublicDefine.WEIGHT_GIRL_KG_75_PER_STANDARD[age];
        double weight_95_per = PublicDefine.WEIGHT_GIRL_KG_95_PER_STANDARD[age];
        if (isMale) {
            weight_5_per = PublicDefine.WEIGHT_BOY_KG_5_PER_STANDARD[age];
            weight_25_per = PublicDefine.WEIGHT_BOY_KG_25_PER_STANDARD[age];
            weight_50_per = PublicDefine.WEIGHT_BOY_KG_50_PER_STANDARD[age];
            weight_75_per = PublicDefine.WEIGHT_BOY_KG_75_PER_STANDARD[age];
            weight_95_per = PublicDefine.WEIGHT_BOY_KG_95_PER_STANDARD[age];
        }

        // Example: a weight equal to the 50th-percentile value is not above it, so it gets
        // fifty_per; anything above the 95th value gets hundred_per.
        if (weight <= weight_5_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.five_per);

        } else if (weight > weight_5_per && weight <= weight_25_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.twenty_five_per);

        } else if (weight > weight_25_per && weight <= weight_50_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.fifty_per);

        } else if (weight > weight_50_per && weight <= weight_75_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.seventy_five_per);

        } else if (weight > weight_75_per && weight <= weight_95_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.ninety_five_per);

        } else {
            return BaseContext.getBaseContext().getResources().getColor(R.color.hundred_per);
        }
    }

    /**
     * Same banding as getBabyWeightPercentile, using the height tables.
     */
    public static int getBabyHeightPercentile(boolean isMale, double height, int age) {

        double height_5_per = PublicDefine.HEIGHT_GIRL_CM_5_PER_STANDARD[age];
        double height_25_per = PublicDefine.HEIGHT_GIRL_CM_25_PER_STANDARD[age];
        double height_50_per = PublicDefine.HEIGHT_GIRL_CM_50_PER_STANDARD[age];
        double height_75_per = PublicDefine.HEIGHT_GIRL_CM_75_PER_STANDARD[age];
        double height_95_per = PublicDefine.HEIGHT_GIRL_CM_95_PER_STANDARD[age];
        if (isMale) {
            height_5_per = PublicDefine.HEIGHT_BOY_CM_5_PER_STANDARD[age];
            height_25_per = PublicDefine.HEIGHT_BOY_CM_25_PER_STANDARD[age];
            height_50_per = PublicDefine.HEIGHT_BOY_CM_50_PER_STANDARD[age];
            height_75_per = PublicDefine.HEIGHT_BOY_CM_75_PER_STANDARD[age];
            height_95_per = PublicDefine.HEIGHT_BOY_CM_95_PER_STANDARD[age];
        }

        if (height <= height_5_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.five_per);

        } else if (height > height_5_per && height <= height_25_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.twenty_five_per);

        } else if (height > height_25_per && height <= height_50_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.fifty_per);

        } else if (height > height_50_per && height <= height_75_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.seventy_five_per);

        } else if (height > height_75_per && height <= height_95_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.ninety_five_per);

        } else {
            return BaseContext.getBaseContext().getResources().getColor(R.color.hundred_per);
        }
    }

    /**
     * Same banding again, using the head size tables.
     */
    public static int getBabyHeadPercentile(boolean isMale, double head, int age) {

        double head_5_per = PublicDefine.HEAD_SIZE_GIRL_CM_5_PER_STANDARD[age];
        double head_25_per = PublicDefine.HEAD_SIZE_GIRL_CM_25_PER_STANDARD[age];
        double head_50_per = PublicDefine.HEAD_SIZE_GIRL_CM_50_PER_STANDARD[age];
        double head_75_per = PublicDefine.HEAD_SIZE_GIRL_CM_75_PER_STANDARD[age];
        double head_95_per = PublicDefine.HEAD_SIZE_GIRL_CM_95_PER_STANDARD[age];
        if (isMale) {
            head_5_per = PublicDefine.HEAD_SIZE_BOY_CM_5_PER_STANDARD[age];
            head_25_per = PublicDefine.HEAD_SIZE_BOY_CM_25_PER_STANDARD[age];
            head_50_per = PublicDefine.HEAD_SIZE_BOY_CM_50_PER_STANDARD[age];
            head_75_per = PublicDefine.HEAD_SIZE_BOY_CM_75_PER_STANDARD[age];
            head_95_per = PublicDefine.HEAD_SIZE_BOY_CM_95_PER_STANDARD[age];
        }

        if (head <= head_5_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.five_per);

        } else if (head > head_5_per && head <= head_25_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.twenty_five_per);

        } else if (head > head_25_per && head <= head_50_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.fifty_per);

        } else if (head > head_50_per && head <= head_75_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.seventy_five_per);

        } else if (head > head_75_per && head <= head_95_per) {
            return BaseContext.getBaseContext().getResources().getColor(R.color.ninety_five_per);

        } else {
            return BaseContext.getBaseContext().getResources().getColor(R.color.hundred_per);
        }
    }

    /**
     * epoch is in seconds. The method picks the first range that applies: seconds under a minute,
     * minutes under an hour, hours under a day, days under 30, 30-day months under 12, then years
     * of 12 such months (360 days). A zero or negative difference, meaning now or a future time,
     * returns an empty string.
     */
    public static String getTimeDiffOfLastTracking(int epoch, boolean showTodayWithinDay) {

        final Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int diffSec = (int) (mCalendar.getTimeInMillis() / 1000) - epoch;
        int minutes = (int) TimeUnit.SECONDS.toMinutes(diffSec);
        long hours = TimeUnit.SECONDS.toHours(diffSec);
        long days = TimeUnit.SECONDS.toDays(diffSec);
        // Months and years are approximations: 45 days -> 1 month, and 400 days -> 13 months -> 1
        // year.
        long months = days / 30;
        long years = months / 12;
        // When showTodayWithinDay is true, anything under 24 hours reads "today"; days and longer
        // ignore showTodayWithinDay.
        if (diffSec > 0 && diffSec < 60) {
            if (showTodayWithinDay) {
                return BaseContext.getBaseContext().getString(R.string.today);
            } else {
                return BaseContext.getBaseContext().getString(R.string.video_recording_duration_time, String.valueOf(diffSec))
                        + " " + BaseContext.getBaseContext().getString(R.string.ago);
            }

        } else if (minutes > 0 && minutes < 60) {
            if (showTodayWithinDay) {
                return BaseContext.getBaseContext().getString(R.string.today);
            } else {
                String strMin = BaseContext.getBaseContext().getString(R.string.mins);
                return minutes + (1 == minutes ? BaseContext.getBaseContext().getString(R.string.min) : strMin) + " " + BaseContext.getBaseContext().getString(R.string.ago);
            }

        } else if (hours > 0 && hours < 24) {
            if (showTodayWithinDay) {
                return BaseContext.getBaseContext().getString(R.string.today);
            } else {
                // Hours and leftover minutes are both taken from the minute count. Example: 5400
                // seconds -> 90 minutes -> "1 hour 30 mins ago" in the resource wording.
                int h = minutes / 60;
                int m = minutes % 60;
                String strHours = BaseContext.getBaseContext().getString(R.string.hours);
                String strMins = BaseContext.getBaseContext().getString(R.string.mins);
                return h + " " + (1 == h ? BaseContext.getBaseContext().getString(R.string.hour) : strHours) + " " +
                m + " " + (1 == m ? BaseContext.getBaseContext().getString(R.string.min) : strMins) + " "
                        + BaseContext.getBaseContext().getString(R.string.ago);
            }

        } else if (days > 0 && days < 30) {
            // The singular label is used only for exactly one, and 1 day covers any difference
            // from 24 up to 48 hours.
            if (1 == days) {
                return days + " " + BaseContext.getBaseContext().getString(R.string.day) + " " + BaseContext.getBaseContext().getString(R.string.ago);
            }
            return days + " " + BaseContext.getBaseContext().getString(R.string.days) + " " + BaseContext.getBaseContext().getString(R.string.ago);
        } else if (months > 0 && months < 12) {
            if (1 == months) {
                return months + " " + BaseContext.getBaseContext().getString(R.string.month) + " " + BaseContext.getBaseContext().getString(R.string.ago);
            }
            return months + " " + BaseContext.getBaseContext().getString(R.string.months) + " " + BaseContext.getBaseContext().getString(R.string.ago);

        } else if (years > 0) {
            if (1 == years) {
                return (years + " " + BaseContext.getBaseContext().getString(R.string.year) + " " + BaseContext.getBaseContext().getString(R.string.ago));
            }
            return (years + " " + BaseContext.getBaseContext().getString(R.string.years) + " " + BaseContext.getBaseContext().getString(R.string.ago));
        } else {
            return "";
        }
    }

    /**
     * below methods is for growth measure tracker
     * schedule or cancel notification depend upon scenario
     */
    public static void cancelSpecificGrowthNotification(String babyId) {
        // babyId must be a UUID string, because the notification cleared is the one whose id is
        // that UUID's hashCode; UUID.fromString throws IllegalArgumentException otherwise. The
        // three growth request ids are cancelled through the job scheduler before the notification
        // is cleared.
        SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);
        NorleRaScheduler sc = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH);
        sc.cancelNotification(TrackerJobService.class, babyId, NorleRaUtil.GROWTH_NOTIFICATION_FIRST);
        sc.cancelNotification(TrackerJobService.class, babyId, NorleRaUtil.GROWTH_NOTIFICATION_REPEAT);
        sc.cancelNotification(TrackerJobService.class, babyId, NorleRaUtil.GROWTH_NOTIFICATION_MONTHLY);
        NotificationManagerCompat.from(BaseContext.getBaseContext()).cancel(UUID.fromString(babyId).hashCode());
        // Remove profile id from the stored growth profile id list
        updateLatestProfileIdForReminder("tracker_profile_id", babyId);
    }

    /**
     * For feeding, the notification id is the UUID hashCode plus FEEDING_NOTIFICATION_HOURLY, and
     * the id is removed from the "tracker_profile_id_feeding" list.
     */
    public static void cancelSpecificFeedindNotification(String babyId) {
        SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);
        NorleRaScheduler sc = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH);
        NotificationManagerCompat.from(BaseContext.getBaseContext()).cancel(UUID.fromString(babyId).hashCode() +
                FEEDING_NOTIFICATION_HOURLY);
        sc.cancelNotification(FeedingReceiver.class, babyId, FEEDING_NOTIFICATION_HOURLY);
        updateLatestProfileIdForReminder("tracker_profile_id_feeding", babyId);
    }


    /**
     * Rewrites the comma-separated id list under key without any entry equal to babyId (ignoring
     * case), so duplicates are all dropped. Example: "a,b,c" without "b" becomes "a,c"; removing
     * the last id removes the key rather than storing an empty string.
     */
    private static void updateLatestProfileIdForReminder(String key, String babyId) {
        //Get the shared shared pref details from shared pref
        String array = SDKSharedPreferenceHelper.getInstance().getString(key, "");
        String newString = null;
        if (!TextUtils.isEmpty(array)) {//Check for null
            String[] profileIdList = array.split(",");
            if (profileIdList != null) {
                for (int i = 0; i < profileIdList.length; i++) {
                    if (!profileIdList[i].equalsIgnoreCase(babyId)) { //recreates the string
                        if (TextUtils.isEmpty(newString))
                            newString = profileIdList[i];
                        else
                            newString = newString + "," + profileIdList[i];
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(newString)) { //Check if remaining list is empty
            Log.d("HubbleApplication", "New updated list of profileId " + newString);
            SDKSharedPreferenceHelper.getInstance().putString(key, newString);
        } else {
            Log.d("HubbleApplication", "No profile left .Clear the shared pref");
            SDKSharedPreferenceHelper.getInstance().remove(key);
        }
    }

    /**
     * Cancels the scheduled growth requests and the posted notification for every id in
     * "tracker_profile_id" but leaves the list stored; each entry must parse as a UUID.
     */
    public static void cancelAllGrowthNotification() {
        //Check if profileid is present in shared pref
        String array = SDKSharedPreferenceHelper.getInstance().getString("tracker_profile_id", "");
        if (!TextUtils.isEmpty(array)) {
            String[] profileIdList = array.split(",");
            if (profileIdList != null) {
                NorleRaScheduler sc = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);
                sc = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH);
                for (int i = 0; i < profileIdList.length; i++) {
                    Log.d("HubbleApplication", "Canceling growth tracker notification");
                    sc.cancelNotification(GrowthReceiver.class, profileIdList[i], GROWTH_NOTIFICATION_FIRST);
                    sc.cancelNotification(GrowthReceiver.class, profileIdList[i], GROWTH_NOTIFICATION_REPEAT);
                    sc.cancelNotification(GrowthReceiver.class, profileIdList[i], GROWTH_NOTIFICATION_MONTHLY);
                    NotificationManagerCompat.from(BaseContext.getBaseContext()).cancel(UUID.fromString(profileIdList[i]).hashCode());
                }
            }
        }
    }

    /**
     * Same loop over "tracker_profile_id_feeding", which also cancels each baby's feeding widget
     * data update; the list stays stored.
     */
    public static void cancelAllFeedingNotification() {
        String array = SDKSharedPreferenceHelper.getInstance().getString("tracker_profile_id_feeding", "");
        if (!TextUtils.isEmpty(array)) {
            String[] profileIdList = array.split(",");
            if (profileIdList != null) {
                NorleRaScheduler sc = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);
                sc = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH);
                for (int i = 0; i < profileIdList.length; i++) {
                    Log.d("HubbleApplication", "Canceling growth tracker notification");
                    NotificationManagerCompat.from(BaseContext.getBaseContext()).cancel(UUID.fromString(profileIdList[i]).hashCode()
                            + FEEDING_NOTIFICATION_HOURLY);
                    sc.cancelNotification(FeedingReceiver.class, profileIdList[i], FEEDING_NOTIFICATION_HOURLY);
                    FeedingWidgetDataUpdateScheduler.getInstance().cancelFeedingDataUpdate(profileIdList[i]);

                }

            }
        }
    }

    /**
     * reminder is an interval in milliseconds and feedingStartTime an epoch in milliseconds. For a
     * feeding started in the last 24 hours, the delay runs to the next multiple of reminder after
     * the start; for an older start the full interval is used.
     */
    public static void resetReminder(long reminder, long feedingStartTime, String babyProfileID, String feedingId) {

        NorleRaScheduler ajs = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);
        ajs = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH);
        //Get the current time.
        long currentTime = System.currentTimeMillis();
        //Check if the last feeding started within the last 24 hours
        if ((feedingStartTime > (currentTime - (60 * 60 * 1000 * 24)))) {
            long time = reminder;
            long elapsed = currentTime - feedingStartTime;
            // Within the first minute after the start, or for a start time in the future, elapsed
            // is not above 60,000 and the delay stays the full interval.
            if ((elapsed > (60 * 1000))) {
                //Time left until the reminder is due
                long remaining = (reminder - elapsed);
                // Example with reminder = 3 h: elapsed 1 h gives remaining 2 h directly, while
                // elapsed 4 h gives 3 h - (4 h mod 3 h) = 2 h, i.e. 6 h after the start. A zero
                // reminder leaves time at 0.
                if (remaining < 0) {
                    //Reminder already passed: wait until the next interval boundary
                    if (reminder != 0) {
                        try {
                            time = reminder - (elapsed % reminder);
                        } catch (ArithmeticException e) {
                            time = 0;
                        }
                    }
                } else {
                    time = remaining;
                }

            }
            // Keeps the delay passed to the scheduler at zero or more.
            if (time < 0) time = 0;
            LogUtil.d("FeedingReminder", "Feeding scheduler reminder at "+time);
            ajs.scheduleFeedingNotification(FeedingTrackerJobService.class, babyProfileID, feedingId,FEEDING_NOTIFICATION_HOURLY, time, 1);
        } else{
            LogUtil.d("FeedingReminder", "Feeding scheduler reminder at "+reminder);
            ajs.scheduleFeedingNotification(FeedingTrackerJobService.class, babyProfileID, feedingId,FEEDING_NOTIFICATION_HOURLY, reminder, 1);
        }
    }

    /**
     * Compares ids against each profile's id string, ignoring case, and an empty list gives false.
     * strSelectedBabyProfileID must be non-null when the list has entries.
     */
    public static boolean isBabyProfilePresent(List<BabyProfileData> babyProfileDataList,
                                               String strSelectedBabyProfileID) {
        for (BabyProfileData mBaby : babyProfileDataList){
            if( strSelectedBabyProfileID.equalsIgnoreCase(mBaby.getBabyProfileId().toString())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Method to post notification for sleep
     */
    public static void postSleepNotification(Context context, String babyProfileId, String sleepCount
            , String startTime) {

        // Builds a custom-layout notification for a sleep in progress. babyProfileId must be a
        // UUID string, since the notification id and both request codes derive from its hashCode.
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.sleep_progress_notification);

        // get loaded image(if set) of selected baby
        Bitmap bitmapProfileImage = NorleRaUtil.loadImageFromStorage(babyProfileId);
        // Without a stored profile image, the sleep icon is cropped the same way; if decoding it
        // returns null, the icon is set as a plain resource instead.
        if (bitmapProfileImage == null) {
            Bitmap mSleepIcon = BitmapFactory.decodeResource(BaseContext.getBaseContext()
                    .getResources(), R.drawable.ic_sleep_baby);
            if (mSleepIcon != null) {
                views.setImageViewBitmap(R.id.baby_profile_image,
                        TrackerWidgetUtil.getCroppedBitmap(mSleepIcon , 35));
            } else {
                views.setImageViewResource(R.id.baby_profile_image, R.drawable.ic_sleep_baby);
            }
        }else {
            views.setImageViewBitmap(R.id.baby_profile_image,
                    TrackerWidgetUtil.getCroppedBitmap(bitmapProfileImage , 35));
        }

        views.setTextViewText(R.id.sleep_text, sleepCount);
        views.setTextViewText(R.id.sleep_start_text, startTime);


        // The stop button opens the launch activity with the sleep notification screen code, the
        // profile id and the stop action. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance
        // forward and finishes the activities above it.
        Intent intentDetail = new Intent(BaseContext.getBaseContext(), NorleRaLaunchActivity.class);
        intentDetail.putExtra(NorleRaUtil.GO_TO_SCREEN, NorleRaUtil.SLEEP_TRACKER_NOTIFICATION);
        intentDetail.putExtra(NorleRaUtil.GO_TO_PROFILE, babyProfileId);
        intentDetail.putExtra(NorleRaUtil.SLEEP_TRACKER_ACTION_KEY, NorleRaUtil.SLEEP_TRACKER_ACTION_STOP);
        intentDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.sleep_notification_stop, PendingIntent
                .getActivity(BaseContext.getBaseContext(),
                        UUID.fromString(babyProfileId).hashCode() + SLEEP_PROGRESS_NOTIFICATION_STOP,
                        intentDetail, getPendingIntentFlag()));

        // The cancel button sends a broadcast to SleepCancelReceiver carrying only the profile id.
        Intent cancelIntent = new Intent(BaseContext.getBaseContext(), SleepCancelReceiver.class);
        cancelIntent.putExtra(NorleRaUtil.GO_TO_PROFILE, babyProfileId);
        views.setOnClickPendingIntent(R.id.sleep_notification_cancel,
                        PendingIntent.getBroadcast(BaseContext.getBaseContext(),
                                UUID.fromString(babyProfileId).hashCode() + SLEEP_PROGRESS_NOTIFICATION_CANCEL,
                                cancelIntent,getPendingIntentFlag()));

        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setCustomContentView(views)
                .setColor(ContextCompat.getColor
                        (BaseContext.getBaseContext(), R.color.colorPrimary))
                .setAutoCancel(true);

        // Notification channels exist from Android 8.0, and on those versions the notification is
        // posted to the channel with this id, which must already exist for it to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("baby_tracker_hubble_id");
        }

        Notification notification = mBuilder.build();
        // One notification per baby: posting again with the same id replaces the earlier one, and
        // cancelSleepNotification removes it by the same sum.
        NotificationManagerCompat.from(BaseContext.getBaseContext()).notify
                (UUID.fromString(babyProfileId).hashCode() + SLEEP_NOTIFICATION_ID, notification);
    }

    public static void cancelSleepNotification(String babyProfileId) {
        NotificationManagerCompat.from(BaseContext.getBaseContext()).cancel(UUID.fromString(babyProfileId)
                .hashCode() + SLEEP_NOTIFICATION_ID);
    }

    /**
     * Method to format the time in 12 or 24 hour form
     */
    public static String getFormattedTime(long dateTime){
        // The calendar's UTC zone has no effect on the output, because sdf formats the instant in
        // the device's default zone. Example: 13:05 local time prints "13:05" under the 24-hour
        // setting, otherwise "01:05 PM".
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
        calendar.setTimeInMillis(dateTime);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
        if (!DateFormat.is24HourFormat(BaseContext.getBaseContext())) {
            sdf = new SimpleDateFormat("hh:mm aa" ,Locale.ENGLISH);
        }
        return sdf.format(calendar.getTime());
    }

    /**
     * Method to download the baby facts from server when they are missing or outdated
     */
    public static void checkForBabyFacts(){
        // -1 means no download time has been stored, and any stored time older than
        // BABY_FACT_UPDATE_INTERVAL triggers a new download. A stored time in the future gives a
        // negative difference and no download.
        long lastDownloadTime = ContentSharedPrefHelper.getInstance().getLong(BABY_FACTS_TIME, -1);

        if (lastDownloadTime == -1) { //Download for the first time
            downloadFacts();
        }else {
            long difference = System.currentTimeMillis() - lastDownloadTime;
            if(difference > BABY_FACT_UPDATE_INTERVAL){
                //Download baby facts
                downloadFacts();
            }
        }
    }

    public static void downloadFacts() {
        BabyFactsDownloadTask task =
                new BabyFactsDownloadTask(ContentSharedPrefHelper.getInstance());
        task.execute(getBabyFactsUrl());
    }

    /**
     * The baby facts file, also the key its cached copy is kept under: the setting
     * "string_BabyFactsUrl", else by the API server.
     */
    public static String getBabyFactsUrl() {
        String URL;
        String env = Config.getApiServerUrl();

        // Any API server URL not starting with the staging prefix gets the production default.
        if(env.startsWith("https://staging-api.example")){
            URL = "https://facts-staging.example/baby-facts/babyfacts.json";
        }else {
            URL = "https://facts.example/baby-facts/babyfacts.json";
        }
        return HubbleApplication.AppConfig.getString("string_BabyFactsUrl", URL);
    }


    /**
     * Reformats a date string, e.g. ("15-03-2020", "dd-MM-yyyy", "MMM d, yyyy") -> "Mar 15, 2020".
     * Unparsable text returns null after the stack trace is printed, but an invalid pattern throws
     * IllegalArgumentException, which is not caught. Both formats use English names and the same
     * device zone.
     */
    public static String getDateFormat(String dateString,String inputFormat,String outputFormat){
        try{
            //Create input format
            SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat,Locale.ENGLISH);

            //Parse the string and change to date object
            Date date = inputDateFormat.parse(dateString);

            //Create the output format
            SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputFormat,Locale.ENGLISH);
            //Return the output format
            return outputDateFormat.format(date);

        }catch (ParseException e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take the new
     * intent's extras. FLAG_IMMUTABLE exists from API 23, so it is added only there; Android 12
     * and later require an explicit mutability flag from apps targeting them.
     */
    public static int getPendingIntentFlag(){
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }else{
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return flag;
    }
}
