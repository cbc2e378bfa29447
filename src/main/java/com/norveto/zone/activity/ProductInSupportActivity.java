/*
 * Shows a support FAQ for one product as an expandable list, where each question is a group with
 * exactly one child holding its answer. The int "productIndex" extra picks the product: 0 and 1
 * are the two drones, 2 is the gimbal and 3 is the camera. Each product with questions loads five
 * of them into title_data and five answers into map under keys 0 to 4, so a group position works
 * as the key for both. The inner adapter reads those two collections directly rather than going
 * through getGroup or getChild.
 */
package com.norveto.zone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.zone.R;
import com.norveto.zone.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductInSupportActivity extends BaseActivity{

    private ExpandableListView mExpand_listView;
    private ImageView mIv_back;
    private TextView mTv_title;

    /**
     * Read from the intent with a default of 0, so a missing extra shows the first drone's
     * questions.
     */
    private int productIndex;
    private List<String> title_data = new ArrayList<>();
    /**
     * Answer text keyed by group position; it must hold a key for every index in title_data, or a
     * child view shows no text.
     */
    private HashMap<Integer,String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_droneinsupport);
        initView();
        initData();
        initListener();
    }

    private void initView(){
        mExpand_listView = (ExpandableListView)findViewById(R.id.expand_listview);
        mIv_back = (ImageView)findViewById(R.id.iv_dro_back);
        mTv_title = (TextView)findViewById(R.id.tv_supportproduct_title);
    }

    private void initData(){
        Intent intent = getIntent();
        productIndex = intent.getIntExtra("productIndex",0);
        // Both collections are cleared before loading, so calling this again does not repeat
        // questions.
        title_data.clear();
        map.clear();
        if(productIndex == 0){
            mTv_title.setText(R.string.CONDOR);
            title_data.add(getResources().getString(R.string.condor_question1));
            title_data.add(getResources().getString(R.string.condor_question2));
            title_data.add(getResources().getString(R.string.condor_question3));
            title_data.add(getResources().getString(R.string.condor_question4));
            title_data.add(getResources().getString(R.string.condor_question5));

            map.put(0,getResources().getString(R.string.condor_answer1));
            map.put(1,getResources().getString(R.string.condor_answer2));
            map.put(2,getResources().getString(R.string.condor_answer3));
            map.put(3,getResources().getString(R.string.condor_answer4));
            map.put(4,getResources().getString(R.string.condor_answer5));
        }else if(productIndex == 1){
            mTv_title.setText(R.string.SPARROW);

            title_data.add(getResources().getString(R.string.sparrow_question1));
            title_data.add(getResources().getString(R.string.sparrow_question2));
            title_data.add(getResources().getString(R.string.sparrow_question3));
            title_data.add(getResources().getString(R.string.sparrow_question4));
            title_data.add(getResources().getString(R.string.sparrow_question5));

            map.put(0,getResources().getString(R.string.sparrow_answer1));
            map.put(1,getResources().getString(R.string.sparrow_answer2));
            map.put(2,getResources().getString(R.string.sparrow_answer3));
            map.put(3,getResources().getString(R.string.sparrow_answer4));
            map.put(4,getResources().getString(R.string.sparrow_answer5));
        }else if(productIndex == 2){
            mTv_title.setText(R.string.support_gimbal);
        }else if(productIndex == 3){
            mTv_title.setText(R.string.support_camera);
            title_data.add(getResources().getString(R.string.camera_question1));
            title_data.add(getResources().getString(R.string.camera_question2));
            title_data.add(getResources().getString(R.string.camera_question3));
            title_data.add(getResources().getString(R.string.camera_question4));
            title_data.add(getResources().getString(R.string.camera_question5));

            map.put(0,getResources().getString(R.string.camera_answer1));
            map.put(1,getResources().getString(R.string.camera_answer2));
            map.put(2,getResources().getString(R.string.camera_answer3));
            map.put(3,getResources().getString(R.string.camera_answer4));
            map.put(4,getResources().getString(R.string.camera_answer5));
        }
        // The adapter is set only after title_data and map are filled, since it reads them as soon
        // as it is attached.
        mExpand_listView.setAdapter(new MyListAdapter());
    }

    private void initListener() {
        // The activity itself is the click listener, and onClick below routes the back image to
        // finish.
        mIv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_dro_back){
            finish();
        }
    }

    private class MyListAdapter extends BaseExpandableListAdapter{
        /**返回所有组
         *
         * @return*/
        @Override
        public int getGroupCount() {
            // One group per loaded question: five for index 0, 1 or 3, and zero otherwise.
            return title_data.size();
        }

        /**返回属于某个组的child数
         *
         * @return*/
        @Override
        public int getChildrenCount(int groupPosition) {
            // Every question expands to exactly one answer row.
            return 1;
        }

        /**返回某组
         *
         * @return*/
        @Override
        public Object getGroup(int groupPosition) {
            // The views are built from title_data and map by position, so no group or child object
            // is needed here.
            return null;
        }

        /**返回child
         *
         * @return*/
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        /**返回组id
         *
         * @return*/
        @Override
        public long getGroupId(int groupPosition) {
            // Every id is 0; this works only because hasStableIds below reports false.
            return 0;
        }

        /**返回child id
         *
         * @return*/
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /***
         * 返回表示组和子项与各自基础适配器的稳定id值如果相同值指向同一对象
         * @return*/
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpand,View convertView, ViewGroup parent) {
            // Reuses a recycled group row when one is given and inflates a new one only when there
            // is none.
            if(convertView == null){
                convertView = View.inflate(ProductInSupportActivity.this, R.layout.item_expandlistview_parent,null);
            }
            TextView mIv_parent_title = (TextView)convertView.findViewById(R.id.tv_parent);
            ImageView mIv_parent = (ImageView)convertView.findViewById(R.id.iv_parent);
            RelativeLayout mRl_itemgroup = (RelativeLayout)convertView.findViewById(R.id.rl_itemgroup);
            mIv_parent_title.setText(title_data.get(groupPosition));
            // An expanded question shows the collapse icon on a grey #cccccc background, and a
            // collapsed one shows the expand icon on white. Both cases are set each time, so a
            // recycled row never keeps the previous state.
            if(isExpand){
                mIv_parent.setImageResource(R.drawable.pack_up);
                mRl_itemgroup.setBackgroundColor(Color.parseColor("#cccccc"));
            }else {
                mIv_parent.setImageResource(R.drawable.unfold);
                mRl_itemgroup.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
            // Builds a new TextView on every call and ignores convertView; it shows the answer
            // stored under the group's position.
            TextView textView = new TextView(ProductInSupportActivity.this);
            textView.setText(map.get(groupPosition));
            textView.setTextSize(14);
            textView.setBackgroundColor(Color.WHITE);
            // Padding is 15 dp left and right and 10 dp top and bottom, converted to pixels for
            // the screen density.
            textView.setPadding(DensityUtil.dp2px(ProductInSupportActivity.this,15),DensityUtil.dp2px
                            (ProductInSupportActivity.this,10),DensityUtil.dp2px(ProductInSupportActivity.this,15),
                    DensityUtil.dp2px(ProductInSupportActivity.this,10));
            return textView;
        }

        /**返回子项是否可选
         *
         * @return*/
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Answer rows do not react to taps; only the question rows expand and collapse.
            return false;
        }
    }
}
