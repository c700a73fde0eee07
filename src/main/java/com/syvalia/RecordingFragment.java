/*
 * Drives a camera control strip that switches between taking snapshots and recording video, and
 * picks where video is saved. A mode icon moves the fragment between SNAPSHOT, RECORD_OFF (video
 * mode, idle) and RECORD_ON (recording), redrawing the trigger icon and label to match. Trigger
 * taps do the actual work on a new worker thread through the hosting MainActivity's video view
 * fragment, then post their UI changes back through mHandler. The trigger is disabled before each
 * worker starts and re-enabled 250 ms after the work returns. setDevice must be called before
 * onCreateView for the background SD card check to run, and that check's result decides whether
 * the storage icon may switch to camera storage.
 */
package com.syvalia;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbebex.devcomm.Device;
import com.jalbebex.localytics.CameraActionEvent;
import com.jalbebex.registration.tasks.comm.HTTPRequestSendRecvTask;
import com.calrizo.syvalia.ui.MainActivity;

public class RecordingFragment extends Fragment {
    
    /**
     * SNAPSHOT makes the trigger take a photo, RECORD_OFF makes it start recording, and RECORD_ON
     * makes it stop the current recording.
     */
    private enum RecordMode { RECORD_ON, RECORD_OFF, SNAPSHOT }
    
    private ImageView ivTrigger, ivMode, ivStorage;
    private TextView tvRecordingState;
    private Resources mResources;
    /**
     * Cached by setOrientation; the click handlers read it to pick portrait or landscape icons and
     * to decide whether the text label is updated.
     */
    private boolean isPortrait = false;
    /**
     * Written by startRecording and stopRecording on worker threads and by setRecording;
     * setOrientation rebuilds the whole UI from it.
     */
    private boolean isRecording = false;
    private Activity mActivity;
    private RecordMode mRecordMode;
    /**
     * Set only from the SD check task's result; while false, a storage click forces phone storage.
     */
    private boolean mCanStoreToSD = false;
    /**
     * Read only in onCreateView, so a device set after the view is built never triggers the SD
     * check.
     */
    private Device device;
    /**
     * Created in onCreate, so it posts to the main thread; worker threads use it for every view
     * change.
     */
    private Handler mHandler;
    private ProgressBar progressBarStorage;
    /**
     * True while the SD check runs; the mode click keeps the storage icon hidden during that time.
     */
    private boolean isLoading = false;
    
    /**
     * Passed to setRecord as the save destination (true for phone, false for camera SD) and picks
     * the toast shown when a recording stops.
     */
    private boolean isPhoneStorage = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resources, toasts and the cast to MainActivity; later null checks skip work
        // when it is null.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(false);
        
        mHandler = new Handler();
        // onAttach always runs before onCreate, so mActivity is already set here.
        mResources = mActivity.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(R.layout.recording_fragment, container, false);
        progressBarStorage = (ProgressBar) rootView.findViewById(R.id.progressBarStorage);
        progressBarStorage.setVisibility(View.GONE);
        // Each new view starts in snapshot mode; onResume's setOrientation then resets the mode
        // again from isRecording.
        mRecordMode =  RecordMode.SNAPSHOT;
        if (device != null){
            // The check runs only for profiles that allow manual recording to SD, and on the
            // thread pool executor rather than the shared serial queue.
            if(device.getProfile().doesSupportManualRecording2SdCard()) {
                new CheckCameraStorageCapabilitiesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,device);
            }
        }
        
        ivMode = (ImageView) rootView.findViewById(R.id.ivMode);        
        ivStorage = (ImageView) rootView.findViewById(R.id.ivStorage);
        // The storage icon stays hidden until the user enters video mode or the SD check finishes
        // while in RECORD_OFF.
        ivStorage.setVisibility(View.GONE);

        ivTrigger = (ImageView) rootView.findViewById(R.id.ivTrigger);  
        tvRecordingState = (TextView) rootView.findViewById(R.id.tvRecordingState);
        
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Listeners are set again on each resume; each view keeps one click listener, so the new
        // ones replace the old ones.
        setListeners();
        // Rebuilds icons and mode from isRecording on every resume, for example after a rotation.
        setOrientation(mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }
    
    public void refreshRecordingUI(){
        // Before onCreate, mResources is still null, so the call does nothing.
        if(mResources != null){
            setOrientation(mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Tints the drawable with the press color while pressed, clears the tint on release, then sets
     * the same drawable back on the view.
     */
    public void filterColor(ImageView iv, boolean pressed) {
        Drawable ivDrawable = iv.getDrawable();

        if (pressed) {
            ivDrawable.setColorFilter(mResources.getColor(R.color.pressColor), PorterDuff.Mode.MULTIPLY);
        } else {
            ivDrawable.clearColorFilter();
        }
        iv.setImageDrawable(ivDrawable);
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
    
    public void setListeners() {
        ivMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // From snapshot: if a recording is already running, go straight to RECORD_ON with
                // the stop icon; otherwise go to RECORD_OFF and offer the storage icon, unless the
                // SD check is still loading.
                if (mRecordMode == RecordMode.SNAPSHOT) {
                    if (isRecording) {
                        ivTrigger.setImageDrawable(mResources.getDrawable(R.drawable.camera_action_video_stop));
                        mRecordMode = RecordMode.RECORD_ON;
                    } else {
                        ivTrigger.setImageDrawable(mResources.getDrawable(R.drawable.camera_action_video));
                        mRecordMode = RecordMode.RECORD_OFF;
                        if (!isLoading){
                            ivStorage.setVisibility(View.VISIBLE);
                        } else {
                            ivStorage.setVisibility(View.GONE);
                        }
                    }

                    // The label is written only in portrait and only when not recording, because
                    // while recording it shows the elapsed time.
                    if (isPortrait) {
                        if (!isRecording) {
                            tvRecordingState.setText(mResources.getString(R.string.record_video));
                        }
                        ivMode.setImageDrawable(mResources.getDrawable(R.drawable.camera_action_pic_s));
                    } else {
                        ivMode.setImageDrawable(mResources.getDrawable(R.drawable.camera_action_pic_s_landscape));
                    }
                } else {
                    // Any other mode, RECORD_ON included, returns to snapshot; isRecording is not
                    // touched, so a running recording keeps going.
                    ivTrigger.setImageDrawable(mResources.getDrawable(R.drawable.camera_action_photo));
                    mRecordMode = RecordMode.SNAPSHOT;
                    ivStorage.setVisibility(View.GONE);
                    if (isPortrait) {
                        if (!isRecording) {
                            tvRecordingState.setText(mResources.getString(R.string.take_photo));
                        }
                        ivMode.setImageDrawable(mResources.getDrawable(R.drawable.camera_action_video_s));

                    } else {
                        ivMode.setImageDrawable(mResources.getDrawable(R.drawable.camera_action_video_s_landscape));
                    }
                }
            }
        });
        
        ivTrigger.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index bits, so only the base action is compared.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        filterColor((ImageView) v, true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        filterColor((ImageView) v, false);
                        break;

                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;
            }
        });
        
        ivTrigger.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no activity attached, taps on the trigger do nothing.
                if (null != mActivity) {
                    if (mRecordMode == RecordMode.RECORD_OFF) {
                        // In RECORD_OFF a tap starts recording only if none is already running.
                        if (!isRecording) {
                            
                            // Disabled before the worker starts so a second tap cannot start a
                            // second recording; enableTriggerButtonAfterDelay turns it back on.
                            ivTrigger.setEnabled(false);
                            
                            Runnable runn = new Runnable(){
                                public void run(){
                                    startRecording();
                                    enableTriggerButtonAfterDelay();
                                }
                            };
                            // startRecording runs off the main thread and routes its view changes
                            // through mHandler.
                            Thread worker = new Thread(runn);
                            worker.start();
                            
                            // Tracking the Event
                            CameraActionEvent.getInstance().trackEvent(com.jalbebex.localytics.CameraActionEvent.Action.ManualRecording);
                        }
                    } else if (mRecordMode == RecordMode.RECORD_ON) {
                        if (isRecording) {

                            // The toast is chosen by the current destination and shown right away,
                            // before stopRecording has run.
                            if (isPhoneStorage) {
                            
                                Toast.makeText(
                                        mActivity,
                                        mResources.getString(R.string.saved_video),
                                        Toast.LENGTH_SHORT).show();
                                
                            } else {
                                
                                Toast.makeText(
                                        mActivity,
                                        mResources.getString(R.string.saved_video_to_camera),
                                        Toast.LENGTH_SHORT).show();
                            }
                            
                            ivTrigger.setEnabled(false);
                            
                            Runnable runn = new Runnable(){
                                public void run(){
                                    stopRecording();
                                    enableTriggerButtonAfterDelay();
                                    // Posted after stopRecording's own update and before the
                                    // delayed re-enable, so this portrait label reset runs second
                                    // of the three.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(isPortrait) tvRecordingState.setText(mResources.getString(R.string.record_video));
                                        }
                                    });
                                }
                            };
                            Thread worker = new Thread(runn);
                            worker.start();
                        } 
                    } else if (mRecordMode == RecordMode.SNAPSHOT) {
                        // The photo toast appears on the tap itself, before onSnap runs on the
                        // worker thread.
                        Toast.makeText(
                                mActivity,
                                mResources.getString(R.string.saved_photo),
                                Toast.LENGTH_SHORT).show();
                        
                        ivTrigger.setEnabled(false);
                        
                        // mActivity must be a MainActivity, since the worker casts it to reach the
                        // video view fragment.
                        Runnable runn = new Runnable(){
                            public void run(){
                                ((MainActivity)mActivity).getVideoViewFragment().onSnap();
                                enableTriggerButtonAfterDelay();
                            }
                        };
                        Thread worker = new Thread(runn);
                        worker.start();
                        
                        // Tracking the Event
                        com.jalbebex.localytics.CameraActionEvent.getInstance().trackEvent(com.jalbebex.localytics.CameraActionEvent.Action.TookSnapshots);
                    }
                }
            }
        });
        
        ivStorage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                
                if (null != mActivity) {
                    
                    // The destination cannot change while recording; the toast is shown and the
                    // icon is redrawn unchanged.
                    if (isRecording) {
                        
                        Toast.makeText(getActivity(), mResources.getString(R.string.stop_recording_before_changing_location), Toast.LENGTH_SHORT).show();
                        
                    } else if (mCanStoreToSD) {
                        // Toggles only when SD space was confirmed; otherwise the destination is
                        // forced to phone. For example, if mCanStoreToSD is false and
                        // isPhoneStorage is true, it stays true.
                        isPhoneStorage = !isPhoneStorage;
                    } else {
                        isPhoneStorage = true;
                    }
                    
                    // The icon is redrawn from the final value on every click, even when nothing
                    // changed.
                    if (isPhoneStorage) {
                        ivStorage.setImageResource(R.drawable.phone_storage);
                    } else {
                        ivStorage.setImageResource(R.drawable.cam_storage);
                    }
                }
            }
        });
    }
    
    /**
     * Called at the end of each worker, so the 250 ms delay counts from when the recording or
     * snapshot call returns.
     */
    private void enableTriggerButtonAfterDelay() {
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                try {
                    ivTrigger.setEnabled(true);
                } catch (Exception e) {
                    
                }
                
            }
        }, 250);
    }
    
    /**
     * Derives the mode only from isRecording: recording gives RECORD_ON, otherwise SNAPSHOT, so an
     * idle RECORD_OFF video mode is dropped on resume. Label size is 30 in portrait and 14 in
     * landscape (both in sp).
     */
    private void setOrientation(boolean isPortrait) {
        this.isPortrait = isPortrait;
        
        if (isPortrait) {
            tvRecordingState.setTextSize(30);

            if (isRecording) {
                ivMode.setImageResource(R.drawable.camera_action_pic_s);
                // The storage icon is hidden in every branch except landscape while recording,
                // which leaves it as it was.
                ivStorage.setVisibility(View.GONE);
                tvRecordingState.setTextColor(mResources.getColor(R.color.timeColor));
                ivTrigger.setImageResource(R.drawable.camera_action_video_stop);
                mRecordMode = RecordMode.RECORD_ON;
            } else {
                ivMode.setImageResource(R.drawable.camera_action_video_s);
                ivStorage.setVisibility(View.GONE);
                tvRecordingState.setTextColor(mResources.getColor(R.color.textColor));
                // Portrait shows the photo prompt; the landscape branch below clears the label
                // instead.
                tvRecordingState.setText(mResources.getString(R.string.take_photo));
                ivTrigger.setImageResource(R.drawable.camera_action_photo);
                mRecordMode = RecordMode.SNAPSHOT;
            }

        } else {
            tvRecordingState.setTextSize(14);
            
            if (isRecording) {
                ivMode.setImageResource(R.drawable.camera_action_pic_s_landscape);
                tvRecordingState.setTextColor(mResources.getColor(R.color.timeColor));
                ivTrigger.setImageResource(R.drawable.camera_action_video_stop);
                mRecordMode = RecordMode.RECORD_ON;
            } else {
                ivMode.setImageResource(R.drawable.camera_action_video_s_landscape);
                ivStorage.setVisibility(View.GONE);
                tvRecordingState.setText("");
                tvRecordingState.setTextColor(mResources.getColor(R.color.textColor));
                ivTrigger.setImageResource(R.drawable.camera_action_photo);
                mRecordMode = RecordMode.SNAPSHOT;
            }
        }
    }
    
    public void setRecording(boolean isRec) {
    	// Changes only the flag; the UI follows on the next setOrientation, either through
    	// onResume or refreshRecordingUI.
    	isRecording = isRec;
    }
    
    private void startRecording() {
        if(mActivity != null) {
            // The flag is set on the worker thread before setRecord gets true and the current
            // destination; view changes are posted to the main thread.
            isRecording = true;
            ((MainActivity)mActivity).getVideoViewFragment().setRecord(isRecording, isPhoneStorage);
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    ivStorage.setVisibility(View.GONE);
                    ivTrigger.setImageResource(R.drawable.camera_action_video_stop);
                    mRecordMode = RecordMode.RECORD_ON;
                    tvRecordingState.setTextColor(mResources.getColor(R.color.timeColor));                    
                }
            });                        
        }
    }
    
    public void stopRecording() {
        
        if(mActivity != null) {
            // Public, so callers outside the trigger can stop a recording; the fragment stays in
            // video mode (RECORD_OFF) with the storage icon shown again.
            isRecording = false;
            ((MainActivity)mActivity).getVideoViewFragment().setRecord(isRecording, isPhoneStorage);
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    ivStorage.setVisibility(View.VISIBLE);
                    if (isPortrait) {
                        ivMode.setImageResource(R.drawable.camera_action_pic_s);
                    } else {
                        ivMode.setImageResource(R.drawable.camera_action_pic_s_landscape);
                    }
                    ivTrigger.setImageResource(R.drawable.camera_action_video);
                    mRecordMode = RecordMode.RECORD_OFF;
                    // In landscape the label is cleared rather than set to the record prompt.
                    tvRecordingState.setText(isPortrait ? mResources.getString(R.string.record_video) : "");
                    tvRecordingState.setTextColor(mResources.getColor(R.color.textColor));                    
                }
            });         
        }
    }
    
    /**
     * time is in seconds. For 3725: hours 3725/3600 = 1, minutes (3725%3600)/60 = 125/60 = 2,
     * seconds 3725%60 = 5, which gives "01:02:05". Nothing is written once the view is gone.
     */
    public void updateRecordingTime(int time) {
        if (getView() != null) {
            int hours = time / 3600;
            int minutes = (time % 3600) / 60;
            int seconds = time % 60;
            String strTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            tvRecordingState.setText(strTime);
        }
    }
    
    /**
     * Takes one Device and returns whether the camera reported usable SD card space; only
     * params[0] is read.
     */
    private class CheckCameraStorageCapabilitiesTask extends AsyncTask<Device, Void, Boolean> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread; the spinner is shown only in portrait, while isLoading is
            // set in either orientation.
            isLoading = true;
            if (progressBarStorage != null){
                if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    progressBarStorage.setVisibility(View.VISIBLE);
                }
            }
        }
        
        @Override
        protected Boolean doInBackground(Device... params) {
            
            boolean isSupportSdCard = false;
            
            Device device = (Device) params[0];
            
            if (device != null) {
                // Without SD storage in the profile, or without a local IP, no request is sent and
                // the result is false.
                if (device.getProfile().doesHaveSDStorage()) {
                    
                    if (device.getProfile().getDeviceLocation().getLocalIp() != null) {
                        
                        String device_address_port = device.getProfile().getDeviceLocation().getLocalIp();
                        
                        /*
                         * Ask the camera for its free SD card space
                         */
                        Log.d("RecordingFragment", "Checking SD card free...");
                        String httpAddress = String.format("%1$s%2$s%3$s%4$s", "http://", device_address_port, "/?action=command&command=", "sd_card_free");
                        
                        // Blocks this background thread until the camera replies or the timeout
                        // passes.
                        String sdCardResponse = HTTPRequestSendRecvTask.sendRequest_block_for_response_with_timeout(httpAddress, null, null, "20000");
                        Log.d("RecordingFragment", "Check SD card free response: " + sdCardResponse);                        
                        // SD counts as usable only when the reply starts with the command name and
                        // contains no "-1"; a null reply means false.
                        if (sdCardResponse != null && sdCardResponse.startsWith("sd_card_free") && !sdCardResponse.contains("-1")) {
                            isSupportSdCard = true;
                        } else {
                            isSupportSdCard = false;
                        }
                    } else {
                        Log.d("RecordingFragment", "Check SD card free: local ip is null");
                    }
                } else {
                    Log.d("RecordingFragment", "Camera does not support SD card, dont need to check sdcard free");
                }
            } else {
                Log.d("RecordingFragment", "Check SD card free: device is null");
            }
            
            // Every path that fails or skips the request returns false.
            return new Boolean(isSupportSdCard);
        }
        
        @Override
        protected void onPostExecute(final Boolean canStoreSD) {
            super.onPostExecute(canStoreSD);
            // Cleared before the runnable runs; onPostExecute is already on the main thread, so
            // runOnUiThread runs the runnable immediately.
            isLoading = false;
            if(mActivity != null){
                mActivity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mCanStoreToSD = canStoreSD;
                        // The storage icon is shown only if the user is in RECORD_OFF when the
                        // check ends. With no SD space the icon is forced to the phone image,
                        // while isPhoneStorage is left unchanged.
                        if (ivStorage != null && mRecordMode == RecordMode.RECORD_OFF){
                            ivStorage.setVisibility(View.VISIBLE);
                            if (!mCanStoreToSD){
                                ivStorage.setImageResource(R.drawable.phone_storage);
                            }
                        } else {
                            // In any other mode the storage icon is hidden, and the spinner is
                            // cleared either way.
                            ivStorage.setVisibility(View.GONE);
                        }
                        if (progressBarStorage != null){
                            progressBarStorage.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }
}
