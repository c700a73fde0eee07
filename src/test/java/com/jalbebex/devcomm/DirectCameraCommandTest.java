/*
 * Starts a stub camera's HTTP interface on a local port and talks to it through DeviceDirectApi,
 * JWebClient and LocalDevice. Api is initialised before each test and all stub cameras are removed
 * after each one.
 */
package com.jalbebex.devcomm;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import base.hubble.Api;

import com.jalbebex.devcomm.impl.cvision.DeviceDirectApi;
import com.jalbebex.devcomm.impl.cvision.JWebClient;
import com.jalbebex.tls.LocalDevice;
import com.syvalia.stubs.camera.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Talking to a camera directly over its local HTTP interface. */
@RunWith(RobolectricTestRunner.class)
public class DirectCameraCommandTest {

    @Before
    public void api() {
        // The server path is not taken here; the app's Api only has to be set up.
        Api.init(RuntimeEnvironment.getApplication(), "http://localhost", "test");
    }

    @After
    public void unplug() {
        Camera.clear();
    }

    @Test
    public void aSettingChangedDirectlyReadsBackFromTheCamera() throws Exception {
        // startHttp returns the port the stub camera listens on, and DeviceDirectApi is pointed at
        // that port.
        int port = Camera.add("48A2E6K00001", "0086", "01.19.20").startHttp();
        DeviceDirectApi api = new DeviceDirectApi(port);

        // A set command replies with its own name as the first element and 0 as the second. The
        // brightness is sent as the string "3" but read back as the integer 3.
        Pair<String, Object> set = api.sendCommand("set_brightness", "3", null, true);
        assertEquals("set_brightness", set.first);
        assertEquals(0, set.second);
        assertEquals(3, api.sendCommand("get_brightness", null, null, true).second);
        assertEquals("01.19.20", api.sendCommand("get_version", null, null, true).second);
        // The raw download returns the reply body itself: the command name, a colon and the value.
        assertEquals("get_model: 0086",
                JWebClient.downloadAsStringWithoutEx("http://127.0.0.1:" + port + "/?action=command&command=get_model"));
    }

    @Test
    public void aCameraThatDoesNotAnswerGivesAnError() throws Exception {
        // The HTTP interface is started and then stopped, so the port is known but nothing answers
        // on it.
        Camera camera = Camera.add("48A2E6K00002", "0086", "01.19.20");
        int port = camera.startHttp();
        camera.stopHttp();

        // An unanswered command is reported as the pair ("error", -1) rather than as an exception,
        // and the raw download returns null.
        Pair<String, Object> reply = new DeviceDirectApi(port).sendCommand("get_brightness", null, null, true);
        assertEquals("error", reply.first);
        assertEquals(-1, reply.second);
        assertEquals(null, JWebClient.downloadAsStringWithoutEx("http://127.0.0.1:" + port + "/?action=command&command=get_model"));
    }

    @Test
    public void aLocalDeviceWithoutTlsIsAskedOverHttp() throws Exception {
        int port = Camera.add("48A2E6K00003", "0086", "01.19.21").startHttp();
        // The address is given as host:port; a camera served over plain HTTP must report that it
        // does not support TLS.
        LocalDevice device = new LocalDevice(RuntimeEnvironment.getApplication(), "127.0.0.1:" + port, "48A2E6K00003", "01.19.21");

        assertEquals(false, device.isSupportTLS());
        assertEquals("48A2E6K00003", device.getUuid());
        assertEquals("01.19.21", device.getFwVersion());
    }
}
