package com.media.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the ffmpeg native converter (a native library no registry serves). It does not
 * transcode or watermark: a conversion copies the input file to the output file on a worker
 * thread and then reports to the listener on the main thread. Return codes as the callers read
 * them: 0 started, -102 the output already exists, -101 no such input.
 */
public class FFMpeg {

    public interface IFFMpegListener {
        void onConversionStarted();

        void onConversionCompleted(String outputFileName);

        void onError(int errorcode);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IFFMpegListener mListener;

    public FFMpeg() throws FFMpegException {
    }

    public void setListener(IFFMpegListener listener) {
        mListener = listener;
    }

    public int convertAsync(String input, String output, boolean watermark, boolean audioOnly) {
        return copyAsync(input, output);
    }

    public int convertImageAsync(String input, String output) {
        return copyAsync(input, output);
    }

    private int copyAsync(final String input, final String output) {
        if (new File(output).exists()) return -102;
        if (input == null || !new File(input).isFile()) return -101;
        new Thread(() -> {
            post(listener -> listener.onConversionStarted());
            try {
                Files.copy(new File(input).toPath(), new File(output).toPath());
                post(listener -> listener.onConversionCompleted(output));
            } catch (IOException e) {
                post(listener -> listener.onError(-1));
            }
        }, "ffmpeg-convert").start();
        return 0;
    }

    private void post(java.util.function.Consumer<IFFMpegListener> call) {
        mMainHandler.post(() -> {
            if (mListener != null) call.accept(mListener);
        });
    }
}
