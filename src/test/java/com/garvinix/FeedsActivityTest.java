/*
 * Runs the feeds and filter screens under Robolectric against a stub cloud server that serves RSS
 * documents at the paths named in a remote config value. startServer resets the process-wide feed
 * cache, writes a config with two providers and registers a one-item feed for each, so every test
 * begins from the same two feeds. Feeds load asynchronously, so tests wait on the list through
 * ParserTest.idleUntil and read rows back through titleAt after forcing a layout. Choices made in
 * FilterActivity reach FeedsActivity through the SELECTED_FEEDS cache key and an activity result.
 */
package com.garvinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.parser.ParserTest;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.R;
import com.syvalia.stubs.cloud.AudioContentEndpoints;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The feeds screen lists the articles of the chosen providers; the filter screen chooses them. */
@RunWith(RobolectricTestRunner.class)
public class FeedsActivityTest {

    /**
     * Builds a one-item RSS document whose channel title is the provider name. The link ends in
     * title.hashCode(), so two different titles almost always get different links. For example,
     * rss("Parenting", "Sleep routines") yields a single item titled Sleep routines.
     */
    static String rss(String provider, String title) {
        return "<rss><channel><title>" + provider + "</title><item><title>" + title + "</title>"
                + "<link>http://example.org/" + title.hashCode() + "</link><description>About " + title
                + "</description></item></channel></rss>";
    }

    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
        // All feed requests go to the stub; the paths in the config are the ones registered on it
        // below.
        Config.setApiServerUrl(server.url());
        // The feed cache is one for the process: start each test without cached feeds.
        ContentSharedPrefHelper.getInstance().clear();
        // Each url entry is a provider name and a feed path joined by a comma. Baby Care is first,
        // so its feed loads first.
        FeedsJobIntentServiceTest.remoteConfig("baby_development_content_rss",
                "{\"version\":0.2,\"urls\":[\"Baby Care,feeds/rss/baby-care\",\"Parenting,feeds/rss/parenting\"]}");
        AudioContentEndpoints.feeds(server).put("feeds/rss/baby-care", rss("Baby Care", "Bath time"));
        AudioContentEndpoints.feeds(server).put("feeds/rss/parenting", rss("Parenting", "Sleep routines"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void articlesOfChosenProvidersAreListed() {
        ActivityController<FeedsActivity> controller = Robolectric.buildActivity(FeedsActivity.class).setup();
        FeedsActivity feeds = controller.get();
        RecyclerView list = feeds.findViewById(R.id.list);
        // Waits, running the loopers, until the first feed has arrived.
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // The first feed, and a loading row while the second waits for scrolling.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bath time", titleAt(list, 0));

        // Filter: uncheck Baby Care; the choice is saved on back.
        ArticlesFragment articles = (ArticlesFragment) feeds.getSupportFragmentManager().findFragmentByTag("Article Fragment");
        // Selecting the filter item starts FilterActivity for a result. The started intent is
        // taken from the shadow, and the filter screen is built from it directly.
        articles.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Intent filterIntent = shadowOf(feeds).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();
        ListView providers = filter.findViewById(R.id.providers_list);
        // A ListView has no children until it is measured and laid out, so both are forced before
        // getChildAt.
        providers.measure(1000, 2000);
        providers.layout(0, 0, 1000, 2000);
        // The provider_logo view holds the provider name as text.
        assertEquals("Baby Care", ((TextView) providers.getChildAt(0).findViewById(R.id.provider_logo)).getText().toString());
        ((CheckBox) providers.getChildAt(0).findViewById(R.id.checkbox)).setChecked(false);
        // The last checked provider stays checked.
        CheckBox parenting = providers.getChildAt(1).findViewById(R.id.checkbox);
        parenting.setChecked(false);
        assertEquals(true, parenting.isChecked());
        // Going back saves the checked providers, each followed by a comma, so with only Parenting
        // left the value is "Parenting,".
        filter.onBackPressed();
        assertEquals("Parenting,", ContentSharedPrefHelper.getInstance().getString("SELECTED_FEEDS", null));

        // A cancelled result with no data still makes the feeds screen reload using the saved
        // choice.
        shadowOf(feeds).receiveResult(filterIntent, Activity.RESULT_CANCELED, null);
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // One article and no loading row, since Parenting is now the only feed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Sleep routines", titleAt(list, 0));
    }

    @Test
    public void pushOpenedFeedsSkipABrokenFeedAndKeepEveryArticle() {
        // Three feeds: a broken one first, then Parenting, then Baby Care under a second entry for
        // the same provider name.
        FeedsJobIntentServiceTest.remoteConfig("baby_development_content_rss", "{\"version\":0.2,\"urls\":["
                + "\"Baby Care,feeds/rss/broken\",\"Parenting,feeds/rss/parenting\",\"Baby Care,feeds/rss/baby-care\"]}");
        // Truncated XML, so parsing this feed fails.
        AudioContentEndpoints.feeds(server).put("feeds/rss/broken", "<rss><channel><item><title>Cut");
        // The crm_campaign_bundle extra makes the launch look like one opened from a push.
        Intent push = new Intent().putExtra("crm_campaign_bundle", new android.os.Bundle());
        FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity.class, push).setup().get();
        RecyclerView list = feeds.findViewById(R.id.list);
        // The broken first feed leaves only the loading row, and the spinner goes.
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, feeds.findViewById(R.id.progress_image).getVisibility());
        // Kept so later waits can tell the loading row from an article row by view type.
        int loadingRow = list.getAdapter().getItemViewType(0);

        // Scrolling to the end loads the next feed, then the last.
        scrollToEnd(list);
        // The first scroll brings in Parenting's article, still followed by a loading row.
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        scrollToEnd(list);
        // Waits until the last row is no longer the loading row, which means every feed has been
        // read.
        ParserTest.idleUntil(() -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) != loadingRow);
        // Parenting's article and then the Baby Care one, with no loading row left.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sleep routines", titleAt(list, 0));
        assertEquals("Bath time", titleAt(list, 1));
    }

    @Test
    public void uncheckedProviderStaysUncheckedWhenRedrawn() {
        // Built without an intent; the provider list comes from the config written in startServer.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        ListView providers = filter.findViewById(R.id.providers_list);
        providers.measure(1000, 2000);
        providers.layout(0, 0, 1000, 2000);
        ((CheckBox) providers.getChildAt(0).findViewById(R.id.checkbox)).setChecked(false);

        ((android.widget.BaseAdapter) providers.getAdapter()).notifyDataSetChanged();
        // notifyDataSetChanged makes the rows rebind, so this second layout checks that the
        // unchecked state is kept by the adapter rather than left on a reused view.
        providers.measure(1000, 2000);
        providers.layout(0, 0, 1000, 2000);
        assertEquals(false, ((CheckBox) providers.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        filter.onBackPressed();
        // Only Parenting stays selected.
        assertEquals("Parenting,", ContentSharedPrefHelper.getInstance().getString("SELECTED_FEEDS", null));
    }

    /**
     * Lays the list out at 1000 by 3000 with exact specs, flings far downward, then stops the
     * scroll at once. Reaching the end of the list is what makes the screen load the next feed.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        list.fling(0, 20000);
        list.stopScroll();
    }

    /**
     * Forces a layout so the holder at position is bound, then reads its title.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and the
     * cast chain would then throw.
     */
    private static String titleAt(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }
}
