// Stand-in for the Mapbox Maps SDK entry point (the real SDK needs native libraries this build
// cannot load). It keeps the application context and the access token.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        // A new application (as each test run has) gets a new instance.
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        return instance;
    }

    public static Context getApplicationContext() {
        return instance == null ? null : instance.context;
    }
}
