/*
 * Lists the devices that support a media library. On a tap it either opens MediaListActivity for
 * an available device or shows an offline snackbar. onCreate filters the singleton's device list
 * into mDevices, then onCreateView hands that same list to a new adapter and subscribes to the
 * adapter's click stream. onResume reports the screen to analytics each time the fragment resumes.
 */
package com.jalbebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.registration.PublicDefine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LullabyDeviceListFragment extends Fragment {
    private static final String TAG = LullabyDeviceListFragment.class.getSimpleName();

    private RecyclerView mCameraListView;
    /**
     * Filled in onCreate and shared by reference with the adapter.
     */
    private List<Device> mDevices = new ArrayList<Device>();
    private LullabyCameraListAdapter mAdapter;
    private LinearLayout mRootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so the adapter built there sees the list already
        // filtered.
        getLullabyDeviceList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lullaby_camera_list, container, false);
        mRootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        mCameraListView = (RecyclerView) rootView.findViewById(R.id.camera_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mCameraListView.setLayoutManager(layoutManager);
        // Passes the list object itself, so the adapter's count reflects mDevices.
        mAdapter = new LullabyCameraListAdapter(new WeakReference<>(getActivity()), mDevices);
        mCameraListView.setAdapter(mAdapter);

        // Each call to onCreateView makes a new adapter and a new subscription. The tapped
        // Device's profile decides between navigation and the snackbar.
        mAdapter.getPositionClicks().subscribe((Device  data) -> {
            if(data.getProfile().isAvailable()) {
                Intent intent = new Intent(getActivity(), MediaListActivity.class);
                // MediaListActivity receives the device's registration id and firmware version
                // under these two keys.
                intent.putExtra("registration_id", data.getProfile().registrationId);
                intent.putExtra("fw_version", data.getProfile().firmwareVersion);
                startActivity(intent);
            } else {
                PublicDefine.showSnackBar(getActivity(), mRootLayout, getString(R.string.camera_offline),null,null);
            }

        });


        return rootView;
    }

    /**
     * Appends to mDevices without clearing it. It does nothing when the singleton list is null or
     * empty, and it skips devices with a null profile.
     */
    private void getLullabyDeviceList() {
        List<Device> allDevices = DeviceSingleton.getInstance().getDevices();
        if(allDevices != null && allDevices.size() > 0) {
            for (Device device : allDevices) {
                if (device.getProfile() != null) {
                    if(device.getProfile().isMediaLibrarySupported()) {
                        Log.d(TAG, device.getProfile().getName());
                        mDevices.add(device);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "Dashboard Lullaby");
    }
}
