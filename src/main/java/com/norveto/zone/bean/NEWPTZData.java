/*
 * Holds a pan-tilt command frame and converts it to and from bytes. A sent frame is a 4-byte head,
 * a 4-byte length from ByteUtils.intToByte4Re and a 4-byte type field with cmdType in its first
 * byte, followed by the content. For receiving, resolveData and GetPlaneData scan a raw buffer for
 * a different head whose second byte is the content length and whose sixth byte is the command
 * type. They return one object per complete frame found. Both parsers follow the same scanning
 * rules, and GetPlaneData also logs each matched raw frame.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.ByteUtils;
import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NEWPTZData {

	/*
	 * 4：帧头 4：4字节长度 4：CMDTYPE 可变：CMDCONTENT
	 */
	public byte[] head;
	/**
	 * On send objects this counts the 4 type bytes plus content; on parsed objects it is only the
	 * content length taken from byte 1 of the frame.
	 */
	public int length;
	public int cmdType;
	public byte[] cmdContent;

	/**
	 * Equals the 4 head, 4 length and 4 type bytes that precede the content in a sent frame.
	 */
	public int MINCMDLEN = 12;

	// 发送时帧头
	public static final byte[] SENDHEAD = new byte[] { (byte) 0xF1, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
	// 接收数据时帧头
	public static final byte[] RECEIVEHEAD = new byte[] { (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, 0x01, 0x01 };

	public static final int[] TYPE = new int[] { 0x10, 0x46, 0x93 };

	@Override
	public String toString() {
		return "mvd [head=" + Arrays.toString(head) + ", length=" + length + ", cmdType=" + cmdType + ", cmdContent=" + Arrays.toString(cmdContent) + "]";
	}

	public byte[] getHead() {
		return head;
	}

	public void setHead(byte[] head) {
		this.head = head;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getCmdType() {
		return cmdType;
	}

	public void setCmdType(int cmdType) {
		this.cmdType = cmdType;
	}

	public byte[] getCmdContent() {
		return cmdContent;
	}

	public void setCmdContent(byte[] cmdContent) {
		this.cmdContent = cmdContent;
	}

	/**
	 * A null content leaves cmdContent unset and length 4, so toSendBytes emits only the 12 header
	 * bytes.
	 */
	public NEWPTZData(int cmdType, byte[] content) {
		head = SENDHEAD;
		this.cmdType = cmdType;
		if (content != null) {
			this.cmdContent = content;
			this.length = content.length + 4;
		} else {
			this.length = 4;
		}
	}

	public NEWPTZData() {

	}

	public byte[] toSendBytes() {

		// The 8 extra bytes cover head and length field; with 3 content bytes, length is 7, the
		// buffer is 15 bytes and content sits at 12 to 14.
		byte[] toRealByte = new byte[8 + length];
		System.arraycopy(head, 0, toRealByte, 0, 4);
		System.arraycopy(ByteUtils.intToByte4Re(this.length), 0, toRealByte, 4, 4);
		byte[] type = new byte[4];
		// Only the low byte of cmdType is sent; the other three type bytes stay zero.
		type[0] = (byte) cmdType;
		System.arraycopy(type, 0, toRealByte, 8, 4);
		if (cmdContent != null) {
			System.arraycopy(cmdContent, 0, toRealByte, 12, cmdContent.length);
		}

		String send = Hex.encodeHexStr(toRealByte);
		send = send.toUpperCase();
		send = Hex.printStringDivision(send, 2);
		Logdb.d("send_ptz", "发送数据：" + send);

		return toRealByte;
	}

	public static List<NEWPTZData> resolveData(byte[] allData) {

		List<NEWPTZData> mvldata = new ArrayList<NEWPTZData>();
		if (allData == null) {
			return mvldata;
		}

		int dataLength = allData.length;
		// Buffers of 34 bytes or more are logged in hex before parsing.
		if (dataLength >= 34) {
			String test = Hex.encodeHexStr(allData);
			test = test.toUpperCase();
			test = Hex.printStringDivision(test, 2);
			test = "20160223--dataLength = " + dataLength + "  " + test;
			Logdb.d("test", test);
		}

		int begin = 0;// 一条数据的开始位置

		// Buffers shorter than 16 bytes are not parsed and give an empty list.
		if (dataLength >= 16) {

			while (begin < dataLength) {

				if (begin + 4 >= dataLength) {
					// 已经不够4字节长了，下面无法取帧头及cmdType，一定已经不是一条完整的数据了
					break;
				}

				// Bytes 1 and 2 are not compared with the head because byte 1 carries the frame's
				// content length.
				if (allData[begin] == RECEIVEHEAD[0] && allData[begin + 3] == RECEIVEHEAD[3] && allData[begin + 4] == RECEIVEHEAD[4]) {
					int frameLen = allData[begin + 1] & 0xFF;
					// A frame whose content runs past the buffer end stops the scan, so it and
					// anything after it are dropped.
					if (begin + 6 + frameLen > dataLength) {
						break;
					}
					NEWPTZData mvd = new NEWPTZData();
					mvd.head = RECEIVEHEAD;

					mvd.length = frameLen;

					mvd.cmdType = allData[begin + 5] & 0xFF;

					byte[] cmdContent = new byte[mvd.length];
					System.arraycopy(allData, begin + 6, cmdContent, 0, mvd.length);
					mvd.cmdContent = cmdContent;
					// Skips the 6 header bytes and the content; a frame at 0 with length 3 moves
					// begin to 9.
					begin = mvd.length + begin + 6;
					mvldata.add(mvd);
				} else {
					// 帧头不匹配，向后移动一个字节继续查找
					begin++;
				}

			}
		}
		Logdb.v("20150507", "20160131 ptzdata=" + mvldata.toString());
		return mvldata;
	}

	/**
	 * Parses like resolveData, but needs 8 bytes left at each candidate position and logs the raw
	 * frame it matched.
	 */
	public static List<NEWPTZData> GetPlaneData(byte[] allData) {

		List<NEWPTZData> mvldata = new ArrayList<NEWPTZData>();
		if (allData == null) {
			return mvldata;
		}

		int dataLength = allData.length;
		if (dataLength >= 34) {
			String test = Hex.encodeHexStr(allData);
			test = test.toUpperCase();
			test = Hex.printStringDivision(test, 2);
			test = "20160223--dataLength = " + dataLength + "  " + test;
			Logdb.d("test", test);
		}

		int begin = 0;// 一条数据的开始位置

		if (dataLength >= 16) {

			while (begin < dataLength) {

				if (begin + 7 >= dataLength) {
					// 已经不够7字节长了，下面无法取帧头及cmdType，一定已经不是一条完整的数据了
					break;
				}

				if (allData[begin] == RECEIVEHEAD[0] && allData[begin + 3] == RECEIVEHEAD[3] && allData[begin + 4] == RECEIVEHEAD[4]) {
					// The log uses the signed byte, so lengths below 2 or of 128 and up are not
					// logged, and it prints 8 + length bytes, two more than the parser consumes.
					if (allData[begin + 1] > 1 && begin + 8 + allData[begin + 1] <= dataLength) {
						byte[] tttt = new byte[8 + allData[begin + 1]];
						System.arraycopy(allData, begin, tttt, 0, 8 + allData[begin + 1]);
						Logdb.d("test", " " + (8 + allData[begin + 1]) + "  " + Hex.printStringDivision((Hex.encodeHexStr(tttt)).toUpperCase(), 2));

					}
					int frameLen = allData[begin + 1] & 0xFF;
					if (begin + 6 + frameLen > dataLength) {
						break;
					}
					NEWPTZData mvd = new NEWPTZData();
					mvd.head = RECEIVEHEAD;

					mvd.length = frameLen;

					mvd.cmdType = allData[begin + 5] & 0xFF;

					byte[] cmdContent = new byte[mvd.length];
					System.arraycopy(allData, begin + 6, cmdContent, 0, mvd.length);
					mvd.cmdContent = cmdContent;
					begin = mvd.length + begin + 6;
					mvldata.add(mvd);
				} else {
					// 帧头不匹配，向后移动一个字节继续查找
					begin++;
				}

			}
		}
		Logdb.v("20150507", "20160131 ptzdata=" + mvldata.toString());
		return mvldata;
	}
}
