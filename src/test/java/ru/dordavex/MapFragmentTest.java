/*
 * Robolectric tests that drive the app's main activity and its map fragment against a local city
 * server, checking layers, feeds, search suggestions, favorites, ratings and the screens the map
 * starts. Before each test, start() restarts the server, clears Ion's cookies, builds the activity
 * and waits until the problems feed has loaded, so each test begins on a guest's problems feed.
 * Tests reach other layers through chooseLayer, which taps the selector as a user would and then
 * waits for an exact item count. Feed rows are inspected through row(), which asks the list's
 * adapter for a new view. Search tests set the SearchableInfo themselves and run the suggestion
 * query through suggest().
 */
package ru.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cityserver.CityServer;
import ru.dordavex.layers.Layer61Activity;
import ru.dordavex.layers.MarketplaceActivity;
import ru.dordavex.popups.AddAccidentPopupScreen;

/** The main screen's layers and feeds against the stand-in city server. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest extends ServerTest {
    /**
     * Rebuilt by start() before every test, so no test sees another's activity, fragment or server
     * state.
     */
    ActivityController<MainActivity2> controller;
    MainActivity2 main;
    MapFragment map;

    @Before
    public void start() throws Exception {
        server.stop(); // a fresh stand-in each test: the tests change its favorites and ratings
        // A new server for each test replaces the one from the previous test, so each test sees
        // the server's favorites and ratings as they were at its start.
        server = CityServer.start(0);
        pointAppAtServer();
        // Clearing Ion's cookies drops any login session from an earlier test, so each test starts
        // as a guest until it calls login.
        Ion.getDefault(MyApplication.instance).getCookieMiddleware().clear();
        // setup() takes the activity through create, start and resume, so its fragments exist and
        // have started their first requests.
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        main = controller.get();
        // Fragment slot 0 is the map fragment, and every test works through it.
        map = (MapFragment) main.fragments.get(0);
        // The feed loads asynchronously, so the tests must not look at lentaItems until it is
        // filled.
        waitFor("the problems feed", () -> map.lentaItems.size() > 0);
    }

    /** Chooses the layer in the layer selector, as a person does, and waits for its feed. */
    void chooseLayer(int index, int items) {
        // The layer buttons are only tapped after the selector has been opened, so this order
        // matches a user's taps.
        map.binding.buttonNavLayers.performClick();
        map.binding.layerSelectorFlexboxLayout.getChildAt(index).findViewById(R.id.layer_selector_button).performClick();
        // The wait is for an exact size, so a caller must pass the layer's item count, for example
        // 2 for index 4 or 7 for index 1.
        waitFor("the layer's feed", () -> map.lentaItems.size() == items);
    }

    /**
     * The row is built from a null convertView and is not taken from the laid-out list, so it
     * exists even when that position is off screen.
     */
    View row(int position) {
        ListView feed = map.binding.lentaListView;
        return feed.getAdapter().getView(position, null, feed);
    }

    @Test
    public void problemsFeedListsTheProblemsAndATapOpensTheCard() {
        // A guest's problems feed holds three items, and row 0's title starts with problem number
        // 3.
        assertEquals(3, map.lentaItems.size());
        assertTrue(((TextView) row(0).findViewById(R.id.problemTitle)).getText().toString().startsWith("3. Освещение"));
        row(1).findViewById(R.id.problemImageView).performClick();
        // The card opens after an asynchronous step, so the test waits for the started-for-result
        // intent before taking it.
        waitFor("the card", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult card = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ProblemActivity.class.getName(), card.intent.getComponent().getClassName());
        // The card is started for a result with request code 100, and the tapped row 1 sets the
        // app-wide problemId to 2.
        assertEquals(100, card.requestCode);
        assertEquals(2, MyApplication.instance.problemId);
    }

    @Test
    public void theSettingsCompassAndTrafficSwitchesReachTheMap() {
        // Three things are needed before the my-location button can move the camera: the location
        // permission, an enabled GPS provider and a simulated fix.
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.812);
        fix.setLongitude(61.321);
        shadowOf(gps).simulateLocation(fix);
        map.binding.fabMyLocation.performClick();
        // Exact equality works here because the camera target should be the simulated latitude
        // itself.
        waitFor("the map at the fix", () -> map.map.getCameraPosition().target.getLatitude() == 56.812);

        main.bottomMenu.setSelectedItemId(R.id.nav_prefs);
        SwitchCompat compass = main.findViewById(R.id.useCompass), traffic = main.findViewById(R.id.showTraffic);
        compass.setChecked(true);
        traffic.setChecked(true);
        // Idling the main looper runs the tasks the switches posted, so the traffic layer and
        // location modes have changed before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        LocationComponent location = map.map.getLocationComponent();
        assertTrue(map.traffic.isVisible());
        assertEquals(CameraMode.TRACKING_COMPASS, location.getCameraMode());
        assertEquals(RenderMode.COMPASS, location.getRenderMode());
        compass.setChecked(false);
        traffic.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.traffic.isVisible());
        // The test checks only the render mode going back to NORMAL after unchecking, not the
        // camera mode.
        assertEquals(RenderMode.NORMAL, location.getRenderMode());
    }

    @Test
    public void officesLayerListsOfficesAndABookmarkChangesTheServersFavorites() throws Exception {
        login(main);
        // Layer 4 is the offices layer with two items, and choosing it stores menu number 22 in
        // prefs.
        chooseLayer(4, 2);
        assertEquals(22, MyApplication.instance.prefs.getInt("currentMainMenuNumber", 0));
        assertEquals("МФЦ", ((TextView) row(0).findViewById(R.id.firmTV)).getText().toString());
        // The first office, id 1, is already a favorite on the server, so the set must contain 1
        // before the second office is bookmarked.
        waitFor("the favorites", () -> MyApplication.instance.favorites.contains(1));
        row(1).findViewById(R.id.favoriteBtn).performClick();
        waitFor("the server's answer", () -> map.favoritesJA.size() == 2);
        // The server's own list is asked directly, which shows the bookmark was stored there and
        // not only in the fragment.
        assertEquals(2, call("/ajax.php?action=getFavorites", "{currentMainMenuNumber:22}").getAsJsonArray("all").size());
    }

    @Test
    public void aRatingGivenInTheDialogIsStored() throws Exception {
        login(main);
        chooseLayer(4, 2);
        RatingBar stars = row(0).findViewById(R.id.ratingBar);
        // The listener is called directly with fromUser true, the same call a user's touch on the
        // stars would make.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 3f, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RatingBar chosen = dialog.findViewById(R.id.ratingbar);
        // The dialog opens with the rating from the feed row, 3, and the user then changes it to 2
        // before confirming.
        assertEquals(3f, chosen.getRating(), 0);
        chosen.setRating(2f);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the new rating in the feed", () -> map.lentaItems.get(0).json.get("rating").getAsFloat() == 2f);
        // The server's layer items are asked directly, which shows the new rating was stored there
        // and not only in the feed.
        assertEquals(2f, call("/ajax.php?action=getLayerItems", "{currentMainMenuNumber:22}").getAsJsonArray("all").get(0).getAsJsonObject().get("rating").getAsFloat(), 0);
    }

    @Test
    public void aSearchForAStopNameSuggestsItAndPickingItShowsTheStop() throws Exception {
        // Layer 1 holds seven items, one of them the stop named in the suggestion below.
        chooseLayer(1, 7);
        SearchView search = map.binding.filterSearch;
        // what a device's SearchManager gives the SearchView (Robolectric's gives null)
        SearchableInfo searchable = SearchableInfo.getActivityMetaData(main,
                main.getPackageManager().getActivityInfo(main.getComponentName(), PackageManager.GET_META_DATA), 0);
        search.setSearchableInfo(searchable);
        search.setQuery("школа", false);
        // Column 1 of the suggestion cursor holds the text that is checked against the stop's
        // name.
        CursorAdapter suggestions = suggest(search, searchable, "школа");
        Cursor found = suggestions.getCursor();
        assertTrue(found.moveToFirst());
        assertEquals("Школа №3", found.getString(1));
        ((SearchView.SearchAutoComplete) search.findViewById(androidx.appcompat.R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The activity started from the picked suggestion is handed back to this activity as a new
        // intent, and handling it pans the camera to the stop.
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        waitFor("the map at the stop", () -> map.map.getCameraPosition().target.getLatitude() == 56.816);
        // Showing a picked stop also hides the feed, so the map is in view.
        assertEquals(View.GONE, map.binding.lentaSwipeLayout.getVisibility());
    }

    /** The query the SearchView's suggestions adapter makes (which runs only in a window that is shown). */
    CursorAdapter suggest(SearchView search, SearchableInfo searchable, String text) {
        search.getSuggestionsAdapter().changeCursor(main.getContentResolver().query(Uri.parse("content://"
                + searchable.getSuggestAuthority() + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + Uri.encode(text) + "?limit=50"), null, null, null, null));
        return search.getSuggestionsAdapter();
    }

    @Test
    public void problemsSuggestionsComeFromTheServerLater() throws Exception {
        SearchView search = map.binding.filterSearch;
        SearchableInfo searchable = SearchableInfo.getActivityMetaData(main,
                main.getPackageManager().getActivityInfo(main.getComponentName(), PackageManager.GET_META_DATA), 0);
        search.setSearchableInfo(searchable);
        CursorAdapter suggestions = suggest(search, searchable, "яма");
        // For the problems layer, the first answer is empty because its suggestions come from the
        // server afterwards.
        assertEquals(0, suggestions.getCount());
        // A one-element array lets the observer's callback set a flag that the lambda in waitFor
        // can read.
        boolean[] shown = {false};
        suggestions.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown[0] = true;
            }
        });
        waitFor("the server's suggestions shown", () -> shown[0]);
        // Once the adapter is notified, it holds a single suggestion: problem 1 with its address.
        assertEquals(1, suggestions.getCount());
        assertTrue(suggestions.getCursor().moveToFirst());
        assertEquals("1. ул. Ленина, 12", suggestions.getCursor().getString(1));
    }

    @Test
    public void operateFavoriteServesBothCallersAndAFailureKeepsTheServersSet() throws Exception {
        login(main);
        chooseLayer(4, 2);
        // The first office is the only favorite at the start, so the list size is 1.
        waitFor("the favorites", () -> map.favoritesJA.size() == 1);
        // the office adapter toggles the set first
        row(1).findViewById(R.id.favoriteBtn).performClick();
        waitFor("the server's answer", () -> map.favoritesJA.size() == 2);
        // the favorites' list does not
        map.toggleDropdownmenu(map.binding.dropdownFavorites);
        ListView dropdown = map.binding.dropdownFavorites;
        // Removing from the dropdown drops favorite 1, so the set that is left is {2}.
        dropdown.getAdapter().getView(0, null, dropdown).findViewById(R.id.favoriteRemoveBtn).performClick();
        waitFor("the server's answer", () -> map.favoritesJA.size() == 1);
        assertEquals(java.util.Set.of(2), MyApplication.instance.favorites);
        // the server no longer knows the session: its error leaves the set it gave last
        Ion.getDefault(main).getCookieMiddleware().clear();
        row(0).findViewById(R.id.favoriteBtn).performClick();
        // Right after the tap, before any answer, the set already contains 1 again, so the tap
        // updates the set before the server replies.
        assertEquals(java.util.Set.of(1, 2), MyApplication.instance.favorites);
        // The error reply puts back {2}, which is the set the server gave last.
        waitFor("the server's error", () -> MyApplication.instance.favorites.size() == 1);
        assertEquals(java.util.Set.of(2), MyApplication.instance.favorites);
    }

    @Test
    public void problemsFeedModesAndThePanToATask() throws Exception {
        login(main);
        // After a login, my tasks shows two problems in view mode 1, including the user's own
        // draft with task id 4.
        main.gotoMyTasks();
        waitFor("my problems", () -> map.lentaItems.size() == 2);
        assertEquals(1, map.getModeOfView());
        assertEquals(4, map.lentaItems.get(0).taskId); // the own draft too
        map.binding.filterChoices.check(R.id.choice_e);
        // Choosing choice_e widens the feed to four problems and switches rows to the small image.
        waitFor("all problems", () -> map.lentaItems.size() == 4);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.problemImageViewSmall).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.problemImageView).getVisibility());
        // Row 1's address button moves the camera to that task's latitude, 56.808, and hides the
        // feed.
        row(1).findViewById(R.id.addressBtn).performClick();
        waitFor("the map at the task", () -> map.map.getCameraPosition().target.getLatitude() == 56.808);
        assertEquals(View.GONE, map.binding.lentaSwipeLayout.getVisibility());
    }

    @Test
    public void searchMatchesEachWordBetweenPunctuation() {
        chooseLayer(4, 2);
        // The query includes a comma, so matching must split on punctuation and find each word
        // separately in an office's text.
        Cursor c = main.getContentResolver().query(Uri.parse("content://ru.dordavex.SuggestionProvider/search_suggest_query/"
                + Uri.encode("курчатова, 5")), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Управляющая компания", c.getString(1));
    }

    @Test
    public void electionsRowKeepsEachDetailOnItsLine() {
        // Layer 3 is the elections layer, with two items.
        chooseLayer(3, 2);
        View row = row(0);
        assertEquals("Округ №1\nУИК 1501", ((TextView) row.findViewById(R.id.districtTV)).getText().toString());
        // The descrMoreButton tag holds each detail on its own line, each ending in a newline.
        assertEquals("Помощник: Белова Н.П.\nГрафик работы: Пн 15:00-17:00\n", row.findViewById(R.id.descrMoreButton).getTag());
    }

    @Test
    public void feedRowsTakeIncompleteItemsAndRecycledRows() {
        ListView feed = map.binding.lentaListView;
        // problems: a task with no type (a placeholder) recycled for a full one; an empty row beside it
        ArrayList<LentaListItem> tasks = new ArrayList<>(map.lentaItems);
        // This item has only an id and no type, and item 1 below is completely empty.
        tasks.add(0, new LentaListItem(9, JsonParser.parseString("{id:9}").getAsJsonObject()));
        tasks.add(1, new LentaListItem());
        LentaProblemsAdapter problems = new LentaProblemsAdapter(main, tasks);
        View noType = problems.getView(0, null, feed);
        // The converted row is at position 2, which is the original first problem after the two
        // inserts, and it must show that problem's title in place of the placeholder's content.
        View task = problems.getView(2, noType, feed);
        assertTrue(((TextView) task.findViewById(R.id.problemTitle)).getText().toString().startsWith("3. Освещение"));
        // The empty item must still get its own view without an exception.
        assertNotSame(noType, problems.getView(1, null, feed));
        // officers: a row with a photo recycled for one with no photo, no name and no chief's phone
        ArrayList<LentaListItem> officers = new ArrayList<>();
        officers.add(new LentaListItem(1, JsonParser.parseString("{id:1,district:1,fio:'Смирнов',photo:'img/avatar1.png'}").getAsJsonObject()));
        officers.add(new LentaListItem(2, JsonParser.parseString("{id:2,district:2,fio:null,chief:'Кузнецов А.А.'}").getAsJsonObject()));
        LentaCopsAdapter cops = new LentaCopsAdapter(main, officers);
        // The first officer's row, which has a photo, is reused for the second officer, who has no
        // photo, a null name and a chief.
        View officer = cops.getView(1, cops.getView(0, null, feed), feed);
        assertEquals(View.GONE, officer.findViewById(R.id.deputyPhoto).getVisibility());
        // A null fio shows as an empty name, and the chief becomes one line of the description,
        // ending in a newline.
        assertEquals("", ((TextView) officer.findViewById(R.id.fioTV)).getText().toString());
        assertEquals("Руководитель: Кузнецов А.А.\n", ((TextView) officer.findViewById(R.id.descrTV)).getText().toString());
        // favorites: a null in the list, and a placeholder recycled for a favorite
        LentaJsonArrayAdapter favorites = new LentaJsonArrayAdapter(main, JsonParser.parseString("[null,{id:1,title:'МФЦ'}]").getAsJsonArray());
        View none = favorites.getView(0, null, feed);
        assertEquals("МФЦ", ((TextView) favorites.getView(1, none, feed).findViewById(R.id.firmTV)).getText().toString());
    }

    @Test
    public void aDraggedCardFollowsTheFingerAndItsSwipeCounts() {
        FrameLayout screen = new FrameLayout(main);
        View card = new View(main);
        // The card is 200 by 100 at the top left of a 1000 by 1000 frame, so touch coordinates
        // match the card's coordinates.
        screen.addView(card, 200, 100);
        screen.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1000, 1000);
        List<String> swipes = new ArrayList<>();
        card.setOnTouchListener(new LayoutSwipeListener(true, false) {
            @Override
            public void onLeftToRightSwipe() {
                swipes.add("right");
            }
        });
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The finger moves from x 50 to 450 in steps of 50, so the card's x should follow by 450 -
        // 50 = 400.
        for (int x = 100; x <= 450; x += 50) screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 50, 0));
        assertEquals(400f, card.getX(), 1);
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 450, 50, 0));
        assertEquals(List.of("right"), swipes);
        // On release, the move counts as a left-to-right swipe, and the card goes back to x 0.
        assertEquals(0f, card.getX(), 0);
    }

    @Test
    public void theScreensTheMapStarts() {
        map.binding.fabAddProblem.performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddproblemActivity.class.getName(), add.getComponent().getClassName());
        // The add-problem screen gets the map's current latitude, 56.81, as its lat extra.
        assertEquals(56.81, add.getDoubleExtra("lat", 0), 1e-4);
        shadowOf(main).receiveResult(add, Activity.RESULT_CANCELED, null);
        // a web layer, then heating, whose result 99 shows its place on the map
        map.binding.layerSelectorFlexboxLayout.getChildAt(6).findViewById(R.id.layer_selector_button).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketplaceActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(40, MyApplication.instance.prefs.getInt("currentMainMenuNumber", 0));
        shadowOf(main).receiveResult(web, Activity.RESULT_CANCELED, null);
        assertEquals(0, MyApplication.instance.prefs.getInt("currentMainMenuNumber", -1));
        map.binding.layerSelectorFlexboxLayout.getChildAt(5).findViewById(R.id.layer_selector_button).performClick();
        Intent heat = shadowOf(main).getNextStartedActivity();
        assertEquals(Layer61Activity.class.getName(), heat.getComponent().getClassName());
        // Result code 99 with lat, lng and title extras pans the map to that place. The extras are
        // floats, so the assert allows 1e-4.
        shadowOf(main).receiveResult(heat, 99, new Intent().putExtra("lat", 56.816f).putExtra("lng", 61.328f).putExtra("title", "Школа №3"));
        assertEquals(56.816, map.map.getCameraPosition().target.getLatitude(), 1e-4);
        chooseLayer(1, 7);
        map.binding.fabAddAccident.performClick();
        // The accident popup is added by a fragment transaction, so the looper is idled before it
        // is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AddAccidentPopupScreen accident = (AddAccidentPopupScreen) map.getParentFragmentManager().findFragmentByTag("accident");
        // The popup takes the camera's current position, which is the place heating showed
        // earlier.
        assertEquals(56.816, accident.location.getLatitude(), 1e-4);
    }
}
