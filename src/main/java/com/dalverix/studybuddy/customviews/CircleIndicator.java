/*
 * Thin subclass of the relex CircleIndicator that offers only the constructor used when inflating
 * from XML.
 */
package com.dalverix.studybuddy.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Page dots under a ViewPager; the view is the served circleindicator library's.
 */
public class CircleIndicator extends me.relex.circleindicator.CircleIndicator {

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
