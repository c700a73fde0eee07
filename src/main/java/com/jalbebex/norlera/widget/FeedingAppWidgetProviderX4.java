/*
 * Runs the large feeding-tracker home-screen widget and shares its logic with subclasses through
 * three protected methods: widgetLayout, widgetType and widgetSize. On each update it first checks
 * for an API key, then loads all baby profiles off the main thread. It picks and saves one profile
 * per widget under "widget_selected_profile" plus the widget id, draws that profile, and starts a
 * data fetch for it. Custom broadcast actions handled in onReceive redraw the image and name,
 * start fetches, put new time text on widgets bound to a given profile, or switch every widget to
 * a login or no-profile view. Removing widgets cancels the scheduled fetch jobs through
 * FeedingWidgetDataUpdateScheduler.
 */
package com.jalbebex.norlera.widget;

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

import com.syvalia.R;
import com.syvalia.StartActivity;
import com.jalbebex.HubbleApplication;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileRepository;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.calrizo.syvalia.ui.Global;
import com.util.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FeedingAppWidgetProviderX4 extends AppWidgetProvider {

    /**
     * Built from getClass(), so a subclass logs under its own class name.
     */
    private final String TAG = getClass().getName();

    /**
     * Holds only the most recent profile query; each setUpProfile call overwrites it, and
     * onDeleted disposes whatever it holds.
     */
    private Disposable disposable;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("feedingWidget", "on update for ");
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each widget is set up on its own, and its views are pushed only when the
            // asynchronous profile query in setUpProfile emits.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // onEnabled runs when the first widget of this provider is placed, so analytics records
        // one event per provider, not one per widget.
        HubbleApplication.getAnalyticsManager().trackFeedingWidget(widgetSize());
    }

    private void updateAppWidget(Context context, AppWidgetManager
            appWidgetManager, int appWidgetId) {
        Log.d("feedingWidget", "before setUpProfile");

        String apiKey = Global.getApiKey(BaseContext.getBaseContext());
        // A null API key counts as logged out; nothing is drawn here, and the logout handling is
        // left to TrackerWidgetUtil.sendLogoutAction.
        if (apiKey == null) {

            TrackerWidgetUtil.sendLogoutAction(context);
            return;
        }
        // A fresh RemoteViews is filled in the callback and pushed as a full update, so it
        // replaces whatever the widget showed before.
        RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout());

        setUpProfile(context, views, appWidgetId);

    }


    public void setUpProfile(Context context, RemoteViews views, final int appWidgetId) {
        // The profile query runs on the io scheduler and its result is delivered on the main
        // thread, where the RemoteViews are filled and pushed.
        disposable = BabyProfileRepository.getInstance((HubbleApplication) BaseContext.getBaseContext())
                .getAllProfileIdName().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(babyProfileIdNames -> {
                    if (babyProfileIdNames != null && babyProfileIdNames.size() > 0) { //Profile is added
                        // The preference key is per widget, e.g. widget 42 reads
                        // "widget_selected_profile42"; the empty default means no profile was
                        // saved yet.
                        String savedId = SharedPrefUtil.getInstance().getString("widget_selected_profile" + appWidgetId, "");
                        String savedProfileId = savedId; //Default

                        // Falls back to the first profile when there is only one, when none is
                        // saved, or when the saved one is no longer in the list. For example, with
                        // profiles [A, B] and a saved id of a deleted profile, A is chosen and
                        // saved, so later actions that read the key find A.
                        if (babyProfileIdNames.size() == 1 || TextUtils.isEmpty(savedId) || !TrackerWidgetUtil.isProfilePresent(babyProfileIdNames, savedId)) {
                            //Probably first widget added, choose the first profile
                            savedProfileId = babyProfileIdNames.get(0).getBabyProfileId().toString();
                            SharedPrefUtil.getInstance().putString("widget_selected_profile" + appWidgetId, savedProfileId);
                        }

                        Log.d("rebootTest","before setUpfeedingwidegt");
                        // Both view setups must run before the push below, since a RemoteViews
                        // only reaches the widget when it is passed to updateAppWidget.
                        FeedingWidgetUtil.setUpFeedingWidget(context, views, appWidgetId, widgetType());
                        TrackerWidgetUtil.setUpImageForProfile(context, views, appWidgetId, savedProfileId, babyProfileIdNames, widgetType());

                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        // The widget is pushed before the feeding-data fetch starts, so it shows
                        // the profile while the data is still loading.
                        appWidgetManager.updateAppWidget(appWidgetId, views);

                        //Fetch the current tracking data and update the widget
                        FeedingWidgetUtil.startFetchingFeedingData(context,savedProfileId);
                    } else { //No profile added
                        // Reached for both a null and an empty profile list.
                        TrackerWidgetUtil.sendNoProfileAction(context);
                    }

                }, e -> Log.d(TAG, "Error:" + e.getMessage()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent or action skips the custom actions but still reaches super.onReceive
        // below, which dispatches the standard widget broadcasts to onUpdate, onDeleted, onEnabled
        // and onDisabled.
        if (intent != null && intent.getAction() != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, getClass());
            // Only widget ids registered for this provider's runtime class are returned, so each
            // subclass acts only on its own widgets.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            String action = intent.getAction();
            // Any action not listed here falls through silently and is left to super.onReceive.
            switch (action) {
                case "action_view_update_image":
                    Log.d("feedingWidget", "on update image ");
                    String apiKey = Global.getApiKey(BaseContext.getBaseContext());
                    if (apiKey == null) {

                        TrackerWidgetUtil.sendLogoutAction(context);
                        break;
                    }

                    for (int appWidgetId : appWidgetIds) {
                        RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout());
                        // Every widget of this provider gets its own fresh RemoteViews, and each
                        // one is pushed right after it is filled.
                        TrackerWidgetUtil.incrementalUpdateImageAndNameView(context, views, appWidgetId, widgetType());
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                    break;
                case "action_update_time":
                    Log.d("feedingWidget", "action  update to fetch  data");
                    String token = Global.getApiKey(BaseContext.getBaseContext());
                    if (token == null) {

                        TrackerWidgetUtil.sendLogoutAction(context);
                        break;
                    }
                    for (int appWidgetId : appWidgetIds) {
                        // Widgets with no saved profile are skipped. Two widgets saved to the same
                        // profile each start their own fetch.
                        String profileId = SharedPrefUtil.getInstance().getString("widget_selected_profile" + appWidgetId, "");
                        if (!TextUtils.isEmpty(profileId)) {
                            FeedingWidgetUtil.startFetchingFeedingData(context, profileId);
                        }
                    }
                    break;
                case "action_view_update_time":
                    String tokenKey = Global.getApiKey(BaseContext.getBaseContext());
                    if (tokenKey == null) {

                        TrackerWidgetUtil.sendLogoutAction(context);
                        break;
                    }
                    Log.d("feedingWidget", "get update feeding time");
                    // The text is used exactly as it arrives in the intent, and it may be null if
                    // the extra is absent.
                    String timeText = intent.getStringExtra("widget_time_text");

                    String profileIdToStartUpdate = intent.getStringExtra("widget_profile_id_feeding");
                    // An empty or missing profile extra updates no widget. Matching is
                    // case-insensitive: with widgets 5 and 9 saved to profiles A and B and an
                    // extra of "a", only widget 5 gets the new text.
                    if (!TextUtils.isEmpty(profileIdToStartUpdate)) {
                        for (int appWidgetId : appWidgetIds) {
                            String profileId = SharedPrefUtil.getInstance().getString("widget_selected_profile" + appWidgetId, "");
                            if (profileId.equalsIgnoreCase(profileIdToStartUpdate)) {
                                LogUtil.d("feedingWidget", "on update text view x4 " + timeText);
                                RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout());
                                // Visibility is set together with the text because this
                                // RemoteViews is pushed as one update.
                                views.setViewVisibility(R.id.feeding_widget_time_text, View.VISIBLE);
                                views.setTextViewText(R.id.feeding_widget_time_text, timeText);
                                TrackerWidgetUtil.incrementalUpdateView(context, views, appWidgetId, widgetType());
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                            }
                        }

                    }

                    break;
                // This case does not check the API key, because it is the view shown when the key
                // is gone.
                case "action_view_logout":
                    Log.d("feedingWidget", "on logout ");
                    for (int appWidgetId : appWidgetIds) {
                        setLogoutView(context, appWidgetManager, appWidgetId);
                    }
                    break;
                case "action_view_no_profile":
                    Log.d("feedingWidget", "no profile ");
                    String apikey = Global.getApiKey(BaseContext.getBaseContext());
                    if (apikey == null) {

                        TrackerWidgetUtil.sendLogoutAction(context);
                        break;
                    }
                    for (int appWidgetId : appWidgetIds) {
                        setNoProfileView(context, appWidgetManager, appWidgetId);
                    }
                    break;
            }
        }
        // Runs for every intent, after any custom handling above.
        super.onReceive(context, intent);
    }

    private void setLogoutView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout());
        // Starts from the no-data state and then replaces its message with the login prompt.
        FeedingWidgetUtil.setNoDataView(views, appWidgetId);
        views.setTextViewText(R.id.feeding_error_message, BaseContext.getBaseContext().getString(R.string.feeding_widget_login_msg));

        Intent intent = new Intent(context, StartActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing StartActivity to the front by closing any
        // activities above it, instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE only exists from API 23, and Android 12 and later require every
        // PendingIntent to declare its mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code keeps each widget's PendingIntent separate, so FLAG_UPDATE_CURRENT does
        // not merge them across widgets; for example, widget 7 gets request code 127.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId + 120 /*Request code*/, intent, flag);

        views.setOnClickPendingIntent(R.id.feeding_widget_top, pendingIntent);
        views.setOnClickPendingIntent(R.id.feeding_widget_logo, pendingIntent);
        views.setOnClickPendingIntent(R.id.feeding_widget_tracking_time, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    private void setDisabledView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout());
        FeedingWidgetUtil.setNoDataView(views, appWidgetId);
        // Unlike the login and no-profile views, this sets no tap target; it passes null for the
        // top and logo areas and does not touch the tracking-time area.
        views.setTextViewText(R.id.feeding_error_message, BaseContext.getBaseContext().getString(R.string.tracker_widget_disable_msg));

        views.setOnClickPendingIntent(R.id.feeding_widget_top, null);
        views.setOnClickPendingIntent(R.id.feeding_widget_logo, null);

        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    private void setNoProfileView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout());
        FeedingWidgetUtil.setNoDataView(views, appWidgetId);
        // The message asks the user to set up baby tracking, and a tap on any of the three areas
        // below opens NorleRaLaunchActivity.
        views.setTextViewText(R.id.feeding_error_message, BaseContext.getBaseContext().getString(R.string.feeding_widget_baby_tracker_msg));


        Intent intent = new Intent(context, NorleRaLaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Uses an offset of 90 where the login view uses 120, so widget 7 gets request code 97
        // here.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId + 90 /*Request code*/, intent, flag);

        views.setOnClickPendingIntent(R.id.feeding_widget_top, pendingIntent);
        views.setOnClickPendingIntent(R.id.feeding_widget_logo, pendingIntent);
        views.setOnClickPendingIntent(R.id.feeding_widget_tracking_time, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);


    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Disposing stops a pending profile query from pushing views after widgets are removed.
        if (disposable != null) disposable.dispose();
        // When no feeding widget of either size is left, cancel the scheduled data updates of the
        // removed ones; a widget of the other size may share their profile's job.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager.getAppWidgetIds(new ComponentName(context, FeedingAppWidgetProviderX2.class)).length == 0
                && appWidgetManager.getAppWidgetIds(new ComponentName(context, FeedingAppWidgetProviderX4.class)).length == 0) {
            for (int widgetId : appWidgetIds) {
                // The job to cancel is found through the removed widget's saved profile; the
                // preference entry itself is not cleared here.
                FeedingWidgetDataUpdateScheduler.getInstance().cancelFeedingDataUpdate(widgetId);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Cancel the scheduled data updates of all widgets of this kind
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, getClass());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // The jobs are found through the profile saved for each widget id still listed for this
        // provider.
        for (int widgetId : appWidgetIds) {
            FeedingWidgetDataUpdateScheduler.getInstance().cancelFeedingDataUpdate(widgetId);
        }
        TrackerWidgetUtil.clearDisposable();
    }



    /** The widget's layout; the 2x2 provider overrides it. */
    protected int widgetLayout() {
        return R.layout.feeding_app_widget_x4;
    }

    /** The widget type the widget utilities take: 1 for this 4x2 widget. */
    protected int widgetType() {
        // Every FeedingWidgetUtil and TrackerWidgetUtil call in this class receives this value.
        return TrackerWidgetUtil.FEEDING_LARGE_WIDGET;
    }

    /** The size reported to analytics when the first widget is placed. */
    protected String widgetSize() {
        return "large";
    }
}
