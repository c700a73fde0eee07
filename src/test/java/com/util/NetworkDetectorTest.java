/*
 * Checks NetworkDetector's two connectivity checks against Robolectric's ConnectivityManager. Both
 * report online with the default network, and both report offline once the active and mobile
 * networks are replaced by a disconnected one.
 */
package com.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Whether the phone is online, as the login and troubleshooting screens ask before they go on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkDetectorTest {

    @Test
    public void onlineOnlyWhileANetworkIsConnected() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkDetector detector = new NetworkDetector(context);
        // Robolectric's default active network counts as connected, so both checks start out true
        // before anything is changed.
        assertTrue(detector.isConnectingToInternet());
        assertTrue(NetworkDetector.isActiveNetworkConnected(context));

        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        // The same disconnected info is set as the active network and as the TYPE_MOBILE entry, so
        // neither a lookup of the active network nor a lookup by type finds a connection.
        shadowOf(cm).setActiveNetworkInfo(down);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        assertFalse(detector.isConnectingToInternet());
        assertFalse(NetworkDetector.isActiveNetworkConnected(context));
        // An empty host is not pinged.
        assertTrue(NetworkDetector.pingHost("", 1000) == 0.0);
    }
}
