/*
 * A thin static wrapper over Android's debug log level.
 */
package com.dalverix.studybuddy.utils;

import android.util.Log;

/**
 * Debug logging for the app's own messages.
 */
public class LogUtils {

    public static void log(String tag, String message) {
        // Concatenating with an empty string turns a null message into the text "null".
        Log.d(tag, "" + message);
    }
}
