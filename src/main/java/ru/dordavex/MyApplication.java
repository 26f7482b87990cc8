package ru.dordavex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mapbox.mapboxsdk.Mapbox;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The application: shared preferences, the chosen city's server and settings, the types of
 * problems, the state of the problem being shown, and helpers the screens share.
 */
public class MyApplication extends Application {
    String TAG = "djd";
    public static MyApplication instance;

    public SharedPreferences prefs, prefs_default;
    public float density;
    public int dispWidth, dispHeight;

    // types of problems by id (typesFull[id]); typesOrder[1..] is the order the wizard offers them
    public String[] typesFull = {"Проблема"}, types = typesFull;
    public int[] typesOrder = {0}, typesDisabled = {};

    // the problem being shown (ProblemActivity fills it)
    public int problemId, problemType, problemHidden, problemNotified, problemControlled, problemControlledV;
    public float problemControlRating;
    public String problemAuthor, problemDescription, problemAddress, problemDate;
    public Drawable drawable;
    public boolean problemControlFast, problemControlFastRatingGood;
    public JsonObject requirements = new JsonObject();

    public Set<Integer> favorites = new HashSet<>();
    public JsonArray routes, stops, officesElectionsCops;
    public MatrixCursor cursor;
    public JsonArray channels = new JsonArray();
    public int channelKey, unreadMessages, unreadMessagesBadge, myScore;
    public Calendar dateFrom, dateTo;
    public Typeface rubiklight, fontawesome;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        prefs_default = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        dispWidth = dm.widthPixels;
        dispHeight = dm.heightPixels;
        Mapbox.getInstance(this, null); // the map stand-in needs no access token
        FirebaseApp.initializeApp(this); // values/firebase.xml; ProfileFragment's registration asks FirebaseInstanceId
        rubiklight = Typeface.createFromAsset(getAssets(), "fonts/rubiklight.ttf");
        fontawesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        try {
            channels = JsonParser.parseString(prefs.getString("channels", "[]")).getAsJsonArray();
        } catch (Exception e) {
            Log.e(TAG, "MyApplication: stored channels " + e);
        }
        // the last settings are kept for offline use, then fetched anew
        if (!prefs_default.getString("citySettings", "").isEmpty())
            applyCitySettings(JsonParser.parseString(prefs_default.getString("citySettings", "")).getAsJsonObject());
    }

    /** The chosen city's server, with no trailing slash; "" while no city is chosen. */
    public String myServer() {
        String s = prefs.getString("actualServer", "");
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Loads the city's settings and types of problems (mob_ajax.php?action=getCitySettings) and
     * keeps them for offline use; MainActivity2 calls it at start, after a city is chosen too.
     */
    public void loadCitySettings(final Runnable done) {
        final String server = myServer();
        Ion.with(this)
                .load(server + "/mob_ajax.php?action=getCitySettings")
                .setTimeout(7000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d(TAG, "loadCitySettings done " + result + " " + e);
                        if (e == null && result != null && result.has("settings") && server.equals(myServer())) {
                            applyCitySettings(result);
                            prefs_default.edit().putString("citySettings", result.toString()).apply();
                        }
                        if (done != null) done.run();
                    }
                });
    }

    void applyCitySettings(JsonObject result) {
        SharedPreferences.Editor ed = prefs_default.edit();
        for (String key : result.getAsJsonObject("settings").keySet()) {
            JsonElement v = result.getAsJsonObject("settings").get(key);
            if (!v.isJsonPrimitive()) continue;
            if (v.getAsJsonPrimitive().isBoolean()) ed.putBoolean(key, v.getAsBoolean());
            else if (v.getAsJsonPrimitive().isNumber()) ed.putFloat(key, v.getAsFloat());
            else ed.putString(key, v.getAsString());
        }
        ed.apply();
        JsonArray all = result.getAsJsonArray("types");
        int max = 0;
        for (JsonElement t : all) max = Math.max(max, t.getAsJsonObject().get("id").getAsInt());
        String[] full = new String[max + 1];
        java.util.Arrays.fill(full, "");
        for (JsonElement t : all) full[t.getAsJsonObject().get("id").getAsInt()] = t.getAsJsonObject().get("name").getAsString();
        typesFull = types = full;
        typesOrder = toInts(result.getAsJsonArray("typesOrder"));
        typesDisabled = toInts(result.getAsJsonArray("typesDisabled"));
    }

    static int[] toInts(JsonArray a) {
        int[] r = new int[a == null ? 0 : a.size()];
        for (int i = 0; i < r.length; i++) r[i] = a.get(i).getAsInt();
        return r;
    }

    /** The name of the stop with this id, or "" when the stops are not loaded or have none. */
    public String stopById(String id) {
        for (int i = 0; stops != null && i < stops.size(); i++)
            if (stops.get(i).getAsJsonObject().get("id").getAsString().equals(id))
                return stops.get(i).getAsJsonObject().get("name").getAsString();
        return "";
    }

    /**
     * The status text of a task from its hidden/notified/draft/control values; null arguments
     * mean the current problem's (problemHidden, problemNotified...).
     */
    public String getStatusByHiddenNotified(Integer hidden, Integer notified, int draft, Integer controlled,
                                            Integer controlVacancy, Float controlRating) {
        if (hidden == null) hidden = problemHidden;
        if (notified == null) notified = problemNotified;
        if (controlled == null) controlled = problemControlled;
        if (controlVacancy == null) controlVacancy = problemControlledV;
        if (controlRating == null) controlRating = problemControlRating;
        if (draft == 1) return "черновик";
        if (hidden == -1) return "отклонено модератором";
        if (hidden == 1) return "на модерации";
        if (hidden == 2) return controlRating > 0 ? "решено, оценка " + Math.round(controlRating) : "решено";
        if (controlled > 0) return controlVacancy > 0 ? "нужен общественный контроль" : "на общественном контроле";
        if (notified > 0) return "направлено в ведомство";
        return "опубликовано";
    }

    /** -1 offline, 1 a slow connection, 10 a fast one (Wi-Fi, Ethernet, LTE/5G). */
    public int isOnlineAndFast() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) return -1;
        if (ni.getType() != ConnectivityManager.TYPE_MOBILE) return 10;
        int sub = ni.getSubtype();
        return sub == TelephonyManager.NETWORK_TYPE_LTE || sub == TelephonyManager.NETWORK_TYPE_NR
                || sub == TelephonyManager.NETWORK_TYPE_HSPAP ? 10 : 1;
    }

    /** A JPEG copy of the photo scaled to at most 1600 px, in the cache ("resized_..."); the path itself when it can't be read. */
    public String resizePhoto(String path) {
        String p = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(p, o);
        if (o.outWidth <= 0) return path;
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 3200) o.inSampleSize *= 2;
        Bitmap b = BitmapFactory.decodeFile(p, o);
        if (b == null) return path;
        float scale = Math.min(1f, 1600f / Math.max(b.getWidth(), b.getHeight()));
        Bitmap s = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)), Math.max(1, Math.round(b.getHeight() * scale)), true);
        File out = new File(getCacheDir(), "resized_" + System.currentTimeMillis() + "_" + new File(p).getName().replaceAll("\\.\\w+$", "") + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            s.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        } catch (Exception e) {
            Log.e(TAG, "resizePhoto " + e);
            return path;
        }
        return out.getPath();
    }

    /** A local path becomes file://, a server path (/upload/..) gets the server, http(s) stays. */
    public String sanitizePhotoUrl(String url) {
        if (url == null || url.startsWith("http") || url.startsWith("file:")) return url;
        if (url.startsWith("/upload/") || url.startsWith("upload/"))
            return myServer() + (url.startsWith("/") ? "" : "/") + url;
        return "file://" + url;
    }

    public void openBrowserWith(String url) {
        openBrowserWith(url, false);
    }

    /** Opens the url in a Custom Tab when customTab, else in the browser (both are host apps). */
    public void openBrowserWith(String url, boolean customTab) {
        try {
            if (customTab) {
                CustomTabsIntent cti = new CustomTabsIntent.Builder().build();
                cti.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cti.launchUrl(this, Uri.parse(url));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            Log.e(TAG, "openBrowserWith " + url + " " + e);
        }
    }

    /** Asks for the camera, storage and location permissions not granted yet. */
    public void claimOnPermissions(Activity activity) {
        if (activity == null) return;
        List<String> need = new ArrayList<>();
        for (String p : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION})
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) need.add(p);
        if (!need.isEmpty()) ActivityCompat.requestPermissions(activity, need.toArray(new String[0]), 1);
    }

    /** Offers the location settings when the GPS is off. */
    public void askToTurnOnGPS(final Activity activity) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (activity == null || lm == null || lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) return;
        new AlertDialog.Builder(activity)
                .setMessage("Включите определение местоположения (GPS)")
                .setPositiveButton("Включить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Нет", null)
                .show();
    }

    public void animateMe(View v) {
        animateMe(v, true, false);
    }

    /** press: a short pulse of the view; blink: its alpha blinks until the view is redrawn anew. */
    public void animateMe(View v, boolean press, boolean blink) {
        if (v == null) return;
        Animation anim;
        if (blink) {
            anim = new AlphaAnimation(1f, 0.2f);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(700);
        } else {
            anim = new ScaleAnimation(1f, press ? 0.9f : 1.1f, 1f, press ? 0.9f : 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(1);
            anim.setDuration(120);
        }
        v.startAnimation(anim);
    }

    /** Analytics is a service that cannot be had here: the event is logged, no more. */
    public void YandexMetricaReportEvent(String event) {
        Log.d(TAG, "event: " + event);
    }

    public void YandexMetricaReportEvent(String event, String json) {
        Log.d(TAG, "event: " + event + " " + json);
    }

    /** SHA-256 of the text as lowercase hex; null for null. */
    public static String getSha256Hash(String text) {
        if (text == null) return null;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
