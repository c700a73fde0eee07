/*
 * Lists how many of each kind of event a camera's latest events hold. newInstance stores the
 * camera's registration id and the opening screen in the arguments. onCreateView returns an empty
 * list at once and starts a background task. The task fetches one page of the camera's timeline
 * events with the portal token from the app config and tallies them by alert name. It then posts
 * the "name: count" rows to the list's adapter on the UI thread.
 */
package com.jalbebex.ui.eventsummary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import base.hubble.Api;
import base.hubble.Models;
import base.hubble.database.TimelineEvent;

import com.jalbebex.HubbleApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The camera's event summary: how many of each kind of event its latest events hold. */
public class EventSummaryFragment extends Fragment {
    private static final String TAG = "EventSummaryFragment";
    /**
     * The task makes one request for page 1 with this page size, so the counts cover at most 200
     * events.
     */
    private static final int EVENTS = 200;

    /** from: the screen that opens the summary; regId: the camera. */
    public static EventSummaryFragment newInstance(int from, String regId) {
        EventSummaryFragment fragment = new EventSummaryFragment();
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putString("DEVICE_REG_ID", regId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // The adapter starts empty and gets its rows only once the background fetch has ended.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        String regId = requireArguments().getString("DEVICE_REG_ID");
        String apiKey = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        AsyncTask.execute(() -> {
            // A TreeMap keeps the rows sorted by alert name rather than in the order the events
            // came.
            Map<String, Integer> counts = new TreeMap<>();
            try {
                Models.ApiResponse<Models.TimelineEventList> response = Api.getInstance().getService()
                        .getTimelineEventsForDevice(regId, apiKey, null, null, null, 1, EVENTS, true);
                if (response != null && response.getData() != null && response.getData().getEvents() != null) {
                    for (TimelineEvent event : response.getData().getEvents()) {
                        // merge starts a name at 1 and adds 1 each time it comes again: events A,
                        // B, A give "A: 2" and "B: 1".
                        counts.merge(event.getAlertName(), 1, Integer::sum);
                    }
                }
            } catch (Exception e) {
                // A failed request is logged, and the counts gathered before the failure are still
                // shown; if there are none, the list stays empty.
                Log.e(TAG, Log.getStackTraceString(e));
            }
            List<String> rows = new ArrayList<>();
            for (Map.Entry<String, Integer> c : counts.entrySet()) {
                rows.add(c.getKey() + ": " + c.getValue());
            }
            // The fragment may have left its activity while the request ran; getActivity is then
            // null and the rows are dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> adapter.addAll(rows));
            }
        });
        return list;
    }
}
