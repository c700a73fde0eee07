package com.calrizo.syvalia.ui;

import android.os.Bundle;

import com.jalbebex.activity.BaseViewActivity;
import com.syvalia.R;

/**
 * A camera's settings screen, as the hint screen opens it (extra "go_to_sensor_settings" for the
 * sensor settings). Only its title is written here: the settings themselves are the camera
 * settings of the device parts.
 */
public class CameraSettingsActivity extends BaseViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.camera_settings_title);
    }
}
