/*
 * Seeds the emulated Wi-Fi manager with three scan results, starts a scan on a DeviceLocator and
 * checks what one subscribed actor is sent. The actor pushes each message into a blocking queue,
 * so the test thread can wait for the asynchronous publication. Before the locator can publish,
 * the scan-results broadcast has to be sent and the main looper idled.
 */
package com.jalbebex.devcomm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.models.Constants;
import com.jalbebex.devcomm.models.WifiAccessPoint;
import com.jalbebex.devcomm.models.WifiScanCompleted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The device locator finds the cameras' set-up access points among the Wi-Fi networks around. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLocatorTest {

    @Test
    public void onlyCameraNetworksArePublishedToSubscribers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                network("CameraHD-0086-A1B2", "[WPA2-PSK-CCMP][ESS]"),
                network("HomeNetwork", "[WPA2-PSK-CCMP][ESS]"),
                network("Camera-0036-C3D4", "[ESS]")));
        // ArrayBlockingQueue.add throws IllegalStateException when the queue is full, so more than
        // four published messages would make the actor's receive throw.
        BlockingQueue<Object> published = new ArrayBlockingQueue<>(4);
        DeviceLocator locator = new DeviceLocator(context);
        locator.subscribe(new Actor() {
            @Override
            public Object receive(Object message) {
                published.add(message);
                return null;
            }
        });

        // The sleep lets work started by scan() run before the broadcast is sent; receivers get
        // the broadcast only when the main looper is idled below.
        locator.scan();
        Thread.sleep(300);
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // poll returns null if nothing arrives within 5 s, and the field access then throws
        // NullPointerException. The home network is expected to be dropped, leaving two entries in
        // scan order: "[WPA2-PSK-CCMP][ESS]" gives WPA and a bare "[ESS]" gives OPEN.
        List<WifiAccessPoint> found = ((WifiScanCompleted) published.poll(5, TimeUnit.SECONDS)).accessPoints;
        assertEquals(2, found.size());
        assertEquals("CameraHD-0086-A1B2", found.get(0).ssid);
        assertEquals(Constants.AuthenticationMode.WPA, found.get(0).auth);
        assertEquals(Constants.AuthenticationMode.OPEN, found.get(1).auth);
    }

    /**
     * BSSID, frequency and level are the same for every result, so the networks differ only in
     * SSID and capabilities.
     */
    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:55";
        result.capabilities = capabilities;
        result.frequency = 2437;
        result.level = -50;
        return result;
    }
}
