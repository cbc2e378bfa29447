// Stand-in for the Baidu map SDK's Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int width;
    private final int color;
    private final boolean dotted;

    Polyline(List<LatLng> points, int width, int color, boolean dotted) {
        this.points = new ArrayList<LatLng>(points);
        this.width = width;
        this.color = color;
        this.dotted = dotted;
    }
}
