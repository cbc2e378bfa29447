/*
 * Binds a list of OfflineMapCityBean entries to a two-level expandable list, one group row per
 * entry, with the entry's getCitys() list as child rows only when isProvince() is true. Group and
 * child rows inflate the same item layout and cache its three views in a ViewHolder stored as the
 * view tag, so recycled rows skip the findViewById lookups. Child rows and group rows without
 * cities hand their status text and icon to HotCityAdapter.showInfo. Group rows with cities show
 * an expand arrow instead.
 */
package com.norveto.zone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.zone.R;
import com.norveto.zone.bean.OfflineMapCityBean;

import java.util.List;

public class ProvinceExpandableListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Read directly on every adapter call, so a caller that edits or replaces this list must
	 * notify the adapter before the list redraws.
	 */
	public List<OfflineMapCityBean> provinces;
	private Context mContext;

	/**
	 * 带双层的适配器构造函数
	 * @param mContext
	 * @param provinces
	 */
	public ProvinceExpandableListAdapter(Context mContext, List<OfflineMapCityBean> provinces) {
		this.mContext = mContext;
		this.provinces = provinces;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Looked up before any view work; this assumes getCitys() is non-null, which holds only if
		// the list asks for children that getChildrenCount reported.
		OfflineMapCityBean city = provinces.get(groupPosition).getCitys().get(childPosition);
		// A null convertView means nothing can be recycled, so the views are inflated and the
		// holder is built once; otherwise the holder comes back from the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_city, null);
			holder = new ViewHolder();
			holder.cityName = (TextView) convertView.findViewById(R.id.title);
			holder.progress = (TextView) convertView.findViewById(R.id.itemCount);
			holder.download = (ImageView) convertView.findViewById(R.id.chevron);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cityName.setText(city.getCityName());
		// Child rows always use the middle background and get more right padding (40) than group
		// rows (20).
		convertView.setBackgroundResource(R.drawable.background_view_rounded_middle);
		convertView.setPadding(20, 0, 40, 0);
		convertView.setClickable(false);
		
		// 显示数据
		HotCityAdapter.showInfo(city, holder.progress, holder.download);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Non-province entries report 0 children even if they hold cities, so they cannot expand;
		// a province with 5 cities reports 5.
		return provinces.get(groupPosition).isProvince()?provinces.get(groupPosition).getCitys().size():0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return provinces.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the entry's city code rather than its position.
		return provinces.get(groupPosition).getCityCode();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		OfflineMapCityBean province = provinces.get(groupPosition);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_city, null);
			holder = new ViewHolder();
			holder.cityName = (TextView) convertView.findViewById(R.id.title);
			holder.progress = (TextView) convertView.findViewById(R.id.itemCount);
			holder.download = (ImageView) convertView.findViewById(R.id.chevron);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cityName.setText(province.getCityName());
		// 文本框样式
		if (provinces.size() == 1) {
			convertView.setBackgroundResource(R.drawable.background_view_rounded_middle);
		} else {
			if (groupPosition == 0) {
				convertView.setBackgroundResource(R.drawable.background_view_rounded_top);
			} else {
				if (groupPosition == provinces.size()-1)
					convertView.setBackgroundResource(R.drawable.background_view_rounded_bottom);
				else
					convertView.setBackgroundResource(R.drawable.background_view_rounded_middle);
			}
		}
		convertView.setPadding(20, 0, 20, 0);
		convertView.setClickable(false);
		
		// 显示数据
		if (provinces.get(groupPosition).getCitys() != null && provinces.get(groupPosition).getCitys().size() > 0) {
			holder.progress.setVisibility(View.INVISIBLE);
			if (isExpanded) {
				holder.download.setImageResource(R.drawable.arrow_up);
			} else {
				holder.download.setImageResource(R.drawable.arrow_down);
			}
		} else {
			// A group with a null or empty city list is shown like a single city, with its own
			// status.
			HotCityAdapter.showInfo(province, holder.progress, holder.download);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Returning false tells the list not to rely on the ids above to keep state across data
		// changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}
	
	/**
	 * Caches the title, count and chevron views of one inflated row. The names here match their
	 * use, not the layout ids.
	 */
	class ViewHolder {
		TextView cityName;
		TextView progress;
		ImageView download;
	}

}
