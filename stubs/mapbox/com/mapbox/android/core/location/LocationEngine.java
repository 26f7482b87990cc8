// Stand-in for the Mapbox core library's LocationEngine, working through Android's
// LocationManager: the last known location of the enabled providers, and their updates.
package com.mapbox.android.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationEngine {
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationEngineCallback<LocationEngineResult>, LocationListener> listeners = new HashMap<>();

    LocationEngine(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the enabled providers (a result without one when none is known), on the main looper. */
    public void getLastLocation(final LocationEngineCallback<LocationEngineResult> callback) {
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            mainHandler.post(() -> callback.onFailure(e));
            return;
        }
        final LocationEngineResult result = LocationEngineResult.create(best);
        mainHandler.post(() -> callback.onSuccess(result));
    }

    /** Each enabled provider's fixes go to the callback on the looper (the main one if null); a callback is registered once. */
    public void requestLocationUpdates(LocationEngineRequest request,
                                       final LocationEngineCallback<LocationEngineResult> callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onSuccess(LocationEngineResult.create(location));
        listeners.put(callback, listener);
        try {
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
                    manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                            looper != null ? looper : Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            removeLocationUpdates(callback);
            callback.onFailure(e);
        }
    }

    public void removeLocationUpdates(LocationEngineCallback<LocationEngineResult> callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) manager.removeUpdates(listener);
    }
}
