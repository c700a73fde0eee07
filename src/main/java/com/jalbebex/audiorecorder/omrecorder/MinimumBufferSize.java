/*
 * Asks the platform once, at construction, for the minimum AudioRecord buffer size for a config's
 * frequency, channel mask and encoding; asInt returns it.
 */
package com.jalbebex.audiorecorder.omrecorder;

import android.media.AudioRecord;

final class MinimumBufferSize {

    private final int minimumBufferSize;

    MinimumBufferSize(AudioRecordConfig recordConfig) {
        minimumBufferSize = AudioRecord.getMinBufferSize(
                recordConfig.frequency(),
                recordConfig.channelPositionMask(),
                recordConfig.audioEncoding()
        );
    }

    int asInt() {
        return minimumBufferSize;
    }
}
