package com.jalbebex.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.calrizo.syvalia.ui.MainActivity;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The quick setup of a camera that is not online, opened from the dashboard's "Add camera": its
 * instructions, then the search for the camera's own Wi-Fi, which reports a camera not found.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickDialogFragmentTest {
    private static final String REG_ID = "010086K0AABBCCDDEE81";
    private CloudServer server;

    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        AppRun.texts(root, out);
        return out;
    }

    @Test
    public void instructionsThenCameraNotFound() throws Exception {
        server = CloudServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((HubbleApplication) app).configureBootStrapURL(server.url());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_SETTINGS);
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "keySetup", record); // offline: no camera plugged in
        HubbleApplication.AppConfig.putString("string_PortalToken", "keySetup");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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

        QuickDialogFragment setup = (QuickDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(QuickDialogFragment.class.getSimpleName());
        View view = setup.getView();
        assertTrue(texts(view).toString(), texts(view).get(0).startsWith("Put the camera in pairing mode"));

        // No camera's Wi-Fi is in the phone's scan: the camera is not found, and can be retried.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        view.findViewById(R.id.connect_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.setup_device_error),
                ((android.widget.TextView) view.findViewById(R.id.quick_setup_progress_status_tv)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.retry_button).getVisibility());
    }
}
