// Stand-in for Google Maps' GoogleMap: keeps the camera, map type, markers, shapes, tile overlays and listeners it is given.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the camera, map type, markers, shapes and listeners in fields, and each change posts a
 * redraw of the view. The fragment's touch view feeds gestures in through onTap, onLongPress and
 * onDrag, which find markers by projecting them to pixels. Unlike Google Maps, no call here checks
 * for the main thread.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final List<Object> shapes = new CopyOnWriteArrayList<Object>();
    private int nextId;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Location myLocation;
    private LocationSource locationSource;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    private final LocationSource.OnLocationChangedListener locationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    view.postInvalidate();
                }
            };

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] added = new Marker[1];
        added[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                markers.remove(added[0]);
                view.postInvalidate();
            }
        });
        markers.add(added[0]);
        view.postInvalidate();
        return added[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] added = new Polyline[1];
        added[0] = new Polyline("pl" + nextId++, options, new Runnable() {
            @Override
            public void run() {
                shapes.remove(added[0]);
                view.postInvalidate();
            }
        });
        shapes.add(added[0]);
        view.postInvalidate();
        return added[0];
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        shapes.add(circle);
        view.postInvalidate();
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        shapes.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    public void clear() {
        markers.clear();
        shapes.clear();
        view.postInvalidate();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (update.zoom != null) {
            zoom = Math.max(2f, Math.min(21f, update.zoom));
        }
        view.postInvalidate();
    }

    /**
     * Unlike Google Maps, this jumps straight to the new camera with no animation.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        mapType = type;
        view.postInvalidate();
    }

    /** Turns the my-location layer on or off, activating the location source set. */
    public void setMyLocationEnabled(boolean enabled) {
        // Unlike Google Maps, which throws SecurityException without a location permission,
        // nothing is checked here. With no source set, no fix ever arrives, where Google Maps
        // falls back on its own provider.
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(locationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && source != null) {
            source.activate(locationListener);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    /**
     * Kept but never called, since this stub has no my-location button; Google Maps calls it when
     * the button is tapped.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    /** A tap: the marker under it (centring on it unless the listener consumes the click), else the map point. */
    void onTap(int x, int y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            // Unlike Google Maps, a default marker click only centres the camera; no info window
            // is shown.
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        } else if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    /** A long press: starts dragging a draggable marker under it, else reports the map point. */
    Marker onLongPress(int x, int y) {
        Marker marker = markerAt(x, y);
        if (marker != null && marker.isDraggable()) {
            if (onMarkerDragListener != null) {
                onMarkerDragListener.onMarkerDragStart(marker);
            }
            return marker;
        }
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
        return null;
    }

    void onDrag(Marker marker, int x, int y, boolean end) {
        marker.setPosition(getProjection().fromScreenLocation(new Point(x, y)));
        view.postInvalidate();
        if (onMarkerDragListener != null) {
            if (end) {
                onMarkerDragListener.onMarkerDragEnd(marker);
            } else {
                onMarkerDragListener.onMarkerDrag(marker);
            }
        }
    }

    private Marker markerAt(int x, int y) {
        int slop = (int) (24 * view.getResources().getDisplayMetrics().density);
        Projection projection = getProjection();
        Marker found = null;
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(p.x - x) <= slop && Math.abs(p.y - y) <= slop) {
                found = marker;
            }
        }
        return found;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
