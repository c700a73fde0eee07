/*
 * Wraps one gateway reached by IP and routes text commands to it either over the TLS-PSK channel
 * held in a SecureDevice or over plain HTTP GET. isSupportTLS picks the route on each call. It
 * first consults SharedPreferences flags keyed by the device's regId and firmware version, and
 * otherwise falls back to the SecureDevice's in-memory support flag. performTestBlock learns the
 * regId from a get_udid reply and persists both flags, so later instances built with the same
 * regId and firmware take the TLS route without retesting. Replies are returned raw or with their
 * "command: " prefix stripped, and null signals failure.
 */
package com.jalbebex.tls;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

public class LocalDevice {
  private static final boolean DEBUG = false;
  private static final String TAG = LocalDevice.class.getSimpleName();
  /**
   * Prefixes of the two preference keys; each key is completed with "_" + regId + "_" + fwVersion.
   */
  private static final String IS_TLS_SUPPORT_PREFIX = "is_tls_support";
  private static final String IS_REG_ID_TEST_PREFIX = "is_reg_id_test";
  public static final String HTTP_PORT = "80";
  public static final String TLS_PORT = "4433";
  public static final String TCP_PORT = "4434";
  public static final long SOCKET_TIME_WAIT = 1500;
  /**
   * Backed by the private "tls_config" file, which every instance in the app uses, so flags
   * written by one instance are read by others that build the same keys.
   */
  private SharedPreferences sharedPreferences;

  private String gatewayIp;

  private String regId;
  private String fwVersion;
  /**
   * Both keys stay null until a non-null regId is known; isSupportTLS reads them only after
   * checking that regId is non-empty.
   */
  private String isRegIdTestKey;
  private String isTlsSupportKey;

  private String tlsPort;
  private String tcpPort;
  private String httpPort;
    private Context context;

  private SecureDevice secureDevice;

  /**
   * Without a regId the preference keys stay null, so TLS use depends only on the SecureDevice
   * flag set by a test; the SecureDevice gets no psk and therefore sends through sendDef.
   */
  public LocalDevice(Context context, String ip) {
    sharedPreferences = context.getSharedPreferences("tls_config", Context.MODE_PRIVATE);
    this.gatewayIp = ip;
    httpPort = HTTP_PORT;
    tlsPort = TLS_PORT;
    tcpPort = TCP_PORT;
    this.context = context;
    secureDevice = new SecureDevice(ip, tlsPort, tcpPort);
  }

  public LocalDevice(Context context,String ip, String regId, String fwVersion) {
    sharedPreferences = context.getSharedPreferences("tls_config", Context.MODE_PRIVATE);
    this.gatewayIp = ip;
    httpPort = HTTP_PORT;
    tlsPort = TLS_PORT;
    tcpPort = TCP_PORT;
    this.regId = regId;
    this.fwVersion = fwVersion;
    this.context = context;

    // Example: regId "A1" and fwVersion "2.0" give "is_reg_id_test_A1_2.0" and
    // "is_tls_support_A1_2.0"; a null fwVersion is concatenated as the text "null".
    if(regId != null){
      isRegIdTestKey = IS_REG_ID_TEST_PREFIX + "_" + regId + "_" + fwVersion;
      isTlsSupportKey = IS_TLS_SUPPORT_PREFIX + "_" + regId + "_" + fwVersion;
    }

    secureDevice = new SecureDevice(ip, tlsPort, tcpPort);
  }

  public LocalDevice(Context context,String ip, String regId, String fwVersion, String psk, String pskId) {
    sharedPreferences = context.getSharedPreferences("tls_config", Context.MODE_PRIVATE);
    this.gatewayIp = ip;
    httpPort = HTTP_PORT;
    tlsPort = TLS_PORT;
    tcpPort = TCP_PORT;
    this.regId = regId;
    this.fwVersion = fwVersion;
    this.context = context;

    if(regId != null){
      isRegIdTestKey = IS_REG_ID_TEST_PREFIX + "_" + regId + "_" + fwVersion;
      isTlsSupportKey = IS_TLS_SUPPORT_PREFIX + "_" + regId + "_" + fwVersion;
    }

    // Passing a psk makes SecureDevice try the TCP port first and then the TLS port.
    secureDevice = new SecureDevice(ip, tlsPort, tcpPort, psk, pskId);
  }

  /**
   * Same as the psk constructor, but the caller-supplied TCP port replaces TCP_PORT for both this
   * object and its SecureDevice.
   */
  public LocalDevice(Context context,String ip, String regId, String tcpPort, String fwVersion, String psk, String pskId, boolean isSupportTCPTLSNeo) {
    sharedPreferences = context.getSharedPreferences("tls_config", Context.MODE_PRIVATE);
    this.gatewayIp = ip;
    httpPort = HTTP_PORT;
    tlsPort = TLS_PORT;
    this.tcpPort = tcpPort;
    this.regId = regId;
    this.fwVersion = fwVersion;
    this.context = context;
    if(regId != null){
      isRegIdTestKey = IS_REG_ID_TEST_PREFIX + "_" + regId + "_" + fwVersion;
      isTlsSupportKey = IS_TLS_SUPPORT_PREFIX + "_" + regId + "_" + fwVersion;
    }
    secureDevice = new SecureDevice(ip, tlsPort, tcpPort, psk, pskId);
  }


  /**
   * Updates both the HTTP target and the SecureDevice so the two routes keep addressing the same
   * host.
   */
  public void setDeviceIp(String ip) {
    gatewayIp = ip;
    secureDevice.setIp(ip);
  }

  public String getDeviceIp() {
    return gatewayIp;
  }

  public boolean isSameDeviceIp(String ip) {
    return gatewayIp.equalsIgnoreCase(ip);
  }

  /**
   * Runs the asynchronous get_udid test only when a regId is known and its test flag is not yet
   * stored. On success, the callback replaces regId and its keys on the executor thread but writes
   * no preference flags.
   */
  public void performTest() {
    if(regId != null) {
      if (!sharedPreferences.getBoolean(isRegIdTestKey, false)) {
        secureDevice.performTest(new SecureDevice.TLSTestCallback() {
          @Override
          public void onDone(boolean isSupported, String regId) {
            if (isSupported) {
              setRegId(regId);
            }
          }
        });
      } else {
        boolean isSecure = sharedPreferences.getBoolean(isTlsSupportKey, false);
      }
    }
  }

  /**
   * Blocking test on the calling thread. The SecureDevice updates its in-memory flag either way,
   * and a successful reply containing get_udid also persists the flags under the newly derived
   * keys.
   */
  public TLSResponse performTestBlock() {
    TLSResponse res = secureDevice.performTestBlock();

    if(res != null && res.getCode() == TLSPSK.SUCCESS && res.getResponse() != null && res.getResponse().contains("get_udid")) {
      // Example: reply "get_udid: A1" sets regId to "A1"; setRegId runs first so that
      // setSupportTLS writes under the updated keys.
      setRegId(res.getResponse().replace("get_udid: ", ""));
      setSupportTLS();
    }

    return res;
  }

  public String getUuid() throws ConnectException {
    return sendCommandAndGetValue("action=command&command=get_udid");
  }

  public String getFwVersion() throws SocketException {
      return sendCommandAndGetValue("action=command&command=get_version");
  }

  /**
   * Derives the reply prefix from the command: "action=command&command=get_version" gives key
   * "get_version", and reply "get_version: 2.0" becomes "2.0". A reply without that prefix is
   * returned unchanged.
   */
  public String sendCommandAndGetValue(String command){
    String key = command.replace("action=command&command=", "");

    String val = sendCommandAndGetResponse(command);
    if(val != null) {
      val = val.replace(key + ": ", "");
    }
    return val;
  }

  public String sendCommandAndGetValue(String command, int timeout){
    String key = command.replace("action=command&command=", "");
    String val = sendCommandAndGetResponse(command, timeout);
    if(val != null) {
      val = val.replace(key + ": ", "");
    }
    return val;
  }

  public String sendCommandAndGetResponse(String command){
    // Default HTTP connect and read timeout of 20000 ms.
    return sendCommandAndGetResponse(command, 20000);
  }

  /**
   * The timeout applies only on the HTTP route; the TLS route uses the SecureDevice's own
   * transport. Returns null for a non-success TLS code, a non-2xx HTTP status or an IOException.
   */
  public String sendCommandAndGetResponse(String command, int timeout){
    if (isSupportTLS()) {
      Log.d(TAG, "sendCommandAndGetResponse  TLS ");
      TLSResponse resp = secureDevice.sendCommand(command);
      if (resp != null && resp.getCode() == TLSPSK.SUCCESS) {
        return resp.getResponse();
      }
    } else {
      Log.d(TAG, "sendCommandAndGetResponse  HTTP ");
      try {
        String url = "http://" + gatewayIp + "/?" + command;
        return httpGet(url, timeout);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  /**
   * Like sendCommandAndGetResponse, but the HTTP route targets the given address instead of the
   * stored one; the TLS route still uses the SecureDevice's own IP.
   */
  public String sendCommandAndGetResponseNEO(String gatewayIp, String command, int timeout){
    if (isSupportTLS()) {
      TLSResponse resp = secureDevice.sendCommand(command);
      if (resp != null && resp.getCode() == TLSPSK.SUCCESS) {
        return resp.getResponse();
      }
    } else {
      try {
        String url = "http://" + gatewayIp + "/?" + command;
        return httpGet(url, timeout);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }


  /**
   * The persisted flags decide only when both are true for the current regId and firmware.
   * Otherwise the answer is whatever the last SecureDevice test or setSupportTLSPSK left in
   * memory, false by default.
   */
  public boolean isSupportTLS() {
    if (!TextUtils.isEmpty(regId) && sharedPreferences.getBoolean(isRegIdTestKey, false)
        && sharedPreferences.getBoolean(isTlsSupportKey, false)) {
      return true;
    }

    return secureDevice.isSupportTLSPSK();
  }

  public SecureDevice getSecureDevice() {
    return secureDevice;
  }

  /**
   * Reads the whole body of a 2xx reply with the platform default charset, joining lines with no
   * separators, and returns null for any other status; the connection is disconnected in every
   * case.
   */
  public String httpGet(String url, int timeout) throws IOException {
    URL requestUrl = new URL(url);
    long startT = System.currentTimeMillis();

    HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());

    try {
      con.setConnectTimeout(timeout);
      con.setReadTimeout(timeout);

      int responseCode =  con.getResponseCode();
      // Example: 204 falls in 200..299 and is read, giving an empty string if there is no body;
      // 301 or 404 returns null.
      if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) { //success
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();

        try {
          while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
          }
        } finally {
          in.close();
        }

        return response.toString();
      } else {
        return null;
      }
    } finally {
      con.disconnect();
    }
  }

  /**
   * Null or empty ids are ignored, leaving regId and both keys as they were.
   */
  private void setRegId(String regId) {
    if(!TextUtils.isEmpty(regId)) {
      this.regId = regId;
      this.isRegIdTestKey = IS_REG_ID_TEST_PREFIX + "_" + this.regId + "_" + fwVersion;
      this.isTlsSupportKey = IS_TLS_SUPPORT_PREFIX + "_" + this.regId + "_" + fwVersion;
    }
  }

  /**
   * apply writes to disk asynchronously, but the in-memory SharedPreferences sees the values at
   * once.
   */
  private void setSupportTLS(){
    if(!TextUtils.isEmpty(regId)) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean(isRegIdTestKey, true);
      editor.putBoolean(isTlsSupportKey, true);
      editor.apply();
    }
  }
}
