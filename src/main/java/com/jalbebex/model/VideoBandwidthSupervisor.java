package com.jalbebex.model;

/**
 * The live stream's quality as last set on the camera: adaptive bitrate, or a fixed bitrate in
 * kbit/s (choosing a fixed one turns adaptive off).
 */
public class VideoBandwidthSupervisor {
    private static VideoBandwidthSupervisor sInstance;

    private boolean mAdaptiveBitrate;
    private int mBitrate;

    public static synchronized VideoBandwidthSupervisor getInstance() {
        if (sInstance == null) {
            sInstance = new VideoBandwidthSupervisor();
        }
        return sInstance;
    }

    public synchronized void setAdaptiveBitrate(boolean adaptive) {
        mAdaptiveBitrate = adaptive;
    }

    public synchronized void setBitrateVariable(int bitrate) {
        mBitrate = bitrate;
        mAdaptiveBitrate = false;
    }
}
