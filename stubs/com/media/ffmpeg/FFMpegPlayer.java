/*
 * The play clock is the only media state: the duration stays 0 until setDuration is called, where
 * a native decoder would read it from the stream, so until then the position grows without a cap
 * and isPlaying never turns false on its own.
 */
package com.media.ffmpeg;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the ffmpeg native player (a native decoder and renderer that no registry serves).
 * It decodes and draws nothing: it keeps the player's states (data source, prepared, playing,
 * paused, stopped, released), counts the play position from the clock, and tells the handler
 * when playback has started (1001). A local data source must exist; a URL is taken as given.
 */
public class FFMpegPlayer {

    public static final int MSG_PLAYBACK_STARTED = 1001;

    private final Handler mHandler;
    private final ArrayList<String> mPlaylist = new ArrayList<>();
    private String mDataSource;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mReleased;
    private boolean mAudioMuted;
    private int mDuration;
    private long mStartedAt;
    private long mPlayedBefore;

    public FFMpegPlayer(Handler handler, boolean inPlayBackMode, boolean forSharedCam) {
        mHandler = handler;
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        checkNotReleased();
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("no data source");
        if (!path.contains("://") && !new File(path).isFile()) throw new IOException("not found: " + path);
        mDataSource = path;
    }

    public void prepare() throws IOException, IllegalStateException {
        checkNotReleased();
        if (mDataSource == null && mPlaylist.isEmpty()) throw new IllegalStateException("no data source");
        mPrepared = true;
    }

    public void setDisplay(SurfaceHolder holder) throws IOException {
    }

    public void start() throws IllegalStateException {
        checkNotReleased();
        if (!mPrepared) throw new IllegalStateException("not prepared");
        mPlayedBefore = 0;
        mStartedAt = SystemClock.uptimeMillis();
        mPlaying = true;
        if (mHandler != null) mHandler.sendMessage(Message.obtain(mHandler, MSG_PLAYBACK_STARTED));
    }

    public void pause() throws IllegalStateException {
        checkNotReleased();
        if (mPlaying) {
            mPlayedBefore = getCurrentPosition();
            mPlaying = false;
        }
    }

    public void resume() {
        if (!mReleased && mPrepared && !mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            mPlaying = true;
        }
    }

    public void suspend() {
        pause();
    }

    public void stop() throws IllegalStateException {
        mPlaying = false;
        mPrepared = false;
    }

    public void reset() {
        stop();
        mDataSource = null;
        mPlayedBefore = 0;
        mPlaylist.clear();
    }

    public void release() {
        reset();
        mReleased = true;
    }

    public boolean isPlaying() throws IllegalStateException {
        checkNotReleased();
        if (mPlaying && mDuration > 0 && getCurrentPosition() >= mDuration) mPlaying = false;
        return mPlaying;
    }

    /** Milliseconds played, capped by the duration when one is known. */
    public int getCurrentPosition() throws IllegalStateException {
        checkNotReleased();
        long position = mPlayedBefore + (mPlaying ? SystemClock.uptimeMillis() - mStartedAt : 0);
        return (int) (mDuration > 0 ? Math.min(position, mDuration) : position);
    }

    public int getDuration() throws IllegalStateException {
        checkNotReleased();
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void updatePlaylist(ArrayList<String> paths) {
        mPlaylist.addAll(paths);
    }

    public void setPlaylist(ArrayList<String> paths) {
        mPlaylist.clear();
        mPlaylist.addAll(paths);
    }

    public void finishLoadingPlaylist(boolean playLocal) {
        if (mDataSource == null && !mPlaylist.isEmpty()) mDataSource = mPlaylist.get(0);
    }

    public void setAudioStreamMuted(boolean muted) {
        mAudioMuted = muted;
    }

    public void setAudioEnabled(boolean enabled) {
        mAudioMuted = !enabled;
    }

    public boolean setBackgroundModeEnabled(boolean enabled, Surface surface) {
        return !mReleased;
    }

    /**
     * These setters and the buffer flushes below keep nothing: probe size, buffer size, play
     * option and the encryption key, IV and switch have no effect here, where the native player
     * would apply them.
     */
    public void native_setProbeSize(long probeSize) {
    }

    public void setBufferSize(int size) {
    }

    public void setPlayOption(int option) {
    }

    public void setEncryptionKey(String key) {
    }

    public void setEncryptionIv(String iv) {
    }

    public void setEncryptionEnable(boolean enable) {
    }

    public void checkAndFlushAllBuffers() {
    }

    public void flushAllBuffers() {
    }

    private void checkNotReleased() {
        if (mReleased) throw new IllegalStateException("released");
    }
}
