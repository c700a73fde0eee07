/*
 * Runs the nappy tracker activity against test servers for one baby, reading saved nappies back
 * from the network. One test adds a nappy with type, texture, colour and note, then edits it,
 * checks the weekly graph and deletes it. Another checks that returning to the graph counts a
 * nappy once. A third adds a nappy at a chosen time, and the last checks the refusals of an empty
 * form and of a time later today. Each test ends by dropping the profile database and the nappy
 * repository instance.
 */
package com.jalbebex.norlera.nappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.nappytracker.NappyData;
import com.jalbebex.framework.norlera.nappytracker.NappyViewModel;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Nappies entered on the nappy tracker's form: added with details, edited, graphed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class NappyTrackerActivityTest {
    private TrackerServers servers;
    /**
     * Id of the baby profile created on the test server; every stored() query uses it.
     */
    private String baby;
    private NappyTrackerActivity activity;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        baby = servers.baby("Mia", "2025-01-10");
        activity = Robolectric.buildActivity(NappyTrackerActivity.class).setup().get();
        // The baby's name appearing shows that the profile has loaded before the test starts.
        Loop.until(() -> "Mia".contentEquals(((TextView) activity.findViewById(R.id.baby_name)).getText()));
    }

    @After
    public void tearDown() {
        // Dropping the database and clearing the repository instance keep one test's nappies and
        // profile out of the next test.
        new BabyProfileViewModel(RuntimeEnvironment.getApplication()).dropDataBase();
        new NappyViewModel(RuntimeEnvironment.getApplication()).clearNappyRepoInstance();
        servers.stop();
    }

    /**
     * Fetches up to 100 of the baby's nappies straight from the network. It fails after 10 seconds
     * if no page arrives, and only the first emission is used.
     */
    private List<NappyData> stored() {
        return new NappyViewModel(RuntimeEnvironment.getApplication()).getNappyDataByProfile(baby, false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getNappyDataList();
    }

    /** A tap on a check box, pressed as a finger presses it. */
    private void tap(int id) {
        // Pressed before the tap and released after it, so the check box sees the same sequence as
        // a finger press.
        View box = activity.findViewById(id);
        box.setPressed(true);
        Views.tap(box);
        box.setPressed(false);
    }

    /**
     * Waits until the timeline shows exactly one row, then returns that row. Every caller expects
     * a single nappy.
     */
    private View row() throws InterruptedException {
        Loop.until(() -> activity.findViewById(R.id.tracker_dashboard_recyclerview) != null
                && ((RecyclerView) activity.findViewById(R.id.tracker_dashboard_recyclerview)).getChildCount() == 1);
        return ((RecyclerView) activity.findViewById(R.id.tracker_dashboard_recyclerview)).getChildAt(0);
    }

    @Test
    public void nappyIsAddedEditedGraphedAndDeleted() throws Exception {
        // Opening the add form posts work to the main looper; idle runs that work before the
        // form's views are used.
        Views.tap(activity.findViewById(R.id.tracking_add));
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.pee_check);
        tap(R.id.poo_check);
        Views.tap(activity.findViewById(R.id.poo_seedy_btn));
        Views.tap(activity.findViewById(R.id.mustard_btn));
        ((TextView) activity.findViewById(R.id.tracker_notes)).setText("after nap");
        Views.tap(activity.findViewById(R.id.nappy_change_save));
        Loop.until(() -> !stored().isEmpty());
        NappyData nappy = stored().get(0);
        // A nappy that is both wet and dirty is stored as Mixed. The mustard button stores the
        // colour as the hex string #BD8428.
        assertEquals("Mixed", nappy.getType());
        assertEquals("Seedy", nappy.getTexture());
        assertEquals("#BD8428", nappy.getColour());
        assertEquals("after nap", nappy.getNotes());

        // Edited to a dirty one only, now hard.
        Views.tap(row().findViewById(R.id.nappy_edit));
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap on the wet box clears it and leaves dirty only, which is stored as Poopy.
        tap(R.id.pee_check);
        Views.tap(activity.findViewById(R.id.poo_hard_btn));
        Views.tap(activity.findViewById(R.id.nappy_change_save));
        Loop.until(() -> "Poopy".equals(stored().get(0).getType()));
        assertEquals("Hard", stored().get(0).getTexture());
        // Editing updates the same nappy instead of adding another one.
        assertEquals(1, stored().size());

        // The week's graph counts it as today's dirty nappy.
        View pattern = row().getRootView().findViewById(R.id.tracker_view_pattern);
        Views.tap(pattern);
        Loop.until(() -> activity.findViewById(R.id.nappy_track_bar_chart) != null
                && ((BarChart) activity.findViewById(R.id.nappy_track_bar_chart)).getData() != null);
        IBarDataSet days = ((BarChart) activity.findViewById(R.id.nappy_track_bar_chart)).getData().getDataSetByIndex(0);
        // The last of the week's entries is today. Its first stacked value must be 0, and its
        // second counts the one dirty nappy.
        float[] today = days.getEntryForIndex(days.getEntryCount() - 1).getYVals();
        assertEquals(0, today[0], 0);
        assertEquals(1, today[1], 0);

        // Back leaves the graph and returns to the timeline, where the row's delete control is.
        activity.onBackPressed();
        Views.tap(row().findViewById(R.id.nappy_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Also waits until no dialog is reported visible, so the test does not end while the
        // delete is still in progress.
        Loop.until(() -> stored().isEmpty() && !NorleRaUtil.isDialogVisible());
    }

    @Test
    public void theGraphCountsEachNappyOnceWhenTheScreenComesBack() throws Exception {
        int now = (int) (System.currentTimeMillis() / 1000);
        // The nappy, ten seconds old, is added through the view model before the screen opens, so
        // it falls on today.
        assertTrue(TrackerServers.first(new NappyViewModel(RuntimeEnvironment.getApplication()).addNappyData(new NappyData(baby, now - 10, "Pee"))));
        ActivityController<NappyTrackerActivity> screen = Robolectric.buildActivity(NappyTrackerActivity.class).setup();
        View pattern = screen.get().findViewById(R.id.tracker_view_pattern);
        Loop.until(pattern::isShown);
        Views.tap(pattern);
        BarChart[] shown = new BarChart[1];
        Loop.until(() -> (shown[0] = screen.get().findViewById(R.id.nappy_track_bar_chart)) != null && shown[0].getData() != null);
        // Kept so that a redraw can be told apart from the first chart data by identity.
        Object first = shown[0].getData();

        // The user leaves the app and comes back to the graph.
        screen.pause().stop();
        Thread.sleep(3_100); // past the 3 s in which the graph is not redrawn
        screen.restart().resume();
        // A new data object shows the graph was rebuilt after the restart. Today must still count
        // one nappy, not two.
        Loop.until(() -> shown[0].getData() != first);
        IBarDataSet days = shown[0].getData().getDataSetByIndex(0);
        assertEquals(1, days.getEntryForIndex(days.getEntryCount() - 1).getYVals()[0], 0);
    }

    @Test
    public void newNappyAtAChosenTimeIsAdded() throws Exception {
        Views.tap(activity.findViewById(R.id.tracking_add));
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.pee_check);
        Views.tap(activity.findViewById(R.id.tracker_time_text));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Midnight today is always before now, so this time passes validation.
        picker.updateTime(0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Views.tap(activity.findViewById(R.id.nappy_change_save));
        Loop.until(() -> !stored().isEmpty() && !NorleRaUtil.isDialogVisible());
        assertEquals("Pee", stored().get(0).getType());
    }

    @Test
    public void nappyWithoutDetailsOrInTheFutureIsRefused() throws Exception {
        Views.tap(activity.findViewById(R.id.tracking_add));
        shadowOf(Looper.getMainLooper()).idle();
        // Root under which the refusal messages are searched.
        View root = activity.findViewById(R.id.nappy_coordinator_root);
        Views.tap(activity.findViewById(R.id.nappy_change_save));
        shadowOf(Looper.getMainLooper()).idle();
        // Saving with no type chosen must show the missing-details message.
        assertTrue(Views.shows(root, activity.getString(R.string.nappy_missing_details)));

        // A wet one, at 23:59 today.
        tap(R.id.pee_check);
        Views.tap(activity.findViewById(R.id.tracker_time_text));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:59 today lies ahead of now at almost any run time, so the save is refused as a future
        // time and nothing reaches the server.
        picker.updateTime(23, 59);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Views.tap(activity.findViewById(R.id.nappy_change_save));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Views.shows(root, activity.getString(R.string.norlera_time_validation)));
        assertTrue(stored().isEmpty());
    }
}
