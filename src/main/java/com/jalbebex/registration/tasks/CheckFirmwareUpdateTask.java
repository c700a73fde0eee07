/*
 * Checks one camera's firmware off the main thread and passes each stage to an
 * IAsyncTaskCommonHandler, whose onPreExecute, onPostExecute and onCancelled mirror the task's
 * own. doInBackground gets model-specific URLs from FirmwareInfoFactory, reads the first line of
 * the OTA server's reply as the newest version and compares it with the current one through
 * Util.isThisVersionGreaterThan. The result is typed Object because it is either a
 * CheckFirmwareUpdateResult or the Exception that stopped the check, so the handler must test its
 * type.
 */
package com.jalbebex.registration.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import base.hubble.IAsyncTaskCommonHandler;

import com.google.gson.Gson;
import com.jalbebex.devcomm.Device;
import com.jalbebex.firmware.FirmwareInfo;
import com.jalbebex.firmware.FirmwareInfoFactory;
import com.jalbebex.framework.service.cloudclient.bootstrap.pojo.response.BootStrapURLResponse;
import com.jalbebex.registration.Util;
import com.jalbebex.util.AppSharedPrefUtil;
import com.jalbebex.util.FlavourEndPoint;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Asks the OTA server (named by the bootstrap response) for the newest firmware of a camera
 * model and hands the handler a {@link CheckFirmwareUpdateResult}, or an Exception when the model
 * is unknown or the server cannot be read.
 */
public class CheckFirmwareUpdateTask extends AsyncTask<Void, Void, Object> {
    private static final String TAG = "CheckFirmwareUpdateTask";

    private final String regId;
    private final String currentFirmware;
    private final String modelId;
    private final IAsyncTaskCommonHandler handler;
    private final boolean useDevOta;

    /** The api key, device and last flag are taken for the caller's sake: the check needs none. */
    public CheckFirmwareUpdateTask(String apiKey, String regId, String currentFirmware, String modelId,
                                   Device device, IAsyncTaskCommonHandler handler, boolean useDevOta,
                                   boolean fromSetup) {
        this.regId = regId;
        this.currentFirmware = currentFirmware;
        this.modelId = modelId;
        this.handler = handler;
        this.useDevOta = useDevOta;
    }

    @Override
    protected void onPreExecute() {
        handler.onPreExecute();
    }

    @Override
    protected Object doInBackground(Void... voids) {
        // A null model skips the factory, and the factory may return null for a model it does not
        // know; both cases become an IllegalArgumentException result instead of a throw.
        FirmwareInfo info = modelId == null ? null
                : new FirmwareInfoFactory().getFirmwareInfo(modelId, currentFirmware, useDevOta);
        if (info == null) {
            return new IllegalArgumentException("No firmware information for model " + modelId);
        }
        // Read on every run, so a bootstrap response stored after start-up is used by the next
        // check.
        String otaServer = getOtaServerUrl();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getCheckOTAUrl(otaServer)).openConnection();
            // Both phases time out after 15 s, so a silent server ends the check with an exception
            // result instead of holding the task.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            String newest;
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
                // An empty reply gives "", which the version compare reads as 0, so it never
                // counts as newer than a current version above 0.
                newest = scanner.hasNextLine() ? scanner.nextLine().trim() : "";
            }
            // An equal or older version gives a result with no new version, so
            // isHaveNewFirmwareVersion() is false. Example: "01.17.32" against "01.17.30" compares
            // 1=1, 17=17, then 32>30, so the update result is built.
            if (!Util.isThisVersionGreaterThan(newest, currentFirmware)) {
                return new CheckFirmwareUpdateResult(currentFirmware, null, null, null);
            }
            return new CheckFirmwareUpdateResult(currentFirmware, newest,
                    info.getFwBinaryUrl(otaServer, newest), info.getFwSignatureUrl(otaServer, newest));
        } catch (Exception e) {
            Log.e(TAG, "firmware check of " + regId + " failed: " + e);
            // The exception is returned, not thrown, so it reaches onPostExecute like any result.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handler.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        handler.onCancelled();
    }

    private static String getOtaServerUrl() {
        // This key holds the JSON that Util.getBootStrapURL saves; without it, or without an OTA
        // URL in it, the production OTA URL is used.
        String cached = AppSharedPrefUtil.getInstance().getString("bootstrap_url_response", null);
        if (cached != null) {
            BootStrapURLResponse response = new Gson().fromJson(cached, BootStrapURLResponse.class);
            if (response != null && !TextUtils.isEmpty(response.getOtaURL())) {
                return response.getOtaURL();
            }
        }
        return FlavourEndPoint.PRODUCTION_OTA_URL;
    }
}
