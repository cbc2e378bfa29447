package com.norveto.zone.bean;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.constants.AeeConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One drone link frame, MAVLink v1 framing:
 * FE, payload length N, sequence, system id, component id, message id, payload, CRC low, CRC high.
 * head holds the first 5 bytes, cmdType the message id, cmdContent the payload, length is N + 8.
 * The CRC is X.25 (CRC-16/MCRF4XX) over bytes 1 .. N+5, then over the message's extra byte.
 */
public class MVLinkData {

	public byte[] head;
	public int length;
	public int cmdType;
	public byte[] cmdContent;

	/**
	 * Message ids the drone sends: [0] flight telemetry, [1] control ack (also the id of the
	 * app's control frame), [2] battery, [3] camera state, [4] parameter value, [5] gimbal state.
	 */
	public static int[] TYPE = new int[] { 0x10, 0x46, 0x93, 0x9A, 0x16, 0x11 };

	public MVLinkData() {
	}

	public int getCmdType() {
		return cmdType;
	}

	public void setCmdContent(byte[] cmdContent) {
		this.cmdContent = cmdContent;
	}

	/**
	 * Frame of head (as it is), cmdType, cmdContent and the CRC, length cmdContent.length + 8.
	 */
	public byte[] toSendBytes() {
		int n = cmdContent == null ? 0 : cmdContent.length;
		byte[] frame = new byte[n + 8];
		System.arraycopy(head, 0, frame, 0, 5);
		frame[5] = (byte) cmdType;
		if (n > 0)
			System.arraycopy(cmdContent, 0, frame, 6, n);
		int crc = getCRC(frame);
		if (crc >= 0) {
			frame[n + 6] = (byte) (crc & 0xFF);
			frame[n + 7] = (byte) ((crc >> 8) & 0xFF);
		}
		return frame;
	}

	/**
	 * CRC of a whole frame (its last two bytes are not read), or -1 when the frame is shorter
	 * than 8 bytes.
	 */
	public int getCRC(byte[] frame) {
		return crc(frame);
	}

	static int crc(byte[] frame) {
		if (frame == null || frame.length < 8)
			return -1;
		int crc = 0xFFFF;
		for (int i = 1; i < frame.length - 2; i++) {
			crc = accumulate(frame[i], crc);
		}
		return accumulate((byte) crcExtra(frame[5] & 0xFF), crc);
	}

	private static int accumulate(byte b, int crc) {
		int tmp = (b & 0xFF) ^ (crc & 0xFF);
		tmp = (tmp ^ (tmp << 4)) & 0xFF;
		return ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
	}

	/** MAVLink CRC extra byte of the standard messages used on this link; 0 for the custom ones. */
	private static int crcExtra(int msgId) {
		switch (msgId) {
		case 20: return 214; // PARAM_REQUEST_READ
		case 22: return 220; // PARAM_VALUE
		case 23: return 168; // PARAM_SET
		case 39: return 254; // MISSION_ITEM
		case 40: return 230; // MISSION_REQUEST
		case 42: return 28; // MISSION_CURRENT
		case 43: return 132; // MISSION_REQUEST_LIST
		case 44: return 221; // MISSION_COUNT
		case 45: return 232; // MISSION_CLEAR_ALL
		case 47: return 153; // MISSION_ACK
		case 70: return 124; // RC_CHANNELS_OVERRIDE
		case 76: return 152; // COMMAND_LONG
		case 77: return 143; // COMMAND_ACK
		case 86: return 5; // SET_POSITION_TARGET_GLOBAL_INT
		case 147: return 154; // BATTERY_STATUS
		case 148: return 178; // AUTOPILOT_VERSION
		case 155: return 22; // DIGICAM_CONTROL
		case 183: return 85; // AUTOPILOT_VERSION_REQUEST
		default: return 0;
		}
	}

	/**
	 * Splits a received stream into frames. Bytes before a head byte are skipped; a frame cut off
	 * at the end stops the scan. While AeeApplication.needCRC is on (or there is no application),
	 * a frame whose CRC does not match is dropped and the scan resumes at its next byte.
	 */
	public static List<MVLinkData> GetListData(byte[] allData) {
		List<MVLinkData> list = new ArrayList<MVLinkData>();
		if (allData == null)
			return list;
		scan(allData, allData.length, list);
		return list;
	}

	/**
	 * Where the frame that GetListData finds cut off at the end of the first len bytes begins, or
	 * len when none is. A receiver keeps the bytes from there for its next read.
	 */
	public static int GetRestPos(byte[] data, int len) {
		return scan(data, len, null);
	}

	/**
	 * The scan of GetListData over the first len bytes: adds each frame to list when list is
	 * given, and returns where a frame cut off at the end begins, or len when none is.
	 */
	private static int scan(byte[] allData, int len, List<MVLinkData> list) {
		AeeApplication app = AeeApplication.getInstance();
		boolean checkCrc = app == null || app.needCRC;
		int begin = 0;
		while (begin + 8 <= len) {
			if ((allData[begin] & 0xFF) != AeeConstants.AEE_HEAD) {
				begin++;
				continue;
			}
			int payloadLen = allData[begin + 1] & 0xFF;
			int frameLen = payloadLen + 8;
			if (begin + frameLen > len)
				return begin;
			byte[] frame = Arrays.copyOfRange(allData, begin, begin + frameLen);
			int received = (frame[frameLen - 2] & 0xFF) | ((frame[frameLen - 1] & 0xFF) << 8);
			if (checkCrc && crc(frame) != received) {
				begin++;
				continue;
			}
			if (list != null) {
				MVLinkData data = new MVLinkData();
				data.head = Arrays.copyOfRange(frame, 0, 5);
				data.length = frameLen;
				data.cmdType = frame[5] & 0xFF;
				data.cmdContent = Arrays.copyOfRange(frame, 6, 6 + payloadLen);
				list.add(data);
			}
			begin += frameLen;
		}
		// Fewer than 8 bytes are left: a head among them starts a frame still to come.
		while (begin < len && (allData[begin] & 0xFF) != AeeConstants.AEE_HEAD)
			begin++;
		return begin;
	}

	@Override
	public String toString() {
		return "MVLinkData [head=" + Arrays.toString(head) + ", length=" + length + ", cmdType=" + cmdType
				+ ", cmdContent=" + Arrays.toString(cmdContent) + "]";
	}
}
