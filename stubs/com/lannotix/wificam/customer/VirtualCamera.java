// Stand-in for the vendor Wi-Fi camera itself: its card folder, properties, state, actions and events.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One camera per host; its card is a folder on this machine (system property {@code wificam.folder}). */
public final class VirtualCamera {
    public static final String FOLDER_PROPERTY = "wificam.folder";
    public static final int PROP_BATTERY_LEVEL = 0x5001;
    public static final int PROP_IMAGE_SIZE = 0x5003;
    public static final int PROP_DATE_TIME = 0x5011;
    public static final int PROP_CAPTURE_DELAY = 0x5012;
    public static final int PROP_BURST_NUMBER = 0x5018;
    public static final int PROP_VIDEO_SIZE = 0xD605;
    public static final int PROP_LED_STRING = 0xD826;
    public static final int FUNC_CAPTURE_DELAY_MODE = 0xD7F0;
    public static final int FUNC_RECORDING_TIME = 0xD7FD;
    /** Frames per second of the camera's own MJPG recordings. */
    public static final int RECORD_FPS = 5;

    private static final Map<String, VirtualCamera> CAMERAS = new HashMap<>();
    private static File folderSetting;

    private final String host;
    final FrameMaker frameMaker = new FrameMaker();
    private final ExecutorService eventThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "wificam-events");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, List<SdkEventListener>> listeners = new HashMap<>();
    private final Map<Integer, List<SdkEventListener>> customListeners = new HashMap<>();
    private final Map<String, Integer> handles = new HashMap<>();
    private int nextHandle = 1;

    private final Map<Integer, Integer> intValues = new HashMap<>();
    private final Map<Integer, List<Integer>> intSupported = new HashMap<>();
    private final Map<Integer, String> stringValues = new HashMap<>();
    private final Map<Integer, List<String>> stringSupported = new HashMap<>();
    private final Set<Integer> functions = new HashSet<>();
    String modelName = "S91B";
    String firmwareVersion = "S91B.V1.0.0.01";
    String cameraName = "S91B";
    String ssid = "S91B_CAMERA";
    String password = "1234567890";
    String streamInfo = "MJPG?W=640&H=360&BR=2000000";
    int previewCacheTime = 400;
    int maxZoomRatio = 40;
    int zoomRatio = 10;
    int captureDelayMode;

    volatile ICatchPreviewMode previewMode = ICatchPreviewMode.ICH_STILL_PREVIEW_MODE;
    private final Object actionLock = new Object();
    private volatile Recorder recorder;
    private volatile boolean timelapseStill;
    private volatile boolean timelapseVideo;

    private VirtualCamera(String host) {
        this.host = host;
        intValues.put(PROP_BATTERY_LEVEL, 80);
        putString(PROP_IMAGE_SIZE, "4000x3000", "4000x3000", "3264x2448", "2592x1944", "1920x1080");
        putString(PROP_VIDEO_SIZE, "1920x1080 60", "3840x2160 30", "2704x1524 30", "1920x1080 60", "1920x1080 30",
                "1280x720 120");
        putString(PROP_DATE_TIME, "20240101T120000");
        putString(PROP_LED_STRING, "0");
        putInt(PROP_CAPTURE_DELAY, 0, 0, 2000, 5000, 10000);
        putInt(PROP_BURST_NUMBER, 1, 1, 3, 5, 10);
        putInt(0xD701, 0, 0, 5, 10, 20);
        putInt(0xD703, 0, 0, 1);
        putInt(0xD704, 1, 0, 1);
        putInt(0xD705, 1, 0, 1);
        putInt(0xD706, 1, 0, 1);
        putInt(0xD707, 0, 0, 1, 2);
        putInt(0xD708, 1, 0, 1);
        putInt(0xD709, 2, 1, 2);
        functions.add(FUNC_CAPTURE_DELAY_MODE);
        functions.add(FUNC_RECORDING_TIME);
    }

    /** The camera answering at this host (one per host, kept while the process lives). */
    public static synchronized VirtualCamera forHost(String host) {
        VirtualCamera camera = CAMERAS.get(host);
        if (camera == null) {
            camera = new VirtualCamera(host);
            CAMERAS.put(host, camera);
        }
        return camera;
    }

    /** Points every camera at this card folder (null: back to the default). */
    public static synchronized void setFolder(File folder) {
        folderSetting = folder;
    }

    /** The card folder: the setting, else {@code wificam.folder}, else the app's files, else /sdcard. */
    public static synchronized File getFolder() {
        if (folderSetting != null) {
            return folderSetting;
        }
        String property = System.getProperty(FOLDER_PROPERTY);
        if (property != null && property.length() > 0) {
            return new File(property);
        }
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return new File(((android.content.Context) app).getFilesDir(), "wificam/DCIM");
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // no application: fall through
        }
        return new File("/sdcard/DCIM/WIFICAM");
    }

    public String getHost() {
        return host;
    }

    private void putInt(int code, int current, Integer... supported) {
        intValues.put(code, current);
        intSupported.put(code, Arrays.asList(supported));
        functions.add(code);
    }

    private void putString(int code, String current, String... supported) {
        stringValues.put(code, current);
        if (supported.length > 0) {
            stringSupported.put(code, Arrays.asList(supported));
        }
        functions.add(code);
    }

    // ---- properties ----

    synchronized int getInt(int code) {
        Integer value = intValues.get(code);
        return value == null ? -1 : value;
    }

    synchronized boolean setInt(int code, int value) {
        List<Integer> supported = intSupported.get(code);
        if (supported != null && !supported.contains(value)) {
            return false;
        }
        intValues.put(code, value);
        if (code == PROP_BATTERY_LEVEL) {
            fire(EventId.BATTERY_LEVEL_CHANGED, false, value, 0, 0, null);
        }
        return true;
    }

    synchronized String getString(int code) {
        return stringValues.get(code);
    }

    synchronized boolean setString(int code, String value) {
        List<String> supported = stringSupported.get(code);
        if (value == null || (supported != null && !supported.contains(value))) {
            return false;
        }
        stringValues.put(code, value);
        return true;
    }

    synchronized List<Integer> getSupportedInts(int code) {
        List<Integer> list = intSupported.get(code);
        return list == null ? new ArrayList<Integer>() : new ArrayList<>(list);
    }

    synchronized List<String> getSupportedStrings(int code) {
        List<String> list = stringSupported.get(code);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    synchronized boolean hasFunction(int code) {
        return functions.contains(code);
    }

    // ---- card ----

    boolean isCardPresent() {
        File folder = getFolder();
        return folder.isDirectory() || folder.mkdirs();
    }

    long freeBytes() {
        return isCardPresent() ? getFolder().getUsableSpace() : 0;
    }

    int remainImageNum() {
        return (int) Math.min(9999, freeBytes() / (3L << 20));
    }

    /** Seconds of video that still fit on the card. */
    int recordingRemainTime() {
        return (int) Math.min(99 * 3600, freeBytes() / (1L << 20));
    }

    static ICatchFileType typeOf(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            return ICatchFileType.ICH_TYPE_IMAGE;
        }
        if (lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".avi") || lower.endsWith(".mjpg")) {
            return ICatchFileType.ICH_TYPE_VIDEO;
        }
        return ICatchFileType.ICH_TYPE_UNKNOWN;
    }

    /** Files on the card, newest first. */
    synchronized List<d> listFiles() {
        List<d> list = new ArrayList<>();
        File[] files = isCardPresent() ? getFolder().listFiles() : null;
        if (files == null) {
            return list;
        }
        Arrays.sort(files, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : b.getName().compareTo(a.getName()));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        for (File file : files) {
            ICatchFileType type = typeOf(file.getName());
            if (!file.isFile() || file.getName().startsWith(".") || type == ICatchFileType.ICH_TYPE_UNKNOWN) {
                continue;
            }
            Integer handle = handles.get(file.getName());
            if (handle == null) {
                handle = nextHandle++;
                handles.put(file.getName(), handle);
            }
            list.add(new d(handle, file.getName(), "/DCIM/" + file.getName(), format.format(new Date(file.lastModified())),
                    type, file.length()));
        }
        return list;
    }

    /** The card file behind an entry (by name), or null when it is gone. */
    File fileOf(d file) {
        File local = new File(getFolder(), file.c());
        return local.isFile() ? local : null;
    }

    synchronized boolean delete(d file) {
        File local = fileOf(file);
        return local != null && local.delete();
    }

    synchronized boolean format() {
        if (isRecording()) {
            return false;
        }
        File[] files = isCardPresent() ? getFolder().listFiles() : null;
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
        handles.clear();
        return true;
    }

    /** The newest image on the card, used as the scene the camera sees. */
    File sceneImage() {
        for (d file : listFiles()) {
            if (file.e() == ICatchFileType.ICH_TYPE_IMAGE) {
                return fileOf(file);
            }
        }
        return null;
    }

    private synchronized File newCardFile(String prefix, String extension) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(getFolder(), prefix + stamp + extension);
        for (int n = 1; file.exists(); n++) {
            file = new File(getFolder(), prefix + stamp + "_" + n + extension);
        }
        return file;
    }

    private int[] imageSize() {
        String size = getString(PROP_IMAGE_SIZE);
        int width = 1920;
        int height = 1080;
        try {
            String[] parts = size.split("x");
            width = Integer.parseInt(parts[0].trim());
            height = Integer.parseInt(parts[1].trim());
        } catch (RuntimeException ignored) {
            // keep the default size
        }
        while (width > 1920) {
            width /= 2;
            height /= 2;
        }
        return new int[]{width, height};
    }

    /** A JPEG of what the camera sees now. */
    byte[] viewJpeg(int width, int height, int quality) {
        frameMaker.setSource(sceneImage());
        return frameMaker.makeJpeg(width, height, zoomRatio, modelName, quality);
    }

    // ---- actions ----

    boolean isRecording() {
        return recorder != null;
    }

    boolean isMovieRecording() {
        Recorder current = recorder;
        return current != null && !current.timelapse;
    }

    boolean isTimelapseStillOn() {
        return timelapseStill;
    }

    boolean isTimelapseVideoOn() {
        return timelapseVideo;
    }

    int recordingSeconds() {
        Recorder current = recorder;
        return current == null ? 0 : current.seconds;
    }

    /** Takes a still after the capture delay, on a worker thread; events 36, then 33 and 81. */
    boolean capture() {
        if (!isCardPresent()) {
            fire(EventId.CUSTOM_SDCARD_REMOVED, true, 0, 0, 0, null);
            return false;
        }
        if (remainImageNum() <= 0) {
            fire(EventId.SDCARD_FULL, false, 0, 0, 0, null);
            return false;
        }
        final int delay = Math.max(0, getInt(PROP_CAPTURE_DELAY));
        fire(EventId.CAPTURE_START, false, 0, 0, 0, null);
        Thread worker = new Thread(() -> {
            sleep(delay);
            File file = writeStill();
            if (file != null) {
                fire(EventId.CAPTURE_COMPLETE, false, 0, 0, 0, file.getName());
                fireFileAdded(file);
            }
        }, "wificam-capture");
        worker.setDaemon(true);
        worker.start();
        return true;
    }

    private File writeStill() {
        int[] size = imageSize();
        File file = newCardFile("IMG_", ".JPG");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(viewJpeg(size[0], size[1], 90));
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private void fireFileAdded(File file) {
        int handle = 0;
        for (d entry : listFiles()) {
            if (entry.c().equals(file.getName())) {
                handle = entry.a();
            }
        }
        fire(EventId.FILE_ADDED, false, handle, 0, 0, file.getName());
    }

    boolean startMovie() {
        synchronized (actionLock) {
            if (isRecording() || !isCardPresent()) {
                return false;
            }
            recorder = new Recorder(false, 1000 / RECORD_FPS);
            recorder.start();
            fire(EventId.VIDEO_ON, false, 0, 0, 0, null);
            return true;
        }
    }

    boolean stopMovie() {
        synchronized (actionLock) {
            if (!isMovieRecording()) {
                return false;
            }
            File file = stopRecorder();
            fire(EventId.VIDEO_OFF, false, 0, 0, 0, null);
            if (file != null) {
                fireFileAdded(file);
            }
            return true;
        }
    }

    /** Time-lapse of the current preview mode: stills every 2 s, or a video of one frame a second. */
    boolean startTimelapse() {
        synchronized (actionLock) {
            if (isRecording() || !isCardPresent()) {
                return false;
            }
            timelapseStill = previewMode == ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE;
            timelapseVideo = !timelapseStill;
            recorder = new Recorder(true, timelapseStill ? 2000 : 1000);
            recorder.start();
            return true;
        }
    }

    boolean stopTimelapse() {
        synchronized (actionLock) {
            if (!timelapseStill && !timelapseVideo) {
                return false;
            }
            File file = stopRecorder();
            timelapseStill = false;
            timelapseVideo = false;
            fire(EventId.TIMELAPSE_STOP, false, 0, 0, 0, null);
            if (file != null) {
                fireFileAdded(file);
            }
            return true;
        }
    }

    private File stopRecorder() {
        Recorder current = recorder;
        recorder = null;
        if (current == null) {
            return null;
        }
        current.running = false;
        try {
            current.join(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return current.file;
    }

    synchronized boolean zoomIn() {
        if (zoomRatio >= maxZoomRatio) {
            return false;
        }
        zoomRatio = Math.min(maxZoomRatio, zoomRatio + 5);
        return true;
    }

    synchronized boolean zoomOut() {
        if (zoomRatio <= 10) {
            return false;
        }
        zoomRatio = Math.max(10, zoomRatio - 5);
        return true;
    }

    /** Reports the connection as lost to every listener (event 74). */
    public void dropConnection() {
        fire(EventId.CONNECTION_DISCONNECTED, false, 0, 0, 0, null);
    }

    // ---- events ----

    synchronized void addListener(int id, boolean custom, SdkEventListener listener) {
        Map<Integer, List<SdkEventListener>> map = custom ? customListeners : listeners;
        List<SdkEventListener> list = map.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            map.put(id, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    synchronized boolean removeListener(int id, boolean custom, SdkEventListener listener) {
        List<SdkEventListener> list = (custom ? customListeners : listeners).get(id);
        return list != null && list.remove(listener);
    }

    /** Hands the event to the listeners of its id on the event thread. */
    public void fire(int id, boolean custom, int int1, int int2, double double1, String string1) {
        List<SdkEventListener> list;
        synchronized (this) {
            list = (custom ? customListeners : listeners).get(id);
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        final SdkEvent event = new SdkEvent(id, custom, int1, int2, double1, string1);
        final List<SdkEventListener> targets = Collections.unmodifiableList(new ArrayList<>(list));
        eventThread.execute(() -> {
            for (SdkEventListener listener : targets) {
                listener.eventNotify(event);
            }
        });
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Records frames into an MJPG file (or stills for a still time-lapse) and ticks the recording time. */
    private final class Recorder extends Thread {
        final boolean timelapse;
        final long frameInterval;
        volatile boolean running = true;
        volatile int seconds;
        File file;

        Recorder(boolean timelapse, long frameInterval) {
            super("wificam-recorder");
            setDaemon(true);
            this.timelapse = timelapse;
            this.frameInterval = frameInterval;
        }

        @Override
        public void run() {
            boolean stills = timelapse && timelapseStill;
            OutputStream out = null;
            try {
                if (!stills) {
                    file = newCardFile(timelapse ? "TLV_" : "MOV_", ".MJPG");
                    out = new FileOutputStream(file);
                }
                long start = System.currentTimeMillis();
                long nextFrame = start;
                while (running) {
                    long now = System.currentTimeMillis();
                    if (now >= nextFrame) {
                        if (stills) {
                            File still = writeStill();
                            if (still != null) {
                                fireFileAdded(still);
                            }
                        } else {
                            out.write(viewJpeg(640, 360, 60));
                        }
                        nextFrame += frameInterval;
                    }
                    int elapsed = (int) ((now - start) / 1000);
                    if (elapsed != seconds) {
                        seconds = elapsed;
                        fire(EventId.VIDEO_RECORDING_TIME, false, elapsed, 0, 0, null);
                        fire(EventId.VIDEO_RECORDING_TIME_ELAPSED, false, elapsed, 0, 0, null);
                        if (remainImageNum() <= 0) {
                            fire(EventId.SDCARD_FULL, false, 0, 0, 0, null);
                        }
                    }
                    VirtualCamera.sleep(Math.max(1, Math.min(nextFrame - now, 100)));
                }
            } catch (IOException e) {
                file = null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // the file stays as written
                    }
                }
            }
        }
    }
}
