// Stand-in for the vendor camera SDK's control client (capture, movie, time-lapse, zoom, format, mode, state).
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchPreviewMode;

public class ControlClient {
    private final CameraSession session;

    ControlClient(CameraSession session) {
        this.session = session;
    }

    /** Starts a still capture; events 36 now, 33 and 81 once the file is on the card. */
    public boolean capturePhoto() {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.capture();
    }

    /** Events 34, then 99/103 once a second. */
    public boolean startMovieRecord() {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.startMovie();
    }

    /** Events 35 and 81. */
    public boolean stopMovieRecord() {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.stopMovie();
    }

    public boolean startTimeLapse() {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.startTimelapse();
    }

    /** Events 82 and 81. */
    public boolean stopTimeLapse() {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.stopTimelapse();
    }

    public boolean zoomIn() {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.zoomIn();
    }

    public boolean zoomOut() {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.zoomOut();
    }

    /** Deletes every file on the card. */
    public boolean formatStorage() {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.format();
    }

    public boolean changePreviewMode(ICatchPreviewMode mode) {
        VirtualCamera camera = session.getCamera();
        if (camera == null || mode == null || camera.isRecording()) {
            return false;
        }
        camera.previewMode = mode;
        return true;
    }

    public ICatchPreviewMode getPreviewMode() {
        VirtualCamera camera = session.getCamera();
        return camera == null ? null : camera.previewMode;
    }

    public boolean isMovieRecording() {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.isMovieRecording();
    }

    public boolean isTimeLapseVideoOn() {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.isTimelapseVideoOn();
    }

    public boolean isTimeLapseStillOn() {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.isTimelapseStillOn();
    }
}
