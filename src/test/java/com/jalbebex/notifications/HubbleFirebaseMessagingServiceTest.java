/*
 * Tests call HubbleFirebaseMessagingService.onMessageReceived with a RemoteMessage built from a
 * Bundle, then inspect the shadow NotificationManager and HubbleApplication.AppConfig. A user
 * counts as signed in when "string_PortalToken" is set in AppConfig.
 */
package com.jalbebex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import base.hubble.subscriptions.ServerEvent;

import com.google.firebase.messaging.RemoteMessage;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.notification.HubbleNotification;
import com.syvalia.AppServicesTestSupport;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed message is shown to a signed-in user; a logout push signs the user out here too. */
@RunWith(RobolectricTestRunner.class)
public class HubbleFirebaseMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);

    /**
     * Builds the push data with a fixed title and the given message and alert type. The service is
     * built through Robolectric so its onCreate runs before onMessageReceived is called directly.
     */
    private static void receive(String alert, String message) {
        Bundle data = new Bundle();
        data.putString(HubbleNotification.TITLE, "Nursery camera");
        data.putString(HubbleNotification.MESSAGE, message);
        data.putString(HubbleNotification.ALERT_TYPE, alert);
        Robolectric.buildService(HubbleFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void messageIsShownToTheSignedInUser() {
        HubbleApplication.AppConfig.putString("string_PortalToken", "key-1");
        // Alert type "1" with a portal token present is expected to produce a visible
        // notification.
        receive("1", "Sound detected");
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sound detected", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void logoutPushSignsOutAndStopsPushes() {
        HubbleApplication.AppConfig.putString("string_PortalToken", "key-1");
        // Alert type "7" is the push this test expects to sign the user out.
        receive("7", "Signed in elsewhere");
        // The portal token is removed, a sticky UNAUTHORIZED_REQUEST ServerEvent is left on the
        // default EventBus, the messaging service component is disabled, and nothing is shown.
        assertNull(HubbleApplication.AppConfig.getString("string_PortalToken", null));
        assertEquals(ServerEvent.UNAUTHORIZED_REQUEST, EventBus.getDefault().getStickyEvent(ServerEvent.class).getEventCode());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, HubbleFirebaseMessagingService.class)));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void withoutAUserNothingIsShownAndThePushTokenIsDropped() throws Exception {
        // No portal token is set here, only the stored push token.
        HubbleApplication.AppConfig.putString("firebase_authorized_entity_token", "push-token");
        receive("1", "Sound detected");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // The push token is cleared after onMessageReceived returns, so the test polls for it
        // instead of asserting at once.
        AppServicesTestSupport.await(() -> HubbleApplication.AppConfig.getString("firebase_authorized_entity_token", null) == null);
    }
}
