/*
 * Shows one zoomable spec image, chosen from where the screen was opened, which product index was
 * passed and the device language. The extras are read in init first, so initData can choose the
 * image from them after initView has found the views.
 */
package com.norveto.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norveto.zone.R;
import com.norveto.zone.photoview.PhotoView;

public class ProductParamsActivity extends BaseActivity {
    private PhotoView pv_params;
    private ImageView iv_back;
    private String fromWhere;
    private int productIndex;

    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_params);
        init();
        initView();
        initData();
        initListener();
    }

    private void init(){
        // Only the language code is kept, such as "zh" or "en", without a country part.
        language = getResources().getConfiguration().locale.getLanguage();
        Intent intent = getIntent();
        fromWhere = intent.getStringExtra("main_go");
        // Defaults to 0, so a missing extra picks the first product of the given origin.
        productIndex = intent.getIntExtra("product_index",0);
    }

    private void initView(){
        iv_back = (ImageView)findViewById(R.id.iv_params_back);
        pv_params = (PhotoView)findViewById(R.id.pv_params);
    }

    private void initData(){
        // The origin ("main_drone" or "main_camera") and the index together pick the product. Any
        // pairing not listed here sets no image.
        if("main_drone".equals(fromWhere) && productIndex == 0){
            // Only "zh" and "en" are checked. For any other language no image is set, and the view
            // keeps whatever its layout gives it.
            if(language.equals("zh")){
                pv_params.setImageResource(R.drawable.condor_elite_zh);
            }else if(language.equals("en")){
                pv_params.setImageResource(R.drawable.condor_elite_en);
            }
        }else if("main_drone".equals(fromWhere) && productIndex == 1){
            if(language.equals("zh")){
                pv_params.setImageResource(R.drawable.condor_stanard);
            }else if(language.equals("en")){
                pv_params.setImageResource(R.drawable.condor_stanard);
            }
        }else if("main_camera".equals(fromWhere) && productIndex == 0){
            if(language.equals("zh")){
                pv_params.setImageResource(R.drawable.lyfe_titan_zh);
            }else if(language.equals("en")){
                pv_params.setImageResource(R.drawable.lyfe_titan);
            }
        }else if("main_camera".equals(fromWhere) && productIndex == 1){
            if(language.equals("zh")){
                pv_params.setImageResource(R.drawable.lyfe_onyx_en);
            }else if(language.equals("en")){
                pv_params.setImageResource(R.drawable.lyfe_onyx_en);
            }
        }else if("main_camera".equals(fromWhere) && productIndex == 2){
            if(language.equals("zh")){
                pv_params.setImageResource(R.drawable.lyfe_silver_en);
            }else if(language.equals("en")){
                pv_params.setImageResource(R.drawable.lyfe_silver_en);
            }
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
