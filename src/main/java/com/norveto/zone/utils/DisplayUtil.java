package com.norveto.zone.utils;

import android.content.Context;

/**
 * Other name of DensityUtil.dp2px used by the camera screen.
 */
public class DisplayUtil {

	public static int dpToPx(Context context, int dp) {
		return DensityUtil.dp2px(context, dp);
	}
}
