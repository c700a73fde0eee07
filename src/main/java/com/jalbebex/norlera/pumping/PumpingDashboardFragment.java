/*
 * Shows a baby's pumping history as a timeline and offers a quick-track panel that times a pumping
 * session and records left and right volumes. onCreate gets activity-scoped view models, reads the
 * selected profile id and unit preference, and starts listening for pumping-data changes.
 * onCreateView builds the views, then loads the profile, whose user id drives
 * getAllPumpingTimeLineData; that method follows next tokens page by page into the adapter. The
 * quick-track panel is a small state machine in mPumpingTrackingState, moved by setPumpingTimer
 * and stopPumpingTimer around a Chronometer. savePumping and deletePumpingData write through the
 * view model and then reload from cache using mUserId, which the profile load must have set first.
 */
package com.jalbebex.norlera.pumping;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvalia.R;
import com.garvinix.ContentSharedPrefHelper;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.rulerpicker.RulerValuePicker;
import com.jalbebex.norlera.rulerpicker.RulerValuePickerListener;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.ModifyActionbar;
import com.jalbebex.norlera.util.ShowHideTipsListener;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingData;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingDataList;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingViewModel;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.util.SharedPrefUtil;
import com.util.CommonUtil;
import com.util.LogUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class PumpingDashboardFragment extends Fragment implements View.OnClickListener {
    /**
     * Also passed as the back-stack tag when switching to the graph fragment.
     */
    private final String TAG = PumpingDashboardFragment.class.getName();
    private BabyProfileViewModel mBabyProfileViewModel;
    private PumpingViewModel mPumpingViewModel;
    private RecyclerView mBabyPumpingRecyclerView;
    /**
     * Holds the profile subscription and every timeline subscription; disposed in onDestroy so
     * pending results no longer reach the views.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private PumpingTimelineAdapter mPumpingTimelineAdapter;
    /**
     * Replaced by each non-empty page, so after a paged load it holds only the last page received;
     * onError re-feeds its list to the adapter and deletion removes entries from it.
     */
    private PumpingDataList mPumpingItem = new PumpingDataList();
    private LinearLayout mTrackerEmptyView;
    private TextView mPumpingBabyName, mQuickTrackView, mPumpingQuantity, mLeftQuantityText, mRightQuantityText;
    private FrameLayout mParentRecyclerView;
    private Spinner mPumpingBabySwitchSpinner;
    private ImageView mViewGraphPattern, babyContent;
    private SwipeRefreshLayout mSwipeRefreshView;
    private TextView mEmptyText2;
    private View mPumpingTimeLineView;
    private Context mContext;
    private int mSelectedPosition = 0;
    private RelativeLayout mQuickTrackParentView;
    private Chronometer mPumpingTimerView;
    private Button mPumpingStart, mPumpingPause, mPumpingStop, mPumpingCancel, mPumpingSaveMain, mPumpingCancelMain, mPumpingLeft, mPumpingRight;
    private CircleImageView mPumpingImage;
    private RulerValuePicker mPumpingRulerPicker;
    private LinearLayout mPumpingSavell, mPumpingPausell;
    private ShowHideTipsListener mShowHideTipsListener;
    private SwitchFragmentListener mSwitchFragmentListener;
    private ModifyActionbar mModifyActionbar;
    /**
     * 0 means idle; setPumpingTimer moves 0 or 2 to 1, and stopPumpingTimer moves 1 to 2 or back
     * to 0.
     */
    private int mPumpingTrackingState = 0; // 1 means running, 2 means paused
    /**
     * Elapsed milliseconds captured when a running timer stops; used to resume the chronometer and
     * as the saved duration, and zeroed on reset or a discarding stop.
     */
    private long mPumpingTime = 0;
    /**
     * Volumes in the display unit picked on the ruler; converted with unitConversionVolume only
     * when saving.
     */
    private float mLeftQuantity, mRightQuantity;
    /**
     * mUnitPref comes from the SDK preferences; "metric" in any letter case gives "ml", any other
     * value gives "oz".
     */
    private String mBabyName, mUnitPref = "standard", mUnit = "oz";
    private UUID mSelectedProfile;
    private UUID mUserId;
    /**
     * False while a timeline load chain is running and true once it ends on an empty page, the
     * last page or an error; pull-to-refresh is ignored while it is false.
     */
    private boolean isAllDataFetch = false;
    /**
     * Turns true after the first complete timeline load; until then pumping-data change
     * notifications do not trigger a reload.
     */
    private boolean mIsInitialDataLoad = false;
    /**
     * Wall-clock milliseconds of the last network refresh, used to throttle pull-to-refresh.
     */
    private long mLastServerRefreshTime = 0;

    /**
     * Sets an empty argument bundle; no argument is read back.
     */
    public static Fragment newInstance() {
        Fragment dashboardFragment = new PumpingDashboardFragment();
        Bundle bundle = new Bundle();
        dashboardFragment.setArguments(bundle);
        return dashboardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both view models are scoped to the host activity, so other fragments of the same
        // activity get the same instances.
        mBabyProfileViewModel = ViewModelProviders.of(getActivity()).get(BabyProfileViewModel.class);
        mPumpingViewModel = ViewModelProviders.of(getActivity()).get(PumpingViewModel.class);
        // UUID.fromString throws if the stored value is null or not a valid UUID, so a selected
        // profile must be stored before this fragment is created.
        mSelectedProfile = UUID.fromString(CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile"));

        mUnitPref = SDKSharedPreferenceHelper.getInstance().getString("unit_pref", "standard");
        if (mUnitPref.equalsIgnoreCase("metric")) {
            mUnit = "ml";
        } else {
            mUnit = "oz";
        }
        // Registered in onCreate with the fragment as lifecycle owner, so the observer is added
        // once per fragment instance rather than once per view.
        onPumpingDataChange();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pumping_tracker_dashboard, container, false);
        initialize(view);
        // Reset before the profile load so change notifications arriving before the first complete
        // load do not start a second reload chain.
        mIsInitialDataLoad = false;
        getAllBabyProfileId();
        return view;
    }

    /**
     * The host context must implement SwitchFragmentListener, ModifyActionbar and
     * ShowHideTipsListener; each cast throws ClassCastException otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mSwitchFragmentListener = (SwitchFragmentListener) context;
        mModifyActionbar = (ModifyActionbar) context;
        mShowHideTipsListener = (ShowHideTipsListener) context;
    }

    /**
     * On every resume the action-bar save action is hidden, tips are shown, the timeline is made
     * visible and the screen view is reported to analytics.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mModifyActionbar != null)
            mModifyActionbar.showHideSave(View.GONE);
        mShowHideTipsListener.showHideTips(true);
        mBabyPumpingRecyclerView.setVisibility(View.VISIBLE);
        mPumpingTimeLineView.setVisibility(View.VISIBLE);
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Pumping Dashboard");
    }

    /**
     * Wires all views and listeners, sizes the ruler for the unit, builds the adapter and puts the
     * quick-track panel in its idle state; runs once per created view.
     */
    private void initialize(View view) {
        if (getActivity() != null) {
            TextView titleView = getActivity().findViewById(R.id.pumping_toolbar_title);
            if (titleView != null) {
                titleView.setText(getResources().getString(R.string.pumping_tracker_msg));
            }
        }
        mParentRecyclerView = view.findViewById(R.id.recycler_view_parent);
        babyContent = view.findViewById(R.id.baby_content);
        // Tapping the tip icon hides it with a scale-down animation, stores 1 for
        // SHOW_PUMPING_TIPS and asks the host to show the tips.
        babyContent.setOnClickListener(view2 -> {
            toggleContentIcon(false);
            ContentSharedPrefHelper.getInstance().putInt("SHOW_PUMPING_TIPS", 1);
            mShowHideTipsListener.showHideTips(true);
        });

        // Three cases: content hidden globally gives no icon and no margin; a stored flag of 0
        // gives a visible icon and no margin; a missing flag (-1) or 1 gives no icon and a 40 dp
        // bottom margin.
        if(PublicDefine.isHideBabyContent()) {
            babyContent.setVisibility(View.GONE);
            toggleMargin(0);
        } else if(ContentSharedPrefHelper.getInstance().getInt("SHOW_PUMPING_TIPS", -1) == 0) {
            babyContent.setVisibility(View.VISIBLE);
            toggleMargin(0);
        } else  {
            babyContent.setVisibility(View.GONE);
            toggleMargin(40);
        }

        mPumpingImage = view.findViewById(R.id.tracking_profile);
        mPumpingBabySwitchSpinner = view.findViewById(R.id.baby_switch_spinner);
        mPumpingBabyName = view.findViewById(R.id.baby_name);
        mPumpingTimeLineView = view.findViewById(R.id.tracker_timeline_view);

        mBabyPumpingRecyclerView = view.findViewById(R.id.tracker_dashboard_recyclerview);
        mQuickTrackView = view.findViewById(R.id.quick_track_view);
        mQuickTrackParentView = view.findViewById(R.id.quick_track_parent_rl);
        mTrackerEmptyView = view.findViewById(R.id.tracker_empty_ll);
        mEmptyText2 = view.findViewById(R.id.tracker_text_two);
        mEmptyText2.setText(BaseContext.getBaseContext().getString(R.string.tracker_text_two_pump));

        mPumpingTimerView = view.findViewById(R.id.pumping_timer_text);
        mLeftQuantityText = view.findViewById(R.id.left_quantity_text);
        mRightQuantityText = view.findViewById(R.id.right_quantity_text);

        mPumpingStart = view.findViewById(R.id.pumping_start);
        mPumpingPausell = view.findViewById(R.id.pumping_ll);
        mPumpingPause = view.findViewById(R.id.pumping_pause);
        mPumpingStop = view.findViewById(R.id.pumping_save);
        mPumpingCancel = view.findViewById(R.id.pumping_cancel);

        mPumpingSavell = view.findViewById(R.id.pumping_save_ll);
        mPumpingLeft = view.findViewById(R.id.pumping_left);
        mPumpingRight = view.findViewById(R.id.pumping_right);
        mPumpingQuantity = view.findViewById(R.id.pumping_quantity);
        mPumpingRulerPicker = view.findViewById(R.id.pumping_ruler_picker);

        mPumpingSaveMain = view.findViewById(R.id.pumping_save_btn);
        mPumpingCancelMain = view.findViewById(R.id.pumping_cancel_btn);

        // The ruler range and type follow the same preference that chose mUnit, so picked values
        // are always in the displayed unit.
        if(mUnitPref.equalsIgnoreCase("metric")) {
            mPumpingRulerPicker.setRulerType(RulerValuePicker.RulerType.ML);
            mPumpingRulerPicker.setMinMaxValue(0, NorleRaUtil.VOLUME_MAX_ML);
        } else {
            mPumpingRulerPicker.setRulerType(RulerValuePicker.RulerType.OZ);
            mPumpingRulerPicker.setMinMaxValue(0, NorleRaUtil.VOLUME_MAX_OZ);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mBabyPumpingRecyclerView.setLayoutManager(linearLayoutManager);
        // Action code 0 from a timeline row opens it for editing and 1 deletes it; any other code
        // is ignored.
        mPumpingTimelineAdapter = new PumpingTimelineAdapter(getActivity(), (action, pumpingItem) -> {
            if (action == 0) {
                editPumpingData(pumpingItem);
            } else if (action == 1) {
                deletePumpingData(pumpingItem);
            }
        });
        // Empty view and quick-track panel start hidden, and the timeline is INVISIBLE rather than
        // GONE so it keeps its space until the first page arrives.
        mTrackerEmptyView.setVisibility(View.GONE);
        mQuickTrackParentView.setVisibility(View.GONE);
        mBabyPumpingRecyclerView.setAdapter(mPumpingTimelineAdapter);
        mPumpingTimeLineView.setVisibility(View.INVISIBLE);
        mPumpingTimelineAdapter.notifyDataSetChanged();
        loadImage();
        mQuickTrackView.setOnClickListener(this);
        mPumpingStart.setOnClickListener(this);
        mPumpingPause.setOnClickListener(this);
        mPumpingRight.setOnClickListener(this);
        mPumpingCancel.setOnClickListener(this);
        mPumpingLeft.setOnClickListener(this);
        mPumpingStop.setOnClickListener(this);
        mPumpingSaveMain.setOnClickListener(this);
        mPumpingCancelMain.setOnClickListener(this);

        mViewGraphPattern = view.findViewById(R.id.tracker_view_pattern);
        mViewGraphPattern.setVisibility(View.INVISIBLE);
        // Opens the graph for the selected profile and hides tips while it is shown.
        mViewGraphPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowHideTipsListener.showHideTips(false);
                mSwitchFragmentListener.onSwitchFragemnt(PumpingGraphFragment.newInstance(mSelectedProfile.toString()), true, TAG);
            }
        });

        view.findViewById(R.id.tracking_add).setOnClickListener(this);
        // State is still 0 here, so the stopPumpingTimer call inside the reset does nothing and
        // the panel simply shows its idle controls.
        resetQuickTrackView();

        mSwipeRefreshView = view.findViewById(R.id.tracker_swipeview);
        mSwipeRefreshView.setColorSchemeResources(R.color.app_refreshview_color_1,
                R.color.app_refreshview_color_2, R.color.app_refreshview_color_3, R.color.app_refreshview_color_4);

        // While a load chain is running the refresh spinner is stopped and nothing happens.
        // Network is used only when more than SERVER_PULL_TO_REFRESH_INTERVAL has passed since the
        // last network refresh and internet is available; otherwise the cache is read. Because
        // mLastServerRefreshTime starts at 0, the first check compares the interval against the
        // whole current epoch time.
        mSwipeRefreshView.setOnRefreshListener(() -> {
            if (!isAllDataFetch) {
                mSwipeRefreshView.setRefreshing(false);
                return;
            }
            Log.d(TAG, "User is refreshing. Loading all growthData");
            TrackerUtil.ResponseType responseType = TrackerUtil.ResponseType.CACHE_ONLY;
            if ((NorleRaUtil.SERVER_PULL_TO_REFRESH_INTERVAL < (System.currentTimeMillis() - mLastServerRefreshTime)) &&
                    TrackerUtil.isInternetAvailable()) {
                responseType = TrackerUtil.ResponseType.NETWORK_ONLY;
                mLastServerRefreshTime = System.currentTimeMillis();
            }
            // The user id here is re-read from the stored "userid_tracker" value rather than taken
            // from the loaded profile.
            mUserId = UUID.fromString(CommonUtil.getStringValue(BaseContext.getBaseContext(), "userid_tracker"));
            if (mPumpingTimelineAdapter != null)
                mPumpingTimelineAdapter.clearData();

            getAllPumpingTimeLineData(mUserId.toString(), responseType, null);
        });
    }

    /**
     * Reloads the timeline from cache only when the notification value is true and the first
     * complete load has finished; null or false values are ignored.
     */
    private void onPumpingDataChange() {
        mPumpingViewModel.onPumpingDataChange().observe(this, data -> {
            LogUtil.d(TAG, "onResponse data in app" + data);
            if (data != null && data) {
                if (mIsInitialDataLoad) {
                    LogUtil.d(TAG, "in pumping data change refresh view");
                    if (mPumpingTimelineAdapter != null)
                        mPumpingTimelineAdapter.clearData();
                    getAllPumpingTimeLineData(mUserId.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Collapsing the panel also resets it, discarding any running or paused session; the
            // empty view is shown only when the adapter holds no entries. Expanding always hides
            // the empty view.
            case R.id.quick_track_view: {
                if (mQuickTrackParentView.getVisibility() == View.VISIBLE) {
                    mQuickTrackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_expand, 0);
                    mQuickTrackParentView.setVisibility(View.GONE);
                    resetQuickTrackView();
                    if (mPumpingTimelineAdapter.getItemCount() == 0) {
                        mTrackerEmptyView.setVisibility(View.VISIBLE);
                        mPumpingTimeLineView.setVisibility(View.GONE);
                    }
                } else {
                    mQuickTrackView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_collapse, 0);
                    mQuickTrackParentView.setVisibility(View.VISIBLE);
                    mTrackerEmptyView.setVisibility(View.GONE);
                    if (mPumpingTimelineAdapter.getItemCount() == 0) {
                        mPumpingTimeLineView.setVisibility(View.GONE);
                    } else {
                        mPumpingTimeLineView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            // setStartPumpingView zeroes the time and volumes first, so with state 0 the timer
            // starts counting from zero.
            case R.id.pumping_start: { // Start button is clicked
                setStartPumpingView();
                setPumpingTimer();
                break;
            }
            // The same button pauses a running timer and resumes a paused one.
            case R.id.pumping_pause: {
                setPumpingTimer();
                break;
            }
            // Shows volume entry, then stops a running timer into the paused state so mPumpingTime
            // keeps the duration; if already paused, mPumpingTime already holds it.
            case R.id.pumping_save: {
                setSavePumpingView();
                stopPumpingTimer(true);
                break;
            }
            // Both cancel buttons discard the session and return the panel to idle.
            case R.id.pumping_cancel:
            case R.id.pumping_cancel_btn: {
                resetQuickTrackView();
                break;
            }
            // Validation and the write happen in savePumping; the button is only marked selected
            // here.
            case R.id.pumping_save_btn: {
                mPumpingSaveMain.setSelected(true);
                savePumping();
                break;
            }
            case R.id.pumping_left: {
                setLeft();
                break;
            }
            case R.id.pumping_right: {
                setRight();
                break;
            }
            // Opens the add/edit screen with just the baby name, that is, for a new entry.
            case R.id.tracking_add: {
                mShowHideTipsListener.showHideTips(false);
                mSwitchFragmentListener.onSwitchFragemnt(PumpingAddEditFragment.newInstance(mBabyName), true, "");
                break;
            }
        }
    }

    /**
     * Shows the pause row, hides the save row and clears the time and both volumes before a new
     * session starts.
     */
    private void setStartPumpingView() {
        mPumpingPausell.setVisibility(View.VISIBLE);
        mPumpingSavell.setVisibility(View.GONE);
        mLeftQuantityText.setVisibility(View.INVISIBLE);
        mRightQuantityText.setVisibility(View.INVISIBLE);
        mPumpingStart.setVisibility(View.GONE);
        mPumpingPause.setText(getString(R.string.pause));
        mPumpingTime = 0;
        mLeftQuantity = 0.0f;
        mRightQuantity = 0.0f;
        mLeftQuantityText.setText(getResources().getString(R.string.left_text) + " 00 " + mUnit);
        mRightQuantityText.setText(getResources().getString(R.string.right_text) + " 00 " + mUnit);
    }

    /**
     * Switches the panel to volume entry with the left side preselected. The ruler listener stores
     * a settled value into whichever side is selected, for example left selected and ruler
     * settling on 2.5 sets mLeftQuantity to 2.5 and updates the left label; intermediate values
     * only update the readout.
     */
    private void setSavePumpingView() {
        mShowHideTipsListener.showHideTips(false);
        mPumpingPausell.setVisibility(View.GONE);
        mPumpingSavell.setVisibility(View.VISIBLE);
        mLeftQuantityText.setVisibility(View.VISIBLE);
        mRightQuantityText.setVisibility(View.VISIBLE);
        mPumpingStart.setVisibility(View.GONE);
        mPumpingCancelMain.setSelected(false);
        mPumpingSaveMain.setSelected(false);
        setLeft();
        mLeftQuantityText.setText(getResources().getString(R.string.left_text) + NorleRaUtil.getFormattedStringVolume(0.0f, mUnit));
        mRightQuantityText.setText(getResources().getString(R.string.right_text) + NorleRaUtil.getFormattedStringVolume(0.0f, mUnit));

        mPumpingRulerPicker.setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(float selectedValue) {
                mPumpingQuantity.setText(NorleRaUtil.getFormattedStringVolume(selectedValue, mUnit));
                if (mPumpingLeft.isSelected()) {
                    mLeftQuantity = selectedValue;
                    mLeftQuantityText.setText(getResources().getString(R.string.left_text) + NorleRaUtil.getFormattedStringVolume(selectedValue, mUnit));
                } else if (mPumpingRight.isSelected()) {
                    mRightQuantity = selectedValue;
                    mRightQuantityText.setText(getResources().getString(R.string.right_text) + NorleRaUtil.getFormattedStringVolume(selectedValue, mUnit));
                }
            }

            @Override
            public void onIntermediateValueChange(float selectedValue) {
                mPumpingQuantity.setText(NorleRaUtil.getFormattedStringVolume(selectedValue, mUnit));
            }
        });
    }

    /**
     * Returns the panel to idle: start button visible, both rows hidden, time and volumes zeroed,
     * chronometer base set to now so it reads zero, and state forced to 0.
     */
    private void resetQuickTrackView() {
        mShowHideTipsListener.showHideTips(true);
        mBabyPumpingRecyclerView.setVisibility(View.VISIBLE);
        mPumpingTimeLineView.setVisibility(View.VISIBLE);
        mPumpingPausell.setVisibility(View.GONE);
        mPumpingSavell.setVisibility(View.GONE);
        mLeftQuantityText.setVisibility(View.INVISIBLE);
        mRightQuantityText.setVisibility(View.INVISIBLE);
        mPumpingStart.setVisibility(View.VISIBLE);
        // Only acts if the timer is running; the state is forced to 0 afterwards anyway, so a
        // paused session is cleared too.
        stopPumpingTimer(false);
        mPumpingTime = 0;
        mLeftQuantity = 0.0f;
        mRightQuantity = 0.0f;
        mPumpingTimerView.setBase(SystemClock.elapsedRealtime());
        mLeftQuantityText.setText(getResources().getString(R.string.left_text) + " 0.0 " + mUnitPref);
        mRightQuantityText.setText(getResources().getString(R.string.right_text) + " 0.0 " + mUnitPref);
        mPumpingTrackingState = 0;
        mPumpingPause.setText(getString(R.string.pause));
    }

    /**
     * Requires at least one side to be non-zero, otherwise a snackbar is shown and nothing is
     * saved.
     */
    private void savePumping() {
        if (mLeftQuantity == 0.0f && mRightQuantity == 0.0f) {
            NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.validation_quantity), null, null);
            return;
        }
        // Detaching the ruler listener stops later ruler movement from changing the volumes being
        // saved.
        if (mPumpingRulerPicker != null)
            mPumpingRulerPicker.setValuePickerListener(null);
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The epoch is milliseconds since 1970 divided by 1000, cast to int; the UTC time zone
        // does not change getTime.
        int epoch = (int) (utcCalendar.getTime().getTime() / 1000);
        // The cast applies before the division, then integer division truncates: 95,400 ms gives
        // 95 seconds.
        int durationSeconds = (int) mPumpingTime / 1000;
        PumpingData pumpingData = new PumpingData(epoch, mUserId.toString(), durationSeconds,
                NorleRaUtil.unitConversionVolume(mLeftQuantity), NorleRaUtil.unitConversionVolume(mRightQuantity));

        NorleRaUtil.showProgress(getActivity(), getString(R.string.save_changes));
        // The feedback flag is set before the result of the write is known.
        SharedPrefUtil.getInstance().putBoolean("enable_pumping_feedback", true);

        // On success the timeline reloads from cache, the panel resets and success events are
        // sent; on failure an error snackbar is shown and the panel keeps its entered values.
        mPumpingViewModel.addPumpingItem(pumpingData).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                NorleRaUtil.dismissProgress();
                if (isSuccess) {
                    if (mPumpingTimelineAdapter != null)
                        mPumpingTimelineAdapter.clearData();
                    getAllPumpingTimeLineData(mUserId.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
                    resetQuickTrackView();
                    NorleRaUtil.showSnackBar(mContext, false, mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.pumping_success_msg), null, null);
                    CRMEventManager.getInstance().trackNorleRaEvent(212, null, null);
                    HubbleApplication.getAnalyticsManager().addPumpingEvent();
                } else {
                    NorleRaUtil.showSnackBar(mContext, true, mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.pumping_error_msg), null, null);
                }
            }
        });
    }

    /**
     * From 0 the base is set to now so counting starts at zero. From 2 the base is moved back by
     * mPumpingTime, for example 65,000 ms paused sets the base 65 s in the past so the display
     * resumes at 01:05. From 1 the button is unhighlighted and the timer pauses.
     */
    private void setPumpingTimer() {
        if (mPumpingTrackingState == 0) {
            mPumpingTimerView.setBase(SystemClock.elapsedRealtime());
            mPumpingTimerView.start();
            mPumpingTrackingState = 1;
            mPumpingPause.setText(getString(R.string.pause));
            mPumpingPause.setSelected(true);
            mPumpingPause.setPressed(true);
        } else if (mPumpingTrackingState == 2) {
            mPumpingTimerView.setBase(SystemClock.elapsedRealtime() - mPumpingTime);
            mPumpingTimerView.start();
            mPumpingTrackingState = 1;
            mPumpingPause.setText(getString(R.string.pause));
            mPumpingPause.setSelected(true);
            mPumpingPause.setPressed(true);
        } else if (mPumpingTrackingState == 1) {
            mPumpingPause.setSelected(false);
            mPumpingPause.setPressed(false);
            stopPumpingTimer(true);
        }
    }

    /**
     * No effect unless running. Elapsed time is now minus the chronometer base; true keeps it and
     * moves to state 2 with a resume label, false discards it and returns to state 0.
     */
    private void stopPumpingTimer(boolean isPaused) {
        if (mPumpingTrackingState == 1) {
            mPumpingTime = SystemClock.elapsedRealtime() - mPumpingTimerView.getBase();
            mPumpingTimerView.stop();
            if (isPaused) {
                mPumpingTrackingState = 2;
                mPumpingPause.setText(getString(R.string.resume));
            } else {
                mPumpingTrackingState = 0;
                mPumpingPause.setText(getString(R.string.pause));
                mPumpingTime = 0;
            }
        }
    }

    /**
     * Loads the selected profile on an io thread and handles it on the main thread. Each emission
     * sets mUserId, clears the adapter, starts a cache-first timeline load and shows the baby name
     * in place of the switch spinner. On error the load counts as finished, so pull-to-refresh
     * works, and the empty view is shown if nothing is listed.
     */
    private void getAllBabyProfileId() {
        Disposable disposable = mBabyProfileViewModel.getBabyProfile(mSelectedProfile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(newProfile -> {
                    mUserId = newProfile.getUserId();
                    if (mPumpingTimelineAdapter != null)
                        mPumpingTimelineAdapter.clearData();
                    getAllPumpingTimeLineData(mUserId.toString(), TrackerUtil.ResponseType.CACHE_FIRST, null);
                    mPumpingBabySwitchSpinner.setVisibility(View.GONE);
                    mPumpingBabyName.setVisibility(View.VISIBLE);
                    mBabyName = newProfile.getName();
                    mPumpingBabyName.setText(mBabyName);
                },
                e -> {
                    Log.d(TAG, "Error:" + e.getMessage());
                    isAllDataFetch = true;
                    mSwipeRefreshView.setRefreshing(false);
                    checkAndSetNoDataView();
                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Uses the profile's stored bitmap when one is found, otherwise a default drawable.
     */
    private void loadImage() {
        Bitmap imageBitmap = NorleRaUtil.loadImageFromStorage(mSelectedProfile.toString());
        if (imageBitmap != null)
            mPumpingImage.setImageBitmap(imageBitmap);
        else
            mPumpingImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_growth_small));
    }

    /**
     * A null nextToken starts a new chain: refresh allowed is cleared, the spinner shows and the
     * adapter's hash set is cleared. A non-null token continues it. A null observable returns
     * without changing any state.
     */
    private void getAllPumpingTimeLineData(String userId, TrackerUtil.ResponseType responseType, String nextToken) {
        Observable<PumpingDataList> dataObservable = mPumpingViewModel.getPumpingDataForProfile(userId, false, 100, nextToken, responseType);
        if (dataObservable == null) {
            return;
        }
        if (nextToken == null) {
            isAllDataFetch = false;
            mSwipeRefreshView.setRefreshing(true);
            mPumpingTimelineAdapter.clearHashSet();
        }
        // Reset at the start of every call, including page calls; only the final page writes the
        // total count.
        SharedPrefUtil.getInstance().putInt("app_rating_tracker_count", 0);
        dataObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<PumpingDataList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(PumpingDataList pumpingItem) {
                        // The spinner is stopped before the visibility check so it does not keep
                        // spinning while the fragment is hidden; results received while hidden are
                        // dropped.
                        mSwipeRefreshView.setRefreshing(false);
                        if (!isVisible()) {
                            return;
                        }
                        // A null or empty page ends the chain.
                        if (pumpingItem == null || pumpingItem.getPumpingList() == null || pumpingItem.getPumpingList().size() <= 0) {
                            isAllDataFetch = true;
                        } else {
                            mTrackerEmptyView.setVisibility(View.GONE);
                            mBabyPumpingRecyclerView.setVisibility(View.VISIBLE);
                            mPumpingTimeLineView.setVisibility(View.VISIBLE);

                            // Each page is passed to the adapter as it arrives. With tokens t1, t2
                            // and then null, the calls run with null, t1 and t2, and only the
                            // third page ends the chain and records the total.
                            mPumpingItem = pumpingItem;
                            mPumpingTimelineAdapter.setPumpingData(mPumpingItem.getPumpingList());
                            if (mPumpingItem.getNextToken() != null) {
                                getAllPumpingTimeLineData(userId, responseType, mPumpingItem.getNextToken());
                            } else {
                                SharedPrefUtil.getInstance().putInt("app_rating_tracker_count", mPumpingTimelineAdapter.getItemCount());
                                Log.d(TAG, " Total pumping entries " + mPumpingTimelineAdapter.getItemCount());
                                if (!mIsInitialDataLoad)
                                    mIsInitialDataLoad = true;
                                isAllDataFetch = true;
                            }
                        }
                        checkAndSetNoDataView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        isAllDataFetch = true;
                        mSwipeRefreshView.setRefreshing(false);
                        if (mPumpingItem != null)
                            mPumpingTimelineAdapter.setPumpingData(mPumpingItem.getPumpingList());
                        checkAndSetNoDataView();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Runs after every page, empty result and error, so the graph link appears only once the
     * adapter holds at least one entry.
     */
    private void checkAndSetNoDataView() {
        // there is no pumping data, so we have to show the placeholder view..
        if ((mPumpingTimelineAdapter.getItemCount() == 0))
            setNoDataView();
        else
            mViewGraphPattern.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the timeline and graph link and shows the placeholder view.
     */
    private void setNoDataView() {
        mBabyPumpingRecyclerView.setVisibility(View.GONE);
        mPumpingTimeLineView.setVisibility(View.GONE);
        mTrackerEmptyView.setVisibility(View.VISIBLE);
        mViewGraphPattern.setVisibility(View.INVISIBLE);
    }

    /**
     * The selected state set here is what the ruler listener reads to pick the side. The ruler
     * returns to the stored right volume, or to zero with a zero label when none is stored.
     */
    private void setRight() {
        mPumpingRight.setSelected(true);
        mPumpingLeft.setSelected(false);
        mPumpingRight.setBackground(getResources().getDrawable(R.drawable.right_curve_pressed));
        mPumpingRight.setTextColor(getResources().getColor(R.color.white));
        mPumpingLeft.setBackground(getResources().getDrawable(R.drawable.left_curve_bg));
        mPumpingLeft.setTextColor(getResources().getColor(R.color.text_gray));

        if (mRightQuantity > 0.0f) {
            mPumpingRulerPicker.selectValue(mRightQuantity);
        } else {
            mPumpingRulerPicker.selectValue(0.0);
            mRightQuantityText.setText(getResources().getString(R.string.right_text) + NorleRaUtil.getFormattedStringVolume(0.0f, mUnit));
        }
    }

    /**
     * Mirror of setRight for the left side; called with no volume stored when entry starts, so the
     * ruler starts at zero.
     */
    private void setLeft() {
        mPumpingLeft.setSelected(true);
        mPumpingRight.setSelected(false);
        mPumpingLeft.setBackground(getResources().getDrawable(R.drawable.left_curve_pressed));
        mPumpingLeft.setTextColor(getResources().getColor(R.color.white));
        mPumpingRight.setBackground(getResources().getDrawable(R.drawable.right_curve_bg));
        mPumpingRight.setTextColor(getResources().getColor(R.color.text_gray));

        if (mLeftQuantity > 0.0f) {
            mPumpingRulerPicker.selectValue(mLeftQuantity);
        } else {
            mPumpingRulerPicker.selectValue(0.0);
            mLeftQuantityText.setText(getResources().getString(R.string.left_text) + NorleRaUtil.getFormattedStringVolume(0.0f, mUnit));
        }
    }

    /**
     * Opens the add/edit screen with the chosen entry, that is, for editing.
     */
    private void editPumpingData(PumpingData pumpingData) {
        mShowHideTipsListener.showHideTips(false);
        mSwitchFragmentListener.onSwitchFragemnt(PumpingAddEditFragment.newInstance(pumpingData, mBabyName), true, "");
    }

    private void deletePumpingData(PumpingData pumpingData) {

        // An entry is identified for deletion by its user id and epoch value. On success it is
        // removed from the list held in mPumpingItem and the timeline is reloaded from cache.
        mPumpingViewModel.deletePumpingItem(pumpingData.getUserId(), pumpingData.getEpochValue()).observe(this, data -> {
            if (data != null && data) {
                // List.remove uses equals, so the entry is removed only if an equal object is in
                // the last page held by mPumpingItem.
                mPumpingItem.getPumpingList().remove(pumpingData);
                // The reload shows the placeholder view when no entries remain.
                if (mPumpingTimelineAdapter != null)
                    mPumpingTimelineAdapter.clearData();
                getAllPumpingTimeLineData(mUserId.toString(), TrackerUtil.ResponseType.CACHE_ONLY, null);
            }
        });
    }

    /**
     * The ruler listener's callbacks update this fragment's views, so it is detached when those
     * views are destroyed.
     */
    @Override
    public void onDestroyView() {
        if(mPumpingRulerPicker!=null)
            mPumpingRulerPicker.setValuePickerListener(null);
        super.onDestroyView();
    }

    /**
     * Subscriptions are disposed before the adapter is cleared and set to null; later code that
     * null-checks the adapter then skips it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.dispose();
        mPumpingTimelineAdapter.clearData();
        mPumpingTimelineAdapter = null;
        mBabyPumpingRecyclerView = null;
    }
    /**
     * Showing the icon uses a scale-up animation and no margin; hiding it uses a scale-down
     * animation and a 40 dp bottom margin under the list.
     */
    public void toggleContentIcon(boolean show) {
        if(show) {
            babyContent.setVisibility(View.VISIBLE);
            showScaleUpAnimation();
            toggleMargin(0);
        } else {
            babyContent.setVisibility(View.GONE);
            showScaleDownAnimation();
            toggleMargin(40);
        }
    }
    /**
     * Loading an animation needs a context, so nothing happens without an attached activity.
     */
    private void showScaleUpAnimation() {
        if(getActivity() == null)
            return;
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        babyContent.startAnimation(anim);
    }

    /**
     * Same guard as the scale-up animation, for the hide case.
     */
    private void showScaleDownAnimation() {
        if (getActivity() == null)
            return;
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down);
        babyContent.startAnimation(anim);
    }
    /**
     * Zero is applied as is; any other value is converted from dp to pixels by CommonUtil. Only
     * the bottom margin is kept and the other sides are set to zero. The parent of the list must
     * sit in a LinearLayout, since its layout params are cast to LinearLayout.LayoutParams.
     */
    private void toggleMargin(int value) {
        if(getActivity() == null)
            return;
        int margin = value;
        if(value != 0) {
            margin = CommonUtil.convertDpToPixels(value, getActivity());
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mParentRecyclerView.getLayoutParams();
        params.setMargins(0, 0, 0, margin);
        mParentRecyclerView.setLayoutParams(params);
    }
}
