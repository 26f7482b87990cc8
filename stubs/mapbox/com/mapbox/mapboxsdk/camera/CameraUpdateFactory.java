// Stand-in for the Mapbox Maps SDK's CameraUpdateFactory: camera moves for MapboxMap's
// moveCamera, easeCamera and animateCamera.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() { }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return current -> new CameraPosition.Builder(current).target(latLng).build();
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final double zoom) {
        return current -> new CameraPosition.Builder(current).target(latLng).zoom(zoom).build();
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return current -> position;
    }
}
