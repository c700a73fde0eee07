package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker: a marker added to the map. */
public final class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private boolean removed;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
