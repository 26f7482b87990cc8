/*
 * Lets the user set a location by typing an address, which the app server geocodes into
 * coordinates, or by dragging a Mapbox map, whose centre the same endpoint turns into an address.
 * Accepted values go into the AddressPage data bundle as lat, lng and address strings, and each
 * write is followed by notifyDataChanged. lastTouchedMapOrText records which side changed last and
 * decides what searchAddress sends and keeps. Typing and drags are debounced through mHandler. A
 * location button centres the map on a LocationEngine fix whose updates follow onStart and onStop.
 */
package ru.dordavex.addtaskPages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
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

import java.util.ArrayList;
import java.util.List;

import ru.dordavex.MyApplication;
import ru.dordavex.R;

/**
 * Receives location fixes itself as the LocationEngine callback, and suggestion picks as the
 * address dropdown's item-click listener.
 */
public class AddressFragment extends Fragment implements LocationEngineCallback<LocationEngineResult>,
        AdapterView.OnItemClickListener
{
    String TAG = "djd";
    private PageFragmentCallbacks mCallbacks;
    /**
     * Key from the arguments bundle, used to look the page up through the host's callbacks.
     */
    private String mKey;
    private AddressPage mPage;
    private TextView mLatView, mLngView;
    AppCompatAutoCompleteTextView mAddressView;
    private MapView mapView;
    MapboxMap mapboxMap;
    boolean firstTimeAskGPS = true, firstTimeAskPermissions=true;
    boolean initialMapMove=true;
    boolean normalMapLayer = true;
    private static final String ARG_KEY = "address";
    /**
     * Which input the user changed last: 0 is the map, 1 is the address text, and -1 means neither
     * yet; searchAddress sends nothing while it is -1.
     */
    int lastTouchedMapOrText = -1;
    /**
     * Suggestions the address dropdown currently offers; replaced as a whole when a new suggestion
     * reply arrives, and checked in onItemClick to ignore positions outside it.
     */
    List<String> mList = new ArrayList<>();
    AppCompatButton addrSearchBtn;
    /**
     * Latest fix from the location engine, null until the first one arrives.
     */
    Location myLocation;
    /**
     * Set by a tap on the location button so that the next fix received in onSuccess moves the
     * map; cleared once showMyLocation uses a fix.
     */
    boolean waitForMyLocation=false;
    /**
     * Time of the last location-button tap in milliseconds; a second tap within 3000 ms offers the
     * city centre instead.
     */
    long myLocationClicked = 0;

    private LocationEngine locationEngine;
    /**
     * Location request interval of 1000 ms; fixes may be batched for up to five intervals (5000
     * ms).
     */
    private long DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L;
    private long DEFAULT_MAX_WAIT_TIME = DEFAULT_INTERVAL_IN_MILLISECONDS * 5;
    BroadcastReceiver brChanged;
    private PermissionsManager permissionsManager;
    LocalizationPlugin localizationPlugin;

    /**
     * Debounce target. Codes 0 and 1 run a geosearch for the map or the text side, and code 10
     * fetches address suggestions. Senders remove pending messages of the same code before
     * posting, so only the last event in a burst is handled.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(final Message msg) {
            if (msg.what == 0 || msg.what == 1) {
                lastTouchedMapOrText = msg.what;
                Log.d(TAG, "AddressFragment mHandler calls searchAddress");
                searchAddress();
            } else if (msg.what == 10) // ВВЕДЁН НОВЫЙ АДРЕС
            {
                // The text may have changed because code set it, as in onItemClick or after a
                // reverse geocode; without focus no dropdown is wanted, so the request is skipped.
                if (!mAddressView.isFocused())
                {
                    Log.d(TAG, "AddressFragment mHandler immret");
                    return;
                }
                String address = mAddressView.getText().toString();
                // Unlike searchAddress, this request carries s=1, and its reply is read as a list
                // under all.
                String subUrl = MyApplication.instance.myServer() + "/mob_ajax.php?action=geosearch&s=1";
                JsonObject data = new JsonObject();
                data.addProperty("address", address);
                Log.d(TAG, "AddressFragment mHandler: " + subUrl + "&json=" + data);
                Ion.with(getContext())
                        .load(subUrl)
                        .setTimeout(7000)
                        .setJsonObjectBody(data)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>()
                        {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                Log.d(TAG, "AddressFragment mHandler suggestions got "+result);
                                // Suggestions are shown only for a non-empty reply with an all
                                // array of at least one entry. An error member is tolerated when
                                // its JSON text is two characters or shorter, such as an empty
                                // string that serializes as two quotes. Any other reply, or a
                                // failed request, leaves the old list in place.
                                if(e == null && result != null && result.size() != 0 &&
                                        ((result.get("error")==null || result.get("error").toString().length()<=2))
                                        && result.has("all") &&
                                        result.get("all") != null &&
                                        result.get("all").isJsonArray() &&
                                        result.get("all").getAsJsonArray().size()!=0
                                )
                                {
                                    // Each entry of all must be a JSON string, since getAsString
                                    // is used; a fresh list and adapter replace the ones on
                                    // display.
                                    mList = new ArrayList<>();
                                    for(int i=0; i<result.get("all").getAsJsonArray().size(); i++)
                                        mList.add(result.get("all").getAsJsonArray().get(i).getAsString());
                                    Log.d(TAG, "AddressFragment mHandler set "+mList.size()+" suggestions");

                                    mAddressView.setAdapter(new ArrayAdapter<>(
                                            getContext(),
                                            R.layout.simple_dropdown_item_sm,
                                            mList
                                    ));
                                    mAddressView.showDropDown();
                                }
                            }
                        });


            }
        }
    };

    /**
     * Passes the page key through the arguments bundle so it is still there when the system
     * recreates the fragment; onCreate reads it back.
     */
    public static AddressFragment create(String key) {
        Log.d("djd", "AddressFr: create: key="+key);
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        AddressFragment fragment = new AddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mCallbacks was set in onAttach, which runs before onCreate; the page found under mKey
        // must be an AddressPage or the cast fails.
        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        mPage = (AddressPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.addproblem_fragment_page_address, container, false);
        ((TextView) rootView.findViewById(R.id.pagetitle)).setText(mPage.getTitle());

        // The views start from the page's stored strings, so coming back to this page shows the
        // last accepted values.
        mLatView = rootView.findViewById(R.id.your_lat);
        mLatView.setText(mPage.getData().getString("lat"));
        mLngView = rootView.findViewById(R.id.your_lng);
        mLngView.setText(mPage.getData().getString("lng"));
        mAddressView = rootView.findViewById(R.id.your_address);
        mAddressView.setText(mPage.getData().getString("address"));
        mAddressView.setAdapter(new ArrayAdapter<>(
                getContext(),
                R.layout.simple_dropdown_item_sm,
                mList
        ));
        mAddressView.setOnItemClickListener(this);


        // Every edit, including one made in code by setText, marks the text side as last touched,
        // stores the text at once and restarts a 750 ms timer. Suggestions are fetched by message
        // 10 only when typing pauses that long.
        mAddressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable e) { // пользователь подредактировал адрес руками
                String address = e != null ? e.toString() : "";
                Log.i(TAG, "AddressFragment mAddressViewafterTextChanged: " + address);

                lastTouchedMapOrText = 1;
                mPage.getData().putString("address", address);
                mPage.notifyDataChanged();

                Log.d(TAG, "callign handler's suggestions 1");
                mHandler.removeMessages(10);
                mHandler.sendMessageDelayed(Message.obtain(mHandler, 10, ""), 750);
            }
        });

        mAddressView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Hides the keyboard on Done. Returning true for every action consumes it, so the
                // default handling of any editor action is skipped.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                }
                return true;
            }
        });

        ((TextInputLayout) rootView.findViewById(R.id.your_address_hint)).setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the address in both the view and the page data; the coordinates are left
                // as they are.
                mAddressView.setText("");
                mPage.getData().putString("address", "");
                mPage.notifyDataChanged();
            }
        });

        // Handles the pager-changed local broadcast registered in onStart. When this page is
        // active and has coordinates but no address yet, it reverse-geocodes the coordinates so
        // the field gets filled.
        brChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mPage.getData().getBoolean("is_active") &&
                        mAddressView.getText().toString().isEmpty() &&
                        !mLatView.getText().toString().isEmpty()
                ) {
                    Log.d(TAG, "AddressFragment onCreateView: calls searchAddress, search first time!");
                    lastTouchedMapOrText = 0;
                    searchAddress();
                }
            }
        };

        addrSearchBtn = rootView.findViewById(R.id.addrSearchBtn);
        // Reuses whichever side lastTouchedMapOrText names; before any edit or map move it is -1
        // and searchAddress returns without a request.
        addrSearchBtn.setOnClickListener(new View.OnClickListener() { // пользователь нажал искать
            @Override public void onClick(View v) {
                Log.d(TAG, "AddressFragment addrSearchBtn calls searchAddress");
                searchAddress();
            }
        });

        mapView = rootView.findViewById(R.id.mapView);
        // MapView needs the fragment's lifecycle calls passed to it; this starts the chain, and
        // the overrides below pass on start, resume, pause, stop, destroy and saved state.
        mapView.onCreate(savedInstanceState);
        // Runs after each style load, including style switches, but the localization plugin is
        // built only once, on the first loaded style, with labels taken from the name_ru field.
        mapView.addOnDidFinishLoadingStyleListener(new MapView.OnDidFinishLoadingStyleListener() {
            @Override
            public void onDidFinishLoadingStyle() {
                Style style = mapboxMap.getStyle();

                if (localizationPlugin == null) {
                    localizationPlugin = new LocalizationPlugin(mapView, mapboxMap, style);
                    localizationPlugin.setMapLanguage("name_ru");
                }
            }
        });
        mapView.addOnDidFailLoadingMapListener(new MapView.OnDidFailLoadingMapListener() {
            @Override
            public void onDidFailLoadingMap(String errorMessage) {
                Log.e(TAG, "mapView:::::::: onDidFailLoadingMap: " + errorMessage);
                // After a failed load, the map falls back to the streets style, unless that is the
                // style that failed (the style button's tag 0).
                if ((Integer) rootView.findViewById(R.id.fabMapStyle).getTag() != 0) {
                    // Resetting the tag keeps the style button's cycle in step with the style
                    // actually shown.
                    rootView.findViewById(R.id.fabMapStyle).setTag(0);
                    mapboxMap.setStyle(new Style.Builder().fromUri("mapbox://styles/mapbox/streets-v11"));
                }
            }
        });

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap map) {
                // mapboxMap is assigned only here, once the map is ready.
                mapboxMap = map;
                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setLogoEnabled(false);
                mapboxMap.getUiSettings().setCompassEnabled(true);

                // поставить карту на центр города или на последнее местоположение
                mapCenterMe(false);

                // The camera was placed just before the first style is set, so the map opens at
                // the stored position or at the city centre.
                mapboxMap.setStyle(new Style.Builder().fromUri("mapbox://styles/mapbox/streets-v11"));

                mapboxMap.addOnMoveListener(new MapboxMap.OnMoveListener() {
                    @Override
                    public void onMoveBegin(@NonNull MoveGestureDetector detector) {
                    }

                    @Override
                    public void onMove(@NonNull MoveGestureDetector detector) {
                    }

                    @Override
                    public void onMoveEnd(@NonNull MoveGestureDetector detector) { // событие перемещения мышью
                        Log.i(TAG, "AddressFragment mapView onMoveEnd, isactive?" + mPage.getData().getBoolean("is_active"));
                        // Only while this wizard page is active: the new camera centre becomes the
                        // coordinates at once, and a reverse geocode for the address follows 1000
                        // ms after the last drag ends.
                        if (mPage.getData().getBoolean("is_active")) {
                            setLatLng(mapboxMap.getCameraPosition().target.getLatitude(),
                                    mapboxMap.getCameraPosition().target.getLongitude(), null);

                            lastTouchedMapOrText = 0;
                            mHandler.removeMessages(0);
                            mHandler.sendMessageDelayed(Message.obtain(mHandler, 0, ""), 1000);
                        }
                    }
                });

            }
        });

        // The view tag holds the style index. The click handler advances it modulo 2, toggling
        // between streets (0) and satellite-streets (1), and the load-failure listener resets it
        // to 0.
        rootView.findViewById(R.id.fabMapStyle).setTag(0);
        rootView.findViewById(R.id.fabMapStyle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = ((Integer) rootView.findViewById(R.id.fabMapStyle).getTag()) + 1;
                tag = tag % 2;
                rootView.findViewById(R.id.fabMapStyle).setTag(tag);
                switch (tag) {
                    case 1:
                        mapboxMap.setStyle("mapbox://styles/mapbox/satellite-streets-v11");
                        break;
                    case 2:
                        mapboxMap.setStyle("mapbox://styles/mapbox/outdoors-v11");
                        break;
                    default:
                        mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11");
                }
            }
        });

        FloatingActionButton fabGps = rootView.findViewById(R.id.fabMyLocation);
        fabGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two taps less than 3000 ms apart ask whether to jump to the city centre. A
                // single tap records its time and asks for the device location. The first tap
                // creates the engine through enableLocationComponent; later taps use the last fix
                // or wait for the next one.
                if (System.currentTimeMillis()-myLocationClicked < 3000) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Вернуться в центр города?")
                            .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mapCenterMe(true);
                                }
                            })
                            .show();
                } else {
                    myLocationClicked = System.currentTimeMillis();
                    waitForMyLocation = true;
                    if (locationEngine==null)
                        enableLocationComponent();
                    else
                        showMyLocation();
                }
            }
        });

        MyApplication.instance.askToTurnOnGPS(getActivity());

        return rootView;
    }

    /**
     * Moves the camera without animation at zoom 14. The city centre from preferences is used when
     * asked for or when no latitude is shown; otherwise the shown coordinates are parsed. If
     * parsing fails or gives latitude 0, the last saved device location is tried. For example,
     * with empty fields and no saved centre the camera goes to 54.938255, 43.288944. A latitude
     * still 0 means no usable point, and the camera stays put.
     */
    void mapCenterMe(boolean toCityCenter){
        double lat=0, lng=0;
        if (toCityCenter || mLatView.getText().toString().isEmpty()) { // город центр
            lat = MyApplication.instance.prefs_default.getFloat("cityCenterLat", 54.938255f);
            lng = MyApplication.instance.prefs_default.getFloat("cityCenterLng", 43.288944f);
        } else {
            try {
                lat = Double.parseDouble(mLatView.getText().toString());
                lng = Double.parseDouble(mLngView.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (lat == 0) {
                lat = MyApplication.instance.prefs_default.getFloat("lastLat", 0);
                lng = MyApplication.instance.prefs_default.getFloat("lastLng", 0);
            }
        }
        Log.d(TAG, "AddressFragment mapCenterMe lat="+lat+" cuz mLatView="+mLatView.getText());
        if (lat!=0) {
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at once if the host cannot supply pages, since onCreate depends on mCallbacks.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment keeps no reference to the activity.
        mCallbacks = null;
    }

    @Override public void onStart() {
        super.onStart();
        mapView.onStart();
        if (locationEngine != null) initLocationEngine(); // the updates stopped in onStop
        // The receiver is registered only while the fragment is started and is unregistered in
        // onStop, so pager broadcasts are ignored while it is stopped.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brChanged, new IntentFilter("zatoPagerChanged"));
    }

    @Override public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override public void onStop() {
        super.onStop();
        mapView.onStop();
        if (locationEngine != null) locationEngine.removeLocationUpdates(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brChanged);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Updates are removed before the map view is destroyed, since onSuccess works on the map.
        if (locationEngine != null) locationEngine.removeLocationUpdates(this);

        mapView.onDestroy();
    }

    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "PlaceArrayAdapter onItemClick("+position+")");

        // Positions outside the current suggestion list are ignored.
        if (position < mList.size()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mAddressView.getApplicationWindowToken(), 0);

            // Clearing focus matters: picking an item changes the text, and its watcher schedules
            // a suggestion request, which the handler drops for an unfocused field so the dropdown
            // does not reopen. setSelection(0) moves the cursor to the start of the address.
            mAddressView.setSelection(0);
            mAddressView.clearFocus();
            lastTouchedMapOrText = 1;
            searchAddress(); // мы при выборе адреса из списка запускаем geosearch и получаем координаты
        }
    }

    /**
     * Sends one geosearch request to the app server. It forward-geocodes the typed address when
     * the text side was touched last, or reverse-geocodes the coordinates when the map was. The
     * input and the search button stay disabled until the reply arrives, and the reply is applied
     * according to lastTouchedMapOrText as it stands at that moment.
     */
    void searchAddress()
    {
        // Returns when detached, since the request needs the activity as its context.
        if (getActivity()==null)
        {
            return;
        }

        String subUrl = MyApplication.instance.myServer() + "/mob_ajax.php?action=geosearch";
        JsonObject data = new JsonObject();
        if (lastTouchedMapOrText==1 && !mAddressView.getText().toString().isEmpty()) {
            data.addProperty("address", mAddressView.getText().toString());
        }
        else if (lastTouchedMapOrText==0 && !mLatView.getText().toString().isEmpty()) {
            data.addProperty("lat", mLatView.getText().toString());
            data.addProperty("lng", mLngView.getText().toString());
        } else if (lastTouchedMapOrText==0 && !mPage.getData().getString("lat").isEmpty()) {
            data.addProperty("lat", mPage.getData().getString("lat"));
            data.addProperty("lng", mPage.getData().getString("lng"));
        } else{
            Log.e(TAG, "AddressFragment searchAddress imm ret - no latLng");
            return;
        }

        mAddressView.setEnabled(false);
        addrSearchBtn.setEnabled(false);
        Log.d(TAG, "AddressFragment searchAddress запрос "+subUrl+"&json="+data);
        Ion.with(getActivity())
                .load(subUrl)
                .setTimeout(7000)
                .setJsonObjectBody(data)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override public void onCompleted(Exception e, JsonObject result) {
                        mAddressView.setEnabled(true);
                        addrSearchBtn.setEnabled(true);
                        Log.d(TAG, "searchAddress ion done: result=" + result);

                        // A reply counts as a success only with no error member and a lat member;
                        // lng, and address for the map side, are then expected to be present too.
                        if (e==null && result!=null && result.isJsonObject() && result.get("error")==null && result.get("lat")!=null)
                        {
                            Log.d(TAG, "searchAddress calling setLatLng");
                            // Only the half the user did not edit is taken from the reply: the
                            // text side keeps its address and gets coordinates, and the map side
                            // keeps its coordinates and gets an address. For example, after
                            // typing, a reply with lat 55.75 and lng 37.61 is stored as the
                            // strings "55.75" and "37.61" and the map is centred there.
                            setLatLng(
                                    lastTouchedMapOrText==1 ? result.get("lat").getAsDouble() : null,
                                    lastTouchedMapOrText==1 ? result.get("lng").getAsDouble() : null,
                                    lastTouchedMapOrText==0 ? result.get("address").getAsString() : null
                            );
                            if (lastTouchedMapOrText==1) {
                                // mapCenterMe reads the latitude view, which setLatLng has just
                                // filled from the reply.
                                mapCenterMe(false);
                            } else if (lastTouchedMapOrText==0) {
                                // Setting the text runs the TextWatcher, which switches
                                // lastTouchedMapOrText to 1 and stores the same address again; its
                                // suggestion request is dropped unless the field has focus.
                                mAddressView.setText(result.get("address").getAsString());
                            }
                        }
                        else
                        {
                            Log.e(TAG, "searchAddress Server error "+(e==null?"null":e.toString()));
                            // The server's error text is shown when there is one; otherwise a
                            // generic connection-error message is shown, which also covers
                            // failures such as the 7000 ms timeout.
                            if (result!=null && result.get("error")!=null)
                                mytoast(result.get("error").getAsString());
                            else
                                mytoast("Ошибка соединения с сервером");
                        }
                    }
                });
    }

    /**
     * Writes the coordinates into the lat/lng views and the page data when lat is non-null, and
     * lng is then expected non-null too. The address goes only into the page data, not into the
     * text view. Values are stored as strings by concatenation, so 54.9 becomes "54.9". Listeners
     * are notified once per call, even when nothing was written.
     */
    void setLatLng(Double lat, Double lng, String address) // как использовать: setLatLng(50.007, 36.199, null) или setLatLng(null, null, "г. Киев, центр города")
    {
        Log.d(TAG, "AddressFragment setLatLng "+lat+" / "+lng+", "+address);
        if (lat!=null) {
            mLatView.setText(""+lat);
            mLngView.setText(""+lng);
            mPage.getData().putString("lat", ""+lat);
            mPage.getData().putString("lng", ""+lng);
        }
        if (address != null)
            mPage.getData().putString("address", ""+address);

        Log.d(TAG, "AddressFragment: setLatLng LAT_DATA_KEY="+mPage.getData().getString("lat"));
        mPage.notifyDataChanged();
    }


    /**
     * Initialize the Maps SDK's LocationComponent
     */
    private void enableLocationComponent() {
        // Activation needs the map style: without one nothing starts; after a granted permission the
        // method is re-entered only once a style is loaded.
        Log.d(TAG, "mapFragment: enableLocationComponent: PermissionsManager.areLocationPermissionsGranted(getActivity()) ? "+PermissionsManager.areLocationPermissionsGranted(getActivity()));
        // Check if permissions are enabled and if not request
        if (PermissionsManager.areLocationPermissionsGranted(getActivity())) {
            if (mapboxMap.getStyle() == null) { // style still loading: the next tap tries again
                // Resetting the tap time keeps the next tap from counting as a double tap and
                // opening the city-centre dialog.
                myLocationClicked = 0;
                return;
            }
            // The fragment's own engine starts first. The component is activated with its built-in
            // engine turned off (the false argument), so the location puck moves only when
            // onSuccess passes fixes on with forceLocationUpdate.
            initLocationEngine();

            // Get an instance of the LocationComponent.
            LocationComponent locationComponent = mapboxMap.getLocationComponent();

            // Activate the LocationComponent
            locationComponent.activateLocationComponent(getActivity(), mapboxMap.getStyle(), false);

            locationComponent.setLocationComponentEnabled(true);
            // NONE_GPS leaves the camera alone; the map moves to the fix only through
            // showMyLocation.
            locationComponent.setCameraMode(CameraMode.NONE_GPS);
            locationComponent.setRenderMode(RenderMode.NORMAL);
        } else {
            // Without permission, a request is made; a grant re-enters this method only if a style
            // is already loaded, and otherwise the user taps again.
            permissionsManager = new PermissionsManager(new PermissionsListener() {
                @Override
                public void onExplanationNeeded(List<String> permissionsToExplain) {
                    Log.d(TAG, "mapFragment: onExplanationNeeded");
                    mytoast("Это нужно для позиционирования карты по вашему запросу");
                }

                @Override
                public void onPermissionResult(boolean granted) {
                    Log.d(TAG, "mapFragment: onPermissionResult granted="+granted);
                    if (granted) {
                        if (mapboxMap.getStyle() != null)
                            enableLocationComponent();
                    } else {
                        mytoast("Нет разрешения на GPS");
                    }
                }
            });
            permissionsManager.requestLocationPermissions(getActivity());
        }
    }

    /**
     * Restarts location updates with a high-accuracy request every 1000 ms on the main looper. It
     * also asks for the last known location at once, so onSuccess may run before the first new fix
     * arrives.
     */
    private void initLocationEngine() {
        Log.d(TAG, "mapFragment: initLocationEngine");
        // Removes this fragment from the old engine first, so fixes are not delivered twice.
        if (locationEngine != null) locationEngine.removeLocationUpdates(this);

        locationEngine = LocationEngineProvider.getBestLocationEngine(getActivity());

        LocationEngineRequest request = new LocationEngineRequest.Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build();

        locationEngine.requestLocationUpdates(request, this, Looper.getMainLooper());
        locationEngine.getLastLocation(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes the system's permission reply to the PermissionsManager created in
        // enableLocationComponent, which calls the listener set up there.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override // locationengine result
    public void onSuccess(LocationEngineResult result) {

        // Results without a location are ignored.
        if (result.getLastLocation()!=null) {
            myLocation = result.getLastLocation();
            // The component is fed only after it has been activated in enableLocationComponent;
            // before that the fix is only remembered.
            if (mapboxMap.getLocationComponent().isLocationComponentActivated()) {
                mapboxMap.getLocationComponent().forceLocationUpdate(myLocation);
            }

            // Only a fix that a button tap is waiting for moves the map; routine updates do not.
            if (waitForMyLocation) {
                showMyLocation();
            }
        }
    }

    /**
     * With a fix, animates the camera there, saves it as lastLat/lastLng for mapCenterMe's
     * fallback and stores it as the page coordinates; no address lookup is made here. Without a
     * fix, it tells the user why and restarts the engine, leaving waitForMyLocation set so that
     * the next fix in onSuccess calls back here.
     */
    void showMyLocation(){
        if (myLocation!=null) {
            waitForMyLocation = false;
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));

            MyApplication.instance.prefs_default.edit()
                    .putFloat("lastLat", (float) myLocation.getLatitude())
                    .putFloat("lastLng", (float) myLocation.getLongitude())
                    .apply();

            Log.d(TAG, "calling setLatLng 2");
            setLatLng(myLocation.getLatitude(), myLocation.getLongitude(), null);
        }
        else
        {
            // If the setting can't be read, locationMode stays 0, which is LOCATION_MODE_OFF, so
            // the user is told to turn on GPS.
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Exception e) {
            }
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                mytoast("Включите GPS на телефоне!");
            }
            else
            {
                mytoast("Выясняем координаты, ждите...");
            }
            initLocationEngine();
        }
    }

    /**
     * Failures are ignored; a pending waitForMyLocation stays set until a fix arrives.
     */
    @Override public void onFailure(Exception exception) { }

    /**
     * Offsets a point by meters north and east on a sphere of the equatorial radius;
     * 57.29577951308232 is 180/π and turns radians into degrees. East offsets are widened by
     * 1/cos(latitude) because meridians converge. For example, 1000 m north adds 1000 / 6378137 ×
     * 57.2958 ≈ 0.008983°, and 1000 m east at latitude 60° adds 0.008983 / 0.5 ≈ 0.017966° of
     * longitude. Near the poles the cosine nears 0 and the longitude offset grows without bound.
     */
    com.google.android.gms.maps.model.LatLng getCoordinate(double startLati, double startLongi, double metersNorth, double metersEast)
    {
        double r = 6378137; // Earth’s radius, sphere
        double eastDegrees = metersEast / r * 57.29577951308232; // Coordinate offsets in degrees
        double lngOffset = eastDegrees / Math.cos(Math.toRadians(startLati));
        double lng = startLongi + lngOffset;
        double latOffset = metersNorth / r * 57.29577951308232;
        double lat = startLati + latOffset;

        return new com.google.android.gms.maps.model.LatLng(lat, lng);
    }

    /**
     * Shows the text in a message-only AlertDialog; nothing is shown once the fragment has no
     * context.
     */
    void mytoast(String s){
        if (getContext()!=null)
            new AlertDialog.Builder(getContext()).setMessage(s).show();
    }
}
