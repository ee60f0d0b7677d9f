/*
 * Container class holding a plain GridView subclass, an abstract list adapter and a holder that
 * keeps an int id. The adapter reads its count and items from whatever list addItems last gave it.
 * Subclasses must supply getView, where registerView can record the view made for a position.
 */
package com.dalverix.studybuddy.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of tiles with its own adapter and holder types: DNDGridView shows a DndAdapter, whose rows
 * keep a DndHolder in their tag.
 */
public class DndGridview {

    /**
     * The grid view itself; layouts name it as DndGridview$DNDGridView.
     */
    public static class DNDGridView extends GridView {

        public DNDGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * Adapter over a list of items. It shows the list it is given, so changes to that list show
     * after notifyDataSetChanged.
     */
    public abstract static class DndAdapter extends BaseAdapter {

        private final Context context;
        /**
         * Starts empty so getCount is 0 before addItems is called.
         */
        private List<?> items = new ArrayList<>();
        private final SparseArray<View> views = new SparseArray<>();

        /** layoutRes is the tile layout; subclasses inflate it in getView. */
        public DndAdapter(Context context, int layoutRes) {
            this.context = context;
        }

        public void addItems(List<?> items) {
            // Keeps the caller's list itself, not a copy, so later edits to that list change what
            // the adapter reports.
            this.items = items;
        }

        /** Keeps the tile view shown at a position. */
        public void registerView(int position, View view) {
            views.put(position, view);
        }

        public Context getContext() {
            return context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // List.get throws for a position outside 0 to getCount minus 1.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an item's id changes when items before it are added or
            // removed.
            return position;
        }
    }

    /**
     * Row holder that remembers the id it was made with.
     */
    public static class DndHolder {

        public final int id;

        public DndHolder(int id) {
            this.id = id;
        }
    }
}
