package com.norveto.zone.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norveto.zone.R;

/**
 * Square cell of the library grids: the thumbnail, a play mark for videos, and in select mode
 * either the check mark (check_mark) or the empty mark (thumbnail_others_gray).
 */
class GridCell extends FrameLayout {

	final ImageView thumbnail;
	final ImageView playMark;
	final ImageView checkMark;
	final ImageView uncheckedMark;
	/** The item the cell shows now. */
	Object item;

	GridCell(Context context) {
		super(context);
		int pad = (int) (2 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		thumbnail = new ImageView(context);
		thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbnail.setBackgroundColor(0xFF333333);
		addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		playMark = new ImageView(context);
		playMark.setImageResource(R.drawable.ic_play);
		addView(playMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		checkMark = new ImageView(context);
		checkMark.setId(R.id.check_mark);
		checkMark.setImageResource(android.R.drawable.checkbox_on_background);
		addView(checkMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.END));

		uncheckedMark = new ImageView(context);
		uncheckedMark.setId(R.id.thumbnail_others_gray);
		uncheckedMark.setImageResource(android.R.drawable.checkbox_off_background);
		addView(uncheckedMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.END));
	}

	/** Shows no mark outside select mode; in it, the mark of the item's state. */
	void showSelection(boolean selectMode, boolean selected) {
		checkMark.setVisibility(selectMode && selected ? View.VISIBLE : View.GONE);
		uncheckedMark.setVisibility(selectMode && !selected ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As tall as it is wide.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
