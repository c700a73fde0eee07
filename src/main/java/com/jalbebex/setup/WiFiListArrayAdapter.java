package com.jalbebex.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalbebex.framework.service.connectivity.RemoteDevice;
import com.jalbebex.registration.Util;
import com.syvalia.R;

/**
 * The Wi-Fi networks the camera sees, for the user to choose the one it joins during setup: each
 * row shows the network's name, and the phone's current network is marked.
 */
public class WiFiListArrayAdapter extends ArrayAdapter<RemoteDevice> {

    private final int mResource;
    private final String mConnectedSSID;

    public WiFiListArrayAdapter(Context context, int resource, String connectedSSID, String registrationId,
                                String firmwareVersion, boolean quickSetup) {
        super(context, resource);
        mResource = resource;
        mConnectedSSID = connectedSSID == null ? null : Util.removeQuotesFromSSID(connectedSSID);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        String name = getItem(position).getName();
        ((TextView) view.findViewById(R.id.setup_wifi_name_tv)).setText(name);
        view.findViewById(R.id.setup_wifi_connected_tv).setVisibility(
                name != null && name.equalsIgnoreCase(mConnectedSSID) ? View.VISIBLE : View.GONE);
        return view;
    }
}
