/*
 * Estimates how far a scrollable view sits from its top edge when sliding up, or from its bottom
 * edge otherwise, for ScrollView, ListView and RecyclerView. Null views, other view types,
 * adapter-less lists and lists with no attached children all yield 0.
 */
package com.obnovo.views.slider;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollableViewHelper {
    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {

        if (scrollableView == null) {
            return 0;
        } else if (scrollableView instanceof ScrollView) {
            if (isSlidingUp) {
                return scrollableView.getScrollY();
            } else {
                ScrollView sv = ((ScrollView) scrollableView);
                View child = sv.getChildAt(0);
                // Remaining scroll below the viewport: content 2000 tall, viewport 800, scrollY
                // 500 gives 2000 - (800 + 500) = 700.
                return child.getBottom() - (sv.getHeight() + sv.getScrollY());
            }
        } else if (scrollableView instanceof ListView && ((ListView)scrollableView).getChildCount() > 0) {
            ListView lv = ((ListView)scrollableView);
            if(lv.getAdapter()==null)
                return 0;
            if (isSlidingUp) {
                View firstChild = lv.getChildAt(0);
                // Assumes every row matches the first visible row's height: position 3, height
                // 100, top -20 gives 3*100 + 20 = 320.
                return lv.getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop();
            } else {
                View lastChild = lv.getChildAt(lv.getChildCount() - 1);
                // Unseen rows below the last visible one count at its height, plus the part of it
                // that extends past the list's bottom.
                return (lv.getAdapter().getCount() - lv.getLastVisiblePosition() - 1) * lastChild.getHeight() + lastChild.getBottom() - lv.getBottom();
            }
        } else if (scrollableView instanceof RecyclerView && ((RecyclerView)scrollableView).getChildCount() > 0) {
            RecyclerView rv = ((RecyclerView)scrollableView);
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            if(rv.getAdapter()==null)
                return 0;
            if (isSlidingUp) {
                View firstChild = rv.getChildAt(0);
                // Decorated sizes include item decorations, so spacing between items is counted in
                // the estimate.
                return rv.getChildLayoutPosition(firstChild) * layoutManager.getDecoratedMeasuredHeight(firstChild) - layoutManager.getDecoratedTop(firstChild);
            } else {
                View lastChild = rv.getChildAt(rv.getChildCount() - 1);
                return (rv.getAdapter().getItemCount() - rv.getChildLayoutPosition(lastChild) - 1) * layoutManager.getDecoratedMeasuredHeight(lastChild) + layoutManager.getDecoratedBottom(lastChild) - rv.getBottom();
            }
        }

        return 0;
    }
}
