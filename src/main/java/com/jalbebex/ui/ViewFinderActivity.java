package com.jalbebex.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;

/**
 * The camera's view finder, reopened from the playlist screen (MediaListActivity) with the
 * extras reg_id, vf_launch_reason and vf_launch_source. Its live-view fragment is not in the
 * build yet, so it shows the name of the camera it was opened for.
 */
public class ViewFinderActivity extends BaseViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        Device device = DeviceSingleton.getInstance().getDeviceByRegId(getIntent().getStringExtra("reg_id"));
        if (device != null && device.getProfile() != null)
            name.setText(device.getProfile().getName());
        setContentView(name);
    }
}
