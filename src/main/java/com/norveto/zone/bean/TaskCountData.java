/*
 * Wraps a received MVLinkData frame and decodes a task count from its payload.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.Hex;


public class TaskCountData extends MVLinkData {

	int iTaskNum = 0;

	public TaskCountData() {
	}

	public int GetTaskNum() {
		return iTaskNum;
	}

	public void SetTaskNum(int iNum) {
		iTaskNum = iNum;
	}

	public static TaskCountData GetTaskNum(MVLinkData MvLink) {
		TaskCountData taskcountdata = new TaskCountData();
		taskcountdata.head = MvLink.head;
		taskcountdata.length = MvLink.length;
		taskcountdata.cmdType = MvLink.cmdType;
		taskcountdata.cmdContent = MvLink.cmdContent;
		// Reads an unsigned 16-bit value from payload offset 0 with Hex.u16ToInt; the payload
		// array is shared, not copied.
		taskcountdata.SetTaskNum(Hex.u16ToInt(0, taskcountdata.cmdContent));
		return taskcountdata;
	}
}
