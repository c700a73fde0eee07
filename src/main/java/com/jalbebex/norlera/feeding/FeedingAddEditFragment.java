/*
 * Lets the user create or edit one feeding entry for the selected profile: breast, bottle or
 * solid, with a date, a time, notes and an optional photo. The newInstance factories pack the
 * arguments, onCreate unpacks them into fields, and initialize fills the shared views. initialize
 * then calls one of the three load methods, which inflates a type-specific form into
 * mFeedingContent and records the choice in mTrackingType. When the host calls saveData, it
 * dispatches on mTrackingType to a save method that validates the form and builds a FeedingData.
 * saveFeedingData then updates, moves or adds the entry, starts any photo upload and finishes
 * through exitAddEdit. The host activity must implement the four listener interfaces that onAttach
 * casts it to.
 */
package com.jalbebex.norlera.feeding;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.image.Cropper.CropImage;
import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.norlera.image.ImageUploadProgressListener;
import com.jalbebex.norlera.image.ImageUploadUtil;
import com.jalbebex.norlera.rulerpicker.RulerValuePicker;
import com.jalbebex.norlera.rulerpicker.RulerValuePickerListener;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.ModifyActionbar;
import com.jalbebex.norlera.util.ModifyFeedingSettings;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.norlera.widget.FeedingWidgetUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.norlera.feedingtracker.FeedingViewModel;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.util.InputFilterMinMax;
import com.jalbebex.util.SharedPrefUtil;
import com.squareup.picasso.Picasso;
import com.util.CommonUtil;
import com.util.LogUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Every clickable view, including those inflated later by the load methods, registers this
 * fragment as its listener, so every tap is routed through the single onClick switch.
 */
public class FeedingAddEditFragment extends Fragment implements View.OnClickListener {
    private NestedScrollView mRootView;
    private CircleImageView mProfileImage;
    private TextView mDateText;
    private TextView mTimeText;
    private CircleImageView mFeedingImage;
    private Button mFeedingImageUpdload;
    private FrameLayout mImageCropLayout;
    private EditText mNotes;
    private String TAG = FeedingAddEditFragment.class.getName();
    private Button mBreast;
    private Button mBottle;
    private Button mSolid;
    /**
     * Becomes true once a cropped photo or the photo URI from the arguments has been loaded into
     * mFeedingImage. saveFeedingData then uploads it, and tapping the image shows the picked photo
     * instead of the stored one.
     */
    private boolean isImageAdded = false;

    private String mSelectedProfile;

    /**
     * Holds the solid subtypes currently toggled on, in the order they were selected. setFoodType
     * keeps it in step with the buttons' selected state, and saveSolidFeedingData joins it with
     * commas.
     */
    private List<String> mSolidList=new ArrayList<>();

    private ImageButton mFruit;
    private ImageButton mCereal;
    private ImageButton mVeggies;
    private ImageButton mRice;
    private ImageButton mJuice;
    private ImageButton mBread;
    private ImageButton mDairy;
    private ImageButton mFish;
    private ImageButton mMeat;
    private ImageButton mOther;

    private ImageButton mLike;
    private ImageButton mHate;
    private ImageButton mAllergic;

    private RulerValuePicker mMilkQuantityView;
    private Button mLeft;
    private Button mRight;
    private EditText mLeftDurationMinEt;
    private EditText mLeftDurationSecEt;
    private EditText mRightDurationMinEt;
    private EditText mRightDurationSecEt;

    private EditText mBottleDurationMinEt;
    private EditText mBottleDurationSecEt;

    /**
     * Holds the entry time in epoch seconds. It starts as the edited entry's time, and the date
     * picker sets it to UTC midnight. Each save method then recomputes it from the date and time
     * texts before building the entry, so the text fields decide the stored time.
     */
    private int mEpochValue = 0;
    private TextView mQuantity;

    private Context mContext;
    private ModifyActionbar mModifyActionbar;
    private ModifyFeedingSettings mModifyFeedingSettings;
    private SwitchFragmentListener mSwitchFragmentListener;
    /**
     * Selects the form that is showing, and saveData switches on it. The default matches the
     * breast form that initialize loads for a new entry.
     */
    private NorleRaUtil.TrackingType mTrackingType = NorleRaUtil.TrackingType.MOTHER_MILK;
    private int mLeftDuration;
    private int mRightDuration;
    /**
     * Holds the ruler value in the user's display unit. Only the ruler's onValueChange callback
     * sets it, and saveBottleFeedingData rejects the entry while it is still 0.
     */
    private float mMilkQuantity;
    private String mMilkType = NorleRaUtil.FoodType.Bottle.toString();
    /**
     * Radio button listeners in loadBottleFeed change this to breast milk or formula; the default
     * applies when neither is checked.
     */
    private String mMilkSubType = NorleRaUtil.FoodSubType.FormulaMilk.toString();
    /**
     * Holds one of the three reaction strings set by onClick or loadSolid, or null when no
     * reaction is chosen; it is stored as the entry's response.
     */
    private String mReaction;
    private static final String LATEST_ENTRY_TIME = "latest_entry_time";
    private static final String LATEST_PREV_ENTRY_TIME = "latest_prev_entry_time";

    private static final String AD_PIC_URI = "add_pic_uri";
    private FeedingViewModel mFeedingViewModel;

    private FrameLayout mFeedingContent;

    private String mUnitPref = "standard";
    private String mLengthUnit = "oz";
    /**
     * Holds the times of the newest and second-newest entries. setReminder compares them with
     * epoch seconds multiplied by 1000, so they are in milliseconds.
     */
    private long mLatestDataTime = 0;
    private long mLatestPrevDataTime = 0;
    private String mBabyName;
    private String mBabyDob;

    /**
     * Null for a new entry. When it is set, the screen edits that entry, and its epoch value
     * identifies the stored record to update or delete.
     */
    private FeedingData mFeedingdata = null;

    private String mAddPicUri;

    private ImageUploadUtil mImageUploadUtil=new ImageUploadUtil();

    /**
     * Holds the photo record already attached to the edited entry, if any; it decides between
     * replacing, moving or uploading an image on save.
     */
    private ImageDetail mImageDetail = null;
    private ImageUploadProgressListener mImageUploadProgressListener;

    /**
     * Stops exitAddEdit from popping the screen twice if a save result is delivered more than
     * once; onResume clears it.
     */
    private boolean isExitCalled = false;

    /**
     * Builds the edit screen. Besides the entry and the latest times it passes the existing photo
     * record and an optional photo URI that initialize loads as a new image.
     */
    public static Fragment newInstance(FeedingData feedingData, long latestDataTime, long latestPrevDataTime, String babyName, String babyDob, ImageDetail imageDetail, String addPicUri) {
        Fragment fragment = new FeedingAddEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("feeding_tracker", feedingData);
        bundle.putLong(LATEST_ENTRY_TIME, latestDataTime);
        bundle.putLong(LATEST_PREV_ENTRY_TIME, latestPrevDataTime);
        bundle.putString("baby_name", babyName);
        bundle.putString("baby_dob", babyDob);
        bundle.putString(AD_PIC_URI,addPicUri);
        bundle.putSerializable("feeding_image_key", imageDetail);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the screen for a new entry. No "feeding_tracker" argument is set, so mFeedingdata
     * stays null and initialize opens the breast form with the current time.
     */
    public static Fragment newInstance(long latestDataTime, long latestPrevDataTime, String babyName, String babyDob) {
        Fragment fragment = new FeedingAddEditFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(LATEST_ENTRY_TIME, latestDataTime);
        bundle.putLong(LATEST_PREV_ENTRY_TIME, latestPrevDataTime);
        bundle.putString("baby_name", babyName);
        bundle.putString("baby_dob", babyDob);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Persists the entry by one of three paths. If the time is unchanged, the entry is updated in
     * place. If the time changed, the old record is deleted and the new one added. A new entry is
     * simply added. The progress dialog shown here is dismissed only in exitAddEdit, which each
     * path reaches from its observer. A null result from the ViewModel counts as a failure.
     */
    public void saveFeedingData(final FeedingData feedingData) {
        NorleRaUtil.showProgress(getActivity(), getString(R.string.save_changes));
        // This is the same-time edit. The record keeps its key, so the photo is replaced if one
        // already exists, or uploaded fresh otherwise.
        if (mFeedingdata != null && feedingData.getEpochValue() == mFeedingdata.getEpochValue()) {

            if(isImageAdded)
            {
                // Tells the host which entry the coming upload belongs to, so progress can be
                // reported against the right epoch.
                mImageUploadProgressListener.setProgressEpoch(feedingData.getEpochValue());
                if(mImageDetail != null)
                    mImageUploadUtil.updateImageToServerAndCache(getActivity().getApplication(), mSelectedProfile, mEpochValue, 2, mImageDetail.getImageId().toString());
                else
                    mImageUploadUtil.uploadNewImageToServerAndCache(getActivity().getApplication(), mSelectedProfile, mEpochValue, 2,ImageCacheNameList.getInstance().getmFeedingImageCacheNameList());
              HubbleApplication.getAnalyticsManager().trackBabyImage("feeding");
            }

            // In this update path setReminder is not called, because the entry's time is
            // unchanged.
            mFeedingViewModel.updateFeedingItem(feedingData).observe(FeedingAddEditFragment.this, isSuccess -> {
                if (isSuccess == null) {
                    isSuccess = false;
                }
                Log.d(TAG, "Edit data detail is saved");
                FeedingWidgetUtil.sendFetchFeedingTime(BaseContext.getBaseContext());
                exitAddEdit(isSuccess);
                CRMEventManager.getInstance().trackNorleRaEvent(206, null, null);

            });
        } else if (mFeedingdata != null && feedingData.getEpochValue() != mFeedingdata.getEpochValue()) {
            if(mImageDetail != null) {
                mImageUploadProgressListener.setProgressEpoch(feedingData.getEpochValue());
                mImageUploadUtil.deletAndUpdateImageToServerAndCache(getActivity().getApplication(), mSelectedProfile, feedingData.getEpochValue(), mFeedingdata.getEpochValue(), 2,ImageCacheNameList.getInstance().getmFeedingImageCacheNameList(), isImageAdded, mImageDetail.getImage(), mImageDetail.getImageId());
            }
            else if(isImageAdded)
            {
                HubbleApplication.getAnalyticsManager().trackBabyImage("feeding");
                mImageUploadProgressListener.setProgressEpoch(feedingData.getEpochValue());
                mImageUploadUtil.uploadNewImageToServerAndCache(getActivity().getApplication(), mSelectedProfile, feedingData.getEpochValue(), 2,ImageCacheNameList.getInstance().getmFeedingImageCacheNameList());

            }
            // The add is started inside the delete's observer, so it runs only after the old
            // record's delete reports back. The delete result itself is ignored.
            mFeedingViewModel.deleteFeedingItem(mSelectedProfile, mFeedingdata.getEpochValue()).observe(FeedingAddEditFragment.this, val -> {
                mFeedingViewModel.addFeedingItem(feedingData).observe(FeedingAddEditFragment.this, isSuccess -> {
                    Log.d(TAG, "Edit data new time is saved");
                    if (isSuccess == null) {
                        isSuccess = false;
                    }
                    // The reminder is recalculated because the edited time may now make this entry
                    // the newest, or stop it from being the newest.
                    setReminder(feedingData);
                    FeedingWidgetUtil.sendFetchFeedingTime(BaseContext.getBaseContext());
                    exitAddEdit(isSuccess);
                });
            });
        } else {
            // New entry: any picked photo is uploaded under the new entry's epoch before the
            // record itself is added.
            if(isImageAdded) {
                mImageUploadProgressListener.setProgressEpoch(feedingData.getEpochValue());
                mImageUploadUtil.uploadNewImageToServerAndCache(getActivity().getApplication(), mSelectedProfile, feedingData.getEpochValue(), 2,ImageCacheNameList.getInstance().getmFeedingImageCacheNameList());
                HubbleApplication.getAnalyticsManager().trackBabyImage("feeding");
            }
            LogUtil.d("testImage","val "+feedingData.getEpochValue());
            // This flag is set as soon as a new entry is submitted, before the add result is
            // known.
            SharedPrefUtil.getInstance().putBoolean("enable_feeding_feedback", true);
            mFeedingViewModel.addFeedingItem(feedingData).observe(FeedingAddEditFragment.this, isSuccess -> {
                Log.d(TAG, "New data is saved");
                if (isSuccess == null) {
                    isSuccess = false;
                }
                setReminder(feedingData);
                FeedingWidgetUtil.sendFetchFeedingTime(BaseContext.getBaseContext());
                exitAddEdit(isSuccess);
                CRMEventManager.getInstance().trackNorleRaEvent(206, null, null);
                HubbleApplication.getAnalyticsManager().addFeedingEvent();
            });
        }
    }

    /**
     * Reschedules the feeding reminder when the profile has reminders enabled and this save
     * changes which entry is the newest. Example: the latest entry is at 10:00 and the
     * second-latest at 9:00. Editing the 10:00 entry to 8:00 makes 9:00 the newest, so the
     * reminder is based on 9:00. Adding a new entry at 8:30 leaves 10:00 the newest, so nothing is
     * reset.
     */
    private void setReminder(FeedingData feedingData) {
        boolean isTrackerReminder = SharedPrefUtil.getInstance().getBoolean("feeding_reminder_enable_flag_" + mSelectedProfile, false);
        if (isTrackerReminder) {
            // Converts the epoch seconds to milliseconds to match mLatestDataTime and
            // mLatestPrevDataTime; the 1000L keeps the product in long arithmetic.
            long pValue = feedingData.getEpochValue() * 1000L;
            long prevDataTime = pValue;
            // Stays 'f' unless one of the branches below decides the reminder must be reset.
            char isEdit = 'f';
            // The reminder is only rescheduled when the saved entry is (or stays) the most recent one
            if (mFeedingdata != null) {
                // This branch covers editing the entry that was the newest. If it moved earlier
                // than the second-newest, prevDataTime switches to that entry's time.
                if (mLatestDataTime == ((long) mFeedingdata.getEpochValue() * 1000L)) {
                    if (mLatestPrevDataTime > pValue) {
                        prevDataTime = mLatestPrevDataTime;
                    }
                    isEdit = 't';
                } else if (mLatestDataTime > pValue) {
                    LogUtil.d("reminder", "edit some prev entry time is below latest");
                } else {
                    isEdit = 't';
                }
            } else {
                if (mLatestDataTime > pValue) {
                    Log.d(TAG, "Flag is on no edit do not set ");
                } else {
                    isEdit = 't';
                }
            }
            if (isEdit == 't') {
                Log.d(TAG, "Flag is on setReminder ");
                // The interval comes from a per-profile preference, falling back to
                // NorleRaUtil.FEEDING_REMINDER_DURATION, and is counted from prevDataTime.
                NorleRaUtil.resetReminder(SharedPrefUtil.getInstance().getLong("feeding_reminder_duration_" + mSelectedProfile, NorleRaUtil.FEEDING_REMINDER_DURATION), prevDataTime, mSelectedProfile, mBabyName);
            }
        }
    }

    /**
     * Finishes a save. The progress dialog is dismissed on every call, but the UI work is posted
     * only once per visit and only while the fragment is attached. On failure the form stays open,
     * so the user can retry.
     */
    private void exitAddEdit(boolean isSuccess) {
        NorleRaUtil.dismissProgress();
        if (!isExitCalled && getActivity() != null)
            getActivity().runOnUiThread(() -> {
                if (isSuccess) {
                    // The flag is set before the back press, so a repeated success callback cannot
                    // pop a second screen.
                    isExitCalled =true;
                    ((Activity) mContext).onBackPressed();
                    // The snackbar uses the host's root layout because this fragment's own view is
                    // being removed by the back press.
                    NorleRaUtil.showSnackBar(mContext, false, mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.feeding_success_msg), null, null);

                } else {
                    HubbleApplication.getAnalyticsManager().trackFeedingAddEditFailed();
                    NorleRaUtil.showSnackBar(mContext, true, mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.feeding_error_msg), null, null);
                }
            });
    }

    /**
     * Reads the selected profile and the arguments once per instance. The profile id becomes the
     * owner of every entry and image saved here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedProfile = CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile");
        // The ViewModel is scoped to the activity, so this screen works on the same instance as
        // the host's other fragments.
        mFeedingViewModel = ViewModelProviders.of(getActivity()).get(FeedingViewModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Object object = bundle.getSerializable("feeding_tracker");
            Object imageObject = bundle.getSerializable("feeding_image_key");
            mLatestDataTime = bundle.getLong(LATEST_ENTRY_TIME);
            mLatestPrevDataTime = bundle.getLong(LATEST_PREV_ENTRY_TIME);
            mBabyName = bundle.getString("baby_name");
            mBabyDob = bundle.getString("baby_dob");
            mAddPicUri=bundle.getString(AD_PIC_URI);
            // The Serializable arguments are cast back only when present. A missing
            // "feeding_tracker" leaves the screen in new-entry mode.
            if (object != null) {
                mFeedingdata = (FeedingData) object;
            }
            if(imageObject != null){
                mImageDetail = (ImageDetail)imageObject;
            }
        }
        // Only "metric" switches the bottle ruler to millilitres. Any other value uses ounces, and
        // rounding in loadBottleFeed applies only to "standard" or "metric".
        mUnitPref = SDKSharedPreferenceHelper.getInstance().getString("unit_pref", "standard");
        // Runs on every create, before initialize can hand a photo path to this util.
        mImageUploadUtil.resetBitmap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, as fragments require; the
        // fragment manager adds the returned view.
        View localView = inflater.inflate(R.layout.fragment_add_edit_feeding, container, false);
        initialize(localView);
        return localView;
    }

    /**
     * Binds the shared views and their listeners, then fills the date, time, notes, photo and type
     * form from the edited entry, or from the current time for a new one.
     */
    private void initialize(View localView) {
        mRootView = localView.findViewById(R.id.scroll_root_view);
        mProfileImage = localView.findViewById(R.id.tracker_profile_image);
        mDateText = localView.findViewById(R.id.tracker_date_text);
        mTimeText = localView.findViewById(R.id.tracker_time_text);
        mFeedingContent = localView.findViewById(R.id.feeding_content);
        mFeedingImage=localView.findViewById(R.id.baby_image);
        // The upload icon stays in place until a stored thumbnail or a newly picked photo replaces
        // it below.
        mFeedingImage.setImageResource(R.drawable.ic_upload_feeding);
        mFeedingImageUpdload=localView.findViewById(R.id.image_upload_button);
        mFeedingImage.setOnClickListener(this);
        mFeedingImageUpdload.setOnClickListener(this);
        mNotes = localView.findViewById(R.id.tracker_notes);
        localView.findViewById(R.id.tracker_notes_layout).setVisibility(View.VISIBLE);
        mBreast = localView.findViewById(R.id.feeding_breast_btn);
        mBottle = localView.findViewById(R.id.feeding_bottle_btn);
        mSolid = localView.findViewById(R.id.feeding_solid_btn);
        loadImage();
        localView.findViewById(R.id.tracker_calender).setOnClickListener(this);
        localView.findViewById(R.id.tracker_date).setOnClickListener(this);
        mDateText.setOnClickListener(this);
        localView.findViewById(R.id.tracker_clock).setOnClickListener(this);
        localView.findViewById(R.id.tracker_time).setOnClickListener(this);
        mTimeText.setOnClickListener(this);
        mBreast.setOnClickListener(this);
        mBottle.setOnClickListener(this);
        mSolid.setOnClickListener(this);
        if (!TextUtils.isEmpty(mBabyName))
            ((TextView) localView.findViewById(R.id.baby_name)).setText(mBabyName);

        // The date and time are shown in two display formats. The save methods join the two texts
        // with a space and parse them using tracker_date_save_format, so these formats must
        // combine into that one.
        if (mFeedingdata != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format), Locale.getDefault());
            mDateText.setText(NorleRaUtil.epochToDate(mFeedingdata.getEpochValue(), simpleDateFormat));

            simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.time_format_locale), Locale.getDefault());
            mTimeText.setText(NorleRaUtil.epochToDate(mFeedingdata.getEpochValue(), simpleDateFormat));
            mEpochValue = mFeedingdata.getEpochValue();
            // Stored notes can be the literal text "null" in any letter case; that value is
            // treated as empty.
            if (!TextUtils.isEmpty(mFeedingdata.getNotes()) && !mFeedingdata.getNotes().equalsIgnoreCase("null"))
                mNotes.setText(mFeedingdata.getNotes());

            // The thumbnail is first read from local storage under "th_" plus the entry's file
            // name. Only when no file is found is it fetched from the record's thumbnail URL, with
            // the feeding icon as placeholder and error image.
            if(mImageDetail != null) {
                mFeedingImageUpdload.setText(R.string.edit_photo);
                int thumbSize=BaseContext.getBaseContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_image_size);
                Bitmap bitmap = ImageUploadUtil.loadImageFromStorage("th_"+TrackerUtil.getFileName(mFeedingdata.getProfileId(), mFeedingdata.getEpochValue(), 2), thumbSize);
                if (bitmap != null) {
                    // The stored bitmap is rescaled to a square of thumbnail_image_size pixels so
                    // it fills the circular view.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true);
                    mFeedingImage.setImageBitmap(scaledBitmap);
                }else {
                    Picasso.with(mContext.getApplicationContext())
                            .load(mImageDetail.getThumbnail())
                            .placeholder(R.drawable.ic_feeding_timeline)
                            .resizeDimen(R.dimen.thumbnail_image_size,R.dimen.thumbnail_image_size)
                            .error(R.drawable.ic_feeding_timeline)
                            .into(mFeedingImage);
                }
            }

            // The stored type picks the form to open. Each load method prefills its fields from
            // mFeedingdata only when the type matches its own.
            switch (NorleRaUtil.FoodType.toFoodType(mFeedingdata.getType())) {
                case Breast:
                    loadMotherMilk();
                    break;

                case Bottle:
                    loadBottleFeed();
                    break;

                case Solid:
                    loadSolid();
                    break;
            }

        } else {
            // New entry: the breast form opens, and both texts show the current time, converted
            // from milliseconds to int epoch seconds.
            loadMotherMilk();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format), Locale.getDefault());
            mDateText.setText(NorleRaUtil.epochToDate((int) (System.currentTimeMillis() / 1000), simpleDateFormat));

            simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.time_format_locale), Locale.getDefault());
            mTimeText.setText(NorleRaUtil.epochToDate((int) (System.currentTimeMillis() / 1000), simpleDateFormat));
        }

        // A photo URI passed by the caller is loaded into the image view and marked as added, so
        // it uploads on save just like a cropped photo.
        if(!TextUtils.isEmpty(mAddPicUri)){
            Uri path=Uri.parse(mAddPicUri);
            if(path != null){
                mImageUploadUtil.savePhotoFromPath(path.getPath(),mFeedingImage);
                isImageAdded=true;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The three date views fall through to the calendar and the three time views to the clock,
        // so any of them opens the same picker.
        switch (v.getId()) {
            case R.id.tracker_date:
            case R.id.tracker_date_text:

            case R.id.tracker_calender:
                showCalender();
                break;

            case R.id.tracker_time:
            case R.id.tracker_time_text:
            case R.id.tracker_clock:
                showTimePicker();
                break;

            case R.id.feeding_breast_btn:
                loadMotherMilk();
                break;

            case R.id.feeding_bottle_btn:
                loadBottleFeed();
                break;

            case R.id.feeding_solid_btn:
                loadSolid();
                break;

            // Each food button toggles its own selection and its entry in mSolidList; any number
            // can be selected at once.
            case R.id.fruit:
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

            // The three reactions are exclusive: choosing one deselects the other two. The strings
            // join words with a non-breaking space and must match the cases loadSolid switches on.
            case R.id.like:
                mReaction = "Liked" + "\u00a0" + "it";
                mLike.setSelected(true);
                mHate.setSelected(false);
                mAllergic.setSelected(false);
                break;

            case R.id.hate:
                mReaction = "Hated" + "\u00a0" + "it";
                mLike.setSelected(false);
                mHate.setSelected(true);
                mAllergic.setSelected(false);
                break;

            case R.id.allergic:
                mReaction = "Allergic" + "\u00a0" + "reaction";
                mLike.setSelected(false);
                mHate.setSelected(false);
                mAllergic.setSelected(true);
                break;

            // The left and right buttons toggle independently; saveMotherMilkFeedingData turns the
            // combination into a side.
            case R.id.feeding_edit_left_btn:
                mLeft.setSelected(!mLeft.isSelected());
                break;

            case R.id.feeding_edit_right_btn:
                mRight.setSelected(!mRight.isSelected());
                break;

            case R.id.baby_image:
                // The stored image is enlarged only while no new photo has been picked; after a
                // pick, the temporary copy is shown instead.
                if(mImageDetail != null && !isImageAdded)
                    mImageUploadUtil.showEnlargedImage(getContext(), mFeedingImage, mImageDetail.getImage());
                else
                    mImageUploadUtil.showEnlargedImageFromTemp(getContext());
                break;

            case R.id.image_upload_button:
                // The crop activity is started with this fragment, so its result comes back to
                // this fragment's onActivityResult rather than only to the activity.
                CropImage.activity()
                        .start(getContext(), this);
                break;

        }
    }

    /**
     * Shows the selected profile's stored picture, or the default growth icon when no bitmap is
     * found.
     */
    private void loadImage() {
        Bitmap bitmap =NorleRaUtil.loadImageFromStorage(mSelectedProfile);
        if (bitmap != null) {
            mProfileImage.setImageBitmap(bitmap);
        } else {
            mProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_growth_small));
        }
    }

    /**
     * Each time the screen returns, it shows the host's save action and hides the reminder action,
     * and it re-arms exitAddEdit by clearing isExitCalled.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mModifyActionbar != null) {
            mModifyActionbar.showHideSave(View.VISIBLE);
        }

        if (mModifyFeedingSettings != null) {
           mModifyFeedingSettings.showHideReminder(View.GONE);
        }
        isExitCalled = false;
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Feeding Update");

    }

    /**
     * Keeps the host as context and as each listener. A host missing any one of the four
     * interfaces fails here with ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        mSwitchFragmentListener = (SwitchFragmentListener) context;
        mModifyActionbar = (ModifyActionbar) context;
        mModifyFeedingSettings = (ModifyFeedingSettings)context;
        mImageUploadProgressListener = (ImageUploadProgressListener) context;
    }

    /**
     * Opens a date picker on today. The earliest date is the baby's birth date, or today if that
     * date lies in the future; the latest is today. The chosen date is displayed as local
     * midnight, and mEpochValue gets the same calendar date at UTC midnight.
     */
    private void showCalender() {
        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        Date date = NorleRaUtil.getBabyDate(mBabyDob);

        DatePickerDialog dpd = new DatePickerDialog(mContext, R.style.datepicker,
                (view, year1, monthOfYear, dayOfMonth) -> {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format), Locale.getDefault());
                    Calendar localCal = Calendar.getInstance();
                    // DatePicker months are zero-based, like Calendar's, so the values are passed
                    // through unchanged.
                    localCal.set(year1, monthOfYear, dayOfMonth, 0, 0, 0);
                    int epochValue = (int) (localCal.getTime().getTime() / 1000);
                    mDateText.setText(NorleRaUtil.epochToDate(epochValue, simpleDateFormat));

                    // A separate UTC calendar gives the UTC midnight of the chosen day. set()
                    // leaves the current milliseconds in place, but the division by 1000 drops
                    // them.
                    localCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    localCal.set(year1, monthOfYear, dayOfMonth,0, 0, 0);

                    mEpochValue = (int) (localCal.getTime().getTime() / 1000);
                }, year, month, day);

        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if (date.getTime() > System.currentTimeMillis()) {
                dpd.getDatePicker().setMinDate(System.currentTimeMillis());
            } else {
                dpd.getDatePicker().setMinDate(cal.getTimeInMillis());
            }
        }
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        dpd.show();
    }

    /**
     * Opens a clock on the current time, in 24-hour mode when the device uses it. Only the time
     * text changes; the date text is left as it was.
     */
    private void showTimePicker() {

        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(getActivity(),
                (view, hourOfDay, minute) -> {

                    // The time is built without zero padding, so 9:05 becomes "9:5"; the lenient
                    // HH:mm parse still reads it, and it is then formatted with the locale time
                    // format.
                    String time = hourOfDay + ":" + minute;

                    SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    Date date = null;
                    try {
                        date = fmt.parse(time);
                        SimpleDateFormat fmtOut = new SimpleDateFormat(getResources().getString(R.string.time_format_locale), Locale.getDefault());
                        mTimeText.setText(fmtOut.format(date));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }, mHour, mMinute, DateFormat.is24HourFormat(mContext));
        timePickerDialog.show();
    }

    /**
     * Swaps in the breast form and repoints the four duration fields at the new views. Minutes are
     * limited to 0 through 99 and seconds to 0 through 59.
     */
    private void loadMotherMilk()
    {
        mBreast.setSelected(true);
        mBottle.setSelected(false);
        mSolid.setSelected(false);
        mTrackingType = NorleRaUtil.TrackingType.MOTHER_MILK;
        // Earlier form views are discarded here, so references to the other forms' fields now
        // point at detached views until their form is loaded again.
        mFeedingContent.removeAllViews();

        // Inflated with a null root and then added by hand, so the form takes layout parameters
        // from mFeedingContent.
        LayoutInflater inflater = (LayoutInflater) BaseContext.getBaseContext().getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        View linearLayout = inflater.inflate(R.layout.feeding_add_mother_milk, null);
        mFeedingContent.addView(linearLayout);

        mLeft = linearLayout.findViewById(R.id.feeding_edit_left_btn);
        mRight = linearLayout.findViewById(R.id.feeding_edit_right_btn);

        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);

        mLeftDurationMinEt = linearLayout.findViewById(R.id.left_min_et);
        mLeftDurationSecEt = linearLayout.findViewById(R.id.left_sec_et);
        mRightDurationMinEt = linearLayout.findViewById(R.id.right_min_et);
        mRightDurationSecEt = linearLayout.findViewById(R.id.right_sec_et);
        mLeftDurationMinEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "99")});
        mRightDurationMinEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "99")});

        mLeftDurationSecEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59")});
        mRightDurationSecEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59")});

        // A failure while tinting the field backgrounds is only logged, so the form still opens.
        try {
            mLeftDurationMinEt.getBackground().setColorFilter(getResources().getColor(R.color.graph_text_primary_dark), PorterDuff.Mode.SRC_ATOP);
            mLeftDurationSecEt.getBackground().setColorFilter(getResources().getColor(R.color.graph_text_primary_dark), PorterDuff.Mode.SRC_ATOP);
            mRightDurationMinEt.getBackground().setColorFilter(getResources().getColor(R.color.graph_text_primary_dark), PorterDuff.Mode.SRC_ATOP);
            mRightDurationSecEt.getBackground().setColorFilter(getResources().getColor(R.color.graph_text_primary_dark), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e){
            Log.e(FeedingAddEditFragment.class.getSimpleName(), Log.getStackTraceString(e));
        }

        // Prefill runs only when the edited entry is a breast feed. Each stored side selects its
        // buttons; an unknown side selects none.
        if(mFeedingdata != null){
            if(mFeedingdata.getType().equalsIgnoreCase(NorleRaUtil.FoodType.Breast.toString())) {
                String side = mFeedingdata.getSubType();
                if (!TextUtils.isEmpty(side)) {
                    if (side.equalsIgnoreCase(NorleRaUtil.BreastSide.Both.toString())) {
                        mLeft.setSelected(true);
                        mRight.setSelected(true);
                    } else if (side.equalsIgnoreCase(NorleRaUtil.BreastSide.Left.toString())) {
                        mLeft.setSelected(true);
                    } else if (side.equalsIgnoreCase(NorleRaUtil.BreastSide.Right.toString())) {
                        mRight.setSelected(true);
                    }
                }

                // A stored duration in seconds is split into minute and second strings for the two
                // fields; zero leaves both fields empty.
                if (mFeedingdata.getLeftTime() > 0) {
                    String[] timeArr = NorleRaUtil.getDurationInEditForm(mFeedingdata.getLeftTime());
                    mLeftDurationMinEt.setText(timeArr[0]);
                    mLeftDurationSecEt.setText(timeArr[1]);
                }

                if (mFeedingdata.getRightTime() > 0) {
                    String[] timeArr = NorleRaUtil.getDurationInEditForm(mFeedingdata.getRightTime());
                    mRightDurationMinEt.setText(timeArr[0]);
                    mRightDurationSecEt.setText(timeArr[1]);
                }
            }
        }
    }

    /**
     * Both durations are computed first because validateBreastFeed reads them. Parse or date
     * failures return before saveFeedingData, so no progress dialog has been shown yet.
     */
    private void saveMotherMilkFeedingData()
    {
        mLeftDuration = NorleRaUtil.getDurationInSecond(mLeftDurationMinEt.getText().toString(), mLeftDurationSecEt.getText().toString());
        mRightDuration = NorleRaUtil.getDurationInSecond(mRightDurationMinEt.getText().toString(), mRightDurationSecEt.getText().toString());

        if (validateBreastFeed()) {
            // Parsing the joined display texts gives the entry time, so the displayed date and
            // time are what get saved.
            String dateTime = mDateText.getText() + " " + mTimeText.getText();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.tracker_date_save_format), Locale.getDefault());

            Date date;
            try {
                date = simpleDateFormat.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
            mEpochValue = NorleRaUtil.dateToEpoch(date);
            if (!NorleRaUtil.isValidDate(mEpochValue)) {
                NorleRaUtil.showSnackBar(getContext(), mSwitchFragmentListener.getRootLayout(), getString(R.string.norlera_time_validation), null, null);
                return;
            }

            // Side rules: any evidence of both sides gives Both. For example, left selected with a
            // right duration of 120 seconds is Both, while only a left duration is Left.
            String side = NorleRaUtil.BreastSide.Both.toString();

            if ((mLeft.isSelected() && mRight.isSelected()) || (mLeftDuration > 0 && mRightDuration > 0) ||
                    (mLeft.isSelected() && mRightDuration > 0) || (mRight.isSelected() && mLeftDuration > 0)) {
                side = NorleRaUtil.BreastSide.Both.toString();
            } else if (mLeft.isSelected() || mLeftDuration > 0) {
                side = NorleRaUtil.BreastSide.Left.toString();
            } else if (mRight.isSelected() || mRightDuration > 0) {
                side = NorleRaUtil.BreastSide.Right.toString();
            }

            FeedingData feedingData = new FeedingData(mEpochValue, mSelectedProfile, NorleRaUtil.FoodType.Breast.toString());
            // The total time is the sum of the left and right durations, so a 3:00 left plus 2:30
            // right stores 330 seconds.
            feedingData.setTotalTime(mLeftDuration + mRightDuration);
            feedingData.setLeftTime(mLeftDuration);
            feedingData.setRightTime(mRightDuration);
            feedingData.setSubType(side);
            if (!TextUtils.isEmpty(mNotes.getText().toString())) {
                feedingData.setNotes(mNotes.getText().toString());
            }
            saveFeedingData(feedingData);
        }
    }

    /**
     * Rejects the entry only when neither side is selected and neither duration is positive. One
     * side or one duration is enough to pass.
     */
    private boolean validateBreastFeed() {
        if ((!mLeft.isSelected() && !mRight.isSelected()) && (mLeftDuration <= 0 && mRightDuration <= 0)) {
            NorleRaUtil.showSnackBar(getContext(), mSwitchFragmentListener.getRootLayout(), getString(R.string.feeding_breastfeed_validation_msg1), null, null);
            return false;
        }
        return true;
    }

    /**
     * Swaps in the bottle form. It has the duration fields, the milk-type radios and a ruler whose
     * unit follows the unit preference.
     */
    private void loadBottleFeed() {
        mBreast.setSelected(false);
        mBottle.setSelected(true);
        mSolid.setSelected(false);
        mTrackingType = NorleRaUtil.TrackingType.BOTTLE;
        mFeedingContent.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) BaseContext.getBaseContext().getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        View linearLayout = inflater.inflate(R.layout.feeding_bottle_quick_track_ll, null);
        mFeedingContent.addView(linearLayout);

        mBottleDurationMinEt = linearLayout.findViewById(R.id.bottle_duration_min_et);

        mBottleDurationSecEt = linearLayout.findViewById(R.id.bottle_duration_sec_et);
        // The quick-track button row is hidden and the save row shown, and the duration row ends
        // visible after these four calls.
        linearLayout.findViewById(R.id.bottle_duration_ll).setVisibility(View.GONE);
        linearLayout.findViewById(R.id.feeding_bottle_btn_ll).setVisibility(View.GONE);
        linearLayout.findViewById(R.id.feeding_bottle_save_ll).setVisibility(View.VISIBLE);
        linearLayout.findViewById(R.id.bottle_duration_ll).setVisibility(View.VISIBLE);

        mBottleDurationMinEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "99")});
        mBottleDurationSecEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59")});

        try {
            mBottleDurationMinEt.getBackground().setColorFilter(getResources().getColor(R.color.graph_text_primary_dark), PorterDuff.Mode.SRC_ATOP);
            mBottleDurationSecEt.getBackground().setColorFilter(getResources().getColor(R.color.graph_text_primary_dark),PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e){
            Log.e(FeedingAddEditFragment.class.getSimpleName(), Log.getStackTraceString(e));
        }

        mQuantity = linearLayout.findViewById(R.id.feeding_quantity);

        mMilkQuantityView = linearLayout.findViewById(R.id.bottle_ruler_picker);

        // mMilkType goes back to the bottle type each time this form loads.
        mMilkType = NorleRaUtil.FoodType.Bottle.toString();
        final RadioButton radioButtonBreast = linearLayout.findViewById(R.id.type_breast);
        // The radio listeners act only when a button becomes checked, so the last button checked
        // decides mMilkSubType.
        radioButtonBreast.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mMilkSubType = NorleRaUtil.FoodSubType.BreastMilk.toString();
            }
        });
        final RadioButton radioButtonFormula = linearLayout.findViewById(R.id.type_formula);
        radioButtonFormula.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mMilkSubType = NorleRaUtil.FoodSubType.FormulaMilk.toString();
            }
        });

        // Metric uses a millilitre ruler up to VOLUME_MAX_ML and labels values "ml". Any other
        // preference uses ounces up to VOLUME_MAX_OZ and keeps the "oz" label.
        if (mUnitPref.equalsIgnoreCase("metric")) {
            mMilkQuantityView.setRulerType(RulerValuePicker.RulerType.ML);
            mMilkQuantityView.setMinMaxValue(0, NorleRaUtil.VOLUME_MAX_ML);
            mLengthUnit = "ml";
        } else {
            mMilkQuantityView.setRulerType(RulerValuePicker.RulerType.OZ);
            mMilkQuantityView.setMinMaxValue(0, NorleRaUtil.VOLUME_MAX_OZ);
        }

        // Only the final value is stored in mMilkQuantity. While dragging, the label follows the
        // ruler and any open keyboard is hidden.
        mMilkQuantityView.setValuePickerListener(new RulerValuePickerListener()
                {
                    @Override
                    public void onValueChange(float selectedValue) {
                        mMilkQuantity = selectedValue;
                        mQuantity.setText(NorleRaUtil.getFormattedStringVolume(selectedValue, mLengthUnit));
                    }

                    @Override
                    public void onIntermediateValueChange(float selectedValue) {
                        mQuantity.setText(NorleRaUtil.getFormattedStringVolume(selectedValue, mLengthUnit));
                        hideSoftKeyBoard();
                    }
                }
        );
        // The stored quantity is rounded to the ruler's step before it is selected: the nearest
        // quarter for "standard", the nearest whole number for "metric". A zero quantity or a
        // non-bottle entry just shows 0 in the label.
        if (mFeedingdata != null) {
            if (mFeedingdata.getType().equalsIgnoreCase(NorleRaUtil.FoodType.Bottle.toString())) {
                if (mFeedingdata.getTotalTime() > 0) {
                    String[] timeArr = NorleRaUtil.getDurationInEditForm(mFeedingdata.getTotalTime());
                    mBottleDurationMinEt.setText(timeArr[0]);
                    mBottleDurationSecEt.setText(timeArr[1]);
                }

                // getSubType is called without a null check here, so an edited bottle entry is
                // expected to carry a subtype.
                if (mFeedingdata.getSubType().equalsIgnoreCase(NorleRaUtil.FoodSubType.FormulaMilk.toString()))
                    radioButtonFormula.setChecked(true);
                else if (mFeedingdata.getSubType().equalsIgnoreCase(NorleRaUtil.FoodSubType.BreastMilk.toString()))
                    radioButtonBreast.setChecked(true);

                float oldQuantity = mFeedingdata.getQuantity();
                if (mUnitPref.equalsIgnoreCase("standard")) {
                    oldQuantity = NorleRaUtil.roundToNearestQuarterDecimal(oldQuantity);
                }else if (mUnitPref.equalsIgnoreCase("metric")) {
                    oldQuantity = NorleRaUtil.roundToNearestNumberMl(oldQuantity);
                }

                if (oldQuantity > 0) {
                    mMilkQuantityView.selectValue(oldQuantity);
                } else {
                    mQuantity.setText(NorleRaUtil.getFormattedStringVolume(0, mLengthUnit));
                }
            } else {
                mQuantity.setText(NorleRaUtil.getFormattedStringVolume(0, mLengthUnit));
            }
        } else {
            mQuantity.setText(NorleRaUtil.getFormattedStringVolume(0, mLengthUnit));
        }
    }

    /**
     * A zero quantity is rejected before anything else, so the user is told about the quantity
     * before any date error. The duration is optional; empty fields go through
     * getDurationInSecond.
     */
    private void saveBottleFeedingData() {
        if (mMilkQuantity == 0) {
            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.validation_quantity), null, null);
            return;
        }
        String dateTime = mDateText.getText() + " " + mTimeText.getText();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.tracker_date_save_format), Locale.getDefault());
        Date date;
        try {
            date = simpleDateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        mEpochValue = NorleRaUtil.dateToEpoch(date);
        if (!NorleRaUtil.isValidDate(mEpochValue)) {
            NorleRaUtil.showSnackBar(getContext(), mSwitchFragmentListener.getRootLayout(), getString(R.string.norlera_time_validation), null, null);
            return;
        }
        int duration = NorleRaUtil.getDurationInSecond(mBottleDurationMinEt.getText().toString(), mBottleDurationSecEt.getText().toString());
        FeedingData feedingData = new FeedingData(mEpochValue, mSelectedProfile, mMilkType);
        feedingData.setTotalTime(duration);
        // The ruler value is passed through unitConversionVolume before it is stored.
        feedingData.setQuantity(NorleRaUtil.unitConversionVolume(mMilkQuantity));
        feedingData.setSubType(mMilkSubType);
        if (!TextUtils.isEmpty(mNotes.getText().toString())) {
            feedingData.setNotes(mNotes.getText().toString());
        }
        saveFeedingData(feedingData);
    }

    /**
     * Swaps in the solid form, binds the ten food buttons and the three reaction buttons, and
     * restores the edited entry's foods and reaction when its type is solid.
     */
    private void loadSolid() {

        mBreast.setSelected(false);
        mBottle.setSelected(false);
        mSolid.setSelected(true);
        mTrackingType = NorleRaUtil.TrackingType.SOLID;
        // The freshly inflated buttons start unselected, so the selections must start empty too
        mSolidList.clear();
        mReaction = null;

        mFeedingContent.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) BaseContext.getBaseContext().getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        View linearLayout = inflater.inflate(R.layout.feeding_solid_detail_ll, null);
        mFeedingContent.addView(linearLayout);

        mFruit = linearLayout.findViewById(R.id.fruit);
        mCereal = linearLayout.findViewById(R.id.cereal);
        mVeggies = linearLayout.findViewById(R.id.veggies);
        mMeat = linearLayout.findViewById(R.id.meat);
        mRice = linearLayout.findViewById(R.id.rice);
        mJuice = linearLayout.findViewById(R.id.juice);
        mBread = linearLayout.findViewById(R.id.bread);
        mDairy = linearLayout.findViewById(R.id.dairy);
        mFish = linearLayout.findViewById(R.id.fish);
        mOther = linearLayout.findViewById(R.id.other);
        mLike = linearLayout.findViewById(R.id.like);
        mHate = linearLayout.findViewById(R.id.hate);
        mAllergic = linearLayout.findViewById(R.id.allergic);
        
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

        // The stored subtype is a comma-separated list. Each name goes through setFoodView, which
        // selects its button and refills mSolidList in stored order. Because setFoodType toggles,
        // a name that appears twice ends up deselected.
        if (mFeedingdata != null && mFeedingdata.getType().equalsIgnoreCase(NorleRaUtil.FoodType.Solid.toString())) {
            String food = mFeedingdata.getSubType();
            if (food.contains(",")) {
                StringTokenizer stringTokenizer = new StringTokenizer(food, ",");
                while (stringTokenizer.hasMoreTokens()) {
                    setFoodView(stringTokenizer.nextToken());
                }
            } else {
                setFoodView(food);
            }

            // An empty response leaves every reaction unselected and mReaction null; an
            // unrecognised string is also ignored.
            if(!TextUtils.isEmpty(mFeedingdata.getResponse()))
            switch (mFeedingdata.getResponse()) {
                case "Liked" + "\u00a0" + "it":
                    mReaction = "Liked" + "\u00a0" + "it";
                    mLike.setSelected(true);
                    mHate.setSelected(false);
                    mAllergic.setSelected(false);
                    break;
                case "Hated" + "\u00a0" + "it":
                    mReaction = "Hated" + "\u00a0" + "it";
                    mLike.setSelected(false);
                    mHate.setSelected(true);
                    mAllergic.setSelected(false);
                    break;
                case "Allergic" + "\u00a0" + "reaction":
                    mReaction = "Allergic" + "\u00a0" + "reaction";
                    mLike.setSelected(false);
                    mHate.setSelected(false);
                    mAllergic.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Maps a stored food name to its button; any name that toSolidFoodType does not map to another
     * case falls through to Other.
     */
    private void setFoodView(String foodType) {
        switch (NorleRaUtil.FoodSubType.toSolidFoodType(foodType)) {
            case Fruits:
                setFoodType(mFruit, NorleRaUtil.FoodSubType.Fruits.toString());
                break;

            case Cereals:
                setFoodType(mCereal, NorleRaUtil.FoodSubType.Cereals.toString());
                break;

            case Veggies:
                setFoodType(mVeggies, NorleRaUtil.FoodSubType.Veggies.toString());
                break;

            case Meat:
                setFoodType(mMeat, NorleRaUtil.FoodSubType.Meat.toString());
                break;

            case Rice:
                setFoodType(mRice, NorleRaUtil.FoodSubType.Rice.toString());
                break;

            case Juice:
                setFoodType(mJuice, NorleRaUtil.FoodSubType.Juice.toString());
                break;

            case Bread:
                setFoodType(mBread, NorleRaUtil.FoodSubType.Bread.toString());
                break;

            case Dairy:
                setFoodType(mDairy, NorleRaUtil.FoodSubType.Dairy.toString());
                break;

            case Fish:
                setFoodType(mFish, NorleRaUtil.FoodSubType.Fish.toString());
                break;

            case Other:
            default:
                setFoodType(mOther, NorleRaUtil.FoodSubType.Other.toString());
                break;
        }
    }

    /**
     * Toggles on the view's own selected state. Selecting appends the subtype, and deselecting
     * removes its first occurrence from mSolidList.
     */
    private void setFoodType(View view, String foodSubType) {
        if (!view.isSelected()) {
            view.setSelected(true);
            mSolidList.add(foodSubType);
        }
        else {
            view.setSelected(false);
            mSolidList.remove(foodSubType);
        }
    }

    /**
     * The food string follows selection order; with nothing selected it is Other. The reaction may
     * be null, and that is stored unchanged.
     */
    private void saveSolidFeedingData() {
        String dateTime = mDateText.getText() + " " + mTimeText.getText();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.tracker_date_save_format), Locale.getDefault());
        Date date;
        try {
            date = simpleDateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        String food = null;
        if(mSolidList.size()==0){
          food = NorleRaUtil.FoodSubType.Other.toString();
        }
        else {
            // For example, selecting fruit and then rice gives the fruit subtype, a comma, then
            // the rice subtype, with no spaces.
            for(String text : mSolidList){
                if(TextUtils.isEmpty(food)){
                    food=text;
                }else {
                    food=food+","+text;
                }
            }
        }

        mEpochValue = NorleRaUtil.dateToEpoch(date);
        if (!NorleRaUtil.isValidDate(mEpochValue)) {
            NorleRaUtil.showSnackBar(getContext(), mSwitchFragmentListener.getRootLayout(), getString(R.string.norlera_time_validation), null, null);
            return;
        }
        FeedingData feedingData = new FeedingData(mEpochValue, mSelectedProfile, NorleRaUtil.FoodType.Solid.toString());
        feedingData.setSubType(food);
        feedingData.setResponse(mReaction);
        if (!TextUtils.isEmpty(mNotes.getText().toString())) {
            feedingData.setNotes(mNotes.getText().toString());
        }
        saveFeedingData(feedingData);
    }

    /**
     * Called by the host's save action. It hides the keyboard for the focused duration field of
     * the current form, then runs that form's save; the notes keyboard is hidden afterwards.
     */
    public void saveData() {
        switch(mTrackingType)
        {
            case MOTHER_MILK:
                if (mLeftDurationMinEt.hasFocus())
                    NorleRaUtil.hideSoftKeyboard(mLeftDurationMinEt);
                else if(mLeftDurationSecEt.hasFocus())
                    NorleRaUtil.hideSoftKeyboard(mLeftDurationSecEt);
                else if (mRightDurationMinEt.hasFocus())
                    NorleRaUtil.hideSoftKeyboard(mRightDurationMinEt);
                else if (mRightDurationSecEt.hasFocus())
                    NorleRaUtil.hideSoftKeyboard(mRightDurationSecEt);

                saveMotherMilkFeedingData();
                break;

            case BOTTLE:
                if (mBottleDurationMinEt.hasFocus())
                    NorleRaUtil.hideSoftKeyboard(mBottleDurationMinEt);
                else if(mBottleDurationSecEt.hasFocus())
                    NorleRaUtil.hideSoftKeyboard(mBottleDurationSecEt);

                saveBottleFeedingData();
                break;

            case SOLID:
                saveSolidFeedingData();
                break;
        }

        if (mNotes.hasFocus()) {
            NorleRaUtil.hideSoftKeyboard(mNotes);
        }
    }

    /**
     * Hides the keyboard of whichever field has focus. The breast fields are null-checked because
     * they are unbound until loadMotherMilk has run, for example when an edit opens the bottle
     * form.
     */
    public void hideSoftKeyBoard() {
        if (mNotes.hasFocus()) {
            NorleRaUtil.hideSoftKeyboard(mNotes);
        }else if (mLeftDurationMinEt!= null && mLeftDurationMinEt.hasFocus()) {
            NorleRaUtil.hideSoftKeyboard(mLeftDurationMinEt);
        }else if (mLeftDurationSecEt!= null && mLeftDurationSecEt.hasFocus()) {
            NorleRaUtil.hideSoftKeyboard(mLeftDurationSecEt);
        }else if(mRightDurationMinEt!= null && mRightDurationMinEt.hasFocus()) {
            NorleRaUtil.hideSoftKeyboard(mRightDurationMinEt);
        }else if(mRightDurationSecEt!= null && mRightDurationSecEt.hasFocus()) {
            NorleRaUtil.hideSoftKeyboard(mRightDurationSecEt);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the ruler listener when the view goes away, so it no longer refers to this
        // fragment's views.
        if(mMilkQuantityView != null)
            mMilkQuantityView.setValuePickerListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful crop, the photo from the result path is shown and marked for upload. A
        // crop error shows a snackbar, and a cancelled crop is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        // 203: crop activity request, 204: crop error result
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                // A null result URI leaves isImageAdded unchanged, so no upload is started for it.
                Uri resultUri = result.getUri();
                if (resultUri != null) {
                    mImageUploadUtil.savePhotoFromPath(resultUri.getPath(),mFeedingImage);
                    isImageAdded = true;
                }
            } else if (resultCode == 204) {
                Log.e("FeedingAddEditFragment", "Image crop failed", result.getError());
                NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.image_crop_error), null, null);
            }
        }
    }
}
