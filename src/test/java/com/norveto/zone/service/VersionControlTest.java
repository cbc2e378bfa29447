package com.norveto.zone.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norveto.zone.support.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The drone's firmware version query on its own port. */
@RunWith(RobolectricTestRunner.class)
public class VersionControlTest {
    @Test
    public void versionTextComesBack() throws Exception {
        Devices.start();
        List<Message> got = new ArrayList<>();
        // Each message is copied because the looper recycles it after dispatch, clearing what and
        // obj.
        Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(Message.obtain(m)));
        new VersionControl(handler).run();
        // Delivers the messages run() queued before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(0x9005, got.get(0).what);
        assertEquals("3.6.0", got.get(0).obj);
    }
}
