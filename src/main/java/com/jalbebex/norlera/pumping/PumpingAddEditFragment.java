/*
 * Screen for adding a new pumping session or editing an existing one, covering date, time,
 * duration, left and right volumes picked on rulers, and notes. onCreate reads the arguments,
 * where a stored PumpingData means edit mode, and the unit preference; initialize then wires the
 * views and fills them from that entry or from the current time. The public saveData validates the
 * inputs, builds a fresh PumpingData and passes it to savePumpingData, which updates, deletes and
 * re-adds, or adds through the activity-scoped view model. exitAddEdit then closes the screen on
 * success. The host activity must implement both SwitchFragmentListener and ModifyActionbar.
 */
package com.jalbebex.norlera.pumping;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.norlera.rulerpicker.RulerValuePicker;
import com.jalbebex.norlera.rulerpicker.RulerValuePickerListener;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.ModifyActionbar;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingData;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingViewModel;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.util.InputFilterMinMax;
import com.jalbebex.util.SharedPrefUtil;
import com.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PumpingAddEditFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key for the serialized entry; whether it is present decides between edit mode and add
     * mode.
     */
    private static final String PUMPING_TRACKER_KEY = "pumping_tracker";
    private Context mContext;
    private PumpingData mPumpingData;
    private CircleImageView mProfileImage;
    private TextView mBabyNameView;
    private TextView mPumpingDate;
    private TextView mPumpingTime;
    private TextView mDateText;
    private TextView mTimeText;
    private EditText mDurationMinView;
    private EditText mDurationSecView;
    private TextView mLeftQuantityText;
    private TextView mRightQuantityText;
    private RulerValuePicker mLeftQuantityView;
    private RulerValuePicker mRightQuantityView;
    private EditText mNotes;
    private ImageView mCalView;
    private ImageView mClockView;
    /**
     * Epoch in seconds held as an int; it is filled from the edited entry or the date picker, but
     * saveData recomputes it from the shown date and time text before anything is stored.
     */
    private int mEpochValue;
    /**
     * Last settled ruler values, or the loaded entry's values, in the display unit; saveData
     * refuses to save when both sides are zero.
     */
    private double mLeftQuantity;
    private double mRightQuantity;
    private ModifyActionbar mModifyActionbar;
    private String mSelectedProfile;
    private String mBabyName;
    private PumpingViewModel mPumpingViewModel;
    private String mUserId;
    private String mUnitPref="standard";
    /**
     * Label passed to the volume formatter; onCreate sets it to "ml" only when the preference is
     * "metric", otherwise to "oz".
     */
    private String mUnit="oz";
    private InputFilter mTimerFilter;
    private SwitchFragmentListener mSwitchFragmentListener;
    /**
     * Keeps exitAddEdit from popping the screen twice if a result observer fires again; onResume
     * clears it.
     */
    private boolean isExitCalled = false;

    public PumpingAddEditFragment() {
    }

    /**
     * Factory for edit mode: the entry travels as a Serializable under PUMPING_TRACKER_KEY and the
     * name under "baby_name".
     */
    public static Fragment newInstance(PumpingData entity, String babyName) {
        PumpingAddEditFragment fragment = new PumpingAddEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PUMPING_TRACKER_KEY, entity);
        bundle.putString("baby_name", babyName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory for add mode: with no entry in the bundle, mPumpingData stays null and initialize
     * shows the current date and time.
     */
    public static Fragment newInstance( String babyName) {
        PumpingAddEditFragment fragment = new PumpingAddEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("baby_name", babyName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = CommonUtil.getStringValue(BaseContext.getBaseContext(), "userid_tracker");
        // Scoped to the activity, so the same view model instance is shared with the activity's
        // other fragments and outlives this fragment's view.
        mPumpingViewModel = ViewModelProviders.of(getActivity()).get(PumpingViewModel.class);
        mSelectedProfile = CommonUtil.getStringValue(BaseContext.getBaseContext(), "selected_profile");
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable(PUMPING_TRACKER_KEY);
            mBabyName = bundle.getString("baby_name");
            // A bundle without an entry leaves mPumpingData null, which every later branch treats
            // as add mode.
            if (serializable != null) {
                mPumpingData = (PumpingData) serializable;
            }

        }
        mUnitPref=SDKSharedPreferenceHelper.getInstance().getString("unit_pref","standard");
        // Any value other than "metric", compared ignoring case, falls back to ounces, including
        // an unexpected preference string.
        if(mUnitPref.equalsIgnoreCase("metric")) {
            mUnit="ml";
        } else {
            mUnit="oz";
        }

        mTimerFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(source.length() == 0)
                    return null;

                String result = "";
                result += dest.toString().substring(0, dstart);
                result += source.toString().substring(start, end);
                result += dest.toString().substring(dend, dest.length());

                if(result.length() > 5)
                    return "";

                boolean allowEdit = true;
                if (result.length() > 2)
                    allowEdit &= (result.charAt(2) == ':');

                if (result.length() > 3) {
                    char c = result.charAt(3);
                    allowEdit &= (c >= '0' && c <= '5');
                }

                if (result.length() > 4) {
                    char c = result.charAt(4);
                    allowEdit &= (c >= '0' && c <= '9');
                }

                return allowEdit ? null : "";
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated unattached, and initialize has to run here because every field it
        // sets needs these views.
        View view = inflater.inflate(R.layout.fragment_add_edit_pumping, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the host's save action each time the screen returns; isExitCalled is cleared so a
        // later successful save can close the screen again.
        if (mModifyActionbar != null) {
            mModifyActionbar.showHideSave(View.VISIBLE);
        }
        isExitCalled = false;
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Pumping Update");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Both casts throw ClassCastException unless the host implements both interfaces; saveData
        // and exitAddEdit need getRootLayout from the first one.
        mSwitchFragmentListener = ((SwitchFragmentListener) context);
        mModifyActionbar = ((ModifyActionbar) context);
    }

    private void initialize(View view) {
        mProfileImage = view.findViewById(R.id.tracker_profile_image);
        mBabyNameView = view.findViewById(R.id.baby_name);
        mPumpingDate = view.findViewById(R.id.tracker_date);
        mDateText = view.findViewById(R.id.tracker_date_text);
        mCalView = view.findViewById(R.id.tracker_calender);
        mClockView = view.findViewById(R.id.tracker_clock);
        mPumpingTime = view.findViewById(R.id.tracker_time);
        mTimeText = view.findViewById(R.id.tracker_time_text);
        mDurationMinView = view.findViewById(R.id.pumping_duration_min_et);
        mDurationSecView = view.findViewById(R.id.pumping_duration_sec_et);


        //Set input filter
        mDurationMinView.setFilters(new InputFilter[]{new InputFilterMinMax("0", "99")});
        mDurationSecView.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59")});

        //Change Edittext underlined color(bottom part)
        try {
            mDurationMinView.getBackground().setColorFilter(getResources().getColor(R.color.graph_text_primary_dark), PorterDuff.Mode.SRC_ATOP);
            mDurationSecView.getBackground().setColorFilter(getResources().getColor(R.color.graph_text_primary_dark), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ex) {
            Log.e("PumpingAddEditFragment", Log.getStackTraceString(ex));
        }
        mLeftQuantityText = view.findViewById(R.id.pumping_quantity_left_text);
        mRightQuantityText = view.findViewById(R.id.pumping_quantity_right_text);
        mLeftQuantityView = view.findViewById(R.id.pumping_ruler_picker_left);
        mRightQuantityView = view.findViewById(R.id.pumping_ruler_picker_right);
        mNotes = view.findViewById(R.id.tracker_notes);
        View notesLayout = view.findViewById(R.id.tracker_notes_layout);
        notesLayout.setVisibility(View.VISIBLE);

        loadImage();
        if (!TextUtils.isEmpty(mBabyName)) {
            mBabyNameView.setText(mBabyName);
        }
        mCalView.setOnClickListener(this);
        mPumpingDate.setOnClickListener(this);
        mDateText.setOnClickListener(this);
        mClockView.setOnClickListener(this);
        mPumpingTime.setOnClickListener(this);
        mTimeText.setOnClickListener(this);

        // Both rulers get the same type and range; the else branch also covers any preference
        // value that is neither "metric" nor "standard".
        if(mUnitPref.equalsIgnoreCase("metric")) {
            mLeftQuantityView.setRulerType(RulerValuePicker.RulerType.ML);
            mLeftQuantityView.setMinMaxValue(0,NorleRaUtil.VOLUME_MAX_ML);
            mRightQuantityView.setRulerType(RulerValuePicker.RulerType.ML);
            mRightQuantityView.setMinMaxValue(0,NorleRaUtil.VOLUME_MAX_ML);
        } else {
            mLeftQuantityView.setRulerType(RulerValuePicker.RulerType.OZ);
            mLeftQuantityView.setMinMaxValue(0,NorleRaUtil.VOLUME_MAX_OZ);
            mRightQuantityView.setRulerType(RulerValuePicker.RulerType.OZ);
            mRightQuantityView.setMinMaxValue(0,NorleRaUtil.VOLUME_MAX_OZ);
        }

        // Only onValueChange stores the amount, so mLeftQuantity holds the last settled value; the
        // intermediate callback refreshes the label and hides any open keyboard while the ruler
        // moves.
        mLeftQuantityView.setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(float selectedValue) {
                mLeftQuantityText.setText(NorleRaUtil.getFormattedStringVolume(selectedValue,mUnit));
                mLeftQuantity = selectedValue;
            }

            @Override
            public void onIntermediateValueChange(float selectedValue) {
                mLeftQuantityText.setText(NorleRaUtil.getFormattedStringVolume(selectedValue,mUnit));
                hideSoftKeyBoard();
            }
        });

        // Same split as the left ruler: the label follows every movement, and mRightQuantity
        // changes only on a settled value.
        mRightQuantityView.setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(float selectedValue) {
                mRightQuantityText.setText(NorleRaUtil.getFormattedStringVolume(selectedValue,mUnit));
                mRightQuantity = selectedValue;
            }

            @Override
            public void onIntermediateValueChange(float selectedValue) {
                mRightQuantityText.setText(NorleRaUtil.getFormattedStringVolume(selectedValue,mUnit));
                hideSoftKeyBoard();
            }
        });
        // Edit mode: date and time labels, the epoch, the duration, the rulers and the notes are
        // all filled from the stored entry.
        if (mPumpingData != null) {
            mDateText.setText(NorleRaUtil.epochToDate(mPumpingData.getEpochValue(), new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format), Locale.getDefault())));
            mTimeText.setText(NorleRaUtil.epochToDate(mPumpingData.getEpochValue(), new SimpleDateFormat(getResources().getString(R.string.time_format_locale), Locale.getDefault())));
            mEpochValue = mPumpingData.getEpochValue();
            // A total time of zero leaves both duration fields blank rather than showing 0 and 0.
            if(mPumpingData.getTotalTime() > 0) {
                String[] duration = NorleRaUtil.getDurationInEditForm(mPumpingData.getTotalTime());
                mDurationMinView.setText(duration[0]);
                mDurationSecView.setText(duration[1]);
            }
            mLeftQuantity = mPumpingData.getLeftQuanity();
            mRightQuantity = mPumpingData.getRightQuantity();
            // A nonzero amount is rounded with the helper for its unit before being selected on
            // the ruler. With a preference that is neither "standard" nor "metric", no rounding
            // happens and the value goes to the ounce ruler as stored.
            float quantity=(float)mLeftQuantity;
            if(mLeftQuantity!=0) {
                if(mUnitPref.equalsIgnoreCase("standard")) {
                    quantity= NorleRaUtil.roundToNearestQuarterDecimal(quantity);
                } else if(mUnitPref.equalsIgnoreCase("metric")) {
                    quantity= NorleRaUtil.roundToNearestNumberMl(quantity);
                }
                mLeftQuantityView.selectValue(quantity);
            }
            quantity=(float)mRightQuantity;
            if(quantity!=0) {
                if(mUnitPref.equalsIgnoreCase("standard")) {
                    quantity= NorleRaUtil.roundToNearestQuarterDecimal(quantity);
                } else if(mUnitPref.equalsIgnoreCase("metric")) {
                    quantity= NorleRaUtil.roundToNearestNumberMl(quantity);
                }
                mRightQuantityView.selectValue(quantity);
            }

            // Empty notes and the literal text "null", in any case, are both left out of the notes
            // box.
            if (!TextUtils.isEmpty(mPumpingData.getNotes()) && !mPumpingData.getNotes().equalsIgnoreCase("null")) {
                mNotes.setText(mPumpingData.getNotes());
            }
        } else {
            // Add mode: the labels show the current moment and both volume labels show zero;
            // mEpochValue stays 0 until saveData derives it from these labels.
            mDateText.setText(NorleRaUtil.epochToDate((int) (System.currentTimeMillis() / 1000), new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format), Locale.getDefault())));
            mTimeText.setText(NorleRaUtil.epochToDate((int) (System.currentTimeMillis() / 1000), new SimpleDateFormat(getResources().getString(R.string.time_format_locale), Locale.getDefault())));
            mLeftQuantityText.setText(NorleRaUtil.getFormattedStringVolume(0f,mUnit));
            mRightQuantityText.setText(NorleRaUtil.getFormattedStringVolume(0f,mUnit));
        }
    }

    @Override
    public void onClick(View v) {
        // Three views per picker share one click action, so the icon, the caption and the value
        // all open the same dialog.
        switch (v.getId()) {
            case R.id.tracker_calender:
            case R.id.tracker_date:
            case R.id.tracker_date_text:
                showCalender();
                break;
            case R.id.tracker_clock:
            case R.id.tracker_time:
            case R.id.tracker_time_text:
                showTimePicker();
                break;
        }
    }

    /**
     * The order of checks is quantity, then date parsing, then epoch validity, and each failure
     * returns before the progress dialog is shown.
     */
    public void saveData() {
        hideSoftKeyBoard();
        // For example, left 0 and right 0 shows the quantity snackbar and saves nothing, while
        // left 0 and right 2.5 passes.
        if(mLeftQuantity == 0 && mRightQuantity == 0) {
            NorleRaUtil.showSnackBar(getActivity(), mSwitchFragmentListener.getRootLayout(),getString(R.string.validation_quantity), null, null);
            return;
        }
        // The save-format resource has to accept the date label and the time label joined by one
        // space; if it does not, parsing fails and the method returns with no message.
        String date = mDateText.getText() + " " + mTimeText.getText();
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.tracker_date_save_format),
                Locale.getDefault());
        Date convertedDate;
        try {
            convertedDate = sdf.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return;
        }
        mEpochValue = NorleRaUtil.dateToEpoch(convertedDate);
        if (!(NorleRaUtil.isValidDate(mEpochValue))) {
            NorleRaUtil.showSnackBar(getContext(), mSwitchFragmentListener.getRootLayout(), getString(R.string.norlera_time_validation), null, null);
            return;
        }

        // Duration in seconds comes from the two field strings, so it is computed fresh on each
        // save rather than taken from the loaded entry.
        int duration = NorleRaUtil.getDurationInSecond(mDurationMinView.getText().toString(), mDurationSecView.getText().toString());

        // A new entity is always built, even in edit mode; the volumes go through
        // unitConversionVolume before they are stored.
        PumpingData pumpingData = new PumpingData(mEpochValue, mUserId.toString(),
                duration, NorleRaUtil.unitConversionVolume((float)mLeftQuantity), NorleRaUtil.unitConversionVolume((float)mRightQuantity));

        // Notes are set only when the box has text, so an empty box leaves the new entity's
        // default notes.
        if(!TextUtils.isEmpty(mNotes.getText().toString())) {
            pumpingData.setNotes(mNotes.getText().toString());
        }
        savePumpingData(pumpingData);
    }

    /**
     * Picks the storage path by comparing the new epoch with the loaded entry's epoch, since the
     * delete call identifies an entry by user id and epoch.
     */
    public void savePumpingData(final PumpingData pumpingData) {
        NorleRaUtil.showProgress(getActivity(), getString(R.string.save_changes));

        // For example, editing an entry at epoch 1700000000 and changing only the volume keeps
        // that epoch, so the entry is updated in place; changing the time gives a different epoch,
        // so the old entry is deleted and the new one added.
        if (mPumpingData != null && pumpingData.getEpochValue() == mPumpingData.getEpochValue()) {
            mPumpingViewModel.updatePumpingItem(pumpingData).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean isSuccess) {
                    exitAddEdit(isSuccess);
                }
            });
        } else if (mPumpingData != null && pumpingData.getEpochValue() != mPumpingData.getEpochValue()) {
            // The add call is made inside the delete observer, so it never starts before the
            // delete reports back; the add's result is what drives exitAddEdit.
            mPumpingViewModel.deletePumpingItem(mUserId, mPumpingData.getEpochValue()).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean isSuccess) {
                    mPumpingViewModel.addPumpingItem( pumpingData).observe(PumpingAddEditFragment.this, new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean isSuccess) {
                            exitAddEdit(isSuccess);
                        }
                    });
                }
            });
        } else {
            // Add mode only: the feedback flag is set before the add result arrives, and the
            // analytics calls run in the observer whatever the outcome.
            SharedPrefUtil.getInstance().putBoolean("enable_pumping_feedback", true);
            // Observers are tied to this fragment's lifecycle, so their callbacks stop once the
            // fragment is destroyed.
            mPumpingViewModel.addPumpingItem(pumpingData).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean isSuccess) {
                    exitAddEdit(isSuccess);
                    CRMEventManager.getInstance().trackNorleRaEvent(212, null, null);
                    HubbleApplication.getAnalyticsManager().addPumpingEvent();
                }
            });
        }
    }

    private void exitAddEdit(final boolean status) {
        if (getActivity() != null) {
            // Moves the dismissal, navigation and snackbar onto the UI thread, whatever thread
            // delivered the result.
            getActivity().runOnUiThread(()-> {

                NorleRaUtil.dismissProgress();
                if (!isExitCalled) {
                    if (status) {
                        // The flag is set before going back, so a repeated success callback cannot
                        // pop a second screen; the snackbar is shown on the host's root layout
                        // after the pop.
                        isExitCalled = true;
                        ((Activity) mContext).onBackPressed();
                        NorleRaUtil.showSnackBar(mContext,false, mSwitchFragmentListener.getRootLayout(),BaseContext.getBaseContext().getString(R.string.pumping_success_msg), null, null);
                    } else {
                        // On failure the screen stays open with the entered values, and
                        // isExitCalled stays false so another attempt can still exit.
                        NorleRaUtil.showSnackBar(mContext,true, mSwitchFragmentListener.getRootLayout(),BaseContext.getBaseContext().getString(R.string.pumping_error_msg), null, null);
                    }
                }

            });
        }
    }

    private void showCalender() {
        // The dialog always opens on today, not on the date shown in the label.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picked day becomes local midnight in mEpochValue. Only the formatted date
                // text is used later, when saveData re-parses it.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                Date date = calendar.getTime();
                mEpochValue = (int) (date.getTime() / 1000);
                mDateText.setText(NorleRaUtil.epochToDate(mEpochValue, new SimpleDateFormat(getResources().getString(R.string.tracker_date_enter_format), Locale.getDefault())));
            }
        }, year, month, day);
        // Capping the picker at the current moment keeps future days from being picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    private void showTimePicker() {
        Calendar mcurrentTime = Calendar.getInstance();
        // The time dialog opens at the current hour and minute and follows the device's 24-hour
        // setting.
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // Builds an unpadded "H:m" string; for example, 9:05 becomes "9:5", which the
                // HH:mm parser still reads as 09:05. Only the hour and minute of the parsed date
                // are formatted into the label.
                String usrInput = "" + hourOfDay + ":" + minuteOfHour;
                SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                Date date = null;
                try {
                    date = df.parse(usrInput);
                    SimpleDateFormat displayFormat = new SimpleDateFormat(getResources().getString(R.string.time_format_locale), Locale.getDefault());
                    String formattedString = displayFormat.format(date);
                    mTimeText.setText(formattedString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, hour, minute, DateFormat.is24HourFormat(mContext));
        timePickerDialog.show();
    }

    private void loadImage() {
        // Falls back to the bundled drawable when no stored bitmap is found for the selected
        // profile.
        Bitmap bitmap = NorleRaUtil.loadImageFromStorage(mSelectedProfile.toString());
        if (bitmap != null) {
            mProfileImage.setImageBitmap(bitmap);
        } else {
            mProfileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_growth_small));
        }
    }

    /**
     * Hides the keyboard for whichever of the three text fields has focus, checking notes first;
     * it does nothing when none of them is focused.
     */
    public void hideSoftKeyBoard() {
        if (mNotes.hasFocus()) {
            NorleRaUtil.hideSoftKeyboard(mNotes);
        } else if (mDurationMinView.hasFocus()) {
            NorleRaUtil.hideSoftKeyboard(mDurationMinView);
        } else if (mDurationSecView.hasFocus()) {
            NorleRaUtil.hideSoftKeyboard(mDurationSecView);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the ruler listeners when the view goes away, because they write into this
        // fragment's views and fields.
        if (mLeftQuantityView != null) {
            mLeftQuantityView.setValuePickerListener(null);
        }

        if (mRightQuantityView != null) {
            mRightQuantityView.setValuePickerListener(null);
        }
        super.onDestroyView();
    }
}
