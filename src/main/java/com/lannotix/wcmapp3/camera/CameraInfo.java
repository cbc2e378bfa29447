/*
 * Reads the connected camera's model, name and firmware strings from the property client of the
 * current CameraConfig session, looked up again on each call.
 */
package com.lannotix.wcmapp3.camera;

import com.lannotix.wcmapp3.config.CameraConfig;

/**
 * Model, name and firmware of the connected camera.
 */
public class CameraInfo {
    private static CameraInfo instance;

    /**
     * Created lazily; synchronized so that two threads cannot make two instances.
     */
    public static synchronized CameraInfo getInstance() {
        if (instance == null) {
            instance = new CameraInfo();
        }
        return instance;
    }

    public String getModelName() {
        return CameraConfig.getInstance().getSession().getPropertyClient().getModelName();
    }

    public String getCameraName() {
        return CameraConfig.getInstance().getSession().getPropertyClient().getCameraName();
    }

    public String getFirmwareVersion() {
        return CameraConfig.getInstance().getSession().getPropertyClient().getFirmwareVersion();
    }
}
