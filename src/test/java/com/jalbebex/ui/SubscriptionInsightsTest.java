/*
 * Drives the plan and free-trial flows of SleepInsightActivity against a local CloudServer whose
 * in-memory maps the tests seed with a camera and the user's plans. Each test first starts
 * MainActivity. startMainScreen then runs by hand the work intents that the QueuedWork shadow
 * captured, calling JobIntentService.onHandleWork through reflection. It repeats this until
 * UserProperty and DeviceSingleton hold the catalogue, the user's plans and the camera. Only then
 * is SleepInsightActivity opened for the camera and its daily summary icon tapped. tearDown clears
 * those singletons so that one test's devices and plans do not carry into the next.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.calrizo.syvalia.ui.MainActivity;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.norlera.widget.FeedingWidgetTest.QueuedWork;
import com.jalbebex.subscription.FreeTrialSuccessDialog;
import com.jalbebex.subscription.LoadSubscriptionDetailIntentService;
import com.jalbebex.sync.BackgroundJobIntentService;
import com.jalbebex.ui.eventsummary.EventSummaryFragment;
import com.jalbebex.util.SubscriptionUtil;
import com.syvalia.R;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;
import com.syvalia.testing.Loop;
import com.syvalia.testing.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Plans and free trials as the sleep insights of a camera offer them, after the main screen has started. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueuedWork.class)
public class SubscriptionInsightsTest {

    /**
     * One registration id shared by the seeded device record, the extras given to the insights
     * screen and the server-side lookups.
     */
    private static final String REG_ID = "01006654AABBCCDDEE20";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // The shadow's queue is static, so intents left over from an earlier test are dropped
        // first.
        QueuedWork.queued.clear();
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        // "key1" is the same key under which the devices and plans below are seeded on the server.
        HubbleApplication.AppConfig.putString("string_PortalToken", "key1");
    }

    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        UserProperty.getInstance().setUserPlanList(null);
        UserProperty.getInstance().setSubscriptionDetailInfoList(null);
        server.stop();
    }

    /** The camera of the test, on the given plan. */
    private void camera(String planId) {
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        // addDevice returns the stored record, so adding plan_id to it afterwards changes what the
        // server serves for this camera.
        DevicesEndpoints.addDevice(server, "key1", device).addProperty("plan_id", planId);
    }

    /** A plan the user holds, active. */
    private JsonObject holds(String planId) {
        JsonObject plan = new JsonObject();
        plan.addProperty("plan_id", planId);
        plan.addProperty("state", "active");
        // keep returns the server's shared "user_plans" map and creates it with the factory when
        // it is absent. The plan object itself goes into key1's list, so a later edit to it, such
        // as setting the state to "expired", changes what the server answers.
        server.keep("user_plans", HashMap<String, List<JsonObject>>::new).computeIfAbsent("key1", k -> new ArrayList<>()).add(plan);
        return plan;
    }

    /** The main screen starts; the plan work it queues runs as Android would, until the user's plans and the catalogue are read. */
    private void startMainScreen(int plans) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // onHandleWork is protected in JobIntentService, so it is reached through reflection with
        // setAccessible.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Loop.until(() -> {
            // Handling one intent may queue more, so the queue is drained completely on each poll.
            while (!QueuedWork.queued.isEmpty()) {
                Intent intent = QueuedWork.queued.remove(0);
                for (Class<? extends Service> service : List.of(LoadSubscriptionDetailIntentService.class, BackgroundJobIntentService.class)) {
                    // Only intents aimed at one of the two services are run. Any other intent is
                    // removed from the queue without running.
                    if (intent.getComponent() == null || !service.getName().equals(intent.getComponent().getClassName())) continue;
                    try {
                        // A newly built and created service handles each intent.
                        work.invoke(Robolectric.buildService(service).create().get(), intent);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            // Example: startMainScreen(0) waits until the plan list is null or empty, and until
            // essentials_monthly is in the catalogue and the camera is loaded.
            return UserProperty.getInstance().getSubscriptionPlanInfoByPlanId("essentials_monthly") != null
                    && (UserProperty.getInstance().getUserPlanList() == null ? 0 : UserProperty.getInstance().getUserPlanList().size()) == plans
                    && DeviceSingleton.getInstance().getDeviceByRegId(REG_ID) != null;
        });
    }

    private static SleepInsightActivity openInsights() {
        // The extras travel nested under BUNDLE_DATA, not as top-level intent extras.
        Bundle extras = new Bundle();
        extras.putString("DEVICE_REG_ID", REG_ID);
        extras.putString("string_PortalToken", "key1");
        return Robolectric.buildActivity(SleepInsightActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SleepInsightActivity.class)
                        .putExtra(SleepInsightActivity.BUNDLE_DATA, extras)).setup().get();
    }

    /** The catalogue read when the main screen starts: a camera on a plan with daily summaries opens its event summary. */
    @Test
    public void aPlanWithDailySummariesOpensTheEventSummary() throws Exception {
        camera("essentials_monthly");
        holds("essentials_monthly");
        startMainScreen(1);
        SleepInsightActivity insights = openInsights();
        Views.tap(insights.findViewById(R.id.daily_summary_iv));
        Loop.until(() -> insights.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof EventSummaryFragment);
    }

    /** The user's plan, put on the camera after the cloud stopped holding it, is refused and the user told. */
    @Test
    public void aRefusedPlanIsReported() throws Exception {
        camera("freemium");
        JsonObject plan = holds("essentials_monthly");
        startMainScreen(1);
        // The state is marked expired only after the main screen has loaded the plan as active.
        // The client therefore still offers a plan that the server no longer holds, and the
        // camera's plan_id is expected to stay "freemium".
        plan.addProperty("state", "expired");
        SleepInsightActivity insights = openInsights();
        Views.tap(insights.findViewById(R.id.daily_summary_iv));
        Views.tap(ShadowDialog.getLatestDialog().findViewById(R.id.subscription_view_plan_button));
        String refused = insights.getString(R.string.error_occurred_plan_applied);
        Loop.until(() -> {
            TextView message = insights.findViewById(R.id.snackbar_text);
            return message != null && refused.contentEquals(message.getText());
        });
        // Reads the camera's record straight from the server's "devices" map.
        assertEquals("freemium", server.keep("devices", HashMap<String, JsonObject>::new).get(REG_ID).get("plan_id").getAsString());
    }

    /** The camera's free trial gives its 30 days, and once they are over the camera shows it ended. */
    @Test
    public void theFreeTrialRunsItsDaysThenEnds() throws Exception {
        camera("freemium");
        startMainScreen(0);
        SleepInsightActivity insights = openInsights();
        Views.tap(insights.findViewById(R.id.daily_summary_iv));
        Views.tap(ShadowDialog.getLatestDialog().findViewById(R.id.subscription_view_plan_button));
        // With no plan held and a freemium camera, the view plan button is expected to start a
        // free trial, confirmed by a FreeTrialSuccessDialog stating 30 days.
        Loop.until(() -> ShadowDialog.getLatestDialog() instanceof FreeTrialSuccessDialog);
        Dialog started = ShadowDialog.getLatestDialog();
        assertEquals(insights.getString(R.string.free_trial_success_message, 30),
                ((TextView) started.findViewById(android.R.id.message)).getText().toString());
        Loop.until(() -> insights.findViewById(R.id.daily_summary_iv).getVisibility() == View.GONE);

        // 31 days later
        Map<String, JsonObject> trials = server.keep("device_free_trials", HashMap<String, JsonObject>::new);
        // Backdates the trial's creation to one day past its 30 days: 31 × 24 × 3600 × 1000 =
        // 2,678,400,000 ms. That is above the int maximum, so 31L keeps the product in long.
        trials.get(REG_ID).addProperty("created_at", new java.text.SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'").format(new java.util.Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000)));
        // Blocks until the device list is fetched again, so the new insights screen reads the
        // backdated trial.
        DeviceSingleton.getInstance().update(false).get();
        SleepInsightActivity later = openInsights();
        assertEquals(SubscriptionUtil.FREETRIAL.EXPIRED, later.getFreeTrialStatus());
        assertTrue(later.findViewById(R.id.daily_summary_iv).isShown());
    }
}
