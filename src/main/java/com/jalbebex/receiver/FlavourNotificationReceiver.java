/*
 * Abstract broadcast receiver whose onReceive is empty, so any broadcast reaching it, or a
 * subclass that doesn't override it, is ignored.
 */
package com.jalbebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class FlavourNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = FlavourNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
