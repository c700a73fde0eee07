package com.jalbebex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jalbebex.HubbleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Links in CRM messages: the app's own (action://h2o/...) open the screen that handles them. */
@RunWith(RobolectricTestRunner.class)
public class CRMUrlHandlerTest {

    @Test
    public void ownLinkOpensItsScreenOtherLinksAreLeftToTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        Uri plans = Uri.parse("action://h2o/manageplan");
        CRMUrlHandler handler = new CRMUrlHandler();

        assertFalse(handler.handleIterableURL(plans, null));
        assertFalse(handler.handleIterableURL(Uri.parse("https://example.com/manageplan"), null));
        assertFalse(handler.handleIterableURL(Uri.parse("action://h2o/unknown"), null));

        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = app.getPackageName();
        screen.activityInfo.name = "PlanScreen";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, plans).setPackage(app.getPackageName()), screen);
        assertTrue(handler.handleIterableURL(plans, null));
        assertEquals(plans, shadowOf(app).getNextStartedActivity().getData());
        List<String> events = HubbleApplication.getAnalyticsManager().getRecordedEvents();
        assertTrue(events.get(events.size() - 1).startsWith("promoAccessLink"));
    }
}
