/*
 * Runs the profile screen. When the stored userId is positive it shows the user's name, email,
 * sign-in network, score and avatar, and lets the user edit the name, replace the photo, log out
 * or delete the account. Otherwise it offers social sign-in buttons (delegated to MainActivity2),
 * an OpenID Connect sign-in through AppAuth, and two email forms: the default one and a service
 * one with a PIN, switched by a tag on loginServiceRL. Email logins go to the server through Ion
 * and hand the JSON result to MainActivity2.succeedCallbackOrRetErr. updateUI rebuilds the whole
 * screen from the two preference stores on MyApplication.instance, and a local broadcast triggers
 * it while the fragment is resumed.
 */
package ru.dordavex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.CodeVerifierUtil;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

import ru.dordavex.barcode.BarcodeScannerActivity;

/**
 * Acts as the click and editor-action listener for most of its views, so onClick and
 * onEditorAction dispatch on the view id or the view reference. Which email form is active is
 * never held in a field: every method reads it again from whether loginServiceRL carries a tag
 * (null means the default form).
 */
public class ProfileFragment extends MyFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Every view lookup goes through this inflated layout, so updateUI, attemptLogin and the other
     * view methods only work after onCreateView has run.
     */
    View rootView;
    ImageButton fingerprintBtn;
    ImageButton fingerprintBtn2;
    TextInputEditText mPasswordView;
    TextInputEditText mEmailView;
    TextInputLayout pinCodeContainer;
    TextInputEditText pinCode;
    TextInputEditText mPasswordView2;
    TextInputEditText mEmailView2;
    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, so UI refreshes
     * arrive only while the fragment is resumed.
     */
    BroadcastReceiver brUI;
    /**
     * Becomes true only after a successful biometric check. Until then the password fields are
     * filled with an empty string instead of the stored password.
     */
    boolean fingerprintPassed = false;
    /**
     * Computed in onCreateView. When false, askForBiometry does nothing and both fingerprint
     * buttons stay invisible.
     */
    boolean bioAvailable = false;
    /**
     * Holds the password from the latest attemptLogin. For registration (action 5) it holds a hash
     * first and then the password the server returns. askForBiometry saves whatever it holds when
     * it runs.
     */
    String password = "";
    /**
     * Kept so that updateUI can refresh the menu items through onPrepareOptionsMenuProc(null)
     * without a Menu argument.
     */
    Menu theMenu;

    /**
     * Set only once the issuer configuration has been fetched in kkLoginClick. onActivityResult
     * handles request 59 only while this is non-null.
     */
    AuthState authState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
        brUI = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Broadcasts carrying a true "touch" extra are ignored. Any other broadcast on the
                // registered action rebuilds the screen.
                if (!intent.getBooleanExtra("touch", false))
                    updateUI();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The Ion login callback returns early while stopMe is set, so clearing it on every view
        // creation lets responses for this view be handled.
        stopMe = false;
        rootView = inflater.inflate(R.layout.fragment_auth, container, false);
        app_bar = rootView.findViewById(R.id.app_bar);
        toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The title prefix comes from the "mainPreTitle" preference and falls back to the app
        // name.
        toolbar.setTitle(MyApplication.instance.prefs_default.getString("mainPreTitle", getResources().getString(R.string.app_name)) + ": ПРОФИЛЬ");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true); // отвечает за title
        // Any status other than BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled, counts
        // as unavailable.
        bioAvailable = BiometricManager.from(getContext()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;

        // Card width is the screen width minus 32dp, capped at 500dp. Example: dispWidth 1080 at
        // density 3 gives min(1080−96, 1500) = 984px; dispWidth 2000 at density 2 gives min(1936,
        // 1000) = 1000px.
        int optWidth = (int) (Math.min(MyApplication.instance.dispWidth - MyApplication.instance.density * 32, 500 * MyApplication.instance.density));
        rootView.findViewById(R.id.card_view).setLayoutParams(new LinearLayout.LayoutParams(optWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        rootView.findViewById(R.id.card_view).setOnClickListener(this);

        rootView.findViewById(R.id.myProblems).setOnClickListener(this);

        // The card of the "ks" login button is visible only when the stored cityId (with a
        // resource default) equals 0. The email layout and buttonKK each follow a
        // default-preference flag that defaults to shown.
        rootView.findViewById(R.id.loginLayoutSoc).setVisibility(View.VISIBLE);
        ((CardView) rootView.findViewById(R.id.loginBtnKS).getParent()).setVisibility(
                MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id)) == 0 ?
                        View.VISIBLE : View.GONE
        );
        rootView.findViewById(R.id.loginLayoutEmail).setVisibility(MyApplication.instance.prefs_default.getBoolean("authByEmailEnabled", true) ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.buttonKK).setVisibility(!MyApplication.instance.prefs_default.getBoolean("keyCloakAuthEnabled", true) ? View.GONE : View.VISIBLE);

        rootView.findViewById(R.id.loginBtnVk).setOnClickListener(this);
        rootView.findViewById(R.id.loginBtnFb).setOnClickListener(this);
        ((CardView) rootView.findViewById(R.id.loginBtnFb).getParent()).setVisibility(View.GONE);

        rootView.findViewById(R.id.loginBtnYa).setOnClickListener(this);
        rootView.findViewById(R.id.loginBtnKS).setOnClickListener(this);
        rootView.findViewById(R.id.loginBtnGoogle).setOnClickListener(this);
        rootView.findViewById(R.id.loginBtnMsal).setOnClickListener(this);
        rootView.findViewById(R.id.buttonKK).setOnClickListener(this);

        rootView.findViewById(R.id.loginServiceHeader).setOnClickListener(this);

        mEmailView2 = rootView.findViewById(R.id.email2);
        // Each form's email is prefilled from the last login saved for that form by attemptLogin.
        // The password is filled only after a biometric pass.
        mEmailView2.setText(MyApplication.instance.prefs.getString("loginLastUsed2", ""));
        mPasswordView2 = rootView.findViewById(R.id.password2);
        mPasswordView2.setText(fingerprintPassed ? MyApplication.instance.prefs.getString("passwordLastUsed2", "") : "");
        mEmailView2.setOnEditorActionListener(this);
        mPasswordView2.setOnEditorActionListener(this);
        rootView.findViewById(R.id.email_sign_in_button2).setOnClickListener(this);
        rootView.findViewById(R.id.forgetPass2).setOnClickListener(this);
        fingerprintBtn2 = rootView.findViewById(R.id.fingerprintBtn2);
        fingerprintBtn2.setOnClickListener(this);
        // Sets the default form's action tag to 4. attemptLogin unboxes that tag when forcedAction
        // is null, so it must be set before any login attempt.
        resetFastEmailAuthFields();

        rootView.findViewById(R.id.avatarCV).setOnClickListener(this);

        mEmailView = rootView.findViewById(R.id.email);
        mEmailView.setText(MyApplication.instance.prefs.getString("loginLastUsed", ""));
        mPasswordView = rootView.findViewById(R.id.password);
        mPasswordView.setText(fingerprintPassed ? MyApplication.instance.prefs.getString("passwordLastUsed", "") : "");
        mPasswordView.setOnEditorActionListener(this);


        pinCode = rootView.findViewById(R.id.pinCode);
        // The PIN field shares the editor listener, so pressing Done in it also calls
        // attemptLogin.
        pinCode.setOnEditorActionListener(this);
        pinCodeContainer = rootView.findViewById(R.id.pinCodeContainer);

        rootView.findViewById(R.id.email_sign_in_button).setOnClickListener(this);
        fingerprintBtn = rootView.findViewById(R.id.fingerprintBtn);
        fingerprintBtn.setOnClickListener(this);

        rootView.findViewById(R.id.usernameEditBtn).setOnClickListener(this);

        // Builds the initial state before the view is returned. updateUI also calls
        // resetFastEmailAuthFields again.
        updateUI();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Stored after inflation so later refreshes can reach the same items.
        theMenu = menu;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        onPrepareOptionsMenuProc(menu);
    }

    void onPrepareOptionsMenuProc(Menu menu) {
        // updateUI passes null. Before the options menu exists theMenu is also null and the method
        // returns without doing anything.
        if (menu==null) menu = theMenu;
        if (menu==null) {
            return;
        }
        // Logout and account deletion are shown only for a signed-in user (userId > 0).
        menu.findItem(R.id.action_logout).setVisible(MyApplication.instance.prefs_default.getInt("userId", 0) > 0);
        menu.findItem(R.id.action_delete_account).setVisible(MyApplication.instance.prefs_default.getInt("userId", 0) > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout calls the activity's logout(false), and deletion starts the three-step
        // confirmation at step 0. The QR item opens the scanner only when signed in and otherwise
        // shows an explanatory toast. Every item then falls through to the superclass result.
        if (item.getItemId() == R.id.action_logout) {
            ((MainActivity2) getActivity()).logout(false);
        } else if (item.getItemId() == R.id.action_delete_account) {
            deleteAccount(0);
        } else if (item.getItemId() == R.id.action_qr) {
            if (MyApplication.instance.prefs_default.getInt("userId", 0) > 0)
                startActivity(new Intent(getActivity(), BarcodeScannerActivity.class));
            else
                ((MainActivity2) getActivity()).mytoast(true, "Это кнопка - для входа на компьютере без пароля.\n\nЧтобы она заработала, авторизуйтесь в этом приложении");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the active form, posts the credentials and reacts to the reply. A null
     * forcedAction means the default form's button tag is used. In the default form, 4 checks
     * whether the email is known, 5 registers it, 6 logs in with a password and 7 requests a
     * password reminder. The service form always posts to the login endpoint with a PIN, and the
     * action only affects validation.
     */
    void attemptLogin(final Integer forcedAction) {
        // A null tag on loginServiceRL means the default form. onClick stores 1 there when the
        // user switches to the service form.
        boolean asCivil = rootView.findViewById(R.id.loginServiceRL).getTag() == null;
        int action = forcedAction == null ? (Integer) rootView.findViewById(R.id.email_sign_in_button2).getTag() : forcedAction;
        Log.d(TAG, "attemptLogin: action=" + action + ", asCivil=" + asCivil);

        TextInputEditText emailView = asCivil ? mEmailView2 : mEmailView;
        TextInputEditText passwordView = asCivil ? mPasswordView2 : mPasswordView;

        // Clears old errors and the hint, and hides the PIN box on every attempt. The PIN box
        // reappears only when the server's error text mentions PIN.
        emailView.setError(null);
        passwordView.setError(null);
        ((TextView) rootView.findViewById(R.id.hint2)).setText("");
        pinCodeContainer.setVisibility(View.GONE);


// Store values at the time of the login attempt.
        String email = emailView.getText().toString();
        password = passwordView.getText().toString();

        TextInputEditText focusView = null;

// Check the password unless the civil password field is hidden or a reminder is requested
        if (
                !(asCivil && rootView.findViewById(R.id.password2RL).getVisibility() != View.VISIBLE)
                        && (TextUtils.isEmpty(password) || !isPasswordValid(password)) && action != 7) {
            // The password is not checked when the default form's password row is hidden (steps 4
            // and 5) or for a reminder (7). Example: a first press on "4" with an empty, hidden
            // password passes this test, and only the email is validated.
            passwordView.setError("Пароль не выглядит верным", null);
            focusView = passwordView;
        }

        // The email is checked after the password, so when both are wrong the email field receives
        // focus.
        if (TextUtils.isEmpty(email)) {
            emailView.setError("Поле обязательно", null);
            focusView = emailView;
        } else if (!isEmailValid(email, asCivil)) {
            emailView.setError("Емейл не выглядит верным", null);
            focusView = emailView;
        }

        // Registration never uses the typed password. It sends the SHA-256 hash of the Firebase
        // instance token as the second field. Because this runs after validation, an empty
        // password field does not block it.
        if (asCivil && action == 5) {
            password = FirebaseInstanceId.getInstance().getToken();
            password = MyApplication.getSha256Hash(password);
            MyApplication.instance.YandexMetricaReportEvent("Проблемы.Регистрация по email");
        }

        // The keyboard is hidden whether or not validation passed.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordView.getApplicationWindowToken(), 0);
        if (focusView == null) {
            // Remembers the email under the active form's key before the request, so the prefill
            // and the biometric prompt subtitle use it even if the login fails.
            MyApplication.instance.prefs.edit().putString(asCivil ? "loginLastUsed2" : "loginLastUsed", email).apply();
            showProgress(true);
            // The default form with actions 4, 5 or 7 goes to civilFastLoginEmail with "email" and
            // "secondField". Action 6 and the service form go to login with "login" and "pass".
            String url_ = MyApplication.instance.myServer() + (asCivil && action != 6 ? "/ajax.php?action=civilFastLoginEmail" : "/ajax.php?action=login");

            JsonObject json_ = new JsonObject();
            json_.addProperty(asCivil && action != 6 ? "email" : "login", email);
            json_.addProperty(asCivil && action != 6 ? "secondField" : "pass", password);

            // Only the service form sends "PIN". An empty PIN is sent as an empty string.
            if (!asCivil) json_.addProperty("PIN", pinCode.getText().toString());

            json_.addProperty("deviceId", ((MainActivity2) getActivity()).getTrueDeviceID());
            // Only the default form sends its step number, so the server can tell lookup,
            // registration and reminder apart.
            if (asCivil)
                json_.addProperty("action", action);

            Log.d(TAG, "attemptLogin запрос(" + (asCivil ? "гражданский" : "служебный") + ") " + url_);
            // Ion binds the request to this fragment and gives up after 7 seconds. A timeout
            // reaches the callback as a non-null exception with a null result.
            Ion.with(this)
                    .load(url_)
                    .setTimeout(7000)
                    .setJsonObjectBody(json_)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.d(TAG, "attemptLogin Server get, " + e);
                            // The spinner is stopped before the detach check, so it stops even
                            // when the result is then dropped.
                            showProgress(false);
                            if (getActivity() == null || stopMe) return;

                            if (asCivil) {
                                // For the default form a null result means a connection problem.
                                // The service form instead passes null on to
                                // succeedCallbackOrRetErr when an exception occurred.
                                if (result == null || result.isJsonNull()) {
                                    ((TextView) rootView.findViewById(R.id.hint2)).setText("Ошибка связи. Повторите");
                                    return;
                                }
                                // Action 4 picks the next step. isActive equal to 1 leads to
                                // password login (tag 6). A missing or other value with no error
                                // leads to registration (tag 5). A non-empty error is shown on the
                                // field and in the hint.
                                if (action == 4) {
                                    if (!result.has("isActive") || result.get("isActive").isJsonNull() || result.get("isActive").getAsInt() != 1) {
                                        if (!result.has("error") || result.get("error").getAsString().isEmpty()) {
                                            rootView.findViewById(R.id.email_sign_in_button2).setTag(5);
                                            ((TextView) rootView.findViewById(R.id.hint2)).setText("Нажмите \"Зарегистрироваться\" и сразу приступайте к работе.\nПароль будет отправлен на " + email);
                                            ((AppCompatButton) rootView.findViewById(R.id.email_sign_in_button2)).setText("Зарегистрироваться");
                                        } else {
                                            emailView.setError(result.get("error").getAsString(), null);
                                            ((TextView) rootView.findViewById(R.id.hint2)).setText(result.get("error").getAsString());
                                        }
                                    } else {
                                        rootView.findViewById(R.id.email_sign_in_button2).setTag(6);
                                        ((AppCompatButton) rootView.findViewById(R.id.email_sign_in_button2)).setText("Войти");
                                        rootView.findViewById(R.id.password2RL).setVisibility(View.VISIBLE);
                                        mPasswordView2.setText(fingerprintPassed ? MyApplication.instance.prefs.getString("passwordLastUsed2", "") : "");
                                        rootView.findViewById(R.id.forgetPass2).setVisibility(View.VISIBLE);
                                        // When biometrics are enabled and a password was saved for
                                        // this form, the prompt opens straight away. Its success
                                        // path forces action 6.
                                        if (MyApplication.instance.prefs_default.getBoolean("useBio", false) && !MyApplication.instance.prefs.getString("passwordLastUsed2", "").isEmpty())
                                            displayBiometricPrompt();
                                    }
                                } else if (action == 5) {
                                    // A positive userId means registration worked. Only then is
                                    // the result handed to the activity. If the activity accepts
                                    // it, the password the server returned replaces the hash, so
                                    // askForBiometry saves the real one.
                                    if (result.has("userId") && result.get("userId").getAsInt() > 0) {
                                        MyApplication.instance.prefs_default.edit().putString("userNetwork", "email").apply();
                                        String logErr = ((MainActivity2) getActivity()).succeedCallbackOrRetErr(e == null ? result : null);
                                        if (logErr != null) {
                                            emailView.setError(logErr, null);
                                            ((TextView) rootView.findViewById(R.id.hint2)).setText(logErr);
                                        } else {
                                            password = result.has("pass") ? result.get("pass").getAsString() : "";
                                            resetFastEmailAuthFields();
                                            askForBiometry();
                                        }
                                    } else {
                                        emailView.setError("Не удалось. " + (result.has("error") ? result.get("error").getAsString() : ""), null);
                                    }
                                } else if (action == 7) {
                                    // Defaults to a generic done text. A non-empty "hint" replaces
                                    // it, and a non-empty "error" replaces both.
                                    String hint = result.has("hint") && !result.get("hint").getAsString().isEmpty() ? result.get("hint").getAsString() : "Выполнено";
                                    if (result.has("error") && !result.get("error").getAsString().isEmpty())
                                        hint = result.get("error").getAsString();
                                    mytoast(hint, true);
                                    ((TextView) rootView.findViewById(R.id.hint2)).setText(hint);
                                } else if (action == 6) {
                                    // The sign-in network is recorded as email before the error
                                    // check, so it is written even when the password is rejected.
                                    MyApplication.instance.prefs_default.edit().putString("userNetwork", "email").apply();
                                    String logErr = null;
                                    if (result.has("error") && !result.get("error").getAsString().isEmpty()) {
                                        passwordView.setError(result.get("error").getAsString(), null);
                                        ((TextView) rootView.findViewById(R.id.hint2)).setText(result.get("error").getAsString());
                                    } else {
                                        logErr = ((MainActivity2) getActivity()).succeedCallbackOrRetErr(e != null ? null : result);
                                        if (logErr == null) {
                                            resetFastEmailAuthFields();
                                            askForBiometry();
                                        }
                                        else ((TextView) rootView.findViewById(R.id.hint2)).setText(logErr);
                                    }

                                }
                            } else {
                                // Service logins are tagged "server". The PIN is cleared after
                                // every reply, so a retry must enter it again.
                                MyApplication.instance.prefs_default.edit().putString("userNetwork", "server").apply();
                                String logErr = ((MainActivity2) getActivity()).succeedCallbackOrRetErr(e != null ? null : result);
                                pinCode.setText("");
                                if (logErr != null) {
                                    // An error whose text contains "PIN" reveals the PIN box and
                                    // puts the message there. Any other error is shown on the
                                    // password field.
                                    if (logErr.contains("PIN")) {
                                        pinCodeContainer.setVisibility(View.VISIBLE);
                                        pinCode.setError(logErr, null);
                                        mytoast(logErr, true);
                                    } else
                                        passwordView.setError(logErr, null);
                                } else {
                                    askForBiometry();
                                }
                            }
                        }
                    });

        } else focusView.requestFocus(); // its error shows beside it
    }

    /**
     * Saves the latest password for biometric re-login, or asks for permission first. Without
     * usable biometrics it does nothing. With "useBio" already on, it stores the password under
     * the active form's key, the value displayBiometricPrompt later fills in. Otherwise tapping
     * Yes in the dialog turns the flag on and calls this method again, which then takes the saving
     * branch and uses the password field as it is at tap time.
     */
    void askForBiometry() {
        if (!bioAvailable) return;
        if (MyApplication.instance.prefs_default.getBoolean("useBio", false)) {
            boolean asCivil = rootView.findViewById(R.id.loginServiceRL).getTag() == null;
            MyApplication.instance.prefs.edit().putString(asCivil ? "passwordLastUsed2" : "passwordLastUsed", password).apply();
        } else
            ((MainActivity2) getActivity()).mytoast(true, "В следующий раз войти по отпечатку или лицу?", "Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.instance.prefs_default.edit().putBoolean("useBio", true).apply();
                    askForBiometry();
                    MyApplication.instance.YandexMetricaReportEvent("Проблемы.Отпечаток");
                }
            }, null, true);
    }

    /**
     * An input with "@" must match the platform email pattern. One without "@" is accepted only in
     * the service form and only when longer than 2 characters. Example: "abc" passes in the
     * service form and fails in the default form.
     */
    private boolean isEmailValid(String email, boolean asCivil) {
        if (email == null) return false;
        if (email.contains("@"))
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        else
            return !asCivil && email.length() > 2;
    }

    /**
     * Only length is checked: "ab" fails and "abc" passes.
     */
    private boolean isPasswordValid(String password) {
        return password != null && password.length() > 2;
    }

    /**
     * Shows the system biometric dialog bound to this fragment and delivers its callbacks on the
     * main thread. Error and failure callbacks only call super, so cancelling leaves the form
     * unchanged.
     */
    void displayBiometricPrompt() {
        BiometricPrompt bioPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(getContext()),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode,
                                                      CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        // The mode is read again when authentication succeeds, so a switch while
                        // the dialog was open is respected.
                        boolean asCivil = rootView.findViewById(R.id.loginServiceRL).getTag() == null;
                        ColorStateList primaryTint = ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary));
                        fingerprintPassed = true;
                        if (asCivil) {
                            fingerprintBtn2.setImageTintList(primaryTint);
                            mEmailView2.setText(MyApplication.instance.prefs.getString("loginLastUsed2", ""));
                            mPasswordView2.setText(MyApplication.instance.prefs.getString("passwordLastUsed2", ""));

                            // The default form forces action 6 to skip the email lookup. The
                            // service form passes null, which reads the button tag.
                            attemptLogin(6);
                        } else {
                            fingerprintBtn.setImageTintList(primaryTint);
                            mEmailView.setText(MyApplication.instance.prefs.getString("loginLastUsed", ""));
                            mPasswordView.setText(MyApplication.instance.prefs.getString("passwordLastUsed", ""));
                            attemptLogin(null);
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                    }
                });

        // The subtitle shows the last login of the active form, the one whose stored password will
        // be filled in.
        boolean asCivil = rootView.findViewById(R.id.loginServiceRL).getTag() == null;
        BiometricPrompt.PromptInfo promptInfo =
                new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("Биометрическая авторизация")
                        .setSubtitle("Подтвердите вход с логином " + (asCivil ? MyApplication.instance.prefs.getString("loginLastUsed2", "") : MyApplication.instance.prefs.getString("loginLastUsed", "")))
                        .setNegativeButtonText("Отмена")
                        .build();

        bioPrompt.authenticate(promptInfo);

    }

    /**
     * Starts the OpenID Connect sign-in. It asks the server for client settings, saves them,
     * fetches the issuer's discovery document and launches the AppAuth authorization intent with
     * request code 59. onActivityResult completes the token exchange from the saved values.
     */
    void kkLoginClick() {
        // The button is disabled and blinks for a fixed 1750 ms regardless of how the request
        // ends, which stops rapid repeat taps.
        rootView.findViewById(R.id.buttonKK).setEnabled(false);
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(150);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        rootView.findViewById(R.id.buttonKK).startAnimation(anim);
        rootView.findViewById(R.id.buttonKK).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        rootView.findViewById(R.id.buttonKK).setEnabled(true);
                        rootView.findViewById(R.id.buttonKK).clearAnimation();
                    }
                },
                1750); //разблокировать

        final String url_ = MyApplication.instance.myServer() + "/mob_ajax.php?action=getKeyCloak&v=1";
        JsonObject json_ = new JsonObject();
        json_.addProperty("deviceId", ((MainActivity2) getActivity()).getTrueDeviceID());
        Log.d(TAG, "kkLoginClick запрос " + url_ + "&json=" + json_);

        Ion.with(this)
                .load(url_)
                .setTimeout(7000)
                .setJsonObjectBody(json_)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d(TAG, "kkLoginClick got " + (result != null ? "response" : "null"));
                        // The request succeeds only with no exception, a non-empty object, and a
                        // missing or empty "error".
                        if (e == null && result != null && result.size() != 0 &&
                                (result.get("error") == null || result.get("error").getAsString().equals(""))
                        ) {
                            // "resource" becomes the client id. The issuer is built from
                            // "auth-server-url" and "realm": a base B and realm R give B +
                            // "/realms/" + R.
                            if (result.has("resource") && !result.get("resource").isJsonNull() && result.get("resource") != null) {
                                String kkURL = result.get("auth-server-url").getAsString();
                                String kkRealm = result.get("realm").getAsString();

                                Uri kkUri = Uri.parse(kkURL + "/realms/" + kkRealm);
                                final String kkClientID = result.get("resource").getAsString();
                                final String kkSecret = result.getAsJsonObject("credentials").get("secret").getAsString();
                                // The redirect is a custom scheme made from the package name. It
                                // and the code verifier are saved because the token request in
                                // onActivityResult must repeat exactly the values used here.
                                final String kkRedirect = getContext().getPackageName() + ":/oauth2redirect";
                                final String kkCodeVerifier = CodeVerifierUtil.generateRandomCodeVerifier();

                                MyApplication.instance.prefs.edit()
                                        .putString("kkClientID", kkClientID)
                                        .putString("kkSecret", kkSecret)
                                        .putString("kkRedirect", kkRedirect)
                                        .putString("kkCodeVerifier", kkCodeVerifier)
                                        .apply();

                                // Runs discovery on the issuer URI. The callback runs later,
                                // possibly after the fragment has changed state.
                                AuthorizationServiceConfiguration.fetchFromIssuer(kkUri,
                                        new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                                            @Override
                                            public void onFetchConfigurationCompleted(
                                                    AuthorizationServiceConfiguration serviceConfiguration,
                                                    AuthorizationException ex) {
                                                if (ex == null && serviceConfiguration!=null) {
                                                    String endSessionEndpoint = "";
                                                    try {
                                                        // The end-session endpoint is stored as an empty
                                                        // string when the discovery document lacks it. The
                                                        // whole configuration is kept as JSON next to it.
                                                        endSessionEndpoint = serviceConfiguration.discoveryDoc.docJson.getString("end_session_endpoint");
                                                    } catch (JSONException jsExc) {}
                                                    MyApplication.instance.prefs.edit()
                                                            .putString("KKend_session_endpoint", endSessionEndpoint)
                                                            .putString("KKserviceConfiguration", serviceConfiguration.toJsonString())
                                                            .apply();

                                                    // authState must be set before the intent starts,
                                                    // because onActivityResult checks it for request 59.
                                                    authState = new AuthState(serviceConfiguration);
                                                    // Requests an authorization code with the openid,
                                                    // email and profile scopes and attaches the PKCE
                                                    // code verifier generated above.
                                                    final AuthorizationRequest.Builder authRequestBldr =
                                                            new AuthorizationRequest.Builder(
                                                                    serviceConfiguration,
                                                                    kkClientID,
                                                                    "code",
                                                                    Uri.parse(kkRedirect)
                                                            )
                                                                    .setScope("openid email profile")
                                                                    .setCodeVerifier(kkCodeVerifier);
                                                    try {
                                                        AuthorizationService authService = new AuthorizationService(getContext());
                                                        Intent authIntent = authService.getAuthorizationRequestIntent(authRequestBldr.build());
                                                        // Request code 59 is the one onActivityResult
                                                        // checks.
                                                        ProfileFragment.this.startActivityForResult(authIntent, 59);
                                                        authService.dispose();
                                                    } catch (Exception e) {
                                                        mytoast("нет входа", false);
                                                    }
                                                } else {
                                                    mytoast("нет данных входа", false);
                                                }
                                            }
                                        });
                            } else {
                                mytoast("нет входа", false);
                            }
                        } else {
                            // Shows the server's error text when one is present, and a generic
                            // connection error otherwise.
                            mytoast((result == null || !result.isJsonObject() || result.get("error") == null || result.get("error").getAsString().equals("")) ? "Ошибка связи" : result.get("error").getAsString(), false);
                        }
                    }
                });

    }

    /**
     * Switches between the name label and the name editor. reverse is true when the label is
     * visible, so the call opens the editor. Opening copies the current name, closes the editor
     * again when it loses focus, and submits on Done. Calling it while the editor is open shows
     * the label again.
     */
    void showUsernameTextField() {
        boolean reverse = rootView.findViewById(R.id.usernameTV).getVisibility() == View.VISIBLE;
        rootView.findViewById(R.id.usernameTV).setVisibility(reverse ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.usernameEditTextContainer).setVisibility(reverse ? View.VISIBLE : View.GONE);
        if (reverse) {
            ((TextInputEditText) rootView.findViewById(R.id.usernameEditText)).setText(((TextView) rootView.findViewById(R.id.usernameTV)).getText().toString());
            rootView.findViewById(R.id.usernameEditText).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        rootView.findViewById(R.id.usernameTV).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.usernameEditTextContainer).setVisibility(View.GONE);
                    }
                }
            });
            ((TextInputEditText) rootView.findViewById(R.id.usernameEditText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only Done or a hardware Enter (IME_NULL) submits. Other actions return false
                    // so default handling continues.
                    if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) return false;
                    JsonObject json = new JsonObject();
                    json.addProperty("username", ((TextInputEditText) rootView.findViewById(R.id.usernameEditText)).getText().toString());
                    // The name is written to preferences only after the server confirms. Clearing
                    // focus then fires the focus listener above, which restores the label.
                    savePersonalOptions(json, new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.instance.prefs_default.edit().putString("username", ((TextInputEditText) rootView.findViewById(R.id.usernameEditText)).getText().toString()).apply();
                            rootView.findViewById(R.id.usernameEditText).clearFocus();
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * Handles every registered view in order. Views not matched earlier fall through to the last
     * branch, which is where the social login buttons end up.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonKK) {
            kkLoginClick();
        } else if (v.getId() == R.id.myProblems && getActivity() != null) {
            ((MainActivity2) getActivity()).gotoMyTasks();
        } else if ((v.getId() == R.id.email_sign_in_button2) || (v.getId() == R.id.email_sign_in_button)) {
            attemptLogin(null);
            // Both sign-in buttons report an email sign-in, even when the service form was used.
            MyApplication.instance.YandexMetricaReportEvent("Проблемы.Соц. сеть", "{\"Способ входа\":\"Email\"}");
        } else if (v.getId() == R.id.usernameEditBtn) {
            showUsernameTextField();
        } else if (v.getId() == R.id.card_view) {
            // A tap on the card closes the name editor only while it is open, and never opens it.
            if (rootView.findViewById(R.id.usernameEditTextContainer).getVisibility() == View.VISIBLE)
                showUsernameTextField();
        } else if (v == fingerprintBtn2 || v == fingerprintBtn) {
            displayBiometricPrompt();
        } else if (v.getId() == R.id.loginServiceHeader) {
            // Flips the form by toggling loginServiceRL's tag between 1 and null, then lets
            // updateUI show the matching layout with a slide transition.
            TransitionManager.beginDelayedTransition((ViewGroup) v.getParent(), new Slide(Gravity.BOTTOM));
            boolean asCivil = rootView.findViewById(R.id.loginServiceRL).getTag() == null;
            rootView.findViewById(R.id.loginServiceRL).setTag(asCivil ? 1 : null);
            updateUI();
        } else if (v.getId() == R.id.avatarCV) {

            // Gallery uses request 123 with a single-image limit. Camera uses 124. Both results
            // are handled in onActivityResult.
            new AlertDialog.Builder(getActivity())
                    .setMessage("Заменить аватару")
                    .setPositiveButton("Галерея", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ImagePicker.create(ProfileFragment.this)
                                    .theme(R.style.ImagePickerTheme)
                                    .toolbarImageTitle("Выберите фото") // image selection title
                                    .imageLoader(new PicassoImageLoader())
                                    .includeVideo(false)
                                    .limit(1)
                                    .start(123);
                            return;
                        }
                    })
                    .setNeutralButton("Камера", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ImagePicker.cameraOnly()
                                    .start(ProfileFragment.this, 124);
                        }
                    })
                    .setCancelable(true)
                    .show();
        } else if (v.getId() == R.id.forgetPass2) {
            // Forces action 7, which skips the password check and asks the server for a reminder
            // for the typed email.
            attemptLogin(7);
        } else {
            // Social buttons spin for 250 ms first. The login starts only in onAnimationEnd
            // through onClickProc, so if the animation never ends the login never starts.
            Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setRepeatCount(0);
            anim.setDuration(250);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    onClickProc(v);
                }
            });
            v.startAnimation(anim);

            MyApplication.instance.YandexMetricaReportEvent("Проблемы.Соц. сеть", "{\"Способ входа\":\"Социальная сеть\"}");
        }
    }

    /**
     * Spins the button once more and passes the provider code for the clicked button to
     * MainActivity2.loginBranches.
     */
    void onClickProc(View v) {
        Log.d(TAG, "Profile onClickProc - will animate btn");
        animateMe(v);
        if (v.getId() == R.id.loginBtnVk) {
            ((MainActivity2) getActivity()).loginBranches("vk");
        } else if (v.getId() == R.id.loginBtnFb) {
            ((MainActivity2) getActivity()).loginBranches("fb");
        } else if (v.getId() == R.id.loginBtnYa) {
            ((MainActivity2) getActivity()).loginBranches("ya");
        } else if (v.getId() == R.id.loginBtnKS) {
            ((MainActivity2) getActivity()).loginBranches("ks");
        } else if (v.getId() == R.id.loginBtnGoogle) {
            ((MainActivity2) getActivity()).loginBranches("go");
        } else if (v.getId() == R.id.loginBtnMsal) {
            // The "msal" branch shows the spinner for a fixed 2000 ms, with no link to when that
            // login actually finishes.
            showProgress(true);
            ((MainActivity2) getActivity()).loginBranches("msal");
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                        }
                    },
                    2000);
        }
    }

    /**
     * A 250 ms full turn around the view's centre. Its listener methods are empty.
     */
    void animateMe(View v) {
        Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(0);
        anim.setDuration(250);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(anim);
    }

    /**
     * Rebuilds the screen from preferences. A positive userId counts as signed in. Each info line
     * is hidden when its text is empty, so a signed-out user sees none of them.
     */
    void updateUI() {
        boolean logged = MyApplication.instance.prefs_default.getInt("userId", 0) > 0;
        ((TextView) rootView.findViewById(R.id.usernameTV)).setText(logged ? (MyApplication.instance.prefs_default.getString("fio", "").isEmpty() ? MyApplication.instance.prefs_default.getString("username", "") : MyApplication.instance.prefs_default.getString("fio", "")) : "");
        rootView.findViewById(R.id.userNameLL).setVisibility(((TextView) rootView.findViewById(R.id.usernameTV)).getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        ((TextView) rootView.findViewById(R.id.emailTV)).setText(logged ? MyApplication.instance.prefs_default.getString("email", "") : "");
        rootView.findViewById(R.id.emailTV).setVisibility(((TextView) rootView.findViewById(R.id.emailTV)).getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        ((TextView) rootView.findViewById(R.id.networkTV)).setText(
                logged ? "Выполнен вход через " + MyApplication.instance.prefs_default.getString("userNetwork", "")
                        + (MyApplication.instance.prefs_default.getInt("userMode", -1) > 0 ? "\nСЛУЖЕБНАЯ АВТОРИЗАЦИЯ" : "")
                        + "\nUID: " + MyApplication.instance.prefs_default.getInt("userId", 0)
                        : ""
        );
        // The network line adds a service-login marker when userMode is above 0, and ends with the
        // numeric user id.
        rootView.findViewById(R.id.networkTV).setVisibility(((TextView) rootView.findViewById(R.id.networkTV)).getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        rootView.findViewById(R.id.myProblems).setVisibility(logged ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.myscoreTV).setVisibility(logged ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(R.id.myscoreTV)).setText("Мои баллы: " + (MyApplication.instance.myScore > 0 ? MyApplication.instance.myScore : "ещё нет"));
        if (logged && !MyApplication.instance.prefs_default.getString("userPhoto", "").equals("")) {
            String img = MyApplication.instance.prefs_default.getString("userPhoto", "");
            // A photo path that does not start with "http" is treated as relative to the server.
            // Example: "img/a.jpg" becomes myServer() + "/img/a.jpg".
            if (!img.startsWith("http")) img = MyApplication.instance.myServer() + "/" + img;
            // The stable key ends with the current time in whole seconds, so a reload in a later
            // second gets a new cache key. A successful load also refreshes the bottom bar avatar,
            // if the fragment is still attached.
            Picasso.get()
                    .load(img)
                    .stableKey("city" + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id)) + "user" + MyApplication.instance.prefs_default.getInt("userId", 0) + "&r=" + Math.floor(System.currentTimeMillis() / 1000))
                    .resize((int) (100 * MyApplication.instance.density), (int) (100 * MyApplication.instance.density))
                    .into((ImageView) rootView.findViewById(R.id.photoImageView), new Callback() {
                        @Override
                        public void onSuccess() {
                            if (getActivity() != null) ((MainActivity2) getActivity()).updateBottombarAvatar();
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "updateUI: " + e);
                        }
                    });
        }
        else
            ((ImageView) rootView.findViewById(R.id.photoImageView)).setImageDrawable(AppCompatDrawableManager.get().getDrawable(getActivity(), R.mipmap.ic_launcher));

        // Signed in hides every login section. The block below then picks one form for a
        // signed-out user.
        rootView.findViewById(R.id.loginServiceHeader).setVisibility(logged ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.loginLayout).setVisibility(logged ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.loginServiceRL).setVisibility(logged ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.loginLayoutTitle).setVisibility(logged ? View.GONE : View.VISIBLE);
        onPrepareOptionsMenuProc(null);
        if (!logged) {
            boolean asCivil = rootView.findViewById(R.id.loginServiceRL).getTag() == null;
            // The default form shows loginLayout and the service form shows loginServiceRL. The
            // header text offers the switch to the other one.
            rootView.findViewById(R.id.loginLayout).setVisibility(asCivil ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.loginServiceRL).setVisibility(!asCivil ? View.VISIBLE : View.GONE);
            ((TextView) rootView.findViewById(R.id.loginServiceHeaderTV)).setText(!asCivil ? "Вернуться к обычному входу" : "Служебный вход");
        }

        // Each fingerprint button needs both biometrics and a saved password for its form.
        // INVISIBLE keeps its layout space.
        fingerprintBtn2.setVisibility(bioAvailable && !MyApplication.instance.prefs.getString("passwordLastUsed2", "").isEmpty() ? View.VISIBLE : View.INVISIBLE);
        fingerprintBtn.setVisibility(bioAvailable && !MyApplication.instance.prefs.getString("passwordLastUsed", "").isEmpty() ? View.VISIBLE : View.INVISIBLE);
        // Every refresh, including one from a broadcast, sends the default form back to step 4 and
        // hides the password row.
        resetFastEmailAuthFields();
    }

    /**
     * Puts the default form back to its first step: tag 4, the start label, password and reminder
     * rows hidden, and errors and hint cleared.
     */
    void resetFastEmailAuthFields() {
        rootView.findViewById(R.id.email_sign_in_button2).setTag(4);
        ((AppCompatButton) rootView.findViewById(R.id.email_sign_in_button2)).setText("Вперед!");
        rootView.findViewById(R.id.password2RL).setVisibility(View.GONE);
        rootView.findViewById(R.id.forgetPass2).setVisibility(View.GONE);
        mEmailView2.setEnabled(true);
        mEmailView2.setError(null);
        mPasswordView2.setError(null);
        ((TextView) rootView.findViewById(R.id.hint2)).setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action name ends with the current cityId, so the receiver only hears broadcasts sent
        // for that city's action string.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((brUI), new IntentFilter("zatoUpdateUI" + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the same receiver object registered in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brUI);
    }

    /**
     * Request 59 completes the OpenID sign-in, 123 and 124 upload a new avatar, and 60 only
     * refreshes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 59
                && authState != null) {
            AuthorizationResponse resp = AuthorizationResponse.fromIntent(data);
            AuthorizationException ex = AuthorizationException.fromIntent(data);
            // Updates the state with the response or the error before either is checked.
            authState.update(resp, ex);

            if (resp != null) {
                // Exchanges the code using the client id, code verifier, redirect URI and secret
                // saved in kkLoginClick, with the secret sent in the request body.
                final ClientSecretPost clientSecretPost = new ClientSecretPost(MyApplication.instance.prefs.getString("kkSecret", ""));
                final TokenRequest tokenRequest =
                        new TokenRequest.Builder(
                                authState.getAuthorizationServiceConfiguration(),
                                MyApplication.instance.prefs.getString("kkClientID", ""))
                                .setAuthorizationCode(resp.authorizationCode)
                                .setCodeVerifier(MyApplication.instance.prefs.getString("kkCodeVerifier", ""))
                                .setRedirectUri(Uri.parse(MyApplication.instance.prefs.getString("kkRedirect", "")))
                                .build();

                final AuthorizationService authService = new AuthorizationService(getContext());
                authService.performTokenRequest(tokenRequest, clientSecretPost, new AuthorizationService.TokenResponseCallback() {

                    @Override
                    public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException e) {
                        // The service is disposed as soon as the exchange returns, on either path.
                        authService.dispose();
                        if (e == null) {
                            authState.update(tokenResponse, e);
                            // Saves the access token and passes it, the refresh token and its
                            // expiry time to MainActivity2.loginCallbackKK.
                            MyApplication.instance.prefs.edit().putString("KKtoken", authState.getAccessToken()).apply();
                            JsonObject jo = new JsonObject();
                            jo.addProperty("token", authState.getAccessToken());
                            jo.addProperty("refreshToken", authState.getRefreshToken());
                            jo.addProperty("keycloakTokenWillExpire", authState.getAccessTokenExpirationTime());

                            ((MainActivity2) getActivity()).loginCallbackKK(jo, false);
                            return;
                        }
                        Log.e(TAG, "ProfileFragment: onActivityResult KK2: " + e);
                        mytoast("не авторизовано (2)", false);
                        // On a failed exchange the network is recorded as "keycloak" and the
                        // activity logs out, clearing any partial sign-in.
                        MyApplication.instance.prefs_default.edit().putString("userNetwork", "keycloak").apply();
                        ((MainActivity2) getActivity()).logout(false);
                    }
                });
            } else {
                Log.e(TAG, "ProfileFragment: onActivityResult KK: " + ex);
                mytoast("не авторизовано", false);
            }
            return;
        }
        if (requestCode == 123 || requestCode == 124) {
            // Cancelling the picker calls claimOnPermissions, as the user may have backed out
            // because a permission was missing.
            if (resultCode == Activity.RESULT_CANCELED) { // on back button not choose any image
                MyApplication.instance.claimOnPermissions(getActivity());
                return;
            }
            List<Image> images = data != null ? ImagePicker.getImages(data) : null;
            if (images == null || images.size() <= 0) return;

            // resizePhoto returns the path to upload. A name containing "resized_" is a temporary
            // copy that is deleted once the upload finishes.
            String shortname = MyApplication.instance.resizePhoto(images.get(0).getPath());

            String uploadURL_ = MyApplication.instance.myServer() + "/uploadfile/index.php";
            showProgress(true);

            // Multipart upload into the "users" target, with the user id and the image as JPEG.
            // Progress is shown in the login progress bar.
            Ion.with(this)
                    .load("POST", uploadURL_)
                    .uploadProgressBar((ProgressBar) rootView.findViewById(R.id.login_progress))
                    .setMultipartParameter("upload_url", "users")
                    .setMultipartParameter("renameShort", "1")
                    .setMultipartParameter("minFileSize", "10")
                    .setMultipartParameter("privateUserId", "" + MyApplication.instance.prefs_default.getInt("userId", 0))
                    .setMultipartFile("files", "image/jpeg", new File(shortname))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.d(TAG, "Profile ava: ion done, " + result + ", " + e);
                            showProgress(false);
                            if (shortname.contains("resized_")) {
                                new File(shortname).delete(); // уборка своей копии
                            }
                            String err = "";
                            if (e == null && result != null && result.size() != 0) {
                                if (result.get("error") != null)
                                    err = result.get("error").getAsString();
                                // A top-level "error" is read first. An error on the first file
                                // overrides it. If the "files" array cannot be read, a fixed error
                                // code is shown instead.
                                try {
                                    if (result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("error") != null)
                                        err = result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("error").getAsString();
                                } catch (Exception err_) {
                                    Log.e(TAG, "publish json decode: " + err_);
                                    err = "Ошибка 723p";
                                }
                                if (!err.isEmpty()) {
                                    mytoast("Невозможно: " + err, false);
                                } else {
                                    // Only the thumbnail URL is saved, first on the server as
                                    // "ico" and, once the server confirms, as "userPhoto". The
                                    // refresh that follows then loads the new avatar.
                                    String url = result.get("files").getAsJsonArray().get(0).getAsJsonObject().get("thumbnailUrl").getAsString();
                                    JsonObject json = new JsonObject();
                                    json.addProperty("ico", url);
                                    savePersonalOptions(json, new Runnable() {
                                        @Override
                                        public void run() {
                                            MyApplication.instance.prefs_default.edit().putString("userPhoto", url).apply();
                                        }
                                    });
                                }
                            } else {
                                mytoast("Не удалось" + (e!=null?e.toString():err), false);
                            }
                        }
                    });
            return;
        }
        // Request 60 only triggers a refresh of the screen.
        if (requestCode == 60) updateUI();
    }

    /**
     * Used by the default form's email and password fields and by the service form's password and
     * PIN fields. Done or Enter triggers attemptLogin, and returning true consumes the event.
     */
    @Override
    public boolean onEditorAction(TextView view, int id, KeyEvent event) {
        if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
            attemptLogin(null);
            return true;
        }
        return false;
    }

    /**
     * Adds the current userId to the given JSON and posts it as personal options. Success needs no
     * exception, a non-empty reply, a missing or empty "error", and an "ok" key. The callback then
     * runs before updateUI, so any preference it writes is visible to the refresh. Any other
     * outcome shows a toast built from the raw error element and the exception text.
     */
    void savePersonalOptions(JsonObject json, final Runnable callback) {
        json.addProperty("id", MyApplication.instance.prefs_default.getInt("userId", 0));

        final String url_ = MyApplication.instance.myServer() + "/ajax.php?action=setPersonalOptions";
        Log.d(TAG, "savePersonalOptions запрос " + url_ + "&json=" + json);
        showProgress(true);
        Ion.with(this)
                .load(url_)
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d(TAG, "savePersonalOptions  ion done, " + result + " " + e);
                        showProgress(false);
                        if (e == null && result != null && result.size() != 0 &&
                                (!result.has("error") || result.get("error").getAsString().isEmpty())) {
                            if (result.has("ok")) {
                                if (callback != null) callback.run();
                                updateUI();
                                return;
                            }
                        }
                        mytoast("" + (result != null ? result.get("error") : "") + " " + (e != null ? "" + e : ""), false);
                    }
                });
    }


    /**
     * Deletes the account in three steps. Step 0 asks a yes/no question, step 1 asks the user to
     * tap a random number, and step 2 sends the request.
     */
    void deleteAccount(final int step) {
        if (step < 1) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Удалить профиль?")
                    .setMessage("Будут стёрты все ваши данные, пропадёт доступ к логину и заявкам")
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteAccount(1);
                                }
                            }
                    )
                    .setNegativeButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // do nothing
                                }
                            }
                    )
                    .setCancelable(true)
                    .create()
                    .show();
            return;
        }
        if (step < 2) {
            // The key is a random number from 1 to 6, because Math.random() * 6 lies in [0, 6) and
            // truncates to 0 through 5.
            final int key = (int) (Math.random() * 6) + 1;
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity())
                    .setTitle("Если уверены, нажмите " + key)
                    .setCancelable(true);
            // The list holds "1" to "6" at indexes 0 to 5 and cancel at index 6. Only index key−1
            // continues: for key 4 that is index 3. Any other choice, including cancel, just
            // closes the dialog.
            String[] range = new String[7];
            for (int i = 0; i < 6; i++) range[i] = "" + (i + 1);
            range[6] = "Отмена";
            mBuilder.setItems(range, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == key - 1)
                        deleteAccount(2);
                }
            });
            AlertDialog mDialog = mBuilder.create();

            mDialog.show();
            return;
        }

        JsonObject json = new JsonObject();
        json.addProperty("deleteAccount", true);
        // Once the server confirms the deletion, logout(true) runs. A failed request only shows a
        // toast.
        savePersonalOptions(json, new Runnable() {
            @Override
            public void run() {
                ((MainActivity2) getActivity()).logout(true);
            }
        });
    }
}
