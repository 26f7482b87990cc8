/*
 * Asks the server which address belongs to the map layer picked in the main menu, then shows it in
 * an embedded WebView, passes it to an outside app or browser, or closes the screen. onCreate sets
 * the toolbar title from a stored menu id and posts a message to mHandler, whose handler runs
 * getUrl4layer; a failed request is retried every 5 seconds. The server's "android" code picks the
 * route, and a WebView route whose host lies outside the server's domain is sent outside instead.
 * The stopMe flag, set in onDestroy, keeps queued retries and the delayed page load from acting
 * after the screen is gone.
 */
package ru.dordavex.layers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ru.dordavex.MyApplication;
import ru.dordavex.R;

public class MarketplaceActivity extends AppCompatActivity {

	/**
	 * Hidden once the server answers, then shown or hidden by the WebView's load progress.
	 */
	ProgressBar pr10;
	String TAG = "djd";

	WebView webView;
	Toolbar toolbar;
	AppBarLayout appbar;

	/**
	 * Set only in onDestroy; checked before each request, in the request callback and when the
	 * delayed load fires.
	 */
	boolean stopMe = false;

	/**
	 * Stays -1 when no menu id is stored; any negative value makes the callback close the screen
	 * as unavailable.
	 */
	int currentMainMenuNumber = -1;
	/**
	 * Begins as the server base and is replaced by the final layer address before the WebView
	 * loads it; the "retry in browser" dialog also opens this value.
	 */
	String originalUrl = MyApplication.instance.myServer();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.activity_webview_layer);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		appbar = findViewById(R.id.app_bar);

		currentMainMenuNumber = MyApplication.instance.prefs.getInt("currentMainMenuNumber", -1);

		String toolbarTitle = getResources().getString(R.string.app_name);
		// The name list and the id array are parallel: name i belongs to id i, and the loop runs
		// over the names, so the ids need at least as many entries. With ids {3, 7} and names {A,
		// B}, a stored 7 gives title B; no match keeps the app name.
		List<String> menuArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.map_layers_menu)));

		int[] ids = getResources().getIntArray(R.array.map_layers_menu_id);
		for (int i=0; i < menuArray.size(); i++) {
			if (currentMainMenuNumber==ids[i]) {
				toolbarTitle = menuArray.get(i);
				break;
			}
		}
		getSupportActionBar().setTitle(toolbarTitle);

		pr10 = findViewById(R.id.progressBar10);

		// The first request goes through mHandler (what 0) after 50 ms, the same path the retries
		// use.
		mHandler.sendMessageDelayed(Message.obtain(mHandler, 0, ""), 50);
	}


	void getUrl4layer() {
		// Drops any other queued what-0 message, so a retry already waiting cannot start a second
		// request.
		mHandler.removeMessages(0);
		if (stopMe) return;

		// get layer "marketplace" url
		String url_ = MyApplication.instance.myServer() +
				"/ajax.php?action=getUrl4layer"+
				"&id="+currentMainMenuNumber+
				"&platform=android"+
				"&mobile=3";
		Log.d(TAG, "getUrl4layer: "+url_);
		// Waits up to 7 seconds; a timeout or network error reaches the callback as a non-null
		// exception and takes the retry branch.
		Ion.with(this)
				.load(url_)
				.setTimeout(7*1000)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						Log.d(TAG, "getUrl4layer ion done = "+ result+", e="+e);
						if (e==null && result!=null) {
							pr10.setVisibility(View.GONE);

							// A missing or JSON-null "url" becomes an empty string, which the next
							// check treats as an unavailable layer.
							String url = result.has("url") && !result.get("url").isJsonNull() ? result.get("url").getAsString() : "";

							if (currentMainMenuNumber<0 || url.isEmpty() || stopMe) {
								Toast.makeText(MarketplaceActivity.this, "Слой недоступен", Toast.LENGTH_LONG).show();
								(new Handler()).postDelayed(new Runnable() {
									public void run() {
										finishAfterTransition();
									}
								}, 1250);
								return;
							}

							// The "android" code chooses the route: negative returns RESULT_OK to
							// the caller, 0 the WebView, 1 sets isAppChromeOK and 2
							// isAppOrBrowserOK. A missing or null code leaves all four false, so
							// the layer goes to openBrowserWith with false.
							boolean isNewPageInApphost = result.has("android") && !result.get("android").isJsonNull() && result.get("android").getAsInt() < 0;
							boolean isWebView = result.has("android") && !result.get("android").isJsonNull() && result.get("android").getAsInt() == 0;
							boolean isAppChromeOK = result.has("android") && !result.get("android").isJsonNull() && result.get("android").getAsInt() == 1;
							boolean isAppOrBrowserOK = result.has("android") && !result.get("android").isJsonNull() && result.get("android").getAsInt() == 2;

							if (isNewPageInApphost) {
								setResult(RESULT_OK);
								finishAfterTransition();
								return;
							}

							// An absolute http(s) address is kept; anything else is a path on the
							// server, so "shop" and "/shop" both become server + "/shop".
							if (url.startsWith("http")) {
									if (isWebView) try {
										String ourDomain = new URL(MyApplication.instance.myServer()).getHost();
										String thatDomain = new URL(url).getHost();
										Log.d(TAG, "getUrl4layer: ourDomain=" + ourDomain+", thatDomain="+thatDomain);
										String ourHost = ourDomain.toLowerCase(Locale.ROOT);
										String thatHost = thatDomain.toLowerCase(Locale.ROOT);
										// Matching is on the lowercased host, either equal or
										// ending in "." plus the server host: with server host
										// example.org, m.example.org stays in the WebView but
										// badexample.org does not. A foreign host moves to the
										// outside route with isAppChromeOK; a malformed address
										// leaves the flags unchanged.
										if (ourHost.isEmpty() || !(thatHost.equals(ourHost) || thatHost.endsWith("." + ourHost))) {
											isWebView = false;
											isAppChromeOK = true;
										}
									} catch (MalformedURLException e1) { }
							} else url = MyApplication.instance.myServer()+(url.startsWith("/") ? "" : "/") + url;

							// Adds webview=1 with "&" when a query already exists, so "/a?x=1"
							// gives "/a?x=1&webview=1" and "/a" gives "/a?webview=1".
							String urlNew = url + (url.contains("?")?"&":"?") + "webview=1";
							Log.d(TAG, "getUrl4layer url(inWebview/inChrometab/inBrowser?"+isWebView+"/"+isAppChromeOK+"/"+isAppOrBrowserOK+") is " + urlNew);

							if (isWebView) {
								setupWebview();
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									// getColor(int) needs API 23, hence the check. The mask drops
									// the alpha byte so "%06X" prints six hex digits; the interim
									// page shows the target host centred on the primary dark
									// colour.
									String base64Data = Base64.encodeToString(("<body style='width:100%; height:100vh; background:"+String.format("#%06X", (0xFFFFFF & getColor(R.color.colorPrimaryDark)))+"; "+"color:#e1e1e1; font-size:14px; "+"display:flex; justify-content:center; align-items:center; flex-direction:column;"+"'><span>перенаправление на</span><span>"+Uri.parse(urlNew).getHost()+"</span></body>").getBytes(), Base64.DEFAULT);
									webView.loadData(base64Data, "text/html; charset=utf-8", "base64");
								}

								originalUrl = urlNew;

								// Loads the real page after 500 ms, giving the interim page time
								// to show; the ticks only log.
								new CountDownTimer(500, 50) {
									public void onTick(long millisTillFinish) { Log.d(TAG, "getUrl4layer CountDownTimer " + millisTillFinish);}
									public void onFinish() {
										Log.d(TAG, "getUrl4layer CountDownTimer done");
										if (!stopMe) webView.loadUrl(originalUrl); // not once the screen is destroyed
									}
								}.start();

							} else {
								MyApplication.instance.openBrowserWith(urlNew, isAppChromeOK);
								finishAfterTransition();
							}
						} else {
							Log.e(TAG, "getUrl4layer err "+e);
							Toast.makeText(MarketplaceActivity.this, "Нет связи, повтор...", Toast.LENGTH_LONG).show();
							mHandler.sendMessageDelayed(Message.obtain(mHandler, 0, ""), 5000);
						}
					}
				});
	}

	/**
	 * Configures the WebView, installs both clients, copies the session cookies into it and shows
	 * it; called only on the WebView route, before anything is loaded.
	 */
	void setupWebview() {
		webView = findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 7.0; SM-G930V Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.125 Mobile Safari/537.36");
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			String databasePath = this.getDatabasePath("yourDbName").getPath();
			webSettings.setDatabasePath(databasePath);
		}

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar stays up until progress reaches 90 of 100.
				pr10.setVisibility(newProgress < 90 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d(TAG, "onReceivedTitle title : " + title);
				// Skips titles of base64 data pages such as the interim page, and strips a
				// "data:text/html," prefix so only the text after it is shown.
				if (title != null && !title.isEmpty() && !title.contains("base64")) {
					String newTitle = title.startsWith("data:text/html,") ? title.split("data:text/html,")[1] : title;
					MarketplaceActivity.this.setTitle(newTitle);
					MarketplaceActivity.this.getSupportActionBar().setTitle(newTitle);
				}
			}

			@Override
			public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
				Log.d(TAG, "onJsAlert url : " + url +" , message : "+ message);
				return super.onJsAlert(webView, url, message, jsResult);
			}
			@Override
			public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
				Log.d(TAG, "onJsConfirm url : " + url +" , message : "+ message);
				return super.onJsConfirm(webView, url, message, jsResult);
			}
			@Override
			public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
				Log.d(TAG, "onJsPrompt url : " + url +" , message : "+ message);
				return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
			}

			@Override
			public void onCloseWindow(WebView webView) {
				super.onCloseWindow(webView);
				Log.d(TAG, "webView Window close");
				finishAfterTransition();
			}
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				super.onConsoleMessage(consoleMessage);
				Log.d(TAG, "consoleMessage: " + (consoleMessage != null ? consoleMessage.lineNumber() + ": " + consoleMessage.message() : consoleMessage));

				// A console message containing "marketplace_done_ok" signals the page is finished
				// and closes the screen; returning false keeps the default console handling.
				if (consoleMessage != null && consoleMessage.message().contains("marketplace_done_ok")) {
					Log.d(TAG, "finishAfterTransition3");
					finishAfterTransition();
				}
				return false;
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("djd", "webview: shouldOverrideUrlLoading url=" + url);
				if ((url.startsWith("http:") || url.startsWith("https:")) && !url.contains("_NEW_")) {
					return false;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					startActivity(intent);
					return true;
				} catch (Exception e) {
					Log.e("djd", "webview: "+e);
				}

				Intent uriIntent = null;
				try {
					// Parses intent: URIs; a fallback that no app can open is loaded inside the
					// WebView instead.
					uriIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					String fallbackUrl = uriIntent.getStringExtra("browser_fallback_url");
					Log.d(TAG, "setWebViewClient: fallbackUrl=" + fallbackUrl);
					if (fallbackUrl != null) {
						try {
							Intent fallbackIntent = new Intent(Intent.ACTION_VIEW);
							fallbackIntent.setData(Uri.parse(fallbackUrl));
							fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(fallbackIntent);
							return true;
						} catch (Exception e2) {
							Log.e("djd", "webview: нихт! "+e2);
							webView.loadUrl(fallbackUrl);
							return true;
						}
					}
				} catch (Exception e1) {
					Log.e(TAG, "setWebViewClient: not an intent uri, " + e1);
				}

				// The dialog reopens originalUrl, the whole layer page rather than the clicked
				// link, in an outside browser.
				new AlertDialog.Builder(MarketplaceActivity.this)
						.setMessage("Приложение " + (uriIntent != null ? uriIntent.getScheme() :"") + " не запускается")
						.setPositiveButton("Повторить в браузере",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										try {
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse(originalUrl));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										} catch (Exception e) {
											Log.e("djd", "webview: " + e);
										}
									}
								}
						)
						.setCancelable(true).create().show();
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				Log.e(TAG, "SSL error: " + error);
				// An unsafe connection is not loaded: the load is cancelled, and the screen closes once the user has read why.
				handler.cancel();
				AlertDialog.Builder builder = new AlertDialog.Builder(MarketplaceActivity.this);
				builder.setMessage("Connection is unsafe!\n(SSL error: " + error.toString() + ")");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MarketplaceActivity.this.finish();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		// pass Ion's session cookies on to the WebView
		List<HttpCookie> cookiesList = Ion.getDefault(this).getCookieMiddleware().getCookieManager().getCookieStore().get(URI.create(MyApplication.instance.myServer()));
		HashMap<String, String> cookies = new HashMap<>();
		for (HttpCookie cookie : cookiesList) { cookies.put(cookie.getName(), cookie.getValue());}
		Log.d(TAG, "cookiesList="+cookiesList.size());
		Log.d(TAG, "cookies="+cookies.keySet());

		String userId = cookies.get("userId");
		String cook = cookies.get("cook" + userId);
		CookieManager.getInstance().setCookie(MyApplication.instance.myServer(), "userId="+userId+"; path=/");
		CookieManager.getInstance().setCookie(MyApplication.instance.myServer(), "cook"+ userId+"="+cook+"; path=/");
		CookieManager.getInstance().setCookie(MyApplication.instance.myServer(), "isWebView=true; path=/");
		Log.d(TAG, "Marketplace: userId="+userId+"(prefs userId="+MyApplication.instance.prefs_default.getInt("userId", 0)+"), cook set="+(cook != null));

		webView.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the WebView's history first; with no history, or before the WebView
			// exists, it closes the screen.
			Log.d(TAG, "onKeyDown KEYCODE_BACK: webView.canGoBack()?"+ (webView!=null ? webView.canGoBack() : false));
			if (webView !=null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}else finishAfterTransition();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow closes the screen like back does.
			case android.R.id.home:
				// Handle the back button
				Log.d(TAG, "finishAfterTransition2");
				finishAfterTransition();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Handles only what 0, which runs getUrl4layer for both the first request and each retry.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) getUrl4layer();
		}
	};

	@Override
	public void onDestroy() {
		// Set before teardown, so callbacks and timers that fire later see it and do nothing.
		stopMe = true;
		super.onDestroy();
		// Remove the WebView from its parent before destroying it
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			// Detached from its parent first, then destroyed, and the field cleared so later back
			// presses skip it.
			webView.destroy();
			webView = null;
		}
	}
}
