/*
 * Stand-in for com.google.android.gms.common.util.NumberUtils (play-services-basement), written
 * from the app's callers: SignUpActivity checks typed digits with isNumeric.
 */
package com.google.android.gms.common.util;

public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * True when the text is a whole number (an optional minus sign and at least one digit).
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+");
    }
}
