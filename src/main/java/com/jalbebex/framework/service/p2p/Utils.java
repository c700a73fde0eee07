package com.jalbebex.framework.service.p2p;

/** Helpers of the P2P session. */
public class Utils {

    /** Whether a new session starts in preview (JPEG) mode before the full stream; not in this app. */
    public static boolean supportPreviewMode() {
        return false;
    }

    /**
     * The value of key in a camera reply of the form "key=v&sip=v&sp=v" (items split by '&' or
     * ','), or defaultValue when the key is absent.
     */
    public static String getValueFromString(String source, String key, String defaultValue) {
        if (source == null || key == null) {
            return defaultValue;
        }
        for (String item : source.split("[&,]")) {
            String trimmed = item.trim();
            if (trimmed.startsWith(key + "=")) {
                return trimmed.substring(key.length() + 1);
            }
        }
        return defaultValue;
    }
}
