/*
 * Wraps a received MVLinkData frame, pulls a 32-bit version code from its content and formats it
 * as a dotted three-part string.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.Hex;

public class HardWareVersion extends MVLinkData {

    int iVersionCode = 0;
    public int GetVersion()
    {
        return iVersionCode;
    }
    public void SetVersion(int iVersionCode)
    {
        this.iVersionCode = iVersionCode;
    }

    public String GetVersionStr()
    {
        int iA,iB,iC;

        // Only the top three bytes are shown and the lowest byte is dropped; >>> keeps the top
        // byte non-negative, so 0x01020300 gives "1.2.3".
        iA = ((iVersionCode & 0xFF000000) >>> 24);
        iB = ((iVersionCode & 0x00FF0000) >> 16);
        iC =  ((iVersionCode& 0x0000FF00) >> 8);

        String sVer = iA + "." + iB + "." + iC;
        return  sVer;
    }

    /**
     * Shares the source's head, length, type and content, then decodes the version with
     * Hex.u32ToInt(16, content).
     */
    public static HardWareVersion GetVersonFrom(MVLinkData mv)
    {
        HardWareVersion ver = new HardWareVersion();
        ver.head = mv.head;
        ver.length = mv.length;
        ver.cmdType = mv.cmdType;
        ver.cmdContent = mv.cmdContent;
        ver.SetVersion(Hex.u32ToInt(16,ver.cmdContent));
        return ver;
    }



}
