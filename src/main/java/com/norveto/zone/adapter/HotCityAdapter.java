/*
 * Lists hot cities and binds each OfflineMapCityBean's name and download state into a recycled
 * row. getView picks a rounded background by the row's place in the list, then hands the progress
 * text and button to showInfo. showInfo is static, so other code can apply the same state display
 * to its own views. The list is held by reference in a public field and its size is read on every
 * call.
 */
package com.norveto.zone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.OfflineMapCityBean;

import java.util.List;

public class HotCityAdapter extends BaseAdapter {

	private Context mContext;
	public List<OfflineMapCityBean> hotCity;

	public HotCityAdapter(Context context, List<OfflineMapCityBean> hotcities) {
		this.mContext = context;
		this.hotCity = hotcities;
	}

	@Override
	public int getCount() {
		return hotCity.size();
	}

	@Override
	public Object getItem(int position) {
		return hotCity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OfflineMapCityBean cityBean = hotCity.get(position);
		HotCityAdapter.ViewHolder holder = null;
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

		holder.cityName.setText(cityBean.getCityName());

		// With one row the single shape is used; otherwise, with three rows, position 0 gets the
		// top shape, 1 the middle and 2 the bottom.
		if (hotCity.size()== 1) {
			convertView.setBackgroundResource(R.drawable.background_view_rounded_single);
		} else {
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.background_view_rounded_top);
			} else if (position == (hotCity.size() - 1)) {
				convertView.setBackgroundResource(R.drawable.background_view_rounded_bottom);
			} else {
				convertView.setBackgroundResource(R.drawable.background_view_rounded_middle);
			}
		}
		
		convertView.setPadding(20, 0, 20, 0);
		convertView.setClickable(false);
		showInfo(cityBean, holder.progress, holder.download);
		return convertView;
	}

	/**
	 * Each call first resets visibility and the green color, since a recycled row may still show
	 * another city's state. PAUSE shows the play icon and DOWNLOADING the pause icon, each with a
	 * percent label. At exactly 100, either flag hides the button and shows install-complete text
	 * in black. Other flags show the download icon with empty text. An exception is printed and
	 * leaves the views as far as they got.
	 */
	public static void showInfo(OfflineMapCityBean cityBean, TextView progress,
			ImageView download) {
		try {
			progress.setVisibility(View.VISIBLE);
			progress.setTextColor(AeeApplication.getInstance().getApplicationContext().getResources().getColor(R.color.green));
			download.setVisibility(View.VISIBLE);
			switch (cityBean.getFlag()) {
			case PAUSE:
				download.setImageResource(R.drawable.btn_map_play);
				progress.setText(cityBean.getProgress() + "%");
				if (cityBean.getProgress() == 100) {
					download.setVisibility(View.GONE);
					progress.setText(R.string.install_complete);
					progress.setTextColor(AeeApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black));
				}
				break;
			case DOWNLOADING:
				download.setImageResource(R.drawable.btn_map_pause);
				progress.setText(cityBean.getProgress() + "%");
				if (cityBean.getProgress() == 100) {
					download.setVisibility(View.GONE);
					progress.setText(R.string.install_complete);
					progress.setTextColor(AeeApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black));
				}
				break;
			default:
				download.setImageResource(R.drawable.btn_map_download);
				progress.setText("");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class ViewHolder {
		TextView cityName;
		TextView progress;
		ImageView download;
	}

}
