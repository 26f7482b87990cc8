// Stand-in for Google Places' PlacesClient: the service cannot be had here, so every request
// fails (a failed play-services Task) and no predictions come back.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlacesClient {
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Tasks.forException(new IllegalStateException("Google Places is not available"));
    }
}
