/*
 * Runs the feeding dashboard screen. The top is a quick-track panel that times left and right
 * breastfeeding or bottle sessions, or records solid foods. Below it is a timeline of saved
 * feedings with their images, fetched in pages. Each time a session starts, pauses or is reset,
 * the timer state for the selected baby profile is written to FeedingTrackerProperty, so onResume
 * and a profile switch can rebuild a running session through setUpRunningTrackerView. A successful
 * saveFeeding reloads the timeline through getAllFeedingTimeLineData, which requests pages one
 * after another by next token; change events from FeedingViewModel are merged through the
 * mWaitForDataChange and mIsPendingDataChange flags. Image links are cached per feeding epoch in
 * mFeedingImageMap and refreshed in blocks of 100 entries as the list scrolls; the enlarge, share
 * and download actions read from this map.
 */
package com.jalbebex.norlera.feeding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.jalbebex.norlera.notification.FeedingTrackerJobService;
import com.jalbebex.norlera.rulerpicker.RulerValuePicker;
import com.jalbebex.norlera.rulerpicker.RulerValuePickerListener;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.FeedingTrackerProperty;
import com.jalbebex.norlera.util.ModifyActionbar;
import com.jalbebex.norlera.util.ModifyFeedingSettings;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.ShowHideTipsListener;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.norlera.widget.FeedingWidgetDataUpdateScheduler;
import com.jalbebex.norlera.widget.FeedingWidgetUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileNameIdData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.norlera.feedingtracker.FeedingDataList;
import com.jalbebex.framework.norlera.feedingtracker.FeedingViewModel;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerData;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerRepository;
import com.jalbebex.framework.norlera.imagetracker.viewmodel.ImageTrackerViewModel;
import com.jalbebex.framework.norlera.notification.NorleRaScheduler;
import com.jalbebex.framework.norlera.notification.SchedulerFactory;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * This class defines the layout and functionality related use of feeding tracker timeline related view
 */
public class FeedingDashboardFragment extends Fragment implements View.OnClickListener, OnBackPressed {

    /**
     * Used as the log tag and as the back stack tag passed when switching to the graph screen.
     */
    private final String TAG = FeedingDashboardFragment.class.getName();

    /**
     * Set in onAttach and used for the spinner adapter, snackbars and permission checks, so those
     * calls expect the fragment to be attached.
     */
    private Context mContext;

    private BabyProfileViewModel mBabyProfileViewModel;

    private FeedingViewModel mFeedingViewModel;

    private ImageTrackerViewModel mImageTrackerViewModel;
    /**
     * Kept so getAllFeedingImageData can remove the previous profile's observer before attaching a
     * new one; otherwise two profiles' image lists would both write into mFeedingImageMap.
     */
    private LiveData<List<ImageTrackerData>> mImageLiveData;

    /**
     * Loaded from the stored "selected_profile" setting, changed by the baby spinner and written
     * back there; every FeedingTrackerProperty key and every data query in this class is built
     * from it.
     */
    private UUID mSelectedProfile;

    private TextView mQuickTrackView;

    private RelativeLayout mQuickTrackParentView;

    private RelativeLayout mImageEnlargeContainer;

    private LinearLayout mTrackerEmptyView;

    private Button mLeft;

    private Button mRight;

    private Button mPause;

    private Button mDone;

    private Button mBottle;

    private Button mMotherFeedingSave;

    private Button mMotherFeedingCancel;

    private Button mBsCancel;

    private Button mBsSave;

    private ImageView mDownload;

    private RadioButton mBreastMilk;

    private RadioButton mFormulaMilk;

    private Button mSolid;

    private LinearLayout mFeedingSolidll;

    private LinearLayout mFeedingBottleSolidSubmitll;

    private LinearLayout mFeedingBottlePauseDone;

    private LinearLayout mFeedingBottleSave;

    private FrameLayout mContainer;

    private FrameLayout mParentRecyclerView;

    private ImageView mViewGraphPattern;

    private FrameLayout mFeedingDynamicll;

    private ImageButton mFruit;

    private ImageButton mCereal;

    private ImageButton mVeggies;

    private ImageButton mMeat;

    private ImageButton mRice;

    private ImageButton mJuice;

    private ImageButton mBread;

    private ImageButton mDairy;

    private ImageButton mFish;

    private ImageButton mOther;

    private ImageButton mLike;

    private ImageButton mHate;

    private ImageButton mAllergic;

    private Chronometer mTrackTimeView;

    private TextView mLeftDurationText;

    private TextView mRightDurationText;

    private Chronometer mLeftDuration;

    private Chronometer mRightDuration;

    private View mFeedingTimeLineView;

    private RecyclerView mBabyFeedingRecyclerView;

    /**
     * Created once in initialize and set to null in onDestroy; most methods read its item count to
     * decide between the timeline and the empty view.
     */
    private FeedingTimelineAdapter mFeedingTimeLineAdapter;

    private TextView mQuantity;

    private SwipeRefreshLayout mSwipeRefreshView;

    /**
     * Holds the profile and paging subscriptions so onDestroy can dispose all of them at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Replaced by each FeedingDataList delivered in onNext of getAllFeedingTimeLineData. Its first
     * and second entries supply the latest feeding times passed to the add and edit screens and
     * returned by getLastTime.
     */
    private FeedingDataList mFeedingItem = new FeedingDataList();

    /**
     * Keyed by the feeding's epoch in seconds as an Integer. FeedingData.getEpochValue() boxes to
     * Integer, so map lookups with it find these keys. Rebuilt by the image observer and patched
     * entry by entry by updateLink.
     */
    private Map<Integer, ImageDetail> mFeedingImageMap = new HashMap<>();

    /**
     * Elapsed milliseconds of a paused side or bottle session, taken from chronometer bases; zero
     * means nothing is banked for that timer.
     */
    private long mLeftElapsedTime = 0;
    private long mRightElapsedTime = 0;
    private long mBottleElapsedTime = 0;
    /**
     * Wall clock time of the last pull-to-refresh that went to the network, used to space network
     * pulls by SERVER_PULL_TO_REFRESH_INTERVAL.
     */
    private long mLastServerRefreshTime = 0;

    /**
     * Last settled ruler value in the unit shown on the ruler; a value of exactly zero blocks
     * saveBottleFeedingData.
     */
    private float mMilkQuantity;

    /**
     * Only the value "metric" (any case) switches the bottle ruler to millilitres; any other value
     * uses ounces.
     */
    private String mUnitPref = "standard";

    /**
     * Decides which branch the shared cancel and save buttons take in onClick; NONE means no
     * session is set up.
     */
    private NorleRaUtil.TrackingType mTrackingType;

    /**
     * Never reassigned in this class, so every bottle save uses the Bottle food type.
     */
    private String mMilkType = NorleRaUtil.FoodType.Bottle.toString();

    /**
     * Updated by the breast and formula radio buttons. addQuickTrackViewBottle does not reset it,
     * so the last choice carries into the next bottle session.
     */
    private String mMilkSubType = NorleRaUtil.FoodSubType.FormulaMilk.toString();

    /**
     * Unit label passed to the volume formatter; set to "ml" when the metric ruler is built.
     */
    String mLengthUnit = "oz";

    private RulerValuePicker mMilkQuantityView;

    /**
     * Food subtypes in the order they were tapped; saveSolidFeedingData joins them with commas,
     * and resetQuickView uses them to clear the matching buttons.
     */
    private List<String> mSolidList = new ArrayList<>();

    private String mSolidType;
    /**
     * One of the three reaction strings set by the like, hate and allergic buttons; null when none
     * is chosen, and saved as is.
     */
    private String mReaction;

    private List<BabyProfileNameIdData> mBabyProfileNameIdList;

    /**
     * Index into mBabyProfileNameIdList of the shown baby; all getName and getDateOfBirth lookups
     * in this class go through it.
     */
    private int mSelectedPosition;

    private Spinner mFeedingBabySwitchSpinner;

    private TextView mFeedingBabyName;

    private CircleImageView mFeedingImage;

    private ImageView mShare;

    private ImageView babyContent;

    /**
     * Each side and the bottle use the same three states: 0 idle, 1 running (button reads pause)
     * and 2 paused (button reads resume).
     */
    private int mLeftTrackingState = 0;

    private int mRightTrackingState = 0;

    private int mBottleTrackingState = 0;

    /**
     * Taken from the "show_view_type" argument. 200 opens the solid view and 100 opens the bottle
     * view with a preset time; while it is 100, onResume and profile switches skip the quick-track
     * reset. A successful save sets it back to 0.
     */
    private int mFeedingWidgetGoTo = 0;

    /**
     * Elapsed bottle milliseconds passed in through newInstance; the bottle chronometer starts
     * from it when the widget path opens the bottle view.
     */
    private long mBottleTime = 0;

    private boolean isLoading = false;

    /**
     * Set once updateLinkForNextImageDataSet runs out of timeline entries, which stops further
     * link refreshes on scroll until a profile switch clears it.
     */
    private boolean isEndReached = false;

    /**
     * True once the first block of up to 100 entries has had its image links checked; both the
     * image observer and the paging code test it so the check runs once per profile.
     */
    private boolean isFirstPageSyncDone = false;

    /**
     * True while a refresh started by a data change is running; a second change that arrives
     * meanwhile only sets mIsPendingDataChange.
     */
    private boolean mWaitForDataChange = false;

    private boolean mIsPendingDataChange = false;

    /**
     * Number of timeline entries, counted from the top, whose image links have been checked. With
     * the buffer of 50, the next block is fetched once the last visible position reaches 100 - 50
     * = 50.
     */
    private int mImageSyncCount = 100;

    private int mImageBufferCount = 50;

    /**
     * Read from app config once per instance and sent with every image link refresh request.
     */
    private String apiKey = HubbleApplication.AppConfig.getString("string_PortalToken", "");

    private ImageUploadUtil mImageUploadUtil;

    /**
     * False until one full paging run of the current view finishes; data-change events are ignored
     * until then.
     */
    private boolean mIsInitialDataLoad = false;

    private ShowHideTipsListener mShowHideTipsListener;

    /**
     * 0 for share and 1 for download, kept so onRequestPermissionsResult can retry the same action
     * after a grant.
     */
    private int mActionType;

    /**
     * This hashset stores image MediaStore filenames.
     */
    private Set<String> downloadedMediaFilesName = new HashSet<>();

    /**
     * This list stores downloaded medias from MediaStore api.
     */
    private List<Media> downloadedMediaList = new ArrayList<>();

    /**
     * Activity-scoped view model that lists the baby's gallery files; its results fill the two
     * download lookup fields above.
     */
    private ScopedStorageViewModel mScopedStrorageViewModel;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FeedingDashboardFragment() {

    }


    //For expaned Imageview
    private ImageView mExapandedImageView;
    /**
     * Container for the enlarged image, passed to both zoom calls.
     */
    private LinearLayout mExapandedImageLL;
    /**
     * Image last opened in the enlarged view; share and download act on it.
     */
    private ImageDetail mImageDetail;
    /**
     * Thumbnail the enlarged image grew from, used to zoom back in onBackPressed.
     */
    private View mThumbImage;
    /**
     * Row whose image is being cropped; onActivityResult opens it in the edit screen and onResume
     * clears it.
     */
    private FeedingData mFeedingEditData;

    /**
     * This method is return new Fragment instance
     *
     * @return
     */
    public static Fragment newInstance() {
        // An empty bundle still gives getArguments a non-null value, so onCreate reads 0 for both
        // the view type and the bottle time.
        Fragment fragment = new FeedingDashboardFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The time is in elapsed-realtime milliseconds: passing 100 and 90000 opens the bottle view
     * with its chronometer already at 1:30.
     */
    public static Fragment newInstance(int defaul, long time) {
        Fragment fragment = new FeedingDashboardFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("bottle_feeding_time", time);
        bundle.putInt("show_view_type", defaul);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view models are scoped to the activity, so their state is shared with other
        // fragments of the same activity.
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            mBabyProfileViewModel = ViewModelProviders.of(getActivity()).get(BabyProfileViewModel.class);
        }
        mFeedingViewModel = ViewModelProviders.of(getActivity()).get(FeedingViewModel.class);
        mImageTrackerViewModel = ViewModelProviders.of(getActivity()).get(ImageTrackerViewModel.class);
        // UUID.fromString throws IllegalArgumentException if the stored setting is not a valid
        // UUID, so a profile must be selected before this screen opens.
        mSelectedProfile = UUID.fromString(CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile"));
        mUnitPref = SDKSharedPreferenceHelper.getInstance().getString("unit_pref", "standard");

        // These values are used in initialize, which runs later from onCreateView, so they must be
        // read here first.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFeedingWidgetGoTo = bundle.getInt("show_view_type");
            mBottleTime = bundle.getLong("bottle_feeding_time");
        }

        mImageUploadUtil = new ImageUploadUtil();

        // Registered with the fragment as owner rather than the view, so the observer stays active
        // across view re-creation until the fragment is destroyed.
        onFeedingDataChange();

        mScopedStrorageViewModel = new ViewModelProvider(getActivity()).get(ScopedStorageViewModel.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the framework adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.feeding_tracker_dashboard, container, false);
        initialize(view);
        // Cleared on each new view so change events are ignored until this view's first full load
        // ends in getAllFeedingTimeLineData.
        mIsInitialDataLoad = false;
        // Starts the chain profile list, spinner, image observer, timeline paging and gallery
        // sync.
        getAllBabyProfileId();
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Each cast throws ClassCastException unless the host activity implements all five
        // listener interfaces.
        mSwitchFragmentListener = (SwitchFragmentListener) context;
        mModifyActionbar = (ModifyActionbar) context;
        mModifyFeedingSettings = (ModifyFeedingSettings) context;
        mShowHideTipsListener = (ShowHideTipsListener) context;
        mImageUploadProgressListener = (ImageUploadProgressListener) context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the listeners, though onAttach has already set them from the context.
        if (mModifyActionbar != null) {
            mModifyActionbar.showHideSave(View.GONE);
        }
        if (mModifyFeedingSettings != null) {
            mModifyFeedingSettings.showHideReminder(View.VISIBLE);
        }

        if (mShowHideTipsListener != null) {
            mShowHideTipsListener.showHideTips(true);
        }
        mBabyFeedingRecyclerView.setVisibility(View.VISIBLE);
        mFeedingTimeLineView.setVisibility(View.VISIBLE);

        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Feeding Dashboard");

        // A non-zero stored tracker type means a session for this baby was running or paused when
        // the screen was left, so the panel is expanded and the timers rebuilt from
        // FeedingTrackerProperty.
        if(FeedingTrackerProperty.getInstance().getFeedingTrackerType(mSelectedProfile.toString()) != 0){
            expandQuickTrack();
            Log.d("testright","setUpRunningTrackerView before onresume "+mSelectedProfile.toString());
            setUpRunningTrackerView(FeedingTrackerProperty.getInstance().getFeedingTrackerType(mSelectedProfile.toString()));
        }else{
            // The widget bottle path is excluded so the bottle view built in initialize is not
            // replaced by the default quick-track layout.
            if(mFeedingWidgetGoTo != 100){
                resetQuickTrackView();
            }
        }

        mFeedingEditData = null;

        // Refreshes the gallery list of the shown baby so share and download can see files saved
        // while the screen was away.
        if(mBabyProfileNameIdList != null && mBabyProfileNameIdList.size() != 0) {
            mScopedStrorageViewModel.getGalleryFiles(mBabyProfileNameIdList.get(mSelectedPosition)
                    .getName());
        }
    }

    /**
     * This method init the related object and attached listener
     *
     * @param view
     */
    private void initialize(View view) {
        if (null != getActivity()) {
            // The title view belongs to the activity's toolbar, so it is only found while attached
            // and may be absent.
            TextView title = getActivity().findViewById(R.id.feeding_toolbar_title);
            if (null != title) {
                title.setText(getResources().getString(R.string.feeding_tracker_msg));
            }
        }

        mContainer = (FrameLayout) view.findViewById(R.id.container);
        mParentRecyclerView = view.findViewById(R.id.recycler_view_parent);
        babyContent = view.findViewById(R.id.baby_content);
        // Tapping the content icon hides it, stores 1 so it stays hidden on later visits, and
        // shows the tips again.
        babyContent.setOnClickListener(v -> {
            toggleContentIcon(false);
            ContentSharedPrefHelper.getInstance().putInt("SHOW_FEEDING_TIPS", 1);
            mShowHideTipsListener.showHideTips(true);
        });

        // Margin rule: when the content icon is hidden by configuration or shown, the list gets no
        // bottom margin; otherwise it gets 40dp.
        if(PublicDefine.isHideBabyContent()){
            babyContent.setVisibility(View.GONE);
            toggleMargin(0);
        }else if(ContentSharedPrefHelper.getInstance().getInt("SHOW_FEEDING_TIPS", -1) == 0) {
            babyContent.setVisibility(View.VISIBLE);
            toggleMargin(0);
        }else{
            babyContent.setVisibility(View.GONE);
            toggleMargin(40);
        }

        mExapandedImageView = (ImageView) view.findViewById(R.id.expanded_image);
        mExapandedImageLL = (LinearLayout) view.findViewById(R.id.expanded_image_ll);
        mShare = view.findViewById(R.id.share_tracker_image);
        mDownload = view.findViewById(R.id.download_tracker_image);
        mFeedingImage = (CircleImageView) view.findViewById(R.id.tracking_profile);
        mFeedingBabySwitchSpinner = (Spinner) view.findViewById(R.id.baby_switch_spinner);
        mFeedingBabyName = (TextView) view.findViewById(R.id.baby_name);
        mFeedingTimeLineView = view.findViewById(R.id.tracker_timeline_view);
        mBabyFeedingRecyclerView = (RecyclerView) view.findViewById(R.id.tracker_dashboard_recyclerview);
        mQuickTrackParentView = (RelativeLayout) view.findViewById(R.id.quick_track_parent_rl);
        mImageEnlargeContainer = (RelativeLayout)view.findViewById(R.id.image_container);
        mQuickTrackView = (TextView) view.findViewById(R.id.quick_track_view);
        mTrackTimeView = view.findViewById(R.id.feeding_timer_text);
        mLeftDuration = view.findViewById(R.id.left_duration);
        mRightDuration = view.findViewById(R.id.right_duration);
        mLeftDurationText = view.findViewById(R.id.left_duration_text);
        mRightDurationText = view.findViewById(R.id.right_duration_text);

        mFeedingSolidll = (LinearLayout) view.findViewById(R.id.feeding_solid_detail_ll);
        mFeedingBottleSolidSubmitll = (LinearLayout) view.findViewById(R.id.feeding_bs_save);
        mFeedingDynamicll = (FrameLayout) view.findViewById(R.id.feeding_quick_dynamic_fl);
        mBsCancel = (Button) view.findViewById(R.id.feeding_bs_cancel_btn);
        mBsSave = (Button) view.findViewById(R.id.feeding_bs_save_btn);
        mTrackerEmptyView = (LinearLayout) view.findViewById(R.id.tracker_empty_ll);

        // Replaces the empty-state text with the feeding-specific message.
        TextView textView = (TextView) view.findViewById(R.id.tracker_text_two);
        textView.setText(BaseContext.getBaseContext().getString(R.string.tracker_text_two_feed));

        /**
         * These line of code is a must and should be done first in the whole sequence of the method call.
         */
        addQuickTrackView();
        // This call works on the buttons and chronometers that addQuickTrackView has just bound;
        // if the order were reversed it would dereference null fields.
        switchToQuickTrackingView();
        // The panel starts collapsed; expandQuickTrack shows it when a session or widget request
        // needs it.
        mQuickTrackParentView.setVisibility(View.GONE);
        view.findViewById(R.id.tracking_add).setOnClickListener(this);
        mQuickTrackView.setOnClickListener(this);

        mFruit = (ImageButton) view.findViewById(R.id.fruit);
        mCereal = (ImageButton) view.findViewById(R.id.cereal);
        mVeggies = (ImageButton) view.findViewById(R.id.veggies);
        mMeat = (ImageButton) view.findViewById(R.id.meat);
        mRice = (ImageButton) view.findViewById(R.id.rice);
        mJuice = (ImageButton) view.findViewById(R.id.juice);
        mBread = (ImageButton) view.findViewById(R.id.bread);
        mDairy = (ImageButton) view.findViewById(R.id.dairy);
        mFish = (ImageButton) view.findViewById(R.id.fish);
        mOther = (ImageButton) view.findViewById(R.id.other);
        mLike = (ImageButton) view.findViewById(R.id.like);
        mHate = (ImageButton) view.findViewById(R.id.hate);
        mAllergic = (ImageButton) view.findViewById(R.id.allergic);

        mShare.setOnClickListener(this);
        mDownload.setOnClickListener(this);
        mFruit.setOnClickListener(this);
        mCereal.setOnClickListener(this);
        mVeggies.setOnClickListener(this);
        mMeat.setOnClickListener(this);
        mRice.setOnClickListener(this);
        mJuice.setOnClickListener(this);
        mBread.setOnClickListener(this);
        mDairy.setOnClickListener(this);
        mFish.setOnClickListener(this);
        mOther.setOnClickListener(this);
        mLike.setOnClickListener(this);
        mHate.setOnClickListener(this);
        mAllergic.setOnClickListener(this);
        mBsCancel.setOnClickListener(this);
        mBsSave.setOnClickListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mBabyFeedingRecyclerView.setLayoutManager(layoutManager);
        // Menu positions from the adapter: 0 opens the edit screen, 1 deletes the entry, and 2
        // keeps the row and starts the cropper, whose result arrives in onActivityResult.
        mFeedingTimeLineAdapter = new FeedingTimelineAdapter(getActivity(), new FeedingMenuSelectListener() {
            @Override
            public void onMenuClick(int position, FeedingData feeding) {
                if (position == 0) {
                    editFeedingData(feeding, null);
                } else if (position == 1) {
                    deleteFeedingData(feeding);
                }else if (position == 2){
                    mFeedingEditData = feeding;
                    CropImage.activity().start(getContext(),FeedingDashboardFragment.this);
                }
            }

            @Override
            public void onImageEnLargeClick(ImageView view, ImageDetail imageDetail, Bitmap bitmap) {
                // The detail and thumbnail are stored so that share, download and the back-press
                // zoom-out act on this image.
                mImageDetail = imageDetail;
                mThumbImage = view;
                mImageUploadUtil.zoomImageFromThumb(getActivity(),view,mExapandedImageView,mExapandedImageLL,mContainer,mImageEnlargeContainer, imageDetail, bitmap);
            }
        }, mImageUploadProgressListener.getProgressEpoch());
        mBabyFeedingRecyclerView.setAdapter(mFeedingTimeLineAdapter);
        // Hidden until the first page arrives in onNext, which makes it visible.
        mFeedingTimeLineView.setVisibility(View.INVISIBLE);
        mTrackerEmptyView.setVisibility(View.GONE);
        mFeedingTimeLineAdapter.notifyDataSetChanged();
        loadImage();
        mViewGraphPattern = view.findViewById(R.id.tracker_view_pattern);
        mViewGraphPattern.setVisibility(View.INVISIBLE);

        // Hides tips and opens the graph for the current profile, adding this screen's tag to the
        // back stack.
        mViewGraphPattern.setOnClickListener(v -> {
            mShowHideTipsListener.showHideTips(false);
            mSwitchFragmentListener.onSwitchFragemnt(FeedingGraphFragment.newInstance(mSelectedProfile.toString()), true, TAG);
        });

        /*
         * Refresh the next set of image links once the list is scrolled close to the end of the already synced set.
         * */
        mBabyFeedingRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name this holds the last visible position, and a block of links is
                // refreshed once it comes within mImageBufferCount of mImageSyncCount: with 100
                // and 50, reaching position 50 fetches entries 100 to 199.
                int firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                if (!isLoading && !isEndReached) {
                    if ( firstVisibleItemPosition >= mImageSyncCount - mImageBufferCount) {
                        updateLinkForNextImageDataSet();
                    }
                }
            }
        });

        mSwipeRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.tracker_swipeview);
        mSwipeRefreshView.setColorSchemeResources(R.color.app_refreshview_color_1, R.color.app_refreshview_color_2, R.color.app_refreshview_color_3, R.color.app_refreshview_color_4);
        mSwipeRefreshView.setOnRefreshListener(() -> {
            // A refresh is ignored while a paging run is still in progress; the spinner is just
            // turned off.
            if(isAllDataFetch) {
                Log.d(TAG, "User is refreshing. Loading all feedingData");
                mSelectedProfile = UUID.fromString(CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile"));
                // Cache is the default; the network is used only when online and more than the
                // pull interval has passed since the last network pull, which then updates
                // mLastServerRefreshTime.
                TrackerUtil.ResponseType responseType = TrackerUtil.ResponseType.CACHE_ONLY;
                if (System.currentTimeMillis() - mLastServerRefreshTime > NorleRaUtil.SERVER_PULL_TO_REFRESH_INTERVAL && TrackerUtil.isInternetAvailable()) {
                    responseType = TrackerUtil.ResponseType.NETWORK_ONLY;
                    mLastServerRefreshTime = System.currentTimeMillis();

                }
                if (mFeedingTimeLineAdapter != null) {
                    // The adapter is cleared before reloading.
                    mFeedingTimeLineAdapter.clearData();
                }
                getAllFeedingTimeLineData(mSelectedProfile.toString(), responseType, null);
            }else{
                mSwipeRefreshView.setRefreshing(false);
            }
        });

        // Other values, including 0, leave the panel collapsed.
        switch (mFeedingWidgetGoTo) {
            case 200:
                expandQuickTrack();
                showSolidView();
                break;
            case 100:
                expandQuickTrack();
                addQuickTrackViewBottle();
                // Banks the passed time as bottle elapsed time and moves the chronometer base back
                // by the same amount, so it displays that duration at once.
                mBottleElapsedTime = mBottleTime;
                mTrackTimeView.setBase((SystemClock.elapsedRealtime() - mBottleTime));
                // showBottleSave skips stopBottleTimer here because the state is still 0, so the
                // elapsed time set above is kept.
                showBottleSave();
                break;
        }
    }

    /**
     * Observes feeding data changes and refreshes the timeline; a change arriving while a refresh is running is queued.
     */
    private void onFeedingDataChange(){
        // Every event also dismisses any save progress dialog, even when it leads to no refresh.
        mFeedingViewModel.onFeedingDataChange().observe(this, bool ->{
            LogUtil.d(TAG,"onResponse data in app"+bool);
            NorleRaUtil.dismissProgress();
            // Only a true value after the first full load counts; earlier events are dropped,
            // since that load already reads the current data.
            if((bool != null) && (bool.booleanValue()) && mIsInitialDataLoad) {
                LogUtil.d(TAG, "in feeding data change refresh view");
                if(!mWaitForDataChange) {
                    LogUtil.d(TAG, "Data change from subscription first request");
                    mWaitForDataChange = true;
                    updateViewPostFeedingAdd();
                }else{
                    LogUtil.d(TAG, "Data change from subscription second concurrent request");
                    mIsPendingDataChange = true;
                }
            }
        });
    }

    /**
     * To add the options to switch across multiple baby profile if present on the same server side account
     */
    private void setUpBabySwitchSpinner() {
        // With no profiles there is nothing to show, and mSelectedPosition keeps its old value.
        if ((mBabyProfileNameIdList == null) || (mBabyProfileNameIdList.size() <= 0)) {
            return;
        }
        // The loop below moves the index to the stored profile; if none matches, the first baby is
        // used.
        mSelectedPosition = 0;

        if (mBabyProfileNameIdList.size() > 1) {
            mFeedingBabySwitchSpinner.setVisibility(View.VISIBLE);
            mFeedingBabyName.setVisibility(View.GONE);

            // The layout holds one text view, whose id is passed so the adapter knows where to put
            // each name.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mContext, R.layout.baby_switch_spinner, R.id.baby_name_spinner);
            dataAdapter.setDropDownViewResource(R.layout.baby_switch_spinner);
            mFeedingBabySwitchSpinner.setAdapter(dataAdapter);
            int count = 0;
            for (BabyProfileNameIdData data : mBabyProfileNameIdList) {
                dataAdapter.add(data.getName());
                if(data.getBabyProfileId().equals(mSelectedProfile)) {
                    mSelectedPosition = count;
                }
                count++;
            }
            dataAdapter.notifyDataSetChanged();
            // Setting the selection makes the spinner call onItemSelected with this position,
            // which the listener below recognises as the initial call.
            mFeedingBabySwitchSpinner.setSelection(mSelectedPosition);
            mFeedingBabySwitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Reads the tracker type of the profile being left; types 4 and 5 are set by
                    // the bottle start and done buttons, and their layout replaced the default
                    // buttons, so it is rebuilt before the switch.
                    int feedingType = FeedingTrackerProperty.getInstance().getFeedingTrackerType(mSelectedProfile.toString());
                    if(feedingType == 4 || feedingType == 5){
                        addQuickTrackView();
                    }
                    mSelectedProfile = mBabyProfileNameIdList.get(position).getBabyProfileId();
                    loadImage();
                    // Persists the choice so a later onCreate or pull-to-refresh reads the same
                    // profile.
                    CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", mSelectedProfile.toString());
                    /**
                     * This is to avoid the first call from the spinner, since as soon it is setup with name the first call gives back the the first item as selected one
                     * so check that we only have to perform the query only for the current feeding of the items is selected.
                     */
                    if (position != mSelectedPosition) {
                        if (mFeedingTimeLineAdapter != null) {
                            mFeedingTimeLineAdapter.clearData();
                        }
                        // Paging and link refresh state is reset so the new profile starts from
                        // its first block of 100 entries.
                        isFirstPageSyncDone = false;
                        isEndReached = false;
                        mImageSyncCount = 100;

                        getAllFeedingImageData();
                        getAllFeedingTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_FIRST, null);
                    }
                    // Updated after the comparison above so that selecting the same row again does
                    // not reload data.
                    mSelectedPosition = position;

                    int feedingtype = FeedingTrackerProperty.getInstance().getFeedingTrackerType(mSelectedProfile.toString());
                    // The running session of the newly selected baby, if any, is restored;
                    // otherwise the panel returns to idle unless the widget bottle path is active.
                    if(feedingtype != 0){
                        resetQuickView();
                        expandQuickTrack();
                        Log.d("testright","setUpRunningTrackerView before 2 "+mSelectedProfile.toString());
                        setUpRunningTrackerView(FeedingTrackerProperty.getInstance().getFeedingTrackerType(mSelectedProfile.toString()));
                    }else{
                        if(mFeedingWidgetGoTo != 100){
                            resetQuickTrackView();
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            mFeedingBabySwitchSpinner.setVisibility(View.GONE);
            mFeedingBabyName.setVisibility(View.VISIBLE);
            mFeedingBabyName.setText(mBabyProfileNameIdList.get(0).getName());
        }
    }

    /**
     * To add quick track view to the Quick dynamic layout based on options selected.
     */
    private void addQuickTrackView() {
        // Removing old children lets this method run again, for example after a bottle session,
        // without stacking layouts.
        mFeedingDynamicll.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) BaseContext.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent ignores the root's layout parameters, which then default to
        // those of the frame.
        View view = layoutInflater.inflate(R.layout.feeding_quick_track_ll, null);
        mFeedingDynamicll.addView(view);

        mLeft = view.findViewById(R.id.feeding_left_btn);
        mRight = view.findViewById(R.id.feeding_right_btn);
        mBottle = view.findViewById(R.id.feeding_bottle_btn);
        mSolid = view.findViewById(R.id.feeding_solid_btn);
        mMotherFeedingCancel = view.findViewById(R.id.feeding_cancel_btn);
        mMotherFeedingSave = view.findViewById(R.id.feeding_save_btn);

        mBottle.setVisibility(View.VISIBLE);
        mSolid.setVisibility(View.VISIBLE);
        mMotherFeedingCancel.setVisibility(View.GONE);
        mMotherFeedingSave.setVisibility(View.GONE);

        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        mBottle.setOnClickListener(this);
        mSolid.setOnClickListener(this);
        mMotherFeedingCancel.setOnClickListener(this);
        mMotherFeedingSave.setOnClickListener(this);

        // A fresh layout has no active session, so cancel and save start from the NONE branch.
        mTrackingType = NorleRaUtil.TrackingType.NONE;
    }

    /**
     * THis method switches to the quick track state based on each feeding type.
     * BOTH LEFT RIGHT WILL HAVE THEIR OWN TIMER AS WELL WITH EXCLUSIVE CONTROL.
     */
    private void switchToQuickTrackingView(){
        resetQuickView();
        stopBottleTimer(false);
        stopLeftTimer(false);
        stopRightTimer(false);
    }

    /**
     * This method reset the quick tracker view corresponding to UI for all the feeding mode  such as Left,Right and Bottle.
     * This also stops the ticking Timer on UI and resets the internal timer values and states.
     */
    private void resetQuickView(){
        // Restores the timeline that solid and bottle-save views hide, but only shows the divider
        // line when the adapter has rows.
        mShowHideTipsListener.showHideTips(true);
        mBabyFeedingRecyclerView.setVisibility(View.VISIBLE);
        if(mFeedingTimeLineAdapter != null && mFeedingTimeLineAdapter.getItemCount() > 0) {
            mFeedingTimeLineView.setVisibility(View.VISIBLE);
        }
        mTrackingType = NorleRaUtil.TrackingType.NONE;
        mTrackTimeView.setVisibility(View.VISIBLE);
        mLeftDurationText.setVisibility(View.GONE);
        mLeftDuration.setVisibility(View.GONE);
        mRightDurationText.setVisibility(View.GONE);
        mRightDuration.setVisibility(View.GONE);
        mBottle.setVisibility(View.VISIBLE);
        mSolid.setVisibility(View.VISIBLE);
        mMotherFeedingCancel.setVisibility(View.GONE);
        mMotherFeedingSave.setVisibility(View.GONE);
        mFeedingSolidll.setVisibility(View.GONE);
        mFeedingBottleSolidSubmitll.setVisibility(View.GONE);

        mLeft.setText(getString(R.string.left));
        mRight.setText(getString(R.string.right));

        // Setting the bases to now makes each chronometer read zero.
        mTrackTimeView.setBase(SystemClock.elapsedRealtime());

        mLeftDuration.setBase(SystemClock.elapsedRealtime());
        mRightDuration.setBase(SystemClock.elapsedRealtime());

        mLeft.setSelected(false);
        mRight.setSelected(false);
        mBottle.setSelected(false);
        mSolid.setSelected(false);

        mBottleElapsedTime = 0;
        mLeftElapsedTime = 0;
        mRightElapsedTime = 0;

        mLeftTrackingState = 0;
        mRightTrackingState = 0;
        mBottleTrackingState = 0;

        // Each recorded subtype is mapped back to its button; any name that is not one of the nine
        // listed types clears the Other button.
        if (mSolidList.size() > 0) {
            for (String type : mSolidList) {
                NorleRaUtil.FoodSubType foodSubType = NorleRaUtil.FoodSubType.toSolidFoodType(type);
                switch (foodSubType) {
                    case Fruits:
                        mFruit.setSelected(false);
                        break;
                    case Cereals:
                        mCereal.setSelected(false);
                        break;
                    case Veggies:
                        mVeggies.setSelected(false);
                        break;
                    case Meat:
                        mMeat.setSelected(false);
                        break;
                    case Rice:
                        mRice.setSelected(false);
                        break;
                    case Juice:
                        mJuice.setSelected(false);
                        break;
                    case Bread:
                        mBread.setSelected(false);
                        break;
                    case Dairy:
                        mDairy.setSelected(false);
                        break;
                    case Fish:
                        mFish.setSelected(false);
                        break;
                    default:
                        mOther.setSelected(false);
                        break;
                }
            }
        }

        // Reaction buttons are cleared and all solid selections are dropped, so the next solid
        // entry starts empty.
        if (mLike != null) {
            mLike.setSelected(false);
        }

        if (mHate != null) {
            mHate.setSelected(false);
        }

        if (mAllergic != null) {
            mAllergic.setSelected(false);
        }

        mSolidType = null;
        mSolidList.clear();
        mReaction = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feeding_solid_btn:
                showSolidView();
                break;
            case R.id.feeding_left_btn:
                mLeft.setSelected(true);
                mRight.setSelected(false);
                // Setup runs only when a breastfeeding session is not already active; running it
                // again would zero both banked side times.
                if (mTrackingType != NorleRaUtil.TrackingType.MOTHER_MILK) {
                    setUpMotherMilkTracking();
                }
                setLeftTimer();
                // The side choice is written to FeedingTrackerProperty at once so onResume can
                // restore it.
                FeedingTrackerProperty.getInstance().setTrackingTypeForLeft(mSelectedProfile.toString());
                FeedingTrackerProperty.getInstance().saveTrackerProperty();
                break;

            case R.id.feeding_right_btn:
                mRight.setSelected(true);
                mLeft.setSelected(false);
                if (mTrackingType != NorleRaUtil.TrackingType.MOTHER_MILK) {
                    setUpMotherMilkTracking();
                }
                setRightTimer();
                FeedingTrackerProperty.getInstance().setTrackingTypeForRight(mSelectedProfile.toString());
                FeedingTrackerProperty.getInstance().saveTrackerProperty();
                break;
            case R.id.feeding_bottle_btn:
                // The bottle layout replaces the default buttons before the timer starts, since
                // setBottleTimer writes to the pause button it binds.
                addQuickTrackViewBottle();
                setBottleTimer();
                // Type 4 marks a running bottle session; setUpRunningTrackerView restores it
                // without the save panel.
                FeedingTrackerProperty.getInstance().setFeedingTrackerType(mSelectedProfile.toString(), 4);
                FeedingTrackerProperty.getInstance().saveTrackerProperty();
                break;
            case R.id.feeding_save_btn:
                mMotherFeedingSave.setSelected(true);
                mMotherFeedingCancel.setSelected(false);
                if (mTrackingType == NorleRaUtil.TrackingType.MOTHER_MILK) {
                    // Passing true banks the running side's time instead of discarding it, so
                    // saveMotherMilkFeedingData sees both durations.
                    stopLeftTimer(true);
                    stopRightTimer(true);
                    // Cached session values are cleared before saving, so a failed save does not
                    // restore the session on the next resume.
                    FeedingTrackerProperty.getInstance().resetLeftCache(mSelectedProfile.toString());
                    FeedingTrackerProperty.getInstance().resetRightCache(mSelectedProfile.toString());
                    FeedingTrackerProperty.getInstance().saveTrackerProperty();
                    saveMotherMilkFeedingData();
                }

                break;
            case R.id.feeding_cancel_btn:
                mMotherFeedingCancel.setSelected(true);
                mMotherFeedingSave.setSelected(false);
                if (mTrackingType == NorleRaUtil.TrackingType.MOTHER_MILK) {
                    // Passing false zeroes the elapsed time of the running side.
                    stopLeftTimer(false);
                    stopRightTimer(false);
                    FeedingTrackerProperty.getInstance().resetLeftCache(mSelectedProfile.toString());
                    FeedingTrackerProperty.getInstance().resetRightCache(mSelectedProfile.toString());
                    FeedingTrackerProperty.getInstance().saveTrackerProperty();
                } else if (mTrackingType == NorleRaUtil.TrackingType.BOTTLE) {
                    stopBottleTimer(false);
                    FeedingTrackerProperty.getInstance().resetBottleCache(mSelectedProfile.toString());
                    FeedingTrackerProperty.getInstance().saveTrackerProperty();
                }
                switchToQuickTrackingView();
                break;
            case R.id.feeding_bs_cancel_btn:
                mBsCancel.setSelected(true);
                mBsSave.setSelected(false);
                if (mTrackingType == NorleRaUtil.TrackingType.BOTTLE) {
                    stopBottleTimer(false);
                    // Bottle cancel also rebuilds the default quick-track layout before the reset.
                    addQuickTrackView();
                    FeedingTrackerProperty.getInstance().resetBottleCache(mSelectedProfile.toString());
                    FeedingTrackerProperty.getInstance().saveTrackerProperty();
                }
                switchToQuickTrackingView();
                break;
            case R.id.feeding_bs_save_btn:
                mBsCancel.setSelected(false);
                mBsSave.setSelected(true);
                if (mTrackingType == NorleRaUtil.TrackingType.BOTTLE) {
                    // Banks the bottle time before saving, as for the breastfeeding save.
                    stopBottleTimer(true);
                    FeedingTrackerProperty.getInstance().resetBottleCache(mSelectedProfile.toString());
                    FeedingTrackerProperty.getInstance().saveTrackerProperty();
                    saveBottleFeedingData();
                } else if (mTrackingType == NorleRaUtil.TrackingType.SOLID) {
                    saveSolidFeedingData();
                }
                break;
            case R.id.feeding_bottle_cancel_btn:
                if (mTrackingType == NorleRaUtil.TrackingType.BOTTLE) {
                    stopBottleTimer(false);
                    addQuickTrackView();
                    FeedingTrackerProperty.getInstance().resetBottleCache(mSelectedProfile.toString());
                    FeedingTrackerProperty.getInstance().saveTrackerProperty();
                }
                switchToQuickTrackingView();
                break;
            case R.id.feeding_bottle_save_btn:
                // Type 5 marks a bottle session waiting for quantity entry, which restores with
                // the save panel shown.
                showBottleSave();

                FeedingTrackerProperty.getInstance().setFeedingTrackerType(mSelectedProfile.toString(), 5);
                FeedingTrackerProperty.getInstance().saveTrackerProperty();
                break;
            case R.id.feeding_bottle_pause_btn:
                mPause.setSelected(true);
                mDone.setSelected(false);
                // The same button pauses and resumes; setBottleTimer picks the action from
                // mBottleTrackingState.
                setBottleTimer();
                FeedingTrackerProperty.getInstance().saveTrackerProperty();
                break;
            case R.id.tracking_add:
                mShowHideTipsListener.showHideTips(false);
                // Throws if the profile list has not loaded yet, since it indexes
                // mBabyProfileNameIdList directly.
                String babyName = mBabyProfileNameIdList.get(mSelectedPosition).getName();
                String birthDate = mBabyProfileNameIdList.get(mSelectedPosition).getDateOfBirth();
                long latestDataTime = 0;
                long latestPrevDataTime = 0;
                if (mFeedingItem != null) {
                    List<FeedingData> list = mFeedingItem.getFeedingDataList();
                    if (list != null && list.size() > 0) {
                        // Epochs are in seconds and are multiplied by 1000L so a value like
                        // 1,000,000 becomes 1,000,000,000 ms without int overflow.
                        latestDataTime = list.get(0).getEpochValue() * 1000L;
                        if(list.size() > 1){
                            latestPrevDataTime = list.get(1).getEpochValue() * 1000L;
                        }
                    }
                }

                mSwitchFragmentListener.onSwitchFragemnt(FeedingAddEditFragment.newInstance(latestDataTime,latestPrevDataTime, babyName, birthDate), true, "");
                break;
            case R.id.quick_track_view:
                // When collapsing with an empty timeline, the empty view takes the panel's place.
                if (mQuickTrackParentView.getVisibility() == View.VISIBLE) {
                    mQuickTrackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_expand, 0);
                    mQuickTrackParentView.setVisibility(View.GONE);
                    if(mFeedingTimeLineAdapter.getItemCount() == 0){
                        mTrackerEmptyView.setVisibility(View.VISIBLE);
                        mViewGraphPattern.setVisibility(View.INVISIBLE);
                        mFeedingTimeLineView.setVisibility(View.GONE);
                    }
                } else {
                    expandQuickTrack();
                }
                break;
            case R.id.fruit:
                // Each food button toggles its own subtype in mSolidList; several can be selected
                // at once.
                setFoodType(mFruit, NorleRaUtil.FoodSubType.Fruits.toString());
                break;
            case R.id.cereal:
               setFoodType(mCereal, NorleRaUtil.FoodSubType.Cereals.toString());
                break;
            case R.id.veggies:
                setFoodType(mVeggies, NorleRaUtil.FoodSubType.Veggies.toString());
                break;
            case R.id.meat:
                setFoodType(mMeat, NorleRaUtil.FoodSubType.Meat.toString());
                break;
            case R.id.rice:
                setFoodType(mRice, NorleRaUtil.FoodSubType.Rice.toString());
                break;
            case R.id.juice:
                setFoodType(mJuice, NorleRaUtil.FoodSubType.Juice.toString());
                break;
            case R.id.bread:
                setFoodType(mBread, NorleRaUtil.FoodSubType.Bread.toString());
                break;
            case R.id.dairy:
                setFoodType(mDairy, NorleRaUtil.FoodSubType.Dairy.toString());
                break;
            case R.id.fish:
                setFoodType(mFish, NorleRaUtil.FoodSubType.Fish.toString());
                break;
            case R.id.other:
                setFoodType(mOther, NorleRaUtil.FoodSubType.Other.toString());
                break;
            case R.id.like:
                // Reaction strings use non-breaking spaces between words.
                mReaction = "Liked\u00a0it";
                mLike.setSelected(true);
                mHate.setSelected(false);
                mAllergic.setSelected(false);
                break;
            case R.id.hate:
                mReaction = "Hated\u00a0it";
                mLike.setSelected(false);
                mHate.setSelected(true);
                mAllergic.setSelected(false);
                break;
            case R.id.allergic:
                mReaction = "Allergic\u00a0reaction";
                mLike.setSelected(false);
                mHate.setSelected(false);
                mAllergic.setSelected(true);
                break;

            case  R.id.share_tracker_image:
                // The action is stored before the call so onRequestPermissionsResult can repeat it
                // after a permission grant.
                mActionType = 0;
                shareAndDownLoadImage(0);
                break;

            case R.id.download_tracker_image:
                mActionType = 1;
                shareAndDownLoadImage(1);
                break;

            default:
        }
    }

    /**
     * To setup the enabling and disabling of the visibility for controls related to mother milk as feeding type(left,right and both)
     * Also resets the internal states and elapsed times for the left and right timers.
     */
    private void setUpMotherMilkTracking() {
        // Shows both side chronometers and the cancel and save buttons, hiding bottle, solid and
        // their panels.
        mTrackingType = NorleRaUtil.TrackingType.MOTHER_MILK;
        mTrackTimeView.setVisibility(View.VISIBLE);
        mLeftDuration.setVisibility(View.VISIBLE);
        mRightDuration.setVisibility(View.VISIBLE);
        mLeftDurationText.setVisibility(View.VISIBLE);
        mRightDurationText.setVisibility(View.VISIBLE);
        mBottle.setVisibility(View.GONE);
        mSolid.setVisibility(View.GONE);
        mMotherFeedingCancel.setVisibility(View.VISIBLE);
        mMotherFeedingSave.setVisibility(View.VISIBLE);
        mFeedingSolidll.setVisibility(View.GONE);
        mFeedingBottleSolidSubmitll.setVisibility(View.GONE);
        // Both sides go back to idle with no banked time, so a new breastfeeding session always
        // starts from zero.
        mLeftTrackingState = 0;
        mRightTrackingState = 0;
        mMotherFeedingCancel.setSelected(false);
        mMotherFeedingSave.setSelected(false);
        // The chronometers are stopped but their bases are left as they were; setLeftTimer and
        // setRightTimer set fresh bases.
        mTrackTimeView.stop();
        mLeftDuration.stop();
        mRightDuration.stop();
        mLeftElapsedTime = 0;
        mRightElapsedTime = 0;
    }

    /**
     * To initiate set of actions and state when we switch to left timer corresponding with other feeding type.
     * As wel as updates to preference and internal varible with in timeline
     */
    private void setLeftTimer() {
        // Starting one side first pauses the other with its time banked, so only one side runs at
        // once.
        stopRightTimer(true);
        if (mLeftTrackingState == 0) {
            // A fresh start uses the same base for the main and side chronometers and stores it
            // with a zero duration, so a restore can continue from the stored start.
            long base = SystemClock.elapsedRealtime();
            mTrackTimeView.setBase(base);
            mTrackTimeView.start();
            mLeftTrackingState = 1;
            mLeft.setText(getString(R.string.pause));
            mLeftDuration.setBase(SystemClock.elapsedRealtime());
            mLeftDuration.start();
            FeedingTrackerProperty.getInstance().setFeedingStartTimeLeft(mSelectedProfile.toString(), base);
            FeedingTrackerProperty.getInstance().setFeedingDurationLeft(mSelectedProfile.toString(), 0);
            FeedingTrackerProperty.getInstance().setFeedingTrackerStateLeft(mSelectedProfile.toString(), mLeftTrackingState);
        } else if (mLeftTrackingState == 2) {
            mLeftTrackingState = 1;
            mLeft.setText(getString(R.string.pause));
            // Resume moves the base back by the banked time: with 90,000 ms banked and elapsed
            // realtime 500,000, the base is 410,000 and the display continues from 1:30.
            long base = SystemClock.elapsedRealtime() - mLeftElapsedTime;
            mTrackTimeView.setBase(base);
            mTrackTimeView.start();
            mLeftDuration.setBase(base);
            mLeftDuration.start();
            FeedingTrackerProperty.getInstance().setFeedingStartTimeLeft(mSelectedProfile.toString(), base);
            FeedingTrackerProperty.getInstance().setFeedingTrackerStateLeft(mSelectedProfile.toString(), mLeftTrackingState);
        } else if (mLeftTrackingState == 1) {
            stopLeftTimer(true);
        }
    }

    /**
     * To stop the left timer on UI as well as to update the state and values of the feeding types if Left is active.
     * Also it updates the preference accordingly.
     */
    private void stopLeftTimer(boolean update) {

        if (mLeftTrackingState == 1) {
            // Elapsed time comes from the side chronometer's base, which setLeftTimer set to the
            // start or resumed start.
            mLeftElapsedTime = SystemClock.elapsedRealtime() - mLeftDuration.getBase();
            mLeftDuration.stop();
            mTrackTimeView.stop();
            if (update) {
                // With update true the side pauses and keeps its time; with false it goes idle and
                // the time is discarded, as used by cancel.
                mLeftTrackingState = 2;
                mLeft.setText(getString(R.string.resume));
            } else {
                mLeftTrackingState = 0;
                mLeft.setText(getString(R.string.left));
                mLeftElapsedTime = 0;
            }
            // The stored duration and state are replaced, so a restore shows the same paused time.
            FeedingTrackerProperty.getInstance().setFeedingDurationLeft(mSelectedProfile.toString(), mLeftElapsedTime);
            FeedingTrackerProperty.getInstance().setFeedingTrackerStateLeft(mSelectedProfile.toString(), mLeftTrackingState);
        }
    }

    /**
     * To initiate set of actions and state when we switch to right timer corresponding with other feeding type.
     * As wel as updates to preference and internal varible with in timeline
     */
    private void setRightTimer() {
        // Mirror of setLeftTimer: starting the right side pauses the left one with its time
        // banked.
        stopLeftTimer(true);
        if (mRightTrackingState == 0) {
            long base = SystemClock.elapsedRealtime();
            mTrackTimeView.setBase(base);
            mTrackTimeView.start();
            mRightTrackingState = 1;
            mRight.setText(getString(R.string.pause));
            mRightDuration.setBase(SystemClock.elapsedRealtime());
            mRightDuration.start();
            FeedingTrackerProperty.getInstance().setFeedingStartTimeRight(mSelectedProfile.toString(), base);
            FeedingTrackerProperty.getInstance().setFeedingDurationRight(mSelectedProfile.toString(), 0);
            FeedingTrackerProperty.getInstance().setFeedingTrackerStateRight(mSelectedProfile.toString(), mRightTrackingState);
        } else if (mRightTrackingState == 2) {
            mRightTrackingState = 1;
            mRight.setText(getString(R.string.pause));
            // As for the left side, the base is moved back by the banked time so the display
            // continues from it.
            long base = SystemClock.elapsedRealtime() - mRightElapsedTime;
            mTrackTimeView.setBase(base);
            mTrackTimeView.start();
            mRightDuration.setBase(base);
            mRightDuration.start();
            FeedingTrackerProperty.getInstance().setFeedingStartTimeRight(mSelectedProfile.toString(), base);
            FeedingTrackerProperty.getInstance().setFeedingTrackerStateRight(mSelectedProfile.toString(), mRightTrackingState);
        } else if (mRightTrackingState == 1) {
            stopRightTimer(true);
        }
    }

    /**
    * To stop the right timer on UI as well as to update the state and values of the feeding types if right is active.
    * Also it updates the preference accordingly.
    */
    private void stopRightTimer(boolean update) {

        if (mRightTrackingState == 1) {
            // Reads the right chronometer's base; the main chronometer stops as well because it
            // shows the active side.
            mRightElapsedTime = SystemClock.elapsedRealtime() - mRightDuration.getBase();
            mRightDuration.stop();
            mTrackTimeView.stop();
            // True banks the time for save; false discards it for cancel and reset.
            if (update) {
                mRightTrackingState = 2;
                mRight.setText(getString(R.string.resume));
            } else {
                mRightTrackingState = 0;
                mRight.setText(getString(R.string.right));
                mRightElapsedTime = 0;
            }
            FeedingTrackerProperty.getInstance().setFeedingDurationRight(mSelectedProfile.toString(), mRightElapsedTime);
            FeedingTrackerProperty.getInstance().setFeedingTrackerStateRight(mSelectedProfile.toString(), mRightTrackingState);
        }
    }

    /**
     * Save data both for left and right if they are selected for mother milk tracking type.
     * Constraint is chacking that at least one of the option is having some time.
     */
    private void saveMotherMilkFeedingData(){

        // A session where neither side was ever paused or saved has both times at zero and is
        // refused with a message.
        if ((mLeftElapsedTime == 0) && (mRightElapsedTime == 0)) {
            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.feeding_mother_milk_validation_msg), null, null);
            return;
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        Date date = calendar.getTime();

        // Subtype is Left, Right or Both depending on which sides have time: left only gives Left,
        // right only gives Right, and both give Both.
        String subType = null;
        if (mLeftElapsedTime > 0) {
            subType = NorleRaUtil.BreastSide.Left.toString();
        }

        if (mRightElapsedTime > 0) {
            if (TextUtils.isEmpty(subType)) {
                subType = NorleRaUtil.BreastSide.Right.toString();
            } else {
                subType = NorleRaUtil.BreastSide.Both.toString();
            }
        }

        // The current UTC time in seconds is cut to the whole minute: 3,725 s becomes (3,725 / 60)
        // * 60 = 3,720 s.
        int time = (int) (date.getTime() / 1000);
        time = (time/60)*60;
        FeedingData feed = new FeedingData(time, mSelectedProfile.toString(),NorleRaUtil.FoodType.Breast.toString());
        // Each side is truncated to whole seconds before adding: 90,500 ms and 30,999 ms give 90 +
        // 30 = 120 s.
        feed.setTotalTime((int) (mLeftElapsedTime / 1000 + mRightElapsedTime / 1000));
        feed.setLeftTime((int) mLeftElapsedTime / 1000);
        feed.setRightTime((int) mRightElapsedTime / 1000);
        feed.setSubType(subType);
        saveFeeding(feed);
    }

    /**
     * To add quick track view to the quick track layout when Bottle feeding option is present to be initated.
     * This clears any previous view preloaded and just adds the new bottle tracking UI.
     * It also resets the internal variable for Bottle timing as well as the Milk Quantity type.
     */
    private void addQuickTrackViewBottle() {
        // Resets quantity and elapsed time before the bottle layout replaces the default buttons
        // in the dynamic frame.
        mTrackTimeView.setVisibility(View.VISIBLE);
        mFeedingBottleSolidSubmitll.setVisibility(View.GONE);
        mFeedingSolidll.setVisibility(View.GONE);
        mMilkQuantity = 0;
        mBottleElapsedTime = 0;
        mFeedingDynamicll.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) BaseContext.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.feeding_bottle_quick_track_ll, null);
        mFeedingDynamicll.addView(view);
        mTrackingType = NorleRaUtil.TrackingType.BOTTLE;


        // The duration row of the bottle layout is hidden; the main chronometer shows the time.
        View llitem = view.findViewById(R.id.bottle_duration_ll);
        llitem.setVisibility(View.GONE);
        mFeedingBottlePauseDone = view.findViewById(R.id.feeding_bottle_btn_ll);
        mFeedingBottlePauseDone.setVisibility(View.VISIBLE);
        mFeedingBottleSave = view.findViewById(R.id.feeding_bottle_save_ll);
        mFeedingBottleSave.setVisibility(View.GONE);
        mPause = view.findViewById(R.id.feeding_bottle_pause_btn);
        mPause.setOnClickListener(this);
        // Pause starts selected, meaning the pause button is the highlighted control while timing.
        mPause.setSelected(true);

        mDone = view.findViewById(R.id.feeding_bottle_save_btn);
        mDone.setOnClickListener(this);

        final View bsCancel = view.findViewById(R.id.feeding_bottle_cancel_btn);
        bsCancel.setOnClickListener(this);
        mDone.setSelected(false);

        mQuantity = view.findViewById(R.id.feeding_quantity);
        mMilkQuantityView = view.findViewById(R.id.bottle_ruler_picker);

        mBreastMilk = view.findViewById(R.id.type_breast);
        // Only the newly checked button updates the subtype, so the unchecking event of the other
        // button is ignored.
        mBreastMilk.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                mMilkSubType = NorleRaUtil.FoodSubType.BreastMilk.toString();
            }
        });

        mFormulaMilk = view.findViewById(R.id.type_formula);
        mFormulaMilk.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                mMilkSubType = NorleRaUtil.FoodSubType.FormulaMilk.toString();
            }
        });

        // Metric builds a millilitre ruler from 0 to VOLUME_MAX_ML and sets the unit label to ml;
        // any other preference builds an ounce ruler from 0 to VOLUME_MAX_OZ.
        if (mUnitPref.equalsIgnoreCase("metric")) {
            mMilkQuantityView.setRulerType(RulerValuePicker.RulerType.ML);
            int startValue = 0;
            int endValue = NorleRaUtil.VOLUME_MAX_ML;
            mMilkQuantityView.setMinMaxValue(startValue, endValue);
            mLengthUnit = "ml";
        } else {
            mMilkQuantityView.setRulerType(RulerValuePicker.RulerType.OZ);
            int startValue = 0;
            int endValue = NorleRaUtil.VOLUME_MAX_OZ;
            mMilkQuantityView.setMinMaxValue(startValue, endValue);
        }
        // The listener must be attached after the ruler is found, otherwise quantity changes never
        // reach mMilkQuantity.
        attachMilkQuantityListener();
        mBsSave.setSelected(false);
        mBsCancel.setSelected(false);
    }

    /**
     * To start the bottle timer based on the elased time available and updates the internal vairalble as well as update the preference accordingly
     */
    private void setBottleTimer() {
        // Same three-state logic as the side timers, but on the main chronometer alone, since the
        // bottle layout has no separate duration chronometer.
        if (mBottleTrackingState == 0) {
            long base = SystemClock.elapsedRealtime();
            mTrackTimeView.setBase(base);
            mTrackTimeView.start();
            mBottleTrackingState = 1;
            mPause.setText(getString(R.string.pause));
            FeedingTrackerProperty.getInstance().setFeedingStartTimeBottle(mSelectedProfile.toString(), base);
            FeedingTrackerProperty.getInstance().setFeedingDurationBottle(mSelectedProfile.toString(), 0);
            FeedingTrackerProperty.getInstance().setFeedingTrackerStateBottle(mSelectedProfile.toString(), mBottleTrackingState);
        } else if (mBottleTrackingState == 2) {
            // Resume continues from banked time: 45,000 ms banked at elapsed realtime 200,000
            // gives base 155,000 and shows 0:45.
            long base = SystemClock.elapsedRealtime() - mBottleElapsedTime;
            mTrackTimeView.setBase(base);
            mTrackTimeView.start();
            mBottleTrackingState = 1;
            mPause.setText(getString(R.string.pause));
            FeedingTrackerProperty.getInstance().setFeedingStartTimeBottle(mSelectedProfile.toString(), base);
            FeedingTrackerProperty.getInstance().setFeedingTrackerStateBottle(mSelectedProfile.toString(), mBottleTrackingState);
        } else if (mBottleTrackingState == 1) {
            stopBottleTimer(true);
        }
    }

    /**
     * To stop the timer on UI as well as to update the state and values of the feeding types if bottle is active.
     * Also it updates the preference accordingly.
     */
    private void stopBottleTimer(boolean update) {
        if (mBottleTrackingState == 1) {
            // Bottle time is read from the main chronometer's base.
            mBottleElapsedTime = SystemClock.elapsedRealtime() - mTrackTimeView.getBase();
            mTrackTimeView.stop();
            if (update) {
                // True pauses and keeps the time; false resets to idle and discards it.
                mBottleTrackingState = 2;
                mPause.setText(getString(R.string.resume));
            } else {
                mBottleTrackingState = 0;
                mPause.setText(getString(R.string.pause));
                mBottleElapsedTime = 0;
            }
            FeedingTrackerProperty.getInstance().setFeedingDurationBottle(mSelectedProfile.toString(), mBottleElapsedTime);
            FeedingTrackerProperty.getInstance().setFeedingTrackerStateBottle(mSelectedProfile.toString(), mBottleTrackingState);
        }
    }

    /**
     * Submit the quick track values for bottle feeding type as well as the Quantity type; a zero quantity is rejected.
     */
    private void saveBottleFeedingData() {
        // Only exactly zero is refused; any positive ruler value passes.
        if (mMilkQuantity == 0) {
            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.validation_quantity), null, null);
            return;
        }

        if (mMilkQuantityView != null) {
            // The listener is removed so ruler movement during the save cannot change the
            // quantity; saveFeeding attaches it again if the save fails.
            mMilkQuantityView.setValuePickerListener(null);
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date date = calendar.getTime();

        // Same rounding to the whole minute as the breastfeeding save.
        int currentTime = (int) (date.getTime() / 1000);
        currentTime = (currentTime/60)*60;

        FeedingData feed = new FeedingData(currentTime, mSelectedProfile.toString(), mMilkType);
        // Total time is the banked bottle duration in whole seconds.
        feed.setTotalTime((int) mBottleElapsedTime / 1000);
        feed.setSubType(mMilkSubType);
        // The ruler value is passed through NorleRaUtil's volume conversion before being stored.
        feed.setQuantity(NorleRaUtil.unitConversionVolume(mMilkQuantity));
        saveFeeding(feed);
    }

    /**
     * Links the ruler to the quantity field; without the listener, scrolling the ruler leaves
     * mMilkQuantity at zero and saving is refused.
     */
    private void attachMilkQuantityListener() {
        if (mMilkQuantityView == null) {
            return;
        }
        mMilkQuantityView.setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(float value) {
                // Only settled values are stored; intermediate values only update the label while
                // the ruler moves.
                mMilkQuantity = value;
                mQuantity.setText(NorleRaUtil.getFormattedStringVolume(value, mLengthUnit));
            }

            @Override
            public void onIntermediateValueChange(float value) {
                mQuantity.setText(NorleRaUtil.getFormattedStringVolume(value, mLengthUnit));
            }
        });
    }

    /**
     * To setup solid view based on selection for feeding type setup.
     */
    private void setUpSolidTracking() {
        // Hides tips, the timeline and the chronometer so the food grid and the bottom save and
        // cancel buttons take their place.
        mShowHideTipsListener.showHideTips(false);
        mBabyFeedingRecyclerView.setVisibility(View.GONE);
        mFeedingTimeLineView.setVisibility(View.GONE);
        mTrackTimeView.setVisibility(View.GONE);
        mBottle.setVisibility(View.VISIBLE);
        mSolid.setVisibility(View.VISIBLE);
        mMotherFeedingCancel.setVisibility(View.GONE);
        mMotherFeedingSave.setVisibility(View.GONE);
        mFeedingBottleSolidSubmitll.setVisibility(View.VISIBLE);
        mFeedingSolidll.setVisibility(View.VISIBLE);
        mBsSave.setSelected(false);
        mBsCancel.setSelected(false);
        // Makes the shared bottom save button run saveSolidFeedingData.
        mTrackingType = NorleRaUtil.TrackingType.SOLID;
    }

    /**
     * To save the solid feeding type data with the selected foods and reaction.
     */
    private void saveSolidFeedingData() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date date = calendar.getTime();

        int currentTime = (int) (date.getTime() / 1000);
        currentTime = (currentTime/60)*60;
        // With no food selected the entry is saved as Other.
        if (mSolidList.size() == 0) {
            mSolidType = NorleRaUtil.FoodSubType.Other.toString();
        } else {
            mSolidType = null;
            // Selections are joined in tap order: tapping fruit then cereal stores the fruit
            // string, a comma, then the cereal string.
            for (String food : mSolidList) {
                if (TextUtils.isEmpty(mSolidType)) {
                    mSolidType = food;
                } else {
                    mSolidType = mSolidType + "," + food;
                }
            }
        }

        FeedingData feed = new FeedingData(currentTime, mSelectedProfile.toString(), NorleRaUtil.FoodType.Solid.toString());
        feed.setSubType(mSolidType);
        // The reaction may be null when none was chosen.
        feed.setResponse(mReaction);
        saveFeeding(feed);
    }

    /**
     * This method load the image from the local storage memory base on name of the profileId
     */
    private void loadImage(){
        // The profile picture is read by profile id; a missing file falls back to the default
        // drawable.
        Bitmap image = NorleRaUtil.loadImageFromStorage(mSelectedProfile.toString());
        if (image != null) {
            mFeedingImage.setImageBitmap(image);
        } else {
            mFeedingImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_growth_small));
        }

    }

    /**
     * This method fetches all baby profile ids with names and then loads the feeding data of the selected profile
     */
    private void getAllBabyProfileId() {
        // Without the profile view model nothing loads and the timeline stays empty.
        if (mBabyProfileViewModel != null) {
            Disposable disposable = mBabyProfileViewModel.getAllProfileIdName()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(profileNameList -> {
                        mBabyProfileNameIdList = profileNameList;
                        // The spinner must be set up before data loads, since it sets
                        // mSelectedPosition to the stored profile.
                        setUpBabySwitchSpinner();
                        if (mFeedingTimeLineAdapter != null) {
                            mFeedingTimeLineAdapter.clearData();
                        }

                        // Image observation starts before paging so that the first page can have
                        // its links refreshed by whichever finishes second.
                        getAllFeedingImageData();
                        getAllFeedingTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_FIRST, null);
                        syncMediaStoreList();
                    }, e -> {
                        // A failed profile query only logs; the timeline stays as it was.
                        showErrorEmptyScreen();
                        Log.d(TAG, "Error:" + e.getMessage());
                    });
            mCompositeDisposable.add(disposable);
        }
    }

    /**
     * To setup type of tracking that can be resumed based on the saved tracker state
     * @param feedingTrackerType
     */
    private void setUpRunningTrackerView(int feedingTrackerType) {
        // Types 1, 2 and 3 restore left, right and both-sides sessions; 4 restores a timing bottle
        // session and 5 a bottle session with the save panel. 0 or any other value changes
        // nothing.
        switch (feedingTrackerType) {
            case 1:
                setUpMotherMilkTracking();
                reloadLeftTimer();
                break;
            case 2:
                setUpMotherMilkTracking();
                reloadRightTime();
                break;
            case 3:
                setUpMotherMilkTracking();
                reloadBothLeftRight();
                break;
            case 5:
                addQuickTrackViewBottle();
                reloadBottleTimer();
                showBottleSave();
                break;
            case 4:
                addQuickTrackViewBottle();
                reloadBottleTimer();
                break;
        }
    }

    /**
     * To setup the timer UI and preferences to be restored for the UI up setup for left timer and the elapsed time accordingly.
     */
    private void reloadLeftTimer(){
        // The stored state decides the display: a paused side shows its banked time stopped, while
        // a running side resumes from its stored start base, which is in elapsed realtime and so
        // survives leaving the screen.
        mLeftTrackingState = FeedingTrackerProperty.getInstance().getFeedingTrackerStateLeft(mSelectedProfile.toString());
        mLeftElapsedTime =  FeedingTrackerProperty.getInstance().getFeedingDurationLeft(mSelectedProfile.toString());
        if(mLeftTrackingState == 2){
            mLeft.setText(getString(R.string.resume));
            mTrackTimeView.setBase(SystemClock.elapsedRealtime() - mLeftElapsedTime);
            mLeftDuration.setBase(SystemClock.elapsedRealtime() - mLeftElapsedTime);
        }else if(mLeftTrackingState == 1){
            mLeft.setText(getString(R.string.pause));
            mTrackTimeView.setBase(FeedingTrackerProperty.getInstance().getFeedingStartTimeLeft(mSelectedProfile.toString()));
            mTrackTimeView.start();
            mLeftDuration.setBase(FeedingTrackerProperty.getInstance().getFeedingStartTimeLeft(mSelectedProfile.toString()));
            mLeftDuration.start();
        }
    }

    /**
     * To setup the timer UI and preferences to be restored for the UI up setup for right timer and the elapsed time accordingly.
     */
    private void reloadRightTime(){
        // Same restore as the left side, using the right side's stored state, duration and start
        // base.
        mRightTrackingState = FeedingTrackerProperty.getInstance().getFeedingTrackerStateRight(mSelectedProfile.toString());
        mRightElapsedTime = FeedingTrackerProperty.getInstance().getFeedingDurationRight(mSelectedProfile.toString());
        if(mRightTrackingState == 2){
            mRight.setText(getString(R.string.resume));
            mTrackTimeView.setBase(SystemClock.elapsedRealtime() - mRightElapsedTime);
            mRightDuration.setBase(SystemClock.elapsedRealtime() - mRightElapsedTime);
        }else if(mRightTrackingState == 1){
            mRight.setText(getString(R.string.pause));
            mTrackTimeView.setBase(FeedingTrackerProperty.getInstance().getFeedingStartTimeRight(mSelectedProfile.toString()));
            mTrackTimeView.start();
            mRightDuration.setBase(FeedingTrackerProperty.getInstance().getFeedingStartTimeRight(mSelectedProfile.toString()));
            mRightDuration.start();
        }
    }

    /**
     * To setup the timer UI and preferences to be restored for the UI up setup for left and right timer and the elapsed time accordingly.
     */
    private void reloadBothLeftRight(){
        // Both states and both durations are restored first; the branches below then choose which
        // chronometer runs from the stored start base.
        mLeftTrackingState = FeedingTrackerProperty.getInstance().getFeedingTrackerStateLeft(mSelectedProfile.toString());
        mRightTrackingState = FeedingTrackerProperty.getInstance().getFeedingTrackerStateRight(mSelectedProfile.toString());
        mLeftElapsedTime = FeedingTrackerProperty.getInstance().getFeedingDurationLeft(mSelectedProfile.toString());
        mRightElapsedTime = FeedingTrackerProperty.getInstance().getFeedingDurationRight(mSelectedProfile.toString());
        // Both sides paused: all chronometers show banked time, with the main one following the
        // left side.
        if(mLeftTrackingState == 2 && mRightTrackingState == 2){
            mTrackTimeView.setBase((SystemClock.elapsedRealtime() - mLeftElapsedTime));
            mLeft.setText(getString(R.string.resume));
            mLeftDuration.setBase((SystemClock.elapsedRealtime() - mLeftElapsedTime));
            mRight.setText(getString(R.string.resume));
            mRightDuration.setBase((SystemClock.elapsedRealtime() - mRightElapsedTime));
        }else if(mLeftTrackingState == 2 && mRightTrackingState == 1){
            mLeft.setText(getString(R.string.resume));
            mLeftDuration.setBase((SystemClock.elapsedRealtime() - mLeftElapsedTime));
            mRight.setText(getString(R.string.pause));
            mTrackTimeView.setBase(FeedingTrackerProperty.getInstance().getFeedingStartTimeRight(mSelectedProfile.toString()));
            mTrackTimeView.start();
            mRightDuration.setBase(FeedingTrackerProperty.getInstance().getFeedingStartTimeRight(mSelectedProfile.toString()));
            mRightDuration.start();
        }else if(mLeftTrackingState == 1 && mRightTrackingState == 2){
            mLeft.setText(getString(R.string.pause));
            mTrackTimeView.setBase(FeedingTrackerProperty.getInstance().getFeedingStartTimeLeft(mSelectedProfile.toString()));
            mTrackTimeView.start();
            mLeftDuration.setBase(FeedingTrackerProperty.getInstance().getFeedingStartTimeLeft(mSelectedProfile.toString()));
            mLeftDuration.start();
            mRight.setText(getString(R.string.resume));
            mRightDuration.setBase((SystemClock.elapsedRealtime() - mRightElapsedTime));
        }
    }

    /**
     * To setup the timer UI and preferences to be restored for the UI up setup for bottle timer and the elapsed time accordingly.
     */
    private void reloadBottleTimer(){
        // A paused bottle session takes its banked duration and shows it stopped; a running one
        // resumes from its stored start base.
        mBottleTrackingState = FeedingTrackerProperty.getInstance().getFeedingTrackerStateBottle(mSelectedProfile.toString());
        if(mBottleTrackingState == 2){
            mPause.setText(getString(R.string.resume));
            mBottleElapsedTime = FeedingTrackerProperty.getInstance().getFeedingDurationBottle(mSelectedProfile.toString());
            mTrackTimeView.setBase(SystemClock.elapsedRealtime() - mBottleElapsedTime);
            mTrackTimeView.stop();
        }else if(mBottleTrackingState == 1){
            mPause.setText(getString(R.string.pause));
            // This uses the bottle elapsed time held in memory, which addQuickTrackViewBottle has
            // just set to zero when called from setUpRunningTrackerView.
            mTrackTimeView.setBase(FeedingTrackerProperty.getInstance().getFeedingStartTimeBottle(mSelectedProfile.toString()) - mBottleElapsedTime);
            mTrackTimeView.start();
        }
    }

    /**
     * To observe the feeding image data and set the appropriate image links into the timeline adapter.
     */
    private void getAllFeedingImageData() {
        if (mImageLiveData != null) {
            // Prevents the previous profile's image observer from firing into the shared map.
            mImageLiveData.removeObservers(this);
        }
        mImageLiveData = mImageTrackerViewModel.getTrackerAllImageObservable(mSelectedProfile.toString(), "hubble_baby_feeding_tracker");
        mImageLiveData.observe(this, new Observer<List<ImageTrackerData>>() {
            @Override
            public void onChanged(List<ImageTrackerData> imageDataList) {
                // A null image list leaves the previous map and progress list unchanged; an empty
                // one clears them.
                if (imageDataList != null) {
                    // Each delivery rebuilds the map from scratch.
                    mFeedingImageMap.clear();
                    List<Integer> progressEpoches = mImageUploadProgressListener.getProgressEpoch();
                    for(ImageTrackerData imageData : imageDataList) {
                        // An epoch that now has an image is removed from the in-progress upload
                        // list, so the adapter stops showing progress for it.
                        progressEpoches.remove(Integer.valueOf(imageData.getImage_epoch_id()));
                        // The link timestamp is parsed as a long, so a missing or non-numeric
                        // value throws NumberFormatException inside the observer.
                        mFeedingImageMap.put(Integer.valueOf(imageData.getImage_epoch_id()), new ImageDetail(imageData.getThumbnail_link(), imageData.getFile_link(), imageData.getImage_id(), Integer.valueOf(imageData.getImage_epoch_id()).intValue(), Long.parseLong(imageData.getLink_updated_at())));
                    }
                    mImageUploadProgressListener.setProgressEpochList(progressEpoches);
                    mFeedingTimeLineAdapter.setProgressList(mImageUploadProgressListener.getProgressEpoch());
                    mFeedingTimeLineAdapter.setFeedingImage(mFeedingImageMap);
                    // If the timeline is already loaded, the first block's expired links are
                    // refreshed here; otherwise paging does it once rows arrive.
                    if(!isFirstPageSyncDone) {
                        updateLinkForFirstPageImageDataSet();
                    }
                }
            }
        });
    }

    /**
     * False while a paging run is in progress; pull-to-refresh is refused until it is set back to
     * true.
     */
    private boolean isAllDataFetch = false;

    /**
     * Thi sfunction will fetch Feeding Timeline data  one page at a tiem and load it into the feeding timeline adapter.
     * Each page is loaded in turn and the next page is requested with its token until none is left.
     * @param profileId
     * @param responseType
     * @param nextToken
     */
    private void getAllFeedingTimeLineData(String profileId, TrackerUtil.ResponseType responseType, String nextToken) {
        // Each request asks for up to 100 entries, with nextToken null for the first page; a null
        // observable ends the run before any flag changes.
        Observable<FeedingDataList> feedingDataList = mFeedingViewModel.getFeedingDataForProfile(profileId, false, 100, nextToken, responseType);
        if (null == feedingDataList) {
            return;
        }
        // Only the first page of a run shows the refresh spinner and clears the adapter's hash
        // set; later pages continue the same run.
        if(nextToken == null) {
            isAllDataFetch = false;
            mSwipeRefreshView.setRefreshing(true);
            mFeedingTimeLineAdapter.clearHashSet();
        }

        // The count is zeroed at the start of each page request and set to the final item count
        // when the last page arrives.
        SharedPrefUtil.getInstance().putInt("app_rating_tracker_count", 0);
        feedingDataList.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<FeedingDataList>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Each page's subscription is tracked so onDestroy can dispose it.
                mCompositeDisposable.add(disposable);
            }

            @Override
            public void onNext(FeedingDataList list) {
                mSwipeRefreshView.setRefreshing(false);
                // Pages arriving while the fragment is hidden are dropped, which also stops
                // further paging for this run.
                if (!isVisible()) {
                    return;
                }

                if (null != list) {
                    mTrackerEmptyView.setVisibility(View.GONE);
                    mBabyFeedingRecyclerView.setVisibility(View.VISIBLE);
                    mFeedingTimeLineView.setVisibility(View.VISIBLE);


                    mFeedingItem = list;
                    mFeedingTimeLineAdapter.setFeedingData(mFeedingItem.getFeedingDataList());
                    // A non-null token requests the next page with the same response type, so the
                    // whole timeline loads one page after another.
                    if (mFeedingItem.getNextToken() != null) {
                        getAllFeedingTimeLineData(profileId, responseType, mFeedingItem.getNextToken());
                    } else {
                        SharedPrefUtil.getInstance().putInt("app_rating_tracker_count", mFeedingTimeLineAdapter.getItemCount());
                        Log.d(TAG," Total feeding entries "+mFeedingTimeLineAdapter.getItemCount());
                        // The first full run enables data-change refreshes; resetDataChange then
                        // starts any refresh that was waiting.
                        if(!mIsInitialDataLoad) {
                            mIsInitialDataLoad = true;
                        }
                        resetDataChange();
                        isAllDataFetch = true;
                    }

                    /* update the link of first page image */
                    if(!isFirstPageSyncDone) {
                        updateLinkForFirstPageImageDataSet();
                    }
                    // An empty page marks the first-block link check as done, since there are no
                    // links to refresh.
                    if(mFeedingItem.getFeedingDataList().size() == 0){
                        isFirstPageSyncDone = true;
                    }
                }else{
                    // A null page ends the run like a last page, but without updating the counts.
                    isAllDataFetch = true;
                    resetDataChange();
                }
                checkAndSetNoDataView();
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                // On failure the run is marked complete and whatever page was last received is
                // shown again.
                isAllDataFetch = true;
                mSwipeRefreshView.setRefreshing(false);
                resetDataChange();
                if (null != mFeedingItem) {
                    mFeedingTimeLineAdapter.setFeedingData(mFeedingItem.getFeedingDataList());
                }
                checkAndSetNoDataView();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * To reset the state to mark the data change as complete and re-observe if a change was pending.
     */
    private void resetDataChange(){
        // This clears the in-flight flag. A change that arrived during the refresh starts one
        // more refresh.
        mWaitForDataChange = false;
        if(mIsPendingDataChange){
            mIsPendingDataChange = false;
            mWaitForDataChange = true;
            updateViewPostFeedingAdd();
        }
    }

    /**
     * To update the no data perspective in the adapter to be reflected to the user.
     */
    private void checkAndSetNoDataView() {
        // The graph button is only shown when the adapter holds at least one entry.
        if(mFeedingTimeLineAdapter.getItemCount() == 0){
            setNoDataView();
        }else{
            mViewGraphPattern.setVisibility(View.VISIBLE);
        }
    }

    /**
     * To set the no data view on the dashboard timeline UI.
     */
    private void setNoDataView(){
        mFeedingTimeLineView.setVisibility(View.GONE);
        mBabyFeedingRecyclerView.setVisibility(View.GONE);
        mTrackerEmptyView.setVisibility(View.VISIBLE);
        mViewGraphPattern.setVisibility(View.INVISIBLE);
    }

    /**
     * To delete the feeding data for the specific profile id and epoch time, along with its image and reminder updates.
     * @param feeding
     */
    private void deleteFeedingData(FeedingData feeding) {
        // The delete runs through LiveData; everything below runs only for a true response.
        mFeedingViewModel.deleteFeedingItem(feeding.getProfileId(), feeding.getEpochValue()).observe(this,response->{
            if((response != null) && (response.booleanValue())) {
                ImageDetail imageDetail = mFeedingImageMap.get(feeding.getEpochValue());
                if(imageDetail != null) {
                    // An attached image is deleted on the server and from the local cache, and its
                    // map entry is removed.
                    ImageTrackerRepository.getInstance(getActivity().getApplication()).deleteImage(HubbleApplication.AppConfig.getString("string_PortalToken", ""), imageDetail.getImageId());
                    TrackerUtil.deleteFromLocal(TrackerUtil.getFileName(feeding.getProfileId(), feeding.getEpochValue(), 2), ImageCacheNameList.getInstance().getmFeedingImageCacheNameList());
                    mFeedingImageMap.remove(Integer.valueOf(feeding.getEpochValue()));
                }
                // Deleting the only entry cancels this baby's feeding notification and widget
                // updates.
                if (mFeedingItem.getFeedingDataList().size() == 1) {
                    NorleRaUtil.cancelSpecificFeedindNotification(mSelectedProfile.toString());
                    FeedingWidgetDataUpdateScheduler.getInstance().cancelFeedingDataUpdate(mSelectedProfile.toString());
                }else if((mFeedingItem.getFeedingDataList().size() > 1) && (mFeedingItem.getFeedingDataList().get(0).getEpochValue() == feeding.getEpochValue())) {
                    if(SharedPrefUtil.getInstance().getBoolean("feeding_reminder_enable_flag_" + mSelectedProfile, false)){
                        long durationTime = SharedPrefUtil.getInstance().getLong("feeding_reminder_duration_" + mSelectedProfile, NorleRaUtil.FEEDING_REMINDER_DURATION);
                        NorleRaUtil.resetReminder(durationTime, ((long)mFeedingItem.getFeedingDataList().get(1).getEpochValue())*1000, mSelectedProfile.toString(), mBabyProfileNameIdList.get(mSelectedPosition).getName());
                    }
                }
                // The entry is also removed from the held list so the latest-time values used
                // later stay current.
                mFeedingItem.getFeedingDataList().remove(feeding);
                if(mFeedingTimeLineAdapter.getItemCount() == 0){
                    setNoDataView();
                }
                // The widget is asked to reload its last feeding time after every delete.
                FeedingWidgetUtil.sendFetchFeedingTime(BaseContext.getBaseContext());
            }
        });
    }

    /**
     * To open the edit screen for a feeding row of the timeline adapter.
     * @param feeding
     */
    private void editFeedingData(FeedingData feeding, String imageUri) {
        mShowHideTipsListener.showHideTips(false);
        // Throws if the profile list has not loaded, since it indexes it directly.
        String babyName = mBabyProfileNameIdList.get(mSelectedPosition).getName();
        String birthDate = mBabyProfileNameIdList.get(mSelectedPosition).getDateOfBirth();
        // The edit screen gets the row's image detail, or null when it has none.
        ImageDetail imageDetail = mFeedingImageMap.get(feeding.getEpochValue());
        long latestDataTime = 0;
        long latestPrevDataTime = 0;
        if (mFeedingItem != null && mFeedingItem.getFeedingDataList().size() > 0) {
            // The latest two feeding times go to the edit screen in milliseconds, 0 when missing.
            latestDataTime = mFeedingItem.getFeedingDataList().get(0).getEpochValue() * 1000L;
            if(mFeedingItem.getFeedingDataList().size() > 1) {
                latestPrevDataTime = mFeedingItem.getFeedingDataList().get(1).getEpochValue() * 1000L;
            }
        }
        mSwitchFragmentListener.onSwitchFragemnt(FeedingAddEditFragment.newInstance(feeding, latestDataTime, latestPrevDataTime, babyName, birthDate, imageDetail,imageUri), true, "");
    }

    /**
     * To save the feeding data with the unique epoch id based on time and profile id as unique combination
     * @param feedingData
     */
    public void saveFeeding(FeedingData feedingData) {
        // The progress dialog is dismissed in the observer below and also by the data-change
        // observer.
        NorleRaUtil.showProgress(getActivity(), getString(R.string.save_changes));
        // The feedback flag is set before the result is known, so it is set even when the save
        // fails.
        SharedPrefUtil.getInstance().putBoolean("enable_feeding_feedback", true);
        mFeedingViewModel.addFeedingItem(feedingData).observe(this, response->{
            NorleRaUtil.dismissProgress();
            Log.d(TAG, "Feeding data saved successfully");
            // A reminder is scheduled for every save response, successful or not, whenever the
            // baby has reminders enabled.
            if (SharedPrefUtil.getInstance().getBoolean("feeding_reminder_enable_flag_" + mSelectedProfile.toString(), false)) {
                //Step 1 - get the scheduler instance
                SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);
                NorleRaScheduler jobSchedulerService = SchedulerFactory.getScheduler (TrackerUtil.SchedulerType.JOBSCH);

                //Step 2 - use the scheduler instance to schedule feeding notification with corresponding input data and scheduler type as needed
                long feedingTrackerDuration = SharedPrefUtil.getInstance().getLong("feeding_reminder_duration_" + mSelectedProfile.toString(), NorleRaUtil.FEEDING_REMINDER_DURATION);
                Log.d(TAG, "Feeding scheduler reminder at "+feedingTrackerDuration);
                // The delay comes from the baby's stored reminder duration, or
                // FEEDING_REMINDER_DURATION if none is stored.
                jobSchedulerService.scheduleFeedingNotification(FeedingTrackerJobService.class, mSelectedProfile.toString(), mBabyProfileNameIdList.get(mSelectedPosition).getName(), NorleRaUtil.FEEDING_NOTIFICATION_HOURLY, feedingTrackerDuration, 1);
            }
            if ((response != null) && (response.booleanValue())) {
                // Success reloads the timeline from cache and resets the quick-track panel to
                // idle.
                updateViewPostFeedingAdd();
                /* Switch mode state to the respective mode braek case*/
                resetQuickTrackView();
                NorleRaUtil.showSnackBar(mContext,false, mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.feeding_success_msg), null, null);
                // The widget request is cleared so the next onResume resets the panel normally.
                if(mFeedingWidgetGoTo != 0) {
                    mFeedingWidgetGoTo = 0;
                }
                CRMEventManager.getInstance().trackNorleRaEvent(206, null, null);
                HubbleApplication.getAnalyticsManager().addFeedingEvent();
            }else{
                // A failed bottle save reattaches the ruler listener that saveBottleFeedingData
                // removed, so the user can change the quantity and retry.
                if (mTrackingType == NorleRaUtil.TrackingType.BOTTLE) {
                    attachMilkQuantityListener();
                }
                NorleRaUtil.showSnackBar(mContext,true, mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.feeding_error_msg), null, null);
            }
        });
    }

    private void updateViewPostFeedingAdd() {
        // The widget is told to reload, the adapter is cleared, and the timeline reloads from
        // cache only, without the network.
        FeedingWidgetUtil.sendFetchFeedingTime(BaseContext.getBaseContext());
        if (mFeedingTimeLineAdapter != null) {
            mFeedingTimeLineAdapter.clearData();
        }
        getAllFeedingTimeLineData(mSelectedProfile.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
    }

    /**
     * To reset the quick track state; a bottle tracking view is replaced by the default quick track view first.
     */
    private void resetQuickTrackView() {
        // A bottle session replaced the default layout, so it is inflated again before the reset,
        // which binds views only that layout provides.
        switch (mTrackingType) {
            case BOTTLE:
                addQuickTrackView();
                switchToQuickTrackingView();
                break;
            default:
                switchToQuickTrackingView();
                break;
        }
    }

    /**
     * Toggles a food button; the button's selected state keeps each type in mSolidList at most
     * once.
     */
    private void setFoodType(View view, String type) {
        boolean selected = view.isSelected();
        if (!selected) {
            view.setSelected(true);
            mSolidList.add(type);
        } else {
            view.setSelected(false);
            mSolidList.remove(type);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the ruler listener so the removed view no longer updates this fragment.
        if (mMilkQuantityView != null) {
            mMilkQuantityView.setValuePickerListener(null);
        }

        // Deletes the internal files kept under the shown baby's name when the view goes away.
        if (mBabyProfileNameIdList != null && mBabyProfileNameIdList.size() > 0) {
            mImageUploadUtil.deleteInternalFiles(requireContext(),
                    mBabyProfileNameIdList.get(mSelectedPosition).getName());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops any page request still running, so no callback reaches the released
        // views.
        mCompositeDisposable.dispose();
        mFeedingTimeLineAdapter.clearData();
        mFeedingTimeLineAdapter = null;
        mBabyFeedingRecyclerView = null;
        // The shared in-progress upload list is emptied for the next screen.
        mImageUploadProgressListener.setProgressEpochList(new ArrayList<Integer>());
    }

    /**
     * Showing the icon removes the list's bottom margin; hiding it restores 40dp.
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

    private void showScaleUpAnimation(){
        if(getActivity() != null) {
            babyContent.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up));
        }
    }

    private void showScaleDownAnimation(){
        if(getActivity() != null) {
            babyContent.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down));
        }
    }

    private void toggleMargin(int size){
        // Without an activity the dp conversion cannot run, so the margin is left unchanged.
        if(getActivity() == null) return;
        // Zero is used as is; other sizes are dp converted to pixels, so 40 becomes 40 times the
        // screen density.
        if(size != 0){
            size = CommonUtil.convertDpToPixels(size, getActivity());
        }
        // The cast assumes the recycler's parent view is a FrameLayout; other layout params throw
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mParentRecyclerView.getLayoutParams();
        params.setMargins(0, 0, 0, size);
        mParentRecyclerView.setLayoutParams(params);
    }

    /**
     * All four are set from the host context in onAttach.
     */
    private ModifyActionbar mModifyActionbar;
    private ModifyFeedingSettings mModifyFeedingSettings;
    private SwitchFragmentListener mSwitchFragmentListener;
    private ImageUploadProgressListener mImageUploadProgressListener;

    /**
     * Switches from timing to quantity entry: the timeline is hidden and the bottle timer is
     * paused with its time kept.
     */
    private void showBottleSave() {
        mShowHideTipsListener.showHideTips(false);
        mBabyFeedingRecyclerView.setVisibility(View.GONE);
        mFeedingTimeLineView.setVisibility(View.GONE);
        mDone.setSelected(true);
        mPause.setSelected(false);
        stopBottleTimer(true);

        // The pause and done row gives way to the quantity panel and the shared bottom save and
        // cancel buttons.
        mFeedingBottlePauseDone.setVisibility(View.GONE);
        mFeedingBottleSave.setVisibility(View.VISIBLE);
        mFeedingBottleSolidSubmitll.setVisibility(View.VISIBLE);
    }

    /**
     * Expanding hides the empty view; the divider line is shown only if the adapter has rows.
     */
    private void expandQuickTrack(){
        mQuickTrackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_collapse, 0);
        mQuickTrackParentView.setVisibility(View.VISIBLE);
        mTrackerEmptyView.setVisibility(View.GONE);
        if(mFeedingTimeLineAdapter.getItemCount() == 0){
            mFeedingTimeLineView.setVisibility(View.GONE);
        }else {
            mFeedingTimeLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the solid button stays selected before the solid panel is shown.
     */
    private void showSolidView() {
        mLeft.setSelected(false);
        mRight.setSelected(false);
        mBottle.setSelected(false);
        mSolid.setSelected(true);
        setUpSolidTracking();
    }

    /**
     * Returns the first held entry's epoch in milliseconds, or 0 when there is no data.
     */
    public long getLastTime(){
        if(mFeedingItem != null && mFeedingItem.getFeedingDataList() != null && mFeedingItem.getFeedingDataList().size() > 0){
            return mFeedingItem.getFeedingDataList().get(0).getEpochValue() * 1000L;
        }
        return 0;
    }

    /**
     * Throws if the profile list has not loaded.
     */
    public String getBabyName(){
        return mBabyProfileNameIdList.get(mSelectedPosition).getName();
    }


    /**
     * To refresh the image links of the next set of timeline entries, marking the end once no entries are left.
     */
    private void updateLinkForNextImageDataSet() {
        // Checks the next block of up to 100 entries: with 250 entries and a count of 100, it
        // checks 100 to 199 and sets the count to 200; the next call checks 200 to 249 and marks
        // the end.
        List<FeedingData> feedingDataOlderThanOneDay = mFeedingTimeLineAdapter.getFeedingData();
        int toIndex = -1;

        // When the adapter holds no more entries than have been checked, the end is marked without
        // a request.
        if (feedingDataOlderThanOneDay.size() > mImageSyncCount) {
            toIndex = mImageSyncCount + 100;
            if (feedingDataOlderThanOneDay.size() < toIndex) {
                toIndex = feedingDataOlderThanOneDay.size();
                isEndReached = true;
            }

            // The sublist is a view of the adapter's list, read at once to collect image ids.
            List<FeedingData> shortList = feedingDataOlderThanOneDay.subList(mImageSyncCount, toIndex);
            List<UUID> shortListedImageIds = shortListImageIds(shortList);
            mImageSyncCount = toIndex;
            isLoading = false;
            updateLink(shortListedImageIds);
        } else {
            isEndReached = true;
        }
    }

    /**
     * To refresh the expired image links of the first page of timeline entries.
     */
    private void updateLinkForFirstPageImageDataSet() {
        Log.d("testPic","firstpage setup");
        // Takes up to the first 100 entries: 40 rows give indexes 0 to 39.
        List<FeedingData> feedingDataOlderThanOneDay = mFeedingTimeLineAdapter.getFeedingData();
        List<UUID> shortListedImageIds;
        if (feedingDataOlderThanOneDay != null && feedingDataOlderThanOneDay.size() > 0) {
            // The flag is set before the request, so a failed refresh is not retried for the first
            // block.
            isFirstPageSyncDone = true;
            int sublistIndex = 100;
            if (feedingDataOlderThanOneDay.size() < 100) {
                sublistIndex = feedingDataOlderThanOneDay.size();
            }
            List<FeedingData> shortList = feedingDataOlderThanOneDay.subList(0, sublistIndex);
            Log.d("testPic","firstpage setup"+shortList.size()+" time "+System.currentTimeMillis());
            shortListedImageIds = shortListImageIds(shortList);
            updateLink(shortListedImageIds);
        }
    }

    /**
     * Collects the image ids of the given entries whose links were fetched longer ago than the link expiry limit.
     *
     * @param feedingListOlderThanOneDay
     * @return
     */
    private List<UUID> shortListImageIds(List<FeedingData> feedingListOlderThanOneDay) {
        // An id is collected only when its entry has an image and its link was fetched at least
        // LINK_EXPIRY_LIMIT milliseconds ago; entries without images are skipped.
        List<UUID> listOfImageIds = new ArrayList<>();

        for (FeedingData feedingData : feedingListOlderThanOneDay) {
            ImageDetail imageDetail = mFeedingImageMap.get(feedingData.getEpochValue());
            if (imageDetail != null && (System.currentTimeMillis() - imageDetail.getImageLinkFetchedAt() >= ImageUploadUtil.LINK_EXPIRY_LIMIT)) {
                listOfImageIds.add(imageDetail.getImageId());
            }
        }
        Log.d("testPic","expired Links"+listOfImageIds.size());
        return listOfImageIds;
    }

    /**
     * Perform the server call for a particular sub list of data to refresh their URL and replace it to cache with the new one we recevied.
     * @param listOfImageIds
     */
    private void updateLink(List<UUID> listOfImageIds) {
        // An empty id list sends no request.
        if (listOfImageIds.size() > 0) {
            Log.d("testPic","update link server call");
            mImageTrackerViewModel.updateImageLinkFromServer(apiKey, "hubble_baby_feeding_tracker", listOfImageIds.toArray(new UUID[listOfImageIds.size()])).observe(this, response -> {
                if (response != null && response.size() > 0) {
                    Log.d("testPic","firstpage setup response"+response.size()+" time "+System.currentTimeMillis());
                    for(ImageTrackerData imageData : response) {
                        // Returned links replace the map entries for their epochs and the adapter
                        // gets the whole map again.
                        mFeedingImageMap.put(Integer.valueOf(imageData.getImage_epoch_id()), new ImageDetail(imageData.getThumbnail_link(), imageData.getFile_link(), imageData.getImage_id(), Long.parseLong(imageData.getLink_updated_at())));
                    }
                    mFeedingTimeLineAdapter.setFeedingImage(mFeedingImageMap);
                }
            });
        }
    }

    /**
     * This method calls the image uploader class to handle the download and sharing of images to gallery or other applications.
     * @param actionType
     */
    private void shareAndDownLoadImage(int actionType) {

        // Below API 23 there are no runtime permissions, so the image is shared or downloaded at
        // once.
        if(Build.VERSION.SDK_INT < 23){
            mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), mContext, mSwitchFragmentListener.getRootLayout(), mSelectedProfile.toString(),
                    mImageDetail.getmEpochValue(), 2, mImageDetail.getImage(), actionType,
                    mScopedStrorageViewModel, downloadedMediaFilesName, downloadedMediaList);
        }else if (PublicDefine.isSdkHigherThan28() || ContextCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            // Continue with your action
            mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), mContext, mSwitchFragmentListener.getRootLayout(), mSelectedProfile.toString(),
                    mImageDetail.getmEpochValue(), 2, mImageDetail.getImage(), actionType,
                    mScopedStrorageViewModel, downloadedMediaFilesName, downloadedMediaList);
        } else {
             //show rationale and ask permission. If user deny permission show SnackBar
            checkWriteExternalStoragePermission();
        }
    }

    /**
     * This method checks for the very required permission needed for application run time use to be granted before we allow the
     * application to access data from local storage memory.
     */
    private void checkWriteExternalStoragePermission(){

        // A request is made only when the SDK check is false and the permission is denied (-1 is
        // PackageManager.PERMISSION_DENIED).
        if (!PublicDefine.isSdkHigherThan28() && ContextCompat.checkSelfPermission(mContext,
                "android.permission.WRITE_EXTERNAL_STORAGE")
                == -1) {

            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                //Show an explanation dialog here
                PublicDefine.showPermissionMessageDialog(getActivity(), getResources().getString(R.string.write_permission_string), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 4114 is matched in onRequestPermissionsResult.
                        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4114);
                    }
                }, null);
            } else {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4114);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 4114:
                // 0 is PackageManager.PERMISSION_GRANTED, so the stored share or download action
                // is retried. An interrupted request gives empty results and does nothing.
                if (grantResults.length == 0) break;
                if (grantResults[0] == 0) {
                    mImageUploadUtil.downloadAndShareImage(mBabyProfileNameIdList.get(mSelectedPosition).getName(), mContext, mSwitchFragmentListener.getRootLayout(), mSelectedProfile.toString(),
                            mImageDetail.getmEpochValue(), 2, mImageDetail.getImage(), mActionType,
                            mScopedStrorageViewModel, downloadedMediaFilesName, downloadedMediaList);
                } else if ((grantResults[0] == -1) && (!shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                    if(null != mSwitchFragmentListener.getRootLayout()) {
                        PublicDefine.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getResources().getString(R.string.modify_app_settings), getResources().getString(R.string.modify), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PublicDefine.showAppPermissionSettingsMenu(getActivity());
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        // Returns true while an image is enlarged so the host does not handle back; the image
        // zooms back to its thumbnail.
        if(mImageEnlargeContainer.getVisibility() == View.VISIBLE){
            mImageUploadUtil.zoomThumbFromImage(mThumbImage,mExapandedImageLL,mContainer,mImageEnlargeContainer);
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
            // -1 is Activity.RESULT_OK; a cancelled crop leaves the row unchanged, and
            // mFeedingEditData must still hold the row chosen before cropping.
            if (resultCode == -1) {
                editFeedingData(mFeedingEditData, result.getUri().toString());
            }
        }
    }

    /**
     * This method is used to fetch the list of medias(bitmaps) from Media Store.
     */
    public void syncMediaStoreList(){
        // Needs the profile list for the baby's name.
        if (null != mBabyProfileNameIdList && mBabyProfileNameIdList.size() > 0) {
            mScopedStrorageViewModel
                    .getGalleryFiles(mBabyProfileNameIdList.get(mSelectedPosition).getName());

            // The observer is tied to the view lifecycle, so it is removed when the view is
            // destroyed.
            mScopedStrorageViewModel.getGalleryFilesMutableLiveData().observe(getViewLifecycleOwner(), new Observer<List<Media>>() {
                @Override
                public void onChanged(List<Media> gallaryFiles) {

                    // An empty list leaves the previous file list and name set unchanged.
                    if(gallaryFiles.size() != 0){

                        downloadedMediaList.clear();
                        downloadedMediaList.addAll(gallaryFiles);

                        /**
                         * Adding the image file names in HashSet to improve the look up time.
                         */
                        downloadedMediaFilesName.clear();
                        for(Media media : gallaryFiles){
                            downloadedMediaFilesName.add(media.getName());
                        }
                    }
                }
            });
        }
    }

    private void showErrorEmptyScreen() {
    }
}
