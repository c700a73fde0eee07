/*
 * Lets the user add or edit one growth entry: height, weight and head size picked on three rulers,
 * a date, notes and an optional photo. onCreate reads the argument bundle and the unit preference,
 * and that preference must be known before onCreateView calls initialize to set up the rulers. The
 * ruler listeners keep mHeight, mWeight and mHeadSize current. saveData, called from outside,
 * validates those values and converts metric input to inches and ounces. It then starts the photo
 * upload that fits the case and calls GrowthViewModel to add, update, or delete and re-add the
 * entry. Each result goes to exitAddEdit, which either leaves the screen or re-arms the rulers for
 * another try.
 */
package com.jalbebex.norlera.growth;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.image.Cropper.CropImage;
import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.norlera.image.ImageUploadProgressListener;
import com.jalbebex.norlera.image.ImageUploadUtil;
import com.jalbebex.norlera.notification.TrackerJobService;
import com.jalbebex.norlera.rulerpicker.RulerValuePicker;
import com.jalbebex.norlera.rulerpicker.RulerValuePickerListener;
import com.jalbebex.norlera.util.BabyAge;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.ModifyActionbar;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.growthtracker.GrowthData;
import com.jalbebex.framework.norlera.growthtracker.GrowthViewModel;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.norlera.notification.NorleRaScheduler;
import com.jalbebex.framework.norlera.notification.SchedulerFactory;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.squareup.picasso.Picasso;
import com.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * The host activity must implement SwitchFragmentListener, ImageUploadProgressListener and
 * ModifyActionbar, because onAttach casts the context to all three.
 */
public class GrowthAddEditFragment extends Fragment {

    private static final String TAG = "GrowthAddEditFragment";
    /**
     * Bundle key for the ImageDetail of an entry that already has a photo; newInstance writes it
     * and onCreate reads it back.
     */
    private static final String GROWTH_IMAGE_KEY = "growth_image_key";
    private static final String EDIT_MODE = "edit_mode";
    private SwitchFragmentListener mSwitchFragmentListener;
    /**
     * Current ruler readings in the ruler's own unit: cm or kg in metric mode, inches or ounces
     * otherwise. They are written only by the ruler listeners and read by validateData and
     * saveData.
     */
    private double mHeight, mWeight, mHeadSize;
    private ImageDetail mImageDetail = null;
    private TextView mBabyNameView, mHeightValue, mWeightValue, mHeadValue, mDateView;
    private EditText mNotes;
    private GrowthData mGrowthData = null;
    private CircleImageView mGrowthImage, mGrowthAddImage;
    private Button mGrowthImageUpdload;
    private RelativeLayout mCalender;
    private RulerValuePicker mRulerHeight, mRulerWeight, mRulerHead;
    private RulerValuePickerListener mHeightListener, mWeightListener, mHeadListener;
    /**
     * lengthUnit is the suffix that getFormattedStringLength appends. It must stay two characters
     * long, because the span in that method styles exactly the last two characters. mUnitPref is
     * compared against "metric", and also against "standard" for rounding.
     */
    private String mSelectedProfile, mBabyName, mBabyDob, lengthUnit = "in", mUnitPref = "standard";
    private GrowthViewModel mGrowthViewModel;
    private Context mContext;
    /**
     * Seconds since the epoch at 0:00 UTC of the chosen day. saveData compares it with the stored
     * entry's epoch to tell whether the date was changed.
     */
    private int epochValue;
    /**
     * isExitCalled stops exitAddEdit from leaving the screen twice and is cleared again in
     * onResume. isImageAdded becomes true once a photo is picked or passed in as a URI, and it
     * decides whether saveData uploads anything.
     */
    private boolean mIsEdit, isExitCalled = false, isImageAdded = false;
    private ModifyActionbar mModifyActionbar;
    private ImageUploadProgressListener mImageUploadProgressListener;
    private static final String AD_PIC_URI = "add_pic_uri";
    /**
     * Holds the photo picked on this screen between cropping and upload; onCreate resets it so a
     * bitmap left from earlier picking is not reused.
     */
    private ImageUploadUtil mImageUploadUtil = new ImageUploadUtil();
    private String mAddPicUri;

    /**
     * Builds the edit screen. picUri may carry a photo already chosen elsewhere, which initialize
     * loads and marks as added.
     */
    public static Fragment newInstance(GrowthData growth, String babyname, String babydob, boolean edit, ImageDetail imageDetail, String picUri)
    {
        GrowthAddEditFragment fragment = new GrowthAddEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("growth_tracker", growth);
        bundle.putString("baby_name", babyname);
        bundle.putString("baby_dob", babydob);
        bundle.putBoolean(EDIT_MODE, edit);
        bundle.putString(AD_PIC_URI, picUri);
        bundle.putSerializable(GROWTH_IMAGE_KEY, imageDetail);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the add screen. With no growth_tracker and no edit flag in the bundle, mGrowthData
     * stays null and initialize takes its blank-entry path.
     */
    public static Fragment newInstance(String babyname, String babydob)
    {
        Fragment fragment = new GrowthAddEditFragment();

        Bundle bundle = new Bundle();
        bundle.putString("baby_name", babyname);
        bundle.putString("baby_dob", babydob);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected profile id keys the header picture, the image uploads and every
        // GrowthViewModel call below.
        mSelectedProfile = CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile");
        // Scoped to the activity, not the fragment, so the same GrowthViewModel instance is shared
        // with other fragments of that activity.
        mGrowthViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(GrowthViewModel.class);

        Bundle mBundle = getArguments();

        // With no arguments, name, birth date and picture URI stay null and mIsEdit stays false.
        if (mBundle != null)
        {
            Serializable mSerializableGrowth = mBundle.getSerializable("growth_tracker");
            Serializable mSerializableImage = mBundle.getSerializable(GROWTH_IMAGE_KEY);
            mBabyName = mBundle.getString("baby_name");
            mBabyDob = mBundle.getString("baby_dob");
            mIsEdit = mBundle.getBoolean(EDIT_MODE);
            mAddPicUri = mBundle.getString(AD_PIC_URI);

            if (mSerializableGrowth != null)
            {
                mGrowthData = (GrowthData) mSerializableGrowth;
            }

            if (mSerializableImage != null)
            {
                mImageDetail = (ImageDetail) mSerializableImage;
            }


        }

        // Any value other than "metric" takes the inch and pound branches in initialize and the
        // formatters.
        mUnitPref = SDKSharedPreferenceHelper.getInstance().getString("unit_pref", "standard");

        mImageUploadUtil.resetBitmap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.growth_add_edit_fragment, container, false);

        initialize(view);
        return view;
    }

    private void loadImage()
    {
        // Shows the profile's stored picture in the header, or a default growth icon when none is
        // stored.
        Bitmap bitmap = NorleRaUtil.loadImageFromStorage(mSelectedProfile);
        if (bitmap != null)
        {
            mGrowthImage.setImageBitmap(bitmap);
        }
        else
        {
            mGrowthImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_growth_small));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar's save action is shown whenever this screen comes to the front.
        if (mModifyActionbar != null)
            mModifyActionbar.showHideSave(View.VISIBLE);

        // Cleared so that a save made after returning to this screen can still close it.
        isExitCalled = false;

        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Growth Update");
    }

    @Override
    public void onAttach(Context context)
    {

        super.onAttach(context);
        this.mContext = context;
        // Each cast throws ClassCastException if the host does not implement the interface.
        mSwitchFragmentListener = (SwitchFragmentListener) context;
        mImageUploadProgressListener = (ImageUploadProgressListener) context;
        mModifyActionbar  = (ModifyActionbar) context;
    }

    private void initialize(View view)
    {


        mGrowthImage = view.findViewById(R.id.tracker_profile_image);
        mBabyNameView = view.findViewById(R.id.baby_name);
        mCalender = view.findViewById(R.id.growth_date_parent_view);
        mDateView = view.findViewById(R.id.growth_date_view);
        mHeightValue = view.findViewById(R.id.growth_height_text);
        mRulerHeight = view.findViewById(R.id.height_ruler_picker);

        mWeightValue = view.findViewById(R.id.growth_weight_text);
        mRulerWeight = view.findViewById(R.id.weight_ruler_picker);

        mHeadValue = view.findViewById(R.id.growth_head_text);
        mRulerHead = view.findViewById(R.id.head_ruler_picker);

        mNotes = view.findViewById(R.id.tracker_notes);

        View notesLayout = view.findViewById(R.id.tracker_notes_layout);
        notesLayout.setVisibility(View.VISIBLE);

        mGrowthAddImage = view.findViewById(R.id.baby_image);
        mGrowthAddImage.setImageResource(R.drawable.ic_upload_growth);

        mGrowthImageUpdload = view.findViewById(R.id.image_upload_button);

        mGrowthAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An entry that already has an image shows the stored one enlarged. A newly
                // picked image is shown from the local temporary copy.
                if (mImageDetail != null && !isImageAdded)
                {
                    mImageUploadUtil.showEnlargedImage(mContext,mGrowthAddImage,mImageDetail.getImage());
                }
                else
                {
                    mImageUploadUtil.showEnlargedImageFromTemp(mContext);
                }


            }
        });

        mGrowthImageUpdload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the crop screen with this fragment as the target, so the result arrives
                // in onActivityResult below.
                CropImage.activity().start(mContext, GrowthAddEditFragment.this);

            }
        });

        loadImage();

        mCalender.setOnClickListener(v -> showCalender());
        if (!TextUtils.isEmpty(mBabyName)) {
            mBabyNameView.setText(mBabyName);
        }

        // Metric rulers run 0–110 cm for height and 0–60 cm for head. Standard rulers run 0–42 in
        // and 0–24 in.
        if (mUnitPref.equalsIgnoreCase("metric")) {
            mRulerHeight.setRulerType(RulerValuePicker.RulerType.CM);
            mRulerHead.setRulerType(RulerValuePicker.RulerType.CM);

            mRulerHeight.setMinMaxValue(0, 110);
            mRulerHead.setMinMaxValue(0, 60);
            lengthUnit = "cm";
        } else {
            mRulerHeight.setRulerType(RulerValuePicker.RulerType.INCH);
            mRulerHead.setRulerType(RulerValuePicker.RulerType.INCH);

            mRulerHeight.setMinMaxValue(0, 42);
            mRulerHead.setMinMaxValue(0, 24);
            lengthUnit = "in";
        }
        if (mUnitPref.equalsIgnoreCase("metric")) {
            mRulerWeight.setRulerType(RulerValuePicker.RulerType.KG);

            mRulerWeight.setMinMaxValue(0, 20);
        }
        else {
            mRulerWeight.setRulerType(RulerValuePicker.RulerType.LB);

            // In standard mode the weight ruler counts ounces: 640 oz is 40 lb.
            // getFormattedStringForLb splits that count into pounds and ounces.
            mRulerWeight.setMinMaxValue(0, 640);
        }

        if (mGrowthData != null) {
            double height = mGrowthData.getmHeight();
            double head = mGrowthData.getmHeadSize();

            // Stored lengths are snapped to the nearest quarter here because in standard mode the
            // ruler is read in inches.
            if (mUnitPref.equalsIgnoreCase("standard")) {
                height = NorleRaUtil.roundToNearestQuarterDecimal(height);
                head = NorleRaUtil.roundToNearestQuarterDecimal(head);
            }
            mRulerHeight.selectValue(height);
            mRulerHead.selectValue(head);
            mRulerWeight.selectValue(mGrowthData.getmWeight());

            // Only zero readings get their label text written in this block.
            if (height == 0)
                mHeightValue.setText(getFormattedStringLength(0));

            if (head == 0)
                mHeadValue.setText(getFormattedStringLength(0));

            if (mGrowthData.getmWeight() == 0) {
                if (mUnitPref.equalsIgnoreCase("metric")) {
                    mWeightValue.setText(getFormattedStringForKg(0));
                } else {
                    mWeightValue.setText(getFormattedStringForLb(0));
                }
            }

            if(mImageDetail != null)
            {
                mGrowthImageUpdload.setText(R.string.edit_photo);
                // The thumbnail is drawn as a square of the thumbnail_image_size dimension.
                int imageWidth = BaseContext.getBaseContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_image_size);

                // The local thumbnail name is "th_" plus the TrackerUtil name built from profile,
                // entry epoch and type 1. If that file is missing, Picasso fetches the server
                // thumbnail, with a placeholder shown meanwhile and on error.
                String fileName = TrackerUtil.getFileName(mGrowthData.getmProfileId(), mGrowthData.getmEpochValue(), 1);
                fileName  = "th_" + fileName;
                Bitmap lastGrowthImage = ImageUploadUtil.loadImageFromStorage(fileName, imageWidth);
                if(lastGrowthImage != null)
                {
                    Bitmap scaled = Bitmap.createScaledBitmap(lastGrowthImage, imageWidth, imageWidth, true);

                    mGrowthAddImage.setImageBitmap(scaled);
                }
                else
                {
                    Picasso.with(mContext.getApplicationContext())
                            .load(mImageDetail.getThumbnail())
                            .placeholder(R.drawable.ic_growth_timeline)
                            .resizeDimen(R.dimen.thumbnail_image_size,
                                    R.dimen.thumbnail_image_size)
                            .error(R.drawable.ic_growth_timeline)
                            .into(mGrowthAddImage);
                }

            }
        } else {

            // A new entry starts with all three rulers at zero and labels such as "0.0 cm" or "0
            // lb 00 oz".
            mRulerHeight.selectValue(0);
            mRulerHead.selectValue(0);
            mRulerWeight.selectValue(0);

            mHeightValue.setText(getFormattedStringLength(0));
            mHeadValue.setText(getFormattedStringLength(0));
            if (mUnitPref.equalsIgnoreCase("metric")) {
                mWeightValue.setText(getFormattedStringForKg(0));
            } else {
                mWeightValue.setText(getFormattedStringForLb(0));
            }
        }

        // The listener is also kept in a field so exitAddEdit can re-attach it after saveData has
        // detached it. Intermediate changes also close the keyboard, so scrolling a ruler
        // dismisses the notes keyboard.
        mRulerHeight.setValuePickerListener(mHeightListener = new RulerValuePickerListener() {
            @Override
            public void onValueChange(float value)
            {
                mHeight = value;
                mHeightValue.setText(getFormattedStringLength(value));
            }

            @Override
            public void onIntermediateValueChange(float value)
            {
                mHeight = value;
                mHeightValue.setText(getFormattedStringLength(value));
                hideSoftKeyBoard();
            }
        });

        mRulerHead.setValuePickerListener(mHeadListener = new RulerValuePickerListener() {
            @Override
            public void onValueChange(float value)
            {
                mHeadSize = value;
                mHeadValue.setText(getFormattedStringLength(value));
            }

            @Override
            public void onIntermediateValueChange(float value)
            {
                mHeadSize = value;
                mHeadValue.setText(getFormattedStringLength(value));
                hideSoftKeyBoard();
            }
        });

        // The weight label follows the unit mode. In metric the value is shown as kilograms;
        // otherwise it is split into pounds and ounces.
        mRulerWeight.setValuePickerListener(mWeightListener = new RulerValuePickerListener() {
            @Override
            public void onValueChange(float value)
            {
                mWeight = value;
                if (mUnitPref.equalsIgnoreCase("metric")) {
                    mWeightValue.setText(getFormattedStringForKg(value));
                } else {
                    mWeightValue.setText(getFormattedStringForLb(value));

                }


            }

            @Override
            public void onIntermediateValueChange(float value)
            {
                mWeight = value;
                if (mUnitPref.equalsIgnoreCase("metric")) {
                    mWeightValue.setText(getFormattedStringForKg(value));
                } else {
                    mWeightValue.setText(getFormattedStringForLb(value));

                }
                hideSoftKeyBoard();
            }
        });

        // Only an edit keeps the stored date. When a GrowthData is passed without the edit flag,
        // the date falls back to today and saveData treats the entry as new.
        if ((mGrowthData != null) && (mIsEdit)) {
            mDateView.setText(NorleRaUtil.epochToDate(
                    mGrowthData.getmEpochValue(),
                    new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format),
                            Locale.getDefault())));

            epochValue = mGrowthData.getmEpochValue();

            // A notes value that is empty or the literal text "null" leaves the notes field blank.
            if ((!TextUtils.isEmpty(mGrowthData.getmNotes())) && (!mGrowthData.getmNotes().equalsIgnoreCase("null"))) {
                mNotes.setText(mGrowthData.getmNotes());
            }

        } else {
            // For a new entry the saved epoch is 0:00 UTC of the current UTC day, the same form
            // showCalender produces. The label is formatted from the current time instead.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            Date date = cal.getTime();
            mDateView.setText(NorleRaUtil.epochToDate((int) (System.currentTimeMillis() / 1000),
                    new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format),
                            Locale.getDefault())));

            epochValue = ((int) (date.getTime() / 1000));
        }

        view.findViewById(R.id.growth_height_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset buttons only move the ruler to zero; the field and label follow from
                // whatever the ruler reports.
                mRulerHeight.selectValue(0);
            }
        });

        view.findViewById(R.id.growth_weight_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRulerWeight.selectValue(0);
            }
        });

        view.findViewById(R.id.growth_head_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRulerHead.selectValue(0);
            }
        });

        // A URI passed in newInstance loads its file into the photo slot and counts as an added
        // image, exactly like a cropped pick.
        if(!TextUtils.isEmpty(mAddPicUri))
        {
            Uri uri = Uri.parse(mAddPicUri);
            if(uri != null)
            {
                mImageUploadUtil.savePhotoFromPath(uri.getPath(),mGrowthAddImage);
                isImageAdded = true;
            }

        }

    }

    /**
     * Takes a total in ounces. Fractions are cut off, then the count is split by 16. Example: 100
     * gives 6 lb and 4 oz, written "6 lb 04 oz".
     */
    private SpannableString getFormattedStringForLb(double ounce)
    {
        int totalOunce = (int) ounce;
        int lb = totalOunce / 16;
        int oz = totalOunce % 16;

        String ozString = String.valueOf(oz);

        // Padding ounces to two digits keeps the text after the pound unit at a fixed six
        // characters, " 04 oz", which the "lb" span position below depends on.
        if(ozString != null && ozString.length() ==1)
            ozString = "0"+ozString;

        String formattedString = String.valueOf(lb) + " " + "lb" + " " +
                ozString + " " + "oz" ;
        SpannableString spannableString = new SpannableString(formattedString);

        int postionLb = formattedString.length() ;
        // For "6 lb 04 oz" (length 10), this span covers positions 8–10, the "oz".
        spannableString.setSpan(new RelativeSizeSpan(0.5f), postionLb - 2, postionLb,0);
        spannableString.setSpan(new ForegroundColorSpan(
                        BaseContext.getBaseContext().getResources().getColor(R.color.text_gray)),
                (postionLb - 2), postionLb, 0);
        // 10 − 6 = 4, so the next span covers positions 2–4, the "lb".
        int postionOz = formattedString.length() - 6 ;
        spannableString.setSpan(new RelativeSizeSpan(0.5f), postionOz - 2, postionOz,0);
        spannableString.setSpan(new ForegroundColorSpan(
                        BaseContext.getBaseContext().getResources().getColor(R.color.text_gray)),
                (postionOz - 2), postionOz, 0);




        return spannableString;
    }

    private SpannableString getFormattedStringForKg(float weight){

        // Uses Java's float-to-string, so 3.5 becomes "3.5 kg". The trailing "kg" is shrunk to
        // half size and greyed.
        String formattedString =  weight + " " + "kg";
        SpannableString spannableString = new SpannableString(formattedString);

        int postion = formattedString.length();
        spannableString.setSpan(new RelativeSizeSpan(0.5f), postion - 2, postion,0);
        spannableString.setSpan(new ForegroundColorSpan(
                        BaseContext.getBaseContext().getResources().getColor(R.color.text_gray)),
                (postion - 2), postion, 0);
        return spannableString;
    }

    private SpannableString getFormattedStringLength(float value)
    {

        // The same styling as the kilogram label, applied to the last two characters, which must
        // be lengthUnit.
        String formattedString = value + " " + lengthUnit;
        SpannableString spannableString = new SpannableString(formattedString);
        int postion = formattedString.length();
        spannableString.setSpan(new RelativeSizeSpan(0.5f), postion - 2, postion,0);
        spannableString.setSpan(new ForegroundColorSpan(
                        BaseContext.getBaseContext().getResources().getColor(R.color.text_gray)),
                (postion - 2), postion, 0);
        return spannableString;
    }

    /**
     * The picker opens on today's local date, cannot go earlier than the baby's birth date (when
     * one can be parsed), and cannot go past now.
     */
    private void showCalender() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Date babyDate = NorleRaUtil.getBabyDate(mBabyDob);


        DatePickerDialog dialog = new DatePickerDialog(mContext, R.style.datepicker, (view, year1, month1, dayofMonth1) -> {
            //Date extraction form Calendar with time for the selected day at 0:00 in UTC
            final Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            //the timezone is already UTC (+0:00)
            utcCal.set(year1, month1, dayofMonth1, 0, 0, 0);
            // Taking the UTC midnight of the chosen calendar day gives each day one fixed epoch,
            // whatever the device time zone is.
            Date dateZ = utcCal.getTime();
            // Milliseconds are divided down to whole seconds and stored as an int, the same form
            // as the stored entry's epoch.
            epochValue = (int) (dateZ.getTime() / 1000);

            mDateView.setText(NorleRaUtil.epochToDate(epochValue,
                    new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format),
                            Locale.getDefault())));
        }, year, month, day);

        //Lower dateboundary is dob of baby
        if (babyDate != null) {
            Calendar minDate = Calendar.getInstance();
            minDate.setTime(babyDate);
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        //Upper date boundary is current date
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }


    /**
     * Does nothing beyond closing the keyboard when validateData fails. Otherwise it sets the
     * growth feedback flag, shows progress, starts the photo work, then issues the entry requests,
     * whose results reach exitAddEdit.
     */
    public void saveData() {
        hideSoftKeyBoard();
        if (validateData()) {
            SharedPrefUtil.getInstance().putBoolean("enable_growth_feedback",true);
            NorleRaUtil.showProgress(getActivity(), this.getString(R.string.save_changes));

            // The stored values are in inches and ounces. Metric readings are converted here,
            // while standard readings pass through unchanged.
            double actualHeight = unitConversionLength(mHeight);
            double actualHeadSize = unitConversionLength(mHeadSize);
            double actualWeight = unitConversionWeight(mWeight);

            //removing listeners from all rulerpickers
            if (mRulerHeight != null) {
                mRulerHeight.setValuePickerListener(null);
            }
            if (mRulerWeight != null) {
                mRulerWeight.setValuePickerListener(null);
            }
            if (mRulerHead != null) {
                mRulerHead.setValuePickerListener(null);
            }

            // Same date: replace the existing photo by its id, or upload a new one. Date changed
            // on an entry with a photo: pass old and new epochs to the delete-and-update call.
            // Date changed without one, or a new entry: upload only if a photo was added.
            if((mGrowthData != null) && (epochValue == mGrowthData.getmEpochValue()))
            {
                if(isImageAdded)
                {
                    if(mImageDetail != null)
                    {
                        mImageUploadUtil.updateImageToServerAndCache( getActivity().getApplication(),mSelectedProfile,
                                epochValue, 1, mImageDetail.getImageId().toString());
                    }
                    else
                    {
                        mImageUploadUtil.uploadNewImageToServerAndCache( getActivity().getApplication(),mSelectedProfile,
                                epochValue, 1, ImageCacheNameList.getInstance().getmGrowthImageCacheNameList());
                    }

                }
            }
            else
            {
                if ((mGrowthData != null) && (epochValue != mGrowthData.getmEpochValue()))
                {
                    if(mImageDetail != null)
                    {
                        // Gets both epochs, the added flag and the old image and id, so the stored
                        // photo can be moved or replaced under the new date.
                        mImageUploadUtil.deletAndUpdateImageToServerAndCache(getActivity().getApplication(),mSelectedProfile, epochValue,
                                mGrowthData.getmEpochValue(), 1, ImageCacheNameList.getInstance().getmGrowthImageCacheNameList(),
                                isImageAdded, mImageDetail.getImage(), mImageDetail.getImageId());
                    }
                    else if(isImageAdded)
                    {
                        mImageUploadUtil.uploadNewImageToServerAndCache( getActivity().getApplication(),mSelectedProfile,
                                epochValue, 1, ImageCacheNameList.getInstance().getmGrowthImageCacheNameList());
                    }
                }
                else
                {
                    if(isImageAdded)
                    {
                        mImageUploadUtil.uploadNewImageToServerAndCache( getActivity().getApplication(),mSelectedProfile,
                                epochValue, 1, ImageCacheNameList.getInstance().getmGrowthImageCacheNameList());
                    }

                }
            }

            if(isImageAdded)
            {
                // The upload is reported to the host under the epoch the entry is saved at.
                mImageUploadProgressListener.setProgressEpoch(epochValue);
                HubbleApplication.getAnalyticsManager().trackBabyImage("growth");
            }



            if ((mGrowthData != null) && (mIsEdit))
            {
                // An unchanged date is an in-place update keyed by profile and epoch.
                if (epochValue == mGrowthData.getmEpochValue())
                {
                    mGrowthViewModel.updateGrowthItem(mSelectedProfile,epochValue, actualHeight, actualWeight, actualHeadSize, mNotes.getText().toString()).observe(this, result -> {
                        exitAddEdit(result);
                        CRMEventManager.getInstance().trackNorleRaEvent(203, null, null);
                        HubbleApplication.getAnalyticsManager().addGrowthEvent();
                    });
                }
                else
                {
                    // The record is keyed by its epoch, so a date change is saved as a delete of
                    // the old epoch followed by an add at the new one. The add starts only after
                    // the delete succeeds; if the add then fails, the old record is added back.
                    final GrowthData oldData = mGrowthData;
                    // The delete and the re-add read mGrowthData, epochValue, the converted values
                    // and the notes field when their results arrive. oldData keeps a local
                    // reference to the stored entry for the restore step.
                    mGrowthViewModel.deleteGrowthItem(mSelectedProfile, mGrowthData.getmEpochValue()).observe(this, deleteResult -> {
                        if (!Boolean.TRUE.equals(deleteResult)) {
                            exitAddEdit(false);
                            return;
                        }

                        mGrowthViewModel.addGrowthItem(mSelectedProfile,epochValue, actualHeight,
                                actualWeight, actualHeadSize, mNotes.getText().toString()).observe(this, result -> {
                            if (!Boolean.TRUE.equals(result)) {
                                // The restore converts the old entry's stored values again. In
                                // metric mode, stored inches and ounces would be scaled a second
                                // time.
                                mGrowthViewModel.addGrowthItem(mSelectedProfile, oldData.getmEpochValue(), unitConversionLength(oldData.getmHeight()),
                                        unitConversionWeight(oldData.getmWeight()), unitConversionLength(oldData.getmHeadSize()), oldData.getmNotes()).observe(this, restoreResult -> { });
                            }
                            // exitAddEdit gets the add's result even when the restore ran, so the
                            // user sees the error and the screen stays open.
                            exitAddEdit(result);
                            HubbleApplication.getAnalyticsManager().addGrowthEvent();
                        });
                    });
                }
            }
            else
            {
                // For a new entry, the events fire only when the result is true. A false result
                // only calls exitAddEdit, which shows the error.
                mGrowthViewModel.addGrowthItem(mSelectedProfile,epochValue, actualHeight, actualWeight,actualHeadSize, mNotes.getText().toString()).observe(this, result -> {
                    // In this branch, Java auto-unboxes result, so a null result from the view
                    // model would throw here.
                    Log.d("testGrowth", "result of onadd" + result);
                    if(result)
                    {
                        exitAddEdit(result);
                        CRMEventManager.getInstance().trackNorleRaEvent(203,
                                null,null);
                        HubbleApplication.getAnalyticsManager().addGrowthEvent();
                    }
                    else
                    {
                        exitAddEdit(result);
                    }

                });
            }

            //Schedule growth notification if enabled in remote config
            if(HubbleRemoteConfigUtil.getInstance().getLong("growth_notification_enabled") != 0) {

                //Schedule only if baby is younger than 2 years
                BabyAge babyAge = NorleRaUtil.getBabyAgeNow(mBabyDob);

                // Skipped when the birth date gives no age. Otherwise it runs only for babies
                // under two full years.
                if(babyAge != null && babyAge.getYears() < 2) {
                    // The alarm scheduler's return value is dropped, and only the job scheduler is
                    // used below.
                    SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);
                    NorleRaScheduler jobScheduler = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH);

                    //Compute next growth reminder time
                    long timestamp = TrackerUtil.getGrowthReminderTime(mBabyDob);
                    Log.d(TAG, "Growth scheduler monthly bday reminder at " + timestamp);
                    // The reminder time comes from the birth date, and the job is tagged with the
                    // monthly growth notification type.
                    jobScheduler.scheduleGrowthNotification(TrackerJobService.class, mSelectedProfile, mBabyName, mBabyDob, NorleRaUtil.GROWTH_NOTIFICATION_MONTHLY,
                            timestamp, 1);
                }
            }
        }
    }



    /**
     * Runs on the UI thread and does nothing once the activity is gone. After one successful exit,
     * later results are ignored because isExitCalled stays true until onResume.
     */
    private void exitAddEdit(boolean result)
    {
        Log.d("testGrowth", "dialogdismiss" + result);

        if(getActivity() != null)
        {
            getActivity().runOnUiThread(() -> {

                NorleRaUtil.dismissProgress();

                if(!isExitCalled)
                {
                    if (result)
                    {
                        isExitCalled = true;

                        ((Activity) mContext).onBackPressed();

                        NorleRaUtil.showSnackBar(mContext, false,
                                mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.pumping_success_msg), null, null);
                    }
                    else
                    {
                        // The screen stays open for another try, so the rulers report again.
                        mRulerHeight.setValuePickerListener(mHeightListener);
                        mRulerWeight.setValuePickerListener(mWeightListener);
                        mRulerHead.setValuePickerListener(mHeadListener);
                        NorleRaUtil.showSnackBar(mContext, true,
                                mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.growth_error_msg), null, null);

                    }
                }

            });
        }
    }


    public void hideSoftKeyBoard()
    {
        if (mNotes.hasFocus())
        {
            NorleRaUtil.hideSoftKeyboard(mNotes);
        }
    }

    /**
     * Rejects only the all-zero case. One non-zero measure, such as a weight with height and head
     * at zero, is enough to save.
     */
    private boolean validateData()
    {        if ((mHeight == 0) && (mWeight == 0) && (mHeadSize == 0)) {
        NorleRaUtil.showSnackBar(getContext(), mSwitchFragmentListener.getRootLayout(),
                getString(R.string.growth_validation_msg), null, null);
        return false;
    }
        return true;
    }

    /**
     * Metric centimetres become inches, rounded to two decimals by the format. Example: 50 cm /
     * 2.54 ≈ 19.685, giving "19.69", which parses to 19.69. If the parsed value still shows more
     * than two decimals, it is floored to two.
     */
    private double unitConversionLength(double value) {
        double length = value;
        if (mUnitPref.equalsIgnoreCase("metric")) {
            // The format symbols come from TrackerUtil, so the decimal separator Double.valueOf
            // expects is not taken from the device locale.
            DecimalFormat df = new DecimalFormat(".##", TrackerUtil.FORMAT_SYMBOLS); // Rounds to two decimals
            length = Double.valueOf(df.format(length / 2.54f));
            BigDecimal bigDecimal = BigDecimal.valueOf(length);
            if (bigDecimal.scale() > 2) {
                length = length * 100;
                length = Math.floor(length);
                length = length / 100;
            }
        }
        return length;
    }

    /**
     * Metric kilograms become ounces in the same way. Example: 3.5 kg × 35.274 ≈ 123.459, giving
     * "123.46". Standard readings are already ounces and are returned as they are.
     */
    private double unitConversionWeight(double value) {
        double weight = value;
        if (mUnitPref.equalsIgnoreCase("metric")) {
            DecimalFormat df = new DecimalFormat(".##", TrackerUtil.FORMAT_SYMBOLS); // Rounds to two decimals
            weight = Double.valueOf(df.format(weight * 35.274f));
           BigDecimal bigDecimal = BigDecimal.valueOf(weight);
           if (bigDecimal.scale() > 2) {
                weight = weight * 100;
                weight = Math.floor(weight);
                weight = weight / 100;
            }
        }
        return weight;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 203 is the one checked for the crop screen started from the upload button.
        // Result code 204 is the crop-failure case, which logs the error and shows a snackbar.
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // A cropped file replaces the photo slot and marks the image as added, so the next
                // saveData uploads it.
                if (resultUri != null) {

                    mImageUploadUtil.savePhotoFromPath(resultUri.getPath(), mGrowthAddImage);

                    isImageAdded = true;

                }
            } else if (resultCode == 204) {
                Log.e("GrowthAddEditFragment", "Image crop failed", result.getError());
                NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.image_crop_error), null, null);

            }
        }
    }

    /**
     * Detaching the listeners stops late ruler callbacks from writing into the labels of a view
     * that is being torn down.
     */
    @Override
    public void onDestroyView() {


        //removing listeners from all rulerpickers
        if (mRulerHeight != null) {
            mRulerHeight.setValuePickerListener(null);
        }
        if (mRulerWeight != null) {
            mRulerWeight.setValuePickerListener(null);
        }
        if (mRulerHead != null) {
            mRulerHead.setValuePickerListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The context and entry are dropped once the fragment is finished; a result delivered
        // after this would use a null mContext in exitAddEdit.
        mContext = null;
        mGrowthData = null;
    }

}
