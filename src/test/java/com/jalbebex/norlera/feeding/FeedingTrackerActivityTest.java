/*
 * Drives the feeding tracker under Robolectric against the servers that TrackerServers starts.
 * Each test builds the activity or its job service and acts through views, dialogs and pickers. It
 * then waits with Loop.until until the screen text, or the feeds read back over the network, match
 * what is expected. Helpers open the tracker from the dashboard, set dates through the pickers,
 * find timeline rows, and read chart bars and pending reminder jobs. Every test gets new servers
 * and one baby profile, and teardown drops the profile database, clears the feeding repository and
 * stops the servers, so nothing carries over between tests.
 */
package com.jalbebex.norlera.feeding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.BarEntry;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.norlera.feedingtracker.FeedingViewModel;
import com.jalbebex.norlera.dashboard.NorleRaDashBoardFrag;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.norlera.notification.FeedingTrackerJobService;
import com.jalbebex.norlera.rulerpicker.RulerValuePicker;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.TrackerBarChart;
import com.util.CommonUtil;
import com.syvalia.AppRun;
import com.syvalia.R;
import com.syvalia.testing.Loop;
import com.syvalia.testing.Views;
import com.syvalia.testing.TrackerServers;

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
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The feeding tracker, opened from the baby tracker's dashboard: feeds timed, entered, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FeedingTrackerActivityTest {
    /**
     * Servers created anew in setUp and stopped in tearDown.
     */
    private TrackerServers servers;
    /**
     * String form of the profile id created in setUp; used to read stored feeds, to select the
     * profile and to compute reminder job ids.
     */
    private String profile;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        // The string form is what the view model, the settings value and UUID.fromString in
        // reminderJob all take.
        profile = servers.babyProfile("dad", "Noah").getBabyProfileId().toString();
    }

    @After
    public void tearDown() {
        // Dropping the database and clearing the repository instance keep cached profiles and
        // feeds out of the next test; the servers are stopped last.
        new BabyProfileViewModel(RuntimeEnvironment.getApplication()).dropDataBase();
        new FeedingViewModel(RuntimeEnvironment.getApplication()).clearFeedingRepoInstance();
        servers.stop();
    }

    /**
     * Reads this profile's feeds with NETWORK_ONLY and blocks for the first answer, failing after
     * 10 seconds. Tests poll it inside Loop.until because saves finish asynchronously. The tests
     * rely on index 0 being the most recent feed.
     */
    private List<FeedingData> stored() {
        return new FeedingViewModel(RuntimeEnvironment.getApplication())
                .getFeedingDataForProfile(profile, false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getFeedingDataList();
    }

    /**
     * Joins every text that AppRun.texts gathers under root with a bar, so one contains check can
     * match labels that sit next to each other, such as "Side: Left|Left: 2 mins".
     */
    private static String shown(View root) {
        List<String> texts = new ArrayList<>();
        AppRun.texts(root, texts);
        return String.join("|", texts);
    }

    /**
     * Opens the tracker the way a user does: it starts the launch activity, waits for the
     * dashboard fragment, taps the feeding tile and builds FeedingTrackerActivity from the exact
     * intent the launcher started, so whatever that intent carries reaches the tracker.
     */
    private FeedingTrackerActivity openFromDashboard() throws Exception {
        NorleRaLaunchActivity launch = Robolectric.buildActivity(NorleRaLaunchActivity.class).setup().get();
        // One-element array so the lambda can hand back the fragment it found.
        Fragment[] dashboard = new Fragment[1];
        Loop.until(() -> (dashboard[0] = launch.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content)) instanceof NorleRaDashBoardFrag);
        dashboard[0].getView().findViewById(R.id.feeding_tracker).performClick();
        // Robolectric does not launch the next activity by itself, so the started intent is read
        // back and checked to target the tracker.
        Intent started = shadowOf(launch).getNextStartedActivity();
        assertEquals(FeedingTrackerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FeedingTrackerActivity.class, started).setup().get();
    }

    /** Sets the add screen's date and time through its pickers, as a person does. */
    private static void pick(FeedingTrackerActivity activity, Calendar when) {
        activity.findViewById(R.id.tracker_date_text).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as DatePickerDialog.updateDate expects, so no adjustment
        // is needed.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.tracker_time_text).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper, so the chosen date and time are applied before
        // the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Feeds placed 10 and 20 minutes back sort after the timed feed saved just now, which fixes
     * their order in the stored list.
     */
    private static Calendar minutesAgo(int minutes) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MINUTE, -minutes);
        return when;
    }

    /**
     * A save returns to the dashboard fragment in feeding_content; only then can the timeline be
     * read.
     */
    private static void backOnTheDashboard(FeedingTrackerActivity activity) throws InterruptedException {
        Loop.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.feeding_content) instanceof FeedingDashboardFragment);
    }

    /**
     * The RecyclerView only binds holders for rows in view, so each try scrolls to the position
     * first and returns the row's view once a holder exists for that adapter position.
     */
    private static View row(FeedingTrackerActivity activity, int position) throws InterruptedException {
        RecyclerView timeline = activity.findViewById(R.id.tracker_dashboard_recyclerview);
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        Loop.until(() -> {
            timeline.scrollToPosition(position);
            return (row[0] = timeline.findViewHolderForAdapterPosition(position)) != null;
        });
        return row[0].itemView;
    }

    @Test
    public void feedsAreTimedAddedEditedAndDeletedAndTheTimelineFollows() throws Exception {
        // The text checks below expect amounts in ml, so the unit preference is set to metric
        // before the tracker opens.
        SDKSharedPreferenceHelper.getInstance().putString("unit_pref", "metric");
        FeedingTrackerActivity activity = openFromDashboard();
        View screen = activity.findViewById(R.id.feeding_content);
        Views.tap(activity.findViewById(R.id.quick_track_view));

        // Breast, left side timed for two minutes.
        activity.findViewById(R.id.feeding_left_btn).performClick();
        // Under Robolectric, SystemClock.sleep moves the simulated clock forward, so the timer
        // reads two minutes at once; the stored left time is in seconds and becomes 120.
        SystemClock.sleep(120_000);
        activity.findViewById(R.id.feeding_save_btn).performClick();
        Loop.until(() -> shown(screen).contains("Side: Left|Left: 2 mins"));

        // A bottle of 120 ml of breast milk, ten minutes ago, on the add screen.
        activity.findViewById(R.id.tracking_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.feeding_bottle_btn).performClick();
        pick(activity, minutesAgo(10));
        ((RadioButton) activity.findViewById(R.id.type_breast)).setChecked(true);
        ((RulerValuePicker) activity.findViewById(R.id.bottle_ruler_picker)).selectValue(120);
        shadowOf(Looper.getMainLooper()).idle(); // the ruler tells its listener after layout
        activity.findViewById(R.id.feeding_save).performClick();
        backOnTheDashboard(activity);
        Loop.until(() -> shown(screen).contains("Bottle: 120.0ml (Breast milk)"));

        // Solids, twenty minutes ago.
        activity.findViewById(R.id.tracking_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.feeding_solid_btn).performClick();
        pick(activity, minutesAgo(20));
        activity.findViewById(R.id.fruit).performClick();
        activity.findViewById(R.id.rice).performClick();
        activity.findViewById(R.id.like).performClick();
        activity.findViewById(R.id.feeding_save).performClick();
        backOnTheDashboard(activity);
        Loop.until(() -> stored().size() == 3);
        // Newest first: index 0 is the breast feed from just now, 1 the bottle from 10 minutes
        // ago, 2 the solids from 20 minutes ago.
        List<FeedingData> feeds = stored();
        assertEquals("Breast", feeds.get(0).getType());
        assertEquals(120, feeds.get(0).getLeftTime());
        assertEquals("Bottle", feeds.get(1).getType());
        assertEquals("BreastMilk", feeds.get(1).getSubType());
        assertEquals(120, feeds.get(1).getQuantity(), 0.1);
        // The two foods picked are stored as one comma-joined subtype, Fruits before Rice.
        assertEquals("Fruits,Rice", feeds.get(2).getSubType());

        // The bottle is edited to 150 ml with a note, then the breast feed is deleted.
        row(activity, 1).findViewById(R.id.edit_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RulerValuePicker) activity.findViewById(R.id.bottle_ruler_picker)).selectValue(150);
        shadowOf(Looper.getMainLooper()).idle(); // the ruler tells its listener after layout
        ((EditText) activity.findViewById(R.id.tracker_notes)).setText("sleepy");
        activity.findViewById(R.id.feeding_save).performClick();
        backOnTheDashboard(activity);
        // The edited row shows the new amount, followed by the note as the next text.
        Loop.until(() -> shown(screen).contains("Bottle: 150.0ml (Breast milk)|sleepy"));

        // Row 0 is the breast feed; deletion happens only after the AlertDialog's positive button
        // is pressed.
        row(activity, 0).findViewById(R.id.delete_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the breast feed is gone, the bottle is the newest stored feed.
        Loop.until(() -> stored().size() == 2);
        assertEquals("Bottle", stored().get(0).getType());
        Loop.until(() -> !shown(screen).contains("Side: Left"));
    }

    @Test
    public void aBothSidesFeedWithNoTimeShowsNoDurationOnARowThatShowedOne() throws Exception {
        // Two both-sides breast feeds are stored directly. The newer one's 600 and 300 values show
        // as "Duration: 10 mins" and 5 minutes a side; the older one has zeros.
        FeedingViewModel feeds = new FeedingViewModel(RuntimeEnvironment.getApplication());
        // Timestamps are in seconds, so now - 10 is newer than now - 20 and the timed feed takes
        // row 0.
        int now = (int) (System.currentTimeMillis() / 1000);
        assertTrue(TrackerServers.first(feeds.addFeedingItem(new FeedingData(now - 10, profile, "Breast", "Both", 0, 600, 300, 300, null, null))));
        assertTrue(TrackerServers.first(feeds.addFeedingItem(new FeedingData(now - 20, profile, "Breast", "Both", 0, 0, 0, 0, null, null))));
        // Selecting the profile in the settings lets the activity, built without an intent, load
        // this baby's feeds.
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "selected_profile", profile);
        FeedingTrackerActivity activity = Robolectric.buildActivity(FeedingTrackerActivity.class).setup().get();
        View screen = activity.findViewById(R.id.feeding_content);
        Loop.until(() -> shown(screen).contains("Duration: 10 mins"));

        // The timed feed is deleted, and its row is bound again to the untimed one.
        row(activity, 0).findViewById(R.id.delete_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 0 is then bound to the untimed feed, and its duration view has to be hidden rather
        // than keep the old value.
        Loop.until(() -> !shown(screen).contains("Left: 5 mins"));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.duration_text).getVisibility());
    }

    @Test
    public void anEditedSolidFeedWithNoReactionShowsNoReaction() throws Exception {
        FeedingViewModel feeds = new FeedingViewModel(RuntimeEnvironment.getApplication());
        int now = (int) (System.currentTimeMillis() / 1000);
        assertTrue(TrackerServers.first(feeds.addFeedingItem(new FeedingData(now - 10, profile, "Solid", "Fruits", 0, 0, 0, 0, null, null))));
        // The update adds a note but still gives no reaction.
        assertTrue(TrackerServers.first(feeds.updateFeedingItem(new FeedingData(now - 10, profile, "Solid", "Fruits", 0, 0, 0, 0, null, "after nap"))));
        assertEquals("after nap", stored().get(0).getNotes()); // read from the server, as a refresh does, into the cache
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "selected_profile", profile);
        FeedingTrackerActivity activity = Robolectric.buildActivity(FeedingTrackerActivity.class).setup().get();
        View screen = activity.findViewById(R.id.feeding_content);
        Loop.until(() -> shown(screen).contains("after nap"));
        // A feed with no reaction leaves type_text hidden on its row.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.type_text).getVisibility());
    }

    /**
     * Stacked values of the bar at day index 0 to 6 in the first data set. These tests read slot 0
     * as breast feeds, 2 as solids and 3 as formula bottles.
     */
    private static float[] bar(TrackerBarChart chart, int day) {
        return ((BarEntry) chart.getData().getDataSetByIndex(0).getEntryForIndex(day)).getYVals();
    }

    @Test
    public void theGraphDrawsTheStoredFeedsOfEachDayAWeekAtATime() throws Exception {
        FeedingViewModel feeds = new FeedingViewModel(RuntimeEnvironment.getApplication());
        int now = (int) (System.currentTimeMillis() / 1000);
        // Seconds in a day, so now - 9 * day falls in the week before the one shown first.
        int day = 24 * 3600;
        FeedingData bottle = new FeedingData(now - 10, profile, "Bottle");
        bottle.setSubType("FormulaMilk");
        bottle.setQuantity(4);
        // Today holds a breast feed and a formula bottle; the solid feed is nine days back.
        for (FeedingData feed : new FeedingData[]{new FeedingData(now - 20, profile, "Breast"), bottle,
                new FeedingData(now - 9 * day, profile, "Solid")}) {
            assertTrue(TrackerServers.first(feeds.addFeedingItem(feed)));
        }
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "selected_profile", profile);
        FeedingTrackerActivity activity = Robolectric.buildActivity(FeedingTrackerActivity.class).setup().get();
        View pattern = activity.findViewById(R.id.tracker_view_pattern);
        // Waits until the graph entry is on screen before tapping it.
        Loop.until(pattern::isShown);
        Views.tap(pattern);
        TrackerBarChart[] shown = new TrackerBarChart[1];
        // The chart is looked up on each try because it exists only after the tap is handled, and
        // it has data only once the feeds load.
        Loop.until(() -> (shown[0] = activity.findViewById(R.id.feed_track_bar_chart)) != null && shown[0].getData() != null);
        TrackerBarChart chart = shown[0];
        assertEquals("Noah's feeds", ((TextView) activity.findViewById(R.id.feed_y_axis_title_tv)).getText().toString());

        // Today is the last of seven days: one breast feed and one formula bottle.
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        // Day 6 is today, the last of seven: one breast feed and one formula bottle, {1, 0, 0, 1}.
        assertArrayEquals(new float[]{1, 0, 0, 1}, bar(chart, 6), 0);
        assertArrayEquals(new float[]{0, 0, 0, 0}, bar(chart, 4), 0);
        View previous = activity.findViewById(R.id.previous_week_tv);
        assertEquals(View.VISIBLE, previous.getVisibility());

        // The week before holds the solid meal of nine days ago.
        previous.performClick();
        // With today at index 6, seven days back is index 6 of the earlier week, so nine days back
        // is index 4, with one solid feed.
        assertArrayEquals(new float[]{0, 0, 1, 0}, bar(chart, 4), 0);
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_week_tv).getVisibility());
    }

    /**
     * The job id is FEEDING_NOTIFICATION_HOURLY plus the hash of the profile UUID, the same id the
     * notification is posted under; null means no reminder is pending.
     */
    private static JobInfo reminderJob(String profile) {
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        return jobs.getPendingJob(NorleRaUtil.FEEDING_NOTIFICATION_HOURLY + UUID.fromString(profile).hashCode());
    }

    @Test
    public void aDueReminderThatIsSwitchedOffEndsItsJob() throws Exception {
        // No reminder is switched on in this test, so the started service should end its job.
        FeedingTrackerJobService service = Robolectric.buildService(FeedingTrackerJobService.class).create().get();
        PersistableBundle extras = new PersistableBundle();
        extras.putString("profile_ID", profile);
        extras.putString("profile_name", "Noah");
        // JobParameters is built directly with job id 1 and the extras the service reads; the
        // other arguments are left empty or false.
        assertTrue(service.onStartJob(new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null)));
        // onStartJob returned true, so the job counts as finished here only if the service marked
        // it finished itself.
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void aReminderSetInTheSettingsIsScheduledAndPostsTheFeedingNotification() throws Exception {
        // Selecting the profile lets the activity load Noah, whose name is awaited before the
        // settings open.
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "selected_profile", profile);
        FeedingTrackerActivity activity = Robolectric.buildActivity(FeedingTrackerActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.baby_name);
        Loop.until(() -> "Noah".contentEquals(name.getText()));
        activity.findViewById(R.id.feeding_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Switched on, the reminder comes after the three hours the screen shows.
        ((CompoundButton) activity.findViewById(R.id.feeding_reminder_notification)).setChecked(true);
        // 3 * 3600_000L is three hours in milliseconds, the interval the screen shows when the
        // reminder is first switched on.
        assertEquals(3 * 3600_000L, reminderJob(profile).getMinLatencyMillis());
        // Every two hours instead.
        activity.findViewById(R.id.reminder_duration_section).performClick();
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.reminder_listview);
        // Clicking position 2 of the popup list sets a two hour interval, as the next check
        // confirms.
        choices.performItemClick(null, 2, 2);
        JobInfo job = reminderJob(profile);
        assertEquals(2 * 3600_000L, job.getMinLatencyMillis());

        // The job, once due, posts the reminder and schedules the next one.
        FeedingTrackerJobService service = Robolectric.buildService(FeedingTrackerJobService.class).create().get();
        // Cancelling every job first means a job found afterwards must have been scheduled by the
        // service itself.
        RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).cancelAll();
        // The job is started with its own id and extras, as the scheduler would hand them over.
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null)));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification[] posted = new Notification[1];
        Loop.until(() -> (posted[0] = shadowOf(notifications).getNotification(NorleRaUtil.FEEDING_NOTIFICATION_HOURLY + UUID.fromString(profile).hashCode())) != null);
        assertEquals("Time to feed Noah", posted[0].extras.getString(Notification.EXTRA_TITLE));
        // The check makes sure the channel the notification names was created.
        assertNotNull(notifications.getNotificationChannel(posted[0].getChannelId()));
        // The service scheduled the next reminder with the same two hour delay.
        assertEquals(2 * 3600_000L, reminderJob(profile).getMinLatencyMillis());

        // Switched off, the reminder is taken away and none comes again.
        ((CompoundButton) activity.findViewById(R.id.feeding_reminder_notification)).setChecked(false);
        // Switching off cancels the pending job and removes the posted notification.
        assertNull(reminderJob(profile));
        assertNull(shadowOf(notifications).getNotification(NorleRaUtil.FEEDING_NOTIFICATION_HOURLY + UUID.fromString(profile).hashCode()));
    }
}
