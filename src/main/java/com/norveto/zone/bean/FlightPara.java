/*
 * Parses a parameter reply. GetFlightData wraps a received MVLinkData and shares its content
 * array. GetFightPara must then run to fill the name from content bytes 8 to 23 and the float
 * value from offset 0; until then the two getters return an empty name and 0. The constructors
 * build outgoing frames whose length is 8 plus the payload size.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.Hex;

public class FlightPara extends MVLinkData {

    public final static byte[] SENDHEAD = {(byte) 0xfe, 0x19, 0x62, (byte) 0xff, 0x02};
    public int iParaType = 0;
    private String ParaName = "";
    private int iValueType = 0;
    private float para_value;
    private String name;

    public FlightPara() {

    }

    /**
     * A null content leaves cmdContent unset and gives length 8.
     */
    public FlightPara(int type, byte[] content) {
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
     * content must be non-null, because its length is read without a check.
     */
    public FlightPara(String name, int type, byte[] content) {

        setName(name);
        head = SENDHEAD;
        cmdType = type;
        cmdContent = content;
        length = 8 + cmdContent.length;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Copies head, the content reference and length but not cmdType, and parses nothing.
     */
    public static FlightPara GetFlightData(MVLinkData oData) {
        FlightPara oPara = new FlightPara();
        oPara.head = oData.head;
        oPara.cmdContent = oData.cmdContent;
        oPara.length = oData.length;

        return oPara;
    }

    /**
     * Counts the bytes before the first zero, capped at total: three name bytes followed by a zero
     * give 3, and sixteen non-zero bytes give 16.
     */
    public int GetParaLen(byte[] data, int total) {
        int j = 0;
        for (int i = 0; i < total; i++) {
            if (data[i] != 0) {
                j++;
            } else {
                break;
            }
        }

        return j;
    }

    /**
     * cmdContent must hold at least 24 bytes for the 16-byte copy from offset 8.
     */
    public void GetFightPara() {
        byte[] bytes = new byte[16];

        System.arraycopy(cmdContent, 8, bytes, 0, 16);
        ParaName = Hex.bytetostring(bytes, GetParaLen(bytes, 16));
        para_value = Hex.byte32ToFloat(0, cmdContent);

    }

    public String GetFightParaStr() {
        return ParaName;

    }

    public float GetFightParaValue() {
        return para_value;
    }

    public String toString(BattaryData oB) {

        return "FlightPara ";

    }

}
