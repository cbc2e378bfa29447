package com.norveto.zone.utils;

import android.graphics.Point;

/**
 * Rocker geometry in screen coordinates.
 */
public class MathUtils {

	/** Distance between two points, truncated. */
	public static int getLength(float x1, float y1, float x2, float y2) {
		return (int) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	/** The point at distance r from origin towards touch. */
	public static Point getBorderPoint(Point origin, Point touch, int r) {
		return getBorderPoint(origin, getRadian(origin, touch), r);
	}

	/** The point at distance r from origin in direction radian. */
	public static Point getBorderPoint(Point origin, double radian, int r) {
		int x = (int) (origin.x + r * Math.cos(radian));
		int y = (int) (origin.y + r * Math.sin(radian));
		return new Point(x, y);
	}

	/** Direction from one point to another, atan2(dy, dx). */
	public static float getRadian(Point from, Point to) {
		return (float) Math.atan2(to.y - from.y, to.x - from.x);
	}
}
