package com.norveto.zone.constants;

import com.norveto.zone.utils.AppUtil;

/**
 * App-wide constants: storage folders, camera (JSON link) message ids and paths, drone frame head.
 */
public class AeeConstants {

	/** Where the app reads and writes the drone's control data (AeeApplication.datamode). */
	public enum DataAction {
		receive, send, receive_send
	}

	/** Positioning mode reported by the drone. */
	public enum DroneState {
		NORMAL, GPS, VISVAL
	}

	/** Root of the app's folders on external storage. */
	private static final String AEE_ROOT = AppUtil.getFilePath() + "/AEE";
	/** Local gallery: downloaded camera files (and firmware.bin for the camera upgrade). */
	public static final String AEE_GALLERY_PATH = AEE_ROOT + "/Gallery";
	/** Flight tracks, one file per drone SSID. */
	public static final String AEE_GALLERY_TEMP = AEE_ROOT + "/Temp";
	/** Downloaded app packages and S91 camera files. */
	public static final String DOWNLOAD_PATH = AEE_ROOT + "/Download";
	/** Unzipped drone firmware. */
	public static final String FW_UPDATE_PATH = AEE_ROOT + "/Firmware";
	public static final String AEES91_GALLERY_PATH = AEE_ROOT + "/S91Gallery";
	public static final String AEE_FLY_DATA = AEE_ROOT + "/FlyData";
	public static final String AEE_BAIDU_VOICE = AEE_ROOT + "/Voice";
	/** Google map tile cache. */
	public static final String AEE_GOOGLE_MAP = AEE_ROOT + "/GoogleMap";
	/** Local copy of the camera's wifi.conf. */
	public static final String WIFI_CONF_PATH = AEE_ROOT + "/wifi.conf";

	/** App update description (XML with version, name, url, info). */
	public static final String URL_UPLOAD_APP = "http://update.invalid/zone/update.xml";

	/** Camera JSON link message ids. */
	public static final int AMBA_FORMAT = 4;
	public static final int AMBA_GET_SINGLE_SETTING_OPTIONS = 9;
	public static final int AMBA_STOP_SESSION = 258;
	public static final int AMBA_RESETVF = 259;
	public static final int AMBA_DEL_FILE = 1281;
	public static final int AMBA_LS = 1282;
	public static final int AMBA_CD = 1283;
	public static final int AMBA_GET_FILE = 1285;
	public static final int AMBA_WIFI_RESTART = 1537;
	public static final int AMBA_WIFI_LE_RESTART = 1845;

	/** Camera media folders and their HTTP addresses. */
	public static final String AMBA_DICM = "/tmp/fuse_d/DCIM/100MEDIA/";
	public static final String AMBA_DICM1 = "/tmp/fuse_d/DCIM/101MEDIA/";
	public static final String AMBA_URL = "http://" + host("192.168.42.1") + "/DCIM/100MEDIA/";
	public static final String AMBA_URL1 = "http://" + host("192.168.42.1") + "/DCIM/101MEDIA/";

	/**
	 * The host of a device: the address the code names, or the one setting {@code devices.host} (a system
	 * property) where it is given, which points every device link at one machine.
	 */
	public static String host(String address) {
		String host = System.getProperty("devices.host");
		return host == null || host.isEmpty() ? address : host;
	}

	/** First byte of every drone frame. */
	public static final int AEE_HEAD = 0xFE;
}
