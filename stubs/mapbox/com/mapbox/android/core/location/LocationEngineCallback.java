// Stand-in for the Mapbox core library's LocationEngineCallback: receives LocationEngine results.
package com.mapbox.android.core.location;

public interface LocationEngineCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception exception);
}
