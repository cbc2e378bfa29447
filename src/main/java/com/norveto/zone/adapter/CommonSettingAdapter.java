/*
 * Binds CommonSetting items to rows of one layout. Items with image id 0 are drawn as large bold
 * headers without an icon, and the others as icon rows at the layout's own text size.
 */
package com.norveto.zone.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.zone.R;
import com.norveto.zone.bean.CommonSetting;

import java.util.List;

public class CommonSettingAdapter extends ArrayAdapter<CommonSetting>{
	private int resourceId;
	private ViewGroup.LayoutParams lp;
	public CommonSettingAdapter(Context context, int resource,
			List<CommonSetting> objects) {
		super(context, resource, objects);
		resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonSetting setting = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), resourceId,null);
			holder = new ViewHolder();
			holder.commonSettingImage = (ImageView) convertView.findViewById(R.id.iv_menu_image);
			holder.commonSettingName = (TextView) convertView.findViewById(R.id.tv_menu_name);
			// The size is read once, in pixels, before any header styling, so recycled rows can be
			// put back to it later.
			holder.defaultTextSize = holder.commonSettingName.getTextSize();
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// items without an image are shown as bold section headers
		if (setting.getImageId()==0) {
			// Header rows get 2-pixel margins on every side and a text size of 19 in the default
			// scale-independent unit.
			FrameLayout.LayoutParams flpLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			flpLayoutParams.setMargins(2, 2, 2, 2);  
			convertView.setLayoutParams(flpLayoutParams);
			
			holder.commonSettingName.setTextSize(19);
			holder.commonSettingName.getPaint().setFakeBoldText(true);
			holder.commonSettingName.setLayoutParams(flpLayoutParams);
			
			holder.commonSettingImage.setVisibility(View.GONE);
			holder.commonSettingName.setText(setting.getName());
		}else {
			// Convert views are reused between headers and icon rows, so this branch undoes the
			// header's text size, fake bold and hidden icon.
			holder.commonSettingName.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
			holder.commonSettingName.getPaint().setFakeBoldText(false);
			holder.commonSettingImage.setVisibility(View.VISIBLE);
			holder.commonSettingImage.setImageResource(setting.getImageId());
			holder.commonSettingName.setText(setting.getName());
		}
		
		
		return convertView;
	}

	class ViewHolder{
		ImageView commonSettingImage;
		TextView commonSettingName;
		float defaultTextSize;
	}
}
