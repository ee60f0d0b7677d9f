/*
 * Stand-in for the MPAndroidChart 2.1.6 API, which the build cannot fetch. Written from the app's calls
 * only: a chart is a plain View that keeps the data, labels and colours it is given, and draws nothing.
 */
package com.github.mikephil.charting.components;

/** The legend's drawing settings: the stand-in draws no legend, so these have no effect. */
public class Legend {

    public enum LegendPosition { ABOVE_CHART_RIGHT }

    public enum LegendForm { SQUARE }

    public void setPosition(LegendPosition position) {
    }

    public void setForm(LegendForm form) {
    }

    public void setFormSize(float size) {
    }

    public void setTextSize(float size) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setWordWrapEnabled(boolean enabled) {
    }
}
