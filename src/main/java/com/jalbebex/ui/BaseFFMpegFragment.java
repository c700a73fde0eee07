/*
 * Converts a batch of shared files one at a time with FFMpeg into watermarked copies, then sends
 * all results in a single multi-file share and deletes the originals in the background.
 * shareFile(list) resets the batch and starts the first item. Each asynchronous conversion reports
 * back through onConversionCompleted or onError, which count the item finished and call
 * shareFile() again to start the next. Items settled at once (passed through, already converted or
 * failed) also count as finished and make shareFile() move on immediately. Subclasses supply
 * showProgressView, and the fragment tracks whether its state has been saved.
 */
package com.jalbebex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.common.eventbus.Subscribe;
import com.jalbebex.events.MessageEvent;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseFFMpegFragment extends Fragment implements FFMpeg.IFFMpegListener {

    private static final String TAG = "BaseFFMpegFragment";

    private FFMpeg mFFMpeg;

    /**
     * mShareFileList holds the batch in order, mConvertFileList the paths to send, and
     * mOldFileList the sources to delete once sending starts.
     */
    private ArrayList<String> mConvertFileList;
    private ArrayList<String> mShareFileList;
    private ArrayList<String> mOldFileList;

    /**
     * numberOfSharedFile is the batch size and numberOfConvertFile counts items finished by any
     * route; the batch is sent when the two match.
     */
    private int numberOfSharedFile = 0;
    private int numberOfConvertFile = 0;

    /**
     * Index of the next batch item for conversionFile to take.
     */
    private int mSharedFileConvertCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initializing ffmpeg instance to convert image
        try {
            mFFMpeg = new FFMpeg();
            mFFMpeg.setListener(this);
        } catch (FFMpegException e) {
            // On failure mFFMpeg stays null, and conversionFile then counts video and image items
            // as finished without adding them to the share list.
            Log.e(TAG, "Error when initializing ffmpeg: " + e.getMessage());
        }

        mShareFileList = new ArrayList<>();
        mConvertFileList = new ArrayList<>();
        mOldFileList = new ArrayList<>();

        // Registered here and unregistered in onDestroy, so events arrive only between those two
        // calls.
        EventBus.getDefault().register(this);
    }

    /**
     * True from onSaveInstanceState until the next onStart or onResume, letting subclasses tell
     * whether state has been saved.
     */
    protected boolean savedInstanceStateDone = false;

    @Override
    public void onStart() {
        super.onStart();
        savedInstanceStateDone = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        savedInstanceStateDone = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedInstanceStateDone = true;
    }

    protected boolean isSavedInstanceStateDone() {
        return savedInstanceStateDone;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(MessageEvent messageEvent) {
        // Only event code 1009 triggers deletion of the queued source files.
        if (null != messageEvent && 1009 == messageEvent.getEventCode()) {
            deleteFileAfterConversion(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConversionCompleted(String outputFileName) {
        numberOfConvertFile++;
        shareFile();
    }

    @Override
    public void onConversionStarted() {

    }

    @Override
    public void onError(int errorcode) {
        // The source of a failed conversion has no watermarked copy, so it is not deleted.
        if (!mOldFileList.isEmpty()) {
            mOldFileList.remove(mOldFileList.size() - 1);
        }
        numberOfConvertFile++;
        shareFile();
    }

    private void shareFile() {
        // A detached fragment abandons the batch: queued sources are deleted and nothing is
        // shared.
        if (!isAdded()) {
            deleteFileAfterConversion(true);
            return;
        }

        // The screen is kept on while converting. The flag is cleared once the batch has
        // finished.
        if (null != getActivity() && null != getActivity().getWindow()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && getActivity().getWindow() != null)
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
        // Example for a.txt, b_p.mp4 and c.jpg: a.txt is added as is and counted (1), and b_p.mp4
        // starts converting. Its completion makes 2 and starts c.jpg, whose completion makes 3,
        // equal to the batch size. Then a.txt, b_w.mp4 and c_w.jpg are sent, and b_p.mp4 and c.jpg
        // are deleted.
        if (numberOfConvertFile == numberOfSharedFile) {
            if (mConvertFileList != null && mConvertFileList.size() > 0) {
                ArrayList<Uri> convertedFileUriList = new ArrayList<>();
                for (String filePath : mConvertFileList) {
                    File file = new File(filePath);
                    // Only outputs that exist on disk are shared, so an entry whose conversion
                    // produced no file is dropped here; the authority must match the FileProvider
                    // declared for the app.
                    if (file.exists() && null != getContext())
                        convertedFileUriList.add(FileProvider.getUriForFile(getContext().getApplicationContext(),
                                "com.syvalia.fileprovider",
                                file));
                }
                if (null != convertedFileUriList && convertedFileUriList.size() > 0) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("*/*");
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, convertedFileUriList);
                    // Started on the activity, so the result for request code 1017 goes to the
                    // activity's onActivityResult rather than this fragment's.
                    if (getActivity() != null)
                        getActivity().startActivityForResult(shareIntent, 1017);
                    // The list is copied and cleared before the thread starts, so the background
                    // deletion works on its own copy and never touches sources a new batch adds to
                    // mOldFileList.
                    final ArrayList<String> oldFileList = new ArrayList<>(mOldFileList);
                    mOldFileList.clear();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (String filePath : oldFileList) {
                                File file = new File(filePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    });
                    thread.start();
                }
            }
            if (null != getActivity() && null != getActivity().getWindow())
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity().getWindow() != null)
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            showProgressView(false);
        } else {
            if (numberOfConvertFile < numberOfSharedFile) {
                // conversionFile returns false when the item was settled without an asynchronous
                // callback, so this recursion takes the next item; its depth is at most the batch
                // size.
                if (!conversionFile()) {
                    shareFile();
                }
            }
        }

    }

    /**
     * Resets all batch state; a null or empty list leaves the counters unchanged and shares
     * nothing.
     */
    protected void shareFile(ArrayList<String> convertFiles) {
        mConvertFileList.clear();
        mShareFileList.clear();
        mOldFileList.clear();

        if (convertFiles != null && convertFiles.size() > 0) {
            numberOfSharedFile = convertFiles.size();

            mShareFileList.addAll(convertFiles);
            mSharedFileConvertCount = 0;
            numberOfConvertFile = 0;
            if (!conversionFile()) {
                shareFile();
            }
        }
    }

    private boolean conversionFile() {
        boolean isConversionStarted = false;

        // Returns true only when an asynchronous conversion was started, meaning a callback will
        // later call shareFile().
        if (null == mShareFileList || mSharedFileConvertCount >= mShareFileList.size()) {
            return isConversionStarted;
        }
        String filePath = mShareFileList.get(mSharedFileConvertCount);
        mSharedFileConvertCount++;

        try {
            // Only videos whose names carry _p are converted; other videos, and images already
            // marked _w, fall through to the pass-through branch.
            if (isVideoFile(filePath) && isWaterMarkVideoRequire(filePath)) {
                String outputFile = getVideoSharingFileName(filePath);
                if (null == mFFMpeg) {
                    numberOfConvertFile++;
                    return isConversionStarted;
                }
                int resultCode = mFFMpeg.convertAsync(filePath, outputFile, true, false);
                if (resultCode != 0) {
                    // -102: output already exists, share it without converting
                    if (-102 == resultCode) {
                        mConvertFileList.add(outputFile);
                        mOldFileList.add(filePath);
                    }
                    numberOfConvertFile++;
                } else {
                    mConvertFileList.add(outputFile);
                    mOldFileList.add(filePath);
                    isConversionStarted = true;
                    showProgressView(true);
                }
            } else if (isImageFile(filePath) && !isWaterMarkImage(filePath)) {
                String outputFile = getSharingFileName(filePath);
                if (null == mFFMpeg) {
                    numberOfConvertFile++;
                    return isConversionStarted;
                }
                int resultCode = mFFMpeg.convertImageAsync(filePath, outputFile);
                if (resultCode != 0) {
                    // -102: output already exists, share it without converting
                    if (-102 == resultCode) {
                        mConvertFileList.add(outputFile);
                        mOldFileList.add(filePath);
                    }
                    numberOfConvertFile++;
                } else {
                    mConvertFileList.add(outputFile);
                    mOldFileList.add(filePath);
                    isConversionStarted = true;
                    // Progress is shown for an image conversion only in batches of more than one
                    // file, but for every video conversion.
                    if (numberOfSharedFile > 1) {
                        showProgressView(true);
                    }
                }
            } else {
                // Files that are neither convertible videos nor unmarked images are shared
                // unchanged, and their sources are kept.
                if (null != filePath) {
                    mConvertFileList.add(filePath);
                }
                numberOfConvertFile++;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception " + Log.getStackTraceString(e));
            // An exception counts the item as finished, so the batch still reaches its send step.
            numberOfConvertFile++;
            isConversionStarted = false;
        }
        return isConversionStarted;
    }


    private boolean isImageFile(String fileName) {
        if (null != fileName) {
            // Matching is by substring anywhere in the path, not by ending, so a.jpg.txt counts as
            // an image.
            return (fileName.contains(".jpg") || fileName.contains(".png"));
        }
        return false;
    }

    private boolean isVideoFile(String fileName) {
        if (null != fileName) {
            return (fileName.contains(".mp4") || fileName.contains(".flv"));

        }
        return false;
    }

    private boolean isWaterMarkVideoRequire(String fileName) {
        if (null != fileName) {
            return (fileName.contains("_p.mp4") || fileName.contains("_p.flv"));
        }
        return false;
    }

    private boolean isWaterMarkImage(String fileName) {
        if (null != fileName) {
            return (fileName.contains("_w.jpg") || fileName.contains("_w.png"));
        }
        return false;
    }

    /**
     * Every occurrence of .jpg or .png is replaced, so photo.jpg becomes photo_w.jpg.
     */
    private String getSharingFileName(String fileName) {
        if (null != fileName) {
            if (fileName.contains(".jpg")) {
                return fileName.replace(".jpg", "_w.jpg");
            } else if (fileName.contains(".png")) {
                return fileName.replace(".png", "_w.png");
            }
        }
        return null;
    }

    /**
     * Both suffixes map to an mp4 output, so clip_p.flv and clip_p.mp4 both become clip_w.mp4.
     */
    private String getVideoSharingFileName(String fileName) {
        if (null != fileName) {
            if (fileName.contains(".flv")) {
                return fileName.replace("_p.flv", "_w.mp4");
            } else if (fileName.contains(".mp4")) {
                return fileName.replace("_p.mp4", "_w.mp4");
            }
        }
        return null;
    }

    /**
     * Deletes every queued source on the calling thread and empties the list.
     */
    protected void deleteFileAfterConversion(boolean deleteSource) {
        if (mOldFileList != null && mOldFileList.size() > 0) {
            for (String filePath : mOldFileList) {
                File file = new File(filePath);

                if (file.exists()) {
                    file.delete();
                }
            }
            mOldFileList.clear();
        }

    }

    /**
     * Called with true when a conversion starts and with false once every item in the batch has
     * finished.
     */
    public abstract void showProgressView(boolean show);
}
