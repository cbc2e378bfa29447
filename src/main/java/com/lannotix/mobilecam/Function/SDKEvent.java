/*
 * Registers listeners on the current camera's SDK session and turns their events into Handler
 * messages. add keeps one listener per event id, in a plain or a custom map. toMessage picks the
 * message code when an event arrives. del unregisters the stored listener by the same id. add and
 * del are synchronized and look up the session again on each call.
 */
package com.lannotix.mobilecam.Function;

import android.os.Handler;

import com.lannotix.mobilecam.MyCamera.AeeCamera;
import com.lannotix.wificam.customer.CameraSession;
import com.lannotix.wificam.customer.SdkEvent;
import com.lannotix.wificam.customer.SdkEventListener;
import com.norveto.zone.AeeApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards the current camera's SDK events to a Handler as AeeApplication.EVENT_* messages
 * (arg1/arg2 = the event's int values, obj = its string value).
 */
public class SDKEvent {
    private final Handler handler;
    /**
     * Listeners this object registered, keyed by event id, so that del can hand the same instance
     * back to the session; a separate map per kind keeps a plain id and a custom id with the same
     * number apart.
     */
    private final Map<Integer, SdkEventListener> listeners = new HashMap<Integer, SdkEventListener>();
    private final Map<Integer, SdkEventListener> customListeners = new HashMap<Integer, SdkEventListener>();

    public SDKEvent(Handler handler) {
        this.handler = handler;
    }

    /** The message an SDK event becomes, or -1 for an event with no message. */
    public static int toMessage(int eventId, boolean custom) {
        if (custom) {
            // Custom events use their own ids: only 0x5001 yields a message, and every other
            // custom id gives -1.
            return eventId == 0x5001 ? 4367 : -1;
        }
        switch (eventId) {
            case 1:
                return 4097; // battery level changed
            case 17:
                return 4098; // card full
            case 35:
                return 4099; // video off
            case 33:
                return 4100; // capture done
            case 36:
                return 4101; // capture started
            case 81:
                return 4102; // file added
            case 34:
                return 4103; // video on
            case 74:
                return 4104; // connection lost
            case 82:
                return 4105; // time-lapse stopped
            case 99:
            // Both ids share one message code, so a receiver cannot tell them apart by what alone.
            case 103:
                return 4107; // recording time, arg1 seconds
            default:
                return -1;
        }
    }

    public boolean addEventListener(int eventId) {
        return add(eventId, false);
    }

    public boolean delEventListener(int eventId) {
        return del(eventId, false);
    }

    public boolean addCustomizeEventListener(int eventId) {
        return add(eventId, true);
    }

    public boolean delCustomizeEventListener(int eventId) {
        return del(eventId, true);
    }

    private static CameraSession session() {
        AeeCamera camera = AeeApplication.getInstance().getCurCamera();
        return camera == null ? null : camera.getSDKsession();
    }

    private synchronized boolean add(final int eventId, final boolean custom) {
        CameraSession session = session();
        Map<Integer, SdkEventListener> map = custom ? customListeners : listeners;
        // With no current camera, or with an id that is already registered, nothing is added and
        // false comes back, so a second add of the same id is refused.
        if (session == null || map.containsKey(eventId)) {
            return false;
        }
        SdkEventListener listener = new SdkEventListener() {
            @Override
            public void eventNotify(SdkEvent event) {
                int what = toMessage(event.getEventId(), custom);
                // A -1 result drops the event; for example, custom id 0x5001 sends message 4367,
                // and any other custom id sends nothing.
                if (what >= 0) {
                    handler.obtainMessage(what, event.getIntValue1(), event.getIntValue2(),
                            event.getStringValue1()).sendToTarget();
                }
            }
        };
        boolean added = custom ? session.addCustomEventListener(eventId, listener)
                : session.addEventListener(eventId, listener);
        // Only a listener the session accepted is kept, so del hands back only instances that were
        // registered.
        if (added) {
            map.put(eventId, listener);
        }
        return added;
    }

    private synchronized boolean del(int eventId, boolean custom) {
        // The entry leaves the map before the session check, so the id can be added again later
        // even when this call returns false.
        SdkEventListener listener = (custom ? customListeners : listeners).remove(eventId);
        CameraSession session = session();
        if (listener == null || session == null) {
            return false;
        }
        return custom ? session.removeCustomEventListener(eventId, listener)
                : session.removeEventListener(eventId, listener);
    }
}
