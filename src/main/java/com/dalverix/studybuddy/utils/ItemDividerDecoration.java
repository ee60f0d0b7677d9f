/*
 * Adds no behaviour of its own: it is this package's vertical DividerItemDecoration under another
 * name.
 */
package com.dalverix.studybuddy.utils;

import android.content.Context;

/**
 * A divider between the rows of a vertical list.
 */
public class ItemDividerDecoration extends DividerItemDecoration {

    public ItemDividerDecoration(Context context) {
        super(context);
    }
}
