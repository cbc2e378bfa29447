/*
 * Plays a playback session's JPEG frames on a SurfaceView. On first use startPreview waits up to
 * about five seconds for CameraManager's video size, allocates a bitmap of that size and attaches
 * the surface callback. It then creates a video thread and a draw thread. The video thread paints
 * each decoded frame, scaled, into the shared bitmap, increments frameCounter and reports it. The
 * draw thread polls every 20 ms and draws when the counter has moved, and both lock on frameBitmap
 * so a frame is never drawn mid-paint. stopThreads detaches the callback and clears initialized,
 * so the next startPreview initializes again.
 */
package com.lannotix.wcmapp3.ExtendComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lannotix.wcmapp3.api.CameraManager;
import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wcmapp3.utils.LayoutUtil;

import java.nio.ByteBuffer;

public class VideoPbMjpg extends SurfaceView implements SurfaceHolder.Callback {
    CameraManager cameraManager = CameraManager.getInstance();
    SurfaceHolder surfaceHolder;
    private boolean surfaceReady = false, initialized = false;
    boolean paused = false;
    public final int modeMjpg = 1;
    FrameCallback callback;
    com.lannotix.wificam.customer.m playbackSession;
    AudioTrack audioTrack;
    /**
     * frameCounter counts painted frames and frameIndex holds the value last drawn; a difference
     * means a frame is waiting to be drawn.
     */
    int frameIndex, frameCounter;
    private VideoThread videoThread;
    private SurfaceViewThread surfaceThread;
    int frameWidth, frameHeight;
    byte[] pixelBuffer;
    ByteBuffer byteBuffer;
    Rect drawRect;
    Bitmap frameBitmap;

    /**
     * 图片流视频构析方法
     */
    public VideoPbMjpg(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface callback is added later by initBitmap, so surface events before startPreview
        // do not reach this view.
        getViewTreeObserver().addOnGlobalLayoutListener(new VideoLayoutListener(this));
    }

    /**
     * @return 是否初始化Bitmap成功
     * @action 初始化Bitmap
     */
    private boolean initBitmap() {
        // Cleared so the loop below waits for a fresh size instead of reusing the last one.
        frameWidth = 0;
        frameHeight = 0;
        paused = false;
        long time = System.currentTimeMillis();
        // Polls every 33 ms; the time check follows the sleep, so it gives up once more than 5000
        // ms have passed, after about 150 polls.
        while (frameWidth == 0 || frameHeight == 0) {
            if (cameraManager.getVideoFormat() != null) {
                frameWidth = cameraManager.getVideoFormat().c();
                frameHeight = cameraManager.getVideoFormat().d();
            }

            try {
                Thread.sleep(33);
            } catch (InterruptedException e) {
                // An interrupt is only logged and the polling goes on.
                e.printStackTrace();
            }

            if (System.currentTimeMillis() - time > 5000) {
                break;
            }
        }
        if (frameWidth == 0 || frameHeight == 0) {
            return false;
        }

        // Four bytes per pixel, as ARGB_8888 uses, e.g. 640x480 gives 1228800 bytes.
        pixelBuffer = new byte[frameWidth * frameHeight * 4];
        byteBuffer = ByteBuffer.wrap(pixelBuffer);
        // The bitmap keeps this size; the video thread scales every frame into it, whatever the
        // frame's own size.
        frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        drawRect = new Rect(0, 0, frameWidth, frameHeight);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(1);
        // A callback added after the surface exists is not told of its creation, so readiness is
        // read from the surface directly.
        if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            surfaceReady = true;
        }
        initialized = true;
        // Equal counters keep the draw thread idle until the first frame is painted.
        frameIndex = 0;
        frameCounter = 0;
        return true;
    }

    /**
     * @param callback FrameCallback
     * @action 设置回调
     */
    public void setFrameCallback(FrameCallback callback) {
        this.callback = callback;
    }

    /**
     * @action 开始解码和显示
     */
    public boolean startPreview(CameraConfig cameraConfig, Handler handler) {
        Log.d("1111", "start preview   hasInit =" + initialized);
        // Replaced on every call; a running video thread reads view.playbackSession for each
        // frame, so it switches to the new session.
        this.playbackSession = cameraConfig.getPlaybackSession();
        // initBitmap runs only when not yet initialized; if it finds no size in time, no threads
        // start and false is returned.
        if (initialized || initBitmap()) {
            if (videoThread == null) {
                Log.d("1111", "mySurfaceViewThread == null) start new VideoThread!");
                videoThread = new VideoThread(this);
                // If the surface is not ready, the thread stays unstarted until surfaceCreated
                // starts it.
                if (surfaceReady) videoThread.start();
            }

            if (surfaceThread == null) {
                surfaceThread = new SurfaceViewThread(VideoPbMjpg.this);
                // The draw thread starts at once and checks the surface's validity itself on each
                // poll.
                surfaceThread.start();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * @action 停止解码线程
     */
    public boolean stopThreads() {
        if (videoThread != null) {
            videoThread.stopThread();
            videoThread = null;
        }

        if (surfaceThread != null) {
            surfaceThread.stopThread();
            surfaceThread = null;
        }

        if (surfaceHolder != null) {
            // Once removed, surface events stop arriving until initBitmap adds the callback again,
            // which the cleared initialized flag brings about on the next startPreview.
            surfaceHolder.removeCallback(this);
        }
        initialized = false;
        Log.d("1111", "end preview");
        return true;
    }

    /**
     * @action 暂停播放
     */
    public void pause() {
        // pause and resume set paused, which the video thread polls, and flip surfaceReady; a
        // startPreview made while paused leaves the video thread waiting for surfaceCreated.
        paused = true;
        // The video thread polls paused every 50 ms and skips fetching while it is set.
        surfaceReady = false;
    }

    /**
     * @action 回复播放
     */
    public void resume() {
        paused = false;
        surfaceReady = true;
    }

    public void drawFrame() {
        SurfaceHolder holder = surfaceHolder;
        if (frameBitmap != null) {
            //paint bitmap.
            Canvas canvas = holder.lockCanvas();
            drawRect = LayoutUtil.calcFitRect(frameWidth, frameHeight, getWidth(), getHeight());
            // lockCanvas can return null when no surface is available, and then nothing is drawn.
            if (canvas != null) {
                canvas.drawBitmap(frameBitmap, null, drawRect, null);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("1111", " surfaceChanged");
        if (frameBitmap != null) {
            //paint bitmap.
            synchronized (frameBitmap) {
                Canvas canvas = holder.lockCanvas();
                drawRect = LayoutUtil.calcFitRect(frameWidth, frameHeight, getWidth(), getHeight());
                canvas.drawBitmap(frameBitmap, null, drawRect, null);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("1111", "surfaceCreated");
        surfaceReady = true;
        if (videoThread != null) {
            Log.d("1111", "surfaceCreated start mySurfaceViewThread");
            if (!videoThread.isAlive()) {
                Log.d("1111", "surfaceCreated mySurfaceViewThread.isAlive() == false");
                videoThread.start();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopThreads();
    }

    /** Told of every frame the player has decoded. */
    public interface FrameCallback {
        /**
         * Called on the video thread with frameCounter after the increment.
         */
        void onFrame(int frameNumber);
    }

    /** Keeps the drawing rectangle fitted to the view's size. */
    static class VideoLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
        private final VideoPbMjpg view;

        VideoLayoutListener(VideoPbMjpg view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            if (view.frameWidth > 0 && view.frameHeight > 0) {
                view.drawRect = LayoutUtil.calcFitRect(view.frameWidth, view.frameHeight, view.getWidth(), view.getHeight());
            }
        }
    }

    /** Takes the playback's JPEG frames and decodes each into frameBitmap. */
    static class VideoThread extends Thread {
        private final VideoPbMjpg view;
        private volatile boolean running = true;

        VideoThread(VideoPbMjpg view) {
            super("s91-playback-decode");
            this.view = view;
        }

        void stopThread() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            com.lannotix.wificam.customer.type.e buffer = new com.lannotix.wificam.customer.type.e(64 * 1024);
            // The canvas and target rect are built once from the bitmap initBitmap allocated, so
            // every frame is painted into that same bitmap.
            Canvas canvas = new Canvas(view.frameBitmap);
            Rect full = new Rect(0, 0, view.frameWidth, view.frameHeight);
            while (running) {
                if (view.paused) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                try {
                    // Unlike a pause, an empty fetch or any exception from the session ends the
                    // thread instead of retrying.
                    if (!view.playbackSession.nextFrame(buffer)) {
                        return;
                    }
                } catch (Exception e) {
                    // The playback stopped or the session closed.
                    return;
                }
                Bitmap frame = android.graphics.BitmapFactory.decodeByteArray(buffer.getBuffer(), 0, buffer.getFrameSize());
                // Undecodable bytes, or a stop request during decoding, skip the paint and the
                // count.
                if (frame == null || !running) {
                    continue;
                }
                synchronized (view.frameBitmap) {
                    // Scales the whole frame into the fixed bitmap, e.g. a 1280x720 JPEG into a
                    // 640x360 bitmap is drawn at half size.
                    canvas.drawBitmap(frame, null, full, null);
                }
                // Counted only after the paint, so the draw thread never picks up a half-painted
                // frame as new.
                view.frameCounter++;
                // Read once into a local so a concurrent setFrameCallback(null) cannot clear it
                // between the check and the call.
                FrameCallback callback = view.callback;
                if (callback != null) {
                    callback.onFrame(view.frameCounter);
                }
            }
        }
    }

    /** Draws each new frame onto the surface. */
    static class SurfaceViewThread extends Thread {
        private final VideoPbMjpg view;
        private volatile boolean running = true;

        SurfaceViewThread(VideoPbMjpg view) {
            super("s91-playback-draw");
            this.view = view;
        }

        void stopThread() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            while (running) {
                // The surface's own validity is checked here in place of surfaceReady.
                if (view.frameIndex != view.frameCounter && view.surfaceHolder != null
                        && view.surfaceHolder.getSurface() != null && view.surfaceHolder.getSurface().isValid()) {
                    view.frameIndex = view.frameCounter;
                    // Same lock as the video thread's paint, so drawing and painting never
                    // overlap.
                    synchronized (view.frameBitmap) {
                        view.drawFrame();
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
