/*
 * The three setters must be called before execute, because doInBackground reads the fields on the
 * worker thread. It walks the clients in order and hands each one to P2pUtils.switchToMode, except
 * the excluded camera.
 */
package com.jalbebex.framework.service.p2p;

import android.os.AsyncTask;

import com.calrizo.jstun_android.P2pClient;

import java.util.List;

/** Switches each given P2P session, but the excluded camera's, to one channel mode. */
public class SwitchP2pModeTask extends AsyncTask<Void, Void, Void> {

    private List<P2pClient> mP2pClients;
    private int mRmcMode;
    private String mExcludeRegId;

    public void setP2pClients(List<P2pClient> p2pClients) {
        mP2pClients = p2pClients;
    }

    public void setRmcMode(int rmcMode) {
        mRmcMode = rmcMode;
    }

    public void setExcludeDevice(String registrationId) {
        mExcludeRegId = registrationId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (mP2pClients == null) {
            return null;
        }
        for (P2pClient p2pClient : mP2pClients) {
            // Checked before each client, so a cancel stops the remaining switches but not one
            // already running.
            if (isCancelled()) {
                break;
            }
            // Null entries are skipped. With no excluded id set, equals(null) is false, so every
            // client gets switched.
            if (p2pClient != null && !p2pClient.getRegistrationId().equals(mExcludeRegId)) {
                P2pUtils.switchToMode(p2pClient, mRmcMode);
            }
        }
        return null;
    }
}
