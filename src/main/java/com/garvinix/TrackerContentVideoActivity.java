/*
 * Hosts TrackerVideosFragment for a video picked in TrackerContentFragment. onCreate reads the
 * "VIDEO_LIST", "TRACKER_TYPE" and "VIDEO_ID" extras, sets the toolbar title and an event type
 * number for the tracker type, then passes the list, the chosen ID and the event type to the
 * fragment as arguments. Up navigation behaves like back, and each resume reports a screen view to
 * the analytics manager.
 */
package com.garvinix;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvalia.R;
import com.garvinix.parser.Video;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.BaseViewActivity;

import java.util.ArrayList;

public class TrackerContentVideoActivity extends BaseViewActivity {
    private ArrayList<Video> videoList;
    private int type;

    private static final String VIDEOS_FRAGMENT_TAG = "Tracker Videos Fragment";
    private static final String TAG ="TrackerContentVideoActivity";
    private String videoId;
    /**
     * Argument key shared with TrackerVideosFragment, which reads the event type under the same
     * name.
     */
    public static final String EVENTS_TYPE = "events_type";
    private int eventType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        applyDisplayCutout(findViewById(R.id.root_layout));
        applyStatusBarToolBarColor();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The shared activity_feeds layout has a bottom navigation bar that this screen hides.
        findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
        videoList = getIntent().getParcelableArrayListExtra("VIDEO_LIST");
        // A missing extra gives -1, which matches no case below, so the title is left as is and
        // eventType stays 0.
        type = getIntent().getIntExtra("TRACKER_TYPE", -1);
        videoId = getIntent().getStringExtra("VIDEO_ID");

        switch (type) {
            case TrackerContentFragment.FEEDING_CONTENT_TYPE:
                getSupportActionBar().setTitle(R.string.feeding_tips);
                // Each case's number is used only as the EVENTS_TYPE argument of the videos
                // fragment.
                eventType = 208;
                break;
            case TrackerContentFragment.GROWTH_CONTENT_TYPE:
                getSupportActionBar().setTitle(R.string.growth_tips);
                eventType = 205;
                break;
            case TrackerContentFragment.NAPPY_CONTENT_TYPE:
                getSupportActionBar().setTitle(R.string.nappy_tips);
                eventType = 211;
                break;
            case TrackerContentFragment.SLEEP_CONTENT_TYPE:
                getSupportActionBar().setTitle(R.string.sleep_tips);
                eventType = 202;
                break;
            case TrackerContentFragment.PUMPING_CONTENT_TYPE:
                getSupportActionBar().setTitle(R.string.pumping_tips);
                eventType = 214;
                break;
        }

        showVideosFragment();
    }

    /**
     * Runs on every onCreate, including recreation, so replace() swaps any restored fragment in
     * the container for a fresh one built from the current intent.
     */
    private void showVideosFragment() {
        Fragment fragment = TrackerVideosFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("VIDEO_ID", videoId);
        bundle.putParcelableArrayList("VIDEO_LIST", videoList);
        bundle.putInt(EVENTS_TYPE, eventType);
        fragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_fragment_container, fragment, VIDEOS_FRAGMENT_TAG);
        ft.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up event as handled after the back behaviour has run.
        onBackPressed();
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(this, "Baby Tracker Video");
    }
}
