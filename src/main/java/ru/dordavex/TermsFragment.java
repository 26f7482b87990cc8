/*
 * Shows the help screen: a toolbar title, an underlined site link that asks before opening a
 * browser, a version and device line, a support email button, and a WebView with the terms page.
 * The version line is built once in onCreate and used in both the view and the support email. A
 * background thread waits until the device is online and then loads the terms page on the UI
 * thread. The empty broadcast receiver is registered for the city-specific update action in
 * onResume and removed in onPause.
 */
package ru.dordavex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TermsFragment extends MyFragment {
    WebView webView;
    String versionName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);
        versionName = "";
        try {
            // If the package lookup fails, versionName stays empty and the line below starts with
            // ", SDK".
            versionName = "Version: " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Exception Version Name: " + e.getLocalizedMessage());
        }
        // The user and device ids come from default preferences with fallbacks 0 and -1, so
        // missing ids show as "ID 0" and "deviceID -1".
        versionName = versionName + ", SDK " + Build.VERSION.SDK_INT + ", ID " + MyApplication.instance.prefs_default.getInt("userId", 0) + ", deviceID " + MyApplication.instance.prefs_default.getInt("deviceId", -1);

        // The receiver ignores every broadcast; it exists so that onResume and onPause have a
        // receiver to register and unregister.
        brUI = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is cleared before the loader thread starts, because that thread checks it to
        // stop waiting and to skip loading.
        stopMe = false;
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        app_bar = view.findViewById(R.id.app_bar);
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The title is a stored prefix, or the app name when none is stored, followed by a fixed
        // suffix meaning "HELP".
        toolbar.setTitle(MyApplication.instance.prefs_default.getString("mainPreTitle", getResources().getString(R.string.app_name)) + ": ПОМОЩЬ");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

        //url clickable
        ((TextView) view.findViewById(R.id.siteLink)).setPaintFlags(((TextView) view.findViewById(R.id.siteLink)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) view.findViewById(R.id.siteLink)).setText(MyApplication.instance.prefs_default.getString("site", getResources().getString(R.string.city_url)));
        view.findViewById(R.id.siteLink).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The site address is read again at click time, so a preference changed after the
                // view was built is still used.
                final String url = MyApplication.instance.prefs_default.getString("site", getResources().getString(R.string.city_url));
                new AlertDialog.Builder(getActivity())
                        .setTitle(url)
                        .setMessage("Открыть сайт в браузере?")

                        .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyApplication.instance.openBrowserWith(url);
                            }
                        })
                        .setCancelable(true)
                        .show();
            }
        });


        ((TextView) view.findViewById(R.id.versionTV)).setText(versionName);
        view.findViewById(R.id.emailBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        webView = view.findViewById(R.id.webView);
        final WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on for pages shown in this WebView.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress indicator stays on until loading reaches 90 percent.
                showProgress(newProgress < 90);
            }
        });

        // The page starts at 75 percent scale, and the no-cache mode makes every load come from
        // the network.
        webView.setInitialScale(75);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("djd", "webview: url=" + url);

                // pdf files go to the browser, other http links stay in the webview
                if (url != null && url.startsWith("http")) {
                    if (url.endsWith(".pdf")) {
                        MyApplication.instance.openBrowserWith(url);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.e(TAG, "SSL error: " + error.toString());
                // An unsafe connection is not loaded: the load is cancelled and the user is told why.
                handler.cancel();
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                String message = "Connection is unsafe!";
                message += "\n(SSL error: " + error.toString() + ")";
                builder.setMessage(message);
                builder.setPositiveButton("OK", null);
                final android.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // The wait runs off the UI thread because it sleeps in 1.5-second steps until the
        // connection check is non-negative, stopMe is set, or the thread is interrupted.
        final Thread loadTerms = new Thread(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.instance.isOnlineAndFast() < 0) {
                    mytoast("Включите Интернет!", false);
                    while (true) {
                        try {
                            Thread.sleep(1500);
                            if (MyApplication.instance.isOnlineAndFast() >= 0 || stopMe) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    } // while
                } // if(!onlineAndFast)

                // The activity is read once, after the wait; it is null if the fragment was
                // detached meanwhile, and then nothing is loaded.
                final android.app.Activity activity = getActivity();
                // The load needs a strictly positive check, so a result of 0 ends the wait above
                // but still skips the load.
                if (stopMe == false && activity != null && MyApplication.instance.isOnlineAndFast() > 0)
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The city id comes from preferences, with the resource value as the
                            // default, and selects which terms page the server returns.
                            final String termsUrl =
                                    MyApplication.instance.myServer() + "/mob_terms.php?city=" +
                                            MyApplication.instance.prefs.getInt("cityId",
                                                    activity.getResources().getInteger(R.integer.city_id));
                            webView.loadUrl(termsUrl);
                        }
                    });
            }
        });
        loadTerms.start();

        return view;
    }

    /**
     * Opens a chooser for a support email whose body ends with a device-info line, or shows a
     * toast if no app can handle it.
     */
    void sendEmail() {
        // Send email to techsupport
        String deviceInfo = versionName + ", city " + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id));
        deviceInfo = deviceInfo + ", Model " + Build.BRAND + " " + Build.MODEL + ", ";
        // The "hh" pattern gives 12-hour time with no AM/PM marker, shown in the device's default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM hh:mm", Locale.getDefault());
        deviceInfo = deviceInfo + dateFormat.format(new Date());

        String emailMessageText =
                "Опишите вашу проблему:\n\n\n------------" +
                        "\nНе удаляйте следующую строку!" +
                        "\n" + deviceInfo;

        // The support address comes from default preferences, with a built-in fallback.
        String emailTechsupport = MyApplication.instance.prefs_default.getString("emailTechsupport", "techsupport@mail.example");
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailTechsupport));
        // Replacing the data with a bare mailto: leaves the recipient to EXTRA_EMAIL on the next
        // line.
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTechsupport});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Вопрос из приложения " + getResources().getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessageText);
        // Without this check, startActivity would throw if no app can handle a mailto intent.
        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(emailIntent, "Отправить письмо в техподдержку"));
        } else {
            mytoast("У вас на аппарате нет почты", false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The action matches the one the suggestion provider broadcasts for the same city id.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brUI, new IntentFilter("zatoUpdateUI" + MyApplication.instance.prefs.getInt("cityId", getResources().getInteger(R.integer.city_id))));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is removed here because it was registered in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brUI);
    }


} // end class
