/*
 * Builds a playback bar in code (play/pause button, horizontal progress bar, played-time text)
 * inside a full-size frame, and shows it by adding itself to the anchor view. setMediaPlayer and
 * setAnchorView must come before show: show attaches only when an anchor is set, and refresh does
 * nothing without a player. While attached, a refresh loop on the main looper reads the player
 * every 500 ms to update the button label, progress and time. hide detaches the view and cancels
 * both the refresh loop and any pending timed hide. Being attached is what isShowing reports, and
 * that stops the refresh loop.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvalia.R;

import java.util.Locale;

/**
 * Playback controls laid over a clip: a play/pause button, the progress and the time played. It
 * is added to the anchor view and drives the clip through MediaPlayerControl.
 */
public class ClipVideoControllerView extends FrameLayout {

    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();

        void startPlayPause(boolean newState);

        void setAudio(boolean setEnable);
    }

    /**
     * Scale of the progress bar: the position is mapped onto 0..1000 of the duration, so the bar's
     * resolution doesn't depend on clip length.
     */
    private static final int PROGRESS_MAX = 1000;
    /**
     * Interval between refreshes while the controls are attached.
     */
    private static final long REFRESH_MILLIS = 500;

    /**
     * Bound to the main looper so refresh and hide touch the views on the UI thread whichever
     * thread calls show.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Button mPlayPauseButton;
    private final ProgressBar mProgressBar;
    private final TextView mTimeText;
    /**
     * Held as one instance so removeCallbacks can cancel a timed hide that show posted earlier.
     */
    private final Runnable mHideRunnable = this::hide;
    /**
     * Reschedules itself only while attached, so the first run after hide detaches the view ends
     * the loop.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (isShowing()) mHandler.postDelayed(this, REFRESH_MILLIS);
        }
    };
    private MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    /**
     * While true, refresh leaves the bar alone, so a full bar set by setProgressCompleted isn't
     * redrawn from the player's position.
     */
    private boolean mPlaybackFinished;

    public ClipVideoControllerView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Semi-transparent black behind the controls.
        bar.setBackgroundColor(0x99000000);
        mPlayPauseButton = new Button(context);
        mPlayPauseButton.setOnClickListener(v -> togglePlayPause());
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(PROGRESS_MAX);
        mTimeText = new TextView(context);
        mTimeText.setTextColor(0xFFFFFFFF);
        bar.addView(mPlayPauseButton);
        bar.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(mTimeText);
        // The bar sits at the bottom of a frame that fills the anchor.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    public void setAnchorView(ViewGroup anchor) {
        mAnchor = anchor;
    }

    /** The clip has no thumb to drag: the progress shows without one. */
    public void hideThumb() {
    }

    public void setPlaybackFinished(boolean finished) {
        mPlaybackFinished = finished;
        // Updates the labels at once rather than waiting for the next loop run.
        refresh();
    }

    public void setProgressCompleted() {
        mProgressBar.setProgress(PROGRESS_MAX);
    }

    public void show() {
        show(0);
    }

    /** Shows the controls, and hides them again after timeout milliseconds unless it is 0. */
    public void show(int timeout) {
        // The parent check keeps the view from being added twice, which addView refuses for a view
        // that already has a parent; with no anchor nothing is attached, so the refresh runs once
        // and stops.
        if (mAnchor != null && getParent() == null) {
            mAnchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Clearing first keeps repeated show calls from stacking refresh loops; e.g. show(3000)
        // followed by show(0) cancels the earlier hide and keeps the controls up.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.removeCallbacks(mRefreshRunnable);
        mHandler.post(mRefreshRunnable);
        // A timeout of 0 leaves the controls up until hide is called.
        if (timeout > 0) mHandler.postDelayed(mHideRunnable, timeout);
    }

    public void hide() {
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.removeCallbacks(mRefreshRunnable);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    private void togglePlayPause() {
        if (mPlayer == null) return;
        // The new state comes from the player's current one; startPlayPause is then told the state
        // just chosen.
        boolean play = !mPlayer.isPlaying();
        if (play) {
            mPlayer.start();
        } else {
            mPlayer.pause();
        }
        mPlayer.startPlayPause(play);
        refresh();
    }

    private void refresh() {
        // No player yet: the labels stay as they are.
        if (mPlayer == null) return;
        mPlayPauseButton.setText(mPlayer.isPlaying() ? R.string.clip_pause : R.string.clip_play);
        int duration = mPlayer.getDuration();
        int position = mPlayer.getCurrentPosition();
        // A duration of 0 or less is skipped, which also avoids dividing by zero.
        if (duration > 0 && !mPlaybackFinished) {
            // Computed in long: 1000 * position in int overflows past about 2,147,483 ms; e.g.
            // 90000 of 120000 gives 1000*90000/120000 = 750.
            mProgressBar.setProgress((int) ((long) PROGRESS_MAX * position / duration));
        }
        // Minutes and seconds of the position, e.g. 125000 ms gives 2 and 125 % 60 = 5, shown
        // "2:05"; minutes don't wrap, so 75 minutes shows "75:00".
        mTimeText.setText(String.format(Locale.US, "%d:%02d", position / 60000, position / 1000 % 60));
    }
}
