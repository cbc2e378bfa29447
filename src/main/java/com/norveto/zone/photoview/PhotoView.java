/*
 * Draws a picture through an image matrix built from two parts: baseMatrix fits the picture
 * centred in the padded view, and suppMatrix holds the user's zoom and pan on top of it. Pinch and
 * double tap change suppMatrix through zoomBy, and a one-finger drag translates it. Every change
 * goes through applyMatrix, which first pulls the picture back against the view edges in
 * keepInBounds and then draws base followed by supp. A new drawable or a new view size rebuilds
 * baseMatrix and drops any zoom.
 */
package com.norveto.zone.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture in the middle and lets the user zoom it (pinch or double tap,
 * 1x to 4x) and pan it while zoomed.
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.5f;
	private static final float MAX_SCALE = 4.0f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array that getScale reuses, so reading the scale allocates nothing.
	 */
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Calls the superclass directly, because this class's own setScaleType ignores every call.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning works only while zoomed; at 1x keepInBounds would centre the picture
				// again anyway.
				if (getScale() > MIN_SCALE) {
					// The detector's distances are the previous position minus the current one, so
					// they are negated to move the picture with the finger.
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// From anything under 2.5x the tap zooms to 2.5x around the finger, and from 2.5x
				// or more it returns to 1x; at 3x the factor passed is 1/3.
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				zoomBy(target / getScale(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Firing the click only on a confirmed single tap keeps the first tap of a double
				// tap from triggering click listeners.
				return performClick();
			}
		});
	}

	/** Puts the picture back to its fitted size and place. */
	protected void resetZoom() {
		suppMatrix.reset();
		applyMatrix();
	}

	/** The user's zoom on top of the fitted size, 1 when not zoomed. */
	protected float getScale() {
		suppMatrix.getValues(values);
		// suppMatrix only ever gets uniform scales and translations, so its x scale is the whole
		// zoom factor.
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// The zoom is clamped to 1 to 4x and the matrix is scaled by target over current. Example:
		// at 3x, a pinch factor of 2 asks for 6x, is held at 4x, and postScale gets 4/3 around the
		// focus point.
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
		suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			// Without a picture there is nothing to zoom, so plain ImageView touch handling
			// applies.
			return super.onTouchEvent(event);
		}
		// While zoomed in, a drag pans the picture instead of paging a parent pager.
		if (getParent() != null) {
			// A second finger also claims the touch stream, so a pinch that starts at 1x is not
			// taken by the parent. The request is renewed on every event.
			getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
		}
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture is refitted, and any current zoom is discarded.
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	/**
	 * Ignored so that neither a scale type from XML nor a caller can replace MATRIX, which the
	 * zoom depends on.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		// Always drawn through the zoom matrix.
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
		// The scaleDetector check skips calls made while ImageView's own constructor sets a
		// drawable, before this class's fields are initialised. A view with no size yet, or a
		// drawable without an intrinsic size, is also skipped, and onSizeChanged retries once a
		// size is known.
		if (d == null || scaleDetector == null || viewW <= 0 || viewH <= 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		baseMatrix.reset();
		// Example: a 4000x3000 picture in a 1080x1920 area is scaled by 0.27 to 1080x810 and moved
		// down by 555 to sit centred.
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, viewW, viewH), Matrix.ScaleToFit.CENTER);
		suppMatrix.reset();
		applyMatrix();
	}

	private void applyMatrix() {
		// The correction is written into suppMatrix before drawMatrix is built, so both the drawn
		// picture and later gestures start from the corrected position.
		keepInBounds();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	/** Stops the zoomed picture leaving a gap at an edge, and centres it where it is smaller. */
	private void keepInBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Maps the picture's own bounds through base then supp, giving where it would be drawn
		// within the padded area.
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(rect);
		float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0, dy = 0;
		if (rect.width() <= viewW) {
			// When the picture is narrower than the view it is centred. Example: in a 1080-wide
			// view, a 600-wide picture with left at 100 gets dx = 240 - 100 = 140.
			dx = (viewW - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			// When the picture is wider, a gap at the left is closed by moving it left. A gap at
			// the right, say a 2160-wide picture ending at 900, is closed by moving right by 1080
			// - 900 = 180.
			dx = -rect.left;
		} else if (rect.right < viewW) {
			dx = viewW - rect.right;
		}
		if (rect.height() <= viewH) {
			// The vertical axis follows the same three cases with heights and top and bottom
			// edges.
			dy = (viewH - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewH) {
			dy = viewH - rect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
	}
}
