/*
 * Shows one device's media files as a list the user can search, and plays, stops or deletes them
 * on the device. The list is first filled from cached MediaDetail rows, then from lists passed to
 * setMediaList or fetched page by page with get_media_list commands. Taps from MediaAdapter come
 * back through IMediaCommandListener and go out as publish commands, whose responses update the
 * rows' playing flags, the adapter and the cache. mMediaSet gathers items in order,
 * mMediaContentList is what the adapter shows, and mMediaMasterList keeps the unfiltered copy that
 * search restores. The playing file is held in mCurrentMedia and saved per device in settings.
 */
package com.jalbebex.ui;

import android.app.ProgressDialog;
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

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.model.MediaContent;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.registration.interfaces.IMediaCommandListener;
import com.jalbebex.registration.interfaces.IMediaStatusUpdater;
import com.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LullabyFragment extends Fragment implements IMediaCommandListener {
    private static final String TAG = "LullabyFragment";
    private DeviceManager mDeviceManager;
    /**
     * The list handed to the adapter. After a search it may hold only part of mMediaMasterList, so
     * any pos received from the adapter indexes this list, not the master copy.
     */
    private ArrayList<MediaContent> mMediaContentList = new ArrayList<>();
    private String mRegistrationID;
    private RecyclerView mLullabyRecylerView;
    /**
     * Becomes true at the end of the first onStart. Until then setMenuVisibility never starts a
     * load.
     */
    private boolean mIsInitialized = false;
    private RecyclerView.LayoutManager mLinearLayoutManager;
    private TextView mErrorText;
    private ProgressDialog mProgressDialog;
    private IMediaStatusUpdater mMediaStatusUpdater;
    /**
     * Paging offset, sent as the command's setup value. Each response replaces it with the
     * device's returned setup, and 0 ends paging for the current content type.
     */
    private int mNextPos = 0;
    /**
     * Shared application config. Under the key "playing_media" plus the registration ID it stores
     * the file last started on this device.
     */
    private static SecureConfig settings = HubbleApplication.AppConfig;
    /**
     * Index in mMediaContentList of the row marked as playing, or -1 when none is tracked.
     */
    private int mMediaPlayedPos = -1;
    /**
     * Per-type copies of fetched items ("00" preloaded here, "10" downloaded below). writeToDB
     * persists these copies.
     */
    private ArrayList<MediaContent> mPreloadedList = new ArrayList<>();
    private ArrayList<MediaContent> mDownloadedList = new ArrayList<>();
    /**
     * Insertion-ordered set, so preloaded items stay ahead of downloaded ones. An item equal to
     * one already present, by MediaContent's equality, is not added again.
     */
    private Set<MediaContent> mMediaSet = new LinkedHashSet<>();
    private ImageView mProgressImage, mLoadMoreProgress;
    private String mCurrentMedia, mCurrentContentType;
    /**
     * Attempt counter for the current get_media_list request. It is reset to 1 before each
     * follow-up page, and the error path retries while it stays within MAX_RETRY.
     */
    private int mRetries = 1;
    private final static int MAX_RETRY = 3;
    /**
     * mIsCached comes from the last cache query run in fetchLullabyListFromDB, and while it is
     * true the load-more spinner is suppressed. mIsLoading is true while a get_media_list request
     * is pending.
     */
    private boolean mIsCached = false, mIsLoading;
    /**
     * Unfiltered list. The search callbacks copy it back into mMediaContentList, and it is rebuilt
     * whenever a full list is loaded.
     */
    ArrayList<MediaContent> mMediaMasterList = new ArrayList<>();
    private EditText mSearchText;
    private MediaAdapter mMediaAdapter;
    private SearchView mSearchView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout mRootLayout;
    private String mFwVersion;
    /**
     * True while a play or stop command is pending. During that time setCurrentPlayingMedia
     * ignores outside updates, so the command's own response decides the row state.
     */
    private boolean mIsMediaCmdInProgress = false;

    /**
     * creates and returns object of this class
     */
    public static LullabyFragment newInstance(String registrationId, String fwVersion) {
        // The values go into arguments so they survive fragment recreation. onCreate reads them
        // back under the same keys.
        LullabyFragment lullabyFragment = new LullabyFragment();
        Bundle args = new Bundle();
        args.putString("registration_id", registrationId);
        args.putString("fw_version", fwVersion);
        lullabyFragment.setArguments(args);
        return lullabyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both fields stay null. mFwVersion is dereferenced in
        // fetchLullabyListFromDB as soon as cached preloaded rows exist, so instances must be
        // created through newInstance.
        if (bundle != null) {
            mRegistrationID = bundle.getString("registration_id");
            mFwVersion = bundle.getString("fw_version");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_list, container, false);

        mRootLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        mLullabyRecylerView = (RecyclerView) view.findViewById(R.id.media_list_rv);
        mErrorText = (TextView) view.findViewById(R.id.error_text);
        mProgressImage = (ImageView) view.findViewById(R.id.progress_image);
        mSearchView = (SearchView) view.findViewById(R.id.search_view);
        // Looks up the SearchView's inner text field by id so its text color can be set.
        mSearchText = (EditText) mSearchView.findViewById(com.jalbebex.R.id.search_src_text);
        mSearchText.setTextColor(getResources().getColor(R.color.dark_grey));
        mLoadMoreProgress = (ImageView) view.findViewById(R.id.loading_progress_image);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.media_swipeview);
        mLullabyRecylerView.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLullabyRecylerView.setLayoutManager(mLinearLayoutManager);

        mMediaAdapter = new MediaAdapter(new WeakReference<>(getActivity()), "00");
        mLullabyRecylerView.setAdapter(mMediaAdapter);
        mMediaAdapter.setData(mMediaContentList);
        // A weak reference, so the adapter does not keep the fragment reachable.
        mMediaAdapter.setMediaCommandListener(new WeakReference<IMediaCommandListener>(this));

        mErrorText.setTextColor(ContextCompat.getColor(getActivity(), R.color.setup_text_gray));
        mLullabyRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int lastItem;
                int count = mLinearLayoutManager.getItemCount();

                LinearLayoutManager layoutManager = (LinearLayoutManager) mLullabyRecylerView.getLayoutManager();
                lastItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Case-insensitive substring match on title or file name across the master list.
                // For example, the query "Rain" keeps a row whose file is "rain_song.mp3".
                ArrayList<MediaContent> newList = new ArrayList<>();
                for (MediaContent media : mMediaMasterList) {
                    if (media.getTitle().toLowerCase().contains(query.toLowerCase())
                            || media.getFile().toLowerCase().contains(query.toLowerCase())) {
                        newList.add(media);
                    }
                }
                mMediaContentList.clear();
                mMediaContentList.addAll(newList);
                // Row indices change after filtering, so the playing row is marked again and
                // mMediaPlayedPos is recomputed before the adapter is refreshed.
                setCurrentPlayingMediaPos();
                mMediaAdapter.setData(mMediaContentList);
                mMediaAdapter.notifyDataSetChanged();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never filters. Only clearing the text restores the full master
                // list, and filtering happens on submit.
                if ("".equals(newText)) {
                    mMediaContentList.clear();
                    mMediaContentList.addAll(mMediaMasterList);
                    setCurrentPlayingMediaPos();
                    mMediaAdapter.setData(mMediaContentList);
                    mMediaAdapter.notifyDataSetChanged();
                    mSearchView.clearFocus();
                }
                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mMediaContentList.clear();
                mMediaContentList.addAll(mMediaMasterList);
                setCurrentPlayingMediaPos();
                mMediaAdapter.setData(mMediaContentList);
                mMediaAdapter.notifyDataSetChanged();
                return false;
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_refreshview_color_1, R.color.app_refreshview_color_2,
                R.color.app_refreshview_color_3, R.color.app_refreshview_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks the updater for the current playing media, then reloads the list from the
                // cache. With isUpdate true, that reload also asks the updater for fresh lists.
                if (mMediaStatusUpdater != null)
                    mMediaStatusUpdater.getCurrentPlayingMedia(mRegistrationID);
                loadAllData(true);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The device manager is fetched here, before any command can be sent from this fragment.
        mDeviceManager = DeviceManager.getInstance(getActivity());
        mErrorText.setVisibility(View.GONE);
        // Loads only when nothing is shown yet, so coming back to the fragment keeps the current
        // list and any search result.
        if (mMediaContentList.size() == 0)
            loadAllData(false);

        mIsInitialized = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Play Lullaby");
    }

    @Override
    public void setMenuVisibility(boolean isMenuVisible) {
        super.setMenuVisibility(isMenuVisible);

        // An empty saved value is ignored, so this method can change mCurrentMedia but never clear
        // it.
        boolean isMediaStatusChanged = false;
        String currentMedia = settings.getString("playing_media" + mRegistrationID, "");
        if (!TextUtils.isEmpty(currentMedia)) {
            if (!currentMedia.equals(mCurrentMedia)) {
                mCurrentMedia = currentMedia;
                isMediaStatusChanged = true;
            }
        }
        if (isMenuVisible) {
            // On becoming visible, a reload happens only after onStart, with no fetch pending and
            // an empty list. Otherwise the rows are only re-marked when the saved playing file
            // differs from mCurrentMedia.
            if (mIsInitialized && !mIsLoading && mMediaContentList.size() == 0) {
                loadAllData(true);
            } else if (isMediaStatusChanged) {
                setCurrentPlayingMediaPos();
                mMediaAdapter.setData(mMediaContentList);
                mMediaAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setMediaStatusUpdater(IMediaStatusUpdater updater) {
        this.mMediaStatusUpdater = updater;
    }

    public void setCurrentPlayingMedia(String file, String contentType) {
        // A null file is ignored, and so is any call made while a play or stop command is pending.
        // An empty file clears every playing flag, and any other file is matched against the rows.
        Log.d(TAG, "current media:" + file);
        if (file != null && !mIsMediaCmdInProgress) {
            mCurrentMedia = file;
            if (TextUtils.isEmpty(mCurrentMedia)) {
                mMediaPlayedPos = -1;
                for (MediaContent content : mMediaContentList)
                    content.setPlaying(false);

                mMediaAdapter.notifyDataSetChanged();
            } else {
                setCurrentPlayingMediaPos();
                mMediaAdapter.notifyDataSetChanged();
            }

            // For any content type other than "00" or "10", no row position is kept, even though
            // the flags set just above stay as they are.
            if (!"00".equals(contentType) && !"10".equals(contentType))
                mMediaPlayedPos = -1;
        }
    }

    private void loadAllData(boolean isUpdate) {
        mErrorText.setVisibility(View.GONE);
        // Empties the shown list and the set and restarts paging at offset 0 with preloaded
        // content. The cache is then read synchronously.
        mMediaContentList.clear();
        showLoadingProgress();

        mNextPos = 0;
        mMediaSet.clear();
        mCurrentContentType = "00"; //pre-loaded
        // Pull-to-refresh stays disabled until a final response, a failed retry chain or
        // setMediaList turns it back on.
        mSwipeRefreshLayout.setEnabled(false);
        fetchLullabyListFromDB(isUpdate);
    }

    /**
     * Method to fetch lullaby list from the camera
     */
    private void fetchLullabyListFromCamera() {
        String portalotken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        // The mode carries the content type being paged ("00" or "10") and setup carries the
        // offset as text.
        PublishCommand getMediaList = new PublishCommand(portalotken, mRegistrationID, "get_media_list", null);
        getMediaList.setMode(mCurrentContentType);
        getMediaList.setSetup("" + mNextPos);

        mIsLoading = true;
        mDeviceManager.publishCommandRequest(getMediaList, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse jobStatusResponse) {
                // The spinners are hidden before the attachment check, so they stop even if the
                // fragment has been detached.
                dismissLoadingProgress();
                String lullabyString = jobStatusResponse.getData().getOutput().getResponseMessage();
                int status = jobStatusResponse.getStatus();

                Log.d(TAG, "response:" + lullabyString);
                if (!isAdded() || (getActivity() == null))
                    return;

                if (status == 200 && lullabyString != null) {
                    // The parsed map is read for its "setup" offset and its "value" file list.
                    Map<String, String> responseData = CommonUtil.parseMediaResponse(lullabyString);

                    if (responseData != null) {
                        // Integer.parseInt throws if "setup" is missing or not numeric, so a map
                        // without it fails here.
                        mNextPos = Integer.parseInt(responseData.get("setup"));
                        String files = responseData.get("value");
                        if (!TextUtils.isEmpty(files)) {
                            // The value is a comma-separated list. Each entry loses one leading
                            // and one trailing double quote, so "\"lullaby1.mp3\"" becomes
                            // lullaby1.mp3.
                            String[] filesArray = files.split(",");
                            MediaContent content;
                            for (int i = 0; i < filesArray.length; i++) {
                                content = new MediaContent();
                                String file = filesArray[i].replaceAll("^\"|\"$", "");
                                if (!("".equals(file)) && file != null) {
                                    content.setFile(file);
                                    if (file.contains(".")) {
                                        // The title is the text before the first dot. For example,
                                        // "song.v2.mp3" gives "song", and ".mp3" gives an empty
                                        // title.
                                        String[] title = file.split("\\.");
                                        content.setTitle(title[0]);
                                    } else {
                                        content.setTitle(file);
                                    }
                                    if (mCurrentMedia != null) {
                                        if (mCurrentMedia.equals(file)) {
                                            content.setPlaying(true);
                                        }
                                    }
                                    // Only downloaded ("10") items are marked deletable.
                                    if ("10".equals(mCurrentContentType)) {
                                        content.setIsDelete(true);
                                    }

                                    content.setContentType(mCurrentContentType);
                                    mMediaSet.add(content);

                                    if (mCurrentContentType.equals("00"))
                                        mPreloadedList.add(content);
                                    else
                                        mDownloadedList.add(content);
                                }
                            }
                        }
                        if (mMediaSet.size() > 0) {
                            //for downloaded media confirm media file names by getting all media file names and remove the media file names whose
                            // media file is deleted
                            if (mCurrentContentType == "10") {
                                // Removal goes through Iterator.remove, so the set can be changed
                                // while it is walked without a ConcurrentModificationException.
                                Iterator itr = mMediaSet.iterator();
                                MediaContent downloadedMedia;
                                while (itr.hasNext()) {
                                    downloadedMedia = (MediaContent) itr.next();
                                    if (downloadedMedia.getContentType() == "10" && !mDownloadedList.contains(downloadedMedia)) {
                                        itr.remove();
                                    }
                                }
                            }

                            mErrorText.setVisibility(View.GONE);
                            mLullabyRecylerView.setVisibility(View.VISIBLE);
                            mMediaContentList.clear();
                            mMediaContentList.addAll(mMediaSet);
                            mMediaAdapter.setData(mMediaContentList);
                            mMediaAdapter.notifyDataSetChanged();
                            // If the device returned a nonzero offset, the next page of the same
                            // type is requested with a fresh retry count.
                            if (mNextPos != 0) {
                                mRetries = 1;
                                if (!mIsCached)
                                    showLoadMoreProgress();

                                fetchLullabyListFromCamera();
                            } else if (mCurrentContentType == "00") {
                                mCurrentContentType = "10";
                                mRetries = 1;
                                if (!mIsCached)
                                    showLoadMoreProgress();

                                fetchLullabyListFromCamera();

                                //First preloaded list is fetched and written to DB and then
                                //downloaded is fetched and written to DB.
                                writeToDB(mPreloadedList, mCurrentContentType);

                            } else {
                                // The last downloaded page has arrived, so downloaded items are
                                // cached and refresh is enabled again.
                                writeToDB(mDownloadedList, mCurrentContentType);
                                mSwipeRefreshLayout.setRefreshing(false);
                                mSwipeRefreshLayout.setEnabled(true);
                            }
                        } else {
                            // An empty page shows the error text only if nothing is displayed
                            // already.
                            if (mMediaContentList.size() == 0) {
                                mErrorText.setVisibility(View.VISIBLE);
                                mLullabyRecylerView.setVisibility(View.GONE);
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSwipeRefreshLayout.setEnabled(true);
                        }
                    } else {
                        if (mMediaContentList.size() == 0) {
                            mErrorText.setVisibility(View.VISIBLE);
                            mLullabyRecylerView.setVisibility(View.GONE);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                } else {
                    if (mMediaContentList.size() == 0) {
                        mErrorText.setVisibility(View.VISIBLE);
                        mLullabyRecylerView.setVisibility(View.GONE);
                    }

                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);

                }
                mIsLoading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "error in fetching lullaby list");
                dismissLoadingProgress();
                mIsLoading = false;
                if (!isAdded() || (getActivity() == null))
                    return;

                // Starting from 1, the first two failures raise mRetries to 2 and 3 and retry each
                // time. The third failure, seen at 3, shows the error text when the list is empty,
                // raises the count to 4 and stops.
                if (mMediaContentList.size() == 0 && mRetries == 3) {
                    mErrorText.setVisibility(View.VISIBLE);
                    mLullabyRecylerView.setVisibility(View.GONE);
                }

                mRetries++;
                if (mRetries <= MAX_RETRY) {
                    // The full-screen spinner returns only when there are no rows to show during
                    // the retry.
                    if (mMediaContentList.size() == 0)
                        showLoadingProgress();

                    fetchLullabyListFromCamera();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }
        });
    }

    private void showLoadingProgress() {
        // The list is hidden either way, but the spinner needs an activity context to load its
        // animation.
        mLullabyRecylerView.setVisibility(View.GONE);
        if (getActivity() != null) {
            Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
            mProgressImage.setVisibility(View.VISIBLE);
            mProgressImage.startAnimation(rotate);
        }
    }

    private void showLoadMoreProgress() {
        // A second, smaller spinner used while later pages or lists arrive below rows that are
        // already visible.
        Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
        mLoadMoreProgress.setVisibility(View.VISIBLE);
        mLoadMoreProgress.startAnimation(rotate);
    }

    private void dismissLoadingProgress() {
        // Each spinner is stopped only if it exists and is visible, so this can run any number of
        // times and before the views are built.
        if (mProgressImage != null && mProgressImage.getVisibility() == View.VISIBLE) {
            mProgressImage.clearAnimation();
            mProgressImage.setVisibility(View.GONE);
        }

        if (mLoadMoreProgress != null && mLoadMoreProgress.getVisibility() == View.VISIBLE) {
            mLoadMoreProgress.clearAnimation();
            mLoadMoreProgress.setVisibility(View.GONE);
        }
    }

    private void createProgressDialog() {
        // Created on first use and reused afterwards. It can be canceled by back or an outside
        // touch, and the command keeps running.
        mProgressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialogTheme);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
    }

    private void showProgressDialog() {
        if (mProgressDialog == null)
            createProgressDialog();

        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Skipped once the fragment is detached from its activity.
        if (!isAdded())
            return;

        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public void downloadMedia(int pos) {

    }

    @Override
    public void playPauseMedia(int pos, boolean isPlay) {
        // pos indexes the currently shown, possibly filtered, list. The dialog stays up until the
        // command's response or error arrives.
        showProgressDialog();
        if (isPlay) {
            playMedia(mMediaContentList.get(pos), pos);
        } else {
            pauseMedia(pos);
        }
    }

    @Override
    public void renameMedia(int pos) {

    }

    @Override
    public void deleteMedia(int pos) {
        // Sends the delete for the tapped row. The row leaves the lists only after the device
        // reports success.
        showProgressDialog();
        deleteMediaFile(mMediaContentList.get(pos), pos);
    }

    @Override
    public void uploadMedia(int pos) {

    }

    private void playMedia(final MediaContent content, final int position) {
        String portalotken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        // The mode carries the item's content type and value carries the file name, so the device
        // knows which list the file belongs to.
        PublishCommand playReq = new PublishCommand(portalotken, mRegistrationID, "media_play", null);
        playReq.setMode(content.getContentType());
        playReq.setValue(content.getFile());

        mIsMediaCmdInProgress = true;
        mDeviceManager.publishCommandRequest(playReq, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse jobStatusResponse) {
                // The dialog and the pending flag are cleared before any early return, so a
                // detached fragment or a null reply does not leave either one set.
                dismissProgressDialog();
                mIsMediaCmdInProgress = false;
                String playResponse = jobStatusResponse.getData().getOutput().getResponseMessage();
                int status = jobStatusResponse.getStatus();

                Log.d(TAG, "play response  : " + playResponse);
                if (!isAdded() || (getActivity() == null) || playResponse == null)
                    return;

                // A reply of "NA" or a non-200 status falls through to the generic failure branch.
                if (status == 200 && !"NA".equals(playResponse)) {
                    String[] responseString = playResponse.split(":");
                    // The reply must split into exactly two parts on ':'. Any other shape returns
                    // with no change to the rows.
                    if (responseString == null || (responseString.length != 2)) {
                        return;
                    }

                    // a short value after ':' is an error code
                    if (responseString[1].trim().length() <= 2) {
                        // A short value that is not a number leaves errorCode at 0, which gives
                        // the generic play-failed toast.
                        int errorCode = 0;
                        try {
                            errorCode = Integer.parseInt(responseString[1].trim());
                        } catch (NumberFormatException ex) {
                            Log.e(TAG, Log.getStackTraceString(ex));
                        }

                        mMediaContentList.get(position).setPlaying(false);

                        // A code of -2 or -3 on a deletable (downloaded) row is treated as a
                        // missing file. The row is removed from both lists, from the cache and
                        // through Util.deleteMediaFile.
                        if ((errorCode == -2 || errorCode == -3) && content.isDelete()) {
                            PublicDefine.showSnackBar(getActivity(), mRootLayout, getString(R.string.media_file_deleted), null, null);
                            Util.deleteMediaFile(getActivity(), mRegistrationID, content.getFile(), content.getContentType());
                            mMediaContentList.remove(content);
                            mMediaMasterList.remove(content);
                            deleteFromDB(content);
                            mMediaAdapter.setData(mMediaContentList);
                            mMediaAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.media_play_failed), Toast.LENGTH_SHORT).show();
                            mMediaAdapter.setData(mMediaContentList);
                            mMediaAdapter.notifyItemChanged(position);
                        }
                        // Analytics records 0 on each failure path and 1 on success, together with
                        // the model derived from the registration ID and the numeric content type.
                        HubbleApplication.getAnalyticsManager().trackPlayLullabyEvent(0, PublicDefine.getModelIdFromRegId(mRegistrationID), mFwVersion, Integer.valueOf(content.getContentType()));
                        return;
                    }

                    // The old row is cleared only if its index is still in range and still holds
                    // the playing file. A search or a reload may have moved rows since that index
                    // was saved.
                    if (mMediaPlayedPos != -1 && mMediaPlayedPos >= 0 && mMediaPlayedPos < mMediaContentList.size() && mMediaContentList.get(mMediaPlayedPos).getFile().equals(mCurrentMedia)) {
                        mMediaContentList.get(mMediaPlayedPos).setPlaying(false);

                        mMediaAdapter.setData(mMediaContentList);
                        mMediaAdapter.notifyDataSetChanged();
                    }
                    mMediaContentList.get(position).setPlaying(true);
                    mMediaAdapter.notifyItemChanged(position);
                    mMediaPlayedPos = position;
                    mCurrentMedia = content.getFile();
                    // The file is saved per device so that setMenuVisibility and later visits can
                    // mark the row again.
                    settings.putString("playing_media" + mRegistrationID, mCurrentMedia);
                    HubbleApplication.getAnalyticsManager().trackPlayLullabyEvent(1, PublicDefine.getModelIdFromRegId(mRegistrationID), mFwVersion, Integer.valueOf(content.getContentType()));
                } else {
                    mMediaContentList.get(position).setPlaying(false);
                    mMediaAdapter.setData(mMediaContentList);
                    mMediaAdapter.notifyItemChanged(position);
                    Toast.makeText(getActivity(), getString(R.string.media_play_failed), Toast.LENGTH_SHORT).show();
                    HubbleApplication.getAnalyticsManager().trackPlayLullabyEvent(0, PublicDefine.getModelIdFromRegId(mRegistrationID), mFwVersion, Integer.valueOf(content.getContentType()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                mIsMediaCmdInProgress = false;
                Log.d(TAG, "error in play");
                if (isAdded() && (getActivity() != null)) {
                    Toast.makeText(getActivity(), getString(R.string.media_play_failed), Toast.LENGTH_SHORT).show();
                    mMediaContentList.get(position).setPlaying(false);
                    mMediaAdapter.setData(mMediaContentList);
                    mMediaAdapter.notifyDataSetChanged();
                }
                HubbleApplication.getAnalyticsManager().trackPlayLullabyEvent(0, PublicDefine.getModelIdFromRegId(mRegistrationID), mFwVersion, Integer.valueOf(content.getContentType()));
            }
        });
    }

    private void pauseMedia(final int position) {
        String portalotken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        // media_stop carries no file or mode, so it stops whatever the device is playing.
        PublishCommand playReq = new PublishCommand(portalotken, mRegistrationID, "media_stop", null);

        mIsMediaCmdInProgress = true;
        mDeviceManager.publishCommandRequest(playReq, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse jobStatusResponse) {
                dismissProgressDialog();
                mIsMediaCmdInProgress = false;
                String pauseResponse = jobStatusResponse.getData().getOutput().getResponseMessage();
                int status = jobStatusResponse.getStatus();

                Log.d(TAG, "play response:" + pauseResponse);
                if (!isAdded() || (getActivity() == null))
                    return;

                // Counts as stopped when the status is 200, or when the reply contains the
                // character 0 under any status.
                if (status == 200 || (pauseResponse != null && pauseResponse.contains("0"))) {
                    mMediaContentList.get(position).setPlaying(false);
                    mMediaAdapter.notifyItemChanged(position);
                    mMediaPlayedPos = -1;
                    // Clearing the saved value to empty leaves setMenuVisibility nothing to mark
                    // on later visits.
                    mCurrentMedia = "";
                    settings.putString("playing_media" + mRegistrationID, mCurrentMedia);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.media_pause_failed), Toast.LENGTH_SHORT).show();
                    // On failure the row is marked as playing again, because the stop did not take
                    // effect.
                    mMediaContentList.get(position).setPlaying(true);
                    mMediaAdapter.setData(mMediaContentList);
                    mMediaAdapter.notifyItemChanged(position);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "error in play");
                dismissProgressDialog();
                mIsMediaCmdInProgress = false;
                if (!isAdded() || (getActivity() == null))
                    return;

                Toast.makeText(getActivity(), getString(R.string.media_pause_failed), Toast.LENGTH_SHORT).show();
                mMediaContentList.get(position).setPlaying(true);
                mMediaAdapter.setData(mMediaContentList);
                mMediaAdapter.notifyItemChanged(position);
            }
        });
    }

    private void deleteMediaFile(final MediaContent content, final int position) {
        String portalotken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        PublishCommand playReq = new PublishCommand(portalotken, mRegistrationID, "del_media_file", null);
        playReq.setValue(content.getFile());
        playReq.setMode(content.getContentType());
        mDeviceManager.publishCommandRequest(playReq, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse jobStatusResponse) {
                dismissProgressDialog();
                String deleteResponse = jobStatusResponse.getData().getOutput().getResponseMessage();
                int status = jobStatusResponse.getStatus();

                Log.d(TAG, "response:" + deleteResponse);
                if (!isAdded() || (getActivity() == null))
                    return;

                if (status == 200 && deleteResponse != null) {
                    // Uses the same two-part reply as play. A reply that is not exactly two parts
                    // counts as a failure.
                    String[] responseString = deleteResponse.split(":");
                    int errorCode = 0;
                    if (responseString == null || (responseString.length != 2)) {
                        Toast.makeText(getActivity(), getString(R.string.media_delete_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        errorCode = Integer.parseInt(responseString[1].trim());
                    } catch (NumberFormatException ex) {
                        Log.e(TAG, Log.getStackTraceString(ex));
                    }

                    // A value of up to two characters is a code, and only -2 and -3 count as
                    // success. Longer values also count as success. For example, ":0" fails, ":-2"
                    // succeeds, and a three-character value succeeds.
                    if (responseString[1].trim().length() <= 2 && errorCode != -2 && errorCode != -3) {
                        Toast.makeText(getActivity(), getString(R.string.media_delete_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.success), Toast.LENGTH_SHORT).show();
                        // The shown list drops the row by position and the master list drops it by
                        // equality. The cache removes it by title.
                        mMediaContentList.remove(position);
                        mMediaAdapter.setData(mMediaContentList);
                        mMediaAdapter.notifyDataSetChanged();
                        deleteFromDB(content);
                        mMediaMasterList.remove(content);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.media_delete_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "error");
                dismissProgressDialog();
                if (!isAdded() || (getActivity() == null))
                    return;

                Toast.makeText(getActivity(), getString(R.string.media_delete_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void writeToDB(ArrayList<MediaContent> mediaContentList, String type) {
        MediaDetail mediaDetail;
        // Each call saves new MediaDetail rows under the item's own content type. The type
        // parameter is not read, and nothing here removes earlier rows for the device.
        for (MediaContent content : mediaContentList) {
            mediaDetail = new MediaDetail(mRegistrationID, mFwVersion, content.getTitle(), content.getFile(),
                    content.getContentType(), content.getThumbnailUrl());
            mediaDetail.save();
        }
    }

    private void fetchLullabyListFromDB(boolean isUpdate) {
        Log.d(TAG, "fetchFromDB");
        // Reads this device's cached preloaded ("00") rows. ActiveAndroid combines the two where
        // clauses with AND.
        List<MediaDetail> preloadedList = new Select()
                .from(MediaDetail.class)
                .where("mediaType =?", "00")
                .where("registrationId =?", mRegistrationID)
                .execute();
        // A single counter runs across both loops, so a cached position matches the
        // preloaded-then-downloaded order. This holds only while every row lands in mMediaSet.
        int i = -1;

        // Stays true when no preloaded rows are cached. Otherwise it ends up reflecting whether
        // the last row was cached under a different firmware version than mFwVersion.
        boolean isUpgraded = true;
        MediaContent content;
        String mediaName, fileName;
        for (MediaDetail detail : preloadedList) {
            Log.d(TAG, "fetched from db:" + detail.getMediaName());
            i++;

            isUpgraded = !mFwVersion.equals(detail.getFirmwareVersion());
            content = new MediaContent();
            content.setTitle(detail.getMediaName());
            fileName = detail.getMediaFile();
            content.setFile(fileName);
            content.setContentType("00");

            if (mCurrentMedia != null) {
                if (mCurrentMedia.equals(fileName)) {
                    content.setPlaying(true);
                    mMediaPlayedPos = i;
                }
            }
            // Preloaded rows are shown right away, before the downloaded query runs.
            mMediaContentList.add(content);
            mMediaSet.add(content);
        }
        if (mMediaContentList.size() > 0) {
            dismissLoadingProgress();
            mErrorText.setVisibility(View.GONE);
            mLullabyRecylerView.setVisibility(View.VISIBLE);
            mMediaAdapter.setData(mMediaContentList);
            mMediaAdapter.notifyDataSetChanged();
            mIsCached = true;
        } else {
            mIsCached =false;
        }

        List<MediaDetail> downloadedList = new Select()
                .from(MediaDetail.class)
                .where("mediaType =?", "10")
                .where("registrationId =?", mRegistrationID)
                .execute();
        // This overwrites the value set from the preloaded rows, so mIsCached ends up reflecting
        // only whether downloaded rows are cached.
        if (downloadedList.size() > 0) {
            mIsCached = true;
        } else {
            mIsCached = false;
        }

        for (MediaDetail detail : downloadedList) {
            Log.d(TAG, "downloaded fetched from db:" + detail.getMediaName());
            i++;
            content = new MediaContent();
            content.setTitle(detail.getMediaName());
            // Downloaded rows are matched against the current media by title plus ".mp3", not by
            // file name. For example, the title "rain" matches the playing file "rain.mp3".
            mediaName = detail.getMediaName() + ".mp3";
            fileName = detail.getMediaFile();
            content.setFile(fileName);
            content.setContentType("10");
            if (mCurrentMedia != null) {
                if (mCurrentMedia.equals(mediaName)) {
                    content.setPlaying(true);
                    mMediaPlayedPos = i;
                }
            }
            content.setIsDelete(true);
            mMediaSet.add(content);
        }

        // Rebuilds the shown list from the set, so downloaded rows follow preloaded ones and
        // duplicates drop out.
        mMediaContentList.clear();
        mMediaContentList.addAll(mMediaSet);
        mMediaAdapter.notifyDataSetChanged();

        mMediaMasterList.clear();
        mMediaMasterList.addAll(mMediaContentList);

        // On refresh, the updater is asked for the preloaded list when none is cached or the
        // firmware changed. Otherwise only the downloaded list is requested.
        if (isUpdate) {
            if (isUpgraded) {
                if (mMediaStatusUpdater != null)
                    mMediaStatusUpdater.getPreloadedList(mRegistrationID);
            } else {
                if (mMediaStatusUpdater != null)
                    mMediaStatusUpdater.getDownloadedList(mRegistrationID);
            }
        }
    }

    private void deleteAllFromDB(String contentType) {
        Log.d(TAG, "deleteFromDB..content:" + contentType);
        // Removes every cached row of one content type for this device.
        new Delete().from(MediaDetail.class).where("mediaType=?", contentType)
                .where("registrationId=?", mRegistrationID)
                .execute();
    }

    private void deleteFromDB(MediaContent content) {
        Log.d(TAG, "delete from DB");
        // Matches by title, not by file or type, so every cached row for this device with that
        // title is removed.
        new Delete().from(MediaDetail.class).where("mediaName =?", content.getTitle())
                .where("registrationId=?", mRegistrationID)
                .execute();
    }

    private void setCurrentPlayingMediaPos() {
        // With no current media nothing changes. If no row matches, mMediaPlayedPos keeps its old
        // value while every flag is cleared.
        int i = -1;
        if (!TextUtils.isEmpty(mCurrentMedia)) {
            for (MediaContent content : mMediaContentList) {
                i++;

                if (content.getFile().equals(mCurrentMedia)) {
                    mMediaPlayedPos = i;
                    content.setPlaying(true);
                } else {
                    content.setPlaying(false);
                }
            }
        }
    }

    public void setMediaList(List<MediaContent> list, String bannerType) {
        dismissLoadingProgress();
        // bannerType must be non-null, because it is dereferenced below whatever the list holds.
        if (list != null && list.size() > 0) {
            mErrorText.setVisibility(View.GONE);
            mLullabyRecylerView.setVisibility(View.VISIBLE);
            if ("00".equals(bannerType)) {
                // A new preloaded list clears the whole set, downloaded entries included, and puts
                // the sorted preloaded items back in. Sorting relies on MediaContent's natural
                // order.
                mMediaSet.clear();
                mPreloadedList.clear();
                mPreloadedList.addAll(list);
                Collections.sort(mPreloadedList);
                writeToDB(mPreloadedList, bannerType);
                mMediaSet.addAll(mPreloadedList);
            } else if ("10".equals(bannerType)) {
                // The downloaded items are replaced and cached. Then any downloaded entry in the
                // set that is not in the new list is removed from the set and from the cache.
                mDownloadedList.clear();
                mDownloadedList.addAll(list);
                writeToDB(mDownloadedList, bannerType);
                mMediaSet.addAll(mDownloadedList);
                Iterator itr = mMediaSet.iterator();
                MediaContent downloadedMedia;
                while (itr.hasNext()) {
                    downloadedMedia = (MediaContent) itr.next();
                    if (downloadedMedia.getContentType().equals("10") && !mDownloadedList.contains(downloadedMedia)) {
                        itr.remove();
                        deleteFromDB(downloadedMedia);
                    }
                }
            }

            mMediaContentList.clear();
            mMediaContentList.addAll(mMediaSet);
            setCurrentPlayingMediaPos();
            mMediaAdapter.notifyDataSetChanged();
            // After a preloaded list, refresh stays disabled while an updater is set, since the
            // downloaded part is still expected. Without an updater, refresh is enabled again at
            // once.
            if (bannerType.equals("00")) {
                if (mMediaStatusUpdater != null) {
                    if (!mIsCached)
                        showLoadMoreProgress();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                }
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
        } else {
            // For the downloaded media: confirm media file names by getting all media files names
            if (bannerType.equals("10")) {
                Iterator itr = mMediaSet.iterator();
                MediaContent downloadedMedia;
                while (itr.hasNext()) {
                    downloadedMedia = (MediaContent) itr.next();
                    if (downloadedMedia.getContentType().equals("10")) {
                        itr.remove();
                        deleteFromDB(downloadedMedia);
                    }
                }
                mMediaContentList.clear();
                mMediaContentList.addAll(mMediaSet);
                setCurrentPlayingMediaPos();
                mMediaAdapter.notifyDataSetChanged();
            }
            if (mMediaContentList.size() == 0) {
                mErrorText.setVisibility(View.VISIBLE);
                mLullabyRecylerView.setVisibility(View.GONE);
            }
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        // The master copy is rebuilt from what is now shown, so later searches filter the new
        // data.
        mMediaMasterList.clear();
        mMediaMasterList.addAll(mMediaContentList);
    }
}
