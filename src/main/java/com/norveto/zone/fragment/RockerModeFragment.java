/*
 * Shows three control-stick layouts as an accordion list. Each group expands to a single image of
 * its layout, and this fragment opens at most one group at a time. Group clicks are handled here
 * instead of by the list's default toggle, with the open group tracked in mCurrentPosition. Each
 * expansion reports the group's title string to the inherited listener with code 10.
 */
package com.norveto.zone.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.zone.R;
import com.norveto.zone.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RockerModeFragment extends BaseFragment implements ExpandableListView.OnGroupClickListener{
	private View rootView;
	private ExpandableListView exListView;
	private List<Integer> item_data=new ArrayList<Integer>();
	private HashMap<Integer, View> item_layout_map=new HashMap<Integer, View>();
	/**
	 * Index of the group this fragment last expanded, or -1 when none is open.
	 */
	private int mCurrentPosition = -1;

	@Override
	protected View initView() {
		rootView=View.inflate(getActivity(), R.layout.rockermode_layout, null);
		exListView=(ExpandableListView)rootView.findViewById(R.id.rocker_expandlistview);
		return rootView;
	}

	@Override
	protected void initData() {
		// The guard stops the three entries from being added again if initData runs more than once
		// on the same instance.
		if(item_data.isEmpty()){
			item_data.add(R.string.USA_user);
			item_data.add(R.string.Japanese_user);
			item_data.add(R.string.Chinese_user);
		}
		RockerAdapter adapter=new RockerAdapter();
		exListView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		exListView.setOnGroupClickListener(this);
		exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				if(listener!=null){
					// Fires for every expandGroup call made in onGroupClick, including the switch
					// from one group to another.
					String title=getActivity().getResources().getString(item_data.get(groupPosition).intValue());
					listener.onRefresh(10,title );
				}
			}
		});
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
		// Example: with group 0 open, clicking group 2 collapses 0, expands 2 and scrolls to it;
		// clicking 2 again collapses it and resets the index to -1.
		if(mCurrentPosition == -1){
			exListView.expandGroup(groupPosition);
			mCurrentPosition = groupPosition;
		}else {
			if(mCurrentPosition == groupPosition){
				exListView.collapseGroup(groupPosition);
				mCurrentPosition = -1;
			}else {
				exListView.collapseGroup(mCurrentPosition);
				exListView.expandGroup(groupPosition);
				exListView.setSelectedGroup(groupPosition);
				mCurrentPosition = groupPosition;
			}
		}
		// Returning true consumes the click, so the list does not also toggle the group and undo
		// the explicit expand or collapse above.
		return true;
	}
	private class RockerAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is ignored; a position
			// outside 0..2 gets a padded view with no image.
			ImageView image=new ImageView(getActivity());
			image.setPadding(DensityUtil.dp2px(getActivity(), 30), 0, DensityUtil.dp2px(getActivity(), 30), 0);
			if(groupPosition==0){
				image.setImageResource(R.drawable.icon_usa_hand);
			}else if(groupPosition==1){
				image.setImageResource(R.drawable.icon_japan_hand);
			}else if(groupPosition==2){
				image.setImageResource(R.drawable.icon_china_hand);
			}
			return image;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return item_data.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView=View.inflate(getActivity(), R.layout.rocker_item_content, null);
				// Only freshly inflated views are stored, under the position they were first built
				// for; recycled views keep their old key.
				item_layout_map.put(groupPosition, convertView);
			}
			TextView item_rocker=(TextView)convertView.findViewById(R.id.item_rocker);
			item_rocker.setText(item_data.get(groupPosition).intValue());
			// The background follows the expanded state, so the open group is drawn with the
			// pressed drawable and the others are transparent.
			if(isExpanded){
				convertView.setBackgroundResource(R.drawable.settings_item_pressed);
			}else{
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
	}

}
