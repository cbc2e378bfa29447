// Stand-in for the Google Maps model Marker.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable onRemove;
    private LatLng position;
    private BitmapDescriptor icon;
    private final boolean draggable;

    /** Made by the map (GoogleMap.addMarker); onRemove takes it off the map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Whether a long press drags it (read by the map). */
    public boolean isDraggable() {
        return draggable;
    }

    public void remove() {
        onRemove.run();
    }
}
