package com.jalbebex.ota;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.registration.tasks.CheckFirmwareUpdateResult;
import com.syvalia.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The firmware upgrade screen of one camera: shows what the firmware check found (extra
 * "checkfwupgraderesult"). Where a newer firmware exists, upgrading downloads it and its signature
 * from the OTA server, hands both to the camera on the local network, follows the camera's
 * progress and returns RESULT_OK once the camera reports the new version. A camera that refuses
 * the firmware (its signature does not match) or fails leaves the screen with RESULT_CANCELED.
 */
public class OtaActivity extends BaseViewActivity {

    /** How often the camera is asked for its progress, in milliseconds. */
    private static final long POLL_MILLIS = 300;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private TextView mStatus;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        CheckFirmwareUpdateResult result = (CheckFirmwareUpdateResult) getIntent().getSerializableExtra("checkfwupgraderesult");
        mStatus = findViewById(R.id.ota_status);
        mButton = findViewById(R.id.ota_done_button);
        if (result != null && result.isHaveNewFirmwareVersion()) {
            mStatus.setText(getString(R.string.ota_new_firmware, result.getNewFirmwareVersion(), result.getCurrentFirmwareVersion()));
            mButton.setText(R.string.upgrade_now);
            mButton.setOnClickListener(v -> upgrade(result));
            return;
        }
        if (result != null) {
            mStatus.setText(getString(R.string.ota_up_to_date, result.getCurrentFirmwareVersion()));
        }
        mButton.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    private void upgrade(CheckFirmwareUpdateResult result) {
        mButton.setEnabled(false);
        mStatus.setText(getString(R.string.ota_downloading, result.getNewFirmwareVersion()));
        new Thread(() -> {
            int failure;
            try {
                failure = flash(result);
            } catch (IOException | InterruptedException e) {
                failure = R.string.ota_failed;
            }
            int message = failure;
            mMainHandler.post(() -> {
                if (message == 0) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                mStatus.setText(message);
                mButton.setText(R.string.ok);
                mButton.setEnabled(true);
                mButton.setOnClickListener(v -> {
                    setResult(RESULT_CANCELED);
                    finish();
                });
            });
        }, "OtaUpgrade").start();
    }

    /** Hands the firmware to the camera and waits for its new version; 0, or the failure's text. */
    private int flash(CheckFirmwareUpdateResult result) throws IOException, InterruptedException {
        byte[] binary = download(result.getFwBinaryUrl());
        byte[] signature = download(result.getFwSignatureUrl());
        String camera = "http://" + result.getInetAddress();
        if (!upload(camera + "/upload_firmware?file=signature", signature)
                || !upload(camera + "/upload_firmware?file=binary&version=" + result.getNewFirmwareVersion(), binary)) {
            return R.string.ota_refused;
        }
        while (!result.getNewFirmwareVersion().equals(command(camera, "get_firmware_version"))) {
            String progress = command(camera, "get_upgrade_progress");
            if (progress.startsWith("-")) {
                return R.string.ota_failed;
            }
            mMainHandler.post(() -> mStatus.setText(getString(R.string.ota_progress, Integer.parseInt(progress))));
            Thread.sleep(POLL_MILLIS);
        }
        return 0;
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** POSTs a file to the camera; whether it took it ("upload_firmware: 0"). */
    private static boolean upload(String url, byte[] data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().endsWith(": 0");
        }
    }

    /** The value of the camera's reply to a command ("command: value"). */
    private static String command(String camera, String command) throws IOException {
        try (InputStream in = new URL(camera + "/?action=command&command=" + command).openStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            return reply.substring(reply.indexOf(':') + 1).trim();
        }
    }
}
