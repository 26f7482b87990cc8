/*
 * Opens the map's transport layer in MainActivity2 and checks its bottom sheet: a route's
 * timetable opened from the feed, a stop's arrivals with a tap through to another route, and the
 * passenger poll, whose rating is kept by the server and shown back on the sheet. Each test
 * restarts the city server and waits for the seven feed rows before it starts. openRoute and
 * timetable reach the views through map.binding, and text reads only inside the bottom sheet, so a
 * title or label elsewhere with the same id is never picked up.
 */
package ru.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import cityserver.CityServer;

/** The transport layer's sheets (a route's timetable, a stop's arrivals) and the transport poll, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest extends ServerTest {
    MainActivity2 main;
    MapFragment map;

    @Before
    public void start() throws Exception {
        server.stop(); // a fresh stand-in each test: the poll stores ratings
        server = CityServer.start(0);
        // The new server has a new port and ServerTest's before step ran with the old one, so the
        // app's stored URLs are written again.
        pointAppAtServer();
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        map = (MapFragment) main.fragments.get(0);
        map.binding.buttonNavLayers.performClick();
        // The second button of the layer selector is the transport layer; choosing it loads the
        // feed.
        map.binding.layerSelectorFlexboxLayout.getChildAt(1).findViewById(R.id.layer_selector_button).performClick();
        // Seven rows is the whole test feed; fewer means it is still loading.
        waitFor("the transport feed", () -> map.lentaItems.size() == 7);
    }

    /** Taps the feed's row (route 5 is the first), as a person does, and waits for the route's timetable. */
    RecyclerView openRoute(int position) {
        ListView feed = map.binding.lentaListView;
        // The row is built straight from the ListView's adapter and its clickable area clicked,
        // with no layout pass needed.
        feed.getAdapter().getView(position, null, feed).findViewById(R.id.bus_lenta_clickableLL).performClick();
        // A RecyclerView binds its holders only on layout, so the wait also needs the first holder
        // before the tests read the rows.
        waitFor("the route's timetable", () -> timetable() != null && timetable().getAdapter().getItemCount() > 0
                && timetable().findViewHolderForAdapterPosition(0) != null);
        return timetable();
    }

    RecyclerView timetable() {
        return map.binding.bottomSheet.findViewById(R.id.busTimetableRV);
    }

    String text(int id) {
        return ((TextView) map.binding.bottomSheet.findViewById(id)).getText().toString();
    }

    @Test
    public void aRouteInTheFeedShowsItsSheetWithTheTimetable() {
        RecyclerView timetable = openRoute(0);
        assertEquals(View.VISIBLE, map.binding.bottomSheet.getVisibility());
        assertEquals("Автобус №5", text(R.id.titleTV));
        assertEquals("Вокзал - Больница", text(R.id.bottomBusTV2));
        // Route 5's timetable lists four stops.
        assertEquals(4, timetable.getAdapter().getItemCount());
        View school = timetable.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Школа №3", ((TextView) school.findViewById(R.id.stopNameDrawerTV)).getText().toString());
        // "Начало", then the departures plus 9 minutes
        TextView first = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) school.findViewById(R.id.horizontalScrolLL)).getChildAt(1)).getChildAt(0);
        assertEquals("06:09", first.getText().toString());
        main.onBackPressed();
        // Back closes the sheet and leaves the activity open.
        assertEquals(View.GONE, map.binding.bottomSheet.getVisibility());
    }

    @Test
    public void aStopOfTheTimetableListsTheArrivalsAndAnArrivalShowsItsRoute() {
        openRoute(0).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.stopNameDrawerTV).performClick();
        waitFor("the stop's arrivals", () -> map.binding.bottomSheet.findViewById(R.id.stopRefsLV) != null && map.stopRefs.size() > 0);
        assertEquals("Школа №3", text(R.id.titleTV));
        // The camera moves to the stop, checked on latitude within 1e-4.
        assertEquals(56.816, map.map.getCameraPosition().target.getLatitude(), 1e-4);
        ListView arrivals = map.binding.bottomSheet.findViewById(R.id.stopRefsLV);
        Set<String> routes = new HashSet<>();
        int route12 = -1;
        for (int i = 0; i < arrivals.getAdapter().getCount(); i++) {
            View row = arrivals.getAdapter().getView(i, null, arrivals);
            String ref = ((TextView) row.findViewById(R.id.routeTV)).getText().toString();
            routes.add(ref);
            if (ref.equals("12")) route12 = i;
            // Each arrival shows either the minutes to go or a clock time.
            assertTrue(((TextView) row.findViewById(R.id.etaTVswitcher)).getText().toString().matches("\\d+ мин|\\d\\d:\\d\\d"));
            // Route 5's arrivals head for one end and route 12's for the other, so the comment
            // depends only on the route.
            assertEquals(ref.equals("5") ? "до Больница" : "до Парк", ((TextView) row.findViewById(R.id.commentTV)).getText().toString());
        }
        assertEquals(Set.of("5", "12"), routes);
        arrivals.getAdapter().getView(route12, null, arrivals).findViewById(R.id.routeTV).performClick();
        // Route 12's timetable has three stops, which tells it apart from route 5's four.
        waitFor("route 12's timetable", () -> timetable() != null && timetable().getAdapter().getItemCount() == 3);
        assertEquals("Автобус №12 (по выходным)", text(R.id.titleTV));
    }

    @Test
    public void thePollStoresTheRatingsAndAnErrorKeepsItOpen() {
        // The stored username goes into the poll's intent under the ref extra, as checked below.
        MyApplication.instance.prefs_default.edit().putString("username", "Иван").apply();
        openRoute(0);
        map.binding.bottomSheet.findViewById(R.id.bottomBusBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PollActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("theBus").contains("\"ref\":\"5\""));
        assertEquals("Иван", intent.getStringExtra("ref"));
        PollActivity poll = Robolectric.buildActivity(PollActivity.class, intent).setup().get();
        RatingBar first = poll.findViewById(R.id.rating1);
        // The first rating comes preset to 5 stars.
        assertEquals(5f, first.getRating(), 0);
        // the server's error: no rating at all
        first.setRating(0);
        poll.findViewById(R.id.ratingSendBtn).performClick();
        // The send button is turned off while sending and on again after the error, so its state
        // marks the answer's arrival.
        waitFor("the error", () -> poll.findViewById(R.id.ratingSendBtn).isEnabled());
        waitFor("the error's notice", () -> LayersTest.shows(poll.getWindow().getDecorView(), "Ошибка. Поставьте оценку")); // maybe queued behind another
        assertFalse(poll.isFinishing());
        first.setRating(4);
        ((RatingBar) poll.findViewById(R.id.rating3)).setRating(5);
        assertEquals("Приехал быстро, без ожидания", ((TextView) poll.findViewById(R.id.rating3hint)).getText().toString());
        poll.findViewById(R.id.ratingSendBtn).performClick();
        waitFor("the poll sent", poll::isFinishing);
        // Result code 1 marks a sent poll; the same code is handed back to the main activity next.
        assertEquals(1, shadowOf(poll).getResultCode());
        // back on the map the route's sheet shows the stored rating; the stars open the poll with theirs
        shadowOf(main).receiveResult(intent, 1, null);
        waitFor("the route's rating", () -> text(R.id.bottomBusTV2).endsWith("Оценка пассажиров: 4.0"));
        RatingBar stars = map.binding.bottomSheet.findViewById(R.id.bottomBusRating);
        // Calling the listener with fromUser true acts as a tap on two stars, and the poll opens
        // with 2 as its rating extra.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 2f, true);
        assertEquals(2f, shadowOf(main).getNextStartedActivity().getFloatExtra("rating", 0), 0);
    }
}
