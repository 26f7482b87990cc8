// Stand-in for MPAndroidChart's YAxis: LineChart has a left and a right one, and scales each data
// set by the axis it depends on.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency dependency;
    private boolean drawZeroLine;

    public YAxis(AxisDependency dependency) { this.dependency = dependency; }

    public AxisDependency getAxisDependency() { return dependency; }

    public void setDrawZeroLine(boolean draw) { drawZeroLine = draw; }
}
