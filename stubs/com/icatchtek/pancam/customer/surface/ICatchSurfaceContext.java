// Stand-in for the vendor camera SDK's render surface holder (a renderer: it only keeps the surface).
package com.icatchtek.pancam.customer.surface;

import android.view.Surface;

public class ICatchSurfaceContext {
    private final Surface surface;
    private int width;
    private int height;

    public ICatchSurfaceContext(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setViewPort(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
