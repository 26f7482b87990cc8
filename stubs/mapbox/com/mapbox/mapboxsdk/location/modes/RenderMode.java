// Stand-in for the Mapbox Maps SDK's RenderMode: how the location puck is drawn. The values are the
// SDK's (NORMAL is the one addControlPages/AddressFragment passes as a number).
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int COMPASS = 4;
    public static final int NORMAL = 18;

    private RenderMode() { }
}
