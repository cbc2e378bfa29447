// Stand-in for the vendor camera SDK's video format of a stream.
package com.lannotix.wificam.customer.type;

public class i {
    public static final int CODEC_H264 = 41;
    public static final int CODEC_MJPG = 134;

    private final int codec;
    private final int width;
    private final int height;
    private final int bitrate;
    private final int durationUs;
    private final int maxInputSize;
    private final byte[] csd0;
    private final byte[] csd1;

    public i(int codec, int width, int height, int bitrate, int durationUs, int maxInputSize, byte[] csd0, byte[] csd1) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.durationUs = durationUs;
        this.maxInputSize = maxInputSize;
        this.csd0 = csd0 == null ? new byte[0] : csd0;
        this.csd1 = csd1 == null ? new byte[0] : csd1;
    }

    /** MIME type. */
    public String a() {
        return codec == CODEC_H264 ? "video/avc" : "video/mjpeg";
    }

    /** Codec id: 134 MJPG, 41 H.264. */
    public int b() {
        return codec;
    }

    /** Width. */
    public int c() {
        return width;
    }

    /** Height. */
    public int d() {
        return height;
    }

    /** Bitrate. */
    public int e() {
        return bitrate;
    }

    /** Duration in microseconds (0 for a live stream). */
    public int f() {
        return durationUs;
    }

    /** Largest frame in bytes. */
    public int g() {
        return maxInputSize;
    }

    /** Codec data 0. */
    public byte[] i() {
        return csd0;
    }

    /** Codec data 1. */
    public byte[] j() {
        return csd1;
    }

    /** Length of the codec data. */
    public int k() {
        return csd0.length;
    }
}
