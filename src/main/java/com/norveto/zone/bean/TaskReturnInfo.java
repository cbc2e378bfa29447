/*
 * Holds a reply frame. The constructors prepare an outgoing frame with SENDHEAD. GetTaskReturnInfo
 * wraps a received frame and reads three status bytes from its payload; GetResult exposes the
 * third.
 */
package com.norveto.zone.bean;


public class TaskReturnInfo extends MVLinkData {
	public static final byte[] SENDHEAD = new byte[] { (byte) 0xFE, (byte) 0x03,
			(byte) 0x62, (byte) 0xFF, (byte) 0x02 };

	/**
	 * Stays -1 until GetTaskReturnInfo fills it. A payload byte of 0xFF also reads as -1, because
	 * bytes are sign-extended.
	 */
	private int iResult = -1;
	private String name;
	private int iSystem, iComponent;

	public TaskReturnInfo() {

	}

	public TaskReturnInfo(int cmdType, byte[] content) {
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
	public TaskReturnInfo(String name, int cmdType, byte[] content) {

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

	public static TaskReturnInfo GetTaskReturnInfo(MVLinkData MvLink) {
		TaskReturnInfo taskreturndata = new TaskReturnInfo();
		taskreturndata.head = MvLink.head;
		taskreturndata.length = MvLink.length;
		taskreturndata.cmdContent = MvLink.cmdContent;
		// The payload needs at least three bytes. Each byte is stored signed, so values above 0x7F
		// become negative.
		taskreturndata.iSystem = taskreturndata.cmdContent[0];
		taskreturndata.iComponent = taskreturndata.cmdContent[1];
		taskreturndata.iResult = taskreturndata.cmdContent[2];
		return taskreturndata;
	}

	public String toString(BattaryData b) {
		return "TaskReturnInfo ";
	}
}
