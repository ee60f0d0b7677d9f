/*
 * Horizontal ProgressBar that draws its text twice after the bar itself, each time clipped to one
 * side of the fill edge, so the text changes colour exactly where the fill ends.
 */
package com.dalverix.studybuddy.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with a line of text across it. The text is dark over the empty part
 * and white over the filled part.
 */
public class InvertedTextProgressbar extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public InvertedTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // Text size is 12sp converted to pixels for the current display.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = (getWidth() - textPaint.measureText(text)) / 2f;
        // Centres the text vertically: ascent is negative, so with height 40, ascent -11 and
        // descent 3 the baseline is 20 + 4 = 24.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        // Fill edge in pixels, multiplied before dividing to keep integer precision: width 200 at
        // progress 30 of 100 gives 60, and max 0 gives 0 instead of a division by zero.
        int filled = getMax() == 0 ? 0 : getWidth() * getProgress() / getMax();

        canvas.save();
        canvas.clipRect(filled, 0, getWidth(), getHeight());
        textPaint.setColor(Color.DKGRAY);
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();

        canvas.save();
        canvas.clipRect(0, 0, filled, getHeight());
        textPaint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();
    }
}
