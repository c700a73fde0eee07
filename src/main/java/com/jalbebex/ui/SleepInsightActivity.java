/*
 * Hosts the sleep insight screens for one device: onCreate reads the device registration id and
 * portal token from the intent bundle, resolves the device and its camera time zone, and loads
 * either the timeline or the insight fragment as the root. Fragments call back through
 * gotoTimelineView, gotoSummaryView and gotoDetailView, which store the selected date and push new
 * fragments on the back stack. The toolbar title follows isMoreInsight and the baby profile list
 * observed from a view model. Free-trial state is worked out once in onCreate and gates playEvent,
 * which fetches activity aggregates for a time window in the background and opens the video screen
 * with their clips, snapshots and event codes.
 */
package com.jalbebex.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import base.hubble.database.ActivityDayEventAggregate;
import base.hubble.database.UserPlan;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.bta.BTATask;
import com.jalbebex.bta.SleepInsightVideoActivity;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.subscription.FreeTrialExpireUtil;
import com.jalbebex.subscription.FreeTrialOfferUtil;
import com.jalbebex.subscription.SubscriptionDetailInfo;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SubscriptionUtil;
import com.util.CommonUtil;
import com.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SleepInsightActivity extends BaseViewActivity implements View.OnClickListener, BTAHandler {
  private static final String TAG = "SleepInsightActivity";
  /**
   * Shared formatter for the start and end extras sent to the video screen; playEvent sets its
   * zone to GMT before each use, so the output carries a numeric offset such as +0000.
   */
  private static final SimpleDateFormat SERVER_DATE_TIME_FORMATTER =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
  /**
   * Tag given to every root fragment, that is, each one added without a back stack entry.
   */
  private static final String ROOT_FRAGMENT = "RootFragment";
  /**
   * Key of the bundle extra that must carry DEVICE_REG_ID and string_PortalToken, and may carry
   * SHOW_ACTIVITY_DATA.
   */
  public static final String BUNDLE_DATA = "SleepInsightActivityData";
  public static final String SHOW_ACTIVITY_DATA = "show_activity_data";
  private String mBabyName, mBabyProfileId;
  /**
   * Raw time zone value from the device profile; CommonUtil.getCameraTimeZone turns it into a zone
   * id each time one is needed.
   */
  private double mDeviceTimeZone;
  private SharedPreferences sharedPreferences;
  private String mRegId;
  private List<BabyProfileData> mBabyProfileDataList;
  private Device mDevice;
  private String mApiKey;
  //Activity data fetch from online
  private BTATask mBTATask;
  private RelativeLayout mRootLayout;
  /**
   * NOTAPPLICABLE makes playEvent skip every trial dialog; checkFreeTrialAndSubscription
   * overwrites it during onCreate.
   */
  private SubscriptionUtil.FREETRIAL mFreeTrialStatus = SubscriptionUtil.FREETRIAL.NOTAPPLICABLE;
  /**
   * True while a trends view is shown; setActionBar uses it to choose between the generic title
   * and the baby-named title.
   */
  boolean isMoreInsight = false;
  boolean showActivityData = false;
  /**
   * Cache for getPlanDays; zero means not yet resolved, so a plan that yields zero days is looked
   * up again on each call.
   */
  private int mPlanDays;
  private ImageView tranistionImage;
  private DateTimeZone mDeviceDateTimeZone;
  private DateTime mCurrentSelectedDate;
  /**
   * Blocks repeat taps in playEvent; cleared when the video screen starts, on an empty result, or
   * by the 5-second timer.
   */
  private boolean isPlayInProgress = false;
  /**
   * Created on the first offer dialog and reused for later ones.
   */
  private FreeTrialOfferUtil mFreeTrialOfferUtil = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sleep_insight);
    mRootLayout = findViewById(R.id.sleep_insight_root_layout);

    // Callers must supply the BUNDLE_DATA extra, since getBundleExtra returns null when it is
    // absent and the next line reads from it.
    Bundle bundle = getIntent().getBundleExtra(BUNDLE_DATA);
    mRegId = bundle.getString("DEVICE_REG_ID");
    mApiKey = bundle.getString("string_PortalToken");
    // The device must be known to DeviceSingleton for this id, because its profile is read below
    // without a null check.
    mDevice = DeviceSingleton.getInstance().getDeviceByRegId(mRegId);
    showActivityData = bundle.getBoolean(SHOW_ACTIVITY_DATA, false);
    sharedPreferences = getSharedPreferences("app_config", MODE_PRIVATE);

    // Both assignments happen inline: mDeviceTimeZone keeps the raw value and mDeviceDateTimeZone
    // the Joda zone, so dates and playback windows follow the camera's zone rather than the
    // phone's.
    DateTimeZone tz = DateTimeZone.forTimeZone(TimeZone.getTimeZone(
        CommonUtil.getCameraTimeZone(mDeviceTimeZone = mDevice.getProfile().getTimeZone())));
    mCurrentSelectedDate = DateTime.now(mDeviceDateTimeZone = tz);

    //Fragment to be loaded based on intent
    if (savedInstanceState == null) {
      if (showActivityData) {
        switchFragment(SleepTimelineFragment.newInstance(mRegId, mApiKey), false);
        HubbleApplication.getAnalyticsManager().trackEvent("view_halo_activity_time_line");
        isMoreInsight = true;
      } else {
        switchFragment(SleepInsightFragment.newInstance(mRegId, mApiKey), false);
        isMoreInsight = false;
      }
    }

    // The observer fires later and calls setActionBar again once profiles arrive; the call just
    // below sets a title from whatever list is present now, which starts as null.
    getAllBabyProfileData();
    setActionBar(isMoreInsight);

    // Must run after mDevice is set, because the trial check reads the device profile.
    checkFreeTrialAndSubscription();
    mBTATask = new BTATask(mApiKey, mDevice, this, null);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * In the trends view the title names the baby whose profile id matches the device attribute.
   * With no list, an empty id or "not_available", it falls back to the generic title, the "baby"
   * string and a null id. If a list exists but no profile matches, the title, name and id are left
   * as they were.
   */
  private void setActionBar(boolean isMoreInsight) {
    ((ImageView) findViewById(R.id.tv_toolbar_back)).setOnClickListener(this);
    TextView title = findViewById(R.id.tv_toolbar_title);

    if (!isMoreInsight) {
      title.setText(getString(R.string.activity_insight));
    } else {
      String babyProfileId = mDevice.getProfile().getDeviceAttributes().getBabyProfileId();
      if (mBabyProfileDataList != null
          && mBabyProfileDataList.size() != 0
          && !TextUtils.isEmpty(babyProfileId)
          && !"not_available".equals(babyProfileId)) {
        for (BabyProfileData profile : mBabyProfileDataList) {
          if (babyProfileId.equals(profile.getBabyProfileId().toString())) {
            this.mBabyName = profile.getName();
            this.mBabyProfileId = profile.getBabyProfileId().toString();
            title.setText(getString(R.string.baby_trends, this.mBabyName));
            break;
          }
        }
      } else {
        title.setText(getString(R.string.activity_insight));
        this.mBabyName = getString(R.string.baby);
        this.mBabyProfileId = null;
      }
    }
  }

  public void switchFragment(Fragment fragment, boolean addToBackStack) {
    if (fragment == null) {
      return;
    }

    //clean back stack when main fragment is loaded
    getSupportFragmentManager().popBackStackImmediate(ROOT_FRAGMENT, 0);
    Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    // The shared element is added only for the detail fragment, and only after gotoDetailView has
    // supplied an image; the view's own transition name is used as the target name.
    if (fragment instanceof SleepDetailFragment && tranistionImage != null) {
      transaction.addSharedElement(tranistionImage, ViewCompat.getTransitionName(tranistionImage));
    }
    // Pushed fragments replace the container and can be popped by onBackPressed. A root fragment
    // is added when the container is empty, otherwise it replaces the current one, and it gets no
    // back stack entry.
    if (addToBackStack) {
      transaction.replace(R.id.main_content, fragment);
      transaction.addToBackStack(null);
    } else {
      if (oldFragment == null) {
        transaction.add(R.id.main_content, fragment, ROOT_FRAGMENT);
      } else {
        transaction.replace(R.id.main_content, fragment, ROOT_FRAGMENT);
      }
    }
    // commit is asynchronous, so the new fragment is attached on a later pass of the main loop.
    transaction.commit();
  }

  @Override
  public void onClick(View v) {
    // Only the toolbar back button is handled, and it goes through onBackPressed so the title
    // reset there also applies.
    switch (v.getId()) {
      case R.id.tv_toolbar_back:
        onBackPressed();
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Count 0 leaves the activity. Count 1 means the pop returns to the root fragment, so the
    // generic title and isMoreInsight are reset first. Deeper pops keep the current title; for
    // example insight, then summary, then detail gives a count of 2, and back leaves the summary
    // title in place.
    int count = getSupportFragmentManager().getBackStackEntryCount();
    if (count == 0) {
      super.onBackPressed();
    } else if (count == 1) {
      setActionBar(false);
      isMoreInsight = false;
      getSupportFragmentManager().popBackStackImmediate();
    } else {
      getSupportFragmentManager().popBackStackImmediate();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  private void getAllBabyProfileData() {
    LogUtil.d(TAG, "Get all profile from db 1");
    // The view model is scoped to this activity, and the observer is bound to its lifecycle, so
    // callbacks stop once the activity is destroyed.
    BabyProfileViewModel babyProfileViewModel = ViewModelProviders.of(this).get(BabyProfileViewModel.class);
    babyProfileViewModel.getAllProfileFlowable(mApiKey).observe(this, new Observer<List<BabyProfileData>>() {
      @Override
      public void onChanged(List<BabyProfileData> babyProfileDataList) {
        // An empty list is stored as null, so the single null check in setActionBar covers both
        // cases.
        if (babyProfileDataList != null && babyProfileDataList.size() > 0) {
          Log.d(TAG, "Get all profile from db:" + babyProfileDataList.size());
          mBabyProfileDataList = babyProfileDataList;
        } else {
          Log.d(TAG, "no baby profile fetched");
          mBabyProfileDataList = null;
        }
        setActionBar(isMoreInsight);
      }
    });
  }

  /**
   * The user id comes from app config with an empty default. The active-plan check runs only when
   * the plan list is non-empty; otherwise the device's own trial state decides.
   */
  private void checkFreeTrialAndSubscription() {
    String userId = HubbleApplication.AppConfig.getString("string_PortalUsrId", "");
    boolean isTrialOrSubscription = false;

    List<UserPlan> userPlanList = UserProperty.getInstance().getUserPlanList();
    if (userPlanList != null && userPlanList.size() > 0) {
      isTrialOrSubscription = Util.checkActiveSubscription(this, userPlanList, userId);
    }

    if (!isTrialOrSubscription) {
      checkFreeTrialStatus();
    } else {
      mFreeTrialStatus = SubscriptionUtil.FREETRIAL.NOTAPPLICABLE;
    }
  }

  /**
   * Outcomes: a trial status of "active" gives ACTIVE. A trial that is not expired, with a quota
   * of at least 1 and an empty or free plan id, gives AVAILABLE. The same case with a paid plan
   * stays NOTAPPLICABLE. Anything else gives EXPIRED; for example, no trial record and a quota of
   * 0 gives EXPIRED.
   */
  private void checkFreeTrialStatus() {
    mFreeTrialStatus = SubscriptionUtil.FREETRIAL.NOTAPPLICABLE;
    boolean isActiveFreeTrial =
        mDevice.getProfile().getDeviceFreeTrial() != null
            && "active".equals(mDevice.getProfile().getDeviceFreeTrial().getStatus());

    boolean isFreeTrialExpired = mDevice.getProfile().getDeviceFreeTrial() != null
            && "expired".equals(mDevice.getProfile().getDeviceFreeTrial().getStatus());

    String planId = mDevice.getProfile().getPlanId();
    if (isActiveFreeTrial) {
      mFreeTrialStatus = SubscriptionUtil.FREETRIAL.ACTIVE;
    } else if (!isFreeTrialExpired && mDevice.getProfile().getFreeTrialQuota() >= 1) {
      if (mDevice.getProfile().getFreeTrialQuota() > 0 &&
          ((planId == null) || (planId.isEmpty()) ||
              SubscriptionUtil.isFreePlan(planId))) {
        mFreeTrialStatus = SubscriptionUtil.FREETRIAL.AVAILABLE;
      }
    } else {
      mFreeTrialStatus = SubscriptionUtil.FREETRIAL.EXPIRED;
    }
  }

  public SubscriptionUtil.FREETRIAL getFreeTrialStatus() {
    return mFreeTrialStatus;
  }

  public String getBabyName() {
    return mBabyName;
  }

  public String getBabyProfileId() {
    return mBabyProfileId;
  }

  /**
   * Converts the Joda value to a java.util.Date, which keeps the instant but not the zone.
   */
  public Date getCurrentSelectedDate() {
    return mCurrentSelectedDate.toDate();
  }

  public void setCurrentSelectedDate(DateTime date) {
    mCurrentSelectedDate = date;
  }

  /**
   * Looks up cloud storage days from the plan that matches the device's plan id. When no plan info
   * is found, the value stays 0 and each later call repeats the lookup.
   */
  public int getPlanDays() {
    if (mPlanDays != 0) {
      return mPlanDays;
    }
    if (mDevice != null) {
      String planId = mDevice.getProfile().getPlanId();
      SubscriptionDetailInfo info = UserProperty.getInstance().getSubscriptionPlanInfoByPlanId(planId);
      if (info != null) {
        mPlanDays = info.getCloudStorageDays();
      }
      Log.d(TAG, "planId for device " + mDevice.getProfile().getName() + ":" + planId);
    }
    return mPlanDays;
  }

  /**
   * Falls back to 7 days when no FREE_TRIAL plan info is cached.
   */
  public int getFreeTrialDays() {
    SubscriptionDetailInfo info = UserProperty.getInstance()
        .getSubscriptionPlanInfoByPlanType("FREE_TRIAL");
    int freeTrialDays = 7;
    if (info != null) {
      freeTrialDays = info.getCloudStorageDays();
    }
    return freeTrialDays;
  }


  /**
   * Called from the offer dialog's listener; once the status is ACTIVE, the expired and offer
   * branches in playEvent no longer match.
   */
  private void enableFreeTrialSuccess(Device device) {
    if (getFreeTrialStatus() != SubscriptionUtil.FREETRIAL.ACTIVE) {
      mFreeTrialStatus = SubscriptionUtil.FREETRIAL.ACTIVE;
    }
  }

  @Override
  public void playEvent(Date startTime, int duration) {
    if (startTime == null) {
      return;
    }

    if (isPlayInProgress) {
      return;
    }

    // The gate applies only when a trial status is set. The branches are checked in order. First,
    // an expired trial with no lifetime plan shows the expire dialog. Next, by operator
    // precedence, AVAILABLE with in-app payment hidden or trial plans fetched, or any lifetime
    // plan, shows the offer dialog. Last, in-app payment shown with trial plans not fetched shows
    // the expire dialog. For example, ACTIVE with no lifetime plan and plans fetched matches none
    // of them, so playback goes ahead.
    if (mFreeTrialStatus != SubscriptionUtil.FREETRIAL.NOTAPPLICABLE) {
      if (mFreeTrialStatus == SubscriptionUtil.FREETRIAL.EXPIRED && !UserProperty.getInstance().isLifeTimePlanPresent()) {
        FreeTrialExpireUtil mFreeTrialExpireUtil = new FreeTrialExpireUtil();
        mFreeTrialExpireUtil.showFTExpireDialogForCamera(this, mDevice.getProfile().getRegistrationId(), 8, PublicDefine.showGoogleInAppPayment(UserProperty.getInstance(), HubbleRemoteConfigUtil.getInstance()));
        return;
      } else if (mFreeTrialStatus == SubscriptionUtil.FREETRIAL.AVAILABLE && (!(PublicDefine.showGoogleInAppPayment(UserProperty.getInstance(), HubbleRemoteConfigUtil.getInstance())) || UserProperty.getInstance().isFetchGoogleFTPlans()) || (UserProperty.getInstance().isLifeTimePlanPresent())) {
        if (mFreeTrialOfferUtil == null) {
          mFreeTrialOfferUtil = new FreeTrialOfferUtil(this);
        }
        SubscriptionDetailInfo info = UserProperty.getInstance().getSubscriptionPlanInfoByPlanType("FREE_TRIAL");
        int freeTrialDays = 7;
        if (info != null) {
          freeTrialDays = info.getCloudStorageDays();
        }
        // The listener acts only while the activity is not finishing. The dialog receives the
        // device's pending trial days and the plan's trial days, which default to 7.
        mFreeTrialOfferUtil.showFTOfferDialogForCamera(mDevice.getProfile().getRegistrationId(), new FreeTrialOfferUtil.FreeTrialListener() {
          @Override
          public void onEnableFreeTrialClick(Device mDevice) {
            if (!isFinishing()) {
              enableFreeTrialSuccess(mDevice);
            }
          }
        }, mDevice.getProfile().getPendingFreeTrialDays(), freeTrialDays, false, 8, "sleepInsight", UserProperty.getInstance().isLifeTimePlanPresent());
        return;
      } else if (PublicDefine.showGoogleInAppPayment(UserProperty.getInstance(), HubbleRemoteConfigUtil.getInstance()) && (!UserProperty.getInstance().isFetchGoogleFTPlans())) {
        FreeTrialExpireUtil mFreeTrialExpireUtil = new FreeTrialExpireUtil();
        mFreeTrialExpireUtil.showFTExpireDialogForCamera(this, mDevice.getProfile().getRegistrationId(), 8, PublicDefine.showGoogleInAppPayment(UserProperty.getInstance(), HubbleRemoteConfigUtil.getInstance()));
        return;
      }
    }

    // Set before the background query so taps during the fetch are ignored; the timer frees the
    // guard after 5 seconds even if no later step clears it.
    isPlayInProgress = true;
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isPlayInProgress) {
          isPlayInProgress = false;
        }
      }
    }, 5 * 1000);

    // The start is moved into the camera's zone, and the window is at least 5 minutes. For
    // example, a start of 22:10 with duration 2 gives 22:10 to 22:15, and duration 30 gives 22:10
    // to 22:40.
    DateTime fromDateTime = new DateTime(startTime).toDateTime(mDeviceDateTimeZone);
    DateTime toDateTime = fromDateTime.plusMinutes(duration < 5 ? 5 : duration);
    Log.d(TAG, "getting activity event data from " + fromDateTime.toString() + " to " + toDateTime.toString());
    // The blocking online query runs off the UI thread; results come back through runOnUiThread
    // because snackbars and startActivity need the main thread.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        final List<ActivityDayEventAggregate> activityDayEventAggregateList = mBTATask.
            queryOnlineDayAggregatePeriodBlocked(fromDateTime, toDateTime, true);
        if (activityDayEventAggregateList != null && activityDayEventAggregateList.size() > 0) {
          SleepInsightActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Log.d(TAG, "aggregate event fetched:" + activityDayEventAggregateList.size());
              ArrayList<String> urlSnaps = new ArrayList<>();
              ArrayList<String> urlClips = new ArrayList<>();
              ArrayList<String> eventCodes = new ArrayList<>();
              Date localStartTime, localEndTime;
              // With one aggregate the clip starts at the requested start; with several it starts
              // five minutes before the first aggregate. The end is always the last aggregate's
              // time. For example, aggregates at 22:15 and 22:20 give 22:10 to 22:20.
              if (activityDayEventAggregateList.size() == 1) {
                localStartTime = fromDateTime.toDate(); //use the range requested
              } else {
                localStartTime = new DateTime(activityDayEventAggregateList.get(0).getTime()).plusMinutes(-5).toDate();
              }
              localEndTime = activityDayEventAggregateList.get(activityDayEventAggregateList.size() - 1).getTime();

              String peakEventCode = null;
              long maxSeen = 0;
              for (ActivityDayEventAggregate event : activityDayEventAggregateList) {
                Log.d(TAG, "checking event to play at time:" + event.getTime());
                String clipURL[] = event.getClipURL();
                if (clipURL != null) {
                  String snapURL[] = event.getSnapURL() != null ? event.getSnapURL() : new String[0];
                  // urlSnap is sized to the clip count so snapshots and clips stay index-aligned
                  // in the intent. Extra snaps are dropped, and a short list repeats its last
                  // snap; for example, 3 clips and snaps [a] give [a, a, a]. With no snaps at all,
                  // the entries stay null.
                  String[] urlSnap = new String[clipURL.length];;
                  if (snapURL.length >= clipURL.length) {
                    for (int i = 0; i < clipURL.length; i++) {
                      urlSnap[i] = snapURL[i];
                    }
                  } else if (snapURL.length < clipURL.length) {
                    int i = 0;
                    for (; i < snapURL.length; i++) {
                      urlSnap[i] = snapURL[i];
                    }
                    int last = i;
                    for (; last > 0 && i < clipURL.length; i++) {
                      urlSnap[i] = snapURL[last - 1];
                    }
                  }
                  Collections.addAll(urlClips, clipURL);
                  Collections.addAll(urlSnaps, urlSnap);
                }
                String eventCode[] = event.getEventCode();
                if (eventCode != null) {
                  Collections.addAll(eventCodes, event.getEventCode());
                }
                // The peak code comes from the aggregate with the largest max value; the strict
                // comparison keeps the first one on ties and leaves null when no max value is
                // above 0.
                if (event.getMaxValue() > maxSeen) {
                  maxSeen = event.getMaxValue();
                  peakEventCode = event.getMaxEventCode();
                }
              }
              // Aggregates with no clips end in the failure snackbar; the guard is not cleared
              // here, so the 5-second timer frees it.
              if (urlClips.size() == 0) {
                PublicDefine.showSnackBar(SleepInsightActivity.this, true, mRootLayout,
                    getString(R.string.event_play_failed), null, null);
                return;
              }

              // The display time uses the 24-hour pattern from resources in the camera's zone and
              // the default locale.
              SimpleDateFormat dateFormat = new SimpleDateFormat(SleepInsightActivity.this.getResources().getString(R.string.event_history_array_adapter_date_time_format_24_hour), Locale.getDefault());
              dateFormat.setTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(mDeviceTimeZone)));
              String eventTime = null;
              eventTime = dateFormat.format(localStartTime);

              String[] snaps = urlSnaps.toArray(new String[urlSnaps.size()]);
              String[] clips = urlClips.toArray(new String[urlClips.size()]);
              String[] codes = eventCodes.toArray(new String[eventCodes.size()]);

              Intent videoIntent = new Intent(SleepInsightActivity.this, SleepInsightVideoActivity.class);
              videoIntent.putExtra("snap_url_list", snaps);
              videoIntent.putExtra("clip_url_list", clips);
              videoIntent.putExtra("clip_time", eventTime);
              videoIntent.putExtra("event_code_list", codes);
              videoIntent.putExtra("DEVICE_REG_ID", mRegId);
              videoIntent.putExtra("string_PortalToken", mApiKey);
              videoIntent.putExtra("camera_time_zone", CommonUtil.getCameraTimeZone(mDeviceTimeZone));
              // The zone is set on the shared formatter before each use, so start and end always
              // go out as GMT timestamps.
              SERVER_DATE_TIME_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
              videoIntent.putExtra("start_time", SERVER_DATE_TIME_FORMATTER.format(localStartTime));
              videoIntent.putExtra("end_time", SERVER_DATE_TIME_FORMATTER.format(localEndTime));
              videoIntent.putExtra("peak_event_code", peakEventCode);
              startActivity(videoIntent);
              // Cleared once the video screen is launched, so the next tap can play.
              isPlayInProgress = false;
            }
          });
        } else {
          SleepInsightActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              PublicDefine.showSnackBar(SleepInsightActivity.this, true, mRootLayout,
                  getString(R.string.event_play_failed), null, null);
              isPlayInProgress = false;
            }
          });
        }
      }
    });
  }

  @Override
  public void gotoTimelineView(DateTime date) {
    // The date is stored before the fragment is pushed, so the new fragment can read it through
    // getCurrentSelectedDate; the title is not changed here.
    mCurrentSelectedDate = date;
    switchFragment(SleepTimelineFragment.newInstance(mRegId, mApiKey), true);
    HubbleApplication.getAnalyticsManager().trackEvent("view_halo_activity_time_line");
  }

  @Override
  public void gotoSummaryView(DateTime date) {
    mCurrentSelectedDate = date;
    switchFragment(SleepSummaryFragment.newInstance(mRegId, mApiKey), true);
    // Only the summary view switches to the baby-named title; the timeline and detail pushes keep
    // the current one.
    setActionBar(true);
    isMoreInsight = true;
  }

  @Override
  public void gotoDetailView(DateTime date, ImageView imageView) {
    mCurrentSelectedDate = date;
    // Kept so switchFragment can attach it as the shared element for the detail transition.
    tranistionImage = imageView;
    switchFragment(SleepDetailFragment.newInstance(mRegId, mApiKey), true);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // A result carrying an IAP_SUB message re-fetches mDevice from the singleton and shows the
      // message in a snackbar; the trial status worked out in onCreate is left as it is.
      case 1512:
        if (data != null && data.getStringExtra("IAP_SUB") != null) {
          String snackbarMessage = data.getStringExtra("IAP_SUB");
          if (null != mRegId && !"".equals(mRegId)) {
            mDevice = DeviceSingleton.getInstance().getDeviceByRegId(mRegId);
          }
          Log.d(TAG, "onActivityResult: value for IAP SUB REQUESTCODE  = " + snackbarMessage);

          if (snackbarMessage != null) {
            PublicDefine.showSnackBar(this, false, mRootLayout, snackbarMessage, null, null);
          }

        } else {
          Log.d(TAG, "onActivityResult: data is null for IAP_SUB requestcode");
        }
        break;
    }
  }
}
