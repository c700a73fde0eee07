/*
 * Records a microphone clip into a WAV file, converts it to MP3, and lists, plays, renames,
 * deletes and uploads the result inside a folder named by the last eight characters of a device
 * registration id. The recording state is kept in the record button's view tag as a RecorderState
 * value; runMediaRecorder, onStop, onDestroy and onBackPressed read it to decide whether to start,
 * pause, resume or stop. The pull transport adds each chunk's peak amplitude to mAudioLevel, which
 * the waveform view reads through onViewDataListener, and that listener's time callbacks update
 * the duration label on the main thread. Saving stops the recorder and passes the WAV to
 * convertFile; showProgressView(false) then stores the MP3 through ScopedStorageViewModel, as a
 * new file or by updating the existing one. Uploading runs three Volley steps in order: get an
 * upload URL, upload the file, then publish a download command carrying the size and the MD5.
 */
package com.jalbebex.audiorecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.hubble.database.MediaDetail;

import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.audiorecorder.omrecorder.AudioChunk;
import com.jalbebex.audiorecorder.omrecorder.AudioRecordConfig;
import com.jalbebex.audiorecorder.omrecorder.OmRecorder;
import com.jalbebex.audiorecorder.omrecorder.PullTransport;
import com.jalbebex.audiorecorder.omrecorder.PullableSource;
import com.jalbebex.audiorecorder.omrecorder.Recorder;
import com.jalbebex.file.FileService;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.framework.service.cloudclient.media.pojo.request.UploadUrlRequest;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.UploadUrlResponse;
import com.jalbebex.model.MediaContent;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.interfaces.IMediaCommandListener;
import com.jalbebex.ui.Media;
import com.jalbebex.ui.eventsummary.BaseAudioFFMpegFragment;
import com.jalbebex.viemodel.ScopedStorageViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class AudioRecordFragment extends BaseAudioFFMpegFragment implements View.OnClickListener, IMediaCommandListener, GestureDetector.OnGestureListener {


    /**
     * Day/month/year pattern; saveAudio formats the WAV file's last-modified time with it under
     * Locale.ENGLISH, so the stored date's digits do not follow the device locale.
     */
    public static final String DATE_FILE_NAME_FORMAT = "dd/MM/yyyy";
    private static final String TAG = AudioRecordFragment.class.getSimpleName();
    /**
     * Codes for the three runtime permission requests; onRequestPermissionsResult switches on
     * them, so they must stay distinct from each other.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private static final int REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 300;

    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 400;

    /**
     * Base name of the WAV target in createRecorder, so every new take is written to the same
     * new_recording.wav path inside the device folder.
     */
    private static final String DEFAULT_RECORD_NAME = "new_recording";
    private static final int DENSITY_INDEPENDENT_THRESHOLD_UP = 2200;
    private static final int DENSITY_INDEPENDENT_THRESHOLD_DOWN = 2800;
    /**
     * Request codes for the storage consent IntentSenders launched from deleteAudio and
     * updateAudio; onActivityResult matches them to retry the right operation.
     */
    private static final int DELETE_AUDIO_CODE = 151;
    private static final int UPDATE_AUDIO_CODE = 101;
    private Context mContext;
    /**
     * Created anew by createRecorder on each startRecording; pause, resume and stop check it for
     * null because lifecycle callbacks can run before any take exists.
     */
    private Recorder mRecorder;
    private RecyclerView mAudioListView;
    private AudioRecordAdapter mAudioRecordAdapter;
    /**
     * Backs the adapter, and row positions from the adapter callbacks index into it. A sync or a
     * finished conversion replaces its contents with a single entry.
     */
    private ArrayList<AudioRecord> mRecordList = new ArrayList<>();
    /**
     * Built by saveAudio from the WAV file, then given the MP3 path in showProgressView once
     * conversion succeeds; set to null when conversion fails.
     */
    private AudioRecord mCurrentAudioRecord;
    private LinearLayout mRootLayout;
    private TextView mRecordNameText;
    private TextView mRecordDurationText;
    private ImageView mRecordImage;
    private ImageView mSaveRecordImage;
    private AudioRecordView audioRecordView;
    private String mRegistrationId;
    private DeviceManager mDeviceManager;
    private ProgressDialog mProgressDialog;
    private ImageView mPlayImage;
    /**
     * WAV file the recorder writes; saveAudio reads its name and date, conversion reads its
     * content, and a failed conversion deletes it.
     */
    private File mRecordFile;
    private MediaPlayer mMediaPlayer;
    private boolean isPlayCurrentRecording = false;
    /**
     * Index in mRecordList of the row whose audio is playing, or -1 for none; every read checks it
     * against the list bounds before indexing.
     */
    private int mMediaPlayedPos = -1;
    /**
     * Gates the duration label: true from startRecording until saveAudio. A tick that was already
     * posted to the handler before saving therefore cannot overwrite the 00:00 that
     * resetRecordView sets.
     */
    public boolean mShouldUpdateRecordTime = false;
    private GestureDetectorCompat mGestureScanner;
    private RelativeLayout mRecordingLayout;
    /**
     * Minimum vertical fling speeds in pixels per second, scaled by screen density in onStart and
     * compared in onFling.
     */
    private int mSwipeThresholdUp;
    private int mSwipeThresholdDown;
    /**
     * Uploaded clips read from the database by fetchRecordingsFromDB; passed to EditRecordDialog
     * along with mRecordList.
     */
    private ArrayList<MediaContent> mMediaContentList = new ArrayList<>();
    /**
     * Peak amplitude of each pulled audio chunk, in arrival order, for the waveform view. It is
     * null until the first startRecording, which replaces it with an empty list each time.
     */
    private List<Double> mAudioLevel;
    /**
     * Set by onStop when it paused an active take, so the next onStart resumes it and clears the
     * flag.
     */
    private boolean mIsInterrupted = false;
    /**
     * Set by onBackPressed, which stops the take itself; onStop and onDestroy then skip their own
     * pause and stop.
     */
    private boolean mIsExited = false;
    /**
     * Last MediaContent built in fetchRecordingsFromDB; syncAudioFiles puts it back after clearing
     * mMediaContentList.
     */
    private MediaContent cameraRecording;
    private ScopedStorageViewModel mScopedStorageViewModel;
    /**
     * Record whether deleteAudio and updateAudio already observe their LiveData. onCreateView
     * resets both because the observers are bound to the view's lifecycle owner, which ends with
     * the view.
     */
    private Boolean observerChanged = false;
    private Boolean updateObserverChanged = false;
    private int itemPosition;
    /**
     * Path used to play the synced clip: the Media's own path or, when that is empty, the absolute
     * path of the File that PublicDefine.getFileFromUri returns for its Uri, which is kept in
     * mInternalFile.
     */
    private String mPlaybackPath;
    private File mInternalFile;

    /**
     * Bridge the waveform view calls to read amplitude samples and to report elapsed time and the
     * end of the allowed time. startRecording attaches it; saveAudio, onBackPressed, onDestroy and
     * an idle onStop detach it.
     */
    private AudioRecordView.OnViewDataListener onViewDataListener = new AudioRecordView.OnViewDataListener() {


        // Main-looper handler, so the label update and saveAudio run on the UI thread whatever
        // thread the view reports from.
        private Handler handler = new Handler(Looper.getMainLooper());

        // Latest elapsed time. One Runnable is reused, so each run shows the newest value rather
        // than the value current when it was posted.
        private long timeInMilis = 0;

        private Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (mShouldUpdateRecordTime) {
                    // Splits milliseconds into minutes and seconds: 125000 ms gives 125 s, then 2
                    // min and 5 s, shown as 02:05. Below 60 s the minutes stay 0, and minutes are
                    // not capped at 59, so 6000000 ms shows 100:00.
                    long secs = timeInMilis / 1000;
                    int mins = 0;
                    if (secs >= 60) {
                        mins = (int) secs / 60;
                        secs = secs % 60;
                    }
                    mRecordDurationText.setText(String.format(Locale.getDefault(), "%02d:%02d", mins, secs));
                }
            }
        };

        @Override
        public int getSize() {
            // No samples are reported before the first take creates the list.
            if (mAudioLevel != null) {
                return mAudioLevel.size();
            }

            return 0;
        }

        @Override
        public double getData(int index) {
            if (mAudioLevel != null) {
                // An index outside the list, or no list at all, reads as 0, so the view may ask
                // for any index without a bounds check of its own.
                if (index < mAudioLevel.size() && index >= 0) {
                    return mAudioLevel.get(index);
                }
                return 0;
            } else {
                return 0;
            }
        }

        @Override
        public void onTimeChanged(long timeInMilis) {
            this.timeInMilis = timeInMilis;

            handler.post(runnable);

        }

        @Override
        public void onFinished() {

            // The view signals that the time limit is reached; saving is posted to the main
            // thread, where it stops the recorder and starts MP3 conversion.
            Runnable finish = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Time up..finish recording");
                    saveAudio();
                }
            };

            handler.post(finish);
        }
    };

    /**
     * Create AudioRecordFragment instance.
     *
     * @param regId registration id
     * @return instance
     */
    public static Fragment newInstance(String regId) {
        // The id is stored under registration_id and read back in onCreateView.
        // getRecordFolderName takes its last eight characters, so the id must be at least eight
        // characters long.
        AudioRecordFragment fragment = new AudioRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("registration_id", regId);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_record, container, false);
        // Views are bound first, so lifecycle callbacks that read the record button's tag find it
        // set.
        initialize(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mRegistrationId = bundle.getString("registration_id");
        }
        // Scoped to the host activity, so the audio list and LiveData it holds outlive this view
        // and are shared with any other user of that activity's ViewModel store.
        mScopedStorageViewModel =  new ViewModelProvider(getActivity()).get(ScopedStorageViewModel.class);
        // A new view brings a new lifecycle owner, so the flags are cleared and deleteAudio and
        // updateAudio register their observers again against it.
        observerChanged = false;
        updateObserverChanged = false;

        return view;
    }


    private void initialize(View view) {
        mRecordImage = view.findViewById(R.id.recording_image);
        mSaveRecordImage = view.findViewById(R.id.record_save);
        mRecordNameText = view.findViewById(R.id.record_name);
        mRecordDurationText = view.findViewById(R.id.record_duration);
        audioRecordView = view.findViewById(R.id.audio_time_view);
        mPlayImage = view.findViewById(R.id.record_play);
        mAudioListView = view.findViewById(R.id.recording_list_rv);
        mRecordingLayout = view.findViewById(R.id.recording_layout);
        mRecordImage.setOnClickListener(this);
        mPlayImage.setOnClickListener(this);
        mSaveRecordImage.setOnClickListener(this);
        // Recording state lives in this tag as a RecorderState int. Every reader casts it with
        // (int), so it must hold an Integer from here on.
        mRecordImage.setTag(RecorderState.NONE);
        mRootLayout = view.findViewById(R.id.rootLayout);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both onAttach overloads store the context; onDetach clears it, and the network callbacks
        // test it for null before showing messages.
        mContext = context;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the layout manager, adapter and gesture detector are rebuilt
        // each time the fragment becomes visible again.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mAudioListView.setLayoutManager(layoutManager);
        mAudioRecordAdapter = new AudioRecordAdapter(mContext);
        mAudioRecordAdapter.setMediaCommandListener(this);

        mGestureScanner = new GestureDetectorCompat(mContext, this);
        // Touches on the list feed the gesture detector, whose onFling shows or hides the
        // recording panel.
        mAudioListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureScanner.onTouchEvent(event);
            }
        });
        float DENSITY_INDEPENDENT_THRESHOLD_UP_RATIO = 2200f;
        float DENSITY_INDEPENDENT_THRESHOLD_DOWN_RATIO = 2800f;
        float density = getResources().getDisplayMetrics().density;
        // Converts the speed thresholds to pixels: on a screen with density 2.0, up is 2200 × 2 =
        // 4400 and down is 2800 × 2 = 5600 pixels per second.
        mSwipeThresholdUp = (int) (DENSITY_INDEPENDENT_THRESHOLD_UP_RATIO * density);
        mSwipeThresholdDown = (int) (DENSITY_INDEPENDENT_THRESHOLD_DOWN_RATIO * density);

        // Only the first storage permission is checked. When it is granted, the device manager is
        // created and local recordings are synced; otherwise the request path runs, and
        // onRequestPermissionsResult syncs on grant.
        int permission = ContextCompat.checkSelfPermission(mContext,
                PublicDefine.getStorageAudioPermission()[0]);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            mDeviceManager = DeviceManager.getInstance(mContext.getApplicationContext());
            syncAudioFiles();
        } else {
            requestReadPermission();
        }

        // onStop paused the take but left the tag at RECORDING, so resuming here brings the
        // recorder and the view back in line with the tag.
        if(mIsInterrupted) {
            resumeRecording();
            mIsInterrupted = false;
        }

        if(getActivity() != null) {
            // The screen stays on while the fragment is started; onStop clears the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {

        // Playback never continues in the background. Clearing the index after stopMedia means no
        // row is marked as playing when the fragment returns.
        stopMedia();
        mMediaPlayedPos = -1;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Leaving during a take pauses rather than stops it and marks the interruption for
        // onStart. A paused take keeps its listener, while an idle screen drops it.
        if(!mIsExited) {
            int rec = (int) mRecordImage.getTag();

            if (rec == RecorderState.RECORDING) {
                pauseRecording();
                mIsInterrupted = true;
            } else if (rec != RecorderState.PAUSED) {
                audioRecordView.setOnViewDataListener(null);
            }
        }
    }


    @Override
    public void onDestroy() {

        // A take still active at destruction is stopped without being converted; after back was
        // pressed, onBackPressed has already done this.
        int rec = (int) mRecordImage.getTag();
        if (!mIsExited && (rec == RecorderState.RECORDING || rec == RecorderState.PAUSED)) {
            stopRecording();
        }
        audioRecordView.setOnViewDataListener(null);
        super.onDestroy();
    }

    /**
     * Record button: when PublicDefine.isSdkHigherThan28 returns false, write permission is also
     * needed. Record audio is requested first and write follows from onRequestPermissionsResult,
     * so both paths reach runMediaRecorder only with every needed permission held. The save button
     * converts the current take.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.recording_image:

                boolean hasWritePermission = true;
                if(!PublicDefine.isSdkHigherThan28()) {
                    hasWritePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }
                boolean hasRecordPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if(hasRecordPermission && hasWritePermission) {
                    runMediaRecorder();
                } else {
                    if(!hasRecordPermission) requestAudioRecordPermission();
                    else {
                        requestWritePermission();
                    }
                }
                break;
            case R.id.record_save:
                saveAudio();
                break;
        }
    }

    /**
     * Shows the rationale dialog first when Android asks for one, and requests only from its
     * positive button; otherwise it requests at once. The answer arrives in
     * onRequestPermissionsResult under REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION.
     */
    private void requestWritePermission() {
        final String writeExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (shouldShowRequestPermissionRationale(writeExternalStorage)) {
            PublicDefine.showPermissionMessageDialog(mContext, getResources().getString(R.string.require_write_storage_description),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{writeExternalStorage}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);

                        }
                    }, null);


        } else {
            requestPermissions(new String[]{writeExternalStorage}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    /**
     * Same rationale-then-request flow for the microphone. A grant continues in
     * onRequestPermissionsResult, which may still ask for write permission before recording.
     */
    private void requestAudioRecordPermission() {
        final String recordAudio = Manifest.permission.RECORD_AUDIO;
        if (shouldShowRequestPermissionRationale(recordAudio)) {
            PublicDefine.showPermissionMessageDialog(mContext, getResources().getString(R.string.require_record_audio_description),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{recordAudio}, REQUEST_RECORD_AUDIO_PERMISSION);

                        }
                    }, null);


        } else {
            requestPermissions(new String[]{recordAudio}, REQUEST_RECORD_AUDIO_PERMISSION);
        }
    }


    /**
     * Requests every permission in PublicDefine.getStorageAudioPermission, but only the first one
     * decides the rationale and is checked in the result handler.
     */
    private void requestReadPermission() {
        int permission = ContextCompat.checkSelfPermission(mContext,
                PublicDefine.getStorageAudioPermission()[0]);
        if (shouldShowRequestPermissionRationale(PublicDefine.getStorageAudioPermission()[0])) {
            PublicDefine.showPermissionMessageDialog(mContext, getResources().getString(R.string.require_read_storage_description),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(PublicDefine.getStorageAudioPermission(), REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);

                        }
                    }, null);


        } else {
            requestPermissions(PublicDefine.getStorageAudioPermission(), REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    private void initializeRecordList() {
        getRecordedAudioList();
        mAudioRecordAdapter.setData(mRecordList);
        mAudioListView.setAdapter(mAudioRecordAdapter);
        mDeviceManager = DeviceManager.getInstance(mContext.getApplicationContext());
    }


    private void getRecordedAudioList() {
        mRecordList.clear();
        File file = getRecordFolderName();
        File[] recordedFiles = file.listFiles();
        if (recordedFiles != null) {
            for (int i = 0; i < recordedFiles.length; i++) {
                if (recordedFiles[i].isFile()) {
                    String extension = FilenameUtils.getExtension(recordedFiles[i].getName());
                    if ("mp3".equals(extension)) {
                        String fileName = FilenameUtils.removeExtension(recordedFiles[i].getName());
                        String filePath = recordedFiles[i].getAbsolutePath();
                        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FILE_NAME_FORMAT, Locale.ENGLISH);
                        String date = sdf.format(recordedFiles[i].lastModified());
                        AudioRecord audioRecord = new AudioRecord(fileName, date, filePath);
                        mRecordList.add(audioRecord);
                    }
                }
            }

        }
        for(AudioRecord audio : mRecordList) {
            Log.d(TAG, audio.toString());
        }
    }

    /**
     * Per-device folder inside the internal record folder, named by the last eight characters of
     * the registration id; an id ending in 12345678 maps to folder 12345678. Its name is also the
     * key passed to the view model. mkdir creates only this last level, and its result is not
     * checked.
     */
    private File getRecordFolderName() {
        String recordFolder = mRegistrationId.substring(mRegistrationId.length() - 8);
        File file = new File(FileService.getInternalRecordFolder(requireContext()),
                recordFolder);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Pauses the recorder and the waveform timer together. The tag is left to the caller, which
     * lets onStop pause without changing it.
     */
    private void pauseRecording() {
        if (mRecorder != null) {
            mRecorder.pauseRecording();
        }
        audioRecordView.pause();
    }

    private void resumeRecording() {
        // Any playing clip is stopped before recording resumes, as startRecording also does.
        stopMedia();
        if (mRecorder != null) {
            mRecorder.resumeRecording();
        }
        audioRecordView.resume();
    }

    /**
     * Any existing player is released; one that is playing is paused first. The row's flag is
     * cleared only when mMediaPlayedPos points inside mRecordList.
     */
    private void stopMedia() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            mMediaPlayer.release();
            // Nulling the field is how playPauseMedia and later calls see that no player exists.
            mMediaPlayer = null;
            if (mMediaPlayedPos >= 0 && mMediaPlayedPos < mRecordList.size()) {
                mRecordList.get(mMediaPlayedPos).setPlaying(false);
                mAudioRecordAdapter.notifyItemChanged(mMediaPlayedPos);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays come back when the request is interrupted; returning here avoids indexing
        // them. Only index 0 is read below.
        if (permissions.length == 0 || grantResults.length == 0) return;
        switch (requestCode) {

            case REQUEST_RECORD_AUDIO_PERMISSION:
                if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // When isSdkHigherThan28 is false, recording also needs write permission,
                        // so a grant here may chain into that request instead of recording.
                        if(!PublicDefine.isSdkHigherThan28()) {
                            if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestWritePermission();
                            } else {
                                runMediaRecorder();
                            }
                        } else {
                            runMediaRecorder();
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                        // A denial with no rationale to show means Android will not ask again, so
                        // a snackbar offers the app settings screen instead.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                            if (mRootLayout != null) {
                                PublicDefine.showSnackBar(mContext, mRootLayout, getResources().getString(R.string.modify_app_settings), getResources().getString(R.string.modify), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                       PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
                break;
            case REQUEST_READ_EXTERNAL_STORAGE_PERMISSION:
                if (permissions[0].equals(PublicDefine.getStorageAudioPermission()[0])) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Storage read granted: runs the same setup onStart runs when it already
                        // had permission.
                        mDeviceManager = DeviceManager.getInstance(mContext.getApplicationContext());
                        syncAudioFiles();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (!shouldShowRequestPermissionRationale(PublicDefine.getStorageAudioPermission()[0])) {
                            if (mRootLayout != null) {
                                PublicDefine.showSnackBar(mContext, mRootLayout, getResources().getString(R.string.modify_app_settings), getResources().getString(R.string.modify), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                    }
                                });
                                return;
                            }
                        }

                    }
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION:
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                      // Write is only requested once record audio is held, from onClick or from
                      // the record-audio branch above, so a grant here can start straight away.
                      runMediaRecorder();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (mRootLayout != null) {
                                PublicDefine.showSnackBar(mContext, mRootLayout, getResources().getString(R.string.modify_app_settings), getResources().getString(R.string.modify), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
                break;



        }
    }


    /**
     * State machine on the tag: PAUSED resumes and becomes RECORDING, and RECORDING pauses and
     * becomes PAUSED. NONE starts a new take, first asking through showWarningDialog when a
     * recording already exists. The button shows pause while recording and resume while paused.
     */
    private void runMediaRecorder() {
        int rec = (int) mRecordImage.getTag();
        if (rec == RecorderState.PAUSED) {
            mSaveRecordImage.setVisibility(View.VISIBLE);
            mPlayImage.setVisibility(View.GONE);
            mRecordNameText.setVisibility(View.VISIBLE);
            mRecordImage.setTag(RecorderState.RECORDING);
            mRecordImage.setImageResource(R.drawable.audio_record_pause);
            resumeRecording();

        } else if (rec == RecorderState.RECORDING) {
            mSaveRecordImage.setVisibility(View.VISIBLE);
            mPlayImage.setVisibility(View.GONE);
            mRecordNameText.setVisibility(View.VISIBLE);
            mRecordImage.setTag(RecorderState.PAUSED);
            mRecordImage.setImageResource(R.drawable.audio_record_resume);
            mPlayImage.setVisibility(View.GONE);
            pauseRecording();

        } else {
            // A finished save replaces the list with its one entry, so starting over when a
            // recording already exists needs confirmation.
            if(mRecordList.size() == 0) {
                mSaveRecordImage.setVisibility(View.VISIBLE);
                mPlayImage.setVisibility(View.GONE);
                mRecordNameText.setVisibility(View.VISIBLE);
                mRecordImage.setTag(RecorderState.RECORDING);
                mRecordImage.setImageResource(R.drawable.audio_record_pause);

                startRecording();
            } else {
                showWarningDialog();
            }

        }
    }

    /**
     * Each play gets a fresh player on the music stream. Completion clears the playing row and
     * resets the index, so a later stopMedia finds no row to clear.
     */
    private MediaPlayer createMediaPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Both bounds tests are evaluated with the non-short-circuit &, which has no
                // effect here because neither test indexes the list.
                if (((mMediaPlayedPos >= 0) & (mMediaPlayedPos < mRecordList.size()))) {
                    mRecordList.get(mMediaPlayedPos).setPlaying(false);
                    mAudioRecordAdapter.notifyItemChanged(mMediaPlayedPos);
                    mMediaPlayedPos = -1;   //reset
                }
            }
        });

        return mp;
    }


    private void startRecording() {

        // Order matters: the listener and a fresh empty level list are in place before the
        // recorder starts pulling chunks, and createRecorder must run before
        // mRecorder.startRecording.
        audioRecordView.setOnViewDataListener(onViewDataListener);
        mShouldUpdateRecordTime = true;
        mAudioLevel = new ArrayList<>();
        createRecorder();
        //stop existing music playback
        stopMedia();
        mRecorder.startRecording();
        audioRecordView.start();

    }

    private void stopRecording() {
        // The waveform timer is paused before the recorder stops. A failing stop is logged and
        // swallowed, so lifecycle callbacks and saveAudio carry on.
        try {
            audioRecordView.pause();
            if (mRecorder != null) {
                mRecorder.stopRecording();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

    }

    private void createRecorder() {
        // Always the same path, new_recording.wav in the device folder, so each take targets one
        // file.
        String recordFile = getRecordFolderName() + File.separator + DEFAULT_RECORD_NAME
                + ".wav";
        mRecordFile = new File(recordFile);

        // Writes a WAV file from the microphone source; every pulled chunk appends its peak
        // amplitude and asks the waveform view to redraw.
        mRecorder = OmRecorder.wav(
                new PullTransport.Default(mic(), new PullTransport.OnAudioChunkPulledListener() {
                    @Override
                    public void onAudioChunkPulled(AudioChunk audioChunk) {
                        if (mAudioLevel == null) return;
                        mAudioLevel.add(audioChunk.maxAmplitude());
                        audioRecordView.notifyDataChanged();

                    }
                }), mRecordFile);
        // The label shows the base name on one line and, on the next, the current time formatted
        // with a pattern from resources.
        String dateFormat = getResources().getString(R.string.tracker_date_enter_format);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String todayTimeStamp = sdf.format(new Date());
        mRecordNameText.setText(FilenameUtils.removeExtension(mRecordFile.getName()) + "\n" + todayTimeStamp);
    }

    private void resetRecordView() {
        // Returns the controls to the idle NONE state and clears the waveform, ready for a new
        // take.
        mRecordImage.setImageResource(R.drawable.audio_record);
        mPlayImage.setVisibility(View.GONE);
        mSaveRecordImage.setVisibility(View.GONE);
        mRecordDurationText.setText("00:00");
        mRecordNameText.setVisibility(View.GONE);
        mRecordImage.setTag(RecorderState.NONE);
        audioRecordView.clear();

    }

    private void saveAudio() {
        // Ticks and the time-up callback are silenced before stopping, so once saving has begun
        // neither can update the label or call saveAudio a second time.
        mShouldUpdateRecordTime = false;
        audioRecordView.setOnViewDataListener(null);
        stopRecording();
        // The entry is named after the WAV base name and dated from its last-modified time. Its
        // path is switched to the MP3 once conversion reports back in showProgressView.
        mCurrentAudioRecord = new AudioRecord();
        mCurrentAudioRecord.setName(FilenameUtils.removeExtension(mRecordFile.getName()));
        mCurrentAudioRecord.setFilePath(mRecordFile.getAbsolutePath());
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FILE_NAME_FORMAT, Locale.ENGLISH);
        mCurrentAudioRecord.setDate(sdf.format(mRecordFile.lastModified()));

        resetRecordView();
        // The conversion result arrives through showProgressView(false), which adds the entry to
        // the list and saves it to storage.
        convertToMp3(mRecordFile);
    }


    @Override
    public void playPauseMedia(int position, boolean shouldPlay) {
        // Pausing releases the player rather than keeping it, so playing again starts from the
        // beginning of the clip.
        if (!shouldPlay) {
            stopMedia();
            mMediaPlayedPos = -1;
            mRecordList.get(position).setPlaying(false);
        } else {
            // Only one clip plays at a time: any earlier player is released before a new one is
            // made.
            if (mMediaPlayer != null) {
                stopMedia();
            }
            mMediaPlayer = createMediaPlayer();



            // The stream only supplies the descriptor; try-with-resources closes it after prepare
            // and start have run.
            try (FileInputStream fis = new FileInputStream(mRecordList.get(position).getFilePath())) {
                mMediaPlayer.setDataSource(fis.getFD());
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // The previous row, if any, is unmarked before the index moves to the new row.
                if (((mMediaPlayedPos >= 0) & (mMediaPlayedPos < mRecordList.size()))) {
                    mRecordList.get(mMediaPlayedPos).setPlaying(false);
                    mAudioRecordAdapter.notifyItemChanged(mMediaPlayedPos);
                }
                mMediaPlayedPos = position;
                mRecordList.get(position).setPlaying(true);
            } catch (IOException exception) {
                // Opening or preparing failed, so a snackbar is shown. If another row was marked,
                // the whole list is redrawn; otherwise only the tapped row is, so its control
                // returns to stopped.
                Log.d(TAG, exception.getMessage());
                PublicDefine.showSnackBar(getActivity(), true, mRootLayout, getResources().getString(R.string.failed_to_play_audio), null, null);

                if ((mMediaPlayedPos >= 0) & (mMediaPlayedPos < mRecordList.size())) {
                    mRecordList.get(mMediaPlayedPos).setPlaying(false);
                    mAudioRecordAdapter.notifyDataSetChanged();
                } else {
                    mAudioRecordAdapter.notifyItemChanged(position);
                }

            }

        }

    }

    @Override
    public void deleteMedia(int position) {
        // Kept for the delete observer in deleteAudio, which removes this row once storage
        // confirms. A row that is playing is stopped first.
        itemPosition = position;
        if(mMediaPlayedPos == position) {
            stopMedia();
            mMediaPlayedPos = -1;
        }
        deleteAudio();
    }

    @Override
    public void downloadMedia(int position) {

    }

    @Override
    public void uploadMedia(int position) {

        // Starts the three-step upload chain; the position is carried through so the row can be
        // redrawn on success.
        File file = new File(mRecordList.get(position).getFilePath());
        getS3UploadUrl(file, position);
    }

    @Override
    public void renameMedia(int position) {
        // Reloads uploaded titles from the database so the rename dialog receives the current
        // list.
        fetchRecordingsFromDB();
        showRenameDialog(position);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A downward fling faster than mSwipeThresholdDown shows the recording panel, and an upward
     * one faster than mSwipeThresholdUp hides it. With density 2.0, a downward fling at 6000 px/s
     * shows it and one at 5000 px/s does not. Missing start or end events are reported as handled
     * with no change.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (e1 == null || e2 == null)
            return true;

        Log.d(TAG, "fling:velX:" + velocityX + "velY:" + velocityY + "swipe threshold up:" + mSwipeThresholdUp + " swipe threshold down:" +
                mSwipeThresholdDown);


        if (e1.getY() < e2.getY()) {
            if (Math.abs(velocityY) > mSwipeThresholdDown) {
                mRecordingLayout.setVisibility(View.VISIBLE);

            }
        } else if (e1.getY() > e2.getY()) {
            if (Math.abs(velocityY) > mSwipeThresholdUp) {
                mRecordingLayout.setVisibility(View.GONE);

            }

        }

        return true;
    }

    /**
     * Values stored in the record button's tag and read back with an int cast.
     */
    interface RecorderState {
        int NONE = 0;
        int RECORDING = 1;
        int PAUSED = 2;
    }

    /**
     * The user can cancel the dialog; the network callbacks dismiss it only while it is still
     * showing.
     */
    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.please_wait));

        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Created once on first use and reused for every later operation.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            createProgressDialog();
        }
        mProgressDialog.show();

    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(),
                "Record Audio Clip");
    }

    /**
     * First upload step: asks the device manager for an upload URL for this file name and
     * registration id, using the stored portal token or an empty string when none is stored. A 200
     * status passes the URL to uploadRecording; any other status dismisses the progress dialog and
     * shows a failure. mDeviceManager is set only after storage permission is granted, which is
     * also when rows appear to upload.
     */
    private void getS3UploadUrl(final File file, final int position) {
        Log.d(TAG, "getS3UploadUrl");
        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        UploadUrlRequest req = new UploadUrlRequest(portalToken);
        req.setFilename(file.getName());
        req.setRegistrationId(mRegistrationId);

        // The progress dialog stays up across all three steps. It is dismissed at the end of
        // sendDownloadCommand or on the first failure.
        showProgressDialog();
        mDeviceManager.getUploadUrl(req, new Response.Listener<UploadUrlResponse>() {
            @Override
            public void onResponse(UploadUrlResponse response) {

                if (response.getStatus() == 200) {
                    String s3Url = response.getData().getUrl();
                    uploadRecording(s3Url, file, position);
                } else {
                    dismissProgressDialog();
                    if (mContext != null) {
                        Toast.makeText(mContext, getString(R.string.upload_media_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                if (mContext != null) {
                    if (mContext != null) {
                        PublicDefine.showSnackBar(mContext, true, mRootLayout, getString(R.string.upload_media_failed),
                                null, null);
                    }
                }

            }
        });
    }

    /**
     * Second step: sends the file to the returned URL, and a 200 status moves on to
     * sendDownloadCommand.
     */
    private void uploadRecording(String s3Url, final File fileToUpload, final int position) {
        mDeviceManager.uploadFile(s3Url, fileToUpload, new Response.Listener<HubbleResponse>() {
            @Override
            public void onResponse(HubbleResponse response) {
                if (response.getStatus() == 200) {
                    sendDownloadCommand(fileToUpload, position);
                } else {
                    dismissProgressDialog();
                    if (mContext != null) {
                        PublicDefine.showSnackBar(mContext, true, mRootLayout, getString(R.string.upload_media_failed),
                                null, null);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                if (mContext != null) {
                    PublicDefine.showSnackBar(mContext, true, mRootLayout, getString(R.string.upload_media_failed),
                            null, null);
                }
            }
        });
    }

    /**
     * Last step: publishes a device_dowload_audio command naming the uploaded file, with its size
     * in whole kilobytes and its MD5 checksum.
     */
    private void sendDownloadCommand(final File fileToUpload, final int position) {
        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        PublishCommand request = new PublishCommand(portalToken, mRegistrationId, "device_dowload_audio", null);
        // The same 20 is used as mediaType in fetchRecordingsFromDB.
        request.setMode("20");
        request.setValue(fileToUpload.getName());
        // Integer division truncates, so a 250000-byte file is sent as 244.
        request.setSetup(String.valueOf(fileToUpload.length() / 1024));
        String checksum = getMD5Checksum(fileToUpload);
        request.setSum(checksum);

        // The device manager is obtained here from mContext instead of from the mDeviceManager
        // field used by the earlier steps.
        DeviceManager.getInstance(mContext).publishCommandRequest(request, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                // The progress dialog is dismissed here only when the fragment is still attached.
                if (mContext != null) {
                    dismissProgressDialog();
                    if (response != null) {
                        if (response.getStatus() == 200) {
                            String result = response.getData().getOutput().getResponseMessage();

                            // The reply is expected as two parts around a colon, and the trimmed
                            // second part decides the outcome: more than two characters means
                            // success, -7 means memory full, -9 means the media exists, and
                            // anything else is a failure. For example, a message ending in ": -7"
                            // splits into two parts whose second trims to -7.
                            String[] results = result.split(":");
                            if (results.length == 2) {
                                String resCode = results[1].trim();
                                if (resCode.length() > 2) {
                                    PublicDefine.showSnackBar(mContext, false, mRootLayout, getString(R.string.success),
                                            null, null);
                                            mAudioRecordAdapter.notifyItemChanged(position);
                                } else if ("-7".equals(results[1].trim())) {

                                    PublicDefine.showSnackBar(mContext, true, mRootLayout,
                                            getString(R.string.upload_media_failed) + getString(R.string.memory_full), null, null);
                                } else if ("-9".equals(results[1].trim())) {
                                    PublicDefine.showSnackBar(mContext, true, mRootLayout, getString(R.string.media_exists), null, null);
                                } else {
                                    PublicDefine.showSnackBar(mContext, true, mRootLayout, getString(R.string.upload_media_failed), null, null);
                                }
                            } else {
                                PublicDefine.showSnackBar(mContext, true, mRootLayout, getString(R.string.upload_media_failed), null, null);
                            }
                        } else {
                            PublicDefine.showSnackBar(mContext, true, mRootLayout, getString(R.string.upload_media_failed), null, null);
                        }
                    } else {
                        PublicDefine.showSnackBar(mContext, true, mRootLayout, getString(R.string.upload_media_failed), null, null);
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                if (mContext != null) {
                    PublicDefine.showSnackBar(mContext, true, mRootLayout, getString(R.string.upload_media_failed),
                            null, null);
                }
            }
        });
    }

    /**
     * Streams the file through MD5 in 8192-byte blocks and returns the digest as 32 lowercase hex
     * digits. It returns null when the file cannot be opened and throws a RuntimeException when
     * reading fails.
     */
    private String getMD5Checksum(File fileToUpload) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            Log.e(TAG, "Exception while encrypting to md5");
            e1.printStackTrace();
        }
        InputStream is;

        try {
            is = new FileInputStream(fileToUpload);
        } catch (FileNotFoundException notFoundEx) {
            Log.e(TAG, "Exception while getting FileInputStream", notFoundEx);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;

        try {
            // read returns -1 at end of file, which ends the loop.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }

            byte[] md5sum = digest.digest();
            // A positive BigInteger drops leading zero digits, so a digest whose first byte is
            // 0x0f gives 31 hex digits; padding with zeros to 32 restores the full width.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');

            return output;

        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                // The stream is closed in every outcome, including the RuntimeException path.
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
        }
    }

    /**
     * Reads media rows of type 20 for this registration id from the local database and turns each
     * into a MediaContent: titled with the media name, with the file name plus .mp3, and marked
     * deletable.
     */
    private void fetchRecordingsFromDB() {
        Log.d(TAG, "fetchFromDB");
        List<MediaDetail> mediaDetailsList = new Select().
                from(MediaDetail.class).
                where("mediaType =?", "20").
                where("registrationId =?", mRegistrationId).
                execute();

        // The old list is cleared only when rows were found; an empty result leaves the previous
        // contents in place.
        if (mediaDetailsList.size() > 0)
            mMediaContentList.clear();

        for (MediaDetail obj : mediaDetailsList) {
            // Ends up holding the last row built, which syncAudioFiles reuses.
            cameraRecording = new MediaContent();
            cameraRecording.setTitle(obj.getMediaName());
            String name = obj.getMediaName();
            name += ".mp3";
            cameraRecording.setFile(name);
            cameraRecording.setContentType("20");
            cameraRecording.setIsDelete(true);
            mMediaContentList.add(cameraRecording);
        }
    }

    private void filterUploadedRecords() {
        fetchRecordingsFromDB();

        for (AudioRecord recording : mRecordList) {
            MediaContent content = new MediaContent();
            content.setTitle(recording.getName());
            //mark audio clips which are already uploaded to cloud.
            if (mMediaContentList.contains(content)) {
                recording.setUploaded(true);
            } else {
                recording.setUploaded(false);
            }

        }
    }

    /**
     * Renames the chosen clip on disk to the entered name plus .mp3 in the same folder, then
     * updates the row's name and path and clears its uploaded flag before redrawing it. The dialog
     * receives both lists along with the current name.
     */
    private void showRenameDialog(final int position) {
        EditRecordDialog dialog = new EditRecordDialog(mContext);
        dialog.setRecordingList(mRecordList);
        dialog.setMediaList(mMediaContentList);
        dialog.setName(mRecordList.get(position).getName())
                .setShowDeleteButton(false)
                .setListener(new OnEditDialogListener() {
                    @Override
                    public void onClickSave(String recordingName) {

                        AudioRecord record = mRecordList.get(position);
                        File previousFile = new File(record.getFilePath());
                        File rename = new File(previousFile.getParent() + File.separator + recordingName + ".mp3");
                        previousFile.renameTo(rename);

                        mRecordList.get(position).setName(recordingName);
                        mRecordList.get(position).setFilePath(rename.getAbsolutePath());
                        mRecordList.get(position).setUploaded(false);
                        mAudioRecordAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
        dialog.show();
    }

    /**
     * Shown before a new take starts when a recording already exists. Continue sets the same
     * RECORDING state as runMediaRecorder's start branch and starts recording; Cancel leaves the
     * state at NONE.
     */
    private void showWarningDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getString(R.string.recording_warning_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.continue_text), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        mSaveRecordImage.setVisibility(View.VISIBLE);
                        mPlayImage.setVisibility(View.GONE);
                        mRecordNameText.setVisibility(View.VISIBLE);
                        mRecordImage.setTag(RecorderState.RECORDING);
                        mRecordImage.setImageResource(R.drawable.audio_record_pause);
                        startRecording();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        //  Action for 'NO' Button
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
        // The dialog's buttons exist only once it is shown, so their colours are set after show.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.text_blue));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.text_blue));
    }

    /**
     * Marks the exit so onStop and onDestroy leave the recorder alone, then stops any active take
     * and detaches the waveform listener without converting or saving it.
     */
    public void onBackPressed() {
        mIsExited = true;
        int rec = (int) mRecordImage.getTag();

        if (rec == RecorderState.RECORDING || rec == RecorderState.PAUSED) {
            stopRecording();
            audioRecordView.setOnViewDataListener(null);
        }
    }



    /**
     * Microphone source: 16-bit PCM, stereo, 16000 samples per second, which gives 16000 × 2
     * channels × 2 bytes = 64000 bytes of WAV data per second of recording.
     */
    private PullableSource mic() {
        return new PullableSource.Default(
                new AudioRecordConfig.Default(
                        MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_STEREO, 16000
                )
        );
    }

    private String getFileName(int recordListSize) {
        String defaultName = DEFAULT_RECORD_NAME + "_" + recordListSize;
        boolean isExist = false;
        for (AudioRecord record : mRecordList) {
            if (defaultName.equalsIgnoreCase(record.getName())) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            return DEFAULT_RECORD_NAME + "_" + (recordListSize + 1);
        }

        return defaultName;
    }

    private void showEditDialog() {
        EditRecordDialog dialog = new EditRecordDialog(mContext);
        dialog.setRecordingList(mRecordList);
        dialog.setMediaList(mMediaContentList);
        dialog.setName(mCurrentAudioRecord.getName())
                .setShowDeleteButton(false)
                .setListener(new OnEditDialogListener() {
                    @Override
                    public void onClickSave(String recordingName) {
                        mCurrentAudioRecord.setName(recordingName);
                        convertToMp3(mRecordFile);
                    }

                    @Override
                    public void onClickCancel() {
                        convertToMp3(mRecordFile);
                    }
                });
        dialog.show();
    }

    /**
     * Conversion takes a list of paths; this passes the single WAV path and leaves the result to
     * showProgressView.
     */
    private void convertToMp3(File tempFile) {
        Log.d(TAG, "convert to mp3:" + tempFile.getAbsolutePath());
        ArrayList<String> mList = new ArrayList<String>(
                Arrays.asList(tempFile.getAbsolutePath()));
        convertFile(mList);
    }

    /**
     * Called with true when conversion starts and false when it ends. On end, a non-empty
     * mConvertFileList means success and its first entry is the MP3 path; on the UI thread the
     * list is then replaced by the current record and the file is stored through the view model.
     */
    @Override
    public void showProgressView(boolean shouldShow) {

        if(shouldShow) {
            showProgressDialog();
        } else {

            dismissProgressDialog();
           if(mConvertFileList != null && mConvertFileList.size() > 0) {
               Log.d(TAG, "conversion success:" + mConvertFileList.get(0));

               requireActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       mCurrentAudioRecord.setFilePath(mConvertFileList.get(0));
                       mRecordList.clear();
                       mRecordList.add(mCurrentAudioRecord);
                       mAudioRecordAdapter.notifyDataSetChanged();
                       File audioFile = new File(mCurrentAudioRecord.getFilePath());
                       // A new file is saved when storage has no list, an empty list, or only an
                       // entry named new recording.mp3 (compared ignoring case); any other
                       // existing entries are overwritten through updateAudio.
                       if(mScopedStorageViewModel.getAudioList() == null) {
                           mScopedStorageViewModel.saveAudio(audioFile, getRecordFolderName().getName());
                       } else if(mScopedStorageViewModel.getAudioList().size() == 0) {
                           mScopedStorageViewModel.saveAudio(audioFile, getRecordFolderName().getName());
                       } else if(mScopedStorageViewModel.getAudioList().size() == 1
                               && mScopedStorageViewModel.getAudioList().get(0).getName().equalsIgnoreCase("new recording.mp3")) {
                           mScopedStorageViewModel.saveAudio(audioFile,getRecordFolderName().getName());
                       } else {
                           updateAudio();
                       }

                   }
               });
           } else {
               // On failure the WAV is deleted and the current record dropped, so nothing is added
               // to the list.
               PublicDefine.showSnackBar(mContext, true, mRootLayout, getString(R.string.save_recording_failed), null, null);
               mRecordFile.delete();
               mCurrentAudioRecord = null;
               Log.d(TAG, "mp3 conversion failed");
           }
        }

    }

    /**
     * Asks the view model for audio in the device folder and observes the answer for as long as
     * the view lives. The first entry with an mp3 extension becomes the list's only row and the
     * loop stops. An answer with no mp3 entries leaves the list unchanged, and a null or empty
     * answer empties it. Each call registers another observer.
     */
    private void syncAudioFiles() {

        mScopedStorageViewModel.queryAudio(getRecordFolderName().getName());
        mScopedStorageViewModel.getAudioFilesLiveData().observe(getViewLifecycleOwner(),
                new Observer<ArrayList<Media>>()
        {
            @Override
            public void onChanged(ArrayList<Media> medias) {
                if (medias != null) {
                    Log.d(TAG, "audio list fetched:" + medias.size());
                } else {
                    Log.d(TAG, "audio list null");
                }
                if (medias != null && medias.size() != 0) {
                    for (Media item : medias) {

                        boolean shouldInclude = false;
                        //only files with mp3 extension.
                        String ext = FilenameUtils.getExtension(item.getName());
                        if ("mp3".equals(ext)) {
                            shouldInclude = true;
                        }
                        if (shouldInclude) {
                            if(TextUtils.isEmpty(item.getPath())) {
                                // When there is no file path, playback uses the File that
                                // PublicDefine.getFileFromUri returns for the content Uri.
                                mInternalFile = PublicDefine.getFileFromUri(item.getUri(), item.getName(), getContext());
                                mPlaybackPath = mInternalFile.getAbsolutePath();
                            } else {
                                mPlaybackPath = item.getPath();
                            }
                            String fileName = FilenameUtils.removeExtension(item.getName());
                            AudioRecord audioRecord = new AudioRecord(fileName, item.getDate(), mPlaybackPath);
                            mRecordList.clear();
                            mRecordList.add(audioRecord);
                            // The uploaded-media list is reset to hold only the last database row,
                            // if one was read.
                            mMediaContentList.clear();
                            if(cameraRecording != null) {
                                mMediaContentList.add(cameraRecording);
                            }
                            Log.d(TAG, "onChanged: local record fetched:"+mPlaybackPath);

                            setMediaList();
                            break;
                        }
                    }
                } else {
                    mRecordList.clear();
                    setMediaList();
                }
            }
        });
    }

    private void setMediaList() {
        // Setting the adapter again makes the list redraw with the new data.
        mAudioRecordAdapter.setData(mRecordList);
        mAudioListView.setAdapter(mAudioRecordAdapter);
    }

    /**
     * Results of the system consent screens started by deleteAudio and updateAudio: approval
     * retries the operation, and refusal shows a snackbar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == DELETE_AUDIO_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                deleteAudio();
            } else {
                PublicDefine.showSnackBar(getContext(), true, mRootLayout, getResources().getString(R.string.grant_permission_to_delete_audio),
                        null, null);
            }
        } else if(requestCode == UPDATE_AUDIO_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                updateAudio();
            } else {
                PublicDefine.showSnackBar(getContext(), true, mRootLayout, getResources().getString(R.string.grant_permission_to_update_audio),
                        null, null);
            }
        }
    }

    /**
     * Asks the view model to delete every audio entry it holds for the device folder. The
     * permission LiveData is observed only once per view. Each emitted sender needs user consent
     * and is launched with DELETE_AUDIO_CODE, whose approval calls this method again; a null entry
     * reports success and removes the row saved in itemPosition. The observer is registered before
     * the delete call, so its answer is seen.
     */
    public void deleteAudio() {

        boolean alreadyObserving = observerChanged;
        observerChanged = true;
        if (!alreadyObserving) mScopedStorageViewModel.getPermissionToDeleteAutomatically().observe(getViewLifecycleOwner(), senders -> {

            if (observerChanged) {
                if (senders.size() != 0) {
                    for (IntentSender sender : senders) {
                        if (sender != null) {
                            try {
                                startIntentSenderForResult(sender, DELETE_AUDIO_CODE,
                                        null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            PublicDefine.showSnackBar(mContext, false, mRootLayout, getString(R.string.success),
                                    null, null);
                           // itemPosition is checked against the list, since a sync may have
                           // replaced the list after deleteMedia stored the position.
                           if(itemPosition >= 0 && itemPosition < mRecordList.size()) {
                               mRecordList.remove(itemPosition);
                               mAudioRecordAdapter.notifyDataSetChanged();
                           }
                        }
                    }
                }
            }
        });

       mScopedStorageViewModel.deleteAudio(mScopedStorageViewModel.getAudioList(), getRecordFolderName().getName());
    }

    /**
     * Overwrites each audio entry the view model holds with the current record's file, then waits
     * on the update permission LiveData. A sender needs consent and is launched with
     * UPDATE_AUDIO_CODE, whose approval runs this method again; a null sender means success and
     * starts a fresh sync. Needs mCurrentAudioRecord set and the view model's audio list non-null.
     */
    public void updateAudio() {

        File audioFile = new File(mCurrentAudioRecord.getFilePath());

        // Null items are skipped; every other item is updated with the same file.
        for (Media item : mScopedStorageViewModel.getAudioList()) {
            if (item != null) {
                mScopedStorageViewModel.updateAudio(audioFile, getRecordFolderName().getName(), item.getUri());
            }
        }

        boolean alreadyObserving = updateObserverChanged;
        updateObserverChanged = true;
        if (!alreadyObserving) mScopedStorageViewModel.getPermissionToUpdateAutomatically().observe(getViewLifecycleOwner(), sender -> {

            if (updateObserverChanged) {
                if (sender != null) {
                    try {
                        startIntentSenderForResult(sender, UPDATE_AUDIO_CODE,
                                null, 0, 0, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    PublicDefine.showSnackBar(mContext, false, mRootLayout, getString(R.string.success),
                            null, null);
                    syncAudioFiles();
                }
            }
        });

    }
}
