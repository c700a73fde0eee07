/*
 * Shows the launch screen, with entry points to login, sign-up and a product information screen. A
 * long press on the logo lets the user change the bootstrap server URL. A change is stored in
 * settings, and then a background job is queued to run the bootstrap against that URL. The job's
 * result returns as a local "bootstrap_notify_receiver" broadcast, which this fragment receives
 * only from the change request until onStop. The receiver and its registration flag are kept as
 * fields so that the same receiver can be unregistered later and survives re-initialization. Setup
 * also asks for notification permission on Android 13 and later.
 */
package com.obbefen.registration.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.sync.BackgroundJobIntentService;
import com.jalbebex.ui.WhyHubbleFragment;
import com.obbefen.registration.LaunchScreenActivity;
import com.util.LogUtil;

public class LauncherFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = LauncherFragment.class.getSimpleName();
    /**
     * Shared app settings. The bootstrap URL is written here under "string_BootStrap_ServerUrl"
     * and overwritten with null when the bootstrap fails.
     */
    private SecureConfig mSettings = HubbleApplication.AppConfig;
    private Context mContext;
    private ConstraintLayout mRootLayout;
    /**
     * Created on each URL change and dismissed by the receiver when the result broadcast arrives.
     */
    private ProgressDialog mProgressDialog;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Identifies the notification permission request in the permission result callback.
     */
    public static final int PERMISSION_NOTIFICATION_REQUEST_CODE = 10101;
    /**
     * Set when the URL dialog registers the receiver and cleared in onStop, so unregistering
     * happens only after a registration.
     */
    private boolean isRegistered = false;

    public static Fragment newInstance() {
        Fragment fragment = new LauncherFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bb_is_get_started_screen, container, false);
        initialize(rootView);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag stops an unregister from running when no registration was made. An exception is
        // logged, and the flag then stays true.
        if (mBroadcastReceiver != null && isRegistered) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
                isRegistered = false;
            } catch (Exception e) {
                LogUtil.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    private void initialize(View rootView) {
        // Looked up in the host activity's layout rather than in this fragment's view, and stays
        // null without an activity.
        if (getActivity() != null)
            mRootLayout = getActivity().findViewById(R.id.root_view);
        rootView.findViewById(R.id.btn_login).setOnClickListener(this);
        rootView.findViewById(R.id.btn_signup).setOnClickListener(this);
        rootView.findViewById(R.id.tv_launch_explore_products).setOnClickListener(this);
        // Long press on the logo opens the dialog for changing the bootstrap server URL
        ImageView imageView = rootView.findViewById(R.id.imageView2);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDialogChangeUrl();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // The receiver is created once and reused across repeated initialize calls, so the
        // instance that gets registered is the one onStop unregisters.
        if (mBroadcastReceiver == null)
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("bootstrap_notify_receiver")) {
                    // A result broadcast follows a URL change, and that change creates this
                    // progress dialog first.
                    mProgressDialog.dismiss();
                    Boolean isSuccess = intent.getBooleanExtra("bootstrap_notify_receiver_status", false);
                    if (isSuccess) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.bootstrap_url_set), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.bootstrap_url_failed_set), Toast.LENGTH_LONG).show();
                        // A failed bootstrap overwrites the stored URL with null.
                        HubbleApplication.AppConfig.putString("string_BootStrap_ServerUrl", null);
                    }
                }
            }
        };

        // Runs on every initialize, including the re-inflation after a configuration change.
        checkNotificationPermission();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                ((LaunchScreenActivity)mContext).switchFragment(LoginFragment.newInstance(256), true);
                // Called on the clicked button, findViewById returns the button itself, so this
                // removes its own listener and a second tap cannot push another login screen.
                view.findViewById(R.id.btn_login).setOnClickListener(null);
                break;
            case R.id.btn_signup:
                ((LaunchScreenActivity)mContext).switchFragment(RegisterFragment.newInstance(), true);
                // Same guard for sign-up: the button drops its listener after the first tap.
                view.findViewById(R.id.btn_signup).setOnClickListener(null);
                break;

            case R.id.tv_launch_explore_products:
                // The analytics event is tracked before the switch. This entry keeps its listener,
                // so repeated taps each switch again.
                HubbleApplication.getAnalyticsManager().trackActionEvent("know_more_clicked");
                ((LaunchScreenActivity)mContext).switchFragment(WhyHubbleFragment.newInstance(), true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both orientations take the same steps. Each inflates a fresh copy of the layout, swaps
        // it in under the fragment's existing root and reruns initialize so that the new buttons
        // get listeners.
        super.onConfigurationChanged(newConfig);
    
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(inflater != null) {
                    final View getView = inflater.inflate(R.layout.bb_is_get_started_screen, null);
                    // The new layout replaces the children of the fragment's current view, not the
                    // view itself, and nothing happens once that view is gone.
                    final ViewGroup rootViiew = (ViewGroup) this.getView();
                    if(rootViiew != null) {
                        rootViiew.removeAllViews();
                        rootViiew.addView(getView);
                        initialize(getView);
                    }
                }
        } else {
                final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(inflater != null) {
                   final View getView = inflater.inflate(R.layout.bb_is_get_started_screen, null);
                   final ViewGroup rootViiew = (ViewGroup) this.getView();
                   if(rootViiew != null){
                       rootViiew.removeAllViews();
                       rootViiew.addView(getView);
                       initialize(getView);
                  }
                }
        }
     }

    private void showDialogChangeUrl() {

        final Dialog mDialog = new Dialog(mContext, R.style.myDialogTheme);
        mDialog.setContentView(R.layout.bb_server_url_new_name);
        TextView currentNameTextView = mDialog.findViewById(R.id.textCurrentServer);
        // Shows the stored URL, or the bundled default when none is stored.
        currentNameTextView.setText(HubbleApplication.AppConfig.getString("string_BootStrap_ServerUrl", getResources().getString(R.string.bootstrap_url)));

        final EditText newNameEdittext = mDialog.findViewById(R.id.text_new_name);
        newNameEdittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // The edit field always starts with the bundled default, not with the stored value.
        newNameEdittext.setText(getResources().getString(R.string.bootstrap_url));
        // Opens the keyboard for typing the URL; it is hidden again only after a non-blank change.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.setCancelable(true);

        Button changeButton = mDialog.findViewById(R.id.change_btn);
        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText newNameEdittext = mDialog.findViewById(R.id.text_new_name);
                // Blank or whitespace-only input stores nothing and just closes the dialog.
                if (newNameEdittext != null && !newNameEdittext.getText().toString().trim().isEmpty()) {
                    String newName = newNameEdittext.getText().toString().trim();
                    Log.i(TAG, "New server URL: " + newName);
                    // The URL is stored before the job is queued, and the job's extra is read back
                    // from the same key.
                    mSettings.putString("string_BootStrap_ServerUrl", newName);

                    mProgressDialog = new ProgressDialog(mContext);
                    mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                    mProgressDialog.show();

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("bootstrap_notify_receiver");
                    // Registered before the work is queued, so the result broadcast cannot arrive
                    // before the receiver is listening.
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
                    isRegistered = true;

                    Intent startcall = new Intent(getActivity(), BackgroundJobIntentService.class);
                    startcall.setAction("com.BackgrounJobIntentService.BootStrap");
                    startcall.putExtra("bootstrap_server_url", HubbleApplication.AppConfig.getString("string_BootStrap_ServerUrl", null));
                    BackgroundJobIntentService.enqueueWork(getActivity(), startcall);
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                // Cancelling runs the cancel listener below, which dismisses the dialog; this
                // happens whether or not a URL was submitted.
                mDialog.cancel();

            }
        });

        Button cancelButton = mDialog.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        mDialog.show();
    }

    public void checkNotificationPermission() {

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the check entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean isNotificationPermissionGranted = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            if (!isNotificationPermissionGranted) {
                // When no rationale is needed, the system prompt is shown directly. Otherwise a
                // message dialog offers to open the app's settings page.
                if (!shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, PERMISSION_NOTIFICATION_REQUEST_CODE);
                } else {
                    PublicDefine.showPermissionMessageDialog(getContext(), getResources().getString(R.string.request_notification_permission_message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PublicDefine.showAppPermissionSettingsMenu(getActivity());
                        }
                    }, null);
                }
            }
        }
    }

}
