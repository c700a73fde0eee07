package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Circle: a circle drawn on the map. */
public final class Circle {
    final LatLng center;
    final double radius;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }

    public void remove() {
    }
}
