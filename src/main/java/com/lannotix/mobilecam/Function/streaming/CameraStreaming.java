package com.lannotix.mobilecam.Function.streaming;

import com.lannotix.mobilecam.SdkApi.PanoramaPreviewPlayback;

/**
 * Live-view stream of a camera, over its preview playback.
 */
public class CameraStreaming {
    private final PanoramaPreviewPlayback previewPlayback;

    public CameraStreaming(PanoramaPreviewPlayback previewPlayback) {
        this.previewPlayback = previewPlayback;
    }
}
