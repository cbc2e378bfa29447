/*
 * Draws a faint full ring with a 90-degree white arc that moves 10 degrees every 16 ms while
 * spinning, plus a centred line of text. startSpinning posts a Runnable that posts itself again;
 * stopSpinning and detaching from the window remove it. onSizeChanged sets the circle bounds that
 * onDraw uses.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc on a faint ring, with a line of text in the middle.
 */
public class ProgressWheel extends View {

	private static final int SPIN_STEP = 10;
	private static final int ARC_LENGTH = 90;
	private static final long FRAME_DELAY = 16;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();
	private String text = "";
	private int progress = 0;
	private boolean isSpinning = false;

	private final Runnable spinner = new Runnable() {
		@Override
		public void run() {
			if (isSpinning) {
				// Wraps at 360, so the arc makes a full turn in 36 frames, about 576 ms at the 16
				// ms delay.
				progress = (progress + SPIN_STEP) % 360;
				invalidate();
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4 * density);
		rimPaint.setColor(0x33FFFFFF);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * density);
		barPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square: the smaller of the two sides, 80dp when nothing bounds it.
		int def = (int) (80 * getResources().getDisplayMetrics().density);
		int w = resolveSize(def, widthMeasureSpec);
		int h = resolveSize(def, heightMeasureSpec);
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The stroke is centred on the bounds, so insetting by the stroke width plus the larger of
		// left and top padding keeps it inside the view; e.g. a 4dp stroke at density 2 with no
		// padding gives an 8 px inset.
		float inset = barPaint.getStrokeWidth() + Math.max(getPaddingLeft(), getPaddingTop());
		circleBounds.set(inset, inset, w - inset, h - inset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
		// Angle 0 points right, so subtracting 90 starts the arc at the top when progress is 0.
		canvas.drawArc(circleBounds, progress - 90, ARC_LENGTH, false, barPaint);
		// Ascent is negative, so moving the baseline down by half of ascent plus descent puts the
		// text's vertical middle at the view's centre.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, getWidth() / 2f, y, textPaint);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void startSpinning() {
		// The guard stops repeated calls from posting a second runnable, which would double the
		// speed.
		if (!isSpinning) {
			isSpinning = true;
			post(spinner);
		}
	}

	public void stopSpinning() {
		isSpinning = false;
		removeCallbacks(spinner);
		progress = 0;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(spinner);
		super.onDetachedFromWindow();
	}
}
