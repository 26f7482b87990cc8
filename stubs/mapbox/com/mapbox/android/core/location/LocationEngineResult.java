// Stand-in for the Mapbox core library's LocationEngineResult: the locations one delivery holds.
package com.mapbox.android.core.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationEngineResult {
    private final List<Location> locations;

    private LocationEngineResult(List<Location> locations) { this.locations = locations; }

    /** A null location gives a result with no locations. */
    public static LocationEngineResult create(Location location) {
        return new LocationEngineResult(location == null ? Collections.emptyList() : Collections.singletonList(location));
    }

    /** The newest location, or null. */
    public Location getLastLocation() { return locations.isEmpty() ? null : locations.get(locations.size() - 1); }

    public List<Location> getLocations() { return locations; }
}
