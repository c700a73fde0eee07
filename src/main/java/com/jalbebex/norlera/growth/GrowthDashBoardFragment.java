/*
 * Shows one baby's growth timeline as a list. It has a switcher between baby profiles, a thumbnail
 * per entry, and actions to add, edit, delete, crop, share or download. Loading starts when the
 * profile list arrives: the selected profile's images are observed as LiveData and keyed by entry
 * epoch, and growth entries are pulled in pages of 100 through an Rx chain that follows next
 * tokens. Image links are refreshed from the server in blocks of 100 rows, the first block once
 * rows exist and later blocks as the list scrolls. Subscription change events reload from cache,
 * with at most one reload running and one more queued behind it. The loading flags live in fields,
 * and every Rx chain here observes on the main thread, as LiveData does.
 */
package com.jalbebex.norlera.growth;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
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
import com.jalbebex.norlera.util.BabyAge;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.ModifyActionbar;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.ShowHideTipsListener;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileNameIdData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.growthtracker.GrowthData;
import com.jalbebex.framework.norlera.growthtracker.GrowthDataList;
import com.jalbebex.framework.norlera.growthtracker.GrowthViewModel;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerData;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerRepository;
import com.jalbebex.framework.norlera.imagetracker.viewmodel.ImageTrackerViewModel;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Months;

/**
 * Implements OnBackPressed so the host can let an enlarged image collapse before its own back
 * handling runs.
 */
public class GrowthDashBoardFragment extends Fragment implements OnBackPressed {

    /**
     * Used for logging and also as the back stack tag when the graph screen is opened.
     */
    private final String TAG = GrowthDashBoardFragment.class.getName();
    /**
     * Holds the profile-list and timeline subscriptions so onDestroy can dispose all of them
     * together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private SwitchFragmentListener mSwitchFragmentListener;
    private ModifyActionbar mModifyActionbar;
    private CircleImageView mGrowthImage;
    private ImageView mGrowthAdditionButton;
    private RecyclerView mBabyGrowthRecyclerView;
    private GrowthTimeLineAdapter mGrowthTimeLineAdapter;
    private Spinner mGrowthBabySwitchSpinner;
    private TextView mGrowthBabyName;
    private BabyProfileViewModel mBabyProfileViewModel;
    /**
     * Set by the profile query; mSelectedPosition indexes into it, so every lookup by that
     * position assumes the list is non-null and non-empty.
     */
    private List<BabyProfileNameIdData> mBabyProfileNameIdList;
    /**
     * Read from the stored "selected_profile" setting and written back whenever the spinner
     * changes, so it survives recreation of the fragment.
     */
    private UUID mSelectedProfile;
    private int mSelectedPosition;
    private View mGrowthTimeLineView;
    private ShowHideTipsListener mShowHideTipsListener;
    private RelativeLayout mImageEnlargeContainer;
    private ImageView mExapandedImageView;
    private ImageView mViewGraphPattern;
    private FrameLayout mContainer;
    private ImageUploadProgressListener mImageUploadProgressListener;
    private ImageDetail mImageDetail;
    private GrowthViewModel mGrowthViewModel;
    /**
     * Last page received from the timeline query; deleteGrowthData also removes entries from its
     * list.
     */
    private GrowthDataList mGrowthItem = new GrowthDataList();
    /**
     * Maps an entry's epoch value to its image details; rebuilt from the image LiveData and
     * patched as links are refreshed.
     */
    private Map<Integer, ImageDetail> mGrowthImageMap = new HashMap<>();
    /**
     * False while a paged timeline load is in flight; set true when the last page arrives or the
     * load fails, and swipe-to-refresh is ignored until then.
     */
    private boolean isAllDataFetch = false;
    /**
     * Stays false until the first full timeline load finishes, so subscription change events that
     * arrive earlier are ignored.
     */
    private boolean mIsInitialDataLoad = false;
    /**
     * Time of the last pull-to-refresh that went to the network; used to throttle network
     * refreshes to one per interval.
     */
    private long mLastServerRefreshTime = 0;
    private SwipeRefreshLayout mSwipeRefreshView;
    private ImageUploadUtil mImageUploadUtil;
    private View mThumbImage;
    private LinearLayout mExapandedImageLL;
    private LinearLayout mTrackerEmptyView;
    private ImageTrackerViewModel mImageTrackerViewModel;
    private LiveData<List<ImageTrackerData>> mGrowthImageLiveData;
    /**
     * Checked by the scroll listener together with isEndReached to decide whether the next link
     * block may be requested.
     */
    private boolean isLoading = false;
    private boolean isEndReached = false;
    /**
     * Ensures the first block of image links is refreshed only once per profile; reset when the
     * spinner switches baby.
     */
    private boolean isFirstPageSyncDone = false;
    /**
     * True while a subscription-triggered reload is running; a second change event during that
     * time sets mIsPendingDataChange instead of starting another load.
     */
    private boolean mWaitForDataChange = false;
    private boolean mIsPendingDataChange = false;
    private LinearLayout mPercentileInfo;
    private TextView mPercentileText;

    // Image links are refreshed page by page; the next page loads when scrolling gets within the buffer
    private int mImageSyncCount = 100;
    /**
     * With 100 synced rows and a buffer of 50, the next block is requested once the last visible
     * position reaches 50; after that block, at 150.
     */
    private int mImageBufferCount = 50;
    private FrameLayout recyclerViewParent;
    private ImageView babyContent;
    private ImageView mShare;
    private ImageView mDownload;
    /**
     * Remembers which button was tapped (0 share, 1 download) so the permission callback can
     * repeat the same action after a grant.
     */
    private int mActionType;
    private ScopedStorageViewModel mScopedStorageViewModel;
    /**
     * Names of media files already saved for the selected baby, filled by syncMediaStoreList and
     * passed to the share/download helper.
     */
    private Set<String> downloadedMediaFilesName = new HashSet<>();
    private List<Media> downloadedMediaList = new ArrayList<>();
    /**
     * Read once when the fragment is constructed; used as the credential for image link refresh
     * calls.
     */
    private String apiKey = HubbleApplication.AppConfig.getString("string_PortalToken", "");

    public GrowthDashBoardFragment() {
        // empty
    }

    /**
     * Arguments are an empty bundle; nothing is read back from them.
     */
    public static Fragment newInstance() {
        Fragment feedingTrackerFragment = new GrowthDashBoardFragment();
        Bundle bundle = new Bundle();
        feedingTrackerFragment.setArguments(bundle);
        return feedingTrackerFragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            mBabyProfileViewModel = ViewModelProviders.of(getActivity()).get(BabyProfileViewModel.class);
            mGrowthViewModel = ViewModelProviders.of(getActivity()).get(GrowthViewModel.class);
            mImageTrackerViewModel = ViewModelProviders.of(getActivity()).get(ImageTrackerViewModel.class);
            mSelectedProfile = UUID.fromString(CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile"));
            getActivity().invalidateOptionsMenu();
        }
        mImageUploadUtil = new ImageUploadUtil();
        Log.d("subsc", " before growth subsc");
        // Starts observing change events with the fragment as lifecycle owner, before any view
        // exists; the observer ignores events until mIsInitialDataLoad is true.
        onGrowthDataChange();
        setHasOptionsMenu(false);
        // Created here, unlike the others, with the newer provider API; onResume and
        // syncMediaStoreList use it to load the baby's saved gallery files.
        mScopedStorageViewModel = new ViewModelProvider(getActivity()).get(ScopedStorageViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.growth_tracker_dashboard, container, false);
        // Reset on each new view so change events are ignored until this view's first full load
        // completes.
        mIsInitialDataLoad = false;
        initialize(rootView);
        // Starts the whole loading chain: the profile list callback sets up the spinner, then
        // loads images, timeline and media.
        getAllBabyProfileId();
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mSwitchFragmentListener = (SwitchFragmentListener) context;
        mModifyActionbar = (ModifyActionbar) context;
        mShowHideTipsListener = (ShowHideTipsListener) context;
        mImageUploadProgressListener = (ImageUploadProgressListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mModifyActionbar != null) {
            mModifyActionbar.showHideSave(View.GONE);
        }
        mShowHideTipsListener.showHideTips(true);
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Growth Dashboard");
        // Crop results reach onActivityResult before the fragment resumes, so the entry chosen for
        // cropping is used there before this clears it.
        mGrowthEditData = null;

        // On the first resume the profile list may still be loading; the media refresh then
        // happens later in syncMediaStoreList.
        if (mBabyProfileNameIdList == null || mBabyProfileNameIdList.size() == 0) {
            return;
        }
        String profileName = mBabyProfileNameIdList.get(mSelectedPosition).getName();
        mScopedStorageViewModel.getGalleryFiles(profileName);
    }

    private void initialize(@NonNull View rootView) {
        if (getActivity() != null) {
            TextView growthToolbarTitle = getActivity().findViewById(R.id.growth_toolbar_title);
            if (growthToolbarTitle != null) {
                growthToolbarTitle.setText(getResources().getString(R.string.growth_tracker_msg));
            }
        }

        babyContent = rootView.findViewById(R.id.baby_content);
        recyclerViewParent = rootView.findViewById(R.id.recycler_view_parent);
        mContainer = rootView.findViewById(R.id.container);
        mImageEnlargeContainer = rootView.findViewById(R.id.image_container);
        mExapandedImageView = rootView.findViewById(R.id.expanded_image);
        mExapandedImageLL = rootView.findViewById(R.id.expanded_image_ll);

        mShare = rootView.findViewById(R.id.share_tracker_image);
        mDownload = rootView.findViewById(R.id.download_tracker_image);

        // Both buttons act on the image currently enlarged (mImageDetail), so they are only
        // meaningful after an image has been zoomed.
        mShare.setOnClickListener(v -> {
            mActionType = 0;
            shareAndDownLoadImage(0);
        });
        mDownload.setOnClickListener(v -> {
            mActionType = 1;
            shareAndDownLoadImage(1);
        });
        // Hides the content icon and stores 1 under the tips flag, so later views start with the
        // icon hidden and the larger bottom margin.
        babyContent.setOnClickListener(v -> {
            toggleContentIcon(false);
            ContentSharedPrefHelper.getInstance().putInt("SHOW_GROWTH_TIPS", 1);
            mShowHideTipsListener.showHideTips(true);
        });
        // Three cases: content hidden globally gives no icon and no margin; a stored tips flag of
        // 0 shows the icon with no margin; any other value hides the icon and keeps a 40 dp
        // margin.
        if (PublicDefine.isHideBabyContent()) {
            babyContent.setVisibility(View.GONE);
            toggleMargin(0);
        } else if (ContentSharedPrefHelper.getInstance().getInt("SHOW_GROWTH_TIPS", -1) == 0) {
            babyContent.setVisibility(View.VISIBLE);
            toggleMargin(0);
        } else {
            babyContent.setVisibility(View.GONE);
            toggleMargin(40);
        }

        mGrowthImage = rootView.findViewById(R.id.tracking_profile);
        mGrowthBabySwitchSpinner = rootView.findViewById(R.id.baby_switch_spinner);
        mGrowthAdditionButton = rootView.findViewById(R.id.tracking_add);
        mGrowthBabyName = rootView.findViewById(R.id.baby_name);
        mGrowthTimeLineView = rootView.findViewById(R.id.tracker_timeline_view);
        mBabyGrowthRecyclerView = rootView.findViewById(R.id.tracker_dashboard_recyclerview);
        mSwipeRefreshView = rootView.findViewById(R.id.tracker_swipeview);
        mTrackerEmptyView = rootView.findViewById(R.id.tracker_empty_ll);
        TextView mTrackerTextTwo = rootView.findViewById(R.id.tracker_text_two);
        mPercentileInfo = rootView.findViewById(R.id.percentileinfo_ll);
        mPercentileText = rootView.findViewById(R.id.percentile_info_text);

        mTrackerEmptyView.setVisibility(View.GONE);
        mTrackerTextTwo.setText(BaseContext.getBaseContext().getString(R.string.tracker_text_two_growth));

        mGrowthAdditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowHideTipsListener.showHideTips(false);
                String babyProfileName = mBabyProfileNameIdList.get(mSelectedPosition).getName();
                String babyDateOfBirth = mBabyProfileNameIdList.get(mSelectedPosition).getDateOfBirth();
                // If the adapter has a first entry, it is handed to the add screen along with the
                // baby's name and birth date; otherwise only name and birth date are passed.
                if (mGrowthTimeLineAdapter.getItem(0) != null) {
                    mSwitchFragmentListener.onSwitchFragemnt(GrowthAddEditFragment.newInstance(mGrowthTimeLineAdapter.getItem(0), babyProfileName, babyDateOfBirth, false, null, null), true, "");
                } else {
                    mSwitchFragmentListener.onSwitchFragemnt(GrowthAddEditFragment.newInstance(babyProfileName, babyDateOfBirth), true, "");
                }
            }
        });

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mBabyGrowthRecyclerView.setLayoutManager(mLayoutManager);
        mGrowthTimeLineAdapter = new GrowthTimeLineAdapter(getActivity(), new GrowthTimeLineMenu() {
            @Override
            public void onMenuClick(int position, GrowthData data) {
                // Menu positions: 0 edits, 1 deletes, 2 remembers the entry and launches the
                // cropper, whose result is routed back through onActivityResult into
                // editGrowthData.
                if (position == 0) {
                    editGrowthData(data, null);
                } else if (position == 1) {
                    deleteGrowthData(data);
                } else if (position == 2) {
                    mGrowthEditData = data;
                    CropImage.activity().start(getContext(), GrowthDashBoardFragment.this);
                }
            }

            @Override
            public void onImageEnLargeClick(ImageView thumpView, ImageDetail imageDetails, Bitmap thumbBitmap) {
                // The enlarged image and its thumbnail are kept so the share/download buttons and
                // onBackPressed can act on them later.
                mImageDetail = imageDetails;
                mThumbImage = thumpView;
                mImageUploadUtil.zoomImageFromThumb(getActivity(), thumpView, mExapandedImageView, mExapandedImageLL, mContainer, mImageEnlargeContainer, imageDetails, thumbBitmap);
            }
        }, mImageUploadProgressListener.getProgressEpoch());
        mBabyGrowthRecyclerView.setAdapter(mGrowthTimeLineAdapter);
        // The timeline stays invisible until the first page of data arrives in onNext.
        mGrowthTimeLineView.setVisibility(View.INVISIBLE);
        mGrowthTimeLineAdapter.notifyDataSetChanged();
        loadImage();

        mViewGraphPattern = rootView.findViewById(R.id.tracker_view_pattern);
        mViewGraphPattern.setVisibility(View.INVISIBLE);
        mViewGraphPattern.setVisibility(View.VISIBLE);
        // The graph screen is opened for the profile selected at click time and added to the back
        // stack under TAG.
        mViewGraphPattern.setOnClickListener(v -> {
            mShowHideTipsListener.showHideTips(false);
            mSwitchFragmentListener.onSwitchFragemnt(GrowthGraphFragment.newInstance(mSelectedProfile.toString()), true, TAG);
        });

        mBabyGrowthRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Requests the next link block only when no request is pending, the end is not
                // reached, and the last visible row is within the buffer of the synced count.
                if (!isLoading && !isEndReached && lastVisibleItem >= (mImageSyncCount - mImageBufferCount)) {
                    updateLinkForNextImageDataSet();
                }
            }
        });

        mSwipeRefreshView.setColorSchemeResources(R.color.app_refreshview_color_1, R.color.app_refreshview_color_2,
                R.color.app_refreshview_color_3, R.color.app_refreshview_color_4);
        mSwipeRefreshView.setOnRefreshListener(() -> {
            // Refresh is honoured only after the current paged load has finished; otherwise the
            // spinner is stopped at once.
            if (isAllDataFetch) {
                Log.d(TAG, "User is refreshing. Loading all growthData");
                mSelectedProfile = UUID.fromString(CommonUtil.getStringValue(BaseContext.getBaseContext(),
                        "selected_profile"));

                // Defaults to cache; switches to network only when the refresh interval has passed
                // since the last network pull and internet is available, and then restarts that
                // interval.
                TrackerUtil.ResponseType responseType = TrackerUtil.ResponseType.CACHE_ONLY;

                if (System.currentTimeMillis() - mLastServerRefreshTime > NorleRaUtil.SERVER_PULL_TO_REFRESH_INTERVAL &&
                        TrackerUtil.isInternetAvailable()) {
                    responseType = TrackerUtil.ResponseType.NETWORK_ONLY;
                    mLastServerRefreshTime = System.currentTimeMillis();
                }
                if (mGrowthTimeLineAdapter != null) {
                    // The adapter is cleared first because the reload appends page by page from
                    // scratch.
                    mGrowthTimeLineAdapter.clearData();
                }

                getAllGrowthTimeLineData(mSelectedProfile.toString(), responseType, null);
            } else
                mSwipeRefreshView.setRefreshing(false);
        });
    }

    private void onGrowthDataChange() {
        // Event handling: the first true event after the initial load starts a cache reload and
        // marks a wait; events during that wait only set the pending flag, which resetDataChange
        // turns into one further reload.
        mGrowthViewModel.onGrowthDataChange().observe(this, datachange -> {
            LogUtil.d(TAG, "onResponse data in app" + datachange);
            if (datachange != null && datachange && mIsInitialDataLoad) {
                if (!mWaitForDataChange) {
                    Log.d(TAG, "AWSGrowthTrackerRepository data change from subscription first request");
                    mWaitForDataChange = true;
                    if (mGrowthTimeLineAdapter != null)
                        mGrowthTimeLineAdapter.clearData();
                    Log.d(TAG, "Growth data change from subscription load data");
                    getAllGrowthTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
                } else {
                    Log.d(TAG, "AWSGrowthTrackerRepository data change from subscription second concurrent request");
                    mIsPendingDataChange = true;
                }
            }
        });
    }


    private void loadImage() {
        // Shows the bitmap stored for the selected profile, falling back to the default growth
        // icon when none is stored.
        Bitmap bitmap = NorleRaUtil.loadImageFromStorage(mSelectedProfile.toString());
        if (null != bitmap) {
            mGrowthImage.setImageBitmap(bitmap);
        } else {
            mGrowthImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_growth_small));
        }
    }

    private void setUpBabySwitchSpinner() {
        // With no profiles nothing is set up, leaving the spinner and name label as laid out.
        if (mBabyProfileNameIdList == null || mBabyProfileNameIdList.size() <= 0) {
            return;
        }
        // Defaults to the first profile, then moves to the index whose id matches the stored
        // selected profile.
        mSelectedPosition = 0;
        // With two or more babies a spinner is shown; with one, a plain name label is shown
        // instead and no switching is possible.
        if (mBabyProfileNameIdList.size() > 1) {
            mGrowthBabySwitchSpinner.setVisibility(View.VISIBLE);
            mGrowthBabyName.setVisibility(View.GONE);

            ArrayAdapter<String> ageAdapter = new ArrayAdapter<>(getActivity(), R.layout.baby_switch_spinner,
                    R.id.baby_name_spinner);
            ageAdapter.setDropDownViewResource(R.layout.baby_switch_spinner);
            mGrowthBabySwitchSpinner.setAdapter(ageAdapter);
            int position = 0;
            for (BabyProfileNameIdData singleBabyProfile : mBabyProfileNameIdList) {
                ageAdapter.add(singleBabyProfile.getName());
                if (singleBabyProfile.getBabyProfileId().equals(mSelectedProfile)) {
                    mSelectedPosition = position;
                }
                position++;
            }
            ageAdapter.notifyDataSetChanged();
            // The selection is set before the listener is attached; if the spinner still reports
            // this position, the position check below skips a reload.
            mGrowthBabySwitchSpinner.setSelection(mSelectedPosition);
            toggleGrowthPatternButton();
            mGrowthBabySwitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mSelectedProfile = mBabyProfileNameIdList.get(position).getBabyProfileId();
                    loadImage();
                    // Persists the choice so later screens and a recreated fragment start on the
                    // same baby.
                    CommonUtil.setSettingValue(BaseContext.getBaseContext(),
                            "selected_profile", mSelectedProfile.toString());
                    // A real switch resets link paging to its first block of 100 and reloads the
                    // new baby's images and timeline, cache first.
                    if (position != mSelectedPosition) {
                        isFirstPageSyncDone = false;
                        isEndReached = false;
                        mImageSyncCount = 100;
                        if (mGrowthTimeLineAdapter != null) {
                            // Clear data when top baby profile is changed.
                            mGrowthTimeLineAdapter.clearData();
                        }
                        getAllGrowthImageData();
                        getAllGrowthTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_FIRST, null);

                    }
                    // Updated after the comparison above so it reflects the new baby for later
                    // lookups by position.
                    mSelectedPosition = position;
                    toggleGrowthPatternButton();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            mGrowthBabySwitchSpinner.setVisibility(View.GONE);
            mGrowthBabyName.setVisibility(View.VISIBLE);
            mGrowthBabyName.setText(mBabyProfileNameIdList.get(0).getName());
        }
    }

    private void getAllBabyProfileId() {

        // The query runs on the io scheduler and its result is delivered on the main thread, where
        // the views are touched.
        Disposable disposable = mBabyProfileViewModel.getAllProfileIdName()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(babyProfileNameIdData -> {
                    mBabyProfileNameIdList = babyProfileNameIdData;
                    // The spinner must be set up first because it fixes mSelectedPosition and
                    // mSelectedProfile, which the loads below use.
                    setUpBabySwitchSpinner();
                    if (mGrowthTimeLineAdapter != null) {
                        mGrowthTimeLineAdapter.clearData();
                    }
                    getAllGrowthImageData();
                    getAllGrowthTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_FIRST, null);
                    Log.d("subsc", "in baby profile call");
                    // Loads saved media only after the profile list is set, since it looks up the
                    // baby's name by position.
                    syncMediaStoreList();
                }, throwable -> Log.d(TAG, "Error:" + throwable.getMessage()));
        mCompositeDisposable.add(disposable);
    }


    private void getAllGrowthImageData() {
        // Fetch all Images
        if (mGrowthImageLiveData != null) {
            // Removes the previous profile's image observer so its updates can't overwrite the map
            // for the new profile.
            mGrowthImageLiveData.removeObservers(this);
        }
        mGrowthImageLiveData = mImageTrackerViewModel.getTrackerAllImageObservable(mSelectedProfile.toString(), "hubble_baby_growth_tracker");
        mGrowthImageLiveData.observe(this, new Observer<List<ImageTrackerData>>() {
            @Override
            public void onChanged(List<ImageTrackerData> imageTrackerData) {
                if (imageTrackerData != null) {
                    // The map is rebuilt from the full image list on every change, so entries
                    // whose images were removed disappear.
                    mGrowthImageMap.clear();
                    List<Integer> progressEpoch = mImageUploadProgressListener.getProgressEpoch();
                    for (ImageTrackerData trackerData : imageTrackerData) {
                        // An epoch that now has an image record is no longer uploading, so it is
                        // dropped from the in-progress list before the list is pushed back to the
                        // activity and the adapter.
                        progressEpoch.remove(Integer.valueOf(trackerData.getImage_epoch_id()));
                        mGrowthImageMap.put(Integer.valueOf(trackerData.getImage_epoch_id()), new ImageDetail(
                                trackerData.getThumbnail_link(), trackerData.getFile_link(),
                                trackerData.getImage_id(), Integer.valueOf(trackerData.getImage_epoch_id()),
                                Long.parseLong(trackerData.getLink_updated_at())));
                    }
                    mImageUploadProgressListener.setProgressEpochList(progressEpoch);
                    mGrowthTimeLineAdapter.setProgressList(mImageUploadProgressListener.getProgressEpoch());
                    mGrowthTimeLineAdapter.setGrowthImage(mGrowthImageMap);

                    // Covers the case where images arrive after timeline rows: the first link
                    // block is synced once both exist.
                    if (!isFirstPageSyncDone) {
                        updateLinkForFirstPageImageDataSet();
                    }
                }
            }
        });
    }

    private void getAllGrowthTimeLineData(String profileId, TrackerUtil.ResponseType type, String nextToken) {
        // Each call fetches up to 100 entries; a non-null nextToken continues the same query from
        // where the previous page ended.
        Observable<GrowthDataList> growthDataObservable =
                mGrowthViewModel.getGrowthDataForProfile(profileId,
                        false, 100, nextToken, type);
        if (growthDataObservable == null)
            return;
        // Only the first page resets state: marks the load unfinished, shows the refresh spinner
        // and clears the adapter's set.
        if (nextToken == null) {
            isAllDataFetch = false;
            mSwipeRefreshView.setRefreshing(true);
            mGrowthTimeLineAdapter.clearHashSet();
        }
        // The count is zeroed while loading and set to the final item count once the last page
        // arrives.
        SharedPrefUtil.getInstance().putInt("app_rating_tracker_count", 0);
        growthDataObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<GrowthDataList>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Each page's subscription joins the shared container so onDestroy disposes any
                // that are still running.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(GrowthDataList growthData) {
                mSwipeRefreshView.setRefreshing(false);
                // Pages delivered while the fragment is not visible are ignored, so a later load
                // must rebuild the list.
                if (isVisible()) {
                    if (growthData != null) {
                        mGrowthTimeLineView.setVisibility(View.VISIBLE);
                        mGrowthItem = growthData;
                        mTrackerEmptyView.setVisibility(View.GONE);
                        mGrowthTimeLineView.setVisibility(View.VISIBLE);
                        mBabyGrowthRecyclerView.setVisibility(View.VISIBLE);
                        for (BabyProfileNameIdData data : mBabyProfileNameIdList) {
                            // Finds the selected baby's profile to set the percentile info, birth
                            // date and gender on the adapter.
                            if (data.getBabyProfileId().toString().equalsIgnoreCase(mSelectedProfile.toString())) {
                                BabyAge babyAge = NorleRaUtil.getBabyAgeNow(data.getDateOfBirth());
                                // Percentile info shows only up to 24 months: 1 year 11 months
                                // gives 23 and shows it, 2 years 1 month gives 25 and hides it.
                                if (babyAge != null && (babyAge.getMonths() + (babyAge.getYears() * 12)) <= 24) {
                                    mPercentileInfo.setVisibility(View.VISIBLE);
                                    mPercentileText.setVisibility(View.VISIBLE);
                                } else {
                                    mPercentileInfo.setVisibility(View.GONE);
                                    mPercentileText.setVisibility(View.GONE);
                                }
                                // Also hides the info when the age can't be computed, a case the
                                // check above already handles.
                                if (babyAge == null) {
                                    mPercentileInfo.setVisibility(View.GONE);
                                    mPercentileText.setVisibility(View.GONE);
                                }
                                mGrowthTimeLineAdapter.setDob(data.getDateOfBirth());
                                // Gender is compared case-insensitively with "male"; any other
                                // value is treated as not male.
                                boolean isMale = data.getGender().equalsIgnoreCase("male");
                                mGrowthTimeLineAdapter.setGender(isMale);
                            }
                        }
                        mGrowthTimeLineAdapter.setGrowthData(mGrowthItem.getGrowthDataList());
                        // Requests the next page with the same response type, so one load runs as
                        // a chain of calls until the token comes back null.
                        if (growthData.getNextToken() != null) {
                            getAllGrowthTimeLineData(mSelectedProfile.toString(), type, growthData.getNextToken());
                        } else {
                            SharedPrefUtil.getInstance().putInt("app_rating_tracker_count", mGrowthTimeLineAdapter.getItemCount());
                            Log.d(TAG, " Total growth entries " + mGrowthTimeLineAdapter.getItemCount());
                            // After the last page, the first completed load enables subscription
                            // reloads and any queued change is processed.
                            if (!mIsInitialDataLoad) {
                                mIsInitialDataLoad = true;
                            }
                            resetDataChange();
                            isAllDataFetch = true;
                        }
                        // Covers the case where the timeline arrives after the images: the first
                        // link block is synced once rows exist.
                        if (!isFirstPageSyncDone) {
                            updateLinkForFirstPageImageDataSet();
                        }
                        // An empty page means there are no images to sync, so the first-page sync
                        // is marked done.
                        if (mGrowthItem.getGrowthDataList().size() == 0) {
                            // Mark sync as complete when there are zero items returned.
                            isFirstPageSyncDone = true;
                        }
                    } else {
                        // A null page ends the load like a final page, but without updating the
                        // item count or the initial-load flag.
                        isAllDataFetch = true;
                        resetDataChange();
                    }
                    if (mGrowthTimeLineAdapter.getItemCount() == 0) {
                        setNoDataView();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure ends the load so swipe-to-refresh works again and any queued change
                // reload still runs.
                e.printStackTrace();
                mSwipeRefreshView.setRefreshing(false);
                isAllDataFetch = true;
                resetDataChange();
                if (mGrowthTimeLineAdapter.getItemCount() == 0) {
                    setNoDataView();
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Reset data change here
     */
    private void resetDataChange() {
        // Clears the wait; if another change arrived meanwhile, starts exactly one more cache
        // reload and keeps the wait set until that reload ends.
        mWaitForDataChange = false;
        if (mIsPendingDataChange) {
            mIsPendingDataChange = false;
            mWaitForDataChange = true;
            if (mGrowthTimeLineAdapter != null)
                mGrowthTimeLineAdapter.clearData();
            getAllGrowthTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
        }
    }

    /**
     * Replaces the list with the empty-state view and hides percentile info, which has no meaning
     * without entries.
     */
    private void setNoDataView() {
        mBabyGrowthRecyclerView.setVisibility(View.GONE);
        mGrowthTimeLineView.setVisibility(View.GONE);
        mTrackerEmptyView.setVisibility(View.VISIBLE);
        mPercentileInfo.setVisibility(View.GONE);
        mPercentileText.setVisibility(View.GONE);
    }

    private void deleteGrowthData(GrowthData data) {
        // The delete result arrives as LiveData observed with the fragment as owner; nothing
        // changes locally unless it reports success.
        mGrowthViewModel.deleteGrowthItem(data.getmProfileId(), data.getmEpochValue()).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                if (isSuccess) {
                    ImageDetail detail = mGrowthImageMap.get(data.getmEpochValue());
                    // If the entry had an image, the image is deleted through the repository, its
                    // cached file is removed, and its map entry is dropped.
                    if (detail != null) {
                        ImageTrackerRepository.getInstance(getActivity().getApplication()).deleteImage(HubbleApplication.AppConfig.getString("string_PortalToken", ""),
                                detail.getImageId());
                        // Delete from cache to ensure the change in image is reflected
                        TrackerUtil.deleteFromLocal(TrackerUtil.getFileName(data.getmProfileId(), data.getmEpochValue(), 1),
                                ImageCacheNameList.getInstance().getmFeedingImageCacheNameList());
                        mGrowthImageMap.remove(data.getmEpochValue());
                    }
                    // Removes the entry from the last loaded page; the adapter count below decides
                    // whether the empty view is shown.
                    mGrowthItem.getGrowthDataList().remove(data);

                    if (mGrowthTimeLineAdapter.getItemCount() == 0) {
                        setNoDataView();
                    }
                    CRMEventManager.getInstance().trackNorleRaEvent(203, null, null);
                }
            }
        });
    }

    /**
     * Entry whose menu started a crop; onActivityResult opens the editor for it with the cropped
     * image URI.
     */
    private GrowthData mGrowthEditData;

    private void editGrowthData(GrowthData data, String uri) {
        mShowHideTipsListener.showHideTips(false);
        String babyProfileName = mBabyProfileNameIdList.get(mSelectedPosition).getName();
        String babyDateOfBirth = mBabyProfileNameIdList.get(mSelectedPosition).getDateOfBirth();
        ImageDetail editImageDetail = null;
        // The edit screen receives the entry's image details if it has any, and the cropped image
        // URI when called from onActivityResult, otherwise null.
        if (mGrowthImageMap.containsKey(data.getmEpochValue())) {
            editImageDetail = mGrowthImageMap.get(data.getmEpochValue());
        }
        mSwitchFragmentListener.onSwitchFragemnt(GrowthAddEditFragment.newInstance(data, babyProfileName, babyDateOfBirth, true, editImageDetail, uri), true, "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Deletes internal files stored under the selected baby's name when the view is destroyed;
        // skipped if no profiles were loaded.
        if (mBabyProfileNameIdList != null && mBabyProfileNameIdList.size() > 0)
        mImageUploadUtil.deleteInternalFiles(requireContext(),
                mBabyProfileNameIdList.get(mSelectedPosition).getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops any running profile or timeline page chain so no callback touches the
        // destroyed views.
        mCompositeDisposable.dispose();
        mGrowthTimeLineAdapter.clearData();
        mGrowthTimeLineAdapter = null;
        mBabyGrowthRecyclerView = null;
        // Clears the activity's in-progress upload list so a later instance doesn't show stale
        // upload state.
        mImageUploadProgressListener.setProgressEpochList(new ArrayList<>());
    }

    /**
     * show true displays the icon with a scale-up animation and no bottom margin; false hides it
     * with a scale-down animation and a 40 dp margin.
     */
    public void toggleContentIcon(boolean show) {
        if (show) {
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
            Animation scaleUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
            babyContent.startAnimation(scaleUpAnimation);
        }
    }

    private void showScaleDownAnimation() {
        if (getActivity() != null) {
            Animation scaleDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down);
            babyContent.startAnimation(scaleDownAnimation);
        }
    }

    private void toggleMargin(int dimen) {
        if (getActivity() == null)
            return;
        // Zero is applied directly; any other value is treated as dp and converted to pixels.
        int newDimen = dimen;
        if (newDimen != 0)
            newDimen = CommonUtil.convertDpToPixels(dimen, getActivity());
        // Assumes the recycler's parent sits inside a FrameLayout; only its bottom margin is
        // changed.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerViewParent.getLayoutParams();
        params.setMargins(0, 0, 0, newDimen);
        recyclerViewParent.setLayoutParams(params);
    }

    private void toggleGrowthPatternButton() {
        // The birth date is parsed as day-month-year and reformatted to year-month-day so Joda's
        // DateTime.parse can read it.
        String dateOfBirth = mBabyProfileNameIdList.get(mSelectedPosition).getDateOfBirth();
        try {
            DateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            Date date = format.parse(dateOfBirth);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String dob = dateFormat.format(date);
            DateTime now = DateTime.now();
            DateTime widgetAsOfDate = DateTime.parse(dob);
            // monthsBetween counts whole months only, so a baby must be at least 25 full months
            // old for the graph button to be hidden.
            Months months = Months.monthsBetween(widgetAsOfDate, now);
            if (mViewGraphPattern != null) {
                if (months.getMonths() > 24) {
                    mViewGraphPattern.setVisibility(View.GONE);
                } else {
                    mViewGraphPattern.setVisibility(View.VISIBLE);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Refreshes links for the next block of up to 100 rows, starting at mImageSyncCount. E.g. with
     * 230 rows and a sync count of 100 the block is rows 100 to 200. On the next call 230 is less
     * than 300, so the end is clamped to size and isEndReached stops further scroll triggers.
     */
    private void updateLinkForNextImageDataSet() {
        List<GrowthData> growthDataList = mGrowthTimeLineAdapter.getGrowthDataList();
        // Runs only when there are more rows than already synced; otherwise the end is marked and
        // scrolling stops triggering requests.
        if (growthDataList.size() > mImageSyncCount) {
            int tmpImageSyncCount = mImageSyncCount + 100;
            if (growthDataList.size() < tmpImageSyncCount) {
                tmpImageSyncCount = growthDataList.size();
                isEndReached = true;
            }
            List<UUID> fetchList = shortListImageIds(growthDataList.subList(mImageSyncCount, tmpImageSyncCount));
            // The synced count is advanced before the request, which moves the scroll trigger 100
            // rows further down.
            mImageSyncCount = tmpImageSyncCount;
            isLoading = false;
            updateLink(fetchList);
        } else {
            isEndReached = true;
        }
    }

    /**
     * Can be reached from both the image callback and the timeline callback. Whichever first sees
     * a non-empty adapter list does the sync, and isFirstPageSyncDone keeps the other from
     * repeating it. The range covers the first 100 rows, or all rows for shorter lists.
     */
    private void updateLinkForFirstPageImageDataSet() {
        List<GrowthData> growthDataList = mGrowthTimeLineAdapter.getGrowthDataList();
        // Returns without marking the sync done when there are no rows yet, so a later image or
        // timeline callback can try again.
        if (growthDataList != null && growthDataList.size() > 0) {
            isFirstPageSyncDone = true;
            int imageSyncCount = 100;
            if (growthDataList.size() < 100) {
                imageSyncCount = growthDataList.size();
            }
            // Takes rows 0 to 99, or all rows when fewer than 100; with 37 rows the range is 0 to
            // 37.
            updateLink(shortListImageIds(mGrowthTimeLineAdapter.getGrowthDataList().subList(0, imageSyncCount)));
        }
    }

    /**
     * Shortlists the image ids whose links are older than the expiry limit,
     * to avoid unnecessary hits to the server to update image links.
     */
    private List<UUID> shortListImageIds(List<GrowthData> fetchList) {
        List<UUID> imageIds = new ArrayList<>();
        for (GrowthData data : fetchList) {
            ImageDetail imageDetail = mGrowthImageMap.get(data.getmEpochValue());
            // If link is older than the expiry limit, update it.
            if (imageDetail != null && (System.currentTimeMillis() - imageDetail.getImageLinkFetchedAt()) >= ImageUploadUtil.LINK_EXPIRY_LIMIT) {
                imageIds.add(imageDetail.getImageId());
            }
        }
        return imageIds;
    }

    private void updateLink(List<UUID> imageIdList) {
        // With no stale links nothing is sent to the server.
        if (imageIdList.size() > 0) {
            mImageTrackerViewModel.updateImageLinkFromServer(apiKey,
                    "hubble_baby_growth_tracker", imageIdList.toArray(new UUID[imageIdList.size()])).observe(this, new Observer<List<ImageTrackerData>>() {
                @Override
                public void onChanged(List<ImageTrackerData> imageTrackerData) {
                    if (imageTrackerData != null && imageTrackerData.size() > 0) {
                        for (ImageTrackerData trackerData : imageTrackerData) {
                            mGrowthImageMap.put(Integer.valueOf(trackerData.getImage_epoch_id()), new ImageDetail(
                                    trackerData.getThumbnail_link(), trackerData.getFile_link(),
                                    trackerData.getImage_id(), Long.parseLong(trackerData.getLink_updated_at())));
                        }
                        // The whole map is handed back to the adapter so rows show the new links.
                        mGrowthTimeLineAdapter.setGrowthImage(mGrowthImageMap);
                    }
                }
            });
        }
    }

    private void shareAndDownLoadImage(int actionType) {
        // Below Android M no runtime permission is needed; from M, storage permission is checked
        // only when the SDK check reports 28 or lower.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), getContext(), mSwitchFragmentListener.getRootLayout(),
                    mSelectedProfile.toString(), mImageDetail.getmEpochValue(),
                    2, mImageDetail.getImage(), actionType, mScopedStorageViewModel, downloadedMediaFilesName, downloadedMediaList);
        } else if (!PublicDefine.isSdkHigherThan28() &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // Permission is missing, so it is requested first; the action resumes in
            // onRequestPermissionsResult using mActionType.
            checkWriteExternalStoragePermission();
        } else {
            mImageUploadUtil.downloadAndShareImage( mBabyProfileNameIdList.get(mSelectedPosition).getName(), getContext(), mSwitchFragmentListener.getRootLayout(),
                    mSelectedProfile.toString(), mImageDetail.getmEpochValue(),
                    2, mImageDetail.getImage(), actionType, mScopedStorageViewModel, downloadedMediaFilesName, downloadedMediaList);
        }
    }

    /**
     * Checks the write external storage permission on SDK 28 and lower.
     * If the permission is missing, shows a rationale dialog when needed, else requests the permission.
     */
    private void checkWriteExternalStoragePermission() {
        if (!PublicDefine.isSdkHigherThan28() &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_DENIED) {
            // If the user has denied before, a rationale dialog is shown and its positive button
            // requests the permission; otherwise the request is made directly.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PublicDefine.showPermissionMessageDialog(getActivity(), getResources().getString(R.string.write_permission_string),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4114);
                            }
                        }, null);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4114);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
        // Only results for this fragment's request code with at least one result are handled; the
        // first result is for the storage permission.
        if (requestCode == 4114 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant, repeats the share or download the user chose earlier, using the
                // stored action type.
                mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), getContext(), mSwitchFragmentListener.getRootLayout(),
                        mSelectedProfile.toString(), mImageDetail.getmEpochValue(),
                        2, mImageDetail.getImage(), mActionType, mScopedStorageViewModel, downloadedMediaFilesName, downloadedMediaList);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denial with no rationale to show means further prompts won't appear, so a
                // snackbar offers a link to the app's settings instead.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (mSwitchFragmentListener.getRootLayout() != null)
                        PublicDefine.showSnackBar(getContext(), mSwitchFragmentListener.getRootLayout(),
                                getResources().getString(R.string.modify_app_settings), getResources().getString(R.string.modify),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                    }
                                });
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Collapses an enlarged image back into its thumbnail and consumes the back press;
        // otherwise returns false so the host handles it.
        if (mImageEnlargeContainer.getVisibility() == View.VISIBLE) {
            mImageUploadUtil.zoomThumbFromImage(mThumbImage, mExapandedImageLL, mContainer, mImageEnlargeContainer);
            return true;
        } else
            return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results with request code 203 are read as crop results; only a successful crop opens
            // the editor for the entry saved in mGrowthEditData.
            case 203:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        editGrowthData(mGrowthEditData, result.getUri().toString());
                        break;
                    }
                }
                break;
        }
    }

    public void syncMediaStoreList() {
        if (mBabyProfileNameIdList == null || mBabyProfileNameIdList.size() <= 0) {
            return;
        }
        // Load media store data
        String profileName = mBabyProfileNameIdList.get(mSelectedPosition).getName();
        mScopedStorageViewModel.getGalleryFiles(profileName);
        // The observer is tied to the view lifecycle, so it stops with the view; an empty result
        // leaves the previous list and names unchanged.
        mScopedStorageViewModel.getGalleryFilesMutableLiveData().observe(getViewLifecycleOwner(), mediaList -> {
            if (mediaList.size() != 0) {
                downloadedMediaList.clear();
                downloadedMediaList.addAll(mediaList);
                // The name set is rebuilt from the same list so names and media stay in step.
                downloadedMediaFilesName.clear();
                for (Media media : mediaList) {
                    downloadedMediaFilesName.add(media.getName());
                }
            }
        });
    }

}
