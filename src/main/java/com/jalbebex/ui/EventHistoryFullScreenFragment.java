/*
 * Shows one event full screen, using the event type and payloads from its arguments and the
 * registration ID and file URL from the host activity's intent. The event code in the payload is
 * matched against file names in the video folder to find the local file, or a gallery snapshot
 * gives its path directly. A clip's play button opens FFMpegPlaybackActivity on that file, and a
 * snapshot is decoded into the image view. Share appears only when the file exists. Download
 * fetches the file again through EventUtil and saves it with ScopedStorageViewModel; delete asks
 * DeviceManagerService to remove the event on the cloud, then deletes the local file and has the
 * activity hide the full screen. Both show the progress bar while they run.
 */
package com.jalbebex.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.file.FileService;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeleteEvent;
import com.jalbebex.framework.service.device.DeviceManagerService;
import com.jalbebex.util.EventUtil;
import com.jalbebex.viemodel.ScopedStorageViewModel;

import cz.havlena.ffmpeg.ui.FFMpegPlaybackActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One event of the history full screen: a clip ("video", played from its downloaded file), a
 * snapshot ("image") or a saved gallery snapshot ("gallery_view_image", its path). Each can be
 * shared when its file is on the phone; a camera's event can be saved to the phone and deleted.
 */
public class EventHistoryFullScreenFragment extends BaseFFMpegFragment {

    /** Tells whether the selected camera answers on the local network. */
    public static class LocalDeviceCheckAsyncTask {
        /**
         * Receives the result of the local check.
         */
        public interface Listener {
            void onLocalDeviceChecked(boolean isLocal);
        }

        private Listener mListener;

        public void setListener(Listener listener) {
            mListener = listener;
        }
    }

    /** The extras of a camera's event: its camera and the address of its file. */
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    /**
     * Read from the activity's intent: a URL shows the download button, and a registration ID
     * together with an event code shows delete.
     */
    public static final String EXTRA_EVENT_URL = "event_url";

    /**
     * The event's file on the phone, set once in onCreateView and used by play, share and delete;
     * null when none is found.
     */
    private File mEventFile;

    /**
     * eventType chooses the branch, the payload it doesn't use may be null, and imageInfo is the
     * file path of a gallery snapshot.
     */
    public static EventHistoryFullScreenFragment newInstance(String eventType, EventVideo video, EventImage image,
                                                             String imageInfo) {
        EventHistoryFullScreenFragment fragment = new EventHistoryFullScreenFragment();
        Bundle args = new Bundle();
        args.putString("event_type", eventType);
        args.putSerializable("event_video", video);
        args.putSerializable("event_image", image);
        args.putString("gallery_view_image_tag", imageInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_history_full_screen, container, false);
        Bundle args = requireArguments();
        String type = args.getString("event_type");
        EventVideo video = (EventVideo) args.getSerializable("event_video");
        EventImage image = (EventImage) args.getSerializable("event_image");
        ImageView eventImage = view.findViewById(R.id.event_image);
        TextView eventTime = view.findViewById(R.id.event_time);
        // Extras put by EventHistoryFragment when it opens an event; absent otherwise, which hides
        // download and delete.
        Intent intent = requireActivity().getIntent();
        String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String url = intent.getStringExtra(EXTRA_EVENT_URL);
        // Anything but "video", including a null type, counts as an image for download, delete and
        // their messages.
        boolean isImage = !"video".equalsIgnoreCase(type);
        // Null when the matching payload is missing, which hides delete.
        String eventCode = isImage ? (image != null ? image.getEventCode() : null) : (video != null ? video.getEventCode() : null);
        // A camera's event (from its event list) can be saved to the phone and deleted on the cloud.
        View download = view.findViewById(R.id.event_download);
        download.setVisibility(url != null ? View.VISIBLE : View.GONE);
        download.setOnClickListener(v -> downloadEvent(url, eventCode, isImage));
        View delete = view.findViewById(R.id.event_delete);
        delete.setVisibility(regId != null && eventCode != null ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> deleteEvent(regId, eventCode, isImage));

        // The clip branch looks for ".mp4" then ".flv" files named with its code.
        if ("video".equalsIgnoreCase(type) && video != null) {
            mEventFile = findEventFile(video.getEventCode(), ".mp4", ".flv");
            if (video.getEventTime() != null)
                eventTime.setText(DateFormat.getDateTimeInstance().format(video.getEventTime()));
            eventImage.setImageResource(R.drawable.no_snap);
            View play = view.findViewById(R.id.event_play_image);
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(v -> {
                // mEventFile is fixed when the view is made, so a clip with no file found only
                // shows this toast.
                if (mEventFile == null) {
                    Toast.makeText(getActivity(), R.string.event_full_screen_fail_camera, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The player is started on the file's absolute path.
                startActivity(new Intent(getActivity(), FFMpegPlaybackActivity.class)
                        .setAction("intent.action.play.file")
                        .putExtra("extra.local.file", mEventFile.getAbsolutePath()));
            });
        } else {
            if ("image".equalsIgnoreCase(type) && image != null) {
                mEventFile = findEventFile(image.getEventCode(), ".jpg", ".png");
            } else if (args.getString("gallery_view_image_tag") != null) {
                // A gallery snapshot's tag is already a file path, so no lookup is done.
                mEventFile = new File(args.getString("gallery_view_image_tag"));
            }
            // decodeFile returns null for a file it can't decode, which leaves the image view
            // empty.
            if (mEventFile != null && mEventFile.exists()) eventImage.setImageBitmap(BitmapFactory.decodeFile(mEventFile.getAbsolutePath()));
            else eventImage.setImageResource(R.drawable.no_snap);
        }

        View share = view.findViewById(R.id.event_share);
        // Visible only when the file exists, so the click below always has a non-null mEventFile.
        share.setVisibility(mEventFile != null && mEventFile.exists() ? View.VISIBLE : View.GONE);
        share.setOnClickListener(v -> {
            ArrayList<String> files = new ArrayList<>();
            files.add(mEventFile.getAbsolutePath());
            shareFile(files);
        });
        return view;
    }

    /** Fetches the event's file again (EventUtil) and saves it to the phone's media storage. */
    private void downloadEvent(String url, String eventCode, boolean isImage) {
        // Turned off again in onDismissDialog.
        showProgressView(true);
        EventUtil eventUtil = new EventUtil(requireActivity());
        eventUtil.setCallBack(new EventUtil.IEventUtilCallBack() {
            @Override
            public void onDismissDialog() {
                showProgressView(false);
            }

            @Override
            public void onShareFile(String[] uris) {
            }

            @Override
            public void onVideoPlay() {
            }

            @Override
            public void saveInMediaStorage(File file, boolean isVideo, boolean isJpeg) {
                // Scoped to the activity, so the same view model is shared with the host.
                ScopedStorageViewModel storage = new ViewModelProvider(requireActivity()).get(ScopedStorageViewModel.class);
                if (isVideo) {
                    storage.saveVideo(file, false);
                } else {
                    // Snapshots are saved as JPEG into the user folder.
                    storage.saveImageFile(file, FileService.getUserFolder(), Bitmap.CompressFormat.JPEG, false);
                }
                Toast.makeText(getActivity(), isVideo ? R.string.saved_video : R.string.saved_photo, Toast.LENGTH_SHORT).show();
            }
        });
        // ACTION_DOWNLOAD routes the file to saveInMediaStorage; no device is passed here.
        eventUtil.downloadAndShareEventUtil(Collections.singletonList(url), eventCode,
                isImage ? EventUtil.SHARE_TYPE_IMAGE : 0, EventUtil.ACTION_DOWNLOAD, null);
    }

    /** Deletes the event on the cloud, then its file on the phone, and closes the full screen. */
    private void deleteEvent(String regId, String eventCode, boolean isImage) {
        showProgressView(true);
        // Null when no token is stored.
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        DeviceManagerService.getInstance(requireContext()).deleteDeviceEvent(new DeleteEvent(token, regId, eventCode, false),
                response -> {
                    // The local file goes even if the fragment is detached by now; only the toast
                    // and closing need the activity.
                    if (mEventFile != null) mEventFile.delete();
                    // The host must be EventHistoryFullScreenActivity for the cast that closes the
                    // full screen.
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), isImage ? R.string.gallery_photo_deleted : R.string.gallery_video_deleted,
                            Toast.LENGTH_SHORT).show();
                    ((EventHistoryFullScreenActivity) getActivity()).hideFullscreenImageView();
                },
                error -> {
                    // Only failure turns the progress bar off; on success the screen closes
                    // instead.
                    showProgressView(false);
                    if (getActivity() != null) Toast.makeText(getActivity(), R.string.media_delete_failed, Toast.LENGTH_SHORT).show();
                });
    }

    /** The event's downloaded file: the user's clips and snapshots are named "camera_eventCode[_part].ext". */
    private static File findEventFile(String eventCode, String... extensions) {
        File[] files = FileService.getVideoFolder().listFiles();
        // listFiles returns null for a missing folder, and then no file is found.
        if (eventCode == null || files == null) return null;
        for (File file : files) {
            for (String extension : extensions) {
                String name = file.getName();
                // The code must be followed by "_" or "."; e.g. code 12345 matches "cam_12345.mp4"
                // and "cam_12345_1.mp4" but not "cam_123456.mp4"; the first match in listing order
                // wins, whichever extension it has.
                if (name.endsWith(extension) && (name.contains("_" + eventCode + "_") || name.contains("_" + eventCode + "."))) return file;
            }
        }
        return null;
    }

    @Override
    public void showProgressView(boolean show) {
        // getView is null before the view is made or after it is destroyed, so late callbacks are
        // ignored.
        View view = getView();
        if (view != null)
            view.findViewById(R.id.eventLog_progressBar).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
