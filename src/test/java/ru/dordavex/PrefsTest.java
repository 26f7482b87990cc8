/*
 * Drives the settings tab of MainActivity2 under Robolectric against the city server that
 * ServerTest provides. It covers help with the city's terms page, site link and support mail; a
 * switch being stored and broadcast; which fragment owns the toolbar; moving to another city; and
 * the PIN behind a beta switch. onPrefs is the usual entry point: it builds the main screen, waits
 * for the city's settings and then selects the settings tab. State is shared through
 * MyApplication.instance and its preferences, so an activity built later sees what an earlier one
 * stored.
 */
package ru.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Help and settings against the stand-in: the terms page, a switch, the change of city; the PIN rule. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest extends ServerTest {

    /**
     * The tab is selected only after the "site" key appears in the default preferences, so the
     * city's settings are already stored when the tab shows. Every test here except the toolbar
     * one starts this way.
     */
    static MainActivity2 onPrefs() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        waitFor("the city's settings", () -> MyApplication.instance.prefs_default.contains("site"));
        main.bottomMenu.setSelectedItemId(R.id.nav_prefs);
        return main;
    }

    @Test
    public void helpShowsTheCityTermsSiteAndSupport() throws Exception {
        MainActivity2 main = onPrefs();
        main.findViewById(R.id.pref_terms).performClick();
        // The terms button switches to fragment index 3, whose WebView loads the terms page with
        // the city number as a query parameter.
        assertEquals(3, main.currentFragment);
        View terms = main.fragments.get(3).getView();
        WebView web = terms.findViewById(R.id.webView);
        waitFor("the terms page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.cityUrl(1) + "/mob_terms.php?city=1", shadowOf(web).getLastLoadedUrl());
        boolean[] went = certificateFails(web, server.cityUrl(1)); // cancelled, nothing offers to go on
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(went[0]);
        assertTrue(went[1]);
        // The loaded URL is fetched again over the network, to prove that the server really serves
        // this city's terms text and not merely that the WebView was pointed at it.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Заречный: правила"));
        }
        // The version line includes the SDK level the device runs at.
        assertTrue(((TextView) terms.findViewById(R.id.versionTV)).getText().toString().contains("SDK 35"));

        terms.findViewById(R.id.siteLink).performClick(); // asks, then the browser
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(MyApplication.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The site link opens the city's base URL with a trailing slash.
        assertEquals(server.cityUrl(1) + "/", browser.getDataString());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")); // a mail app on the device
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = "mail";
        // Without a registered match, the package manager on the Robolectric device reports no
        // mail app. With one, the support button starts a chooser, and the chooser's wrapped
        // intent is read from EXTRA_INTENT.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(mail, app);
        terms.findViewById(R.id.emailBtn).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("help@zarechny.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body carries a diagnostic line: the SDK level, an ID, the device ID from
        // getTrueDeviceID and the city number.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("SDK 35, ID 0, deviceID " + main.getTrueDeviceID() + ", city 1"));
    }

    @Test
    public void aSwitchIsKeptAndTheMapIsTold() {
        MainActivity2 main = onPrefs();
        List<Intent> told = new ArrayList<>();
        // Every intent on the local action zatoUpdateUI1 is collected, so the first one can be
        // checked after the switch changes.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("zatoUpdateUI1"));
        ((SwitchCompat) main.findViewById(R.id.useCompass)).setChecked(true);
        // The preference is written as soon as the switch changes, before any looper idling.
        assertTrue(MyApplication.instance.prefs_default.getBoolean("useCompass", false));
        // LocalBroadcastManager delivers through the main looper, so the receiver sees the intent
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told.get(0).getBooleanExtra("prefsChanged", false));

        // A freshly built activity reads the stored value back into the switch.
        MainActivity2 again = onPrefs();
        assertTrue(((SwitchCompat) again.findViewById(R.id.useCompass)).isChecked());
    }

    @Test
    public void theShownFragmentOwnsTheToolbarAndHiddenOnesStayQuiet() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.bottomMenu.setSelectedItemId(R.id.nav_profile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the profile's menu made
        main.bottomMenu.setSelectedItemId(R.id.nav_prefs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // and made anew without its items
        ((SwitchCompat) main.findViewById(R.id.showTraffic)).setChecked(true); // the hidden profile hears nothing
        main.findViewById(R.id.pref_terms).performClick(); // help takes its own toolbar
        main.bottomMenu.setSelectedItemId(R.id.nav_profile);
        shadowOf(Looper.getMainLooper()).idle();
        // On returning to the profile, both its title and its QR item must be back, so its menu is
        // rebuilt after help had taken the toolbar.
        assertTrue(main.getSupportActionBar().getTitle().toString().endsWith(": ПРОФИЛЬ"));
        assertTrue(((ProfileFragment) main.fragments.get(2)).toolbar.getMenu().findItem(R.id.action_qr).isVisible());
    }

    @Test
    public void changingTheCityLoadsTheOtherCity() {
        MainActivity2 main = onPrefs();
        MyApplication.instance.unreadMessages = 3; // the old city's
        main.findViewById(R.id.pref_changeCityBtn).performClick();
        // The change-city button finishes the main screen and clears the unread count before any
        // other city is chosen.
        assertTrue(main.isFinishing());
        assertEquals(0, MyApplication.instance.unreadMessages);
        // The city selector is built from the intent the main screen started, and the wait runs
        // until both cities are listed.
        CitySelectorActivity cities = Robolectric.buildActivity(CitySelectorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("the cities", () -> cities.allCitiesItems.size() == 2);
        // setCity(2) starts a new main screen, which loads the second city's settings into the
        // same default preferences the first city used.
        cities.setCity(2);
        MainActivity2 other = Robolectric.buildActivity(MainActivity2.class, shadowOf(cities).getNextStartedActivity()).setup().get();
        waitFor("the other city's settings", () -> "Озёрный".equals(MyApplication.instance.prefs_default.getString("mainPreTitle", "")));
        assertEquals("support@ozerny.example", MyApplication.instance.prefs_default.getString("emailTechsupport", ""));
        other.bottomMenu.setSelectedItemId(R.id.nav_messages);
        waitFor("its channels", () -> MyApplication.instance.channels.toString().contains("Экстренные сообщения"));
        assertEquals(1, other.bottomMenu.getBadge(R.id.nav_messages).getNumber()); // its own unread
    }

    @Test
    public void aBetaSwitchNeedsItsPin() {
        MainActivity2 main = onPrefs();
        SwitchCompat beta2 = main.findViewById(R.id.pref_betatest2);
        // The second beta switch starts hidden; enterPin can still toggle it from code.
        assertEquals(View.GONE, beta2.getVisibility());
        assertTrue(enterPin(beta2, "1828"));
        assertTrue(beta2.isChecked() && beta2.isEnabled());
        // A correct PIN also reveals the hint under the switch.
        assertEquals(View.VISIBLE, main.findViewById(R.id.betatest2_hint).getVisibility());

        beta2.setChecked(false); // off needs no PIN
        assertFalse(MyApplication.instance.prefs_default.getBoolean("pref_betatest2", true));
        assertFalse(enterPin(beta2, "4966")); // the first beta switch's PIN
        // After the wrong PIN the switch falls back to off and the hint stays hidden.
        assertFalse(beta2.isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.betatest2_hint).getVisibility());
    }

    /** Turns the switch on and answers its PIN dialog; what is stored then. */
    static boolean enterPin(SwitchCompat sw, String pin) {
        sw.setChecked(true);
        // Turning the switch on has already put up the PIN dialog, so it is the latest dialog; the
        // PIN goes into its R.id.pin field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.pin)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The flag is read after idling, so work posted by the dialog's button has run. The value
        // returned is the stored preference, not the switch's own state.
        shadowOf(Looper.getMainLooper()).idle();
        return MyApplication.instance.prefs_default.getBoolean("pref_betatest2", false);
    }
}
