package com.garvinix;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.syvalia.R;

/**
 * Base of the screens that play a video of a feed: the layout's youtube_player_view web view
 * plays the video's embed page.
 */
public abstract class YoutubeVideoFragment extends Fragment {

    private WebView playerView;

    protected void initializeYoutubePlayer(View view, String videoId) {
        playerView = view.findViewById(R.id.youtube_player_view);
        playerView.getSettings().setJavaScriptEnabled(true);
        playerView.setWebViewClient(new WebViewClient());
        loadNewURL(videoId);
    }

    protected void loadNewURL(String videoId) {
        if (playerView != null) {
            playerView.loadUrl(getString(R.string.youtube_embed_url, videoId));
        }
    }
}
