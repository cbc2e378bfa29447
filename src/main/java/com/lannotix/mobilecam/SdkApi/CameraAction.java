/*
 * Wraps the control client given at construction. Each action is one client call whose boolean
 * result is returned unchanged, except that stopVideoCapture chooses which stop call to send and
 * changePreviewMode maps an int to a preview mode.
 */
package com.lannotix.mobilecam.SdkApi;

import com.lannotix.wificam.customer.ControlClient;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

/**
 * Camera actions of one camera.
 */
public class CameraAction {
    private final ControlClient controlClient;

    public CameraAction(ControlClient controlClient) {
        this.controlClient = controlClient;
    }

    /** Ends a movie recording, or a time-lapse when one is running. */
    public boolean stopVideoCapture() {
        // Both time-lapse kinds, video and still, are checked first, so stopMovieRecord is sent
        // only when neither is on.
        if (controlClient.isTimeLapseVideoOn() || controlClient.isTimeLapseStillOn()) {
            return controlClient.stopTimeLapse();
        }
        return controlClient.stopMovieRecord();
    }

    public boolean capturePhoto() {
        return controlClient.capturePhoto();
    }

    public boolean startMovieRecord() {
        return controlClient.startMovieRecord();
    }

    /** previewMode: 1 still, 2 video, 3 time-lapse still, 4 time-lapse video. */
    public boolean changePreviewMode(int previewMode) {
        switch (previewMode) {
            case 1:
                return controlClient.changePreviewMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            case 2:
                return controlClient.changePreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            case 3:
                return controlClient.changePreviewMode(ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
            case 4:
                return controlClient.changePreviewMode(ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE);
            // Any other number, such as 0 or 5, returns false without a call to the camera.
            default:
                return false;
        }
    }

    public boolean formatStorage() {
        return controlClient.formatStorage();
    }
}
