package com.jalbebex.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.calrizo.syvalia.ui.ILiveFragmentCallback;
import com.calrizo.syvalia.ui.LiveCameraActionButtonListener;
import com.calrizo.syvalia.ui.MainActivity;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.file.FileService;
import com.jalbebex.framework.service.multimedia.MediaSessionConfig;
import com.jalbebex.framework.service.multimedia.RTMPSessionManager;
import com.jalbebex.framework.service.cloudclient.job.pojo.response.GetJobDetail;
import com.jalbebex.util.CommandUtils;
import com.media.ffmpeg.FFMpegPlayer;
import com.media.ffmpeg.android.FFMpegMovieViewAndroid;
import com.syvalia.R;
import com.syvalia.RecordingFragment;
import com.syvalia.playback.LiveFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ui.LiveMenuItem;

/**
 * The live view of the selected camera (DeviceSingleton's): it asks the server for a stream
 * session, then plays it in a LiveFragment, whose menu and zoom bar it answers; the menu's record
 * button shows the record bar (RecordingFragment), whose photos and recordings it makes.
 */
public class VideoViewFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,
        LiveCameraActionButtonListener, ILiveFragmentCallback {

    public static final String TAG = "VideoViewFragment";

    private LiveFragment mLiveFragment;
    private FFMpegPlayer mPlayer;
    private Button mDropdownButton;
    private TextView mStatus;
    private ScaleGestureDetector mScaleDetector;
    private boolean mIsInBGMonitoring;
    private Device mDevice;
    private RecordingFragment mRecordingFragment;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile long mRecordStartedAt = -1;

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
        mLiveFragment.setVideoViewCallback(msg -> {
            if (msg.what == FFMpegPlayer.MSG_PLAYBACK_STARTED) {
                mStatus.setVisibility(View.GONE);
            } else if (msg.what == FFMpegMovieViewAndroid.MSG_STREAM_LOST) {
                mStatus.setText(R.string.live_view_stream_lost);
                mStatus.setVisibility(View.VISIBLE);
            }
            return true;
        });
        getChildFragmentManager().beginTransaction().replace(R.id.live_fragment_container, mLiveFragment).commitNow();
        startStream();
        return view;
    }

    /** Asks the server for a stream session with the camera and hands its address to the player. */
    private void startStream() {
        if (mDevice == null) {
            return;
        }
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        new RTMPSessionManager().createRTMPSession(
                new MediaSessionConfig(token, mDevice.getProfile().getRegistrationId(), "browser", true),
                new RTMPSessionManager.RTMPSessionCallback() {
                    @Override
                    public void onRTMPSessionSuccess(GetJobDetail detail) {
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
        mRecordStartedAt = -1;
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

    /** The menu's buttons: zoom shows the zoom bar, mute turns the sound off and on. */
    @Override
    public void onActionButtonClicked(LiveMenuItem item) {
        FFMpegMovieViewAndroid movieView = mLiveFragment.getFFMpegMovieViewAndroid();
        if (item == LiveMenuItem.ZOOM) {
            mLiveFragment.showZoomToastAndZoomBar();
        } else if (item == LiveMenuItem.MUTE) {
            mLiveFragment.muteAudio(!movieView.isAudioEnabled());
        } else if (item == LiveMenuItem.RECORD) {
            showRecordingBar();
        }
    }

    /** Shows the record bar below the picture, or hides it again while nothing is being recorded. */
    private void showRecordingBar() {
        View bar = requireView().findViewById(R.id.recording_fragment_container);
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
        if (isPhoneStorage) {
            FFMpegMovieViewAndroid movieView = mLiveFragment.getFFMpegMovieViewAndroid();
            try {
                if (isRecording) {
                    movieView.startRecord(new File(FileService.getRecordFolder(), mediaName() + ".mjpeg").getPath());
                } else {
                    movieView.stopRecord();
                }
            } catch (IOException e) {
                movieView.stopRecord();
            }
        } else {
            MainActivity activity = (MainActivity) getActivity();
            CommandUtils.sendCommand(mDevice, isRecording ? "start_sd_recording" : "stop_sd_recording",
                    activity != null && activity.isStreamingViaLocal());
        }
        mRecordStartedAt = isRecording ? SystemClock.elapsedRealtime() : -1;
        if (isRecording) {
            mHandler.post(this::showRecordingTime);
        }
    }

    private void showRecordingTime() {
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
                int step = Math.round((detector.getScaleFactor() - 1f) * zoomBar.getMax());
                zoomBar.setProgress(Math.max(0, Math.min(zoomBar.getMax(), zoomBar.getProgress() + step)));
                return true;
            }
        });
    }

    @Override
    public void setupOnTouchEvent() {
        mLiveFragment.getFFMpegMovieViewAndroid().setOnTouchListener((v, event) -> {
            mLiveFragment.showSideMenusAndStatus();
            return mScaleDetector != null && mScaleDetector.onTouchEvent(event);
        });
    }
}
