package com.lannotix.mobilecam.SdkApi;

import com.lannotix.wificam.customer.h;

/**
 * Live preview of one camera (its SDK preview client).
 */
public class PanoramaPreviewPlayback {
    private final h previewClient;

    public PanoramaPreviewPlayback(h previewClient) {
        this.previewClient = previewClient;
    }

    public h getPreviewClient() {
        return previewClient;
    }
}
