// Stand-in for the Baidu map SDK's TextOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    private String text;
    private LatLng position;
    private int bgColor;
    private int fontSize = 12;
    private int fontColor = 0xFF000000;
    private float rotate;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (text == null || position == null) {
            throw new IllegalArgumentException("text needs a string and a position");
        }
        // Keeps only text and position; background, font and rotation settings are dropped, unlike
        // the SDK's Text, which keeps them.
        return new Text(text, position);
    }
}
