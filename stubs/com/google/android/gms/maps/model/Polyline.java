// Stand-in for the Google Maps model Polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final String id;
    private final Runnable onRemove;
    private final List<LatLng> points;
    private final float zIndex;

    /** Made by the map (GoogleMap.addPolyline), with a copy of the points; onRemove takes it off the map. */
    public Polyline(String id, PolylineOptions options, Runnable onRemove) {
        this.id = id;
        this.onRemove = onRemove;
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.zIndex = 0f;
    }

    public String getId() {
        return id;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        onRemove.run();
    }
}
