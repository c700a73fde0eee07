package com.jalbebex.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.activeandroid.query.Select;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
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

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("subscription_plan_entitlement_interval", "7").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<SubscriptionDetailInfo> stored(LoadSubscriptionDetailIntentService service) throws InterruptedException {
        service.onHandleWork(new Intent());
        List<SubscriptionDetailInfo> plans = new Select().from(SubscriptionDetailInfo.class).execute();
        for (int i = 0; i < 100 && plans.isEmpty(); i++) {
            Thread.sleep(50);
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
        assertTrue("no portal token: nothing is asked", new Select().from(SubscriptionDetailInfo.class).execute().isEmpty());

        HubbleApplication.AppConfig.putString("string_PortalToken", "key1");
        List<SubscriptionDetailInfo> plans = stored(service);
        assertEquals(7, plans.size());
        SubscriptionDetailInfo lite = new Select().from(SubscriptionDetailInfo.class).where("plan_id = ?", "lite_monthly").executeSingle();
        assertEquals(1, lite.getMaxDevices());
        assertEquals(7, lite.getCloudStorageDays());
        assertEquals("lite_monthly", lite.getmGoogleInAppPlanId());
    }
}
