/*
 * Stand-in for the MPAndroidChart 2.1.6 API, which the build cannot fetch. Written from the app's calls
 * only: a chart is a plain View that keeps the data, labels and colours it is given, and draws nothing.
 */
package com.github.mikephil.charting.components;

/**
 * The x axis's drawing settings: the stand-in draws no axis, so these have no effect. The x labels
 * themselves are kept by the chart data.
 */
public class XAxis {

    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }

    public void setLabelsToSkip(int count) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setTextSize(float size) {
    }
}
