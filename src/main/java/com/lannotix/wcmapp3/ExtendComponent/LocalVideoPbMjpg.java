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

/**
 * Draws decoded MJPEG frames as bitmaps onto its surface through a locked canvas.
 */
public class LocalVideoPbMjpg extends SurfaceView implements SurfaceHolder.Callback {
    CameraManager cameraManager = CameraManager.getInstance();
    private boolean surfaceReady = false, initialized = false;
    boolean paused = false;
    public final int modeMjpg = 1;
    MjpgFrameSource previewThread;
    com.lannotix.wificam.customer.m playbackSession;
    AudioTrack audioTrack;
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

        // The holder callback is added only in the constructor, so once it is removed here this
        // view gets no further surface events.
        if (surfaceHolder != null) {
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
            // The target rect is recomputed on each draw from the current view size, so a resize
            // takes effect on the next frame.
            drawRect = LayoutUtil.calcFitRect(frameWidth, frameHeight, getWidth(), getHeight());
            canvas.drawBitmap(frameBitmap, null, drawRect, null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Repaints the last frame into the changed surface so it stays visible until the next
        // decoded frame.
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
        // Decoding waits for the surface; isAlive keeps a running thread from being started twice.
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

}
