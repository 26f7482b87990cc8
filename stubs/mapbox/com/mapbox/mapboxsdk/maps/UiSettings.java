// Stand-in for the Mapbox Maps SDK's UiSettings: which map ornaments show. The stand-in map draws
// none of them, it only keeps the settings.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    boolean attributionEnabled = true, logoEnabled = true, compassEnabled = true;

    public void setAttributionEnabled(boolean enabled) { attributionEnabled = enabled; }

    public void setLogoEnabled(boolean enabled) { logoEnabled = enabled; }

    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
}
