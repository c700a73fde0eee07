/*
 * Walks a camera's settings screen end to end in one long test, against a local CloudServer and
 * stub cameras from the Camera class. Two cameras are registered to the same key and the main
 * screen is built. The settings screen is first reached through one camera's live view, and later
 * built directly from an Intent carrying reg_id and go_to_sensor_settings. The helpers find rows
 * of camera_settings_list by the text1 title each row view shows and read its text2 value. answer
 * fills the latest dialog's camera_settings_value field and presses its positive button. tearDown
 * clears the device singleton, stops the server and clears the stub cameras.
 */
package com.calrizo.syvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ui.LiveMenuItem;

/**
 * A camera's settings screen, opened from its live view: two settings changed and held by the
 * camera, the sensor settings, a change to an unplugged camera failing, then the camera renamed and
 * removed, the main screen leaving its live view for the camera list.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsActivityTest {
    /**
     * Registration id of the camera under test; open passes it so each directly built screen
     * addresses this camera, not the second one.
     */
    private static final String REG_ID = "010086K0AABBCCDDEE71";
    /**
     * Started inside the test itself; tearDown stops it.
     */
    private CloudServer server;

    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
    }

    @Test
    public void settingsChangedOnTheCameraThenRenamedAndRemoved() throws Exception {
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        Camera camera = Camera.add(REG_ID, "0086", "01.19.20");
        // A second camera keeps the main list non-empty after the first is removed, which the end
        // of the test checks.
        Camera.add("010086K0AABBCCDDEE72", "0086", "01.19.20");
        addDevice(REG_ID, "Nursery");
        addDevice("010086K0AABBCCDDEE72", "Playroom");
        // keySettings is the key both devices were added under, so the main screen lists both.
        HubbleApplication.AppConfig.putString("string_PortalToken", "keySettings");
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        Loop.until(() -> cameraNames(main).size() == 2);

        // Opened from the camera's live view (its Settings button), over the main screen.
        CameraSettingsActivity settings = fromLiveView(main, cameraNames(main).indexOf("Nursery"));
        // The main screen is paused and stopped while settings is in front, and restarted only
        // after the removal.
        mainScreen.pause().stop();
        ListView rows = settings.findViewById(R.id.camera_settings_list);
        // Waiting on both 4 and 50 confirms the screen has read the camera before anything is
        // changed.
        Loop.until(() -> "4".equals(value(rows, "Brightness")) && "50".equals(value(rows, "Volume")));
        change(rows, "Brightness", "7");
        // Each change is confirmed by its toast before the next one starts, so the two requests
        // are not in flight together.
        Loop.until(() -> "Brightness changed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        change(rows, "Volume", "5");
        Loop.until(() -> "Volume changed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The camera holds the new values under its own keys, brightness and spk_volume, not under
        // the row titles.
        assertEquals("7", camera.settings.get("brightness"));
        assertEquals("5", camera.settings.get("spk_volume"));

        // The sensor settings, then the screen opened again shows what the camera holds.
        settings = open(true);
        ListView sensors = settings.findViewById(R.id.camera_settings_list);
        Loop.until(() -> "Off".equals(value(sensors, "Motion detection")));
        tap(sensors, "Motion detection");
        Loop.until(() -> "Motion detection changed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The tap toggles the row without a dialog; the camera stores 1 and the row then shows On.
        assertEquals("1", camera.settings.get("motion_detection"));
        assertEquals("On", value(sensors, "Motion detection"));
        // A fresh screen reading 7 and 5 shows the values came back from the camera, not from the
        // earlier screen.
        settings = open(false);
        ListView reread = settings.findViewById(R.id.camera_settings_list);
        Loop.until(() -> "7".equals(value(reread, "Brightness")) && "5".equals(value(reread, "Volume")));

        // Unplugged, the camera keeps its value and the screen tells of the failure.
        Camera.remove(REG_ID);
        // With the stub camera removed, this change to 2 is expected to fail.
        change(reread, "Brightness", "2");
        Loop.until(() -> "Brightness change failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The row keeps 7 instead of showing the 2 that was typed.
        assertEquals("7", value(reread, "Brightness"));

        settings.findViewById(R.id.camera_settings_rename).performClick();
        // The rename dialog uses the same camera_settings_value field, so answer serves it too;
        // the new name reaches both the main list and the settings header.
        answer("Bedroom");
        Loop.until(() -> cameraNames(main).contains("Bedroom"));
        assertEquals("Bedroom", ((TextView) settings.findViewById(R.id.camera_settings_name)).getText().toString());

        settings.findViewById(R.id.camera_settings_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Copied to an effectively final local because settings is reassigned above and so cannot
        // be captured by the lambda.
        CameraSettingsActivity removed = settings;
        Loop.until(removed::isFinishing);
        // Back on the main screen, the removed camera's live view has gone for the camera list.
        mainScreen.restart().resume();
        // On resume the main screen drops the removed camera's live view, shows
        // cannot_go_to_camera and lists only the other camera.
        Loop.until(() -> main.getVideoViewFragment() == null);
        assertEquals(main.getString(R.string.cannot_go_to_camera), String.valueOf(ShadowToast.getTextOfLatestToast()));
        Loop.until(() -> cameraNames(main).size() == 1);
        assertEquals("Playroom", cameraNames(main).get(0));
        // The recorded analytics events are expected to include 3025 after the removal.
        assertTrue(HubbleApplication.getAnalyticsManager().getRecordedEvents().toString().contains("3025"));
    }

    /**
     * Registers a device under keySettings with the name and registration_id fields the endpoint
     * is given.
     */
    private void addDevice(String regId, String name) {
        JsonObject record = new JsonObject();
        record.addProperty("name", name);
        record.addProperty("registration_id", regId);
        DevicesEndpoints.addDevice(server, "keySettings", record);
    }

    /** Opens the live view of the listed camera at the position and presses its Settings button. */
    private static CameraSettingsActivity fromLiveView(MainActivity main, int position) throws InterruptedException {
        android.view.ViewGroup content = main.findViewById(R.id.main_content);
        // The camera list is taken as the last child of main_content.
        ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
        // The same value is passed as position and id, opening the live view of the camera at that
        // position.
        list.performItemClick(list, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        GridView menu = main.getVideoViewFragment().getView().findViewById(R.id.slide_content);
        Loop.until(() -> menu.getAdapter() != null); // the menu comes with the stream
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The view for the item equal to LiveMenuItem.SETTINGS is built from the adapter and
            // clicked, as a tap on it would be.
            if (menu.getAdapter().getItem(i) == LiveMenuItem.SETTINGS) menu.getAdapter().getView(i, null, menu).performClick();
        }
        // Robolectric only records the started Intent; the settings activity is built from it so
        // it gets the extras the live view set.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CameraSettingsActivity.class, intent).setup().get();
    }

    private static CameraSettingsActivity open(boolean sensors) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingsActivity.class)
                .putExtra("reg_id", REG_ID).putExtra("go_to_sensor_settings", sensors);
        return Robolectric.buildActivity(CameraSettingsActivity.class, intent).setup().get();
    }

    /** The camera names the main screen lists. */
    private static java.util.List<String> cameraNames(MainActivity main) {
        // Collects the items of each ListView directly in main_content as strings; with no list it
        // returns an empty list.
        java.util.List<String> names = new java.util.ArrayList<>();
        android.view.ViewGroup content = main.findViewById(R.id.main_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ListView) {
                ListView list = (ListView) content.getChildAt(i);
                for (int j = 0; j < list.getAdapter().getCount(); j++) names.add(String.valueOf(list.getAdapter().getItem(j)));
            }
        }
        return names;
    }

    /** The value a row shows next to its title, as the list draws it. */
    private static String value(ListView rows, String title) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built fresh by getView with a null convertView, so the text is what the
            // adapter would draw now.
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            if (title.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                return ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
            }
        }
        // null when no row has the title, so a wait comparing with equals keeps waiting instead of
        // throwing.
        return null;
    }

    private static void tap(ListView rows, String title) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(android.R.id.text1)).getText().toString())) {
                // Only the first row with the title is clicked; if none matches, an AssertionError
                // names the title.
                rows.performItemClick(rows, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void change(ListView rows, String title, String value) {
        tap(rows, title);
        answer(value);
    }

    /** Types the answer into the shown dialog and confirms it. */
    private static void answer(String text) {
        // The latest dialog must be an AlertDialog holding camera_settings_value, or the casts
        // fail.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.camera_settings_value)).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
