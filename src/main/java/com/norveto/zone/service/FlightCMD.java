/*
 * Turns the app's drone requests into link frames and hands them to the shared FlightControl for
 * sending. Callers reach it through getInstance. On first creation, getInstance also starts
 * FlightControl's main loop if AeeApplication reports no drone connection, and disConnect later
 * drops both references. Most public methods build a payload, wrap it with frame (directly or
 * through paramSet, paramRead, missionItem or commandLong), and send it only while bConnectDrone
 * is true. Setters and several queries send from a new background thread and return true after a
 * fixed 100 ms wait. SetTaskPara, SendViewTask, GetSeq and SendResult send on the caller's thread
 * and return the send result instead.
 */
package com.norveto.zone.service;

import android.util.Log;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.bean.AEEControlData;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.FlightPara;
import com.norveto.zone.bean.HardWareVersion;
import com.norveto.zone.bean.MVLinkData;
import com.norveto.zone.bean.TaskCountData;
import com.norveto.zone.bean.TaskInfoData;
import com.norveto.zone.bean.TaskReturnInfo;
import com.norveto.zone.bean.TaskViewInfo;
import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;

import java.util.concurrent.TimeUnit;

public class FlightCMD {
    protected static final String TAG = "FlightCMD";
    /**
     * Lazily created by getInstance and reset to null by disConnect, so the next getInstance call
     * builds a fresh object.
     */
    private static FlightCMD instance;
    /**
     * Static and public, so every FlightCMD shares it. Each constructor call reassigns it from
     * FlightControl.getInstance(), and disConnect sets it to null; anything that sends through it
     * after disConnect and before the next getInstance finds it null.
     */
    public static FlightControl flightControl;

    public boolean bWifiOpen = false;

    public FlightCMD() {
        flightControl = FlightControl.getInstance();
    }
    /**
     * Synchronized, so two threads racing on first use cannot both construct an instance and start
     * the main loop twice.
     */
    public static synchronized FlightCMD getInstance() {

        Log.i(TAG, "FlightCMD=" + instance+ "flightControl="+flightControl+AeeApplication.getInstance().bConnectDrone);
        if (instance == null) {
            instance = new FlightCMD();
            // The main loop is started only when the instance is first created and no drone is
            // connected; a later call returns the existing instance and starts nothing.
            if (!AeeApplication.getInstance().bConnectDrone) {
                flightControl.bMainRun = true;
                flightControl.MainThread();
                Logdb.v("test","20161009--------FlightCMD getInstance()");
            }
        }
        return instance;
    }

    /**
     * Time of the last AEControl call that was let through, in epoch milliseconds; together with
     * rateMillis it limits AEControl to one send per 100 ms window.
     */
    private long latestTime = 0;
    private long rateMillis = 100;
    /**
     * A call that arrives less than rateMillis after the last accepted one is silently dropped.
     * For example, with calls at 1000, 1050 and 1100 ms, the first and third are sent and the one
     * at 1050 is discarded.
     */
    public void AEControl(final AEEControlData sendPtz) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - latestTime < rateMillis) {
            return;
        }
        else {
            latestTime = currentTime;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The frame is built inside the worker thread, so sendPtz is read when the thread
                // runs, not when AEControl is called.
                byte[] sendbuf = sendPtz.toNewSendBytes();
                // Sends through getInstance() rather than this, so a call running after disConnect
                // creates a new singleton instead of using the cleared one.
                FlightCMD.getInstance().sendPtzMessege(sendbuf);
            }
        }).start();
    }
    /**
     * Not rate-limited: every call starts its own thread, serialises cmd with toSendBytes and
     * sends the bytes.
     */
    public void SendCameraCommand(final CameraData cmd){

        Log.i(TAG,"SendCameraCommand=" + cmd.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] sendbuf = cmd.toSendBytes();
                FlightCMD.getInstance().sendPtzMessege(sendbuf);
            }
        }).start();
    }
    public void SetPlaneData(final AEEControlData sendPtz) {
        flightControl.SetPlaneData(sendPtz);
    }

    /**
     * Builds a fresh AEEControlData of TYPE[1] with a null second argument, lets it encode mode
     * through toSendFlyControlBytes, and passes it to FlightControl.SetPlaneData rather than
     * sending it directly.
     */
    public void AEEControl(int mode) {
        AEEControlData cmd = new AEEControlData(AEEControlData.TYPE[1],null);
        cmd.toSendFlyControlBytes(mode);
        SetPlaneData(cmd);
    }

    public  byte[] sendPtzMessegeForResult(byte[] msg) {
        // Unlike sendPtzMessege, this returns the bytes produced by
        // FlightControl.sendMessegeForResult, called with 3000 as its second argument.
        return flightControl.sendMessegeForResult(msg, 3000);
    }

    public boolean sendPtzMessege(byte[] sendMessege) {

        // Returns FlightControl's own success flag; every send in this class that is not
        // rate-limited or framed by a bean ends up here.
        return flightControl.sendMessegeForBytes(sendMessege);
    }

    /**
     * Pattern shared by the setters below. A background thread sends a 31-byte PARAM_SET frame only
     * while bConnectDrone is true, and the caller blocks 100 ms. The return value is fixed and
     * does not reflect whether the send happened or succeeded. An interrupt ends the wait early
     * and is only logged.
     */
    public boolean SetControlDevice(final int iParam) {

        // The int is widened to float by paramSet, so integers above 2^24 lose precision;
        // 16777217, for instance, is sent as 16777216.0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("PILOT_RC_MODE", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes iParam as float to FM_MODE_SELECT using the same background-send pattern.
     */
    public boolean SetFollowMeGuide(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("FM_MODE_SELECT", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes iParam as float to FENCE_USER_NEW.
     */
    public boolean SetNewUser(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("FENCE_USER_NEW", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes iParam as float to PILOT_FM_MODE.
     */
    public boolean SetFollowMeDevice(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("PILOT_FM_MODE", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    /**
     * Writes iParam as float to RTL_ALT.
     */
    public boolean Set_RTL_ALT(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("RTL_ALT", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes iParam as float to FENCE_ALT_MAX.
     */
    public boolean SetAltMax(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("FENCE_ALT_MAX", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true ;
    }
    /**
     * Writes iParam as float to FENCE_ENABLE.
     */
    public boolean SetFenceEnable(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("FENCE_ENABLE", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {

                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes ivalue as float to FENCE_RADIUS and logs the frame as spaced upper-case hex before
     * sending.
     */
    public boolean SetFenceValue(final int ivalue) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("FENCE_RADIUS", ivalue);
                if (AeeApplication.getInstance().bConnectDrone) {
                    Log.i(TAG, " sendbuf=" + Hex.printStringDivision(Hex.encodeHexStr(buf).toUpperCase(), 2) + "//ivalue=" + ivalue);
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes ivalue as float to CIRCLE_RADIUS and logs both the value and the hex frame.
     */
    public boolean SetFollowMeValue(final int ivalue){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("CIRCLE_RADIUS", ivalue);
                if (AeeApplication.getInstance().bConnectDrone) {
                    Log.i(TAG, "SetFollowMeValue ivalue=" + ivalue);
                    Log.i(TAG, " sendbuf=" + Hex.printStringDivision(Hex.encodeHexStr(buf).toUpperCase(), 2));
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes iParam as float to FS_THR_ENABLE.
     */
    public boolean SetDisconnectAction(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("FS_THR_ENABLE", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes iParam as float to FS_BATT_ENABLE.
     */
    public boolean SetPowerAction(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("FS_BATT_ENABLE", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes iParam as float to PILOT_NAVI_LED.
     */
    public boolean SetFlightLed(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("PILOT_NAVI_LED", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes iParam as float to FLOW_ENABLE.
     */
    public boolean FlowEnable(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("FLOW_ENABLE", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes iParam as float to FS_LOW_BATT.
     */
    public boolean FS_BatteryLow(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("FS_LOW_BATT", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes iParam as float to FS_CRITICAL_BATT, a 16-character name that fills paramSet's whole
     * id field with no zero byte left after it.
     */
    public boolean FS_BatteryCriticalLow(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("FS_CRITICAL_BATT", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Writes iParam as float to PILOT_GMB_SPD.
     */
    public boolean SetCloudSpeed(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = paramSet("PILOT_GMB_SPD", iParam);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Sends four PARAM_SET frames that assign a channel number to each RCMAP name, taken from the
     * row ivalue selects. Only 0, 1 and 2 are valid; any other value throws
     * ArrayIndexOutOfBoundsException inside the worker thread, and nothing is sent.
     */
    public boolean Set_RC_MAP(final int ivalue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] sendbuf;
                // Columns follow RCMAP order (pitch, roll, throttle, yaw). For example, ivalue 1
                // sends RCMAP_PITCH=3, RCMAP_ROLL=1, RCMAP_THROTTLE=2 and RCMAP_YAW=4.
                int[][] mode = {{2, 1, 3, 4}, {3, 1, 2, 4}, {3, 4, 2, 1}};
                int value = 0;
                // The connection is checked once before the loop; a disconnect partway through is
                // noticed only through the null check on flightControl below.
                if (AeeApplication.getInstance().bConnectDrone) {
                    for (int i = 0; i < mode[ivalue].length; i++) {
                        value = mode[ivalue][i];
                        sendbuf = paramSet(RCMAP[i], value);
                        // The static field is re-read on every pass, so if disConnect clears it
                        // mid-sequence the remaining names are skipped.
                        FlightControl fc = flightControl;
                        if (fc == null) {
                            break;
                        }
                        fc.sendMessegeForBytes(sendbuf);
                        try {
                            // A 180 ms gap follows each frame, so the full sequence takes about
                            // 720 ms, well past the caller's 100 ms wait; the caller returns
                            // before all four frames are out.
                            Thread.sleep(180);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Requests the parameter at position ivalue through a PARAM_REQUEST_READ frame with an empty
     * name, so the drone looks the parameter up by index.
     */
    public boolean ReadFlightPara(int ivalue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] sendbuf = paramRead(ivalue);
                if (AeeApplication.getInstance().bConnectDrone) {
                sendPtzMessege(sendbuf);
                }
            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Sends one MISSION_ITEM synchronously and returns false when not connected. The arguments
     * fill missionItem's slots by position: speed, height and maxR go into the lat, lng and alt
     * fields, doit is the hold time, actionR the seq and eH the current flag.
     */
    public boolean SetTaskPara(float speed , float height ,
                               float maxR  ,int doit ,final int actionR, int eH) {

        boolean flag = false;

        byte[] send = missionItem(speed, height, maxR, doit, actionR, eH);
        if (AeeApplication.getInstance().bConnectDrone) {
            Logdb.d("test", "20160912--SetTaskPara=" + Hex.printStringDivision(Hex.encodeHexStr(send).toUpperCase(), 2));

            flag = sendPtzMessege(send);
        }
        return flag;

    }
    /**
     * Sends message 45 with payload {1, 1} from a background thread and logs the frame in hex.
     */
    public boolean ClearTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = frame(new TaskCountData(), 45, new byte[]{1, 1});
                if (AeeApplication.getInstance().bConnectDrone) {
                    Logdb.d("test", "20160912--clear Task=" + Hex.printStringDivision(Hex.encodeHexStr(buf).toUpperCase(), 2));
                    sendPtzMessege(buf);
                }
            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Packs the low 16 bits of type little-endian, followed by {1, 1}; for example, type 258
     * (0x0102) gives {0x02, 0x01, 1, 1}, and higher bits are dropped. TaskViewInfo builds this
     * frame itself rather than through frame().
     */
    public boolean SendViewTask(int type ) {
        boolean flag = false;

        byte[] cmd = new byte[4];
        cmd[0] = (byte)(type&0xff);
        cmd[1] = (byte)((type&0xff00)>>8);
        cmd[2] = (byte)(1);
        cmd[3] = (byte)(1);
        TaskViewInfo taskViewInfo = new TaskViewInfo("test",44,cmd);

        if (AeeApplication.getInstance().bConnectDrone) {
            byte[] buf = taskViewInfo.toSendBytes();

            Logdb.v("test","20161013"+Hex.printStringDivision(Hex.encodeHexStr(buf).toUpperCase(), 2));


            flag = sendPtzMessege(buf);
        }
        return flag;

    }
    /**
     * Sends message 43 with payload {1, 1} from a background thread; any reply arrives through
     * FlightControl, not through this return value.
     */
    public boolean GetTaskCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = frame(new TaskCountData(), 43, new byte[]{1, 1});
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(buf);
                }

            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * Sends message 40 synchronously with Taskindex as two little-endian bytes and then {1, 1};
     * Taskindex 300 becomes {0x2C, 0x01, 1, 1}.
     */
    public boolean GetSeq(int Taskindex) {
        boolean flag = false;

        byte[] send = frame(new TaskViewInfo(), 40, new byte[]{(byte) Taskindex, (byte) (Taskindex >> 8), 1, 1});
        if (AeeApplication.getInstance().bConnectDrone) {
            flag = sendPtzMessege(send);
        }
        return flag;

    }
    /**
     * Sends message 47 synchronously with payload {1, 1, low byte of iParam}, so values above 255
     * wrap (256 is sent as 0).
     */
    public boolean SendResult(int iParam){
        boolean flag = false;


        byte[] buf = frame(new TaskReturnInfo(), 47, new byte[]{1, 1, (byte) iParam});
        if (AeeApplication.getInstance().bConnectDrone) {
            flag = sendPtzMessege(buf);
        }
        return flag;
    }
    /**
     * Sends message 183 with payload {1, 1} from a background thread.
     */
    public boolean GetFlightVersion() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] sendbuf;
                sendbuf = frame(new HardWareVersion(), 183, new byte[]{1, 1});
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(sendbuf);
                }
            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * cmd is widened to float and written into param5, which commandLong places at payload bytes
     * 16 to 19 ((5 - 1) * 4 = 16).
     */
    public boolean IMUFounc(final int cmd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] sendbuf;
                // A 41-byte COMMAND_LONG frame: preflight calibration (241) with cmd as param5.
                sendbuf = commandLong(241, 5, cmd);
                if (AeeApplication.getInstance().bConnectDrone) {
                    sendPtzMessege(sendbuf);
                }
            }
        }).start();
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }
    /**
     * The main loop is told to stop and the drone link closed before the static reference is
     * dropped, because once flightControl is null this class has no way to reach it. The next
     * getInstance builds a new instance and reassigns flightControl.
     */
    public void disConnect() {
        if (flightControl != null) {
            flightControl.DisConnectDrone();

            flightControl.bMainRun = false;
        }

        if (instance != null) {
            instance = null;
        }

        if (flightControl != null) {
            flightControl  = null;
        }
    }

    /**
     * Order matters: Set_RC_MAP pairs index i here with column i of its channel table.
     */
    private static final String[] RCMAP = {"RCMAP_PITCH", "RCMAP_ROLL", "RCMAP_THROTTLE", "RCMAP_YAW"};

    /** A frame to the drone (head FE, payload length, 0x62, FF, 02) with the bean's message id and payload. */
    private static byte[] frame(MVLinkData data, int id, byte[] content) {
        // The second header byte carries the payload length as a signed byte, so payloads up to
        // 127 bytes keep their value; the largest used here is 37.
        data.head = new byte[]{(byte) 0xFE, (byte) content.length, 0x62, (byte) 0xFF, 0x02};
        data.cmdType = id;
        data.cmdContent = content;
        // Total frame length is payload plus 8, giving 31 bytes for PARAM_SET (23) and 41 bytes
        // for COMMAND_LONG (33). The bean passed in is overwritten, which is why each caller hands
        // over a new one.
        data.length = content.length + 8;
        return data.toSendBytes();
    }

    /** PARAM_SET (23): value float, target 1/1, param_id char[16], type REAL32. */
    private static byte[] paramSet(String name, float value) {
        // Layout: bytes 0 to 3 hold the float bits, bytes 4 and 5 the targets, bytes 6 to 21 the
        // name, and byte 22 the type. Names shorter than 16 bytes are padded with the zeros Java
        // puts in new arrays, and longer ones are cut at 16.
        byte[] c = new byte[23];
        Hex.LongToBytes(c, Float.floatToIntBits(value), 0, 4);
        c[4] = 1;
        c[5] = 1;
        // getBytes uses the platform default charset; every name passed here is plain ASCII, so
        // one byte per character.
        byte[] id = name.getBytes();
        System.arraycopy(id, 0, c, 6, Math.min(16, id.length));
        c[22] = 9;
        // The FlightPara constructor arguments are replaced by frame's own head, id, content and
        // length.
        return frame(new FlightPara(name, 23, c), 23, c);
    }

    /** PARAM_REQUEST_READ (20): param_index, target 1/1, empty param_id. */
    private static byte[] paramRead(int index) {
        byte[] c = new byte[20];
        // Bytes 4 to 19 are left zero, which is what makes the name field empty.
        Hex.LongToBytes(c, index, 0, 2);
        c[2] = 1;
        c[3] = 1;
        return frame(new FlightPara(20, c), 20, c);
    }

    /** MISSION_ITEM (39): hold time, lat, lng, alt, seq, NAV_WAYPOINT, target 1/1, relative-alt frame, current, autocontinue. */
    private static byte[] missionItem(float lat, float lng, float alt, int hold, int seq, int current) {
        // Bytes 4 to 15 and the unused positions are left zero; only hold, the three coordinates,
        // seq, the command and the five flag bytes are written.
        byte[] c = new byte[37];
        // hold is an int widened to float before its bits are stored, so the hold time goes out as
        // a float like the coordinates.
        Hex.LongToBytes(c, Float.floatToIntBits(hold), 0, 4);
        Hex.LongToBytes(c, Float.floatToIntBits(lat), 16, 4);
        Hex.LongToBytes(c, Float.floatToIntBits(lng), 20, 4);
        Hex.LongToBytes(c, Float.floatToIntBits(alt), 24, 4);
        Hex.LongToBytes(c, seq, 28, 2);
        // Command 16 is NAV_WAYPOINT; c[34] = 3 selects the relative-altitude frame, and c[36]
        // sets autocontinue.
        Hex.LongToBytes(c, 16, 30, 2);
        c[32] = 1;
        c[33] = 1;
        c[34] = 3;
        c[35] = (byte) current;
        c[36] = 1;
        return frame(new TaskInfoData(), 39, c);
    }

    /** COMMAND_LONG (76): value as param number paramNo (1..7), command, target 1/1. */
    private static byte[] commandLong(int command, int paramNo, float value) {
        // Seven float slots occupy bytes 0 to 27, the command bytes 28 and 29, and the targets
        // bytes 30 and 31; every slot other than paramNo stays zero.
        byte[] c = new byte[33];
        // paramNo must be 1 to 7. A value of 0 or less gives a negative offset, and 8 or more
        // writes over the command and target bytes.
        Hex.LongToBytes(c, Float.floatToIntBits(value), (paramNo - 1) * 4, 4);
        Hex.LongToBytes(c, command, 28, 2);
        c[30] = 1;
        c[31] = 1;
        return frame(new MVLinkData(), 76, c);
    }

    /**
     * A callback contract with a single method that receives an untyped result object.
     */
    public interface SocketInfoReTurnInfo {
        public void returnInfo(Object object);
    }
}
