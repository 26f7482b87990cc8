// Stand-in for the Mapbox Maps SDK's OnMapReadyCallback: MapView.getMapAsync hands the map here.
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {
    void onMapReady(@NonNull MapboxMap mapboxMap);
}
