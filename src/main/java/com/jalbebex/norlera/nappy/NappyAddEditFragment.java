/*
 * Records a new nappy entry, or edits an existing one, for the selected baby profile. The factory
 * arguments are read in onCreate. onCreateView builds the form and pre-fills it, and a nonzero
 * epoch switches it into edit mode. Taps on the form update the type, texture, colour and date
 * fields, and the date and time pickers set mDateChanged. The host calls the public saveData,
 * which builds a NappyData and then adds it, updates it, or deletes the old entry and re-adds it
 * through NappyViewModel LiveData, starting image uploads where needed. The host activity must
 * implement both SwitchFragmentListener and ImageUploadProgressListener, because onAttach casts it
 * to each of them.
 */
package com.jalbebex.norlera.nappy;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.image.Cropper.CropImage;
import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.norlera.image.ImageUploadProgressListener;
import com.jalbebex.norlera.image.ImageUploadUtil;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.norlera.nappytracker.NappyData;
import com.jalbebex.framework.norlera.nappytracker.NappyViewModel;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.squareup.picasso.Picasso;
import com.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * mNappyType, mNappyTexture and mNappyColor hold the exact strings written into NappyData, and the
 * same strings are matched again by setNappyType, setNappyTexture and setNappyColor when an entry
 * is reopened.
 */
public class NappyAddEditFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "NappyAddEditFragment";
    /**
     * Bundle key for the serialized ImageDetail of an image already uploaded for the entry being
     * edited.
     */
    private static final String NAPPY_IMAGE_KEY = "nappy_image_key";
    /**
     * Bundle key for a picture URI string handed in at creation; initialize loads it exactly as if
     * it had come back from the crop screen.
     */
    private static final String AD_PIC_URI = "add_pic_uri";
    private CircleImageView mNappyImage;
    /**
     * Profile key read from shared values in onCreate; used as the NappyData owner and in image
     * file names, separate from the display name in mBabyName.
     */
    private String mSelectedProfile;
    private NestedScrollView mRootView;
    private TextView mBabyNameText;
    private CircleImageView mNappyAddImage;
    private Button mNappyImageUpdload;
    private ImageDetail mImageDetail = null;
    private CheckBox mPooCheck;
    private CheckBox mPeeCheck;
    private EditText mNappyNotesText;
    private NappyViewModel mNappyViewModel;
    private TextView mDateText,mTimeText;

    private LinearLayout mNappyOptions;
    private LinearLayout mNotesLayout;
    private Button mLooseButton,mSeedyButton,mThickButton,mStickyButton,mHardButton,mChunkyButton;
    private ImageButton mBlackButton,mGreenButton,mRedButton,mMustardButton,mYellowButton;
    private String mNappyType, mNappyColor,mNappyTexture,mNappyNotes,mBabyName,mBabyDOB;
    private TextView mNappyDate,mNappyTime;
    /**
     * Entry time in epoch seconds; zero means add mode. saveData may overwrite it with the
     * recomputed time, so it keeps the old value in a local first for delete and image moves.
     */
    private int mEpochVal;
    private ImageView mCalView,mClockView;
    private SwitchFragmentListener mSwitchFragmentListener;
    /**
     * Set in onCreateView only when a nonzero epoch was passed in.
     */
    private boolean mIsEditMode = false;
    private ImageUploadProgressListener mImageUploadProgressListener;
    /**
     * Holds the locally picked picture between choosing it and saveData starting the upload.
     */
    private ImageUploadUtil mImageUploadUtil = new ImageUploadUtil();
    /**
     * True once a new picture has been saved locally, from the crop result or a passed URI;
     * saveData uses it to decide whether to upload.
     */
    private boolean isImageAdded;
    /**
     * mDateChanged is set by either picker and makes saveData recompute the epoch and re-add the
     * entry. isExitCalled stops a success result from being handled twice and is cleared in
     * onResume.
     */
    private boolean mDateChanged=false,isExitCalled=false;
    private String mAddPicUri;

    /**
     * Factory for add mode: no epoch is stored, so getInt in onCreate yields 0 and the fragment
     * starts as a new entry.
     */
    public static Fragment newInstance(String selectedProfile, String dobTimeStamp) {
        Fragment fragment = new NappyAddEditFragment();
        Bundle args = new Bundle();
        args.putString("selected_profile_name", selectedProfile);
        // The date of birth must be in "dd-MM-yyyy" form, which showCalender parses to set the
        // earliest pickable date.
        args.putString("selected_profile_dob", dobTimeStamp);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Factory for edit mode: epochVal must be nonzero to enable editing. The image and picUri may
     * be null when the entry has no picture.
     */
    public static Fragment newInstance(String selectedProfile, String dobTimeStamp, int epochVal, String nappyType, String nappyTexture, String nappyColor, String nappyNotes, ImageDetail image,String picUri) {
        Fragment fragment = new NappyAddEditFragment();
        Bundle args = new Bundle();
        args.putString("selected_profile_name", selectedProfile);
        args.putString("selected_profile_dob", dobTimeStamp);
        args.putInt("selected_epoch_name", epochVal);
        args.putString("selected_nappy_type", nappyType);
        args.putString("selected_nappy_texture", nappyTexture);

        args.putString("selected_nappy_color", nappyColor);
        args.putString("selected_nappy_notes", nappyNotes);
        args.putString(AD_PIC_URI, picUri);
        args.putSerializable(NAPPY_IMAGE_KEY, image);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null or 0, so the screen behaves as add mode with no
        // baby name shown.
        Bundle args = getArguments();
        if (args != null) {
            mBabyName = args.getString("selected_profile_name");
            mBabyDOB = args.getString("selected_profile_dob");
            mEpochVal = args.getInt("selected_epoch_name");
            mNappyType = args.getString("selected_nappy_type");
            mNappyColor = args.getString("selected_nappy_color");
            mNappyTexture = args.getString("selected_nappy_texture");
            mNappyNotes = args.getString("selected_nappy_notes");
            mAddPicUri = args.getString(AD_PIC_URI);

            // Cast only when present, so mImageDetail stays null for entries that never had an
            // uploaded image.
            Serializable image = args.getSerializable(NAPPY_IMAGE_KEY);

            if (image != null) {
                mImageDetail = (ImageDetail)image;
            }

        }

        mSelectedProfile = CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile");
        // Scoped to the activity, so this fragment shares the same NappyViewModel instance with
        // anything else that asks the same activity for it.
        mNappyViewModel = ViewModelProviders.of(getActivity()).get(NappyViewModel.class);
        // Runs before onCreateView calls initialize, which may load a passed picture into
        // mImageUploadUtil, so this reset cannot discard that picture.
        mImageUploadUtil.resetBitmap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_edit_nappy, container, false);
        initialize(rootView);

        // Relies on mSelectedProfile having been read in onCreate.
        loadImage();
        // Edit mode formats the stored epoch and parses it back into a Date for setDateTime. The
        // pattern has only minutes, so any seconds are dropped in the round trip, for example
        // 21:41:37 comes back as 21:41:00.
        if (mEpochVal!=0) {
            mIsEditMode = true;
            SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMM-yy, hh:mm a");
            String date = NorleRaUtil.epochToDate(mEpochVal, myFormat);
            try {
                Date dateVal = myFormat.parse(date);
                setDateTime(dateVal);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }else{
            // Add mode starts at the current moment.
            Date dateVal =new Date();
            setDateTime(dateVal);
        }
        // Each setter runs only when a value was passed, so a new entry keeps the layout's default
        // selections and visibility.
        if (mNappyType!=null)
            setNappyType();

        if (mNappyTexture!=null)
            setNappyTexture();

        if (mNappyColor!=null)
            setNappyColor();

        // Notes saved as the literal text "null" (see saveData) are treated as no notes.
        if (mNappyNotes!=null && !mNappyNotes.equalsIgnoreCase("null")){
            mNappyNotesText.setText(mNappyNotes);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host activity does not implement the
        // interface.
        mSwitchFragmentListener = (SwitchFragmentListener) context;
        mImageUploadProgressListener = (ImageUploadProgressListener) context;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume so that a save started after returning to the screen can still
        // finish and leave.
        isExitCalled =false;
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Nappy Update");
    }


    /**
     * Must run before the setters in onCreateView, which all use the views bound here. Every date,
     * time, texture, colour and image view routes its click to onClick, and both checkboxes route
     * to onCheckedChanged.
     */
    private void initialize(View rootView) {

        mNappyImage = rootView.findViewById(R.id.tracker_profile_image);
        mRootView = rootView.findViewById(R.id.scroll_root_view);
        mBabyNameText = rootView.findViewById(R.id.baby_name);
        mNappyDate = rootView.findViewById(R.id.tracker_date);
        mNappyTime = rootView.findViewById(R.id.tracker_time);

        mDateText = rootView.findViewById(R.id.tracker_date_text);
        mTimeText = rootView.findViewById(R.id.tracker_time_text);
        mCalView = rootView.findViewById(R.id.tracker_calender);
        mClockView = rootView.findViewById(R.id.tracker_clock);
        mPooCheck = rootView.findViewById(R.id.poo_check);
        mPeeCheck = rootView.findViewById(R.id.pee_check);

        mNappyOptions = rootView.findViewById(R.id.nappy_options);
        mNotesLayout = rootView.findViewById(R.id.tracker_notes_layout);
        mNappyNotesText = rootView.findViewById(R.id.tracker_notes);

        mLooseButton = rootView.findViewById(R.id.poo_loose_btn);
        mSeedyButton = rootView.findViewById(R.id.poo_seedy_btn);
        mThickButton = rootView.findViewById(R.id.poo_thick_btn);
        mChunkyButton = rootView.findViewById(R.id.poo_chunky_btn);
        mStickyButton = rootView.findViewById(R.id.poo_sticky_btn);
        mHardButton = rootView.findViewById(R.id.poo_hard_btn);

        mBlackButton = rootView.findViewById(R.id.black_btn);
        mGreenButton = rootView.findViewById(R.id.green_btn);
        mRedButton = rootView.findViewById(R.id.red_btn);
        mMustardButton = rootView.findViewById(R.id.mustard_btn);
        mYellowButton = rootView.findViewById(R.id.yellow_btn);

        mNappyAddImage = rootView.findViewById(R.id.baby_image);
        // The upload icon stays until an existing thumbnail or a passed picture replaces it below.
        mNappyAddImage.setImageResource(R.drawable.ic_upload_diaper);
        mNappyImageUpdload = rootView.findViewById(R.id.image_upload_button);
        mNappyAddImage.setOnClickListener(this);
        mNappyImageUpdload.setOnClickListener(this);
        mBabyNameText.setText(mBabyName);
        mCalView.setOnClickListener(this);
        mClockView.setOnClickListener(this);
        mNappyDate.setOnClickListener(this);
        mNappyTime.setOnClickListener(this);

        mTimeText.setOnClickListener(this);
        mDateText.setOnClickListener(this);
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

        mPooCheck.setOnCheckedChangeListener(this);
        mPeeCheck.setOnCheckedChangeListener(this);

        // Lets the notes field scroll by itself inside the NestedScrollView. The parent is told
        // not to intercept while a touch is in progress and is allowed again on finger up.
        // Returning false still lets the EditText handle the touch itself.
        mNappyNotesText.setOnTouchListener((v, event) -> {
            mRootView.requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                mRootView.requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
// mImageDetail is only present if an image is uploaded
        if (mImageDetail != null) {
            mNappyImageUpdload.setText(R.string.edit_photo);
            int thumbnailSize = BaseContext.getBaseContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_image_size);
            // The locally stored thumbnail is tried first, under the file name built from profile
            // and epoch with the "th_" prefix. Only if it is missing does Picasso fetch
            // mImageDetail's thumbnail, with the diaper drawable as placeholder and on error.
            Bitmap bitmap = ImageUploadUtil.loadImageFromStorage("th_" + TrackerUtil.getFileName(mSelectedProfile, mEpochVal, 3), thumbnailSize);
            if (bitmap != null) {
                // Scaled to a square of the thumbnail dimension, so the aspect ratio is not kept.
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, thumbnailSize, thumbnailSize, true);
                mNappyAddImage.setImageBitmap(resized);
            } else {
                Picasso.with(getContext().getApplicationContext()).load(mImageDetail.getThumbnail()).placeholder(R.drawable.ic_diaper_timeline).resizeDimen(R.dimen.thumbnail_image_size, R.dimen.thumbnail_image_size).error(R.drawable.ic_diaper_timeline).into(mNappyAddImage);
            }
        }
        // Runs after the existing-image branch. A passed picture sets isImageAdded, so saveData
        // treats it as a new picture to upload.
        if (!TextUtils.isEmpty(mAddPicUri)){
            Uri uri=Uri.parse(mAddPicUri);
            if (uri!=null){
                mImageUploadUtil.savePhotoFromPath(uri.getPath(),mNappyAddImage);
                isImageAdded = true;
            }
        }

    }

    /**
     * The dialog opens on today's date, not on the date currently shown in the form.
     */
    private void showCalender() {
        final Calendar myCalendar = Calendar.getInstance();
        int year = myCalendar.get(Calendar.YEAR);
        final int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Local midnight of the picked day is turned into epoch seconds for display. Only
                // the date text changes; the time text keeps its value.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                Date date = calendar.getTime();
                // The result is in seconds, cast to int as NorleRaUtil.epochToDate expects.
                int epochVal = (int) (date.getTime() / 1000);

                SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format), Locale.getDefault());
                mDateText.setText(NorleRaUtil.epochToDate(epochVal, dateFormat));
                mDateChanged =true;
            }
        }, year, month, day);
        // The baby's date of birth is the earliest selectable date
        Date inDate;
        try {
            // A date of birth that does not parse as "dd-MM-yyyy" leaves the picker with no lower
            // bound.
            inDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(mBabyDOB);
        } catch (ParseException e) {
            e.printStackTrace();
            inDate = null;
        }
        if (inDate!=null){
            Calendar objCalendar = Calendar.getInstance();
            objCalendar.setTime(inDate);

            datePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
        }
        // Set the maximum date as the current date
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Opens at the current time, in 12-hour mode because the last argument is false.
     */
    private void showTimePicker() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int sHour, int sMinute) {
                // The hour and minute are joined without zero padding, for example 9 and 5 give
                // "9:5". The "HH:mm" parse still reads this as 09:05. Only the time part of the
                // parsed Date is used when reformatting with the locale time pattern, which
                // saveData later parses together with the date text.
                String completeTime = sHour + ":" + sMinute;
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    Date dateObj = simpleDateFormat.parse(completeTime);
                    SimpleDateFormat df = new SimpleDateFormat(getResources().getString(R.string.time_format_locale), Locale.getDefault());
                    mTimeText.setText(df.format(dateObj));
                    mDateChanged =true;
                } catch (final ParseException e) {
                    e.printStackTrace();
                }

            }
        }, hour, minute, false);
        timePickerDialog.show();
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tracker_calender:
            case R.id.tracker_date:
            case R.id.tracker_date_text:
                showCalender();
                break;
            case R.id.tracker_time:
            case R.id.tracker_clock:
            case R.id.tracker_time_text:
                showTimePicker();
                break;
            case R.id.poo_loose_btn:
                resetTextureSelection();
                mLooseButton.setSelected(true);
                mNappyTexture = "Loose";
                break;
            case R.id.poo_hard_btn:
                resetTextureSelection();
                mHardButton.setSelected(true);
                mNappyTexture = "Hard";
                break;
            case R.id.poo_seedy_btn:
                resetTextureSelection();
                mSeedyButton.setSelected(true);
                mNappyTexture = "Seedy";
                break;
            case R.id.poo_thick_btn:
                resetTextureSelection();
                mThickButton.setSelected(true);
                mNappyTexture = "Thick";
                break;
            case R.id.poo_sticky_btn:
                resetTextureSelection();
                mStickyButton.setSelected(true);
                mNappyTexture = "Sticky";
                break;
            case R.id.poo_chunky_btn:
                resetTextureSelection();
                mChunkyButton.setSelected(true);
                mNappyTexture = "Chunky";
                break;
            case R.id.black_btn:
                resetColorSelection();
                mBlackButton.setSelected(true);
                // These colour strings are the values saved with the entry and matched again by
                // setNappyColor.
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
            case R.id.image_upload_button:
                // The fragment is passed in so the crop result is delivered to this fragment's
                // onActivityResult.
                CropImage.activity().start(getContext(), this);
                break;
            case R.id.baby_image:
                if (mImageDetail != null && !isImageAdded) {
                    // An entry with an uploaded image shows that image. A newly picked, not yet
                    // uploaded picture is shown from the local copy.
                    mImageUploadUtil.showEnlargedImage(getContext(), mNappyAddImage, mImageDetail.getImage());
                } else {
                    mImageUploadUtil.showEnlargedImageFromTemp(getContext());
                }
                break;

        }

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        /**
         * Listeners are called for programmatic changes to the value of the checkbox,
         * So need to check if the change is programmatic or from user.
         *
         */
        if(!buttonView.isPressed()) {
            return;
        }
        switch (buttonView.getId()) {
            // Only the poo checkbox shows or hides the texture, colour and notes sections. Pee
            // changes need no layout change, so the default branch ignores them.
            case R.id.poo_check:
                if (isChecked) {
                    mNappyOptions.setVisibility(View.VISIBLE);
                    mNotesLayout.setVisibility(View.VISIBLE);
                } else {
                    mNappyOptions.setVisibility(View.GONE);
                    mNotesLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;

        }

    }

    /**
     * Clears every colour button so the next selection is the only highlighted one.
     */
    private void resetColorSelection() {
        mBlackButton.setSelected(false);
        mGreenButton.setSelected(false);
        mRedButton.setSelected(false);
        mMustardButton.setSelected(false);
        mYellowButton.setSelected(false);
    }

    /**
     * Clears every texture button so the next selection is the only highlighted one.
     */
    private void resetTextureSelection() {
        mLooseButton.setSelected(false);
        mSeedyButton.setSelected(false);
        mThickButton.setSelected(false);
        mStickyButton.setSelected(false);
        mChunkyButton.setSelected(false);
        mHardButton.setSelected(false);
    }

    /**
     * The date and time texts are filled separately from the same Date. saveData joins them with a
     * space and parses them with tracker_date_save_format, so these three format resources must
     * stay consistent.
     */
    private void setDateTime(Date date){
        SimpleDateFormat dfDate = new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format), Locale.getDefault());
        mDateText.setText(dfDate.format(date));

        SimpleDateFormat dfTime = new SimpleDateFormat(getResources().getString(R.string.time_format_locale), Locale.getDefault());
        mTimeText.setText(dfTime.format(date));
    }

    /**
     * The setChecked calls here fire onCheckedChanged, but that returns early because the box is
     * not pressed. That is why this method sets the section visibility itself. An unrecognised
     * type leaves the checkboxes as the layout has them.
     */
    private void setNappyType() {
        if (mNappyType.equals("Poopy")) {
            mPooCheck.setChecked(true);
            mPeeCheck.setChecked(false);
            mNappyOptions.setVisibility(View.VISIBLE);
            mNotesLayout.setVisibility(View.VISIBLE);
        } else if (mNappyType.equals("Pee")) {
            mPooCheck.setChecked(false);
            mPeeCheck.setChecked(true);
            mNappyOptions.setVisibility(View.GONE);
            mNotesLayout.setVisibility(View.GONE);
        } else if (mNappyType.equals("Mixed")) {
            mPeeCheck.setChecked(true);
            mPooCheck.setChecked(true);
            mNappyOptions.setVisibility(View.VISIBLE);
            mNotesLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setNappyTexture() {
        resetTextureSelection();
        // A value that matches no case leaves every texture button cleared. Callers check for null
        // first, because a switch on a null String throws.
        switch (mNappyTexture) {
            case "Loose":
                mLooseButton.setSelected(true);
                break;
            case "Hard":
                mHardButton.setSelected(true);
                break;
            case "Seedy":
                mSeedyButton.setSelected(true);
                break;
            case "Thick":
                mThickButton.setSelected(true);
                break;
            case "Sticky":
                mStickyButton.setSelected(true);
                break;
            case "Chunky":
                mChunkyButton.setSelected(true);
                break;
        }
    }

    private void setNappyColor() {
        resetColorSelection();
        // A colour string that matches no case leaves every colour button cleared.
        switch (mNappyColor) {
            case "#000000":
                mBlackButton.setSelected(true);
                break;
            case "#6F7B1A":
                mGreenButton.setSelected(true);
                break;
            case "#A03643":
                mRedButton.setSelected(true);
                break;
            case "#BD8428":
                mMustardButton.setSelected(true);
                break;
            case "#EFC073":
                mYellowButton.setSelected(true);
                break;
        }
    }

    /**
     * showProgress is false when this call follows a successful delete, whose progress dialog is
     * still showing. The observer is bound to this fragment's lifecycle. A true result marks exit,
     * shows the success snackbar, logs analytics and navigates back. False shows an error. A null
     * result only dismisses the progress.
     */
    private void addNappyData(NappyData nappyData, boolean showProgress){
        if (showProgress){
            NorleRaUtil.showProgress(getActivity(), getString(R.string.save_changes));
        }
        mNappyViewModel.addNappyData(nappyData).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean result) {
                NorleRaUtil.dismissProgress();
                Log.d(TAG, "nappy add success:" + result+isExitCalled);

                if ((!isExitCalled) && result != null && getActivity() != null) {
                    getActivity().runOnUiThread(()->{
                        if (result) {
                            isExitCalled =true;
                            NorleRaUtil.showSnackBar(getContext(), false,
                                    mSwitchFragmentListener.getRootLayout(),
                                    BaseContext.getBaseContext().getString(R.string.nappy_save_success), null, null);
                            CRMEventManager.getInstance().trackNorleRaEvent(209, null, null);
                            HubbleApplication.getAnalyticsManager().addDiaperEvent();
                            requireActivity().onBackPressed();
                        } else {
                            NorleRaUtil.showSnackBar(getActivity(), true, mSwitchFragmentListener.getRootLayout(),
                                    getString(R.string.nappy_add_error), null, null);
                        }
                    });

                }
            }
        });
    }

    /**
     * Same flow as addNappyData for an existing entry whose time is unchanged, but without the
     * analytics events. Progress is always shown.
     */
    private void updateNappyData(NappyData nappyData) {

        NorleRaUtil.showProgress(getActivity(), getString(R.string.save_changes));
        mNappyViewModel.updateNappyData(nappyData).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean result) {
                NorleRaUtil.dismissProgress();
                Log.d(TAG, "nappy add success:" + result);

                if (!isExitCalled) {
                    if (result) {
                        isExitCalled =true;
                        NorleRaUtil.showSnackBar(getContext(), false,
                                mSwitchFragmentListener.getRootLayout(),
                                BaseContext.getBaseContext().getString(R.string.nappy_save_success), null, null);
                        getActivity().onBackPressed();
                    } else {
                        NorleRaUtil.showSnackBar(getActivity(), true, mSwitchFragmentListener.getRootLayout(), getString(R.string.nappy_change_error), null, null);
                    }
                }

            }
        });
    }

    /**
     * The entry is deleted under its old epoch, and only on success is the new data added. The
     * progress dialog stays up through the chained add and is dismissed here only on failure.
     */
    private void deleteNappyData(String baby_name, int oldEpochVal, NappyData nappyData) {

        NorleRaUtil.showProgress(getActivity(), getString(R.string.save_changes));
        mNappyViewModel.deleteNappyData(baby_name, oldEpochVal).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean result) {
                Log.d(TAG, "nappy data deleted:" + result);
                if (result) {
                    addNappyData(nappyData, false);
                } else {
                    NorleRaUtil.dismissProgress();
                    NorleRaUtil.showSnackBar(getActivity(), true, mSwitchFragmentListener.getRootLayout(), getString(R.string.nappy_change_error), null, null);
                }
            }
        });
    }


    /**
     * Public entry point for the host. Edit mode without a date change keeps the stored epoch.
     * Otherwise the time is rebuilt from the two texts. Any parse failure, invalid time or missing
     * type stops the save after a message or a log line, with nothing sent.
     */
    public void saveData() {
        hideSoftKeyBoard();

        int oldEpochVal = mEpochVal;
        if (!mIsEditMode || mDateChanged){

            // The joined text, for example the date text, a space and then the time text, must
            // match tracker_date_save_format, or the parse fails and the save silently stops.
            String date_time = mDateText.getText() + " " + mTimeText.getText();
            SimpleDateFormat dfDate_time = new SimpleDateFormat(getResources().getString(R.string.tracker_date_save_format), Locale.getDefault());
            Date date;
            try {
                date = dfDate_time.parse(date_time);
                // The form shows only minutes, so the current clock's seconds are copied in. For
                // example, picking 10:15 while the clock reads :37 gives 10:15:37.
                date = increaseDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }

            mEpochVal = NorleRaUtil.dateToEpoch(date);
        }

        // NorleRaUtil decides whether the time is acceptable; if not, the time validation snackbar
        // is shown instead.
        if (NorleRaUtil.isValidDate(mEpochVal)) {


            // Both boxes give Mixed and one box gives its own type. With neither box checked the
            // save stops with a missing-details message.
            if (mPooCheck.isChecked() && mPeeCheck.isChecked()) {
                mNappyType = "Mixed";
            } else if (mPooCheck.isChecked()) {
                mNappyType = "Poopy";
            } else if (mPeeCheck.isChecked()) {
                mNappyType = "Pee";
            } else {
                NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.nappy_missing_details), null, null);
                return;
            }

            // Typed text wins. An empty field on an entry that had notes and an unchanged date
            // sends the literal text "null". Otherwise notes are null.
            String notes = null;
            if (!TextUtils.isEmpty(mNappyNotesText.getText())) {
                notes = mNappyNotesText.getText().toString();
            } else if ((mNappyNotes != null) && (!mDateChanged)) {
                notes = "null";
            }

            NappyData nappyData;

            // Pee in edit mode without a date change sends "null" text for texture, colour and
            // notes. In every other case the current texture and colour are sent, even for Pee.
            if (mNappyType.equals("Pee") && (!mDateChanged) && mIsEditMode) {
                nappyData = new NappyData(mSelectedProfile.toString(), mEpochVal, mNappyType, "null", "null", "null");
            } else {
                nappyData = new NappyData(mSelectedProfile.toString(), mEpochVal, mNappyType, mNappyTexture, mNappyColor, notes);
            }
            // A changed date gives a new epoch. An existing image is handed over with both the new
            // and the old epoch, and a new picture without an existing image is uploaded under the
            // new epoch. Then the old entry is deleted and the new one added.
            if (mDateChanged) {
                if (mImageDetail != null) {
                    mImageUploadUtil.deletAndUpdateImageToServerAndCache(getActivity().getApplication(),mSelectedProfile, nappyData.getEpochValue(),oldEpochVal,3,ImageCacheNameList.getInstance().getmDiaperImageCacheNameList(),isImageAdded,mImageDetail.getImage(),mImageDetail.getImageId());
                }else if (isImageAdded){
                    // Tells the host which entry epoch the upload belongs to.
                    mImageUploadProgressListener.setProgressEpoch(nappyData.getEpochValue());
                    mImageUploadUtil.uploadNewImageToServerAndCache(getActivity().getApplication(),mSelectedProfile, nappyData.getEpochValue(),3,ImageCacheNameList.getInstance().getmDiaperImageCacheNameList());
                }
                deleteNappyData(mSelectedProfile.toString(), oldEpochVal, nappyData);
            } else {
                // Same epoch: a new picture replaces the existing image by its id, or is uploaded
                // fresh when there was none. Then the entry is updated in place.
                if (mIsEditMode) {
                    if (isImageAdded){
                        mImageUploadProgressListener.setProgressEpoch(nappyData.getEpochValue());
                        if(mImageDetail != null) {
                            mImageUploadUtil.updateImageToServerAndCache(getActivity().getApplication(),mSelectedProfile, mEpochVal,3, mImageDetail.getImageId().toString());
                        }else{
                            mImageUploadUtil.uploadNewImageToServerAndCache(getActivity().getApplication(),mSelectedProfile, mEpochVal,3,ImageCacheNameList.getInstance().getmDiaperImageCacheNameList());
                        }
                        HubbleApplication.getAnalyticsManager().trackBabyImage("diaper");
                    }
                    updateNappyData(nappyData);
                } else {

                    if (isImageAdded){
                        HubbleApplication.getAnalyticsManager().trackBabyImage("diaper");
                        mImageUploadProgressListener.setProgressEpoch(nappyData.getEpochValue());
                        mImageUploadUtil.uploadNewImageToServerAndCache(getActivity().getApplication(),mSelectedProfile, mEpochVal,3,ImageCacheNameList.getInstance().getmDiaperImageCacheNameList());
                    }
                    // This preference flag is set only when a new entry is added.
                    SharedPrefUtil.getInstance().putBoolean("enable_diaper_feedback", true);
                    addNappyData(nappyData,true);
                }

            }

        } else {
            NorleRaUtil.showSnackBar(getContext(), mSwitchFragmentListener.getRootLayout(), getString(R.string.norlera_time_validation), null, null);
        }

    }


    /**
     * The current second is read before setTime replaces the calendar's time, so only the seconds
     * field comes from the clock.
     */
    private Date increaseDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        int current_sec = calendar.get(Calendar.SECOND);
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, current_sec);
        return calendar.getTime();
    }

    /**
     * The keyboard is hidden only when the notes field has focus, the only text input here.
     */
    public void hideSoftKeyBoard() {
        if (mNappyNotesText.hasFocus())
            NorleRaUtil.hideSoftKeyboard(mNappyNotesText);
    }

    /**
     * Shows the profile picture stored under the profile key, or a default drawable when none is
     * found.
     */
    private void loadImage() {
        Bitmap bitmaps = NorleRaUtil.loadImageFromStorage(mSelectedProfile.toString());
        if (bitmaps != null) {
            mNappyImage.setImageBitmap(bitmaps);
        } else {
            mNappyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_growth_small));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203: crop image request, 204: crop error result
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // OK with a URI saves the cropped picture locally and marks it as added for saveData.
            // Any other result code, such as a cancel, is ignored.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = result.getUri();
                if (uri != null) {
                    mImageUploadUtil.savePhotoFromPath(uri.getPath(), mNappyAddImage);
                    isImageAdded = true;
                }
            } else if (resultCode == 204) {
                Log.e("NappyAddEditFragment", "Image crop failed", result.getError());
                NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.image_crop_error), null, null);
            }
        }

    }
}
