package com.jalbebex.util;

/**
 * P2P settings of the app build.
 */
public class P2pSettingUtils {

    /** Whether this build streams over P2P; like P2pManager.hasP2pFeature, true for this app. */
    public static boolean hasP2pFeature() {
        return true;
    }
}
