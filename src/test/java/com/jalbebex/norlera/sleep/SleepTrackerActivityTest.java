/*
 * End-to-end Robolectric tests of the sleep tracker against fake tracker servers. Each test
 * registers one baby, drives the screens with taps, dial drags and dialog buttons, and reads back
 * what reached the server through `stored`. `Loop.until` polls for asynchronous results instead of
 * fixed waits. `drag` turns clock angles into touch gestures on the circular timer. `tearDown`
 * drops the profile database, clears the sleep repository instance and stops the servers, so each
 * test starts empty.
 */
package com.jalbebex.norlera.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.sleeptracker.SleepData;
import com.jalbebex.framework.norlera.sleeptracker.SleepMetaData;
import com.jalbebex.framework.norlera.sleeptracker.SleepViewModel;
import com.jalbebex.norlera.dashboard.NorleRaDashBoardFrag;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.syvalia.R;
import com.syvalia.testing.Loop;
import com.syvalia.testing.TrackerServers;
import com.syvalia.testing.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The sleep tracker, opened from the tracker dashboard: a sleep started and stopped, rated and saved. */
@RunWith(RobolectricTestRunner.class)
public class SleepTrackerActivityTest {
    /**
     * Fake backend that the app talks to; it is created anew for every test.
     */
    private TrackerServers servers;
    /**
     * Id returned for the baby registered in `setUp`. It is the key for reading sleeps back.
     */
    private String baby;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        baby = servers.baby("Mia", "2025-01-10");
    }

    @After
    public void tearDown() {
        new BabyProfileViewModel(RuntimeEnvironment.getApplication()).dropDataBase();
        new SleepViewModel(RuntimeEnvironment.getApplication()).clearSleepRepoInstance();
        servers.stop();
    }

    /**
     * Fetches the baby's sleep days from the server only (`NETWORK_ONLY`, up to 100 days) and
     * waits at most 10 s for the first emission. Each day's metadata string is parsed and all
     * entries are flattened into one list. A day whose string parses to null adds nothing, so the
     * result is empty rather than null when nothing is saved.
     */
    static List<SleepMetaData> stored(String baby) {
        SleepViewModel viewModel = new SleepViewModel(RuntimeEnvironment.getApplication());
        List<SleepMetaData> sleeps = new ArrayList<>();
        for (SleepData day : viewModel.getSleepDataForProfile(baby, false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getSleepTrackerDataList()) {
            List<SleepMetaData> of = SleepTrackerUtil.getSleepMetaDataListFromString(day.getSleepMetaDataString());
            if (of != null) sleeps.addAll(of);
        }
        return sleeps;
    }

    @Test
    public void sleepIsStartedStoppedAndSavedFromTheDashboard() throws Exception {
        NorleRaLaunchActivity launch = Robolectric.buildActivity(NorleRaLaunchActivity.class).setup().get();
        // Waits first for the dashboard fragment, then for the baby's name to appear, so the
        // profile has loaded before the sleep tile is tapped.
        Loop.until(() -> launch.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content) instanceof NorleRaDashBoardFrag);
        View dashboard = launch.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content).getView();
        Loop.until(() -> "Mia".contentEquals(((TextView) dashboard.findViewById(R.id.baby_name)).getText()));
        Views.tap(dashboard.findViewById(R.id.sleep_tracker));
        // Robolectric records the started intent instead of launching it, so the tracker is then
        // built from that exact intent.
        Intent opened = shadowOf(launch).getNextStartedActivity();
        assertEquals(SleepTrackerActivity.class.getName(), opened.getComponent().getClassName());

        SleepTrackerActivity activity = Robolectric.buildActivity(SleepTrackerActivity.class, opened).setup().get();
        Loop.until(() -> activity.findViewById(R.id.quick_track_view).isShown());
        Views.tap(activity.findViewById(R.id.quick_track_view));
        Views.tap(activity.findViewById(R.id.sleep_start));
        // Starting a sleep must swap in the stop control.
        assertTrue(activity.findViewById(R.id.sleep_stop).isShown());
        // Stop is tapped once, the rating is set, and stop is tapped again. Only after this
        // sequence does the test expect a stored sleep.
        Views.tap(activity.findViewById(R.id.sleep_stop));
        ((android.widget.RatingBar) activity.findViewById(R.id.sleep_rating)).setRating(4);
        Views.tap(activity.findViewById(R.id.sleep_stop));

        Loop.until(() -> !stored(baby).isEmpty());
        SleepMetaData sleep = stored(baby).get(0);
        // The stored span is checked as exactly 60 in epoch seconds.
        assertEquals(60, sleep.getEndEpochValue() - sleep.getStartEpochValue());
        RecyclerView timeline = activity.findViewById(R.id.tracker_dashboard_recyclerview);
        // The timeline on the tracker must list the new sleep as its only item, and the start
        // control must be visible again.
        Loop.until(() -> timeline.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sleep_start).getVisibility());
    }

    /** Drags a knob of the sleep dial from one clock angle to another (degrees from 12 o'clock), then draws it. */
    static void drag(View dial, double from, double to) {
        // The centre uses integer halves of the view size. The radius is pulled 12 dp in from the
        // edge to follow the knob track. For example, a 400 px wide dial at density 1 gives cx =
        // 200 and r = 188.
        float cx = dial.getWidth() / 2, cy = dial.getHeight() / 2;
        float r = cx - 12 * dial.getResources().getDisplayMetrics().density;
        long t = android.os.SystemClock.uptimeMillis();
        // Walks in 5° steps in the direction of `to`. When `from` equals `to`, the step is 0 and
        // the first pass sends DOWN and then UP at once.
        for (double a = from, step = Math.signum(to - from) * 5; ; a += step) {
            // Clamps the last step onto the target. For 0 → 359, the steps go 0, 5, …, 355, then
            // 360 overshoots and becomes 359.
            if (Math.abs(a - from) > Math.abs(to - from)) a = to;
            // Angles run clockwise from 12 o'clock with screen y pointing down. At 90°, x = cx + r
            // and y = cy, which is the 3 o'clock point.
            float x = (float) (cx + r * Math.sin(Math.toRadians(a))), y = (float) (cy - r * Math.cos(Math.toRadians(a)));
            // Only the first point is a DOWN; every later point is a MOVE, and the final point
            // gets an extra UP.
            int action = a == from ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            dial.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
            if (a == to) {
                dial.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
        }
        // Drawing into an offscreen bitmap runs the dial's drawing code once the gesture ends.
        dial.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    private SleepTrackerActivity openTracker() throws InterruptedException {
        // Built without an intent; the test waits until the baby's name shows, so the profile is
        // loaded.
        SleepTrackerActivity activity = Robolectric.buildActivity(SleepTrackerActivity.class).setup().get();
        Loop.until(() -> "Mia".contentEquals(((TextView) activity.findViewById(R.id.baby_name)).getText()));
        return activity;
    }

    /** The one row the timeline shows, once the dashboard is back. */
    private static View row(SleepTrackerActivity activity) throws InterruptedException {
        // Waits until the recycler exists and holds exactly one child, because the dashboard comes
        // back asynchronously after a save.
        Loop.until(() -> activity.findViewById(R.id.tracker_dashboard_recyclerview) != null
                && ((RecyclerView) activity.findViewById(R.id.tracker_dashboard_recyclerview)).getChildCount() == 1);
        return ((RecyclerView) activity.findViewById(R.id.tracker_dashboard_recyclerview)).getChildAt(0);
    }

    @Test
    public void sleepIsAddedByHandEditedAndDeleted() throws Exception {
        SleepTrackerActivity activity = openTracker();
        Views.tap(activity.findViewById(R.id.tracking_add));
        shadowOf(Looper.getMainLooper()).idle();
        // Yesterday, from 02:00 to 06:00.
        Views.tap(activity.findViewById(R.id.tracker_date_text));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // Tapping the date text opens a date picker. The latest dialog is set to yesterday and
        // confirmed with its positive button.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dial = activity.findViewById(R.id.circularProgressTimerView);
        // The dial spans 24 hours, 15° per hour, as the assertions expect. The first drag takes a
        // knob from 0° to 90° (06:00), and the second takes the knob left at 0° to 30° (02:00).
        drag(dial, 0, 90);
        drag(dial, 0, 30);
        Views.tap(activity.findViewById(R.id.sleep_save));

        Loop.until(() -> !stored(baby).isEmpty());
        SleepMetaData sleep = stored(baby).get(0);
        day.set(Calendar.HOUR_OF_DAY, 2);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        // Start and duration are both allowed 120 s of slack around yesterday 02:00 and 4 hours.
        assertEquals(day.getTimeInMillis() / 1000, sleep.getStartEpochValue(), 120);
        assertEquals(4 * 3600, sleep.getEndEpochValue() - sleep.getStartEpochValue(), 120);

        // Edit: the end moves on to 08:00.
        Views.tap(row(activity).findViewById(R.id.edit_img));
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging the end knob from 90° to 120° moves it from 06:00 to 08:00, which makes the
        // duration 6 hours.
        drag(activity.findViewById(R.id.circularProgressTimerView), 90, 120);
        Views.tap(activity.findViewById(R.id.sleep_save));
        // Requiring a single record longer than 5 hours proves the edit replaced the sleep instead
        // of adding a second one.
        Loop.until(() -> stored(baby).size() == 1 && stored(baby).get(0).getEndEpochValue() - stored(baby).get(0).getStartEpochValue() > 5 * 3600);
        assertEquals(6 * 3600, stored(baby).get(0).getEndEpochValue() - stored(baby).get(0).getStartEpochValue(), 120);

        // Delete, once confirmed.
        Views.tap(row(activity).findViewById(R.id.delete_img));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Loop.until(() -> stored(baby).isEmpty() && !NorleRaUtil.isDialogVisible());
    }

    @Test
    public void historyShowsTheDayAndMonthWithTheScore() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 2);
        yesterday.set(Calendar.MINUTE, 0);
        // Yesterday at 02:00 in epoch seconds; seconds are not zeroed, so the value lies within
        // that minute.
        int start = (int) (yesterday.getTimeInMillis() / 1000);
        androidx.activity.ComponentActivity owner = Robolectric.buildActivity(androidx.activity.ComponentActivity.class).setup().get();
        Boolean[] added = new Boolean[1];
        // Stores a 4 h 30 min sleep (16200 s) rated 3 with an empty note directly through the
        // utility, bypassing the UI. The one-element array lets the callback lambda hand back its
        // result.
        SleepTrackerUtil.addUpdateSleepData(baby, start, start + 4 * 3600 + 30 * 60, 3, "", new SleepViewModel(RuntimeEnvironment.getApplication()), owner, ok -> added[0] = ok);
        Loop.until(() -> added[0] != null);

        SleepTrackerActivity tracker = openTracker();
        // `row` ensures the dashboard is loaded before the pattern button is found from its root
        // view.
        View pattern = row(tracker).getRootView().findViewById(R.id.tracker_view_pattern);
        Views.tap(pattern);
        Intent graph = shadowOf(tracker).getNextStartedActivity();
        SleepGraphActivity history = Robolectric.buildActivity(SleepGraphActivity.class, graph).setup().get();
        // Steps the history view from today back to yesterday, the day holding the sleep.
        Views.tap(history.findViewById(R.id.prev_date));
        assertEquals("4 hours 30 min", ((TextView) history.findViewById(R.id.total_sleep_value)).getText().toString());
        // 4.5 hours against the 13.5 hours of a baby over a year old.
        assertEquals("33%", ((TextView) history.findViewById(R.id.sleep_score_value)).getText().toString());
        assertTrue(Views.shows(history.findViewById(R.id.sleep_score_lable), "Sleep score"));
        Views.tap(history.findViewById(R.id.sleep_score_lable));
        Intent info = shadowOf(history).getNextStartedActivity();
        SleepScoreInfoActivity infoScreen = Robolectric.buildActivity(SleepScoreInfoActivity.class, info).setup().get();
        assertEquals("Sleep score", ((TextView) infoScreen.findViewById(R.id.tv_toolbar_title)).getText().toString());

        Views.tap(history.findViewById(R.id.sleep_graph_month));
        shadowOf(Looper.getMainLooper()).idle();
        // In month view, the test steps back one month only when yesterday fell in the previous
        // month. With a single sleep, the average equals its 4h 30m.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            Views.tap(history.findViewById(R.id.prev_date));
        }
        assertEquals("4h 30m", ((TextView) history.findViewById(R.id.avg_time_sleep)).getText().toString());
    }

    @Test
    public void trackerOpensOfflineWithBabyContentHidden() throws Exception {
        // Turns the baby-content preference off and removes the active network before opening, so
        // the tracker starts offline and must still show its dashboard fragment.
        com.jalbebex.util.SharedPrefUtil.getInstance().putBoolean("baby_content_enable_disable_key", false);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        SleepTrackerActivity activity = openTracker();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sleep_content) instanceof SleepDashBoardFragment);
    }

    @Test
    public void emptyBackwardsAndFutureSleepsAreRefused() throws Exception {
        SleepTrackerActivity activity = openTracker();
        Views.tap(activity.findViewById(R.id.tracking_add));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing chosen on the dial.
        Views.tap(activity.findViewById(R.id.sleep_save));
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(R.id.sleep_coordinator_root);
        assertTrue(Views.shows(root, activity.getString(R.string.sleep_validation_msg_one)));

        // Today's end cannot be dragged past now, nor the start past the end.
        View dial = activity.findViewById(R.id.circularProgressTimerView);
        // Tries to drag the end knob almost a full turn on today's date. Zero-padded "HH:mm"
        // strings compare like times ("09:05" < "10:00"), so the text must not pass the current
        // time.
        drag(dial, 0, 359);
        String end = ((TextView) activity.findViewById(com.jalbebex.R.id.end)).getText().toString();
        assertTrue(end.compareTo(new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date())) <= 0);
        // The second drag takes the knob still at 0°, the start. It must not pass the end.
        drag(dial, 0, 359);
        String start = ((TextView) activity.findViewById(com.jalbebex.R.id.start)).getText().toString();
        assertTrue(start.compareTo(end) <= 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing may reach the server, and the add/edit fragment must still be showing.
        assertTrue(stored(baby).isEmpty());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sleep_content) instanceof SleepAddEditFragment);
    }
}
