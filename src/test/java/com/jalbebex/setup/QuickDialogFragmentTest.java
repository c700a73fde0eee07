package com.jalbebex.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.app.Dialog;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrizo.syvalia.ui.MainActivity;
import com.calrizo.syvalia.ui.NonConnectedDashboardFragment;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.syvalia.AppRun;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;
import com.syvalia.testing.Loop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The quick setup of a camera that is not online, opened from the dashboard's "Add camera": its
 * instructions, then the search for the camera's own Wi-Fi: a camera not found, or a camera found
 * and set up on the home Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickDialogFragmentTest {
    private static final String REG_ID = "010086K0AABBCCDDEE81";
    private CloudServer server;
    private MainActivity activity;
    private Camera pairing;

    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
        if (pairing != null) pairing.stopHttp();
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        AppRun.texts(root, out);
        return out;
    }

    /** Signs in a user with one camera that is offline, and opens its quick setup from the dashboard. */
    private QuickDialogFragment openSetup() throws Exception {
        return openSetup(REG_ID);
    }

    private QuickDialogFragment openSetup(String regId) throws Exception {
        server = CloudServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((HubbleApplication) app).configureBootStrapURL(server.url());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_SETTINGS);
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", regId);
        DevicesEndpoints.addDevice(server, "keySetup", record); // offline: no camera plugged in
        HubbleApplication.AppConfig.putString("string_PortalToken", "keySetup");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Loop.until(() -> ((ViewGroup) activity.findViewById(R.id.main_content)).getChildCount() > 2);
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = activity.findViewById(R.id.non_connected_grid_view);
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, last);
        shadowOf(Looper.getMainLooper()).idle();
        NonConnectedDialogFragment choose = (NonConnectedDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NonConnectedDialogFragment");
        ListView cameras = choose.getView().findViewById(R.id.non_connected_camera_list);
        cameras.performItemClick(cameras.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (QuickDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(QuickDialogFragment.class.getSimpleName());
    }

    private String status(QuickDialogFragment setup) {
        TextView status = setup.getView().findViewById(R.id.quick_setup_progress_status_tv);
        return status == null ? null : status.getText().toString();
    }

    private static boolean onlineCamera(String regId) {
        try {
            for (Device device : (List<Device>) DeviceSingleton.getInstance().update(false).get()) {
                if (regId.equals(device.getProfile().getRegistrationId()) && device.getProfile().isAvailable()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void instructionsThenCameraNotFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QuickDialogFragment setup = openSetup();
        View view = setup.getView();
        assertTrue(texts(view).toString(), texts(view).get(0).startsWith("Put the camera in pairing mode"));

        // No camera's Wi-Fi is in the phone's scan: the camera is not found, and can be retried.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        view.findViewById(R.id.connect_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.setup_device_error),
                status(setup));
        assertEquals(View.VISIBLE, view.findViewById(R.id.retry_button).getVisibility());
    }

    @Test
    public void aModelWithWifiOrLanSetupShowsTheChoiceOnce() throws Exception {
        QuickDialogFragment setup = openSetup("010072K0AABBCCDDEE82");
        ViewGroup root = setup.getView().findViewById(R.id.main_quick_setup_linear_layout);
        assertEquals(1, root.getChildCount());
        assertEquals(activity.getString(R.string.quick_setup_wifi_mode),
                ((TextView) root.findViewById(R.id.wifi_mode_tv)).getText().toString());
    }

    /**
     * The camera's Wi-Fi is found: the camera gets the account token and shows the routers it
     * sees; a password too short for WPA is refused, the right one goes to the camera, which joins
     * the home network, and once the cloud reports it online the setup shows success and the
     * user's cameras list it online.
     */
    @Test
    public void foundCameraSetUpWithHomeWifiPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QuickDialogFragment setup = openSetup();
        pairing = new Camera(REG_ID, "0086", "01.02.03"); // in pairing mode: not on the cloud yet
        pairing.settings.put("rt_list", "<wl><w><s>HomeNet</s><a>WPA2-PSK</a></w></wl>");
        HubbleApplication.AppConfig.putString("string_CameraSetupAddress", "localhost:" + pairing.startHttp());
        ScanResult cameraWifi = new ScanResult();
        cameraWifi.SSID = "CameraHD-0086-AABBCC";
        cameraWifi.BSSID = "00:11:22:33:44:55";
        cameraWifi.capabilities = "[ESS]";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(cameraWifi));
        setup.getView().findViewById(R.id.connect_button).performClick();
        Loop.until(() -> setup.getView().findViewById(R.id.recommended_wifi_list) != null);
        assertEquals("keySetup", pairing.settings.get("server_auth"));

        ListView routers = setup.getView().findViewById(R.id.recommended_wifi_list);
        routers.performItemClick(routers.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.et_dialog_passwod);
        View submit = dialog.findViewById(R.id.tv_dialog_submit);
        password.setText("abc");
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertTrue(dialog.isShowing());
        assertNull(pairing.settings.get("wireless_setup"));

        password.setText("secret123");
        submit.performClick();
        assertFalse(dialog.isShowing());
        Loop.until(() -> Camera.find(REG_ID) == pairing);
        assertTrue(pairing.settings.get("wireless_setup").contains("HomeNetsecret123"));
        Loop.until(() -> activity.getString(R.string.pairing_in_progress).equals(status(setup)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Loop.until(() -> activity.getString(R.string.congratulations_you_have_successfully_setup_your_hubble_camera)
                .equals(status(setup)));

        // The user's cameras, loaded again as the main screen loads them, now hold it online (the
        // rename that follows success reloads them too: asked again until both are done).
        Loop.until(() -> onlineCamera(REG_ID));

        // Closed, the setup tells the main screen, which reads its cameras again and drops the
        // dashboard for a user without an online camera.
        setup.dismiss();
        Loop.until(() -> activity.getSupportFragmentManager().findFragmentByTag(NonConnectedDashboardFragment.TAG) == null);
    }
}
