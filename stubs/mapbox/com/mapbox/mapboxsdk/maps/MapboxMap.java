// Stand-in for the Mapbox Maps SDK's MapboxMap: the camera (a real state that camera updates and
// drag gestures change), the style, UI settings, the location component and the move and camera
// listeners. Nothing is rendered: MapView draws a plain background.
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapboxMap {
    private final MapView mapView;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private Style style;
    private int styleRequest;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnMoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveStartedListener> moveStartedListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraIdleListener> idleListeners = new CopyOnWriteArrayList<>();

    MapboxMap(MapView mapView) { this.mapView = mapView; }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.apply(camera), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    // No animation is drawn: eased and animated moves end at once where they would end.
    public void easeCamera(CameraUpdate update) { moveCamera(update); }

    public void easeCamera(CameraUpdate update, int durationMs) { moveCamera(update); }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public void animateCamera(CameraUpdate update, int durationMs) { moveCamera(update); }

    private void moveTo(CameraPosition position, int reason) {
        for (OnCameraMoveStartedListener l : moveStartedListeners) l.onCameraMoveStarted(reason);
        camera = position;
        mapView.invalidate();
        for (OnCameraMoveListener l : cameraMoveListeners) l.onCameraMove();
        for (OnCameraIdleListener l : idleListeners) l.onCameraIdle();
    }

    public void setStyle(String uri) { setStyle(new Style.Builder().fromUri(uri), null); }

    public void setStyle(String uri, Style.OnStyleLoaded callback) { setStyle(new Style.Builder().fromUri(uri), callback); }

    public void setStyle(Style.Builder builder) { setStyle(builder, null); }

    /** The style loads on the main looper, as a real load finishes later; only the last request loads. */
    public void setStyle(Style.Builder builder, final Style.OnStyleLoaded callback) {
        final String uri = builder.getUri();
        final int request = ++styleRequest;
        style = null;
        mapView.handler.post(() -> {
            if (request != styleRequest) return;
            if (uri == null || uri.isEmpty()) {
                mapView.failLoading("no style uri");
                return;
            }
            style = new Style(uri);
            if (callback != null) callback.onStyleLoaded(style);
            mapView.styleLoaded();
        });
    }

    /** Null until the style set last has loaded. */
    public Style getStyle() { return style; }

    public UiSettings getUiSettings() { return uiSettings; }

    public LocationComponent getLocationComponent() { return locationComponent; }

    public void addOnMoveListener(OnMoveListener listener) { moveListeners.add(listener); }

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListeners.add(listener); }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) { cameraMoveListeners.add(listener); }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) { idleListeners.add(listener); }

    // A drag on MapView: begin, one call per pointer move (pixels), end.
    void dragBegin(MoveGestureDetector detector) {
        for (OnMoveListener l : moveListeners) l.onMoveBegin(detector);
    }

    /** The map follows the finger: at zoom z the world is 512 * 2^z pixels wide (Web Mercator). */
    void dragBy(float dx, float dy, MoveGestureDetector detector) {
        double degPerPx = 360.0 / (512 * Math.pow(2, camera.zoom));
        double lat = camera.target.getLatitude() + dy * degPerPx * Math.cos(Math.toRadians(camera.target.getLatitude()));
        double lng = camera.target.getLongitude() - dx * degPerPx;
        lat = Math.max(-85.05, Math.min(85.05, lat));
        lng = ((lng + 540) % 360) - 180;
        moveTo(new CameraPosition.Builder(camera).target(new LatLng(lat, lng)).build(),
                OnCameraMoveStartedListener.REASON_API_GESTURE);
        for (OnMoveListener l : moveListeners) l.onMove(detector);
    }

    void dragEnd(MoveGestureDetector detector) {
        for (OnMoveListener l : moveListeners) l.onMoveEnd(detector);
    }

    public interface OnMoveListener {
        void onMoveBegin(@NonNull MoveGestureDetector detector);

        void onMove(@NonNull MoveGestureDetector detector);

        void onMoveEnd(@NonNull MoveGestureDetector detector);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
