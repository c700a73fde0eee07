/*
 * Runs as a background job that writes troubleshooting text to a timestamped file in the app
 * folder and asks the cloud for an upload URL. It then uploads the file to that URL and deletes it
 * once the upload reports status 200. Control runs from onHandleWork to createAndUploadFile to
 * getUploadUrl, and uploadFile is called from inside the URL response listener. mDeviceManager is
 * shared by these steps but assigned only in onHandleWork, so that method must run first.
 */
package com.syvalia;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.GenericJobIntentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;
import com.jalbebex.framework.service.cloudclient.applog.pojo.request.AppLogUploadRequest;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.UploadUrlResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogUploadService extends GenericJobIntentService {
    public static final String JOB_APP_LOG_UPLOAD_SERVICE =
            "com.AppLogUploadService.LogUploadService";
    public static final String TROUBLESHOOTING_INFO = "INFO";
    public static final String MAC_ADDR = "MAC";
    private static final String TAG = "AppLogUploadService";
    /**
     * Fixed job ID passed with every enqueueWork call for this class, as the JobIntentService
     * queue expects one ID per service class.
     */
    private static final int APP_LOG_UPLOAD_SERVICE_ID = 0x120;
    private String mTroubleshootingStr;
    private String mMacAddress;
    private DeviceManager mDeviceManager;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AppLogUploadService.class, APP_LOG_UPLOAD_SERVICE_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Work runs only when the action matches JOB_APP_LOG_UPLOAD_SERVICE, ignoring case, and
        // the INFO extra is present; otherwise the intent is dropped without any log.
        if (intent != null && intent.getAction() != null) {
            if (JOB_APP_LOG_UPLOAD_SERVICE.compareToIgnoreCase(intent.getAction()) == 0) {
                mTroubleshootingStr = intent.getStringExtra(TROUBLESHOOTING_INFO);
                // The MAC extra may be absent; it is then null and appears as the text "null" in
                // the file name.
                mMacAddress = intent.getStringExtra(MAC_ADDR);

                if (mTroubleshootingStr != null) {
                    mDeviceManager = DeviceManager.getInstance(this);
                    Log.d(TAG, mTroubleshootingStr);
                    Log.d(TAG, String.valueOf(mMacAddress));
                    createAndUploadFile(mTroubleshootingStr);
                }
            }
        }
    }

    private void createAndUploadFile(String mTroubleshootingStr) {
        // The file name is the app folder, then the MAC extra, a dash, the timestamp and ".txt".
        // The timestamp is a four-digit year, month and day, a literal T, hours, minutes and
        // seconds, then a zone offset such as +0100.
        long millis = System.currentTimeMillis();
        Date date = new Date(millis);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");
        String timestamp = formatter.format(date);
        String filename = HubbleApplication.getAppFolder() + File.separator + mMacAddress + "-"
                + timestamp + ".txt";
        Log.d(TAG, "filename:" + filename);

        File file = new File(filename);
        Log.d(TAG, filename);

        PrintWriter printWriter = null;
        try {
            // PrintWriter creates or truncates the file. A FileNotFoundException, for example when
            // the app folder does not exist, is only printed, and no upload URL is requested.
            printWriter = new PrintWriter(file.getAbsolutePath());
            printWriter.write(mTroubleshootingStr);
            getUploadUrl(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    private void getUploadUrl(final File file) {

        // Uses the stored portal token, or an empty string when none is stored; the request
        // carries only the file's base name, not its full path.
        String accessToken = HubbleApplication.AppConfig.getString(
                "string_PortalToken", "");
        AppLogUploadRequest appLogUploadRequest = new AppLogUploadRequest(accessToken);
        appLogUploadRequest.setFilename(file.getName());

        mDeviceManager.getUploadAppLogUrl(appLogUploadRequest, new Response.Listener<UploadUrlResponse>() {
            @Override
            public void onResponse(UploadUrlResponse uploadUrlResponse) {
                // Only status 200 leads to the upload; any other status or a network error ends
                // the work with just a log line and leaves the file on disk.
                if (uploadUrlResponse.getStatus() == 200) {
                    String url = uploadUrlResponse.getData().getUrl();
                    Log.d(TAG, "url obtained");
                    uploadFile(url, file);
                } else {
                    Log.d(TAG, "error in getting upload URL");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in getting upload URL");
            }
        });
    }

    private void uploadFile(String url, final File file) {
        mDeviceManager.uploadFile(url, file, new Response.Listener<HubbleResponse>() {
                    @Override
                    public void onResponse(HubbleResponse uploadFileResponse) {
                        Log.d(TAG, "response:" + uploadFileResponse);
                        if (uploadFileResponse.getStatus() == 200) {
                            Log.d(TAG, "upload file success");
                            // The local file is removed only after a 200 upload response; failed
                            // uploads keep it in the app folder.
                            file.delete();
                        } else {
                            Log.d(TAG, "upload file failed");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "error in upload file");
                    }
                }
        );
    }
}
