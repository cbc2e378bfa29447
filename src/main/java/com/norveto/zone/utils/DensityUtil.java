/*
 * Converts dp to pixels by screen density, rounding half away from zero: at density 1.5, 3 dp
 * gives 5 px and -3 dp gives -5.
 */
package com.norveto.zone.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + (dp >= 0 ? 0.5f : -0.5f));
	}
}
