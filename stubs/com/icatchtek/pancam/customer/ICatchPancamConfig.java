// Stand-in for the vendor camera SDK's panorama config (preview cache parameters; same setting as customer.c).
package com.icatchtek.pancam.customer;

import com.lannotix.wificam.customer.c;

public class ICatchPancamConfig {
    private static final ICatchPancamConfig INSTANCE = new ICatchPancamConfig();

    public static ICatchPancamConfig getInstance() {
        return INSTANCE;
    }

    /** Sets the preview cache and its floor, in ms. */
    public void setPreviewCacheParam(int cacheMs, int minMs) {
        c.a().a(cacheMs, minMs);
    }
}
