/*
 * Asks a device for its version over TCP and posts the answer to the Handler given in the
 * constructor. run connects with a 5 s timeout, writes a fixed request, and reads one reply of at
 * most 50 bytes. It then sends either message what 0x9005 with the decoded payload, or what 0 with
 * a failure string or the exception text. It blocks on connect and read, so it belongs on a worker
 * thread, and its finally block closes the streams.
 */
package com.norveto.zone.service;

import com.norveto.zone.constants.AeeConstants;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.utils.Hex;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class VersionControl implements Runnable {
	private Socket socket;
	private Handler mHandler = null;
	private static final String TAG = "VersionGet";
	// 本服务器的IP
	public static final String mServiceIp = AeeConstants.host("192.168.3.60");
	// 监听的端口号，与服务器一致
	public static final int port = 5200;
	public static final String UTF_8 = "UTF-8";
	// 输出流对象
	private OutputStream mOutputStream;
	/**
	 * Static, so every instance shares it.
	 */
	private static InputStream input = null;

	// 一个自定义的构造函数，传入主程序的Handler
	public VersionControl(Handler handle) {
		mHandler = handle; // 获得主程序句柄，在后面的消息传递中要用到
	}

	public void run() {

		socket = new Socket();
		{
			try {

				Log.i(TAG, "socket headbytes=" + 0);
				// 连接服务器
				socket.connect(new InetSocketAddress(mServiceIp, port), 5000); // 连接服务器
				// 取得网络输出流-字节流
				Log.i(TAG, "socket headbytes=" + 1);
				OutputStream outputStream = socket.getOutputStream();
				Log.i(TAG, "socket headbytes=" + 2);
				// Buffered, so the flush after the write is what actually sends the request.
				mOutputStream = new BufferedOutputStream(outputStream);
				input = socket.getInputStream();

				byte[] headbytes = Hex.hexStringToBytes("FF2C103C");

				Log.i(TAG, "socket headbytes=" + headbytes);
				mOutputStream.write(headbytes);
				mOutputStream.flush();
				Log.i(TAG, "socket headbytes=" + 3);

				// A single read: a reply longer than 50 bytes is cut off, and one split across
				// reads is not put back together.
				byte[] buffer = new byte[50];

				int len = input.read(buffer);
				if (len != -1) {
					System.out.println(new String(buffer, 0, len));
					Log.i(TAG, "socket getMessage="
							+ (new String(buffer, 0, len)));
					// Converts the whole buffer, including unused bytes past len.
					String buffStr = Hex.bytesToHexString(buffer);

					if (TextUtils.isEmpty(buffStr)) {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = AeeApplication.getAppContext().getString(R.string.failed);
						mHandler.sendMessage(msg);
					} else {
						Log.i(TAG, "buffStr=" + buffStr);
						// The third byte gives a length, and the payload runs from hex position 10
						// to 10 + 2*lendata - 2. With lendata 6, end is 20, so hex chars 10–19
						// (bytes 5–9) are used. lendata 0 gives end 8 and is rejected.
						int lendata = Integer.parseInt(buffStr.substring(4, 6),
								16);
						int end = (lendata * 2 - 2) + 10;
						if (end < 10 || end > buffStr.length()) {
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = AeeApplication.getAppContext().getString(R.string.failed);
							mHandler.sendMessage(msg);
						} else {
						// 发信息
						Message message = Message.obtain();
						message.what = 0x9005;// 自定义常量
						message.obj = Hex.HextoText(buffStr.substring(10, end));
						// 发一个消息给主程序，使之执行更新
						mHandler.sendMessage(message);
						}

					}
				}

			} catch (IOException e) {
				// 发信息
				Message message = Message.obtain();
				// The exception message is sent as is, even when it is null.
				message.what = 0;// 自定义常量
				message.obj = e.getMessage();
				// 发一个消息给主程序，使之执行更新
				mHandler.sendMessage(message);

				Log.i(TAG, "获取版本失败=" + e.getMessage());
			} finally {
				// Closing a stream taken from the socket also closes the socket.
				try {
					if (input != null) {
						input.close(); // 关输入流
						input = null;
					}

					if (mOutputStream != null) {
						mOutputStream.close();
						mOutputStream = null;
					}
					if (input != null) {
						input.close();
						input = null;
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "获取版本end");
			}
		}
	}
}
