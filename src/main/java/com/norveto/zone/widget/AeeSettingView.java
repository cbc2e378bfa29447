package com.norveto.zone.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.ListView;

import com.norveto.zone.R;
import com.lannotix.mobilecam.MyCamera.AeeCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the A10 camera's setting lists (video, photo, other) with the current values read from
 * the camera. The order matters to AeeCameraSettingActivityA10: video size, image size, format,
 * Wi-Fi password.
 */
public class AeeSettingView {

    private static final int VIDEO_SIZE = 54789;
    private static final int IMAGE_SIZE = 20483;

    private final AeeCamera camera;

    public AeeSettingView(Context context, AeeCamera camera) {
        this.camera = camera;
    }

    /** The settings screen's form; the screen itself fills listView and handles handler. */
    public AeeSettingView(Context context, ListView listView, Handler handler, AeeCamera camera) {
        this(context, camera);
    }

    /** Video size, shown as the camera's value plus "fps" (e.g. "1920x1080 30fps"). */
    public List<SettingMenu> getVideoSettingParams() {
        List<SettingMenu> list = new ArrayList<SettingMenu>();
        String size = camera.getCameraProperties().getCurrentStringPropertyValue(VIDEO_SIZE);
        list.add(new SettingMenu(R.string.video_resolutions, size + "fps"));
        return list;
    }

    /** Image size, shown with its megapixels as "12M(4000x3000)". */
    public List<SettingMenu> getPhotoSettingParams() {
        List<SettingMenu> list = new ArrayList<SettingMenu>();
        String size = camera.getCameraProperties().getCurrentStringPropertyValue(IMAGE_SIZE);
        String shown = size;
        if (size != null && size.matches("\\d+x\\d+")) {
            String[] wh = size.split("x");
            long pixels = Long.parseLong(wh[0]) * Long.parseLong(wh[1]);
            shown = Math.round(pixels / 1000000.0) + "M(" + size + ")";
        }
        list.add(new SettingMenu(R.string.photo_resolution, shown));
        return list;
    }

    /** Format the card, then the Wi-Fi password (shown with the camera's SSID). */
    public List<SettingMenu> getOtherSettingParams() {
        List<SettingMenu> list = new ArrayList<SettingMenu>();
        list.add(new SettingMenu(R.string.formatting, ""));
        list.add(new SettingMenu(R.string.password, camera.getCameraProperties().getCameraSsid()));
        return list;
    }
}
