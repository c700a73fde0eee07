/*
 * Launches ViewPlansActivity against a local CloudServer and idles the main looper so the work
 * posted during startup runs. It checks that there are three plan tabs and that the first is
 * labelled Select. Clicking the Select option must put a SelectPlanFragment in the fragment
 * container. The test then reads the GoogleBillingClient singleton and expects it disabled, with
 * no active subscription.
 */
package com.jalbebex.ui.Subs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.R;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Viewing the plans and picking one, with the store unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ViewPlansActivityTest {

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePlansShowAndPickingOneGoesOnToItsDurations() {
        // setup() drives the activity through create, start and resume. The idle afterwards runs
        // anything those steps posted to the main looper.
        ActivityController<ViewPlansActivity> controller = Robolectric.buildActivity(ViewPlansActivity.class).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ViewPlansActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.plans_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Select", tabs.getTabAt(0).getText().toString());
        activity.findViewById(R.id.tv_select).performClick();
        // Runs the work posted by the click, such as a committed fragment transaction, before the
        // container is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SelectPlanFragment);
        // No store is reachable: the billing client never comes up, so nothing can be bought.
        assertFalse(GoogleBillingClient.getInstance().isBillingClientEnabled());
        assertTrue(GoogleBillingClient.getInstance().getActiveSub().isEmpty());
    }
}
