/*
 * Builds and queues account, session, password, subscription and billing HTTP requests to the API
 * server through Volley, one method per endpoint. getInstance creates a single instance whose
 * constructor fills one shared header map with app-supplied headers and a JSON Content-Type. Each
 * request method then edits that map, clearing or recomputing Content-Length and sometimes adding
 * tenant, token or session headers, and hands it, or a copy of it, to a GsonRequest or
 * HttpStatusRequest added to the NetworkManager queue. Bodies are serialized with one Gson
 * instance, and results and failures reach the caller only through the Volley listeners passed in.
 * Headers added by one call stay in the map for later calls until resetInstance lets getInstance
 * build a fresh instance.
 */
package com.jalbebex.framework.networkinterface.user;

import android.content.Context;
import android.net.Uri;

import base.hubble.subscriptions.UserSubscriptionPlanMigrationInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jalbebex.framework.common.SessionInfoManager;
import com.jalbebex.framework.common.util.HubbleLog;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;
import com.jalbebex.framework.networkinterface.volley.GsonRequest;
import com.jalbebex.framework.networkinterface.volley.HttpStatusRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.Authentication;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.ChangePassword;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.CheckOfferForUser;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.ForgetPassword;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.ModifyPassword;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.PurchasePlan;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.Register;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.ResendVerificationEmail;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.UpdateBillingInfo;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.UpdateSubscription;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.UpdateUser;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.UserLoginSessions;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.ValidateUserAccount;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.AuthResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.BillingInfoResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.CertificateResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.CheckOffersForUserResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.ResendEmailDetails;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.ResetUploadTokenDetails;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UpdatedUserDetails;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UploadTokenDetails;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserActiveSessions;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserDetails;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserExistResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserLoggedSessions;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserPlanResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserReqStatusDetails;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserSubscriptionPlanResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.ValidateUserDetail;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class act as a interface for account related requests, it uses volley
 * library for network interface
 */

@SuppressWarnings("unused")
public class AccountManager {

    /**
     * The single instance returned by getInstance. resetInstance clears it, so the next
     * getInstance call runs the constructor again and rebuilds the header map.
     */
    private static AccountManager mInstance;
    /**
     * One Gson instance serializes every request body in this class. With default Gson settings,
     * null fields are left out of the JSON, and a null object serializes to the text null.
     */
    private final Gson mGSON = new Gson();

    /**
     * Application context, read on each call to look up AppSDKConfiguration.
     */
    private Context mContext;

    private NetworkManager mNetworkManager;
    /**
     * Header map shared by all requests from this instance. Methods add tenant, token and
     * user-agent entries to it, but the only key ever removed is Content-Length, so a header set
     * by one call is still sent by later calls. Because this is a ConcurrentHashMap, a null key or
     * value throws NullPointerException.
     */
    private Map<String, String> mHeaders;

    /**
     * Constructor
     */
    private AccountManager(Context context) {

        // Only the application context is kept, so the long-lived singleton holds no reference to
        // a shorter-lived context such as an activity.
        this.mContext = context.getApplicationContext();

        mNetworkManager = NetworkManager.getInstance(mContext);

        mHeaders = new ConcurrentHashMap<String, String>();
        // App-supplied headers go in first. A null value among them makes putAll throw
        // NullPointerException, because the target is a ConcurrentHashMap.
        Map<String, String> customHeader = AppSDKConfiguration.getInstance(mContext).getAppHttpHeader();
        if (customHeader != null)
            this.mHeaders.putAll(customHeader);
        // This is put after the custom headers, so it replaces any Content-Type the app
        // configured.
        mHeaders.put("Content-Type", "application/json; charset=UTF-8");
    }

    /**
     * static method to get the instance of this class
     *
     * @param context
     * @return
     */

    public static synchronized AccountManager getInstance(Context context) {
        // Only the first caller's context is used. Later calls with a different context get the
        // existing instance unchanged, and synchronized stops two threads from each building one.
        if (mInstance == null) {
            mInstance = new AccountManager(context);
        }

        return mInstance;
    }

    /**
     * Use this method to make this instance to null. So that you can
     * initialize the instance again.
     */
    public void resetInstance() {
        // Clears the static field. The next getInstance builds a new instance with a new header
        // map and reads the app headers again.
        mInstance = null;
    }

    /**
     * Posts the serialized Register object to one of two register endpoints. It uses a 10 second
     * timeout and no retries.
     */
    public void registerRequest(Register register, Response.Listener<UserDetails> responseListener,
                                Response.ErrorListener errorListener) {
        String baseUrl = Config.getApiServerUrl();
        String reqUrl;

        // The flag is read from configuration on every call. When it is on, the v4 endpoint is
        // used; otherwise the v1 JSON endpoint is used.
        if (AppSDKConfiguration.getInstance(mContext).getEmailVerificationStatus()) {
            reqUrl = baseUrl + "/v4/users/register";
        } else {
            reqUrl = baseUrl + "/v1/users/register.json";
        }
        String jsonRequest = null;
        try {
            // If serialization throws, the error is logged and jsonRequest stays null. The request
            // is then still queued, with no body and no Content-Length header.
            jsonRequest = mGSON.toJson(register);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        // Content-Length is removed first so a length left by an earlier request never goes out
        // with this one. It is then set to the body's byte count in the platform default charset
        // (UTF-8 on Android), not its char count: {"a":"é"} is 9 chars but 10 bytes.
        mHeaders.remove("Content-Length");
        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<UserDetails> gsonObjRequest = new GsonRequest<UserDetails>(Request.Method.POST, reqUrl, jsonRequest,
                UserDetails.class, mHeaders, responseListener, errorListener);
        // A 10 second timeout with zero retries means a timeout or failure goes straight to
        // errorListener and the request is not sent again, so the backoff multiplier has no
        // effect.
        gsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    /**
     * Use this method to validate a user.
     *
     * @param authentication
     * @param responseListener
     * @param errorListener
     */
    public void authenticationRequest(Authentication authentication, Response.Listener<AuthResponse> responseListener,
                                      Response.ErrorListener errorListener) {
        String baseUrl = Config.getApiServerUrl();
        String reqUrl;
        Map<String, String> credentialHeaders = null;

        // Email verification is checked first. If it is on, the v4 endpoint is used even when API
        // token refresh is also enabled, and no credential headers are added.
        if (AppSDKConfiguration.getInstance(mContext).getEmailVerificationStatus()) {
            reqUrl = baseUrl + "/v4/users/authentication_token.json";
        } else if (AppSDKConfiguration.getInstance(mContext).getAPITokenRefresh()) {
            reqUrl = baseUrl + "/v6/user_sessions/login";
            // Tenant and application id are written into the shared map, so they stay on every
            // later request from this instance.
            mHeaders.put("X-Auth-Tenant", "hubble");
            mHeaders.put("X-Application-Id", "sdkapp");
            // Credentials go into a separate map that is merged only into this request's copy
            // below, so username and password never enter the shared map. A null login or password
            // throws NullPointerException here.
            credentialHeaders = new ConcurrentHashMap<String, String>();
            credentialHeaders.put("X-Auth-Username", authentication.getLogin());
            credentialHeaders.put("X-Auth-Password", authentication.getPassword());
        } else {
            reqUrl = baseUrl + "/v1/users/authentication_token.json";
        }
        String jsonRequest = null;
        try {
            jsonRequest = mGSON.toJson(authentication);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        // The copy is taken after Content-Length is set, so it carries this body's length as well
        // as the credentials.
        Map<String, String> requestHeaders = new ConcurrentHashMap<String, String>(mHeaders);
        if (credentialHeaders != null)
            requestHeaders.putAll(credentialHeaders);

        GsonRequest<AuthResponse> gsonObjRequest = new GsonRequest<AuthResponse>(Request.Method.POST, reqUrl,
                jsonRequest, AuthResponse.class, requestHeaders, responseListener, errorListener);

        // 5 second timeout and no retries; a failure is reported once through errorListener.
        gsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mNetworkManager.getRequestQueue().add(gsonObjRequest);
    }

    /**
     * Use this method to get the details of the logged in user.
     *
     * @param hubbleRequest
     * @param responseListener
     * @param errorListener
     */
    public void getUserRequest(HubbleRequest hubbleRequest, Response.Listener<UserDetails> responseListener,
                               Response.ErrorListener errorListener) {
        String reqUrl = Config.getApiServerUrl() + "/v1/users/me.json";

        // Without a request the URL has no api_key. The token is inserted as-is, without URL
        // encoding: token "abc" gives .../v1/users/me.json?api_key=abc.
        if (hubbleRequest != null) {
            reqUrl = Config.getApiServerUrl() + "/v1/users/me.json"
                    + String.format("?api_key=%s", hubbleRequest.getAuthToken());
        }

        // Only cleared here: this request has no body, so it must not carry a length left by a
        // previous POST.
        mHeaders.remove("Content-Length");

        // The constructor without a method or body is the one used for every read-only lookup in
        // this class.
        GsonRequest<UserDetails> gsonObjRequest = new GsonRequest<UserDetails>(reqUrl, UserDetails.class, mHeaders,
                responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    /**
     * Gets the active sessions of the user from the V6 API.
     *
     * @param userLoginSessions UserLoginSessions
     * @param responseListener  responseListener
     * @param errorListener     errorListener
     */
    public void getUserSessions(UserLoginSessions userLoginSessions,
                                Response.Listener<UserLoggedSessions> responseListener,
                                Response.ErrorListener errorListener) {
        // These session headers are written into the shared map and remain there for later
        // requests. A null value from any getter throws NullPointerException before anything is
        // queued.
        mHeaders.put("X-Auth-Tenant", userLoginSessions.getAuthTenant());
        mHeaders.put("X-Application-Id", userLoginSessions.getApplicationId());
        mHeaders.put("X-Auth-Token-Type", userLoginSessions.getAuthTokenType());
        mHeaders.put("X-Auth-Token", userLoginSessions.getAuthToken());

        String reqUrl = Config.getApiServerUrl() + "/v6/user_sessions";
        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(userLoginSessions);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");

        // The serialized sessions object is passed as the body of a GET, and no Content-Length is
        // set for it.
        GsonRequest<UserLoggedSessions> gsonObjRequest = new GsonRequest<UserLoggedSessions>(Request.Method.GET,
                reqUrl, jsonRequest, UserLoggedSessions.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    /**
     * Deletes a session of the user.
     *
     * @param userLoginSessions SessionID
     * @param sessionID         SessionID
     * @param responseListener  Response Listener
     * @param errorListener     Error Listener
     */
    public void deleteUserSession(UserLoginSessions userLoginSessions, String sessionID,
                                  Response.Listener<UserReqStatusDetails> responseListener,
                                  Response.ErrorListener errorListener) {

        mHeaders.put("X-Auth-Tenant", userLoginSessions.getAuthTenant());
        mHeaders.put("X-Application-Id", userLoginSessions.getApplicationId());
        mHeaders.put("X-Auth-Token-Type", userLoginSessions.getAuthTokenType());
        mHeaders.put("X-Auth-Token", userLoginSessions.getAuthToken());
        mHeaders.remove("Content-Length");

        String reqUrl = Config.getApiServerUrl() + "/v6/user_sessions/";

        // The id is appended as-is: "s1" gives .../v6/user_sessions/s1. A null sessionID leaves
        // the URL ending in /v6/user_sessions/.
        if (sessionID != null) {
            reqUrl = reqUrl + sessionID;
        }

        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(userLoginSessions);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }


        // DELETE with the serialized sessions object as body and no Content-Length header.
        GsonRequest<UserReqStatusDetails> gsonObjRequest = new GsonRequest<UserReqStatusDetails>(Request.Method.DELETE,
                reqUrl, jsonRequest, UserReqStatusDetails.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);
    }

    /**
     * Posts the serialized sessions object to the v6 renew endpoint. The listener receives
     * UserActiveSessions.
     */
    public void renewUserSession(UserLoginSessions userLoginSessions,
                                 Response.Listener<UserActiveSessions> responseListener,
                                 Response.ErrorListener errorListener) {


        // Renewal sends X-Refresh-Token instead of setting X-Auth-Token. Any X-Auth-Token put in
        // the shared map by an earlier call is still sent as well.
        mHeaders.put("X-Auth-Tenant", userLoginSessions.getAuthTenant());
        mHeaders.put("X-Application-Id", userLoginSessions.getApplicationId());
        mHeaders.put("X-Auth-Token-Type", userLoginSessions.getAuthTokenType());
        mHeaders.put("X-Refresh-Token", userLoginSessions.getRefreshToken());

        String reqUrl = Config.getApiServerUrl() + "/v6/user_sessions/renew";

        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(userLoginSessions);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }


        mHeaders.remove("Content-Length");

        GsonRequest<UserActiveSessions> gsonObjRequest = new GsonRequest<UserActiveSessions>(Request.Method.POST,
                reqUrl, jsonRequest, UserActiveSessions.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    /**
     * Use this method to do a update request
     *
     * @param updateUser
     * @param responseListener
     * @param errorListener
     */
    public void updateUserRequest(UpdateUser updateUser, Response.Listener<UpdatedUserDetails> responseListener,
                                  Response.ErrorListener errorListener) {
        // Same URL as getUserRequest, but sent as a POST with the serialized UpdateUser as body.
        // The token is not added to the query here.
        String reqUrl = Config.getApiServerUrl() + "/v1/users/me.json";
        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(updateUser);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");
        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<UpdatedUserDetails> gsonObjRequest = new GsonRequest<UpdatedUserDetails>(Request.Method.POST,
                reqUrl, jsonRequest, UpdatedUserDetails.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);
    }

    /**
     * Use this method to do a change password request
     *
     * @param changePassword
     * @param responseListener
     * @param errorListener
     */
    public void changePasswordRequest(ChangePassword changePassword, Response.Listener<UpdatedUserDetails> responseListener,
                                      Response.ErrorListener errorListener) {
        // The %s placeholder receives the auth token: token "t1" gives
        // .../change_password.json?api_key=t1.
        String reqUrl = Config.getApiServerUrl() + "/v1/users/me/change_password.json?api_key=%s";

        if (changePassword != null) {
            reqUrl = String.format(reqUrl, changePassword.getAuthToken());
        }

        String jsonRequest = null;
        // The token is cleared after it is placed in the URL. Gson skips null fields by default,
        // so the token is left out of the JSON body.
        changePassword.setAuthToken(null);
        try {
            jsonRequest = mGSON.toJson(changePassword);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");

        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<UpdatedUserDetails> gsonObjRequest = new GsonRequest<UpdatedUserDetails>(Request.Method.POST,
                reqUrl, jsonRequest, UpdatedUserDetails.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);
    }

    public void modifyPasswordRequest(
            ChangePassword changePassword,
            ModifyPassword newpassword,
            Response.Listener<UpdatedUserDetails> responseListener,
            Response.ErrorListener errorListener) {

        // Tenant, application id and token type come from the current session info, not from the
        // arguments. They stay in the shared map afterwards.
        SessionInfoManager sessionInfoMgr = SessionInfoManager.getInstance();
        mHeaders.put("X-Auth-Tenant", sessionInfoMgr.getAuthTenant());
        mHeaders.put("X-Application-Id", sessionInfoMgr.getApplicationID());
        mHeaders.put("X-Auth-Token-Type", sessionInfoMgr.getauthTokenType());

        // The current username and password travel only in headers and only on this request's copy
        // of the map. The body carries just the serialized ModifyPassword.
        Map<String, String> credentialHeaders = new ConcurrentHashMap<String, String>();
        credentialHeaders.put("X-Auth-Username", changePassword.getUserName());
        credentialHeaders.put("X-Auth-Password", changePassword.getCurrentPWD());
        // This goes into the shared map, so later requests also send X-user-agent: browser.
        mHeaders.put("X-user-agent", "browser");

        String reqUrl = Config.getApiServerUrl() + "/v6/users/change_password";

        if (changePassword != null) {
            // The URL has no format specifiers, so this formatting returns it unchanged.
            reqUrl = String.format(reqUrl, (Object[]) null);
        }

        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(newpassword);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");

        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        // The copy is made after Content-Length is set, so the request gets both the length and
        // the credential headers while the shared map stays without credentials.
        Map<String, String> requestHeaders = new ConcurrentHashMap<String, String>(mHeaders);
        requestHeaders.putAll(credentialHeaders);

        GsonRequest<UpdatedUserDetails> gsonObjRequest = new GsonRequest<UpdatedUserDetails>(Request.Method.POST,
                reqUrl, jsonRequest, UpdatedUserDetails.class, requestHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);
    }

    /**
     * Use this method to do a forget password request
     *
     * @param forgetPassword
     * @param responseListener
     * @param errorListener
     */
    public void ForgetPasswordRequest(ForgetPassword forgetPassword,
                                      Response.Listener<UserReqStatusDetails> responseListener,
                                      Response.ErrorListener errorListener) {
        // No token or session header is added here. The request uses whatever is already in the
        // shared map plus the serialized ForgetPassword body.
        String reqUrl = Config.getApiServerUrl() + "/v1/users/forgot_password.json";

        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(forgetPassword);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");

        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<UserReqStatusDetails> gsonObjRequest = new GsonRequest<UserReqStatusDetails>(Request.Method.POST,
                reqUrl, jsonRequest, UserReqStatusDetails.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    /**
     * Logs the current session out with a DELETE to the v6 logout endpoint. The listener receives
     * UserReqStatusDetails.
     */
    public void userLogoutRequest(UserLoginSessions userLoginSessions,
                                  Response.Listener<UserReqStatusDetails> responseListener,
                                  Response.ErrorListener errorListener) {

        // The session headers are taken from the current session info, not from the passed sessions
        SessionInfoManager sessionInfoManager = SessionInfoManager.getInstance();
        UserLoginSessions sessions = new UserLoginSessions(sessionInfoManager.getAuthTenant(),
                sessionInfoManager.getApplicationID(), sessionInfoManager.getauthTokenType());
        sessions.setAuthToken(sessionInfoManager.getAuthToken());

        // Logged at error level through VolleyLog on every call.
        VolleyLog.e("userLogoutRequest");

        // The current session's values overwrite these keys in the shared map and remain there
        // after the logout request.
        mHeaders.put("X-Auth-Tenant", sessions.getAuthTenant());
        mHeaders.put("X-Application-Id", sessions.getApplicationId());
        mHeaders.put("X-Auth-Token-Type", sessions.getAuthTokenType());
        mHeaders.put("X-Auth-Token", sessions.getAuthToken());


        String reqUrl = Config.getApiServerUrl() + "/v6/user_sessions/logout";

        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(sessions);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");

        GsonRequest<UserReqStatusDetails> gsonObjRequest = new GsonRequest<UserReqStatusDetails>(Request.Method.DELETE,
                reqUrl, jsonRequest, UserReqStatusDetails.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);
    }

    /**
     * Use these methods to get the upload token
     *
     * @param hubbleRequest
     * @param responseListener
     * @param errorListener
     */
    public void uploadTokenRequest(HubbleRequest hubbleRequest, Response.Listener<UploadTokenDetails> responseListener,
                                   Response.ErrorListener errorListener) {
        // POST whose body is the serialized HubbleRequest. Unlike the read-only lookups, the token
        // goes in the body, not the query string.
        String reqUrl = Config.getApiServerUrl() + "/v1/users/upload_token.json";
        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(hubbleRequest);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");
        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<UploadTokenDetails> gsonObjRequest = new GsonRequest<UploadTokenDetails>(Request.Method.POST,
                reqUrl, jsonRequest, UploadTokenDetails.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    public void resetUploadTokenRequest(HubbleRequest hubbleRequest,
                                        Response.Listener<ResetUploadTokenDetails> responseListener,
                                        Response.ErrorListener errorListener) {
        // Same body and header handling as uploadTokenRequest, but sent with PUT to the reset
        // endpoint.
        String reqUrl = Config.getApiServerUrl() + "/v1/users/reset_upload_token.json";
        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(hubbleRequest);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");
        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<ResetUploadTokenDetails> gsonObjRequest = new GsonRequest<ResetUploadTokenDetails>(Request.Method.PUT, reqUrl,
                jsonRequest, ResetUploadTokenDetails.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    /**
     * Use these methods to get subscriptions Details for a user
     *
     * @param hubbleRequest
     * @param responseListener
     * @param errorListener
     */

    public void getUserSubscription(HubbleRequest hubbleRequest,
                                    Response.Listener<UserSubscriptionPlanResponse> responseListener, Response.ErrorListener errorListener) {
        // With a null request the URL stays empty and the request is still queued with it.
        // Otherwise the token is appended without encoding.
        String reqUrl = "";

        if (hubbleRequest != null) {
            reqUrl = Config.getApiServerUrl() + "/v2/users/subscriptions.json"
                    + String.format("?api_key=%s", hubbleRequest.getAuthToken());
        }

        mHeaders.remove("Content-Length");

        GsonRequest<UserSubscriptionPlanResponse> gsonObjRequest = new GsonRequest<UserSubscriptionPlanResponse>(reqUrl,
                UserSubscriptionPlanResponse.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    /**
     * Use these methods to purchase subscriptions for a user
     *
     * @param purchasePlan
     * @param responseListener
     * @param errorListener
     */
    public void purchaseUserSubscription(PurchasePlan purchasePlan, Response.Listener<UserPlanResponse> responseListener,
                                         Response.ErrorListener errorListener) {

        // With a null plan the URL has no api_key, and Gson serializes the body as the text null,
        // 4 bytes long.
        String reqUrl = Config.getApiServerUrl() + "/v2/users/subscriptions.json";

        if (purchasePlan != null) {
            reqUrl = Config.getApiServerUrl() + "/v2/users/subscriptions.json"
                    + String.format("?api_key=%s", purchasePlan.getAuthToken());
        }

        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(purchasePlan);
            // The full request body is written to the debug log.
            HubbleLog.d(jsonRequest);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");
        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<UserPlanResponse> gsonObjRequest = new GsonRequest<UserPlanResponse>(Request.Method.POST, reqUrl,
                jsonRequest, UserPlanResponse.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    public void getUserBillingInfo(HubbleRequest hubbleRequest,
                                   Response.Listener<BillingInfoResponse> responseListener, Response.ErrorListener errorListener) {
        // Billing info is read with a GET on the same path that updateUserBillingInfo writes with
        // PUT.
        String reqUrl = Config.getApiServerUrl() + "/v1/users/subscriptions/billing_info";
        if (hubbleRequest != null) {
            reqUrl = Config.getApiServerUrl() + "/v1/users/subscriptions/billing_info"
                    + String.format("?api_key=%s", hubbleRequest.getAuthToken());
        }

        mHeaders.remove("Content-Length");
        GsonRequest<BillingInfoResponse> gsonObjRequest = new GsonRequest<BillingInfoResponse>(reqUrl,
                BillingInfoResponse.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    public void updateUserBillingInfo(UpdateBillingInfo updateInfo, Response.Listener<HubbleResponse> responseListener,
                                      Response.ErrorListener errorListener) {

        // With a null updateInfo the URL has no api_key and the body is the text null.
        String reqUrl = Config.getApiServerUrl() + "/v1/users/subscriptions/billing_info";
        if (updateInfo != null) {
            reqUrl = Config.getApiServerUrl() + "/v1/users/subscriptions/billing_info"
                    + String.format("?api_key=%s", updateInfo.getAuthToken());
        }

        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(updateInfo);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");
        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<HubbleResponse> gsonObjRequest = new GsonRequest<HubbleResponse>(Request.Method.PUT, reqUrl,
                jsonRequest, HubbleResponse.class, mHeaders, responseListener, errorListener);
        mNetworkManager.getRequestQueue().add(gsonObjRequest);
    }

    public void updateUserSubscription(UpdateSubscription updateSubscription,
                                       Response.Listener<UserPlanResponse> responseListener, Response.ErrorListener errorListener)
            throws IllegalArgumentException {
        // The %s is filled with the subscription UUID. The null check on updateSubscription comes
        // before any use of it.
        String reqUrl = Config.getApiServerUrl() + "/v1/users/subscriptions/%s.json";

        if (updateSubscription == null) {
            throw new IllegalArgumentException("UpdateSubscription should not be null");
        }

        // UUID "u1" and token "t" give .../v1/users/subscriptions/u1.json?api_key=t. A null UUID
        // or token is formatted as the text null.
        reqUrl = String.format(reqUrl, updateSubscription.getSubscriptionUUID())
                + String.format("?api_key=%s", updateSubscription.getAuthToken());

        // The planID check comes after the URL is built but before anything is serialized or
        // queued, so a null planID throws and nothing is sent.
        if (updateSubscription.getPlanID() == null) {
            throw new IllegalArgumentException("PlanID should not be null");
        }

        String jsonRequest = null;

        try {
            // Serializing to a tree lets extra members be added. addProperty replaces a member
            // with the same name, so plan_id is always sent under that key.
            // devices_registration_id is added only when a device registration id is set.
            JsonElement obj = mGSON.toJsonTree(updateSubscription);
            obj.getAsJsonObject().addProperty("plan_id", updateSubscription.getPlanID());

            if (updateSubscription.getDeviceRegID() != null) {
                obj.getAsJsonObject().addProperty("devices_registration_id", updateSubscription.getDeviceRegID());

            }

            // If building the tree throws, the error is logged and the PUT is queued with no body.
            jsonRequest = mGSON.toJson(obj);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");
        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<UserPlanResponse> gsonObjRequest = new GsonRequest<UserPlanResponse>(Request.Method.PUT, reqUrl,
                jsonRequest, UserPlanResponse.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    public void cancelUserSubscription(UpdateSubscription updateSubscription,
                                       Response.Listener<UserPlanResponse> responseListener, Response.ErrorListener errorListener)
            throws IllegalArgumentException {
        // Cancels with a PUT to .../subscriptions/{uuid}/cancel.json. The body is the plain
        // serialized UpdateSubscription, without the extra plan_id member that
        // updateUserSubscription adds.
        String reqUrl = Config.getApiServerUrl() + "/v1/users/subscriptions/%s/cancel.json";

        if (updateSubscription == null) {
            throw new IllegalArgumentException("UpdateSubscription should not be null");
        }

        reqUrl = String.format(reqUrl, updateSubscription.getSubscriptionUUID())
                + String.format("?api_key=%s", updateSubscription.getAuthToken());

        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(updateSubscription);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");
        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<UserPlanResponse> gsonObjRequest = new GsonRequest<UserPlanResponse>(Request.Method.PUT, reqUrl,
                jsonRequest, UserPlanResponse.class, mHeaders, responseListener, errorListener);
        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    public void renewUserSubscription(UpdateSubscription updateSubscription,
                                      Response.Listener<UserPlanResponse> responseListener, Response.ErrorListener errorListener)
            throws IllegalArgumentException {
        // Reactivates with a PUT to .../subscriptions/{uuid}/reactivate.json. The URL is built and
        // the body serialized the same way as in cancelUserSubscription.
        String reqUrl = Config.getApiServerUrl() + "/v1/users/subscriptions/%s/reactivate.json";

        if (updateSubscription == null) {
            throw new IllegalArgumentException("UpdateSubscription should not be null");
        }

        reqUrl = String.format(reqUrl, updateSubscription.getSubscriptionUUID())
                + String.format("?api_key=%s", updateSubscription.getAuthToken());

        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(updateSubscription);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");
        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<UserPlanResponse> gsonObjRequest = new GsonRequest<UserPlanResponse>(Request.Method.PUT, reqUrl,
                jsonRequest, UserPlanResponse.class, mHeaders, responseListener, errorListener);
        mNetworkManager.getRequestQueue().add(gsonObjRequest);
    }

    /**
     * Use these methods to get subscriptions certificate for a user
     *
     * @param hubbleRequest
     * @param responseListener
     * @param errorListener
     */

    public void getCertificate(HubbleRequest hubbleRequest, Response.Listener<CertificateResponse> responseListener,
                               Response.ErrorListener errorListener) {
        // GET for the user's certificates. The token is appended only when a request is given.
        String reqUrl = Config.getApiServerUrl() + "/v1/users/certificates";

        if (hubbleRequest != null) {
            reqUrl = Config.getApiServerUrl() + "/v1/users/certificates"
                    + String.format("?api_key=%s", hubbleRequest.getAuthToken());
        }

        mHeaders.remove("Content-Length");

        GsonRequest<CertificateResponse> gsonObjRequest = new GsonRequest<CertificateResponse>(reqUrl,
                CertificateResponse.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    /**
     * @param login            login
     * @param responseListener responseListener
     * @param errorListener    errorListener
     */
    public void isAccountExist(String login, Response.Listener<UserExistResponse> responseListener,
                               Response.ErrorListener errorListener) {
        String reqUrl = Config.getApiServerUrl() + "/v4/users/exist";

        if (login != null) {
            reqUrl += String.format("?login=%s", Uri.encode(login));
        }

        mHeaders.remove("Content-Length");

        GsonRequest<UserExistResponse> gsonObjRequest = new GsonRequest<UserExistResponse>(reqUrl,
                UserExistResponse.class, mHeaders, responseListener, errorListener);

        // Caching is turned off and any cache entry dropped, so each check reaches the server
        // instead of reusing an earlier answer.
        gsonObjRequest.setShouldCache(false);
        gsonObjRequest.setCacheEntry(null);
        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    public void isAccountActive(String registrationId, Response.Listener<Integer> responseListener,
                                Response.ErrorListener errorListener) {
        String reqUrl = Config.getApiServerUrl() + "/v4/users/is_user_account_activated";

        if (registrationId != null) {
            // Unlike the login in isAccountExist, the registration id is appended without
            // encoding.
            reqUrl += String.format("?unique_registration_id=%s", registrationId);
        }

        mHeaders.remove("Content-Length");

        // HttpStatusRequest delivers an Integer to the listener instead of a Gson-parsed object.
        HttpStatusRequest gsonObjRequest = new HttpStatusRequest(reqUrl, mHeaders, responseListener, errorListener);
        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    /**
     * @param validateAccReq
     * @param responseListener
     * @param errorListener
     */
    public void validateUserAccount(ValidateUserAccount validateAccReq,
                                    Response.Listener<ValidateUserDetail> responseListener, Response.ErrorListener errorListener)
            throws IllegalArgumentException {
        String reqUrl = Config.getApiServerUrl() + "/v4/users/validate_user_account";

        // The null check runs before serialization, so a null argument throws and nothing is
        // queued.
        if (validateAccReq == null) {
            throw new IllegalArgumentException("validateUserAccount should not be null");
        }

        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(validateAccReq);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");
        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        GsonRequest<ValidateUserDetail> gsonObjRequest = new GsonRequest<ValidateUserDetail>(Request.Method.POST, reqUrl,
                jsonRequest, ValidateUserDetail.class, mHeaders, responseListener, errorListener);

        // 5 second timeout and no retries, as for authentication.
        gsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    public void resendVerificationEmail(ResendVerificationEmail resendEmail,
                                        Response.Listener<ResendEmailDetails> responseListener, Response.ErrorListener errorListener) {
        String reqUrl = Config.getApiServerUrl() + "/v4/users/resend_registration_verification_email";

        // IllegalArgumentException is unchecked, so it is thrown here even though this method does
        // not declare it. Nothing is queued.
        if (resendEmail == null) {
            throw new IllegalArgumentException("validateUserAccount should not be null");
        }

        String jsonRequest = null;

        try {
            jsonRequest = mGSON.toJson(resendEmail);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }

        mHeaders.remove("Content-Length");

        if (jsonRequest != null)
            mHeaders.put("Content-Length", String.valueOf(jsonRequest.getBytes().length));

        // Sent as PUT with the serialized ResendVerificationEmail as body.
        GsonRequest<ResendEmailDetails> gsonObjRequest = new GsonRequest<ResendEmailDetails>(Request.Method.PUT, reqUrl,
                jsonRequest, ResendEmailDetails.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    /**
     * This is used to check the offers for a user
     *
     * @param userOfferReq     UserOfferRequest
     * @param responseListener responseListener
     * @param errorListener    errorListener
     */
    public void getOfferForUserRequest(CheckOfferForUser userOfferReq,
                                       Response.Listener<CheckOffersForUserResponse> responseListener,
                                       Response.ErrorListener errorListener) {
        // With a null request the URL is just the API server base, with no path.
        String reqUrl = Config.getApiServerUrl();

        if (userOfferReq != null) {
            // Token "t" gives .../v6/users/initialize?api_key=t. The token is inserted without
            // encoding.
            reqUrl = Config.getApiServerUrl()
                    + String.format("/v6/users/initialize?api_key=%s", userOfferReq.getAuthToken());
        }

        mHeaders.remove("Content-Length");

        GsonRequest<CheckOffersForUserResponse> gsonObjRequest
                = new GsonRequest<CheckOffersForUserResponse>(reqUrl,
                CheckOffersForUserResponse.class, mHeaders, responseListener, errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);

    }

    public void getPlanMigrationInfo(HubbleRequest hubbleRequest, Response
            .Listener<UserSubscriptionPlanMigrationInfo> responseListener,
                                     Response.ErrorListener errorListener) {
        // With a null request the URL stays empty and the GET is still queued with it.
        String reqUrl = "";
        if (hubbleRequest != null) {
            reqUrl = Config.getApiServerUrl() + "/v2/subscription_plans"
                    + String.format("?api_key=%s", hubbleRequest.getAuthToken());
        }

        mHeaders.remove("Content-Length");

        // The response is parsed into UserSubscriptionPlanMigrationInfo, which comes from a
        // different package than the other response types.
        GsonRequest<UserSubscriptionPlanMigrationInfo> gsonObjRequest = new GsonRequest<UserSubscriptionPlanMigrationInfo>(reqUrl,
                UserSubscriptionPlanMigrationInfo.class, mHeaders, responseListener,
                errorListener);

        mNetworkManager.getRequestQueue().add(gsonObjRequest);
    }
}
