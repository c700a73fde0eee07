/*
 * Shows one camera's live stream and answers its control menu. onCreateView embeds a LiveFragment
 * wired back to this class as its menu listener and callback, then startStream tries a P2P session
 * in the background and falls back to a server session. Each result is posted to the main thread
 * and dropped if the fragment is no longer added. Most menu actions go through sendCommand, which
 * runs a camera command in the background and hands its parsed value back on the main thread.
 * Talkback and recording keep their state in mTalkback and mRecordStartedAt, which the background
 * loops and the menu highlighting read, and onDestroyView resets both to end them.
 */
package com.jalbebex.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.calrizo.jstun_android.P2pClient;
import com.calrizo.syvalia.ui.CameraSettingsActivity;
import com.calrizo.syvalia.ui.ILiveFragmentCallback;
import com.calrizo.syvalia.ui.LiveCameraActionButtonListener;
import com.calrizo.syvalia.ui.MainActivity;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.devcomm.impl.hubble.P2pCommunicationManager;
import com.jalbebex.file.FileService;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceID;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.CreateTalkBackSessionDetails;
import com.jalbebex.framework.service.cloudclient.job.pojo.response.GetJobDetail;
import com.jalbebex.framework.service.device.DeviceManagerService;
import com.jalbebex.framework.service.multimedia.MediaSessionConfig;
import com.jalbebex.framework.service.multimedia.RTMPSessionManager;
import com.jalbebex.framework.service.p2p.P2pManager;
import com.jalbebex.framework.service.p2p.P2pService;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.util.CommandUtils;
import com.media.ffmpeg.FFMpegPlayer;
import com.media.ffmpeg.android.FFMpegMovieViewAndroid;
import com.ralmeria.model.Direction;
import com.ralmeria.model.SendPanTilt;
import com.syvalia.R;
import com.syvalia.RecordingFragment;
import com.syvalia.playback.LiveFragment;
import com.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import base.hubble.meapi.device.StartTalkbackResponse;
import ui.LiveMenuItem;

/**
 * The live view of the selected camera (DeviceSingleton's): it asks the server for a stream
 * session, or takes the P2P session that P2pService holds for the camera, then plays it in a
 * LiveFragment, whose menu and zoom bar it answers; the menu's record button shows the record bar
 * (RecordingFragment), whose photos and recordings it makes.
 */
public class VideoViewFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,
        LiveCameraActionButtonListener, ILiveFragmentCallback {

    public static final String TAG = "VideoViewFragment";

    private LiveFragment mLiveFragment;
    /**
     * Created on first use by getFFMpegPlayer and reused afterwards.
     */
    private FFMpegPlayer mPlayer;
    private Button mDropdownButton;
    private TextView mStatus;
    private ScaleGestureDetector mScaleDetector;
    private boolean mIsInBGMonitoring;
    private Device mDevice;
    private RecordingFragment mRecordingFragment;
    /**
     * Carries results of background work back to the main thread, and times the pan-tilt stop and
     * the recording clock.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no recording; otherwise it holds the elapsedRealtime at which recording started. It
     * is volatile because setRecord may run off the main thread while showRecordingTime and
     * isActionOn read it.
     */
    private volatile long mRecordStartedAt = -1;
    /**
     * The AudioRecord of the talk in progress, or null. A send loop runs only while this still
     * points at its own record, so setting it to null or to a newer record ends the older loop.
     */
    private volatile AudioRecord mTalkback;

    /** How long one press of a pan-tilt direction turns the camera. */
    private static final long PAN_TILT_DURATION_MS = 500;
    /** The presets the menu offers to keep and go back to. */
    private static final int PRESET_COUNT = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_view_fragment, container, false);
        mDropdownButton = view.findViewById(R.id.btn_video_view_cameras);
        mDropdownButton.setOnClickListener(v -> ((MainActivity) requireActivity()).switchToDeviceList());
        mStatus = view.findViewById(R.id.tv_video_view_status);
        mDevice = DeviceSingleton.getInstance().getSelectedDevice();
        mLiveFragment = new LiveFragment();
        mLiveFragment.setParentInstance(this);
        mLiveFragment.setDevice(mDevice);
        mLiveFragment.setLiveCameraActionButtonListener(this);
        mLiveFragment.setLiveFragmentListener(this);
        // Hides the status once playback starts and shows the lost message when the stream drops;
        // every message is reported as handled.
        mLiveFragment.setVideoViewCallback(msg -> {
            if (msg.what == FFMpegPlayer.MSG_PLAYBACK_STARTED) {
                mStatus.setVisibility(View.GONE);
            } else if (msg.what == FFMpegMovieViewAndroid.MSG_STREAM_LOST) {
                mStatus.setText(R.string.live_view_stream_lost);
                mStatus.setVisibility(View.VISIBLE);
            }
            return true;
        });
        // commitNow adds the LiveFragment at once, before startStream can hand it a stream.
        getChildFragmentManager().beginTransaction().replace(R.id.live_fragment_container, mLiveFragment).commitNow();
        startStream();
        return view;
    }

    /**
     * Streams over the P2P session that P2pService holds for the camera (P2pManager adopts it),
     * else asks the server for a stream session.
     */
    private void startStream() {
        // With no selected camera, no stream is started.
        if (mDevice == null) {
            return;
        }
        final String regId = mDevice.getProfile().getRegistrationId();
        final P2pClient held = P2pService.getP2pClient(regId);
        // The server stream is used when P2pService holds no client for this camera, the P2P
        // feature is missing, or P2P streaming is off.
        if (held == null || !P2pManager.hasP2pFeature() || !P2pManager.getInstance().isP2pStreamingEnabled()) {
            startCloudStream();
            return;
        }
        final String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        final boolean relay = mDevice.getProfile().canUseP2pRelay();
        // Session setup blocks, so it runs in the background; the manager's current client is used
        // only if both creating and initialising succeed.
        AsyncPackage.doInBackground(() -> {
            P2pManager manager = P2pManager.getInstance();
            boolean isSuccess = manager.createNewP2pSession(held.getP2pMode(), held.getDestIp(), token, regId, relay)
                    && manager.initP2pSession(false);
            final P2pClient client = isSuccess ? manager.getCurrP2pClients() : null;
            // Back on the main thread, the result is dropped if the fragment was removed
            // meanwhile, and a failed P2P setup falls back to the server stream.
            mHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                if (client == null) {
                    startCloudStream();
                    return;
                }
                // Handing the client over lets startTalkback find a P2P session; onDestroyView
                // sets it back to null.
                P2pCommunicationManager.getInstance().updateP2pCommHandler(client);
                mLiveFragment.setP2PInfo(new P2pClient[]{client});
                mLiveFragment.setViewSessionStartTime(System.currentTimeMillis());
                mLiveFragment.setStreamUrl(client.getStreamName());
            });
        });
    }

    /** Asks the server for a stream session with the camera and hands its address to the player. */
    private void startCloudStream() {
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        new RTMPSessionManager().createRTMPSession(
                new MediaSessionConfig(token, mDevice.getProfile().getRegistrationId(), "browser", true),
                new RTMPSessionManager.RTMPSessionCallback() {
                    @Override
                    public void onRTMPSessionSuccess(GetJobDetail detail) {
                        // The output is read before the isAdded check. A missing session URL
                        // leaves the player idle and puts the failure text in the status.
                        GetJobDetail.JobOutput output = detail.getJobStatusResponse().getJobOutput();
                        if (!isAdded()) {
                            return;
                        }
                        if (output != null && output.getSessionURL() != null) {
                            mLiveFragment.setViewSessionStartTime(System.currentTimeMillis());
                            mLiveFragment.setStreamUrl(output.getSessionURL());
                        } else {
                            mStatus.setText(R.string.cannot_go_to_camera);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            mStatus.setText(R.string.cannot_go_to_camera);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Both fields are reset first, which ends the recording clock loop and any talkback send
        // loop that watch them.
        mRecordStartedAt = -1;
        stopTalkback();
        P2pCommunicationManager.getInstance().updateP2pCommHandler(null);
        if (mLiveFragment != null) {
            mLiveFragment.stopStreaming();
        }
        super.onDestroyView();
    }

    public FFMpegPlayer getFFMpegPlayer() {
        if (mPlayer == null) {
            mPlayer = new FFMpegPlayer(new Handler(Looper.getMainLooper()), false, false);
        }
        return mPlayer;
    }

    public void showDropdownButton() {
        mDropdownButton.setVisibility(View.VISIBLE);
    }

    public void hideDropdownButton() {
        mDropdownButton.setVisibility(View.GONE);
    }

    public boolean isInBGMonitoring() {
        return mIsInBGMonitoring;
    }

    public void setIsInBGMonitoring(boolean isInBGMonitoring) {
        mIsInBGMonitoring = isInBGMonitoring;
    }

    /**
     * The menu's buttons: zoom shows the zoom bar, mute turns the sound off and on, BTA opens the
     * camera's sleep insights, melody its lullabies, settings its settings; temperature, humidity
     * and storage show the camera's reading; pan, preset, HD and talk work the camera.
     */
    @Override
    public void onActionButtonClicked(LiveMenuItem item) {
        FFMpegMovieViewAndroid movieView = mLiveFragment.getFFMpegMovieViewAndroid();
        if (item == LiveMenuItem.ZOOM) {
            mLiveFragment.showZoomToastAndZoomBar();
        } else if (item == LiveMenuItem.MUTE) {
            mLiveFragment.muteAudio(!movieView.isAudioEnabled());
        } else if (item == LiveMenuItem.RECORD) {
            showRecordingBar();
        } else if (item == LiveMenuItem.BTA) {
            Bundle data = new Bundle();
            data.putString("DEVICE_REG_ID", mDevice.getProfile().getRegistrationId());
            data.putString("string_PortalToken", HubbleApplication.AppConfig.getString("string_PortalToken", ""));
            startActivity(new android.content.Intent(requireContext(), SleepInsightActivity.class)
                    .putExtra(SleepInsightActivity.BUNDLE_DATA, data));
        } else if (item == LiveMenuItem.MELODY) {
            startActivity(new Intent(requireContext(), MediaListActivity.class)
                    .putExtra("registration_id", mDevice.getProfile().getRegistrationId())
                    .putExtra("fw_version", mDevice.getProfile().getFirmwareVersion())
                    .putExtra("launch_source", 1));
        } else if (item == LiveMenuItem.SETTINGS) {
            startActivity(new Intent(requireContext(), CameraSettingsActivity.class)
                    .putExtra("reg_id", mDevice.getProfile().getRegistrationId()));
        } else if (item == LiveMenuItem.TEMP) {
            sendCommand("value_temperature", value -> toast(value == null ? getString(R.string.live_view_no_answer)
                    : getString(R.string.live_view_temperature, value)));
        } else if (item == LiveMenuItem.HUMIDITY) {
            sendCommand("get_humidity", value -> toast(value == null ? getString(R.string.live_view_no_answer)
                    : getString(R.string.live_view_humidity, value)));
        } else if (item == LiveMenuItem.STOARGE) {
            sendCommand("sd_card_free", value -> toast(value == null ? getString(R.string.live_view_no_sd_card)
                    : getString(R.string.live_view_sd_card_free, value)));
        } else if (item == LiveMenuItem.PAN) {
            choosePanTilt();
        } else if (item == LiveMenuItem.PRESET) {
            choosePreset();
        } else if (item == LiveMenuItem.HD) {
            switchVideoQuality();
        } else if (item == LiveMenuItem.MIC) {
            if (mTalkback != null) {
                stopTalkback();
                toast(getString(R.string.talkback_ended));
            } else {
                startTalkback();
            }
        }
        // The menu is redrawn after every action so the highlight from isActionOn follows; actions
        // that finish later refresh it again when they end.
        refreshMenu();
    }

    /** Mute is on while the sound is off, record while a recording runs, talk while the microphone is sent. */
    @Override
    public boolean isActionOn(LiveMenuItem item) {
        // Only MUTE, RECORD and MIC can be on; every other item gives false.
        return item == LiveMenuItem.MUTE ? !mLiveFragment.getFFMpegMovieViewAndroid().isAudioEnabled()
                : item == LiveMenuItem.RECORD ? mRecordStartedAt != -1 : item == LiveMenuItem.MIC && mTalkback != null;
    }

    /** The menu's buttons are drawn again, showing which actions are on. */
    private void refreshMenu() {
        if (mLiveFragment.getMenuAdapter() != null) {
            mLiveFragment.getMenuAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Sends a command to the camera off the main thread (CommandUtils: local, P2P or cloud) and
     * hands the value of its reply ("command: value") to the callback; null when it failed (-1).
     */
    private void sendCommand(final String command, final Consumer<String> onValue) {
        // The local flag is read on the main thread before the background work; with no activity
        // the command is not sent as local.
        MainActivity activity = (MainActivity) getActivity();
        final boolean isInLocal = activity != null && activity.isStreamingViaLocal();
        AsyncPackage.doInBackground(() -> {
            // The reply must name the command sent, compared without any "&value=" part. For
            // "set_video_quality&value=2", the reply key must be "set_video_quality".
            Pair<String, Object> reply = CommonUtil.parsePublishResponseStrBody(CommandUtils.sendCommand(mDevice, command, isInLocal));
            String value = reply != null && reply.first.equals(command.split("&")[0]) ? (String) reply.second : null;
            // A missing or mismatched reply, or a value starting with "-1", becomes null, so
            // callbacks get either null or a real value.
            final String result = value == null || value.startsWith("-1") ? null : value;
            // The callback runs on the main thread and is skipped if the fragment was removed, so
            // callbacks may touch views and call toast.
            mHandler.post(() -> {
                if (isAdded()) {
                    onValue.accept(result);
                }
            });
        });
    }

    private void toast(String text) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** The pan-tilt pad: each direction turns the camera for a moment (the move, then its stop). */
    private void choosePanTilt() {
        // The names are in the order up, down, left, right, and which indexes Direction.values(),
        // so the two must list directions in the same order.
        final Direction[] directions = Direction.values();
        String[] names = {getString(R.string.pan_tilt_up), getString(R.string.pan_tilt_down),
                getString(R.string.pan_tilt_left), getString(R.string.pan_tilt_right)};
        new AlertDialog.Builder(requireContext()).setTitle(R.string.live_view_pan_tilt)
                .setItems(names, (dialog, which) -> movePanTilt(new SendPanTilt(directions[which], PAN_TILT_DURATION_MS)))
                .show();
    }

    private void movePanTilt(final SendPanTilt panTilt) {
        // Up and down use the forward and backward commands and stop with fb_stop; left and right
        // stop with lr_stop.
        boolean vertical = panTilt.getDirection() == Direction.UP || panTilt.getDirection() == Direction.DOWN;
        String move = panTilt.getDirection() == Direction.UP ? "move_forward"
                : panTilt.getDirection() == Direction.DOWN ? "move_backward"
                : panTilt.getDirection() == Direction.LEFT ? "move_left" : "move_right";
        final String stop = vertical ? "fb_stop" : "lr_stop";
        sendCommand(move, value -> {
            if (value == null) {
                toast(getString(R.string.live_view_no_answer));
            } else {
                // The stop is sent only after the move was answered, PAN_TILT_DURATION_MS later,
                // and its own answer is ignored.
                mHandler.postDelayed(() -> sendCommand(stop, ignored -> { }), panTilt.getDuration());
            }
        });
    }

    /** The presets: go back to a kept view of the camera, or keep the view shown as one. */
    private void choosePreset() {
        // The first PRESET_COUNT entries go to presets 1 to 3, and the next PRESET_COUNT entries
        // save them.
        String[] names = new String[PRESET_COUNT * 2];
        for (int i = 0; i < PRESET_COUNT; i++) {
            names[i] = getString(R.string.preset_go_to, i + 1);
            names[PRESET_COUNT + i] = getString(R.string.preset_save, i + 1);
        }
        new AlertDialog.Builder(requireContext()).setTitle(R.string.live_view_presets)
                .setItems(names, (dialog, which) -> {
                    // With PRESET_COUNT 3, which 4 is the second save entry: 4 % 3 + 1 = 2 and
                    // save is true, so set_preset_point&value=2 is sent.
                    final int preset = which % PRESET_COUNT + 1;
                    final boolean save = which >= PRESET_COUNT;
                    sendCommand((save ? "set_preset_point" : "move_preset_point") + "&value=" + preset,
                            value -> toast(value == null ? getString(R.string.live_view_no_answer)
                                    : getString(save ? R.string.preset_saved : R.string.preset_moved, preset)));
                })
                .show();
    }

    /** HD switches the camera's video quality between full HD (2) and HD (1). */
    private void switchVideoQuality() {
        sendCommand("get_video_quality", value -> {
            // Any value but "2", including null when the read failed, switches to full HD; only a
            // current "2" switches down to 1.
            final boolean toFullHd = !"2".equals(value);
            sendCommand("set_video_quality&value=" + (toFullHd ? 2 : 1), set -> toast(set == null
                    ? getString(R.string.failed_to_change_video_quality)
                    : getString(R.string.video_quality_settings_changed) + ": "
                    + getString(toFullHd ? R.string.full_hd : R.string.hd)));
        });
    }

    /**
     * Talk: the phone's microphone goes to the camera as talkback over the P2P session of the
     * stream (P2pCommunicationManager); without one, through a talkback session of the server
     * (DeviceManagerService), to the relay it names; until talk is pressed again.
     */
    private void startTalkback() {
        // Without the microphone permission, only the request is made here.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        final P2pCommunicationManager p2p = P2pCommunicationManager.getInstance();
        // When a P2P session is live, the audio goes over it directly: sendMicrophone gets the
        // manager and no relay stream.
        if (p2p.isP2pCommunicationAvailable()) {
            final AudioRecord record = startRecording();
            AsyncPackage.doInBackground(() -> sendMicrophone(record, p2p, null));
            return;
        }
        final String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        // Otherwise the server creates a talkback session. Its callbacks may arrive after the
        // fragment has left, so each checks isAdded before touching the UI.
        DeviceManagerService.getInstance(requireContext()).createTalkBackSession(
                new DeviceID(token, mDevice.getProfile().getRegistrationId()), details -> {
                    final CreateTalkBackSessionDetails.TalkBackSession session = details.getTalkBackSession();
                    if (!isAdded()) {
                        return;
                    }
                    if (session == null) {
                        toast(getString(R.string.talkback_failed));
                        return;
                    }
                    final AudioRecord record = startRecording();
                    // The socket and server calls block, so the relay talk runs in the background.
                    AsyncPackage.doInBackground(() -> talkThroughRelay(record, token, session));
                }, error -> {
                    if (isAdded()) {
                        toast(getString(R.string.talkback_failed));
                    }
                });
    }

    private AudioRecord startRecording() {
        // At 8000 Hz, mono, 16-bit, 640 bytes is 320 samples, or 40 ms. The buffer is at least
        // that, or the system minimum if it is larger, matching the 640-byte reads in
        // sendMicrophone.
        int size = Math.max(640, AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        record.startRecording();
        // Setting the field shows MIC as on and lets the send loop run.
        mTalkback = record;
        toast(getString(R.string.talkback_started));
        refreshMenu();
        return record;
    }

    /**
     * Starts the talkback session, sends the microphone to its relay (the session's talkback_uid
     * on the first line, then the audio) and stops the session when talk ends.
     */
    private void talkThroughRelay(AudioRecord record, String token, CreateTalkBackSessionDetails.TalkBackSession session) {
        // The socket opens first, then the server is told to start. Audio is sent only on status
        // 200, after the uid line.
        try (Socket relay = new Socket(session.getRelayServer(), session.getRelayPort())) {
            StartTalkbackResponse started = base.hubble.meapi.Device.startTalkback(token, session.getTalkbackUid());
            if (started != null && started.getStatus() == 200) {
                OutputStream out = relay.getOutputStream();
                out.write((session.getTalkbackUid() + "\n").getBytes(StandardCharsets.US_ASCII));
                sendMicrophone(record, null, out);
            }
        } catch (IOException e) {
            Log.e(TAG, "talkback through the relay failed", e);
        } finally {
            // sendMicrophone leaves the release to this method when a relay stream is given, so
            // the recorder is released here on every path, including a refused start; the server
            // is always asked to stop the session.
            record.release();
            endFailedTalkback(record);
            try {
                base.hubble.meapi.Device.stopTalkback(token, session.getTalkbackUid());
            } catch (IOException e) {
                Log.e(TAG, "stop_talk_back failed", e);
            }
        }
    }

    /** Ends talk that broke off while record was still the one in use, and tells the user. */
    private void endFailedTalkback(AudioRecord record) {
        // If the user ended talk, the field is already null or a newer record and nothing is
        // shown; only a talk that ended on its own clears the field and reports the failure.
        if (mTalkback == record) {
            mTalkback = null;
            mHandler.post(() -> {
                if (isAdded()) {
                    toast(getString(R.string.talkback_failed));
                    refreshMenu();
                }
            });
        }
    }

    /** Sends the microphone to the P2P session, else to the relay, while talk is on. */
    private void sendMicrophone(AudioRecord record, P2pCommunicationManager p2p, OutputStream relay) {
        byte[] buffer = new byte[640];
        try {
            // The field is checked once per read, so after stopTalkback the loop ends within one
            // more buffer.
            while (mTalkback == record) {
                int read = record.read(buffer, 0, buffer.length);
                // A failed or empty read ends talk, which is then reported as a failure.
                if (read <= 0) {
                    break;
                }
                if (relay != null) {
                    relay.write(buffer, 0, read);
                } else {
                    p2p.sendTalkbackData(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "talkback stopped", e);
        } finally {
            record.stop();
            // For the relay, talkThroughRelay releases the record and reports the end itself,
            // after it has also stopped the server session.
            if (relay == null) {
                record.release();
                endFailedTalkback(record);
            }
        }
    }

    private void stopTalkback() {
        // Only clears the field: the send loop sees it, stops and releases the recorder itself.
        mTalkback = null;
    }

    /** Shows the record bar below the picture, or hides it again while nothing is being recorded. */
    private void showRecordingBar() {
        View bar = requireView().findViewById(R.id.recording_fragment_container);
        // The first press creates the record bar and shows it; later presses toggle it, except
        // while a recording runs.
        if (mRecordingFragment == null) {
            mRecordingFragment = new RecordingFragment();
            mRecordingFragment.setDevice(mDevice);
            getChildFragmentManager().beginTransaction().replace(R.id.recording_fragment_container, mRecordingFragment).commitNow();
            bar.setVisibility(View.VISIBLE);
        } else if (!mRecordingFragment.isRecording()) {
            bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /** Saves the picture shown to the phone's video folder as a JPEG; null when none is shown. */
    public File onSnap() {
        // Takes the frame the movie view shows now; anything but a bitmap drawable means no
        // picture is available.
        Drawable shown = mLiveFragment.getFFMpegMovieViewAndroid().getDrawable();
        if (!(shown instanceof BitmapDrawable)) {
            return null;
        }
        File file = new File(FileService.getVideoFolder(), mediaName() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) shown).getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Starts or stops a recording: to the phone the player writes the stream to the record folder;
     * to the camera's SD card the camera is told to record. While it runs the bar shows its time.
     */
    public void setRecord(boolean isRecording, boolean isPhoneStorage) {
        // Phone storage records the stream through the movie view; otherwise the camera records to
        // its SD card, and its answer is not checked.
        if (isPhoneStorage) {
            FFMpegMovieViewAndroid movieView = mLiveFragment.getFFMpegMovieViewAndroid();
            try {
                if (isRecording) {
                    movieView.startRecord(new File(FileService.getRecordFolder(), mediaName() + ".mjpeg").getPath());
                } else {
                    movieView.stopRecord();
                }
            } catch (IOException e) {
                // When starting or stopping fails, recording is stopped and marked off, and the
                // clock is not started.
                Log.e(TAG, "recording to the phone failed", e);
                movieView.stopRecord();
                mRecordStartedAt = -1;
                mHandler.post(this::refreshMenu);
                return;
            }
        } else {
            MainActivity activity = (MainActivity) getActivity();
            CommandUtils.sendCommand(mDevice, isRecording ? "start_sd_recording" : "stop_sd_recording",
                    activity != null && activity.isStreamingViaLocal());
        }
        mRecordStartedAt = isRecording ? SystemClock.elapsedRealtime() : -1;
        mHandler.post(this::refreshMenu); // the record bar calls this off the main thread
        if (isRecording) {
            // Only the first tick is posted here; showRecordingTime then reposts itself every
            // second.
            mHandler.post(this::showRecordingTime);
        }
    }

    private void showRecordingTime() {
        // The loop ends once mRecordStartedAt is -1, as after stopping or onDestroyView. With a
        // start 65,500 ms ago, it shows 65 seconds.
        if (mRecordStartedAt >= 0 && mRecordingFragment != null) {
            mRecordingFragment.updateRecordingTime((int) ((SystemClock.elapsedRealtime() - mRecordStartedAt) / 1000));
            mHandler.postDelayed(this::showRecordingTime, 1000);
        }
    }

    /** The camera's name and the time, naming a photo or recording. */
    private String mediaName() {
        return mDevice.getProfile().getName() + "_" + System.currentTimeMillis();
    }

    /** The zoom bar: 0 shows the whole picture, its end four times closer. */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        FFMpegMovieViewAndroid movieView = mLiveFragment.getFFMpegMovieViewAndroid();
        // With max 100 and progress 50, scale is 1 + 3 × 50 / 100 = 2.5; Math.max keeps a max of 0
        // from dividing by zero.
        float scale = 1f + 3f * progress / Math.max(1, seekBar.getMax());
        movieView.setScaleX(scale);
        movieView.setScaleY(scale);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** A pinch on the picture moves the zoom bar. */
    @Override
    public void setupScaleDetector() {
        mScaleDetector = new ScaleGestureDetector(requireContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                SeekBar zoomBar = mLiveFragment.getSeekBar();
                // A scale factor of 1.1 with max 100 moves the bar 10 steps, and the result is
                // clamped to 0..max.
                int step = Math.round((detector.getScaleFactor() - 1f) * zoomBar.getMax());
                zoomBar.setProgress(Math.max(0, Math.min(zoomBar.getMax(), zoomBar.getProgress() + step)));
                return true;
            }
        });
    }

    @Override
    public void setupOnTouchEvent() {
        // Every touch also shows the side menus. The touch is consumed only when the scale
        // detector takes it, and never before setupScaleDetector has run.
        mLiveFragment.getFFMpegMovieViewAndroid().setOnTouchListener((v, event) -> {
            mLiveFragment.showSideMenusAndStatus();
            return mScaleDetector != null && mScaleDetector.onTouchEvent(event);
        });
    }
}
