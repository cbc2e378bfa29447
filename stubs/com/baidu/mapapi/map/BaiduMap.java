// Stand-in for the Baidu map SDK's BaiduMap: keeps the map type, status, overlays and listeners it is given.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView view;
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private volatile MapStatus status = new MapStatus.Builder().build();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * Only stored: nothing here draws a base map, so normal and satellite look alike, whereas the
     * SDK switches the base map shown.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Stored only, as is the data given to setMyLocationData; no location layer is drawn here,
     * unlike the SDK, which shows the user's position while this is on.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        view.postInvalidate();
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        view.postInvalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null) {
            status = update.applyTo(status);
            view.postInvalidate();
        }
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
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

    /** A tap on the view: the marker under it, else the map point. */
    void onTap(int x, int y) {
        Marker marker = markerAt(x, y);
        if (marker != null && onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        if (marker == null && onMapClickListener != null) {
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

    /**
     * Hits a marker whose position lies within 24 dp on each axis, whatever the size of its icon,
     * where the SDK tests against the icon itself.
     */
    private Marker markerAt(int x, int y) {
        int slop = (int) (24 * view.getResources().getDisplayMetrics().density);
        Projection projection = getProjection();
        Marker found = null;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                Point p = projection.toScreenLocation(((Marker) overlay).getPosition());
                if (Math.abs(p.x - x) <= slop && Math.abs(p.y - y) <= slop
                        && (found == null || overlay.zIndex >= found.zIndex)) {
                    found = (Marker) overlay;
                }
            }
        }
        return found;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }
}
