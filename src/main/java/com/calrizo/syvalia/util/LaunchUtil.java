/*
 * Static startup helpers that read SecureConfig and act on it. setZaiusCustomerId sends a cached
 * analytics user id to the analytics manager when one is stored; otherwise, if a portal token
 * exists, it queues a background profile request. setTimeFormatFromSystemSetting saves the system
 * clock format into the same config.
 */
package com.calrizo.syvalia.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.sync.BackgroundJobIntentService;

public class LaunchUtil {
    private static final String TAG = "LaunchUtil";

    public static void setZaiusCustomerId(SecureConfig config, Context context) {
        String token = config.getString("string_PortalToken", null);
        String username = config.getString("string_PortalUsr", null);
        String userId = config.getString("string_PortalUsrId", null);
        // Passes only when an id key exists for the username or the user id, and the package-name
        // key also exists; a null username or user id turns into the text "null" inside the key.
        if ((config.check("string_UserNorverexId_" + username) || config.check("string_UserNorverexId_" + userId))
                && config.check("string_user_package_name")) {
            // The username key is tried first, and the user-id key is the fallback.
            String zaiusCustomerId = config.getString("string_UserNorverexId_" + username, null);
            if( null == zaiusCustomerId)
                zaiusCustomerId = config.getString("string_UserNorverexId_" + userId, null);
            if(null != zaiusCustomerId){
                HubbleApplication.getAnalyticsManager().trackUserID(zaiusCustomerId);
            }
        } else {
            // With no cached id and an empty or null token, nothing happens.
            if (!TextUtils.isEmpty(token)) {
                // get user profile
                Intent intent = new Intent(context, BackgroundJobIntentService.class);
                intent.setAction("com.BackgroundJobIntentService.GetUserProfile");
                // The application context is passed, so the queued work does not hold on to the
                // caller's context.
                BackgroundJobIntentService.enqueueWork(context.getApplicationContext(), intent);
            }
        }
    }

    public static void setTimeFormatFromSystemSetting(SecureConfig config) {
        // Stores 1 for 24-hour format and 0 for 12-hour, using the BaseContext rather than a
        // passed-in context.
        config.putInt("int_clockMode",
                    DateFormat.is24HourFormat(BaseContext.getBaseContext()) ? 1 : 0);

    }
}
