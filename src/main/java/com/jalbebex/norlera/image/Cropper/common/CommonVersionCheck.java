package com.jalbebex.norlera.image.Cropper.common;

import android.os.Build;

/*
This class is used for checking the android version.
 */
public class CommonVersionCheck {
    // It is used to check whether api version is at least 23 or not
    public static boolean isAtLeastM23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    // It is used to check whether api version is at least 29 or not
    public static boolean isAtLeastQ29 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
}
