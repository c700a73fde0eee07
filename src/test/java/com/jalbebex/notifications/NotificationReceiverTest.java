/*
 * Tests send local broadcasts to the receiver that the application registers, then check the CRM
 * user profile and the stored push app id.
 */
package com.jalbebex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.iterable.iterableapi.IterableApi;
import com.jalbebex.HubbleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app-wide push receiver that HubbleApplication registers at start. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    /**
     * sendBroadcast only queues the delivery, and idling the main looper runs the receiver before
     * the assertions.
     */
    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void marketingChoiceReachesTheCrmProfile() throws Exception {
        // A false "SubscribeMarketing" extra must end up as a false "stayInTouch" in the Iterable
        // user profile.
        send(new Intent("UpdateMarketingConsent").putExtra("SubscribeMarketing", false));
        assertFalse(IterableApi.getInstance().userProfile.getBoolean("stayInTouch"));
    }

    @Test
    public void pushRegistrationResultIsKept() {
        send(new Intent("registrationComplete").putExtra("app_id", 42));
        assertEquals(42, HubbleApplication.AppConfig.getInt("long_push_notification_app_id", -1));

        // A failed registration resets the stored app id, so the lookup returns its default of -1.
        send(new Intent("registrationFailed"));
        assertEquals(-1, HubbleApplication.AppConfig.getInt("long_push_notification_app_id", -1));
    }
}
