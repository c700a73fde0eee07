package com.syvalia;

import static com.syvalia.AppServicesTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.stubs.cloud.AppServicesEndpoints;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** The app upgrade check against the published upgrade file, and the app log upload. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeAndLogUploadTest {

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        HubbleApplication.AppConfig.putString("string_PortalToken", AppServicesTestSupport.signUp(server, "ann"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void expiringVersionMustUpgradeAndIsNotAskedAgainAtOnce() throws Exception {
        AppServicesEndpoints.publish(server, "Uno/Android/ForceAppUpgrade.json",
                "{\"currentAppversion\":{\"version\":\"6.6.0\",\"update\":[\"Faster live view\"]},"
                        + "\"previousAppVersions\":[{\"version\":\"6.5.70\",\"forceupdate\":\"YES\",\"expire\":\"2027.01.31\","
                        + "\"frequency\":\"3\",\"expireInfo\":[\"This version stops working on\",\"Please update.\"]}]}");
        AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class).create().get();
        service.onHandleWork(new Intent(AppUpgradeService.JOB_APP_UPGRADE_SERVICE));
        await(() -> HubbleApplication.AppConfig.getBoolean("upgrade_required", false));

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent upgrade = sent.get(sent.size() - 1);
        assertEquals("broadcast_app_upgrade", upgrade.getAction());
        assertFalse(upgrade.getBooleanExtra("upgrade_skip_option", true));
        assertArrayEquals(new String[]{"This version stops working on 2027-01-31", "Please update."},
                upgrade.getStringArrayExtra("upgrade_expire_info"));

        int count = sent.size();
        service.onHandleWork(new Intent(AppUpgradeService.JOB_APP_UPGRADE_SERVICE));
        Thread.sleep(300);
        await(() -> true);
        assertEquals(count, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void troubleshootingLogIsUploaded() throws Exception {
        Robolectric.buildService(AppLogUploadService.class).create().get().onHandleWork(
                new Intent(AppLogUploadService.JOB_APP_LOG_UPLOAD_SERVICE)
                        .putExtra(AppLogUploadService.TROUBLESHOOTING_INFO, "{\"wifi\":\"weak\"}")
                        .putExtra(AppLogUploadService.MAC_ADDR, "AABBCCDDEEFF"));
        Map<String, byte[]> logs = AppServicesEndpoints.appLogs(server);
        await(() -> !logs.isEmpty());
        Map.Entry<String, byte[]> log = logs.entrySet().iterator().next();
        assertTrue(log.getKey().startsWith("AABBCCDDEEFF-"));
        assertEquals("{\"wifi\":\"weak\"}", new String(log.getValue(), StandardCharsets.UTF_8));
    }
}
