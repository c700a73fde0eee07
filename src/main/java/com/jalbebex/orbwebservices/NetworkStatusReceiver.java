package com.jalbebex.orbwebservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells its listener the phone's network type (NetUtils.getNetworkStatus, -1: none) on each connectivity change. */
public class NetworkStatusReceiver extends BroadcastReceiver {

    public interface OnNetworkChangeListener {
        void onNetworkChange(int mode);
    }

    private final OnNetworkChangeListener listener;

    /**
     * onReceive calls this listener without a null check, so it must not be null.
     */
    public NetworkStatusReceiver(OnNetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The status is read fresh from the context on each broadcast; the intent's own content is
        // not used.
        listener.onNetworkChange(NetUtils.getNetworkStatus(context));
    }
}
