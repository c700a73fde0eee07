/*
 * Drives a home-screen sleep widget. On update it checks for a stored API key, pushes the bare
 * layout, then loads baby profiles off the main thread and picks one profile per widget, saved
 * under "widget_selected_profile" plus the widget id. Most later work arrives as broadcasts to
 * onReceive, where the action string picks a case that rebuilds RemoteViews either for every
 * widget of this provider whose saved profile matches, or for the single widget named by the
 * "app_widget_id" extra. Shared preferences hold each widget's profile choice and a per-profile
 * sleep state, where 1 means sleep is in progress. Progress refreshes are cancelled on stop,
 * cancel, logout and delete.
 */
package com.jalbebex.norlera.widget.sleepwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import com.syvalia.R;
import com.syvalia.StartActivity;
import com.jalbebex.HubbleApplication;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.norlera.sleep.SleepTrackerUtil;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.widget.TrackerWidgetUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileRepository;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.calrizo.syvalia.ui.Global;
import com.util.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

public class SleepAppWidgetProviderX4 extends AppWidgetProvider {

    private final String TAG = SleepAppWidgetProviderX4.class.getName();
    /**
     * Collects the profile-loading subscriptions made by setUpProfile so that setLogoutView,
     * setDisabledView and onDeleted can dispose of a load still in flight.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("sleepWidget", "on update for ");
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs once, when the first instance of this provider is placed, so analytics
        // records the widget once rather than once per widget.
        HubbleApplication.getAnalyticsManager().trackSleepWidget("sleep_default");
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object

        Log.d("sleepWidget", "before setUpProfile");
        // A null API key is treated as logged out: the logout action is sent and nothing is drawn
        // for this widget.
        if(Global.getApiKey(BaseContext.getBaseContext())==null){
            TrackerWidgetUtil.sendLogoutAction(context);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sleep_app_widget_x4);
        // The bare layout is pushed at once so the widget shows something while profiles load
        // asynchronously; setUpProfile then fills this same RemoteViews object.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        setUpProfile(context,views,appWidgetId);

    }


    /**
     * Loads every profile id and name on the io scheduler and handles the result on the main
     * thread. The widget's saved choice is kept unless there is only one profile, nothing is
     * saved, or the saved id is not in the list. Example: with "B" saved and profiles [A, C], the
     * first profile A replaces it and is written back under "widget_selected_profile" plus
     * appWidgetId.
     */
    public void setUpProfile(Context context,RemoteViews views,int appWidgetId){

        Disposable disposable = BabyProfileRepository.getInstance((HubbleApplication) BaseContext.getBaseContext())
                .getAllProfileIdName().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(profiles -> {

                    if(profiles!=null && profiles.size()>0){
                        String savedProfileId = SharedPrefUtil.getInstance().getString("widget_selected_profile" + appWidgetId,
                                "");

                        if (profiles.size() == 1|| TextUtils.isEmpty(savedProfileId)||!TrackerWidgetUtil.isProfilePresent(profiles,savedProfileId)) {
                            // Fall back to the first profile when there is only one or the saved one is missing.
                            savedProfileId = profiles.get(0).getBabyProfileId().toString();
                            SharedPrefUtil.getInstance().putString("widget_selected_profile" + appWidgetId,
                                    savedProfileId);

                        }
                        // Both helpers receive 2 as the size argument, the same value onReceive
                        // uses when "tracker_widget_type" is absent.
                        SleepWidgetUtil.setUpSleepWidget(context,views,appWidgetId,2);
                        TrackerWidgetUtil.setUpImageForProfile(context, views, appWidgetId, savedProfileId, profiles,2);

                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        // Sleep state is keyed by profile, not by widget, so two widgets on one
                        // profile share it. Only 1 selects the progress view; any other value,
                        // including the default 0 when unset, pushes the views and refetches data.
                        int sleepState =SharedPrefUtil.getInstance().getInt("widget_sleep_state" + savedProfileId,0);
                        if(sleepState ==1){
                            Log.d("sleepWidget"," sleep in progress show progress view");

                            SleepWidgetUtil.setprogressView(context,views,appWidgetId,appWidgetManager,2);
                        }else {
                            Log.d("sleepWidget"," sleep in not in progress start fetching data");
                            appWidgetManager.updateAppWidget(appWidgetId, views);
                            SleepWidgetUtil.startFetchingSleepData(context,savedProfileId);
                        }




                    }else {
                        // An empty or null list skips drawing here and hands off to
                        // TrackerWidgetUtil.sendNoProfileAction.
                        TrackerWidgetUtil.sendNoProfileAction(context);
                    }

                }, throwable -> {
                    // Errors are only logged, so the widget keeps the bare layout pushed in
                    // updateAppWidget.
                    Log.d(TAG, "Error:" + throwable.getMessage());
                });
        compositeDisposable.add(disposable);
    }


    /**
     * A broadcast with a null action skips every case and goes straight to super. Otherwise the
     * widget ids of this provider are fetched once; "app_widget_id" defaults to 0 and
     * "tracker_widget_type" to 2 when missing. One RemoteViews is built up front and reused inside
     * the loops of most cases, so what one iteration sets stays on the object for the next.
     * super.onReceive runs afterwards in every path, which lets AppWidgetProvider dispatch the
     * framework's own broadcasts to onUpdate, onDeleted, onEnabled and onDisabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, SleepAppWidgetProviderX4.class);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        int appWidgetId = intent.getIntExtra("app_widget_id", 0);
        int sizeType=intent.getIntExtra("tracker_widget_type",2);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sleep_app_widget_x4);
        switch (intent.getAction()) {

            case "action_view_no_profile":{
                // The guarded cases repeat the API-key check, so a broadcast that arrives after
                // logout redirects to the logout action instead of drawing data.
                if(Global.getApiKey(BaseContext.getBaseContext())==null){
                    TrackerWidgetUtil.sendLogoutAction(context);
                    break;
                }
                Log.d("sleepgWidget", "No profile ");

                for (int id : appWidgetIds) {
                    setNoProfileView(context,appWidgetManager,id);
                }

                break;
            }
            case "action_view_logout":{
                Log.d("sleep Widget", "on logout ");
                // The sleep timer and state are reset once, before the loop. Each widget's
                // progress refresh is then cancelled before its login view is drawn.
                SleepTrackerUtil.resetTimerAndSleepState();
                for (int id : appWidgetIds) {
                    SleepWidgetUtil.cancelSleepProgressUpdate(id);
                    setLogoutView(context,appWidgetManager,id);
                }

                break;
            }
            // Refetches sleep data for each widget's saved profile and skips widgets with none
            // saved. Two widgets on the same profile trigger two fetches.
            case "action_update_time":{
                if(Global.getApiKey(BaseContext.getBaseContext())==null){
                    TrackerWidgetUtil.sendLogoutAction(context);
                    break;
                }
                for (int id : appWidgetIds) {
                    String savedProfileId = SharedPrefUtil.getInstance().getString("widget_selected_profile" + id, "");
                    if(!TextUtils.isEmpty(savedProfileId)) {
                        SleepWidgetUtil.startFetchingSleepData(context, savedProfileId);
                    }
                }

                break;
            }
            // Applies the time text and progress sent for one profile to every widget showing that
            // profile, but only while that profile's sleep state is 0, so a widget showing sleep
            // in progress keeps its progress view.
            case "action_view_update_time":{

                if(Global.getApiKey(BaseContext.getBaseContext())==null){
                    TrackerWidgetUtil.sendLogoutAction(context);
                    break;
                }
                String sleepText = intent.getStringExtra("widget_time_text");

                String profileId =intent.getStringExtra("widget_profile_id_sleep");

                LogUtil.d("sleep Widget", "on update text view x4 " + sleepText+" profileID "+profileId);
                if(!TextUtils.isEmpty(profileId)){
                    LogUtil.d("sleep Widget", "profileId not null sleep state " + SharedPrefUtil.getInstance().getInt("widget_sleep_state" + profileId, 0));

                    for (int id : appWidgetIds) {

                        String profileSel = SharedPrefUtil.getInstance().getString("widget_selected_profile" + id, "");
                        LogUtil.d("sleep Widget", "profileId " +profileSel);
                        // The match ignores case. An empty saved id never matches, because
                        // profileId was already checked to be non-empty.
                        if(profileSel.equalsIgnoreCase(profileId)){
                            int savedsleepState =SharedPrefUtil.getInstance().getInt("widget_sleep_state" + profileId, 0);
                            if(savedsleepState == 0 ){
                                LogUtil.d("sleep Widget", "on update text view x4 " + sleepText);
                                int startProgress =intent.getIntExtra("widget_start_progress" , 0);
                                int endProgress =intent.getIntExtra("widget_end_progress" , 0);
                                views.setViewVisibility(R.id.sleep_message_two, View.VISIBLE);
                                views.setTextViewText(R.id.sleep_message_two, sleepText);
                                // A start progress of 0 hides the secondary message and sets
                                // progress to 0,0 whatever the end value. Any other start, e.g. 30
                                // with end 90, shows the message and passes 30 and 90 through.
                                if(startProgress== 0) {
                                    views.setViewVisibility(R.id.sleep_message_next_to_one, View.GONE);
                                    SleepWidgetUtil.setProgress(views,0,0);
                                }else {
                                    views.setViewVisibility(R.id.sleep_message_next_to_one, View.VISIBLE);
                                    SleepWidgetUtil.setProgress(views,startProgress,endProgress);
                                }
                                TrackerWidgetUtil.incrementalUpdateView(context,views,id,2);
                                appWidgetManager.updateAppWidget(id, views);
                            }

                        }

                    }
                }


                break;
            }
            case "action_view_cancel_sleep_app":{
                Log.d("sleep Widget", "on cancel from app");
                // Every widget on the same profile has its progress updates cancelled and is
                // reset to the start view.
                String profileId = intent.getStringExtra("widget_profile_id_sleep");
                if (!TextUtils.isEmpty(profileId)) {
                    for (int id : appWidgetIds) {

                        String profileWidget = SharedPrefUtil.getInstance().getString("widget_selected_profile" + id,
                                "");
                        Log.d("sleep Widget", "on cancel id from not " +profileId+" profileWidget "+profileWidget);
                        // Widgets with no saved profile are skipped before the comparison.
                        if(!TextUtils.isEmpty(profileWidget)) {
                            if (profileId.equalsIgnoreCase(profileWidget)) {
                                SleepWidgetUtil.cancelSleepProgressUpdate(id);
                                SleepWidgetUtil.setViewForStartViewFromStopCancel(context, views, id, appWidgetManager, sizeType, profileWidget);
                                appWidgetManager.updateAppWidget(id, views);
                            }
                        }
                    }
                }
                break;
            }
            case "action_view_update_image":{

                Log.d("sleepWidget", "on updateImage ");
                if(Global.getApiKey(BaseContext.getBaseContext())==null){
                    TrackerWidgetUtil.sendLogoutAction(context);
                    break;
                }
                for (int id : appWidgetIds) {
                    // A fresh RemoteViews for each widget keeps one widget's image and name from
                    // carrying into the next update.
                    views = new RemoteViews(context.getPackageName(), R.layout.sleep_app_widget_x4);
                    TrackerWidgetUtil.incrementalUpdateImageAndNameView(context, views, id,2);
                    appWidgetManager.updateAppWidget(id, views);
                }
                break;
            }
            case "action_view_switch_profile_one":{
                Log.d("sleep Widget", "switch profile One ");

                // Acts only on the widget named by "app_widget_id". That extra is read again for
                // the update below and falls back to 0 if absent.
                SleepWidgetUtil.setUpSwitchProfileSleepView(context, views, appWidgetId, appWidgetManager,sizeType,TrackerWidgetUtil.PROFILE_ONE);
                appWidgetManager.updateAppWidget(intent.getIntExtra("app_widget_id", 0), views);
                break;
            }
            case "action_view_switch_profile_two":{
                Log.d("sleep Widget", "switch profile two ");

                SleepWidgetUtil.setUpSwitchProfileSleepView(context, views, appWidgetId, appWidgetManager,sizeType,TrackerWidgetUtil.PROFILE_TWO);
                appWidgetManager.updateAppWidget(intent.getIntExtra("app_widget_id", 0), views);
                break;
            }
            case "action_view_start_sleep":{

                Log.d("sleep Widget", "on start sleep ");
                // Every widget whose saved profile matches this extra, ignoring case, switches to
                // the stop/cancel view; "sleep_action_from" defaults to 1.
                String profileIdStart= intent.getStringExtra("widget_selected_profile");
                int actionFrom = intent.getIntExtra("sleep_action_from",1);
                for (int id : appWidgetIds) {
                    String profileWidget = SharedPrefUtil.getInstance().getString("widget_selected_profile" + id,
                            "");

                    if(profileIdStart.equalsIgnoreCase(profileWidget)){
                        SleepWidgetUtil.setViewForStopCancelViewFromStart(context, views, id, sizeType, actionFrom);
                    }

                }
                break;
            }
            case "action_view_stop_sleep": {
                Log.d("sleep Widget", "on stop sleep ");
                // Stopping hands the finish to NorleRaLaunchActivity. This widget's refresh is
                // cancelled, the activity opens with the saved profile, the stop action and the
                // widget id, and then the widget returns to its start view.
                SleepWidgetUtil.cancelSleepProgressUpdate(appWidgetId);
                Intent intentEntry = new Intent(context, NorleRaLaunchActivity.class);
                intentEntry.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String savedProfileId = SharedPrefUtil.getInstance().getString("widget_selected_profile" + appWidgetId,
                        "");
                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a
                // receiver context rather than from an activity.
                intentEntry.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentEntry.putExtra("go_to_screen", NorleRaUtil.SLEEP_TRACKER_WIDGET);
                intentEntry.putExtra("go_to_profile", savedProfileId);
                intentEntry.putExtra("sleep_tracker_action_key", NorleRaUtil.SLEEP_TRACKER_ACTION_STOP);
                intentEntry.putExtra("selected_sleep_widget_id", appWidgetId);
                context.startActivity(intentEntry);
                SleepWidgetUtil.setViewForStartViewFromStopCancel(context, views, appWidgetId, appWidgetManager, sizeType,savedProfileId);
                appWidgetManager.updateAppWidget(intent.getIntExtra("app_widget_id", 0), views);
                break;
            }
            case "action_view_cancel_sleep":{
                Log.d("sleep Widget", "on cancel ");

                // Cancelling finishes here without opening the app. Apart from cancelling the
                // refresh, nothing happens when the widget has no saved profile.
                SleepWidgetUtil.cancelSleepProgressUpdate(appWidgetId);
                String profileIdLocal = SharedPrefUtil.getInstance().getString("widget_selected_profile" + appWidgetId,
                        "");
                if(!TextUtils.isEmpty(profileIdLocal)) {

                    SleepWidgetUtil.setViewForStartViewFromStopCancel(context, views, appWidgetId, appWidgetManager, sizeType, profileIdLocal);
                    appWidgetManager.updateAppWidget(intent.getIntExtra("app_widget_id", 0), views);
                    NotificationManagerCompat notificationManagerCompat =
                            NotificationManagerCompat.from(BaseContext.getBaseContext());
                    // The notification id is the profile UUID's hash plus SLEEP_NOTIFICATION_ID,
                    // giving each profile its own notification. UUID.fromString throws
                    // IllegalArgumentException for an id that is not in UUID form.
                    notificationManagerCompat.cancel(UUID.fromString(profileIdLocal).hashCode() + NorleRaUtil.SLEEP_NOTIFICATION_ID);
                    // Zeroing the stored start and end times clears the session kept for this
                    // profile.
                    SharedPrefUtil.getInstance().putInt(profileIdLocal + "sleep_start_time",0);
                    SharedPrefUtil.getInstance().putInt(profileIdLocal + "sleep_end_time",0);
                }
                break;
            }
            case "action_view_update_progress_sleep": {
                LogUtil.d("sleep Widget", "on update of progress");
                if(Global.getApiKey(BaseContext.getBaseContext())==null){
                    TrackerWidgetUtil.sendLogoutAction(context);
                    break;
                }
                // Sent by the alarm that SleepProgressUpdateAlarm sets for one widget, defaulting
                // to 0. Only that widget is redrawn, and only if it still belongs to this
                // provider, so the id of a removed widget matches nothing.
                int selctedWidgetId =intent.getIntExtra("selected_sleep_widget_id",0);
                LogUtil.d("sleep Widget", "selctedWidgetId");
                for (int id : appWidgetIds) {
                    if(selctedWidgetId == id) {
                        LogUtil.d("sleep Widget", "selctedWidgetId match");
                        SleepWidgetUtil.setprogressView(context,views,selctedWidgetId,appWidgetManager,sizeType);
                    }

                }

                break;
            }
            default:
                break;

        }
        }
        super.onReceive(context, intent);
    }


    /**
     * Replaces the widget with the no-data layout and a login message, and a tap anywhere opens
     * StartActivity. The request code appWidgetId + 120 keeps each widget's PendingIntent
     * distinct, because identical intents with the same request code resolve to one PendingIntent.
     * FLAG_IMMUTABLE is added only from API 23, where it first exists.
     */
    private void setLogoutView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sleep_app_widget_x4);
        SleepWidgetUtil.setNoDataView(views);

        views.setTextViewText(R.id.sleep_error_message, BaseContext.getBaseContext().getString(R.string.sleep_widget_login_msg));

        Intent intent = new Intent(context, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.sleep_parent_layout, PendingIntent.getActivity(context, appWidgetId + 120, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT :
                        PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Disposing pending profile loads stops a late result from redrawing over the logout view.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Draws the no-data layout with the disable message and passes a null PendingIntent, so
     * tapping the widget does nothing. Pending profile loads are then disposed.
     */
    private void setDisabledView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Log.d("Tracker Widget", "on disable");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sleep_app_widget_x4);
        SleepWidgetUtil.setNoDataView(views);

        views.setTextViewText(R.id.sleep_error_message, BaseContext.getBaseContext().getString(R.string.tracker_widget_disable_msg));


        views.setOnClickPendingIntent(R.id.sleep_parent_layout, null);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }

    /**
     * Draws the same no-data layout with the baby tracker message, and a tap opens
     * NorleRaLaunchActivity. The offset 68 differs from logout's 120, so for widget 5 the two tap
     * intents use request codes 73 and 125.
     */
    private void setNoProfileView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sleep_app_widget_x4);
        SleepWidgetUtil.setNoDataView(views);

        views.setTextViewText(R.id.sleep_error_message, BaseContext.getBaseContext().getString(R.string.sleep_widget_baby_tracker_msg));
        Intent intent = new Intent(context, NorleRaLaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.sleep_parent_layout, PendingIntent.getActivity(context, appWidgetId + 68, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT :
                        PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Stop pending work and cancel the progress updates of the deleted widgets.
        super.onDeleted(context, appWidgetIds);
        if(compositeDisposable!=null) {
            compositeDisposable.dispose();
        }
        for (int appWidgetId : appWidgetIds) {
            // Cancels through SleepProgressUpdateScheduler, i.e. job id 1092 plus each deleted
            // widget's id; widget 12 maps to job 1104.
            SleepProgressUpdateScheduler.getInstance().cancelSleepProgressUpdate(appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs once, when the last instance of this provider is removed.
        TrackerWidgetUtil.clearDisposable();
    }
}
