package com.lannotix.wcmapp3.config;

/**
 * What a still capture is taken with: burst count and delay (ms).
 */
public class CaptureParam {
    public final int burstNumber;
    public final int captureDelay;

    public CaptureParam(int burstNumber, int captureDelay) {
        this.burstNumber = burstNumber;
        this.captureDelay = captureDelay;
    }
}
