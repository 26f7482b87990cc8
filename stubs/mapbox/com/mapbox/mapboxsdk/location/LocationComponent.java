// Stand-in for the Mapbox Maps SDK's LocationComponent: the device's location on the map. The
// component keeps its modes and the last location the app forces on it; MapView draws the mark.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;

import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponent {
    private boolean activated, enabled;
    int cameraMode, renderMode;
    private Location lastLocation;

    /** The stand-in has no engine of its own: the app's LocationEngine feeds it through forceLocationUpdate. */
    public void activateLocationComponent(Context context, Style style, boolean useDefaultLocationEngine) {
        if (style == null) // as the SDK's activation options refuse it
            throw new NullPointerException("no style: the map's style has not loaded yet");
        activated = true;
    }

    public boolean isLocationComponentActivated() { return activated; }

    public void setLocationComponentEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isLocationComponentEnabled() { return enabled; }

    public void setCameraMode(int cameraMode) { this.cameraMode = cameraMode; }

    public int getCameraMode() { return cameraMode; }

    public int getRenderMode() { return renderMode; }

    public void setRenderMode(int renderMode) { this.renderMode = renderMode; }

    public void forceLocationUpdate(Location location) { lastLocation = location; }

    public Location getLastKnownLocation() { return lastLocation; }
}
