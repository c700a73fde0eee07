/*
 * Covers the main screen's account flows against a local CloudServer. FeedingWidgetTest.QueuedWork
 * shadows job work so queued Intents can be inspected, and setUp clears its queued list before
 * each test. signedIn registers an account over HTTP, follows the verification link from the
 * server's outbox and logs in for a token. The tests store that token before building
 * MainActivity. One test checks that the push registration work carries the token. The other
 * checks the user's details, then logout removing the app registration and the token. It also
 * checks the clear-cache service clearing the stored token and plans loading at the next login.
 */
package com.calrizo.syvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.orbwebservices.NeoConnectionService;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.notification.AppInfo;
import com.jalbebex.norlera.widget.FeedingWidgetTest;
import com.jalbebex.notifications.HubbleGCMManager;
import com.jalbebex.sync.BackgroundJobIntentService;
import com.jalbebex.sync.ClearCacheIntentService;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.R;
import com.syvalia.stubs.cloud.AccountEndpoints;
import com.syvalia.stubs.cloud.AppServicesEndpoints;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.SubscriptionEndpoints;
import com.syvalia.testing.Loop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import base.hubble.Api;
import base.hubble.database.UserPlan;

/** The screen login opens: the user's own details from the server, and logging out. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = FeedingWidgetTest.QueuedWork.class)
public class MainActivityTest {

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // queued is a static list shared across tests, so it is emptied first to keep earlier work
        // out of queued().
        FeedingWidgetTest.QueuedWork.queued.clear();
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs up on the server, opens the verification link and logs in there, giving the token. */
    private String signedIn() throws Exception {
        post("/v1/users/register.json", "{\"name\":\"anna\",\"email\":\"anna@example.com\",\"password\":\"Secret123\",\"password_confirmation\":\"Secret123\"}");
        // Opening the first outbox mail's link is the verification step done before logging in.
        new URL(AccountEndpoints.outbox(server).get(0).link).openStream().close();
        return login();
    }

    private String login() throws Exception {
        String reply = post("/v1/users/authentication_token.json", "{\"login\":\"anna\",\"password\":\"Secret123\"}");
        // The token is read from data.authentication_token in the JSON reply.
        return com.google.gson.JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("authentication_token").getAsString();
    }

    /**
     * Sends body as a raw UTF-8 POST and returns the reply body as text; no Content-Type header is
     * set.
     */
    private String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a refused request fails the test here.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The queued job work that carries that extra (the push registration's and its removal's). */
    private static Intent queued(String extra) {
        for (Intent work : FeedingWidgetTest.QueuedWork.queued) {
            // Returns the first queued Intent that has the extra, or null when none has it.
            if (work.hasExtra(extra)) return work;
        }
        return null;
    }

    @Test
    public void registersThePhoneForPushWhenItStarts() throws Exception {
        String token = signedIn();
        HubbleApplication.AppConfig.putString("string_PortalToken", token);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The push registration work's AppInfo extra carries the access token it registers with.
        AppInfo app = queued(HubbleGCMManager.APP_INFO).getParcelableExtra(HubbleGCMManager.APP_INFO);
        assertEquals(token, app.getAccessToken());
    }

    /** The user's details, logging out, and at the next login the plans the user holds. */
    @Test
    public void showsTheUsersDetailsAndLogsOut() throws Exception {
        String token = signedIn();
        JsonObject plan = new JsonObject();
        plan.addProperty("plan_id", "essentials_monthly");
        plan.addProperty("state", "active");
        // The plan is put on the server now but only checked after the second login.
        SubscriptionEndpoints.userPlans(server, token).add(plan);
        HubbleApplication.AppConfig.putString("string_PortalToken", token);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView name = activity.findViewById(R.id.tv_main_user_name);
        Loop.until(() -> name.getText().length() > 0);
        assertEquals("anna", name.getText().toString());
        assertEquals("anna@example.com", ((TextView) activity.findViewById(R.id.tv_main_user_email)).getText().toString());

        // The phone's push registration on the cloud.
        post("/v1/apps/register.json?api_key=" + token, "{\"name\":\"com.syvalia\"}");
        // The app id the server assigned is stored so logout has a registration to remove; the
        // first id the server holds is taken.
        HubbleApplication.AppConfig.putInt("long_push_notification_app_id", AppServicesEndpoints.apps(server).keySet().iterator().next());
        activity.findViewById(R.id.btn_logout).performClick();
        Loop.until(activity::isFinishing);
        // Removed with the live token: after the logout the cloud would have refused it.
        assertTrue(AppServicesEndpoints.apps(server).isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.obbefen.registration.LaunchScreenActivity", next.getComponent().getClassName());
        // byToken gives null once the server has dropped the token.
        assertNull(AccountEndpoints.byToken(server, token));
        // Started services come out in order; if the first is the connection service it is skipped
        // to reach the clear-cache one.
        Intent service = shadowOf(activity).getNextStartedService();
        // The camera connection service the screen binds comes first.
        if (NeoConnectionService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(activity).getNextStartedService();
        }
        assertEquals(ClearCacheIntentService.INTENT_LOG_OUT_ACTION, service.getAction());
        // Api is initialised with the server URL before the clear-cache service is created
        // directly from its Intent.
        Api.init(activity, server.url(), "test");
        // startCommand(0, 1) passes flags 0 and start id 1, running the log-out action the Intent
        // carries.
        Robolectric.buildService(ClearCacheIntentService.class, service).create().startCommand(0, 1);
        Loop.until(() -> HubbleApplication.AppConfig.getString("string_PortalToken", null) == null);
        // The clearing's own removal has no app id left, so it sends nothing: the removal ran once.
        assertEquals(-1, queued(HubbleGCMManager.APP_ID).getIntExtra(HubbleGCMManager.APP_ID, 0));

        // Logged in again: the main screen's plan work loads the user's plans.
        HubbleApplication.AppConfig.putString("string_PortalToken", login());
        // Cleared so only the work queued by the new main screen is run below.
        FeedingWidgetTest.QueuedWork.queued.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // onHandleWork is protected in JobIntentService, so it is reached by reflection and called
        // on a freshly created service for each job.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Loop.until(() -> {
            while (!FeedingWidgetTest.QueuedWork.queued.isEmpty()) {
                Intent job = FeedingWidgetTest.QueuedWork.queued.remove(0);
                // Each Intent is removed from the queue as it is looked at; those with no
                // component or for another service are dropped.
                if (job.getComponent() == null
                        || !BackgroundJobIntentService.class.getName().equals(job.getComponent().getClassName())) continue;
                try {
                    work.invoke(Robolectric.buildService(BackgroundJobIntentService.class).create().get(), job);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
            List<UserPlan> plans = UserProperty.getInstance().getUserPlanList();
            // The wait ends once exactly one plan is cached, matching the one plan put on the
            // server.
            return plans != null && plans.size() == 1;
        });
        assertEquals("essentials_monthly", UserProperty.getInstance().getUserPlanList().get(0).getPlanId());
    }
}
