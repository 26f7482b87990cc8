/*
 * Opens ProblemActivity the way the main screen does, with problemId and problemType set on the
 * application and request code 100, and checks what the card shows and sends to the city server
 * from ServerTest. open records the started intent, builds the card from it and waits for the
 * description. closed passes the card's result code and intent back to the main screen and idles
 * it. Smaller helpers read the card's views, flatten a view tree to text, answer the latest dialog
 * and list the task IDs the server returns. Cookies are cleared before each test, so only tests
 * that call login act as a signed-in user.
 */
package ru.dordavex;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The problem card as the app opens it (MessagesFragment: problemId, problemType -1, for result 100), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProblemCardTest extends ServerTest {
    /**
     * Built fresh before each test. It is the screen that opens every card and receives its
     * result.
     */
    MainActivity2 main;
    /**
     * The card built by the latest call to open; a second open replaces it.
     */
    ProblemActivity card;
    /**
     * The intent that started the current card, kept so that closed can name the request the
     * result answers.
     */
    Intent cardIntent;

    @Before
    public void mainScreen() {
        // Ion's default instance keeps cookies across tests, so clearing them drops any session an
        // earlier login left.
        Ion.getDefault(MyApplication.instance).getCookieMiddleware().clear();
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
    }

    void open(int id) {
        MyApplication.instance.problemId = id;
        MyApplication.instance.problemType = -1;
        // Starting the card for result through the main screen records the request, so
        // receiveResult in closed can match it. The next started activity is that intent.
        main.startActivityForResult(new Intent(main, ProblemActivity.class), 100);
        cardIntent = shadowOf(main).getNextStartedActivity();
        card = Robolectric.buildActivity(ProblemActivity.class, cardIntent).setup().get();
        // The card counts as loaded once its description is non-empty. Photos and files arrive
        // later and need their own waits.
        waitFor("the card", () -> text(R.id.description).length() > 0);
    }

    /** Hands the closed card's result to the main screen, as Android does. */
    int closed() {
        assertTrue(card.isFinishing());
        // The code is whatever the card set before finishing. Idling the main looper afterwards
        // lets the main screen act on it, for example by starting another activity, before the
        // caller checks.
        int code = shadowOf(card).getResultCode();
        shadowOf(main).receiveResult(cardIntent, code, shadowOf(card).getResultIntent());
        shadowOf(getMainLooper()).idle();
        return code;
    }

    String text(int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    LinearLayout list(int id) {
        return card.findViewById(id);
    }

    ImageView photo(int n) {
        return (ImageView) list(R.id.photoHorizontalLL).getChildAt(n);
    }

    void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Walks the tree depth first and emits each TextView's text followed by a newline, without
     * descending into it. For example, a layout holding labels "a" and "b" yields "a\nb\n".
     */
    static String screen(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(screen(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * Asks the server directly with action getAll and collects each entry's id, so the check does
     * not depend on the app's own feed.
     */
    List<Integer> feed() {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement t : call("/ajax.php?action=getAll&v=2", "{}").getAsJsonArray("all"))
            ids.add(t.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    @Test
    public void cardFillsFromTheServer() {
        open(1);
        // Title and subtitle are both prefixed with four spaces.
        assertEquals("    1. Дороги", card.getSupportActionBar().getTitle());
        assertEquals("    направлено в ведомство", card.getSupportActionBar().getSubtitle());
        // The author field puts the name and the creation time on two lines.
        assertEquals("Иван\n2024-05-02 09:15", text(R.id.author));
        assertEquals("ул. Ленина, 12", text(R.id.address));
        // Each count follows its label after a vertical bar.
        assertEquals("Подтвердить | 5", text(R.id.taskLike));
        assertEquals("Нет такого | 1", text(R.id.taskDislike));
        assertTrue(screen(list(R.id.taskCommentsLL)).contains("Обращение передано в \nдорожную службу"));
        // Photos and extra files load after the text. The file list holds a heading plus one file,
        // so it counts 2.
        waitFor("the photo and the file", () -> list(R.id.extraFilesLL).getChildCount() == 2 && photo(0).getDrawable() != null);
        // Each photo view's tag holds its full URL: the server path joined to the city's base.
        assertEquals(server.cityUrl(1) + "/upload/p1.png", photo(0).getTag());
        assertEquals("Дополнительные файлы:\nakt_osmotra.pdf\n", screen(list(R.id.extraFilesLL)));

        // A second card is opened from the same main screen; task 2 is solved and rated.
        open(2);
        assertEquals("    решено, оценка 5", card.getSupportActionBar().getSubtitle());
        assertTrue(text(R.id.officialComment).startsWith("Официальный ответ: Вывоз выполнен 15.05, график изменён."));
        assertEquals("5\uf005", text(R.id.taskControlRate));
        // The fast rating buttons are shown for this solved task.
        assertEquals(View.VISIBLE, card.findViewById(R.id.taskRateLike).getVisibility());
    }

    @Test
    public void tappingAPhotoShowsItFullSize() {
        open(2);
        waitFor("the photos", () -> list(R.id.photoHorizontalLL).getChildCount() == 2 && photo(1).getDrawable() != null);
        // Tapping a thumbnail opens the full-size view. Its image is loaded separately, so its
        // drawable differs from the thumbnail's.
        photo(1).performClick();
        ImageView full = card.findViewById(R.id.photoItemFull);
        assertEquals(View.VISIBLE, full.getVisibility());
        waitFor("the full size", () -> full.getDrawable() != null && full.getDrawable() != photo(1).getDrawable());
        // Back closes the full-size view first and leaves the card open.
        card.onBackPressed();
        assertEquals(View.GONE, full.getVisibility());
        assertFalse(card.isFinishing());
    }

    @Test
    public void commentsLoadAndOneIsAddedWithAPhoto() throws Exception {
        // A 40x30 JPEG written to the public Pictures folder is what the picker returns.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "yard.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        open(1);
        // Tapping the comment count loads every comment; task 1 has two.
        card.findViewById(R.id.commentsAmount).performClick();
        waitFor("all comments", () -> list(R.id.taskCommentsLL).getChildCount() == 2);

        card.findViewById(R.id.userCommentPhotoBtn).performClick();
        answer(BUTTON_NEUTRAL); // "Камера": the picker answers with the newest picture
        ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
        // Creating the picker is enough for it to set the result read next.
        ImagePickerActivity camera = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).create().get();
        shadowOf(card).receiveResult(pick.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The chosen photo is marked by a tag on the photo button once it has been taken in.
        waitFor("the photo on the button", () -> card.findViewById(R.id.userCommentPhotoBtn).getTag() != null);

        ((EditText) card.findViewById(R.id.userComment)).setText("Яма стала глубже");
        // no connection for the photo's upload: the form stays usable, the photo on it, for another try
        MyApplication.instance.prefs.edit().putString("actualServer", "http://127.0.0.1:1").apply();
        card.findViewById(R.id.userCommentSendBtn).performClick();
        waitFor("the upload's failure", () -> screen(card.getWindow().getDecorView()).contains("Ошибка загрузки фото"));
        // After the failure, both the send button and the text field are enabled again, ready for
        // the second attempt below.
        assertTrue(card.findViewById(R.id.userCommentSendBtn).isEnabled() && card.findViewById(R.id.userComment).isEnabled());
        // With the real address back, sending again uploads the photo and posts the comment.
        MyApplication.instance.prefs.edit().putString("actualServer", server.cityUrl(1)).apply();
        card.findViewById(R.id.userCommentSendBtn).performClick();
        waitFor("the new comment", () -> list(R.id.taskCommentsLL).getChildCount() == 3);
        View added = list(R.id.taskCommentsLL).getChildAt(2);
        assertEquals("Яма стала глубже", ((TextView) added.findViewById(R.id.taskCommentText)).getText().toString());
        String url = (String) ((ViewGroup) added.findViewById(R.id.taskCommentImages)).getChildAt(0).getTag();
        // The URL is passed as the assertion message, so a mismatch shows it.
        assertTrue(url, url.startsWith(server.cityUrl(1) + "/upload/comments/"));
        // A successful send empties the input field.
        assertEquals("", text(R.id.userComment));
    }

    @Test
    public void aTaskGoneFromTheServerLeavesTheCardOpen() throws Exception {
        open(1);
        card.findViewById(R.id.commentsAmount).performClick();
        waitFor("all comments", () -> list(R.id.taskCommentsLL).getChildCount() == 2);
        MyApplication.instance.problemId = 99; // its comments: the stand-in's error
        card.findViewById(R.id.commentsAmount).performClick();
        // The top progress bar returning to GONE marks the end of the request. The two comments
        // already shown must stay after the error.
        waitFor("the answer", () -> card.topProgressBar.getVisibility() == View.GONE);
        assertEquals(2, list(R.id.taskCommentsLL).getChildCount());
        HttpServer gone = answering("{\"all\":[]}"); // a server that lists no such task
        try {
            // fillData reloads the card. The answer holds no task with the current ID, so the card
            // shows error 527 but does not finish.
            card.fillData();
            waitFor("the error", () -> screen(card.getWindow().getDecorView()).contains("Ошибка 527"));
        } finally {
            // The temporary server is stopped even if the wait fails, so it does not outlive this
            // test.
            gone.stop(0);
        }
        assertFalse(card.isFinishing());
    }

    @Test
    public void confirmAndDissentCountAndASecondTapCancels() {
        // Task 3 starts at 2 confirmations. A tap makes 3, a second tap cancels back to 2, and a
        // dissent then shows 1, all without a login.
        open(3);
        card.findViewById(R.id.taskLikeLL).performClick();
        waitFor("the confirmation", () -> text(R.id.taskLike).equals("Подтвердить | 3"));
        card.findViewById(R.id.taskLikeLL).performClick();
        waitFor("its cancel", () -> text(R.id.taskLike).equals("Подтвердить | 2"));
        card.findViewById(R.id.taskDislikeLL).performClick();
        waitFor("the dissent", () -> text(R.id.taskDislike).equals("Нет такого | 1"));
    }

    void rate(int button, String answer) {
        card.findViewById(button).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800)); // the dialog sets its starting rating
        // The positive button's label shows which way the rating goes: sent directly, or on to the
        // full form.
        assertEquals(answer, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).getText().toString());
        answer(BUTTON_POSITIVE);
    }

    @Test
    public void fastRatingSendsAGoodOneAndOpensTheFullFormForABadOne() {
        login(main);
        open(2);
        rate(R.id.taskRateLike, "Отправить");
        waitFor("the rating accepted", () -> screen(card.getWindow().getDecorView()).contains("Ваша оценка принята"));
        // A sent rating sets result code 98, the same code a deletion returns.
        assertEquals(98, shadowOf(card).getResultCode());

        // A dislike opens AddControlActivity for the same task instead, carrying the fast rating.
        rate(R.id.taskRateDislike, "Далее");
        Intent full = shadowOf(card).getNextStartedActivity();
        assertEquals(AddControlActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(2, full.getIntExtra("taskId", 0));
        // A delta of 0 demands exactly 1f.
        assertEquals(1f, full.getFloatExtra("fastRating", 0), 0);
    }

    @Test
    public void publicControlIsTakenReportedAndGivenBack() {
        login(main);
        open(2);
        View apply = card.findViewById(R.id.controlApplyBtn), report = card.findViewById(R.id.controlReportBtn);
        // For a signed-in user, the apply button appears once the card knows the check is free.
        waitFor("a vacant check", () -> apply.getVisibility() == View.VISIBLE);
        apply.performClick();
        answer(BUTTON_POSITIVE);
        // Taking the check swaps the apply button for the report button.
        waitFor("the check taken", () -> report.getVisibility() == View.VISIBLE && apply.getVisibility() == View.GONE);

        report.performClick();
        Intent form = shadowOf(card).getNextStartedActivity();
        assertEquals(AddControlActivity.class.getName(), form.getComponent().getClassName());
        // The report form receives the check's controlId, 1 here, rather than the task ID.
        assertEquals(1, form.getIntExtra("controlId", 0));

        card.findViewById(R.id.controlCancelBtn).performClick();
        answer(BUTTON_POSITIVE);
        // Giving the check back restores the apply button and hides report.
        waitFor("the check given back", () -> apply.getVisibility() == View.VISIBLE && report.getVisibility() == View.GONE);
    }

    @Test
    public void shareSendsTheTextAndTheFirstPhoto() {
        open(1);
        waitFor("the photo", () -> photo(0).getDrawable() != null);
        // The wait on the first photo comes before sharing, because that photo goes into the
        // stream extra.
        shadowOf(card).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the description, a space, then the city URL with a task query.
        assertEquals("Глубокая яма на проезжей части у остановки, машины объезжают по встречной " + server.cityUrl(1) + "?task=1",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteTakesTheTaskOffTheFeed() {
        login(main);
        assertTrue(feed().contains(4));
        open(4);
        shadowOf(card).clickMenuItem(R.id.action_delete);
        answer(BUTTON_POSITIVE);
        // Deleting finishes the card with code 98, and the task no longer appears in the server's
        // list.
        waitFor("the card closed", () -> card.isFinishing());
        assertEquals(98, closed());
        assertFalse(feed().contains(4));
    }

    @Test
    public void editOpensTheTaskInTheWizard() {
        login(main);
        open(1);
        shadowOf(card).clickMenuItem(R.id.action_edit);
        answer(BUTTON_POSITIVE);
        // Editing finishes the card with 97, after which the main screen starts AddproblemActivity
        // with the task as JSON in theTask.
        assertEquals(97, closed());
        waitFor("the wizard", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent wizard = shadowOf(main).getNextStartedActivity();
        assertEquals(AddproblemActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals(1, JsonParser.parseString(wizard.getStringExtra("theTask")).getAsJsonObject().get("id").getAsInt());
        // A result code of 1 from the wizard raises lentaRequest on the first fragment by exactly
        // one.
        int loads = ((MapFragment) main.fragments.get(0)).lentaRequest;
        shadowOf(main).receiveResult(wizard, 1, null); // saved: the feed shows it anew
        assertEquals(loads + 1, ((MapFragment) main.fragments.get(0)).lentaRequest);
    }

    @Test
    public void addressShowsTheTaskOnTheMap() {
        List<Intent> got = new ArrayList<>();
        // The receiver is registered before the card opens, so no zatoLenta1 broadcast is missed.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("zatoLenta1"));
        open(1);
        card.findViewById(R.id.address).performClick();
        // Tapping the address finishes the card with code 99 and broadcasts the task ID with pan
        // set.
        assertEquals(99, closed());
        assertEquals(1, got.get(0).getIntExtra("taskId", 0));
        assertTrue(got.get(0).getBooleanExtra("pan", false));
    }

    @Test
    public void loginPromptsLeadToTheProfile() {
        open(2);
        // Without a login, the rating asks to sign in; agreeing finishes the card.
        card.findViewById(R.id.taskRateLike).performClick();
        answer(BUTTON_POSITIVE);
        assertTrue(card.isFinishing());
        assertEquals(100, shadowOf(card).getResultCode()); // MainActivity2 then shows the profile

        open(3);
        // With orderCommentRequireAuth set, sending a comment asks for a login too and ends the
        // same way.
        MyApplication.instance.prefs_default.edit().putBoolean("orderCommentRequireAuth", true).apply();
        card.findViewById(R.id.userCommentSendBtn).performClick();
        answer(BUTTON_POSITIVE);
        assertTrue(card.isFinishing());
        assertEquals(100, shadowOf(card).getResultCode());
    }

    @Test
    public void menuFlagsFollowTheTaskState() {
        // With userId 1, rows whose orgcomUserId is 1 belong to the current user, and the row with
        // 2 belongs to someone else.
        MyApplication.instance.prefs_default.edit().putInt("userId", 1).apply();
        open(3);
        int[][] rows = { // orgcomUserId, hidden, notified, draft -> canDelete, canShare, canEdit
                {1, 0, 0, 0, 1, 1, 1},
                {1, 0, 1, 0, 0, 1, 1}, // sent to the office
                {1, 1, 0, 0, 0, 0, 1}, // on moderation
                {1, -1, 0, 0, 0, 0, 0}, // rejected
                {1, 0, 0, 1, 1, 0, 1}, // a draft
                {2, 0, 0, 0, 0, 1, 0}}; // someone else's
        // Each row passes a minimal task to updateTexts and compares the three flags; the row
        // itself is the failure message. For example, the draft row 1,0,0,1 allows delete and edit
        // but not share.
        for (int[] r : rows) {
            JsonObject t = JsonParser.parseString("{id:3,type:2,author:'',description:'d',address:'a',createdT:'',"
                    + "confirm:0,dissent:0,commentsAmount:0,commentsAmountSys:0}").getAsJsonObject();
            t.addProperty("orgcomUserId", r[0]);
            t.addProperty("hidden", r[1]);
            t.addProperty("notified", r[2]);
            t.addProperty("draft", r[3]);
            card.updateTexts(t);
            assertEquals(Arrays.toString(r), Arrays.asList(r[4] == 1, r[5] == 1, r[6] == 1),
                    Arrays.asList(card.canDelete, card.canShare, card.canEdit));
        }
        // After the loop the last row, another user's task, is in force. Once the looper is idle,
        // the toolbar shows share only.
        shadowOf(getMainLooper()).idle();
        Menu menu = ((Toolbar) card.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        assertFalse(menu.findItem(R.id.action_edit).isVisible());
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void aCommentUnderThreeCharactersIsRefused() {
        open(3);
        ((EditText) card.findViewById(R.id.userComment)).setText("  да ");
        card.findViewById(R.id.userCommentSendBtn).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // "  да " trims to two letters, under the three-character minimum. A hint appears and
        // nothing is sent, so the server still lists no comments for task 3.
        assertTrue(screen(card.getWindow().getDecorView()).contains("Напишите подробнее"));
        assertEquals(0, call("/ajax.php?action=getComments&v=2&taskId=3", "{}").getAsJsonArray("all").size());
    }
}
