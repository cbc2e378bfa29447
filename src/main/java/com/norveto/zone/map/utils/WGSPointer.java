package com.norveto.zone.map.utils;

/**
 * A WGS-84 position (GPS and drone coordinates).
 */
public class WGSPointer {

	private final double latitude;
	private final double longitude;

	public WGSPointer(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The GCJ-02 position of this point; outside China the two are the same. */
	public GCJPointer toGCJPointer() {
		if (GCJPointer.outOfChina(latitude, longitude))
			return new GCJPointer(latitude, longitude);
		double[] d = GCJPointer.delta(latitude, longitude);
		return new GCJPointer(latitude + d[0], longitude + d[1]);
	}
}
