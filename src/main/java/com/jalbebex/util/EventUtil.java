/*
 * Fetches an event's files and hands them to a callback set beforehand. downloadAndShareEventUtil
 * downloads each URL to a local file on a new thread. It then posts the list of saved files to
 * deliver on the activity's UI thread. deliver dismisses the dialog and carries out the action.
 * Files that failed to download are left out, and when none succeeded only the dialog is
 * dismissed. The callback field is read at delivery, so the callback set by then is the one used.
 */
package com.jalbebex.util;

import android.app.Activity;

import com.jalbebex.devcomm.Device;
import com.jalbebex.file.FileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches an event's files (its clip parts or its snapshot) and hands them to the event screen:
 * action 0 saves them in the gallery, 1 plays the clip, 2 shares them.
 */
public class EventUtil {

    public static final int ACTION_DOWNLOAD = 0;
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_SHARE = 2;
    /** The event share type of a snapshot; any other type is a clip. */
    public static final int SHARE_TYPE_IMAGE = 1;

    public interface IEventUtilCallBack {
        void onDismissDialog();

        void onShareFile(String[] uris);

        void onVideoPlay();

        void saveInMediaStorage(File file, boolean isVideo, boolean isJpeg);
    }

    private final Activity mActivity;
    private IEventUtilCallBack mCallBack;

    public EventUtil(Activity activity) {
        mActivity = activity;
    }

    public void setCallBack(IEventUtilCallBack callBack) {
        mCallBack = callBack;
    }

    public void downloadAndShareEventUtil(final List<String> urlList, final String eventCode, final int eventShareType,
                                          final int actionType, final Device device) {
        new Thread(() -> {
            boolean isImage = eventShareType == SHARE_TYPE_IMAGE;
            String name = device != null ? device.getProfile().getName() : "event";
            List<File> files = new ArrayList<>();
            // A null URL list counts as empty: the loop is skipped, but delivery still runs and
            // dismisses the dialog.
            for (int i = 0; urlList != null && i < urlList.size(); i++) {
                // A snapshot goes to the video folder as camera name, underscore, event code and
                // ".jpg". Clip parts get their paths from FileService, with the multi-part flag
                // set when there is more than one URL, and with the index i.
                File file = isImage ? new File(FileService.getVideoFolder(), name + "_" + eventCode + ".jpg")
                        : FileService.getDownloadVideoFilePath(name, eventCode, urlList.size() > 1, i, true);
                if (download(urlList.get(i), file)) files.add(file);
            }
            // Posting to the UI thread means every callback method runs on the activity's main
            // thread, not on the download thread.
            mActivity.runOnUiThread(() -> deliver(files, isImage, actionType));
        }).start();
    }

    private void deliver(List<File> files, boolean isImage, int actionType) {
        // With no callback set, the results are dropped and the downloaded files stay on disk.
        if (mCallBack == null) return;
        mCallBack.onDismissDialog();
        if (files.isEmpty()) return;
        // Share passes the absolute paths of all downloaded files, and play only signals. Any
        // other action, 0 included, saves each file, marked as a video or as a JPEG by the share
        // type.
        if (actionType == ACTION_SHARE) {
            String[] paths = new String[files.size()];
            for (int i = 0; i < paths.length; i++) paths[i] = files.get(i).getAbsolutePath();
            mCallBack.onShareFile(paths);
        } else if (actionType == ACTION_PLAY) {
            mCallBack.onVideoPlay();
        } else {
            for (File file : files) mCallBack.saveInMediaStorage(file, !isImage, isImage);
        }
    }

    /**
     * Returns true only when the server answered 200 and the whole body was copied. Another status
     * returns false before the file is opened. On any exception the partly written file is
     * deleted.
     */
    private static boolean download(String url, File file) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            try (InputStream in = http.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream; it returns 0 only for an empty buffer,
                // so stopping on 0 ends nothing early here.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }
}
