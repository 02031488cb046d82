package com.obnovo.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps the map and hands touches to the info window shown for a marker, so the window's buttons
 * can be pressed (the map itself only draws the window).
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * bottomOffsetPixels: the gap between the marker's point and the bottom of its info window.
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (map != null && marker != null && infoWindow != null && marker.isInfoWindowShown()) {
            // The map draws the window without laying it out in this hierarchy: size it here.
            if (infoWindow.getParent() == null
                    && (ev.getActionMasked() == MotionEvent.ACTION_DOWN || infoWindow.getWidth() == 0)) {
                int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                infoWindow.measure(unspecified, unspecified);
                infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
            }
            // The window is centred above the marker's point, its bottom bottomOffsetPixels above it.
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(-point.x + infoWindow.getWidth() / 2f,
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            handled = infoWindow.dispatchTouchEvent(copy);
            copy.recycle();
        }
        return handled || super.dispatchTouchEvent(ev);
    }
}
