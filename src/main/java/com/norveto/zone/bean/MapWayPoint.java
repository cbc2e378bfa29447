/*
 * Represents one map waypoint, pairing its coordinates with the marker and icon that show it, plus
 * altitude, speed and residence time defaulting to 20, 1 and 2. Each point is built as
 * AEEControlData of TYPE[1] with no content. The static helpers take the caller's list and match
 * entries by marker equality to move a point, look it up or find its index. Other helpers relabel
 * every marker with its 1-based position and build a send frame whose content is sized for the
 * whole list and carried by the first point.
 */
package com.norveto.zone.bean;

import android.graphics.Bitmap;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.utils.Logdb;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MapWayPoint extends AEEControlData {

	private LatLng ll;
	private BitmapDescriptor bd;
	private Marker mMarker;

	public MapWayPoint(LatLng latlng, BitmapDescriptor bd, Marker mMarker) {
		super(AEEControlData.TYPE[1], null);
		this.ll = latlng;
		this.bd = bd;
		this.mMarker = mMarker;
	}

	public LatLng getLl() {
		return ll;
	}

	public void setLl(LatLng ll) {
		this.ll = ll;
	}

	public BitmapDescriptor getBd() {
		return bd;
	}

	public void setBd(BitmapDescriptor bd) {
		this.bd = bd;
	}

	public Marker getmMarkerA() {
		return mMarker;
	}

	public void setmMarker(Marker mMarker) {
		this.mMarker = mMarker;
	}

	private int altitude = 20;
	private int speed = 1;
	private int residenceTime = 2;

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getResidenceTime() {
		return residenceTime;
	}

	public void setResidenceTime(int residenceTime) {
		this.residenceTime = residenceTime;
	}

	/**
	 * Updates only the first point whose marker equals mMarker; if none matches, the list is
	 * unchanged.
	 */
	public static void updateLL(List<MapWayPoint> mapWayPoint, LatLng ll,
			Marker mMarker) {
		int len = mapWayPoint.size();
		for (int i = 0; i < len; i++) {
			if (mapWayPoint.get(i).getmMarkerA().equals(mMarker)) {
				mapWayPoint.get(i).setLl(ll);
				Logdb.v("test", "20170406--------------marker id=" + i);
				break;
			}
		}
	}

	public static void updateAllIndex(List<MapWayPoint> mapWayPoint,
			BitmapDescriptor bdIdx, Bitmap bmp) {
		int position = 0;

		// position advances to i, so each point is visited once: index 0 gets label "1" and index
		// 2 gets "3".
		while (position < mapWayPoint.size()) {
			MapWayPoint point = mapWayPoint.get(position);
			// markers are labelled starting from 1
			int i = position + 1;
			// The bdIdx argument is overwritten with a new descriptor for each point, so the value
			// passed in is not used.
			bdIdx = BitmapDescriptorFactory.fromBitmap(AeeApplication
					.createBitmap("" + i, bmp));
			point.getmMarkerA().setIcon(bdIdx);
			position = i;
		}
	}

	public static MapWayPoint getAirPlaneWithMarker(
			List<MapWayPoint> airplaneDirection, Marker mMarker) {

		for (MapWayPoint map : airplaneDirection) {
			if (map.getmMarkerA().equals(mMarker)) {
				return map;
			}
		}

		return null;
	}

	/**
	 * Returns 0 both when the first point matches and when none does, so callers cannot tell these
	 * cases apart.
	 */
	public static int getAirPlanePosition(List<MapWayPoint> airplaneDirection,
			Marker mMarker) {

		int len = airplaneDirection.size();
		for (int i = 0; i < len; i++) {
			if (airplaneDirection.get(i).getmMarkerA().equals(mMarker)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Allocates 4 bytes plus 16 per point, all zero; three points give 4 + 48 = 52 bytes.
	 */
	private static byte[] getContentByte(List<MapWayPoint> mapWayPoint) {
		int len = mapWayPoint.size();
		byte content[] = new byte[4 + len * 16];
		return content;
	}

	/**
	 * The list must be non-empty because the first point carries the frame; its cmdContent is
	 * replaced by the new buffer before toSendBytes runs.
	 */
	public static byte[] getMapWayPointByte(List<MapWayPoint> mapWayPoint) {
		int len = mapWayPoint.size();
		MapWayPoint mapWay = mapWayPoint.get(0);
		byte content[] = getContentByte(mapWayPoint);
		mapWay.setCmdContent(content);
		return mapWay.toSendBytes();
	}

}
