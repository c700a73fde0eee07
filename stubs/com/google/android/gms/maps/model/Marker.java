package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker: a marker added to the map. */
public final class Marker {
    private final String id;
    private final LatLng position;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
    }
}
