package com.norveto.zone.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.sound.Sound;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.RockerView;
import com.norveto.zone.widget.VerticalSeekBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.speech.util.FucUtil;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AeeDroneMapActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback
{
    private GoogleMap mMap;
    private boolean isRecording = false;
    private Handler droneHandler;
    private boolean bPhotoMode = false;
    private RelativeLayout mMap_content_layout;
    private Sound mSound;
    private VerticalSeekBar mVertival_seekbar;
    private PopupWindow photoPop;
    private LinearLayout ControlLayout;
    private View mControlView,mRootView;
    private RockerView ControlViewUtils;
    private ReadThread rthread;

    private SharedPreferences mSharedPreferences;

    public int iCommandId = 0;
    public boolean bEnableVoice = false;

    private String[] arymsg;
    private String[] arymsg_add;

    private int iFlyState = 0;
    private boolean bReturnHome = false;
    private boolean bFollowMe = false;
    private boolean bFlyRound = false;
    private boolean bWayPoint = false;
    private int iStatNum = 0;
    private String mLocalGrammar;
    private String mLocalLexicon;
    private String mCloudGrammar;
    private String grmPath;
    private String mContent;
    private String mResultType;
    private SpeechRecognizer mAsr;
    private String mEngineType;
    private boolean bShowLock0, bShowLock1, bShowLock2;

    List<LatLng> lsFlightLine;
    CameraData camAction;
    private int iFlying, iTakeOff, iLanding, iLockState;
    public LatLng userLoc;
    private LocationManager locMan;
    private ImageView mIv_takeoff, mIv_inward, mIv_startOrStopRecord, mIv_video_mode, mIv_photo_mode, mIv_lockstate, mIv_voice;

    private ImageView[] ImgBattery;

    private GrammarListener grammarListener;
    private InitListener mInitListener;
    private RecognizerListener mRecognizerListener;
    public final LocationListener mLocationListener;
    private List<GpsSatellite> numSatelliteList;
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    private void SendMapMsg(int what, Object obj, int arg1)
    {
        // Messages are dropped without notice when no handler is set.
        if (droneHandler != null)
        {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            msg.arg1 = arg1;
            droneHandler.sendMessage(msg);
        }
    }

    public boolean TakePhoto()
    {
        int iRet = 0;
        camAction = new CameraData(3);
        int iState = AeeApplication.getInstance().appStatus;
        // Status 2 is the success value checked below. Starting while it is already 2 (or 1) would
        // end the wait at once, so such calls return false without sending anything.
        if (iState == 2 ||
                iState == 1)
        {
            return false;
        }
        FlightCMD.getInstance().SendCameraCommand(camAction);
        // Worst case waits 19 sleeps of 128 ms, about 2.4 s, on the calling thread. The command
        // goes out once before the loop and is resent only on the first three passes, so it is
        // sent four times in all.
        int continueCount = 0;
        try
        {
            Thread.sleep(128);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // Wait for the camera to report status 2, resending the command a few times
        while (AeeApplication.getInstance().appStatus != 2)
        {

            try
            {
                Thread.sleep(128);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            if (continueCount < 3)
            {
                FlightCMD.getInstance().SendCameraCommand(camAction);
            }


            continueCount++;

            if (continueCount > 17)
            {
                break;
            }

        }
        Logdb.v("test", "20170424----------take photo delay end");
        iState = AeeApplication.getInstance().appStatus;
        if (iState == 2)
        {
            iRet = 1;
        } else
        {
            iRet = 0;
        }

        if (iRet > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private void InitBattery()
    {
        // Six slots, indexed 0 to 5 in the order ShowBattery fills them.
        ImgBattery = new ImageView[6];
        ImgBattery[0] = (ImageView) findViewById(R.id.battery1);
        ImgBattery[1] = (ImageView) findViewById(R.id.battery2);
        ImgBattery[2] = (ImageView) findViewById(R.id.battery3);
        ImgBattery[3] = (ImageView) findViewById(R.id.battery4);
        ImgBattery[4] = (ImageView) findViewById(R.id.battery5);
        ImgBattery[5] = (ImageView) findViewById(R.id.battery6);
    }

    private void ShowBattery()
    {
        int iGrid = 0;
        int iCount = 6;
        Logdb.v("test", "20170228------battery="+AeeApplication.getInstance().iBatteryPercent);
        if (AeeApplication.getInstance().iBatteryPercent > 89)
        {
            iGrid = 5;
        } else if (AeeApplication.getInstance().iBatteryPercent > 74)
        {
            iGrid = 4;
        } else if (AeeApplication.getInstance().iBatteryPercent > 59)
        {
            iGrid = 3;
        } else if (AeeApplication.getInstance().iBatteryPercent > 44)
        {
            iGrid = 2;
        } else if (AeeApplication.getInstance().iBatteryPercent > 30)
        {
            iGrid = 1;
        } else if (AeeApplication.getInstance().iBatteryPercent > 15)
        {
            iGrid = 0;
        } else
        {
            iGrid = -1;
        }
        for (int i=0; i<iCount; i++)
        {
            // The drawable depends on the overall level, so every visible bar shares one image:
            // pack_up at iGrid 0 or below, battery_low at 1, battery_normal above.
            if (iGrid <= 0)
            {
                ImgBattery[i].setImageDrawable(getResources().getDrawable(R.drawable.pack_up));
            }
            else if (iGrid == 1)
            {
                ImgBattery[i].setImageDrawable(getResources().getDrawable(R.drawable.battery_low));
            }
            else
            {
                ImgBattery[i].setImageDrawable(getResources().getDrawable(R.drawable.battery_normal));
            }

            // Slots 0..iGrid are shown. 80% gives iGrid 4 and five visible bars, 16–30% gives one
            // pack_up bar, and 15% or less hides all six.
            if (i <= iGrid)
            {
                ImgBattery[i].setVisibility(View.VISIBLE);
            }
            else
            {
                ImgBattery[i].setVisibility(View.INVISIBLE);
            }
        }

    }

    // Rough remaining flight time estimate from battery, distance and height
    public int GetHowLongFly(int iDistance, int iHeight)
    {
        int iBatterTime = 0;
        int iValidBatter = AeeApplication.getInstance().iBatteryPercent;
        int iFighterDistance = iDistance;
        int iValidHeight = iHeight;

        // Negative distance and height are clamped to zero so they never add time; the battery
        // percent is used unclamped.
        if (iFighterDistance < 0)
        {
            iFighterDistance = 0;
        }

        if (iValidHeight < 0)
        {
            iValidHeight = 0;
        }

        // Each integer step truncates. For 87% the start is 87/5*60 = 1020. Distance 800 takes off
        // 800/80 = 10 and height 50 takes off 50/10 = 5, leaving 1005, and 1005/60 returns 16. A
        // large distance or low battery can make the result negative.
        iBatterTime = iValidBatter / 5 * 60;

        iBatterTime = iBatterTime - iFighterDistance / 80;

        iBatterTime = iBatterTime - iValidHeight / 10;


        return iBatterTime / 60;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        arymsg = new String[0];
        arymsg = getResources().getStringArray(R.array.alert_msg);
        arymsg_add = new String[0];
        arymsg_add = getResources().getStringArray(R.array.alert_msg_add);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSound = new Sound(this);
        mRootView = View.inflate(this, R.layout.activity_drones_map, null);
        setContentView(mRootView);
        FlightCMD.getInstance();
        isGooglePlayServiceAvailable(this);
        initView();
        initData();
        initListener();
        InitBattery();

        mControlView = View.inflate(this, R.layout.layout_view_control, null);
        ControlViewUtils = new RockerView(this, mControlView);
        ControlLayout = (LinearLayout) findViewById(R.id.layoutControlSurface);
        ControlLayout.setVisibility(View.GONE);
        ControlLayout.addView(mControlView);

        mVertival_seekbar.setOnSeekBarChangeListener(seekBarListener);

        mIv_voice.setOnLongClickListener(new OnLongClickListenerImpl());
        mIv_voice.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.d("TAG", "onTouch execute, action " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_UP && bEnableVoice)
                {
                    bEnableVoice = false;
                    StopVoice();
                }
                // Returning false leaves the gesture to the view's normal handling, so the
                // long-click listener still fires; release then stops listening.
                return false;
            }
        });

        // Any exception from location setup, such as a refused permission, is swallowed so the
        // activity still opens without GPS updates. Fixes are requested every 1000 ms with no
        // minimum distance.
        try
        {
            locMan = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);

            locMan.addGpsStatusListener(statusListener);
        } catch (Exception ex)
        {

        }
        initMap();

        mMap_content_layout.setVisibility(View.VISIBLE);

        rthread = new ReadThread(this);
        rthread.start();

        // The speech utility is set up with the app id before the recognizer is created.
        SpeechUtility.createUtility(this, "appid" + "=" + getString(R.string.app_id)
                + "," + "force_login" + "=true" + "," + "engine_mode" + "=" + "msc");
        mAsr = SpeechRecognizer.createRecognizer
                (this, mInitListener);

        mLocalLexicon = "测试\n";
        // mLocalGrammar is read here because InitGrammar copies it with new String, which throws
        // on null.
        mLocalGrammar = FucUtil.readFile(this, "call.bnf", "utf-8");
        mCloudGrammar = FucUtil
                .readFile(this, "grammar_sample.abnf", "utf-8");
        mSharedPreferences = getSharedPreferences(getPackageName(),
                MODE_PRIVATE);
        // The toast must exist before InitGrammar, whose error path calls showTip.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        mEngineType = "local";
        InitGrammar();
        lsFlightLine.clear();
        getCameraState();
    }

    private Toast mToast;
    public int InitGrammar()
    {
        mContent = new String(mLocalGrammar);
        // Passing null for params clears earlier recognizer settings before the grammar parameters
        // are set.
        mAsr.setParameter("params", null);
        mAsr.setParameter("text_encoding", "utf-8");
        mAsr.setParameter("engine_type", mEngineType);
        mAsr.setParameter("grm_build_path", grmPath);
        mAsr.setParameter("asr_res_path", getResourcePath());
        int ret = mAsr.buildGrammar("bnf", mContent, grammarListener);
        if (ret != 0)
        {
            showTip("error code:=" + ret);
        }
        return ret;
    }
    /**
     * The shared toast is updated on the UI thread, so callers on any thread can use it, and a new
     * message replaces the shown one rather than queueing.
     */
    private void showTip(final String tip)
    {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                mToast.setText(tip);
                mToast.show();
            }
        });
    }
    public boolean setParam()
    {
        boolean result = false;
        mAsr.setParameter("params", null);
        mAsr.setParameter("engine_type", mEngineType);
        if ("cloud".equalsIgnoreCase(mEngineType))
        {
            String grammarId = mSharedPreferences
                    .getString("grammar_abnf_id", null);
            // Cloud recognition needs a grammar id saved under grammar_abnf_id; without one this
            // returns false and StartVoice does not listen.
            if (TextUtils.isEmpty(grammarId))
            {
                result = false;
            } else
            {
                mAsr.setParameter("result_type", mResultType);
                mAsr.setParameter("cloud_grammar", grammarId);
                result = true;
            }
        } else
        {
            mAsr.setParameter("asr_res_path", getResourcePath());
            mAsr.setParameter("grm_build_path", grmPath);

            mAsr.setParameter("result_type", mResultType);
            mAsr.setParameter("local_grammar", "call");
            mAsr.setParameter("mixed_threshold", "30");
            result = true;
        }

        // Every session records its audio as WAV to msc/asr.wav on external storage, whichever
        // engine is used.
        mAsr.setParameter("audio_format", "wav");
        mAsr.setParameter("asr_audio_path",
                Environment.getExternalStorageDirectory() + "/msc/asr.wav");


        return result;
    }

    private String getResourcePath()
    {
        StringBuffer tempBuffer = new StringBuffer();
        tempBuffer.append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"));
        return tempBuffer.toString();
    }

    private void changePhoneLocation()
    {
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
        {
            // Returning true consumes the button click, so the map does not move the camera to its
            // own location fix.
            @Override
            public boolean onMyLocationButtonClick()
            {
                return true;
            }
        });

        mMap.setLocationSource(new LocationSource()
        {
            // Pushes userLoc once when the layer turns on, so userLoc must be set before the
            // my-location layer is enabled; no later updates come from this source.
            @Override
            public void activate(LocationSource.OnLocationChangedListener listener)
            {
                Location location = new Location("gps");
                location.setLatitude(userLoc.latitude);
                location.setLongitude(userLoc.longitude);
                listener.onLocationChanged(location);
                Log.i("AEE", "activate=" + location.getLatitude() + "//" + location.getLongitude());
            }

            @Override
            public void deactivate()
            {

            }
        });
    }

    private class OnLongClickListenerImpl implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View v)
        {
            if (bStop)
            {
                return false;
            }
            // The flag keeps repeated long presses from starting a second listening session until
            // the touch release clears it.
            if (!bEnableVoice)
            {
                bEnableVoice = true;
                StartVoice();
            }
            return true;
        }
    }

    public static Location getLocation(Context context)
    {
        LocationManager mgr = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        Location l = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The GPS fix is preferred and the network fix is the fallback; the result is null when
        // neither provider has one.
        if (null != l)
        {
            return l;
        } else
        {
            return mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    private final GpsStatus.Listener statusListener;

    // Counts satellites with a usable signal (SNR >= 20); other events keep the last count
    private int updateGpsStatus(int event, GpsStatus status)
    {
        // A null status resets the count to zero.
        if (status == null)
        {
            iStatNum = 0;
        } else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
        {

            int iStatMx = status.getMaxSatellites();
            Iterator<GpsSatellite> it = status.getSatellites().iterator();
            // The list is rebuilt on each satellite event, so it holds only the latest strong
            // satellites.
            numSatelliteList.clear();
            int count = 0;
            while (it.hasNext() && count <= iStatMx)
            {
                GpsSatellite gs = (GpsSatellite) it.next();
                Logdb.v("test", "20160729 -----SNR="+gs.getSnr());
                if  (gs.getSnr()<20.0f)
                {
                    continue;
                }
                numSatelliteList.add(gs);
                count++;
            }
            iStatNum = numSatelliteList.size();
        }

        return iStatNum;
    }

    private void SetFlightStatus()
    {
        // Values other than 0 or 1 in slot 0 leave iFlyState and bStartSaveRecord unchanged.
        if (AeeApplication.getInstance().aryDroneAction[0] == 1)
        {
            iFlyState = 1;
            AeeApplication.getInstance().bStartSaveRecord = true;

        } else if (AeeApplication.getInstance().aryDroneAction[0] == 0)
        {
            iFlyState = 0;
            AeeApplication.getInstance().bStartSaveRecord = false;

        }

        if (AeeApplication.getInstance().aryDroneAction[1] == 1)
        {
            iFlying = 1;
        } else
        {
            iFlying = 0;
        }

        if (AeeApplication.getInstance().aryDroneAction[2] == 1)
        {
            iTakeOff = 1;
        } else
        {
            iTakeOff = 0;
        }

        if (AeeApplication.getInstance().aryDroneAction[3] == 1)
        {
            iLanding = 1;
        } else
        {
            iLanding = 0;
        }

        if (AeeApplication.getInstance().aryDroneAction[4] == 1)
        {
            bReturnHome = true;
        } else
        {
            bReturnHome = false;
        }


        if (AeeApplication.getInstance().aryDroneAction[5] == 1)
        {
            bFollowMe = true;
        } else
        {
            bFollowMe = false;
        }


        if (AeeApplication.getInstance().aryDroneAction[6] == 1)
        {
            bFlyRound = true;
        } else
        {
            bFlyRound = false;
        }

        if (AeeApplication.getInstance().aryDroneAction[9] == 1)
        {
            bWayPoint = true;
        } else
        {
            bWayPoint = false;
        }

        // Slot 7 wins over slot 8 when both are set, and the icon block below follows the same
        // order. Each lock toast shows only while its bShowLock flag is armed, then the flag is
        // cleared so later polls do not repeat it.
        if (AeeApplication.getInstance().aryDroneAction[7] == 1)
        {
            if (bShowLock1)
            {
                ToastUtil.showInfoCenter(arymsg[27], true);
                bShowLock1 = false;
            }
            iLockState = 1;
        } else if (AeeApplication.getInstance().aryDroneAction[8] == 1)
        {
            if (bShowLock2)
            {
                ToastUtil.showInfoCenter(arymsg[28], true);
                bShowLock2 = false;
            }
            iLockState = 2;
        } else
        {
            if (bShowLock0)
            {
                iLockState = 0;
                ToastUtil.showInfoCenter(getString(R.string.lock_cancle), true);
                bShowLock0 = false;
            } else
            {
                iLockState = 0;
            }

        }

        if (AeeApplication.getInstance().aryDroneAction[7] == 1)
        {

            mIv_lockstate.setImageResource(R.drawable.lock1);
        } else if (AeeApplication.getInstance().aryDroneAction[8] == 1)
        {
            mIv_lockstate.setImageResource(R.drawable.home_lock);
        } else
        {
            mIv_lockstate.setImageResource(R.drawable.nolock);
        }

    }

    public void StartVoice()
    {
        boolean result = setParam();
        if (!result)
        {
            return;
        }

        mAsr.startListening(mRecognizerListener);
    }

    public void StopVoice()
    {
        mAsr.stopListening();

    }

    public void ExecCommand()
    {
        if (iCommandId > 0 && iCommandId < 4)
        {
            // While status is 1 only the stop command (3) is allowed; record and photo are
            // rejected with a prompt.
            if (AeeApplication.getInstance().appStatus == 1 && iCommandId != 3)
            {
                ToastUtil.showInfoCenter(getString(R.string.please_stop_record), true);
                return;
            }
            // The mode button is clicked before the start/stop button so the capture starts in the
            // requested mode.
            if (iCommandId == 1)
            {

                {
                    onClick(mIv_video_mode);
                    onClick(mIv_startOrStopRecord);
                }

            } else if (iCommandId == 2)
            {

                onClick(mIv_photo_mode);
                onClick(mIv_startOrStopRecord);
                photoPop.dismiss();
            } else if (iCommandId == 3)
            {
                // Stop is ignored unless a recording is running.
                if (!isRecording)
                {
                    return;
                }
                onClick(mIv_video_mode);
                onClick(mIv_startOrStopRecord);
                bPhotoMode = false;
            }
        } else if (iCommandId == 4)
        {
            // Take-off and landing share mIv_takeoff, so the fly state decides whether a click is
            // allowed: 4 only on the ground, 5 and 6 only in flight.
            if (iFlyState == 1)
            {
                return;
            }
            onClick(mIv_takeoff);
        } else if (iCommandId == 5)
        {
            if (iFlyState == 0)
            {
                return;
            }

            onClick(mIv_takeoff);

        } else if (iCommandId == 6)
        {
            if (iFlyState == 0)
            {
                return;
            }
            onClick(mIv_inward);
        } else if (iCommandId == 7)
        {
            SaveTaskToPlane();
        } else if (iCommandId == 8)
        {
            ClearWayPoint();
        } else if (iCommandId == 9)
        {
            DownloadMap();
        }
    }

    private String GetShowCommand(int iCommand)
    {
        String CmdMeaning = "";

        switch (iCommand)
        {
            case 1:
                CmdMeaning = getString(R.string.voice_action_record);
                break;
            case 2:
                CmdMeaning = getString(R.string.voice_action_photo);
                break;
            case 3:
                CmdMeaning = getString(R.string.voice_action_stop);
                break;
            case 4:
                CmdMeaning = getString(R.string.voice_action_flyup);
                break;
            case 5:
                CmdMeaning = getString(R.string.voice_action_flydown);
                break;
            case 6:
                CmdMeaning = getString(R.string.voice_action_return);
                break;
            // Commands 0 and 7 to 9 fall through here and show the unrecognized text.
            default:
                CmdMeaning = getString(R.string.voice_action_noreg);
                break;
        }
        return CmdMeaning;
    }

    public static String replaceBlank(String str)
    {
        String dest = "";
        if (str != null)
        {
            // All whitespace is removed, and null gives an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    private int GetPercent(String oPercent)
    {
        int iType = 0;
        try
        {
            // " 8 5 " parses as 85; text that is still not an integer, such as "85%", is logged
            // and gives 0.
            iType = Integer.valueOf(replaceBlank(oPercent));
        } catch (NumberFormatException e)
        {
            Logdb.v("test", "20161013----------iType" + e.getMessage());
        }

        return iType;
    }

    public int GetVoiceCommand(String sWords)
    {

        int iRet = 0;

        char[] msg = sWords.toCharArray();
        char[] tmp_msg = new char[4];
        int l = 0;
        // Collect up to four non-Latin characters before the first ideographic full stop
        for (int i = 0; i < msg.length; i++)
        {
            if (msg[i] == '。')
            {
                break;
            }

            if (msg[i] > 255)
            {
                tmp_msg[l] = msg[i];
                l++;
            }
            // Stopping after four stored characters keeps l inside tmp_msg's four slots.
            if (l > 3)
            {
                break;
            }
        }

        // Only whole phrases match, ignoring case; any other text, including extra words, returns
        // 0.
        if (sWords.equalsIgnoreCase("Video"))
        {
            iRet = 1;
        } else if (sWords.equalsIgnoreCase("take a picture"))
        {
            iRet = 2;
        } else if (sWords.equalsIgnoreCase("stop"))
        {
            iRet = 3;
        } else if (sWords.equalsIgnoreCase("take off"))
        {
            iRet = 4;
        } else if (sWords.equalsIgnoreCase("landing"))
        {
            iRet = 5;
        } else if (sWords.equalsIgnoreCase("take off") || sWords.equalsIgnoreCase("Return"))
        {
            iRet = 6;
        } else if (sWords.equalsIgnoreCase("save"))
        {
            iRet = 7;
        } else if (sWords.equalsIgnoreCase("Clear"))
        {
            iRet = 8;
        } else if (sWords.equalsIgnoreCase("map"))
        {
            iRet = 9;
        }

        return iRet;
    }

    // Maps an alert code to the index of its sound clip
    private void PlayAlertSound(int iAlert)
    {
        int iVoice = -1;
        final int iAlertMsg = 15;
        int aryAlert[] = {3, 10, 19, 1, 16, 17, 18, -1, -2, -3, 2, 20, 23, 24, 22};

        // The clip index is the code's position in aryAlert, e.g. alert 19 plays clip 2 and alert
        // -1 plays clip 7. Codes not listed play nothing, and reordering the table changes the
        // clip for every code after the change.
        for (int i = 0; i < iAlertMsg; i++)
        {
            if (iAlert == aryAlert[i])
            {
                iVoice = i;
                break;
            }
        }

        if (iVoice >= 0)
        {
            mSound.play(iVoice, 1, 0);
        }

    }

    public void ShowControlRocker(boolean show)
    {
        if (show)
        {
            // Removing the children first keeps mControlView from being added while it already has
            // this parent, which addView rejects.
            ControlLayout.removeAllViews();
            ControlLayout.addView(mControlView);
            ControlLayout.setVisibility(View.VISIBLE);


        } else
        {
            ControlLayout.removeAllViews();
            ControlLayout.setVisibility(View.GONE);
        }
    }


}
