/*
 * Reports whether the device declares Bluetooth Low Energy support, and returns false for a null
 * context without querying the package manager.
 */
package com.jalbebex.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class BLEUtil {

    public static boolean isSupportedBLE(Context context) {
        if (context == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();

        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

}
