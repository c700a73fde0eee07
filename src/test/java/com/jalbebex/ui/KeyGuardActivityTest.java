package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.iterable.iterableapi.IterableAction;
import com.iterable.iterableapi.IterableActionContext;
import com.jalbebex.analytics.CRMCustomActionHandler;
import com.jalbebex.ota.OtaActivity;
import com.jalbebex.ui.Subs.ViewPlansActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Screens show over the lock screen, and a started screen follows the CRM's deep links. */
@RunWith(RobolectricTestRunner.class)
public class KeyGuardActivityTest {
    /**
     * Masking the window flags with both bits isolates them: equality means both are set, and zero
     * means both are cleared.
     */
    private static final int LOCK_FLAGS = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

    private static void crmAction(String type, String data) {
        IterableAction action = new IterableAction(type, data);
        // The context is built around the same action.
        new CRMCustomActionHandler().handleIterableCustomAction(action, new IterableActionContext(action));
    }

    @Test
    public void showsOverTheLockScreenAndFollowsDeepLinks() {
        ActivityController<OtaActivity> controller = Robolectric.buildActivity(OtaActivity.class).setup();
        OtaActivity screen = controller.get();
        assertEquals(LOCK_FLAGS, screen.getWindow().getAttributes().flags & LOCK_FLAGS);

        crmAction("h2o/manageplan", null);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("action://h2o/manageplan", link.getDataString());

        // The upgrade offer opens the plans three seconds later, with the plan named.
        crmAction("h2o/upgradepromo", "Premium");
        // Nothing is started yet because the plans screen is posted with a delay on the main
        // looper.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // idleFor advances the paused main looper's clock by three seconds and runs what falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent plans = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewPlansActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("Premium", plans.getStringExtra("planName"));

        // Stopped, it no longer follows links; destroyed, it clears the lock-screen flags.
        controller.pause().stop();
        crmAction("h2o/events", null);
        // No intent after the action, because a stopped screen is not used to launch.
        assertNull(shadowOf(screen).getNextStartedActivity());
        controller.destroy();
        assertEquals(0, screen.getWindow().getAttributes().flags & LOCK_FLAGS);
    }
}
