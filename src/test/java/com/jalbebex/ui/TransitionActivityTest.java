/*
 * Tests TransitionActivity in two modes. With FW_UPGRADE_REQ and a registration id it offers a
 * firmware upgrade. Without them it offers the companion app from the store and records in
 * preferences that it was shown. The upgrade test seeds a local server with a device record and
 * published OTA files, starts a local Camera with an HTTP port, and follows the upgrade click
 * through OtaActivity until the camera reports the new version. Other tests cover a signature file
 * that does not match the package, an unregistered camera, and CheckFirmwareUpdateTask's answers
 * for a current version and an unknown model.
 */
package com.jalbebex.ui;

import static com.syvalia.AppServicesTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import base.hubble.IAsyncTaskCommonHandler;

import com.google.gson.JsonObject;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.ota.OtaActivity;
import com.jalbebex.registration.tasks.CheckFirmwareUpdateResult;
import com.jalbebex.registration.tasks.CheckFirmwareUpdateTask;
import com.syvalia.AppRun;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.AppServicesEndpoints;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

/**
 * The firmware upgrade prompt of a camera, and the prompt to get the companion app; the firmware
 * check offers only a newer version, for a model it knows.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionActivityTest {
    /**
     * Used for the Camera and the device record. The id ending in 99 below is registered nowhere.
     */
    private static final String REG_ID = "010068K0AABBCCDDEE41";
    private CloudServer server;

    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        // Some tests never start a server, so it may still be null here.
        if (server != null) server.stop();
        // Removes the cameras registered by Camera.add so that the next test starts with none.
        Camera.clear();
    }

    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The SHA-512 of the text in hex: the signature the camera stand-in checks a package with. */
    private static String sha512(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Each byte becomes two lowercase hex digits, with a negative byte formatted unsigned.
            // The 64-byte digest gives 128 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void upgradeChecksTheOtaServerAndFlashesTheCamera() throws Exception {
        server = AppRun.startServer();
        Camera camera = Camera.add(REG_ID, "0068", "02.10.00");
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", REG_ID);
        JsonObject location = new JsonObject();
        // startHttp returns the camera's port, and the record's local_ip carries it so the app
        // reaches the camera on the local host.
        location.addProperty("local_ip", "127.0.0.1:" + camera.startHttp());
        record.add("device_location", location);
        DevicesEndpoints.addDevice(server, "keyOta", record);
        DeviceSingleton.getInstance().init("keyOta", RuntimeEnvironment.getApplication(), null, "0068:21000", null);
        // Waits up to 20 seconds for the device list, so TransitionActivity can find REG_ID when
        // it starts.
        DeviceSingleton.getInstance().update(false).get(20, TimeUnit.SECONDS);
        // The trailing newline is expected to be ignored, since the result's version must be
        // exactly "02.11.00".
        AppServicesEndpoints.publish(server, "ota1/0068_patch/version.txt", "02.11.00\n");
        AppServicesEndpoints.publish(server, "ota1/0068_patch/0068-02.11.00.fw.pkg2", "firmware 02.11.00");
        // The signature is the hash of the exact package text, so the camera accepts this package.
        AppServicesEndpoints.publish(server, "ota1/0068_patch/0068-02.11.00.sig", sha512("firmware 02.11.00"));

        Intent start = new Intent(RuntimeEnvironment.getApplication(), TransitionActivity.class)
                .putExtra(TransitionActivity.FW_UPGRADE_REQ, true).putExtra(TransitionActivity.REG_ID, REG_ID);
        ActivityController<TransitionActivity> controller = Robolectric.buildActivity(TransitionActivity.class, start).setup();
        TransitionActivity transition = controller.get();
        assertEquals(transition.getString(R.string.app_upgrade_transition), text(transition, R.id.tranition_instruction).getText().toString());
        Button button = transition.findViewById(R.id.download_btn);
        assertEquals(transition.getString(R.string.upgrade_now), button.getText().toString());

        button.performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still returns it.
        await(() -> shadowOf(transition).peekNextStartedActivity() != null);
        Intent ota = shadowOf(transition).getNextStartedActivity();
        assertEquals(OtaActivity.class.getName(), ota.getComponent().getClassName());
        CheckFirmwareUpdateResult result = (CheckFirmwareUpdateResult) ota.getSerializableExtra("checkfwupgraderesult");
        assertEquals("02.11.00", result.getNewFirmwareVersion());
        assertEquals(server.url() + "/ota1/0068_patch/0068-02.11.00.fw.pkg2", result.getFwBinaryUrl());

        // The test starts OtaActivity itself with the same intent, because Robolectric does not
        // launch it.
        OtaActivity upgrade = Robolectric.buildActivity(OtaActivity.class, ota).setup().get();
        assertEquals(upgrade.getString(R.string.ota_new_firmware, "02.11.00", "02.10.00"),
                text(upgrade, R.id.ota_status).getText().toString());
        upgrade.findViewById(R.id.ota_done_button).performClick();
        // Progress text containing "%" shows that flashing is under way. The activity then
        // finishes with RESULT_OK, and the camera reports 02.11.00.
        await(() -> text(upgrade, R.id.ota_status).getText().toString().contains("%"));
        await(upgrade::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
        assertEquals("02.11.00", camera.firmwareVersion);

        // Back from the upgrade, the screen offers the companion app instead.
        shadowOf(transition).receiveResult(ota, Activity.RESULT_OK, null);
        assertEquals(transition.getString(R.string.app_transition_msg9), text(transition, R.id.tranition_instruction).getText().toString());
        // The button object is the same one as before the upgrade, and only its text changes.
        assertEquals(transition.getString(R.string.download_now), button.getText().toString());
    }

    @Test
    public void cameraRefusesAFirmwareWhoseSignatureDoesNotMatch() throws Exception {
        server = AppRun.startServer();
        Camera camera = Camera.add(REG_ID, "0068", "02.10.00");
        AppServicesEndpoints.publish(server, "ota1/0068_patch/0068-02.11.00.fw.pkg2", "firmware 02.11.00");
        // The signature is the hash of a different text, so it cannot match the package.
        AppServicesEndpoints.publish(server, "ota1/0068_patch/0068-02.11.00.sig", sha512("firmware 02.10.99"));
        // The firmware check is skipped: the result is built directly and given the local camera's
        // address.
        CheckFirmwareUpdateResult found = new CheckFirmwareUpdateResult("02.10.00", "02.11.00",
                server.url() + "/ota1/0068_patch/0068-02.11.00.fw.pkg2", server.url() + "/ota1/0068_patch/0068-02.11.00.sig");
        found.setInetAddress("127.0.0.1:" + camera.startHttp());

        OtaActivity upgrade = Robolectric.buildActivity(OtaActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtaActivity.class)
                .putExtra("checkfwupgraderesult", found)).setup().get();
        upgrade.findViewById(R.id.ota_done_button).performClick();
        String refused = upgrade.getString(R.string.ota_refused);
        await(() -> refused.equals(text(upgrade, R.id.ota_status).getText().toString()));
        // After the refusal, the same button closes the screen with RESULT_CANCELED, and the
        // camera keeps 02.10.00.
        upgrade.findViewById(R.id.ota_done_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upgrade).getResultCode());
        assertEquals("02.10.00", camera.firmwareVersion);
    }

    @Test
    public void transitionPromptOpensTheStoreAndIsRecordedAsShown() {
        TransitionActivity transition = Robolectric.buildActivity(TransitionActivity.class).setup().get();
        // Starting with no extras is enough to set app_transition_shown in the "app_config"
        // preferences.
        assertTrue(transition.getSharedPreferences("app_config", 0).getBoolean("app_transition_shown", false));
        assertEquals(transition.getString(R.string.app_transition_msg9), text(transition, R.id.tranition_instruction).getText().toString());

        transition.findViewById(R.id.download_btn).performClick();
        Intent store = shadowOf(transition).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalbebex.care", store.getDataString());
        transition.findViewById(R.id.close_img).performClick();
        assertTrue(transition.isFinishing());
    }

    @Test
    public void upgradeOfAnUnknownCameraClosesAtOnce() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TransitionActivity.class)
                .putExtra(TransitionActivity.FW_UPGRADE_REQ, true).putExtra(TransitionActivity.REG_ID, "010068K0AABBCCDDEE99");
        // An id with no loaded device makes the screen finish during setup itself.
        assertTrue(Robolectric.buildActivity(TransitionActivity.class, start).setup().get().isFinishing());
    }

    @Test
    public void firmwareCheckFindsNothingNewerAndRefusesAnUnknownModel() throws Exception {
        server = AppRun.startServer();
        AppServicesEndpoints.publish(server, "ota1/0068_patch/version.txt", "02.10.00");
        // Each task's result is stored by index: 0 for model 0068 and 1 for 9999. The final copy
        // `at` is needed for the callback to capture it.
        Object[] found = new Object[2];
        for (int i = 0; i < 2; i++) {
            final int at = i;
            // The current version 02.10.00 is the same as the published one, so it is not newer.
            new CheckFirmwareUpdateTask("key", REG_ID, "02.10.00", i == 0 ? "0068" : "9999", null, new IAsyncTaskCommonHandler() {
                public void onPreExecute() {
                }

                public void onPostExecute(Object result) {
                    found[at] = result;
                }

                public void onCancelled() {
                }
            }, false, false).execute();
        }
        await(() -> found[0] != null && found[1] != null);
        assertFalse(((CheckFirmwareUpdateResult) found[0]).isHaveNewFirmwareVersion());
        // For the unknown model, an IllegalArgumentException arrives as the task's result rather
        // than being thrown.
        assertTrue(found[1] instanceof IllegalArgumentException);
    }
}
