package com.garvinix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.GenericJobIntentService;

import com.syvalia.R;
import com.garvinix.parser.Parser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.util.HubbleRemoteConfigUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Background job that reads the feed list from remote config and migrates or resets stored
 * selections when the feed version changes. It then starts a Parser for every feed and video link,
 * at most once per 24 hours unless the version rises.
 */
public class FeedsJobIntentService extends GenericJobIntentService implements Parser.OnTaskCompleted {

    /**
     * enqueueWork groups work for this service under this id, so every call must pass the same
     * value.
     */
    static final int JOB_ID = 1000;
    private final static String FEED_TIME = "feed_fetch_time";
    private final static String TAG = FeedsJobIntentService.class.getSimpleName();

    public FeedsJobIntentService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, FeedsJobIntentService.class, JOB_ID, intent);
    }

    /**
     * This Method is checking for existing FEEDS and  deleting if already Existing FEEDS from
     * previouse version is present
     */
    private void checkExistingFeeds() {
        /*
         * Deleting All already Stored Values of the FEEDS and VIDEO URLs
         */
        final String[] sharedFeeds = getResources().getStringArray(R.array.feed_links);
        for (String url : sharedFeeds) {
            // Each entry has the form "provider,url" and the key is the part after the first
            // comma. An entry without a comma throws ArrayIndexOutOfBoundsException.
            if (SDKSharedPreferenceHelper.getInstance().getString(url.split(",")[1], null) != null) {
                SDKSharedPreferenceHelper.getInstance().remove(url.split(",")[1]);
            }
        }
        /*
         * Deleting Video Links from SDKSharedPrefHelper
         */
        final String[] sharedVideoFeeds = getResources().getStringArray(R.array.video_links);
        for (String url : sharedVideoFeeds) {
            if (SDKSharedPreferenceHelper.getInstance().getString(url.split(",")[1], null) != null) {
                SDKSharedPreferenceHelper.getInstance().remove(url.split(",")[1]);
            }
        }

        /*
         * If no current articles are stored in ContentSharedPrefHelper yet,
         * store the default providers separated by "$"
         */
        if (ContentSharedPrefHelper.getInstance().getString("CURRENT_ARTICLES", null) == null) {
            final StringBuilder builder = new StringBuilder();
            String[] providers = getResources().getStringArray(R.array.feed_providers);
            for (String provider : providers) {
                builder.append(provider).append("$");
            }
            ContentSharedPrefHelper.getInstance().putString("CURRENT_ARTICLES", builder.toString());
        }
    }

    /**
     * This Method is loading the FEEDS into Parser task and Handling the selected articles
     * selected by user
     *
     * @param urls
     */
    private void loadFeedLinks(String[] urls) {
        final String selectedFeeds = ContentSharedPrefHelper.getInstance().getString("SELECTED_FEEDS", null);
        ArrayList<String> providers = new ArrayList<String>();
        String provider;
        final StringBuilder builder = new StringBuilder();

        /*
         * Collecting the distinct providers of the feed links
         */
        for (String url : urls) {
            // Keeps providers in first-seen order without duplicates; the builder ends with a
            // comma, e.g. "A,B,".
            provider = url.split(",")[0];
            if (!providers.contains(provider)) {
                providers.add(provider);
                builder.append(provider).append(",");
            }
        }

        /*
         * Checking if no feeds were selected yet
         */
        if (selectedFeeds == null) {
            for (String providerInfo : providers) {
            }
        } else {
            /*
             * Looking for providers that are not among the current articles
             */
            String articles = ContentSharedPrefHelper.getInstance().getString("CURRENT_ARTICLES", null);
            if (articles != null) {
                for (int i = 0; i < providers.size(); i++) {
                    if (!articles.contains(providers.get(i))) {
                        provider = providers.get(i);
                    }
                }
            }
        }
        /*
         * Adding providers info to Shared Prefs
         */
        ContentSharedPrefHelper.getInstance().putString("CURRENT_ARTICLES", builder.toString());
        providers.clear();
        String[] fetchedVideos;
        try {
            final Gson gson = new Gson();
            String json = HubbleRemoteConfigUtil.getInstance().getString("baby_development_content_youtube");
            Links links = gson.fromJson(json, Links.class);
            fetchedVideos = links.getUrls();
        } catch (JsonSyntaxException | NullPointerException e) {
            e.printStackTrace();
            fetchedVideos = getResources().getStringArray(R.array.video_links);
        }

        //Larger of the feed and video link counts
        int maxUrls;
        // With 5 feed links and 3 video links the loop runs 5 times, and video parsers start only
        // for i = 0..2.
        if (urls.length >= fetchedVideos.length) {
            maxUrls = urls.length;
        } else {
            maxUrls = fetchedVideos.length;
        }
        /*
         *  Parsing Values which are provided in the FEED
         */
        for (int i = 0; i < maxUrls; i++) {
            if (i < urls.length) {
                Parser parser = new Parser();
                parser.addOnTaskCompleteListener(this);
                parser.execute(urls[i].split(",")[1]);
            }
            if (i < fetchedVideos.length) {
                Parser parser = new Parser();
                parser.addOnTaskCompleteListener(this);
                parser.execute(fetchedVideos[i].split(",")[1]);
            }
        }
        // The time is stored when the parsers are started, not when they finish, so a failed fetch
        // waits for the next 24-hour window or a version rise.
        ContentSharedPrefHelper.getInstance().putLong(FEED_TIME, Calendar.getInstance().getTimeInMillis());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String[] fetchedFeeds;
        // version stays -1 when the config can't be parsed, which never exceeds a stored version,
        // so neither branch below runs.
        float version = -1, storedVersion;
        try {
            final Gson gson = new Gson();
            String json = HubbleRemoteConfigUtil.getInstance().getString("baby_development_content_rss");
            Links links = gson.fromJson(json, Links.class);
            version = links.getVersion();
            fetchedFeeds = links.getUrls();
        } catch (JsonSyntaxException | NullPointerException e) {
            e.printStackTrace();
            fetchedFeeds = getResources().getStringArray(R.array.feed_links);
        }
        /*
         * Comparing the fetched FEEDS version with the stored one.
         * Version 0.1 moves the stored feed data from SDKSharedPreferenceHelper
         * to ContentSharedPrefHelper.
         */
        storedVersion = ContentSharedPrefHelper.getInstance().getFloat("VERSION", -1f);
        long time = ContentSharedPrefHelper.getInstance().getLong(FEED_TIME, -1);

        // Exact float match; this branch runs on every call while the config reports 0.1, not only
        // once.
        if (version == 0.1f) {
            checkExistingFeeds();
            /*
             * Deleting the FEED time from SDKSharedPreferenceHelper if present
             */
            if (SDKSharedPreferenceHelper.getInstance().getLong(FEED_TIME, -1) != -1) {
                SDKSharedPreferenceHelper.getInstance().remove(FEED_TIME);
            }

            // The selection must be copied before the removal below, or it is lost.
            String selectedFeeds = SDKSharedPreferenceHelper.getInstance().getString("SELECTED_FEEDS", null);
            if (selectedFeeds != null) {
                ContentSharedPrefHelper.getInstance().putString("SELECTED_FEEDS", selectedFeeds);
            }
            /*
             * Removing the selected feeds from SDKSharedPreferenceHelper
             */
            SDKSharedPreferenceHelper.getInstance().remove("SELECTED_FEEDS");
            /*
             * Caching the value of the fetched versions
             */
            ContentSharedPrefHelper.getInstance().putFloat("VERSION", version);
        } else if (version > storedVersion) {
            /*
             * Deleting the stored selection and fetch time from SDKSharedPreferenceHelper
             */
            SDKSharedPreferenceHelper.getInstance().remove("SELECTED_FEEDS");
            SDKSharedPreferenceHelper.getInstance().remove(FEED_TIME);
            /*
             * Deleting values from ContentPref as the new Feeds will showup
             */
            ContentSharedPrefHelper.getInstance().remove("SELECTED_FEEDS");
            // With both keys gone, loadFeedLinks starts from no selection and rebuilds
            // CURRENT_ARTICLES.
            ContentSharedPrefHelper.getInstance().remove("CURRENT_ARTICLES");
            /*
             * Caching the values of the fetched versions
             */
            ContentSharedPrefHelper.getInstance().putFloat("VERSION", version);
        }

        /*
         * Fetching Feed Updates from Parser at every 24 hours
         */
        if (time == -1 || Calendar.getInstance().getTimeInMillis() - time >= 86400000L
                || version > storedVersion) {
            loadFeedLinks(fetchedFeeds);
        }
    }


    @Override
    public void onTaskCompleted() {
        Log.d(TAG, "Fetching successful");
    }

    @Override
    public void onError() {
        Log.d(TAG, "Fetching Failed");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
