/*
 * Plays a playback session's H.264 video on a SurfaceView through a MediaCodec decoder that
 * renders straight to the view's surface. The decoder field is shared by two worker threads. The
 * decode thread pulls frames with nextFrame and queues them as codec input. The render thread
 * dequeues output buffers, releases them to the surface, counts them into position and reports
 * each count to the FrameListener. surfaceCreated configures the decoder before starting an
 * assigned decode thread, and surfaceDestroyed stops both threads and releases the decoder.
 */
package com.lannotix.wcmapp3.ExtendComponent;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lannotix.wcmapp3.api.CameraManager;
import com.lannotix.wcmapp3.utils.LayoutUtil;
import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;

import java.util.Queue;

public class LocalVideoPbH264 extends SurfaceView implements SurfaceHolder.Callback {
    CameraManager cameraManager = CameraManager.getInstance();
    private SurfaceHolder surfaceHolder;
    private H264DecodeThread decodeThread;
    private LocalRenderThread renderThread;
    private boolean surfaceReady = false;
    private boolean playing = false;
    private int videoWidth, videoHeight;
    boolean hasSurface;
    Queue<com.lannotix.wificam.customer.type.e> frameQueue;
    boolean frameReady;
    boolean ready;
    MediaCodec decoder;
    volatile boolean running;
    boolean paused;
    com.lannotix.wificam.customer.m playbackSession;
    boolean stopRequested;
    FrameListener callback;
    View parentView;
    Handler handler;
    AudioTrack audioTrack;
    /**
     * Size of the one frame buffer each decode run allocates and reuses for every frame.
     */
    int bufferSize = 3686400;
    int surfaceWidth, surfaceHeight;
    public final int modeLive = 1;
    public final int modePlayback = 2;
    /**
     * Count of rendered frames; the render thread increments it and stopThreads does not reset it.
     */
    int position = 0;

    public LocalVideoPbH264(Context context, AttributeSet attrs) {
        super(context, attrs);
        ready = true;
        running = false;
        paused = false;
        hasSurface = false;
        stopRequested = false;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        ViewTreeObserver observer = getViewTreeObserver();
        // The listener runs on every layout pass, but updateLayout does nothing until
        // configureDecoder has stored a nonzero video size.
        observer.addOnGlobalLayoutListener(new H264LayoutListener(this));
    }

    /**
     * @action 配置解码器信息
     */
    private void configureDecoder() {
        com.lannotix.wificam.customer.type.i videoInfo = null;
        try {
            // Any of the four session exceptions is only logged and leaves videoInfo null, so no
            // decoder is created and a decode loop exits at once, since it requires decoder !=
            // null.
            videoInfo = playbackSession.b();
        } catch (IchSocketException e) {
            e.printStackTrace();
        } catch (IchCameraModeException e) {
            e.printStackTrace();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        } catch (IchStreamNotRunningException e) {
            e.printStackTrace();
        }
        if (videoInfo == null) {
            return;
        }
        // The stored size is what updateLayout fits into the parent.
        videoWidth = videoInfo.c();
        videoHeight = videoInfo.d();
        // The same string from videoInfo.a() serves as the format's MIME type and as the decoder
        // type, so the two always agree.
        MediaFormat videoFormat = MediaFormat.createVideoFormat(videoInfo.a(), videoWidth, videoHeight);
        decoder = null;
        try {
            decoder = MediaCodec.createDecoderByType(videoInfo.a());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decoder == null) {
            return;
        }
        // Configuring with the holder's surface makes releaseOutputBuffer(..., true) draw onto
        // this view, so a valid surface must exist, which is why surfaceCreated calls this.
        decoder.configure(videoFormat, surfaceHolder.getSurface(), null, 0);
        decoder.start();
    }

    public void updateLayout(int parentWidth, int parentHeight) {
        if (videoHeight > 0 && videoWidth > 0) {
            // The fit rect becomes symmetric margins: if calcFitRect returns left 0 and top 218,
            // the view gets margins 0, 218, 0, 218; the layout params must be
            // RelativeLayout.LayoutParams or the cast throws.
            Rect layoutRect = LayoutUtil.calcFitRect(videoWidth, videoHeight, parentWidth, parentHeight);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            layoutParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.left, layoutRect.top);
            this.setLayoutParams(layoutParams);
        }
    }

    /**
     * @action 停止解码线程
     */
    public boolean stopThreads() {
        // stopThread only sets a flag and interrupts without joining, and the decoder is stopped
        // after both threads are signalled.
        if (decodeThread != null) {
            decodeThread.stopThread();
            decodeThread = null;
        }

        if (renderThread != null) {
            renderThread.stopThread();
            renderThread = null;
        }
        if (decoder != null) {
            try {
                // stop() can throw IllegalStateException depending on codec state; it is logged
                // and release still runs.
                decoder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            decoder.release();
            decoder = null;
        }
        playing = false;
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * @param holder Surface
     * @action 启动解码线程
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (decodeThread != null) {
            if (!decodeThread.isAlive()) {
                // The decoder is configured before the thread starts because the decode loop ends
                // as soon as it sees a null decoder.
                configureDecoder();
                decodeThread.start();
            }
        }
    }

    /**
     * @param holder Surface
     * @action 停止解码线程
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The output surface is going away, so the threads are stopped and the decoder is released
        // with it.
        stopThreads();
    }

    /** Told of each frame rendered. */
    interface FrameListener {
        /**
         * Called on the render thread, not the UI thread, with the running count of rendered
         * frames.
         */
        void onFrame(int position);
    }

    /** Refits the view into its parent whenever the layout changes. */
    static class H264LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final LocalVideoPbH264 view;

        H264LayoutListener(LocalVideoPbH264 view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            // Before the view is attached getParent is null and the pass is skipped.
            View parent = (View) view.getParent();
            if (parent != null) {
                view.updateLayout(parent.getWidth(), parent.getHeight());
            }
        }
    }

    /** Feeds the playback's H.264 frames into the decoder. */
    static class H264DecodeThread extends Thread {
        private final LocalVideoPbH264 view;
        private volatile boolean stop;

        H264DecodeThread(LocalVideoPbH264 view) {
            this.view = view;
        }

        void stopThread() {
            stop = true;
            interrupt();
        }

        @Override
        public void run() {
            com.lannotix.wificam.customer.type.e frame = new com.lannotix.wificam.customer.type.e(view.bufferSize);
            // running stays true for the life of the loop and is cleared in finally, even when the
            // loop ends by an exception.
            view.running = true;
            try {
                while (!stop && view.decoder != null) {
                    // When paused or no frame is ready, the loop sleeps 20 ms and polls again; an
                    // interrupt from stopThread during the sleep lands in the catch and ends the
                    // loop.
                    if (view.paused || !view.playbackSession.nextFrame(frame)) {
                        Thread.sleep(20);
                        continue;
                    }
                    // Waits up to 10000 µs (10 ms) for an input buffer; on timeout the frame is
                    // not queued and the next nextFrame overwrites it.
                    int input = view.decoder.dequeueInputBuffer(10000);
                    if (input >= 0) {
                        java.nio.ByteBuffer buffer = view.decoder.getInputBuffer(input);
                        buffer.clear();
                        // At most the buffer's remaining space is copied, and buffer.position()
                        // afterwards is the byte count handed to queueInputBuffer.
                        buffer.put(frame.getBuffer(), 0, Math.min(frame.getFrameSize(), buffer.remaining()));
                        // The presentation time is treated as seconds and scaled to microseconds,
                        // e.g. 1.5 becomes 1500000.
                        view.decoder.queueInputBuffer(input, 0, buffer.position(),
                                (long) (frame.getPresentationTime() * 1000000), 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                view.running = false;
            }
        }
    }

    /** Renders the decoded frames onto the surface and reports each. */
    static class LocalRenderThread extends Thread {
        private final LocalVideoPbH264 view;
        private volatile boolean stop;

        LocalRenderThread(LocalVideoPbH264 view) {
            this.view = view;
        }

        void stopThread() {
            stop = true;
            interrupt();
        }

        @Override
        public void run() {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            try {
                while (!stop && view.decoder != null) {
                    // Waits up to 10 ms; negative results such as try-again or format-changed are
                    // skipped.
                    int output = view.decoder.dequeueOutputBuffer(info, 10000);
                    if (output >= 0) {
                        view.decoder.releaseOutputBuffer(output, true);
                        // One step per released buffer, so after the thirtieth frame the listener
                        // gets 30.
                        view.position++;
                        if (view.callback != null) {
                            view.callback.onFrame(view.position);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
