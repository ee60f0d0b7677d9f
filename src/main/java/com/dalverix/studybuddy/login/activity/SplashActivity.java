/*
 * Shows the splash layout and asks for the phone-state permission. Once it is granted, it opens
 * IntroductionActivity after a 3.8 second delay and finishes. The delayed start is posted on a
 * Handler owned by the activity, and onDestroy clears that handler, so leaving the splash early
 * cancels the pending launch. If the permission is denied, nothing is scheduled and the splash
 * stays on screen.
 */
package com.dalverix.studybuddy.login.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Window;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;

public class SplashActivity extends BaseActivity
{
    private final Handler handler = new Handler();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA window surface once the window is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }


    @Override
    protected void initViews()
    {
        setScreenNameRes(R.string.ga_splash);

        requestPermissions(
                new String[]{android.Manifest.permission.READ_PHONE_STATE},
                new PermissionCallback() {
                    @SuppressWarnings({"MissingPermission"})
                    @Override
                    public void onGranted() {
                        // Waits 3800 ms before starting the introduction and finishing this
                        // activity.
                        handler.postDelayed(() -> openIntroduction(), 3800);
                    }

                    private void openIntroduction() {
                        startActivity(new Intent(SplashActivity.this, IntroductionActivity.class));
                        finish();
                    }

                    @Override
                    public void onDenied() {

                    }
                });
    }



    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, including the delayed launch, so no
        // activity starts after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.splash;
    }

    @Override
    protected void setupListeners() {

    }


    @Override
    protected void setupData() {

    }

    @Override
    protected void setupToolbar() {

    }
}
