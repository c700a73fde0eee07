package com.jalbebex.audiorecorder.omrecorder;

/**
 * Records from a source into a file. stopRecording returns once the file is complete.
 */
public interface Recorder {

    void startRecording();

    void stopRecording();

    void pauseRecording();

    void resumeRecording();
}
