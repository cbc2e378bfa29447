package com.norveto.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norveto.zone.R;

/**
 * First calibration step of the A10: tells the user to set the drone down level; "next" opens
 * the second step, which sends the calibration sticks. Exit and back leave without calibrating.
 */
public class AutoCalibrationOneActivity extends BaseActivity {

    private TextView tv_next, tv_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_calibration_layout_one);
        initView();
        initListener();
    }

    private void initView() {
        tv_next = (TextView) findViewById(R.id.tv_calibration_step1_next);
        tv_exit = (TextView) findViewById(R.id.tv_calibration_step1_exit);
    }

    private void initListener() {
        tv_next.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_calibration_step1_next:
                Intent intent = new Intent(AutoCalibrationOneActivity.this, AutoCalibrationTwoActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_calibration_step1_exit:
                finish();
                break;
            default:
                break;
        }
    }
}
