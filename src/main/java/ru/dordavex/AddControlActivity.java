/*
 * Runs a step-by-step wizard that collects a public-control report (ratings, photos, a location, a
 * reference, and a date and time) and posts it to the server. onCreate seeds pages 2 and 3 of
 * AddControlWizardModel. It then either restores saved state or loads an existing report for
 * editing, and builds a ViewPager whose adapter shows the model's pages plus one final step.
 * Selecting position 4 calls publish, which drives publishProc over photo0, photo1 and so on,
 * uploading local files one at a time before posting the assembled queryJSON. Progress and results
 * go out as local broadcasts whose action ends with the city id, and publishError rewinds the
 * pager after a pause.
 */
package ru.dordavex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.dordavex.addControlPages.CredentialsFragment;
import ru.dordavex.addtaskPages.FinalFragment;

public class AddControlActivity extends AppCompatActivity implements PageFragmentCallbacks,
        ReviewFragment.Callbacks,
        ModelCallbacks {

    /**
     * Tag used by every log call in this class.
     */
    String TAG = "djd";
    
    private ViewPager mPager;
    private MyPagerAdapter mPagerAdapter;

    /**
     * Set when the user returns from the review screen to edit one page. While set, Next jumps to
     * the last reachable page and is labelled as an update. Any page change that is not consumed
     * clears it.
     */
    private boolean mEditingAfterReview;

    /**
     * Built in the field initializer with this activity. onCreate, loadToEdit and the publish
     * steps index the current sequence at 0 to 3, so the model must give at least four pages.
     */
    public AbstractWizardModel mWizardModel = new AddControlWizardModel(this);

    /**
     * One-shot flag set by onEditScreenAfterReview. It makes the page change caused by its own
     * setCurrentItem skip clearing mEditingAfterReview and skip publish.
     */
    private boolean mConsumePageSelectedEvent;

    private Button mNextButton;
    private Button mPrevButton;

    private List<Page> mCurrentPageSequence;
    private StepPagerStrip mStepPagerStrip;
    Toolbar toolbar;
    AppBarLayout appbar;

    /**
     * True once the final POST succeeds and kept across recreation in onSaveInstanceState. publish
     * then only rebroadcasts an "already sent" message, the final step enables Close, and Back
     * finishes without asking.
     */
    boolean published = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcontrol);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appbar= findViewById(R.id.app_bar);
        getSupportActionBar().setTitle("    Народный контроль: Отчёт");

        topProgressBar= findViewById(R.id.topProgressBar);

        // Missing extras give 0. A taskId of 0 makes the upload and the final request fall back to
        // MyApplication.instance.problemId.
        taskId = getIntent().getIntExtra("taskId", 0);
        controlId = getIntent().getIntExtra("controlId", 0);
        fastRating = getIntent().getFloatExtra("fastRating", 0);
        // Fast mode is any positive fastRating, stored application-wide. loadToEdit reads this
        // flag both for the query and for hiding questions.
        MyApplication.instance.problemControlFast = fastRating > 0;
        MyApplication.instance.requirements = new JsonObject(); // a problem type's rules (AddproblemActivity) are not a report's
        // The last saved location is the default, read as floats from preferences and widened to
        // double.
        double myLat=MyApplication.instance.prefs_default.getFloat("lastLat", 0),
                myLng=MyApplication.instance.prefs_default.getFloat("lastLng", 0);
        // The intent's coordinates replace the saved ones only when its latitude is nonzero, and
        // lng is taken with it even if it is 0; for example lat 55.7 and lng 0 give the pair 55.7,
        // 0.
        if(getIntent().getDoubleExtra("lat", 0) != 0) {
            myLat = getIntent().getDoubleExtra("lat", 0);
            myLng = getIntent().getDoubleExtra("lng", 0);
        }
        // A zero latitude counts as no location, so page 2 is left unseeded. Values are stored as
        // strings, e.g. "55.7", because the pages keep their data as strings.
        if(myLat != 0){
            Bundle data = new Bundle();
            data.putString("lat", ""+myLat);
            data.putString("lng", ""+myLng);
            mWizardModel.getCurrentPageSequence().get(2).resetData(data);
        }

        // Page 3 gets the user's first name as ref, plus today's date and time formatted with
        // CredentialsFragment's formats. publishProc later joins these as "date time", which is
        // the form loadToEdit splits.
        Bundle data = new Bundle();
        data.putString("ref", MyApplication.instance.prefs_default.getString("first_name", ""));
        data.putString("date", CredentialsFragment.parseFromDate.format(new Date()));
        data.putString("time", CredentialsFragment.parseFromTime.format(new Date()));
        mWizardModel.getCurrentPageSequence().get(3).resetData(data);

        if (savedInstanceState != null) {
            // The saved model is restored after the seeding above, so the restored pages replace
            // the seeded location, ref, date and time.
            mWizardModel.load(savedInstanceState.getBundle("modelPC"));
            published = savedInstanceState.getBoolean("published"); // a report sent is not sent again
        }

        // The activity hears page-tree and page-data changes from here on; onDestroy unregisters
        // it.
        mWizardModel.registerListener(this);

        mPager = findViewById(R.id.pager);
        mStepPagerStrip = findViewById(R.id.strip);
        mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {
                // The strip can show more steps than the adapter exposes while later pages are cut
                // off, so the tap is clamped to the last reachable page; with a count of 3,
                // tapping step 5 selects position 2.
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

        mPrevButton.setBackgroundResource(R.drawable.addproblem_selectable_item_background);
        mNextButton.setBackgroundResource(R.drawable.addproblem_selectable_item_background);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPrevButton.setBackgroundTintList(null);
            mNextButton.setBackgroundTintList(null);
        }

        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "AddControlActivity: setOnPageChangeListener => position="+position);
                // The strip follows the pager even when the event is consumed, so the indicator
                // never lags.
                mStepPagerStrip.setCurrentPage(position);

                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false;
                    return;
                }

                // Moving between pages by hand ends edit-after-review mode.
                mEditingAfterReview = false;
                updateBottomBar();
                // Only selecting position 4 starts publishing; it is reached by Next or by a strip
                // tap, and publish itself ignores repeats while a send is running.
                if(position!=2  &&  position == 4) {
                     publish();
                }
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the final step, whose index equals the sequence size, the button closes with
                // result 1. updateBottomBar enables it there only after publishing.
                if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
                        setResult(1);
                        supportFinishAfterTransition();
                }

                // In edit-after-review mode Next returns straight to the last reachable page
                // instead of stepping one forward.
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
                // At position 0 Prev is invisible, and ViewPager clamps a negative index to 0.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        // The pager is built with the seeded data first. loadToEdit builds it again when its
        // response arrives, so the new fragments show the loaded values. A recreated activity
        // keeps its restored pages and loads nothing.
        createPager();

        // An existing report is fetched only on a fresh start in edit mode, so a recreated
        // activity keeps its restored pages.
        if(getIntent().getBooleanExtra("edit", false) && savedInstanceState == null)
            loadToEdit();
    }

    /**
     * Replaces the adapter, so every fragment is created again from the model's current data. The
     * new adapter starts with a cut-off of 0, and onPageTreeChanged must run after it is set so
     * that recalculateCutOffPage gives it the real limit and count.
     */
    void createPager(){
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setVisibility(View.VISIBLE);
        onPageTreeChanged();
        updateBottomBar();
    }

    /**
     * A photo value that does not start with "http" is treated as a server-relative path and gets
     * the server base prepended; "/files/a.jpg" becomes myServer() + "/files/a.jpg". publishProc
     * sends such URLs as they are, without uploading.
     */
    String sanitizePhotoUrl(String url){
        return url.startsWith("http") ? url : MyApplication.instance.myServer() + url;
    }

    /**
     * Posts controlId, taskId and the fast flag, then copies the response's "json" object into
     * pages 0 to 3. The pager is rebuilt whether or not the request succeeds.
     */
    void loadToEdit(){
        JsonObject query = new JsonObject();
        query.addProperty("controlId", controlId);
        query.addProperty("taskId", taskId);
        query.addProperty("fast", MyApplication.instance.problemControlFast);

        String url = MyApplication.instance.myServer() + "/ajax.php?action=getPublicControl&edit=1";
        Log.d(TAG, "AddControlAct: loadToEdit запрос "+url+"&json="+query);
        topProgressBar.setVisibility(View.VISIBLE);
        Ion.with(getApplicationContext())
                .load(url)
                .setJsonObjectBody(query)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d(TAG, "AddControlAct: loadToEdit done, "+result+" "+e);
                        topProgressBar.setVisibility(View.GONE);
                        // A failed or empty response leaves the seeded data. A parse error is
                        // logged, and pages already reset before it keep their new data.
                        if(e==null && result!=null && result.size()!=0){
                            try{
                                JsonObject json=result.getAsJsonObject("json");
                                if(json==null || json.isJsonNull())  json=new JsonObject();

                                Bundle data=new Bundle();
                                // For each rating question id i, "rating"+i is copied when
                                // present. In fast mode hideOnFast is true for every question
                                // except 5 and 6; for example i=3 gives true and i=5 gives false.
                                for(Map.Entry<Integer, String> entry : AddControlWizardModel.publicControlRatingQuestions.entrySet()) {
                                    int i = entry.getKey();
                                    String key="rating"+i;
                                    if(json.has(key) && !json.get(key).isJsonNull())
                                        data.putString(key, json.get(key).getAsString());
                                    data.putBoolean("hideOnFast"+i, MyApplication.instance.problemControlFast && !(i==5 || i==6)); //Скрываем по умолчанию пункты
                                }
                                // In fast mode the rating passed in the intent overrides any
                                // loaded rating5 and is stored as a string such as "4.0".
                                if(MyApplication.instance.problemControlFast)
                                    data.putString("rating5", ""+fastRating);
                                mWizardModel.getCurrentPageSequence().get(0).resetData(data);

                                //Загруженные фото
                                data=new Bundle();
                                if(json.has("photo0"))
                                    data.putString("photo0", sanitizePhotoUrl(json.get("photo0").getAsString()));
                                if(json.has("photo1"))
                                    data.putString("photo1", sanitizePhotoUrl(json.get("photo1").getAsString()));
                                if(json.has("photo2"))
                                    data.putString("photo2", sanitizePhotoUrl(json.get("photo2").getAsString()));
                                if(json.has("photo3"))
                                    data.putString("photo3", sanitizePhotoUrl(json.get("photo3").getAsString()));
                                // Loaded photos are already on the server. With this flag false,
                                // publishProc sends their URLs as they are instead of uploading
                                // them.
                                data.putBoolean("PHOTO_NOT_UPLOADED", false);
                                mWizardModel.getCurrentPageSequence().get(1).resetData(data);

                                data=new Bundle();
                                if(json.has("ratingOpinion"))
                                    data.putString("description", json.get("ratingOpinion").getAsString());
                                // A location is used only when it is an array of at least two
                                // items, taken as lat then lng.
                                if(json.has("location") && json.get("location").isJsonArray() && json.getAsJsonArray("location").size()>1) {
                                    data.putString("lat", "" + json.getAsJsonArray("location").get(0).getAsString());
                                    data.putString("lng", "" + json.getAsJsonArray("location").get(1).getAsString());
                                }
                                mWizardModel.getCurrentPageSequence().get(2).resetData(data);

                                data=new Bundle();
                                if(json.has("ratingRef"))
                                    data.putString("ref", json.get("ratingRef").getAsString());
                                // The value is split at its first space into date and time. If
                                // there is no space, substring(0, -1) throws and the catch below
                                // leaves page 3 with its seeded values.
                                if(json.has("ratingDateTime")){
                                    String datetime=json.get("ratingDateTime").getAsString();
                                    String date=datetime.substring(0, datetime.indexOf(" "));
                                    String time=datetime.substring(datetime.indexOf(" ")+1);
                                    data.putString("date", date);
                                    data.putString("time", time);
                                }
                                mWizardModel.getCurrentPageSequence().get(3).resetData(data);
                            }catch(Exception e2){ Log.e(TAG, "AddControlAct: loadToEdit err: "+e2); }
                        }

                        createPager();
                    }
                });
    }

    /**
     * The request body, built across the recursive publishProc calls and started afresh only at
     * photo index 0.
     */
    JsonObject queryJSON;
    void publish(){
        // The pager is dimmed to 0.5 while a send runs and restored on success or error. A low
        // alpha marks a send in progress, so another selection of position 4 does nothing.
        if(mPager.getAlpha()<0.9f)  return;

        if(published){
            LocalBroadcastManager.getInstance(AddControlActivity.this).sendBroadcast(
                    new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id)))
                            .putExtra("title", "Уже передано")
                            .putExtra("subtitle", "Вы можете вернуться в основной раздел")
            );
            return;
        }

        // Navigation is locked during the send; the success path and publishError unlock it.
        mPrevButton.setEnabled(false);
        mNextButton.setEnabled(false);
        mPager.setAlpha(0.5f);

        // Status goes out as a local broadcast to receivers of "zatoAddproblemFinalCall" plus the
        // city id from preferences, defaulting to the resource value.
        LocalBroadcastManager.getInstance(AddControlActivity.this).sendBroadcast(
                new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id)))
                        .putExtra("title", "Передаем...")
                        .putExtra("subtitle", "Производится передача данных на сервер")
        );

        publishProc(0);
    }

    ProgressBar topProgressBar;
    /**
     * Each call handles one photo index after merging every page's data into one bundle, where a
     * later page's key overrides an earlier one. A present photo is uploaded or copied, then
     * index+1 follows, and the first missing index ends the photo phase and posts the report. With
     * photo0 and photo1 set, there are three calls and then the final POST; photos after a missing
     * index are never read.
     */
    void publishProc(final int photoIdx){
        if (photoIdx <= 0)
            queryJSON = new JsonObject();

        Bundle dataAll=new Bundle();
        for(Page p : mWizardModel.getCurrentPageSequence())
            dataAll.putAll(p.getData());

        Log.d(TAG, "publishProc("+photoIdx+"): dataAll="+dataAll);

        final String photo;
        // A value of 5 characters or fewer counts as no photo.
        if(((photo=dataAll.getString("photo"+photoIdx))!=null && !photo.isEmpty() && photo.length()>5)){
            // Only local files on a page flagged PHOTO_NOT_UPLOADED are uploaded; anything else
            // goes into the body unchanged.
            if(dataAll.getBoolean("PHOTO_NOT_UPLOADED") && !photo.startsWith("http")) { //не загруженные фото
                topProgressBar.setVisibility(View.VISIBLE);
                topProgressBar.setIndeterminate(true);
                LocalBroadcastManager.getInstance(AddControlActivity.this).sendBroadcast(
                        new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id)))
                                .putExtra("title", "Отправляем...")
                                .putExtra("subtitle", "Сжимаем фото " + (photoIdx+1)+" ")
                );

                // resizePhoto returns the path to send. A name containing "resized_" marks a
                // temporary copy that the callback deletes.
                final String fn=MyApplication.instance.resizePhoto(photo);

                topProgressBar.setIndeterminate(false);
                String url = MyApplication.instance.myServer() + "/uploadfile/index.php";
                Log.d(TAG, "publish запрос "+url);
                LocalBroadcastManager.getInstance(AddControlActivity.this).sendBroadcast(
                        new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id)))
                                .putExtra("title", "Отправляем...")
                                .putExtra("subtitle", "Передаём фото "+(photoIdx+1)+" на сервер")
                                .putExtra("filename",fn)
                );
                // Multipart upload to the comments subdirectory. orderId is taskId, or problemId
                // when taskId is 0, and the upload progress drives topProgressBar.
                Ion.with(getApplicationContext())
                        .load("POST",url)
                        .uploadProgressBar(topProgressBar)
                        .setMultipartParameter("orderId", ""+(taskId > 0 ? taskId : MyApplication.instance.problemId))
                        .setMultipartParameter("renameShort","1")
                        .setMultipartParameter("subdir","comments")
                        .setMultipartFile("files", "image/jpeg", new File(fn))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                Log.d(TAG, "publish("+photoIdx+") ion done, "+result+", "+e);
                                topProgressBar.setVisibility(View.GONE);
                                topProgressBar.setIndeterminate(true);
                                // The temporary resized copy is removed whatever the outcome.
                                if(fn.contains("resized_"))  new File(fn).delete();

                                String err="";
                                // An error comes from the top-level "error" or from
                                // files[0].error, and the latter wins when both exist. A missing
                                // or malformed files array throws and becomes the fixed "Ошибка
                                // 723" error.
                                if(e==null && result!=null && result.size()!=0){
                                    if(result.get("error") != null) err=result.get("error").getAsString();
                                    try {   if(result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("error") != null)
                                                err=result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("error").getAsString();
                                    } catch(Exception e2){
                                            Log.e(TAG, "publish json decode: " + e2);
                                            err="Ошибка 723";
                                    }

                                    // Any error stops the chain. On success, files[0].url is
                                    // stored as photoN and the next index follows.
                                    if(!err.isEmpty())  publishError("Невозможно: "+err);
                                    else{
                                        queryJSON.addProperty("photo"+photoIdx, result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString());
                                        publishProc(photoIdx+1);
                                    }
                                }
                                else
                                    publishError(e!=null ? e.toString() : err);
                            }
                        });
            }
            else{
                queryJSON.addProperty("photo"+photoIdx, photo);
                publishProc(photoIdx+1);
            }
        }
        else{
            // A missing rating gives 0 and an unparsable one gives -1; only positive values enter
            // the body.
            for(Map.Entry<Integer, String> entry : AddControlWizardModel.publicControlRatingQuestions.entrySet()){
                int i=entry.getKey();
                String key="rating"+i;
                float val=0;
                try{ val = dataAll.getString(key)!=null ? Float.parseFloat(dataAll.getString(key)) : 0; } catch(Exception e) { Log.e(TAG, "pollsFrag: "+e); val=-1; }
                if(val > 0)
                    queryJSON.addProperty(key, val);
            }
            queryJSON.addProperty("ratingRef", dataAll.getString("ref"));
            queryJSON.addProperty("ratingOpinion", dataAll.getString("description"));
            // Date and time are joined by one space, the form loadToEdit splits; a missing part
            // becomes the text "null".
            queryJSON.addProperty("ratingDateTime", dataAll.getString("date")+" "+dataAll.getString("time"));
            queryJSON.addProperty("taskId", taskId > 0 ? taskId : MyApplication.instance.problemId);
            queryJSON.addProperty("controlId", controlId);
            // This flag comes from fastRating, the same value onCreate used to set
            // problemControlFast.
            queryJSON.addProperty("fast", fastRating > 0);
            // Missing coordinates become 0. An unparsable one throws before the add, so the whole
            // location is left out and the error logged.
            try {
                JsonArray loc = new JsonArray();
                loc.add(dataAll.getString("lat") != null ? Float.parseFloat(dataAll.getString("lat")) : 0);
                loc.add(dataAll.getString("lng") != null ? Float.parseFloat(dataAll.getString("lng")) : 0);
                queryJSON.add("location", loc);
            }catch(Exception e){ Log.e(TAG, "locationJ err: "+e); }

            String url = MyApplication.instance.myServer() + "/ajax.php?action=publicControlTaskRating";
            Log.d(TAG, "publish запрос "+url+"&json="+queryJSON);
            topProgressBar.setVisibility(View.VISIBLE);
            LocalBroadcastManager.getInstance(AddControlActivity.this).sendBroadcast(
                    new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id)))
                            .putExtra("title", "Отправляем...")
                            .putExtra("subtitle", "Передаём ваши оценки на сервер")
            );
            Ion.with(getApplicationContext())
                    .load(url)
                    .setJsonObjectBody(queryJSON)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.d(TAG, "publish(final) ion done, "+result+" "+e);
                            topProgressBar.setVisibility(View.GONE);
                            if(e==null && result!=null && result.size()!=0) {
                                // Only a non-empty "error" string counts as failure; otherwise the
                                // report is taken as accepted.
                                if (result.has("error") && !result.get("error").getAsString().isEmpty())
                                    publishError(result.get("error").getAsString());
                                else{
                                    // The result code is the task id, or problemId when taskId is
                                    // 0.
                                    setResult(taskId > 0 ? taskId : MyApplication.instance.problemId);
                                    LocalBroadcastManager.getInstance(AddControlActivity.this).sendBroadcast(
                                            new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id)))
                                                    .putExtra("title", "Передано!")
                                                    .putExtra("subtitle", "Спасибо за активное участие в благоустройстве")
                                    );
                                    // published is set before updateBottomBar so that the final
                                    // step enables Close and hides Prev.
                                    published = true;
                                    mPrevButton.setEnabled(true);
                                    mNextButton.setEnabled(true);
                                    mPager.setAlpha(1.0f);
                                    updateBottomBar();
                                }
                            }
                            else publishError(e==null ? "" : e.toString());
                        }
                    });
        }
    }

    /**
     * A message containing "FileNotFoundException" gets a fixed subtitle; any other error is shown
     * as it is. After 2.5 s the pager moves to count-2 and unlocks. With four pages and the final
     * step, the count is 5, so this lands on position 3, the last page before the final step.
     */
    void publishError(String error){
        Log.e(TAG, "publish Server error "+error);
        if(error!=null && error.contains("FileNotFoundException")) {
            LocalBroadcastManager.getInstance(AddControlActivity.this).sendBroadcast(
                    new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id)))
                            .putExtra("title", "Не удалось")
                            .putExtra("subtitle", "Файл не найден")
            );
        }
        else{
            LocalBroadcastManager.getInstance(AddControlActivity.this).sendBroadcast(
                    new Intent("zatoAddproblemFinalCall"+MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id)))
                            .putExtra("title", "Не удалось")
                            .putExtra("subtitle", error)
            );
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(mPagerAdapter.getCount() - 2);
                mPrevButton.setEnabled(true);
                mNextButton.setEnabled(true);
                mPager.setAlpha(1.0f);
                updateBottomBar();
            }
        }, 2500);
    }




    @Override
    public void onPageTreeChanged() {
        // The cut-off is recalculated before notifyDataSetChanged so that getCount already
        // reflects the new limit; the strip counts the final step as an extra page.
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        recalculateCutOffPage();
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // + 1 = final step
        mPagerAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    /**
     * Labels and enables the two buttons for the current position. Prev is hidden on page 0; the
     * final step shows Close, enabled only after publishing; the last model page shows the send
     * label.
     */
    private void updateBottomBar() {
        int position = mPager.getCurrentItem();
        mPrevButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);

        // Next is disabled on the first required page that is not complete. For example, if page 1
        // is such a page, the cut-off is 1, the count is 2, and Next is off at position 1.
        mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());

        if(position == mCurrentPageSequence.size()) {
            mNextButton.setText("Закрыть");
            if(published) {
                mNextButton.setEnabled(true);
                mPrevButton.setVisibility(View.INVISIBLE);
            }
            else {
                mNextButton.setEnabled(false);
                mPrevButton.setVisibility(View.VISIBLE);
            }
        }
        else if(position ==mCurrentPageSequence.size()-1) mNextButton.setText("Передать");
        else{
            mNextButton.setText(mEditingAfterReview ? "Обновить" : "Далее");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWizardModel.unregisterListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "modelPC", the key onCreate loads.
        outState.putBundle("modelPC", mWizardModel.save());
        outState.putBoolean("published", published);
    }

    @Override
    public AbstractWizardModel onGetModel() {
        return mWizardModel;
    }

    @Override
    public void onEditScreenAfterReview(String key) {
        // Searches from the end, so the last page with a matching key wins. The flag set before
        // setCurrentItem swallows the page-selected event that call triggers.
        for (int i = mCurrentPageSequence.size() - 1; i >= 0; i--) {
            if (mCurrentPageSequence.get(i).getKey().equals(key)) {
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
        // While page 0 is shown, the first review item's display value is matched against
        // typesFull. A match sets the toolbar logo marker_sign_i_2018, or marker_sign_0_2018 when
        // getIdentifier returns 0 for a missing resource, sets the subtitle, and stores the index
        // in taskType.
        if(mPager.getCurrentItem() == 0){
            ArrayList<ReviewItem> reviewItems=new ArrayList<ReviewItem>();
            mWizardModel.getCurrentPageSequence().get(mPager.getCurrentItem()).getReviewItems(reviewItems);
            // Only the first review item selects the task type
            Iterator<ReviewItem> it = reviewItems.iterator();
            if(it.hasNext()){
                ReviewItem item = it.next();
                for(int i=0; i<MyApplication.instance.typesFull.length; i++) {
                    if (MyApplication.instance.typesFull[i].equals(item.getDisplayValue())) {
                        int sign = getResources().getIdentifier("marker_sign_" + i + "_2018", "drawable", getPackageName());
                        if(sign<=0) sign = getResources().getIdentifier("marker_sign_0_2018", "drawable", getPackageName());
                        getSupportActionBar().setLogo(AppCompatDrawableManager.get().getDrawable(getApplicationContext(), sign));
                        getSupportActionBar().setSubtitle("    "+ MyApplication.instance.typesFull[i]);
                        taskType = i;
                        break;
                    }
                }
            }
        }
        // Only required pages can move the cut-off, and the adapter is notified only when it
        // actually moved.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                try{
                    mPagerAdapter.notifyDataSetChanged();
                }catch(Exception e) { Log.e(TAG, "AddControlActivity: onPageDataChanged "+e); }
                updateBottomBar();
            }
        }
    }

    @Override
    public Page onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    /**
     * Returns whether the cut-off changed. With every required page complete it is size+1, so
     * getCount allows all pages plus the final step. With four pages and page 2 incomplete it is
     * 2, and the count is 3.
     */
    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cutOffPage = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }

        return false;
    }


    @Override
    public void onBackPressed() {
        // Before publishing, Back asks for confirmation; "Нет" just dismisses the dialog.
        if(published)  supportFinishAfterTransition();
        else
            new AlertDialog.Builder(this)
                    .setMessage("Отменить добавление отчёта?")
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            supportFinishAfterTransition();
                        }})
                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }}).show();
    }

    /**
     * Positions inside the model sequence get that page's fragment; the position after them gets
     * FinalFragment. The count stops at the cut-off.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private int mCutOffPage;
        private Fragment mPrimaryItem;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (i >= mCurrentPageSequence.size()) {
                return new FinalFragment();
            }
            else{
                return mCurrentPageSequence.get(i).createFragment();
            }

        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every fragment except the visible one makes
            // notifyDataSetChanged rebuild the others from current data, while the page in use
            // keeps its state.
            if (object == mPrimaryItem) {
                // Re-use the current fragment
                return POSITION_UNCHANGED;
            }

            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mPrimaryItem = (Fragment) object;
        }


        @Override
        public int getCount() {
            // Before the sequence is set, the count is at most 1. After that it is the cut-off
            // plus one, never more than the pages plus the final step.
            return Math.min(
                    mCutOffPage + 1,
                    mCurrentPageSequence == null ? 1 : mCurrentPageSequence.size() + 1);
        }

        public void setCutOffPage(int cutOffPage) {
            // A negative cut-off means no limit, so the count falls back to the sequence size plus
            // one.
            if (cutOffPage < 0) {
                cutOffPage = Integer.MAX_VALUE;
            }
            mCutOffPage = cutOffPage;
        }

        public int getCutOffPage() {
            return mCutOffPage;
        }
    }

    void mytoast(final String text) { mytoast(text, false);  }
    /**
     * Shows the snackbar in the placeSnackBar view with a fixed purple background. A null listener
     * on the action means tapping it does nothing extra.
     */
    void mytoast(final String text, boolean longer) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.placeSnackBar), text, longer ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).setAction("Action", null);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#5b4184"));
        snackbar.show();
    }

    /**
     * Read from the intent in onCreate; taskType is set by onPageDataChanged when page 0's type is
     * matched.
     */
    int taskId=0, taskType=0, controlId=0;
    float fastRating=0;
}
