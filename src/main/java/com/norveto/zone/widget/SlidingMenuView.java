package com.norveto.zone.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu holder. The first child in the layout is the menu: it is drawn over the other
 * children at the left edge, hidden until open(). The other children are the screen's content.
 */
public class SlidingMenuView extends FrameLayout {

	private static final int DURATION = 250;

	private View mMenu;
	private boolean isOpen = false;

	public SlidingMenuView(Context context) {
		this(context, null);
	}

	public SlidingMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			mMenu = getChildAt(0);
			// Moved to the end of the child list, so it is drawn above the content.
			mMenu.bringToFront();
			mMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Slides the menu in from the left edge.
	 */
	public void open() {
		if (mMenu == null || isOpen) {
			return;
		}
		isOpen = true;
		mMenu.animate().cancel();
		mMenu.setVisibility(View.VISIBLE);
		mMenu.setTranslationX(-menuWidth());
		mMenu.animate().translationX(0).setDuration(DURATION).setListener(null).start();
	}

	/**
	 * Slides the menu out to the left and hides it.
	 */
	public void close() {
		if (mMenu == null || !isOpen) {
			return;
		}
		isOpen = false;
		mMenu.animate().cancel();
		mMenu.animate().translationX(-menuWidth()).setDuration(DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (!isOpen) {
							mMenu.setVisibility(View.GONE);
						}
					}
				}).start();
	}

	private int menuWidth() {
		// Before its first layout the menu has no width; the holder's width is then used.
		int width = mMenu.getWidth();
		return width > 0 ? width : getWidth();
	}
}
