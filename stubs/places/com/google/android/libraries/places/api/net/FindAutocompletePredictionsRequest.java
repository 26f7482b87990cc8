// Stand-in for Google Places' FindAutocompletePredictionsRequest: the service cannot be had here.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;

/** A query text, the area it is limited to and the session it belongs to. */
public final class FindAutocompletePredictionsRequest {
    private String mQuery;
    private RectangularBounds mLocationRestriction;
    private AutocompleteSessionToken mSessionToken;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final FindAutocompletePredictionsRequest mRequest = new FindAutocompletePredictionsRequest();

        public Builder setQuery(String query) {
            mRequest.mQuery = query;
            return this;
        }

        public Builder setLocationRestriction(RectangularBounds bounds) {
            mRequest.mLocationRestriction = bounds;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken token) {
            mRequest.mSessionToken = token;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return mRequest;
        }
    }
}
