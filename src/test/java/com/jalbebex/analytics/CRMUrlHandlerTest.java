/*
 * Checks CRMUrlHandler.handleIterableURL. It returns false for an https link and for an unknown
 * action path, and true for the known ones. Each known link starts an activity that is read back
 * from the shadow application, and the manage-plan link also records an analytics event. The video
 * link is then opened in a real FeedsActivity to check which fragment it shows.
 */
package com.jalbebex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.garvinix.FeedsActivity;
import com.jalbebex.HubbleApplication;
import com.jalbebex.subscription.ManagePlanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Links in CRM messages: the app's own (action://h2o/...) open the screen that handles them. */
@RunWith(RobolectricTestRunner.class)
public class CRMUrlHandlerTest {

    /** The screen of the manifest that the link opens. */
    private static String opened(Application app) {
        // getNextStartedActivity takes the next recorded intent off the shadow's queue, so each
        // call consumes one started activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Resolving the intent against the manifest yields the activity class name whether the
        // intent is explicit or implicit.
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void ownLinkOpensItsScreenOtherLinksAreLeftToTheSdk() {
        // The same application instance records the started intents that opened() reads.
        Application app = RuntimeEnvironment.getApplication();
        CRMUrlHandler handler = new CRMUrlHandler();
        assertFalse(handler.handleIterableURL(Uri.parse("https://example.com/manageplan"), null));
        assertFalse(handler.handleIterableURL(Uri.parse("action://h2o/unknown"), null));

        assertTrue(handler.handleIterableURL(Uri.parse("action://h2o/manageplan"), null));
        assertEquals(ManagePlanActivity.class.getName(), opened(app));
        // The analytics manager keeps the events it recorded in order; only the last one is
        // checked, and only by prefix.
        List<String> events = HubbleApplication.getAnalyticsManager().getRecordedEvents();
        assertTrue(events.get(events.size() - 1).startsWith("promoAccessLink"));

        Uri video = Uri.parse("action://h2o/norleRaSleepVideo");
        assertTrue(handler.handleIterableURL(video, null));
        assertEquals(FeedsActivity.class.getName(), opened(app));
        // Builds FeedsActivity with an ACTION_VIEW intent carrying the same URI, so its fragment
        // choice can be checked by tag.
        FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity.class, new Intent(Intent.ACTION_VIEW, video)).setup().get();
        assertNotNull(feeds.getSupportFragmentManager().findFragmentByTag("Videos Fragment"));
    }
}
