/*
 * Stand-in for the MPAndroidChart 2.1.6 API, which the build cannot fetch. Written from the app's calls
 * only: a chart is a plain View that keeps the data, labels and colours it is given, and draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/** Base of the chart views: keeps the data, description, legend, highlights and listener. */
public abstract class Chart<T extends ChartData<?>> extends View {

    private final Legend legend = new Legend();
    private T data;
    private String description = "";
    private OnChartValueSelectedListener listener;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Nothing is drawn, so there is no highlight to show or clear. */
    public void highlightValues(Highlight[] highs) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return listener;
    }

    /** Drawing settings: the stand-in draws nothing, so these have no effect. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** There is no drawing to animate; the view is only redrawn. */
    public void animateY(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }
}
