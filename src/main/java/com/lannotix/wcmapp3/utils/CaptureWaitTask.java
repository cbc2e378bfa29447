/*
 * Runs one delayed still capture and makes sure the screen gets a capture-done message. It
 * registers a one-shot completion listener, triggers the capture, waits on a latch and then
 * unregisters. If the latch was not released in time, it posts the message itself.
 */
package com.lannotix.wcmapp3.utils;

import com.lannotix.wcmapp3.Activity.AeeS91CameraActivity;
import com.lannotix.wcmapp3.camera.CameraControl;
import com.lannotix.wcmapp3.camera.CameraProperties;
import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wcmapp3.global.event.DownloadController;
import com.lannotix.wificam.customer.CameraSession;
import com.lannotix.wificam.customer.EventId;
import com.lannotix.wificam.customer.SdkEvent;
import com.lannotix.wificam.customer.SdkEventListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A delayed still: the camera times the delay itself. Takes the still, waits for the camera to
 * report it (event 33, which reaches the screen as 4100), and sends 4100 itself when no report
 * comes, so the screen never stays locked.
 */
public class CaptureWaitTask implements Runnable {
    private static final long EXTRA_WAIT_MS = 10000;
    private final AeeS91CameraActivity activity;
    private final AeeS91CameraActivity.CameraEventListener listener;

    public CaptureWaitTask(AeeS91CameraActivity activity, AeeS91CameraActivity.CameraEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        CameraSession session = CameraConfig.getInstance().getSession();
        final CountDownLatch done = new CountDownLatch(1);
        SdkEventListener captured = new SdkEventListener() {
            @Override
            public void eventNotify(SdkEvent event) {
                done.countDown();
            }
        };
        // Registering before the capture means a completion that arrives quickly is not missed.
        session.addEventListener(EventId.CAPTURE_COMPLETE, captured);
        boolean reported = false;
        try {
            if (CameraControl.getInstance().capturePhoto()) {
                // The wait covers the camera's delay plus 10 s; a delay of 5000 ms gives 15000 ms,
                // and a negative delay counts as 0.
                long wait = Math.max(0, CameraProperties.getInstance().getCaptureDelay()) + EXTRA_WAIT_MS;
                reported = done.await(wait, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and reported stays false, so the fallback below
            // still fires.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every path, so the session never keeps this one-shot listener.
            session.removeEventListener(EventId.CAPTURE_COMPLETE, captured);
        }
        // Also reached when capturePhoto() returns false, which sends the message at once without
        // waiting; nothing is sent to a finishing screen.
        if (!reported && !activity.isFinishing()) {
            listener.sendEmptyMessage(DownloadController.MESSAGE_CAPTURE_DONE);
        }
    }
}
