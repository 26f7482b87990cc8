// Stand-in for the Mapbox core library's LocationEngineRequest: how often LocationEngine asks
// Android's LocationManager for fixes. The value of PRIORITY_HIGH_ACCURACY is the SDK's.
package com.mapbox.android.core.location;

public final class LocationEngineRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 0;

    private final long interval;
    final int priority;
    final long maxWaitTime;

    private LocationEngineRequest(Builder b) {
        interval = b.interval;
        priority = b.priority;
        maxWaitTime = b.maxWaitTime;
    }

    public long getInterval() { return interval; }

    public static final class Builder {
        private final long interval;
        private int priority = PRIORITY_HIGH_ACCURACY;
        private long maxWaitTime;

        public Builder(long interval) { this.interval = interval; }

        public Builder setPriority(int priority) { this.priority = priority; return this; }

        public Builder setMaxWaitTime(long maxWaitTime) { this.maxWaitTime = maxWaitTime; return this; }

        public LocationEngineRequest build() { return new LocationEngineRequest(this); }
    }
}
