/*
 * Exercises the free-trial and plan-offer dialogs against a stub cloud server and a stub camera,
 * both set up fresh before each test and stopped or cleared after it. setUp points the API clients
 * at the server and signs in with token key1. It registers one camera under that token and writes
 * remote_config values that limit how often offers and expiry notices appear. Each test opens a
 * dialog on a bare AppCompatActivity and clicks its main button. It then checks the dialogs shown,
 * the activities started, the callbacks, what the server stored and, for trials, the camera's
 * recording parameter.
 */
package com.jalbebex.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import base.hubble.Api;
import com.jalbebex.framework.service.cloudclient.Config;

import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.dialog.PromoFreeTrialDialog;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.Register;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.RegisterDetails;
import com.jalbebex.framework.service.device.DeviceManagerService;
import com.jalbebex.ui.Subs.ViewComparePlansFragment;
import com.jalbebex.ui.Subs.ViewPlansActivity;
import com.syvalia.AppRun;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Free trials and offers: the offer for a camera, the promo list of cameras, the notice when a
 * trial ends, the offer to put the user's plan on a camera, and the lifetime plan offer.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialDialogsTest {

    private static final String REG_ID = "01006654AABBCCDDEEFF";
    private CloudServer server;
    private Camera camera;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // Both the cloud client Config and Api get the stub server's URL, so requests from either
        // path reach it.
        Config.setApiServerUrl(server.url());
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
        HubbleApplication.AppConfig.putString("string_PortalToken", "key1");
        camera = Camera.add(REG_ID, "0066", "01.20.30");
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "key1", device);
        // These strings cap the trial offer and the trial-over notice at one showing each, with
        // interval values of 24, a validity of 7 and a discount percentage of 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("viewfinder_free_trial_availability_show_dialog_num_times", "1")
                .putString("free_trial_availability_interval_period", "24")
                .putString("viewfinder_free_trial_over_show_dialog_num_time", "1")
                .putString("free_trial_over_interval_period", "24")
                .putString("free_trial_over_interval_validity", "7")
                .putString("subscription_discount_offer_percentage", "0")
                .commit();
        DeviceSingleton.getInstance().init("key1", RuntimeEnvironment.getApplication(), "", "", "");
        // The device list is refreshed from the stub server here, and later steps read the camera
        // straight from DeviceSingleton.
        DeviceSingleton.getInstance().updateBlocked(false);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    /**
     * Returns the stub server's free-trial records keyed by registration id, made empty on first
     * use. Tests both read this map and seed it.
     */
    private Map<String, JsonObject> trials() {
        return server.keep("device_free_trials", HashMap::new);
    }

    @Test
    public void theOfferStartsTheCamerasTrialOnceAndTurnsRecordingOn() throws Exception {
        FreeTrialOfferUtil offers = new FreeTrialOfferUtil(activity);
        List<Device> started = new ArrayList<>();
        // started collects each Device handed back once the trial starts, and the wait below needs
        // it to be non-empty.
        offers.checkAndShowsFTOfferDialogForCamera(REG_ID, started::add, 30, 40, 0, "viewfinder", false);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertSame(offers.getFreeTrialOfferDialog(), offer);
        offer.findViewById(R.id.start_free_trial_button).performClick();
        // The wait covers both the callback and the camera answering get_recording_parameter with
        // 11 after the trial turns recording on.
        AppRun.waitFor(() -> !started.isEmpty()
                && "get_recording_parameter: 11".equals(camera.command("get_recording_parameter")));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FreeTrialSuccessDialog);
        assertTrue(trials().containsKey(REG_ID));

        // shown once only (the remote limit), and the camera's one trial is used: starting again fails
        offers.checkAndShowsFTOfferDialogForCamera(REG_ID, started::add, 30, 40, 0, "viewfinder", false);
        // The latest dialog is still the success dialog, so this second check showed no new offer.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FreeTrialSuccessDialog);
        offers.enableFreeTrial(REG_ID, started::add, 30, 0);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FreeTrialFailureDialog);
    }

    @Test
    public void thePromoListStartsATrialOnTheChosenCamera() throws Exception {
        PromoFreeTrialDialog promo = new PromoFreeTrialDialog(activity);
        promo.show();
        List<Boolean> results = new ArrayList<>();
        // setData gets the devices that DeviceSingleton loaded in setUp, and the callback receives
        // each start result as a Boolean.
        promo.setData(DeviceSingleton.getInstance().getDevices(), results::add, 30, 40, false, false, false);
        promo.findViewById(R.id.free_trial_start_button).performClick();
        AppRun.waitFor(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(true), results);
        // After the callback has reported true, the status line still shows the progress text, and
        // the camera's recording change is only awaited afterwards.
        assertEquals(activity.getString(R.string.free_trial_progress),
                ((TextView) promo.findViewById(R.id.free_trial_status)).getText().toString());
        AppRun.waitFor(() -> "get_recording_parameter: 11".equals(camera.command("get_recording_parameter")));
        assertTrue(trials().containsKey(REG_ID));
    }

    @Test
    public void anEndedTrialIsToldOnceAndLeadsToThePlans() throws Exception {
        JsonObject trial = new JsonObject();
        trial.addProperty("plan_id", "freetrial");
        trial.addProperty("status", "expire");
        trial.addProperty("trial_period_days", 30);
        // created_at lies 31 days back, one day past the 30-day trial period. 31L x 24 x 3600 x
        // 1000 = 2,678,400,000 ms, which is more than an int can hold, so the long literal is
        // needed.
        trial.addProperty("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .format(new java.util.Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000)));
        trials().put(REG_ID, trial);
        // The devices are refreshed again so that the camera is read after the expired trial has
        // been seeded.
        DeviceSingleton.getInstance().updateBlocked(false);
        Device device = DeviceSingleton.getInstance().getDeviceByRegId(REG_ID);

        FreeTrialExpireUtil expiry = new FreeTrialExpireUtil();
        expiry.showFTExpireDialogForCamera(new WeakReference<>(activity), device);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sorry_the_free_trial_for_this_camera_has_now_ended),
                ((TextView) notice.findViewById(R.id.free_trial_expiry_desc)).getText().toString());
        notice.findViewById(R.id.free_trial_expiry_view_discounted_plans).performClick();
        // The discounted-plans button starts ManagePlanActivity and closes the notice.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ManagePlanActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(notice.isShowing());

        expiry.showFTExpireDialogForCamera(new WeakReference<>(activity), device);
        // The latest dialog is still the first notice, so the second call showed nothing new, in
        // line with the count of 1 set in remote_config.
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theApplyPlanOfferPutsTheUsersPlanOnTheCamera() throws Exception {
        JsonObject plan = new JsonObject();
        plan.addProperty("plan_id", "essentials_monthly");
        plan.addProperty("state", "active");
        // The user's active plan is seeded on the stub server under key1, and UserProperty is
        // given the same plan locally.
        server.keep("user_plans", HashMap<String, List<JsonObject>>::new)
                .computeIfAbsent("key1", k -> new ArrayList<>()).add(plan);
        com.jalbebex.cache.UserProperty.getInstance().setUserPlan("essentials_monthly");
        List<Boolean> applied = Collections.synchronizedList(new ArrayList<>());
        new SubscriptionPromoUtil().showSubscriptionDialogToApplyPlan(activity, "0066", REG_ID, applied::add, 8);
        ShadowDialog.getLatestDialog().findViewById(R.id.subscription_view_plan_button).performClick();
        AppRun.waitFor(() -> !applied.isEmpty());
        assertEquals(Collections.singletonList(true), applied);
        // The server's device record now carries the plan, so the apply reached the cloud and not
        // only the dialog.
        assertEquals("essentials_monthly", server.keep("devices", LinkedHashMap<String, JsonObject>::new)
                .get(REG_ID).get("plan_id").getAsString());

        // Set up again on the same account (as after a Wi-Fi change), the camera keeps its id and plan.
        int id = server.keep("devices", LinkedHashMap<String, JsonObject>::new).get(REG_ID).get("id").getAsInt();
        List<RegisterDetails> registered = Collections.synchronizedList(new ArrayList<>());
        // Registering the same registration id again under key1 stands for a repeat setup, and the
        // result has to keep the record's id and plan.
        DeviceManagerService.getInstance(activity).registerDevice(new Register("key1", "Nursery", REG_ID, "01.20.30", "0"),
                registered::add, e -> fail(e.toString()));
        AppRun.waitFor(() -> !registered.isEmpty());
        assertEquals(id, registered.get(0).getID());
        assertEquals("essentials_monthly", registered.get(0).getPlanID());
        // Waiting on update(false) makes the profile read next come from the refreshed list.
        DeviceSingleton.getInstance().update(false).get();
        assertEquals("essentials_monthly", DeviceSingleton.getInstance().getDeviceByRegId(REG_ID).getProfile().getPlanId());
    }

    @Test
    public void theLifetimeOfferOpensTheLifetimePlanComparedWithTheFreePlan() throws Exception {
        // show_life_time_plan names select_yearly as the plan that the offer leads to.
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("show_life_time_plan", "{\"showOnlylifetimeplan\":true,\"whichPlan\":\"select_yearly\"}")
                .putString("subscription_plan_entitlement_interval", "7")
                .commit();
        // onHandleWork is called directly to load the subscription details, and the wait below
        // lasts until select_yearly's plan info is in UserProperty.
        Robolectric.buildService(LoadSubscriptionDetailIntentService.class).create().get().onHandleWork(new Intent());
        AppRun.waitFor(() -> com.jalbebex.cache.UserProperty.getInstance().getSubscriptionPlanInfoByPlanId("select_yearly") != null);

        FreeTrialOfferUtil offers = new FreeTrialOfferUtil(activity);
        // Unlike the first test, the last argument here is true, and with the remote config above
        // the start button opens ViewPlansActivity instead of starting a trial.
        offers.showFTOfferDialogForCamera(REG_ID, null, 30, 40, false, 0, "viewfinder", true);
        offers.getFreeTrialOfferDialog().findViewById(R.id.start_free_trial_button).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPlansActivity.class.getName(), next.getComponent().getClassName());

        ViewPlansActivity plans = Robolectric.buildActivity(ViewPlansActivity.class, next).setup().get();
        AppRun.waitFor(() -> true);
        assertTrue(plans.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ViewComparePlansFragment);
        RecyclerView rows = plans.findViewById(R.id.recycler_view);
        // RecyclerView creates its rows only during layout, and nothing here attaches it to a
        // window. It is therefore measured and laid out by hand at 1000 x 4000 px before its texts
        // are read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        AppRun.texts(rows, texts);
        // The lifetime plan's price is expected among the row texts, and the collected texts are
        // shown if the check fails.
        assertTrue(texts.toString(), texts.toString().contains("US$ 99.9"));
    }
}
