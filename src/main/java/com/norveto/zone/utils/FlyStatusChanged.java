package com.norveto.zone.utils;

import com.norveto.zone.bean.AEEControlData;

/**
 * Receives flight control changes from the sticks and the motion sensors.
 */
public interface FlyStatusChanged {

	void onFlyStatusChanged(int status);

	void onFlyStatusChanged(AEEControlData data);
}
