package com.jalbebex.audiorecorder.omrecorder;

import android.media.AudioRecord;

/**
 * A microphone that samples are pulled from: an {@link AudioRecord} opened with its config and
 * a buffer of the minimum size the platform asks for.
 */
public interface PullableSource {

    AudioRecordConfig config();

    /** Opens the AudioRecord. */
    AudioRecord open();

    /** The read buffer's size in bytes. */
    int bufferSize();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int bufferSize;

        public Default(AudioRecordConfig config) {
            this.config = config;
            int minimum = new MinimumBufferSize(config).asInt();
            // A negative size is the platform's error code for settings it can't record with.
            this.bufferSize = minimum > 0 ? minimum : config.frequency() * config.channels() * config.bytesPerSample() / 10;
        }

        @Override
        public AudioRecordConfig config() {
            return config;
        }

        @Override
        public AudioRecord open() {
            return new AudioRecord(config.audioSource(), config.frequency(), config.channelPositionMask(),
                    config.audioEncoding(), bufferSize);
        }

        @Override
        public int bufferSize() {
            return bufferSize;
        }
    }
}
