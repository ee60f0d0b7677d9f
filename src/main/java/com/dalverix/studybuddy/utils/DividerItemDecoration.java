/*
 * Only fixes the orientation to VERTICAL; the divider drawing and spacing are the support
 * library's own.
 */
package com.dalverix.studybuddy.utils;

import android.content.Context;

/**
 * The support library's list divider for vertical lists, made from a context alone.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
