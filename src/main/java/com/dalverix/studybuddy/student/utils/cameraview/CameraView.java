/*
 * Keeps the back camera and a SurfaceView preview in step. startPreview opens the camera on first
 * use, rotates the preview and sets the flash, then attaches the holder once the surface exists.
 * The surface callbacks track surfaceReady, and previewWanted lets surfaceCreated restart a
 * preview that was asked for before the surface was ready. Taps become camera focus areas, and
 * flash and exposure are written through Camera.Parameters. Pictures, focus points and focus
 * results go to the CaptureCallback, and release frees the camera, after which startPreview opens
 * it again.
 */
package com.dalverix.studybuddy.student.utils.cameraview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dalverix.studybuddy.student.utils.cameraview.options.Flash;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Live preview of the back camera (the platform android.hardware.Camera API). It takes pictures,
 * focuses where the preview is tapped, and cycles the flash. Results go to a CaptureCallback.
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Receives the camera's results; each method does nothing unless overridden.
     */
    public static class CaptureCallback {

        /** The JPEG bytes of a picture taken with takePicture. */
        public void onPictureTaken(byte[] data) {
        }

        /** The preview was tapped at this point and focusing there has started. */
        public void onFocusPoint(PointF point) {
        }

        /** Focusing at the tapped point has ended. */
        public void onAutoFocus(boolean success, PointF point) {
        }
    }

    /**
     * Null until startPreview succeeds and again after release; every public method checks it
     * first.
     */
    private Camera camera;
    private CaptureCallback captureCallback = new CaptureCallback();
    private Flash flash = Flash.DEFAULT;
    private boolean surfaceReady;
    /**
     * Set by startPreview and cleared by stopPreview; surfaceCreated reads it.
     */
    private boolean previewWanted;
    /**
     * Degrees the preview is turned, kept for mapping taps onto sensor axes.
     */
    private int previewRotation;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCaptureCallback(CaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    /** Opens the camera if needed and shows its preview once the surface is there. */
    public void startPreview() {
        previewWanted = true;
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                // No camera, or no permission yet: the view stays blank.
                return;
            }
            // Camera.open() returns null when the device has no back camera.
            if (camera == null) return;
            // Rotation and flash are applied only when the camera is opened, so a screen rotated
            // afterwards keeps the old angle until release and a new start.
            previewRotation = displayOrientation();
            camera.setDisplayOrientation(previewRotation);
            applyFlash();
        }
        // Without a surface the preview waits; surfaceCreated calls this method again because
        // previewWanted is now true.
        if (surfaceReady) {
            try {
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPreview() {
        previewWanted = false;
        if (camera != null) camera.stopPreview();
    }

    public void release() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void takePicture() {
        if (camera == null) return;
        camera.takePicture(null, null, (data, cam) -> {
            captureCallback.onPictureTaken(data);
            // The preview stops after a capture; it goes on for the next picture.
            cam.startPreview();
        });
    }

    /** Steps the flash OFF, ON, AUTO and back to OFF, and returns the new mode. */
    public Flash toggleFlash() {
        switch (flash) {
            case OFF:
                flash = Flash.ON;
                break;
            case ON:
                flash = Flash.AUTO;
                break;
            // Any mode other than OFF and ON, including the starting one, goes to OFF.
            default:
                flash = Flash.OFF;
                break;
        }
        applyFlash();
        return flash;
    }

    /** Sets exposure from a 0..100 scale, 50 being no correction. */
    public void setExposureCorrection(int progress) {
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        int min = params.getMinExposureCompensation();
        int max = params.getMaxExposureCompensation();
        // Equal bounds leave no range to scale the progress over.
        if (min == max) return;
        // Example: min -12, max 12 and progress 50 give -12 + round(24 * 0.5) = 0; progress 0
        // gives -12 and 100 gives 12.
        params.setExposureCompensation(min + Math.round((max - min) * progress / 100f));
        camera.setParameters(params);
    }

    private void applyFlash() {
        if (camera == null) return;
        String mode = flash == Flash.ON ? Camera.Parameters.FLASH_MODE_ON
                : flash == Flash.AUTO ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF;
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        // A mode the camera does not list is not set, so the camera keeps its current flash mode.
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so the gesture keeps coming to this view; only the finger lift
        // acts.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        final PointF point = new PointF(event.getX(), event.getY());
        captureCallback.onFocusPoint(point);
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
                // Focus areas run from -1000 to 1000 across the sensor; the tap is turned back
                // by the display rotation to reach sensor axes.
                int vx = Math.round(point.x / getWidth() * 2000 - 1000);
                int vy = Math.round(point.y / getHeight() * 2000 - 1000);
                // Example: a tap at x 750 on a 1000-pixel-wide view gives vx = 0.75 * 2000 - 1000
                // = 500; with the preview turned 90 degrees that becomes y = -500 on the sensor,
                // and the tap's vertical offset becomes x.
                int x = previewRotation == 90 ? vy : previewRotation == 180 ? -vx : previewRotation == 270 ? -vy : vx;
                int y = previewRotation == 90 ? -vx : previewRotation == 180 ? -vy : previewRotation == 270 ? vx : vy;
                // A 200-unit square around the point, clipped at the sensor edges, so near an edge
                // it shrinks rather than shifts.
                Rect area = new Rect(Math.max(-1000, x - 100), Math.max(-1000, y - 100),
                        Math.min(1000, x + 100), Math.min(1000, y + 100));
                params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
                camera.setParameters(params);
            }
            // Focusing runs even when the camera takes no focus areas, and the same tap point is
            // handed back with the result.
            camera.autoFocus((success, cam) -> captureCallback.onAutoFocus(success, point));
        }
        // Lets click listeners and accessibility services see the tap.
        performClick();
        return true;
    }

    /** Turns the preview and the saved picture upright for the current screen rotation. */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reads the sensor orientation of camera id 0.
        Camera.getCameraInfo(0, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90
                : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        // Example: a sensor mounted at 90 degrees gives 90 with the screen upright, 0 at
        // ROTATION_90 and (90 - 270 + 360) % 360 = 180 at ROTATION_270; adding 360 keeps the
        // result from going negative.
        int result = (info.orientation - degrees + 360) % 360;
        Camera.Parameters params = camera.getParameters();
        // The same angle goes into setRotation, so the saved JPEG is turned to match the preview.
        params.setRotation(result);
        camera.setParameters(params);
        return result;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (previewWanted) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open and previewWanted is kept, so a new surface restarts the preview.
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }
}
