package com.jalbebex.subscription;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syvalia.R;

/**
 * Tells the user that the camera's free trial has started and how many days it lasts.
 */
public class FreeTrialSuccessDialog extends AlertDialog {

    public FreeTrialSuccessDialog(Context context, int days) {
        super(context);
        setTitle(R.string.free_trial_success_title);
        setMessage(context.getString(R.string.free_trial_success_message, days));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> dismiss());
    }
}
