/*
 * Drives the growth tracker activity under Robolectric for a baby born six months ago, using
 * metric units. Rulers are moved by synthetic drags and forms are saved. Results are checked in
 * the rows shown and in the growth records read back over the network. setUp builds the activity
 * and waits for the baby's name, so each test starts on a loaded screen. tearDown removes the unit
 * preference, drops the profile database, clears the growth repository and stops the servers.
 */
package com.jalbebex.norlera.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.growthtracker.GrowthData;
import com.jalbebex.framework.norlera.growthtracker.GrowthViewModel;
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

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Growth measured in metric on the growth tracker's form: added (from the latest), edited, graphed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GrowthTrackerActivityTest {
    private TrackerServers servers;
    /**
     * Profile id returned by servers.baby, used for the network reads in stored().
     */
    private String baby;
    /**
     * Built in setUp; every test but the rotation one acts on it.
     */
    private GrowthTrackerActivity activity;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        // The birth date is six months back, passed as the ISO text of LocalDate.toString.
        baby = servers.baby("Mia", LocalDate.now().minusMonths(6).toString());
        SDKSharedPreferenceHelper.getInstance().putString("unit_pref", "metric");
        activity = Robolectric.buildActivity(GrowthTrackerActivity.class).setup().get();
        // Waits for the profile to load, shown by the baby's name, before any test taps.
        Loop.until(() -> "Mia".contentEquals(((TextView) activity.findViewById(R.id.baby_name)).getText()));
    }

    @After
    public void tearDown() {
        // The unit preference is removed so metric does not carry over into other tests.
        SDKSharedPreferenceHelper.getInstance().remove("unit_pref");
        new BabyProfileViewModel(RuntimeEnvironment.getApplication()).dropDataBase();
        new GrowthViewModel(RuntimeEnvironment.getApplication()).clearGrowthRepoInstance();
        servers.stop();
    }

    /**
     * Reads this baby's records with NETWORK_ONLY and blocks up to 10 seconds for the first
     * answer. Tests poll it because saving finishes asynchronously, and index 0 is the newest
     * record.
     */
    private List<GrowthData> stored() {
        return new GrowthViewModel(RuntimeEnvironment.getApplication()).getGrowthDataForProfile(baby, false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getGrowthDataList();
    }

    /** Slides a ruler by this many tenths (8 dp a tenth), as a finger drags it. */
    private void slide(int id, int tenths) {
        View ruler = activity.findViewById(id);
        // A negative x drags the ruler left, which raises its value; at density 1, 675 tenths move
        // it 5400 pixels, read back as 67.5 cm.
        float to = -tenths * 8 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one time and y, so the ruler gets a single drag of the full
        // distance.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /**
     * Waits for the timeline to exist and hold exactly one child, then returns that child; callers
     * use it only while one record is stored.
     */
    private View row() throws InterruptedException {
        Loop.until(() -> activity.findViewById(R.id.tracker_dashboard_recyclerview) != null
                && ((RecyclerView) activity.findViewById(R.id.tracker_dashboard_recyclerview)).getChildCount() == 1);
        return ((RecyclerView) activity.findViewById(R.id.tracker_dashboard_recyclerview)).getChildAt(0);
    }

    @Test
    public void growthIsAddedEditedGraphedAndDeleted() throws Exception {
        Views.tap(activity.findViewById(R.id.tracking_add));
        shadowOf(Looper.getMainLooper()).idle();
        // These drags set 67.5 cm, 7.5 kg and 43.0 cm, the values checked after the save.
        slide(R.id.height_ruler_picker, 675);
        slide(R.id.weight_ruler_picker, 75);
        slide(R.id.head_ruler_picker, 430);
        assertEquals("7.5 kg", ((TextView) activity.findViewById(R.id.growth_weight_text)).getText().toString());
        Views.tap(activity.findViewById(R.id.growth_save));
        Loop.until(() -> !stored().isEmpty());
        GrowthData growth = stored().get(0);
        assertEquals(67.5, growth.getmHeight(), 0.05);
        assertEquals(7.5, growth.getmWeight(), 0.05);
        assertEquals(43, growth.getmHeadSize(), 0.05);

        // Shown in the chosen units, from the inches and ounces stored.
        assertEquals("7.5 kg\nWeight", ((TextView) row().findViewById(R.id.growth_weight_data)).getText().toString());
        assertEquals("43.0 cm\nHead", ((TextView) row().findViewById(R.id.growth_head_data)).getText().toString());

        // Only the weight is re-measured.
        Views.tap(row().findViewById(R.id.growth_edit));
        shadowOf(Looper.getMainLooper()).idle();
        // Five more tenths on top of the edit form's 7.5 kg give 8.0 kg.
        slide(R.id.weight_ruler_picker, 5);
        Views.tap(activity.findViewById(R.id.growth_save));
        // Waiting for more than 7.9 avoids an exact float compare. The size check then shows that
        // the edit replaced the record and did not add a new one.
        Loop.until(() -> stored().get(0).getmWeight() > 7.9);
        assertEquals(1, stored().size());
        assertEquals(67.5, stored().get(0).getmHeight(), 0.05);
        assertEquals(43, stored().get(0).getmHeadSize(), 0.05);

        // The weight graph plots it.
        View pattern = row().getRootView().findViewById(R.id.tracker_view_pattern);
        Views.tap(pattern);
        Loop.until(() -> activity.findViewById(R.id.growth_track_combined_chart) != null
                && ((CombinedChart) activity.findViewById(R.id.growth_track_combined_chart)).getData() != null);
        // The single scatter point is the edited weight, 8 kg.
        IScatterDataSet points = ((CombinedChart) activity.findViewById(R.id.growth_track_combined_chart)).getData().getScatterData().getDataSetByIndex(0);
        assertEquals(1, points.getEntryCount());
        assertEquals(8, points.getEntryForIndex(0).getY(), 0.05);

        // Back leaves the graph for the dashboard, where the row's delete button is.
        activity.onBackPressed();
        Views.tap(row().findViewById(R.id.growth_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits both for the record to be gone and for the dialog NorleRaUtil reports to close, so
        // teardown does not start mid-request.
        Loop.until(() -> stored().isEmpty() && !NorleRaUtil.isDialogVisible());
    }

    @Test
    public void newGrowthStartsFromTheLatestMeasurements() throws Exception {
        // Yesterday's growth.
        Views.tap(activity.findViewById(R.id.tracking_add));
        shadowOf(Looper.getMainLooper()).idle();
        Views.tap(activity.findViewById(R.id.growth_date_parent_view));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // LocalDate months run 1 to 12 and the picker's run 0 to 11, hence the minus one.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        slide(R.id.height_ruler_picker, 675);
        slide(R.id.weight_ruler_picker, 75);
        slide(R.id.head_ruler_picker, 430);
        Views.tap(activity.findViewById(R.id.growth_save));
        // Waits until yesterday's record is listed before the form is opened again.
        row();

        // Today's form shows them; only the weight is measured again.
        Views.tap(activity.findViewById(R.id.tracking_add));
        shadowOf(Looper.getMainLooper()).idle();
        TextView height = activity.findViewById(R.id.growth_height_text);
        // The form fills in from the latest record only once that record has loaded, so its text
        // is polled.
        Loop.until(() -> "67.5 cm".contentEquals(height.getText()));
        assertEquals("43.0 cm", ((TextView) activity.findViewById(R.id.growth_head_text)).getText().toString());
        slide(R.id.weight_ruler_picker, 5);
        Views.tap(activity.findViewById(R.id.growth_save));
        Loop.until(() -> stored().size() == 2 && !NorleRaUtil.isDialogVisible());
        GrowthData today = stored().get(0);
        // Today's record, newest at index 0, has 7.5 plus five tenths, 8.0 kg, and keeps
        // yesterday's height and head.
        assertEquals(8, today.getmWeight(), 0.05);
        assertEquals(67.5, today.getmHeight(), 0.05);
        assertEquals(43, today.getmHeadSize(), 0.05);
    }

    @Test
    public void theAddScreenStaysOpenWhenTheScreenIsRotated() throws Exception {
        ActivityController<GrowthTrackerActivity> controller = Robolectric.buildActivity(GrowthTrackerActivity.class).setup();
        Loop.until(() -> "Mia".contentEquals(((TextView) controller.get().findViewById(R.id.baby_name)).getText()));
        Views.tap(controller.get().findViewById(R.id.tracking_add));
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation does; the form fragment has to
        // be restored in growth_content afterwards.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.growth_content) instanceof GrowthAddEditFragment);
    }

    @Test
    public void aGraphTabTappedBeforeTheProfileHasLoadedIsDrawn() throws Exception {
        Views.tap(activity.findViewById(R.id.tracker_view_pattern));
        // The graph opens and its tab is tapped at once, before the profile's answer is handled.
        activity.getSupportFragmentManager().executePendingTransactions();
        Views.tap(activity.findViewById(R.id.growth_weight_tv));
        assertTrue(((CombinedChart) activity.findViewById(R.id.growth_track_combined_chart)).getData() != null);
    }

    @Test
    public void growthWithoutAnyMeasurementIsRefused() throws Exception {
        Views.tap(activity.findViewById(R.id.tracking_add));
        shadowOf(Looper.getMainLooper()).idle();
        // Saving the untouched form should show the validation message and store nothing.
        Views.tap(activity.findViewById(R.id.growth_save));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Views.shows(activity.findViewById(R.id.growth_coordinator_root), activity.getString(R.string.growth_validation_msg)));
        assertTrue(stored().isEmpty());
    }
}
