/*
 * Keeps one TCP link to the device over Wi-Fi and moves control frames and telemetry across it.
 * MainThread polls Wi-Fi every half second and calls connectServer when the link is down. Once
 * AeeApplication reports the device connected, it starts the HeartBeat send loop and the
 * ReceiveThread loop, each as allowed by the data mode. The send loop writes the control frame,
 * the flight-data request and optional camera or follow-me frames. The receive loop gathers bytes
 * in the static ReadBuf, splits them into MVLinkData frames, stores results in AeeApplication and
 * posts Message objects to every registered Handler. The socket, the static streams, isRun and the
 * application's bConnectDrone flag are the shared state, and getInstance must run before
 * MainThread because it sets the context.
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Every send goes through the synchronized send methods, so frames from the heartbeat loop and
 * from callers on other threads do not interleave on the shared output stream.
 */
public class FlightControlTEM {
    protected static final String CHARSET = "utf-8";
    protected static final String TAG = "FlightControl";
    private static WifiManageClass wfm;
    /**
     * This is the loop condition for both the heartbeat and receive threads. DisConnectDrone
     * clears it, and connectServer sets it again before it opens a new socket.
     */
    private volatile boolean isRun = false;
    /**
     * sendMessegeForResult sets this so the receive loop sleeps rather than taking the reply bytes
     * that the request is waiting for.
     */
    protected boolean isPause = false;
    /**
     * When true, sendMessegeForResult returns null without writing anything.
     */
    private boolean isStop;
    private long lStateWord;
    /**
     * Each successful write updates this. The heartbeat skips a cycle if any write, from any
     * thread, happened within the last send delay.
     */
    private long lastSendMsgTime = 0;
    public int iCount = 0;
    public String ssid = "";
    public boolean bSsidChange = false;
    public String strIp = "";
    /**
     * The receive thread sets this on each flight-data frame, and GetRefresh reads and clears it.
     */
    public boolean bDataRefresh = false;
    public boolean bRemoteControl = true;
    public int iSendCounter = 0;
    /**
     * This is the loop condition of the MainThread worker. Clearing it ends the worker after its
     * current pass.
     */
    public volatile boolean bMainRun = true;
    public boolean bWifiConn = false;
    public boolean bNetworkConnect = false;
    /**
     * This stays true while a connectServer thread is running, so MainThread does not start a
     * second attempt during that time.
     */
    public boolean bConnected = false;
    /**
     * Each of these two flags stops MainThread from starting a second loop of the same kind. Each
     * loop clears its flag when it exits, so the next pass can restart it.
     */
    public boolean bRunSendThread = false;
    public boolean bRunReceiveThread = false;
    public Socket socket1 = null;
    public int iorder = 0;
    public long dtBegin = 0;
    public boolean bSendControl = false;
    private boolean bFly = false;
    /**
     * MainThread sets this when the SSID changes. The heartbeat clears it and writes the
     * application's comp byte into the control frame.
     */
    public boolean bCompChange = false;
    public int TypeId = 0;
    private boolean bRound = false;
    private boolean bsend = true;
    /**
     * This holds the time of the last follow-me frame and limits follow-me sends to one per
     * FOLLOWMEDELAY.
     */
    private long FollowMeTime = 0;
    /**
     * This holds the time of the last saved position. Zero means nothing has been saved yet, so
     * the first fix is written at once.
     */
    private long lLastSaveTime = 0;
    /**
     * connectServer sets this after each attempt. The heartbeat then sends the camera time once,
     * if a camera has been reported.
     */
    private boolean bSetTime = false;
    /**
     * While true, the heartbeat keeps running but sends no control or flight-data frames.
     */
    private boolean bStopSend = false;
    public String strLine = "";
    /**
     * This holds the sequence number of the last task-info frame kept. It starts at -1 so the
     * first frame is accepted even when its number is 0.
     */
    private int seqCounter = -1;

    /**
     * The list is static, so every instance shares it. addHandler creates it on first use.
     */
    private static List<Handler> handlers;
    private static FlightControl flightControl;
    private static Context mContext;
    private static String host = "192.168.3.60";
    private static int port = 7978;
    private Socket socket;
    private AEEControlData controldata;
    /**
     * The static streams are shared by the receive loop, the send methods and clearBeforeInput.
     * DisConnectDrone closes each one and sets it to null.
     */
    private static InputStream input;
    private static OutputStream output;
    public static OutputStream serverOutput;
    private static final int HEARTBEATINTERVAL = 3000;//心跳间隔
    public static final int SENDINTERVAL = 80;
    private static final int SENDDELAY= 100;//控制命令发送间隔
    private static final int FOLLOWMEDELAY= 200;//跟随数据发送间隔
    /**
     * This buffer gathers received bytes across reads until a complete frame is present.
     * getInstance allocates it, and iPos counts the valid bytes from index 0.
     */
    public static byte[] ReadBuf;
    public static int iPos = 0, count = 0;
    public static int MAXBUFLEN = 1024 * 4;

    /**
     * isRun starts true, so loops started before any connect attempt will run.
     */
    public FlightControlTEM() {
        isRun = true;
    }

    public void SetStop(boolean bvalue)
    {
        bStopSend = bvalue;
    }

    public boolean GetFly()
    {
        return bFly;
    }

    public void SetFly(boolean bvalue)
    {
        bFly = bvalue;
    }

    public boolean GetRound()
    {
        return bRound;
    }

    public void SetRound(boolean bvalue)
    {
        bRound = bvalue;
    }


    /**
     * This reads and clears the flag in one call, so each flight-data update is reported to only
     * one caller.
     */
    public boolean GetRefresh()
    {
        boolean bret = bDataRefresh;
        bDataRefresh = false;
        return bret;
    }

    public byte[] getContentByte() {
        // 控制数据：4个2字节通道(中值1500)，后跟10字节预留
        byte[] bydata = new byte[18];
        byte[] bytemp = null;
        // Each of the four channels is written as two bytes by ByteUtils.intToByte2Re, at offsets
        // 0, 2, 4 and 6.
        bytemp = ByteUtils.intToByte2Re(1500);
        System.arraycopy(bytemp, 0, bydata, 0, 2);
        bytemp = ByteUtils.intToByte2Re(1500);
        System.arraycopy(bytemp, 0, bydata, 2, 2);
        bytemp = ByteUtils.intToByte2Re(1500);
        System.arraycopy(bytemp, 0, bydata, 4, 2);
        bytemp = ByteUtils.intToByte2Re(1500);
        System.arraycopy(bytemp, 0, bydata, 6, 2);
        //预留10字节
        for (int i = 8; i < 18; i++) {
            bydata[i] = 0;
        }
        return bydata;
    }


    /**
     * This builds the default control frame and encodes it once. The heartbeat calls it whenever
     * controldata is still null.
     */
    public void InitSendData() {
        controldata = new AEEControlData(AEEControlData.TYPE[1], getContentByte());
        controldata.toNewSendBytes();
    }

    /**
     * When a frame already exists, only its content is replaced, so the same object is kept for
     * the heartbeat that reads it.
     */
    public void SetPlaneData(AEEControlData data)
    {
        if (controldata == null) {
            controldata = new AEEControlData(AEEControlData.TYPE[1], data.getContentByte());
        } else {
            controldata.setCmdContent(data.getContentByte());
        }
    }
    /**
     * The shared FlightControl is created lazily on first call. The same step allocates the
     * receive buffer and caches the application context that MainThread passes to the Wi-Fi
     * manager.
     */
    public static FlightControl getInstance() {
        if (flightControl == null) {
            flightControl = new FlightControl();
            ReadBuf = new byte[MAXBUFLEN];
            mContext = AeeApplication.getInstance().getAppContext();
        }
        return flightControl;
    }

    private String GetNetworkIp(int intip) {
        if (intip <= 0) return "0.0.0.0";
        return (intip & 0xFF) + "." + ((intip >> 8) & 0xFF) + "." + ((intip >> 16) & 0xFF) + "." + (intip >> 24 & 0xFF);
    }

    /**
     * This is true in receive mode and in receive_send mode. MainThread uses it to decide whether
     * to start the receive loop.
     */
    public boolean isReceive()
    {
        if(AeeApplication.getInstance().datamode == AeeConstants.DataAction.receive)
        {
            return true;
        }
        else if(AeeApplication.getInstance().datamode == AeeConstants.DataAction.receive_send)
        {
            return true;
        }
        return false;
    }

    /**
     * This is true in send mode and in receive_send mode. MainThread uses it to decide whether to
     * start the heartbeat loop.
     */
    public boolean isSend()
    {
        if(AeeApplication.getInstance().datamode == AeeConstants.DataAction.send)
        {
            return true;
        }
        else if(AeeApplication.getInstance().datamode == AeeConstants.DataAction.receive_send)
        {
            return true;
        }
        return false;
    }

    /**
     * synchronized covers only the start of the worker thread. Each call starts another polling
     * thread that runs until bMainRun is cleared.
     */
    public synchronized void MainThread()
    {
        new Thread(new Runnable() {
            private boolean bwifilock = false;
            @Override
            public void run() {
                wfm = new WifiManageClass(mContext);
                String strSSID = "";
                long ilasttime = 0;
                while (bMainRun) {
                    try {
                        if (wfm == null) {
                            wfm = new WifiManageClass(mContext);
                        }
                        // getIP is used as a probe here. Any exception is treated as Wi-Fi being
                        // unusable, so the connection time is reset, a connect is tried and the
                        // pass is retried after two seconds.
                        wfm.getIP();
                    } catch (Exception e) {
                        bWifiConn = false;
                        AeeApplication.getInstance().ConnectTime = 0;
                        connectServer();
                        try {
                            TimeUnit.MILLISECONDS.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        continue;
                    }

                    if(System.currentTimeMillis() - ilasttime > 5000)
                    {
                        ilasttime = System.currentTimeMillis();
                    }

                    // The worker records its thread id on every pass and resets it to zero when
                    // the loop ends.
                    AeeApplication.getInstance().iMainThreadId = Thread.currentThread().getId();

                    if (wfm.getWifiStatus()) {
                        bWifiConn = true;
                        AeeApplication.getInstance().strSSID = wfm.getSSID();
                        // A different SSID is taken as a change of device. The device id is
                        // updated only for a positive result, and bCompChange makes the send loop
                        // push the new comp byte.
                        if (strSSID != null && wfm.getSSID() != null && !strSSID.equals(wfm.getSSID())) {
                            bCompChange = true;
                            strSSID = wfm.getSSID();
                            int comp = AeeApplication.getInstance().GetConnectDevice(AeeApplication.getInstance().strSSID);
                            if(comp > 0) AeeApplication.getInstance().iDeviceId = comp;
                        }
                    } else {
                        // Losing Wi-Fi resets the connection time and, in the next block, marks
                        // the device as disconnected. The receive loop sees that flag and exits.
                        bWifiConn = false;
                        AeeApplication.getInstance().ConnectTime = 0;
                    }

                    if (bWifiConn) {
                        bNetworkConnect = true;
                    } else {
                        AeeApplication.getInstance().bConnectDrone = false;
                        bNetworkConnect = false;
                    }

                    // A connect is tried only when the network is up, no attempt is running and
                    // the device is not connected. The two-second sleep gives the attempt time to
                    // finish before the next check, and the socket connect itself has a
                    // five-second timeout.
                    if (bNetworkConnect && !bConnected && !AeeApplication.getInstance().bConnectDrone) {
                        connectServer();
                        try
                        {
                            TimeUnit.MILLISECONDS.sleep(2000);
                        } catch (InterruptedException e)
                        {
                          e.printStackTrace();
                        }
                    }

                    // The notification is sent on every pass, whether or not the device is
                    // connected.
                    sendNotification();

                    // Nothing below runs until connectServer has reported a connected socket.
                    if(!AeeApplication.getInstance().bConnectDrone) continue;

                    if (!bRunSendThread && isSend()) {
                        Logdb.v(TAG, "20161010---HeartBeat run");
                        bRunSendThread = true;
                        bSendControl = true;
                        HeartBeat();
                    }
                    if (!bRunReceiveThread && isReceive()) {
                        bRunReceiveThread = true;
                        // In receive-only mode, bSendControl is turned off here because no
                        // heartbeat loop is running.
                        if(AeeApplication.getInstance().datamode == AeeConstants.DataAction.receive) {
                            bSendControl = false;
                        }
                        ReceiveThread();
                        Logdb.v(TAG, "20160223---ReceiveThread run");
                    }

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
     * The connect runs on its own thread. DisConnectDrone first clears isRun so that old send and
     * receive loops exit, and the 200 ms sleep gives them time to notice before isRun is set again
     * for the new socket. bConnectDrone is finally set from the real socket state, and bConnected
     * is cleared so MainThread may try again.
     */
    public void  connectServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                bConnected = true;
                DisConnectDrone();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isRun = true;
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(host, port), 5 * 1000);
                    // ConnectTime and bGetPara are reset only when both streams were obtained. A
                    // failure skips straight to the catch blocks.
                    socket.setKeepAlive(true);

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
                bSetTime = true;
                if(socket != null && !socket.isClosed() && socket.isConnected())
                {
                    AeeApplication.getInstance().bConnectDrone = true;
                }
                else {
                    AeeApplication.getInstance().bConnectDrone = false;
                }
                bConnected = false;
            }
        }).start();
    }

    /**
     * This changes the shared ControlOther parameters in place and returns their encoded bytes
     * with the response flag off. The heartbeat sends the same object through GetFlightData, so
     * these settings carry into every later flight-data frame.
     */
    public byte[] SetRound(boolean ibShow,boolean ifly)
    {
        SendSetPara para = AeeApplication.getInstance().ControlOther;
        para.SetFly(ifly);
        para.SetRound(ibShow);
        para.SetContent();
        para.setResponse(false);
        return para.toSendBytes();
    }
    /**
     * This encodes the shared ControlOther parameters as they stand, after SetContent rebuilds the
     * payload.
     */
    public byte[] GetFlightData() {
        SendSetPara para = AeeApplication.getInstance().ControlOther;
        para.SetContent();
        return para.toSendBytes();
    }

    public static boolean isScreenLocked() {
        Context context = AeeApplication.getInstance().getApplicationContext();
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * The camera data type is copied only after a camera-state frame has set bUpdate. Otherwise
     * the frame's own default is sent.
     */
    private void SetTime() {
        byte[] msg;
        CameraData cd = new CameraData(2);
        if (AeeApplication.getInstance().bUpdate) {
            cd.SetDateType(AeeApplication.getInstance().camState.GetDataType());
        }
        msg = cd.toSendBytes();
        sendMessege(msg);
    }

    private void GetCameraInfo() {
        byte[] msg;
        CameraData cd = new CameraData(2);
        cd.GetCameraState();
        msg = cd.toSendBytes();
        sendMessege(msg);
        Logdb.v("test", "20161117- msg1 = " + Hex.printStringDivision(Hex.encodeHexStr(msg).toUpperCase(), 2));
    }

    /**
     * This writes the control frame only when the socket is open and connected. The heartbeat uses
     * it for the slow sends made while isHeart is off.
     */
    private void SetControlMsg() {
        byte[] msg = controldata.toSendBytes();
        if(socket != null && !socket.isClosed() && socket.isConnected()) {
            sendMessege(msg);
        }
    }

    /**
     * The loop runs once per send delay while isRun is true. It exits when isRun is cleared or
     * after more than ten errors in a row, and then clears bRunSendThread so MainThread can start
     * it again.
     */
    private void HeartBeat() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int iSendDeplay = SENDDELAY;
                long iCameraInfoInternal = 0;
                int errCount = 0;
                int iIsHeart = 0;

                while (isRun) {

                    if (controldata == null) {
                        InitSendData();
                    }
                    // The comp byte is applied inside this loop, so the change reaches the frame
                    // before the next control write.
                    if (bCompChange) {
                        bCompChange = false;
                        byte byteTemp = AeeApplication.getInstance().bCOMP;
                        controldata.SetComp(byteTemp);
                    }
                    // While isHeart is off, the loop counts cycles and sends the control frame
                    // only once the counter passes 20. At 100 ms per cycle, the counter reaches 21
                    // after about 2.1 seconds, the frame is sent and the counter starts again.
                    if (!AeeApplication.getInstance().isHeart) {
                        iIsHeart = iIsHeart + 1;
                        try {
                            Thread.sleep(iSendDeplay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (iIsHeart <= 20) continue;
                        SetControlMsg();
                        iIsHeart = 0;
                        continue;
                    }
                    else
                    {
                        iIsHeart = 0;
                    }

                    try {
                        //睡眠发送间隔时间
                        Thread.sleep(iSendDeplay);
                        long interVal = System.currentTimeMillis() - lastSendMsgTime;
                        // If another thread wrote within the last send delay, for example through
                        // sendMessegeForResult, this cycle is skipped so that two writes are not
                        // sent back to back.
                        if (interVal < iSendDeplay)
                            continue;
                        Logdb.v(TAG, "20170427---send data!");
                        if(isScreenLocked()) Logdb.v(TAG, "20170427---screenlocked!");
                        // The camera time is sent once per connect, and only after a camera has
                        // been reported. It takes the whole cycle, so no control frame is sent in
                        // that cycle.
                        if (AeeApplication.getInstance().bHasCamera && bSetTime) {
                            SetTime();
                            bSetTime = false;
                            continue;
                        }
                        // The one-second timer resets even when iDeviceId is not 2. A camera
                        // query, when one is sent, takes the whole cycle in place of the control
                        // frame.
                        if (System.currentTimeMillis() - iCameraInfoInternal > 1000) {
                            iCameraInfoInternal = System.currentTimeMillis();
                            if (AeeApplication.getInstance().iDeviceId == 2) {
                                GetCameraInfo();
                                continue;
                            }
                        }
                        if(bStopSend)
                        {
                            Logdb.v(TAG, "20161010---send stop!");
                            continue;
                        }

                        byte[] msg = controldata.toSendBytes();
                        //发送数据
                        if (socket != null && !socket.isClosed() && socket.isConnected()) {
                            if (bsend)
                            {
                                // A failed write throws, so the catch below counts it as an error
                                // and marks the device disconnected. The flight-data request is
                                // then not sent in that cycle.
                                if (!sendMessege(msg)) throw new IOException("send error");

                                Thread.sleep(10);

                                // The flight-data request follows the control frame after 10 ms in
                                // the same cycle.
                                byte[] msg1 = GetFlightData();
                                if (!sendMessege(msg1)) throw new IOException("send error");
                            }

                            if (AeeApplication.getInstance().bEnableFollowMe) {
                                Thread.sleep(20);
                                // A follow-me frame is sent at most once every 200 ms. Its write
                                // result is not checked, so it does not affect errCount.
                                if (System.currentTimeMillis() - FollowMeTime >= FOLLOWMEDELAY) {
                                    FollowMeTime = System.currentTimeMillis();
                                    byte[] follow = AeeApplication.getInstance().fmpara.toSendBytes();
                                    sendMessege(follow);
                                }
                            }
                            // A fully successful cycle resets the error count. The send counter
                            // runs from 0 up to 100001 and then goes back to 0.
                            errCount = 0;
                            if (iSendCounter > 100000)
                                iSendCounter = 0;
                            else iSendCounter++;
                        } else {
                            Logdb.v(TAG, "20161010---socket send error");
                            errCount++;
                            AeeApplication.getInstance().bConnectDrone = false;
                        }
                    } catch (Exception e) {
                        AeeApplication.getInstance().bConnectDrone = false;
                        errCount++;
                        e.printStackTrace();
                        Logdb.v(TAG, "20161010---socket try send error=" + e.getMessage());
                    }
                    // Only the error count decides whether the loop ends. After eleven failures in
                    // a row the device is marked disconnected and the loop stops.
                    if (errCount > 10 || AeeApplication.getInstance().bConnectDrone)
                    {
                        if(errCount > 10) {
                            AeeApplication.getInstance().bConnectDrone = false;
                            break;
                        }
                    }
                }
                iSendCounter = 0;
                bRunSendThread = false;
            }

        }).start();

    }

    /**
     * The bytes are appended to a file named after the current SSID in the temp gallery folder.
     * mkdir creates only the last folder in the path, and any error is logged and ignored.
     */
    private void SaveFlyData(byte[] btdata) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            Log.d("TestFile", "SD card is not avaiable/writeable right now.");
            return;
        }
        try {
            String pathName = AeeConstants.AEE_GALLERY_TEMP + File.separator;
            String fileName = pathName + AeeApplication.getInstance().strSSID;
            File path = new File(pathName);
            File file = new File(fileName);
            if (!path.exists()) {
                Log.d("TestFile", "Create the path:" + pathName);
                path.mkdir();
            }
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + fileName);
                file.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(file, true);
            try {
                stream.write(btdata);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on writeFilToSD.");
            e.printStackTrace();
        }
    }

    /**
     * strLine is read when the new thread runs, not when this method is called.
     */
    public void SaveDataToFile()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WriteLine(strLine);
            }
        }).start();
    }

    /**
     * Each call appends the content and a newline to Receive.txt under the app file path. The
     * bytes use the platform default charset.
     */
    private void WriteLine(String content) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            Log.d("TestFile", "SD card is not avaiable/writeable right now.");
            return;
        }
        try {
            String pathName = AppUtil.getFilePath() + "/AEE";
            String fileName = "Receive.txt";
            File path = new File(pathName);
            File file = new File(pathName + "/" + fileName);
            if (!path.exists()) {
                Log.d("TestFile", "Create the path:" + pathName);
                path.mkdir();
            }
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + fileName);
                file.createNewFile();
            }
            String infoContent = content + "\n";
            FileOutputStream stream = new FileOutputStream(file, true);
            try {
                stream.write(infoContent.getBytes());
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            Logdb.v("TestFile", "20161114-------Error on writeFilToSD.");
            e.printStackTrace();
        }
    }

    /**
     * The input is cut to whole seconds and then split into hours, minutes and seconds. For
     * example, 3725000 ms gives "1:02:05". When there are no hours the minutes are not padded, so
     * 65000 ms gives "1:05" and -65000 ms gives "-1:05".
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        long hours = millis;
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("00");
        String time;
        if (hours > 0) {
            time = (negative ? "-" : "") + (int) hours + ":" + df.format(min)  + ":" + df.format(sec);
        } else {
            time = (negative ? "-" : "") + min  + ":" + df.format(sec) ;
        }
        return time;
    }

    /**
     * The loop ends when isRun is cleared or when the device is marked disconnected. It also ends
     * on isRun going false while paused, and it always clears bRunReceiveThread on exit.
     */
    private void ReceiveThread() {
        new Thread() {

            public void run() {
                int num = 0;
                long ilasttime = 0;

                if (input == null) try {
                    input = socket.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                while (isRun) {
                    try {
                        if (isPause) {
                            Thread.sleep(1000);
                            Logdb.v(TAG, "20160223---ReceiveThread()--isPause=" + Thread.currentThread().getId());
                            continue;
                        }
                        byte[] socketbyte0 = null;

                        if(System.currentTimeMillis() - ilasttime > 2000)
                        {
                            ilasttime = System.currentTimeMillis();
                        }

                        // Checking the flag first makes the loop stop soon after the send loop or
                        // MainThread reports a lost link.
                        if (!AeeApplication.getInstance().bConnectDrone) {
                            bRunReceiveThread = false;
                            break;
                        }
                        // available does not block, so when no bytes are waiting num is 0 and the
                        // pass does nothing more.
                        num = input.available();//获取缓存数据长度，无数据时为0

                        socketbyte0 = new byte[num];
                        int pos = 0;
                        while (pos < num) {
                            int read = input.read(socketbyte0, pos, (num - pos));
                            pos += read;
                        }
                        if (num > 0)//有数据接收时
                        {
                            AeeApplication.getInstance().lRecentRev = System.currentTimeMillis();
                            // New bytes are appended only while the total stays below MAXBUFLEN.
                            // Otherwise the buffered bytes are dropped and the new chunk is put at
                            // index 0, capped at MAXBUFLEN. For example, with iPos at 4000, a
                            // 200-byte read gives 4200, which is 4096 or more, so iPos becomes
                            // 200.
                            if(iPos+num < MAXBUFLEN)
                            {
                                System.arraycopy(socketbyte0,0,ReadBuf,iPos,num);
                                iPos += num;
                            }
                            else
                            {
                                iPos = 0;
                                if(num > MAXBUFLEN)
                                {
                                    num = MAXBUFLEN;
                                }
                                System.arraycopy(socketbyte0,0,ReadBuf,iPos,num);
                                iPos += num;
                            }
                            // A result of zero or less means no complete frame is in the buffer
                            // yet. The bytes then stay in ReadBuf until later reads complete the
                            // frame.
                            int iret = CheckDataEx(ReadBuf, iPos);
                            if(iret <= 0) {
                                socketbyte0 = new byte[iPos];
                                for (int i = 0; i < iPos; i++) {
                                    socketbyte0[i] = ReadBuf[i];
                                }
                            }
                            else
                            {
                                // A complete frame refreshes the connection time, and MVLinkData
                                // parses a copy of the valid part of the buffer.
                                AeeApplication.getInstance().ConnectTime = System.currentTimeMillis();
                                byte[] test = new byte[iPos];
                                for (int i = 0; i < iPos; i++) {
                                    test[i] = ReadBuf[i];
                                }
                                List<MVLinkData> list = MVLinkData.GetListData(test);
                                if (list.size() > 0) {
                                    for (MVLinkData mvdata : list) {
                                        int cmdtype = mvdata.getCmdType();
                                        if (MVLinkData.TYPE[0] == cmdtype) {
                                            AeeApplication.getInstance().RecentData = DataPackage3.GetDataPackage(mvdata);
                                            // The application state is updated from each
                                            // flight-data frame, and then a second time when
                                            // needCRC has been set by a camera-state frame.
                                            AeeApplication.getInstance().SetDroneState(AeeApplication.getInstance().RecentData);
                                            AeeApplication.getInstance().iBatteryPercent = AeeApplication.getInstance().RecentData.getVoltage();
                                            bDataRefresh = true;
                                            AeeApplication.getInstance().bNeedRefresh = true;
                                            AeeApplication.getInstance().bReceiveFlightData = true;
                                            if(AeeApplication.getInstance().needCRC) {
                                                AeeApplication.getInstance().SetDroneState(AeeApplication.getInstance().RecentData);
                                            }
                                            if(AeeApplication.getInstance().bStartSaveRecord)
                                            {
                                                SaveFlyData();
                                            }
                                        } else if (MVLinkData.TYPE[1] == cmdtype) {
                                            // 控制应答，不做处理
                                        } else if (MVLinkData.TYPE[2] == cmdtype) {
                                            AeeApplication.getInstance().biData = BattaryData.GetBattaryData(mvdata);
                                        } else if (MVLinkData.TYPE[3] == cmdtype) {
                                            // A camera-state frame marks a camera as present,
                                            // copies its fields into the application and sets
                                            // needCRC and bUpdate, which the flight-data branch
                                            // and SetTime then read.
                                            AeeApplication.getInstance().bHasCamera = true;
                                            AeeApplication.getInstance().camState = CameraState.GetCameraState(mvdata);
                                            AeeApplication.getInstance().camState.GetFov();
                                            int iVideo = AeeApplication.getInstance().camState.GetVideoResolution();
                                            AeeApplication.getInstance().iCameraVidoSize = iVideo;
                                            int datetype = AeeApplication.getInstance().camState.GetTVMode();
                                            AeeApplication.getInstance().iCameraMode = datetype;
                                            AeeApplication.getInstance().iCardState = AeeApplication.getInstance().camState.GetCardState();
                                            AeeApplication.getInstance().appStatus = AeeApplication.getInstance().camState.GetDVStation();
                                            AeeApplication.getInstance().needCRC = true;
                                            AeeApplication.getInstance().bCameraStateRefreshed = true;
                                            AeeApplication.getInstance().bUpdate = true;
                                            sendFlyMsg(36866, AeeApplication.getInstance().camState);
                                        } else if (MVLinkData.TYPE[4] == cmdtype) {
                                            FlightPara para = FlightPara.GetFlightData(mvdata);
                                            para.GetFightPara();
                                            sendFlyMsg(36865, para);
                                            // Each parameter frame is stored in FlightSettings
                                            // under its name, with its value as a string, so a
                                            // later frame for the same name replaces it.
                                            AeeApplication.getInstance().FlightSettings.put(para.GetFightParaStr(), String.valueOf(para.GetFightParaValue()));
                                            AeeApplication.getInstance().bFlightParaRev = true;
                                        } else if (MVLinkData.TYPE[5] == cmdtype) {
                                            AeeApplication.getInstance().ptzdata = PTZData.GetPTZData(mvdata);
                                            AeeApplication.getInstance().bHasCamera = true;
                                        } else if (cmdtype == 39) {
                                            TaskInfoData tid = new TaskInfoData();
                                            tid = TaskInfoData.GetTaskInfo(mvdata);
                                            Log.i("AEE", "tid--->" + tid.toString());
                                            int iCounter = tid.GetSeqNum();
                                            double dlat = tid.GetLat();
                                            double dlng = tid.GetLng();
                                            // A frame with sequence 0 starts a new task list
                                            // unless the last kept frame was also 0. A frame that
                                            // repeats the last sequence is dropped. For example,
                                            // the sequences 0, 1, 2, 0 keep four frames and clear
                                            // the list before the second 0.
                                            if (iCounter == 0 && seqCounter != 0)
                                                AeeApplication.getInstance().lstTaskInfo.clear();
                                            iCounter = tid.GetSeqNum();
                                            Log.i("AEE", "seqCounter=" + seqCounter);
                                            if (seqCounter != iCounter) {
                                                seqCounter = iCounter;
                                                AeeApplication.getInstance().lstTaskInfo.add(tid);
                                                sendFlyMsg(36867, tid);
                                            } else {
                                                Log.i("AEE", "seqCounter=" + "yichang");
                                            }
                                        } else if (cmdtype == 40) {
                                            AeeApplication.getInstance().bTaskReturn = true;
                                        } else if (cmdtype == 42) {
                                            Logdb.v("test", "20161013--get  tseq=" + Hex.printStringDivision(Hex.encodeHexStr(test).toUpperCase(), 2));
                                        } else if (cmdtype == 44) {
                                            TaskCountData tid = TaskCountData.GetTaskNum(mvdata);
                                            AeeApplication.getInstance().iTaskCount = tid.GetTaskNum();
                                            Log.i("AEE", "航点44 AeeApplication.getInstance().iTaskCount=" + AeeApplication.getInstance().iTaskCount);
                                        } else if (cmdtype == 47) {
                                            byte[] btinfo = mvdata.toSendBytes();
                                            TaskReturnInfo taginfo = TaskReturnInfo.GetTaskReturnInfo(mvdata);
                                            int iret1 = taginfo.GetResult();
                                            // Only a result of 0 marks the waypoint as set. Other
                                            // results leave the flag as it was.
                                            if (iret1 == 0) {
                                                AeeApplication.getInstance().bSetWayPoint = true;
                                            }
                                        } else if (cmdtype == 0x94)
                                        {  //148
                                            HardWareVersion hwVersion = HardWareVersion.GetVersonFrom(mvdata);
                                            AeeApplication.getInstance().strDroneVer = hwVersion.GetVersionStr();
                                            Logdb.v("test", "20170420   version=" + hwVersion.GetVersionStr());
                                        }
                                    }
                                }
                                // A partial frame after the last complete one is kept for the
                                // next read.
                                int iRest = MVLinkData.GetRestPos(ReadBuf, iPos);
                                // System.arraycopy copies overlapping ranges within the same array
                                // correctly, so the leftover bytes can be moved to the front of
                                // ReadBuf in place.
                                iPos -= iRest;
                                System.arraycopy(ReadBuf, iRest, ReadBuf, 0, iPos);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logdb.v(TAG, "20160223---ReceiveThread() error=" + Thread.currentThread().getId());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Logdb.v(TAG, "20160223---ReceiveThread() error1=" + e.getMessage());
                    }

                }
                bRunReceiveThread = false;

            }
        }.start();
    }

    /**
     * MainThread calls this on every pass, with no payload attached.
     */
    private void sendNotification()
    {
        sendNotificationMsg(32778, null);
    }
    /**
     * Positions are saved at most once per second, and only while recording is on. Each line holds
     * the local time as "yyyy-MM-dd HH:mm:ss", then "LATLONG:", the latitude and the longitude.
     * lLastSaveTime moves forward only after a save that succeeds.
     */
    private void SaveFlyData()
    {
        long itime = System.currentTimeMillis();
        if(lLastSaveTime == 0 || itime-lLastSaveTime > 1000) {
            if (AeeApplication.getInstance().bStartSaveRecord) {
                try {
                    long lnow = System.currentTimeMillis();
                    Date datenow = new Date(lnow);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dtFormStr = sdf.format(datenow);
                    double dlat = AeeApplication.getInstance().RecentData.getLat();
                    double dlng = AeeApplication.getInstance().RecentData.getLng();
                    String strLatLng = dtFormStr + "LATLONG:" + dlat + "," + dlng + "\n";
                    byte[] btData = strLatLng.getBytes();
                    SaveFlyData(btData);
                    AeeApplication.getInstance().SaveLatLong(dlat, dlng);
                    lLastSaveTime = itime;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each handler gets its own new Message, but all of them share the same obj, so receivers see
     * one shared object.
     */
    private void sendFlyMsg(int who, Object obj) {
        Iterator<Handler> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            Handler handler = iterator.next();
            if (handler != null) {
                Message msg = new Message();
                msg.what = who;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * A null list is skipped and any exception is swallowed, so notifications never break the
     * loops that send them. Messages come from each handler's pool.
     */
    private void sendNotificationMsg(int who, Object obj) {

        if(handlers != null){
            try {
                Iterator<Handler> iterator = handlers.iterator();
                while (iterator.hasNext()) {
                    Handler handler = iterator.next();
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = who;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * This returns the index of the first head byte in the first len bytes, or -1 when there is
     * none.
     */
    private int FoundFirst(byte[] btData, int len)
    {
        int i = 0;
        int iret = -1;
        byte btTemp = (byte)AeeConstants.AEE_HEAD;
        for(i = 0;i< len;i++)
        {
            if(btData[i] == btTemp)
            {
                iret = i;
                break;
            }
        }
        return iret;
    }

    /**
     * This records up to ten heads whose whole frame fits in len bytes. Each is stored as its
     * index plus one, so 0 marks an empty slot. The byte after the head is read as a signed
     * length. For example, a head at 5 with length 20 and len 40 gives 5 + 20 + 8 = 33, which is
     * 40 or less, so 6 is stored. A head in the last byte ends the search early.
     */
    private int[] FoundAllHead(byte[] btData, int len)
    {
        int i = 0, icount = 0;
        int[] arr = {0,0,0,0,0,0,0,0,0,0};
        byte btTemp = (byte)AeeConstants.AEE_HEAD;
        for(i = 0;i< len;i++)
        {
            if(btData[i] == btTemp &&  icount < 10)
            {
                if(i + 1 >= len)
                {
                    return arr;
                }

                int ilen = btData[i+1];

                // 帧头后一字节为数据长度，整帧需完整在缓冲区内
                if(i + ilen + 8 <= len)
                {
                    arr[icount] = i + 1;
                    icount++;
                }
            }
            else
            {
                if(icount >= 10) break;
            }
        }
        return arr;
    }

    /**
     * This returns the head index plus one of the first complete frame, which is always 1 or more,
     * or -1 when there is none. That is why the receive loop treats zero or less as "not yet".
     */
    private int CheckDataEx(byte[] btData, int len)
    {
        int[] poslist = FoundAllHead(btData,len);
        int iret = -1;
        int i = 0;
        for(i = 0;i< 10; i++)
        {
            if(poslist[i] > 0) {
                iret = poslist[i];
                break;
            }
        }
        return iret;
    }

    /**
     * The second test, bsize + 8 > 7, holds only for a length byte that is zero or more. A length
     * byte of 0x80 or higher reads as negative, so it is rejected.
     */
    private boolean CheckDataValid(byte[] btData, int len)
    {
        boolean bret = false;
        int pos = FoundFirst(btData,len);
        if(pos >= 0) {
            int bsize = (int) btData[pos + 1];
            if (len >= bsize + 8 && bsize + 8 > 7) bret = true;
        }
        return bret;
    }

    /**
     * This is synchronized on the instance together with the other send methods, so their writes
     * never interleave. The output stream is fetched from the socket if it is still null. A
     * successful write posts the bytes to the handlers and records the send time. Any failure,
     * including having no stream, returns false.
     */
    synchronized boolean sendMessege(byte[] msg) {
        try {
            if (output == null && socket != null)
            {
                output = socket.getOutputStream();
            }
            Logdb.d(TAG, "20160908---发送1--->" + Hex.printStringDivision(Hex.encodeHexStr(msg).toUpperCase(), 2));
            output.write(msg);
            output.flush();
            sendNotificationMsg(32794,msg);
            lastSendMsgTime = System.currentTimeMillis();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * This works like sendMessege but posts no notification, and it logs the error text before
     * returning false.
     */
    synchronized boolean sendMessegeForBytes(byte[] msg) {
        try {
            if (output == null && socket != null)
            {
                output = socket.getOutputStream();
            }
            Logdb.v(TAG, "20161027--发送2--->" + Hex.printStringDivision(Hex.encodeHexStr(msg).toUpperCase(), 2));
            output.write(msg);
            output.flush();
            lastSendMsgTime = System.currentTimeMillis();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logdb.v(TAG, "20161027--发送错误！" + ex.getMessage());
            return false;
        }
    }

    /**
     * The receive loop is paused while this sends and then polls available until bytes arrive or
     * the timeout passes. It returns the first chunk read, whole frame or not, or null on timeout
     * or error. Because it holds the instance lock while waiting, heartbeat writes block for up to
     * timeout ms.
     */
    public synchronized byte[] sendMessegeForResult(byte[] msg, long timeout) {
        byte[] r = null;
        if (isStop)
            return null;
        isPause = true;
        try {
            boolean ble = sendMessegeForBytes(msg);
            int num = 0;
            if (input == null) input = socket.getInputStream();
            Logdb.d(TAG, "接收数据等待....");

            long time0 = System.currentTimeMillis();
            while (true) {
                byte[] socketbyte = null;
                if (System.currentTimeMillis() - time0 > timeout) {
                    Logdb.d(TAG, "超时等待-------");
                    break;
                }
                num = input.available();//获取缓存数据长度，无数据时为0
                socketbyte = new byte[num];
                int pos = 0;
                while (pos < num) {
                    int read = input.read(socketbyte, pos, (num - pos));
                    pos += read;
                }
                if (num == 0) continue;
                Logdb.d("send_ptz", "接收数据：" + Hex.printStringDivision(Hex.encodeHexStr(socketbyte).toUpperCase(), 2));
                r = socketbyte;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AeeApplication.getInstance().bConnectDrone = false;
        }
        //正常操作将isPause该为false
        isPause = false;
        return r;
    }

    /**
     * This reads and throws away every byte already waiting, so a later request does not take a
     * stale reply.
     */
    public static void clearBeforeInput() {
        try {
            if (input != null && input.available() > 0) {
                int num = input.available();//获取缓存数据长度，无数据时为0
                if (num > 0) {
                    byte[] socketbyte = new byte[num];
                    int pos = 0;
                    while (pos < num) {
                        int read = input.read(socketbyte, pos, (num - pos));
                        pos += read;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing isRun stops both worker loops. Each stream and the socket is closed in its own try
     * block, so a failure on one does not skip the others, and each is set to null for the next
     * connect.
     */
    void DisConnectDrone() {
        isRun = false;
        AeeApplication.getInstance().bConnectDrone = false;
        AeeApplication.getInstance().bReceiveFlightData = false;
        AeeApplication.getInstance().bUpdate = false;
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
    public List<Handler> getHandlers() {
        return handlers;
    }

    /**
     * The list is static, so replacing it here affects every instance.
     */
    public void setHandlers(List<Handler> hands) {
        handlers = hands;
    }

    /**
     * A CopyOnWriteArrayList lets the notify methods iterate while handlers are added or removed
     * on other threads. A null handler or a duplicate is ignored.
     */
    public void addHandler(Handler handler) {
        if (handlers == null) {
            handlers = new CopyOnWriteArrayList<Handler>();
        }
        if (handler != null && !handlers.contains(handler)) handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }
}
