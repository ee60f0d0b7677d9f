/*
 * Application subclass whose onCreate publishes the instance through a static field, sets
 * Calligraphy's default font and initializes the Universal Image Loader with memory and disk
 * caching. The analytics instance and the Volley request queue are created lazily on first use and
 * then kept, so every caller shares the same ones. getInstance returns null until onCreate has
 * run.
 */
package com.dalverix.studybuddy;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application. Holds the one Volley queue behind ApiClient, the analytics instance, the
 * image loader shared by the screens and adapters, and sets the default font that
 * BaseActivity's Calligraphy wrapper applies.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;
    private FirebaseAnalytics firebaseAnalytics;

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate; until then getInstance returns null.
        instance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/MuktaVaani-Medium.ttf")
                .build());
        initialize();
    }

    /**
     * Sets up the image loader once; later calls do nothing.
     */
    public void initialize() {
        // ImageLoader is a process-wide singleton, so the isInited check keeps a second call from
        // configuring it again.
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(options)
                    .build());
        }
    }

    public ImageLoader getImageLoader() {
        // Makes sure the shared loader is configured before it is handed out.
        initialize();
        return ImageLoader.getInstance();
    }

    public synchronized FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the application context so the queue is tied to the process rather than to
            // any one screen.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
