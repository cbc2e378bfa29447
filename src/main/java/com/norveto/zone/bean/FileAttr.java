package com.norveto.zone.bean;

import android.graphics.Bitmap;

import com.norveto.zone.AeeApplication;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One media file, on the camera (from an AMBA_LS listing) or in the local gallery.
 * uri is "<url or path>@@<createTime>"; saveName is the local gallery file name
 * "AEE_<yyyyMMdd>_<HHmmss>_CAM_<name>", whose fifth "_" field is the camera name.
 * downLoadStatus: 1 waiting, 2 downloading, 3 done, 5 failed, 6 cancelled.
 */
public class FileAttr {

	public boolean isSelectedPre = false;
	public ImageViewAware iva;
	public Bitmap bitmap;
	public Callback.Cancelable cancelable;
	public long totalSize;
	public long currentSize;

	private String name;
	private String createTime;
	private String saveName;
	private String uri;
	private boolean selected = false;
	private int downLoadStatus = 1;

	public FileAttr(String name, String createTime, String saveName, String uri) {
		this.name = name;
		this.createTime = createTime;
		this.saveName = saveName;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSaveName() {
		return saveName;
	}

	public String getUri() {
		return uri;
	}

	public boolean getSelected() {
		return selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getDownLoadStatus() {
		return downLoadStatus;
	}

	public void setDownLoadStatus(int downLoadStatus) {
		this.downLoadStatus = downLoadStatus;
	}

	/** Local gallery name of a camera file: "YDXJ0001.JPG" of 2016-11-05 09:26:41 gives AEE_20161105_092641_CAM_YDXJ0001.JPG. */
	public static String makeSaveName(String name, String createTime) {
		String digits = createTime == null ? "" : createTime.replaceAll("[^0-9]", "");
		String date = digits.length() >= 8 ? digits.substring(0, 8) : "00000000";
		String time = digits.length() >= 14 ? digits.substring(8, 14) : "000000";
		return "AEE_" + date + "_" + time + "_CAM_" + name;
	}

	/**
	 * Camera files from a listing such as [{"YDXJ0001.JPG":"2016-11-05 09:26:41"}] (a JSONArray,
	 * its text, or a list of maps), in listing order. The URL base is AeeApplication.strDownload.
	 */
	public static List<FileAttr> getFileAttr(Object listing) {
		List<FileAttr> files = new ArrayList<FileAttr>();
		if (listing == null)
			return files;
		String base = AeeApplication.getInstance().strDownload;
		try {
			if (listing instanceof List) {
				for (Object item : (List<?>) listing) {
					if (item instanceof Map) {
						for (Map.Entry<?, ?> e : ((Map<?, ?>) item).entrySet()) {
							files.add(camera(base, String.valueOf(e.getKey()), String.valueOf(e.getValue())));
						}
					}
				}
				return files;
			}
			JSONArray array = listing instanceof JSONArray ? (JSONArray) listing : new JSONArray(listing.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item == null)
					continue;
				Iterator<String> keys = item.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					files.add(camera(base, key, item.optString(key)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return files;
	}

	private static FileAttr camera(String base, String name, String createTime) {
		return new FileAttr(name, createTime, makeSaveName(name, createTime), base + name + "@@" + createTime);
	}

	/** Removes every entry whose uri equals uri. */
	public static void removePositionFileAttr(String uri, List<FileAttr> list) {
		if (uri == null || list == null)
			return;
		Iterator<FileAttr> iterator = list.iterator();
		while (iterator.hasNext()) {
			if (uri.equals(iterator.next().getUri()))
				iterator.remove();
		}
	}
}
