/*
 * Two static helpers: one reports whether the system connectivity service lists any network in the
 * connected state, and the other tests whether a Wi-Fi name begins with any listed camera prefix.
 */
package com.syvalia.playback;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import base.hubble.PublicDefineGlob;

public class NetworkUtils {
    /**
     * Checks whether any network is connected
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null) {
            return false;
        }
        // All listed networks are checked, not just the active one; a missing service or a null
        // array gives false.
        NetworkInfo[] mActiveNetworks = mConnectivityManager.getAllNetworkInfo();
        if (mActiveNetworks != null) {
            for (NetworkInfo networkInfo : mActiveNetworks) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isCameraSsid(String ssid) {
        // A null or empty name gives false, and the prefix test is case-sensitive.
        if (!TextUtils.isEmpty(ssid)) {
            for (String cameraSsid : PublicDefineGlob.CAMERA_SSID_LIST) {
                if (ssid.startsWith(cameraSsid))
                    return true;
            }
        }
        return false;
    }
}
