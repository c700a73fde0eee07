/*
 * Checks the app's upgrade check and its log upload against a CloudServer that each test starts
 * afresh. setUp starts the server, points the API client's URL at it, signs up a user and saves
 * the returned key as the portal token, so the services run below act as that user; tearDown stops
 * the server. The upgrade tests first publish an upgrade file through AppServicesEndpoints. They
 * then run AppUpgradeService, the main screen or ForceUpgradeManager, and wait on a config flag, a
 * dialog or a finished request. The upload test reads back the log the server received.
 */
package com.syvalia;

import static com.syvalia.AppServicesTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calrizo.syvalia.ui.MainActivity;

import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.configuration.ForceUpgradeManager;
import com.syvalia.stubs.cloud.AppServicesEndpoints;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The app upgrade check against the published upgrade file, and the app log upload. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeAndLogUploadTest {

    /**
     * A new server for each test, started in setUp.
     */
    private CloudServer server;
    /**
     * The API key from signUp, kept because the release-file test passes it to
     * registerForForceUpgrade.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // The URL is set before signing up, so the services under test send their requests to this
        // server.
        Config.setApiServerUrl(server.url());
        token = AppServicesTestSupport.signUp(server, "ann");
        HubbleApplication.AppConfig.putString("string_PortalToken", token);
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here.
        server.stop();
    }

    @Test
    public void expiringVersionMustUpgradeAndIsNotAskedAgainAtOnce() throws Exception {
        // The current version is newer than the single previous entry, which is marked forceupdate
        // YES and has an expire value and two expireInfo lines; the assertions below rely on the
        // installed app matching that entry.
        AppServicesEndpoints.publish(server, "Uno/Android/ForceAppUpgrade.json",
                "{\"currentAppversion\":{\"version\":\"6.6.0\",\"update\":[\"Faster live view\"]},"
                        + "\"previousAppVersions\":[{\"version\":\"6.5.70\",\"forceupdate\":\"YES\",\"expire\":\"2027.01.31\","
                        + "\"frequency\":\"3\",\"expireInfo\":[\"This version stops working on\",\"Please update.\"]}]}");
        // onHandleWork is called directly, so the check runs now and is not left to a scheduler.
        // Its network reply arrives on another thread, hence the await.
        AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class).create().get();
        service.onHandleWork(new Intent(AppUpgradeService.JOB_APP_UPGRADE_SERVICE));
        // The upgrade_required flag is the sign that the service has handled the reply.
        await(() -> HubbleApplication.AppConfig.getBoolean("upgrade_required", false));

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The upgrade broadcast is expected to be the latest one sent.
        Intent upgrade = sent.get(sent.size() - 1);
        assertEquals("broadcast_app_upgrade", upgrade.getAction());
        // The default of true makes this fail if the extra is missing; a forced upgrade offers no
        // skip.
        assertFalse(upgrade.getBooleanExtra("upgrade_skip_option", true));
        // The expire value is appended to the first expireInfo line, with its dots turned into
        // dashes; the second line passes through unchanged.
        assertArrayEquals(new String[]{"This version stops working on 2027-01-31", "Please update."},
                upgrade.getStringArrayExtra("upgrade_expire_info"));

        // A second check made at once with the same file must not broadcast again, so the count is
        // taken first.
        int count = sent.size();
        service.onHandleWork(new Intent(AppUpgradeService.JOB_APP_UPGRADE_SERVICE));
        // The sleep gives the second check's reply time to arrive, and the await lets Loop.until
        // run the looper before the broadcasts are counted again.
        Thread.sleep(300);
        await(() -> true);
        assertEquals(count, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void mainScreenChecksAndShowsTheForcedUpgradeWithoutSkip() throws Exception {
        AppServicesEndpoints.publish(server, "Uno/Android/ForceAppUpgrade.json",
                "{\"currentAppversion\":{\"version\":\"6.6.0\",\"update\":[]},\"previousAppVersions\":[{\"version\":\"6.5.70\","
                        + "\"forceupdate\":\"YES\",\"expire\":\"2027.01.31\",\"frequency\":\"3\",\"expireInfo\":[\"Ends on\",\"Update.\"]}]}");
        // Setting up the main screen leaves this job pending with the JobScheduler.
        Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class)).getPendingJob(0x110));

        // The check is run by hand here rather than through the pending job.
        Robolectric.buildService(AppUpgradeService.class).create().get()
                .onHandleWork(new Intent(AppUpgradeService.JOB_APP_UPGRADE_SERVICE));
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the expireInfo lines joined by a newline, with the reformatted expire
        // value appended to the first line.
        assertEquals("Ends on 2027-01-31\nUpdate.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // The negative button is gone, so a forced upgrade cannot be put off.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void noUpgradeReminderIsSetWhileTheInstalledVersionIsCurrent() throws Exception {
        AppServicesEndpoints.publish(server, "Uno/Android/ForceAppUpgrade.json",
                "{\"currentAppversion\":{\"version\":\"6.5.70\",\"update\":[]}}");
        // The release file names the same version the upgrade file lists as current, with a
        // far-off due date.
        AppServicesEndpoints.publish(server, "release",
                "{\"Version\":\"6.5.70\",\"Due_Date\":\"31-12-2099\",\"Application_name\":\"Syvalia\"}");
        AtomicBoolean fileRead = new AtomicBoolean();
        // The Volley queue's finished-request listener is the only sign that
        // registerForForceUpgrade has fetched the release file.
        NetworkManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestFinishedListener(
                request -> {
                    if (request.getUrl().contains("/v1/app_files?path=release")) fileRead.set(true);
                });

        new ForceUpgradeManager(RuntimeEnvironment.getApplication()).registerForForceUpgrade("release", token);
        await(fileRead::get);
        // With the installed version current, no reminder alarm may be set.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void troubleshootingLogIsUploaded() throws Exception {
        // onHandleWork is called directly with the troubleshooting JSON and the MAC extra.
        Robolectric.buildService(AppLogUploadService.class).create().get().onHandleWork(
                new Intent(AppLogUploadService.JOB_APP_LOG_UPLOAD_SERVICE)
                        .putExtra(AppLogUploadService.TROUBLESHOOTING_INFO, "{\"wifi\":\"weak\"}")
                        .putExtra(AppLogUploadService.MAC_ADDR, "AABBCCDDEEFF"));
        // The await below polls this same map, so the test depends on it filling as uploads reach
        // the server.
        Map<String, byte[]> logs = AppServicesEndpoints.appLogs(server);
        await(() -> !logs.isEmpty());
        Map.Entry<String, byte[]> log = logs.entrySet().iterator().next();
        // The stored name starts with the MAC extra and a dash; the rest of the name is not
        // checked.
        assertTrue(log.getKey().startsWith("AABBCCDDEEFF-"));
        // The body is the troubleshooting JSON, byte for byte, read as UTF-8.
        assertEquals("{\"wifi\":\"weak\"}", new String(log.getValue(), StandardCharsets.UTF_8));
    }
}
