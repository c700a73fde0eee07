/*
 * Lets a user whose account awaits e-mail verification send the mail again or check activation,
 * and then finishes the login. Both buttons read the registration id that RegisterFragment stored
 * in AppConfig. The check button calls AccountManager.isAccountActive, and its success callback
 * logs in through mAccountManagement with the e-mail and password stored under string_PortalUsr
 * and string_PortalPass. The login result comes back through the AccountMgrListener callbacks,
 * which are registered in onAttach and unregistered in onDetach. mContext is null once the
 * fragment is detached, and each asynchronous path checks it before it touches views or the
 * activity.
 */
package com.obbefen.registration.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.framework.networkinterface.user.AccountManager;
import com.jalbebex.framework.service.account.AccountManagement;
import com.jalbebex.framework.service.account.AccountMgrListener;
import com.jalbebex.framework.service.account.UserLoginInfo;
import com.jalbebex.framework.service.cloudclient.user.pojo.request.ResendVerificationEmail;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.AuthResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.CheckOffersForUserResponse;
import com.obbefen.registration.LaunchScreenActivity;
import com.syvalia.R;

/**
 * Shown after sign-up, or after a login whose e-mail is not verified yet. It sends the
 * verification mail again on request and checks whether the account is activated; once it is,
 * it logs in with the stored name and password and opens VerifiedEmailFragment.
 */
public class EmailConfirmationFragment extends Fragment implements View.OnClickListener, AccountMgrListener {

    /**
     * Argument key for the flag given to newInstance. It is read once in onCreateView to pick the
     * message text.
     */
    private static final String FROM_SIGN_UP = "from_sign_up";
    /**
     * Must match the key RegisterFragment writes the server's registration id under. A successful
     * login here removes it.
     */
    private static final String USER_UNIQUE_REGISTRATION_ID = "unique_registration_id";
    /**
     * Settings key that is given the user's e-mail after login; RegisterFragment writes the same
     * literal when the account is active at once.
     */
    private static final String USER_ID = "string_PortalUsrId";

    /**
     * The host activity, set in onAttach and nulled in onDetach. Callbacks treat null as
     * "detached, do nothing", and the code casts it to LaunchScreenActivity, so that activity must
     * host this fragment.
     */
    private Context mContext;
    /**
     * Created and registered as listener on the first attach only. Login results for this fragment
     * arrive through it.
     */
    private AccountManagement mAccountManagement;
    private TextView mStatusTv;
    /**
     * The app-wide store shared with RegisterFragment and StartActivity. StartActivity reads the
     * token written here to choose the first screen.
     */
    private final SecureConfig settings = HubbleApplication.AppConfig;

    /** fromSignUp: the mail was just sent by the sign-up, rather than a login finding it unverified. */
    public static Fragment newInstance(boolean fromSignUp) {
        Fragment fragment = new EmailConfirmationFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_SIGN_UP, fromSignUp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The null check keeps a second attach of the same instance from building another
        // AccountManagement.
        if (mAccountManagement == null) {
            mAccountManagement = new AccountManagement();
            mAccountManagement.registerCallback(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Relies on onAttach having run first, which creates mAccountManagement.
        mAccountManagement.unRegisterCallback();
        mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_confirmation, container, false);
        // Missing arguments count as false, so the "pending" message is shown.
        boolean fromSignUp = getArguments() != null && getArguments().getBoolean(FROM_SIGN_UP);
        ((TextView) view.findViewById(R.id.tv_email_confirmation_message)).setText(getString(
                fromSignUp ? R.string.verification_email_sent : R.string.verification_email_pending,
                settings.getString("string_PortalUsr", "")));
        mStatusTv = view.findViewById(R.id.tv_email_confirmation_status);
        view.findViewById(R.id.btn_resend_email).setOnClickListener(this);
        view.findViewById(R.id.btn_email_verified_check).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Null when nothing was stored; it is passed to the server calls as is.
        String registrationId = settings.getString(USER_UNIQUE_REGISTRATION_ID, null);
        AccountManager accountManager = AccountManager.getInstance(mContext.getApplicationContext());
        if (v.getId() == R.id.btn_resend_email) {
            accountManager.resendVerificationEmail(new ResendVerificationEmail(registrationId),
                    details -> showStatus(R.string.verification_email_resent),
                    error -> showStatus(R.string.verification_email_resend_failed));
        } else if (v.getId() == R.id.btn_email_verified_check) {
            // Any success reply starts the login, and the status value is not read. An error reply
            // only shows the "not verified yet" text.
            accountManager.isAccountActive(registrationId, status -> {
                // The reply can arrive after the user has left this screen.
                if (mContext == null) return;
                UserLoginInfo loginInfo = new UserLoginInfo();
                loginInfo.setUserName(settings.getString("string_PortalUsr", null));
                loginInfo.setPassword(settings.getString("string_PortalPass", null));
                // The outcome arrives later in onUserLoginStatus or onErrorResponse.
                mAccountManagement.userlogin(mContext, loginInfo);
            }, error -> showStatus(R.string.email_not_verified_yet));
        }
    }

    private void showStatus(int text) {
        // Lets the network callbacks call this after detach without touching a dead view.
        if (mContext == null) return;
        mStatusTv.setText(text);
        mStatusTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserLoginStatus(accountMgmtEvent event, String response) {
        if (mContext == null) return;
        if (event == accountMgmtEvent.USER_LOGIN_SUCESS) {
            // The login reply body is JSON holding the auth token.
            AuthResponse.AuthenticationResponse auth = new Gson().fromJson(response, AuthResponse.AuthenticationResponse.class);
            String email = settings.getString("string_PortalUsr", "");
            // With a token stored, StartActivity opens the main screen on later launches. The
            // registration id is dropped because verification is complete.
            settings.putString("string_PortalToken", auth.getAuthToken());
            settings.putString(USER_ID, email);
            settings.remove(USER_UNIQUE_REGISTRATION_ID);
            ((LaunchScreenActivity) mContext).switchFragment(VerifiedEmailFragment.newInstance(false, false), false);
        } else if (event == accountMgmtEvent.LOGIN_EMAIL_VERIFICATION_NOT_DONE) {
            // The server still reports the e-mail as unverified, so the user stays on this screen
            // to retry.
            showStatus(R.string.email_not_verified_yet);
        } else {
            showStatus(R.string.login_fail_please_try_again);
        }
    }

    /**
     * Transport-level failures of the login request get the same text as a refused login.
     */
    @Override
    public void onErrorResponse(accountMgmtEvent event, VolleyError error) {
        showStatus(R.string.login_fail_please_try_again);
    }

    /**
     * Required by AccountMgrListener; this screen makes no such requests.
     */
    @Override
    public void onAccountExistStatus(accountMgmtEvent event, String status) {
    }

    @Override
    public void onCheckUserOfferStatus(accountMgmtEvent event, CheckOffersForUserResponse response) {
    }
}
