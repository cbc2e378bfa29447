package com.lannotix.wcmapp3.utils;

import com.lannotix.wcmapp3.camera.CameraProperties;
import com.lannotix.wcmapp3.config.CameraConfig;
import com.norveto.zone.AeeApplication;

/**
 * The camera screen's hold on the SDK session: prepare() opens it, start() keeps the link busy
 * with a light query every few seconds (not while the settings screen is open), stop() ends the
 * watch and closes the session.
 */
public class SettingsFlag {
    private static final long INTERVAL_MS = 3000;
    private Thread watch;
    private volatile boolean running;

    public void prepare() {
        CameraConfig.getInstance().prepare();
    }

    public synchronized void start() {
        if (watch != null) {
            return;
        }
        running = true;
        watch = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (running && !com.lannotix.wcmapp3.setting.SettingsFlag.active
                            && CameraConfig.getInstance().isConnected()) {
                        CameraProperties.getInstance().getBatteryLevel();
                    }
                }
            }
        }, "s91-session-watch");
        watch.setDaemon(true);
        watch.start();
    }

    public synchronized void stop() {
        running = false;
        if (watch != null) {
            watch.interrupt();
            watch = null;
        }
        CameraConfig.getInstance().release();
        AeeApplication.sdkSession = null;
    }
}
