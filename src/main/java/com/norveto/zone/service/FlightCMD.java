package com.norveto.zone.service;

import android.util.Log;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.bean.AEEControlData;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.TaskViewInfo;
import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;

import java.util.concurrent.TimeUnit;

public class FlightCMD {
    protected static final String TAG = "FlightCMD";
    private static FlightCMD instance;
    public static FlightControl flightControl;

    public boolean bWifiOpen = false;

    /**
     * Every construction reassigns the shared static flightControl. getInstance() depends on this
     * having run before it touches flightControl.
     */
    public FlightCMD() {
        flightControl = FlightControl.getInstance();
    }
    /**
     * The first call creates the instance. If no drone is connected yet, it also starts the
     * FlightControl main loop, raising bMainRun before MainThread() so the loop has its flag set.
     * Later calls only return the existing instance.
     */
    public static FlightCMD getInstance() {

        Log.i(TAG, "FlightCMD=" + instance+ "flightControl="+flightControl+AeeApplication.getInstance().bConnectDrone);
        if (instance == null) {
            instance = new FlightCMD();
            if (!AeeApplication.getInstance().bConnectDrone) {
                flightControl.bMainRun = true;
                flightControl.MainThread();
                Logdb.v("test","20161009--------FlightCMD getInstance()");
            }
        }
        return instance;
    }

    private long latestTime = 0;
    private long rateMillis = 100;
    public void AEControl(final AEEControlData sendPtz) {
        // Throttle: a call within rateMillis of the last accepted call is dropped, not queued.
        // With calls at 0, 60 and 130 ms, the 0 and 130 ms calls are sent and the 60 ms one is
        // lost. latestTime moves only on accepted calls.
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
                byte[] sendbuf = sendPtz.toNewSendBytes();
                // Goes through getInstance() rather than this, so a send that runs after
                // disConnect() creates a fresh instance.
                FlightCMD.getInstance().sendPtzMessege(sendbuf);
            }
        }).start();
    }
    /**
     * Unlike AEControl, camera commands are not throttled. Each call starts its own thread.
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
     * Builds a fly-control frame for mode and hands it to FlightControl through SetPlaneData
     * instead of sending it directly.
     */
    public void AEEControl(int mode) {
        AEEControlData cmd = new AEEControlData(AEEControlData.TYPE[1],null);
        cmd.toSendFlyControlBytes(mode);
        SetPlaneData(cmd);
    }

    /**
     * Blocks for a reply for up to 3000 ms, the timeout passed to FlightControl.
     */
    public  byte[] sendPtzMessegeForResult(byte[] msg) {
        return flightControl.sendMessegeForResult(msg, 3000);
    }

    /**
     * Every send in this class funnels through here to FlightControl.sendMessegeForBytes.
     */
    public boolean sendPtzMessege(byte[] sendMessege) {

        return flightControl.sendMessegeForBytes(sendMessege);
    }

    /**
     * Pattern shared by the setters below. A background thread sends a 31-byte frame (29+2) only
     * while bConnectDrone is true, and the caller blocks 100 ms. The return value is fixed and
     * does not reflect whether the send happened or succeeded. An interrupt ends the wait early
     * and is only logged.
     */
    public boolean SetControlDevice(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean SetFollowMeGuide(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean SetNewUser(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean SetFollowMeDevice(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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

    public boolean Set_RTL_ALT(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean SetAltMax(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean SetFenceEnable(final int iParam) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean SetFenceValue(final int ivalue) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean SetFollowMeValue(final int ivalue){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean SetDisconnectAction(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
     * Same pattern as the other setters, but the result is always false.
     */
    public boolean SetPowerAction(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
        return false;
    }
    public boolean SetFlightLed(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean FlowEnable(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean FS_BatteryLow(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean FS_BatteryCriticalLow(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean SetCloudSpeed(final int iParam){

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[29+2];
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
    public boolean Set_RC_MAP(final int ivalue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] sendbuf;
                // ivalue selects a row of mode and must be 0, 1 or 2. Any other value throws
                // ArrayIndexOutOfBoundsException inside the worker thread, and the caller still
                // gets true.
                int[][] mode = {{2, 1, 3, 4}, {3, 1, 2, 4}, {3, 4, 2, 1}};
                int value = 0;
                sendbuf = new byte[29 + 2];
                if (AeeApplication.getInstance().bConnectDrone) {
                    // Sends one frame per entry, 180 ms apart, so a row of four takes about 720
                    // ms. The caller returns after its own 100 ms wait, long before the sequence
                    // ends.
                    for (int i = 0; i < mode[ivalue].length; i++) {
                        value = mode[ivalue][i];
                        sendPtzMessege(sendbuf);
                        try {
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
    public boolean ReadFlightPara(int ivalue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A 28-byte frame, sent on a background thread like the setters.
                byte[] sendbuf = new byte[28];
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
     * Runs on the calling thread and returns the send result. It is false when no drone is
     * connected.
     */
    public boolean SetTaskPara(float speed , float height ,
                               float maxR  ,int doit ,final int actionR, int eH) {

        boolean flag = false;

        byte[] send = new byte[45];
        if (AeeApplication.getInstance().bConnectDrone) {
            Logdb.d("test", "20160912--SetTaskPara=" + Hex.printStringDivision(Hex.encodeHexStr(send).toUpperCase(), 2));

            flag = sendPtzMessege(send);
        }
        return flag;

    }
    public boolean ClearTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[10];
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
     * Synchronous. It returns false without sending when no drone is connected.
     */
    public boolean SendViewTask(int type ) {
        boolean flag = false;

        byte[] cmd = new byte[4];
        // type is packed low byte first. Only its lower 16 bits are kept, so 0x0203 gives
        // cmd[0]=0x03 and cmd[1]=0x02, and 0x11170 gives 0x70, 0x11.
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
    public boolean GetTaskCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[10];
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
     * Synchronous, like SetTaskPara. It returns false when no drone is connected.
     */
    public boolean GetSeq(int Taskindex) {
        boolean flag = false;

        byte[] send = new byte[12];
        if (AeeApplication.getInstance().bConnectDrone) {
            flag = sendPtzMessege(send);
        }
        return flag;

    }
    /**
     * Synchronous, with the same false result when no drone is connected.
     */
    public boolean SendResult(int iParam){
        boolean flag = false;


        byte[] buf = new byte[11];
        if (AeeApplication.getInstance().bConnectDrone) {
            flag = sendPtzMessege(buf);
        }
        return flag;
    }
    public boolean GetFlightVersion() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] sendbuf;
                sendbuf = new byte[10];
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
    public boolean IMUFounc(final int cmd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] sendbuf;
                // 29+3+9 gives a 41-byte frame, longer than the 31-byte setter frames.
                sendbuf = new byte[29+3+9];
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
     * Order matters. The link is closed and the main loop flag lowered while flightControl is
     * still set, and only then are both statics cleared. The null checks let a second call pass
     * quietly. Once this returns, the next getInstance() builds a new instance and takes
     * FlightControl.getInstance() again.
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
     * Callback through which socket results are handed back as an untyped Object.
     */
    public interface SocketInfoReTurnInfo {
        public void returnInfo(Object object);
    }
}
