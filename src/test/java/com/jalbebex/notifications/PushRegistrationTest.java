package com.jalbebex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.notification.AppInfo;
import com.syvalia.stubs.cloud.AppServicesEndpoints;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Registering the signed-in app for push with the cloud, and removing it. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private CloudServer server;
    private Context context;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        context = RuntimeEnvironment.getApplication();
        token = signUp();
        HubbleApplication.AppConfig.putString("string_PortalToken", token);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String signUp() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v1/users/register.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"name\":\"ann\",\"email\":\"ann@example.com\",\"password\":\"secret1\",\"password_confirmation\":\"secret1\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return reply.getAsJsonObject("data").get("authentication_token").getAsString();
        }
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private int appId() {
        return HubbleApplication.AppConfig.getInt("long_push_notification_app_id", -1);
    }

    @Test
    public void registerThenUnregister() throws Exception {
        NotificationUtils.registerNotification(context, true);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        assertNotNull(shadowOf(scheduler).getPendingJob(11200));

        AppInfo info = new AppInfo();
        info.setAccessToken(token);
        info.setAppName("com.syvalia-Robolectric");
        info.setDeviceUniqueId("device-1");
        info.setAppVersion("6.5.70");
        info.setAppUniqueId("syvalia");
        Robolectric.buildService(RegisterFCMIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra(HubbleGCMManager.APP_INFO, info));
        await(() -> appId() != -1);

        AppServicesEndpoints.App app = AppServicesEndpoints.apps(server).get(appId());
        assertEquals("com.syvalia-Robolectric", app.name);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), app.registrationId);

        NotificationUtils.unRegisterNotification(context, token);
        assertNotNull(shadowOf(scheduler).getPendingJob(11201));
        Robolectric.buildService(UnRegisterFCMIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra(HubbleGCMManager.APP_ID, app.id)
                        .putExtra(HubbleGCMManager.ACCESS_TOKEN, token));
        await(() -> AppServicesEndpoints.apps(server).isEmpty());
        assertEquals(-1, appId());
    }
}
