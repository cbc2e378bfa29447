package com.norveto.zone.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.norveto.zone.photoview.PhotoView;

/**
 * Pinch-zoom picture of the gallery pager; reset() undoes the user's zoom when a page is reused.
 */
public class PinchImageView extends PhotoView {

	public PinchImageView(Context context) {
		super(context);
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void reset() {
		resetZoom();
	}
}
