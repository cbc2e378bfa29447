/*
 * Sends JSON commands to a camera over a socket owned by ControlThread and turns the replies into
 * ReceiveMsg objects or success flags. The cmd overloads add session handling: whenever the shared
 * token in AeeApplication is -1000 they open a session first, and the new token is stored there.
 * Most public operations start cmd on a fresh thread, sleep a fixed number of milliseconds, and
 * then read a flag that the callback wrote into AeeApplication or into a field here. Their return
 * value therefore depends on the reply arriving within that wait. Shared state lives in the
 * AeeApplication singleton: token, error count, connection flags, the camera settings map and
 * per-operation result flags.
 */
package com.norveto.zone.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.bean.FileReceiveMsg;
import com.norveto.zone.bean.FileSendMsg;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.ResolveJson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 自定义通信方法：实现登录流程、重连以及登录成功后发送消息
 */
public class ControlCMD {
    /**
     * Single shared instance, created lazily by getInstance and dropped by disConnect.
     */
    private static ControlCMD controlCMD;
    /**
     * Socket worker used by every request; it is set in the constructor, so a new instance after
     * disConnect rebinds it to whatever ControlThread.getInstance returns.
     */
    public static ControlThread controlThread;
    /**
     * Last battery reply stored by the getDvBat callback; "000" until the first accepted reply.
     */
    private String dvBat="000";
    /**
     * Last product info stored by the getdvInfo callback; "default" until the first accepted
     * reply.
     */
    private String dvInfo="default";
    /**
     * This is written by the record callback on a worker thread and read by record after its wait.
     * It is cleared at the start of each call.
     */
    private volatile boolean recordOprateSuccess=false;
    /**
     * Binds the socket worker; only reachable through getInstance.
     */
    private ControlCMD() {
        controlThread = ControlThread.getInstance();
    }

    /**
     * Besides returning the singleton, each call checks AeeApplication.isConnect and asks
     * controlThread to connect when it is false, so every command path that goes through
     * getInstance() reconnects on demand.
     */
    public static ControlCMD getInstance() {
        if (controlCMD == null) {
            controlCMD = new ControlCMD();
        }
        boolean connect= AeeApplication.getInstance().isConnect;
        if(!connect){
            controlThread.connectSocket();
        }
        return controlCMD;
    }


    /**
     * Runs the blocking handshake on a new thread and passes its Boolean result to receiveInfo,
     * which is called on that thread.
     */
    public void startSession(final SocketInfoReTurnInfo receiveInfo) {
        Thread startSessionThread=new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = startSession();
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(result);
                }
            }
        });
        startSessionThread.start();
    }

    /**
     * Sends message 257 with token 0 and, if the reply passes checkRval for 257, parses its param
     * as an int into AeeApplication.token, zeroes iErrorCount and sets isConnectCamera. Once
     * iErrorCount exceeds 5, no request is sent; isConnect is cleared and false is returned, so
     * the next getInstance call asks for a reconnect.
     */
    private boolean startSession() {
        // session is true only while the handshake runs; the assignment just before the return
        // clears it on every path, including the error-count shortcut.
        AeeApplication.getInstance().session = true;
        boolean flag = false;
        if (AeeApplication.getInstance().iErrorCount > 5) {
            AeeApplication.getInstance().isConnect = false;
        } else {
            try {
                SendMsg sendCMD = new SendMsg(257, 0, null, null);
                String receiveMSG = getInstance().sendMessegeForResult(sendCMD.toJson());
                // Trims the raw reply to one JSON object by length. From 16 to 61 characters it
                // keeps the text from the last '{' onward. Above 62 it drops the last object and
                // keeps what precedes it. At 15 or fewer, or exactly 62, it waits 1080 ms and asks
                // again. For example, a 70-character reply made of two flat objects keeps only the
                // first.
                int length = receiveMSG.length();
                if (length > 15 && length < 62) {
                    int msgStartIndex = receiveMSG.lastIndexOf("{");
                    receiveMSG = receiveMSG.substring(msgStartIndex);
                } else if (length > 62) {
                    receiveMSG = receiveMSG.substring(0, receiveMSG.lastIndexOf("{"));
                } else {
                    try {
                        Thread.sleep(1080);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The retry reply is cut at its last '{'; if it has none, substring(-1) throws
                    // and the catch below counts the attempt as a failure.
                    receiveMSG = getInstance().sendMessegeForResult(sendCMD.toJson());
                    receiveMSG = receiveMSG.substring(receiveMSG.lastIndexOf("{"));
                }
                AeeApplication.getInstance().session = false;
                ReceiveMsg receiveMsg = ResolveJson.resolveNormalInfo(receiveMSG, ReceiveMsg.class);
                if (ResolveJson.checkRval(receiveMsg, 257)) {
                    // The token comes from the string form of param, so a non-numeric param throws
                    // NumberFormatException and is counted as a failure by the catch.
                    AeeApplication.getInstance().token = Integer.parseInt(receiveMsg.getParam().toString());
                    AeeApplication.getInstance().iErrorCount = 0;
                    AeeApplication.getInstance().isConnectCamera = true;
                    flag = true;
                } else {
                    // A rejected reply counts the same as an exception, moving iErrorCount toward
                    // the limit of 5 checked at the top.
                    AeeApplication.getInstance().iErrorCount++;
                    AeeApplication.getInstance().isConnectCamera = false;
                }
            } catch (Exception e) {
                AeeApplication.getInstance().iErrorCount++;
                AeeApplication.getInstance().isConnectCamera = false;
                e.printStackTrace();
            }
        }
        AeeApplication.getInstance().session = false;
        return flag;
    }


    /**
     * Fetches the whole settings block, then fills in any keys it lacked one by one; the first
     * step's result is ignored and only the second decides the return value.
     */
    public boolean getAllCameraSettings() {
        getAllCurrentSettingOneTime();
        return getAllCurrentSettingForNotRepeat();
    }

    /**
     * Message 3 with the current token returns all settings as one param string, which
     * AppUtil.getMapFromString turns into a new map that replaces cameraSettingMap. On a rejected
     * reply or an exception the old map stays in place and false is returned.
     */
    private boolean getAllCurrentSettingOneTime() {
        boolean result = false;
        try {
            //获取当前设备配置
            SendMsg sendCMD = new SendMsg(3, AeeApplication.getInstance().token, null, null);
            ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
            if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getMsg_id() == 3) {
                AeeApplication.getInstance().cameraSettingMap = AppUtil.getMapFromString(receiveMsg.getParam().toString());
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Queries each listed key that is still null in cameraSettingMap, one synchronous cmd per key.
     * It stores the reply's param string under that key when the reply has rval >= 0 and echoes
     * the same type. Keys already present cost no request. Any exception, such as a null map or a
     * reply with a null type, stops the remaining queries and returns false, but the keys already
     * stored are kept.
     */
    private boolean getAllCurrentSettingForNotRepeat() {
        // This is the same map object as cameraSettingMap, so the put calls below update the
        // shared settings directly.
        Map<String, String> currentSettingMap = AeeApplication.getInstance().cameraSettingMap;
        try {
            //获取录像参数：video_resolution
            if (currentSettingMap.get("video_resolution") == null) {
                // Queries use the 21 form of SendMsg with a null value; the setters further down
                // use 19 with a value.
                SendMsg sendCMD = new SendMsg("获取主机视频参数 ", 1, null, "video_resolution", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("video_resolution")) {
                    currentSettingMap.put("video_resolution", receiveMsg.getParam().toString());
                    String video_resolution = AeeApplication.getInstance().cameraSettingMap.get("video_resolution");
                }
            }
            //获取curfov
            if (currentSettingMap.get("video_fov") == null) {
                SendMsg sendCMD = new SendMsg("录像设置中视角 ", 1, null, "video_fov", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("video_fov")) {
                    currentSettingMap.put("video_fov", receiveMsg.getParam().toString());
                }
            }
            //curquality
            if (currentSettingMap.get("video_quality") == null) {
                SendMsg sendCMD = new SendMsg("比特率 ", 1, null, "video_quality", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("video_quality")) {
                    currentSettingMap.put("video_quality", receiveMsg.getParam().toString());
                }
            }
            //获取分辨率
            if (currentSettingMap.get("photo_size") == null) {
                SendMsg sendCMD = new SendMsg("获取主机拍照参数 ", 1, null, "photo_size", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("photo_size")) {
                    String photoSize = receiveMsg.getParam().toString();
                    currentSettingMap.put("photo_size", photoSize);
                }
            }
            //获取定时拍照开启或关闭
            if (currentSettingMap.get("photo_selftimer") == null) {
                SendMsg sendCMD = new SendMsg("定时启动拍照 ", 1, null, "photo_selftimer", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("photo_selftimer")) {
                    currentSettingMap.put("photo_selftimer", receiveMsg.getParam().toString());
                }
            }
            //tlm定时拍照
            if (currentSettingMap.get("photo_tlm") == null) {
                SendMsg sendCMD = new SendMsg("定时启动拍照", 1, null, "photo_tlm", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("photo_tlm")) {
                    currentSettingMap.put("photo_tlm", receiveMsg.getParam().toString());
                }
            }
            //cycle循环录影内容
            if (currentSettingMap.get("video_loop_back") == null) {
                SendMsg sendCMD = new SendMsg("录影内容循环覆盖", 1, null, "video_loop_back", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("video_loop_back")) {
                    currentSettingMap.put("video_loop_back", receiveMsg.getParam().toString());
                }
            }
            //rotate图像180°翻转
            if (currentSettingMap.get("video_flip_rotate") == null) {
                SendMsg sendCMD = new SendMsg("图像180°翻转", 1, null, "video_flip_rotate", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("video_flip_rotate")) {
                    currentSettingMap.put("video_flip_rotate", receiveMsg.getParam().toString());
                }
            }
            //获取提示音开启或关闭
            if (currentSettingMap.get("key_tone") == null) {
                SendMsg sendCMD = new SendMsg("提示音", 1, null, "key_tone", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("key_tone")) {
                    currentSettingMap.put("key_tone", receiveMsg.getParam().toString());
                }
            }

            //setup_selflamp状态指示灯开启或关闭
            if (currentSettingMap.get("setup_selflamp") == null) {
                SendMsg sendCMD = new SendMsg("状态指示灯", 1, null, "setup_selflamp", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("setup_selflamp")) {
                    currentSettingMap.put("setup_selflamp", receiveMsg.getParam().toString());
                }
            }
            //gsensor图像自动校正
            if (AeeApplication.getInstance().isOL60S) {
                SendMsg sendCMD = new SendMsg("图像自动校正", 1, null, "get_gsensor", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("get_gsensor")) {
                    currentSettingMap.put("get_gsensor", receiveMsg.getParam().toString());
                }
            }
            if (currentSettingMap.get("setup_poweroff") == null) {
                SendMsg sendCMD = new SendMsg("显示屏自动进入待机", 1, null, "setup_poweroff", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("setup_poweroff")) {
                    currentSettingMap.put("setup_poweroff", receiveMsg.getParam().toString());
                }
            }

            //videostandard电视输出格式
            if (currentSettingMap.get("video_standard") == null) {
                SendMsg sendCMD = new SendMsg("电视输出格式", 1, null, "video_standard", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("video_standard")) {
                    currentSettingMap.put("video_standard", receiveMsg.getParam().toString());
                }
            }
            //获取当前时间
            if (currentSettingMap.get("camera_clock") == null) {
                SendMsg sendCMD = new SendMsg("获取相机时间", 1, null, "camera_clock", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("camera_clock")) {
                    currentSettingMap.put("camera_clock", receiveMsg.getParam().toString());
                }
            }
            //获取语言
            if (currentSettingMap.get("language") == null) {
                SendMsg sendCMD = new SendMsg("DV端语言", 1, null, "language", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("language")) {
                    currentSettingMap.put("language", receiveMsg.getParam().toString());
                }
            }

            //获取app状态
            if (currentSettingMap.get("app_status") == null) {
                SendMsg sendCMD = new SendMsg("获取主机app状态", 1, null, "app_status", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("app_status")) {
                    currentSettingMap.put("app_status", receiveMsg.getParam().toString());
                }
                // appStatus is recomputed only when app_status was missing at the start; if the
                // reply was rejected, getAppStatus is given the map's value, which is still null.
                AeeApplication.getInstance().appStatus = AppUtil.getAppStatus(AeeApplication.getInstance().cameraSettingMap.get("app_status"));
            }

            //获取文件系统信息
            if (currentSettingMap.get("get_dv_fs") == null) {
                SendMsg sendCMD = new SendMsg("文件系统信息 ", 1, null, "get_dv_fs", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("get_dv_fs")) {
                    currentSettingMap.put("get_dv_fs", receiveMsg.getParam().toString());
                }
            }

            //电池电量information
            if (currentSettingMap.get("get_dv_bat") == null) {
                SendMsg sendCMD = new SendMsg("电池信息", 1, null, "get_dv_bat", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("get_dv_bat")) {
                    currentSettingMap.put("get_dv_bat", receiveMsg.getParam().toString());
                }
            }

            //get_dv_info产品information
            if (currentSettingMap.get("get_dv_info") == null) {
                SendMsg sendCMD = new SendMsg("产品信息 ", 1, null, "get_dv_info", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("get_dv_info")) {
                    currentSettingMap.put("get_dv_info", receiveMsg.getParam().toString());
                }
            }

            //record_mode执行模式
            if (currentSettingMap.get("record_mode") == null) {
                SendMsg sendCMD = new SendMsg("执行模式 ", 1, null, "record_mode", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("record_mode")) {
                    currentSettingMap.put("record_mode", receiveMsg.getParam().toString());
                }
            }

            //拍照模式
            if (currentSettingMap.get("photo_mode") == null) {
                SendMsg sendCMD = new SendMsg("拍照模式 ", 1, null, "photo_mode", 21);
                ReceiveMsg receiveMsg = getInstance().cmd(sendCMD);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("photo_mode")) {
                    currentSettingMap.put("photo_mode", receiveMsg.getParam().toString());
                }
            }
            // Returns true even if some queries were rejected; only an exception yields false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Synchronous send on the caller's thread. It opens a session first when token is -1000 and
     * returns null without sending if that fails. A reply that fails checkRval for the sent msg_id
     * is requested once more, and the second parse is returned whatever it holds. Exceptions are
     * swallowed: a failure on the first try gives null, and a failure during the retry keeps the
     * first reply.
     */
    public ReceiveMsg cmd(SendMsg sendCMD) {
        boolean startSession = true;
        if (AeeApplication.getInstance().token == -1000) {
            startSession = startSession();
        }
        ReceiveMsg receiveMsg = null;
        if (startSession) {
            try {
                String receiveMSG = getInstance().sendMessegeForResult(sendCMD.toJson());
                receiveMsg = ResolveJson.resolveNormalInfo(receiveMSG, ReceiveMsg.class);
                if (!ResolveJson.checkRval(receiveMsg, sendCMD.getMsg_id())) {
                    receiveMsg = ResolveJson.resolveNormalInfo(getInstance().sendMessegeForResult(sendCMD.toJson()), ReceiveMsg.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return receiveMsg;
    }

    /**
     * Async form that builds a bare SendMsg from msg_id and the current token. It hands the
     * callback a Boolean that is true only when the reply passes checkRval for msg_id. There is no
     * retry, and a failed session or any exception yields false while still invoking the callback
     * on the new thread.
     */
    public void cmd(final SocketInfoReTurnInfo receiveInfo, final int msg_id) {
        Thread cmdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = true;
                if (AeeApplication.getInstance().token == -1000) {
                    flag = startSession();
                }
                ReceiveMsg receiveMsg = null;
                boolean result = false;
                if (flag) {
                    try {
                        Log.v("test", "20210621-----token=" + AeeApplication.getInstance().token);
                        SendMsg sendCMD = new SendMsg(msg_id, AeeApplication.getInstance().token, null, null);
                        receiveMsg = ResolveJson.resolveNormalInfo(getInstance().sendMessegeForResult(sendCMD.toJson()), ReceiveMsg.class);
                        // A null parse throws here and is reported as false through the catch.
                        Log.v("test", "20210621-----result=" + receiveMsg.toString());
                        result = ResolveJson.checkRval(receiveMsg, msg_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("test", "20210621-----result error=" + e.toString());
                    }

                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(result);
                }
            }
        });
        cmdThread.start();
    }

    /**
     * Async twin of the synchronous cmd(SendMsg), with the same session check and single retry on
     * a failed checkRval. An empty reply skips both parsing and the retry, and the callback then
     * gets null.
     */
    public void cmd(final SocketInfoReTurnInfo receiveInfo, final SendMsg sendCMD) {
        Thread cmdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = true;
                if (AeeApplication.getInstance().token == -1000) {
                    flag = startSession();
                }
                ReceiveMsg receiveMsg = null;
                if (flag) {
                    try {
                        String receiveMSG = getInstance().sendMessegeForResult(sendCMD.toJson());
                        if (!TextUtils.isEmpty(receiveMSG)) {
                            receiveMsg = ResolveJson.resolveNormalInfo(receiveMSG, ReceiveMsg.class);
                            if (!ResolveJson.checkRval(receiveMsg, sendCMD.getMsg_id())) {
                                receiveMsg = ResolveJson.resolveNormalInfo(getInstance().sendMessegeForResult(sendCMD.toJson()), ReceiveMsg.class);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(receiveMsg);
                }
            }
        });
        cmdThread.start();
    }


    /**
     * Like the previous overload but never retries. The callback gets the first parsed reply, or
     * null when the reply is empty, the session fails or an exception occurs.
     */
    public void cmd(final SocketInfoReTurnInfo receiveInfo, final SendMsg sendCMD, final boolean successGoon) {
        Thread cmdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = true;
                if (AeeApplication.getInstance().token == -1000) {
                    flag = startSession();
                }
                ReceiveMsg receiveMsg = null;
                if (flag) {
                    try {
                        String receiveMSG = getInstance().sendMessegeForResult(sendCMD.toJson());
                        if (!TextUtils.isEmpty(receiveMSG)) {
                            receiveMsg = ResolveJson.resolveNormalInfo(receiveMSG, ReceiveMsg.class);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(receiveMsg);
                }
            }
        });
        cmdThread.start();
    }


    /**
     * 获取电池电量，结果通过handler返回
     */
    public String getDvBat(final Handler handler) {
        // Battery query sent through the retrying async cmd; the callback writes the value to
        // dvBat and posts it to handler with what 100 and the param string as obj.
        final SendMsg sendCMDBat = new SendMsg("电池信息", 1, null, "get_dv_bat", 21);
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                if (obj != null) {
                    ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                    if (receiveMsg != null) {
                        dvBat = ((String) receiveMsg.getParam());
                        Message message = handler.obtainMessage();
                        message.obj = dvBat;
                        message.what = 100;
                        handler.sendMessage(message);
                    }
                }
            }
        }, sendCMDBat);
       // Returns without waiting for the worker thread, so the result is whatever dvBat holds at
       // this moment: "000" or a value from a reply already received. The fresh value reliably
       // arrives only through the handler message.
       return dvBat;

    }

    /**
     * Posts what 101 with the storage info, where String.valueOf turns a null param into the text
     * "null". Nothing is posted when the command fails and the callback gets null.
     */
    public void getDvFs(final Handler handler) {
        SendMsg sendCMDFs= new SendMsg("空间信息", 1, null, "get_dv_fs", 21);
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                if (obj != null) {
                    ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                    if (receiveMsg != null) {
                        String fullTime_i = String.valueOf(receiveMsg.getParam());
                        Message message = handler.obtainMessage();
                        message.obj = fullTime_i;
                        message.what = 101;
                        handler.sendMessage(message);
                    }
                }
            }
        }, sendCMDFs);
        // The 80 ms pause only delays the caller; the reply still comes through the handler.
        try {
            TimeUnit.MILLISECONDS.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
   }


    /**
     * 获取产品信息
     */
    public String getdvInfo() {
        // Waits 588 ms for the callback to store dvInfo, then returns it; a reply that arrives
        // after the wait leaves the previous value as the result, "default" before the first
        // success.
        SendMsg sendMsgInfo = new SendMsg("产品信息 ", 1, null, "get_dv_info", 21);
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                if (obj != null) {
                    ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                    if (receiveMsg != null) {
                        dvInfo = ((String) receiveMsg.getParam());
                    }
                }
            }
        }, sendMsgInfo);
        try {
            TimeUnit.MILLISECONDS.sleep(588);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return dvInfo;
    }


    /**
     * 设置相机参数
     */
    public void switchMode(String type, String miscInfo) {
        try {
            SendMsg sendMsg = new SendMsg(2, type, miscInfo);
            getInstance().cmd(new SocketInfoReTurnInfo() {
                @Override
                public void returnInfo(Object obj) {
                    ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                    // A reply with negative rval leaves setMode unchanged; only a null reply
                    // clears it.
                    if (receiveMsg != null) {
                        if (receiveMsg.getRval() >= 0) {
                            AeeApplication.getInstance().setMode = true;
                        }
                    } else {
                        AeeApplication.getInstance().setMode = false;
                    }
                }
            }, sendMsg);
            TimeUnit.MILLISECONDS.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends message 770 and ignores the outcome; the caller is held for 300 ms.
     */
    public void stopContinus() {
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {

            }
        }, 770);
        try {
            TimeUnit.MILLISECONDS.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean record(boolean startRecord) {
        // When the camera is not connected, no command is sent, but the caller still waits 750 ms.
        // It then gets false.
        recordOprateSuccess = false;
        if (AeeApplication.getInstance().isConnectCamera) {
            int action;
            if (startRecord) {
                // 513 is sent to start and 514 to stop.
                action = 513;
            } else {
                action = 514;
            }
            getInstance().cmd(new SocketInfoReTurnInfo() {
                @Override
                public void returnInfo(Object obj) {
                    // The msg_id form of cmd passes an autoboxed Boolean, so this cast unboxes it.
                    recordOprateSuccess = ((boolean) obj);
                }
            }, action);
        }
        try {
            TimeUnit.MILLISECONDS.sleep(750);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return recordOprateSuccess;
    }

    /**
     * 拍照方法
     */
    public void takePhoto() {
        // Uses the msg_id form of cmd, so the callback receives a Boolean and takePhotoSuccess
        // mirrors it. The caller waits 800 ms but gets nothing back and can read takePhotoSuccess
        // afterwards.
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                boolean receiveMsg = ((boolean) obj);
                if (receiveMsg) {
                    AeeApplication.getInstance().takePhotoSuccess = true;
                } else {
                    AeeApplication.getInstance().takePhotoSuccess = false;
                }
            }
        }, 769);
        try {
            TimeUnit.MILLISECONDS.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 复位VF
     */
    public boolean ResetVF() {
        // Sends AeeConstants.AMBA_RESETVF and returns isRestVF after 280 ms; if the callback has
        // not run by then, the value from an earlier call is returned.
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                boolean result = (boolean) obj;
                AeeApplication.getInstance().isRestVF = result;
            }
        }, AeeConstants.AMBA_RESETVF);
        try {
            TimeUnit.MILLISECONDS.sleep(280);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().isRestVF;
    }


    /**
     * 停止VF
     */
    public boolean stopVF() {
        // Same pattern with message 260 and isStopVF, waiting 300 ms.
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                boolean result = (boolean) obj;
                AeeApplication.getInstance().isStopVF = result;
            }
        }, 260);
        try {
            TimeUnit.MILLISECONDS.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().isStopVF;
    }


    /**
     * 设置比特率
     */
    public boolean setBitRate(boolean isSFine) {
        // Writes "S.Fine" or "Normal" to video_quality. setBitRate is true only for a non-null
        // reply with rval >= 0, and it is read back after 200 ms.
        final SendMsg sendMsg;
        if (isSFine) {
            sendMsg = new SendMsg("设置比特率", 2, "S.Fine", "video_quality", 19);
        } else {
            sendMsg = new SendMsg("设置比特率", 2, "Normal", "video_quality", 19);
        }
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                    AeeApplication.getInstance().setBitRate = true;
                } else {
                    AeeApplication.getInstance().setBitRate = false;
                }
            }
        }, sendMsg);
        try {
            TimeUnit.MILLISECONDS.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().setBitRate;
    }

    /**
     * 设置图像自动校正
     */
    public boolean setVideoCorrection(boolean isCorrection) {
        // Both value strings are sent under the key get_gsensor, the same key that
        // getAllCurrentSettingForNotRepeat queries; the result lands in setGensor.
        final SendMsg sendMsg;
        if (isCorrection) {
            sendMsg = new SendMsg("设置图像自动校正", 2, "set_gsensor_on_", "get_gsensor", 19);
        } else {
            sendMsg = new SendMsg("设置图像自动校正", 2, "set_gsensor_off", "get_gsensor", 19);
        }
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                    AeeApplication.getInstance().setGensor = true;
                } else {
                    AeeApplication.getInstance().setGensor = false;
                }
            }
        }, sendMsg);
        try {
            TimeUnit.MILLISECONDS.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().setGensor;
    }

    /**
     * 画面显示时间
     */
    public boolean setVideoStamp(boolean isShow) {
        // Switches video_stamp between "date/time" and "off"; the result is read from
        // setVideoStamp after 200 ms.
        final SendMsg sendMsg;
        if (isShow) {
            sendMsg = new SendMsg("画面显示时间", 2, "date/time", "video_stamp", 19);
        } else {
            sendMsg = new SendMsg("画面显示时间", 2, "off", "video_stamp", 19);
        }
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                    AeeApplication.getInstance().setVideoStamp = true;
                } else {
                    AeeApplication.getInstance().setVideoStamp = false;
                }
            }
        }, sendMsg);
        try {
            TimeUnit.MILLISECONDS.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().setVideoStamp;
    }

    /**
     * 拍照显示时间
     */
    public boolean setPhotoStamp(boolean isShow) {
        // Switches photo_stamp between "photo_stamp_bot" and "photo_stamp_off"; the result is read
        // from setPhotoStamp after 200 ms.
        final SendMsg sendMsg;
        if (isShow) {
            sendMsg = new SendMsg("画面显示时间", 2, "photo_stamp_bot", "photo_stamp", 19);
        } else {
            sendMsg = new SendMsg("画面显示时间", 2, "photo_stamp_off", "photo_stamp", 19);
        }
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                    AeeApplication.getInstance().setPhotoStamp = true;
                } else {
                    AeeApplication.getInstance().setPhotoStamp = false;
                }
            }
        }, sendMsg);
        try {
            TimeUnit.MILLISECONDS.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().setPhotoStamp;
    }


    /**
     * 控制云台摇头
     */
    public void controlGimbal(SendMsg sendMsg, final Handler handler) {
        // The handler gets what 32813 once the command finishes, whether the reply succeeded, was
        // rejected or was null; the 50 ms pause only slows the caller.
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                handler.sendEmptyMessage(32813);
            }
        }, sendMsg);
        try {
            TimeUnit.MILLISECONDS.sleep(50);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * No wait and no return value. gimbalLockStateFlag changes only when the reply's rval is
     * exactly 0 and type is 1798 or 1799, and it takes that same value. Any other type or outcome
     * leaves it as it was.
     */
    public void controlGimbal(SendMsg sendMsg, final int type) {
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                if (receiveMsg != null && receiveMsg.getRval() == 0) {
                    switch (type) {
                        case 1798:
                            AeeApplication.getInstance().gimbalLockStateFlag = 1798;
                            break;
                        case 1799:
                            AeeApplication.getInstance().gimbalLockStateFlag = 1799;
                            break;
                    }
                }
            }
        }, sendMsg);
    }


    /**
     * 设置录影内容循环覆盖
     */
    public boolean setLookBack(boolean isShow) {
        // Switches video_loop_back on or off; the result is read from setLookBack after 200 ms.
        final SendMsg sendMsg;
        if (isShow) {
            sendMsg = new SendMsg("录影内容循环覆盖", 2, "setup_loop_back_on_", "video_loop_back", 19);
        } else {
            sendMsg = new SendMsg("录影内容循环覆盖", 2, "setup_loop_back_off", "video_loop_back", 19);
        }
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                    AeeApplication.getInstance().setLookBack = true;
                } else {
                    AeeApplication.getInstance().setLookBack = false;
                }
            }
        }, sendMsg);
        try {
            TimeUnit.MILLISECONDS.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().setLookBack;
    }

    /**
     * 设置系统时间
     */
    public boolean setSystemTime() {
        // Uses the phone's clock in the default time zone with second precision; the formatted
        // string is sent as the value for camera_clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String timeStr = dateFormat.format(date);
        SendMsg sendCMD = new SendMsg(2, timeStr, "camera_clock");
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                    AeeApplication.getInstance().setSystemTime = true;
                } else {
                    AeeApplication.getInstance().setSystemTime = false;
                }
            }
        }, sendCMD);
        try {
            TimeUnit.MILLISECONDS.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().setSystemTime;
    }


    public boolean sendFile(String version) {
        // Sends message 261 with the given version and "TCP". sendFile reflects whether the reply
        // had rval >= 0 and is read after 280 ms.
        final SendMsg sendCMD = new SendMsg(261, version, "TCP");
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                    AeeApplication.getInstance().sendFile = true;
                } else {
                    AeeApplication.getInstance().sendFile = false;
                }
            }
        }, sendCMD);
        try {
            TimeUnit.MILLISECONDS.sleep(280);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().sendFile;
    }

    /**
     * @param receiveInfo 传输结果的接口
     * @param savaPath    文件保存的路径
     */
    public void getWifiConfig(final SocketInfoReTurnInfo receiveInfo, final String savaPath) {
        // The worker asks the camera for wifi.conf with AMBA_GET_FILE through the synchronous cmd.
        // The data is pulled into savaPath only after a reply with rval >= 0. The callback gets a
        // Boolean, which is false when either step fails.
        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ReceiveMsg receiveMsg;
                FileReceiveMsg receiveFileCMD = new FileReceiveMsg(AeeConstants.AMBA_GET_FILE, "/tmp/fuse_d/MISC/wifi.conf", null, 0);
                receiveMsg = getInstance().cmd(receiveFileCMD);
                boolean transResult = false;
                if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                    transResult = getFileFromSocket(savaPath);
                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(transResult);
                }
            }
        });
        sendThread.start();
    }


    /**
     * @param receiveInfo 传输结果的接口
     * @param sendPath    要发送的文件路径
     */
    public void saveWifiConfig(final SocketInfoReTurnInfo receiveInfo, final String sendPath) {
        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ReceiveMsg receiveMsg;
                // Uses the synchronous cmd, so a session is opened here if needed and a rejected
                // reply is requested once more.
                FileSendMsg sendFileCMD = new FileSendMsg(1286, "/tmp/fuse_d/MISC/wifi.conf", null, 0, sendPath);
                receiveMsg = getInstance().cmd(sendFileCMD);
                // The data is pushed after a 388 ms pause only when the request reply has a
                // non-negative rval. The callback receives the send result.
                try {
                    TimeUnit.MILLISECONDS.sleep(388);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println("receiveMsg-->saveWifiConfig:" + receiveMsg);
                boolean transResult = false;
                if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                    transResult = sendFileFromSocket(sendPath);
                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(transResult);
                }
            }
        });
        sendThread.start();
    }


    /**
     * 从相机获取文件
     *
     * @return true：传输文件成功
     * false：传输文件失败
     */
    public boolean getFileFromSocket(String filePath) {
        // Blocks the calling thread inside ControlThread.getFile; within this class it is called
        // only from the getWifiConfig worker thread.
        return controlThread.getFile(filePath, 100 * 1000);
    }


    /**
     * 上传固件文件
     */
    public void putFile(final Handler mhandler) {
        // The bytes are read from firmware.bin under AEE_GALLERY_PATH, while the request names
        // only firmware.bin.
        final String path = AeeConstants.AEE_GALLERY_PATH + File.separator + "firmware.bin";
        Thread putFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ReceiveMsg receiveMsg;
                    FileSendMsg sendCMD = new FileSendMsg(1286, "firmware.bin", null, 0, path);
                    receiveMsg = getInstance().cmd(sendCMD);
                    boolean transResult = false;
                    // This 880 ms pause comes after the request reply and before any data is
                    // pushed, whatever the reply was.
                    TimeUnit.MILLISECONDS.sleep(880);
                    // The handler message 32800 is posted 5800 ms later only on this branch,
                    // whether or not the transfer succeeded. A failed request clears isPutFile and
                    // posts 32800 at once.
                    if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                        transResult = sendFileFromSocket(path);
                        AeeApplication.getInstance().isPutFile = transResult;
                        mhandler.sendEmptyMessageDelayed(32800, 5800);
                    } else {
                        AeeApplication.getInstance().isPutFile = false;
                        mhandler.sendEmptyMessage(32800);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AeeApplication.getInstance().isPutFile = false;
                    mhandler.sendEmptyMessage(32800);
                }
            }
        });
        putFileThread.start();
    }

    /**
     * 发送文件
     */
    public boolean sendFileFromSocket(String path) {
        // Blocks the calling thread inside ControlThread.sendFile; within this class it runs on
        // the saveWifiConfig and putFile worker threads.
        return controlThread.sendFile(path, 100 * 1000);
    }

    public void stopSession(final SocketInfoReTurnInfo receiveInfo) {
        Thread cmdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends AMBA_STOP_SESSION with the current token directly, without the -1000 check
                // or retry that cmd applies.
                SendMsg sendCMD = new SendMsg(AeeConstants.AMBA_STOP_SESSION, AeeApplication.getInstance().token, null, null);
                ReceiveMsg receiveMsg = ResolveJson.resolveNormalInfo(getInstance().sendMessegeForResult(sendCMD.toJson()), ReceiveMsg.class);
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(receiveMsg);
                }
            }
        });
        cmdThread.start();
        // The caller is blocked for 500 ms while the stop request runs on its own thread. The
        // reply is parsed and passed to the callback.
        try {
            TimeUnit.MILLISECONDS.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送对应的jSON消息格式，并将结果以String的形式返回
     *
     * @param json 发出去的json
     * @return 返回的String
     */

    public String sendMessegeForResult(String json) {
        // Every JSON request in this class ends here; the current thread waits until controlThread
        // returns a reply string.
        return controlThread.sendMessegeForResult(json, 3000);
    }


    /**
     * Closes the socket through controlThread and drops the singleton, so the next getInstance
     * builds a new ControlCMD and asks to connect if isConnect is false. The token in
     * AeeApplication is not touched here.
     */
    public void disConnect() {
        if (controlThread != null)
            controlThread.disConnect();
        if (controlCMD != null) {
            controlCMD = null;
        }
    }


    /**
     * Callback used by every async method here. obj is a Boolean from startSession, the msg_id
     * form of cmd and the wifi config transfers, and a ReceiveMsg or null from the SendMsg forms.
     * It runs on the worker thread that made the request.
     */
    public interface SocketInfoReTurnInfo {
        public void returnInfo(Object obj);
    }

}
