// Stand-in for the Mapbox Maps SDK's CameraUpdate: turns the current camera into the new one.
package com.mapbox.mapboxsdk.camera;

public interface CameraUpdate {
    CameraPosition apply(CameraPosition current);
}
