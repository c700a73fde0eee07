/*
 * Tests run against a stub CloudServer with a signed-up user whose token is stored as the portal
 * token. Registration goes from NotificationUtils, which schedules job 11200, to
 * RegisterFCMIntentService, which registers with the cloud and stores the app id. Unregistering
 * schedules job 11201, and UnRegisterFCMIntentService removes the app. The stored
 * "long_push_notification_app_id" is -1 while no app is registered.
 */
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
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.networkinterface.app.AppManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.RegNotification;
import com.jalbebex.framework.service.notification.AppInfo;
import com.syvalia.stubs.cloud.AccountEndpoints;
import com.syvalia.stubs.cloud.AppServicesEndpoints;
import com.syvalia.AppServicesTestSupport;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


/** Registering the signed-in app for push with the cloud, and removing it. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private CloudServer server;
    private Context context;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // The API URL must point at the stub server before signUp and any later cloud call.
        Config.setApiServerUrl(server.url());
        context = RuntimeEnvironment.getApplication();
        token = AppServicesTestSupport.signUp(server, "ann");
        HubbleApplication.AppConfig.putString("string_PortalToken", token);
    }

    @After
    public void tearDown() {
        server.stop();
    }



    /**
     * Returns the stored push app id, with -1 meaning no app is registered.
     */
    private int appId() {
        return HubbleApplication.AppConfig.getInt("long_push_notification_app_id", -1);
    }

    @Test
    public void registerThenUnregister() throws Exception {
        NotificationUtils.registerNotification(context, true);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // registerNotification only schedules job 11200, so the test then runs the work itself by
        // calling the service directly.
        assertNotNull(shadowOf(scheduler).getPendingJob(11200));

        AppInfo info = new AppInfo();
        info.setAccessToken(token);
        info.setAppName("com.syvalia-Robolectric");
        info.setDeviceUniqueId("device-1");
        info.setAppVersion("6.5.70");
        info.setAppUniqueId("syvalia");
        // onHandleWork is called with the AppInfo extra, as the scheduled work would be, and the
        // registration finishes asynchronously, so the app id is awaited.
        Robolectric.buildService(RegisterFCMIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra(HubbleGCMManager.APP_INFO, info));
        AppServicesTestSupport.await(() -> appId() != -1);

        AppServicesEndpoints.App app = AppServicesEndpoints.apps(server).get(appId());
        assertEquals("com.syvalia-Robolectric", app.name);
        // The cloud record must carry the app name sent and the device's current FCM token as its
        // registration id.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), app.registrationId);

        NotificationUtils.unRegisterNotification(context, token);
        assertNotNull(shadowOf(scheduler).getPendingJob(11201));
        Robolectric.buildService(UnRegisterFCMIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra(HubbleGCMManager.APP_ID, app.id)
                        .putExtra(HubbleGCMManager.ACCESS_TOKEN, token));
        // Removal is awaited on the server's app map, and then the stored id must be back to -1.
        AppServicesTestSupport.await(() -> AppServicesEndpoints.apps(server).isEmpty());
        assertEquals(-1, appId());
    }

    @Test
    public void aRefreshedTokenIsRegisteredByAServiceThatGotNoMessageYet() throws Exception {
        // Seeds an app owned by the signed-up user and stores its id, so onNewToken has an
        // existing app to update. The service is only created and has handled no message.
        AppServicesEndpoints.App app = new AppServicesEndpoints.App();
        app.id = 1;
        app.userId = AccountEndpoints.byToken(server, token).id;
        AppServicesEndpoints.apps(server).put(app.id, app);
        HubbleApplication.AppConfig.putInt("long_push_notification_app_id", app.id);

        Robolectric.buildService(HubbleFirebaseMessagingService.class).create().get().onNewToken("refreshed-token");
        // The map holds this same App object, so the test polls its registrationId field directly.
        AppServicesTestSupport.await(() -> "refreshed-token".equals(app.registrationId));
    }

    @Test
    public void aTokenGivenWithoutAnAppUniqueIdIsRegisteredUnderTheAppsId() throws Exception {
        // No app id is stored in AppConfig here, so the request's app id 3 is the only one
        // available.
        AppServicesEndpoints.App app = new AppServicesEndpoints.App();
        app.id = 3;
        app.userId = AccountEndpoints.byToken(server, token).id;
        AppServicesEndpoints.apps(server).put(app.id, app);

        List<Object> answers = new ArrayList<>();
        // Both the success and the failure callbacks add to answers, so the wait ends on any
        // reply, and the registrationId assertion then decides the outcome.
        AppManager.getInstance(context).registerNotificationRequest(
                new RegNotification(token, app.id, "gcm", "token-4"), answers::add, answers::add);
        AppServicesTestSupport.await(() -> !answers.isEmpty());
        assertEquals("token-4", app.registrationId);
    }
}
