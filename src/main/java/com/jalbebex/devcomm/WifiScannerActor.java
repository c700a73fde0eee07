/*
 * Scans for access points as messages ask. A scan request registers a scan-results receiver if
 * none is registered and starts a scan; each results broadcast is filtered and handed to the
 * subclass. A stop message unregisters the receiver, and the next request registers a new one.
 */
package com.jalbebex.devcomm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.models.Constants;
import com.jalbebex.devcomm.models.WifiAccessPoint;
import com.jalbebex.devcomm.models.scanner.messages.StopScanningWifi;
import com.jalbebex.devcomm.models.scanner.messages.WifiScanRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Wi-Fi access points whose names start with one of the filters (the cameras' own
 * set-up networks) and hands each scan's matches to the subclass.
 */
public abstract class WifiScannerActor extends Actor {
    private final Context context;
    private final List<String> filters;
    /**
     * Null while not listening; both methods that touch it are synchronized.
     */
    private BroadcastReceiver receiver;

    public WifiScannerActor(Context context, List<String> filters) {
        this.context = context;
        this.filters = filters;
    }

    /**
     * Called from the receiver's onReceive with that broadcast's matches, possibly an empty list.
     */
    abstract void onWifiScanCompleted(List<WifiAccessPoint> scanResults);

    @Override
    public Object receive(Object message) {
        if (message instanceof WifiScanRequest) {
            startScan();
        } else if (message instanceof StopScanningWifi) {
            stopScan();
        }
        // Every message is answered with null.
        return null;
    }

    private synchronized void startScan() {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Registers only once, so repeated scan requests do not stack receivers or duplicate
        // callbacks.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    onWifiScanCompleted(matching(wifiManager.getScanResults()));
                }
            };
            // Registered on the application context, so the registration outlives any one activity
            // until stopScan.
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        // A new scan is requested on every request, even while already listening.
        wifiManager.startScan();
    }

    private synchronized void stopScan() {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            // Cleared so the next startScan registers again; a stop with no receiver does nothing.
            receiver = null;
        }
    }

    private List<WifiAccessPoint> matching(List<ScanResult> results) {
        List<WifiAccessPoint> found = new ArrayList<>();
        if (results == null) return found;
        for (ScanResult result : results) {
            String ssid = result.SSID;
            if (ssid == null) continue;
            for (String filter : filters) {
                if (ssid.startsWith(filter)) {
                    WifiAccessPoint ap = new WifiAccessPoint(result.frequency, ssid, authOf(result.capabilities),
                            null, result.level, result.capabilities, result.BSSID);
                    // Duplicate removal depends on WifiAccessPoint's equals.
                    if (!found.contains(ap)) found.add(ap);
                    // Stops at the first matching filter, so an SSID that fits two filters is
                    // added once.
                    break;
                }
            }
        }
        return found;
    }

    private static Constants.AuthenticationMode authOf(String capabilities) {
        if (capabilities == null) return Constants.AuthenticationMode.OPEN;
        // WPA is tested before WEP, so a capabilities string with both, or with WPA2, reads as
        // WPA. Null or neither reads as OPEN.
        if (capabilities.contains("WPA")) return Constants.AuthenticationMode.WPA;
        if (capabilities.contains("WEP")) return Constants.AuthenticationMode.WEP;
        return Constants.AuthenticationMode.OPEN;
    }
}
