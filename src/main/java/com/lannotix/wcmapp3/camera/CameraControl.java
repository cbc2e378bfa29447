/*
 * Sends each camera action straight to the control client of the session CameraConfig currently
 * holds and returns the client's boolean. The client is looked up on every call, so a new session
 * is used without resetting this singleton.
 */
package com.lannotix.wcmapp3.camera;

import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wificam.customer.ControlClient;

/**
 * Camera actions: still, movie, timelapse, zoom, format.
 */
public class CameraControl {
    private static CameraControl instance;

    /**
     * Created on first use; synchronized so that two threads cannot make two instances.
     */
    public static synchronized CameraControl getInstance() {
        if (instance == null) {
            instance = new CameraControl();
        }
        return instance;
    }

    private ControlClient client() {
        return CameraConfig.getInstance().getSession().getControlClient();
    }

    /** Starts a still; the camera reports it done with event 33. */
    public boolean capturePhoto() {
        return client().capturePhoto();
    }

    public boolean startMovieRecord() {
        return client().startMovieRecord();
    }

    public boolean stopMovieRecord() {
        return client().stopMovieRecord();
    }

    public boolean startTimeLapse() {
        return client().startTimeLapse();
    }

    public boolean stopTimeLapse() {
        return client().stopTimeLapse();
    }

    /**
     * The names differ from the client's: increase maps to zoomIn, and decrease maps to zoomOut.
     */
    public boolean increaseZoom() {
        return client().zoomIn();
    }

    public boolean decreaseZoom() {
        return client().zoomOut();
    }

    public boolean formatStorage() {
        return client().formatStorage();
    }
}
