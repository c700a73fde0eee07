/*
 * Turns system connectivity broadcasts and two app-level broadcasts into calls on one IP2pHandler
 * passed in at construction. For connectivity changes it reads the current Wi-Fi and mobile
 * NetworkInfo. It reports a completed change only when one of them is fully connected and the
 * other is idle, and reports a disconnect when neither is connected or connecting. The camera-list
 * and service-status broadcasts are unpacked from their extras and forwarded as they are. Every
 * callback is skipped when the handler is null.
 */
package com.jalbebex.framework.service.p2p;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * May be null; each branch checks it before calling, so a null handler leaves the receiver
     * only logging.
     */
    private IP2pHandler actionHandler;

    public NetworkChangeReceiver(IP2pHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Action strings are compared in turn; any action other than the three handled here is
        // ignored.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Either can be null when the device lacks that network type.
            NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Left null when the matching NetworkInfo is absent; these values feed only the log
            // line.
            NetworkInfo.State wifiState = null;
            NetworkInfo.State mobileState = null;

            if (wifiInfo != null) {
                wifiState = wifiInfo.getState();
            }

            if (mobileInfo != null) {
                mobileState = mobileInfo.getState();
            }

            Log.d("mbp", "wifi state: " + wifiState + ", mobile state: " + mobileState);

            // True when at least one network is connected or still connecting.
            if ((wifiInfo != null && wifiInfo.isConnectedOrConnecting())
                    || (mobileInfo != null && mobileInfo.isConnectedOrConnecting())) {

                if (wifiInfo != null) {
                    if (mobileInfo != null) {
                        // Both transports exist here. Example: Wi-Fi connected and mobile
                        // connecting makes both halves false, so no callback fires until the
                        // mobile side settles; both fully connected also fires nothing.
                        if ((wifiInfo.isConnected() && !mobileInfo.isConnectedOrConnecting())
                                || (!wifiInfo.isConnectedOrConnecting() && mobileInfo.isConnected())) {
                            // One network is connected while the other is neither connected nor connecting

                            if (actionHandler != null) {
                                actionHandler.onNetworkChangeCompleted();
                            }
                        }
                    } else if (wifiInfo.isConnected()) {
                        // With no mobile info, only a fully connected Wi-Fi counts; a Wi-Fi that
                        // is still connecting is ignored.
                        Log.d("mbp", "WiFi is connected, mobile info is null");
                        if (actionHandler != null) {
                            actionHandler.onNetworkChangeCompleted();
                        }
                    }
                } else {
                    if (mobileInfo != null) {
                        // The same rule applies in the mobile-only case: connecting is not enough.
                        if (mobileInfo.isConnected()) {
                            Log.d("mbp", "WiFi info is null, mobile network is connected");
                            if (actionHandler != null) {
                                actionHandler.onNetworkChangeCompleted();
                            }
                        }
                    } else {
                        Log.d("mbp", "WiFi info is null, mobile network info is null");
                    }
                }
            } else if ((wifiInfo == null || !wifiInfo.isConnectedOrConnecting())
                    && (mobileInfo == null || !mobileInfo.isConnectedOrConnecting())) {
                // from here onwards we know that both the networks status are disconnected
                Log.d("mbp", "All network interfaces are disconnected");
                // This condition is the exact negation of the first test, so it holds whenever
                // that test failed, including when both infos are null.
                if (actionHandler != null) {
                    actionHandler.onNetworkDisconnected();
                }
            }

        } else if (action.equals("P2pManager_action_camera_list_changed")) {
            Log.d("mbp", "Received: P2pManager.ACTION_CAMERA_LIST_CHANGED");
            if (actionHandler != null) {
                // Missing extras arrive as null and are passed on as null.
                String userToken = intent.getStringExtra("com_jalbebex_p2p_P2pService_extra_user_token");
                ArrayList<P2pDevice> p2pDevices = intent.getParcelableArrayListExtra("com_jalbebex_p2p_P2pService_extra_p2p_devices");

                actionHandler.onCameraStatusChanged(userToken, p2pDevices);
            }
        } else if (action.equals("P2PService_stats_changed")) {
            if (actionHandler != null) {
                // -1 is the value forwarded when the status extra is missing.
                int status = intent.getIntExtra("com_jalbebex_p2p_P2pService_extra_status", -1);
                Notification notification = intent.getParcelableExtra("com_jalbebex_p2p_P2pService_extra_notification");
                actionHandler.onServiceStatusChanged(status, notification);
            }
        }
     }

    private boolean isConnected(NetworkInfo wifiInfo) {
        // True only for a non-null info that is connected or connecting.
        return wifiInfo != null && wifiInfo.isConnectedOrConnecting();
    }
}
