/*
 * Builds the screen for adding a new sleep entry or editing an existing one for the selected baby
 * profile. Arguments may carry a stored SleepMetaData, its ImageDetail and a picture URI; onCreate
 * reads them and initialize binds the views, seeding the circular timer either from the stored
 * epochs or from today's midnight. The timer listener keeps mStartTime and mEndTime in epoch
 * seconds, and the public saveData validates them before sending image uploads and
 * SleepTrackerUtil add, update or edit calls. Those calls end in exitForAdd. The host must
 * implement SwitchFragmentListener, ImageUploadProgressListener and ModifyActionbar, because
 * onAttach casts the context to each.
 */
package com.jalbebex.norlera.sleep;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.image.Cropper.CropImage;
import com.jalbebex.norlera.image.ImageDetail;
import com.jalbebex.norlera.image.ImageUploadProgressListener;
import com.jalbebex.norlera.image.ImageUploadUtil;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.CircularProgressTimerView;
import com.jalbebex.norlera.util.ModifyActionbar;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.norlera.widget.sleepwidget.SleepWidgetUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.imagetracker.ImageCacheNameList;
import com.jalbebex.framework.norlera.sleeptracker.SleepMetaData;
import com.jalbebex.framework.norlera.sleeptracker.SleepUtil;
import com.jalbebex.framework.norlera.sleeptracker.SleepViewModel;
import com.jalbebex.framework.common.BaseContext;
import com.squareup.picasso.Picasso;
import com.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;

public class SleepAddEditFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys for the stored entry, its image detail and an already picked picture URI; the
     * baby name and birth date use literal keys instead.
     */
    private static final String SLEEP_TRACKER_KEY = "sleep_tracker";
    private static final String SLEEP_IMAGE_KEY = "sleep_image_key";
    private static final String AD_PIC_URI = "add_pic_uri";
    private TextView mTotalTime;
    private CircleImageView mProfileImage;
    private TextView mBabyNameView;
    private TextView mDateText;
    private TextView mStartDate;
    private TextView mEndDate;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private CircleImageView mSleepImage;
    private Button mSleepImageUpdload;
    private CircularProgressTimerView mCircularProgressTimerView;
    private TextView mSleeprateText;
    /**
     * Start and end of the sleep in epoch seconds. The timer callbacks, the stored entry or
     * today's midnight set them, and saveData rejects the pair when both are 0.
     */
    private int mStartTime;
    private int mEndTime;
    private SleepMetaData mSleepMetaData;
    private TextView mSleepDate;
    private Context mContext;
    private String mAddPicUri;
    private String mSelectedProfile;
    private String mBabyName;
    private ImageView mCalView;
    private EditText mNotes;
    /**
     * Holds the bitmap picked for this entry; savePhotoFromPath fills it and the upload calls in
     * saveData send it.
     */
    private ImageUploadUtil mImageUploadUtil = new ImageUploadUtil();
    private SleepViewModel mSleepViewModel;
    private ImageDetail mImageDetail = null;
    private SleepNestedScrollView mSleepNestedScrollView;
    private String mBabyDob;
    private ModifyActionbar mModifyActionbar;
    private SwitchFragmentListener mSwitchFragmentListener;
    /**
     * Replaced in onCreate by a localized pattern, so this initial pattern is not the one the
     * views show.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    private SimpleDateFormat mFormatProgress = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
    /**
     * Updated by the rating bar listener and preset from the stored entry's quality when editing.
     */
    private float mSleepRating = 0.0F;
    private ImageUploadProgressListener mImageUploadProgressListener;
    /**
     * Stops exitAddEdit from pressing back a second time for one save; onResume clears it.
     */
    private boolean isExitCalled = false;
    /**
     * Set when a cropped picture or the picture URI from the arguments has been saved into the
     * upload helper; saveData uploads only when it is true.
     */
    private boolean isImageAdded = false;
    private boolean isImageEdited = false;

    public SleepAddEditFragment() {
    }

    /**
     * Used for a new entry: with no SLEEP_TRACKER_KEY argument, mSleepMetaData stays null and
     * initialize takes the new-entry branch.
     */
    public static Fragment newInstance(String babyName, String babyDob) {
        Fragment fragment = new SleepAddEditFragment();
        Bundle args = new Bundle();
        args.putString("baby_name", babyName);
        args.putString("baby_dob", babyDob);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for editing: the stored entry and its image detail are serialized into the arguments. A
     * non-empty addPicUri is treated as a freshly picked picture.
     */
    public static Fragment newInstance(SleepMetaData sleepMetaData, String babyName, String babyDob, ImageDetail imageDetail, String addPicUri) {
        Fragment fragment = new SleepAddEditFragment();
        Bundle args = new Bundle();
        args.putSerializable(SLEEP_TRACKER_KEY, sleepMetaData);
        args.putString("baby_name", babyName);
        args.putString("baby_dob", babyDob);
        args.putString(AD_PIC_URI, addPicUri);
        args.putSerializable(SLEEP_IMAGE_KEY, imageDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so other fragments of the same activity get
        // this same instance; requireNonNull throws if the fragment is not attached.
        mSleepViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(SleepViewModel.class);
        mSelectedProfile = CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile");

        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable metaData = bundle.getSerializable(SLEEP_TRACKER_KEY);
            Serializable imageDetail = bundle.getSerializable(SLEEP_IMAGE_KEY);
            mBabyName = bundle.getString("baby_name");
            mBabyDob = bundle.getString("baby_dob");
            mAddPicUri = bundle.getString(AD_PIC_URI);
            if (metaData != null)
                mSleepMetaData = (SleepMetaData) metaData;
            if (imageDetail != null) {
                mImageDetail = (ImageDetail) imageDetail;

            }
        }

        mImageUploadUtil.resetBitmap();

        // initialize runs later, from onCreateView, so every date text it writes already uses this
        // resource pattern and the default locale.
        mFormat = new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format), Locale.getDefault());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_edit_sleep, container, false);
        initialize(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mModifyActionbar is assigned in onAttach, which runs before onResume; this makes the
        // host's save action visible.
        if (mModifyActionbar != null) {
            mModifyActionbar.showHideSave(View.VISIBLE);
        }
        // Cleared on every resume so a later save on this screen can leave it again.
        isExitCalled = false;

        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Sleep Update");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Each cast throws ClassCastException if the host does not implement the interface, so the
        // fragment cannot be attached to any other activity.
        mSwitchFragmentListener = (SwitchFragmentListener) context;
        mImageUploadProgressListener = (ImageUploadProgressListener) context;

        mModifyActionbar = (ModifyActionbar) context;

    }

    private void initialize(View view) {
        mSleepNestedScrollView = view.findViewById(R.id.sleep_scroll_root_view);
        mProfileImage = view.findViewById(R.id.tracker_profile_image);
        TextView babyName = view.findViewById(R.id.baby_name);
        ImageView calender = view.findViewById(R.id.tracker_calender);
        TextView date = view.findViewById(R.id.tracker_date);
        mDateText = view.findViewById(R.id.tracker_date_text);
        mStartDate = view.findViewById(R.id.start_date);
        mEndDate = view.findViewById(R.id.end_date);
        mStartTimeView = view.findViewById(com.jalbebex.R.id.start);
        mEndTimeView = view.findViewById(com.jalbebex.R.id.end);
        mCircularProgressTimerView = view.findViewById(R.id.circularProgressTimerView);
        mTotalTime = view.findViewById(R.id.total_sleep_time);
        TextView mSleepText = view.findViewById(R.id.sleep_rate_text);
        RatingBar mRating = view.findViewById(R.id.sleep_rating);
        mSleepImage = view.findViewById(R.id.baby_image);
        mSleepImage.setImageResource(R.drawable.ic_upload_sleep);
        mSleepImageUpdload = view.findViewById(R.id.image_upload_button);

        mSleepImage.setOnClickListener(this);
        mSleepImageUpdload.setOnClickListener(this);

        if (!TextUtils.isEmpty(mBabyName))
            babyName.setText(mBabyName);

        calender.setOnClickListener(this);
        date.setOnClickListener(this);
        mDateText.setOnClickListener(this);

        // The timer reports the start and end as display text plus epoch seconds. Those seconds
        // are the only values saveData later checks.
        mCircularProgressTimerView.setOnTimeChangedListener(new CircularProgressTimerView.OnTimeChangedListener() {
            @Override
            public void start(String t, int strTime) {
                // Hiding the keyboard on each timer change keeps the notes keyboard from covering
                // the dial while the user drags.
                mStartTimeView.setText(t);
                mStartTime = strTime;
                hideSoftKeyBoard();

            }

            @Override
            public void end(String t, int endTime) {
                mEndTimeView.setText(t);
                mEndTime = endTime;
                hideSoftKeyBoard();

            }

            // Joins the hour and minute parts from resource strings, using the singular form when
            // a count is 1. For 1 h 30 m the result is the hour string, a space, 30 and the mins
            // string; for 2 h 0 m it is only the hour part with a trailing space. For 0 h 0 m, min
            // stays null and the total text is cleared.
            @Override
            public void timeDiff(int hourDiff, int minDiff) {
                String hr = null;
                String min = null;

                if (hourDiff > 0) {
                    hr = BaseContext.getBaseContext().getString(R.string.hours);
                    if (1 == hourDiff) {
                        hr = BaseContext.getBaseContext().getString(R.string.hour);
                    }
                    hr = hourDiff + " " + hr + " ";
                }
                if (minDiff > 0) {
                    min = BaseContext.getBaseContext().getString(R.string.mins);
                    if (1 == minDiff) {
                        min = BaseContext.getBaseContext().getString(R.string.min);
                    }
                    if (TextUtils.isEmpty(hr)) {
                        min = minDiff + " " + min;
                    } else {
                        min = hr + minDiff + " " + min;
                    }
                } else {
                    min = hr;
                }
                mTotalTime.setText(min);
            }

            @Override
            public void onDateChange(int startDate, int menddate) {

                Log.d("testtimechange", " datechangetrue in sleep mStartDate" + mStartDate + " menddate " + menddate);

                mStartDate.setText(NorleRaUtil.miliSecondsToDate((long) startDate * 1000, mFormatProgress));
                mDateText.setText(NorleRaUtil.miliSecondsToDate((long) startDate * 1000, mFormat));
                // A sleep that starts and ends on the same day shows only the start date label.
                if (startDate == menddate) {
                    mEndDate.setVisibility(View.GONE);
                } else {
                    mEndDate.setVisibility(View.VISIBLE);
                    mEndDate.setText(NorleRaUtil.miliSecondsToDate((long) menddate * 1000, mFormatProgress));
                }
            }
        });

        // Scrolling of the parent view is switched off while the timer reports progress, so a drag
        // on the dial is not taken as a scroll.
        mCircularProgressTimerView.setOnTimeChangeProgress(isProgress -> mSleepNestedScrollView.setAllowScroll(!isProgress));


        // The prompt text is a format resource filled with the baby name, which may be null if no
        // name was passed.
        mSleepText.setText(getString(R.string.sleep_rate_text, mBabyName));

        mRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            mSleepRating = rating;
        });

        mNotes = (EditText) view.findViewById(R.id.tracker_notes);


        loadImage();

        // Edit branch: start and end come from the stored epochs converted by
        // getLocalDateTimeFromEpoch, then divided to seconds.
        if (mSleepMetaData != null) {
            mDateText.setText(NorleRaUtil.epochToDate(mSleepMetaData.getStartEpochValue(), mFormat));
            DateTime dateTime = NorleRaUtil.getLocalDateTimeFromEpoch(mSleepMetaData.getStartEpochValue());
            mStartTime = (int) (dateTime.getMillis() / 1000);

            DateTime dateTimeEnd = NorleRaUtil.getLocalDateTimeFromEpoch(mSleepMetaData.getEndEpochValue());
            mEndTime = (int) (dateTimeEnd.getMillis() / 1000);

            mSleepRating = mSleepMetaData.getSleepQuality();

            // This calendar is only used for the date labels below, so the milliseconds it keeps
            // from the stored time do not show in the formatted text.
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(dateTime.getMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // The timer receives the day starts from SleepUtil together with the exact start and
            // end seconds, so it can place both ends on the dial.
            int startDate = SleepUtil.getMidNiteTimeOfDateLocalSecond(dateTime.getMillis());

            Calendar calendarEnd = Calendar.getInstance(Locale.ENGLISH);
            calendarEnd.setTimeInMillis(dateTimeEnd.getMillis());
            calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
            calendarEnd.set(Calendar.MINUTE, 0);
            calendarEnd.set(Calendar.SECOND, 0);
            int endDate = SleepUtil.getMidNiteTimeOfDateLocalSecond(dateTimeEnd.getMillis());
            mCircularProgressTimerView.setParameterForEdit(startDate, endDate, mStartTime, mEndTime);

            mDateText.setText(NorleRaUtil.miliSecondsToDate(calendar.getTimeInMillis(), mFormat));
            mStartDate.setText(NorleRaUtil.miliSecondsToDate(calendar.getTimeInMillis(), mFormatProgress));
            // When the days match, the end date is hidden; otherwise the end date label gets the
            // end day's text.
            if (startDate == endDate) {
                mEndDate.setVisibility(View.GONE);
            } else {
                mEndDate.setText(NorleRaUtil.miliSecondsToDate(calendarEnd.getTimeInMillis(), mFormatProgress));
            }
            mRating.setRating(mSleepRating);

            // Notes are shown only when they hold real text, not the literal strings null or nill
            // in any case.
            if (!TextUtils.isEmpty(mSleepMetaData.getNotes()) && !mSleepMetaData.getNotes().equalsIgnoreCase("null") && !mSleepMetaData.getNotes().equalsIgnoreCase("nill"))
                mNotes.setText(mSleepMetaData.getNotes());

            // The thumbnail is looked up on local storage under a name built from the profile and
            // the stored start epoch. Only when that fails is the remote thumbnail loaded with
            // Picasso, using the sleep icon as placeholder and on error.
            if (mImageDetail != null) {
                mSleepImageUpdload.setText(R.string.edit_photo);
                int dimen = BaseContext.getBaseContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_image_size);
                Bitmap bitmap = ImageUploadUtil.loadImageFromStorage("th_" + TrackerUtil.getFileName(mSelectedProfile, mSleepMetaData.getStartEpochValue(), 0), dimen);

                if (bitmap != null) {

                    // The local bitmap is scaled to a square of the thumbnail dimension before
                    // being shown.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dimen, dimen, true);
                    mSleepImage.setImageBitmap(scaledBitmap);
                } else {
                    Picasso.with(mContext.getApplicationContext())
                            .load(mImageDetail.getThumbnail())
                            .placeholder(R.drawable.ic_sleep_timeline)
                            .resizeDimen(R.dimen.thumbnail_image_size, R.dimen.thumbnail_image_size)
                            .error(R.drawable.ic_sleep_timeline).into(mSleepImage);
                }

            }
        } else {
            // New-entry branch: start and end are both today's local midnight. Saving without
            // moving the timer therefore hits the start equals end check in saveData and shows
            // validation message one.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            mStartTime = (int) (calendar.getTimeInMillis() / 1000);
            mEndTime = (int) (calendar.getTimeInMillis() / 1000);
            mCircularProgressTimerView.setParameterForNew(mStartTime);
            mDateText.setText(NorleRaUtil.miliSecondsToDate(calendar.getTimeInMillis(), mFormat));
            mStartDate.setText(NorleRaUtil.miliSecondsToDate(calendar.getTimeInMillis(), mFormatProgress));
            mEndDate.setVisibility(View.GONE);

        }
        // A picture URI passed in the arguments is handled like a crop result, so saveData will
        // upload it.
        if (!TextUtils.isEmpty(mAddPicUri)) {
            Uri uri = Uri.parse(mAddPicUri);
            if (uri != null) {
                mImageUploadUtil.savePhotoFromPath(uri.getPath(), mSleepImage);
                isImageAdded = true;
            }
        }
    }

    /**
     * Shows the selected profile's stored picture, or the default growth drawable when none is
     * found.
     */
    private void loadImage() {
        Bitmap bitmap = NorleRaUtil.loadImageFromStorage(mSelectedProfile);
        if (bitmap != null)
            mProfileImage.setImageBitmap(bitmap);
        else {
            mProfileImage.setImageDrawable
                    (getResources().getDrawable(R.drawable.ic_growth_small));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baby_image:
                // An existing entry's image is enlarged from its stored image. A newly picked
                // image is shown from the temporary copy.
                if (mImageDetail != null && !isImageAdded) {
                    mImageUploadUtil.showEnlargedImage(getContext(), mSleepImage, mImageDetail.getImage());
                } else {
                    mImageUploadUtil.showEnlargedImageFromTemp(getContext());
                }
                break;
            case R.id.image_upload_button:
                // Started with this fragment so the crop result is delivered to this fragment's
                // onActivityResult.
                CropImage.activity()
                        .start(getContext(), this);
                break;
            // The calendar icon, the date label and the date text all open the same date picker.
            case R.id.tracker_calender:
            case R.id.tracker_date:
            case R.id.tracker_date_text:
                showCalender();
                break;
        }
    }

    /**
     * Checks run in order: not both zero, end not before start, start differs from end, at most 18
     * * 3600 = 64,800 seconds, and neither end in the future. Each failure shows a snackbar and
     * saves nothing. Example: 22:00 to 06:00 the next day is 28,800 s and passes; 20:00 to 16:00
     * the next day is 72,000 s and gets message two.
     */
    public void saveData() {
        hideSoftKeyBoard();

        if (mStartTime != 0 || mEndTime != 0) {
            if (mEndTime >= mStartTime) {
                if (mStartTime != mEndTime) {
                    if (mEndTime - mStartTime <= 18 * 3600) {
                        if (mEndTime <= (System.currentTimeMillis() / 1000) && mStartTime <= (System.currentTimeMillis() / 1000)) {
                            // The progress dialog opened here is dismissed by exitForAdd and again
                            // inside exitAddEdit once the tracker callback runs.
                            NorleRaUtil.showProgress(getActivity(), getString(R.string.save_changes));

                            if (mSleepMetaData != null) {
                                // Times unchanged: only the image, rating and notes can differ. An
                                // existing image is replaced under its image ID, otherwise a new
                                // one is uploaded. updateSleepMetadata then stores the rating and
                                // notes.
                                if ((mSleepMetaData.getStartEpochValue() == mStartTime) && (mSleepMetaData.getEndEpochValue() == mEndTime)) {
                                    if (isImageAdded) {
                                        if (mImageDetail != null) {
                                            mImageUploadUtil.updateImageToServerAndCache(getActivity().getApplication(), mSelectedProfile, mStartTime, 0, mImageDetail.getImageId().toString());
                                        } else {
                                            mImageUploadUtil.uploadNewImageToServerAndCache(getActivity().getApplication(), mSelectedProfile, mStartTime, 0, ImageCacheNameList.getInstance().getmSleepImageCacheNameList());
                                        }
                                    }
                                    SleepTrackerUtil.updateSleepMetadata(mSelectedProfile, mSleepMetaData, mSleepRating, mNotes.getText().toString(), mSleepViewModel, this, this::exitForAdd);

                                } else {
                                    // Times changed. Image names are built from the start epoch,
                                    // so when the start moves, an existing image goes through
                                    // deletAndUpdate with both the new and the old start. When the
                                    // start is the same, only a newly picked image is uploaded.
                                    if (mImageDetail != null) {
                                        if (mSleepMetaData.getStartEpochValue() != mStartTime) {
                                            mImageUploadUtil.deletAndUpdateImageToServerAndCache(getActivity().getApplication(), mSelectedProfile, mStartTime, mSleepMetaData.getStartEpochValue(), 0, ImageCacheNameList.getInstance().getmSleepImageCacheNameList(), isImageAdded, mImageDetail.getImage(), mImageDetail.getImageId());
                                        } else {
                                            if (isImageAdded) {
                                                mImageUploadUtil.uploadNewImageToServerAndCache(getActivity().getApplication(), mSelectedProfile, mStartTime, 0, ImageCacheNameList.getInstance().getmSleepImageCacheNameList());
                                            }
                                        }
                                    } else {
                                        if (isImageAdded) {
                                            mImageUploadUtil.uploadNewImageToServerAndCache(getActivity().getApplication(), mSelectedProfile, mStartTime, 0, ImageCacheNameList.getInstance().getmSleepImageCacheNameList());
                                        }
                                    }
                                    // editSleepData runs first. Only when it reports success is
                                    // the entry written again with the new times, rating and
                                    // notes, and the add event tracked; on failure the screen
                                    // reports an error without writing.
                                    SleepTrackerUtil.editSleepData(mSelectedProfile, mSleepMetaData, mStartTime, mEndTime, mSleepViewModel, this, isEdited -> {
                                        if (isEdited) {
                                            SleepTrackerUtil.addUpdateSleepData(mSelectedProfile, mStartTime, mEndTime, mSleepRating, mNotes.getText().toString(), mSleepViewModel, this, this::exitForAdd);
                                            HubbleApplication.getAnalyticsManager().addSleepEvent();
                                        } else {
                                            exitForAdd(false);
                                        }
                                    });
                                }

                            } else {
                                // New entry: an optional image upload keyed by the start time,
                                // then the entry itself.
                                if (isImageAdded) {
                                    mImageUploadUtil.uploadNewImageToServerAndCache(getActivity().getApplication(), mSelectedProfile, mStartTime, 0, ImageCacheNameList.getInstance().getmSleepImageCacheNameList());
                                }
                                SleepTrackerUtil.addUpdateSleepData(mSelectedProfile, mStartTime, mEndTime, mSleepRating, mNotes.getText().toString(), mSleepViewModel, this, this::exitForAdd);
                                HubbleApplication.getAnalyticsManager().addSleepEvent();
                            }
                            // The host is told the start epoch so its upload progress can be tied
                            // to this entry; the upload calls above also use that start time.
                            if (isImageAdded) {
                                mImageUploadProgressListener.setProgressEpoch(mStartTime);
                                HubbleApplication.getAnalyticsManager().trackBabyImage("sleep");
                            }

                        } else {
                            NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.sleep_validation_msg_three), null, null);

                        }
                    } else {
                        NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.sleep_validation_msg_two), null, null);
                    }
                } else {
                    NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.sleep_validation_msg_one), null, null);

                }
            } else {
                NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.sleep_validation_msg_one), null, null);

            }
        } else {
            NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.sleep_validation_msg_one), null, null);

        }
    }

    /**
     * Receives the tracker callback's result. true leads exitAddEdit to go back with the success
     * text and also sends the CRM event; false keeps the screen open with the error text. The
     * sleep widget is asked to refresh in both cases.
     */
    private void exitForAdd(boolean exit) {
        NorleRaUtil.dismissProgress();

        exitAddEdit(exit);
        SleepWidgetUtil.sendFetchSleepDetail(BaseContext.getBaseContext());
        if (exit) {
            CRMEventManager.getInstance().trackNorleRaEvent(200, null, null);
        }
    }


    /**
     * A true argument is the success path: it presses back and shows the success text, while false
     * shows the error text. The work is posted to the UI thread, so the callback thread does not
     * matter, and nothing happens once the fragment has no activity.
     */
    private void exitAddEdit(boolean isError) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                NorleRaUtil.dismissProgress();
                // Only the success path sets isExitCalled, so after a failure a second save
                // attempt can still exit.
                if (!isExitCalled) {
                    if (isError) {
                        isExitCalled = true;
                        ((Activity) mContext).onBackPressed();
                        NorleRaUtil.showSnackBar(mContext, false, mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.sleep_success_msg), null, null);
                    } else {
                        NorleRaUtil.showSnackBar(mContext, true, mSwitchFragmentListener.getRootLayout(), BaseContext.getBaseContext().getString(R.string.sleep_error_msg), null, null);
                    }
                }
            });
        }
    }

    /**
     * The picker opens on today and cannot go past now. When the birth date can be read, days
     * before it are blocked too.
     */
    private void showCalender() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Date date = NorleRaUtil.getBabyDate(mBabyDob);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.datepicker, (view, year1, monthOfYear, dayOfMonth) -> {
            // Month is zero-based in the callback, so March 5 is written as 5/3/ and the year.
            // This text is unpadded and does not use mFormat.
            mDateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year1);
            Calendar calendar1 = Calendar.getInstance();
            // Local midnight of the picked day. Milliseconds left over from the current time are
            // dropped by the division to seconds before the timer gets the new day.
            calendar1.set(year1, monthOfYear, dayOfMonth, 0, 0, 0);
            int startTime = (int) (calendar1.getTimeInMillis() / 1000);
            mCircularProgressTimerView.setChangeDate(startTime);
        }, year, month, day);

        if (date != null) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(date);
            datePickerDialog.getDatePicker().setMinDate(calendar1.getTimeInMillis());

        }
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Only acts when the notes field has focus, since it is the one field here that opens the
     * keyboard.
     */
    public void hideSoftKeyBoard() {
        if (mNotes.hasFocus()) {
            NorleRaUtil.hideSoftKeyboard(mNotes);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203: crop image request, 204: crop image error result
        if (requestCode == 203) {
            // Only OK and the crop error code are handled; any other result, such as a cancel,
            // leaves the current picture and isImageAdded unchanged.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                if (resultUri != null) {
                    // The cropped file is loaded into the upload helper and shown in the image
                    // view. saveData uploads it only because isImageAdded is set.
                    mImageUploadUtil.savePhotoFromPath(resultUri.getPath(), mSleepImage);
                    isImageAdded = true;
                }
            } else if (resultCode == 204) {
                Log.e("SleepAddEditFragment", "Image crop failed", result.getError());
                NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(), getString(R.string.image_crop_error), null, null);
            }
        }

    }

}
