// Stand-in for the Mapbox Maps SDK's CameraMode: how the camera follows the device's location.
// The value is the one the app passes as a number (addControlPages/AddressFragment).
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
    public static final int NONE_GPS = 22;

    private CameraMode() { }
}
