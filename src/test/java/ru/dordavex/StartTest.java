/*
 * Checks the first start of the app: with no city chosen, MainActivity2 finishes and opens
 * CitySelectorActivity, which loads two cities from the test server. The tests then choose a city
 * from the list, accept the city offered for the device's place, or filter the loaded list with
 * the toolbar's search. firstStart clears the stored city and server so that each test starts
 * there, and returns the selector once its list has loaded.
 */
package ru.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first start: the city list from the stand-in, then the main screen of the chosen city. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    CitySelectorActivity firstStart() {
        // Removing both keys is what sends MainActivity2 to the selector; ServerTest's before step
        // sets them for every other test.
        MyApplication.instance.prefs.edit().remove("cityId").remove("actualServer").apply();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CitySelectorActivity.class.getName(), next.getComponent().getClassName());
        final CitySelectorActivity cities = Robolectric.buildActivity(CitySelectorActivity.class, next).setup().get();
        // The server's directory has two cities, so anything short of 2 means the list is still
        // loading.
        waitFor("the cities", () -> cities.allCitiesItems.size() == 2);
        return cities;
    }

    @Test
    public void choosingACityOpensItsMainScreen() {
        CitySelectorActivity cities = firstStart();
        ListView list = cities.findViewById(R.id.citySearchLV);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second city, whose id is 2; choosing it stores that id and the server
        // URL of city 2.
        list.performItemClick(null, 1, 0);
        assertEquals(2, MyApplication.instance.prefs.getInt("cityId", -1));
        assertEquals(server.cityUrl(2), MyApplication.instance.myServer());
        Intent next = shadowOf(cities).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        // The city's settings arrive asynchronously after the main screen starts; the pre-title
        // and the family requirement both come from city 2's settings.
        waitFor("the city's settings", () -> "Озёрный".equals(MyApplication.instance.prefs_default.getString("mainPreTitle", "")));
        assertTrue(MyApplication.instance.prefs_default.getBoolean("orderRequireFamily", false));
        assertTrue(main.fragments.get(0).isVisible());
    }

    @Test
    public void theFirstRunOffersTheCityWhereTheDeviceIs() {
        // Places the loopback address at these coordinates, so the directory offers the city
        // there; the finally resets it to 0, 0 because the server is shared by the class's other
        // tests.
        server.place("127.0.0.1", 56.81, 61.32); // no stored position: the directory places the caller by its address
        try {
            CitySelectorActivity cities = firstStart();
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Заречный", ((TextView) offer.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("the city", () -> MyApplication.instance.prefs.getInt("cityId", -1) == 1);
            assertEquals(MainActivity2.class.getName(), shadowOf(cities).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.place("127.0.0.1", 0, 0);
        }
    }

    @Test
    public void searchFiltersTheLoadedList() {
        CitySelectorActivity cities = firstStart();
        cities.findViewById(androidx.appcompat.R.id.search_button).performClick(); // the toolbar's search icon
        SearchView search = cities.findViewById(R.id.action_search);
        assertTrue(search.findViewById(androidx.appcompat.R.id.search_src_text).isShown());
        // Matching the leading-space, lowercase query against the capitalised name shows the
        // filter ignores both.
        search.setQuery(" озёр", false);
        assertEquals(1, cities.citiesItems.size());
        assertEquals("Озёрный", cities.citiesItems.get(0).get("name").getAsString());
        search.setQuery("нет такого", false);
        // A query with no match leaves a single item holding an error key rather than an empty
        // list.
        assertTrue(cities.citiesItems.get(0).has("error"));
    }
}
