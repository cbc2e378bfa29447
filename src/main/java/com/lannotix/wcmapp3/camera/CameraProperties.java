package com.lannotix.wcmapp3.camera;

import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wificam.customer.PropertyClient;
import com.lannotix.wificam.customer.type.ICatchMode;

import java.util.List;

/**
 * Reads and writes the camera's properties through the current SDK session.
 */
public class CameraProperties {
    private static CameraProperties instance;

    public static synchronized CameraProperties getInstance() {
        if (instance == null) {
            instance = new CameraProperties();
        }
        return instance;
    }

    private PropertyClient client() {
        return CameraConfig.getInstance().getSession().getPropertyClient();
    }

    /** "MJPG?W=..&H=..&BR=..", an RTSP URL, or null. */
    public String getCurrentStreamInfo() {
        return client().getCurrentStreamingInfo();
    }

    public boolean setStreamInfo(String info) {
        return client().setStreamingInfo(info);
    }

    public boolean hasFunction(int code) {
        return client().hasFunction(code);
    }

    public boolean isSDCardExist() {
        return client().isSDCardExist();
    }

    public boolean hasSdCard() {
        return isSDCardExist();
    }

    /** Capture delay in ms. */
    public int getCaptureDelay() {
        return client().getCaptureDelay();
    }

    /** Seconds of video that still fit on the card. */
    public int getRecordingRemainTime() {
        return client().getRecordingRemainTime();
    }

    public int getCurrentPropertyValue(int code) {
        return client().getCurrentPropertyValue(code);
    }

    public boolean setPropertyValue(int code, int value) {
        return client().setPropertyValue(code, value);
    }

    public String getCurrentStringPropertyValue(int code) {
        return client().getCurrentStringPropertyValue(code);
    }

    public boolean setStringPropertyValue(int code, String value) {
        return client().setStringPropertyValue(code, value);
    }

    /** Zoom ratio in tenths (10 = 1x). */
    public int getCurrentZoomRatio() {
        return client().getCurrentZoomRatio();
    }

    public int getMaxZoomRatio() {
        return client().getMaxZoomRatio();
    }

    public boolean cameraModeSupport(ICatchMode mode) {
        return client().isModeSupported(mode);
    }

    /** Puts the camera in this capture-delay mode (1: the camera times the delay); true when it took. */
    public boolean setCaptureDelayMode(int mode) {
        return client().setCaptureDelayMode(mode) && client().getCaptureDelayMode() == mode;
    }

    /** Preview cache the camera asks for, in ms. */
    public int getBufferTime() {
        return client().getPreviewCacheTime();
    }

    /** 0-100; above 100 while charging. */
    public int getBatteryLevel() {
        return client().getBatteryLevel();
    }

    public int getRemainImageNum() {
        return client().getRemainImageNum();
    }

    /** Seconds recorded so far in the running recording. */
    public int getVideoRecordingTime() {
        return client().getVideoRecordingTime();
    }

    public List<String> getSupportedStringValues(int code) {
        return client().getSupportedStringPropertyValues(code);
    }

    public List<Integer> getSupportedIntValues(int code) {
        return client().getSupportedPropertyValues(code);
    }

    /** Width of the MJPG preview stream ("" when the stream info names none). */
    public String getCurrentWidth() {
        return streamValue("W=");
    }

    public String getCurrentHeight() {
        return streamValue("H=");
    }

    public String getCurrentBitrate() {
        return streamValue("BR=");
    }

    private String streamValue(String key) {
        String info = getCurrentStreamInfo();
        if (info == null || !info.startsWith("MJPG?")) {
            return "";
        }
        for (String pair : info.substring(5).split("&")) {
            if (pair.startsWith(key)) {
                return pair.substring(key.length());
            }
        }
        return "";
    }
}
