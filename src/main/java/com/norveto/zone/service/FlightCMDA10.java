package com.norveto.zone.service;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.bean.FlightAData;
import com.norveto.zone.utils.Logdb;

/**
 * A10 counterpart of FlightCMD: owns the FlightControlA10 link and puts the stick values into the
 * frame (AeeApplication.fdata) that its heartbeat sends.
 */
public class FlightCMDA10 {
    protected static final String TAG = "FlightCMDA10";
    private static FlightCMDA10 instance;
    public static FlightControlA10 flightControl;

    public FlightCMDA10() {
        flightControl = FlightControlA10.getInstance();
    }

    /**
     * The first call creates the instance and, if no drone is connected yet, starts the
     * FlightControlA10 main loop.
     */
    public static FlightCMDA10 getInstance() {
        if (instance == null) {
            instance = new FlightCMDA10();
            if (!AeeApplication.getInstance().bConnectDrone) {
                flightControl.bMainRun = true;
                flightControl.MainThread();
                Logdb.v("test", "FlightCMDA10 getInstance()");
            }
        }
        return instance;
    }

    /**
     * Copies the four stick channels of data into the heartbeat frame; the flag byte is kept.
     */
    public void SendDataA10(FlightAData data) {
        AeeApplication.getInstance().fdata.SetContent((byte) data.iLeft, (byte) data.iTop, (byte) data.iGas, (byte) data.iRoll);
    }

    public void disConnect() {
        if (flightControl != null) {
            flightControl.DisConnectDrone();
            flightControl.bMainRun = false;
        }
        instance = null;
        flightControl = null;
    }
}
