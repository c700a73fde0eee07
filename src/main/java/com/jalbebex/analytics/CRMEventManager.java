/*
 * Sends user attributes, named events and push-open events to the Iterable CRM SDK through one
 * shared instance. Call initialize once first: it loads the API key, registers the in-app,
 * custom-action and URL handlers with the SDK, and builds the Retrofit service used for push-open
 * tracking. Most track methods start from getEventJsonObject, which adds app and platform fields,
 * then add their own fields and call IterableApi.track. User-profile setters send small payloads
 * through IterableApi.updateUser. showInAppMessage uses remote config and a persisted timestamp to
 * remove queued in-app messages or show one at a limited rate.
 */
package com.jalbebex.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syvalia.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.jalbebex.HubbleApplication;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableConfig;
import com.iterable.iterableapi.IterableFirebaseMessagingService;
import com.iterable.iterableapi.IterableInAppLocation;
import com.iterable.iterableapi.IterableInAppManager;
import com.iterable.iterableapi.IterableInAppMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CRMEventManager {
    private static final String TAG = CRMEventManager.class.getSimpleName();
    private static final String APP_PLATFORM = "android";
    private static final String APPLICATION_SOURCE = "h2o";
    /**
     * Default gap between in-app messages when the remote interval is not positive: 24 * 60 * 60 *
     * 1000 = 86,400,000 ms.
     */
    private static final long INTERNAL_APP_MESSAGE= 24 * 60 * 60 * 1000; //24 hrs
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_VALUE = "application/json";
    /**
     * Set by initialize; trackPushNotification dereferences it, so that method must not run before
     * initialize.
     */
    private CRMService mCRMService;
    /**
     * Read from a string resource in initialize and returned by getCrmKey for the Api-Key header;
     * null until then.
     */
    private String CRM_APP_KEY;
    /**
     * Epoch milliseconds of the last shown in-app message; showInAppMessage reloads it from
     * persisted config on every call, so this in-memory copy is never the source of truth.
     */
    private long mLastTimeInAppMessageShown = 0;
    /**
     * Last product list that updateUser accepted without throwing; kept only in memory, so after a
     * restart the first call always sends again.
     */
    private String mUserProduct;
    private CRMEventManager() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first callers all receive the same
     * instance.
     */
    public static synchronized CRMEventManager getInstance() {
        if (sInstance == null) {
            sInstance = new CRMEventManager();
        }
        return sInstance;
    }

    /**
     * Must run before the other methods, since they rely on the SDK being initialized and on
     * CRM_APP_KEY and mCRMService being set.
     */
    public void initialize(Context context) {
        CRM_APP_KEY = context.getResources().getString(R.string.release_crm_key);
        // The in-app handler skips every new message, so messages appear only through
        // showInAppMessage; links from messages go to CRMUrlHandler.
        IterableConfig config = new IterableConfig.Builder()
                .setPushIntegrationName("com.syvalia")
                .setInAppHandler(new CRMInAppHandler())
                .setCustomActionHandler(new CRMCustomActionHandler())
                .setUrlHandler(new CRMUrlHandler())
                .build();
        IterableApi.initialize(context, CRM_APP_KEY, config);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.build();

        // The base URL only satisfies Retrofit's builder; the single service method passes an
        // absolute URL through @Url, which overrides it.
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl("https://api.iterable.com/api/")
                        .addConverterFactory(GsonConverterFactory.create(new Gson()))
                        .build();
        mCRMService = retrofit.create(CRMService.class);
    }

    /**
     * A null id is ignored rather than passed to the SDK.
     */
    public void trackInAppOpen(String inappMessageId){
        if (inappMessageId != null){
            IterableApi.getInstance().trackInAppOpen(inappMessageId);
        }
    }

    /**
     * Reports a push open over plain REST instead of the SDK: json must parse as a JSON object,
     * the email is added to it, and the result is posted asynchronously. Nothing is sent if either
     * argument is null or parsing fails.
     */
    public void trackPushNotification(String json, String email){
        if (email != null && json != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                jsonObject.put("email", email);
            } catch (JSONException e) {
                Log.e(TAG, "" + e.getMessage());
            }

            // jsonObject stays null only when the constructor threw; if only the put failed, the
            // object is still sent, without the email.
            if (jsonObject != null) {
                HashMap<String, String> inputHeader = new HashMap<>();
                // Reads the key set by initialize; before initialize this header would carry null.
                inputHeader.put("Api-Key", getInstance().getCrmKey());
                inputHeader.put("SDK-Platform", "Android");
                inputHeader.put("SDK-Version", "3.6.3");
                inputHeader.put(CONTENT_TYPE, CONTENT_TYPE_VALUE);
                RequestBody body = RequestBody.create(MediaType.parse(CONTENT_TYPE_VALUE), jsonObject.toString());
                // enqueue runs the request off the calling thread; both callbacks only log, so
                // failed sends are not retried and non-2xx responses also reach onResponse.
                mCRMService.trackPushNotification("https://api.iterable.com/api/events/trackPushOpen", inputHeader, body).enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        Log.d(TAG, "track push notification done");
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        Log.d(TAG, "track push notification error ");
                    }
                });
            }
        }
    }

    public void registerForPush(){
        IterableApi.getInstance().registerForPush();
    }

    public void refreshMessagingToken(){
        // Hands token refresh to the SDK's Firebase messaging helper, which re-registers the
        // current token.
        IterableFirebaseMessagingService.handleTokenRefresh();
    }


    public void deRegisterForPush(){
        IterableApi.getInstance().disablePush();
    }
    /**
     * setEmail runs first so that the following push registration and profile update apply to this
     * user. username is added only when fullname is non-null.
     */
    public void updateUserDetails(String email_id, String user_id, String fullname) {
        IterableApi.getInstance().setEmail(email_id);
        registerForPush();
        try {
            JSONObject payload = new JSONObject();
            payload.put("hubbleId", user_id);
            if (fullname != null) {
                payload.put("username", fullname);
            }
            IterableApi.getInstance().updateUser(payload);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The isExpired flag is stored under the "planPurchased" attribute, next to the plan name.
     */
    public void updateUserPlan(String userPlan,boolean isExpired){
        try {
            JSONObject payload = new JSONObject();
            payload.put("plan",userPlan);
            payload.put("planPurchased",isExpired);
            IterableApi.getInstance().updateUser(payload);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Sends the comma-separated product list as an array plus userType "connected", skipping calls
     * that repeat the last accepted list. Example: after "A1,B2" succeeds, a later "a1,b2" returns
     * early because the comparison ignores case.
     */
    public void updateUserProduct(String productList) {
        if (productList == null) {
            return;
        }

        if (mUserProduct != null && mUserProduct.compareToIgnoreCase(productList) == 0) {
            return;
        }

        try {
            JSONObject payload = new JSONObject();
            // Split on bare commas without trimming, so "A1, B2" yields "A1" and " B2" with its
            // leading space.
            List<String> productIDS = Arrays.asList(productList.split(","));
            payload.put("productsH2o", new JSONArray(productIDS));
            payload.put("userType", EventParam.USER_TYPE_CONNECTED);
            IterableApi.getInstance().updateUser(payload);
            // The cache is updated only after updateUser returns, so a throwing call leaves the
            // old value and the same list is tried again next time.
            mUserProduct = productList;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Like the other single-attribute setters below, builds a one-key payload and sends it with
     * updateUser; a JSONException is logged and the attribute is not sent.
     */
    public void updateMotherLMPDate(String date) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("motherLMP", date);
            IterableApi.getInstance().updateUser(payload);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void updateMotherProfileName(String name) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("motherName", name);
            IterableApi.getInstance().updateUser(payload);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void updateBabyProfileCount(long count) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("babyProfileCount", count);
            IterableApi.getInstance().updateUser(payload);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void updateUserStayInTouch(boolean isStayInTouch) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("stayInTouch", isStayInTouch);
            IterableApi.getInstance().updateUser(payload);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void updateUserType(String type) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("userType", type);
            IterableApi.getInstance().updateUser(payload);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The track methods share one shape: the base object from getEventJsonObject, extra fields,
     * then IterableApi.track with a fixed event name. Any JSONException drops the event and logs
     * it.
     */
    public void trackLoginEvent(String loginType) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.TYPE, loginType);
            IterableApi.getInstance().track("login", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackSignUpEvent(String emailId) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.EMAIL, emailId);
            IterableApi.getInstance().track("signedUp", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackDeviceSetupEvent(String model_no, boolean status) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.MODEL_NO, model_no);
            eventObj.put(EventParam.STATUS, status);
            IterableApi.getInstance().track("deviceSetup", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackViewFreeTrialOver() {
        try {
            JSONObject eventObj = getEventJsonObject();
            IterableApi.getInstance().track("viewFreeTrialOverNotice", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackViewFreeTrialEvent(String source) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.SOURCE, source);
            IterableApi.getInstance().track("viewFreeTrialPromo", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackViewPlanPromotionEvent(String source) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.SOURCE, source);
            IterableApi.getInstance().track("viewPlanPromotion", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }
    public  void trackViewPlanPage(String userPlan, String date) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.USER_PLAN, userPlan);
            eventObj.put(EventParam.DATE, date);
            IterableApi.getInstance().track("viewPlanPage", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackViewStreamStart(String model_no, String fw_version, String mac_address, String source) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.MODEL_NO, model_no);
            eventObj.put(EventParam.FW_VERSION, fw_version);
            eventObj.put(EventParam.MAC_ADDRESS, mac_address);
            eventObj.put(EventParam.SOURCE, source);
            IterableApi.getInstance().track("viewStreamStart", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackViewStreamEnd(String model_no, String fw_version, String mac_address, String source, long duration) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.MODEL_NO, model_no);
            eventObj.put(EventParam.FW_VERSION, fw_version);
            eventObj.put(EventParam.MAC_ADDRESS, mac_address);
            eventObj.put(EventParam.SOURCE, source);
            // Converts milliseconds to whole seconds by integer division, which truncates: 65,400
            // ms is sent as 65.
            eventObj.put(EventParam.DURATION, duration /1000);
            IterableApi.getInstance().track("viewStreamEnd", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackMultiViewStream(String model_no) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.MODEL_NO, model_no);
            IterableApi.getInstance().track("viewMultiViewStream", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackDailySummaryView(String model_no, String fw_version, String mac_address) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.MODEL_NO, model_no);
            eventObj.put(EventParam.FW_VERSION, fw_version);
            eventObj.put(EventParam.MAC_ADDRESS, mac_address);
            IterableApi.getInstance().track("viewDailySummary", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackGallery(boolean isPhotoGallery) {
        try {
            JSONObject eventObj = getEventJsonObject();
            // The boolean picks the event name: true sends "viewGalleryPhoto", false sends
            // "viewGalleryVideo".
            IterableApi.getInstance().track(isPhotoGallery ? "viewGalleryPhoto":"viewGalleryVideo", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackMVRCloudSelect(String model_no, String fw_version, String mac_address) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.MODEL_NO, model_no);
            eventObj.put(EventParam.FW_VERSION, fw_version);
            eventObj.put(EventParam.MAC_ADDRESS, mac_address);
            IterableApi.getInstance().track("mvrCloudSelect", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackDeviceDeleted(String model_no, String fw_version, String mac_address) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.MODEL_NO, model_no);
            eventObj.put(EventParam.FW_VERSION, fw_version);
            eventObj.put(EventParam.MAC_ADDRESS, mac_address);
            IterableApi.getInstance().track("deviceDeleted", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackRooHeartBeat(long seconds) {
        try {
            JSONObject eventObj = getEventJsonObject();
            // The seconds argument is stored under EventParam.WEEK, that is, the key "week";
            // trackAddHeartBeat below does the same.
            eventObj.put(EventParam.WEEK, seconds);
            IterableApi.getInstance().track("rooHeartBeat", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackAddHeartBeat(long seconds, String source) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.WEEK, seconds);
            eventObj.put(EventParam.SOURCE, source);
            IterableApi.getInstance().track("addHeartBeat", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackViewRooUsageTip() {
        try {
            JSONObject eventObj = getEventJsonObject();
            IterableApi.getInstance().track("viewRooUsageTip", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackShareHeartBearImage(String type) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.TYPE, type);
            IterableApi.getInstance().track("shareHeartRate", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }
    public  void trackViewBabyContentEvent(boolean isArticle, String source) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.SOURCE, source);
            IterableApi.getInstance().track(isArticle ? "viewBabyContentArticle": "viewBabyContentVideo", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackAddBabyProfile(String birth_date) {
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.BIRTH_DATE, birth_date);
            IterableApi.getInstance().track("addBabyProfile", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void trackActiveFreeTrial(String email, String userName, long freeTrialPeriod, String firebaseToken) {

    }

    /**
     * Maps numeric event codes to event names, for example 201 to "viewSleepGraph" and 212 to
     * "addPumping". Only the fifteen codes 200 through 214 have names; any other code leaves
     * eventAction null and the method returns without tracking.
     */
    public void trackNorleRaEvent(int event, String source, String type) {
        String eventAction = null;
        switch (event) {
            case 201:
                eventAction = "viewSleepGraph";
                break;
            case 202:
                eventAction = "viewSleepTipsVideo";
                break;
            case 200:
                eventAction = "addSleep";
                break;

            case 207:
                eventAction = "viewFeedGraph";
                break;
            case 208:
                eventAction = "viewFeedTipsVideo";
                break;
            case 206:
                eventAction = "addFeed";
                break;

            case 210:
                eventAction = "viewDiaperGraph";
                break;
            case 211:
                eventAction = "viewDiaperTipsVideo";
                break;
            case 209:
                eventAction = "addDiaper";
                break;

            case 204:
                eventAction = "viewGrowthGraph";
                break;
            case 205:
                eventAction = "viewGrowthTipsVideo";
                break;
            case 203:
                eventAction = "addGrowth";
                break;

            case 213:
                eventAction = "ViewPumpingGraph";
                break;
            case 214:
                eventAction = "ViewPumpingTipsVideo";
                break;
            case 212:
                eventAction = "addPumping";
                break;
        }
        if (eventAction == null) return;
        try {
            JSONObject eventObj = getEventJsonObject();
            // Null or empty source and type are left out of the event rather than sent as blank
            // strings.
            if (source != null && source.length() > 0) {
                eventObj.put(EventParam.SOURCE, source);
            }
            if (type != null && type.length() > 0) {
                eventObj.put(EventParam.TYPE, type);
            }
            IterableApi.getInstance().track(eventAction, eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public  void trackVisitHubbleStoreEvent() {
        try {
            JSONObject eventObj = getEventJsonObject();
            IterableApi.getInstance().track("visitHubbleStore", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Remote config key "show_in_app_message" chooses the path: 0 removes a queued in-app message,
     * any other value shows one, but no more often than the configured interval allows.
     */
    public void showInAppMessage() {
        if (HubbleRemoteConfigUtil.getInstance().getLong("show_in_app_message") == 0) {
            //remove in app message
            IterableInAppManager inAppManager = IterableApi.getInstance().getInAppManager();
            List<IterableInAppMessage> messageList = inAppManager.getMessages();
            // Only the first queued message is removed per call; others stay until later calls.
            if (messageList.size() > 0) {
                inAppManager.removeMessage(messageList.get(0));
            }
        } else { //show in app message
            long inAppMessageIntervalTime = HubbleRemoteConfigUtil.getInstance().getLong("in_app_message_interval");
            // The remote interval is in minutes and becomes milliseconds: 30 gives 30 * 60 * 1000
            // = 1,800,000 ms. Zero or negative falls back to 24 hours.
            if (inAppMessageIntervalTime <= 0) {
                inAppMessageIntervalTime = INTERNAL_APP_MESSAGE;
            } else {
                inAppMessageIntervalTime  = inAppMessageIntervalTime * 60 * 1000;// minutes to ms
            }

            // The timestamp comes from persisted config, so the throttle still holds after the
            // process restarts.
            mLastTimeInAppMessageShown = HubbleApplication.AppConfig.getLong("last_time_app_message_shown", 0);
            // Example: last shown at T with a 1,800,000 ms interval. A call at T + 1,000,000 does
            // nothing; a call at T + 2,000,000 may show a message.
            if ((mLastTimeInAppMessageShown + inAppMessageIntervalTime) < System.currentTimeMillis()) {
                IterableInAppManager inAppManager = IterableApi.getInstance().getInAppManager();
                List<IterableInAppMessage> messageList = inAppManager.getMessages();
                if (messageList.size() > 0) {
                    // The time is recorded only when a message exists, so an empty queue does not
                    // use up the interval. It is saved before showMessage runs.
                    mLastTimeInAppMessageShown = System.currentTimeMillis();
                    HubbleApplication.AppConfig.putLong("last_time_app_message_shown", mLastTimeInAppMessageShown);
                    inAppManager.showMessage(messageList.get(0), true, null, IterableInAppLocation.IN_APP);
                }
            }
        }
    }

    /**
     * Base payload for every tracked event: app set to "h2o" and platform set to "android".
     */
    private JSONObject getEventJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(EventParam.APP_TYPE, APPLICATION_SOURCE);
        json.put(EventParam.APP_PLATFORM, APP_PLATFORM);
        return json;
    }

    /**
     * Serializes the Bundle with Gson, reads the "mMap" object from that JSON, parses its "itbl"
     * string as JSON and copies campaignId, templateId and messageId. A missing key or bad JSON
     * throws JSONException; that, or a StackOverflowError, is logged and null is returned, so
     * callers must handle null.
     */
    public JSONObject getMobilePushJson(Bundle pushPayload) {
        JSONObject pushJson = new JSONObject();
        Gson gson = new Gson();
        try {
            String pBundle = gson.toJson(pushPayload);
            JSONObject bundle = new JSONObject(pBundle);
            JSONObject map = bundle.getJSONObject("mMap");
            String itblString = map.getString("itbl");
            JSONObject itbl = new JSONObject(itblString);
            pushJson.put("campaignId", itbl.get("campaignId"));
            pushJson.put("templateId", itbl.get("templateId"));
            pushJson.put("messageId", itbl.get("messageId"));
            return pushJson;
        } catch (JSONException | StackOverflowError e) {
            Log.d(TAG, "" + e.getMessage() + " ");
        }
        return null;
    }

    /**
     * Returns null until initialize has run.
     */
    public String getCrmKey() {
        return CRM_APP_KEY;
    }

    /**
     * Returns the isGhostPush flag from the JSON string under "itbl". A missing "itbl" key, a
     * missing flag or unparsable JSON all give false. pushPayload must not be null; context and
     * message are not read.
     */
    public boolean isGhostNotification(Context context, RemoteMessage message, Bundle pushPayload) {
        if (pushPayload.containsKey("itbl")) {
            String itblJson = pushPayload.getString("itbl");
            try {
                JSONObject itbl = new JSONObject(itblJson);
                return itbl.optBoolean("isGhostPush");
            } catch (JSONException e) {
                Log.d(TAG, "" + e.toString());
            }
        }
        return false;
    }
    // Free trial feedback
    public  void trackFreeTrialFeedback(boolean isPromoScreen, String status) {
        // isPromoScreen picks "ft_promo_feedback" or "ft_expire_feedback"; status is sent under
        // "feedback". Unlike the other track methods, failures here are logged at debug level.
        try {
            JSONObject eventObj = getEventJsonObject();
            eventObj.put(EventParam.USER_FEEDBACK, status);
            IterableApi.getInstance().track(isPromoScreen ? "ft_promo_feedback": "ft_expire_feedback", eventObj);
        } catch (JSONException e) {
            Log.d(TAG, "" + e.getMessage());
        }
    }

    // Life time streaming plan
    public void trackViewLifeTimeStreamingPlan() {
        try {
            JSONObject eventObj = getEventJsonObject();
            IterableApi.getInstance().track("viewLifeTimeStreamingPlan", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The source argument is sent under the "status" key, and only when it is non-empty.
     */
    public void trackViewLifeTimeStreamingNote(String source) {
        try {
            JSONObject eventObj = getEventJsonObject();
            if (source != null && source.length() > 0) {
                eventObj.put(EventParam.STATUS, source);
            }
            IterableApi.getInstance().track("viewStreamNote", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void trackLifeTimeHideBanner() {
        try {
            JSONObject eventObj = getEventJsonObject();
            IterableApi.getInstance().track("hideLifeTimePlan", eventObj);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Set lazily by getInstance and never cleared, so one instance lasts for the life of the
     * process.
     */
    private static CRMEventManager sInstance;
}
