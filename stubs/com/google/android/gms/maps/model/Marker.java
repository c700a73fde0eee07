package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Maps' Marker: a marker added to the map. */
public final class Marker {
    private final String id;
    private final LatLng position;
    private final List<Marker> map;

    /** A marker on the map whose markers are the list given. */
    public Marker(String id, MarkerOptions options, List<Marker> map) {
        this.id = id;
        this.position = options.position;
        this.map = map;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Takes the marker off the map. */
    public void remove() {
        map.remove(this);
    }
}
