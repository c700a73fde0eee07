package com.jalbebex.devcomm.models;

import java.util.List;

/** Published by the device locator: the device access points one Wi-Fi scan found. */
public class WifiScanCompleted {
    public final List<WifiAccessPoint> accessPoints;

    public WifiScanCompleted(List<WifiAccessPoint> accessPoints) {
        this.accessPoints = accessPoints;
    }
}
