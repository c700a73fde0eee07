/*
 * Checks what ClearCacheIntentService clears for three actions: logout, a password change and a
 * notification dismiss. setUp points the cloud config and Api at a stub server. It posts three
 * untagged event notifications plus one under a camera's registration id, and saves one
 * notification record through Api. Each case runs the service on the test thread through handle
 * and then checks config keys, jobs, posted notifications, stored records and files.
 */
package com.jalbebex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import base.hubble.Api;

import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.AppServicesTestSupport;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** What logging out, a password change and a dismissed notification clear. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheIntentServiceTest {
    private CloudServer server;
    private Context context;
    private NotificationManager manager;
    /**
     * The app-wide secure config. Its values outlive a single case.
     */
    private final SecureConfig config = HubbleApplication.AppConfig;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        context = RuntimeEnvironment.getApplication();
        Api.init(context, server.url(), "test");
        manager = context.getSystemService(NotificationManager.class);
        // Ids 4, 5 and 9, plus the tagged id 4 below, give four posted notifications in all.
        for (int id : new int[]{4, 5, 9}) {
            Notification n = new NotificationCompat.Builder(context, "events").setSmallIcon(android.R.drawable.ic_dialog_info).build();
            manager.notify(id, n);
        }
        // A camera's pushed event, posted under its registration id.
        manager.notify("01008654AABBCCDD0A01", 4, new NotificationCompat.Builder(context, "events").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        // A stored notification record, kept apart from the posted ones.
        Api.getInstance().saveNotification("Nursery", "Motion detected");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a fresh service for each call and runs onHandleIntent directly, so its effects are in
     * place when it returns.
     */
    private void handle(Intent intent) {
        Robolectric.buildService(ClearCacheIntentService.class).create().get().onHandleIntent(intent);
    }

    @Test
    public void logoutClearsTheUsersDataAndSettings() throws Exception {
        // A real signed-up token lets the logout reach the stub cloud.
        config.putString("string_PortalToken", AppServicesTestSupport.signUp(server, "ann"));
        config.putString("string_PortalUsr", "ann");
        // A user-specific key, suffixed with the user name set just above.
        config.putString("string_UserNorverexId_ann", "nv-1");
        config.putInt("long_push_notification_app_id", 3);
        // A session file that logout is expected to delete.
        File session = new File(context.getExternalFilesDir(null), "setup_session_data");
        assertTrue(session.createNewFile());

        handle(new Intent(ClearCacheIntentService.INTENT_LOG_OUT_ACTION));

        assertNull(config.getString("string_PortalToken", null));
        assertNull(config.getString("string_UserNorverexId_ann", null));
        // Getting the -1 default back shows the key was removed.
        assertEquals(-1, config.getInt("long_push_notification_app_id", -1));
        // The push registration is removed from the cloud by its job.
        assertNotNull(shadowOf(context.getSystemService(JobScheduler.class)).getPendingJob(11201));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(Api.getInstance().getAllNotifications().isEmpty());
        assertFalse(session.exists());
    }

    @Test
    public void passwordChangeResetsTheUsersChoices() {
        config.putBoolean("bool_dont_ask_me_again", true);
        config.putInt("int_time_format_unit", 1);
        config.putString("firebase_authorized_entity_token", "push-token");

        handle(new Intent(ClearCacheIntentService.INTENT_CLEAR_CACHE_CHANGE_PASSWORD_ACTION));

        assertFalse(config.getBoolean("bool_dont_ask_me_again", true));
        // The -7 default can only come back if the key was removed.
        assertEquals(-7, config.getInt("int_time_format_unit", -7));
        assertNull(config.getString("firebase_authorized_entity_token", null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void dismissClearsTheEventNotificationsOnlyWhenAsked() {
        handle(new Intent(ClearCacheIntentService.INTENT_DISMISS_NOTIFICATION_ACTION));
        // Without the extra, all four notifications stay posted.
        assertEquals(4, shadowOf(manager).getAllNotifications().size());

        // With the extra set to 14, one notification is left and the stored records are emptied.
        handle(new Intent(ClearCacheIntentService.INTENT_DISMISS_NOTIFICATION_ACTION)
                .putExtra(ClearCacheIntentService.DISMISS_NOTIFICATION_CONSTANT, 14));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertTrue(Api.getInstance().getAllNotifications().isEmpty());
    }
}
