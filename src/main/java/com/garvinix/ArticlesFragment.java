/*
 * Shows articles from a list of RSS feeds, loading one feed at a time and appending the next one
 * when the user scrolls to the bottom. fetchFeeds reads the feed entries from remote config JSON,
 * or from a resource array when that fails, and filterFeeds narrows them by saved keywords.
 * loadFeedData gets each URL's XML either from the cache in ContentSharedPrefHelper or through a
 * Parser download, and XMLParser hands the parsed articles to update. update appends them to the
 * list shared with ArticleAdapter and keeps a trailing null as the loading row while feeds remain.
 * feedLinksCount indexes the next feed to load, and isLoading blocks a second scroll-triggered
 * load until update runs.
 */
package com.garvinix;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;
import com.garvinix.parser.Article;
import com.garvinix.parser.Parser;
import com.garvinix.parser.XMLParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalbebex.HubbleApplication;
import com.jalbebex.util.HubbleRemoteConfigUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.xmlpull.v1.XmlPullParserException;

public class ArticlesFragment extends Fragment implements Observer {

    private RecyclerView mRecyclerView;
    private ArticleAdapter mAdapter;
    /**
     * Passed by reference to the adapter; a trailing null is the loading row, which update removes
     * before appending the next batch.
     */
    private ArrayList<Article> articlesList = new ArrayList<>();
    private ImageView mLoadingAnimationView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set when a scroll starts a load and cleared in update, so repeated idle scroll events do not
     * start the same feed twice.
     */
    private boolean isLoading = false;
    private int totalItemCount, lastVisibleItemPosition;
    /**
     * Each entry is a comma-separated string, and the field at index 1 is used as the feed URL;
     * for example, "A,B" loads B.
     */
    private String[] feedLinks;
    /**
     * Index of the next feedLinks entry to load; it rises as each URL is taken and is reset to 0
     * when the view is destroyed or the filter changes.
     */
    private int feedLinksCount = 0;
    private ArrayList<String> providers = new ArrayList<>();


    public static ArticlesFragment newInstance() {
        ArticlesFragment fragment = new ArticlesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.articles_fragmnet, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mLoadingAnimationView = (ImageView) view.findViewById(R.id.progress_image);
        setHasOptionsMenu(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mAdapter = new ArticleAdapter(articlesList, getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks only when scrolling settles. With 11 items (10 articles plus the loading
                // row), a last visible position of 10 gives 10 + 1 == 11, so the next feed loads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                    // feedLinks is already set at this point, because onCreateView calls
                    // fetchFeeds before it returns.
                    if (feedLinksCount < feedLinks.length) {
                        if (!isLoading && totalItemCount == lastVisibleItemPosition + 1) {
                            isLoading = true;
                            String url = feedLinks[feedLinksCount++].split(",")[1];
                            loadFeedData(url);
                        }
                    }
                }
            }
        });

        // fetchFeeds must run after the adapter is attached, because a cached feed reaches update
        // right away and update notifies mAdapter.
        showLoading();
        fetchFeeds();
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return view;
    }

    private void fetchFeeds() {
        try {
            Gson gson = new Gson();
            String content = HubbleRemoteConfigUtil.getInstance().getString("baby_development_content_rss");
            // Gson returns null for null or empty content, so getUrls then throws a
            // NullPointerException, and malformed JSON throws JsonSyntaxException; both fall back
            // to the bundled feed_links array.
            Links jsonDataObject = gson.fromJson(content, Links.class);
            feedLinks = jsonDataObject.getUrls();
        } catch (JsonSyntaxException | NullPointerException e) {
            feedLinks = getResources().getStringArray(R.array.feed_links);
        }

        filterFeeds();
    }

    private void filterFeeds() {
        // SELECTED_FEEDS holds comma-separated keywords; null means no filter has been saved, so
        // every feed is kept.
        String filterString = ContentSharedPrefHelper.getInstance().getString("SELECTED_FEEDS", null);

        if (filterString == null) {
            loadFeedLinks(feedLinks);

        } else {

            String[] keywords = filterString.split(",");
            ArrayList<String> filteredFeeds = new ArrayList<>();
            // The result follows keyword order, and a feed is added once for each keyword it
            // contains; for example, keywords "a,b" both match "ab,x", so that feed appears twice.
            // Matching is by substring anywhere in the entry, URL included.
            for (String keyword : keywords) {
                for (String feed : feedLinks) {
                    if (feed.contains(keyword)) {
                        filteredFeeds.add(feed);
                    }
                }
            }

            feedLinks = filteredFeeds.toArray(new String[filteredFeeds.size()]);
            loadFeedLinks(feedLinks);
        }

    }

    /**
     * Starts the chain with the first unread feed; an empty array loads nothing, so update never
     * runs and the loading animation stays on.
     */
    private void loadFeedLinks(String[] feedLinks) {
        if (feedLinksCount < feedLinks.length) {
            String url = feedLinks[feedLinksCount++].split(",")[1];
            loadFeedData(url);
        }
    }


    public void loadFeedData(final String feedLink) {

        // The cache key is the feed URL itself; cached XML is parsed at once without a download.
        String xmlString = ContentSharedPrefHelper.getInstance().getString(feedLink, null);

        if (xmlString != null) {
            parseXml(xmlString);
        } else {
            Parser parser = new Parser();
            parser.addOnTaskCompleteListener(new Parser.OnTaskCompleted() {
                @Override
                public void onTaskCompleted() {
                    // After the Parser task finishes, the XML is read back under the same URL key
                    // that the cache check above uses.
                    String xmlString = ContentSharedPrefHelper.getInstance().getString(feedLink, null);
                    parseXml(xmlString);
                }

                @Override
                public void onError() {
                    if (feedLinksCount < feedLinks.length) {
                        String url = feedLinks[feedLinksCount++].split(",")[1];
                        loadFeedData(url);
                    }
                }
            });

            parser.execute(feedLink);
        }
    }

    /**
     * The fragment observes the parser, so articles arrive through update; on a parse error an
     * empty list is passed instead, so the loading state is still resolved.
     */
    private void parseXml(String xmlResponse) {
        try {
            XMLParser xmlParser = new XMLParser();
            xmlParser.addObserver(this);
            xmlParser.parseXML(xmlResponse);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            update(null, new ArrayList<Article>());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows in case the shared list changed while the fragment was paused.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Baby Content Article");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared list and resets the feed index, so a recreated view starts again from
        // the first feed; detaching the adapter lets the RecyclerView release its holders.
        if (mAdapter != null) {
            mAdapter.clearData();
        }
        feedLinksCount = 0;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        isLoading = false;

        // First batch: the list is empty, so the articles are added, followed by a null loading
        // row, and the spinner is hidden.
        if (articlesList.size() == 0) {
            articlesList.addAll((ArrayList<Article>) data);
            articlesList.add(null);
            hideLoading();
        } else {
            // Later batches: the trailing loading row is dropped first, then the articles are
            // appended; the loading row comes back only while feeds remain, and after the last
            // feed overscroll is turned on again.
            articlesList.remove(articlesList.size() - 1);
            articlesList.addAll((ArrayList<Article>) data);

            if (feedLinksCount < feedLinks.length) {
                articlesList.add(null);
            } else {
                mRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            }
        }


        // With a single feed there is nothing more to load, so the loading row added by the first
        // batch is removed; for example, one feed of 5 articles ends as 5 articles with no null.
        if (feedLinks.length == 1) {
            articlesList.remove(articlesList.size() - 1);
            mRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }

        // This is the same list object the adapter already holds, so the notify call is what
        // redraws the rows.
        mAdapter.setArticles(articlesList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clears items added by other menus before inflating, so the filter action is not listed
        // twice.
        menu.clear();
        inflater.inflate(R.menu.articles_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_filter:
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                intent.putExtra("TYPE", "ARTICLES");
                // Request code 1 is the value onActivityResult checks.
                startActivityForResult(intent, 1);
                return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any return from the filter screen, whatever the result code, empties the list and
        // restarts loading from the first feed with the newly saved filter.
        if (requestCode == 1) {
            articlesList.clear();
            mAdapter.setArticles(articlesList);
            mAdapter.notifyDataSetChanged();
            feedLinksCount = 0;
            fetchFeeds();
        }
    }

    private void showLoading() {
        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
        mLoadingAnimationView.setVisibility(View.VISIBLE);
        mLoadingAnimationView.startAnimation(rotation);
    }

    private void hideLoading() {
        if (mLoadingAnimationView != null) {
            mLoadingAnimationView.clearAnimation();
            mLoadingAnimationView.setVisibility(View.GONE);
        }
    }
}
