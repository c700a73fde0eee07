/*
 * Checks SubscriptionService's rules for a card purchase against a stub cloud server. Without a
 * chosen gateway the call throws, and NONE cannot be chosen. A missing card makes the call return
 * false, while a full request is sent and comes back through the error listener. Volley delivers
 * answers on the main looper, so the test waits by idling it.
 */
package com.jalbebex.framework.service.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.android.volley.VolleyError;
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

/** Card purchases through the subscription service: a gateway must be chosen, and it refuses the card. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionServiceTest {

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each time so
     * queued listener calls run. It returns quietly if nothing came, and the get(0) after it then
     * fails.
     */
    private static void await(List<?> answers) throws InterruptedException {
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aCardPurchaseNeedsAGatewayAndTheGatewayRefusesTheCard() throws Exception {
        SubscriptionService service = SubscriptionService.getInstance(RuntimeEnvironment.getApplication());
        PlanDetails plan = new PlanDetails("key1", "select_yearly");
        BillingDetails billing = new BillingDetails("1 Main St", "Springfield", "IL", "62701", "US");
        PaymentCardDetails card = new PaymentCardDetails("Ann", "Lee", "4111111111111111", "123", "12", "2030");
        try {
            // Before setPaymentMethod the purchase is expected to throw IllegalAccessException
            // without calling either listener.
            service.purchaseSubscriptionPlan(plan, billing, card, r -> fail("purchased"), e -> fail("answered"), false);
            fail("no payment method chosen");
        } catch (IllegalAccessException expected) {
        }
        try {
            service.setPaymentMethod(SubscriptionInfo.PaymentGateway.NONE);
            fail("NONE is no payment method");
        } catch (IllegalArgumentException expected) {
        }

        service.setPaymentMethod(SubscriptionInfo.PaymentGateway.NORVEREX_PAYMENT);
        // With no card the call returns false at once; both listeners would fail the test if
        // called.
        assertFalse(service.purchaseSubscriptionPlan(plan, billing, null, r -> fail("purchased"), e -> fail("answered"), false));
        List<VolleyError> errors = new ArrayList<>();
        // True means the request went out; the refusal arrives later in the error list.
        assertTrue(service.purchaseSubscriptionPlan(plan, billing, card, r -> fail("purchased"), errors::add, false));
        await(errors);
        assertNotNull(errors.get(0).getMessage());
    }
}
