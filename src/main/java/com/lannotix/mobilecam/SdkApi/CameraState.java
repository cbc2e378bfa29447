/*
 * Answers whether the camera is recording a movie by asking, on each call, the control client it
 * was built with; nothing is cached.
 */
package com.lannotix.mobilecam.SdkApi;

import com.lannotix.wificam.customer.ControlClient;

/**
 * Camera state queries of one camera.
 */
public class CameraState {
    private final ControlClient controlClient;

    public CameraState(ControlClient controlClient) {
        this.controlClient = controlClient;
    }

    public boolean isMovieRecording() {
        return controlClient.isMovieRecording();
    }
}
