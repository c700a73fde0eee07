/*
 * Moves samples from a PullableSource to an output stream. Default opens the source's AudioRecord
 * and reads into one reused buffer in a loop on the caller's thread until stop clears its flag. It
 * writes each chunk as little-endian bytes and posts the chunk to the listener on the main looper.
 * pause and resume only flip a flag the loop checks, so the microphone keeps being read while
 * paused.
 */
package com.jalbebex.audiorecorder.omrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pulls samples from a {@link PullableSource} and writes them to a stream, telling a listener
 * about each chunk on the main thread. While paused, chunks are read and dropped.
 */
public interface PullTransport {

    /** Pulls until {@link #stop()}; runs on the calling thread. */
    void start(OutputStream outputStream) throws IOException;

    void stop();

    void pause();

    void resume();

    PullableSource source();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final PullableSource source;
        private final OnAudioChunkPulledListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Both flags are volatile because stop, pause and resume come from threads other than the
         * pulling loop. Nothing sets pulling back to true, so once stopped, a later start opens
         * and releases the recorder without reading.
         */
        private volatile boolean pulling = true;
        private volatile boolean paused;

        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public void start(OutputStream outputStream) throws IOException {
            AudioRecord audioRecord = source.open();
            // bufferSize is in bytes and each short holds two, so a 3200-byte buffer gives 1600
            // samples per read.
            short[] buffer = new short[source.bufferSize() / 2];
            audioRecord.startRecording();
            try {
                while (pulling) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // A read of 0 or a negative error code, or a paused state, drops the chunk and
                    // reads again. The paused stretch is therefore absent from the file.
                    if (read <= 0 || paused) {
                        continue;
                    }
                    // The buffer is cloned because the next read overwrites it while the posted
                    // listener call may still use this chunk on the main thread.
                    final AudioChunk chunk = new AudioChunk(buffer.clone(), read);
                    outputStream.write(chunk.toBytes());
                    if (listener != null) {
                        handler.post(() -> listener.onAudioChunkPulled(chunk));
                    }
                }
            } finally {
                // Runs even when a write throws, so the AudioRecord is always stopped and released
                // when start leaves.
                audioRecord.stop();
                audioRecord.release();
            }
        }

        @Override
        public void stop() {
            pulling = false;
        }

        @Override
        public void pause() {
            paused = true;
        }

        @Override
        public void resume() {
            paused = false;
        }

        @Override
        public PullableSource source() {
            return source;
        }
    }
}
