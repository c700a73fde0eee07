package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Circle: a circle drawn on the map. */
public final class Circle {
    private final LatLng center;
    private final double radius;
    private boolean removed;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
