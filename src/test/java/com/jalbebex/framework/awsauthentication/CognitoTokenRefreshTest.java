/*
 * Registers and verifies an account on the stub cloud server over plain HTTP, then signs in
 * through CognitoSyncClientManager. The test checks the identity id and token stored in SDK shared
 * preferences and the JobScheduler job the sign-in schedules with the api key. It then runs
 * CognitoTokenRefreshJobService with that job's extras and expects a new token. The second test
 * starts the service with empty extras.
 */
package com.jalbebex.framework.awsauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.stubs.cloud.AccountEndpoints;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.testing.Loop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The Cognito sign-in of the trackers: the first token, the refresh job it schedules, and its run. */
@RunWith(RobolectricTestRunner.class)
public class CognitoTokenRefreshTest {

    private CloudServer server;
    /**
     * Boxed so that null means the sign-in callback has not run yet; Loop.until waits for it to be
     * set.
     */
    private Boolean initialized;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A verified account logged in on the server: its api key. */
    private String apiKey() throws Exception {
        post("/v1/users/register.json", "{\"name\":\"anna\",\"email\":\"anna@example.com\",\"password\":\"Secret123\",\"password_confirmation\":\"Secret123\"}");
        // Registration puts a message in the server's outbox, and opening its link verifies the
        // account; without it the login below is not expected to succeed.
        new URL(AccountEndpoints.outbox(server).get(0).link).openStream().close();
        String reply = post("/v1/users/authentication_token.json", "{\"login\":\"anna\",\"password\":\"Secret123\"}");
        // The api key is read from data.authentication_token in the login reply.
        return com.google.gson.JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("authentication_token").getAsString();
    }

    /**
     * Sends the body as UTF-8 without setting a content type and returns the reply body; an error
     * status makes getInputStream throw IOException.
     */
    private String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JobParameters params(PersistableBundle extras) {
        // Job id 6789 is the id the pending job is looked up under; every other field is null, 0
        // or false.
        return new JobParameters(null, null, 6789, extras, null, null, 0, false, false, false, null, null, null);
    }

    @Test
    public void signInSchedulesTheRefreshJobWhichFetchesAFreshToken() throws Exception {
        String apiKey = apiKey();
        CognitoSyncClientManager.getInstance().init(BaseContext.getBaseContext(), apiKey, "anna@example.com")
                .subscribe(result -> initialized = result);
        Loop.until(() -> initialized != null);
        assertTrue(initialized);
        SDKSharedPreferenceHelper prefs = SDKSharedPreferenceHelper.getInstance();
        // The stored identity id is "us-east-1:" followed by the account's uuid on the server.
        assertEquals("us-east-1:" + AccountEndpoints.find(server, "anna").uuid,
                prefs.getString(CognitoConstant.APPSYNC_COGNITO_IDENTITY_ID, null));
        String firstToken = prefs.getString(CognitoConstant.APPSYNC_COGNITO_TOKEN, null);
        assertNotNull(firstToken);

        JobScheduler scheduler = (JobScheduler) BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(6789);
        assertEquals(apiKey, job.getExtras().getString(CognitoConstant.API_KEY));
        // The job must not run before the re-init interval constant has passed.
        assertEquals(CognitoConstant.APPSYNC_COGNITO_RE_INIT_TIME_DIFF, job.getMinLatencyMillis());

        CognitoTokenRefreshJobService service = Robolectric.setupService(CognitoTokenRefreshJobService.class);
        // onStartJob returning true means the refresh goes on asynchronously, so the test waits
        // until the service reports the job finished.
        assertTrue(service.onStartJob(params(job.getExtras())));
        Loop.until(() -> shadowOf(service).getIsJobFinished());
        assertNotEquals(firstToken, prefs.getString(CognitoConstant.APPSYNC_COGNITO_TOKEN, null));
    }

    @Test
    public void jobWithoutApiKeyMarksTheTokenStale() {
        // An init time is stored first so the test can see it reset to 0.
        SDKSharedPreferenceHelper.getInstance().putLong(CognitoConstant.APPSYNC_COGNITO_INIT_TIME, 123L);
        CognitoTokenRefreshJobService service = Robolectric.setupService(CognitoTokenRefreshJobService.class);
        service.onStartJob(params(new PersistableBundle()));
        // With no api key the job is finished before onStartJob returns, so no waiting is needed.
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals(0L, SDKSharedPreferenceHelper.getInstance().getLong(CognitoConstant.APPSYNC_COGNITO_INIT_TIME, -1));
    }
}
