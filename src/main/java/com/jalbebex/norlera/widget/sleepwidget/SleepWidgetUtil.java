/*
 * Builds and refreshes the RemoteViews of a home-screen sleep-tracking widget, and sends the
 * broadcasts, background work and scheduled updates that drive it. Sleep state is shared through
 * SharedPrefUtil under three key families: the profile picked for each widget id, each profile's
 * start time in epoch seconds, and each profile's state flag (1 once sleep starts, 0 after stop or
 * cancel). The start view is built by setUpSleepWidget. Tapping start leads to
 * setViewForStopCancelViewFromStart, which records the start time and state and requests a
 * progress update; setprogressView later redraws the running view from the stored start time, and
 * setProgress draws the dial. Most other helpers only build Intents aimed at
 * SleepAppWidgetProviderX4 and broadcast them.
 */
package com.jalbebex.norlera.widget.sleepwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import com.syvalia.R;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.widget.TrackerWidgetJobIntentService;
import com.jalbebex.norlera.widget.TrackerWidgetUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileNameIdData;
import com.jalbebex.framework.norlera.sleeptracker.SleepUtil;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members and keeps no state of its own; all persistent state goes through
 * SharedPrefUtil.
 */
public class SleepWidgetUtil {


    /**
     * Action set on the work Intent that startFetchingSleepData enqueues to
     * TrackerWidgetJobIntentService, not on a broadcast.
     */
    public static final String ACTION_FETCH_SLEEP_DATA = "action_fetch_sleep_data";

    /**
     * Package-private actions carried by the broadcasts this class sends to
     * SleepAppWidgetProviderX4, either from widget taps or from the helper methods below.
     */
    static final String ACTION_VIEW_START_SLEEP = "action_view_start_sleep";
    static final String ACTION_VIEW_STOP_SLEEP = "action_view_stop_sleep";
    static final String ACTION_VIEW_CANCEL_SLEEP = "action_view_cancel_sleep";
    static final String ACTION_VIEW_CANCEL_SLEEP_APP = "action_view_cancel_sleep_app";
    static final String ACTION_VIEW_UPDATE_TIME = "action_view_update_time";
    static final String ACTION_UPDATE_TIME = "action_update_time";
    static final String ACTION_VIEW_UPDATE_PROGRESS_SLEEP = "action_view_update_progress_sleep";

    /**
     * Extra keys for the time text and the two progress values that sendUpdatedSleepTime attaches.
     */
    static final String WIDGET_TIME_TEXT = "widget_time_text";

    /**
     * Extra key for the profile id. Its value is a String, as set by the senders in this class.
     */
    public static final String WIDGET_PROFILE_ID_SLEEP = "widget_profile_id_sleep";
    public static final String WIDGET_START_PROGRESS = "widget_start_progress";
    public static final String WIDGET_END_PROGRESS = "widget_end_progress";


    /**
     * Key prefix with the profile id appended, so each profile keeps its own flag. This class
     * writes 1 when sleep starts and 0 on cancel or return to the start view.
     */
    public static final String WIDGET_SLEEP_STATE = "widget_sleep_state";
    /**
     * Each base code is added to the widget id when a PendingIntent is created, giving every
     * widget instance its own PendingIntent for each button.
     */
    private static final int REQUEST_CODE_STOP_SLEEP = 88;
    private static final int REQUEST_CODE_START_SLEEP = 98;
    private static final int REQUEST_CODE_CANCEL_SLEEP = 78;
    public static final int REQUEST_CODE_LAUNCH_TRACKER = 68;

    /**
     * Extra telling the start handler where the start came from: FROM_SLEEP_WIDGET (1) for the
     * widget button, FROM_SLEEP_APP (2) for sendStartClickAction.
     */
    public static final String SLEEP_ACTION_FROM = "sleep_action_from";
    public static final int FROM_SLEEP_WIDGET = 1;
    public static final int FROM_SLEEP_APP = 2;
    /**
     * Extra holding the widget id, used on the progress-update broadcast and on the launch-app
     * intent.
     */
    public static final String SELECTED_SLEEP_WIDGET_ID = "selected_sleep_widget_id";

    /**
     * 5 * 60 * 1000 = 300000 milliseconds, that is five minutes.
     */
    public static final long REPEAT_TIME = 5 * 60 * 1000;

    /**
     * Asks the provider to redraw every placed instance by sending the platform's standard update
     * action with all of its widget ids.
     */
    public static void sendUpdateAction(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);

        Intent refreshIntent = new Intent(context.getApplicationContext(),
                SleepAppWidgetProviderX4.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The ids are looked up on SleepAppWidgetProviderX4's component, so only instances of that
        // provider are included.
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                SleepAppWidgetProviderX4.class));
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(refreshIntent);
    }

    //if sleep is cancelled from the sleep proifile section
    public static void sendSleepCancelActionFromApp(Context context, String profileid){
        // The profile's state flag is cleared before the broadcast goes out. The broadcast carries
        // only the profile id, not a widget id.
        SharedPrefUtil.getInstance().putInt(WIDGET_SLEEP_STATE+profileid, 0);

        Intent refreshIntent = new Intent(context.getApplicationContext(),
                SleepAppWidgetProviderX4.class);
        refreshIntent.setAction(SleepWidgetUtil.ACTION_VIEW_CANCEL_SLEEP_APP);
        refreshIntent.putExtra(SleepWidgetUtil.WIDGET_PROFILE_ID_SLEEP,profileid);
        context.sendBroadcast(refreshIntent);
    }

    /**
     * Enqueues a background fetch for one profile instead of doing the work on the caller's
     * thread. Work enqueued under the same job id runs one item at a time in
     * TrackerWidgetJobIntentService.
     */
    static void startFetchingSleepData(Context context,String profile_id) {
        Intent intent = new Intent();
        intent.setAction(SleepWidgetUtil.ACTION_FETCH_SLEEP_DATA);
        intent.putExtra(SleepWidgetUtil.WIDGET_PROFILE_ID_SLEEP, profile_id);
        JobIntentService.enqueueWork(context, TrackerWidgetJobIntentService.class,
                TrackerWidgetUtil.TRACKER_WIDGET_JOBID, intent);
    }

    //send intent to fetch sleep details if it is already started
    public static void sendFetchSleepDetail(Context context) {
        // Sends the time-update action with no extras, so the receiver must work out the widget
        // and profile on its own.
        Intent refreshIntent = new Intent(context.getApplicationContext(),
                SleepAppWidgetProviderX4.class);
        refreshIntent.setAction(SleepWidgetUtil.ACTION_UPDATE_TIME);
        context.sendBroadcast(refreshIntent);
    }

    //send updated sleep state to view
    public static void sendUpdatedSleepTime(Context context, String time,int start_time, int end_time, String profile_id){
        // Carries a prepared time string plus start and end progress values for one profile, for
        // the provider to apply to the view.
        Intent refreshIntent = new Intent(context.getApplicationContext(),
                SleepAppWidgetProviderX4.class);
        refreshIntent.setAction(SleepWidgetUtil.ACTION_VIEW_UPDATE_TIME);
        refreshIntent.putExtra(SleepWidgetUtil.WIDGET_TIME_TEXT, time);
        refreshIntent.putExtra(SleepWidgetUtil.WIDGET_PROFILE_ID_SLEEP, profile_id);
        refreshIntent.putExtra(SleepWidgetUtil.WIDGET_START_PROGRESS, start_time);
        refreshIntent.putExtra(SleepWidgetUtil.WIDGET_END_PROGRESS, end_time);
        context.sendBroadcast(refreshIntent);
    }

    //send intent to update the progress bar
    public static void sendUpdateProgressBarSleepTime(Context context, int mAppWidgetId){
        // Carries only the widget id, so the provider can redraw the progress for that one
        // instance.
        LogUtil.d("sleep Widget", "schedule sleep progress send intent");
        Intent refreshIntent = new Intent(context.getApplicationContext(),
                SleepAppWidgetProviderX4.class);
        refreshIntent.setAction(SleepWidgetUtil.ACTION_VIEW_UPDATE_PROGRESS_SLEEP);
        refreshIntent.putExtra(SleepWidgetUtil.SELECTED_SLEEP_WIDGET_ID,mAppWidgetId );
        context.sendBroadcast(refreshIntent);
    }

    //setup the widget view according to the profile selected
    public static void setUpSleepWidget(Context context, RemoteViews appWidgetView, int appWidgetId, int type){

        // Sets up the idle start view: the error is hidden, both messages are shown, stop/cancel
        // is hidden, and profile switch and start are visible. The first message is then tinted
        // orange before the click handlers are attached.
        appWidgetView.setViewVisibility(R.id.sleep_error_message, View.GONE);
        appWidgetView.setViewVisibility(R.id.sleep_message_one, View.VISIBLE);
        appWidgetView.setViewVisibility(R.id.sleep_message_two, View.VISIBLE);
        appWidgetView.setViewVisibility(R.id.sleep_stop_cancel_btn_layout, View.GONE);
        appWidgetView.setViewVisibility(R.id.profile_switch, View.VISIBLE);
        appWidgetView.setViewVisibility(R.id.sleep_start_btn, View.VISIBLE);

        SharedPrefUtil.getInstance().
                getString("widget_selected_profile"+appWidgetId, "");

        appWidgetView.setViewVisibility(R.id.sleep_start_btn, View.VISIBLE);
        appWidgetView.setTextColor( R.id.sleep_message_one, BaseContext.getBaseContext().getResources().getColor(R.color.color_orange_widget));

        setUpClicks(context, appWidgetView, appWidgetId, type);
    }


    //to set the clicks of elements of the widget.
    private static void setUpClicks(Context context, RemoteViews appWidgetView, int appWidgetId, int type){

        // The start intent takes the profile currently stored for this widget. An empty string is
        // passed when none has been picked.
        String selctedProfile = SharedPrefUtil.getInstance().
                getString("widget_selected_profile" + appWidgetId, "");

        // Explicit intent to the provider, so the tap is delivered only to
        // SleepAppWidgetProviderX4.
        Intent startIntent = new Intent(context, SleepAppWidgetProviderX4.class);
        startIntent.setAction(SleepWidgetUtil.ACTION_VIEW_START_SLEEP);
        startIntent.putExtra("app_widget_id", appWidgetId);
        startIntent.putExtra("tracker_widget_type", type);
        startIntent.putExtra("widget_selected_profile", selctedProfile);
        startIntent.putExtra(SLEEP_ACTION_FROM, FROM_SLEEP_WIDGET);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a new
        // profile or type reaches the next tap. FLAG_IMMUTABLE exists only from API 23, so it is
        // added only there.
        int FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FLAG = PendingIntent.FLAG_UPDATE_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE;
        }

        // Adding the widget id to the request code keeps instances apart. Without it, every
        // widget's start intent would match the same PendingIntent, and FLAG_UPDATE_CURRENT would
        // leave all of them with the last widget's extras.
        PendingIntent startPendingIntent = PendingIntent
                .getBroadcast(context, REQUEST_CODE_START_SLEEP + appWidgetId, startIntent,
                        FLAG);

        appWidgetView.setOnClickPendingIntent(R.id.sleep_start_btn, startPendingIntent);


        //intent for stop action click in widget.
        Intent stopIntent = new Intent(context, SleepAppWidgetProviderX4.class);
        // Unlike start, the stop and cancel intents carry only the widget id and type, with no
        // profile extra.
        stopIntent.setAction(SleepWidgetUtil.ACTION_VIEW_STOP_SLEEP);
        stopIntent.putExtra("app_widget_id", appWidgetId);
        stopIntent.putExtra("tracker_widget_type", type);
        PendingIntent stopPendingIntent = PendingIntent
                .getBroadcast(context, REQUEST_CODE_STOP_SLEEP + appWidgetId, stopIntent,
                        FLAG);

        appWidgetView.setOnClickPendingIntent(R.id.sleep_stop_btn, stopPendingIntent);

        //intent for cancel action
        Intent cancelIntent = new Intent(context, SleepAppWidgetProviderX4.class);
        // Cancel uses its own action and base request code, so its PendingIntent never replaces
        // stop's for the same widget.
        cancelIntent.setAction(SleepWidgetUtil.ACTION_VIEW_CANCEL_SLEEP);
        cancelIntent.putExtra("app_widget_id", appWidgetId);
        cancelIntent.putExtra("tracker_widget_type", type);
        PendingIntent cancelPendingIntent = PendingIntent
                .getBroadcast(context, REQUEST_CODE_CANCEL_SLEEP + appWidgetId, cancelIntent,
                        FLAG);

        appWidgetView.setOnClickPendingIntent(R.id.sleep_cancel_btn, cancelPendingIntent);

        //intent for the logo to open the app
        Intent launchIntent1 = new Intent(context, NorleRaLaunchActivity.class);
        // Tapping the logo opens the launch activity with CLEAR_TOP and extras that point it at
        // the sleep tracker screen with no action. The widget id is included so the app knows
        // which instance was tapped.
        launchIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent1.putExtra("go_to_screen", NorleRaUtil.SLEEP_TRACKER_WIDGET);
        launchIntent1.putExtra("sleep_tracker_action_key", NorleRaUtil.SLEEP_TRACKER_NO_ACTION);
        launchIntent1.putExtra(SELECTED_SLEEP_WIDGET_ID,appWidgetId);

        // This is an activity PendingIntent, unlike the three broadcast ones above, and it is also
        // offset by the widget id.
        PendingIntent pendingWidgetIntent1 = PendingIntent.
                getActivity(context, REQUEST_CODE_LAUNCH_TRACKER+appWidgetId,launchIntent1, FLAG);
        appWidgetView.setOnClickPendingIntent(R.id.sleep_widget_logo, pendingWidgetIntent1);

    }

    //if stop or cancel action is clicked
    public static void setViewForStartViewFromStopCancel(Context context, RemoteViews appWidgetView, int appWidgetId, AppWidgetManager appWidgetManager, int type, String profile_id){
        // Returns the view to its idle look: start is shown, stop/cancel is hidden, colors are
        // reset, and the second message is cleared.
        appWidgetView.setViewVisibility(R.id.sleep_start_btn, View.VISIBLE);
        appWidgetView.setViewVisibility(R.id.sleep_stop_cancel_btn_layout, View.GONE);
        appWidgetView.setTextColor(R.id.sleep_message_one, BaseContext.getBaseContext().getResources().getColor(R.color.color_orange_widget));
        appWidgetView.setTextColor(R.id.sleep_message_two, BaseContext.getBaseContext().getResources().getColor(R.color.color_black_widget));
        appWidgetView.setTextViewText(R.id.sleep_message_two, "");

        // With an empty profile id, only the view is reset: no flag is written and no fetch is
        // enqueued.
        if(!TextUtils.isEmpty(profile_id)){
            SharedPrefUtil.getInstance().putInt(SleepWidgetUtil.WIDGET_SLEEP_STATE + profile_id, 0);

            startFetchingSleepData(context, profile_id);
        }

    }

    //Update the widget view on click of start button
    public static void setViewForStopCancelViewFromStart(Context context, RemoteViews appWidgetView, int appWidgetId, int type, int profileId){
        // Switches the widget into its running state at the moment start is pressed. The click
        // handlers are rebuilt so stop and cancel carry the current widget id and type.
        appWidgetView.setViewVisibility(R.id.sleep_start_btn, View.GONE);
        appWidgetView.setViewVisibility(R.id.sleep_stop_cancel_btn_layout, View.VISIBLE);
        appWidgetView.setViewVisibility(R.id.sleep_error_message, View.GONE);
        appWidgetView.setViewVisibility(R.id.sleep_message_one, View.VISIBLE);
        appWidgetView.setViewVisibility(R.id.sleep_message_two, View.VISIBLE);
        setUpClicks(context, appWidgetView, appWidgetId, type);
        appWidgetView.setViewVisibility(R.id.sleep_message_next_to_one, View.GONE);
        // Uses a 24-hour HH:mm pattern by default. When the device is not set to 24-hour time, the
        // pattern comes from a string resource and the default locale.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        if (!android.text.format.DateFormat.is24HourFormat(BaseContext.getBaseContext())){
            format = new SimpleDateFormat(context.getResources().getString(R.string.time_format_locale), Locale.getDefault());
        }

        // The current time is cut down to whole epoch seconds in an int, the same unit stored as
        // the start time and passed to setProgress.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        // Passes an end one minute after the start so the dial shows a small arc at once. For
        // example, pressing at 10:00 gives a start of 600 minutes and an end of 601 on the same
        // day.
        setProgress(appWidgetView, currentTime, currentTime + 60);

        String selctedProfile = SharedPrefUtil.getInstance().
                getString("widget_selected_profile" + appWidgetId, "");

        // The start time and state are stored under the widget's selected profile, not under the
        // profileId parameter. That parameter is used only for the profile image.
        SharedPrefUtil.getInstance().putInt(selctedProfile + "sleep_start_time", currentTime);
        SharedPrefUtil.getInstance().putInt(SleepWidgetUtil.WIDGET_SLEEP_STATE + selctedProfile, 1);

        // The 1000L factor turns the product into a long, so converting seconds back to
        // milliseconds does not overflow int.
        appWidgetView.setTextViewText(R.id.sleep_message_two, BaseContext.getBaseContext().getString(R.string.sleep_start, format.format(new Date(currentTime*1000L))));
        appWidgetView.setTextColor(R.id.sleep_message_one, BaseContext.getBaseContext().getResources().getColor(R.color.color_black_widget));
        appWidgetView.setTextColor(R.id.sleep_message_two, BaseContext.getBaseContext().getResources().getColor(R.color.color_text_gray));
        TrackerWidgetUtil.updateImageForProfile(context, appWidgetView, appWidgetId, type, false, 2, profileId);

        // Requests the next progress redraw for this widget instance.
        scheduleSleepProgressUpdate(appWidgetId);
    }

    /**
     * Redraws the running view from the stored start time and current time, then pushes the result
     * with updateAppWidget itself. Nothing is drawn or pushed when no profile is selected or its
     * stored start time is 0.
     */
    public static void setprogressView(Context context, RemoteViews appWidgetView, int appWidgetId, AppWidgetManager appWidgetManager, int type){
        String selctedProfile = SharedPrefUtil.getInstance().
                getString("widget_selected_profile" + appWidgetId, "");
        LogUtil.d("sleep Widget", "selctedWidgetId profile" + selctedProfile);
        // A start time of 0 is the default when nothing is stored, so it is treated as sleep not
        // running.
        if(!TextUtils.isEmpty(selctedProfile)) {
            int sTime = SharedPrefUtil.getInstance().getInt(selctedProfile + "sleep_start_time", 0);
            LogUtil.d("sleep Widget", "selctedWidgetId time" + sTime);
            // The start time comes from storage and the end time is now, so the arc grows on each
            // redraw.
            if (sTime != 0) {
                int endTime = (int) (System.currentTimeMillis() / 1000);
                int startTime = sTime;

                appWidgetView.setViewVisibility(R.id.sleep_start_btn, View.GONE);
                appWidgetView.setViewVisibility(R.id.sleep_stop_cancel_btn_layout, View.VISIBLE);
                appWidgetView.setViewVisibility(R.id.sleep_error_message, View.GONE);
                appWidgetView.setViewVisibility(R.id.sleep_message_one, View.VISIBLE);
                appWidgetView.setViewVisibility(R.id.sleep_message_two, View.VISIBLE);
                setUpClicks(context, appWidgetView, appWidgetId, type);
                appWidgetView.setViewVisibility(R.id.sleep_message_next_to_one, View.GONE);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                if (!android.text.format.DateFormat.is24HourFormat(BaseContext.getBaseContext())) {
                    format = new SimpleDateFormat(context.getResources().getString(R.string.time_format_locale), Locale.getDefault());
                }
                setProgress(appWidgetView, startTime, endTime);

                LogUtil.d("sleep Widget", "startTime " + startTime + " endTime" + endTime);
                appWidgetView.setTextViewText(R.id.sleep_message_two, BaseContext.getBaseContext().getString(R.string.sleep_start, format.format(new Date(startTime * 1000L))));
                appWidgetView.setTextColor(R.id.sleep_message_one, BaseContext.getBaseContext().getResources().getColor(R.color.color_black_widget));
                appWidgetView.setTextColor(R.id.sleep_message_two, BaseContext.getBaseContext().getResources().getColor(R.color.color_text_gray));

                scheduleSleepProgressUpdate(appWidgetId);

                // Pushes the built view here, because callers of this method get no signal of
                // whether anything was drawn.
                appWidgetManager.updateAppWidget(appWidgetId, appWidgetView);
            }
        }
    }

    /**
     * Shows only the error message, hides the messages, buttons and the second and third dials,
     * and resets the first dial to 0 of 1440 minutes.
     */
    public static void setNoDataView(RemoteViews appWidgetView){
        appWidgetView.setViewVisibility(R.id.sleep_error_message, View.VISIBLE);
        appWidgetView.setViewVisibility(R.id.sleep_message_one, View.GONE);
        appWidgetView.setViewVisibility(R.id.sleep_message_next_to_one, View.GONE);
        appWidgetView.setViewVisibility(R.id.sleep_message_two, View.GONE);
        appWidgetView.setViewVisibility(R.id.profile_switch, View.GONE);
        appWidgetView.setViewVisibility(R.id.sleep_start_btn, View.GONE);
        appWidgetView.setViewVisibility(R.id.sleep_stop_cancel_btn_layout, View.GONE);
        appWidgetView.setViewVisibility(R.id.circular_progressbar_two, View.GONE);
        appWidgetView.setViewVisibility(R.id.circular_progressbar_three, View.GONE);
        // 24*60 = 1440 minutes, one day, the same maximum that setProgress uses.
        appWidgetView.setProgressBar(R.id.circular_progressbar_one, 24*60, 0, false);

        // Passes null as the click intent for start, stop and cancel, in addition to hiding the
        // buttons.
        appWidgetView.setOnClickPendingIntent(R.id.sleep_start_btn, null);
        appWidgetView.setOnClickPendingIntent(R.id.sleep_stop_btn, null);
        appWidgetView.setOnClickPendingIntent(R.id.sleep_cancel_btn, null);
    }

    /**
     * Scans the profile list for entries whose id, as a string, equals profileID. Each match shows
     * the name-based progress text in the view with the given id. With no match, nothing changes.
     */
    public static void setBabySleepProgressText(List<BabyProfileNameIdData> babyProfileList, String profileID, RemoteViews appWidgetView, int id, int state){
        for (BabyProfileNameIdData babyProfileNameIdData : babyProfileList) {
            // The profile id is compared through its toString form, since profileID is a String.
            if (profileID.equals(babyProfileNameIdData.getBabyProfileId().toString())) {
                appWidgetView.setViewVisibility(id, View.VISIBLE);
                String sleepString = BaseContext.getBaseContext().getString(R.string.baby_sleep_progress, babyProfileNameIdData.getName());
                appWidgetView.setTextViewText(id,
                        sleepString);

                // Only in the running state (1) is a sleep notification posted. Its text shows the
                // stored start time in HH:mm, or hh:mm aa when the device is not in 24-hour mode,
                // always with the English locale.
                if(state == 1){
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    if (!android.text.format.DateFormat.is24HourFormat(BaseContext.getBaseContext()))
                        format = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);


                    // The start time is stored in seconds and multiplied by 1000L into
                    // milliseconds for Date.
                    int startTime = SharedPrefUtil.getInstance().getInt(profileID + "sleep_start_time", 0);
                    String notificationText = BaseContext.getBaseContext().getString(R.string.sleep_start, format.format(new Date(startTime*1000L)));
                    NorleRaUtil.postSleepNotification(BaseContext.getBaseContext(), profileID, sleepString, notificationText);
                }
            }
        }

    }

    //if switch profile is clicked on the sleep view
    public static void setUpSwitchProfileSleepView(Context context, RemoteViews appWidgetView, int appWidgetId, AppWidgetManager appWidgetManager, int type, int requestCodeProfile){
        // The selected profile is read after TrackerWidgetUtil.switchProfile returns, so any value
        // that call stores under this key is picked up.
        TrackerWidgetUtil.switchProfile(appWidgetView, requestCodeProfile, appWidgetId, 55, appWidgetManager);
        String selctedProfile = SharedPrefUtil.getInstance().
                getString("widget_selected_profile" + appWidgetId, "");
        int sTime = SharedPrefUtil.getInstance().getInt(selctedProfile+ "sleep_start_time", 0);
        int sleepState = SharedPrefUtil.getInstance().getInt(SleepWidgetUtil.WIDGET_SLEEP_STATE + selctedProfile, 0);

        // Fetches data when the profile is idle or has no start time. With a running flag and a
        // stored start time, it redraws the running view locally. Any other stored state leaves
        // the view as it is.
        if(sleepState == 0 || sTime == 0){
            startFetchingSleepData(context, selctedProfile);
        }else if(sleepState == 1){
            // Rebuilds the running layout like setprogressView, but also shows the sleep image. It
            // does not draw the dial or push the view.
            appWidgetView.setViewVisibility(R.id.sleep_start_btn, View.GONE);
            appWidgetView.setViewVisibility(R.id.sleep_stop_cancel_btn_layout, View.VISIBLE);
            appWidgetView.setViewVisibility(R.id.sleep_error_message, View.GONE);
            appWidgetView.setViewVisibility(R.id.sleep_message_one, View.VISIBLE);
            appWidgetView.setViewVisibility(R.id.sleep_message_two, View.VISIBLE);
            appWidgetView.setViewVisibility(R.id.sleep_image, View.VISIBLE);
            setUpClicks(context, appWidgetView, appWidgetId, type);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            if (!android.text.format.DateFormat.is24HourFormat(BaseContext.getBaseContext())) {
                format = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
            }
            appWidgetView.setTextViewText(R.id.sleep_message_two, BaseContext.getBaseContext().getString(R.string.sleep_start, format.format(new Date(sTime*1000L))));
            appWidgetView.setTextColor(R.id.sleep_message_one, BaseContext.getBaseContext().getResources().getColor(R.color.color_black_widget));
            appWidgetView.setTextColor(R.id.sleep_message_two, BaseContext.getBaseContext().getResources().getColor(R.color.color_text_gray));
            // This call omits the profile id argument that setViewForStopCancelViewFromStart
            // passes.
            TrackerWidgetUtil.updateImageForProfile(context, appWidgetView, appWidgetId, type, false, 2);
        }
    }


    //set the progress bar to indicate the sleep time
    public static void setProgress(RemoteViews view, int sTime, int endTime){
        // Both times 0 means no sleep to show: the second and third dials are hidden and the first
        // is reset to empty.
        if(sTime == 0 && endTime == 0){
            view.setViewVisibility(R.id.circular_progressbar_two, View.GONE);
            view.setViewVisibility(R.id.circular_progressbar_three, View.GONE);
            view.setProgressBar(R.id.circular_progressbar_one, 24*60, 0, false);
            return;
        }
        // Each time is turned into minutes past the day start that SleepUtil returns for it. The
        // 1000L factor converts seconds to milliseconds as a long.
        int startMidnight = SleepUtil.getMidNiteTimeOfDateLocalSecond(sTime*1000L);
        int endMidnight = SleepUtil.getMidNiteTimeOfDateLocalSecond(endTime*1000L);
        // Same day: dial one shows the end minute and dial two the start minute. For example,
        // 01:30 to 03:00 gives dial two 90 and dial one 180, and dial three stays hidden.
        if(startMidnight == endMidnight) {
            int time = endTime - endMidnight;
            int mintues = time / 60;

            int startOffset = sTime - startMidnight;
            int startMintues = startOffset / 60;
            Log.d("sleep Widget", "startTime in progress "+ startMintues+" endTime"+mintues);
            view.setViewVisibility(R.id.circular_progressbar_three, View.GONE);
            view.setViewVisibility(R.id.circular_progressbar_one, View.VISIBLE);
            view.setViewVisibility(R.id.circular_progressbar_two, View.VISIBLE);
            view.setProgressBar(R.id.circular_progressbar_one, 1440, mintues, false);
            view.setProgressBar(R.id.circular_progressbar_two, 1440, startMintues, false);
            return;
        }

        // Different day starts: dial one is filled to 1440, dial two shows the start minute and
        // dial three the end minute. For example, 23:00 to 01:00 gives 1440, 1380 and 60. A span
        // over more than one midnight is drawn the same way.
        int mintues = (endTime - endMidnight)/60;

        int startMintues = (sTime - startMidnight)/60;

        view.setViewVisibility(R.id.circular_progressbar_three, View.VISIBLE);
        view.setViewVisibility(R.id.circular_progressbar_one, View.VISIBLE);
        view.setViewVisibility(R.id.circular_progressbar_two, View.VISIBLE);
        view.setProgressBar(R.id.circular_progressbar_one, 1440, 1440, false);
        view.setProgressBar(R.id.circular_progressbar_two, 1440, startMintues, false);
        view.setProgressBar(R.id.circular_progressbar_three, 1440, mintues, false);
    }

    /**
     * Hands the per-widget progress update to the scheduler that SleepRepoFactory returns for the
     * JOBSCH type.
     */
    public static void scheduleSleepProgressUpdate(int appWidgetId){
        SleepRepoFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);

        SleepRepoFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH).scheduleSleepProgressUpdate(appWidgetId);
    }

    /**
     * Cancels through the same JOBSCH scheduler that scheduleSleepProgressUpdate uses, keyed by
     * the same widget id.
     */
    public static void cancelSleepProgressUpdate(int appWidgetId){
        SleepRepoFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);

        SleepRepoFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH).cancelSleepProgressUpdate(appWidgetId);
    }

    /**
     * Starts sleep from the app instead of the widget. It sends the same start action with type 2,
     * the given profile and FROM_SLEEP_APP, but no widget id extra.
     */
    public static void sendStartClickAction(Context context, String profileId){
        Intent refreshIntent = new Intent(context, SleepAppWidgetProviderX4.class);
        refreshIntent.setAction(ACTION_VIEW_START_SLEEP);
        refreshIntent.putExtra("tracker_widget_type", 2);
        refreshIntent.putExtra("widget_selected_profile", profileId);
        refreshIntent.putExtra(SLEEP_ACTION_FROM, FROM_SLEEP_APP);
        context.sendBroadcast(refreshIntent);
    }
}
