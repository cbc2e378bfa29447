// Stand-in for the drone's side of the frame format: builds MAVLink v1 frames as the drone sends them.
package standin;

/** Frames sent by the stand-in drone (sysid 1, compid 1), CRC as the app's MVLinkData checks it. */
final class DroneFrames {
    /** Ids of the drone's own frames: telemetry, battery (BATTERY_STATUS), camera state. */
    static final int TELEMETRY = 0x10, BATTERY = 0x93, CAMERA_STATE = 0x9A;

    private DroneFrames() {
    }

    static int crcExtra(int id) {
        switch (id) {
            case 20: return 214;
            case 22: return 220;
            case 23: return 168;
            case 39: return 254;
            case 40: return 230;
            case 42: return 28;
            case 43: return 132;
            case 44: return 221;
            case 45: return 232;
            case 47: return 153;
            case 70: return 124;
            case 76: return 152;
            case 77: return 143;
            case 86: return 5;
            case 147: return 154;
            case 148: return 178;
            case 155: return 22;
            case 183: return 85;
            default: return 0;
        }
    }

    /** X.25 CRC over bytes 1..len+5 and the message's extra byte. */
    static int crc(byte[] f, int len) {
        int crc = 0xFFFF;
        for (int i = 1; i < len + 6; i++) crc = step(crc, f[i]);
        return step(crc, (byte) crcExtra(f[5] & 0xFF));
    }

    private static int step(int crc, byte b) {
        int tmp = (b & 0xFF) ^ (crc & 0xFF);
        tmp = (tmp ^ (tmp << 4)) & 0xFF;
        return ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
    }

    static byte[] frame(int id, byte[] payload) {
        byte[] f = new byte[payload.length + 8];
        f[0] = (byte) 0xFE;
        f[1] = (byte) payload.length;
        f[2] = 0;
        f[3] = 1;
        f[4] = 1;
        f[5] = (byte) id;
        System.arraycopy(payload, 0, f, 6, payload.length);
        int crc = crc(f, payload.length);
        f[f.length - 2] = (byte) crc;
        f[f.length - 1] = (byte) (crc >> 8);
        return f;
    }
}
