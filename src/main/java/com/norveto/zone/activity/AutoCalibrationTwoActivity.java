/*
 * Drives the second step of automatic calibration. On creation it shows an illustration matching
 * the locale and starts a timer that sends calibration stick values every 30 ms, then sends
 * centered sticks and stops itself after about 3.5 seconds. The confirm button, exit button and
 * back key each stop the timer if it is still running, send one centered packet and open the next
 * screen. The timer thread and the UI thread share flightData and the timer fields under the
 * activity's own monitor, so the sticks end centered whichever side stops first.
 */
package com.norveto.zone.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.FlightAData;
import com.norveto.zone.service.FlightCMDA10;

import java.util.Timer;
import java.util.TimerTask;

public class AutoCalibrationTwoActivity extends BaseActivity {

    /**
     * Zero means no tick has run yet. The first tick stamps the current time here, and the value
     * is reset to zero when the run ends.
     */
    private long calibrationTime = 0;//校准开始时间

    private FlightAData flightData;
    private Timer calibrationTimer;//自动校准定时器
    private TimerTask calibrationTask;

    private TextView tv_confirm, tv_exit;

    private ImageView iv_a10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_calibration_layout_two);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        tv_confirm = (TextView) findViewById(R.id.tv_calibration_step2_confirm);
        tv_exit = (TextView) findViewById(R.id.tv_calibration_step2_exit);

        iv_a10 = (ImageView) findViewById(R.id.iv_a10_model_two);
    }

    private void initData() {

        // The locale read here is the one BaseActivity.onCreate already applied from the stored
        // language preference. Languages other than zh, en and ja keep whatever background the
        // layout defines.
        Configuration config = getResources().getConfiguration();
        String language = config.locale.getLanguage();
        if (language.equals("zh")) {
            iv_a10.setBackgroundResource(R.drawable.calibration_icon_zh);
        } else if (language.equals("en")) {
            iv_a10.setBackgroundResource(R.drawable.calibration_icon_en);
        } else if (language.equals("ja")) {
            iv_a10.setBackgroundResource(R.drawable.calibration_icon_ja);
        }

        flightData = new FlightAData();
        calibrationTimer = new Timer();
        calibrationTask = new TimerTask() {
            @Override
            public void run() {
                // Locks the activity itself, the same monitor onClick and onBackPressed take, so a
                // stop and a tick never interleave.
                synchronized (AutoCalibrationTwoActivity.this) {
                // A tick that was already dispatched when a button nulled the fields sees a
                // mismatch and returns, so it cannot send calibration values after the centered
                // packet.
                if (calibrationTask != this) {
                    return;
                }
                long date = System.currentTimeMillis();
                if (calibrationTime == 0) {
                    calibrationTime = date;
                }
                // With ticks 30 ms apart from a start stamp t, the tick at t+3510 is the first
                // past 3500 and sends the centered packet; every earlier tick sends calibration
                // values.
                if (date - calibrationTime > 3500) {//3.5秒后结束校准，摇杆回中
                    flightData.iRoll = 0x80;
                    flightData.iTop = 0x80;
                    flightData.iLeft = 0x80;
                    flightData.iGas = 0x80;
                    FlightCMDA10.getInstance().SendDataA10(flightData);
                    calibrationTime = 0;
                    calibrationTimer.cancel();
                    calibrationTask.cancel();
                    calibrationTimer = null;
                    calibrationTask = null;
                } else {// 校准期间持续发送校准摇杆值
                    flightData.iRoll = 0xf4;
                    flightData.iTop = 0xff;
                    flightData.iLeft = 0xf4;
                    flightData.iGas = 0;
                    FlightCMDA10.getInstance().SendDataA10(flightData);
                }
                }
            }
        };
        calibrationTimer.schedule(calibrationTask, 0, 30);//每30毫秒发送一次

    }

    private void initListener() {
        tv_confirm.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Same lock as the timer task. Cancelling and nulling the fields here makes any pending
        // tick bail out at its identity check.
        synchronized (this) {
        if (calibrationTimer != null) {
            calibrationTimer.cancel();
            calibrationTask.cancel();
            calibrationTimer = null;
            calibrationTask = null;
        }

        flightData.iRoll = 0x80;
        flightData.iTop = 0x80;
        flightData.iLeft = 0x80;
        flightData.iGas = 0x80;
        FlightCMDA10.getInstance().SendDataA10(flightData);
        }
        switch (v.getId()) {
            case R.id.tv_calibration_step2_confirm:
                if (AeeApplication.getInstance().isPreviewEnter == false) {
                    Intent intent = new Intent(AutoCalibrationTwoActivity.this, AeeDroneActivityA10.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.tv_calibration_step2_exit:
                Intent intent = new Intent(AutoCalibrationTwoActivity.this, AutoCalibrationOneActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        synchronized (this) {
        if (calibrationTimer != null) {
            calibrationTimer.cancel();
            calibrationTask.cancel();
            calibrationTimer = null;
            calibrationTask = null;
        }

        flightData.iRoll = 0x80;
        flightData.iTop = 0x80;
        flightData.iLeft = 0x80;
        flightData.iGas = 0x80;
        FlightCMDA10.getInstance().SendDataA10(flightData);
        }

        Intent intent = new Intent(AutoCalibrationTwoActivity.this, AutoCalibrationOneActivity.class);
        startActivity(intent);
        finish();
    }
}
