/*
 * Fetches the A2DP proxy asynchronously: request hands this object to getProfileProxy, and the
 * platform later calls onServiceConnected, which passes the proxy on to the callback.
 */
package com.jalbebex.framework.core.connectivityManager;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/** Asks the adapter for its A2DP (audio) profile and hands the proxy to the callback. */
public class BluetoothA2DPRequester implements BluetoothProfile.ServiceListener {

    public interface Callback {
        void onA2DPProxyReceived(BluetoothA2dp proxy);
    }

    private final Callback mCallback;

    public BluetoothA2DPRequester(Callback callback) {
        mCallback = callback;
    }

    public void request(Context context, BluetoothAdapter adapter) {
        // With a null adapter nothing is requested and the callback never fires.
        if (adapter != null) {
            adapter.getProfileProxy(context, this, BluetoothProfile.A2DP);
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // Proxies of other profiles, and any proxy when no callback was given, are dropped.
        if (profile == BluetoothProfile.A2DP && mCallback != null) {
            mCallback.onA2DPProxyReceived((BluetoothA2dp) proxy);
        }
    }

    /**
     * A lost connection is not passed on.
     */
    @Override
    public void onServiceDisconnected(int profile) {
    }
}
