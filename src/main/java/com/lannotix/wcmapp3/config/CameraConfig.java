/*
 * Holds the single camera connection and the settings model behind the camera and settings
 * screens. prepare() decides which SDK session is used, and every accessor that goes through
 * getSession() calls it, so reading a client may open a connection as a side effect. The fixed
 * settings pair each value with the label at the same index. The burst and delay settings are
 * rebuilt from what the camera reports as supported. release() drops the session, so the next
 * access reconnects.
 */
package com.lannotix.wcmapp3.config;

import com.norveto.zone.constants.AeeConstants;
import com.lannotix.mobilecam.MyCamera.AeeCamera;
import com.lannotix.wcmapp3.camera.CameraProperties;
import com.lannotix.wcmapp3.thumbnail.ThumbnailManager;
import com.lannotix.wificam.customer.CameraSession;
import com.lannotix.wificam.customer.h;
import com.lannotix.wificam.customer.m;
import com.norveto.zone.AeeApplication;

import java.util.List;

/**
 * The connected S91 camera: its SDK session (opened on first use) and the settings model the
 * camera and settings screens show.
 */
public class CameraConfig {
    public static final String DEFAULT_IP = AeeConstants.host("192.168.1.1");
    /** Property codes the app keeps its own camera settings under. */
    public static final int PROP_TIMELAPSE_INTERVAL = 0xD710;
    public static final int PROP_PHOTO_OPTION = 0xD711;
    public static final int PROP_LOOP_VIDEO = 0xD712;
    public static final int PROP_VIDEO_TIMELAPSE = 0xD713;
    public static final int PROP_CAROUSEL = 0xD714;
    public static final int PROP_FRAME_RATE = 0xD715;
    public static final int PROP_CAPTURE_DELAY = 0x5012;
    public static final int PROP_BURST_NUMBER = 0x5018;

    private static CameraConfig instance;
    private CameraSession session;
    /**
     * Starts at DEFAULT_IP and is replaced by the main screen camera's address whenever prepare()
     * sees one, so a later new session opens to the last known address.
     */
    private String ip = DEFAULT_IP;
    /**
     * Set by notifyTimelapseMode and notifyVideoMode; false until the first of them is called.
     */
    private boolean timelapseMode;

    /**
     * values[i] is what is written to the property and labels[i] is what the screen shows, so the
     * two arrays must keep the same length and order.
     */
    private final PropertySetting timelapseInterval = new PropertySetting(PROP_TIMELAPSE_INTERVAL,
            new int[]{0, 1, 2, 5, 10, 30, 60},
            new String[]{"Off", "1 Sec", "2 Sec", "5 Sec", "10 Sec", "30 Sec", "1 Min"});
    private final PropertySetting optionSetting = new PropertySetting(PROP_PHOTO_OPTION,
            new int[]{1, 2, 3}, new String[]{"1", "2", "3"});
    private final PropertySetting loopVideoSetting = new PropertySetting(PROP_LOOP_VIDEO,
            new int[]{0, 1, 3, 5}, new String[]{"Off", "1 Min", "3 Min", "5 Min"});
    private final PropertySetting timeLapseSetting = new PropertySetting(PROP_VIDEO_TIMELAPSE,
            new int[]{0, 1, 5, 10, 30, 60}, new String[]{"Off", "1 Sec", "5 Sec", "10 Sec", "30 Sec", "1 Min"});
    private final PropertySetting carouselSetting = new PropertySetting(PROP_CAROUSEL,
            new int[]{0, 1}, new String[]{"Off", "On"});
    private final PropertySetting frameRateSetting = new PropertySetting(PROP_FRAME_RATE,
            new int[]{30, 60, 120}, new String[]{"30fps", "60fps", "120fps"});

    public static synchronized CameraConfig getInstance() {
        if (instance == null) {
            instance = new CameraConfig();
        }
        return instance;
    }

    /** Where the camera answers. */
    public synchronized String getCameraIp() {
        return ip;
    }

    /**
     * Returns the open SDK session: the one kept, else the one the main screen connected (it is
     * handed over), else a new one opened to the camera's address.
     */
    public synchronized CameraSession prepare() {
        // A kept session that is still open wins; a closed one falls through and is replaced
        // below.
        if (session != null && session.isOpen()) {
            return session;
        }
        AeeCamera current = AeeApplication.getInstance().getCurCamera();
        // The address is taken even when that camera is not connected, so the fallback session
        // below opens to it rather than to the older address.
        if (current != null && current.getSDKsession().getIp() != null) {
            ip = current.getSDKsession().getIp();
        }
        if (current != null && current.isConnected()) {
            // Reusing the connected session shares that object with the main screen, so release()
            // here destroys the same session.
            session = current.getSDKsession();
        } else {
            CameraSession opened = new CameraSession();
            // The new session is kept whatever prepareSession does; if it is not open, the next
            // call to prepare() builds another.
            opened.prepareSession(ip);
            session = opened;
        }
        return session;
    }

    public CameraSession getSession() {
        return prepare();
    }

    public synchronized boolean isConnected() {
        return session != null && session.isOpen();
    }

    public h getPreviewSession() {
        return getSession().getPreviewClient();
    }

    public m getPlaybackSession() {
        return getSession().getPlaybackClient();
    }

    /** The file playback of the session. */
    public m getPlayback() {
        return getPlaybackSession();
    }

    /** Closes the session; its streams stop and its event listeners go. */
    public synchronized void release() {
        if (session != null) {
            session.destroySession();
            // Clearing the field makes the next getSession() pick up or open a fresh session.
            session = null;
        }
    }

    /** Stops what runs on the session for the screens: live preview, playback, thumbnail loads. */
    public synchronized void stopAll() {
        // Stopping the clients is skipped when the session is closed or absent, but pending
        // thumbnail loads are cancelled in every case.
        if (session != null && session.isOpen()) {
            session.getPreviewClient().stop();
            session.getPlaybackClient().stop();
        }
        ThumbnailManager.getInstance().cancelAll();
    }

    public void notifyTimelapseMode() {
        timelapseMode = true;
    }

    public void notifyVideoMode() {
        timelapseMode = false;
    }

    public boolean isTimelapseMode() {
        return timelapseMode;
    }

    /** Burst count and delay the next still is taken with. */
    public CaptureParam getCaptureParam() {
        CameraProperties properties = CameraProperties.getInstance();
        int burst = properties.getCurrentPropertyValue(PROP_BURST_NUMBER);
        // A burst below 1 becomes 1 and a negative delay becomes 0; for example a burst of 0 with
        // a delay of -1 gives CaptureParam(1, 0).
        return new CaptureParam(burst < 1 ? 1 : burst, Math.max(0, properties.getCaptureDelay()));
    }

    public PropertySetting getTimelapseInterval() {
        return timelapseInterval;
    }

    public PropertySetting getOptionSetting() {
        return optionSetting;
    }

    public PropertySetting getLoopVideoSetting() {
        return loopVideoSetting;
    }

    public PropertySetting getTimeLapseSetting() {
        return timeLapseSetting;
    }

    public PropertySetting getCarouselSetting() {
        return carouselSetting;
    }

    public PropertySetting getFrameRateSetting() {
        return frameRateSetting;
    }

    /** Burst counts the camera offers; 1 is listed as "Off". */
    public PropertySetting getBurstSetting() {
        // Built anew on each call from the camera's supported list, so the result follows whatever
        // the camera reports now.
        List<Integer> supported = CameraProperties.getInstance().getSupportedIntValues(PROP_BURST_NUMBER);
        int[] values = new int[supported.size()];
        String[] labels = new String[supported.size()];
        for (int n = 0; n < values.length; n++) {
            values[n] = supported.get(n);
            // Values of 1 or less read Off; supported values [1, 3, 5] give the labels Off, 3, 5.
            labels[n] = values[n] <= 1 ? "Off" : String.valueOf(values[n]);
        }
        return new PropertySetting(PROP_BURST_NUMBER, values, labels);
    }

    /** Capture delays the camera offers, labelled "Off", "2 Sec" ... "1 Min". */
    public PropertySetting getCaptureDelaySetting() {
        List<Integer> supported = CameraProperties.getInstance().getSupportedIntValues(PROP_CAPTURE_DELAY);
        int[] values = new int[supported.size()];
        String[] labels = new String[supported.size()];
        for (int n = 0; n < values.length; n++) {
            values[n] = supported.get(n);
            // Values are milliseconds, and integer division drops any fraction, so 500 gives 0 and
            // reads Off.
            int seconds = values[n] / 1000;
            // 0 seconds is tested first, since 0 % 60 is also 0; 2000 gives 2 Sec, 60000 gives 1
            // Min and 90000 gives 90 Sec.
            labels[n] = seconds == 0 ? "Off" : seconds % 60 == 0 ? seconds / 60 + " Min" : seconds + " Sec";
        }
        return new PropertySetting(PROP_CAPTURE_DELAY, values, labels);
    }
}
