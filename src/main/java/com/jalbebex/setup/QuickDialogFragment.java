/*
 * Runs a modal setup dialog that moves a camera onto the phone's Wi-Fi network and then waits for
 * the camera to show as online on the server. onStart checks the location and write-settings
 * permissions, and each path ends on an instruction page. The user picks Wi-Fi or LAN transport
 * and starts P2PDiscovery. That object calls back into the NetworkStatusManager methods here,
 * which move mCurrentRegStatus through the SETUP_ constants in step order. The steps are: find the
 * camera, configure it, scan home networks, send credentials, wait for server registration, then
 * poll the server with CheckDeviceOnServerTask. loadStatusPage draws the view for each status.
 * onStop reports the outcome to the target fragment, or sends a broadcast if there is none.
 */
package com.jalbebex.setup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.common.TransportMode;
import com.jalbebex.framework.common.exception.BaseException;
import com.jalbebex.framework.device.Configuration;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceID;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceDetail;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceDetailsResponse;
import com.jalbebex.framework.service.connectivity.NetworkStatusManager;
import com.jalbebex.framework.service.connectivity.P2PDiscovery;
import com.jalbebex.framework.service.connectivity.RemoteDevice;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.registration.interfaces.IChangeNameCallBack;
import com.jalbebex.registration.tasks.ChangeNameTask;
import com.jalbebex.tls.LocalDevice;
import com.calrizo.syvalia.ui.MainActivity;
import com.zenvivio.libm2m.manager.DeviceApi;
import com.util.CommonUtil;

import java.util.List;

public class QuickDialogFragment extends DialogFragment implements NetworkStatusManager , IChangeNameCallBack {

    /**
     * Passed as the resultCode argument of the target fragment's onActivityResult in onStop when
     * setup finished; REQUEST_CODE_REPORT_ISSUE is sent instead if the user chose to report an
     * issue.
     */
    public static final int REQUEST_CODE_SETUP_DONE = 256;
    public static final int REQUEST_CODE_REPORT_ISSUE = 512;

    /**
     * Argument keys written by newInstance and read back in onCreate; the two must stay identical.
     */
    private static final String DEVICE_SID = "device_sid";
    private static final String DEVICE_NAME = "device_name";

    private static final String HOST_SSID = "host_ssid";
    private static final String REGISTRATION_ID = "registration_id";

    private static final String FIRMWARE_VERSION = "firmware_version";
    private static final String TAG = QuickDialogFragment.class.getSimpleName();
    public static final int REQUEST_CODE = 0x101;

    /**
     * Progress states, in step order, held in mCurrentRegStatus. Device callbacks check this value
     * to decide what an incoming device list means, and loadStatusPage switches on it to pick
     * text, image and buttons.
     */
    private static final int SETUP_INSTRUCTION_STATE = 1;
    private static final int SETUP_FINDING_CAMERA_DEVICE = 2;
    private static final int SETUP_CONNECTED_WITH_CAMERA = 3;
    private static final int SETUP_CONNECTED_CAMERA_GET_WIFI_DETAILS = 4;
    private static final int SETUP_SENDING_INSTRUCTION_TO_CAMERA = 5;
    private static final int SETUP_WAITING_REG_STATUS = 6;
    private static final int SETUP_COMPLETED = 7;

    //Error types
    private static final int SETUP_ERROR_FAILED_FIND_DEVICE = -1;
    /**
     * Negative error states; loadStatusPage calls connectToHomeAP for any value below zero before
     * drawing the error page.
     */
    private static final int SETUP_ERROR_FAILED_COMMUNICATE = -2;
    private static final int SETUP_ERROR = -3;

    /**
     * Choice passed to loadInstructionPage; SELECT_LAN_SETUP_PROCESS selects TransportMode.LAN,
     * and any other value selects TransportMode.WI_FI_HUBBLE.
     */
    private static final int SELECT_WIFI_SETUP_PROCESS = 1;
    private static final int SELECT_LAN_SETUP_PROCESS = 2;

    /**
     * Values for the first parameter of showInstructionPage, choosing which page to draw.
     */
    private static final int INITIALIZE_SETUP_INSTRUCTION = 16;
    private static final int INITIALIZE_LOCATION_INSTRUCTION = 17;
    private static final int INITIALIZE_WRITE_SETTING_INSTRUCTION = 18;
    /**
     * Value for the second parameter of showInstructionPage; on the location page it makes OK open
     * the app's permission settings instead of asking again.
     */
    private static final int OPEN_PERMISSION_PAGE = 19;
    private static final int OPEN_WRITE_SETTING_PAGE = 20;

    /**
     * Request codes used for requestPermissions and startActivityForResult;
     * onRequestPermissionsResult only handles PERMISSION_REQUEST_LOCATION.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 4135;
    private static final int PERMISSION_REQUEST_WRITE_SETTINGS = 4137;

    //X,Y,height of anchor view
    private static final String X_AXIS = "x-axis";
    /**
     * Keys for the anchor view's x, y and height, read into xAxis, yAxis and height in onCreate.
     */
    private static final String Y_AXIS = "y-axis";
    private static final  String VIEW_HEIGHT = "height";


    /**
     * Time in milliseconds (120000 ms, two minutes) that mConfigTimer waits after configureDevice
     * before it declares a communication failure.
     */
    private static final long CONFIG_TIMEOUT = 120000L;

    /**
     * Started when the camera is found; cancelled by onConfigStatus, by a connect failure and in
     * onStop, so it only fires if no configuration result arrives in time.
     */
    private CountDownTimer mConfigTimer;
    private int xAxis;
    private int yAxis;
    private int height;
    /**
     * Copy of the discovered camera entry whose name matched the model rules, used to build the
     * configuration sent to the camera.
     */
    private RemoteDevice mSelectedRemoteDevice ;
    /**
     * SSID and password the user entered in the password dialog; on success they are stored under
     * the key SSID + "-ssid" so a later run can reuse the password.
     */
    private String mNewSelectedSSID;
    private String mNewSelectedPassword;
    private String mDeviceName;
    private String mDeviceSID;
    private String mAccessToken;
    private String mHostSSID;
    private String mRegistrationId;
    private String mModelID;
    private String mFirmwareVersion;
    /**
     * SSID the phone was connected to when the fragment was created. It is compared with the
     * current SSID to decide whether to call connectToHomeAP, and it is used to look up a saved
     * password.
     */
    private String mConnectedWifiSSID;

    /**
     * Derived from the registration id in onCreate, only when that id is not null.
     */
    private String mLast6DigitMac;

    private WiFiListArrayAdapter mWifiListAdapter;

    private TextView mSetupProgressStatusTv;
    private ImageView mSetupProgressAnimationIv;

    private LayoutInflater mInflater;
    private LinearLayout mRootLayout;
    private Animation mAnimation;
    private Context mContext;
    private Button mCancelButton, mConnectButton, mRetryButton, mReportIssueButton;
    private WifiManager mWifiManager;

    private SecureConfig mSecureConfigSettings = HubbleApplication.AppConfig;
    /**
     * Current step of the setup state machine; 0 until loadInstructionPage sets
     * SETUP_INSTRUCTION_STATE.
     */
    private int mCurrentRegStatus = 0;
    /**
     * Read in onStop to choose the result code; set only by the SETUP_COMPLETED case and by the
     * Report issue button.
     */
    private boolean isSetupDone = false;
    private boolean isReportIssue = false;
    /**
     * Transport chosen on the instruction page. The same value is used to register, stop and
     * unregister the discovery callback, so those calls must all see the same mode.
     */
    private TransportMode mCurrentTransportMode = TransportMode.WI_FI_HUBBLE;

    private int mCameraNetworkID = -1;

    /**
     * Held so that dismiss can cancel the server polling loop.
     */
    private CheckDeviceOnServerTask mCheckDeviceOnServerTask;

    /**
     * Builds the fragment with its arguments in a Bundle; locationXY must have at least two
     * elements, x first then y. The registration id drives the model id lookup used throughout
     * setup.
     */
    public static QuickDialogFragment newInstance (String registrationID, int[] locationXY, int height, String hostSSID, String firmwareVersion, String deviceName, String deviceSID){
        QuickDialogFragment quickDialogFragment = new QuickDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(X_AXIS, locationXY[0]);
        bundle.putInt(Y_AXIS, locationXY[1]);
        bundle.putInt(VIEW_HEIGHT, height);
        bundle.putString(REGISTRATION_ID, registrationID);
        bundle.putString(HOST_SSID, hostSSID);
        bundle.putString(FIRMWARE_VERSION, firmwareVersion);
        bundle.putString(DEVICE_NAME, deviceName);
        bundle.putString(DEVICE_SID, deviceSID);
        quickDialogFragment.setArguments(bundle);
        return quickDialogFragment;
    }

    /**
     * Reads the arguments and records the phone's current Wi-Fi SSID. mContext is already set here
     * because onAttach runs before onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle);
        if (getArguments() != null) {
            xAxis = getArguments().getInt(X_AXIS);
            yAxis = getArguments().getInt(Y_AXIS);
            height = getArguments().getInt(VIEW_HEIGHT);
            mRegistrationId = getArguments().getString(REGISTRATION_ID);
            mHostSSID = getArguments().getString(HOST_SSID);
            mFirmwareVersion = getArguments().getString(FIRMWARE_VERSION);
            mDeviceName = getArguments().getString(DEVICE_NAME);
            mDeviceSID = getArguments().getString(DEVICE_SID);
            // Model id and MAC suffix come only from the registration id; with a null id mModelID
            // stays null. No camera can then match in manageDeviceFound, and the model-specific
            // option page is skipped.
            if (mRegistrationId != null) {
                mModelID = PublicDefine.getModelIdFromRegId(mRegistrationId);
                mLast6DigitMac = PublicDefine.getLast6DigitMacFromRegId(mRegistrationId);
            }
        }

        // WifiInfo.getSSID returns the name wrapped in double quotes when it is valid UTF-8, so
        // later comparisons against this value must allow for the quotes.
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null) {
            mConnectedWifiSSID = mWifiManager.getConnectionInfo().getSSID();
        }
    }


    /**
     * Inflates the dialog layout and binds the buttons. The listeners for Cancel and Connect are
     * set later by initialize and the page builders, because they change with each step.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quick_setup_layout, container, false);
        if (getDialog().getWindow() != null) {
            WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
            if (wlp != null) {
                wlp.gravity = Gravity.FILL_HORIZONTAL;
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getDialog().getWindow().setAttributes(wlp);
            }
        }
        mCancelButton = view
                .findViewById(com.syvalia.R.id.cancel_button);
        mConnectButton = view
                .findViewById(com.syvalia.R.id.connect_button);

        mRetryButton = view.findViewById(R.id.retry_button);
        // Retry restarts the whole flow from the first instruction page.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialize();
            }
        });

        mReportIssueButton = view.findViewById(R.id.report_issue_button);
        // Report issue starts hidden; loadStatusPage shows it only for SETUP_ERROR and
        // SETUP_ERROR_FAILED_COMMUNICATE.
        mReportIssueButton.setVisibility(View.GONE);
        mReportIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before dismiss, because onStop reads it to send
                // REQUEST_CODE_REPORT_ISSUE to the target.
                isReportIssue = true;
                dismiss();
            }
        });
        mRootLayout = view.findViewById(R.id.main_quick_setup_linear_layout);
        // Modal Dialog
        this.setCancelable(false);
        // Because the dialog is not cancelable, back presses and touches outside do not close it;
        // only the buttons call dismiss.
        return view;
    }

    /**
     * Keeps the host context; it is later cast to Activity for runOnUiThread and orientation
     * changes, so the fragment must be hosted by an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
    /**
     * Prepares the window, locks the activity to portrait and creates the Wi-Fi list adapter
     * before initialize draws the first page. onStart runs again whenever the dialog comes back to
     * the foreground, such as after a settings screen, so the flow and permission checks are
     * rebuilt each time.
     */
    @Override
    public void onStart() {
        //Providing Dim effect
        Window window = getDialog().getWindow();
        Util.getStatusBarHeight(mContext);
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        super.onStart();
        ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mInflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The portal token is sent with the camera configuration and used by the rename task; it
        // stays null if none is stored.
        mAccessToken = mSecureConfigSettings.getString("string_PortalToken", null);
        mWifiListAdapter = new WiFiListArrayAdapter(mContext, R.layout.device_setup_devicelist_item, mConnectedWifiSSID, mRegistrationId,
                mFirmwareVersion, true);
        // initialize draws the instruction page first; the permission checks that follow may
        // replace it with a location or write-settings page.
        initialize();
        if (checkLocationPermission()) { // if has location permission
            checkWriteSettingsPermission();
        }
    }

    /**
     * Returns true when location permission is granted or there is no activity. When permission is
     * missing it either shows the rationale page or requests the permission, and returns false so
     * the write-settings check waits for onRequestPermissionsResult.
     */
    private boolean checkLocationPermission() {
        if(getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ) {
            if (shouldShowRequestPermissionRationale( Manifest.permission.ACCESS_FINE_LOCATION))
                showInstructionPage(INITIALIZE_LOCATION_INSTRUCTION, -1);
            else
                requestPermissions(PublicDefine.getRequestLocationPermissions(), PERMISSION_REQUEST_LOCATION);
            return false;
        }
        return true;
    }

    /**
     * Checks the WRITE_SETTINGS permission and shows the matching page.
     */
    private void checkWriteSettingsPermission() {
        // From API 23 write access is a special permission checked with Settings.System.canWrite
        // and granted on a system screen, so the instruction page with an OK button is shown.
        // Older versions use a normal runtime request.
        if (getActivity() == null) {
            return;
        }
        boolean needPermission;
        if (Build.VERSION.SDK_INT >= 23) {
            needPermission = !Settings.System.canWrite(getActivity());
        } else {
            needPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_SETTINGS)
                    != PackageManager.PERMISSION_GRANTED;
        }
        if (needPermission) {
            if (Build.VERSION.SDK_INT >= 23) {
                showInstructionPage(INITIALIZE_WRITE_SETTING_INSTRUCTION, -1);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_SETTINGS}, PERMISSION_REQUEST_WRITE_SETTINGS);
            }
        } else {
            // Both permissions are in place, so the normal setup instructions are shown.
            showInstructionPage(INITIALIZE_SETUP_INSTRUCTION, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null){
            Window window = getDialog().getWindow();
            if (window != null) {
                window.getAttributes();
            }
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }
    private void connectToHomeAP() {
        P2PDiscovery.getInstance().restartDevice();
    }
    /**
     * The first parameter picks the page and the second is only read by the location page's OK
     * button. A setup-instruction request for a model other than "0072" or "0073", or with a null
     * model, falls through to the plain Wi-Fi instructions at the end.
     */
    private void showInstructionPage(int subTpe , final int subType) {
    	if(subTpe == INITIALIZE_SETUP_INSTRUCTION) {
            //new UI in 72 model
            if (mModelID!=null) {
                // Any view already in the root is removed before the options are added.
                final View setup_Option_view = mInflater.inflate(R.layout.quick_setup_select_model_instruction,null);
                // The option view is added for any non-null model. For other models,
                // loadInstructionPage then removes it again and puts its own page in its place.
                if (mRootLayout.getChildCount() > 0) {
                    mRootLayout.removeAllViews();
                }
                //add view in root
                mRootLayout.addView(setup_Option_view);

                // Only these two models let the user choose between Wi-Fi and LAN setup; the
                // choice goes to loadInstructionPage through the two text views.
                if (mModelID.compareToIgnoreCase("0072") == 0 || mModelID.compareToIgnoreCase("0073") == 0) {
                    String modelTitle = getString(R.string.focus72_setup_option_title).replaceAll("\\n","") +
                            "\n\n" + getString(R.string.focus72_setup_option_desc).replaceAll("\\n","");
                    ((TextView)setup_Option_view.findViewById(R.id.model_id_desc_tv)).setText(modelTitle);

                    setup_Option_view.findViewById(R.id.wifi_mode_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadInstructionPage(SELECT_WIFI_SETUP_PROCESS);
                        }
                    });
                    setup_Option_view.findViewById(R.id.lan_mode_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadInstructionPage(SELECT_LAN_SETUP_PROCESS);
                        }
                    });
                    //hide the connect button
                    mConnectButton.setVisibility(View.GONE);
                    // Returning here skips the default Wi-Fi instruction page, so nothing is set
                    // up until the user picks a mode.
                    return;
                } //72 model
            } //model id not null
        } else if(subTpe == INITIALIZE_LOCATION_INSTRUCTION) {
            // Location rationale page: text built in code, with Connect reused as an OK button.
            if (mRootLayout.getChildCount() > 0) {
                mRootLayout.removeAllViews();
            }
            TextView locationPermissionTextView = new TextView(mContext);
            locationPermissionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            locationPermissionTextView.setPadding(15, 0, 15, 0);
            locationPermissionTextView.setText(getResources().getString(R.string.require_location_scan_description));
            locationPermissionTextView.setGravity(Gravity.START);
            locationPermissionTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 1);
            mRootLayout.addView(locationPermissionTextView);

            // Show button
            mConnectButton.setVisibility(View.VISIBLE);
            mConnectButton.setText(getResources().getString(R.string.ok));
            mConnectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OPEN_PERMISSION_PAGE is passed after a denial where the system will no
                    // longer ask, so the user is sent to the app settings and the dialog closes.
                    // Otherwise the permission is requested again.
                    if (subType == OPEN_PERMISSION_PAGE) {
                        PublicDefine.showAppPermissionSettingsMenu(getActivity());
                        dismiss();
                    } else
                        requestPermissions(PublicDefine.getRequestLocationPermissions(), PERMISSION_REQUEST_LOCATION);
                }
            });
            return;
        } else if(subTpe == INITIALIZE_WRITE_SETTING_INSTRUCTION) {
            // Write-settings page, shown on API 23 and later when Settings.System.canWrite is
            // false.
            if (mRootLayout.getChildCount() > 0) {
                mRootLayout.removeAllViews();
            }
            TextView writeSettingsTextView = new TextView(mContext);
            writeSettingsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            writeSettingsTextView.setPadding(15, 0, 15, 0);
            writeSettingsTextView.setText(getResources().getString(R.string.require_allow_modify_system_settings));
            writeSettingsTextView.setGravity(Gravity.START);
            writeSettingsTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 1);
            mRootLayout.addView(writeSettingsTextView);

            // Show button
            mConnectButton.setVisibility(View.VISIBLE);
            mConnectButton.setText(getResources().getString(R.string.ok));
            mConnectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the system screen for this package using the package: URI form. If
                        // no activity handles the intent, setup continues with the normal
                        // instructions.
                        Intent myIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        myIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivityForResult(myIntent, PERMISSION_REQUEST_WRITE_SETTINGS);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                        showInstructionPage(INITIALIZE_SETUP_INSTRUCTION, -1);
                    }
                }
            });
            return;
        }
        loadInstructionPage(SELECT_WIFI_SETUP_PROCESS);
    }

    /**
     * Handles only the location request and reads only the first result. If granted, it moves on
     * to the write-settings check. If denied with no rationale to show, it shows the settings
     * page. If denied while a rationale can still be shown, the dialog closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_LOCATION && permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// Check if the only required permission has been granted
                checkWriteSettingsPermission();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (mRootLayout != null)
                        showInstructionPage(INITIALIZE_LOCATION_INSTRUCTION,OPEN_PERMISSION_PAGE);
                } else {
                    dismiss();
                }
            }
        }
    }

    /**
     * Any failure from the base dismiss is logged instead of thrown, so the orientation unlock and
     * the task cancel still run. cancel(true) interrupts the polling task's sleep.
     */
    @Override
    public void dismiss() {
        try{
            super.dismiss();
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }

        ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (mCheckDeviceOnServerTask != null) {
            mCheckDeviceOnServerTask.cancel(true);
        }
    }
    /**
     * Cleans up discovery and the timer, then reports the outcome. onStop also runs when the
     * activity only goes to the background, so these steps are not tied to dismissal.
     */
    @Override
    public void onStop() {

        super.onStop();
        // Unregister the discovery callback
        P2PDiscovery.getInstance().unRegisterDiscoveryCallback(mCurrentTransportMode);
        if (mConfigTimer != null) {
            mConfigTimer.cancel();
        }
        // If the phone is on a different network than at creation, for example still joined to the
        // camera, connectToHomeAP is called.
        if (mWifiManager != null) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (mConnectedWifiSSID != null && wifiInfo != null && !mConnectedWifiSSID.equals(wifiInfo.getSSID())) {
                connectToHomeAP();
            }
        }
        // Report issue takes precedence over setup done. With a target and neither flag set,
        // nothing is sent. With no target, the camera list broadcast is sent whatever the outcome.
        Fragment target = getTargetFragment();
        if (target != null) {
            if (isReportIssue) {
                target.onActivityResult(getTargetRequestCode(), REQUEST_CODE_REPORT_ISSUE, null);
            } else if (isSetupDone) {
                target.onActivityResult(getTargetRequestCode(), REQUEST_CODE_SETUP_DONE, null);
            }
        } else {
            Intent intent = new Intent("broadcast_camera_list");
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent);
            }
        }
    }

    /**
     * Resets the dialog to its starting state and is used both on first start and by Retry. It
     * rebinds Cancel, empties the Wi-Fi list, hides Retry and Report issue, and clears the root
     * layout.
     */
    private void initialize() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mWifiListAdapter.clear();
        mRetryButton.setVisibility(View.GONE);
        mReportIssueButton.setVisibility(View.GONE);
        //what ever the view exist remove it
        if (mRootLayout.getChildCount() > 0) {
            mRootLayout.removeAllViews();
        }
        // Resetting this flag makes the next loadStatusPage call inflate a fresh progress view
        // instead of writing into views that were removed.
        isSetupProgressViewLoaded = false;
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.processing_animation);
        showInstructionPage(INITIALIZE_SETUP_INSTRUCTION, -1);
    }

    /**
     * Sets the transport and registers this fragment as the discovery callback for it, then shows
     * the instructions. Continue starts the camera search.
     */
    private void loadInstructionPage(int setupProcess) {
        mCurrentRegStatus = SETUP_INSTRUCTION_STATE;
        if (setupProcess == SELECT_LAN_SETUP_PROCESS) {
            mCurrentTransportMode = TransportMode.LAN;
        } else {
            mCurrentTransportMode = TransportMode.WI_FI_HUBBLE;
        }

        // Register the callback with the selected transport mode
        P2PDiscovery.getInstance().registerDiscoveryCallback(mCurrentTransportMode, this);
        TextView instructionTextView = new TextView(mContext);
        instructionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        instructionTextView.setPadding(15, 0, 15, 0);
        instructionTextView.setText(Html.fromHtml(getResources().getString(R.string.quick_setup_instructions)));
        instructionTextView.setGravity(Gravity.START);
        instructionTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 1);
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(instructionTextView);
        if (mRootLayout.getChildCount() > 0) {
            mRootLayout.removeAllViews();
        }
        mRootLayout.addView(scrollView);
        // Show button
        mConnectButton.setVisibility(View.VISIBLE);
        mConnectButton.setText(getResources().getString(R.string.continue_text));
        mConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The status must be SETUP_FINDING_CAMERA_DEVICE before discovery starts,
                    // because manageDeviceFound ignores device lists in any other state.
                    mCurrentRegStatus = SETUP_FINDING_CAMERA_DEVICE;
                    // Discovery runs for 25 * 1000 = 25000 ms; the final report arrives through
                    // onDeviceFound with lastFind true.
                    P2PDiscovery.getInstance().findNearbyDevices(mCurrentTransportMode, 25 * 1000, null);
                    loadStatusPage(mCurrentRegStatus);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to find device " + e.getMessage());
                }
            }
        });
    }

    /**
     * True while the progress view is in mRootLayout. It is reset by initialize and when the Wi-Fi
     * list replaces the progress view.
     */
    private boolean isSetupProgressViewLoaded = false;

    /**
     * Draws the page for a status value. It returns early if the fragment has no context or is no
     * longer added, because callbacks can arrive after the dialog closes. The progress view is
     * inflated only on the first call after a reset; later calls only update its text, image and
     * buttons.
     */
    private void loadStatusPage(int progress) {
        if (mContext == null || isAdded() == false) {
            return;
        }
        if (!isSetupProgressViewLoaded) {
            if (mRootLayout.getChildCount() > 0) {
                mRootLayout.removeAllViews();
            }
            isSetupProgressViewLoaded = true;
            View progressView = mInflater.inflate(com.syvalia.R.layout.quick_setup_process_status, null);
            mRootLayout.addView(progressView);
            mRootLayout.setGravity(Gravity.CENTER);

            mSetupProgressAnimationIv = progressView.findViewById(R.id.quick_setup_progress_status_iv);
            mSetupProgressAnimationIv.setImageDrawable(getResources().getDrawable(R.drawable.loading));

            mSetupProgressStatusTv = progressView.findViewById(R.id.quick_setup_progress_status_tv);
            mSetupProgressStatusTv.setGravity(Gravity.CENTER_HORIZONTAL);
            mSetupProgressStatusTv.setVerticalScrollBarEnabled(true);
            mSetupProgressStatusTv.setMovementMethod(new ScrollingMovementMethod());
        }
        if (mSetupProgressStatusTv != null)
            mSetupProgressStatusTv.clearAnimation();
        
        // Every error status (values -1 to -3) calls connectToHomeAP before its page is shown.
        if (progress < 0) {
            connectToHomeAP();
        }
        switch (progress) {
            // General failure, reached when no networks are found, the router scan throws, or the
            // server poll ends without an online result; Retry and Report issue are both shown.
            case SETUP_ERROR:
                if (mSetupProgressStatusTv != null)
                    mSetupProgressStatusTv.setText(getResources().getString(com.syvalia.R.string.setup_failed));
                if (mSetupProgressAnimationIv != null) {
                    mSetupProgressAnimationIv.clearAnimation();
                    mSetupProgressAnimationIv.setImageResource(com.syvalia.R.drawable.error_setup_failed);
                }
                if (mConnectButton != null) {
                    mConnectButton.setVisibility(View.GONE);
                }
                if (mRetryButton != null) {
                    mRetryButton.setVisibility(View.VISIBLE);
                }
                if (mReportIssueButton != null) {
                    mReportIssueButton.setVisibility(View.VISIBLE);
                }
                break;
            case SETUP_ERROR_FAILED_COMMUNICATE:
                if ( mSetupProgressStatusTv != null)
                    mSetupProgressStatusTv.setText(getResources().getString(com.syvalia.R.string.unable_to_communicate_server));
                if ( mSetupProgressAnimationIv != null) {
                    mSetupProgressAnimationIv.clearAnimation();
                    mSetupProgressAnimationIv.setImageResource(com.syvalia.R.drawable.error_setup_failed);
                }
                if (mConnectButton != null) {
                    mConnectButton.setVisibility(View.GONE);
                }
                if (mRetryButton != null) {
                    mRetryButton.setVisibility(View.VISIBLE);
                }
                if (mReportIssueButton != null) {
                    mReportIssueButton.setVisibility(View.VISIBLE);
                }
                break;
            // Camera not found: Retry is offered but Report issue stays hidden, unlike the other
            // two errors.
            case SETUP_ERROR_FAILED_FIND_DEVICE:
                if (mSetupProgressStatusTv != null)
                    mSetupProgressStatusTv.setText(getResources().getString(com.syvalia.R.string.setup_device_error));
                if (mSetupProgressAnimationIv!= null) {
                    mSetupProgressAnimationIv.clearAnimation();
                    mSetupProgressAnimationIv.setImageResource(com.syvalia.R.drawable.error_setup_failed);
                }
                if (mConnectButton != null) {
                    mConnectButton.setVisibility(View.GONE);
                }
                if (mRetryButton != null) {
                    mRetryButton.setVisibility(View.VISIBLE);
                }
                if (mReportIssueButton != null) {
                    mReportIssueButton.setVisibility(View.GONE);
                }
                break;
            case SETUP_FINDING_CAMERA_DEVICE:
                if (mSetupProgressStatusTv != null)
                    mSetupProgressStatusTv.setText(getResources().getString(com.syvalia.R.string.setup_detecting_camera));
                if (mConnectButton != null) {
                    mConnectButton.setVisibility(View.GONE);
                }
                if (mSetupProgressAnimationIv != null) {
                    mSetupProgressAnimationIv.setImageDrawable(getResources().getDrawable(R.drawable.loading));
                    mSetupProgressAnimationIv.startAnimation(mAnimation);
                }
                if (mRetryButton != null) {
                    mRetryButton.setVisibility(View.GONE);
                }
                if (mReportIssueButton != null) {
                    mReportIssueButton.setVisibility(View.GONE);
                }
                break;
            case SETUP_COMPLETED:
                // Marks success for onStop before anything else, so the target receives
                // REQUEST_CODE_SETUP_DONE even if a later step fails.
                isSetupDone = true;
                if (mSetupProgressStatusTv != null) {
                    mSetupProgressStatusTv.setText(getResources().getString(com.syvalia.R.string.congratulations_you_have_successfully_setup_your_hubble_camera));
                    mSetupProgressStatusTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }
                if (mSetupProgressAnimationIv != null) {
                    mSetupProgressAnimationIv.clearAnimation();
                    mSetupProgressAnimationIv.setImageResource(com.syvalia.R.drawable.default_no_brand_cam);
                }
                if (mConnectButton != null) {
                    mConnectButton.setVisibility(View.GONE);
                }
                // Saves the password under SSID + "-ssid", the same key that manageDeviceFound and
                // showWifiPasswordDialog read. Nothing is saved when the password was reused
                // without the dialog, because both fields are then still null.
                if (mNewSelectedSSID != null && mNewSelectedPassword != null) {
                    CommonUtil.setSettingValue(mContext, mNewSelectedSSID + "-ssid", mNewSelectedPassword);
                }

                // Renames the device on the server with the token, name and registration id; the
                // result returns through update_cam_success or update_cam_failed.
                if (mDeviceName != null) {

                    ChangeNameTask mChangeNameTask = new ChangeNameTask(this.mContext, this);
                    mChangeNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            mAccessToken, mDeviceName, mRegistrationId);
                }
                if (mRetryButton != null) {
                    mRetryButton.setVisibility(View.GONE);
                }
                if (mReportIssueButton != null) {
                    mReportIssueButton.setVisibility(View.GONE);
                }
                // On success Cancel becomes OK, as the only remaining way to close the dialog.
                if (mCancelButton != null) {
                    mCancelButton.setText(getResources().getString(com.syvalia.R.string.ok));
                }
                break;
            case SETUP_CONNECTED_WITH_CAMERA:
                if (mSetupProgressStatusTv != null) {
                    mSetupProgressStatusTv.setText(getResources().getString(com.syvalia.R.string.camera_detected_connecting));
                }
                if (mConnectButton != null) {
                    mConnectButton.setVisibility(View.GONE);
                }
                if (mSetupProgressAnimationIv != null) {
                    mSetupProgressAnimationIv.setImageDrawable(getResources().getDrawable(R.drawable.loading));
                    mSetupProgressAnimationIv.startAnimation(mAnimation);
                }
                if (mRetryButton != null) {
                    mRetryButton.setVisibility(View.GONE);
                }
                if (mReportIssueButton != null) {
                    mReportIssueButton.setVisibility(View.GONE);
                }
                break;
            case SETUP_CONNECTED_CAMERA_GET_WIFI_DETAILS:
                if (mSetupProgressStatusTv != null) {
                    mSetupProgressStatusTv.setText(getResources().getString(com.syvalia.R.string.checking_wifi_connection));
                }
                if (mConnectButton != null) {
                    mConnectButton.setVisibility(View.GONE);
                }
                if (mSetupProgressAnimationIv != null) {
                    mSetupProgressAnimationIv.setImageDrawable(getResources().getDrawable(R.drawable.loading));
                    mSetupProgressAnimationIv.startAnimation(mAnimation);
                }
                if (mRetryButton != null) {
                    mRetryButton.setVisibility(View.GONE);
                }
                if (mReportIssueButton != null) {
                    mReportIssueButton.setVisibility(View.GONE);
                }
                break;
            case SETUP_SENDING_INSTRUCTION_TO_CAMERA:
                if (mSetupProgressStatusTv != null) {
                    mSetupProgressStatusTv.setText(getResources().getString(com.syvalia.R.string.sending_wifi_into_camera));
                }

                if (mConnectButton != null) {
                    mConnectButton.setVisibility(View.GONE);
                }
                if (mSetupProgressAnimationIv != null) {
                    mSetupProgressAnimationIv.setImageDrawable(getResources().getDrawable(R.drawable.loading));
                    mSetupProgressAnimationIv.startAnimation(mAnimation);
                }
                if (mRetryButton != null) {
                    mRetryButton.setVisibility(View.GONE);
                }
                if (mReportIssueButton != null) {
                    mReportIssueButton.setVisibility(View.GONE);
                }
                break;
            case SETUP_WAITING_REG_STATUS:
                if (mSetupProgressStatusTv != null) {
                    mSetupProgressStatusTv.setText(getResources().getString(com.syvalia.R.string.pairing_in_progress));
                }
                if (mConnectButton != null) {
                    mConnectButton.setVisibility(View.GONE);
                }
                if (mSetupProgressAnimationIv != null) {
                    mSetupProgressAnimationIv.setImageDrawable(getResources().getDrawable(R.drawable.loading));
                    mSetupProgressAnimationIv.startAnimation(mAnimation);
                }
                if (mRetryButton != null) {
                    mRetryButton.setVisibility(View.GONE);
                }
                if (mReportIssueButton != null) {
                    mReportIssueButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Any of the three failure events stops the config timer and shows the communication error on
     * the UI thread; all other events are ignored.
     */
    @Override
    public void onConnectStatus(NetworkConnectEvent event, RemoteDevice device) {
        switch(event) {
            case WIFI_CONNECT_FAILURE:
            case LAN_CONNECT_FAILURE:
            case LAN_WIFI_INFO_FAILURE:
                if (mConfigTimer != null) {
                    mConfigTimer.cancel();
                }
                mCurrentRegStatus = SETUP_ERROR_FAILED_COMMUNICATE;
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadStatusPage(mCurrentRegStatus);
                    }
                });
                break;
        }
    }

    @Override
    public void onDataAvailable(String tag, Object result) {

    }

    /**
     * Reports without a lastFind flag count as not final, so they never trigger the not-found
     * error.
     */
    @Override
    public void onDeviceFound(List<RemoteDevice> devices) {
        onDeviceFound(devices, false);
    }

    /**
     * Moves the work to the UI thread because manageDeviceFound changes views and starts a
     * CountDownTimer.
     */
    @Override
    public void onDeviceFound(final List<RemoteDevice> devices, final boolean lastFind) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manageDeviceFound(devices, lastFind);
            }
        });

    }

    /**
     * in this method , check is requested device id available.
     * if not found then show an error , setup can't proceed
     * @param devices devices in remote
     * @param lastFind last time find
     */
    private void manageDeviceFound(final List<RemoteDevice> devices, boolean lastFind) {
        // Handles device lists in two states. While finding the camera, it matches a camera by
        // name. While waiting for Wi-Fi details, it treats the list as nearby home networks. Lists
        // in any other state are ignored.
        if (mContext == null || isAdded() == false) {
            return;
        }
        // Wifi Discovery callback
        if (mCurrentRegStatus == SETUP_FINDING_CAMERA_DEVICE) {
            // Look for the requested device among the found ones
            boolean deviceIdFound = false;
            // The default SSID prefix list is PublicDefine.DEVICE_SSID_STARTS_UNO. Models "0080"
            // and "0180" use DEVICE_SSID_STARTS_ORBIT, and "0073" uses DEVICE_SSID_STARTS_73.
            if (devices.size() > 0) {
                List<String> device_id_starts = PublicDefine.DEVICE_SSID_STARTS_UNO;
                if (mModelID!=null) {
                    if (mModelID.compareToIgnoreCase("0080") == 0 || mModelID.compareToIgnoreCase("0180") == 0) {
                        device_id_starts = PublicDefine.DEVICE_SSID_STARTS_ORBIT;
                    } else if (mModelID.compareToIgnoreCase("0073") == 0) {
                        device_id_starts = PublicDefine.DEVICE_SSID_STARTS_73;
                    }
                    // Takes the first device whose name starts with any prefix in the list and
                    // also contains the model id. The inner break and the outer !deviceIdFound
                    // condition stop both loops after the first match.
                    for (int j = 0; j< devices.size() && !deviceIdFound; j++) {
                        final RemoteDevice remoteDevice = devices.get(j);
                        String ssid = remoteDevice.getName();
                        for (int i = 0; i < device_id_starts.size(); i++) {
                            if (ssid != null && ssid.startsWith(device_id_starts.get(i)) && ssid.contains(mModelID)) {
                                mSelectedRemoteDevice = new RemoteDevice();
                                mSelectedRemoteDevice.setName(remoteDevice.getName());
                                mSelectedRemoteDevice.setAddress(remoteDevice.getAddress());
                                mSelectedRemoteDevice.setMacAddress(remoteDevice.getMacAddress());
                                mSelectedRemoteDevice.setSecurityType(remoteDevice.getSecurityType());
                                mSelectedRemoteDevice.setType(remoteDevice.getType());

                                // stop the discovery process of the specified transport mode
                                P2PDiscovery.getInstance().stopDiscoveryProcess(mCurrentTransportMode);
                                // The camera's name is wrapped in double quotes to form the SSID.
                                // Model "0072" always uses TLS; other models ask
                                // PublicDefine.isSupportTLS using the device name.
                                Configuration configuration = new Configuration();
                                configuration.setSsid("\"" + mSelectedRemoteDevice.getName() + "\"");
                                configuration.accessToken = mAccessToken;
                                configuration.setIpAddress(mSelectedRemoteDevice.getAddress());

                                if (mModelID.compareToIgnoreCase("0072") == 0) {
                                    configuration.setTLSSupport(true);
                                } else {
                                    configuration.setTLSSupport(PublicDefine.isSupportTLS(mSelectedRemoteDevice.getName()));
                                }

                                P2PDiscovery.getInstance().configureDevice(mCurrentTransportMode, configuration, false);
                                // Start and interval are both CONFIG_TIMEOUT, so only onFinish
                                // matters. If no configuration status arrives within 120 s, the
                                // callback is unregistered and the communication error is shown.
                                mConfigTimer = new CountDownTimer(CONFIG_TIMEOUT, CONFIG_TIMEOUT) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        P2PDiscovery.getInstance().unRegisterDiscoveryCallback(mCurrentTransportMode);
                                        mCurrentRegStatus = SETUP_ERROR_FAILED_COMMUNICATE;
                                        loadStatusPage(mCurrentRegStatus);
                                    }
                                };
                                mConfigTimer.start();
                                deviceIdFound = true;
                                // Status changes to SETUP_CONNECTED_WITH_CAMERA, so later device
                                // reports from the same search no longer enter this branch.
                                mCurrentRegStatus = SETUP_CONNECTED_WITH_CAMERA;
                                loadStatusPage(mCurrentRegStatus);
                                break;
                            }
                        }//END iterator dev name
                    }
                }
            } // END if (devices.size() > 0)
            // Not found is reported only on the final report of the search; earlier empty or
            // unmatched lists just wait.
            if (!deviceIdFound && lastFind) {
                mCurrentRegStatus = SETUP_ERROR_FAILED_FIND_DEVICE;
                loadStatusPage(mCurrentRegStatus);
            }

        } else if(mCurrentRegStatus == SETUP_CONNECTED_CAMERA_GET_WIFI_DETAILS) {
            // Below listing all available wifi networks
            boolean matchPassword = false;
            // Scan of home networks: each entry's address holds the network name, which is copied
            // into its name. Entries with an empty address, a null security type or a type
            // starting with "OPEN" are dropped.
            if (devices.size() > 0) {
                mWifiListAdapter.clear();
                for (final RemoteDevice remoteDevice : devices) {
                    // Saved password for the phone's current network, read under the key formed
                    // from Util.removeQuotesFromSSID(mConnectedWifiSSID) plus "-ssid"; it is the
                    // same on each pass of the loop.
                    String password = CommonUtil.getStringValue(mContext, Util.removeQuotesFromSSID(mConnectedWifiSSID) + "-ssid");
                    if (remoteDevice.getAddress() != null
                            && !remoteDevice.getAddress().isEmpty()
                            && remoteDevice.getSecurityType() != null && !remoteDevice.getSecurityType().startsWith("OPEN")) {
                        remoteDevice.setName(Util.removeQuotesFromSSID(remoteDevice.getAddress()));
                        // If the phone's own network is in the scan and a saved password exists,
                        // credentials are sent at once without showing the list; the break stops
                        // the loop.
                        if (remoteDevice.getName().compareToIgnoreCase(Util.removeQuotesFromSSID(mConnectedWifiSSID)) == 0 && password != null) {
                            matchPassword = true;
                            // Configure the device
                            Configuration configuration = new Configuration();
                            configuration.setSsid(remoteDevice.getName());
                            configuration.setSecurityType(getSecurityType(remoteDevice));
                            configuration.setPassWord(password);

                            P2PDiscovery.getInstance().authorizeDevice(mCurrentTransportMode, configuration);
                            mCurrentRegStatus = SETUP_SENDING_INSTRUCTION_TO_CAMERA;
                            loadStatusPage(mCurrentRegStatus);
                            break;
                        }
                        // The phone's current network goes to the top of the list even when no
                        // password is saved; other networks are added in scan order.
                        if(remoteDevice.getName().compareToIgnoreCase(Util.removeQuotesFromSSID(mConnectedWifiSSID)) == 0)
                            mWifiListAdapter.insert(remoteDevice, 0);
                        else mWifiListAdapter.add(remoteDevice);
                    }
                } //END for (final RemoteDevice remoteDevice : devices) {

                // No saved password for the home network, let the user pick one
                if (!matchPassword && mWifiListAdapter.getCount() > 0) {
                    // The list replaces the progress view, so the flag is cleared for the next
                    // status page to inflate a new one.
                    isSetupProgressViewLoaded = false;
                    if (mRootLayout != null && mRootLayout.getChildCount() > 0) {
                        mRootLayout.removeAllViews();
                    }
                    final View mWifiListView = mInflater.inflate(R.layout.quick_device_setup_wifi_list, null);
                    mRootLayout.addView(mWifiListView);
                    // Recommended wifis
                    final ListView wifiListView = mWifiListView.findViewById(R.id.recommended_wifi_list);
                    wifiListView.setAdapter(mWifiListAdapter);
                    wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping a network opens the password dialog, which sends the
                            // credentials.
                            RemoteDevice remoteDevice = (RemoteDevice) wifiListView.getItemAtPosition(position);
                            showWifiPasswordDialog(remoteDevice);
                        }
                    });
                }
            } else {
                // An empty scan result counts as a general setup failure.
                mCurrentRegStatus = SETUP_ERROR;
                loadStatusPage(mCurrentRegStatus);
            }
        }
    }

    /**
     * Same as the two-argument form with no local device.
     */
    @Override
    public void onConfigStatus(ConfigurationEvent event) {
        onConfigStatus(event, null);
    }

    /**
     * Response to configureDevice. Either result first cancels the 120 s timer so it cannot also
     * report a failure.
     */
    @Override
    public void onConfigStatus(ConfigurationEvent event, LocalDevice localDevice) {
        if (mConfigTimer != null) {
            mConfigTimer.cancel();
        }
        switch (event) {
            case SUCCESS:
                // The status must change before the scan starts, so the resulting device lists are
                // read as home networks in manageDeviceFound.
                mCurrentRegStatus = SETUP_CONNECTED_CAMERA_GET_WIFI_DETAILS;
                loadStatusPage(mCurrentRegStatus);
                // scan for the home wifi networks
                try {
                    // The router scan uses the router mode that matches the chosen transport,
                    // LAN_WIFI_ROUTER or WI_FI_ROUTER, and runs for 10000 ms.
                    if (mCurrentTransportMode == TransportMode.LAN) {
                        P2PDiscovery.getInstance().findNearbyDevices(TransportMode.LAN_WIFI_ROUTER, 10000);
                    } else {
                        P2PDiscovery.getInstance().findNearbyDevices(TransportMode.WI_FI_ROUTER, 10000);
                    }
                } catch (BaseException e) {
                    Log.d(TAG, "Exception while scanning for devices");
                    e.printStackTrace();
                    mCurrentRegStatus = SETUP_ERROR;
                    loadStatusPage(mCurrentRegStatus);
                }
                break;
            case FAILURE:
                mCurrentRegStatus = SETUP_ERROR_FAILED_COMMUNICATE;
                loadStatusPage(mCurrentRegStatus);
                break;
        }
    }

    @Override
    public void onAuthorizationEvent(AuthorizationEvent event, Object o) {}

    /**
     * Called once the camera reports it is registering. The status is set even when the fragment
     * is gone, but the page and polling start only while it is added.
     */
    @Override
    public void onDeviceRegistrationOnServer() {
        mCurrentRegStatus = SETUP_WAITING_REG_STATUS;
        if (mContext == null || isAdded() == false) {
            return;
        }
        loadStatusPage(mCurrentRegStatus);
        // check the server after a delay
        new Handler().postDelayed(new Runnable() {
            // Runs 30 * 1000 = 30000 ms later. It returns the phone to its home network if needed,
            // then polls the server; the isAdded check skips all of this if the dialog has closed
            // in the meantime.
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (mWifiManager != null) {
                    String ssid = mWifiManager.getConnectionInfo().getSSID();
                    if (ssid == null || !ssid.equalsIgnoreCase(mConnectedWifiSSID)) {
                        connectToHomeAP();
                    }
                }
                mCheckDeviceOnServerTask = new CheckDeviceOnServerTask();
                mCheckDeviceOnServerTask.execute();
            }
        }, 30 * 1000);
    }

    /**
     * Maps the scan's security text to the two types used here. Text starting with "WEP" gives
     * WEP; anything else, including null, gives WPA.
     */
    private Configuration.SecurityType getSecurityType(RemoteDevice remoteDevice) {
        Configuration.SecurityType securityType = Configuration.SecurityType.WPA;
        if (remoteDevice.getSecurityType() != null && remoteDevice.getSecurityType().startsWith("WEP")) {
            securityType = Configuration.SecurityType.WEP;
        }
        return securityType;
    }

    /**
     * Shows a password dialog for the chosen network and sends the credentials to the camera once
     * they pass validation. mNewSelectedSSID is set as soon as the dialog opens, so
     * SETUP_COMPLETED saves the password under the name of the network most recently opened.
     */
    private void showWifiPasswordDialog(final RemoteDevice remoteDevice) {
        final Configuration configuration = new Configuration();
        configuration.setSsid(remoteDevice.getName());
        configuration.setSecurityType(getSecurityType(remoteDevice));
        final String password = CommonUtil.getStringValue(mContext, remoteDevice.getName() + "-ssid");
        mNewSelectedSSID = remoteDevice.getName();
        //Show password dialog
        final Dialog wifiDialog = new Dialog(mContext);
        wifiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wifiDialog.setContentView(R.layout.dialog_wifi_password);
        wifiDialog.setCancelable(false);

        final TextView wifiAp = wifiDialog.findViewById(R.id.wifi_ap_name);
        wifiAp.setText(remoteDevice.getName().replace("\"",""));
        TextView tv_dialog_cancel = wifiDialog.findViewById(R.id.tv_dialog_cancel);
        final TextView tv_dialog_submit = wifiDialog.findViewById(R.id.tv_dialog_submit);
        // Submit starts disabled and grey; the text watcher enables it once the length suits the
        // security type.
        tv_dialog_submit.setEnabled(false);
        tv_dialog_submit.setTextColor(getResources().getColor(R.color.text_gray));

        final EditText et_password = wifiDialog.findViewById(R.id.et_dialog_passwod);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // WEP needs at least 5 characters and WPA at least 8. For example, typing
                // "abcdefg" (7 characters) on a WPA network leaves Submit disabled until one more
                // character is typed.
                if (configuration.getSecurityType() == Configuration.SecurityType.WEP) {
                    if (et_password.getText().toString().length() >= 5) {
                        tv_dialog_submit.setEnabled(true);
                        tv_dialog_submit.setTextColor(getResources().getColor(R.color.text_blue));
                    }
                } else if (configuration.getSecurityType() == Configuration.SecurityType.WPA) {
                    if (et_password.getText().toString().length() >= 8) {
                        tv_dialog_submit.setEnabled(true);
                        tv_dialog_submit.setTextColor(getResources().getColor(R.color.text_blue));
                    }
                } else {
                    tv_dialog_submit.setEnabled(true);
                    tv_dialog_submit.setTextColor(getResources().getColor(R.color.text_blue));
                }
            }
        });
        CheckBox cb_dailog = wifiDialog.findViewById(R.id.cb_dailog);

        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiDialog.dismiss();
            }
        });

        tv_dialog_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Util.isWiFiPasswordValid also checks the password against the model and
                // firmware. If it fails, the dialog stays open and nothing is sent.
                String userPassword = et_password.getText().toString();
                String modelId = PublicDefine.getModelIdFromRegId(mRegistrationId);
                if (Util.isWiFiPasswordValid(modelId, mFirmwareVersion, userPassword)) {
                    configuration.setPassWord(userPassword);
                    wifiDialog.dismiss();
                    mNewSelectedPassword = userPassword;
                    // The status changes only after the credentials are passed to authorizeDevice,
                    // so the progress page reflects the send.
                    P2PDiscovery.getInstance().authorizeDevice(mCurrentTransportMode, configuration);
                    mCurrentRegStatus = SETUP_SENDING_INSTRUCTION_TO_CAMERA;
                    loadStatusPage(mCurrentRegStatus);
                }
            }
        });

        // Filling in a saved password runs the text watcher, so Submit is enabled at once if the
        // saved value is long enough.
        if (!TextUtils.isEmpty(password)) {
            et_password.setText(password);
        }

        // Checking the box shows the password in plain text; unchecking hides it again.
        cb_dailog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        wifiDialog.show();
    }

    /**
     * Called after the rename succeeds. It releases the cached DeviceApi for mDeviceSID and
     * removes that SID from the service's host, neo, camera info, p2p and error maps. It then
     * drops the registration id from DeviceSingleton, so later lookups see the device afresh.
     */
    @Override
    public void update_cam_success() {
        if (mDeviceSID != null && MainActivity.mService.mHostMap != null && MainActivity.mService.mHostMap.containsKey(mDeviceSID)) {
            DeviceApi deviceApi = (DeviceApi)MainActivity.mService.mHostMap.get(mDeviceSID);
            if (deviceApi != null) {
                deviceApi.release();
            }
            MainActivity.mService.mHostMap.remove(mDeviceSID);
            MainActivity.mService.neoMap.remove(mDeviceSID);
            MainActivity.mService.cameraInfoMap.remove(mDeviceSID);
            MainActivity.mService.p2pMap.remove(mDeviceSID);
            MainActivity.mService.errorMap.remove(mDeviceSID);
        }
        DeviceSingleton.getInstance().remove(mRegistrationId);
    }

    @Override
    public void update_cam_failed() {

    }

    /**
     * Polls the server until the device is reported available, the task is cancelled, or 21
     * requests have been made. The result drives the final status page.
     */
    public class CheckDeviceOnServerTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * Written by the Volley listeners and read by the loop on the background thread, hence
         * volatile. isContinue starts true, so the first pass always sleeps.
         */
        volatile boolean isContinue = true;
        volatile boolean isOnline = false;
        @Override
        protected Boolean doInBackground(Boolean... params) {
            // An empty default token is used when none is stored. An IllegalArgumentException from
            // building the request ends polling with a false result.
            String token = mSecureConfigSettings.getString("string_PortalToken",
                    "");
            try {
                DeviceID deviceID = new DeviceID(token, mRegistrationId);
                PublicDefine.getMacFromRegId(mRegistrationId);
                // Each pass sends one request and sleeps 5000 ms while isContinue is true, giving
                // the async response time to arrive. i runs from 0 and the loop breaks once i
                // reaches 20, so it makes at most 21 requests over about 105 seconds.
                int i = 0;
                while (true) {
                    Response.Listener<DeviceDetail> deviceDetailsListener = new Response.Listener<DeviceDetail>() {
                        @Override
                        public void onResponse(DeviceDetail deviceDetail) {
                            DeviceDetailsResponse deviceDetailsResponse = deviceDetail.getDeviceDetailsResponse();
                            if (deviceDetailsResponse != null) {
                                // An available device stops the loop with success. A response with
                                // no details leaves both flags unchanged.
                                if (deviceDetailsResponse.isAvailable()) {
                                    isOnline = true;
                                    isContinue = false;
                                } else {
                                    isOnline = false;
                                    isContinue = true;
                                }
                            }

                        }
                    };

                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            isOnline = false;
                            isContinue = true;
                        }
                    };
                    DeviceManager.getInstance(mContext.getApplicationContext()).getDeviceDetailsRequest(deviceID,
                            deviceDetailsListener, errorListener);
                    try {
                        // cancel(true) from dismiss interrupts this sleep. The interrupt is
                        // logged, and the isCancelled check below then ends the loop.
                        if (isContinue)
                            Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    if (i >= 20 || !isContinue || isCancelled())
                        break;
                    i++;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                isOnline = false;
            }
            return isOnline;
        }

        /**
         * Not called when the task was cancelled. true moves to SETUP_COMPLETED; false, after the
         * count limit or a failed request, shows SETUP_ERROR.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                mCurrentRegStatus = SETUP_COMPLETED;
                loadStatusPage(mCurrentRegStatus);
            } else {
                mCurrentRegStatus = SETUP_ERROR;
                loadStatusPage(mCurrentRegStatus);
            }
        }
    }

    /**
     * Clears the target fragment when state is saved, so any later onStop finds no target and
     * sends the camera list broadcast instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        setTargetFragment(null, -1);
    }

    /**
     * Stores the network id reported by the discovery layer.
     */
    @Override
    public void getNetworkID(int networkID) {
          mCameraNetworkID = networkID;
    }

}
