/*
 * Attach to a view inside a marker's info window; MapWrapperLayout passes touches into that
 * window, already shifted into its coordinates. The pressed flag tracks a press that began inside
 * the view: DOWN sets it, leaving the view or CANCEL clears it, and UP inside fires
 * onClickConfirmed. Because the map draws the window as a static picture, each background change
 * re-shows the window so the new look appears. setMarker should be given the marker whose window
 * is shown; otherwise no redraw happens and the callback receives null.
 */
package com.obnovo.utils;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a marker's info window: pressed background while held, a
 * click confirmed when released on it. The window is shown again after each change so it redraws.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private Marker marker;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Bounds test of the event's coordinates against the view's size; edge points count as
        // inside.
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
                && event.getY() >= 0 && event.getY() <= view.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inside) {
                    pressed = true;
                    setBackground(bgDrawablePressed);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed && !inside) {
                    release();
                }
                // After sliding out, pressed is false, so later moves are not consumed and sliding
                // back does not press again.
                return pressed;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    release();
                    // Released outside the view only restores the background; the click fires only
                    // when released inside.
                    if (inside) {
                        onClickConfirmed(view, marker);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    release();
                }
                break;
            default:
                break;
        }
        // Not consumed: DOWN outside the view, and UP or CANCEL with no press in progress.
        return false;
    }

    private void release() {
        pressed = false;
        setBackground(bgDrawableNormal);
    }

    private void setBackground(Drawable drawable) {
        view.setBackground(drawable);
        // Re-showing redraws the window; skipped while it is hidden so a press change never pops
        // it open.
        if (marker != null && marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
