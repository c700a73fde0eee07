/*
 * Runs queued background jobs, choosing the work by the intent's action string (compared
 * case-insensitively) inside onHandleWork. Network jobs fetch the user's plans, profile, camera
 * credentials and plan-migration data and store the results in UserProperty, the secure config or
 * shared preferences, often announcing them through EventBus messages. Other jobs copy two logo
 * assets to internal storage, ask the server to delete a media file, or convert queued FLV
 * recordings to MP4 one at a time: the FFMpeg listener callbacks on this class restart
 * startMediaConversion, and mMediaFileList with inConversionStarted carry that state between
 * calls. The migration jobs move the app's stored photos, videos, thumbnails and audio into the
 * shared MediaStore, deleting each original after a successful copy and saving a completion flag
 * per media kind. The static appFolderName is set by the migration entry methods, and the per-file
 * helpers read it, so they must run after one of those.
 */
package com.jalbebex.sync;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import base.hubble.database.UserPlan;
import base.hubble.subscriptions.UserSubscriptionPlanMigrationInfo;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.analytics.HubbleCrashlytics;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.events.MessageEvent;
import com.jalbebex.file.FileService;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.networkinterface.app.AppManager;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.networkinterface.user.AccountManager;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.DeviceCredential;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.MediaFile;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserDetails;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserSubscriptionPlanResponse;
import com.jalbebex.framework.service.subscription.SubscriptionInfo;
import com.jalbebex.framework.service.subscription.SubscriptionService;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.service.FlavourJobIntentService;
import com.jalbebex.subscription.SubscriptionDetailInfo;
import com.jalbebex.ui.Media;
import com.jalbebex.util.DateTimeUtils;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.jalbebex.util.SubscriptionUtil;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Implements the FFMpeg listener so the same service instance that queued a conversion receives
 * its completion or error callback and can start the next queued file.
 */
public class BackgroundJobIntentService extends FlavourJobIntentService implements FFMpeg.IFFMpegListener {

    /**
     * Job id handed to enqueueWork; every request sent through enqueueWork(Context, Intent) shares
     * this one id and therefore this service's single work queue.
     */
    private static final int BACKGROUND_JOB_ID = 256;

    /**
     * Action strings matched by onHandleWork with compareToIgnoreCase, so letter case in the
     * sender's action does not matter but every other character must match exactly.
     */
    public static final String JOB_ACTION_REQUEST_FETCH_BOOTSTRAP_URL = "com.BackgrounJobIntentService.BootStrap";
    public static final String JOB_GET_USER_PROFILE = "com.BackgroundJobIntentService.GetUserProfile";
    public static final String JOB_CAMERA_CREDENTIAL = "com.BackgrounJobIntentService.CameraCredential";
    public static final String JOB_COPY_ASSET_INTERNAL_STORAGE = "com.BackgrounJobIntentService.CopyAsset";

    public static final String JOB_INTENT_VIDEO_CONVERTER_MP4 = "com.BackgroundJobIntentService.videoconverter";
    public static final String JOB_LOAD_USER_PLAN = "com.BackgrounJobIntentService.load_user_plan";
    public static final String JOB_CONFIG_USER_PLAN = "com.BackgrounJobIntentService.configure_plan";
    public static final String JOB_CONFIG_SUBSCRIPTION_INFO = "com.BackgrounJobIntentService.subscription_info";
    public static final String JOB_DELETE_MEDIA_FILE = "com.BackgrounJobIntentService.delete_media_file";
    /**
     * String-array extra holding the file paths to convert; each path is appended to
     * mMediaFileList.
     */
    public static final String JOB_EXTRA_CONVERTER_FILE_LIST = "job.converter.filelist";
    public static final String JOB_EXTRA_CONVERTER_TYPE = "job.converter.type";

    public static final String JOB_ACTION_MIGRATE_GALLERY_FILES_TO_MEDIA_STORE = "BackgroundJobIntentService" +
            ".migrate_gallery_files_to_mediastore";
    public static final String JOB_ACTION_MIGRATE_AUDIO_TO_MEDIA_STORE = "BackgroundJobIntentService" +
            ".migrate_audio_to_mediastore";

    public static final String JOB_FETCH_USER_PLAN_MIGRATION_INFO = "BackgroundJobIntentService.fetch_user_plan_migration_info";
    /**
     * Boolean extra that forces a server fetch of the user plan even when the last fetch was less
     * than 300000 ms ago; defaults to false.
     */
    public static final String JOB_EXTRA_LOAD_USER_PLAN_SERVER = "job.extra.load_user_plan_server";

    /**
     * The delete-media job needs this extra together with JOB_EXTRA_MEDIA_NAME and
     * JOB_EXTRA_MEDIA_TYPE; if any one is missing, the job returns without sending a request.
     */
    public static final String JOB_EXTRA_REG_ID = "job.extra.reg_id";
    public static final String JOB_EXTRA_MEDIA_NAME = "job.extra.media_name";
    public static final String JOB_EXTRA_MEDIA_TYPE = "job.extra.media_type";
    /**
     * Extra read by the bootstrap job and passed unchanged to Util.getBootStrapURL.
     */
    public static final String REQUEST_PARAM_BOOTSTRAP_URL = "bootstrap_server_url";
    public static final int FLV_TO_MP4 = 16;
    /**
     * Static folder name, set from the app_brand string resource at the start of the photo, video,
     * thumbnail and audio migration methods; the MediaStore helper methods build their paths from
     * it, so calling them before it is set gives paths built from a null value.
     */
    public static String appFolderName;

    private static final String TAG = "BackgroundJobIntentService";

    /**
     * FIFO queue of paths waiting for conversion; startMediaConversion removes the head before
     * each attempt, and new jobs append to the tail, so it persists across jobs while the service
     * instance lives.
     */
    private ArrayList<String> mMediaFileList;
    /**
     * True from the moment convertAsync returns 0 until onConversionCompleted or onError runs;
     * while it is true, startMediaConversion refuses to start another conversion.
     */
    private boolean inConversionStarted = false;

    /**
     * Captured once at construction and holds the portal token and the user fields written by the
     * profile job.
     */
    private SecureConfig mSecureConfig = HubbleApplication.AppConfig;

    /**
     * Enqueue entry point for callers; always uses this class and BACKGROUND_JOB_ID, so callers
     * only supply the context and an intent whose action names the job.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, BackgroundJobIntentService.class, BACKGROUND_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A null intent or an intent without an action does nothing, since every branch below is
        // chosen by the action string.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        // This check stands apart from the else-if chain that follows; after it runs, the chain is
        // still evaluated, but no other action string equals this one, so nothing else fires.
        if (JOB_ACTION_REQUEST_FETCH_BOOTSTRAP_URL.compareToIgnoreCase(intent.getAction()) == 0) {
            Util.getBootStrapURL(this, intent.getStringExtra(REQUEST_PARAM_BOOTSTRAP_URL));
        }
        // New paths are added to the shared queue and a conversion is attempted; if one is already
        // running, startMediaConversion returns early and the new paths wait for a completion or
        // error callback to pick them up.
        if (JOB_INTENT_VIDEO_CONVERTER_MP4.compareToIgnoreCase(intent.getAction()) == 0) {
            String[] list = intent.getStringArrayExtra(JOB_EXTRA_CONVERTER_FILE_LIST);
            if (list != null) {

                if (mMediaFileList == null) {
                    mMediaFileList = new ArrayList<>();
                }
                mMediaFileList.addAll(Arrays.asList(list));
                startMediaConversion();
            }
        } else if (JOB_CONFIG_USER_PLAN.compareToIgnoreCase(intent.getAction()) == 0) {
            // Publishes the stored plans to UserProperty. The subscription source comes from the
            // first row, or norverex when the table is empty.
            List<UserPlan> lstUserPlan = new Select().from(UserPlan.class).execute();
            // The list is published as returned, including when it is empty, so UserProperty
            // always reflects the current table contents after this job.
            UserProperty.getInstance().setUserPlanList(lstUserPlan);
            if (lstUserPlan != null && lstUserPlan.size() > 0) {
                UserProperty.getInstance().setSubscriptionSource(lstUserPlan.get(0).getSubscriptionSource());
            } else {
                //storing the default source
                UserProperty.getInstance().setSubscriptionSource("norverex");
            }
            // Posted in every case once the table has been read; the load-plan job posts the same
            // code with TRUE on success and FALSE on a network error.
            EventBus.getDefault().post(new MessageEvent(1010, Boolean.TRUE));
        } else if (JOB_CONFIG_SUBSCRIPTION_INFO.compareToIgnoreCase(intent.getAction()) == 0) {
            // Reads every stored SubscriptionDetailInfo row, publishes the list to UserProperty
            // and then posts code 4148; nothing is fetched from the network here.
            List<SubscriptionDetailInfo> subscriptionDetailInfos = new Select().
                    from(SubscriptionDetailInfo.class).execute();
            UserProperty.getInstance().setSubscriptionDetailInfoList(subscriptionDetailInfos);
            EventBus.getDefault().post(new MessageEvent(4148, Boolean.TRUE));
        } else if (JOB_LOAD_USER_PLAN.compareToIgnoreCase(intent.getAction()) == 0) {

            // Without a stored portal token no request is built and no event is posted, so
            // listeners waiting on code 1010 hear nothing from this run.
            String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
            if (null == token) {
                return;
            }
            HubbleRequest hubbleRequest = new HubbleRequest(token);

            boolean isRequestServerForPlan = intent.getBooleanExtra(JOB_EXTRA_LOAD_USER_PLAN_SERVER, false);

            // Time in milliseconds of the last successful plan fetch, 0 when none has been
            // recorded, so the first run always goes to the server.
            long timeInterval = SharedPrefUtil.getInstance().getLong("user_plan_interval", 0L);

            // once the refresh interval has passed, the plan is always fetched from the server
            if (System.currentTimeMillis() > (timeInterval + 300000L)) {
                isRequestServerForPlan = true;
            }
            // Worked example: last fetch stored at 1,000,000 ms and now at 1,200,000 ms gives
            // 1,200,000 > 1,300,000 false, so only the extra can force a fetch; at 1,400,000 ms
            // the check is true. When neither holds, nothing happens: the stored rows are kept and
            // no event is posted.
            if (isRequestServerForPlan) {
                // Requests only the monitoring service plan; the response arrives in the listener
                // below and the error path in the ErrorListener.
                SubscriptionService.getInstance(BaseContext.getBaseContext()).getUserSubscriptionPlan(
                        SubscriptionInfo.ServicePlan.MONITORING_SERVICE_PLAN, hubbleRequest,
                        new Response.Listener<UserSubscriptionPlanResponse>() {

                            @Override
                            public void onResponse(final UserSubscriptionPlanResponse response) {

                                // Only a non-null response with status 200 is processed; the table
                                // rewrite and UserProperty updates run on a background task from
                                // AsyncPackage.doInBackground rather than in the listener itself.
                                if (response != null && response.getStatus() == 200) {
                                    AsyncPackage.doInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            UserSubscriptionPlanResponse.PlanResponse[] planResponse = response.getPlanResponse();
                                            try {
                                                // All stored plans are removed before the new ones
                                                // are saved, so after the loop the table holds
                                                // exactly the server's list; if the delete throws,
                                                // the error is only logged and the new rows are
                                                // saved alongside the old ones.
                                                new Delete().from(UserPlan.class).execute();
                                            } catch (SQLiteException w) {
                                                Log.e(TAG, Log.getStackTraceString(w));
                                            }
                                            String strUserId = HubbleApplication.AppConfig.getString
                                                    ("string_PortalUsrId", "");
                                            // A null or empty plan array skips the save loop, the
                                            // event and the interval update, leaving only the
                                            // default subscription source set, so the next run
                                            // fetches from the server again.
                                            if (planResponse != null && planResponse.length > 0) {
                                                String planId = null;
                                                String expired_planId = null;
                                                for (UserSubscriptionPlanResponse.PlanResponse rsp : planResponse) {

                                                    // A plan without subscription status gets a list
                                                    // holding one empty LastTransactions object, so
                                                    // every UserPlan is saved with a non-null status
                                                    // list.
                                                    if (rsp.getSubscriptionStatus() == null) {
                                                        List<UserPlan.Transactions> list = new ArrayList<>();
                                                        List<UserPlan.LastTransactions> listLastTransactions = new ArrayList<>();

                                                        UserPlan.LastTransactions lastTransactions = new UserPlan.LastTransactions();

                                                        UserPlan.Transactions transactions = new UserPlan.Transactions();
                                                        transactions.setStatus("-1");
                                                        transactions.setOriginalTransactionId("");

                                                        list.add(transactions);
                                                        listLastTransactions.add(lastTransactions);

                                                        rsp.setSubscriptionStatus(listLastTransactions);

                                                    }

                                                    // Each plan is saved with the current time as its
                                                    // fetch time, so all rows from one response carry
                                                    // nearly the same timestamp.
                                                    new UserPlan(rsp.getPlanID(),
                                                            rsp.getUserId(),
                                                            rsp.getSubUUID(),
                                                            rsp.getPlanSource(),
                                                            rsp.getPlanState(),
                                                            rsp.getExpireTimeInStr(),
                                                            System.currentTimeMillis(),
                                                            rsp.getSubscriptionStatus(),
                                                            rsp.getmPlanLabel()).save();

                                                    // planId ends up as the last plan in the array whose
                                                    // state is active, canceled, freeTrial or
                                                    // ft_cancelled, and expired_planId as the last
                                                    // expired one. Example: plans [A active, B expired,
                                                    // C freeTrial] leave planId C and expired_planId B.
                                                    if ("active".equals(rsp.getPlanState()) ||
                                                            "canceled".equals(rsp.getPlanState()) ||
                                                            "freeTrial".equals(rsp.getPlanState()) ||
                                                            "ft_cancelled".equals(rsp.getPlanState())) {
                                                        planId = rsp.getPlanID();
                                                    } else if ("expired".equals(rsp.getPlanState())) {
                                                        expired_planId = rsp.getPlanID();
                                                    }

                                                    // the plan source falls back to norverex when none is given
                                                    if (rsp.getPlanSource() != null) {
                                                        // Written on every iteration, so after the loop the
                                                        // source in UserProperty is that of the last plan in
                                                        // the array.
                                                        UserProperty.getInstance().
                                                                setSubscriptionSource(rsp.getPlanSource());
                                                    } else {
                                                        UserProperty.getInstance()
                                                                .setSubscriptionSource("norverex");
                                                    }

                                                }
                                                // The expired flag is true when at least one plan in
                                                // the response is expired, even if another plan is
                                                // active.
                                                UserProperty.getInstance().setPlanExpire(!TextUtils.isEmpty(expired_planId));

                                                // The stored plan becomes the string noPlan when no
                                                // plan is in an accepted state or the chosen plan is
                                                // a free plan; otherwise it is the chosen plan id.
                                                if (TextUtils.isEmpty(planId) || SubscriptionUtil.isFreePlan(planId)) {
                                                    UserProperty.getInstance().setUserPlan("noPlan");
                                                } else {
                                                    UserProperty.getInstance().setUserPlan(planId);
                                                }

                                                // Queues the config-user-plan job so UserProperty's
                                                // plan list is reloaded from the rows just written;
                                                // that job also sets the subscription source from
                                                // the first stored row, replacing the value left by
                                                // the loop above.
                                                Intent configureSubscriptionIntent = new Intent(getApplicationContext(),
                                                        BackgroundJobIntentService.class);
                                                configureSubscriptionIntent.setAction(BackgroundJobIntentService.JOB_CONFIG_USER_PLAN);
                                                BackgroundJobIntentService.enqueueWork(BackgroundJobIntentService.this
                                                        .getApplicationContext(), configureSubscriptionIntent);

                                                // The fetch time is stored only after a non-empty
                                                // response has been saved, which starts a new 300000
                                                // ms window in which cached rows are used.
                                                SharedPrefUtil.getInstance().putLong("user_plan_interval",
                                                        System.currentTimeMillis());

                                                EventBus.getDefault().post(new MessageEvent(1010, Boolean.TRUE));
                                            } else {
                                                UserProperty.getInstance()
                                                        .setSubscriptionSource("norverex");
                                            }
                                        }
                                    });
                                } else {
                                    Log.d(TAG, "Get User Subscriptions failed");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Log.e(TAG, Log.getStackTraceString(volleyError));
                                // Posts the same event code as success but with FALSE, so
                                // listeners waiting on a plan load learn that it failed; a non-200
                                // response above posts nothing.
                                EventBus.getDefault().post(new MessageEvent(1010, Boolean.FALSE));
                            }
                        });
            }
        } else if (JOB_GET_USER_PROFILE.compareToIgnoreCase(intent.getAction()) == 0) {
            // The token may be null here; unlike the plan job, the profile request is sent anyway.
            String portalUsrToken = mSecureConfig.getString("string_PortalToken", null);
            HubbleRequest hubbleRequest = new HubbleRequest();
            hubbleRequest.setAuthToken(portalUsrToken);
            AccountManager.getInstance(getApplicationContext()).getUserRequest(hubbleRequest, new Response.Listener<UserDetails>() {
                @Override
                public void onResponse(UserDetails response) {
                    // The response fields are copied into the secure config under fixed keys; the
                    // value stored under string_PortalUsrId is the response's name field.
                    mSecureConfig.putString("string_PortalUsr", response.getEmail());
                    mSecureConfig.putString("string_PortalUsrId", response.getName());
                    mSecureConfig.putBoolean("prefs_is_email_verified", response.getIsEmailVerified());
                    mSecureConfig.putString("prefs_is_user_created_at", response.getCreatedAt());

                    /*
                     * If the email is still not verified once the remote-configured
                     * number of minutes since account creation has passed, notify the UI.
                     */

                    if (!response.getIsEmailVerified()) {
                        // The creation time is parsed with the ISO-like pattern ending in a
                        // literal Z. Example: remote value 30 gives 30 × 60 × 1000 = 1,800,000 ms;
                        // an unverified account created 2,000,000 ms ago exceeds that, so event
                        // 4145 is posted.
                        long detailCreatedAt = DateTimeUtils.getDateInMilliSeconds(response.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        long currentCreatedAt = System.currentTimeMillis();
                        Long remoteConfigVal = HubbleRemoteConfigUtil.getInstance().getLong("emailValidationCheck") * 60 * 1000;
                        Log.d("service", "createdAt, current, remoteconfig time =" + detailCreatedAt + "," + currentCreatedAt + "," + remoteConfigVal);
                        if ((currentCreatedAt - detailCreatedAt) > remoteConfigVal) {
                            EventBus.getDefault().post(new MessageEvent(4145));
                        }
                    }
                    // The flag is set before the calls, so the crash-report user id and the user
                    // details are sent once per stored config, even if a later step in this
                    // callback throws.
                    if (!mSecureConfig.getBoolean("crm_update_done", false)) {
                        mSecureConfig.putBoolean("crm_update_done", true);
                        HubbleCrashlytics.getInstance().setUserId(response.getUserUUID());
                        CRMEventManager.getInstance()
                                .updateUserDetails(response.getEmail(),
                                        response.getUserUUID(),
                                        response.getName());
                    }
                    // The Norverex id is stored twice, keyed by name and by email, so it can be
                    // looked up by either.
                    mSecureConfig.putString("string_UserNorverexId_" + response.getName(), response.getNorverexId());
                    mSecureConfig.putString("string_UserNorverexId_" + response.getEmail(), response.getNorverexId());
                    // The package code is stored even when null, but event 4146 is posted only
                    // when a code is present.
                    mSecureConfig.putString("string_user_package_name", response.getPackageCode());
                    if (response.getPackageCode() != null) {
                        EventBus.getDefault().post(new MessageEvent(4146, true));
                    }
                    HubbleApplication.getAnalyticsManager().trackUserID(String.valueOf(response.getNorverexId()));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "volley getUserRequest error =" + error.toString());
                }
            });
        } else if (JOB_CAMERA_CREDENTIAL.compareToIgnoreCase(intent.getAction()) == 0) {
            // Stores the returned camera user name and password in the SDK preferences and marks
            // them present; a null response leaves the preferences unchanged, and errors are
            // ignored entirely.
            String portalUsrToken = mSecureConfig.getString("string_PortalToken", null);
            HubbleRequest hubbleRequest = new HubbleRequest();
            hubbleRequest.setAuthToken(portalUsrToken);
            AppManager.getInstance(getApplicationContext()).getCameraCredential(hubbleRequest, new Response.Listener<DeviceCredential>() {
                @Override
                public void onResponse(DeviceCredential response) {
                    if (response != null) {
                        SDKSharedPreferenceHelper.getInstance().putString("camera_http_name", response.getUserName());
                        SDKSharedPreferenceHelper.getInstance().putString("camera_http_pwd", response.getPassword());
                        SDKSharedPreferenceHelper.getInstance().putBoolean("camera_credential", true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } else if (JOB_COPY_ASSET_INTERNAL_STORAGE.compareToIgnoreCase(intent.getAction()) == 0) {
            // Copies two PNG assets to the paths given by the application; each copy is skipped
            // when its target already exists, unless a clean copy has been requested.
            AssetManager assetManager = getAssets();
            try {
                String hubbleLogoPath = HubbleApplication.getHubbleLogoPath();
                // When copy_asset_required is true, both files are overwritten even if present;
                // the flag is cleared only after both copies finish.
                boolean cleanCopyRequird = HubbleApplication.AppConfig.getBoolean("copy_asset_required", false);
                if (!new File(hubbleLogoPath).exists() || cleanCopyRequird) {
                    InputStream in = assetManager.open("hubble-logo.png");
                    OutputStream out = new FileOutputStream(hubbleLogoPath);
                    // Streams the asset in 1 KB chunks until read returns -1, so the file's size
                    // needs no prior knowledge.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.flush();
                    out.close();
                }

                String hubbleVideoLogoPath = HubbleApplication.getVideoHubbleLogoPath();
                if (!new File(hubbleVideoLogoPath).exists() || cleanCopyRequird) {
                    InputStream in = assetManager.open("hubble-video-logo.png");
                    OutputStream out = new FileOutputStream(hubbleVideoLogoPath);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.flush();
                    out.close();
                }
                // Reached only when neither copy threw; an IOException skips both flag writes, so
                // a pending clean copy is still requested on the next run.
                HubbleApplication.AppConfig.putBoolean("copy_assest_files", true);
                HubbleApplication.AppConfig.putBoolean("copy_asset_required", false);
            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (JOB_DELETE_MEDIA_FILE.compareToIgnoreCase(intent.getAction()) == 0) {
            String regId = intent.getStringExtra(JOB_EXTRA_REG_ID);
            String fileName = intent.getStringExtra(JOB_EXTRA_MEDIA_NAME);
            String mediaType = intent.getStringExtra(JOB_EXTRA_MEDIA_TYPE);
            if (regId == null || fileName == null || mediaType == null) {
                return;
            }
            String token = mSecureConfig.getString("string_PortalToken", null);
            // The delete request carries the token, device registration id, file name and media
            // type; its outcome is only logged, and no event or retry follows.
            MediaFile mediaFile = new MediaFile(token, regId, fileName, mediaType);
            DeviceManager.getInstance(getApplicationContext()).deleteMediaFileRequest(mediaFile, new Response
                            .Listener<HubbleResponse>() {
                        @Override
                        public void onResponse(HubbleResponse response) {
                            Log.d(TAG, "Media file is deleted ");
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Failed to delete media file");
                        }
                    });
        } else if ("com.BackgrounJobIntentService.RegisterGeoFence".compareToIgnoreCase(intent.getAction()) == 0) {
            // The geofence action is handed to the superclass unchanged, and the method returns
            // without checking the remaining actions.
            super.onHandleWork(intent);
            return;
        }

        else if (BackgroundJobIntentService.JOB_ACTION_MIGRATE_GALLERY_FILES_TO_MEDIA_STORE.compareToIgnoreCase(intent.getAction()) == 0) {
            // Migration runs only when the video folder lists at least one entry; the same folder
            // is then scanned three times with the PNG, video and JPG filters, in that order.
            if (FileService.getVideoFolder().listFiles() != null && FileService.getVideoFolder().listFiles().length > 0) {
                File[] files = FileService.getVideoFolder().listFiles(galleryImageFilter);

                if (files != null && files.length > 0) {
                    Log.d(TAG,"onHandleWork: gallery photos to be migrated ="+files);
                    // Photos go first, then videos, then thumbnails; the photo and thumbnail
                    // methods each post event 4144 when done, while the video method posts
                    // nothing.
                    migrateGalleryPhotosToMediastore(files);
                }

                File[] videoFiles = FileService.getVideoFolder().listFiles(galleryVideoFilter);
                if (videoFiles != null && videoFiles.length > 0) {
                    Log.d(TAG,"onHandleWork: gallery videos to be migrated ="+videoFiles);
                    migrateGalleryVideosToMediaStore(videoFiles);
                }
                File[] thumbFiles = FileService.getVideoFolder().listFiles(galleryThumbnailFilter);
                if (thumbFiles != null && thumbFiles.length > 0) {
                    Log.d(TAG,"onHandleWork: gallery videos to be migrated ="+videoFiles);
                    migrateGalleryThumbnailsToMediaStore(thumbFiles);
                }
            }

        }else if(BackgroundJobIntentService.JOB_ACTION_MIGRATE_AUDIO_TO_MEDIA_STORE.compareToIgnoreCase(intent.getAction())==0) {

            // Audio is read from the record folder rather than the video folder and records its
            // own completion flag.
            migrateAudio();
        } else if (JOB_FETCH_USER_PLAN_MIGRATION_INFO.compareToIgnoreCase(intent.getAction()) == 0) {
            // The request and its result handling are in fetchMigrationPlanInfo.
            fetchMigrationPlanInfo();
        }
    }

    @Override
    public void onConversionStarted() {
    }

    @Override
    public void onConversionCompleted(String filePath) {
        // The next queued file is started before the source is removed. filePath is the MP4
        // output, e.g. /rec/a.mp4 maps to /rec/a.flv, and that FLV is deleted only if the MP4
        // exists.
        inConversionStarted = false;
        startMediaConversion();
        if (new File(filePath).exists()) {
            String fileNameWithOutExt = filePath.replace(".mp4", ".flv");
            File file = new File(fileNameWithOutExt);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        // On failure the running flag is cleared and the queue moves on; the failed path has
        // already been removed from the queue and its FLV is kept, so it is not retried unless
        // queued again.
        inConversionStarted = false;
        startMediaConversion();
    }

    private void startMediaConversion() {
        // Returns when nothing is queued or a conversion is in flight, which keeps conversions
        // strictly one at a time.
        if (mMediaFileList == null || mMediaFileList.size() == 0 || inConversionStarted) {
            return;
        }

        // The head is removed before it is checked, so an entry that is null or not an FLV is
        // discarded for good.
        String filePath = mMediaFileList.remove(0);

        // When the removed entry is not an FLV, the method returns without trying the next entry;
        // the rest of the queue waits until another job or callback calls this again.
        if (filePath == null || !filePath.contains(".flv")) {
            return;
        }

        try {
            FFMpeg ffmpeg = new FFMpeg();
            ffmpeg.setListener(BackgroundJobIntentService.this);
            // The output path replaces every .flv in the input path with .mp4, e.g. /rec/cam1.flv
            // becomes /rec/cam1.mp4; this same mapping is reversed in onConversionCompleted.
            int ret = ffmpeg.convertAsync(filePath, filePath.replace(".flv", ".mp4"), true, false);
            // A non-zero return leaves the flag false, so the next job or callback can try the
            // following entry.
            inConversionStarted = (ret == 0);
        } catch (FFMpegException e) {
            Log.e(TAG, "Error when initializing ffmpeg: " + e.getMessage());
        }
    }
    /**
     * Suffix match, case-sensitive, so a file named a.PNG is not selected for photo migration.
     */
    FilenameFilter galleryImageFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.endsWith(".png");
        }
    };

    /**
     * Selects only .mp4 and .flv suffixes, so .mp3 files never reach the video migration even
     * though checkVideoExtension would accept them.
     */
    FilenameFilter galleryVideoFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.endsWith(".mp4") || name.endsWith(".flv");
        }
    };
    /**
     * Selects .jpg files, which the migration treats as thumbnails.
     */
    FilenameFilter galleryThumbnailFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.endsWith(".jpg");
        }
    };

    public void migrateGalleryPhotosToMediastore(File files[]) {
        // Sets the shared folder name before migratePhotoToMediaStore builds paths from it.
        appFolderName = getApplicationContext().getString(R.string.app_brand);
        int count = 0;
        Boolean isThumbnail = false;
        boolean value=true;
        int fileNumber = 0;
        if (files != null && files.length > 0) {
            count = files.length;
        }
        if (files != null && files.length > 0) {
            // Sorted by last-modified time, oldest first, so MediaStore rows are inserted in the
            // order the files were written; the loop after it only prints each name and time.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                System.out.println("last modified date =" + file.lastModified() + " name = " + file.getName());
            }
            for (File file : files
            ) {

                // The flag is cleared before each file, so a run that stops partway leaves it
                // false and the migration is seen as incomplete.
                SharedPrefUtil.getInstance().putBoolean("photoMigrationCompleted",false);

                // A file whose name does not contain .png counts as handled; a matching file
                // counts only when its migration succeeds.
                if (file != null && checkImageExtension(file.getName(),isThumbnail)) {

                    if (!SharedPrefUtil.getInstance().getBoolean("photoMigrationCompleted", false)) {
                        // A file that cannot be decoded gives a null bitmap, is not counted and is
                        // left in place, so the final flag is stored as false.
                        Bitmap myBitmap = BitmapFactory.decodeFile(file.getPath());
                        if (myBitmap != null) {
                            if(file.getName().contains(".png")) {
                                boolean migrated=migratePhotoToMediaStore(myBitmap, file.getName(), Bitmap.CompressFormat.PNG,isThumbnail,file);
                                if(migrated){
                                    fileNumber++;
                                }
                                // value stays true only while every attempted migration has
                                // succeeded; the first failure fixes it at false.
                                if(value){
                                    value=migrated;
                                }
                            }
                        }
                    }

                }else
                    fileNumber++;
            }
        }
        // Worked example: 3 files where 2 migrate and 1 fails to decode gives fileNumber 2 against
        // count 3, so false is stored; if all 3 migrate, the stored value is the combined result,
        // true. An empty or null array gives 0 == 0 and stores true.
        if (count == fileNumber) {
            SharedPrefUtil.getInstance().putBoolean("photoMigrationCompleted",value);
        } else {
            SharedPrefUtil.getInstance().putBoolean("photoMigrationCompleted",false);
        }
        // Posted whatever the outcome, so listeners must read the stored flag to learn the result.
        EventBus.getDefault().post(new MessageEvent(4144));
    }

    public void migrateGalleryVideosToMediaStore(File files[]) {
        long date = System.currentTimeMillis();
        // Sets the shared folder name before migrateVideoToMediaStore uses it to build the
        // destination path.
        appFolderName = getApplicationContext().getString(R.string.app_brand);
        int count = 0;
        int fileNumber = 0;
        if (files != null && files.length > 0) {
            count = files.length;
        }
        boolean value=true;
        if (files != null && files.length > 0) {
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            for (int i = 0; i < files.length; i++) {

                File file = files[i];
                System.out.println("last modified date =" + file.lastModified() + " name = " + file.getName());
            }
            for (File file : files
            ) {
                // Cleared before each file, as for photos, so an interrupted run leaves the video
                // flag false.
                SharedPrefUtil.getInstance().putBoolean("videoMigrationCompleted",false);
                // A name that contains none of .flv, .mp3 or .mp4 counts as handled without being
                // moved.
                if (file != null && checkVideoExtension(file.getName())) {

                    if (!SharedPrefUtil.getInstance().getBoolean("videoMigrationCompleted", false)) {
                            // The user folder from FileService becomes the subfolder under the
                            // Movies directory for every video.
                            boolean migrated=migrateVideoToMediaStore(file, file.getName(),FileService.getUserFolder());
                            if(value){
                                value=migrated;
                            }
                            if(migrated){
                                fileNumber++;
                            }

                        }
                } else
                    fileNumber ++;
            }
        }
        // Same rule as for photos: true only when every file was either skipped by name or
        // migrated; unlike the photo method, no event is posted afterwards.
        if (count == fileNumber) {
            SharedPrefUtil.getInstance().putBoolean("videoMigrationCompleted",value);
        } else {
            SharedPrefUtil.getInstance().putBoolean("videoMigrationCompleted", false);
        }

    }

    public void migrateGalleryThumbnailsToMediaStore(File files[]) {
        int count = 0;
        // Sets the shared folder name used by migratePhotoToMediaStore.
        appFolderName = getApplicationContext().getString(R.string.app_brand);
        if (files != null && files.length > 0) {
            count = files.length;
        }
        int fileNumber = 0;
        boolean value=true;
        if (files != null && files.length > 0) {
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            for (File file : files
            ) {
                // Cleared before each file so an interrupted thumbnail run leaves the flag false.
                SharedPrefUtil.getInstance().putBoolean("thumbnailMigrationCompleted",false);
                // Checked in thumbnail mode, so only names containing .jpg are migrated and all
                // others count as handled.
                if (file != null && checkImageExtension(file.getName(),true)) {

                    if (!SharedPrefUtil.getInstance().getBoolean("thumbnailMigrationCompleted", false)) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(file.getPath());
                        if (myBitmap != null) {
                            if(file.getName().contains(".jpg")) {
                                // JPG thumbnails are re-encoded as PNG, so the stored MIME type is
                                // image/png while the display name keeps its .jpg suffix.
                                boolean migrated=migratePhotoToMediaStore(myBitmap, file.getName(), Bitmap.CompressFormat.PNG,true,file);
                                if(migrated){
                                    fileNumber++;
                                }
                                if(value){
                                    value=migrated;
                                }
                            }
                        }
                    }

                }else
                    fileNumber++;
            }
        }
        // Same counting rule as the photo method; the result is stored under the thumbnail key.
        if (count == fileNumber) {
            SharedPrefUtil.getInstance().putBoolean("thumbnailMigrationCompleted",value);
        } else {
            SharedPrefUtil.getInstance().putBoolean("thumbnailMigrationCompleted", false);
        }
        // The same event code as the photo migration, so a listener sees it once after photos and
        // again after thumbnails.
        EventBus.getDefault().post(new MessageEvent(4144));
        Log.d(TAG, "migrateGalleryThumbnailsToMediaStore: event bus sent");
    }

    public boolean migratePhotoToMediaStore(Bitmap myBitmap, String fileName, Bitmap.CompressFormat compress_type, Boolean isThumbnail, File originalFile) {
        boolean isInserted;
        // last modified time truncated to whole seconds
        long migratedInMilliSec = originalFile.lastModified() / 1000 * 1000;

        Log.d(TAG,"migrateVideoToMediaStore:  date of migrating file ="+ migratedInMilliSec);
        // The user folder name becomes the last path segment under Pictures/appFolderName.
        String userFolderName = FileService.getUserFolder();

        // With PublicDefine.isSdkHigherThan28() true, the item is placed by RELATIVE_PATH and
        // written through the content resolver; otherwise the file is written directly into the
        // public Pictures directory and registered by its DATA path.
        if (PublicDefine.isSdkHigherThan28()) {
            try {

                File dirName = new File(Environment.DIRECTORY_PICTURES, appFolderName);
                String userPath = userFolderName;
                // Yields a path like Pictures/<app_brand>/<user folder>, relative to shared
                // storage rather than an absolute file path.
                String relativePath = dirName + File.separator + userPath;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + compress_type.name().toLowerCase(Locale.ROOT));
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, migratedInMilliSec);
                // DATE_ADDED is given in seconds, while DATE_MODIFIED and DATE_TAKEN receive the
                // millisecond value.
                values.put(MediaStore.MediaColumns.DATE_ADDED, migratedInMilliSec / 1000);
                values.put(MediaStore.Images.Media.DATE_TAKEN,migratedInMilliSec);
                // SIZE comes from getByteCount, the decoded bitmap's pixel memory, not the size of
                // the compressed output.
                values.put(MediaStore.MediaColumns.SIZE, myBitmap.getByteCount());
                values.put(MediaStore.Images.Media.WIDTH, myBitmap.getWidth());
                values.put(MediaStore.Images.Media.HEIGHT, myBitmap.getHeight());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                // IS_PENDING is set to 0 at insert time, so the item is visible to other apps
                // while its bytes are still being written.
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);

                Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri uri_images = getApplicationContext().getContentResolver().insert(external, values);


                // A null insert result returns false and leaves the original file in place.
                if (uri_images != null) {
                    OutputStream fOut = getApplicationContext().getContentResolver().openOutputStream(uri_images);
                    // Quality 100 is passed for every format; PNG is lossless, so the value has no
                    // effect for it.
                    myBitmap.compress(compress_type, 100, fOut);
                    fOut.close();

                    //deleting the file after migration
                    isInserted = true;
                    File fileDeleted = originalFile;
                    // The original is deleted only after its bitmap was written to the new item;
                    // the delete result is logged but does not change the return value.
                    boolean value = fileDeleted.delete();
                    Log.d(TAG, "migratePhotoToMediaStore: image migration file deleted =" + value);
                } else {
                    isInserted = false;
                }

            } catch (Exception e) {
                // Any exception, including one thrown after the row was inserted, makes the method
                // return false.
                e.printStackTrace();
                isInserted = false;
                Log.d(TAG, "migratePhotoToMediaStore: exception occured while migrating photos");
            }
        } else {
            try {
                // Legacy path: creates Pictures/<app_brand> and then the user subfolder, one level
                // at a time with mkdir.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                        + File.separator + appFolderName);
                if (!dir.exists()) {
                    boolean finalResult = dir.mkdir();
                    Log.d(TAG, "migratePhotoToMediaStore: directory created =" + finalResult);
                }
                File subdir = new File(dir, userFolderName);
                if (!subdir.exists()) {
                    boolean result = subdir.mkdir();
                    Log.d(TAG, "migratePhotoToMediaStore: sub directory created = " + result);
                }
                File photoEdited = new File(subdir, fileName);
                OutputStream fOut = new FileOutputStream(photoEdited);
                // The bitmap is written to the new public file before the row is inserted, and the
                // row points at that file through DATA.
                myBitmap.compress(compress_type, 100, fOut);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + compress_type.name().toLowerCase(Locale.ROOT));
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, originalFile.lastModified());
                values.put(MediaStore.MediaColumns.DATE_ADDED, migratedInMilliSec);
                values.put(MediaStore.MediaColumns.SIZE, myBitmap.getByteCount());
                values.put(MediaStore.Images.Media.WIDTH, myBitmap.getWidth());
                values.put(MediaStore.Images.Media.HEIGHT, myBitmap.getHeight());
                values.put(MediaStore.MediaColumns.DATA, photoEdited.getAbsolutePath());
                Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                // The return value depends only on whether the insert produced a URI.
                Uri uri_images = getApplicationContext().getContentResolver().insert(external, values);
                if (uri_images != null) {
                    isInserted = true;
                } else {
                    isInserted = false;
                }
                fOut.close();

                //deleting original file
                File fileDeleted = originalFile;
                // In this branch the original is deleted once the insert has been attempted,
                // whatever its result; only an exception earlier in the block keeps it.
                boolean value = fileDeleted.delete();


            } catch (Exception e) {
                e.printStackTrace();
                isInserted = false;
            }
        }

        Log.d(TAG, "migratePhotoToMediaStore: migrated file of type photos is =" + isInserted);
        return isInserted;
    }

    public boolean migrateVideoToMediaStore(File file, String videoName, String userFolder) {
        boolean isInserted;
        // The extension is taken from the last dot, e.g. clip.mp4 gives .mp4 and video/mp4;
        // callers pass only names containing .flv, .mp3 or .mp4, so a dot is always present.
        String extension = file.getName().substring(videoName.lastIndexOf("."));
        // last modified time truncated to whole seconds
        long dateInMilliSec = file.lastModified() / 1000 * 1000;

        Log.d(TAG,"migrateVideoToMediaStore:  date of migrating file ="+ dateInMilliSec);
        // The condition is negated here, so the legacy file-path branch comes first and the
        // RELATIVE_PATH branch second, the reverse of the photo method.
        if (!PublicDefine.isSdkHigherThan28()) {
            try {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString()
                        + File.separator + appFolderName);
                if (!dir.exists()) {
                    boolean result = dir.mkdir();
                    Log.d(TAG,"migrateVideoToMediaStore: Subdirectory created ="+result);
                }
                File subdir = new File(dir, userFolder);
                if (!subdir.exists()) {
                    subdir.mkdir();
                }
                File videoEdited = new File(subdir, videoName);
                // Creates an empty file at the destination so the row's DATA path exists; it is
                // closed after the insert, and the bytes are then written through the item's
                // descriptor.
                OutputStream outputStream = new FileOutputStream(videoEdited);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, videoName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(extension));
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified());
                values.put(MediaStore.MediaColumns.DATE_ADDED, dateInMilliSec);
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                values.put(MediaStore.MediaColumns.DATA, videoEdited.getAbsolutePath());
                Uri external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Uri uri_videos = getApplicationContext().getContentResolver().insert(external, values);
                outputStream.close();

                if (uri_videos != null) {
                    // Copies the original into the new item in 8 KB chunks through a write-mode
                    // descriptor, then closes all three handles.
                    ParcelFileDescriptor pfd = getApplicationContext().getContentResolver().openFileDescriptor(uri_videos, "w");
                    FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                    FileInputStream fi = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = fi.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                    fi.close();
                    pfd.close();

                    //deleting original file
                    isInserted = true;
                    File fileDeleted = file;
                    // The original is deleted only after the full copy; its delete result is
                    // logged but not returned.
                    boolean value = fileDeleted.delete();
                    Log.d(TAG, "migrateVideoToMediaStore: deleted video file ="+value);
                } else {
                    isInserted = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isInserted = false;
            }
        } else {
            try {
                // Yields Movies/<app_brand>/<userFolder> as the item's relative path.
                String pathDir = Environment.DIRECTORY_MOVIES + File.separator + appFolderName + File.separator + userFolder;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, videoName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(extension));
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateInMilliSec);
                // DATE_ADDED is in seconds, DATE_MODIFIED and DATE_TAKEN hold the millisecond
                // value.
                values.put(MediaStore.MediaColumns.DATE_ADDED, dateInMilliSec / 1000);
                values.put(MediaStore.Video.Media.DATE_TAKEN,dateInMilliSec);
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, pathDir);
                Uri external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Uri uri_video = getApplicationContext().getContentResolver().insert(external, values);
                if (uri_video != null) {
                    ParcelFileDescriptor pfd = getApplicationContext().getContentResolver().openFileDescriptor(uri_video, "w");
                    FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                    FileInputStream fi = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = fi.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                    fi.close();
                    pfd.close();
                    // mark the item as no longer pending
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    // The pending flag is cleared after the copy by an update on the item; its row
                    // count is not checked.
                    int update = getApplicationContext().getContentResolver().update(uri_video, values, null, null);

                    //deleting original file
                    File fileDeleted = file;
                    boolean value = fileDeleted.delete();
                    Log.d(TAG, "migrateVideoToMediaStore: deleted video file ="+value);
                    isInserted = true;
                } else {
                    isInserted = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isInserted = false;
                Log.e(TAG,"migrateVideoToMediaStore: exception occured while migrating video");
            }
        }
        Log.d(TAG, "migrateVideoToMediaStore: migrated file of type video is ="+ isInserted);
        return isInserted;
    }

    /**
     * Maps only .flv and .mp4, ignoring case; any other extension, .mp3 included, yields an empty
     * MIME type.
     */
    public String getMimeType(String extension) {
        if (extension.equalsIgnoreCase(".flv")) {
            return "video/x-flv";
        } else if (extension.equalsIgnoreCase(".mp4")) {
            return "video/mp4";
        }
        return "";
    }

    /**
     * Uses contains rather than a suffix test, so a name such as a.png.bak passes the PNG check;
     * an empty name always fails.
     */
    public boolean checkImageExtension(String fileNames, Boolean isThumbnail) {
        if (isThumbnail) {
            return !fileNames.isEmpty() && (fileNames.contains(".jpg"));
        } else {
            return !fileNames.isEmpty() && (fileNames.contains(".png"));
        }
    }

    /**
     * Accepts .mp3 as well as the two video extensions; the video filter used upstream already
     * limits the input to .mp4 and .flv.
     */
    public boolean checkVideoExtension(String fileName) {
        return !fileName.isEmpty() && (fileName.contains(".flv") || fileName.contains(".mp3") || fileName.contains(".mp4"));
    }

    public void migrateAudio() {
        boolean value = true;
        // Only subdirectories of the record folder are scanned; files sitting directly in it are
        // not migrated.
        File[] folders = FileService.getRecordFolder().listFiles(File::isDirectory);
        if (folders == null) {
            folders = new File[0];
        }
        // Each file in every subdirectory is migrated, and the combined result stays true only
        // while every file succeeds.
        for (File dir : folders) {
            for (File file : dir.listFiles()) {
                if (file != null) {
                    Log.d(TAG,"migrateAudio: audio file to be migrated ="+file);
                    boolean migrated = migrateAudioToMediaStore(file);
                    Log.d(TAG,"migrateAudio: migration completed for audio file"+migrated);
                    if (value) {
                        value = migrated;
                    }
                }
            }

        }
        // Stored once after all folders; with no folders at all the loop is skipped and true is
        // stored.
        SharedPrefUtil.getInstance().putBoolean("audioMigrationCompleted",value);
        Log.d(TAG,"migrateAudio: audio migration value stored in shared prefs is = " + value);
    }

    /**
     * The MediaStore subfolder is the name of the file's parent directory, e.g.
     * /…/records/cam01/a.mp3 gives "cam01". Entries already stored under that folder's path with
     * the file's name are deleted first. If none of them could be deleted, the file is not
     * inserted and false is returned.
     */
    public boolean migrateAudioToMediaStore(File file) {
        // Sets the shared folder name that queryAudio and insertNewAudioToMediaStore use to build
        // their paths.
        appFolderName = getApplicationContext().getString(R.string.app_brand);
        boolean isInserted = false;
        String path = file.getParent();
        String userFolderPath = path.substring(path.lastIndexOf(File.separator) + 1, path.length());

        List<Media> lstMedia = queryAudio(userFolderPath);
        // Keeps only entries whose display name equals this file's name, so other recordings in
        // the same folder are left alone.
        lstMedia.removeIf(media -> !file.getName().equals(media.getName()));
        if (lstMedia != null & lstMedia.size() != 0) {
            Log.d(TAG,"migrateAudioToMediaStore: audio existing, deleteAudio called");
            // deleteAudio's result reflects only its last deletion; when it is false nothing is
            // inserted and the original file stays for a later run.
            boolean successFullDeleted = deleteAudio(lstMedia);
            if (successFullDeleted) {
                isInserted = insertNewAudioToMediaStore(file, userFolderPath);
                if (isInserted) {
                    isInserted = true;
                } else {
                    isInserted = false;
                }
            }
        } else {
            Log.d(TAG,"migrateAudioToMediaStore: insert new audio called");
            isInserted = insertNewAudioToMediaStore(file, userFolderPath);
            if (isInserted) {
                isInserted = true;
            } else {
                isInserted = false;
            }
        }
        return isInserted;
    }

    public boolean insertNewAudioToMediaStore(File file, String userFolder) {
        boolean isInserted;
        String displayFileName = file.getName();
        long lastModified = file.lastModified();
        if (PublicDefine.isSdkHigherThan28()) {
            try {
                // Gives Music/<app_brand>/<user folder>/<recording folder>, the same path
                // queryAudio matches later (queryAudio adds a trailing separator).
                String pathDir = Environment.DIRECTORY_MUSIC + File.separator + appFolderName + File.separator + FileService.getUserFolder() + File.separator + userFolder;
                File subdir = new File(pathDir);
                if (!subdir.exists()) {
                    subdir.mkdir();
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayFileName);
                // Every migrated recording is typed audio/mp3 regardless of its actual extension.
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                // Both dates receive the millisecond value here, while the legacy branch below
                // stores seconds.
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, lastModified);
                values.put(MediaStore.MediaColumns.DATE_ADDED, lastModified);
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, pathDir);
                Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                Uri uri_audio = getApplicationContext().getContentResolver().insert(external, values);
                if (uri_audio != null) {
                    ParcelFileDescriptor pfd = getApplicationContext().getContentResolver().openFileDescriptor(uri_audio, "w");
                    FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                    FileInputStream fi = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = fi.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                    fi.close();
                    pfd.close();
                    // mark the item as no longer pending
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    // Clears the pending flag after the copy; the updated row count is not
                    // checked.
                    int update = getApplicationContext().getContentResolver().update(uri_audio, values, null, null);

                    //deleting original file
                    File fileDeleted = file;
                    // The original is deleted only after the copy finished; the delete result is
                    // logged but not returned.
                    boolean value = fileDeleted.delete();
                    Log.d(TAG,"insertNewAudioToMediaStore: audio file deleted ="+value);
                    isInserted = true;
                } else {
                    isInserted = false;
                }
            } catch (Exception e) {
                Log.d(TAG,"insertNewAudioToMediaStore: Exception occured, error message = "+e.getLocalizedMessage());
                isInserted = false;
            }
        } else {
            try {
                // Legacy path: builds Music/<app_brand>/<user folder>/<recording folder> under
                // public storage, one directory level per mkdir.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString()
                        + File.separator + appFolderName);
                if (!dir.exists()) {
                    boolean result = dir.mkdir();
                    Log.d(TAG,"insertNewAudioToMediaStore: Subdirectory created ="+result);
                }
                File subdir = new File(dir, FileService.getUserFolder());
                if (!subdir.exists()) {
                    subdir.mkdir();
                }
                File audioFile = new File(subdir, userFolder);
                if (!audioFile.exists()) {
                    audioFile.mkdir();
                }
                File audioFileOutput = new File(audioFile, file.getName());
                // An empty destination file is created so the DATA path exists when the row is
                // inserted; the content is copied later through the item's descriptor.
                OutputStream outputStream = new FileOutputStream(audioFileOutput);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, audioFileOutput.getAbsolutePath());
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                // Dates are divided by 1000 here, so this branch stores seconds.
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, lastModified / 1000);
                values.put(MediaStore.MediaColumns.DATE_ADDED, lastModified / 1000);
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                Uri uri_audio = getApplicationContext().getContentResolver().insert(external, values);
                outputStream.close();
                if (uri_audio != null) {
                    ParcelFileDescriptor pfd = getApplicationContext().getContentResolver().openFileDescriptor(uri_audio, "w");
                    FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                    FileInputStream fi = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = fi.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                    fi.close();
                    pfd.close();
                    //deleting original file
                    File fileDeleted = file;
                    // The delete result is ignored; success depends only on the insert and copy.
                    fileDeleted.delete();
                    isInserted = true;
                } else {
                    isInserted = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isInserted = false;
            }
        }
        return isInserted;
    }

    /**
     * Deletes each given MediaStore item by its own URI and _ID.
     */
    public boolean deleteAudio(List<Media> lstMedia) {
        boolean isDeleted = false;
        if (lstMedia != null) {
            for (Media media : lstMedia) {
                if (media != null) {
                    try {
                        //Delete audio file
                         getApplicationContext().getContentResolver().delete(media.getUri(), MediaStore.MediaColumns._ID + " = ?", new String[]{String.valueOf(media.getId())});
                        // isDeleted is overwritten for each item, so the result reflects the last
                        // non-null item only: [ok, failed] returns false, [failed, ok] returns
                        // true, and an empty list returns false.
                        isDeleted = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isDeleted = false;
                    }
                }
            }
        }
        return isDeleted;
    }


    /**
     * The argument is a recording folder name, not a file name; the query returns every audio item
     * stored in that folder.
     */
    public List<Media> queryAudio(String audioName) {
        List<Media> lstMedia = new ArrayList<>();
        if (PublicDefine.isSdkHigherThan28()) {
            Cursor cursor;
            // Exact match on the stored relative path, so only items directly in that folder are
            // returned.
            String AUDIO_SELECTION = MediaStore.MediaColumns.RELATIVE_PATH + " = ?";
            String[] AUDIO_PROJECTION = new String[]{
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.MediaColumns.DATE_MODIFIED,
                    MediaStore.MediaColumns.MIME_TYPE,
            };
            // The argument ends with a separator, so it must equal the stored relative path
            // including its final separator.
            String[] SELECTION_ARGS = new String[]{
                    Environment.DIRECTORY_MUSIC + File.separator + appFolderName + File.separator + FileService.getUserFolder() + File.separator + audioName + File.separator
            };
            cursor = getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION,
                    AUDIO_SELECTION, SELECTION_ARGS, MediaStore.MediaColumns.DATE_MODIFIED);
            while (cursor.moveToNext()) {
                // Use an ID column from the projection to get a URI representing the media item itself.
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                String dateModified = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                // Only the id, URI, display name and modified date are filled; the other Media
                // fields are null.
                Media audio = new Media(id, uri, null, displayName, null, null, null, null, dateModified, null, null, null);
                lstMedia.add(audio);
            }
            cursor.close();

        } else {
            try {
                Cursor cursor;
                // LIKE with wildcards on both sides matches any DATA path that contains
                // app_brand/user folder/folder name anywhere.
                String AUDIO_SELECTION = MediaStore.MediaColumns.DATA + " like ? ";
                String[] AUDIO_PROJECTION = new String[]{
                        MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.MediaColumns.MIME_TYPE,
                };
                String[] SELECTION_ARGS = new String[]{
                        "%" + appFolderName + File.separator + FileService.getUserFolder() + File.separator + audioName + "%"

                };
                cursor = getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION,
                        AUDIO_SELECTION, SELECTION_ARGS, MediaStore.MediaColumns.SIZE);
                while (cursor.moveToNext()) {
                    // Use an ID column from the projection to get a URI representing the media item itself.
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    String dateModified = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    Media audio = new Media(id, uri, null, displayName, null, null, null, null, dateModified, null, null, null);
                    lstMedia.add(audio);
                }
                cursor.close();


            } catch (Exception e) {
                // Any query error is only printed; the rows collected before it, possibly none,
                // are still returned.
                e.printStackTrace();
            }
        }
        return lstMedia;
    }

    public void fetchMigrationPlanInfo() {
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        // No token means no request and no change to UserProperty.
        if (null == token) {
            return;
        }
        HubbleRequest hubbleRequest = new HubbleRequest(token);
        SubscriptionService.getInstance(BaseContext.getBaseContext()).getSubscriptionPlanMigrationInfo(
                hubbleRequest, new Response.Listener<UserSubscriptionPlanMigrationInfo>() {

                    @Override
                    public void onResponse(final UserSubscriptionPlanMigrationInfo response) {

                        // Only a 200 response with a non-null list updates UserProperty; other
                        // cases leave the previous migration info in place.
                        if (response != null && response.getStatus() == 200) {
                            if (response.getUsersSubscriptionPlanInfos() == null) {
                                return;
                            }
                            response.getUsersSubscriptionPlanInfos();

                            // The list is stored as returned by the response.
                            UserProperty.getInstance().setPlanMigrationInfo(response.getUsersSubscriptionPlanInfos());

                        } else {
                            Log.d(TAG, "Get Subscriptions Plan Migration Info Failed");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network errors are only logged; no event is posted and nothing is
                        // retried.
                        Log.e(TAG, Log.getStackTraceString(volleyError));
                    }
                });

    }
}
