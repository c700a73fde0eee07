/*
 * Builds the month picker with an initial month of 11 and a permitted range of months 3 to 6 in
 * years 2025 to 2026. It then checks that the month wheel was pulled to 6 and that OK hands 6 and
 * 2026 to the listener.
 */
package com.jalbebex.ui.monthpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MonthPickerDialogTest {

    /** A month outside the range moves to its nearest end; OK tells the month and year picked. */
    @Test
    public void picksAMonthWithinTheRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The lambda cannot assign locals, so the listener writes month and year into this array.
        int[] picked = new int[2];
        new MonthPickerDialog.Builder(activity, (month, year) -> {
            picked[0] = month;
            picked[1] = year;
        }, 2026, 11).setMonthAndYearRange(3, 6, 2025, 2026).build().show();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ViewGroup pickers = dialog.findViewById(android.R.id.custom);
        while (!(pickers.getChildAt(0) instanceof NumberPicker)) pickers = (ViewGroup) pickers.getChildAt(0);
        // Following first children down from the custom frame stops at the group whose first child
        // is a NumberPicker, and that first picker is the month wheel.
        NumberPicker month = (NumberPicker) pickers.getChildAt(0);
        assertEquals(6, month.getValue());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, picked[0]);
        assertEquals(2026, picked[1]);
    }
}
