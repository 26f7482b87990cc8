// Stand-in for the Mapbox Maps SDK's RenderMode: how the location puck is drawn. The value is the
// one the app passes as a number (addControlPages/AddressFragment).
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int NORMAL = 18;

    private RenderMode() { }
}
