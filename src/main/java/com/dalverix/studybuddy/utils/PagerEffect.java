/*
 * Attached as the pager's scroll listener, it recomputes every visible child's scale and alpha
 * from the child's position on each scroll callback. Before the first scroll the pages keep their
 * normal size.
 */
package com.dalverix.studybuddy.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The page effect of MetalRecyclerViewPager: while the list scrolls, each page shrinks and fades
 * with its distance from the centre, so the centred page stands out.
 */
public class PagerEffect extends RecyclerView.OnScrollListener {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        float centre = recyclerView.getWidth() / 2f;
        // Before layout the width is 0; returning here avoids dividing by it.
        if (centre == 0) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            // Distance is a 0-to-1 share of half the width. With a width of 1080, a child centred
            // at 810 gets 0.5, giving scale 0.925 and alpha 0.8. From a distance of 1 on, a page
            // stays at 0.85 and 0.6.
            float distance = Math.min(1f, Math.abs(centre - childCentre) / centre);
            float scale = 1f - (1f - MIN_SCALE) * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(1f - (1f - MIN_ALPHA) * distance);
        }
    }
}
