/*
 * Shows one of two prompts and swaps between them. In upgrade mode, onCreate looks up the device
 * for the REG_ID extra and closes the activity at once if none is found. The main button then
 * starts a firmware check. Its result is filled in with the device's local IP, the portal token
 * and the registration id, then passed to OtaActivity for a result. When OtaActivity returns,
 * either outcome leaves upgrade mode and shows the app prompt. In that mode the same button opens
 * the installed app or its Play Store page.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import base.hubble.IAsyncTaskCommonHandler;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.ota.OtaActivity;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.tasks.CheckFirmwareUpdateResult;
import com.jalbebex.registration.tasks.CheckFirmwareUpdateTask;

/**
 * Shows either a firmware-upgrade prompt for one device or a prompt to open or download the
 * com.jalbebex.care app. The prompt is chosen by the FW_UPGRADE_REQ extra.
 */
public class TransitionActivity extends BaseViewActivity implements View.OnClickListener {
    /**
     * Intent extra key for the registration id used to find the device, read only in onCreate.
     */
    public static final String REG_ID = "reg_id";
    /**
     * Intent extra key for the boolean that picks upgrade mode; a missing extra means false, so
     * the app prompt is shown.
     */
    public static final String FW_UPGRADE_REQ = "fw_upgrade_req";

    private TextView transitionInstructionText;
    private SharedPreferences sharedPreferences;
    private Button downloadButton;
    /**
     * Written only by setTransitionUI and read by onClick to choose between opening the app and
     * opening the store page.
     */
    private boolean isAppInstalled = false;
    private static final String TAG = "TransitionActivity";
    /**
     * Static config read when the class loads; it supplies the portal token and the dev-OTA debug
     * flag for the firmware check.
     */
    private static SecureConfig settings = HubbleApplication.AppConfig;
    private static final int FIRMWARE_UPGRADE_REQUEST_CODE = 1;

    /**
     * Non-null only in upgrade mode after a successful lookup; doCheckFwUpgradeTask and
     * startOtaActivity use it without a check because onCreate finishes the activity when it stays
     * null.
     */
    private Device device;

    private String regID;
    /**
     * Decides what the main button does; cleared after OTA returns, so later taps take the app
     * path.
     */
    private boolean isUpgradeReq = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_transition);
        isUpgradeReq = getIntent().getBooleanExtra(FW_UPGRADE_REQ, false);
        regID = getIntent().getStringExtra(REG_ID);
        sharedPreferences = getSharedPreferences("app_config", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // The shown flag is saved on every creation, before the mode is chosen, even when the
        // activity then finishes for lack of a device.
        editor.putBoolean("app_transition_shown", true).apply();
        transitionInstructionText = (TextView) findViewById(R.id.tranition_instruction);
        downloadButton = (Button) findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);

        if (isUpgradeReq){
            transitionInstructionText.setText(getString(R.string.app_upgrade_transition));
            downloadButton.setText(getString(R.string.upgrade_now));
            if(regID != null){
                device = DeviceSingleton.getInstance().getDeviceByRegId(regID);
            }

            // A missing REG_ID extra and an unknown id both end here, so the upgrade prompt is
            // never shown without a device.
            if (device == null){
                finish();
                return;
            }

        }else {
            setTransitionUI();
        }
        findViewById(R.id.close_img).setOnClickListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                // Upgrade mode is checked first, so the app-install state is ignored until OTA has
                // returned.
                if (isUpgradeReq){
                    doCheckFwUpgradeTask();
                    return;
                }
                if (isAppInstalled) {
                    PublicDefine.openApp(this, "com.jalbebex.care");
                } else {
                    String packageName = "com.jalbebex.care";
                    PublicDefine.openPlayStore(this, packageName);
                }
                break;
            case R.id.close_img:
                finish();
                break;
        }
    }

    private void doCheckFwUpgradeTask() {

        String revision = device.getProfile().getFirmwareVersion();
        final String modelID = device.getProfile().getModelId();
        // The token may be null when none is saved; it is passed as-is to the task and to the
        // result.
        final String savedToken = settings.getString("string_PortalToken", null);

        // The first trailing flag comes from the debug_use_dev_ota setting, which defaults to
        // false.
        CheckFirmwareUpdateTask task = new CheckFirmwareUpdateTask(savedToken,
                regID, revision,
                modelID, device,
                new IAsyncTaskCommonHandler() {
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        // Any other result, including null, is dropped, so nothing happens and the
                        // button can be tapped again.
                        if (result instanceof CheckFirmwareUpdateResult) {

                            Log.d("FW_UPGRADE", "check fw update task done");

                            CheckFirmwareUpdateResult res = (CheckFirmwareUpdateResult) result;
                            // The result is marked as a local camera and given the address, key
                            // and id that OtaActivity needs.
                            res.setLocalCamera(true);
                            res.setInetAddress(device.getProfile().getDeviceLocation().getLocalIp());
                            res.setApiKey(savedToken);
                            res.setRegID(regID);
                            startOtaActivity(res);
                        }
                    }

                    @Override
                    public void onPreExecute() {
                    }
                }, settings.getBoolean("debug_use_dev_ota", false), false
        );
        task.execute();
    }

    public void startOtaActivity(CheckFirmwareUpdateResult result) {
        Intent fwUpgradeIntent = new Intent(TransitionActivity.this, OtaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("otaFrom", "viewfinder");
        bundle.putString("deviceModelID", device.getProfile().getModelId());
        bundle.putSerializable("checkfwupgraderesult", result);
        fwUpgradeIntent.putExtras(bundle);
        startActivityForResult(fwUpgradeIntent, FIRMWARE_UPGRADE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches do the same thing: leave upgrade mode and switch the screen to the app
        // prompt.
        if (requestCode == FIRMWARE_UPGRADE_REQUEST_CODE) {
            if (resultCode == RESULT_OK){
                Log.d("FW_UPGRADE", "OK");
                isUpgradeReq = false;
                setTransitionUI();

            }else {
                Log.d("FW_UPGRADE", "NOT OK");
                isUpgradeReq = false;
                setTransitionUI();
            }
        }
    }

    private void setTransitionUI() {
        transitionInstructionText.setText(getString(R.string.app_transition_msg9));
        downloadButton.setText(getString(R.string.download_now));
        // The install state is checked again on each call, so it is current after OTA returns; the
        // download text set just above is replaced when the app is found.
        isAppInstalled = PublicDefine.isAppInstalled(getPackageManager(), "com.jalbebex.care");
        if (isAppInstalled) {
            downloadButton.setText(R.string.open_app);
        } else {
            downloadButton.setText(R.string.download_now);
        }
    }
}
