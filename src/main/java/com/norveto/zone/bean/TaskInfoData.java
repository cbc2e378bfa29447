/*
 * Represents one task point with position, height, speed, delay and sequence number. One
 * GetTaskInfo decodes these from a received frame's payload at fixed offsets. The other builds a
 * point from given values. Speed stays 20 when decoding a frame.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;

public class TaskInfoData extends MVLinkData {
	/**
	 * iTaskNum and iHomeFlag are only printed by toString; nothing in this class sets them, so
	 * they stay 0.
	 */
	private int iTaskNum = 0;
	private int seqnum = 0;
	private int iHomeFlag = 0;
	private float lng;
	private float lat;
	private float height;
	private float speed = 20;
	private float iDelay = 3;

	public TaskInfoData() {
	}

	public float GetDelay() {
		return iDelay;
	}

	public void SetDelay(float delay) {
		iDelay = delay;
	}

	public float GetSpeed() {
		return speed;
	}

	public void SetSpeed(float s) {
		speed = s;
	}

	public float GetLat() {
		return lat;
	}

	public float GetLng() {
		return lng;
	}

	public float GetHeight() {
		return height;
	}

	public void SetLat(float lat1) {
		lat = lat1;
	}

	public void SetLng(float lng1) {
		lng = lng1;
	}

	public void SetHeight(float height1) {
		height = height1;
	}

	public int GetSeqNum() {
		return seqnum;
	}

	public void SetSeqNum(int v) {
		seqnum = v;
	}

	/**
	 * Decodes four little-endian bytes starting at index as float bits. Each mask drops the sign
	 * extension of the byte before it, so bytes 00 00 80 3F give 0x3F800000, which is 1.0.
	 */
	public static float getFloat(byte[] b, int index) {
		int l;
		l = b[index + 0];
		l &= 0xff;
		l |= ((long) b[index + 1] << 8);
		l &= 0xffff;
		l |= ((long) b[index + 2] << 16);
		l &= 0xffffff;
		l |= ((long) b[index + 3] << 24);
		return Float.intBitsToFloat(l);
	}

	public static TaskInfoData GetTaskInfo(MVLinkData MvLink) {
		TaskInfoData taskinfodata = new TaskInfoData();
		taskinfodata.head = MvLink.head;
		taskinfodata.length = MvLink.length;
		taskinfodata.cmdType = MvLink.cmdType;
		taskinfodata.setCmdContent(MvLink.cmdContent);
		Logdb.v("test", "20161017----GetTaskInfo ttttttt="
				+ Hex.printStringDivision(
						Hex.encodeHexStr(taskinfodata.cmdContent).toUpperCase(),
						2) + "\n");
		// The payload holds delay at offset 0, latitude at 16, longitude at 20, height at 24 and a
		// 16-bit sequence number at 28, so it needs at least 30 bytes.
		taskinfodata.SetDelay((Hex.byte32ToFloat(0, taskinfodata.cmdContent)));
		Hex.byte32ToFloat(16, taskinfodata.cmdContent);

		byte[] ss = new byte[4];
		// Latitude is decoded from a copy of bytes 16 to 19 with the local little-endian getFloat.
		System.arraycopy(taskinfodata.cmdContent, 16, ss, 0, 4);

		Logdb.v("test", "20161017----GetTaskInfo ttttttt1="
				+ Hex.printStringDivision(Hex.encodeHexStr(ss).toUpperCase(), 2)
				+ "\n");

		taskinfodata.SetLat((getFloat(ss, 0)));
		taskinfodata.SetLng((Hex.byte32ToFloat(20, taskinfodata.cmdContent)));
		taskinfodata.SetHeight((Hex.byte32ToFloat(24, taskinfodata.cmdContent)));
		taskinfodata.SetSeqNum(Hex.u16ToInt(28, taskinfodata.cmdContent));
		return taskinfodata;
	}

	/**
	 * Sets seqNum, lat, lng, height and speed. Delay stays 3.
	 */
	public static TaskInfoData GetTaskInfo(int seqNum, float lat, float lng,
			float height,float speed) {
		TaskInfoData taskinfodata = new TaskInfoData();
		taskinfodata.SetSeqNum(seqNum);
		taskinfodata.SetLat(lat);
		taskinfodata.SetLng(lng);
		taskinfodata.SetHeight(height);
		taskinfodata.SetSpeed(speed);
		return taskinfodata;
	}

	@Override
	public String toString() {
		return "TaskInfoData [iTaskNum=" + iTaskNum + ", seqnum=" + seqnum
				+ ", iHomeFlag=" + iHomeFlag + ", lng=" + lng + ", lat=" + lat
				+ ", height=" + height + ", speed=" + speed + ", iDelay="
				+ iDelay + "]";
	}
}
