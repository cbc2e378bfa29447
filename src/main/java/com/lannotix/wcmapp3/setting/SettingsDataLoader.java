/*
 * Turns current camera property values into SettingItem rows, each holding a title string id and
 * display text. Most rows read a property from CameraProperties and map its number to a string
 * resource. Some rows take their labels from the PropertySetting models of CameraConfig instead.
 * Every list is built fresh on each call, so the rows reflect the values at that moment.
 */
package com.lannotix.wcmapp3.setting;

import android.content.Context;
import android.os.Handler;
import android.widget.ListView;

import com.lannotix.wcmapp3.camera.CameraInfo;
import com.lannotix.wcmapp3.camera.CameraProperties;
import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wcmapp3.global.App.SettingItem;
import com.norveto.zone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of the camera settings from the camera's current values. The settings screen
 * takes three groups, numbered on from 0: video 0-6, photo 7-10, system 11-17. The camera screen
 * takes the device info and the video option rows.
 */
public class SettingsDataLoader {
    public static final int PROP_VIDEO_SIZE = 0xD605;
    private final Context context;
    private final CameraConfig cameraConfig;

    public SettingsDataLoader(Context context, CameraConfig cameraConfig) {
        this.context = context;
        this.cameraConfig = cameraConfig;
    }

    /**
     * This form also raises SettingsFlag.active to mark the settings screen as open.
     */
    public SettingsDataLoader(Context context, ListView optionList, Handler handler, CameraConfig cameraConfig) {
        this(context, cameraConfig);
        SettingsFlag.active = true;
    }

    /** Index 0: firmware version; index 1: camera name. */
    public List<SettingItem> getSettingList() {
        List<SettingItem> items = new ArrayList<SettingItem>();
        // text() turns a null version or name into an empty value.
        items.add(new SettingItem(R.string.appsetting_firmwareupdate, text(CameraInfo.getInstance().getFirmwareVersion())));
        items.add(new SettingItem(R.string.app_name, text(CameraInfo.getInstance().getCameraName())));
        return items;
    }

    /** Index 0: the video size and rate, e.g. "1920x1080 60fps". */
    public List<SettingItem> getOptionList() {
        List<SettingItem> items = new ArrayList<SettingItem>();
        items.add(new SettingItem(R.string.fps_video_setting_item, videoSizeText()));
        return items;
    }

    /** Video: size/rate, backlight, language, loop, video timelapse, volume, LED. */
    public List<SettingItem> getFirstGroupItems() {
        CameraProperties properties = CameraProperties.getInstance();
        List<SettingItem> items = new ArrayList<SettingItem>();
        // Same row as the one getOptionList() builds, so both screens show the same size text.
        items.add(new SettingItem(R.string.fps_video_setting_item, videoSizeText()));
        // 0 reads off and any other value reads on.
        items.add(new SettingItem(R.string.preferences_backlight_title,
                string(properties.getCurrentPropertyValue(0xD708) == 0 ? R.string.backlight_off : R.string.backlight_on)));
        // 2 and 1 pick their own strings; every other value, 0 included, falls to language0.
        int language = properties.getCurrentPropertyValue(0xD707);
        items.add(new SettingItem(R.string.preferences_language_title, string(language == 2 ? R.string.language2
                : language == 1 ? R.string.language1 : R.string.language0)));
        items.add(new SettingItem(R.string.camra_settings_loop_recording, cameraConfig.getLoopVideoSetting().getValueString()));
        // Only 1 reads on; 0 and any other value read off.
        items.add(new SettingItem(R.string.setting_option_title_video_time_lapse,
                string(properties.getCurrentPropertyValue(0xD709) == 1 ? R.string.camera_settings_on : R.string.camera_settings_off)));
        // 5, 10 and 20 map to low, normal and high; any other value shows the on string.
        int volume = properties.getCurrentPropertyValue(0xD701);
        items.add(new SettingItem(R.string.volume, string(volume == 5 ? R.string.low : volume == 10 ? R.string.normal
                : volume == 20 ? R.string.high : R.string.camera_settings_on)));
        // Through onOff(), 0 shows on and anything else shows off.
        items.add(new SettingItem(R.string.led_indicator, onOff(properties.getCurrentPropertyValue(0xD703))));
        return items;
    }

    /** Photo: frame rate, burst, capture delay, time lapse. */
    public List<SettingItem> getSecondGroupItems() {
        List<SettingItem> items = new ArrayList<SettingItem>();
        items.add(new SettingItem(R.string.fps_video_setting_item, cameraConfig.getFrameRateSetting().getValueString()));
        // getBurstSetting() and getCaptureDelaySetting() query the camera's supported values on
        // every call, so building this group costs those lookups each time.
        items.add(new SettingItem(R.string.photo_burst_setting_item, cameraConfig.getBurstSetting().getValueString()));
        items.add(new SettingItem(R.string.capture_delay, cameraConfig.getCaptureDelaySetting().getValueString()));
        items.add(new SettingItem(R.string.setting_option_title_video_time_lapse,
                cameraConfig.getTimeLapseSetting().getValueString()));
        return items;
    }

    /** System: carousel, linear correction, motion detection, TV system, format, reset, preview resolution. */
    public List<SettingItem> getThirdGroupItems() {
        CameraProperties properties = CameraProperties.getInstance();
        List<SettingItem> items = new ArrayList<SettingItem>();
        items.add(new SettingItem(R.string.camra_settings_carousel_recording, cameraConfig.getCarouselSetting().getValueString()));
        items.add(new SettingItem(R.string.camra_settings_linear_correction, onOff(properties.getCurrentPropertyValue(0xD704))));
        // 1 is low and 2 is high; any other value shows the on string.
        int motion = properties.getCurrentPropertyValue(0xD705);
        items.add(new SettingItem(R.string.camra_settings_motion_detection, string(motion == 1 ? R.string.camera_settings_low
                : motion == 2 ? R.string.camera_settings_high : R.string.camera_settings_on)));
        // 0 is NTSC; every other value shows PAL.
        items.add(new SettingItem(R.string.camera_setting_tv_view, properties.getCurrentPropertyValue(0xD706) == 0 ? "NTSC" : "PAL"));
        // The format and reset rows carry an empty value.
        items.add(new SettingItem(R.string.setting_format, ""));
        items.add(new SettingItem(R.string.reset_device, ""));
        String width = properties.getCurrentWidth();
        String height = properties.getCurrentHeight();
        // An empty width blanks the row whatever the height; a width of 1280 and a height of 720
        // give 1280x720.
        items.add(new SettingItem(R.string.resolution, width.length() == 0 ? "" : width + "x" + height));
        return items;
    }

    private String videoSizeText() {
        String size = CameraProperties.getInstance().getCurrentStringPropertyValue(PROP_VIDEO_SIZE);
        // A null size shows as empty; otherwise fps is appended, so 1920x1080 60 shows as
        // 1920x1080 60fps.
        return size == null ? "" : size + "fps";
    }

    private String onOff(int value) {
        // 0 maps to the on string and any other value maps to off.
        return string(value == 0 ? R.string.camera_settings_on : R.string.camera_settings_off);
    }

    private String string(int id) {
        return context.getResources().getString(id);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
