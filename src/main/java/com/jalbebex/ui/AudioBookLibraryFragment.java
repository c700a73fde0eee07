/*
 * Shows a paged, searchable list of audio books fetched from a remote media service, hides entries
 * already recorded as downloaded to the device, and lets the user stream an entry or send a device
 * command to download it. Each page is requested through DeviceManagerService and appended to
 * mMediaContentList, which the adapter renders, and the adapter calls back into the
 * IMediaCommandListener methods when the user acts on a row. A request counter discards responses
 * from superseded fetches, while mPageNo, mTotalPages and mIsLoading together gate loading more
 * pages on scroll. Playback uses one MediaPlayer at a time, with mLastPlayedIndex and
 * mLastPlayedMedia tracking the playing row across reloads. The downloaded list is read from the
 * local database before a fetch so that results can be filtered against it.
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

public class AudioBookLibraryFragment extends Fragment implements IMediaCommandListener {

    /**
     * Number of items asked for in each page request.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final String TAG = "AudioBookFragment";
    private RecyclerView mAudioRecylerView;
    private RelativeLayout mParentLayout;
    private RecyclerView.LayoutManager mLinearLayoutManager;
    /**
     * mProgressImage is the full-screen spinner shown during a reload; mLoadMoreProgress is the
     * smaller one shown while a further page is appended.
     */
    private ImageView mProgressImage, mLoadMoreProgress;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mErrorText;

    private String mRegistrationID;
    private IMediaStatusUpdater mMediaStatusUpdater;
    private DeviceManagerService mDeviceManagerService = null;
    /**
     * True while a list request is outstanding; the scroll listener checks it so that scrolling
     * does not start a second page request.
     */
    private boolean mIsLoading;
    /**
     * mPageNo is the last page requested, starting at 1; mTotalPages comes from each response and
     * stops further paging once mPageNo equals it. Before the first response it is 0, so the
     * inequality check still passes.
     */
    private int mPageNo, mTotalPages;
    private MediaAdapter mMediaAdapter;
    /**
     * Rows shown by the adapter. The same instance is handed to setData, so clearing or appending
     * here changes what the adapter draws after the next notify.
     */
    private ArrayList<MediaContent> mMediaContentList = new ArrayList<>();
    /**
     * Set while the progress dialog is shown, during a download command or while a player
     * prepares; downloadMedia ignores taps while it is true.
     */
    private boolean mIsInProgress = false;
    private ProgressDialog mProgressDialog;
    private MediaPlayer mMediaPlayer;
    /**
     * mLastPlayedIndex is the row marked as playing, or -1; mCurrentPos is the row most recently
     * asked to play, copied into mLastPlayedIndex once the player is prepared.
     */
    private int mLastPlayedIndex = -1, mCurrentPos=-1;
    /**
     * Entries known to be on the device, from the local database and setMediaList; fetched rows
     * for which contains finds a match here are left out of the list.
     */
    private ArrayList<MediaContent> mDownloadedMediaList = new ArrayList<>();
    /**
     * mLastPlayedMedia is the file name of the playing entry, used to restore the playing flag on
     * the right row after a reload; empty means nothing is playing. mCurrentQuery is the submitted
     * keyword, or null for the unfiltered list, and is reused when paging.
     */
    private String mLastPlayedMedia = "", mFwVersion, mCurrentQuery;
    private SearchView mSearchView;
    /**
     * Milliseconds (60 seconds) after a successful download during which a pull-to-refresh also
     * asks the status updater for the device's downloaded list.
     */
    private static final int DOWNLOAD_REFETCH_INTERVAL = 60000;
    /**
     * Time of the last successful download command from System.currentTimeMillis; 0 until one
     * succeeds.
     */
    private long lastDownloadTime;
    /**
     * Incremented per list request; each callback compares its captured id with the current value
     * and returns early if a newer request was started, for example when a search is submitted
     * while page 2 is still loading.
     */
    private int mRequestId;

    /**
     * Stores the registration id in the argument bundle so it survives fragment re-creation;
     * onCreate reads it back under the same key.
     */
    public static AudioBookLibraryFragment newInstance(String registrationId) {
        AudioBookLibraryFragment audioBookLibrary = new AudioBookLibraryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("registration_id", registrationId);
        audioBookLibrary.setArguments(bundle);
        return audioBookLibrary;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments, mRegistrationID stays null.
        if (null != args) {
            this.mRegistrationID = args.getString("registration_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_list, container, false);
        mAudioRecylerView = (RecyclerView) view.findViewById(R.id.media_list_rv);
        mParentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        mErrorText = (TextView) view.findViewById(R.id.error_text);
        mProgressImage = (ImageView) view.findViewById(R.id.progress_image);
        mSearchView = (SearchView) view.findViewById(R.id.search_view);
        mLoadMoreProgress = (ImageView) view.findViewById(R.id.loading_progress_image);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.media_swipeview);

        // use a linear layout manager
        mAudioRecylerView.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mAudioRecylerView.setLayoutManager(mLinearLayoutManager);
        // The adapter receives weak references to the activity and to this listener, so it does
        // not hold either strongly; "12" is the same content type sent in list requests.
        mMediaAdapter = new MediaAdapter(new WeakReference<>(getActivity()), "12");
        mAudioRecylerView.setAdapter(mMediaAdapter);
        mMediaAdapter.setData(mMediaContentList);
        mMediaAdapter.setMediaCommandListener(new WeakReference<IMediaCommandListener>(this));

        EditText searchEditText = (EditText) mSearchView.findViewById(com.jalbebex.R.id.search_src_text);
        int textColor = getResources().getColor(R.color.dark_grey);
        searchEditText.setTextColor(textColor);
        mParentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.toolbar_color));
        // Requests the next page once the last visible row is within three of the end. For
        // example, with 10 rows loaded, reaching index 7 requests page mPageNo+1 unless a request
        // is pending or the last page was reached. The page number rises before the request, and
        // the error callback rolls it back.
        mAudioRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d(TAG, "onScrolled..loading:" + mIsLoading + " pageNo:"
                        + mPageNo + " totalPages:" + mTotalPages);
                int totalItemCount = mLinearLayoutManager.getItemCount();
                int lastVisibleItem = ((LinearLayoutManager)
                        mAudioRecylerView.getLayoutManager()).findLastVisibleItemPosition();
                Log.d(TAG, "last visible item:" + lastVisibleItem + " totalItemCOunt:" + totalItemCount);
                if(lastVisibleItem >= (totalItemCount-3)){
                    if(!mIsLoading && mPageNo!=mTotalPages){
                        mPageNo++;
                        mIsLoading = true;
                        showLoadingProgress();
                        fetchAudioBookList(mPageNo, mCurrentQuery);
                    }
                }
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted search restarts paging at page 1 with the keyword and clears the
                // current rows before the response arrives.
                mPageNo = 1;
                mCurrentQuery = query;
                mMediaContentList.clear();
                showProgress();
                fetchAudioBookList(mPageNo, query);
                mIsLoading = true;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the search text reloads the database entries and the unfiltered list,
                // the same as closing the search view.
                if("".equals(newText)) {
                    fetchAudioBookListFromDB();
                    loadAllData();
                    mSearchView.clearFocus();
                }
                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                fetchAudioBookListFromDB();
                loadAllData();
                return false;
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_refreshview_color_1,
                R.color.app_refreshview_color_2,
                R.color.app_refreshview_color_3,
                R.color.app_refreshview_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "User is refreshing. Loading all events");
                mSwipeRefreshLayout.setRefreshing(true);
                // Within DOWNLOAD_REFETCH_INTERVAL of a successful download the refresh also asks
                // the status updater for the device's downloaded list; the visible list itself is
                // reloaded from page 1 in every case.
                if (System.currentTimeMillis() - lastDownloadTime <= DOWNLOAD_REFETCH_INTERVAL) {
                    if(mMediaStatusUpdater!=null)
                        mMediaStatusUpdater.getDownloadedList(mRegistrationID);
                }
                loadAllData();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        fetchAudioBookListFromDB();
        mDeviceManagerService = DeviceManagerService.getInstance(getContext());
        mErrorText.setVisibility(View.GONE);
        loadAllData();
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Download AudioBooks");
    }

    @Override
    public void onStop() {
        // Releases the player when the fragment stops, so audio does not go on playing after the
        // fragment leaves the screen.
        stopMedia();
        super.onStop();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When the menu is hidden, stops playback and clears the playing mark on its row, first
        // checking that the index still lies inside the list.
        if(!menuVisible && mLastPlayedIndex>=0 && mLastPlayedIndex<mMediaContentList.size()) {
            stopMedia();
            mMediaContentList.get(mLastPlayedIndex).setPlaying(false);
            mMediaAdapter.notifyItemChanged(mLastPlayedIndex);
            mLastPlayedIndex = -1;
            mLastPlayedMedia = "";
        }
    }

    @Override
    public void deleteMedia(int position) {
    }

    @Override
    public void playPauseMedia(int position, boolean isPlay) {
        // Play releases any current player before starting a new one for the row, and the row
        // becomes mLastPlayedIndex only in onPrepared. Pause releases the player outright, so
        // playing again starts a fresh stream from the beginning.
        mCurrentPos = position;
        if(isPlay) {
            if(mMediaPlayer!=null)
                stopMedia();
            playMedia(position);
        }
        else {
            stopMedia();
            mLastPlayedIndex = -1;
            mLastPlayedMedia = "";
        }
    }

    @Override
    public void downloadMedia(int position) {
        // Only one download command can be pending, because showProgressDialog sets mIsInProgress
        // until the reply arrives.
        if(mIsInProgress) return;
        showProgressDialog();
        sendDownloadCommand(position);
    }

    @Override
    public void renameMedia(int position) {
    }

    @Override
    public void uploadMedia(int position) {
    }

    /**
     * The refresh path uses this callback to request the device's downloaded list and skips that
     * request while it is null.
     */
    public void setMediaStatusUpdater(IMediaStatusUpdater callback) {
        this.mMediaStatusUpdater = callback;
    }

    public void setMediaList(List<MediaContent> mediaList) {
        Log.d(TAG, "setMediaList");
        // Adds only the first entry of mediaList not already in mDownloadedMediaList and then
        // stops; rows already on screen are not filtered again until the next fetch.
        for(MediaContent mediaContent : mediaList) {
            if(!mDownloadedMediaList.contains(mediaContent)) {
                Log.d(TAG, "new downlaoded media:"+mediaContent.getTitle());
                mDownloadedMediaList.add(mediaContent);
                break;
            }
        }
    }

    /**
     * Builds a paged media request for content type "12" with the portal token from app config and
     * an optional keyword, and disables pull-to-refresh while it is pending. Both callbacks ignore
     * stale responses by request id before they touch any state.
     */
    private void fetchAudioBookList(final int pageNo, String keyword) {
        Log.d(TAG, "requesting page no:" + pageNo);
        final int requestId = ++mRequestId;
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        MediaRequest mediaRequest = new MediaRequest(token);
        mediaRequest.setContentType("12");
        mediaRequest.setPageNo(String.valueOf(pageNo));
        mediaRequest.setPageSize(String.valueOf(DEFAULT_PAGE_SIZE));
        if(!TextUtils.isEmpty(keyword))
            mediaRequest.setKeyword(keyword);
        mSwipeRefreshLayout.setEnabled(false);
        mDeviceManagerService.getMediaList(mediaRequest, new Response.Listener<MediaResponse>() {
            @Override
            public void onResponse(MediaResponse mediaResponse) {
                Log.d(TAG, "success");
                if(requestId != mRequestId)
                    return;
                dismissProgress();
                mIsLoading = false;
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                // Progress and refresh state are reset even when the response is null or the
                // fragment is detached; only the list and view updates are skipped.
                if (null == mediaResponse  || !isAdded()) return;
                MediaResponse.Content[] contents = mediaResponse.getContents();
                mTotalPages = mediaResponse.getTotalPages();
                // A total of zero pages shows the error text in place of the list.
                if(mTotalPages==0) {
                    mAudioRecylerView.setVisibility(View.GONE);
                    mErrorText.setVisibility(View.VISIBLE);
                }

                if (null != contents && contents.length != 0) {
                    // The playing index is recomputed by file name. Downloaded rows are skipped,
                    // so it counts positions in mMediaContentList rather than in the response:
                    // with 10 rows loaded, response items 0 and 1 downloaded and item 2 matching
                    // mLastPlayedMedia, the index becomes 10.
                    mLastPlayedIndex = -1;
                    for(int i=0; i<contents.length; i++) {
                        MediaResponse.Content content = contents[i];
                        MediaContent myContent = new MediaContent(content.getFileUrl(), content.getThumbnail(),
                                content.getFile(), content.getSize(), content.getLength(),
                                content.getMD5Checksum(), content.getTitle(), content.getThumbnailUrl(),
                                "12");
                        if(!mDownloadedMediaList.contains(myContent)) {
                            if(myContent.getFile().equals(mLastPlayedMedia)) {
                                myContent.setPlaying(true);
                                mLastPlayedIndex = mMediaContentList.size();
                            }
                            else {
                                myContent.setPlaying(false);
                            }
                            mMediaContentList.add(myContent);
                        }
                    }
                    // The same list instance is passed again, and a full notify then draws the
                    // appended rows.
                    mMediaAdapter.setData(mMediaContentList);
                    mMediaAdapter.notifyDataSetChanged();
                    mAudioRecylerView.setVisibility(View.VISIBLE);
                    mErrorText.setVisibility(View.GONE);
                }
                else {
                    // An empty page marks the end of results; the error text appears only if
                    // nothing has been loaded at all.
                    Log.d(TAG, "no contents found..end reached");
                    if(mMediaContentList.size()==0) {
                        mAudioRecylerView.setVisibility(View.GONE);
                        mErrorText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error");
                if(requestId != mRequestId)
                    return;
                dismissProgress();
                mIsLoading = false;
                // Rolls back the page counter that the scroll listener incremented, so the next
                // scroll asks for the same page again; page 1 is left unchanged.
                if(pageNo > 1)
                    mPageNo = pageNo - 1;
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                // The isAdded check keeps view changes from running after the fragment is
                // detached.
                if(mMediaContentList.size()==0 && isAdded()) {
                    mErrorText.setVisibility(View.VISIBLE);
                    mAudioRecylerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides the list while the full-screen spinner rotates; dismissProgress stops it when a
     * response or error arrives.
     */
    private void showProgress() {
        mAudioRecylerView.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
        mProgressImage.setVisibility(View.VISIBLE);
        mProgressImage.startAnimation(animation);
    }

    private void showLoadingProgress() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
        mLoadMoreProgress.setVisibility(View.VISIBLE);
        mLoadMoreProgress.startAnimation(animation);
    }

    private void dismissProgress() {
        // Stops whichever spinner is visible; the null checks allow a call before the views exist.
        if(mProgressImage!=null && mProgressImage.getVisibility() == View.VISIBLE) {
            mProgressImage.clearAnimation();
            mProgressImage.setVisibility(View.GONE);
        }
        if(mLoadMoreProgress!=null && mLoadMoreProgress.getVisibility() == View.VISIBLE) {
            mLoadMoreProgress.clearAnimation();
            mLoadMoreProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Resets to the unfiltered first page, clearing rows and the search keyword, so the list
     * visibly empties while the request runs.
     */
    private void loadAllData() {
        mPageNo = 1;
        mCurrentQuery = null;
        mMediaContentList.clear();
        showProgress();
        fetchAudioBookList(mPageNo, null);
        mIsLoading = true;
    }

    private void createProgressDialog() {
        // Built once on first use and then reused by showProgressDialog.
        mProgressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialogTheme);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
    }

    private void showProgressDialog() {
        if(mProgressDialog==null)
            createProgressDialog();
        mProgressDialog.show();
        mIsInProgress = true;
    }

    private void dismissProgressDialog() {
        if(mProgressDialog!=null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        mIsInProgress = false;
    }

    /**
     * Publishes a device command for the registered device carrying the entry's file name, size
     * and MD5 checksum, with content type "12" in the mode field. The reply's response message is
     * split on a colon and handled only when that yields exactly two parts; any other shape shows
     * no message.
     */
    private void sendDownloadCommand(final int position) {
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        MediaContent mediaContent = mMediaContentList.get(position);
        PublishCommand publishCommand = new PublishCommand(token, mRegistrationID, "device_dowload_audio", null);
        publishCommand.setMode("12"); //content-type
        publishCommand.setValue(mediaContent.getFile()); //name
        publishCommand.setSetup("" + mediaContent.getSize()); //size
        publishCommand.setSum(mediaContent.getMD5Checksum()); //checksum

        DeviceManager.getInstance(getActivity()).publishCommandRequest(publishCommand, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse status) {
                // Replies may arrive after the fragment is gone, so they return before touching
                // views or the dialog.
                if(getActivity()==null || !isAdded())
                    return;
                dismissProgressDialog();
                if(status!=null && status.getStatus() == 200) {
                    String response = status.getData().getOutput().getResponseMessage();
                    Log.d(TAG, "download response:" + response);
                    String[] parts = response.split(":");
                    if(parts!=null && parts.length==2) {
                        // The trimmed part after the colon decides the outcome: more than two
                        // characters counts as success, shorter values are error codes. For
                        // example, a reply ending ": -7" shows the failure text with the
                        // memory-full text appended, "-9" shows the already-exists message, and
                        // any other short code shows the generic failure.
                        if(parts[1].trim().length()>2) { //download success
                            Toast.makeText(getActivity(),
                                    getString(R.string.success), Toast.LENGTH_SHORT).show();
                            // Marks the row as no longer downloadable and records the time, which
                            // lets a refresh in the next 60 seconds ask for the downloaded list.
                            mMediaContentList.get(position).setDownloadable(false);
                            mMediaAdapter.notifyItemChanged(position);
                            lastDownloadTime = System.currentTimeMillis();
                        }
                        else { //download failed
                            if("-7".equals(parts[1].trim())) {
                                String msg = getString(R.string.download_media_failed) + getString(R.string.memory_full);
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                            else if("-9".equals(parts[1].trim())) {
                                Toast.makeText(getActivity(), getString(R.string.media_exists), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getActivity(),
                                        getString(R.string.download_media_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                else {
                    // A null reply or a status other than 200 shows the generic failure message.
                    Toast.makeText(getActivity(),
                            getString(R.string.download_media_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity()==null || !isAdded())
                    return;
                dismissProgressDialog();
                Toast.makeText(getActivity(),
                        getString(R.string.download_media_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts preparing a stream from the row's file URL without blocking; playback begins in
     * onPrepared. If setting the source or starting preparation throws, the dialog closes and the
     * row's playing mark is cleared.
     */
    private void playMedia(int position) {
        String url = mMediaContentList.get(position).getFileUrl();
        showProgressDialog();
        try {
            createMediaPlayer();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.media_play_failed), Toast.LENGTH_SHORT).show();
            mMediaContentList.get(position).setPlaying(false);
            mMediaAdapter.notifyItemChanged(position);
        }
    }

    private void stopMedia() {
        // Pauses audio that is playing, and releases any player, including one still preparing.
        if(mMediaPlayer!=null) {
            if(mMediaPlayer.isPlaying())
                mMediaPlayer.pause();
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Dismissing here also clears mIsInProgress when a player is stopped while still
            // preparing.
            dismissProgressDialog();
        }
    }

    private void createMediaPlayer() {
        // Replaces mMediaPlayer with a new player and attaches its listeners; each listener that
        // ends playback releases the player and nulls the field, so stopMedia does not release it
        // a second time.
        mMediaPlayer = new MediaPlayer();
        showProgressDialog();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onPrepared");
                // Preparation may finish after the fragment is detached; the player is then left
                // unstarted.
                if(getActivity()==null || !isAdded())
                    return;
                dismissProgressDialog();
                mMediaPlayer.start();
                    // Clears the previous row's mark before recording the requested row; an
                    // mCurrentPos outside the list, such as after a reload shrank it, leaves no
                    // row marked.
                    if(mLastPlayedIndex>=0 && mLastPlayedIndex<mMediaContentList.size()) {
                        mMediaContentList.get(mLastPlayedIndex).setPlaying(false);
                        mMediaAdapter.notifyDataSetChanged();
                }
                mLastPlayedIndex = mCurrentPos;
                if(mLastPlayedIndex>=0 && mLastPlayedIndex<mMediaContentList.size())
                    mLastPlayedMedia = mMediaContentList.get(mLastPlayedIndex).getFile();
                else
                    mLastPlayedIndex = -1;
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
                // the completion listener for it.
                return true;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "completed");
                if(getActivity()==null || !isAdded())
                    return;
                // Clears the finished row's mark and the remembered file name, so a later reload
                // does not mark any row as playing.
                if(mLastPlayedIndex>=0 && mLastPlayedIndex<mMediaContentList.size()) {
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
     * Loads downloaded entries for this registration id from the local ActiveAndroid table for
     * media types "02" and "12", rebuilding each as a MediaContent with underscores in the title
     * turned into spaces and "_AB.mp3" appended to the file name. Entries are appended to
     * mDownloadedMediaList, never replacing what it already holds.
     */
    private void fetchAudioBookListFromDB() {
        Log.d(TAG, "fetchFromDB");

        List<MediaDetail> mediaList = new Select().from(MediaDetail.class)
                .where("mediaType =?", "02")
                .where("registrationId =?", mRegistrationID).execute();
        for(MediaDetail mediaDetail : mediaList) {
            Log.d(TAG, "fetched from db:" + mediaDetail.getMediaName());
            // Only the "02" rows update mFwVersion, and the last row read decides its value.
            mFwVersion = mediaDetail.getFirmwareVersion();
            MediaContent mediaContent = new MediaContent();
            mediaContent.setTitle(mediaDetail.getMediaName().replaceAll("_", " "));
            mediaContent.setFile(mediaDetail.getMediaName()+ "_AB.mp3");
            mediaContent.setContentType("02");
            mDownloadedMediaList.add(mediaContent);
        }

        mediaList = new Select().from(MediaDetail.class)
                .where("mediaType =?", "12")
                .where("registrationId =?", mRegistrationID).execute();
        for(MediaDetail mediaDetail : mediaList) {
            Log.d(TAG, "fetched from db:" + mediaDetail.getMediaName());
            MediaContent mediaContent = new MediaContent();
            mediaContent.setTitle(mediaDetail.getMediaName().replaceAll("_", " "));
            mediaContent.setFile(mediaDetail.getMediaName()+"_AB.mp3");
            mediaContent.setContentType("12");
            mDownloadedMediaList.add(mediaContent);
        }
    }

    private void writeToDB(MediaContent mediaContent) {
        // Turns the spaces in the title back into underscores and saves one row for this
        // registration id, using the firmware version last read from the database.
        String frName = mediaContent.getTitle().replaceAll(" ", "_");
        MediaDetail mediaDetail = new MediaDetail(mRegistrationID, mFwVersion, frName,
                mediaContent.getFile(), mediaContent.getContentType(), mediaContent.getThumbnail());
        mediaDetail.save();
    }
}
