// Stand-in for the Baidu location SDK's LocationClient: hands on Android's last known location to the listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = lastKnown();
            // With no last known fix, no listener is called here; Baidu's client instead reports a
            // failed fix to the listener with an error location type.
            if (location != null) {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(poll);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(poll);
    }

    private BDLocation lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            if (provider.equals(LocationManager.GPS_PROVIDER) && !option.openGps) {
                continue;
            }
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider
            }
        }
        if (best == null) {
            return null;
        }
        double lat = best.getLatitude();
        double lng = best.getLongitude();
        // Only bd09ll is converted; any other type, gcj02 included, gets Android's raw values
        // tagged with that type, whereas Baidu's client returns coordinates in the type asked for.
        if ("bd09ll".equals(option.coorType)) {
            LatLng converted = new CoordinateConverter().coord(new LatLng(lat, lng)).convert();
            lat = converted.latitude;
            lng = converted.longitude;
        }
        return new BDLocation(lat, lng, best.getAccuracy(), option.coorType, best.getTime());
    }
}
