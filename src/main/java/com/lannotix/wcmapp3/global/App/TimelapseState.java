/*
 * Holds one shared int that tells which timelapse kind is selected; it is TYPE_STILL until set.
 */
package com.lannotix.wcmapp3.global.App;

/**
 * The kind of timelapse in use: 0 still, 1 video.
 */
public class TimelapseState {
    public static final int TYPE_STILL = 0;
    public static final int TYPE_VIDEO = 1;
    private static TimelapseState instance;
    private int type = TYPE_STILL;

    public static synchronized TimelapseState getInstance() {
        if (instance == null) {
            instance = new TimelapseState();
        }
        return instance;
    }

    /**
     * Any int is stored as given; only 0 and 1 have names.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
