package com.lannotix.mobilecam.MyCamera;

import com.lannotix.mobilecam.SdkApi.CameraAction;
import com.lannotix.mobilecam.SdkApi.CameraProperties;
import com.lannotix.mobilecam.SdkApi.CameraState;
import com.lannotix.mobilecam.SdkApi.FileOperation;
import com.lannotix.mobilecam.SdkApi.PanoramaPreviewPlayback;
import com.lannotix.mobilecam.SdkApi.PanoramaVideoPlayback;
import com.lannotix.wificam.customer.CameraSession;

/**
 * One SDK camera: its session to the camera's address and the API objects over that session.
 */
public class AeeCamera {
    private final CameraType cameraType;
    private final String ssid;
    private final String ipAddress;
    private final int port;
    private final int timeout;
    private final CameraSession sdkSession = new CameraSession();
    private boolean connected;
    private CameraProperties cameraProperties;
    private CameraAction cameraAction;
    private CameraState cameraState;
    private FileOperation fileOperation;
    private PanoramaPreviewPlayback panoramaPreviewPlayback;
    private PanoramaVideoPlayback panoramaVideoPlayback;

    /** port and timeout: 0 for the SDK's own. */
    public AeeCamera(CameraType cameraType, String ssid, String ipAddress, int port, int timeout) {
        this.cameraType = cameraType;
        this.ssid = ssid;
        this.ipAddress = ipAddress;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Opens the SDK session to the camera's address. With initClients the API objects are made at
     * once, otherwise by initCamera.
     */
    public synchronized boolean connect(boolean initClients) {
        if (!connected) {
            connected = sdkSession.prepareSession(ipAddress);
        }
        if (connected && initClients) {
            initCamera();
        }
        return connected;
    }

    /** Makes the API objects over the open session. */
    public synchronized void initCamera() {
        if (!connected) {
            return;
        }
        cameraProperties = new CameraProperties(sdkSession.getPropertyClient());
        cameraAction = new CameraAction(sdkSession.getControlClient());
        cameraState = new CameraState(sdkSession.getControlClient());
        fileOperation = new FileOperation(sdkSession.getFileClient());
        panoramaPreviewPlayback = new PanoramaPreviewPlayback(sdkSession.getPreviewClient());
        panoramaVideoPlayback = new PanoramaVideoPlayback(sdkSession.getPlaybackClient());
    }

    /** Closes the session; the API objects answer as a closed camera from then on. */
    public synchronized void disconnect() {
        if (connected) {
            sdkSession.destroySession();
            connected = false;
        }
    }

    public synchronized boolean isConnected() {
        return connected && sdkSession.isOpen();
    }

    public CameraSession getSDKsession() {
        return sdkSession;
    }

    public CameraProperties getCameraProperties() {
        return cameraProperties;
    }

    public CameraAction getCameraAction() {
        return cameraAction;
    }

    public CameraState getCameraState() {
        return cameraState;
    }

    public FileOperation getFileOperation() {
        return fileOperation;
    }

    public PanoramaPreviewPlayback getPanoramaPreviewPlayback() {
        return panoramaPreviewPlayback;
    }

    public PanoramaVideoPlayback getPanoramaVideoPlayback() {
        return panoramaVideoPlayback;
    }
}
