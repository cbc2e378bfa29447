package com.norveto.zone.bean;

import com.norveto.zone.utils.Hex;

/**
 * Flight telemetry (message TYPE[0]), 31-byte payload, little-endian:
 * 0 status word u32, 4 flight word i32, 8 latitude i32 (deg x 1e7), 12 longitude i32 (deg x 1e7),
 * 16 height float (m), 20 distance from home float (m), 24 ground speed float (m/s),
 * 28 vertical speed i8 (0.1 m/s), 29 satellites u8, 30 battery percent u8.
 */
public class DataPackage3 extends MVLinkData {

	public static final int CONTENT_LENGTH = 31;

	private long statuWord;
	private long flightWord;
	private double lat;
	private double lng;
	private float height;
	private float distance;
	private float speed;
	private int vspeed;
	private int gpsNum;
	private int voltage;

	public DataPackage3() {
		super();
	}

	/** Reads the telemetry fields from a received frame; a short payload leaves them 0. */
	public static DataPackage3 GetDataPackage(MVLinkData data) {
		DataPackage3 dp = new DataPackage3();
		dp.head = data.head;
		dp.length = data.length;
		dp.cmdType = data.cmdType;
		dp.cmdContent = data.cmdContent;
		byte[] c = data.cmdContent;
		if (c == null || c.length < CONTENT_LENGTH)
			return dp;
		dp.statuWord = Hex.Byte4ToInt(c, 0);
		dp.flightWord = Hex.u32ToInt(4, c);
		dp.lat = Hex.u32ToInt(8, c) / 1e7;
		dp.lng = Hex.u32ToInt(12, c) / 1e7;
		dp.height = Hex.byte32ToFloat(16, c);
		dp.distance = Hex.byte32ToFloat(20, c);
		dp.speed = Hex.byte32ToFloat(24, c);
		dp.vspeed = c[28];
		dp.gpsNum = Hex.GetVaueByPos(29, c);
		dp.voltage = Hex.GetVaueByPos(30, c);
		return dp;
	}

	public long getStatuWord() {
		return statuWord;
	}

	public long getFlightWord() {
		return flightWord;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/** Vertical speed in 0.1 m/s (signed); Hex.int8toFloat gives m/s. */
	public int Getvspeed() {
		return vspeed;
	}

	public int getGpsNum() {
		return gpsNum;
	}

	public void setGpsNum(int gpsNum) {
		this.gpsNum = gpsNum;
	}

	/** Battery percent. */
	public int getVoltage() {
		return voltage;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}
}
