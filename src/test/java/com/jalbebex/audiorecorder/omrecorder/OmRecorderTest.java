/*
 * Records from a stubbed microphone through the wav recorder. The recorder is built from
 * PullTransport.Default over PullableSource.Default, with a 16-bit, stereo, 16 kHz microphone
 * config, and writes to a temp file. A chunk listener collects each chunk's maximum amplitude. The
 * first test starts, pauses, resumes and stops, then parses the WAV header and first sample. The
 * second stops a transport before its start and checks that start then returns.
 */
package com.jalbebex.audiorecorder.omrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The recorder writes what the microphone gives into a WAV file and reports each chunk's peak. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OmRecorderTest {

    @Test
    public void recordsMicrophoneIntoWavAndSkipsPausedSamples() throws Exception {
        // A microphone that hears a constant level of 1000, one 10 ms buffer at a time.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Every read sleeps 10 ms and fills the whole request with 1000, returning 0 only if
            // interrupted.
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                java.util.Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        File file = File.createTempFile("recording", ".wav");
        List<Double> peaks = new ArrayList<>();
        Recorder recorder = OmRecorder.wav(new PullTransport.Default(new PullableSource.Default(
                new AudioRecordConfig.Default(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_STEREO, 16000)), chunk -> peaks.add(chunk.maxAmplitude())), file);

        recorder.startRecording();
        Thread.sleep(100);
        // After pausing, the 50 ms sleep lets a buffer already being read finish before the paused
        // length is taken.
        recorder.pauseRecording();
        Thread.sleep(50);
        long pausedLength = file.length();
        Thread.sleep(100);
        // Over 100 ms of pause the file may grow by less than 4096 bytes, a bound that leaves room
        // for one in-flight buffer.
        assertTrue(file.length() - pausedLength < 4096);
        recorder.resumeRecording();
        Thread.sleep(100);
        recorder.stopRecording();
        // Runs whatever the stop posted to the main looper before the file is read back.
        ShadowLooper.idleMainLooper();

        byte[] wav = Files.readAllBytes(file.toPath());
        // WAV header fields are little-endian, hence the byte order.
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        // The RIFF size at offset 4 counts everything after its own 8 bytes. For example, a
        // 10,044-byte file must hold 10,036 there.
        assertEquals(wav.length - 8, header.getInt(4));
        // Offset 22 holds the channel count: 2 for CHANNEL_IN_STEREO.
        assertEquals(2, header.getShort(22));
        // Offset 24 holds the sample rate given in the config.
        assertEquals(16000, header.getInt(24));
        // Offset 34 holds bits per sample: 16 for ENCODING_PCM_16BIT.
        assertEquals(16, header.getShort(34));
        // The data size at offset 40 is the file length minus the 44-byte header.
        assertEquals(wav.length - 44, header.getInt(40));
        assertTrue(wav.length > 44);
        // The first sample after the header is the microphone's constant 1000, read as a
        // little-endian short.
        assertEquals(1000, header.getShort(44));
        assertTrue(!peaks.isEmpty());
        // Since every sample equals 1000, the first chunk's peak is exactly 1000.0.
        assertEquals(1000.0, peaks.get(0), 0);
    }

    @Test
    public void aStopThatComesBeforeTheFirstPullEndsTheRecording() throws Exception {
        // The chunk listener is null, because this test only checks whether pulling ends.
        PullTransport transport = new PullTransport.Default(new PullableSource.Default(
                new AudioRecordConfig.Default(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_STEREO, 16000)), null);
        // The user stops before the recording thread has started pulling.
        transport.stop();
        Thread recording = new Thread(() -> {
            try {
                // start blocks while it pulls, so it runs on its own thread; its output is
                // discarded.
                transport.start(OutputStream.nullOutputStream());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        recording.start();
        // Waits at most 5 s, so a transport that keeps pulling fails the test instead of hanging
        // it.
        recording.join(5000);
        // Liveness is read before the second stop, which then ends a thread still pulling so it
        // does not outlive the test.
        boolean stillPulling = recording.isAlive();
        transport.stop();
        assertFalse(stillPulling);
    }
}
