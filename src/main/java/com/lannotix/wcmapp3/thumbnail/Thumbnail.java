package com.lannotix.wcmapp3.thumbnail;

import android.graphics.Bitmap;

/**
 * A loaded thumbnail, the grid position it belongs to and the handle of its camera file.
 */
public class Thumbnail {
    public int position;
    public Bitmap bitmap;
    public int handle;

    public Thumbnail(int position, Bitmap bitmap, int handle) {
        this.position = position;
        this.bitmap = bitmap;
        this.handle = handle;
    }
}
