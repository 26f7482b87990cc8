/*
 * Shows one problem report as a card: it fetches the record, its photos and its comments from the
 * server with Ion, fills the views, and copies the current problem's fields into
 * MyApplication.instance so that later calls and the header read them from there. onCreate calls
 * fillData, which resets the views through updateTexts(null) and then starts the record and photo
 * requests. updateTexts sets the menu flags, the counts and the comments, and for records under
 * public control it schedules fillControlForTask. A single onClick routes every tap to liking,
 * control actions, rating dialogs, comment sending with an optional photo upload, and a full-size
 * photo overlay. Several exits set numbered result codes and finish, and onActivityResult handles
 * the report screen and the image picker.
 */
package ru.dordavex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.transition.Fade;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is itself the click listener for its buttons, thumbnails and comment images, and
 * onClick tells these apart by view id, runtime class name and tag.
 */
public class ProblemActivity extends AppCompatActivity
implements View.OnClickListener {
    /**
     * Full-size overlay shown when a thumbnail or comment image is tapped; tapping it or pressing
     * back hides it again.
     */
    ImageView photoItemFull;
    String TAG = "djd";
    /**
     * Width in pixels of the card and of each thumbnail; onCreate replaces the 500 default before
     * any thumbnail is built.
     */
    int photoWidth = 500;
    /**
     * Assigned only when fastTaskRate inflates its dialog, and read by
     * ratingDialogOnPositiveClick, so that listener depends on the dialog having been shown first.
     */
    RatingBar ratingBar;
    JsonObject theTask = null;
    /**
     * Starts true and follows onResume/onPause; the comment-send callback clears the input and
     * reloads comments only while this is false.
     */
    boolean paused=true;
    /**
     * Read from the launching intent's "openControl" extra and set back to false by updateTexts
     * when the record is under control.
     */
    boolean openControl=false;
    Toolbar toolbar;
    AppBarLayout appbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ProgressBar topProgressBar;
    EditText userComment;
    ImageButton userCommentPhotoBtn;
    /**
     * Images returned by the picker for the comment photo; only the first one is previewed and
     * uploaded.
     */
    List<Image> commentImages;
    /**
     * Kept in a field because Picasso holds Target objects only weakly, so a local Target could be
     * collected before the preview bitmap arrives.
     */
    Target loadtarget;
    /**
     * The three menu flags are computed in updateTexts and applied in onPrepareOptionsMenu; share
     * starts true, but the first updateTexts(null) call turns it off until the record loads.
     */
    boolean canDelete = false;
    boolean canEdit = false;
    boolean canShare = true;

    /**
     * Finds the views, wires the click listeners and starts the first load; fillData must come
     * after the findViewById calls because updateTexts(null) touches those views at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_card);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        appbar = findViewById(R.id.app_bar);
        topProgressBar = findViewById(R.id.topProgressBar);

        // Provisional title from the "mainPreTitle" preference, falling back to the app name;
        // updateTexts replaces it with the id and the type once a type is known, and the leading
        // spaces keep the text apart from the logo.
        getSupportActionBar().setTitle("    " + MyApplication.instance.prefs_default.getString("mainPreTitle", getResources().getString(R.string.app_name)));
        photoItemFull = findViewById(R.id.photoItemFull);
        // Caps the card at 500 dp. With a 1080 px display and density 3.0, 500 dp is 1500 px, so
        // the width is 1080; with 1440 px and density 2.0 it is 1000 px.
        photoWidth = (int) Math.min(MyApplication.instance.dispWidth, 500 * MyApplication.instance.density);
        findViewById(R.id.card_view).setLayoutParams(new LinearLayout.LayoutParams(photoWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Both the address text and its button set result code 99 in onClick and close the
        // activity.
        findViewById(R.id.address).setOnClickListener(this);
        findViewById(R.id.addressBtn).setOnClickListener(this);

        // The three control buttons receive their control id as a tag in fillControlForTask, and
        // onClick casts that tag to Integer.
        findViewById(R.id.controlApplyBtn).setOnClickListener(this);
        findViewById(R.id.controlReportBtn).setOnClickListener(this);
        findViewById(R.id.controlCancelBtn).setOnClickListener(this);

        // Quick rating buttons sit in a row that is shown only when the record's hidden value is
        // 2; onClick opens fastTaskRate with 1 for dislike or 5 for like.
        findViewById(R.id.taskRateDislike).setOnClickListener(this);
        findViewById(R.id.taskRateLike).setOnClickListener(this);

        openControl = getIntent().getBooleanExtra("openControl", false);
        fillData();
        ((TextView) findViewById(R.id.taskControlRate)).setTypeface(MyApplication.instance.fontawesome);

        userComment = findViewById(R.id.userComment);
        // Focusing the comment box while the stored userId is 0 or less goes through
        // userCommentSendBtnClick(true). That call hides the keyboard, asks for sign-in only when
        // "orderCommentRequireAuth" is set, and with loseFocusOnly true never sends anything.
        userComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(MyApplication.instance.prefs_default.getInt("userId", 0)<=0) { //юзер не авторизован..
                        userCommentSendBtnClick(hasFocus);
                    }
                }
            }
        });
        userCommentPhotoBtn = findViewById(R.id.userCommentPhotoBtn);

    }

    /**
     * Reloads the whole card. updateTexts(null) first hides the control views and clears the menu
     * flags; the record request, the photo strip reset and loadPhotos then run without waiting for
     * one another, so photos and text may arrive in either order.
     */
    void fillData() {
        updateTexts(null);

        // The task id comes from MyApplication.instance.problemId, which updateTexts later
        // overwrites with the record's own id.
        String s = MyApplication.instance.myServer() + "/ajax.php?action=getAll&v=2&taskId=" + MyApplication.instance.problemId;
        Ion.with(this)
                .load(s)
                .setTimeout(7000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d(TAG, "ProblemActivity fillData got: " + result);
                        // A timeout, a network error, null or an empty object all lead to the "no
                        // connection" message. A non-empty object without an "all" array, or with an
                        // empty one, leads to the 527 message.
                        if (e == null && result != null && result.size() != 0) {
                            // Only the first element of "all" is used; the reply read here has the
                            // shape {"all":[{...record...}]}.
                            if (result.get("all") != null && !result.get("all").isJsonNull() && result.get("all").isJsonArray() && result.get("all").getAsJsonArray().size() > 0) {
                                updateTexts(result.get("all").getAsJsonArray().get(0).getAsJsonObject());
                            } else {
                                Log.d(TAG, "ProblemActivity запрос Ошибка 527, " + s);
                                Log.d(TAG, "ProblemActivity Ошибка 527, ion done = " + result);
                                mytoast("Ошибка 527", true);
                            }
                        } else {
                            Log.e(TAG, "ProblemActivity Server error " + e);
                            mytoast("Нет связи, проверьте интернет", true);
                        }
                    }
                });

        ((LinearLayout) findViewById(R.id.photoHorizontalLL)).removeAllViews();
        // Puts one placeholder thumbnail in the strip while loadPhotos runs; a successful photo
        // reply clears the strip, so the placeholder remains only when the list is empty or the
        // request fails.
        addTaskPhoto(null, null);
        loadPhotos(0);
    }

    /**
     * Applies one record to the screen; with null it only resets the controls and refreshes the
     * header from the values MyApplication already holds. For a non-null record, the keys read
     * directly with getAs… (id, type, author, description, address, createdT, hidden, notified,
     * commentsAmount, commentsAmountSys) must be present, because Gson's get returns null for a
     * missing key and the call then throws.
     */
    void updateTexts(JsonObject jo) {
        // The control views start hidden on every call, and fillControlForTask shows them again
        // once the server lists a check for this user.
        findViewById(R.id.controlComment).setVisibility(View.GONE);
        findViewById(R.id.controlLL).setVisibility(View.GONE);
        findViewById(R.id.controlApplyBtn).setVisibility(View.GONE);

        int draft=0;
        if(jo!=null && jo.has("draft")) { //черновик
            draft = jo.get("draft").getAsInt();
        }

        boolean hideAuthor=true;  //скрывать автора при публичном контроле
        boolean notMyOrder = true;  //это не мое обращение
        if (jo != null) {
            // The record counts as the user's own only when orgcomUserId is present, not JSON
            // null, non-zero and equal to the stored userId. A signed-out user has userId 0, so a
            // non-zero id never matches.
            if (jo.has("orgcomUserId") && !jo.get("orgcomUserId").isJsonNull() && jo.get("orgcomUserId").getAsInt()!=0 &&
                    jo.get("orgcomUserId").getAsInt() == MyApplication.instance.prefs_default.getInt("userId", 0))
                notMyOrder = false;
        }
        // With jo null, notMyOrder stays true and each && chain stops before jo is touched, so all
        // three flags come out false. Example: for an own record with hidden 0 and notified 0,
        // canDelete is true; with notified 1, or with hidden 1 or -1, it is false.
        canDelete = !notMyOrder
                && jo.get("hidden").getAsInt() != -1
                && jo.get("hidden").getAsInt() != 1
                && jo.get("notified").getAsInt() == 0;

        // Sharing is allowed for anyone's record unless hidden is -1 or 1 or the record is a
        // draft; a hidden value of 2 still allows it.
        canShare = (jo != null)
                && jo.get("hidden").getAsInt() != -1
                && jo.get("hidden").getAsInt() != 1
                && draft==0;

        // Editing needs ownership and a hidden value of zero or more, so -1 blocks it while 1 and
        // 2 do not.
        canEdit = !notMyOrder
                && jo.get("hidden").getAsInt() >=0;
        // Makes the system call onPrepareOptionsMenu again, so the edit, delete and share items
        // follow the new flags.
        invalidateOptionsMenu();

        if (jo != null) {
            // Copies the record into MyApplication.instance. Later code reads these values instead
            // of jo: the header block below, clickLike, shareMe, the control requests and the
            // comment requests.
            MyApplication.instance.problemId = jo.get("id").getAsInt();
            MyApplication.instance.problemType = jo.get("type").getAsInt();
            MyApplication.instance.problemAuthor = jo.get("author").getAsString();
            MyApplication.instance.problemDescription = jo.get("description").getAsString();
            MyApplication.instance.problemAddress = jo.get("address").getAsString();
            MyApplication.instance.problemDate = jo.get("createdT").getAsString();
            MyApplication.instance.problemHidden = jo.get("hidden").getAsInt();
            MyApplication.instance.problemNotified = jo.get("notified").getAsInt();
            // Optional keys default to 0 when they are absent.
            MyApplication.instance.problemControlled = jo.has("controlled") ? jo.get("controlled").getAsInt() : 0;
            MyApplication.instance.problemControlledV = jo.has("controlVacancy") ? jo.get("controlVacancy").getAsInt() : 0;
            MyApplication.instance.problemControlRating = jo.has("controlRating") ? jo.get("controlRating").getAsFloat() : 0;

            ((LinearLayout) findViewById(R.id.taskLikeLL).getParent()).setVisibility(MyApplication.instance.problemHidden == 2 ? View.GONE : View.VISIBLE);
            ((LinearLayout) findViewById(R.id.taskRateDislike).getParent()).setVisibility(MyApplication.instance.problemHidden == 2 ? View.VISIBLE : View.GONE);
            // A hidden value of 2 swaps the confirm/dissent row for the quick-rating row, and the
            // counts are read only when the confirm row is shown.
            if(MyApplication.instance.problemHidden != 2) {
                int confirm = jo.get("confirm").getAsInt();
                int dissent = jo.get("dissent").getAsInt();
                ((TextView) findViewById(R.id.taskLike)).setText("Подтвердить | " + confirm);
                ((TextView) findViewById(R.id.taskDislike)).setText("Нет такого | " + dissent);
            }
            ((LinearLayout) findViewById(R.id.taskControlRate).getParent()).setVisibility(!jo.has("controlRating") ? View.GONE : View.VISIBLE);
            // The rating row is visible whenever the key exists, but its text is set only for a
            // positive value, rounded to a whole number: 3.6 shows as 4 followed by a glyph drawn
            // with the typeface set in onCreate.
            if (jo.has("controlRating") && jo.get("controlRating").getAsFloat() > 0)
                ((TextView) findViewById(R.id.taskControlRate)).setText("" + Math.round(jo.get("controlRating").getAsFloat()) + "\uf005");

            int commentsAmount = jo.get("commentsAmount").getAsInt();
            int commentsAmountSys = jo.get("commentsAmountSys").getAsInt();
            // The latest system comments come as one object; when present and non-empty, it is
            // passed to loadComments as a single comment item after the list has been cleared.
            JsonObject comments = jo.get("commentsSysLast") != null ? jo.get("commentsSysLast").getAsJsonObject() : new JsonObject();
            ((LinearLayout) findViewById(R.id.taskCommentsLL)).removeAllViews();
            if (!comments.isJsonNull() && comments.size() > 0) {
                loadComments(comments, false);
            }
            // The expand label shows the total count, so 12 comments gives "(12)"; tapping it in
            // onClick hides the label and loads every comment.
            if (commentsAmount == 0) {
                ((TextView) findViewById(R.id.commentsAmount)).setText("Комментариев нет");
            } else {
                ((TextView) findViewById(R.id.commentsAmount)).setText("Развернуть все комментарии (" + commentsAmount + ")");
            }
            findViewById(R.id.commentsAmount).setVisibility(View.VISIBLE);

            // Records under control get an instruction text and a delayed control lookup. The
            // fixed instructions are always present, so the comment view is always shown in this
            // branch.
            if(MyApplication.instance.problemControlled>0) {
                findViewById(R.id.controlLL).setVisibility(View.GONE);
                String commentControl = "Что надо сделать?" +
                        "\n- Сфотографируйте объект как на фотографии с проблемой. Ответьте на вопросы о качестве работ, оцените чистоту территории"
                        ;
                int commentControlColor = getResources().getColor(R.color.colorPrimary);
                if (jo.has("controlComment") && !jo.get("controlComment").getAsString().isEmpty()) {
                    commentControl += "\n- Комментарий модератора: " + jo.get("controlComment").getAsString();
                }
                // A personal moderator note replaces the whole text, including any general note,
                // and switches the text to the accent color.
                if (jo.has("controlCommentMine") && !jo.get("controlCommentMine").getAsString().isEmpty()) {
                    commentControl = "Персональный комментарий модератора: " + jo.get("controlCommentMine").getAsString();
                    commentControlColor = getResources().getColor(R.color.colorAccent);
                }
                if (!commentControl.isEmpty()) {
                    findViewById(R.id.controlComment).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.controlComment)).setText(commentControl);
                    ((TextView) findViewById(R.id.controlComment)).setTextColor(commentControlColor);
                    findViewById(R.id.controlComment).setTag(commentControl);

                }
                // The control lookup runs 500 ms later through a Handler on the main thread, and
                // it reads the problemId set just above.
                openControl = false;
                new Handler().postDelayed(new Runnable() {
                    @Override  public void run() {  fillControlForTask(); } }, 500);
            }

            // A missing or empty official answer hides its block, while the text is still set
            // either way.
            String officialComment = jo.has("officialComment") ? jo.get("officialComment").getAsString() : "";
            findViewById(R.id.officialCommentLL).setVisibility(officialComment.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView) findViewById(R.id.officialComment)).setText(
                Html.fromHtml(  "Официальный ответ: " + officialComment , new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String s) {
                        // Relative sources are joined to the server address with no slash added,
                        // so "/img/a.jpg" becomes server + "/img/a.jpg"; such a source must
                        // therefore start with a slash.
                        if(!s.startsWith("http"))
                            s = MyApplication.instance.myServer() + s;
                        final BitmapDrawablePlaceHolder result = new BitmapDrawablePlaceHolder();

                        Picasso.get()
                                .load(s)
                                .resize((int)(0.5* MyApplication.instance.dispWidth),(int)(0.5* MyApplication.instance.dispHeight))
                                .centerInside()
                                .into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        BitmapDrawable drawable = new BitmapDrawable(getApplicationContext().getResources(), bitmap);
                                        drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                        // The placeholder receives the bitmap and takes its size
                                        // as bounds; until then its bounds are empty and it takes
                                        // no space. The setText that follows, with the view's own
                                        // text, makes the TextView lay out again at the new size.
                                        result.setDrawable(drawable);
                                        result.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                        ((TextView) findViewById(R.id.officialComment)).setText(((TextView) findViewById(R.id.officialComment)).getText());
                                    }
                                    @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) { Log.e("djd", "ProblemAct: updateText с картинкой comment, onBitmapFailed " + e.toString()); }
                                    @Override public void onPrepareLoad(Drawable placeHolderDrawable) { }
                                });
                        return result;
                    }
                }
            , null));
            ((TextView) findViewById(R.id.officialComment)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        // This block also runs for updateTexts(null), using whatever problem values MyApplication
        // holds from an earlier load; it is skipped when the type is 0 or less.
        if(MyApplication.instance.problemType>0) {
            // Looks up a drawable by a built name, so type 7 gives "marker_sign_7_2018".
            // getIdentifier returns 0 when no such resource exists, and the type 0 marker is then
            // used instead.
            int img = getResources().getIdentifier("marker_sign_" + MyApplication.instance.problemType + "_2018", "drawable", getPackageName());
            if(img<=0) img = getResources().getIdentifier("marker_sign_" + 0 + "_2018", "drawable", getPackageName());
            Drawable logo = AppCompatDrawableManager.get().getDrawable(this, img);
            getSupportActionBar().setLogo(logo);

            // Builds a title such as "    123. " followed by typesFull[type], so typesFull needs
            // an entry for every type the server sends.
            getSupportActionBar().setTitle("    " + MyApplication.instance.problemId + ". " + MyApplication.instance.typesFull[MyApplication.instance.problemType] );
            getSupportActionBar().setSubtitle("    " + MyApplication.instance.getStatusByHiddenNotified(null, null, draft, null, null, null));

            // The author block is hidden whenever controlVacancy is positive.
            hideAuthor = MyApplication.instance.problemControlledV>0;
            ((RelativeLayout) findViewById(R.id.author).getParent()).setVisibility( hideAuthor ? View.GONE : View.VISIBLE);
            if (!hideAuthor) { //показываю автора заявки
                ((TextView) findViewById(R.id.author)).setText(
                        MyApplication.instance.problemAuthor + "\n" + MyApplication.instance.problemDate
                );
                // The r parameter is the current time divided by 8,640,000 ms, so it changes every
                // 144 minutes; the avatar URL, and any cache keyed on that URL, renews at that
                // rate.
                String s = MyApplication.instance.myServer() + "/mob_ajax.php?getAvatarForTask=" +
                        MyApplication.instance.problemId + "&r=" +
                        Math.floor(System.currentTimeMillis()/8640000L);
                Drawable placehold = getDrawable(R.drawable.avatar_default);

                // Ion shows avatar_default while the avatar loads and again if the load fails.
                Ion.with( (ImageView)findViewById(R.id.problemAvatar) )
                        .placeholder(placehold)
                        .error(placehold)
                        .load( s);
            }

            ((TextView) findViewById(R.id.description)).setText( MyApplication.instance.problemDescription);
            ((TextView) findViewById(R.id.address)).setText( MyApplication.instance.problemAddress );
        }
    }

    /**
     * Asks the server which public-control checks this user holds for the current task and shows
     * the matching buttons. It is called from updateTexts after a delay and from publicControlTake
     * after a successful action. Each call first enables and hides all three buttons, so only the
     * reply decides what is visible.
     */
    void fillControlForTask() {
        findViewById(R.id.controlApplyBtn).setEnabled(true);
        findViewById(R.id.controlReportBtn).setEnabled(true);
        findViewById(R.id.controlCancelBtn).setEnabled(true);
        findViewById(R.id.controlApplyBtn).setVisibility(View.GONE);
        findViewById(R.id.controlReportBtn).setVisibility(View.GONE);
        findViewById(R.id.controlCancelBtn).setVisibility(View.GONE);

        String serverUrl = MyApplication.instance.myServer() + "/ajax.php?action=getPublicControl";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("taskId", MyApplication.instance.problemId);
        jsonObject.addProperty("lenta", 1);
        topProgressBar.setVisibility(View.VISIBLE);
        Ion.with(ProblemActivity.this)
                .load(serverUrl)
                .setTimeout(7000)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) { // do stuff with the result or error
                        topProgressBar.setVisibility(View.GONE);
                        // Errors and empty replies are only logged, and the buttons then stay
                        // hidden.
                        if (e == null && result != null && result.size()!=0) {
                            if(result.get("control")!=null && !result.get("control").isJsonNull()
                                    && result.get("control").isJsonObject()) {
                                // Animates the control area with a slide from the bottom as the
                                // buttons appear.
                                TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.controlLL), new Slide(Gravity.BOTTOM));

                                // The "no checks available" text is shown when "mine" is missing
                                // or has neither list. An empty status0 or status1 array does not
                                // trigger it, and it shows no buttons either.
                                if(!result.has("mine") || (!result.getAsJsonObject("mine").has("status0")
                                        && !result.getAsJsonObject("mine").has("status1"))) {
                                    ((TextView) findViewById(R.id.controlComment)).setText("Доступных проверок нет");
                                }
                                // status0 lists the checks the user can take, and the first one's
                                // id becomes the apply button's tag. The reply shape read is
                                // {"control":{...},"mine":{"status0":[{"id":…}],"status1":[{"id":…}]}}.
                                if(result.has("mine") && result.getAsJsonObject("mine").has("status0") &&
                                        result.getAsJsonObject("mine").getAsJsonArray("status0").size()>0) {
                                    findViewById(R.id.controlLL).setVisibility(View.VISIBLE);
                                    findViewById(R.id.controlApplyBtn).setVisibility(View.VISIBLE);
                                    findViewById(R.id.controlApplyBtn).setTag(result.getAsJsonObject("mine").getAsJsonArray("status0").get(0).getAsJsonObject().get("id").getAsInt());
                                }
                                // status1 lists the checks already taken. The report and cancel
                                // buttons both carry the first one's id, and both like rows are
                                // hidden while a check is open.
                                if(result.has("mine") && result.getAsJsonObject("mine").has("status1") &&
                                        result.getAsJsonObject("mine").getAsJsonArray("status1").size()>0) {
                                    findViewById(R.id.controlLL).setVisibility(View.VISIBLE);
                                    findViewById(R.id.controlReportBtn).setVisibility(View.VISIBLE);
                                    findViewById(R.id.controlReportBtn).setTag(result.getAsJsonObject("mine").getAsJsonArray("status1").get(0).getAsJsonObject().get("id").getAsInt());
                                    findViewById(R.id.controlCancelBtn).setVisibility(View.VISIBLE);
                                    findViewById(R.id.controlCancelBtn).setTag(result.getAsJsonObject("mine").getAsJsonArray("status1").get(0).getAsJsonObject().get("id").getAsInt());
                                    ((LinearLayout) findViewById(R.id.taskLikeLL).getParent()).setVisibility(View.GONE);
                                    ((LinearLayout) findViewById(R.id.taskRateDislike).getParent()).setVisibility(View.GONE);
                                }
                            }
                        } else {
                            Log.e(TAG, "ProblemActivity fillControlForTask Server error " + (e==null?"null":e.toString()));
                        }
                    }
                });
    }

    //действия публичного контроля: 0 - взять проверку, 1 - сообщить результат, 2 - отказаться
    void publicControlTake(int controlId, int action, boolean skipConfirm) {
        // Action 1 never asks and never sends a request here; it opens the report screen with task
        // id 0 and this control id.
        if(action==1) { //показываем окно рейтинга с отправкой фото
            showTaskratingWindow(0, controlId, true, 0);
        } else { //Отказаться и передать другому (2) или взять проверку (0)
            // Actions 0 and 2 ask first. The dialog's Yes calls this method again with skipConfirm
            // true, and only that second call sends the request.
            if(!skipConfirm){
                new AlertDialog.Builder(this)
                        .setTitle("Народный контроль")
                        .setMessage("" + (action==2 ? "Отказаться и передать проверку другому?" :
                                (action==1 ? "Сообщить результаты?" : "Вы готовы выехать на место и снять фото?")) )
                        .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                publicControlTake(controlId, action, true);
                            }
                        })
                        .setCancelable(true)
                        .show();
            } else {
                // All three buttons are disabled while the request runs, and fillControlForTask
                // enables them again after a reply without an error.
                findViewById(R.id.controlApplyBtn).setEnabled(false);
                findViewById(R.id.controlReportBtn).setEnabled(false);
                findViewById(R.id.controlCancelBtn).setEnabled(false);

                String serverUrl = MyApplication.instance.myServer() + "/ajax.php?action=takePublicControl";
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("taskId", MyApplication.instance.problemId);
                jsonObject.addProperty("controlId", controlId);
                // The action number is sent as "close", together with the task id and the control
                // id.
                jsonObject.addProperty("close", action);
                Log.d(TAG, "ProblemActivity publicControlTake запрос " + serverUrl + "&json=" + jsonObject);
                topProgressBar.setVisibility(View.VISIBLE);
                Ion.with(ProblemActivity.this)
                        .load(serverUrl)
                        .setTimeout(7000)
                        .setJsonObjectBody(jsonObject)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) { // do stuff with the result or error
                                topProgressBar.setVisibility(View.GONE);
                                // Result code 98 is set on every reply, failures included, before
                                // the reply is checked.
                                setResult(98);
                                Log.d(TAG, "ProblemActivity publicControlTake done = " + result);
                                if (e == null && result != null && result.size() != 0) {
                                    // A non-empty "error" string is shown to the user; otherwise
                                    // the control state is reloaded from the server.
                                    if (result.has("error") && !result.get("error").getAsString().isEmpty()) {
                                        mytoast("Ошибка. " + result.get("error").getAsString(), true);
                                    } else {
                                        fillControlForTask();
                                    }
                                } else {
                                    Log.e(TAG, "ProblemActivity publicControlTake Server error " + (e==null?"null":e.toString()));
                                    mytoast("Нет связи, проверьте интернет", true);
                                }
                            }
                        });

            }
        }
    }

    //открываю окно оценки и отчета
    void showTaskratingWindow(int problemId, int controlId, boolean noNeedConfirmation, float rating) {
        // Starts AddControlActivity with request code 50, which onActivityResult handles. The
        // control flow passes 0 for the task and a real control id, while the rating flow passes
        // the task id and 0 for the control.
        ActivityCompat.startActivityForResult(this, new Intent(this, AddControlActivity.class)
                .putExtra("taskId", problemId).putExtra("fastRating", rating)
                .putExtra("controlId", controlId).putExtra("edit", noNeedConfirmation),
                50, null);
    }

    //диалог быстрой оценки решения
    void fastTaskRate(int rating) {
        // Builds a rating dialog that moves to the given rating after 750 ms: 1 from the dislike
        // button, 5 from like.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("На сколько вы оцениваете решение?");

        View viewInflated = getLayoutInflater().inflate(R.layout.dialog_rating, null);
        builder.setView(viewInflated);

        // The in-dialog button goes straight to the full rating screen with the current rating,
        // whatever its value.
        MaterialButton btn = viewInflated.findViewById(R.id.taskFastRateBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View view) {  callFullTaskRate(MyApplication.instance.problemId, ratingBar.getRating()); }
        });

        // Send uses the shared ratingDialogOnPositiveClick field, which reads the ratingBar field
        // when clicked.
        builder
                .setPositiveButton("Отправить", ratingDialogOnPositiveClick)
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        @Override   public void onClick(DialogInterface dialog, int which) {}
                });

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // The dialog is shown before the listener below can run, because dialog.getButton returns
        // null for a dialog that has not been created yet.
        dialog.show();
        ratingBar = viewInflated.findViewById(R.id.ratingbar);
        // Five stars in half-star steps, so ratings run from 0 to 5 in steps of 0.5.
        ratingBar.setMax(5);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(0.5f);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar rBar, float rating, boolean b) {
                Log.d(TAG, "problemAct ratingBar changed: " + ratingBar.getRating() + ", b="+b);
                // Below 4, the labels ask for a comment and photo and the positive button reads
                // Next; from 4 up it reads Send. Example: 3.5 gives Next and 4.0 gives Send.
                btn.setText((ratingBar.getRating() < 4 ? "Потребуется" : "Добавить") + " комментарий и фото");
                // Context.getColor(int) exists from API 23, so older devices keep the default text
                // color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    btn.setTextColor(getColor(ratingBar.getRating() < 4 ? R.color.colorAccent : R.color.colorPrimary));
                }
                Button addBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                addBtn.setText(ratingBar.getRating() < 4 ? "Далее" : "Отправить");
            }
        });
        // Setting the rating after a delay fires the change listener once the dialog's buttons
        // exist, so the labels match the starting rating.
        new Handler().postDelayed(new Runnable() {
            @Override  public void run() { ratingBar.setRating(rating); } }, 750);
    }

    /**
     * Opens the report screen for this task with no control id.
     */
    void callFullTaskRate(int problemId, float rating) {
        showTaskratingWindow(problemId, 0, true, rating);
    }

    //послать комментарий
    void userCommentSendBtnClick(boolean loseFocusOnly) {
        // Hides the soft keyboard first, whatever happens next.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        // The dialog's button sets result code 100 and closes the activity; cancelling the dialog
        // leaves the screen as it was.
        if(MyApplication.instance.prefs_default.getInt("userId", 0)<=0
                && MyApplication.instance.prefs_default.getBoolean("orderCommentRequireAuth", false)) { //юзер не авторизован, а комментарий требует авторизации
            new AlertDialog.Builder(this)
                    .setMessage("Чтобы оставить комментарий, необходимо авторизоваться")
                    .setPositiveButton("Перейти в профиль", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(100);
                            finish();
                        }
                    })
                    .setCancelable(true)
                    .show();
            return;
        }

        // The focus listener and the photo button pass true to run only the sign-in check above.
        if(loseFocusOnly)
            return;

        // The send itself starts 250 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override  public void run() { userCommentSendBtnClickProc(); } }, 250);


    }
    /**
     * Sends the typed comment. With a photo attached it runs in two passes: the first uploads the
     * photo, appends its link to the text and calls userCommentSendBtnClick(false) again; the
     * second finds no photo tag and posts the text. The input, the photo button and the send
     * button stay disabled while a request runs.
     */
    void userCommentSendBtnClickProc() {
        Log.d(TAG, "Problem: userCommentSendBtnClick ОТПРАВКА!");
        final String s = userComment.getText().toString().trim();
        // The trimmed text needs at least 3 characters, so "ok" is rejected and " abc " passes as
        // "abc".
        if (s.length() < 3) {
            mytoast("Напишите подробнее");
            return;
        }
        findViewById(R.id.userCommentSendBtn).setEnabled(false);
        userCommentPhotoBtn.setEnabled(false);
        userComment.setEnabled(false);
        topProgressBar.setVisibility(View.VISIBLE);
        if (userCommentPhotoBtn.getTag() != null && commentImages!=null && commentImages.size()>0) {
            //сначала выгружаю фото с помощью ion и ответ - добавляю текст с ссылкой в замечание
            topProgressBar.setIndeterminate(true);
            // resizePhoto returns the path that is uploaded; only a path containing "resized_" is
            // deleted after the upload, and any other returned path stays on disk.
            final String shortname = MyApplication.instance.resizePhoto(commentImages.get(0).getPath());
            topProgressBar.setIndeterminate(false);

            final String uploadUrl = MyApplication.instance.myServer() + "/uploadfile/index.php";
            Log.d(TAG, "userCommentSendBtnClick запрос " + uploadUrl);

            Ion.with(getApplicationContext())
                    .load("POST", uploadUrl)
                    .uploadProgressBar(topProgressBar)
                    .setMultipartParameter("orderId", "" + MyApplication.instance.problemId)
                    .setMultipartParameter("renameShort","1")
                    .setMultipartParameter("subdir", "comments")
                    .setMultipartFile("files", "image/jpeg", new File(shortname))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.d(TAG, "userCommentSendBtnClick ion done, " + result +", " + e);
                            topProgressBar.setVisibility(View.GONE);
                            if(shortname.contains("resized_"))
                            new File(shortname).delete();

                            String photoError = "";
                            String photoUrl = "";
                            if (e == null && result != null && result.size()!=0) {
                                // Errors are taken in order: a top-level "error" string, then the
                                // first file's "error", then a missing URL. The link prefers
                                // "resizedUrl" and falls back to "url".
                                if(result.has("error") && result.get("error")!=null && !result.get("error").isJsonNull() && !result.get("error").getAsString().isEmpty())
                                    photoError = result.get("error").getAsString();
                                if (photoError.isEmpty()) {
                                    try {
                                        if (result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("error") != null) {
                                            photoError = result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("error").getAsString();
                                        }
                                        if (result.get("files").getAsJsonArray().get(0).getAsJsonObject().has("resizedUrl")
                                                && !result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("resizedUrl").isJsonNull())
                                            photoUrl = result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("resizedUrl").getAsString();
                                        if (photoUrl.isEmpty()) {
                                            if (result.get("files").getAsJsonArray().get(0).getAsJsonObject().has("url")
                                                    && !result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("url").isJsonNull())
                                                photoUrl = result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString();
                                        }
                                    } catch (Exception e2) {
                                        // Any failure while reading files[0], such as a missing
                                        // array or a wrong type, becomes the fixed error text.
                                        Log.e(TAG, "userCommentSendBtnClick json decode: " + e2);
                                        photoError = "Ошибка 7231";
                                    }
                                    if(photoUrl.isEmpty())
                                        photoError = "Фото не загрузилось";
                                }

                                // On any photo error the controls are enabled again, and the text
                                // and the attached photo stay as they were, so sending can be
                                // tried again.
                                if (!photoError.isEmpty()) {
                                    mytoast("Ошибка! " + photoError);
                                    findViewById(R.id.userCommentSendBtn).setEnabled(true);
                                    userCommentPhotoBtn.setEnabled(true);
                                    userComment.setEnabled(true);
                                } else  {
                                    //добавляю ссылку на фото в конец замечания и отправляю его повторно
                                    userComment.setText(s + " [img src=" + photoUrl + "]");
                                    // Clearing the tag makes the next pass skip the upload.
                                    // Example: "Broken bench" becomes "Broken bench [img src=URL]"
                                    // before the second pass sends it.
                                    userCommentPhotoBtn.setTag(null);
                                    userCommentSendBtnClick(false);
                                }

                            } else {
                                // A network failure or an empty reply also restores the controls.
                                mytoast("Ошибка загрузки фото " + (e==null?"":e));
                                findViewById(R.id.userCommentSendBtn).setEnabled(true);
                                userCommentPhotoBtn.setEnabled(true);
                                userComment.setEnabled(true);
                            }

                    }
            });
            // Returns here, so the text is not posted until the upload has succeeded.
            return;
        }

        String serverUrl = MyApplication.instance.myServer() + "/ajax.php?action=addComment";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("taskId", MyApplication.instance.problemId);
        jsonObject.addProperty("comment", s);
        // The author name and user id come from stored preferences; a signed-out user sends an
        // empty name and id 0.
        jsonObject.addProperty("author", MyApplication.instance.prefs_default.getString("username", ""));
        jsonObject.addProperty("orgcomUserId", MyApplication.instance.prefs_default.getInt("userId", 0));

        Ion.with(ProblemActivity.this)
                .load(serverUrl)
                .setTimeout(7000)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override public void onCompleted(Exception e, JsonObject result) { // do stuff with the result or error
                        // The controls are enabled and the photo preview is cleared on every
                        // reply, whether it succeeded or not.
                        findViewById(R.id.userCommentSendBtn).setEnabled(true);
                        userCommentPhotoBtn.setEnabled(true);
                        clearUserCommentPhotoBtn();
                        userComment.setEnabled(true);
                        topProgressBar.setVisibility(View.GONE);
                        Log.d(TAG, "Problem:userCommentSendBtnClick: Server get " + result);
                        if (e != null || result == null || result.size()==0) {
                            mytoast("Ошибка связи, попробуйте ещё");
                            return;
                        }

                        if (result.get("error") != null && !result.get("error").getAsString().equals("")) {
                            mytoast("Ошибка: " + result.get("error").getAsString());
                        } else {
                            if(!paused) { //если не свернул
                            userComment.setText("");
                                // Reloads every comment from the server and replaces the shown
                                // list, so the new comment appears in its place.
                                loadComments(null, false);
                            }
                        }
                    }
                });
        MyApplication.instance.YandexMetricaReportEvent("Проблемы.Комментарий");
    }

    /**
     * With a comment object, inflates one comment view and appends it to taskCommentsLL; with
     * null, fetches all comments and calls itself once per item. andScroll matters only in the
     * null form.
     */
    void loadComments(JsonObject jo, boolean andScroll) {
        if (jo != null) {
            final View point = getLayoutInflater().inflate(R.layout.task_comment_item, null);

            // A missing orgcomUserId counts as 0, which leads to the resident branch below.
            int orgcomUserId = (jo.has("orgcomUserId") && jo.get("orgcomUserId")!=null ? jo.get("orgcomUserId").getAsInt() : 0);
            String author = "";
            // Negative user ids and sys 1 mark system comments, which show the app title from
            // preferences and a fixed avatar.
            if (orgcomUserId<0 || (jo.get("sys")!=null && jo.get("sys").getAsInt()==1)) { //системный комментарий
                author = MyApplication.instance.prefs_default.getString("mainPreTitle", getResources().getString(R.string.app_name));
                ((ImageView) point.findViewById(R.id.taskCommentAvatar)).setImageResource(R.drawable.avatar_edit_m_50); //аватар по умолчанию
            } else { //показываем аватарку жителя
                if (jo.get("author") != null) {
                    author = jo.get("author").getAsString();
                    // Math.random makes every avatar URL unique, so the stableKey below, and not
                    // the URL, decides Picasso's cache entry.
                    String s = MyApplication.instance.myServer() + "/mob_ajax.php?getAvatarForUser=" + orgcomUserId + "&r=" + Math.random();

                    Picasso.get()
                            .load(s)
                            .placeholder( ((ImageView)point.findViewById(R.id.taskCommentAvatar)).getDrawable() )
                            .stableKey("city" + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))
                                    + "avatar" + jo.get("id").getAsInt() + "&r=" + Math.floor(System.currentTimeMillis()/(1000*60*60*24*10)))
                            .resize((int)(50* MyApplication.instance.density),(int)(50* MyApplication.instance.density))
                            .transform(new CircleTransform())

                            .into((ImageView)point.findViewById(R.id.taskCommentAvatar), new Callback() {
                                        @Override    public void onSuccess() { }
                                        @Override    public void onError(Exception e) {    }
                                    });
                } else {
                    // A resident comment with no "author" key is shown as anonymous and keeps the
                    // layout's default avatar.
                    author = "Аноним";
                }
            }
            ((TextView) point.findViewById(R.id.taskCommentAuthor)).setText(author + " " + jo.get(jo.get("date") == null ? "created" : "date").getAsString());

            // Turns the text into simple HTML: each "<b>" gets a line break before it and each
            // newline becomes "<br>". Example: "Done\n<b>Note</b>" becomes
            // "Done<br><br><b>Note</b>".
            String c = jo.get("comment").getAsString();
            c = c.replace("<b>", "<br><b>");
            c = c.replace("\n", "<br>");
            // Each photo gets its own ImageView under the text, tagged with its URL so that
            // onClick opens it full size.
            if(jo.has("photos") && jo.get("photos").isJsonArray()) {
                for(int ii = 0; ii<jo.get("photos").getAsJsonArray().size(); ii++) {
                    // Absolute URLs are used as they are; others are joined to the server with one
                    // slash, so "upl/a.jpg" and "/upl/a.jpg" both become server + "/upl/a.jpg".
                    String url = jo.get("photos").getAsJsonArray().get(ii).getAsString().startsWith("http") ?
                    jo.get("photos").getAsJsonArray().get(ii).getAsString()
                    : MyApplication.instance.myServer() + (jo.get("photos").getAsJsonArray().get(ii).getAsString().startsWith("/") ? "" : "/")
                    + jo.get("photos").getAsJsonArray().get(ii).getAsString();
                    ImageView imv = new ImageView(this);
                    imv.setTag(url);
                    imv.setOnClickListener(this);
                    ((LinearLayout) point.findViewById(R.id.taskCommentImages)).addView(imv);

                    Picasso.get()
                            .load(url)
                            .resize((int)(0.75* MyApplication.instance.dispWidth),0)
                            .onlyScaleDown()
                            .into(imv, new Callback() {
                                @Override
                                public void onSuccess() {                                    }
                                @Override
                                public void onError(Exception e) {
                                    Log.d(TAG, "ProblemActivity loadComments: FAIL s=" + url + ", error=" + e);
                                }
                            });
                }


            }

            // Any "<" left after the replacements, including one that came from a converted
            // newline, sends the text through Html.fromHtml; plain text skips it.
            if(c.contains("<")) {
                ((TextView)point.findViewById(R.id.taskCommentText)).setText(
                        Html.fromHtml(c, new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String s) {
                                // Uses the same placeholder scheme as the official answer:
                                // relative sources get the server prefix with no slash added.
                                if(!s.startsWith("http"))
                                    s = MyApplication.instance.myServer() + s;
                                Log.d(TAG, "loadComments: drawable "+s);
                                final BitmapDrawablePlaceHolder result = new BitmapDrawablePlaceHolder();
                                final String finalS = s;

                                Picasso.get()
                                        .load(s)
                                        .resize((int)(0.5* MyApplication.instance.dispWidth),(int)(0.5* MyApplication.instance.dispHeight))
                                        .centerInside()
                                        .into(new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                Log.d(TAG, "loadComments: drawable loaded from "+from.name());
                                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                                                drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                                result.setDrawable(drawable);
                                                result.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                                // Once an inline image loads, tapping the comment
                                                // text opens it full size; with several inline
                                                // images, the last one to load owns the tag.
                                                point.findViewById(R.id.taskCommentText).setTag(finalS);
                                                point.findViewById(R.id.taskCommentText).setOnClickListener(ProblemActivity.this);

                                                //нужно для переотрисовки текста с загруженной картинкой
                                                point.postDelayed(new Runnable() {
                                                    // Runs 150 ms after the load. Setting the same text
                                                    // again, invalidating and redrawing makes the
                                                    // TextView measure the filled placeholder.
                                                    @Override public void run() {
                                                        ((TextView) point.findViewById(R.id.taskCommentText))
                                                                .setText(((TextView) point.findViewById(R.id.taskCommentText)).getText());
                                                        point.findViewById(R.id.taskCommentText).invalidate();
                                                        point.findViewById(R.id.taskCommentText).refreshDrawableState();
                                                        result.invalidateSelf();
                                                    }
                                                }, 150 );
                                            }
                                            @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) {   Log.e(TAG, "loadComments: drawable "+finalS+" failed! "+e); }
                                            @Override public void onPrepareLoad(Drawable placeHolderDrawable) { }
                                        });

                                return result;
                            }
                        }, null));

            } else  ((TextView) point.findViewById(R.id.taskCommentText)).setText(c);

            ((LinearLayout) findViewById(R.id.taskCommentsLL)).addView(point);

        } else {
            // Fetches every comment for the current problemId.
            String serverUrl = MyApplication.instance.myServer() + "/ajax.php?action=getComments&v=2&taskId=" + MyApplication.instance.problemId;
            topProgressBar.setVisibility(View.VISIBLE);
            Ion.with(ProblemActivity.this)
                    .load(serverUrl)
                    .setTimeout(7000)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) { // do stuff with the result or error
                            topProgressBar.setVisibility(View.GONE);
                            // The reply must contain "all", and the list is cleared only then, so
                            // a failed reload keeps the comments already shown.
                            if (e == null && result != null && result.size()!=0 && result.has("all")) {
                                ((LinearLayout) findViewById(R.id.taskCommentsLL)).removeAllViews();
                                for (int id = 0; id < result.get("all").getAsJsonArray().size(); id++) {
                                    loadComments(result.get("all").getAsJsonArray().get(id).getAsJsonObject(), false);

                                }
                                // Scrolls the comments container's content to a 10000 px offset.
                                if(andScroll)
                                    findViewById(R.id.taskCommentsLL).scrollTo(0, 10000);
                            } else {
                                Log.e(TAG, "ProblemActivity Server error " + (e==null?"null":e.toString()));
                                // Only timeouts produce a message; other failures are only logged.
                                if(e!=null && e.toString().contains("TimeoutException")) {
                                    mytoast("Нет связи");
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Fetches the list of files attached to the problem. Image files become thumbnails and any
     * other file becomes a download link; attempt counts the retries after timeouts.
     */
    void loadPhotos(final int attempt) {
        // Two optional size hints depend on isOnlineAndFast and the width in dp. A result of
        // exactly 10 with more than 400 dp asks for veryBig; a result below 10 with less than 150
        // dp asks for small. Example: 1080 px at density 2.5 is 432 dp, so a result of 10 adds
        // "&veryBig=1".
        String url = MyApplication.instance.myServer() + "/mob_ajax.php?getShot=all&taskId=" + MyApplication.instance.problemId + (MyApplication.instance.isOnlineAndFast()==10 && MyApplication.instance.dispWidth/MyApplication.instance.density>400 ? "&veryBig=1" : "") + (MyApplication.instance.isOnlineAndFast()<10 && MyApplication.instance.dispWidth/MyApplication.instance.density<150 ? "&small=1" : "");
        topProgressBar.setVisibility(View.VISIBLE);

        Ion.with(ProblemActivity.this)
                .load(url)
                .setTimeout(5000)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) { // do stuff with the result or error
                        topProgressBar.setVisibility(View.GONE);
                        // An empty array counts as a failure here, so the placeholder from
                        // fillData stays.
                        if (e == null && result != null && result.size()!=0) {
                            ((LinearLayout) findViewById(R.id.photoHorizontalLL)).removeAllViews();
                            ((LinearLayout) findViewById(R.id.extraFilesLL)).removeAllViews();
                            // The horizontal scroll bar is hidden for a single file and drawn 10
                            // dp thick outside the content for two or more.
                            findViewById(R.id.scrollView).setScrollBarSize(result.size()<2 ? 0 : (int)(10*MyApplication.instance.density));
                            findViewById(R.id.scrollView).setScrollBarStyle(result.size()<2 ? View.SCROLLBARS_INSIDE_OVERLAY : View.SCROLLBARS_OUTSIDE_INSET);
                            for(int id=0; id<result.size(); id++) {
                                // Only the "medium" name decides the kind, compared in lower case:
                                // "a.JPG" counts as an image and "plan.pdf" does not.
                                String fn = result.get(id).getAsJsonObject().get("medium").getAsString().toLowerCase();
                                if(!fn.endsWith(".jpg")  && !fn.endsWith(".jpeg") && !fn.endsWith(".png") && !fn.endsWith(".gif")) {
                                    // The heading is added once, before the first non-image file.
                                    if(((LinearLayout) findViewById(R.id.extraFilesLL)).getChildCount()==0) {
                                        TextView tv = new TextView(getApplicationContext());
                                        tv.setText("Дополнительные файлы:");
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                                        ((LinearLayout) findViewById(R.id.extraFilesLL)).addView(tv);
                                    }

                                    TextView tv = new TextView(getApplicationContext());
                                    // The link shows the last path segment, so
                                    // "files/docs/plan.pdf" shows as "plan.pdf".
                                    String parts[] = result.get(id).getAsJsonObject().get("medium").getAsString().split("/");
                                    tv.setText(parts[parts.length-1]);
                                    // The tag keeps the raw relative path; a tap joins it to the
                                    // server with a slash and asks for confirmation before opening
                                    // it in a browser.
                                    tv.setTag( result.get(id).getAsJsonObject().get("medium").getAsString() );
                                    tv.setClickable(true);
                                    tv.setTextColor(Color.parseColor("#0000ff"));
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                                    tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            final String s = MyApplication.instance.myServer() + "/" + (String)view.getTag();
                                            new AlertDialog.Builder(ProblemActivity.this)
                                                    .setTitle("Скачать файл")
                                                    .setMessage("По ссылке: " + s)
                                                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            MyApplication.instance.openBrowserWith(s);
                                                        }
                                                    })
                                                    .setCancelable(true)
                                                    .show();
                                        }
                                    });
                                    ((LinearLayout) findViewById(R.id.extraFilesLL)).addView(tv);
                                } else {
                                    // Images pass both the medium and the fullsize paths, each
                                    // prefixed with the server and a slash, and the fullsize one
                                    // becomes the thumbnail's tag.
                                    addTaskPhoto(MyApplication.instance.myServer() + "/" + result.get(id).getAsJsonObject().get("medium").getAsString(),
                                            MyApplication.instance.myServer() + "/" + result.get(id).getAsJsonObject().get("fullsize").getAsString()
                                    );
                                }
                            }
                        } else {
                            Log.e(TAG, "ProblemActivity Server error "+(e==null ? "null": e.toString()));
                            // Only timeouts are retried, and other failures are only logged.
                            if(e!=null && e.toString().contains("TimeoutException")) {
                                //повторная попытка через 5 секунд
                                new Thread(new Runnable() {
                                    public void run() {
                                        // The wait runs on a plain background thread so the UI
                                        // thread is not blocked, and the next attempt is posted
                                        // back to the UI thread because it touches views.
                                        try { Thread.sleep(5000); } catch (InterruptedException e1) { e1.printStackTrace(); }

                                        // attempt starts at 0 and a retry happens only while it is
                                        // below 5, so there are at most six requests, 5 seconds
                                        // apart.
                                        if(attempt<5) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadPhotos(attempt+1);
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                });
    }

    /**
     * Adds one thumbnail to the horizontal strip. A null smallurl shows the shared MyApplication
     * drawable and loads nothing; otherwise Picasso loads smallurl over that drawable.
     */
    void addTaskPhoto(String smallurl, String photourl) {

        ImageView imv = getLayoutInflater().inflate(R.layout.photo_for_horizontal, null)
                .findViewById(R.id.photoHorizontalItem);
        imv.setTag(photourl); //для показа полного размера
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(photoWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each thumbnail is photoWidth wide, with a 5 dp gap on the right, and at most 200 dp
        // tall.
        lp.setMargins(0, 0, (int)(5* MyApplication.instance.density), 0);
        imv.setLayoutParams(lp);
        imv.setMaxHeight((int)(200* MyApplication.instance.density));

        if(smallurl==null) {
            imv.setImageDrawable(MyApplication.instance.drawable);
        } else {
            topProgressBar.setVisibility(View.VISIBLE);

            Picasso.get()
            .load(smallurl)
            .placeholder(MyApplication.instance.drawable)
            .into(imv, new Callback() {
                // The progress bar is hidden on either outcome; all loads share this one bar, so
                // the first load to finish hides it.
                @Override    public void onSuccess() { topProgressBar.setVisibility(View.GONE); }
                @Override    public void onError(Exception e) {    topProgressBar.setVisibility(View.GONE);
                    Log.e(TAG, "ProblemActivity: Picasso  "+e);
                    mytoast("Нет связи");

                }
            });

        }
        ((LinearLayout) findViewById(R.id.photoHorizontalLL)).addView(imv);
        // A tap then shows the thumbnail's current image at once and loads photourl from its tag;
        // a placeholder with a null tag only shows its current image.
        imv.setOnClickListener(this);
    }

    /**
     * Each side is a toggle remembered per problem in prefs under "bCFT" + dolike + id, e.g.
     * "bCFTtrue123". On the first tap the key is absent and cancel is false; after success the key
     * is stored as true, so the next tap sends cancel true and stores false.
     */
    void clickLike(final boolean dolike) {
        //если уже ставил - отправляю отмену
        final boolean cancel = MyApplication.instance.prefs.getBoolean("bCFT" + dolike + MyApplication.instance.problemId, false);

        String s = MyApplication.instance.myServer() + "/ajax.php?action=confirm";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("orderId", MyApplication.instance.problemId);
        // casse is 1 for confirm and 7 for dissent.
        jsonObject.addProperty("casse", dolike ? 1 : 7);
        jsonObject.addProperty("cancel", cancel);
        Log.d(TAG, "Problem:clickLike: запрос " + s + "&json=" + jsonObject);

        Ion.with(ProblemActivity.this)
                .load( s)
                .setTimeout(7000)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) { // do stuff with the result or error
                        Log.d(TAG, "Problem:clickLike: Server get " + result);
                        // Any exception, empty reply or non-empty "error" stops here; the server's
                        // error text is shown when present, otherwise a generic retry message.
                        if (e != null || result == null  || result.size()==0 || (result.get("error")!=null && !result.get("error").getAsString().isEmpty()))  {
                            Log.e(TAG, "Problem:clickLike: Server error " + e + " " + result);
                            mytoast(result != null && result.get("error")!=null && !result.get("error").getAsString().isEmpty() ?
                                    result.get("error").getAsString() : "Ошибка связи, попробуйте ещё");
                            return;
                        }
                        // The key is written with the reply's "id", so the toggle holds only while
                        // that id equals the problemId used when reading it.
                        MyApplication.instance.prefs.edit().putBoolean("bCFT" + dolike + result.get("id").getAsInt(), !cancel).apply();

                        ((TextView) findViewById(R.id.taskLike)).setText("Подтвердить | " + result.get("confirm").getAsInt());
                        ((TextView) findViewById(R.id.taskDislike)).setText("Нет такого | " + result.get("dissent").getAsInt());

                        // The counts come from the reply rather than from local arithmetic, and
                        // then the tapped label is animated.
                        MyApplication.instance.animateMe(dolike ? findViewById(R.id.taskLike) : findViewById(R.id.taskDislike));
                    }
                });
        MyApplication.instance.YandexMetricaReportEvent("Проблемы.Подтверждение/опровержение");
    }

    @Override  public void onResume(){
        paused = false;
        super.onResume();  // всегда нужно звать super
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * The branches for the full photo, the comment count, the like rows, the send button and the
     * photo button return at once. The address, control and rating branches do not return and go
     * on to the checks below.
     */
    @Override
    public void onClick(View view) {
        // Tapping the full-size overlay closes it.
        if (view.getId() == R.id.photoItemFull) { //нажат fullPhoto
            view.setVisibility(View.GONE);
            return;
        }
        if (view.getId() == R.id.commentsAmount) { //нажата развертка комментариев
            findViewById(R.id.commentsAmount).setVisibility(View.GONE);
            loadComments(null, false);
            return;
        }
        if (view.getId() == R.id.taskLikeLL || view.getId() == R.id.taskDislikeLL) { //подтвердить заявку или опровергнуть
            clickLike(view.getId() == R.id.taskLikeLL);
            return;
        }


        // Sets result code 99 and closes the activity.
        if (view.getId() == R.id.address || view.getId() == R.id.addressBtn) {  //показываю на карте
            setResult(99);
            finish();

        }

        if (view.getId() == R.id.controlApplyBtn  || view.getId() == R.id.taskRateDislike || view.getId() == R.id.taskRateLike) { //взять проверку или оценить
            // Taking a check and quick rating both need a stored userId above 0; otherwise a
            // dialog offers sign-in, which sets result code 100 and closes the activity.
            if (MyApplication.instance.prefs_default.getInt("userId", 0) <= 0) {    // юзер не авторизован..
                new AlertDialog.Builder(this)
                        .setTitle("Требуется авторизация")
                        .setMessage("Достаточно войти через соцсеть.")
                        .setPositiveButton("Хорошо", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int which) {
                                setResult(100);
                                finish();
                            }
                        })
                        .setCancelable(true)
                        .show();
            } else {

                if (view.getId() == R.id.controlApplyBtn) {
                    //взять заявку - запуск контроля
                    publicControlTake((Integer)view.getTag(), 0, false);
                } else { //быстрая оценка: dislike=1, like=5
                    fastTaskRate(view.getId() == R.id.taskRateDislike ? 1 : 5);
                }
            }
        }

        if (view.getId() == R.id.controlReportBtn) { //проверка сделана - открываю окно отчета
            // Reporting skips the confirmation and opens the report screen.
            publicControlTake((Integer)view.getTag(), 1, true);
        }

        if (view.getId() == R.id.controlCancelBtn) { //отказ от проверки
            // Giving up a check asks for confirmation first.
            publicControlTake((Integer)view.getTag(), 2, false);
        }


        // Matches by runtime class name, so subclasses such as AppCompatImageView and
        // AppCompatTextView match too; thumbnails, comment photos and comment text with an inline
        // image arrive here.
        if (view.getClass().getName().contains("ImageView") || view.getClass().getName().contains("TextView")) {
            if (view.getClass().getName().contains("ImageView")) {
                // Shows the tapped image at once while the full size loads; a TextView brings no
                // image, so the overlay keeps whatever it showed last.
                photoItemFull.setImageDrawable( ((ImageView) view).getDrawable());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The fade uses the framework transition class, which exists from API 21.
                android.transition.TransitionManager.beginDelayedTransition((ViewGroup) findViewById(android.R.id.content), new Fade());
            }
            photoItemFull.setVisibility(View.VISIBLE);
            // A null tag, as on the fillData placeholder, skips the load, and the overlay shows
            // only the current drawable.
            if(view.getTag()!=null) { //загружаю полный размер
                final String big = (String) view.getTag();
                Log.d(TAG, "ProblemActivity: Picasso full " + big);

                topProgressBar.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load((String) view.getTag())
                        .into(photoItemFull, new Callback() {
                            @Override  public void onSuccess() {  topProgressBar.setVisibility(View.GONE);  }

                            @Override  public void onError(Exception e) { topProgressBar.setVisibility(View.GONE); Log.e(TAG, "ProblemActivity: Picasso full " + e + " for " + big);          }
                        });
            }

        } // end ImageView

        if(view.getId() == R.id.userCommentSendBtn) { //отправка комментария
            userCommentSendBtnClick(false);
            return;
        }

        if(view.getId() == R.id.userCommentPhotoBtn) { //фото к комментарию: выбрать или очистить
            // Applies the same sign-in rule as sending; userCommentSendBtnClick(true) shows the
            // dialog and stops there.
            if(MyApplication.instance.prefs_default.getInt("userId", 0)<=0 && MyApplication.instance.prefs_default.getBoolean("orderCommentRequireAuth", false)==true) {
                Log.d(TAG, "ProblemAct onClick imm ret cuz " + MyApplication.instance.prefs_default.getInt("userId",0));
                userCommentSendBtnClick(true);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setPositiveButton("Галерея", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The gallery picks exactly one image with request code 123 and the
                            // camera uses 124; both results arrive in onActivityResult.
                            ImagePicker.create(ProblemActivity.this).theme(R.style.ImagePickerTheme)
                                    .toolbarImageTitle("Выберите снимок")
                                    .imageLoader(new PicassoImageLoader())
                                    .includeVideo(false)
                                    .limit(1)
                                    .start(123); // start image picker activity with request code
                        }
                    })
                    .setNeutralButton("Камера", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ImagePicker.cameraOnly().start(ProblemActivity.this, 124);
                        }
                    })
                    .setCancelable(true);
            // A Clear button is added only while a photo is attached, which a non-null tag marks.
            if(userCommentPhotoBtn.getTag()!=null) {
                builder.setNegativeButton("Очистить", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            clearUserCommentPhotoBtn();
                        }
                    });
            }
            builder.show();


            return;
        }

    }

    /**
     * Restores the camera icon and drops the preview and the tag. commentImages stays set, but the
     * upload also needs the tag, so no photo is sent.
     */
    void clearUserCommentPhotoBtn() {
        userCommentPhotoBtn.setImageDrawable(getDrawable(R.drawable.ic_photo_camera));
        userCommentPhotoBtn.setBackgroundDrawable(null);
        userCommentPhotoBtn.setTag(null);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-size overlay, and only a second press leaves the screen with
        // the exit transition.
        if(photoItemFull.getVisibility()==View.VISIBLE) {
            photoItemFull.setVisibility(View.GONE);
            return;
        }
        supportFinishAfterTransition();
    }

    @Override   public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.problem, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reads the flags set in updateTexts; invalidateOptionsMenu there makes this method run
        // again.
        menu.findItem(R.id.action_edit).setVisible(canEdit);
        menu.findItem(R.id.action_delete).setVisible(canDelete);
        menu.findItem(R.id.action_share).setVisible(canShare);
        return true;
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes the screen with the exit transition and consumes the event; the other
            // items fall through to the super call.
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
            case R.id.action_share:
                shareMe();
                break;
            case R.id.action_delete:
                deleteMe(false);
                break;
            case R.id.action_edit:
                new AlertDialog.Builder(this)
                        .setTitle("Редактировать?")
                        .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Result code 97 carries the task id back in the "taskId" extra.
                                setResult(97, new Intent().putExtra("taskId", MyApplication.instance.problemId));
                                supportFinishAfterTransition();
                            }
                        })
                        .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(true)
                        .show();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Shares a title and a link, plus the first thumbnail as a PNG when that thumbnail holds a
     * bitmap.
     */
    void shareMe() { //тап по кнопке поделиться в меню
        String title = MyApplication.instance.prefs_default.getString("mainPreTitle", getResources().getString(R.string.app_name)) +
                " - " + MyApplication.instance.typesFull[MyApplication.instance.problemType] + " №" + MyApplication.instance.problemId;
        // Descriptions longer than 100 characters are cut: a 150-character one keeps its first 100
        // and gets ".." appended, and then the ?task= link follows.
        String text = (MyApplication.instance.problemDescription.length() > 100 ? MyApplication.instance.problemDescription.substring(0, 100) + ".." :
                MyApplication.instance.problemDescription) + " "
                + MyApplication.instance.myServer() + "?task=" + MyApplication.instance.problemId;
        Uri imageUri = null;
        if(((LinearLayout) findViewById(R.id.photoHorizontalLL)).getChildCount()>0) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // Only the first thumbnail is used, and it may still be the placeholder if the photos
            // have not loaded.
            ImageView img = (ImageView)  ((LinearLayout) findViewById(R.id.photoHorizontalLL)).getChildAt(0);
            Bitmap bitmap = null;
            try {
                // The cast fails for drawables that are not a BitmapDrawable; the empty catch then
                // leaves bitmap null, and only the text is shared.
                BitmapDrawable b = ((BitmapDrawable) img.getDrawable());
                bitmap = b.getBitmap();
            } catch (Exception e){}
            if (bitmap != null) {
                // Written to the external cache under the app name, replacing the file from any
                // earlier share.
                File file = new File(getExternalCacheDir() + "/" + getResources().getString(R.string.app_name) + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG ignores the quality value of 100 and stores the whole bitmap losslessly.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    imageUri = Uri.fromFile(file);
                } catch (Exception e) {
                    Log.e(TAG, "action_share: " + e);
                }
            }
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TITLE,title);
        share.putExtra(Intent.EXTRA_SUBJECT,title);
        share.putExtra(Intent.EXTRA_TEXT, text);
        // The type stays text/plain even when an image stream is added.
        share.setType("text/plain");
        if(imageUri!=null)
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Grants the receiving app read access to the attached Uri.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, title));
    }
    void deleteMe(boolean confirmed) {
        // Two-step delete. The dialog calls this again with confirmed set to true, and only that call
        // sends the request.
        if (!confirmed) {
            new AlertDialog.Builder(this)
                    .setTitle("Удалить проблему")
                    .setMessage("Вы уверены? Она окажется в корзине")
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteMe(true);
                        }
                    })
                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return;
        }

        // The request names the problem and a fixed reason text. On success a snackbar confirms,
        // and 750 ms later result code 98 is set and the activity closes, so the snackbar is seen
        // first.
        String s = MyApplication.instance.myServer() + "/ajax.php?action=delete";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("orderId", MyApplication.instance.problemId);
        jsonObject.addProperty("reason", "пользовательское удаление");
        Log.d(TAG, "Problem:deleteMe: запрос " + s + "&json=" + jsonObject);

        Ion.with(ProblemActivity.this)
                .load( s)
                .setTimeout(7000)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override public void onCompleted(Exception e, JsonObject result) { // do stuff with the result or error

                        Log.d(TAG, "Problem:deleteMe: Server get " + result);
                        // Transport failures and empty replies get the retry message; a reply with
                        // a non-empty "error" shows that text and keeps the screen open.
                        if ( e != null ||result == null || result.size()==0) {
                            Log.e(TAG, "Problem:deleteMe: Server error " + e + " " + result);
                            mytoast("Ошибка связи, попробуйте ещё");
                        } else {
                            if(result == null || (result.get("error")!=null && !result.get("error").isJsonNull() && !result.get("error").getAsString().isEmpty())) {
                                mytoast("Ошибка: " + result.get("error").getAsString());
                            } else {
                                mytoast("Проблема удалена в корзину");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(98);
                                        supportFinishAfterTransition();
                                    }
                                }, 750);
                            }
                        }
                    }
                });

    }


    /**
     * Handles results from AddControlActivity, started with request code 50, and from the image
     * picker, started with 123 or 124.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "ProblemActivity: onActivityResult " + requestCode +"/"+resultCode);
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode==50) {
            // Result 1 closes this screen as well, and any other positive code sets 98 and reloads
            // the card. RESULT_OK (-1) and RESULT_CANCELED (0) match neither branch, so they
            // change nothing.
            if (resultCode == 1) { //закрыть окно
                setResult(98);
                supportFinishAfterTransition();
            } else if (resultCode > 0) { setResult(98); fillData(); } // a report sent (its task's id): the card afresh
        }

        if(requestCode == 123 || requestCode == 124) { //фото из галереи или камеры
            // A cancelled pick leaves the current photo and commentImages unchanged.
            if(resultCode==RESULT_CANCELED) { //нет результата - проверяю разрешения
                MyApplication.instance.claimOnPermissions(this);
                return;
            }

            // Replaces commentImages with the new pick, or with null when the intent is missing.
            commentImages = (intent!=null ? ImagePicker.getImages(intent) : null);
            if(commentImages!=null && commentImages.size()>0) {
                // The preview is a 35 dp square, which is 105 px at density 3.0 after rounding.
                final int previewSize = Math.round(35 * MyApplication.instance.density);
                // The Target is built once and reused for every later pick.
                if(loadtarget==null) {
                    loadtarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            userCommentPhotoBtn.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            userCommentPhotoBtn.setImageDrawable(null);
                            // A non-null tag marks that a photo is attached.
                            // userCommentSendBtnClickProc uploads the photo only while this tag
                            // and commentImages are both set.
                            userCommentPhotoBtn.setTag(true);
                        }
                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                }
                Picasso.get()
                        .load("file://"+commentImages.get(0).getPath()) //return path of returned image
                        .resize(previewSize, previewSize)
                        .centerInside()
                        .into(loadtarget);

            }
        }
    }


    void mytoast(String s) { mytoast(s, false); }
    /**
     * Shows a Snackbar anchored to placeSnackBar with a fixed background color and an "Action"
     * button that has no listener; it is LENGTH_LONG when longTime is true and LENGTH_SHORT
     * otherwise.
     */
    void mytoast(String s, boolean longTime) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.placeSnackBar), s, longTime ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT)
                .setAction("Action", null);
        snackbar.getView().setBackgroundColor(Color.parseColor("#5b4184"));
        snackbar.show();
    }

    //заглушка для Html.ImageGetter - рисует картинку после загрузки
    static class BitmapDrawablePlaceHolder extends BitmapDrawable {

        /**
         * Bitmap drawable set once its download finishes, and null until then.
         */
        protected Drawable drawable;

        @Override
        public void draw(final Canvas canvas) {
            // Draws nothing until a drawable is set and then draws only that drawable; its bounds
            // come from the callers of setDrawable.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        /**
         * The no-argument BitmapDrawable constructor starts without a bitmap, so the placeholder
         * has no size of its own.
         */
        public BitmapDrawablePlaceHolder() {

        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }

    /**
     * Positive button of the fastTaskRate dialog. It reads the ratingBar field at click time, so
     * it relies on fastTaskRate having assigned that field.
     */
    DialogInterface.OnClickListener ratingDialogOnPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d(TAG, "ratingDialogOnPositiveClick");
            //низкая оценка - открываю полное окно оценки
            if (ratingBar.getRating() < 4) {
                // Ratings under 4, such as 3.5, go to the full report screen with that rating
                // instead of being sent from here.
                callFullTaskRate(MyApplication.instance.problemId, ratingBar.getRating());
            } else {
                //добавляем оценку
                String serverUrl = MyApplication.instance.myServer() + "/ajax.php?action=publicControlTaskRating";
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("taskId", MyApplication.instance.problemId);
                // fast 1 and rating5 carry the quick rating, and ratingRef carries the stored user
                // name, which may be empty.
                jsonObject.addProperty("fast", 1);
                jsonObject.addProperty("rating5", ratingBar.getRating());
                jsonObject.addProperty("ratingRef", MyApplication.instance.prefs_default.getString("username", ""));
                // Device-local time in the yyyy-MM-dd HH:mm:ss pattern, formatted with the default
                // locale.
                jsonObject.addProperty("ratingDateTime", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).format(new Date()));
                Log.d(TAG, "ProblemActivity fastTaskRate запрос " + serverUrl + "&json=" + jsonObject);
                topProgressBar.setVisibility(View.VISIBLE);
                Ion.with(ProblemActivity.this)
                        .load(serverUrl)
                        .setTimeout(7000)
                        .setJsonObjectBody(jsonObject)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) { // do stuff with the result or error
                                topProgressBar.setVisibility(View.GONE);
                                // Result code 98 is set whatever the reply.
                                setResult(98);
                                Log.d(TAG, "ProblemActivity fastTaskRate done = " + result);
                                if (e == null && result != null && result.size() != 0) {
                                    if (result.has("error") && !result.get("error").getAsString().isEmpty()) {
                                        mytoast("Ошибка. " + result.get("error").getAsString(), true);
                                    } else {
                                        mytoast("Ваша оценка принята", true);
                                    }
                                } else {
                                    Log.e(TAG, "ProblemActivity publicControlTake Server error " + (e == null ? "null" : e.toString()));
                                    mytoast("Нет связи, проверьте интернет", true);
                                }
                            }
                        });

            }
        }
    };


}
