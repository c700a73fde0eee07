package com.jalbebex.setup;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import base.hubble.database.DeviceProfile;

import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.syvalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The add-camera dialog of the dashboard shown when no camera is online: it lists the user's
 * cameras that are not online, to set one up again on the phone's Wi-Fi through the quick setup.
 * Setting up needs Wi-Fi, so with Wi-Fi off the dialog closes and asks its listener to offer
 * turning it on.
 */
public class NonConnectedDialogFragment extends DialogFragment {

    /** Told when the user wants to set up a camera while the phone's Wi-Fi is off. */
    public interface showWiFiCallBackListener {
        void showWifiDialog();
    }

    private showWiFiCallBackListener mWiFiCallBackListener;

    public static NonConnectedDialogFragment newInstance() {
        return new NonConnectedDialogFragment();
    }

    public void setWiFiCallBackListener(showWiFiCallBackListener listener) {
        mWiFiCallBackListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.non_connected_dialog, container, false);
        List<Device> offline = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Device> devices = DeviceSingleton.getInstance().getCacheDevices();
        if (devices != null) {
            for (Device device : devices) {
                if (!device.getProfile().isAvailable()) {
                    offline.add(device);
                    names.add(device.getProfile().getName());
                }
            }
        }
        ListView list = view.findViewById(R.id.non_connected_camera_list);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        list.setEmptyView(view.findViewById(R.id.non_connected_no_camera_tv));
        list.setOnItemClickListener((parent, v, position, id) -> setUp(offline.get(position), v));
        view.findViewById(R.id.non_connected_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /** Opens the quick setup of the camera, or asks for Wi-Fi first when it is off. */
    private void setUp(Device device, View anchor) {
        WifiManager wifi = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || !wifi.isWifiEnabled()) {
            dismiss();
            if (mWiFiCallBackListener != null) {
                mWiFiCallBackListener.showWifiDialog();
            }
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        DeviceProfile profile = device.getProfile();
        String sid = profile.getDeviceZenviVio() != null ? profile.getDeviceZenviVio().getSid() : null;
        QuickDialogFragment.newInstance(profile.getRegistrationId(), location, anchor.getHeight(),
                profile.getHostSSID(), profile.getFirmwareVersion(), profile.getName(), sid)
                .show(getParentFragmentManager(), QuickDialogFragment.class.getSimpleName());
        dismiss();
    }
}
