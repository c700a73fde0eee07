/*
 * Shows a subscription plan page in a WebView and lets that page's JavaScript close the screen,
 * open links in a browser and log analytics events. onCreate reads the plan-type flags from the
 * intent extras, and onStart uses them with the stored portal token, email and locale to build the
 * page URL before loading it. Page JavaScript reaches the activity through WebAppInterface,
 * registered as "Android". Each of its methods acts only while mPlanPageTrusted is true, which the
 * WebViewClient sets on every page start from isPlanServerUrl. Leaving through the bridge or the
 * back key refreshes the user's subscription and returns RESULT_OK.
 */
package com.jalbebex.subscription;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import base.hubble.meapi.PublicDefines;

import com.syvalia.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.util.SharedPrefUtil;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

public class ManagePlanActivity extends BaseViewActivity {

    private final String TAG = ManagePlanActivity.class.getSimpleName();

    private WebView mWebView;
    private LinearLayout mRootView;
    private String mRemoteMessage;
    private volatile boolean mPlanPageTrusted = false;

    //Webview URL characteristics
    private static final String APP_REACT_URL_STAGING = "https://staging-uno-apps-payment.example/appspayment?";
    /**
     * Each staging base has a production twin. A choice is made between them by whether
     * PublicDefines.getServerURL() contains "staging".
     */
    private static final String APP_CRY_PLAN_PURCHASE_STAGING_URL = "https://staging-uno-apps-payment.example/planpurchase?";
    private static final String APP_LIFE_TIME_STREAM_STAGING_URL = "https://staging-uno-apps-payment.example/custompurchase?";
    private static final String APP_FAM_CAM_STAGING_URL = "https://staging-uno-apps-payment.example/offerhardwarewithplanh3o?";

    private static final String APP_PLAN_STAGING_URL = "https://staging-apps-payment.example/#apppayment/";

    /**
     * These two origins are used twice: isPlanServerUrl compares page hosts against them, and
     * launchBrowserPlanPage prefixes them to the relative path the page passes in.
     */
    private static final String APP_PLAN_STAGING_SERVER = "https://staging-uno-apps-payment.example";
    private static final String APP_PLAN_PROD_SERVER = "https://uno-apps-payment.example";

    private static final String APP_REACT_URL_PROD = "https://uno-apps-payment.example/appspayment?";
    private static final String APP_CRY_PLAN_PURCHASE_PROD_URL = "https://uno-apps-payment.example/planpurchase?";
    private static final String APP_LIFE_TIME_STREAM_PROD_URL = "https://uno-apps-payment.example/custompurchase?";
    private static final String APP_FAM_CAM_PROD_URL = "https://uno-apps-payment.example/offerhardwarewithplanh3o?";

    private static final String APP_PLAN_TEST = "/payment_test";

    /**
     * Only this fragment lacks a leading '&', because it comes straight after the '?' that ends
     * every base URL.
     */
    private static final String APP_AUTH_TOKEN = "authentication_token=";
    private static final String APP_USER_NAME = "&name=";
    private static final String APP_VERSION = "&version=";
    private static final String APP_LANGUAGE_CODE = "&lang=";
    private static final String APP_PLAN = "&plan=";
    private static final String APP_TYPE = "&apptype=h2o";
    private static final String PLATFORM_ANDROID = "&platform=android";
    private static final String OFFER = "&offer=";
    private static final String FREE_TRIAL = "&freeTrial=true";

    /**
     * These flags keep their defaults when the activity is started without extras, which leads
     * onStart to the general payment page.
     */
    private boolean isFamCamOffer = false;
    private String famCamOfferPlanId = "";
    private boolean isLifeTimeStreamingPlan = false;
    private boolean isLifeTimePlan = false;
    private boolean isCryPlan = false;
    private boolean isFreeTrial = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_manage_plan);
        applyDisplayCutout(findViewById(R.id.root_view));
        applyStatusBarToolBarColor();

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // Any value type is accepted and kept as its string form until onResume reports it
            // once.
            Object campaignMessage = bundle.get("crm_campaign_bundle");
            mRemoteMessage = campaignMessage != null ? campaignMessage.toString() : null;

            isFamCamOffer = bundle.getBoolean("is_fam_cam_offer", false);
            famCamOfferPlanId = bundle.getString("offer_plan_name", "");
            // A fam cam offer with no plan name is turned off, so onStart moves on to the next
            // branch instead of building a URL with an empty plan.
            if (famCamOfferPlanId == null || famCamOfferPlanId.isEmpty()) {
                isFamCamOffer = false;
            }

            isLifeTimeStreamingPlan = bundle.getBoolean("is_life_time_streaming_plan", false);
            isLifeTimePlan = bundle.getBoolean("is_life_time_plan", false);
            isCryPlan = bundle.getBoolean("is_cry_plan", false);
            isFreeTrial = bundle.getBoolean("is_free_trial", false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get portal authentication token.
        final String mToken = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        // Get the portal login user email.
        final String mEmail = Uri.encode(HubbleApplication.AppConfig.getString("string_PortalUsr", ""), "@");
        // Return, if token is null
        if (null == mToken) {
            // Returning here leaves mWebView null and the bridge unregistered, which is why
            // onBackPressed checks mWebView for null.
            Util.startWithLogin(this, false);
            return;
        }

        // Current device locale
        final String mLocale;
        // API 24 and later read the first entry of the locale list. Older versions fall back to
        // the single deprecated locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            mLocale = getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            //noinspection deprecation
            mLocale = getResources().getConfiguration().locale.getLanguage();
        }

        // For example, a French locale gives "&lang=fr". The check below clears it when the
        // language is null, so "&lang=null" is never sent.
        String language = APP_LANGUAGE_CODE + mLocale;

        //Support per language based URL
        if (null == mLocale) {
            language = "";
        }
        // Final URL
        final String mPlanUrl;
        if (PublicDefines.getServerURL().contains("staging")) {
            if(isFamCamOffer) {
                // URL to request for Plans
                mPlanUrl = APP_FAM_CAM_STAGING_URL + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail + APP_PLAN +
                        famCamOfferPlanId + OFFER + "famcam" + APP_TYPE + PLATFORM_ANDROID + language;
            } else if(isLifeTimeStreamingPlan) {
                // URL to request for Plans
                mPlanUrl = APP_LIFE_TIME_STREAM_STAGING_URL + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail + APP_PLAN +
                        "livestream_lifetime" + APP_TYPE + PLATFORM_ANDROID + language;
            } else if(isLifeTimePlan) {
                // The lifetime plan uses the fam cam base and plan name but leaves out the offer
                // parameter.
                mPlanUrl = APP_FAM_CAM_STAGING_URL + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail + APP_PLAN +
                        famCamOfferPlanId + APP_TYPE + PLATFORM_ANDROID + language;
            } else if(isCryPlan) {
                // isFreeTrial matters only in the cry branch, where it adds "&freeTrial=true"
                // after the language.
                if(isFreeTrial) {
                    mPlanUrl = APP_CRY_PLAN_PURCHASE_STAGING_URL + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail + APP_PLAN +
                            "cry_addon" + APP_TYPE + PLATFORM_ANDROID + language + FREE_TRIAL;
                } else {
                    mPlanUrl = APP_CRY_PLAN_PURCHASE_STAGING_URL + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail + APP_PLAN +
                            "cry_addon" + APP_TYPE + PLATFORM_ANDROID + language;
                }
            } else {
                // URL to request for Plans
                mPlanUrl = APP_REACT_URL_STAGING + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail +
                        APP_VERSION + "6827" + language;
            }
        } else {
            if(isFamCamOffer) {
                // URL to request for Plans
                mPlanUrl = APP_FAM_CAM_PROD_URL + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail + APP_PLAN +
                        famCamOfferPlanId + OFFER + "famcam" + APP_TYPE + PLATFORM_ANDROID + language;
            } else if(isLifeTimeStreamingPlan) {
                // URL to request for Plans
                mPlanUrl = APP_LIFE_TIME_STREAM_PROD_URL + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail + APP_PLAN +
                        "livestream_lifetime" + APP_TYPE + PLATFORM_ANDROID + language;
            } else if(isLifeTimePlan) {
                mPlanUrl = APP_FAM_CAM_PROD_URL + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail + APP_PLAN +
                        famCamOfferPlanId + APP_TYPE + PLATFORM_ANDROID + language;
            } else if(isCryPlan) {
                if(isFreeTrial) {
                    mPlanUrl = APP_CRY_PLAN_PURCHASE_PROD_URL + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail + APP_PLAN +
                            "cry_addon" + APP_TYPE + PLATFORM_ANDROID + language + FREE_TRIAL;
                } else {
                    mPlanUrl = APP_CRY_PLAN_PURCHASE_PROD_URL + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail + APP_PLAN +
                            "cry_addon" + APP_TYPE + PLATFORM_ANDROID + language;
                }
            } else {
                // URL to request for Plans
                mPlanUrl = APP_REACT_URL_PROD + APP_AUTH_TOKEN + mToken + APP_USER_NAME + mEmail +
                        APP_VERSION + "6827" + language;
            }
        }
        // This is kept final so the anonymous WebViewClient can hide it in onPageFinished.
        final SmoothProgressBar mProgressBar = (SmoothProgressBar) findViewById(R.id.progress_bar_view);
        mProgressBar.setVisibility(View.VISIBLE);
        mRootView = (LinearLayout) findViewById(R.id.root_view);
        mWebView = (WebView) findViewById(R.id.plan_webiview);
        // The bridge is registered before the page loads, so the first page can already see
        // "Android". The methods guard themselves against untrusted pages.
        mWebView.addJavascriptInterface(new WebAppInterface(), "Android");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        mWebView.loadUrl(mPlanUrl);
        // Log only the address without its query, which carries the token and the user name
        Log.d(TAG, "onStart: launch url =" + mPlanUrl.substring(0, mPlanUrl.indexOf('?') + 1));
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This is recomputed on every navigation, so a redirect or link to another host
                // removes bridge access until a plan-server page starts again.
                mPlanPageTrusted = isPlanServerUrl(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Some error occurred while loading page " + description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient implementation cancels the load. The snackbar's OK
                // button then leaves through onBackPressed.
                super.onReceivedSslError(view, handler, error);
                Log.e(TAG, "SSL error occurred while loading page " + error);
                PublicDefine.showSnackBar(ManagePlanActivity.this, mRootView, getString(R.string.unable_to_establish_secure_connection), getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                if (errorResponse != null) {

                    int responseCode = errorResponse.getStatusCode();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden on every finished load, including later navigations inside the
                // page.
                mProgressBar.setVisibility(View.GONE);

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // A transparent 50×50 bitmap is returned as the poster shown before a video
                // element starts.
                return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            }
        });

        // The toolbar button goes through onBackPressed, so it first walks back through the web
        // history like the system back key.
        final ImageView mManagePlanBackButton = (ImageView) ManagePlanActivity.this.findViewById(R.id.plan_back_button);
        mManagePlanBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ManagePlanActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Web history is used first. Only when the WebView cannot go back does the activity
        // refresh the subscription, set RESULT_OK and close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            Util.fetchUserSubscription(this, true);
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(this, "Manage Plan");
        // The message is cleared after tracking, so later resumes of the same activity do not
        // report the campaign again.
        if (mRemoteMessage != null) {
            String userEmail = HubbleApplication.AppConfig.getString("string_PortalUsr", null);
            CRMEventManager.getInstance().trackPushNotification(mRemoteMessage, userEmail);
            mRemoteMessage = null;
        }
    }

    /**
     * The page sees these methods as window.Android.*, and they run on a WebView thread, not the
     * UI thread. Every method first returns with no effect unless the current page started on a
     * plan-server host over https.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void closePlanPage() {
            if (!mPlanPageTrusted) return;
            Util.fetchUserSubscription(ManagePlanActivity.this, true);
            ManagePlanActivity.this.setResult(RESULT_OK);
            ManagePlanActivity.this.finish();
        }

        @JavascriptInterface
        public void closePlanPage(boolean isServerSync) {
            if (!mPlanPageTrusted) return;
            Log.d(TAG, "ManagePlan:  DO  SERVER SYNC ");
            try {
                // get() blocks the bridge thread until the device update completes. Any exception
                // is caught, and the close goes ahead either way.
                DeviceSingleton.getInstance().update(false).get();
            } catch (Exception ex) {

            }
            Util.fetchUserSubscription(ManagePlanActivity.this, true);
            ManagePlanActivity.this.setResult(RESULT_OK);
            ManagePlanActivity.this.finish();
        }

        @JavascriptInterface
        public void launchInBrowser(String url) {
            if (!mPlanPageTrusted) return;
            Util.fetchUserSubscription(ManagePlanActivity.this, true);
            // The URL comes from the page unchanged and is opened by whatever app handles
            // ACTION_VIEW for it. The activity then finishes with RESULT_OK.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Started from the application context, so a new task is needed
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            ManagePlanActivity.this.setResult(RESULT_OK);
            ManagePlanActivity.this.finish();
        }

        @JavascriptInterface
        public void logEvent(String eventName, String jsonDetails) {
            if (!mPlanPageTrusted) return;
            Gson gson = new Gson();
            try {
                // Gson returns null for null or empty JSON, which ends the call here. Malformed
                // JSON throws JsonSyntaxException and is only logged.
                PlanEventDetails planEventDetails = gson.fromJson(jsonDetails, PlanEventDetails.class);
                if (planEventDetails == null) {
                    return;
                }
                HubbleApplication.getAnalyticsManager().trackPlanEvent(eventName, planEventDetails.getPlanID(), planEventDetails.getOldPlanId());
                // The event name is checked for null because concat would throw on it. For
                // example, "plan_changed" is tracked a second time as "plan_changed_halo".
                if(isHaloDevicePresent() && eventName != null) {
                    HubbleApplication.getAnalyticsManager().trackHaloPlanEvent(eventName.concat("_halo"), planEventDetails.getPlanID(), planEventDetails.getOldPlanId());
                }
            } catch (JsonSyntaxException ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
            }
        }

        @JavascriptInterface
        public void launchBrowserPlanPage(String url) {
            if (!mPlanPageTrusted) return;
            Log.d(TAG, "launchBrowserPlanPage " + url);
            final String browserUrl;
            if(PublicDefines.getServerURL().contains("staging")) {
                browserUrl = APP_PLAN_STAGING_SERVER + url;
            } else {
                browserUrl = APP_PLAN_PROD_SERVER + url;
            }
            // Reset the stored plan interval.
            SharedPrefUtil.getInstance().putLong("user_plan_interval", 0L);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            ManagePlanActivity.this.setResult(RESULT_OK);
            ManagePlanActivity.this.finish();
        }
    }

    /**
     * Gson fills this from the page's JSON by the keys "plan_id" and "old_plan_id". A key that is
     * absent leaves its field null, and those nulls are passed on to the analytics calls.
     */
    private class PlanEventDetails {
        @SerializedName("old_plan_id")
        private String mOldPlanId;

        public String getOldPlanId() {
            return mOldPlanId;
        }

        public void setOldPlanId(String oldPlanId) {
            mOldPlanId = oldPlanId;
        }

        public String getPlanID() {
            return mPlanID;
        }

        public void setPlanID(String planID) {
            mPlanID = planID;
        }

        @SerializedName("plan_id")
        private String mPlanID;

        public PlanEventDetails(String oldPlanId, String planId) {
            mOldPlanId = oldPlanId;
            mPlanID = planId;
        }
    }

    private static boolean isPlanServerUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return "https".equals(uri.getScheme()) && host != null
                && (host.equals(Uri.parse(APP_PLAN_STAGING_SERVER).getHost())
                || host.equals(Uri.parse(APP_PLAN_PROD_SERVER).getHost()));
    }

    /**
     * Devices are scanned in list order, skipping null entries, and the scan stops at the first
     * one whose model id taken from the registration id equals "0945", ignoring case. A null
     * device list returns false.
     */
    public boolean isHaloDevicePresent(){
        boolean haloDevice = false;
        List<Device> devices = DeviceSingleton.getInstance().getDevices();
        if(devices != null) {
            for(Device d : devices) {
                if(d != null) {
                    String model = PublicDefine.getModelIdFromRegId(d.getProfile().getRegistrationId());
                    if(model.compareToIgnoreCase("0945") == 0) {
                        haloDevice = true;
                        break;
                    }
                }
            }
        }
        return haloDevice;
    }
}
