/*
 * Builds fixed-layout command frames for a camera and serialises them. toSendBytes writes a frame
 * made of a 5-byte header, one command byte, a payload, and a 2-byte CRC. Most builder methods
 * replace cmdContent with a fresh 13-byte payload, write one code into bytes 4 to 7, and set
 * length to 21; the two time methods also put a seconds count at byte 8. A separate group of int
 * and boolean fields holds settings. SetContent packs those fields as bit flags into bytes 4 to 7
 * of the existing payload, so a builder or the int constructor must run before it.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraData extends MVLinkData {
	
	/**
	 * toSendBytes copies these five bytes to the front of every frame. Every constructor and
	 * builder that sets head points it at this one shared array, so changing an element changes
	 * all frames.
	 */
	public static final byte[] SENDHEAD = new byte[] { (byte) 0xFE, 0x0D, 0x62, (byte) 0xFF, 0x02 };
	/**
	 * Every builder sizes its payload from this value, and SetContent zeroes indexes 8 up to it.
	 * The timestamp builders write through index 11, so it must stay at least 12.
	 */
	public static int iContentLength = 13;
	/**
	 * 155 does not fit a signed byte, so toSendBytes sends it as 0x9B.
	 */
	public final int iCmdType = 155;
	/**
	 * toSendBytes copies this payload into the frame starting at offset 6.
	 */
	public byte[] cmdContent;

	/**
	 * Sets none of head, cmdType, cmdContent or length here, so a builder must run before
	 * toSendBytes or SetContent uses them.
	 */
	public CameraData()
	{
		super();
	}
	
	public CameraData(int iValue) {
		super();
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x28, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		// Byte 4 starts as 0x28 and is replaced only for 1, 2 or 3; any other value keeps 0x28. In
		// SetContent's layout 0x20 is the start flag, 0x10 the stop flag, and 0x60 the select and
		// start flags together.
		if( 1 == iValue )
		{
			msg_content[4] = 0x20;
		}
		else if( 2 == iValue ) 
		{
			msg_content[4] = 0x10;
		}
		else if( 3 == iValue )
		{
			msg_content[4] = 0x60;///开始连拍
		}
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		cmdContent = msg_content;
		// The extra 8 bytes are 5 header bytes, 1 command byte and 2 CRC bytes, so a 13-byte
		// payload gives a 21-byte frame.
		length = 8 + msg_content.length;
	}

	public CameraData(int type, byte[] msg_content) {
		super();
		
		head = SENDHEAD;
		cmdType = type;
		// A null payload sets an empty cmdContent and gives a frame of header, command byte and
		// CRC only (length 8).
		if (null != msg_content) {
			cmdContent = msg_content;
			length = 8 + msg_content.length;
		}
		else
		{
			cmdContent = new byte[0];
			length = 8;
		}
	}

	/**
	 * Unlike the two-argument form, this one reads msg_content.length directly, so the payload
	 * must not be null.
	 */
	public CameraData(String name, int type, byte[] msg_content) {
		super();
		
		setName(name);
		head = SENDHEAD;
		cmdType = type;
		cmdContent = msg_content;
		length = 8 + msg_content.length;
	}
	
	/**
	 * SetContent reads these fields and turns each positive or true value into bits of payload
	 * bytes 4 to 7. The builder methods neither read nor change them.
	 */
	public int iActionSele = 0;////连拍0关闭
	public int iRecordMode = 0;////day_recordmode 1 timelaps 2 slow 3speed
	public int iActonStart = 0;
	public int iActonStop = 0;
	public int iRecordResolution = 3;
	public int iViewAngle = 0;
	public int iRecordPara = 0;
	public int iPhotoResolution = 0;
	public int iBitrate = 1;/////码流
	public int iPhotoMode = 0;///photo_mode
	public int iFastShotPara = 0;
	public int iPALFlag = 0;///pal
	public int iSaveMode = 0;
	public int iShowRecordTime = 0;
	public int iShowPhotoTime = 0;
	public boolean bRestoreFlag = false;
	public boolean bFormat = false;
	public float fCameraMove = 0;
	
	/**
	 * This setter and the other plain setters below change only the field; the payload changes
	 * only when SetContent runs later.
	 */
	public void SetAction(int iSelect)
	{
		iActionSele = iSelect;
	} 
	
	public int GetActionSele()
	{
		return iActionSele;
	}
	
	public void SetRecordResolution(int iResolution)
	{
		iRecordResolution = iResolution;
	}
	
	public int GetRecordResolution()
	{
		return iRecordResolution;
	}
	
	public void SetAngle(int iAngle)
	{
		iViewAngle = iAngle;
	}
	
	public int GetAngle()
	{
		return iViewAngle;
	}
	
	public void SetBitrate(int iRate)
	{
		iBitrate = iRate;
	}
	
	public int GetBitrate()
	{
		return iBitrate;
	}
	
	/**
	 * Stores only 1 or 0; SetContent turns a positive value into bit 0x08 of payload byte 5.
	 */
	public void SetVideoTime(boolean enable)
	{
		if( enable )
		{
			iShowRecordTime = 1;
		}
		else
		{
			iShowRecordTime = 0;
		}
	}
	
	/**
	 * Returns true for any positive value, not only 1.
	 */
	public boolean GetVideoTime()
	{
		if( iShowRecordTime > 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void SetPhotoTime(boolean enable)
	{
		if( enable )
		{
			iShowPhotoTime = 1;
		}
		else
		{
			iShowPhotoTime = 0;
		}
	}
	
	public boolean GetPhotoTime()
	{
		if( iShowPhotoTime > 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * With the default fields (bitrate 1, resolution 3), payload byte 4 becomes 0x20|0x08 = 0x28
	 * and byte 5 becomes 3<<4 = 0x30.
	 */
	public void RecordStart()
	{
		SetAction(0);
		iActonStart = 1;
		iActonStop = 0;
		
		SetContent();
	}
	
	public void RecordStop()
	{
		SetAction(0);
		iActonStart = 0;
		iActonStop = 1;
		
		SetContent();
	}
	
	/**
	 * Adds the select flag, so with the default fields byte 4 becomes 0x40|0x20|0x08 = 0x68.
	 */
	public void takephoto(){
		SetAction(1);
		iActonStart = 1;
		iActonStop = 0;
		SetContent();
	}
	
	public void SetPhotoResolution(int iResolution)
	{
		iPhotoResolution = iResolution;
	}
	
	public int GetPhotoResolution()
	{
		return iPhotoResolution;
	}

	private String name;
	private boolean isResponse;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isResponse() {
		return isResponse;
	}

	public void setResponse(boolean response) {
		isResponse = response;
	}
	
	/**
	 * The 0x28 copied into byte 4 is then fully overwritten by the mode nibble, so only bytes 5 to
	 * 7 keep the zeros from the prefix.
	 */
	public void SetVideoMode(int mode)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x28, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		// Only the low nibble survives; for example, mode 0x12 writes 0x02.
		msg_content[4] = (byte) (mode&0x0f);
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	/**
	 * Any bit value above 1 writes 0x09; 0, 1 and negative values write 0x08.
	 */
	public void SetBit(int bit)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x28, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		if( bit > 1 )
		{
			msg_content[4] = 0x09;
		}
		else
		{
			msg_content[4] = 0x08;
		}
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	/**
	 * Like SetBit, this replaces byte 4 with a code in the 0x08 to 0x0f range: 0x0a when enabled,
	 * 0x0b when disabled.
	 */
	public void EnableVideoTime(boolean enable)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x28, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		if( enable )
		{
			msg_content[4] = 0x0a;
		}
		else
		{
			msg_content[4] = 0x0b;
		}
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	/**
	 * Writes 0x0d for automatic save and 0x0c otherwise, replacing the 0x28 prefix byte.
	 */
	public void SetSaveMode(boolean AutoSave)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x28, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		if( AutoSave )
		{
			msg_content[4] = 0x0d;
		}
		else
		{
			msg_content[4] = 0x0c;
		}
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	/**
	 * Writes 0x0e when enabled and 0x0f when disabled.
	 */
	public void EnableNTSC(boolean enable)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x28, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		if( enable )
		{
			msg_content[4] = 0x0e;
		}
		else
		{
			msg_content[4] = 0x0f;
		}
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	/**
	 * This builder and the ones that follow use an all-zero prefix, so only the single field they
	 * write is non-zero.
	 */
	public void SetVideoResolution(int res)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		// The high nibble of byte 5 holds res; for example, res 3 gives 0x30, and res 17 also
		// gives 0x10 after masking.
		msg_content[5] = (byte) ((res<<4)&0xf0);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	public void SetVideoTimeLapse(int lapse)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		// lapse 0 to 3 gives 0x01, 0x02, 0x04 or 0x08. Any lapse from 4 to 31 shifts the bit out
		// of the low nibble and writes 0.
		msg_content[5] = (byte) (((1<<lapse))&0x0f);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	public void SetVideoPIV(int piv)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		// piv 0 writes 9 and piv 6 writes 15; piv 7 wraps to 0 because 16 & 0x0f is 0.
		msg_content[5] = (byte) (((piv+9))&0x0f);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	public void SetPhotoSize(int size)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		// size 0 gives 0x40 and size 1 gives 0x50; size 12 wraps to 0x00.
		msg_content[6] = (byte) (((size+4)<<4)&0xf0);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	public void SetPhotoMode(int mode)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		// mode 2 gives 0x20; only the low four bits of mode survive the shift and mask.
		msg_content[6] = (byte) ((mode<<4)&0xf0);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	public void SetFastShot(int fastshot)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		// Fast shot, burst shot and self-timer all write the low nibble of byte 6. Burst shot adds
		// 3 and self-timer adds 11, so a value of 0 writes 3 or 11.
		msg_content[6] = (byte) (((fastshot))&0x0f);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	public void SetBurstShot(int burstshot)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		msg_content[6] = (byte) (((burstshot+3))&0x0f);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	public void SetPhotoSelftimer(int selftimer)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		// selftimer 4 writes 15; selftimer 5 wraps to 0.
		msg_content[6] = (byte) (((selftimer+11))&0x0f);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	public void SetFovPara(int para)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		// para 0 writes 2 into byte 7, and para 14 wraps to 0.
		msg_content[7] = (byte) (((para+2))&0x0f);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	public void VideoZoom(int zoom)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		msg_content[7] = (byte) (((zoom))&0x0f);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	public void RestoreFunc()
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		// 0x80 in byte 7 is the same bit SetContent sets for bRestoreFlag.
		msg_content[7] = (byte) ((1<<7));
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	public void SetDateType(int type)
	{
		// Whole seconds since the Unix epoch; the reference moment is subtracted below.
		long Path =  System.currentTimeMillis()/1000;
		
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		// type 0 gives 0x10 and type 1 gives 0x20; type 15 gives 256, which casts to 0x00.
		msg_content[7] = (byte) ((type+1)*16);//时间格式
		// StrToDate parses in the default time zone, so the reference moment and the resulting
		// difference depend on the device's zone setting.
		Path -= StrToDate( "2016-01-01 00:00:00" ).getTime()/1000;
		// Fills payload bytes 8 to 11 with the seconds difference. Byte 12 keeps the zero from
		// array creation.
		Hex.LongToBytes(msg_content, Path, 8, 4);
		cmdContent = msg_content;
		length = iContentLength + 8;
	}
	
	public void FormatFunc()
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		msg_content[7] = (byte) (1<<6);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}
	
	/**
	 * Packs the setting fields into four bytes, one group of flags per byte. Each field
	 * contributes only when positive or true, so zero or negative values leave their bits clear.
	 * cmdContent must already hold at least 13 bytes, because the copy below writes into it in
	 * place.
	 */
	public byte[] SetContent()
	{
		byte sendByte[] = new byte[4];
		for( int i = 0; i < 4; i++ )
		{
			sendByte[i] = 0x00;
		}
		
		if( iActionSele > 0 )
		{
			sendByte[0] |= 0x40;
		}
		if( iActonStart > 0 )
		{
			sendByte[0] |= 0x20;
		}
		if( iActonStop > 0 )
		{
			sendByte[0] |= 0x10;
		}
		if( iBitrate > 0 )
		{
			sendByte[0] |= 0x08;
		}
		if( iRecordMode > 0 )
		{
			// Only the low nibble of iRecordMode is ORed in, so it shares byte 0 with the 0x08
			// bitrate flag and the action flags above it.
			sendByte[0] |= ((byte)((iRecordMode)&0x0f));
		}
		if( iRecordResolution > 0 )
		{
			// iRecordResolution 3 puts 0x30 into byte 1, matching what SetVideoResolution(3)
			// writes.
			sendByte[1] |= (((iRecordResolution)&0x0f)<<4);
		}
		if( iShowRecordTime > 0 )
		{
			sendByte[1] |= 0x08;
		}
		if( iRecordPara > 0 )
		{
			sendByte[1] |= ((iRecordPara)&0x07);
		}
		if( iPhotoMode > 0 )
		{
			sendByte[2] |= (iPhotoMode<<6)&0xc0;
		}
		if( iPhotoResolution > 0 )
		{
			sendByte[2] |= ((byte)(iPhotoResolution<<4));
		}
		if( iShowPhotoTime > 0 )
		{
			sendByte[2] |= ((byte)(iShowPhotoTime<<3));
		}
		if( iFastShotPara > 0 )
		{
			sendByte[2] |= (iFastShotPara&0x7);
		}
		if( bRestoreFlag )
		{
			sendByte[3] |= 0x80;
		}
		if( bFormat )
		{
			sendByte[3] |= 0x40;
		}
		if( iPALFlag > 0 )
		{
			sendByte[3] |= 0x20;
		}
		if( iSaveMode > 0 )
		{
			sendByte[3] |= 0x04;
		}
		// Only the two lowest bits of the angle are kept; for example, 5 is sent as 1.
		if( iViewAngle > 0 )
		{
			sendByte[3] |= ((byte)((iViewAngle)&0x03));
		}
		
		// Overwrites bytes 4 to 7 and leaves bytes 0 to 3 as the last builder set them.
		System.arraycopy(sendByte, 0, cmdContent, 4, 4);
		
		for (int i = 8; i < iContentLength; i++)
			cmdContent[i] = 0x00;
		
		// The caller gets a fresh copy of the four bytes, but cmdContent itself has already been
		// updated.
		return sendByte;
	}
	
	/**
	 * Prints the stack trace and returns null if parsing fails.
	 */
	public static Date StrToDate( String sDate ){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = formatter.parse(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	private String LongToDate( String sFormat, Long lTimestamp )
	{
		SimpleDateFormat sdf = new SimpleDateFormat( sFormat );
		return sdf.format(new Date(lTimestamp));
	}
	
	public static long dateToLong(Date sDate){
		return sDate.getTime();
	}
	
	/**
	 * Sets byte 7 to 0x10 through the prefix, so the payload equals SetDateType(0)'s; this method
	 * additionally logs the difference.
	 */
	public void SetCameraTime()
	{
		long Path =  System.currentTimeMillis()/1000;
		
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x10 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		Path -= StrToDate( "2016-01-01 00:00:00" ).getTime()/1000;
		Logdb.v("test", "20160810---------"+"diff="+Path);
		Hex.LongToBytes(msg_content, Path, 8, 4);
		cmdContent = msg_content;
		length = iContentLength + 8;
	}
	
	/**
	 * Sends an all-zero 13-byte payload, giving a 21-byte frame.
	 */
	public void GetCameraState()
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		cmdContent = msg_content;
		length = iContentLength + 8;
	}
	
	public void SetCameraMode(int mode)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		// mode 0 writes 0x01, mode 1 writes 0x40, and any other mode leaves the payload all zero.
		if(mode == 0){
			msg_content[4] = 0x01;
		}else
			if(mode == 1){
				msg_content[4] = 0x40;
			}
		cmdContent = msg_content;
		length = iContentLength + 8;
	}
	
	/* 翻转 */
	public void Setflip_rotate(boolean enable)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		msg_content[2] = 0x00;
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		// Writes 0xa0 into byte 6 when enabled, 0x0f otherwise.
		if(enable){
			msg_content[6] = (byte) 0xa0;
		}else{
			msg_content[6] = 0x0f;
		}
		cmdContent = msg_content;
		length = iContentLength + 8;
	}
		
	/**
	 * Requires head to hold at least 5 bytes and cmdContent to fit within length minus 8;
	 * otherwise System.arraycopy throws.
	 */
	@Override
	public byte[] toSendBytes() {

		byte[] msg = new byte[length];
		
		byte[] headByte = head;
		byte[] cmdByte = new byte[] { (byte) cmdType };
		System.arraycopy(headByte, 0, msg, 0, 5);
		
		System.arraycopy(cmdByte, 0, msg, 5, 1);
		
		System.arraycopy(cmdContent, 0, msg, 6, cmdContent.length);

		// getCRC receives the whole buffer while its last two bytes are still zero.
		int crc16 = getCRC(msg);
		byte crc00 = 0;
		byte crc01 = 0;
		// A negative result leaves both CRC bytes zero. Otherwise the low byte comes first, so
		// 0x1A2B is sent as 0x2B then 0x1A.
		if (crc16 >= 0) {
			crc00 = (byte) (crc16 & 0x0ff);
			crc01 = (byte) ((crc16 & 0xff00) >> 8);
		}
		
		msg[length - 2] = crc00;
		msg[length - 1] = crc01;
		
		return msg;
	}
	
	/**
	 * @Function: StartImageProcessing
	 * @Description: 开启关闭图像处理
	 * 
	 * @param iValue 1开启    0关闭
	 * 
	 * @return: void
	 */
	public void StartImageProcessing(int iValue)
	{
		head = SENDHEAD;
		cmdType = iCmdType;
		
		byte[] msg_content = new byte[iContentLength];
		byte[] MAV_CDC_PRESENT = new byte[] { 0x00, 0x00, 0x00, 0x00 };
		msg_content[0] = 0x00;
		msg_content[1] = 0x00;
		// This is the only builder that writes into bytes 0 to 3: iValue 1 gives 192+16 = 0xD0 and
		// iValue 0 gives 0xC0.
		msg_content[2] = ((byte) ((192 + (iValue<<4))&0xff));
		msg_content[3] = 0x00;
		System.arraycopy(MAV_CDC_PRESENT, 0, msg_content, 4, 4);
		
		for (int i = 8; i < iContentLength; i++)
			msg_content[i] = 0x00;
		
		cmdContent = msg_content;
		
		length = iContentLength + 8;
	}

	/**
	 * Because it takes a parameter, this overloads rather than overrides Object.toString; it
	 * ignores the argument.
	 */
	public String toString(BattaryData battaryData) {
		return "CameraData ";
	}
}
