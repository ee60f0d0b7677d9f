/*
 * The view sets its own horizontal LinearLayoutManager and snap helper when it is built, so
 * callers only supply an adapter. An adapter extending MetalAdapter fixes each page's width and
 * margins whenever the page is bound, and MetalViewHolder is the base its holders share. Sizes are
 * computed once from the DisplayMetrics given to the adapter, so later width changes do not resize
 * the pages.
 */
package com.dalverix.studybuddy.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * A horizontal list that settles on one page at a time. Its adapter sizes each page from the
 * screen width so the neighbouring pages peek in at the sides.
 */
public class MetalRecyclerViewPager extends RecyclerView {

    public MetalRecyclerViewPager(Context context) {
        this(context, null);
    }

    public MetalRecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MetalRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        // All three constructors lead here, so a view inflated from XML gets the same layout
        // manager and snapping.
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper settles every drag or fling with one page centred.
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    /**
     * Sizes each page: a single page fills the width, otherwise a page takes 80% of it with the
     * rest shared as margins, so the next and previous pages show at the edges.
     */
    public abstract static class MetalAdapter<VH extends MetalViewHolder> extends RecyclerView.Adapter<VH> {
        private final int itemWidth;
        private final int itemMargin;

        public MetalAdapter(@NonNull DisplayMetrics metrics, boolean singleItem) {
            if (singleItem) {
                itemWidth = metrics.widthPixels;
                itemMargin = 0;
            } else {
                // Example: a 1080-pixel screen gives 864-pixel pages and a margin of (1080 - 864)
                // / 4 = 54.
                itemWidth = (int) (metrics.widthPixels * 0.8f);
                itemMargin = (metrics.widthPixels - itemWidth) / 4;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // The cast needs margin layout params, which RecyclerView's own layout params provide.
            // A subclass overriding this method must call it to keep the sizing.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params.width = itemWidth;
            // The first and last pages get a double outer margin so they can be centred.
            params.leftMargin = position == 0 ? itemMargin * 2 : itemMargin;
            // Margins depend on getItemCount at bind time, so a page bound as last keeps its
            // double right margin until it is bound again. At 1080 pixels the first page has 108
            // on its left, which puts its centre at 108 + 432 = 540, the middle of the screen.
            params.rightMargin = position == getItemCount() - 1 ? itemMargin * 2 : itemMargin;
            holder.itemView.setLayoutParams(params);
        }
    }

    public abstract static class MetalViewHolder extends RecyclerView.ViewHolder {
        public MetalViewHolder(View itemView) {
            super(itemView);
        }
    }
}
