/*
 * Thin subclass of the hdodenhof CircleImageView that gives the view a name in the app's own
 * package, offering only the XML-inflation constructor.
 */
package com.dalverix.studybuddy.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image view of the app's layouts; the drawing comes from the served circleimageview library.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
