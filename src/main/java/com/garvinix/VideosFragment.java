/*
 * Builds the videos tab from "Provider,url" feed entries taken from remote config JSON, or else
 * from the bundled video_links array. Each feed's XML comes from the preference cache or from a
 * Parser download. A YoutubeXMLParser then hands that feed's videos to update, which appends them
 * to the one list behind the adapter. Cached feeds are added during onCreateView, and downloaded
 * ones are added in the order they finish.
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

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.disposables.Disposable;

/**
 * The videos tab of the feeds screen: the baby development video feeds (remote config, else the
 * bundled video_links), each read from the cache or fetched by a Parser. A tapped video opens
 * the video screen with the whole list.
 */
public class VideosFragment extends Fragment implements Observer {

    private final ArrayList<Video> videosList = new ArrayList<>();
    private VideosAdapter mAdapter;
    private Disposable clicks;

    public static VideosFragment newInstance() {
        return new VideosFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.tracker_content_fragmnet, container, false);
        // Cleared on every new view so that a recreated view does not list each video twice.
        videosList.clear();
        RecyclerView recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created before the feeds load, because update drops results while mAdapter is null and
        // cached feeds are parsed within this call.
        mAdapter = new VideosAdapter(videosList, getActivity());
        recyclerView.setAdapter(mAdapter);
        clicks = mAdapter.getClickedItem().subscribe(video -> {
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), TrackerContentVideoActivity.class);
            intent.putExtra("VIDEO_ID", video.getId());
            // A copy of the list as it stands when the video is tapped; the video screen finds the
            // tapped video in it by id.
            intent.putParcelableArrayListExtra("VIDEO_LIST", new ArrayList<>(videosList));
            startActivity(intent);
        });
        String[] videoLinks;
        try {
            String json = HubbleRemoteConfigUtil.getInstance().getString("baby_development_content_youtube");
            // Gson returns null for a null config string, and getUrls then throws the
            // NullPointerException that, like bad JSON, selects the bundled list.
            videoLinks = new Gson().fromJson(json, Links.class).getUrls();
        } catch (JsonSyntaxException | NullPointerException e) {
            videoLinks = getResources().getStringArray(R.array.video_links);
        }
        for (String videoLink : videoLinks) {
            // The part after the first comma, the url, is both the download link and the cache
            // key.
            loadFeedData(videoLink.split(",")[1]);
        }
        return rootView;
    }

    private void loadFeedData(final String feedLink) {
        String xmlFeeds = ContentSharedPrefHelper.getInstance().getString(feedLink, null);
        if (xmlFeeds != null) {
            parseXml(xmlFeeds);
            return;
        }
        Parser parser = new Parser();
        parser.addOnTaskCompleteListener(new Parser.OnTaskCompleted() {
            @Override
            public void onTaskCompleted() {
                parseXml(ContentSharedPrefHelper.getInstance().getString(feedLink, null));
            }

            // A failed download adds no videos.
            @Override
            public void onError() {
            }
        });
        parser.execute(feedLink);
    }

    private void parseXml(String xmlFeeds) {
        try {
            YoutubeXMLParser youtubeXMLParser = new YoutubeXMLParser();
            youtubeXMLParser.addObserver(this);
            // Observers are told only after the whole document is read, so XML that throws here
            // adds nothing from this feed.
            youtubeXMLParser.parseXML(xmlFeeds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Null after onDestroyView, so results from downloads that finish after the view is gone
        // are dropped.
        if (mAdapter == null) {
            return;
        }
        videosList.addAll((ArrayList<Video>) arg);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clicks != null) {
            clicks.dispose();
        }
        mAdapter = null;
    }
}
