/*
 * Exercises several screens under Robolectric: the heating layer's sensor list and its panel for
 * setting a target temperature, the sensor chart popup and its period choices, the web layer, and
 * the road accident dialog with a picked photo. heating and row open the layer and reach a row's
 * views, while chart, choose, step and waitForStep open the chart, pick a period and read the
 * spacing of its points. shows searches a view tree for a piece of text. Some tests point the
 * "actualServer" preference at an unreachable address to force failed loads.
 */
package ru.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import pl.polak.clicknumberpicker.ClickNumberPickerView;
import ru.dordavex.layers.Layer61Activity;
import ru.dordavex.layers.MarketplaceActivity;
import ru.dordavex.popups.AddAccidentPopupScreen;
import ru.dordavex.popups.ShowChartPopupScreen;

/** The heating layer with its chart, a web layer and the road accident dialog, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LayersTest extends ServerTest {

    static Layer61Activity heating() {
        Layer61Activity layer = Robolectric.buildActivity(Layer61Activity.class).setup().get();
        ListView list = layer.findViewById(R.id.listViewPanel1);
        // The first item is non-null only once the sensor list has loaded.
        waitFor("the sensors", () -> list.getAdapter().getItem(0) != null);
        return layer;
    }

    static View row(Activity layer, int position, int id) {
        ListView list = layer.findViewById(R.id.listViewPanel1);
        // Builds a fresh, unattached row view for position, with no view to convert; clicks on it
        // still reach the listeners that the adapter sets.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void heatingTargetIsSetAndShowsOnMap() throws Exception {
        Layer61Activity layer = heating();
        ListView list = layer.findViewById(R.id.listViewPanel1);
        layer.findViewById(R.id.showChart_button).performClick(); // no row opened yet: nothing happens
        layer.findViewById(R.id.showMap_button).performClick();
        // With no row opened, the map button leaves the result as RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(layer).getResultCode());
        row(layer, 0, R.id.rootItemLL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClickNumberPickerView picker = layer.findViewById(R.id.targetTemp_numberPicker);
        picker.setPickerValue(24.5f);
        // The old item is kept so the wait can spot the reloaded list, which holds a new object.
        Object before = list.getAdapter().getItem(0);
        layer.findViewById(R.id.targetTemp_button).performClick();
        waitFor("the reloaded list", () -> list.getAdapter().getItem(0) != null && list.getAdapter().getItem(0) != before);
        assertEquals(24.5f, ((JsonObject) list.getAdapter().getItem(0)).get("targetValue").getAsFloat(), 0);
        // The picker is reset to 0, and reopening the same row must show the saved target of 24.5
        // again.
        picker.setPickerValue(0);
        row(layer, 0, R.id.rootItemLL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24.5f, picker.getValue(), 0);

        layer.findViewById(R.id.showMap_button).performClick();
        // The map button returns result code 99 with the sensor's position as float extras and its
        // name as the title.
        assertEquals(99, shadowOf(layer).getResultCode());
        Intent result = shadowOf(layer).getResultIntent();
        assertEquals(56.816f, result.getFloatExtra("lat", 0), 1e-4);
        assertEquals(61.328f, result.getFloatExtra("lng", 0), 1e-4);
        assertEquals("Школа №3", result.getStringExtra("title"));

        Layer61Activity reopened = heating();
        ListView reopenedList = reopened.findViewById(R.id.listViewPanel1);
        row(reopened, 0, R.id.rootItemLL).performClick(); // a reload fails while the panel is open, then "set"
        shadowOf(Looper.getMainLooper()).idle();
        // The server is switched to an unreachable address before the refresh, so the reload
        // fails.
        MyApplication.instance.prefs.edit().putString("actualServer", "http://127.0.0.1:1").apply();
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener"); // the pull-to-refresh gesture
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(reopened.findViewById(R.id.pullToRefresh))).onRefresh();
        // After the failed reload, the first item is null.
        waitFor("the failed reload", () -> reopenedList.getAdapter().getItem(0) == null);
        reopened.findViewById(R.id.targetTemp_button).performClick();
        reopened.findViewById(R.id.showChart_button).performClick();
        // With no data loaded, neither the set button nor the chart button adds a fragment.
        assertTrue(reopened.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void anErrorOfNullIsNoError() throws Exception {
        // The answer body has its error field set to JSON null next to a valid list.
        HttpServer http = answering("{\"error\":null, \"all\":[{\"id\":1, \"name\":\"Школа №3\", \"currentValue\":21}]}");
        Layer61Activity layer = heating();
        row(layer, 0, R.id.rootItemLL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layer.findViewById(R.id.targetTemp_button).performClick();
        waitFor("the answer", () -> shows(layer.getWindow().getDecorView(), "Передано"));
        // The argument 0 stops the server without waiting.
        http.stop(0);
    }

    /** Opens the chart of the first sensor by its row's button and waits for the week's chart. */
    static DialogFragment chart(Layer61Activity layer) {
        row(layer, 0, R.id.chartButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup for the first row is tagged "sensor0".
        DialogFragment popup = (DialogFragment) layer.getSupportFragmentManager().findFragmentByTag("sensor0");
        LineChart chart = popup.getView().findViewById(R.id.chart1);
        waitFor("the week's chart", () -> chart.getData() != null);
        return popup;
    }

    static LineChart chartOf(DialogFragment popup) {
        return popup.getView().findViewById(R.id.chart1);
    }

    @Test
    public void chartOfAWeekDrawsTheReadings() {
        Layer61Activity layer = heating();
        JsonObject sensor = (JsonObject) ((ListView) layer.findViewById(R.id.listViewPanel1)).getAdapter().getItem(0);
        LineChart chart = chartOf(chart(layer));
        // The chart has three data sets, and the first one holds the readings.
        assertEquals(3, chart.getData().getDataSetCount());
        ILineDataSet inside = chart.getData().getDataSetByIndex(0);
        assertEquals(8, inside.getEntryCount()); // a point a day, both ends included
        Entry last = inside.getEntryForIndex(7);
        // The last point is the sensor's current reading.
        assertEquals(sensor.get("currentValue").getAsFloat(), last.getY(), 1e-4);
        // Timestamps near 1.7e9 seconds lie between 2^30 and 2^31, where floats are spaced 128
        // apart, so 128 is the tolerance.
        assertEquals(sensor.get("currentTimestamp").getAsLong(), last.getX(), 128); // seconds, as a float holds them
        // The axis label formats x, in seconds, times 1000 as "dd MMM HH:mm".
        assertEquals(new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault()).format(new Date((long) last.getX() * 1000)),
                chart.getXAxis().getValueFormatter().getAxisLabel(last.getX(), chart.getXAxis()));
        assertEquals(8, chart.getData().getDataSetByIndex(2).getEntryCount());
    }

    static float step(DialogFragment popup) {
        ILineDataSet set = chartOf(popup).getData().getDataSetByIndex(0);
        // The step is the x distance in seconds between the first two points of the first data
        // set.
        return set.getEntryForIndex(1).getX() - set.getEntryForIndex(0).getX();
    }

    /** A choice of the spinner takes effect at its next layout, as on a device's next frame. */
    static void choose(Spinner periods, int position) {
        periods.setSelection(position);
        // Measuring and laying the spinner out again at its current size delivers the pending
        // selection, and idling then runs the work it posts.
        periods.measure(View.MeasureSpec.makeMeasureSpec(periods.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(periods.getHeight(), View.MeasureSpec.EXACTLY));
        periods.layout(periods.getLeft(), periods.getTop(), periods.getRight(), periods.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for every load in flight (a choice may start two) to end, then for the chart's points to come at this step (seconds). */
    static void waitForStep(DialogFragment popup, int seconds) {
        // The wait ends when Ion has no request pending for the popup's activity.
        waitFor("the loads", () -> Ion.getDefault(popup.getContext()).getPendingRequestCount(popup.getActivity()) == 0);
        // The 128-second tolerance is the float spacing of timestamps.
        waitFor("points every " + seconds + " s", () -> Math.abs(step(popup) - seconds) <= 128);
    }

    @Test
    public void chartIntervalByPeriod() {
        DialogFragment popup = chart(heating());
        Spinner periods = popup.getView().findViewById(R.id.spinner);
        View show = popup.getView().findViewById(R.id.chart_dateBtn), progress = popup.getView().findViewById(R.id.login_progressBig);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the spinner takes choices now
        // The default week shows one point a day, or 86400 s.
        assertEquals(86400, step(popup), 128); // week
        // Period 0 gives hourly points (3600 s) and period 2 daily points; period 1 is not
        // covered.
        choose(periods, 0);
        waitForStep(popup, 3600);
        choose(periods, 2);
        waitForStep(popup, 86400);

        choose(periods, 3);
        // Period 3 shows the row of custom dates.
        assertEquals(View.VISIBLE, popup.getView().findViewById(R.id.dateLL).getVisibility());
        long now = System.currentTimeMillis();
        MyApplication.instance.dateTo = Calendar.getInstance();
        MyApplication.instance.dateFrom = Calendar.getInstance();
        // A custom range of 47 days and 1 hour still gives hourly points, while 48 days gives
        // daily points.
        MyApplication.instance.dateFrom.setTimeInMillis(now - 47 * 86400000L - 3600000L);
        show.performClick();
        waitForStep(popup, 3600);
        MyApplication.instance.dateFrom.setTimeInMillis(now - 48 * 86400000L);
        show.performClick();
        waitForStep(popup, 86400);

        // a failed load queues a retry; a period chosen after it is not overwritten by the retry
        JsonObject sensor = ((ShowChartPopupScreen) popup).itemJO;
        // An id of 999 makes the load fail, which hides the progress bar and queues a retry.
        sensor.addProperty("id", 999);
        show.performClick();
        waitFor("the error", () -> progress.getVisibility() != View.VISIBLE);
        sensor.addProperty("id", 1);
        choose(periods, 0);
        waitForStep(popup, 3600);
        // Eleven seconds pass any queued retry, and the hourly points chosen afterwards remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(progress.getVisibility() == View.VISIBLE);
        assertEquals(3600, step(popup), 128);
    }

    @Test
    public void webLayerOpensItsPage() {
        // Menu number 40 picks the web layer whose page and title are checked below.
        MyApplication.instance.prefs.edit().putInt("currentMainMenuNumber", 40).apply();
        MarketplaceActivity layer = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
        WebView web = layer.findViewById(R.id.webView);
        String page = server.cityUrl(1) + "/layer.php?id=40&webview=1";
        waitFor("the layer's page", () -> page.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("Афиша", layer.getSupportActionBar().getTitle());
        boolean[] went = certificateFails(web, page); // cancelled, and OK closes the layer
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(went[0]);
        // The page was not opened, and the OK button finishes the layer.
        assertTrue(went[1] && layer.isFinishing());

        ActivityController<MarketplaceActivity> left = Robolectric.buildActivity(MarketplaceActivity.class).setup();
        WebView leftWeb = left.get().findViewById(R.id.webView); // left while the page is about to load
        waitFor("the redirect note", () -> shadowOf(leftWeb).getLastLoadData() != null);
        // The activity is destroyed while its page is about to load, and the work posted in the
        // next 600 ms must run without a failure.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Menu number 61 makes this activity show its "unavailable" toast and finish about 1.3 s
        // later.
        MyApplication.instance.prefs.edit().putInt("currentMainMenuNumber", 61).apply();
        MarketplaceActivity none = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
        waitFor("the toast", () -> "Слой недоступен".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(none.isFinishing());
    }

    /**
     * A depth-first search that returns true at the first TextView whose text contains the given
     * string.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void accidentWithPhotoIsSaved() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A 40×30 black JPEG is written through ImageIO into the public Pictures directory.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "crash.jpg"));
        ActivityController<MainActivity2> app = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 main = app.get();
        AddAccidentPopupScreen accident = new AddAccidentPopupScreen();
        accident.location = new Location("gps");
        // Only the longitude is set, so the latitude stays 0 until it is set later.
        accident.location.setLongitude(61.32);
        accident.show(main.getSupportFragmentManager(), "accident");
        shadowOf(Looper.getMainLooper()).idle();
        View v = accident.getView();
        ((EditText) v.findViewById(R.id.accidentDescr)).setText("Столкнулись две машины");
        v.findViewById(R.id.accidentLane2).performClick();

        v.findViewById(R.id.photo_0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) pickerRoot.getChildAt(2)).performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Until it is uploaded, the slot's tag holds the local file path.
        assertTrue(((String) v.findViewById(R.id.photo_0).getTag()).endsWith("crash.jpg"));

        v.findViewById(R.id.saveBtn).performClick(); // the photo is uploaded, the record refused
        // The refusal comes while the latitude is still 0.
        waitFor("the refusal", () -> shows(v, "Нет координат"));
        Object uploaded = v.findViewById(R.id.photo_0).getTag();
        // After upload, the tag holds the server path, and the second save reuses it without a new
        // upload.
        assertTrue(((String) uploaded).startsWith("/upload/accidents/"));
        accident.location.setLatitude(56.81); // then saved again, with the uploaded photo
        v.findViewById(R.id.saveBtn).performClick();
        waitFor("the saved accident", () -> shows(v, "Сохранено, спасибо! №1"));
        assertEquals(uploaded, v.findViewById(R.id.photo_0).getTag());
        app.pause().stop(); // the app goes to the background before the dialog closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // The dialog is closed about 1.3 s after saving, even with the activity stopped.
        assertFalse(accident.isAdded());
    }
}
