/*
 * Exposes the results of a Wi-Fi scanner actor and an mDNS scanner actor to its own subscribers.
 * It republishes their completion callbacks as WifiScanCompleted and MdnsScanCompleted messages.
 * scan and stop reach the Wi-Fi scanner only. Messages sent directly to the locator are ignored.
 */
package com.jalbebex.devcomm;

import android.content.Context;
import android.util.Log;

import base.hubble.devices.SerializableDeviceProfile;

import com.jalbebex.actors.PublishSubscribeActor;
import com.jalbebex.devcomm.models.WifiAccessPoint;
import com.jalbebex.devcomm.models.WifiScanCompleted;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanCompleted;
import com.jalbebex.devcomm.models.scanner.messages.StopScanningWifi;
import com.jalbebex.devcomm.models.scanner.messages.WifiScanRequest;

import java.util.ArrayList;
import java.util.List;

/*
Locates local devices by scanning for Wi-Fi access points and publishing the scan results to subscribers.
 */
public class DeviceLocator extends PublishSubscribeActor {
    WifiScannerActor wifiScanner;
    MdnsScannerActor mdnsScanner;
    Context context;
    /**
     * These strings are handed to the Wi-Fi scanner as its filter list.
     */
    List<String> filters = new ArrayList<String>() {
        {
            add("Camera-");add("CameraHD-");add("VC");
        }
    };
    public DeviceLocator(Context context) {
        this.context = context;
        // A null context is only logged. Both scanners are still built with it.
        if (context == null) {
            Log.i("Tessa","null context in locator");
        }
        wifiScanner = new WifiScannerActor(context, filters) {
            @Override
            void onWifiScanCompleted(List<WifiAccessPoint> scanResults) {
                DeviceLocator.this.publish(new WifiScanCompleted(scanResults));
            }
        };
        mdnsScanner = new MdnsScannerActor(context) {
            @Override
            void onMdnsScanCompleted(List<SerializableDeviceProfile> profiles) {
                DeviceLocator.this.publish(new MdnsScanCompleted(profiles));
            }
        };
    }
    /**
     * Returns at once; results arrive later as published WifiScanCompleted messages.
     */
    public void scan() {
        wifiScanner.send(new WifiScanRequest());
    }
    public void stop() {
        wifiScanner.send(new StopScanningWifi());
    }
    @Override
    public Object receive(Object message) {
        return null;
    }
}
