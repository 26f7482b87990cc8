/*
 * Drives AddproblemActivity through its wizard pages under Robolectric and checks what the server
 * returns through call afterwards. start builds the activity from an intent with a map position
 * and keeps its controller, so a test can recreate the activity later. The pages are then driven
 * with a few helpers: chooseType picks a row from the type list, next presses the next button,
 * page finds a fragment's view by class, and data reads a page's Bundle from the wizard model. The
 * city settings are loaded before each test, and each test waits for their callback before it
 * starts.
 */
package ru.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.tech.freak.wizardpager.model.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.List;

import ru.dordavex.addtaskPages.AddressFragment;
import ru.dordavex.addtaskPages.CustomerInfoFragment;
import ru.dordavex.addtaskPages.DescriptionFragment;
import ru.dordavex.addtaskPages.FinalFragment;
import ru.dordavex.addtaskPages.PhotoFragment;
import ru.dordavex.scratch.ScratchInputView;

/** The problem wizard as MapFragment starts it (the map centre as lat/lng), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddproblemTest extends ServerTest {
    /**
     * The activity under test, which the helpers read; a test reassigns it after ctl.recreate() or
     * when it builds a new wizard from another activity's intent.
     */
    AddproblemActivity wizard;
    /**
     * Set only by start(), so a recreate through it only works in tests that began with start().
     */
    ActivityController<AddproblemActivity> ctl;

    @Before
    public void loadCity() {
        // A one-element array lets the lambda set the flag, since locals captured by a lambda must
        // be effectively final.
        final boolean[] done = {false};
        MyApplication.instance.loadCitySettings(() -> done[0] = true);
        waitFor("the city's settings", () -> done[0]);
    }

    AddproblemActivity start() {
        // The position travels as two double extras, "lat" and "lng".
        Intent intent = new Intent(MyApplication.instance, AddproblemActivity.class).putExtra("lat", 56.8121).putExtra("lng", 61.3212);
        // setup() takes the activity through create, start and resume before get() returns it, and
        // both fields are assigned in the same expression.
        return wizard = (ctl = Robolectric.buildActivity(AddproblemActivity.class, intent)).setup().get();
    }

    <T extends Fragment> View page(Class<T> c) {
        // Returns the root view of the first fragment that is an instance of c, so a subclass of c
        // would match too; when none matches, the AssertionError names the missing page.
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + c.getSimpleName());
    }

    void chooseType(String name) {
        // Relies on the first fragment being the type page, with its second child view being the
        // list of types.
        ListView list = (ListView) ((ViewGroup) wizard.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(1);
        // Clicks every row equal to name. With no match nothing is clicked, and the wait below
        // then passes only if the current type's requirements are already loaded.
        for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i).equals(name)) list.performItemClick(null, i, 0);
        // The wait ends once the requirements recorded for a type belong to the type now chosen.
        waitFor("the type's requirements", () -> wizard.lastRequirementsType == wizard.taskType);
    }

    void next() {
        wizard.findViewById(R.id.next_button).performClick();
        // The condition is always true, so this wait sets no condition of its own on the page.
        waitFor("the page", () -> true);
    }

    static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        waitFor("the dialog", () -> true);
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both "now" and metaState is 0; the event is sent straight
        // to the view, without going through a window.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Writes a 64×48 JPEG of one solid colour at quality 90 into the public Pictures directory,
     * where the image picker in the tests below finds it.
     */
    static void picture(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored because the directory may already exist from an earlier
        // picture.
        dir.mkdirs();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    Bundle data(int page) {
        // The page indices used in these tests are 1 for photos, 2 for the place, 3 for the
        // description and 4 for the author's data.
        return wizard.onGetModel().getCurrentPageSequence().get(page).getData();
    }

    void photoAction(int slot, int button) {
        // Slot 0 to 3 maps to photo_0 to photo_3, and any other slot throws
        // ArrayIndexOutOfBoundsException; the click opens the slot's dialog, whose button is
        // pressed next.
        page(PhotoFragment.class).findViewById(new int[]{R.id.photo_0, R.id.photo_1, R.id.photo_2, R.id.photo_3}[slot]).performClick();
        dialogButton(button);
    }

    @Test
    public void publishesAProblemWithTwoPhotosOneMarkedUp() throws Exception {
        // Three pictures in different colours, so the picker lists three rows.
        for (int i = 0; i < 3; i++) picture("yard" + i + ".jpg", new int[]{Color.GREEN, Color.GRAY, Color.BLUE}[i]);
        start();
        chooseType("Благоустройство"); // at least 2 photos
        next();
        // The hint on the photo page reflects the minimum of two photos for this type.
        assertEquals("как минимум 2, не более 4", ((TextView) page(PhotoFragment.class).findViewById(R.id.WizardFormHint)).getText().toString());
        // three photos from the picker
        photoAction(0, DialogInterface.BUTTON_POSITIVE); // "Галерея"
        // The intent the wizard started for a result, which is the picker request made by the
        // gallery button.
        ShadowActivity.IntentForResult pick = shadowOf(wizard).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        // The picker's layout is reached by position: its root's child 2 is the list and child 3
        // is the confirm control.
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 3; i++) ((ListView) pickerRoot.getChildAt(2)).setItemChecked(i, true);
        pickerRoot.getChildAt(3).performClick();
        // Hands the picker's result intent back to the wizard, as if the picker had returned.
        shadowOf(wizard).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Waiting on photo2 means all three picked photos have landed, in slots 0 to 2.
        waitFor("the photos", () -> !data(1).getString("photo2").isEmpty());
        // delete the first, rotate the (new) second, mark up the first
        String kept = data(1).getString("photo1");
        photoAction(0, DialogInterface.BUTTON_NEGATIVE); // "Удалить"
        // After the delete, slot 1 has moved to slot 0, and with three photos the last one is left
        // empty.
        assertEquals(kept, data(1).getString("photo0"));
        assertEquals("", data(1).getString("photo2"));
        photoAction(1, DialogInterface.BUTTON_NEUTRAL); // "Повернуть"
        // The rotated copy gets a new path containing "tmp_rotated", which is what the wait looks
        // for.
        waitFor("the rotated photo", () -> data(1).getString("photo1").contains("tmp_rotated"));
        photoAction(0, DialogInterface.BUTTON_POSITIVE); // "Обвести место"
        // The three touches below draw one stroke on the markup view, from (10,10) through (40,30)
        // to (60,30).
        ScratchInputView input = ShadowDialog.getLatestDialog().findViewById(R.id.sig__input_view);
        touch(input, MotionEvent.ACTION_DOWN, 10, 10);
        touch(input, MotionEvent.ACTION_MOVE, 40, 30);
        touch(input, MotionEvent.ACTION_UP, 60, 30);
        dialogButton(DialogInterface.BUTTON_POSITIVE); // "Готово"
        // Marking up replaces the slot's path with a "scratch_" file.
        assertTrue(data(1).getString("photo0").contains("scratch_"));
        next();
        // the place: found from the map centre, moved by a drag, then chosen among the suggestions
        View address = page(AddressFragment.class);
        // The address the server gives for the starting coordinates must arrive before the map is
        // dragged.
        waitFor("the address", () -> data(2).getString("address", "").equals("ул. Ленина, 12"));
        View map = address.findViewById(R.id.mapView);
        // A drag of 40 px right and 60 px down; pulling the map down moves its centre north, so
        // the latitude must rise above the starting 56.8121.
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_MOVE, 140, 160);
        touch(map, MotionEvent.ACTION_UP, 140, 160);
        assertTrue(Double.parseDouble(data(2).getString("lat")) > 56.8125);
        AutoCompleteTextView field = address.findViewById(R.id.your_address);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the map's move settles
        // The field is disabled while the dragged place's address loads.
        waitFor("the dragged place's address", field::isEnabled);
        field.requestFocus();
        // The current adapter is kept, so the wait below can tell when a new adapter with the
        // suggestions has been set.
        Object shown = field.getAdapter();
        field.setText("Ленина");
        // The wait needs a new adapter, the popup shown and exactly two suggestions.
        waitFor("suggestions", () -> field.getAdapter() != shown && field.isPopupShowing() && field.getAdapter().getCount() == 2);
        field.setListSelection(1);
        // Completing with the second suggestion moves the place, and the wait checks that its
        // latitude has become "56.814".
        field.performCompletion();
        waitFor("the place", () -> data(2).getString("lat").equals("56.814"));
        next();
        ((TextView) page(DescriptionFragment.class).findViewById(R.id.your_name)).setText("Сломаны качели на детской площадке");
        next();
        ((TextView) page(CustomerInfoFragment.class).findViewById(R.id.your_name)).setText("Пётр");
        // On the author's page, the next button shows the publish text.
        assertEquals("Опубликовать", ((Button) wizard.findViewById(R.id.next_button)).getText().toString());
        next();
        waitFor("the publishing", () -> wizard.finished);
        assertEquals("Опубликовано!", ((TextView) page(FinalFragment.class).findViewById(android.R.id.title)).getText().toString());
        // The activity's result code carries the id of the published order.
        assertEquals(wizard.orderId, shadowOf(wizard).getResultCode());
        // The first task in the server's list must be the order just published, with the address
        // of the chosen suggestion.
        JsonObject task = call("/ajax.php?action=getAll&v=2", "{}").getAsJsonArray("all").get(0).getAsJsonObject();
        assertEquals(wizard.orderId, task.get("id").getAsInt());
        assertEquals("ул. Ленина, 30", task.get("address").getAsString());
        // Two photos remain, because one of the three picked was deleted.
        assertEquals(2, task.getAsJsonArray("photos").size());
        // The author's name is also stored in the default preferences.
        assertEquals("Пётр", MyApplication.instance.prefs_default.getString("first_name", ""));
    }

    /** A type that needs no photo, the place found from the map centre, the description. */
    void toDescription(String text) {
        start();
        // The type chosen here needs no photo, so the empty photo page lets next pass.
        chooseType("Освещение");
        next();
        next();
        // Any non-empty address will do here, because the place is not checked.
        waitFor("the address", () -> !data(2).getString("address", "").isEmpty());
        next();
        ((TextView) page(DescriptionFragment.class).findViewById(R.id.your_name)).setText(text);
    }

    @Test
    public void savesADraftAndPublishesItFromTheCardsEdit() throws Exception {
        toDescription("Не горит фонарь у подъезда");
        // The save menu item asks for confirmation, which the next line gives.
        shadowOf(wizard).clickMenuItem(R.id.action_save);
        dialogButton(DialogInterface.BUTTON_POSITIVE); // "Да"
        // A draft's id comes back as a positive result code, while the wizard stays open.
        waitFor("the draft", () -> shadowOf(wizard).getResultCode() > 0);
        int id = shadowOf(wizard).getResultCode();
        assertFalse(wizard.finished);
        JsonObject draft = call("/ajax.php?action=getAll&v=2&taskId=" + id, "{}").getAsJsonArray("all").get(0).getAsJsonObject();
        // The server marks the stored task with draft = 1.
        assertEquals(1, draft.get("draft").getAsInt());
        // the card's edit: the main screen loads the task and opens it in the wizard
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // editTask is handed the draft's id, and the wait below ends once the main screen has
        // started an activity.
        main.editTask(id);
        waitFor("the wizard", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The wizard is built from the intent that the main screen started.
        wizard = Robolectric.buildActivity(AddproblemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("    Редактирование черновика", wizard.getSupportActionBar().getTitle().toString());
        // The saved description is restored into page 3.
        assertEquals("Не горит фонарь у подъезда", data(3).getString("description"));
        // The requirements are loaded again for the draft's type, which is type 2.
        waitFor("the requirements", () -> wizard.lastRequirementsType == 2);
        // Three presses take the wizard past the photos, the place and the description to the
        // author's page.
        next();
        next();
        next();
        ((TextView) page(CustomerInfoFragment.class).findViewById(R.id.your_name)).setText("Ольга");
        next();
        waitFor("the publishing", () -> wizard.finished);
        JsonObject task = call("/ajax.php?action=getAll&v=2", "{}").getAsJsonArray("all").get(0).getAsJsonObject();
        assertEquals(id, task.get("id").getAsInt());
        // Once published, the task has no draft field, and it keeps the draft's id.
        assertFalse(task.has("draft"));
        assertEquals("Ольга", task.get("author").getAsString());
    }

    @Test
    public void aFailedPublishCanBeTriedAgain() {
        toDescription("Не горит фонарь у подъезда");
        next();
        ((TextView) page(CustomerInfoFragment.class).findViewById(R.id.your_name)).setText("Ольга");
        // The working server address is saved, so it can be put back after the failure.
        String srv = MyApplication.instance.myServer();
        MyApplication.instance.prefs.edit().putString("actualServer", "http://127.0.0.1:1").apply(); // no connection
        next();
        TextView title = page(FinalFragment.class).findViewById(android.R.id.title);
        // A failed publish shows the failure title on the final page rather than finishing.
        waitFor("the failure", () -> title.getText().toString().equals("Не удалось"));
        // With the server restored, going back one page and pressing next again sends the order a
        // second time.
        MyApplication.instance.prefs.edit().putString("actualServer", srv).apply();
        wizard.findViewById(R.id.prev_button).performClick();
        next();
        waitFor("the publishing", () -> wizard.finished);
        assertEquals("Опубликовано!", title.getText().toString());
    }

    @Test
    public void aRecreatedWizardKeepsItsPagesAndLetsGoOfItsOldFinalPage() {
        toDescription("Не горит фонарь у подъезда");
        // The address is kept so it can be compared after the recreate.
        String address = data(2).getString("address");
        shadowOf(wizard).clickMenuItem(R.id.action_save);
        dialogButton(DialogInterface.BUTTON_POSITIVE); // a draft first
        waitFor("the draft", () -> shadowOf(wizard).getResultCode() > 0);
        // This is the draft's id, which the publish below must reuse.
        int draft = shadowOf(wizard).getResultCode();
        next();
        ((TextView) page(CustomerInfoFragment.class).findViewById(R.id.your_name)).setText("Ольга");
        // The title view of the final page that belongs to the old activity, kept to check that it
        // does not change after the recreate.
        TextView oldTitle = page(FinalFragment.class).findViewById(android.R.id.title);
        wizard = ctl.recreate().get(); // a rotation
        // After the recreate, the requirements are fetched again for the restored type.
        waitFor("the type's requirements", () -> wizard.lastRequirementsType == wizard.taskType);
        assertEquals(2, wizard.taskType);
        assertEquals(address, data(2).getString("address"));
        assertEquals("Ольга", data(4).getString("name"));
        // The pager comes back on page 4, the author's page, so the next press publishes.
        assertEquals(4, ((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem());
        next();
        waitFor("the publishing", () -> wizard.finished);
        // The old final page's title is still empty after the publish.
        assertEquals("", oldTitle.getText().toString()); // the page gone with the old activity hears nothing
        JsonObject task = call("/ajax.php?action=getAll&v=2", "{}").getAsJsonArray("all").get(0).getAsJsonObject();
        assertEquals(draft, task.get("id").getAsInt()); // the draft published, not a second order
        assertFalse(task.has("draft"));
        assertEquals(2, task.get("type").getAsInt());
        assertEquals("Ольга", task.get("author").getAsString());
        wizard = ctl.recreate().get(); // rotated once published: nothing is sent again
        // The finished state survives the recreate.
        assertTrue(wizard.finished);
    }

    @Test
    public void morePhotosThanFreeSlotsFillTheRestAndShowThem() throws Exception {
        // Five pictures; adding i to GREEN changes only the blue byte, so each colour differs
        // slightly.
        for (int i = 0; i < 5; i++) picture("yard" + i + ".jpg", Color.GREEN + i);
        start();
        chooseType("Освещение");
        next();
        for (int[] pick : new int[][]{{0, 0, 1, 2}, {3, 3, 4}}) { // slot tapped, then rows picked: three, then two
            // In the first round slot 0 is tapped and three rows are picked, filling slots 0 to 2.
            // In the second round slot 3 is tapped and two rows are picked, but only slot 3 is
            // free.
            photoAction(pick[0], DialogInterface.BUTTON_POSITIVE); // "Галерея"
            ShadowActivity.IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
            Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
            ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 1; i < pick.length; i++) ((ListView) pickerRoot.getChildAt(2)).setItemChecked(pick[i], true);
            pickerRoot.getChildAt(3).performClick();
            shadowOf(wizard).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            // The condition is always true; it is only given time to hand the photos over.
            waitFor("the photos", () -> true);
        }
        assertFalse(data(1).getString("photo3").isEmpty()); // one of the two taken, the other refused
        // An alpha of 1 means slot 3 is drawn with its photo.
        assertEquals(1f, page(PhotoFragment.class).findViewById(R.id.photo_3).getAlpha(), 0f); // and shown
    }

    @Test
    public void theLocationButtonWaitsForTheMapStyle() {
        // The location permissions are granted up front, so the location button does not ask for
        // them.
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        toDescription("Не горит фонарь у подъезда");
        wizard.findViewById(R.id.prev_button).performClick(); // back to the place
        waitFor("the page", () -> true);
        View address = page(AddressFragment.class);
        address.findViewById(R.id.fabMapStyle).performClick(); // the satellite style starts loading
        address.findViewById(R.id.fabMyLocation).performClick();
        waitFor("the style", () -> true);
        address.findViewById(R.id.fabMyLocation).performClick(); // the style is there now
        // A one-element holder lets the async callback hand over the map.
        MapboxMap[] map = {null};
        ((MapView) address.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // The location component counts as active only once the location button has run after the
        // style loaded.
        waitFor("my location", () -> map[0] != null && map[0].getLocationComponent().isLocationComponentActivated());
    }

    @Test
    public void pageRules() {
        // A fresh model, outside any activity, whose page rules are checked on its own page
        // bundles.
        List<Page> pages = new AddproblemWizardModel(MyApplication.instance).getCurrentPageSequence();
        Page photos = pages.get(1), description = pages.get(3), customer = pages.get(4);
        MyApplication app = MyApplication.instance;
        // photos: the first unless the type asks for N (then the N-th) or none
        assertFalse(photos.isCompleted());
        photos.getData().putString("photo0", "/a.jpg");
        assertTrue(photos.isCompleted());
        // The requirements are set straight on the application object, and each new assignment
        // replaces the previous one.
        app.requirements = JsonParser.parseString("{\"minPhotoAmount\":2}").getAsJsonObject();
        assertFalse(photos.isCompleted());
        photos.getData().putString("photo1", "/b.jpg");
        assertTrue(photos.isCompleted());
        photos.getData().clear();
        app.requirements = JsonParser.parseString("{\"minPhotoAmount\":0}").getAsJsonObject();
        // With a minimum of 0, the photo page is complete even after its data was cleared.
        assertTrue(photos.isCompleted());
        // description: more than 10 characters; a confidential template needs 10 more than itself
        description.getData().putString("description", "Яма у дома");
        assertFalse(description.isCompleted());
        description.getData().putString("description", "Яма у дома 5");
        assertTrue(description.isCompleted());
        // The template is 7 characters long, so the private text must reach about 17. "Номер: 12"
        // has 9 characters and fails, while the longer text has 20 and passes.
        app.requirements = JsonParser.parseString("{\"confidentialsTemplate\":\"Номер: \"}").getAsJsonObject();
        description.getData().putString("private", "Номер: 12");
        assertFalse(description.isCompleted());
        description.getData().putString("private", "Номер: 12, 8:30 утра");
        assertTrue(description.isCompleted());
        // your data: a name; the family name only where the city asks for it
        customer.getData().putString("name", "Пётр");
        assertTrue(customer.isCompleted());
        // Requiring the family name is a default-preferences flag, which makes the same name-only
        // data incomplete.
        app.prefs_default.edit().putBoolean("orderRequireFamily", true).apply();
        assertFalse(customer.isCompleted());
        customer.getData().putString("family", "Петров");
        assertTrue(customer.isCompleted());
    }
}
