/*
 * Stand-in for the MPAndroidChart 2.1.6 API, which the build cannot fetch. Written from the app's calls
 * only: a chart is a plain View that keeps the data, labels and colours it is given, and draws nothing.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** A series of bars. */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Drawing setting: the stand-in draws no bars, so this has no effect. */
    public void setBarSpacePercent(float percent) {
    }
}
