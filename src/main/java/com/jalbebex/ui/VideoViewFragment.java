package com.jalbebex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.jalbebex.framework.service.multimedia.MediaSessionConfig;
import com.jalbebex.framework.service.multimedia.RTMPSessionManager;
import com.jalbebex.framework.service.cloudclient.job.pojo.response.GetJobDetail;
import com.media.ffmpeg.FFMpegPlayer;
import com.media.ffmpeg.android.FFMpegMovieViewAndroid;
import com.syvalia.R;
import com.syvalia.playback.LiveFragment;

import ui.LiveMenuItem;

/**
 * The live view of the selected camera (DeviceSingleton's): it asks the server for a stream
 * session, then plays it in a LiveFragment, whose menu and zoom bar it answers.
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
        }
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
