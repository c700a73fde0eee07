/*
 * Shows a dashboard of tracker summaries for one selected child profile and routes taps to the
 * growth, nappy, feeding, pumping and sleep screens. Once the view exists, the profile list is
 * observed from a view model, and each visible, non-empty delivery picks the selected profile,
 * lays out up to three profile images and starts one background query per tracker. When the
 * fragment was opened for a specific screen from a notification or widget, that screen is launched
 * once and the request is then cleared. The selected profile id lives in the "selected_profile"
 * setting, which refreshData rereads, so every change of selection writes that setting before
 * refreshing. Returning from any tracker activity refreshes the summaries, rebuilds the images and
 * may show a rating prompt.
 */
package com.jalbebex.norlera.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.syvalia.R;
import com.garvinix.ContentSharedPrefHelper;
import com.garvinix.parser.BabyFacts;
import com.google.gson.Gson;
import com.jalbebex.HubbleApplication;
import com.jalbebex.norlera.feeding.FeedingTrackerActivity;
import com.jalbebex.norlera.growth.GrowthTrackerActivity;
import com.jalbebex.norlera.hintscreen.ShowHideTrackerHintScreenListener;
import com.jalbebex.norlera.nappy.NappyTrackerActivity;
import com.jalbebex.norlera.profile.BabyProfileAdditionFrag;
import com.jalbebex.norlera.pumping.PumpingTrackerActivity;
import com.jalbebex.norlera.sleep.SleepTrackerActivity;
import com.jalbebex.norlera.sleep.SleepTrackerUtil;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.BackPressFragmentListener;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.norlera.widget.sleepwidget.SleepWidgetUtil;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingData;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingDataList;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingViewModel;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.norlera.feedingtracker.FeedingDataList;
import com.jalbebex.framework.norlera.feedingtracker.FeedingViewModel;
import com.jalbebex.framework.norlera.growthtracker.GrowthData;
import com.jalbebex.framework.norlera.growthtracker.GrowthDataList;
import com.jalbebex.framework.norlera.growthtracker.GrowthViewModel;
import com.jalbebex.framework.norlera.nappytracker.NappyData;
import com.jalbebex.framework.norlera.nappytracker.NappyDataList;
import com.jalbebex.framework.norlera.nappytracker.NappyViewModel;
import com.jalbebex.framework.norlera.sleeptracker.SleepDataList;
import com.jalbebex.framework.norlera.sleeptracker.SleepMetaData;
import com.jalbebex.framework.norlera.sleeptracker.SleepViewModel;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.ui.rating.AppRatingFeedbackUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.util.CommonUtil;
import com.util.LogUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Months;

public class NorleRaDashBoardFrag extends Fragment implements View.OnClickListener{

    private final String TAG = NorleRaDashBoardFrag.class.getName();
    private TextView mBabyName,mDobView,mGrowtLastData,mNappyLastData,mFeedingLastData,mPumpingLastData,mSleepLastData,babyFacts,
            babyAgeTv;
    private CircleImageView mProfileImage,mProfileImage1,mProfileImage2,mProfileShadow1,mProfileShadow2;
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares the returned code
     * against them to choose which tracker-specific rating prompt to show.
     */
    public static final int GROWTH_REQUEST_CODE = 100 ;
    private final int NAPPY_REQUEST_CODE = 400;
    private final int FEEDING_REQUEST_CODE =500;
    private final int PUMPING_REQUEST_CODE =600;
    private final int SLEEP_REQUEST_CODE =700;
    private static final int ADVERTISEMENT_DIALOG_FRAGMENT = 4112;
    public static final String  BSS_READ_VERSION_NUMBER = "bss_read_version_number";
    private SwitchFragmentListener mSwitchFragmentListener;
    private Context mContext;
    /**
     * Profiles from the last visible non-empty delivery; their list order decides which profiles
     * go to the small images and whose user id is stored for the pumping query.
     */
    private List<BabyProfileData> mBabyProfileDataList;
    private String mApikey;
    private GrowthViewModel mGrowthViewModel;
    private NappyViewModel mNappyViewModel;
    private FeedingViewModel mFeedingViewModel;
    private PumpingViewModel mPumpingViewModel;
    private SleepViewModel mSleepViewModel;
    /**
     * Selected child id as a string; reloaded from settings by refreshData and replaced when a
     * small profile image is tapped.
     */
    private String mSelectedProfile;
    private String mUserProfile;
    /**
     * Holds every tracker subscription; it is cleared at the start of each refresh and disposed in
     * onDestroy.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Screen to open once profiles load; after the launch switch runs it is set back to
     * TRACKER_HOME so later profile deliveries do not repeat the launch.
     */
    private int mGoToScreen = NorleRaUtil.TRACKER_HOME;
    private BackPressFragmentListener mBackPressFragmentListener;
    /**
     * Feeding view type and bottle time, read only for the feeding widget entry; a bottle time of
     * 0 means no time is forwarded to the feeding screen.
     */
    private int mFeedingWidgetGoTo;
    private long mBottleTime = 0;
    /**
     * Sleep action forwarded to the sleep screen when the dashboard is opened from the sleep
     * notification or the sleep widget.
     */
    private int mSleepAction;
    /**
     * Set once setUpImageForProfile has tagged the images; the public bitmap loader ignores calls
     * until then, because the tags it compares may not exist yet.
     */
    private boolean mIsImageSetup = false;
    private ImageView mHintView;
    /**
     * Stored hint value meaning the hint has not been opened; it is also the default when nothing
     * is stored, and tapping the hint stores this value with bit 3 added.
     */
    private int HINT_NOT_SEEN_VALUE = 3;
    private boolean isHintShown = false;
    private int NEW_HINT_INDEX = 3;
    private AppRatingFeedbackUtil mAppRatingFeedbackUtil;
    private ShowHideTrackerHintScreenListener mShowHideTrackerHintScreenListener;
    private CardView babyFactCardView;

    /**
     * Lets the host reach the fact card, which getFactsData shows or hides depending on cached
     * facts.
     */
    public CardView getBabyFactCardView() {
        return babyFactCardView;
    }

    public NorleRaDashBoardFrag() {
    }

    /**
     * Plain entry point: only the target screen is stored, so onCreate leaves the widget and sleep
     * fields at their defaults.
     */
    public static Fragment newInstance(int goToScreen) {
        Fragment fragment = new NorleRaDashBoardFrag();
        Bundle args = new Bundle();
        args.putInt("go_to_screen",goToScreen);
        fragment.setArguments(args);
        return  fragment;
    }

    /**
     * Entry for the feeding widget: the view type and bottle time are read in onCreate only when
     * goToScreen equals FEEDING_TRACKER_WIDGET.
     */
    public static Fragment newInstance(int goToScreen, int showViewType, long bottleTime) {
        Fragment fragment = new NorleRaDashBoardFrag();
        Bundle args = new Bundle();
        args.putInt("go_to_screen",goToScreen);
        args.putInt("show_view_type",showViewType);
        args.putLong("bottle_feeding_time",bottleTime);
        fragment.setArguments(args);
        return  fragment;
    }

    /**
     * Entry for the sleep notification or widget; onCreate reads the action only when goToScreen
     * is one of those two sleep values.
     */
    public static Fragment newInstance(int goToScreen,int action) {
        Fragment fragment = new NorleRaDashBoardFrag();
        Bundle args = new Bundle();
        args.putInt("go_to_screen",goToScreen);
        args.putInt("sleep_tracker_action_key",action);
        fragment.setArguments(args);
        return  fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the dashboard opens in its home state and launches
        // nothing.
        Bundle args = getArguments();
        if(args != null) {
            mGoToScreen = args.getInt("go_to_screen",NorleRaUtil.TRACKER_HOME);
            if(mGoToScreen == NorleRaUtil.FEEDING_TRACKER_WIDGET) {
                mFeedingWidgetGoTo = args.getInt("show_view_type");
                mBottleTime = args.getLong("bottle_feeding_time");
            } else if(mGoToScreen == NorleRaUtil.SLEEP_TRACKER_NOTIFICATION || mGoToScreen == NorleRaUtil.SLEEP_TRACKER_WIDGET) {
                mSleepAction = args.getInt("sleep_tracker_action_key");
            }
        }
        // Portal token from the app config with an empty default; it is the key for the profile
        // query made in getAllBabyProfile.
        mApikey = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        // View models are scoped to this fragment and survive configuration changes with it; each
        // data getter below re-creates its model if the field is null.
        mGrowthViewModel =  ViewModelProviders.of(this).get(GrowthViewModel.class);
        mNappyViewModel = ViewModelProviders.of(this).get(NappyViewModel.class);
        mFeedingViewModel = ViewModelProviders.of(this).get(FeedingViewModel.class);
        mPumpingViewModel = ViewModelProviders.of(this).get(PumpingViewModel.class);
        mSleepViewModel = ViewModelProviders.of(this).get(SleepViewModel.class);
        // The weak reference lets the rating helper reach the activity without keeping it alive
        // after the activity is gone.
        mAppRatingFeedbackUtil = new AppRatingFeedbackUtil(new WeakReference<>(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baby_tracker_dashboard_new,container,false);
        mBabyName = (TextView) view.findViewById(R.id.baby_name);
        mDobView = (TextView) view.findViewById(R.id.baby_dob);
        mProfileImage1 = (CircleImageView) view.findViewById(R.id.baby_profile_image1);
        mProfileShadow1 = (CircleImageView) view.findViewById(R.id.baby_profile_image1_shadow);
        mProfileImage2 = (CircleImageView) view.findViewById(R.id.baby_profile_image2);
        mProfileShadow2 = (CircleImageView) view.findViewById(R.id.baby_profile_image2_shadow);
        mProfileImage = (CircleImageView) view.findViewById(R.id.baby_profile_image);
        mGrowtLastData = (TextView) view.findViewById(R.id.growth_last_data);
        mNappyLastData = (TextView) view.findViewById(R.id.nappy_last_data);
        mFeedingLastData = (TextView)view.findViewById(R.id.feeding_last_data);
        mPumpingLastData = (TextView)view.findViewById(R.id.pumping_last_data);
        mSleepLastData = (TextView)view.findViewById(R.id.sleep_last_data);
        babyFacts = (TextView) view.findViewById(R.id.description);
        babyAgeTv = (TextView) view.findViewById(R.id.baby_age);
        babyFactCardView = (CardView) view.findViewById(R.id.baby_fact_card);

        // Secondary profile images stay hidden until setUpImageForProfile knows how many profiles
        // exist.
        mProfileImage1.setVisibility(View.GONE);
        mProfileShadow1.setVisibility(View.GONE);
        mProfileImage2.setVisibility(View.GONE);
        mProfileShadow2.setVisibility(View.GONE);

        String fontPath = "fonts/Times New Roman.ttf";
        // The italic style is applied on top of the face loaded from assets, so the facts text
        // uses an italic rendering of that font.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        babyFacts.setTypeface(tf);
        babyFacts.setTypeface(babyFacts.getTypeface(), Typeface.ITALIC);

        mHintView = (ImageView) view.findViewById(R.id.baby_tracker_dashboard_new_hint);
        mHintView.setOnClickListener(this);
        // Any stored value other than 3 counts as seen; the "new" hint drawable is shown only
        // while the value is still 3 or unset.
        int trackerHintValue = SharedPrefUtil.getInstance().getInt("baby_tracker_hint", HINT_NOT_SEEN_VALUE);
        isHintShown = !(trackerHintValue == HINT_NOT_SEEN_VALUE);
        if(!isHintShown) {
            mHintView.setImageResource(R.drawable.ic_new_tracker_hint);
        }
        view.findViewById(R.id.baby_tracker_dashboard_back).setOnClickListener(this);
        view.findViewById(R.id.baby_tracker_settings).setOnClickListener(this);
        view.findViewById(R.id.baby_profile_edit).setOnClickListener(this);
        view.findViewById(R.id.growth_tracker).setOnClickListener(this);
        view.findViewById(R.id.nappy_tracker).setOnClickListener(this);
        view.findViewById(R.id.feeding_tracker).setOnClickListener(this);
        view.findViewById(R.id.pumping_tracker).setOnClickListener(this);
        view.findViewById(R.id.sleep_tracker).setOnClickListener(this);
        mProfileImage.setOnClickListener(this);
        mProfileImage1.setOnClickListener(this);
        mProfileImage2.setOnClickListener(this);
        mProfileShadow1.setOnClickListener(this);
        mProfileShadow2.setOnClickListener(this);

        // The observer is tied to the view lifecycle, so loading starts here, where the view is
        // being created, and stops when the view is destroyed.
        getAllBabyProfile();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view to the analytics manager on every resume, not only on first
        // display.
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Baby Tracker Dashboard");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //Check for user profile is present here
    private void getAllBabyProfile() {
        LogUtil.d(TAG, "Get all profile from db 1");
        // Profiles arrive as LiveData bound to the view lifecycle, so this callback runs on every
        // change of the profile list while the view exists.
        BabyProfileViewModel babyProfileViewModel = ViewModelProviders.of(NorleRaDashBoardFrag.this).get(BabyProfileViewModel.class);
        babyProfileViewModel.getAllProfile(mApikey).observe(getViewLifecycleOwner(),new androidx.lifecycle.Observer<List<BabyProfileData>>() {
            @Override
            public void onChanged(List<BabyProfileData> babyProfileDataList) {
                // Null or empty lists, and deliveries while the fragment is not visible, are
                // ignored entirely, so nothing is selected, shown or launched until a visible
                // non-empty list arrives.
                if(babyProfileDataList != null && babyProfileDataList.size() > 0 && isVisible()) {
                    LogUtil.d(TAG, "Get all profile from db launch fragment");
                    mBabyProfileDataList = babyProfileDataList;
                    // The user id of the first profile is stored under userid_tracker; refreshData
                    // reads it back for the pumping query, which is keyed by user rather than by
                    // child.
                    CommonUtil.setSettingValue(BaseContext.getBaseContext(), "userid_tracker", mBabyProfileDataList.get(0).getUserId().toString());
                    mSelectedProfile = CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile");
                    //Fall back to the first profile when there is only one or the saved selection is missing
                    if(mBabyProfileDataList.size() == 1 || TextUtils.isEmpty(mSelectedProfile) || !NorleRaUtil.isBabyProfilePresent(mBabyProfileDataList,mSelectedProfile.toString())) {
                        mSelectedProfile = mBabyProfileDataList.get(0).getBabyProfileId().toString();
                        CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", mSelectedProfile);
                    }

                    //Setting up profiles
                    setUpImageForProfile();
                    // Runs after the selection is saved, because refreshData rereads
                    // selected_profile from settings rather than using the field set above.
                    refreshData();
                    // One-shot launch for notification and widget entry points; most cases need a
                    // selected profile, while the feeding widget case launches without checking
                    // one.
                    switch(mGoToScreen) {
                        case NorleRaUtil.GROWTH_TRACKER:
                            LogUtil.d(TAG, "Launch growth activity");
                            if(!TextUtils.isEmpty(mSelectedProfile)) {
                                //Cancel the pending reminder notification
                                LogUtil.d(TAG, "Notification profile id to cancel " + mSelectedProfile);
                                // Reminder notification ids derive from the hash of the profile
                                // UUID: growth uses the hash itself, while feeding and sleep add
                                // their own offsets, so each profile and tracker cancels only its
                                // own reminder.
                                NotificationManagerCompat.from(BaseContext.getBaseContext()).cancel(UUID.fromString(mSelectedProfile).hashCode());
                                LogUtil.d(TAG, "Launch growth activity");
                                startActivity(GrowthTrackerActivity.class, GROWTH_REQUEST_CODE);
                            }
                            break;
                        case NorleRaUtil.FEEDING_TRACKER:
                            LogUtil.d(TAG, "Launch feeding activity");
                            if(!TextUtils.isEmpty(mSelectedProfile)) {
                                // Feeding cancels its hourly reminder id; opening nappy or pumping
                                // from here cancels no notification.
                                NotificationManagerCompat.from(BaseContext.getBaseContext()).cancel(UUID.fromString(mSelectedProfile).hashCode() + NorleRaUtil.FEEDING_NOTIFICATION_HOURLY);
                                startActivity(FeedingTrackerActivity.class,FEEDING_REQUEST_CODE);
                            }
                            break;
                        case NorleRaUtil.DIAPER_TRACKER:
                            Log.d(TAG, "Launch nappy activity");
                            if(!TextUtils.isEmpty(mSelectedProfile)) {
                                startActivity(NappyTrackerActivity.class,NAPPY_REQUEST_CODE);
                            }
                            break;
                        case NorleRaUtil.PUMPING_TRACKER:
                            LogUtil.d(TAG, "Launch pumping activity");
                            if(!TextUtils.isEmpty(mSelectedProfile)) {
                                startActivity(PumpingTrackerActivity.class, PUMPING_REQUEST_CODE);
                            }
                            break;
                        case NorleRaUtil.SLEEP_TRACKER:
                            LogUtil.d(TAG, "Launch sleep activity");
                            if(!TextUtils.isEmpty(mSelectedProfile)) {
                                startActivity(SleepTrackerActivity.class, SLEEP_REQUEST_CODE);
                            }
                            break;
                        case NorleRaUtil.FEEDING_TRACKER_WIDGET:
                            //Pre select the given widget type in feeding screen
                            Intent feedingIntent = new Intent(mContext,FeedingTrackerActivity.class);
                            feedingIntent.putExtra("show_view_type",mFeedingWidgetGoTo);
                            // A zero bottle time is left out of the intent, so the feeding screen
                            // receives that extra only when a time was passed in.
                            if(mBottleTime != 0) {
                                feedingIntent.putExtra("bottle_feeding_time",mBottleTime);
                            }
                            startActivityForResult(feedingIntent,FEEDING_REQUEST_CODE);
                            break;
                        case NorleRaUtil.SLEEP_TRACKER_NOTIFICATION:
                        case NorleRaUtil.SLEEP_TRACKER_WIDGET:
                            LogUtil.d(TAG, "Launch sleep activity");
                            // The action extra is always set on the intent, but the activity
                            // starts only when a profile is selected.
                            Intent sleepIntent = new Intent(mContext,SleepTrackerActivity.class);
                            sleepIntent.putExtra("sleep_tracker_action_key",mSleepAction);
                            if(!TextUtils.isEmpty(mSelectedProfile)) {
                                //Cancel the pending reminder notification
                                NotificationManagerCompat.from(BaseContext.getBaseContext()).cancel(UUID.fromString(mSelectedProfile).hashCode() + NorleRaUtil.SLEEP_NOTIFICATION_ID);
                                startActivityForResult(sleepIntent,SLEEP_REQUEST_CODE);
                            }
                            // The sleep widget is told to update even when no profile is selected
                            // and no activity is launched.
                            SleepWidgetUtil.sendUpdateAction(mContext);
                            break;
                    }
                    mGoToScreen = NorleRaUtil.TRACKER_HOME;//no dialog
                    // Removing the argument means a re-created fragment falls back to TRACKER_HOME
                    // in onCreate instead of launching the tracker a second time.
                    getArguments().remove("go_to_screen");
                }
            }
        });
    }

    /**
     * Assigns profile ids to image views as tags: the main image gets the selected id and the
     * small images get others, so list positions 0 to 2 are the only ones offered in the small
     * images. Does nothing without profiles.
     */
    private void setUpImageForProfile() {
        if(mBabyProfileDataList != null && mBabyProfileDataList.size() > 0) {
            mProfileImage.setTag(mSelectedProfile);
            BabyProfileData mainProfile = mBabyProfileDataList.get(0);
            int size = mBabyProfileDataList.size();
            switch(size) {
                case 1:
                    //Only one profile, no other profile images are shown
                    mProfileImage1.setVisibility(View.GONE);
                    mProfileShadow1.setVisibility(View.GONE);
                    mProfileImage2.setVisibility(View.GONE);
                    mProfileShadow2.setVisibility(View.GONE);
                    break;
                case 2:
                    mProfileImage1.setVisibility(View.VISIBLE);
                    mProfileShadow1.setVisibility(View.VISIBLE);
                    mProfileImage2.setVisibility(View.GONE);
                    mProfileShadow2.setVisibility(View.GONE);
                    BabyProfileData subProfile1 = mBabyProfileDataList.get(1);
                    //image 1 shows the profile that is not selected
                    if(mainProfile.getBabyProfileId().toString().equals(mSelectedProfile)) {
                        mProfileImage1.setTag(subProfile1.getBabyProfileId());
                    } else {
                        mProfileImage1.setTag(mainProfile.getBabyProfileId());
                    }
                    break;
                default:
                    mProfileImage1.setVisibility(View.VISIBLE);
                    mProfileShadow1.setVisibility(View.VISIBLE);
                    mProfileImage2.setVisibility(View.VISIBLE);
                    mProfileShadow2.setVisibility(View.VISIBLE);
                    subProfile1 = mBabyProfileDataList.get(1);
                    BabyProfileData subProfile2 = mBabyProfileDataList.get(2);
                    // Example with profiles A, B, C: selecting A puts B and C on the small images,
                    // selecting B puts A and C, and selecting C, or any profile past the third,
                    // puts A and B.
                    if(mainProfile.getBabyProfileId().toString().equals(mSelectedProfile)) {
                        mProfileImage1.setTag(subProfile1.getBabyProfileId());
                        mProfileImage2.setTag(subProfile2.getBabyProfileId());
                    } else if(subProfile1.getBabyProfileId().toString().equals(mSelectedProfile)) {
                        mProfileImage1.setTag(mainProfile.getBabyProfileId());
                        mProfileImage2.setTag(subProfile2.getBabyProfileId());
                    } else {
                        mProfileImage1.setTag(mainProfile.getBabyProfileId());
                        mProfileImage2.setTag(subProfile1.getBabyProfileId());
                    }
                    break;
            }
            // Marks the tags as ready for the public loader, then loads bitmaps for every visible
            // image and the name and birth date.
            mIsImageSetup = true;
            setUpDashBoardForProfile();
        }
    }

    /**
     * Loads each visible image from storage by its tag and shows the selected profile's name and
     * birth date; hidden small images are skipped.
     */
    public void setUpDashBoardForProfile() {
        loadProfileImage(mProfileImage);
        if(mProfileImage1.getVisibility() == View.VISIBLE) {
            loadProfileImage(mProfileImage1);
        }
        if(mProfileImage2.getVisibility() == View.VISIBLE) {
            loadProfileImage(mProfileImage2);
        }
        if(mBabyProfileDataList != null && mBabyProfileDataList.size() > 0) {
            BabyProfileData selectedProfileData = getSelectedBabyProfileData();
            if(selectedProfileData != null) {
                setNameAndDob(selectedProfileData);
            }
        }
    }

    /**
     * Linear search matching mSelectedProfile against each profile id's string form; returns null
     * when nothing matches or there is no list.
     */
    private BabyProfileData getSelectedBabyProfileData() {
        BabyProfileData selectedProfileData = null;
        if(mBabyProfileDataList != null && mBabyProfileDataList.size() > 0) {
            for(BabyProfileData profileData : mBabyProfileDataList) {
                if(mSelectedProfile.equals(profileData.getBabyProfileId().toString())) {
                    selectedProfileData = profileData;
                    break;
                }
            }
        }
        return selectedProfileData;
    }

    /**
     * Birth dates are parsed as dd-MM-yyyy; US users see the "MMM dd, yyyy" pattern, others a
     * pattern from string resources in the default locale. On a parse failure only the name
     * changes and the birth-date line keeps its previous text.
     */
    private void setNameAndDob(BabyProfileData profileData) {
        mBabyName.setText(profileData.getName());
        try {
            Date dod = new SimpleDateFormat("dd-MM-yyyy").parse(profileData.getDateOfBirth());
            String countryCode =TrackerUtil.getCountryCode();
            String todDisplay = null;
            if(countryCode.equals(Locale.US.getCountry())) {
                SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");
                todDisplay = outputFormat.format(dod);
            } else {
                SimpleDateFormat outputFormat = new SimpleDateFormat(mContext.getResources().getString(R.string.baby_tracker_content_format),Locale.getDefault());
                todDisplay = outputFormat.format(dod);
            }
            mDobView.setText(getString(R.string.born) + " " +todDisplay);
        } catch (ParseException e) {
            LogUtil.e(TAG, "Date format parsing error");
        }
    }

    /**
     * Routes a freshly available bitmap to the first image whose tag matches profileId, ignoring
     * case; hidden small images are not compared, a bitmap with no match is dropped, and nothing
     * happens before tags are set up.
     */
    public void loadProfileImage(String profileId,Bitmap profileImage) {
        if(mIsImageSetup) {
            String profile1 = mProfileImage.getTag().toString();
            String profile2;
            if (mProfileImage1.getVisibility() == View.VISIBLE) {
                profile2 = mProfileImage1.getTag().toString();
            } else {
                profile2 = null;
            }
            String profile3;
            if (mProfileImage2.getVisibility() == View.VISIBLE) {
                profile3 = mProfileImage2.getTag().toString();
            } else {
                profile3 = null;
            }

            //Compare profile id and set the bitmap to proper view
            if(!TextUtils.isEmpty(profile1) && profile1.equalsIgnoreCase(profileId)) {
                mProfileImage.setImageBitmap(profileImage);
            } else if(!TextUtils.isEmpty(profile2) && profile2.equalsIgnoreCase(profileId)) {
                mProfileImage1.setImageBitmap(profileImage);
            } else if(!TextUtils.isEmpty(profile3) && profile3.equalsIgnoreCase(profileId)) {
                mProfileImage2.setImageBitmap(profileImage);
            }
        }
    }

    /**
     * Loads the bitmap stored for the view's tag; an untagged view is left as is, and when no
     * stored image is found the default profile background is shown.
     */
    private void loadProfileImage(ImageView profileView) {
        if(profileView.getTag() != null) {
            String tagId = profileView.getTag().toString();
            Bitmap profileImage = NorleRaUtil.loadImageFromStorage(tagId);
            if(profileImage != null) {
                profileView.setImageBitmap(profileImage);
            } else {
                Drawable defaulImageDrawable = getResources().getDrawable(R.drawable.ic_profile_bg);
                profileView.setImageDrawable(defaulImageDrawable);
            }
        }
    }

    /**
     * Only the main image is reloaded here; the caller has already reloaded the small image whose
     * tag changed.
     */
    private void switchProfile() {
        loadProfileImage(mProfileImage);
        BabyProfileData selectedProfileData = getSelectedBabyProfileData();
        if(selectedProfileData != null) {
            setNameAndDob(selectedProfileData);
        }
        refreshData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.baby_profile_edit:
                LogUtil.d(TAG,"Edit profile is launched from dashboard");
                //Adding add fragment at top of this
                mSwitchFragmentListener.onSwitchFragemnt(BabyProfileAdditionFrag.newInstance(false,true,true),false, getString(R.string.edit_profile));
                break;
            case R.id.growth_tracker:
                //Launch growth tracker activity
                startActivity(GrowthTrackerActivity.class,GROWTH_REQUEST_CODE);
                break;
            case R.id.nappy_tracker:
                //Launch nappy tracker activity
                startActivity(NappyTrackerActivity.class,NAPPY_REQUEST_CODE);
                break;
            case R.id.feeding_tracker :
                //Launch feeding tracker activity
                startActivity(FeedingTrackerActivity.class,FEEDING_REQUEST_CODE);
                break;
            case R.id.pumping_tracker:
                //Launch pumping tracker activity
                startActivity(PumpingTrackerActivity.class,PUMPING_REQUEST_CODE);
                break;
            case R.id.sleep_tracker:
                //Launch sleep tracker activity
                startActivity(SleepTrackerActivity.class,SLEEP_REQUEST_CODE);
                break;
            case R.id.baby_tracker_settings:
                LogUtil.d(TAG,"Load settings");
                mSwitchFragmentListener.onSwitchFragemnt(NorleRaSettingsFragment.newInstance(),false, getString(R.string.settings));
                break;
            case R.id.baby_tracker_dashboard_back:
                // Back navigation is delegated to the host activity through the listener cast in
                // onAttach.
                mBackPressFragmentListener.onBackClick();
                break;
            case R.id.baby_profile_image1:
            case R.id.baby_profile_image1_shadow://swap between main profile and profile 1
                // The tapped small image and the main image exchange profile ids: with A selected
                // and B on image 1, the tap selects B and puts A on image 1. The new selection is
                // written before switchProfile, because its refreshData rereads selected_profile
                // from settings.
                String mainSelectedProfileId = mSelectedProfile;
                mSelectedProfile = mProfileImage1.getTag().toString();
                mProfileImage1.setTag(mainSelectedProfileId);
                mProfileImage.setTag(mSelectedProfile);
                loadProfileImage(mProfileImage1);
                CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", mSelectedProfile);
                switchProfile();
                break;
            case R.id.baby_profile_image2:
            case R.id.baby_profile_image2_shadow://swap between main profile and profile 2
                mainSelectedProfileId = mSelectedProfile;
                mSelectedProfile = mProfileImage2.getTag().toString();
                mProfileImage2.setTag(mainSelectedProfileId);
                mProfileImage.setTag(mSelectedProfile);
                loadProfileImage(mProfileImage2);
                CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", mSelectedProfile);
                switchProfile();
                break;
            case R.id.baby_tracker_dashboard_new_hint:
                if(!isHintShown) {
                    // Marks the hint as opened: 1 << 3 is 8, and 8 | 3 is 11, which no longer
                    // equals the unseen value 3, so later views show the regular hint icon.
                    int hintOpenedValue = 1 << NEW_HINT_INDEX;
                    int newValueToSeet = hintOpenedValue|HINT_NOT_SEEN_VALUE;
                    SharedPrefUtil.getInstance().putInt("baby_tracker_hint", newValueToSeet);
                    mHintView.setImageResource(R.drawable.ic_tracker_hint);
                }
                // The hint screen opens on every tap, whether or not it was seen before.
                showHintScreen();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mSwitchFragmentListener = (SwitchFragmentListener)mContext;
        mBackPressFragmentListener = (BackPressFragmentListener) mContext;
        mShowHideTrackerHintScreenListener = (ShowHideTrackerHintScreenListener)mContext;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends any running tracker queries; a disposed container also disposes any
        // subscription added to it afterwards.
        if(compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        NorleRaUtil.dismissProgress();
    }

    /**
     * Private overload used for every tracker launch; starting for result sends the return through
     * onActivityResult, which refreshes the dashboard.
     */
    private void startActivity(Class activityToLaunch,int requestCode) {
        Intent growthIntent = new Intent(mContext,activityToLaunch);
        startActivityForResult(growthIntent,requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving while the fragment is hidden, detached or without an activity are
        // dropped, so no view or prompt is touched.
        if(isVisible() && isAdded() && getActivity() != null) {
            // Data is refreshed before images are rebuilt, so setUpImageForProfile tags the images
            // from the selection refreshData has just reloaded from settings.
            refreshData();
            setUpImageForProfile();
            // Each known request code maps to one tracker-specific rating prompt; any other code
            // shows none.
            if(requestCode == GROWTH_REQUEST_CODE) {
                mAppRatingFeedbackUtil.showGrowthTrackerFeedback();
            }
            else if(requestCode == FEEDING_REQUEST_CODE) {
                mAppRatingFeedbackUtil.showFeedingTrackerFeedback();
            }
            else if(requestCode == NAPPY_REQUEST_CODE) {
                mAppRatingFeedbackUtil.showNappyTrackerFeedback();
            }
            else if(requestCode == PUMPING_REQUEST_CODE) {
                mAppRatingFeedbackUtil.showPumpingTrackerFeedback();
            }
            else if(requestCode == SLEEP_REQUEST_CODE) {
                mAppRatingFeedbackUtil.showSleepTrackerFeedback();
            }
        }
    }

    /**
     * Rereads the selected child and user id from settings and restarts every summary query and
     * the fact card; does nothing while the fragment is hidden or detached.
     */
    public void refreshData() {
        if(isVisible() && isAdded()) {
            mSelectedProfile = CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile");
            mUserProfile = CommonUtil.getStringValue(BaseContext.getBaseContext(), "userid_tracker");
            // Clearing disposes the previous round of subscriptions but keeps the container usable
            // for the new round started below.
            compositeDisposable.clear();
            getGrowthData();
            getNappyData();
            getFeedingData();
            getPumpingData();
            getSleepingData();
            getFactsData();
        }
    }

    private void getGrowthData() {
        if(mGrowthViewModel == null) {
            mGrowthViewModel =  ViewModelProviders.of(this).get(GrowthViewModel.class);
        }
        // Cache-first query for up to 100 growth entries of the selected child; a null observable
        // leaves the label unchanged.
        Observable<GrowthDataList> growthDataListObservable = mGrowthViewModel.getGrowthDataForProfile(mSelectedProfile, false, 100,null, TrackerUtil.ResponseType.CACHE_FIRST);
        if(growthDataListObservable == null) {
            return;
        }
        // Work runs on the IO scheduler and results arrive on the main thread, where the label can
        // be set; each subscription joins the container so refreshData and onDestroy can stop it.
        growthDataListObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<GrowthDataList>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(GrowthDataList growthDataList) {
                if(growthDataList != null && growthDataList.getGrowthDataList().size() > 0) {
                    // Element 0 is the entry reported; its epoch becomes elapsed-time text
                    // followed by a second line inviting the user to track again. Growth passes
                    // true as the second argument, the other trackers pass false.
                    GrowthData lastEntry = growthDataList.getGrowthDataList().get(0);
                    String timeDiffOfTracking = NorleRaUtil.getTimeDiffOfLastTracking(lastEntry.getmEpochValue(),true)+"\n"+getString(R.string.start_tracker_text) + " "+getString(R.string.again);
                    if(!TextUtils.isEmpty(timeDiffOfTracking)) {
                        mGrowtLastData.setText(timeDiffOfTracking);
                    } else {
                        mGrowtLastData.setText(getString(R.string.start_tracker_text));
                    }
                } else {
                    mGrowtLastData.setText(getString(R.string.start_tracker_text));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only printed; the label keeps whatever text it showed before.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getNappyData() {
        if(mNappyViewModel == null) {
            mNappyViewModel =  ViewModelProviders.of(this).get(NappyViewModel.class);
        }
        // Same pattern as growth, querying up to 100 nappy entries of the selected child, cache
        // first.
        Observable<NappyDataList> nappyDataListObservable = mNappyViewModel.getNappyDataByProfile(mSelectedProfile, false, 100,null, TrackerUtil.ResponseType.CACHE_FIRST);
        if(nappyDataListObservable == null) {
            return;
        }
        nappyDataListObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<NappyDataList>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(NappyDataList mNappyData) {
                if(mNappyData != null && mNappyData.getNappyDataList().size() > 0) {
                    NappyData lastEntry = mNappyData.getNappyDataList().get(0);
                    String timeDiffOfTracking = NorleRaUtil.getTimeDiffOfLastTracking(lastEntry.getEpochValue(),false)+"\n"+getString(R.string.start_tracker_text)+" "+getString(R.string.again);
                    if(!TextUtils.isEmpty(timeDiffOfTracking)) {
                        mNappyLastData.setText(timeDiffOfTracking);
                    } else {
                        mNappyLastData.setText(getString(R.string.start_tracker_text));
                    }
                } else {
                    mNappyLastData.setText(getString(R.string.start_tracker_text));
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getFeedingData() {
        if(mFeedingViewModel == null) {
            mFeedingViewModel =  ViewModelProviders.of(this).get(FeedingViewModel.class);
        }
        // Same pattern again for feeding entries of the selected child.
        Observable<FeedingDataList> feedingDataListObservable = mFeedingViewModel.getFeedingDataForProfile(mSelectedProfile, false, 100,null, TrackerUtil.ResponseType.CACHE_FIRST);
        if(feedingDataListObservable == null) {
            return;
        }
        feedingDataListObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<FeedingDataList>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(FeedingDataList feedingDataList) {
                if(feedingDataList != null && feedingDataList.getFeedingDataList().size() > 0) {
                    FeedingData lastEntry = feedingDataList.getFeedingDataList().get(0);
                    String timeDiffOfTracking = NorleRaUtil.getTimeDiffOfLastTracking(lastEntry.getEpochValue(),false)+"\n"+getString(R.string.start_tracker_text)+" "+getString(R.string.again);
                    if(!TextUtils.isEmpty(timeDiffOfTracking)) {
                        mFeedingLastData.setText(timeDiffOfTracking);
                    } else {
                        mFeedingLastData.setText(getString(R.string.start_tracker_text));
                    }
                } else {
                    mFeedingLastData.setText(getString(R.string.start_tracker_text));
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getPumpingData() {
        if(mPumpingViewModel == null) {
            mPumpingViewModel =  ViewModelProviders.of(this).get(PumpingViewModel.class);
        }
        // Unlike the other trackers, pumping entries are queried by the user id stored under
        // userid_tracker, not by the selected child.
        Observable<PumpingDataList> pumpingDataListObservable = mPumpingViewModel.getPumpingDataForProfile(mUserProfile,false,100,null,TrackerUtil.ResponseType.CACHE_FIRST);
        if(pumpingDataListObservable == null) {
            return;
        }
        pumpingDataListObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<PumpingDataList>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PumpingDataList pumpingDataList) {
                if(pumpingDataList != null && pumpingDataList.getPumpingList().size() > 0) {
                    PumpingData lastEntry = pumpingDataList.getPumpingList().get(0);
                    String timeDiffOfTracking = NorleRaUtil.getTimeDiffOfLastTracking(lastEntry.getEpochValue(),false)+"\n"+getString(R.string.start_tracker_text)+" "+getString(R.string.again);
                    if(!TextUtils.isEmpty(timeDiffOfTracking)) {
                        mPumpingLastData.setText(timeDiffOfTracking);
                    } else {
                        mPumpingLastData.setText(getString(R.string.start_tracker_text));
                    }
                } else {
                    mPumpingLastData.setText(getString(R.string.start_tracker_text));
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void getSleepingData() {
        //Get the latest sleep data of the selected profile
        if(mSleepViewModel == null) {
            mSleepViewModel =  ViewModelProviders.of(this).get(SleepViewModel.class);
        }
        Observable<SleepDataList> sleepDataListObservable = mSleepViewModel.getSleepDataForProfile(mSelectedProfile, false, 100,null, TrackerUtil.ResponseType.CACHE_FIRST);
        if(sleepDataListObservable == null) {
            return;
        }
        sleepDataListObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<SleepDataList>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(SleepDataList sleepDataList) {
                if(sleepDataList != null && sleepDataList.getSleepTrackerDataList().size() > 0) {
                    // Sleep entries are reduced to latest-entry metadata and sorted with the
                    // tracker's helper; element 0 after sorting supplies the end time shown as
                    // elapsed time.
                    List<SleepMetaData> sleepMetaDataList = SleepTrackerUtil.getLatestEntryMetaData(sleepDataList.getSleepTrackerDataList());
                    if(sleepMetaDataList!= null && sleepMetaDataList.size() > 0) {
                        Collections.sort(sleepMetaDataList,new SleepTrackerUtil.SortingHelper());
                        SleepMetaData lastEntry = sleepMetaDataList.get(0);
                        String timeDiffOfTracking = NorleRaUtil.getTimeDiffOfLastTracking(lastEntry.getEndEpochValue(),false)+"\n"+getString(R.string.start_tracker_text)+" "+getString(R.string.again);
                        if(!TextUtils.isEmpty(timeDiffOfTracking)) {
                            mSleepLastData.setText(timeDiffOfTracking);
                        } else {
                            mSleepLastData.setText(getString(R.string.start_tracker_text));
                        }
                    } else {
                        // An empty metadata list shows the start prompt, the same as having no
                        // sleep entries at all.
                        mSleepLastData.setText(getString(R.string.start_tracker_text));
                    }
                } else {
                    mSleepLastData.setText(getString(R.string.start_tracker_text));
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Shows one daily-rotating fact for the selected child's age band, from facts cached under the
     * facts URL. The card is hidden when nothing is cached or baby content is hidden; if any of
     * the three bands is missing from the data, the card is left as it was.
     */
    private void getFactsData() {
        BabyProfileData babyProfileData =  getSelectedBabyProfileData();
        if(babyProfileData != null) {
            String dob = babyProfileData.getDateOfBirth();
            if (dob != null) {
                // The cache key is the address the facts were downloaded from.
                String url = NorleRaUtil.getBabyFactsUrl();
                String factText = ContentSharedPrefHelper.getInstance().getString(url, null);
                if (factText != null && !PublicDefine.isHideBabyContent()) {
                    Gson gson = new Gson();
                    BabyFacts babyFacts = gson.fromJson(factText, BabyFacts.class);
                    // Whole months since birth choose the band below; a birth date that cannot be
                    // parsed yields -1 and so falls in the first band.
                    int months = getMonthsDifference(dob);
                    BabyFacts.Data data_0_6 = null, data_6_12 = null, data_12_24 = null;
                    BabyFacts.Data[] dataArray = babyFacts.getData();
                    // Entries are matched by their exact range label; a later entry with the same
                    // label replaces an earlier one.
                    for (int i = 0; i < dataArray.length; i++) {
                        if (dataArray[i].getRange().equals("0-6")) {
                            data_0_6 = dataArray[i];
                        } else if (dataArray[i].getRange().equals("6-12")) {
                            data_6_12 = dataArray[i];
                        } else if (dataArray[i].getRange().equals("12-24")) {
                            data_12_24 = dataArray[i];
                        }
                    }
                    if (data_0_6 != null && data_6_12 != null && data_12_24 != null) {
                        long timeMillis;
                        int index;
                        // Under 6 months uses 0-6, under 12 uses 6-12, and everything else,
                        // including children older than 24 months, uses 12-24.
                        if (months < 6) {
                            timeMillis = ContentSharedPrefHelper.getInstance().getLong("BABY_FACT_TIME_0_6", -1);
                            index = ContentSharedPrefHelper.getInstance().getInt("0_6_INDEX", -1);
                            // 86400000 ms is one day. The index advances only when more than a day
                            // has passed since the stored time, starting at 0 from -1 and wrapping
                            // after the last fact. Example: with 5 facts and index 4, the next day
                            // shows index 0; within the same day the same fact repeats.
                            if (timeMillis == -1 || System.currentTimeMillis() - timeMillis > 86400000L) {
                                //onedaydiff
                                ContentSharedPrefHelper.getInstance().putLong("BABY_FACT_TIME_0_6", System.currentTimeMillis());
                                if (index == -1 || index == data_0_6.getFacts().length - 1) {
                                    index = 0;
                                } else {
                                    index++;
                                }

                                ContentSharedPrefHelper.getInstance().putInt("0_6_INDEX", index);
                            }
                            updateBabyFact(data_0_6,index);
                        } else if (months < 12) {
                            // The 6-12 band keeps its own timestamp and index keys, so switching
                            // bands does not disturb the rotation of another band.
                            timeMillis = ContentSharedPrefHelper.getInstance().getLong("BABY_FACT_TIME_6_12", -1);
                            index = ContentSharedPrefHelper.getInstance().getInt("6_12_INDEX", -1);
                            if (timeMillis == -1 || System.currentTimeMillis() - timeMillis > 86400000L) {
                                ContentSharedPrefHelper.getInstance().putLong("BABY_FACT_TIME_6_12", System.currentTimeMillis());
                                if (index == -1 || index == data_6_12.getFacts().length - 1) {
                                    index = 0;
                                } else {
                                    index++;
                                }
                                ContentSharedPrefHelper.getInstance().putInt("6_12_INDEX", index);
                            }
                            updateBabyFact(data_6_12,index);
                        } else {
                            // The 12-24 band follows the same daily rotation with its own keys.
                            timeMillis = ContentSharedPrefHelper.getInstance().getLong("BABY_FACT_TIME_12_24", -1);
                            index = ContentSharedPrefHelper.getInstance().getInt("12_24_INDEX", -1);
                            if (timeMillis == -1 || System.currentTimeMillis() - timeMillis > 86400000L) {
                                //onedaydiff
                                ContentSharedPrefHelper.getInstance().putLong("BABY_FACT_TIME_12_24", System.currentTimeMillis());
                                if (index == -1 || index == data_12_24.getFacts().length - 1) {
                                    index = 0;
                                } else {
                                    index++;
                                }
                                ContentSharedPrefHelper.getInstance().putInt("12_24_INDEX", index);
                            }
                            updateBabyFact(data_12_24,index);
                        }
                    }
                } else {
                    babyFactCardView.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Counts whole months from the first day of the birth month to now, because the date is cut to
     * yyyy-MM before Joda parses it; a child born on the 25th counts 5 months on the 5th of the
     * fifth month after, not 4. Returns -1 when the date cannot be parsed.
     */
    private int getMonthsDifference(String dobStr) {
        DateFormat dobDf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        DateFormat currentDf = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
        try {
            Date dobDate = dobDf.parse(dobStr);
            String dobStrNew = currentDf.format(dobDate);
            DateTime dobDateNew = DateTime.now();

            DateTime dobDateTime = DateTime.parse(dobStrNew);
            return Months.monthsBetween(dobDateTime, dobDateNew).getMonths();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Shows the fact at the given index and labels it with the band, such as "(6-12 months)" with
     * the months word from resources; used for whichever band is passed in.
     */
    private void updateBabyFact(BabyFacts.Data data_0_6, int index) {
        babyFactCardView.setVisibility(View.VISIBLE);
        babyFacts.setText(data_0_6.getFacts()[index]);
        babyAgeTv.setText("(" + data_0_6.getRange() + " "+ getString(R.string.months)+")");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any rating prompt that onActivityResult may have opened, before the fragment
        // leaves the foreground.
        mAppRatingFeedbackUtil.dismissDialog();
    }

    /**
     * Asks the host activity to show the tracker hint; nothing happens if no listener was
     * attached.
     */
    private void showHintScreen() {
        if(mShowHideTrackerHintScreenListener != null) {
            mShowHideTrackerHintScreenListener.showTrackerHint();
        }
    }

}
