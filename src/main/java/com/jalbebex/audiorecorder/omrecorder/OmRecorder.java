/*
 * Builds a Recorder that streams PCM from a PullTransport into a file and then turns the file into
 * a WAV. startRecording writes 44 zero bytes and runs the transport on its own thread, which
 * appends samples after them. stopRecording tells the transport to stop and waits for that thread
 * to end so that the file length is final. It then rewrites the first 44 bytes from the source's
 * config and the measured data length. Pause and resume go straight to the transport.
 */
package com.jalbebex.audiorecorder.omrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Makes recorders. {@link #wav} writes 16-bit PCM from a transport into a WAV file: the samples
 * are streamed to the file while recording and the 44-byte header is written on stop.
 */
public final class OmRecorder {

    private OmRecorder() {
    }

    public static Recorder wav(PullTransport pullTransport, File file) {
        return new Wav(pullTransport, file);
    }

    private static final class Wav implements Recorder {
        private final PullTransport transport;
        private final File file;
        private Thread thread;

        Wav(PullTransport transport, File file) {
            this.transport = transport;
            this.file = file;
        }

        @Override
        public void startRecording() {
            thread = new Thread(() -> {
                try (OutputStream out = new FileOutputStream(file)) {
                    // Reserves the header's space so samples start at byte 44; writeHeader
                    // overwrites these zeros once the data length is known.
                    out.write(new byte[44]);
                    // Blocks this thread until the transport's loop ends after stop(); the stream
                    // closes when it returns.
                    transport.start(out);
                } catch (IOException e) {
                    android.util.Log.e("OmRecorder", "recording failed", e);
                }
            }, "OmRecorder");
            thread.start();
        }

        @Override
        public void stopRecording() {
            transport.stop();
            if (thread != null) {
                try {
                    // The header may only be written after this join, when the file is closed and
                    // complete; before it, dataLength could miss the last chunks.
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                thread = null;
            }
            try {
                writeHeader();
            } catch (IOException e) {
                android.util.Log.e("OmRecorder", "WAV header not written", e);
            }
        }

        @Override
        public void pauseRecording() {
            transport.pause();
        }

        @Override
        public void resumeRecording() {
            transport.resume();
        }

        private void writeHeader() throws IOException {
            AudioRecordConfig config = transport.source().config();
            int channels = config.channels();
            int rate = config.frequency();
            int bits = config.bytesPerSample() * 8;
            try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
                // The data length is everything past the header. For example, one second of mono
                // 16-bit audio at 8000 Hz is 16000 bytes after the 44.
                long dataLength = wav.length() - 44;
                wav.seek(0);
                wav.writeBytes("RIFF");
                // WAV fields are little-endian but RandomAccessFile writes big-endian, so each
                // number is byte-reversed. The RIFF size is the data plus the 36 header bytes
                // after this field: 16036 for 16000 data bytes.
                wav.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
                wav.writeBytes("WAVEfmt ");
                wav.writeInt(Integer.reverseBytes(16));
                wav.writeShort(Short.reverseBytes((short) 1));
                wav.writeShort(Short.reverseBytes((short) channels));
                wav.writeInt(Integer.reverseBytes(rate));
                // The byte rate and the block align: at 8000 Hz, mono, 16-bit, that is 8000*1*16/8
                // = 16000 bytes a second and 2 bytes per frame.
                wav.writeInt(Integer.reverseBytes(rate * channels * bits / 8));
                wav.writeShort(Short.reverseBytes((short) (channels * bits / 8)));
                wav.writeShort(Short.reverseBytes((short) bits));
                wav.writeBytes("data");
                wav.writeInt(Integer.reverseBytes((int) dataLength));
            }
        }
    }
}
