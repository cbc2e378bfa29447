package com.lannotix.mobilecam.SdkApi;

import com.lannotix.wificam.customer.m;

/**
 * File playback of one camera (its SDK playback client).
 */
public class PanoramaVideoPlayback {
    private final m playbackClient;

    public PanoramaVideoPlayback(m playbackClient) {
        this.playbackClient = playbackClient;
    }

    public m getPlaybackClient() {
        return playbackClient;
    }
}
