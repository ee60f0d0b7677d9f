/*
 * Stand-in for the MPAndroidChart 2.1.6 API, which the build cannot fetch. Written from the app's calls
 * only: a chart is a plain View that keeps the data, labels and colours it is given, and draws nothing.
 */
package com.github.mikephil.charting.animation;

/** Names of the easing curves for chart animations. */
public class Easing {

    public enum EasingOption { EaseInOutQuad }
}
