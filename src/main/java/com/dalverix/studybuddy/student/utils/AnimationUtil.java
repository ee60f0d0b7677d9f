/*
 * Builds horizontal slide animations for fragment transitions from a style number, an enter flag
 * and a duration.
 */
package com.dalverix.studybuddy.student.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Fragment transition animations chosen by style number.
 */
public class AnimationUtil {

    /**
     * Forward: the new screen slides in from the right and the old one out to the left.
     */
    public static final int FORWARD = 3;
    /**
     * Back: the new screen slides in from the left and the old one out to the right.
     */
    public static final int BACK = 4;

    /**
     * Returns the slide for the style and direction, lasting duration ms, or null (no animation)
     * for any other style, such as 0.
     */
    public static Animation create(int style, boolean enter, long duration) {
        float from;
        float to;
        switch (style) {
            case FORWARD:
                from = enter ? 1f : 0f;
                to = enter ? 0f : -1f;
                break;
            case BACK:
                from = enter ? -1f : 0f;
                to = enter ? 0f : 1f;
                break;
            default:
                return null;
        }
        // RELATIVE_TO_SELF makes the values fractions of the view's own width: FORWARD entering
        // runs from 1, one width to the right, to 0, its resting place. Vertical movement is
        // always 0.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        // Duration is in milliseconds, the unit Animation.setDuration uses.
        animation.setDuration(duration);
        return animation;
    }
}
