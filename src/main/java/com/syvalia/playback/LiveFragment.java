/*
 * Shows a live camera stream in an FFmpeg movie view and manages the overlay around it: the camera
 * name, the debug and wifi panel, a zoom bar and a grid of action buttons built from the device
 * profile. The caller passes in the device, the parent VideoViewFragment, callbacks and P2P
 * clients through setters, then calls setStreamUrl, which sets up the player once the view exists.
 * Worker threads ask the camera for its running OS and its wifi strength and post the results back
 * to the UI thread. Touches and configuration changes show the overlays again and restart a timer
 * thread that later fades them out for full screen. The stop methods end or keep the P2P session
 * and release the player.
 */
package com.syvalia.playback;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvalia.R;
import com.crittercism.app.Crittercism;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.devcomm.Device;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.localytics.LiveStreamEvent;
import com.jalbebex.framework.service.p2p.P2pManager;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.registration.tasks.comm.HTTPRequestSendRecvTask;
import com.jalbebex.registration.tasks.comm.UDTRequestSendRecvTask;
import com.jalbebex.registration.ui.FadeOutAnimationAndGoneListener;
import com.jalbebex.ui.VerticalSeekBar;
import com.jalbebex.ui.VideoViewFragment;
import com.jalbebex.ui.patrol.PatrolVideoFragment;
import com.jalbebex.util.CommandUtils;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;
import com.media.ffmpeg.android.FFMpegMovieViewAndroid;
import com.obbefen.ScreenTimeOutRunnable;
import com.calrizo.syvalia.ui.ILiveFragmentCallback;
import com.calrizo.syvalia.ui.LiveCameraActionButtonListener;
import com.calrizo.syvalia.ui.MainActivity;
import com.calrizo.jstun_android.P2pClient;

import java.util.ArrayList;
import java.util.List;

import ui.LiveMenuItem;
import ui.PlaybackMenuAdapter;

public class LiveFragment extends Fragment {

    private Activity mActivity;

    private FFMpegMovieViewAndroid mMovieView;

    /**
     * True once goToFullScreen has begun hiding the overlays; showSideMenusAndStatus sets it back
     * to false, and forceShowWifiStrength reads it to decide whether to show the frame.
     */
    private boolean isFullScreen;
    /**
     * Once set by forceShowWifiStrength it is never cleared, so canShowDebugInfo keeps returning
     * true for the rest of this fragment's life.
     */
    private boolean forceShowWifiStrength;

    private View rLayout;
    private VerticalSeekBar zoomBar;
    private FrameLayout zoomBarContainer;
    private RelativeLayout leftSideMenu;
    private ImageView mImgConnectionType;
    private RelativeLayout leftSideMenuContainer;
    private RelativeLayout layoutFrame;
    private TextView txtCamName;
    /**
     * Taken from the orientation at view creation (true in portrait), or set later through
     * showSettingsMenu(boolean); it decides whether SETTINGS and CLB are added to the menu.
     */
    private boolean showSettingsMenu;

    private DisplayMetrics metrics;
    private Context context;
    private SecureConfig settings = HubbleApplication.AppConfig;
    private TextView txtWifiStrength;
    private PlaybackMenuAdapter menuAdpt;
    private GridView gridview;
    /**
     * The running full-screen countdown and its thread; cancelFullscreenTimer stops both before
     * tryToGoToFullScreen starts a new pair, so only one countdown is normally live.
     */
    private ScreenTimeOutRunnable timeOut;
    private Thread _timeOut;

    /**
     * Must be set through setParentInstance before onCreateView, because the zoom bar takes it as
     * its change listener at that point; the player setup and the dropdown button calls skip it
     * when it is null.
     */
    private VideoViewFragment parentFragment;

    /**
     * Shared by the menu grid: a finger down brings the overlays back and restarts the full-screen
     * countdown, and a finger up is passed on to every visible cell.
     */
    private final View.OnTouchListener gridViewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_UP:
                    // Sends each child cell a fresh ACTION_UP at coordinates (0,0), so no cell is
                    // left in a pressed state when the finger lifts somewhere else on the grid.
                    for (int i = 0; i < ((GridView) v).getChildCount(); i++) {
                        View img = ((GridView) v).getChildAt(i);
                        img.dispatchTouchEvent((MotionEvent.obtain(0
                                , System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0)));
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    showSideMenusAndStatus();
                    break;
            }
            // Returning false leaves the event unconsumed, so the GridView still handles the touch
            // and item clicks still fire.
            return false;
        }
    };

    /**
     * Only redraws the grid's cells after a click; the button actions themselves go through the
     * listener that is handed to PlaybackMenuAdapter.
     */
    private final android.widget.AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            Log.d("LiveFragment", "gridview onItemClick");
            if (gridview != null) {
                gridview.invalidateViews();
            }
        }
    };
    /**
     * Stream URL passed to the movie view by setVideoPath; it stays null until setStreamUrl is
     * called.
     */
    private String filePath = null;
    private Device selected_channel = null;
    private ILiveFragmentCallback liveFragmentListener = null;
    private LiveCameraActionButtonListener liveCameraActionButtonListener = null;
    /**
     * Capability flags read by setupActionButtons; setupFFMpegPlayer fills them in directly, or
     * queryRunningOS fills them in later for shared cameras before the menu is built.
     */
    private boolean shouldEnableMic = false;
    private boolean shouldTurnOnPanTilt = false;
    private boolean shouldTurnOnMelody = false;
    /**
     * Set to -1 when there is no viewing session; the stop methods reset it only when a device is
     * set.
     */
    private long view_session_start_time = -1;

    /**
     * P2P clients passed to the movie view when the player is set up; a non-null value also lets
     * the stop methods consider ending the P2P session.
     */
    private P2pClient[] p2pClient = null;

    public LiveFragment() {
    }

    /**
     * Also starts the live-stream analytics timer, which both stop methods end.
     */
    public void setViewSessionStartTime(long start_time){
        this.view_session_start_time = start_time;
        LiveStreamEvent.getInstance().startTimer();
    }

    /**
     * Stop streaming.
     */
    public void stopStreaming() {
        Log.d("LiveFragment", "LiveFragment, stop streaming...");
        // The teardown runs on a background task so the caller is not held up while the player is
        // released; endTimer below therefore runs before that teardown is finished.
        AsyncPackage.doInBackground(new Runnable() {

            @Override
            public void run() {
                if ( (view_session_start_time != -1)
                    && (selected_channel != null) ) {
                    view_session_start_time = -1;
                }

                // The P2P session is kept when the device profile allows both P2P and P2P relay,
                // and is destroyed otherwise; this check happens only when P2P streaming is
                // enabled and clients were set.
                if (P2pManager.hasP2pFeature()
                        && P2pManager.getInstance().isP2pStreamingEnabled()) {
                    if (p2pClient != null){
                        if (selected_channel != null && selected_channel.getProfile() != null
                                && selected_channel.getProfile().canUseP2p()
                                && selected_channel.getProfile().canUseP2pRelay()) {

                        } else {
                            P2pManager.getInstance().destroyP2pSession();
                        }
                    }
                }
                // Skips release while the player is already releasing, so two stop calls in a row
                // do not release it twice.
                if (mMovieView != null && !mMovieView.isReleasingPlayer()) {
                    mMovieView.release();
                }
            }
        });
        LiveStreamEvent.getInstance().endTimer();
    }

    /**
     * Same steps as stopStreaming, but run on the calling thread, so the player has been released
     * by the time this returns.
     */
    public void stopStreamingBlocked() {
        Log.d("LiveFragment", "LiveFragment, stop streaming blocked...");

        if ( (view_session_start_time != -1)
           && (selected_channel != null) ) {
            view_session_start_time = -1;
        }

        if (P2pManager.hasP2pFeature() && P2pManager.getInstance().isP2pStreamingEnabled() && p2pClient!=null ) {
            if (selected_channel != null && selected_channel.getProfile() != null
             && selected_channel.getProfile().canUseP2p()
                && selected_channel.getProfile().canUseP2pRelay()) {

            } else {
                P2pManager.getInstance().destroyP2pSession();
            }
        }
        if (mMovieView != null && !mMovieView.isReleasingPlayer()) {
            mMovieView.release();
        }
        Log.d("LiveFragment", "LiveFragment, stop streaming blocked...DONE");
        LiveStreamEvent.getInstance().endTimer();
    }

    /**
     * Mute audio
     */
    public void muteAudio(Boolean isEnabled) {
        // mMovieView is assigned in onCreateView, so this must not be called before the view
        // exists.
        mMovieView.enableAudio(isEnabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("LiveFragment", "reached onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("LiveFragment", "reached onCreateView()");

        View view = inflater.inflate(R.layout.live_fragment, container, false);

        context = getActivity();
        mActivity = getActivity();

        // The settings entries are shown only in portrait; this is decided once here, and
        // showSettingsMenu(boolean) can change it later.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showSettingsMenu = true;
        } else {
            showSettingsMenu = false;
        }

        mMovieView = (FFMpegMovieViewAndroid) view.findViewById(R.id.imageVideo);
        leftSideMenuContainer = (RelativeLayout) view.findViewById(R.id.left_side_menu_container);
        leftSideMenu = (RelativeLayout) view.findViewById(R.id.left_side_menu);
        // The action grid sits inside the left side menu, so it is looked up from that layout
        // rather than from the root view.
        gridview = (GridView) leftSideMenu.findViewById(R.id.slide_content);

        txtCamName = (TextView) view.findViewById(R.id.txtCamName);

        layoutFrame = (RelativeLayout) view.findViewById(R.id.layout_frame_video);
        mImgConnectionType = (ImageView)view.findViewById(R.id.iv_connection_type);
        mImgConnectionType.setVisibility(View.GONE);
        txtWifiStrength = (TextView) layoutFrame.findViewById(R.id.textWifiSignal);

        // The debug panel (frame rate, resolution, bitrate and wifi) is shown when the debug
        // setting is on or when wifi display has been forced for a local stream.
        if (canShowDebugInfo()) {
            layoutFrame.setVisibility(View.VISIBLE);
        } else {
            layoutFrame.setVisibility(View.GONE);
        }
        zoomBar = (VerticalSeekBar) view.findViewById(R.id.zoomBar);
        // The parent fragment handles zoom bar changes, which is why setParentInstance has to run
        // before the view is created.
        zoomBar.setOnSeekBarChangeListener(parentFragment);
        zoomBarContainer = (FrameLayout) view
                .findViewById(R.id.zoomBarContainer);

        // The zoom bar starts hidden and only appears through showZoomToastAndZoomBar.
        showOrHideView(zoomBarContainer, View.INVISIBLE);

        // rLayout being non-null is the sign that the view has been built; setupFFMpegPlayer,
        // showSideMenusAndStatus and goToFullScreen each check it before touching views.
        rLayout = view;

        return view;
    }

    public FFMpegMovieViewAndroid getFFMpegMovieViewAndroid() {
        return mMovieView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the hint toast, makes the zoom bar visible and then fades the bar out over 3000 ms.
     */
    public void showZoomToastAndZoomBar() {
        Toast.makeText(getActivity(),
                getActivity().getString(R.string.use_pinch_to_zoom_or_zoom_bar),
                Toast.LENGTH_SHORT).show();
        showOrHideView(zoomBarContainer, View.VISIBLE);
        fadeOutView(zoomBar, 3000);
    }

    /**
     * Clears any running animation before setting visibility, so a fade that is still in progress
     * is stopped before the new state is set.
     */
    private void showOrHideView(View view, int showOrHide) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(showOrHide);
        }
    }

    public SeekBar getSeekBar() {
        return zoomBar;
    }

    public void setParentInstance(Fragment fragment) {
        // fragment must be a VideoViewFragment. Set this before the view is created.
        parentFragment = (VideoViewFragment) fragment;
    }

    /**
     * Setting the URL starts player setup at once, so the device, the parent fragment, the
     * callbacks and any P2P clients should already be set; before onCreateView the URL is stored
     * but the setup does nothing.
     */
    public void setStreamUrl(String url) {
        this.filePath = url;
        setupFFMpegPlayer(false);
    }

    public void setDevice(Device s_channel) {
        selected_channel = s_channel;
    }

    /**
     * Asks a shared camera which OS it runs on, on a worker thread, to decide whether the pan-tilt
     * and melody buttons appear; the menu is built afterwards whatever the result.
     */
    private void queryRunningOS() {
        Thread worker = new Thread(new Runnable() {

            @Override
            public void run() {
                if (selected_channel == null) {
                    return;
                }
                String http_passwd_dynamic = String.format("%s:%s", "camera",
                        "000000");

                String res = null;
                String cmd = "get_running_os";

                // A camera reachable on the LAN is queried by HTTP on its local IP and port;
                // otherwise the command is sent through the STUN route, which needs a saved portal
                // token, and the result stays null when there is none.
                if (selected_channel.isAvailableLocally()) {
                    String device_address_port = selected_channel.getProfile()
                            .getDeviceLocation().getLocalIp()
                            + ":"
                            + selected_channel.getProfile()
                            .getDeviceLocation().getLocalPort1();

                    String http_addr = String.format(
                            "%1$s%2$s%3$s%4$s",
                            "http://",
                            device_address_port,
                            "/?action=command&command=",
                            cmd);
                    res = HTTPRequestSendRecvTask
                            .sendRequest_block_for_response(
                                    http_addr, "camera",
                                    http_passwd_dynamic);

                } else {
                    cmd = "action=command&command=" + cmd;

                    String saved_token = HubbleApplication.AppConfig
                            .getString("string_PortalToken", null);

                    if (saved_token != null) {
                        res = UDTRequestSendRecvTask
                                .sendRequest_via_stun2(
                                        saved_token,
                                        selected_channel
                                                .getProfile()
                                                .getRegistrationId(),
                                        cmd);
                    }
                }

                // The prefix check rejects a null or unrelated reply; the substring then drops the
                // command name plus two more characters, so a reply such as "get_running_os:
                // MACOS" leaves "MACOS".
                if (res != null && res.startsWith("get_running_os")) {
                    res = res.substring("get_running_os".length() + 2);
                    if (res.equalsIgnoreCase("-1")) {

                    } else {
                        // MACOS turns off both pan-tilt and melody; any other OS turns melody on
                        // and pan-tilt on, except for the one model id checked here. A reply of -1
                        // or a failed request leaves both flags as they were.
                        if (res.equalsIgnoreCase("MACOS")) {
                            shouldTurnOnPanTilt = false;
                            shouldTurnOnMelody = false;
                        } else {
                            if (selected_channel.getProfile().getModelId()
                                    .equalsIgnoreCase("0033")) {
                                shouldTurnOnPanTilt = false;
                            } else {
                                shouldTurnOnPanTilt = true;
                            }
                            shouldTurnOnMelody = true;
                        }
                    }
                }
                // need to setup bottom menu anyway
                final Activity activity = getActivity();
                // The menu is built on the UI thread, and only while the fragment is still
                // attached to an activity with a context.
                if(context != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            setupBottomMenu();
                        }
                    });
                }
            }
        });
        worker.start();
    }

    /**
     * Binds the movie view to the parent's player, passes in the P2P clients and the message
     * callback, and opens filePath. If the player is already running it only resumes display after
     * background monitoring. Also decides how the action menu is built and schedules the wifi
     * strength check.
     */
    private void setupFFMpegPlayer(boolean show_dialog) {

        if (rLayout != null) {

            if (txtCamName != null) {
                // selected_channel is dereferenced here and below without a null check, so
                // setDevice must come before setStreamUrl.
                txtCamName.setText(selected_channel.getProfile().getName());
            }

            // The listener sets up pinch scaling and touch handling on the video each time the
            // player is set up.
            if (liveFragmentListener != null) {
                liveFragmentListener.setupScaleDetector();
                liveFragmentListener.setupOnTouchEvent();
            }

            shouldEnableMic = PublicDefine.shouldEnableMic(selected_channel.getProfile().getModelId());

            // Shared cameras need queryRunningOS to finish before their flags are known, so their
            // menu is built later on the UI thread; other cameras take pan-tilt from the model id,
            // turn melody on and build the menu at once.
            if (selected_channel != null && selected_channel != null
                    && PublicDefine.isSharedCam(selected_channel.getProfile().getModelId())) {
                queryRunningOS();
            } else {
                shouldTurnOnPanTilt = PublicDefine.shouldEnablePanTilt(
                        selected_channel.getProfile().getModelId());
                shouldTurnOnMelody = true;
                setupBottomMenu();
            }
            boolean isInLocal = false;
            if (getActivity() != null) {
                isInLocal = ((MainActivity) getActivity()).isStreamingViaLocal();
            }

            //Show wifi strength info immediately when streaming via local.
            if (isInLocal) {
                forceShowWifiStrength();
            }
            // The wifi strength is fetched once, 20000 ms after setup, and only if the fragment
            // still has a view by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        doGetWifiStrengthTask();
                    } else {
                        Log.i("LiveFragment", "getView null, don't need to get wifi strength");
                    }
                }
            }, 20000);

            if (!"hubblenew".equalsIgnoreCase("vtech")) {
            }

            if (parentFragment != null) {
                mMovieView.setVideoViewFragment(parentFragment);
                mMovieView.setFFMpegPlayer(parentFragment.getFFMpegPlayer());
            }

            // A new player is set up only when nothing is playing; the P2P info has to be passed
            // in before initVideoView and setVideoPath open the stream.
            if (!mMovieView.isPlaying()) {
                try {
                    new FFMpeg();

                    if (this.p2pClient != null) {
                        for(int i = 0; i < p2pClient.length; i++) {
                            Log.d("LiveFragment", "LiveFragment: " + p2pClient[i]);
                        }
                        this.mMovieView.setP2PInfo(p2pClient);

                    } else {
                        this.mMovieView.setP2PInfo((P2pClient[]) null);
                    }

                    // Player messages go to videoViewCallback through a Handler created on this
                    // thread; the last argument tells the view whether the camera is shared.
                    mMovieView.initVideoView(new Handler(videoViewCallback), false, PublicDefine.isSharedCam(selected_channel.getProfile().getModelId()));

                    mMovieView.setVideoPath(filePath);

                    if (parentFragment != null) {
                        parentFragment.setIsInBGMonitoring(false);
                    }
                } catch (FFMpegException e1) {
                    // A failed setup is reported as MSG_STREAM_LOST to the callback, so the caller
                    // handles it the same way as a dropped stream.
                    Log.e("LiveFragment", "FFMpeg player setup failed", e1);
                    if (videoViewCallback != null) {
                        videoViewCallback.handleMessage(Message.obtain(null, FFMpegMovieViewAndroid.MSG_STREAM_LOST));
                    }
                }
            } else {
                // Player already running: if the parent was in background monitoring, display is
                // resumed and the flag is cleared, otherwise nothing changes.
                if (parentFragment != null
                        && parentFragment.isInBGMonitoring()) {
                    mMovieView.resumeDisplay();
                    parentFragment.setIsInBGMonitoring(false);
                }
            }

        } else {
            Log.d("LiveFragment", "mMovieView.isPlaying()");
        }
    }

    /**
     * Sends get_wifi_strength to the camera on a worker thread, parses the number after the
     * command name and two separator characters, and updates the wifi text and icon on the UI
     * thread.
     */
    private void doGetWifiStrengthTask() {
        // Run worker thread here;
        Runnable runn = new Runnable() {
            public void run() {
                Log.i("LiveFragment", "Getting wifi signal strength ...");
                // Stays -1 when the request fails or the value does not parse; -1 falls through
                // every display branch below, so the text shown before is left as it is.
                int wifiStrength = -1;
                boolean isInLocal = false;
                if (getActivity() != null) {
                    isInLocal = ((MainActivity)getActivity()).isStreamingViaLocal();
                }
                String res = CommandUtils.sendCommand(selected_channel, "get_wifi_strength", isInLocal);
                if (res != null && res.startsWith("get_wifi_strength")) {
                    String s = res.substring("get_wifi_strength".length() + 2);
                    try {
                        wifiStrength = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("LiveFragment", "Get wifi signal strength failed, res: " + res);
                }
                Log.i("LiveFragment", "Get wifi signal strength DONE, result: " + wifiStrength);
                final int wifiStrengthFinal = wifiStrength;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (!"hubblenew".equalsIgnoreCase("vtech")) {
                                // For a camera set up with LAN, the values 101 and 0 show the LAN
                                // connection label and hide the icon; any other positive value is
                                // shown as a percentage with the icon, for example 72 becomes
                                // "72%".
                                if (selected_channel != null && selected_channel.getProfile().doesHaveLANSetup()) {
                                    if (wifiStrengthFinal == 101 || wifiStrengthFinal == 0) {
                                        txtWifiStrength.setText(getActivity().getString(R.string.lan_connection));
                                        mImgConnectionType.setVisibility(View.GONE);
                                    } else if (wifiStrengthFinal > 0) {
                                        txtWifiStrength.setText(String.valueOf(wifiStrengthFinal) + "%");
                                        mImgConnectionType.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (wifiStrengthFinal > 0) {
                                        txtWifiStrength.setText(String.valueOf(wifiStrengthFinal) + "%");
                                        mImgConnectionType.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                txtWifiStrength.setVisibility(View.GONE);
                                mImgConnectionType.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };

        Thread worker = new Thread(runn);
        worker.start();
    }

    @Override
    public void onPause() {

        // Empties the menu adapter when the fragment pauses; the grid keeps this adapter until
        // setupGridView builds a new one.
        if(menuAdpt != null) {
            menuAdpt.clearAll();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LiveFragment", "LiveFragment, onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the camera is no longer available when the fragment resumes, the user is told and
        // sent back to the device list; the host activity has to be a MainActivity for this cast.
        if (selected_channel != null
                && !selected_channel.getProfile().isAvailable()) {
            Crittercism.leaveBreadcrumb("LiveFragment onResume");
            MainActivity activity = (MainActivity) getActivity();

            Toast.makeText(activity,
                    activity.getString(R.string.cannot_go_to_camera),
                    Toast.LENGTH_SHORT).show();
            activity.switchToDeviceList();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation brings the overlays back and restarts the full-screen countdown; the menu
        // layout itself is not rebuilt here.
        showSideMenusAndStatus();
    }

    /**
     * Shows the side menu, dropdown button, camera name and debug panel again, then restarts the
     * countdown that will hide them.
     */
    public void showSideMenusAndStatus() {
        isFullScreen = false;

        if (leftSideMenuContainer != null) {
            leftSideMenuContainer.setVisibility(View.VISIBLE);
        }

        if (leftSideMenu != null) {
            leftSideMenu.clearAnimation();
            leftSideMenu.setVisibility(View.VISIBLE);
            gridview.invalidate();
        }

        if (parentFragment != null) {
            parentFragment.showDropdownButton();
        }

        if (rLayout != null) {
            // The debug panel is only turned on here, never off; goToFullScreen is where it is
            // hidden or faded.
            if (canShowDebugInfo()) {
                layoutFrame.setVisibility(View.VISIBLE);
            }

            if (txtCamName != null && selected_channel != null) {
                txtCamName.setText(selected_channel.getProfile().getName());
                txtCamName.setVisibility(View.VISIBLE);
                // In landscape the name is pushed down by the action bar height, and the margin
                // stays 0 when the theme has no actionBarSize.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
                    TypedValue tv = new TypedValue();
                    int actionBarHeightInPixel = 0;
                    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                        actionBarHeightInPixel = TypedValue.complexToDimensionPixelSize(tv.data, this.getResources().getDisplayMetrics());
                    // In landscape the name's top margin is the resolved action bar height in
                    // pixels, for example 56dp at density 2.0 gives 112 px.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtCamName.getLayoutParams();
                    params.setMargins(0, actionBarHeightInPixel, 0, 0);
                    txtCamName.setLayoutParams(params);
                } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                    // In portrait the top margin is a fixed 10 pixels.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtCamName.getLayoutParams();
                    params.setMargins(0, 10, 0, 0);
                    txtCamName.setLayoutParams(params);
                }

            }
        }
        tryToGoToFullScreen();
    }

    /**
     * Cancels any countdown in progress before starting a new one, so a touch during the countdown
     * starts the full wait again instead of adding a second timer.
     */
    public void tryToGoToFullScreen() {
        cancelFullscreenTimer();


        // Run thread here;
        timeOut = new ScreenTimeOutRunnable(getActivity(),
                new Runnable() {
                    @Override
                    public void run() {
                        goToFullScreen();
                    }
                });
        _timeOut = new Thread(timeOut, "Screen Timeout");

        _timeOut.start();


    }

    /**
     * The countdown path fades the overlays over 1000 ms, while goToFullScreenImmediately passes 0
     * for an instant hide.
     */
    public void goToFullScreen() {
        goToFullScreen(1000);
    }

    public void goToFullScreenImmediately() {
        goToFullScreen(0);
    }

    @SuppressWarnings("deprecation")
    private void goToFullScreen(int delay) {
        isFullScreen = true;

        if (rLayout != null) {

            if (leftSideMenuContainer != null) {
                fadeOutView(leftSideMenuContainer, delay);
            }

            // Views that are already hidden are not faded again, so repeated calls do not restart
            // their fade.
            if (leftSideMenu != null && leftSideMenu.isShown()) {
                fadeOutView(leftSideMenu, delay);
            }

            if (parentFragment != null) {
                parentFragment.hideDropdownButton();
            }

            if (txtCamName != null && txtCamName.isShown()) {
                fadeOutView(txtCamName, delay);
            }

            // With debug info allowed the panel is made visible and then faded like the others;
            // otherwise it is hidden at once and any fade still running on it is cancelled.
            if (canShowDebugInfo()) {
                layoutFrame.setVisibility(View.VISIBLE);
                if (layoutFrame != null && layoutFrame.isShown()) {
                    fadeOutView(layoutFrame, delay);
                }
            } else {
                layoutFrame.setVisibility(View.GONE);
                if (layoutFrame.getAnimation() != null)
                    layoutFrame.getAnimation().cancel();
            }
        }
    }


    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Loads the shared fadeout animation, sets its length to duration_ms and hands the view to
     * FadeOutAnimationAndGoneListener, which is told when the animation starts and ends.
     */
    public void fadeOutView(View v, int duration_ms) {
        Animation myFadeAnimation = AnimationUtils.loadAnimation(context,
                R.anim.fadeout);
        myFadeAnimation.setDuration(duration_ms);
        myFadeAnimation.setAnimationListener(new FadeOutAnimationAndGoneListener(v));
        v.startAnimation(myFadeAnimation);

    }

    /**
     * Marks the runnable cancelled, interrupts its thread and waits up to 1000 ms for it to end.
     * This can hold up the calling thread for that long, and it does nothing when no countdown has
     * been started.
     */
    public void cancelFullscreenTimer() {
        if (timeOut != null) {
            timeOut.setCancel(true);
            _timeOut.interrupt();
            try {
                _timeOut.join(1000);
            } catch (InterruptedException ignore) {

            }
            timeOut = null;
        }
    }


    public void setLiveCameraActionButtonListener(
            LiveCameraActionButtonListener mListener) {
        liveCameraActionButtonListener = mListener;

    }

    /**
     * Receives the player's messages through the Handler built in setupFFMpegPlayer, and also gets
     * the synthetic MSG_STREAM_LOST when player setup fails.
     */
    private Handler.Callback videoViewCallback;

    public void setVideoViewCallback(Handler.Callback callback) {
        videoViewCallback = callback;

    }

    public void setLiveFragmentListener(ILiveFragmentCallback callback) {
        liveFragmentListener = callback;
    }

    private void setupBottomMenu() {
        // No action menu is built in patrol mode, which is detected by the action button listener
        // being a PatrolVideoFragment, or when there is no context yet.
        if (context != null && !isPatrollingMode()) {
            setupActionButtons();
        }
    }

    private boolean isPatrollingMode(){
        return (liveCameraActionButtonListener instanceof PatrolVideoFragment);
    }

    /**
     * The order of the adds below is the column order of the grid: RECORD always comes first and
     * ZOOM is always added, so the list has at least two items.
     */
    private void setupActionButtons() {

        metrics = context.getResources().getDisplayMetrics();

        List<LiveMenuItem> menuItems = new ArrayList<LiveMenuItem>();
        menuItems.add(LiveMenuItem.RECORD);

        // Melody needs a camera that is not a VTech model, has a speaker, and has had melody
        // turned on by setupFFMpegPlayer or queryRunningOS.
        if (!selected_channel.getProfile().isVTechCamera()) {
            if (!selected_channel.getProfile().hasNoSpeaker()) {
                if (shouldTurnOnMelody) {
                    menuItems.add(LiveMenuItem.MELODY);
                }
            }
        }

        if (selected_channel.getProfile().doesHaveTemperature()) {
            menuItems.add(LiveMenuItem.TEMP);
        }

        if (selected_channel.getProfile().doesHavePanTilt() && shouldTurnOnPanTilt) {
            menuItems.add(LiveMenuItem.PAN);
        }

        if (selected_channel.getProfile().doesHaveTalkback() && shouldEnableMic) {
            menuItems.add(LiveMenuItem.MIC);
        }

        if (("hubblenew".equals("hubble") || "hubblenew".equals("hubblenew"))
                && selected_channel.getProfile().getModelId().equals("0877")) {
            menuItems.add(LiveMenuItem.HUMIDITY);
        }

        boolean isInLocal = false;
        if (getActivity() != null) {
            isInLocal = ((MainActivity) getActivity()).isStreamingViaLocal();
        }
        Log.d("LiveFragment", "setup menu buttons, is in local? " + isInLocal);

        // The storage button appears only while streaming locally, so the menu has to be rebuilt
        // for it to follow a change between local and remote.
        if (selected_channel.getProfile().doesHaveSDStorage() && isInLocal) {
            menuItems.add(LiveMenuItem.STOARGE);
        }

        if (selected_channel.getProfile().doesHaveMicrophone()) {
            menuItems.add(LiveMenuItem.MUTE);
        }

        // Preset needs profile support and firmware newer than the version string given here, as
        // compared by Util.isThisVersionGreaterThan.
        if (selected_channel.getProfile().isSupportPreset() &&
                Util.isThisVersionGreaterThan(selected_channel.getProfile().firmwareVersion, "01.19.15")) {
            menuItems.add(LiveMenuItem.PRESET);
        }

        if (selected_channel.getProfile().doesSupportFullHD()) {
            menuItems.add(LiveMenuItem.HD);
        }
        menuItems.add(LiveMenuItem.ZOOM);

        // SETTINGS and the optional CLB button depend on showSettingsMenu, which starts true only
        // in portrait.
        if (showSettingsMenu) {
            menuItems.add(LiveMenuItem.SETTINGS);
            if (selected_channel.getProfile().isSupportMotionCalibration()) {
                menuItems.add(LiveMenuItem.CLB);
            }
        }

        if (selected_channel.getProfile().getRegistrationId().startsWith("010877")) {
            menuItems.add(LiveMenuItem.BTA);
        }

        // metrics was set at the top of this method, and setupGridView reads it, so this call has
        // to stay after that assignment.
        setupGridView(menuItems);
    }

    /**
     * Sizes the side menu to three quarters of the screen's shorter side and splits that width
     * evenly into one column per item. Skipped when the fragment has no view.
     */
    private void setupGridView(List<LiveMenuItem> menuItems) {
        if (getView() != null) {
            Resources r = getResources();
            int menu_width;

            // For example, 1080x1920 gives menu_width = 810, and with 9 items each column is 810 /
            // 9 = 90 px; the list always has at least two items, so the division is safe.
            if (metrics.widthPixels < metrics.heightPixels) {
                menu_width = (int) (metrics.widthPixels * 0.75);
            } else {
                menu_width = (int) (metrics.heightPixels * 0.75);
            }
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(menu_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    24, r.getDisplayMetrics());
            // Margins are a quarter and a half of 24dp: at density 2.0 that is 48 px, so 12 px on
            // top and 24 px below.
            layout.setMargins(0, (int) (px / 4.0f), 0, (int) px / 2);
            leftSideMenu.setLayoutParams(layout);
            menuAdpt = new PlaybackMenuAdapter(context, menuItems, liveCameraActionButtonListener, gridview);

            // One row with every item, because the column count equals the number of items.
            int numCols = menuItems.size();
            gridview.setNumColumns(numCols);
            gridview.setColumnWidth(menu_width / numCols);
            gridview.setAdapter(menuAdpt);
            gridview.invalidateViews();

            gridview.setOnTouchListener(gridViewTouchListener);

            gridview.setOnItemClickListener(onItemClickListener);
        }
    }

    public PlaybackMenuAdapter getMenuAdapter(){
        return menuAdpt;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Listeners are dropped on detach; after this, menu setup treats the fragment as not
        // patrolling and a new adapter would get a null listener.
        liveCameraActionButtonListener = null;
        liveFragmentListener = null;
    }

    public void checkAndFlushAllBuffers() {
        if (mMovieView != null) {
            mMovieView.checkAndFlushAllBuffers();
        }
    }

    /**
     * Should be called before setStreamUrl, because setupFFMpegPlayer passes these clients to the
     * movie view when it opens the stream.
     */
    public void setP2PInfo(P2pClient[] p2pClients) {
        this.p2pClient = p2pClients;
    }

    /**
     * Used for local streams: shows the panel with the connection row even when debug is off, and
     * shows frame rate, resolution and bitrate only when debug is on. The panel becomes visible at
     * once unless full screen is active.
     */
    private void forceShowWifiStrength() {
        forceShowWifiStrength = true;
        if (layoutFrame != null) {
            TextView txtFrameRate = (TextView) layoutFrame.findViewById(R.id.textFrameRate);
            TextView txtResolution = (TextView) layoutFrame.findViewById(R.id.textResolution);
            TextView txtBitrate = (TextView) layoutFrame.findViewById(R.id.textBitrate);
            TextView txtGlobalBitrate = (TextView) layoutFrame.findViewById(R.id.textGlobalBitrate);
            LinearLayout layoutConnectionType = (LinearLayout) layoutFrame.findViewById(R.id.layoutWifiSignal);

            boolean isDebugEnabled = settings.getBoolean("debug_enabled", false);
            if (isDebugEnabled) {
                txtFrameRate.setVisibility(View.VISIBLE);
                txtResolution.setVisibility(View.VISIBLE);
                txtBitrate.setVisibility(View.VISIBLE);
                txtGlobalBitrate.setVisibility(View.VISIBLE);
            } else {
                txtFrameRate.setVisibility(View.GONE);
                txtResolution.setVisibility(View.GONE);
                txtBitrate.setVisibility(View.GONE);
                txtGlobalBitrate.setVisibility(View.GONE);
            }

            if (!"hubblenew".equalsIgnoreCase("vtech")) {
                layoutConnectionType.setVisibility(View.VISIBLE);
            } else {
                layoutConnectionType.setVisibility(View.GONE);
            }


            if (isFullScreen == false && layoutFrame.getVisibility() != View.VISIBLE) {
                layoutFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * forceShowWifiStrength overrides the debug setting, which is read fresh on each call.
     */
    private boolean canShowDebugInfo() {
        if (forceShowWifiStrength) {
            return true;
        } else {
            return settings.getBoolean("debug_enabled", false);
        }
    }



    /**
     * Rebuilds the action buttons only if a menu has already been built; before that, the new
     * value is just stored for the first build.
     */
    public void showSettingsMenu(boolean showSettings) {

        showSettingsMenu = showSettings;
        if (menuAdpt != null) {
            setupActionButtons();
        }

    }

}
