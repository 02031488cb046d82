/*
 * A ViewPager that ignores touch while pagingEnabled is false, so drags neither turn pages nor are
 * taken from child views.
 */
package com.obnovo.views.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; pages then change only by setCurrentItem.
 */
public class HorizontalViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts like a plain ViewPager until setPagingEnabled(false).
     */
    private boolean pagingEnabled = true;

    public HorizontalViewPager(Context context) {
        super(context);
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, super is never called and false lets child views receive the whole
        // gesture.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
