// Stand-in for the vendor camera SDK's file playback client of a session (MJPG frames of a camera video).
package com.lannotix.wificam.customer;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.d;
import com.lannotix.wificam.customer.type.e;
import com.lannotix.wificam.customer.type.i;

import java.io.File;
import java.util.List;

public class m {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;

    private final CameraSession session;
    private final FrameMaker frames = new FrameMaker();
    private File file;
    private String fileName;
    private List<int[]> mjpgFrames;
    private MediaMetadataRetriever retriever;
    private double length;
    private volatile double position;
    private volatile boolean playing;
    private volatile boolean paused;
    private long clockBase;
    private double positionAtBase;
    private Thread clock;
    private int lastFrameIndex = -1;

    m(CameraSession session) {
        this.session = session;
    }

    /** Opens a video on the card and starts playing; events 67 (1 then 2), 70 while playing, 69 at the end. */
    public synchronized boolean start(d entry) {
        VirtualCamera camera = session.getCamera();
        if (camera == null || entry == null || entry.e() != ICatchFileType.ICH_TYPE_VIDEO) {
            return false;
        }
        File local = camera.fileOf(entry);
        if (local == null) {
            return false;
        }
        stop();
        camera.fire(EventId.PLAYBACK_CACHING_STATE, false, 1, 0, 0, null);
        file = local;
        fileName = entry.c();
        mjpgFrames = null;
        retriever = null;
        length = 0;
        if (local.getName().toUpperCase().endsWith(".MJPG")) {
            mjpgFrames = MjpgFile.frameOffsets(local);
            length = mjpgFrames.size() / (double) VirtualCamera.RECORD_FPS;
        } else {
            try {
                MediaMetadataRetriever opened = new MediaMetadataRetriever();
                opened.setDataSource(local.getPath());
                String duration = opened.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                length = duration == null ? 0 : Long.parseLong(duration) / 1000.0;
                retriever = opened;
            } catch (RuntimeException | LinkageError ex) {
                retriever = null;
            }
            if (length <= 0) {
                // no readable header: the length a 4 Mbit/s recording of this size would have
                length = Math.max(1, local.length() / 500000.0);
            }
        }
        if (length <= 0) {
            return false;
        }
        position = 0;
        positionAtBase = 0;
        clockBase = System.currentTimeMillis();
        paused = false;
        playing = true;
        lastFrameIndex = -1;
        camera.fire(EventId.PLAYBACK_CACHING_STATE, false, 2, 0, 0, null);
        clock = new Thread(this::runClock, "wificam-playback");
        clock.setDaemon(true);
        clock.start();
        return true;
    }

    private void runClock() {
        while (playing) {
            VirtualCamera camera = session.getCamera();
            if (camera == null) {
                playing = false;
                return;
            }
            boolean ended;
            synchronized (this) {
                if (!paused) {
                    position = Math.min(length, positionAtBase + (System.currentTimeMillis() - clockBase) / 1000.0);
                }
                ended = position >= length;
            }
            camera.fire(EventId.PLAYBACK_PROGRESS, false, 0, 0, position, null);
            if (ended) {
                playing = false;
                camera.fire(EventId.PLAYBACK_END, false, 0, 0, length, null);
                return;
            }
            VirtualCamera.sleep(200);
        }
    }

    public synchronized boolean pause() {
        if (!playing || paused) {
            return false;
        }
        paused = true;
        return true;
    }

    public synchronized boolean resume() {
        if (!playing || !paused) {
            return false;
        }
        positionAtBase = position;
        clockBase = System.currentTimeMillis();
        paused = false;
        return true;
    }

    public synchronized boolean stop() {
        boolean was = playing;
        playing = false;
        paused = false;
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
            retriever = null;
        }
        return was;
    }

    /** Jumps to a position in seconds. */
    public synchronized boolean seek(double seconds) {
        if (!playing) {
            return false;
        }
        position = Math.max(0, Math.min(length, seconds));
        positionAtBase = position;
        clockBase = System.currentTimeMillis();
        return true;
    }

    /** Length of the open video in seconds. */
    public synchronized double getLength() {
        return length;
    }

    public double getPosition() {
        return position;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Format of the open video. */
    public synchronized i b() throws IchSocketException, IchCameraModeException, IchInvalidSessionException,
            IchStreamNotRunningException {
        if (session.getCamera() == null) {
            throw new IchInvalidSessionException("session closed");
        }
        if (file == null || !playing) {
            throw new IchStreamNotRunningException("playback not started");
        }
        return new i(i.CODEC_MJPG, WIDTH, HEIGHT, 2000000, (int) Math.min(Integer.MAX_VALUE, length * 1000000),
                WIDTH * HEIGHT * 3, null, null);
    }

    /** Waits for the frame at the play position and puts its JPEG into the buffer; false once it ended. */
    public boolean nextFrame(e buffer) throws IchInvalidSessionException, IchStreamNotRunningException {
        VirtualCamera camera = session.getCamera();
        if (camera == null) {
            throw new IchInvalidSessionException("session closed");
        }
        if (!playing) {
            throw new IchStreamNotRunningException("playback not running");
        }
        VirtualCamera.sleep(1000 / VirtualCamera.RECORD_FPS);
        byte[] jpeg = null;
        double at;
        synchronized (this) {
            at = position;
            if (mjpgFrames != null && !mjpgFrames.isEmpty()) {
                int index = Math.min(mjpgFrames.size() - 1, (int) (at * VirtualCamera.RECORD_FPS));
                if (index == lastFrameIndex && paused) {
                    return false;
                }
                lastFrameIndex = index;
                jpeg = MjpgFile.readFrame(file, mjpgFrames.get(index));
            } else if (retriever != null) {
                try {
                    Bitmap frame = retriever.getFrameAtTime((long) (at * 1000000));
                    if (frame != null) {
                        jpeg = FrameMaker.compress(Bitmap.createScaledBitmap(frame, WIDTH, HEIGHT, true), 70);
                    }
                } catch (RuntimeException ignored) {
                    // drawn frame below
                }
            }
        }
        if (jpeg == null) {
            jpeg = frames.makeJpeg(WIDTH, HEIGHT, 10, fileName + String.format(" %.1fs", at), 70);
        }
        buffer.setFrame(jpeg, jpeg.length, at);
        return true;
    }
}
