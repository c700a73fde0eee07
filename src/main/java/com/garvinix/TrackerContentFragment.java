/*
 * Shows a scrolling list of videos for one tracker content type and loads them one feed at a time.
 * The type from the arguments selects a remote-config key whose JSON holds the feed links; if that
 * JSON is malformed or null, a bundled string array is used instead. loadFeedData reuses XML
 * stored under the link or runs a Parser, and parseXml hands the XML to YoutubeXMLParser, which
 * reports back through update() to append videos. Scrolling to the last row while links remain
 * loads the next link, and tapping a video opens TrackerContentVideoActivity with the whole list.
 */
package com.garvinix;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;
import com.garvinix.parser.Parser;
import com.garvinix.parser.Video;
import com.garvinix.parser.YoutubeXMLParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalbebex.util.HubbleRemoteConfigUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.xmlpull.v1.XmlPullParserException;

public class TrackerContentFragment extends Fragment implements Observer {

    /**
     * These codes travel as the "CONTENT_TYPE" argument and again as the "TRACKER_TYPE" extra,
     * where TrackerContentVideoActivity switches on the same constants to pick its title.
     */
    public static final int FEEDING_CONTENT_TYPE = 0;
    public static final int GROWTH_CONTENT_TYPE = 1;
    public static final int NAPPY_CONTENT_TYPE = 2;
    public static final int PUMPING_CONTENT_TYPE = 3;
    public static final int SLEEP_CONTENT_TYPE = 4;
    /**
     * Holds the parsed videos plus at most one trailing null that the adapter draws as the loading
     * row; the whole list, null included, is sent to the video activity on a click.
     */
    private ArrayList<Video> videosList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private VideosAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set when a scroll starts the next feed and cleared in update(), so further idle-scroll
     * events cannot start a second load in the meantime.
     */
    private boolean isLoading = false;
    private int totalItemCount, lastVisibleItemPosition;
    private String[] feedLinks;
    /**
     * Index of the next link in feedLinks to load; every load post-increments it, so after the
     * first load it is 1.
     */
    private int feedLinksCount = 0;
    private int contentType = FEEDING_CONTENT_TYPE;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * The type is stored in the arguments so it survives fragment recreation; onCreate reads it
     * back.
     */
    public static TrackerContentFragment newInstance(int contentType) {
        final Bundle args = new Bundle();
        args.putInt("CONTENT_TYPE", contentType);
        final TrackerContentFragment fragment = new TrackerContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a missing key falls back to 0, the feeding type.
        contentType = getArguments().getInt("CONTENT_TYPE", 0);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.tracker_content_fragmnet, container, false);
        mRecyclerView = rootView.findViewById(R.id.list);

        setHasOptionsMenu(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The adapter receives videosList itself, not a copy, so both refer to one list and
        // clearData in onDestroyView empties videosList.
        mAdapter = new VideosAdapter(videosList, getActivity());

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                    // Load the next feed once the last item is reached
                    if (feedLinksCount < feedLinks.length && !isLoading) {
                        // Example: with 10 rows, a last visible position of 9 gives 9 + 1 == 10,
                        // so the next link is loaded; any earlier position does nothing.
                        if (totalItemCount == lastVisibleItemPosition + 1) {
                            isLoading = true;
                            loadFeedData(feedLinks[feedLinksCount++].split(",")[1]);
                        }
                    }
                }
            }
        });
        // Runs on every view creation; loadFeedLinks resets feedLinksCount, so a recreated view
        // starts again from the first link.
        fetchFeeds();
        // Over-scroll stays off while more feeds may follow; update() turns it on once no links
        // remain.
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The subscription is kept in compositeDisposable so onDestroyView can dispose it and stop
        // clicks reaching a destroyed view.
        mAdapter.getClickedItem().subscribe(new io.reactivex.Observer<Video>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Video video) {
                // A click can arrive after the fragment has left its activity, when no Intent can
                // be built.
                if(getActivity() == null){
                    return;
                }
                Intent intent = new Intent(getActivity(), TrackerContentVideoActivity.class);
                intent.putExtra("VIDEO_ID", video.getId());
                intent.putParcelableArrayListExtra("VIDEO_LIST", videosList);
                intent.putExtra("TRACKER_TYPE", contentType);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        return rootView;
    }

    private void fetchFeeds() {
        // An unknown type falls through to the growth feeds.
        switch (contentType) {
            case FEEDING_CONTENT_TYPE:
                fetchFeedingFeeds();
                break;
            case GROWTH_CONTENT_TYPE:
                fetchGrowthFeeds();
                break;
            case NAPPY_CONTENT_TYPE:
                fetchNappyFeeds();
                break;
            case SLEEP_CONTENT_TYPE:
                fetchSleepFeeds();
                break;
            case PUMPING_CONTENT_TYPE:
                fetchPumpingFeeds();
                break;
            default:
                fetchGrowthFeeds();
                break;
        }
    }

    /**
     * The remote value is parsed as JSON into Links; malformed JSON, or a null result whose
     * getUrls() throws, is caught and the bundled array is used. The other four fetch methods
     * differ only in key and resource.
     */
    private void fetchFeedingFeeds() {
        try {
            String url = HubbleRemoteConfigUtil.getInstance().getString("baby_feeding_content_rss");
            Gson gson = new Gson();
            Links attributeJson = gson.fromJson(url, Links.class);
            feedLinks = attributeJson.getUrls();
        } catch (JsonSyntaxException | NullPointerException e) {
            feedLinks = getResources().getStringArray(R.array.baby_feeding_content_rss);
        }
        loadFeedLinks(feedLinks);
    }

    private void fetchGrowthFeeds() {
        try {
            String url = HubbleRemoteConfigUtil.getInstance().getString("baby_growth_content_rss");
            Gson gson = new Gson();
            Links attributeJson = gson.fromJson(url, Links.class);
            feedLinks = attributeJson.getUrls();
        } catch (JsonSyntaxException | NullPointerException e) {
            feedLinks = getResources().getStringArray(R.array.baby_growth_content_rss);
        }
        loadFeedLinks(feedLinks);
    }

    private void fetchNappyFeeds() {
        try {
            String url = HubbleRemoteConfigUtil.getInstance().getString("baby_nappy_content_rss");
            Gson gson = new Gson();
            Links attributeJson = gson.fromJson(url, Links.class);
            feedLinks = attributeJson.getUrls();
        } catch (JsonSyntaxException | NullPointerException e) {
            feedLinks = getResources().getStringArray(R.array.baby_nappy_content_rss);
        }
        loadFeedLinks(feedLinks);
    }

    private void fetchSleepFeeds() {
        try {
            String url = HubbleRemoteConfigUtil.getInstance().getString("baby_sleep_content_rss");
            Gson gson = new Gson();
            Links attributeJson = gson.fromJson(url, Links.class);
            feedLinks = attributeJson.getUrls();
        } catch (JsonSyntaxException | NullPointerException e) {
            feedLinks = getResources().getStringArray(R.array.baby_sleep_content_rss);
        }
        loadFeedLinks(feedLinks);
    }

    private void fetchPumpingFeeds() {
        try {
            String url = HubbleRemoteConfigUtil.getInstance().getString("baby_pumping_content_rss");
            Gson gson = new Gson();
            Links attributeJson = gson.fromJson(url, Links.class);
            feedLinks = attributeJson.getUrls();
        } catch (JsonSyntaxException | NullPointerException e) {
            feedLinks = getResources().getStringArray(R.array.baby_pumping_content_rss);
        }
        loadFeedLinks(feedLinks);
    }

    /**
     * Requires at least one entry, each holding a comma; the text between the first and second
     * comma is the URL, so "a,b,c" yields "b".
     */
    private void loadFeedLinks(String[] feedLinks) {
        feedLinksCount = 0;
        loadFeedData(feedLinks[feedLinksCount++].split(",")[1]);
    }

    public void loadFeedData(final String feedLink) {
        // XML already stored under this link is parsed at once, with no Parser run.
        String xmlFeeds = ContentSharedPrefHelper.getInstance().getString(feedLink, null);
        if (xmlFeeds != null) {
            parseXml(xmlFeeds);
        } else {
            Parser parser = new Parser();
            parser.addOnTaskCompleteListener(new Parser.OnTaskCompleted() {
                @Override
                public void onTaskCompleted() {
                    // On completion the XML is read back under the same link key before parsing.
                    String xmlFeeds = ContentSharedPrefHelper.getInstance().getString(feedLink, null);
                    parseXml(xmlFeeds);
                }

                @Override
                public void onError() {
                    // A failed link is skipped and the next one tried, so each failure uses up one
                    // more link; nothing happens once all links are used.
                    if (feedLinksCount < feedLinks.length) {
                        loadFeedData(feedLinks[feedLinksCount++].split(",")[1]);
                    }
                }
            });
            parser.execute(feedLink);
        }
    }

    /**
     * YoutubeXMLParser reports its result to update() through the Observer callback. A parse
     * exception is logged, and update() then receives an empty list.
     */
    private void parseXml(String xmlFeeds) {
        try {
            YoutubeXMLParser youtubeXMLParser = new YoutubeXMLParser();
            youtubeXMLParser.addObserver(this);
            youtubeXMLParser.parseXML(xmlFeeds);

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            update(null, new ArrayList<Video>());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows after returning from another screen; the adapter is null until the view has
        // been created.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            mAdapter.clearData();
        }
        if (null != mRecyclerView) {
            mRecyclerView.setAdapter(null);
        }
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be an ArrayList of Video; the Observable argument is not used, which is why
        // parseXml can pass null.
        isLoading = false;
        // A trailing null entry is shown as the loading row
        if (videosList.size() == 0) {
            videosList.addAll((ArrayList<Video>) arg);
            videosList.add(null);
        } else {
            videosList.remove(videosList.size() - 1);
            videosList.addAll((ArrayList<Video>) arg);
            if (feedLinksCount < feedLinks.length) {
                videosList.add(null);
            } else {
                mRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            }
        }
        // With a single link no further load can follow, so the placeholder added above is dropped
        // at once.
        if (feedLinks.length == 1) {
            videosList.remove(videosList.size() - 1);
            mRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }

        // setVideos does not redraw by itself, hence the explicit notify.
        mAdapter.setVideos(videosList);
        mAdapter.notifyDataSetChanged();
    }
}
