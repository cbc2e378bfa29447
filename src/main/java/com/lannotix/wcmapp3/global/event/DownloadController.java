/*
 * Bridges SDK camera events to an Android Handler. Registering an event id builds one listener,
 * and on each event that listener posts a message whose what comes from messageOf(). The listener
 * is kept per id so that it can be removed later. Standard and custom events live in separate maps
 * and register through separate session calls, so the same id may be held in both. All
 * registration and removal is synchronized on the controller.
 */
package com.lannotix.wcmapp3.global.event;

import android.os.Handler;
import android.util.SparseArray;

import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wificam.customer.EventId;
import com.lannotix.wificam.customer.SdkEvent;
import com.lannotix.wificam.customer.SdkEventListener;

/**
 * Hands camera events on to a Handler: each event id becomes one message (what below; arg1 and
 * arg2 the event's two ints, obj its string).
 */
public class DownloadController {
    public static final int MESSAGE_BATTERY_CHANGED = 4097;
    public static final int MESSAGE_SDCARD_FULL = 4098;
    public static final int MESSAGE_CAPTURE_START = 4099;
    public static final int MESSAGE_CAPTURE_DONE = 4100;
    public static final int MESSAGE_VIDEO_ON = 4101;
    public static final int MESSAGE_VIDEO_OFF = 4102;
    public static final int MESSAGE_FILE_ADDED = 4103;
    public static final int MESSAGE_CONNECTION_FAILURE = 4104;
    public static final int MESSAGE_TIMELAPSE_STOP = 4105;
    public static final int MESSAGE_RECORDING_TIME = 4106;
    public static final int MESSAGE_SDCARD_REMOVED = 4367;

    private final Handler handler;
    private final SparseArray<SdkEventListener> listeners = new SparseArray<SdkEventListener>();
    private final SparseArray<SdkEventListener> customListeners = new SparseArray<SdkEventListener>();

    public DownloadController(Handler handler) {
        this.handler = handler;
    }

    /** The message an event id is handed on as (0 for an id this bridge does not know). */
    public static int messageOf(int eventId, boolean custom) {
        if (custom) {
            // Among custom ids, only the card-removed event has a message; any other gives 0.
            return eventId == EventId.CUSTOM_SDCARD_REMOVED ? MESSAGE_SDCARD_REMOVED : 0;
        }
        switch (eventId) {
            case EventId.BATTERY_LEVEL_CHANGED:
                return MESSAGE_BATTERY_CHANGED;
            case EventId.SDCARD_FULL:
                return MESSAGE_SDCARD_FULL;
            case EventId.CAPTURE_START:
                return MESSAGE_CAPTURE_START;
            case EventId.CAPTURE_COMPLETE:
                return MESSAGE_CAPTURE_DONE;
            case EventId.VIDEO_ON:
                return MESSAGE_VIDEO_ON;
            case EventId.VIDEO_OFF:
                return MESSAGE_VIDEO_OFF;
            case EventId.FILE_ADDED:
                return MESSAGE_FILE_ADDED;
            case EventId.CONNECTION_DISCONNECTED:
                return MESSAGE_CONNECTION_FAILURE;
            case EventId.TIMELAPSE_STOP:
                return MESSAGE_TIMELAPSE_STOP;
            case EventId.VIDEO_RECORDING_TIME:
            // Both recording-time ids share one message, so the handler cannot tell them apart by
            // what.
            case EventId.VIDEO_RECORDING_TIME_ELAPSED:
                return MESSAGE_RECORDING_TIME;
            default:
                // An unknown id still registers, and its events then reach the handler as what 0.
                return 0;
        }
    }

    /** Same as addEventListener: the one event this controller forwards. */
    public void setMessageType(int eventId) {
        addEventListener(eventId);
    }

    public synchronized void addEventListener(int eventId) {
        add(eventId, false, listeners);
    }

    public synchronized void removeEventListener(int eventId) {
        remove(eventId, false, listeners);
    }

    public synchronized void addCustomEventListener(int eventId) {
        add(eventId, true, customListeners);
    }

    public synchronized void removeCustomEventListener(int eventId) {
        remove(eventId, true, customListeners);
    }

    private void add(int eventId, boolean custom, SparseArray<SdkEventListener> map) {
        // A second add for the same id is ignored, so one id never produces duplicate messages.
        if (map.get(eventId) != null) {
            return;
        }
        // what is fixed at registration and captured by the listener.
        final int what = messageOf(eventId, custom);
        SdkEventListener listener = new SdkEventListener() {
            @Override
            public void eventNotify(SdkEvent event) {
                // The message is queued on the handler, so it is handled on the handler's thread
                // rather than on the thread that called eventNotify.
                handler.obtainMessage(what, event.getIntValue1(), event.getIntValue2(),
                        event.getStringValue1()).sendToTarget();
            }
        };
        // Each call goes through getSession(), so registering may open a session; the listener
        // goes on whichever session is current at that moment.
        boolean added = custom
                ? CameraConfig.getInstance().getSession().addCustomEventListener(eventId, listener)
                : CameraConfig.getInstance().getSession().addEventListener(eventId, listener);
        // Only a listener the session accepted is kept, so a refused id can be added again later.
        if (added) {
            map.put(eventId, listener);
        }
    }

    private void remove(int eventId, boolean custom, SparseArray<SdkEventListener> map) {
        SdkEventListener listener = map.get(eventId);
        if (listener == null) {
            return;
        }
        // The entry is dropped before the session call, so the map forgets the listener even if
        // the session does not remove it.
        map.remove(eventId);
        if (custom) {
            CameraConfig.getInstance().getSession().removeCustomEventListener(eventId, listener);
        } else {
            CameraConfig.getInstance().getSession().removeEventListener(eventId, listener);
        }
    }
}
