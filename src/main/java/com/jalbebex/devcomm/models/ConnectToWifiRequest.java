package com.jalbebex.devcomm.models;

import android.content.Context;

/** Asks a device communicator to join the phone to the device's own Wi-Fi network. */
public class ConnectToWifiRequest {
    public final Context context;

    public ConnectToWifiRequest(Context context) {
        this.context = context;
    }
}
