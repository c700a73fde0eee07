/*
 * Runs the sign-in screen: it reads a username and password, checks that neither is blank, can
 * warn first about mobile data use, and hands the credentials to an AccountManagement instance,
 * whose answer comes back through the AccountMgrListener callbacks. On success it compares the
 * typed name with the stored account and wipes local per-user data when it belongs to someone
 * else. It then either moves to email confirmation or stores the token and credentials, sets up
 * the device singleton, fetches the device list, opens the main activity and finishes the host.
 * The isLoginInProgress flag links proceedWithLogin to dismissDialog so only one request is
 * pending at a time. Several paths cast the context to LaunchScreenActivity, so the fragment must
 * be hosted there.
 */
package com.obbefen.registration.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.gson.Gson;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.analytics.HubbleCrashlytics;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.imagetracker.viewmodel.ImageTrackerViewModel;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.devcomm.Device;
import com.jalbebex.framework.networkinterface.app.AppManager;
import com.jalbebex.framework.service.account.AccountManagement;
import com.jalbebex.framework.service.account.AccountMgrListener;
import com.jalbebex.framework.service.account.UserLoginInfo;
import com.jalbebex.framework.service.cloudclient.currency.pojo.response.CountryDetails;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.AuthResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.CheckOffersForUserResponse;
import com.jalbebex.framework.service.security.SecurityService;
import com.jalbebex.framework.sleepace.model.local.LocalHistoryManager;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.ui.EventSharedpref;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.obbefen.registration.LaunchScreenActivity;
import com.calrizo.syvalia.ui.MainActivity;
import com.util.CommonUtil;
import com.util.MobileDatausageWarningDialog;
import com.util.NetworkDetector;
import com.util.SettingsPrefUtils;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and as the account callback sink; onAttach
 * registers it with its own AccountManagement instance and onDetach unregisters it.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, AccountMgrListener {

    private static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * The warning dialog needs the count to exceed this value: the count rises on
     * USER_LOGIN_FAILURE and on unknown statuses, so it first appears when OK is pressed on the
     * fourth counted failure's dialog (4 > 3).
     */
    private static final int MAX_LOGIN_ERROR_ALLOWED = 3;
    /**
     * Compared as a string against the "status" field of the failure JSON, not as an HTTP code
     * object.
     */
    private static final String LOGIN_FAIL = "401";

    /**
     * Argument key for the launch source; onCreateView reads it back with 256 as the fallback.
     */
    private static final String SOURCE = "source";
    private static final String USER_UNIQUE_REGISTRATION_ID = "unique_registration_id";
    private static final String PASSWORD_PATTERN = "^(?=.*[A-Z])(?=.*\\d)[A-Za-z\\d$@$!%*#?&]{8,30}$";

    /**
     * Set in onAttach and nulled in onDetach; the navigation, progress and dialog calls cast it to
     * LaunchScreenActivity.
     */
    private Context mContext;
    private AccountManagement mAccountManagement;
    private AlertDialog mAlertDialog;
    private EditText mLoginET, mPasswordET;// user login view
    private LinearLayout mRememberMeLayout;
    private SwitchCompat mRememberMeSwitch;
    private TextView mUserNameErrTv, mUserPasswordErrTv, mShowPasswordTv;
    private NetworkDetector mNetworkDetector;
    private ConstraintLayout mRootLayout;
    private String email;
    private static final String USER_ID = "string_PortalUsrId";

    private boolean isPasswordClicked;
    /**
     * Shared application config: read to prefill remembered credentials and written with the
     * token, user keys and defaults after a successful login.
     */
    private SecureConfig settings = HubbleApplication.AppConfig;
    /**
     * Counts failed attempts since the last success; a successful status resets it to 0.
     */
    private int mLoginErrorCount = 0;
    /**
     * Set by proceedWithLogin and cleared only inside dismissDialog, so every result path must
     * reach dismissDialog or later taps on Login are ignored.
     */
    private boolean isLoginInProgress = false;
    private Disposable disposable;
    /**
     * Set at the end of initialize, so the durations sent with login analytics run from view
     * creation, not from the moment Login was tapped.
     */
    private long mLoginStartTime = 0;
    /**
     * Replaced from the fragment arguments in onCreateView; launchMainScreen skips starting
     * MainActivity when it equals 258.
     */
    private int mSource = 256;

    /**
     * Executor that posts each task to the main looper; it is passed to Futures.addCallback so the
     * device-update callbacks run on the main thread.
     */
    private Executor mResponsePoster;
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Stores the source in the arguments bundle, so the fragment framework keeps it when it
     * recreates the fragment.
     */
    public static Fragment newInstance(int source) {
        Fragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt(SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Both onAttach overloads can run for one attach, so the null check keeps a single
        // AccountManagement and a single callback registration.
        if (mAccountManagement == null){
            mAccountManagement = new AccountManagement();
            mAccountManagement.registerCallback(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        if (mAccountManagement == null){
            mAccountManagement = new AccountManagement();
            mAccountManagement.registerCallback(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this the account manager no longer calls back here, and mContext becomes null,
        // which the background paths check before use.
        mAccountManagement.unRegisterCallback();
        mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_login, container, false);
        initialize(view);

        // Created after initialize; only checkCameraAvailability uses it, which runs after a
        // successful login.
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainThreadHandler.post(command);
            }
        };

        // Without arguments mSource keeps its initial 256.
        if (getArguments() != null)
            mSource = getArguments().getInt(SOURCE, 256);
        return view;
    }

    private void initialize(View view) {

        // The snackbar anchor is looked up in the host activity's layout rather than in this view,
        // and stays null without an activity.
        if (getActivity() != null)
            mRootLayout = (ConstraintLayout) getActivity().findViewById(R.id.root_view);

        // Starts a background country lookup only when no country is cached.
        getCountry();

        mLoginET = (EditText) view.findViewById(R.id.et_loginname);
        mPasswordET = (EditText) view.findViewById(R.id.et_login_password);

        Button loginBtn = (Button) view.findViewById(R.id.btn_login_btn);
        loginBtn.setOnClickListener(this);

        mUserNameErrTv = (TextView) view.findViewById(R.id.tv_email_error);
        mUserPasswordErrTv = (TextView) view.findViewById(R.id.tv_password_error);

        mShowPasswordTv = (TextView) view.findViewById(R.id.tv_showpassword);
        mShowPasswordTv.setOnClickListener(this);

        TextView signUpTv = (TextView) view.findViewById(R.id.tv_signup);
        signUpTv.setOnClickListener(this);

        TextView forgotPasswordTv = (TextView) view.findViewById(R.id.tv_forgetpassword);
        forgotPasswordTv.setOnClickListener(this);

        mRememberMeSwitch = (SwitchCompat) view.findViewById(R.id.remember_me_switch);
        mRememberMeLayout = (LinearLayout) view.findViewById(R.id.remember_me_layout);

        // Resets the show/hide toggle together with the newly inflated password field.
        isPasswordClicked = false;
        mNetworkDetector = new NetworkDetector(mContext);

        // With remember_pass set, both fields are filled from stored values and the switch is
        // shown fully opaque and enabled.
        if (settings.getBoolean("remember_pass", false)) {
            mLoginET.setText(settings.getString("string_Login_Id", ""));
            mPasswordET.setText(settings.getString("string_PortalPass", ""));
            mRememberMeLayout.setAlpha(1);
            mRememberMeSwitch.setChecked(true);
            mRememberMeSwitch.setEnabled(true);
        } else {
            // The switch starts checked in both branches, so a successful login saves the
            // credentials unless the user turns it off; these setChecked calls come before the
            // listener below is attached, so they write nothing.
            mRememberMeSwitch.setChecked(true);
        }

        // Focus hides the error with GONE, which frees its space, while typing below uses
        // INVISIBLE, which keeps the layout height.
        mLoginET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mUserNameErrTv.setVisibility(View.GONE);
                }
            }
        });

        mLoginET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mUserNameErrTv.getVisibility() == View.VISIBLE) {
                    mUserNameErrTv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only when both fields are empty is the switch unchecked, which through the
                // listener below also clears remember_pass; with one field empty nothing changes,
                // and with both filled the switch is made usable.
                if (TextUtils.isEmpty(mLoginET.getText()) || TextUtils.isEmpty(mPasswordET.getText())) {
                    if(TextUtils.isEmpty(mLoginET.getText()) && TextUtils.isEmpty(mPasswordET.getText())){
                        mRememberMeSwitch.setChecked(false);
                    }
                } else {
                    mRememberMeLayout.setAlpha(1);
                    mRememberMeSwitch.setEnabled(true);
                }
            }
        });

        mPasswordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mUserPasswordErrTv.setVisibility(View.GONE);
                }

            }
        });

        // Runs the same both-fields check as the login field, so an edit in either field
        // re-evaluates the remember-me switch.
        mPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mUserPasswordErrTv.getVisibility() == View.VISIBLE)
                    mUserPasswordErrTv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mLoginET.getText()) || TextUtils.isEmpty(mPasswordET.getText())) {
                    if(TextUtils.isEmpty(mLoginET.getText()) && TextUtils.isEmpty(mPasswordET.getText())){
                        mRememberMeSwitch.setChecked(false);
                    }
                } else {
                    mRememberMeLayout.setAlpha(1);
                    mRememberMeSwitch.setEnabled(true);
                }
            }
        });

        // Unchecking clears remember_pass at once, while checking writes nothing; true is stored
        // only after a successful login with the switch on.
        mRememberMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)
                    settings.putBoolean("remember_pass", false);
            }
        });
        mLoginStartTime = System.currentTimeMillis();

    }

    /**
     * Fetches the country code once per install: when the SDK store has no "Country", AppManager
     * is asked on a background thread and the code is cached on response; errors are ignored, so
     * the next view creation tries again.
     */
    private void getCountry() {
        String country = SDKSharedPreferenceHelper.getInstance().getString("Country", null);

        if (country == null) {
            AsyncPackage.doInBackground(new Runnable() {
                @Override
                public void run() {

                    // The background task may run after detach, when mContext is already null.
                    if (mContext != null) {
                        AppManager manager = AppManager.getInstance(mContext.getApplicationContext());
                        manager.getCountryDetails(new Response.Listener<CountryDetails>() {
                            @Override
                            public void onResponse(CountryDetails countryDetails) {
                                if (countryDetails != null) {
                                    SDKSharedPreferenceHelper.getInstance().putString("Country", countryDetails.getCountryCode());
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                    }

                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_btn:

                // Hides the keyboard before any dialog or snackbar appears.
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mPasswordET.getWindowToken(), 0);
                    }
                }

                // The statement governed by this check is the whole mobile-data if/else that
                // follows, and the else further down pairs with this connectivity check, so
                // offline taps only show the snackbar.
                if (Boolean.valueOf(mNetworkDetector.isConnectingToInternet()))

                    /**
                     * below code warns the user about data usage
                     * when connected over mobile data
                     **/
                    if (CommonUtil.isMobileDataConnected(mContext.getApplicationContext())) {
                        // The warning appears only while the user has not opted out; Cancel does
                        // nothing, so no login is attempted.
                        if (!CommonUtil.getSettingInfo(mContext.getApplicationContext(), "login_do_not_show_mobile_data_warning")) {
                            MobileDatausageWarningDialog mobileDatausageWarningDialog = new MobileDatausageWarningDialog(getActivity(),
                                    new MobileDatausageWarningDialog.MobileDatausageWarningOptionsListener() {
                                        @Override
                                        public void onWarningYes() {
                                            proceedWithLogin();
                                        }

                                        @Override
                                        public void onWarningYesAndDoNotAsk() {
                                            // Saves the opt-out before logging in, so later taps
                                            // on mobile data go straight to proceedWithLogin.
                                            CommonUtil.setSettingInfo(mContext.getApplicationContext(), "login_do_not_show_mobile_data_warning", true);
                                            proceedWithLogin();
                                        }

                                        @Override
                                        public void onWarningCancel() {

                                        }
                                    });

                            mobileDatausageWarningDialog.show();
                        }
                        /* if mobile data usage alert is not to be shown again*/
                        else {
                            proceedWithLogin();
                        }
                    }
                    /* if user is not on mobile data*/
                    else {
                        proceedWithLogin();
                    }
                else {
                    PublicDefine.showSnackBar(mContext, true, mRootLayout, getResources().getString(R.string.enable_internet_connection), null, null);
                }
                break;
            case R.id.tv_forgetpassword:
                ((LaunchScreenActivity) mContext).switchFragment(ForgetPasswordFragment.newInstance(), true);
                break;
            case R.id.tv_showpassword:
                // HideReturnsTransformationMethod shows the password as plain text, and
                // PasswordTransformationMethod masks it again; the label flips to match.
                if (!isPasswordClicked) {
                    mPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isPasswordClicked = true;
                    mShowPasswordTv.setText(R.string.hide);
                } else {
                    mPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isPasswordClicked = false;
                    mShowPasswordTv.setText(R.string.show);
                }
                // Puts the cursor back at the end of the text after the transformation is swapped.
                mPasswordET.setSelection(mPasswordET.getText().toString().length());
                break;
            case R.id.tv_signup:
                ((LaunchScreenActivity) mContext).switchFragment(RegisterFragment.newInstance(), false);
                break;
            default:
                break;
        }
    }

    /**
     * Validation runs first so the field errors show even while a request is pending; the progress
     * dialog opens after the request is sent, and the answer arrives in onUserLoginStatus or
     * onErrorResponse.
     */
    private void proceedWithLogin() {
        if (validate() && !isLoginInProgress) {

            isLoginInProgress = true;
            UserLoginInfo loginInfo = new UserLoginInfo();
            loginInfo.setUserName(mLoginET.getText().toString());
            loginInfo.setPassword(mPasswordET.getText().toString());
            mAccountManagement.userlogin(mContext, loginInfo);
            displayProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "SignIn");
    }

    @Override
    public void onUserLoginStatus(accountMgmtEvent status, String response) {

        String username = mLoginET.getText().toString();
        // Sorts the typed name into email or plain username for the analytics event id only; the
        // login call sends it unchanged either way.
        boolean isEmailId = Patterns.EMAIL_ADDRESS.matcher(username).matches();

        // An unverified email goes through the same user-switch check and token parsing as a full
        // success.
        if (status == accountMgmtEvent.USER_LOGIN_SUCESS || status == accountMgmtEvent.LOGIN_EMAIL_VERIFICATION_NOT_DONE) {

            mLoginErrorCount = 0;
            email = username;
            String perviousPortalUserName = settings.getString("string_PortalUsr", "");
            String previousPortalUserId = settings.getString(USER_ID, "");
            // Read before any settings.clear below, so the normal success path can write the
            // server URL back after a user switch.
            String serverUrl = settings.getString("string_ServerUrl", null);

            if (!TextUtils.isEmpty(perviousPortalUserName) && !TextUtils.isEmpty(previousPortalUserId)) {
                if (!email.equalsIgnoreCase(perviousPortalUserName) && !email.equalsIgnoreCase(previousPortalUserId)) {
                    settings.clear();
                    if (mContext != null) {
                        // History deletion runs on its own thread while the remaining stores are
                        // cleared here.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LocalHistoryManager localHistoryManager = LocalHistoryManager.getInstance(mContext);
                                localHistoryManager.deleteAllHistory();
                            }
                        }).start();
                        SDKSharedPreferenceHelper.getInstance().putBoolean("app_log_out", false);
                        CommonUtil.clearSettingSharedPref(mContext);
                        EventSharedpref.clearEventSharedPref(mContext);
                        SharedPrefUtil.getInstance().clear();

                        // The view model is scoped to the host activity; if the database is
                        // corrupt, deleteAll throws and the database is dropped instead.
                        BabyProfileViewModel babyProfileViewModel = ViewModelProviders.of((AppCompatActivity) mContext).get(BabyProfileViewModel.class);
                        try {
                            babyProfileViewModel.deleteAll();
                        }catch (SQLiteDatabaseCorruptException e){
                            Log.d(TAG,"testDB SQLiteDatabaseCorruptException");
                            babyProfileViewModel.dropDataBase();
                        }
                        ImageTrackerViewModel imageTrackerViewModel = ViewModelProviders.of((AppCompatActivity) mContext).get(ImageTrackerViewModel.class);
                        try {
                            imageTrackerViewModel.deleteAll();
                        }catch (SQLiteDatabaseCorruptException e){
                            Log.d(TAG,"testDB SQLiteDatabaseCorruptException");
                            babyProfileViewModel.dropDataBase();
                        }
                        // Removes the per-user tracker and image-sync keys from the SDK preference
                        // store one by one.
                        SDKSharedPreferenceHelper.getInstance().remove("userid_tracker");
                        SDKSharedPreferenceHelper.getInstance().remove("selected_profile");
                        SDKSharedPreferenceHelper.getInstance().remove("unit_pref");
                        SDKSharedPreferenceHelper.getInstance().remove("baby_sync_time");
                        SDKSharedPreferenceHelper.getInstance().remove("tracker_profile_id");
                        SDKSharedPreferenceHelper.getInstance().remove("tracker_profile_id_feeding");
                        SDKSharedPreferenceHelper.getInstance().remove("image_tracker_detail");
                        SDKSharedPreferenceHelper.getInstance().remove("image_last_sync_timehubble_baby_sleep_tracker");
                        SDKSharedPreferenceHelper.getInstance().remove("image_last_sync_timehubble_baby_growth_tracker");
                        SDKSharedPreferenceHelper.getInstance().remove("image_last_sync_timehubble_baby_feeding_tracker");
                        SDKSharedPreferenceHelper.getInstance().remove("image_last_sync_timehubble_baby_diaper_tracker");
                    }
                    if (mContext != null) {
                        ((LaunchScreenActivity) mContext).newUserAttemptLoginIn();
                    }
                    // The option defaults are set again after the wipe, since settings.clear
                    // removed them.
                    setDefaultValuesForOptions();
                }
            } else {
                setDefaultValuesForOptions();
            }

            // Reports a success (last argument 1) with the time since view creation, under an
            // event id chosen by whether the name was an email.
            if (isEmailId) {
                HubbleApplication.getAnalyticsManager().trackLoginEvent(1211L, System.currentTimeMillis() - mLoginStartTime, 1);
            } else {
                HubbleApplication.getAnalyticsManager().trackLoginEvent(1210L, System.currentTimeMillis() - mLoginStartTime, 1);
            }

            try {
                Gson gson = new Gson();
                // A malformed or empty body makes parsing or the getters below throw; the catch
                // only dismisses the progress, so the user stays on this screen.
                AuthResponse.AuthenticationResponse authResponse = gson.fromJson(response, AuthResponse.AuthenticationResponse.class);
                String authKey = authResponse.getAuthToken();
                String registratorID = authResponse.getUniqueRegistrationID();

                // A registration id longer than 6 characters, or an unverified email, leads to the
                // confirmation screen: for example "1234567" (7) goes there, while null or
                // "123456" takes the main path.
                if ((registratorID != null && registratorID.length() > 6) || status == accountMgmtEvent.LOGIN_EMAIL_VERIFICATION_NOT_DONE) {
                    dismissDialog();
                    settings.putString("string_PortalUsr", email);
                    settings.putString("string_PortalPass",mPasswordET.getText().toString());
                    settings.putString(USER_UNIQUE_REGISTRATION_ID, registratorID);
                    ((LaunchScreenActivity) mContext).switchFragment(EmailConfirmationFragment.newInstance(false), false);
                } else {
                    // Main success path; the progress dialog stays open until launchMainScreen
                    // dismisses it.
                    SettingsPrefUtils.SHOULD_READ_SETTINGS = true;

                    // Restores the server URL read earlier, which a user switch may have cleared.
                    if(serverUrl != null)
                        settings.putString("string_ServerUrl", serverUrl);

                    // Saves the login name and password only while the switch is on; otherwise any
                    // earlier saved values are left as they are.
                    if (mRememberMeSwitch.isChecked()) {
                        settings.putBoolean("remember_pass", true);
                        settings.putString("string_Login_Id", mLoginET.getText().toString());
                        settings.putString("string_PortalPass", mPasswordET.getText().toString());
                    }

                    // The temp id, user id and user name keys all hold the typed name.
                    settings.putString("string_TempId", email);
                    settings.putString("string_PortalToken", authKey);
                    settings.putString(USER_ID, email);
                    settings.putString("string_PortalUsr", email);


                    SecurityService securityService = new SecurityService();

                    // A rooted phone only triggers a notice; login goes on.
                    if (securityService.isPhoneRooted()) {
                        PublicDefine.showSnackBar(mContext, false, mRootLayout, getResources().getString(R.string.phone_is_rooted), null, null);
                    }
                    CRMEventManager.getInstance().updateUserDetails(authResponse.getEmail(),
                            authResponse.getUUID(), authResponse.getName());
                    HubbleCrashlytics.getInstance().setUserId(authResponse.getUUID());
                    settings.remove("string_TempPass");
                    // Starts the device lookup, whose callbacks open the main screen.
                    checkCameraAvailability(authKey);
                    CRMEventManager.getInstance().trackLoginEvent("hubble");
                    PublicDefine.showSnackBar(mContext, false, mRootLayout, getResources().getString(R.string.login_successful), null, null);
                }
            } catch (Exception ex) {
                dismissDialog();
                Log.d("Exception", "Authtoken error=" + ex);
            }
        } else if (status == accountMgmtEvent.ACCOUNT_IS_USED_OTHER_APP) {
            // Account-in-use and blocked errors pass isBlocked true, so their dialog never
            // escalates to the warning, and they do not raise the error count.
            dismissDialog();
            showErrorDialog(getResources().getString(R.string.hubble_login_account_error), true);
        } else if (status == accountMgmtEvent.USER_LOGIN_FORBIDDEN) {
            dismissDialog();
            HubbleApplication.getAnalyticsManager().trackActionEvent("account_blocked");
            showErrorDialog(getResources().getString(R.string.account_blocked), true);
        } else if (status == accountMgmtEvent.USER_LOGIN_FAILURE) {
            dismissDialog();
            mLoginErrorCount += 1;
            if (isEmailId) {
                // Same event ids as on success, with 0 marking the failure.
                HubbleApplication.getAnalyticsManager().trackLoginEvent(1211L, System.currentTimeMillis() - mLoginStartTime, 0);
            } else {
                HubbleApplication.getAnalyticsManager().trackLoginEvent(1210L, System.currentTimeMillis() - mLoginStartTime, 0);
            }
            try {
                // With status "401", a message containing AUTHENTICATION_FAILED or an empty
                // message gives the localized invalid-credentials text, any other message is shown
                // as sent, and any other status also gives invalid credentials; a missing key or
                // unparsable body throws JSONException and shows the retry text.
                JSONObject jsonObject = new JSONObject(response);
                String errorStatus = jsonObject.getString("status");
                String errorMessage = jsonObject.getString("message");
                if (errorStatus.equals(LOGIN_FAIL)) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        if (errorMessage.contains("AUTHENTICATION_FAILED")) {
                            showErrorDialog(getResources().getString(R.string.login_fail_invalid_credentials));
                        } else {
                            showErrorDialog(errorMessage);
                        }
                    } else {
                        showErrorDialog(getResources().getString(R.string.login_fail_invalid_credentials));
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.login_fail_invalid_credentials));
                }
            } catch (JSONException e) {
                showErrorDialog(getResources().getString(R.string.login_fail_please_try_again));
                e.printStackTrace();
            }
        } else {
            // Any other status counts as a failure and shows the generic retry message.
            dismissDialog();
            mLoginErrorCount += 1;
            showErrorDialog(getResources().getString(R.string.login_fail_please_try_again));
        }
    }

    /**
     * These account events are not used on this screen.
     */
    @Override
    public void onAccountExistStatus(accountMgmtEvent event, String response) {
    }

    @Override
    public void onCheckUserOfferStatus(accountMgmtEvent event, CheckOffersForUserResponse response) {
    }

    /**
     * Resets notification, do-not-disturb, showcase, P2P, debug and unit options; it runs after a
     * user switch and when no previous user is stored, but not when the same user signs in again.
     */
    private void setDefaultValuesForOptions() {
        settings.putInt("int_tempUnit", 0);
        settings.putBoolean("bool_notify_by_sound", true);
        settings.putBoolean("bool_notify_by_vibrate", true);
        settings.putBoolean("bool_notify_on_call", true);
        settings.putBoolean("should_video_view_timeout", true);
        settings.putBoolean("is_do_not_disturb_enable", false);
        settings.putLong("do_not_disturb_remaining_time", 0);
        settings.putLong("time_do_not_disturb_expired", 0);
        settings.putBoolean("ShowcasePullToRefreshEventLog", false);
        settings.putBoolean("ShowcaseSwipeRightToDelete", false);
        settings.putBoolean("ShowcaseCameraView", false);
        settings.putBoolean("ShowcasePullToRefreshCameraList", false);
        settings.putBoolean("ShowcaseCameraDetails", false);
        settings.putBoolean("boolean_is_remote_p2p_enabled", true);
        settings.putLong("long_last_p2p_try", -1);
        settings.putBoolean("debug_enabled", false);
        settings.putBoolean("debug_use_dev_ota", false);
        settings.putBoolean("bool_dont_ask_me_again", false);
        settings.putInt("int_time_format_unit", 0);
    }

    /**
     * Delegates to the host; skipped when detached.
     */
    private void displayProgressDialog() {
        if (mContext != null) {
            ((LaunchScreenActivity) mContext).displayProgressDialog();
        }
    }

    /**
     * The in-progress flag is cleared even when the fragment is detached, while the host's
     * progress dialog is dismissed only when a context is present.
     */
    private void dismissDialog() {

        if (isLoginInProgress) {
            isLoginInProgress = false;
        }

        if (mContext != null) {
            ((LaunchScreenActivity) mContext).dismissDialog();
        }
    }

    /**
     * Network-level failures end the pending login without counting toward the error limit, then
     * log the response and its raw bytes.
     */
    @Override
    public void onErrorResponse(accountMgmtEvent status, VolleyError err) {
        dismissDialog();
        PublicDefine.showSnackBar(mContext, true, mRootLayout, getResources().getString(R.string.failed), null, null);
        if (err != null && err.networkResponse != null) {
            Log.d("Account Mgmt Error ", err.networkResponse.toString());
            Log.d("Account Mgmt Error", Arrays.toString(err.networkResponse.data));
        }
    }

    /**
     * Blank means empty after trim, so "   " fails; only the first failing field shows its error,
     * and the untrimmed text is what gets sent.
     */
    private boolean validate() {
        if (mLoginET.getText().toString().trim().length() == 0) {
            mUserNameErrTv.setVisibility(View.VISIBLE);
            return false;
        } else if (mPasswordET.getText().toString().trim().length() == 0) {
            mUserPasswordErrTv.setVisibility(View.VISIBLE);
            return false;
        } else {
            return true;
        }
    }

    private void showErrorDialog(String message) {
        showErrorDialog(message, false);
    }

    /**
     * Builds a non-cancelable dialog; pressing OK opens the warning only for non-blocking errors
     * once mLoginErrorCount exceeds MAX_LOGIN_ERROR_ALLOWED.
     */
    private void showErrorDialog(String message, boolean isBlocked) {
        AlertDialog.Builder mAlert = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogTheme);
        mAlert.setMessage(message);
        mAlert.setTitle(getResources().getString(R.string.login));
        mAlert.setCancelable(false).setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!isBlocked) {
                    if (mLoginErrorCount > MAX_LOGIN_ERROR_ALLOWED) {
                        showWarningDialog();
                    }
                }
            }
        });

        // Each dialog replaces the reference held in mAlertDialog.
        mAlertDialog = mAlert.create();
        mAlertDialog.show();
    }

    /**
     * The positive button, labelled cancel, only closes; the negative button opens the
     * forgot-password screen.
     */
    private void showWarningDialog() {
        AlertDialog.Builder mAlert = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogTheme);
        mAlert.setMessage(getResources().getString(R.string.login_error_message));
        mAlert.setTitle(getResources().getString(R.string.login_error));
        mAlert.setCancelable(false).setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mAlert.setNegativeButton(getResources().getString(R.string.forgot_password_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((LaunchScreenActivity) mContext).switchFragment(ForgetPasswordFragment.newInstance(), true);
                dialog.dismiss();
            }
        });
        mAlertDialog = mAlert.create();
        mAlertDialog.show();
    }

    /**
     * Initialises the device singleton with the token and three remote-config strings, then
     * requests a device update on a background thread; its callbacks are posted to the main thread
     * through mResponsePoster.
     */
    private void checkCameraAvailability(String authToken) {
        DeviceSingleton singleton = DeviceSingleton.getInstance();
        singleton.init(authToken, BaseContext.getBaseContext(), HubbleRemoteConfigUtil.getInstance().getString("device_not_supported"),
                HubbleRemoteConfigUtil.getInstance().getString("local_http_not_supported"),
                HubbleRemoteConfigUtil.getInstance().getString("server_ota_supported"));
        AsyncPackage.doInBackground(() -> {

            Futures.addCallback(DeviceSingleton.getInstance().update(false), new FutureCallback<Object>() {
                @Override
                public void onSuccess(Object input) {
                    Log.d(TAG, "Update device successs ");
                    // The future's result is cast to a device list; on failure launchMainScreen
                    // gets null, so the main screen opens in both cases.
                    launchMainScreen((List<Device>) input);
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.d(TAG, "Update device failure");
                    launchMainScreen(null);
                }
            }, mResponsePoster);
        });
    }

    /**
     * Returns without doing anything when the activity is gone or finishing; otherwise it switches
     * to the UI thread before touching dialogs or starting activities.
     */
    private void launchMainScreen(List<Device> devices) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();

                boolean isConnected = false;
                // A null or empty device list gives connected_camera false; one or more devices
                // gives true.
                if (devices != null && devices.size() != 0) {
                    isConnected = true;
                }
                Log.d(TAG, "Update device reload connected " + mSource);

                Intent intent = Intent.makeMainActivity(new ComponentName(mContext, MainActivity.class));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("skip_server_syn", true);
                intent.putExtra("schedule_growth_notification", true);
                intent.putExtra("connected_camera", isConnected);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // With source 258 no MainActivity is started, but the host activity is still
                // finished below.
                if (mSource != 258) {
                    mContext.startActivity(intent);
                }

                ((LaunchScreenActivity) mContext).finish();
                // The success snackbar is shown after the host has been told to finish.
                PublicDefine.showSnackBar(mContext, false, mRootLayout, getResources().getString(R.string.login_successful), null, null);
            }
        });
    }
}
