package com.norveto.zone.utils;

/**
 * Other name of ToastUtil used by the local library screen.
 */
public class ToastUtils {

	public static void show(int resId, boolean isShort) {
		ToastUtil.showInfo(resId, isShort);
	}
}
