/*
 * Keeps a baby tracker in step with the server when an activity is created, and wires in the
 * security provider install callbacks. onCreate reads two one-shot flags, login scheduling from
 * the launch intent and app upgrade from shared preferences, then calls syncTrackerData, which,
 * when online, starts syncProfiles and queues feed and baby-fact work. syncProfiles fetches
 * profiles off the main thread, refreshes the widget, hands profile ids to a sync service and may
 * schedule growth reminders using those flags. A failed provider install can show a Play services
 * dialog; its result arms a single retry in onPostResume. Subscriptions live in one
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.jalbebex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.garvinix.FeedsJobIntentService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.messaging.RemoteMessage;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.notification.GrowthReceiver;
import com.jalbebex.norlera.notification.TrackerJobService;
import com.jalbebex.norlera.util.BabyAge;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.SyncNorleRaDataIntentService;
import com.jalbebex.norlera.widget.TrackerWidgetUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.notification.NorleRaScheduler;
import com.jalbebex.framework.norlera.notification.SchedulerFactory;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.util.CommonUtil;
import com.util.NetworkDetector;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BaseActivity extends BaseViewActivity implements ProviderInstaller.ProviderInstallListener {
    private static final String TAG = "BaseActivity";
    /**
     * True once this activity has started a tracker sync, from onCreate or onProviderInstalled;
     * reset to false when the provider cannot be installed, so a later successful install syncs
     * again.
     */
    protected boolean showBabyContent = false;
    /**
     * Passed to the Play services error dialog so onActivityResult can tell its result apart and
     * arm the install retry.
     */
    private static final int ERROR_DIALOG_REQUEST_CODE = 4112;
    protected boolean mRetryProviderInstall = false;
    /**
     * Read only in onCreate, so a subclass must clear it from a field initializer, which runs
     * before onCreate is called, to skip the startup sync.
     */
    protected boolean allowBabyService = true;
    /**
     * Login signal from the launch intent; cleared in onPause and after a non-empty profile fetch,
     * so a fetch that lands after a pause takes no login branch.
     */
    private boolean isScheduleGrowthNotification = false;
    /**
     * Holds the upgrade flag for this instance only, because the stored preference is reset as
     * soon as it is read.
     */
    private boolean isAppUpdate = false;
    protected NetworkDetector mNetworkDetector;
    protected RemoteMessage mRemoteMessage;
    private BabyProfileViewModel mBabyProfileViewModel;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private boolean isPumpingDone = false;

    /**
     * Replaced only when a fetch returns at least one profile; an empty or null result leaves the
     * previous list in place.
     */
    private List<BabyProfileData> mBabyProfileData = null; //baby profiles fetched from the server


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLanguageRTL();

        mNetworkDetector = new NetworkDetector(getApplicationContext());

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            isScheduleGrowthNotification =
                    bundle.getBoolean("schedule_growth_notification", false);
            // Removing the extra means later reads of this activity's intent no longer see the
            // login signal.
            if (isScheduleGrowthNotification)
                getIntent().removeExtra("schedule_growth_notification");
        }

        isAppUpdate = SDKSharedPreferenceHelper.getInstance().getBoolean("app_upgrade_reminder", false);
        if (isAppUpdate) {
            Log.d(TAG, "App is updated");
            // Reset straight away so only the first activity created after an upgrade treats the
            // launch as an update.
            SDKSharedPreferenceHelper.getInstance().putBoolean("app_upgrade_reminder", false);
        }

        // Must be created before syncTrackerData below, because syncProfiles calls
        // getProfileDBServer on it.
        mBabyProfileViewModel = ViewModelProviders.of(BaseActivity.this).get(BabyProfileViewModel.class);
        if (allowBabyService) {
            syncTrackerData();
            showBabyContent = true;
            //to activate the baby widget on the home screen of app
            TrackerWidgetUtil.enableDisableWidget(true);
        }
    }

    private void forceAlign(boolean isRTL) {
        if (isRTL) {
            getWindow().getDecorView().
                    setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().
                    setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    private void checkLanguageRTL() {
        String language = getResources().getConfiguration().locale.toString();
        // Locale strings look like "ar_EG", so a prefix check matches the language code; "iw" is
        // Java's legacy code for Hebrew and "he" its current one.
        if (language.startsWith("ar") || language.startsWith("iw") || language.startsWith("he")) {
            // Only ever written as true here; a non-RTL locale leaves any earlier stored value
            // untouched.
            HubbleApplication.AppConfig.putBoolean("display_rtl", true);
            forceAlign(true);
        }
    }

    @Override
    public void onProviderInstalled() {
        // Skips a second sync when onCreate already started one; it runs only if allowBabyService
        // was off or the provider was earlier reported unavailable.
        if (!showBabyContent) {
            syncTrackerData();
            showBabyContent = true;
            //to activate the baby widget on the home screen of app
            TrackerWidgetUtil.enableDisableWidget(true);
        }
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        if (apiAvailability.isUserResolvableError(errorCode)) {
            // Recoverable error. Show a dialog prompting the user to
            // install/update/enable Google Play services.
            Dialog errorDialog = apiAvailability.getErrorDialog(
                    this,
                    errorCode,
                    ERROR_DIALOG_REQUEST_CODE,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The user chose not to take the recovery action
                            onProviderInstallerNotAvailable();
                        }
                    }
            );
            // When no dialog is returned, nothing is shown and showBabyContent keeps its value.
            if (errorDialog != null) {
                errorDialog.show();
            }
        } else {
            // Google Play services is not available.
            onProviderInstallerNotAvailable();
        }
    }

    private void onProviderInstallerNotAvailable() {
        // This is reached if the provider cannot be updated for some reason.
        // App should consider all HTTP communication to be vulnerable, and take
        // appropriate action.
        showBabyContent = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mRetryProviderInstall) {
            // Runs after a return from the error dialog; the listener is this activity again, so
            // success or failure loops back through these callbacks.
            ProviderInstaller.installIfNeededAsync(this, this);
        }
        // Cleared on every resume, so one dialog return buys exactly one retry.
        mRetryProviderInstall = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code counts, including a cancel, so the retry happens whether or not the user
        // fixed Play services.
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            // Retry the provider install once the activity resumes.
            mRetryProviderInstall = true;
        }
    }

    private void syncTrackerData() {
        if (CommonUtil.isInternetAvailable(this)) {
            Calendar calendar = Calendar.getInstance();
            long lastSyncTime = SDKSharedPreferenceHelper.getInstance().getLong("baby_sync_time", 0L);
            long currentTime = calendar.getTimeInMillis();
            // The stored time defaults to 0, so on a first run the difference is the whole current
            // epoch millis, for example 1,700,000,000,000 > 0, and the sync goes ahead; later it
            // passes whenever the clock has moved past the stored time.
            if (isScheduleGrowthNotification || isAppUpdate || ((currentTime - lastSyncTime) > 0)) {
                syncProfiles();
                // Written right after syncProfiles subscribes and before the fetch returns, so the
                // time is stored even if that fetch later fails.
                SDKSharedPreferenceHelper.getInstance().putLong("baby_sync_time", Calendar.getInstance().getTimeInMillis());
                if (CommonUtil.isInternetAvailable(BaseContext.getBaseContext())) {
                    // Both toggles default to true when the key has never been written.
                    if (SharedPrefUtil.getInstance().getBoolean("baby_content_enable_disable_key", true)) {
                        // A failure to enqueue the feed work is logged and swallowed so the
                        // baby-fact check below still runs.
                        try {
                            Intent feedsIntent =
                                    new Intent(BaseContext.getBaseContext(), FeedsJobIntentService.class);
                            FeedsJobIntentService.enqueueWork(BaseContext.getBaseContext(), feedsIntent);
                        } catch (Exception e) {
                            Log.e(TAG, "" + Log.getStackTraceString(e));
                        }
                    }
                    if (SharedPrefUtil.getInstance().getBoolean("baby_tracker_enable_disable_key", true)) {
                        NorleRaUtil.checkForBabyFacts();
                    }
                }
            }
        }
    }

    private void syncProfiles() {
        isPumpingDone = false;
        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        // Fetches on an IO thread and delivers on the main thread, where the widget and intent
        // calls in onNext are made.
        mBabyProfileViewModel
                .getProfileDBServer(portalToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BabyProfileData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so that onDestroy cancels an in-flight fetch and onNext never
                        // runs against a destroyed activity.
                        if (compositeDisposable != null)
                            compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<BabyProfileData> babyProfileDataList) {
                        Log.d("CognitoTest", "Profile Data fetched");
                        // A null or empty list takes the else branch, which only refreshes the
                        // widget and leaves both scheduling flags set.
                        if (babyProfileDataList != null && babyProfileDataList.size() > 0) {
                            //to activate the baby widget on the home screen of app
                            TrackerWidgetUtil.enableDisableWidget(true);
                            TrackerWidgetUtil.sendUpdateAction(BaseActivity.this);

                            mBabyProfileData = babyProfileDataList;
                            CRMEventManager.getInstance().updateBabyProfileCount(mBabyProfileData.size());
                            ArrayList<String> babyProfileList = new ArrayList<>(mBabyProfileData.size());
                            for (BabyProfileData profile : mBabyProfileData) {
                                babyProfileList.add(profile.getBabyProfileId().toString());
                                Log.d("CognitoTest", "profil id" + profile.getBabyProfileId().toString());
                            }
                            Intent trackerIntent = new Intent(BaseActivity.this, SyncNorleRaDataIntentService.class);
                            trackerIntent.putStringArrayListExtra("tracker_profile_id_list", babyProfileList);
                            // The first profile's user id is sent as the user for the whole id
                            // list.
                            trackerIntent.putExtra("tracker_user_id", mBabyProfileData.get(0).getUserId().toString());
                            Log.d("CognitoTest", "User id" + mBabyProfileData.get(0).getUserId());
                            SyncNorleRaDataIntentService.enqueueWork(BaseActivity.this, trackerIntent);
                            Log.d("CognitoTest", "sync profile main activity");

                            //Schedule growth notifications
                            if (HubbleRemoteConfigUtil.getInstance().getLong("growth_notification_enabled") != 0) {
                                for (BabyProfileData babyProfileDataInfo : babyProfileDataList) {
                                    NorleRaScheduler alarmScheduler = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);

                                    NorleRaScheduler jobScheduler = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH);
                                    // Per profile: on login it always schedules; after an update
                                    // it schedules only if no job for this profile id with code
                                    // 5030 exists; otherwise the profile is skipped.
                                    if (isScheduleGrowthNotification) {
                                        Log.d(TAG, "Login scenario. Enable growth reminder ");
                                    } else if (isAppUpdate) {
                                        if (jobScheduler.isNotificationScheduled(GrowthReceiver.class, babyProfileDataInfo.getBabyProfileId().toString(), 5030)) {
                                            Log.d(TAG, "App update. growth reminder is present do not enable again");
                                            continue;
                                        } else {
                                            Log.d(TAG, "App update. Enable growth reminder ");
                                        }
                                    } else {
                                        continue;
                                    }

                                    BabyAge babyAge = NorleRaUtil.getBabyAgeNow(babyProfileDataInfo.getDateOfBirth());
                                    // Only babies under two whole years get a reminder; a null age
                                    // is skipped.
                                    if (babyAge != null && babyAge.getYears() < 2) {
                                        Log.d(TAG, "Enable growth reminder  for " + babyProfileDataInfo.getName());
                                        long nextGrowthScheduleTime =
                                                TrackerUtil.getGrowthReminderTime(babyProfileDataInfo.getDateOfBirth());
                                        Log.d(TAG, "Growth scheduler monthly bday reminder at " + nextGrowthScheduleTime);
                                        jobScheduler
                                                .scheduleGrowthNotification(TrackerJobService.class,
                                                        babyProfileDataInfo.getBabyProfileId().toString(), babyProfileDataInfo.getName(),
                                                        babyProfileDataInfo.getDateOfBirth(), 5030,
                                                        nextGrowthScheduleTime, 1);
                                    }
                                }
                            }
                            // Cleared after a successful pass so later syncs in this activity do
                            // not schedule reminders again.
                            isScheduleGrowthNotification = false;
                            isAppUpdate = false;

                        } else {
                            TrackerWidgetUtil.sendUpdateAction(BaseActivity.this);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is only printed; the flags stay set, so a later sync on this
                        // instance can still schedule reminders.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        isScheduleGrowthNotification = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            // Cancels every registered subscription, including an unfinished profile fetch.
            compositeDisposable.dispose();
            compositeDisposable.clear();
        }
    }
}
