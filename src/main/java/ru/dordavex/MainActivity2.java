/*
 * Hosts the app's main screen: six fragments are kept in a list and shown one at a time by
 * switchFragment, which is driven by the bottom menu, the drawer, the back key and the results of
 * activities started from here or from MapFragment. Login and logout write the user into
 * prefs_default, then refresh the avatar, the header and the channels' unread badge, and send a
 * per-city broadcast that MapFragment listens to. Ion makes the network calls, with the top
 * progress bar shown until each callback runs. With no city in prefs and a negative built-in
 * city_id, it hands over to the city selector before any view exists.
 */
package ru.dordavex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import signin.SocialSignIn;

/**
 * The main screen: the city's fragments switched by the bottom menu, notices, the user's login
 * state, and the results the problem card returns.
 */
public class MainActivity2 extends AppCompatActivity {
    String TAG = "djd";

    /** 0 map, 1 messages (the channels), 2 profile, 3 help (PrefsFragment switches to it), 4 settings, 5 a channel's messages */
    List<Fragment> fragments;
    /**
     * Bottom menu item for each fragment index, or 0 where a fragment has no item (help and a
     * channel's messages), so switchFragment leaves the checked item as it is for those.
     */
    static final int[] MENU_IDS = {R.id.nav_map, R.id.nav_messages, R.id.nav_profile, 0, R.id.nav_prefs, 0};
    /**
     * Stays -1 until the first switchFragment; onSaveInstanceState saves it and onCreate restores
     * it.
     */
    int currentFragment = -1;
    View mProgressView;
    BottomNavigationView bottomMenu;
    DrawerLayout drawer;
    /**
     * Picasso holds a Target only weakly, so this field keeps it alive until the photo arrives.
     */
    Target avatarTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No city chosen in prefs and no non-negative built-in city_id: the selector runs instead
        // and this activity ends without a layout, so nothing below may run.
        if (MyApplication.instance.prefs.getInt("cityId", -1) == -1 && getResources().getInteger(R.integer.city_id) < 0) {
            startActivity(new Intent(this, CitySelectorActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main2);
        mProgressView = findViewById(R.id.topProgressBar);
        drawer = findViewById(R.id.drawer_layout);
        bottomMenu = findViewById(R.id.bottomMenu);
        // Called only for its side effect: on the first launch a device id is stored before any
        // login needs it.
        getTrueDeviceID();

        // The position in this array is the fragment's number everywhere: MENU_IDS, the "f"+i tags
        // and literals such as fragments.get(1) and switchFragment(5) all depend on this order.
        Fragment[] made = {new MapFragment(), new MessagesChannelsFragment(), new ProfileFragment(), new TermsFragment(), new PrefsFragment(), new MessagesFragment()};
        fragments = new ArrayList<>(Arrays.asList(made));
        // The fresh instances are replaced by those the fragment manager restored under tag "f"+i,
        // so no second copy is added to the container.
        for (int i = 0; i < fragments.size(); i++) { // after a restart the manager already holds them
            Fragment f = getSupportFragmentManager().findFragmentByTag("f" + i);
            if (f != null) fragments.set(i, f);
        }
        bottomMenu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawer.closeDrawers();
                // Only a change of fragment switches; tapping the item of the fragment already
                // shown just closes the drawer.
                for (int i = 0; i < MENU_IDS.length; i++)
                    if (MENU_IDS[i] == item.getItemId() && i != currentFragment) switchFragment(i);
                return true;
            }
        });
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Drawer items use the same ids as the bottom menu, so selecting the id there runs
                // the bottom listener and its switch.
                bottomMenu.setSelectedItemId(item.getItemId());
                return true;
            }
        });
        // A restored instance returns to the fragment it showed; a fresh start shows the map,
        // index 0.
        switchFragment(savedInstanceState != null ? savedInstanceState.getInt("currentFragment", 0) : 0);
        updateNavHeader();
        updateBottombarAvatar();
        updateBottomMenuIcons(null);
        ((MessagesChannelsFragment) fragments.get(1)).getChannels(this); // the unread badge
        // The header is drawn again when loadCitySettings runs this callback, so the titles it
        // stores are shown.
        MyApplication.instance.loadCitySettings(new Runnable() {
            @Override
            public void run() {
                updateNavHeader();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentFragment", currentFragment);
    }

    /**
     * Shows fragment idx and hides the others in one transaction, then moves the action bar to its
     * toolbar and checks its menu item. An index out of range or a finishing activity makes the
     * call do nothing.
     */
    public void switchFragment(int idx) {
        if (idx < 0 || idx >= fragments.size() || isFinishing()) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            // The first show adds a fragment under tag "f"+i, the tag onCreate looks up after a
            // restart; later shows only unhide it.
            if (i == idx && !f.isAdded()) ft.add(R.id.fragmentContainer, f, "f" + i);
            else if (i == idx) ft.show(f);
            else if (f.isAdded()) ft.hide(f);
            // hidden fragments stop at STARTED: they listen and prepare menus only while resumed
            if (i == idx || f.isAdded()) ft.setMaxLifecycle(f, i == idx ? Lifecycle.State.RESUMED : Lifecycle.State.STARTED);
        }
        // Runs the transaction at once, so the toolbar read below belongs to an added fragment;
        // allowing state loss lets calls that arrive after the state is saved still switch instead
        // of throwing.
        ft.commitNowAllowingStateLoss();
        // Only MyFragment subclasses offer a toolbar; for any other fragment the previous action
        // bar stays.
        Toolbar toolbar = fragments.get(idx) instanceof MyFragment ? ((MyFragment) fragments.get(idx)).toolbar : null;
        if (toolbar != null) setSupportActionBar(toolbar); // the shown fragment's toolbar and menu again
        currentFragment = idx;
        findViewById(R.id.dummyLL).setVisibility(View.GONE);
        // The item is checked directly rather than through setSelectedItemId, so the navigation
        // listener does not fire again; indexes 3 and 5 have no item and are skipped.
        if (MENU_IDS[idx] != 0 && bottomMenu.getSelectedItemId() != MENU_IDS[idx])
            bottomMenu.getMenu().findItem(MENU_IDS[idx]).setChecked(true);
    }

    @Override
    public void onBackPressed() {
        // Back closes, in this order: the drawer, then any panel the shown fragment reports open,
        // then a channel's messages go back to the channels, any other fragment goes back to the
        // map, and only on the map does the activity itself handle Back.
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawers();
        else if (fragments.get(currentFragment) instanceof MyFragment && ((MyFragment) fragments.get(currentFragment)).closeAllPanels()) return;
        else if (currentFragment == 5) switchFragment(1); // a channel's messages: back to the channels
        else if (currentFragment != 0) switchFragment(0);
        else super.onBackPressed();
    }

    /** The results of the problem card (request 100). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the wizard started by editTask; every result reloads the map's feed.
        if (requestCode == 101) ((MapFragment) fragments.get(0)).reloadLenta(); // the edited task, published or saved
        if (requestCode != 100) return;
        // Request 100 is started by MapFragment.openCard through the activity, so its result
        // arrives here: 97 edits the returned task, 98 reloads the feed, 99 shows the map and asks
        // MapFragment to pan to MyApplication.problemId, and 100 opens the profile.
        if (resultCode == 97 && data != null) editTask(data.getIntExtra("taskId", 0));
        else if (resultCode == 98) ((MapFragment) fragments.get(0)).reloadLenta();
        else if (resultCode == 99) {
            switchFragment(0);
            // The action ends with the city id, matching the filter MapFragment registers; "pan"
            // true makes its receiver pan to the task instead of opening its card again.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("zatoLenta" + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id)))
                    .putExtra("taskId", MyApplication.instance.problemId).putExtra("pan", true));
        } else if (resultCode == 100) switchFragment(2);
    }

    /** The search suggestion chosen in MapFragment's search (the searchable's VIEW intent). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without data are ignored; the map is shown first so that the found item appears
        // on a visible map.
        if (intent.getData() == null) return;
        switchFragment(0);
        ((MapFragment) fragments.get(0)).showFound(intent);
    }

    /** Loads the task and opens it in the wizard for editing. */
    void editTask(int taskId) {
        mProgressView.setVisibility(View.VISIBLE);
        Ion.with(this)
                .load(MyApplication.instance.myServer() + "/ajax.php?action=getAll&v=2&taskId=" + taskId)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        mProgressView.setVisibility(View.INVISIBLE);
                        // A failed call, or an answer whose "all" is missing or empty, shows the
                        // no-connection notice and opens nothing.
                        if (e != null || result == null || !result.has("all") || result.getAsJsonArray("all").size() == 0) {
                            mytoast("Нет связи, проверьте интернет", false);
                            return;
                        }
                        // The first task of the answer goes to the wizard as JSON text; its result
                        // comes back as request 101.
                        startActivityForResult(new Intent(MainActivity2.this, AddproblemActivity.class)
                                .putExtra("theTask", result.getAsJsonArray("all").get(0).toString()), 101);
                    }
                });
    }

    void updateNavHeader() {
        View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        ((TextView) header.findViewById(R.id.nav_header_title)).setText(MyApplication.instance.prefs_default.getString("mainPreTitle", getString(R.string.app_name)));
        ((TextView) header.findViewById(R.id.nav_header_site)).setText(MyApplication.instance.prefs_default.getString("site", getString(R.string.city_url)));
        // As throughout this class, a userId above 0 means logged in; the name shown is fio, or
        // username when fio is empty.
        boolean logged = MyApplication.instance.prefs_default.getInt("userId", 0) > 0;
        String fio = MyApplication.instance.prefs_default.getString("fio", "");
        ((TextView) header.findViewById(R.id.nav_header_username)).setText(!logged ? "Вход не выполнен"
                : fio.isEmpty() ? MyApplication.instance.prefs_default.getString("username", "") : fio);
    }

    /** The user's photo on the profile item of the menu and in the header; the default when logged out. */
    public void updateBottombarAvatar() {
        // Redraws the header text too, so login and logout need only this call.
        updateNavHeader();
        final ImageView headerAvatar = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_header_imageView);
        final MenuItem item = bottomMenu.getMenu().findItem(R.id.nav_profile);
        String photo = MyApplication.instance.prefs_default.getString("userPhoto", "");
        // Logged out or no photo: default icons are set and nothing is loaded.
        if (MyApplication.instance.prefs_default.getInt("userId", 0) <= 0 || photo.isEmpty()) {
            item.setIcon(R.drawable.ic_nav_profile);
            headerAvatar.setImageResource(R.drawable.avatar_default);
            return;
        }
        avatarTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                item.setIcon(new BitmapDrawable(getResources(), bitmap));
                headerAvatar.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(TAG, "updateBottombarAvatar " + e);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // The photo is cut to a 96x96 centre crop before the target gets it, so one small bitmap
        // serves both the menu icon and the header.
        Picasso.get().load(MyApplication.instance.sanitizePhotoUrl(photo)).resize(96, 96).centerCrop().into(avatarTarget);
    }

    /** The messages item shows the unread count. */
    public void updateBottomMenuIcons(MenuItem selected) {
        if (selected != null) selected.setChecked(true);
        // A count of 0 or less removes the badge rather than showing zero.
        if (MyApplication.instance.unreadMessages > 0)
            bottomMenu.getOrCreateBadge(R.id.nav_messages).setNumber(MyApplication.instance.unreadMessages);
        else bottomMenu.removeBadge(R.id.nav_messages);
    }

    public void mytoast(final String message, final boolean longTime) {
        // Posted to the UI thread, so network callbacks on any thread may call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.fragmentContainer), message, longTime ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(Color.parseColor("#5b4184"));
                snackbar.show();
            }
        });
    }

    /** A notice that stays (until "Ok") when sticky, else a long one. */
    public void mytoast(final Boolean sticky, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A sticky notice stays until "Ok" dismisses it, and its text may take up to 10
                // lines instead of the default.
                final Snackbar snackbar = Snackbar.make(findViewById(R.id.fragmentContainer), message, sticky ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
                ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setMaxLines(10);
                snackbar.getView().setBackgroundColor(Color.parseColor("#5b4184"));
                snackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                }).show();
            }
        });
    }

    /** A question with a button: the action's listener runs on it, cancel's on "Нет". */
    public void mytoast(final boolean longTime, final String message, final String button, final DialogInterface.OnClickListener action,
                        final DialogInterface.OnClickListener cancel, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With cancelable false the dialog stays until one of its two buttons is pressed.
                new AlertDialog.Builder(MainActivity2.this)
                        .setMessage(message)
                        .setPositiveButton(button, action)
                        .setNegativeButton("Нет", cancel)
                        .setCancelable(cancelable)
                        .show();
            }
        });
    }

    /** This device's id for the city server: kept in prefs_default "deviceId", made from the device's own id. */
    public int getTrueDeviceID() {
        // A stored positive id is reused, so the id stays the same across launches.
        int id = MyApplication.instance.prefs_default.getInt("deviceId", 0);
        if (id <= 0) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The hash is masked to a non-negative int and max(1, ..) turns a hash of 0 into 1, so
            // the stored id is always positive and the check above finds it next time. Example: a
            // hash of -5 gives 2147483643. When ANDROID_ID is null the digits of System.nanoTime()
            // are hashed instead.
            id = Math.max(1, (androidId == null ? "" + System.nanoTime() : androidId).hashCode() & 0x7fffffff);
            MyApplication.instance.prefs_default.edit().putInt("deviceId", id).apply();
        }
        return id;
    }

    /**
     * Stores the login answer's user in prefs_default; null on success, else the error text
     * (null answer: no connection).
     */
    public String succeedCallbackOrRetErr(JsonObject result) {
        if (result == null) return "Ошибка связи. Повторите";
        // A non-empty "error" wins over everything else; an empty one is ignored.
        if (result.has("error") && !result.get("error").getAsString().isEmpty()) return result.get("error").getAsString();
        // An answer without a positive userId counts as a failed login even with no error text.
        if (!result.has("userId") || result.get("userId").getAsInt() <= 0) return "Не удалось войти";
        android.content.SharedPreferences.Editor ed = MyApplication.instance.prefs_default.edit()
                .putInt("userId", result.get("userId").getAsInt())
                .putInt("userMode", result.has("userMode") ? result.get("userMode").getAsInt() : 0);
        // Only present, non-null keys are written, so a key missing from the answer keeps its old
        // stored value.
        for (String key : new String[]{"username", "fio", "email", "userPhoto", "userNetwork", "first_name", "last_name"})
            if (result.has(key) && !result.get(key).isJsonNull()) ed.putString(key, result.get(key).getAsString());
        ed.apply();
        // The score falls back to 0 when the answer has none.
        MyApplication.instance.myScore = result.has("score") ? result.get("score").getAsInt() : 0;
        // Runs after the prefs are written, so the avatar, the channels and the per-city listeners
        // all read the new user.
        updateBottombarAvatar();
        ((MessagesChannelsFragment) fragments.get(1)).getChannels(this);
        // This broadcast has no extras, which MapFragment's receiver takes as a sign-in change: it
        // reloads its feed and favorites.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("zatoUpdateUI" + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))));
        return null;
    }

    /** Forgets the user; deleted: after the account was deleted. */
    public void logout(boolean deleted) {
        // Clears the stored user, the token in prefs, the favorites, the score and Ion's cookies,
        // then refreshes the same views and listeners a login does.
        MyApplication.instance.prefs_default.edit().remove("userId").remove("userMode").remove("username").remove("fio")
                .remove("email").remove("userPhoto").remove("first_name").remove("last_name").apply();
        MyApplication.instance.prefs.edit().remove("KKtoken").apply();
        MyApplication.instance.favorites.clear();
        MyApplication.instance.myScore = 0;
        // Cleared cookies are no longer sent with later Ion requests.
        Ion.getDefault(this).getCookieMiddleware().clear();
        updateBottombarAvatar();
        ((MessagesChannelsFragment) fragments.get(1)).getChannels(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("zatoUpdateUI" + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))));
        mytoast(deleted ? "Аккаунт удалён" : "Вы вышли", false);
    }

    /** The problems feed with the user's own problems. */
    public void gotoMyTasks() {
        switchFragment(0);
        ((MapFragment) fragments.get(0)).showMyTasks();
    }

    /** Social login: the network's sign-in gives a token, and the city server logs in its user. */
    public void loginBranches(final String network) {
        SocialSignIn.signIn(this, network, new SocialSignIn.Callback() {
            @Override
            public void onSignIn(String token, String error) {
                // A null token means the sign-in failed; the error is shown with the network's
                // name and no server call is made.
                if (token == null) {
                    mytoast("Вход через " + network + " не выполнен: " + error, false);
                    return;
                }
                JsonObject json = new JsonObject();
                json.addProperty("network", network);
                json.addProperty("token", token);
                // Not silent, so the outcome of the login is always shown as a notice.
                loginByToken(json, false);
            }
        });
    }

    /** KeyCloak's tokens {token, refreshToken, keycloakTokenWillExpire} -> the city server's login; silent: no notice. */
    public void loginCallbackKK(JsonObject jo, boolean silent) {
        // Adds the network to the caller's own object, which is then sent with its other fields.
        jo.addProperty("network", "keycloak");
        loginByToken(jo, silent);
    }

    /** The city server's login with a sign-in service's token ({network, token, ..}). */
    void loginByToken(JsonObject json, final boolean silent) {
        // Every login carries this device's id.
        json.addProperty("deviceId", getTrueDeviceID());
        mProgressView.setVisibility(View.VISIBLE);
        Ion.with(this)
                .load(MyApplication.instance.myServer() + "/ajax.php?action=login")
                .setTimeout(7000)
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        mProgressView.setVisibility(View.INVISIBLE);
                        // A transport error is passed on as a null answer, which
                        // succeedCallbackOrRetErr turns into its connection error text.
                        String err = succeedCallbackOrRetErr(e == null ? result : null);
                        // silent hides both the success and the failure notice.
                        if (!silent) mytoast(err == null ? "Вход выполнен" : err, false);
                    }
                });
    }
}
