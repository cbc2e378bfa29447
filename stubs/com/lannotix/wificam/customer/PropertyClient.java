// Stand-in for the vendor camera SDK's property client (device property codes, supported values, info).
package com.lannotix.wificam.customer;

import java.util.ArrayList;
import java.util.List;

import com.lannotix.wificam.customer.type.ICatchMode;

public class PropertyClient {
    private final CameraSession session;

    PropertyClient(CameraSession session) {
        this.session = session;
    }

    private VirtualCamera camera() {
        return session.getCamera();
    }

    public int getCurrentPropertyValue(int code) {
        VirtualCamera camera = camera();
        return camera == null ? -1 : camera.getInt(code);
    }

    public boolean setPropertyValue(int code, int value) {
        VirtualCamera camera = camera();
        return camera != null && camera.setInt(code, value);
    }

    public String getCurrentStringPropertyValue(int code) {
        VirtualCamera camera = camera();
        return camera == null ? null : camera.getString(code);
    }

    public boolean setStringPropertyValue(int code, String value) {
        VirtualCamera camera = camera();
        return camera != null && camera.setString(code, value);
    }

    public List<Integer> getSupportedPropertyValues(int code) {
        VirtualCamera camera = camera();
        return camera == null ? new ArrayList<Integer>() : camera.getSupportedInts(code);
    }

    public List<String> getSupportedStringPropertyValues(int code) {
        VirtualCamera camera = camera();
        return camera == null ? new ArrayList<String>() : camera.getSupportedStrings(code);
    }

    /** Whether the camera has this property or function code. */
    public boolean hasFunction(int code) {
        VirtualCamera camera = camera();
        return camera != null && camera.hasFunction(code);
    }

    public boolean isModeSupported(ICatchMode mode) {
        // Every defined mode counts as supported while the session is open, whatever the camera,
        // instead of the answer coming from the camera.
        return camera() != null && mode != ICatchMode.ICH_MODE_UNDEFINED;
    }

    /** 0-100; above 100 while charging. */
    public int getBatteryLevel() {
        return getCurrentPropertyValue(VirtualCamera.PROP_BATTERY_LEVEL);
    }

    public boolean isSDCardExist() {
        VirtualCamera camera = camera();
        return camera != null && camera.isCardPresent();
    }

    public int getRemainImageNum() {
        VirtualCamera camera = camera();
        return camera == null ? 0 : camera.remainImageNum();
    }

    /** Seconds of video that still fit. */
    public int getRecordingRemainTime() {
        VirtualCamera camera = camera();
        return camera == null ? 0 : camera.recordingRemainTime();
    }

    /** Seconds recorded so far in the running recording. */
    public int getVideoRecordingTime() {
        VirtualCamera camera = camera();
        return camera == null ? 0 : camera.recordingSeconds();
    }

    /** Zoom ratio in tenths (10 = 1x). */
    public int getCurrentZoomRatio() {
        VirtualCamera camera = camera();
        return camera == null ? 10 : camera.zoomRatio;
    }

    public int getMaxZoomRatio() {
        VirtualCamera camera = camera();
        return camera == null ? 10 : camera.maxZoomRatio;
    }

    /** Capture delay in ms. */
    public int getCaptureDelay() {
        return getCurrentPropertyValue(VirtualCamera.PROP_CAPTURE_DELAY);
    }

    public boolean setCaptureDelay(int delayMs) {
        return setPropertyValue(VirtualCamera.PROP_CAPTURE_DELAY, delayMs);
    }

    public List<Integer> getSupportedCaptureDelays() {
        return getSupportedPropertyValues(VirtualCamera.PROP_CAPTURE_DELAY);
    }

    public int getBurstNumber() {
        return getCurrentPropertyValue(VirtualCamera.PROP_BURST_NUMBER);
    }

    public boolean setBurstNumber(int number) {
        return setPropertyValue(VirtualCamera.PROP_BURST_NUMBER, number);
    }

    public List<Integer> getSupportedBurstNumbers() {
        return getSupportedPropertyValues(VirtualCamera.PROP_BURST_NUMBER);
    }

    /** Mode 1: the camera applies the capture delay itself. */
    public boolean setCaptureDelayMode(int mode) {
        VirtualCamera camera = camera();
        if (camera == null || !camera.hasFunction(VirtualCamera.FUNC_CAPTURE_DELAY_MODE)) {
            return false;
        }
        camera.captureDelayMode = mode;
        return true;
    }

    public int getCaptureDelayMode() {
        VirtualCamera camera = camera();
        return camera == null ? 0 : camera.captureDelayMode;
    }

    /** Preview cache the camera asks for, in ms. */
    public int getPreviewCacheTime() {
        VirtualCamera camera = camera();
        return camera == null ? 0 : camera.previewCacheTime;
    }

    /** "MJPG?W=..&H=..&BR=.." or an RTSP URL. */
    public String getCurrentStreamingInfo() {
        VirtualCamera camera = camera();
        return camera == null ? null : camera.streamInfo;
    }

    public boolean setStreamingInfo(String info) {
        VirtualCamera camera = camera();
        if (camera == null || info == null) {
            return false;
        }
        camera.streamInfo = info;
        return true;
    }

    /** Sets the camera clock, "yyyyMMdd'T'HHmmss". */
    public boolean setCameraDate(String date) {
        return setStringPropertyValue(VirtualCamera.PROP_DATE_TIME, date);
    }

    public String getCameraSsid() {
        VirtualCamera camera = camera();
        return camera == null ? null : camera.ssid;
    }

    public boolean setCameraSsid(String ssid) {
        VirtualCamera camera = camera();
        if (camera == null || ssid == null) {
            return false;
        }
        camera.ssid = ssid;
        return true;
    }

    public String getCameraPassword() {
        VirtualCamera camera = camera();
        return camera == null ? null : camera.password;
    }

    public boolean setCameraPassword(String password) {
        VirtualCamera camera = camera();
        if (camera == null || password == null) {
            return false;
        }
        camera.password = password;
        return true;
    }

    public String getModelName() {
        VirtualCamera camera = camera();
        return camera == null ? null : camera.modelName;
    }

    public String getFirmwareVersion() {
        VirtualCamera camera = camera();
        return camera == null ? null : camera.firmwareVersion;
    }

    public String getCameraName() {
        VirtualCamera camera = camera();
        return camera == null ? null : camera.cameraName;
    }
}
