/*
 * Models a camera status frame. The constructors build an outgoing command with the fixed header
 * and a length of 8 plus the payload size. GetCameraState turns a received MVLinkData into a
 * filled instance by reading fixed byte offsets of its content, and the Get methods then read the
 * parsed fields, with GetData packing four counters into one array. Parsing also writes three of
 * the settings to SharedPreferencesUtil.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.SharedPreferencesUtil;

public class CameraState extends MVLinkData {

    public final static byte[] SENDHEAD = {(byte) 0xfe, 0x0d, 0x62, (byte) 0xff, 0x02};

    /**
     * Payload size shared by the parser and SetContent: GetCameraState reads offsets 0 through 25,
     * and SetContent clears up to index 25.
     */
    public static int iContentLength = 26;

    public byte[] cmdContent;
    public float fCameraMove = 0;
    private boolean isResponse;
    private String name;
    private int iVideoRecordMode = 0;
    private int iPhotoCaptureMode = 0;
    private int iVideoPhotoMode = 0;
    private int iCurrentStation = 0;
    private int iVideoFileNum = 0;
    private int iPhotoFileNum = 0;
    private int iVideoRemainTime = 0;
    private int iVideoRecordTime = 0;
    private long iPhotoRemainNum = 0;
    private int iVideoResolutionId = 0;
    private int iPhotoSizeId = 0;
    private int iCardFull = 0;
    private int iTVOutput = 0;
    private int iVideoStamp = 0;
    private int iPhotoStamp = 0;
    private int iVideoFov = 0;
    private int iVideoBitrate = 0;
    private int iVideoLoop = 0;
    private int iState = 0;
    private int iVersion = 0;
    private int stamp_format_mode = 0;
    private int[] aryData = {0, 0, 0, 0};


    public CameraState() {
    }

    /**
     * A null content leaves cmdContent unset and gives a header-only length of 8; otherwise the
     * length is 8 plus the payload, so a 26-byte payload gives 34.
     */
    public CameraState(int type, byte[] content) {
        head = SENDHEAD;
        cmdType = type;

        if (content != null) {
            cmdContent = content;
            length = 8 + cmdContent.length;
        } else
        {
            length = 8;
        }
    }

    /**
     * Unlike the two-argument constructor, content must be non-null here, because its length is
     * read without a check.
     */
    public CameraState(String name, int type, byte[] content) {

        setName(name);
        head = SENDHEAD;
        cmdType = type;
        cmdContent = content;
        length = 8 + cmdContent.length;
    }

    /**
     * Fills and returns the same aryData array on every call, so a result kept from an earlier
     * call changes when this runs again; the order is video files, photo files, remaining video
     * time, recording time.
     */
    public int[] GetData() {
        aryData[0] = iVideoFileNum;
        aryData[1] = iPhotoFileNum;
        aryData[2] = iVideoRemainTime;
        aryData[3] = iVideoRecordTime;

        return aryData;
    }

    public void SetDateType(int iType) {
        stamp_format_mode = iType;
    }

    public int GetDataType() {
        return stamp_format_mode;
    }

    public int GetCardState() {
        return iCardFull;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isResponse() {
        return this.isResponse;
    }

    public void setResponse(boolean isResponse) {
        this.isResponse = isResponse;
    }

    /**
     * Zeroes payload bytes 4 through 25 in place and keeps bytes 0 to 3: the four-zero array
     * covers 4 to 7 and the loop covers 8 up to iContentLength. cmdContent must exist and hold at
     * least iContentLength bytes, or an array exception is thrown. The returned array is the zero
     * block itself.
     */
    public byte[] SetContent() {
        byte[] btCamera = {0, 0, 0, 0};

        System.arraycopy(btCamera, 0, cmdContent, 4, 4);

        for (int i = 8; i < iContentLength; i++)
            cmdContent[i] = 0;

        return btCamera;
    }

    public int GetVideoRecordMode() {
        return iVideoRecordMode;
    }

    public int GetPhotoCaptureMode() {
        return iPhotoCaptureMode;
    }

    public int GetVideoPhotoMode() {
        return iVideoPhotoMode;
    }

    public int GetVideoFileNum() {
        return iVideoFileNum;
    }

    public int GetPhotoFileNum() {
        return iPhotoFileNum;
    }

    public int GetVideoRemainNum() {
        return iVideoRemainTime;
    }

    public int GetVideoRecordTime() {
        return iVideoRecordTime;
    }

    public int GetVideoResolution() {
        return iVideoResolutionId;
    }

    public int GetPhotoResolution() {
        return iPhotoSizeId;
    }

    public int GetDVStation() {
        return iCurrentStation;
    }

    public int GetTVMode() {
        return iTVOutput;
    }

    public int GetVideoBitrate() {
        return iVideoBitrate;
    }

    public int GetVideoLoop() {
        return iVideoLoop;
    }

    public long GetPhotoRemain() {
        return iPhotoRemainNum;
    }

    public int GetFov() {
        return iVideoFov;
    }

    public int GetVideoStamp() {
        return iVideoStamp;
    }

    public int GetPhotoStamp() {
        return iPhotoStamp;
    }

    public int GetVersion() {
        return iVersion;
    }


    public void SetVersion(int iVersion) {
        this.iVersion = iVersion;
    }

    public String toString(BattaryData oB) {
        return "CameraState ";
    }

    /**
     * Builds a new instance that shares, not copies, the received content array, so later writes
     * to oData.cmdContent show through; the content must hold at least 26 bytes.
     */
    public static CameraState GetCameraState(MVLinkData oData)
    {
        CameraState oCamera = new CameraState();
        oCamera.head = oData.head;
        oCamera.cmdContent = oData.cmdContent;
        oCamera.length = oData.length;

        // Byte 0 feeds both the date stamp format and the record mode.
        int iValue = Hex.GetVaueByPos(0, oCamera.cmdContent);
        oCamera.SetDateType(iValue);
        oCamera.iVideoRecordMode = iValue;
        oCamera.iPhotoCaptureMode = Hex.GetVaueByPos(1, oCamera.cmdContent);
        oCamera.iVideoPhotoMode = Hex.GetVaueByPos(2, oCamera.cmdContent);
        oCamera.iCurrentStation = Hex.GetVaueByPos(3, oCamera.cmdContent);
        // Two-byte counters start at offset 4 and step by two through 10, and the four-byte value
        // at 12 runs to byte 15, so single-byte settings resume at 16.
        oCamera.iVideoFileNum = Hex.u16ToInt(4, oCamera.cmdContent);
        oCamera.iPhotoFileNum = Hex.u16ToInt(6, oCamera.cmdContent);

        // The value at offset 8 is stored both as remaining video time and as the version.
        oCamera.iVideoRemainTime = Hex.u16ToInt(8, oCamera.cmdContent);
        oCamera.SetVersion(oCamera.iVideoRemainTime);

        oCamera.iVideoRecordTime = Hex.u16ToInt(10, oCamera.cmdContent);
        oCamera.iPhotoRemainNum = Hex.Byte4ToInt(oCamera.cmdContent, 12);

        oCamera.iVideoResolutionId = Hex.GetVaueByPos(16, oCamera.cmdContent);
        // Persisted so resolution, photo size and TV output outlive this object; each parse
        // overwrites the stored values.
        SharedPreferencesUtil.putInt("video_resolution_id", oCamera.iVideoResolutionId);
        oCamera.iPhotoSizeId = Hex.GetVaueByPos(17, oCamera.cmdContent);
        SharedPreferencesUtil.putInt("photo_size_id", oCamera.iPhotoSizeId);
        oCamera.iCardFull = Hex.GetVaueByPos(18, oCamera.cmdContent);
        oCamera.iTVOutput = Hex.GetVaueByPos(19, oCamera.cmdContent);
        SharedPreferencesUtil.putInt("tv_output", oCamera.iTVOutput);

        oCamera.iVideoStamp = Hex.GetVaueByPos(20, oCamera.cmdContent);
        oCamera.iPhotoStamp = Hex.GetVaueByPos(21, oCamera.cmdContent);
        oCamera.iVideoFov = Hex.GetVaueByPos(22, oCamera.cmdContent);
        oCamera.iVideoBitrate = Hex.GetVaueByPos(23, oCamera.cmdContent);

        oCamera.iVideoLoop = Hex.GetVaueByPos(24, oCamera.cmdContent);
        oCamera.iState = Hex.GetVaueByPos(25, oCamera.cmdContent);

        return oCamera;
    }

}
