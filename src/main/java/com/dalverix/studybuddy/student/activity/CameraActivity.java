/*
 * Captures a series of photos, saves each one as a JPEG in the directory given by the "path"
 * extra, and then hands the saved paths to ImagePreviewActivity. A shutter press runs takePicture,
 * whose raw bytes go through ImageProcessor. The processed bitmap then updates the thumbnail and
 * counter and is written on its own thread. A shared atomic counter of unfinished saves makes
 * openPreview wait until every write is done. Tapping to focus shows an exposure arc at the touch
 * point, and a delayed runnable hides it after 5 seconds.
 */
package com.dalverix.studybuddy.student.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.SeekArc;
import com.dalverix.studybuddy.student.utils.cameraview.CameraView;
import com.dalverix.studybuddy.student.utils.cameraview.processing.ImageProcessor;
import com.dalverix.studybuddy.utils.AppUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraActivity extends BaseActivity {

    /**
     * Posted on handler with a 5000 ms delay. It routes the hide through runOnUiThread because it
     * changes view visibility.
     */
    private final Runnable hideArcRunnable = new Runnable() {

        private void hideArc() {
            seekArc.setVisibility(View.GONE);
        }

        @Override
        public void run() {
            runOnUiThread(this::hideArc);
        }
    };
    /**
     * Holds the number of saves that have started but not yet ended. It goes up on the UI thread
     * and down on save threads, which is why it is atomic.
     */
    private final AtomicInteger pendingSaves = new AtomicInteger();
    private CameraView cameraView;
    private TextView countText;
    private ImageView imageView;
    private int count = 0;
    /**
     * Save threads append to this list while holding its own lock. Only files that exist and are
     * non-empty are added.
     */
    private ArrayList<String> capturedPaths;
    /**
     * Replaced by the "path" extra when the intent carries one.
     */
    private String outputDir = "";
    /**
     * Set just before takePicture and cleared when the picture bytes arrive. While it is set,
     * capturePhoto and toggleFlash do nothing.
     */
    private boolean capturing;
    private Handler handler;
    private SeekArc seekArc;

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_camera_screen);
        capturedPaths = new ArrayList<>();
        handler = new Handler();
        // A device without a camera only gets a message; the screen still continues its setup.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            showMessageRes(R.string.no_camera_on_this_device);
        }

        if (getIntent().hasExtra("path")) {
            outputDir = getIntent().getStringExtra("path");
        }
    }

    @Override
    public void setupListeners() {
        countText = findViewById(R.id.txtCount);
        cameraView = findViewById(R.id.camera);
        imageView = findViewById(R.id.img);
        seekArc = findViewById(R.id.seekArc);
        seekArc.setArcRotation(295);
        seekArc.setStartAngle(45);
        seekArc.setSweepAngle(220);
        seekArc.setRoundedEdges(true);
        seekArc.post(this::hideSeekArc);
    }

    private void hideSeekArc() {
        // hide initially
        seekArc.setX(1);
        seekArc.setY(1);
        seekArc.setVisibility(View.GONE);
    }

    @Override
    public void setupData() {
        countText.setText("");
        countText.setVisibility(View.GONE);
        requestPermission(Manifest.permission.CAMERA,
                new PermissionCallback() {
                    @Override
                    public void onDenied() {
                        showMessage(getString(R.string.allow_camera));
                    }

                    @Override
                    public void onGranted() {
                    }
                }
        );
    }

    @Override
    public void setupToolbar() {

        // Despite its name, this method wires the thumbnail, exposure arc and capture callbacks.
        // It depends on the views bound in setupListeners.
        imageView.setOnClickListener(this::openPreview);

        seekArc.setOnSeekArcChangeListener(new SeekArc.SeekArcListener() {

            @Override
            public void onProgressChanged(SeekArc mSeekArc, int progress, boolean fromUser) {
                // Removing the pending hide before reposting it restarts the 5 s timer. For
                // example, a change made 3 s in moves the hide to 8 s.
                handler.removeCallbacks(hideArcRunnable);
                handler.postDelayed(hideArcRunnable, 5000);
                // Arc progress is passed directly as the exposure correction, and a new focus
                // point resets it to 50.
                cameraView.setExposureCorrection(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekArc mSeekArc) {
                handler.removeCallbacks(hideArcRunnable);
                handler.postDelayed(hideArcRunnable, 5000);
            }

            @Override
            public void onStopTrackingTouch(SeekArc mSeekArc) {
            }
        });

        cameraView.setCaptureCallback(new CameraView.CaptureCallback() {

            @Override
            public void onPictureTaken(byte[] data) {
                super.onPictureTaken(data);
                // This is cleared when the raw bytes arrive, before processing finishes, so a new
                // capture can begin while the previous picture is still being processed and saved.
                capturing = false;
                ImageProcessor.process(data, compressedBitmap -> onImageProcessed(compressedBitmap));
            }

            // This touches views, so ImageProcessor must deliver it on the UI thread. The save
            // starts first, so pendingSaves already counts it before the counter on screen
            // changes.
            private void onImageProcessed(Bitmap compressedBitmap) {
                saveInBackground(compressedBitmap);
                // The thumbnail is forced to 100x100 pixels whatever the source aspect ratio.
                Bitmap bitmap = Bitmap.createScaledBitmap(compressedBitmap, 100, 100, true);
                imageView.setImageBitmap(bitmap);
                count++;
                countText.setText(count + "");
                countText.setVisibility(View.VISIBLE);
                // RESULT_OK is set once at least one picture has been processed.
                setResult(RESULT_OK);
            }

            @Override
            public void onFocusPoint(PointF pointF) {
                super.onFocusPoint(pointF);
                // Centres the arc on the touch point. A touch at (400, 300) with a 200x200 arc
                // puts its top-left corner at (300, 200).
                seekArc.setX(pointF.x - seekArc.getWidth() / 2);
                seekArc.setY(pointF.y - seekArc.getHeight() / 2);
                seekArc.setProgress(50);
                seekArc.setVisibility(View.VISIBLE);
                seekArc.invalidate();
                handler.postDelayed(hideArcRunnable, 5000);
            }

            @Override
            public void onAutoFocus(boolean success, PointF pointF) {
                super.onAutoFocus(success, pointF);
            }
        });
    }

    /**
     * Does nothing without internet. While any save is still pending it only shows a wait message;
     * otherwise it passes the saved paths on and finishes this screen.
     */
    private void openPreview(View view) {
        if (!AppUtility.ensureInternet(this)) {
            return;
        }

        if (pendingSaves.get() > 0) {
            showMessageRes(R.string.please_wait);
        } else {
            startActivity(new Intent(this, ImagePreviewActivity.class).putExtra("array", capturedPaths));
            finish();
        }
    }

    private void saveInBackground(final Bitmap bitmap) {
        // The counter is raised on the calling thread before the worker starts, so openPreview
        // sees the save as pending right away.
        pendingSaves.incrementAndGet();
        new Thread(() -> saveBitmapToFile(bitmap)).start();
    }

    private void saveBitmapToFile(Bitmap data) {
        // The file is named from the current time in milliseconds and placed in outputDir.
        File file = new File(outputDir, System.currentTimeMillis() + ".jpg");
        String path = file.getAbsolutePath();

        if (data != null) {
            AppUtility.saveBitmapAsJpeg(path, data);

            // A failed or empty write leaves the file out of capturedPaths, but it still counts as
            // finished below.
            if (new File(path).exists() && new File(path).length() != 0) {
                synchronized (capturedPaths) {
                    capturedPaths.add(path);
                }
            }

            // Counted down only when a bitmap was given; a null bitmap leaves the count as it is.
            pendingSaves.decrementAndGet();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview starts on each resume and stops on each pause; the camera itself is released
        // only in onDestroy.
        cameraView.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stopPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.release();
        // Dropping the pending hide keeps it from running against the arc after the screen is
        // destroyed.
        handler.removeCallbacks(hideArcRunnable);
    }

    /**
     * Takes one picture at a time. The call is ignored without internet or while an earlier
     * capture is still waiting for its bytes.
     */
    public void capturePhoto(View view) {
        if (!AppUtility.ensureInternet(this)) {
            return;
        }

        if (capturing) {
            return;
        }

        capturing = true;
        showMessage(getString(R.string.capture_picture));
        cameraView.takePicture();
    }

    public void toggleFlash(View view) {
        if (!AppUtility.ensureInternet(this)) {
            return;
        }

        if (capturing) {
            return;
        }

        // toggleFlash returns the new mode. The clicked view must be an ImageView, because its
        // icon is swapped to match that mode.
        switch (cameraView.toggleFlash()) {
            case ON:
                showMessage(getString(R.string.flash_on));
                ((ImageView) view).setImageResource(R.mipmap.flash);
                break;
            case OFF:
                showMessage(getString(R.string.flash_off));
                ((ImageView) view).setImageResource(R.mipmap.flashoff);
                break;
            case AUTO:
                showMessage(getString(R.string.flash_out));
                ((ImageView) view).setImageResource(R.mipmap.flashauto);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_camera;
    }
}
