/*
 * Converts a batch of audio files to mp3 with FFMpeg, one file at a time, keeping the screen on
 * and showing a progress view that subclasses supply. A subclass calls convertFile with the paths.
 * conversionFile then handles the next path: it either starts an async conversion and returns
 * true, or finishes the file at once. shareFile moves through the list, either by recursing or by
 * waiting for the FFMpeg listener callbacks. numberOfConvertFile counts finished files and
 * numberOfSharedFile is the batch size. When the two are equal, the screen flag is cleared, source
 * .wav files are deleted on a background thread and the progress view is hidden.
 */
package com.jalbebex.ui.eventsummary;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.google.common.eventbus.Subscribe;
import com.jalbebex.events.MessageEvent;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseAudioFFMpegFragment extends Fragment implements FFMpeg.IFFMpegListener {
    private static final String TAG = BaseAudioFFMpegFragment.class.getSimpleName();

    /**
     * Null if construction in onCreate threw; conversionFile then counts each .wav path as
     * finished without converting it.
     */
    private FFMpeg mFFMpeg;
    /**
     * mShareFileList is the batch being processed, and convertFile replaces it with the caller's
     * list. mConvertFileList collects output and pass-through paths whose .wav siblings are
     * deleted afterwards.
     */
    protected ArrayList<String> mShareFileList;
    protected ArrayList<String> mConvertFileList;
    /**
     * Index of the next path in mShareFileList for conversionFile to handle.
     */
    private int mSharedFileConvertCount = 0;

    /**
     * numberOfSharedFile is the batch size. numberOfConvertFile counts files finished by success,
     * error or skip, and shareFile ends the batch when the two are equal.
     */
    private int numberOfSharedFile = 0;
    private int numberOfConvertFile = 0;

    /**
     * Called with true when an async conversion starts and with false when the batch is done.
     */
    public abstract void showProgressView(boolean isShow);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mFFMpeg = new FFMpeg();
            mFFMpeg.setListener(this);
        } catch (FFMpegException e) {
            Log.e(TAG, "Error when initializing ffmpeg: " + e.getMessage());
        }

        mShareFileList = new ArrayList<>();
        mConvertFileList = new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are only received between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MessageEvent event) {
    }

    @Override
    public void onConversionStarted() {

    }

    @Override
    public void onConversionCompleted(String outputPath) {
        // Both a completed conversion and an error count the file as done, so either outcome moves
        // the batch on.
        numberOfConvertFile ++;

        shareFile();
    }

    @Override
    public void onError(int errorcode) {
        numberOfConvertFile ++;

        shareFile();
    }

    private void shareFile() {
        // Fragment is detached from activity
        if (!isAdded()) {
            // Once the fragment is detached, the batch stops and the .wav siblings of recorded
            // outputs are deleted right away on the calling thread.
            deleteFileAfterConversion();
            return;
        }

        // Prevent turn off screen
        if(getActivity() != null && getActivity().getWindow() != null) {
            // Every step posts the keep-screen-on flag to the UI thread. Activity and window are
            // checked again inside the runnable because it runs later.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null && getActivity().getWindow() != null) {
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }

        // Completed share file
        if (numberOfConvertFile == numberOfSharedFile) {
            // Allow for turn off screen
            if(getActivity() != null && getActivity().getWindow() != null) {
                // This is posted after the add runnable above, so the clear runs last on the UI
                // thread and the screen may turn off once the batch ends.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() != null && getActivity().getWindow() != null) {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                });
            }

            // Delete convert file
            final ArrayList<String> convertFileList = new ArrayList<>(mConvertFileList);
            // The thread works on a copy, so a later convertFile call that clears mConvertFileList
            // cannot change the list being deleted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteConvertedFiles(convertFileList);
                }
            }).start();

            showProgressView(false);
        } else if (numberOfConvertFile < numberOfSharedFile && !conversionFile()){
            shareFile();
        }
    }

    protected void convertFile(final ArrayList<String> dataRecord) {
        // Both lists are cleared first, so a null or empty input still drops leftover paths, and
        // it returns without touching progress or the screen flag.
        mConvertFileList.clear();
        mShareFileList.clear();

        if(dataRecord == null || dataRecord.size() <= 0) {
            return;
        }

        numberOfSharedFile = dataRecord.size();
        // The caller's list becomes the batch itself and is not copied.
        mShareFileList = dataRecord;
        mSharedFileConvertCount = 0;

        numberOfConvertFile = 0;
        // If the first path needs no async work, shareFile is called directly to carry on the
        // batch.
        if(!conversionFile()){
            shareFile();
        }
    }

    private boolean conversionFile() {
        // Returns false once every path has been taken, or when the list is null, and leaves the
        // counters unchanged.
        if (mShareFileList != null && mSharedFileConvertCount < mShareFileList.size()) {
            String wavFilePath = mShareFileList.get(mSharedFileConvertCount);
            mSharedFileConvertCount++;

            // only need to convert .wav file
            if(wavFilePath.contains(".wav")) {
                // Every occurrence of .wav in the path is replaced, e.g. /x/rec.wav becomes
                // /x/rec.mp3.
                String mp3FilePath = wavFilePath.replace(".wav", ".mp3");

                if (mFFMpeg != null) {
                    try {
                        File fileTmp = new File(mp3FilePath);
                        // Any mp3 already at the target path is removed before converting.
                        if(fileTmp.exists()){
                            fileTmp.delete();
                        }
                        int convertCode = mFFMpeg.convertAsync(wavFilePath, mp3FilePath, false, true);
                        // Only 0 counts as a started async conversion: the path is recorded,
                        // progress is shown and the batch waits for a callback.
                        if(convertCode == 0) {
                            mConvertFileList.add(mp3FilePath);
                            showProgressView(true);
                            return true;
                        } else if(-102 == convertCode) {
                            mConvertFileList.add(mp3FilePath);
                            numberOfConvertFile ++;
                        } else {
                            numberOfConvertFile ++;
                        }
                    } catch (Exception e) {
                        Log.e(TAG,"Exception " + Log.getStackTraceString(e));
                        numberOfConvertFile ++;
                    }
                } else {
                    numberOfConvertFile ++;
                }
            } else {
                // Paths without .wav are passed through unconverted and counted as finished at
                // once.
                mConvertFileList.add(wavFilePath);
                numberOfConvertFile ++;
            }
        }

        return false;
    }

    protected void deleteFileAfterConversion() {
        // Runs on the calling thread over the live list, not a copy.
        deleteConvertedFiles(mConvertFileList);
    }

    private void deleteConvertedFiles(ArrayList<String> convertFileList) {
        if(convertFileList != null && convertFileList.size() > 0) {
            for(String mp3FilePath : convertFileList) {
                File fileTmp = new File(mp3FilePath);
                // For each listed path that exists and contains .mp3, the file with .mp3 replaced
                // by .wav is deleted if present, and the listed file itself is kept. Paths without
                // .mp3 are skipped.
                if(fileTmp.exists() && mp3FilePath.contains(".mp3")) {
                    String wavFilePath = mp3FilePath.replace(".mp3", ".wav");
                    fileTmp = new File(wavFilePath);
                    if(fileTmp.exists()){
                        fileTmp.delete();
                    }
                }
            }
        }
    }
}
