/*
 * Stand-in for the YouTube Android Player API, which the build cannot fetch. Written from the app's
 * calls only: initialize() always succeeds, and the player plays nothing but keeps what it is told.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Why an initialization failed. The stand-in never fails, so none is ever made. */
public class YouTubeInitializationResult {

    public boolean isUserRecoverableError() {
        // Always false here, while the real result is true for errors a user can fix.
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
