package ru.dordavex;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cityserver.CityServer;

/** Base of the tests that run the app against the stand-in city server (one server a class). */
public abstract class ServerTest {
    static CityServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CityServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The cities directory is the stand-in; city 1 is chosen (a test of the first start clears it). */
    @Before
    public void pointAppAtServer() {
        MyApplication.instance.prefs.edit().putString("citiesUrl", server.url())
                .putInt("cityId", 1).putString("actualServer", server.cityUrl(1)).apply();
        // A device creates the manifest's providers at start (Picasso's hands it the context); Robolectric on first use.
        MyApplication.instance.getContentResolver().acquireContentProviderClient("ru.dordavex.com.squareup.picasso").close();
    }

    /** City 1's answer to this path and JSON body, through Ion as the app calls (its session cookies too). */
    static JsonObject call(String path, String body) {
        AtomicReference<JsonObject> got = new AtomicReference<>();
        Ion.with(MyApplication.instance).load(server.cityUrl(1) + path).setJsonObjectBody(JsonParser.parseString(body).getAsJsonObject())
                .asJsonObject().setCallback((e, r) -> got.set(r));
        waitFor(path, () -> got.get() != null);
        return got.get();
    }

    /** Signs in as the seed user ivanov, as the profile does: the login answer goes to succeedCallbackOrRetErr. */
    static void login(MainActivity2 main) {
        assertNull(main.succeedCallbackOrRetErr(call("/ajax.php?action=login", "{login:'ivanov',pass:'secret1'}")));
    }

    /** The city's server answers every call with this JSON from now on (a server to stop after). */
    static HttpServer answering(String json) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            byte[] b = json.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        http.start();
        MyApplication.instance.prefs.edit().putString("actualServer", "http://127.0.0.1:" + http.getAddress().getPort()).apply();
        return http;
    }

    /** Tells the web view's client that the page's certificate failed, as a WebView does; what the client did: {proceed, cancel}. */
    static boolean[] certificateFails(WebView web, String url) {
        boolean[] went = new boolean[2];
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { went[0] = true; }
            @Override public void cancel() { went[1] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("x", "x", new Date(), new Date()), url));
        return went;
    }

    /** Runs the main looper (and Ion's and Picasso's callbacks) until the condition holds, at most 15 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
