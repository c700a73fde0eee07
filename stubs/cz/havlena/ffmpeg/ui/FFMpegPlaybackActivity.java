package cz.havlena.ffmpeg.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.jalbebex.ui.ClipMovieViewAndroid;

/**
 * Stand-in for the ffmpeg library's playback screen (a native player that no registry serves).
 * It plays the file named by "extra.local.file" (else "uri") in the app's own clip view,
 * ClipMovieViewAndroid, with its playback controls, and closes when the clip cannot be played.
 */
public class FFMpegPlaybackActivity extends Activity implements Handler.Callback {

    private ClipMovieViewAndroid mClipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mClipView = new ClipMovieViewAndroid(this);
        root.addView(mClipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        String path = getIntent().getStringExtra("extra.local.file");
        if (path == null) path = getIntent().getStringExtra("uri");
        if (path == null) {
            finish();
            return;
        }
        mClipView.initVideoView(new Handler(Looper.getMainLooper(), this), true, 0);
        mClipView.setVideoPath(path, true, true);
    }

    /** The clip view's failures: no connection or stream, failed start, failed initialisation. */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == -905969650 || msg.what == -905969655 || msg.what == -905969661) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mClipView != null) mClipView.release();
    }
}
