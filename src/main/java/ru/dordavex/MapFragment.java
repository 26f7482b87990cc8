/*
 * Runs the map tab: a Mapbox map plus a list feed of the current layer's items from the city
 * server, a layer selector built from two resource arrays, a favorites dropdown, rating dialogs
 * and bottom sheets for routes and stops. selectLayer sets the layer and calls reloadLenta and
 * loadFavorites, and each request takes a new counter value so that only the latest answer is
 * applied. MainActivity2 and other screens reach it through per-city local broadcasts and through
 * direct calls such as showFound and reloadLenta. Routes, stops and layer items are kept in
 * MyApplication so the search, the sheets and the receiver can look them up later.
 */
package ru.dordavex;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.traffic.TrafficPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dordavex.databinding.FragmentMapBinding;
import ru.dordavex.databinding.InfoWindowBusLayoutBinding;
import ru.dordavex.databinding.InfoWindowStopLayoutBinding;
import ru.dordavex.databinding.LayerSelectorItemBinding;
import ru.dordavex.databinding.RatingdialogBinding;
import ru.dordavex.layers.Layer61Activity;
import ru.dordavex.layers.MarketplaceActivity;
import ru.dordavex.popups.AddAccidentPopupScreen;

/**
 * The main screen's map with its layers and their feeds (fragment 0 of MainActivity2): the layer
 * selector, the chosen layer's feed from the city server, favorites, public ratings and search.
 */
public class MapFragment extends MyFragment {
    FragmentMapBinding binding;
    /**
     * The layer whose feed is shown, always one of FEEDS; selectLayer also saves the choice in
     * prefs currentMainMenuNumber.
     */
    int currentMainMenuNumber = 0;
    LentaCopsAdapter lentaCopsAdapter;
    LentaOfficesAdapter lentaOfficesAdapter;
    /**
     * The feed's rows; each adapter holds this same list, so it is cleared and refilled in place
     * rather than replaced.
     */
    ArrayList<LentaListItem> lentaItems = new ArrayList<>();
    /** The favorites of the current layer as the server last gave them ({id, title, lat, lng}). */
    JsonArray favoritesJA = new JsonArray();
    MapboxMap map;
    TrafficPlugin traffic;
    /**
     * Number of the last feed and favorites request; an answer whose number no longer equals the
     * counter is dropped.
     */
    int lentaRequest = 0, favoritesRequest = 0;
    /** The stop sheet's arrivals (findBusByPos is a position among them) and the route whose sheet was shown last. */
    ArrayList<StopRefsListItem> stopRefs = new ArrayList<>();
    String busJson;
    /** Layers with a feed of their own; 8, 12 and 22 also have favorites. */
    static final List<Integer> FEEDS = Arrays.asList(0, 1, 8, 12, 22), FAVORITES = Arrays.asList(8, 12, 22);
    /**
     * Indexed by prefs mapStyle; the style button stores (style + 1) % 3, so it cycles 0, 1, 2, 0.
     */
    static final String[] STYLES = {Style.MAPBOX_STREETS, Style.SATELLITE_STREETS, Style.OUTDOORS};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMapBinding.inflate(inflater, container, false);
        // The map view gets the saved state that onSaveInstanceState fills.
        binding.mapView.onCreate(savedInstanceState);
        binding.mapView.getMapAsync(m -> {
            map = m;
            // Traffic and compass settings need a loaded style, so applyMapPrefs runs from the
            // style callback.
            m.setStyle(STYLES[MyApplication.instance.prefs.getInt("mapStyle", 0) % STYLES.length], style -> applyMapPrefs());
            // cameraToCity moves the camera only while it is still at latitude 0, so a position
            // the map restored stays.
            cameraToCity();
        });
        String[] names = getResources().getStringArray(R.array.map_layers_menu);
        int[] ids = getResources().getIntArray(R.array.map_layers_menu_id);
        // One selector item per entry of map_layers_menu; map_layers_menu_id must list the ids in
        // the same order, since selectLayer matches the children to it by position.
        for (int i = 0; i < names.length; i++) {
            final int layer = ids[i];
            LayerSelectorItemBinding item = LayerSelectorItemBinding.inflate(inflater, binding.layerSelectorFlexboxLayout, true);
            // The tag holds the layer's name, which selectLayer puts on the layers button.
            item.getRoot().setTag(names[i]);
            item.layerSelectorTitle.setText(names[i]);
            item.getRoot().setOnClickListener(v -> selectLayer(layer));
            item.layerSelectorButton.setOnClickListener(v -> selectLayer(layer));
            item.layerFavBtn.setVisibility(FAVORITES.contains(layer) ? View.VISIBLE : View.GONE);
            // The bookmark button switches to its layer first, so the dropdown then loads that
            // layer's favorites.
            item.layerFavBtn.setOnClickListener(v -> {
                selectLayer(layer);
                toggleDropdownmenu(v);
            });
        }
        binding.buttonNavLayers.setOnClickListener(v -> binding.layerSelectorRL.setVisibility(
                binding.layerSelectorRL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        binding.lentaSwipeLayout.setOnRefreshListener(this::reloadLenta);
        // Only the problems layer opens a card on a row tap, and only for rows that have json.
        binding.lentaListView.setOnItemClickListener((list, row, position, id) -> { // the rest of a problem's card opens it too
            if (currentMainMenuNumber == 0 && lentaItems.get(position).json != null) openCard(lentaItems.get(position).taskId, false);
        });
        binding.filterChoices.setOnCheckedChangeListener((group, checkedId) -> reloadLenta());
        binding.fabNavigation.setOnClickListener(v -> toggleLenta());
        binding.dimmer.setOnClickListener(v -> closeAllPanels());
        // Request 1: onActivityResult reloads the feed when the wizard returns; the new problem
        // starts at the map's current centre.
        binding.fabAddProblem.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), AddproblemActivity.class)
                .putExtra("lat", centre().getLatitude()).putExtra("lng", centre().getLongitude()), 1));
        binding.fabAddAccident.setOnClickListener(v -> {
            AddAccidentPopupScreen popup = new AddAccidentPopupScreen();
            popup.location = new Location("map");
            popup.location.setLatitude(centre().getLatitude());
            popup.location.setLongitude(centre().getLongitude());
            popup.show(getParentFragmentManager(), "accident");
        });
        binding.fabMyLocation.setOnClickListener(v -> showMyLocation());
        binding.fabMapStyle.setOnClickListener(v -> {
            // The next style is stored and applied, and the map is shown so the change is seen.
            int style = (MyApplication.instance.prefs.getInt("mapStyle", 0) + 1) % STYLES.length;
            MyApplication.instance.prefs.edit().putInt("mapStyle", style).apply();
            if (map != null) map.setStyle(STYLES[style]);
            showLenta(false);
        });
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        binding.filterSearch.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));

        // Every action name ends with the city id, so broadcasts for another city never reach this
        // receiver; MainActivity2 builds its action names the same way.
        String city = "" + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id));
        IntentFilter filter = new IntentFilter("zatoLenta" + city);
        filter.addAction("zatoUpdateUI" + city);
        filter.addAction("zatoInfoDrawerSelectorCall2" + city);
        // The branches are tried in order and only the first match runs: zatoLenta pans or opens a
        // card, the other actions are told apart by their extras, and a broadcast with no extras
        // at all means the user signed in or out.
        brUI = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "MapFragment received " + intent.getAction() + " " + intent.getExtras());
                // Broadcasts that arrive after onDestroyView find no views and are dropped.
                if (binding == null) return;
                if (intent.getAction().startsWith("zatoLenta") && intent.getBooleanExtra("pan", false))
                    panToTask(intent.getIntExtra("taskId", 0));
                else if (intent.getAction().startsWith("zatoLenta"))
                    openCard(intent.getIntExtra("taskId", 0), intent.getBooleanExtra("openControl", false));
                else if (intent.getBooleanExtra("SuggestionProvider", false) && binding.filterSearch.getSuggestionsAdapter() != null) {
                    binding.filterSearch.getSuggestionsAdapter().changeCursor(MyApplication.instance.cursor);
                    binding.filterSearch.getSuggestionsAdapter().notifyDataSetChanged(); // also when it is the cursor shown
                }
                else if (intent.hasExtra("findBusByPos") && intent.getIntExtra("findBusByPos", 0) < stopRefs.size()) { // an arrival in the stop sheet: its route
                    // The tapped arrival's ref is matched against each route in
                    // MyApplication.routes; each match redraws the sheet, so the last matching
                    // route stays shown.
                    for (JsonElement route : MyApplication.instance.routes)
                        if (route.getAsJsonObject().get("ref").getAsString().equals(stopRefs.get(intent.getIntExtra("findBusByPos", 0)).route))
                            prepare4showBusSheet(route.toString());
                } else if (intent.hasExtra("stopId") && MyApplication.instance.stops != null) { // a stop in the route's timetable
                    for (JsonElement stop : MyApplication.instance.stops)
                        if (stop.getAsJsonObject().get("id").getAsString().equals(intent.getStringExtra("stopId")))
                            prepare4showStopSheet(stop.toString(), true);
                }
                else if (intent.getBooleanExtra("prefsChanged", false)) applyMapPrefs();
                else if (intent.getExtras() == null) { // signed in or out
                    reloadLenta();
                    loadFavorites();
                }
            }
        };
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(brUI, filter);

        // A stored layer with no feed, one that has a screen of its own, falls back to the
        // problems layer 0 instead of reopening that screen.
        int layer = MyApplication.instance.prefs.getInt("currentMainMenuNumber", 0);
        selectLayer(FEEDS.contains(layer) ? layer : 0);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (binding != null) binding.mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // map is cleared together with binding, so late callbacks see the view as gone and return
        // early.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(brUI);
        binding.mapView.onDestroy();
        binding = null;
        map = null;
        super.onDestroyView();
    }

    @Override
    boolean closeAllPanels() {
        // Reports whether anything was open before closing all three, so MainActivity2 lets Back
        // close panels first and only then navigate.
        boolean open = binding.layerSelectorRL.getVisibility() == View.VISIBLE || binding.dropdownFavorites.getVisibility() == View.VISIBLE
                || binding.bottomSheet.getVisibility() == View.VISIBLE;
        binding.layerSelectorRL.setVisibility(View.GONE);
        binding.bottomSheet.setVisibility(View.GONE);
        toggleDropdownmenu(null);
        return open;
    }

    /** Shows a layer: its feed when it has one, else its own screen (61 heating, other ids web layers). */
    void selectLayer(int layer) {
        binding.layerSelectorRL.setVisibility(View.GONE);
        // The choice is saved before the branches, so a layer with its own screen is stored too;
        // onActivityResult for requests 2 and 3 writes the feed's layer back.
        MyApplication.instance.prefs.edit().putInt("currentMainMenuNumber", layer).apply();
        if (layer == 61) {
            startActivityForResult(new Intent(getActivity(), Layer61Activity.class), 2);
            return;
        } else if (!FEEDS.contains(layer)) {
            startActivityForResult(new Intent(getActivity(), MarketplaceActivity.class), 3);
            return;
        }
        currentMainMenuNumber = layer;
        toggleDropdownmenu(null);
        binding.bottomSheet.setVisibility(View.GONE);
        // Children match map_layers_menu_id by position: the chosen item is opaque and names the
        // layers button, the others are dimmed to 0.6.
        for (int i = 0; i < binding.layerSelectorFlexboxLayout.getChildCount(); i++) {
            View item = binding.layerSelectorFlexboxLayout.getChildAt(i);
            boolean chosen = getResources().getIntArray(R.array.map_layers_menu_id)[i] == layer;
            item.setAlpha(chosen ? 1f : 0.6f);
            if (chosen) binding.buttonNavLayers.setText(item.getTag() + " ▾");
        }
        binding.filterChoicesHSV.setVisibility(layer == 0 ? View.VISIBLE : View.GONE);
        binding.fabAddProblem.setVisibility(layer == 0 ? View.VISIBLE : View.GONE);
        binding.fabAddAccident.setVisibility(layer == 1 ? View.VISIBLE : View.GONE);
        binding.fabAccidentHint.setVisibility(layer == 1 ? View.VISIBLE : View.GONE);
        // The list is emptied before the new adapter takes it, so no row of the old layer is drawn
        // by the new layer's adapter.
        lentaItems.clear();
        // Layer 0 gets the problems adapter, 1 the transport one, 22 the offices one, and the
        // remaining feed layers, 8 and 12, the cops one.
        binding.lentaListView.setAdapter(layer == 0 ? new LentaProblemsAdapter(getActivity(), lentaItems)
                : layer == 1 ? new LentaTransportAdapter(getActivity(), lentaItems)
                : layer == 22 ? (lentaOfficesAdapter = new LentaOfficesAdapter(getActivity(), lentaItems))
                : (lentaCopsAdapter = new LentaCopsAdapter(getActivity(), lentaItems)));
        reloadLenta();
        loadFavorites();
    }

    /** Loads the current layer's items from the city server into the feed. */
    void reloadLenta() {
        if (binding == null) return;
        // Layer and request number are captured now; if the user switches layer or reloads again
        // before the answer, request no longer equals lentaRequest and that answer is dropped.
        // Example: two pulls make requests 3 and 4, and answer 3 arriving last is ignored.
        final int layer = currentMainMenuNumber, request = ++lentaRequest;
        JsonObject body = new JsonObject();
        body.addProperty("currentMainMenuNumber", layer);
        // The problems feed in mode 1 asks the server for the user's own problems only.
        if (layer == 0 && getModeOfView() == 1) body.addProperty("mine", 1);
        binding.lentaSwipeLayout.setRefreshing(true);
        Ion.with(requireActivity())
                .load(MyApplication.instance.myServer() + (layer == 0 ? "/ajax.php?action=getAll&v=2" : "/ajax.php?action=getLayerItems"))
                .setTimeout(7000)
                .setJsonObjectBody(body)
                .asJsonObject()
                .setCallback((e, result) -> {
                    if (binding == null || request != lentaRequest) return;
                    binding.lentaSwipeLayout.setRefreshing(false);
                    // An empty object counts as a connection failure; otherwise a server "error"
                    // text is shown as it is.
                    String error = e != null || result == null || result.size() == 0 ? "Нет связи. Потяните ленту вниз, чтобы повторить"
                            : result.has("error") ? result.get("error").getAsString() : null;
                    JsonArray all = new JsonArray();
                    // The transport answer comes as separate routes and stops; both are kept in
                    // MyApplication for the search, the sheets and the receiver, and the feed
                    // shows routes first, then stops.
                    if (error == null && layer == 1) {
                        MyApplication.instance.routes = result.getAsJsonArray("routes");
                        MyApplication.instance.stops = result.getAsJsonArray("stops");
                        all.addAll(MyApplication.instance.routes);
                        all.addAll(MyApplication.instance.stops);
                    } else if (error == null) {
                        all = result.getAsJsonArray("all");
                        // Other layers' items are kept for the search's officeIdx lookup; the
                        // problems feed's are not.
                        if (layer != 0) MyApplication.instance.officesElectionsCops = all;
                    }
                    // On an error, all stays empty, so the feed is cleared rather than left with
                    // old rows.
                    lentaItems.clear();
                    for (JsonElement item : all)
                        lentaItems.add(new LentaListItem(item.getAsJsonObject().get("id").getAsInt(), item.getAsJsonObject()));
                    ((BaseAdapter) binding.lentaListView.getAdapter()).notifyDataSetChanged();
                    // A successful but empty answer also shows a notice, in the same alert view as
                    // errors.
                    if (error == null && all.size() == 0) error = "Здесь пока ничего нет";
                    binding.oosAlert.setText(error);
                    binding.oosAlert.setVisibility(error == null ? View.GONE : View.VISIBLE);
                });
    }

    /** The problems feed with the user's own problems. */
    void showMyTasks() {
        if (binding == null) return;
        showLenta(true);
        // Switching to layer 0 first rebuilds the feed; checking choice_b then fires the filter
        // listener, which reloads the feed again when the choice actually changes.
        if (currentMainMenuNumber != 0) selectLayer(0);
        binding.filterChoices.check(R.id.choice_b);
        if (MyApplication.instance.prefs_default.getInt("userId", 0) <= 0)
            mytoast("Войдите в профиль, чтобы видеть свои обращения", false);
    }

    /** The problems feed's mode: the checked choice's tag (0 all, 1 mine, 4 articles: the short form). */
    int getModeOfView() {
        View choice = binding == null ? null : binding.filterChoices.findViewById(binding.filterChoices.getCheckedId());
        // Choice tags must be numeric strings; no checked choice or no view gives mode 0.
        return choice == null ? 0 : Integer.parseInt((String) choice.getTag());
    }

    /** Switches between the feed and the map. */
    void toggleLenta() {
        // The feed's visibility is the state: the button's title names the other view, and the
        // map-only buttons hide while the feed is up.
        boolean feed = binding.lentaSwipeLayout.getVisibility() != View.VISIBLE;
        binding.lentaSwipeLayout.setVisibility(feed ? View.VISIBLE : View.GONE);
        binding.fabNavigationTitle.setText(feed ? "Карта" : "Лента");
        binding.fabMapStyle.setVisibility(feed ? View.GONE : View.VISIBLE);
        binding.fabMyLocation.setVisibility(feed ? View.GONE : View.VISIBLE);
        if (feed) binding.bottomSheet.setVisibility(View.GONE);
        // Called on every toggle, so a map still at latitude 0 jumps to the city once a centre is
        // known.
        cameraToCity();
    }

    void showLenta(boolean feed) {
        // Toggles only when the state differs, so repeated calls with the same value have no
        // further effect.
        if ((binding.lentaSwipeLayout.getVisibility() == View.VISIBLE) != feed) toggleLenta();
    }

    /** Moves the map to the item's lat/lng; a route goes to its first stop. */
    void panToLatlng(JsonObject json) {
        // A route has no position of its own: the id of its first station is looked up in
        // MyApplication.stops and that stop's lat/lng is used; with no match the route's own
        // lat/lng are used when present.
        if (json.has("stations") && json.getAsJsonArray("stations").size() > 0 && MyApplication.instance.stops != null) {
            String first = json.getAsJsonArray("stations").get(0).getAsString(); // json becomes the stop
            for (JsonElement stop : MyApplication.instance.stops)
                if (stop.getAsJsonObject().get("id").getAsString().equals(first)) json = stop.getAsJsonObject();
        }
        if (map == null || !json.has("lat") || !json.has("lng")) return;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(json.get("lat").getAsDouble(), json.get("lng").getAsDouble()), 16));
    }

    /** Pans the map to the item and brings its row to the top of the feed. */
    void scrollTo(JsonObject json) {
        // Every row with the same id is selected in turn, so the last match ends up at the top.
        for (int i = 0; i < lentaItems.size(); i++)
            if (lentaItems.get(i).json != null && lentaItems.get(i).json.get("id").getAsInt() == json.get("id").getAsInt())
                binding.lentaListView.setSelection(i);
        panToLatlng(json);
    }

    void panToTask(final int taskId) {
        // The map is shown at once; the camera moves only when the task arrives and the view still
        // exists.
        showLenta(false);
        Ion.with(requireActivity())
                .load(MyApplication.instance.myServer() + "/ajax.php?action=getAll&v=2&taskId=" + taskId)
                .asJsonObject()
                .setCallback((e, result) -> {
                    if (binding != null && e == null && result != null && result.has("all") && result.getAsJsonArray("all").size() > 0)
                        panToLatlng(result.getAsJsonArray("all").get(0).getAsJsonObject());
                });
    }

    /** Opens the problem's card, as the messages do; its results come to MainActivity2 (request 100). */
    void openCard(int taskId, boolean openControl) {
        // The card's input travels through MyApplication rather than the intent: problemId is set
        // and problemType is reset to -1.
        MyApplication.instance.problemId = taskId;
        MyApplication.instance.problemType = -1;
        // Started from the activity, not the fragment, so request 100 reaches
        // MainActivity2.onActivityResult rather than this fragment's.
        requireActivity().startActivityForResult(new Intent(getActivity(), ProblemActivity.class).putExtra("openControl", openControl), 100);
    }

    /** Opens (with a view) or closes (null, or when open) the current layer's favorites. */
    void toggleDropdownmenu(View v) {
        // Example: a bookmark tap while the dropdown is closed opens it with the dimmer and
        // reloads the favorites; a second tap, or a null from closeAllPanels or selectLayer,
        // closes both.
        boolean open = v != null && binding.dropdownFavorites.getVisibility() != View.VISIBLE;
        binding.dropdownFavorites.setVisibility(open ? View.VISIBLE : View.GONE);
        binding.dimmer.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) loadFavorites();
    }

    void loadFavorites() {
        // Logged-out users and layers other than 8, 12 and 22 get an empty set without a server
        // call, which also clears the previous layer's bookmarks.
        if (MyApplication.instance.prefs_default.getInt("userId", 0) <= 0 || !FAVORITES.contains(currentMainMenuNumber))
            applyFavorites(new JsonArray());
        else callFavorites("getFavorites", new JsonObject());
    }

    /** Adds the item to the user's favorites or takes it out: the server toggles it and its answer is the new set. */
    void operateFavorite(int id) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        callFavorites("operateFavorite", body);
    }

    void callFavorites(String action, JsonObject body) {
        // Both the layer and the request number must still be current when the answer comes, so a
        // slow answer for a layer the user has left cannot overwrite the new layer's favorites.
        final int layer = currentMainMenuNumber, request = ++favoritesRequest;
        body.addProperty("currentMainMenuNumber", layer);
        Ion.with(requireActivity())
                .load(MyApplication.instance.myServer() + "/ajax.php?action=" + action)
                .setTimeout(7000)
                .setJsonObjectBody(body)
                .asJsonObject()
                .setCallback((e, result) -> {
                    if (binding == null || layer != currentMainMenuNumber || request != favoritesRequest) return; // a later call's answer counts
                    if (e != null || result == null || !result.has("all")) {
                        mytoast(result != null && result.has("error") ? result.get("error").getAsString() : "Нет связи, повторите", false);
                        applyFavorites(favoritesJA); // the set the server gave last stands
                    } else applyFavorites(result.getAsJsonArray("all"));
                });
    }

    /** The favorites become these: MyApplication.favorites, the dropdown and the feed's bookmarks. */
    void applyFavorites(JsonArray all) {
        favoritesJA = all;
        // MyApplication.favorites holds only the ids of the set.
        MyApplication.instance.favorites.clear();
        for (JsonElement f : all) MyApplication.instance.favorites.add(f.getAsJsonObject().get("id").getAsInt());
        JsonArray shown = all;
        // An empty set shows one row holding only the hint title, so the dropdown is never blank,
        // while favoritesJA keeps the real empty array.
        if (all.size() == 0) {
            shown = new JsonArray();
            shown.add(new JsonObject());
            shown.get(0).getAsJsonObject().addProperty("title", "В Избранном пока пусто: отметьте закладкой место в ленте");
        }
        binding.dropdownFavorites.setAdapter(new LentaJsonArrayAdapter(getActivity(), shown));
        ((BaseAdapter) binding.lentaListView.getAdapter()).notifyDataSetChanged();
    }

    /** Asks for a rating of the item; the server stores the vote and the feed shows the new average. */
    void publicRatingDialog(final int id, float rating, final boolean allowMulti) {
        final RatingdialogBinding dialog = RatingdialogBinding.inflate(getLayoutInflater());
        // The bar starts at the given rating; only the positive button sends the vote.
        dialog.ratingbar.setRating(rating);
        new AlertDialog.Builder(requireActivity())
                .setTitle("Ваша оценка")
                .setView(dialog.getRoot())
                .setPositiveButton("Оценить", (d, which) -> sendRating(id, dialog.ratingbar.getRating(), allowMulti))
                .setNegativeButton("Отмена", null)
                .setOnDismissListener(d -> { // the row's stars show the stored rating again
                    if (binding != null) ((BaseAdapter) binding.lentaListView.getAdapter()).notifyDataSetChanged();
                })
                .show();
    }

    void sendRating(final int id, float rating, boolean allowMulti) {
        JsonObject body = new JsonObject();
        body.addProperty("currentMainMenuNumber", currentMainMenuNumber);
        body.addProperty("id", id);
        body.addProperty("rating", rating);
        body.addProperty("allowMulti", allowMulti);
        Ion.with(requireActivity())
                .load(MyApplication.instance.myServer() + "/ajax.php?action=publicRating")
                .setTimeout(7000)
                .setJsonObjectBody(body)
                .asJsonObject()
                .setCallback((e, result) -> {
                    if (binding == null) return;
                    if (e != null || result == null || !result.has("rating")) {
                        mytoast(result != null && result.has("error") ? result.get("error").getAsString() : "Нет связи, повторите", false);
                        return;
                    }
                    // Every feed row with this id takes the server's new average into its json
                    // under "rating", and the redraw below shows it.
                    for (LentaListItem item : lentaItems)
                        if (item.json != null && item.json.get("id").getAsInt() == id) item.json.add("rating", result.get("rating"));
                    ((BaseAdapter) binding.lentaListView.getAdapter()).notifyDataSetChanged();
                    mytoast("Спасибо, ваша оценка учтена", false);
                });
    }

    /** Fills the row's phoneTV, siteTV and emailTV (those it has) from phone, site, email; a tap dials, opens or mails. */
    void placeSiteEmailPhone(JsonObject json, View view) {
        String[] keys = {"phone", "site", "email"};
        int[] ids = {R.id.phoneTV, R.id.siteTV, R.id.emailTV};
        for (int i = 0; i < keys.length; i++) {
            TextView tv = view.findViewById(ids[i]);
            if (tv == null) continue;
            // A missing or JSON-null key gives an empty string, which hides the view.
            final String value = json.has(keys[i]) && !json.get(keys[i]).isJsonNull() ? json.get(keys[i]).getAsString().trim() : "";
            tv.setText(value);
            tv.setVisibility(value.isEmpty() ? View.GONE : View.VISIBLE);
            final Uri uri = Uri.parse(i == 0 ? "tel:" + value.replaceAll("[^0-9+]", "") : i == 1 ? (value.startsWith("http") ? value : "http://" + value) : "mailto:" + value);
            final boolean site = i == 1;
            tv.setOnClickListener(v -> {
                if (site) MyApplication.instance.openBrowserWith(uri.toString());
                else try {
                    startActivity(new Intent(uri.getScheme().equals("tel") ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, uri));
                } catch (Exception e) {
                    mytoast("Нет приложения для этого", false);
                }
            });
        }
    }

    /** The search's chosen suggestion (a VIEW intent whose data ends with "?routeIdx=..", "?stopIdx=..", "?officeIdx=.." or "?taskId=.."). */
    void showFound(Intent intent) {
        if (binding == null || intent.getData() == null) return;
        // Only the last path segment is kept and parsed under a scheme of its own, so its
        // "?key=value" part can be read with getQueryParameter. Example: the segment "x?stopIdx=3"
        // gives stopIdx 3.
        Uri found = Uri.parse("found://" + intent.getData().getLastPathSegment());
        // The query is emptied and focus dropped, so the search field is ready for a new search.
        binding.filterSearch.setQuery("", false);
        binding.filterSearch.clearFocus();
        if (found.getQueryParameter("taskId") != null) {
            openCard(Integer.parseInt(found.getQueryParameter("taskId")), false);
        } else if (found.getQueryParameter("officeIdx") != null && MyApplication.instance.officesElectionsCops != null) {
            showLenta(true);
            scrollTo(MyApplication.instance.officesElectionsCops.get(Integer.parseInt(found.getQueryParameter("officeIdx"))).getAsJsonObject());
        } else if (found.getQueryParameter("routeIdx") != null && MyApplication.instance.routes != null) {
            JsonObject route = MyApplication.instance.routes.get(Integer.parseInt(found.getQueryParameter("routeIdx"))).getAsJsonObject();
            showLenta(false);
            panToLatlng(route);
            prepare4showBusSheet(route.toString());
        } else if (found.getQueryParameter("stopIdx") != null && MyApplication.instance.stops != null) {
            JsonObject stop = MyApplication.instance.stops.get(Integer.parseInt(found.getQueryParameter("stopIdx"))).getAsJsonObject();
            showLenta(false);
            panToLatlng(stop);
            prepare4showStopSheet(stop.toString(), true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) reloadLenta(); // a new problem
        if (requestCode == 4 && resultCode == 1 && busJson != null) { // the poll is sent: the route's rating with it
            mytoast("Спасибо! Ваше мнение учтено", false);
            prepare4showBusSheet(busJson);
        }
        if (requestCode == 2 || requestCode == 3) // back from a layer's own screen: the feed's layer is current again
            MyApplication.instance.prefs.edit().putInt("currentMainMenuNumber", currentMainMenuNumber).apply();
        // Request 2 with result 99 carries a place: the map is shown, moved to its lat/lng at zoom
        // 16, and its title appears as a notice.
        if (requestCode == 2 && resultCode == 99 && data != null && map != null) {
            showLenta(false);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(data.getFloatExtra("lat", 0), data.getFloatExtra("lng", 0)), 16));
            mytoast(data.getStringExtra("title"), false);
        }
    }

    /** The map's centre, the city's centre while the map has not moved. */
    LatLng centre() {
        // A camera target of exactly 0,0 counts as not yet moved; then the city centre from
        // prefs_default is used, which is itself 0,0 until stored.
        LatLng target = map == null ? null : map.getCameraPosition().target;
        return target != null && (target.getLatitude() != 0 || target.getLongitude() != 0) ? target
                : new LatLng(MyApplication.instance.prefs_default.getFloat("cityCenterLat", 0), MyApplication.instance.prefs_default.getFloat("cityCenterLng", 0));
    }

    void cameraToCity() {
        // Jumps only while the camera's latitude is 0 and a city centre is stored, at zoom 13; a
        // camera already moved is left alone.
        if (map != null && map.getCameraPosition().target.getLatitude() == 0 && MyApplication.instance.prefs_default.getFloat("cityCenterLat", 0) != 0)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(centre(), 13));
    }

    /** The settings' switches (PrefsFragment): the map's traffic layer, and the location followed by the compass. */
    void applyMapPrefs() {
        if (map == null || map.getStyle() == null) return;
        // The traffic plugin is created on the first call with a loaded style and reused
        // afterwards.
        if (traffic == null) traffic = new TrafficPlugin(binding.mapView, map, map.getStyle());
        traffic.setVisibility(MyApplication.instance.prefs_default.getBoolean("showTraffic", false));
        LocationComponent component = map.getLocationComponent();
        if (!component.isLocationComponentActivated()) return; // showMyLocation activates it, then comes here
        boolean compass = MyApplication.instance.prefs_default.getBoolean("useCompass", false);
        // With the compass setting the camera follows the location and its bearing; without it the
        // camera is free and the location is drawn without a bearing.
        component.setCameraMode(compass ? CameraMode.TRACKING_COMPASS : CameraMode.NONE);
        component.setRenderMode(compass ? RenderMode.COMPASS : RenderMode.NORMAL);
    }

    /** The device's location on the map, through the map's location engine. */
    void showMyLocation() {
        if (!PermissionsManager.areLocationPermissionsGranted(requireActivity())) {
            // Without permission it only asks, with no listener, so nothing follows the answer; a
            // later tap finds the permission granted.
            new PermissionsManager(null).requestLocationPermissions(requireActivity());
            return;
        }
        LocationEngineProvider.getBestLocationEngine(requireActivity()).getLastLocation(new LocationEngineCallback<LocationEngineResult>() {
            @Override
            public void onSuccess(LocationEngineResult result) {
                Location location = result.getLastLocation();
                // The answer may come after the view is gone or before the style has loaded; then
                // nothing is done.
                if (binding == null || map == null || map.getStyle() == null) return;
                if (location == null) {
                    MyApplication.instance.askToTurnOnGPS(getActivity());
                    mytoast("Местоположение пока неизвестно", false);
                    return;
                }
                LocationComponent component = map.getLocationComponent();
                // The component is activated once, then enabled and given the fix directly, so the
                // location shows without waiting for a new update; applyMapPrefs then sets the
                // compass modes, which it skips until activation.
                if (!component.isLocationComponentActivated()) component.activateLocationComponent(requireActivity(), map.getStyle(), false);
                component.setLocationComponentEnabled(true);
                component.forceLocationUpdate(location);
                applyMapPrefs();
                showLenta(false);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
            }

            @Override
            public void onFailure(@NonNull Exception exception) {
                mytoast("Нет доступа к местоположению", false);
            }
        });
    }

    /** Empties the bottom sheet and shows it, for a sheet's layout. */
    ViewGroup showSheet() {
        // Only one sheet is shown at a time: the previous sheet's views are removed first.
        binding.bottomSheet.removeAllViews();
        binding.bottomSheet.setVisibility(View.VISIBLE);
        return binding.bottomSheet;
    }

    /** Loads a sheet's data from the city server; the answer fills the sheet if it is still shown. */
    void callSheet(String action, JsonObject body, final View sheet, final FutureCallback<JsonObject> fill) {
        Ion.with(requireActivity())
                .load(MyApplication.instance.myServer() + "/ajax.php?action=" + action)
                .setTimeout(7000)
                .setJsonObjectBody(body)
                .asJsonObject()
                .setCallback((e, result) -> {
                    // A sheet replaced or closed meanwhile has no parent, so its late answer is
                    // dropped; fill runs only for answers with "all", and gets a null exception.
                    if (binding == null || sheet.getParent() == null) return;
                    if (e != null || result == null || !result.has("all"))
                        mytoast(result != null && result.has("error") ? result.get("error").getAsString() : "Нет связи, повторите", false);
                    else fill.onCompleted(null, result);
                });
    }

    /** The route's sheet: its name, ends and rating from the polls, the poll's button and stars, its timetable. */
    void prepare4showBusSheet(final String json) {
        if (binding == null) return;
        // Kept so the poll's result, request 4, can rebuild this sheet with the new rating.
        busJson = json;
        JsonObject route = JsonParser.parseString(json).getAsJsonObject();
        final InfoWindowBusLayoutBinding sheet = InfoWindowBusLayoutBinding.inflate(getLayoutInflater(), showSheet(), true);
        String comments = route.has("comments") ? route.get("comments").getAsString() : "";
        sheet.titleTV.setText(route.get("name").getAsString() + (comments.isEmpty() ? "" : " (" + comments + ")"));
        JsonArray stations = route.getAsJsonArray("stations");
        // The ends are named by stopById from the first and the last station id.
        if (stations.size() > 0) sheet.bottomBusTV2.setText(MyApplication.instance.stopById(stations.get(0).getAsString())
                + " - " + MyApplication.instance.stopById(stations.get(stations.size() - 1).getAsString()));
        // The button and a user's tap on the stars both open the poll; rating changes made by code
        // (fromUser false) do not.
        sheet.bottomBusBtn.setOnClickListener(v -> startActivityForResult(poll(json), 4));
        sheet.bottomBusRating.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser) startActivityForResult(poll(json).putExtra("rating", rating), 4);
        });
        final ArrayList<BottomTableItem> rows = new ArrayList<>();
        final RecyclerView timetable = sheet.getRoot().findViewById(R.id.busTimetableRV);
        timetable.setLayoutManager(new LinearLayoutManager(getActivity()));
        timetable.setAdapter(new InfoDrawerRecyclerAdapter(getActivity(), rows));
        JsonObject body = new JsonObject();
        body.add("routeId", route.get("id"));
        callSheet("getRouteTimetable", body, sheet.getRoot(), (e, result) -> {
            // A positive rating from the timetable answer is appended under the ends.
            if (result.get("rating").getAsFloat() > 0) sheet.bottomBusTV2.append("\nОценка пассажиров: " + result.get("rating").getAsString());
            for (JsonElement station : result.getAsJsonArray("all")) {
                JsonObject st = station.getAsJsonObject();
                rows.add(new BottomTableItem(st.get("stopId").getAsString(), st.get("name").getAsString(), st.getAsJsonArray("times"), st.get("postPos").getAsInt()));
            }
            timetable.getAdapter().notifyDataSetChanged();
        });
    }

    /** The transport poll about the route (its first rating 5 unless given); its result (request 4) comes back here. */
    Intent poll(String json) {
        // The route's JSON goes along as "theBus" and the user's name as "ref", an empty string
        // when logged out.
        return new Intent(getActivity(), PollActivity.class).putExtra("theBus", json).putExtra("ref", MyApplication.instance.prefs_default.getString("username", ""));
    }

    /** The stop's sheet: its name and the next arrivals of its routes (a tap on one shows the route). */
    void prepare4showStopSheet(String json, boolean pan) {
        if (binding == null) return;
        final JsonObject stop = JsonParser.parseString(json).getAsJsonObject();
        if (pan) panToLatlng(stop);
        final InfoWindowStopLayoutBinding sheet = InfoWindowStopLayoutBinding.inflate(getLayoutInflater(), showSheet(), true);
        sheet.titleTV.setText(stop.get("name").getAsString());
        // stopRefs is replaced by this sheet's list, so a findBusByPos broadcast indexes the
        // arrivals now shown.
        final ArrayList<StopRefsListItem> rows = stopRefs = new ArrayList<>();
        sheet.stopRefsLV.setAdapter(new StopRefsAdapter(requireActivity(), rows));
        JsonObject body = new JsonObject();
        body.add("stopId", stop.get("id"));
        callSheet("getStopArrivals", body, sheet.getRoot(), (e, result) -> {
            for (JsonElement arrival : result.getAsJsonArray("all")) {
                JsonObject a = arrival.getAsJsonObject();
                int minutes = a.get("minutes").getAsInt();
                // Under 60 minutes the arrival reads as minutes, else as the server's time text;
                // five minutes or less is red. Example: 4 gives "4 мин" in red, 75 gives the time
                // text in dark grey.
                rows.add(new StopRefsListItem(stop.get("id").getAsString(), 0, a.get("ref").getAsString(), Color.parseColor(a.get("color").getAsString()),
                        minutes < 60 ? minutes + " мин" : a.get("time").getAsString(), minutes <= 5 ? Color.RED : Color.DKGRAY, "до " + a.get("to").getAsString()));
            }
            // An answer with no arrivals adds a line to the title instead of leaving the list
            // blank.
            if (rows.isEmpty()) sheet.titleTV.append("\nРейсов нет");
            ((BaseAdapter) sheet.stopRefsLV.getAdapter()).notifyDataSetChanged();
        });
    }
}
