/*
 * Drives MainActivity under Robolectric against a stub cloud server to check when the dashboard
 * for a user without a connected camera appears and how it behaves. Each test starts its own
 * CloudServer and points the application's bootstrap URL at it. It then registers devices for an
 * API key and opens the activity with that key through open. The device registry, the stub camera
 * list and the server are process-wide state, so tearDown clears all three after every test. Each
 * test must therefore assign server before it ends.
 */
package com.calrizo.syvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.setup.NonConnectedDialogFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Where no camera is online, the main screen shows the dashboard for a user without a connected
 * camera; its "Add camera" tile lists the cameras to set up, and asks for Wi-Fi when it is off.
 */
@RunWith(RobolectricTestRunner.class)
public class NonConnectedDashboardTest {
    private CloudServer server;

    @After
    public void tearDown() {
        // DeviceSingleton and Camera keep their contents across tests in the same process;
        // clearing them stops a device or camera added by one test from appearing in the next.
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
    }

    /**
     * Stores the key where the app reads its portal token before the activity is built, so the
     * launch sees it. It then waits until main_content holds more than two children and drains the
     * main looper, so posted work such as fragment transactions has run before the caller inspects
     * the UI.
     */
    private MainActivity open(String apiKey) throws Exception {
        HubbleApplication.AppConfig.putString("string_PortalToken", apiKey);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Loop.until(() -> ((android.view.ViewGroup) activity.findViewById(R.id.main_content)).getChildCount() > 2);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Builds the smallest device record the stub devices endpoint takes, a name and a registration
     * id, and registers it on the stub server under apiKey.
     */
    private void addDevice(String apiKey, String regId, String name) {
        JsonObject record = new JsonObject();
        record.addProperty("name", name);
        record.addProperty("registration_id", regId);
        DevicesEndpoints.addDevice(server, apiKey, record);
    }

    @Test
    public void offlineCameraIsOfferedForSetupAndWifiIsAskedFor() throws Exception {
        // The server and bootstrap URL are set up before any device is added or the activity is
        // opened, so the app's device fetch reaches the stub.
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        addDevice("keyOffline", "010086K0AABBCCDDEE41", "Nursery"); // no camera plugged in: offline
        MainActivity activity = open("keyOffline");

        // The dashboard fragment is present because the only registered device has no stub camera
        // behind it.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(NonConnectedDashboardFragment.TAG));
        GridView grid = activity.findViewById(R.id.non_connected_grid_view);
        // The Add camera tile is the grid's last item, so its index is the adapter count minus
        // one.
        int last = grid.getAdapter().getCount() - 1;
        assertEquals(activity.getString(R.string.add_camera),
                ((NonConnectedDeviceList) grid.getAdapter().getItem(last)).getName());
        // performItemClick takes the child view, the position and an id; the position is passed as
        // the id as well.
        grid.performItemClick(grid.getChildAt(last), last, last);
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the tile shows NonConnectedDialogFragment under its class-name tag, with one row
        // per offline camera, shown by name.
        NonConnectedDialogFragment dialog = (NonConnectedDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NonConnectedDialogFragment");
        ListView cameras = dialog.getView().findViewById(R.id.non_connected_camera_list);
        assertEquals(1, cameras.getAdapter().getCount());
        assertEquals("Nursery", cameras.getAdapter().getItem(0));

        // With Wi-Fi off, choosing the camera closes the dialog and offers to turn Wi-Fi on.
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Robolectric's WifiManager keeps this flag in memory, so the app's next Wi-Fi check reads
        // it as off.
        wifi.setWifiEnabled(false);
        cameras.performItemClick(cameras, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // If choosing the camera showed no AlertDialog, this returns null and the next line
        // throws.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.wifi_is_disabled_please_turn_on_wifi_to_add_camera),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The dialog fragment has been removed from the manager, not just hidden behind the alert.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("NonConnectedDialogFragment"));
    }

    @Test
    public void dismissedPromoStaysHiddenUntilANewVersion() throws Exception {
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        // The promo comes from the remote_config preferences: one item at version 3. It is written
        // with commit, which is synchronous, so the value is stored before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("non_connected_promo_json", "{\"number_of_item\":1,\"version\":3,"
                        + "\"data\":[{\"title\":\"Night vision\",\"content\":\"See at night\"}]}").commit();
        MainActivity activity = open("keyPromo");
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.camera_promo_view_pager).getVisibility());
        // The single item's title fills the header.
        assertEquals("Night vision", ((TextView) activity.findViewById(R.id.text_header)).getText().toString());
        // Dismissing hides the pager at once; no looper idle is needed before the check.
        activity.findViewById(R.id.text_dismiss).performClick();
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.camera_promo_view_pager).getVisibility());

        // A later run: the dismissed version stays hidden.
        com.jalbebex.cache.UserProperty.getInstance().setPromoDiscardVersion(0);
        // The first activity is finished and the devices cleared so the second open runs like a
        // fresh launch, while the server and its keyPromo device stay.
        activity.finish();
        DeviceSingleton.getInstance().clearDevices();
        MainActivity again = open("keyPromo");
        // Still GONE, since the promo version is still 3.
        assertEquals(android.view.View.GONE, again.findViewById(R.id.camera_promo_view_pager).getVisibility());
    }

    @Test
    public void anOnlineCameraShowsNoDashboard() throws Exception {
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        // The stub camera for this registration id makes the device online, unlike the offline
        // test, which adds none.
        Camera.add("010086K0AABBCCDDEE42", "0086", "01.19.20");
        addDevice("keyOnline", "010086K0AABBCCDDEE42", "Hall");
        MainActivity activity = open("keyOnline");
        // No dashboard fragment is added when a camera is online.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(NonConnectedDashboardFragment.TAG));
    }
}
