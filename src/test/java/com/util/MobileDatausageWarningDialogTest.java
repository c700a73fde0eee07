/*
 * Shows a fresh mobile-data warning dialog once for each of its three buttons and clicks that
 * button. Each time it checks that the dialog has closed, and at the end that the listener heard
 * every choice in button order.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The warning before streaming on mobile data: each choice reaches the caller and closes it. */
@RunWith(RobolectricTestRunner.class)
public class MobileDatausageWarningDialogTest {

    @Test
    public void eachChoiceIsReportedAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> choices = new ArrayList<>();
        MobileDatausageWarningDialog.MobileDatausageWarningOptionsListener listener =
                new MobileDatausageWarningDialog.MobileDatausageWarningOptionsListener() {
                    public void onWarningYes() { choices.add("yes"); }
                    public void onWarningYesAndDoNotAsk() { choices.add("dont_ask"); }
                    public void onWarningCancel() { choices.add("no"); }
                };
        // The order of this array fixes the order expected in choices: yes, yes-and-don't-ask,
        // then no.
        int[] buttons = {R.id.yes, R.id.yesanddontask, R.id.no};
        for (int id : buttons) {
            // A new dialog is made for each button, because the previous one has been closed by
            // its click, as the assert below requires.
            MobileDatausageWarningDialog dialog = new MobileDatausageWarningDialog(activity, listener);
            dialog.show();
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("yes", "dont_ask", "no"), choices);
    }
}
