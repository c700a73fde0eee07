/*
 * Opens the launch screen, taps the explore-products link and checks three results: the launch
 * container now holds a WhyHubbleFragment, that fragment's web view loaded the company site, and
 * the analytics manager recorded a know_more_clicked event.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.jalbebex.HubbleApplication;
import com.obbefen.registration.LaunchScreenActivity;
import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From the launch screen, "explore products" shows the product page and is counted. */
@RunWith(RobolectricTestRunner.class)
public class WhyHubbleFragmentTest {

    @Test
    public void exploreOpensTheProductPage() {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.tv_launch_explore_products).performClick();
        // The click only queues a fragment transaction; idling the main looper runs it, so the
        // container holds the new fragment before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = launch.getSupportFragmentManager().findFragmentById(R.id.launch_fragment_container);
        assertTrue(shown instanceof WhyHubbleFragment);
        WebView page = shown.getView().findViewById(R.id.root_web_view);
        assertEquals("https://www.company.example/", shadowOf(page).getLastLoadedUrl());
        assertTrue(HubbleApplication.getAnalyticsManager().getRecordedEvents().toString().contains("know_more_clicked"));
    }
}
