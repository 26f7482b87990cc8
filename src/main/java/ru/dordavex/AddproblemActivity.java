/*
 * Runs a multi-step wizard for filing a city problem report: the problem type, photos, map
 * location, description and author details, followed by a final page that shows the upload status.
 * Each step's answers live in the wizard model's page bundles. Pager changes, page-data callbacks
 * and the Next/Prev buttons move the user through the steps, and the pager adapter hides every
 * step after the first required one still unfinished. Reaching the final page, or choosing the
 * draft menu item, starts publishProc, which uploads new photos one at a time and then posts the
 * merged fields to the server. Progress and results go to the final page as local broadcasts.
 */
package ru.dordavex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;
import com.tech.freak.wizardpager.ui.ReviewFragment;
import com.tech.freak.wizardpager.ui.StepPagerStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.dordavex.addtaskPages.FinalFragment;

/**
 * Acts as host for the wizard library's page fragments, the review screen and model callbacks, so
 * those parts reach the model and pages through onGetModel and onGetPage.
 */
public class AddproblemActivity extends AppCompatActivity implements
        PageFragmentCallbacks,
        ReviewFragment.Callbacks,
        ModelCallbacks {

    String TAG = "djd";

    private ViewPager mPager;
    private MyPagerAdapter mPagerAdapter;

    /**
     * True after the user jumps back from the review screen to edit one page. Next then returns to
     * the last reachable page instead of advancing by one, and the button label changes.
     */
    private boolean mEditingAfterReview;

    /**
     * Pages are addressed by index throughout this class. Page 0 holds the problem type, 1 the
     * photo paths (keys photo0, photo1, …), 2 the location (lat, lng, address), 3 the description
     * and private text, and 4 the author's name, family name and email.
     */
    private AbstractWizardModel mWizardModel = new AddproblemWizardModel(this);

    /**
     * Set just before a programmatic page change from the review screen, so the next
     * onPageSelected only moves the strip and keeps mEditingAfterReview set.
     */
    private boolean mConsumePageSelectedEvent;

    private Button mNextButton;
    private Button mPrevButton;

    private List<Page> mCurrentPageSequence;
    private StepPagerStrip mStepPagerStrip;
    AppBarLayout appbar;
    ProgressBar topProgressBar;
    Toolbar toolbar;

    /**
     * Set once a non-draft publish succeeds. It blocks a second publish, keeps the Close button
     * enabled, hides the draft item and lets Back leave without asking.
     */
    boolean finished = false;
    /**
     * True when an existing order was passed in "theTask". It keeps that order's author fields
     * from being overwritten with the stored profile, and together with wasDraft it picks the
     * label for the last step.
     */
    boolean editable = false;
    boolean wasDraft = false;
    /**
     * Index into MyApplication.instance.typesFull, set from the page-0 choice in
     * onPageDataChanged. It is sent as orderType and selects the marker drawable.
     */
    int taskType = 0;
    /**
     * Type whose requirements were last accepted. It starts at -1 so that type 0 also triggers a
     * first request.
     */
    int lastRequirementsType = -1;
    /**
     * Server order id. It stays -1 until editing supplies one or an upload or save response
     * returns one, and it is then sent with every later photo and save request so they attach to
     * the same order.
     */
    public int orderId = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addproblem);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appbar = findViewById(R.id.app_bar);
        // The leading spaces push the title away from the back arrow. The same spacing is used for
        // every subtitle set in this class.
        getSupportActionBar().setTitle("    Добавление проблемы"); //отступ от стрелки назад задаётся пробелами в начале строки

        topProgressBar = findViewById(R.id.topProgressBar);

        // These two application-wide flags are cleared on every start so that no earlier flow's
        // state carries into this report.
        MyApplication.instance.problemControlFastRatingGood = false;
        MyApplication.instance.problemControlFast = false; // a fast public control may have set it

        //обрабатываем входящие данные
        Intent intent = getIntent();

        // Edit mode: the JSON of an existing order fills pages 1 to 4 before the pager exists. Its
        // "type" is copied into the intent, so the type branch further down can preselect the
        // theme when no saved state exists.
        if(intent.getStringExtra("theTask") != null) { //режим редактирования уже созданной задачи
            JsonObject theTask = new JsonParser().parse(intent.getStringExtra("theTask")).getAsJsonObject();
            Log.d(TAG, "AddproblemActivity: edit theTask="+theTask);

            orderId = theTask.get("id").getAsInt();
            intent.putExtra("type", theTask.get("type").getAsInt());

            Bundle b1 = new Bundle();
            // Only the first four photo URLs are loaded. An order with 6 photos yields photo0 to
            // photo3, and publishProc later sees them as already uploaded because they are URLs,
            // not local files.
            if (theTask.has("photos")) {
                for (int kk = 0; kk < Math.min(4, theTask.getAsJsonArray("photos").size()); kk++)
                    b1.putString("photo" + kk, theTask.getAsJsonArray("photos").get(kk).getAsJsonObject().get("url").getAsString());
            }
            mWizardModel.getCurrentPageSequence().get(1).resetData(b1);
            Bundle b2 = new Bundle();
            b2.putString("address", theTask.get("address").getAsString());
            // Coordinates are kept as strings built from floats, for example "54.93". The page-2
            // check below treats "", "0" and "0.0" as having no location.
            b2.putString("lat", ""+theTask.get("lat").getAsFloat());
            b2.putString("lng", ""+theTask.get("lng").getAsFloat());
            mWizardModel.getCurrentPageSequence().get(2).resetData(b2);
            Bundle b3 = new Bundle();
            b3.putString("description", theTask.get("description").getAsString());
            b3.putString("private", theTask.has("private") && !theTask.get("private").isJsonNull() ? theTask.get("private").getAsString() : "");
            mWizardModel.getCurrentPageSequence().get(3).resetData(b3);
            Bundle b4 = new Bundle();
            b4.putString("name", theTask.has("author") ? theTask.get("author").getAsString() : "");
            b4.putString("family", theTask.has("family") ? theTask.get("family").getAsString() : "");
            b4.putString("email", theTask.has("email") ? theTask.get("email").getAsString() : "");
            mWizardModel.getCurrentPageSequence().get(4).resetData(b4);

            editable = true;
            wasDraft = theTask.has("draft") && (theTask.get("draft").getAsInt() == 1);
            getSupportActionBar().setTitle("    Редактирование " + (wasDraft ? "черновика" : "заявки"));
        }
        else {
            // New report: the starting point is the last position stored in preferences, replaced
            // by an intent lat/lng when the intent's lat is nonzero. A latitude of exactly 0
            // counts as having no position, so page 2 is left empty and gets filled when it is
            // first shown.
            double defLat=MyApplication.instance.prefs_default.getFloat("lastLat", 0), defLng=MyApplication.instance.prefs_default.getFloat("lastLng", 0);
            if (intent.getDoubleExtra("lat", 0) != 0) {
                defLat = intent.getDoubleExtra("lat", 0);
                defLng = intent.getDoubleExtra("lng", 0);
            }
            if (defLat != 0) {
                Bundle b2 = new Bundle();
                b2.putString("lat", "" + defLat);
                b2.putString("lng", "" + defLng);
                mWizardModel.getCurrentPageSequence().get(2).resetData(b2);
            }
            // Optional intent extras for description and photo prefill pages 3 and 1. The single
            // photo becomes photo0.
            if (intent.getStringExtra("description") != null) {
                Bundle b3 = new Bundle();
                b3.putString("description", intent.getStringExtra("description"));
                mWizardModel.getCurrentPageSequence().get(3).resetData(b3);
            }

            if (intent.getStringExtra("photo") != null) {
                Bundle b1 = new Bundle();
                b1.putString("photo0", intent.getStringExtra("photo"));
                mWizardModel.getCurrentPageSequence().get(1).resetData(b1);
            }
        }

        //данные об авторе берём из настроек (an order being edited keeps its own, loaded above)
        Bundle b_auth = new Bundle();
        // The author page is seeded from the stored profile only for new reports. In edit mode the
        // values read from the order stay in place.
        b_auth.putString("name", MyApplication.instance.prefs_default.getString("first_name", ""));
        b_auth.putString("family", MyApplication.instance.prefs_default.getString("last_name", ""));
        b_auth.putString("email", MyApplication.instance.prefs_default.getString("email", ""));
        if (!editable) mWizardModel.getCurrentPageSequence().get(4).resetData(b_auth);

        // The adapter needs mCurrentPageSequence for its counts. Until onPageTreeChanged sets it,
        // getCount falls back to a single page.
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mStepPagerStrip = findViewById(R.id.strip);
        // Taps on the strip are clamped to the last page the adapter exposes. For example, with
        // count 3 a tap on step 5 goes to page 2, so the user cannot pass an unfinished required
        // page.
        mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {
                Log.d(TAG, "addprob setOnPageSelectedListener");
                position = Math.min(mPagerAdapter.getCount() - 1, position);
                if (mPager.getCurrentItem() != position) {
                    mPager.setCurrentItem(position);
                }
            }
        });

        mNextButton = findViewById(R.id.next_button);
        mPrevButton = findViewById(R.id.prev_button);

        mPrevButton.setTypeface(MyApplication.instance.rubiklight);
        mNextButton.setTypeface(MyApplication.instance.rubiklight);

        // The selectable background gives the pressed effect. Clearing the tint list on Lollipop
        // and later shows the drawable without a theme tint laid over it.
        mPrevButton.setBackgroundResource(R.drawable.addproblem_selectable_item_background);  // эффект нажатия на кнопках
        mNextButton.setBackgroundResource(R.drawable.addproblem_selectable_item_background);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPrevButton.setBackgroundTintList(null);
            mNextButton.setBackgroundTintList(null);
        }

        // Each page change updates the strip first. Except when an edit from the review screen is
        // being consumed, it also leaves review-edit mode and refreshes the bottom bar before the
        // page-specific work below.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mStepPagerStrip.setCurrentPage(position);

                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false;
                    return;
                }

                mEditingAfterReview = false;
                updateBottomBar();

                // Entering the location page: the first photo from page 1 that exists on disk and
                // carries EXIF GPS data supplies lat/lng. The scan stops looking once a pair is
                // found, and read errors are only logged.
                if (position == 2) { // поищем координаты в фото на предыдущей странице
                    ArrayList<ReviewItem> reviewItems = new ArrayList<>();
                    mWizardModel.getCurrentPageSequence().get(position - 1).getReviewItems(reviewItems);
                    double[] latLong = null;
                    for (ReviewItem theItem : reviewItems) {
                        if (latLong == null) {
                            try {
                                String theFileFullPath = theItem.getDisplayValue();
                                if (theFileFullPath != null && new File(theFileFullPath).exists()) {
                                    ExifInterface exif = new ExifInterface(theFileFullPath);
                                    latLong = exif.getLatLong();
                                }
                            }
                            catch (Exception e) {
                                Log.e(TAG, "Addprob setOnPageChangeListener: " + e);
                            }
                        }
                    }

                    // Existing coordinates win. Only an empty, "0" or "0.0" latitude is replaced,
                    // first by the photo's EXIF position and otherwise by the city-center values
                    // stored in preferences, with built-in fallbacks. Longitude is written
                    // together with latitude.
                    Bundle b2 = mWizardModel.getCurrentPageSequence().get(position).getData();
                    String old_lat = mWizardModel.getCurrentPageSequence().get(position).getData().getString("lat");
                    if (old_lat == null || old_lat.isEmpty() || old_lat.equals("0") || old_lat.equals("0.0")) {
                        b2.putString("lat", ""+(latLong != null ? latLong[0] : MyApplication.instance.prefs_default.getFloat("cityCenterLat", 54.938255F)));
                        b2.putString("lng", ""+(latLong != null ? latLong[1] : MyApplication.instance.prefs_default.getFloat("cityCenterLng", 43.288944F)));
                    }
                    // Page 2 is marked active and then written back. The broadcast tells the page
                    // fragments to refresh from their data.
                    b2.putBoolean("is_active", true);
                    mWizardModel.getCurrentPageSequence().get(position).resetData(b2);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("zatoPagerChanged"));
                }

                // Arriving at the final page stores the author fields from page 4 as the profile
                // for next time and starts a non-draft publish. The family name is stored only
                // when not empty, so an earlier stored value survives a blank entry.
                if (position == 5) {
                    Bundle b = mWizardModel.getCurrentPageSequence().get(position - 1).getData(); //сохраним авторизационные данные локально
                    MyApplication.instance.prefs_default.edit().putString("first_name", b.getString("name")).apply();
                    if (!b.getString("family").isEmpty()) MyApplication.instance.prefs_default.edit().putString("last_name", b.getString("family")).apply();//фамилию не обязательно пишут
                    MyApplication.instance.prefs_default.edit().putString("email", b.getString("email")).apply();
                    publish(false);
                }
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports an event whose name depends on the step being left: step 0, step 2, step
                // 3, or a shared name for all other steps.
                MyApplication.instance.YandexMetricaReportEvent(
                        (mPager.getCurrentItem() == 0 ? "Проблемы.Тема проблемы" :
                                (mPager.getCurrentItem() == 2 ? "Проблемы.Метка" :
                                        (mPager.getCurrentItem() == 3 ? "Проблемы.Текст" : "Проблемы.Публикация"))
                        ));

                // On the final page, whose index equals the page count, Next acts as Close and
                // finishes the activity.
                if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
                    supportFinishAfterTransition();
                }
                // After a review-screen edit, Next jumps to the last page the adapter currently
                // exposes instead of the next step.
                if (mEditingAfterReview) {
                    mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        // The model listener must be registered before onPageTreeChanged. That call loads
        // mCurrentPageSequence and the cut-off, which updateBottomBar and the adapter count rely
        // on.
        mWizardModel.registerListener(this);
        onPageTreeChanged();
        updateBottomBar();

        // The saved model is restored after the intent data above, so it replaces it; its page 0
        // gives the type again (onPageDataChanged), and the pager keeps its own page.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle("model"));
            orderId = savedInstanceState.getInt("orderId", orderId); // a draft saved already is the same order
            finished = savedInstanceState.getBoolean("finished"); // a published order is not published again
        }
        //показываем класс проблемы каким передали
        else if (intent.getIntExtra("type", -1)>=0) {
            // Page 0's single field is set to the full label of the given type, and the wizard
            // opens on the photo step. The type index must be within typesFull.
            String lblWithParent = MyApplication.instance.typesFull[intent.getIntExtra("type", 0)];
            Bundle bTheme = new Bundle();
            bTheme.putString("_","" + lblWithParent);
            mWizardModel.getCurrentPageSequence().get(0).resetData(bTheme);
            mPager.setCurrentItem(1);
        }

        //нужно авторизоваться или достаточно анонимно - если по городу разрешено оставлять проблемы анонимно
        if (MyApplication.instance.prefs_default.getInt("userId", 0) <= 0 && MyApplication.instance.prefs_default.getBoolean("orderRequireAuth", false)) {
            // When the city requires sign-in and no positive userId is stored, the activity shows
            // a message and closes at once, returning RESULT_OK.
            mytoast("Надо авторизоваться!");
            setResult(RESULT_OK);
            supportFinishAfterTransition();
        }
    }

    /**
     * Fetches the extra field requirements for taskType and stores them application-wide. Pages
     * learn of the new requirements through the "zatoPagerChanged" broadcast. A repeated call for
     * an already loaded type does nothing.
     */
    void loadRequirements() {
        if (taskType == lastRequirementsType) return;
        //возьмём дополнительные требования к выбранному типу задачи

        final int requestedType = taskType;
        String url= MyApplication.instance.myServer()+"/mob_ajax.php?getRequirement4type="+ taskType;
        Log.d(TAG, "loadRequirements запрос "+url);
        Ion.with(getApplicationContext())
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d(TAG, "loadRequirements got "+result+" "+e);
                        // An answer is dropped if the user picked another type after this request
                        // started, since that type's own request will answer. For example, a
                        // request for type 3 that returns after a switch to type 5 changes
                        // nothing.
                        if (requestedType != taskType) return; // the type changed since: its own request answers
                        lastRequirementsType = taskType;
                        // A failed or empty answer is stored as an empty object, and the type
                        // still counts as loaded, so the same type is not requested again.
                        MyApplication.instance.requirements = (result != null && result.isJsonObject() ? result : new JsonObject());
                        // попросим страницы перерисоваться с новыми требованиями
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("zatoPagerChanged"));
                    }
                });
    }

    /**
     * Entry point for both publishing and saving a draft. The pager's alpha doubles as a busy
     * flag: it is set to 0.5 here and restored to 1 on completion or error, so a second call
     * during a transfer only shows a message.
     */
    void publish(boolean asDraft) {

        if (mPager.getAlpha()<0.9F) {
            mytoast("Передача в процессе...");
            return;
        }

        // An order already published is not sent again. The final page is told so instead.
        if (finished) {
            LocalBroadcastManager.getInstance(AddproblemActivity.this).sendBroadcast(new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))).putExtra("title", "Уже опубликовано").putExtra("subtitle", "Вы можете вернуться в основной раздел"));
            return;
        }

        mPrevButton.setEnabled(false);
        mNextButton.setEnabled(false);
        mPager.setAlpha(0.5f);

        // The broadcast action ends with the city id from preferences, falling back to the
        // resource value, so only the final page registered for this city receives the status.
        LocalBroadcastManager.getInstance(AddproblemActivity.this).sendBroadcast(new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))).putExtra("title", "Публикуем...").putExtra("subtitle", "Передаём заявку на сервер"));
        publishProc(0, asDraft);

    }

    /**
     * Runs one step of the upload chain for photo index pictureToSend. A local file is resized and
     * uploaded, a server URL is skipped, and the first missing index ends the chain by posting the
     * text fields. Each step calls the next index from its callback, so photos go one at a time in
     * index order.
     */
    void publishProc(final int pictureToSend, final boolean asDraft) {

        Bundle b = new Bundle();
        // All page bundles are merged into one on every step. Because an upload callback writes
        // its URL back into page 1, the next step reads current paths. If two pages used the same
        // key, the later page's value would win.
        for (Page page : mWizardModel.getCurrentPageSequence()) {
            b.putAll(page.getData());
        }
        Log.d(TAG, "publishProc["+pictureToSend+"]: "+b);
        String fileName = b.getString("photo"+pictureToSend);

        // A missing, empty or at most five-character value at this index counts as the end of the
        // photos. For example, with photo0 set to a local file, photo1 set to "/upload/a.jpg" and
        // no photo2, the chain uploads photo0, skips photo1, and posts the fields at index 2.
        if (fileName == null || fileName.isEmpty() || fileName.length()<=5) { //в wizard собраны все страницы и поля от них
            //фото отправлены, перешли к отправке основных данных
            JsonObject json = new JsonObject();
            // orderId is -1 for a new order unless a photo upload already returned one. In that
            // case the save updates the order the photos were attached to.
            json.addProperty("orderId", orderId);
            json.addProperty("orderType", taskType);
            json.addProperty("platform", "android");
            if (asDraft) json.addProperty("draft", 1); //черновик
            json.addProperty("orderDescription", b.getString("description"));
            json.addProperty("orderPrivate", b.getString("private"));
            json.addProperty("orderAuthor", b.getString("name"));
            json.addProperty("orderFamily", b.getString("family"));
            json.addProperty("orderEmail", b.getString("email"));
            json.addProperty("orderAddress", b.getString("address"));
            json.addProperty("lat", b.getString("lat"));
            json.addProperty("lng", b.getString("lng"));

            String url= MyApplication.instance.myServer()+"/ajax.php?action=save";

            topProgressBar.setVisibility(View.VISIBLE);
            LocalBroadcastManager.getInstance(AddproblemActivity.this).sendBroadcast(new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))).putExtra("title", "Публикуем...").putExtra("subtitle", "Передаём описание на сервер"));

            Ion.with(getApplicationContext())
                    .load(url)
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.d(TAG, "publish(final) ion done, " + result + " " + e);
                            topProgressBar.setVisibility(View.GONE);

                            // Failure is any exception, an empty or missing body, or a non-empty
                            // "error" field. publishError re-enables navigation so the user can
                            // retry.
                            if (e != null || result == null || result.size()==0 || (result.has("error") && !result.get("error").getAsString().isEmpty())) {
                                publishError("" + (result != null ? result.get("error") : null) + " " + (e != null ? "" + e : ""));
                                return;
                            }
                            boolean hasOrderId = true;
                            // A missing or non-numeric orderId leaves hasOrderId false, and the
                            // result is then treated as an error.
                            try {orderId = result.get("orderId").getAsInt();}catch(Exception e1) {hasOrderId = false;Log.e(TAG, "publish json decode: "+e1);}
                            if (orderId > 0 && hasOrderId) {
                                // The order id is passed back to the calling activity as the
                                // result code.
                                setResult(orderId); //возвращаем номер заявки вызвавшей активности
                                // A saved draft keeps finished false, so the user can go on
                                // editing and publish later. Only a real publish sets finished and
                                // blocks further sends.
                                if (asDraft) {
                                    LocalBroadcastManager.getInstance(AddproblemActivity.this).sendBroadcast(new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))).putExtra("title", "Черновик сохранён").putExtra("subtitle", ""));
                                    AddproblemActivity.this.blinkSubtitle("черновик сохранён");
                                }
                                else {
                                    LocalBroadcastManager.getInstance(AddproblemActivity.this).sendBroadcast(new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))).putExtra("title", "Опубликовано!").putExtra("subtitle", "Спасибо за участие в благоустройстве города"));
                                    AddproblemActivity.this.finished = true;
                                }
                            }
                            else {
                                publishError("No orderId ("+result.get("orderId")+")");
                            }
                            // These restore the controls that publish() disabled. Without them the
                            // wizard would stay locked after a successful draft save.
                            mPrevButton.setEnabled(true);
                            mNextButton.setEnabled(true);
                            mPager.setAlpha(1f);
                            updateBottomBar();
                        }
                    });
        }
        else {
            //отправим по частям
            if (fileName.startsWith("/upload/") || fileName.startsWith("upload/") || fileName.startsWith("http")) { //это не новый файл, а фото из черновика - ничего не будем делать
                // Photos loaded from an existing order are already stored on the server, so this
                // step moves straight to the next index without uploading.
                Log.d(TAG, "publishProc[" + pictureToSend + "] это редактируем черновик, значит, не перезаливаем");
                publishProc(pictureToSend + 1, asDraft); // переходим к следующему
            }
            else {
                topProgressBar.setVisibility(View.VISIBLE);
                topProgressBar.setIndeterminate(true);
                LocalBroadcastManager.getInstance(AddproblemActivity.this).sendBroadcast(new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))).putExtra("title", "Публикуем...").putExtra("subtitle", "Сжимаем фото "+(pictureToSend + 1)+" "));

                // The resize runs before the upload request is built. The indeterminate bar covers
                // that time, and the bar then switches to determinate for upload progress.
                final String file_for_publish = MyApplication.instance.resizePhoto(fileName);

                topProgressBar.setIndeterminate(false);
                String url = MyApplication.instance.myServer() + "/uploadfile/index.php";

                LocalBroadcastManager.getInstance(AddproblemActivity.this).sendBroadcast(new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))).putExtra("title", "Публикуем...").putExtra("subtitle", "Передаём фото "+(pictureToSend + 1)+" на сервер").putExtra("filename", file_for_publish));

                // The upload sends the current orderId. The server's reply carries the order id
                // that later photos and the final save use.
                Ion.with(getApplicationContext())
                        .load("POST", url)
                        .uploadProgressBar(topProgressBar)
                        .setMultipartParameter("orderId", "" + orderId)
                        .setMultipartFile("files", "image/jpeg", new File(file_for_publish))
                        .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.d(TAG, "publish(" + pictureToSend + ") ion done, " + result + " " + e);
                            topProgressBar.setVisibility(View.GONE);
                            topProgressBar.setIndeterminate(true);

                            // Only temporary files from the resize are deleted. The user's
                            // original photo stays on disk whether the upload succeeded or not.
                            if (file_for_publish.contains("resized_")) { //это временный результат resize
                                new File(file_for_publish).delete(); //стираем его из хранилища
                            }

                            // Transport errors and empty answers stop the chain here. Errors
                            // inside the JSON are read below.
                            if (e != null || result==null || result.size()==0) {
                                publishError("" + (e != null ? "" + e : ""));
                                return;
                            }

                            String theError = "";
                            if (result.has("error") && result.get("error")!=null)
                                theError = result.get("error").getAsString();
                            try {
                                // The per-file entry may override the top-level error. A response
                                // without this structure is only logged, and the error text found
                                // so far decides the outcome.
                                orderId = result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("orderId").getAsInt();
                                if (result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("error")!=null)
                                    theError = result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("error").getAsString();
                            }catch (Exception e1) {Log.e(TAG, "publish json decode: "+e1);}
                            if (!theError.isEmpty())
                                publishError("Невозможно: " + theError);
                            else {
                                // A successful upload that yields no positive order id is reported
                                // as additions being disabled, and the chain stops.
                                if (orderId <= 0)
                                    publishError("Добавление задач временно отключено");
                                else {
                                    //запомним адрес загруженного фото, чтобы не перезаливать его повторно
                                    String theOwnPhotoURL = "";
                                    try {
                                        theOwnPhotoURL = result.getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString();
                                    } catch (Exception e2) {
                                    }
                                    // The stored path is replaced by the server URL, so a retry
                                    // after a later failure skips this photo.
                                    if (!theOwnPhotoURL.isEmpty()) {
                                        Bundle data = mWizardModel.getCurrentPageSequence().get(1).getData();
                                        data.putString("photo" + pictureToSend, theOwnPhotoURL);
                                        mWizardModel.getCurrentPageSequence().get(1).resetData(data);
                                    }

                                    publishProc(pictureToSend + 1, asDraft); // переходим к следующему
                                }
                            }
                        }
                    });
            }
        }
    }


    /**
     * Ends a failed transfer. It re-enables Prev and the pager, and updateBottomBar resets Next
     * for the current page. The final page gets a specific message when the error text names a
     * missing file, and otherwise a generic one that includes the error.
     */
    void publishError(String theError) {
        Log.e(TAG, "publish Server error "+theError);
        mPrevButton.setEnabled(true); // the transfer is over: back, then publish again
        mPager.setAlpha(1f);
        updateBottomBar();
        if (theError != null && theError.contains("FileNotFoundException")) {
            LocalBroadcastManager.getInstance(AddproblemActivity.this).sendBroadcast(new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))).putExtra("title", "Не удалось").putExtra("subtitle", "Файл не найден"));
            return;
        }
        LocalBroadcastManager.getInstance(AddproblemActivity.this).sendBroadcast(new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))).putExtra("title", "Не удалось").putExtra("subtitle", "Возможно, сбой связи, попробуйте снова. Листинг ошибки: "+theError));
    }

    /**
     * Toggled while the subtitle blinks, so onPrepareOptionsMenu hides and shows the save icon in
     * turn.
     */
    boolean hiddenBlinkingDiskette = false;
    /**
     * Shows txt as the subtitle, then every 250 ms adds a dot and re-shows it until the text holds
     * four dots or reaches 30 characters. At that point the type label returns and the save icon
     * is shown again. For example, "draft saved" goes through 0 to 4 dots, toggling the icon four
     * times over about 1.25 s.
     */
    void blinkSubtitle(final String txt) {
        getSupportActionBar().setSubtitle("    " + txt);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AddproblemActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // split with limit -1 keeps trailing empty parts, so the part count is
                            // the dot count plus one. Fewer than 5 parts means fewer than 4 dots.
                            if (txt.split("\\.", -1).length < 5 && txt.length() < 30) {
                                AddproblemActivity.this.blinkSubtitle(txt + ".");
                                hiddenBlinkingDiskette = !hiddenBlinkingDiskette;//пока "моргает", дискетку то показываем, то прячем
                                invalidateOptionsMenu(); // перерисуем меню с дискеткой
                            } else {
                                getSupportActionBar().setSubtitle("    " + MyApplication.instance.typesFull[taskType]);
                                hiddenBlinkingDiskette = false;
                                invalidateOptionsMenu(); // перерисуем меню с дискеткой
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }, 250);
    }

    @Override
    public void onPageTreeChanged() {
        // The cut-off is computed before the strip and adapter refresh, so the new count already
        // hides pages past the first unfinished required one.
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        recalculateCutOffPage();
        // The extra step is the final page that FinalFragment shows after all wizard pages.
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // + 1 = финальный шаг
        mPagerAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    private void updateBottomBar() {
        int position = mPager.getCurrentItem();
        if (position <= 0)
            mPrevButton.setVisibility(View.INVISIBLE);
        else
            mPrevButton.setVisibility(View.VISIBLE);

        // Next is disabled on the first required page that is still incomplete, the cut-off page.
        mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());

        // On the final page Next reads as Close. It is enabled only after a publish succeeded, and
        // until then Prev stays visible so the user can go back and retry.
        if (position == mCurrentPageSequence.size()) {
            mNextButton.setText("Закрыть");
            if (finished) { // "Закрыть" всегда активно
                mNextButton.setEnabled(true);
                mPrevButton.setVisibility(View.INVISIBLE);
            }
            else {
                mNextButton.setEnabled(false);
                mPrevButton.setVisibility(View.VISIBLE);
            }
        } else if (position==mCurrentPageSequence.size() - 1) {
            // The last wizard step shows a save label when editing a published order and a publish
            // label for new orders and drafts.
            if (editable && !wasDraft)
                mNextButton.setText("Сохранить");
            else
                mNextButton.setText("Опубликовать");
        } else {
            mNextButton.setText(mEditingAfterReview ? "Обновить" : "Далее");
        }
        // This refreshes the draft menu item, whose visibility depends on the current page.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWizardModel.unregisterListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model, order id and finished flag are saved so that a restored activity updates the
        // same order and does not publish twice.
        outState.putBundle("model", mWizardModel.save());
        outState.putInt("orderId", orderId);
        outState.putBoolean("finished", finished);
    }

    @Override
    public AbstractWizardModel onGetModel() {
        return mWizardModel;
    }

    @Override
    public void onEditScreenAfterReview(String pageKey) {
        // Searches from the last page backward for the page with this key. The pager change sets
        // the consume flag, so onPageSelected keeps review-edit mode set. An unknown key changes
        // nothing.
        for (int i = mCurrentPageSequence.size() - 1; i >= 0; i--) {
            if (mCurrentPageSequence.get(i).getKey().equals(pageKey)) {
                mConsumePageSelectedEvent = true;
                mEditingAfterReview = true;
                mPager.setCurrentItem(i);
                updateBottomBar();
                break;
            }
        }
    }

    @Override
    public void onPageDataChanged(Page page) {
        //на первой странице выбирается тема задачи - по ней ставим значок и подзаголовок
        Log.d(TAG, "AddproblemActivity: onPageDataChanged mPager.getCurrentItem()="+mPager.getCurrentItem());
        // The type is read only while page 0 is showing. Its first review item's display value is
        // matched against typesFull, and the first equal label sets taskType.
        if (mPager.getCurrentItem()==0) {
            ArrayList<ReviewItem> reviewItems = new ArrayList<>();
            mWizardModel.getCurrentPageSequence().get(mPager.getCurrentItem()).getReviewItems(reviewItems);//первое поле ("тема проблемы")
            Iterator<ReviewItem> iterator = reviewItems.iterator();
            if (iterator.hasNext()) {
                ReviewItem item = iterator.next();
                for (int i = 0; i < MyApplication.instance.typesFull.length; i++)
                    if (MyApplication.instance.typesFull[i].equals(item.getDisplayValue())) {
                        String imageIDName;
                        taskType = i;
                        // The logo comes from a drawable named after the type index. If no such
                        // drawable exists, the type-0 marker is used.
                        imageIDName = "marker_sign_"+taskType+"_2018";
                        int resID = getResources().getIdentifier(imageIDName , "drawable", getPackageName());
                        if (resID<=0) {
                            imageIDName = "marker_sign_0_2018";
                            resID = getResources().getIdentifier(imageIDName , "drawable", getPackageName());
                        }
                        getSupportActionBar().setLogo(AppCompatDrawableManager.get().getDrawable(getApplicationContext(), resID));
                        getSupportActionBar().setSubtitle("    "+MyApplication.instance.typesFull[taskType]);
                        break;
                    }
            }

            //загрузим дополнительные требования с сервера
            loadRequirements();

        }
        // Only changes to required pages can move the cut-off. The adapter is refreshed only when
        // recalculateCutOffPage reports a change.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                try {
                    mPagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "AddproblemActivity: onPageDataChanged " + e);
                }
                updateBottomBar();
            }
        }
    }

    @Override
    public Page onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    /**
     * Finds the first required page that is incomplete and stores it as the adapter's cut-off.
     * When all are done it stores page count + 1, so the final page becomes reachable. It returns
     * true only when the value changed, which lets callers skip needless refreshes.
     */
    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cut_off_page = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cut_off_page = i;
                break;
            }
        }

        if (mPagerAdapter.getCutOffPage() != cut_off_page) {
            mPagerAdapter.setCutOffPage(cut_off_page);
            return true;
        }
        return false;
    }

    /**
     * Creates one fragment per wizard page plus FinalFragment for the step after them. Its count
     * stops at the cut-off page, so pages after an unfinished required page do not exist in the
     * pager.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The fragment currently shown. It is kept across notifyDataSetChanged so the page being
         * edited is not rebuilt.
         */
        private Fragment mPrimaryItem;

        /**
         * The number of the last page that is accessible to the user (first page not completed).
         */
        private int mCutOffPage;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Any index past the wizard pages is the final step.
            if (i >= mCurrentPageSequence.size()) {
                return new FinalFragment();
            }

            return mCurrentPageSequence.get(i).createFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            if (object == mPrimaryItem) {
                // Re-use the current fragment (its position never changes)
                return POSITION_UNCHANGED;
            }

            // Every fragment other than the shown one is reported as gone, so a data change
            // rebuilds the neighbours with fresh page state.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mPrimaryItem = (Fragment) object;
        }

        @Override
        public int getCount() {
            // The count is the cut-off + 1, capped at the page count + 1. With 5 pages and page 2
            // unfinished it is 3, so pages 0 to 2 are reachable. With every page complete the
            // cut-off is 6 and the count is 6, which includes the final page.
            return Math.min(mCutOffPage + 1, mCurrentPageSequence == null ? 1 : mCurrentPageSequence.size() + 1);
        }

        public void setCutOffPage(int cutOffPage) {
            // A negative cut-off means no limit. The cap in getCount then applies.
            if (cutOffPage < 0) {
                cutOffPage = Integer.MAX_VALUE;
            }
            mCutOffPage = cutOffPage;
        }

        public int getCutOffPage() {
            return mCutOffPage;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_task, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The draft save icon is hidden after publishing, on the type page, and during the off
        // phases of the blink.
        menu.findItem(R.id.action_save).setVisible(!finished && mPager.getCurrentItem() > 0 && !hiddenBlinkingDiskette);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_save) {
            // Asks for confirmation before saving a draft. Yes runs the same publish chain with
            // asDraft set, and No does nothing.
            new AlertDialog.Builder(this)
                    .setTitle("Сохранить черновик?")
                    .setMessage("Вы сможете отредактировать и опубликовать его позже")
                    .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                publish(true); // передать черновиком
                            }
                        }
                    )
                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {}})
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back leaves at once when there is nothing to lose, after publishing or on the first
        // step. Otherwise it asks before discarding the report.
        if (finished || mPager.getCurrentItem() == 0) {
            supportFinishAfterTransition();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("Отменить добавление проблемы?")
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                supportFinishAfterTransition();
                            }
                        }
                )
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}})
                .show();
    }


    /**
     * Shows a short snackbar. The two-argument form chooses the long duration when longer is true.
     */
    void mytoast(String what) {
        mytoast(what, false);
    }
    void mytoast(String what, boolean longer) {
        // The snackbar is anchored to the placeSnackBar view and given a fixed background color.
        // Its action has no listener, so tapping it only dismisses the bar.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.placeSnackBar), what, longer ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT)
                .setAction("Action", null);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#5b4184"));
        snackbar.show();
    }


}
