/*
 * Shows a searchable, pull-to-refresh list of audio-book media files for one device, identified by
 * a registration ID, and sends play, stop and delete commands for its rows to that device. Rows
 * first come from the local MediaDetail table through fetchAudioBookListFromDB. Fresh lists arrive
 * either from the host through setMediaList or page by page from "get_media_list" commands in
 * fetchAudioBookListFromCamera. Every source merges into the insertion-ordered mMediaSet, which is
 * copied into mMediaContentList (the list the adapter shows) and mMediaMasterList (the unfiltered
 * copy that search restores from). The playing file name is held in mCurrentMedia and in settings
 * under "playing_media" plus the registration ID, and setCurrentPlayingMediaPos re-marks the
 * matching row after each list change.
 */
package com.jalbebex.ui;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.jalbebex.framework.service.cloudclient.media.pojo.request.DownloadRequest;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.DownloadResponse;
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

public class AudioBookFragment extends Fragment implements IMediaCommandListener {

	private RecyclerView mAudioBookRecylerView;
	/**
	 * Cap on consecutive failed page requests; with mRetries starting at 1, the error listener
	 * retries after the first and second failures and stops after the third.
	 */
	private static final int MAX_RETRY = 3;
	private ImageView mProgressImage;
	private MediaAdapter mMediaAdapter;

    private DeviceManager mDeviceManager;

	private static final String TAG = "AudioBookFragment";
	/**
	 * Device key sent with every command and used to scope every database query and the persisted
	 * playing-media setting.
	 */
	private String mRegistrationID;

	/**
	 * Shared static config; it holds the portal token and the "playing_media" value that other
	 * fragments read and write.
	 */
	private static SecureConfig settings = HubbleApplication.AppConfig;
	private ProgressDialog mProgressDialog;
	private TextView mErrorText;
	private SearchView mSearchView;

	private RecyclerView.LayoutManager mLinearLayoutManager;
	/**
	 * The list instance the adapter holds; adapter positions passed to playPauseMedia and
	 * deleteMedia index into it, and it is rebuilt in place from mMediaSet or from a search
	 * filter.
	 */
	private ArrayList<MediaContent> mMediaContentList = new ArrayList<MediaContent>();
	private ImageView mLoadMoreProgress;
	/**
	 * Set at the end of the first onStart so setMenuVisibility does not load data before the
	 * device manager and views are ready.
	 */
	private boolean mIsInitialized = false;
	/**
	 * True while a "get_media_list" request is in flight; setMenuVisibility skips reloading while
	 * it is set.
	 */
	private boolean mIsLoading = false;
    /**
     * Paging cursor sent as the "setup" field; the response returns the next cursor, and a value
     * of 0 means the current content type has no more pages.
     */
    private int mNextPos = 0;
	/**
	 * Index in mMediaContentList of the row marked playing, or -1 when none is known.
	 */
	private int mMediaPlayedPos = -1;
    /**
     * File name of the media the device reports as playing; an empty string means nothing is
     * playing.
     */
    private String mCurrentMedia;
    private int mPageNo;
    private int mTotalPages;
    /**
     * Per-type collections fed to writeToDB; page fetches append to them and setMediaList replaces
     * them.
     */
    private ArrayList<MediaContent> mPreloadedList = new ArrayList<MediaContent>();
    private ArrayList<MediaContent> mDownloadedList = new ArrayList<MediaContent>();
    /**
     * Insertion-ordered and deduplicated by MediaContent's equals and hashCode; the first copy of
     * an item keeps its place when an equal item is added again.
     */
    private Set<MediaContent> mMediaSet = new LinkedHashSet<>();
    /**
     * Content type requested by the next page fetch; it starts at "02" and switches to "12" once
     * the "02" pages are exhausted.
     */
    private String mCurrentContentType;
    /**
     * Consecutive failures of the current page request, compared against MAX_RETRY.
     */
    private int mRetries = 1;
    /**
     * True when database rows were found; a true value suppresses the load-more spinner during
     * network fetches.
     */
    private boolean mIsCached = false;
	private IMediaStatusUpdater mMediaStatusUpdater;
	/**
	 * Full unfiltered list that search filters from and that clearing or closing search restores.
	 */
	ArrayList<MediaContent> mMediaMasterList = new ArrayList<>();
	private RelativeLayout mRootLayout;
	/**
	 * While true, setCurrentPlayingMedia ignores incoming status, so a pushed update cannot change
	 * row state before the play or stop command answers.
	 */
	private boolean mIsMediaCmdInProgress = false; //for pause/play
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private String mFwVersion;

	public AudioBookFragment() {
	}

	/**
	 * The argument keys written here are the ones onCreate reads back.
	 */
	public static AudioBookFragment newInstance(String regID, String fwVersion) {
		AudioBookFragment fragment = new AudioBookFragment();
		Bundle args = new Bundle();
		args.putString("registration_id", regID);
		args.putString("fw_version", fwVersion);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the empty constructor is used directly; the registration ID and
		// firmware version then stay null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mRegistrationID = bundle.getString("registration_id");
			mFwVersion = bundle.getString("fw_version");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_media_list,
				container, false);
		mRootLayout = (RelativeLayout)rootView.findViewById(R.id.parent_layout);
		mAudioBookRecylerView = (RecyclerView) rootView
				.findViewById(R.id.media_list_rv);
		mErrorText = (TextView) rootView.findViewById(R.id.error_text);
		mProgressImage = (ImageView) rootView.findViewById(R.id.progress_image);
		mSearchView = (SearchView) rootView.findViewById(R.id.search_view);
		EditText searchEditText = (EditText) mSearchView.findViewById(com.jalbebex.R.id.search_src_text);
		searchEditText.setTextColor(getResources().getColor(R.color.dark_grey));
		mLoadMoreProgress = (ImageView) rootView
				.findViewById(R.id.loading_progress_image);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.media_swipeview);
		mAudioBookRecylerView.setHasFixedSize(true);
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mAudioBookRecylerView.setLayoutManager(mLinearLayoutManager);
		// The adapter is given content type "02", the same type loadAllData labels its first fetch
		// with.
		mMediaAdapter = new MediaAdapter(new WeakReference<Context>(getActivity()),
                "02");
		mAudioBookRecylerView.setAdapter(mMediaAdapter);
		// The adapter gets the same list instance that later code mutates in place before calling
		// notifyDataSetChanged.
		mMediaAdapter.setData(mMediaContentList);
		// Row play, pause and delete taps come back through this fragment's IMediaCommandListener
		// methods; the adapter holds the listener through a WeakReference.
		mMediaAdapter.setMediaCommandListener(new WeakReference<IMediaCommandListener>(this));
		mErrorText.setTextColor(ContextCompat.getColor(getActivity(), R.color.setup_text_gray));
		mAudioBookRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView,
					int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int totalItemCount = mLinearLayoutManager.getItemCount();
				int lastVisibleItem = ((LinearLayoutManager) mAudioBookRecylerView.getLayoutManager())
						.findLastVisibleItemPosition();
			}
		});

		// Search runs only on submit and on clearing the text; typing by itself does not filter.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			 @Override
			 public boolean onQueryTextSubmit(String query) {
                 // Matching is case-insensitive and checks the title or the file name; for
                 // example, the query "moon" matches a row whose file is "Moon_AB.mp3".
                 ArrayList<MediaContent> searchList = new ArrayList<>();
				 for(MediaContent item: mMediaMasterList) {
					 if(item.getTitle().toLowerCase().contains(query.toLowerCase()) ||
						 	item.getFile().toLowerCase().contains(query.toLowerCase())){
						 searchList.add(item);
					 }
				 }
                 mMediaContentList.clear();
                 mMediaContentList.addAll(searchList);
                 // Filtering changes positions, so the playing row and mMediaPlayedPos are
                 // recomputed against the new list.
                 setCurrentPlayingMediaPos();
                 mMediaAdapter.setData(mMediaContentList);
                 mMediaAdapter.notifyDataSetChanged();
				 // Returning false leaves the SearchView's default submit handling in place.
				 return false;
			 }

			 @Override
			 public boolean onQueryTextChange(String newText) {
				 // Only an emptied query restores the full master list; a non-empty change is
				 // ignored until it is submitted.
				 if("".equals(newText)){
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

		// Closing the search box restores the unfiltered master list and re-marks the playing row
		// in it.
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

		// Configure the refreshing colors
		mSwipeRefreshLayout.setColorSchemeResources(
				R.color.app_refreshview_color_1, R.color.app_refreshview_color_2,
				R.color.app_refreshview_color_3, R.color.app_refreshview_color_4);

        // A pull refresh asks the host for the current playing media, then reloads from the
        // database with doUpdate true so that the host is also asked for fresh lists.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
				if(mMediaStatusUpdater != null) {
					mMediaStatusUpdater.getCurrentPlayingMedia(mRegistrationID);
				}
                loadAllData(true);
            }
        });
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
        // The device manager is obtained here, so every command and fetch path depends on onStart
        // having run first.
        mDeviceManager = DeviceManager.getInstance(getActivity());
        mErrorText.setVisibility(View.GONE);
		// Data is loaded only when the list is empty, so returning to the fragment keeps rows
		// already shown.
		if(mMediaContentList.size() == 0) {
			loadAllData(false);
		}
		mIsInitialized = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Play AudioBooks");
	}

    /**
     * Called when the fragment becomes visible or hidden; on becoming visible it picks up a
     * playing-media change that another fragment stored in settings.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
			//if fragment is in focus then update play status from other fragments
			String currentMedia = settings.getString("playing_media" + mRegistrationID, "");
			boolean update = false;
			// An empty stored value, or one equal to the known media, leaves update false, so a
			// stop made elsewhere is not applied here.
			if (!TextUtils.isEmpty(currentMedia) && !currentMedia.equals(mCurrentMedia)) {
				mCurrentMedia = currentMedia;
				update = true;
			}
			// Nothing is reloaded before the first onStart or while a page request is running; an
			// empty list triggers a full reload, otherwise only the playing marks are refreshed.
			if (mIsInitialized && !mIsLoading) {
				if(mMediaContentList.size() == 0) {//no item
					loadAllData(true);
				} else if (update) {//only update play status
					setCurrentPlayingMediaPos();
					mMediaAdapter.setData(mMediaContentList);
					mMediaAdapter.notifyDataSetChanged();
				}
			}
        }
    }

	public void setMediaStatusUpdater(IMediaStatusUpdater mediaStatusUpdater) {
		this.mMediaStatusUpdater = mediaStatusUpdater;
	}

	/**
	 * Applies a playing-media update pushed from outside; null is ignored, an empty string clears
	 * every playing mark, and any other value re-marks the matching row.
	 */
	public void setCurrentPlayingMedia(String currentPlayingMedia, String contentType) {
		Log.d(TAG, "current media:" + currentPlayingMedia);
		if(currentPlayingMedia != null && mIsMediaCmdInProgress == false) {
			mCurrentMedia = currentPlayingMedia;
			if(TextUtils.isEmpty(currentPlayingMedia)) {
				mMediaPlayedPos = -1;
				for(MediaContent content : mMediaContentList) {
					content.setPlaying(false);
				}
				mMediaAdapter.notifyDataSetChanged();
			} else {
                setCurrentPlayingMediaPos();
                mMediaAdapter.notifyDataSetChanged();
			}
			// mMediaPlayedPos is kept only for content types "12" and "02"; any other type resets
			// it to -1 after the rows have been marked.
			if("12".equals(contentType) || "02".equals(contentType)) {

			} else {
				mMediaPlayedPos = -1;
			}
		}
	}

	/**
	 * Resets paging and retry state and clears the merged set, then reloads from the database;
	 * network data arrives later through setMediaList or page fetches.
	 */
	private void loadAllData(boolean doUpdate) {
		mErrorText.setVisibility(View.GONE);
        mMediaContentList.clear();
        showLoadingProgress();
		mNextPos = 0;
		mRetries = 1;
		mMediaSet.clear();
        mCurrentContentType = "02";
		// Swipe refresh stays disabled until setMediaList or the last page of a fetch re-enables
		// it, so a second refresh cannot start a parallel load.
		mSwipeRefreshLayout.setEnabled(false);
        fetchAudioBookListFromDB(doUpdate);
	}

    @Override
    public void playPauseMedia(int position, boolean isPlay) {
        showProgressDialog();
        if (isPlay) {
            playMedia(mMediaContentList.get(position), position);
        } else {
            pauseMedia(position);
        }
    }

    @Override
    public void downloadMedia(int position) {

    }

    @Override
    public void renameMedia(int position) {

    }

    @Override
    public void deleteMedia(int position) {
        showProgressDialog();
        deleteMediaFile(mMediaContentList.get(position), position);
    }

    @Override
    public void uploadMedia(int position) {

    }

    /**
     * Main spinner shown when the list starts empty; showLoadMoreProgress shows the smaller
     * spinner used while follow-up pages load.
     */
    private void showLoadingProgress() {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.image_rotate);
		mProgressImage.setVisibility(View.VISIBLE);
		mProgressImage.startAnimation(fadeInAnimation);
	}

    private void showLoadMoreProgress() {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.image_rotate);
        mLoadMoreProgress.setVisibility(View.VISIBLE);
        mLoadMoreProgress.startAnimation(fadeInAnimation);
    }

	/**
	 * Stops both spinners, and only touches the ones that are visible; the null checks let it run
	 * even when the views were never created.
	 */
	private void dismissLoadingProgress() {
		if(mProgressImage != null && mProgressImage.getVisibility() == View.VISIBLE) {
			mProgressImage.clearAnimation();
			mProgressImage.setVisibility(View.GONE);
		}
		if(mLoadMoreProgress != null && mLoadMoreProgress.getVisibility() == View.VISIBLE) {
			mLoadMoreProgress.clearAnimation();
			mLoadMoreProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog can be cancelled by the user, but the command callbacks still run and update rows
	 * when they arrive.
	 */
	private void createProgressDialog() {
		mProgressDialog = new ProgressDialog(getActivity(),
				R.style.CustomAlertDialogTheme);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage(getString(R.string.please_wait));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * The dialog is created once on first use and then reused.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			createProgressDialog();
		}
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

    /**
     * Requests one page of the media list for mCurrentContentType starting at mNextPos; the
     * success callback chains further calls until both content types have been paged through.
     */
    private void fetchAudioBookListFromCamera() {
        Log.d(TAG, "fetchAudioBookListFromCamera..contentType" + mCurrentContentType
            + "mNextPos:" + mNextPos);
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        PublishCommand pubRequest = new PublishCommand(token, mRegistrationID, "get_media_list", null);
        pubRequest.setMode(mCurrentContentType);
        // The cursor travels as the "setup" field of the command.
        pubRequest.setSetup(mNextPos + "");
        mIsLoading = true;
        mDeviceManager.publishCommandRequest(pubRequest, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                dismissLoadingProgress();
				String payload = response.getData().getOutput().getResponseMessage();
				int statusCode = response.getStatus();
				Log.d(TAG, "response:" + payload);
				if (isAdded() && getActivity() != null) {
					if (statusCode == 200 && payload != null) {
						// The parsed map supplies "setup" as the next cursor and "value" as a
						// comma-separated list of file names.
						Map<String, String> responseMap = CommonUtil.parseMediaResponse(payload);
						if (responseMap != null) {
							mNextPos = Integer.parseInt(responseMap.get("setup"));
							String value = responseMap.get("value");
							if(!TextUtils.isEmpty(value)) {
                                String[] mediaList = value.split(",");
								for (int i = 0; i < mediaList.length; i++) {
                                    MediaContent mediaVO = new MediaContent();
                                    // Strips one double quote at each end of an entry; for
                                    // example, "\"Moon_AB.mp3\"" becomes Moon_AB.mp3.
                                    String mediaName = mediaList[i].replaceAll("^\"|\"$", "");
                                    if (!"".equals(mediaName) && mediaName != null) {
                                        mediaVO.setFile(mediaName);
                                        // The title is the text before the first dot, with a
                                        // trailing "_AB" cut at the last underscore; for example,
                                        // "Bed_time_AB.mp3" gives "Bed_time_AB" and then
                                        // "Bed_time", and a name without a dot is used whole.
                                        if (mediaName.contains(".")) {
                                            String title = mediaName.split("\\.")[0];
                                            if (title.endsWith("_AB")) {
                                                title = title.substring(0, title.lastIndexOf("_"));
                                            }
                                            mediaVO.setTitle(title);
                                        } else {
                                            mediaVO.setTitle(mediaName);
                                        }
                                        if (mCurrentMedia != null && mCurrentMedia.equals(mediaName)) {
                                                mediaVO.setPlaying(true);
                                        }
										// Items of type "12" are flagged deletable, which
										// playMedia checks before removing a file the device
										// reports with code -2 or -3.
										if("12".equals(mCurrentContentType)) {
											mediaVO.setIsDelete(true);
										}
										mediaVO.setContentType(mCurrentContentType);
                                        // The set ignores an item equal to one already present,
                                        // but the item is still appended to its per-type list
                                        // below.
                                        mMediaSet.add(mediaVO);
                                        if (mCurrentContentType.equals("02"))
                                            mPreloadedList.add(mediaVO);
                                        else
                                            mDownloadedList.add(mediaVO);
                                    }
								}
							}
							if(mMediaSet.size() > 0) {
								//Remove deleted items
								if(mCurrentContentType == "12") {
									Iterator<MediaContent> iterator = mMediaSet.iterator();
									while(iterator.hasNext()) {
										MediaContent content = iterator.next();
										if(content.getContentType() == "12") {
											if(!mDownloadedList.contains(content)) {
												iterator.remove();
											}
										}
									}
								}

								// The whole merged set replaces the visible list after every page,
								// so rows from earlier pages and from the database stay shown.
								mErrorText.setVisibility(View.GONE);
								mAudioBookRecylerView.setVisibility(View.VISIBLE);
								mMediaContentList.clear();
								mMediaContentList.addAll(mMediaSet);
								mMediaAdapter.setData(mMediaContentList);
								mMediaAdapter.notifyDataSetChanged();
								// A non-zero cursor means more pages of the same type remain; the
								// retry counter restarts for the new request.
								if (mNextPos != 0) {
                                    mRetries = 1;
									if(!mIsCached) {
                                        showLoadMoreProgress();
									}
                                    fetchAudioBookListFromCamera();
								} else if (mCurrentContentType == "02") {
                                    //get downloaded list
                                    mCurrentContentType = "12";
                                    mRetries = 1;
									if(!mIsCached) {
                                        showLoadMoreProgress();
									}
                                    fetchAudioBookListFromCamera();
                                    writeToDB(mPreloadedList, mCurrentContentType);
								} else {
                                    writeToDB(mDownloadedList, mCurrentContentType);
									mSwipeRefreshLayout.setRefreshing(false);
									mSwipeRefreshLayout.setEnabled(true);
                                    fetchThumbnails(mMediaContentList);
                                }
                            } else { //empty list.
								if(mMediaContentList.size() != 0) {
									mErrorText.setVisibility(View.VISIBLE);
									mAudioBookRecylerView.setVisibility(View.GONE);
								}
								mSwipeRefreshLayout.setRefreshing(false);
								mSwipeRefreshLayout.setEnabled(true);
                            }
						} else {
							// When the payload cannot be parsed, the error text appears only if
							// nothing is listed yet; existing rows stay visible.
							if(mMediaContentList.size() == 0) {
								mErrorText.setVisibility(View.VISIBLE);
								mAudioBookRecylerView.setVisibility(View.GONE);
							}
							mSwipeRefreshLayout.setRefreshing(false);
							mSwipeRefreshLayout.setEnabled(true);
						}
                    } else {
                        if (mMediaContentList.size() == 0) {
                            mErrorText.setVisibility(View.VISIBLE);
                            mAudioBookRecylerView.setVisibility(View.GONE);
                        }
						mSwipeRefreshLayout.setRefreshing(false);
						mSwipeRefreshLayout.setEnabled(true);
                    }
                }
                mIsLoading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in fetching audio book list");
                dismissLoadingProgress();
                mIsLoading = false;
                if (isAdded() && getActivity() != null) {
                    // The error text is shown on the third consecutive failure and only when the
                    // list is still empty; mRetries goes 1, 2, 3 over the first three failures, so
                    // a fourth attempt is never made.
                    if (mMediaContentList.size() == 0 && mRetries == MAX_RETRY) {
                        mErrorText.setVisibility(View.VISIBLE);
                        mAudioBookRecylerView.setVisibility(View.GONE);
                    }
                    mRetries++;
                    if (mRetries <= MAX_RETRY) {
                        // Each retry repeats the same page, since mNextPos and mCurrentContentType
                        // are unchanged.
                        if (mMediaContentList.size() == 0) {
                            showLoadingProgress();
                        }
                        fetchAudioBookListFromCamera();
                    } else {
						// After the last failed attempt, swipe refresh is re-enabled so the user
						// can try again.
						mSwipeRefreshLayout.setRefreshing(false);
						mSwipeRefreshLayout.setEnabled(true);
					}
                }
            }
        });
	}

	/**
	 * Sends "media_play" with the item's content type as mode and its file name as value, then
	 * updates row marks from the reply.
	 */
	private void playMedia(final MediaContent media, final int position) {
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        PublishCommand pubRequest = new PublishCommand(token, mRegistrationID, "media_play", null);
        pubRequest.setMode(media.getContentType());
        pubRequest.setValue(media.getFile());
        // Blocks setCurrentPlayingMedia until the reply or error arrives.
        mIsMediaCmdInProgress = true;
        mDeviceManager.publishCommandRequest(pubRequest, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
				if (isAdded() && getActivity() != null) {
                    dismissProgressDialog();
                }
                mIsMediaCmdInProgress = false;
                String payload = response.getData().getOutput().getResponseMessage();
                int statusCode = response.getStatus();
                Log.d(TAG, "play response:" + payload);
                if (isAdded() && getActivity() != null && payload != null) {
                    // A payload of "NA" is treated as a failure even with status 200.
                    if (statusCode == 200 && "NA".equals(payload) == false) {
                        // The payload must split on ":" into exactly two parts; a second part
                        // longer than two characters counts as success, otherwise it is parsed as
                        // a numeric code, so a second part of "-2" has length 2 and is read as the
                        // number -2.
                        String[] slashArray = payload.split(":");
						if(slashArray != null && slashArray.length == 2) {
							if(slashArray[1].trim().length() > 2) {
								// The old row is unmarked only if its index is in range and it
								// still holds mCurrentMedia, since search or deletion may have
								// moved rows since it was stored.
								if(mMediaPlayedPos != -1 && mMediaPlayedPos >= 0
										&& mMediaPlayedPos < mMediaContentList.size() &&
										mMediaContentList.get(mMediaPlayedPos).getFile().equals(mCurrentMedia)) {
                                    mMediaContentList.get(mMediaPlayedPos).setPlaying(false);
									mMediaAdapter.setData(mMediaContentList);
									mMediaAdapter.notifyDataSetChanged();
								}
								mMediaContentList.get(position).setPlaying(true);
								mMediaAdapter.notifyItemChanged(position);
								mMediaPlayedPos = position;
								mCurrentMedia = media.getFile();
								// Persisting the file name lets other fragments pick it up in
								// their setMenuVisibility.
								settings.putString("playing_media" + mRegistrationID, mCurrentMedia);
                                // The first argument is 1 for a successful play and 0 on the
                                // failure paths below.
                                HubbleApplication.getAnalyticsManager().trackPlayLullabyEvent(1,
										PublicDefine.getModelIdFromRegId(mRegistrationID), mFwVersion, Integer.valueOf(media.getContentType()));
							} else {
								// fileSize stays 0 when the code is not a number, which leads to
								// the generic failure toast.
								int fileSize = 0;
								try {
									fileSize = Integer.parseInt(slashArray[1].trim());
								} catch (NumberFormatException e) {
									Log.e("AudioBookFragment", Log.getStackTraceString(e));
								}
								mMediaContentList.get(position).setPlaying(false);
                                // Codes -2 or -3 on a deletable item remove it from the
                                // device-side file store, the visible list, the master list, the
                                // set and the database; any other code only reports the failure.
                                if((fileSize == -2 || fileSize == -3) && media.isDelete()) {
                                    PublicDefine.showSnackBar(getActivity(), mRootLayout, getString(R.string.media_file_deleted), null, null);
                                    Util.deleteMediaFile(getActivity(), mRegistrationID, media.getFile(), media.getContentType());
                                    mMediaContentList.remove(media);
                                    mMediaMasterList.remove(media);
                                    mMediaSet.remove(media);
									deleteFromDB(media);
                                    mMediaAdapter.setData(mMediaContentList);
                                    mMediaAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.media_play_failed), Toast.LENGTH_SHORT).show();
                                    mMediaAdapter.setData(mMediaContentList);
                                    mMediaAdapter.notifyItemChanged(position);
                                }
                                HubbleApplication.getAnalyticsManager().trackPlayLullabyEvent(0,
										PublicDefine.getModelIdFromRegId(mRegistrationID), mFwVersion, Integer.valueOf(media.getContentType()));
							}
						} else {
							// A reply that is not two colon-separated parts is handled like any
							// other play failure.
							mMediaContentList.get(position).setPlaying(false);
							mMediaAdapter.setData(mMediaContentList);
							mMediaAdapter.notifyItemChanged(position);
							Toast.makeText(getActivity(), getString(R.string.media_play_failed), Toast.LENGTH_SHORT).show();
							HubbleApplication.getAnalyticsManager().trackPlayLullabyEvent(0,
									PublicDefine.getModelIdFromRegId(mRegistrationID), mFwVersion, Integer.valueOf(media.getContentType()));
						}
                    } else {
						mMediaContentList.get(position).setPlaying(false);
						mMediaAdapter.setData(mMediaContentList);
						mMediaAdapter.notifyItemChanged(position);
                        Toast.makeText(getActivity(), getString(R.string.media_play_failed), Toast.LENGTH_SHORT).show();
                        HubbleApplication.getAnalyticsManager().trackPlayLullabyEvent(0,
                                PublicDefine.getModelIdFromRegId(mRegistrationID), mFwVersion, Integer.valueOf(media.getContentType()));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in play");
				// The row is unmarked and the command flag cleared only while the fragment is
				// attached; the analytics event is sent either way.
				if (isAdded() && getActivity() != null) {
					dismissProgressDialog();
                    mIsMediaCmdInProgress = false;
                    Toast.makeText(getActivity(), getString(R.string.media_play_failed), Toast.LENGTH_SHORT).show();
					mMediaContentList.get(position).setPlaying(false);
					mMediaAdapter.setData(mMediaContentList);
					mMediaAdapter.notifyDataSetChanged();
                }
                HubbleApplication.getAnalyticsManager().trackPlayLullabyEvent(0,
                        PublicDefine.getModelIdFromRegId(mRegistrationID), mFwVersion, Integer.valueOf(media.getContentType()));
            }
        });
	}

	/**
	 * Sends "media_stop" with no mode or value and clears the playing state on success.
	 */
	private void pauseMedia(final int position) {
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", "");

        PublishCommand pubRequest = new PublishCommand(token, mRegistrationID, "media_stop", null);
        mIsMediaCmdInProgress = true;
        mDeviceManager.publishCommandRequest(pubRequest, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                mIsMediaCmdInProgress = false;
                dismissProgressDialog();
                String payload = response.getData().getOutput().getResponseMessage();
                int statusCode = response.getStatus();
                Log.d(TAG, "play response:" + payload);
                if (isAdded() && getActivity() != null) {
                    // Status 200 alone counts as stopped; with any other status, a payload
                    // containing the character "0" also counts.
                    if (statusCode == 200 || (payload != null && payload.contains("0"))) {
						mMediaContentList.get(position).setPlaying(false);
						mMediaAdapter.notifyItemChanged(position);
						mMediaPlayedPos = -1;
						// An empty mCurrentMedia and persisted value tell
						// setCurrentPlayingMediaPos and other fragments that nothing is playing.
						mCurrentMedia = "";
						settings.putString("playing_media" + mRegistrationID, mCurrentMedia);
                    } else {
						// On failure the row is marked playing again, because the tap that led
						// here was a pause request on a playing row.
						mMediaContentList.get(position).setPlaying(true);
						mMediaAdapter.setData(mMediaContentList);
						mMediaAdapter.notifyItemChanged(position);
                        Toast.makeText(getActivity(), getString(R.string.media_pause_failed), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in play");
                dismissProgressDialog();
                mIsMediaCmdInProgress = false;
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.media_pause_failed), Toast.LENGTH_SHORT).show();
					mMediaContentList.get(position).setPlaying(true);
					mMediaAdapter.setData(mMediaContentList);
					mMediaAdapter.notifyItemChanged(position);
                }
            }
        });
	}


    /**
     * Sends "del_media_file" for the item's file and content type, and removes the row locally
     * only when the device reply allows it.
     */
    private void deleteMediaFile(final MediaContent media, final int position) {

        String token = HubbleApplication.AppConfig.getString("string_PortalToken", "");

        PublishCommand pubRequest = new PublishCommand(token, mRegistrationID, "del_media_file", null);
        pubRequest.setValue(media.getFile());
        pubRequest.setMode(media.getContentType());
        mDeviceManager.publishCommandRequest(pubRequest, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                dismissProgressDialog();
                String payload = response.getData().getOutput().getResponseMessage();
                int statusCode = response.getStatus();
                Log.d(TAG, "response:" + payload);
                if (isAdded() && getActivity() != null) {
                    if (statusCode == 200 && payload != null) {
                        String[] slashArray = payload.split(":");
						// A payload that does not split into exactly two parts leaves the list
						// unchanged and shows no message.
						if(slashArray != null && slashArray.length == 2) {
							int fileSize = 0;
							try {
								fileSize = Integer.parseInt(slashArray[1].trim());
							} catch(NumberFormatException e) {
								Log.e("AudioBookFragment", Log.getStackTraceString(e));
							}
							// Deletion fails when the second part has at most two characters and
							// is not -2 or -3; for example, "-1" shows the failure toast, while
							// "-2" or a longer value removes the row.
							if(slashArray[1].trim().length() <= 2 && fileSize != -2 && fileSize != -3) {
								Toast.makeText(getActivity(), getString(R.string.media_delete_failed), Toast.LENGTH_SHORT).show();
							} else {
								// The visible list drops the row by position, while the master
								// list and the set drop it by equality.
								mMediaContentList.remove(position);
								deleteFromDB(media);
								mMediaAdapter.setData(mMediaContentList);
								mMediaAdapter.notifyDataSetChanged();
								mMediaMasterList.remove(media);
								mMediaSet.remove(media);
							}
						}
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.media_delete_failed), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error");
                dismissProgressDialog();
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.media_delete_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks the device manager for thumbnail URLs of the given items and stores each URL on the
     * matching visible row.
     */
    private void fetchThumbnails(final List<MediaContent> contentList) {
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", "");

		String []fileList = new String[contentList.size()];
        for(int i=0; i < contentList.size(); i++) {
            String mediaFile = contentList.get(i).getFile();
            // The thumbnail name is the part before "_AB" plus ".png", or the file name with
            // ".mp3" replaced; for example, "Moon_AB.mp3" gives "Moon.png" and "Lake.mp3" gives
            // "Lake.png".
            if(mediaFile.contains("_AB")) {
                fileList[i] = mediaFile.substring(0, mediaFile.indexOf("_AB")) + ".png";
            } else {
                fileList[i] = mediaFile.replace(".mp3", ".png");
            }
        }

        DownloadRequest mediaThumbnailRequest = new DownloadRequest(token,mRegistrationID);
        // The request always uses content type "12" and file type "1", whatever the items' own
        // types are.
        mediaThumbnailRequest.setContentType("12");
        mediaThumbnailRequest.setFileType("1");
        mediaThumbnailRequest.setFiles(fileList);

        mDeviceManager.getMediaThumbnail(mediaThumbnailRequest, new Response.Listener<DownloadResponse>() {
            @Override
            public void onResponse(DownloadResponse thumbnailResponse) {
                Log.d(TAG, "success in fetching thumbnail url");
                DownloadResponse.Content[] contents = thumbnailResponse.getContents();
                // URLs are applied only when one content comes back for each requested item,
                // pairing contents[i] with contentList.get(i) by index.
                if(contents != null && contents.length > 0 && contents.length == contentList.size()) {
                    for(int i=0; i < contents.length; i++) {
						MediaContent item = contentList.get(i); //new item
                        int j = 0;
						// The first equal row in the visible list receives the URL.
						for(MediaContent content: mMediaContentList) { //existing list
							if(content.equals(item)) {
                                mMediaContentList.get(j).setThumbnailUrl(contents[i].getUrl());
								// Removing and re-adding moves the item to the end of the set's
								// insertion order; since items are handled in list order, the set
								// ends up ordered like the list.
								mMediaSet.remove(mMediaContentList.get(j));
								mMediaSet.add(mMediaContentList.get(j));
                                break;
                            }
                            j++;
                        }
                    }
					mMediaAdapter.notifyDataSetChanged();
                } else {
                    Log.d(TAG, "contents empty");
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in fetching thumbnail urls");
            }
        });
    }

    /**
     * Saves one new MediaDetail row per item, with the item's own content type and its current
     * thumbnail URL.
     */
    private void writeToDB(ArrayList<MediaContent> list, String contentType) {
        Log.d(TAG, "writeToDB");
        for(MediaContent content : list) {
            MediaDetail mediaDetail = new MediaDetail(mRegistrationID, mFwVersion,
                    content.getTitle(), content.getFile(),
                    content.getContentType(), content.getThumbnailUrl());
            mediaDetail.save();
        }
    }

    /**
     * Rebuilds the lists from stored rows: "02" rows fill the visible list first, "12" rows only
     * join the set, and the visible and master lists are then rebuilt from the set.
     */
    private void fetchAudioBookListFromDB(boolean doUpdate) {
        Log.d(TAG, "fetchFromDB");
        int index = -1;
		boolean dbFwVersionMismatched = true;
        List<MediaDetail> mediaDetailList = new Select()
                .from(MediaDetail.class).where("mediaType =?", "02")
                .where("registrationId =?", mRegistrationID).execute();
        for(MediaDetail detail: mediaDetailList) {
            Log.d(TAG, "fetched from db:" + detail.getMediaName());
            index++;
			// Only the last "02" row decides this flag, and it stays true when there are no "02"
			// rows, which then routes a doUpdate load to getPreloadedList.
			dbFwVersionMismatched = !mFwVersion.equals(detail.getFirmwareVersion());
            MediaContent content = new MediaContent();
            content.setTitle(detail.getMediaName());
            String mediaFile = detail.getMediaFile();
            content.setFile(mediaFile);
            content.setContentType("02");
            content.setThumbnailUrl(detail.getMediaThumbnailUrl());
            if(mCurrentMedia != null && mCurrentMedia.equals(mediaFile)){
                content.setPlaying(true);
                // The index matches the row's list position because "02" rows are added before any
                // "12" rows.
                mMediaPlayedPos = index;
            }
            mMediaContentList.add(content);
            mMediaSet.add(content);
        }
        // Stored "02" rows are shown at once and the main spinner is stopped, before any network
        // data arrives.
        if(mMediaContentList.size() > 0) {
            dismissLoadingProgress();
            mErrorText.setVisibility(View.GONE);
            mAudioBookRecylerView.setVisibility(View.VISIBLE);
            mMediaAdapter.setData(mMediaContentList);
            mMediaAdapter.notifyDataSetChanged();
            mIsCached = true;
        } else {
            mIsCached = false;
        }
        mediaDetailList = new Select()
                .from(MediaDetail.class).where("mediaType =?", "12")
                .where("registrationId =?", mRegistrationID).execute();
		// This replaces the value set above, so mIsCached ends up true exactly when stored rows of
		// type "12" exist.
		if(mediaDetailList.size() == 0) {
			mIsCached = false;
		} else {
			mIsCached = true;
		}
        for(MediaDetail detail: mediaDetailList) {
            Log.d(TAG, "downloaded fetched from db:" + detail.getMediaName());
            MediaContent content = new MediaContent();
            content.setTitle(detail.getMediaName());
            String mediaFile = detail.getMediaFile();
            content.setFile(mediaFile);
            content.setContentType("12");
            content.setThumbnailUrl(detail.getMediaThumbnailUrl());
            if(mCurrentMedia != null && mCurrentMedia.equals(mediaFile)){
                content.setPlaying(true);
            }
            // Rows of type "12" are marked deletable here, as in the network path.
            content.setIsDelete(true);
            mMediaSet.add(content);
        }
		mMediaContentList.clear();
        mMediaContentList.addAll(mMediaSet);
        mMediaAdapter.notifyDataSetChanged();

        mMediaMasterList.clear();
        mMediaMasterList.addAll(mMediaContentList);
        mRetries = 1;
		// When asked to update, the host fetches the preloaded list if the stored firmware version
		// differs from the current one, and otherwise only the downloaded list; results come back
		// through setMediaList.
		if(doUpdate) {
			if(dbFwVersionMismatched) {
				if(mMediaStatusUpdater != null)
					mMediaStatusUpdater.getPreloadedList(mRegistrationID);
			} else {
				if(mMediaStatusUpdater != null)
					mMediaStatusUpdater.getDownloadedList(mRegistrationID);
			}
		}
    }

	/**
	 * Removes every stored row of one content type for this device.
	 */
	private void deleteAllFromDB(String contentType) {
		Log.d(TAG, "deleteFromDB..content:" + contentType);
		new Delete().from(MediaDetail.class)
				.where("mediaType=?", contentType)
                .where("registrationId=?", mRegistrationID)
				.execute();
	}

	/**
	 * Matching is by title and registration ID, so every stored row of this device with that title
	 * is removed, whatever its file name or content type.
	 */
	private void deleteFromDB(MediaContent content) {
        Log.d(TAG, "delete from DB");
        new Delete().from(MediaDetail.class)
                .where("mediaName =?", content.getTitle())
                .where("registrationId=?", mRegistrationID)
				.execute();
    }

	/**
	 * Stores the item's thumbnail URL on the first stored row of this device whose name equals the
	 * item's title.
	 */
	private void updateThumnailUrlInDB(MediaContent mediaContent) {
        List<MediaDetail> mediaDetailList = new Select()
                .from(MediaDetail.class)
                .where("registrationId =?", mRegistrationID)
                .where("mediaName=?", mediaContent.getTitle()).execute();
        if(mediaDetailList != null && mediaDetailList.size() > 0) {
            MediaDetail detail = mediaDetailList.get(0);
            detail.setMediaThumbnail(mediaContent.getThumbnailUrl());
            detail.save();
        }
    }

	/**
	 * Marks the row whose file equals mCurrentMedia and unmarks all others; with an empty
	 * mCurrentMedia nothing changes, and with no match every row is unmarked while mMediaPlayedPos
	 * keeps its old value.
	 */
	private void setCurrentPlayingMediaPos() {
		if(!TextUtils.isEmpty(mCurrentMedia)) {
			int pos = -1;
			for (MediaContent content : mMediaContentList) {
				pos++;
				if (content.getFile().equals(mCurrentMedia)) {
					mMediaPlayedPos = pos;
					content.setPlaying(true);
				} else {
					content.setPlaying(false);
				}
			}
		}
	}

    /**
     * Receives a fresh list for one content type from the host, stores it and merges it into the
     * set; an empty or null list for "12" removes all downloaded items.
     */
    public void setMediaList(List<MediaContent> mediaInfoList, String contentType) {
		dismissLoadingProgress();
		if(mediaInfoList != null && mediaInfoList.size() > 0) {
			mErrorText.setVisibility(View.GONE);
			mAudioBookRecylerView.setVisibility(View.VISIBLE);
			if("02".equals(contentType)) {
				mPreloadedList.clear();
				mPreloadedList.addAll(mediaInfoList);
				// Preloaded items are sorted by MediaContent's natural order before storing; items
				// already in the set keep their earlier position.
				Collections.sort(mPreloadedList);
				writeToDB(mPreloadedList, contentType);
				mMediaSet.addAll(mPreloadedList);
			} else if("12".equals(contentType)) {
				// Items of type "12" that are in the set but missing from the new list are dropped
				// from the set and from the database.
				mDownloadedList.clear();
				mDownloadedList.addAll(mediaInfoList);
				writeToDB(mDownloadedList, contentType);
				mMediaSet.addAll(mDownloadedList);
                //remove "deleted" item from the list
                Iterator<MediaContent> iterator = mMediaSet.iterator();
                while(iterator.hasNext()) {
                    MediaContent content = iterator.next();
                    if(content.getContentType().equals("12")) {
                        if(!mDownloadedList.contains(content)) {
                            iterator.remove();
                            deleteFromDB(content);
                        }
                    }
                }
			}

			mMediaContentList.clear();
			mMediaContentList.addAll(mMediaSet);
            setCurrentPlayingMediaPos();
			mMediaAdapter.notifyDataSetChanged();
			// After an "02" list with a host attached, swipe refresh stays disabled; every other
			// case re-enables it here.
			if(contentType.equals("02") && mMediaStatusUpdater != null) {
				if(!mIsCached) {
					showLoadMoreProgress();
				}
			} else {
				mSwipeRefreshLayout.setRefreshing(false);
				mSwipeRefreshLayout.setEnabled(true);
			}
			fetchThumbnails(mMediaContentList);
		} else {
			// An empty "12" list means no downloaded items, so every "12" item leaves the set and
			// the database.
			if(contentType.equals("12")) {
				//delete all downloaded items from the list
				Iterator<MediaContent> iterator = mMediaSet.iterator();
				while(iterator.hasNext()) {
					MediaContent content = iterator.next();
					if(content.getContentType().equals("12")) {
							iterator.remove();
							deleteFromDB(content);
					}
				}

				mMediaContentList.clear();
				mMediaContentList.addAll(mMediaSet);
				setCurrentPlayingMediaPos();
				mMediaAdapter.notifyDataSetChanged();
			}
			// The error text appears only when nothing at all remains to show.
			if(mMediaContentList.size() == 0) {
				mErrorText.setVisibility(View.VISIBLE);
				mAudioBookRecylerView.setVisibility(View.GONE);
			}
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(true);
		}
		// The master copy is refreshed last so that clearing or closing search restores the new
		// data.
		mMediaMasterList.clear();
		mMediaMasterList.addAll(mMediaContentList);
    }
}
