package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptor: a marker icon, here only its hue. */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
