/*
 * A LazyViewPager whose own touch handling is switched off, so swiping does not turn pages and
 * page changes have to come from code.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.norveto.zone.photoview.LazyViewPager;

public class NoScrollViewPager extends LazyViewPager {
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false without calling super skips the pager's drag handling and reports the
        // event as not consumed.
        return false;
    }
}
