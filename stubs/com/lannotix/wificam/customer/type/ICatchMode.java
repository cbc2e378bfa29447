// Stand-in for the vendor camera SDK's camera mode enum.
package com.lannotix.wificam.customer.type;

public enum ICatchMode {
    ICH_MODE_CAMERA,
    ICH_MODE_VIDEO,
    ICH_MODE_TIMELAPSE,
    ICH_MODE_UNDEFINED
}
