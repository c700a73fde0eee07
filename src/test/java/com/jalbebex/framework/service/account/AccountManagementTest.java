/*
 * Runs the AccountManagement calls as the screens use them against a local CloudServer: sign-up,
 * login before and after email verification, wrong password, taken name and forgot password. One
 * listener, registered in setUp, stores each callback's event and, for login-status callbacks, the
 * status text, which is parsed as JSON. The call helper clears the event, starts the request and
 * waits until a callback sets it again. Mails the server sends are read from its outbox, and their
 * links are opened over HTTP.
 */
package com.jalbebex.framework.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.account.AccountMgrListener.accountMgmtEvent;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.CheckOffersForUserResponse;
import com.syvalia.stubs.cloud.AccountEndpoints;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.testing.Loop;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The account calls as the screens make them: sign-up, login and its refusals, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest {

    private CloudServer server;
    private final AccountManagement accountManagement = new AccountManagement();
    /**
     * Last event a callback reported; null means the call in progress has not answered yet.
     */
    private accountMgmtEvent event;
    /**
     * JSON text from onUserLoginStatus, which the sign-up, login and error checks all read; it is
     * not cleared between calls.
     */
    private String status;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // The client must point at this run's server before any request is made.
        Config.setApiServerUrl(server.url());
        accountManagement.registerCallback(new AccountMgrListener() {
            @Override
            public void onErrorResponse(accountMgmtEvent e, VolleyError error) {
                event = e;
            }

            @Override
            public void onUserLoginStatus(accountMgmtEvent e, String s) {
                status = s;
                event = e;
            }

            @Override
            public void onAccountExistStatus(accountMgmtEvent e, String s) {
                event = e;
            }

            @Override
            public void onCheckUserOfferStatus(accountMgmtEvent e, CheckOffersForUserResponse r) {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Resets the event before running the request, so the wait cannot end on an earlier call's
     * event.
     */
    private accountMgmtEvent call(Runnable request) throws InterruptedException {
        event = null;
        request.run();
        Loop.until(() -> event != null);
        return event;
    }

    private accountMgmtEvent signUp(String name, String email) throws InterruptedException {
        return call(() -> accountManagement.registerUser(BaseContext.getBaseContext(),
                new UserRegInfo(name, email, "Secret123", "Secret123")));
    }

    private accountMgmtEvent login(String login, String password) throws InterruptedException {
        UserLoginInfo info = new UserLoginInfo();
        info.setUserName(login);
        info.setPassword(password);
        return call(() -> accountManagement.userlogin(BaseContext.getBaseContext(), info));
    }

    @Test
    public void loginGivesASessionOnlyOnceTheEmailIsVerified() throws Exception {
        assertEquals(accountMgmtEvent.USER_REGISTERATION_SUCESS, signUp("anna", "anna@example.com"));
        // The sign-up result arrives through onUserLoginStatus, since only that callback sets
        // status.
        String registrationId = new JSONObject(status).getString("registration_id");

        // Login by email works before verification but the answer carries no authentication_token.
        assertEquals(accountMgmtEvent.USER_LOGIN_SUCESS, login("anna@example.com", "Secret123"));
        assertEquals(registrationId, new JSONObject(status).getString("unique_registration_id"));
        assertFalse(new JSONObject(status).has("authentication_token"));

        // The link of the mail the sign-up sent.
        HttpURLConnection link = (HttpURLConnection) new URL(AccountEndpoints.outbox(server).get(0).link).openConnection();
        assertEquals(200, link.getResponseCode());

        // After verification, login by user name returns the email and a token the server can
        // resolve to the user.
        assertEquals(accountMgmtEvent.USER_LOGIN_SUCESS, login("anna", "Secret123"));
        JSONObject user = new JSONObject(status);
        assertEquals("anna@example.com", user.getString("email"));
        assertNotNull(AccountEndpoints.byToken(server, user.getString("authentication_token")));
    }

    @Test
    public void wrongPasswordGivesTheServersErrorAndTakenNameIsRefused() throws Exception {
        signUp("anna", "anna@example.com");

        // A wrong password gives the failure event, with the server's 401 status and message as
        // the status JSON.
        assertEquals(accountMgmtEvent.USER_LOGIN_FAILURE, login("anna", "Wrong123"));
        JSONObject error = new JSONObject(status);
        assertEquals("401", error.getString("status"));
        assertEquals("Invalid login or password.", error.getString("message"));

        // The same user name with another email is refused.
        assertEquals(accountMgmtEvent.USER_REGISTRATION_FAILURE, signUp("anna", "other@example.com"));
        assertTrue(status.contains("already been taken"));
    }

    @Test
    public void forgotPasswordMailsKnownAccountsALinkThatSetsANewPassword() throws Exception {
        signUp("anna", "anna@example.com");
        UserPasswordInfo known = new UserPasswordInfo();
        known.setUserName("anna@example.com");
        assertEquals(accountMgmtEvent.USER_FORGETPASSWORD_SUCCESS, call(() -> accountManagement.updateUserPassword(known)));
        // Entry 1 because entry 0 is still the sign-up mail.
        assertEquals("Reset your password", AccountEndpoints.outbox(server).get(1).subject);

        // The mail's link opens a page whose form takes the new password.
        URL link = new URL(AccountEndpoints.outbox(server).get(1).link);
        assertTrue(new String(link.openStream().readAllBytes(), StandardCharsets.UTF_8).contains("name=\"password\""));
        HttpURLConnection form = (HttpURLConnection) link.openConnection();
        form.setDoOutput(true);
        // Writing a body makes HttpURLConnection send a POST; %26 decodes to '&', so the new
        // password is New&Secret456.
        form.getOutputStream().write("password=New%26Secret456".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, form.getResponseCode());
        assertEquals(accountMgmtEvent.USER_LOGIN_FAILURE, login("anna", "Secret123"));
        assertEquals(accountMgmtEvent.USER_LOGIN_SUCESS, login("anna", "New&Secret456"));

        UserPasswordInfo unknown = new UserPasswordInfo();
        unknown.setUserName("nobody@example.com");
        assertEquals(accountMgmtEvent.USER_FORGETPASSWORD_FAILURE, call(() -> accountManagement.updateUserPassword(unknown)));
        // An unknown email fails and sends no mail, so the outbox stays at the two mails from
        // sign-up and reset.
        assertEquals(2, AccountEndpoints.outbox(server).size());
    }
}
