/*
 * Holds a latitude and longitude on the GCJ-02 datum and converts it back to WGS-84. The forward
 * offset is computed in delta, which WGSPointer also calls: delta evaluates two
 * polynomial-and-sine series in degrees relative to 105 E, 35 N, then scales them into degree
 * offsets. outOfChina is a latitude and longitude box shared with WGSPointer, and points outside
 * it pass through unchanged in both directions.
 */
package com.norveto.zone.map.utils;

/**
 * A GCJ-02 position (the offset datum of maps in China).
 */
public class GCJPointer {

	/**
	 * A and EE are the ellipsoid constants with which delta turns the series values into degrees.
	 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	private final double latitude;
	private final double longitude;

	public GCJPointer(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The WGS-84 position, found by inverting the forward offset (a few iterations, sub-metre). */
	public WGSPointer toWGSPointer() {
		if (outOfChina(latitude, longitude))
			return new WGSPointer(latitude, longitude);
		double lat = latitude;
		double lng = longitude;
		// delta must be evaluated at the WGS-84 point, which is the unknown here. Each pass
		// evaluates it at the current estimate and subtracts it from the fixed GCJ input, and the
		// first pass starts from the GCJ point itself.
		for (int i = 0; i < 5; i++) {
			double[] d = delta(lat, lng);
			lat = latitude - d[0];
			lng = longitude - d[1];
		}
		return new WGSPointer(lat, lng);
	}

	/**
	 * Example: lat 40, lng 116 lies inside the box and is converted, while lat 48, lng 2 lies
	 * outside and is returned as it is.
	 */
	static boolean outOfChina(double lat, double lng) {
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	/** GCJ-02 minus WGS-84 at a WGS-84 point, {dLat, dLng} in degrees. */
	static double[] delta(double lat, double lng) {
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// Latitude is scaled by the meridian radius of curvature at radLat, and longitude by the
		// radius of the parallel, A / sqrtMagic times cos(radLat).
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLat, dLng };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
