package com.lannotix.mobilecam.data.type;

/**
 * Result of a camera call: failed, done, or not supported by the camera.
 */
public enum Tristate {
    FALSE, NORMAL, ABNORMAL
}
