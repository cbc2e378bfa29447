package com.norveto.zone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norveto.zone.R;

/**
 * Help page of the flight screens ("show_kind" names the product; "a20" is the only one shown).
 */
public class HelpPageOneActivity extends BaseActivity {
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_page_one);
        iv_back = (ImageView) findViewById(R.id.iv_help_page_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
