/*
 * Shows a fixed web page in a WebView with JavaScript on. An indeterminate progress bar appears
 * while the page loads. onCreateView inflates the layout and wires the views and the progress
 * callback; onStart then loads the page.
 */
package com.jalbebex.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.syvalia.R;

public class WhyHubbleFragment extends Fragment  {

    /**
     * The argument bundle is empty; the fragment reads no arguments.
     */
    public static Fragment newInstance() {
        Fragment fragment = new WhyHubbleFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private static final String HUBBLE_URL = "https://www.company.example/";
    private WebView mWebView;
    private ProgressBar mProgressBar;
    public WhyHubbleFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hubble_webview, container,
                false);
        initialize(rootView);
        return rootView;
    }
    private void initialize(View rootView) {
        mProgressBar = rootView.findViewById(R.id.loading_pb);
        mProgressBar.setIndeterminate(true);
        mWebView = rootView.findViewById(R.id.root_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown again only if it is hidden and loading has not finished.
                // Reaching 100 hides it.
                if (newProgress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
                if (newProgress == 100) {
                    mProgressBar.setVisibility(ProgressBar.GONE);
                }
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // Returns a blank 50 by 50 ARGB bitmap as the video poster instead of the WebView
                // default.
                return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart reloads the page each time the fragment starts again, for example
        // after returning from the background.
        mWebView.loadUrl(HUBBLE_URL);
    }
}
