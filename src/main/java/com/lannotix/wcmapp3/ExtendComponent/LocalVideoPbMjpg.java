/*
 * Shows a playback session's JPEG frames on a SurfaceView using three threads joined by shared
 * fields. MjpgFrameSource copies each fetched frame into a one-frame slot. MjpgDecodeThread takes
 * from that slot, decodes into frameBitmap and bumps frameCounter. MjpgRenderThread draws whenever
 * frameCounter differs from frameIndex and the surface is ready. Frames that arrive faster than
 * they are decoded replace each other in the slot, so only the newest is decoded. stopThreads
 * stops the decode and render threads and detaches the surface callback.
 */
package com.lannotix.wcmapp3.ExtendComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import com.lannotix.wcmapp3.api.CameraManager;
import com.lannotix.wcmapp3.utils.LayoutUtil;

import java.nio.ByteBuffer;

public class LocalVideoPbMjpg extends SurfaceView implements SurfaceHolder.Callback {
    CameraManager cameraManager = CameraManager.getInstance();
    private boolean surfaceReady = false, initialized = false;
    boolean paused = false;
    public final int modeMjpg = 1;
    MjpgFrameSource previewThread;
    com.lannotix.wificam.customer.m playbackSession;
    AudioTrack audioTrack;
    /**
     * frameCounter counts decoded frames and frameIndex holds the counter value last drawn; when
     * they differ, a frame is waiting to be drawn.
     */
    int frameIndex, frameCounter;
    int frameWidth, frameHeight;
    byte[] pixelBuffer;
    ByteBuffer byteBuffer;
    Rect drawRect;
    Bitmap frameBitmap;
    private MjpgDecodeThread decodeThread;
    private MjpgRenderThread renderThread;
    SurfaceHolder surfaceHolder;

    /**
     * 图片流视频构析方法
     */
    public LocalVideoPbMjpg(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(1);
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new MjpgLayoutListener(this));
    }

    /**
     * @action 停止解码线程
     */
    public boolean stopThreads() {
        if (decodeThread != null) {
            decodeThread.stopThread();
            decodeThread = null;
        }

        if (renderThread != null) {
            renderThread.stopThread();
            renderThread = null;
        }

        if (surfaceHolder != null) {
            // After this the view receives no further surface callbacks; the constructor is where
            // the callback is added.
            surfaceHolder.removeCallback(this);
        }
        initialized = false;
        return true;
    }

    public void drawFrame() {
        SurfaceHolder holder = surfaceHolder;
        if (frameBitmap != null) {
            //paint bitmap.
            Canvas canvas = holder.lockCanvas();
            // The rect is recomputed for the view's current size on each draw, and the whole
            // bitmap (null source rect) is scaled into it.
            drawRect = LayoutUtil.calcFitRect(frameWidth, frameHeight, getWidth(), getHeight());
            canvas.drawBitmap(frameBitmap, null, drawRect, null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Redraws the last decoded frame at the new size so a resized surface does not stay blank.
        if (frameBitmap != null) {
            //paint bitmap.
            Canvas canvas = holder.lockCanvas();
            drawRect = LayoutUtil.calcFitRect(frameWidth, frameHeight, getWidth(), getHeight());
            canvas.drawBitmap(frameBitmap, null, drawRect, null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (decodeThread != null) {
            if (!decodeThread.isAlive()) {
                decodeThread.start();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopThreads();
    }

    /** Keeps the drawing rectangle fitted to the view's size. */
    static class MjpgLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final LocalVideoPbMjpg view;

        MjpgLayoutListener(LocalVideoPbMjpg view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            // Frame size is zero until the first frame is decoded, so no rect is computed before
            // then.
            if (view.frameWidth > 0 && view.frameHeight > 0) {
                view.drawRect = LayoutUtil.calcFitRect(view.frameWidth, view.frameHeight, view.getWidth(), view.getHeight());
            }
        }
    }

    /** Fetches the playback's JPEG frames; the newest waits in a one-frame slot. */
    static class MjpgFrameSource extends Thread {
        private final LocalVideoPbMjpg view;
        private volatile boolean stop;
        private byte[] latest;

        MjpgFrameSource(LocalVideoPbMjpg view) {
            this.view = view;
        }

        void stopThread() {
            stop = true;
            interrupt();
        }

        /** The newest frame not yet taken, or null. */
        synchronized byte[] take() {
            // Synchronized with the write in run so each frame is handed over once: after one
            // fetch, two takes return the frame and then null.
            byte[] frame = latest;
            latest = null;
            return frame;
        }

        @Override
        public void run() {
            com.lannotix.wificam.customer.type.e buffer = new com.lannotix.wificam.customer.type.e(64 * 1024);
            try {
                while (!stop) {
                    // When paused or no frame is ready, polls again after 20 ms; an interrupt or
                    // session exception ends the thread through the catch.
                    if (view.paused || !view.playbackSession.nextFrame(buffer)) {
                        Thread.sleep(20);
                        continue;
                    }
                    // The fetch buffer is reused by the next nextFrame, so exactly frameSize bytes
                    // are copied into an array the slot owns.
                    byte[] frame = java.util.Arrays.copyOf(buffer.getBuffer(), buffer.getFrameSize());
                    synchronized (this) {
                        // Overwrites any frame not yet taken.
                        latest = frame;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Decodes the fetched frames into frameBitmap. */
    static class MjpgDecodeThread extends Thread {
        private final LocalVideoPbMjpg view;
        private volatile boolean stop;

        MjpgDecodeThread(LocalVideoPbMjpg view) {
            this.view = view;
        }

        void stopThread() {
            stop = true;
            interrupt();
        }

        @Override
        public void run() {
            while (!stop) {
                // A missing source is handled the same as an empty slot.
                byte[] frame = view.previewThread == null ? null : view.previewThread.take();
                // decodeByteArray returns null for bytes it cannot decode, and that case also
                // sleeps and retries.
                Bitmap decoded = frame == null ? null : android.graphics.BitmapFactory.decodeByteArray(frame, 0, frame.length);
                if (decoded == null) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // The interrupt from stopThread ends the thread here.
                        return;
                    }
                    continue;
                }
                // The size fields follow each decoded bitmap, so a stream that changes resolution
                // is fitted by its new size.
                view.frameWidth = decoded.getWidth();
                view.frameHeight = decoded.getHeight();
                view.frameBitmap = decoded;
                // Changing the counter is what tells the render thread a new frame exists.
                view.frameCounter++;
            }
        }
    }

    /** Draws each new frame onto the surface. */
    static class MjpgRenderThread extends Thread {
        private final LocalVideoPbMjpg view;
        private volatile boolean stop;

        MjpgRenderThread(LocalVideoPbMjpg view) {
            this.view = view;
        }

        void stopThread() {
            stop = true;
            interrupt();
        }

        @Override
        public void run() {
            while (!stop) {
                if (view.frameIndex != view.frameCounter && view.surfaceReady) {
                    // The counter is copied before drawing, so a frame decoded during the draw is
                    // drawn on a later pass.
                    view.frameIndex = view.frameCounter;
                    view.drawFrame();
                }
                try {
                    // Polling every 20 ms caps drawing at about 50 frames per second.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
