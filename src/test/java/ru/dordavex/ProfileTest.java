/*
 * Drives MainActivity2's profile tab through Robolectric against the city server that ServerTest
 * starts and points the app at. It covers each way of signing in, the account's edits and
 * deletion, and confirming a computer's login by QR code. Each test starts from openProfile, which
 * builds a fresh activity and selects the profile tab. The helpers look views up in that
 * fragment's rootView and poll with waitFor until the asynchronous server answers arrive. Being
 * logged in is read from the stored userId rather than from the screen, so a helper such as
 * socialLogin can wait for it before the test asserts on the views.
 */
package ru.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import ru.dordavex.barcode.BarcodeScannerActivity;

/** The profile as MainActivity2 shows it: the ways to log in, the account's changes, QR login. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ServerTest {
    /**
     * Rebuilt by openProfile before each test and again partway through loginErrors, so the
     * helpers always reach the newest activity's views.
     */
    MainActivity2 main;
    ProfileFragment profile;

    @Before
    public void openProfile() {
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomMenu)).setSelectedItemId(R.id.nav_profile);
        // Index 2 of the activity's fragments list is the profile; the cast fails if that order
        // changes.
        profile = (ProfileFragment) main.fragments.get(2);
        // Selecting the menu item has already shown the fragment, so no looper run is needed
        // before the helpers look up its views.
        assertTrue(profile.isVisible());
    }

    View v(int id) {
        // Searches only the profile fragment's views; dialogs and the toolbar menu are reached
        // through ShadowDialog or the shadow activity instead.
        return profile.rootView.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    void type(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    void click(int id) {
        v(id).performClick();
    }

    static boolean logged() {
        // A userId above 0 in the default preferences counts as logged in; 0 or a missing key both
        // mean logged out.
        return MyApplication.instance.prefs_default.getInt("userId", 0) > 0;
    }

    /** Civil e-mail login: the address, then (if it has an account) the password. */
    void emailLogin(String email, String password) {
        type(R.id.email2, email);
        click(R.id.email_sign_in_button2);
        // The password row appears only after the server has said the address has an account, so
        // the second click submits the password rather than checking the address again.
        waitFor("the password field", () -> v(R.id.password2RL).getVisibility() == View.VISIBLE);
        type(R.id.password2, password);
        click(R.id.email_sign_in_button2);
    }

    /** The device has an account of the network; its button logs in. */
    void socialLogin(String network, int button, String account) {
        // An account of the network's type on the shadowed AccountManager is what the button's
        // sign-in finds, with no account picker shown.
        shadowOf(AccountManager.get(main)).addAccount(new Account(account, network));
        click(button);
        waitFor("the login through " + network, ProfileTest::logged);
    }

    /** A button of the latest dialog (its listener runs from the looper). */
    static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Without idling, the listener posted by the click would not yet have run when the caller
        // looks for the next dialog or started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String get(String url) throws Exception {
        // Plain HTTP outside Ion, so none of the app's session cookies go with these requests.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void emailRegistrationLogoutAndLogin() {
        type(R.id.email2, "new1@example.org");
        click(R.id.email_sign_in_button2);
        // For an unknown address the same button's caption turns into the offer to register;
        // clicking it again registers with that address.
        waitFor("the offer to register", () -> text(R.id.email_sign_in_button2).equals("Зарегистрироваться"));
        click(R.id.email_sign_in_button2);
        waitFor("the registration", ProfileTest::logged);
        // The new user's name is the part of the address before the at sign.
        assertEquals("new1", text(R.id.usernameTV));
        assertEquals("new1@example.org", text(R.id.emailTV));
        assertTrue(text(R.id.networkTV).startsWith("Выполнен вход через email"));
        assertEquals(View.GONE, v(R.id.loginLayout).getVisibility());

        shadowOf(main).clickMenuItem(R.id.action_logout);
        waitFor("the login form", () -> v(R.id.loginLayout).getVisibility() == View.VISIBLE);
        assertFalse(logged());

        // The password is read from the fragment, which keeps the one it got during registration;
        // the test has no other way to learn it.
        emailLogin("new1@example.org", profile.password);
        waitFor("the login", ProfileTest::logged);
        assertEquals("new1", text(R.id.usernameTV));
    }

    @Test
    public void loginErrors() {
        emailLogin("ivanov@example.org", "wrong");
        waitFor("the refusal", () -> text(R.id.hint2).equals("Неверный логин или пароль"));
        assertFalse(logged());

        // Rebuilding drops the refused login's state, so the address field starts empty and the
        // button has its first caption.
        openProfile(); // unknown address: registration is offered, a reminder is refused
        type(R.id.email2, "nobody@example.org");
        click(R.id.email_sign_in_button2);
        waitFor("the offer to register", () -> text(R.id.email_sign_in_button2).equals("Зарегистрироваться"));
        click(R.id.forgetPass2);
        waitFor("the reminder's answer", () -> text(R.id.hint2).equals("Такой емейл не зарегистрирован"));
        assertFalse(logged());

        openProfile(); // the service form with no password: the field at fault takes the focus, so its error shows
        click(R.id.loginServiceHeader);
        // Focusing the address field first makes a focus on the password field afterwards a move
        // that the validation made.
        v(R.id.email).requestFocus();
        type(R.id.email, "dispatcher");
        click(R.id.email_sign_in_button);
        assertTrue(v(R.id.password).isFocused());
        assertEquals("Пароль не выглядит верным", ((TextView) v(R.id.password)).getError().toString());
        v(R.id.password).clearFocus(); // its error popup goes now, not when a later test's login reaches this form
    }

    @Test
    public void serviceLoginAsksForPin() {
        click(R.id.loginServiceHeader);
        assertEquals(View.VISIBLE, v(R.id.loginServiceRL).getVisibility());
        type(R.id.email, "dispatcher");
        type(R.id.password, "disp2024");
        click(R.id.email_sign_in_button);
        // A right service password does not log in yet but shows a PIN field; the same button then
        // sends the PIN.
        waitFor("the PIN field", () -> v(R.id.pinCodeContainer).getVisibility() == View.VISIBLE);
        type(R.id.pinCode, "4321");
        click(R.id.email_sign_in_button);
        waitFor("the login", ProfileTest::logged);
        assertTrue(text(R.id.networkTV).contains("СЛУЖЕБНАЯ АВТОРИЗАЦИЯ"));
        assertEquals("Петрова Анна Сергеевна", text(R.id.usernameTV));
    }

    @Test
    public void socialLoginThroughItsStandIn() {
        socialLogin("vk", R.id.loginBtnVk, "ivanov@example.org");
        assertEquals(1, MyApplication.instance.prefs_default.getInt("userId", 0));
        assertEquals("Иванов Иван Петрович", text(R.id.usernameTV));
        assertEquals("ivanov@example.org", text(R.id.emailTV));
        assertTrue(text(R.id.networkTV).startsWith("Выполнен вход через vk"));
        assertEquals("Мои баллы: 120", text(R.id.myscoreTV));
    }

    @Test
    public void keyCloakLogin() throws Exception {
        server.trustSelf();
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // The authorization step needs an installed app that handles browsable http and https
        // links; this package, its activity and the filter below give it one.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[]{new Signature("00")};
        pm.installPackage(browser);
        ComponentName browserActivity = new ComponentName(browser.packageName, "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        pm.addActivityIfNotPresent(browserActivity);
        pm.addIntentFilterForActivity(browserActivity, web);

        click(R.id.buttonKK);
        // Peeking leaves the started activity in the queue, so the get on the next line still
        // finds it.
        waitFor("the browser step", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // the host's browser: KeyCloak knows the user (login_hint) and redirects back to the app
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(started.intent.getStringExtra("authRequest"));
        HttpURLConnection signInPage = (HttpURLConnection) new URL(request.toUri() + "&login_hint=ivanov").openConnection();
        // With redirects not followed, the Location header, which holds the app's redirect URI
        // with the code and state, can be read.
        signInPage.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(signInPage.getHeaderField("Location"));
        // Handing the response intent back as the started activity's result lets the app finish
        // the login as it would after a real browser round trip.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                new AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent());
        waitFor("the login", ProfileTest::logged);
        assertTrue(text(R.id.networkTV).startsWith("Выполнен вход через keycloak"));
        assertEquals("Иванов Иван Петрович", text(R.id.usernameTV));
    }

    @Test
    public void nameChange() {
        socialLogin("go", R.id.loginBtnGoogle, "mila@example.org");
        assertEquals("mila", text(R.id.usernameTV));
        click(R.id.usernameEditBtn);
        v(R.id.usernameEditText).requestFocus();
        type(R.id.usernameEditText, "Мила");
        ((TextView) v(R.id.usernameEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the new name", () -> text(R.id.usernameTV).equals("Мила"));
        // After saving, the name's TextView is shown again in place of the editor.
        assertEquals(View.VISIBLE, v(R.id.usernameTV).getVisibility());
    }

    @Test
    public void avatarChange() throws Exception {
        socialLogin("ya", R.id.loginBtnYa, "oleg@example.org");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/cityserver/data/img/avatar1.png")) {
            // The copied picture becomes the newest one in the folder, which is what the camera's
            // shot is taken from.
            Files.write(new File(pictures, "me.png").toPath(), in.readAllBytes());
        }
        click(R.id.avatarCV);
        dialogButton(AlertDialog.BUTTON_NEUTRAL); // "Камера"
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The picker is built from the app's own intent and run to setup; its result code and
        // intent go straight back to the profile.
        Activity camera = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        shadowOf(main).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The stored photo URL gains an upload path only once the server has taken the file.
        waitFor("the new avatar", () -> MyApplication.instance.prefs_default.getString("userPhoto", "").contains("/upload/users/"));
        String photo = MyApplication.instance.prefs_default.getString("userPhoto", "");
        // The URL must lie under city 1's server, the one pointAppAtServer chose.
        assertTrue(photo, photo.startsWith(server.cityUrl(1)));
    }

    @Test
    public void deleteAccountInThreeSteps() {
        socialLogin("msal", R.id.loginBtnMsal, "gone@example.org");
        shadowOf(main).clickMenuItem(R.id.action_delete_account);
        // Confirming the deletion opens a second dialog that asks for a number in its title.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        AlertDialog keys = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = ((TextView) keys.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
        // Every non-digit is stripped from the title to get the number, and the list row at
        // position key - 1 is clicked; for a title asking for 3, position 2 is clicked.
        int key = Integer.parseInt(title.replaceAll("\\D", ""));
        keys.getListView().performItemClick(null, key - 1, key - 1);
        waitFor("the logout", () -> !logged());
        type(R.id.email2, "gone@example.org"); // the server no longer knows the address
        click(R.id.email_sign_in_button2);
        // The offer to register shows the account is gone from the server, not only logged out on
        // the device.
        waitFor("the offer to register", () -> text(R.id.email_sign_in_button2).equals("Зарегистрироваться"));
    }

    @Test
    public void qrLoginOnAComputer() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_qr);
        assertTrue(shadowOf(main).getNextStartedActivity() == null); // without login, only an explanation
        waitFor("the explanation", () -> {
            if (LayersTest.shows(main.getWindow().getDecorView(), "Это кнопка - для входа на компьютере без пароля")) return true;
            shadowOf(main).clickMenuItem(R.id.action_qr); // another screen's notice took the snackbar queue's one waiting place: tapped again
            return false;
        });
        socialLogin("vk", R.id.loginBtnVk, "ivanov@example.org");

        // webLogin is asked for as a computer would, without the app's cookies; the code in its
        // JSON is what the QR must carry.
        String code = JsonParser.parseString(get(server.cityUrl(1) + "/ajax.php?action=webLogin")).getAsJsonObject().get("code").getAsString();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage shot = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Draws the code as a 300 by 300 image, black where BitMatrix.get(x, y) is set and white
        // elsewhere, x being the column and y the row.
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) shot.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
        // Saved as the newest file in the pictures folder, so the scanner's camera shot is this
        // QR.
        ImageIO.write(shot, "png", new File(pictures, "screen.png"));

        shadowOf(main).clickMenuItem(R.id.action_qr);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Once logged in, the same menu item starts the scanner; the test only builds it to setup
        // and waits, tapping nothing inside it.
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, next).setup().get();
        TextView answer = scanner.findViewById(R.id.scanAnswer);
        waitFor("the server's answer", () -> answer.getText().toString().startsWith("Вход на компьютере подтверждён"));
        // The server's own status for the code must also show it confirmed, apart from the
        // scanner's text.
        assertTrue(get(server.cityUrl(1) + "/ajax.php?action=webLoginStatus&code=" + code).contains("\"confirmed\":1"));
    }
}
