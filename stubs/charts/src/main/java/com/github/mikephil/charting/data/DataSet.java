/*
 * Stand-in for the MPAndroidChart 2.1.6 API, which the build cannot fetch. Written from the app's calls
 * only: a chart is a plain View that keeps the data, labels and colours it is given, and draws nothing.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** A labelled series of entries and the colours to show them in. */
public class DataSet<E extends Entry> {

    private final List<E> yVals;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();

    public DataSet(List<E> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<E> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    /** One colour for every entry. */
    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public List<Integer> getColors() {
        return colors;
    }
}
