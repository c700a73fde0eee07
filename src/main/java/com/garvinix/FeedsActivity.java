/*
 * Shows either the articles list or the videos list in one container and switches between them
 * with the bottom navigation bar. onCreate picks the starting tab from an intent extra, then lets
 * a deep-link URI override it, and stores any campaign message, which onResume reports once to CRM
 * analytics. Every touch is also fed to a gesture detector, and a fast leftward horizontal fling
 * closes the screen with a slide animation.
 */
package com.garvinix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentTransaction;

import com.syvalia.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.analytics.CRMEventManager;

public class FeedsActivity extends BaseViewActivity {

    private static final String TAG = "FeedsActivity";
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private static final String ARTICLE_FRAGMENT_TAG = "Article Fragment";
    private static final String VIDEOS_FRAGMENT_TAG = "Videos Fragment";
    /**
     * Intent extra key for the starting tab, holding CRM_CAMPAIGN_ARTICLE or CRM_CAMPAIGN_VIDEO.
     */
    public static final String CRM_CAMPAIGN_FEEDS = "crm_campaing_feeds";
    public static final int CRM_CAMPAIGN_ARTICLE = 0;
    public static final int CRM_CAMPAIGN_VIDEO = 1;

    private BottomNavigationView bottomNavigationView;
    private GestureDetectorCompat mDetector;
    /**
     * Tag of the fragment on screen; the navigation listener compares against it, so re-selecting
     * the current tab does not recreate the fragment.
     */
    private String currentFragment =  ARTICLE_FRAGMENT_TAG;
    private String mRemoteMessage;
    public int mFeedsViewType = CRM_CAMPAIGN_ARTICLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        applyDisplayCutout(findViewById(R.id.root_layout));
        applyStatusBarToolBarColor();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mDetector = new GestureDetectorCompat(this, new MyGestureListener());

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // getInt returns 0 when the key is missing, which is CRM_CAMPAIGN_ARTICLE.
            mFeedsViewType = bundle.getInt(CRM_CAMPAIGN_FEEDS);
            Object campaignMessage = bundle.get("crm_campaign_bundle");
            mRemoteMessage = campaignMessage != null ? campaignMessage.toString() : null;
        }

        // The deep link is checked after the extras, so it decides the tab when both are present.
        Uri deepLinkTabUri = intent.getData();
        if (deepLinkTabUri != null) {
            String startTab = deepLinkTabUri.getLastPathSegment();

            if (startTab != null) {
                // Matches when the last path segment appears anywhere in the literal, and the
                // video check runs first; a segment found in both literals therefore picks videos.
                if("action://h2o/norleRaSleepVideo".contains(startTab)){
                    mFeedsViewType = CRM_CAMPAIGN_VIDEO;
                } else if("action://h2o/norleRaSleepArticle".contains(startTab)){
                    mFeedsViewType = CRM_CAMPAIGN_ARTICLE;
                }
            }
        }

        // The articles branch leaves currentFragment at its initial articles tag.
        if (mFeedsViewType == CRM_CAMPAIGN_VIDEO) {
            showVideosFragment();
            currentFragment = VIDEOS_FRAGMENT_TAG;
        } else {
            showArticleFragment();
        }

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // The listener always returns true, so the tapped item shows as selected
                        // even when its tab is already displayed.
                        if(item.getItemId() == R.id.action_videos && !currentFragment.equals(VIDEOS_FRAGMENT_TAG)){
                            showVideosFragment();
                            currentFragment = VIDEOS_FRAGMENT_TAG;
                        } else if (item.getItemId() == R.id.action_articles && !currentFragment.equals(ARTICLE_FRAGMENT_TAG)) {
                            showArticleFragment();
                            currentFragment = ARTICLE_FRAGMENT_TAG;
                        }

                        return true;
                    }
                });
    }

    private void showArticleFragment(){
        ArticlesFragment articlesFragment = ArticlesFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes the fragment currently in the container, so each switch starts a new
        // instance that loads from scratch.
        ft.replace(R.id.content_fragment_container, articlesFragment, "Article Fragment");
        ft.commit();
    }

    private void showVideosFragment(){
        VideosFragment videosFragment = VideosFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_fragment_container, videosFragment, "Videos Fragment");
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared after tracking so that later resumes do not report the same message again.
        if (mRemoteMessage != null) {
            String portalUser = HubbleApplication.AppConfig.getString("string_PortalUsr", null);
            CRMEventManager.getInstance().trackPushNotification(mRemoteMessage, portalUser);
            mRemoteMessage = null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
            onBackPressed();
            return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is already fed in dispatchTouchEvent.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Fed before normal dispatch, so the detector also sees events that child views such as
        // the list would otherwise consume.
        this.mDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDown(MotionEvent event) {
            Log.d(DEBUG_TAG,"onDown: " + event.toString());
            // Returning true from onDown keeps the detector tracking the gesture, which onFling
            // needs in order to fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A failure while reading the two events is caught, and the fling then returns false.
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The move must be mostly horizontal, longer than 100 px and faster than 100 px/s;
                // for example, diffX -150, diffY 40 and velocityX -800 counts as a left swipe.
                // Rightward flings pass the same test and return true but take no action.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX <= 0) {
                            onSwipeLeft();
                        }
                        return true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        }
    }

    private void onSwipeLeft() {
        finish();
        // Called right after finish so that the closing screen uses the slide animations.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void toggleBottomView(boolean show){
    }
}
