/*
 * Collects the name, e-mail and password, checks them locally, then calls
 * AccountManagement.registerUser while the activity shows a progress dialog. The reply comes back
 * through the AccountMgrListener callbacks, which close the dialog. On success they store the
 * e-mail and password in AppConfig. If the reply carries a registration id, they store it and open
 * EmailConfirmationFragment, which later logs in with those stored values. Without an id, they
 * store the token and open the main screen. mContext is null after detach, and callbacks that
 * touch views or the activity check it first.
 */
package com.obbefen.registration.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.framework.service.account.AccountManagement;
import com.jalbebex.framework.service.account.AccountMgrListener;
import com.jalbebex.framework.service.account.UserRegInfo;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.CheckOffersForUserResponse;
import com.obbefen.registration.LaunchScreenActivity;
import com.syvalia.R;

import org.json.JSONObject;

/**
 * Sign-up screen, opened from the launch and login screens. It registers the account through
 * AccountManagement; an account that must verify its e-mail goes on to EmailConfirmationFragment,
 * one that is active at once into the app.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, AccountMgrListener {

    /** The rule LoginFragment names for passwords: 8 to 30, an upper-case letter and a digit. */
    private static final String PASSWORD_PATTERN = "^(?=.*[A-Z])(?=.*\\d)[A-Za-z\\d$@$!%*#?&]{8,30}$";
    /**
     * Must match the key EmailConfirmationFragment reads the registration id from and later
     * removes.
     */
    private static final String USER_UNIQUE_REGISTRATION_ID = "unique_registration_id";

    /**
     * The host activity, or null after onDetach. It is cast to LaunchScreenActivity for the dialog
     * and the screen changes.
     */
    private Context mContext;
    /**
     * Created and registered as listener on the first attach; registration replies reach
     * onUserLoginStatus through it.
     */
    private AccountManagement mAccountManagement;
    private EditText mUserNameET, mEmailET, mPasswordET, mConfirmPasswordET;
    private TextView mErrorTv;
    private final SecureConfig settings = HubbleApplication.AppConfig;

    public static Fragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (mAccountManagement == null) {
            mAccountManagement = new AccountManagement();
            mAccountManagement.registerCallback(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAccountManagement.unRegisterCallback();
        mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        mUserNameET = view.findViewById(R.id.et_register_username);
        mEmailET = view.findViewById(R.id.et_register_email);
        mPasswordET = view.findViewById(R.id.et_register_password);
        mConfirmPasswordET = view.findViewById(R.id.et_register_confirm_password);
        mErrorTv = view.findViewById(R.id.tv_register_error);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_register) {
            // Only the first broken rule is shown. An empty name with a bad e-mail shows just the
            // name message.
            String error = validate();
            if (error != null) {
                showError(error);
                return;
            }
            // Hides an earlier error before the new request is sent.
            mErrorTv.setVisibility(View.GONE);
            // Sends the trimmed values. The dialog shown next is closed in onUserLoginStatus or
            // onErrorResponse.
            mAccountManagement.registerUser(mContext, new UserRegInfo(text(mUserNameET), text(mEmailET),
                    text(mPasswordET), text(mConfirmPasswordET)));
            ((LaunchScreenActivity) mContext).displayProgressDialog();
        }
    }

    /** The first rule the input breaks, as the text to show, or null. */
    private String validate() {
        if (TextUtils.isEmpty(text(mUserNameET))) return getString(R.string.register_enter_user_name);
        if (!Patterns.EMAIL_ADDRESS.matcher(text(mEmailET)).matches()) return getString(R.string.register_enter_valid_email);
        // For example, "abcdefg1" fails because it has no upper-case letter. "Abcdefg1" passes: 8
        // characters, an upper-case letter and a digit.
        if (!text(mPasswordET).matches(PASSWORD_PATTERN)) return getString(R.string.register_password_rule);
        // Compared after trimming, so values that differ only in outer spaces count as equal.
        if (!text(mPasswordET).equals(text(mConfirmPasswordET))) return getString(R.string.register_password_mismatch);
        return null;
    }

    private static String text(EditText et) {
        // Leading and trailing spaces are dropped for validation, for the request and for the
        // values stored after success.
        return et.getText().toString().trim();
    }

    private void showError(String message) {
        mErrorTv.setText(message);
        mErrorTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserLoginStatus(accountMgmtEvent event, String response) {
        // The reply may come after the user has left this screen.
        if (mContext == null) return;
        ((LaunchScreenActivity) mContext).dismissDialog();
        // Any exception here, such as an unreadable body or a missing auth_token, shows the
        // generic failure text.
        try {
            if (event == accountMgmtEvent.USER_REGISTERATION_SUCESS) {
                JSONObject json = new JSONObject(response);
                // Stored so EmailConfirmationFragment can log in with them once the e-mail is
                // verified.
                settings.putString("string_PortalUsr", text(mEmailET));
                settings.putString("string_PortalPass", text(mPasswordET));
                // optString gives an empty string for a missing key, so an absent or empty id
                // takes the active-at-once path.
                if (!TextUtils.isEmpty(json.optString("registration_id"))) {
                    settings.putString(USER_UNIQUE_REGISTRATION_ID, json.getString("registration_id"));
                    ((LaunchScreenActivity) mContext).switchFragment(EmailConfirmationFragment.newInstance(true), false);
                } else {
                    // Active at once: signed in with the token the sign-up gave.
                    settings.putString("string_PortalToken", json.getString("auth_token"));
                    // Same key and value that EmailConfirmationFragment writes after its login.
                    settings.putString("string_PortalUsrId", text(mEmailET));
                    ((LaunchScreenActivity) mContext).startMainActivity(false, false);
                }
            } else if (event == accountMgmtEvent.USER_REGISTRATION_FAILURE) {
                // Other events are ignored here, and the dialog is already closed.
                showError(serverMessage(response));
            }
        } catch (Exception e) {
            showError(getString(R.string.register_failed));
        }
    }

    /** The server's "message" from an error text that ends in its JSON body, else the failure text. */
    private String serverMessage(String response) {
        // For example, "Error {\"message\":\"x\"}" has its first brace at index 6. The text from
        // there parses, and the result is "x".
        int brace = response == null ? -1 : response.indexOf('{');
        if (brace >= 0) {
            try {
                // A body with no "message" key throws, which is caught below and falls back to the
                // generic text.
                return new JSONObject(response.substring(brace)).getString("message");
            } catch (Exception ignored) {
            }
        }
        return getString(R.string.register_failed);
    }

    @Override
    public void onErrorResponse(accountMgmtEvent event, VolleyError error) {
        // The dialog is closed only while attached. showError below still runs, because its views
        // stay referenced.
        if (mContext != null) ((LaunchScreenActivity) mContext).dismissDialog();
        showError(getString(R.string.register_failed));
    }

    /**
     * Required by AccountMgrListener; sign-up does not use these events.
     */
    @Override
    public void onAccountExistStatus(accountMgmtEvent event, String status) {
    }

    @Override
    public void onCheckUserOfferStatus(accountMgmtEvent event, CheckOffersForUserResponse response) {
    }
}
