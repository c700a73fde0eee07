package com.zenvivio.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): one connection record of the SDK's log, and the phone's details sent with it. */
public class LogPackage {
    public static String BLE_Version;
    public static boolean EnableBLE, HasNFC, HasTelephone;
    public static String Carrier;
    private static String sM2MVersion, sZenvivioVersion;

    public int db_id;
    public String app_id, cid, tag, sdk_ver, appVersion, appVersionCode, ip;
    public long connect_time, timestamp;
    public int error_code, p2pType, p2pMode, ping_time, spend_time, speedTime;
    public boolean HasWifi;

    public static String getM2MVersion() { return sM2MVersion; }
    public static void setM2MVersion(String version) { sM2MVersion = version; }
    public static String getZenvivioVersion() { return sZenvivioVersion; }
    public static void setZenvivioVersion(String version) { sZenvivioVersion = version; }

    public static JSONObject getDeviceJSON() throws JSONException {
        return new JSONObject().put("BLE_VERSION", BLE_Version).put("BLE", EnableBLE).put("NFC", HasNFC)
                .put("TELEPHONE", HasTelephone).put("CARRIER", Carrier).put("M2M_VERSION", sM2MVersion)
                .put("SDK_VERSION", sZenvivioVersion);
    }

    public JSONObject getM2MJSON() throws JSONException {
        return new JSONObject().put("APP_ID", app_id).put("CID", cid).put("CONNECT_TIME", connect_time)
                .put("ERROR_CODE", error_code).put("P2P_TYPE", p2pType).put("P2P_MODE", p2pMode)
                .put("PING_TIME", ping_time).put("SPEND_TIME", spend_time).put("SPEED_TIME", speedTime)
                .put("TIMESTAMP", timestamp).put("TAG", tag).put("SDK_VER", sdk_ver).put("APP_VERSION", appVersion)
                .put("APP_VERSION_CODE", appVersionCode).put("WIFI", HasWifi).put("IP", ip);
    }
}
