/*
 * Builds an outgoing frame with its own SENDHEAD, a command type and a payload. length is set to 8
 * plus the payload size, or to 8 when the payload is null.
 */
package com.norveto.zone.bean;


public class TaskViewInfo extends MVLinkData {
	public static final byte[] SENDHEAD = new byte[] { (byte) 0xFE, (byte) 0x04,
			(byte) 0x62, (byte) 0xFF, (byte) 0x02 };

	/**
	 * Nothing in this class assigns iResult, so GetResult returns -1.
	 */
	private int iResult = -1;
	private String name;
	private int iSystem, iComponent;

	public TaskViewInfo() {

	}

	public TaskViewInfo(int cmdType, byte[] content) {
		head = SENDHEAD;
		this.cmdType = cmdType;
		if (content != null) {
			cmdContent = content;
			length = 8 + cmdContent.length;
		} else {
			length = 8;
		}
	}

	/**
	 * content must be non-null here.
	 */
	public TaskViewInfo(String name, int cmdType, byte[] content) {

		setName(name);
		head = SENDHEAD;
		this.cmdType = cmdType;
		cmdContent = content;
		length = 8 + cmdContent.length;
	}

	public int GetResult() {
		return iResult;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString(BattaryData b) {
		return "TaskReturnInfo ";
	}
}
