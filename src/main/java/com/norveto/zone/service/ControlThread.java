/*
 * Keeps one TCP control connection to a fixed host and port, reads unsolicited JSON replies on a
 * background thread, and sends commands that wait for a JSON answer. connectSocket closes any
 * earlier connection and opens a new one on a worker thread, then starts the reader and a one-shot
 * heartbeat thread. Both report the connection state to registered Handlers through
 * sendNotificationMsg. The reader and the synchronized request methods share the static input
 * stream, so sendMessegeForResult and getFile set isPause to keep the reader off the stream while
 * they wait. sendFile and getFile move bulk data over a second socket on receivePort, and all
 * timed waits end when the posted runnable sets isBreak.
 */
package com.norveto.zone.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.LogUtil;
import com.norveto.zone.utils.ResolveJson;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ControlThread {
    protected static final String TAG="ControlThread";
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static ControlThread controlThread=null;
    /**
     * Control port that connectSocket connects to; bulk transfers use receivePort instead.
     */
    private static final int port=7878;
    private Socket socket;
    /**
     * Cleared by disConnect and set again by connectSocket; both reader loops run only while it is
     * true.
     */
    private boolean isRun=false;//线程一开始内循环使用
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs one. The timeout runnable posted here runs on that thread and sets isBreak.
     */
    private Handler handler=new Handler();
    /**
     * While true, the reader leaves its inner loop and sleeps, so the request methods can read
     * replies from the same stream.
     */
    private boolean isPause=false;
    /**
     * Port of the separate data socket that sendFile and getFile open for each transfer.
     */
    private static int receivePort = 8787;

    /**
     * Shared by the control socket and the data sockets, resolved once through AeeConstants.host
     * with the given default.
     */
    private static final String host=AeeConstants.host("192.168.42.1");
    /**
     * Static streams shared by the reader thread and every request method; disConnect closes them
     * and sets them to null, and connectSocket replaces them.
     */
    private static InputStream input;
    private static OutputStream output;

    /**
     * When true, sendMessegeForResult returns null without sending anything.
     */
    private boolean isStop;
    /**
     * Set by the timeout runnable; each wait loop clears it before posting the runnable and again
     * when it sees it set.
     */
    private boolean isBreak;

    private ControlThread(){
        isRun=true;
    }

    /**
     * Lazily creates the instance; every later call returns the same object.
     */
    public static ControlThread getInstance(){
        if(controlThread==null){
            controlThread=new ControlThread();
        }
        return controlThread;
    }
    /**
     *
     * <p>
     * 方法名称   :  connectSocket</p>
     * <p>
     * 功能描述  :初始化socket ，只能用于socket，</p>
     * @return void
     */
    public void connectSocket(){
        // The connect runs on its own thread because Android does not allow network calls on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Tears down the previous connection first; the old reader thread compares socket
                // with its own captured socket and exits once this replaces or nulls it.
                disConnect();
                // Set again only after disConnect has cleared it; otherwise the new reader would
                // see false and stop at once.
                isRun=true;
                try {
                    socket=new Socket();

                    // Waits up to 5000 ms for the connect. A refused or timed-out connect throws
                    // into the catch below, leaving isConnect false.
                    socket.connect(new InetSocketAddress(host, port),5000);
                    socket.setKeepAlive(true);
                    input =socket.getInputStream();
                    output=socket.getOutputStream();
                    //添加回调
                    recevieSocketInfo();
                    AeeApplication.getInstance().isConnect=true;
                    sendHeartbeatPacket();//开启心跳包
                } catch (Exception e) {
                    AeeApplication.getInstance();

                    AeeApplication.getInstance().isConnect=false;
                    e.printStackTrace();
                }
                // Runs after both success and failure, so handlers hear of every attempt; the
                // message carries no object, and the outcome is left in isConnect.
                sendNotification();
            }
        }).start();
    }


    /**
     *
     * <p>
     * 方法名称   :  sendHeartbeatPacket</p>
     * <p>
     * 功能描述  :发送要一段时间发送相同指令来保持连接 ，但是此处发送的是开启session指令</p>
     * @return void
     */
    protected void sendHeartbeatPacket() {
        // Runs once per call. It sends a startSession command when connected and listMap is null,
        // waits 10 s, then sets isConnect from the socket's local state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(AeeApplication.getInstance().isConnect){
                        if(AeeApplication.getInstance().listMap==null){
                            // The reply callback only logs; the session result is not checked
                            // here.
                            ControlCMD.getInstance().startSession(new ControlCMD.SocketInfoReTurnInfo() {
                                @Override
                                public void returnInfo(Object obj) {
                                    LogUtil.i(TAG, "startSession");
                                }
                            });
                        }
                    }
                    Thread.sleep(10*1000);
                    // socket is null after disConnect, and isClosed reports a close made on this
                    // side.
                    if(socket==null||socket.isClosed()){
                        AeeApplication.getInstance().isConnect=false;
                    }else{
                        AeeApplication.getInstance().isConnect=true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AeeApplication.getInstance().isConnect=false;
                }
                sendNotification();
            }
        }).start();
    }

    /**
     * Posts what 32778 with a null object; connectSocket and the heartbeat use it to announce a
     * change in isConnect.
     */
    private void sendNotification() {
        sendNotificationMsg(32778, null);
    }

    /**
     *
     * <p>
     * 方法名称   :  sendNotificationMsg</p>
     * <p>
     * 功能描述  :把消息发给所有已注册的handler</p>
     * @param i 消息的what
     * @param object 消息的obj
     */
    private void sendNotificationMsg(int i , Object object) {
        // Handlers stays null until addHandler or setHandlers is called, and until then nothing is
        // posted.
        if(handlers != null){
            // Locks the list so addHandler and removeHandler on other threads cannot change it
            // during the loop; the size is read inside the lock for the same reason.
            synchronized (handlers){
            int size=handlers.size();
            for(int j=0;j<size;j++){
                Handler handler = handlers.get(j);
                if(handler != null){
                    // obtainMessage takes a pooled Message already targeted at this handler, and
                    // sendMessage queues it on that handler's own thread.
                    Message message = handler.obtainMessage();
                    message.what = i;
                    message.obj = object;
                    handler.sendMessage(message);
                }
            }
            }
        }
    }
    /**
     * Registered receivers of the 32778 (connection), 32779 (sent text) and 32780 (received text)
     * notifications.
     */
    private List<Handler> handlers;

    public List<Handler> getHandlers() {
        return handlers;
    }
    /**
     * Replaces the whole list; later calls lock the new list object.
     */
    public void setHandlers(List<Handler> handlers) {
        this.handlers = handlers;
    }

    /**
     * Creates the list on first use; null handlers and handlers already present are ignored, so a
     * handler is never posted to twice.
     */
    public void addHandler(Handler handler){
        if(handlers == null){
            handlers = new ArrayList<Handler>();
        }

        synchronized (handlers){
            if(handler != null && !handlers.contains(handler)){
                handlers.add(handler);
            }
        }
    }

    /**
     * Call only after addHandler or setHandlers, because synchronizing on a null list throws
     * NullPointerException.
     */
    public void removeHandler(Handler handler){
        synchronized (handlers){
            handlers.remove(handler);
        }
    }


    /**
     * The outer loop keeps the reader alive through exceptions until isRun is cleared or a new
     * connection replaces its socket. While
     * isPause is set, the inner loop sleeps 1 s and returns to the outer loop. This keeps the
     * reader from consuming replies meant for sendMessegeForResult or getFile.
     */
    protected void recevieSocketInfo() {
        // Captured before the thread starts; each loop checks socket==own, so this reader ends
        // once connectSocket swaps in a new socket or disConnect sets it to null.
        final Socket own=socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the text of an incomplete JSON object between reads.
                String pending="";
                while(isRun&&socket==own){
                    try {
                        // Input is null after disConnect. Socket equals own here, so it is
                        // non-null and a fresh stream can be fetched.
                        if(input==null){
                            input=socket.getInputStream();
                        }

                        while(isRun&&socket==own){

                            if(isPause){//睡眠一秒
                                pending="";
                                TimeUnit.SECONDS.sleep(1);
                                // The break returns to the outer loop, which checks isRun and the
                                // owning socket again before reading resumes.
                                break;
                            }
                            // available() counts the bytes readable without blocking. When it is
                            // 0, read with length 0 returns 0 at once, so the loop polls again
                            // without sleeping.
                            int available = input.available();
                            byte[] b=new byte[available];
                            int c=input.read(b,0,available+0);

                            if(c>0){
                                // Each chunk is decoded with the default charset and appended to
                                // pending. Every complete JSON object in pending goes to
                                // resolveNormalInfo; the rest waits for the next read. A pause
                                // drops the rest, because others read the stream meanwhile.
                                pending += new String(b);
                                int end;
                                // Peels off each complete object. For pending {"a":1}{"b", end is
                                // 7: str becomes {"a":1} and pending keeps {"b.
                                while((end=jsonObjectEnd(pending))>0){
                                String str = pending.substring(0,end);
                                pending = pending.substring(end);
                                // The parser returns null for text it cannot map, and such chunks
                                // are dropped.
                                ReceiveMsg msg = ResolveJson.resolveNormalInfo(str,ReceiveMsg.class);

                                if(msg!=null){

                                    // The checks are exclusive and tried in order, so a message
                                    // sets at most one flag. Each check matches a msg_id together
                                    // with a type containing "z09".
                                    if(getPhotoToken(msg)){//拍照的token
                                        AeeApplication.getInstance().photoToken=true;
                                    }else if(getVideoStart(msg)){
                                        AeeApplication.getInstance().videoStart=true;
                                        System.out.println("videoStart");
                                    }else if(getVideoStop(msg)){
                                        AeeApplication.getInstance().videoStop=true;
                                        System.out.println("videoStop");
                                    }else if(getGimbalErrorSatate(msg)){
                                        AeeApplication.getInstance().gimbalError=true;
                                    }else if(getGimbalLockState(msg)!=0){

                                        // Stores the matched msg_id itself, 1798 or 1799; zero
                                        // means no match and leaves the flag unchanged.
                                        AeeApplication.getInstance().gimbalLockStateFlag = getGimbalLockState(msg);
                                    }
                                }
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Errors such as reading a stream that disConnect closed are printed. The
                        // outer loop then tries again while isRun holds and the socket is still
                        // the owned one.
                        e.printStackTrace();
                    }
                }
            }

        }).start();
    }

    /**
     * Accepts null and prints an IOException instead of throwing, so finally blocks can close
     * everything without masking the first error.
     */
    private static void closeQuietly(Closeable c){
        try {
            if(c!=null){
                c.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index just past the brace that closes the first top-level object, or -1 if no
     * object is complete yet. Braces inside string literals are ignored, and a backslash skips the
     * next character, so \" does not end a string. Text before the first { is counted in, so xx{}
     * gives 4. A stray } at depth 0 gives depth -1 and returns i+1, so }{"a" gives 1, and the lone
     * } is parsed and consumed.
     */
    private static int jsonObjectEnd(String s){
        int depth=0;
        boolean inStr=false;
        boolean esc=false;
        for(int i=0;i<s.length();i++){
            char ch=s.charAt(i);
            if(inStr){
                if(esc){
                    esc=false;
                }else if(ch=='\\'){
                    esc=true;
                }else if(ch=='"'){
                    inStr=false;
                }
            }else if(ch=='"'){
                inStr=true;
            }else if(ch=='{'){
                depth++;
            }else if(ch=='}'){
                if(--depth<=0){
                    return i+1;
                }
            }
        }
        return -1;
    }

    /**
     *
     * <p>
     * 方法名称   :  getGimbalErrorSatate</p>
     * <p>
     * 功能描述  :是否云台出现异常</p>
     * @param msg
     * @return boolean
     */
    protected boolean getGimbalErrorSatate(ReceiveMsg msg) {
        // A null msg gives false; otherwise the result is true only for msg_id 1800 with "z09" in
        // the type.
        if(msg==null){
            return false;
        }
        boolean returnValue = false;
        String type=msg.getType();
        if(msg.getMsg_id()==1800&&type.contains("z09")){
            returnValue=true;
        }
        return returnValue;
    }

    /**
     *
     * <p>
     * 方法名称   :  getVideoStop</p>
     * <p>
     * 功能描述  :判断是否是视频录制完成指令</p>
     * @param msg
     * @return boolean
     */
    protected boolean getVideoStop(ReceiveMsg msg) {
        // True only for msg_id 514 with "z09" in the type; a null msg gives false.
        if(msg==null){
            return false;
        }
        boolean returnValue = false;
        String type=msg.getType();
        if(msg.getMsg_id()==514&&type.contains("z09")){
            returnValue=true;
        }
        return returnValue;
    }

    /**
     *
     * <p>
     * 方法名称   :  getGimbalLockState</p>
     * <p>
     * 功能描述  :获取姿态的信息</p>
     * @param msg
     * @return int
     */
    private int getGimbalLockState(ReceiveMsg msg) {
        // There is no null check, so callers must pass a non-null msg; the reader checks for null
        // before calling.
        String type = msg.getType();
        int msgID = msg.getMsg_id();
        if (msgID == 1798 && type.contains("z09")) {
            return msgID;
        } else if (msgID == 1799 && type.contains("z09")) {
            return msgID;
        }
        return 0;
    }

    /**
     *
     * <p>
     * 方法名称   :  getVideoStart</p>
     * <p>
     * 功能描述  :是否视频开始录制</p>
     * @param msg
     * @return boolean
     */
    protected boolean getVideoStart(ReceiveMsg msg) {
        // True only for msg_id 513 with "z09" in the type; a null msg gives false.
        if(msg==null){
            return false;
        }
        boolean returnValue = false;
        String type=msg.getType();
        if(msg.getMsg_id()==513&&type.contains("z09")){
            returnValue=true;
        }
        return returnValue;
    }

    /**
     *
     * <p>
     * 方法名称   :  getPhotoToken</p>
     * <p>
     * 功能描述  :磨到拍照拿到token的指令</p>
     * @param msg
     * @return boolean
     */
    protected synchronized boolean getPhotoToken(ReceiveMsg msg) {
        // Because this method is synchronized, the reader blocks here while sendMessegeForResult,
        // sendFile or getFile hold the instance lock.
        if(msg==null){
            return false;
        }
        boolean returnValue = false;
        String type=msg.getType();
        if(msg.getMsg_id()==769&&type.contains("z09")){
            returnValue=true;
        }
        return returnValue;
    }

    /**
     *
     * <p>
     * 方法名称   :  sendMessegeForResult</p>
     * <p>
     * 功能描述  :发送socket</p>
     * @param msg  要发送的指令
     * @param timeout 超时的时间
     * @return String
     */
    public synchronized String sendMessegeForResult(String msg, final long timeout){

        if(isStop){

            return null;
        }
        // Set before sending so the reader does not take the reply.
        isPause=true;
        String sockResult=null;//socket回传
        byte[] b=new byte[1024];
        try {

            sendMessege(msg);//发送命令

            if(input==null){
                input =socket.getInputStream();
            }

            // Clears any flag left by an earlier timeout, so this wait does not end at once.
            isBreak=false;
            handler.postDelayed(runnable, timeout);
            do{
                if(isBreak){
                    isBreak=false;
                    break;
                }//回传超过timeout的时候就设置isBreak为true
                int available = input.available();
                b=new byte[available];

                int c=0;
                // Loops because read may return fewer bytes than requested; it stops after exactly
                // available bytes.
                while(c<available){
                    c+=input.read(b,c,available-c);
                }
            }while(b.length==0);

            // 取消回调
            handler.removeCallbacks(runnable);
            sockResult = new String(b);
            // Handlers get each received chunk as what 32780; sendMessege reports sent text as
            // 32779.
            sendNotificationMsg(32780, sockResult);
            // The first chunk may hold only part of an object, so more is appended until the text
            // parses.
            sockResult = getOtherReceive(sockResult,timeout);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure marks the link as lost. isPause is still cleared below because that line
            // sits outside the try.
            AeeApplication.getInstance().isConnect=false;
        }

        isPause=false;
        return sockResult;
    }


    /**
     * 获取剩余的Json数据。
     * @param sockResult
     * @param timeout
     * @return
     * @throws IOException
     */
    private String getOtherReceive(String sockResult, long timeout) throws IOException {
        byte[] b;
        long startTime = System.currentTimeMillis();
        try {
            while (!isCompleteJsonData(sockResult) && (System.currentTimeMillis() - startTime <= timeout)) {
                int available = input.available();
                if (available > 0) {
                    b = new byte[available];
                    int c = 0;
                    while (c < available) {
                        c += input.read(b, c, available - c);
                    }
                    String temp = new String(b);
                    sendNotificationMsg(32780,temp);
                    sockResult += temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sockResult;
    }

    /**
     * True when org.json can build a JSONObject from the text; any exception, including one for
     * null or empty text, gives false.
     */
    public static boolean isCompleteJsonData(String jsonData){
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    //设置一个超时的Runnable
    Runnable runnable=new Runnable() {
        public void run() {
            isBreak=true;
        }
    };


    /**
     * Returns false on any exception. That includes output and socket both being null, when write
     * throws. The message is encoded as UTF-8 and announced as 32779 after the flush.
     */
    synchronized boolean sendMessege(String msg){
        try {

            if(output==null){
                if(socket!=null){
                    output=socket.getOutputStream();
                }
            }

            byte[] b;
            b=msg.getBytes("utf-8");
            output.write(b);//发送给小蚁

            output.flush();

            sendNotificationMsg(32779, msg);

            // The 1200 ms sleep happens while holding the instance lock, so other synchronized
            // calls wait that long as well.
            if(AeeApplication.getInstance().session){
                //为了识别其他对象的socket 指令为建立session之前
                Thread.sleep(1200);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     *
     * <p>
     * 方法名称   :  GetRemoteKey</p>
     * <p>
     * 功能描述  :得到遥控器的按键信息</p>
     * @param msg
     * @return int
     */
    private synchronized int GetRemoteKey(ReceiveMsg msg) {
        // Returns 1 for a record key and 2 for a stop key, checked in that order, and 0 for
        // anything else or a null msg.
        if(msg==null){
            return 0;
        }
        int key=0;
        String type=msg.getType();
        if(type.contains("SPI_RECORD_pressed")){//远程控制的录制键
            key=1;
        }else if(type.contains("SPI_STOP_pressed")){
            key=2;
        }
        return key;

    }

    /**
     *
     * <p>
     * 方法名称   :  GetPhotoTaken</p>
     * <p>
     * 功能描述  :拍照得到的回调</p>
     * @param msg
     * @return boolean
     */
    protected boolean GetPhotoTaken(ReceiveMsg msg) {
        // True when the type contains either completion marker; a null msg gives false.
        if(msg==null){
            return false;
        }
        boolean isSucess=false;
        String type = msg.getType();
        if(type.contains("photo_taken")||type.contains("continue_burst_complete")){
            isSucess=true;
        }
        return isSucess;
    }

    /**
     *
     * <p>
     * 方法名称   :  GetKeyPressMsg</p>
     * <p>
     * 功能描述  : 磨到是否有键盘按下但是按下的时候哪个键不知道</p>
     * @param msg
     * @return boolean
     */
    protected synchronized boolean GetKeyPressMsg(ReceiveMsg msg) {
        // Counts only types containing "pressed" but not "SPI", which leaves out the SPI keys that
        // GetRemoteKey reads.
        if(msg==null){
            return false;
        }
        boolean isPressKey=false;
        String type=msg.getType();
        if(type.contains("pressed")&&!type.contains("SPI")){
            isPressKey=true;
        }

        return isPressKey;
    }

    /**
     *
     * <p>
     * 方法名称   :  GetVideoStop</p>
     * <p>
     * 功能描述  :得到视频录制完成的回调</p>
     * @param msg
     * @return boolean
     */
    protected synchronized boolean GetVideoStop(ReceiveMsg msg) {
        // True when the type contains "video_record_complete"; a null msg gives false.
        if(msg==null){
            return false;
        }

        boolean isSucess=false;
        String type=msg.getType();
        if(type.contains("video_record_complete")){
            isSucess=true;


        }

        return isSucess;
    }
    /**
     * Checks for "100MEDIA" first, so a param holding both markers picks the first pair, and one
     * holding neither leaves both paths unchanged. A null param throws inside the try and is only
     * printed.
     */
    private void CheckSaveDir(ReceiveMsg msg){
        if(msg==null){
            return;
        }
        try {
            //GetStorageListInfo回来的信息判断磨点的设备。
            String dic=msg.getParam().toString();
            if(dic.contains("100MEDIA")){
                AeeApplication.getInstance().strLastPath=AeeConstants.AMBA_DICM;
                AeeApplication.getInstance().strDownload=AeeConstants.AMBA_URL;

            }else if(dic.contains("101MEDIA")){
                AeeApplication.getInstance().strLastPath=AeeConstants.AMBA_DICM1;
                AeeApplication.getInstance().strDownload=AeeConstants.AMBA_URL1;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     *
     * <p>
     * 方法名称   :  GetVideoStart</p>
     * <p>
     * 功能描述  :是否得到视频的开始录制</p>
     * @param msg
     * @return boolean
     */
    private synchronized boolean GetVideoStart(ReceiveMsg msg){
        // True when the type contains "start_video_record"; a null msg gives false.
        if(msg==null){
            return false;
        }
        boolean isSucess=false;
        String type=msg.getType();
        if(type.contains("start_video_record")){
            isSucess=true;
        }

        return isSucess;
    }

    /**
     * <p>
     * 方法名称   :  sendFile</p>
     * <p>
     * 功能描述  :利用获取到的socket来发送数据</p>
     * @param path 文件的路径
     * @param time 超时的时间
     * @return boolean
     */
    public synchronized boolean sendFile(String path,long time){
        // Returns false on any exception. Every exit closes the file and socket and waits the 280
        // ms pause.
        boolean returnValue=true;
        Socket socket=null;
        FileInputStream f=null;
        try {

            socket=new Socket();
            socket.connect(new InetSocketAddress(host, receivePort),5000);//得到获取socket
            OutputStream o=socket.getOutputStream();
            // Waits 288 ms after connecting before any data is written.
            TimeUnit.MILLISECONDS.sleep(288);

            isBreak=false;
            handler.postDelayed(runnable, time);

            //准备要传输的文件
            f=new FileInputStream(path);
            //复制到磨中
            int available=f.available();
            // The whole file is buffered in one array of the reported size. An empty file writes
            // nothing, but the socket is still opened and closed and true is returned.
            if(available>0){
                byte[] bs=new byte[available];
                int offset=0;
                while(offset<available){
                    // Writes exactly the n bytes just read at the same offset. For example, 5000
                    // bytes read as 4096 then 904 become two writes of those sizes.
                    int n=f.read(bs,offset,available-offset);
                    o.write(bs,offset,n);
                    offset+=n;

                    o.flush();

                }
            }


            // Closing these again in finally is harmless, because closing an already closed stream
            // or socket has no effect.
            f.close();
            o.close();
            socket.close();
            isPause=true;//本程序发送完成，心跳包就不包了

        } catch (Exception e) {
            returnValue=false;
            e.printStackTrace();
        } finally {
            handler.removeCallbacks(runnable);
            closeQuietly(f);
            closeQuietly(socket);
        }
        isPause=false;
        //需要休息280ms
        try {
            // The 280 ms pause runs while the lock is still held, which spaces out back-to-back
            // transfers.
            TimeUnit.MILLISECONDS.sleep(280);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return returnValue;
    }


    /**
     *
     * <p>
     * 方法名称   :  getFile</p>
     * <p>
     * 功能描述  :从设备下载文件</p>
     * @param path 下载文件路径
     * @param timeout 超时的时间
     * @return boolean
     */
    public synchronized boolean getFile(String path, long timeout){
        // Stays empty unless the completion message supplies an md5sum.
        String md5sum = "";


        boolean returnValue = true;
        Socket socket=null;
        InputStream listen=null;
        FileOutputStream outputStream=null;
        try {
            // Pauses the reader for the whole transfer, because the completion JSON below is read
            // from the control stream.
            isPause = true;

            socket=new Socket();
            socket.connect(new InetSocketAddress(host, receivePort),5000);//得到获取socket
            listen = socket.getInputStream();
            // A blocking read that waits longer than timeout throws, which ends the transfer with
            // false.
            socket.setSoTimeout((int) timeout);
            Thread.sleep(100);

            isBreak=false;
            handler.postDelayed(runnable, timeout);

            byte[] b=null;
            File file=new File(path);
            // The path must have a parent directory; if getParentFile is null, the call throws and
            // the result is false.
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if(!file.exists()){
                file.createNewFile();
            }

            String sockResult="";


            // Opening the stream truncates any existing file, so a failed download leaves a
            // partial file.
            outputStream=new FileOutputStream(path);
            do{
                if(isBreak){
                    isBreak=false;
                    break;
                }
                //超过timeout的时候就设置isBreak为true

                int available;
                available = listen.available();
                if(available>0){
                    b=new byte[available];
                    int offset=0;
                    while(offset<available){
                        int n=listen.read(b,offset,available-offset);


                        outputStream.write(b,offset,n);
                        sockResult+=new String(b,offset,n,"utf-8");
                        offset+=n;
                    }
                }else{
                    // Nothing buffered: wait for more, the device closes the data socket at the end.
                    int one=listen.read();
                    if(one<0)
                        break;
                    outputStream.write(one);
                }

            }while(true);


            outputStream.close();
            listen.close();
            socket.close();

            isPause = true;


            // 完成消息从控制socket返回
            ReceiveMsg msg = ResolveJson.resolveNormalInfo(getOtherReceive("", timeout),ReceiveMsg.class);
            if(msg != null && msg.getType().equals("get_file_complete")) {
                try {
                    md5sum = AppUtil.getMapFromString(msg.getParam().toString()).get("md5sum");
                    // A missing or empty md5sum skips the check and leaves the result true.
                    if(file.exists() && !TextUtils.isEmpty(md5sum)) {
                        String fileMD5 = AppUtil.getFileMD5(file);
                        boolean fileMD5Equal = fileMD5 != null && fileMD5.equalsIgnoreCase(md5sum);
                        if(!fileMD5Equal) {
                            returnValue = false;
                        }
                    }
                } catch (Exception e) {
                    // An error while checking is only printed, and returnValue keeps the value it
                    // had.
                    e.printStackTrace();
                }

            }else {
                returnValue = false;
            }

        } catch (Exception e) {
            returnValue = false;
            e.printStackTrace();
        } finally {
            handler.removeCallbacks(runnable);
            closeQuietly(outputStream);
            closeQuietly(listen);
            closeQuietly(socket);
        }
        // Reached after success and failure alike, so the reader always resumes.
        isPause = false;
        return returnValue;
    }

    /**
     *
     * <p>
     * 方法名称   :  disConnect</p>
     * <p>
     * 功能描述  : 断开socket</p>
     * @return void
     */
    protected void disConnect() {
        // Cleared first so both reader loops end. Each resource is closed in its own try, so one
        // failure does not skip the rest, and each is set to null so later code fetches fresh
        // streams. No notification is sent from here.
        isRun=false;
        AeeApplication.getInstance().isConnect=false;
        try {
            if(input!=null){
                input.close();
                input=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(output!=null){
                output.close();
                output=null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(socket!=null){
                socket.close();
                socket=null;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }







}
