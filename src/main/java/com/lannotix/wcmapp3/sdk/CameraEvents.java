/*
 * Passes listener registration straight to the current session and returns its answer. Each call
 * goes through getSession(), so it may open a session first. The same listener object must be
 * given to remove it.
 */
package com.lannotix.wcmapp3.sdk;

import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wificam.customer.SdkEventListener;

/**
 * Registers listeners for camera events (e.g. the playback events 67, 69, 70) on the session.
 */
public class CameraEvents {
    private static CameraEvents instance;

    public static synchronized CameraEvents getInstance() {
        if (instance == null) {
            instance = new CameraEvents();
        }
        return instance;
    }

    public boolean addEventListener(int eventId, SdkEventListener listener) {
        return CameraConfig.getInstance().getSession().addEventListener(eventId, listener);
    }

    public boolean removeEventListener(int eventId, SdkEventListener listener) {
        return CameraConfig.getInstance().getSession().removeEventListener(eventId, listener);
    }
}
