package com.norveto.zone.service;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.support.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceStandIn;

import static org.junit.Assert.*;

/** The A10 link: the 8-byte control frames reach the drone, and a flag toggled on the phone is an action there. */
@RunWith(RobolectricTestRunner.class)
public class FlightControlA10Test {
    @Test
    public void takeOffToggleReachesTheDrone() throws Exception {
        DeviceStandIn a10 = Devices.start();
        Devices.joinWifi("AEE_SPARROW", "192.168.1.2");
        AeeApplication app = AeeApplication.getInstance();
        // The log size before the link opens; only entries after it are searched, so earlier
        // tests' entries cannot match.
        int seen = a10.log().size();
        FlightCMDA10.getInstance();
        try {
            for (long end = System.currentTimeMillis() + 60_000; !app.bConnectDrone && System.currentTimeMillis() < end; ) Thread.sleep(20);
            assertTrue(app.bConnectDrone);
            app.fdata.SetFlyAction(true);
            boolean flown = false;
            for (long end = System.currentTimeMillis() + 60_000; !flown && System.currentTimeMillis() < end; Thread.sleep(20)) {
                flown = a10.log().subList(seen, a10.log().size()).contains("a10 take-off");
            }
            assertTrue(flown);
            assertFalse(a10.log().subList(seen, a10.log().size()).stream().anyMatch(l -> l.startsWith("a10 bad frame")));
        } finally {
            // Runs even when an assertion fails, so the A10 link does not stay open for later
            // tests.
            FlightCMDA10.getInstance().disConnect();
        }
    }
}
