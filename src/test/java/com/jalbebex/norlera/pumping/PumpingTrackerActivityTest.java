/*
 * Runs the pumping tracker against test servers with one profile, reading sessions back from the
 * network. The first test opens the tracker from its dashboard tile, times a session and adds one
 * from half an hour ago. It then gives the older session a note and deletes the newer one,
 * checking storage and timeline at each step. The graph tests store sessions through the view
 * model, select the profile in settings and read the weekly bar chart, once across two weeks and
 * once after a pause and resume. The last test checks the add screen's refusals of a missing
 * amount and a future time.
 */
package com.jalbebex.norlera.pumping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.BarEntry;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingData;
import com.jalbebex.framework.norlera.PumpingTracker.PumpingViewModel;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.norlera.dashboard.NorleRaDashBoardFrag;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.norlera.rulerpicker.RulerValuePicker;
import com.jalbebex.norlera.util.TrackerBarChart;
import com.syvalia.AppRun;
import com.syvalia.R;
import com.syvalia.testing.Loop;
import com.syvalia.testing.Views;
import com.syvalia.testing.TrackerServers;
import com.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The pumping tracker, opened from the baby tracker's dashboard: sessions timed, entered, edited, deleted and graphed. */
@RunWith(RobolectricTestRunner.class)
public class PumpingTrackerActivityTest {
    private TrackerServers servers;
    /**
     * Profile created on the test server; its user id keys every session.
     */
    private BabyProfileData profile;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        profile = servers.babyProfile("mum", "Noah");
    }

    @After
    public void tearDown() {
        // Drops the profile database and clears the pumping repository instance, so later tests
        // start empty.
        new BabyProfileViewModel(RuntimeEnvironment.getApplication()).dropDataBase();
        new PumpingViewModel(RuntimeEnvironment.getApplication()).clearPumpingRepoInstance();
        servers.stop();
    }

    /**
     * Fetches up to 100 of the user's sessions straight from the network and fails after 10
     * seconds. The index checks below rely on the newest session coming first.
     */
    private List<PumpingData> stored() {
        return new PumpingViewModel(RuntimeEnvironment.getApplication())
                .getPumpingDataForProfile(profile.getUserId().toString(), false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getPumpingList();
    }

    /**
     * Joins every text under root with "|", so a check can look for a label without knowing which
     * view holds it.
     */
    private static String shown(View root) {
        List<String> texts = new ArrayList<>();
        AppRun.texts(root, texts);
        return String.join("|", texts);
    }

    /**
     * The list binds rows only near the visible area. The helper therefore scrolls to the position
     * and polls until a holder is bound there.
     */
    private static View row(PumpingTrackerActivity activity, int position) throws InterruptedException {
        RecyclerView timeline = activity.findViewById(R.id.tracker_dashboard_recyclerview);
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        Loop.until(() -> {
            timeline.scrollToPosition(position);
            return (row[0] = timeline.findViewHolderForAdapterPosition(position)) != null;
        });
        return row[0].itemView;
    }

    private static void backOnTheDashboard(PumpingTrackerActivity activity) throws InterruptedException {
        // Waits until the add or edit screen in the content container has been replaced by the
        // dashboard fragment.
        Loop.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.pumping_content) instanceof PumpingDashboardFragment);
    }

    @Test
    public void sessionsAreTimedAddedEditedAndDeletedAndTheTimelineFollows() throws Exception {
        NorleRaLaunchActivity launch = Robolectric.buildActivity(NorleRaLaunchActivity.class).setup().get();
        Fragment[] dashboard = new Fragment[1];
        // The dashboard fragment is added asynchronously, so the container is polled until it
        // holds that fragment.
        Loop.until(() -> (dashboard[0] = launch.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content)) instanceof NorleRaDashBoardFrag);
        dashboard[0].getView().findViewById(R.id.pumping_tracker).performClick();
        // The click only starts an intent. The tracker is then built from that intent, as the
        // system would build it.
        Intent started = shadowOf(launch).getNextStartedActivity();
        assertEquals(PumpingTrackerActivity.class.getName(), started.getComponent().getClassName());
        PumpingTrackerActivity activity = Robolectric.buildActivity(PumpingTrackerActivity.class, started).setup().get();
        View screen = activity.findViewById(R.id.pumping_content);

        // Five minutes timed, then 60 ml left and 45 ml right (the profile of a baby in Britain is metric).
        Views.tap(activity.findViewById(R.id.quick_track_view));
        activity.findViewById(R.id.pumping_start).performClick();
        // Advances the test runner's clock by 300 000 ms, so the timed session lasts 300 seconds.
        SystemClock.sleep(300_000);
        screen.findViewById(R.id.pumping_save).performClick();
        RulerValuePicker ruler = activity.findViewById(R.id.pumping_ruler_picker);
        // 60 is set for the left side, and 45 for the right after the side switch. Together they
        // make 105 ml, which is checked with a tolerance of 1.
        ruler.selectValue(60);
        shadowOf(Looper.getMainLooper()).idle(); // the ruler tells its listener after layout
        activity.findViewById(R.id.pumping_right).performClick();
        ruler.selectValue(45);
        shadowOf(Looper.getMainLooper()).idle(); // the ruler tells its listener after layout
        activity.findViewById(R.id.pumping_save_btn).performClick();
        Loop.until(() -> stored().size() == 1);
        assertEquals(300, stored().get(0).getTotalTime());
        assertEquals(105, stored().get(0).getTotalQuantity(), 1);
        // The row prints two spaces between the two sides.
        Loop.until(() -> shown(screen).contains("Left: 60.0ml  Right: 45.0ml"));

        // One of half an hour ago, entered on the add screen.
        activity.findViewById(R.id.tracking_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Half an hour back. Date and time are set through separate pickers, so a session just
        // after midnight still gets yesterday's date.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MINUTE, -30);
        activity.findViewById(R.id.tracker_date_text).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.tracker_time_text).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((RulerValuePicker) activity.findViewById(R.id.pumping_ruler_picker_left)).selectValue(90);
        shadowOf(Looper.getMainLooper()).idle(); // the ruler tells its listener after layout
        ((EditText) activity.findViewById(R.id.pumping_duration_min_et)).setText("10");
        activity.findViewById(R.id.pumping_save).performClick();
        backOnTheDashboard(activity);
        Loop.until(() -> stored().size() == 2);
        // Index 1 holds the session of half an hour ago, the older of the two.
        PumpingData added = stored().get(1);
        assertEquals(600, added.getTotalTime());
        assertEquals(90, added.getLeftQuanity(), 1);
        // Once the timeline is back, position 1 is the older session and position 0 is the one
        // just timed.
        Loop.until(() -> screen.findViewById(R.id.tracker_dashboard_recyclerview) != null);

        // The older one gets a note; the newer one is deleted.
        row(activity, 1).findViewById(R.id.edit_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.tracker_notes)).setText("evening");
        activity.findViewById(R.id.pumping_save).performClick();
        backOnTheDashboard(activity);
        Loop.until(() -> shown(screen).contains("evening"));
        row(activity, 0).findViewById(R.id.delete_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete, the one session left must be the older one with its note.
        Loop.until(() -> stored().size() == 1);
        assertEquals("evening", stored().get(0).getNotes());
        RecyclerView timeline = activity.findViewById(R.id.tracker_dashboard_recyclerview);
        // The timeline adapter must also drop to a single row.
        Loop.until(() -> timeline.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theGraphCountsTheStoredSessionsOfEachDayAWeekAtATime() throws Exception {
        PumpingViewModel sessions = new PumpingViewModel(RuntimeEnvironment.getApplication());
        String user = profile.getUserId().toString();
        int now = (int) (System.currentTimeMillis() / 1000);
        // Two sessions today and one nine days ago; the constructor's other values are the same
        // for all three.
        for (int epoch : new int[]{now - 20, now - 10, now - 9 * 24 * 3600}) {
            assertTrue(TrackerServers.first(sessions.addPumpingItem(new PumpingData(epoch, user, 300, 2, 1))));
        }
        // Selecting the profile and tracker user in settings makes the screen open this profile
        // without going through the dashboard.
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "selected_profile", profile.getBabyProfileId().toString());
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "userid_tracker", user);
        PumpingTrackerActivity activity = Robolectric.buildActivity(PumpingTrackerActivity.class).setup().get();
        View pattern = activity.findViewById(R.id.tracker_view_pattern);
        Loop.until(pattern::isShown);
        Views.tap(pattern);
        TrackerBarChart[] shown = new TrackerBarChart[1];
        Loop.until(() -> (shown[0] = activity.findViewById(R.id.pumping_track_bar_chart)) != null && shown[0].getData() != null);
        TrackerBarChart chart = shown[0];

        // Seven bars, one per day, with today last. Bar 6 counts today's two sessions, and bar 4,
        // two days ago, counts none.
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(2, bar(chart, 6), 0);
        assertEquals(0, bar(chart, 4), 0);
        View previous = activity.findViewById(R.id.previous_week_tv);
        previous.performClick();
        // One week back, bar 4 stands for nine days ago (7 + 2) and holds the older session.
        assertEquals(1, bar(chart, 4), 0);
        // After the step back, the previous-week control is hidden.
        assertEquals(View.GONE, previous.getVisibility());
    }

    @Test
    public void theGraphCountsEachSessionOnceWhenTheScreenComesBack() throws Exception {
        PumpingViewModel sessions = new PumpingViewModel(RuntimeEnvironment.getApplication());
        String user = profile.getUserId().toString();
        int now = (int) (System.currentTimeMillis() / 1000);
        for (int epoch : new int[]{now - 20, now - 10}) {
            assertTrue(TrackerServers.first(sessions.addPumpingItem(new PumpingData(epoch, user, 300, 2, 1))));
        }
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "selected_profile", profile.getBabyProfileId().toString());
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "userid_tracker", user);
        ActivityController<PumpingTrackerActivity> screen = Robolectric.buildActivity(PumpingTrackerActivity.class).setup();
        View pattern = screen.get().findViewById(R.id.tracker_view_pattern);
        Loop.until(pattern::isShown);
        Views.tap(pattern);
        TrackerBarChart[] shown = new TrackerBarChart[1];
        Loop.until(() -> (shown[0] = screen.get().findViewById(R.id.pumping_track_bar_chart)) != null && shown[0].getData() != null);
        Object first = shown[0].getData();

        // The user leaves the app and comes back to the graph.
        screen.pause().stop();
        Thread.sleep(3_100); // past the 3 s in which the graph is not redrawn
        screen.restart().resume();
        // Waits for a new data object after the restart. Today must then still count two sessions,
        // not four.
        Loop.until(() -> shown[0].getData() != first);
        assertEquals(2, bar(shown[0], 6), 0);
    }

    /**
     * Saves the add screen expecting a refusal and returns the snackbar's text. The snackbar's
     * text view loses its id, so a later call finds the next snackbar instead of this one. The
     * screen must still be the add/edit fragment.
     */
    private static String refusal(PumpingTrackerActivity activity) {
        activity.findViewById(R.id.pumping_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(R.id.snackbar_text);
        message.setId(View.NO_ID);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.pumping_content) instanceof PumpingAddEditFragment);
        return message.getText().toString();
    }

    @Test
    public void aSessionWithoutAmountOrInTheFutureIsRefused() throws Exception {
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "selected_profile", profile.getBabyProfileId().toString());
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "userid_tracker", profile.getUserId().toString());
        PumpingTrackerActivity activity = Robolectric.buildActivity(PumpingTrackerActivity.class).setup().get();
        activity.findViewById(R.id.tracking_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty form is refused for its missing quantity.
        assertEquals(activity.getString(R.string.validation_quantity), refusal(activity));

        ((RulerValuePicker) activity.findViewById(R.id.pumping_ruler_picker_right)).selectValue(50);
        shadowOf(Looper.getMainLooper()).idle(); // the ruler tells its listener after layout
        // A right-side amount alone clears the quantity check, so the 23:59 time becomes the
        // reason for the refusal.
        activity.findViewById(R.id.tracker_time_text).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 59);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.norlera_time_validation), refusal(activity));
        // Neither refused save reached the server.
        assertTrue(stored().isEmpty());
    }

    /**
     * Height of the given day's bar in the first data set; index 6 is today and index 0 is six
     * days earlier.
     */
    private static float bar(TrackerBarChart chart, int day) {
        return ((BarEntry) chart.getData().getDataSetByIndex(0).getEntryForIndex(day)).getY();
    }
}
