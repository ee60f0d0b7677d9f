/*
 * Keeps a list of views by id and, on every page the ViewPager lays out, shifts each of those
 * views sideways in proportion to the page's scroll offset. The pager calls transformPage for each
 * visible page, and the registered views are looked up inside that page on every call, so one
 * transformer serves all pages.
 */
package com.dalverix.studybuddy.student.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Parallax for pager pages: each added view moves sideways at its own speed while its page
 * scrolls, so it drifts against the rest of the page.
 */
public class ViewPagerTransformer implements ViewPager.PageTransformer {

    /**
     * Registration order; each entry is applied to every page, and an id not present on a page is
     * skipped.
     */
    private final List<TransformedView> views = new ArrayList<>();

    public ViewPagerTransformer add(TransformedView view) {
        views.add(view);
        return this;
    }

    /**
     * position is -1..1 while a page scrolls (0 = centred, negative = leaving to the left).
     */
    @Override
    public void transformPage(View page, float position) {
        for (TransformedView transformed : views) {
            View view = page.findViewById(transformed.viewId);
            if (view == null) {
                continue;
            }
            // Pages at or past the ends of a swipe get their shift reset, so a view returns to its
            // layout place once the page settles.
            if (position <= -1f || position >= 1f) {
                view.setTranslationX(0f);
            } else {
                float factor = position < 0 ? transformed.outFactor : transformed.inFactor;
                // Example: page width 1080, position -0.5 and outFactor 2 give -0.5 * 1080 / 2 =
                // -270 pixels; outFactor 4 gives -135, so a larger divisor drifts less.
                view.setTranslationX(position * page.getWidth() / factor);
            }
        }
    }

    /**
     * A view of the page, found by id, with the divisors of the page width for its shift while
     * the page comes in (inFactor) and goes out (outFactor): the smaller the divisor, the faster
     * the view moves.
     */
    public static class TransformedView {
        final int viewId;
        final float inFactor;
        final float outFactor;

        public TransformedView(int viewId, float inFactor, float outFactor) {
            this.viewId = viewId;
            this.inFactor = inFactor;
            this.outFactor = outFactor;
        }
    }
}
