package com.jalbebex.audiorecorder.omrecorder;

/**
 * The settings an {@link android.media.AudioRecord} is opened with: source, encoding, channel
 * mask and sample rate.
 */
public interface AudioRecordConfig {

    int audioSource();

    int audioEncoding();

    int channelPositionMask();

    int frequency();

    /** Bytes in one sample of one channel: 1 for 8-bit PCM, else 2. */
    int bytesPerSample();

    /** Channels: 2 for a stereo mask, else 1. */
    int channels();

    class Default implements AudioRecordConfig {
        private final int audioSource;
        private final int audioEncoding;
        private final int channelPositionMask;
        private final int frequency;

        public Default(int audioSource, int audioEncoding, int channelPositionMask, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelPositionMask = channelPositionMask;
            this.frequency = frequency;
        }

        @Override
        public int audioSource() {
            return audioSource;
        }

        @Override
        public int audioEncoding() {
            return audioEncoding;
        }

        @Override
        public int channelPositionMask() {
            return channelPositionMask;
        }

        @Override
        public int frequency() {
            return frequency;
        }

        @Override
        public int bytesPerSample() {
            return audioEncoding == android.media.AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        }

        @Override
        public int channels() {
            return channelPositionMask == android.media.AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        }
    }
}
