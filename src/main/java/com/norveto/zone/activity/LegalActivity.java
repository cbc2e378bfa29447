package com.norveto.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.zone.R;

/**
 * Legal text of the product family chosen by "productMode": the legal notice for the drones (0,
 * 1), the disclaimer for gimbals and cameras (2, 3).
 */
public class LegalActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_content;
    private int productMode;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        init();
        initView();
        initData();
        initListener();
    }

    private void init(){
        Intent intent = getIntent();
        productMode = intent.getIntExtra("productMode",0);
    }

    private void initView(){
        iv_back = (ImageView)findViewById(R.id.iv_legal_back);
        tv_title = (TextView)findViewById(R.id.tv_legal_title);
        tv_content = (TextView)findViewById(R.id.tv_legal_content);
    }

    private void initData(){
        // The same labels as the side menu item that opens this screen.
        if(productMode == 0 || productMode == 1){
            tv_title.setText(R.string.legal_title);
            tv_content.setText(R.string.legal_content);
        }else{
            tv_title.setText(R.string.disclaimer);
            tv_content.setText(R.string.disclaimer_content);
        }
    }

    private void initListener(){
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
