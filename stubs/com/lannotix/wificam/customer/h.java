// Stand-in for the vendor camera SDK's live preview client of a session (MJPG frames).
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.b;
import com.lannotix.wificam.customer.type.e;
import com.lannotix.wificam.customer.type.g;
import com.lannotix.wificam.customer.type.i;

public class h {
    private final CameraSession session;
    private volatile boolean streaming;
    private int width;
    private int height;
    private int bitrate;
    private int quality;
    private long lastFrameAt;
    private long startedAt;

    h(CameraSession session) {
        this.session = session;
    }

    /** Starts the MJPG preview in this mode; the size comes from g or the camera's stream info. */
    public synchronized boolean start(g format, ICatchPreviewMode mode) {
        VirtualCamera camera = session.getCamera();
        if (camera == null || format == null) {
            return false;
        }
        width = format.getWidth();
        height = format.getHeight();
        bitrate = format.getBitrate();
        if (width <= 0 || height <= 0) {
            width = streamValue(camera.streamInfo, "W=", 640);
            height = streamValue(camera.streamInfo, "H=", 360);
            bitrate = streamValue(camera.streamInfo, "BR=", 2000000);
        }
        quality = format.getQuality();
        if (mode != null) {
            camera.previewMode = mode;
        }
        startedAt = System.currentTimeMillis();
        streaming = true;
        return true;
    }

    /** The stand-in camera streams MJPG only: an RTSP (H.264) start fails. */
    public synchronized boolean start(b rtsp, ICatchPreviewMode mode) {
        return false;
    }

    public synchronized boolean stop() {
        boolean was = streaming;
        streaming = false;
        return was;
    }

    public boolean isStreaming() {
        return streaming && session.getCamera() != null;
    }

    /** Codec of the running stream: 134 MJPG (0 when stopped). */
    public int getCodec() {
        return isStreaming() ? i.CODEC_MJPG : 0;
    }

    public int getVideoWidth() {
        return isStreaming() ? width : 0;
    }

    public int getVideoHeight() {
        return isStreaming() ? height : 0;
    }

    public boolean hasAudio() {
        return false;
    }

    /** Format of the running stream. */
    public i b() throws IchInvalidSessionException, IchStreamNotRunningException {
        if (session.getCamera() == null) {
            throw new IchInvalidSessionException("session closed");
        }
        if (!streaming) {
            throw new IchStreamNotRunningException("preview not started");
        }
        return new i(i.CODEC_MJPG, width, height, bitrate, 0, width * height * 3, null, null);
    }

    /** Waits for the next frame (about 15 a second) and puts its JPEG into the buffer. */
    public boolean nextFrame(e buffer) throws IchInvalidSessionException, IchStreamNotRunningException {
        VirtualCamera camera = session.getCamera();
        if (camera == null) {
            throw new IchInvalidSessionException("session closed");
        }
        if (!streaming) {
            throw new IchStreamNotRunningException("preview not started");
        }
        long wait = lastFrameAt + 66 - System.currentTimeMillis();
        if (wait > 0) {
            VirtualCamera.sleep(wait);
        }
        lastFrameAt = System.currentTimeMillis();
        byte[] jpeg = camera.viewJpeg(width, height, quality);
        buffer.setFrame(jpeg, jpeg.length, (lastFrameAt - startedAt) / 1000.0);
        return true;
    }

    static int streamValue(String info, String key, int fallback) {
        if (info == null) {
            return fallback;
        }
        int at = info.indexOf(key);
        if (at < 0) {
            return fallback;
        }
        int end = at + key.length();
        while (end < info.length() && Character.isDigit(info.charAt(end))) {
            end++;
        }
        try {
            return Integer.parseInt(info.substring(at + key.length(), end));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
