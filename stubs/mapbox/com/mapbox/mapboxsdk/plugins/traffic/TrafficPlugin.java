// Stand-in for the Mapbox traffic plugin: the traffic layer over the map. The real one draws
// Mapbox's live traffic data along the roads; the stand-in map has no roads, so while visible it
// draws three plain lines over the map in the congestion colours (low, moderate, heavy).
package com.mapbox.mapboxsdk.plugins.traffic;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public final class TrafficPlugin {
    private final MapView mapView;
    private boolean visible;

    public TrafficPlugin(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.mapView = mapView;
        mapView.getOverlay().add(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                if (!visible) return;
                float w = mapView.getWidth(), h = mapView.getHeight();
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStrokeWidth(5 * mapView.getResources().getDisplayMetrics().density);
                paint.setStrokeCap(Paint.Cap.ROUND);
                int[] colours = {0xFF43A047, 0xFFFB8C00, 0xFFE53935};
                for (int i = 0; i < colours.length; i++) {
                    paint.setColor(colours[i]);
                    canvas.drawLine(w * 0.05f, h * (0.25f + 0.25f * i), w * 0.95f, h * (0.2f + 0.25f * i), paint);
                }
            }

            @Override
            public void setAlpha(int alpha) { }

            @Override
            public void setColorFilter(ColorFilter colorFilter) { }

            @Override
            public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        });
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
        mapView.invalidate();
    }

    public boolean isVisible() { return visible; }
}
