package com.jalbebex.file;

import android.content.Context;
import android.net.Uri;

import com.jalbebex.HubbleApplication;

import java.io.File;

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

    public static Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }

    private static File mkdirs(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
