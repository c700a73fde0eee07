/*
 * Starts a local CloudServer before each test, points the cloud client at it, and sends a purchase
 * request through SubscriptionViewModel.validateReceipt. The returned LiveData is observed
 * forever, and the main looper is idled in a polling loop until an answer arrives. The test
 * expects a single null answer and no UserPlan rows saved in the ActiveAndroid table. It also
 * expects the server to have recorded the token under "refused_purchase_tokens".
 */
package com.jalbebex.ui.Subs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import base.hubble.database.UserPlan;
import base.hubble.subscriptions.SubscriptionRequest;

import com.activeandroid.query.Select;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Buying a plan: the server takes a purchase only when the store confirms it. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionReceiptTest {

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // Set before any request, so that validateReceipt's calls reach this server.
        Config.setApiServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPurchaseTheStoreCannotConfirmGivesNoPlan() throws Exception {
        SubscriptionViewModel model = new SubscriptionViewModel(RuntimeEnvironment.getApplication());
        SubscriptionRequest request = new SubscriptionRequest();
        request.setProductId("select_yearly");
        request.setToken("purchase-token-1");
        request.setPackageName("com.syvalia");

        List<UserPlan> answers = new ArrayList<>();
        LiveData<UserPlan> plan = model.validateReceipt("key1", request);
        // observeForever needs no lifecycle owner, and every value emitted, null included, is
        // appended to answers.
        plan.observeForever(answers::add);
        // Polls at most 100 times at 50 ms, about 5 seconds. The sleep gives the background call
        // time to finish, and idle() runs the main-looper posts that deliver its result. The loop
        // stops at the first answer.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertEquals(0, new Select().from(UserPlan.class).count());
        assertEquals(List.of("purchase-token-1"), server.store.get("refused_purchase_tokens"));
    }
}
