/*
 * Turns chart values, read as Unix time in seconds, into "day month hour:minute" labels in the
 * device's default locale and time zone; axis labels use the same format on every axis and for
 * every value.
 */
package ru.dordavex.popups;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DayAxisValueFormatter extends ValueFormatter
{
	SimpleDateFormat _sdf;
	public DayAxisValueFormatter() {
        super();
		_sdf = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
    }

    @Override
    public String getFormattedValue(float value) {
        // The float is cut to whole seconds before scaling, so 90.7 becomes 90 s, i.e. 90000 ms.
        return _sdf.format(new Date((long)value*1000));
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        return (axis instanceof XAxis) ?
                _sdf.format(new Date((long)value*1000)) :
                (value>0 ? // не-X оси
                        _sdf.format(new Date((long)value*1000)) :
                        _sdf.format(new Date((long)value*1000))
                );
    }
}
