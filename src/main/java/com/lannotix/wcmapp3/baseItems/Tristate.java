package com.lannotix.wcmapp3.baseItems;

/**
 * Result of starting a stream: FALSE failed, NORMAL running, ABNORMAL running but not shown.
 */
public enum Tristate {
    FALSE, NORMAL, ABNORMAL
}
