/*
 * Carries a PTZ frame built on MVLinkData. The constructors set the outgoing header, command type
 * and payload. GetPTZData wraps a received frame and reads one position value from its payload.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.Hex;


public class PTZData extends MVLinkData {
	public static final byte[] SENDHEAD = new byte[] { (byte) 0xFE, (byte) 0x2A,
			(byte) 0x62, (byte) 0xFF, (byte) 0x02 };
	private String name;
	private int iCurrentValue = 0;
	private float angle_x;
	private float angle_y;
	private float angle_z;

	public PTZData() {

	}

	public PTZData(int cmdType, byte[] content) {
		head = SENDHEAD;
		this.cmdType = cmdType;
		if (content != null) {
			cmdContent = content;
			// length counts 8 bytes beyond the payload, so with no payload the frame is 8 bytes.
			length = 8 + cmdContent.length;
		} else {
			length = 8;
		}
	}

	/**
	 * content must be non-null here.
	 */
	public PTZData(String name, int cmdType, byte[] content) {

		setName(name);
		head = SENDHEAD;
		this.cmdType = cmdType;
		cmdContent = content;
		length = 8 + cmdContent.length;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static PTZData GetPTZData(MVLinkData MvLink) {
		PTZData ptzdata = new PTZData();
		ptzdata.head = MvLink.head;
		ptzdata.length = MvLink.length;
		// Shares the received payload array rather than copying it.
		ptzdata.cmdContent = MvLink.cmdContent;
		// Reads the value at offset 41 of the payload with Hex.GetVaueByPos, so the payload must
		// reach that position.
		ptzdata.iCurrentValue = Hex.GetVaueByPos(41, ptzdata.cmdContent);
		return ptzdata;
	}

	public int GetPTZPosition() {
		return iCurrentValue;
	}

	/**
	 * This overload takes a BattaryData and does not override Object.toString; it returns a fixed
	 * label.
	 */
	public String toString(BattaryData b) {
		return "PTZData ";
	}
}
