/*
 * Custom view that draws a grey track arc and a yellow progress arc inside the largest centred
 * square, and turns touches into progress. Every setter stores a value and invalidates. Drawing
 * and touch handling both go through canvasStart, so rotation and start angle move the track and
 * the touch mapping together. Progress from setProgress or from touches passes through
 * updateProgress, which clamps it and notifies the listener.
 */
package com.dalverix.studybuddy.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar bent into an arc, with progress from 0 to 100. Angles are in degrees, clockwise,
 * with 0 at the top: the arc begins startAngle past arcRotation and spans sweepAngle.
 */
public class SeekArc extends View {

    public interface SeekArcListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int arcRotation;
    private int startAngle;
    private int sweepAngle = 360;
    private int progress;
    private SeekArcListener listener;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is 4dp in pixels; the same width serves as the inset in onDraw.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.YELLOW);
    }

    public void setArcRotation(int arcRotation) {
        this.arcRotation = arcRotation;
        invalidate();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void setRoundedEdges(boolean rounded) {
        Paint.Cap cap = rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        trackPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
        invalidate();
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setOnSeekArcChangeListener(SeekArcListener listener) {
        this.listener = listener;
    }

    private void updateProgress(int value, boolean fromUser) {
        // Clamped to 0..100, so setProgress(150) stores 100; the listener is told on every call,
        // even when the value did not change.
        progress = Math.max(0, Math.min(MAX, value));
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
        invalidate();
    }

    /** Start of the arc in the canvas's angles (0 at three o'clock). */
    private float canvasStart() {
        // Example: rotation 180 and start 30 give canvas angle 120.
        return arcRotation + startAngle - 90;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the stroke inside the view: for 300x200 with stroke
        // 8 the square side is 200 and the oval spans 58..242 by 8..192.
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(oval, canvasStart(), sweepAngle, false, trackPaint);
        // Progress fills its share of the sweep: sweep 270 at progress 40 draws 108 degrees from
        // the same start.
        canvas.drawArc(oval, canvasStart(), sweepAngle * progress / (float) MAX, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                updateFromTouch(event.getX(), event.getY());
                // Returning true on DOWN is what makes the view receive the following MOVE and UP
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void updateFromTouch(float x, float y) {
        // With screen y pointing down, atan2 gives clockwise degrees from three o'clock in
        // -180..180, the canvas's own convention.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Java's % keeps the sign of the dividend, so adding 360 and taking % again brings the
        // offset into 0..360: with canvas start -90, a touch left of centre has angle 180 and lies
        // 270 along.
        double along = ((angle - canvasStart()) % 360 + 360) % 360;
        // Touches beyond the ends of the arc leave the progress as it is.
        if (along <= sweepAngle) {
            // With sweep 360 that touch gives round(270 * 100 / 360) = 75.
            updateProgress((int) Math.round(along * MAX / sweepAngle), true);
        }
    }
}
