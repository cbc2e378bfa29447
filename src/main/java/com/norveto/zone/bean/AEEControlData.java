package com.norveto.zone.bean;

import com.norveto.zone.utils.ByteUtils;

/**
 * The stick control frame (MAVLink RC_CHANNELS_OVERRIDE layout, id TYPE[1]): channels 1-8 as
 * 16-bit values, then target system and target component. Channel 1 roll (flyLeftOrFlyRight),
 * 2 pitch (flyForwardOrFlyBack), 3 throttle (risingOrFlyFalling), 4 yaw (turnLeftOrturnRight),
 * each 1000..2000 with 1500 centre; channel 5 carries the fly mode (0 = not overridden).
 */
public class AEEControlData extends MVLinkData {

	public static final byte[] SENDHEAD = new byte[] { (byte) 0xFE, 0x12, 0x62, (byte) 0xFF, 0x02 };
	public static final int CONTENT_LENGTH = 18;

	public int turnLeftOrturnRight = 1500;
	public int risingOrFlyFalling = 1500;
	public int flyForwardOrFlyBack = 1500;
	public int flyLeftOrFlyRight = 1500;

	private int flyMode = 0;
	private byte targetSystem = 1;
	private byte targetComponent = 1;
	private boolean compSet = false;

	public AEEControlData() {
		this(TYPE[1], null);
	}

	public AEEControlData(int cmdType, byte[] content) {
		super();
		head = SENDHEAD;
		this.cmdType = cmdType;
		if (content != null) {
			cmdContent = content;
			length = 8 + content.length;
		} else {
			length = 8;
		}
	}

	/** The 18-byte payload built from the stick fields. */
	public byte[] getContentByte() {
		byte[] data = new byte[CONTENT_LENGTH];
		System.arraycopy(ByteUtils.intToByte2Re(flyLeftOrFlyRight), 0, data, 0, 2);
		System.arraycopy(ByteUtils.intToByte2Re(flyForwardOrFlyBack), 0, data, 2, 2);
		System.arraycopy(ByteUtils.intToByte2Re(risingOrFlyFalling), 0, data, 4, 2);
		System.arraycopy(ByteUtils.intToByte2Re(turnLeftOrturnRight), 0, data, 6, 2);
		System.arraycopy(ByteUtils.intToByte2Re(flyMode), 0, data, 8, 2);
		data[16] = targetSystem;
		data[17] = targetComponent;
		return data;
	}

	/** Target component of every later frame (AeeApplication.bCOMP). */
	public void SetComp(byte comp) {
		targetComponent = comp;
		compSet = true;
	}

	/**
	 * Frame of the current content (or of the stick fields when there is none). The head's length
	 * byte follows the content; a component set by SetComp replaces byte 17 of the content.
	 */
	@Override
	public byte[] toSendBytes() {
		byte[] content = cmdContent != null ? cmdContent.clone() : getContentByte();
		if (compSet && content.length >= CONTENT_LENGTH)
			content[17] = targetComponent;
		byte[] frame = new byte[content.length + 8];
		System.arraycopy(head, 0, frame, 0, 5);
		frame[1] = (byte) content.length;
		frame[5] = (byte) cmdType;
		System.arraycopy(content, 0, frame, 6, content.length);
		int crc = getCRC(frame);
		if (crc >= 0) {
			frame[frame.length - 2] = (byte) (crc & 0xFF);
			frame[frame.length - 1] = (byte) ((crc >> 8) & 0xFF);
		}
		return frame;
	}

	/** Takes the stick fields as the new content and returns its frame. */
	public byte[] toNewSendBytes() {
		setCmdContent(getContentByte());
		length = 8 + cmdContent.length;
		return toSendBytes();
	}

	/** Puts mode on channel 5, takes the stick fields as the new content and returns its frame. */
	public byte[] toSendFlyControlBytes(int mode) {
		flyMode = mode;
		return toNewSendBytes();
	}
}
