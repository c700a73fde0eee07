package com.jalbebex.ota;

import android.os.Bundle;
import android.widget.TextView;

import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.registration.tasks.CheckFirmwareUpdateResult;
import com.syvalia.R;

/**
 * The firmware upgrade screen of one camera: shows what the firmware check found (extra
 * "checkfwupgraderesult") and returns RESULT_OK when the user confirms. Flashing the camera is
 * the camera's own work and is not done here.
 */
public class OtaActivity extends BaseViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        CheckFirmwareUpdateResult result = (CheckFirmwareUpdateResult) getIntent().getSerializableExtra("checkfwupgraderesult");
        TextView status = findViewById(R.id.ota_status);
        if (result != null && result.isHaveNewFirmwareVersion()) {
            status.setText(getString(R.string.ota_new_firmware, result.getNewFirmwareVersion(), result.getCurrentFirmwareVersion()));
        } else if (result != null) {
            status.setText(getString(R.string.ota_up_to_date, result.getCurrentFirmwareVersion()));
        }
        findViewById(R.id.ota_done_button).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
