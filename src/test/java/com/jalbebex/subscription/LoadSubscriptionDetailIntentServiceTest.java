/*
 * Checks that the subscription-detail service asks the cloud for plans only once a portal token is
 * set, and that it stores each plan with its limits and parameters as SubscriptionDetailInfo rows.
 * Each case runs against a fresh stub cloud server that setUp starts and tearDown stops. The
 * stored helper runs the service and then polls the table, because the rows can arrive after
 * onHandleWork returns.
 */
package com.jalbebex.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.util.SharedPrefUtil;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/** Loading the subscription details: the cloud's plans are stored, with each plan's limits. */
@RunWith(RobolectricTestRunner.class)
public class LoadSubscriptionDetailIntentServiceTest {

    /**
     * Stub cloud server that the API config points at. A new one is made for each case.
     */
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        // commit() writes synchronously, so the interval is on disk before any case runs the
        // service.
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("subscription_plan_entitlement_interval", "7").commit();
        // The stored plans and the refresh flag outlive a case in the app's static stores.
        new Delete().from(SubscriptionDetailInfo.class).execute();
        // Resets the flag to false so that each case starts from the same refresh state.
        SharedPrefUtil.getInstance().putBoolean("prefs.google_plan_entitlement", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the service once and then rereads the table up to 100 times, 50 ms apart, draining the
     * main looper between reads. The wait is therefore about 5 seconds at most. If no row ever
     * arrives, it returns the empty list, so the caller's assertion fails instead of the test
     * hanging.
     */
    private List<SubscriptionDetailInfo> stored(LoadSubscriptionDetailIntentService service) throws InterruptedException {
        service.onHandleWork(new Intent());
        List<SubscriptionDetailInfo> plans = new Select().from(SubscriptionDetailInfo.class).execute();
        for (int i = 0; i < 100 && plans.isEmpty(); i++) {
            Thread.sleep(50);
            // Runs callbacks posted to the paused main looper, where the service may finish its
            // storing.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            plans = new Select().from(SubscriptionDetailInfo.class).execute();
        }
        return plans;
    }

    @Test
    public void thePlansAreStoredOnlyForASignedInUser() throws Exception {
        LoadSubscriptionDetailIntentService service = Robolectric.buildService(LoadSubscriptionDetailIntentService.class).create().get();
        service.onHandleWork(new Intent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Draining the looper once is enough to show that nothing was stored while the token was
        // missing.
        assertTrue("no portal token: nothing is asked", new Select().from(SubscriptionDetailInfo.class).execute().isEmpty());

        // The same service instance is reused, so only the token differs from the first run.
        HubbleApplication.AppConfig.putString("string_PortalToken", "key1");
        List<SubscriptionDetailInfo> plans = stored(service);
        // Seven rows is the stub's default plan list as this service stores it.
        assertEquals(7, plans.size());
        // Looks the plan up through its plan_id column. Its limits and in-app id must come through
        // unchanged.
        SubscriptionDetailInfo lite = new Select().from(SubscriptionDetailInfo.class).where("plan_id = ?", "lite_monthly").executeSingle();
        assertEquals(1, lite.getMaxDevices());
        assertEquals(7, lite.getCloudStorageDays());
        assertEquals("lite_monthly", lite.getmGoogleInAppPlanId());
    }

    @Test
    public void aPlansParametersAreStoredWithIt() throws Exception {
        JsonObject parameter = new JsonObject();
        parameter.addProperty("parameter", "video_resolution");
        parameter.addProperty("value", "1080p");
        JsonObject plan = new JsonObject();
        plan.addProperty("plan_id", "hd_monthly");
        plan.addProperty("plan_type", "PAID");
        plan.add("plan_parameters", new JsonArray());
        plan.getAsJsonArray("plan_parameters").add(parameter);
        // Adds the plan to the stub's subscription_plans array. The supplier builds that array
        // when the stub has none.
        server.keep("subscription_plans", JsonArray::new).add(plan);
        HubbleApplication.AppConfig.putString("string_PortalToken", "key1");

        // get(0) relies on the added plan being the first stored row.
        List<PlanParameter> parameters = stored(Robolectric.buildService(LoadSubscriptionDetailIntentService.class).create().get())
                .get(0).getPlanParameter();
        assertEquals(1, parameters.size());
        assertEquals("video_resolution", parameters.get(0).getParameter());
        assertEquals("1080p", parameters.get(0).getValue());
    }
}
