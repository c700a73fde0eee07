package com.calrizo.syvalia.util;

/**
 * Motion detection types of the cameras: plain motion detection (MD) and the two video analysis
 * types (BSC, BSD), and which cameras offer a choice between them.
 */
public final class NotificationSettingUtils {

    private static final String[] MOTION_DETECTION_TYPES = {"", "MD", "BSC", "BSD"};

    private NotificationSettingUtils() {
    }

    /**
     * Whether the camera offers the choice of motion detection types. None of the models this app
     * knows does, so every camera uses plain motion detection.
     */
    public static boolean supportMultiMotionTypes(String modelId, String firmwareVersion) {
        return false;
    }

    /** Whether the camera offers motion detection by its PIR sensor beside the video types; none does. */
    public static boolean supportMultiMotionTypesPIR(String modelId, String firmwareVersion) {
        return false;
    }

    /** 1 for "md", 2 for "bsc", 3 for "bsd" (any case), 0 for anything else (off). */
    public static int getMotionDetectionTypeIndex(String type) {
        for (int i = 1; i < MOTION_DETECTION_TYPES.length; i++) {
            if (MOTION_DETECTION_TYPES[i].equalsIgnoreCase(type)) {
                return i;
            }
        }
        return 0;
    }

    /** The type of an index from getMotionDetectionTypeIndex; "" for 0 or an unknown index. */
    public static String getMotionDetectionType(int index) {
        return index > 0 && index < MOTION_DETECTION_TYPES.length ? MOTION_DETECTION_TYPES[index] : "";
    }
}
