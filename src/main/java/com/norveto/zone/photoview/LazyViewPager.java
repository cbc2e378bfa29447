/*
 * Wraps whatever adapter is set in LazyAdapter, which gives the pager an empty FrameLayout for
 * each page it asks for. The real adapter's page is built into a frame only in setPrimaryItem.
 * Before that happens, the real pages of every other tracked frame are destroyed, so at most one
 * real page exists at a time. The pages list is the state that setPrimaryItem and destroyItem
 * share; data changes of the real adapter are relayed through the wrapper.
 */
package com.norveto.zone.photoview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager of the picture and video viewers that builds a page only when it becomes the current one:
 * the pages beside it stay empty frames, so the adapter's instantiateItem always binds the page shown.
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// A null adapter is passed through unwrapped, which clears the pager.
		super.setAdapter(adapter == null ? null : new LazyAdapter(adapter));
	}

	/** Hands the real adapter's page into a frame when the frame becomes the current page. */
	private static final class LazyAdapter extends PagerAdapter {
		private final PagerAdapter real;
		private final List<Page> pages = new ArrayList<>();

		private static final class Page {
			FrameLayout frame;
			int position;
			Object item;
		}

		LazyAdapter(PagerAdapter real) {
			this.real = real;
			// The pager observes only the wrapper, so changes in the real adapter's data must be
			// relayed for the pager to refresh.
			real.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			return real.getCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page the pager asks for starts as an empty frame, and the real adapter is not
			// consulted here.
			Page page = new Page();
			page.frame = new FrameLayout(container.getContext());
			page.position = position;
			container.addView(page.frame);
			pages.add(page);
			return page;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Page page = (Page) object;
			// The pager calls setPrimaryItem on each populate pass. A page that is already bound
			// skips the rebuild and only forwards the call.
			if (page.item == null) {
				for (Page other : pages) {
					if (other != page && other.item != null) {
						// The real page was built inside this frame, so the frame is passed as its
						// container when it is destroyed.
						real.destroyItem(other.frame, other.position, other.item);
						other.item = null;
					}
				}
				page.item = real.instantiateItem(page.frame, position);
			}
			real.setPrimaryItem(page.frame, position, page.item);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Page page = (Page) object;
			if (page.item != null) {
				real.destroyItem(page.frame, position, page.item);
			}
			// Removing the page from the list keeps a later setPrimaryItem from destroying its
			// real item a second time.
			pages.remove(page);
			container.removeView(page.frame);
		}

		@Override
		public int getItemPosition(Object object) {
			Page page = (Page) object;
			// An empty frame reports POSITION_NONE, so after a data change the pager drops it and
			// asks for a fresh one. A bound page lets the real adapter decide.
			return page.item == null ? POSITION_NONE : real.getItemPosition(page.item);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((Page) object).frame;
		}
	}
}
