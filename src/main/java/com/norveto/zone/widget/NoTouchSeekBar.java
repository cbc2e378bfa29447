/*
 * A SeekBar that ignores touch, so it shows progress that can only be changed from code, for
 * example through setProgress.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class NoTouchSeekBar extends SeekBar {

    public NoTouchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTouchSeekBar(Context context) {
        super(context);
    }

    public NoTouchSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false skips SeekBar's drag handling and leaves the event unconsumed.
        return false;
    }
}
