/*
 * Runs the live camera screen for a Wi-Fi camera. It opens a preview stream and shows it in an
 * MJPG or an H.264 view, and it lets the user record video, take stills, run a still timelapse,
 * zoom, and open the settings or library screens. One int, cameraMode, acts as the state machine:
 * 1, 3, 7 and 8 are the idle modes, 2, 4 and 6 are the busy states, and 5 marks a running video
 * timelapse. onClick, the lifecycle callbacks and CameraEventListener all branch on cameraMode and
 * move it. The isNotBusy flag keeps mode switches and screen changes from overlapping. Camera
 * events reach CameraEventListener on the main thread through DownloadController, and the timer
 * and countdown threads post their view changes back with runOnUiThread.
 */
package com.lannotix.wcmapp3.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.utils.DisplayUtil;
import com.lannotix.wcmapp3.ExtendComponent.PreviewH264;
import com.lannotix.wcmapp3.ExtendComponent.PreviewMjpg;
import com.lannotix.wcmapp3.baseItems.Tristate;
import com.lannotix.wcmapp3.camera.CameraControl;
import com.lannotix.wcmapp3.camera.CameraHelper;
import com.lannotix.wcmapp3.camera.CameraInfo;
import com.lannotix.wcmapp3.camera.CameraProperties;
import com.lannotix.wcmapp3.camera.CameraState;
import com.lannotix.wcmapp3.camera.FileManager;
import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wcmapp3.global.App.SettingItem;
import com.lannotix.wcmapp3.global.App.TimelapseState;
import com.lannotix.wcmapp3.global.event.DownloadController;
import com.lannotix.wcmapp3.tools.Tools;
import com.lannotix.wcmapp3.utils.CaptureWaitTask;
import com.lannotix.wcmapp3.setting.SettingsDataLoader;
import com.lannotix.wcmapp3.utils.SettingsFlag;
import com.lannotix.wificam.customer.type.ICatchMode;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AeeS91CameraActivity extends FragmentActivity implements
        OnClickListener {
    /**
     * Static, and reassigned by bindViews on every create, so it points at the view of the
     * instance created last; the static MenuDismissListener writes to it directly.
     */
    static TextView resolutionView;
    /**
     * Mode last sent to the settings screen: CAMERA_MODE_STILL (1) when coming from still or still
     * timelapse, CAMERA_MODE_VIDEO (3) when coming from video.
     */
    static int lastSettingMode;
    /**
     * Built once by updateFileInfo, e.g. "4K/30fps", and put back into resolutionView whenever the
     * screen returns to its video look.
     */
    static String videoInfoText;
    /**
     * The first two or three characters of the first settings item, depending on its length; shown
     * in resolutionView while the photo popup is open.
     */
    static String deviceModelText;
    private static String cameraModel;
    /**
     * Created when the class loads and bound to the main looper, so messages posted to it run on
     * the UI thread from any thread.
     */
    public static Handler uiHandler = new UiHandler();
    private PreviewMjpg mjpgPreview;
    private PreviewH264 h264Preview;
    CameraHelper previewManager;
    /**
     * Read from AeeApplication.sdkSession in initManagers, after prepareSession; every
     * CameraHelper stream call in this class passes it.
     */
    private com.lannotix.wificam.customer.h sdkCamera;
    private boolean isBusy;
    /**
     * Single-thread executor, so submitted CaptureWaitTasks run one after another; onDestroy shuts
     * it down.
     */
    private ExecutorService executor;
    private AeeApplication app;
    private MediaPlayer stopSound;
    private MediaPlayer previewSound;
    private DownloadController eventForwarder;
    private SettingsFlag sessionManager;
    /**
     * Holds the int default until updatePreviewVisibility first records a codec; stopPreview stops
     * nothing unless it equals CODEC_MJPG or CODEC_H264.
     */
    private int previewType;
    CameraEventListener eventListener;
    /**
     * Only a starting value: initCameraState replaces it with CAMERA_MODE_STILL when the camera
     * does not support video mode.
     */
    int cameraMode = CAMERA_MODE_VIDEO;
    private TextView zoomText;
    TextView countdownText;
    private SignalReceiver signalReceiver;
    private Timer timer;
    private PopupWindow menuPopup;
    private MediaPlayer startSound;
    private ImageView batteryIcon;
    private ImageView closeButton;
    private ImageView backButton;
    private ImageView settingsButton;
    private ImageView zoomOutButton;
    private ImageView zoomInButton;
    ImageView photoModeButton;
    private String deviceName;
    /**
     * Taken from the camera's buffer time, raised to at least 200 in initCameraState, then handed
     * on together with 200.
     */
    private int bufferSize;
    /**
     * True only when function 55280 is supported and setCaptureDelayMode(1) succeeds; stills then
     * take the delayed path through ShutterTask and CaptureWaitTask.
     */
    private Boolean delayedStart = false;
    /**
     * A daemon Timer that is non-null exactly while the on-screen record clock runs;
     * MESSAGE_RECORDING_TIME checks it before overwriting recordedSeconds.
     */
    private Timer recordTimer;
    /**
     * Written both on the Timer thread by RecordTimerTask and on the main thread by clicks and
     * events; it resets to 0 whenever a recording ends.
     */
    int recordedSeconds = 0;
    boolean isCountingDown = false;
    /**
     * Cleared when startMediaStream returns ABNORMAL and both views are hidden; onResume and
     * MESSAGE_CAPTURE_DONE only re-show a view while it is true.
     */
    private Boolean previewVisible = true;

    private boolean isTimelapseMode = true;
    private boolean isLibraryOpened = false;
    private boolean isPendingVideoSwitch = false;
    private long lastActionTime;
    private long lastEventTime = 0;
    /**
     * Re-entry guard: switchToVideoMode, changeMode, the settings button and the library button
     * each return at once while it is false, and onStart, onResume and several event cases set it
     * back to true.
     */
    private boolean isNotBusy = true;
    /**
     * The first onResume skips restarting the preview, because onStart has just started it.
     */
    private boolean isFirstResume = true;
    /**
     * Makes updateFileInfo run only on the first onResume, once settings have been loaded by
     * onCreate.
     */
    private boolean isFirstLoad = true;
    /**
     * Set while a back or close action is handled, then reset to isFinishing(), so it stays true
     * only when the activity is actually closing and a failed close can be retried.
     */
    private boolean isStopping = false;

    CameraProperties settings;
    /**
     * Future of the last CaptureWaitTask submitted to the executor.
     */
    private Future<Object> pendingTask;
    CameraConfig cameraConfig;
    private CameraControl cameraControl; // 控制录制
    private FileManager fileManager;
    private CameraState statusManager;
    TextView timeText;
    ImageView shutterButton;
    TextView timelapseLabel;
    ImageView libraryButton;
    ImageView videoModeButton;
    ImageView wifiIcon;
    ImageView timelapseIcon;

    /**
     * 0 means no popup choice; 1, 2 and 3 are the popup items. onClick writes it, and
     * MenuDismissListener and onActivityResult read it.
     */
    int selectedMenuItem = 0;
    /**
     * Seconds the CountdownThread counts down before recording; onClick maps record-delay values
     * 0, 5, 10 and 20 to it.
     */
    int countdownSeconds = 0;

    /**
     * cameraMode holds one of these constants, or 5 while the camera runs a video timelapse (set
     * in onStart; no constant names it).
     */
    private final static int CAMERA_MODE_VIDEO = 3;
    private final static int CAMERA_MODE_TIMELAPSE_VIDEO = 7;
    private final static int CAMERA_MODE_STILL = 1;
    private final static int CAMERA_MODE_TIMELAPSE_STILL = 8;
    /**
     * Busy states: 4 while a video records or counts down, 2 while a still capture is in flight,
     * and 6 while a still timelapse runs.
     */
    private final static int VIDEO_MODE_STATE_RECORDING = 4;
    private final static int STILL_MODE_STATE_CAPTURING = 2;
    private final static int STILL_MODE_STATE_TIMELAPSE = 6;

    // 改变相机的模式
    final void changeMode(boolean current, boolean mod) {
        // Equal arguments throw at once with a string resource message; the only call shown passes
        // (false, true).
        if (current == mod) {
            throw new RuntimeException(getResources().getString(
                    2131165695));
        }
        if (!isNotBusy)
            return;
        isNotBusy = false;

        Tristate mode = Tristate.FALSE;
        // Acts only from idle video or idle still. From any other mode it skips straight to
        // releasing the guard.
        if (cameraMode == CAMERA_MODE_VIDEO || cameraMode == CAMERA_MODE_STILL) {
            if (!stopPreview())
                return;
            stopMediaStream();
            if (mod == true) {
                // 设置静帧模式
                TimelapseState.getInstance().setType(0);
                mode = startPreview(ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
                if (mode == Tristate.FALSE)
                    return;
                cameraMode = CAMERA_MODE_TIMELAPSE_STILL;
            }
            // On NORMAL the matching view is shown; on ABNORMAL startPreview has already hidden
            // both views.
            if (mode == Tristate.NORMAL)
                updatePreviewVisibility();
            AeeApplication.getInstance().getCameraConfig().notifyTimelapseMode();

            previewSound.start();
        }
        isNotBusy = true;
    }

    /**
     * Picks the stream type from the camera's stream info: null uses the default format, text
     * containing "MJPG" is parsed into width, height and bitrate, and anything else is treated as
     * an RTSP URL. FALSE shows a toast, ABNORMAL hides both views, and NORMAL marks the preview
     * visible; callers then show the view themselves through updatePreviewVisibility.
     */
    private Tristate startPreview(ICatchPreviewMode previewMode) {
        Tristate ret = Tristate.FALSE;
        String videoSize7708 = settings.getCurrentStreamInfo();
        if (videoSize7708 == null) {
            ret = startPreviewWithDefaultFormat(previewMode);
        } else if (videoSize7708.contains("MJPG")) {
            com.lannotix.wificam.customer.type.g videoFormat = new com.lannotix.wificam.customer.type.g(
                    parseWidth(videoSize7708), parseHeight(videoSize7708),
                    parseBitrate(videoSize7708), 50);
            ret = previewManager.startMediaStream(sdkCamera, videoFormat, previewMode);
            if (ret == Tristate.FALSE) {
                Toast.makeText(this, 2131165630,
                        Toast.LENGTH_LONG).show();
            } else if (ret == Tristate.ABNORMAL) {
                previewVisible = false;
                mjpgPreview.setVisibility(View.GONE);
                h264Preview.setVisibility(View.GONE);
            } else {
                previewVisible = true;
            }
        } else {
            String rtspUrl = videoSize7708;
            // When AeeApplication.needParseRtspUrl is set, the raw info goes through
            // Tools.parseRtspUrl before use.
            if (AeeApplication.needParseRtspUrl){
            	rtspUrl = Tools.parseRtspUrl(videoSize7708);
            }
            // 554 is the standard RTSP port.
            com.lannotix.wificam.customer.type.b rtspStreamParam = new com.lannotix.wificam.customer.type.b(554,
            		rtspUrl);
            ret = previewManager.startMediaStream(sdkCamera, rtspStreamParam, previewMode);
            if (ret == Tristate.FALSE) {
                Toast.makeText(this, 2131165631,
                        Toast.LENGTH_LONG).show();
            } else if (ret == Tristate.ABNORMAL) {
                previewVisible = false;
                mjpgPreview.setVisibility(View.GONE);
                h264Preview.setVisibility(View.GONE);
            } else {
                previewVisible = true;
            }
        }
        return ret;
    }

    /**
     * Uses the no-argument format object and handles the result the same way as the MJPG branch of
     * startPreview.
     */
    private Tristate startPreviewWithDefaultFormat(ICatchPreviewMode previewMode) {
        com.lannotix.wificam.customer.type.g videoFormat = new com.lannotix.wificam.customer.type.g();
        Tristate ret = Tristate.FALSE;
        ret = previewManager.startMediaStream(sdkCamera, videoFormat, previewMode);
        if (ret == Tristate.FALSE) {
            Toast.makeText(this, 2131165630,
                    Toast.LENGTH_LONG).show();
        } else if (ret == Tristate.ABNORMAL) {
            mjpgPreview.setVisibility(View.GONE);
            h264Preview.setVisibility(View.GONE);
            previewVisible = false;
        } else {
            previewVisible = true;
        }
        return ret;
    }

    /**
     * Runs only when function 55293 is supported, startTime is not negative and the mode is 4, 5
     * or 6. Any earlier timer is cancelled first, so at most one is ticking. The daemon Timer
     * first fires after 1 s and then every 1 s, starting from recordedSeconds = startTime.
     */
    private void startRecordTimer(int startTime) {
        if (CameraProperties.getInstance().hasFunction(55293) && startTime >= 0
                && (cameraMode == VIDEO_MODE_STATE_RECORDING || cameraMode == 5
                        || cameraMode == STILL_MODE_STATE_TIMELAPSE)) {
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;
            }
            recordedSeconds = startTime;
            recordTimer = new Timer(true);
            RecordTimerTask task = new RecordTimerTask(this);
            recordTimer.schedule(task, 1000L, 1000L);
        }
    }

    // an MJPG stream is shown by the MJPG view, an H.264 stream by the H.264 view
    final void updatePreviewVisibility() {
        if (previewManager.getCodec(sdkCamera) == CameraHelper.CODEC_MJPG) {
            mjpgPreview.setVisibility(View.VISIBLE);
            mjpgPreview.start(app.getCameraConfig());
            if (h264Preview != null)
                h264Preview.setVisibility(View.GONE);
        } else if (previewManager.getCodec(sdkCamera) == CameraHelper.CODEC_H264) {
            h264Preview.setVisibility(View.VISIBLE);
            h264Preview.setCameraConfig(app.getCameraConfig());
            if (mjpgPreview != null)
                mjpgPreview.setVisibility(View.GONE);
        }
        // previewType is recorded even when neither view matched. stopPreview relies on it to
        // know which view to stop later.
        previewType = previewManager.getCodec(sdkCamera);
    }

    /**
     * Inflates the photo menu and sends each of its three items back to onClick, which records the
     * choice in selectedMenuItem and dismisses the popup.
     */
    private void showPopupMenu(){
        View view = getLayoutInflater().inflate(2130903118, null);
        TextView tvToVideo = (TextView) view
                .findViewById(2131493402);
        TextView tvSettings = (TextView) view
                .findViewById(2131493403);
        TextView tvHelp = (TextView) view
                .findViewById(2131493404);
        tvToVideo.setOnClickListener(this);
        tvSettings.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        int w = WindowManager.LayoutParams.WRAP_CONTENT;
        int h = WindowManager.LayoutParams.WRAP_CONTENT;
        menuPopup = new PopupWindow(view, w, h);
        // Focusable together with outside-touchable lets a tap outside the popup dismiss it, which
        // also runs the dismiss listener.
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setAnimationStyle(2131230733);
        // showAsDropDown(View anchor,int xoff, int yoff)
        menuPopup.showAsDropDown(photoModeButton,
                DisplayUtil.dpToPx(this, -240),
                DisplayUtil.dpToPx(this, -45));
        // Choices take effect only on dismissal, after onClick has set selectedMenuItem, so the
        // popup is already closed when a mode switch or the settings screen starts.
        menuPopup.setOnDismissListener(new MenuDismissListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // isStopping blocks a second back press while handleStopAction runs, and is reset
                // to isFinishing() so that a close which did not finish can be tried again.
                if (!isStopping) {
                    isStopping = true;
                    handleStopAction();
                    isStopping = isFinishing();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Back and close buttons share the same guarded stop path as the back key.
            case 2131493031:
            case 2131493052:
                if (!isStopping) {
                    isStopping = true;
                    handleStopAction();
                    isStopping = isFinishing();
                }
                break;
            // Shutter button. What it does depends entirely on cameraMode: start or stop a still
            // timelapse, take a still, or start or stop a video.
            case 2131493055:
                // Idle still timelapse: checks for a card and free space, then starts the
                // timelapse.
                if (cameraMode == CAMERA_MODE_TIMELAPSE_STILL) {
                    if (!settings.isSDCardExist()) {
                        showMessage(getString(2131165629));
                        isNotBusy = true;
                        break;
                    }
                    // A full card returns without any message, unlike the missing-card case.
                    if (isStorageFull()) {
                        isBusy = false;
                        isNotBusy = true;
                        break;
                    }
                    // The mode moves to 6 before startTimeLapse and is restored to 8 if the start
                    // fails, so a failed start leaves the screen idle.
                    cameraMode = STILL_MODE_STATE_TIMELAPSE;
                    boolean ret = cameraControl.startTimeLapse();
                    if (!ret) {
                        cameraMode = CAMERA_MODE_TIMELAPSE_STILL;
                        isNotBusy = true;
                        break;
                    }
                    // Navigation is locked for the timelapse; the shutter stays enabled because
                    // tapping it again stops the timelapse.
                    videoModeButton.setEnabled(false);
                    photoModeButton.setEnabled(false);
                    libraryButton.setEnabled(false);
                    settingsButton.setEnabled(false);
                    closeButton.setEnabled(false);
                    backButton.setEnabled(false);
                    shutterButton.setImageResource(2130837585);
                    isTimelapseMode = true;
                } else if (cameraMode == STILL_MODE_STATE_TIMELAPSE) {
                    // The guard is released before the stop. If stopTimeLapse fails, the mode
                    // stays 6 and the controls stay locked, so the next tap tries again.
                    isNotBusy = true;
                    boolean ret2 = cameraControl.stopTimeLapse();
                    if (ret2) {
                        videoModeButton.setEnabled(true);
                        photoModeButton.setEnabled(true);
                        libraryButton.setEnabled(true);
                        settingsButton.setEnabled(true);
                        closeButton.setEnabled(true);
                        backButton.setEnabled(true);
                        shutterButton.setImageResource(2130837571);
                        cameraMode = CAMERA_MODE_TIMELAPSE_STILL;
                        isTimelapseMode = false;
                    }
                } else if (cameraMode == CAMERA_MODE_STILL) {
                    lastActionTime = System.currentTimeMillis();
                    if (!settings.isSDCardExist()) {
                        showMessage(getString(2131165629));
                        isNotBusy = true;
                        break;
                    }
                    if (isStorageFull()) {
                        isBusy = false;
                        isNotBusy = true;
                        break;
                    }
                    // While the mode is STILL_MODE_STATE_CAPTURING, handleStopAction returns at
                    // once and the settings button does nothing.
                    cameraMode = STILL_MODE_STATE_CAPTURING;
                    shutterButton.setImageResource(2130837781);
                    shutterButton.setEnabled(false);
                    videoModeButton.setEnabled(false);
                    photoModeButton.setEnabled(false);
                    libraryButton.setEnabled(false);
                    lastActionTime = System.currentTimeMillis();
                    // With delayed capture, getCaptureDelay is in milliseconds. Under 1000 ms the
                    // preview is stopped and the capture parameters are applied right away;
                    // otherwise ShutterTask runs 500 ms early, e.g. a 3000 ms delay schedules it
                    // at 2500 ms. In both cases a CaptureWaitTask is then queued on the executor.
                    if (delayedStart) {
                        ShutterTask shutterPhoto = new ShutterTask(this);
                        Timer st = new Timer(true);
                        int delay = settings.getCaptureDelay();
                        if (delay < 1000) {
                            stopPreview();
                            lastActionTime = System.currentTimeMillis();
                            previewManager.applyCaptureParam(AeeApplication.getInstance().getCameraConfig().getCaptureParam());
                        } else {
                            delay -= 500;
                            st.schedule(shutterPhoto, delay);
                        }
                        pendingTask = executor.submit(new CaptureWaitTask(
                                this, eventListener), null);
                    } else {
                        // Without delayed capture the preview view is stopped and the capture
                        // parameters applied before capturePhoto; MESSAGE_CAPTURE_DONE later
                        // brings the mode back to CAMERA_MODE_STILL.
                        stopPreview();
                        lastActionTime = System.currentTimeMillis();
                        previewManager.applyCaptureParam(AeeApplication.getInstance().getCameraConfig().getCaptureParam());
                        CameraControl.getInstance().capturePhoto();
                    }
                } else if (cameraMode == CAMERA_MODE_VIDEO) {
                    if (!settings.isSDCardExist()) {
                        showMessage(getString(2131165629));
                        isNotBusy = true;
                        break;
                    }
                    // No remaining record time: returns without a message and without changing the
                    // mode.
                    if (settings.getRecordingRemainTime() <= 0) {
                        isBusy = false;
                        isNotBusy = true;
                        break;
                    }
                    // The mode moves to VIDEO_MODE_STATE_RECORDING (4) before the countdown or
                    // record start, so a second shutter tap reaches the stop branch below. It also
                    // lets startRecordTimer, which only runs in modes 4, 5 and 6, start the timer
                    // from startRecording.
                    cameraMode = VIDEO_MODE_STATE_RECORDING;
                    updateResolutionLabel();
                    // Property 55041 holds the record delay; 0 starts recording at once, while 5,
                    // 10 and 20 become the countdown length.
                    int delay = CameraProperties.getInstance().getCurrentPropertyValue(55041);
                    try {
                        TimeUnit.MILLISECONDS.sleep(80L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if (delay == 0) {
                        countdownSeconds = 0;
                        startRecording();
                    } else {
                        if (delay == 5) {
                            countdownSeconds = 5;
                        } else if (delay == 10) {
                            countdownSeconds = 10;
                        } else if (delay == 20) {
                            countdownSeconds = 20;
                        }
                        // During the countdown the shutter and the mode, close and back buttons
                        // are disabled. CountdownThread then calls startRecording on the UI
                        // thread, which re-enables the shutter as the stop control and locks the
                        // rest.
                        shutterButton.setEnabled(false);
                        photoModeButton.setEnabled(false);
                        videoModeButton.setEnabled(false);
                        closeButton.setEnabled(false);
                        backButton.setEnabled(false);
                        countdownText.setVisibility(View.VISIBLE);
                        countdownText.setText(countdownSeconds + "");
                        Thread timeDelay = new CountdownThread(this);
                        timeDelay.start();
                    }
                } else if (cameraMode == VIDEO_MODE_STATE_RECORDING) {
                    stopSound.start();
                    // If stopping the recording fails, the mode stays at
                    // VIDEO_MODE_STATE_RECORDING and the UI is left as is, so another tap retries
                    // the stop.
                    boolean stopped = stopMovieRecord();
                    if (stopped == false) {
                        isNotBusy = true;
                        break;
                    }
                    // The stop succeeded: the record clock is cancelled and reset, every control
                    // is re-enabled and the mode returns to idle video.
                    shutterButton.setImageResource(2130837589);
                    timelapseIcon.setVisibility(View.INVISIBLE);
                    timelapseLabel.setVisibility(View.GONE);
                    isCountingDown = false;
                    recordedSeconds = 0;
                    if (recordTimer != null) {
                        recordTimer.cancel();
                        recordTimer = null;
                    }
                    videoModeButton.setEnabled(true);
                    photoModeButton.setEnabled(true);
                    libraryButton.setEnabled(true);
                    settingsButton.setEnabled(true);
                    closeButton.setEnabled(true);
                    backButton.setEnabled(true);
                    timeText.setText("00:00:00");
                    cameraMode = CAMERA_MODE_VIDEO;
                }
                break;
            // Video mode button: restores the video look and clears selectedMenuItem before
            // switching.
            case 2131493056:
                shutterButton.setImageResource(2130837589);
                photoModeButton.setImageResource(2130837573);
                videoModeButton.setImageResource(2130837576);
                resolutionView.setText(videoInfoText);
                timelapseLabel.setVisibility(View.GONE);
                // Reset to 0 so a later popup dismissal without a choice falls to the default
                // case.
                selectedMenuItem = 0;
                switchToVideoMode();
                break;
            // Photo mode button: only changes the look and opens the popup; the actual switch
            // waits for a menu choice.
            case 2131493057:
                videoModeButton.setImageResource(2130837577);
                resolutionView.setText(deviceModelText);
                showPopupMenu();
                break;
            // Settings button. It opens settings only from modes 1, 3 and 8, each with its own
            // request code (0, 1, 2); from any other mode it just releases the guard. The preview
            // is stopped first, and the stream as well for video and timelapse still.
            case 2131493054:
                if (!isNotBusy)
                    return;
                isNotBusy = false;
                Intent intent = new Intent(this, AeeS91CameraSettingActivity.class);
                if (cameraMode != VIDEO_MODE_STATE_RECORDING
                        && cameraMode != STILL_MODE_STATE_CAPTURING) {
                    if (cameraMode == CAMERA_MODE_STILL) {
                        stopPreview();
                        intent.putExtra("mode", CAMERA_MODE_STILL);
                        lastSettingMode = CAMERA_MODE_STILL;
                        startActivityForResult(intent, 0);
                    } else if (cameraMode == CAMERA_MODE_VIDEO) {
                        stopMediaStream();
                        stopPreview();
                        intent.putExtra("mode", CAMERA_MODE_VIDEO);
                        lastSettingMode = CAMERA_MODE_VIDEO;
                        startActivityForResult(intent, 1);
                    } else if (cameraMode == CAMERA_MODE_TIMELAPSE_STILL) {
                        stopMediaStream();
                        stopPreview();
                        intent.putExtra("mode", CAMERA_MODE_STILL);
                        lastSettingMode = CAMERA_MODE_STILL;
                        startActivityForResult(intent, 2);
                    }
                }
                isNotBusy = true;
                break;
            // Library button. It runs only from the idle modes 1, 3, 7 and 8 and only once the
            // preview has stopped.
            case 2131493058:
                if (isNotBusy) {
                    isNotBusy = false;
                    if (isLibraryOpened)
                        return;
                    if (cameraMode != CAMERA_MODE_STILL
                            && cameraMode != CAMERA_MODE_VIDEO
                            && cameraMode != CAMERA_MODE_TIMELAPSE_VIDEO
                            && cameraMode != CAMERA_MODE_TIMELAPSE_STILL) {
                        isNotBusy = true;
                        return;
                    }
                    boolean ret = stopPreview();
                    if (!ret) {
                        isNotBusy = true;
                        return;
                    }
                    // A still timelapse with a 1 or 2 second interval keeps the media stream
                    // running while the library opens; the same interval test decides the close
                    // path in handleStopAction.
                    if (cameraMode == CAMERA_MODE_TIMELAPSE_STILL) {
                        String delayOption = cameraConfig
                                .getTimelapseInterval().getValueString();
                        if (!delayOption.contains("1 Sec")
                                && !delayOption.contains("2 Sec")) {
                            ret = stopMediaStream();
                            if (!ret) {
                                return;
                            }
                        }
                    } else {
                        ret = stopMediaStream();
                        if (!ret) {
                            return;
                        }
                    }
                    // Drops the same event ids that onStart registers, so no camera events reach
                    // this screen while the library is shown; onStart adds them back when the
                    // screen returns.
                    eventForwarder.removeEventListener(17);
                    eventForwarder.removeEventListener(36);
                    eventForwarder.removeEventListener(35);
                    eventForwarder.removeEventListener(82);
                    eventForwarder.removeEventListener(34);
                    eventForwarder.removeEventListener(1);
                    eventForwarder.removeEventListener(33);
                    eventForwarder.removeEventListener(74);
                    eventForwarder.removeEventListener(81);
                    eventForwarder.removeCustomEventListener(20481);
                    eventForwarder.removeEventListener(99);
                    Intent photoIntent = new Intent();
                    photoIntent.setClass(this, AeeS91CameraLibraryActivity.class);
                    photoIntent.putExtra("whichActivity", "AeeS91CameraActivity");
                    startActivity(photoIntent);
                    // Blocks a second library launch until onStart or onResume clears it.
                    isLibraryOpened = true;
                }
                break;

            case 2131493062:
                // Zoom ratio is stored as tenths, e.g. 25 shows as "x2.5". Zooming out stops at a
                // ratio of 10 (x1.0).
                if (settings.getCurrentZoomRatio() > 10) {
                    cameraControl.decreaseZoom();
                    zoomText
                            .setText("x" + (settings.getCurrentZoomRatio() / 10f));
                }
                break;
            // Zoom in, capped at getMaxZoomRatio, in the same tenths as zoom out; the label reads
            // the ratio again after the call.
            case 2131493061:
                if (settings.getCurrentZoomRatio() < settings.getMaxZoomRatio()) {
                    cameraControl.increaseZoom();
                    zoomText
                            .setText("x" + (settings.getCurrentZoomRatio() / 10f));
                }
                break;

            case 2131493431:
                isPendingVideoSwitch = true;
                switchToVideoMode();
                videoModeButton.setImageResource(2130837576);

                menuPopup.dismiss();
                break;
            // The three popup items only record the choice and close the popup;
            // MenuDismissListener carries it out.
            case 2131493402:
                selectedMenuItem = 1;
                menuPopup.dismiss();
                break;
            case 2131493403:
                selectedMenuItem = 2;
                menuPopup.dismiss();
                break;
            case 2131493404:
                selectedMenuItem = 3;
                menuPopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Must run after setContentView in onCreate, and before initMediaPlayers, whose
     * updateBatteryIcon call uses batteryIcon.
     */
    private void bindViews() {
        mjpgPreview = (PreviewMjpg) findViewById(2131493049);
        h264Preview = (PreviewH264) findViewById(2131493050);
        shutterButton = (ImageView) findViewById(2131493055);
        videoModeButton = (ImageView) findViewById(2131493056);
        photoModeButton = (ImageView) findViewById(2131493057);

        closeButton = (ImageView) findViewById(2131493052);
        backButton = (ImageView) findViewById(2131493031);

        settingsButton = (ImageView) findViewById(2131493054);
        libraryButton = (ImageView) findViewById(2131493058);
        timelapseIcon = (ImageView) findViewById(2131492932);
        batteryIcon = (ImageView) findViewById(2131493053);
        wifiIcon = (ImageView) findViewById(2131492934);
        zoomOutButton = (ImageView) findViewById(2131493062);
        zoomInButton = (ImageView) findViewById(2131493061);

        timeText = (TextView) findViewById(2131492933);
        zoomText = (TextView) findViewById(2131493060);
        resolutionView = (TextView) findViewById(2131492931);

        countdownText = (TextView) findViewById(2131493063);

        timelapseLabel = (TextView) findViewById(2131493059);

    }

    /**
     * Turns "MJPG?W=1280&H=720&BR=4000000" into "1280 720 4000000" and takes field 0; parseHeight
     * and parseBitrate take fields 1 and 2 of the same split.
     */
    private int parseWidth(String videoSize) {
        String info = videoSize.replace("MJPG?W=", "").replace("&H=", " ")
                .replace("&BR=", " ").replace("&", " ");
        String[] param = info.split(" ");
        return Integer.parseInt(param[0]);
    }

    private int parseHeight(String videoSize) {
        String info = videoSize.replace("MJPG?W=", "").replace("&H=", " ")
                .replace("&BR=", " ").replace("&", " ");
        String[] param = info.split(" ");
        return Integer.parseInt(param[1]);
    }

    private int parseBitrate(String videoSize) {
        String info = videoSize.replace("MJPG?W=", "").replace("&H=", " ")
                .replace("&BR=", " ").replace("&", " ");
        String[] param = info.split(" ");
        return Integer.parseInt(param[2]);
    }

    /**
     * Loads the config and model name and creates the three sounds, then initManagers has to run
     * before initCameraState, because initCameraState reads the settings singleton.
     */
    private void initMediaPlayers() {
        cameraConfig = AeeApplication.getInstance().getCameraConfig();
        cameraModel = CameraInfo.getInstance().getModelName();
        startSound = MediaPlayer.create(this, 2131034130);
        stopSound = MediaPlayer.create(this, 2131034131);
        previewSound = MediaPlayer.create(this, 2131034145);

        initManagers();
        initCameraState();

        // Warns at startup when no card is present; the shutter and the MESSAGE_SDCARD_REMOVED
        // event show the same message later.
        if (!settings.isSDCardExist()) {
            showMessage(getString(2131165629));
        }
    }

    /**
     * Every clickable control goes to onClick; the battery and Wi-Fi icons are display only.
     */
    private void setClickListeners() {
        shutterButton.setOnClickListener(this);
        photoModeButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        libraryButton.setOnClickListener(this);

        zoomOutButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
    }

    /**
     * Only for model "S91B": the label appears when the resolution text holds "4K" or "2.7K", the
     * texts updateFileInfo builds for heights 2160 and 1524.
     */
    private void updateResolutionLabel() {
        String viewText = resolutionView.getText().toString().trim();
        if ("S91B".equals(cameraModel)) {
            if (viewText.contains("4K") || viewText.contains("2.7K")) {
                timelapseLabel.setVisibility(View.VISIBLE);
                timelapseLabel.setText(2131165740);
            } else {
                timelapseLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the resolution text from the first option value. For example, a value that leaves
     * "3840x2160 30" after its last three characters are dropped splits into "3840" and "2160 30",
     * which becomes "4K/30fps". A height of 1524 shows as "2.7K", and any other height is shown as
     * it is.
     */
    private void updateFileInfo() {
        SettingsDataLoader aeeSettingsOptions = new SettingsDataLoader(
                this,
                cameraConfig);
        List<SettingItem> siListSettings = aeeSettingsOptions
                .getSettingList();
        List<SettingItem> siListOptions = aeeSettingsOptions
                .getOptionList();
        String version = siListSettings.get(0).value;
        // A 14-character first setting gives a three-character model text; any other length gives
        // two characters.
        if (version.length() == 14) {
            deviceModelText = version.substring(0, 3);
        } else {
            deviceModelText = version.substring(0, 2);
        }
        deviceName = siListSettings.get(1).value;
        String videoSize = siListOptions.get(0).value.substring(
                0, siListOptions.get(0).value.length() - 3);
        String[] sizeOrg = videoSize.split("x");
        String[] dispText = sizeOrg[1].split(" ");
        if (dispText[0].contains("2160")) {
            dispText[0] = "4K";
        } else if (dispText[0].contains("1524")) {
            dispText[0] = "2.7K";
        }
        String infoText = dispText[0] + "/" + dispText[1]
                + "fps";
        resolutionView.setText(infoText);
        videoInfoText = infoText;
        zoomText
                .setText("x" + (settings.getCurrentZoomRatio() / 10.0f));
    }

    /**
     * A new receiver is made on each onStart and unregistered in onStop, so at most one is
     * registered at a time.
     */
    private void registerSignalReceiver() {
        IntentFilter signalRssiIntent = new IntentFilter(
                WifiManager.RSSI_CHANGED_ACTION);
        signalReceiver = new SignalReceiver(this);
        registerReceiver(signalReceiver, signalRssiIntent);
    }

    /**
     * Fetches the shared singletons; the settings field set here is needed by initCameraState and
     * by nearly every handler.
     */
    private void initManagers() {
        settings = CameraProperties.getInstance();
        cameraControl = CameraControl.getInstance();
        statusManager = CameraState.getInstance();
        // The session is prepared before AeeApplication.sdkSession is read into sdkCamera.
        AeeApplication.getInstance().prepareSession();
        previewManager = CameraHelper.getInstance();
        fileManager = FileManager.getInstance();
        sdkCamera = AeeApplication.sdkSession;
    }

    /**
     * Registers this activity with ExitApp and as the app's current activity, chooses the starting
     * mode, and starts the settings session.
     */
    private void initCameraState() {
        isBusy = false;
        ExitApp.getInstance().addActivity(this);
        executor = Executors.newSingleThreadExecutor();
        app = AeeApplication.getInstance();
        app.setCurrentApp(this);
        // Video is the starting mode whenever the camera supports it, otherwise still.
        boolean videoMode = settings.cameraModeSupport(ICatchMode.ICH_MODE_VIDEO);
        if (!videoMode) {
            cameraMode = CAMERA_MODE_STILL;
        } else {
            cameraMode = CAMERA_MODE_VIDEO;
        }
        updateBatteryIcon();
        // eventListener must exist already, which is why onCreate creates it before
        // initMediaPlayers.
        eventForwarder = new DownloadController(
                eventListener);
        sessionManager = new SettingsFlag();
        sessionManager.prepare();
        sessionManager.start();
        // setCaptureDelayMode(1) is only attempted when function 55280 is present, because the &&
        // stops at the first false.
        if (settings.hasFunction(55280) && settings.setCaptureDelayMode(1)) {
            delayedStart = true;
        }
        // Values under 200, including 0 and negatives, are raised to 200.
        bufferSize = settings.getBufferTime();
        if (bufferSize < 200) {
            bufferSize = 200;
        }
        com.lannotix.wificam.customer.c.a().a(bufferSize, 200);
    }

    /**
     * startRecordTimer(0) only takes effect because onClick has already set the mode to 4. If
     * starting the movie record fails, the mode returns to CAMERA_MODE_VIDEO and isNotBusy is
     * cleared, so the next shutter tap starts over.
     */
    final void startRecording() {
        startSound.start();
        startRecordTimer(0);
        shutterButton.setImageResource(2130837585);
        shutterButton.setEnabled(true);
        videoModeButton.setEnabled(false);
        photoModeButton.setEnabled(false);
        libraryButton.setEnabled(false);
        settingsButton.setEnabled(false);
        closeButton.setEnabled(false);
        backButton.setEnabled(false);
        if (!startMovieRecord()) {
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;
            }
            recordedSeconds = 0;
            timeText.setText("00:00:00");
            shutterButton.setImageResource(2130837589);
            videoModeButton.setEnabled(true);
            photoModeButton.setEnabled(true);
            libraryButton.setEnabled(true);
            settingsButton.setEnabled(true);
            closeButton.setEnabled(true);
            backButton.setEnabled(true);
            cameraMode = CAMERA_MODE_VIDEO;
            isNotBusy = true;
        }
    }


    /**
     * Switches to still preview from idle video, still timelapse or video timelapse, but only when
     * the current preview view stops. The mode changes only when the new preview is not FALSE.
     * Unlike switchToVideoMode, it does not take the isNotBusy guard.
     */
    final void switchToStillMode(){
        Tristate ret = Tristate.FALSE;
        if ((cameraMode == CAMERA_MODE_VIDEO || cameraMode == CAMERA_MODE_TIMELAPSE_STILL || cameraMode == CAMERA_MODE_TIMELAPSE_VIDEO)
                && stopPreview()){
            stopMediaStream();
            ret = startPreview(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            if (ret != Tristate.FALSE) {
                cameraMode = CAMERA_MODE_STILL;
                if (ret == Tristate.NORMAL) {
                    updatePreviewVisibility();
                }
                previewSound.start();
            }
        }
    }

    /**
     * Switches to video preview from idle still or either timelapse mode, under the isNotBusy
     * guard; from idle video it does nothing but take and release the guard.
     */
    private void switchToVideoMode() {
        if (!isNotBusy)
            return;
        isNotBusy = false;

        Tristate ret = Tristate.FALSE;
        if (cameraMode == CAMERA_MODE_STILL || cameraMode == CAMERA_MODE_TIMELAPSE_STILL
                || cameraMode == CAMERA_MODE_TIMELAPSE_VIDEO) {
            if (!stopPreview()){
                return;
            }
            stopMediaStream();
            ret = startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            if (ret == Tristate.FALSE)
                return;
            cameraMode = CAMERA_MODE_VIDEO;
            if (ret == Tristate.NORMAL) {
                updatePreviewVisibility();
            }
            // The shared CameraConfig is told of the mode change only after the mode and views are
            // updated.
            AeeApplication.getInstance().getCameraConfig().notifyVideoMode();
            previewSound.start();
        }
        isNotBusy = true;
    }

    /**
     * Stops whichever preview view matches the last recorded previewType and returns that stop's
     * result. For any codec other than CODEC_MJPG or CODEC_H264 nothing is stopped and it
     * returns false, which callers treat as not ready.
     */
    final boolean stopPreview() {
        boolean isPreviewing = false;
        if (previewType == CameraHelper.CODEC_MJPG) {
            isPreviewing = mjpgPreview.stop();
        } else if (previewType == CameraHelper.CODEC_H264) {
            isPreviewing = h264Preview.stopThreads();
        }
        return isPreviewing;
    }

    private boolean stopMediaStream() {
        return previewManager.stopMediaStream(sdkCamera);
    }

    private boolean startMovieRecord() {
        return cameraControl.startMovieRecord();
    }

    private boolean stopMovieRecord() {
        return cameraControl.stopMovieRecord();
    }

    /**
     * Does nothing during a still capture. A recording is stopped first, and a running timelapse
     * is stopped and then closed directly. An idle timelapse with a 1 or 2 second interval closes
     * without stopping the preview view; every other case stops the view and stream before
     * closing.
     */
    private void handleStopAction() {
        if (cameraMode == STILL_MODE_STATE_CAPTURING)
            return;
        String delayOption = cameraConfig.getTimelapseInterval().getValueString();

        if (cameraMode == CAMERA_MODE_TIMELAPSE_STILL
                && (delayOption.contains("1 Sec") || delayOption.contains("2 Sec"))) {
            closeCamera(false);
        } else {
            if (cameraMode == VIDEO_MODE_STATE_RECORDING) {
                stopMovieRecord();
            } else if (cameraMode == STILL_MODE_STATE_TIMELAPSE) {
                cameraControl.stopTimeLapse();
                if (!delayOption.contains("1 Sec") && !delayOption.contains("2 Sec")) {
                    closeCamera(true);
                } else {
                    closeCamera(false);
                }
                return;
            }
            if (!stopPreview()) {
                isNotBusy = true;
                return;
            }
            // The activity closes only if the stream stops. Otherwise it stays open, and
            // the caller clears isStopping.
            boolean prepared = stopMediaStream();
            if (prepared) {
                closeCamera(true);
            }
        }
    }

    /**
     * Removes every event id first, so no event handler acts on a half-closed screen. Then it
     * optionally stops the preview view, stops the config's work, the stream and the session,
     * waits 200 ms and finishes. MESSAGE_CONNECTION_FAILURE also lands here, with returnHome
     * false.
     */
    private void closeCamera(boolean returnHome){
        eventForwarder.removeEventListener(17);
        eventForwarder.removeEventListener(36);
        eventForwarder.removeEventListener(35);
        eventForwarder.removeEventListener(82);
        eventForwarder.removeEventListener(34);
        eventForwarder.removeEventListener(1);
        eventForwarder.removeEventListener(33);
        eventForwarder.removeEventListener(74);
        eventForwarder.removeEventListener(81);
        eventForwarder.removeCustomEventListener(20481);
        eventForwarder.removeEventListener(99);
        if (returnHome)
            stopPreview();
        AeeApplication.getInstance().getCameraConfig().stopAll();
        stopMediaStream();
        sessionManager.stop();
        SystemClock.sleep(200);
        finish();
    }

    /**
     * Levels 0-32, 33-65, 66-99 and 100 each get their own icon, and anything above 100
     * another. Negative values leave the current icon unchanged.
     */
    public void updateBatteryIcon() {
        int batteryLevel = settings.getBatteryLevel();
        if (batteryLevel < 33 && batteryLevel >= 0) {
            batteryIcon.setImageResource(2130837819);
        } else if (batteryLevel >= 33 && batteryLevel < 66) {
            batteryIcon.setImageResource(2130837820);
        } else if (batteryLevel >= 66 && batteryLevel < 100) {
            batteryIcon.setImageResource(2130837821);
        } else if (batteryLevel == 100) {
            batteryIcon.setImageResource(2130837822);
        } else if (batteryLevel > 100) {
            batteryIcon.setImageResource(2130837535);
        }
    }

    /**
     * A cancelable dialog whose OK button only dismisses it; nothing waits on its result.
     */
    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new OkListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * True when the camera reports fewer than one image left, i.e. 0 or a negative count.
     */
    public boolean isStorageFull() {
        return settings.getRemainImageNum() < 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (selectedMenuItem == 3) {
            String delayOption = cameraConfig.getTimelapseInterval().getValueString();
            if (delayOption.contains("1 Sec") || delayOption.contains("2 Sec")) {
                timelapseLabel.setVisibility(View.VISIBLE);
                timelapseLabel.setText(2131165739);
            } else {
                timelapseLabel.setVisibility(View.GONE);
            }
        }
        // Request 0 is also used by the settings button in still mode, so the selectedMenuItem ==
        // 2 test keeps that path from applying a resolution.
        if (requestCode == 0) {
            if (selectedMenuItem == 2) {
                String newResolution = AeeApplication.getInstance().selectedSettingValue;
                if (TextUtils.isEmpty(newResolution))
                    return;
                if (newResolution.equals(getResources().getString(2131165651))) {
                    cameraConfig.getOptionSetting().setValue(1);
                } else if (newResolution
                        .equals(getResources().getString(2131165652))) {
                    cameraConfig.getOptionSetting().setValue(2);
                } else if (newResolution
                        .equals(getResources().getString(2131165653))) {
                    cameraConfig.getOptionSetting().setValue(3);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(2130903050);
        eventListener = new CameraEventListener(this);
        bindViews();
        initMediaPlayers();
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this activity as current and clears the guards that the library and
        // settings paths leave set.
        app.setCurrentApp(this);
        isLibraryOpened = false;
        isNotBusy = true;
        lastEventTime = 0;
        if (isFirstLoad) {
            isFirstLoad = false;
            updateFileInfo();
        }
        // On later resumes the preview is restarted for idle video, still and still timelapse. A
        // FALSE result returns before any view is shown.
        if (!isFirstResume) {
            Tristate mode = Tristate.FALSE;
            if (cameraMode == CAMERA_MODE_VIDEO) {
                mode = startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                if (mode == Tristate.FALSE) {
                    return;
                }
            } else if (cameraMode == CAMERA_MODE_STILL) {
                mode = startPreview(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                if (mode == Tristate.FALSE) {
                    return;
                }
            }
            if (cameraMode == CAMERA_MODE_TIMELAPSE_STILL) {
                TimelapseState.getInstance().setType(0);
                mode = startPreview(ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
                if (mode == Tristate.FALSE)
                    return;
                cameraMode = CAMERA_MODE_TIMELAPSE_STILL;
            }
            if (previewVisible)
                updatePreviewVisibility();
        } else {
            isFirstResume = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isBusy = false;
        lastEventTime = 0;
        isNotBusy = true;
        isLibraryOpened = false;
        try {
            settings.getRemainImageNum();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Tristate mode = Tristate.FALSE;
        if (!statusManager.isMovieRecording()) {
            if (statusManager.isTimelapseVideoOn()) {
                // set video timelapse mode
                cameraMode = 5;
                TimelapseState.getInstance().setType(1);
                mode = startPreview(ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE);
                if (mode == Tristate.FALSE)
                    return;
                AeeApplication.getInstance().getCameraConfig().notifyTimelapseMode();
                startRecordTimer(settings.getVideoRecordingTime());
            } else if (statusManager.isTimelapseStillOn()) {
                // set still timelapse mode
                TimelapseState.getInstance().setType(0);
                mode = startPreview(ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
                if (mode == Tristate.FALSE)
                    return;
                // The mode is set only after the preview starts. In STILL_MODE_STATE_TIMELAPSE the
                // shutter acts as stop.
                cameraMode = STILL_MODE_STATE_TIMELAPSE;
                AeeApplication.getInstance().getCameraConfig().notifyTimelapseMode();
                startRecordTimer(settings.getVideoRecordingTime());
            } else {
                if (cameraMode == CAMERA_MODE_VIDEO) {
                    mode = startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    if (mode == Tristate.FALSE) {
                        return;
                    }
                } else if (cameraMode == CAMERA_MODE_TIMELAPSE_VIDEO) {
                    TimelapseState.getInstance().setType(1);
                    mode = startPreview(ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE);
                    if (mode == Tristate.FALSE)
                        return;
                } else if (cameraMode == CAMERA_MODE_TIMELAPSE_STILL) {
                    TimelapseState.getInstance().setType(0);
                    mode = startPreview(ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
                    if (mode == Tristate.FALSE) {
                        return;
                    }
                } else if (cameraMode == CAMERA_MODE_STILL) {
                    mode = startPreview(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    if (mode == Tristate.FALSE) {
                        return;
                    }
                }
            }
        }
        // Publishes app-wide whether the session supports streaming.
        if (previewManager.isStreamSupported(this.sdkCamera)) {
            AeeApplication.streamUnsupported = false;
        } else {
            AeeApplication.streamUnsupported = true;
        }
        if (mode == Tristate.NORMAL) {
            updatePreviewVisibility();
        }
        registerSignalReceiver();
        // The eleven ids added here are the ones that closeCamera and the library button remove.
        eventForwarder.addEventListener(17);
        eventForwarder.addEventListener(36);
        eventForwarder.addEventListener(34);
        eventForwarder.addEventListener(33);
        eventForwarder.addEventListener(82);
        eventForwarder.addEventListener(35);
        eventForwarder.addEventListener(1);
        eventForwarder.addEventListener(74);
        eventForwarder.addEventListener(81);
        eventForwarder.addCustomEventListener(20481);
        eventForwarder.addEventListener(99);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nulled after unregistering, so a second onStop does not unregister twice and the next
        // onStart makes a fresh receiver.
        if (signalReceiver != null) {
            unregisterReceiver(signalReceiver);
            signalReceiver = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (startSound != null) {
            startSound.release();
            startSound = null;
        }
        if (stopSound != null) {
            stopSound.release();
            stopSound = null;
        }
        if (previewSound != null) {
            previewSound.release();
            previewSound = null;
        }
        // shutdownNow interrupts a CaptureWaitTask that is still running and drops any queued
        // ones.
        executor.shutdownNow();
    }

    /** App-wide handler on the main thread; screens post work to the live view through it. */
    static class UiHandler extends Handler {
        UiHandler() {
            super(android.os.Looper.getMainLooper());
        }
    }

    /**
     * Camera events for this screen, as DownloadController hands them on (4097 battery, 4098 card
     * full, 4100 still done, 4102 video off, 4104 connection lost, 4105 timelapse stopped, 4106
     * recording time, 4367 card removed).
     */
    public static class CameraEventListener extends Handler {
        private final AeeS91CameraActivity activity;

        CameraEventListener(AeeS91CameraActivity activity) {
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            AeeS91CameraActivity a = activity;
            // Events that arrive once the screen is finishing, e.g. after closeCamera, are
            // ignored.
            if (a.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case DownloadController.MESSAGE_BATTERY_CHANGED:
                    a.updateBatteryIcon();
                    break;
                case DownloadController.MESSAGE_SDCARD_FULL:
                    // A full card ends the recording as a shutter tap would.
                    if (a.cameraMode == VIDEO_MODE_STATE_RECORDING) {
                        // With the mode at 4, performClick goes to the shutter's stop branch, so
                        // sounds, clock and controls reset the same way as a manual stop.
                        a.shutterButton.performClick();
                    }
                    break;
                case DownloadController.MESSAGE_CAPTURE_DONE:
                    // Only a capture started from this screen, in mode 2, restores the still
                    // controls; the guard is released for any capture-done event.
                    if (a.cameraMode == STILL_MODE_STATE_CAPTURING) {
                        a.cameraMode = CAMERA_MODE_STILL;
                        a.shutterButton.setImageResource(2130837589);
                        a.shutterButton.setEnabled(true);
                        a.videoModeButton.setEnabled(true);
                        a.photoModeButton.setEnabled(true);
                        a.libraryButton.setEnabled(true);
                        if (a.previewVisible) {
                            a.updatePreviewVisibility();
                        }
                    }
                    a.isNotBusy = true;
                    break;
                case DownloadController.MESSAGE_VIDEO_OFF:
                    // The camera stopped recording by itself: back to video idle.
                    if (a.cameraMode == VIDEO_MODE_STATE_RECORDING) {
                        a.shutterButton.setImageResource(2130837589);
                        a.timelapseIcon.setVisibility(View.INVISIBLE);
                        a.timelapseLabel.setVisibility(View.GONE);
                        a.isCountingDown = false;
                        a.recordedSeconds = 0;
                        if (a.recordTimer != null) {
                            a.recordTimer.cancel();
                            a.recordTimer = null;
                        }
                        a.videoModeButton.setEnabled(true);
                        a.photoModeButton.setEnabled(true);
                        a.libraryButton.setEnabled(true);
                        a.settingsButton.setEnabled(true);
                        a.closeButton.setEnabled(true);
                        a.backButton.setEnabled(true);
                        a.timeText.setText("00:00:00");
                        a.cameraMode = CAMERA_MODE_VIDEO;
                        a.isNotBusy = true;
                    }
                    break;
                case DownloadController.MESSAGE_CONNECTION_FAILURE:
                    a.closeCamera(false);
                    break;
                case DownloadController.MESSAGE_TIMELAPSE_STOP:
                    if (a.cameraMode == STILL_MODE_STATE_TIMELAPSE) {
                        a.videoModeButton.setEnabled(true);
                        a.photoModeButton.setEnabled(true);
                        a.libraryButton.setEnabled(true);
                        a.settingsButton.setEnabled(true);
                        a.closeButton.setEnabled(true);
                        a.backButton.setEnabled(true);
                        a.shutterButton.setImageResource(2130837571);
                        a.cameraMode = CAMERA_MODE_TIMELAPSE_STILL;
                        a.isTimelapseMode = false;
                    }
                    break;
                case DownloadController.MESSAGE_RECORDING_TIME:
                    // The camera's own count keeps the shown time in step.
                    if (a.recordTimer != null) {
                        // msg.arg1 carries seconds and replaces the local count; the next timer
                        // tick shows it plus one.
                        a.recordedSeconds = msg.arg1;
                    }
                    break;
                case DownloadController.MESSAGE_SDCARD_REMOVED:
                    a.showMessage(a.getString(2131165629));
                    break;
                default:
                    break;
            }
        }
    }

    /** Shows the Wi-Fi signal level (0-3) on the level list of the Wi-Fi icon. */
    static class SignalReceiver extends android.content.BroadcastReceiver {
        private final AeeS91CameraActivity activity;

        SignalReceiver(AeeS91CameraActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // A missing extra reads as -200, which calculateSignalLevel maps to the lowest level,
            // 0.
            int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
            activity.wifiIcon.setImageLevel(WifiManager.calculateSignalLevel(rssi, 4));
        }
    }

    /** Once a second: one more second recorded, shown as HH:MM:SS. */
    static class RecordTimerTask extends java.util.TimerTask {
        private final AeeS91CameraActivity activity;

        RecordTimerTask(AeeS91CameraActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the Timer thread; the incremented value is captured so the UI shows this
            // tick's count even if recordedSeconds changes before the post runs.
            final int seconds = ++activity.recordedSeconds;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For example, 3725 seconds shows as "01:02:05": 3725 / 3600 = 1, 3725 % 3600
                    // / 60 = 2, 3725 % 60 = 5.
                    activity.timeText.setText(String.format(java.util.Locale.US, "%02d:%02d:%02d",
                            seconds / 3600, seconds % 3600 / 60, seconds % 60));
                }
            });
        }
    }

    /**
     * Acts on the item chosen in the photo popup: 1 still mode, 2 still mode and its settings
     * (request 0, read back in onActivityResult), 3 still timelapse. No choice: back to the video look.
     */
    static class MenuDismissListener implements PopupWindow.OnDismissListener {
        private final AeeS91CameraActivity activity;

        MenuDismissListener(AeeS91CameraActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            AeeS91CameraActivity a = activity;
            switch (a.selectedMenuItem) {
                case 1:
                    a.switchToStillMode();
                    break;
                case 2:
                    a.switchToStillMode();
                    // The settings screen opens only if switchToStillMode actually reached
                    // CAMERA_MODE_STILL.
                    if (a.cameraMode == CAMERA_MODE_STILL) {
                        a.stopPreview();
                        Intent intent = new Intent(a, AeeS91CameraSettingActivity.class);
                        intent.putExtra("mode", CAMERA_MODE_STILL);
                        lastSettingMode = CAMERA_MODE_STILL;
                        a.startActivityForResult(intent, 0);
                    }
                    break;
                case 3:
                    // Only idle video or idle still can enter still timelapse; from mode 8 it just
                    // refreshes the shutter image and label.
                    if (a.cameraMode == CAMERA_MODE_VIDEO || a.cameraMode == CAMERA_MODE_STILL) {
                        a.changeMode(false, true);
                    }
                    if (a.cameraMode == CAMERA_MODE_TIMELAPSE_STILL) {
                        a.shutterButton.setImageResource(2130837571);
                        String interval = a.cameraConfig.getTimelapseInterval().getValueString();
                        if (interval.contains("1 Sec") || interval.contains("2 Sec")) {
                            a.timelapseLabel.setVisibility(View.VISIBLE);
                            a.timelapseLabel.setText(2131165739);
                        }
                    }
                    break;
                default:
                    // No choice made: in video mode the video button image and resolution text are
                    // put back.
                    if (a.cameraMode == CAMERA_MODE_VIDEO) {
                        a.videoModeButton.setImageResource(2130837576);
                        resolutionView.setText(videoInfoText);
                    }
                    break;
            }
        }
    }

    /** 500 ms before a delayed still: stops the preview view and sets the still's parameters. */
    static class ShutterTask extends java.util.TimerTask {
        private final AeeS91CameraActivity activity;

        ShutterTask(AeeS91CameraActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the Timer thread, so the view and stream work is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.stopPreview();
                    activity.lastActionTime = System.currentTimeMillis();
                    activity.previewManager.applyCaptureParam(
                            AeeApplication.getInstance().getCameraConfig().getCaptureParam());
                }
            });
        }
    }

    /** Counts the record delay down once a second, then starts the recording. */
    static class CountdownThread extends Thread {
        private final AeeS91CameraActivity activity;

        CountdownThread(AeeS91CameraActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Set on the worker thread; cleared on the UI thread just before recording starts.
            activity.isCountingDown = true;
            // With countdownSeconds 5 the label shows 5, 4, 3, 2, 1, one per second, and recording
            // starts about five seconds after the tap; with 0 the loop is skipped.
            for (int left = activity.countdownSeconds; left > 0; left--) {
                final String text = String.valueOf(left);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.countdownText.setText(text);
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends the countdown without starting the recording and leaves
                    // the countdown label visible.
                    return;
                }
                // Checked after each sleep, so a screen that closes during the countdown never
                // starts a recording.
                if (activity.isFinishing()) {
                    return;
                }
            }
            // The last step runs on the UI thread, because startRecording touches views and plays
            // a sound.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.isCountingDown = false;
                    activity.countdownText.setVisibility(View.GONE);
                    activity.startRecording();
                }
            });
        }
    }

    static class OkListener implements android.content.DialogInterface.OnClickListener {
        private final AeeS91CameraActivity activity;

        OkListener(AeeS91CameraActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
