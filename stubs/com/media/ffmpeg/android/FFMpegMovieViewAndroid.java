package com.media.ffmpeg.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrizo.jstun_android.P2pClient;
import com.jalbebex.ui.VideoViewFragment;
import com.media.ffmpeg.FFMpegPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the ffmpeg native movie view (a native RTMP/RTSP decoder and renderer that no
 * registry serves). It plays the stream stand-in: the stream address is read over HTTP (rtmp and
 * rtmps taken as http), each reply being one JPEG frame, every {@link #FRAME_INTERVAL_MS}; given a
 * connected P2P client ({@link #setP2PInfo}), it reads the frames over that P2P session instead; the
 * frame is shown and the handler is told when playback has started (1001) and when the stream is
 * lost (1002). A recording to the phone writes each frame read, one JPEG after another, to its
 * file. Audio is only a flag here.
 */
public class FFMpegMovieViewAndroid extends ImageView {

    public static final int MSG_STREAM_LOST = 1002;
    static final int FRAME_INTERVAL_MS = 500;

    private Handler mHandler;
    private FFMpegPlayer mPlayer;
    private VideoViewFragment mFragment;
    private P2pClient[] mP2pClients;
    private volatile boolean mPlaying;
    private volatile boolean mReleasing;
    private volatile boolean mAudioEnabled = true;
    private volatile int mFramesShown;
    private Thread mReader;
    private OutputStream mRecording;

    public FFMpegMovieViewAndroid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initVideoView(Handler handler, boolean inPlaybackMode, boolean forSharedCam) {
        mHandler = handler;
    }

    public void setFFMpegPlayer(FFMpegPlayer player) {
        mPlayer = player;
    }

    public void setVideoViewFragment(VideoViewFragment fragment) {
        mFragment = fragment;
    }

    public void setP2PInfo(P2pClient[] p2pClients) {
        mP2pClients = p2pClients;
    }

    /** Starts reading the stream at the address. */
    public synchronized void setVideoPath(String path) {
        if (path == null || mPlaying) {
            return;
        }
        final String url = path.replaceFirst("^rtmps?://", "http://");
        mPlaying = true;
        mReader = new Thread(() -> read(url), "FFMpegMovieView");
        mReader.setDaemon(true);
        mReader.start();
    }

    private void read(String url) {
        while (mPlaying) {
            P2pClient p2p = connectedP2pClient();
            byte[] data = p2p != null ? p2p.getRmcChannel().takeJpeg(5000) : fetch(url);
            final Bitmap frame = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (frame == null) {
                mPlaying = false;
                notifyHandler(MSG_STREAM_LOST);
                return;
            }
            record(data);
            post(() -> {
                setImageBitmap(frame);
                if (++mFramesShown == 1) {
                    notifyHandler(FFMpegPlayer.MSG_PLAYBACK_STARTED);
                }
            });
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The first of the P2P clients handed in whose session is connected, or null (stream by address). */
    private P2pClient connectedP2pClient() {
        P2pClient[] clients = mP2pClients;
        if (clients != null) {
            for (P2pClient client : clients) {
                if (client != null && client.isConnected()) return client;
            }
        }
        return null;
    }

    private static byte[] fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Records the stream read from now on to the file at path, until {@link #stopRecord()}. */
    public synchronized void startRecord(String path) throws IOException {
        stopRecord();
        mRecording = new FileOutputStream(path);
    }

    public synchronized void stopRecord() {
        try {
            if (mRecording != null) mRecording.close();
        } catch (IOException e) {
            // the frames written stay
        }
        mRecording = null;
    }

    private synchronized void record(byte[] frame) {
        try {
            if (mRecording != null) mRecording.write(frame);
        } catch (IOException e) {
            stopRecord();
        }
    }

    private void notifyHandler(int what) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, what));
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isReleasingPlayer() {
        return mReleasing;
    }

    public void release() {
        mReleasing = true;
        mPlaying = false;
        if (mReader != null) {
            mReader.interrupt();
        }
        stopRecord();
        mReleasing = false;
    }

    public void resumeDisplay() {
    }

    public void checkAndFlushAllBuffers() {
    }

    public void enableAudio(Boolean enabled) {
        mAudioEnabled = enabled;
    }

    public boolean isAudioEnabled() {
        return mAudioEnabled;
    }
}
