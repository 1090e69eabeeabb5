/*
 * Stand-in for Google Maps' GoogleMap, which no registry serves: it draws nothing, and
 * keeps the markers added to it and where its camera was moved.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<MarkerOptions> _markers = new ArrayList<MarkerOptions>();
    private CameraUpdate _camera;

    public MarkerOptions addMarker(MarkerOptions options) {
        _markers.add(options);
        return options;
    }

    public void moveCamera(CameraUpdate update) {
        _camera = update;
    }

    public List<MarkerOptions> getMarkers() {
        return _markers;
    }

    public CameraUpdate getCamera() {
        return _camera;
    }
}
