package com.lannotix.wcmapp3.camera;

import com.lannotix.wcmapp3.baseItems.Tristate;
import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wcmapp3.config.CaptureParam;
import com.lannotix.wificam.customer.h;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.b;
import com.lannotix.wificam.customer.type.g;

/**
 * Live preview stream of the session: start and stop it, and tell what it carries.
 */
public class CameraHelper {
    public static final int CODEC_MJPG = 134;
    public static final int CODEC_H264 = 41;
    private static CameraHelper instance;

    public static synchronized CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /** Starts an MJPG stream in this mode: NORMAL when it can be shown, ABNORMAL when not, FALSE on failure. */
    public Tristate startMediaStream(h session, g format, ICatchPreviewMode mode) {
        changeMode(mode);
        if (!session.start(format, mode)) {
            return Tristate.FALSE;
        }
        return isStreamSupported(session) ? Tristate.NORMAL : Tristate.ABNORMAL;
    }

    /** Starts an RTSP stream in this mode, with the same results. */
    public Tristate startMediaStream(h session, b rtsp, ICatchPreviewMode mode) {
        changeMode(mode);
        if (!session.start(rtsp, mode)) {
            return Tristate.FALSE;
        }
        return isStreamSupported(session) ? Tristate.NORMAL : Tristate.ABNORMAL;
    }

    private void changeMode(ICatchPreviewMode mode) {
        CameraConfig.getInstance().getSession().getControlClient().changePreviewMode(mode);
    }

    /** True once the stream is not running. */
    public boolean stopMediaStream(h session) {
        session.stop();
        return !session.isStreaming();
    }

    /** A running stream is supported when it is MJPG or H.264; no stream counts as supported. */
    public boolean isStreamSupported(h session) {
        if (!session.isStreaming()) {
            return true;
        }
        int codec = session.getCodec();
        return codec == CODEC_MJPG || codec == CODEC_H264;
    }

    public int getCodec(h session) {
        return session.getCodec();
    }

    public int getVideoWidth(h session) {
        return session.getVideoWidth();
    }

    public int getVideoHeight(h session) {
        return session.getVideoHeight();
    }

    public boolean hasAudio(h session) {
        return session.hasAudio();
    }

    /** Puts the burst count and delay of the next still on the camera. */
    public void applyCaptureParam(CaptureParam param) {
        CameraProperties properties = CameraProperties.getInstance();
        properties.setPropertyValue(CameraConfig.PROP_BURST_NUMBER, param.burstNumber);
        properties.setPropertyValue(CameraConfig.PROP_CAPTURE_DELAY, param.captureDelay);
    }
}
