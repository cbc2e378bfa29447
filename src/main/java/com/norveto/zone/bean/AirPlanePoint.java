/*
 * Represents a map waypoint as a SendSetPara message that carries a Baidu map LatLng, its Marker,
 * its icon and its overlay options, plus per-point altitude, speed and residence time. The static
 * helpers find a point by comparing Marker references with ==. They also copy a dragged marker's
 * new position into its point and renumber every marker icon by list order. To build the outgoing
 * packet they attach a byte buffer to the first point and serialise that point.
 */
package com.norveto.zone.bean;

import android.graphics.Bitmap;

import com.norveto.zone.AeeApplication;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class AirPlanePoint extends SendSetPara {
	/**
	 * Each new point starts with altitude 20, speed 1 and residence time 2 until the setters
	 * change them.
	 */
	private int altitude = 20;
	private int speed = 1;
	private int residenceTime = 2;
	private BitmapDescriptor bd;
	private Marker mMarker;
	private OverlayOptions oo;
	private LatLng ll;

	public AirPlanePoint(LatLng ll,BitmapDescriptor bd,Marker mMarker,OverlayOptions oo) {
		// Every point uses the second command type from AEEControlData.TYPE and starts with no
		// content.
		super(AEEControlData.TYPE[1], null);
		this.ll = ll;
		this.bd = bd;
		this.mMarker = mMarker;
		this.oo = oo;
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

	public OverlayOptions getOo() {
		return oo;
	}
	

	public void setOoA(OverlayOptions oo) {
		this.oo = oo;
	}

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

	/** 刷新Point列表 */
	public static void updateLL(List<AirPlanePoint> markers,LatLng ll,Marker mMarkerA) {
		// Only the first point whose marker is the same object gets the new position. If nothing
		// matches, the list is left unchanged.
		for(AirPlanePoint airPlanePoint:markers) {
			 if(airPlanePoint.getmMarkerA()==mMarkerA) {
				 airPlanePoint.setLl(ll);
				 break;
			 }
		}

	}

	/** 刷新Point下的图标数字 */
	public static void updateAllIndex(List<AirPlanePoint> markers,BitmapDescriptor bd,Bitmap bitmap) {
		// Labels follow list position, so after a removal the remaining icons are numbered again
		// from 1; the third point gets "3". Each label is drawn on the given bitmap.
		for(int i=0;i<markers.size();i++) {
		    AirPlanePoint airPlanePoint = markers.get(i);
			  //改变图标字符
			BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(AeeApplication.createBitmap(""+(i+1),bitmap));
			airPlanePoint.getmMarkerA().setIcon(descriptor);
		}
		
		
	}
	
	public static AirPlanePoint getAirPlaneWithMarker(List<AirPlanePoint> markers,Marker mMarkerA) {
		for(AirPlanePoint airPlanePoint:markers) {
			if(airPlanePoint.mMarker==mMarkerA) {
				return airPlanePoint;
			}
		}
		// The result is null when no point holds this marker.
		return null;
	}
	
	public static int getAirPlanePosition(List<AirPlanePoint> markers,Marker mMarkerA) {
		int count = markers.size();
		for(int i=0;i<count;i++) {
			AirPlanePoint post = markers.get(i);
			if(post.mMarker==mMarkerA) {
				return i;
			}
		} 
		// A miss also returns 0, the same value as a match at the first position.
		return 0;
	}

	private static byte[] getContentByte(List<AirPlanePoint> markers) {
	    // 4字节 + 每个点16字节
		byte[] contents = new byte[markers.size() * 16 + 4];

		return contents;
	}

	public static byte[] getAirPlanePointByte(List<AirPlanePoint> markers) {

		byte[] contents = getContentByte(markers);
		// The packet is built from the first point, which has its content replaced. An empty list
		// makes get(0) throw IndexOutOfBoundsException.
		AirPlanePoint airPlanePoint = markers.get(0);
		airPlanePoint.setCmdContent(contents);
		return  airPlanePoint.toSendBytes();
	}

}
