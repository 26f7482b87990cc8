// Stand-in for MPAndroidChart's AxisBase: what XAxis and YAxis share. LineChart uses the value
// formatter for the axis labels and the axis minimum for the scale; the line and grid settings
// are kept only.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter = new ValueFormatter();
    private boolean drawAxisLine = true, drawGridLines = true, granularityEnabled;
    private float axisMinimum = Float.NaN;

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter == null ? new ValueFormatter() : formatter; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setDrawAxisLine(boolean draw) { drawAxisLine = draw; }

    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }

    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    /** NaN when not set: the data's minimum is used. */
    public float getAxisMinimum() { return axisMinimum; }
}
