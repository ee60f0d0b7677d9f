/*
 * Stand-in for the Firebase Analytics service (com.google.firebase:firebase-analytics), written
 * from the app's callers. It records nothing remote.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Nothing is sent.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
