// Stand-in for the Mapbox core library's PermissionsManager: checks and asks for the location
// permissions through androidx's ContextCompat and ActivityCompat, and reports to the listener.
package com.mapbox.android.core.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {
    private static final int LOCATION_REQUEST_CODE = 0;
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final PermissionsListener listener;

    public PermissionsManager(PermissionsListener listener) { this.listener = listener; }

    /** Fine or coarse location is enough. */
    public static boolean areLocationPermissionsGranted(Context context) {
        for (String p : LOCATION)
            if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED) return true;
        return false;
    }

    public void requestLocationPermissions(Activity activity) {
        List<String> toExplain = new ArrayList<>();
        for (String p : LOCATION)
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) toExplain.add(p);
        if (!toExplain.isEmpty() && listener != null) listener.onExplanationNeeded(toExplain);
        ActivityCompat.requestPermissions(activity, LOCATION, LOCATION_REQUEST_CODE);
    }

    /** Granted when either location permission was granted. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_REQUEST_CODE || listener == null) return;
        boolean granted = false;
        for (int r : grantResults) granted |= r == PackageManager.PERMISSION_GRANTED;
        listener.onPermissionResult(granted);
    }
}
