/*
 * Shows a paged, searchable list of remote lullaby media for one device, plays a preview of any
 * item through a MediaPlayer, and sends a download command to the device. Pages come from
 * DeviceManagerService.getMediaList. loadAllData and a submitted search restart at page 1, and
 * scrolling near the end requests the next page; each request is stamped from mRequestId so only
 * the newest reply updates the list. Fetched items equal to an entry of mDownloadedMediaList,
 * which is filled from the local MediaDetail table and by setMediaList, are left out of the
 * visible list. mLastPlayedIndex and mLastPlayedMedia keep the playing mark across reloads, and
 * mIsInProgress with the shared progress dialog blocks a new download while a command or
 * preparation is pending. onStart reads the database before calling loadAllData so the filter is
 * ready, and it sets the service that every fetch uses.
 */
package com.jalbebex.ui;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.hubble.database.MediaDetail;

import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.framework.service.cloudclient.media.pojo.request.MediaRequest;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.MediaResponse;
import com.jalbebex.framework.service.device.DeviceManagerService;
import com.jalbebex.model.MediaContent;
import com.jalbebex.registration.interfaces.IMediaCommandListener;
import com.jalbebex.registration.interfaces.IMediaStatusUpdater;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LullabyLibraryFragment extends Fragment implements IMediaCommandListener {
    private static final String TAG = "LullabyFragment";
    /**
     * Number of items asked for per page; it is sent to the server as a string.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * One minute in milliseconds (60 * 1000 = 60000). A pull-to-refresh within this time after the
     * last successful download also asks the status updater for the device's downloaded list.
     */
    private static final int DOWNLOAD_REFETCH_INTERVAL = 60 * 1000;
    private RecyclerView mLullabyRecylerView;
    private RecyclerView.LayoutManager mLinearLayoutManager;
    private MediaAdapter mMediaAdapter;
    /**
     * 1-based page last requested. A search or full reload resets it to 1, and a failed later page
     * steps it back by one.
     */
    private int mPageNo;
    private DeviceManagerService mDeviceManagerService = null;
    /**
     * Page count from the latest reply. Scroll paging stops once mPageNo equals it.
     */
    private int mTotalPages;
    /**
     * Backing list shared with the adapter. Positions passed to playPauseMedia, downloadMedia and
     * the playing-flag updates all index into it.
     */
    private ArrayList<MediaContent> mMediaContentList = new ArrayList<>();
    /**
     * True while a page request is outstanding, so the scroll listener does not start a second
     * request for the same page.
     */
    private boolean mIsLoading;
    private ProgressDialog mProgressDialog;
    /**
     * Set while the progress dialog is shown; downloadMedia returns at once while it is true.
     */
    private boolean mIsInProgress;
    private MediaPlayer mMediaPlayer;
    private ImageView mProgressImage;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout mParentLayout;
    private TextView mErrorText;
    private String mRegistrationID;
    /**
     * Position of the item marked as playing, or -1 when nothing is.
     */
    private int mLastPlayedIndex = -1;
    private SearchView mSearchView;
    /**
     * Position of the latest play request. It is copied into mLastPlayedIndex only after the
     * player is prepared.
     */
    private int mCurrentPos = -1;
    private IMediaStatusUpdater mMediaStatusUpdater;
    /**
     * Items already on the device. Fetched pages skip any entry equal to one of these.
     */
    private ArrayList<MediaContent> mDownloadedMediaList = new ArrayList<>();
    private ImageView mLoadMoreProgress;
    /**
     * Firmware version taken from the last "00" row read by fetchLullabyListFromDB; it is used
     * only when building a MediaDetail to save.
     */
    private String mFwVersion;
    /**
     * Time of the last successful download command. It stays 0 until one succeeds, so before that
     * a refresh never falls inside the one-minute window.
     */
    private long lastDownloadTime;
    /**
     * File name of the playing item, so a reload can mark the matching new entry as playing again;
     * "" means none.
     */
    private String mLastPlayedMedia = "";
    /**
     * Keyword of the active search, or null for the unfiltered list. Scroll paging sends it with
     * each later page.
     */
    private String mCurrentQuery;
    /**
     * Incremented by each fetchLullabyList call; callbacks that carry an older value are dropped.
     */
    private int mRequestId;

    /**
     * Stores the registration id under "registration_id" in the arguments bundle, and onCreate
     * reads it back from there.
     */
    public static LullabyLibraryFragment newInstance(String mRegistrationId) {
        LullabyLibraryFragment fragment = new LullabyLibraryFragment();
        Bundle args = new Bundle();
        args.putString("registration_id", mRegistrationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mRegistrationID = args.getString("registration_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, binds the adapter to the shared mMediaContentList, and registers
        // the paging, search, close and refresh listeners. No data is fetched here; onStart does
        // that.
        View v = inflater.inflate(R.layout.fragment_media_list, container, false);
        mLullabyRecylerView = v.findViewById(R.id.media_list_rv);
        mParentLayout = v.findViewById(R.id.parent_layout);
        mErrorText = v.findViewById(R.id.error_text);
        mProgressImage = v.findViewById(R.id.progress_image);
        mSearchView = v.findViewById(R.id.search_view);
        mLoadMoreProgress = v.findViewById(R.id.loading_progress_image);
        mSwipeRefreshLayout = v.findViewById(R.id.media_swipeview);
        mLullabyRecylerView.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLullabyRecylerView.setLayoutManager(mLinearLayoutManager);
        // The adapter gets a weak reference to the activity and the same content type "10" that
        // the requests use.
        mMediaAdapter = new MediaAdapter(new WeakReference<>(getActivity()), "10");
        mLullabyRecylerView.setAdapter(mMediaAdapter);
        mMediaAdapter.setData(mMediaContentList);
        // The adapter reports play and download taps back to this fragment through this weakly
        // held listener.
        mMediaAdapter.setMediaCommandListener(new WeakReference<IMediaCommandListener>(this));
        // The SearchView's inner text field is found by its id in com.jalbebex.R so its text
        // colour can be changed.
        EditText searchTextView = mSearchView.findViewById(com.jalbebex.R.id.search_src_text);
        searchTextView.setTextColor(getResources().getColor(R.color.dark_grey));
        mParentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.toolbar_color));
        mLullabyRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d(TAG, "onScrolled..loading:" + mIsLoading + " pageNo:" + mPageNo + " totalPages:" + mTotalPages);
                int totalItemCount = mLinearLayoutManager.getItemCount();
                int visibleItemCount = ((LinearLayoutManager) mLullabyRecylerView.getLayoutManager()).findLastVisibleItemPosition();
                Log.d(TAG, "last visible item:" + visibleItemCount + " totalItemCOunt:" + totalItemCount);
                // Prefetch threshold. With 20 items, the next page is requested once the last
                // visible position reaches 17 (20 - 3).
                if (visibleItemCount >= totalItemCount - 3) {
                    // The page number is raised before the request. If that page fails,
                    // onErrorResponse steps it back, so the next scroll asks for the same page
                    // again.
                    if (!mIsLoading && (mPageNo != mTotalPages)) {
                        mPageNo += 1;
                        mIsLoading = true;
                        showLoadingProgress();
                        fetchLullabyList(mPageNo, mCurrentQuery);
                    }
                }
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A search starts over at page 1 with the keyword. Later pages from scrolling are
                // requested with it too.
                mCurrentQuery = query;
                mPageNo = 1;
                mMediaContentList.clear();
                showProgress();
                fetchLullabyList(mPageNo, query);
                // Set after the request starts, as in loadAllData, so scrolling cannot start a
                // second request while this one is outstanding.
                mIsLoading = true;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the search text rebuilds the downloaded filter from the database and
                // reloads the unfiltered list, as closing the search does.
                if ("".equals(newText)) {
                    fetchLullabyListFromDB();
                    loadAllData();
                    mSearchView.clearFocus();
                }
                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                fetchLullabyListFromDB();
                loadAllData();
                return false;
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_refreshview_color_1,
                R.color.app_refreshview_color_2, R.color.app_refreshview_color_3, R
                        .color.app_refreshview_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "User is refreshing. Loading all events");
                mSwipeRefreshLayout.setRefreshing(true);
                // Worked example: a refresh 30000 ms after a successful download falls inside the
                // 60000 ms window and asks the updater for the downloaded list. A refresh 90000 ms
                // after it does not.
                if (System.currentTimeMillis() - lastDownloadTime <= DOWNLOAD_REFETCH_INTERVAL) {
                    if (mMediaStatusUpdater != null) {
                        mMediaStatusUpdater.getDownloadedList(mRegistrationID);
                    }
                }
                // Every refresh reloads page 1 of the unfiltered list and drops any search
                // keyword.
                loadAllData();
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The database read fills the downloaded filter before the first reply arrives. The
        // service must be set before loadAllData because fetchLullabyList calls it.
        fetchLullabyListFromDB();
        mDeviceManagerService = DeviceManagerService.getInstance(getContext());
        mErrorText.setVisibility(View.GONE);
        loadAllData();
    }

    @Override
    public void onStop() {
        // Releases the player and closes the dialog so that nothing keeps playing once the
        // fragment is stopped.
        stopMedia();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Download Lullaby");

    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // When the fragment is reported as not visible, playback stops and the row loses its
        // playing mark.
        if (!isVisibleToUser) {
            // The index is bounds-checked because a list clear since playback started may have
            // made it stale.
            if (mLastPlayedIndex >= 0 && mLastPlayedIndex < mMediaContentList.size()) {
                stopMedia();
                mMediaContentList.get(mLastPlayedIndex).setPlaying(false);
                mMediaAdapter.notifyItemChanged(mLastPlayedIndex);
                mLastPlayedIndex = -1;
                mLastPlayedMedia = "";
            }
        }
    }

    public void setMediaStatusUpdater(IMediaStatusUpdater mediaStatus) {
        this.mMediaStatusUpdater = mediaStatus;
    }

    public void setMediaList(List<MediaContent> mediaListLocal) {
        Log.d(TAG, "setMediaList");
        // Adds to the filter the first entry of mediaListLocal that it does not already hold, then
        // leaves the loop, so each call adds at most one entry. Rows already shown are not changed
        // until the next fetch.
        for (MediaContent dowloadMedia : mediaListLocal) {
            if (!mDownloadedMediaList.contains(dowloadMedia)) {
                Log.d(TAG, "mew downlaoded media:" + dowloadMedia.getTitle());
                mDownloadedMediaList.add(dowloadMedia);
                break;
            }
        }
    }

    private void fetchLullabyList(final int pageNo, String query) {
        Log.d(TAG, "requesting page no:" + pageNo);
        // The pre-increment gives this call a new id. For example, if a search is submitted while
        // page 3 is loading, page 3's reply no longer matches and is ignored.
        final int requestId = ++mRequestId;
        String authKey = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        final String contentType = "10";
        MediaRequest mediaPirequest = new MediaRequest(authKey);
        mediaPirequest.setContentType(contentType);
        mediaPirequest.setPageNo(String.valueOf(pageNo));
        mediaPirequest.setPageSize(String.valueOf(DEFAULT_PAGE_SIZE));
        // A null or empty query sends no keyword, so the server returns the unfiltered list.
        if (!TextUtils.isEmpty(query)) {
            mediaPirequest.setKeyword(query);
        }
        // Pull-to-refresh stays disabled until this request's reply or error arrives.
        mSwipeRefreshLayout.setEnabled(false);
        mDeviceManagerService.getMediaList(mediaPirequest, new Response.Listener<MediaResponse>() {
            @Override
            public void onResponse(MediaResponse response) {
                Log.d(TAG, "success");
                // The stale check comes before any UI change, so the newer request keeps its
                // spinner and its loading flag.
                if (requestId != mRequestId) {
                    return;
                }
                dismissProgress();
                mIsLoading = false;
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                // Loading state is reset before this check, so it is cleared even when the reply
                // arrives after the fragment has been detached.
                if ((response == null) || !isAdded()) {
                    return;
                }
                MediaResponse.Content[] lullabyList = response.getContents();
                mTotalPages = response.getTotalPages();
                if (mTotalPages == 0) {
                    mLullabyRecylerView.setVisibility(View.GONE);
                    mErrorText.setVisibility(View.VISIBLE);
                }
                // An empty page marks the end. The error text replaces the list only when nothing
                // has been loaded, so an empty later page leaves earlier items visible.
                if ((lullabyList == null) || (lullabyList.length == 0)) {
                    Log.d(TAG, "no contents found..end reached");
                    if (mMediaContentList.size() == 0) {
                        mLullabyRecylerView.setVisibility(View.GONE);
                        mErrorText.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // The playing position is rebuilt from mLastPlayedMedia. If the list holds 10
                // items when the matching file is appended, the index becomes 10.
                mLastPlayedIndex = -1;
                for (int i = 0; i < lullabyList.length; i++) {
                    MediaResponse.Content content = lullabyList[i];
                    MediaContent mediaContent =
                            new MediaContent(content.getFileUrl(), content.getThumbnail(), content.getFile(),
                                    content.getSize(), content.getLength(), content.getMD5Checksum(), content.getTitle(), content.getThumbnailUrl(), contentType);
                    // Downloaded items are skipped, so list positions count only the entries that
                    // are actually added.
                    if (!mDownloadedMediaList.contains(mediaContent)) {
                        if (mediaContent.getFile().equals(mLastPlayedMedia)) {
                            mediaContent.setPlaying(true);
                            mLastPlayedIndex = mMediaContentList.size();
                        } else {
                            mediaContent.setPlaying(false);
                        }
                        mMediaContentList.add(mediaContent);
                    }
                }
                mMediaAdapter.setData(mMediaContentList);
                mMediaAdapter.notifyDataSetChanged();
                mLullabyRecylerView.setVisibility(View.VISIBLE);
                mErrorText.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error");
                if (requestId != mRequestId) {
                    return;
                }
                dismissProgress();
                mIsLoading = false;
                // Only pages after the first are rolled back; a failed page 1 leaves mPageNo at 1.
                if (pageNo > 1) {
                    mPageNo = pageNo - 1;
                }
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                // The error text is shown only when there is nothing else to show.
                if (mMediaContentList.size() == 0 && isAdded()) {
                    mErrorText.setVisibility(View.VISIBLE);
                    mLullabyRecylerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Full-screen loading state: it hides the list and spins the central image until
     * dismissProgress runs.
     */
    private void showProgress() {
        mLullabyRecylerView.setVisibility(View.GONE);
        Animation rotateAnimationToLeft = AnimationUtils.loadAnimation(getActivity(),
                R.anim.image_rotate);
        mProgressImage.setVisibility(View.VISIBLE);
        mProgressImage.startAnimation(rotateAnimationToLeft);
    }

    /**
     * Spinner for loading the next page; the list stays visible while it runs.
     */
    private void showLoadingProgress() {
        Animation rotateAnimationToLeft = AnimationUtils.loadAnimation(getActivity(),
                R.anim.image_rotate);
        mLoadMoreProgress.setVisibility(View.VISIBLE);
        mLoadMoreProgress.startAnimation(rotateAnimationToLeft);
    }

    /**
     * Stops both spinners. The visibility checks make a call with no spinner showing do nothing.
     */
    private void dismissProgress() {
        if (mProgressImage != null) {
            if (mProgressImage.getVisibility() == View.VISIBLE) {
                mProgressImage.clearAnimation();
                mProgressImage.setVisibility(View.GONE);
            }
        }
        if (mLoadMoreProgress != null) {
            if (mLoadMoreProgress.getVisibility() == View.VISIBLE) {
                mLoadMoreProgress.clearAnimation();
                mLoadMoreProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops the search keyword and all loaded items, then requests page 1 of the unfiltered list.
     */
    private void loadAllData() {
        mCurrentQuery = null;
        mPageNo = 1;
        mMediaContentList.clear();
        showProgress();
        fetchLullabyList(mPageNo, null);
        mIsLoading = true;
    }

    @Override
    public void playPauseMedia(int position, boolean isPlay) {
        mCurrentPos = position;
        if (isPlay) {
            if (mMediaPlayer != null) {
                stopMedia();
            }
            playMedia(position);
        } else {
            stopMedia();
            mLastPlayedIndex = -1;
            mLastPlayedMedia = "";
        }
    }

    @Override
    public void deleteMedia(int position) {
    }

    @Override
    public void renameMedia(int position) {

    }

    @Override
    public void uploadMedia(int position) {

    }

    @Override
    public void downloadMedia(int position) {
        // Playback preparation shows the same dialog and sets the same flag, so a download tap is
        // also ignored while a preview is loading.
        if (mIsInProgress) {
            return;
        }
        showProgressDialog();
        sendDownloadCommand(position);
    }

    /**
     * Built once on first use and then reused by both playback and download.
     */
    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialogTheme);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            createProgressDialog();
        }
        mProgressDialog.show();
        mIsInProgress = true;
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The flag is cleared even when the dialog is no longer showing, for example after it was
        // cancelled by a touch.
        mIsInProgress = false;
    }

    /**
     * Publishes a "device_dowload_audio" command to this device with mode "10", the file name, the
     * size as a string and the MD5 checksum. The device's reply message then chooses which toast
     * to show.
     */
    private void sendDownloadCommand(final int position) {
        String authKey = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        MediaContent mediaContent =
                mMediaContentList.get(position);
        PublishCommand command =
                new PublishCommand(authKey, mRegistrationID,
                        "device_dowload_audio", null);
        command.setMode("10");
        command.setValue(mediaContent.getFile());
        command.setSetup(String.valueOf(mediaContent.getSize()));
        command.setSum(mediaContent.getMD5Checksum());
        DeviceManager.getInstance(getActivity()).publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse resp) {
                // Callbacks that arrive after the fragment is detached do nothing.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                dismissProgressDialog();
                if (resp != null && resp.getStatus() == 200) {
                    String jsonOutPut = resp.getData().getOutput().getResponseMessage();
                    Log.d(TAG, "download response:" + jsonOutPut);
                    // The reply must split on ":" into exactly two parts, or no toast is shown. A
                    // value part of " -9" trims to "-9", which has length 2, so it is not a
                    // success and shows the media-exists message.
                    String response[] = jsonOutPut.split(":");
                    if (response != null && response.length == 2) {
                        // Success is a trimmed value longer than two characters. The row becomes
                        // non-downloadable, only that row is redrawn, and the time starts the
                        // refresh window.
                        if (response[1].trim().length() > 2) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.success), Toast.LENGTH_SHORT).show();
                            mMediaContentList.get(position).setDownloadable(false);
                            mMediaAdapter.notifyItemChanged(position);
                            lastDownloadTime = System.currentTimeMillis();
                        } else {
                            // Codes of two characters or fewer are errors. "-7" adds the
                            // memory-full text, "-9" has its own message, and any other code gets
                            // the generic failure.
                            if ("-7".equals(response[1].trim())) {
                                String message = getString(R.string.download_media_failed) + getString(R.string.memory_full);
                                Toast.makeText(getActivity(),
                                        message, Toast.LENGTH_SHORT).show();
                            } else if ("-9".equals(response[1].trim())) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.media_exists), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(),
                                        getString(R.string.download_media_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.download_media_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                dismissProgressDialog();
                Toast.makeText(getActivity(),
                        getString(R.string.download_media_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void playMedia(int position) {
        // Streams from the item's URL. prepareAsync returns at once, and the OnPreparedListener
        // set in createMediaPlayer starts playback later.
        String playUrl = mMediaContentList.get(position).getFileUrl();
        showProgressDialog();
        try {
            createMediaPlayer();
            mMediaPlayer.setDataSource(playUrl);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.media_play_failed),
                    Toast.LENGTH_SHORT).show();
            mMediaContentList.get(position).setPlaying(false);
            mMediaAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Releases the player in any state, including one still preparing.
     */
    private void stopMedia() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Closing the dialog here means a stop during preparation also removes the spinner and
            // clears mIsInProgress.
            dismissProgressDialog();
        }
    }

    /**
     * Creates the player and sets its listeners. Prepared starts playback and records the played
     * item; error and completion release the player and null the field.
     */
    private void createMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        showProgressDialog();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onPrepared");
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                dismissProgressDialog();
                // Checked because stopMedia may have released and nulled the player before it
                // finished preparing.
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                }
                // Clears the mark on the previous item, then makes the requested position the
                // played one. The new item's own playing flag is not set here.
                if (mLastPlayedIndex >= 0 && mLastPlayedIndex < mMediaContentList.size()) {
                    mMediaContentList.get(mLastPlayedIndex).setPlaying(false);
                    mMediaAdapter.notifyDataSetChanged();
                }
                mLastPlayedIndex = mCurrentPos;
                if (mLastPlayedIndex >= 0 && mLastPlayedIndex < mMediaContentList.size()) {
                    // The file name is kept so the item can be marked as playing again after the
                    // list reloads.
                    mLastPlayedMedia = mMediaContentList.get(mLastPlayedIndex).getFile();
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.d(TAG, "player error:" + what);
                dismissProgressDialog();
                mediaPlayer.release();
                mMediaPlayer = null;
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "completed");
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // When a track ends, its row loses the playing mark and no item counts as played
                // any more.
                if (mLastPlayedIndex >= 0 && mLastPlayedIndex < mMediaContentList.size()) {
                    mMediaContentList.get(mLastPlayedIndex).setPlaying(false);
                    mMediaAdapter.notifyItemChanged(mLastPlayedIndex);
                }
                mLastPlayedIndex = -1;
                mLastPlayedMedia = "";
                mediaPlayer.release();
                mMediaPlayer = null;
            }
        });
    }

    /**
     * Reads this device's "00" and "10" MediaDetail rows into the downloaded filter, turning
     * underscores in names into spaces for titles and using content type "10" for all of them.
     * Only "00" rows set mFwVersion, and the last one read wins. Entries are appended; the list is
     * not cleared first.
     */
    private void fetchLullabyListFromDB() {
        Log.d(TAG, "fetchFromDB");
        List<MediaDetail> downloadedAC =
                new Select().from(MediaDetail.class).where("mediaType =?", "00")
                        .where("registrationId =?", mRegistrationID).execute();
        for (MediaDetail lullaby : downloadedAC) {
            Log.d(TAG, "fetched from db:" + lullaby.getMediaName());
            mFwVersion = lullaby.getFirmwareVersion();
            MediaContent downloadedItem = new MediaContent();
            downloadedItem.setTitle(lullaby.getMediaName().replaceAll("_", " "));
            downloadedItem.setFile(lullaby.getMediaName());
            downloadedItem.setContentType("10");
            mDownloadedMediaList.add(downloadedItem);
        }
        List<MediaDetail> downloadLullabies =
                new Select().from(MediaDetail.class).where("mediaType =?", "10")
                        .where("registrationId =?", mRegistrationID).execute();
        for (MediaDetail lullaby : downloadLullabies) {
            Log.d(TAG, "fetched from db:" + lullaby.getMediaName());
            MediaContent downloadedItem = new MediaContent();
            downloadedItem.setTitle(lullaby.getMediaName().replaceAll("_", " "));
            downloadedItem.setFile(lullaby.getMediaName());
            downloadedItem.setContentType("10");
            mDownloadedMediaList.add(downloadedItem);
        }
    }

    private void writeToDB(MediaContent mediaContent) {
        // Reverses the title mapping used on read: "Twinkle Star" is stored as "Twinkle_Star",
        // together with the registration id and mFwVersion.
        String strippedString = mediaContent.getTitle().replaceAll(" ", "_");
        MediaDetail mediaDetail =
                new MediaDetail(mRegistrationID, mFwVersion, strippedString, mediaContent.getFile(),
                        mediaContent.getContentType(), mediaContent.getThumbnail());
        mediaDetail.save();
    }
}
