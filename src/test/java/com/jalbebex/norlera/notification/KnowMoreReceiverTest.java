/*
 * Calls KnowMoreReceiver directly with two intents and checks which activity it starts on the
 * application. Without the tracker_know_more_url extra, nothing is started. With the extra, a view
 * intent opens the URL stored under that key in the remote_config preferences.
 */
package com.jalbebex.norlera.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The growth notification's "know more" action opens the page that the remote settings name. */
@RunWith(RobolectricTestRunner.class)
public class KnowMoreReceiverTest {

    @Test
    public void knowMoreOpensTheRemotelySetPageAndNothingWithoutTheExtra() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("tracker_know_more_url", "http://localhost/growth").commit();
        KnowMoreReceiver receiver = new KnowMoreReceiver();

        receiver.onReceive(app, new Intent(app, KnowMoreReceiver.class));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The extra's value differs from the stored URL. The opened page must still be the stored
        // one, which shows it comes from the preferences and not from the extra.
        receiver.onReceive(app, new Intent(app, KnowMoreReceiver.class).putExtra("tracker_know_more_url", "growth"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost/growth", opened.getDataString());
    }
}
