/*
 * Shows a device's audio media in tabbed pages and switches between a playlist view (lullabies,
 * audio books, recordings) and a store view (lullaby and audio book libraries), with
 * mIsMediaStoreView choosing which set setUpPagerAdapter builds. On start, and when leaving the
 * store, it asks the device manager for the currently playing media and for the media lists, then
 * pushes the parsed results into whichever page fragments are attached. Lists come from two
 * chained requests: a preloaded list, fetched only when the local MediaDetail rows are missing or
 * their firmware version no longer matches, followed by the downloaded list. Each page fragment is
 * given this activity as its IMediaStatusUpdater, whose methods are the fetch methods below.
 */
package com.jalbebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.hubble.database.MediaDetail;

import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.google.android.material.tabs.TabLayout;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.DownloadedMediaResponse;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.PreloadedMediaResponse;
import com.jalbebex.model.MediaContent;
import com.jalbebex.registration.interfaces.IMediaStatusUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the toolbar's store image and back button, and implements
 * IMediaStatusUpdater so the page fragments can reach the fetch methods.
 */
public class MediaListActivity extends BaseViewActivity implements View.OnClickListener, IMediaStatusUpdater
{

    private static final String TAG = "MediaListActivity";
    /**
     * Device registration id from the launch extras; every request and local query is keyed by it,
     * and initialize finishes the activity when it stays null.
     */
    private String mRegistrationID;
    /**
     * Firmware version passed to the playlist fragments and compared against stored MediaDetail
     * rows; it comes from the extras or else from the device profile.
     */
    private String mFwVersion;
    private Toolbar mToolbar;
    private ImageView mAudioStoreImage;
    private ImageView mBackButton;
    private AudioBookFragment mAudioBookFragment;
    private LullabyFragment mLullabyFragment;
    private RecordingFragment mRecordingFragment;
    private LullabyLibraryFragment mLullabyLibraryFragment;
    private AudioBookLibraryFragment mAudioBookLibraryFragment;
    private TabLayout mTabLayout;
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;
    /**
     * True while the store pages are shown; the cloud image click sets it, back clears it, and
     * each change is followed by setUpPagerAdapter.
     */
    private boolean mIsMediaStoreView = false;
    private DeviceManager mDeviceManager;
    private TextView mMediaTitle;
    /**
     * App-wide config where the currently playing file is saved under "playing_media" plus the
     * registration id.
     */
    private SecureConfig settings = HubbleApplication.AppConfig;
    /**
     * Launch source extra, -1 when absent; only the value 1 makes back open ViewFinderActivity.
     */
    private int mLaunchSource;
    /**
     * Set while a downloaded-list request is outstanding so that getDownloadedList ignores
     * overlapping calls; both the success and the error listener clear it.
     */
    private boolean mDownloadFetchInProgress = false;
    /**
     * Recording entries from the last non-empty downloaded reply, kept so getRecordedList can hand
     * them to the recording page again without a new request.
     */
    List<MediaContent> mRecordingList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medialist);
        // initialize runs before the views are looked up; if it calls finish(), onCreate still
        // runs to the end, because finish() only schedules the activity to close.
        initialize(getIntent().getExtras());
        applyDisplayCutout(findViewById(R.id.root_layout));
        applyStatusBarToolBarColor();
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mViewPager = (ViewPager) findViewById(R.id.container);
        mTabLayout = (TabLayout) findViewById(R.id.media_tabs);
        mAudioStoreImage = findViewById(R.id.cloud_img);
        mBackButton = findViewById(R.id.toolbar_back);
        mMediaTitle = findViewById(R.id.media_title);
        // Keeps the pager from saving and restoring its state with the window hierarchy, so its
        // pages always come from setUpPagerAdapter rather than from restored state.
        mViewPager.setSaveFromParentEnabled(false);
        // Must follow the lookups of mViewPager, mTabLayout and mMediaTitle, which
        // setUpPagerAdapter uses.
        setUpPagerAdapter();
        mAudioStoreImage.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        // Obtained here so it is set before onStart sends the first requests through it.
        mDeviceManager = DeviceManager.getInstance(this);

    }

    /**
     * A null bundle leaves the previous values in place, which matters when onNewIntent reuses the
     * activity.
     */
    private void initialize(Bundle bundle)
    {
        if (bundle != null) {
            mRegistrationID = ((Bundle)bundle).getString("registration_id", null);
            mFwVersion = ((Bundle)bundle).getString("fw_version", null);
            mLaunchSource = ((Bundle)bundle).getInt("launch_source", -1);
        }
        /* Fall back to the device profile when no firmware version was passed in */
        if ((mFwVersion == null) && (mRegistrationID != null))
        {
            Device device = DeviceSingleton.getInstance().getDeviceByRegId(mRegistrationID);

            // A missing device or profile leaves mFwVersion null, which ends the activity below.
            if ((device != null) && (device.getProfile() != null))
                mFwVersion = device.getProfile().firmwareVersion;
        }
        // Both values are passed to the page fragments and used by the requests, so the activity
        // closes when either one is still null.
        if ((mFwVersion == null) || (mRegistrationID == null))
            finish();

    }

    /* Re-read the extras when the activity is reused with a new intent, and rebuild the pages for that device. */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        initialize(intent.getExtras());
        // Rebuilds the pages for the current view mode, so the fragments are created with the new
        // registration id and firmware version.
        setUpPagerAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from another activity, so the playing state and
        // lists are requested each time the activity becomes visible.
        getCurrentPlayingMedia(mRegistrationID);
        fetchMediaList();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch (id)
        {
            case R.id.cloud_img:
                // Switches to the store pages and hides the store button until back returns to the
                // playlist.
                mIsMediaStoreView = true;
                mAudioStoreImage.setVisibility(View.GONE);
                setUpPagerAdapter();
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;

        }
    }

    @Override
    public void onBackPressed()
    {
        // Back from the store returns to the playlist pages instead of leaving, shows the store
        // button again, and requests the playing media and lists for the newly created playlist
        // fragments.
        if (mIsMediaStoreView) {
            mIsMediaStoreView = false;
            setUpPagerAdapter();
            mAudioStoreImage.setVisibility(View.VISIBLE);
            getCurrentPlayingMedia(mRegistrationID);
            fetchMediaList();

        } else {
            /* For launch source 1, reopen the view finder stream on back*/
            if(mLaunchSource == 1) {
                Intent vfIntent = new Intent(this, ViewFinderActivity.class);
                vfIntent.putExtra("vf_launch_reason", "stream");
                vfIntent.putExtra("reg_id", mRegistrationID);
                vfIntent.putExtra("vf_launch_source", 768);
                startActivity(vfIntent);
            }
            // Called after startActivity, so the view finder is started before this activity
            // finishes.
            super.onBackPressed();
        }
    }

    /**
     * The preloaded fetch chains into getDownloadedList on a non-empty reply, so both branches end
     * with a downloaded-list request unless the preloaded request fails or returns nothing.
     */
    private void fetchMediaList() {
        if (isPreloadedFetchRequired()) {
            getPreloadedList(mRegistrationID);
        } else {
            getDownloadedList(mRegistrationID);
        }
    }

    /**
     * Creates new fragments and a new adapter for the current mode on every call, and the order of
     * the addFragment calls sets the tab order. The fields for the other mode are not cleared, so
     * the response callbacks rely on their isAdded checks to skip those fragments.
     */
    private void setUpPagerAdapter() {
        if (mIsMediaStoreView) {
            mAudioBookLibraryFragment = AudioBookLibraryFragment.newInstance(mRegistrationID);
            mLullabyLibraryFragment = LullabyLibraryFragment.newInstance(mRegistrationID);
            mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            mViewPagerAdapter.addFragment(mLullabyLibraryFragment, getString(R.string.lullaby_title));
            mViewPagerAdapter.addFragment(mAudioBookLibraryFragment, getString(R.string.audio_book_title));
            mMediaTitle.setText(R.string.audio_store_title);
            mLullabyLibraryFragment.setMediaStatusUpdater(this);
            mAudioBookLibraryFragment.setMediaStatusUpdater(this);
        } else {
            mAudioBookFragment = AudioBookFragment.newInstance(mRegistrationID, mFwVersion);
            mLullabyFragment = LullabyFragment.newInstance(mRegistrationID, mFwVersion);
            mRecordingFragment = RecordingFragment.newInstance(mRegistrationID, mFwVersion);
            mAudioBookFragment.setMediaStatusUpdater(this);
            mLullabyFragment.setMediaStatusUpdater(this);
            mRecordingFragment.setMediaStatusUpdater(this);
            mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            mViewPagerAdapter.addFragment(mLullabyFragment, getString(R.string.lullaby_title));
            mViewPagerAdapter.addFragment(mAudioBookFragment, getString(R.string.audio_book_title));
            mViewPagerAdapter.addFragment(mRecordingFragment, getString(R.string.recording_title));
            mMediaTitle.setText(R.string.audio_playlist);

        }
        // setupWithViewPager builds the tabs from the adapter's page titles.
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }


    /**
     * Pager adapter over two parallel lists, fragments and titles, which stay the same length
     * because addFragment appends to both; a position indexes both lists.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            // Empties the list the manager returns from getFragments() each time an adapter is
            // built, that is, on every setUpPagerAdapter call.
            if (manager.getFragments() != null) {
                manager.getFragments().clear();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            // Each add notifies the pager, and because getItemPosition returns POSITION_NONE,
            // every existing page is treated as changed.
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Reporting every item as POSITION_NONE makes the pager drop and re-request all pages on
         * each notifyDataSetChanged, so no old fragment is kept by its position.
         */
        @Override
        public int getItemPosition(Object object) {
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Sends a get_playing_media command and parses the reply message, which must split on ':' into
     * exactly two parts. A trimmed second part of -2 clears the playing media on each attached
     * playlist fragment. Otherwise that part must split on ',' into exactly three parts, and index
     * 1 of splitting each of the first two on '=' gives the file and the playlist. For example,
     * "x: f=a.mp3,p=list1,q=0" yields file a.mp3 and playlist list1, and the third part is
     * ignored.
     */
    @Override
    public void getCurrentPlayingMedia(String mRegistrationId) {
        Log.d(TAG, "getCurrentPlayingMedia");
        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        PublishCommand publishCommand = new PublishCommand(portalToken, mRegistrationId, "get_playing_media", null);
        mDeviceManager.publishCommandRequest(publishCommand, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String playingMedia = response.getData().getOutput().getResponseMessage();
                int status = response.getStatus();
                Log.d(TAG, playingMedia);
                if (status == 200) {
                    // Skips updating the fragments once the activity is finishing, since the reply
                    // can arrive after the user has left.
                    if (!isFinishing()) {
                        String[] mediaData = null;
                        mediaData = playingMedia.split(":");
                        // Any reply that does not split into exactly two parts is ignored, leaving
                        // the fragments' playing state unchanged.
                        if (mediaData != null && mediaData.length == 2) {
                            mediaData[1] = mediaData[1].trim();
                            if ("-2".equals(mediaData[1])) {
                                if( mAudioBookFragment != null && mAudioBookFragment.isAdded()) {
                                    mAudioBookFragment.setCurrentPlayingMedia("", "");
                                }
                                if( mLullabyFragment != null && mLullabyFragment.isAdded()) {
                                    mLullabyFragment.setCurrentPlayingMedia("", "");
                                }
                                if( mRecordingFragment != null && mRecordingFragment.isAdded()) {
                                    mRecordingFragment.setCurrentPlayingMedia("", "");
                                }
                            } else {
                                String[] mediaDetail = mediaData[1].split(",");
                                if (mediaDetail != null && mediaDetail.length == 3) {
                                    String currentFile = null;
                                    String currentPlaylist = null;
                                    try {
                                        // A part with no '=' makes index 1 throw; the catch leaves
                                        // the missing value null, and the null check below then
                                        // skips the update.
                                        currentFile = mediaDetail[0].split("=")[1];
                                        currentPlaylist = mediaDetail[1].split("=")[1];
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        Log.d(TAG, "exception occured");
                                    }
                                    if (currentPlaylist != null && currentFile != null) {
                                        if( mAudioBookFragment != null && mAudioBookFragment.isAdded()) {
                                            mAudioBookFragment.setCurrentPlayingMedia(currentFile, currentPlaylist);
                                        }
                                        if( mLullabyFragment != null && mLullabyFragment.isAdded()) {
                                            mLullabyFragment.setCurrentPlayingMedia(currentFile, currentPlaylist);
                                        }
                                        if( mRecordingFragment != null && mRecordingFragment.isAdded()) {
                                            mRecordingFragment.setCurrentPlayingMedia(currentFile, currentPlaylist);
                                        }
                                        // Only the file is stored, not the playlist, under a key
                                        // built from the registration id.
                                        settings.putString("playing_media"+mRegistrationID, currentFile);
                                    }
                                }

                            }
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the fragments' playing state as it was.
                Log.d(TAG, "error in get_playing_media");
            }
        });
    }

    /**
     * Turns each preloaded entry into a MediaContent with isDelete false, routing type "00" to the
     * lullaby page and "02" to the audio book page; entries of any other type are dropped. A
     * non-empty reply delivers both lists and then starts the downloaded-list fetch. An empty
     * reply or an error sends null to both pages and fetches nothing more.
     */
    @Override
    public void getPreloadedList(String mRegistrationId) {
        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        mDeviceManager.getPreloadedMediaList( portalToken, mRegistrationID, new Response.Listener<PreloadedMediaResponse[]>() {
            @Override
            public void onResponse(PreloadedMediaResponse[] response) {
                if (response != null && response.length > 0) {
                    List<MediaContent> preloadedLullabyList = new ArrayList<>();
                    List<MediaContent> preloadedAudioBookList = new ArrayList<>();
                    for (int i=0;i<response.length;i++) {
                        Log.d(TAG, response[i].toString());
                        MediaContent mediaContent = new MediaContent();
                        mediaContent.setFile(response[i].getName());
                        mediaContent.setTitle(response[i].getTitle());
                        mediaContent.setContentType(response[i].getType());
                        mediaContent.setIsDelete(false);
                        // The constant is compared first, so an entry with a null type goes to
                        // neither list.
                        if ("00".equals(response[i].getType())) {
                            preloadedLullabyList.add(mediaContent);
                        } else if ("02".equals(response[i].getType())) {
                            preloadedAudioBookList.add(mediaContent);
                        }
                    }
                    if( mLullabyFragment != null && mLullabyFragment.isAdded()) {
                        mLullabyFragment.setMediaList(preloadedLullabyList, "00");
                    }
                    if( mAudioBookFragment != null && mAudioBookFragment.isAdded()) {
                        mAudioBookFragment.setMediaList(preloadedAudioBookList, "02");
                    }
                    // Started only after the preloaded lists have been delivered, so the
                    // downloaded lists reach the fragments after them.
                    getDownloadedList(mRegistrationId);
                } else {
                    if( mLullabyFragment != null && mLullabyFragment.isAdded()) {
                        mLullabyFragment.setMediaList(null, "00");
                    }
                    if( mAudioBookFragment != null && mAudioBookFragment.isAdded()) {
                        mAudioBookFragment.setMediaList(null, "02");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in fetching preloaded list" + error.toString());
                if( mLullabyFragment != null && mLullabyFragment.isAdded()) {
                    mLullabyFragment.setMediaList(null, "00");
                }
                if( mAudioBookFragment != null && mAudioBookFragment.isAdded()) {
                    mAudioBookFragment.setMediaList(null, "02");
                }
            }
        });

    }

    /**
     * Turns each downloaded entry into a MediaContent with isDelete true, routing type "10" to
     * lullabies, "12" to audio books and "20" to recordings; other types are dropped. On a
     * non-empty reply the lists go to the playlist fragments, and the first two also go to the
     * store fragments, so one request serves either view. An empty reply or an error sends null
     * only to the playlist fragments and leaves the store fragments' lists unchanged.
     */
    @Override
    public void getDownloadedList(String mRegistrationId) {
        Log.d(TAG, "getDownloadedList.. is download in progress?:" + mDownloadFetchInProgress);
        // Returns without a request while one is outstanding, so the calls from onStart,
        // onBackPressed and the preloaded chain cannot overlap.
        if (mDownloadFetchInProgress)
            return;
        mDownloadFetchInProgress = true;
        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        mDeviceManager.getDownloadedMediaList( portalToken, mRegistrationID, new Response.Listener<DownloadedMediaResponse>() {
            @Override
            public void onResponse(DownloadedMediaResponse response) {
                mDownloadFetchInProgress = false;
                if (response != null && response.getData() != null && response.getData().length > 0) {
                    Log.d(TAG, response.toString());
                    List<MediaContent> downloadLullabyList = new ArrayList<>();
                    List<MediaContent> downloadAudioList = new ArrayList<>();
                    // The field list is emptied and refilled rather than replaced, and that same
                    // object is passed to the recording fragment here and in getRecordedList.
                    mRecordingList.clear();
                    for (DownloadedMediaResponse.Data data : response.getData()) {
                        MediaContent mediaContent = new MediaContent();
                        mediaContent.setFile(data.getFilename());
                        mediaContent.setTitle(data.getTitle());
                        mediaContent.setContentType(data.getType());
                        mediaContent.setThumbnailUrl(data.getThumbnail());
                        mediaContent.setIsDelete(true);
                        // These are separate ifs rather than else-ifs, but the codes are distinct,
                        // so each entry lands in at most one list.
                        if ("10".equals(data.getType())) {
                            downloadLullabyList.add(mediaContent);
                        }
                        if ("12".equals(data.getType())) {
                            downloadAudioList.add(mediaContent);
                        }
                        if ("20".equals(data.getType())) {
                            mRecordingList.add(mediaContent);
                        }
                    }
                    if( mLullabyFragment != null && mLullabyFragment.isAdded()) {
                        mLullabyFragment.setMediaList(downloadLullabyList, "10");
                    }
                    if( mAudioBookFragment != null && mAudioBookFragment.isAdded()) {
                        mAudioBookFragment.setMediaList(downloadAudioList, "12");
                    }
                    if( mRecordingFragment != null && mRecordingFragment.isAdded()) {
                        mRecordingFragment.setMediaList(mRecordingList, "20");
                    }
                    if( mLullabyLibraryFragment != null && mLullabyLibraryFragment.isAdded()) {
                        mLullabyLibraryFragment.setMediaList(downloadLullabyList);
                    }
                    if( mAudioBookLibraryFragment != null && mAudioBookLibraryFragment.isAdded()) {
                        mAudioBookLibraryFragment.setMediaList(downloadAudioList);
                    }
                } else {
                    if( mLullabyFragment != null && mLullabyFragment.isAdded()) {
                        mLullabyFragment.setMediaList(null, "10");
                    }
                    if( mAudioBookFragment != null && mAudioBookFragment.isAdded()) {
                        mAudioBookFragment.setMediaList(null, "12");
                    }
                    if( mRecordingFragment != null && mRecordingFragment.isAdded()) {
                        mRecordingFragment.setMediaList(null, "20");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in fetching downloaded list" + error.toString());
                mDownloadFetchInProgress = false;
                if( mLullabyFragment != null && mLullabyFragment.isAdded()) {
                    mLullabyFragment.setMediaList(null, "10");
                }
                if( mAudioBookFragment != null && mAudioBookFragment.isAdded()) {
                    mAudioBookFragment.setMediaList(null, "12");
                }
                if( mRecordingFragment != null && mRecordingFragment.isAdded()) {
                    mRecordingFragment.setMediaList(null, "20");
                }
            }
        });

    }

    @Override
    public void getRecordedList() {
        // Re-sends the recordings cached from the last non-empty downloaded reply without making a
        // request; before any such reply the list is empty.
        if( mRecordingFragment != null && mRecordingFragment.isAdded()) {
            mRecordingFragment.setMediaList(mRecordingList, "20");
        }
    }

    /**
     * Queries the local MediaDetail table for this device's rows of types "00" and "02". A fetch
     * is needed when either set is empty, when mFwVersion is null, or when the first row of either
     * set has a firmware version other than mFwVersion; only the first row of each set is
     * compared. For example, with mFwVersion "B", a first lullaby row at "B" and a first audio
     * book row at "A", the method returns true.
     */
    private boolean isPreloadedFetchRequired() {
        boolean mIsFetchRequired = false;
        List<MediaDetail> preloadedLullabyMedia = new Select().from(MediaDetail.class).where("registrationId =?", mRegistrationID).where("mediaType=?", "00").execute();
        List<MediaDetail> preloadedAudioBook = new Select().from(MediaDetail.class).where("registrationId =?", mRegistrationID).where("mediaType=?", "02").execute();
        if (preloadedLullabyMedia == null || preloadedLullabyMedia.size() == 0 ||
                preloadedAudioBook == null || preloadedAudioBook.size() == 0) {
            mIsFetchRequired = true;
        } else {
            if (mFwVersion == null || !(mFwVersion.equals(preloadedLullabyMedia.get(0).getFirmwareVersion()) &&
                    mFwVersion.equals(preloadedAudioBook.get(0).getFirmwareVersion()))) {
                mIsFetchRequired = true;
            }
        }
        return mIsFetchRequired;
    }
}
