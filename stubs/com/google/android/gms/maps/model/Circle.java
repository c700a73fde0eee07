package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Maps' Circle: a circle drawn on the map. */
public final class Circle {
    final LatLng center;
    final double radius;
    private final List<Circle> map;

    /** A circle on the map whose circles are the list given. */
    public Circle(CircleOptions options, List<Circle> map) {
        this.center = options.center;
        this.radius = options.radius;
        this.map = map;
    }

    /** Takes the circle off the map. */
    public void remove() {
        map.remove(this);
    }
}
