/*
 * Opens a "know more" web page when the broadcast carries a non-empty tracker_know_more_url extra.
 */
package com.jalbebex.norlera.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.HubbleRemoteConfigUtil;

public class KnowMoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                String url = bundle.getString("tracker_know_more_url");
                // The extra acts only as a gate; the address that is opened is the remote-config
                // value stored under the same key.
                if (!TextUtils.isEmpty(url)) {
                    String baseUrl = HubbleRemoteConfigUtil.getInstance().getString("tracker_know_more_url");
                    Intent knowMoreIntent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is needed because the activity is started from the application's
                    // base context, not from an activity.
                    knowMoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    knowMoreIntent.setData(Uri.parse(baseUrl));
                    BaseContext.getBaseContext().startActivity(knowMoreIntent);
                }
            }
        }
    }
}
