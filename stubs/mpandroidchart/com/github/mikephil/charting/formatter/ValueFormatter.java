// Stand-in for MPAndroidChart's ValueFormatter: turns a value into a label. LineChart asks
// getAxisLabel for the X axis labels; by default a value shows as its number.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public class ValueFormatter {
    public String getFormattedValue(float value) {
        return new DecimalFormat("0.#").format(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
