package com.jalbebex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvalia.R;
import com.jalbebex.file.FileService;

import cz.havlena.ffmpeg.ui.FFMpegPlaybackActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;

/**
 * One event of the history full screen: a clip ("video", played from its downloaded file), a
 * snapshot ("image") or a saved gallery snapshot ("gallery_view_image", its path). Each can be
 * shared when its file is on the phone.
 */
public class EventHistoryFullScreenFragment extends BaseFFMpegFragment {

    /** Tells whether the selected camera answers on the local network. */
    public static class LocalDeviceCheckAsyncTask {
        public interface Listener {
            void onLocalDeviceChecked(boolean isLocal);
        }

        private Listener mListener;

        public void setListener(Listener listener) {
            mListener = listener;
        }
    }

    private File mEventFile;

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
        view.findViewById(R.id.event_download).setVisibility(View.GONE);
        view.findViewById(R.id.event_delete).setVisibility(View.GONE);

        if ("video".equalsIgnoreCase(type) && video != null) {
            mEventFile = findEventFile(video.getEventCode(), ".mp4", ".flv");
            if (video.getEventTime() != null)
                eventTime.setText(DateFormat.getDateTimeInstance().format(video.getEventTime()));
            eventImage.setImageResource(R.drawable.no_snap);
            View play = view.findViewById(R.id.event_play_image);
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(v -> {
                if (mEventFile == null) {
                    Toast.makeText(getActivity(), R.string.event_full_screen_fail_camera, Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(getActivity(), FFMpegPlaybackActivity.class)
                        .setAction("intent.action.play.file")
                        .putExtra("extra.local.file", mEventFile.getAbsolutePath()));
            });
        } else {
            if ("image".equalsIgnoreCase(type) && image != null) {
                mEventFile = findEventFile(image.getEventCode(), ".jpg", ".png");
            } else if (args.getString("gallery_view_image_tag") != null) {
                mEventFile = new File(args.getString("gallery_view_image_tag"));
            }
            if (mEventFile != null && mEventFile.exists()) eventImage.setImageURI(Uri.fromFile(mEventFile));
            else eventImage.setImageResource(R.drawable.no_snap);
        }

        View share = view.findViewById(R.id.event_share);
        share.setVisibility(mEventFile != null && mEventFile.exists() ? View.VISIBLE : View.GONE);
        share.setOnClickListener(v -> {
            ArrayList<String> files = new ArrayList<>();
            files.add(mEventFile.getAbsolutePath());
            shareFile(files);
        });
        return view;
    }

    /** The event's downloaded file: the user's clips and snapshots are named "camera_eventCode[_part].ext". */
    private static File findEventFile(String eventCode, String... extensions) {
        File[] files = FileService.getVideoFolder().listFiles();
        if (eventCode == null || files == null) return null;
        for (File file : files) {
            for (String extension : extensions) {
                String name = file.getName();
                if (name.endsWith(extension) && (name.contains("_" + eventCode + "_") || name.contains("_" + eventCode + "."))) return file;
            }
        }
        return null;
    }

    @Override
    public void showProgressView(boolean show) {
        View view = getView();
        if (view != null)
            view.findViewById(R.id.eventLog_progressBar).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
