/*
 * Plays one chosen video and lists the videos from the same list beneath the player. onCreate
 * reads the arguments written by TrackerContentVideoActivity, drops the trailing loading
 * placeholder and finds the video whose ID matches; onViewCreated starts the inherited player with
 * it. Tapping a row switches the player through loadNewURL and reports a CRM event with that
 * video's provider. onDestroyView empties the adapter, detaches it and disposes the click
 * subscription.
 */
package com.garvinix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;
import com.garvinix.parser.Video;
import com.jalbebex.analytics.CRMEventManager;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class TrackerVideosFragment extends YoutubeVideoFragment {
    private ArrayList<Video> videoList;
    private VideosAdapter mAdapter;

    private RecyclerView mRecyclerView;
    /**
     * Stays null when no list entry matches videoId, in which case onViewCreated starts no player.
     */
    private Video lastPlayingVideo;
    private int type;
    private LinearLayoutManager linearLayoutManager;
    private String videoId;
    private int eventType = 0;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Bound to the main looper; whatever is posted to it is removed in onDestroyView.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static TrackerVideosFragment newInstance() {
        final TrackerVideosFragment fragment = new TrackerVideosFragment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the bundle from TrackerContentVideoActivity; a fragment built by newInstance alone
        // has no arguments.
        final Bundle args = getArguments();
        videoList = args.getParcelableArrayList("VIDEO_LIST");
        videoId = args.getString("VIDEO_ID");
        eventType = args.getInt(TrackerContentVideoActivity.EVENTS_TYPE);
        // Drop the trailing loading placeholder
        if (videoList.contains(null)) {
            // Assumes the null is the last element, as TrackerContentFragment appends it there;
            // any other null would be left in place.
            videoList.remove(videoList.size() - 1);
        }
        for (int i = 0; i < videoList.size(); i++) {
            // The comparison ignores case and the first match wins; every entry must have a
            // non-null ID.
            if (videoList.get(i).getId().equalsIgnoreCase(videoId)) {
                lastPlayingVideo = videoList.get(i);
                break;
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.videos_fragmnet, container, false);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The adapter gets a copy, so clearData in onDestroyView empties the copy and videoList is
        // still whole when the view is created again.
        mAdapter = new VideosAdapter(new ArrayList<>(videoList), getActivity());

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mAdapter.getClickedItem().subscribe(new Observer<Video>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Video video) {
                // Switches the running player to the tapped video rather than opening a new
                // screen.
                loadNewURL(video.getId());
                CRMEventManager.getInstance().trackViewBabyContentEvent(false, video.getProvider());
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (lastPlayingVideo != null) {
            initializeYoutubePlayer(view, lastPlayingVideo.getId());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null){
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
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }


}
