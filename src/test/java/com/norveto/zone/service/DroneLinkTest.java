package com.norveto.zone.service;

import android.os.Handler;
import android.os.Looper;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.activity.AeeDroneActivityTest;
import com.norveto.zone.bean.MVLinkData;
import com.norveto.zone.bean.TaskInfoData;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.fly.FlyCallback;
import com.norveto.zone.support.Devices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

import static org.junit.Assert.*;

/** The CONDOR drone link (FlightCMD/FlightControl) against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {
    private DeviceStandIn drone;
    /**
     * Written by the FlyCallback on the link's side and read by the test thread, hence volatile;
     * -1 means no callback has arrived since the last reset.
     */
    private volatile int requested = -1, downloaded = -1;

    /**
     * Checks the condition, then sleeps 20 ms, for up to 60 seconds; on timeout it returns false
     * rather than throwing, so the caller's assertTrue fails with a plain assertion.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) return false;
        }
        return true;
    }

    @Before
    public void connect() throws Exception {
        AeeDroneActivityTest.joinDrone();
        drone = Devices.start();
        AeeApplication app = AeeApplication.getInstance();
        // getInstance() opens the link (see commandsAreRefusedWithoutTheDrone); it runs before
        // flightControl is given its handler and callback.
        FlightCMD.getInstance();
        // The flight screens hand the link a handler and the waypoint callback.
        FlightCMD.flightControl.addHandler(new Handler(Looper.getMainLooper()));
        FlightCMD.flightControl.addFlyCallback(new FlyCallback() {
            public void uploadWayP(int num) {
                requested = num;
            }

            public void dloadWayP(int num) {
                downloaded = num;
            }
        });
        // Both flags are needed: a connection alone does not mean telemetry frames are being
        // parsed yet.
        assertTrue(waitFor(() -> app.bConnectDrone && app.bReceiveFlightData));
    }

    @After
    public void disconnect() throws Exception {
        new AeeDroneActivityTest().leaveDrone();
    }

    @Test
    public void telemetryBatteryAlarmsAndCameraStateReachTheApp() throws Exception {
        AeeApplication app = AeeApplication.getInstance();
        assertEquals(12, app.RecentData.getGpsNum());
        assertEquals(22.5431, app.RecentData.getLat(), 0.01);
        assertEquals(AeeConstants.DroneState.GPS, app.dronestate);
        assertTrue(waitFor(() -> app.biData != null && app.bHasCamera && app.camState != null));
        assertEquals(5600, app.biData.getTotalCapacity());
        // The percentage is derived from a 5600 total capacity, so a capacity of 2800 must give
        // 50, with a tolerance of 1 for rounding.
        assertEquals(app.biData.getCapacity() * 100 / 5600, app.iBatteryPercent, 1);
        // Raising alarm 3 must show up as status word 8; the finally clears it so later tests
        // start without the alarm.
        drone.droneAlarm(3, true);
        try {
            assertTrue(waitFor(() -> app.RecentData.getStatuWord() == 8));
        } finally {
            drone.droneAlarm(3, false);
        }
    }

    @Test
    public void parameterWrittenReadsBack() throws Exception {
        AeeApplication app = AeeApplication.getInstance();
        assertTrue(FlightCMD.getInstance().SetFenceValue(321));
        // Settings are stored as float text, so the integer 321 reads back as "321.0".
        assertTrue(waitFor(() -> "321.0".equals(app.FlightSettings.get("FENCE_RADIUS"))));
        // Removing the key before ReadFlightPara shows that the value comes back from the drone
        // and not from the earlier write.
        app.FlightSettings.remove("FENCE_RADIUS");
        FlightCMD.getInstance().ReadFlightPara(6);
        assertTrue(waitFor(() -> "321.0".equals(app.FlightSettings.get("FENCE_RADIUS"))));
        assertTrue(FlightCMD.getInstance().SetPowerAction(2));
        assertTrue(waitFor(() -> "2.0".equals(app.FlightSettings.get("FS_BATT_ENABLE"))));
        FlightCMD.getInstance().Set_RC_MAP(2);
        assertTrue(waitFor(() -> "1.0".equals(app.FlightSettings.get("RCMAP_YAW"))));
        // Checked without waiting, so it must have arrived no later than RCMAP_YAW.
        assertEquals("4.0", app.FlightSettings.get("RCMAP_ROLL"));
    }

    @Test
    public void missionUploadsAndDownloads() throws Exception {
        AeeApplication app = AeeApplication.getInstance();
        float[][] points = {{22.5f, 113.9f, 0f}, {22.51f, 113.91f, 30f}, {22.52f, 113.92f, 40f}};
        // Reset so the waits below see this upload's acknowledgements, not a leftover one.
        app.bTaskReturn = false;
        app.bSetWayPoint = false;
        FlightCMD cmd = FlightCMD.getInstance();
        // After the count is sent, the drone asks for item 0 through uploadWayP.
        assertTrue(cmd.SendViewTask(points.length));
        assertTrue(waitFor(() -> app.bTaskReturn && requested == 0));
        for (int j = 0; j < points.length; j++) {
            // Reset before each send so that an earlier request cannot satisfy this item's wait.
            requested = -1;
            assertTrue(cmd.SetTaskPara(points[j][0], points[j][1], points[j][2], 5, j, j == 0 ? 1 : 0));
            int next = j + 1;
            // For 3 points: after item 0 the drone asks for 1, after item 1 for 2; after item 2
            // (next == 3) nothing more is asked, and the wait is for bSetWayPoint instead.
            assertTrue(waitFor(() -> next == points.length ? app.bSetWayPoint : requested == next));
        }
        assertTrue(cmd.SendResult(0));

        // Zeroed so the wait only passes on the count that GetTaskCount brings back.
        app.iTaskCount = 0;
        cmd.GetTaskCount();
        assertTrue(waitFor(() -> app.iTaskCount == points.length));
        for (int i = 0; i < points.length; i++) {
            int seq = i;
            assertTrue(cmd.GetSeq(i));
            // Each item is awaited before the next is requested, so the items arrive in order.
            assertTrue(waitFor(() -> downloaded == seq));
        }
        assertEquals(points.length, app.lstTaskInfo.size());
        // Index 2 is the last point sent; its delay of 5 is the value every SetTaskPara call
        // passed.
        TaskInfoData last = app.lstTaskInfo.get(2);
        assertEquals(22.52f, last.GetLat(), 1e-5);
        assertEquals(113.92f, last.GetLng(), 1e-5);
        assertEquals(40f, last.GetHeight(), 1e-5);
        assertEquals(5f, last.GetDelay(), 1e-5);
    }

    @Test
    public void versionAndTakeOffComeBackFromTheDrone() throws Exception {
        AeeApplication app = AeeApplication.getInstance();
        FlightCMD.getInstance().GetFlightVersion();
        assertTrue(waitFor(() -> "3.6.0".equals(app.strDroneVer)));
        app.ControlOther.SetFly(true);
        try {
            // Passes once the height is over 1 and both low bits of the flight word are set; the
            // finally lands the drone again for later tests.
            assertTrue(waitFor(() -> app.RecentData.getHeight() > 1 && (app.RecentData.getFlightWord() & 3) == 3));
        } finally {
            app.ControlOther.SetFly(false);
        }
    }

    /** A drone whose second parameter frame arrives in two reads: the part in the first read is kept. */
    @Test
    public void frameSplitAcrossReadsIsParsedWhole() throws Exception {
        AeeApplication app = AeeApplication.getInstance();
        new AeeDroneActivityTest().leaveDrone();
        Field host = FlightControl.class.getDeclaredField("host");
        host.setAccessible(true);
        Object standIn = host.get(null);
        try (ServerSocket server = new ServerSocket(7978, 1, InetAddress.getByName("127.0.0.2"))) {
            server.setSoTimeout(60_000);
            host.set(null, "127.0.0.2");
            FlightCMD.getInstance();
            try (Socket link = server.accept()) {
                FlightCMD.flightControl.addHandler(new Handler(Looper.getMainLooper()));
                byte[] first = param("SPLIT_ONE"), second = param("SPLIT_TWO");
                // The chunk holds the whole first frame plus the first 10 bytes of the second, so
                // the first read ends in the middle of a frame.
                byte[] chunk = Arrays.copyOf(first, first.length + 10);
                System.arraycopy(second, 0, chunk, first.length, 10);
                OutputStream out = link.getOutputStream();
                out.write(chunk);
                out.flush();
                // Waiting here makes sure the first read has been handled before the rest of the
                // second frame is written.
                assertTrue(waitFor(() -> app.FlightSettings.containsKey("SPLIT_ONE")));
                out.write(second, 10, second.length - 10);
                out.flush();
                // SPLIT_TWO only appears if the 10 bytes from the first read were kept and joined
                // to the rest.
                assertTrue(waitFor(() -> app.FlightSettings.containsKey("SPLIT_TWO")));
            }
        } finally {
            host.set(null, standIn);
        }
    }

    /** A PARAM_VALUE frame from the drone naming the parameter, value 0. */
    private static byte[] param(String name) {
        MVLinkData frame = new MVLinkData();
        // The second head byte, 25, matches the 25-byte payload below.
        frame.head = new byte[]{(byte) 0xFE, 25, 0, 1, 1};
        frame.cmdType = MVLinkData.TYPE[4];
        frame.cmdContent = new byte[25];
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        // The name goes at offset 8 after zero bytes; a name longer than 17 bytes would not fit in
        // the 25-byte payload, and arraycopy would throw.
        System.arraycopy(text, 0, frame.cmdContent, 8, text.length);
        return frame.toSendBytes();
    }

    @Test
    public void commandsAreRefusedWithoutTheDrone() {
        // the closed link's commands: getInstance() would open the link again
        FlightCMD cmd = FlightCMD.getInstance();
        // The instance is kept from before disConnect, so the commands below go to the closed
        // link.
        cmd.disConnect();
        // A home network with no drone on it.
        Devices.joinWifi("HOME", "10.0.0.5");
        AeeApplication.getInstance().bConnectDrone = false;
        assertFalse(cmd.SetTaskPara(1, 2, 3, 0, 1, 0));
        assertFalse(cmd.GetSeq(0));
        // The flag still being false shows the refused commands did not reconnect.
        assertFalse(AeeApplication.getInstance().bConnectDrone);
    }
}
