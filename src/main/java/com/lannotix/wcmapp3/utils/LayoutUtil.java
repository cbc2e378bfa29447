/*
 * Computes where a frame of the given size is drawn inside a parent: scaled until it touches two
 * opposite sides and centred along the other axis.
 */
package com.lannotix.wcmapp3.utils;

import android.graphics.Rect;

public class LayoutUtil {
    /** The largest rectangle of the frame's aspect ratio that fits the parent, centred in it. */
    public static Rect calcFitRect(int width, int height, int parentWidth, int parentHeight) {
        if (width <= 0 || height <= 0 || parentWidth <= 0 || parentHeight <= 0) {
            // A zero or negative size gives the whole parent, with each negative parent side
            // clamped to 0.
            return new Rect(0, 0, Math.max(parentWidth, 0), Math.max(parentHeight, 0));
        }
        int fitWidth = parentWidth;
        // Full width is tried first, and the long cast keeps the product from overflowing. A
        // 1920x1080 frame in 1000x1000 gets 562 high and top 219.
        int fitHeight = (int) ((long) parentWidth * height / width);
        if (fitHeight > parentHeight) {
            fitHeight = parentHeight;
            fitWidth = (int) ((long) parentHeight * width / height);
        }
        int left = (parentWidth - fitWidth) / 2;
        int top = (parentHeight - fitHeight) / 2;
        return new Rect(left, top, left + fitWidth, top + fitHeight);
    }
}
