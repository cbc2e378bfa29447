/*
 * Represents a battery status message on top of MVLinkData. The constructors build outgoing
 * packets with the SENDHEAD1 header, the given command type and a length of 8 plus the content
 * size. GetBattaryData turns a received MVLinkData into a BattaryData by reading capacity,
 * temperature, voltages, current, charge cycles and life from fixed byte offsets in its content.
 * Getters and setters expose the parsed values.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.Hex;

public class BattaryData extends MVLinkData {

	
	private String name;
	private int iCurrentCapacity;
	private int iTotalCapacity;
	private int iTemperature;
	private int iVoltage;//总电压
	private int iVol1;//第一节电压
	private int iVol2;//第二节电压
	private int iVol3;//第三节电压
	private int iCurrentvalue;//当前电流
	/**
	 * Until a packet is parsed, charge cycles read 0xFF and life reads 100; the no-argument
	 * constructor sets the same defaults again.
	 */
	private int iChargeCycles = 0xFF;//充电循环次数
	private int iLife = 100;//寿命比例
	
	private boolean isResponse;
	
	//发送包头
	public static final byte[] SENDHEAD1 = { (byte) 0xfe, (byte) 0x24,(byte) 0x01,(byte) 0x01 ,(byte) 0x01 };
	
	
	public BattaryData() {
		super();
		this.iCurrentCapacity = 0;
		this.iTotalCapacity = 0;
		this.iTemperature = 0;
		this.iVoltage = 0;
		this.iVol1 = 0;
		this.iVol2 = 0;
		this.iVol3 = 0;
		this.iCurrentvalue = 0;
		this.iChargeCycles = 0xFF;
		this.iLife = 100;
	}

	public BattaryData(int cmdType, byte[] cmdContent) {
		super();
		this.head = SENDHEAD1;
		this.cmdType = cmdType;
		if (cmdContent != null) {
			this.cmdContent = cmdContent;
			// The length counts 8 bytes on top of the content, so 34 content bytes give 42. Null
			// content gives 8.
			this.length = 8 + cmdContent.length;
		} else {
			this.length = 8;
		}
	}
	
	public BattaryData(String name,int cmdType, byte[] cmdContent) {
		super();
		setName(name);
		this.head = SENDHEAD1;
		this.cmdType = cmdType;
		this.cmdContent = cmdContent;
		// Unlike the two-argument constructor, this one does not check for null, so null content
		// throws NullPointerException here.
		this.length = 8 + cmdContent.length;
	}

	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	//温度
	public int GetTemperature() {
		return iTemperature;
	}

	public int getCapacity() {
		return iCurrentCapacity;
	}
	
	public void setCapacity(int current) {
		this.iCurrentCapacity = current;
	}
	

	public int getTotalCapacity() {
		return iTotalCapacity;
	}
	
	public void setTotalCapacity(int iTotalCapacity) {
		this.iTotalCapacity = iTotalCapacity;
	}
	
	
	
	//电压
	public int[] GetVol() {
		// Order is total voltage, then cells 1 to 3. SetVol reads the same order and needs at
		// least 4 elements.
		int[] adw = {iVoltage,iVol1,iVol2,iVol3 };
		return adw;
	}
	
	public void SetVol(int[] voltage) {
		iVoltage = voltage[0];
		iVol1 = voltage[1];
		iVol2 = voltage[2];		
		iVol3 = voltage[3];
	}

	
	//电池循环次数
	public void SetChargeCycles(int iChargeCycles){
		this.iChargeCycles = iChargeCycles;
	}

	public int GetChargeCycles() {
		return iChargeCycles;
	}
	
	//当前电流
	public void SetCurrentvalue(int iCurrentvalue) {
		this.iCurrentvalue = iCurrentvalue;
	}
	
	public int GetCurrentvalue() {
		return iCurrentvalue;
	}

	//电池寿命
	public void SetLife(int iLife) {
		this.iLife = iLife;
	}
	
	public int GetLife() {
		return iLife;
	}


	public boolean isResponse() {
		return isResponse;
	}


	public void setResponse(boolean isResponse) {
		this.isResponse = isResponse;
	}
	
	
	
	public static BattaryData GetBattaryData(MVLinkData mld) {
		BattaryData sd = new BattaryData();
		// The header and content arrays are shared with the source message, not copied.
		sd.head = mld.head;
		sd.length = mld.length;
		sd.cmdContent = mld.cmdContent;
		sd.cmdType = mld.cmdType;
		// UINT32
		sd.iCurrentCapacity = Hex.u32ToInt(0, sd.cmdContent);
		sd.iTotalCapacity = Hex.u32ToInt(4, sd.cmdContent);
		sd.iTemperature = Hex.u16ToInt(8, sd.cmdContent);
		sd.iVoltage = Hex.u16ToInt(10, sd.cmdContent);
		sd.iVol1 = Hex.u16ToInt(12, sd.cmdContent);
		sd.iVol2 = Hex.u16ToInt(14, sd.cmdContent);
		sd.iVol3 = Hex.u16ToInt(16, sd.cmdContent);
		sd.iCurrentvalue = Hex.u16ToInt(30, sd.cmdContent);
		sd.iChargeCycles = Hex.GetVaueByPos(32, sd.cmdContent);
		sd.iLife = Hex.GetVaueByPos(33, sd.cmdContent);
		return sd;
	}

	
	/**
	 * This takes the object to print as an argument and does not override Object.toString. Name
	 * and temperature are left out.
	 */
	public String toString(BattaryData data) {
		return "BattaryData [iCurrentCapacity=" + data.iCurrentCapacity + ", total=" + data.iTotalCapacity
				+ ", voltage=" + data.iVoltage + ", vol1=" + data.iVol1 + ", vol2=" + data.iVol2 + ", vol3=" + data.iVol3 + ", currentvalue="
				+ data.iCurrentvalue + ", life=" + data.iLife  + ", ChargeCycles=" + data.iChargeCycles + "]";
	}

	
	
}
