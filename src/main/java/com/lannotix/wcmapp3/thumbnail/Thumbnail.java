package com.lannotix.wcmapp3.thumbnail;

import android.graphics.Bitmap;

/**
 * A loaded thumbnail and the grid position it belongs to.
 */
public class Thumbnail {
    public int position;
    public Bitmap bitmap;

    public Thumbnail(int position, Bitmap bitmap) {
        this.position = position;
        this.bitmap = bitmap;
    }
}
