/*
 * Reports whether the camera is recording a movie or running a video or still timelapse. Each
 * answer comes from the SDK control client of the shared session at the moment of the call, and
 * nothing is cached, so every call is live.
 */
package com.lannotix.wcmapp3.camera;

import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wificam.customer.ControlClient;

/**
 * What the camera is doing now.
 */
public class CameraState {
    private static CameraState instance;

    public static synchronized CameraState getInstance() {
        if (instance == null) {
            instance = new CameraState();
        }
        return instance;
    }

    private ControlClient client() {
        return CameraConfig.getInstance().getSession().getControlClient();
    }

    public boolean isMovieRecording() {
        return client().isMovieRecording();
    }

    public boolean isTimelapseVideoOn() {
        return client().isTimeLapseVideoOn();
    }

    public boolean isTimelapseStillOn() {
        return client().isTimeLapseStillOn();
    }
}
