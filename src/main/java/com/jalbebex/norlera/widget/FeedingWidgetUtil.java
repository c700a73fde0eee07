/*
 * Drives the feeding home-screen widgets in both sizes (FeedingAppWidgetProviderX2 and
 * FeedingAppWidgetProviderX4) by sending them broadcasts, queueing data-fetch work, and filling
 * their RemoteViews. setUpFeedingWidget resets the base layout and wires each button to a
 * broadcast for FeedingWidgetReceiver or to an activity launch. setProgressTrackView then reads
 * the stored tracker type and states for the widget's selected profile from FeedingWidgetProperty
 * and picks the matching left, right, both, bottle or idle layout. The load methods record each
 * widget's timer states, elapsed times and chronometer bases in static maps keyed by widget id,
 * which setLeftRightValue reads and the clear methods remove.
 */
package com.jalbebex.norlera.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import com.syvalia.R;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, so every widget and caller in the process shares the same maps and
 * constants.
 */
public class FeedingWidgetUtil {

    /**
     * Intent actions and extra keys used by this class's broadcasts and by the receivers that read
     * them. The explicit intents name their target class, so only those classes receive them.
     */
    public static final String ACTION_FETCH_FEEDING_DATA = "action_fetch_feeding_data";
    public static final String WIDGET_PROFILE_ID_FEEDING = "widget_profile_id_feeding";
    static final String WIDGET_ID_FEEDING = "widget_id_feeding";
    public static final String WIDGET_FEEDING_NAME = "widget_feeding_name";
    static final String WIDGET_TIME_TEXT = "widget_time_text";
    public static final String BOTTLE_FEEDING_TIME = "bottle_feeding_time";
    public static final String FEEDING_DATA = "feeding_data";
    static final String ACTION_UPDATE_TIME = "action_update_time";
    static final String ACTION_VIEW_UPDATE_TIME = "action_view_update_time";

    static final String ACTION_VIEW_LAUNCH_FEEDING = "action_launch_feeding";
    static final int BOTTLE_FEED_TYPE = 2;
    /**
     * Per-widget timer state keyed by appWidgetId, holding the value read from
     * FeedingWidgetProperty (1 active, 2 paused, per the comments below). Entries are set by the
     * load*TimerView methods and removed by clearBreastFeedTimers or clearBottleFeedTimers. Being
     * static, they last only as long as the app process and are shared by widgets of both sizes.
     */
    static Map<Integer, Integer> leftTimerState = new HashMap<>();
    static Map<Integer, Integer> rightTimerState = new HashMap<>();
    static Map<Integer, Integer> bottleTimerState = new HashMap<>();

    /**
     * Elapsed feeding time in milliseconds per widget, copied from FeedingWidgetProperty.
     * setLeftRightValue formats it, and it appears only when a load method has stored an entry.
     */
    static Map<Integer, Long> leftTime = new HashMap<>();
    static Map<Integer, Long> rightTime = new HashMap<>();
    static Map<Integer, Long> bottleTime = new HashMap<>();

    /**
     * Chronometer base per widget on the SystemClock.elapsedRealtime clock. For a paused timer it
     * is now minus the elapsed time. For a running timer it is the stored start time.
     */
    static Map<Integer, Long> leftTimeBase = new HashMap<>();
    static Map<Integer, Long> rightTimeBase = new HashMap<>();
    static Map<Integer, Long> bottleTimeBase = new HashMap<>();

    /**
     * Records whether a widget is showing the breast (BREAST_FEED_TYPE) or bottle
     * (BOTTLE_FEED_TYPE) timer. Both clear methods remove it, so clearing either kind of timer
     * drops this entry.
     */
    static Map<Integer, Integer> viewType = new HashMap<>();
    static final int BREAST_FEED_TYPE = 1;

    public static final String ACTION_VIEW_LEFT_TIMER = "action_view_left_timer";
    public static final String ACTION_VIEW_RIGHT_TIMER = "action_view_right_timer";
    public static final String ACTION_VIEW_BOTTLE_TIMER = "action_view_bottle_timer";

    public static final String ACTION_VIEW_CANCEL_BREAST_FEED = "action_view_cancel_breast_feed";
    public static final String ACTION_VIEW_SAVE_BREAST_FEED = "action_view_save_breast_feed";

    public static final String ACTION_SAVE_BREAST_FEED = "actiona_save_breast_feed";

    public static final String ACTION_VIEW_CANCEL_BOTTLE_FEED = "action_view_cancel_bottle_feed";
    public static final String ACTION_VIEW_SAVE_BOTTLE_FEED = "action_view_save_bottle_feed";

    /**
     * Extra telling FeedingWidgetReceiver whether an action came from a widget tap
     * (FROM_FEEDING_WIDGET) or was sent for every widget by sendClickAction (FROM_FEEDING_APP).
     */
    public static final String FEEDING_ACTION_FROM = "feeding_action_from";
    public static final int FROM_FEEDING_WIDGET = 1;
    public static final int FROM_FEEDING_APP = 2;
    public static final String SELECTED_FEEDING_WIDGET_ID = "selected_feeding_widget_id";

    /**
     * Base request codes, ten apart. The widget id is added to each, so widgets with different ids
     * get separate PendingIntents for the same button.
     */
    private static final int REQUEST_CODE_LEFT = 10;
    private static final int REQUEST_CODE_RIGHT = 20;
    private static final int REQUEST_CODE_BOTTLE = 30;

    static final int REQUEST_CODE_SAVE_BREAST_MILK = 50;
    static final int REQUEST_CODE_CANCEL_BREAST_MILK = 60;
    static final int REQUEST_CODE_SAVE_BOTTLE_MILK = 70;
    static final int REQUEST_CODE_CANCEL_BOTTLE_MILK = 80;
    static final int REQUEST_CODE_LAUNCH_FEEDING = 90;
    /**
     * Extra read by NorleRaLaunchActivity that selects which view to show. The solid button sends
     * VIEW_TYPE_SOLID and the logo sends VIEW_TYPE_NONE.
     */
    public static final String SHOW_VIEW_TYPE = "show_view_type";
    public static final int VIEW_TYPE_NONE = 0;
    public static final int VIEW_TYPE_BOTTLE = 100;
    public static final int VIEW_TYPE_SOLID = 200;
    private static final int REQUEST_CODE_SOLID = 40;

    private static final Handler mHandler = new Handler();


    /**
     * Asks both widget providers to redraw by sending the standard ACTION_APPWIDGET_UPDATE
     * broadcast with the ids of their placed widgets. The broadcast is still sent when a provider
     * has no widgets, with an empty id array.
     */
    public static void sendUpdateAction(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Intent intent = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX2.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Ids are looked up per provider class, because each size is registered as its own
        // provider.
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, FeedingAppWidgetProviderX2.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);

        Intent intent2 = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX4.class);
        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int ids1[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, FeedingAppWidgetProviderX4.class));
        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids1);
        context.sendBroadcast(intent2);
    }

    /**
     * Queues the fetch on TrackerWidgetJobIntentService under the shared tracker job id.
     * JobIntentService expects one job id per service class, so this reuses TrackerWidgetUtil's id
     * rather than defining its own.
     */
    static void startFetchingFeedingData(Context context, String profileId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_FETCH_FEEDING_DATA);
        intent.putExtra(WIDGET_PROFILE_ID_FEEDING, profileId);
        JobIntentService.enqueueWork(context, TrackerWidgetJobIntentService.class, TrackerWidgetUtil.TRACKER_WIDGET_JOBID, intent);
    }

    /**
     * Hands the profile to the singleton scheduler instead of queueing work at once as
     * startFetchingFeedingData does.
     */
    public static void scheduleFetchingFeedingData(String profileId) {
        FeedingWidgetDataUpdateScheduler.getInstance().scheduleFeedingDataUpdate(profileId);
    }

    /**
     * Pushes a preformatted time string and its profile id to both providers through
     * ACTION_VIEW_UPDATE_TIME. Each provider decides which of its widgets show that profile.
     */
    public static void sendUpdatedFeedingTime(Context context, String timeText, String profileId) {
        Intent intent = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX2.class);
        intent.setAction(ACTION_VIEW_UPDATE_TIME);
        intent.putExtra(WIDGET_TIME_TEXT, timeText);
        intent.putExtra(WIDGET_PROFILE_ID_FEEDING, profileId);
        context.sendBroadcast(intent);

        Intent intent2 = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX4.class);
        intent2.setAction(ACTION_VIEW_UPDATE_TIME);
        intent2.putExtra(WIDGET_TIME_TEXT, timeText);
        intent2.putExtra(WIDGET_PROFILE_ID_FEEDING, profileId);
        context.sendBroadcast(intent2);
    }

    /**
     * Sends ACTION_UPDATE_TIME with no extras to both providers, leaving each to work out the time
     * to show.
     */
    public static void sendFetchFeedingTime(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX2.class);
        intent.setAction(ACTION_UPDATE_TIME);
        context.sendBroadcast(intent);

        Intent intent2 = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX4.class);
        intent2.setAction(ACTION_UPDATE_TIME);
        context.sendBroadcast(intent2);
    }

    /**
     * Synchronized on the class, so two widgets being set up at once do not interleave. It resets
     * visibility and text colours to the normal state, undoing setNoDataView, then binds every
     * button. It does not touch timer state; setProgressTrackView or setTimerView layers that on
     * afterwards. The profile id comes from preferences keyed by "widget_selected_profile" plus
     * the widget id; it is empty when none has been chosen, and that empty value is still put into
     * every click intent.
     */
    public static synchronized void setUpFeedingWidget(Context context, RemoteViews remoteViews, int appWidgetId, int type) {

        Log.d("rebootTest", "feeding widget updated start");
        String selectedProfile = SharedPrefUtil.getInstance().getString("widget_selected_profile" + appWidgetId,"");
        remoteViews.setViewVisibility(R.id.feeding_error_message, View.GONE);
        remoteViews.setViewVisibility(R.id.feeding_profile_name, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.left_right_timer_info, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.profile_switch, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.feeding_widget_time_text, View.VISIBLE);

        int primaryColor = BaseContext.getBaseContext().getResources().getColor(R.color.color_black_widget);
        remoteViews.setTextColor(R.id.feeding_left_btn, primaryColor);
        remoteViews.setTextColor(R.id.feeding_right_btn, primaryColor);
        remoteViews.setTextColor(R.id.feeding_bottle_btn, primaryColor);
        remoteViews.setTextColor(R.id.feeding_solid_btn, primaryColor);

        // Extras do not count when Android matches PendingIntents. With FLAG_UPDATE_CURRENT, two
        // widgets sharing a request code would therefore overwrite each other's app_widget_id.
        // Adding appWidgetId keeps them apart. For example, widget 7 gets request code 17 for the
        // left button.
        PendingIntent pendingIntentLeft = PendingIntent.getBroadcast(context, REQUEST_CODE_LEFT + appWidgetId, setUpAction(context, ACTION_VIEW_LEFT_TIMER, appWidgetId, selectedProfile, FROM_FEEDING_WIDGET, type), getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.feeding_left_btn, pendingIntentLeft);

        PendingIntent pendingIntentRight = PendingIntent.getBroadcast(context, REQUEST_CODE_RIGHT + appWidgetId, setUpAction(context, ACTION_VIEW_RIGHT_TIMER, appWidgetId, selectedProfile, FROM_FEEDING_WIDGET, type), getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.feeding_right_btn, pendingIntentRight);

        // The same PendingIntent is bound to the bottle start button and the bottle pause button,
        // so the receiver gets ACTION_VIEW_BOTTLE_TIMER from either and must tell start from pause
        // using the stored bottle state.
        PendingIntent pendingIntentBottle = PendingIntent.getBroadcast(context, REQUEST_CODE_BOTTLE + appWidgetId, setUpAction(context, ACTION_VIEW_BOTTLE_TIMER, appWidgetId,
                selectedProfile, FROM_FEEDING_WIDGET, type), getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.feeding_bottle_btn, pendingIntentBottle);
        remoteViews.setOnClickPendingIntent(R.id.feeding_bottle_pause_btn, pendingIntentBottle);

        // The solid button opens the app's feeding screen directly with VIEW_TYPE_SOLID rather
        // than sending a broadcast. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the
        // launch activity if one is already in the task.
        Intent solidIntent = new Intent(context, NorleRaLaunchActivity.class);
        solidIntent.putExtra("go_to_screen", NorleRaUtil.FEEDING_TRACKER_WIDGET);
        solidIntent.putExtra(FeedingWidgetUtil.SHOW_VIEW_TYPE, FeedingWidgetUtil.VIEW_TYPE_SOLID);
        solidIntent.putExtra(FeedingWidgetUtil.SELECTED_FEEDING_WIDGET_ID, appWidgetId);
        solidIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntentSolid = PendingIntent.getActivity(context, REQUEST_CODE_SOLID + appWidgetId, solidIntent, getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.feeding_solid_btn, pendingIntentSolid);


        PendingIntent pendingIntentSaveFeedingBreast = PendingIntent.getBroadcast(context, REQUEST_CODE_SAVE_BREAST_MILK + appWidgetId, setUpAction(context, ACTION_VIEW_SAVE_BREAST_FEED, appWidgetId, selectedProfile, FROM_FEEDING_WIDGET, type), getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.feeding_save_btn, pendingIntentSaveFeedingBreast);

        PendingIntent pendingIntentCancelBreast = PendingIntent.getBroadcast(context, REQUEST_CODE_CANCEL_BREAST_MILK + appWidgetId, setUpAction(context, ACTION_VIEW_CANCEL_BREAST_FEED, appWidgetId, selectedProfile, FROM_FEEDING_WIDGET, type), getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.feeding_cancel_btn, pendingIntentCancelBreast);

        PendingIntent pendingIntentSaveBottle = PendingIntent.getBroadcast(context, REQUEST_CODE_SAVE_BOTTLE_MILK + appWidgetId, setUpAction(context, ACTION_VIEW_SAVE_BOTTLE_FEED, appWidgetId, selectedProfile, FROM_FEEDING_WIDGET, type), getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.feeding_bottle_save_btn, pendingIntentSaveBottle);

        PendingIntent pendingIntentCancelBottle = PendingIntent.getBroadcast(context, REQUEST_CODE_CANCEL_BOTTLE_MILK + appWidgetId, setUpAction(context, ACTION_VIEW_CANCEL_BOTTLE_FEED, appWidgetId, selectedProfile, FROM_FEEDING_WIDGET, type), getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.feeding_bottle_cancel_btn, pendingIntentCancelBottle);

        // The logo intent gets its own action, unlike the solid intent. The two therefore differ
        // as intents, and they also differ by request code.
        Intent feedingIntent = new Intent(context, NorleRaLaunchActivity.class);
        feedingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        feedingIntent.setAction(ACTION_VIEW_LAUNCH_FEEDING);
        feedingIntent.putExtra("go_to_screen", NorleRaUtil.FEEDING_TRACKER_WIDGET);
        feedingIntent.putExtra(FeedingWidgetUtil.SHOW_VIEW_TYPE, FeedingWidgetUtil.VIEW_TYPE_NONE);
        feedingIntent.putExtra(FeedingWidgetUtil.SELECTED_FEEDING_WIDGET_ID, appWidgetId);
        PendingIntent feedingPendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_LAUNCH_FEEDING + appWidgetId, feedingIntent, getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.feeding_widget_logo, feedingPendingIntent);
        // Type 0 (2x2) clears any click handler on the middle label and type 1 (4x2) clears the
        // top area, so taps there do nothing. Any other type leaves both as they were.
        if (type == 0) {
            remoteViews.setOnClickPendingIntent(R.id.feeding_widget_mid_label, null);
        } else if( type == 1 ) {
            remoteViews.setOnClickPendingIntent(R.id.feeding_widget_top, null);
        }
        Log.d("feedingWidget", "feeding widget updated");
    }

    /**
     * Only handles the idle case, tracker type 0: it shows the main buttons, stops the chronometer
     * at zero and swaps in the placeholder. For any other tracker type the views are left
     * untouched.
     */
    static void setTimerView(RemoteViews remoteViews, String selectedProfile) {
        int feedingType = FeedingWidgetProperty.getInstance().getFeedingTrackerType(selectedProfile);
        // 0: no feeding in progress
        if (feedingType == 0) {
            Log.d("rebootTest", "timer view updated");
            remoteViews.setViewVisibility(R.id.feeding_main_button, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.feeding_bottle_button, View.GONE);

            // Setting the base to now with started false makes the stopped chronometer read 00:00
            // if it is shown again before a load method sets a new base.
            remoteViews.setChronometer(R.id.timer, SystemClock.elapsedRealtime(), null, false);
            remoteViews.setViewVisibility(R.id.timer, View.GONE);
            remoteViews.setViewVisibility(R.id.timer_dummy, View.VISIBLE);
        }
    }

    /**
     * Switches the widget to an error state: only the message stays shown, the buttons turn grey
     * and lose their click handlers, and the layout falls back to the initial button set. Both
     * timer sets for the widget are dropped from the static maps. setUpFeedingWidget must run
     * again to restore colours and clicks.
     */
    static void setNoDataView(RemoteViews remoteViews, int appWidgetId) {
        remoteViews.setViewVisibility(R.id.feeding_error_message, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.timer, View.GONE);
        remoteViews.setViewVisibility(R.id.timer_dummy, View.GONE);
        remoteViews.setViewVisibility(R.id.feeding_profile_name, View.GONE);
        remoteViews.setViewVisibility(R.id.left_right_timer_info, View.GONE);
        remoteViews.setViewVisibility(R.id.profile_switch, View.GONE);
        remoteViews.setViewVisibility(R.id.feeding_widget_time_text, View.GONE);

        int activeColor = BaseContext.getBaseContext().getResources().getColor(R.color.color_divider_grey);
        remoteViews.setTextColor(R.id.feeding_left_btn, activeColor);
        remoteViews.setTextColor(R.id.feeding_right_btn, activeColor);
        remoteViews.setTextColor(R.id.feeding_bottle_btn, activeColor);
        remoteViews.setTextColor(R.id.feeding_solid_btn, activeColor);

        // Passing null removes the click handler, so greyed buttons cannot start a feed while
        // there is no data.
        remoteViews.setOnClickPendingIntent(R.id.feeding_left_btn, null);
        remoteViews.setOnClickPendingIntent(R.id.feeding_right_btn, null);
        remoteViews.setOnClickPendingIntent(R.id.feeding_bottle_btn, null);
        remoteViews.setOnClickPendingIntent(R.id.feeding_solid_btn, null);
        //Change to initial view

        remoteViews.setViewVisibility(R.id.feeding_main_button, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.feeding_bottle_button, View.GONE);
        remoteViews.setTextViewText(R.id.left_right_timer_info, "");
        remoteViews.setViewVisibility(R.id.feeding_bottle_btn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.feeding_solid_btn, View.VISIBLE);

        remoteViews.setViewVisibility(R.id.feeding_cancel_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.feeding_save_btn, View.GONE);
        remoteViews.setTextViewText(R.id.left_right_timer_info, "");
        remoteViews.setTextViewText(R.id.feeding_left_btn, BaseContext.getBaseContext().getString(R.string.left));
        remoteViews.setTextViewText(R.id.feeding_right_btn, BaseContext.getBaseContext().getString(R.string.right));
        // Clearing both timer sets also removes the widget's viewType entry.
        clearBreastFeedTimers(appWidgetId);
        clearBottleFeedTimers(appWidgetId);
    }

    /**
     * Returns from the bottle layout to the main button row and resets the chronometer to a
     * stopped 00:00 behind the placeholder. Only the bottle entries and viewType are cleared;
     * breast entries stay.
     */
    static void setViewForInitialViewFromBottleFeedView(RemoteViews remoteViews, int appWidgetId) {
        clearBottleFeedTimers(appWidgetId);
        remoteViews.setViewVisibility(R.id.feeding_main_button, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.feeding_bottle_button, View.GONE);

        remoteViews.setChronometer(R.id.timer, SystemClock.elapsedRealtime(), null, false);
        remoteViews.setViewVisibility(R.id.timer, View.GONE);
        remoteViews.setViewVisibility(R.id.timer_dummy, View.VISIBLE);
        remoteViews.setTextViewText(R.id.left_right_timer_info, "");
    }

    /**
     * Undoes setViewForBreastFeed: it restores the bottle and solid buttons, hides save and
     * cancel, and resets the Left and Right labels that had read Pause or Resume. Only the breast
     * entries and viewType are cleared.
     */
    static void setViewForInitialViewFromBreastFeedView(RemoteViews remoteViews, int appWidgetId) {

        clearBreastFeedTimers(appWidgetId);

        remoteViews.setViewVisibility(R.id.feeding_bottle_btn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.feeding_solid_btn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.feeding_cancel_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.feeding_save_btn, View.GONE);
        remoteViews.setTextViewText(R.id.left_right_timer_info, "");
        remoteViews.setTextViewText(R.id.feeding_left_btn, BaseContext.getBaseContext().getString(R.string.left));
        remoteViews.setTextViewText(R.id.feeding_right_btn, BaseContext.getBaseContext().getString(R.string.right));

        remoteViews.setChronometer(R.id.timer, SystemClock.elapsedRealtime(), null, false);
        remoteViews.setViewVisibility(R.id.timer, View.GONE);
        remoteViews.setViewVisibility(R.id.timer_dummy, View.VISIBLE);
    }

    /**
     * Removing a missing key is a no-op, so this is safe to call for a widget that never had
     * breast timers.
     */
    static void clearBreastFeedTimers(int key) {
        leftTimerState.remove(key);
        leftTime.remove(key);
        leftTimeBase.remove(key);
        rightTimerState.remove(key);
        rightTime.remove(key);
        rightTimeBase.remove(key);
        viewType.remove(key);

    }

    static void clearBottleFeedTimers(int key) {
        bottleTimerState.remove(key);
        bottleTime.remove(key);
        bottleTimeBase.remove(key);
        viewType.remove(key);
    }

    /**
     * Mirrors a feeding action taken inside the app onto every placed widget by sending one
     * broadcast per widget to FeedingWidgetReceiver. Nothing is sent when no widgets exist. The
     * size type passed along follows the provider the id came from.
     */
    public static void sendClickAction(Context context, String clickActionType, String profileId) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds2X2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, FeedingAppWidgetProviderX2.class));
            int[] appWidgetIds4X2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, FeedingAppWidgetProviderX4.class));

            // widget type 0: 2x2, 1: 4x2
            for (int appWidgetId : appWidgetIds2X2) {
                context.sendBroadcast(setUpAction(context, clickActionType, appWidgetId, profileId, FROM_FEEDING_APP, 0));
            }

            for (int appWidgetId : appWidgetIds4X2) {
                context.sendBroadcast(setUpAction(context, clickActionType, appWidgetId, profileId, FROM_FEEDING_APP, 1));
            }
    }

    /**
     * Builds the explicit broadcast intent that FeedingWidgetReceiver gets for every button
     * action. The receiver reads the widget id, profile, origin and size type from its extras.
     */
    private static Intent setUpAction(Context context, String clickActionType, int appWidgetId, String profileId, int fromAction, int type) {
        Intent intentLeft = new Intent(context, FeedingWidgetReceiver.class);
        intentLeft.setAction(clickActionType);
        intentLeft.putExtra("app_widget_id", appWidgetId);
        intentLeft.putExtra("widget_selected_profile", profileId);
        intentLeft.putExtra(FeedingWidgetUtil.FEEDING_ACTION_FROM, fromAction);
        intentLeft.putExtra("tracker_widget_type", type);
        return intentLeft;
    }

    /**
     * Restores the widget's layout from the tracker type stored for its selected profile: 1 left,
     * 2 right, 3 both, 4 bottle, 0 none. For 0, both reset methods run so that neither bottle nor
     * breast layout remains. Any other value leaves the views and maps as they were.
     */
    public static void setProgressTrackView(int widgetId, RemoteViews remoteViews, int type) {
        String profileId = SharedPrefUtil.getInstance().getString("widget_selected_profile" + widgetId, "");
        int trackerType = FeedingWidgetProperty.getInstance().getFeedingTrackerType(profileId);
        LogUtil.d("testReboot", "trackerType " + trackerType);
        switch (trackerType) {
            case 1: // left
                loadLeftTimerView(profileId, widgetId, remoteViews);
                break;
            case 2: // right
                loadRightTimerView(profileId, widgetId, remoteViews);
                break;
            case 4: // bottle
                loadBottleTimerView(profileId, widgetId, remoteViews);
                break;
            case 3: // left and right
                loadBothLeftRightTimerView(profileId, widgetId, remoteViews, type);
                break;
            case 0: // none
                setViewForInitialViewFromBottleFeedView(remoteViews, widgetId);
                setViewForInitialViewFromBreastFeedView(remoteViews, widgetId);
                break;
            default: //Do nothing it should never enter here
                break;
        }
    }

    /**
     * Shows the breast layout with the left timer. A paused timer is frozen at its stored elapsed
     * time and its button reads Resume. Otherwise the chronometer runs from the stored left start
     * time and the button reads Pause.
     */
    static void loadLeftTimerView(String profileId, int widgetId, RemoteViews remoteViews) {
        setViewForBreastFeed(remoteViews);

        int leftType = FeedingWidgetProperty.getInstance().getFeedingTrackerStateLeft(profileId);
        long leftElapsedTime = FeedingWidgetProperty.getInstance().getFeedingDurationLeft(profileId);
        LogUtil.d("testReboot", "left timer " + leftType);
        LogUtil.d("testReboot", "leftElapsedTime " + leftElapsedTime);

        // The state and elapsed time are stored before the branch so that both cases leave the
        // maps filled for later actions on this widget.
        viewType.put(widgetId, BREAST_FEED_TYPE);
        leftTimerState.put(widgetId, leftType);
        leftTime.put(widgetId, leftElapsedTime);


        // state 2: paused
        if (leftType == 2) {
            // Setting the base back by the elapsed time makes the stopped chronometer show exactly
            // that duration. For example, 95000 ms elapsed with elapsedRealtime at 1,000,000 gives
            // a base of 905,000, so it reads 01:35.
            long leftTimeBaseTmp = SystemClock.elapsedRealtime() - leftElapsedTime;
            leftTimeBase.put(widgetId, leftTimeBaseTmp);
            remoteViews.setChronometer(R.id.timer, leftTimeBaseTmp, null, false);
            remoteViews.setTextViewText(R.id.feeding_left_btn, BaseContext.getBaseContext().getString(R.string.resume));
        } else {
            // The stored start time is used directly as a chronometer base, which Android reads on
            // the SystemClock.elapsedRealtime clock, so it must have been recorded on that clock.
            long leftStartTime = FeedingWidgetProperty.getInstance().getFeedingStartTimeLeft(profileId);
            LogUtil.d("testReboot", "left start time " + leftStartTime);
            leftTimeBase.put(widgetId, leftStartTime);
            remoteViews.setChronometer(R.id.timer, leftStartTime, null, true);
            remoteViews.setTextViewText(R.id.feeding_left_btn, BaseContext.getBaseContext().getString(R.string.pause));
        }
        // Converts to whole seconds and then to minutes and seconds. For example, 95000 ms gives
        // 95 s and "L: 01:35". Under one second gives 0, so the info text stays empty as set by
        // setViewForBreastFeed. Minutes are not capped, so 6000 s shows as 100:00.
        long duration = leftElapsedTime / 1000;
        if (duration != 0) {
            String time = "L: " + appendZero(duration / 60) + ":" + appendZero(duration % 60);
            remoteViews.setTextViewText(R.id.left_right_timer_info, time);
        }
    }

    /**
     * Right-side counterpart of loadLeftTimerView, with the same paused and running handling and
     * an "R: " prefix on the info text.
     */
    static void loadRightTimerView(String profileId, int widgetId, RemoteViews remoteViews) {
        setViewForBreastFeed(remoteViews);
        int rightType = FeedingWidgetProperty.getInstance().getFeedingTrackerStateRight(profileId);
        long rightElapsedTime = FeedingWidgetProperty.getInstance().getFeedingDurationRight(profileId);

        viewType.put(widgetId, BREAST_FEED_TYPE);
        rightTimerState.put(widgetId, rightType);
        rightTime.put(widgetId, rightElapsedTime);

        // state 2: paused
        if (rightType == 2) {
            long rightTimeBaseTmp = SystemClock.elapsedRealtime() - rightElapsedTime;
            rightTimeBase.put(widgetId, rightTimeBaseTmp);
            remoteViews.setChronometer(R.id.timer, rightTimeBaseTmp, null, false);
            remoteViews.setTextViewText(R.id.feeding_right_btn, BaseContext.getBaseContext().getString(R.string.resume));
        } else {
            long rightStartTime = FeedingWidgetProperty.getInstance().getFeedingStartTimeRight(profileId);
            rightTimeBase.put(widgetId, rightStartTime);
            remoteViews.setChronometer(R.id.timer, rightStartTime, null, true);
            remoteViews.setTextViewText(R.id.feeding_right_btn, BaseContext.getBaseContext().getString(R.string.pause));
        }
        long duration = rightElapsedTime / 1000;
        if (duration != 0) {
            String time = "R: " + appendZero(duration / 60) + ":" + appendZero(duration % 60);
            remoteViews.setTextViewText(R.id.left_right_timer_info, time);
        }

    }

    /**
     * Loads the timer view when both left and right timers have been used.
     * There are following cases,
     * 1. Left and right paused
     * 2. Left paused and right active
     * 3. Left active and right paused
     *
     * @param profileId
     * @param widgetId
     * @param remoteViews
     * @param type
     */
    static void loadBothLeftRightTimerView(String profileId, int widgetId, RemoteViews remoteViews, int type) {
        // The state and elapsed time for both sides are recorded before the branch.
        // setLeftRightValue can then show both durations even when neither state combination below
        // matches.
        setViewForBreastFeed(remoteViews);
        viewType.put(widgetId, BREAST_FEED_TYPE);

        int leftType = FeedingWidgetProperty.getInstance().getFeedingTrackerStateLeft(profileId);
        long leftElapsedTime = FeedingWidgetProperty.getInstance().getFeedingDurationLeft(profileId);

        leftTimerState.put(widgetId, leftType);
        leftTime.put(widgetId, leftElapsedTime);

        int rightType = FeedingWidgetProperty.getInstance().getFeedingTrackerStateRight(profileId);
        long rightElapsedTime = FeedingWidgetProperty.getInstance().getFeedingDurationRight(profileId);

        rightTimerState.put(widgetId, rightType);
        rightTime.put(widgetId, rightElapsedTime);

        // state 1: active, state 2: paused
        if (leftType == 2 && rightType == 2) {
            long leftTimeBaseTmp = SystemClock.elapsedRealtime() - leftElapsedTime;
            leftTimeBase.put(widgetId, leftTimeBaseTmp);
            remoteViews.setChronometer(R.id.timer, leftTimeBaseTmp, null, false);
            remoteViews.setTextViewText(R.id.feeding_left_btn, BaseContext.getBaseContext().getString(R.string.resume));

            long rightTimeBaseTmp = SystemClock.elapsedRealtime() - rightElapsedTime;
            rightTimeBase.put(widgetId, rightTimeBaseTmp);
            remoteViews.setTextViewText(R.id.feeding_right_btn, BaseContext.getBaseContext().getString(R.string.resume));
        } else if (leftType == 2 && rightType == 1) {
            long leftTimeBaseTmp = SystemClock.elapsedRealtime() - leftElapsedTime;
            leftTimeBase.put(widgetId, leftTimeBaseTmp);
            remoteViews.setTextViewText(R.id.feeding_left_btn, BaseContext.getBaseContext().getString(R.string.resume));

            long rightStartTime = FeedingWidgetProperty.getInstance().getFeedingStartTimeRight(profileId);
            rightTimeBase.put(widgetId, rightStartTime);
            remoteViews.setChronometer(R.id.timer, rightStartTime, null, true);
            remoteViews.setTextViewText(R.id.feeding_right_btn, BaseContext.getBaseContext().getString(R.string.pause));

        } else if (leftType == 1 && rightType == 2) {
            long leftStartTime = FeedingWidgetProperty.getInstance().getFeedingStartTimeLeft(profileId);
            leftTimeBase.put(widgetId, leftStartTime);
            remoteViews.setChronometer(R.id.timer, leftStartTime, null, true);
            remoteViews.setTextViewText(R.id.feeding_left_btn, BaseContext.getBaseContext().getString(R.string.pause));

            long rightTimeBaseTmp = SystemClock.elapsedRealtime() - rightElapsedTime;
            rightTimeBase.put(widgetId, rightTimeBaseTmp);
            remoteViews.setTextViewText(R.id.feeding_right_btn, BaseContext.getBaseContext().getString(R.string.resume));
        }
        // Overwrites the info text left empty by setViewForBreastFeed with both durations, laid
        // out by widget size.
        setLeftRightValue(remoteViews, widgetId, type);
    }

    /**
     * Shows the bottle layout. It uses the same paused and running rules as the breast timers, but
     * the text goes on the single bottle pause button. No duration text is shown, because
     * setViewForBottleFeed cleared it.
     */
    static void loadBottleTimerView(String profileId, int widgetId, RemoteViews remoteViews) {
        setViewForBottleFeed(remoteViews);
        int bottleType = FeedingWidgetProperty.getInstance().getFeedingTrackerStateBottle(profileId);
        long bottleElapsedTime = FeedingWidgetProperty.getInstance().getFeedingDurationBottle(profileId);

        viewType.put(widgetId, BOTTLE_FEED_TYPE);
        bottleTimerState.put(widgetId, bottleType);
        bottleTime.put(widgetId, bottleElapsedTime);

        // state 2: paused
        if (bottleType == 2) {
            long bottleTimeBaseTmp = SystemClock.elapsedRealtime() - bottleElapsedTime;
            bottleTimeBase.put(widgetId, bottleTimeBaseTmp);
            remoteViews.setChronometer(R.id.timer, bottleTimeBaseTmp, null, false);
            remoteViews.setTextViewText(R.id.feeding_bottle_pause_btn, BaseContext.getBaseContext().getString(R.string.resume));

        } else {
            long bottleStartTime = FeedingWidgetProperty.getInstance().getFeedingStartTimeBottle(profileId);
            bottleTimeBase.put(widgetId, bottleStartTime);
            remoteViews.setChronometer(R.id.timer, bottleStartTime, null, true);
            remoteViews.setTextViewText(R.id.feeding_bottle_pause_btn, BaseContext.getBaseContext().getString(R.string.pause));
        }
    }

    /**
     * Pads only one-character results: 5 becomes "05" and 12 stays "12". Values of 100 or more
     * pass through as they are.
     */
    public static String appendZero(long value) {
        String valueString = String.valueOf(value);
        if (valueString.length() == 1) {
            valueString = "0" + valueString;
        }
        return valueString;
    }

    /**
     * Hides the bottle and solid buttons and shows save and cancel beside the left and right
     * buttons. feeding_main_button is left as it is, so it must already be visible, as
     * setProgressTrackView's reset paths leave it.
     */
    public static void setViewForBreastFeed(RemoteViews remoteViews) {
        //For breast feed timer
        remoteViews.setViewVisibility(R.id.feeding_bottle_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.feeding_solid_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.feeding_cancel_btn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.feeding_save_btn, View.VISIBLE);
        remoteViews.setTextViewText(R.id.left_right_timer_info, "");
        remoteViews.setViewVisibility(R.id.timer, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.timer_dummy, View.GONE);
    }

    /**
     * Swaps the whole main button row for the bottle button row and shows the live chronometer in
     * place of the placeholder.
     */
    public static void setViewForBottleFeed(RemoteViews remoteViews) {
        //Change to bottle feed view
        remoteViews.setViewVisibility(R.id.feeding_main_button, View.GONE);
        remoteViews.setViewVisibility(R.id.feeding_bottle_button, View.VISIBLE);

        remoteViews.setTextViewText(R.id.left_right_timer_info, "");
        remoteViews.setViewVisibility(R.id.timer, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.timer_dummy, View.GONE);
    }

    /**
     * Builds the duration line from the stored elapsed times. For example, left 95000 ms and right
     * 30000 ms give "L: 01:35\nR: 00:30" for type 0 (2x2) and "L: 01:35 R: 00:30" for the wider
     * widget. With only one side stored, only that side shows. With neither, null is set and the
     * view shows no text.
     */
    public static void setLeftRightValue(RemoteViews remoteViews, int appWidgetId, int type) {
        String leftString = null;
        if( leftTime.containsKey(appWidgetId)) {
            // Despite its name, minLeft holds total seconds. It is split into minutes by /60 and
            // seconds by %60.
            long minLeft = leftTime.get(appWidgetId)/1000;
            String minLeftString = appendZero(minLeft / 60);
            String secLeftString = appendZero(minLeft % 60);
            leftString = "L: " + minLeftString + ":" + secLeftString;
        }

        String rightString = null;
        if( rightTime.containsKey(appWidgetId)) {
            long minRight = rightTime.get(appWidgetId)/1000;

            String minRightString = appendZero(minRight / 60);
            String secRightString = appendZero(minRight % 60);

            rightString = "R: " + minRightString + ":" + secRightString;
            if (TextUtils.isEmpty(leftString)) {
                leftString = rightString;
            } else {
                // 2x2 widget shows the values on separate lines
                if (type == 0) {
                    leftString = leftString + "\n" + rightString;
                } else {
                    leftString = leftString + " " + rightString;
                }
            }
        }
        remoteViews.setTextViewText(R.id.left_right_timer_info, (leftString));
    }

    /**
     * Always updates an existing matching PendingIntent in place. From API 23, where it exists,
     * FLAG_IMMUTABLE is added so the receiving side cannot fill in or change the intent's extras.
     * Android 12 and later require every PendingIntent to state its mutability.
     */
    public static int getPendingIntentFlag() {
        int PendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            PendingIntentFlag |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntentFlag;
    }
}
