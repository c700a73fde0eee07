/*
 * Hosts the baby-tracking flow. onCreate works out where to go from a deep link or from intent
 * extras, makes sure the sync client is initialized, then loads the baby profiles. Depending on
 * the result it shows a profile-creation fragment or the dashboard in one shared content
 * container. Routing state (target screen, profile id, widget view type, bottle time, sleep
 * action) is gathered in onCreate and consumed by switchToDashBoardFragment, which then resets the
 * target to the home screen. Child fragments call back through the listener interfaces to swap
 * fragments, retitle the toolbar, toggle the delete icon, show or hide a hint overlay and route
 * back presses, and a rightward fling anywhere closes the activity.
 */
package com.jalbebex.norlera.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.hintscreen.NorleRaHintScreen;
import com.jalbebex.norlera.hintscreen.ShowHideTrackerHintScreenListener;
import com.jalbebex.norlera.profile.BabyAddProfileLaunchFrag;
import com.jalbebex.norlera.profile.BabyProfileAdditionFrag;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.BackPressFragmentListener;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.norlera.widget.TrackerWidgetUtil;
import com.jalbebex.framework.awsauthentication.CognitoSyncClientManager;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.profile.ProfileManagerService;
import com.jalbebex.util.SharedPrefUtil;
import com.calrizo.syvalia.ui.Global;
import com.util.CommonUtil;
import com.util.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Single container for the tracker fragments: every swap goes through switchFragment into the same
 * content view, so each "current fragment" check below uses findFragmentById on that container.
 */
public class NorleRaLaunchActivity extends BaseViewActivity implements
        SwitchFragmentListener,
        NorleRaFragmentListener,
        BackPressFragmentListener,
        ShowHideTrackerHintScreenListener
      {



    // Debug Tag
    private static final String TAG = "NorleRa";
    /**
     * Tag passed with every fragment switch into the content container.
     */
    public static final String ROOT_FRAGMENT = "RootFragment";
    /**
     * Extras key for a registration id, which is handed to the profile-addition fragment when
     * mGoToScreen is 10.
     */
    public static final String REG_ID = "reg_id";
    private CoordinatorLayout mRootLayout;
    private FrameLayout mToolbarContentView;
    private BabyProfileViewModel mBabyProfileViewModel;
    private TextView mToolBarTitle;
    private ImageView mDelete;
    /**
     * Campaign payload taken from the extras and held until onResume reports it once and clears
     * it.
     */
    private String mRemoteMessage;
    /**
     * Saved-state key; onSaveInstanceState always stores true under it, so a recreated activity
     * knows it has already routed once.
     */
    private static final String EXTRA_CLEAR_GO_TO_SCREEN = "exta_clear_out";
    /**
     * Profile id from a deep link or from extras; when non-empty it is also written to the
     * selected_profile setting.
     */
    private String mGotoProfileId;
    /**
     * View type forwarded to the dashboard only for the feeding widget target.
     */
    private int mFeedingWidgetGoTo;
    private long mBottleTime = 0;
    /**
     * Action forwarded to the dashboard for the sleep notification and sleep widget targets.
     */
    private int mSleepTrackerAction;
    /**
     * Target screen; starts at home and is set back to home after each dashboard switch.
     */
    private int mGoToScreen = NorleRaUtil.TRACKER_HOME;
    /**
     * Why the screen was requested; compared with REASON_REMINDER to fire reminder analytics.
     */
    private int mGoToScreenReason = 0;
    private String mRegId;

    @Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.baby_tracker_launch_activity_new);
          mRootLayout = (CoordinatorLayout)findViewById(R.id.baby_coordinator_root);
          mToolbarContentView = (FrameLayout)findViewById(R.id.baby_dashboard_toolbar);
          applyDisplayCutout(findViewById(R.id.root_layout));
          applyStatusBarToolBarBluePrimaryColor();
          // Must exist before the first touch, because dispatchTouchEvent feeds every event to it.
          mDetector = new GestureDetectorCompat(NorleRaLaunchActivity.this, new MyGestureListener());
          // Scoped to this activity, so the same view model instance survives configuration
          // changes.
          mBabyProfileViewModel = ViewModelProviders.of(NorleRaLaunchActivity.this).get(BabyProfileViewModel.class);

          boolean isClearedForGo = false;

          // On a fresh start the toolbar and splash are set up here; on recreation the fragment
          // manager restores the fragments itself, so only the saved flag is read.
          if(null == savedInstanceState) {
              setToolbar(getString(R.string.baby_tracker_tag));
              switchFragment(NorleRaSplashScreen.newInstance(), false);
          }else {
              isClearedForGo = savedInstanceState.getBoolean(EXTRA_CLEAR_GO_TO_SCREEN, false);
          }

          NorleRaUtil.dismissProgress();

          Intent activityIntent = getIntent();
            // Two routing sources: a deep link needs both an action and data, otherwise the extras
            // are used. An intent with an action but no data also falls through to the extras
            // branch.
            if(activityIntent != null) {
                String action = activityIntent.getAction();
                Uri data = activityIntent.getData();
                if ((action != null) && (data != null)) {
                    String data_from_deeplink = data.getLastPathSegment();
                    String query_params = data.getEncodedQuery();

                    if(data_from_deeplink != null) {
                        // The test asks whether the literal contains the last path segment, not
                        // the reverse. The first match wins, so a segment such as "norleRa"
                        // matches the home entry and gives 5. A segment matching none of these
                        // keeps the default 5.
                        if("action://h2o/norleRaHome".contains(data_from_deeplink)) {
                            mGoToScreen = NorleRaUtil.TRACKER_HOME;
                        }else if("action://h2o/norleRaGrowth".contains(data_from_deeplink)) {
                            mGoToScreen = NorleRaUtil.GROWTH_TRACKER;
                        }else if("action://h2o/norleRaFeeding".contains(data_from_deeplink)) {
                            mGoToScreen = NorleRaUtil.FEEDING_TRACKER;
                        }else if("action://h2o/norleRaNappy".contains(data_from_deeplink)) {
                            mGoToScreen = NorleRaUtil.DIAPER_TRACKER;
                        }else if("action://h2o/norleRaPumping".contains(data_from_deeplink)) {
                            mGoToScreen = NorleRaUtil.PUMPING_TRACKER;
                        }else if("action://h2o/norleRaSleep".contains(data_from_deeplink)) {
                            mGoToScreen = NorleRaUtil.SLEEP_TRACKER;
                        }
                    }

                    // Only the destination key is used. For "destination=42&x=1" the first pair
                    // gives "42", which is stored as selected_profile. The encoded query is split,
                    // so values are not percent-decoded, and when destination appears twice the
                    // last one wins.
                    if(query_params != null) {
                        String[] strs_all_queries = query_params.split("&");

                        if(strs_all_queries.length > 0) {
                            for (int i = 0; i < strs_all_queries.length; i++) {
                                // A bare "=" splits to an empty array, which the length check
                                // skips; a key with no "=" has length 1 and fails the second test.
                                String[] strs_query = strs_all_queries[i].split("=");
                                if (strs_query.length > 0) {
                                    String queryKey = strs_query[0];

                                    if(queryKey.compareToIgnoreCase("destination") == 0 && strs_query.length > 1) {
                                        mGotoProfileId = strs_query[1];
                                        if (!TextUtils.isEmpty(mGotoProfileId)) {
                                            CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", mGotoProfileId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else if (getIntent() != null && getIntent().getExtras() != null) {
                    Bundle bundle = getIntent().getExtras();
                    mGoToScreen = bundle.getInt("go_to_screen", NorleRaUtil.TRACKER_HOME);
                    mGoToScreenReason = bundle.getInt("go_to_screen_reason", 0);
                    mGotoProfileId = bundle.getString("go_to_profile");
                    mRegId = bundle.getString(REG_ID);

                    if (!TextUtils.isEmpty(mGotoProfileId)) {
                        CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", mGotoProfileId);
                        LogUtil.d(TAG, "oncreate of Notification profile id " + mGotoProfileId );
                    }

                    // After recreation the same extras are still on the intent, so the target is
                    // forced to home rather than opening the requested tracker a second time.
                    if(isClearedForGo) {
                        mGoToScreen = NorleRaUtil.TRACKER_HOME;
                    }

                    // Each case reads only the extras that its dashboard variant later uses.
                    switch (mGoToScreen) {
                        case NorleRaUtil.GROWTH_TRACKER:
                            if(mGoToScreenReason == NorleRaUtil.REASON_REMINDER) {
                                HubbleApplication.getAnalyticsManager().trackActionEvent("growth_reminder_view_event");
                            }
                            break;
                        case NorleRaUtil.FEEDING_TRACKER:
                            if(mGoToScreenReason == NorleRaUtil.REASON_REMINDER) {
                                HubbleApplication.getAnalyticsManager().trackActionEvent("feeding_reminder_view_event");
                            }
                            mFeedingWidgetGoTo = bundle.getInt("show_view_type");
                            mBottleTime = bundle.getLong("bottle_feeding_time");
                            break;
                        case NorleRaUtil.FEEDING_TRACKER_WIDGET:
                            // Widget launches need a stored API key; without one the widget is
                            // sent a logout action and the activity is finished.
                            if (Global.getApiKey(BaseContext.getBaseContext()) == null) {
                                TrackerWidgetUtil.sendLogoutAction(this);
                                this.finish();
                            } else {
                                int mAppWidgetId = bundle.getInt("selected_feeding_widget_id");
                                // The widget's own profile is looked up by widget id, e.g. id 7
                                // reads "widget_selected_profile7". The empty default leaves the
                                // selected profile unchanged.
                                String feedingWidgetProfileId = SharedPrefUtil.getInstance().getString("widget_selected_profile" + mAppWidgetId, "");

                                if (!TextUtils.isEmpty(feedingWidgetProfileId)) {
                                    CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", feedingWidgetProfileId);
                                    LogUtil.d(TAG, "oncreate of widget profile id " + feedingWidgetProfileId);
                                }
                                mFeedingWidgetGoTo = bundle.getInt("show_view_type");
                                mBottleTime = bundle.getLong("bottle_feeding_time");
                            }
                            mSleepTrackerAction = bundle.getInt("sleep_tracker_action_key");

                            break;
                        case NorleRaUtil.SLEEP_TRACKER_NOTIFICATION:
                            mSleepTrackerAction = bundle.getInt("sleep_tracker_action_key");
                            break;
                        case NorleRaUtil.SLEEP_TRACKER_WIDGET:
                            if (Global.getApiKey(BaseContext.getBaseContext()) == null) {
                                TrackerWidgetUtil.sendLogoutAction(this);
                                this.finish();
                            } else {
                                mSleepTrackerAction = bundle.getInt("sleep_tracker_action_key");
                            }
                            break;
                    }

                    // Any positive target keeps the campaign payload for tracking in onResume.
                    if(mGoToScreen > 0) {
                        mRemoteMessage = bundle.getString("crm_campaign_bundle");
                    }
                }
            }


          // Profiles are synced only once the sync client is ready. If it is not initialized, init
          // runs on an IO thread and its result is handled on the main thread. Both success and
          // failure still sync; a false result or an error also shows the launch error snackbar.
          // If it is already initialized, sync starts at once.
          if(!CognitoSyncClientManager.getInstance().isInitialized()){
              String handShakeToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
              String user = HubbleApplication.AppConfig.getString("string_PortalUsr", null);
              CognitoSyncClientManager.getInstance().init(BaseContext.getBaseContext(),
                      handShakeToken, user)
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(cognitoValue -> {
                          // Internet availability decides whether server images are fetched as
                          // well.
                          boolean isServerAvailable = TrackerUtil.isInternetAvailable();
                          syncAllBabyProfile(isServerAvailable);

                          if(!cognitoValue) {
                              NorleRaUtil.showSnackBar(NorleRaLaunchActivity.this, true, mRootLayout, getString(R.string.tracker_launch_error), null, null);
                          }

                      }, throwable -> {
                          boolean isServerAvailable = TrackerUtil.isInternetAvailable();
                          syncAllBabyProfile(isServerAvailable);
                          NorleRaUtil.showSnackBar(NorleRaLaunchActivity.this, true, mRootLayout, getString(R.string.tracker_launch_error), null, null);
                      });

          }else {
              boolean isServerAvailable = TrackerUtil.isInternetAvailable();
              syncAllBabyProfile(isServerAvailable);
          }
      }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so any recreation resets the extras target in onCreate.
        outState.putBoolean(EXTRA_CLEAR_GO_TO_SCREEN, true);
    }

    /**
     * Observes the profile list. Null shows the creation screen with its error flag set, an empty
     * list shows it without the flag, and a non-empty list opens the dashboard, first starting
     * image downloads when the flag says the network is available. The observer is bound to this
     * activity's lifecycle and runs again for each new value.
     */
    private void syncAllBabyProfile(final boolean isFromBothDbServer) {
        LogUtil.d(TAG, "Get all profile from server once app is launched");
        final String handShakeToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");

        mBabyProfileViewModel.getAllProfile(handShakeToken).observe(NorleRaLaunchActivity.this, new Observer<List<BabyProfileData>>() {
            @Override
            public void onChanged(List<BabyProfileData> babyProfileData) {
                if (babyProfileData != null) {
                    Log.d(TAG, "Get all profile from db launch activity");
                    if (babyProfileData.size() > 0) {

                        if (isFromBothDbServer) {
                            syncImageFromServer(handShakeToken);
                        }

                        LogUtil.d(TAG, "Profile is present.SetUpDashboard");
                        switchToDashBoardFragment();
                    } else {
                        //no profile present
                        launchCreateProfile(false);
                    }
                } else {
                    launchCreateProfile(true);
                }
            }
        });
        // Requested after the observer is registered; its result is not read here.
        mBabyProfileViewModel.getMeasurementPref(handShakeToken);
    }

    /**
     * For every profile returned by the server, downloads its image at 180 by 180, center-cropped,
     * as ARGB_8888. Each success saves the bitmap under the profile id, pushes it to the dashboard
     * if that is showing, and notifies the widgets. Failures are only logged.
     */
    private void syncImageFromServer(String handShakeToken) {
        mBabyProfileViewModel.syncAllProfileFromServer(handShakeToken).observe(this, new Observer<List<BabyProfileData>>() {
            @Override
            public void onChanged(List<BabyProfileData> babyProfileDataList) {
                if (babyProfileDataList != null && babyProfileDataList.size() > 0) {
                    LogUtil.d(TAG, "Profile is present. DownloadImage");

                    for (BabyProfileData babyProfileData : babyProfileDataList) {
                        String imageKey = babyProfileData.getProfileImagePath();
                        // Copied into a final local so the anonymous listener can use it after the
                        // loop moves on.
                        final String profileId = babyProfileData.getBabyProfileId().toString();
                        ProfileManagerService.getInstance(BaseContext.getBaseContext())
                                .downloadProfileImage(imageKey, 180, 180,
                                        ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
                                        new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(Bitmap bitmap) {
                                                NorleRaUtil.saveProfileImageToInternalStorage(profileId, bitmap);
                                                // The user may have left the dashboard before the
                                                // download ends, so the image is pushed only when
                                                // the dashboard is the current fragment.
                                                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content);
                                                if (currentFragment instanceof NorleRaDashBoardFrag) {
                                                    NorleRaDashBoardFrag tracker = (NorleRaDashBoardFrag) currentFragment;
                                                    tracker.loadProfileImage(profileId, bitmap);
                                                }
                                                //send notification that image is downloaded.
                                                TrackerWidgetUtil.sendImageUpdateAction(NorleRaLaunchActivity.this);
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        LogUtil.d(TAG, "downloadAccountProfileImage Failed");
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Clears the selected profile and tracker user id so no stale profile carries over. It then
     * shows the profile-addition fragment with the registration id when the target is 10, or
     * otherwise the add-profile launch fragment, which receives the error flag.
     */
    private void launchCreateProfile(boolean isAtLaunchError) {
        LogUtil.d(TAG, "No Profile is present.Launch create profile");

        //launch add profile
        CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", null);
        CommonUtil.setSettingValue(BaseContext.getBaseContext(), "userid_tracker", null);

        setToolbar(getString(R.string.baby_tracker_tag));

        //registering baby tracker
        if(mGoToScreen == 10) {
            switchFragment(BabyProfileAdditionFrag.newInstance(true, false, false, mRegId), false);
        }else {//register baby tracker
            switchFragment(BabyAddProfileLaunchFrag.newInstance(isAtLaunchError), false);
        }
    }

    /**
     * Rebuilds the toolbar on each call by removing the old content and inflating a new one. The
     * views are then found through the activity because the inflated view is already attached.
     * mToolBarTitle and mDelete point at the newest inflation, which setToolbarTag and
     * showHideDelete rely on.
     */
    public void setToolbar(String title) {
        mToolbarContentView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater)BaseContext.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tracker_dashboard_toolbar, null, false);
        mToolbarContentView.addView(view);

        ImageView mBack = (ImageView) findViewById(R.id.baby_tracker_back);
        mToolBarTitle = (TextView) findViewById(R.id.baby_tracker_toolbar_title);
        mDelete = (ImageView) findViewById(R.id.baby_tracker_delete) ;

        mToolBarTitle.setText(title);

        // Hidden by default; fragments reveal it through showHideDelete.
        mDelete.setVisibility(View.GONE);
        mDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Profile delete is clicked");
                //profile delete
                Fragment frg = getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content);
                // Delete acts only when the profile-addition fragment is current; any other
                // fragment ignores the click.
                if (frg instanceof BabyProfileAdditionFrag) {
                    BabyProfileAdditionFrag addFrag =(BabyProfileAdditionFrag) frg;
                    addFrag.showDeleteAllConfirmationDialog();
                }
            }
        });

        // set back button listener
        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mToolbarContentView.setVisibility(View.VISIBLE);
    }


      public void switchFragment(Fragment frag, boolean addToBackStack) {
          // Passes the shared tag and content container with every switch; the back stack flag is
          // handed through unchanged.
          NorleRaUtil.switchFragment(getSupportFragmentManager(), frag, ROOT_FRAGMENT, R.id.baby_dashboard_content, addToBackStack);
      }


      @Override
      public void onBackPressed() {
          onBackPressed(false);
      }

      /**
       * Back order: a forced call skips the fragments. A fragment implementing OnBackPressed
       * consumes the press by returning true, and returning false falls through to the default. A
       * hint overlay is removed instead of leaving the screen, and anything else gets the default
       * back behaviour.
       */
      public void onBackPressed(boolean forceMasterback) {
          if(forceMasterback) {
              super.onBackPressed();
              return;
          }

          Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content);
          if(currentFragment instanceof  OnBackPressed) {
              OnBackPressed onBackPressed = (OnBackPressed)currentFragment;
              if(onBackPressed.onBackPressed()) {
                  return;
              }
          }else if(currentFragment instanceof NorleRaHintScreen){
              hideTrackerHint();
              return;
          }
          super.onBackPressed();
      }

      @Override
      public void setToolbarTag(String toolbarTag) {
          if(mToolBarTitle != null) {
              mToolBarTitle.setText(toolbarTag);
          }
      }

      @Override
      public void showHideDelete(int visibility) {
          if(mDelete != null) {
              mDelete.setVisibility(visibility);
          }
      }

      @Override
      public CoordinatorLayout getRootLayout() {
          return mRootLayout;
      }

      @Override
      public void clearBackStack() {
          FragmentManager fragmentManager = getSupportFragmentManager();
          // The count is read once; each popBackStack call queues one pop, so together they empty
          // the stack when the queue runs.
          int count = fragmentManager.getBackStackEntryCount();
          for (int i = 0; i < count; i++) {
              fragmentManager.popBackStack();
          }
      }

      @Override
      public void onSwitchFragemnt(Fragment fragment, boolean addtoBack, String title) {
          switchFragment(fragment, addtoBack);
          // An empty or null title keeps the current toolbar instead of rebuilding it.
          if(!TextUtils.isEmpty(title)) {
              setToolbar(title);
          }
      }

      @Override
      public void switchToDashBoardFragment() {
          // Picks the dashboard factory by target. The feeding widget also passes the view type
          // and bottle time, the sleep notification or widget passes the sleep action, and any
          // other target passes only itself.
          if(mGoToScreen == NorleRaUtil.FEEDING_TRACKER_WIDGET) {
              switchFragment(NorleRaDashBoardFrag.newInstance(mGoToScreen, mFeedingWidgetGoTo, mBottleTime), false);
          }else if(mGoToScreen == NorleRaUtil.SLEEP_TRACKER_NOTIFICATION
                  || mGoToScreen == NorleRaUtil.SLEEP_TRACKER_WIDGET) {
              switchFragment(NorleRaDashBoardFrag.newInstance(mGoToScreen, mSleepTrackerAction), false);
          }else {
              switchFragment(NorleRaDashBoardFrag.newInstance(mGoToScreen), false);
          }

          // Later dashboard switches, e.g. after creating a profile, open home instead of
          // repeating the launch target.
          mGoToScreen = NorleRaUtil.TRACKER_HOME;
          // The toolbar is removed and hidden once the dashboard is shown.
          mToolbarContentView.removeAllViews();
          mToolbarContentView.setVisibility(View.GONE);
      }

      @Override
      public void onBackClick() {
          onBackPressed();
      }

      @Override
      protected void onResume() {
          super.onResume();
          // Reported once: cleared after tracking so later resumes do not report it again.
          if(mRemoteMessage != null) {
              String hubbleId = HubbleApplication.AppConfig.getString("string_PortalUsr", null);
              CRMEventManager.getInstance().trackPushNotification(mRemoteMessage, hubbleId);
              mRemoteMessage = null;
          }
      }

      @Override
      public void refreshData() {

      }

     @Override
     public void showTrackerHint() {
         FragmentManager fragmentManager = getSupportFragmentManager();
         FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
         NorleRaHintScreen norleRaHintScreen = (NorleRaHintScreen) NorleRaHintScreen.newInstance();
         // Added rather than replaced, so the hint lies over the current fragment and
         // findFragmentById returns it as topmost; hideTrackerHint, onBackPressed and onFling rely
         // on that.
         fragmentTransaction.add(R.id.baby_dashboard_content, norleRaHintScreen, "TrackerHint");
         fragmentTransaction.commit();
     }

     @Override
     public void hideTrackerHint() {
         FragmentManager fragmentManager = getSupportFragmentManager();
         Fragment trackerHintScreen = fragmentManager.findFragmentById(R.id.baby_dashboard_content);
         // Removed only when the hint is the topmost fragment; otherwise nothing happens.
         if(trackerHintScreen != null && trackerHintScreen instanceof NorleRaHintScreen) {
             fragmentManager.beginTransaction().remove(trackerHintScreen).commit();
         }
     }

     private GestureDetectorCompat mDetector;
     /**
      * Distance threshold in pixels, compared with the difference between the two events'
      * coordinates.
      */
     private static final int SWIPE_THRESHOLD = 100;
     /**
      * Velocity threshold in pixels per second, as GestureDetector reports fling velocity.
      */
     private static final int SWIPE_VELOCITY_THRESHOLD = 100;

     @Override
     public boolean onTouchEvent(MotionEvent event){
         // The detector is already fed in dispatchTouchEvent.
         // Be sure to call the superclass implementation
         return super.onTouchEvent(event);
     }

     @Override
     public boolean dispatchTouchEvent (MotionEvent event){
         // Fed before children receive the event, so flings are detected even when a child view
         // consumes the touch; super still dispatches normally.
         this.mDetector.onTouchEvent(event);
         // Be sure to call the superclass implementation
         return super.dispatchTouchEvent(event);
     }

     class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
         private static final String DEBUG_TAG = "Gestures";
         @Override
         public boolean onDown(MotionEvent event) {
             Log.d(DEBUG_TAG,"onDown: " + event.toString());
             return true;
         }

         /**
          * A right swipe needs horizontal movement that dominates, exceeds 100 px and runs faster
          * than 100 px/s. Example: x moves from 50 to 220 while y moves 30, with velocityX 400;
          * diffX 170 beats both 30 and 100, so the activity finishes. A qualifying leftward fling
          * returns true but does nothing, and a right swipe returns false while the hint shows.
          */
         @Override
         public boolean onFling(MotionEvent event1, MotionEvent event2,
                                float velocityX, float velocityY) {

             boolean result = false;
             try {
                 float diffY = event2.getY() - event1.getY();
                 float diffX = event2.getX() - event1.getX();
                 if (Math.abs(diffX) > Math.abs(diffY)) {
                     if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                         if (diffX > 0) {
                             Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content);
                             if (currentFragment != null && currentFragment instanceof NorleRaHintScreen) {
                                 return false;
                             }
                             onSwipeRight();
                         }
                         result = true;
                     }
                 }
             } catch (Exception exception) {
                 // Any exception while measuring is printed and the fling is reported as
                 // unhandled.
                 exception.printStackTrace();
             }
             return result;
         }

     }

     private void onSwipeRight() {
         this.finish();
         // The slide animation is set right after finish, so the screen leaves toward the right.
         overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
     }

     @Override
     protected void onDestroy() {
         super.onDestroy();
         // Order matters: the property is saved from the instance before the instance is cleared.
         ImageCacheNameList.getInstance().saveImageTrackerProperty();
         ImageCacheNameList.getInstance().clearInstance();
     }
}
