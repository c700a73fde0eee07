/*
 * Static helpers for setting up a device over Wi-Fi, with no shared mutable state beyond the
 * string constants. getSecurityType reduces an Android WifiConfiguration to WEP, WPA or OPEN, and
 * configureUrl turns a Configuration into a URL-encoded, fixed-layout setup string.
 * getWifiRouterList parses an XML list of networks: it positions a pull parser on the root, readWl
 * walks the root's children, readEntry handles each "w" element, readTag/readText pull element
 * text, and skip discards unknown subtrees. getBootStrapURL flattens a bootstrap response into an
 * "&key=value" fragment.
 */
package com.jalbebex.framework.common.util;

import android.net.wifi.WifiConfiguration;
import android.util.Xml;

import com.jalbebex.framework.device.Configuration;
import com.jalbebex.framework.service.cloudclient.bootstrap.pojo.response.BootStrapURLResponse;
import com.jalbebex.framework.service.connectivity.RemoteDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigureDeviceUtils {

    /**
     * EQUAL, AND, BLANK and HTTPS are the pieces getBootStrapURL joins. HTTPS is passed to
     * replaceAll as a regex, but it contains no metacharacters, so it matches literally.
     */
    private static final String EQUAL = "=";
    private static final String AND = "&";
    private static final String BLANK = "";
    private static final String HTTPS = "https://";

    /**
     * Query keys written by getBootStrapURL, one per response getter.
     */
    private static final String STUN_URL = "stunUrl";
    private static final String API_URL = "apiUrl";
    private static final String TALK_BACK_URL = "talkbackUrl";
    private static final String CS_URL = "csUrl";
    private static final String IDENTITY_URL = "identityUrl";
    private static final String UPLOAD_URL = "uploadUrl";
    private static final String PING_URL = "pingUrl";
    private static final String BOOT_STRAP_URL = "bootstrapUrl";
    private static final String ID = "id";
    private static final String MQTT_URL = "mqttUrl";
    private static final String NTP_URL = "ntpUrl";
    private static final String OTA_URL = "otaUrl";
    private static final String WOWZA_URL = "wowzaUrl";

    /**
     * WEP is tested before WPA, so a configuration with key management NONE, a WEP40 or WEP104
     * group cipher and also WPA_PSK reports WEP. NONE without any WEP cipher falls through to
     * OPEN.
     */
    public static Configuration.SecurityType getSecurityType(WifiConfiguration wifiConfiguration) {

        boolean isWep = wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE) && (
                wifiConfiguration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104)
                        || wifiConfiguration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40)
        );
        boolean isWPA = wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                || wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP);

        if (isWep) {
            return Configuration.SecurityType.WEP;
        } else if (isWPA) {
            return Configuration.SecurityType.WPA;

        } else {
            return Configuration.SecurityType.OPEN;
        }
    }

    /**
     * Layout example: WPA, SSID "home" (4 bytes), password "secret1" (7 chars) gives
     * "100"+"2"+"00"+"004"+"07"+"0000000"+"06"+"06"+"home"+"secret1"+"camera"+"000000" before
     * encoding. A null SSID or password throws NullPointerException.
     */
    public static String configureUrl(Configuration configuration) {
        String deviceId = "100";
        String security = "";
        String dhcpServerEnable = "00";
        // The SSID length counts bytes in the platform default charset, while the password length
        // counts chars, so they differ for non-ASCII text. The %03d and %02d widths are minimums:
        // an SSID over 999 bytes or a password over 99 chars widens the header.
        String ssidLength = String.format("%03d", configuration.getSsid().getBytes().length);
        String pwdLength = String.format("%02d", configuration.getPassWord().length());
        String defaultCameraChannel = String.format("%02d", 6);
        String defaultBaby = String.format("%02d", 6);
        final String defaultDeviceName = "camera";

        String camera_channel = defaultCameraChannel;
        String babyUnit = defaultBaby;
        String deviceName = defaultDeviceName;

        String deviceDetails = "";

        // Security codes are 1 for WEP and 0 for OPEN. Every other type, including WPA, becomes 2.
        if (configuration.getSecurityType() == Configuration.SecurityType.WEP) {
            security = "1";
        } else if (configuration.getSecurityType() == Configuration.SecurityType.OPEN) {
            security = "0";
        } else {
            security = "2";
        }

        // Fixed-layout setup string: header fields, lengths, then SSID, password and device name
        deviceDetails =
                deviceId
                + security
                + dhcpServerEnable
                + ssidLength
                + pwdLength
                + "0000000"
                + camera_channel
                + babyUnit
                + configuration.getSsid()
                + configuration.getPassWord()
                + deviceName
                + "000000";

        // URLEncoder turns spaces into '+' and percent-encodes other reserved bytes as UTF-8.
        // UTF-8 is a charset every Java platform must support, so the unencoded fallback below is
        // reached only if that guarantee fails.
        try {
            return URLEncoder.encode(deviceDetails, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return deviceDetails;
    }

    /**
     * The result can be handed to getWifiRouterList. It is null only when UTF-8 encoding throws.
     */
    public static InputStream stringToInputStream(String string) {
        try {
            return new ByteArrayInputStream(string.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects a root "wl" element whose "w" children hold "s" and "a" elements. The finally block
     * closes the stream even when parsing throws. A null stream fails on setInput, and the finally
     * block then throws NullPointerException from close. A null encoding lets the parser detect it
     * from the input. nextTag moves to the root start tag and throws if non-whitespace text comes
     * first.
     */
    public static List<RemoteDevice> getWifiRouterList(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readWl(parser);
        } finally {
            in.close();
        }
    }

    /**
     * Works only when the parser sits on the start tag of name. It leaves the parser on the
     * matching end tag, which readEntry's loop needs so that its next() moves past this element. A
     * mismatch raises XmlPullParserException.
     */
    private static String readTag(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, name);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, name);
        return text;
    }

    /**
     * For an empty element such as <s></s>, next() returns END_TAG, so the result is "" and the
     * parser is already on the end tag that readTag requires. With text, nextTag advances to that
     * end tag. A nested element instead of text makes readTag's END_TAG check fail.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Depth counting consumes one whole subtree. For <x><y/></x>, starting on x: start y makes
     * depth 2, end y makes 1, end x makes 0. The parser is left on x's end tag, so the caller's
     * loop continues with the next sibling.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * "s" becomes the address and "a" the security type, stored as the raw text. A repeated tag
     * overwrites the earlier value, and a missing tag leaves the RemoteDevice default.
     */
    private static RemoteDevice readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "w");
        RemoteDevice remoteDevice = new RemoteDevice();
        // The first END_TAG seen here is </w>, because readTag and skip consume each child through
        // its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("s")) {
                remoteDevice.setAddress(readTag(parser, "s"));
            } else if (name.equals("a")) {
                remoteDevice.setSecurityType(readTag(parser, "a"));
            } else {
                skip(parser);
            }
        }
        return remoteDevice;
    }

    /**
     * Entries keep document order, and an empty <wl/> yields an empty list. Only direct "w"
     * children count, and deeper ones are skipped whole.
     */
    private static List<RemoteDevice> readWl(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "wl");
        List<RemoteDevice> remoteDevices = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("w")) {
                remoteDevices.add(readEntry(parser));
            } else {
                skip(parser);
            }
        }

        return remoteDevices;
    }

    public static String getBootStrapURL(BootStrapURLResponse bootStrapURLResponse) {
        StringBuilder stringBuilder = new StringBuilder();

        if (bootStrapURLResponse != null) {
            if (bootStrapURLResponse.getStunURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(STUN_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getStunURL().replaceAll(HTTPS, BLANK));
            }

            if (bootStrapURLResponse.getApiURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(API_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getApiURL().replaceAll(HTTPS, BLANK));
            }

            if (bootStrapURLResponse.getTalkbackURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(TALK_BACK_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getTalkbackURL().replaceAll(HTTPS, BLANK));
            }

            if (bootStrapURLResponse.getCSURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(CS_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getCSURL().replaceAll(HTTPS, BLANK));
            }

            if (bootStrapURLResponse.getIdentityURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(IDENTITY_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getIdentityURL().replaceAll(HTTPS, BLANK));
            }

            if (bootStrapURLResponse.getUploadURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(UPLOAD_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getUploadURL().replaceAll(HTTPS, BLANK));
            }

            if (bootStrapURLResponse.getPingURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(PING_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getPingURL().replaceAll(HTTPS, BLANK));
            }

            if (bootStrapURLResponse.getBootStrapURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(BOOT_STRAP_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getBootStrapURL().replaceAll(HTTPS, BLANK));
            }

            if (bootStrapURLResponse.getMqttURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(MQTT_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getMqttURL().replaceAll(HTTPS, BLANK));
            }

            if (bootStrapURLResponse.getWowzaURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(WOWZA_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getWowzaURL().replaceAll(HTTPS, BLANK));
            }

            if (bootStrapURLResponse.getNtpURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(NTP_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getNtpURL().replaceAll(HTTPS, BLANK));
            }

            if (bootStrapURLResponse.getOtaURL() != null) {
                stringBuilder.append(AND);
                stringBuilder.append(OTA_URL);
                stringBuilder.append(EQUAL);
                stringBuilder.append(bootStrapURLResponse.getOtaURL().replaceAll(HTTPS, BLANK));
            }
        }

        // Callers append this fragment as is, so its leading "&" assumes something already
        // precedes it.
        return stringBuilder.toString();
    }
}
