/*
 * Shows one camera's settings as two lists of rows, general and sensor, only one of them in the
 * adapter at a time. Each row starts as "loading", and the actor is sent Get messages holding the
 * row objects; its callbacks then refresh the list. A tap changes the row at once, after keepOld
 * saves its current values and marks it in progress, and sends a Set message; onValueSet clears
 * the mark and calls revertToOldCopy on failure. Rename and remove go to DeviceManagerService with
 * the stored portal token and then broadcast "broadcast_camera_list".
 */
package com.calrizo.syvalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calrizo.syvalia.actors.ActorMessage;
import com.calrizo.syvalia.actors.CameraSettingsActor;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.analytics.HubbleAnalyticsEventActionCode;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceID;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.UpdateDevice;
import com.jalbebex.framework.service.device.DeviceManagerService;
import com.jalbebex.util.ListChild;
import com.syvalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera's settings screen: the rows that CameraSettingsActor reads from the camera for its
 * model, each changed by a tap through the actor; the camera's name and its removal from the
 * account. It is opened for the camera of the "reg_id" extra, else the camera last opened; with
 * "go_to_sensor_settings" it opens on the sensor settings (motion, sound, temperature).
 */
public class CameraSettingsActivity extends BaseViewActivity implements CameraSettingsActor.Interface {

    private Device mDevice;
    private CameraSettingsActor mActor;
    private ArrayAdapter<ListChild> mAdapter;
    /**
     * Rows are created in display order by row(); the adapter holds the same objects, so changing
     * a row's fields and notifying the adapter updates what is shown.
     */
    private final List<ListChild> mGeneralRows = new ArrayList<>();
    private final List<ListChild> mSensorRows = new ArrayList<>();
    /**
     * A row stays null when the camera's model lacks it (volume, ceiling mount, sound,
     * temperature); change() and the Get messages tell rows apart by these references.
     */
    private ListChild mBrightness, mVolume, mCeilingMount, mSensors, mMotion, mSound, mTemperature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.camera_settings_title);
        String regId = getIntent().getStringExtra("reg_id");
        // A "reg_id" extra that matches no camera also leaves mDevice null.
        mDevice = regId != null ? DeviceSingleton.getInstance().getDeviceByRegId(regId)
                : DeviceSingleton.getInstance().getSelectedDevice();
        // Finishing before setContentView means mAdapter is never set, which onBackPressed checks
        // for.
        if (mDevice == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_camera_settings);
        ((TextView) findViewById(R.id.camera_settings_name)).setText(mDevice.getProfile().getName());
        mActor = new CameraSettingsActor(this, mDevice, this);

        // The rows this camera's model has.
        mBrightness = row(mGeneralRows, R.string.brightness);
        if (!mDevice.getProfile().hasNoSpeaker()) mVolume = row(mGeneralRows, R.string.camera_settings_volume);
        if (mDevice.getProfile().doesHaveCeilingMount()) mCeilingMount = row(mGeneralRows, R.string.ceiling_mount);
        mSensors = row(mGeneralRows, R.string.camera_settings_sensors);
        // This row holds no setting: it only opens the sensor rows, so it shows no second line.
        mSensors.value = null;
        mMotion = row(mSensorRows, R.string.motion_detection);
        if (mDevice.getProfile().doesHaveMicrophone()) mSound = row(mSensorRows, R.string.camera_settings_sound_detection);
        if (mDevice.getProfile().doesHaveTemperature()) mTemperature = row(mSensorRows, R.string.camera_settings_temperature_detection);

        // Each row's title goes in text1 and its value in text2, replacing the text the base
        // adapter would set from the item.
        mAdapter = new ArrayAdapter<ListChild>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ListChild child = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(child.title);
                ((TextView) view.findViewById(android.R.id.text2)).setText(child.value);
                return view;
            }
        };
        ListView list = findViewById(R.id.camera_settings_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> change(mAdapter.getItem(position)));
        findViewById(R.id.camera_settings_rename).setOnClickListener(v -> rename());
        findViewById(R.id.camera_settings_remove).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.camera_settings_remove_confirm)
                .setPositiveButton(R.string.ok, (d, w) -> remove())
                .setNegativeButton(R.string.cancel, null).show());

        // The Get messages are sent before the list is filled, but they change only the rows, so
        // the lists may be shown in either order.
        mActor.receive(new ActorMessage.GetBrightness(mBrightness));
        if (mVolume != null) mActor.receive(new ActorMessage.GetVolume(mVolume));
        if (mCeilingMount != null) mActor.receive(new ActorMessage.GetCeilingMount(mCeilingMount));
        // A sensor row missing from this model is passed as null.
        mActor.receive(new ActorMessage.GetNotificationSettings(mMotion, mSound, mTemperature));
        show(getIntent().getBooleanExtra("go_to_sensor_settings", false) ? mSensorRows : mGeneralRows);
    }

    /**
     * The placeholder text is kept until the actor or onNotificationSettingsReceived replaces it.
     */
    private ListChild row(List<ListChild> rows, int title) {
        ListChild child = new ListChild();
        child.title = getString(title);
        child.value = getString(R.string.loading);
        rows.add(child);
        return child;
    }

    private void show(List<ListChild> rows) {
        // Clearing first keeps the two lists from mixing in the adapter.
        mAdapter.clear();
        mAdapter.addAll(rows);
    }

    @Override
    public void onBackPressed() {
        // mMotion is always added first to mSensorRows, so it being item 0 means the sensor rows
        // are shown. Back then returns to the general rows, unless the screen was opened on the
        // sensors, where back leaves the screen.
        if (mAdapter != null && mAdapter.getCount() > 0 && mAdapter.getItem(0) == mMotion
                && !getIntent().getBooleanExtra("go_to_sensor_settings", false)) {
            show(mGeneralRows);
        } else {
            super.onBackPressed();
        }
    }

    /** A tapped row: a number is asked for, an on/off setting is switched. */
    private void change(ListChild child) {
        // The sensors row is checked before the in-progress flag because it is never set through
        // the actor.
        if (child == mSensors) {
            show(mSensorRows);
        } else if (child.isSetInProgress) {
            return;
        } else if (child == mBrightness || child == mVolume) {
            EditText input = new EditText(this);
            input.setId(R.id.camera_settings_value);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            // For example, a brightness intValue of 5 opens the dialog with "5".
            input.setText(String.valueOf(child.intValue));
            new AlertDialog.Builder(this).setTitle(child.title).setView(input)
                    .setPositiveButton(R.string.ok, (d, w) -> {
                        int value;
                        try {
                            // Empty text, or a number too large for an int such as "99999999999",
                            // throws here, and the dialog closes with the row unchanged.
                            value = Integer.parseInt(input.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // The old values are saved before the new one is written, so a failed set
                        // can be undone.
                        keepOld(child);
                        child.intValue = value;
                        child.value = String.valueOf(value);
                        // Only the brightness and volume rows reach this branch.
                        mActor.receive(child == mBrightness ? new ActorMessage.SetBrightness(child, value)
                                : new ActorMessage.SetVolume(child, value));
                        mAdapter.notifyDataSetChanged();
                    })
                    .setNegativeButton(R.string.cancel, null).show();
        } else {
            keepOld(child);
            // For example, a row that is off (booleanValue false) becomes on and shows the "on"
            // string until the actor answers.
            boolean on = !child.booleanValue;
            child.booleanValue = on;
            child.value = getString(on ? R.string.on : R.string.off);
            if (child == mCeilingMount) {
                mActor.receive(new ActorMessage.SetCeilingMount(child, on));
            } else if (child == mMotion) {
                mActor.receive(new ActorMessage.SetMotionDetection(child, on, 0));
            } else if (child == mSound) {
                mActor.receive(new ActorMessage.SetSoundDetection(child, on));
            } else if (child == mTemperature) {
                mActor.receive(new ActorMessage.SetTemperatureDetection(child, on));
            }
            // The new state is shown before the actor has confirmed it.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves value, intValue and booleanValue for revertToOldCopy, and sets the flag that
     * onValueSet clears.
     */
    private static void keepOld(ListChild child) {
        child.oldValue = child.value;
        child.oldIntValue = child.intValue;
        child.oldBooleanValue = child.booleanValue;
        child.isSetInProgress = true;
    }

    private void rename() {
        EditText input = new EditText(this);
        input.setId(R.id.camera_settings_value);
        input.setText(mDevice.getProfile().getName());
        new AlertDialog.Builder(this).setTitle(R.string.camera_settings_rename).setView(input)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    // A name of only spaces trims to empty and is not sent.
                    String name = input.getText().toString().trim();
                    if (name.isEmpty()) return;
                    DeviceManagerService.getInstance(this).updateDeviceDetail(
                            new UpdateDevice(token(), mDevice.getProfile().getRegistrationId(), name), detail -> {
                                // The name is stored locally only after the server accepts it; on
                                // error the profile and title keep the old name.
                                mDevice.getProfile().setName(name);
                                ((TextView) findViewById(R.id.camera_settings_name)).setText(name);
                                Toast.makeText(this, R.string.camera_settings_renamed, Toast.LENGTH_SHORT).show();
                                // Lets the camera list, which listens for this action, read the
                                // cameras again.
                                sendBroadcast(new Intent("broadcast_camera_list"));
                            }, error -> Toast.makeText(this, R.string.camera_settings_rename_failed, Toast.LENGTH_SHORT).show());
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    private void remove() {
        DeviceManagerService.getInstance(this).deleteDevice(new DeviceID(token(), mDevice.getProfile().getRegistrationId()),
                status -> {
                    track(HubbleAnalyticsEventActionCode.DEVICE_SETTINGS_REMOVE_CAMERA_SUCCESS);
                    // The removed camera is no longer available: its live view, if shown, goes back
                    // to the camera list when it resumes (LiveFragment.onResume).
                    Device watched = DeviceSingleton.getInstance().getSelectedDevice();
                    // Registration ids are compared without regard to case.
                    if (watched != null && watched.getProfile().getRegistrationId()
                            .equalsIgnoreCase(mDevice.getProfile().getRegistrationId())) {
                        watched.getProfile().setAvailable(false);
                    }
                    sendBroadcast(new Intent("broadcast_camera_list"));
                    // The screen closes only on success; on error it stays open for another try.
                    finish();
                }, error -> {
                    track(HubbleAnalyticsEventActionCode.DEVICE_SETTINGS_REMOVE_CAMERA_FAIL);
                    Toast.makeText(this, R.string.camera_settings_remove_failed, Toast.LENGTH_SHORT).show();
                });
    }

    private void track(int action) {
        HubbleApplication.getAnalyticsManager().trackUnoCoreDeviceSettingsEvent(action,
                mDevice.getProfile().getModelId(), mDevice.getProfile().getFirmwareVersion());
    }

    private static String token() {
        // Null when no token is stored.
        return HubbleApplication.AppConfig.getString("string_PortalToken", null);
    }

    @Override
    public void onDataSetChanged(ListChild listChild) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onValueSet(ListChild listChild, boolean failed, String reason) {
        // Cleared first so the row can be tapped again whatever the outcome; the reason is shown
        // as a toast on success too.
        listChild.isSetInProgress = false;
        if (failed) listChild.revertToOldCopy();
        mAdapter.notifyDataSetChanged();
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMotionNotificationChange(ListChild listChild, boolean failed, String cause) {
        onValueSet(listChild, failed, cause);
    }

    /** The sensor rows hold their on/off states now (temperature: its low alert). */
    @Override
    public void onNotificationSettingsReceived() {
        // mSensorRows holds only the rows this model has. A row the actor marked with the "failed
        // to retrieve" text keeps it; any other row shows on or off from its booleanValue.
        for (ListChild child : mSensorRows) {
            if (!getString(R.string.failed_to_retrieve_camera_data).equals(child.value)) {
                child.value = getString(child.booleanValue ? R.string.on : R.string.off);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScheduleDataReceived() {
    }

    @Override
    public void onParkReceived(Pair<String, Object> p) {
    }

    @Override
    public void onParkTimerReceived(Pair<String, Object> p) {
    }
}
