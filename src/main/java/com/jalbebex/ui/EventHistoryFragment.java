/*
 * Lists the latest events of the camera whose registration ID the host set. Each onResume fetches
 * the first page of up to 50 events on a background thread, formats rows as the alert name and a
 * short date and time, and then on the UI thread replaces both the adapter rows and the parallel
 * event list together. A tapped row looks up its event by position. EventUtil downloads the
 * event's first file, and its onVideoPlay callback opens the full screen activity with the
 * registration ID, the file's URL and an EventImage or EventVideo that carries the event code. A
 * failed fetch shows a toast and leaves the previous rows in place.
 */
package com.jalbebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import base.hubble.Api;
import base.hubble.Models;
import base.hubble.database.GeneralData;
import base.hubble.database.TimelineEvent;

import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.util.EventUtil;
import com.jalbebex.util.SubscriptionUtil;
import com.syvalia.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The selected camera's latest events (name and time), newest first. */
public class EventHistoryFragment extends Fragment {
    private static final String TAG = "EventHistoryFragment";
    /**
     * Only page 1 is fetched, so events older than the first 50 are not listed.
     */
    private static final int PAGE_SIZE = 50;
    private String mRegId;
    private Device mDevice;
    private ArrayAdapter<String> mAdapter;
    /**
     * Events in the same order as the adapter rows, so a clicked position indexes into it; it
     * changes only on the UI thread, together with the adapter.
     */
    private final List<TimelineEvent> mShown = new ArrayList<>();

    /** from: which screen shows the list (kept in the arguments). */
    public static EventHistoryFragment newInstance(int from) {
        EventHistoryFragment fragment = new EventHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelectedDevice(String regId) {
        // Needed before onResume runs, since the fetch and the full screen both use it.
        mRegId = regId;
    }

    /** The list shows the same events whatever the free trial's status. */
    public void setFreeTrialStatus(SubscriptionUtil.FREETRIAL status) {
    }

    /** Only the device is kept (its clips are played from the list); the status and slots don't change the list. */
    public void setDailySummaryData(SubscriptionUtil.FREETRIAL status, Device device, int availableSlots) {
        // Handed to EventUtil when a tapped event is played.
        mDevice = device;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        // The position is valid here only because mShown and the adapter are replaced in the same
        // UI-thread step.
        list.setOnItemClickListener((parent, view, position, id) -> openEvent(mShown.get(position)));
        return list;
    }

    /** The list is read again each time it shows (an event deleted full screen is gone). */
    @Override
    public void onResume() {
        super.onResume();
        // The portal token from the app config, or an empty string when none is stored.
        String apiKey = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        // The network call runs on AsyncTask's background executor, off the main thread.
        AsyncTask.execute(() -> {
            List<String> rows = new ArrayList<>();
            List<TimelineEvent> events = new ArrayList<>();
            try {
                // Page 1 of PAGE_SIZE events for mRegId.
                Models.ApiResponse<Models.TimelineEventList> response = Api.getInstance().getService()
                        .getTimelineEventsForDevice(mRegId, apiKey, null, null, null, 1, PAGE_SIZE, true);
                // A response without events leaves both lists empty, and the UI step still
                // replaces the old rows with nothing.
                if (response != null && response.getData() != null && response.getData().getEvents() != null) {
                    // Short date and time in the phone's default locale.
                    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    for (TimelineEvent event : response.getData().getEvents()) {
                        rows.add(event.getAlertName() + "  " + format.format(event.getTimestamp()));
                        events.add(event);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                // The fragment may have been detached while the request ran, so the activity can
                // be null.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, R.string.something_went_wrong_try_again, Toast.LENGTH_SHORT).show());
                }
                // Returning here leaves the rows from the last successful fetch on screen.
                return;
            }
            // If the fragment is detached by now, the result is dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    mShown.clear();
                    mShown.addAll(events);
                    mAdapter.clear();
                    mAdapter.addAll(rows);
                });
            }
        });
    }

    /** A tapped event with a clip or a snapshot: its file is fetched to the phone, then shown full screen. */
    private void openEvent(TimelineEvent event) {
        List<GeneralData> data = event.getData();
        // Events with no file are ignored on tap; only the first data item's file is used.
        if (data == null || data.isEmpty() || data.get(0).getFile() == null) return;
        String eventCode = String.valueOf(event.getEventId());
        String url = data.get(0).getFile();
        // The URL's ending picks image or clip: ".jpg" or ".png" is a snapshot, anything else is
        // treated as a clip; the check is case sensitive.
        boolean isImage = url.endsWith(".jpg") || url.endsWith(".png");
        EventUtil eventUtil = new EventUtil(requireActivity());
        eventUtil.setCallBack(new EventUtil.IEventUtilCallBack() {
            @Override
            public void onDismissDialog() {
            }

            @Override
            public void onShareFile(String[] uris) {
            }

            // Called by EventUtil for ACTION_PLAY; the full screen reads the ID and URL from these
            // extras and uses the event code to find the file just downloaded.
            @Override
            public void onVideoPlay() {
                Intent intent = new Intent(getActivity(), EventHistoryFullScreenActivity.class)
                        .putExtra(EventHistoryFullScreenFragment.EXTRA_REGISTRATION_ID, mRegId)
                        .putExtra(EventHistoryFullScreenFragment.EXTRA_EVENT_URL, url);
                if (isImage) {
                    EventImage image = new EventImage();
                    image.setEventCode(eventCode);
                    intent.putExtra("event_type", "image").putExtra("event_image", image);
                } else {
                    EventVideo video = new EventVideo();
                    video.setEventCode(eventCode);
                    intent.putExtra("event_type", "video").putExtra("event_video", video);
                }
                startActivity(intent);
            }

            @Override
            public void saveInMediaStorage(File file, boolean isVideo, boolean isJpeg) {
            }
        });
        // Share type image, or 0 for a clip; ACTION_PLAY is what leads to onVideoPlay above.
        eventUtil.downloadAndShareEventUtil(Collections.singletonList(url), eventCode, isImage ? EventUtil.SHARE_TYPE_IMAGE : 0,
                EventUtil.ACTION_PLAY, mDevice);
    }
}
