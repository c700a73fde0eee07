/*
 * Sends a password-reset request for the email address typed into a single field, then reports the
 * outcome. A tap on the send button hides the keyboard, checks connectivity and validates the
 * address. It then hands the address to AccountManagement and shows a blocking progress dialog.
 * The reply arrives asynchronously through the AccountMgrListener callbacks, and each of them
 * dismisses that dialog before showing a result. The AccountManagement callback is registered on
 * attach and unregistered on detach, so results reach this fragment only while it is attached;
 * after a success, acknowledging the message moves the user to the login screen.
 */
package com.obbefen.registration.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.framework.service.account.AccountManagement;
import com.jalbebex.framework.service.account.AccountMgrListener;
import com.jalbebex.framework.service.account.UserPasswordInfo;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.CheckOffersForUserResponse;
import com.jalbebex.registration.PublicDefine;
import com.obbefen.registration.LaunchScreenActivity;
import com.util.NetworkDetector;

import java.util.Arrays;

public class ForgetPasswordFragment extends Fragment implements View.OnClickListener, AccountMgrListener {
    private static final String TAG = ForgetPasswordFragment.class.getSimpleName();
    private Context mContext;
    /**
     * Shared application settings; the success path clears the "remember_pass" flag here.
     */
    private SecureConfig mSettings = HubbleApplication.AppConfig;
    /**
     * Delivers request results back to this fragment through the registered callback until
     * onDetach unregisters it.
     */
    private AccountManagement mAccountManagement;
    private EditText mLoginNameET;
    /**
     * Error label under the field. Focus hides it with GONE, while typing or a valid check hides
     * it with INVISIBLE, which keeps its space in the layout.
     */
    private TextView mUserNameErrTv;
    private ConstraintLayout mRootLayout;
    private ProgressDialog mProgressDialog;

    /**
     * Built in initialize from the attached context and queried on each send tap.
     */
    NetworkDetector networkDetector;

    public static Fragment newInstance() {
        Fragment fragment = new ForgetPasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Both onAttach overloads can run for one attachment, so the null check makes sure only
        // one instance is created and registered.
        if (mAccountManagement == null) {
            mAccountManagement = new AccountManagement();
            mAccountManagement.registerCallback(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        if (mAccountManagement == null) {
            mAccountManagement = new AccountManagement();
            mAccountManagement.registerCallback(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissDialog();
        // Stops result delivery before the context is cleared, because the callbacks build dialogs
        // from mContext.
        mAccountManagement.unRegisterCallback();
        this.mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_forgetpassword, container, false);
        initialize(rootView);
        return rootView;
    }

    private void initialize(View rootView) {
        // The snackbar anchor is looked up in the host activity's layout, not in this fragment's
        // view, and stays null when there is no activity.
        if (getActivity() != null)
            mRootLayout = getActivity().findViewById(R.id.root_view);
        mUserNameErrTv = rootView.findViewById(R.id.tv_email_error);
        mLoginNameET = rootView.findViewById(R.id.et_loginname);

        mLoginNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mUserNameErrTv.setVisibility(View.GONE);
                }
            }
        });

        mLoginNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears a visible error without collapsing its space.
                if (mUserNameErrTv.getVisibility() == View.VISIBLE) {
                    mUserNameErrTv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        rootView.findViewById(R.id.btn_send).setOnClickListener(this);

        // Needs mContext, which onAttach sets before onCreateView runs.
        networkDetector = new NetworkDetector(mContext);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mLoginNameET.getWindowToken(), 0);
                    }
                }

                // When offline, the user gets a snackbar and no request is sent.
                Boolean isInternetPresent = networkDetector.isConnectingToInternet();
                if (!isInternetPresent) {
                    PublicDefine.showSnackBar(mContext, true, mRootLayout, getResources().getString(R.string.enable_internet_connection),
                            null, null);
                    return;
                }

                // The request carries the raw field text, and the progress dialog stays up until a
                // callback dismisses it.
                if (validate()) {
                    UserPasswordInfo userPasswordInfo = new UserPasswordInfo();
                    userPasswordInfo.setUserName(mLoginNameET.getText().toString());
                    mAccountManagement.updateUserPassword(userPasswordInfo);
                    displayProgressDialog();
                }
                break;

        }
    }

    @Override
    public void onUserLoginStatus(AccountMgrListener.accountMgmtEvent accountMgmtEvent, String message) {
        dismissDialog();
        if (accountMgmtEvent == AccountMgrListener.accountMgmtEvent.USER_FORGETPASSWORD_SUCCESS) {
            try {
                // The remembered-password flag is cleared before the dialog is shown. An exception
                // from either step is only logged, and the user then sees no dialog.
                mSettings.putBoolean("remember_pass", false);
                showErrorDialog(getResources().getString(R.string.we_just_emailed_you_the_link_to_reset_your_password), true);
            } catch (Exception e) {
                Log.d(TAG, "auth token error = " + e);
            }
        } else if(accountMgmtEvent == AccountMgrListener.accountMgmtEvent.USER_FORGETPASSWORD_FAILURE_EMAIL_SERVICE_DOWN){
            showErrorDialog(getResources().getString(R.string.email_service_down), false);
        } else if (accountMgmtEvent == accountMgmtEvent.USER_FORGETPASSWORD_FAILURE) {
            showErrorDialog(getResources().getString(R.string.please_enter_emailid_and_try_again), false);
        }
    }

    @Override
    public void onErrorResponse(AccountMgrListener.accountMgmtEvent accountMgmtEvent, VolleyError volleyError) {
        // Any transport failure shows a generic snackbar. The status and raw body bytes are logged
        // only when a network response exists.
        dismissDialog();
        PublicDefine.showSnackBar(mContext, true, mRootLayout, getResources().getString(R.string.failed),
                null, null);
        if (volleyError != null && volleyError.networkResponse != null) {
            Log.d("Account Mgmt Error ", volleyError.networkResponse.toString());
            Log.d("Account Mgmt Error", Arrays.toString(volleyError.networkResponse.data));
        }
    }

    @Override
    public void onAccountExistStatus(AccountMgrListener.accountMgmtEvent accountMgmtEvent, String message) {

    }

    @Override
    public void onCheckUserOfferStatus(AccountMgrListener.accountMgmtEvent accountMgmtEvent, CheckOffersForUserResponse checkOffersForUserResponse) {

    }

    private void displayProgressDialog() {
        // A dialog still showing from an earlier tap is dismissed before the reference is
        // replaced, so no unreachable dialog stays on screen.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(mContext, R.style.CustomAlertDialogTheme);
        mProgressDialog.setMessage(getResources().getString(R.string.processing));
        // Not cancelable, so the user waits until a callback arrives.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private boolean validateEmail() {
        // The error label's visibility follows the same match result that the method returns.
        if (!Patterns.EMAIL_ADDRESS.matcher(mLoginNameET.getText().toString()).matches()) {
            mUserNameErrTv.setVisibility(View.VISIBLE);
        } else {
            mUserNameErrTv.setVisibility(View.INVISIBLE);
        }
        return Patterns.EMAIL_ADDRESS.matcher(mLoginNameET.getText().toString()).matches();
    }

    private boolean validate() {
        // Whitespace-only input counts as empty: "   " trims to length 0, shows the error and
        // skips the email check.
        if (mLoginNameET.getText().toString().trim().length() == 0) {
            mUserNameErrTv.setVisibility(View.VISIBLE);
            return false;
        }
        return validateEmail();
    }

    private void showErrorDialog(String message, boolean transition) {
        // Used for every outcome message; the transition flag decides whether pressing OK also
        // leaves this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setTitle(getResources().getString(R.string.resetting_password));
        // Not cancelable, so the back key cannot close it and only the OK button does.
        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (transition) {
                            // Replaces this screen with the login screen. A failed cast or switch
                            // is caught and logged, which leaves the user on this screen.
                            try {
                                ((LaunchScreenActivity) mContext).switchFragment(LoginFragment.newInstance(256), false);
                            } catch (Exception e) {
                                Log.d(TAG, "Auth token error=" + e);
                            }
                        }
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
