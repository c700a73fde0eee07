/*
 * Maps a device UDID to a model constant by its prefix.
 */
package com.syvalia;

public class CameraModel {

    public static final int MODEL_UNKNOWN = -1;

    public static final int MODEL_66 = 1;
    private static final String MODEL_66_STR  = "010066";

    public static final int MODEL_83 = 2;
    private static final String MODEL_83_STR = "010083";

    public CameraModel() {

    }

    /**
     * Checks the 66 prefix first, then 83, and returns MODEL_UNKNOWN for anything else; a null
     * udid throws NullPointerException.
     */
    public static int getCameraModelFromUDID(String udid) {

        if(udid.startsWith(MODEL_66_STR)) {
            return MODEL_66;
        } else if(udid.startsWith(MODEL_83_STR)) {
            return MODEL_83;
        } else {
            return MODEL_UNKNOWN;
        }
    }
}
