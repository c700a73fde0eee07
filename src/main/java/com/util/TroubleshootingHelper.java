/*
 * Runs the diagnostic checks of a troubleshooting screen for one camera and builds a report from
 * their results. Most public methods take the TextView or Button to update, do their network or
 * device work on an RxJava io thread, then write a localized result and a red or black color on
 * the main thread, while keeping a plain-text copy in a package-private field. The P2P check
 * finishes through a local broadcast receiver, the MQTT check may loop through a camera-side
 * restart and recheck, and the camera upload measure counts down once a second for five minutes.
 * uploadTroubleShootingJSON reads those fields, so it belongs after the checks finish, and checks
 * not yet run leave no entry in the JSON. onDestroy, onRequestPermissionsResult and the receiver
 * register and unregister calls have to be forwarded from the owning Activity's lifecycle.
 */
package com.util;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.AppLogUploadService;
import com.syvalia.BuildConfig;
import com.syvalia.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.devcomm.impl.cvision.DeviceDirectApi;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceStatus;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.StatusDetails;
import com.jalbebex.framework.service.device.DeviceManagerService;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.util.CameraFeatureUtils;
import com.jalbebex.util.GPSTracker;
import com.calrizo.syvalia.ui.CameraListFragment;
import com.calrizo.syvalia.ui.MainActivity;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.M2MDeviceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Activity and one Device for its lifetime. The Activity serves as the Context for
 * resources, runtime permission requests, runOnUiThread and isFinishing, and as the owner of the
 * local broadcast receiver.
 */
public class TroubleshootingHelper {
    private final String TAG = "TroubleshootingHelper";
    /**
     * Request code passed to ActivityCompat.requestPermissions. onRequestPermissionsResult reacts
     * only to this value, so the Activity must forward its callback with the code unchanged.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 6;
    /**
     * Upper bound for restartMQTTCount. With 3, setMQTTStatus starts at most three camera MQTT
     * restarts for the life of this helper, because the counter is only ever incremented.
     */
    private static final int MAX_RESTART_MQTT = 3;

    private Activity mContext;
    private Device mDevice;
    /**
     * Set by checkCameraSpeed for its one-second countdown. It is disposed when the countdown
     * reaches its end, or earlier from onDestroy.
     */
    private Disposable camSpeedDisposable;

    /**
     * Report texts read by uploadTroubleShootingJSON. Each stays null until its check reports,
     * then holds the shown text or an English marker such as "Failed", "Offline" or "Connected".
     * The view may show a localized string while the field keeps the marker.
     */
    String connectedStatus;
    String networkSpeed;
    String appServerLatency;
    String appP2pLatency;
    String appGeography;
    String macViaP2p;
    String camSpeed;
    String camHubbleLatency;
    String camP2pLatency;
    String camGeography;
    String tunnelSpeed;
    String uploadSpeed;
    String neoP2p;

    /**
     * Set by setMQTTStatus to an online text carrying the lookup time, or to "Offline" or
     * "Failed".
     */
    String mqtt;
    /**
     * Counts restart passes made from setMQTTStatus, at most MAX_RESTART_MQTT.
     */
    private int restartMQTTCount = 0;
    private boolean needRestartMqtt = false;

    /**
     * Created once in the constructor and refilled by every upload, so keys put earlier are
     * overwritten rather than added again. mAPPDetails and mCameraDetails are nested under "App"
     * and "Camera".
     */
    JSONObject mTroubleShootingObj;
    JSONObject mAPPDetails;
    JSONObject mCameraDetails;
    /**
     * Stored by checkP2POnline and written by onNeoSuccess and onNeoError, including calls from
     * the broadcast receiver. checkP2POnline therefore has to run before a status broadcast for
     * this camera arrives.
     */
    private TextView neoTextView;
    /**
     * Kept so onRequestPermissionsResult can rerun getLocationByGPS on the same view after the
     * permission dialog closes.
     */
    private TextView tvGeography;
    /**
     * Start time in milliseconds for the P2P online time shown by onNeoSuccess. It is reset on
     * each checkP2POnline call.
     */
    private long neoStartTime;

    /**
     * Only stores the Activity and device and creates empty report objects. No check starts until
     * a public method is called.
     */
    public TroubleshootingHelper(@NonNull Activity context, @NonNull Device device) {
        mContext = context;
        mDevice = device;
        mTroubleShootingObj = new JSONObject();
        mAPPDetails = new JSONObject();
        mCameraDetails = new JSONObject();
    }

    /**
     * Reports whether the camera's P2P link is up. Cameras not on this streaming path get a "not
     * supported" text at once. A new connection is registered in the service maps and its result
     * arrives later through neoBroadcastReceiver, which registerNeoP2PReceiver must have
     * registered. For an existing connection, the cached p2pMap value decides. A value of -1 with
     * a stored error other than 3101 restarts the connection, again answered by broadcast. A
     * positive value reports success now, and anything else reports an error.
     */
    public void checkP2POnline(TextView tvStatus) {
        this.neoTextView = tvStatus;
        neoStartTime = Calendar.getInstance().getTimeInMillis();
        // Checked before the sid is read, so cameras outside this streaming path never touch the
        // service maps.
        if (!CameraFeatureUtils.useZenviVioStreaming(mDevice)) {
            tvStatus.setText(mContext.getResources().getString(R.string.not_support_NEO));
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_red));
            return;
        }
        if (CameraFeatureUtils.isNewConnectionRequired(mDevice.getProfile().getDeviceZenviVio().getSid())) {
            CameraInfo camInfo;
            camInfo = new CameraInfo()
                    .setSID(mDevice.getProfile().getDeviceZenviVio().getSid())
                    .setName(mDevice.getProfile().getName())
                    .setPort(new int[]{6667, 80, 8080, 51108, 9001})
                    .setRTSPPort(6667)
                    .setRTSPUser("user", "pass")
                    .setIDPassword("zenvivio_user001", mDevice.getProfile().getDeviceZenviVio().getPassword());

            camInfo.errorCode = 70002;

            // The timeout from CameraListFragment is multiplied by 1000L to give milliseconds in
            // long arithmetic. The manager is then stored under the sid next to its CameraInfo.
            M2MDeviceManager Host = new M2MDeviceManager(mContext,
                    camInfo,
                    CameraListFragment.ZENVIVIO_TIMEOUT * 1000L);
            MainActivity.mService.cameraInfoMap.put(camInfo.sid, camInfo);
            MainActivity.mService.mHostMap.put(camInfo.sid, Host);
            // neoMap is set true here and at the restart below. While it is true the else branch
            // does nothing, and only the broadcast receiver updates the view.
            MainActivity.mService.neoMap.put(camInfo.sid, true);
        } else {
            String deviceSid = mDevice.getProfile().getDeviceZenviVio().getSid();
            if (!MainActivity.mService.neoMap.get(deviceSid)) {
                if (MainActivity.mService.p2pMap.get(deviceSid) == -1
                        && MainActivity.mService.cameraInfoMap.get(deviceSid).errorCode != 3101) {
                    // neoMap is set true before RestartConnect, so a second call made in the
                    // meantime skips every branch and waits for the broadcast.
                    MainActivity.mService.neoMap.put(deviceSid, true);
                    MainActivity.mService.mHostMap.get(deviceSid).RestartConnect();
                } else if (MainActivity.mService.p2pMap.get(deviceSid) > 0) {
                    onNeoSuccess();
                } else {
                    onNeoError();
                }
            }
        }
    }

    /**
     * Rechecks p2pMap rather than trusting the caller, so a broadcast with error code 0 still
     * shows offline when the cached value is not positive. The online text carries the
     * milliseconds since checkP2POnline; for example 250 ms gives the online string plus " - time
     * : 250ms". The offline text carries the errorCode stored in the sid's CameraInfo.
     */
    private void onNeoSuccess() {
        if (MainActivity.mService.p2pMap.get(
                mDevice.getProfile().getDeviceZenviVio().getSid()) > 0) {
            Long startTime = neoStartTime;
            Long endTime = Calendar.getInstance().getTimeInMillis();
            // The time part runs from the last checkP2POnline call to this result.
            neoP2p = mContext.getResources().getString(R.string.online)
                    + " - time : " + (endTime - startTime) + "ms";
            neoTextView.setText(neoP2p);
            neoTextView.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            neoP2p = mContext.getResources().getString(R.string.offline)
                    + " --- " + MainActivity.mService.cameraInfoMap.get(
                    mDevice.getProfile().getDeviceZenviVio().getSid()).errorCode;
            neoTextView.setText(neoP2p);
            neoTextView.setTextColor(mContext.getResources().getColor(R.color.color_red));
        }
    }

    /**
     * The report keeps the plain marker "Offline", while the view gets the localized offline text
     * plus " --- Exception", so the two differ.
     */
    private void onNeoError() {
        neoP2p = "Offline";
        neoTextView.setText(mContext.getResources().getString(R.string.offline) + " --- Exception");
        neoTextView.setTextColor(mContext.getResources().getColor(R.color.color_red));
    }

    /**
     * Reads the camera's MAC address over the P2P connection on an io thread. The command is sent
     * only when the host has a local port for camera port 80 (getLocalPort(80) is not -1).
     * Otherwise, or when the reply is empty, the view shows failed and macViaP2p becomes "Failed".
     * Any exception in the lookup reaches onError with the same result; a missing host entry for
     * the sid is one such exception.
     */
    public void getCameraMacAddress(final TextView tvMacAddress) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    String macAdress = null;
                    if (MainActivity.mService.mHostMap.get(mDevice.getProfile().getDeviceZenviVio().getSid())
                            .getLocalPort(80) != -1) {
                        // The second value of the returned Pair is taken as the MAC text. A null
                        // Pair leaves it null, and the view ends as failed.
                        Pair result = CameraFeatureUtils.sendOrbitCommand(mDevice, "get_mac_address", null);
                        if (result != null) {
                            // A second value that is not a String throws ClassCastException, which
                            // the catch below turns into onError.
                            macAdress = (String) result.second;
                        }
                    }
                    if (!TextUtils.isEmpty(macAdress)) {
                        // A reply that is not exactly twelve characters becomes null here. RxJava
                        // 2 turns that null into an error, so it ends in onError as failed.
                        macAdress = formatMacAddress(macAdress);
                    }
                    emitter.onNext(macAdress);
                } catch (Exception e) {
                    emitter.onError(e);
                }
                // After onError the emitter is already terminated and RxJava ignores this
                // onComplete. It only completes the success path.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<String>() {

                    @Override
                    public void onNext(String result) {
                        // The empty test covers both an empty string and null. RxJava 2 does not
                        // deliver null values, so null results arrive at onError instead.
                        if (!TextUtils.isEmpty(result)) {
                            macViaP2p = result;
                            tvMacAddress.setText(result);
                            tvMacAddress.setTextColor(mContext.getResources().getColor(R.color.black));
                        } else {
                            macViaP2p = "Failed";
                            tvMacAddress.setText(mContext.getString(R.string.failed));
                            tvMacAddress.setTextColor(mContext.getResources().getColor(R.color.color_red));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        macViaP2p = "Failed";
                        tvMacAddress.setText(mContext.getString(R.string.failed));
                        tvMacAddress.setTextColor(mContext.getResources().getColor(R.color.color_red));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Splits exactly twelve characters into six pairs joined by colons, so "a1b2c3d4e5f6" becomes
     * "a1:b2:c3:d4:e5:f6". Any other length, or a line break inside, fails matches() and returns
     * null.
     */
    private String formatMacAddress(String macAddress) {
        Pattern pattern = Pattern.compile("(..)(..)(..)(..)(..)(..)");
        Matcher matcher = pattern.matcher(macAddress);
        if (matcher.matches()) {
            return String.format("%s:%s:%s:%s:%s:%s",
                    matcher.group(1),
                    matcher.group(2),
                    matcher.group(3),
                    matcher.group(4),
                    matcher.group(5),
                    matcher.group(6));
        }

        return null;
    }

    /**
     * Sends the P2P restart command over MQTT on an io thread and shows success or failed on the
     * given button. The boolean comes straight from the private restartNeoByMQTT. Any exception
     * thrown there shows failed through onError.
     */
    public void restartNeoByMQTT(final Button tvRestartNEO) {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    boolean result = restartNeoByMQTT();
                    emitter.onNext(result);
                } catch (Exception e) {
                    emitter.onError(e);
                }

                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean isRestart) {
                        if (isRestart) {
                            tvRestartNEO.setText(mContext.getString(R.string.success));
                            tvRestartNEO.setTextColor(mContext.getResources().getColor(R.color.black));
                        } else {
                            tvRestartNEO.setText(mContext.getString(R.string.failed));
                            tvRestartNEO.setTextColor(mContext.getResources().getColor(R.color.color_red));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        tvRestartNEO.setText(mContext.getString(R.string.failed));
                        tvRestartNEO.setTextColor(mContext.getResources().getColor(R.color.color_red));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Runs synchronously on the calling thread. It reads NetworkDetector's active-network check
     * and sets connectedStatus to "Connected" or "Disconnected".
     */
    public void checkInternetConnection(TextView tvInternetConnected) {
        if (NetworkDetector.isActiveNetworkConnected(mContext)) {
            tvInternetConnected.setTextColor(mContext.getResources().getColor(R.color.black));
            connectedStatus = "Connected";
            tvInternetConnected.setText(mContext.getString(R.string.connected));
        } else {
            tvInternetConnected.setTextColor(mContext.getResources().getColor(R.color.color_red));
            connectedStatus = "Disconnected";
            tvInternetConnected.setText(mContext.getString(R.string.disconnected));
        }
    }

    /**
     * Pings the host repeatedly. Observable.interval uses timeout as its period, so the first ping
     * starts after timeout ms and another starts every timeout ms until the returned Disposable is
     * disposed. Disposing it is the caller's job, since onDestroy does not touch it. With no view,
     * nothing starts and null is returned. flatMap subscribes to each ping as it is created, so
     * pings overlap when one runs longer than the period.
     */
    public Disposable pingHost(final String host, @Nullable final TextView tvResult, final long timeout) {
        if (tvResult == null) return null;
        return Observable.interval(timeout, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Long, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<Double> apply(Long aLong) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Double>() {
                            @Override
                            public void subscribe(ObservableEmitter<Double> emitter) throws Exception {
                                // The NetworkDetector result is treated as milliseconds and
                                // compared with the same timeout below.
                                emitter.onNext(NetworkDetector.pingHost(host, timeout));
                                emitter.onComplete();
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new Consumer<Double>() {
                                    @Override
                                    public void accept(Double result) throws Exception {
                                        String resultDesc;
                                        // A result above the timeout, or not positive, counts as
                                        // failed. With a timeout of 2000, both 2500 and 0 fail. A
                                        // result of 45.5 is shown as its "#.###" formatted ms
                                        // value in black, and 150 is shown in red because it is
                                        // above 100.
                                        if (result > timeout || result <= 0) {
                                            tvResult.setText(mContext.getString(R.string.failed));
                                            tvResult.setTextColor(mContext.getResources().getColor(R.color.color_red));
                                            resultDesc = "Failed";
                                        } else {
                                            resultDesc = String.format("%s ms", CommonUtil.formatNumber(result, "#.###"));
                                            tvResult.setText(resultDesc);
                                            if (result <= 100) {
                                                tvResult.setTextColor(mContext.getResources().getColor(R.color.black));
                                            } else {
                                                tvResult.setTextColor(mContext.getResources().getColor(R.color.color_red));
                                            }
                                        }

                                        // The host name decides which report field is set, and
                                        // "hubble" is tested before "zenvivio". A host containing
                                        // neither updates only the view.
                                        if (host.contains("hubble")) {
                                            appServerLatency = resultDesc;
                                        } else if (host.contains("zenvivio")) {
                                            appP2pLatency = resultDesc;
                                        }
                                    }
                                })
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        tvResult.setText(mContext.getString(R.string.failed));
                                        tvResult.setTextColor(mContext.getResources().getColor(R.color.color_red));

                                        if (host.contains("hubble")) {
                                            appServerLatency = "Failed";
                                        } else if (host.contains("zenvivio")) {
                                            appP2pLatency = "Failed";
                                        }
                                    }
                                });
                    }
                })
                .subscribe();
    }

    /**
     * Reads upload and download figures from NetworkDetector.networkStatus on an io thread and
     * shows them as "Up:x, Down:y", with two decimals in US format. Nothing happens when the
     * Activity is finishing or there is no view. A null array is turned by RxJava 2 into onError,
     * which shows failed and stores "Failed".
     */
    public void checkNetworkSpeed(TextView tvNetworkSpeed) {
        if (mContext.isFinishing() || tvNetworkSpeed == null) return;

        Observable.create(new ObservableOnSubscribe<double[]>() {
            @Override
            public void subscribe(ObservableEmitter<double[]> emitter) throws Exception {
                try {
                    emitter.onNext(NetworkDetector.networkStatus());
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<double[]>() {

                    @Override
                    public void onNext(double[] result) {
                        if (result == null) {
                            tvNetworkSpeed.setText(mContext.getString(R.string.failed));
                            tvNetworkSpeed.setTextColor(mContext.getResources().getColor(R.color.color_red));
                            return;
                        }
                        // Only the numbers change color and the labels stay black. Each number is
                        // blue above 2048, red below 1024, and black from 1024 to 2048 inclusive.
                        // So 1500 is black, 3000 is blue and 800 is red.
                        SpannableStringBuilder ssb = new SpannableStringBuilder();

                        // up
                        ssb.append(new SpannableString("Up:"));
                        int color = mContext.getResources().getColor(R.color.black);
                        // At this point the builder holds only "Up:", so the black span covers
                        // just the label.
                        ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableString upNumberSpan = new SpannableString(
                                String.format(Locale.US, "%.2f", result[0]));
                        if (result[0] > 2048) {
                            color = mContext.getResources().getColor(R.color.bright_blue);
                            upNumberSpan.setSpan(new ForegroundColorSpan(color), 0, upNumberSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (result[0] < 1024) {
                            color = mContext.getResources().getColor(R.color.color_red);
                            upNumberSpan.setSpan(new ForegroundColorSpan(color), 0, upNumberSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            color = mContext.getResources().getColor(R.color.black);
                            upNumberSpan.setSpan(new ForegroundColorSpan(color), 0, upNumberSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        ssb.append(upNumberSpan);

                        // down
                        SpannableString downStringSpan = new SpannableString(", Down:");
                        color = mContext.getResources().getColor(R.color.black);
                        downStringSpan.setSpan(new ForegroundColorSpan(color), 0, downStringSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(downStringSpan);

                        SpannableString downNumberSpan = new SpannableString(
                                String.format(Locale.US, "%.2f", result[1]));
                        if (result[1] > 2048) {
                            color = mContext.getResources().getColor(R.color.bright_blue);
                            downNumberSpan.setSpan(new ForegroundColorSpan(color), 0, downNumberSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (result[1] < 1024) {
                            color = mContext.getResources().getColor(R.color.color_red);
                            downNumberSpan.setSpan(new ForegroundColorSpan(color), 0, downNumberSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            color = mContext.getResources().getColor(R.color.black);
                            downNumberSpan.setSpan(new ForegroundColorSpan(color), 0, downNumberSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        ssb.append(downNumberSpan);
                        tvNetworkSpeed.setText(ssb);
                        // toString drops the color spans, so the report keeps plain text such as
                        // "Up:1500.00, Down:3000.00".
                        networkSpeed = ssb.toString();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tvNetworkSpeed.setText(mContext.getString(R.string.failed));
                        tvNetworkSpeed.setTextColor(mContext.getResources().getColor(R.color.color_red));

                        networkSpeed = "Failed";
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows the phone's location. Without fine location permission it requests the permission set
     * from PublicDefine and returns; onRequestPermissionsResult then calls this method again with
     * the stored view. With permission, GPSTracker resolves an address and the result is written
     * into the view and appGeography.
     */
    public void getLocationByGPS(TextView tvLocation) {
        if (tvLocation == null) {
            return;
        }

        // Stored before the permission check, so the permission callback has a view to retry on.
        tvGeography = tvLocation;

        String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
        if (ContextCompat.checkSelfPermission(mContext, locationPermission) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = PublicDefine.getRequestLocationPermissions();
            ActivityCompat.requestPermissions(mContext, permissions, REQUEST_LOCATION_PERMISSION);
            return;
        }

        GPSTracker gpsTracker = new GPSTracker(mContext, new GPSTracker.OnLocationUpdateListener() {
            @Override
            public void onLocationUpdated(Location location, String address) {

                if (!TextUtils.isEmpty(address)) {
                    tvLocation.setText(address);
                    appGeography = address;
                } else {
                    // An empty address falls back to the IP lookup with a null address. That
                    // lookup resolves the caller's own public address and stores the result in
                    // appGeography.
                    getLocationByIP(tvLocation, null);
                }
            }
        });

        gpsTracker.findLocation();

    }

    /**
     * Resolves an IP address to "country/city" through the public ip-api.com JSON endpoint on an
     * io thread. The ipAddress argument also picks the report field: null writes appGeography, and
     * anything else writes camGeography. optString gives empty strings for missing keys. A reply
     * missing both keys therefore yields "/", which is still shown as a result.
     */
    private void getLocationByIP(TextView tvLocation, String ipAddress) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // An empty ipAddress gives the bare endpoint URL, which resolves the
                    // requester. Otherwise the IP is appended as a path segment.
                    URL url = new URL("http://ip-api.com/json" + (TextUtils.isEmpty(ipAddress) ? "" : "/" + ipAddress));
                    // Firebase Performance wraps the connection so the request is measured.
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    if (connection instanceof HttpURLConnection) {
                        HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(httpURLConnection.getInputStream()));

                        StringBuilder builder = new StringBuilder("");
                        String inputLine;

                        try {
                            while ((inputLine = in.readLine()) != null)
                                builder.append(inputLine);
                        } finally {
                            in.close();
                        }
                        // A body holding "country":"A" and "city":"B" yields "A/B".
                        JSONObject jsonResponse = new JSONObject(builder.toString());
                        emitter.onNext(jsonResponse.optString("country") + "/" + jsonResponse.optString("city"));
                    } else {
                        // Null becomes onError in RxJava 2, and onError below shows failed.
                        emitter.onNext(null);
                        return;
                    }
                } catch (IOException | JSONException e) {
                    // Other runtime exceptions from this block are caught by RxJava's create
                    // operator and also reach onError.
                    emitter.onError(e);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<String>() {

                    @Override
                    public void onNext(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            tvLocation.setText(result);
                            if (ipAddress == null) {
                                appGeography = result;
                            } else {
                                camGeography = result;
                            }
                        } else {
                            tvLocation.setText(mContext.getString(R.string.failed));
                            if (ipAddress == null) {
                                appGeography = "Failed";
                            } else {
                                camGeography = "Failed";
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors reuse the empty-result branch, which shows failed and stores
                        // "Failed" in the field chosen by ipAddress.
                        onNext(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Starts the camera-side upload measurement with a remote command. If the result's second
     * value is an Integer other than -1, it starts the five-minute countdown in checkCameraSpeed.
     * Any other result, including a null Pair or a non-Integer value, shows failed and sets
     * camSpeed to "Failed". The emitter only emits once and never completes.
     */
    public void getCameraSpeed(TextView tvCamSpeed) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Pair result = CameraFeatureUtils.sendRemoteCommand(mDevice,
                        "start_upload_measure",
                        null);
                boolean isDone = false;
                if (result != null && result.second instanceof Integer
                        && ((Integer) result.second) != -1) {
                    isDone = true;
                }
                emitter.onNext(isDone);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean isStart) {
                        if (isStart) {
                            checkCameraSpeed(tvCamSpeed);
                        } else {
                            onError(new Exception("Result is failed!"));
                            camSpeed = "Failed";
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        tvCamSpeed.setText(mContext.getString(R.string.failed));
                        tvCamSpeed.setTextColor(mContext.getResources().getColor(R.color.color_red));
                        camSpeed = "Failed";
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Counts down on the main thread and then reads the measured bitrate. interval emits 0, 1, 2
     * and so on, one second apart, starting one second after subscribe. Ticks 0 to 299 show 300
     * down to 1 seconds left. Tick 300, about 301 seconds in, disposes the timer and sends
     * check_upload_measure on an io thread. A bitrate of 1024 or more is shown black, 0 to 1023
     * red, and null or negative as failed.
     */
    private void checkCameraSpeed(TextView tvCamSpeed) {
        camSpeedDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {

                    // Field of this consumer, counted in one-second ticks and fixed at 300.
                    private long totalTime = 300;

                    @Override
                    public void accept(Long elapsedTime) throws Exception {
                        // elapsedTime is the tick count, not milliseconds. Tick n arrives about
                        // n+1 seconds after subscribe.
                        if (elapsedTime < totalTime) {
                            tvCamSpeed.setText(mContext.getString(R.string.waiting_second, totalTime - elapsedTime));
                        } else {
                            tvCamSpeed.setText(mContext.getString(R.string.trouble_shooting_checking));
                            // Disposing inside the tick stops further ticks, so the check below
                            // runs once. camSpeedDisposable is assigned when subscribe returns, a
                            // second before the first tick arrives.
                            if (camSpeedDisposable != null && !camSpeedDisposable.isDisposed()) {
                                camSpeedDisposable.dispose();
                            }
                            Observable.create(new ObservableOnSubscribe<Integer>() {
                                @Override
                                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                    Pair result = CameraFeatureUtils.sendRemoteCommand(mDevice,
                                            "check_upload_measure",
                                            null);
                                    Integer bitrate = null;
                                    // Any exception here, or a null bitrate that RxJava 2 turns
                                    // into an error, ends in onError as failed. A second value
                                    // that is not an Integer throws ClassCastException with the
                                    // same result.
                                    if (result.second != null) {
                                        bitrate = (Integer) result.second;
                                    }
                                    emitter.onNext(bitrate);
                                }
                            })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new DefaultObserver<Integer>() {

                                        @Override
                                        public void onNext(Integer bitrate) {
                                            String resultString;
                                            // Zero counts as a measured value and is shown in red.
                                            if (bitrate != null && bitrate >= 0) {
                                                resultString = String.format("%1$s %2$s", String.valueOf(bitrate), mContext.getString(R.string.kbps));
                                                tvCamSpeed.setText(resultString);
                                                if (bitrate >= 1024) {
                                                    tvCamSpeed.setTextColor(mContext.getResources().getColor(R.color.black));
                                                } else {
                                                    tvCamSpeed.setTextColor(mContext.getResources().getColor(R.color.color_red));
                                                }
                                            } else {
                                                resultString = "Failed";
                                                onError(new Exception("Result is null!"));
                                            }
                                            camSpeed = resultString;
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            tvCamSpeed.setText(mContext.getString(R.string.failed));
                                            tvCamSpeed.setTextColor(mContext.getResources().getColor(R.color.color_red));
                                            camSpeed = "Failed";
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Asks the camera to make its P2P side ready, then reports to the listener on the UI thread.
     * makeNeoReady counts as ready only for a JSON reply with error_code 200 and value1 0. After
     * the first try, up to three more are made while the profile is available and not ready, so at
     * most four tries in all. A ready result is held for 22 seconds before delivery; a failed one
     * is delivered without delay.
     */
    public void startNEOReady(final NeoReadyListener onNeoReadyListener) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean isReady = makeNeoReady();
                int retryTime = 3;
                int count = 0;
                // The profile's availability is read on each pass, so an unavailable profile stops
                // the retries.
                while (count < retryTime && mDevice.getProfile().isAvailable() && !isReady) {
                    isReady = makeNeoReady();
                    count++;
                }
                emitter.onNext(isReady);
            }

            private boolean makeNeoReady() {
                String response = CameraFeatureUtils.sendTroubleshootingCommand(mDevice,
                        "neo-ready",
                        null);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt returns 0 for a missing or non-numeric key. A reply without
                        // value1 therefore still counts as ready when error_code is 200.
                        int statusCode = jsonObject.optInt("error_code");
                        int status = jsonObject.optInt("value1");
                        if (statusCode == 200 && status == 0) {
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                return false;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    // delay runs on RxJava's computation scheduler by default, so onNext arrives
                    // off the main thread despite observeOn. The runOnUiThread calls below move
                    // the listener back to the UI thread.
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        // wait for 22 seconds
                        return Observable.just(aBoolean)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .delay(aBoolean ? 22000 : 0, TimeUnit.MILLISECONDS);
                    }
                })
                .subscribe(new DefaultObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean isReady) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (onNeoReadyListener != null) {
                                    onNeoReadyListener.onNeoReady(isReady);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (onNeoReadyListener != null) {
                                    onNeoReadyListener.onNeoReady(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the camera to measure its own latency to the cloud server and to the P2P server with
     * neo-getspeedlatency. value1 is read as two comma-separated numbers. For example,
     * "35.2,120.0" shows the first in black and the second in red, because values above 100 turn
     * red. A reply with fewer than two parts, numbers that do not parse, or invalid JSON shows
     * failed in both views and sets both fields to "Failed".
     */
    public void cameraPing(TextView tvCamHubble, TextView tvCamP2P) {

        tvCamHubble.setText(mContext.getString(R.string.trouble_shooting_checking));
        tvCamP2P.setText(mContext.getString(R.string.trouble_shooting_checking));

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String response = CameraFeatureUtils.sendTroubleshootingCommand(mDevice,
                        "neo-getspeedlatency",
                        null);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    emitter.onNext(jsonObject.optString("value1"));
                } else {
                    emitter.onNext(null);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<String>() {

                    @Override
                    public void onNext(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            // split on "35.2" gives one part and goes to failure. Parts after the
                            // second are ignored.
                            String[] responseValue = response.split(",");
                            if (responseValue.length >= 2) {
                                try {
                                    double hubblePing = Double.parseDouble(responseValue[0]);
                                    double p2pPing = Double.parseDouble(responseValue[1]);
                                    // Both texts come from a format string taking a double. The
                                    // fields keep the formatted text for the report.
                                    camHubbleLatency = mContext.getString(R.string.trouble_shooting_ping_time, hubblePing);
                                    camP2pLatency = mContext.getString(R.string.trouble_shooting_ping_time, p2pPing);
                                    tvCamHubble.setText(camHubbleLatency);
                                    tvCamP2P.setText(camP2pLatency);
                                    // check result ping here
                                    if (hubblePing > 100) {
                                        tvCamHubble.setTextColor(mContext.getResources().getColor(R.color.color_red));
                                    } else {
                                        tvCamHubble.setTextColor(mContext.getResources().getColor(R.color.black));
                                    }

                                    if (p2pPing > 100) {
                                        tvCamP2P.setTextColor(mContext.getResources().getColor(R.color.color_red));
                                    } else {
                                        tvCamP2P.setTextColor(mContext.getResources().getColor(R.color.black));
                                    }
                                    // The return skips the shared failure call below. Both a short
                                    // reply and a parse error fall through to that call.
                                    return;
                                } catch (Exception ex) {
                                }
                            }

                        }
                        onError(new Exception("Response is null"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        tvCamHubble.setText(mContext.getString(R.string.failed));
                        tvCamHubble.setTextColor(mContext.getResources().getColor(R.color.color_red));
                        tvCamP2P.setText(mContext.getString(R.string.failed));
                        tvCamP2P.setTextColor(mContext.getResources().getColor(R.color.color_red));
                        camHubbleLatency = "Failed";
                        camP2pLatency = "Failed";
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the camera for its public IP with neo-getpublicip, then resolves that IP through
     * getLocationByIP. Because the IP is non-null, the lookup stores camGeography. An empty reply
     * or empty value1 shows failed here, and invalid JSON reaches the same onError.
     */
    public void cameraGeography(final TextView tvCamGeography) {
        tvCamGeography.setText(mContext.getString(R.string.trouble_shooting_checking));

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String response = CameraFeatureUtils.sendTroubleshootingCommand(mDevice,
                        "neo-getpublicip",
                        null);

                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    emitter.onNext(jsonObject.optString("value1")); // ip
                } else {
                    emitter.onNext(null);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<String>() {

                    @Override
                    public void onNext(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            getLocationByIP(tvCamGeography, result);
                        } else {
                            onError(new Exception("Response is null"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        tvCamGeography.setText(mContext.getString(R.string.failed));
                        tvCamGeography.setTextColor(mContext.getResources().getColor(R.color.color_red));
                        camGeography = "Failed";
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Times a download through the P2P host: a factory CGI command is sent to the camera over the
     * local port returned for camera port 8080, and the whole body is read and discarded.
     * Bandwidth is 16384 divided by the elapsed seconds. So 4 seconds gives 4096.000 kbps in
     * black, and 32 seconds gives 512.000 in red, because it is below 1024. The upload latency
     * text shows the seconds.
     */
    public void cameraTunnelSpeed(TextView tvCamTunnel, TextView tvCamUploadSpeed) {
        tvCamTunnel.setText(mContext.getString(R.string.trouble_shooting_checking));
        tvCamUploadSpeed.setText(mContext.getString(R.string.trouble_shooting_checking));

        Observable.create(new ObservableOnSubscribe<Pair>() {
            @Override
            public void subscribe(ObservableEmitter<Pair> emitter) throws Exception {
                try {
                    // A missing host entry for the sid throws here. The catch below turns it into
                    // null, which RxJava 2 passes on as an error.
                    int port = MainActivity.mService.mHostMap
                            .get(mDevice.getProfile().getDeviceZenviVio().getSid())
                            .getLocalPort(8080);

                    URL url = new URL("http://127.0.0.1:" + port + "/cgi-bin/factory.cgi?command=neo-getdata&value1=2");
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // The connect timeout is 20 s and the read timeout is 180 s. Either one
                    // expiring throws, and the view ends as failed.
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(180000);
                    if (connection instanceof HttpURLConnection) {
                        HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
                        long startTime = System.currentTimeMillis();

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(httpURLConnection.getInputStream()));
                        try {
                            while ((in.readLine()) != null) {
                            }
                        } finally {
                            in.close();
                        }

                        long endTime = System.currentTimeMillis();
                        // The float division gives seconds with a fraction, so 2500 ms becomes
                        // 2.5.
                        double responseTimeSecs = ((float) (endTime - startTime)) / 1000;
                        double responseBandwidth = (1024 * 4 * 4) / responseTimeSecs;

                        emitter.onNext(new Pair<>(responseBandwidth, responseTimeSecs));
                    } else {
                        emitter.onNext(null);
                    }
                } catch (Exception ex) {
                    emitter.onNext(null);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Pair>() {

                    @Override
                    public void onNext(Pair result) {
                        if (result != null) {
                            // first is a Double boxed in the raw Pair. Parsing its string form
                            // turns it back into a double for the format and the threshold.
                            double responseBW = Double.parseDouble(result.first.toString());
                            tunnelSpeed = String.format(Locale.getDefault(), "%.3f %s", responseBW, mContext.getString(R.string.kbps));
                            uploadSpeed = mContext.getString(R.string.upload_latency, (double) result.second);

                            tvCamTunnel.setText(tunnelSpeed);
                            tvCamUploadSpeed.setText(uploadSpeed);

                            tvCamTunnel.setTextColor(mContext.getResources().getColor(R.color.black));
                            tvCamUploadSpeed.setTextColor(mContext.getResources().getColor(R.color.black));

                            // Only the bandwidth view turns red when the value is low. The time
                            // view stays black whatever its value.
                            if (responseBW < 1024) {
                                tvCamTunnel.setTextColor(mContext.getResources().getColor(R.color.color_red));
                            }
                        } else {
                            onError(new Exception("Result is null!"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        tvCamTunnel.setText(mContext.getString(R.string.failed));
                        tvCamUploadSpeed.setText(mContext.getString(R.string.failed));
                        tvCamTunnel.setTextColor(mContext.getResources().getColor(R.color.color_red));
                        tvCamUploadSpeed.setTextColor(mContext.getResources().getColor(R.color.color_red));

                        tunnelSpeed = "Failed";
                        uploadSpeed = "Failed";
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Entry point of the MQTT check. Cameras whose profile supports standby first get their status
     * from the device manager service, which can mark the profile available. Every listener path
     * of that request, like the other branch, ends in setMQTTStatus.
     */
    public void checkMQTT(TextView tvMQTT) {
        if (mDevice == null || tvMQTT == null) return;
        if (mDevice.getProfile().isStandBySupported()) {
            checkOrbitMQTT(tvMQTT);
        } else {
            setMQTTStatus(tvMQTT);
        }
    }

    /**
     * Chooses between another camera-side restart and a cloud lookup. The lookup shows online with
     * its round-trip time, or offline. Without a stored portal token it shows offline at once and
     * makes no request.
     */
    private void setMQTTStatus(TextView tvMQTT) {
        // One-element arrays let the anonymous classes write the two times, since captured locals
        // must be effectively final. The first time is set on the io thread and the second on the
        // main thread.
        final Long[] firstTimeMQTT = new Long[1];
        final Long[] lastTimeMQTT = new Long[1];

        if (mDevice == null || tvMQTT == null) return;

        // needRestartMqtt is set by restartMQTTviaNEO and cleared only when a cloud lookup
        // returns. If the camera is still unavailable after a restart, this path restarts it
        // again. Each restart then rechecks 12 s later, so the cycle repeats while the profile
        // stays unavailable and each restart call succeeds, up to MAX_RESTART_MQTT passes counted
        // by restartMQTTCount; after that the cloud lookup shows the status.
        if (!mDevice.getProfile().isAvailable() && needRestartMqtt
                && restartMQTTCount < MAX_RESTART_MQTT) {
            restartMQTTCount++;
            restartMQTTviaNEO(tvMQTT);
            return;
        }

        // An absent key also reads as empty, since the default here is "".
        String mAccessToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        if (TextUtils.isEmpty(mAccessToken)) {
            tvMQTT.setText(mContext.getResources().getString(R.string.offline));
            mqtt = "Offline";
            tvMQTT.setTextColor(mContext.getResources().getColor(R.color.color_red));
            return;
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                firstTimeMQTT[0] = Calendar.getInstance().getTimeInMillis();

                // Exceptions from the cloud call, including a null link in this call chain, reach
                // onError, which stores "Failed".
                boolean isAvailable = base.hubble.meapi.Device
                        .getCameraInfo(mAccessToken, mDevice.getProfile().getRegistrationId())
                        .getCameraInfo().isIs_available();
                emitter.onNext(isAvailable);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean isAvailable) {
                        // The time shown is the round trip of the getCameraInfo call. The online
                        // or offline verdict is read from the fetched availability.
                        lastTimeMQTT[0] = Calendar.getInstance().getTimeInMillis();
                        needRestartMqtt = false;

                        if (isAvailable) {
                            mqtt = mContext.getResources().getString(R.string.online)
                                    + " - time = " + (lastTimeMQTT[0] - firstTimeMQTT[0]) + "ms";
                            tvMQTT.setText(mqtt);
                            tvMQTT.setTextColor(mContext.getResources().getColor(R.color.black));
                        } else {
                            mqtt = "Offline";
                            tvMQTT.setText(mqtt);
                            tvMQTT.setTextColor(mContext.getResources().getColor(R.color.color_red));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mqtt = "Failed";
                        tvMQTT.setText(mContext.getString(R.string.failed));
                        tvMQTT.setTextColor(mContext.getResources().getColor(R.color.color_red));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs the device status request as a background task through AsyncPackage. Only the first
     * status entry is read. An "online" status, compared ignoring case, marks the profile
     * available before setMQTTStatus runs, and that keeps setMQTTStatus out of its restart branch.
     * Any other status, an empty response or a Volley error still calls setMQTTStatus, with the
     * profile left as it was.
     */
    private void checkOrbitMQTT(final TextView tvMQTT) {
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                String currentAccountToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
                DeviceStatus deviceStatus = new DeviceStatus(
                        currentAccountToken, mDevice.getProfile().getRegistrationId());
                DeviceManagerService deviceManagerService = DeviceManagerService.getInstance(HubbleApplication.AppContext);
                deviceManagerService.getDeviceStatus(deviceStatus, new Response.Listener<StatusDetails>() {
                    @Override
                    public void onResponse(StatusDetails statusDetails) {

                        if (statusDetails != null) {
                            StatusDetails.StatusResponse[] res = statusDetails
                                    .getDeviceStatusResponse();
                            StatusDetails.StatusResponse response = null;
                            // Entries after res[0] are ignored.
                            if (res != null && res.length > 0) {
                                response = res[0];
                            }

                            if (response != null) {
                                String status = response.getDeviceStatusResponse().getDeviceStatus();
                                if (status != null
                                        && status.compareToIgnoreCase("online") == 0) {
                                    mDevice.getProfile().setAvailable(true);
                                    setMQTTStatus(tvMQTT);
                                    return;
                                }
                            }
                        }

                        setMQTTStatus(tvMQTT);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The message is read and dropped. The fallback below is the only
                        // handling.
                        error.getMessage();
                        setMQTTStatus(tvMQTT);
                    }

                });
            }
        });
    }

    /**
     * Sends neo-restartmqtts to the camera. When the JSON reply's error_code is "200", it waits 12
     * seconds, reloads the device from DeviceSingleton by registration id and runs checkMQTT
     * again. needRestartMqtt is set first, so the recheck may restart again while the camera is
     * still unavailable. An empty reply becomes an RxJava error and falls back to setMQTTStatus,
     * which can itself start another restart while the counter allows.
     */
    public void restartMQTTviaNEO(final TextView tvMQTT) {
        if (tvMQTT == null) return;
        needRestartMqtt = true;
        tvMQTT.setText(mContext.getString(R.string.restarting_mqtt));
        tvMQTT.setTextColor(mContext.getResources().getColor(R.color.black));
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                String response = CameraFeatureUtils.sendTroubleshootingCommand(mDevice,
                        "neo-restartmqtts",
                        null);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    // error_code is compared as text, so a numeric 200 also matches through
                    // optString's conversion to "200".
                    emitter.onNext("200".equals(jsonObject.optString("error_code")));
                } else {
                    emitter.onNext(null);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean restartResult) {
                        if (restartResult) {
                            // wait and check mqtt again
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (mDevice == null || mContext == null) return;
                                    // Reloading matters because availability is read from the
                                    // profile. mDevice is replaced for all later calls on this
                                    // helper.
                                    mDevice = DeviceSingleton.getInstance().getDeviceByRegId(
                                            mDevice.getProfile().registrationId);
                                    checkMQTT(tvMQTT);
                                }
                            }, 12 * 1000);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setMQTTStatus(tvMQTT);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Stops only the camera speed countdown. Disposables from pingHost belong to the caller, and
     * the broadcast receiver is removed by unRegisterNeoReceiver.
     */
    public void onDestroy() {
        if (camSpeedDisposable != null && !camSpeedDisposable.isDisposed()) {
            camSpeedDisposable.dispose();
        }
    }

    /**
     * Expects the Activity's permission callback. If the first requested permission is granted,
     * getLocationByGPS runs again on the stored view; otherwise that view shows failed.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults != null
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocationByGPS(tvGeography);
            } else {
                if (tvGeography != null) {
                    tvGeography.setText(mContext.getString(R.string.failed));
                }
            }
        }
    }

    /**
     * Sends the P2P restart command over MQTT through DeviceDirectApi. The token comes from
     * AppConfig with a null default, unlike the empty default used by the MQTT checks. The third
     * argument is the MD5 of the camera's sid followed by its password. Runs on the io thread when
     * called from the public overload.
     */
    private boolean restartNeoByMQTT() {
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        DeviceDirectApi deviceDirectAPI = new DeviceDirectApi(mDevice.getProfile(), token);
        return deviceDirectAPI.sendCommandMqtt("action=command&command=neorestart",
                null, MD5_Hash(mDevice.getProfile().getDeviceZenviVio().getSid()
                        + mDevice.getProfile().getDeviceZenviVio().getPassword()),
                false);
    }

    /**
     * Returns the MD5 of the text's bytes as 32 lowercase hex digits.
     */
    private static String MD5_Hash(String text) {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // getBytes without a charset uses the platform default, which is UTF-8 on Android.
        digest.update(text.getBytes());
        // BigInteger with signum 1 reads the digest as a positive number. %032x gives
        // lowercase hex padded with leading zeros to 32 characters.
        return String.format(Locale.US, "%032x", new BigInteger(1, digest.digest()));
    }

    /**
     * Builds the report JSON from the fields the checks have filled and hands it to
     * AppLogUploadService together with the camera's MAC address. Android's JSONObject.put removes
     * a key when the value is null, so a check that has not reported leaves no entry rather than a
     * null one. JSON errors are printed, and the partly filled object is still sent.
     */
    public void uploadTroubleShootingJSON() {
        long date = System.currentTimeMillis();
        Date mDate = new Date(date);
        // Formats local time with a numeric zone offset after the seconds, such as +0000 in UTC,
        // using the default Locale.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String mDateString = mDateFormat.format(mDate);
        try {
            mTroubleShootingObj.put("Camera_Model", mDevice.getProfile().getModelId());
            mTroubleShootingObj.put("FW_Version", mDevice.getProfile().getFirmwareVersion());
            mTroubleShootingObj.put("APP_Version", BuildConfig.VERSION_NAME);
            mTroubleShootingObj.put("DateTime", mDateString);
            // Build.VERSION.SDK holds the API level as a string.
            mTroubleShootingObj.put("OS_Version", "Android:" + Build.VERSION.SDK);

            mAPPDetails.put("Internet", connectedStatus);
            mAPPDetails.put("Network_Speed", networkSpeed);
            mAPPDetails.put("Hubble_Server_Latency", appServerLatency);
            mAPPDetails.put("P2P_Server_Latency", appP2pLatency);
            mAPPDetails.put("Geography", appGeography);
            mTroubleShootingObj.put("App", mAPPDetails);
            mTroubleShootingObj.put("MQTT", mqtt);
            mTroubleShootingObj.put("Neo P2P", neoP2p);
            mTroubleShootingObj.put("Mac Via P2P", macViaP2p);

            mCameraDetails.put("Camera_Speed", camSpeed);
            mCameraDetails.put("Hubble_Server_Latency", camHubbleLatency);
            mCameraDetails.put("P2P_Server_Lantency", camP2pLatency);
            mCameraDetails.put("Geography", camGeography);

            mTroubleShootingObj.put("Camera", mCameraDetails);

            mTroubleShootingObj.put("Tunnel_Speed", tunnelSpeed);
            mTroubleShootingObj.put("Upload_Latency", uploadSpeed);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, mTroubleShootingObj.toString());
        // enqueueWork queues the job for the service. The INFO extra carries the JSON text, and
        // MAC carries the address from the camera's profile.
        final Intent targetIntent = new Intent(mContext, AppLogUploadService.class);
        targetIntent.setAction("com.AppLogUploadService.LogUploadService");
        targetIntent.putExtra("INFO", mTroubleShootingObj.toString());
        targetIntent.putExtra("MAC", mDevice.getProfile().getMacAddress());
        AppLogUploadService.enqueueWork(mContext, targetIntent);
    }

    /**
     * Listens for local P2P status broadcasts. It must be registered before checkP2POnline starts
     * a connection whose result comes by broadcast, and paired with unRegisterNeoReceiver.
     */
    public void registerNeoP2PReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_P2P_STATUS_CHANGE_ACTION");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(neoBroadcastReceiver, intentFilter);
    }

    /**
     * Handles only broadcasts for this helper's camera sid. An error code of 0 goes to
     * onNeoSuccess, and any other code goes to onNeoError.
     */
    private BroadcastReceiver neoBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra(
                    "P2P_STATUS_CHANGE");
            String sid = bundle
                    .getString("KEY_SID");
            // Compared against the current mDevice, which restartMQTTviaNEO may have replaced with
            // a reloaded instance of the same camera.
            if (sid.equals(mDevice.getProfile().getDeviceZenviVio().getSid())) {
                int errorCode = bundle
                        .getInt("KEY_ERROR_CODE");
                Log.i(TAG, "M2M Status change SID " + sid + " Error code:-> " + errorCode);

                // An error code of 0 alone does not give an online text, because onNeoSuccess also
                // needs a positive p2pMap value.
                if (errorCode == 0) {
                    onNeoSuccess();
                } else {
                    onNeoError();
                }
            }
        }
    };

    public void unRegisterNeoReceiver() {
        if (mContext != null && neoBroadcastReceiver != null) {
            try {
                // An IllegalArgumentException thrown by the manager is printed and ignored.
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(neoBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback for startNEOReady. It is called once on the UI thread with the ready result, or
     * with false on error.
     */
    public interface NeoReadyListener {
        void onNeoReady(boolean isReady);
    }
}
