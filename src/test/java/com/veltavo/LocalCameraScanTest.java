/*
 * Before each test, puts the phone's Wi-Fi on the loopback address with a one-address subnet and
 * starts camera discovery, so scans only reach cameras served on this machine. The tests cover a
 * full scan that finds one known camera among two, a scan of nothing that ends, a quick scan of
 * five given addresses, and a scan where the camera serves no page.
 */
package com.veltavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.camera.CameraDiscovery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

/** Finding the user's cameras on the local network. */
@RunWith(RobolectricTestRunner.class)
public class LocalCameraScanTest {
    private Context context;

    @Before
    public void phoneOnThisMachine() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The phone's Wi-Fi network is this machine: address 127.0.0.1, a one-address subnet.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Discovery is stopped again in unplug, together with the cameras.
        CameraDiscovery.start();
    }

    @After
    public void unplug() {
        CameraDiscovery.stop();
        Camera.clear();
    }

    @Test
    public void aKnownCameraIsFoundOnTheLocalNetworkWithItsPage() throws Exception {
        // startHttp returns the port the camera's page listens on. The second camera is served too
        // but is not in the known list, so the results must leave it out.
        int port = Camera.add("48A2E6K000A1B2C3D4E560", "0086", "01.19.20").startHttp();
        Camera.add("48A2E6K000A1B2C3D4E561", "0086", "01.19.20").startHttp();
        // Only the MAC is given; the scan has to fill in the address and port it finds the camera
        // at.
        ScanProfile known = new ScanProfile(null, 0, "A1:B2:C3:D4:E5:60");

        LocalScanForCameras scan = new LocalScanForCameras(context, (profiles, status, index) -> { });
        scan.startScan(new ScanProfile[] {known});
        ScanProfile[] found = scan.getScanResults(10000);

        assertEquals(1, found.length);
        assertEquals("A1:B2:C3:D4:E5:60", found[0].get_MAC());
        assertEquals(port, found[0].get_port());
        assertEquals("127.0.0.1", found[0].get_inetAddress().getHostAddress());
    }

    @Test
    public void aScanWithNoKnownCamerasEndsAndItsWaitReturns() throws Exception {
        LocalScanForCameras scan = new LocalScanForCameras(context, (profiles, status, index) -> { });
        scan.startScan(new ScanProfile[0]);
        // With no known cameras there is nothing to look for, so the results are null straight
        // away.
        assertNull(scan.getScanResults());

        // The wait runs on a daemon thread so a hang cannot keep the JVM alive; join with a
        // timeout then shows whether it returned within five seconds.
        Thread waiter = new Thread(scan::waitForScanFinished);
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void aQuickScanFindsAllFiveKnownCameras() throws Exception {
        ScanProfile[] known = new ScanProfile[5];
        for (int i = 0; i < 5; i++) {
            int port = Camera.add("48A2E6K000A1B2C3D4E57" + i, "0086", "01.19.20").startHttp();
            // The quick scan is given each address and port up front, and the results keep that
            // order, so the fifth result carries the MAC ending 74.
            known[i] = new ScanProfile(InetAddress.getByName("127.0.0.1"), port, "A1:B2:C3:D4:E5:7" + i);
        }

        LocalScanForCameras scan = new LocalScanForCameras(context, (profiles, status, index) -> { });
        scan.startQuickScan(known);
        ScanProfile[] found = scan.getScanResults(10000);

        assertEquals(5, found.length);
        assertEquals("A1:B2:C3:D4:E5:74", found[4].get_MAC());
    }

    @Test
    public void aCameraThatIsOffFindsNothing() throws Exception {
        // Added without startHttp, so nothing answers for this camera and the IPSERVER scan gives
        // null results.
        Camera.add("48A2E6K000A1B2C3D4E562", "0086", "01.19.20");

        CameraScan scan = new CameraScan(context, (profiles, status, index) -> { }, CameraScan.IPSERVER);
        scan.startScan();
        assertNull(scan.getScanResults(10000));
    }
}
