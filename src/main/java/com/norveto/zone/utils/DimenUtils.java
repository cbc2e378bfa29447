package com.norveto.zone.utils;

import android.content.Context;

/**
 * Other name of DensityUtil.dp2px used by the camera settings screen.
 */
public class DimenUtils {

	public static int dpToPx(Context context, float dp) {
		return DensityUtil.dp2px(context, dp);
	}
}
