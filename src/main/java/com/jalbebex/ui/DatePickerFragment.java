/*
 * Shows a DatePickerDialog that starts on today in the camera's time zone and allows only days
 * from today back over the plan's days. newInstance stores the day count and zone ID in the
 * arguments, which onCreateDialog reads. A chosen date goes to the listener. mIsDialogOpen is a
 * flag the host sets and that the fragment clears on any dismissal.
 */
package com.jalbebex.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.TimeZone;

/** Picks a day from today back to the plan's number of days, in the camera's zone. */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public interface DatePickerFragmentInterface {
        /** month from 0 to 11. */
        void onDateChosen(int year, int month, int dayOfMonth);
    }

    private DatePickerFragmentInterface mListener;
    private boolean mIsDialogOpen;

    public static DatePickerFragment newInstance(int planDays, String timeZone) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("plan_days", planDays);
        args.putString("time_zone", timeZone);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(DatePickerFragmentInterface listener) {
        mListener = listener;
    }

    public boolean getIsDialogOpen() {
        return mIsDialogOpen;
    }

    public void setIsDialogOpen(boolean open) {
        mIsDialogOpen = open;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // java.util.TimeZone falls back to GMT for an ID it doesn't know.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone(requireArguments().getString("time_zone")));
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        // e.g. 7 plan days puts the lower bound 7*86400000 = 604,800,000 ms before now; the long
        // literal keeps plans over 24 days from overflowing int, and 0 days (also the default when
        // absent) leaves only today.
        dialog.getDatePicker().setMinDate(today.getTimeInMillis() - requireArguments().getInt("plan_days") * 86400000L);
        return dialog;
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
        if (mListener != null) {
            mListener.onDateChosen(year, month, dayOfMonth);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal (date set, cancel or back), so the host's flag never stays set
        // after the dialog is gone.
        mIsDialogOpen = false;
    }
}
