/*
 * Keeps a TCP link to the drone's ground station, watches Wi-Fi, and runs background threads that
 * send control frames and parse the frames that come back. MainThread checks Wi-Fi about every
 * half second and calls connectServer while the link is down. Once AeeApplication reports the
 * drone connected, it starts the HeartBeat sender and the ReceiveThread reader, as the
 * application's data mode allows. Both loops share the static socket streams, the ReadBuf buffer
 * with its fill count iPos, and many AeeApplication flags; isRun controls both loops, and
 * DisConnectDrone clears it before each reconnect. Parsed results are stored on AeeApplication and
 * posted to registered Handlers, while sendMessegeForResult sets isPause so the reader stands
 * aside and the caller reads the reply itself.
 */
package com.norveto.zone.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.bean.AEEControlData;
import com.norveto.zone.bean.BattaryData;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.CameraState;
import com.norveto.zone.bean.DataPackage3;
import com.norveto.zone.bean.FlightPara;
import com.norveto.zone.bean.HardWareVersion;
import com.norveto.zone.bean.MVLinkData;
import com.norveto.zone.bean.PTZData;
import com.norveto.zone.bean.SendSetPara;
import com.norveto.zone.bean.TaskCountData;
import com.norveto.zone.bean.TaskInfoData;
import com.norveto.zone.bean.TaskReturnInfo;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.fly.FlyCallback;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.ByteUtils;
import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class FlightControl {
    protected static final String CHARSET = "utf-8";

    protected static final String TAG = "FlightControl";

    /**
     * Set from the application context on the first getInstance call; MainThread uses it to build
     * WifiManageClass.
     */
    private static Context mContext;//上下文对象

    /**
     * Capacity of ReadBuf in bytes (4096). getInstance allocates ReadBuf once with this size, so
     * changing the value afterwards does not resize the buffer.
     */
    public static int MAXBUFLEN = 1024 * 4;

    public static final int SENDINTERVAL = 80;

    /**
     * HeartBeat skips a cycle when less than this many milliseconds have passed since
     * lastSendMsgTime, which every successful sendMessege or sendMessegeForBytes updates.
     */
    private static final int SENDDELAY = 100;

    /**
     * Minimum gap in milliseconds between two follow-me frames sent by HeartBeat.
     */
    private static final int FOLLOWMEDELAY = 200;

    private static final int HEARTBEATINTERVAL = 3000;

    /**
     * Collects received bytes across reads until whole frames are present; only the first iPos
     * bytes hold data.
     */
    public static byte[] ReadBuf;

    /**
     * Number of valid bytes at the front of ReadBuf; it is reset on overflow and reduced after
     * parsed frames are removed.
     */
    public static int iPos = 0;

    /**
     * Address and port that connectServer dials, with a 5 second connect timeout.
     */
    private static String host = AeeConstants.host("192.168.3.60");// 服务器ip

    private static int port = 7978;// here is your port number

    /**
     * Singleton created on the first getInstance call and returned by every later call.
     */
    private static FlightControl flightControl;

    /**
     * Static, so every instance posts to the same listeners; addHandler creates a
     * CopyOnWriteArrayList, so the for-each loops that post messages keep working while handlers
     * are added or removed.
     */
    private static List<Handler> handlers;

    /**
     * Loop condition of HeartBeat and ReceiveThread. It is volatile so that the false written by
     * DisConnectDrone on the connect thread reaches both loops; connectServer sets it back to true
     * before opening the new socket.
     */
    private volatile boolean isRun = false;

    /**
     * Set by sendMessegeForResult for the length of its wait; ReceiveThread sleeps instead of
     * reading while it is true.
     */
    protected boolean isPause = false;

    /**
     * Wi-Fi helper used by MainThread; rebuilt on the next pass if it is null.
     */
    private static WifiManageClass wfm;

    private long lastSendMsgTime = 0;// 上次发送消息时间，为下次发送消息提供时间控制

    /**
     * Replaced on each connectServer run and set to null by DisConnectDrone; HeartBeat and
     * SetControlMsg check that it is open and connected before writing.
     */
    private Socket socket;

    public int iCount = 0;

    public String ssid = "";

    public boolean bSsidChange = false;

    public String strIp = "";

    public boolean bDataRefresh = false;

    public boolean bRemoteControl = true;

    public int iSendCounter = 0;

    /**
     * Loop condition of the MainThread supervisor; volatile so a change from another thread ends
     * the loop.
     */
    public volatile boolean bMainRun = true;

    /**
     * bWifiConn and bNetworkConnect are refreshed together on each MainThread pass, and a false
     * value also clears the application's drone-connected flag.
     */
    public boolean bWifiConn = false;

    public boolean bNetworkConnect = false;

    /**
     * True while a connectServer thread is running; MainThread checks it so that it does not start
     * a second connect at the same time.
     */
    public boolean bConnected = false;

    /**
     * bRunSendThread and bRunReceiveThread stop MainThread from starting a second sender or
     * reader; the loops clear them on exit, and DisConnectDrone clears them as well.
     */
    public boolean bRunSendThread = false;

    public boolean bRunReceiveThread = false;

    private static InputStream input;

    public Socket socket1 = null;

    private long lStateWord;// 飞机状态码

    public int iorder = 0;

    public long dtBegin = 0;

    /**
     * Control frame that HeartBeat sends each cycle; it is built lazily by InitSendData, or from
     * another frame's content by SetPlaneData.
     */
    private AEEControlData controldata;

    public boolean bSendControl = false;

    /**
     * Set by MainThread when the SSID changes and cleared by HeartBeat after it copies
     * AeeApplication.bCOMP into controldata.
     */
    public boolean bCompChange = false;

    public int TypeId = 0;

    private static OutputStream output;

    public static OutputStream serverOutput;

    public static int count = 0;

    /**
     * ReceiveThread calls this for waypoint frames 0x27 and 0x28, so register it with
     * addFlyCallback before a waypoint transfer starts.
     */
    private FlyCallback flyCallback;

    /**
     * When true, sendMessegeForResult returns null at once without sending anything.
     */
    private boolean isStop;

    /**
     * Sets isRun to true, so the loops may run as soon as they are started.
     */
    public FlightControl() {
        isRun = true;
    }

    /**
     * A new non-null callback replaces the current one; a null argument is ignored and leaves the
     * current callback in place.
     */
    public void addFlyCallback(FlyCallback flyCallback) {
        if (flyCallback != null) {
            if (this.flyCallback != null)
                this.flyCallback = null;
            this.flyCallback = flyCallback;
        }
    }
    /**
     * When true, HeartBeat still sends camera time and camera-state requests but skips the control
     * and flight-data frames.
     */
    public void SetStop(boolean bStopSend) {
        this.bStopSend = bStopSend;
    }

    /**
     * 飞行状态
     */
    private boolean bFly = false;

    public boolean GetFly() {
        return bFly;
    }

    public void SetFly(boolean bFly) {
        this.bFly = bFly;
    }

    private boolean bRound = false;

    public boolean GetRound() {
        return bRound;
    }

    public void SetRound(boolean bRound) {
        this.bRound = bRound;
    }

    /**
     * Gates the control and flight-data sends in HeartBeat; follow-me frames are sent whatever its
     * value.
     */
    private boolean bsend = true;

    /**
     * Read-and-clear: it returns true once after ReceiveThread stores a flight data frame, and
     * false on later calls until the next such frame arrives.
     */
    public boolean GetRefresh() {
        boolean bReturn = bDataRefresh;
        bDataRefresh = false;
        return bReturn;
    }

    /**
     * Builds 19 bytes: the value 1500 is written as a 2-byte field at offsets 0, 2, 4 and 6, in
     * the byte order of ByteUtils.intToByte2Re, and bytes 8 to 18 are zero.
     */
    public byte[] getContentByte() {
        byte[] data = new byte[1 + 2 * 9];
        System.arraycopy(ByteUtils.intToByte2Re(1500), 0, data, 0, 2);
        System.arraycopy(ByteUtils.intToByte2Re(1500), 0, data, 2, 2);
        System.arraycopy(ByteUtils.intToByte2Re(1500), 0, data, 4, 2);
        System.arraycopy(ByteUtils.intToByte2Re(1500), 0, data, 6, 2);
        for (int i = 8; i < 19; i++) {
            data[i] = 0;
        }
        return data;
    }

    /**
     * Creates controldata with frame type TYPE[1] and the default content from getContentByte;
     * HeartBeat calls it whenever controldata is null.
     */
    public void InitSendData() {
        controldata = new AEEControlData(AEEControlData.TYPE[1], getContentByte());
        controldata.toNewSendBytes();
    }

    /**
     * Only the content of the given frame is taken. A new frame is still built with type TYPE[1],
     * and an existing frame keeps its own type.
     */
    public void SetPlaneData(AEEControlData controldata1) {
        if (controldata == null) {
            controldata = new AEEControlData(AEEControlData.TYPE[1], controldata1.getContentByte());

        } else
            controldata.setCmdContent(controldata1.getContentByte());
    }

    /**
     * On the first call it also allocates ReadBuf and stores the application context, so it must
     * run before ReceiveThread or MainThread touch either one.
     */
    public static FlightControl getInstance() {
        if (flightControl == null) {
            flightControl = new FlightControl();
            ReadBuf = new byte[MAXBUFLEN];
            flightControl.mContext = AeeApplication.getInstance().getAppContext();

        }
        return flightControl;
    }

    private String GetNetworkIp(int iValue) {
        if (iValue <= 0)
            return "0.0.0.0";
        StringBuilder strIP = new StringBuilder();
        strIP.append(iValue & 0xff);
        strIP.append(".");
        strIP.append((iValue >> 8) & 0xff);
        strIP.append(".");
        strIP.append((iValue >> 16) & 0xff);
        strIP.append(".");
        strIP.append((iValue >> 24) & 0xff);
        return strIP.toString();
    }


    /**
     * True in the receive and receive_send data modes; MainThread starts ReceiveThread only then.
     */
    public boolean isReceive() {
        if (AeeApplication.getInstance().datamode == AeeConstants.DataAction.receive)
            return true;
        if (AeeApplication.getInstance().datamode == AeeConstants.DataAction.receive_send)
            return true;

        return false;
    }

    /**
     * True in the send and receive_send data modes; MainThread starts HeartBeat only then.
     */
    public boolean isSend() {
        if (AeeApplication.getInstance().datamode == AeeConstants.DataAction.send)
            return true;
        if (AeeApplication.getInstance().datamode == AeeConstants.DataAction.receive_send)
            return true;
        return false;
    }

    /**
     * The synchronized keyword guards only the launch. Each call starts its own supervisor thread,
     * and that thread runs until bMainRun turns false.
     */
    public synchronized void MainThread() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                wfm = new WifiManageClass(mContext);
                String strSSID = "";
                long llastCheckupTime = 0;
                // Each pass checks Wi-Fi, reconnects if needed, posts the UI refresh, and starts
                // the sender and reader when they are missing, then sleeps 500 ms.
                while (bMainRun) {

                    try {
                        // If wfm.getIP throws, the pass counts as Wi-Fi lost: the connect time is
                        // reset, a reconnect is tried, and the loop waits 2 s before the next
                        // pass.
                        if (wfm == null)
                            wfm = new WifiManageClass(mContext);
                        wfm.getIP();
                    } catch (Exception ex) {
                        bWifiConn = false;
                        AeeApplication.getInstance().ConnectTime = 0;
                        connectServer();
                        try {
                            TimeUnit.MILLISECONDS.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    if (System.currentTimeMillis() - llastCheckupTime > 5 * 1000) {
                        llastCheckupTime = System.currentTimeMillis();
                    }

                    // Records this thread's id on every pass; it is reset to 0 once the loop ends.
                    AeeApplication.getInstance().iMainThreadId = Thread.currentThread().getId();

                    // 获取WIFI是否连接
                    if (wfm.getWifiStatus()) {
                        bWifiConn = true;
                        AeeApplication.getInstance().strSSID = wfm.getSSID();
                        // A change is recognised whenever the SSID differs. strSSID starts
                        // empty, so the first SSID seen always counts. bCompChange makes HeartBeat
                        // push the compass byte again.
                        if (strSSID != null && wfm.getSSID() != null
                                && !strSSID.equals(wfm.getSSID())) {
                            bCompChange = true;
                            strSSID = wfm.getSSID();
                            int iTypeID = AeeApplication.getInstance().GetConnectDevice(
                                    AeeApplication.getInstance().strSSID);
                            if (iTypeID > 0) {
                                AeeApplication.getInstance().iDeviceId = iTypeID;
                            }
                        }
                    } else {
                        bWifiConn = false;
                        AeeApplication.getInstance().ConnectTime = 0;
                    }

                    // Network state simply follows Wi-Fi; losing Wi-Fi also marks the drone as
                    // disconnected, so the steps below wait for a new connect.
                    if (bWifiConn)
                        bNetworkConnect = true;
                    else {
                        AeeApplication.getInstance().bConnectDrone = false;
                        bNetworkConnect = false;
                    }
                    // A connect starts only when Wi-Fi is up, no connect is already running, and
                    // the drone link is down; the 2 s sleep gives connectServer time to finish.
                    if (bNetworkConnect && !bConnected
                            && !AeeApplication.getInstance().bConnectDrone) {
                        connectServer();
                        try {
                            TimeUnit.MILLISECONDS.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A UI refresh is posted on every pass, whether or not the drone is connected.
                    sendNotification();

                    // Without a drone link no sender or reader is started; the loop goes back to
                    // the Wi-Fi check with no 500 ms sleep.
                    if (!AeeApplication.getInstance().bConnectDrone) {
                        continue;
                    }

                    // The flag is set before HeartBeat starts, so the next pass sees it at once;
                    // when the sender exits or DisConnectDrone runs, the flag clears and a later
                    // pass starts a fresh sender.
                    if (!bRunSendThread && isSend()) {
                        Logdb.v(TAG, "20161010---HeartBeat run");
                        bRunSendThread = true;

                        bSendControl = true;
                        HeartBeat();
                    }
                    if (!bRunReceiveThread && isReceive()) {
                        bRunReceiveThread = true;
                        // In receive-only mode bSendControl is cleared, even if a sender started
                        // earlier in another mode set it to true.
                        if (AeeApplication.getInstance().datamode == AeeConstants.DataAction.receive)
                            bSendControl = false;
                        ReceiveThread();
                        Logdb.v(TAG, "20160223---ReceiveThread run");
                    }
                    // This 500 ms sleep sets how fast the supervisor loop runs while the drone is
                    // connected.
                    try {
                        TimeUnit.MILLISECONDS.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                AeeApplication.getInstance().iMainThreadId = 0;
            }
        }).start();

    }

    /**
     * Runs on its own thread. It sets bConnected, closes the old link with DisConnectDrone (which
     * also sets isRun to false), then opens a new socket. bConnectDrone records whether the socket
     * ended up connected, and bSetTime is set so HeartBeat sends the camera time after any connect
     * attempt.
     */
    public void connectServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                bConnected = true;
                //断开已有连接
                DisConnectDrone();
                try {
                    // Pause of 200 ms between closing the old link and setting isRun back to true.
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // isRun is set back to true before the socket exists, so loops started later by
                // MainThread can run; they check the socket state themselves.
                isRun = true;
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(host, port), 5000);// 这里同样对应好ip地址及端口号
                    socket.setKeepAlive(true);// 此项必须设置为true,否则无法检测断线
                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                    AeeApplication.getInstance().ConnectTime = 0;
                    AeeApplication.getInstance().bGetPara = false;
                } catch (AssertionError e) {
                    e.printStackTrace();
                    AeeApplication.getInstance().bConnectDrone = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    AeeApplication.getInstance().bConnectDrone = false;
                }

                // Set whether or not the connect succeeded; HeartBeat acts on it only when a
                // camera is known and its loop is sending.
                bSetTime = true;
                // bConnectDrone is set from the socket's real state, whatever exception the
                // connect attempt may have thrown.
                if (socket != null && !socket.isClosed() && socket.isConnected()) {
                    AeeApplication.getInstance().bConnectDrone = true;
                } else {
                    AeeApplication.getInstance().bConnectDrone = false;
                }

                bConnected = false;
            }
        }).start();

    }

    /**
     * Changes the shared AeeApplication.ControlOther object in place, so later GetFlightData
     * frames carry the same fly and round settings. The returned frame asks for no response.
     */
    public byte[] SetRound(boolean bRound, boolean bFly) {
        SendSetPara psetpara = AeeApplication.getInstance().ControlOther;
        psetpara.SetFly(bFly);
        psetpara.SetRound(bRound);
        psetpara.SetContent();
        psetpara.setResponse(false);
        return psetpara.toSendBytes();
    }

    /**
     * Rebuilds the frame from the current ControlOther settings; HeartBeat sends it 10 ms after
     * each control frame.
     */
    public byte[] GetFlightData() {
        SendSetPara psetpara = AeeApplication.getInstance().ControlOther;
        psetpara.SetContent();
        return psetpara.toSendBytes();
    }

    /**
     * HeartBeat uses it only to log when the screen is locked; sending goes on regardless.
     */
    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) AeeApplication.getInstance().getApplicationContext().getSystemService(AeeApplication.getInstance().getApplicationContext().KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * 设置相机系统时间
     */
    private void SetTime() {
        Log.i("AEE", "istate 11 SetTime=");

        // The camera's date type is copied only after a camera-state frame has arrived (bUpdate);
        // before that the default date type is sent.
        CameraData cc = new CameraData();
        if (AeeApplication.getInstance().bUpdate) {
            cc.SetDateType(AeeApplication.getInstance().camState.GetDataType());
            Log.i("AEE", "istate 11 SetTime  111111111111=");

        } else
            cc.SetCameraTime();
        final byte[] msg = cc.toSendBytes();

        sendMessege(msg);
    }

    /**
     * Sends a camera-state request; the reply arrives in ReceiveThread as a TYPE[3] frame, which
     * fills camState.
     */
    private void GetCameraInfo() {
        CameraData cc = new CameraData();
        cc.GetCameraState();

        final byte[] msg = cc.toSendBytes();

        sendMessege(msg);

        Log.i("AEE",
                "istate 11 SetTime GetCameraInfo="
                        + Hex.printStringDivision(Hex.encodeHexStr(msg).toUpperCase(), 2));

        Logdb.v("test", "20161117- msg1 = " + Hex.printStringDivision(Hex.encodeHexStr(msg).toUpperCase(), 2));
    }

    /**
     * Used by HeartBeat while no heartbeat is present; it sends the current control frame only
     * when the socket is open and connected.
     */
    private void SetControlMsg() {
        byte[] msg = controldata.toSendBytes();
        if (socket != null && !socket.isClosed() && socket.isConnected()) {
            sendMessege(msg);
        }
    }

    /**
     * Time of the last follow-me frame, compared with FOLLOWMEDELAY.
     */
    private long FollowMeTime = 0;
    /**
     * Time of the last position record written by SaveFlyData(); 0 means none has been written
     * since start.
     */
    private long lLastSaveTime = 0;
    /**
     * Set by connectServer and cleared by HeartBeat after SetTime has been sent once.
     */
    private boolean bSetTime = false;
    /**
     * Set through SetStop; see there.
     */
    private boolean bStopSend = false;

    /**
     * 发送心跳包
     */
    private void HeartBeat() {

        // Runs the send loop until isRun turns false or more than 10 sends fail in a row. Each
        // pass with a heartbeat sleeps 100 ms, then in turn: skips if a frame went out in the last
        // 100 ms, sends the camera time once after a connect, sends a camera-state request once
        // per second for device id 2, and otherwise sends the control frame, the flight-data frame
        // and, if follow-me is enabled, a throttled follow-me frame.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int iNoHeartCount = 0;
                int iCounterSend = 0;
                long llastCameraInfoTime = 0;

                while (isRun) {
                    // Builds a default control frame on the first pass, or after controldata has
                    // been cleared.
                    if (controldata == null)
                        InitSendData();

                    // The flag is cleared before use, so an SSID change seen while this runs is
                    // picked up on the next pass.
                    if (bCompChange) {
                        bCompChange = false;
                        byte comps = AeeApplication.getInstance().bCOMP;
                        controldata.SetComp(comps);
                    }

                    // 没有心跳时，连续约2秒后补发一次控制数据
                    if (!AeeApplication.getInstance().isHeart) {
                        iNoHeartCount++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // Each pass without a heartbeat sleeps 100 ms. Passes 1 to 20 send
                        // nothing, and the 21st sends the control frame and resets the count, so a
                        // resend goes out about every 2.1 s.
                        if (iNoHeartCount <= 20) {
                            continue;
                        }
                        SetControlMsg();
                        iNoHeartCount = 0;
                        continue;
                    }
                    iNoHeartCount = 0;
                    try {
                        Thread.sleep(100);//10Hz
                        // Keeps frames at least SENDDELAY apart, counting frames sent by any
                        // method that updates lastSendMsgTime.
                        if (System.currentTimeMillis() - lastSendMsgTime < SENDDELAY)
                            continue;
                        Logdb.v(TAG, "20170427---send data!");
                        if (FlightControl.isScreenLocked()) {
                            Logdb.v(TAG, "20170427---screenlocked!");
                        }
                        // A pass that sends the camera time sends nothing else.
                        if (AeeApplication.getInstance().bHasCamera && bSetTime) {
                            SetTime();
                            bSetTime = false;
                            continue;
                        }
                        // With device id 2, one pass per second sends only the camera-state
                        // request and skips the control frame. With other device ids the timer
                        // still resets but nothing extra is sent.
                        if (System.currentTimeMillis() - llastCameraInfoTime > 1000) {
                            llastCameraInfoTime = System.currentTimeMillis();
                            if (AeeApplication.getInstance().iDeviceId == 2) {
                                GetCameraInfo();
                                continue;
                            }
                        }

                        if (bStopSend) {
                            Logdb.v(TAG, "20161010---send stop!");
                            continue;
                        }

                        byte[] msg = controldata.toSendBytes();

                        if (socket != null && !socket.isClosed() && socket.isConnected()) {
                            if (bsend) {
                                // A failed control send throws, so the catch below counts it as a
                                // failure and marks the drone as disconnected.
                                if (!sendMessege(msg))
                                    throw new IOException("send failed");
                                // The flight-data frame follows 10 ms after the control frame; its
                                // own send result is ignored.
                                Thread.sleep(10);
                                byte[] FlightConrtol = GetFlightData();
                                sendMessege(FlightConrtol);
                            }

                            // 上报跟随数据发送
                            if (AeeApplication.getInstance().bEnableFollowMe) {
                                Thread.sleep(20);
                                // Follow-me frames go out at most every 200 ms, although this
                                // check runs on each send pass.
                                if (System.currentTimeMillis() - FollowMeTime >= FOLLOWMEDELAY) {
                                    FollowMeTime = System.currentTimeMillis();
                                    byte[] fml = AeeApplication.getInstance().fmpara.toSendBytes();
                                    sendMessege(fml);
                                }
                            }

                            // A successful pass resets the failure count. iSendCounter counts from
                            // 0 to 100001 and then wraps to 0.
                            iCounterSend = 0;
                            if (iSendCounter > 100000)
                                iSendCounter = 0;
                            else
                                iSendCounter++;
                        } else {
                            Logdb.v(TAG, "20161010---socket send error");
                            AeeApplication.getInstance().bConnectDrone = false;
                            iCounterSend++;
                        }
                    } catch (Exception e) {
                        AeeApplication.getInstance().bConnectDrone = false;
                        iCounterSend++;
                        e.printStackTrace();
                        Logdb.v(TAG, "20161010---socket try send error=" + e.getMessage());
                    }
                    // Only more than 10 failures in a row end the loop; a false bConnectDrone
                    // alone does not, so the sender keeps retrying until the 11th failure or until
                    // isRun turns false.
                    if (iCounterSend > 10 || !AeeApplication.getInstance().bConnectDrone)
                    {

                        if (iCounterSend > 10) {

                            AeeApplication.getInstance().bConnectDrone = false;
                            iSendCounter = 0;
                            break;
                        }
                    }
                }
                // On exit the counter resets and bRunSendThread clears, so MainThread may start a
                // new sender.
                iSendCounter = 0;
                bRunSendThread = false;
            }
        }).start();
    }

    /**
     * Last waypoint sequence number accepted; it starts at -1 so that sequence 0 is accepted
     * first.
     */
    private int seqCounter = -1;

    /**
     * 存储文本记录
     */
    private void SaveFlyData(byte[] flydata) {
        // Appends raw bytes to a file named after the current SSID under AEE_GALLERY_TEMP; it does
        // nothing except log when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String ppath = AeeConstants.AEE_GALLERY_TEMP + File.separator;
                String fname = ppath + AeeApplication.getInstance().strSSID;
                File paths = new File(ppath);
                File fes = new File(fname);
                if (!paths.exists()) {
                    Log.d("TestFile", "Create the path:" + ppath);
                    // mkdir creates only the last directory level, so the parent path must already
                    // exist.
                    paths.mkdir();
                }
                if (!fes.exists()) {
                    Log.d("TestFile", "Create the file:" + fname);
                    fes.createNewFile();
                }
                // Opened in append mode, so each record is added after the earlier ones.
                FileOutputStream fos = new FileOutputStream(fes, true);
                try {
                    fos.write(flydata);
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                Log.e("TestFile", "Error on writeFilToSD.");
                e.printStackTrace();
            }
        } else {
            Log.d("TestFile",
                    "SD card is not avaiable/writeable right now.");
        }
    }

    /**
     * 保存控制内容
     */
    public String strLine = "";

    /**
     * Writes strLine on a new thread. The field is read when that thread runs, so a change made
     * right after this call may be the one that gets saved.
     */
    public void SaveDataToFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WriteLine(strLine);
            }
        }).start();
    }

    /**
     * Appends the text plus a newline to Receive.txt in the AEE folder under
     * AppUtil.getFilePath(), encoded with the platform default charset.
     */
    private void WriteLine(String flydata) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String fileName = "Receive.txt";
            try {
                String ppath = AppUtil.getFilePath() + "/" + "AEE";
                File paths = new File(ppath);
                File fes = new File(ppath + "/" + fileName);
                if (!paths.exists()) {
                    Log.d("TestFile", "Create the path:" + ppath);
                    paths.mkdir();
                }
                if (!fes.exists()) {
                    Log.d("TestFile", "Create the file:" + fileName);
                    fes.createNewFile();
                }
                String body = flydata + "\n";
                FileOutputStream fos = new FileOutputStream(fes, true);
                try {
                    fos.write(body.getBytes());
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                Logdb.v("TestFile", "20161114-------Error on writeFilToSD.");
                e.printStackTrace();
            }
        } else {
            Log.d("TestFile",
                    "SD card is not avaiable/writeable right now.");
        }
    }

    /**
     * Formats a signed duration as h:mm:ss, or as m:ss when under an hour. For example 3,725,000
     * ms gives 3725 s, which is hour 1, minute 2, second 5, so "1:02:05"; and -65,000 ms gives
     * "-1:05". Minutes are zero-padded only when an hour part is shown.
     */
    public static String millisToString(long millis) {
        int flag = 0; //0=positive, 1=negative
        if (millis < 0) {
            flag = 1;
        }

        long absLong = Math.abs(millis);

        int second = (int) ((absLong / (1000)) % 60);
        int minute = (int) (((absLong / (1000)) / 60) % 60);
        long hour = (((absLong / (1000)) / 60) / 60);

        // Locale.US makes the "00" pattern print ASCII digits whatever the device locale.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");

        String sign = (flag == 0 ? "" : "-");
        String buff;
        if (hour > 0)
            buff = sign + (int) hour + ":" + format.format(minute) + ":" + format.format(second);
        else
            buff = sign + minute + ":" + format.format(second);

        return buff;
    }


    /**
     * Reader loop: it moves available bytes into ReadBuf, parses whole frames with MVLinkData,
     * dispatches on cmdType into AeeApplication state and callbacks, and keeps any partial frame
     * for the next read. It exits when isRun turns false or when the drone link is down.
     */
    private void ReceiveThread() {
        new Thread() {
            public void run() {
                // Takes the socket's stream if input has been closed or never set; this needs a
                // live socket.
                if (input == null)
                    try {
                        input = socket.getInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                long llastCheckupTime = 0;
                while (isRun) {
                    try {
                        // Polled once per second, so reading may resume up to a second after
                        // sendMessegeForResult clears isPause.
                        if (isPause) {
                            // 等待应答期间暂停接收
                            Thread.sleep(1000);
                            Logdb.v(TAG, "20160223---ReceiveThread()--isPause="
                                    + Thread.currentThread().getId());
                            continue;
                        }
                        if (System.currentTimeMillis() - llastCheckupTime > 2000) {
                            llastCheckupTime = System.currentTimeMillis();
                        }


                        // Exits and clears its own flag, so MainThread can start a fresh reader
                        // after the next connect.
                        if (!AeeApplication.getInstance().bConnectDrone) {
                            // 没有连接就不执行接收
                            bRunReceiveThread = false;
                            break;
                        }
                        // Reads exactly the bytes already available, so this read does not wait
                        // for more data.
                        int iAvailableLen = input.available();

                        byte[] bytes = new byte[iAvailableLen];
                        int iReadLen = 0;
                        while (iReadLen < iAvailableLen) {
                            int iReadOne = input.read(bytes, iReadLen, iAvailableLen - iReadLen);
                            iReadLen += iReadOne;
                        }

                        if (iAvailableLen > 0) {
                            AeeApplication.getInstance().lRecentRev = System.currentTimeMillis();
                            // Bytes are appended only if the total stays below MAXBUFLEN. For
                            // example, iPos 4000 plus 100 new bytes reaches 4100, so the buffered
                            // bytes are dropped, the 100 new bytes go to the front and iPos
                            // becomes 100. A single read over 4096 bytes keeps only its first
                            // 4096.
                            if (iPos + iAvailableLen < MAXBUFLEN) {
                                System.arraycopy(bytes, 0, ReadBuf, iPos, iAvailableLen);
                                iPos += iAvailableLen;
                            } else {
                                iPos = 0;
                                int iCopy = iAvailableLen > MAXBUFLEN ? MAXBUFLEN : iAvailableLen;
                                System.arraycopy(bytes, 0, ReadBuf, iPos, iCopy);
                                iPos = iCopy;
                            }

                            // A positive result means at least one whole frame is in the buffer.
                            int iValidPos = CheckDataEx(ReadBuf, iPos);
                            if (iValidPos > 0) {
                                // 连接成功
                                AeeApplication.getInstance().ConnectTime = System
                                        .currentTimeMillis();
                                // The whole accumulated buffer is handed to the parser. A partial
                                // frame trailing the complete ones is kept for the next read.
                                byte[] msg = new byte[iPos];
                                for (int i = 0; i < iPos; i++)
                                    msg[i] = ReadBuf[i];

                                // Splits the copy into frames; each frame's cmdType selects the
                                // branch below.
                                List<MVLinkData> lstMvLinkData = MVLinkData
                                        .GetListData(msg);
                                if (lstMvLinkData.size() > 0)
                                    for (MVLinkData newdata1 : lstMvLinkData) {
                                        int cmdType = newdata1.cmdType;

                                        // Flight data frame: it stores the latest package, updates
                                        // drone state and the battery value, and raises the
                                        // refresh flags read by GetRefresh and the UI.
                                        if (MVLinkData.TYPE[0] == cmdType) {
                                            AeeApplication.getInstance().RecentData = DataPackage3
                                                    .GetDataPackage(newdata1);
                                            AeeApplication.getInstance().SetDroneState(
                                                    AeeApplication.getInstance().RecentData);
                                            AeeApplication.getInstance().iBatteryPercent = AeeApplication
                                                    .getInstance().RecentData.getVoltage();
                                            bDataRefresh = true;
                                            AeeApplication.getInstance().bNeedRefresh = true;
                                            AeeApplication.getInstance().bReceiveFlightData = true;
                                            // After a camera-state frame has set needCRC,
                                            // SetDroneState runs a second time on the same
                                            // package.
                                            if (AeeApplication.getInstance().needCRC)
                                                AeeApplication.getInstance().SetDroneState(
                                                        AeeApplication.getInstance().RecentData);
                                            // 保存航点数据
                                            if (AeeApplication.getInstance().bStartSaveRecord) {
                                                SaveFlyData();
                                            }

                                        } else if (MVLinkData.TYPE[1] == cmdType) {
                                            // mvlink command ack,do nothing
                                        } else if (MVLinkData.TYPE[2] == cmdType) {
                                            AeeApplication.getInstance().biData = BattaryData
                                                    .GetBattaryData(newdata1);
                                        } else if (MVLinkData.TYPE[3] == cmdType) {
                                            Log.i("AEE", "arymsg  154 bHasCamera type=" + cmdType);
                                            AeeApplication.getInstance().bHasCamera = true;

                                            // Camera-state frame: it records camera presence and
                                            // settings, sets bUpdate so that SetTime sends the
                                            // camera's own date type, and posts camState to the
                                            // handlers.
                                            AeeApplication.getInstance().camState = CameraState.GetCameraState(newdata1);
                                            AeeApplication.getInstance().camState.GetFov();
                                            int t1 = AeeApplication.getInstance().camState.GetVideoResolution();
                                            AeeApplication.getInstance().iCameraVidoSize = t1;
                                            int t2 = AeeApplication.getInstance().camState.GetTVMode();
                                            AeeApplication.getInstance().iCameraMode = t2;

                                            AeeApplication.getInstance().iCardState = AeeApplication
                                                    .getInstance().camState.GetCardState();
                                            AeeApplication.getInstance().appStatus = AeeApplication
                                                    .getInstance().camState.GetDVStation();
                                            AeeApplication.getInstance().needCRC = true;
                                            AeeApplication.getInstance().bCameraStateRefreshed = true;
                                            AeeApplication.getInstance().bUpdate = true;
                                            AeeApplication.getInstance().iPhotoCaptureMode = AeeApplication.getInstance().camState.GetPhotoCaptureMode();
                                            AeeApplication.getInstance().videoRecordTime = AeeApplication.getInstance().camState.GetVideoRecordTime();

                                            sendFlyMsg(36866, AeeApplication.getInstance().camState);

                                        } else if (MVLinkData.TYPE[4] == cmdType) {
                                            // Parameter frame: the value is stored in
                                            // FlightSettings under the parameter's name, so a
                                            // repeated name overwrites the earlier value.
                                            FlightPara csp = FlightPara.GetFlightData(newdata1);
                                            csp.GetFightPara();
                                            sendFlyMsg(36865, csp);
                                            Log.i("AEE", "FLOW_ENABLE =" + csp.GetFightParaStr() + "//" + csp.GetFightParaValue());

                                            AeeApplication.getInstance().FlightSettings.put(csp.GetFightParaStr(), String.valueOf(csp.GetFightParaValue()));
                                            AeeApplication.getInstance().bFlightParaRev = true;
                                        } else if (MVLinkData.TYPE[5] == cmdType) {
                                            // A gimbal frame also marks a camera as present.
                                            AeeApplication.getInstance().ptzdata = PTZData
                                                    .GetPTZData(newdata1);
                                            AeeApplication.getInstance().bHasCamera = true;
                                        } else if (cmdType == 0x27) {    //39
                                            // Waypoint download frame: each new sequence is
                                            // appended to lstTaskInfo and reported through
                                            // flyCallback.dloadWayP.
                                            TaskInfoData lat = new TaskInfoData();
                                            lat = TaskInfoData.GetTaskInfo(newdata1);
                                            int iseq = lat.GetSeqNum();
                                            double dLat = lat.GetLat();
                                            double dLng = lat.GetLng();
                                            // Sequence 0 starts a new download, so the previous
                                            // list is emptied first, unless it repeats the last
                                            // sequence accepted.
                                            if (iseq == 0 && seqCounter != 0)
                                                AeeApplication.getInstance().lstTaskInfo.clear();
                                            int iNewSeq = lat.GetSeqNum();
                                            // Only a sequence that differs from the last one is
                                            // kept. For example, sequences 0, 1, 1, 2 add three
                                            // entries and call dloadWayP three times.
                                            if (seqCounter != iNewSeq) {
                                                seqCounter = iNewSeq;
                                                AeeApplication.getInstance().lstTaskInfo.add(lat);
                                                flyCallback.dloadWayP(iNewSeq);
                                            }
                                        } else if (cmdType == 0x28) { //40
                                            // Upload acknowledgement: the first content byte is
                                            // passed to uploadWayP.
                                            AeeApplication.getInstance().bTaskReturn = true;
                                            flyCallback.uploadWayP(newdata1.cmdContent[0]);
                                            Log.i("AEE", "iCurSeq type == 40=" + newdata1.cmdContent[0] + "//" + newdata1.cmdContent[1]);
                                        } else if (cmdType == 0x2a) {//42
                                            Logdb.v("test", "20161013--get  tseq="
                                                    + Hex.printStringDivision(
                                                    Hex.encodeHexStr(msg).toUpperCase(), 2));
                                        } else if (cmdType == 0x2c) {//44
                                            // Stores the waypoint count reported by the drone.
                                            TaskCountData dd = TaskCountData.GetTaskNum(newdata1);
                                            AeeApplication.getInstance().iTaskCount = dd.GetTaskNum();
                                        } else if (cmdType == 0x2f) {//47
                                            byte[] dsend = newdata1.toSendBytes();
                                            TaskReturnInfo gv = TaskReturnInfo.GetTaskReturnInfo(newdata1);
                                            // A result of 0 sets the success flag and any other
                                            // result sets the failure flag; neither flag is
                                            // cleared here.
                                            if (gv.GetResult() == 0)
                                                AeeApplication.getInstance().bSetWayPoint = true;
                                            else AeeApplication.getInstance().bSetWayPointFaile = true;

                                        }else if (cmdType == 0x94){//148
                                            // Stores the drone's version string from a 0x94 frame.
                                            HardWareVersion ver = HardWareVersion.GetVersonFrom(newdata1);
                                            AeeApplication.getInstance().strDroneVer = ver.GetVersionStr();
                                            Logdb.v("test","20170420   version="+ver.GetVersionStr());
                                        }
                                    }

                                // GetRestPos gives the index where unconsumed bytes start, and
                                // those bytes move to the front. For example, iPos 50 and iRest 40
                                // leave iPos 10, with bytes 40 to 49 copied to positions 0 to 9.
                                int iRest = MVLinkData.GetRestPos(ReadBuf, iPos);
                                iPos -= iRest;
                                System.arraycopy(ReadBuf, iRest, ReadBuf, 0, iPos);
                            } else {
                                // 没有完整数据包
                                byte[] msg = new byte[iPos];
                                for (int i = 0; i < iPos; i++)
                                    msg[i] = ReadBuf[i];
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logdb.v(TAG, "20160223---ReceiveThread() error="
                                + Thread.currentThread().getId());

                    } catch (Exception e) {
                        e.printStackTrace();
                        Logdb.v(TAG, "20160223---ReceiveThread() error1=" + e.getMessage());
                    }
                }
                // Also reached when isRun turns false, so MainThread can start a new reader.
                bRunReceiveThread = false;
            }
        }.start();
    }


    /**
     * 刷新用户界面
     */
    private void sendNotification() {
        // Called on every MainThread pass; it posts a message with no data to all handlers.
        sendNotificationMsg(32778, null);
    }

    /**
     * Records the current position at most once a second while record saving is on. Each line is a
     * yyyy-MM-dd HH:mm:ss timestamp followed directly by "LATLONG:lat,lng" with no space, and the
     * same point is also passed to SaveLatLong.
     */
    private void SaveFlyData() {
        long llastSaveTime = System.currentTimeMillis();
        if ((lLastSaveTime == 0 || llastSaveTime - lLastSaveTime > 1000) && AeeApplication.getInstance().bStartSaveRecord) {
            try {
                long llLastSaveTime = System.currentTimeMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String saveDate = sdf.format(new Date(llLastSaveTime));

                double dLat = AeeApplication.getInstance().RecentData.getLat();
                double dLng = AeeApplication.getInstance().RecentData.getLng();
                String strData = saveDate + "LATLONG:" + dLat + "," + dLng + "\n";
                SaveFlyData(strData.getBytes());

                AeeApplication.getInstance().SaveLatLong(dLat, dLng);


                // Updated only after the write and SaveLatLong return, so after an exception the
                // next flight data frame tries again.
                lLastSaveTime = llastSaveTime;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Sends a new Message to each non-null handler; all handlers receive the same data object.
     */
    private void sendFlyMsg(int what, Object data) {
        for (Handler handler : handlers) {
            if (handler != null) {
                Message msg = new Message();
                msg.what = what;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 往用户空间发送消息来刷新用户空间
     */
    private void sendNotificationMsg(int what, Object data) {
        // Returns quietly when no handler has been registered yet.
        if (handlers == null) {
            return;
        }
        try {
            for (Handler handler : handlers) {
                if (handler != null) {
                    // obtainMessage takes a message from the handler's pool instead of allocating
                    // a new one.
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int FoundFirst(byte[] byData, int byDataLen) {
        byte byHead = (byte) AeeConstants.AEE_HEAD;
        int n = 0;
        boolean bFound = false;

        while (!bFound && n < byDataLen) {
            if (byData[n] == byHead) {
                bFound = true;
                break;
            }
            n++;
        }

        if (bFound) {
            return n;
        }
        return -1;
    }

    /**
     * Scans for header bytes and returns up to 10 slots, each holding the index just after a
     * header whose declared frame fits in byDataLen. Fit means (byData[i + 1] & 0xff) + 8 + i <= byDataLen.
     * For example, a header at 3 with length byte 12 needs at least 23 bytes and stores 4. Stored
     * values are always at least 1, so 0 marks an empty slot.
     */
    private int[] FoundAllHead(byte[] byData, int byDataLen) {
        // Ten fixed slots; since every stored value is an index plus one, zero means an empty
        // slot.
        int[] iResult = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        final byte byHead = (byte) (AeeConstants.AEE_HEAD);
        int pos = 0;
        for (int i = 0; i < byDataLen; i++) {
            if (byData[i] == byHead && pos < 10) {
                // A header in the last byte has no length byte after it, so the scan stops there.
                if (i + 1 >= byDataLen) {
                    return iResult;
                }

                if ((byData[i + 1] & 0xff) + 8 + i <= byDataLen) {
                    iResult[pos] = i + 1;
                    pos++;
                }
            } else {
                // Once ten frames are found, the scan stops at the next non-header byte.
                if (pos >= 10) {
                    return iResult;
                }
            }
        }

        return iResult;
    }

    /**
     * 检查是否有完整的数据包
     *
     * @param byData
     * @param byDataLen
     * @return 第一个完整数据包包头之后的位置，没有则返回-1
     */
    private int CheckDataEx(byte[] byData, int byDataLen) {
        // Slots fill in order, so the first nonzero slot is the earliest complete frame. For
        // example, 13 bytes with a header at 0 and length byte 5 pass the test 5 + 8 + 0 <= 13,
        // and the result is 1; with no complete frame the result is -1.
        int iStartPos = -1;

        int[] iResult = FoundAllHead(byData, byDataLen);
        for (int i = 0; i < iResult.length; i++) {
            if (iResult[i] > 0) {
                iStartPos = iResult[i];
                break;
            }
        }

        return iStartPos;
    }


    private boolean CheckDataValid(byte[] byData, int byDataLen) {
        int iStartPos = FoundFirst(byData, byDataLen);
        if (iStartPos >= 0) {
            int iOnePackLen = byData[iStartPos + 1] + 8;
            if (byDataLen >= iOnePackLen && iOnePackLen > 7) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 手机端发给地面站数据
     *
     * @param msg
     */
    synchronized boolean sendMessege(byte[] msg) {
        // Synchronized on this instance, as are sendMessegeForBytes and sendMessegeForResult, so
        // frames from different threads do not interleave, and no frame is sent while
        // sendMessegeForResult waits for its reply. Any exception, such as having no output
        // stream, gives false.
        boolean bSendOK = false;
        try {
            if (output == null && socket != null)
                output = socket.getOutputStream();
            Logdb.d(TAG, "20160908---发送1--->"
                    + Hex.printStringDivision(Hex.encodeHexStr(msg).toUpperCase(),
                    2));
            output.write(msg);
            output.flush();

            // Posts the sent bytes to the handlers, and updates the send time used by HeartBeat's
            // spacing check, only after a flush that succeeded.
            sendNotificationMsg(32794, msg);
            lastSendMsgTime = System.currentTimeMillis();
            bSendOK = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bSendOK;
    }

    /**
     * Same write as sendMessege, with no handler notification; a failure is logged with its
     * message and returns false.
     */
    synchronized boolean sendMessegeForBytes(byte[] msg) {
        boolean bSendOK = false;
        try {
            if (output == null && socket != null)
                output = socket.getOutputStream();
            Logdb.v("FlightControl", "20161027--发送2--->"
                    + Hex.printStringDivision(Hex.encodeHexStr(msg).toUpperCase(),
                    2));

            Log.i("AEE", "istate 11 sendMessegeForBytes="
                    + Hex.printStringDivision(Hex.encodeHexStr(msg).toUpperCase(),
                    2));

            output.write(msg);
            output.flush();
            lastSendMsgTime = System.currentTimeMillis();
            bSendOK = true;
        } catch (Exception ex) {
            Logdb.v("FlightControl", "20161027--发送错误！" + ex.getMessage());
        }
        return bSendOK;
    }


    /**
     * Sets isPause, sends the frame, then polls the input until some bytes arrive or more than
     * recivetimeout milliseconds pass. The result is the first chunk read, which may hold part of
     * a frame or several frames, or null on timeout, on isStop, or on error. An exception also
     * marks the drone as disconnected.
     */
    public synchronized byte[] sendMessegeForResult(byte[] msg, long recivetimeout) {
        byte[] result = null;
        // Returns before isPause is touched, so the reader is not paused.
        if (isStop) return result;
        isPause = true;
        try {
            sendMessegeForBytes(msg);

            if (input == null)
                input = socket.getInputStream();
            Logdb.d(TAG, "接收数据等待....");
            long localstartrevtime = System.currentTimeMillis();
            // With a timeout of 500, the loop ends at the first check made after 500 ms have
            // passed.
            while (true) {
                if (System.currentTimeMillis() - localstartrevtime > recivetimeout) {
                    Logdb.d(TAG, "超时等待-------");
                    break;
                }

                // Only bytes already available are read, so the wait is governed by the timeout
                // check, not by a blocking read.
                int iAvailableLen = input.available();
                byte[] bytes = new byte[iAvailableLen];
                int iReadLen = 0;
                while (iReadLen < iAvailableLen) {
                    int iReadOne = input.read(bytes, iReadLen, iAvailableLen - iReadLen);
                    iReadLen += iReadOne;
                }
                // The loop polls again at once, with no sleep, until data or the timeout.
                if (iAvailableLen == 0)
                    continue;

                Logdb.d("send_ptz", "接收数据："
                        + Hex.printStringDivision(Hex.encodeHexStr(bytes).toUpperCase(), 2));
                result = bytes;
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AeeApplication.getInstance().bConnectDrone = false;
        }
        // Reached after both success and exception, so ReceiveThread always resumes.
        isPause = false;
        return result;

    }



    /**
     * Reads and discards whatever bytes are already waiting on the shared input stream; nothing is
     * parsed, and a failure is only logged.
     */
    public static void clearBeforeInput() {
        try {
            if (input != null && input.available() > 0) {
                int iAvailableLen = input.available();
                if (iAvailableLen > 0) {
                    byte[] bytes = new byte[iAvailableLen];
                    int iReadLen = 0;
                    while (iReadLen < iAvailableLen) {
                        int iReadOne = input.read(bytes, iReadLen, iAvailableLen - iReadLen);
                        iReadLen += iReadOne;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets isRun to false so HeartBeat and ReceiveThread leave their loops at their next check,
     * clears the connection flags, then closes input, output and socket in turn. Each close has
     * its own try, so one failure does not stop the others.
     */
    void DisConnectDrone() {
        isRun = false;
        AeeApplication.getInstance().bConnectDrone = false;
        AeeApplication.getInstance().bReceiveFlightData = false;
        AeeApplication.getInstance().bUpdate = false;
        iSendCounter = 0;
        bRunSendThread = false;
        bRunReceiveThread = false;
        try {
            if (input != null) {
                input.close();
                input = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until setHandlers or addHandler has been called.
     */
    public List<Handler> getHandlers() {
        return handlers;
    }

    /**
     * Replaces the static list for every instance; the caller's list object is used as it is.
     */
    public void setHandlers(List<Handler> handlers) {
        FlightControl.handlers = handlers;
    }

    /**
     * Creates the list on first use; null and duplicate handlers are ignored.
     */
    public void addHandler(Handler handler) {
        if (handlers == null) {
            handlers = new CopyOnWriteArrayList<Handler>();
        }
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Needs the list to exist, so addHandler or setHandlers must have been called first.
     */
    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }


}
