/*
 * Shows a camera's live H.264 preview on a SurfaceView. setCameraConfig is the entry point: when
 * not running it builds the queue, stream session and handler, and it creates the decode thread
 * once. It starts that thread with a freshly configured decoder if the surface exists, otherwise
 * surfaceCreated does so. When the session has audio and audio output is allowed, a second thread
 * watches the stream size. The decode thread feeds input and renders output in one loop and stops
 * and releases the codec itself. Layout refits go through a main-looper handler.
 */
package com.lannotix.wcmapp3.ExtendComponent;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norveto.zone.AeeApplication;
import com.lannotix.wcmapp3.camera.CameraHelper;
import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wcmapp3.utils.LayoutUtil;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class PreviewH264 extends SurfaceView implements SurfaceHolder.Callback {
    private CameraConfig cameraConfig;
    CameraHelper cameraHelper = CameraHelper.getInstance();
    private SurfaceHolder surfaceHolder;
    private PreviewDecodeThread decodeThread;
    private PreviewProcessThread processThread;
    private boolean surfaceReady = false;
    private boolean running = false;
    Queue<com.lannotix.wificam.customer.type.e> frameQueue;
    boolean decoding;
    MediaCodec decoder;
    public com.lannotix.wificam.customer.h mediaSession;
    com.lannotix.wificam.customer.h streamSession;
    private View parentView;
    Handler handler;
    AudioTrack audioTrack;
    int bufferSize = 3686400;
    /**
     * Frames queued to the decoder; stopThreads does not reset it.
     */
    int frameCount = 0;
    int screenWidth, screenHeight;
    public final int modeLive = 1;
    public final int modePlayback = 2;
    int position;
    boolean started = false;

    public PreviewH264(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private void initFrameQueue() {
        // Runs only while running is false. It sets running and stopThreads clears it, so repeated
        // setCameraConfig calls reuse this queue and handler.
        frameQueue = new LinkedList<>();
        decoding = false;
        running = true;
        // streamSession, read by both worker threads, and mediaSession, used by startDecoder, both
        // come from getPreviewSession.
        streamSession = cameraConfig.getPreviewSession();
        // The parent is captured once; if the view is not attached yet it is null and the handler
        // ignores every layout message.
        parentView = (View) this.getParent();
        position = 0;
        handler = new PreviewHandler(this);
    }

    private void startDecoder() {
        mediaSession = cameraConfig.getPreviewSession();
        com.lannotix.wificam.customer.type.i videoInfo = null;
        try {
            // A failure here is only logged and leaves videoInfo null.
            videoInfo = mediaSession.b();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int videoWidth = videoInfo.c();
        int videoHeight = videoInfo.d();
        MediaFormat videoFormat = MediaFormat.createVideoFormat(videoInfo.a(), videoWidth, videoHeight);
        // csd-0 and csd-1 are MediaCodec's codec-specific-data keys, which for H.264 carry the SPS
        // and PPS; both wraps use videoInfo.k() as their length.
        videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(videoInfo.i(), 0, videoInfo.k()));
        videoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(videoInfo.j(), 0, videoInfo.k()));
        videoFormat.setInteger("durationUs", videoInfo.f());
        // max-input-size sets how large each codec input buffer is, and the decode loop clips any
        // frame larger than that.
        videoFormat.setInteger("max-input-size", videoInfo.g());
        decoder = null;
        try {
            decoder = MediaCodec.createDecoderByType(videoInfo.a());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Renders to this view's surface, so the surface must exist, which is why only
        // surfaceCreated or a surface-ready setCameraConfig call this.
        decoder.configure(videoFormat, surfaceHolder.getSurface(), null, 0);
        decoder.start();
    }

    public void updateLayout(int parentWidth, int parentHeight) {
        // Video size is queried from the preview session on every call, so cameraConfig must
        // already be set.
        int videoWidth = cameraHelper.getVideoWidth(cameraConfig.getPreviewSession());
        int videoHeight = cameraHelper.getVideoHeight(cameraConfig.getPreviewSession());
        // A zero width or height from the helper leaves the layout untouched.
        if (videoHeight > 0 && videoWidth > 0) {
            Rect layoutRect = LayoutUtil.calcFitRect(videoWidth, videoHeight, parentWidth, parentHeight);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            // The fit rect becomes symmetric margins, e.g. left 0 and top 218 give margins 0, 218,
            // 0, 218.
            layoutParams.setMargins(layoutRect.left, layoutRect.top, layoutRect.left, layoutRect.top);
            this.setLayoutParams(layoutParams);
        }
    }

    public void setCameraConfig(CameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
        if (!running) {
            initFrameQueue();
        }
        // A decode thread is created once per run. startDecoder must come before start because run
        // reads view.decoder once and returns if it is null.
        if (decodeThread == null) {
            decodeThread = new PreviewDecodeThread(this);
            if (surfaceReady) {
                startDecoder();
                decodeThread.start();
            }
        }
        // Checked on every call; the null check keeps a second process thread from starting.
        if (cameraHelper.hasAudio(cameraConfig.getPreviewSession()) && !AeeApplication.forbidAudioOutput) {
            if (processThread == null) {
                processThread = new PreviewProcessThread(this);
                processThread.start();
            }
        }
    }

    /**
     * @action 停止解码线程
     */
    public boolean stopThreads() {
        // The decoder is not touched here: the decode thread stops and releases it in its finally
        // block after the interrupt ends its loop.
        if (decodeThread != null) {
            decodeThread.stopThread();
            decodeThread = null;
        }
        if (processThread != null) {
            processThread.stopThread();
            processThread = null;
        }
        // Clearing running lets the next setCameraConfig rebuild the queue and handler.
        running = false;
        return true;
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
                // Same order as in setCameraConfig: a configured decoder must exist before the
                // thread reads it.
                startDecoder();
                decodeThread.start();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * @param holder Surface
     * @action 停止解码线程
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopThreads();
    }

    /** Refits this view into its parent once the stream size is known (what 1). */
    static class PreviewHandler extends Handler {
        static final int MESSAGE_UPDATE_LAYOUT = 1;
        private final PreviewH264 view;

        PreviewHandler(PreviewH264 view) {
            // Bound to the main looper so handleMessage, and with it the layout change, runs on
            // the UI thread.
            super(android.os.Looper.getMainLooper());
            this.view = view;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MESSAGE_UPDATE_LAYOUT && view.parentView != null) {
                view.updateLayout(view.parentView.getWidth(), view.parentView.getHeight());
            }
        }
    }

    /** Feeds the stream's H.264 frames to the decoder, which renders them onto the surface. */
    static class PreviewDecodeThread extends Thread {
        private final PreviewH264 view;
        private volatile boolean running = true;

        PreviewDecodeThread(PreviewH264 view) {
            super("s91-preview-h264");
            this.view = view;
        }

        void stopThread() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            // The codec is held locally, so this thread feeds and finally releases the decoder it
            // started with, even if view.decoder is replaced later.
            MediaCodec codec = view.decoder;
            if (codec == null) {
                return;
            }
            view.decoding = true;
            // One refit is requested as soon as decoding begins.
            view.handler.sendEmptyMessage(PreviewHandler.MESSAGE_UPDATE_LAYOUT);
            com.lannotix.wificam.customer.type.e frame = new com.lannotix.wificam.customer.type.e(view.bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            try {
                while (running) {
                    // No sleep here: when nextFrame returns false the loop polls again straight
                    // away.
                    if (!view.streamSession.nextFrame(frame)) {
                        continue;
                    }
                    // Waits up to 10 ms for an input buffer; on timeout the frame is not queued
                    // and the next fetch overwrites it.
                    int input = codec.dequeueInputBuffer(10000);
                    if (input >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(input);
                        buffer.clear();
                        buffer.put(frame.getBuffer(), 0, Math.min(frame.getFrameSize(), buffer.remaining()));
                        // The presentation time is treated as seconds and scaled to microseconds,
                        // e.g. 0.04 becomes 40000.
                        codec.queueInputBuffer(input, 0, buffer.position(),
                                (long) (frame.getPresentationTime() * 1000000), 0);
                        view.frameCount++;
                    }
                    // Drains every output buffer already available without waiting and renders
                    // each; a negative value such as try-again or format-changed ends the drain.
                    int output = codec.dequeueOutputBuffer(info, 0);
                    while (output >= 0) {
                        codec.releaseOutputBuffer(output, true);
                        output = codec.dequeueOutputBuffer(info, 0);
                    }
                }
            } catch (Exception e) {
                // The stream stopped, the session closed or the decoder failed: decoding ends.
                e.printStackTrace();
            } finally {
                view.decoding = false;
                // Stop and release run whether the loop ended by stopThread or by an exception;
                // errors here are only logged.
                try {
                    codec.stop();
                    codec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs beside decoding while the stream has audio: the SDK hands this session no audio frames,
     * so it keeps the view fitted as the stream size changes.
     */
    static class PreviewProcessThread extends Thread {
        private final PreviewH264 view;
        private volatile boolean running = true;

        PreviewProcessThread(PreviewH264 view) {
            super("s91-preview-process");
            this.view = view;
        }

        void stopThread() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            // Starting from 0x0 means the first nonzero size sends a message: 0x0 to 1280x720
            // sends one, and repeated 1280x720 polls send none.
            int width = 0;
            int height = 0;
            while (running) {
                int newWidth = view.cameraHelper.getVideoWidth(view.streamSession);
                int newHeight = view.cameraHelper.getVideoHeight(view.streamSession);
                if (newWidth != width || newHeight != height) {
                    width = newWidth;
                    height = newHeight;
                    view.handler.sendEmptyMessage(PreviewHandler.MESSAGE_UPDATE_LAYOUT);
                }
                try {
                    // Polls every 500 ms; the interrupt from stopThread ends the thread here.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
