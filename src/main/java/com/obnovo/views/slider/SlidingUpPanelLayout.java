/*
 * Lays out two children. The first fills the padded area except the strip kept for the panel, and
 * the second, the panel, is placed by panelTop for the current panelState. setPanelState stores
 * the new state and moves the panel at once if the layout has a height. It then requests a layout
 * so onMeasure and onLayout place both children again. Finally it reports a fixed slide offset and
 * the state change to each listener. No touch handling is defined here, so state changes come only
 * through setPanelState.
 */
package com.obnovo.views.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A layout of exactly two children: the main content, then a panel that slides up over it.
 * Collapsed, only the panel's top strip shows; expanded, the panel shows at its measured height
 * (at most the layout's height). setPanelState moves the panel and tells the listeners.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * setPanelState refuses DRAGGING as a target, so panelState never takes that value here.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Height of the visible strip of a collapsed panel, converted to pixels once in the
     * constructor.
     */
    private static final int COLLAPSED_HEIGHT_DP = 68;
    /**
     * Fraction of the way from collapsed to expanded at which an ANCHORED panel sits. It is also
     * the slide offset reported for that state.
     */
    private static final float ANCHOR_POINT = 0.5f;

    private final int collapsedHeight;
    private PanelState panelState = PanelState.COLLAPSED;
    /**
     * Copy-on-write, so a listener may add or remove listeners during a callback. The loop in
     * progress keeps iterating its own snapshot.
     */
    private final List<PanelSlideListener> listeners = new CopyOnWriteArrayList<PanelSlideListener>();

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // At a display density of 2.0, 68 dp becomes 136 px. The cast drops any fraction.
        collapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                COLLAPSED_HEIGHT_DP, getResources().getDisplayMetrics());
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        // Null, DRAGGING and the current state are ignored, and no listener is called for them.
        if (state == null || state == PanelState.DRAGGING || state == panelState) {
            return;
        }
        PanelState previousState = panelState;
        panelState = state;
        View panel = getPanel();
        // Before the first layout the height is 0, and positioning waits for onLayout.
        if (panel != null && getHeight() > 0) {
            // Moves the panel by the difference between its target and current tops. For example,
            // going from a top of 864 to 400 offsets it by -464.
            panel.offsetTopAndBottom(panelTop(panel.getMeasuredHeight()) - panel.getTop());
            invalidate();
        }
        // Still needed after the offset, because entering or leaving HIDDEN changes peekHeight and
        // so the height of the main content, which only onMeasure applies.
        requestLayout();
        // The offset is fixed per state: 1 expanded, 0.5 anchored, 0 for both collapsed and
        // hidden.
        float slideOffset = state == PanelState.EXPANDED ? 1f : state == PanelState.ANCHORED ? ANCHOR_POINT : 0f;
        // All onPanelSlide calls come before any onPanelStateChanged call. The panel passed is
        // null when the layout does not have two children.
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(panel, slideOffset);
        }
        for (PanelSlideListener listener : listeners) {
            listener.onPanelStateChanged(panel, previousState, state);
        }
    }

    private View getPanel() {
        // Null when the layout does not have exactly two children; setPanelState then changes only
        // the state.
        return getChildCount() == 2 ? getChildAt(1) : null;
    }

    private int peekHeight() {
        // A hidden panel leaves no strip, so the main content gets the full inner height.
        return panelState == PanelState.HIDDEN ? 0 : collapsedHeight;
    }

    /** The panel's top for the current state, e.g. collapsed: 68dp above the bottom. */
    private int panelTop(int panelHeight) {
        // For a height of 1000 px, no bottom padding, a 136 px strip and a 600 px panel:
        // collapsedTop is 864, expandedTop is min(400, 864) = 400, and ANCHORED is 864 + (400 −
        // 864) × 0.5 = 632. A panel shorter than the strip expands to the collapsed position.
        int bottom = getHeight() - getPaddingBottom();
        int collapsedTop = bottom - collapsedHeight;
        int expandedTop = Math.min(bottom - panelHeight, collapsedTop);
        switch (panelState) {
            case EXPANDED:
                return expandedTop;
            case ANCHORED:
                return (int) (collapsedTop + (expandedTop - collapsedTop) * ANCHOR_POINT);
            case HIDDEN:
                return bottom;
            default:
                return collapsedTop;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any other number of children throws during measuring.
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlidingUpPanelLayout needs exactly two children");
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int widthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);

        // The main content stops above the strip. For example, an inner height of 1000 with a 136
        // px strip gives 864, and the full 1000 when HIDDEN.
        getChildAt(0).measure(widthSpec,
                MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - peekHeight()), MeasureSpec.EXACTLY));

        View panel = getChildAt(1);
        int lpHeight = panel.getLayoutParams().height;
        int heightSpec;
        // WRAP_CONTENT may take up to the inner height, MATCH_PARENT takes exactly that, and a
        // fixed height is clamped to it. The panel is never taller than the padded area.
        if (lpHeight == LayoutParams.WRAP_CONTENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        } else if (lpHeight == LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(Math.min(lpHeight, innerHeight), MeasureSpec.EXACTLY);
        }
        panel.measure(widthSpec, heightSpec);
        // Takes the sizes in the parent's specs as its own, whatever their modes.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View main = getChildAt(0);
        main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        View panel = getChildAt(1);
        // Uses the same panelTop as setPanelState, so the immediate offset and the next layout
        // agree on the position.
        int panelTop = panelTop(panel.getMeasuredHeight());
        panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // The pressed state of children shows at once instead of after the scroll delay.
        return false;
    }
}
