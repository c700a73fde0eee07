package com.calrizo.syvalia.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.BaseActivity;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.networkinterface.app.AppManager;
import com.jalbebex.framework.networkinterface.user.AccountManager;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.service.account.AccountManagement;
import com.jalbebex.framework.service.account.AccountMgrListener;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.AppID;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.CheckOffersForUserResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserReqStatusDetails;
import com.jalbebex.framework.service.p2p.P2pDevice;
import com.jalbebex.framework.service.p2p.P2pUtils;
import com.jalbebex.notifications.NotificationUtils;
import com.jalbebex.orbwebservices.NeoConnectionService;
import com.jalbebex.registration.Util;
import com.jalbebex.subscription.LoadSubscriptionDetailIntentService;
import com.jalbebex.sync.ClearCacheIntentService;
import com.jalbebex.ui.NightLightColorPicketFragment;
import com.jalbebex.ui.VideoViewFragment;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.syvalia.AppUpgradeService;
import com.syvalia.R;
import com.syvalia.ShowerHeadControlFragment;
import com.util.GetCameraInfoTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen that login opens: the signed-in user's name and e-mail as the cloud server has them,
 * the log-out action, and the user's camera list in the content area.
 */
public class MainActivity extends BaseActivity implements AccountMgrListener.UserLogoutListener {

    /** Whether the P2P SDK is initialised; NeoConnectionService sets it. */
    public static boolean neoInitReady;

    /** The remote-connection service of the cameras, once bound; it clears this when destroyed. */
    public static NeoConnectionService mService;

    private List<Device> mDevices;
    private ListView mDeviceList;

    /** The camera set-up and the settings sync announce changed cameras: the list is read again. */
    private final BroadcastReceiver mCameraListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDevices();
        }
    };

    private final ServiceConnection mNeoConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof NeoConnectionService.LocalBinder)) {
                return;
            }
            mService = ((NeoConnectionService.LocalBinder) binder).getService();
            if (mDevices != null) {
                mService.setCameraList(mDevices);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_logout).setOnClickListener(v -> {
            // The push registration is removed with the live token, and only then is the session
            // ended; its app id goes with it, so ClearCacheIntentService's own removal sends nothing.
            int appId = HubbleApplication.AppConfig.getInt("long_push_notification_app_id", -1);
            HubbleApplication.AppConfig.remove("long_push_notification_app_id");
            if (appId == -1) {
                new AccountManagement().userLogout(this);
                return;
            }
            AppManager.getInstance(this).deleteAppRequest(new AppID(HubbleApplication.AppConfig.getString("string_PortalToken", null), appId),
                    reply -> new AccountManagement().userLogout(this), error -> new AccountManagement().userLogout(this));
        });
        bindService(new Intent(this, NeoConnectionService.class), mNeoConnection, BIND_AUTO_CREATE);
        ContextCompat.registerReceiver(this, mCameraListReceiver, new IntentFilter("broadcast_camera_list"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        startAppServices();
        showUser();
        showDevices();
        // The user's plans and the plan catalogue (with each plan's features), which the plan and insight screens read.
        Util.fetchUserSubscription(this, true);
        LoadSubscriptionDetailIntentService.enqueueWork(this, new Intent(this, LoadSubscriptionDetailIntentService.class));
    }

    @Override
    protected void onDestroy() {
        unbindService(mNeoConnection);
        unregisterReceiver(mCameraListReceiver);
        unregisterReceiver(mAppUpgradeReceiver);
        super.onDestroy();
    }

    /**
     * The signed-in user's phone registers for push (once; the app id is kept), and the app
     * upgrade check runs; what it finds is shown.
     */
    private void startAppServices() {
        NotificationUtils.registerNotification(this, false);
        ContextCompat.registerReceiver(this, mAppUpgradeReceiver, new IntentFilter("broadcast_app_upgrade"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        AppUpgradeService.enqueueWork(this, new Intent(AppUpgradeService.JOB_APP_UPGRADE_SERVICE));
    }

    /** The app upgrade's text; upgrade opens the store, skip is offered only where allowed. */
    private final BroadcastReceiver mAppUpgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean skip = intent.getBooleanExtra("upgrade_skip_option", false);
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this).setCancelable(skip)
                    .setMessage(TextUtils.join("\n", intent.getStringArrayExtra("upgrade_expire_info")))
                    .setPositiveButton(R.string.upgrade_now, (d, which) -> startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName()))));
            if (skip) {
                dialog.setNegativeButton(R.string.skip, null);
            }
            dialog.show();
        }
    };

    /** Whether the app runs without a connection; the fragments it hosts read it. */
    public boolean isOfflineMode() {
        return !TrackerUtil.isInternetAvailable();
    }

    /** Opens the P2P sessions of the cameras that stream over P2P (P2pService keeps them). */
    private void startP2pSessions(List<Device> devices) {
        List<P2pDevice> p2pDevices = new ArrayList<>();
        for (Device device : devices) {
            // canUseP2p reads the firmware version, so a camera not yet reporting one is left out.
            if (device.getProfile().getFirmwareVersion() != null && device.getProfile().canUseP2p()) {
                P2pDevice p2pDevice = new P2pDevice();
                p2pDevice.setRegistrationId(device.getProfile().getRegistrationId());
                p2pDevice.setModelId(device.getProfile().getModelId());
                p2pDevice.setFwVersion(device.getProfile().getFirmwareVersion());
                p2pDevice.setMacAddress(device.getProfile().getMacAddress());
                p2pDevice.setAvailable(device.getProfile().isAvailable());
                p2pDevices.add(p2pDevice);
            }
        }
        P2pUtils.startP2pService(this, HubbleApplication.AppConfig.getString("string_PortalToken", null), p2pDevices);
    }

    /** Whether the camera being watched is reached on the local network. */
    public boolean isStreamingViaLocal() {
        Device selected = DeviceSingleton.getInstance().getSelectedDevice();
        return selected != null && selected.isAvailableLocally();
    }

    /** Shows the live view of a camera of the list over the main screen. */
    public void showLiveView(Device device) {
        DeviceSingleton.getInstance().setSelectedDevice(device);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new VideoViewFragment(), VideoViewFragment.TAG)
                .addToBackStack(VideoViewFragment.TAG).commit();
    }

    /** The live view being shown, or null. */
    public VideoViewFragment getVideoViewFragment() {
        return (VideoViewFragment) getSupportFragmentManager().findFragmentByTag(VideoViewFragment.TAG);
    }

    /** Leaves the live view for the camera list. */
    public void switchToDeviceList() {
        getSupportFragmentManager().popBackStack(VideoViewFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showUser() {
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        TextView name = findViewById(R.id.tv_main_user_name);
        TextView email = findViewById(R.id.tv_main_user_email);
        AccountManager.getInstance(getApplicationContext()).getUserRequest(new HubbleRequest(token), user -> {
            name.setText(user.getName());
            email.setText(user.getEmail());
        }, error -> email.setText(HubbleApplication.AppConfig.getString("string_PortalUsr", "")));
    }

    /** Loads the user's cameras through DeviceSingleton (as login does) and lists them by name. */
    private void showDevices() {
        DeviceSingleton singleton = DeviceSingleton.getInstance();
        HubbleRemoteConfigUtil config = HubbleRemoteConfigUtil.getInstance();
        singleton.init(HubbleApplication.AppConfig.getString("string_PortalToken", null), getApplicationContext(),
                config.getString("device_not_supported"), config.getString("local_http_not_supported"),
                config.getString("server_ota_supported"));
        Futures.addCallback(singleton.update(false), new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The device factory gives null for an account without cameras.
                List<Device> devices = result != null ? (List<Device>) result : new ArrayList<>();
                mDevices = devices;
                if (mService != null) {
                    mService.setCameraList(devices);
                }
                startP2pSessions(devices);
                List<String> names = new ArrayList<>();
                for (Device device : devices) {
                    names.add(device.getProfile().getName());
                }
                ListView list = new ListView(MainActivity.this);
                list.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, names));
                list.setEmptyView(findViewById(R.id.tv_main_no_camera));
                list.setOnItemClickListener((parent, view, position, id) -> showCamera(devices.get(position)));
                ((android.view.ViewGroup) findViewById(R.id.main_content)).removeView(mDeviceList);
                ((android.view.ViewGroup) findViewById(R.id.main_content)).addView(list);
                mDeviceList = list;
                Fragment dashboard = getSupportFragmentManager().findFragmentByTag(NonConnectedDashboardFragment.TAG);
                if (dashboard != null && !singleton.getOnlineDevices().isEmpty()) {
                    getSupportFragmentManager().beginTransaction().remove(dashboard).commitAllowingStateLoss();
                }
                // Where no camera is online, the dashboard for a user without a connected camera.
                if (singleton.getOnlineDevices().isEmpty() && !isFinishing()) {
                    // The promo version dismissed on an earlier run stays dismissed.
                    UserProperty.getInstance().setPromoDiscardVersion(SharedPrefUtil.getInstance()
                            .getInt(NonConnectedDashboardFragment.PROMO_DISMISS_FLAG, 0));
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment,
                            NonConnectedDashboardFragment.newInstance(), NonConnectedDashboardFragment.TAG)
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                findViewById(R.id.tv_main_no_camera).setVisibility(View.VISIBLE);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * A camera chosen from the list: its dashboard information (temperature, humidity, storage,
     * battery, shower-head state) is fetched, and a model with its own controls shows them.
     */
    private void showCamera(Device device) {
        String regId = device.getProfile().getRegistrationId();
        Fragment controls = device.getProfile().isShowerHeadSupported() ? ShowerHeadControlFragment.newInstance(regId)
                : device.getProfile().isNightLightColorPickerSupported() ? NightLightColorPicketFragment.newInstance(regId)
                : null;
        if (controls != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, controls).addToBackStack(null).commit();
        } else {
            showLiveView(device);
        }
        // Message 4: the shower head's state was read again.
        Handler refresh = new Handler(Looper.getMainLooper(), msg -> {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
            if (msg.what == 4 && shown instanceof ShowerHeadControlFragment) {
                ((ShowerHeadControlFragment) shown).refreshShowerHeadParams();
            }
            return true;
        });
        new GetCameraInfoTask(device, this, refresh, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLogoutStatus(accountMgmtEvent event, UserReqStatusDetails details) {
        // The user's cached data, devices, notifications and the token go with the session.
        startService(new Intent(this, ClearCacheIntentService.class).setAction(ClearCacheIntentService.INTENT_LOG_OUT_ACTION));
        Intent intent = new Intent().setClassName(this, "com.obbefen.registration.LaunchScreenActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onErrorResponse(accountMgmtEvent event, VolleyError error) {
        Toast.makeText(this, R.string.logout_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUserLoginStatus(accountMgmtEvent event, String status) {
    }

    @Override
    public void onAccountExistStatus(accountMgmtEvent event, String status) {
    }

    @Override
    public void onCheckUserOfferStatus(accountMgmtEvent event, CheckOffersForUserResponse response) {
    }
}
