// Stand-in for the vendor camera SDK's session: opens a link to the camera at an IP and hands out its clients.
package com.lannotix.wificam.customer;

import java.util.ArrayList;
import java.util.List;

public class CameraSession {
    private VirtualCamera camera;
    private String ip;
    private PropertyClient propertyClient;
    private ControlClient controlClient;
    private FileClient fileClient;
    private h previewClient;
    private m playbackClient;
    private final List<Object[]> registered = new ArrayList<>();

    /** Opens the session; the stand-in camera answers at any address. */
    public synchronized boolean prepareSession(String ip) {
        if (ip == null || ip.length() == 0) {
            return false;
        }
        if (camera != null) {
            return ip.equals(this.ip);
        }
        this.ip = ip;
        // Any non-empty address gets a simulated camera here and the call succeeds without
        // contacting a network, whereas a real camera session fails to prepare when no camera
        // answers at the address.
        camera = VirtualCamera.forHost(ip);
        propertyClient = new PropertyClient(this);
        controlClient = new ControlClient(this);
        fileClient = new FileClient(this);
        previewClient = new h(this);
        playbackClient = new m(this);
        return true;
    }

    /** Closes the session: stops its streams and drops its event listeners. */
    public synchronized boolean destroySession() {
        if (camera == null) {
            return false;
        }
        previewClient.stop();
        playbackClient.stop();
        for (Object[] entry : registered) {
            camera.removeListener((Integer) entry[0], (Boolean) entry[1], (SdkEventListener) entry[2]);
        }
        registered.clear();
        camera = null;
        return true;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** True while the session is open and the camera answers. */
    public boolean checkWifiConnection() {
        VirtualCamera current = camera;
        return current != null && current.isCardPresent();
    }

    public String getIp() {
        return ip;
    }

    /** The camera behind the session, or null when closed. */
    public VirtualCamera getCamera() {
        return camera;
    }

    public PropertyClient getPropertyClient() {
        return propertyClient;
    }

    public ControlClient getControlClient() {
        return controlClient;
    }

    public FileClient getFileClient() {
        return fileClient;
    }

    public h getPreviewClient() {
        return previewClient;
    }

    public m getPlaybackClient() {
        return playbackClient;
    }

    public synchronized boolean addEventListener(int eventId, SdkEventListener listener) {
        return register(eventId, false, listener);
    }

    public synchronized boolean removeEventListener(int eventId, SdkEventListener listener) {
        return unregister(eventId, false, listener);
    }

    public synchronized boolean addCustomEventListener(int eventId, SdkEventListener listener) {
        return register(eventId, true, listener);
    }

    public synchronized boolean removeCustomEventListener(int eventId, SdkEventListener listener) {
        return unregister(eventId, true, listener);
    }

    private boolean register(int eventId, boolean custom, SdkEventListener listener) {
        if (camera == null || listener == null) {
            return false;
        }
        camera.addListener(eventId, custom, listener);
        registered.add(new Object[]{eventId, custom, listener});
        return true;
    }

    private boolean unregister(int eventId, boolean custom, SdkEventListener listener) {
        if (camera == null) {
            return false;
        }
        for (int n = registered.size() - 1; n >= 0; n--) {
            Object[] entry = registered.get(n);
            if ((Integer) entry[0] == eventId && (Boolean) entry[1] == custom && entry[2] == listener) {
                registered.remove(n);
            }
        }
        return camera.removeListener(eventId, custom, listener);
    }
}
