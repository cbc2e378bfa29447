/*
 * Passes each property read or write straight to the PropertyClient given at construction and
 * returns its result unchanged. Only setCameraDate builds its own argument, and only
 * getSupportedVideoSizes fixes the property code itself.
 */
package com.lannotix.mobilecam.SdkApi;

import com.lannotix.wificam.customer.PropertyClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera property reads and writes of one camera.
 */
public class CameraProperties {
    /**
     * Property code read by getSupportedVideoSizes, its only use in this class.
     */
    private static final int PTP_DPC_VIDEO_SIZE = 0xD605;

    private final PropertyClient propertyClient;

    public CameraProperties(PropertyClient propertyClient) {
        this.propertyClient = propertyClient;
    }

    /** Sets the camera clock to the phone's time. */
    public boolean setCameraDate() {
        // The pattern yields 15 characters: eight date digits, a literal T, then hours, minutes
        // and seconds in 24-hour form, in the phone's default time zone; Locale.US keeps the
        // digits ASCII whatever the phone's language.
        String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date());
        return propertyClient.setCameraDate(date);
    }

    public int getCurrentBurstNum() {
        return propertyClient.getBurstNumber();
    }

    /**
     * Lists the burst counts the camera accepts; getCurrentBurstNum returns the one in effect.
     */
    public List<Integer> getsupportedBurstNums() {
        return propertyClient.getSupportedBurstNumbers();
    }

    /** Capture delay in ms. */
    public int getCurrentCaptureDelay() {
        return propertyClient.getCaptureDelay();
    }

    public boolean setCaptureDelay(int delay) {
        return propertyClient.setCaptureDelay(delay);
    }

    /**
     * Pair with getSupportedStringPropertyValues for the same id to offer only values the camera
     * lists.
     */
    public boolean setStringPropertyValue(int propertyId, String value) {
        return propertyClient.setStringPropertyValue(propertyId, value);
    }

    public String getCurrentStringPropertyValue(int propertyId) {
        return propertyClient.getCurrentStringPropertyValue(propertyId);
    }

    public List<String> getSupportedStringPropertyValues(int propertyId) {
        return propertyClient.getSupportedStringPropertyValues(propertyId);
    }

    public boolean hasFunction(int function) {
        return propertyClient.hasFunction(function);
    }

    public boolean setCaptureDelayMode(int mode) {
        return propertyClient.setCaptureDelayMode(mode);
    }

    /** Preview cache time the camera asks for, in ms. */
    public int getPreviewCacheTime() {
        return propertyClient.getPreviewCacheTime();
    }

    /** Battery level 0-100; above 100 while charging. */
    public int getBatteryElectric() {
        return propertyClient.getBatteryLevel();
    }

    public int getRemainImageNum() {
        return propertyClient.getRemainImageNum();
    }

    /** Seconds of video that still fit on the card. */
    public int getRecordingRemainTime() {
        return propertyClient.getRecordingRemainTime();
    }

    public List<String> getSupportedVideoSizes() {
        // Same as calling getSupportedStringPropertyValues with PTP_DPC_VIDEO_SIZE.
        return propertyClient.getSupportedStringPropertyValues(PTP_DPC_VIDEO_SIZE);
    }

    public boolean isSDCardExist() {
        return propertyClient.isSDCardExist();
    }

    public String getCameraSsid() {
        return propertyClient.getCameraSsid();
    }

    public String getCameraPassword() {
        return propertyClient.getCameraPassword();
    }

    public boolean setCameraPassword(String password) {
        return propertyClient.setCameraPassword(password);
    }
}
