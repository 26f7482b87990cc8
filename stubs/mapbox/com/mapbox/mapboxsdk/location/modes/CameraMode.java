// Stand-in for the Mapbox Maps SDK's CameraMode: how the camera follows the device's location.
// The values are the SDK's.
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
    public static final int NONE = 8;
    public static final int NONE_GPS = 22;
    public static final int TRACKING_COMPASS = 32;

    private CameraMode() { }
}
