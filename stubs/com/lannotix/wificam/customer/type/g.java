// Stand-in for the vendor camera SDK's MJPG stream parameter (width, height, bitrate, JPEG quality).
package com.lannotix.wificam.customer.type;

public class g {
    private final int width;
    private final int height;
    private final int bitrate;
    private final int quality;

    /** Camera's own stream size and bitrate. */
    public g() {
        this(0, 0, 0, 50);
    }

    public g(int width, int height, int bitrate, int quality) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.quality = quality;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getQuality() {
        return quality;
    }
}
