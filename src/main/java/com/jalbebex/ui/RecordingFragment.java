/*
 * Shows the audio recordings stored on one device, identified by a registration id, and lets the
 * user play, stop, delete and search them by name. A load first clears the shown list and reads
 * cached rows for content type "20" from the local ActiveAndroid table. A parent registered
 * through setMediaStatusUpdater is asked for lists and pushes results back through setMediaList
 * and setCurrentPlayingMedia. Play, stop and delete are sent as commands through
 * DeviceManager.publishCommandRequest, and their replies update the shown list, the adapter, the
 * DB and the persisted "playing_media" setting. The list, the ordered set, the search master copy
 * and the current-media fields are shared by every callback, and all of them run on the main
 * thread.
 */
package com.jalbebex.ui;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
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
import com.jalbebex.audiorecorder.AudioRecordActivity;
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
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Row actions from the adapter come back through IMediaCommandListener. Create instances with
 * newInstance so that onCreate can read the registration id and firmware version.
 */
public class RecordingFragment extends Fragment implements
		IMediaCommandListener {
	private LinearLayout mRecordLayout;
	private RelativeLayout mRootLayout;
	private RecyclerView mRecordingRecylerView;
	/**
	 * Device key used in every published command, in both DB filters and in the "playing_media"
	 * setting key.
	 */
	private String mRegistrationID;
	private String mFwVersion;
	// Empty view
	private LinearLayout mErrorLayout;
	private TextView mWarningText;
	private ImageView mProgressImage;
	private ImageView mLoadMoreProgress;

	private RecyclerView.LayoutManager mLinearLayoutManager;

	private MediaAdapter mMediaAdapter;
	private DeviceManager mDeviceManager;
	private int mPageNo;
	private int mTotalPages;
	/**
	 * True while a list request is outstanding. setMenuVisibility checks it so it does not start a
	 * second load, and setMediaList and the camera callbacks clear it.
	 */
	private boolean mIsLoading;
	/**
	 * The list handed to the adapter through setData. Every change to it is followed by a notify
	 * call, and row positions from the adapter index into it, so during a search they index the
	 * filtered result.
	 */
	private ArrayList<MediaContent> mMediaContentList = new ArrayList<MediaContent>();
	/**
	 * Paging cursor sent as "setup" with get_media_list and replaced by the "setup" value of each
	 * reply. Zero starts a listing, and a reply of zero means no more pages.
	 */
	private int mNextPos = 0;

	private static final String TAG = "RecordingFragment";
	private IMediaStatusUpdater mMediaStatusUpdater;
	/**
	 * Index in mMediaContentList of the row marked playing, or -1 for none.
	 * setCurrentPlayingMediaPos recomputes it when mCurrentMedia is not empty.
	 */
	private int mMediaPlayedPos = -1;
	private ProgressDialog mProgressDialog;
	/**
	 * Set at the end of the first onStart. Before that, setMenuVisibility never triggers a reload.
	 */
	private boolean mIsInitialized = false;
	/**
	 * File name of the media the device reports as playing. An empty string means stopped, and
	 * null means not yet known.
	 */
	private String mCurrentMedia;
	/**
	 * Counts get_media_list attempts. It is reset to 1 after each successful page, and with
	 * MAX_RETRY 3 one page is tried at most three times.
	 */
	private int mRetries = 1;
	private static final int MAX_RETRY = 3;
	/**
	 * Insertion-ordered set that drops entries equal under MediaContent.equals. DB rows, camera
	 * pages and setMediaList all merge into it before the shown list is rebuilt from it.
	 */
	private Set<MediaContent> mMediaSet = new LinkedHashSet<MediaContent>();
	// number of recordings already cached in DB
	private int mCachedCount = 0;
	/**
	 * App-wide config store. It holds the portal token and the "playing_media" plus registration
	 * id entry.
	 */
	private static SecureConfig settings = HubbleApplication.AppConfig;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private SearchView mSearchView;
    /**
     * Copy of the full list taken when a search is submitted with no search active. Clearing or
     * closing the search restores the visible list from it and empties it.
     */
    ArrayList<MediaContent> mMediaMasterList = new ArrayList<MediaContent>();
    /**
     * True from sending media_play or media_stop until its reply or error arrives.
     * setCurrentPlayingMedia ignores status pushes in that window so the row the user just tapped
     * does not flip back.
     */
    private boolean mIsMediaCmdInProgress = false;

	public static RecordingFragment newInstance(String registrationId,
			String fwVersion) {
		RecordingFragment fragment = new RecordingFragment();
		Bundle args = new Bundle();
		// These keys must match the ones read in onCreate.
		args.putString("registration_id", registrationId);
		args.putString("fw_version", fwVersion);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// With no arguments both ids stay null, and DB filters and command targets then use null.
		if (args != null) {
			mRegistrationID = args.getString("registration_id");
			mFwVersion = args.getString("fw_version");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates and wires the views. It must run before onStart because loadAllData uses
		// mErrorLayout, the progress images and the swipe layout.
		View view = inflater.inflate(R.layout.fragment_recording, container,
				false);
		mRootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
		mRecordingRecylerView = (RecyclerView) view
				.findViewById(R.id.media_list_rv);

		mErrorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
		mProgressImage = (ImageView) view.findViewById(R.id.progress_image);
		mSearchView = (SearchView) view.findViewById(R.id.search_view);		
		EditText searchEditText = (EditText) mSearchView.findViewById(com.jalbebex.R.id.search_src_text);
		searchEditText.setTextColor(getResources().getColor(R.color.dark_grey));

		mRecordLayout = (LinearLayout) view
				.findViewById(R.id.record_transfer);
		mLoadMoreProgress = (ImageView) view.findViewById(R.id.loading_progress_image);
		mSwipeRefreshLayout =(SwipeRefreshLayout) view.findViewById(R.id.media_swipeview);
		
		mWarningText = (TextView) view.findViewById(R.id.warning_msg);
		mRecordingRecylerView.setHasFixedSize(true);

		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mRecordingRecylerView.setLayoutManager(mLinearLayoutManager);
		// "20" is the content type used for recordings throughout: as the adapter type, the
		// command mode and the DB mediaType.
		mMediaAdapter = new MediaAdapter(new WeakReference<>(getActivity()), "20");
		mRecordingRecylerView.setAdapter(mMediaAdapter);
		mMediaAdapter.setData(mMediaContentList);
		// A weak reference lets the adapter call back without keeping the fragment reachable.
		mMediaAdapter.setMediaCommandListener(new WeakReference<IMediaCommandListener>(this));
		mRecordingRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				mLinearLayoutManager.getItemCount();
				((LinearLayoutManager)mRecordingRecylerView.getLayoutManager()).findLastVisibleItemPosition();
			}


		});
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			// Matches the query against title or file name, ignoring case. The master copy is
			// taken from the visible list when no search is active, and filtering uses it.
			@Override
			public boolean onQueryTextSubmit(String query) {
				//Do searching
                ArrayList<MediaContent> searchControlList = new ArrayList<MediaContent>();
                // The master copy is taken only when no search is active, so successive submits
                // always filter the full list rather than the previous result. For example, with
                // a.wav and b.wav shown, "A" leaves a.wav, and a following "b" still finds b.wav.
                if (mMediaMasterList.isEmpty()) {
                    mMediaMasterList.addAll(mMediaContentList);
                }
                for (int i = 0; i < mMediaMasterList.size(); i++) {
                    MediaContent mediaContent = mMediaMasterList.get(i);
                    if (mediaContent.getTitle().toLowerCase().contains(query.toLowerCase()) || mediaContent.getFile().toLowerCase().contains(query.toLowerCase())) {
                        searchControlList.add(mediaContent);
                    }
                }
                mMediaContentList.clear();
                mMediaContentList.addAll(searchControlList);
				// The shown list was rebuilt, so the playing flag and mMediaPlayedPos are
				// recomputed against the new positions.
				setCurrentPlayingMediaPos();
                mMediaAdapter.setData(mMediaContentList);
                mMediaAdapter.notifyDataSetChanged();

                // Returning false leaves the SearchView's default submit handling in place.
                return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// The full list is restored only when the query is emptied while a search is
				// active. Other text changes do nothing until submitted.
				if ("".equals(newText) && !mMediaMasterList.isEmpty()) {
					mMediaContentList.clear();
					mMediaContentList.addAll(mMediaMasterList);
					// Emptying the master copy marks the search inactive, so the next submit
					// copies the full list again.
					mMediaMasterList.clear();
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
				// No search is active, so there is nothing to restore.
				if (mMediaMasterList.isEmpty()) {
					return false;
				}
				mMediaContentList.clear();
				mMediaContentList.addAll(mMediaMasterList);
				mMediaMasterList.clear();
				setCurrentPlayingMediaPos();
				mMediaAdapter.setData(mMediaContentList);
				mMediaAdapter.notifyDataSetChanged();
				return false;
			}
		});
		mSearchView.setIconifiedByDefault(false);

		mRecordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The recorder screen receives the same registration id under the same extra key.
				Intent recordIntent = new Intent(getActivity(),
						AudioRecordActivity.class);
				recordIntent.putExtra("registration_id", mRegistrationID);
				startActivity(recordIntent);
			}
		});
		mSwipeRefreshLayout.setColorSchemeResources(R.color.app_refreshview_color_1,R.color.app_refreshview_color_2,
		R.color.app_refreshview_color_3,R.color.app_refreshview_color_4);
		// A pull refresh asks the parent for the current playing media, then reloads from the DB
		// with the status check on. That makes the DB read also request the downloaded list from
		// the parent.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(mMediaStatusUpdater != null){
                    mMediaStatusUpdater.getCurrentPlayingMedia(mRegistrationID);
                }
				loadAllData(true);
			}
		});
		return view;
	}


	@Override
	public void onStart() {
		super.onStart();
		// DeviceManager is obtained here, so play, stop and delete commands need onStart to have
		// run.
		mDeviceManager = DeviceManager.getInstance(getActivity());
		mErrorLayout.setVisibility(View.GONE);
		// This reads only the DB cache without the status check. The full list is requested from
		// the parent next and arrives later through setMediaList.
		loadAllData(false);
		if (mMediaStatusUpdater != null) {
			// The loading flag is set before the request so that setMenuVisibility does not start
			// a second load meanwhile.
			mIsLoading = true;
			mMediaStatusUpdater.getRecordedList();
		}
		mIsInitialized = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		 HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Play Recording");
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		boolean isChanged = false;

		// The persisted name is written by playMedia and pauseMedia. Comparing it with
		// mCurrentMedia tells whether another screen changed the playing media while this tab was
		// hidden.
		String currentMedia = settings.getString("playing_media" + mRegistrationID, "");
		if (!TextUtils.isEmpty(currentMedia) && !currentMedia.equals(mCurrentMedia)) {
			mCurrentMedia = currentMedia;
			isChanged = true;

		}
		if (menuVisible && getActivity() != null) {
			// An empty list with no request pending means the earlier load produced nothing, so a
			// full reload runs. Otherwise only the playing row is re-marked, and only if the
			// persisted name changed.
			if (mIsInitialized && mMediaContentList.size() == 0 && !mIsLoading) {
				loadAllData(true);
			} else if (isChanged) {
				setCurrentPlayingMediaPos();
				mMediaAdapter.setData(mMediaContentList);
			}
		}
	}

	/**
	 * Helper method to play or pause media
	 * 
	 * @param itemPos Position of the media in the list
	 * @param isplay True to play, false to stop playing media
	 */
    @Override
	public void playPauseMedia(int itemPos, boolean isplay) {
		// The dialog is shown before the command is sent. Every reply and error callback of
		// playMedia and pauseMedia dismisses it.
		showProgressDialog();
		if (isplay) {
			// itemPos indexes the list currently shown, which may be a search result.
			playMedia(mMediaContentList.get(itemPos), itemPos);
		} else {
			pauseMedia(itemPos);
		}
	}

	/**
	 * Helper method to delete media
	 * 
	 * @param itemPos Position of the media in the list
	 */
	@Override
	public void deleteMedia(int itemPos) {
		// deleteMediaFile's callbacks dismiss the dialog on reply and on error.
		showProgressDialog();
		deleteMediaFile(mMediaContentList.get(itemPos), itemPos);
	}

	/**
	 * Parent activity or container activity should register interface that
	 * updates media status to Fragment
	 * 
	 * @param mediaStatusUpdater Implemented {@link IMediaStatusUpdater} member
	 */
	public void setMediaStatusUpdater(IMediaStatusUpdater mediaStatusUpdater) {
		this.mMediaStatusUpdater = mediaStatusUpdater;
	}

	/**
	 * The cursor, shown list and ordered set are cleared before the DB read, so cached rows become
	 * the new base. Swiping stays disabled until a loader re-enables it: setMediaList, the last
	 * camera page, or a final failure.
	 */
	private void loadAllData(boolean isStatusCheckAvailable) {
		mErrorLayout.setVisibility(View.GONE);
		showLoadingProgress();
		mNextPos = 0;
		mMediaContentList.clear();
		mSwipeRefreshLayout.setEnabled(false);
		mMediaSet.clear();
		// fetch data from DB
		fetchRecordingsFromDB(isStatusCheckAvailable);
	}

	/**
	 * Check with camera fw to see which media is currently playing if playing,
	 * match with available media and place play/pause button accordingly
	 * 
	 * @param currentMedia Currently playing media file name
	 * @param contentType Type of media to match
	 */
	public void setCurrentPlayingMedia(String currentMedia, String contentType) {
		// A null name is ignored, an empty name clears every row's playing flag, and any other
		// name marks the matching row.
		Log.d(TAG, "current media:" + currentMedia);
		// don't update while the user tries to play/stop
		if (currentMedia != null && !mIsMediaCmdInProgress) {
			mCurrentMedia = currentMedia;
			if (TextUtils.isEmpty(mCurrentMedia)) {
				mMediaPlayedPos = -1;
				// media is stopped.update the ui
				// get rid of any playing images
				for (MediaContent mediaContent : mMediaContentList) {
					mediaContent.setPlaying(false);

				}
				mMediaAdapter.notifyDataSetChanged();

			} else {
				setCurrentPlayingMediaPos();
				mMediaAdapter.notifyDataSetChanged();

			}
			// For a content type other than "20" the index is dropped, though row flags set by
			// setCurrentPlayingMediaPos remain.
			if (!"20".equals(contentType)) {
				mMediaPlayedPos = -1;
			}
		}
	}

	/**
	 * The list is hidden and a rotating full-size spinner replaces it. The animation is skipped
	 * when detached because loading it needs an activity context.
	 */
	private void showLoadingProgress() {
		mRecordingRecylerView.setVisibility(View.GONE);
		if (getActivity() != null) {
			Animation an = AnimationUtils.loadAnimation(getActivity(),
					R.anim.image_rotate);

			mProgressImage.setVisibility(View.VISIBLE);
			mProgressImage.startAnimation(an);
		}
	}

	/**
	 * This smaller spinner marks additional camera pages beyond what the DB cache already showed.
	 */
	private void showLoadMoreProgress() {
		Animation an = AnimationUtils.loadAnimation(getActivity(),
				R.anim.image_rotate);
		mLoadMoreProgress.setVisibility(View.VISIBLE);
		mLoadMoreProgress.startAnimation(an);
	}

	/**
	 * Stops both spinners. A spinner that isn't visible is left as it is.
	 */
	private void dismissLoadingProgress() {
		if (mProgressImage != null
				&& mProgressImage.getVisibility() == View.VISIBLE) {
			mProgressImage.clearAnimation();
			mProgressImage.setVisibility(View.GONE);
		}
		if (mLoadMoreProgress != null
				&& mLoadMoreProgress.getVisibility() == View.VISIBLE) {
			mLoadMoreProgress.clearAnimation();
			mLoadMoreProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancelling by back or by an outside touch only hides the dialog. The command still completes
	 * and its callbacks run.
	 */
	private void createProgressDialog() {
		mProgressDialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialogTheme);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage(getString(R.string.please_wait));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	private void showProgressDialog() {
		// Created once on first use and reused for later commands.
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
	 * Requests one page of recording names from the device as get_media_list with mode "20" and
	 * the current cursor. CommonUtil.parseMediaResponse turns the reply into a map whose "setup"
	 * is the next cursor and whose "value" is a comma-separated name list. A nonzero cursor chains
	 * the next request from inside the reply callback.
	 */
	private void fetchRecordingListFromCamera() {
		String url = HubbleApplication.AppConfig.getString(
				"string_PortalToken", "");
		PublishCommand publishCommand = new PublishCommand(url,
				mRegistrationID, "get_media_list", null);
		publishCommand.setMode("20");
		publishCommand.setSetup("" + mNextPos);
		mIsLoading = true;
		mDeviceManager.publishCommandRequest(
				publishCommand,
				new Response.Listener<JobStatusResponse>() {
					@Override
					public void onResponse(JobStatusResponse jobStatusResponse) {
						dismissLoadingProgress();
						mIsLoading = false;
						String mediaResponse = jobStatusResponse.getData()
								.getOutput().getResponseMessage();
						int responseCode = jobStatusResponse.getStatus();
						Log.d(TAG, "response:" + mediaResponse);
						if (isAdded()) {
							if (responseCode == 200 && mediaResponse != null) {
								Map<String, String> map = CommonUtil
										.parseMediaResponse(mediaResponse);
								if (map != null) {
									mNextPos = Integer
											.parseInt(map.get("setup"));
									String fileNames = map.get("value");
									if (!TextUtils.isEmpty(fileNames)) {
										// Each name becomes a row whose file is the name and whose
										// title is the text before its first dot. For example,
										// value "rec1.wav","rec2" gives files rec1.wav and rec2
										// with titles rec1 and rec2.
										String list[] = fileNames.split(",");
										MediaContent mediaContent = null;
										String title = null;
										for (int i = 0; i < list.length; i++) {
											mediaContent = new MediaContent();
											// Removes one leading and one trailing double quote
											// only.
											title = list[i].replaceAll(
													"^\"|\"$", "");
											// Empty entries, such as those produced by ",," in the
											// list, are skipped.
											if ("".equals(title)
													|| title == null) {
												continue;
											}
											mediaContent.setFile(title);
											if (title.contains(".")) {
												mediaContent
														.setTitle(title.split("\\.")[0]);
											} else {
												mediaContent.setTitle(title);
											}
											if (mCurrentMedia != null
													&& mCurrentMedia
															.equals(title)) {
												// The playing flag is set here, but mMediaPlayedPos
												// is not updated on this path.
												mediaContent.setPlaying(true);
											}
											mediaContent.setIsDelete(true);
											mediaContent
													.setContentType("20");

											mMediaSet.add(mediaContent);
										}

									} else {
										// An empty name list means the device holds no recordings,
										// so the cache for "20" is wiped as well.
										mMediaSet.clear();
										mMediaContentList.clear();
										// update db
										deleteAllFromDB("20");

									}

									if (mMediaSet.size() > 0) {
										mErrorLayout.setVisibility(View.GONE);
										mRecordingRecylerView
												.setVisibility(View.VISIBLE);
										mWarningText.setVisibility(View.VISIBLE);
										// The shown list is replaced by everything gathered so
										// far, cached rows included, so each page appears as it
										// arrives.
										mMediaContentList.clear();
										mMediaContentList.addAll(mMediaSet);
										mMediaAdapter
												.setData(mMediaContentList);
										mMediaAdapter.notifyDataSetChanged();

										// more data available. keep fetching.
										if (mNextPos != 0) {
											
											// A successful page resets the retry count, so each
											// page gets its own three attempts.
											mRetries = 1;
											// The small spinner appears only while the cursor is
											// past the number of rows already shown from the
											// cache.
											if (mNextPos > mCachedCount) {
												showLoadMoreProgress();
											}
											fetchRecordingListFromCamera();

										} else {
											// no more data from camera. write
											// to db
											writeToDB(mMediaContentList,
													"20");
											mSwipeRefreshLayout.setRefreshing(false);
											mSwipeRefreshLayout.setEnabled(true);
										}

									} else {
										// The empty view is shown only when nothing is listed, so
										// a cached list stays visible after a failed or empty
										// reply.
										if (mMediaContentList.size() == 0) {
											mErrorLayout
													.setVisibility(View.VISIBLE);
											mWarningText
													.setVisibility(View.GONE);
											mRecordingRecylerView
													.setVisibility(View.GONE);

										}
										mSwipeRefreshLayout.setRefreshing(false);
										mSwipeRefreshLayout.setEnabled(true);
									}

								} else {
									if (mMediaContentList.size() == 0) {
										mErrorLayout.setVisibility(View.VISIBLE);
										mWarningText.setVisibility(View.GONE);
										mRecordingRecylerView.setVisibility(View.GONE);

									}
									mSwipeRefreshLayout.setRefreshing(false);
									mSwipeRefreshLayout.setEnabled(true);
								}

							} else {
								if (mMediaContentList.size() == 0) {
									mErrorLayout.setVisibility(View.VISIBLE);
									mWarningText.setVisibility(View.GONE);
									mRecordingRecylerView.setVisibility(View.GONE);

								}
								mSwipeRefreshLayout.setRefreshing(false);
								mSwipeRefreshLayout.setEnabled(true);

							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.d(TAG, "error in fetching lullaby list");
						dismissLoadingProgress();
						mIsLoading = false;
						if (isAdded() && getActivity() != null) {
							// On the third failed attempt with nothing listed, the empty view
							// replaces the list.
							if (mMediaContentList.size() == 0
									&& mRetries == MAX_RETRY) {
								mErrorLayout.setVisibility(View.VISIBLE);
								mWarningText.setVisibility(View.GONE);
								mRecordingRecylerView.setVisibility(View.GONE);

							}
							// Trace from 1: the first failure raises it to 2 and retries, the
							// second raises it to 3 and retries, and the third raises it to 4 and
							// stops, re-enabling swipe.
							if (++mRetries <= MAX_RETRY) {
								if (mMediaContentList.size() == 0) {
									showLoadingProgress();
								}
								fetchRecordingListFromCamera();
							} else {
								mSwipeRefreshLayout.setRefreshing(false);
								mSwipeRefreshLayout.setEnabled(true);

							}

						}
					}
				});
	}

	/**
	 * API to play media
	 * 
	 * @param mediaContent media to play
	 * @param position position of the media in the list
	 */
	private void playMedia(final MediaContent mediaContent, final int position) {
		// Sends media_play with the row's content type as mode and its file as value. The reply
		// message is expected as two parts around a colon.
		String url = HubbleApplication.AppConfig.getString(
				"string_PortalToken", "");
		PublishCommand publishCommand = new PublishCommand(url,
				mRegistrationID, "media_play", null);
		publishCommand.setMode(mediaContent.getContentType());
		publishCommand.setValue(mediaContent.getFile());
        mIsMediaCmdInProgress = true;
		mDeviceManager.publishCommandRequest(publishCommand,
				new Response.Listener<JobStatusResponse>() {
					@Override
					public void onResponse(JobStatusResponse jobStatusResponse) {
						dismissProgressDialog();
						mIsMediaCmdInProgress = false;
						String mediaResponse = jobStatusResponse.getData()
								.getOutput().getResponseMessage();
						int responseCode = jobStatusResponse.getStatus();
						Log.d(TAG, "play response:" + mediaResponse);
						if (!isAdded() || getActivity() == null) {
							return;
						}
						if (mediaResponse != null && mMediaContentList.size()>0) {
                            if(responseCode == 200 ){
								// A second part longer than two characters counts as success.
								// Otherwise it is parsed as an error code, so "x:-2" gives -2. A
								// reply with more or fewer than one colon changes no row and sends
								// no analytics.
								String [] responseValues = mediaResponse.split(":");
								if(responseValues != null && responseValues.length == 2){
									if (responseValues[1].trim().length()> 2) {
										// The previously playing row is cleared only if its index
										// is in range and it still holds mCurrentMedia.
										if (mMediaPlayedPos != -1
												&& mMediaPlayedPos >= 0
												&& mMediaPlayedPos < mMediaContentList.size()
												&& mMediaContentList
														.get(mMediaPlayedPos).getFile()
														.equals(mCurrentMedia)) {
											mMediaContentList.get(mMediaPlayedPos)
													.setPlaying(false);
											mMediaAdapter
													.setData(mMediaContentList);
											mMediaAdapter.notifyDataSetChanged();
										}
										mMediaContentList.get(position).setPlaying(
												true);
										mMediaAdapter
												.notifyItemChanged(position);
										mMediaPlayedPos = position;
										mCurrentMedia = mediaContent.getFile();
										// Persisted so setMenuVisibility can re-mark the row after
										// the tab is shown again.
										settings.putString("playing_media"
												+ mRegistrationID, mCurrentMedia);
										// The first argument is 1 on success, and every failure
										// path passes 0.
										HubbleApplication
												.getAnalyticsManager().trackPlayLullabyEvent(1,
														PublicDefine.getModelIdFromRegId(mRegistrationID),
														mFwVersion, Integer.valueOf(mediaContent.getContentType()));

									} else {
										// An unparsable code stays 0 and falls into the generic
										// failure toast.
										int errorCode=0;
										try {
											errorCode = Integer.parseInt(responseValues[1].trim());
										} catch (NumberFormatException e) {
											Log.e(TAG, Log.getStackTraceString(e));

										}
										mMediaContentList.get(position).setPlaying(
												false);
										// Codes -2 and -3 are handled as a file that no longer
										// exists on the device. The row is removed from the shown
										// list, the master copy and the DB, and
										// Util.deleteMediaFile is called for it.
										if (errorCode == -2 ||  errorCode == -3) {
											PublicDefine
													.showSnackBar(
															getActivity(),
															mRootLayout,
															getString(R.string.media_file_deleted),
															null, null);
                                            Util.deleteMediaFile(getActivity(),mRegistrationID,mediaContent.getFile(),mediaContent.getContentType());
											mMediaContentList
													.remove(mediaContent);
											mMediaMasterList.remove(mediaContent);
											deleteFromDB(mediaContent);
											mMediaAdapter
													.setData(mMediaContentList);
											mMediaAdapter
													.notifyDataSetChanged();

										} else {
											Toast.makeText(getActivity(),
													getString(R.string.media_play_failed),
													Toast.LENGTH_SHORT).show();
											mMediaAdapter
													.setData(mMediaContentList);
											mMediaAdapter
													.notifyItemChanged(position);
										}
										HubbleApplication
												.getAnalyticsManager().trackPlayLullabyEvent(0,
														PublicDefine.getModelIdFromRegId(mRegistrationID),
														mFwVersion, Integer.valueOf(mediaContent.getContentType()));

									}
								}
							}else{

								// A non-200 status only resets the row and reports failure,
								// without reading the message.
								mMediaContentList.get(position).setPlaying(false);
								mMediaAdapter.setData(mMediaContentList);
								mMediaAdapter.notifyItemChanged(position);
								Toast.makeText(getActivity(),
										getString(R.string.media_play_failed),
										Toast.LENGTH_SHORT).show();
								HubbleApplication
										.getAnalyticsManager()
										.trackPlayLullabyEvent(
												0,
												PublicDefine
														.getModelIdFromRegId(mRegistrationID),
														mFwVersion, Integer.valueOf(mediaContent.getContentType()));
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						mIsMediaCmdInProgress = false;
						Log.d(TAG, "error in play");
						if (!isAdded() || getActivity() == null) {
							HubbleApplication
									.getAnalyticsManager().trackPlayLullabyEvent(0,
											PublicDefine.getModelIdFromRegId(mRegistrationID),
													mFwVersion, Integer.valueOf(mediaContent.getContentType()));

							return;
						}
						Toast.makeText(getActivity(),
								getString(R.string.media_play_failed),
								Toast.LENGTH_SHORT).show();
						// On a transport error the tapped row is reset to not playing.
						mMediaContentList.get(position).setPlaying(false);
						mMediaAdapter.setData(mMediaContentList);
						mMediaAdapter.notifyDataSetChanged();
						HubbleApplication
								.getAnalyticsManager().trackPlayLullabyEvent(0,
										PublicDefine.getModelIdFromRegId(mRegistrationID),
												mFwVersion, Integer.valueOf(mediaContent.getContentType()));

					}
				});

	}

	/**
	 * API to stop playing media
	 * 
	 * @param position position of the media in the list
	 */
	private void pauseMedia(final int position) {
		// Sends media_stop with neither mode nor value, so the stop is not tied to the tapped
		// row's file.
		String url = HubbleApplication.AppConfig.getString("string_PortalToken", "");
		PublishCommand publishCommand = new PublishCommand(url,mRegistrationID, "media_stop", null);
        mIsMediaCmdInProgress = true;
		mDeviceManager.publishCommandRequest(publishCommand,
				new Response.Listener<JobStatusResponse>() {
					@Override
					public void onResponse(JobStatusResponse jobStatusResponse) {
						dismissProgressDialog();
						String mediaResponse = jobStatusResponse.getData()
								.getOutput().getResponseMessage();
						int responseCode = jobStatusResponse.getStatus();
						Log.d(TAG, "play response:" + mediaResponse);
                        mIsMediaCmdInProgress = false;
						if (!isAdded() || getActivity() == null) {
							return;
						}
                        // Success is status 200 or any "0" in the message. For example "stop:0"
                        // counts even with another status.
                        if (responseCode == 200 || (mediaResponse != null && mediaResponse.contains("0"))) {
							mMediaContentList.get(position).setPlaying(false);
							mMediaAdapter.notifyItemChanged(position);
							mMediaPlayedPos = -1;
							// Stopped is stored as an empty name, both in memory and in the
							// persisted setting.
							mCurrentMedia = "";
							settings.putString("playing_media"
									+ mRegistrationID, mCurrentMedia);

						} else {
							Toast.makeText(getActivity(),
									getString(R.string.media_pause_failed),
									Toast.LENGTH_SHORT).show();
							// A failed stop re-marks the row as playing, since playback is assumed
							// to continue.
							mMediaContentList.get(position).setPlaying(true);
							mMediaAdapter.setData(mMediaContentList);
							mMediaAdapter.notifyItemChanged(position);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "error in play");
						dismissProgressDialog();
                        mIsMediaCmdInProgress = false;
						if (!isAdded() || getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(),
								getString(R.string.media_pause_failed),
								Toast.LENGTH_SHORT).show();
						// A transport error also leaves the row shown as playing.
						mMediaContentList.get(position).setPlaying(true);
						mMediaAdapter.setData(mMediaContentList);
						mMediaAdapter.notifyItemChanged(position);
					}
				});

	}

	/**
	 * API to delete media
	 * 
	 * @param mediaContent media to delete
	 * @param position position of the media in the list
	 */
	private void deleteMediaFile(final MediaContent mediaContent,
			final int position) {
		// Sends del_media_file with the row's file and content type. Unlike play and stop it does
		// not set mIsMediaCmdInProgress.
		String url = HubbleApplication.AppConfig.getString(
				"string_PortalToken", "");
		PublishCommand publishCommand = new PublishCommand(url,
				mRegistrationID, "del_media_file", null);
		publishCommand.setValue(mediaContent.getFile());
		publishCommand.setMode(mediaContent.getContentType());
		mDeviceManager.publishCommandRequest(publishCommand,
				new Response.Listener<JobStatusResponse>() {
					@Override
					public void onResponse(JobStatusResponse jobStatusResponse) {
						dismissProgressDialog();
						String mediaResponse = jobStatusResponse.getData()
								.getOutput().getResponseMessage();
						int responseCode = jobStatusResponse.getStatus();
						Log.d(TAG, "response:" + mediaResponse);
						if (!isAdded() || getActivity() == null)  {
							return;
						}
						if (responseCode == 200 && mediaResponse != null) {
							String [] responseValues = mediaResponse.split(":");
							if(responseValues != null && responseValues.length == 2){
								int replyCode =0;
								try{
									replyCode = Integer.parseInt(responseValues[1].trim());
								}catch (NumberFormatException e){
									Log.e(TAG, Log.getStackTraceString(e));

								}
								// A value longer than two characters is success. Codes -2 and -3
								// are treated the same way, because the file is already gone.
								if(responseValues[1].trim().length()>2 || replyCode == -2 || replyCode == -3) {
									Toast.makeText(getActivity(),
											getString(R.string.success),
											Toast.LENGTH_SHORT).show();
									// The row is removed by content and the DB row by title. The
									// row comes from the list currently shown, which may be a
									// search result.
									mMediaContentList.remove(mediaContent);
                                    mMediaMasterList.remove(mediaContent);
									deleteFromDB(mediaContent);
									// When the last row is removed, the empty view replaces the
									// list.
									if (mMediaContentList.size() > 0) {
										mMediaAdapter.setData(mMediaContentList);
										mMediaAdapter.notifyDataSetChanged();

									} else {
										mErrorLayout.setVisibility(View.VISIBLE);
										mWarningText.setVisibility(View.GONE);
										mRecordingRecylerView.setVisibility(View.GONE);

									}
									// Deleting the playing file clears mCurrentMedia.
									// setCurrentPlayingMediaPos then leaves the flags and
									// mMediaPlayedPos untouched.
									if (mediaContent.getFile().equals(mCurrentMedia)) {
										mCurrentMedia = "";
									}
									setCurrentPlayingMediaPos();
								}else{
									Toast.makeText(getActivity(),
											getString(R.string.media_delete_failed),
											Toast.LENGTH_SHORT).show();

								}
							}else{
								Toast.makeText(getActivity(),
										getString(R.string.media_delete_failed),
										Toast.LENGTH_SHORT).show();
							}


						} else {
							Toast.makeText(getActivity(),
									getString(R.string.media_delete_failed),
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.d(TAG, "error");
						dismissProgressDialog();
						if (!isAdded() || getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(),
								getString(R.string.media_delete_failed),
								Toast.LENGTH_SHORT).show();

					}
				});

	}

	/**
	 * Replaces the cache: all rows of this content type for the device are deleted first, so
	 * saving one MediaDetail per item leaves no duplicates.
	 */
	private void writeToDB(ArrayList<MediaContent> mediaResponseList,
			String contentType) {

		deleteAllFromDB(contentType);
		Log.d(TAG, "writeToDB");
		for (MediaContent mediaContent : mediaResponseList) {
			MediaDetail mediadetail = new MediaDetail(mRegistrationID,
					mFwVersion, mediaContent.getTitle(),
					mediaContent.getFile(), mediaContent.getContentType(),
					mediaContent.getThumbnail());
			mediadetail.save();
		}
	}

	/**
	 * Loads cached rows for "20" and this device into both the shown list and the ordered set. pos
	 * counts rows so the playing one can set mMediaPlayedPos.
	 */
	private void fetchRecordingsFromDB(boolean isStatusCheckAvailable) {
		int pos = -1;
		String content = "20";
		Log.d(TAG, "fetchFromDB");
		List<MediaDetail> mediaList = new Select().from(MediaDetail.class)
				.where("mediaType =?", content)
				.where("registrationId =?", mRegistrationID).execute();

		for (MediaDetail media : mediaList) {
			Log.d(TAG, "fetched from db:" + media.getMediaName());
			pos++;
			MediaContent mediaContent = new MediaContent();
			mediaContent.setTitle(media.getMediaName());
			mediaContent.setFile(media.getMediaFile());
			mediaContent.setContentType("20");
			if (mCurrentMedia != null
					&& mCurrentMedia.equals(media.getMediaFile())) {
				mediaContent.setPlaying(true);
				mMediaPlayedPos = pos;
			}
			mediaContent.setIsDelete(true);

			mMediaContentList.add(mediaContent);
			mMediaSet.add(mediaContent);
		}
		// With no cached rows the loading spinner stays up until a network list or an error
		// arrives.
		if (mMediaContentList.size() > 0) {
			dismissLoadingProgress();
			mErrorLayout.setVisibility(View.GONE);
			mWarningText.setVisibility(View.VISIBLE);
			mRecordingRecylerView.setVisibility(View.VISIBLE);
			mMediaAdapter.setData(mMediaContentList);
			mMediaAdapter.notifyDataSetChanged();
			// Recorded so the camera pager can tell when its cursor has moved past what the cache
			// already showed.
			mCachedCount = mMediaContentList.size();

		} 
		// Only loads that asked for the status check ask the parent for the downloaded list.
		if(isStatusCheckAvailable && mMediaStatusUpdater != null){
		   mMediaStatusUpdater.getDownloadedList(mRegistrationID);
		}

	}

	/**
	 * Filters by content type and device, so other devices' rows and other media types are kept.
	 */
	private void deleteAllFromDB(String contentType) {
		Log.d(TAG, "deleteFromDB..content:" + contentType);
		new Delete().from(MediaDetail.class).where("mediaType=?", contentType)
				.where("registrationId=?", mRegistrationID).execute();
	}

	/**
	 * Matches by title, not by file. For example, rec.wav and rec.aac are both titled rec, and
	 * both rows would go.
	 */
	private void deleteFromDB(MediaContent mediacontent) {
		Log.d(TAG, "delete from DB");
		new Delete().from(MediaDetail.class)
				.where("mediaName =?", mediacontent.getTitle())
				.where("registrationId=?", mRegistrationID).execute();
	}

	/**
	 * Marks only the row whose file equals mCurrentMedia and clears every other row's flag. With
	 * an empty or null name nothing changes.
	 */
	private void setCurrentPlayingMediaPos() {
		if (!TextUtils.isEmpty(mCurrentMedia)) {
			int pos = -1;
			for (MediaContent mediaContent : mMediaContentList) {
				pos++;
				if (mediaContent.getFile().equals(mCurrentMedia)) {
					mMediaPlayedPos = pos;
					mediaContent.setPlaying(true);
				} else {
					mediaContent.setPlaying(false);

				}
			}

		}
	}

	@Override
	public void downloadMedia(int itemPos) {
		// currently this call is not used for recordings
	}

    @Override
    public void renameMedia(int itemPos) {
        // currently this call is not used for recordings
    }
	@Override
	public void uploadMedia(int itemPos) {
        // currently this call is not used for recordings
	}

	/**
	 * Merges the parent's list into the ordered set. Items not yet present are appended, and any
	 * entry missing from the new list is removed along with its DB row. For example, set [a,b]
	 * with incoming [b,c] becomes [a,b,c] and then [b,c].
	 */
	public void setMediaList(List<MediaContent> mediaList, String contentType) {
		mIsLoading = false;
		dismissLoadingProgress();
		if (mediaList != null && mediaList.size() > 0) {
			mErrorLayout.setVisibility(View.GONE);
			mWarningText.setVisibility(View.VISIBLE);
			mRecordingRecylerView.setVisibility(View.VISIBLE);
			mMediaSet.addAll(mediaList);
			Iterator<MediaContent> it = mMediaSet.iterator();
			while (it.hasNext()) {
				MediaContent mediaContent = it.next();
				if (!mediaList.contains(mediaContent)) {
					it.remove();
					deleteFromDB(mediaContent);
				}
			}

			mMediaContentList.clear();
			mMediaContentList.addAll(mMediaSet);
			setCurrentPlayingMediaPos();
			mMediaAdapter.notifyDataSetChanged();
			// After merging, the whole cache for the content type is rewritten from the shown
			// list.
			writeToDB(mMediaContentList, contentType);

		} else {
			// clear the db
			deleteAllFromDB(contentType);
			mMediaContentList.clear();
			mMediaSet.clear();
			mMediaAdapter.notifyDataSetChanged();
			mErrorLayout.setVisibility(View.VISIBLE);
			mWarningText.setVisibility(View.GONE);
			mRecordingRecylerView.setVisibility(View.GONE);
		}
		// Re-enables the swipe that loadAllData disabled and stops its refresh indicator.
		mSwipeRefreshLayout.setRefreshing(false);
		mSwipeRefreshLayout.setEnabled(true);
	}


}
