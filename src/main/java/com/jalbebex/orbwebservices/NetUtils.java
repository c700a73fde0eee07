/*
 * Static connectivity helpers: reading the active network's type, mapping a security description
 * to a numeric auth level, and registering or unregistering a NetworkStatusReceiver for
 * CONNECTIVITY_ACTION broadcasts.
 */
package com.jalbebex.orbwebservices;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetUtils {


    /**
     * Returns the ConnectivityManager type of the active network, such as TYPE_WIFI, or -1 when
     * the context, the manager or the active network is missing.
     */
    public static int getNetworkStatus(Context ctx){
        if (ctx == null) {
            Log.d("NetUtils","context null, return -1");
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.d("NetUtils","ConnectivityManager null, return -1");
            return -1;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            Log.d("NetUtils","network info null, return -1");
            return -1;
        }
        int net = info.getType();
        Log.d("NetUtils", "netowork type="+net);
        return net;
    }

    /**
     * Checks run from strongest to weakest, so "WPA/WPA2 PSK" gives 3 before the "WPA" test could
     * give 2; Enterprise or EAP give 4, WEP gives 1, and anything else, including an empty string,
     * gives 0.
     */
    public static int getAuth(String encryption) {
        if(encryption.contains("Enterprise"))
            return 4;
        if(encryption.contains("EAP"))
            return 4;
        if(encryption.contains("WPA2"))
            return 3;
        if (encryption.contains("WPA"))
            return 2;
        if (encryption.contains("WEP"))
            return 1;
        if (encryption.equals(""))
            return 0;
        return 0;

    }

    public static void registerNetworkStatusReceiver(Context context, NetworkStatusReceiver networkStatusReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        // From API 33, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from the system and
        // this app.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(networkStatusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(networkStatusReceiver, intentFilter);
        }
    }

    public static void unRegisterNetworkStatusReceiver(Context context, NetworkStatusReceiver networkStatusReceiver){
        // Throws IllegalArgumentException for a receiver that is not registered; the service
        // catches it.
        context.unregisterReceiver(networkStatusReceiver);
    }

}
