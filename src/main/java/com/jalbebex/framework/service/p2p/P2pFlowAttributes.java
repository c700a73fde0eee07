/*
 * Holds the per-connection try counters and flags that P2pFlowController reads and increments when
 * choosing the next P2P mode.
 */
package com.jalbebex.framework.service.p2p;

import java.util.Locale;

public class P2pFlowAttributes {
    /**
     * Package-private, so classes in this package can read or write these fields without the
     * accessors.
     */
    int mP2pLocalTries;
    int mP2pRemoteTries;
    int mP2pRelayTries;
    boolean mCameraInLocal;
    boolean mStreaming;
    boolean mSupportP2pRelay;

    public P2pFlowAttributes() {
        // Starts from the same state that reset() leaves.
        reset();
    }

    public int getP2pLocalTries() {
        return mP2pLocalTries;
    }

    public void setP2pLocalTries(int mP2pLocalTries) {
        this.mP2pLocalTries = mP2pLocalTries;
    }

    public int getP2pRemoteTries() {
        return mP2pRemoteTries;
    }

    public void setP2pRemoteTries(int p2pRemoteTries) {
        this.mP2pRemoteTries = p2pRemoteTries;
    }

    /**
     * The relay accessors say Retries in their names but read and write mP2pRelayTries.
     */
    public int getP2pRelayRetries() {
        return mP2pRelayTries;
    }

    public void setP2pRelayRetries(int mP2pRelayRetries) {
        this.mP2pRelayTries = mP2pRelayRetries;
    }

    public boolean isCameraInLocal() {
        return mCameraInLocal;
    }

    public void setCameraInLocal(boolean mCameraInLocal) {
        this.mCameraInLocal = mCameraInLocal;
    }

    public boolean isStreaming() {
        return mStreaming;
    }

    public void setStreaming(boolean mStreaming) {
        this.mStreaming = mStreaming;
    }

    public boolean supportP2pRelay() {
        return mSupportP2pRelay;
    }

    public void setSupportP2pRelay(boolean mSupportP2pRelay) {
        this.mSupportP2pRelay = mSupportP2pRelay;
    }

    /**
     * Clears the three counters and the in-local flag only; mStreaming and mSupportP2pRelay keep
     * their values across a reset.
     */
    public void reset() {
        mP2pRelayTries = 0;
        mP2pRemoteTries = 0;
        mP2pLocalTries = 0;
        mCameraInLocal = false;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Local retries %d, remote retries %d, relay retries %d, in local %s, streaming %s, support P2P relay %s",
                mP2pLocalTries, mP2pRemoteTries, mP2pRelayTries, String.valueOf(mCameraInLocal), String.valueOf(mStreaming), String.valueOf(mSupportP2pRelay));
    }
}
