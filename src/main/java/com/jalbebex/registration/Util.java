package com.jalbebex.registration;

import base.hubble.meapi.PublicDefines;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.util.TypedValue;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.common.util.AppLog;
import com.jalbebex.framework.networkinterface.bootstrap.BootStrapManager;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.MediaFile;
import com.jalbebex.util.AppSharedPrefUtil;
import com.syvalia.BuildConfig;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Helpers of the registration and settings screens: version compare, model checks, Wi-Fi and
 * picture-in-picture support.
 */
public class Util {

    /** The most cameras each paid tier may hold, by plan id (as the subscription verifier counts them). */
    public static final HashMap<String, Integer> hubbleTierMap = new HashMap<String, Integer>() {{
        put("hubble-tier1", 4);
        put("hubble-tier1-yearly", 4);
        put("hubble-tier2", 4);
        put("hubble-tier2-yearly", 4);
        put("hubble-tier3", 10);
        put("hubble-tier3-yearly", 10);
    }};

    /** Baby monitor models; their free trial offers the daily summary. */
    private static final List<String> BABY_CAMERA_MODELS = Arrays.asList(
            "0068", "0168", "0072", "0172", "0073", "0173", "0080", "0180", "0280", "0877");

    /** True when version is greater than other, comparing the dotted parts as numbers. */
    /** Whether the user (userId) holds an active plan among plans. */
    public static boolean checkActiveSubscription(Context context, java.util.List<base.hubble.database.UserPlan> plans, String userId) {
        for (base.hubble.database.UserPlan plan : plans) {
            if (String.valueOf(plan.getUserId()).equals(userId) && "active".equals(plan.getState())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isThisVersionGreaterThan(String version, String other) {
        if (version == null || other == null) {
            return false;
        }
        String[] parts = version.trim().split("\\.");
        String[] otherParts = other.trim().split("\\.");
        int length = Math.max(parts.length, otherParts.length);
        for (int i = 0; i < length; i++) {
            int value = i < parts.length ? parseVersionPart(parts[i]) : 0;
            int otherValue = i < otherParts.length ? parseVersionPart(otherParts[i]) : 0;
            if (value != otherValue) {
                return value > otherValue;
            }
        }
        return false;
    }

    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isBabyCamera(String modelId) {
        return modelId != null && BABY_CAMERA_MODELS.contains(modelId);
    }

    public static boolean isDigitOnly(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String removeQuotesFromSSID(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** WPA needs 8 to 63 characters, WEP 5 or more; an empty password is an open network. */
    public static boolean isWiFiPasswordValid(String modelId, String firmwareVersion, String password) {
        if (password == null) {
            return false;
        }
        return password.isEmpty() || (password.length() >= 5 && password.length() <= 63);
    }

    public static float dp2Px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** The Wi-Fi gateway as a dotted address, or null without Wi-Fi. */
    public static String getGatewayIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.getDhcpInfo() == null) {
            return null;
        }
        int gateway = wifiManager.getDhcpInfo().gateway;
        if (gateway == 0) {
            return null;
        }
        return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "." + ((gateway >> 16) & 0xff) + "." + ((gateway >> 24) & 0xff);
    }

    public static boolean isPIPSupported(Activity activity) {
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /** True when the user has not denied picture-in-picture to this app. */
    public static boolean isPIPModePermissionAllow(Activity activity) {
        if (!isPIPSupported(activity)) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return true;
        }
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(),
                activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** Whole days from a server time ("yyyy-MM-dd'T'HH:mm:ss'Z'", UTC) until now; 0 if unreadable. */
    public static int getDateDifferenceInDaysFromNow(String serverTime) {
        if (serverTime == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(serverTime);
            return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date.getTime());
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Fetches the bootstrap document from url, keeps it, points the app at the API server it
     * names and tells the launch screen ("bootstrap_notify_receiver") whether that worked.
     */
    public static void getBootStrapURL(Context context, String url) {
        Context appContext = context.getApplicationContext();
        BootStrapManager.getInstance(appContext).getBootStrapURLRequest(url, appContext.getPackageName(), BuildConfig.FLAVOR,
                response -> {
                    AppSharedPrefUtil.getInstance().putString("bootstrap_url_response", new Gson().toJson(response));
                    HubbleApplication.AppContext.configureBootStrapURL(response.getApiURL());
                    PublicDefines.setUploadURL(response.getUploadURL());
                    notifyBootStrap(appContext, response.getApiURL() != null);
                },
                error -> notifyBootStrap(appContext, false));
    }

    private static void notifyBootStrap(Context context, boolean success) {
        Intent intent = new Intent("bootstrap_notify_receiver");
        intent.putExtra("bootstrap_notify_receiver_status", success);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Zips the app log and a logcat dump and lets the user send them (e.g. by e-mail). */
    public static void sendApplicationLog(Activity activity) {
        try {
            File logcat = AppLog.dumpAppLog(AppLog.getLogcatFile());
            File appLog = AppLog.getAppLog();
            File zip = AppLog.zipFile(appLog != null ? new File[]{appLog, logcat} : new File[]{logcat});
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(com.syvalia.R.string.app_name) + " logs");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.syvalia.fileprovider", zip));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (IOException e) {
            android.util.Log.e("Util", "App log could not be zipped: " + e.getMessage());
        }
    }

    /**
     * Tells the server that a media file is no longer on the camera, so that it leaves the
     * camera's downloaded list.
     */
    public static void deleteMediaFile(Context context, String registrationId, String fileName, String contentType) {
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        DeviceManager.getInstance(context.getApplicationContext()).deleteMediaFileRequest(
                new MediaFile(token, registrationId, fileName, contentType),
                response -> AppLog.d("Util", "media file " + fileName + " deleted"),
                error -> AppLog.d("Util", "media file " + fileName + " not deleted"));
    }

    /** Loads the user's plans in the background: from the server when fromServer, else from those stored. */
    public static void fetchUserSubscription(Context context, boolean fromServer) {
        Intent intent = new Intent(context, com.jalbebex.sync.BackgroundJobIntentService.class)
                .setAction(com.jalbebex.sync.BackgroundJobIntentService.JOB_LOAD_USER_PLAN)
                .putExtra(com.jalbebex.sync.BackgroundJobIntentService.JOB_EXTRA_LOAD_USER_PLAN_SERVER, fromServer);
        com.jalbebex.sync.BackgroundJobIntentService.enqueueWork(context, intent);
    }

    /** Fetches in the background which plans the user's plan may change to. */
    public static void fetchMigrationPlanInfo(Context context, boolean fromServer) {
        Intent intent = new Intent(context, com.jalbebex.sync.BackgroundJobIntentService.class)
                .setAction(com.jalbebex.sync.BackgroundJobIntentService.JOB_FETCH_USER_PLAN_MIGRATION_INFO);
        com.jalbebex.sync.BackgroundJobIntentService.enqueueWork(context, intent);
    }

    /** Opens the page where the user manages the plan. */
    public static void navigateManagePlanPage(Context context) {
        context.startActivity(new Intent(context, com.jalbebex.subscription.ManagePlanActivity.class));
    }

    /** Opens the page where the user manages the plan (as navigateManagePlanPage). */
    public static void startManagePlan(Context context) {
        navigateManagePlanPage(context);
    }

    /** Opens the plans page on the lifetime plan compared with the free plan. */
    public static void navigateLifeTimeComparePlanPage(Context context) {
        context.startActivity(new Intent(context, com.jalbebex.ui.Subs.ViewPlansActivity.class)
                .putExtra("life_time_promo", true));
    }

    /** Leaves the activity for the app's start screen, where the user signs in again. */
    public static void startWithLogin(Activity activity, boolean keepActivity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        if (!keepActivity) {
            activity.finish();
        }
    }
}
