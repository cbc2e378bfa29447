// Stand-in for Google Maps' SupportMapFragment: a fragment whose plain view holds a GoogleMap and hands it to getMapAsync callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Google Maps, the view draws no map, markers or shapes; it only passes touches to the
 * GoogleMap.
 */
public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface surface = new MapSurface(inflater.getContext());
        map = surface.map;
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> ready = new ArrayList<OnMapReadyCallback>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : ready) {
            callback.onMapReady(map);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /** Hands the map to the callback at once when the view exists, else once it is made. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    /** The map's view: taps, long presses and marker drags go to the GoogleMap. */
    static final class MapSurface extends FrameLayout {
        final GoogleMap map = new GoogleMap(this);
        private final GestureDetector gestures;
        private Marker dragging;

        MapSurface(Context context) {
            super(context);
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

        /**
         * Only taps, long presses and marker drags are handled; unlike Google Maps, panning,
         * flinging and pinch zoom never move the camera.
         */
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
    }
}
