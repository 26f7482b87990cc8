// Stand-in for the Mapbox Maps SDK's RenderMode: how the location puck is drawn. The values are the
// SDK's.
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int COMPASS = 4;
    public static final int NORMAL = 18;

    private RenderMode() { }
}
