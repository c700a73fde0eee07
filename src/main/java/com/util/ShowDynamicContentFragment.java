/*
 * Shows a web page in a full-screen dialog and tells a DynamicContentListener whether the page
 * loaded and which in-app action the page asked for. newInstance stores the URL in the fragment
 * arguments, onCreateView copies it into mWebURL, and onStart configures the WebView, appends the
 * device language and starts the load. The WebViewClient callbacks share the readyToShowPage flag:
 * any error clears it, and onPageFinished turns it into onPageLoaded or onPageLoadError. Page
 * scripts call DynamicPageInterface through the global Android object, and each of its methods
 * closes the dialog and hands the request to the listener.
 */
package com.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;

import java.util.Locale;

public class ShowDynamicContentFragment extends DialogFragment {
    private static final String LOAD_URL = "load_url";
    private static final String LANG_APPEND = "?hl=";
    private static final String TAG = ShowDynamicContentFragment.class.getSimpleName();
    private WebView mWebView;
    private Context mContext;

    private SecureConfig mSettings = HubbleApplication.AppConfig;

    private String mWebURL;

    private DynamicContentListener mDynamicContentListener;
    /**
     * Reset to true before each load in onStart. The error callbacks clear it, and onPageFinished
     * reads it.
     */
    private boolean readyToShowPage = true;

    public ShowDynamicContentFragment() {
    }

    /**
     * The URL goes into the arguments Bundle rather than a field, so it survives the system
     * recreating the fragment.
     */
    public static ShowDynamicContentFragment newInstance(String pageURL) {
        ShowDynamicContentFragment fragment = new ShowDynamicContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LOAD_URL, pageURL);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these lets callbacks that arrive after detach see nulls and skip their toasts
        // and listener calls.
        mContext = null;
        mDynamicContentListener = null;
    }

    public void dismissDialog() {
        // dismissAllowingStateLoss does not throw when the fragment state has already been saved,
        // unlike plain dismiss.
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With no host activity, this falls back to the default DialogFragment dialog.
        if (getActivity() != null) {
            return new Dialog(getActivity(), getTheme()) {
                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                }
            };
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                // A transparent window background means only the inflated layout draws around the
                // web view.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_dynamic_content, container, false);
        mWebView = view.findViewById(R.id.dynamic_page_webview);
        ImageButton dismiss = view.findViewById(R.id.dynamic_page_close);
        dismiss.setOnClickListener(view1 -> dismiss());

        Bundle extras = getArguments();

        // Missing arguments leave mWebURL null, which onStart treats as a reason to dismiss.
        if (extras != null)
            mWebURL = extras.getString(LOAD_URL);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a URL there is nothing to show, so the dialog closes before any WebView setup
        // happens.
        if (mWebURL == null) {
            dismissDialog();
            return;
        }


        DynamicPageInterface dynamicPageInterface = new DynamicPageInterface();

        // Exposes DynamicPageInterface to page scripts as the global Android object. Only methods
        // annotated @JavascriptInterface can be called from the page.
        mWebView.addJavascriptInterface(dynamicPageInterface, "Android");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // A fresh 50x50 ARGB_8888 bitmap is fully transparent, so video elements without a
                // poster show a blank area instead of the WebView default.
                return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            }
        });
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be enabled for the page to reach the Android interface; DOM storage
        // gives the page localStorage.
        settings.setJavaScriptEnabled(true);

        settings.setDomStorageEnabled(true);

        String language = Locale.getDefault().getLanguage();
        // For example, mWebURL "base/page" with language "fr" gives "base/page?hl=fr".
        // onPageFinished later compares the finished URL against this exact string.
        final String langUrl = mWebURL + LANG_APPEND + language;
        Log.d(TAG, "langUrl :- " + langUrl);
        // Resetting before the load keeps an error from an earlier onStart from marking this load
        // as failed.
        readyToShowPage = true;
        mWebView.loadUrl(langUrl);

        WebViewClient client = new WebViewClient() {

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Some error occured while loading page " + description);
                if (mContext != null) {
                    Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                }
                // This only sets the flag and shows a toast; the listener is notified from
                // onPageFinished, not here.
                readyToShowPage = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base WebViewClient cancels the load on an SSL error, so the page is not
                // shown.
                super.onReceivedSslError(view, handler, error);
                Log.e(TAG, "SSL error occured while loading page " + error);
                readyToShowPage = false;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // This fires for an HTTP error status on any resource, including images and
                // scripts. A single failing sub-request therefore marks the whole page as not
                // ready.
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d(TAG, "onReceivedHttpError ");
                readyToShowPage = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "Received URL : " + url + " \n original URL : " + langUrl);
                if (mDynamicContentListener != null) {
                    // Success needs no flagged error, a non-empty finished URL, and that URL equal
                    // to langUrl ignoring case. A redirect from "base/page?hl=fr" to "base/login"
                    // finishes on a different URL, so it reports onPageLoadError.
                    if (readyToShowPage && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(langUrl) && langUrl.compareToIgnoreCase(url) == 0) {
                        mDynamicContentListener.onPageLoaded();
                    } else {
                        mDynamicContentListener.onPageLoadError();
                    }
                }
            }
        };
        mWebView.setWebViewClient(client);

        // The window is centred, the background is dimmed by half, and both dimensions are set to
        // MATCH_PARENT, so the dialog covers the screen.
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.dimAmount = 0.5f;
            dialogWindow.setAttributes(layoutParams);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }

    /**
     * Each method needs an attached context and a network connection. With no connection it only
     * shows a toast; with no listener it does nothing and leaves the dialog open.
     */
    public class DynamicPageInterface {

        @JavascriptInterface
        public void launchManagePlanPage() {
            if (mContext != null && CommonUtil.isInternetAvailable(mContext)) {
                if (mDynamicContentListener != null) {
                    ShowDynamicContentFragment.this.dismissAllowingStateLoss();
                    mDynamicContentListener.onLaunchManagePlan();
                }
            } else if (mContext != null) {
                Toast.makeText(mContext, R.string.enable_internet_connection, Toast.LENGTH_LONG).show();
            }
        }

        @JavascriptInterface
        public void launchPlanTab() {
            if (mContext != null && CommonUtil.isInternetAvailable(mContext)) {
                if (mDynamicContentListener != null) {
                    ShowDynamicContentFragment.this.dismissAllowingStateLoss();
                    mDynamicContentListener.onLaunchPlanTab();
                }
            } else if (mContext != null) {
                Toast.makeText(mContext, R.string.enable_internet_connection, Toast.LENGTH_LONG).show();
            }
        }

        @JavascriptInterface
        public void launchURL(String url) {
            // A null or empty url also goes to the else branch, just like the offline case.
            if (mContext != null && CommonUtil.isInternetAvailable(mContext) && !TextUtils.isEmpty(url)) {
                if (mDynamicContentListener != null) {
                    ShowDynamicContentFragment.this.dismissAllowingStateLoss();
                    mDynamicContentListener.launchURL(url);
                }
            } else if (mContext != null) {
                Toast.makeText(mContext, R.string.enable_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The listener is not kept in the arguments, and onDetach clears it. After recreation it stays
     * null until set again, and load results are dropped.
     */
    public void setDynamicContentListener(DynamicContentListener listener) {
        mDynamicContentListener = listener;
    }

    /**
     * onPageLoaded and onPageLoadError come from onPageFinished. The other three methods come from
     * page JavaScript through DynamicPageInterface, each one after the dialog is dismissed.
     */
    public interface DynamicContentListener {
        void onPageLoadError();

        void onPageLoaded();

        void onLaunchManagePlan();

        void onLaunchPlanTab();

        void launchURL(String url);
    }
}
