// Stand-in for the Baidu map SDK's MapView: a plain view (the map draws through child 0, a GLSurfaceView) holding a BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final GestureDetector gestures;
    private Marker dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new GLSurfaceView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                dragging = map.onLongPress((int) e.getX(), (int) e.getY());
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                map.onDrag(dragging, (int) event.getX(), (int) event.getY(), action == MotionEvent.ACTION_UP);
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragging = null;
            }
            return true;
        }
        return gestures.onTouchEvent(event);
    }

    /** This plain map draws no scale bar. */
    public void showScaleControl(boolean show) {
    }

    /** This plain map draws no zoom buttons. */
    public void showZoomControls(boolean show) {
    }

    /** Nothing renders in the background here: nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
