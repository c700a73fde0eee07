package com.jalbebex.audiorecorder.omrecorder;

/**
 * One buffer of 16-bit samples read from the microphone.
 */
public final class AudioChunk {

    private final short[] samples;
    private final int length;

    AudioChunk(short[] samples, int length) {
        this.samples = samples;
        this.length = length;
    }

    /** The loudest sample of the chunk, as its absolute value (0 to 32768). */
    public double maxAmplitude() {
        int max = 0;
        for (int i = 0; i < length; i++) {
            max = Math.max(max, Math.abs((int) samples[i]));
        }
        return max;
    }

    /** The samples as little-endian bytes, as a WAV file holds them. */
    byte[] toBytes() {
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }
}
