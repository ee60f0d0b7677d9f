/*
 * Keeps a self-repeating runnable on the main thread from creation until destruction. Each run
 * builds and sends one broadcast limited to this app, then schedules the next run a second later.
 * The elapsed count comes from startTime and SystemClock.elapsedRealtime, so it keeps counting
 * through device sleep and ignores changes to the wall clock.
 */
package com.dalverix.studybuddy.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the evaluator's session time while it runs. Every second it broadcasts
 * BROADCAST_ACTION with "counter" (time since the service started, HH:mm:ss) and "time" (the
 * current date and time), which the evaluator screens show in their toolbar.
 */
public class BroadcastService extends Service {

    public static final String BROADCAST_ACTION = "com.websmithing.broadcasttest.displayevent";
    /**
     * A main-looper handler, so every tick and broadcast runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;

    private final Runnable sendUpdates = new Runnable() {
        @Override
        public void run() {
            displayCounter();
            // Posting itself again keeps the loop alive until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once, so starting the running service again does not restart the count.
        startTime = SystemClock.elapsedRealtime();
        handler.post(sendUpdates);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service it is not recreated, so the count ends there.
        return START_NOT_STICKY;
    }

    private void displayCounter() {
        // Whole seconds, truncated; 3725 seconds gives 01:02:05 below. Hours do not wrap, so 100
        // hours shows as 100:00:00.
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        // setPackage keeps the broadcast inside this app.
        Intent intent = new Intent(BROADCAST_ACTION).setPackage(getPackageName());
        intent.putExtra("counter", String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
        intent.putExtra("time", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendUpdates);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started; binding is not supported.
        return null;
    }
}
