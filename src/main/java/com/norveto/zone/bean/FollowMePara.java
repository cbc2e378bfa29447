/*
 * Builds an outgoing frame with 5 fixed head bytes, one command-type byte, a content block and a
 * trailing 2-byte CRC. The content carries a timestamp, position, altitude, yaw and fixed mask and
 * frame bytes. A caller sets position, altitude and yaw through the setters, then calls SetContent
 * to write them into the existing cmdContent array in place. toSendBytes then lays out head, type
 * and content and appends the checksum from getCRC. GetFlightData wraps a received MVLinkData's
 * head, content and length by assigning the same array references.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;

public class FollowMePara extends MVLinkData {

	private String name;
	public final static byte[] SENDHEAD = new byte[] { (byte) 0xFE, 0x35, 0x62, (byte) 0xFF, 0x02 };

	private long lngTime = System.currentTimeMillis();
	private long iLng = 0;
	private long iLat = 0;
	private float fAlt = 0;
	private float fVx = 0;
	private float fVy = 0;
	private float fVz = 0;
	private float fAfx = 0;
	private float fAfy = 0;
	private float fAfz = 0;
	private float fYaw = 0;
	private float fYaw_rate = 0;
	/**
	 * Written low byte first at content offsets 48 and 49, so 0xFFC0 gives 0xC0 then 0xFF.
	 */
	private int iTypeMask = 0xFFC0;
	private int iSystem = 0xFF;
	private int iComponent = 0x02;
	private int iFrame = 0x06;

	/**
	 * Minimum content size, because SetContent writes indices 0 to 52.
	 */
	private static int DATALEN = 53;

	public FollowMePara() {
		super();
		head = SENDHEAD;
		cmdType = 86;
	}

	/**
	 * length is content plus 8: 5 head bytes, 1 type byte and 2 CRC bytes; null content leaves a
	 * length of only those 8 bytes.
	 */
	public FollowMePara(int type, byte[] content) {
		head = SENDHEAD;
		cmdType = type;
		if (content != null) {
			this.cmdContent = content;
			this.length = this.cmdContent.length + 8;
		}
		else {
			this.length = 8;
		}
	}

	/**
	 * Unlike the two-argument constructor, content must be non-null here because its length is
	 * read directly.
	 */
	public FollowMePara(String name, int type, byte[] content) {

		this.setName(name);
		head = SENDHEAD;
		cmdType = type;
		this.cmdContent = content;
		this.length = this.cmdContent.length + 8;
	}

	public void SetXY(long lat, long lng) {
		this.iLat = lat;
		this.iLng = lng;
	}

	public void SetAlt(float fAlt) {
		this.fAlt = fAlt;
	}

	public void setfYaw(float fYaw) {
		this.fYaw = fYaw;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The result keeps cmdType 86 from the default constructor rather than the source's type, and
	 * shares the source's arrays.
	 */
	public static FollowMePara GetFlightData(MVLinkData data) {
		FollowMePara parent = new FollowMePara();
		parent.head = data.head;
		parent.cmdContent = data.cmdContent;
		parent.length = data.length;
		return parent;
	}

	/**
	 * Fills cmdContent in place and returns that same array, so cmdContent must already hold at
	 * least 53 bytes; the clock is re-read on every call.
	 */
	public byte[] SetContent() {
		byte[] bValue = new byte[DATALEN];
		lngTime = System.currentTimeMillis();
		// Time, latitude and longitude each go into 4 bytes at offsets 0, 4 and 8 through
		// Hex.LongToBytes.
		Hex.LongToBytes(cmdContent, lngTime, 0, 4);
		Hex.LongToBytes(cmdContent, iLat, 4, 4);
		Hex.LongToBytes(cmdContent, iLng, 8, 4);
		float AltMSL = fAlt;
		System.arraycopy(Hex.float2byte(AltMSL), 0, cmdContent, 12, 4);
		System.arraycopy(Hex.float2byte(fYaw), 0, cmdContent, 40, 4);
		cmdContent[48] = (byte) (iTypeMask & 0xFF);
		cmdContent[49] = (byte) ((iTypeMask & 0xFF00) >> 8);
		cmdContent[50] = (0);
		cmdContent[51] = (0);
		cmdContent[52] = 6;

		return cmdContent;
	}

	@Override
	public byte[] toSendBytes() {

		byte[] toRealByte = new byte[length];

		System.arraycopy(head, 0, toRealByte, 0, 5);
		byte[] type = new byte[] { (byte) cmdType };
		System.arraycopy(type, 0, toRealByte, 5, 1);

		System.arraycopy(cmdContent, 0, toRealByte, 6, cmdContent.length);
		// The CRC is computed over the whole buffer while its last two bytes are still zero.
		int icrc = getCRC(toRealByte);
		Logdb.d("send_ptz", "发送数据1 icrc=：" + icrc);

		byte crc1 = 0;
		byte crc2 = 0;
		// A negative CRC leaves both trailing bytes zero; otherwise the low byte goes first, so
		// 0x1234 gives 0x34 then 0x12.
		if (icrc >= 0) {
			crc1 = (byte) (icrc & 0xFF);
			crc2 = (byte) ((icrc & 0xFF00) >> 8);

			Logdb.d("send_ptz", "发送数据1 icrc1=：" + crc1);
			Logdb.d("send_ptz", "发送数据1 icrc2=：" + crc2);
		}
		// With 53 content bytes, length is 61: content fills 6 to 58 and the CRC lands at 59 and
		// 60.
		toRealByte[length - 2] = crc1;
		toRealByte[length - 1] = crc2;

		String send = Hex.encodeHexStr(toRealByte);
		send = send.toUpperCase();
		send = Hex.printStringDivision(send, 2);
		Logdb.d("send_ptz", "发送数据：" + send);
		return toRealByte;
	}
}
