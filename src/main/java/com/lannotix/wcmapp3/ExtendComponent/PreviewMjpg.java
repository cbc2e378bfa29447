/*
 * Shows a live MJPG preview on a SurfaceView. start launches one PreviewThread that pulls frames
 * from the preview session, decodes each with BitmapFactory and passes it to drawFrame. drawFrame
 * paints the frame on black into the rect LayoutUtil.calcFitRect returns, but only while the
 * surface exists. The surface callbacks set surfaceReady and repaint the last frame after a size
 * change, and stop only ends the thread.
 */
package com.lannotix.wcmapp3.ExtendComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wcmapp3.utils.LayoutUtil;

/**
 * Live MJPG preview: a thread takes the JPEG frames of the session's preview stream, decodes
 * each and draws it fitted into this view's surface.
 */
public class PreviewMjpg extends SurfaceView implements SurfaceHolder.Callback {
    private final SurfaceHolder surfaceHolder;
    /**
     * Written by the surface callbacks and read by the preview thread, hence volatile; frames that
     * arrive while it is false are stored but not drawn.
     */
    private volatile boolean surfaceReady = false;
    private PreviewThread previewThread;
    /**
     * Last decoded frame, kept so that surfaceChanged can repaint after a resize without waiting
     * for the stream.
     */
    private volatile Bitmap frameBitmap;

    public PreviewMjpg(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /** Starts showing the preview stream of the camera's session; a running preview goes on. */
    public synchronized void start(CameraConfig cameraConfig) {
        // A second start while the thread runs is ignored, and the new cameraConfig is not used.
        if (previewThread != null && previewThread.isAlive()) {
            return;
        }
        previewThread = new PreviewThread(cameraConfig.getPreviewSession());
        previewThread.start();
    }

    /** Stops showing frames; the stream itself keeps running. */
    public synchronized boolean stop() {
        if (previewThread != null) {
            previewThread.stopThread();
            previewThread = null;
        }
        return true;
    }

    void drawFrame(Bitmap frame) {
        frameBitmap = frame;
        if (!surfaceReady) {
            return;
        }
        Canvas canvas = surfaceHolder.lockCanvas();
        // lockCanvas can give null when the surface is not available, for example if it was
        // destroyed just after the check; the frame is then skipped.
        if (canvas == null) {
            return;
        }
        Rect rect = LayoutUtil.calcFitRect(frame.getWidth(), frame.getHeight(), getWidth(), getHeight());
        // Black fill first, so the area outside the fitted rect does not keep the previous frame.
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(frame, null, rect, null);
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Bitmap frame = frameBitmap;
        if (frame != null) {
            drawFrame(frame);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private class PreviewThread extends Thread {
        private final com.lannotix.wificam.customer.h session;
        private volatile boolean running = true;

        PreviewThread(com.lannotix.wificam.customer.h session) {
            super("s91-preview-mjpg");
            this.session = session;
        }

        void stopThread() {
            running = false;
            // Clearing running ends the loop at its next check; the interrupt can also end a wait
            // that reacts to interrupts.
            interrupt();
        }

        @Override
        public void run() {
            // One object is reused for every frame; only the first getFrameSize bytes of getBuffer
            // are decoded.
            com.lannotix.wificam.customer.type.e buffer = new com.lannotix.wificam.customer.type.e(64 * 1024);
            while (running) {
                try {
                    if (!session.nextFrame(buffer)) {
                        continue;
                    }
                } catch (Exception e) {
                    // The stream stopped or the session closed: the preview ends.
                    Log.d("1111", "preview ends: " + e);
                    return;
                }
                Bitmap frame = BitmapFactory.decodeByteArray(buffer.getBuffer(), 0, buffer.getFrameSize());
                // decodeByteArray returns null for bytes it cannot decode, and such frames are
                // skipped; the running check keeps a late frame from being drawn after stopThread.
                if (frame != null && running) {
                    drawFrame(frame);
                }
            }
        }
    }
}
