package com.lannotix.mobilecam.MyCamera;

/**
 * How the camera is reached.
 */
public enum CameraType {
    WIFI_CAMERA
}
