package com.norveto.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.zone.R;

/**
 * A10 operating guide. "fromWhere" tells who opened it: "Maintivity" (first run) goes on to the
 * calibration when the guide is closed; "DroneActivity" (help button) returns to the flight screen.
 */
public class OperateGuideActivityA10 extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_next;
    private String fromWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_guide_a10);
        fromWhere = getIntent().getStringExtra("fromWhere");
        initView();
        initListener();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_guide_a10_back);
        tv_next = (TextView) findViewById(R.id.tv_guide_a10_next);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        closeGuide();
    }

    @Override
    public void onBackPressed() {
        closeGuide();
    }

    private void closeGuide() {
        if ("Maintivity".equals(fromWhere)) {
            startActivity(new Intent(OperateGuideActivityA10.this, AutoCalibrationOneActivity.class));
        }
        finish();
    }
}
