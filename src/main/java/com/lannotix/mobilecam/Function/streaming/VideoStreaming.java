package com.lannotix.mobilecam.Function.streaming;

import com.lannotix.mobilecam.SdkApi.PanoramaVideoPlayback;

/**
 * File-playback stream of a camera, over its video playback.
 */
public class VideoStreaming {
    private final PanoramaVideoPlayback videoPlayback;

    public VideoStreaming(PanoramaVideoPlayback videoPlayback) {
        this.videoPlayback = videoPlayback;
    }
}
