// Stand-in for MPAndroidChart's LineDataSet: the entries of one line with its label, colour,
// width, point circles and the Y axis it is scaled by.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Holds one line's entries and styling for LineChart; setLineWidth stores the width as given,
 * unlike MPAndroidChart, which caps it at 10 dp.
 */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = 0xFF8CEAFF;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override public String getLabel() { return label; }

    @Override public int getEntryCount() { return entries.size(); }

    @Override public Entry getEntryForIndex(int index) { return entries.get(index); }

    public void setColor(int color) { this.color = color; }

    @Override public int getColor() { return color; }

    public void setLineWidth(float width) { lineWidth = width; }

    @Override public float getLineWidth() { return lineWidth; }

    public void setDrawCircles(boolean draw) { drawCircles = draw; }

    @Override public boolean isDrawCirclesEnabled() { return drawCircles; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }

    @Override public YAxis.AxisDependency getAxisDependency() { return axisDependency; }
}
