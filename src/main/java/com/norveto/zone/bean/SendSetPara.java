/*
 * Builds a control frame whose first three payload bytes are pitch, mode and other, each packed
 * from bit fields by the Set methods. The setters change only the fields, so SetContent must run
 * to copy them into cmdContent. toSendBytes then serializes the header, type, payload and a
 * two-byte CRC.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;

public class SendSetPara extends AEEControlData {

	public static final byte[] SENDHEAD1 = new byte[] { (byte) 0xFE, (byte) 0x03,
			(byte) 0x62, (byte) 0xFF, (byte) 0x02 };
	public boolean bFlyOnline = false;
	public byte pitch = 0x00;
	public byte mode = 0x01;
	public byte other = 0x01;
	private String name;
	private boolean isResponse;
	public boolean bFlowMe = false;
	public boolean bRound = false;
	public boolean bReturn = false;
	public boolean bFly = false;
	public int imode = 1;

	public SendSetPara(int cmdType, byte[] content) {
		super();
		head = SENDHEAD1;
		this.cmdType = cmdType;
		if (content != null) {
			cmdContent = content;
			length = 8 + cmdContent.length;
		} else {
			length = 8;
		}

	}

	public SendSetPara(String name, int cmdType, byte[] content) {
		super();
		setName(name);
		head = SENDHEAD1;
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

	public boolean isResponse() {
		return isResponse;
	}

	public void setResponse(boolean isResponse) {
		this.isResponse = isResponse;
	}

	/**
	 * Keeps length at 8 plus the content length. content must be non-null.
	 */
	@Override
	public void setCmdContent(byte[] content) {
		// length is recomputed before the superclass stores the content, so toSendBytes sizes its
		// buffer to fit.
		length = 8 + content.length;
		super.setCmdContent(content);
	}

	public boolean GetRount() {
		return bRound;
	}

	public void SetRound(boolean bR) {
		if (bR) {
			// true clears bits 4, 6 and 7 and sets bit 5, the bit GetFollowMe reads; false clears
			// bits 4 to 7. Example: other 0x51 becomes 0x21 for true or 0x01 for false.
			other = (byte) (other & 0x0f | 0x20);
			bRound = true;
		} else {
			other = (byte) (other & 0xff & 0x0f);
			bRound = false;
		}
	}

	/**
	 * flag should be 0 or 1. Mode 1 writes bit 4, mode 2 writes bit 5 and mode 3 writes bit 6; any
	 * other mode zeroes the whole byte.
	 */
	public void SetFlightMode(int imode1, int flag) {
		if (imode1 == 1) {
			other = (byte) (other & 0xef | (flag << 4));

		} else if (imode1 == 2) {
			other = (byte) (other & 0xdf | (flag << 5));
		} else if (imode1 == 3) {
			other = (byte) (other & 0xbf | (flag << 6));
		} else
			other = 0;

	}

	public void SetLockedType(int ilocked) {
		// Writes bits 2 and 3 of mode, so ilocked should be 0 to 3.
		mode = (byte) (mode & 0xf3 | (ilocked << 2));
	}

	public void SetSpeed(int irun) {
		// The mask clears only bits 0 and 1, so irun should be 0 to 3; a value of 5 also sets bit
		// 2.
		mode = (byte) (mode & 0xfc | (irun & 0x0f));
	}

	public void SetGear(int flag) {
		if (flag == 1)
			mode = (byte) (mode & 0xdf | 0x20);
		else
			mode = (byte) (mode & 0xdf);
	}

	public void SetHook(int flag) {
		if (flag == 1)
			mode = (byte) (mode & 0xef | 0x10);
		else
			mode = (byte) (mode & 0xef);
	}

	public void SetPitch(int irun) {
		pitch = (byte) (irun & 0xff);
	}

	public int GetPitch() {
		// Returns the signed byte, so a pitch set from 200 reads back as -56.
		return pitch;
	}

	public void SetFly(boolean bFly) {
		if (bFly)
			other = (byte) (other & 0xfb | (0x01 << 2));
		else
			other = (byte) (other & 0xfb);
	}

	public void SetHome(boolean bHome) {
		if (bHome)
			other = (byte) (other & 0xf7 | (0x01 << 3));
		else
			other = (byte) (other & 0xf7);
	}

	public int GetHome() {
		return (other & 0x08) >> 3;
	}

	public int GetFly() {
		return (other & 0x04) >> 2;
	}

	public int GetFollowMe() {
		return (other & 0x20) >> 5;
	}

	public int GetCircle() {
		return (other & 0x10) >> 4;
	}

	public int GetWayPoint() {
		return (other & 0x40) >> 6;
	}

	public byte[] SetContent() {
		byte[] data = { pitch, mode, other };
		// cmdContent must already hold at least three bytes. The returned array is a separate
		// array with the same three values.
		System.arraycopy(data, 0, cmdContent, 0, 3);
		return data;
	}

	@Override
	public byte[] toSendBytes() {
		// Relies on length equalling 8 plus cmdContent.length: 5 header bytes, the type at offset
		// 5, the payload from offset 6 and the CRC in the last two bytes.
		byte[] dstBytes = new byte[length];
		System.arraycopy(head, 0, dstBytes, 0, 5);
		System.arraycopy(new byte[] { (byte) cmdType }, 0, dstBytes, 5, 1);
		System.arraycopy(cmdContent, 0, dstBytes, 6, cmdContent.length);
		// getCRC runs over the whole buffer, whose last two bytes are still zero at this point.
		int icrc = getCRC(dstBytes);
		byte crc1 = 0;
		byte crc2 = 0;

		Logdb.d("send_ptz", "发送数据1 icrc=：" + icrc);

		// A negative icrc leaves both CRC bytes at 0. Otherwise the low byte goes first, so 0x1234
		// yields 0x34 then 0x12.
		if (icrc >= 0) {
			crc1 = (byte) (icrc & 0x00FF);
			crc2 = (byte) ((icrc & 0xFF00) >> 8);

			Logdb.d("send_ptz", "发送数据1 icrc1=：" + (int) crc1);
			Logdb.d("send_ptz", "发送数据1 icrc2=：" + (int) crc2);
		}

		dstBytes[length - 2] = crc1;
		dstBytes[length - 1] = crc2;
		Logdb.d("send_ptz", "发送数据："
				+ Hex.printStringDivision(
						Hex.encodeHexStr(dstBytes).toUpperCase(), 2));

		return dstBytes;
	}
}
