// Stand-in for the Mapbox Maps SDK's Style: a map style named by its URI. The stand-in loads no
// style data; MapView only picks its background colour by the URI.
package com.mapbox.mapboxsdk.maps;

public class Style {
    public static final String MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11";
    public static final String OUTDOORS = "mapbox://styles/mapbox/outdoors-v11";
    public static final String SATELLITE_STREETS = "mapbox://styles/mapbox/satellite-streets-v11";

    private final String uri;

    Style(String uri) { this.uri = uri; }

    public String getUri() { return uri; }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {
        private String uri;

        public Builder fromUri(String uri) { this.uri = uri; return this; }

        public String getUri() { return uri; }
    }
}
