/*
 * Keeps the home-screen tracker widgets (small feeding, large feeding and large sleep) in step
 * with the app's baby profiles and login state. The three send*Action methods broadcast one action
 * to all three widget providers, and enableDisableWidget and checkAndUpdateWidgetState switch the
 * provider components on from the stored login key, a preference flag and the device list.
 * updateImageForProfile loads every profile off the main thread, settles which profile each widget
 * shows, draws the selected photo, up to two switch photos and the name, and then pushes the
 * views. The profile ids shown by each widget live in shared preferences under keys made by adding
 * fixed offsets to the widget id, which switchProfile swaps when a switch photo is tapped.
 */
package com.jalbebex.norlera.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.widget.sleepwidget.SleepAppWidgetProviderX4;
import com.jalbebex.norlera.widget.sleepwidget.SleepWidgetUtil;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileNameIdData;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileRepository;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.calrizo.syvalia.ui.Global;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.UUID;

public class TrackerWidgetUtil {
    /**
     * Holds only the subscription from the latest updateImageForProfile call, because each call
     * overwrites it; clearDisposable can therefore cancel only that most recent load.
     */
    private static Disposable disposable;
    /**
     * Shared by every delayed check that checkAndUpdateWidgetState posts.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Prefix for the per-widget preference that remembers the chosen profile; the widget id is
     * appended, so widget 7 uses "widget_selected_profile7".
     */
    public static final String WIDGET_SELECTED_PROFILE = "widget_selected_profile";
    /**
     * The three widget kinds passed through as trackerWidgetType; they choose the provider class,
     * the fallback drawable, the photo size and which text view gets the name.
     */
    public static final int FEEDING_SMALL_WIDGET = 0;
    public static final int FEEDING_LARGE_WIDGET = 1;
    public static final int SLEEP_LARGE_WIDGET = 2;
    public static final String TRACKER_WIDGET_TYPE = "tracker_widget_type";
    /**
     * Photo sizes in dp, turned into pixels in getCroppedBitmap; any type other than
     * FEEDING_LARGE_WIDGET is drawn at 55.
     */
    public static final int FEEDING_SMALL_PROFILE_SIZE = 55;
    public static final int FEEDING_LARGE_PROFILE_SIZE = 70;
    public static final int SLEEP_SMALL_PROFILE_SIZE = 55;
    /**
     * Offsets added to a widget id to form preference keys: for widget 7, "4007" holds the first
     * switch slot, "5007" the second and "1007" the selected profile; switchProfile also takes
     * PROFILE_ONE or PROFILE_TWO to name the slot that was tapped.
     */
    public static final int PROFILE_ONE = 4000;
    public static final int PROFILE_TWO = 5000;
    public static final int PROFILE_SELECTED = 1000;
    public static final String APP_WIDGET_ID = "app_widget_id";
    public static final String ACTION_VIEW_SWITCH_PROFILE_ONE = "action_view_switch_profile_one";
    public static final String ACTION_VIEW_SWITCH_PROFILE_TWO = "action_view_switch_profile_two";
    public static final String ACTION_VIEW_NO_PROFILE = "action_view_no_profile";
    public static final String ACTION_VIEW_LOGOUT = "action_view_logout";
    /**
     * Chooses what updateImageForProfile writes into the text view after the images: the profile
     * name, or (for the sleep widget only) the sleep progress text.
     */
    public  static final int UPDATE_PROFILE_NAME=1;
    public  static final int UPDATE_PROFILE_SLEEP_PROGRESS=2;
    public static final String ACTION_VIEW_UPDATE_IMAGE="action_view_update_image";
    /**
     * Added to the widget id to make PendingIntent request codes, so widget 7 gets 107 for the
     * first switch slot and 117 for the second.
     */
    public static final int REQUEST_CODE_SWITCH_PROFILE_ONE=100;
    public static final int REQUEST_CODE_SWITCH_PROFILE_TWO=110;
    public static final int REQUEST_CODE_LAUNCH_LOGIN=120;
    public static final int TRACKER_WIDGET_JOBID = 9876;

    /**
     * Only acts when a login key is stored; in that case a true argument turns on each of the
     * three provider components that is not already enabled, and false leaves the component states
     * as they are. With no key it broadcasts the logout action to all three widgets instead.
     */
    public static void enableDisableWidget(boolean isWidgetEnable) {
        if(Global.getApiKey(BaseContext.getBaseContext())!=null) {
            PackageManager pack = BaseContext.getBaseContext().getPackageManager();
            int widgetEnableStateSmallFeeding = pack.getComponentEnabledSetting(new ComponentName(BaseContext.getBaseContext(), FeedingAppWidgetProviderX2.class));
            int widgetEnableStateLargeFeeding = pack.getComponentEnabledSetting(new ComponentName(BaseContext.getBaseContext(), FeedingAppWidgetProviderX4.class));
            int widgetEnableStateSleep = pack.getComponentEnabledSetting(new ComponentName(BaseContext.getBaseContext(), SleepAppWidgetProviderX4.class));
            if (isWidgetEnable) {
                if (widgetEnableStateSmallFeeding != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    Log.d("feedingWidget", " enable small feeding widget");
                    Log.d("Tracker Widget", "enable small feeding widget");
                    // DONT_KILL_APP keeps the running process alive while the component state
                    // changes.
                    pack.setComponentEnabledSetting(new ComponentName(BaseContext.getBaseContext(), FeedingAppWidgetProviderX2.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
                if (widgetEnableStateLargeFeeding != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    Log.d("feedingWidget", " enable big feeding widget");
                    Log.d("Tracker Widget", "enable big feeding widget");
                    pack.setComponentEnabledSetting(new ComponentName(BaseContext.getBaseContext(), FeedingAppWidgetProviderX4.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
                if (widgetEnableStateSleep != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    Log.d("sleepWidget", " enable small sleep widget");
                    Log.d("Tracker Widget", "enable small sleep widget");
                    pack.setComponentEnabledSetting(new ComponentName(BaseContext.getBaseContext(), SleepAppWidgetProviderX4.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            }
        }else{
            sendLogoutAction(BaseContext.getBaseContext());
        }
    }

    /**
     * Sends three explicit broadcasts, one per provider class, so each widget kind receives the
     * action even though they share no receiver; the three methods below follow the same pattern
     * with their own action.
     */
    public static void sendNoProfileAction(Context context){
        Intent intent = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX2.class);
        intent.setAction(ACTION_VIEW_NO_PROFILE);
        context.sendBroadcast(intent);

        Intent intent1 = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX4.class);
        intent1.setAction(ACTION_VIEW_NO_PROFILE);
        context.sendBroadcast(intent1);

        Intent intent2 = new Intent(context.getApplicationContext(), SleepAppWidgetProviderX4.class);
        intent2.setAction(ACTION_VIEW_NO_PROFILE);
        context.sendBroadcast(intent2);
    }

    public static void sendLogoutAction(Context context){
        Intent intent = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX2.class);
        intent.setAction(ACTION_VIEW_LOGOUT);
        context.sendBroadcast(intent);

        Intent intent1 = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX4.class);
        intent1.setAction(ACTION_VIEW_LOGOUT);
        context.sendBroadcast(intent1);

        Intent intent2 = new Intent(context.getApplicationContext(), SleepAppWidgetProviderX4.class);
        intent2.setAction(ACTION_VIEW_LOGOUT);
        context.sendBroadcast(intent2);
    }

    public static void sendImageUpdateAction(Context context){
        Intent intent = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX2.class);
        intent.setAction(ACTION_VIEW_UPDATE_IMAGE);
        context.sendBroadcast(intent);

        Intent intent1 = new Intent(context.getApplicationContext(), FeedingAppWidgetProviderX4.class);
        intent1.setAction(ACTION_VIEW_UPDATE_IMAGE);
        context.sendBroadcast(intent1);

        Intent intent2 = new Intent(context.getApplicationContext(), SleepAppWidgetProviderX4.class);
        intent2.setAction(ACTION_VIEW_UPDATE_IMAGE);
        context.sendBroadcast(intent2);
    }

    /**
     * Runs the full update with showProfileLayout true, so the feeding or sleep layout is rebuilt
     * before the images and name are drawn.
     */
    public static void incrementalUpdateView(Context context, RemoteViews remoteViews, int appWidgetId,
                                             int trackerWidgetType){
        updateImageForProfile(context,remoteViews,appWidgetId,trackerWidgetType,true,TrackerWidgetUtil.UPDATE_PROFILE_NAME);
    }

    /**
     * Same as incrementalUpdateView but with showProfileLayout false, so only the photos, switch
     * targets and name are refreshed on the given views.
     */
    public static void incrementalUpdateImageAndNameView(Context context, RemoteViews remoteViews, int appWidgetId,
                                                         int trackerWidgetType){
        updateImageForProfile(context,remoteViews,appWidgetId,trackerWidgetType,false,TrackerWidgetUtil.UPDATE_PROFILE_NAME);
    }

    /**
     * Draws the profile photo stored under the given id as a circle of profileSize dp; when no
     * stored image loads, the sleep widget gets its own placeholder drawable and both feeding
     * widgets get the generic one.
     */
    public static void setUpImage(RemoteViews babyRemoteView, int profileView, String selectedProfileId,int profileSize, int trackerWidgetType) {
        Bitmap bitmap = NorleRaUtil.loadImageFromStorage(selectedProfileId);
        if (bitmap != null) {
            babyRemoteView.setImageViewBitmap(profileView, TrackerWidgetUtil.getCroppedBitmap(bitmap,profileSize));
        } else{
            if(trackerWidgetType==SLEEP_LARGE_WIDGET) {
                babyRemoteView.setImageViewResource(profileView, R.drawable.ic_sleep_baby);
            }else {
                babyRemoteView.setImageViewResource(profileView, R.drawable.ic_baby);
            }
        }
    }

    /**
     * Writes the name of the profile whose id string equals selectedProfileId and makes the text
     * view visible; with no match the view stays as it was, and with duplicate ids the last match
     * wins. selectedProfileId must not be null, since equals is called on it.
     */
    public static void setBabyName(List<BabyProfileNameIdData> babyProfileIdNames, String selectedProfileId, RemoteViews appWidgetView, int textViewId){
        for (BabyProfileNameIdData profileIdName : babyProfileIdNames) {
            String profileId = profileIdName.getBabyProfileId().toString();
            if (selectedProfileId.equals(profileId)) {
                Log.d("feedingWidget", "setBaby name");
                appWidgetView.setViewVisibility(textViewId, View.VISIBLE);
                appWidgetView.setTextViewText(textViewId, profileIdName.getName());
            }
        }
    }
    /**
     * Looks up a single profile by id on the io scheduler and, back on the main thread, sets the
     * name and pushes the views to that widget at once. An empty or null id does nothing; a
     * non-empty id must parse as a UUID or UUID.fromString throws before anything is subscribed.
     */
    public static void setBabyName(String selectedProfileId, RemoteViews appWidgetView,
                                   int textViewId,
                                   final AppWidgetManager appWidgetManager,final int appWidgetId) {
        if (!TextUtils.isEmpty(selectedProfileId)) {
            BabyProfileRepository.getInstance((HubbleApplication) BaseContext.getBaseContext())
                    .getBabyProfile(UUID.fromString(selectedProfileId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(babyProfileData ->
                            {
                                appWidgetView.setViewVisibility(textViewId, View.VISIBLE);
                                appWidgetView.setTextViewText(textViewId, babyProfileData.getName());
                                appWidgetManager.updateAppWidget(appWidgetId, appWidgetView);
                            }
                            , error -> {
                                // A failed lookup is only logged, so the widget keeps its previous
                                // name.
                                Log.d("feedingData", "Error:" + error.getMessage());
                            }
                    );
        }
    }

    /**
     * Returns the name of the first profile whose id string equals selectedProfileId, or an empty
     * string when none matches or the list is empty.
     */
    public static String getBabyName(List<BabyProfileNameIdData> babyProfileIdNames, String selectedProfileId){
        for (BabyProfileNameIdData profileIdName : babyProfileIdNames) {
            String profileId = profileIdName.getBabyProfileId().toString();
            if (selectedProfileId.equals(profileId)) {
                return profileIdName.getName();
            }
        }
        return "";
    }

    /**
     * Attaches a tap action to one switch photo: the broadcast names the widget and its type, goes
     * to FeedingWidgetReceiver for both feeding types and to the sleep provider for the sleep
     * widget.
     */
    private static void setupSwitchPendingIntent(RemoteViews remoteViews, Context context, int appWidgetId, String action, int requestCode,int profileViewId, int trackerWidgetType){

        Class providerType = FeedingWidgetReceiver.class;
        if(trackerWidgetType==SLEEP_LARGE_WIDGET){
            providerType = SleepAppWidgetProviderX4.class;
        }

        Intent intent1 = new Intent(context, providerType);
        intent1.setAction(action);
        intent1.putExtra(APP_WIDGET_ID, appWidgetId);
        intent1.putExtra(TRACKER_WIDGET_TYPE, trackerWidgetType);
        // The request code is widget id plus slot code, so every widget and slot gets its own
        // PendingIntent; PendingIntents that share action, component and request code are the same
        // object, and FLAG_UPDATE_CURRENT would then overwrite one widget's extras with another's.
        PendingIntent pendingUpdateIntent1 = PendingIntent.getBroadcast(context,
                appWidgetId + requestCode, intent1,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(profileViewId, pendingUpdateIntent1);

    }
    /**
     * Resolves the selected profile, optionally rebuilds the layout, rearranges the switch slots
     * when the selection changed, draws every photo and the text, and finally pushes the whole
     * RemoteViews to the widget. The profile query runs on the io scheduler and all view work runs
     * on the main thread; an empty or null profile list sends the no-profile action instead.
     */
    public synchronized static void updateImageForProfile(Context context, RemoteViews babyRemoteView, int appWidgetId, int trackerWidgetType,boolean showProfileLayout, int profileUpdateType, int progressVal){
        disposable = BabyProfileRepository.getInstance((HubbleApplication) BaseContext.getBaseContext())
                .getAllProfileIdName()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(babyProfileIdNames ->
                        {
                            if(babyProfileIdNames!=null && babyProfileIdNames.size()>0) {
                                String selectedProfileId = SharedPrefUtil.getInstance().getString(WIDGET_SELECTED_PROFILE + appWidgetId, "");
                                // With a single profile it is always the selection and is written
                                // back, so a stale stored id is replaced.
                                if(babyProfileIdNames.size()==1) {
                                    selectedProfileId = babyProfileIdNames.get(0).getBabyProfileId().toString();
                                    SharedPrefUtil.getInstance().putString(WIDGET_SELECTED_PROFILE+appWidgetId, selectedProfileId);
                                }else{
                                    // With several profiles the stored choice is kept only if it
                                    // is non-empty and still in the list (compared ignoring case);
                                    // otherwise the first profile becomes the selection and is
                                    // saved.
                                    if(TextUtils.isEmpty(selectedProfileId) || !isProfilePresent(babyProfileIdNames,selectedProfileId)) {
                                        selectedProfileId = babyProfileIdNames.get(0).getBabyProfileId().toString();
                                        SharedPrefUtil.getInstance().putString(WIDGET_SELECTED_PROFILE+appWidgetId, selectedProfileId);
                                    }
                                }
                                if(showProfileLayout) {
                                    Log.d("feedingWidget","isUpdateProfile "+showProfileLayout+"type " +trackerWidgetType);
                                    if (trackerWidgetType == FEEDING_SMALL_WIDGET || trackerWidgetType == FEEDING_LARGE_WIDGET) {
                                        Log.d("feedingWidget","isUpdateProfile  before setUpFeedingWidget");
                                        FeedingWidgetUtil.setUpFeedingWidget(context, babyRemoteView, appWidgetId, trackerWidgetType);
                                        FeedingWidgetUtil.setProgressTrackView(appWidgetId, babyRemoteView, trackerWidgetType);
                                    } else if (trackerWidgetType == SLEEP_LARGE_WIDGET) {
                                        SleepWidgetUtil.setUpSleepWidget(context, babyRemoteView, appWidgetId, trackerWidgetType);
                                    }
                                }
                                // Slots are rebuilt only when the resolved selection differs from
                                // the id stored under widget id + PROFILE_SELECTED;
                                // setUpImageForProfile stores the new selection, so later calls
                                // with the same choice skip this step and use the saved slots.
                                if(!selectedProfileId.equals(getImageDetail(appWidgetId + PROFILE_SELECTED))) {
                                    setUpImageForProfile(context, babyRemoteView, appWidgetId, selectedProfileId, babyProfileIdNames, trackerWidgetType);
                                }
                                int size;
                                if(trackerWidgetType == FEEDING_LARGE_WIDGET) {
                                    Log.d("feedingWidget","isUpdateProfile size is 70");
                                    size = FEEDING_LARGE_PROFILE_SIZE;
                                }else{
                                    size = FEEDING_SMALL_PROFILE_SIZE;
                                }
                                // Drawn again after the possible rearrangement so the main photo
                                // uses the size chosen here even when no rearrangement happened.
                                setUpImage(babyRemoteView, R.id.baby_profile_image,selectedProfileId, size, trackerWidgetType);
                                int countProfiles = babyProfileIdNames.size();
                                // Slot photos come from the stored slot ids rather than the list,
                                // so they match whatever switchProfile or setUpImageForProfile
                                // last saved; one profile hides both slots, two show only the
                                // first, and three or more show both.
                                switch (countProfiles){
                                    case 1:{
                                        babyRemoteView.setViewVisibility(R.id.baby_profile_image1, View.GONE);
                                        babyRemoteView.setViewVisibility(R.id.baby_profile_image2, View.GONE);
                                        break;
                                    }
                                    case 2:{
                                        babyRemoteView.setViewVisibility(R.id.baby_profile_image1,View.VISIBLE);
                                        babyRemoteView.setViewVisibility(R.id.baby_profile_image2,View.GONE);
                                        String profileImageId1=getImageDetail(appWidgetId+PROFILE_ONE);
                                        setUpImage(babyRemoteView, R.id.baby_profile_image1,profileImageId1, size,trackerWidgetType);
                                        setupSwitchPendingIntent(babyRemoteView, context, appWidgetId,ACTION_VIEW_SWITCH_PROFILE_ONE,REQUEST_CODE_SWITCH_PROFILE_ONE,R.id.baby_profile_image1,trackerWidgetType);
                                        break;
                                    }
                                    default:{
                                        babyRemoteView.setViewVisibility(R.id.baby_profile_image1,View.VISIBLE);
                                        babyRemoteView.setViewVisibility(R.id.baby_profile_image2,View.VISIBLE);
                                        String profileImageId1=getImageDetail(appWidgetId+PROFILE_ONE);
                                        String profileImageId2=getImageDetail(appWidgetId+PROFILE_TWO);
                                        setUpImage(babyRemoteView, R.id.baby_profile_image1,profileImageId1, size,trackerWidgetType);
                                        setUpImage(babyRemoteView, R.id.baby_profile_image2,profileImageId2, size,trackerWidgetType);
                                        setupSwitchPendingIntent(babyRemoteView, context, appWidgetId,ACTION_VIEW_SWITCH_PROFILE_ONE,REQUEST_CODE_SWITCH_PROFILE_ONE,R.id.baby_profile_image1,trackerWidgetType);
                                        setupSwitchPendingIntent(babyRemoteView, context, appWidgetId,ACTION_VIEW_SWITCH_PROFILE_TWO,REQUEST_CODE_SWITCH_PROFILE_TWO,R.id.baby_profile_image2,trackerWidgetType);
                                        break;
                                    }
                                }
                                // The name is read from the stored selection key, which at this
                                // point has been brought up to date by the comparison above.
                                if(profileUpdateType==UPDATE_PROFILE_NAME){
                                    if(babyProfileIdNames!=null && babyProfileIdNames.size()>0) {
                                        if(trackerWidgetType == FEEDING_SMALL_WIDGET || trackerWidgetType == FEEDING_LARGE_WIDGET) {
                                            setBabyName(babyProfileIdNames, getImageDetail(appWidgetId + PROFILE_SELECTED), babyRemoteView,
                                                    R.id.feeding_profile_name);
                                        }else if(trackerWidgetType == SLEEP_LARGE_WIDGET){
                                            // The sleep widget shows the name in its message view,
                                            // recoloured orange, rather than in a dedicated name
                                            // view.
                                            babyRemoteView.setTextColor(R.id.sleep_message_one,BaseContext.getBaseContext().getResources().getColor(R.color.color_orange_widget));
                                            setBabyName(babyProfileIdNames, getImageDetail(appWidgetId + PROFILE_SELECTED), babyRemoteView,
                                                    R.id.sleep_message_one);
                                        }
                                    }
                                }else if(profileUpdateType==UPDATE_PROFILE_SLEEP_PROGRESS){
                                    // Sleep progress text is written only for the sleep widget;
                                    // for a feeding widget this update type adds no text.
                                    if(trackerWidgetType == SLEEP_LARGE_WIDGET){
                                        SleepWidgetUtil.setBabySleepProgressText(babyProfileIdNames, getImageDetail(appWidgetId + PROFILE_SELECTED), babyRemoteView,
                                                R.id.sleep_message_one,progressVal);
                                    }
                                }
                                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                // Sends the complete views in one call, so every setter above has
                                // to run first or its change is not shown.
                                appWidgetManager.updateAppWidget(appWidgetId, babyRemoteView);
                            }else{
                                sendNoProfileAction(context);
                            }
                        }
                        , error -> {
                            // Errors from the profile query are only logged; the widget is left as
                            // last drawn.
                            Log.d("feedingData", "Error:" + error.getMessage());
                        }
                );

    }

    /**
     * Convenience form that passes -1 as the progress value, which only matters for
     * UPDATE_PROFILE_SLEEP_PROGRESS.
     */
    public synchronized static void updateImageForProfile(Context context, RemoteViews babyRemoteView, int appWidgetId, int trackerWidgetType,boolean showProfileLayout, int profileUpdateType){
        updateImageForProfile(context, babyRemoteView, appWidgetId, trackerWidgetType,showProfileLayout, profileUpdateType,-1);
    }

    /**
     * Case-insensitive test of whether any profile's id string matches; the whole list is always
     * scanned, and an empty list gives false.
     */
    public static boolean isProfilePresent(List<BabyProfileNameIdData> babyProfileIdNames,String selectedProfileId){
        boolean isPresent=false;
        for (BabyProfileNameIdData profileIdName : babyProfileIdNames) {
            String profileId = profileIdName.getBabyProfileId().toString();
            if (selectedProfileId.equalsIgnoreCase(profileId)) {
                isPresent=true;
            }
        }
        return isPresent;
    }

    /**
     * Saves the new selection and fills the switch slots with the other profiles, taking only the
     * first three in the list into account, then draws the photos, tap actions and name. Nothing
     * happens for a null or empty list.
     */
    public static void setUpImageForProfile(Context context, RemoteViews babyRemoteView, int appWidgetId, String selectedProfileId, List<BabyProfileNameIdData> babyProfileIdNames,int trackerWidgetType) {

        int size;
        if(trackerWidgetType == FEEDING_LARGE_WIDGET) {
            Log.d("feedingWidget","FEEDING_LARGE_WIDGET size is 55");
            size = FEEDING_LARGE_PROFILE_SIZE;
        }else{
            size = FEEDING_SMALL_PROFILE_SIZE;
        }

        if (babyProfileIdNames != null && babyProfileIdNames.size() > 0) {
            putImageDetail(appWidgetId + PROFILE_SELECTED, selectedProfileId);
            setUpImage(babyRemoteView, R.id.baby_profile_image,selectedProfileId, size,trackerWidgetType);

            String profileImageId = babyProfileIdNames.get(0).getBabyProfileId().toString();
            int countProfiles = babyProfileIdNames.size();
            switch (countProfiles) {
                case 1: {
                    babyRemoteView.setViewVisibility(R.id.baby_profile_image1, View.GONE);
                    babyRemoteView.setViewVisibility(R.id.baby_profile_image2, View.GONE);
                    break;
                }
                case 2: {
                    babyRemoteView.setViewVisibility(R.id.baby_profile_image1, View.VISIBLE);
                    babyRemoteView.setViewVisibility(R.id.baby_profile_image2, View.GONE);
                    // With two profiles A and B the slot holds the one not selected: selecting A
                    // puts B in the slot, and selecting B puts A there.
                    String profileImageId1 = babyProfileIdNames.get(1).getBabyProfileId().toString();
                    // Show the profile that is not currently selected
                    if (!profileImageId.equals(selectedProfileId)) {
                        profileImageId1 = profileImageId;
                    }
                    putImageDetail(appWidgetId + PROFILE_ONE, profileImageId1);
                    setUpImage(babyRemoteView, R.id.baby_profile_image1, profileImageId1, size,trackerWidgetType);
                    setupSwitchPendingIntent(babyRemoteView, context, appWidgetId, ACTION_VIEW_SWITCH_PROFILE_ONE, REQUEST_CODE_SWITCH_PROFILE_ONE,R.id.baby_profile_image1,trackerWidgetType);
                    break;
                }
                default: {
                    babyRemoteView.setViewVisibility(R.id.baby_profile_image1, View.VISIBLE);
                    babyRemoteView.setViewVisibility(R.id.baby_profile_image2, View.VISIBLE);
                    String profileImageId1 = babyProfileIdNames.get(1).getBabyProfileId().toString();
                    String profileImageId2 = babyProfileIdNames.get(2).getBabyProfileId().toString();

                    // With the list A, B, C: selecting A leaves slots B and C, selecting B gives
                    // slots A and C, and selecting C (or a profile further down the list) gives
                    // slots A and B.
                    if (profileImageId.equals(selectedProfileId)) {
                        // first profile is selected, the other two keep list order
                    } else if (profileImageId1.equals(selectedProfileId)) {
                        profileImageId1 = profileImageId;
                    } else {
                        profileImageId2 = profileImageId1;
                        profileImageId1 = profileImageId;
                    }
                    putImageDetail(appWidgetId + PROFILE_ONE, profileImageId1);
                    putImageDetail(appWidgetId + PROFILE_TWO, profileImageId2);
                    setUpImage(babyRemoteView, R.id.baby_profile_image1, profileImageId1, size,trackerWidgetType);
                    setUpImage(babyRemoteView, R.id.baby_profile_image2, profileImageId2, size,trackerWidgetType);

                    setupSwitchPendingIntent(babyRemoteView, context, appWidgetId, ACTION_VIEW_SWITCH_PROFILE_ONE, REQUEST_CODE_SWITCH_PROFILE_ONE,R.id.baby_profile_image1,trackerWidgetType);
                    setupSwitchPendingIntent(babyRemoteView, context, appWidgetId, ACTION_VIEW_SWITCH_PROFILE_TWO, REQUEST_CODE_SWITCH_PROFILE_TWO,R.id.baby_profile_image2,trackerWidgetType);
                    break;
                }
            }
            // The name goes to the sleep message view for the sleep widget and to the feeding name
            // view for both feeding widgets.
            setBabyName(babyProfileIdNames, selectedProfileId, babyRemoteView, trackerWidgetType == TrackerWidgetUtil.SLEEP_LARGE_WIDGET ? R.id.sleep_message_one : R.id.feeding_profile_name);
        }
    }

    /**
     * Forgets the selected and slot ids stored for this widget; the WIDGET_SELECTED_PROFILE entry
     * for it is left in place.
     */
    public static void clearImageDetail(int appWidgetId){
        removeImageDetail(appWidgetId);
    }

    /**
     * Stores a profile id under the decimal text of key, for example widget 7 + PROFILE_ONE gives
     * the key "4007".
     */
    public static void putImageDetail(int key,String profileId) {
        SharedPrefUtil.getInstance().putString(String.valueOf(key),profileId);
    }

    /**
     * Returns the id stored under the decimal text of key, or an empty string if none was saved.
     */
    public static String getImageDetail(int key) {
        return SharedPrefUtil.getInstance().getString(String.valueOf(key),"");
    }

    /**
     * After delayTime ms the runnable rechecks login and whether the tracker widgets should be
     * available; it only runs once per call.
     */
    public static void checkAndUpdateWidgetState(long delayTime){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Global.getApiKey(BaseContext.getBaseContext())!=null) {
                    //Check is Baby Camera enable or not?
                    Log.d("feedingWidget", " Check for baby camera present or not");
                    // The preference defaults to -1 when never set; only a stored 1 enables the
                    // widgets straight away.
                    int isBabyCameraPresent = SharedPrefUtil.getInstance().getInt("show_baby_content_tracker",-1);
                    if(isBabyCameraPresent==1){
                        enableDisableWidget(true);
                    }else{
                        PackageManager pack = BaseContext.getBaseContext().getPackageManager();
                        int widgetEnableStateSmallFeeding = pack.getComponentEnabledSetting(new ComponentName(BaseContext.getBaseContext(), FeedingAppWidgetProviderX2.class));
                        int widgetEnableStateLargeFeeding = pack.getComponentEnabledSetting(new ComponentName(BaseContext.getBaseContext(), FeedingAppWidgetProviderX4.class));
                        int widgetEnableStateSleep = pack.getComponentEnabledSetting(new ComponentName(BaseContext.getBaseContext(),SleepAppWidgetProviderX4.class));

                        // The device list is examined only when at least one of the three
                        // providers is currently enabled.
                        if(widgetEnableStateSmallFeeding==PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                || widgetEnableStateLargeFeeding==PackageManager.COMPONENT_ENABLED_STATE_ENABLED || widgetEnableStateSleep==PackageManager.COMPONENT_ENABLED_STATE_ENABLED ) {
                            List<Device> mDeviceList = DeviceSingleton.getInstance().getDevices();
                            boolean babyCameraPresent = false;
                            if (mDeviceList != null && mDeviceList.size() > 0) {
                                String supportedModels = HubbleRemoteConfigUtil.getInstance().getString("supported_baby_model_list");
                                for (Device device : mDeviceList) {
                                    // A device counts when its model id occurs anywhere in the
                                    // remote config string, as a plain substring test; the flag
                                    // stays true once any device matches.
                                    babyCameraPresent = babyCameraPresent || (supportedModels.contains(device.getProfile().getModelId()));
                                }
                            }
                            if (!babyCameraPresent) {
                                // Reached only when no listed device matched, including when the
                                // device list is null or empty.
                                TrackerWidgetUtil.enableDisableWidget(false);
                            }
                        }
                    }
                }else{
                    // With no stored login key every widget receives the logout action.
                    sendLogoutAction(BaseContext.getBaseContext());
                }
            }
        }, delayTime);
    }

    /**
     * Removes the three keys built from the widget id and the PROFILE_ONE, PROFILE_TWO and
     * PROFILE_SELECTED offsets.
     */
    private static void removeImageDetail(int appWidgetId){
        SharedPrefUtil.getInstance().remove(String.valueOf(appWidgetId+PROFILE_ONE));
        SharedPrefUtil.getInstance().remove(String.valueOf(appWidgetId+PROFILE_TWO));
        SharedPrefUtil.getInstance().remove(String.valueOf(appWidgetId+PROFILE_SELECTED));
    }

    /**
     * Scales the source bitmap into a square of size dp and clips it to a circle. At density 3.0
     * and size 55 the square is 165 px, the centre is at 82 px and the radius is 82.5 px; a source
     * that is not square is stretched to fill the square.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap,int size) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Convert SIZE to pixels using the density of the device
        int newSize = (int) (size * density);

        Bitmap output = Bitmap.createBitmap(newSize,
                newSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Path path = new Path();
        float centerX = (newSize - 1) / 2f;
        float centerY = (newSize - 1) / 2f;
        float radius = (float) Math.min(newSize, newSize) / 2;
        path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
        // The clip must be set before drawing, otherwise the corners of the photo would be
        // painted.
        canvas.clipPath(path);

        Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        Rect dstRect = new Rect(0, 0, newSize,
                newSize);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return output;
    }

    /**
     * Swaps the selected profile with the one in the tapped slot, chosen by PROFILE_ONE or
     * PROFILE_TWO, and updates both the WIDGET_SELECTED_PROFILE entry and the selected key. Only
     * the stored ids change here, so the widget shows the swap only once its views are redrawn;
     * any other code leaves storage untouched.
     */
    public static void switchProfile(RemoteViews views, int requestCodeProfile, int appWidgetId, int trackerWidgetType,AppWidgetManager appWidgetManager){
        switch (requestCodeProfile){
            case PROFILE_ONE:{
                String selectedProfileId = getImageDetail(appWidgetId + TrackerWidgetUtil.PROFILE_SELECTED);

                String anotherProfileId = getImageDetail(appWidgetId + TrackerWidgetUtil.PROFILE_ONE);
                // Both stores must hold the new id, because updateImageForProfile reads the first
                // to choose the profile and compares it with the second to decide whether to
                // rebuild the slots.
                SharedPrefUtil.getInstance().putString(WIDGET_SELECTED_PROFILE+appWidgetId,anotherProfileId);
                putImageDetail(appWidgetId + TrackerWidgetUtil.PROFILE_SELECTED, anotherProfileId);
                putImageDetail(appWidgetId + TrackerWidgetUtil.PROFILE_ONE, selectedProfileId);
                break;
            }
            case PROFILE_TWO:{
                String selectedProfileId = getImageDetail(appWidgetId + TrackerWidgetUtil.PROFILE_SELECTED);
                String anotherProfileId = getImageDetail(appWidgetId + TrackerWidgetUtil.PROFILE_TWO);
                SharedPrefUtil.getInstance().putString(WIDGET_SELECTED_PROFILE+appWidgetId,anotherProfileId);
                putImageDetail(appWidgetId + TrackerWidgetUtil.PROFILE_SELECTED, anotherProfileId);
                putImageDetail(appWidgetId + TrackerWidgetUtil.PROFILE_TWO, selectedProfileId);
                break;
            }
        }
    }

    /**
     * Delegates the refresh broadcast to the feeding and sleep helpers in turn.
     */
    public static void sendUpdateAction(Context context){
        FeedingWidgetUtil.sendUpdateAction(context);
        SleepWidgetUtil.sendUpdateAction(context);
    }

    /**
     * Cancels the subscription from the latest updateImageForProfile call; with nothing stored yet
     * it does nothing.
     */
    public static void clearDisposable(){
        if(disposable!=null){
            disposable.dispose();
        }
    }
}
