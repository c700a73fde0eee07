package base.hubble;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.Date;

/**
 * Constants and helpers shared by the camera and sleep insight code.
 */
public class PublicDefineGlob {

    /** SSID prefixes of cameras in setup mode (their own Wi-Fi access point). */
    public static final String[] CAMERA_SSID_LIST = {"CameraHD-", "Camera-", "Orbit-", "BabyMonitor-"};

    public static String strip_colon_from_mac(String mac) {
        return mac == null ? null : mac.replace(":", "");
    }

    /** The time in the camera's zone; null when there is no time. */
    public static DateTime getTime(Date time, DateTimeZone zone) {
        if (time == null) {
            return null;
        }
        return new DateTime(time.getTime(), zone);
    }

    /** A server time (ISO, UTC) in zone; null if there is none or it can't be read. */
    public static DateTime getTime(String time, DateTimeZone zone) {
        try {
            return time == null ? null : new DateTime(time, zone);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Rounds to the nearest whole minute (30 s and more go up). */
    public static Date toNearestWholeMin(Date date) {
        long minute = 60_000L;
        return new Date((date.getTime() + minute / 2) / minute * minute);
    }
}
