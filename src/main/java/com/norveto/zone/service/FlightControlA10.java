/*
 * Keeps one TCP link to the drone controller and streams control frames over it. getInstance
 * builds the shared object and captures the application context. MainThread then polls Wi-Fi every
 * 500 ms while bMainRun is true, launches connectServer when Wi-Fi is up and no link exists, and
 * starts HeartBeat once AeeApplication reports bConnectDrone. connectServer tears down any earlier
 * link through DisConnectDrone before opening a new socket, and HeartBeat writes
 * fdata.toSendBytes() about every 30 ms through sendMessege. The threads coordinate only through
 * AeeApplication flags, the static stream fields and the boolean fields here.
 */
package com.norveto.zone.service;

import com.norveto.zone.constants.AeeConstants;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.utils.Logdb;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FlightControlA10 {

	/**
	 * Singleton holder, created lazily by getInstance with no locking.
	 */
	private static FlightControlA10 flightControla10 = null;

	protected static final String TAG = "FlightControl";
	protected static final String CHARSET = "utf-8";

	private Socket socket;

	/**
	 * Address and port used only by connectServer; the host goes through AeeConstants.host with a
	 * default.
	 */
	private static String host = AeeConstants.host("192.168.1.1");
	private static int port = 8888;
	private static Context mContext;
	private static WifiManageClass wfm;

	/**
	 * Loop condition for HeartBeat. DisConnectDrone clears it, and connectServer sets it again
	 * after its 200 ms pause.
	 */
	private volatile boolean isRun = false;
	/**
	 * The streams are static, so every instance shares them, and each successful connect replaces
	 * them.
	 */
	private static OutputStream output;
	private static InputStream input;
	private static List<Handler> handlers;

	/**
	 * MainThread's loop runs only while this is true, so callers must set it before calling
	 * MainThread and clear it to stop the loop.
	 */
	public volatile boolean bMainRun = false;
	private boolean bWifiConn = false;
	/**
	 * bRunSendThread keeps a second heartbeat thread from starting. bConnected is true while a
	 * connect attempt is in flight.
	 */
	private boolean bRunSendThread = false;
	private boolean bConnected = false;

	public FlightControlA10() {
		this.isRun = true;

	}

	public static FlightControlA10 getInstance() {
		if (flightControla10 == null) {
			flightControla10 = new FlightControlA10();

			AeeApplication.getInstance();
			AeeApplication.getInstance();
			mContext = AeeApplication.getAppContext();

		}
		return flightControla10;
	}

	private String GetNetworkIp(int ipAddress) {
		if (ipAddress <= 0) {
			return "0.0.0.0";
		}
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
	}

	/**
	 * The synchronized modifier only covers starting the thread, so each call starts another
	 * polling thread. On exit the thread resets AeeApplication.iMainThreadId to 0.
	 */
	synchronized public void MainThread() {
		new Thread(new Runnable() {
			public void run() {
				Logdb.v("test", "20161031--------mainThread run!");
				while ((bMainRun)) {

					// A new WifiManageClass is built on every pass, and the current SSID is copied
					// into AeeApplication.strSSID.
					wfm = new WifiManageClass(mContext);
					if (wfm.getWifiStatus()) {
						AeeApplication.getInstance().strSSID = wfm.getSSID();
						if (wfm.getSSID() != null && wfm.getSSID() != null)
							bWifiConn = true;
					} else {
						bWifiConn = false;
					}
					if (bWifiConn) {
						// A connect starts only when none is in flight and no link is up. The 2 s
						// wait gives the asynchronous connect thread time to finish before the
						// next check.
						if ((!bConnected)
								&& (!AeeApplication.getInstance().bConnectDrone)) {
							Logdb.v("test",
									"20161031---------main  bConnectDrone="
											+ AeeApplication.getInstance().bConnectDrone);
							connectServer();
							try {
								TimeUnit.MILLISECONDS.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// The heartbeat starts once per link. HeartBeat clears bRunSendThread when it
					// ends, so a later link starts a new one.
					if ((!bRunSendThread)
							&& AeeApplication.getInstance().bConnectDrone) {
						bRunSendThread = true;
						HeartBeat();
					}
					try {
						TimeUnit.MILLISECONDS.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				AeeApplication.getInstance().iMainThreadId = 0;
				Logdb.v("test", "20161031--------mainThread run end !");
			}
		}).start();
	}

	/**
	 * Runs on its own thread. It closes the old link, waits 200 ms, then connects with a 5 s
	 * timeout. On success it resets ConnectTime and bGetPara.
	 */
	public void connectServer() {
		new Thread(new Runnable() {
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
					socket.setTcpNoDelay(true);
					socket.connect(new InetSocketAddress(host, port), 5000);
					socket.setKeepAlive(true);
					input = socket.getInputStream();
					output = socket.getOutputStream();
					AeeApplication.getInstance().ConnectTime = 0;
					AeeApplication.getInstance().bGetPara = false;
					Logdb.v("test",
							"20161031--------connectServer !");
				} catch (AssertionError e) {
					e.printStackTrace();
					AeeApplication.getInstance().bConnectDrone = false;
				} catch (Exception e) {
					e.printStackTrace();
					AeeApplication.getInstance().bConnectDrone = false;
				}

				// bConnectDrone is finally set from the socket's state, whatever path the try
				// block took.
				if ((socket == null) || (socket.isClosed())
						|| (!socket.isConnected())) {
					AeeApplication.getInstance().bConnectDrone = false;
				} else
					AeeApplication.getInstance().bConnectDrone = true;

				bConnected = false;

			}
		}).start();

	}

	/**
	 * Returns true when the keyguard restricts input, read through the application context's
	 * KeyguardManager.
	 */
	public static boolean isScreenLocked() {
		@SuppressWarnings("static-access")
		Context mContext = AeeApplication.getInstance()
				.getApplicationContext();
		@SuppressWarnings("static-access")
		android.app.KeyguardManager mKeyguardManager = (KeyguardManager) AeeApplication
				.getInstance().getApplicationContext()
				.getSystemService(Context.KEYGUARD_SERVICE);
		boolean status = mKeyguardManager.inKeyguardRestrictedInputMode();

		return status;
	}

	/**
	 * While isHeart is false, the loop sleeps 200 ms without counting a failure. Otherwise it
	 * sends one frame, pauses 30 ms, and after more than 20 consecutive failed sends clears
	 * bConnectDrone and exits, so MainThread reconnects.
	 */
	private void HeartBeat() {
		new Thread(new Runnable() {
			public void run() {
				byte[] bs;
				int iConnectFaildCount = 0;
				while (isRun) {
					if (AeeApplication.getInstance().isHeart) {
						// Copies the socket into a local so a concurrent DisConnectDrone that
						// nulls the field cannot change it between the checks.
						Socket s = socket;
						if ((s != null) && (!s.isClosed())
								&& (s.isConnected())) {
							bs = AeeApplication.getInstance().fdata
									.toSendBytes();
							if (sendMessege(bs))
								iConnectFaildCount = 0;
							else
								iConnectFaildCount++;

						} else {
							iConnectFaildCount++;
						}
					} else {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						continue;
					}

					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if ((iConnectFaildCount > 20)
							|| (AeeApplication.getInstance().bConnectDrone)) {
						if (iConnectFaildCount > 20) {
							AeeApplication.getInstance().bConnectDrone = false;
							bRunSendThread = false;
							break;
						}
					}

				}
				bRunSendThread = false;
			}
		}).start();
	}

	/**
	 * Synchronized on the instance so that frames from different threads do not interleave. The
	 * output stream is fetched lazily, and any exception returns false.
	 */
	synchronized boolean sendMessege(byte[] bs) {
		boolean ret = false;
		try {
			if (output == null) {
				if (socket != null)
					output = socket.getOutputStream(); // 取得Socket的输出流用来发送数据
			}
			output.write(bs); // 写入要传送的资料
			output.flush();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Same body as sendMessege, and it locks the same monitor.
	 */
	synchronized boolean sendMessegeForBytes(byte[] bs) {
		boolean ret = false;
		try {
			if (output == null) {
				if (socket != null)
					output = socket.getOutputStream(); // 取得Socket的输出流用来发送数据
			}
			output.write(bs); // 写入要传送的资料
			output.flush();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Clears isRun and bConnectDrone first so the heartbeat stops, then closes input, output and
	 * socket, each in its own try so one failed close does not skip the rest.
	 */
	void DisConnectDrone() {
		isRun = false;
		AeeApplication.getInstance().bConnectDrone = false;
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
	 * 获取所有的广播
	 */
	public List<Handler> getHandlers() {
		return handlers;
	}

	/**
	 * Replaces the static list, which every instance shares.
	 */
	public void setHandlers(List<Handler> handlers) {
		this.handlers = handlers;
	}

	/**
	 * 绑定广播
	 * 
	 * @param handler
	 */
	public void addHandler(Handler handler) {
		// The list is created lazily; null and duplicate handlers are ignored.
		if (handlers == null) {
			handlers = new ArrayList<Handler>();
		}
		if ((handler == null) || (handlers.contains(handler))) {
			return;
		}
		handlers.add(handler);
	}

	/**
	 * 移除广播
	 * 
	 * @param handler
	 */
	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}
}
