// Stand-in for the Baidu map SDK's MKOfflineMap: no offline map server here, so no city is offered; keeps the download records it is given.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_VER_UPDATE = 4;
    public static final int TYPE_NEW_OFFLINE = 6;

    private final Map<Integer, MKOLUpdateElement> records = new LinkedHashMap<Integer, MKOLUpdateElement>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    /** Drops the listener; no more state reports follow. */
    public void destroy() {
        this.listener = null;
    }

    /** Offline packages copied onto the device: none can be read here. */
    public int importOfflineData() {
        return 0;
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        return new ArrayList<MKOLSearchRecord>();
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return new ArrayList<MKOLSearchRecord>();
    }

    public synchronized ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return records.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(records.values());
    }

    public synchronized MKOLUpdateElement getUpdateInfo(int cityID) {
        return records.get(cityID);
    }

    /** Queues a city for download; it waits, as there is no server to fetch it from. */
    public boolean start(int cityID) {
        synchronized (this) {
            MKOLUpdateElement element = records.get(cityID);
            if (element == null) {
                element = new MKOLUpdateElement();
                element.cityID = cityID;
                element.cityName = String.valueOf(cityID);
                records.put(cityID, element);
            }
            if (element.status == MKOLUpdateElement.FINISHED) {
                return false;
            }
            element.status = MKOLUpdateElement.WAITING;
        }
        notifyUpdate(cityID);
        return true;
    }

    public boolean pause(int cityID) {
        synchronized (this) {
            MKOLUpdateElement element = records.get(cityID);
            if (element == null || element.status == MKOLUpdateElement.FINISHED) {
                return false;
            }
            element.status = MKOLUpdateElement.SUSPENDED;
        }
        notifyUpdate(cityID);
        return true;
    }

    public synchronized boolean remove(int cityID) {
        return records.remove(cityID) != null;
    }

    private void notifyUpdate(final int cityID) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && getUpdateInfo(cityID) != null) {
                    listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
                }
            }
        });
    }
}
