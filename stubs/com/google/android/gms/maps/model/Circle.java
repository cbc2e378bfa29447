// Stand-in for the Google Maps model Circle.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    /** Made by the map (GoogleMap.addCircle). */
    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }
}
