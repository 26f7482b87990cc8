// Stand-in for the Mapbox localization plugin: the language of the map's labels. The stand-in map
// draws no labels, so the plugin only keeps the language.
package com.mapbox.mapboxsdk.plugins.localization;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocalizationPlugin {
    private String language;

    public LocalizationPlugin(MapView mapView, MapboxMap mapboxMap, Style style) { }

    public void setMapLanguage(String language) { this.language = language; }
}
