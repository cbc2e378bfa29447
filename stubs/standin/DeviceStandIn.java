// Stand-in for the devices the app drives (camera/gimbal JSON link, card over HTTP, CONDOR drone, A10): one program on this machine.
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the products on one host: the camera's JSON control port 7878, its data port 8787 and its card over
 * HTTP (/DCIM/100MEDIA/), the CONDOR drone on 7978 (MAVLink v1 frames), its version port 5200, and the A10
 * port 8888. Start: {@code java -cp target/classes standin.DeviceStandIn [--card DIR] [--gimbal I12|G5]
 * [--http PORT]}; tests start it in-process with {@link #start}.
 */
public class DeviceStandIn {
    public static final int CONTROL_PORT = 7878, DATA_PORT = 8787, DRONE_PORT = 7978, VERSION_PORT = 5200, A10_PORT = 8888;
    /** Ambarella-style ids, the same numbers as the app's AeeConstants. */
    static final int AMBA_FORMAT = 4, AMBA_OPTIONS = 9, AMBA_STOP_SESSION = 258, AMBA_RESETVF = 259, AMBA_DEL_FILE = 1281,
            AMBA_LS = 1282, AMBA_CD = 1283, AMBA_GET_FILE = 1285, AMBA_PUT_FILE = 1286;

    final File card, misc;
    final String host;
    final int httpPort;
    final List<AutoCloseable> open = new ArrayList<>();
    final Map<String, String> settings = new ConcurrentHashMap<>();
    final Map<String, String[]> options = new LinkedHashMap<>();
    final List<String> log = new ArrayList<>();
    volatile int token;
    volatile int gimbalLock, iso, ev;
    volatile long recordStart;
    /** The card's size in bytes: free space is what the card's files leave of it, at most the host disk's. */
    volatile long cardSize = Long.MAX_VALUE;
    /** The transfer the next data-port connection serves: a file to send, or a file to receive. */
    volatile File pendingGet, pendingPut;
    volatile OutputStream pendingGetReply;
    final Drone drone = new Drone();
    /** Open control connections, for the notifications the camera sends on its own. */
    final List<OutputStream> controls = new java.util.concurrent.CopyOnWriteArrayList<>();
    final List<Socket> controlLinks = new java.util.concurrent.CopyOnWriteArrayList<>();
    volatile ServerSocket controlPort;

    public DeviceStandIn(File card, String host, int httpPort, String gimbalModel) {
        this.card = card;
        this.host = host;
        this.httpPort = httpPort;
        card.mkdirs();
        misc = new File(card, ".misc");
        misc.mkdirs();
        File conf = new File(misc, "wifi.conf");
        try {
            if (!conf.isFile()) Files.write(conf.toPath(), "AP_SSID=AEE_CAM\nAP_PASSWD=1234567890\n".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            note("wifi.conf not written: " + e);
        }
        settings.put("video_resolution", "1920x1080 30P 16:9");
        settings.put("photo_size", "12M (4000x3000 4:3)");
        settings.put("video_quality", "S.Fine");
        settings.put("video_loop_back", "setup_loop_back_off");
        settings.put("video_stamp", "off");
        settings.put("photo_stamp", "photo_stamp_off");
        settings.put("get_gsensor", "set_gsensor_off");
        settings.put("photo_mode", "precise quality");
        settings.put("photo_selftimer", "off");
        settings.put("photo_tlm", "off");
        settings.put("photo_shot_mode", "single");
        settings.put("key_tone", "on");
        settings.put("setup_selflamp", "on");
        settings.put("video_standard", "NTSC");
        settings.put("language", "English");
        settings.put("camera_clock", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        settings.put("get_dv_bat", "85");
        settings.put("get_dv_info", "AEE " + gimbalModel + " V1.0.0");
        settings.put("image_info", "0");
        settings.put("video_fov", "wide");
        settings.put("video_flip_rotate", "off");
        settings.put("setup_poweroff", "off");
        options.put("video_resolution", new String[]{"1920x1080 30P 16:9", "1280x720 60P 16:9", "3840x2160 30P 16:9"});
        options.put("photo_size", new String[]{"12M (4000x3000 4:3)", "8M (3264x2448 4:3)", "5M (2592x1944 4:3)"});
        options.put("photo_shot_mode", new String[]{"single", "burst"});
        options.put("photo_selftimer", new String[]{"off", "3s", "5s", "10s"});
        options.put("photo_tlm", new String[]{"off", "1s", "2s", "5s", "10s"});
        options.put("key_tone", new String[]{"on", "off"});
        options.put("setup_selflamp", new String[]{"on", "off"});
        options.put("video_standard", new String[]{"NTSC", "PAL"});
        options.put("language", new String[]{"English", "Chinese"});
        options.put("video_fov", new String[]{"wide", "medium", "narrow"});
    }

    public static DeviceStandIn start(File card, String host, int httpPort, String gimbalModel) throws IOException {
        DeviceStandIn d = new DeviceStandIn(card, host, httpPort, gimbalModel);
        d.controlPort = d.listen(CONTROL_PORT, d::control);
        d.listen(DATA_PORT, d::data);
        d.listen(DRONE_PORT, d.drone::serve);
        d.listen(VERSION_PORT, d::version);
        d.listen(A10_PORT, d::a10);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), httpPort), 8);
        http.createContext("/DCIM/100MEDIA/", ex -> {
            File f = new File(card, ex.getRequestURI().getPath().substring("/DCIM/100MEDIA/".length()));
            if (!f.isFile()) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().add("Content-Type", f.getName().toLowerCase().endsWith(".jpg") ? "image/jpeg" : "video/mp4");
                ex.sendResponseHeaders(200, f.length());
                try (OutputStream o = ex.getResponseBody()) {
                    Files.copy(f.toPath(), o);
                }
            }
            ex.close();
        });
        http.start();
        d.open.add(() -> http.stop(0));
        return d;
    }

    public void setCardSize(long bytes) {
        cardSize = bytes;
    }

    public void stop() {
        for (AutoCloseable c : open) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    synchronized void note(String s) {
        log.add(s);
        System.out.println("[stand-in] " + s);
    }

    interface Session {
        void run(Socket s) throws Exception;
    }

    ServerSocket listen(int port, Session session) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        open.add(server);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    open.add(s);
                    Thread c = new Thread(() -> {
                        try (Socket sock = s) {
                            session.run(sock);
                        } catch (Exception ignored) {
                        }
                    }, "stand-in " + port);
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in accept " + port);
        t.setDaemon(true);
        t.start();
        return server;
    }

    // ---------------------------------------------------------------- camera: JSON control link

    void control(Socket s) throws IOException, JSONException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        controls.add(out);
        controlLinks.add(s);
        StringBuilder buf = new StringBuilder();
        byte[] b = new byte[4096];
        int n;
        try {
            while ((n = in.read(b)) > 0) {
                buf.append(new String(b, 0, n, StandardCharsets.UTF_8));
                int end;
                while ((end = objectEnd(buf)) > 0) {
                    JSONObject req = new JSONObject(buf.substring(0, end));
                    buf.delete(0, end);
                    JSONObject reply = answer(req, out);
                    synchronized (out) {
                        out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            }
        } finally {
            controls.remove(out);
            controlLinks.remove(s);
        }
    }

    /** Raises or clears alarm bit 0..25 of the drone's telemetry status word (a fault on the drone). */
    public void droneAlarm(int bit, boolean on) {
        drone.alarms = on ? drone.alarms | 1 << bit : drone.alarms & ~(1 << bit);
        note("drone alarm " + bit + (on ? " on" : " off"));
    }

    /** Switches the camera off (its control port closed, links dropped) or on again. */
    public synchronized void power(boolean on) throws IOException {
        if (!on && controlPort != null) {
            controlPort.close();
            controlPort = null;
            for (Socket s : controlLinks) s.close();
            controlLinks.clear();
            controls.clear();
        } else if (on && controlPort == null) {
            controlPort = listen(CONTROL_PORT, this::control);
        }
        note("camera " + (on ? "on" : "off"));
    }

    /** Chooses the model get_dv_info names (e.g. I12 or G5), so either gimbal screen can be reached. */
    public void gimbal(String model) {
        settings.put("get_dv_info", "AEE " + model + " V1.0.0");
    }

    /**
     * A button pressed on the camera: 769 takes a photo, 513/514 start/stop recording, 1798/1799 lock/unlock
     * the gimbal, 1800 reports a gimbal error. It does what the button does and notifies every control link.
     */
    public void press(int msgId) throws IOException, JSONException {
        if (msgId == 769) newFile(".JPG");
        else if (msgId == 513) recordStart = System.currentTimeMillis();
        else if (msgId == 514 && recordStart != 0) {
            recordStart = 0;
            newFile(".MP4");
        } else if (msgId == 1798 || msgId == 1799) gimbalLock = msgId == 1798 ? 1 : 0;
        else if (msgId == 1800) gimbalLock = 3;
        byte[] n = new JSONObject().put("msg_id", msgId).put("type", "z09").toString().getBytes(StandardCharsets.UTF_8);
        note("camera notifies " + msgId);
        for (OutputStream out : controls) {
            synchronized (out) {
                try {
                    out.write(n);
                    out.flush();
                } catch (IOException e) {
                    controls.remove(out);
                }
            }
        }
    }

    /** Index just past the first whole JSON object at the start of the buffer, or -1. */
    static int objectEnd(CharSequence s) {
        int depth = 0;
        boolean str = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (str) {
                if (c == '\\') i++;
                else if (c == '"') str = false;
            } else if (c == '"') {
                str = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i + 1;
            }
        }
        return -1;
    }

    JSONObject answer(JSONObject req, OutputStream out) throws JSONException {
        int id = req.getInt("msg_id");
        String param = req.has("param") ? req.get("param").toString() : null;
        String type = req.optString("type", null);
        JSONObject r = new JSONObject().put("rval", 0).put("msg_id", id);
        note("camera " + id + (param != null ? " " + param : "") + (type != null ? " " + type : ""));
        switch (id) {
            case 257:
                return r.put("param", ++token);
            case 1:
                String value = value(type);
                return value == null ? r.put("rval", -14) : r.put("type", type).put("param", value);
            case 2:
                if ("set_default".equals(type)) return r.put("type", type);
                if (type == null || param == null) return r.put("rval", -14);
                settings.put(type, param);
                return r.put("type", type).put("param", param);
            case 3:
                JSONArray all = new JSONArray();
                for (String k : settings.keySet()) all.put(new JSONObject().put(k, value(k)));
                return r.put("param", all);
            case AMBA_OPTIONS:
                String[] opts = options.get(param);
                if (opts == null) return r.put("rval", -14).put("param", param);
                return r.put("param", param).put("options", new JSONArray(Arrays.asList(opts))).put("permission", "settable");
            case 513:
                recordStart = System.currentTimeMillis();
                return r;
            case 514:
                if (recordStart == 0) return r.put("rval", -4);
                recordStart = 0;
                newFile(".MP4");
                return r;
            case 769:
                newFile(".JPG");
                return r;
            case AMBA_LS:
                JSONArray listing = new JSONArray();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (File file : mediaFiles()) listing.put(new JSONObject().put(file.getName(), f.format(new Date(file.lastModified()))));
                return r.put("listing", listing);
            case AMBA_DEL_FILE:
                File del = new File(card, new File(String.valueOf(param)).getName());
                return r.put("rval", del.isFile() && del.delete() ? 0 : -26);
            case AMBA_FORMAT:
                for (File file : mediaFiles()) file.delete();
                return r;
            case AMBA_GET_FILE:
                File get = cardFile(param);
                if (!get.isFile()) return r.put("rval", -26);
                pendingGet = get;
                pendingGetReply = out;
                return r.put("size", get.length());
            case AMBA_PUT_FILE:
                pendingPut = cardFile(param);
                return r;
            case 1794:
                if ("32".equals(param)) gimbalLock = 1;
                else if ("64".equals(param)) gimbalLock = 0;
                return r;
            case 1800:
                return r.put("rval", gimbalLock);
            case 1824:
                settings.put("image_info", String.valueOf(letterIndex(param)));
                return r;
            case 1828:
                iso = letterIndex(param);
                return r;
            case 1832:
                ev = letterIndex(param);
                return r;
            case 1829:
                return r.put("rval", iso);
            case 1833:
                return r.put("rval", ev);
            case 2049:
            case 1844:
                if (param == null || !param.contains("$")) return r.put("rval", -14);
                settings.put("wifi", param);
                return r;
            case 8: case 258: case AMBA_RESETVF: case 260: case 261: case 770: case 1809: case AMBA_CD:
                return r;
            default:
                return r.put("rval", -23);
        }
    }

    /** The card file a device path names; paths under /MISC/ are the camera's own files (wifi.conf). */
    File cardFile(String path) {
        String name = new File(String.valueOf(path)).getName();
        return String.valueOf(path).contains("/MISC/") ? new File(misc, name) : new File(card, name);
    }

    static int letterIndex(String p) {
        return p == null || p.isEmpty() ? 0 : Math.max(0, p.charAt(0) - 'A');
    }

    /** A setting's value; the state values are computed from what the camera holds now. */
    String value(String key) {
        if (key == null) return null;
        switch (key) {
            case "get_dv_fs":
                long left = cardSize;
                int videos = 0, photos = 0;
                for (File f : mediaFiles()) {
                    if (f.getName().toUpperCase().endsWith(".JPG")) photos++;
                    else videos++;
                    left -= f.length();
                }
                long free = Math.max(0, Math.min(left, card.getUsableSpace())) / (1024 * 1024);
                return "0 " + free / 100 + " " + free / 4 + " " + videos + " " + photos + " " + free;
            case "video_time":
                long sec = recordStart == 0 ? 0 : (System.currentTimeMillis() - recordStart) / 1000;
                return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
            case "app_status":
                return recordStart == 0 ? "idle" : "record";
            default:
                return settings.get(key);
        }
    }

    List<File> mediaFiles() {
        List<File> list = new ArrayList<>();
        File[] files = card.listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName().toUpperCase();
                if (f.isFile() && (n.endsWith(".JPG") || n.endsWith(".MP4") || n.endsWith(".MOV"))) list.add(f);
            }
        }
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    /** A new card file named like a camera's, its bytes taken from the newest file of the same kind, if any. */
    File newFile(String ext) {
        int next = 1;
        File model = null;
        for (File f : mediaFiles()) {
            String n = f.getName();
            try {
                next = Math.max(next, Integer.parseInt(n.substring(4, 8)) + 1);
            } catch (RuntimeException ignored) {
            }
            if (n.toUpperCase().endsWith(ext)) model = f;
        }
        File f = new File(card, String.format("YDXJ%04d%s", next, ext));
        try {
            if (model != null) Files.copy(model.toPath(), f.toPath());
            else Files.write(f.toPath(), new byte[0]);
        } catch (IOException e) {
            note("card write failed: " + e);
        }
        return f;
    }

    // ---------------------------------------------------------------- camera: data port

    void data(Socket s) throws Exception {
        File get = pendingGet, put = pendingPut;
        if (get != null) {
            pendingGet = null;
            byte[] bytes = Files.readAllBytes(get.toPath());
            s.getOutputStream().write(bytes);
            s.getOutputStream().flush();
            s.close();
            OutputStream reply = pendingGetReply;
            JSONObject done = new JSONObject().put("msg_id", 7).put("type", "get_file_complete")
                    .put("param", new JSONArray().put(new JSONObject().put("md5sum", md5(bytes))));
            // The app reads the completion only once it has seen the data link close.
            Thread.sleep(300);
            synchronized (reply) {
                reply.write(done.toString().getBytes(StandardCharsets.UTF_8));
                reply.flush();
            }
            note("sent " + get.getName() + " " + bytes.length);
        } else if (put != null) {
            pendingPut = null;
            try (InputStream in = s.getInputStream(); OutputStream o = new FileOutputStream(put)) {
                in.transferTo(o);
            }
            note("received " + put.getName() + " " + put.length());
        }
    }

    static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- drone version port and A10

    static final String DRONE_VERSION = "3.6.0";

    void version(Socket s) throws IOException {
        byte[] q = new byte[4];
        if (s.getInputStream().readNBytes(q, 0, 4) < 4 || (q[0] & 0xFF) != 0xFF || q[1] != 0x2C) return;
        byte[] text = DRONE_VERSION.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.write(new byte[]{(byte) 0xFF, 0x2C, (byte) (text.length + 1), 0x10, 0x3C});
        r.write(text);
        r.write(0);
        s.getOutputStream().write(r.toByteArray());
        note("version " + DRONE_VERSION);
    }

    static final String[] A10_FLAGS = {"take-off", "land", "headless", "obstacle", "rotate", "power-off"};

    void a10(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        byte[] f = new byte[8];
        int flags = 0;
        while (in.readNBytes(f, 0, 8) == 8) {
            int x = 0;
            for (int i = 1; i <= 5; i++) x ^= f[i];
            if ((f[0] & 0xFF) != 0xCC || f[7] != 0x33 || (byte) x != f[6]) {
                note("a10 bad frame " + Arrays.toString(f));
                continue;
            }
            int changed = (f[5] & 0xFF) ^ flags;
            flags = f[5] & 0xFF;
            for (int i = 0; i < A10_FLAGS.length; i++) if ((changed >> i & 1) != 0) note("a10 " + A10_FLAGS[i]);
            if (f[1] != (byte) 0x80 || f[2] != (byte) 0x80 || f[3] != (byte) 0x80 || f[4] != (byte) 0x80) {
                note(String.format("a10 sticks roll %d pitch %d gas %d yaw %d", f[1] & 0xFF, f[2] & 0xFF, f[3] & 0xFF, f[4] & 0xFF));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String cardDir = "target/card", model = "I12", host = System.getProperty("devices.host", "127.0.0.1");
        int http = 80;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--card")) cardDir = args[i + 1];
            else if (args[i].equals("--gimbal")) model = args[i + 1];
            else if (args[i].equals("--http")) http = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--host")) host = args[i + 1];
        }
        start(new File(cardDir), host, http, model);
        System.out.println("[stand-in] devices on " + host + ", card " + cardDir);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- CONDOR drone

    /** The drone: MAVLink v1 frames (FE len seq sys comp id payload crc), replies from what it holds. */
    class Drone {
        final Map<String, Float> params = new LinkedHashMap<>();
        final List<float[]> mission = new ArrayList<>();
        volatile int missionExpected = -1;
        volatile int other = 1, mode, pitch = 128, station, photos, videos, photoMode, dateType;
        volatile long recordSince;
        /** Battery: charge left and full charge, mAh; it drains while the motors run. Alarm bits of the status word. */
        static final int FULL = 5600;
        volatile int charge = 4480, alarms;
        volatile int[] sticks = {1500, 1500, 1500, 1500};
        static final double HOME_LAT = 22.5431, HOME_LNG = 113.9510;
        volatile double lat = HOME_LAT, lng = HOME_LNG;
        volatile float height;

        Drone() {
            String[] names = {"PILOT_RC_MODE", "PILOT_FM_MODE", "FENCE_USER_NEW", "RTL_ALT", "FENCE_ALT_MAX",
                    "FENCE_ENABLE", "FENCE_RADIUS", "FS_THR_ENABLE", "FS_BATT_ENABLE", "PILOT_NAVI_LED", "FLOW_ENABLE",
                    "FS_LOW_BATT", "FS_CRITICAL_BATT", "PILOT_GMB_SPD", "RCMAP_PITCH", "RCMAP_ROLL", "RCMAP_THROTTLE",
                    "RCMAP_YAW", "PILOT_USER_DEF", "CIRCLE_RADIUS", "FM_MODE_SELECT"};
            float[] values = {0, 1, 0, 3000, 120, 1, 500, 1, 1, 0, 1, 1400, 700, 50, 2, 1, 3, 4, 0, 1000, 0};
            for (int i = 0; i < names.length; i++) params.put(names[i], values[i]);
        }

        void serve(Socket s) throws Exception {
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            note("drone link open");
            send(out, DroneFrames.CAMERA_STATE, cameraState());
            Thread stream = new Thread(() -> {
                try {
                    for (int tick = 0; !s.isClosed(); tick++) {
                        send(out, DroneFrames.TELEMETRY, telemetry());
                        if (tick % 5 == 0) {
                            send(out, DroneFrames.BATTERY, battery());
                            send(out, DroneFrames.CAMERA_STATE, cameraState());
                        }
                        Thread.sleep(200);
                    }
                } catch (Exception ignored) {
                }
            }, "stand-in drone telemetry");
            stream.setDaemon(true);
            stream.start();
            byte[] head = new byte[6];
            while (in.readNBytes(head, 0, 6) == 6) {
                if ((head[0] & 0xFF) != 0xFE) continue;
                int len = head[1] & 0xFF, id = head[5] & 0xFF;
                byte[] rest = in.readNBytes(len + 2);
                if (rest.length < len + 2) break;
                // Only the payload is kept. The two CRC bytes are dropped without being checked,
                // whereas a MAVLink v1 receiver checks the X.25 checksum and discards any frame
                // whose checksum does not match.
                byte[] p = Arrays.copyOf(rest, len);
                handle(out, id, p);
            }
        }

        void handle(OutputStream out, int id, byte[] p) throws IOException {
            switch (id) {
                case 70:
                    for (int i = 0; i < 4; i++) sticks[i] = u16(p, i * 2);
                    break;
                case 15:
                    int was = other;
                    if (pitch != (p[0] & 0xFF)) note("drone gimbal pitch " + (p[0] & 0xFF));
                    pitch = p[0] & 0xFF;
                    if (mode != (p[1] & 0xFF)) note(String.format("drone mode bits %02x", p[1] & 0xFF));
                    mode = p[1] & 0xFF;
                    other = p[2] & 0xFF;
                    if ((was ^ other) != 0) note(String.format("drone action bits %02x", other));
                    break;
                case 86:
                    note("drone follow-me target " + i32(p, 4) / 1e7 + "," + i32(p, 8) / 1e7);
                    break;
                case 155:
                    int c = p[4] & 0xFF;
                    if (c == 0x20) {
                        station = 1;
                        recordSince = System.currentTimeMillis();
                    } else if (c == 0x10) {
                        if (station == 1) videos++;
                        station = 0;
                    } else if (c == 0x60) {
                        station = 2;
                        photos++;
                    }
                    if ((p[6] & 0xF0) != 0 && (p[6] & 0xF0) <= 0x20) photoMode = (p[6] >> 4) - 1;
                    if ((p[7] & 0xF0) != 0 && (p[7] & 0xC0) == 0) dateType = (p[7] >> 4) - 1;
                    note(String.format("drone camera %02x", c));
                    send(out, DroneFrames.CAMERA_STATE, cameraState());
                    break;
                case 23:
                    String name = name(p, 6);
                    params.put(name, f32(p, 0));
                    note("drone param " + name + " = " + f32(p, 0));
                    sendParam(out, name);
                    break;
                case 20:
                    int index = (short) u16(p, 0);
                    String n = index >= 0 && index < params.size() ? new ArrayList<>(params.keySet()).get(index) : name(p, 4);
                    if (params.containsKey(n)) sendParam(out, n);
                    break;
                case 183:
                    String[] v = DRONE_VERSION.split("\\.");
                    byte[] ver = new byte[60];
                    put32(ver, 16, Integer.parseInt(v[0]) << 24 | Integer.parseInt(v[1]) << 16 | Integer.parseInt(v[2]) << 8);
                    send(out, 148, ver);
                    break;
                case 43:
                    byte[] count = new byte[4];
                    put16(count, 0, mission.size());
                    count[2] = count[3] = 1;
                    send(out, 44, count);
                    break;
                case 45:
                    mission.clear();
                    note("drone mission cleared");
                    break;
                case 44:
                    missionExpected = u16(p, 0);
                    mission.clear();
                    sendRequest(out, 0);
                    break;
                case 39:
                    int seq = u16(p, 28);
                    if (missionExpected > 0 && seq == mission.size()) {
                        mission.add(new float[]{f32(p, 16), f32(p, 20), f32(p, 24), f32(p, 0)});
                        if (mission.size() < missionExpected) {
                            sendRequest(out, mission.size());
                        } else {
                            missionExpected = -1;
                            note("drone mission uploaded " + mission.size());
                            send(out, 47, new byte[]{1, 1, 0});
                        }
                    }
                    break;
                case 40:
                    int want = u16(p, 0);
                    if (want < mission.size()) {
                        float[] w = mission.get(want);
                        byte[] item = new byte[37];
                        putF(item, 0, w[3]);
                        putF(item, 16, w[0]);
                        putF(item, 20, w[1]);
                        putF(item, 24, w[2]);
                        put16(item, 28, want);
                        put16(item, 30, 16);
                        item[32] = item[33] = 1;
                        item[34] = 3;
                        item[36] = 1;
                        send(out, 39, item);
                    }
                    break;
                case 76:
                    note("drone command " + u16(p, 28) + " param5 " + f32(p, 16));
                    byte[] ack = new byte[3];
                    put16(ack, 0, u16(p, 28));
                    send(out, 77, ack);
                    break;
                default:
                    break;
            }
        }

        void sendRequest(OutputStream out, int seq) throws IOException {
            byte[] r = new byte[4];
            put16(r, 0, seq);
            r[2] = r[3] = 1;
            send(out, 40, r);
        }

        void sendParam(OutputStream out, String name) throws IOException {
            byte[] v = new byte[25];
            putF(v, 0, params.get(name));
            put16(v, 4, params.size());
            put16(v, 6, new ArrayList<>(params.keySet()).indexOf(name));
            byte[] n = name.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(n, 0, v, 8, Math.min(16, n.length));
            v[24] = 9;
            send(out, 22, v);
        }

        /** Flight word bits from the action levels the app holds set in its id-15 frame. */
        byte[] telemetry() {
            boolean fly = (other & 0x04) != 0;
            if (fly && height < 10) height += 0.5f;
            if (!fly && height > 0) height = Math.max(0, height - 0.5f);
            boolean up = fly || height > 0;
            long flight = (up ? 0x3 : 0) | (fly && height < 10 ? 1 << 2 : 0) | (!fly && height > 0 ? 1 << 3 : 0) | ((other & 0x08) != 0 ? 1 << 4 : 0) | ((other & 0x20) != 0 ? 1 << 5 : 0)
                    | ((other & 0x10) != 0 ? 1 << 6 : 0) | ((mode >> 2 & 3) == 1 ? 1 << 7 : 0)
                    | ((mode >> 2 & 3) == 2 ? 1 << 8 : 0) | ((other & 0x40) != 0 ? 1 << 9 : 0) | 1 << 10;
            lat += (sticks[1] - 1500) * 1e-8;
            lng += (sticks[0] - 1500) * 1e-8;
            byte[] t = new byte[31];
            if (up) charge = Math.max(0, charge - 2);
            put32(t, 0, alarms);
            put32(t, 4, (int) flight);
            put32(t, 8, (int) Math.round(lat * 1e7));
            put32(t, 12, (int) Math.round(lng * 1e7));
            putF(t, 16, height);
            putF(t, 20, (float) (Math.hypot(lat - HOME_LAT, (lng - HOME_LNG) * Math.cos(Math.toRadians(lat))) * 111320));
            putF(t, 24, Math.abs(sticks[1] - 1500) / 100f);
            t[28] = (byte) ((sticks[2] - 1500) / 100);
            t[29] = 12;
            t[30] = (byte) (charge * 100 / FULL);
            return t;
        }

        byte[] battery() {
            byte[] b = new byte[36];
            int cell = 3500 + 700 * charge / FULL;
            put32(b, 0, charge);
            put32(b, 4, FULL);
            put16(b, 8, 31);
            put16(b, 10, 3 * cell);
            put16(b, 12, cell);
            put16(b, 14, cell);
            put16(b, 16, cell);
            put16(b, 30, 120);
            b[32] = 12;
            b[33] = 96;
            return b;
        }

        byte[] cameraState() {
            byte[] c = new byte[26];
            c[0] = (byte) dateType;
            c[1] = (byte) photoMode;
            c[3] = (byte) station;
            if (station == 1) put16(c, 10, (int) ((System.currentTimeMillis() - recordSince) / 1000));
            put16(c, 4, videos);
            put16(c, 6, photos);
            put32(c, 12, 2000);
            c[16] = 1;
            c[17] = 1;
            if (station == 2) station = 0;
            return c;
        }

        void send(OutputStream out, int id, byte[] payload) throws IOException {
            byte[] f = DroneFrames.frame(id, payload);
            synchronized (out) {
                out.write(f);
                out.flush();
            }
        }
    }

    static int u16(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8;
    }

    static int i32(byte[] b, int o) {
        return u16(b, o) | u16(b, o + 2) << 16;
    }

    static float f32(byte[] b, int o) {
        return Float.intBitsToFloat(i32(b, o));
    }

    static String name(byte[] b, int o) {
        int e = o;
        while (e < Math.min(b.length, o + 16) && b[e] != 0) e++;
        return new String(b, o, e - o, StandardCharsets.US_ASCII);
    }

    static void put16(byte[] b, int o, int v) {
        b[o] = (byte) v;
        b[o + 1] = (byte) (v >> 8);
    }

    static void put32(byte[] b, int o, int v) {
        put16(b, o, v);
        put16(b, o + 2, v >> 16);
    }

    static void putF(byte[] b, int o, float v) {
        put32(b, o, Float.floatToIntBits(v));
    }
}
