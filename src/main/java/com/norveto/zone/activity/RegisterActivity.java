/*
 * Runs a three-page registration flow in a ViewPager whose pages move only through buttons. "Next"
 * on page 0 goes to page 1, "submit" on page 1 goes to page 2, and "go" on page 2 closes the
 * activity. The adapter inflates each page view once, keeps it in a field and wires that page's
 * button each time the page is built. The back image and the back key step from page 1 to page 0.
 * When page 2 is built, the back image is hidden.
 */
package com.norveto.zone.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.norveto.zone.R;
import com.norveto.zone.widget.NoScrollViewPager;

public class RegisterActivity extends BaseActivity {
    private NoScrollViewPager mVp_register;
    private ImageView mIv_back;

    private View mPageOneView;
    private TextView mTv_next;

    private View mPageTwoView;
    private TextView mTv_submit;

    private View mPageThreeView;
    private TextView mTv_go;

    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initData();
        initListener();
    }

    private void initView(){
        mVp_register = (NoScrollViewPager)findViewById(R.id.vp_register);
        mIv_back = (ImageView)findViewById(R.id.iv_register_back);
    }

    private void initData(){
        mVp_register.setAdapter(new RegisterViewPagerAdapter());
    }

    private void initListener(){
        // The activity itself is the listener, and onClick handles the back image.
        mIv_back.setOnClickListener(this);
    }

    public void initPageOneView(){
        mTv_next = (TextView)mPageOneView.findViewById(R.id.tv_next);
    }

    public void initPageTwoView(){
        mTv_submit = (TextView)mPageTwoView.findViewById(R.id.tv_submit);
    }

    public void initPageThreeView(){
        mTv_go = (TextView)mPageThreeView.findViewById(R.id.tv_go);
    }

    public void initPageTwoViewListener(){
        // The button may be missing, so wiring is skipped when the lookup found nothing.
        if(mTv_submit == null){
            return;
        }
        mTv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVp_register.setCurrentItem(2,false);
            }
        });
    }

    public void initPageThreeViewListener(){
        if(mTv_go == null){
            return;
        }
        mTv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initPageOneViewListener(){
        // Jumps without animation, because the second argument of setCurrentItem is false.
        mTv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVp_register.setCurrentItem(1,false);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On page 1 the key goes back to page 0 and does not reach the default handling. On pages
        // 0 and 2 it falls through to super.
        if(keyCode == KeyEvent.KEYCODE_BACK && mVp_register.getCurrentItem() == 1){
            mVp_register.setCurrentItem(0);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_register_back){
            // On page 0 the activity closes and on page 1 it steps back. Page 2 does nothing here,
            // and the image is hidden there anyway.
            if(mVp_register.getCurrentItem() == 0){
                finish();
            }else if(mVp_register.getCurrentItem() == 1){
                mVp_register.setCurrentItem(0);
            }
        }
    }

    private class RegisterViewPagerAdapter extends PagerAdapter{

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its own view, since instantiateItem returns the view it
            // added.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page always returns the same cached view, so views from earlier pages are
            // reused when the pager builds a page again.
            switch (position) {
                case 0:
                    pageIndex = 0;
                    // Inflated only on first use and kept after that; the lookup and listener are
                    // still applied each time.
                    if(mPageOneView == null){
                        mPageOneView = View.inflate(RegisterActivity.this,R.layout.registerpage_one,null);
                    }
                    initPageOneView();
                    initPageOneViewListener();
                    container.addView(mPageOneView);
                    return mPageOneView;

                case 1:
                    // Building page 1 shows the back image, and building page 2 hides it.
                    mIv_back.setVisibility(View.VISIBLE);
                    pageIndex = 1;
                    if(mPageTwoView == null){
                        mPageTwoView = View.inflate(RegisterActivity.this,R.layout.registerpage_two,null);
                    }
                    initPageTwoView();
                    initPageTwoViewListener();
                    container.addView(mPageTwoView);
                    return mPageTwoView;

                case 2:
                    mIv_back.setVisibility(View.GONE);
                    pageIndex = 2;
                    if(mPageThreeView == null){
                        mPageThreeView = View.inflate(RegisterActivity.this,R.layout.registerpage_three,null);
                    }
                    initPageThreeView();
                    initPageThreeViewListener();
                    container.addView(mPageThreeView);
                    return mPageThreeView;

                default:
                    return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view frees the cached page from its parent, so instantiateItem can add
            // the same view again later.
            container.removeView((View) object);
        }
    }
}
