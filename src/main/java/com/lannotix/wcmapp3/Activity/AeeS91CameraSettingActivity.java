/*
 * Shows the camera's settings as three groups of tappable rows, built from the lists
 * SettingsDataLoader returns, and writes a chosen value back to the camera. Tapping a row runs
 * onClick, which fills optionValues with display texts for that setting and records
 * selectedOptionType and selectedItem. ListItemClickListener later reads those three fields to map
 * the tapped list position back to a camera value and to update the row. The rows for formatting
 * the card, resetting settings and setting the preview size open a confirm popup or an input panel
 * instead. Their slow work runs on threads that report to SettingsHandler on the main thread, and
 * the intent extra "mode" decides which group is greyed out.
 */
package com.lannotix.wcmapp3.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.activity.BaseActivity;
import com.norveto.zone.utils.DimenUtils;
import com.norveto.zone.widget.SettingsItemViewWithArrow;
import com.lannotix.wcmapp3.camera.CameraInfo;
import com.lannotix.wcmapp3.camera.CameraProperties;
import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wcmapp3.global.App.SettingItem;
import com.lannotix.wcmapp3.setting.SettingsDataLoader;
import com.lannotix.wcmapp3.setting.SettingsFlag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity itself is the click listener for every setting row; the nested static classes hold
 * a reference back to it and read or write its package-private fields directly.
 */
public class AeeS91CameraSettingActivity extends BaseActivity implements OnClickListener
{
    private LinearLayout firstGroupLayout;

    private LinearLayout secondGroupLayout;

    private LinearLayout thirdGroupLayout;

    private TextView firstGroupTitleView;

    private TextView secondGroupTitleView;

    private List<SettingItem> firstGroupItems;

    private List<SettingItem> secondGroupItems;

    private List<SettingItem> thirdGroupItems;

    /**
     * Maps each row view to its position across all three groups: first-group rows get 0 to n1-1,
     * second-group rows continue from n1, and third-group rows continue from n1+n2. onClick
     * switches on this number, so cases 0 to 17 match rows by position, not by title; with n1 = 3
     * and n2 = 4, the first third-group row is case 7.
     */
    private HashMap<SettingsItemViewWithArrow, Integer> itemIndexMap = new HashMap<SettingsItemViewWithArrow, Integer>();

    private LinearLayout optionPanelLayout;

    private TextView optionTitleView;

    private ListView settingsListView;

    /**
     * Taken from the application in initItems; the loop video, frame rate, burst, capture delay,
     * time lapse and carousel settings are read and written through it by index.
     */
    CameraConfig cameraConfig;

    private String connectedCameraName;

    /**
     * Raw screen position of the last ACTION_DOWN, compared with the ACTION_UP position in
     * onTouchEvent.
     */
    private float touchDownX;

    private float touchDownY;

    private View rootView;

    private SettingsDataLoader settingsDataLoader;

    /**
     * Read from the intent extra "mode"; 1 greys out the first group, and 3, which is also the
     * value used when the extra is absent, greys out the second.
     */
    private int mode;

    /**
     * Value of the second-group row at index 1, kept as read, so that the row can show a shared
     * label for photo and interval modes.
     */
    private String modeValue;

    private OptionListAdapter optionAdapter;

    /**
     * Input panel with width, height and bitrate fields used by case 17. It is separate from
     * optionPanelLayout, the choice list panel, and onClick hides both before showing either one.
     */
    LinearLayout optionPanel;

    SettingsItemViewWithArrow firstItem;

    /**
     * Rows currently drawn with the highlight background. Each opening path adds one row, and
     * clearing resets the background of the first entry only.
     */
    List<RelativeLayout> highlightedViews = new ArrayList<RelativeLayout>();

    /**
     * Which setting the open choice list belongs to, equal to the onClick case number. It stays -1
     * until the first tap, and ListItemClickListener treats -1 like any unknown type and reports a
     * failure.
     */
    int selectedOptionType = -1;

    /**
     * Display texts of the open choice list, in the same order as the values they stand for, so a
     * row position is also the index of the value to write. OptionListAdapter reads this array on
     * every call, so it must be replaced before the adapter is refreshed.
     */
    String[] optionValues;

    /**
     * Last row tapped; its right-hand text is updated after a successful write.
     */
    SettingsItemViewWithArrow selectedItem;

    /**
     * 0 when the fourth third-group row showed exactly NTSC at start-up and 1 otherwise; it is set
     * again from the chosen text after a successful case-14 write.
     */
    int videoStandard = 0;

    /**
     * Passed to SettingsDataLoader and used by the popup threads; it is bound to the main looper,
     * so messages sent from worker threads are handled on the UI thread.
     */
    Handler handler = new SettingsHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept because showConfirmPopup anchors its popups to it.
        rootView = View.inflate(this, R.layout.activity_settings, null);
        setContentView(rootView);
        // The mode must be known before initItems builds rows, views must be found before rows are
        // added to their groups, and click binding needs the filled itemIndexMap, so these calls
        // keep this order.
        readModeFromIntent();
        findViews();
        initItems();
        bindItemClicks();
    }

    private void readModeFromIntent() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 3);
    }

    private void findViews() {
        settingsListView = (ListView) findViewById(R.id.setting_option_list);
        // White one-pixel separators between choice rows.
        settingsListView.setDivider(new ColorDrawable(Color.WHITE));
        settingsListView.setDividerHeight(1);
        optionPanelLayout = (LinearLayout) findViewById(R.id.option_panel);
        secondGroupLayout = (LinearLayout) findViewById(R.id.second_group);
        firstGroupLayout = (LinearLayout) findViewById(R.id.first_group);
        thirdGroupLayout = (LinearLayout) findViewById(R.id.third_group);
        optionTitleView = (TextView) findViewById(R.id.option_title);
        secondGroupTitleView = (TextView) findViewById(R.id.second_group_title);
        firstGroupTitleView = (TextView) findViewById(R.id.first_group_title);
        optionPanel = (LinearLayout) findViewById(R.id.setting_menu_option_panel);

    }

    private void initItems() {
        // Registers this screen in two app-wide activity lists.
        ExitApp.getInstance().addActivity(this);
        AeeApplication.getInstance().addActivity(this);
        cameraConfig = AeeApplication.getInstance().getCameraConfig();
        connectedCameraName = CameraInfo.getInstance().getCameraName();

        // The loader gets the choice list view and the handler along with the configuration, and
        // it supplies the three item lists read below.
        settingsDataLoader = new SettingsDataLoader(this, settingsListView, handler, cameraConfig);
        secondGroupItems = settingsDataLoader.getSecondGroupItems();
        firstGroupItems = settingsDataLoader.getFirstGroupItems();
        thirdGroupItems = settingsDataLoader.getThirdGroupItems();

        // Rows are added in list order, and their map value i is also their position in the first
        // group.
        for (int i = 0; i < firstGroupItems.size(); i++) {
        int titleId = firstGroupItems.get(i).titleId;
        String value = firstGroupItems.get(i).value;
        SettingsItemViewWithArrow itemViewWithArrow = new SettingsItemViewWithArrow(this);
        itemViewWithArrow.setLeftText(titleId);
        itemViewWithArrow.setRightText(value);
            // Keeps the view of the first row of the first group.
            if (i == 0) {
                firstItem = itemViewWithArrow;
            }
        // mode 1 locks the first group
        if (mode == 1) {
            // Disables the row and greys both the row text and the group title.
            itemViewWithArrow.setEnabled(false);
            firstGroupTitleView.setTextColor(Color.parseColor("#616161"));
            itemViewWithArrow.setTextColor(Color.parseColor("#616161"));
        }
        firstGroupLayout.addView(itemViewWithArrow);
        itemIndexMap.put(itemViewWithArrow, i);
    }

        for (int i = 0; i < secondGroupItems.size(); i++) {
        int titleId = secondGroupItems.get(i).titleId;
            SettingsItemViewWithArrow itemViewWithArrow = new SettingsItemViewWithArrow(this);
            itemViewWithArrow.setLeftText(titleId);
            // The second row of the second group holds the camera mode. Photo and interval modes
            // are both shown with the one photo label, and any other mode text is shown as is; for
            // example, a modeValue equal to the interval string makes the row show R.string.photo.
            if (i == 1) {
                modeValue = secondGroupItems.get(i).value;
                if (getResources().getString(R.string.camera_settings_mode_photo).equals(modeValue) || getResources().getString(R.string.camera_settings_mode_interval).equals(modeValue)) {
                    itemViewWithArrow.setRightText(R.string.photo);
                } else {
                    itemViewWithArrow.setRightText(modeValue);
        }
            } else {
                itemViewWithArrow.setRightText(secondGroupItems.get(i).value);
            }

        secondGroupLayout.addView(itemViewWithArrow);
        // Second-group positions continue after the first group; with 3 first-group rows,
        // second-group row 0 maps to 3.
        itemIndexMap.put(itemViewWithArrow, i + firstGroupItems.size());
        // mode 3 locks the second group
        if (mode == 3) {
            itemViewWithArrow.setEnabled(false);
            secondGroupTitleView.setTextColor(Color.parseColor("#616161"));
            itemViewWithArrow.setTextColor(Color.parseColor("#616161"));
        }
    }
        // index starts where the second group ends and advances together with i, so the
        // third-group rows follow on.
        int index = firstGroupItems.size() + secondGroupItems.size();
        for (int i = 0; i < thirdGroupItems.size(); i++, index++) {
        int titleId = thirdGroupItems.get(i).titleId;
        String value = thirdGroupItems.get(i).value;
        SettingsItemViewWithArrow itemViewWithArrow = new SettingsItemViewWithArrow(this);
        itemViewWithArrow.setLeftText(titleId);
        itemViewWithArrow.setRightText(value);
        thirdGroupLayout.addView(itemViewWithArrow);
        itemIndexMap.put(itemViewWithArrow, index);
            // The fourth third-group row sets videoStandard: right text exactly "NTSC" gives 0,
            // and any other text gives 1.
            if (i == 3) {
                if (itemViewWithArrow.getRightText().equals("NTSC")) {
                    videoStandard = 0;
                } else {
                    videoStandard = 1;
                }
            }

    }
    }

    private void bindItemClicks() {
        // Only the map's views get this listener, so the itemIndexMap.get(v) lookup in onClick
        // finds a key for every view that calls it.
        for (final SettingsItemViewWithArrow itemView : itemIndexMap.keySet()) {
            itemView.setOnClickListener(this);
        }
        bindListClicks();
    }

    private void bindListClicks() {
        // One listener serves every choice list; it reads selectedOptionType to know which setting
        // a tapped row belongs to.
        settingsListView.setOnItemClickListener(new ListItemClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Clears the shared settings flag and sets RESULT_OK with an empty intent before the
        // default back handling finishes the activity.
        SettingsFlag.active = false;
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float touchUpX = event.getRawX();
                float touchUpY = event.getRawY();

                // a tap without movement closes the settings
                boolean isTapScreen = Math.abs(touchUpX - touchDownX) <= 5 && Math.abs(touchUpY - touchDownY) <= 5;
                // Movement of at most 5 px on each axis counts as a tap. For example, down at
                // (100, 200) and up at (104, 203) closes the screen, while up at (106, 200) does
                // not.
                if (isTapScreen) {
                    // Same result as the back key: the flag is cleared and RESULT_OK is set before
                    // finishing.
                    SettingsFlag.active = false;
                    Intent intent = new Intent();
                    this.setResult(RESULT_OK, intent);
                    AeeS91CameraSettingActivity.this.finish();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void showOnOffPopup(int optionIndex) {
        // Index 0 is the card-format request and shows the warning text about shooting; any other
        // index shows the plain confirmation. The index is passed on as the popup's type, which
        // PopupOkListener acts on.
        if (optionIndex == 0) {
            showConfirmPopup(getString(R.string.poweroff_during_shooting_alert), getString(R.string.ok), getString(R.string.cannel), optionIndex);
        } else {
            showConfirmPopup(getString(R.string.are_you_sure), getString(R.string.ok), getString(R.string.cannel), optionIndex);
        }
    }

    private void showOptionList(SettingsItemViewWithArrow selectedItem, int titleId) {
        // Highlights the tapped row and records it so that clearHighlight can reset it when a
        // value is chosen.
        selectedItem.setBackgroundResource(R.drawable.progressbar_color);
        highlightedViews.add(selectedItem);
        optionPanelLayout.setVisibility(View.VISIBLE);
        optionTitleView.setText(titleId);
        // The adapter is created and attached once. Later calls only refresh it, since it reads
        // optionValues afresh, and scroll back to the first choice.
        if (optionAdapter == null) {
            optionAdapter = new OptionListAdapter(this);
            settingsListView.setAdapter(optionAdapter);
        } else {
            optionAdapter.notifyDataSetChanged();
            settingsListView.setSelection(0);
        }
    }

    /**
     * Shows a popup to confirm an operation.
     *
     * @param type the operation passed to the confirm listener.
     */
    private void showConfirmPopup(String title, String ok, String cancel, final int type) {
        View popView = View.inflate(this, R.layout.popview_alert_two_btn, null);
        TextView titleView = (TextView) popView.findViewById(R.id.title_tv);
        TextView okView = (TextView) popView.findViewById(R.id.ok_tv);
        TextView cancelView = (TextView) popView.findViewById(R.id.cancel_tv);
        titleView.setText(title);
        okView.setText(ok);
        cancelView.setText(cancel);
        // The popup is sized to its content. Outside touches can dismiss it, which on older
        // Android versions PopupWindow does only when a background drawable is set, and focusable
        // lets it take key events such as back.
        final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        // Centred on the root view, then shifted 105 dp to the right.
        popupWindow.showAtLocation(rootView, Gravity.CENTER, DimenUtils.dpToPx(this, 105.0F), 0);
        // Both buttons close the popup and clear the row highlight; only OK acts on type.
        okView.setOnClickListener(new PopupOkListener(this, popupWindow, type));
        cancelView.setOnClickListener(new PopupCancelListener(this, popupWindow));
    }

    @Override
    public void onClick(View v) {
        // A tap on a new row first undoes the previous row's highlight and closes any open list or
        // input panel, so at most one row looks selected.
        if (!highlightedViews.isEmpty() && highlightedViews.get(0) != null) {
            highlightedViews.get(0).setBackgroundColor(Color.TRANSPARENT);
            highlightedViews.clear();
        }
        optionPanel.setVisibility(View.GONE);
        optionPanelLayout.setVisibility(View.GONE);

        selectedItem = (SettingsItemViewWithArrow) v;
        // The case is the row's position from itemIndexMap. Each list case stores its case number
        // in selectedOptionType, fills optionValues in the camera's order and then opens the list.
        switch (itemIndexMap.get(v)) {
            case 0:
                selectedOptionType = 0;
                // Supported values come back as strings here and get an fps suffix for display;
                // for example, "30" is shown as "30fps".
                List<String> delayList = CameraProperties.getInstance().getSupportedStringValues(0xD605);
                optionValues = new String[delayList.size()];
                for (int i = 0; i < delayList.size(); i++) {
                    optionValues[i] = delayList.get(i) + "fps";
                }
                // "Frame rate (FPS)"
                showOptionList((SettingsItemViewWithArrow) v, R.string.fps_video_setting_item);
                break;
            case 1:
                selectedOptionType = 1;
                List<Integer> backlightList = CameraProperties.getInstance().getSupportedIntValues(0xD708);
                optionValues = new String[backlightList.size()];
                for (int i = 0; i < backlightList.size(); i++) {
                    // Value 0 shows the off text, and any other value shows the on text.
                    if (backlightList.get(i) == 0) {
                        optionValues[i] = getResources().getString(R.string.backlight_off);
                    } else {
                        optionValues[i] = getResources().getString(R.string.backlight_on);
                    }
                }
                // Backlight
                showOptionList((SettingsItemViewWithArrow) v, R.string.preferences_backlight_title);
                break;
            case 2:
                selectedOptionType = 2;
                List<Integer> languageList = CameraProperties.getInstance().getSupportedIntValues(0xD707);
                optionValues = new String[languageList.size()];
                for (int i = 0; i < languageList.size(); i++) {
                    // Values 0, 1 and 2 each get their own label text.
                    if (languageList.get(i) == 0) {
                        optionValues[i] = getResources().getString(R.string.language0);
                    } else if (languageList.get(i) == 1) {
                        optionValues[i] = getResources().getString(R.string.language1);
                    } else if (languageList.get(i) == 2) {
                        optionValues[i] = getResources().getString(R.string.language2);
                    }
                }
                // Language
                showOptionList((SettingsItemViewWithArrow) v, R.string.preferences_language_title);
                break;
            case 3:
                selectedOptionType = 3;
                // Configuration-backed settings supply their display texts directly, already in
                // index order.
                optionValues = cameraConfig.getLoopVideoSetting().getValueList();
                // Looping video
                showOptionList((SettingsItemViewWithArrow) v, R.string.camra_settings_loop_recording);
                break;
            case 4:
                selectedOptionType = 4;
                List<Integer> timelapseList = CameraProperties.getInstance().getSupportedIntValues(0xD709);
                optionValues = new String[timelapseList.size()];
                for (int i = 0; i < timelapseList.size(); i++) {
                    // 1 maps to the on text and 2 maps to the off text.
                    if (timelapseList.get(i) == 1) {
                        optionValues[i] = getResources().getString(R.string.camera_settings_on);
                    } else if (timelapseList.get(i) == 2) {
                        optionValues[i] = getResources().getString(R.string.camera_settings_off);
                    }
                }
                // Video Time Lapse
                showOptionList((SettingsItemViewWithArrow) v, R.string.setting_option_title_video_time_lapse);
                break;
            case 5:
                selectedOptionType = 5;
                List<Integer> cameraSoundList = CameraProperties.getInstance().getSupportedIntValues(0xd701);
                optionValues = new String[cameraSoundList.size()];
                // Four levels are mapped: 0 to the on text, 5 to low, 10 to normal and 20 to high.
                // A supported list [0, 10, 20] therefore shows on, normal, high.
                for (int i = 0; i < cameraSoundList.size(); i++) {
                    if (cameraSoundList.get(i) == 0) {
                        optionValues[i] = getResources().getString(R.string.camera_settings_on);
                    } else if (cameraSoundList.get(i) == 5) {
                        optionValues[i] = getResources().getString(R.string.low);
                    } else if (cameraSoundList.get(i) == 10) {
                        optionValues[i] = getResources().getString(R.string.normal);
                    } else if (cameraSoundList.get(i) == 20) {
                        optionValues[i] = getResources().getString(R.string.high);
                    }
                }
                // Volume
                showOptionList((SettingsItemViewWithArrow) v, R.string.volume);
                break;
            case 6:
                selectedOptionType = 6;
                List<Integer> ledStatusList = CameraProperties.getInstance().getSupportedIntValues(0xD703);
                optionValues = new String[ledStatusList.size()];
                for (int i = 0; i < ledStatusList.size(); i++) {
                    // 0 shows on, and any other value shows off.
                    if (ledStatusList.get(i) == 0) {
                        optionValues[i] = getResources().getString(R.string.camera_settings_on);
                    } else {
                        optionValues[i] = getResources().getString(R.string.camera_settings_off);
                    }
                }
                // LED INDICATOR
                showOptionList((SettingsItemViewWithArrow) v, R.string.led_indicator);
                break;
            case 7:
                selectedOptionType = 7;
                optionValues = cameraConfig.getFrameRateSetting().getUiValueList();
                // "Frame rate (FPS)"
                showOptionList((SettingsItemViewWithArrow) v, R.string.fps_video_setting_item);
                break;
            case 8:
                selectedOptionType = 8;
                optionValues = cameraConfig.getBurstSetting().getValueList();
                // the first entry is not offered
                String[] values = new String[optionValues.length - 1];
                // Copies entries 1 to n-1 into an array one shorter, so {A, B, C} becomes {B, C};
                // ListItemClickListener adds 1 back to the tapped position to reach the right
                // index.
                for (int i = 0; i < values.length; i++) {
                    values[i] = optionValues[i + 1];
                }
                optionValues = values;
                // (Photo)Burst value
                showOptionList((SettingsItemViewWithArrow) v, R.string.photo_burst_setting_item);
                break;
            case 9:
                selectedOptionType = 9;
                String[] delayValue = cameraConfig.getCaptureDelaySetting().getValueStringList();
                optionValues = new String[delayValue.length];
                for (int i = 0; i < delayValue.length; i++) {
                    // Camera texts are shortened by substring. "10 Sec" does not contain "1 Sec"
                    // because of the digit between, so the checks don't overlap; a text containing
                    // "1 Min", for example, is shown as "60s".
                    if (delayValue[i].contains("1 Sec")) {
                        optionValues[i] = "1s";
                    } else if (delayValue[i].contains("2 Sec")) {
                        optionValues[i] = "2s";
                    } else if (delayValue[i].contains("3 Sec")) {
                        optionValues[i] = "3s";
                    } else if (delayValue[i].contains("5 Sec")) {
                        optionValues[i] = "5s";
                    } else if (delayValue[i].contains("10 Sec")) {
                        optionValues[i] = "10s";
                    } else if (delayValue[i].contains("30 Sec")) {
                        optionValues[i] = "30s";
                    } else if (delayValue[i].contains("1 Min")) {
                        optionValues[i] = "60s";
                    }
                }
                // Delay time
                showOptionList((SettingsItemViewWithArrow) v, R.string.capture_delay);
                break;
            case 10:
                selectedOptionType = 10;
                optionValues = cameraConfig.getTimeLapseSetting().getValueList();
                // Video Time Lapse
                showOptionList((SettingsItemViewWithArrow) v, R.string.setting_option_title_video_time_lapse);
                break;
            case 11:
                selectedOptionType = 11;
                optionValues = cameraConfig.getCarouselSetting().getValueList();
                // Photo Carousel
                showOptionList((SettingsItemViewWithArrow) v, R.string.camra_settings_carousel_recording);
                break;
            case 12:
                selectedOptionType = 12;
                List<Integer> linearCorrectionList = CameraProperties.getInstance().getSupportedIntValues(0xD704);
                optionValues = new String[linearCorrectionList.size()];
                for (int i = 0; i < linearCorrectionList.size(); i++) {
                    if (linearCorrectionList.get(i) == 0) {
                        optionValues[i] = getResources().getString(R.string.camera_settings_on);
                    } else {
                        optionValues[i] = getResources().getString(R.string.camera_settings_off);
                    }
                }
                // Linear Correction
                showOptionList((SettingsItemViewWithArrow) v, R.string.camra_settings_linear_correction);
                break;
            case 13:
                selectedOptionType = 13;
                List<Integer> motionDetectionList = CameraProperties.getInstance().getSupportedIntValues(0xD705);
                optionValues = new String[motionDetectionList.size()];
                for (int i = 0; i < motionDetectionList.size(); i++) {
                    if (motionDetectionList.get(i) == 0) {
                        optionValues[i] = getResources().getString(R.string.camera_settings_on);
                    } else if (motionDetectionList.get(i) == 1) {
                        optionValues[i] = getResources().getString(R.string.camera_settings_low);
                    } else if (motionDetectionList.get(i) == 2) {
                        optionValues[i] = getResources().getString(R.string.camera_settings_high);
                    }
                }
                // Motion detection
                showOptionList((SettingsItemViewWithArrow) v, R.string.camra_settings_motion_detection);
                break;
            case 14:
                selectedOptionType = 14;
                List<Integer> tvViewList = CameraProperties.getInstance().getSupportedIntValues(0xD706);
                optionValues = new String[tvViewList.size()];
                for (int i = 0; i < tvViewList.size(); i++) {
                    // 0 is shown as NTSC and any other value as PAL; after a write, the same text
                    // decides videoStandard.
                    if (tvViewList.get(i) == 0) {
                        optionValues[i] = "NTSC";
                    } else {
                        optionValues[i] = "PAL";
                    }
                }
                // TV View
                showOptionList((SettingsItemViewWithArrow) v, R.string.camera_setting_tv_view);
                break;
            case 15:
                selectedOptionType = 15;
                ((SettingsItemViewWithArrow) v).setBackgroundResource(R.drawable.progressbar_color);
                highlightedViews.add(((SettingsItemViewWithArrow) v));
                // Formatting is offered only when the camera reports a card. Otherwise a toast
                // shows, and the row stays highlighted until the next row tap clears it.
                if (!CameraProperties.getInstance().hasSdCard()) {
                    Toast.makeText(this, getResources().getString(R.string.format_sdcard_first), Toast.LENGTH_SHORT).show();
                } else {
                    showOnOffPopup(0);
                }
                break;
            case 16:
                selectedOptionType = 16;
                ((SettingsItemViewWithArrow) v).setBackgroundResource(R.drawable.progressbar_color);
                highlightedViews.add(((SettingsItemViewWithArrow) v));
                showOnOffPopup(1);
                break;
            case 17:
                selectedOptionType = 17;
                ((SettingsItemViewWithArrow) v).setBackgroundResource(R.drawable.progressbar_color);
                highlightedViews.add(((SettingsItemViewWithArrow) v));
                // The input panel views are looked up on each tap, and the fields are emptied, so
                // blank input means keep the current value.
                Button cancel = (Button) findViewById(R.id.btn_cannel);
                Button confirm = (Button) findViewById(R.id.btn_confirm);
                EditText width = (EditText) findViewById(R.id.et_width);
                EditText height = (EditText) findViewById(R.id.et_height);
                EditText netrate = (EditText) findViewById(R.id.et_netrate);
                width.setText("");
                height.setText("");
                netrate.setText("");
                // The current size is read when the panel opens and handed to the apply listener
                // as the fallback for empty fields.
                final String oldWidth = CameraProperties.getInstance().getCurrentWidth();
                final String oldHeight = CameraProperties.getInstance().getCurrentHeight();
                optionPanel.setVisibility(View.VISIBLE);
                // Only the input panel is shown; the choice list stays hidden.
                optionPanelLayout.setVisibility(View.GONE);
                confirm.setOnClickListener(new ResolutionApplyListener(this, width, height, netrate, oldWidth, oldHeight));
                cancel.setOnClickListener(new ResolutionCancelListener(this));
                break;
            default:
                break;
        }

    }

    /**
     * The what code SettingsHandler receives when a reset ends; arg1 carries 1 on success and 0 on
     * failure.
     */
    static final int MESSAGE_RESET_DONE = 1;

    /** Clears the highlight of the tapped item. */
    final void clearHighlight() {
        if (!highlightedViews.isEmpty() && highlightedViews.get(0) != null) {
            highlightedViews.get(0).setBackgroundColor(Color.TRANSPARENT);
        }
        highlightedViews.clear();
    }

    /** Results of the long jobs: 8204 format started, 8202/8203 format done or failed, 1 reset done. */
    static class SettingsHandler extends Handler {
        private final AeeS91CameraSettingActivity activity;

        SettingsHandler(AeeS91CameraSettingActivity activity) {
            // Uses the main looper, so the toasts and recreate run on the UI thread whichever
            // thread sent the message.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Results that arrive after the screen started finishing are dropped.
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case AeeApplication.MESSAGE_FORMAT_SD_START:
                    Toast.makeText(activity, R.string.formatting, Toast.LENGTH_SHORT).show();
                    break;
                case AeeApplication.MESSAGE_FORMAT_SUCCESS:
                    Toast.makeText(activity, R.string.formatsuccess, Toast.LENGTH_SHORT).show();
                    break;
                case AeeApplication.MESSAGE_FORMAT_FAILED:
                    Toast.makeText(activity, R.string.formatfail, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_RESET_DONE:
                    // The rows are built from the camera's values, so a new screen shows the reset ones.
                    Toast.makeText(activity, msg.arg1 == 1 ? R.string.set_success : R.string.set_failed,
                            Toast.LENGTH_SHORT).show();
                    activity.recreate();
                    break;
                default:
                    break;
            }
        }
    }

    /** The choices of the tapped setting, one text row each. */
    static class OptionListAdapter extends android.widget.BaseAdapter {
        private final AeeS91CameraSettingActivity activity;

        OptionListAdapter(AeeS91CameraSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // No choices exist before the first tap, so the count is 0 while optionValues is null.
            return activity.optionValues == null ? 0 : activity.optionValues.length;
        }

        @Override
        public Object getItem(int position) {
            return activity.optionValues[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // Reuses the recycled row only when it is a TextView. Padding is 12 dp, which is 24 px
            // at density 2.0.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(Color.WHITE);
            row.setText(activity.optionValues[position]);
            return row;
        }
    }

    /** Puts the chosen value of the open setting on the camera and shows it on the item. */
    static class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final AeeS91CameraSettingActivity activity;

        ListItemClickListener(AeeS91CameraSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            AeeS91CameraSettingActivity a = activity;
            CameraProperties properties = CameraProperties.getInstance();
            boolean ok;
            // Turns the row position back into a camera value for the setting that
            // selectedOptionType names. Most cases look the value up at the same index of the
            // camera's supported list, so optionValues and that list must be in the same order.
            switch (a.selectedOptionType) {
                case 0:
                    // The string case writes the supported string at the tapped index.
                    ok = properties.setStringPropertyValue(SettingsDataLoader.PROP_VIDEO_SIZE,
                            properties.getSupportedStringValues(SettingsDataLoader.PROP_VIDEO_SIZE).get(position));
                    break;
                case 1:
                    ok = setSupported(0xD708, position);
                    break;
                case 2:
                    ok = setSupported(0xD707, position);
                    break;
                case 3:
                    ok = a.cameraConfig.getLoopVideoSetting().setValueByIndex(position);
                    break;
                case 4:
                    ok = setSupported(0xD709, position);
                    break;
                case 5:
                    ok = setSupported(0xD701, position);
                    break;
                case 6:
                    ok = setSupported(0xD703, position);
                    break;
                case 7:
                    ok = a.cameraConfig.getFrameRateSetting().setValueByIndex(position);
                    break;
                case 8:
                    // The list left out the first burst value.
                    ok = a.cameraConfig.getBurstSetting().setValueByIndex(position + 1);
                    break;
                case 9:
                    ok = a.cameraConfig.getCaptureDelaySetting().setValueByIndex(position);
                    break;
                case 10:
                    ok = a.cameraConfig.getTimeLapseSetting().setValueByIndex(position);
                    break;
                case 11:
                    ok = a.cameraConfig.getCarouselSetting().setValueByIndex(position);
                    break;
                case 12:
                    ok = setSupported(0xD704, position);
                    break;
                case 13:
                    ok = setSupported(0xD705, position);
                    break;
                case 14:
                    ok = setSupported(0xD706, position);
                    if (ok) {
                        // videoStandard follows the written text only after the camera accepted
                        // it.
                        a.videoStandard = "NTSC".equals(a.optionValues[position]) ? 0 : 1;
                    }
                    break;
                default:
                    ok = false;
                    break;
            }
            // On success the row shows the chosen text and the application keeps it in
            // selectedSettingValue; either way, the list closes and the highlight clears.
            if (ok) {
                a.selectedItem.setRightText(a.optionValues[position]);
                AeeApplication.getInstance().selectedSettingValue = a.optionValues[position];
            } else {
                Toast.makeText(a, R.string.set_failed, Toast.LENGTH_SHORT).show();
            }
            a.optionPanelLayout.setVisibility(View.GONE);
            a.clearHighlight();
        }

        /**
         * Fetches the supported values again and writes the one at position; a position past the
         * end returns false without a write. For example, values [0, 5, 10, 20] with position 2
         * write 10.
         */
        private boolean setSupported(int code, int position) {
            List<Integer> values = CameraProperties.getInstance().getSupportedIntValues(code);
            return position < values.size() && CameraProperties.getInstance().setPropertyValue(code, values.get(position));
        }
    }

    /** Confirmed popup: type 0 formats the card, type 1 puts the camera settings back to their first values. */
    static class PopupOkListener implements OnClickListener {
        private final AeeS91CameraSettingActivity activity;
        private final PopupWindow popupWindow;
        private final int type;

        PopupOkListener(AeeS91CameraSettingActivity activity, PopupWindow popupWindow, int type) {
            this.activity = activity;
            this.popupWindow = popupWindow;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // Closes the popup and clears the highlight before starting work, so the screen stays
            // usable while the thread runs.
            popupWindow.dismiss();
            activity.clearHighlight();
            final Handler handler = activity.handler;
            if (type == 0) {
                // The start message goes out first from the UI thread. The thread then reports
                // success or failure through the same handler.
                handler.sendEmptyMessage(AeeApplication.MESSAGE_FORMAT_SD_START);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = com.lannotix.wcmapp3.camera.CameraControl.getInstance().formatStorage();
                        handler.sendEmptyMessage(ok ? AeeApplication.MESSAGE_FORMAT_SUCCESS
                                : AeeApplication.MESSAGE_FORMAT_FAILED);
                    }
                }).start();
            } else {
                final CameraConfig config = activity.cameraConfig;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CameraProperties properties = CameraProperties.getInstance();
                        boolean ok = true;
                        // Each listed property is set to its first supported value; a property
                        // with no supported values is skipped rather than read at index 0.
                        for (int code : new int[]{0xD701, 0xD703, 0xD704, 0xD705, 0xD706, 0xD707, 0xD708, 0xD709}) {
                            List<Integer> values = properties.getSupportedIntValues(code);
                            if (!values.isEmpty()) {
                                // &= runs every write even after one fails, so all settings are
                                // attempted and ok ends false if any write failed.
                                ok &= properties.setPropertyValue(code, values.get(0));
                            }
                        }
                        ok &= config.getLoopVideoSetting().setValueByIndex(0);
                        ok &= config.getTimeLapseSetting().setValueByIndex(0);
                        ok &= config.getCarouselSetting().setValueByIndex(0);
                        ok &= config.getFrameRateSetting().setValueByIndex(0);
                        ok &= config.getBurstSetting().setValueByIndex(0);
                        ok &= config.getCaptureDelaySetting().setValueByIndex(0);
                        // arg1 is 1 for a full success and 0 otherwise; SettingsHandler shows a
                        // toast based on it and rebuilds the screen.
                        handler.obtainMessage(MESSAGE_RESET_DONE, ok ? 1 : 0, 0).sendToTarget();
                    }
                }).start();
            }
        }
    }

    static class PopupCancelListener implements OnClickListener {
        private final AeeS91CameraSettingActivity activity;
        private final PopupWindow popupWindow;

        PopupCancelListener(AeeS91CameraSettingActivity activity, PopupWindow popupWindow) {
            this.activity = activity;
            this.popupWindow = popupWindow;
        }

        @Override
        public void onClick(View v) {
            // Cancel only closes the popup and removes the highlight; nothing is sent to the
            // camera.
            popupWindow.dismiss();
            activity.clearHighlight();
        }
    }

    /**
     * Applies a preview size and bitrate typed in: an empty width or height keeps the old one, an
     * empty bitrate keeps the current one. The camera takes it as its MJPG stream info.
     */
    static class ResolutionApplyListener implements OnClickListener {
        private final AeeS91CameraSettingActivity activity;
        private final EditText widthText;
        private final EditText heightText;
        private final EditText netrateText;
        private final String oldWidth;
        private final String oldHeight;

        ResolutionApplyListener(AeeS91CameraSettingActivity activity, EditText widthText, EditText heightText,
                EditText netrateText, String oldWidth, String oldHeight) {
            this.activity = activity;
            this.widthText = widthText;
            this.heightText = heightText;
            this.netrateText = netrateText;
            this.oldWidth = oldWidth;
            this.oldHeight = oldHeight;
        }

        @Override
        public void onClick(View v) {
            // Each field has a fallback: a blank width or height uses the size read when the panel
            // opened, and a blank bitrate uses the camera's current one.
            int width = parse(widthText.getText().toString(), oldWidth);
            int height = parse(heightText.getText().toString(), oldHeight);
            int bitrate = parse(netrateText.getText().toString(), CameraProperties.getInstance().getCurrentBitrate());
            // Size and bitrate must be positive and both dimensions even, and && stops before
            // setStreamInfo when any check fails. For example, width 1280, a blank height with old
            // height 720 and bitrate 2000 send MJPG?W=1280&H=720&BR=2000, while width 1281 is
            // refused without a call.
            boolean ok = width > 0 && height > 0 && bitrate > 0 && width % 2 == 0 && height % 2 == 0
                    && CameraProperties.getInstance().setStreamInfo(
                    "MJPG?W=" + width + "&H=" + height + "&BR=" + bitrate);
            if (ok) {
                // The row shows the size as width x height, for example 1280x720.
                activity.selectedItem.setRightText(width + "x" + height);
                Toast.makeText(activity, R.string.set_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.set_failed, Toast.LENGTH_SHORT).show();
            }
            activity.optionPanel.setVisibility(View.GONE);
            activity.clearHighlight();
        }

        private static int parse(String typed, String fallback) {
            // Blank or whitespace-only input uses the fallback. Text that is not a whole number,
            // including a null fallback, which parseInt rejects, gives -1, and the positive check
            // then refuses it.
            String text = typed.trim().length() > 0 ? typed.trim() : fallback;
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    static class ResolutionCancelListener implements OnClickListener {
        private final AeeS91CameraSettingActivity activity;

        ResolutionCancelListener(AeeS91CameraSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Closes the input panel without writing anything.
            activity.optionPanel.setVisibility(View.GONE);
            activity.clearHighlight();
        }
    }
}
