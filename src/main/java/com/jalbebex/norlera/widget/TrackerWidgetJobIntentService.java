/*
 * Handles widget work intents for a feeding and sleep tracker: it fetches the latest cached
 * feeding or sleep entry for a profile and pushes display text to the widget, or saves a feeding
 * entry sent by the widget. Control enters at onHandleWork, passes through
 * initCognitoAndPerformAction, which picks a handler by the intent's action string, and ends in
 * FeedingWidgetUtil or SleepWidgetUtil calls that send the text. The two fetch paths read one
 * cached emission with take(1) and block until it is delivered. The save path hands its work to
 * the shared mHandler and holds the work thread on a latch until the delayed step has finished.
 */
package com.jalbebex.norlera.widget;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.GenericJobIntentService;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.notification.FeedingTrackerJobService;
import com.jalbebex.norlera.sleep.SleepTrackerUtil;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.widget.sleepwidget.SleepWidgetUtil;
import com.jalbebex.framework.awsauthentication.CognitoSyncClientManager;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.feedingtracker.AWSFeedingTrackerRepository;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.norlera.feedingtracker.FeedingDataList;
import com.jalbebex.framework.norlera.notification.NorleRaScheduler;
import com.jalbebex.framework.norlera.notification.SchedulerFactory;
import com.jalbebex.framework.norlera.sleeptracker.AWSSleepTrackerRepository;
import com.jalbebex.framework.norlera.sleeptracker.SleepDataList;
import com.jalbebex.framework.norlera.sleeptracker.SleepMetaData;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.calrizo.syvalia.ui.Global;
import com.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Runs widget work intents. Every action waits for the Cognito client to initialize, and then runs
 * on the work thread, which waits until the action is done.
 */
public class TrackerWidgetJobIntentService extends GenericJobIntentService {

    private final String TAG = TrackerWidgetJobIntentService.class.getName();
    final Handler mHandler = new Handler();

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents with no action are dropped here before init starts, since the string switch
        // further on would throw on a null action.
        if (intent.getAction() != null) {
            initCognitoAndPerformAction(intent);
        }
    }

    private void initCognitoAndPerformAction(Intent intent) {
        LogUtil.d("feedingdata", "init cognito");
        String apiKey = Global.getApiKey(this);
        // When the config has no portal user entry, null is passed to init as the user.
        String portalUser = HubbleApplication.AppConfig.getString("string_PortalUsr", null);

        // If init fails, the error is logged, no action runs and a fetch action sends the default text.
        // The work waits here until the action is done, since the job ends when onHandleWork returns.
        CognitoSyncClientManager.getInstance()
                .init(BaseContext.getBaseContext(), apiKey, portalUser).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toObservable().blockingSubscribe(result -> {
                    String action = intent.getAction();
                    // Only the three exact action strings below do anything; any other action
                    // finishes init and ends the job with no widget update. The save action must
                    // be sent with the spelling "actiona_save_breast_feed" exactly as written.
                    switch (action)
                    {
                        case "action_fetch_feeding_data":
                            LogUtil.d("feedingdata", "Cognito initialized fetch feeding");
                            syncFeedingData(intent);
                            break;
                        case "action_fetch_sleep_data":
                            LogUtil.d("sleepdata", "Cognito initialized fetch sleep");
                            syncSleepData(intent);
                            break;
                        case "actiona_save_breast_feed":
                            saveFeedingData(intent);
                            break;
                    }

                }, throwable -> {
                    // On init failure only the two fetch actions send anything; a save action
                    // neither stores the entry nor shows a toast.
                    Log.e(TAG, "Cognito init failed for " + intent.getAction(), throwable);
                    String defaultText = TrackerWidgetJobIntentService.this.getString(R.string.start_tracker_text);
                    if ("action_fetch_feeding_data".equals(intent.getAction())) {
                        FeedingWidgetUtil.sendUpdatedFeedingTime(BaseContext.getBaseContext(), defaultText, intent.getStringExtra("widget_profile_id_feeding"));
                    } else if ("action_fetch_sleep_data".equals(intent.getAction())) {
                        // The sleep widget gets zero start and end times along with the default
                        // text, the same values the fetch path sends when it finds no entry.
                        SleepWidgetUtil.sendUpdatedSleepTime(BaseContext.getBaseContext(), defaultText, 0, 0, intent.getStringExtra("widget_profile_id_sleep"));
                    }
                });
    }

    /**
     * Reads the profile name and the serialized FeedingData from the intent, stores the entry,
     * shows a success toast and logs two analytics events. Three seconds later it may schedule a
     * feeding reminder, and it asks the feeding widget to fetch again. Both runnables use
     * mHandler, so they run in order on that handler's thread.
     */
    private void saveFeedingData(Intent intent) {

        // mHandler is bound to the looper of the thread that created the service. The Toast and
        // the delayed step run there, not on the work thread, which waits until both are done.
        final CountDownLatch done = new CountDownLatch(1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                final String profileName = intent.getStringExtra("widget_feeding_name");
                final FeedingData feedingData = (FeedingData) intent.getSerializableExtra("feeding_data");
                // The entry is added through the repository on the handler thread; nothing here
                // waits for or checks the result before the toast is shown.
                AWSFeedingTrackerRepository.getInstance(getApplication()).addFeedingItem(feedingData);


                Toast.makeText(BaseContext.getBaseContext(),
                        BaseContext.getBaseContext().getString(R.string.feeding_success_msg),
                        Toast.LENGTH_LONG).show();
                // track the event Feeding added
                CRMEventManager.getInstance().trackNorleRaEvent(206, null, null);
                HubbleApplication.getAnalyticsManager().addFeedingEvent();


                // Reminder scheduling and the widget fetch request run 3000 ms after the add call
                // above, not right after it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The reminder switch is stored per profile, so profile "p1" reads
                        // "feeding_reminder_enable_flag_p1"; if that key was never written the
                        // default false skips scheduling.
                        if (SharedPrefUtil.getInstance().getBoolean("feeding_reminder_enable_flag_" + feedingData.getProfileId(), false)) {
                            NorleRaScheduler scheduler = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);
                            scheduler = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH);
                            // The interval is also per profile, using "feeding_reminder_duration_"
                            // plus the profile id, and NorleRaUtil.FEEDING_REMINDER_DURATION when
                            // it is unset.
                            long feedingDuration = SharedPrefUtil.getInstance().getLong("feeding_reminder_duration_" + feedingData.getProfileId(), NorleRaUtil.FEEDING_REMINDER_DURATION);
                            LogUtil.d(TAG, "Feeding scheduler reminder at " + feedingDuration);
                            scheduler.scheduleFeedingNotification(FeedingTrackerJobService.class, feedingData.getProfileId(), profileName,
                                    NorleRaUtil.FEEDING_NOTIFICATION_HOURLY, feedingDuration, 1);

                        }
                        // The widget is asked to fetch again whether or not a reminder was
                        // scheduled.
                        FeedingWidgetUtil.sendFetchFeedingTime(BaseContext.getBaseContext());
                        // The count goes down only as the last step of the delayed runnable, so
                        // the work thread is released after the reminder and the fetch request
                        // have both been handled.
                        done.countDown();
                    }
                }, 3000);
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt restores the flag and lets onHandleWork return at once; runnables
            // already posted to mHandler still run afterwards.
            Thread.currentThread().interrupt();
        }

    }

    /**
     * Reads the profile id from the intent; a null or empty id, or a null observable from the
     * repository, ends the method without sending any text, so the widget keeps what it showed
     * before.
     */
    private void syncFeedingData(Intent workIntent) {
        String profileId = workIntent.getStringExtra("widget_profile_id_feeding");
        if (!TextUtils.isEmpty(profileId)) {
            Observable<FeedingDataList> feedingDataList = AWSFeedingTrackerRepository.getInstance(getApplication()).getFeedingDataForProfile(profileId, false, 100,
                    null, TrackerUtil.ResponseType.CACHE_ONLY);
            if (feedingDataList != null) {
                // blockingSubscribe with an Observer delivers the callbacks on the calling work
                // thread after the main-thread hop, and take(1) means only the first emission from
                // the cache is used before the stream completes.
                feedingDataList.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .take(1).blockingSubscribe(new Observer<FeedingDataList>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(FeedingDataList feedingDataList) {
                                LogUtil.d("feedingdata", "data fetched ");
                                String lastFeedingData = TrackerWidgetJobIntentService.this.getString(R.string.start_tracker_text);
                                // The entry at index 0 is the one shown. The text is the "last
                                // feed" label, a space, then the time since that entry's epoch
                                // value.
                                if (feedingDataList != null && feedingDataList.getFeedingDataList().size() > 0) {
                                    FeedingData feedingData = feedingDataList.getFeedingDataList().get(0);
                                    lastFeedingData = BaseContext.getBaseContext().getResources()
                                            .getString(R.string.feeding_widget_last_feed) + " "
                                            + NorleRaUtil.getTimeDiffOfLastTracking(feedingData.getEpochValue(), false);
                                    LogUtil.d("feedingdata", "data fetched and text is" + lastFeedingData);
                                    // A later fetch is scheduled only when an entry exists; an
                                    // empty or null list sends the default text and schedules
                                    // nothing.
                                    FeedingWidgetUtil.scheduleFetchingFeedingData(profileId);
                                }
                                Log.d("feedingWidget", "send updae feeding time");
                                // Reached for every emission, so the widget always gets either the
                                // built text or the default text.
                                FeedingWidgetUtil.sendUpdatedFeedingTime(BaseContext.getBaseContext(), lastFeedingData, profileId);
                            }

                            // A failure while reading the cache sends the default text for this
                            // profile, so the widget still gets a value.
                            @Override
                            public void onError(Throwable e) {
                                //if we get error send default
                                String lastFeedingData = TrackerWidgetJobIntentService.this.getString(R.string.start_tracker_text);
                                FeedingWidgetUtil.sendUpdatedFeedingTime(BaseContext.getBaseContext(), lastFeedingData, profileId);
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }

    /**
     * Works like syncFeedingData but reads the sleep profile extra, and it sends the start and end
     * epoch values along with the text.
     */
    private void syncSleepData(Intent workIntent) {
        String profileId = workIntent.getStringExtra("widget_profile_id_sleep");
        if (!TextUtils.isEmpty(profileId)) {
            Observable<SleepDataList> sleepDataList = AWSSleepTrackerRepository.getInstance(getApplication())
                    .getSleepDataForProfile(profileId, false, 100,
                            null, TrackerUtil.ResponseType.CACHE_ONLY);
            if (sleepDataList != null) {
                sleepDataList.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .take(1).blockingSubscribe(new Observer<SleepDataList>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(SleepDataList sleepDataList) {

                                LogUtil.d("sleep widget", "data fetched ");
                                String lastSleepData = TrackerWidgetJobIntentService.this.getString(R.string.start_tracker_text);
                                // Both stay 0 unless an entry with metadata is found; the widget
                                // receives these zeros together with the default text.
                                int startSleepTime = 0;
                                int endSleepTime = 0;
                                if (sleepDataList != null && sleepDataList.getSleepTrackerDataList().size() > 0) {
                                    List<SleepMetaData> sleepMetaDataList = SleepTrackerUtil.getLatestEntryMetaData(sleepDataList.getSleepTrackerDataList());
                                    if (sleepMetaDataList != null && sleepMetaDataList.size() > 0) {

                                        LogUtil.d("sleep widget", "data fetched metadata present ");

                                        // After sorting with SortingHelper, the first element is
                                        // taken as the entry to show.
                                        Collections.sort(sleepMetaDataList, new SleepTrackerUtil.SortingHelper());
                                        SleepMetaData sleepMetaData = sleepMetaDataList.get(0);
                                        //Getting the latestSleepdata for profile
                                        startSleepTime = sleepMetaData.getStartEpochValue();
                                        endSleepTime = sleepMetaData.getEndEpochValue();

                                        SimpleDateFormat sdf = new SimpleDateFormat(BaseContext.getBaseContext()
                                                .getString(R.string.normal_date_month_format), Locale.getDefault());
                                        // Times use a fixed 24-hour pattern with an English
                                        // locale, such as 21:05. Dates use the pattern from
                                        // resources with the device locale.
                                        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                                        String startTimeDisplay = NorleRaUtil.epochToDate(startSleepTime, sdfTime);
                                        String endTimeDisplay = NorleRaUtil.epochToDate(endSleepTime, sdfTime);
                                        String startDateDisplay = NorleRaUtil.epochToDate(startSleepTime, sdf);
                                        String endDateDisplay = NorleRaUtil.epochToDate(endSleepTime, sdf);


                                        // Each formatted date is parsed back, and the current time
                                        // goes through the same format and parse. This keeps only
                                        // the fields the date pattern holds, so two instants that
                                        // fall on the same day compare equal when the pattern has
                                        // no time fields.
                                        Date startDate = null, endDate = null, todayFormatted = null;
                                        try {
                                            startDate = sdf.parse(startDateDisplay);
                                            endDate = sdf.parse(endDateDisplay);
                                            todayFormatted = sdf.parse(sdf.format(new Date()));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        // Only the display strings become the "today" label; the
                                        // parsed Date objects are not changed, so the comparison
                                        // below still works on the parsed dates.
                                        if (startDate != null && startDate.equals(todayFormatted)) {
                                            startDateDisplay = BaseContext.getBaseContext().getString(R.string.today);
                                        }

                                        if (endDate != null && endDate.equals(todayFormatted)) {
                                            endDateDisplay = BaseContext.getBaseContext().getString(R.string.today);
                                        }


                                        // When start and end fall on the same parsed date, the end
                                        // is shown as a time only. Example: 21:00 to 23:30 today
                                        // gives the two arguments "Today 21:00" and "23:30". A
                                        // sleep that crosses midnight gets the date before both
                                        // times.
                                        if (startDate.equals(endDate)) {
                                            lastSleepData = BaseContext.getBaseContext().getResources()
                                                    .getString(R.string.sleep_last_time,
                                                            startDateDisplay + " " + startTimeDisplay, endTimeDisplay);
                                        } else {
                                            lastSleepData = BaseContext.getBaseContext().getResources()
                                                    .getString(R.string.sleep_last_time,
                                                            startDateDisplay + " " + startTimeDisplay,
                                                            endDateDisplay + " " + endTimeDisplay);
                                        }


                                        LogUtil.d("sleep widget", "data fetched and text is" + lastSleepData);
                                    }
                                }

                                // Sent after every emission. With no entry this sends the default
                                // text and the two zero times set above.
                                SleepWidgetUtil.sendUpdatedSleepTime(BaseContext.getBaseContext(), lastSleepData, startSleepTime, endSleepTime, profileId);

                            }

                            @Override
                            public void onError(Throwable e) {
                                // On error the sleep widget gets the default text with zero times,
                                // the same as when no entry is found.
                                String lastSleepData = TrackerWidgetJobIntentService.this.getString(R.string.start_tracker_text);
                                SleepWidgetUtil.sendUpdatedSleepTime(BaseContext.getBaseContext(), lastSleepData, 0, 0, profileId);
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }


}
