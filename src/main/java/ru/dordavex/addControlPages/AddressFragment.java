/*
 * Lets the user pick a point on a map and keeps it as latitude and longitude strings in the page's
 * data bundle, shown in two text views. Once the map is ready, the camera goes to the stored point
 * or to the last saved device fix, and the camera target at the end of each pan becomes the new
 * point. The floating button asks for location permission, starts a location engine with this
 * fragment as its callback, and moves the camera to the first fix that arrives. A second tap
 * within three seconds offers a jump to the city center kept in preferences. Lifecycle calls are
 * forwarded to the MapView, and location updates stop in onStop and restart in onStart.
 */
package ru.dordavex.addControlPages;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

import java.util.List;

import ru.dordavex.MyApplication;
import ru.dordavex.R;

/**
 * The fragment is its own LocationEngineCallback, so fixes from both requestLocationUpdates and
 * getLastLocation reach onSuccess and share the fields below.
 */
public class AddressFragment extends Fragment implements LocationEngineCallback<LocationEngineResult> {
    private static final String ARG_KEY = "address";

    private String mKey;
    /**
     * Set in onCreate from the host's callbacks; its data bundle holds the coordinates under
     * AddressPage.LAT_DATA_KEY and LNG_DATA_KEY.
     */
    private AddressPage mPage;
    private PageFragmentCallbacks mCallbacks;

    private PermissionsManager permissionsManager;
    private LocationEngine locationEngine;

    private TextView mLatView, mLngView;

    private MapView mapView;
    MapboxMap mapboxMap;
    /**
     * Latest non-null fix from onSuccess; while it is null, showMyLocation restarts the engine
     * instead of moving the camera.
     */
    Location myLocation;
    LocalizationPlugin localizationPlugin;

    String TAG = "djd";
    boolean firstTimeAskGPS = true;
    boolean firstTimeAskPermissions = true;
    boolean initialMapMove = true;
    boolean normalMapLayer = true;
    /**
     * Set by a button tap and cleared once showMyLocation has used a fix, so periodic updates move
     * the camera only while a tap is waiting.
     */
    boolean waitForMyLocation = false;
    /**
     * Time of the last accepted tap in milliseconds; 0 makes the next tap count as a first tap.
     */
    long myLocationClicked = 0;

    /**
     * Updates are requested every 1000 ms and may be batched for up to 5000 ms.
     */
    private long DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L;
    private long DEFAULT_MAX_WAIT_TIME = DEFAULT_INTERVAL_IN_MILLISECONDS * 5;


    /**
     * The key goes into the arguments bundle so it is still there when the system recreates the
     * fragment.
     */
    public static AddressFragment create(String key) {
        Log.d("djd", "AddressFr: create: key=" + key);
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        AddressFragment fragment = new AddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // mCallbacks is set in onAttach, which runs before onCreate.
        mPage = (AddressPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.addcontrol_fragment_page_address, container, false);
        ((TextView) rootView.findViewById(R.id.pagetitle)).setText(mPage.getTitle()); //длинное название страницы
        // The stored values are strings and may be null, which leaves the view empty and later
        // makes mapCenterMe fall back to the saved fix.
        mLatView = rootView.findViewById(R.id.your_lat); mLatView.setText(mPage.getData().getString(AddressPage.LAT_DATA_KEY));
        mLngView = rootView.findViewById(R.id.your_lng); mLngView.setText(mPage.getData().getString(AddressPage.LNG_DATA_KEY));

        mapView = rootView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);

        // Runs after each style load, including the retry below, so the localization plugin is
        // rebuilt for the current style; mapboxMap is assigned in onMapReady before any style is
        // set.
        mapView.addOnDidFinishLoadingStyleListener(new MapView.OnDidFinishLoadingStyleListener() {
            @Override
            public void onDidFinishLoadingStyle() {
                Style style = mapboxMap.getStyle();
                localizationPlugin = new LocalizationPlugin(mapView, mapboxMap, style);
                localizationPlugin.setMapLanguage("name_ru");
            }
        });
        mapView.addOnDidFailLoadingMapListener(new MapView.OnDidFailLoadingMapListener() {
            boolean styleRetried;
            @Override
            public void onDidFailLoadingMap(String errorMessage) {
                // The map has not loaded fully, retry once with the default style (the style this page
                // loads, so a second failure would only repeat it)
                if (styleRetried) return;
                styleRetried = true;
                mapboxMap.setStyle(new Style.Builder().fromUri("mapbox://styles/mapbox/streets-v11"));
            }
        });
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap map) {
                mapboxMap = map;
                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setLogoEnabled(false);
                mapboxMap.getUiSettings().setCompassEnabled(true);

                // The camera can be placed before the style is set because moveCamera needs no
                // style.
                mapCenterMe(/*toCityCenter=*/ false);
                mapboxMap.setStyle(new Style.Builder().fromUri("mapbox://styles/mapbox/streets-v11"));
                // Only the end of a pan updates the point, so the user places it by dragging the
                // map until the target sits under the center.
                mapboxMap.addOnMoveListener(new MapboxMap.OnMoveListener() {
                    @Override
                    public void onMoveBegin(@NonNull MoveGestureDetector detector) {

                    }
                    @Override
                    public void onMove(@NonNull MoveGestureDetector detector) {

                    }
                    @Override
                    public void onMoveEnd(@NonNull MoveGestureDetector detector) {
                        // For example, a pan ending at 54.93 / 43.29 writes "54.93" and "43.29"
                        // into the views and the page data.
                        setLatLng(mapboxMap.getCameraPosition().target.getLatitude(),
                                mapboxMap.getCameraPosition().target.getLongitude(),
                                null);
                    }
                });
            }
        });

        FloatingActionButton fabMyLocation = rootView.findViewById(R.id.fabMyLocation);
        fabMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap within 3000 ms of the last accepted tap opens the dialog and keeps the old
                // timestamp: taps at 10000 and 12000 ms show it, and a tap at 13500 ms is still
                // measured from 10000 ms.
                if (System.currentTimeMillis() - myLocationClicked < 3000) {
                    new AlertDialog.Builder(getActivity()).setMessage("Вернуться в центр города?").setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mapCenterMe(/*toCityCenter=*/ true);
                        }
                    }).show();
                    return;
                }
                myLocationClicked = System.currentTimeMillis();
                waitForMyLocation = true;

                // A null engine means permission and the location component have not been set up
                // yet.
                if (locationEngine == null)
                    enableLocationComponent();
                else
                    showMyLocation();
            }
        });

        return rootView;
    }

    /**
     * Target order: the city center from preferences when asked for, otherwise the coordinates in
     * the text views, then the last saved device fix. A latitude of 0 counts as no value, and the
     * camera stays where it is if every source gives 0.
     */
    void mapCenterMe(boolean toCityCenter) {
        double latTgt=0, lngTgt=0;
        if (toCityCenter) {
            latTgt = MyApplication.instance.prefs_default.getFloat("cityCenterLat", 54.938255f);
            lngTgt = MyApplication.instance.prefs_default.getFloat("cityCenterLng", 43.288944f);
        }
        else
        {
            try {
                latTgt = Double.parseDouble(mLatView.getText().toString());
                lngTgt = Double.parseDouble(mLngView.getText().toString());
            } catch (NumberFormatException e) {
                // An empty or malformed text leaves the latitude at 0, which moves on to the saved
                // fix.
                e.printStackTrace();
            }
            Log.d(TAG, "AddressFragment moveCameraToLatLng lat="+latTgt+" cuz mLatView="+ mLatView.getText());
            if (latTgt == 0) {
                latTgt = MyApplication.instance.prefs_default.getFloat("lastLat", 0);
                lngTgt = MyApplication.instance.prefs_default.getFloat("lastLng", 0);
            }
        }
        if (latTgt != 0)
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latTgt, lngTgt), 14.0));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must supply the page lookup used in onCreate.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached.
        mCallbacks = null;
    }
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        // initLocationEngine removes this callback from the old engine before making a new one.
        if (locationEngine != null) initLocationEngine(); // the updates stopped in onStop
    }
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
        // The engine field is kept, so onStart knows the updates must be restarted.
        if (locationEngine != null) locationEngine.removeLocationUpdates(this);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationEngine != null)
            locationEngine.removeLocationUpdates(this);
        mapView.onDestroy();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The address is only logged. When lat is null nothing is stored, but listeners are still
     * notified. The values are stored as Double.toString text, for example 54.9 becomes "54.9".
     */
    void setLatLng(Double lat, Double lng, String address) {
        Log.d(TAG, "AddressFragment setLatLng "+ lat + " / "+ lng + ", " + address);
        if (lat != null) {
            mLatView.setText(""+lat);
            mLngView.setText(""+lng);
            mPage.getData().putString(AddressPage.LAT_DATA_KEY, ""+lat);
            mPage.getData().putString(AddressPage.LNG_DATA_KEY, ""+lng);
        }
        // Post a notification that the data has changed.
        mPage.notifyDataChanged();
    }

    // Methods for dealing with the user's location permissions.
    private void enableLocationComponent() {
        // Check if permissions are enabled and if not request
        Log.d(TAG, "mapFragment: enableLocationComponent: PermissionsManager.areLocationPermissionsGranted(getActivity()) ? " + PermissionsManager.areLocationPermissionsGranted(getActivity()));
        // The engine starts first, once the style has loaded. The component is then activated with
        // that style.
        if (PermissionsManager.areLocationPermissionsGranted(getActivity())) {
            if (mapboxMap.getStyle() == null) { // style still loading: the next tap tries again
                // Resetting to 0 makes the next tap skip the three-second check.
                myLocationClicked = 0;
                return;
            }
            // Starting the engine before activation means that the first fix, from
            // getLastLocation, can arrive and be forced into the component.
            initLocationEngine();
            LocationComponent locationComponent = mapboxMap.getLocationComponent();
            // The third argument turns off the component's own engine, so it draws only the fixes
            // that onSuccess forces into it.
            locationComponent.activateLocationComponent(getActivity(), mapboxMap.getStyle(), false);
            locationComponent.setLocationComponentEnabled(true);
            // NONE_GPS keeps the camera from following the fix; it moves only through
            // showMyLocation.
            locationComponent.setCameraMode(CameraMode.NONE_GPS);
            locationComponent.setRenderMode(RenderMode.NORMAL);
        } else {
            permissionsManager = new PermissionsManager(new PermissionsListener() {
                @Override
                public void onExplanationNeeded(List<String> permissionsToExplain) {
                    Log.d(TAG, "mapFragment: onExplanationNeeded");
                    mytoast("Это нужно для позиционирования карты по вашему запросу");
                }
                @Override
                public void onPermissionResult(boolean granted) {
                    Log.d(TAG, "mapFragment: onPermissionResult granted=" + granted);
                    if (granted) {
                        // If the style is not loaded yet nothing happens here; waitForMyLocation
                        // stays true and the user must tap again.
                        if (mapboxMap.getStyle() != null)
                            enableLocationComponent();
                    } else
                        mytoast("Нет разрешения на GPS");
                }
            });
            // The result comes back through onRequestPermissionsResult to the listener above.
            permissionsManager.requestLocationPermissions(getActivity());
        }
    }
    @SuppressWarnings({"MissingPermission"})
    private void initLocationEngine() {
        Log.d(TAG, "mapFragment: initLocationEngine");
        // Removing this callback from the previous engine keeps it from being registered twice
        // after onStart or a retry from showMyLocation.
        if (locationEngine != null)
            locationEngine.removeLocationUpdates(this);
        locationEngine = LocationEngineProvider.getBestLocationEngine(getActivity());

        LocationEngineRequest request = new LocationEngineRequest
                .Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build();

        locationEngine.requestLocationUpdates(request, this, Looper.getMainLooper());
        // Delivers any cached fix straight away, so a tap can be served before the first periodic
        // update.
        locationEngine.getLastLocation(this);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // permissionsManager is non-null only after enableLocationComponent has asked for
        // permission.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    // определение геопозиции
    @Override
    public void onSuccess(LocationEngineResult result) {
        // Results without a location are ignored and leave myLocation as it was.
        if (result.getLastLocation() != null) {
            myLocation = result.getLastLocation();
            // The component has no engine of its own, so each fix is passed to it here to draw the
            // marker.
            if (mapboxMap.getLocationComponent().isLocationComponentActivated())
                mapboxMap.getLocationComponent().forceLocationUpdate(myLocation);

            if (waitForMyLocation)
                showMyLocation();
            }
    }
    /**
     * Failures are ignored; the user sees only the message from showMyLocation.
     */
    @Override
    public void onFailure(@NonNull Exception exception) {
    }

    void showMyLocation() {
        // If the settings lookup throws, the value stays 0, which equals LOCATION_MODE_OFF, so the
        // enable-GPS message is shown.
        int location_mode=0;
        if (myLocation != null) {
            waitForMyLocation = false;
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(),
                    myLocation.getLongitude())));
            // Saved as floats so that mapCenterMe can use them as its last fallback.
            MyApplication.instance.prefs_default.edit()
                    .putFloat("lastLat", (float)myLocation.getLatitude())
                    .putFloat("lastLng", (float)myLocation.getLongitude())
                    .apply();
            Log.d(TAG, "calling setLatLng 2");
            setLatLng(myLocation.getLatitude(), myLocation.getLongitude(), null);
        } else {

            try {
                location_mode = Settings.Secure.getInt(getActivity().getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Exception e) { }

            if (location_mode == Settings.Secure.LOCATION_MODE_OFF)
                mytoast("Включите GPS на телефоне!");
            else
                mytoast("Выясняем координаты, ждите...");
            // waitForMyLocation stays true, so the first fix from the restarted engine moves the
            // camera through onSuccess.
            initLocationEngine();
        }

    }

    /**
     * Shows the text as an AlertDialog with no buttons, not as a toast.
     */
    void mytoast(String text) {
        new AlertDialog.Builder(getContext()).setMessage(text).show();
    }

}
