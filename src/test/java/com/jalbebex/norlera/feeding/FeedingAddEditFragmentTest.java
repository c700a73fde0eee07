/*
 * Drives the add screen of FeedingTrackerActivity against stub tracker servers. Save is pressed in
 * states the screen must refuse: breast with no side, a bottle with no amount, and a bottle at
 * 23:59 today. Each refusal is read from the snackbar, the screen must stay on the form, and the
 * server must then hold no feed for the profile. The second test corrects a refused bottle to 5 on
 * yesterday at noon, in a fixed time zone, and checks the stored quantity and epoch seconds. Each
 * test uses a random profile id so that feeds stored by other runs never count.
 */
package com.jalbebex.norlera.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.util.CommonUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.norlera.feedingtracker.FeedingViewModel;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.norlera.rulerpicker.RulerValuePicker;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.syvalia.R;
import com.syvalia.testing.Loop;
import com.syvalia.testing.TrackerServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The add screen of the feeding tracker refuses a feed with no side, no amount or a time to come. */
@RunWith(RobolectricTestRunner.class)
public class FeedingAddEditFragmentTest {
    private TrackerServers servers;

    @Before
    public void setUp() throws Exception {
        // Starts the stub servers the tracker screens talk to; they are stopped in tearDown after
        // the profile database is emptied.
        servers = new TrackerServers();
    }

    @After
    public void tearDown() {
        // The profile repositories the screens built keep this test's server: drop them.
        new BabyProfileViewModel(RuntimeEnvironment.getApplication()).dropDataBase();
        servers.stop();
    }

    /**
     * Presses save, waits for a snackbar, and returns its text after checking that the add form is
     * still shown.
     */
    private static String refusal(FeedingTrackerActivity activity) throws InterruptedException {
        activity.findViewById(R.id.feeding_save).performClick();
        Loop.until(() -> activity.findViewById(R.id.snackbar_text) != null);
        TextView message = activity.findViewById(R.id.snackbar_text);
        String text = message.getText().toString();
        // Clearing the id hides this snackbar from the next findViewById, so the next wait sees
        // only a new one.
        message.setId(View.NO_ID);
        // The snackbar is let go before the next save: one shown over another that is still coming
        // in can wait for it forever.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A refused save must leave the add-edit fragment in the feeding container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.feeding_content) instanceof FeedingAddEditFragment);
        return text;
    }

    @Test
    public void feedsWithoutSideOrAmountOrInTheFutureAreRefused() throws Exception {
        String profile = UUID.randomUUID().toString();
        // The screens are expected to save feeds under this setting's profile, which is the id the
        // final query reads back.
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "selected_profile", profile);
        FeedingTrackerActivity activity = Robolectric.buildActivity(FeedingTrackerActivity.class).setup().get();
        activity.onSwitchFragemnt(FeedingAddEditFragment.newInstance(0, 0, "Noah", "01-03-2025"), true, null);
        // Lets the fragment transaction and its first layout run before any view is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // Breast, with no side chosen and no time.
        assertEquals(activity.getString(R.string.feeding_breastfeed_validation_msg1), refusal(activity));

        // A bottle with no amount.
        activity.findViewById(R.id.feeding_bottle_btn).performClick();
        assertEquals(activity.getString(R.string.validation_quantity), refusal(activity));

        // A bottle at 23:59 today, still to come.
        ((RulerValuePicker) activity.findViewById(R.id.bottle_ruler_picker)).selectValue(3);
        shadowOf(Looper.getMainLooper()).idle(); // the ruler tells its listener after layout
        activity.findViewById(R.id.tracker_time_text).performClick();
        // The latest dialog is the time picker the click just opened.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:59 on today's date is later than the current time unless the test runs in that last
        // minute.
        time.updateTime(23, 59);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.norlera_time_validation), refusal(activity));

        // Asks the server directly, network only, and expects an empty list, because none of the
        // refused feeds may have reached it. The 10-second timeout makes blockingFirst throw
        // rather than hang if nothing is emitted.
        assertTrue(new FeedingViewModel(RuntimeEnvironment.getApplication())
                .getFeedingDataForProfile(profile, false, 10, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getFeedingDataList().isEmpty());
    }

    /**
     * The same network-only query, returning the stored feeds of the profile.
     */
    private static List<FeedingData> stored(String profile) {
        return new FeedingViewModel(RuntimeEnvironment.getApplication())
                .getFeedingDataForProfile(profile, false, 10, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getFeedingDataList();
    }

    /**
     * Picks a time through the dialog and idles so the form takes the time before the next step.
     */
    private static void setTime(FeedingTrackerActivity activity, int hour, int minute) {
        activity.findViewById(R.id.tracker_time_text).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBottleRefusedForItsTimeIsSavedWithTheDayAndAmountChosenAfter() throws Exception {
        // The default zone is fixed to New York and restored in finally, so the expected epoch
        // below and the screen's own conversion use the same zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            String profile = UUID.randomUUID().toString();
            CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "selected_profile", profile);
            FeedingTrackerActivity activity = Robolectric.buildActivity(FeedingTrackerActivity.class).setup().get();
            activity.onSwitchFragemnt(FeedingAddEditFragment.newInstance(0, 0, "Noah", "01-03-2025"), true, null);
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.feeding_bottle_btn).performClick();
            RulerValuePicker ruler = activity.findViewById(R.id.bottle_ruler_picker);
            ruler.selectValue(3);
            shadowOf(Looper.getMainLooper()).idle(); // the ruler tells its listener after layout
            setTime(activity, 23, 59);
            assertEquals(activity.getString(R.string.norlera_time_validation), refusal(activity));

            // 5 oz, yesterday at noon.
            ruler.selectValue(5);
            shadowOf(Looper.getMainLooper()).idle();
            // Yesterday in the default zone, which is New York here.
            LocalDate yesterday = LocalDate.now().minusDays(1);
            activity.findViewById(R.id.tracker_date_text).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog counts months from 0, so getMonthValue is lowered by one: March, 3,
            // becomes 2.
            date.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            setTime(activity, 12, 0);
            activity.findViewById(R.id.feeding_save).performClick();
            // Waits until the server holds the feed and no dialog is left showing.
            Loop.until(() -> !stored(profile).isEmpty() && !NorleRaUtil.isDialogVisible());
            FeedingData feed = stored(profile).get(0);
            // The quantity must be within 0.1 of 5.
            assertEquals(5, feed.getQuantity(), 0.1);
            // Yesterday at 12:00 in New York, as epoch seconds; at UTC-5 that noon is 17:00 UTC,
            // so a zone mismatch would shift the value by whole hours.
            assertEquals(yesterday.atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), feed.getEpochValue());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
