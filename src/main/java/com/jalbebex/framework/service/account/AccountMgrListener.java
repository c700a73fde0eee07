/*
 * Defines the callbacks through which account operations report their results. Every callback
 * receives an accountMgmtEvent that names the outcome, together with a payload: a Volley error, a
 * status string or a cloud response object. The base interface covers errors, login status,
 * account-existence checks and offer checks. Each nested interface adds one more callback for a
 * single operation: password change, forgotten password, logout, or fetching, renewing or deleting
 * sessions. Because each nested interface extends AccountMgrListener, an implementer must also
 * provide the four base methods.
 */
package com.jalbebex.framework.service.account;

import com.android.volley.VolleyError;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.CheckOffersForUserResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UpdatedUserDetails;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserActiveSessions;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserLoggedSessions;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserReqStatusDetails;

public interface AccountMgrListener {
    /**
     * Success and failure of an operation share this single enum, so a callback has to read the
     * event value to tell which outcome occurred. Callers match these constants by name, so
     * renaming one affects every place that compares against it.
     */
    public static enum accountMgmtEvent {
        USER_REGISTERATION_SUCESS, USER_REGISTRATION_FAILURE, USER_LOGIN_SUCESS, USER_LOGIN_FAILURE, USER_LOGOUT_SUCCESS, USER_LOGOUT_FAILURE, USER_LOGIN_FORBIDDEN, USER_FETCH_SESSIONS_SUCCESS, USER_FETCH_SESSIONS_FAIL, USER_RENEW_SESSION_SUCCESS, USER_RENEW_SESSION_FAIL, USER_DELETE_SESSION_SUCCESS, USER_DELETE_SESSION_FAIL, ACCOUNT_IS_USED_OTHER_APP, USER_ACCOUNT_STATUS_UPDATE, USER_CHANGEPASSWORD_SUCCESS, USER_CHANGEPASSSWORD_FAILURE, USER_FORGETPASSWORD_SUCCESS, USER_FORGETPASSWORD_FAILURE, USER_FORGETPASSWORD_FAILURE_EMAIL_SERVICE_DOWN, USER_OFFER_AVAILABLE, USER_OFFER_NOT_AVAILABLE, USER_NAME_EXIST, USER_NAME_NOT_EXIST, USER_EMAIL_EXIST, USER_EMAIL_NOT_EXIST, LOGIN_EMAIL_VERIFICATION_NOT_DONE
    };

    /**
     * Receives request failures as a VolleyError, with the event naming the operation that failed.
     */
    public void onErrorResponse(accountMgmtEvent event, VolleyError error);

    /**
     * The status string arrives as it is, and the event carries the success, failure, forbidden or
     * verification outcome.
     */
    public void onUserLoginStatus(accountMgmtEvent event, String status);

    /**
     * Shares its signature with onUserLoginStatus, so the event, for example USER_NAME_EXIST or
     * USER_EMAIL_NOT_EXIST, is what separates the answers.
     */
    public void onAccountExistStatus(accountMgmtEvent event, String status);

    public void onCheckUserOfferStatus(accountMgmtEvent event, CheckOffersForUserResponse checkOffersForUserResponse);

    /**
     * The first parameter is named status but holds the event, not a status string.
     */
    interface ChangePasswordListener extends AccountMgrListener {
        public void onChangePasswordStatus(accountMgmtEvent status, UpdatedUserDetails details);
    }

    interface ForgetPasswordListener extends AccountMgrListener {
        public void onForgetPasswordStatus(accountMgmtEvent event, UserReqStatusDetails userReqStatusDetails);
    }

    interface UserLogoutListener extends AccountMgrListener {
        public void onLogoutStatus(accountMgmtEvent event, UserReqStatusDetails userReqStatusDetails);
    }

    /**
     * Returns UserLoggedSessions, while the renew callback below returns UserActiveSessions and
     * the delete callback returns UserReqStatusDetails.
     */
    interface UserSessionsListener extends AccountMgrListener {
        public void onFetchUserSessions(accountMgmtEvent event, UserLoggedSessions userSessionsDetails);
    }

    interface RenewUserSessionsListener extends AccountMgrListener {
        public void onUserSessionsRenewed(accountMgmtEvent event, UserActiveSessions userReqStatusDetails);
    }

    interface DeleteUserSessionListener extends AccountMgrListener {
        public void onUserSessionDeleted(accountMgmtEvent event, UserReqStatusDetails userReqStatusDetails);
    }

}
