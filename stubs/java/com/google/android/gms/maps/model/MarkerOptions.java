/*
 * Stand-in for Google Maps' MarkerOptions, which no registry serves: a marker's place and title.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng _position;
    private String _title;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        _title = title;
        return this;
    }

    public LatLng getPosition() {
        return _position;
    }

    public String getTitle() {
        return _title;
    }
}
