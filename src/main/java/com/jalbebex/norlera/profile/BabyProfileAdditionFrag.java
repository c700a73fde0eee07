/*
 * Lets the user create a baby profile, or edit, switch between and delete existing ones,
 * collecting name, birth date, gender, country, a photo and, for the first profile only, a metric
 * or standard unit preference. onCreate reads the mode flags from the arguments. initialize binds
 * the views and observes the server profile list. In edit mode that list fills the form with the
 * profile whose id is saved under "selected_profile". The done button runs saveData, which
 * validates and then calls addProfile or updateProfile. Their LiveData observers dismiss the
 * progress dialog and update widgets, growth notifications, the CRM profile count and navigation.
 * Photos come back through onActivityResult into mProfileImageBitmap, which is saved to internal
 * storage and uploaded once a save goes through.
 */
package com.jalbebex.norlera.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.dashboard.NorleRaFragmentListener;
import com.jalbebex.norlera.image.Cropper.CropImage;
import com.jalbebex.norlera.notification.TrackerJobService;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.CountryAdapter;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.norlera.widget.FeedingWidgetDataUpdateScheduler;
import com.jalbebex.norlera.widget.TrackerWidgetUtil;
import com.jalbebex.file.FileService;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit.MeasurementKeyValue;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.notification.NorleRaScheduler;
import com.jalbebex.framework.norlera.notification.SchedulerFactory;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceAttribute;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceAttributeDetails;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.ProfileImage;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.ProfileImageStatus;
import com.jalbebex.framework.service.profile.ProfileManagerService;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.ProfileImageUtil;
import com.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Screen for adding a baby profile or editing the selected one. The host activity must implement
 * NorleRaFragmentListener and SwitchFragmentListener.
 */
public class BabyProfileAdditionFrag extends Fragment implements View.OnClickListener, OnBackPressed {

    /**
     * Argument keys shared by both newInstance overloads and onCreate. Every boolean is read back
     * with a false default, and the registration id with an empty-string default.
     */
    private static final String FIRST_ADD_PROFILE = "first_add_profile";
    private static final String EDIT_PROFILE = "edit_profile";
    private static final String FROM_DASHBOARD = "from_dashboard";
    private static final String REG_ID = "reg_id";
    private final String TAG = BabyProfileAdditionFrag.class.getName();
    /**
     * Host context captured in onAttach. Dialogs, permission checks, snack bars and the country
     * adapter all use it, so none of them may run before the fragment is attached.
     */
    private Context mContext;
    private CircleImageView mProfileImage;
    private ImageView mProfileImageUpload;
    private CircleImageView mProfileImage1;
    private CircleImageView mProfileShadow1;
    private CircleImageView mProfileImage2;
    private CircleImageView mProfileShadow2;
    private EditText mNameEt;
    private TextView mDobEt;
    private Button mGirl;
    private Button mBoy;
    private Spinner mCountrySpinner;
    private TextView mDone;
    private Button mMetric;
    private Button mStandard;
    /* Measurement unit selection visibility*/
    private TextView mPrefUnit;
    private LinearLayout mMeasurementUnit;
    /*select information for metric or standard*/
    private LinearLayout mUnitContent;
    private TextView mUnitContentMetric;
    private TextView mUnitContentStandard;
    private RelativeLayout mImageSwitchLayout;

    /**
     * Most recently chosen photo, set by the gallery decode task, the camera result or the crop
     * result. saveData and addProfile read it to save and upload the image. onDestroy sets it back
     * to null.
     */
    private Bitmap mProfileImageBitmap;
    /**
     * Set only while mIsEdit is true. Together with isDataModified it decides whether
     * validateEditData lets an edit through.
     */
    private boolean isPhotoEdited = false;
    /**
     * Raised by touching the name field, picking a gender, picking a date or changing the spinner
     * selection in edit mode. A touch on the name counts even when nothing is typed.
     */
    private boolean isDataModified = false;
    private boolean isDobModified = false;
    /**
     * Starts from the EDIT_PROFILE argument. It turns false once the last profile has been
     * deleted, so the next save creates a profile instead.
     */
    private boolean mIsEdit = false;
    /**
     * Set only when every profile has been deleted from this screen. onBackPressed then consumes
     * the back press instead of treating the screen as a plain add screen.
     */
    private boolean mIsDeleteAll = false;

    /**
     * Holds "female" or "male". Whichever of setBabyGirl and setBabyBoy ran last decides the
     * value.
     */
    private String mBabyGender;
    /**
     * Country code taken from NorleRaUtil's name-to-code map. validateData refuses to save while
     * it is empty.
     */
    private String mCountryCode;
    /**
     * Birth date in the dd-MM-yyyy storage format of sf. This is what BabyProfileData receives;
     * the text field shows a separately formatted display string.
     */
    private String mDob;
    /**
     * Portal token read from app config in onCreate. It is passed to every view model and device
     * call.
     */
    private String mApikey;
    /**
     * "metric" or "standard". onResume sets it only for the first profile, and the unit buttons
     * set it on click. saveUnitPref reads it only on that first-profile path.
     */
    private String mMsUnit;
    private SwitchFragmentListener mSwitchFragmentListener;
    private IProfileCreationListener mProfileCreationListener;
    private ProfileBitmapProcessTask mProfileBitmapProcessTask;
    private NorleRaFragmentListener mNorleRaFragmentListener;
    private BabyProfileViewModel mBabyProfileViewModel;
    /**
     * Profiles delivered to the edit-mode observer. Later updates and deletes change it in place.
     * While it is null or empty, onBackPressed treats the user as having no profiles.
     */
    private List<BabyProfileData> mBabyProfileDataList;

    private boolean mIsFromDashBoard = false;

    private boolean mIsFirstProfile;
    /**
     * Id of the profile being edited. Switching, deleting and adding write the same id to the
     * "selected_profile" setting, so other screens see the same selection.
     */
    private UUID mEditProfileId;
    private TextView mAddPhototText;
    /**
     * Temporary file the camera app writes its picture into. onActivityResult reads it back for
     * request code 2000.
     */
    private File mPhotoFile;
    private Toolbar mToolbar;
    /**
     * Storage format for birth dates: mDob is produced with it, and stored profile dates are
     * parsed with it before being reformatted for display.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Camera registration id from the REG_ID argument. When it is non-empty, a newly created
     * profile is linked to that device.
     */
    private String cameraRegID;

    /**
     * Builds the fragment without a registration id. onCreate then falls back to an empty string,
     * and addProfile skips the device link.
     */
    public static Fragment newInstance(final boolean isFirstProfile,
                                       final boolean isEditProfile, boolean isDashBoard) {
        Fragment fragment = new BabyProfileAdditionFrag();
        Bundle bundle = new Bundle();
        bundle.putBoolean(FIRST_ADD_PROFILE, isFirstProfile);
        bundle.putBoolean(EDIT_PROFILE, isEditProfile);
        bundle.putBoolean(FROM_DASHBOARD, isDashBoard);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same arguments as the other overload plus the registration id. After a successful add, that
     * id is used to attach the new profile to a device.
     */
    public static Fragment newInstance(final boolean isFirstProfile,
                                       final boolean isEditProfile, boolean isDashBoard, String registrationId) {
        Fragment fragment = new BabyProfileAdditionFrag();
        Bundle bundle = new Bundle();
        bundle.putBoolean(FIRST_ADD_PROFILE, isFirstProfile);
        bundle.putBoolean(EDIT_PROFILE, isEditProfile);
        bundle.putBoolean(FROM_DASHBOARD, isDashBoard);
        bundle.putString(REG_ID, registrationId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs after onAttach and before onCreateView. The mode flags are therefore set before
     * initialize decides which views to show.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mIsFirstProfile = bundle.getBoolean(FIRST_ADD_PROFILE, false);
            mIsEdit = bundle.getBoolean(EDIT_PROFILE, false);
            mIsFromDashBoard = bundle.getBoolean(FROM_DASHBOARD, false);
            cameraRegID = bundle.getString(REG_ID, "");
        }
        // The empty-string default means every later request carries an empty token if the config
        // entry is missing.
        mApikey = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        // The view model is scoped to this fragment. getAllBabyProfile asks the same owner again
        // and so receives this same instance.
        mBabyProfileViewModel = ViewModelProviders.of(this).get(BabyProfileViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and binds it right away. initialize needs mIsEdit and
        // mIsFirstProfile from onCreate and the listener from onAttach.
        View mRootView = inflater.inflate(R.layout.add_baby_profile, container, false);
        initialize(mRootView);
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Both casts throw ClassCastException if the host activity does not implement the listener
        // interfaces. Attaching to any other host fails at this point.
        mNorleRaFragmentListener = (NorleRaFragmentListener) context;
        mSwitchFragmentListener = (SwitchFragmentListener) context;
    }

    /**
     * Re-applies the gender and unit button styling from the stored values. The button backgrounds
     * therefore match the fields whenever the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A null gender or "female" selects the girl button; any other value, such as "male",
        // selects boy. A fresh screen therefore opens with girl chosen.
        if (!TextUtils.isEmpty(mBabyGender) && !mBabyGender.equalsIgnoreCase("female")) {
            setBabyBoy();
        } else {
            setBabyGirl();
        }

        if (mIsFirstProfile) {
            // Mirrors the gender rule: only a non-empty value other than "standard" picks metric.
            // A fresh first-profile screen therefore defaults to standard.
            if (!TextUtils.isEmpty(mMsUnit) && !mMsUnit.equalsIgnoreCase("standard")) {
                setmsMetric();
            } else {
                setmsStandard();
            }
        }
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Baby Profile Update");
    }

    /**
     * Returns true when this screen handled the back press itself and false to leave it to the
     * caller. The checks run in order, so only the first matching case acts.
     */
    @Override
    public boolean onBackPressed() {
        boolean isModeEdit = false;

        // Edit mode with no loaded profiles leaves nothing to edit. The back stack is cleared and
        // the launch screen replaces this one.
        if (mIsEdit && (mBabyProfileDataList == null || mBabyProfileDataList.size() == 0)) {
            mNorleRaFragmentListener.clearBackStack();
            mSwitchFragmentListener.onSwitchFragemnt(BabyAddProfileLaunchFrag
                            .newInstance(false), false,
                    getString(R.string.baby_tracker_tag));
            isModeEdit = true;
        } else if (mIsEdit && mIsFromDashBoard) {
            mNorleRaFragmentListener.clearBackStack();
            mNorleRaFragmentListener.switchToDashBoardFragment();
            isModeEdit = true;
        } else if (!mIsEdit && mIsDeleteAll) {
            if (mBabyProfileDataList == null || mBabyProfileDataList.size() == 0) {
                mNorleRaFragmentListener.clearBackStack();
                mSwitchFragmentListener.onSwitchFragemnt(BabyAddProfileLaunchFrag
                                .newInstance(false), false,
                        getString(R.string.baby_tracker_tag));
            }
            isModeEdit = true;
        } else if (!mIsEdit && mIsFirstProfile) {
            mNorleRaFragmentListener.clearBackStack();
            mSwitchFragmentListener.onSwitchFragemnt(BabyAddProfileLaunchFrag
                            .newInstance(false), false,
                    getString(R.string.baby_tracker_tag));
            isModeEdit = true;
        }

        return isModeEdit;
    }

    /**
     * Binds every view, sets the visibility for add or edit and first-profile mode, and starts
     * loading the profile list. It relies on onCreate and onAttach having already run.
     */
    private void initialize(View v) {
        mProfileImage = v.findViewById(R.id.baby_profile_image);
        mProfileImageUpload = v.findViewById(R.id.baby_profile_upload);

        mImageSwitchLayout = v.findViewById(R.id.profile_edit_switch);
        mProfileImage1 = v.findViewById(R.id.baby_profile_edit_image1);
        mProfileShadow1 = v.findViewById(R.id.baby_profile_edit_image1_shadow);
        mProfileImage2 = v.findViewById(R.id.baby_profile_edit_image2);
        mProfileShadow2 = v.findViewById(R.id.baby_profile_edit_image2_shadow);
        mAddPhototText = (TextView) v.findViewById(R.id.add_profile_photo);

        mDobEt = v.findViewById(R.id.baby_dob);
        mNameEt = v.findViewById(R.id.baby_name);
        // Treats any touch on the name field as an edit and restores the cursor. hideSoftkey hides
        // that cursor on every click handled by onClick.
        mNameEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isDataModified = true;
                mNameEt.setCursorVisible(true);
                // Returning false lets the EditText go on handling the touch, so focus and the
                // keyboard still work.
                return false;
            }
        });
        mGirl = v.findViewById(R.id.girl_baby);
        mBoy = v.findViewById(R.id.boy_baby);
        mDone = v.findViewById(R.id.done);
        mCountrySpinner = v.findViewById(R.id.baby_country_spinner);
        // Must run after mCountrySpinner is bound. It picks the device country in advance and may
        // set mCountryCode before the user touches anything.
        setCountryDropDown();

        mPrefUnit = v.findViewById(R.id.pref_unit_text);
        mMeasurementUnit = v.findViewById(R.id.ms_user_pref);
        mStandard = v.findViewById(R.id.ms_standard);
        mMetric = v.findViewById(R.id.ms_metric);

        mUnitContent=v.findViewById(R.id.unit_content);
        mUnitContentMetric=v.findViewById(R.id.unit_metric);
        mUnitContentStandard=v.findViewById(R.id.unit_standard);
        // Same view id as mDone, so this click listener and the save or done label apply to one
        // button.
        TextView done = v.findViewById(R.id.done);

        //Upload icon is shown only in edit mode.
        mProfileImageUpload.setVisibility(View.GONE);
        //Hide user pref view initialize
        mUnitContent.setVisibility(View.GONE);


        // Only the first profile asks for a measurement unit, because saveUnitPref runs only on
        // the first-profile path after a successful add.
        if (mIsFirstProfile) {
            mUnitContent.setVisibility(View.VISIBLE);
            mPrefUnit.setVisibility(View.VISIBLE);
            mMeasurementUnit.setVisibility(View.VISIBLE);
        } else {
            mPrefUnit.setVisibility(View.GONE);
            mMeasurementUnit.setVisibility(View.GONE);
        }

        mProfileImageUpload.setOnClickListener(this);
        mProfileImage.setOnClickListener(this);
        mGirl.setOnClickListener(this);
        mBoy.setOnClickListener(this);
        mDobEt.setOnClickListener(this);

        mProfileImage1.setOnClickListener(this);
        mProfileImage2.setOnClickListener(this);
        mProfileShadow1.setOnClickListener(this);
        mProfileShadow2.setOnClickListener(this);

        mStandard.setOnClickListener(this);
        mMetric.setOnClickListener(this);

        done.setOnClickListener(this);
        mDone.setText(R.string.done);

        // Edit mode shows the upload badge, hides the add-photo hint, asks the host to show its
        // delete action and relabels the button as save.
        if (mIsEdit) {
            mProfileImageUpload.setVisibility(View.VISIBLE);
            mAddPhototText.setVisibility(View.GONE);
            mNorleRaFragmentListener.showHideDelete(View.VISIBLE);
            mDone.setText(R.string.save);
        }
        // Called in both modes. In add mode the observer only records lastProfileCount; the form
        // is filled only when isEdit is true.
        getAllBabyProfile(mIsEdit);
    }

    /**
     * Styles girl as pressed and boy as released, then stores "female". It is also the default
     * restored after the last profile is deleted.
     */
    private void setBabyGirl() {
        mGirl.setBackground(getResources().getDrawable(R.drawable.right_curve_pressed));
        mGirl.setTextColor(getResources().getColor(R.color.white));

        mBoy.setBackground(getResources().getDrawable(R.drawable.left_curve_bg));
        mBoy.setTextColor(getResources().getColor(R.color.text_gray));
        mBabyGender = "female";
    }

    /**
     * Mirror of setBabyGirl with the curve drawables swapped, storing "male".
     */
    private void setBabyBoy() {
        mBoy.setBackground(getResources().getDrawable(R.drawable.left_curve_pressed));
        mBoy.setTextColor(getResources().getColor(R.color.white));

        mGirl.setBackground(getResources().getDrawable(R.drawable.right_curve_bg));
        mGirl.setTextColor(getResources().getColor(R.color.text_gray));
        mBabyGender = "male";
    }

    /**
     * Styles standard as pressed, stores "standard" and shows the standard unit explanation while
     * keeping the metric text's space reserved with INVISIBLE.
     */
    private void setmsStandard(){
        mMetric.setBackground(getResources().getDrawable(R.drawable.left_curve_bg));
        mMetric.setTextColor(getResources().getColor(R.color.text_gray));

        mStandard.setBackground(getResources().getDrawable(R.drawable.right_curve_pressed));
        mStandard.setTextColor(getResources().getColor(R.color.white));
        mMsUnit = "standard";
        mUnitContentStandard.setVisibility(View.VISIBLE);
        mUnitContentMetric.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of setmsStandard: metric pressed, "metric" stored, and only the metric explanation
     * visible.
     */
    private void setmsMetric(){
        mStandard.setBackground(getResources().getDrawable(R.drawable.right_curve_bg));
        mStandard.setTextColor(getResources().getColor(R.color.text_gray));

        mMetric.setBackground(getResources().getDrawable(R.drawable.left_curve_pressed));
        mMetric.setTextColor(getResources().getColor(R.color.white));
        mMsUnit = "metric";

        mUnitContentStandard.setVisibility(View.INVISIBLE);
        mUnitContentMetric.setVisibility(View.VISIBLE);
    }

    /**
     * Preselects the country whose display name matches the device locale's country, ignoring
     * case. If none matches, the spinner keeps its first item and mCountryCode stays as it was, so
     * the user must pick a country before saving.
     */
    private void setCountryDropDown() {
        // getDisplayCountry returns a name, not a code, in the locale's language. It can match
        // only if NorleRaUtil's list uses the same spelling.
        String locationCode = getResources().getConfiguration().locale.getDisplayCountry();
        int selectedPos = -1;
        ArrayList<String> cntryList = NorleRaUtil.getCountryList();
        for (int i = 0; i < cntryList.size(); i++) {
            if (cntryList.get(i).compareToIgnoreCase(locationCode) == 0) {
                selectedPos = i;
                break;
            }
        }

        // A second getCountryList call feeds the adapter. The index found above is valid only
        // because both calls return the same order.
        CountryAdapter countryAdapter = new CountryAdapter(mContext, NorleRaUtil.getCountryList());
        mCountrySpinner.setAdapter(countryAdapter);
        // Detaching the listener keeps setSelection below from reaching it during this call, so
        // the default choice is not counted as a user edit.
        mCountrySpinner.setOnItemSelectedListener(null);
        if (-1 != selectedPos) {
            mCountrySpinner.setSelected(false);
            mCountrySpinner.setSelection(selectedPos, false);

            // The display name doubles as the key into the country map. For example, a matched
            // name returns its code, and that code is what validateData later checks.
            mCountryCode = NorleRaUtil.getCountryMap().get(locationCode);
        }
        mCountrySpinner.setOnItemSelectedListener(listener);
    }

    /**
     * Maps the chosen row back to a country code through the same name list. It marks the form
     * modified only in edit mode.
     */
    AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<String> cntryList = NorleRaUtil.getCountryList();
            // Guards against a position outside the list. In that case the previous code is kept.
            if (position < cntryList.size()) {
                String countryName = cntryList.get(position);
                mCountryCode = NorleRaUtil.getCountryMap().get(countryName);
                if (mIsEdit) {
                    isDataModified = true;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Requests every profile for the token and observes the result for as long as the fragment's
     * view lives. isEdit is captured so the callback knows whether to fill the form.
     */
    private void getAllBabyProfile(boolean isEdit) {
        Log.d(TAG, "Get all profile from server");
        // ViewModelProviders.of(this) returns the instance already stored in
        // mBabyProfileViewModel, because the owner is the same fragment.
        BabyProfileViewModel babyProfileViewModel = ViewModelProviders.of(this).get(BabyProfileViewModel.class);
        babyProfileViewModel.getAllProfile(mApikey).observe(getViewLifecycleOwner(), new Observer<List<BabyProfileData>>() {
            // The observer is bound to the fragment view's lifecycle and runs on every change of the
            // list. An empty or null list changes nothing, so mBabyProfileDataList stays null and
            // onBackPressed treats that as having no profiles.
            @Override
            public void onChanged(@Nullable final List<BabyProfileData> babyProfileDataList) {
                // A null or empty list leaves every field untouched. This covers a server with no
                // profiles.
                if (babyProfileDataList != null && babyProfileDataList.size() > 0) {
                    // Records the count only from the first non-empty list. From then on
                    // addProfile and deleteProfile adjust it by one for each success. For example,
                    // 3 loaded profiles and one add report 4 to CRM.
                    if(lastProfileCount == 0){
                        lastProfileCount = babyProfileDataList.size();
                    }  //Keep the profile count if it is not known yet.
                    if (isEdit) {
                        mBabyProfileDataList = babyProfileDataList;
                        /* The selected profile is the one whose ID is saved locally. */
                        mEditProfileId = UUID.fromString(CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile"));
                        // Runs before the form is filled, so the main image and switch images are
                        // tagged with ids before any click can swap them.
                        setUpImageForProfile(babyProfileDataList);

                        // Fills the form with every profile whose id equals the selected id. The
                        // loop does not stop early, so the last match wins.
                        for(BabyProfileData babyProfileData:babyProfileDataList){
                            if(babyProfileData.getBabyProfileId().equals(mEditProfileId)){
                                setProfileData(babyProfileData);
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Shows the selected profile's picture in the main image and up to two other
     * profiles in the switch images, each tagged with its profile id.
     **/
    private void setUpImageForProfile(List<BabyProfileData> babyProfileDataList) {
        // The main image shows mEditProfileId's stored picture. The switch row shows up to two
        // other profiles taken from the first three entries of the list. mEditProfileId must
        // already be set, because its toString key is read here.
        if (babyProfileDataList != null && babyProfileDataList.size() > 0) {
            Bitmap baseBitmap = NorleRaUtil.loadImageFromStorage(mEditProfileId.toString());
            if (baseBitmap != null) {
                mProfileImage.setImageBitmap(baseBitmap);
            }
            // The UUID tag is the link between each image view and its profile. loadProfileImage
            // reads it as a storage key, and onClick swaps tags to change the selection.
            mProfileImage.setTag(mEditProfileId);

            BabyProfileData babyProfileData = babyProfileDataList.get(0);
            // One profile hides the switch row; two show a single switch image; three or more show
            // both. Profiles past index 2 never appear here.
            switch (babyProfileDataList.size()) {
                case 1:
                    mImageSwitchLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    mImageSwitchLayout.setVisibility(View.VISIBLE);
                    mProfileImage1.setVisibility(View.VISIBLE);
                    mProfileShadow1.setVisibility(View.VISIBLE);
                    mProfileImage2.setVisibility(View.GONE);
                    mProfileShadow2.setVisibility(View.GONE);
                    BabyProfileData babyProfileData1 = babyProfileDataList.get(1);
                    // With two profiles, the switch image gets whichever one is not selected. For
                    // [A, B] with B selected, image1 is tagged A.
                    if (babyProfileData.getBabyProfileId().equals(mEditProfileId)) {
                        mProfileImage1.setTag(babyProfileData1.getBabyProfileId());
                    } else {
                        mProfileImage1.setTag(babyProfileData.getBabyProfileId());
                    }
                    break;
                default:
                    mImageSwitchLayout.setVisibility(View.VISIBLE);
                    mProfileImage1.setVisibility(View.VISIBLE);
                    mProfileShadow1.setVisibility(View.VISIBLE);
                    mProfileImage2.setVisibility(View.VISIBLE);
                    mProfileShadow2.setVisibility(View.VISIBLE);
                    babyProfileData1 = babyProfileDataList.get(1);
                    BabyProfileData babyProfileData2 = babyProfileDataList.get(2);
                    // The first two list entries that are not the selection fill the switch
                    // images. For [A, B, C] with B selected, the result is image1 = A and image2 =
                    // C. With [A, B, C, D] and D selected, image1 = A, image2 = B, and C is not
                    // shown.
                    if (babyProfileData.getBabyProfileId().equals(mEditProfileId)) {
                        mProfileImage1.setTag(babyProfileData1.getBabyProfileId());
                        mProfileImage2.setTag(babyProfileData2.getBabyProfileId());
                    } else if (babyProfileData1.getBabyProfileId().equals(mEditProfileId)) {
                        mProfileImage1.setTag(babyProfileData.getBabyProfileId());
                        mProfileImage2.setTag(babyProfileData2.getBabyProfileId());
                    } else {
                        mProfileImage1.setTag(babyProfileData.getBabyProfileId());
                        mProfileImage2.setTag(babyProfileData1.getBabyProfileId());
                    }

                    break;
            }
            // Reloads the main image through loadProfileImage, so a missing stored picture now
            // shows the placeholder instead of keeping the old bitmap.
            loadProfileImage(mProfileImage);

            if(mProfileImage1.getVisibility() == View.VISIBLE){
                loadProfileImage(mProfileImage1);
            }
            if(mProfileImage2.getVisibility() == View.VISIBLE){
                loadProfileImage(mProfileImage2);
            }
        }
    }

    /**
     * Uses the view's tag string, a profile UUID, as the file key for
     * NorleRaUtil.loadImageFromStorage. It falls back to the ic_profile_bg drawable when nothing
     * is stored. An untagged view is left unchanged.
     */
    private void loadProfileImage(ImageView profImage){
        if(profImage.getTag()!=null){
            Bitmap  bitmap = NorleRaUtil.loadImageFromStorage(profImage.getTag().toString());
            if (bitmap != null) {
                profImage.setImageBitmap(bitmap);
            } else{profImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_bg));}
        }

    }

    /**
     * Every click first hides the keyboard and the name cursor, then dispatches on the view id.
     */
    @Override
    public void onClick(View view) {
        hideSoftkey();
        switch (view.getId()) {
            // The main image and the upload badge both open the photo flow. The result comes back
            // to onActivityResult.
            case R.id.baby_profile_image:
            case R.id.baby_profile_upload:
                mNameEt.setCursorVisible(false);
                NorleRaUtil.hideSoftKeyboard(mNameEt);

                openMediaSelector();
                break;
            case R.id.girl_baby:
                setBabyGirl();
                if (mIsEdit) {
                    isDataModified = true;
                }
                break;
            // Choosing a gender counts as a data change only in edit mode. In add mode
            // validateData checks just that a gender is set.
            case R.id.boy_baby:
                if (mIsEdit) {
                    isDobModified = true;
                    isDataModified = true;
                }
                setBabyBoy();
                break;
            // Save and done share one handler. saveData decides between add and update from
            // mIsEdit.
            case R.id.done:
                saveData();
                break;
            case R.id.baby_dob:
                showCalender();
                break;
            case R.id.ms_standard:
                setmsStandard();
                break;
            case R.id.ms_metric:
                setmsMetric();
                break;
            // Swaps the selection with switch image 1. With main = A and image1 = B, afterwards
            // mEditProfileId = B, the main image is tagged B and image1 is tagged A. Both images
            // are reloaded, the form is refilled, and the new choice is saved under
            // "selected_profile".
            case R.id.baby_profile_edit_image1:
            case R.id.baby_profile_edit_image1_shadow:
                UUID tempId = mEditProfileId;
                // The cast expects the UUID tag set by setUpImageForProfile.
                mEditProfileId = (UUID)mProfileImage1.getTag();
                mProfileImage1.setTag(tempId);
                mProfileImage.setTag(mEditProfileId);
                loadProfileImage(mProfileImage1);
                CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", mEditProfileId.toString());
                switchProfile();
                break;
            // Same swap as image 1, done with switch image 2.
            case R.id.baby_profile_edit_image2:
            case R.id.baby_profile_edit_image2_shadow:
                tempId = mEditProfileId;
                mEditProfileId = (UUID)mProfileImage2.getTag();
                mProfileImage2.setTag(tempId);
                mProfileImage.setTag(mEditProfileId);
                loadProfileImage(mProfileImage2);
                CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", mEditProfileId.toString());
                switchProfile();
                break;
        }
    }

    /**
     * Loads the picture for the newly tagged main image and refills the form from the cached list.
     * The form is left as it is if the id is not in the list.
     */
    private void switchProfile(){
        loadProfileImage(mProfileImage);
        BabyProfileData babyProfileData = getSelectedBabyProfileData();
        if (babyProfileData != null) {
            setProfileData(babyProfileData);
        }
    }

    /**
     * Copies one profile into the form: name, birth date for display and for mDob, gender buttons,
     * country selection and mCountryCode.
     */
    private void setProfileData(BabyProfileData babyProfileData) {
        // The upload badge is shown only when the profile has an image path. It is never hidden
        // again here.
        if (babyProfileData.getProfileImagePath() != null) {
            mProfileImageUpload.setVisibility(View.VISIBLE);
        }
        mNameEt.setText(babyProfileData.getName());
        // If the stored date cannot be parsed, both the displayed date and mDob keep their
        // previous values, because the exception is swallowed before either is set.
        try {
            if (!TextUtils.isEmpty(babyProfileData.getDateOfBirth())) {
                String dateOfBirth = babyProfileData.getDateOfBirth();
                SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.baby_birth_date_format), Locale.getDefault());
                // Parses the stored dd-MM-yyyy value with sf and reformats it with the
                // baby_birth_date_format resource in the default locale. The text field shows the
                // localized form.
                dateOfBirth = sdf.format(sf.parse(babyProfileData.getDateOfBirth()));

                mDobEt.setText(dateOfBirth);
                // mDob keeps the raw stored string, not the display string, so an unchanged date
                // is sent back in its original format.
                dateOfBirth = babyProfileData.getDateOfBirth();
                mDob = dateOfBirth;
            }
        } catch (ParseException pe) {
        }

        // Only "female", in any case, selects girl. Every other value, including an unknown one,
        // selects boy.
        if (babyProfileData.getGender().equalsIgnoreCase("female")) {
            setBabyGirl();
        } else {
            setBabyBoy();
        }

        // Select country for the profile
        HashMap<String, String> countryMap = NorleRaUtil.getCountryMap();
        ArrayList<String> cntryList = NorleRaUtil.getCountryList();
        if (babyProfileData.getCountryCode() != null) {
            String country = babyProfileData.getCountryCode();
            //Get country name from country code.
            String countryTemp = null;
            // Reverse lookup from code to country name by scanning the name-to-code map. The first
            // entry whose value equals the code wins.
            Iterator<HashMap.Entry<String, String>> iterator = countryMap.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry<String, String> next = iterator.next();
                if (next.getValue().equals(country)){
                    countryTemp = next.getKey();
                    break;
                }
            }
            if (countryTemp != null) {
                int selectedPos = -1;
                for (int i = 0; i < cntryList.size(); i++) {
                    if (cntryList.get(i).compareToIgnoreCase(countryTemp) == 0) {
                        selectedPos = i;
                        break;
                    }
                }
                if (-1 != selectedPos) {
                    // Same detach, select, reattach pattern as setCountryDropDown. Loading a
                    // profile is therefore not taken as an edit.
                    mCountrySpinner.setOnItemSelectedListener(null);
                    mCountrySpinner.setSelected(false);
                    mCountrySpinner.setSelection(selectedPos, false);
                    mCountrySpinner.setOnItemSelectedListener(listener);
                }
            }
        }
        // Assigned even when no spinner row matched or the code is null. In the null case
        // validateData stops the save until a country is picked.
        mCountryCode = babyProfileData.getCountryCode();
    }

    /**
     * Linear search of the cached list by mEditProfileId. Returns null when the list is empty or
     * has no profile with that id. mEditProfileId must be non-null whenever the list is not empty.
     */
    private BabyProfileData getSelectedBabyProfileData() {
        if (mBabyProfileDataList != null && mBabyProfileDataList.size() > 0) {
            for (BabyProfileData babyProfileData : mBabyProfileDataList) {
                if (mEditProfileId.equals(babyProfileData.getBabyProfileId())) {
                    return babyProfileData;
                }
            }
        }

        return null;
    }

    /**
     * Replaces the cached profile that has the same id. The replacement is appended, so it moves
     * to the end of the list and changes which profiles setUpImageForProfile shows later.
     */
    private void updateSelectedBabyProfileData(BabyProfileData babyProfileData) {
        if (mBabyProfileDataList != null && mBabyProfileDataList.size() > 0) {
            for (BabyProfileData s_babyProfileData : mBabyProfileDataList) {
                if (babyProfileData.getBabyProfileId().equals(s_babyProfileData.getBabyProfileId())) {
                    // The loop breaks right after changing the list, so its iterator is not
                    // advanced past the change.
                    mBabyProfileDataList.remove(s_babyProfileData);
                    mBabyProfileDataList.add(babyProfileData);
                    break;
                }
            }
        }
    }

    /**
     * Removes the deleted profile from the cache. If any remain, the first one becomes selected
     * and is shown. If none remain, the screen switches to add mode with default values.
     */
    private void deleteSelectedBabyProfileData(BabyProfileData babyProfileData) {
        if (mBabyProfileDataList != null && mBabyProfileDataList.size() > 0) {
            // Removal uses equals. The argument came from getSelectedBabyProfileData, so it is an
            // element of this same list.
            mBabyProfileDataList.remove(babyProfileData);
            if (mBabyProfileDataList.size() > 0) {
                // The first remaining entry becomes the selection. Its id is also saved under
                // "selected_profile" for other screens.
                mEditProfileId = mBabyProfileDataList.get(0).getBabyProfileId();
                CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", mEditProfileId.toString());
                //The first remaining profile becomes the selected one after delete.
                setUpImageForProfile(mBabyProfileDataList);
                switchProfile();
            } else {
                // The last profile is gone: the image, name, date, gender and country are reset,
                // and the screen turns into a create screen.
                mProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_bg));
                mNorleRaFragmentListener.setToolbarTag(getString(R.string.create_profile_tag));

                mAddPhototText.setVisibility(View.VISIBLE);

                mNameEt.setText("");
                mDobEt.setText("");
                setBabyGirl();
                setCountryDropDown();
                // Clearing mIsEdit makes the next save call addProfile. mIsDeleteAll tells
                // onBackPressed how to handle leaving.
                mIsEdit = false;
                mIsDeleteAll = true;

                mDone.setText(R.string.done);
                mNorleRaFragmentListener.showHideDelete(View.GONE);
            }
        }
    }

    /**
     * Opens a date picker that starts on today and cannot go past today. The chosen date sets both
     * the displayed text and mDob.
     */
    private void showCalender() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog
        final DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Builds UTC midnight of the chosen day for the displayed string, so the text does
                // not depend on the device time zone.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                Date gmt = cal.getTime();
                // Epoch seconds fit an int; NorleRaUtil.epochToDate formats them with the display
                // pattern.
                int epoch = (int) (gmt.getTime() / 1000);

                SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.baby_birth_date_format), Locale.getDefault());
                mDobEt.setText(NorleRaUtil.epochToDate(epoch, sdf));

                // mDob comes from the device-local calendar formatted with sf. Month index 2,
                // which is zero-based, becomes "03" in the stored dd-MM-yyyy string.
                Calendar calDate = Calendar.getInstance();
                calDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                Date date = calDate.getTime();
                mDob = sf.format(date);
                if (mIsEdit) {
                    isDataModified = true;
                }

            }

        }, mYear, mMonth, mDay);

        // Caps the picker at the current time, so a birth date in the future cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();

    }

    /**
     * In edit mode, refuses a save when neither the form nor the photo changed, and says so in a
     * snack bar.
     */
    private boolean validateEditData() {
        if (!isDataModified && !isPhotoEdited) {
            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.edit_validation_msg), null, null);
            return false;
        }
        return true;

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, each with its own snack
     * bar message: name present, name at least 3 characters, date, gender, country, network.
     */
    private boolean validateData() {
        if (TextUtils.isEmpty(mNameEt.getText())) {
            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.name_validation_msg), null, null);
            return false;
        }

        // Counts characters as typed, so "Al" is rejected and "Ali" passes.
        if (mNameEt.getText().length() < 3) {
            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.name_length_validation), null, null);
            return false;
        }
        // Checks the visible date text, not mDob. A profile loaded in edit mode passes as long as
        // its date is shown.
        if (TextUtils.isEmpty(mDobEt.getText())) {
            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.dob_validation_msg), null, null);
            return false;
        }

        if (TextUtils.isEmpty(mBabyGender)) {
            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.gender_validation_msg), null, null);
            return false;
        }

        if (TextUtils.isEmpty(mCountryCode)) {
            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.country_validation_msg), null, null);
            return false;
        }

        if (!CommonUtil.isInternetAvailable(mContext)) {
            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.enable_internet_connection), null, null);
            return false;
        }
        return true;
    }

    /**
     * Checks the network, validates, shows a blocking progress dialog and hands off to addProfile
     * or updateProfile. Their observers are what dismiss the dialog.
     */
    private void saveData() {
        if (!CommonUtil.isInternetAvailable(mContext)) {
            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.enable_internet_connection), null, null);
            return;
        }

        boolean validate = validateData();
        // In edit mode the data must also pass validateEditData, which runs only when
        // validateData passed.
        if (mIsEdit) {
            // Short-circuit: validateEditData, and its snack bar, run only when validateData has
            // passed.
            validate = validate && validateEditData();
        }

        if (validate) {
            // Not cancelable, so the user cannot act on the form until an observer dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(mContext, R.style.BabyDialog);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The new object carries no id or user id yet. In edit mode both are copied in below;
            // in add mode the server result supplies them.
            final BabyProfileData babyProfileData = new BabyProfileData(mDob, mBabyGender,
                    mNameEt.getText().toString(), mCountryCode);

            if (mIsEdit) {
                // A new photo in edit mode is written and uploaded on a background thread, apart
                // from the profile update. A failed upload is only logged, and the update still
                // proceeds.
                if (isPhotoEdited && mProfileImageBitmap != null) {
                    final Bitmap bitmap = mProfileImageBitmap;
                    final String profileId = mEditProfileId.toString();
                    Runnable imageRunnable = new Runnable() {
                        @Override
                        public void run() {
                            //Delete the old content file
                            NorleRaUtil.deleteImage(profileId);
                            //Save the new image to internal storage
                            String profileImagePath = NorleRaUtil.saveProfileImageToInternalStorage(profileId, bitmap);
                            // The upload runs only when saving returned a non-empty path; see
                            // uploadProfileImageToServer.
                            uploadProfileImageToServer(profileId, profileImagePath);
                        }
                    };
                    Thread iamgeThread = new Thread(imageRunnable);
                    iamgeThread.start();
                }

                // Always true here in edit mode, since validateEditData has required one of these
                // flags.
                if (isDataModified || isPhotoEdited) {
                    // Takes the user id from the cached profile. It expects the selection to be in
                    // mBabyProfileDataList.
                    BabyProfileData savedBbyProfileData = getSelectedBabyProfileData();
                    babyProfileData.setBabyProfileId(mEditProfileId);
                    babyProfileData.setUserId(savedBbyProfileData.getUserId());
                    updateProfile(babyProfileData, progressDialog);

                }
            } else {
                addProfile(babyProfileData, progressDialog);
            }
        }
    }

    /**
     * Number of profiles reported to CRM, seeded by the first non-empty list the observer receives
     * and then adjusted on each add or delete success.
     */
    private int lastProfileCount = 0;
    /**
     * Inserts through the view model and reacts once the LiveData delivers a result. A non-null
     * profile means success; null means failure.
     */
    private void addProfile(final BabyProfileData babyProfileData, final ProgressDialog progressDialog) {
        LiveData<BabyProfileData> babyProfileDataLiveData = mBabyProfileViewModel.insert(mApikey, babyProfileData);
        // Observed with the fragment itself as owner, not the view lifecycle, so the result is
        // still handled while the fragment exists.
        babyProfileDataLiveData.observe(this,
                new Observer<BabyProfileData>() {
                    @Override
                    public void onChanged(BabyProfileData addedProfileData) {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.d(TAG,"save  profile profileAdd");
                        // A null result is treated as a failed creation: the listener is told and
                        // an error snack bar is shown.
                        if (addedProfileData != null) {
                            lastProfileCount++;
                            // Track the baby profile count for CRM
                            CRMEventManager.getInstance().updateBabyProfileCount(lastProfileCount);
                            // Makes the new profile the selected one and stores its user id for
                            // the tracker.
                            CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", addedProfileData.getBabyProfileId().toString());
                            CommonUtil.setSettingValue(BaseContext.getBaseContext(), "userid_tracker", addedProfileData.getUserId().toString());
                            // The chosen photo is saved under the new profile's id and uploaded on
                            // the calling thread, which differs from the background thread used in
                            // edit mode.
                            if (mProfileImageBitmap != null) {
                                final Bitmap bitmap = mProfileImageBitmap;
                                //save the image to internal storage
                                String profileImagePath = NorleRaUtil.saveProfileImageToInternalStorage(addedProfileData.getBabyProfileId().toString(), bitmap);

                                //upload to server
                                uploadProfileImageToServer(addedProfileData.getBabyProfileId().toString(), profileImagePath);
                            }

                            // The first profile also turns the widget on, saves the unit
                            // preference from mMsUnit and checks baby facts data.
                            if (mIsFirstProfile) {
                                TrackerWidgetUtil.enableDisableWidget(true);
                                saveUnitPref();
                                //check for baby facts data
                                NorleRaUtil.checkForBabyFacts();
                            }
                            //update widget if profile add success
                            TrackerWidgetUtil.sendUpdateAction(mContext);

                            //Enable notification
                            if (NorleRaUtil.getBabyAgeNow(babyProfileData.getDateOfBirth()).getYears() < 2) {
                                // Growth reminders are scheduled only for babies younger than 2
                                // years, as computed by NorleRaUtil.getBabyAgeNow from the stored
                                // birth date.
                                long gwthNotTime = TrackerUtil.getGrowthReminderTime(babyProfileData.getDateOfBirth());
                                // Defaults to a 1-day delay. A remote value overrides it, and a
                                // value that is not a number is logged while the default stays.
                                int initialRemindDay = 1;
                                if (HubbleRemoteConfigUtil.getInstance() != null) {
                                    try {
                                        initialRemindDay = Integer.valueOf(HubbleRemoteConfigUtil.getInstance().getString("growth_initial_reminder"));
                                    } catch (NumberFormatException nfe) {
                                        Log.e(TAG, Log.getStackTraceString(nfe));
                                    }
                                }

                                // A remote value of 0 turns both reminders off.
                                if (HubbleRemoteConfigUtil.getInstance().getLong("growth_notification_enabled") != 0) {
                                    // The day count is turned into milliseconds in long
                                    // arithmetic, because 24L promotes the product. With the
                                    // default of 1 the first reminder lands 86,400,000 ms from
                                    // now; with 3 it lands 259,200,000 ms from now.
                                    long calBDRemindTime = Calendar.getInstance().getTimeInMillis() + initialRemindDay * 24L * 60 * 60 * 1000;

                                    Log.d(TAG, "Growth scheduler initial reminder at" + calBDRemindTime);
                                    Log.d(TAG, "Growth scheduler monthly bday reminder at " + gwthNotTime);

                                    SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);
                                    NorleRaScheduler norleRaJobScheduler = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH);
                                    // Schedules two jobs for the profile: a first reminder at
                                    // calBDRemindTime and a monthly one at the time TrackerUtil
                                    // derives from the birth date.
                                    norleRaJobScheduler.scheduleGrowthNotification(TrackerJobService.class, babyProfileData.getBabyProfileId().toString(), babyProfileData.getName(), babyProfileData.getDateOfBirth(), NorleRaUtil.GROWTH_NOTIFICATION_FIRST, calBDRemindTime, 1);
                                    norleRaJobScheduler.scheduleGrowthNotification(TrackerJobService.class, babyProfileData.getBabyProfileId().toString(), babyProfileData.getName(), babyProfileData.getDateOfBirth(), NorleRaUtil.GROWTH_NOTIFICATION_MONTHLY, gwthNotTime, 1);
                                }

                            }
                            // Leaves the screen for the dashboard before notifying the creation
                            // listener and linking the camera.
                            mNorleRaFragmentListener.clearBackStack();
                            mNorleRaFragmentListener.switchToDashBoardFragment();
                            if (mProfileCreationListener != null) {
                                mProfileCreationListener.profileCreationSuccess(addedProfileData.getBabyProfileId().toString());
                            }

                            //Link the new profile to the registered camera
                            if (!TextUtils.isEmpty(cameraRegID)) {
                                // Sets the camera's "babyProfileId" attribute to the new profile's
                                // id. Success and failure are only logged.
                                DeviceAttribute deviceAttribute = new DeviceAttribute(mApikey, cameraRegID, "babyProfileId", addedProfileData.getBabyProfileId().toString());
                                DeviceManager.getInstance(getActivity()).updateDeviceAttribute(deviceAttribute, new Response.Listener<DeviceAttributeDetails>() {
                                    @Override
                                    public void onResponse(DeviceAttributeDetails deviceAttributeDetails) {
                                        Log.d(TAG,"new baby profile created linked to "+cameraRegID);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d(TAG,"baby profile linking failed");
                                    }
                                });
                            }

                            //Track add profile on CRM
                            String dateOfBirth = NorleRaUtil.getDateFormat(babyProfileData.getDateOfBirth(), "dd-MM-yyyy", "yyyy-MM-dd");
                            // Converts the stored dd-MM-yyyy date to yyyy-MM-dd for CRM. The event
                            // is skipped when conversion returns null.
                            if (dateOfBirth != null) {
                                CRMEventManager.getInstance().trackAddBabyProfile(dateOfBirth);
                            }
                        } else {
                            if (mProfileCreationListener != null) {
                                mProfileCreationListener.profileCreationFailure();
                            }
                            NorleRaUtil.showSnackBar(mContext, true, mSwitchFragmentListener.getRootLayout(), getString(R.string.profile_error_message), null, null);
                        }
                    }
                });
    }

    /**
     * Sends the edited profile through the view model. On success it refreshes widgets, replaces
     * the cached copy, confirms with a snack bar and reschedules the monthly growth reminder.
     */
    private void updateProfile(final BabyProfileData babyProfileData, final ProgressDialog progressDialog) {

        LiveData<Boolean> updateProfileLiveData = mBabyProfileViewModel.update(mApikey, babyProfileData);
        updateProfileLiveData.observe(this,
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean isSuccess) {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (isSuccess) {
                            //Update widget if profile update success
                            TrackerWidgetUtil.sendUpdateAction(mContext);
                            Log.d(TAG,"save  profile profileupdate");
                            // Keeps mBabyProfileDataList in step with the server, so switching
                            // away and back shows the saved values.
                            updateSelectedBabyProfileData(babyProfileData);

                            NorleRaUtil.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(), getString(R.string.profile_update_success_msg), null, null);

                            //Reschedule the growth notification
                            if (HubbleRemoteConfigUtil.getInstance().getLong("growth_notification_enabled") != 0 && NorleRaUtil.getBabyAgeNow(babyProfileData.getDateOfBirth()).getYears() < 2) {
                                // Unlike addProfile, only the monthly reminder is rescheduled
                                // here, and only when the remote flag is non-zero and the baby is
                                // under 2 years.
                                long gwthNotTime = TrackerUtil.getGrowthReminderTime(babyProfileData.getDateOfBirth());
                                SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);
                                NorleRaScheduler norleRaJobScheduler = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH);
                                norleRaJobScheduler.scheduleGrowthNotification(TrackerJobService.class, babyProfileData.getBabyProfileId().toString(), babyProfileData.getName(), babyProfileData.getDateOfBirth(), NorleRaUtil.GROWTH_NOTIFICATION_MONTHLY, gwthNotTime, 1);
                            }
                        } else {
                            NorleRaUtil.showSnackBar(mContext, true, mSwitchFragmentListener.getRootLayout(), getString(R.string.profile_update_error_message), null, null);
                        }
                    }
                });
    }

    /**
     * Deletes the selected profile on the server. On success it lowers the CRM count, updates the
     * cache and screen, and cancels that profile's growth and feeding notifications and widget
     * updates. Without a selection it shows the error snack bar right away.
     */
    private void deleteProfile() {
        final BabyProfileData babyProfileData = getSelectedBabyProfileData();
        if (babyProfileData != null) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            LiveData<Boolean> deleteProfileLiveData = mBabyProfileViewModel.delete(mApikey, babyProfileData);
            deleteProfileLiveData.observe(this,
                    new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean isSuccess) {
                            if (null != progressDialog && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (isSuccess) {
                                lastProfileCount --;
                                CRMEventManager.getInstance().updateBabyProfileCount(lastProfileCount);
                                // Runs before the cancellations below. These use the id captured
                                // from babyProfileData, so the reselection made inside does not
                                // affect them.
                                deleteSelectedBabyProfileData(babyProfileData);
                                /*Cancel the notifications scheduled for the profile*/
                                NorleRaUtil.cancelSpecificGrowthNotification(babyProfileData.getBabyProfileId().toString());
                                NorleRaUtil.cancelSpecificFeedindNotification(babyProfileData.getBabyProfileId().toString());
                                FeedingWidgetDataUpdateScheduler.getInstance().cancelFeedingDataUpdate(babyProfileData.getBabyProfileId().toString());
                                TrackerWidgetUtil.sendUpdateAction(mContext);
                            } else {
                                NorleRaUtil.showSnackBar(mContext, true, mSwitchFragmentListener.getRootLayout(), getString(R.string.profile_delete_error_message), null, null);
                            }
                        }
                    });
        } else {
            NorleRaUtil.showSnackBar(mContext, true, mSwitchFragmentListener.getRootLayout(), getString(R.string.profile_delete_error_message), null, null);
        }
    }

    /**
     * Opens the gallery at once if the first storage media permission is held. Otherwise it asks
     * for it with request code 4112, first showing the rationale dialog when Android says one is
     * needed.
     */
    private void checkGalleryPermission() {
        final int result = ContextCompat.checkSelfPermission(mContext, PublicDefine.getStorageMediaPermission()[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            savePhotoFromGallery();
        } else {
            if (shouldShowRequestPermissionRationale(PublicDefine.getStorageMediaPermission()[0])) {
                PublicDefine.showPermissionMessageDialog(getActivity(), getResources().getString(R.string.require_read_storage_description), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(PublicDefine.getStorageMediaPermission(), 4112);
                    }
                }, null);
            } else {
                requestPermissions(PublicDefine.getStorageMediaPermission(), 4112);
            }
        }
    }


    /**
     * Capture needs the camera permission plus, on SDK 28 and below, write storage. Camera is
     * requested first with code 4136. Write storage is requested separately only once camera is
     * held.
     */
    private void checkCameraPermission() {
        final int resultCam = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        final int resultStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // For example, with camera granted on an SDK above 28, storage is not checked and capture
        // starts. With camera granted on SDK 28 and storage denied, the flow moves to
        // checkWriteExternalStoragePermission.
        if ((resultCam == PackageManager
                .PERMISSION_GRANTED) && (PublicDefine.isSdkHigherThan28()|| resultStorage == PackageManager.PERMISSION_GRANTED)) {
            savePhotoFromCamera();
        } else {
            if (resultCam == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    PublicDefine.showPermissionMessageDialog(getActivity(),
                            getResources().getString(R.string.require_camera_description),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 4136);
                                }
                            }, null);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 4136);
                }
            }else{
                checkWriteExternalStoragePermission();
            }
        }
    }

    /**
     * Requests write storage with code 4114 only on SDK 28 and below, and only while it is denied.
     * Otherwise it does nothing.
     */
    private void checkWriteExternalStoragePermission() {
        if(!PublicDefine.isSdkHigherThan28()) {
            final int resultStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (resultStorage == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PublicDefine.showPermissionMessageDialog(getActivity(),
                            getResources().getString(R.string.require_write_storage_description),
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
    }

    /**
     * Resolves every camera and gallery activity into an explicit intent, paired by index with its
     * ResolveInfo, as openDialog expects. It then starts the crop library's activity, whose result
     * returns with request code 203.
     */
    public void openMediaSelector() {
        PackageManager packageManager = mContext.getPackageManager();

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        List<ResolveInfo> activity = new ArrayList<>();
        List<Intent> intentList = new ArrayList<>();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intentList.add(intent);
            activity.add(res);
        }

        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(photoPickerIntent, 0);
        for (ResolveInfo res : listGallery) {
            final Intent intent = new Intent(photoPickerIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intentList.add(intent);
            activity.add(res);
        }

        CropImage.activity().start(mContext, this);
    }

    /**
     * Lists the given handlers with their icons and labels. A pick intent goes to the gallery
     * permission check, and anything else goes to the camera check.
     */
    private void openDialog(final List<Intent> intentList, List<ResolveInfo> activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.select));
        builder.setAdapter(buildAdapter(activity),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (intentList.get(id).getAction() == Intent.ACTION_PICK) {
                            checkGalleryPermission();
                        } else {
                            checkCameraPermission();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Reuses the intent_listview_row layout, filling its icon and title from each ResolveInfo
     * through the package manager.
     */
    private ArrayAdapter<ResolveInfo> buildAdapter(final List<ResolveInfo> activitiesInfo) {

        return new ArrayAdapter<ResolveInfo>(mContext,
                R.layout.intent_listview_row, com.jalbebex.R.id.title, activitiesInfo) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ResolveInfo item = activitiesInfo.get(position);
                ImageView iconImageView = (ImageView) row.findViewById(com.jalbebex.R.id.icon);
                iconImageView.setImageDrawable(item.loadIcon(mContext.getPackageManager()));
                TextView titleTextView = (TextView) row.findViewById(com.jalbebex.R.id.title);
                titleTextView.setText(item.loadLabel(mContext.getPackageManager()).toString());

                return row;
            }
        };
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty permissions or results array, as on an interrupted request, is ignored. Only
        // the first entry of each array is examined.
        if (permissions.length == 0 || grantResults.length == 0) return;
        if (requestCode == 4112) {

            // The gallery opens only when the result is for the storage media permission. A denial
            // without a rationale offers a snack bar that opens the app settings.
            if (permissions[0].equals(PublicDefine.getStorageMediaPermission()[0])) {
                // Received permission result for storage media permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage media permission has been granted, gallery can be opened
                    savePhotoFromGallery();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(PublicDefine.getStorageMediaPermission()[0])) {
                    if (mSwitchFragmentListener.getRootLayout() != null) {
                        PublicDefine.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(),
                                getResources().getString(R.string.modify_app_settings),
                                getResources().getString(R.string.modify),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                    }
                                });
                    }
                }

            }

        } else if (requestCode == 4136) {
            // Received permission result for camera permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, camera can be opened
                if(PublicDefine.isSdkHigherThan28() || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    // After camera is granted, the storage condition from checkCameraPermission is
                    // checked again. A missing storage permission leads to its own request, code
                    // 4114.
                    savePhotoFromCamera();

                }else{
                    checkWriteExternalStoragePermission();
                }

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                if (mSwitchFragmentListener.getRootLayout() != null) {
                    PublicDefine.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(),
                            getResources().getString(R.string.modify_app_settings),
                            getResources().getString(R.string.modify),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                }
                            });
                }
            }

        } else if (requestCode == 4114) {
            // Received permission result for write storage permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Write storage permission has been granted, camera can be opened
                savePhotoFromCamera();

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (mSwitchFragmentListener.getRootLayout() != null) {
                    PublicDefine.showSnackBar(mContext, mSwitchFragmentListener.getRootLayout(),
                            getResources().getString(R.string.modify_app_settings),
                            getResources().getString(R.string.modify),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                }
                            });
                }
            }

        }

    }

    /**
     * Request code 1000 brings the picked image back to onActivityResult, which decodes it in
     * ProfileBitmapProcessTask.
     */
    private void savePhotoFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 1000);
    }

    /**
     * Creates an empty temp file and passes its FileProvider URI as EXTRA_OUTPUT, so the camera
     * app writes the full image there. If the file cannot be created, the camera is not started.
     */
    private void savePhotoFromCamera() {
        Intent intentCam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        mPhotoFile = null;
        try {
            mPhotoFile = createImageFile();
            Uri photoURI = FileProvider.getUriForFile(mContext,
                    "com.syvalia.fileprovider",
                    mPhotoFile);
            intentCam.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intentCam, 2000);
        } catch (IOException ex) {
            ex.printStackTrace();
            // Error occurred while creating the File
        }
    }


    /**
     * createTempFile adds a unique part between the prefix and the ".jpg" suffix, so repeated
     * captures in the same second do not collide. Files go in FileService's internal app folder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = FileService.getInternalAppFolder(getContext());
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Stores the unit set for the chosen system in shared preferences and on the server. Any
     * mMsUnit other than "metric", in any case, stores the standard set. mMsUnit must be non-null,
     * which onResume ensures on the first-profile path.
     */
    private void saveUnitPref(){
        String MetricUnit="metric"; String MetricWeightUnit="kg"; String MeticVolumeUnit="ml"; String MetricLengthUnit="cm";
        String StandardUnit="standard"; String StandardWeightUnit="lb"; String StandardVolumeUnit="oz"; String StandardLengthUnit="in";
        MeasurementKeyValue measurementKeyValue;

        if (mMsUnit.equalsIgnoreCase("metric")) {

            // Metric saves kg, ml and cm under Weight, Volume and Length. Standard saves lb, oz
            // and in.
            SDKSharedPreferenceHelper.getInstance().putString("unit_pref", MetricUnit);

            SDKSharedPreferenceHelper.getInstance().putString("Weight",MetricWeightUnit);
            SDKSharedPreferenceHelper.getInstance().putString("Volume",MeticVolumeUnit);
            SDKSharedPreferenceHelper.getInstance().putString("Length",MetricLengthUnit);

            measurementKeyValue=new MeasurementKeyValue(MetricWeightUnit,MeticVolumeUnit,MetricLengthUnit);
            mBabyProfileViewModel.insertMeasurementPref(mApikey,measurementKeyValue);
        }
        else{
            SDKSharedPreferenceHelper.getInstance().putString("unit_pref", StandardUnit);

            SDKSharedPreferenceHelper.getInstance().putString("Weight",StandardWeightUnit);
            SDKSharedPreferenceHelper.getInstance().putString("Volume",StandardVolumeUnit);
            SDKSharedPreferenceHelper.getInstance().putString("Length",StandardLengthUnit);

            measurementKeyValue=new MeasurementKeyValue(StandardWeightUnit,StandardVolumeUnit,StandardLengthUnit);
            mBabyProfileViewModel.insertMeasurementPref(mApikey,measurementKeyValue);
        }

    }
        /**
         * Handles three request codes: 1000 for gallery picks, 2000 for camera captures and 203
         * for crop results. Each one sets mProfileImageBitmap and, in edit mode, isPhotoEdited.
         */
        @Override
    public void onActivityResult(int requestcode, int resultCode, Intent intentData) {
        super.onActivityResult(requestcode, resultCode, intentData);
        if (requestcode == 1000) {
            if (resultCode == Activity.RESULT_OK && null != intentData) {
                try {
                    final Uri selectedImageUri = intentData.getData();
                    // Decoding runs in an AsyncTask, which shows the bitmap once done.
                    // isPhotoEdited is set right away, before decoding finishes.
                    mProfileBitmapProcessTask = new ProfileBitmapProcessTask();
                    mProfileBitmapProcessTask.execute(selectedImageUri);

                    if (mIsEdit) {
                        isPhotoEdited = true;
                    }
                } catch (OutOfMemoryError oe) {
                    oe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (requestcode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != mPhotoFile) {
                    String imagePath = mPhotoFile.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes the captured file, scales it to the main image view's current size
                    // and rotates it by the angle NorleRaUtil.getImageAngle reads from the file.
                    mProfileImageBitmap = BitmapFactory.decodeFile(imagePath, options);
                    mProfileImageBitmap = Bitmap.createScaledBitmap(mProfileImageBitmap, mProfileImage.getWidth(),mProfileImage.getHeight(), true);
                    int angle = NorleRaUtil.getImageAngle(imagePath);
                    mProfileImageBitmap = NorleRaUtil.rotateBitmap(mProfileImageBitmap, angle);
                    mProfileImage.setImageBitmap(mProfileImageBitmap);
                    if (mIsEdit) {
                        isPhotoEdited = true;
                    }
                }
            }
        } else if (requestcode == 203) {
            // Read before the result code is checked, so result must be non-null on both the
            // success and the error branch.
            CropImage.ActivityResult result = CropImage.getActivityResult(intentData);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                if (resultUri != null) {
                    // Loads the cropped file from the URI path through ProfileImageUtil and shows
                    // it at once.
                    mProfileImageBitmap = ProfileImageUtil.bitmapProfileImage(resultUri.getPath());

                    mProfileImage.setImageBitmap(mProfileImageBitmap);
                    if (mIsEdit) {
                        isPhotoEdited = true;
                    }
                }


            } else if (resultCode == 204) {
                // Result code 204 is the crop error path: the error is logged and a snack bar
                // tells the user.
                Log.e("BabyProfileAdditionFrag", "Image crop failed", result.getError());
                NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.image_crop_error), null, null);
            }
        }
    }

    /**
     * Asks for confirmation before deleteProfile. Cancel just closes the dialog.
     */
    public void showDeleteAllConfirmationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.delete_profile_confirmation_msg))
                .setPositiveButton(mContext.getString(R.string.Delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteProfile();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
        // getButton and the message view exist only after show(), so the styling has to follow it.
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.colorBluePrimaryDark));
        negativeButton.setAllCaps(true);

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.colorBluePrimaryDark));
        positiveButton.setAllCaps(true);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
    }

    /**
     * Uploads the saved image file for the profile id with the current token. Nothing happens when
     * the path is null or empty. Success and failure are only logged.
     */
    public void uploadProfileImageToServer(String babyProficeId, String profileImagePath){
        if(profileImagePath != null && !TextUtils.isEmpty(profileImagePath)){
            ProfileImage profileImage = new ProfileImage(mApikey,babyProficeId);
            ProfileManagerService.getInstance(BaseContext.getBaseContext()).uploadNorleRaProfileImage(profileImagePath, profileImage, new Response.Listener<ProfileImageStatus>() {
                @Override
                public void onResponse(ProfileImageStatus profileImageStatus) {
                    Log.d(TAG, "Profile Image Update success");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Profile Image Update Failed"+error.toString());
                }
            });
        }
    }

    /**
     * Hides the keyboard only when the name field has focus, and always hides the cursor. The
     * touch listener turns the cursor back on.
     */
    private void hideSoftkey() {
        if (mNameEt.hasFocus()) {
            NorleRaUtil.hideSoftKeyboard(mNameEt);
        }
        mNameEt.setCursorVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the host to hide its delete action, which initialize showed in edit mode.
        mNorleRaFragmentListener.showHideDelete(View.GONE);
        mProfileImageBitmap = null;
        // Cancels a still-running decode without interrupting it, so a result computed afterwards
        // may still be written.
        if (null != mProfileBitmapProcessTask && mProfileBitmapProcessTask.getStatus() == AsyncTask.Status.RUNNING){
            mProfileBitmapProcessTask.cancel(false);
        }

    }

    /**
     * Optional callback told about add success or failure. Nothing is reported while it is null.
     */
    public void setProfileCreationListener(IProfileCreationListener listener){
        mProfileCreationListener = listener;
    }

    /**
     * Decodes a picked image URI off the main thread into mProfileImageBitmap, then shows it on
     * the main thread.
     */
    public class ProfileBitmapProcessTask extends AsyncTask<Uri, Void, Void> {
        @Override
        protected Void doInBackground(Uri... params) {
            // Needs the fragment to still be attached, since getContext() supplies the content
            // resolver.
            mProfileImageBitmap = ProfileImageUtil.getBitmapFromImageUri(params[0],getContext().getContentResolver());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A failed decode leaves the previous picture in the image view.
            if(mProfileImageBitmap != null) {
                mProfileImage.setImageBitmap(mProfileImageBitmap);
            }
        }
    }
}
