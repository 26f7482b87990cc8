// Stand-in for MPAndroidChart's LineChart: a View that keeps its LineData and draws it plainly:
// each data set as a line in its colour, scaled to the view by the Y axis it depends on, with the
// legend along the top, the X labels from the X axis's value formatter along the bottom, and the
// description in the lower right corner. A tap selects the nearest point. There is no zoom, drag
// or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws straight onto the Canvas in onDraw, recomputing the plot area and data ranges through
 * bounds() on every draw and every tap, with px and py turning data values into pixels. Unlike
 * MPAndroidChart, no Y axis labels, axis lines or grid lines are drawn, whatever the axis settings
 * say.
 */
public class LineChart extends View {
    private static final int X_LABELS = 4;
    private LineData data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] highlighted;
    private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom;
    private boolean drawBorders, drawGridBackground = true;
    private int maxVisibleValueCount = 100;
    private boolean touching;
    // the plot area and the data's ranges (Y per axis dependency), set by bounds()
    private final RectF area = new RectF();
    private float xMin, xMax;
    private final float[] yMin = new float[2], yMax = new float[2];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueFormatter valueFormatter = new ValueFormatter();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
    }

    public LineData getData() { return data; }

    public void setDescription(Description description) { this.description = description; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectionListener = listener; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    /** Values are written beside the points while the data has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) { maxVisibleValueCount = count; }

    public void setDrawBorders(boolean draw) { drawBorders = draw; }

    public void setDrawGridBackground(boolean draw) { drawGridBackground = draw; }

    /** No animation: the chart is drawn at once. */
    public void animateX(int durationMillis) { invalidate(); }

    /** Drops the selection and an unfinished touch. */
    public void resetTracking() {
        highlighted = null;
        touching = false;
    }

    /** Null clears the selection. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    public Highlight[] getHighlighted() { return highlighted; }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    /** The plot area and the data's ranges; false without data. */
    private boolean bounds() {
        float top = dp(8) + (legend.isEnabled() ? dp(legend.getYOffset() + legend.getTextSize() + 4) : 0);
        float bottom = getHeight() - dp(8) - (xAxis.isEnabled() ? dp(xAxis.getTextSize() + 6) : 0);
        area.set(dp(8), top, getWidth() - dp(8), bottom);
        if (data == null || data.getEntryCount() == 0) return false;
        xMin = yMin[0] = yMin[1] = Float.MAX_VALUE;
        xMax = yMax[0] = yMax[1] = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            int a = set.getAxisDependency().ordinal();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin[a] = Math.min(yMin[a], e.getY());
                yMax[a] = Math.max(yMax[a], e.getY());
            }
        }
        YAxis[] axes = {axisLeft, axisRight};
        for (int a = 0; a < 2; a++) {
            // The Y range is the data's exact extent, or the set axis minimum, with no extra space
            // above or below, whereas MPAndroidChart pads each Y axis by 10% by default.
            if (!Float.isNaN(axes[a].getAxisMinimum())) yMin[a] = axes[a].getAxisMinimum();
            if (yMax[a] <= yMin[a]) yMax[a] = yMin[a] + 1;
        }
        if (xMax <= xMin) xMax = xMin + 1;
        return true;
    }

    private float px(float x) { return area.left + (x - xMin) / (xMax - xMin) * area.width(); }

    private float py(float y, YAxis.AxisDependency dependency) {
        int a = dependency.ordinal();
        return area.bottom - (y - yMin[a]) / (yMax[a] - yMin[a]) * area.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean hasData = bounds();
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(area, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(area, paint);
        }
        if (!hasData) return;
        boolean drawValues = data.getEntryCount() < maxVisibleValueCount;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (ILineDataSet set : data.getDataSets()) {
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setColor(set.getColor());
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(dp(set.getLineWidth()));
            Path path = new Path();
            text.setColor(data.getValueTextColor());
            text.setTextSize(dp(data.getValueTextSize()));
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX()), y = py(e.getY(), set.getAxisDependency());
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getColor());
                    canvas.drawCircle(x, y, dp(3), paint);
                }
                if (drawValues) canvas.drawText(valueFormatter.getFormattedValue(e.getY()), x, y - dp(4), text);
            }
            canvas.drawPath(path, line);
        }
        if (highlighted != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            for (Highlight h : highlighted) {
                if (h.getDataSetIndex() >= data.getDataSetCount()) continue;
                YAxis.AxisDependency dep = data.getDataSetByIndex(h.getDataSetIndex()).getAxisDependency();
                // The selection is marked by a circle, while MPAndroidChart's LineChart draws
                // highlight lines through the point instead.
                canvas.drawCircle(px(h.getX()), py(h.getY(), dep), dp(6), paint);
            }
        }
        if (xAxis.isEnabled()) {
            text.setColor(xAxis.getTextColor());
            text.setTextSize(dp(xAxis.getTextSize()));
            float y = area.bottom + dp(xAxis.getTextSize() + 2);
            // There are always four labels evenly spread from the lowest to the highest X, and the
            // axis granularity is kept but ignored here, while MPAndroidChart places labels by
            // label count and granularity.
            for (int i = 0; i < X_LABELS; i++) {
                float value = xMin + (xMax - xMin) * i / (X_LABELS - 1);
                text.setTextAlign(i == 0 ? Paint.Align.LEFT : i == X_LABELS - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), px(value), y);
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(value, xAxis), px(value), y, text);
                canvas.restore();
            }
        }
        text.setTextAlign(Paint.Align.LEFT);
        if (legend.isEnabled()) {
            text.setColor(legend.getTextColor());
            text.setTextSize(dp(legend.getTextSize()));
            float x = dp(8), y = dp(8 + legend.getYOffset() + legend.getTextSize()), r = dp(legend.getTextSize()) / 2;
            for (ILineDataSet set : data.getDataSets()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                // A circle is drawn whatever form was set on the legend, while MPAndroidChart
                // draws the chosen form.
                canvas.drawCircle(x + r, y - r * 0.7f, r, paint);
                String label = set.getLabel() == null ? "" : set.getLabel().replace('\n', ' ');
                canvas.drawText(label, x + 2 * r + dp(4), y, text);
                x += 2 * r + dp(4) + text.measureText(label) + dp(legend.getXEntrySpace());
            }
        }
        if (description != null && description.isEnabled() && description.getText() != null) {
            text.setColor(description.getTextColor());
            text.setTextSize(dp(description.getTextSize()));
            text.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), area.right, area.bottom - dp(description.getYOffset()), text);
        }
    }

    /** A tap selects the point nearest to it (within 24 dp) or, away from every point, nothing. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touching = true;
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP || !touching) return true;
        touching = false;
        performClick();
        Entry nearest = null;
        int nearestSet = -1;
        // Taps only select within 24 dp of a point, a much shorter reach than MPAndroidChart's
        // default highlight distance of 500 dp.
        float best = dp(24) * dp(24);
        if (bounds()) {
            for (int s = 0; s < data.getDataSetCount(); s++) {
                ILineDataSet set = data.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float dx = px(e.getX()) - event.getX(), dy = py(e.getY(), set.getAxisDependency()) - event.getY();
                    if (dx * dx + dy * dy <= best) {
                        best = dx * dx + dy * dy;
                        nearest = e;
                        nearestSet = s;
                    }
                }
            }
        }
        if (nearest == null) {
            highlightValues(null);
            if (selectionListener != null) selectionListener.onNothingSelected();
        } else {
            Highlight h = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
            highlightValues(new Highlight[]{h});
            if (selectionListener != null) selectionListener.onValueSelected(nearest, h);
        }
        return true;
    }
}
