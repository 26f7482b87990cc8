/*
 * Robolectric tests of the public control report, run through ServerTest's server calls after
 * signing in from MainActivity2. Robolectric starts no activity by itself, so the tests build each
 * one from the intent that was started and feed results back by hand. One test follows a report
 * from the problem card through the ratings, photo, comment and credentials pages to the stored
 * record and the card's new rating. The others check the fast-rating form, its loading of an
 * earlier report, entries surviving a recreate, and each page's completion rules built without an
 * activity.
 */
package ru.dordavex;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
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
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import ru.dordavex.addControlPages.PollsFragment;
import ru.dordavex.addtaskPages.DescriptionFragment;
import ru.dordavex.addtaskPages.FinalFragment;
import ru.dordavex.addtaskPages.PhotoFragment;
import ru.dordavex.addControlPages.CredentialsFragment;

/** The public control report as the problem card opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddControlTest extends ServerTest {
    MainActivity2 main;
    ProblemActivity card;
    AddControlActivity wizard;
    ActivityController<AddControlActivity> ctl;

    @Before
    public void signedIn() {
        // Clearing the cookies stops one test's session from carrying into the next.
        Ion.getDefault(MyApplication.instance).getCookieMiddleware().clear();
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        login(main);
    }

    void openCard(int id) {
        // The intent below carries no extras; the problem to show is set through these app-wide
        // fields.
        MyApplication.instance.problemId = id;
        MyApplication.instance.problemType = -1;
        main.startActivityForResult(new Intent(main, ProblemActivity.class), 100);
        // The card is built from the intent that main started, since that intent is not launched
        // on its own.
        card = Robolectric.buildActivity(ProblemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("the card", () -> ((TextView) card.findViewById(R.id.description)).length() > 0);
    }

    void openWizard(Intent intent) {
        wizard = (ctl = Robolectric.buildActivity(AddControlActivity.class, intent)).setup().get();
        waitFor("getPublicControl&edit=1", () -> wizard.topProgressBar.getVisibility() == View.GONE);
        // Lets posts delayed by up to 300 ms run, so that the values pages set later are in place
        // before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)); // the pages' delayed defaults
    }

    View page(Class<? extends Fragment> c) {
        // Only a resumed fragment counts, so a page that is kept but not shown, or one left over
        // from before a recreate, is skipped.
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) if (c.isInstance(f) && f.isResumed()) return f.getView();
        throw new AssertionError("no page " + c.getSimpleName());
    }

    Bundle data(int page) {
        // Page indexes as the tests use them: 0 ratings, 1 photo, 2 comment, 3 credentials.
        return wizard.onGetModel().getCurrentPageSequence().get(page).getData();
    }

    void next() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        wizard.findViewById(R.id.next_button).performClick();
        waitFor("the page", () -> true);
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitFor("the dialog", () -> true);
    }

    /** A tap on the n-th star. */
    static void stars(RatingBar bar, int n) {
        // Aims at 80% across the n-th star of the area inside the padding. Example: 200 px wide,
        // no padding, 5 stars, n = 4 gives 200 x 3.8 / 5 = 152, inside the fourth star's 120..160.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (n - 0.2f) / bar.getNumStars();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void aTakenCheckIsReportedWithAPhotoAndTheCardShowsItsRating() throws Exception {
        // A 40x30 JPEG named yard.jpg in the public Pictures folder is the picture the image
        // picker is to return.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "yard.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // a "Транспорт" problem reported before leaves its type's rules (a confidential template)
        MyApplication.instance.requirements = JsonParser.parseString("{confidentialsTemplate:'Номер: '}").getAsJsonObject();
        openCard(2);
        // The card's rating before this report.
        assertEquals("5\uf005", ((TextView) card.findViewById(R.id.taskControlRate)).getText().toString());
        View apply = card.findViewById(R.id.controlApplyBtn), report = card.findViewById(R.id.controlReportBtn);
        // The vacant check has to be taken and confirmed before the report button appears.
        waitFor("a vacant check", () -> apply.getVisibility() == View.VISIBLE);
        apply.performClick();
        answer(BUTTON_POSITIVE);
        waitFor("the check taken", () -> report.getVisibility() == View.VISIBLE);
        report.performClick();
        // This same intent is passed back with the result later, when the card is told the wizard
        // has finished.
        Intent form = shadowOf(card).getNextStartedActivity();
        openWizard(form);

        ViewGroup rows = page(PollsFragment.class).findViewById(R.id.ratingLLparent);
        // All six questions show outside fast mode, and each row gets four stars.
        assertEquals(6, rows.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).getVisibility());
            stars(rows.getChildAt(i).findViewById(R.id.rating), 4);
        }
        assertEquals("Хорошо", ((TextView) rows.getChildAt(5).findViewById(R.id.ratinghint)).getText().toString());
        next();
        page(PhotoFragment.class).findViewById(R.id.photo_0).performClick();
        answer(BUTTON_NEUTRAL); // "Камера": the newest picture
        ShadowActivity.IntentForResult pick = shadowOf(wizard).getNextStartedActivityForResult();
        ImagePickerActivity camera = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).create().get();
        // The picker's result is handed to the wizard as if the picker had returned.
        shadowOf(wizard).receiveResult(pick.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitFor("the photo", () -> data(1).getString("photo0", "").endsWith("yard.jpg"));
        next();
        ((TextView) page(DescriptionFragment.class).findViewById(R.id.your_name)).setText("Площадку убрали, контейнеры пустые");
        next();
        ((TextView) page(CredentialsFragment.class).findViewById(R.id.your_name)).setText("Иван");
        // The last page's button says it will send the report.
        assertEquals("Передать", ((Button) wizard.findViewById(R.id.next_button)).getText().toString());
        next();
        TextView title = page(FinalFragment.class).findViewById(android.R.id.title);
        waitFor("the report sent", () -> wizard.published);
        assertEquals("Передано!", title.getText().toString());

        // What the server stored is read back: the photo has been uploaded and the other fields
        // arrive as entered.
        JsonObject sent = call("/ajax.php?action=getPublicControl&edit=1", "{controlId:1,taskId:0}").getAsJsonObject("json");
        assertTrue(sent.get("photo0").getAsString().startsWith("/upload/comments/"));
        assertEquals(4, sent.get("rating3").getAsInt());
        assertEquals("Площадку убрали, контейнеры пустые", sent.get("ratingOpinion").getAsString());
        assertEquals("Иван", sent.get("ratingRef").getAsString());
        // The stored time is page 3's date and time joined by one space.
        assertEquals(data(3).getString("date") + " " + data(3).getString("time"), sent.get("ratingDateTime").getAsString());
        // back on the card: (4.5 + 4) / 2, and no check left to report
        wizard.onBackPressed();
        // The card gets the wizard's result code for the intent it started, and stays open
        // afterwards.
        shadowOf(card).receiveResult(form, shadowOf(wizard).getResultCode(), null);
        waitFor("the card's new rating", () -> ((TextView) card.findViewById(R.id.taskControlRate)).getText().toString().equals("4\uf005"));
        waitFor("the report button gone", () -> report.getVisibility() == View.GONE);
        assertFalse(card.isFinishing());
    }

    /**
     * taskId 3, fast rating 2, no control yet, in edit mode.
     */
    Intent fastForm() { // as the card's fast rating below 4 opens it
        return new Intent(main, AddControlActivity.class).putExtra("taskId", 3).putExtra("fastRating", 2f)
                .putExtra("controlId", 0).putExtra("edit", true);
    }

    @Test
    public void aLowFastRatingAsksQuestionsFiveAndSixAndLoadsTheEarlierOne() {
        openWizard(fastForm());
        ViewGroup rows = page(PollsFragment.class).findViewById(R.id.ratingLLparent);
        for (int i = 0; i < 6; i++) // questions 5 and 6 come first
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, rows.getChildAt(i).getVisibility());
        // The fast rating is written into question 5 as "2.0".
        assertEquals("2.0", data(0).getString("rating5"));
        // The unhide button shows the rows that fast mode hides.
        page(PollsFragment.class).findViewById(R.id.unhide_button).performClick();
        assertEquals(View.VISIBLE, rows.getChildAt(5).getVisibility());

        // A report stored beforehand, which the reopened form loads.
        call("/ajax.php?action=publicControlTaskRating", "{taskId:3,rating5:1,rating6:3,ratingOpinion:'Грязно',"
                + "ratingDateTime:'16.05 10:00',photo0:'/upload/p2.png'}");
        openWizard(fastForm());
        assertEquals("2.0", data(0).getString("rating5")); // the fast rating, not the stored one
        assertEquals("3", data(0).getString("rating6"));
        // A stored relative photo path comes back prefixed with the city's URL.
        assertEquals(server.cityUrl(1) + "/upload/p2.png", data(1).getString("photo0"));
        assertEquals("Грязно", data(2).getString("description"));
        // The stored "16.05 10:00" is split into a date and a time.
        assertEquals("16.05", data(3).getString("date"));
        assertEquals("10:00", data(3).getString("time"));
    }

    @Test
    public void aRecreatedReportKeepsWhatWasEntered() {
        call("/ajax.php?action=publicControlTaskRating", "{taskId:3,rating5:1,rating6:3,ratingOpinion:'Грязно',"
                + "ratingDateTime:'16.05 10:00',photo0:'/upload/p2.png'}");
        // A last known position is saved before the form opens.
        MyApplication.instance.prefs_default.edit().putFloat("lastLat", 56.81f).putFloat("lastLng", 61.32f).apply(); // a position known before
        openWizard(fastForm());
        // Two steps forward reach the comment page.
        next();
        next();
        ((TextView) page(DescriptionFragment.class).findViewById(R.id.your_name)).setText("Грязно, контейнеры не вывезли");
        // Recreating the activity, as a rotation would, must keep both the text field and the page
        // data.
        wizard = ctl.recreate().get(); // a rotation
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Грязно, контейнеры не вывезли", ((TextView) page(DescriptionFragment.class).findViewById(R.id.your_name)).getText().toString());
        assertEquals("Грязно, контейнеры не вывезли", data(2).getString("description"));
        assertEquals("16.05", data(3).getString("date"));
        assertEquals("10:00", data(3).getString("time"));
    }

    @Test
    public void pageRules() {
        MyApplication app = MyApplication.instance;
        // The page model is built without an activity, so each page's isCompleted can be checked
        // on its own.
        List<Page> pages = new AddControlWizardModel(app).getCurrentPageSequence();
        Page polls = pages.get(0), photos = pages.get(1), comment = pages.get(2), credentials = pages.get(3);
        // ratings: each of the six, "0.0" counts as none; rows hidden in fast mode are skipped
        for (int i = 1; i <= 6; i++) polls.getData().putString("rating" + i, "3.0");
        assertTrue(polls.isCompleted());
        polls.getData().putString("rating2", "0.0");
        // "0.0" counts as an unanswered question until its row is marked hidden in fast mode.
        assertFalse(polls.isCompleted());
        polls.getData().putBoolean("hideOnFast2", true);
        assertTrue(polls.isCompleted());
        // fast mode: 5 and 6 both 4 or more make the photo and the comment optional
        app.problemControlFast = true;
        polls.getData().putString("rating5", "4.0");
        assertTrue(polls.isCompleted());
        // With question 6 still at 3.0 the fast rating is not good, so the photo and the comment
        // pages stay incomplete even with a description.
        assertFalse(app.problemControlFastRatingGood);
        assertFalse(photos.isCompleted());
        comment.getData().putString("description", "Грязно");
        assertFalse(comment.isCompleted());
        polls.getData().putString("rating6", "5.0");
        assertTrue(polls.isCompleted());
        // The flag is checked right after polls.isCompleted() runs: with both 5 and 6 at 4 or
        // more, the photo and comment pages become complete.
        assertTrue(app.problemControlFastRatingGood);
        assertTrue(photos.isCompleted());
        assertTrue(comment.isCompleted());
        // date and time are needed, the name is not
        credentials.getData().putString("date", "16.05");
        // A date alone is not enough; once a time is added the page is complete without any name.
        assertFalse(credentials.isCompleted());
        credentials.getData().putString("time", "10:00");
        assertTrue(credentials.isCompleted());
    }
}
