/*
 * Handles button broadcasts from the feeding home-screen widgets in two layouts. It runs the
 * breast (left and right) and bottle timers, switches the shown baby profile, and starts saving a
 * finished feed. onReceive reads the widget id, size, profile and source from the intent, then
 * dispatches on the action to private helpers. These change per-widget timer maps in
 * FeedingWidgetUtil, optionally mirror the change into the per-profile FeedingWidgetProperty
 * store, and push new RemoteViews through AppWidgetManager. Timers are kept as Chronometer bases
 * on the SystemClock.elapsedRealtime clock plus accumulated durations, with state 1 for running
 * and 2 for paused. Breast saves go through a profile lookup and a JobIntentService, while bottle
 * saves open the launch activity with the measured time.
 */
package com.jalbebex.norlera.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileRepository;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.calrizo.syvalia.ui.Global;
import com.util.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Holds no timer state of its own: everything it changes lives in the static maps of
 * FeedingWidgetUtil and in the FeedingWidgetProperty instance, so each broadcast sees the state
 * left by earlier ones.
 */
public class FeedingWidgetReceiver extends BroadcastReceiver {

    private final String TAG = FeedingWidgetReceiver.class.getName();

    public FeedingWidgetReceiver() {
        // Empty constructor
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // When Global reports no API key, control passes to TrackerWidgetUtil.sendLogoutAction
            // and returns before any extra is read, so no timer, view or stored state changes.
            if (Global.getApiKey(BaseContext.getBaseContext()) == null) {
                TrackerWidgetUtil.sendLogoutAction(context);
                return;
            }
            // Missing extras default to 0; the widget id is the key into the FeedingWidgetUtil
            // maps and into the widget_selected_profile<id> preference.
            int appWidgetId = intent.getIntExtra("app_widget_id", 0);
            int widgetType =
                    intent.getIntExtra("tracker_widget_type", 0);

            // from defaults to 1. Only when it is 1 do the timer, save and cancel handlers fan out
            // to matching widgets of both sizes and write changes into FeedingWidgetProperty; any
            // other value touches just the sending widget and its in-memory state.
            int from = intent.getIntExtra("feeding_action_from", 1);

            RemoteViews remoteViews =
                    new RemoteViews(context.getPackageName(), R.layout.feeding_app_widget_x2);
            // The small layout goes with height 55; a FEEDING_LARGE_WIDGET type swaps in the x4
            // layout and height 70. The height is read only by the switchProfile calls.
            int appWidgetHeight = 55;
            if (widgetType == TrackerWidgetUtil.FEEDING_LARGE_WIDGET) {
                appWidgetHeight = 70;
                remoteViews =
                        new RemoteViews(context.getPackageName(), R.layout.feeding_app_widget_x4);
            }

            String selectedProfile =
                    intent.getStringExtra("widget_selected_profile");

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // The profile this widget currently shows, or an empty string when none is stored.
            // Most single-widget paths act only when it equals the intent's profile, ignoring
            // letter case.
            String selectedProfileFromSharedPrefs =
                    SharedPrefUtil.getInstance()
                            .getString("widget_selected_profile" + appWidgetId, "");
            // Ids of all placed widgets of each size, used for the fan-out when from is 1; a size
            // with no placed widgets gives an empty array, and its loop does nothing.
            int[] appWidgetIdsForTwoByTwo =
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, FeedingAppWidgetProviderX2.class));
            int[] appWidgetIdsForTwoByFour =
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, FeedingAppWidgetProviderX4.class));

            // One RemoteViews per size is built here and shared by every matching widget of that
            // size in the loops. remoteViews above serves only the sending widget.
            RemoteViews remoteViewsFor2by2 =
                    new RemoteViews(context.getPackageName(), R.layout.feeding_app_widget_x2);

            RemoteViews remoteViewsFor2by4 =
                    new RemoteViews(context.getPackageName(), R.layout.feeding_app_widget_x4);

            String intentAction = intent.getAction();
            // Dispatches on the action string; an action not listed here has no effect.
            switch (intentAction) {
                case "action_view_right_timer":
                    // From source 1 the right timer is toggled on every widget, of either size,
                    // whose stored profile equals the intent's, passing type 0 for the small
                    // layout and 1 for the large one. Each id has its own in-memory timer, so each
                    // toggles from its own state, and with several matches the profile's stored
                    // values are written once per widget, the last one kept.
                    if (from == 1) {
                        //for 2by2
                        for (int id : appWidgetIdsForTwoByTwo) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                setRightTimerView(selectedProfile, id, remoteViewsFor2by2, from,
                                        0, appWidgetManager);
                            }
                        }

                        // for 2by4
                        for (int id : appWidgetIdsForTwoByFour) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                setRightTimerView(selectedProfile, id, remoteViewsFor2by4, from,
                                        1, appWidgetManager);
                            }
                        }

                    } else {
                        // Other sources toggle only the sending widget, and only while it still
                        // shows the intent's profile.
                        if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs)) {
                            setRightTimerView(selectedProfile, appWidgetId, remoteViews, from,
                                    widgetType, appWidgetManager);
                        }
                    }

                    break;
                // Same fan-out as the right-timer case, calling setLeftTimerView instead.
                case "action_view_left_timer":
                    if (from == 1) {
                        //for 2by2
                        for (int id : appWidgetIdsForTwoByTwo) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                setLeftTimerView(selectedProfile, id, remoteViewsFor2by2, from,
                                        0, appWidgetManager);
                            }
                        }

                        // for 2by4
                        for (int id : appWidgetIdsForTwoByFour) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                setLeftTimerView(selectedProfile, id, remoteViewsFor2by4, from,
                                        1, appWidgetManager);
                            }
                        }
                    } else {
                        if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs)) {
                            setLeftTimerView(selectedProfile, appWidgetId, remoteViews, from,
                                    widgetType, appWidgetManager);
                        }
                    }

                    break;
                // Both feed views are returned to their initial state before the profile switch.
                // Feeding data is then fetched for the profile stored for this widget, read after
                // switchProfile rather than from the value captured earlier, so any value
                // switchProfile stores there is the one used.
                case "action_view_switch_profile_one":
                    FeedingWidgetUtil.setViewForInitialViewFromBottleFeedView(remoteViews,
                            appWidgetId);
                    FeedingWidgetUtil.setViewForInitialViewFromBreastFeedView(remoteViews,
                            appWidgetId);
                    // The two switch-profile cases differ only in the value passed here, PROFILE_ONE
                    // or PROFILE_TWO.
                    TrackerWidgetUtil.switchProfile(remoteViews,
                            TrackerWidgetUtil.PROFILE_ONE, appWidgetId,
                            appWidgetHeight, appWidgetManager);
                    FeedingWidgetUtil.startFetchingFeedingData(context,
                            SharedPrefUtil.getInstance()
                                    .getString("widget_selected_profile" + appWidgetId,
                                            ""));
                    // The id is read from the intent again; it equals appWidgetId, including the 0
                    // default.
                    int appWidgetId1 =
                            intent.getIntExtra("app_widget_id", 0);
                    appWidgetManager.updateAppWidget(appWidgetId1, remoteViews);
                    break;
                case "action_view_switch_profile_two":
                    FeedingWidgetUtil.setViewForInitialViewFromBottleFeedView(remoteViews,
                            appWidgetId);
                    FeedingWidgetUtil.setViewForInitialViewFromBreastFeedView(remoteViews,
                            appWidgetId);
                    TrackerWidgetUtil.switchProfile(remoteViews,
                            TrackerWidgetUtil.PROFILE_TWO, appWidgetId,
                            appWidgetHeight, appWidgetManager);
                    FeedingWidgetUtil.startFetchingFeedingData(context,
                            SharedPrefUtil.getInstance()
                                    .getString("widget_selected_profile" + appWidgetId,
                                            ""));
                    appWidgetId1 =
                            intent.getIntExtra("app_widget_id", 0);
                    appWidgetManager.updateAppWidget(appWidgetId1, remoteViews);
                    break;
                // A breast save first measures and submits the feed for the sending widget if it
                // still shows the intent's profile, then redraws. With source 1 it redraws every
                // matching widget of both sizes; otherwise it redraws the sending widget without a
                // profile check.
                case "action_view_save_breast_feed":
                    if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs)) {
                        setAndSaveBFView(context, selectedProfile, appWidgetId, remoteViews, from, widgetType, appWidgetManager);
                    }

                    if (from == 1) {
                        //for 2by2
                        for (int id : appWidgetIdsForTwoByTwo) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                reloadBreastFeedView(context, selectedProfile, id, remoteViewsFor2by2, from, 0, appWidgetManager);
                            }
                        }

                        // for 2by4
                        for (int id : appWidgetIdsForTwoByFour) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                reloadBreastFeedView(context, selectedProfile, id, remoteViewsFor2by4, from, 1, appWidgetManager);
                            }
                        }

                    } else {
                        reloadBreastFeedView(context, selectedProfile, appWidgetId, remoteViews, from, widgetType, appWidgetManager);
                    }
                    break;
                // The stored profile, not the intent's, is passed on; after the check the two
                // differ at most in letter case.
                case "action_view_save_bottle_feed":

                    if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs)) {
                        setAndSaveBottleFeedView(context, selectedProfileFromSharedPrefs, appWidgetId, from);
                    }
                    if (from == 1) {
                        //for 2by2
                        for (int id : appWidgetIdsForTwoByTwo) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                reloadBottleView(context, id, remoteViewsFor2by2, 0, appWidgetManager);
                            }
                        }

                        // for 2by4
                        for (int id : appWidgetIdsForTwoByFour) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                reloadBottleView(context, id, remoteViewsFor2by4, 1, appWidgetManager);
                            }
                        }
                    } else {
                        if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs)) {
                            reloadBottleView(context, appWidgetId, remoteViews, widgetType, appWidgetManager);
                        }
                    }
                    break;
                // Cancel clears the profile's persisted bottle timer only for source 1 and saves
                // it, then returns matching widgets to the initial bottle view.
                case "action_view_cancel_bottle_feed":
                    if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs) && from == 1) {
                        // reset
                        FeedingWidgetProperty.getInstance().resetBottleCache(selectedProfileFromSharedPrefs);
                        FeedingWidgetProperty.getInstance().saveTrackerProperty();
                    }
                    if (from == 1) {
                        //for 2by2
                        for (int id : appWidgetIdsForTwoByTwo) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                reloadBottleView(context, id, remoteViewsFor2by2, 0, appWidgetManager);
                            }
                        }

                        // for 2by4
                        for (int id : appWidgetIdsForTwoByFour) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                reloadBottleView(context, id, remoteViewsFor2by4, 1, appWidgetManager);
                            }
                        }
                    } else {
                        if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs)) {
                            reloadBottleView(context, appWidgetId, remoteViews, widgetType, appWidgetManager);
                        }
                    }
                    break;
                // Cancel clears both the left and right persisted timers of the profile with one
                // save, for source 1 only, then redraws as the breast save case does.
                case "action_view_cancel_breast_feed":
                    if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs) && from == 1) {
                        // reset
                        FeedingWidgetProperty.getInstance().resetLeftCache(selectedProfileFromSharedPrefs);
                        FeedingWidgetProperty.getInstance().resetRightCache(selectedProfileFromSharedPrefs);
                        FeedingWidgetProperty.getInstance().saveTrackerProperty();
                    }
                    if (from == 1) {
                        //for 2by2
                        for (int id : appWidgetIdsForTwoByTwo) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                reloadBreastFeedView(context, selectedProfile, id, remoteViewsFor2by2, from, 0, appWidgetManager);
                            }
                        }

                        // for 2by4
                        for (int id : appWidgetIdsForTwoByFour) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                reloadBreastFeedView(context, selectedProfile, id, remoteViewsFor2by4, from, 1, appWidgetManager);
                            }
                        }

                    } else {
                        if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs)) {
                            reloadBreastFeedView(context, selectedProfile, appWidgetId, remoteViews, from, widgetType, appWidgetManager);
                        }
                    }
                    break;
                // Toggles the bottle timer with the same fan-out as the breast timers;
                // setBottleTimerView takes no layout type.
                case "action_view_bottle_timer":
                    if (from == 1) {
                        //for 2by2
                        for (int id : appWidgetIdsForTwoByTwo) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                setBottleTimerView(selectedProfile, id, remoteViewsFor2by2,
                                        from, appWidgetManager);
                            }
                        }
                        // for 2by4
                        for (int id : appWidgetIdsForTwoByFour) {
                            String selectedProfileFromSharedPrefs1 =
                                    SharedPrefUtil.getInstance()
                                            .getString("widget_selected_profile" + id, "");
                            if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs1)) {
                                setBottleTimerView(selectedProfile, id, remoteViewsFor2by4, from,
                                        appWidgetManager);
                            }
                        }
                    } else {
                        if (selectedProfile.equalsIgnoreCase(selectedProfileFromSharedPrefs)) {
                            setBottleTimerView(selectedProfile, appWidgetId, remoteViews, from,
                                    appWidgetManager);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Toggles the left breast timer of one widget between running (state 1) and paused (state 2);
     * an absent state counts as 0 and starts it. leftTime holds the accumulated duration while
     * paused, and leftTimeBase holds the Chronometer base while running, both in elapsedRealtime
     * milliseconds. Starting the left side first pauses a running right side, so starting one side
     * never leaves the other counting. The view is then filled with the left/right values and
     * pushed once.
     */
    private void setLeftTimerView(String selectedProfile, int appWidgetId, RemoteViews remoteViews, int from, int widgetType, AppWidgetManager appWidgetManager) {
        Log.d("testfeedwidget", "setTimer");
        int leftTimerState = 0;
        if (FeedingWidgetUtil.leftTimerState.containsKey(appWidgetId)) {
            leftTimerState = FeedingWidgetUtil.leftTimerState.get(appWidgetId);
        }

        long storedLeftEpoch = 0;
        if (FeedingWidgetUtil.leftTime.containsKey(appWidgetId)) {
            storedLeftEpoch = FeedingWidgetUtil.leftTime.get(appWidgetId);
        }
        // The base is set so the Chronometer shows the stored duration at once: with 45,000 ms
        // stored and elapsedRealtime at 1,000,000, the base is 955,000 and the display resumes at
        // 0:45. With nothing stored the base is now, and it starts at 0:00.
        long newLeftBaseForPauseAndResume = SystemClock.elapsedRealtime() - storedLeftEpoch;
        if (leftTimerState == 0 || leftTimerState == 2) {
            // The breast layout is applied only the first time this widget gets a view type; later
            // toggles keep whatever layout is set.
            if (!FeedingWidgetUtil.viewType.containsKey(appWidgetId)) {
                FeedingWidgetUtil.viewType.put(appWidgetId, 1);
                FeedingWidgetUtil.setViewForBreastFeed(remoteViews);
            }
            // A running right timer is paused: now minus its base goes into rightTime, and its
            // button offers resume. For source 1 the right side's persisted duration and state
            // change as well, and the saveTrackerProperty call below writes them.
            if (FeedingWidgetUtil.rightTimerState.containsKey(appWidgetId)
                    && FeedingWidgetUtil.rightTimerState.get(appWidgetId) == 1) {
                FeedingWidgetUtil.rightTimerState.put(appWidgetId, 2);
                long rightTimeBaseForId = 0;
                if (FeedingWidgetUtil.rightTimeBase.containsKey(appWidgetId)) {
                    rightTimeBaseForId = FeedingWidgetUtil.rightTimeBase.get(appWidgetId);
                }
                long storedRightEpoch = SystemClock.elapsedRealtime() - rightTimeBaseForId;
                FeedingWidgetUtil.rightTime.put(appWidgetId, storedRightEpoch);
                remoteViews.setTextViewText(R.id.feeding_right_btn, BaseContext.getBaseContext().getString(R.string.resume));
                if (from == 1) {
                    FeedingWidgetProperty.getInstance().setFeedingDurationRight(selectedProfile, storedRightEpoch);
                    FeedingWidgetProperty.getInstance().setFeedingTrackerStateRight(selectedProfile, 2);
                }
            }

            FeedingWidgetUtil.leftTimerState.put(appWidgetId, 1);
            FeedingWidgetUtil.leftTimeBase.put(appWidgetId, newLeftBaseForPauseAndResume);
            // The persisted start is the same elapsedRealtime base, stored with the prior duration
            // and state 1. Code without the in-memory maps can then rebuild the time as
            // elapsedRealtime minus this start, as setAndSaveBFView does.
            if (from == 1) {
                FeedingWidgetProperty.getInstance().setFeedingStartTimeLeft(selectedProfile,
                        newLeftBaseForPauseAndResume);
                FeedingWidgetProperty.getInstance().setFeedingDurationLeft(selectedProfile,
                        storedLeftEpoch);
                FeedingWidgetProperty.getInstance().setFeedingTrackerStateLeft(selectedProfile, 1);
                FeedingWidgetProperty.getInstance().setTrackingTypeForLeft(selectedProfile);
                FeedingWidgetProperty.getInstance().saveTrackerProperty();
            }
            // The Chronometer counts up from the new base, and the left button now offers pause.
            remoteViews.setChronometer(R.id.timer, newLeftBaseForPauseAndResume, null, true);
            remoteViews.setTextViewText(R.id.feeding_left_btn, BaseContext.getBaseContext().getString(R.string.pause));
        } else {
            // Pause branch. If the base is missing, the base computed above makes dur equal the
            // stored duration. Example: base 955,000 and now 1,075,000 give 120,000 ms, shown as
            // 2:00.
            FeedingWidgetUtil.leftTimerState.put(appWidgetId, 2);
            long timeBase = newLeftBaseForPauseAndResume;
            if (FeedingWidgetUtil.leftTimeBase.containsKey(appWidgetId)) {
                timeBase = FeedingWidgetUtil.leftTimeBase.get(appWidgetId);
            }
            long dur = SystemClock.elapsedRealtime() - timeBase;
            FeedingWidgetUtil.leftTime.put(appWidgetId, dur);
            if (from == 1) {
                FeedingWidgetProperty.getInstance().setFeedingDurationLeft(selectedProfile, dur);
                FeedingWidgetProperty.getInstance().setFeedingTrackerStateLeft(selectedProfile, 2);
                FeedingWidgetProperty.getInstance().setTrackingTypeForLeft(selectedProfile);
                FeedingWidgetProperty.getInstance().saveTrackerProperty();
            }
            // A stopped Chronometer whose base is now minus the duration stays frozen on that
            // duration.
            remoteViews.setChronometer(R.id.timer,
                    SystemClock.elapsedRealtime() - FeedingWidgetUtil.leftTime.get(appWidgetId),
                    null, false);
            remoteViews.setTextViewText(R.id.feeding_left_btn, BaseContext.getBaseContext().getString(R.string.resume));
        }
        // Fills the left/right values for this widget by its layout type; the update below sends
        // all queued view changes in one push.
        FeedingWidgetUtil.setLeftRightValue(remoteViews, appWidgetId, widgetType);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Mirrors setLeftTimerView for the right side: it toggles rightTimerState, keeps rightTime and
     * rightTimeBase, and pauses a running left timer before starting the right one.
     */
    private void setRightTimerView(String selectedProfile, int appWidgetId, RemoteViews remoteViews, int from, int widgetType, AppWidgetManager appWidgetManager) {
        int rightTimerState = 0;
        if (FeedingWidgetUtil.rightTimerState.containsKey(appWidgetId)) {
            rightTimerState = FeedingWidgetUtil.rightTimerState.get(appWidgetId);
        }
        long storedRightEpoch = 0;
        if (FeedingWidgetUtil.rightTime.containsKey(appWidgetId)) {
            storedRightEpoch = FeedingWidgetUtil.rightTime.get(appWidgetId);
        }
        long newRightBaseForPauseAndResume = SystemClock.elapsedRealtime() - storedRightEpoch;
        if (rightTimerState == 0 || rightTimerState == 2) {
            if (!FeedingWidgetUtil.viewType.containsKey(appWidgetId)) {
                FeedingWidgetUtil.viewType.put(appWidgetId, 1);
                FeedingWidgetUtil.setViewForBreastFeed(remoteViews);
            }
            if (FeedingWidgetUtil.leftTimerState.containsKey(appWidgetId)
                    && FeedingWidgetUtil.leftTimerState.get(appWidgetId) == 1) {
                // The opposite side is paused as in setLeftTimerView, with sides swapped; for
                // source 1 its persisted values are written by the save call below.
                FeedingWidgetUtil.leftTimerState.put(appWidgetId, 2);
                long leftTimeBaseForId = 0;
                if (FeedingWidgetUtil.leftTimeBase.containsKey(appWidgetId)) {
                    leftTimeBaseForId = FeedingWidgetUtil.leftTimeBase.get(appWidgetId);
                }
                long storedLeftEpoch = SystemClock.elapsedRealtime() - leftTimeBaseForId;
                FeedingWidgetUtil.leftTime.put(appWidgetId, storedLeftEpoch);
                remoteViews.setTextViewText(R.id.feeding_left_btn, BaseContext.getBaseContext().getString(R.string.resume));

                if (from == 1) {
                    FeedingWidgetProperty.getInstance().setFeedingDurationLeft(selectedProfile, storedLeftEpoch);
                    FeedingWidgetProperty.getInstance().setFeedingTrackerStateLeft(selectedProfile, 2);
                }
            }
            FeedingWidgetUtil.rightTimerState.put(appWidgetId, 1);
            FeedingWidgetUtil.rightTimeBase.put(appWidgetId, newRightBaseForPauseAndResume);
            if (from == 1) {
                FeedingWidgetProperty.getInstance().setFeedingStartTimeRight(selectedProfile,
                        newRightBaseForPauseAndResume);
                FeedingWidgetProperty.getInstance().setFeedingDurationRight(selectedProfile,
                        storedRightEpoch);
                FeedingWidgetProperty.getInstance().setFeedingTrackerStateRight(selectedProfile, 1);
                FeedingWidgetProperty.getInstance().setTrackingTypeForRight(selectedProfile);
                FeedingWidgetProperty.getInstance().saveTrackerProperty();
            }
            remoteViews.setChronometer(R.id.timer, newRightBaseForPauseAndResume, null, true);
            remoteViews.setTextViewText(R.id.feeding_right_btn, BaseContext.getBaseContext().getString(R.string.pause));
        } else {
            // Pause branch; without a stored base the computed base makes dur equal the stored
            // right duration.
            FeedingWidgetUtil.rightTimerState.put(appWidgetId, 2);
            long timeBase = newRightBaseForPauseAndResume;
            if (FeedingWidgetUtil.rightTimeBase.containsKey(appWidgetId)) {
                timeBase = FeedingWidgetUtil.rightTimeBase.get(appWidgetId);
            }
            long dur = SystemClock.elapsedRealtime() - timeBase;
            FeedingWidgetUtil.rightTime.put(appWidgetId, dur);

            if (from == 1) {
                FeedingWidgetProperty.getInstance().setFeedingDurationRight(selectedProfile, dur);
                FeedingWidgetProperty.getInstance().setFeedingTrackerStateRight(selectedProfile, 2);
                FeedingWidgetProperty.getInstance().setTrackingTypeForRight(selectedProfile);
                FeedingWidgetProperty.getInstance().saveTrackerProperty();
            }
            remoteViews.setChronometer(R.id.timer,
                    SystemClock.elapsedRealtime() - FeedingWidgetUtil.rightTime.get(appWidgetId),
                    null, false);
            remoteViews.setTextViewText(R.id.feeding_right_btn, BaseContext.getBaseContext().getString(R.string.resume));
        }
        FeedingWidgetUtil.setLeftRightValue(remoteViews, appWidgetId, widgetType);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Measures the bottle time in milliseconds and, when it is not zero, opens the launch activity
     * on the feeding tracker screen. The intent carries the time, the view type extra 100 and the
     * widget id, and for source 1 the persisted bottle timer is cleared first.
     */
    private void setAndSaveBottleFeedView(Context context, String selectedProfileFromSharedPrefs, int appWidgetId, int from) {
        long bottleTimeToSave = 0;
        // With in-memory state for this widget, a running bottle time is measured from its stored
        // base up to now, and a paused one uses its stored duration. Otherwise the persisted start
        // time or duration is used, as on the breast side.
        if (FeedingWidgetUtil.bottleTimerState.containsKey(appWidgetId)) {
            long bottleTimeBaseForId = 0;
            if (FeedingWidgetUtil.bottleTimeBase.containsKey(appWidgetId)) {
                bottleTimeBaseForId = FeedingWidgetUtil.bottleTimeBase.get(appWidgetId);
            }
            if (FeedingWidgetUtil.bottleTimerState.get(appWidgetId) == 1) {
                bottleTimeToSave = SystemClock.elapsedRealtime() - bottleTimeBaseForId;
            } else {
                bottleTimeToSave = FeedingWidgetUtil.bottleTime.get(appWidgetId);
            }
        } else {
            // The persisted start is an elapsedRealtime base as written by setBottleTimerView, so
            // subtracting it from now gives the running time.
            long feedingStartTime = FeedingWidgetProperty.getInstance().getFeedingStartTimeBottle(selectedProfileFromSharedPrefs);
            if (FeedingWidgetProperty.getInstance().getFeedingTrackerStateBottle(selectedProfileFromSharedPrefs) == 1) {
                bottleTimeToSave = SystemClock.elapsedRealtime() - feedingStartTime;
            } else {
                bottleTimeToSave = FeedingWidgetProperty.getInstance().getFeedingDurationBottle(selectedProfileFromSharedPrefs);
            }
        }
        // A zero time, for instance with nothing stored for the widget or profile, shows the
        // validation message and returns with nothing cleared or launched.
        if (bottleTimeToSave == 0) {
            Toast.makeText(context,
                    BaseContext.getBaseContext().getString(R.string.validation_quantity), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // The persisted bottle timer is cleared before launching, only for source 1; the measured
        // time already travels in the intent.
        if (from == 1) {
            FeedingWidgetProperty.getInstance().resetBottleCache(selectedProfileFromSharedPrefs);
            FeedingWidgetProperty.getInstance().saveTrackerProperty();
        }
        Intent intent = new Intent(context, NorleRaLaunchActivity.class);
        // NEW_TASK is required to start an activity from a receiver's Context; CLEAR_TOP drops
        // activities above an existing launch activity in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("go_to_screen", NorleRaUtil.FEEDING_TRACKER_WIDGET);
        intent.putExtra("bottle_feeding_time", bottleTimeToSave);
        intent.putExtra("show_view_type", 100);
        intent.putExtra("selected_feeding_widget_id", appWidgetId);

        context.startActivity(intent);
    }

    /**
     * Looks up the profile by its UUID string on an IO thread and, back on the main thread,
     * enqueues the feeding data and the profile's name to TrackerWidgetJobIntentService under the
     * action actiona_save_breast_feed. The job is enqueued only for a non-null profile. Lookup
     * errors are only logged, and the caller has already cleared the persisted timers by then.
     */
    private void saveBreastFeed(FeedingData feedingData, String selectedProfileFromSharedPrefs,
                                Context context) {
        BabyProfileRepository.getInstance((HubbleApplication) (BaseContext.getBaseContext()))
                .getBabyProfileById((UUID.fromString(selectedProfileFromSharedPrefs)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    if (profile != null) {
                        Intent intent = new Intent();
                        intent.putExtra("feeding_data", feedingData);
                        intent.putExtra("widget_feeding_name", profile.getName());
                        intent.setAction("actiona_save_breast_feed");
                        JobIntentService.enqueueWork(context, TrackerWidgetJobIntentService.class,
                                TrackerWidgetUtil.TRACKER_WIDGET_JOBID, intent);
                    }
                }, throwable -> {
                    Log.d("feedingData", "Error:" + throwable.getMessage());
                });
    }

    /**
     * Toggles the bottle timer with the same base and duration arithmetic as the breast timers,
     * but with one timer and no opposite side to pause. Tracker type 4 is stored in both branches
     * for source 1 and again after them.
     */
    private void setBottleTimerView(String selectedProfileFromSharedPrefs, int appWidgetId, RemoteViews remoteViews, int from, AppWidgetManager appWidgetManager) {
        int bottleTimerState = 0;
        if (FeedingWidgetUtil.bottleTimerState.containsKey(appWidgetId)) {
            bottleTimerState = FeedingWidgetUtil.bottleTimerState.get(appWidgetId);
        }

        long storedBottleEpoch = 0;
        if (FeedingWidgetUtil.bottleTime.containsKey(appWidgetId)) {
            storedBottleEpoch = FeedingWidgetUtil.bottleTime.get(appWidgetId);
        }
        long newBottleBaseForPauseAndResume = SystemClock.elapsedRealtime() - storedBottleEpoch;
        if (bottleTimerState == 0 || bottleTimerState == 2) {
            // View type 2 selects the bottle layout, applied only the first time this widget gets
            // a view type.
            if (!FeedingWidgetUtil.viewType.containsKey(appWidgetId)) {
                FeedingWidgetUtil.viewType.put(appWidgetId, 2);
                FeedingWidgetUtil.setViewForBottleFeed(remoteViews);
            }

            remoteViews.setTextViewText(R.id.feeding_bottle_pause_btn, BaseContext.getBaseContext().getString(R.string.pause));
            FeedingWidgetUtil.bottleTimerState.put(appWidgetId, 1);
            FeedingWidgetUtil.bottleTimeBase.put(appWidgetId, newBottleBaseForPauseAndResume);
            if (from == 1) {
                FeedingWidgetProperty.getInstance().setFeedingStartTimeBottle(selectedProfileFromSharedPrefs, newBottleBaseForPauseAndResume);
                FeedingWidgetProperty.getInstance().setFeedingDurationBottle(selectedProfileFromSharedPrefs, storedBottleEpoch);
                FeedingWidgetProperty.getInstance().setFeedingTrackerStateBottle(selectedProfileFromSharedPrefs, 1);
                FeedingWidgetProperty.getInstance().setFeedingTrackerType(selectedProfileFromSharedPrefs, 4);
                FeedingWidgetProperty.getInstance().saveTrackerProperty();
            }
            remoteViews.setChronometer(R.id.timer, newBottleBaseForPauseAndResume, null, true);
        } else {
            remoteViews.setTextViewText(R.id.feeding_bottle_pause_btn, BaseContext.getBaseContext().getString(R.string.resume));
            FeedingWidgetUtil.bottleTimerState.put(appWidgetId, 2);
            long timeBase = newBottleBaseForPauseAndResume;
            if (FeedingWidgetUtil.bottleTimeBase.containsKey(appWidgetId)) {
                timeBase = FeedingWidgetUtil.bottleTimeBase.get(appWidgetId);
            }
            long dur = SystemClock.elapsedRealtime() - timeBase;
            FeedingWidgetUtil.bottleTime.put(appWidgetId, dur);
            if (from == 1) {
                FeedingWidgetProperty.getInstance().setFeedingDurationBottle(selectedProfileFromSharedPrefs, dur);
                FeedingWidgetProperty.getInstance().setFeedingTrackerStateBottle(selectedProfileFromSharedPrefs, 2);
                FeedingWidgetProperty.getInstance().setFeedingTrackerType(selectedProfileFromSharedPrefs, 4);
                FeedingWidgetProperty.getInstance().saveTrackerProperty();
            }
            remoteViews.setChronometer(R.id.timer,
                    SystemClock.elapsedRealtime() - FeedingWidgetUtil.bottleTime.get(appWidgetId),
                    null, false);
        }

        // For source 1 the tracker type is written and saved again after either branch, with the
        // same value both branches already stored.
        if (from == 1) {
            FeedingWidgetProperty.getInstance().setFeedingTrackerType(selectedProfileFromSharedPrefs, 4);
            FeedingWidgetProperty.getInstance().saveTrackerProperty();
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Redraws one widget after a breast save or cancel: an incremental refresh for its layout
     * type, the breast part returned to its initial view, then one push.
     */
    private void reloadBreastFeedView(Context context, String selectedProfileFromSharedPrefs,
                                      int currentAppWidgetId, RemoteViews remoteViews, int from,
                                      int appWidgetType, AppWidgetManager appWidgetManager) {
        TrackerWidgetUtil.incrementalUpdateView(context, remoteViews, currentAppWidgetId,
                appWidgetType);
        FeedingWidgetUtil.setViewForInitialViewFromBreastFeedView(remoteViews, currentAppWidgetId);
        appWidgetManager.updateAppWidget(currentAppWidgetId, remoteViews);
    }

    /**
     * Builds a breast FeedingData from one widget's left and right times and hands it to
     * saveBreastFeed. Each side's time comes from the widget's in-memory state when it has any: a
     * running side is measured as now minus its base, a paused side uses its stored duration.
     * Otherwise the time comes from the profile's persisted start time or duration. Times stay in
     * milliseconds until converted to seconds for FeedingData.
     */
    private void setAndSaveBFView(Context context, String selectedProfileInIntent, int currentAppWidgetId, RemoteViews remoteViews,
                                  int from, int appWidgetType, AppWidgetManager appWidgetManager) {
        long leftTimeBaseForId = 0;
        long leftTimeToSave = 0;
        if (FeedingWidgetUtil.leftTimerState.containsKey(currentAppWidgetId)) {
            if (FeedingWidgetUtil.leftTimeBase.containsKey(currentAppWidgetId)) {
                leftTimeBaseForId = FeedingWidgetUtil.leftTimeBase.get(currentAppWidgetId);
            }
            if (FeedingWidgetUtil.leftTimerState.get(currentAppWidgetId) == 1) {
                leftTimeToSave = SystemClock.elapsedRealtime() - leftTimeBaseForId;
            } else {
                leftTimeToSave = FeedingWidgetUtil.leftTime.get(currentAppWidgetId);
            }
            LogUtil.d("feedingWidget", "leftTimeBaseForId3: " + leftTimeBaseForId + "leftTimeToSave: " + leftTimeToSave);

        } else {
            long feedingStartTime = FeedingWidgetProperty.getInstance().getFeedingStartTimeLeft(selectedProfileInIntent);
            if (FeedingWidgetProperty.getInstance().getFeedingTrackerStateLeft(selectedProfileInIntent) == 1) {
                leftTimeToSave = SystemClock.elapsedRealtime() - feedingStartTime;
            } else {
                leftTimeToSave = FeedingWidgetProperty.getInstance().getFeedingDurationLeft(selectedProfileInIntent);
            }
        }

        long rightTimeBaseForId = 0;
        long rightTimeToSave = 0;
        if (FeedingWidgetUtil.rightTimerState.containsKey(currentAppWidgetId)) {
            if (FeedingWidgetUtil.rightTimeBase.containsKey(currentAppWidgetId)) {
                rightTimeBaseForId = FeedingWidgetUtil.rightTimeBase.get(currentAppWidgetId);
            }
            if (FeedingWidgetUtil.rightTimerState.get(currentAppWidgetId) == 1) {
                rightTimeToSave = SystemClock.elapsedRealtime() - rightTimeBaseForId;
            } else {
                rightTimeToSave = FeedingWidgetUtil.rightTime.get(currentAppWidgetId);
            }
            LogUtil.d("feedingWidget", "rightTimeBaseForId3: " + rightTimeBaseForId + "rightTimeToSave: " + rightTimeToSave);
        } else {
            long feedingStartTime = FeedingWidgetProperty.getInstance().getFeedingStartTimeRight(selectedProfileInIntent);
            if (FeedingWidgetProperty.getInstance().getFeedingTrackerStateRight(selectedProfileInIntent) == 1) {
                rightTimeToSave = SystemClock.elapsedRealtime() - feedingStartTime;
            } else {
                rightTimeToSave = FeedingWidgetProperty.getInstance().getFeedingDurationRight(selectedProfileInIntent);
            }
        }

        // With both sides at zero, the validation message is shown and the method returns, leaving
        // the persisted timers untouched.
        if (leftTimeToSave == 0 && rightTimeToSave == 0) {
            Toast.makeText(context, BaseContext.getBaseContext().getString(R.string.feeding_mother_milk_validation_msg),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The persisted left and right timers are cleared before the asynchronous save, only for
        // source 1; the feed data already holds the measured times.
        if (from == 1) {
            FeedingWidgetProperty.getInstance().resetLeftCache(selectedProfileInIntent);
            FeedingWidgetProperty.getInstance().resetRightCache(selectedProfileInIntent);
            FeedingWidgetProperty.getInstance().saveTrackerProperty();
        }
        // The side is Left when only the left time is positive, Right when only the right is, and
        // Both when both are.
        String side = null;
        if (leftTimeToSave > 0) {
            side = NorleRaUtil.BreastSide.Left.toString();
        }
        if (rightTimeToSave > 0) {
            if (TextUtils.isEmpty(side)) {
                side = NorleRaUtil.BreastSide.Right.toString();
            } else {
                side = NorleRaUtil.BreastSide.Both.toString();
            }
        }
        // The timestamp is in UTC seconds, truncated to the whole minute: 3,725 s becomes (3,725 /
        // 60) * 60 = 62 * 60 = 3,720 s.
        Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int currentTimeVal = (int) (currentTime.getTime().getTime() / 1000); // time in sec
        currentTimeVal = (currentTimeVal / 60) * 60;
        FeedingData feedingData = new FeedingData(currentTimeVal,
                selectedProfileInIntent, NorleRaUtil.FoodType.Breast.toString());
        // Each side is truncated to whole seconds before summing: left 95,500 ms and right 30,900
        // ms give 95 + 30 = 125 s total.
        feedingData.setTotalTime((int) (leftTimeToSave / 1000 + rightTimeToSave / 1000));
        feedingData.setLeftTime((int) leftTimeToSave / 1000);
        feedingData.setRightTime((int) rightTimeToSave / 1000);
        feedingData.setSubType(side);
        saveBreastFeed(feedingData, selectedProfileInIntent, context);
    }

    /**
     * Bottle counterpart of reloadBreastFeedView: an incremental refresh, the bottle part returned
     * to its initial view, then one push.
     */
    private void reloadBottleView(Context context, int currentAppWidgetId, RemoteViews remoteViews,
                                  int appWidgetType, AppWidgetManager appWidgetManager) {
        TrackerWidgetUtil.incrementalUpdateView(context, remoteViews, currentAppWidgetId,
                appWidgetType);
        FeedingWidgetUtil.setViewForInitialViewFromBottleFeedView(remoteViews, currentAppWidgetId);
        appWidgetManager.updateAppWidget(currentAppWidgetId, remoteViews);
    }
}
