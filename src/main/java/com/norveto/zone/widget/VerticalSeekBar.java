/*
 * Turns a stock SeekBar upright by swapping width and height while measuring and sizing, and by
 * rotating the canvas before drawing, so the parent SeekBar still works as if horizontal. Touches
 * are handled here instead. Each y position is mapped to a value and written with the listener
 * detached, then reported to the listener once as a user change.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched bottom-to-top: the bottom is 0 and the top is getMax().
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Kept so touch handling can call the listener itself and put it back after detaching it.
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passed swapped, so the parent lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The parent measured as if lying flat; the result is turned back to the upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 degrees points the track upward; the translate by the height then brings
        // it back into the view's bounds.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Repeats the swapped size pass so the thumb drawn in the rotated frame moves to the new
        // value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromY(event.getY());
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Returned for every action while enabled, so the MOVE and UP events after a DOWN keep
        // coming here.
        return true;
    }

    private void setProgressFromY(float y) {
        // In the rotated frame the parent's left and right padding lie along the height. For
        // example, height 220 with 10 of padding on each side leaves 200; a touch at y 60 gives
        // pos 150 and, with max 100, progress 75.
        int height = getHeight() - getPaddingLeft() - getPaddingRight();
        if (height <= 0) {
            return;
        }
        float pos = height - (y - getPaddingLeft());
        int progress = Math.round(getMax() * pos / height);
        progress = Math.max(0, Math.min(getMax(), progress));
        if (progress != getProgress()) {
            // The listener is detached so setProgress does not report the change itself; the
            // change is then reported once, marked as coming from the user.
            super.setOnSeekBarChangeListener(null);
            setProgress(progress);
            super.setOnSeekBarChangeListener(mListener);
            if (mListener != null) {
                mListener.onProgressChanged(this, getProgress(), true);
            }
        }
    }
}
