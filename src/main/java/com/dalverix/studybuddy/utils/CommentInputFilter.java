/*
 * Rebuilds only the inserted range without the dropped characters and leaves the text already in
 * the field alone.
 */
package com.dalverix.studybuddy.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps comment and discussion text to plain characters: emoji and other symbol characters are
 * dropped as they are typed or pasted.
 */
public class CommentInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            int type = Character.getType(c);
            // A character outside the Basic Multilingual Plane arrives as two surrogate chars and
            // both are dropped, so "hi" followed by an emoji becomes "hi". OTHER_SYMBOL catches
            // symbols stored in a single char.
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                changed = true;
            } else {
                kept.append(c);
            }
        }
        // null keeps the input as typed.
        return changed ? kept.toString() : null;
    }
}
