// Stand-in for MPAndroidChart's ChartTouchListener, here only the holder of the gesture names
// OnChartGestureListener receives (just the one the app compares with).
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    public enum ChartGesture { SINGLE_TAP }
}
