/*
 * Shows a baby's sleep history as a scrolling timeline and runs a quick start/stop sleep timer for
 * the selected baby profile. Once the profile list loads, the fragment settles on a profile and
 * pages through its sleep records 100 at a time by next token, feeding each page into
 * SleepTimelineAdapter and SleepDataCache. A separate LiveData keyed by start epoch supplies the
 * attached images, whose expiring links are refreshed in blocks of 100 as the user scrolls. The
 * timer's start and end seconds are kept in SharedPrefUtil under keys prefixed with the profile
 * UUID, so they are restored in onResume, after the profile load and on a profile switch. Adds,
 * deletes, swipe refreshes and data-change notifications all reload the same way: clear the
 * adapter and cache, then fetch again from the first page.
 */
package com.jalbebex.norlera.sleep;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvalia.R;
import com.garvinix.ContentSharedPrefHelper;
import com.garvinix.WebViewActivity;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.image.Cropper.CropImage;
import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.norlera.image.ImageUploadProgressListener;
import com.jalbebex.norlera.image.ImageUploadUtil;
import com.jalbebex.norlera.util.BabyAge;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.ModifyActionbar;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.ShowHideTipsListener;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.norlera.widget.sleepwidget.SleepWidgetUtil;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileNameIdData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerData;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerRepository;
import com.jalbebex.framework.norlera.imagetracker.viewmodel.ImageTrackerViewModel;
import com.jalbebex.framework.norlera.sleeptracker.SleepData;
import com.jalbebex.framework.norlera.sleeptracker.SleepDataList;
import com.jalbebex.framework.norlera.sleeptracker.SleepMetaData;
import com.jalbebex.framework.norlera.sleeptracker.SleepViewModel;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.ui.Media;
import com.jalbebex.util.SharedPrefUtil;
import com.jalbebex.viemodel.ScopedStorageViewModel;
import com.util.CommonUtil;
import com.util.LogUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SleepDashBoardFragment extends Fragment implements View.OnClickListener, OnBackPressed {
    private final String TAG = SleepDashBoardFragment.class.getName();
    private ModifyActionbar mModifyActionbar;
    private ShowHideTipsListener mShowHideTipsListener;
    private FrameLayout mParentRecyclerView;
    private ImageView mViewGraphPattern;
    private ImageView mShare;
    private ImageView mDownload;
    private View mSleepTimeLineView;
    private ImageView trackerAddInput;
    private FrameLayout mContainer;
    private RelativeLayout mImageEnlargeContainer;
    private ImageView mExapandedImageView;
    private LinearLayout mExapandedImageLL;
    private ImageView babyContent;
    private CircleImageView mSleepBabyImage;
    private Spinner mSleepBabySwitchSpinner;
    private TextView mSleepBabyName;
    private RelativeLayout mQuickTrackParentView;
    private TextView mQuickTrackView;
    private LinearLayout mTrackerEmptyView;
    private LinearLayout mSleepStopCancelView;
    /**
     * Holds the profile-list subscription and the subscription of every sleep page; all are
     * disposed together in onDestroy.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private RecyclerView mBabySleepRecyclerView;
    private ArrayAdapter mBabySpinnerAdapter;
    private List<BabyProfileNameIdData> mBabyProfileNameIdList;
    private BabyProfileViewModel mBabyProfileViewModel;
    /**
     * The most recent page delivered by getAllSleepTimeLineData; its next token drives paging, and
     * onError feeds it to the adapter again.
     */
    private SleepDataList mSleepItem = new SleepDataList();
    private SleepViewModel mSleepViewModel;
    private ImageTrackerViewModel mImageTrackerViewModel;
    private LiveData<List<ImageTrackerData>> mImageLiveData;
    /**
     * UUID of the baby whose data is shown; also the prefix of the timer preference keys and the
     * key into SleepDataCache.
     */
    private UUID mSelectedProfile;
    /**
     * Index of mSelectedProfile in mBabyProfileNameIdList, used for every name and date-of-birth
     * lookup; it stays 0 until the spinner is set up.
     */
    private int mSelectedPosition;
    private Context mContext;
    private SleepTimelineAdapter mSleepTimelineAdapter;
    private View mThumbImage;
    private ImageDetail mImageDetail;
    private ImageUploadUtil mImageUploadUtil;
    private ScopedStorageViewModel mScopedStorageViewModel;
    private SwipeRefreshLayout mSwipeRefreshView;
    private TextView mSleepProgressText;
    private TextView mSleepStartText;
    private Button mSleepStartButton;
    private Button mSleepStopButton;
    private Button mSleepCancelButton;
    private TextView mSleepRatingText;
    private RatingBar msleepRatingBar;
    private SwitchFragmentListener mSwitchFragmentListener;
    /**
     * Timer start and end in whole epoch seconds, mirrored in preferences; 0 means not set, so
     * start 0 means no session and a nonzero end means stopped but not saved.
     */
    private int mStartTime = 0;
    private int mEndTime = 0;
    private float mSleepRating = 0;
    /**
     * Timer state that decides what the stop button does: 0 idle, 1 running (stop captures the
     * end), 2 stopped (the same button saves).
     */
    private int mSleepStatus = 0;
    /**
     * Read from the arguments in onCreate; only the value 100 acts, by stopping a running timer
     * when the view is built. newInstance() passes an empty bundle, so getInt yields 0 and this
     * default is replaced by 0.
     */
    private int mSleepAction = 300;
    /**
     * Image details keyed by the sleep entry's start epoch; filled from the image LiveData,
     * patched by link refreshes, and read when editing, deleting or picking links to refresh.
     */
    private Map<Integer, ImageDetail> mSleepImageMap = new HashMap<>();
    /**
     * Entry picked for an image crop; it has to outlive the crop activity so onActivityResult can
     * open the editor for it.
     */
    private SleepMetaData mSleepEditMetaData;
    /**
     * True when the selected profile is the one tied to sleepaceDevice; manual input is then
     * hidden and the adapter is told of it.
     */
    private boolean isSleepaceProfile = false;
    private Device sleepaceDevice = null;
    /**
     * False while a load from the first page is in flight; the swipe refresh handler only starts a
     * new load while this is true.
     */
    private boolean isAllDataFetch = false;
    /**
     * Stops a second tap on the info item from opening a second page before onResume clears it.
     */
    private boolean isInfoClicked = false;
    /**
     * Data-change notifications are ignored until the first complete load sets this; onCreateView
     * clears it for every new view.
     */
    private boolean mIsInitialDataLoad = false;
    /**
     * Time of the last refresh that went to the network; in milliseconds, 0 until the first one.
     */
    private long mLastServerRefreshTime = 0;
    /**
     * isEndReached stops further link refresh requests once the last block of timeline entries has
     * been handled.
     */
    private boolean isLoading = false;
    private boolean isEndReached = false;
    /**
     * Set once the first block of image links has been requested, or once an empty page arrives.
     */
    private boolean isFirstPageSyncDone = false;
    /**
     * mWaitForDataChange marks a reload caused by a data change in progress; a change that arrives
     * meanwhile only sets mIsPendingDataChange, and resetDataChange runs it afterwards.
     */
    private boolean mWaitForDataChange = false;
    private boolean mIsPendingDataChange = false;
    /**
     * Number of timeline entries whose image links have been handled, growing by 100 per block;
     * scrolling within mImageBufferCount entries of it triggers the next block.
     */
    private int mImageSyncCount = 100;
    private int mImageBufferCount = 50;
    private ImageUploadProgressListener mImageUploadProgressListener;
    /**
     * Names and entries of gallery files already saved for the current baby, filled by
     * syncMediaStoreList and handed to downloadAndShareImage.
     */
    private Set<String> downloadedMediaFilesName = new HashSet<>();
    private List<Media> downloadedMediaList = new ArrayList<>();
    /**
     * Read once when the fragment object is built; sent with image link refresh requests.
     */
    private String apiKey = HubbleApplication.AppConfig.getString("string_PortalToken", "");

    /**
     * Builds the fragment with an empty argument bundle, so mSleepAction becomes 0 in onCreate.
     */
    public static Fragment newInstance() {
        SleepDashBoardFragment sleepFragment = new SleepDashBoardFragment();
        Bundle bundle = new Bundle();
        sleepFragment.setArguments(bundle);
        return sleepFragment;
    }

    /**
     * Builds the fragment with a timer action; 100 stops a running timer once the view is created.
     */
    public static Fragment newInstance(int mActionType) {
        SleepDashBoardFragment sleepFragment = new SleepDashBoardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sleep_tracker_action_key", mActionType);
        sleepFragment.setArguments(bundle);
        return sleepFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // View models are scoped to the host activity, so other fragments of the same activity
        // share these instances and their data.
        mBabyProfileViewModel = ViewModelProviders.of(getActivity()).get(BabyProfileViewModel.class);
        mSleepViewModel = ViewModelProviders.of(getActivity()).get(SleepViewModel.class);
        mImageTrackerViewModel = ViewModelProviders.of(getActivity()).get(ImageTrackerViewModel.class);
        // Requires a stored selected profile that parses as a UUID; UUID.fromString throws on any
        // other string.
        mSelectedProfile = UUID.fromString(CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile"));
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSleepAction = bundle.getInt("sleep_tracker_action_key");
        }
        // Registered here with the fragment as owner, so a single observer lives across view
        // recreation; it does nothing until mIsInitialDataLoad is set.
        onSleepDataChange();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        setHasOptionsMenu(true);
        mImageUploadUtil = new ImageUploadUtil();
        // Created after the view models above; its gallery file list backs the share and download
        // duplicate checks.
        mScopedStorageViewModel = new ViewModelProvider(getActivity()).get(ScopedStorageViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sleep_tracker_dashboard, container, false);
        initialize(rootView);
        //reset initial data load for sleep
        mIsInitialDataLoad = false;
        // The profile load is what starts the first fetch of sleep records and images for this
        // view.
        getAllBabyProfileId();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The host activity must implement all four interfaces, or the casts throw
        // ClassCastException on attach.
        mSwitchFragmentListener = (SwitchFragmentListener) context;
        mModifyActionbar = (ModifyActionbar) context;
        mShowHideTipsListener = (ShowHideTipsListener) context;
        mImageUploadProgressListener = (ImageUploadProgressListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInfoClicked = false;
        if (mModifyActionbar != null) mModifyActionbar.showHideSave(View.GONE);
        if (mShowHideTipsListener != null) {
            mShowHideTipsListener.showHideTips(true);
        }
        mBabySleepRecyclerView.setVisibility(View.VISIBLE);
        mSleepTimeLineView.setVisibility(View.VISIBLE);
        // Restores the timer of the selected profile from preferences; both values 0 means no
        // session, so the quick-track panel is reset.
        mStartTime = SharedPrefUtil.getInstance().getInt(mSelectedProfile + "sleep_start_time", 0);
        mEndTime = SharedPrefUtil.getInstance().getInt(mSelectedProfile + "sleep_end_time", 0);
        if (mStartTime == 0 && mEndTime == 0) {
            resetQuickTrackView();
        }
        // Needs the profile list for the baby name; when profiles have not arrived yet, the
        // profile load subscription does this restore instead.
        if (mBabyProfileNameIdList != null && mStartTime != 0) {
            expandQuickTrack();
            if (mEndTime == 0) {
                startSleepTracking();
            } else {
                stopSleepTracking();
            }
        }
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Sleep Dashboard");

        if (mBabyProfileNameIdList != null && mBabyProfileNameIdList.size() != 0) {
            // Refreshes the gallery file list so files saved while away are known to the share and
            // download paths.
            mScopedStorageViewModel.getGalleryFiles(mBabyProfileNameIdList.get(mSelectedPosition).getName());
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The graph and info menu is only shown when a network is available at the time the menu
        // is built.
        if (TrackerUtil.isInternetAvailable()) {
            inflater.inflate(R.menu.graph_growth_icon, menu);
            if (PublicDefine.isHideBabyContent()) {
                menu.findItem(R.id.info_button).setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.info_button && !isInfoClicked) {
            isInfoClicked = true;
            int sleepAge = 0;
            // Age in months is years times 12 plus months, e.g. 1 year 3 months gives 15, which
            // falls to the default page in getSleepUrlFroAge.
            BabyAge babyAge = NorleRaUtil.getBabyAgeNow(mBabyProfileNameIdList.get(mSelectedPosition).getDateOfBirth());
            if (babyAge != null) {
                sleepAge = babyAge.getYears() * 12 + babyAge.getMonths();
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("URL", getSleepUrlFroAge(sleepAge));
                intent.putExtra("java_script_enable", false);
                intent.putExtra("source", 1);
                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                }
            }
            // The item counts as handled even when no age could be worked out; isInfoClicked then
            // stays set until the next onResume.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize(View rootView) {
        if (getActivity() != null) {
            TextView customTitle = getActivity().findViewById(R.id.sleep_toolbar_title);
            if (customTitle != null) {
                customTitle.setText(getResources().getString(R.string.sleep_tracker_msg));
            }
        }
        mParentRecyclerView = rootView.findViewById(R.id.recycler_view_parent);
        mContainer = rootView.findViewById(R.id.container);
        mImageEnlargeContainer = rootView.findViewById(R.id.image_container);
        mExapandedImageView = rootView.findViewById(R.id.expanded_image);
        mExapandedImageView.setOnClickListener(this);
        mExapandedImageLL = rootView.findViewById(R.id.expanded_image_ll);
        mShare = rootView.findViewById(R.id.share_tracker_image);
        mDownload = rootView.findViewById(R.id.download_tracker_image);
        trackerAddInput = rootView.findViewById(R.id.tracking_add);
        babyContent = rootView.findViewById(R.id.baby_content);
        // Closing the content icon writes 1 to SHOW_SLEEP_TIPS, so later views start with the icon
        // hidden and the wider bottom margin.
        babyContent.setOnClickListener(view -> {
            toggleContentIcon(false);
            /** Save to preference that content was closed at least once.*/
            ContentSharedPrefHelper.getInstance().putInt("SHOW_SLEEP_TIPS", 1);
            mShowHideTipsListener.showHideTips(true);
        });
        //hide the content and toggle margin
        if (PublicDefine.isHideBabyContent()) {
            babyContent.setVisibility(View.GONE);
            toggleMargin(0);
        } else {
            // Only a stored 0 shows the icon; the -1 default and 1 both hide it and add the 40 dp
            // bottom margin.
            if (ContentSharedPrefHelper.getInstance().getInt("SHOW_SLEEP_TIPS", -1) == 0) {
                babyContent.setVisibility(View.VISIBLE);
                toggleMargin(0);
            } else {
                babyContent.setVisibility(View.GONE);
                toggleMargin(40);
            }
        }
        mSleepBabyImage = rootView.findViewById(R.id.tracking_profile);
        mSleepBabySwitchSpinner = rootView.findViewById(R.id.baby_switch_spinner);
        mSleepBabyName = rootView.findViewById(R.id.baby_name);
        mSleepTimeLineView = rootView.findViewById(R.id.tracker_timeline_view);
        mBabySleepRecyclerView = rootView.findViewById(R.id.tracker_dashboard_recyclerview);
        mQuickTrackParentView = rootView.findViewById(R.id.quick_track_parent_rl);
        mQuickTrackView = rootView.findViewById(R.id.quick_track_view);
        mTrackerEmptyView = rootView.findViewById(R.id.tracker_empty_ll);
        mSleepStopCancelView = rootView.findViewById(R.id.sleep_ll);
        mSleepProgressText = rootView.findViewById(R.id.sleep_progress_text);
        mSleepStartText = rootView.findViewById(R.id.sleep_start_text);
        mSleepRatingText = rootView.findViewById(R.id.sleep_rate_text);
        msleepRatingBar = rootView.findViewById(R.id.sleep_rating);
        mSleepStartButton = rootView.findViewById(R.id.sleep_start);
        mSleepStopButton = rootView.findViewById(R.id.sleep_stop);
        mSleepCancelButton = rootView.findViewById(R.id.sleep_cancel);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mBabySleepRecyclerView.setLayoutManager(mLayoutManager);
        // Looks the device up by model id; when none is present, every profile is treated as a
        // normal manual-input profile.
        sleepaceDevice = DeviceSingleton.getInstance().getDeviceByModelId("0089");
        // Must run before the adapter is built, because the adapter receives isSleepaceProfile at
        // construction.
        updateInputViews();
        // Menu index 0 opens the editor, 1 deletes the entry, and 2 starts an image crop whose
        // result returns to onActivityResult with request 203.
        mSleepTimelineAdapter = new SleepTimelineAdapter(getActivity(), isSleepaceProfile, new SleepMenuSelectListener() {
            @Override
            public void onMenuClick(int index, SleepMetaData sleepData) {
                if (index == 0) {
                    editSleepData(sleepData, null);
                } else if (index == 1) {
                    deleteSleepData(sleepData);
                } else if (index == 2) {
                    mSleepEditMetaData = sleepData;
                    CropImage.activity().start(getContext(), SleepDashBoardFragment.this);
                }
            }

            @Override
            public void onImageEnLargeClick(ImageView v, ImageDetail sleepData, Bitmap bitmap) {
                // The clicked image detail is kept for the share and download buttons, and the
                // thumbnail view so onBackPressed can zoom back into it.
                mImageDetail = sleepData;
                mThumbImage = v;
                mImageUploadUtil.zoomImageFromThumb(getActivity(), v, mExapandedImageView, mExapandedImageLL, mContainer, mImageEnlargeContainer, sleepData, bitmap);
            }
        }, mImageUploadProgressListener.getProgressEpoch());
        ((TextView) rootView.findViewById(R.id.tracker_text_two)).setText(BaseContext.getBaseContext().getString(R.string.sleep_tracker_empty_msg));
        mTrackerEmptyView.setVisibility(View.GONE);
        mQuickTrackParentView.setVisibility(View.GONE);
        mBabySleepRecyclerView.setAdapter(mSleepTimelineAdapter);
        // Hidden until data arrives; onNext makes it visible, checkAndSetNoDataView hides it when
        // there is no entry.
        mSleepTimeLineView.setVisibility(View.INVISIBLE);
        mSleepTimelineAdapter.notifyDataSetChanged();
        loadImage();
        mShare.setOnClickListener(this);
        mDownload.setOnClickListener(this);
        mQuickTrackView.setOnClickListener(this);
        mSleepStartButton.setOnClickListener(this);
        mSleepStopButton.setOnClickListener(this);
        mSleepCancelButton.setOnClickListener(this);
        // The rating is only kept in memory and is sent when the stopped session is saved.
        msleepRatingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            mSleepRating = rating;
        });

        mViewGraphPattern = rootView.findViewById(R.id.tracker_view_pattern);
        mViewGraphPattern.setOnClickListener((view) -> {
            Intent intent = new Intent(mContext, SleepGraphActivity.class);
            intent.putExtra("baby_dob", mBabyProfileNameIdList.get(mSelectedPosition).getDateOfBirth());
            startActivity(intent);
        });

        // Example: with 100 links handled and a buffer of 50, reaching item 50 asks for the block
        // 100 to 200, after which the trigger moves to item 150.
        mBabySleepRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                if ((isLoading == false) && (isEndReached == false)) {
                    if (lastVisibleItem >= (mImageSyncCount - mImageBufferCount)) {
                        updateLinkForNextImageDataSet();
                    }
                }
            }
        });

        mSwipeRefreshView = rootView.findViewById(R.id.tracker_swipeview);
        mSwipeRefreshView.setColorSchemeResources(R.color.app_refreshview_color_1,
                R.color.app_refreshview_color_2, R.color.app_refreshview_color_3,
                R.color.app_refreshview_color_4);

        // A refresh is refused while a load is still running, so two loads never page into the
        // same cleared adapter at once.
        mSwipeRefreshView.setOnRefreshListener(() -> {
            //check if profile list call is done.
            if (isAllDataFetch) {
                Log.d(TAG, "User is refreshing. Loading all sleepData");
                mSelectedProfile = UUID.fromString(CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile"));
                TrackerUtil.ResponseType responseType = TrackerUtil.ResponseType.CACHE_ONLY;
                long refresDiff = System.currentTimeMillis() - mLastServerRefreshTime;
                // The network is used only if more than 30 seconds have passed since the last
                // network refresh and a connection exists; a second pull 20 seconds later reads
                // the cache. The first pull goes to the network, since the last time starts at 0.
                if ((DateUtils.MINUTE_IN_MILLIS / 2) < refresDiff) {
                    if (TrackerUtil.isInternetAvailable()) {
                        responseType = TrackerUtil.ResponseType.NETWORK_ONLY;
                        mLastServerRefreshTime = System.currentTimeMillis();
                    }
                }
                if (mSleepTimelineAdapter != null) {
                    mSleepTimelineAdapter.clearData();
                    mSleepTimelineAdapter.setSleepaceProfile(isSleepaceProfile);
                }
                // The adapter and the cache are cleared before loading from the first page so the
                // pages of the new load are not added onto old ones.
                SleepDataCache.getInstance().clearSleepList(mSelectedProfile.toString());
                getAllSleepTimeLineData(mSelectedProfile.toString(), responseType, null);
            } else {
                mSwipeRefreshView.setRefreshing(false);
            }
        });

        resetQuickTrackView();
        // Sleep action 100 stops the running sleep timer right away.
        if (mSleepAction == 100) {
            // Stores the stop time of the running session; stopSleepTracking then shows it when
            // the timer is restored.
            mEndTime = (int) (System.currentTimeMillis() / 1000);
            SharedPrefUtil.getInstance().putInt(mSelectedProfile + "sleep_end_time", mEndTime);
            SleepWidgetUtil.sendSleepCancelActionFromApp(BaseContext.getBaseContext(), mSelectedProfile.toString());
        }
    }

    private void onSleepDataChange() {
        mSleepViewModel.onSleepDataChange().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isChanged) {
                LogUtil.d(TAG, "onResponse data in app" + isChanged);
                // Ignores null, false and any change before the first complete load; a load
                // already running turns the change into a pending one instead of starting a second
                // load.
                if (isChanged != null && isChanged && mIsInitialDataLoad) {
                    if (!mWaitForDataChange) {
                        LogUtil.d(TAG, "Data change from subscription first request");
                        //indicate data change
                        mWaitForDataChange = true;
                        if (mSleepTimelineAdapter != null) {
                            mSleepTimelineAdapter.clearData();
                            mSleepTimelineAdapter.setSleepaceProfile(isSleepaceProfile);
                        }
                        SleepDataCache.getInstance().clearSleepList(mSelectedProfile.toString());
                        LogUtil.d(TAG, "in sleep data change refresh view");
                        // Reads the cache only, since the change has already reached the local
                        // data; the widget is then told to fetch the new sleep details.
                        getAllSleepTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
                        SleepWidgetUtil.sendFetchSleepDetail(BaseContext.getBaseContext());
                        return;
                    } else {
                        LogUtil.d(TAG, "Data change from subscription second concurrent request");
                        mIsPendingDataChange = true;
                    }

                }
            }
        });
    }

    private void updateInputViews() {
        // Matches the selected profile against the device's baby profile id without regard to
        // case; on a match the add button and quick-track header are hidden.
        if (sleepaceDevice != null && mSelectedProfile.toString().equalsIgnoreCase(sleepaceDevice.getProfile().getDeviceAttributes().getBabyProfileId())) {
            // manual input is disabled for the sleepace profile
            isSleepaceProfile = true;
            trackerAddInput.setVisibility(View.GONE);
            mQuickTrackView.setVisibility(View.GONE);
        } else {
            isSleepaceProfile = false;
            trackerAddInput.setVisibility(View.VISIBLE);
            mQuickTrackView.setVisibility(View.VISIBLE);
            // Only normal profiles get the add listener; the hidden button of the other case keeps
            // any listener set earlier.
            trackerAddInput.setOnClickListener(this);
        }
    }

    private void getAllBabyProfileId() {
        // Loads the profile list on an io thread and handles it on the main thread; an error is
        // only logged, leaving the screen without data.
        Disposable disposable = mBabyProfileViewModel.getAllProfileIdName()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profileList -> {
                    mBabyProfileNameIdList = profileList;
                    setUpBabySwitchSpinner();
                    // Restores a saved timer when onResume found it before the profile names were
                    // available.
                    if (mStartTime != 0) {
                        expandQuickTrack();
                        if (mEndTime == 0) {
                            startSleepTracking();
                        } else {
                            stopSleepTracking();
                        }
                    }
                    if (mSleepTimelineAdapter != null) {
                        mSleepTimelineAdapter.clearData();
                    }
                    getAllSleepImageData();
                    SleepDataCache.getInstance().clearSleepList(mSelectedProfile.toString());
                    // Reads the cache first for a quick first display of the selected profile's
                    // records.
                    getAllSleepTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_FIRST, null);

                    // Starts watching the gallery files of the selected baby for the share and
                    // download paths.
                    syncMediaStoreList();

                }, throwable -> {
                    Log.d(TAG, "Error:" + throwable.getMessage());
                });

        mCompositeDisposable.add(disposable);

    }

    //Handle baby profile switch spinner.
    private void setUpBabySwitchSpinner() {

        if (mBabyProfileNameIdList != null && mBabyProfileNameIdList.size() > 0) {

            // Falls back to the first profile when the stored selected profile is not in the list.
            mSelectedPosition = 0;

            if (mBabyProfileNameIdList.size() > 1) {

                mSleepBabySwitchSpinner.setVisibility(View.VISIBLE);
                mSleepBabyName.setVisibility(View.GONE);
                mBabySpinnerAdapter = new ArrayAdapter(mContext, R.layout.baby_switch_spinner, R.id.baby_name_spinner);
                mBabySpinnerAdapter.setDropDownViewResource(R.layout.baby_switch_spinner);
                mSleepBabySwitchSpinner.setAdapter(mBabySpinnerAdapter);
                int i = 0;
                for (BabyProfileNameIdData data : mBabyProfileNameIdList) {
                    mBabySpinnerAdapter.add(data.getName());
                    if (data.getBabyProfileId().equals(mSelectedProfile)) {
                        mSelectedPosition = i;
                    }
                    i++;
                }

                mBabySpinnerAdapter.notifyDataSetChanged();
                // When the spinner reports this starting position, it equals mSelectedPosition, so
                // the listener skips the reload that getAllBabyProfileId already started.
                mSleepBabySwitchSpinner.setSelection(mSelectedPosition);
                mSleepBabySwitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Runs on every selection, including the same one again: the input views,
                        // avatar and stored selected profile follow the choice even when no reload
                        // happens.
                        mSelectedProfile = mBabyProfileNameIdList.get(position).getBabyProfileId();
                        if (sleepaceDevice != null && sleepaceDevice.getProfile().getDeviceAttributes().getBabyProfileId().equalsIgnoreCase(mSelectedProfile.toString())) {
                            isSleepaceProfile = true;
                        } else {
                            isSleepaceProfile = false;
                        }

                        updateInputViews();
                        loadImage();
                        // Persisting the choice lets onCreate and the swipe refresh pick up the
                        // same profile later.
                        CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", mSelectedProfile.toString());
                        if (position != mSelectedPosition) {
                            // A new baby restarts all paging state so image links are fetched
                            // again from the first block of the new timeline.
                            resetQuickTrackView();
                            isFirstPageSyncDone = false;
                            isEndReached = false;
                            mImageSyncCount = 100;

                            if (mSleepTimelineAdapter != null) {
                                mSleepTimelineAdapter.clearData();
                                mSleepTimelineAdapter.setSleepaceProfile(isSleepaceProfile);
                            }
                            getAllSleepImageData();
                            SleepDataCache.getInstance().clearSleepList(mSelectedProfile.toString());
                            getAllSleepTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_FIRST, null);
                        }
                        mSelectedPosition = position;
                        // Each profile has its own timer; a stopped one is shown through
                        // loadStopSleepViewFromSavedState, and resetQuickTrackView above has
                        // already cleared the previous profile's timer.
                        mStartTime = SharedPrefUtil.getInstance().getInt(mSelectedProfile + "sleep_start_time", 0);
                        mEndTime = SharedPrefUtil.getInstance().getInt(mSelectedProfile + "sleep_end_time", 0);
                        if (mStartTime != 0) {
                            expandQuickTrack();
                            if (mEndTime == 0) {
                                startSleepTracking();
                            } else {
                                loadStopSleepViewFromSavedState();
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            } else {
                mSleepBabySwitchSpinner.setVisibility(View.GONE);
                mSleepBabyName.setVisibility(View.VISIBLE);
                // With a single profile the name is shown as text and no spinner listener is set,
                // so profile switching is not possible.
                mSleepBabyName.setText(mBabyProfileNameIdList.get(0).getName());
            }


        }
    }

    private void loadImage() {

        // Shows the stored avatar of the selected profile, or a fallback drawable when none is
        // stored.
        Bitmap mSleepImageBitmap = NorleRaUtil.loadImageFromStorage(mSelectedProfile.toString());
        if (mSleepImageBitmap != null) {
            mSleepBabyImage.setImageBitmap(mSleepImageBitmap);
        } else {
            mSleepBabyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_growth_small));
        }


    }


    private void getAllSleepImageData() {
        // Drops the observer of the previous profile's images so it cannot refill mSleepImageMap
        // after a switch.
        if (mImageLiveData != null) {
            mImageLiveData.removeObservers(getViewLifecycleOwner());
        }
        mImageLiveData = mImageTrackerViewModel.getTrackerAllImageObservable(mSelectedProfile.toString(), "hubble_baby_sleep_tracker");
        mImageLiveData.observe(getViewLifecycleOwner(), new Observer<List<ImageTrackerData>>() {
            @Override
            public void onChanged(List<ImageTrackerData> imageTrackerDataList) {
                // A null result leaves the previous image map untouched; an empty one clears it.
                if (imageTrackerDataList != null) {
                    mSleepImageMap.clear();
                    // Epochs that now have an image are taken out of the upload progress list,
                    // which leaves only uploads that are still pending.
                    List<Integer> progressEpochList = mImageUploadProgressListener.getProgressEpoch();
                    for (ImageTrackerData data : imageTrackerDataList) {
                        progressEpochList.remove(Integer.valueOf(data.getImage_epoch_id()));
                        // The last time the link was updated comes in as a string; Long.parseLong
                        // throws if it is not a number.
                        mSleepImageMap.put(Integer.valueOf(data.getImage_epoch_id()), new ImageDetail(data.getThumbnail_link(), data.getFile_link(), data.getImage_id(), Integer.valueOf(data.getImage_epoch_id()), Long.parseLong(data.getLink_updated_at())));
                    }
                    mImageUploadProgressListener.setProgressEpochList(progressEpochList);
                    mSleepTimelineAdapter.setProgressList(mImageUploadProgressListener.getProgressEpoch());
                    mSleepTimelineAdapter.setSleepImage(mSleepImageMap);
                }
            }
        });
    }

    private void getAllSleepTimeLineData(String profileId, TrackerUtil.ResponseType responseType, String pageToken) {
        // Requests one page of 100 records; the view model may return null, in which case nothing
        // is loaded and the refresh indicator is left as it was.
        Observable<SleepDataList> sleepDataResponse = mSleepViewModel.getSleepDataForProfile(profileId, false, 100, pageToken, responseType);
        if (sleepDataResponse == null) {
            return;
        }
        // A null token marks a load from the first page: swipe refresh is blocked, the indicator
        // shown and the adapter's duplicate set emptied.
        if (pageToken == null) {
            isAllDataFetch = false;
            mSwipeRefreshView.setRefreshing(true);
            mSleepTimelineAdapter.clearHashSet();
        }
        // The count is 0 while loading and becomes the adapter's item count once the last page
        // arrives.
        SharedPrefUtil.getInstance().putInt("app_rating_tracker_count", 0);
        sleepDataResponse.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<SleepDataList>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(SleepDataList sleepData) {
                mSwipeRefreshView.setRefreshing(false);
                // When the fragment is not visible the page is dropped, and no further page is
                // requested for this load.
                if (!isVisible()) {
                    return;
                }
                if (sleepData != null) {
                    mTrackerEmptyView.setVisibility(View.GONE);
                    mBabySleepRecyclerView.setVisibility(View.VISIBLE);
                    mSleepTimeLineView.setVisibility(View.VISIBLE);
                    mSleepTimeLineView.setVisibility(View.VISIBLE);
                    mSleepItem = sleepData;
                    loadSleepMetaData();
                    //fetch all the pages until next is null
                    if (mSleepItem.getNextToken() != null) {
                        // Requests the next page with the same source, so one load of 250 records
                        // comes as pages of 100, 100 and 50.
                        getAllSleepTimeLineData(profileId, responseType, mSleepItem.getNextToken());
                    } else {
                        SharedPrefUtil.getInstance().putInt("app_rating_tracker_count", mSleepTimelineAdapter.getItemCount());
                        if (!mIsInitialDataLoad) {
                            mIsInitialDataLoad = true;
                        }
                        // A load is complete here, so a data change that arrived during it may now
                        // start its own reload.
                        resetDataChange();
                        isAllDataFetch = true;
                    }
                    // The first block of image links is refreshed after the first page that has
                    // entries; an empty page marks that step done.
                    if (!isFirstPageSyncDone) {
                        updateLinkForFirstPageImageDataSet();
                    }
                    if (mSleepItem.getSleepTrackerDataList().size() == 0) {
                        isFirstPageSyncDone = true;
                    }
                } else {
                    // A null page ends the load like a last page, without touching the list.
                    isAllDataFetch = true;
                    resetDataChange();
                }
                checkAndSetNoDataView();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mSwipeRefreshView.setRefreshing(false);
                // An error ends the load so a new refresh is allowed, and the last page received
                // is given to the adapter again.
                isAllDataFetch = true;
                resetDataChange();
                if (mSleepItem != null) {
                    loadSleepMetaData();
                }
                checkAndSetNoDataView();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Called after the last page, after a null response or after an error. A change queued
     * during the reload starts the next reload here.
     */
    private void resetDataChange() {
        mWaitForDataChange = false;
        if (mIsPendingDataChange) {
            mIsPendingDataChange = false;
            mWaitForDataChange = true;
            if (mSleepTimelineAdapter != null) {
                mSleepTimelineAdapter.clearData();
                mSleepTimelineAdapter.setSleepaceProfile(isSleepaceProfile);
            }
            SleepDataCache.getInstance().clearSleepList(mSelectedProfile.toString());
            getAllSleepTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
            SleepWidgetUtil.sendFetchSleepDetail(BaseContext.getBaseContext());
        }
    }

    /**
     * Each record holds its entries as a string; these are parsed, sorted with SortingHelper and
     * given to the adapter, one record at a time.
     */
    private void loadSleepMetaData() {

        List<SleepData> sleepDataList = mSleepItem.getSleepTrackerDataList();
        if (sleepDataList != null && sleepDataList.size() > 0) {
            for (SleepData sleepData : sleepDataList) {
                List<SleepMetaData> sleepMetaDataList = SleepTrackerUtil.getSleepMetaDataListFromString(sleepData.getSleepMetaDataString());
                if (sleepMetaDataList != null) {
                    Collections.sort(sleepMetaDataList, new SleepTrackerUtil.SortingHelper());
                    mSleepTimelineAdapter.setSleepData(sleepMetaDataList);
                }
            }
        }
        // Hands the page's record list to SleepDataCache under the profile id; this runs even when
        // the page is empty or has no list.
        SleepDataCache.getInstance().setSleepDataList(mSelectedProfile.toString(), sleepDataList);
    }

    private void checkAndSetNoDataView() {
        // With no entries the timeline is replaced by the empty view and the graph link is hidden
        // but still takes up space.
        if (mSleepTimelineAdapter.getItemCount() == 0) {
            mBabySleepRecyclerView.setVisibility(View.GONE);
            mSleepTimeLineView.setVisibility(View.GONE);
            mTrackerEmptyView.setVisibility(View.VISIBLE);
            mViewGraphPattern.setVisibility(View.INVISIBLE);

        } else {
            mViewGraphPattern.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tracking_add:
                // Opens the add screen for the selected baby and hides the tips while it is shown.
                mShowHideTipsListener.showHideTips(false);
                String babyName = mBabyProfileNameIdList.get(mSelectedPosition).getName();
                String babyDob = mBabyProfileNameIdList.get(mSelectedPosition).getDateOfBirth();
                mSwitchFragmentListener.onSwitchFragemnt(SleepAddEditFragment.newInstance(babyName, babyDob), true, "");
                break;

            case R.id.quick_track_view:
                // Collapsing the panel falls back to the empty view when there are no entries,
                // since the panel had hidden it.
                if (mQuickTrackParentView.getVisibility() == View.VISIBLE) {
                    mQuickTrackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_expand, 0);
                    mQuickTrackParentView.setVisibility(View.GONE);
                    if (mSleepTimelineAdapter.getItemCount() == 0) {
                        mTrackerEmptyView.setVisibility(View.VISIBLE);
                        mSleepTimeLineView.setVisibility(View.GONE);
                    }
                } else {
                    expandQuickTrack();

                }
                break;

            case R.id.sleep_start:
                startSleepTracking();
                break;

            case R.id.sleep_stop:
                // The same button first stops a running timer (state 1) and tells the widget, then
                // saves the stopped session (state 2); in state 0 it does nothing.
                if (mSleepStatus == 1) {
                    stopSleepTracking();
                    SleepWidgetUtil.sendSleepCancelActionFromApp(BaseContext.getBaseContext(), mSelectedProfile.toString());
                } else if (mSleepStatus == 2) {
                    saveSleepingData();
                }

                break;

            case R.id.sleep_cancel:
                // Cancelling clears both stored times, tells the widget, removes the notification
                // and returns the panel to its start state.
                SharedPrefUtil.getInstance().putInt(mSelectedProfile + "sleep_start_time", 0);
                SharedPrefUtil.getInstance().putInt(mSelectedProfile + "sleep_end_time", 0);
                SleepWidgetUtil.sendSleepCancelActionFromApp(BaseContext.getBaseContext(), mSelectedProfile.toString());
                NorleRaUtil.cancelSleepNotification(mSelectedProfile.toString());
                resetQuickTrackView();
                break;

            case R.id.share_tracker_image:
                // The action is remembered so the permission result can repeat the same share or
                // download.
                mActionType = 0;
                shareAndDownLoadImage(0);
                break;
            case R.id.download_tracker_image:
                mActionType = 1;
                shareAndDownLoadImage(1);
                break;
        }
    }

    private void startSleepTracking() {
        mSleepProgressText.setVisibility(View.VISIBLE);
        mSleepStartText.setVisibility(View.VISIBLE);
        mSleepStartButton.setVisibility(View.GONE);
        mSleepRatingText.setVisibility(View.GONE);
        msleepRatingBar.setVisibility(View.GONE);
        mSleepStopCancelView.setVisibility(View.VISIBLE);
        // Marks the session as running, so the next tap on the stop button captures the end time.
        mSleepStatus = 1;
        mSleepStopButton.setText(getString(R.string.stop));
        mSleepProgressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sleep_icon, 0);
        String progress = getString(R.string.baby_sleep_progress, mBabyProfileNameIdList.get(mSelectedPosition).getName());
        mSleepProgressText.setText(progress);
        // 24-hour devices use HH:mm; others use the pattern from the time_format_locale string in
        // the default locale.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        if (!DateFormat.is24HourFormat(mContext)) {
            mSimpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.time_format_locale), Locale.getDefault());
        }
        // A start time of 0 means a new session: now is stored in seconds, the widget is told and
        // a notification is posted. Otherwise a restored start time is only shown.
        if (mStartTime == 0) {
            mStartTime = (int) (System.currentTimeMillis() / 1000);
            // Multiplying by 1000L makes the product a long; int seconds times 1000 as an int
            // would overflow.
            String startTime = getString(R.string.sleep_start, mSimpleDateFormat.format(new Date(mStartTime * 1000L)));
            mSleepStartText.setText(startTime);
            SharedPrefUtil.getInstance().putInt(mSelectedProfile + "sleep_start_time", mStartTime);
            SleepWidgetUtil.sendStartClickAction(mContext, mSelectedProfile.toString());
            NorleRaUtil.postSleepNotification(mContext, mSelectedProfile.toString(), progress, startTime);
        } else {
            String startTime = mSimpleDateFormat.format(new Date(mStartTime * 1000L));
            String mSleepStartTimeString = getString(R.string.sleep_start, startTime);
            mSleepStartText.setText(mSleepStartTimeString);
        }
        mSleepRating = 0;
    }

    private void stopSleepTracking() {
        mSleepStartButton.setVisibility(View.GONE);
        mSleepStopCancelView.setVisibility(View.VISIBLE);
        mSleepStartText.setVisibility(View.GONE);
        mSleepStartText.setText("");
        mSleepRatingText.setVisibility(View.VISIBLE);
        msleepRatingBar.setVisibility(View.VISIBLE);
        // Marks the session as stopped, so the stop button, now labelled save, calls
        // saveSleepingData.
        mSleepStatus = 2;
        mSleepStopButton.setText(getString(R.string.save));
        mSleepProgressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        String babyName = mBabyProfileNameIdList.get(mSelectedPosition).getName();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        if (!DateFormat.is24HourFormat(mContext)) {
            mSimpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        }
        // The end time is set only once, so restoring a stopped session later keeps its original
        // stop time.
        if (mEndTime == 0) {
            mEndTime = (int) (System.currentTimeMillis() / 1000);
            SharedPrefUtil.getInstance().putInt(mSelectedProfile + "sleep_end_time", mEndTime);
        }
        String startTime = mSimpleDateFormat.format(new Date(mStartTime * 1000L));
        String stopTime = mSimpleDateFormat.format(new Date(mEndTime * 1000L));
        mSleepProgressText.setVisibility(View.VISIBLE);
        mSleepProgressText.setText(getString(R.string.sleep_progress_confirm, babyName, startTime, stopTime));
        mSleepRatingText.setText(getString(R.string.sleep_rate_text, babyName));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(BaseContext.getBaseContext());
        // Removes the sleep notification for this profile, whose id is worked out from the profile
        // UUID's hash code.
        notificationManager.cancel(mSelectedProfile.hashCode() + 1024 + 68);
        //Hide going to sleep notification
    }

    private void loadStopSleepViewFromSavedState() {
        mSleepProgressText.setVisibility(View.VISIBLE);
        mSleepStartText.setVisibility(View.VISIBLE);
        mSleepStartButton.setVisibility(View.GONE);
        mSleepStopCancelView.setVisibility(View.VISIBLE);
        // Ends in stopSleepTracking, which hides the start text again and fills the confirmation
        // and rating views.
        stopSleepTracking();

    }

    /**
     * Returns the panel to the idle state: times, rating and status cleared, only the start button
     * shown. The stored preference times are not touched here.
     */
    private void resetQuickTrackView() {
        mShowHideTipsListener.showHideTips(true);
        mBabySleepRecyclerView.setVisibility(View.VISIBLE);
        // The timeline line is shown only when the adapter has entries.
        if (mSleepTimelineAdapter.getItemCount() != 0) {
            mSleepTimeLineView.setVisibility(View.VISIBLE);
        } else {
            mSleepTimeLineView.setVisibility(View.GONE);
        }
        mSleepStartText.setText("");
        mSleepRatingText.setText("");
        msleepRatingBar.setRating(0);
        mSleepRating = 0;
        mStartTime = 0;
        mEndTime = 0;
        mSleepProgressText.setVisibility(View.GONE);
        mSleepStartText.setVisibility(View.GONE);
        mSleepRatingText.setVisibility(View.GONE);
        msleepRatingBar.setVisibility(View.GONE);
        mSleepStopCancelView.setVisibility(View.GONE);
        mSleepStartButton.setVisibility(View.VISIBLE);
        mSleepStatus = 0;
    }

    //Edit old input data.
    private void editSleepData(SleepMetaData sleepMetaData, String imagePath) {
        mShowHideTipsListener.showHideTips(false);
        String name = mBabyProfileNameIdList.get(mSelectedPosition).getName();
        String dob = mBabyProfileNameIdList.get(mSelectedPosition).getDateOfBirth();
        ImageDetail image = null;
        // The attached image, if any, is found by the entry's start epoch and given to the editor
        // with an optional freshly cropped image path.
        if (mSleepImageMap.containsKey(sleepMetaData.getStartEpochValue())) {
            image = mSleepImageMap.get(sleepMetaData.getStartEpochValue());
        }
        mSwitchFragmentListener.onSwitchFragemnt(SleepAddEditFragment.newInstance(sleepMetaData, name, dob, image, imagePath), true, "");

    }

    // Delete a particular input data.
    private void deleteSleepData(SleepMetaData sleepMetaData) {
        NorleRaUtil.showProgress(getActivity(), getString(R.string.save_changes));
        // Shows a progress dialog until the delete reports back; the dialog is dismissed on
        // failure too, leaving the list unchanged.
        SleepTrackerUtil.deleteSleepData(mSelectedProfile.toString(), sleepMetaData, mSleepViewModel, this, new SleepDataAddListener() {
            @Override
            public void onSleepDataAddUpdate(boolean isSuccess) {
                NorleRaUtil.dismissProgress();
                if (isSuccess) {
                    ImageDetail image = mSleepImageMap.get(sleepMetaData.getStartEpochValue());
                    if (image != null) {
                        // On success the image on the server, its local cached file and the map
                        // entry are removed before the list is reloaded from the cache.
                        ImageTrackerRepository.getInstance(getActivity().getApplication()).deleteImage(HubbleApplication.AppConfig.getString("string_PortalToken", ""), image.getImageId());
                        TrackerUtil.deleteFromLocal(TrackerUtil.getFileName(mSelectedProfile.toString(), sleepMetaData.getStartEpochValue(), 0), ImageCacheNameList.getInstance().getmSleepImageCacheNameList());
                        mSleepImageMap.remove(Integer.valueOf(sleepMetaData.getStartEpochValue()));
                    }
                    if (mSleepTimelineAdapter != null) {
                        mSleepTimelineAdapter.clearData();
                        mSleepTimelineAdapter.setSleepaceProfile(isSleepaceProfile);
                    }
                    SleepDataCache.getInstance().clearSleepList(mSelectedProfile.toString());
                    getAllSleepTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
                    SleepWidgetUtil.sendFetchSleepDetail(BaseContext.getBaseContext());
                    CRMEventManager.getInstance().trackNorleRaEvent(200, null, null);
                }
            }
        });

    }

    //Hide/show quick track view
    private void expandQuickTrack() {
        // Shows the quick-track panel and hides the empty view; the timeline line stays hidden
        // when there are no entries.
        mQuickTrackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_collapse, 0);
        mQuickTrackParentView.setVisibility(View.VISIBLE);
        mTrackerEmptyView.setVisibility(View.GONE);
        if (mSleepTimelineAdapter.getItemCount() == 0) {
            mSleepTimeLineView.setVisibility(View.GONE);
        } else {
            mSleepTimeLineView.setVisibility(View.VISIBLE);
        }
    }

    private void toggleMargin(int margin) {
        if (getActivity() == null) {
            return;
        }
        // Margins are given in dp and converted to pixels; 0 skips the conversion. Only the bottom
        // margin of the timeline container changes.
        int newMargin = margin != 0 ? CommonUtil.convertDpToPixels(margin, getActivity()) : margin;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mParentRecyclerView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, newMargin);
        mParentRecyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Public so the host can show the content icon again; showing it removes the bottom margin,
     * hiding it restores 40 dp.
     */
    public void toggleContentIcon(boolean showIcon) {
        if (showIcon) {
            babyContent.setVisibility(View.VISIBLE);
            showScaleUpAnimation();
            toggleMargin(0);
        } else {
            babyContent.setVisibility(View.GONE);
            showScaleDownAnimation();
            toggleMargin(40);
        }
    }

    private void showScaleUpAnimation() {
        if (getActivity() != null) {
            Animation zoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
            babyContent.startAnimation(zoomOut);
        }
    }

    private void showScaleDownAnimation() {
        if (getActivity() != null) {
            Animation zoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down);
            babyContent.startAnimation(zoomOut);
        }
    }


    //Validate and save sleep input data.
    private void saveSleepingData() {
        // Needs at least one time set, an end not before the start, and at most 64800 seconds,
        // i.e. 18 hours; anything else shows one of two validation messages and keeps the session.
        if (mStartTime != 0 || mEndTime != 0) {
            if (mEndTime >= mStartTime) {
                if ((mEndTime - mStartTime) > 64800) {
                    NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.sleep_validation_msg_two), null, null);
                    return;
                }
                //Minute Resolution
                mStartTime = (int) (TimeUnit.SECONDS.toMinutes(mStartTime) * 60);
                mEndTime = (int) (TimeUnit.SECONDS.toMinutes(mEndTime) * 60);
                // Both times are cut down to the start of their minute; e.g. start 1000 and end
                // 1030 both become 960, so the end is moved to 1020 to keep one minute of sleep.
                if (mStartTime == mEndTime) {
                    mEndTime = mEndTime + 60;
                }
                NorleRaUtil.showProgress(getActivity(), getString(R.string.save_changes));
                // Saves with the kept rating and an empty fourth value; the result reaches
                // exitForAdd through the callback, which also records an analytics sleep event.
                SleepTrackerUtil.addUpdateSleepData(mSelectedProfile.toString(), mStartTime, mEndTime, mSleepRating, "", mSleepViewModel, this, success -> {
                    HubbleApplication.getAnalyticsManager().addSleepEvent();
                    exitForAdd(success);
                });
                return;
            }
        }

        NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.sleep_validation_msg_one), null, null);
    }

    //Handle the result of saving the quick tracked sleep.
    private void exitForAdd(boolean isSuccess) {
        // The stored times are cleared whether or not the save worked, so a failed save does not
        // bring the timer back.
        NorleRaUtil.dismissProgress();
        SharedPrefUtil.getInstance().putInt(mSelectedProfile + "sleep_start_time", 0);
        SharedPrefUtil.getInstance().putInt(mSelectedProfile + "sleep_end_time", 0);
        if (isSuccess) {
            if (mSleepTimelineAdapter != null) {
                mSleepTimelineAdapter.setSleepaceProfile(isSleepaceProfile);
                mSleepTimelineAdapter.clearData();
            }
            SleepDataCache.getInstance().clearSleepList(mSelectedProfile.toString());
            // After a successful save the list is reloaded from the cache only, and the widget is
            // asked to fetch the new details.
            getAllSleepTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
            NorleRaUtil.showSnackBar(mContext, false, mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.sleep_success_msg), null, null);
            SleepWidgetUtil.sendFetchSleepDetail(BaseContext.getBaseContext());
            CRMEventManager.getInstance().trackNorleRaEvent(200, null, null);
        } else {
            NorleRaUtil.showSnackBar(mContext, true, mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.sleep_error_msg), null, null);
        }
        resetQuickTrackView();
    }

    /**
     * Maps an age in months to an info page: 0 to 2 share one page, 3 to 11 each have their own,
     * and any other value, including 12 and over or a negative age, gets the default.
     */
    private String getSleepUrlFroAge(int ageInMonth) {
        switch (ageInMonth) {
            case 0:
            case 1:
            case 2:
                return "https://babysleepsite.com/schedules/newborn-sleep-feeding-schedule";
            case 3:
                return "https://babysleepsite.com/schedules/3-month-old-baby-sleep-and-feeding-schedule";
            case 4:
                return "https://babysleepsite.com/schedules/4-month-old-schedule";
            case 5:
                return "https://babysleepsite.com/schedules/5-month-old-baby-schedule";
            case 6:
                return "https://babysleepsite.com/schedules/6-month-old-baby-schedule";
            case 7:
                return "https://babysleepsite.com/schedules/7-month-old-baby-schedule";
            case 8:
                return "https://babysleepsite.com/schedules/8-month-old-baby-schedule";
            case 9:
                return "https://babysleepsite.com/schedules/9-month-old-baby-schedule";
            case 10:
                return "https://babysleepsite.com/schedules/10-month-old-schedule";
            case 11:
                return "https://babysleepsite.com/schedules/11-month-old-schedule/";
            default:
                return "https://babysleepsite.com/schedules/toddler-schedule/";
        }
    }

    /**
     * Example: with 230 entries and 100 links handled, the block is entries 100 to 200; on the
     * next call the end 300 is cut to 230 and isEndReached is set. A list no longer than
     * mImageSyncCount only sets isEndReached.
     */
    private void updateLinkForNextImageDataSet() {
        List<SleepMetaData> mSleepMetaDataList = mSleepTimelineAdapter.getmSleepMetaDataList();
        int count = 0;
        //Start from next data set.
        if (mSleepMetaDataList.size() > mImageSyncCount) {
            count = mImageSyncCount;
            count += 100;
            if (mSleepMetaDataList.size() < count) {
                count = mSleepMetaDataList.size();
                isEndReached = true;
            }
            List<UUID> imageIds = shortListImageIds(mSleepMetaDataList.subList(mImageSyncCount, count));
            mImageSyncCount = count;
            isLoading = false;
            updateLink(imageIds);
        } else {
            isEndReached = true;
        }

    }

    /**
     * Refreshes the links of the first 100 entries at most, e.g. 40 entries give the block 0 to
     * 40.
     */
    private void updateLinkForFirstPageImageDataSet() {
        List<SleepMetaData> mSleepMetaDataList = mSleepTimelineAdapter.getmSleepMetaDataList();
        int count = 0;
        if (mSleepMetaDataList != null && mSleepMetaDataList.size() > 0) {
            isFirstPageSyncDone = true;
            count = mSleepMetaDataList.size() < 100 ? mSleepMetaDataList.size() : 100;
            List<UUID> imageIds = shortListImageIds(mSleepTimelineAdapter.getmSleepMetaDataList().subList(0, count));
            updateLink(imageIds);
        }

    }

    /**
     * Keeps only entries that have an image whose link was fetched at least LINK_EXPIRY_LIMIT
     * milliseconds ago; fresh links and entries without an image are skipped.
     */
    private List<UUID> shortListImageIds(List<SleepMetaData> sleepMetaDataList) {
        List<UUID> uuidList = new ArrayList<>();
        ImageDetail imageDetail;
        for (SleepMetaData sleepMetaData : sleepMetaDataList) {
            imageDetail = mSleepImageMap.get(sleepMetaData.getStartEpochValue());
            if (imageDetail != null) {
                long diff = System.currentTimeMillis() - imageDetail.getImageLinkFetchedAt();
                if (diff >= ImageUploadUtil.LINK_EXPIRY_LIMIT) {
                    uuidList.add(imageDetail.getImageId());
                }
            }
        }
        return uuidList;
    }

    /**
     * An empty id list sends no request; returned images replace their map entries by epoch, and
     * the adapter gets the whole updated map.
     */
    private void updateLink(List<UUID> imageIds) {
        if (imageIds.size() > 0) {
            mImageTrackerViewModel.updateImageLinkFromServer(apiKey, "hubble_baby_sleep_tracker", imageIds.toArray(new UUID[imageIds.size()])).observe(this, images -> {
                if (images != null && images.size() > 0) {
                    for (ImageTrackerData data : images) {
                        mSleepImageMap.put(Integer.valueOf(data.getImage_epoch_id()), new ImageDetail(data.getThumbnail_link(), data.getFile_link(), data.getImage_id(), Long.parseLong(data.getLink_updated_at())));
                    }
                    mSleepTimelineAdapter.setSleepImage(mSleepImageMap);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Disposes every running subscription, empties the adapter and clears the upload progress
        // list held by the host.
        super.onDestroy();
        mCompositeDisposable.dispose();
        mSleepTimelineAdapter.clearData();
        mSleepTimelineAdapter = null;
        mBabySleepRecyclerView = null;
        mImageUploadProgressListener.setProgressEpochList(new ArrayList<>());
    }

    @Override
    public boolean onBackPressed() {
        if (mImageEnlargeContainer.getVisibility() == View.VISIBLE) {
            mImageUploadUtil.zoomThumbFromImage(mThumbImage, mExapandedImageLL, mContainer, mImageEnlargeContainer);

            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203: crop image request
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // Opens the editor for the entry chosen before cropping, passing the cropped
                // image's URI as a string.
                String imagePath = result.getUri().toString();
                editSleepData(mSleepEditMetaData, imagePath);
            }
        }
    }

    /**
     * 0 for share, 1 for download; set in onClick and reused when the storage permission is
     * granted.
     */
    private int mActionType;

    /**
     * Below API 23 and when PublicDefine.isSdkHigherThan28() is true no runtime permission is
     * checked; otherwise WRITE_EXTERNAL_STORAGE must be granted or is requested first. The image
     * comes from the last enlarged image.
     */
    private void shareAndDownLoadImage(int shareDownloadImage) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), mContext, mSwitchFragmentListener.getRootLayout(), mSelectedProfile.toString(), mImageDetail.getmEpochValue(), 2, mImageDetail.getImage(), shareDownloadImage, mScopedStorageViewModel, downloadedMediaFilesName, downloadedMediaList);
        } else if (PublicDefine.isSdkHigherThan28()) {
            mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), mContext, mSwitchFragmentListener.getRootLayout(), mSelectedProfile.toString(), mImageDetail.getmEpochValue(), 2, mImageDetail.getImage(), shareDownloadImage, mScopedStorageViewModel, downloadedMediaFilesName, downloadedMediaList);
        } else if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), mContext, mSwitchFragmentListener.getRootLayout(), mSelectedProfile.toString(), mImageDetail.getmEpochValue(), 2, mImageDetail.getImage(), shareDownloadImage, mScopedStorageViewModel, downloadedMediaFilesName, downloadedMediaList);
        } else {
            checkWriteExternalStoragePermission();
        }

    }

    /**
     * Asks for the permission with request code 4114, first showing an explanation dialog when the
     * system says a rationale should be shown.
     */
    private void checkWriteExternalStoragePermission() {
        boolean mHasPermission = PublicDefine.isSdkHigherThan28();
        if (!mHasPermission) {
            int writeExternalPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeExternalPermission == PackageManager.PERMISSION_DENIED) {
                //denied lets check if need to display a snackbar explaining why or just ask
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PublicDefine.showPermissionMessageDialog(getActivity(), getResources().getString(R.string.require_write_storage_description), (dialog, which) -> requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4114), null);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4114);
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4114 && grantResults.length > 0) {
            switch (grantResults[0]) {
                case PackageManager.PERMISSION_GRANTED:
                    mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), getContext(), mSwitchFragmentListener.getRootLayout(), mSelectedProfile.toString(), mImageDetail.getmEpochValue(), 2, mImageDetail.getImage(), mActionType, mScopedStorageViewModel, downloadedMediaFilesName, downloadedMediaList);
                    break;
                case PackageManager.PERMISSION_DENIED: {
                    //Give a option to access from Settings
                    boolean mHasPermission = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!mHasPermission && mSwitchFragmentListener.getRootLayout() != null) {
                        PublicDefine.showSnackBar(getContext(), mSwitchFragmentListener.getRootLayout(), getResources().getString(R.string.modify_app_settings), getResources().getString(R.string.modify), view -> {
                            PublicDefine.showAppPermissionSettingsMenu(getActivity());
                        });
                    }
                }

                break;

            }

        }

    }

    /**
     * Asks for the gallery files of the selected baby and mirrors each non-empty result into the
     * saved name set and list; an empty result keeps the previous contents.
     */
    public void syncMediaStoreList() {
        if (mBabyProfileNameIdList != null && mBabyProfileNameIdList.size() > 0) {
            mScopedStorageViewModel.getGalleryFiles(mBabyProfileNameIdList.get(mSelectedPosition).getName());
            mScopedStorageViewModel.getGalleryFilesMutableLiveData().observe(getViewLifecycleOwner(), new Observer<List<Media>>() {
                @Override
                public void onChanged(List<Media> mediaList) {
                    if (mediaList.size() != 0) {
                        downloadedMediaList.clear();
                        downloadedMediaList.addAll(mediaList);

                        downloadedMediaFilesName.clear();
                        for (Media media : mediaList) {
                            downloadedMediaFilesName.add(media.getName());
                        }
                    }
                }
            });
        }
    }
}
