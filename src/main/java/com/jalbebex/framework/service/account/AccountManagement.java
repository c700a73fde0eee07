/*
 * Turns account actions into request objects for the AccountManager instance: registration, login,
 * logout, password reset and change, existence checks, session listing, renewal and deletion, and
 * offer checks. Each reply or Volley error is then mapped onto an accountMgmtEvent. Registration,
 * login, password, existence and offer results go to the single listener stored by
 * registerCallback, which is read only when the reply arrives, so calling unRegisterCallback first
 * silences them. Logout and the three session calls report to a listener passed in with the call.
 * The session calls build their request from the token state held by SessionInfoManager.
 */
package com.jalbebex.framework.service.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.SessionInfoManager;
import com.jalbebex.framework.common.util.HubbleLog;
import com.jalbebex.framework.networkinterface.user.AccountManager;
import com.jalbebex.framework.service.account.AccountMgrListener.accountMgmtEvent;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.Authentication;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.ChangePassword;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.CheckOfferForUser;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.ForgetPassword;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.Register;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.UserLoginSessions;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.AuthResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.CheckOffersForUserResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UpdatedUserDetails;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserActiveSessions;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserDetails;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserExistResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserLoggedSessions;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserReqStatusDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagement
{
    /**
     * Values for isAccountExist's paramType; they choose whether the answer is reported as a name
     * event or an email event.
     */
    public static final int USER_ACCOUNT_PARAM_NAME = 0x01;
    public static final int USER_ACCOUNT_PARAM_EMAIL = 0x02;
    ProgressDialog pDialog;
    JSONObject json;
    /**
     * Single listener slot; registerCallback replaces any earlier listener, and each handler
     * checks it for null when the reply is delivered.
     */
    private AccountMgrListener mListener;

    public AccountManagement()
    {
    }

    /**
     * Copies the registration fields into a Register request; the confirm password is read
     * straight from the field rather than through a getter.
     */
    public void registerUser(final Context context, UserRegInfo registerInfo)
    {
        Register registeredInfo = new Register();
        registeredInfo.setName(registerInfo.getUserName());
        registeredInfo.setEmail(registerInfo.getEmail());
        registeredInfo.setPassword(registerInfo.getPassword());
        registeredInfo.setConfirmPassword(registerInfo.confirmpassword);

        AccountManager.getInstance(context).registerRequest(registeredInfo, new Response.Listener<UserDetails>()
        {
            @Override
            public void onResponse(UserDetails response)
            {
                // The reply is flattened into a JSON string for the listener: the X-Response-Code
                // header when present, then registration_id, or else auth_token with id, or else
                // both set to empty strings when the reply is null or has neither.
                JSONObject js = null;

                js = new JSONObject();
                // A JSONException from put is only printed; the listener still receives whatever
                // fields were added before it.
                try
                {
                    if (response != null && response.header.get("X-Response-Code") != null)
                    {
                        js.put("X-Response-Code", response.getHeaders().get("X-Response-Code"));
                    }
                    if (response != null && response.getUniqueRegistrationNumber() != null)
                    {
                        js.put("registration_id", response.getUniqueRegistrationNumber());
                    }
                    else if (response != null && response.getAuthToken() != null)
                    {
                        js.put("auth_token", response.getAuthToken());
                        // Appending "" stores the id as a JSON string, so an id of 42 is sent as
                        // "42".
                        js.put("id", response.getId() + "");
                    }
                    else
                    {
                        js.put("registration_id", "");
                        js.put("auth_token", "");
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // The success event is sent even when the reply was null, in which case it carries
                // the empty-string fields.
                if (mListener != null)
                    mListener.onUserLoginStatus(accountMgmtEvent.USER_REGISTERATION_SUCESS, js.toString());
            }
        }, (new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                try
                {
                    Log.d("ErrorResponse", "Registration error response =" + error);
                    // The raw error body becomes the failure reason; when no networkResponse
                    // reached the client, the NullPointerException falls to the catch and the
                    // reason is "Error without reason".
                    VolleyError reasonError = new VolleyError(new String(error.networkResponse.data));
                    // toString prefixes the body with the VolleyError class name, unlike the
                    // getMessage that userlogin passes on.
                    if (mListener != null)
                        mListener.onUserLoginStatus(accountMgmtEvent.USER_REGISTRATION_FAILURE, reasonError.toString());
                } catch (Exception e)
                {
                    e.printStackTrace();
                    if (mListener != null)
                        mListener.onUserLoginStatus(accountMgmtEvent.USER_REGISTRATION_FAILURE, "Error without reason");

                }
            }
        }));
    }

    public void userlogin(Context context, UserLoginInfo AuthInfo)
    {
        // Only the user name and password go into the Authentication request.
        Authentication authInfo = new Authentication(AuthInfo.getUserName(), AuthInfo.getPassword());
        AccountManager.getInstance(context).authenticationRequest(authInfo, new Response.Listener<AuthResponse>()
        {
            @Override
            public void onResponse(AuthResponse response)
            {
                if (mListener != null)
                {
                    // A status of 202 in the parsed reply is mapped to
                    // LOGIN_EMAIL_VERIFICATION_NOT_DONE, and the method returns so no success
                    // event follows.
                    if (response.getStatus() == 202)
                    {
                        mListener.onUserLoginStatus(accountMgmtEvent.LOGIN_EMAIL_VERIFICATION_NOT_DONE, response.toString());
                        return;
                    }
                    // Any other status counts as a successful login, and the reply's string form
                    // is sent with the event.
                    mListener.onUserLoginStatus(accountMgmtEvent.USER_LOGIN_SUCESS, response.toString());
                }
            }
        }, (new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                try
                {
                    // The reason is built before the status check, so a missing networkResponse
                    // throws here and ends in the generic failure in the catch.
                    VolleyError reasonError = new VolleyError(new String(error.networkResponse.data));
                    int errorMessage = error.networkResponse.statusCode;

                    Log.d("Login Response", "Status code  =" + errorMessage);

                    // 403 and 424 get their own events; every other status code is a plain login
                    // failure, and all three pass the error body as the message.
                    if (errorMessage == 403)
                    {
                        if (mListener != null)
                            mListener.onUserLoginStatus(accountMgmtEvent.USER_LOGIN_FORBIDDEN, reasonError.getMessage());
                    }
                    else if (errorMessage == 424)
                    {
                        if (mListener != null)
                            mListener.onUserLoginStatus(accountMgmtEvent.ACCOUNT_IS_USED_OTHER_APP, reasonError.getMessage());
                    }
                    else
                    {
                        if (mListener != null)
                            mListener.onUserLoginStatus(accountMgmtEvent.USER_LOGIN_FAILURE, reasonError.getMessage());
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    if (mListener != null)
                        mListener.onUserLoginStatus(accountMgmtEvent.USER_LOGIN_FAILURE, "Error without reason");
                }
            }
        }));
    }

    public void userLogout(final AccountMgrListener.UserLogoutListener listener)
    {
        SessionInfoManager sessionManager = SessionInfoManager.getInstance();
        // The logout request carries the tenant, application ID, token type and current auth token
        // from SessionInfoManager; fetchUserSessions and deleteUserSession assemble the same four
        // values.
        UserLoginSessions session = new UserLoginSessions(sessionManager.getAuthTenant(), sessionManager.getApplicationID(), sessionManager.getauthTokenType());
        session.setAuthToken(sessionManager.getAuthToken());
        // Results go to the listener given here, not to mListener, and the VolleyError is passed
        // through undecoded.
        AccountManager.getInstance(BaseContext.getBaseContext()).userLogoutRequest(session, new Response.Listener<UserReqStatusDetails>()
        {
            @Override
            public void onResponse(UserReqStatusDetails reqStatusDetails)
            {
                if (listener != null)
                    listener.onLogoutStatus(accountMgmtEvent.USER_LOGOUT_SUCCESS, reqStatusDetails);
            }
        }, (new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (listener != null)
                    listener.onErrorResponse(accountMgmtEvent.USER_LOGOUT_FAILURE, error);
            }
        }));
    }

    public void updateUserPassword(UserPasswordInfo userPass)
    {
        ForgetPassword forgotPass = new ForgetPassword();
        // Only the user name is sent, as the login of a ForgetPassword request; no password values
        // from userPass are used.
        forgotPass.setLogin(userPass.getUserName());

        AccountManager.getInstance(BaseContext.getBaseContext()).ForgetPasswordRequest(forgotPass, new Response.Listener<UserReqStatusDetails>()
        {
            @Override
            public void onResponse(UserReqStatusDetails reqStatusDetails)
            {
                if (mListener != null)
                    mListener.onUserLoginStatus(accountMgmtEvent.USER_FORGETPASSWORD_SUCCESS, reqStatusDetails.toString());
            }
        }, (new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (mListener != null)
                {
                    // The X-Response-Code header decides between the email-service-down event and
                    // a general failure; an error without that header, or without a network
                    // response, is also reported as a general failure.
                    if (error != null
                            && error.networkResponse != null
                            && error.networkResponse.headers != null
                            && error.networkResponse.headers.get("X-Response-Code") != null)
                    {
                        //checking X-Reponse-Error Code and diff it from other failure cases
                        if (error.networkResponse.headers.get("X-Response-Code").equals("001047"))
                        {
                            //001047 - email services are down.
                            mListener.onUserLoginStatus(accountMgmtEvent.USER_FORGETPASSWORD_FAILURE_EMAIL_SERVICE_DOWN, error.toString());
                            return;
                        }
                        else
                        {
                            mListener.onUserLoginStatus(accountMgmtEvent.USER_FORGETPASSWORD_FAILURE, error.toString());
                            return;
                        }
                    }
                    else
                    {
                        mListener.onUserLoginStatus(accountMgmtEvent.USER_FORGETPASSWORD_FAILURE, error.toString());
                    }
                }
            }
        }));
    }

    public void resetUserPassword(UserPasswordInfo resetUserPass)
    {
        // The ChangePassword request takes the access token plus the current, new and confirm
        // passwords from the same info type that updateUserPassword reads only the user name from.
        ChangePassword user = new ChangePassword(resetUserPass.getAccesstoken(), resetUserPass.getCurrpassword(), resetUserPass.getNewpassword(), resetUserPass.getConfirmpassword());
        AccountManager.getInstance(BaseContext.getBaseContext()).changePasswordRequest(user, new Response.Listener<UpdatedUserDetails>()
        {
            @Override
            public void onResponse(UpdatedUserDetails updatedUserDetails)
            {
                if (mListener != null)
                    mListener.onUserLoginStatus(accountMgmtEvent.USER_CHANGEPASSWORD_SUCCESS, updatedUserDetails.toString());
            }
        }, (new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                try
                {
                    // Same reason decoding as in registration: toString keeps the class-name
                    // prefix, and a missing networkResponse yields "Error without reason".
                    VolleyError reasonError = new VolleyError(new String(error.networkResponse.data));
                    if (mListener != null)
                        mListener.onUserLoginStatus(accountMgmtEvent.USER_CHANGEPASSSWORD_FAILURE, reasonError.toString());
                } catch (Exception e)
                {
                    e.printStackTrace();
                    if (mListener != null)
                        mListener.onUserLoginStatus(accountMgmtEvent.USER_CHANGEPASSSWORD_FAILURE, "Error without reason");

                }
            }
        }));
    }


    /**
     * accParam is sent unchanged whatever paramType is; paramType only picks which pair of events
     * reports the answer, and any value other than the two constants gives no callback.
     */
    public void isAccountExist(final int paramType, final String accParam)
    {
        AccountManager.getInstance(BaseContext.getBaseContext()).isAccountExist(accParam, new Response.Listener<UserExistResponse>()
        {
            @Override
            public void onResponse(UserExistResponse response)
            {
                HubbleLog.d("Response " + response);
                if (mListener != null)
                {
                    switch (paramType)
                    {
                        case USER_ACCOUNT_PARAM_NAME:
                            if (response.isExist())
                                mListener.onAccountExistStatus(accountMgmtEvent.USER_NAME_EXIST, accParam);
                            else
                                mListener.onAccountExistStatus(accountMgmtEvent.USER_NAME_NOT_EXIST, accParam);

                            break;
                        // For example, paramType 0x02 with isExist() true reports USER_EMAIL_EXIST
                        // carrying accParam.
                        case USER_ACCOUNT_PARAM_EMAIL:
                            if (response.isExist())
                                mListener.onAccountExistStatus(accountMgmtEvent.USER_EMAIL_EXIST, accParam);
                            else
                                mListener.onAccountExistStatus(accountMgmtEvent.USER_EMAIL_NOT_EXIST, accParam);

                            break;
                        default:

                            break;
                    }
                }

            }
        }, (new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (error != null)
                    HubbleLog.d(error.toString());

                if (mListener != null && error != null && error.networkResponse != null)
                {
                    // A 404 is taken as the account not existing and gives the same event as a
                    // negative reply; all other errors are only logged, and the listener is not
                    // called.
                    if (error.networkResponse.statusCode == 404)
                    {
                        switch (paramType)
                        {
                            case USER_ACCOUNT_PARAM_NAME:
                                mListener.onAccountExistStatus(accountMgmtEvent.USER_NAME_NOT_EXIST, accParam);
                                break;
                            case USER_ACCOUNT_PARAM_EMAIL:
                                mListener.onAccountExistStatus(accountMgmtEvent.USER_EMAIL_NOT_EXIST, accParam);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }));
    }

    void deregisterUser(UserRegInfo authInfo)
    {
    }

    public void fetchUserSessions(final AccountMgrListener.UserSessionsListener userSessionsListener)
    {
        SessionInfoManager sessionManager = SessionInfoManager.getInstance();
        UserLoginSessions session = new UserLoginSessions(sessionManager.getAuthTenant(), sessionManager.getApplicationID(), sessionManager.getauthTokenType());
        session.setAuthToken(sessionManager.getAuthToken());

        // Success goes to the listener passed in; on failure the error is only logged, so that
        // listener is not called.
        AccountManager.getInstance(BaseContext.getBaseContext()).getUserSessions(session, new Response.Listener<UserLoggedSessions>()
        {
            @Override
            public void onResponse(UserLoggedSessions response)
            {
                if (userSessionsListener != null)
                    userSessionsListener.onFetchUserSessions(accountMgmtEvent.USER_FETCH_SESSIONS_SUCCESS, response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.d("fetchUserSessions", "Erorr Info =" + error.toString());
            }
        });
    }

    public void renewLoginSession(final AccountMgrListener.RenewUserSessionsListener listener)
    {
        SessionInfoManager sessionManager = SessionInfoManager.getInstance();
        UserLoginSessions session = new UserLoginSessions(sessionManager.getAuthTenant(), sessionManager.getApplicationID(), sessionManager.getauthTokenType());
        // Renewal sends the stored refresh token instead of the auth token that the other session
        // calls send.
        session.setRefreshToken(sessionManager.getRefreshToken());

        AccountManager.getInstance(BaseContext.getBaseContext()).renewUserSession(session, new Response.Listener<UserActiveSessions>()
                {
                    @Override
                    public void onResponse(UserActiveSessions response)
                    {
                        if (listener != null)
                            listener.onUserSessionsRenewed(accountMgmtEvent.USER_RENEW_SESSION_SUCCESS, response);
                    }
                }, (new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (listener != null)
                            listener.onErrorResponse(accountMgmtEvent.USER_RENEW_SESSION_FAIL, error);
                    }
                }
        ));
    }

    public void deleteUserSession(String sessId, final AccountMgrListener.DeleteUserSessionListener listener)
    {
        // A null session id returns at once, with no request sent and no callback made.
        if (sessId == null)
            return;

        SessionInfoManager sessionManager = SessionInfoManager.getInstance();
        UserLoginSessions session = new UserLoginSessions(sessionManager.getAuthTenant(), sessionManager.getApplicationID(), sessionManager.getauthTokenType());
        session.setAuthToken(sessionManager.getAuthToken());

        // The id of the session to delete is passed separately from the session credentials used
        // to authorise the call.
        AccountManager.getInstance(BaseContext.getBaseContext()).deleteUserSession(session, sessId, new Response.Listener<UserReqStatusDetails>()
                {
                    @Override
                    public void onResponse(UserReqStatusDetails response)
                    {
                        if (listener != null)
                            listener.onUserSessionDeleted(accountMgmtEvent.USER_DELETE_SESSION_SUCCESS, response);
                    }
                }, (new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (listener != null)
                            listener.onErrorResponse(accountMgmtEvent.USER_DELETE_SESSION_FAIL, error);
                    }
                }
        ));
    }


    /**
     * Replaces any earlier listener; registration, login, password, existence and offer calls
     * report to it.
     */
    public void registerCallback(AccountMgrListener listener)
    {
        mListener = listener;
    }

    public void unRegisterCallback()
    {
        // Replies that arrive after this are dropped, because each handler reads mListener when it
        // runs.
        mListener = null;
    }

    public void getAvaialbleOffers(CheckOfferForUser checkOffers)
    {
        // Any successful reply is reported as USER_OFFER_AVAILABLE whatever its contents, and any
        // error as USER_OFFER_NOT_AVAILABLE with the raw VolleyError.
        AccountManager.getInstance(BaseContext.getBaseContext()).getOfferForUserRequest(checkOffers, new Response.Listener<CheckOffersForUserResponse>()
                {
                    @Override
                    public void onResponse(CheckOffersForUserResponse checkOffersForUserResponse)
                    {
                        if (mListener != null)
                            mListener.onCheckUserOfferStatus(accountMgmtEvent.USER_OFFER_AVAILABLE, checkOffersForUserResponse);
                    }
                }, (new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mListener != null)
                            mListener.onErrorResponse(accountMgmtEvent.USER_OFFER_NOT_AVAILABLE, error);
                    }
                }
        ));
    }
}
