// Stand-in for the Google Maps model TileOverlay.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileProvider tileProvider;

    /** Made by the map (GoogleMap.addTileOverlay). */
    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.getTileProvider();
    }
}
