package com.jalbebex.file;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.jalbebex.HubbleApplication;

import com.jalbebex.framework.service.cloudclient.Config;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Where the app keeps its files: per user, in the app folder (HubbleApplication.getAppFolder)
 * and in the app's internal storage.
 */
public class FileService {
    private static final String RECORD_FOLDER = "records";
    private static final String VIDEO_FOLDER = "videos";

    /** The folder name of the logged-in user (the portal user id), "" before login. */
    public static String getUserFolder() {
        String user = HubbleApplication.AppConfig != null
                ? HubbleApplication.AppConfig.getString("string_PortalUsrId", null) : null;
        return user != null ? user : "";
    }

    /** Snapshots and clips of the logged-in user. */
    public static File getVideoFolder() {
        return mkdirs(new File(HubbleApplication.getAppFolder(), getUserFolder()));
    }

    /** Audio recordings, one folder per camera inside. */
    public static File getRecordFolder() {
        return mkdirs(new File(HubbleApplication.getAppFolder(), RECORD_FOLDER));
    }

    public static File getInternalAppFolder(Context context) {
        return mkdirs(context.getFilesDir());
    }

    public static File getInternalVideoFolder(Context context) {
        return mkdirs(new File(new File(context.getFilesDir(), VIDEO_FOLDER), getUserFolder()));
    }

    public static File getInternalRecordFolder(Context context) {
        return mkdirs(new File(new File(context.getFilesDir(), RECORD_FOLDER), getUserFolder()));
    }

    /** The file a downloaded event clip is kept in: "camera_eventCode[_part].mp4" (or .flv). */
    public static File getDownloadVideoFilePath(String deviceName, String eventCode, boolean isPart,
                                                int partIndex, boolean isMp4) {
        String name = deviceName + "_" + eventCode + (isPart ? "_" + partIndex : "") + (isMp4 ? ".mp4" : ".flv");
        return new File(getVideoFolder(), name);
    }

    /** A content link to the file that another app may be given to read (through the FileProvider). */
    public static Uri getFileUri(File file) {
        return FileProvider.getUriForFile(HubbleApplication.AppContext, "com.syvalia.fileprovider", file);
    }

    private static File mkdirs(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /** Downloads a file into memory in the background; the future holds its bytes. */
    public static ResponseFuture<byte[]> downloadFile(String url) {
        return Ion.with(HubbleApplication.AppContext).load(url).asByteArray();
    }

    /**
     * Uploads the data to the API server's speed-test endpoint, to time the upload; returns the
     * server's reply, or null when it could not be sent.
     */
    public static Response testUploadSpeed(byte[] data) {
        if (data == null) {
            return null;
        }
        String url = Config.getApiServerUrl() + "/v1/uploads/speed_test";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int status = connection.getResponseCode();
            byte[] body;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                body = in != null ? readAll(in) : new byte[0];
            }
            List<Header> headers = new ArrayList<>();
            String type = connection.getContentType();
            if (type != null) {
                headers.add(new Header("Content-Type", type));
            }
            return new Response(url, status, connection.getResponseMessage(), headers,
                    new TypedByteArray(type != null ? type : "application/octet-stream", body));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
