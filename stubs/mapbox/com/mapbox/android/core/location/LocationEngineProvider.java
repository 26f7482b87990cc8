// Stand-in for the Mapbox core library's LocationEngineProvider: the one engine it has works
// through Android's LocationManager.
package com.mapbox.android.core.location;

import android.content.Context;

public final class LocationEngineProvider {
    private LocationEngineProvider() { }

    public static LocationEngine getBestLocationEngine(Context context) {
        return new LocationEngine(context.getApplicationContext());
    }
}
