/*
 * Screen for a transport survey: it prefills a time and a reference from the launching intent,
 * lets the user rate four aspects, and posts the answers as JSON to the app server. onCreate wires
 * the rating bars and a time picker on the time field. onClick gathers every field into one object
 * and sends it with Ion; on a clean reply it marks the poll published, sets result code 1 and
 * closes. published decides whether back closes at once or asks for confirmation, and mytoast
 * reports errors in a Snackbar.
 */
package ru.dordavex;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Опрос о работе транспорта
 */
public class PollActivity extends AppCompatActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    String TAG = "djd";
    Toolbar toolbar;
    AppBarLayout appbar;
    ProgressBar progressBar;
    /**
     * Used for the prefill, the picker's starting value and its output, so the time field is
     * filled in one HH:mm format, for example 09:05.
     */
    SimpleDateFormat parseFromTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Becomes true only after the server accepts the poll; onBackPressed then skips the
     * confirmation.
     */
    boolean published=false;
    String ref="";
    /**
     * Raw JSON text of the vehicle from the intent, parsed only when sending.
     */
    String theBusS="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appbar = findViewById(R.id.app_bar);
        // The title comes from the mainPreTitle preference and falls back to the app name.
        getSupportActionBar().setTitle(MyApplication.instance.prefs_default.getString("mainPreTitle", getResources().getString(R.string.app_name)));
        getSupportActionBar().setSubtitle("Ваше мнение о работе транспорта");

        progressBar=findViewById(R.id.progressBar);


        // If the extra is missing this is null, and the parse at send time fails inside its try.
        // rating1 starts from the intent's rating (default 5) and has no listener. rating2 to
        // rating4 report to onRatingChanged, so their hints change only when a rating changes.
        theBusS=getIntent().getStringExtra("theBus");

        ((RatingBar)findViewById(R.id.rating1)).setRating(getIntent().getFloatExtra("rating",5));
        ((RatingBar)findViewById(R.id.rating2)).setOnRatingBarChangeListener(this);
        ((RatingBar)findViewById(R.id.rating3)).setOnRatingBarChangeListener(this);
        ((RatingBar)findViewById(R.id.rating4)).setOnRatingBarChangeListener(this);
        ((EditText)findViewById(R.id.ratingRef)).setText(getIntent().getStringExtra("ref"));
        ((EditText)findViewById(R.id.ratingTime)).setText(parseFromTime.format(new Date()));

        findViewById(R.id.ratingTime).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker opens when the field gains focus and starts from the field's current
                // time. For example "14:05" gives hour 14 and minute 5, while unparsable text
                // leaves 0 and 0.
                if (hasFocus) {
                    // всплывающее окно времени отправления
                    final EditText timeField = (EditText) v;
                    int hour = 0, minute = 0;
                    try {
                        Date d = parseFromTime.parse(timeField.getText().toString());
                        Calendar c = Calendar.getInstance();
                        c.setTime(d);
                        hour = c.get(Calendar.HOUR_OF_DAY);
                        minute = c.get(Calendar.MINUTE);
                    } catch (ParseException ex) {
                        Log.d(TAG, "onFocusChange date parsingFrom error");
                    }

                    // The last argument selects a 24-hour picker.
                    new TimePickerDialog(PollActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Only hour and minute are set on today's calendar, because only they
                            // are formatted back into the field. The keyboard opened by the focus
                            // is then hidden.
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c.set(Calendar.MINUTE, minute);
                            timeField.setText(parseFromTime.format(c.getTime()));
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }, hour, minute, true).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Acts only for the send button; any other view passed here is ignored.
        if (view.getId()==R.id.ratingSendBtn) {
            Log.d(TAG, "onClick ratingSendBtn");
            MyApplication.instance.YandexMetricaReportEvent("Транспорт.Опрос");
            // Every value is read from the views at click time, so edits made just before sending
            // are included.
            JsonObject featureAttributes = new JsonObject();
            // Missing userId or deviceId preferences are sent as 0.
            featureAttributes.addProperty("userId", MyApplication.instance.prefs_default.getInt("userId",0));
            featureAttributes.addProperty("deviceId", MyApplication.instance.prefs_default.getInt("deviceId",0));
            featureAttributes.addProperty("rating1", ((RatingBar)findViewById(R.id.rating1)).getRating());
            featureAttributes.addProperty("rating2", ((RatingBar)findViewById(R.id.rating2)).getRating());
            featureAttributes.addProperty("rating3", ((RatingBar)findViewById(R.id.rating3)).getRating());
            featureAttributes.addProperty("rating4", ((RatingBar)findViewById(R.id.rating4)).getRating());
            featureAttributes.addProperty("ratingRef", ((EditText)findViewById(R.id.ratingRef)).getText().toString());
            featureAttributes.addProperty("ratingOpinion",  ((EditText)findViewById(R.id.ratingOpinion)).getText().toString());
            featureAttributes.addProperty("ratingTime",  ((EditText)findViewById(R.id.ratingTime)).getText().toString());
            try {
                JsonObject theBusJO = new JsonParser().parse(theBusS).getAsJsonObject();
                // The vehicle's path member is dropped before embedding. Any parse failure just
                // leaves theBus out, and the poll is still sent.
                if (theBusJO.get("path")!=null) theBusJO.remove("path");
                featureAttributes.add("theBus", theBusJO);
            } catch (Exception eSys) {
                Log.e(TAG, "onClick ratingSendBtn theBus parse "+eSys);
            }

            String url = MyApplication.instance.myServer()+"/mob_ajax.php?action=busRating";
            Log.d(TAG, "ratingSendBtn publish запрос "+url+"&json="+featureAttributes);

            // The button stays disabled while the request runs, which blocks a second submission,
            // and it is re-enabled only on failure.
            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.ratingSendBtn).setEnabled(false);
            Ion.with(getApplicationContext()).load(url).setJsonObjectBody(featureAttributes).
                    asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    Log.d(TAG, "ratingSendBtn publish(final) ion done, " + result + " " + e);
                    progressBar.setVisibility(View.GONE);
                    // Success needs no exception, a non-empty object and no error member. Anything
                    // else counts as failure, for example a reply of {} or one that carries error.
                    if (e==null && result!=null && result.size()!=0 && result.get("error")==null) {
                        published=true;
                        setResult(1);
                        supportFinishAfterTransition();
                    } else {
                        findViewById(R.id.ratingSendBtn).setEnabled(true);
                        // Shows the server's error text when present, otherwise only the prefix.
                        mytoast("Ошибка. "+(result!=null&&result.get("error")!=null?result.get("error").getAsString():""));
                    }
                }
            });
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (ratingBar.getId()==R.id.rating2) {
            String s;
            // The cast truncates, so 3.5 stars picks the 3 hint; 1, 0 and any other value fall to
            // the default text.
            switch ((int)rating) {
                case 5:s="Салон совершенно переполнен";break;
                case 4:s="Салон занят, негде сесть";break;
                case 3:s="В салоне есть свободные места";break;
                case 2:s="Почти все места свободны";break;
                default:s="Салон был пустой";
            }
            TextView tv=findViewById(R.id.rating2hint);
            tv.setText(s);
        };
        // Same truncation rule as rating2, with texts about the waiting time.
        if (ratingBar.getId()==R.id.rating3) {
            String s;
            switch ((int)rating) {
                case 5:s="Приехал быстро, без ожидания";break;
                case 4:s="Ожидание 5-10 минут";break;
                case 3:s="Ожидание 15-20 минут";break;
                case 2:s="Ожидание полчаса и более";break;
                default:s="Автобус не появился";
            }
            TextView tv=findViewById(R.id.rating3hint);
            tv.setText(s);
        };
        if (ratingBar.getId()==R.id.rating4) {
            String s;
            switch ((int)rating) {
                case 5:s="Доехал быстрее обычного";break;
                case 4:s="Как обычно";break;
                case 3:s="Ехал дольше обычного";break;
                case 2:s="Стоял большую часть времени";break;
                default:s="Быстрее было бы пройтись пешком";
            }
            TextView tv=findViewById(R.id.rating4hint);
            tv.setText(s);
        };
    }

    @Override
    public void onBackPressed() {
        // Back never calls the superclass: it finishes with the transition either at once or after
        // the user confirms, and the negative button only closes the dialog.
        if (published) {
            supportFinishAfterTransition();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Отменить опрос?")
                    // Add action buttons
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            supportFinishAfterTransition();
                        }
                    })
                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Short duration by default.
     */
    void mytoast(String message) {
        mytoast(message, false);
    }

    void mytoast(String message, boolean longTime) {
        // longTime selects long over short duration. The action has a null listener, so tapping it only
        // dismisses.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.placeSnackBar), message, longTime?Snackbar.LENGTH_LONG:Snackbar.LENGTH_SHORT)
                .setAction("Action", null);
        // Fixed background color for every Snackbar this screen shows.
        snackbar.getView().setBackgroundColor(Color.parseColor("#5b4184"));
        snackbar.show();
    }
}
