/*
 * Shows each product of the list as one image row inflated from the layout given to the
 * constructor. A ViewHolder kept on the row's tag lets recycled rows skip findViewById.
 */
package com.norveto.zone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.norveto.zone.R;
import com.norveto.zone.bean.AeeProduct;

import java.util.List;

public class ProductListAdapter extends ArrayAdapter<AeeProduct> {
	private int resourceId;

	public ProductListAdapter(Context context, int resource, List<AeeProduct> objects) {
		super(context, resource, objects);
		// getView inflates this layout itself. It must contain iv_product.
		resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AeeProduct product = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// With a null parent the layout root's own layout params are dropped, and the list
			// gives the row its default ones.
			convertView = View.inflate(getContext(), resourceId, null);
			holder = new ViewHolder();
			holder.productImage = (ImageView) convertView.findViewById(R.id.iv_product);
			convertView.setTag(holder);
		} else {
			// A recycled row already holds the ViewHolder set when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		// The image is a selector, so the row shows its pressed state itself.
		holder.productImage.setImageResource(product.getImagePhoto());
		return convertView;
	}

	class ViewHolder {
		ImageView productImage;
	}
}
