package com.jalbebex.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog builder: a plain AlertDialog.Builder that the subscription screens use
 * for their notices.
 */
public class HubbleAlertDialog extends AlertDialog.Builder {

    public HubbleAlertDialog(Context context) {
        super(context);
    }
}
