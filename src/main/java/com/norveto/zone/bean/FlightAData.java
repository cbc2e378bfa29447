/*
 * Holds an 8-byte flight control frame: byte 0 comes from the header, bytes 1 to 4 hold the four
 * axis values given to SetContent, byte 5 the action bits, byte 6 an XOR checksum and byte 7 the
 * value 0x33. SetContent and the action toggles edit the frame in place without touching the
 * checksum. toSendBytes refreshes the checksum before handing out a copy, so it must be the last
 * call before sending.
 */
package com.norveto.zone.bean;

public class FlightAData {

    public final static byte[] SENDHEAD = {(byte) 0xcc, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00};
    /**
     * Centre value for each axis; the constructor starts all four axes here.
     */
    public final static int MIDVALUE = 128;
    public        int       iLeft;
    public        int       iTop;
    public        int       iGas;
    public        int       iRoll;

    private final int    length     = 8;
    private       int    iAction    = 0;
    private       byte[] cmdContent = new byte[8];

    private String name;

    public FlightAData() {
        iLeft = MIDVALUE;
        iTop = MIDVALUE;
        iGas = MIDVALUE;
        iRoll = MIDVALUE;
        iAction = 0x0;

        // Copies the six header bytes into positions 0 to 5; with all axes at 128 and action 0,
        // the checksum is 128^128^128^128^0 = 0.
        System.arraycopy(FlightAData.SENDHEAD, 0, cmdContent, 0, 6);
        int crc = GetCrc();
        cmdContent[6] = (byte) (crc & 0xFF);
        cmdContent[7] = 0x33;
    }

    // XOR checksum over bytes 1..5
    public int GetCrc() {
        int CRC = 0x0;

        for (int i = 0; i < 0x05; i++) {
            if (i == 0) {
                int frameByte = cmdContent[i + 1] & 0xFF;
                CRC = frameByte;
            } else {
                int frameByte = cmdContent[i + 1] & 0xFF;
                CRC = CRC ^ frameByte;
            }
        }

        return CRC;
    }

    /**
     * Inverts bit 0 of the action byte on each call and copies the action byte into frame byte 5.
     */
    public void SetFlyAction(boolean isFly) {
        int actionBit = ~(iAction & 0x01) & 0x01;

        iAction = (byte) (iAction & 0xfe);
        iAction |= (byte) (actionBit);
        cmdContent[5] = (byte) (iAction & 0xff);
    }

    /**
     * Toggles bit 1: reading it, adding one and taking mod 2 inverts it, and multiplying by 2 puts
     * it back in place. For example, action 0x02 gives 1, then 0, and the mask 0xfd leaves 0x00.
     * The next four methods do the same for bits 2, 3, 4 and 5.
     */
    public void SetFlyDown() {
        int actionBit = ((iAction & 0x02) >> 1) & 0x01;
        actionBit++;
        actionBit = actionBit % 2;
        actionBit *= 2;
        iAction = (byte) (iAction & 0xfd);
        iAction |= actionBit;
        cmdContent[5] = (byte) (iAction & 0xff);
    }

    public void SetNoHead() {
        int actionBit = (iAction & 0x04) >> 2 & 0x01;
        actionBit++;
        actionBit = actionBit % 2;
        actionBit *= 4;
        iAction = (byte) (iAction & 0xfb);
        iAction |= actionBit;
        cmdContent[5] = (byte) (iAction & 0xff);
    }

    public void SetIR() {
        int actionBit = ((iAction & 0x08) >> 3) & 0x01;
        actionBit++;
        actionBit = actionBit % 2;
        actionBit *= 8;
        iAction = (byte) (iAction & 0xf7);
        iAction |= actionBit;
        cmdContent[5] = (byte) (iAction & 0xff);
    }

    public void SetRotate() {
        int actionBit = ((iAction & 0x10) >> 4) & 0x01;
        actionBit++;
        actionBit = actionBit % 2;
        actionBit *= 16;
        iAction = (byte) (iAction & 0xef);
        iAction |= actionBit;
        cmdContent[5] = (byte) (iAction & 0xff);
    }

    public void SetPowerOff() {
        int actionBit = ((iAction & 0x20) >> 5) & 0x01;
        actionBit++;
        actionBit = actionBit % 2;
        actionBit *= 32;
        iAction = (byte) (iAction & 0xdf);
        iAction |= actionBit;
        cmdContent[5] = (byte) (iAction & 0xff);
    }

    /**
     * The byte arguments widen with sign into the int fields, so 0x90 becomes -112 in iLeft, but
     * masking with 0xFF writes 0x90 back into the frame unchanged.
     */
    public void SetContent(byte iLeft, byte iTop, byte iGas, byte iRoll) {
        this.iLeft = iLeft;

        this.iTop = iTop;

        this.iGas = iGas;

        this.iRoll = iRoll;

        cmdContent[1] = (byte) (iLeft & 0xFF);
        cmdContent[2] = (byte) (iTop & 0xFF);
        cmdContent[3] = (byte) (iGas & 0xFF);

        cmdContent[4] = (byte) (iRoll & 0xFF);
    }

    /**
     * Recomputes byte 6 so that axis and action edits made since the last send are covered, then
     * returns a fresh copy, so callers cannot alter the live frame.
     */
    public byte[] toSendBytes() {
        byte[] retCommand = new byte[8];

        int crc = GetCrc();
        cmdContent[6] = (byte) (crc & 0xFF);
        System.arraycopy(cmdContent, 0, retCommand, 0, cmdContent.length);
        cmdContent[7] = 0x33;

        return retCommand;
    }
}
