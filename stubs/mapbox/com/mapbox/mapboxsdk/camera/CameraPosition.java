// Stand-in for the Mapbox Maps SDK's CameraPosition: where the map camera looks (target, zoom,
// bearing, tilt), built with CameraPosition.Builder.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {
    public final LatLng target;
    public final double zoom;
    public final double bearing;
    public final double tilt;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override public String toString() {
        return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt;
    }

    public static class Builder {
        private LatLng target = new LatLng(0, 0);
        private double zoom, bearing, tilt;

        public Builder() { }

        public Builder(CameraPosition from) {
            if (from != null) {
                target = from.target;
                zoom = from.zoom;
                bearing = from.bearing;
                tilt = from.tilt;
            }
        }

        public Builder target(LatLng target) { this.target = target; return this; }

        public Builder zoom(double zoom) { this.zoom = zoom; return this; }

        public Builder bearing(double bearing) { this.bearing = bearing; return this; }

        public Builder tilt(double tilt) { this.tilt = tilt; return this; }

        public CameraPosition build() { return new CameraPosition(target, zoom, tilt, bearing); }
    }
}
