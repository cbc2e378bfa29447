// Stand-in for the vendor camera SDK's global config (preview cache parameters).
package com.lannotix.wificam.customer;

public class c {
    private static final c INSTANCE = new c();
    private volatile int previewCacheMs = 200;
    private volatile int minCacheMs = 200;

    public static c a() {
        return INSTANCE;
    }

    /** Sets the preview cache and its floor, in ms. */
    public void a(int cacheMs, int minMs) {
        previewCacheMs = cacheMs;
        minCacheMs = minMs;
    }

    public int getPreviewCacheMs() {
        return previewCacheMs;
    }

    public int getMinCacheMs() {
        return minCacheMs;
    }
}
