/*
 * Builds the User-Agent header value from a string resource, the app's version name and the device
 * model.
 */
package com.jalbebex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.syvalia.R;

public class FlavourUtil {

    public static String getUserAgentHeader(Context ctx) {
        String userAgent = ctx.getString(R.string.user_agent);
//      get the app version name
        try {
            String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            // For example, base "App", version 2.3.1 and model Pixel 7 give "App/2.3.1/Pixel 7".
            userAgent = userAgent + "/" + version + "/" + Build.MODEL;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the bare resource string is returned.
            e.printStackTrace();
        }
        return userAgent;
    }
}
