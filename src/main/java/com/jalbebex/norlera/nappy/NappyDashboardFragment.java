/*
 * Shows one baby's nappy entries as a timeline that loads in pages, with a quick-add panel, a baby
 * switcher, enlarged entry images and image share or download. onCreate gets the activity-scoped
 * view models and subscribes to nappy change events. onCreateView builds the views and adapter,
 * then loads the profile list, whose callback sets up the switcher, starts the image observer,
 * requests the first data page cache-first and refreshes the gallery list.
 * getNappyDataForCurrentProfile calls itself with each next token until the last page, and only
 * then are isAllDataFetch and the change-event flags reset. Image details live in mNappyImageMap,
 * keyed by entry epoch; the image observer, the link refresh and delete all update it and push it
 * to the adapter. The current baby is persisted under the "selected_profile" setting, which
 * onCreate and pull-to-refresh read back.
 */
package com.jalbebex.norlera.nappy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.image.Cropper.CropImage;
import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.norlera.image.ImageUploadProgressListener;
import com.jalbebex.norlera.image.ImageUploadUtil;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.ShowHideTipsListener;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileNameIdData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerData;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerRepository;
import com.jalbebex.framework.norlera.imagetracker.viewmodel.ImageTrackerViewModel;
import com.jalbebex.framework.norlera.nappytracker.NappyData;
import com.jalbebex.framework.norlera.nappytracker.NappyDataList;
import com.jalbebex.framework.norlera.nappytracker.NappyViewModel;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Besides click and back handling, it overrides onDelete, onUpdate, updatePic and
 * onImageEnLargeClick, which the adapter can reach because it is constructed with this fragment.
 */
public class NappyDashboardFragment extends Fragment implements View.OnClickListener, INappyMenuSelectListener, OnBackPressed {
    private static final String TAG = NappyDashboardFragment.class.getSimpleName();
    private TextView mQuickTrackView, mEmptyText1, mEmptyText2, mBabyName;
    private FrameLayout mContainer, mParentRecycleView;
    private RelativeLayout mImageEnlargeContainer;
    private ImageView mExapandedImageView, mShare, mDownload, mViewGraphPattern, mNappyAdditionButton, babyContent;
    private LinearLayout mQuickTrackParentView, mExapandedImageLL, mNappyOptionsLayout, mOptionsSaveLayout, mTrackerEmptyView;
    private Button mPoopyButton, mWetButton, mCancelButton, mSaveButton;
    private Button mSeedyButton, mLooseButton, mThickButton, mStickyButton, mChunkyButton, mHardButton, mMixedButton;
    private ImageButton mBlackButton, mGreenButton, mRedButton, mMustardButton, mYellowButton;
    private NappyTimelineAdapter mNappyAdapter;
    private NappyViewModel mNappyViewModel;
    private ScopedStorageViewModel mScopedStorageViewModel;
    /**
     * Quick-add choices that save_btn sends as they stand; resetColorSelection and
     * resetTypeSelection set colour and texture to null, and cancel sets the type to null, so a
     * save without a pick sends null for that field.
     */
    private String mNappyType, mNappyColor, mNappyTexture;
    /**
     * Index into mBabyProfileNameIdList of the current baby, used for its name in gallery, share,
     * download and file cleanup. It is only recomputed when there is more than one profile;
     * otherwise it stays at its default of 0.
     */
    private int mSelectedPosition;
    /**
     * Entry whose picture is being replaced. It is held across the crop activity so
     * onActivityResult can open the edit screen for it, and onResume clears it afterwards.
     */
    private NappyData mNappyEditData;
    private BabyProfileViewModel mBabyProfileViewModel;
    private ImageTrackerViewModel mImageTrackerViewModel;
    private LiveData<List<ImageTrackerData>> mImageLiveData;
    private ImageUploadUtil mImageUploadUtil;
    private CompositeDisposable mCompositeDisposable;
    private RecyclerView mNappyRecyclerView;
    private View mNappyTimelineView, mOptionsDivider, mThumbImage;
    /**
     * Maps an entry's epoch value to its image detail. The image observer rebuilds it, updateLink
     * overwrites single keys and onDelete removes keys; after each change the adapter gets the map
     * again.
     */
    private Map<Integer, ImageDetail> mNappyImageMap;
    /**
     * Set to true once a load chain ends, whether by the last page, a null page or an error.
     * Pull-to-refresh does nothing but stop the spinner until this is true, so two reloads never
     * overlap from that path.
     */
    private boolean isAllDataFetch, mIsScrollable;
    private String apiKey;
    private LinearLayoutManager linearLayoutManager;
    private ImageUploadProgressListener mImageUploadProgressListener;
    private ShowHideTipsListener mShowHideTipsListener;
    /**
     * isEndReached stops the scroll listener from asking for more link refreshes;
     * isFirstPageSyncDone records that the first block of rows has been checked for expired links.
     */
    private boolean isLoading, isEndReached, isFirstPageSyncDone;
    /**
     * mImageSyncCount is how many leading rows have had their links checked, and mImageBufferCount
     * is how far before that boundary scrolling triggers the next block: with 100 and 50, the last
     * visible row reaching 50 starts the check of rows 100 to 199. mActionType keeps the share (0)
     * or download (1) choice across a permission request.
     */
    private int mImageSyncCount, mImageBufferCount, mActionType;
    /**
     * mIsInitialDataLoad keeps change events ignored until the first full load ends.
     * mWaitForDataChange is true while a reload started by a change event runs, and
     * mIsPendingDataChange records that another event arrived during that reload.
     */
    private boolean mIsInitialDataLoad, mWaitForDataChange, mIsPendingDataChange;
    private List<BabyProfileNameIdData> mBabyProfileNameIdList;
    private UUID mSelectedProfile;
    private CircleImageView mNappyImage;
    private Spinner mBabySwitchSpinner;
    private ArrayAdapter mBabySpinnerAdapter;
    private NappyDataList mNappyDataList;
    /**
     * Time in milliseconds of the last pull that went to the network. It starts at 0, so the first
     * pull measures elapsed time from the epoch.
     */
    private long mLastServerRefreshTime;
    private ImageDetail mImageDetail;
    private SwipeRefreshLayout mSwipeRefreshView;
    /**
     * Filled from the gallery observer in syncMediaStoreList and passed, together with the list
     * below, to every downloadAndShareImage call.
     */
    private Set<String> downloadedMediaFilesName = new HashSet<>();
    private List<Media> downloadedMediaList = new ArrayList<>();

    /**
     * Sets the paging and sync defaults. The API key is read once here, with an empty string as
     * the fallback, and later used for link refreshes.
     */
    public NappyDashboardFragment() {
        mNappyDataList = new NappyDataList();
        mCompositeDisposable = new CompositeDisposable();
        mNappyImageMap = new HashMap<>();
        mIsScrollable = false;
        isLoading = false;
        isEndReached = false;
        isFirstPageSyncDone = false;
        mWaitForDataChange = false;
        mIsPendingDataChange = false;
        // Both counts are fixed again when the baby changes; the block size of 100 rows also
        // appears as a literal in the link refresh methods.
        mImageSyncCount = 100;
        mImageBufferCount = 50;
        isAllDataFetch = false;
        apiKey = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        mIsInitialDataLoad = false;
        mLastServerRefreshTime = 0;
    }

    private SwitchFragmentListener mSwitchFragmentListener;

    /**
     * Attaches an empty argument bundle; the fragment takes its baby from the stored setting
     * instead.
     */
    public static Fragment newInstance() {
        Fragment fragment = new NappyDashboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * All view models come from the activity's provider, so they are shared with anything else
     * that asks the same activity for them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBabyProfileViewModel = ViewModelProviders.of(getActivity()).get(BabyProfileViewModel.class);
        mImageTrackerViewModel = ViewModelProviders.of(getActivity()).get(ImageTrackerViewModel.class);
        // UUID.fromString throws IllegalArgumentException on text that is not a UUID, so a profile
        // must already be stored in this setting before the fragment is created.
        mSelectedProfile = UUID.fromString(CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile"));
        mNappyViewModel = ViewModelProviders.of(getActivity()).get(NappyViewModel.class);
        mImageUploadUtil = new ImageUploadUtil();
        // Registered against the fragment's own lifecycle here, so the change subscription is made
        // once per fragment instance rather than once per view.
        onNappyDataChange();
        mScopedStorageViewModel = new ViewModelProvider(getActivity()).get(ScopedStorageViewModel.class);
    }

    /**
     * The order matters: initialize finds mNappyImage before loadImage uses it, and the adapter
     * must exist before getAllBabyProfileId, whose callback clears and fills it. The progress
     * epoch list from the host lets the adapter mark entries whose upload is still running.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nappy_tracker_dashboard, container, false);
        initialize(view);
        loadImage();

        linearLayoutManager = new LinearLayoutManager(getActivity());
        mNappyRecyclerView.setLayoutManager(linearLayoutManager);
        mNappyAdapter = new NappyTimelineAdapter(getActivity(), this, mImageUploadProgressListener.getProgressEpoch());
        mNappyRecyclerView.setAdapter(mNappyAdapter);
        // Reset for each new view so change events stay ignored until this view's first full load
        // completes.
        mIsInitialDataLoad = false;
        getAllBabyProfileId();
        return view;
    }

    /**
     * Uses the bitmap stored under the profile id, or the default drawable when loading it returns
     * null.
     */
    private void loadImage() {
        Bitmap image = NorleRaUtil.loadImageFromStorage(mSelectedProfile.toString());
        if (image != null) {
            mNappyImage.setImageBitmap(image);
        } else {
            mNappyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_growth_small));
        }
    }

    /**
     * Restores the timeline views, which the quick-add panel may have hidden, and tells the host
     * to show tips.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mShowHideTipsListener)
            mShowHideTipsListener.showHideTips(true);
        mNappyRecyclerView.setVisibility(View.VISIBLE);
        mNappyTimelineView.setVisibility(View.VISIBLE);
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Nappy Dashboard");
        // Android delivers onActivityResult before onResume, so the crop result has already used
        // this value by the time it is cleared.
        mNappyEditData = null;

        // Before the profile list has loaded there is no baby name, so the gallery refresh is
        // skipped.
        if (mBabyProfileNameIdList == null || mBabyProfileNameIdList.size() == 0) {
            return;
        }
        mScopedStorageViewModel.getGalleryFiles(mBabyProfileNameIdList.get(mSelectedPosition).getName());
    }

    /**
     * The host activity must implement all three interfaces; otherwise these casts throw
     * ClassCastException during attach.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mSwitchFragmentListener = (SwitchFragmentListener) context;
        mImageUploadProgressListener = (ImageUploadProgressListener) context;
        mShowHideTipsListener = (ShowHideTipsListener) context;
    }

    /**
     * Finds every view, sends the buttons to onClick, sets the tips icon and bottom margin, and
     * installs the scroll and pull-to-refresh listeners.
     */
    private void initialize(View view) {
        if (getActivity() != null) {
            TextView textView = getActivity().findViewById(R.id.nappy_title);
            if (textView != null) {
                textView.setText(getResources().getString(R.string.nappy_tracker_msg));
            }
        }
        mContainer = (FrameLayout) view.findViewById(R.id.container);
        mImageEnlargeContainer = (RelativeLayout) view.findViewById(R.id.image_container);
        mExapandedImageView = (ImageView) view.findViewById(R.id.expanded_image);
        mExapandedImageView.setOnClickListener(this);
        mExapandedImageLL = (LinearLayout) view.findViewById(R.id.expanded_image_ll);
        mShare = (ImageView) view.findViewById(R.id.share_tracker_image);
        mDownload = (ImageView) view.findViewById(R.id.download_tracker_image);
        mParentRecycleView = (FrameLayout) view.findViewById(R.id.recycler_view_parent);

        babyContent = (ImageView) view.findViewById(R.id.baby_content);
        // Tapping the tips icon hides it, adds the 40dp margin, stores 1 for SHOW_NAPPY_TIPS and
        // asks the host to show tips, so the next view build keeps the icon hidden.
        babyContent.setOnClickListener(v -> {
            toggleContentIcon(false);
            ContentSharedPrefHelper.getInstance().putInt("SHOW_NAPPY_TIPS", 1);
            mShowHideTipsListener.showHideTips(true);
        });

        // Three cases: content hidden by configuration gives no icon and no margin; a stored 0
        // gives the icon with no margin; anything else, including the missing-value default of -1,
        // gives no icon and a 40dp margin.
        if (PublicDefine.isHideBabyContent()) {
            babyContent.setVisibility(View.GONE);
            toggleMargin(0);
        } else {
            if (ContentSharedPrefHelper.getInstance().getInt("SHOW_NAPPY_TIPS", -1) == 0) {
                babyContent.setVisibility(View.VISIBLE);
                toggleMargin(0);
            } else {
                babyContent.setVisibility(View.GONE);
                toggleMargin(40);
            }
        }

        mNappyImage =  (CircleImageView) view.findViewById(R.id.tracking_profile);
        mBabySwitchSpinner = (Spinner) view.findViewById(R.id.baby_switch_spinner);
        mNappyAdditionButton = (ImageView) view.findViewById(R.id.tracking_add);
        mBabyName = (TextView) view.findViewById(R.id.baby_name);
        mWetButton = (Button) view.findViewById(R.id.wet_btn);
        mPoopyButton = (Button) view.findViewById(R.id.poopy_btn);
        mMixedButton = (Button) view.findViewById(R.id.mixed_btn);
        mLooseButton = (Button) view.findViewById(R.id.poo_loose_btn);
        mSeedyButton = (Button) view.findViewById(R.id.poo_seedy_btn);
        mThickButton = (Button) view.findViewById(R.id.poo_thick_btn);
        mChunkyButton = (Button) view.findViewById(R.id.poo_chunky_btn);
        mStickyButton = (Button) view.findViewById(R.id.poo_sticky_btn);
        mHardButton = (Button) view.findViewById(R.id.poo_hard_btn);
        mBlackButton = (ImageButton) view.findViewById(R.id.black_btn);
        mGreenButton = (ImageButton) view.findViewById(R.id.green_btn);
        mRedButton = (ImageButton) view.findViewById(R.id.red_btn);
        mMustardButton = (ImageButton) view.findViewById(R.id.mustard_btn);
        mYellowButton = (ImageButton) view.findViewById(R.id.yellow_btn);
        mCancelButton = (Button) view.findViewById(R.id.cancel_btn);
        mSaveButton = (Button) view.findViewById(R.id.save_btn);
        mNappyOptionsLayout = (LinearLayout) view.findViewById(R.id.nappy_options);
        mOptionsSaveLayout = (LinearLayout) view.findViewById(R.id.options_save_layout);
        mOptionsDivider = (View) view.findViewById(R.id.option_divider);
        mNappyTimelineView = (View) view.findViewById(R.id.tracker_timeline_view);
        mNappyRecyclerView = (RecyclerView) view.findViewById(R.id.tracker_dashboard_recyclerview);
        mQuickTrackParentView = (LinearLayout) view.findViewById(R.id.quick_track_parent_rl);
        mQuickTrackView = (TextView) view.findViewById(R.id.quick_track_view);
        mQuickTrackParentView.setVisibility(View.GONE);
        mShare.setOnClickListener(this);
        mDownload.setOnClickListener(this);
        mQuickTrackView.setOnClickListener(this);
        mWetButton.setOnClickListener(this);
        mPoopyButton.setOnClickListener(this);
        mMixedButton.setOnClickListener(this);

        mLooseButton.setOnClickListener(this);
        mSeedyButton.setOnClickListener(this);
        mThickButton.setOnClickListener(this);
        mStickyButton.setOnClickListener(this);
        mChunkyButton.setOnClickListener(this);
        mHardButton.setOnClickListener(this);

        mBlackButton.setOnClickListener(this);
        mGreenButton.setOnClickListener(this);
        mRedButton.setOnClickListener(this);
        mMustardButton.setOnClickListener(this);
        mYellowButton.setOnClickListener(this);

        mCancelButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mNappyAdditionButton.setOnClickListener(this);
        mViewGraphPattern = (ImageView) view.findViewById(R.id.tracker_view_pattern);
        // Stays invisible until checkAndSetNoDataView finds at least one entry.
        mViewGraphPattern.setVisibility(View.INVISIBLE);
        mViewGraphPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowHideTipsListener.showHideTips(false);
                // Hides tips and opens the graph for the current profile id, adding it to the back
                // stack.
                mSwitchFragmentListener.onSwitchFragemnt(NappyGraphFragment.newInstance(mSelectedProfile.toString()), true, "");
            }
        });

        mTrackerEmptyView = (LinearLayout) view.findViewById(R.id.tracker_empty_ll);
        mEmptyText1 = (TextView) view.findViewById(R.id.tracker_text_one);
        mEmptyText2 = (TextView) view.findViewById(R.id.tracker_text_two);
        mTrackerEmptyView.setVisibility(View.GONE);
        mEmptyText2.setText(BaseContext.getBaseContext().getString(R.string.tracker_text_two_nappy));

        mNappyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event; the flags make repeated events after the last block
                // do nothing.
                int visibleLastItem = linearLayoutManager.findLastVisibleItemPosition();

                // Example with the defaults: the last visible position reaching 50 (100 - 50)
                // checks the next block, after which the threshold becomes 150.
                if (!isLoading && !isEndReached && visibleLastItem >= mImageSyncCount - mImageBufferCount) {
                    updateLinkForNextImageDataSet();
                }
            }
        });

        mSwipeRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.tracker_swipeview);
        mSwipeRefreshView.setColorSchemeResources(R.color.app_refreshview_color_1,
                R.color.app_refreshview_color_2, R.color.app_refreshview_color_3, R.color.app_refreshview_color_4);
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rereads the stored profile so a selection saved elsewhere is used for this
                // reload.
                if (isAllDataFetch) {
                    Log.d(TAG, "User is refreshing. Loading all growthData");
                    mSelectedProfile = UUID.fromString(CommonUtil.getStringValue(BaseContext
                            .getBaseContext(), "selected_profile"));
                    TrackerUtil.ResponseType response = TrackerUtil.ResponseType.CACHE_ONLY;
                    // Goes to the network only when more than SERVER_PULL_TO_REFRESH_INTERVAL has
                    // passed since the last network pull and a connection exists; the time is only
                    // updated on that path, so cache-only pulls don't push back the next network
                    // pull.
                    long timeToRefresh = System.currentTimeMillis() - mLastServerRefreshTime;
                    if (NorleRaUtil.SERVER_PULL_TO_REFRESH_INTERVAL < timeToRefresh && TrackerUtil.isInternetAvailable()) {
                        response = TrackerUtil.ResponseType.NETWORK_ONLY;
                        mLastServerRefreshTime = System.currentTimeMillis();
                    }
                    if (mNappyAdapter != null) {
                        // Cleared first so the reload starts from an empty list before the pages
                        // arrive.
                        mNappyAdapter.clearData();
                    }
                    getNappyDataForCurrentProfile(mSelectedProfile.toString(), response, null);
                } else {
                    // A load is still running, so this pull only stops the spinner.
                    mSwipeRefreshView.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Loads profile names and ids on the io scheduler and handles them on the main thread. The
     * spinner is set up first because it computes mSelectedPosition, which syncMediaStoreList then
     * uses. On error only a log line is written, so no entries are requested.
     */
    private void getAllBabyProfileId() {
        Disposable disposable = mBabyProfileViewModel.getAllProfileIdName()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(babyProfileNameIdList -> {
                    mBabyProfileNameIdList = babyProfileNameIdList;
                    setUpBabySwitchSpinner();
                    if (null != mNappyAdapter) {
                        mNappyAdapter.clearData();
                    }
                    getAllNappyImageData();
                    // Cache-first so that stored entries can show without waiting for the network.
                    getNappyDataForCurrentProfile(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_FIRST, null);
                    syncMediaStoreList();
                }, error -> {
                    Log.d(TAG, "Error:" + error.getMessage());
                });
        // Added to the composite so onDestroy cancels it if the profile query is still running.
        mCompositeDisposable.add(disposable);
    }

    /**
     * Reloads from cache when a data-change event arrives after the first full load. Trace: the
     * first event starts a reload and sets mWaitForDataChange; a second event during it only sets
     * mIsPendingDataChange; when the chain ends, resetDataChange runs one more reload. Any number
     * of events during one reload lead to a single extra reload.
     */
    private void onNappyDataChange() {

        mNappyViewModel.onNappyDataChange().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isDataChanged) {
                LogUtil.d(TAG, "onResponse data in app" + isDataChanged);
                if (isDataChanged != null && isDataChanged && mIsInitialDataLoad) {
                    if (!mWaitForDataChange) {
                        LogUtil.d(TAG, "Data change from subscription first request");

                        mWaitForDataChange = true;
                        if (null != mNappyAdapter) {
                            mNappyAdapter.clearData();
                        }
                        LogUtil.d(TAG, "in feeding data change refresh view");
                        getNappyDataForCurrentProfile(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
                    } else {
                        LogUtil.d(TAG, "Data change from subscription second concurrent request");
                        mIsPendingDataChange = true;
                    }
                }
            }
        });
    }

    /**
     * With two or more profiles it fills a spinner and selects the stored baby, falling back to
     * position 0 when no id matches. With one profile it shows the name as plain text. With a null
     * or empty list nothing changes.
     */
    private void setUpBabySwitchSpinner() {
        if (mBabyProfileNameIdList != null && mBabyProfileNameIdList.size() > 0) {
            if (mBabyProfileNameIdList.size() > 1) {
                mBabySpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.baby_switch_spinner, R.id.baby_name_spinner);
                int count = 0;
                mSelectedPosition = 0;
                for (BabyProfileNameIdData babyName : mBabyProfileNameIdList) {
                    mBabySpinnerAdapter.add(babyName.getName());
                    if (babyName.getBabyProfileId().equals(mSelectedProfile)) {
                        mSelectedPosition = count;
                    }
                    count++;
                }
                mBabySpinnerAdapter.setDropDownViewResource(R.layout.baby_switch_spinner);
                mBabySwitchSpinner.setVisibility(View.VISIBLE);
                mBabyName.setVisibility(View.GONE);
                mBabySwitchSpinner.setAdapter(mBabySpinnerAdapter);
                mBabySpinnerAdapter.notifyDataSetChanged();
                // Spinner also reports the initial selection after layout; positions then equals
                // mSelectedPosition, so that call only persists the profile and reloads the image
                // without refetching.
                mBabySwitchSpinner.setSelection(mSelectedPosition);
                mBabySwitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int positions, long id) {
                        // Saving the id here means that, when no stored id matched, the first baby
                        // becomes the stored profile.
                        mSelectedProfile = mBabyProfileNameIdList.get(positions).getBabyProfileId();
                        CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", mSelectedProfile.toString());
                        loadImage();
                        if (positions != mSelectedPosition) {
                            if (null != mNappyAdapter) {
                                mNappyAdapter.clearData();
                            }
                            // A new baby restarts the link-sync state at the first block of 100
                            // rows, and getAllNappyImageData replaces the previous baby's image
                            // observer.
                            isFirstPageSyncDone = false;
                            isEndReached = false;
                            mImageSyncCount = 100;
                            getAllNappyImageData();
                            getNappyDataForCurrentProfile(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_FIRST, null);
                        }
                        mSelectedPosition = positions;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                mBabySwitchSpinner.setVisibility(View.GONE);
                mBabyName.setVisibility(View.VISIBLE);
                mBabyName.setText(mBabyProfileNameIdList.get(0).getName());
            }
        }
    }

    /**
     * Type, texture and colour buttons only record choices; wet saves at once, save_btn stores the
     * chosen fields, and the rest open screens or start image actions.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Mixed and Poopy open the options panel, clear any previous texture and colour choice
            // and record the type; nothing is saved until save_btn.
            case R.id.mixed_btn:
                mMixedButton.setSelected(true);
                mPoopyButton.setSelected(false);
                showHideQuickAddView(true);
                resetTypeSelection();
                resetColorSelection();
                mNappyType = "Mixed";
                break;
            case R.id.poopy_btn:
                mPoopyButton.setSelected(true);
                mMixedButton.setSelected(false);
                showHideQuickAddView(true);
                resetTypeSelection();
                resetColorSelection();
                mNappyType = "Poopy";
                break;
            case R.id.wet_btn:
                mMixedButton.setSelected(false);
                mPoopyButton.setSelected(false);
                // Wet entries need no options, so the panel is closed and an entry of type "Pee"
                // is saved for the current time straight away.
                showHideQuickAddView(false);
                // The epoch of the current time is the entry's key; the same value keys
                // mNappyImageMap.
                int epochValue = NorleRaUtil.dateToEpoch(new Date());
                addNappyData(new NappyData(mSelectedProfile.toString(), epochValue, "Pee"));
                break;
            // Clears every choice and closes the panel without saving.
            case R.id.cancel_btn:
                mSaveButton.setSelected(false);
                mCancelButton.setSelected(true);
                resetColorSelection();
                resetTypeSelection();
                mNappyType = null;
                showHideQuickAddView(false);
                mMixedButton.setSelected(false);
                mWetButton.setSelected(false);
                mPoopyButton.setSelected(false);
                break;
            case R.id.save_btn:
                mSaveButton.setSelected(true);
                mCancelButton.setSelected(false);
                int epoch = NorleRaUtil.dateToEpoch(new Date());
                // Uses whatever is currently chosen; texture or colour may still be null if the
                // user never picked them.
                addNappyData(new NappyData(mSelectedProfile.toString(), epoch, mNappyType, mNappyTexture, mNappyColor));
                break;
            case R.id.quick_track_view:
                // Collapsing resets the same way as cancel and shows the empty view when the
                // adapter has no rows; expanding hides the empty view and shows the timeline only
                // when rows exist.
                if (mQuickTrackParentView.getVisibility() == View.VISIBLE) {
                    mQuickTrackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_expand, 0);
                    mQuickTrackParentView.setVisibility(View.GONE);
                    mSaveButton.setSelected(false);
                    mCancelButton.setSelected(true);
                    resetColorSelection();
                    resetTypeSelection();
                    mNappyType = null;
                    showHideQuickAddView(false);
                    mMixedButton.setSelected(false);
                    mWetButton.setSelected(false);
                    mPoopyButton.setSelected(false);
                    if (mNappyAdapter.getItemCount() == 0) {
                        mTrackerEmptyView.setVisibility(View.VISIBLE);
                        mNappyTimelineView.setVisibility(View.GONE);
                    }

                } else {
                    mQuickTrackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_collapse, 0);
                    mQuickTrackParentView.setVisibility(View.VISIBLE);
                    mTrackerEmptyView.setVisibility(View.GONE);
                    if (mNappyAdapter.getItemCount() != 0) {
                        mNappyTimelineView.setVisibility(View.VISIBLE);
                    } else {
                        mNappyTimelineView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.poo_loose_btn:
                // Texture buttons act as a single choice: resetTypeSelection clears all of them
                // and mNappyTexture before one is selected.
                resetTypeSelection();
                mLooseButton.setSelected(true);
                mNappyTexture = "Loose";
                break;
            case R.id.poo_seedy_btn:
                resetTypeSelection();
                mSeedyButton.setSelected(true);
                mNappyTexture = "Seedy";
                break;
            case R.id.poo_thick_btn:
                resetTypeSelection();
                mThickButton.setSelected(true);
                mNappyTexture = "Thick";
                break;
            case R.id.poo_sticky_btn:
                resetTypeSelection();
                mStickyButton.setSelected(true);
                mNappyTexture = "Sticky";
                break;
            case R.id.poo_chunky_btn:
                resetTypeSelection();
                mChunkyButton.setSelected(true);
                mNappyTexture = "Chunky";
                break;
            case R.id.poo_hard_btn:
                resetTypeSelection();
                mHardButton.setSelected(true);
                mNappyTexture = "Hard";
                break;
            case R.id.black_btn:
                // Colour buttons are also a single choice; the string stored is the value saved
                // with the entry.
                resetColorSelection();
                mBlackButton.setSelected(true);
                mNappyColor = "#000000";
                break;
            case R.id.green_btn:
                resetColorSelection();
                mGreenButton.setSelected(true);
                mNappyColor = "#6F7B1A";
                break;
            case R.id.red_btn:
                resetColorSelection();
                mRedButton.setSelected(true);
                mNappyColor = "#A03643";
                break;
            case R.id.mustard_btn:
                resetColorSelection();
                mMustardButton.setSelected(true);
                mNappyColor = "#BD8428";
                break;
            case R.id.yellow_btn:
                resetColorSelection();
                mYellowButton.setSelected(true);
                mNappyColor = "#EFC073";
                break;
            // Opens the full add screen with the current baby's name and birth date; with a single
            // profile it always reads index 0.
            case R.id.tracking_add:
                mShowHideTipsListener.showHideTips(false);
                String babyName, dateOfBirth;
                if (mBabyProfileNameIdList.size() > 1) {
                    babyName = mBabyProfileNameIdList.get(mSelectedPosition).getName();
                    dateOfBirth = mBabyProfileNameIdList.get(mSelectedPosition).getDateOfBirth();
                } else {
                    babyName = mBabyProfileNameIdList.get(0).getName();
                    dateOfBirth = mBabyProfileNameIdList.get(0).getDateOfBirth();
                }
                mSwitchFragmentListener.onSwitchFragemnt(NappyAddEditFragment.newInstance(babyName, dateOfBirth), true, "");
                break;
            case R.id.download_tracker_image:
                // The action code is stored so that, after a permission prompt,
                // onRequestPermissionsResult repeats the same action.
                mActionType = 1;
                shareAndDownLoadImage(1);
                break;
            case R.id.share_tracker_image:
                mActionType = 0;
                shareAndDownLoadImage(0);
                break;
            default:
                break;
        }
    }

    /**
     * Deselects every colour button and sets mNappyColor to null.
     */
    private void resetColorSelection() {
        mBlackButton.setSelected(false);
        mGreenButton.setSelected(false);
        mRedButton.setSelected(false);
        mMustardButton.setSelected(false);
        mYellowButton.setSelected(false);
        mNappyColor = null;
    }

    /**
     * Despite its name it resets the texture buttons and mNappyTexture; mNappyType is left as it
     * is.
     */
    private void resetTypeSelection() {
        mLooseButton.setSelected(false);
        mSeedyButton.setSelected(false);
        mThickButton.setSelected(false);
        mStickyButton.setSelected(false);
        mChunkyButton.setSelected(false);
        mHardButton.setSelected(false);
        mNappyTexture = null;
    }

    /**
     * Observes all nappy images for the selected profile, keyed by entry epoch. Each image found
     * is removed from the upload-in-progress epoch list, so the adapter stops showing progress for
     * it. A null result leaves the previous map in place; an empty one clears it.
     */
    private void getAllNappyImageData() {
        // The previous observer is removed so that, after a baby switch, the old profile's image
        // list no longer rewrites the map. Observing with the view lifecycle ends it when the view
        // is destroyed.
        if (mImageLiveData != null) {
            mImageLiveData.removeObservers(getViewLifecycleOwner());
        }
        mImageLiveData = mImageTrackerViewModel.getTrackerAllImageObservable(mSelectedProfile.toString(), "hubble_baby_diaper_tracker");
        mImageLiveData.observe(getViewLifecycleOwner(), new Observer<List<ImageTrackerData>>() {
            @Override
            public void onChanged(List<ImageTrackerData> imageTrackerDataList) {
                if (imageTrackerDataList != null) {
                    mNappyImageMap.clear();
                    List<Integer> progressEpochList = mImageUploadProgressListener.getProgressEpoch();
                    for (ImageTrackerData imageTrackerData : imageTrackerDataList) {
                        // The epoch is boxed to an Integer, so List.remove(Object) removes by
                        // value instead of the remove(int) overload removing by index.
                        progressEpochList.remove(Integer.valueOf(imageTrackerData.getImage_epoch_id()));
                        // The link timestamp goes through Long.parseLong, so a non-numeric value
                        // would throw NumberFormatException inside this observer.
                        mNappyImageMap.put(Integer.valueOf(imageTrackerData.getImage_epoch_id()), new ImageDetail(imageTrackerData.getThumbnail_link(),
                                        imageTrackerData.getFile_link(),imageTrackerData.getImage_id(),Integer.valueOf(imageTrackerData.getImage_epoch_id()),
                                        Long.parseLong(imageTrackerData.getLink_updated_at())));
                    }
                    // The shortened list is written back to the host so the other holders see
                    // which uploads have finished.
                    mImageUploadProgressListener.setProgressEpochList(progressEpochList);
                    mNappyAdapter.setProgressList(mImageUploadProgressListener.getProgressEpoch());
                    mNappyAdapter.setNappyImage(mNappyImageMap);
                    if (!isFirstPageSyncDone) {
                        // Images can arrive before entries; this call only takes effect once the
                        // adapter has rows.
                        updateLinkForFirstPageImageDataSet();
                    }
                }
            }
        });
    }

    /**
     * Loads one page and, while a next token comes back, calls itself for the following page with
     * the same response type. A null nextToken marks a fresh load: isAllDataFetch is cleared, the
     * spinner starts and the adapter's hash set is emptied. A null observable returns before any
     * of this, leaving the flags as they were.
     */
    private void getNappyDataForCurrentProfile(String babyId, TrackerUtil.ResponseType response, String nextToken) {
        Log.e("NappyDataCurrentProfile", "call getNappyDataForCurrentProfile " + response);
        Observable<NappyDataList> observable = mNappyViewModel.getNappyDataByProfile(babyId, false, 100, nextToken, response);
        if (null == observable) {
            return;
        }
        if (null == nextToken) {
            isAllDataFetch = false;
            mSwipeRefreshView.setRefreshing(true);
            mNappyAdapter.clearHashSet();
        }
        // Reset to 0 at the start and set to the full item count only after the last page, so an
        // error or a stopped chain leaves it at 0.
        SharedPrefUtil.getInstance().putInt("app_rating_tracker_count", 0);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<NappyDataList>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // Each page's disposable goes into the composite so onDestroy cancels
                        // pages still in flight.
                        mCompositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(NappyDataList nappyDataList) {
                        mSwipeRefreshView.setRefreshing(false);
                        // Returning here also ends the chain: no next page is requested and
                        // isAllDataFetch and the change flags are not reset.
                        if (!isVisible())
                            return;
                        if (nappyDataList != null) {
                            mNappyDataList = nappyDataList;
                            mTrackerEmptyView.setVisibility(View.GONE);
                            mNappyRecyclerView.setVisibility(View.VISIBLE);
                            mNappyTimelineView.setVisibility(View.VISIBLE);
                            mNappyAdapter.setNappyData(mNappyDataList.getNappyDataList());
                            // Example: if three pages come back with token, token and null, three
                            // calls run, and only the third sets the count, mIsInitialDataLoad and
                            // isAllDataFetch.
                            if (mNappyDataList.getNextToken() != null) {
                                getNappyDataForCurrentProfile(babyId, response, mNappyDataList.getNextToken());
                            } else {
                                SharedPrefUtil.getInstance().putInt("app_rating_tracker_count", mNappyAdapter.getItemCount());
                                Log.d(TAG, " Total nappy entries " + mNappyAdapter.getItemCount());
                                if (!mIsInitialDataLoad) {
                                    mIsInitialDataLoad = true;
                                }
                                resetDataChange();
                                isAllDataFetch = true;
                            }

                            // Checked after each page so the first block of links is refreshed as
                            // soon as rows exist; an empty page marks it done so later pages skip
                            // it.
                            if (!isFirstPageSyncDone) {
                                updateLinkForFirstPageImageDataSet();
                            }
                            if (mNappyDataList.getNappyDataList().size() == 0) {
                                isFirstPageSyncDone = true;
                            }
                        } else {
                            // A null page is treated as no data: the held list is emptied, the
                            // adapter gets the empty list and the load counts as finished.
                            mNappyDataList.getNappyDataList().clear();
                            mNappyTimelineView.setVisibility(View.GONE);
                            mNappyAdapter.setNappyData(mNappyDataList.getNappyDataList());
                            resetDataChange();
                            isAllDataFetch = true;
                        }
                        checkAndSetNoDataView();
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        throwable.printStackTrace();
                        mSwipeRefreshView.setRefreshing(false);
                        isAllDataFetch = true;
                        resetDataChange();
                        if (null != mNappyDataList) {
                            mNappyAdapter.setNappyData(mNappyDataList.getNappyDataList());
                        }
                        checkAndSetNoDataView();
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    /**
     * Ends the current change-driven reload. If an event arrived meanwhile, it clears the pending
     * flag, keeps mWaitForDataChange set and starts one more cache-only reload, whose own end
     * calls this again.
     */
    private void resetDataChange() {
        mWaitForDataChange = false;
        if (mIsPendingDataChange) {
            mIsPendingDataChange = false;
            mWaitForDataChange = true;
            if (null != mNappyAdapter) {
                mNappyAdapter.clearData();
            }
            getNappyDataForCurrentProfile(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
        }
    }

    /**
     * Called at the end of each page and on error; the graph button appears only once the adapter
     * has rows.
     */
    private void checkAndSetNoDataView() {
        if (mNappyAdapter.getItemCount() == 0) {
            setNoDataView();
        } else {
            mViewGraphPattern.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the list and timeline, shows the empty message and hides the graph button.
     */
    private void setNoDataView() {
        mNappyRecyclerView.setVisibility(View.GONE);
        mNappyTimelineView.setVisibility(View.GONE);
        mTrackerEmptyView.setVisibility(View.VISIBLE);
        mViewGraphPattern.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a progress dialog, saves the entry through the view model and handles the result on
     * the main thread. On success the list is reloaded from cache, the panel is closed and a snack
     * bar is shown; on failure only an error snack bar is shown. The cast requires the host to be
     * NappyTrackerActivity.
     */
    private void addNappyData(NappyData nappyData) {
        NorleRaUtil.showProgress(getActivity(), getString(R.string.save_changes));
        // Set before the save result is known, so it is set even when the save fails.
        SharedPrefUtil.getInstance().putBoolean("enable_diaper_feedback", true);
        mNappyViewModel.addNappyData(nappyData).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                NorleRaUtil.dismissProgress();
                Log.d(TAG, "nappy add success:" + isSuccess);
                // Unboxing isSuccess throws if the LiveData ever delivers null.
                if (isSuccess) {
                    if (null != mNappyAdapter) {
                        mNappyAdapter.clearData();
                    }
                    getNappyDataForCurrentProfile(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
                    showHideQuickAddView(false);
                    mMixedButton.setSelected(false);
                    mWetButton.setSelected(false);
                    mPoopyButton.setSelected(false);
                    NorleRaUtil.showSnackBar(getActivity(), false, ((NappyTrackerActivity)getActivity()).getRootLayout(),
                            getString(R.string.nappy_save_success), null, null);
                    CRMEventManager.getInstance().trackNorleRaEvent(209, null, null);
                    HubbleApplication.getAnalyticsManager().addDiaperEvent();
                } else {
                    NorleRaUtil.showSnackBar(getActivity(), true, ((NappyTrackerActivity)getActivity()).getRootLayout(),
                            getString(R.string.nappy_add_error), null, null);
                }
            }
        });
    }

    /**
     * Deletes the entry by profile id and epoch. On success any image linked to that epoch is
     * deleted through the repository and from the local diaper image cache, and its map key is
     * removed. The entry is then removed from the held list and the empty view is shown when the
     * adapter has no rows.
     */
    @Override
    public void onDelete(NappyData nappyData) {
        mNappyViewModel.deleteNappyData(nappyData.getProfileId(), nappyData.getEpochValue()).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                if (isSuccess) {
                    ImageDetail imageDetail = mNappyImageMap.get(nappyData.getEpochValue());
                    if (imageDetail != null) {
                        ImageTrackerRepository.getInstance(getActivity().getApplication()).deleteImage(
                                (HubbleApplication.AppConfig.getString("string_PortalToken", "")), imageDetail.getImageId());
                        TrackerUtil.deleteFromLocal(TrackerUtil.getFileName(nappyData.getProfileId(), nappyData.getEpochValue(), 3), ImageCacheNameList.getInstance().getmDiaperImageCacheNameList());
                        mNappyImageMap.remove(Integer.valueOf(nappyData.getEpochValue()));
                    }
                    Log.d(TAG, "nappy delete success:" + isSuccess);
                    mNappyDataList.getNappyDataList().remove(nappyData);
                    if (mNappyAdapter.getItemCount() == 0) {
                        setNoDataView();
                    }
                }
            }
        });
    }

    /**
     * Opens the edit screen with the entry's fields, its image detail when the map has one, and
     * imageUri, which is the cropped image's uri when called from onActivityResult.
     */
    @Override
    public void onUpdate(NappyData nappyData, String imageUri) {
        String babyName, dateOfBirth;
        if (mBabyProfileNameIdList.size() > 1) {
            babyName = mBabyProfileNameIdList.get(mSelectedPosition).getName();
            dateOfBirth = mBabyProfileNameIdList.get(mSelectedPosition).getDateOfBirth();
        } else {
            babyName = mBabyProfileNameIdList.get(0).getName();
            dateOfBirth = mBabyProfileNameIdList.get(0).getDateOfBirth();
        }
        mShowHideTipsListener.showHideTips(false);
        ImageDetail imageDetail = null;
        if (mNappyImageMap.containsKey(Integer.valueOf(nappyData.getEpochValue())))
            imageDetail = mNappyImageMap.get(Integer.valueOf(nappyData.getEpochValue()));
        mSwitchFragmentListener.onSwitchFragemnt(NappyAddEditFragment.newInstance(babyName, dateOfBirth,
                nappyData.getEpochValue(), nappyData.getType(), nappyData.getTexture(),nappyData.getColour(), nappyData.getNotes(), imageDetail, imageUri), true, "");
    }

    /**
     * The entry is kept in a field because the crop result comes back later through
     * onActivityResult; passing this fragment sends that result here.
     */
    @Override
    public void updatePic(NappyData nappyData) {
        mNappyEditData = nappyData;
        CropImage.activity().start(getContext(), this);
    }

    /**
     * True hides the timeline and shows the options, divider and save row with both action buttons
     * deselected; false does the reverse. Tips are hidden while the panel is open and shown again
     * when it closes.
     */
    private void showHideQuickAddView(boolean showHide) {
        if (showHide) {
            mShowHideTipsListener.showHideTips(false);
            mNappyRecyclerView.setVisibility(View.GONE);
            mNappyTimelineView.setVisibility(View.GONE);
            mNappyOptionsLayout.setVisibility(View.VISIBLE);
            mOptionsDivider.setVisibility(View.VISIBLE);
            mOptionsSaveLayout.setVisibility(View.VISIBLE);
            mCancelButton.setSelected(false);
            mSaveButton.setSelected(false);
        } else {
            mShowHideTipsListener.showHideTips(true);
            mNappyRecyclerView.setVisibility(View.VISIBLE);
            mNappyTimelineView.setVisibility(View.VISIBLE);
            mNappyOptionsLayout.setVisibility(View.GONE);
            mOptionsDivider.setVisibility(View.GONE);
            mOptionsSaveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the tips icon removes the bottom margin; hiding it restores 40dp, matching the state
     * chosen in initialize.
     */
    public void toggleContentIcon(boolean isContent) {
        if (isContent) {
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
        if (getActivity() != null)
            babyContent.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up));
    }

    private void showScaleDownAnimation() {
        if (getActivity() != null)
            babyContent.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down));
    }

    /**
     * Converts dp to pixels except for 0, then applies it as the bottom margin of the list's
     * parent. The cast assumes that parent sits inside a FrameLayout. It returns early when the
     * fragment is detached, because the conversion needs the activity.
     */
    private void toggleMargin(int marginValue) {
        if (getActivity() == null)
            return;
        if (marginValue != 0)
            marginValue = CommonUtil.convertDpToPixels(marginValue, getActivity());
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mParentRecycleView.getLayoutParams();
        mLayoutParams.setMargins(0, 0, 0, marginValue);
        mParentRecycleView.setLayoutParams(mLayoutParams);
    }

    /**
     * Refreshes expiring image links for the next block of up to 100 rows after mImageSyncCount.
     * Example with 230 rows and a count of 100: rows 100 to 199 are checked and the count becomes
     * 200. On the next call 300 exceeds 230, so the end is clamped to 230 and the end is marked
     * reached. If the list is no longer than mImageSyncCount, the end is marked too, and the
     * scroll listener stops calling.
     */
    private void updateLinkForNextImageDataSet() {
        List<NappyData> nappyDataList = mNappyAdapter.getNappyDataList();
        int size = nappyDataList.size();
        if (size > mImageSyncCount) {
            int totalCount = mImageSyncCount + 100;
            if (nappyDataList.size() < totalCount) {
                totalCount = nappyDataList.size();
                isEndReached = true;
            }
            // subList takes an inclusive start and exclusive end, so rows mImageSyncCount to
            // totalCount - 1 are checked before the count moves to totalCount.
            List<UUID> ids = shortListImageIds(nappyDataList.subList(mImageSyncCount, totalCount));
            mImageSyncCount = totalCount;
            isLoading = false;
            updateLink(ids);
        } else {
            isEndReached = true;
        }
    }

    /**
     * Both the image observer and every data page call this until isFirstPageSyncDone is set. The
     * first call that finds rows in the adapter sets the flag, and later calls skip it. It covers
     * the first 100 rows, or all rows when the list is shorter: 40 rows give subList(0, 40). While
     * the adapter is empty the flag stays unset, so the next caller tries again.
     */
    private void updateLinkForFirstPageImageDataSet() {
        List<NappyData> nappyDataList = mNappyAdapter.getNappyDataList();
        if (nappyDataList != null && nappyDataList.size() > 0) {
            isFirstPageSyncDone = true;
            int totalCount = nappyDataList.size() < 100 ? nappyDataList.size() : 100;
            List<UUID> ids = shortListImageIds(nappyDataList.subList(0, totalCount));
            updateLink(ids);
        }
    }

    /**
     * Collects image ids only for rows that have an image whose link is at least LINK_EXPIRY_LIMIT
     * old; rows without an image or with a fresh link are skipped, so the result can be empty.
     */
    private List<UUID> shortListImageIds(List<NappyData> nappyDataList) {
        List<UUID> imageIds = new ArrayList<>();
        for (NappyData nappyData : nappyDataList) {
            ImageDetail imageDetail = mNappyImageMap.get(nappyData.getEpochValue());
            if (imageDetail != null && (System.currentTimeMillis() - imageDetail.getImageLinkFetchedAt()) >= ImageUploadUtil.LINK_EXPIRY_LIMIT)
                imageIds.add(imageDetail.getImageId());
        }
        return imageIds;
    }

    /**
     * Does nothing for an empty list. Otherwise it asks the server for new links and writes each
     * returned detail into the map under its epoch, replacing the old one, then gives the map to
     * the adapter. The observer uses the fragment's lifecycle, not the view's.
     */
    private void updateLink(List<UUID> ids) {
        if (ids.size() > 0) {
            mImageTrackerViewModel.updateImageLinkFromServer(apiKey, "hubble_baby_diaper_tracker", ids.toArray(new UUID[ids.size()])).observe(this,
                    imageTrackerDataList -> {
                        if (imageTrackerDataList != null && imageTrackerDataList.size() > 0) {
                            for (ImageTrackerData imageTrackerData : imageTrackerDataList) {
                                mNappyImageMap.put(Integer.valueOf(imageTrackerData.getImage_epoch_id()), new ImageDetail(imageTrackerData.getThumbnail_link(),
                                        imageTrackerData.getFile_link(), imageTrackerData.getImage_id(), Long.parseLong(imageTrackerData.getLink_updated_at())));
                            }
                            mNappyAdapter.setNappyImage(mNappyImageMap);
                        }
                    });
        }
    }

    @Override
    public void onImageEnLargeClick(ImageView thumbImage, ImageDetail imageDetail, Bitmap image) {
        // Kept so share, download and back can act on the enlarged image later.
        mImageDetail = imageDetail;
        mThumbImage = thumbImage;
        mImageUploadUtil.zoomImageFromThumb(getActivity(), thumbImage, mExapandedImageView,
                mExapandedImageLL, mContainer, mImageEnlargeContainer, imageDetail, image);
    }

    /**
     * Needs mImageDetail from a previous enlarge click. The branches pass identical arguments;
     * only the permission branch defers the work to onRequestPermissionsResult, which reads the
     * action from mActionType.
     */
    private void shareAndDownLoadImage(int action) {
       // calling for the lower than marshmallow API Level
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
               mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), getContext(), mSwitchFragmentListener.getRootLayout(),
                       mSelectedProfile.toString(), mImageDetail.getmEpochValue(),
                       2, mImageDetail.getImage(), action,
                       mScopedStorageViewModel, downloadedMediaFilesName, downloadedMediaList);

       // calling for the API Level 28 or less without write permission
       } else if (!PublicDefine.isSdkHigherThan28() && ContextCompat.checkSelfPermission(getContext(),
               Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
           checkWriteExternalStoragePermission();
       // calling for the API 29 and above, or when the permission is already granted
       } else {
           mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), getContext(), mSwitchFragmentListener.getRootLayout(),
                   mSelectedProfile.toString(), mImageDetail.getmEpochValue(),
                   2, mImageDetail.getImage(), action,
                   mScopedStorageViewModel, downloadedMediaFilesName, downloadedMediaList);
       }
    }

    /**
     * On API 28 or lower with write access denied, it first shows the rationale dialog when
     * Android asks for one and then requests the permission, or requests it directly; request code
     * 4114 is matched in onRequestPermissionsResult.
     */
    private void checkWriteExternalStoragePermission() {
        if (!PublicDefine.isSdkHigherThan28()) {
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PublicDefine.showPermissionMessageDialog(getActivity(), getResources().getString(R.string.write_permission_string),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            4114);
                                }
                            }, null);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            4114);
                }
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // results are empty when the permission request was interrupted
        if (requestCode == 4114 && grantResults.length > 0) {
            // When granted, it repeats the share or download stored in mActionType for the
            // enlarged image.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), getContext(), mSwitchFragmentListener.getRootLayout(),
                            mSelectedProfile.toString(), mImageDetail.getmEpochValue(),
                            2, mImageDetail.getImage(), mActionType,
                            mScopedStorageViewModel, downloadedMediaFilesName, downloadedMediaList);

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // After a denial with no rationale to show, which Android reports once the user
                // has chosen not to be asked again, the snack bar offers the app's settings screen
                // instead.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && mSwitchFragmentListener.getRootLayout() != null) {
                    PublicDefine.showSnackBar(getContext(), mSwitchFragmentListener.getRootLayout(), getResources().getString(R.string.modify_app_settings),
                            getResources().getString(R.string.modify), (new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                }
                            }));
                }
            }
        }
    }

    /**
     * Deletes the internal files stored under the current baby's name when the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBabyProfileNameIdList != null && mBabyProfileNameIdList.size() > 0) {
            mImageUploadUtil.deleteInternalFiles(requireContext(), mBabyProfileNameIdList.get(mSelectedPosition).getName());
        }
    }

    /**
     * Disposes every subscription so no page or profile callback touches the adapter afterwards,
     * empties the adapter and gives the host an empty progress list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.dispose();
        mNappyAdapter.clearData();
        mNappyAdapter = null;
        mNappyRecyclerView = null;
        mImageUploadProgressListener.setProgressEpochList(new ArrayList<>());
    }

    /**
     * Back is consumed only while an image is enlarged, zooming it back into its thumbnail;
     * otherwise false lets the host handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (mImageEnlargeContainer.getVisibility() == View.VISIBLE) {
            mImageUploadUtil.zoomThumbFromImage(mThumbImage, mExapandedImageLL, mContainer, mImageEnlargeContainer);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 203 is handled; on RESULT_OK the edit screen opens for the entry saved
        // by updatePic with the cropped image's uri, and any other result code does nothing.
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultCode == Activity.RESULT_OK) {
                onUpdate(mNappyEditData, result.getUri().toString());
            }
        }
    }

    /**
     * Queries the gallery files for the current baby and observes the result with the view
     * lifecycle. A non-empty result replaces both the media list and the name set; an empty one
     * leaves the previous contents in place.
     */
    public void syncMediaStoreList() {

        // Needs the profile list for the baby name, so it returns before profiles load.
        if (mBabyProfileNameIdList == null || mBabyProfileNameIdList.size() <= 0){
            return;
        }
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
