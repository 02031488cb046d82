/*
 * Draws a scrolling row of text tabs for a ViewPager and keeps it in step with the pager.
 * setViewPager needs the pager to have its adapter already: it builds one TextView per page title,
 * makes each tab call setCurrentItem, and listens for scrolls and selections. Scroll callbacks
 * store the position and offset that onDraw uses to slide the indicator. A selection recolours the
 * tabs through updateTabStyles and centres the chosen tab. Style setters either restyle the tabs
 * or only redraw.
 */
package com.obnovo.views.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page title of a ViewPager's adapter. Tapping a tab shows its page; the
 * selected tab takes the activate text colour and has the indicator drawn under it, above a
 * full-width underline.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * The only tab given the active colour.
     */
    private int selectedPosition = 0;
    /**
     * Left page of the current swipe and its 0-to-1 progress toward the next page; onDraw
     * interpolates the indicator from these.
     */
    private int scrollPosition = 0;
    private float scrollOffset = 0f;

    private boolean shouldExpand = false;
    private int textColor = Color.WHITE;
    /**
     * Null falls back to textColor, so when no separate colours are set every tab looks the same.
     */
    private Integer activateTextColor = null;
    private Integer deactivateTextColor = null;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private final int indicatorHeight;
    private int underlineHeight;
    private final int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tabs container to at least the strip's width, which lets weighted tabs
        // under shouldExpand share the whole width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this turns it on so the underline and indicator get
        // painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        tabPadding = dp(16);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        // Converts dips to pixels for this display and drops the fraction; at density 2.0, dp(3)
        // gives 6.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Tab params are rebuilt each time, so this works before or after setViewPager.
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setActivateTextColor(int color) {
        this.activateTextColor = color;
        updateTabStyles();
    }

    public void setDeactivateTextColor(int color) {
        this.deactivateTextColor = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    /**
     * Takes pixels, unlike the dp-based sizes set in the constructor.
     */
    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        PagerAdapter adapter = pager.getAdapter();
        // Tabs are built once from the adapter's count, so pages added later get no tab unless
        // setViewPager runs again.
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                scrollPosition = position;
                scrollOffset = 0f;
                updateTabStyles();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Centres the tab: with left 400, width 200 and a strip 600 wide, the target
                    // is 400 - 200 = 200. HorizontalScrollView clamps targets that fall outside
                    // its range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Clearing first means a repeat call replaces the tabs instead of appending to them.
        tabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // Each click listener keeps its own copy of the index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        // onPageSelected does not fire for the page already showing, so the start state is read
        // from the pager.
        selectedPosition = pager.getCurrentItem();
        scrollPosition = selectedPosition;
        scrollOffset = 0f;
        updateTabStyles();
    }

    private void updateTabStyles() {
        int activeColor = activateTextColor != null ? activateTextColor : textColor;
        int inactiveColor = deactivateTextColor != null ? deactivateTextColor : textColor;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selectedPosition ? activeColor : inactiveColor);
            // With shouldExpand each tab has width 0 and weight 1, so all tabs get equal shares of
            // the row; otherwise each tab is as wide as its text plus padding.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // With no tabs, neither the underline nor the indicator is drawn.
        if (count == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        // Spans the container's width, which is wider than the view when the tabs scroll.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        // While a swipe moves between pages, the indicator slides from one tab to the next.
        View tab = tabsContainer.getChildAt(Math.min(scrollPosition, count - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        // The Math.min above keeps a stale position inside the tab list, and sliding happens only
        // when a next tab exists. If the current tab spans 0–200, the next 200–500 and the offset
        // is 0.5, the indicator runs from 100 to 350.
        if (scrollOffset > 0f && scrollPosition < count - 1) {
            View next = tabsContainer.getChildAt(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        paint.setColor(indicatorColor);
        // Drawn after the underline so it lies on top, over the bottom indicatorHeight pixels.
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }
}
