// Stand-in city server (stubs/server/README.md): the HTTP server, its routing and request parsing.
package cityserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the city server and the cities directory (see stubs/server/README.md): an HTTP
 * server on 127.0.0.1 that answers the app's calls from its own data (Store). The directory is at
 * the root, each city at /c/ID; KeyCloak's sign-in pages are on a second, HTTPS listener.
 * Each area class registers its calls in ROUTES under "script?action" (or "script?firstParam").
 */
public final class CityServer {

    /** One call: returns a JsonElement (sent as JSON) or a Resp. */
    public interface Handler { Object handle(Req r) throws Exception; }

    /** An error that goes back to the app as {"error": message}. */
    public static final class Fail extends RuntimeException {
        public Fail(String message) { super(message); }
    }

    /** A raw answer: bytes with a type, or a redirect. */
    public static final class Resp {
        int code = 200; String type; byte[] bytes = new byte[0]; String location;
        static Resp of(int code, String type, byte[] bytes) { Resp r = new Resp(); r.code = code; r.type = type; r.bytes = bytes; return r; }
        static Resp html(String html) { return of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); }
        static Resp redirect(String to) { Resp r = of(302, "text/plain", new byte[0]); r.location = to; return r; }
    }

    /** An uploaded multipart part. */
    public static final class Part { String filename, type; byte[] bytes; }

    /** One request, parsed: query and body (JSON, form or multipart fields) as JsonObjects. */
    public static final class Req {
        CityServer server; Store store; JsonObject city; String path, srv, script, ip;
        JsonObject q = new JsonObject(), body = new JsonObject();
        Map<String, Part> parts = new HashMap<>();
        Map<String, String> cookies = new HashMap<>();
        List<String> setCookies = new ArrayList<>();
        HttpExchange ex;
        int me() { return Users.me(this); }
    }

    static final Map<String, Handler> ROUTES = new HashMap<>();
    static {
        Cities.register(ROUTES);
        Tasks.register(ROUTES);
        Uploads.register(ROUTES);
        Control.register(ROUTES);
        Users.register(ROUTES);
        KeyCloak.register(ROUTES);
        Messages.register(ROUTES);
        Heat.register(ROUTES);
        Transport.register(ROUTES);
        Layers.register(ROUTES);
    }

    final Store store;
    final HttpServer http;
    final Map<String, double[]> places = new HashMap<>();
    HttpsServer https;

    private CityServer(int port) throws IOException {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static CityServer start(int port) throws IOException { return new CityServer(port); }

    /** The cities directory's address, e.g. http://127.0.0.1:8080 (prefs "citiesUrl"). */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** A city's server address (its "server" in getCities, prefs "actualServer"). */
    public String cityUrl(int cityId) { return url() + "/c/" + cityId; }

    /** The directory's address table: a caller from this network address stands at lat, lng (0, 0: nowhere). */
    public void place(String address, double lat, double lng) { places.put(address, new double[]{lat, lng}); }

    /** Makes this JVM's HTTPS clients (AppAuth) trust the KeyCloak stand-in's own certificate. */
    public void trustSelf() throws Exception { KeyCloak.trustSelf(this); }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CityServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("City server at " + s.url() + " (cities " + s.store.cities.keySet() + " at " + s.url() + "/c/ID)");
    }

    void exchange(HttpExchange ex) {
        Req r = new Req();
        Object out;
        try {
            parse(r, ex);
            out = dispatch(r);
        } catch (Fail f) {
            out = Store.obj("error", f.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
            out = Store.obj("error", "Ошибка сервера: " + t);
        }
        try {
            Resp resp = out instanceof Resp ? (Resp) out
                    : Resp.of(200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            if (resp.location != null) ex.getResponseHeaders().set("Location", resp.location);
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.sendResponseHeaders(resp.code, resp.bytes.length == 0 ? -1 : resp.bytes.length);
            if (resp.bytes.length > 0) ex.getResponseBody().write(resp.bytes);
        } catch (IOException e) {
            System.err.println("cityserver: " + e);
        }
        ex.close();
    }

    Object dispatch(Req r) throws Exception {
        if (r.path.startsWith("/realms/")) return KeyCloak.oidc(r);
        if (r.script.startsWith("upload/") || r.script.startsWith("img/")) return Uploads.serve(r);
        String first = r.q.keySet().isEmpty() ? "" : r.q.keySet().iterator().next();
        String action = r.q.has("action") ? Store.s(r.q, "action") : first;
        Handler h = ROUTES.get((r.city == null ? "/" : "") + r.script + "?" + action);
        if (h == null) return Resp.of(404, "application/json", Store.obj("error", "Нет такого вызова: " + r.path + "?" + action).toString().getBytes(StandardCharsets.UTF_8));
        return h.handle(r);
    }

    void parse(Req r, HttpExchange ex) throws IOException {
        r.ex = ex;
        r.server = this;
        r.store = store;
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        r.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        Matcher m = Pattern.compile("^/c/(\\d+)(/.*)?$").matcher(r.path);
        String rest = r.path;
        if (m.matches()) {
            r.city = store.cities.get(Integer.parseInt(m.group(1)));
            if (r.city == null) throw new Fail("Нет такого города");
            r.srv = cityUrl(Integer.parseInt(m.group(1)));
            rest = m.group(2) == null ? "/" : m.group(2);
        }
        r.script = rest.substring(1);
        form(r.q, ex.getRequestURI().getRawQuery());
        for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) for (String c : cookie.split("[;,]\\s*")) {
            int eq = c.indexOf('=');
            if (eq > 0) r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
        }
        byte[] data = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) multipart(r, data, type);
        else if (type.startsWith("application/x-www-form-urlencoded")) form(r.body, new String(data, StandardCharsets.UTF_8));
        else {
            String text = new String(data, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) r.body = JsonParser.parseString(text).getAsJsonObject();
        }
    }

    static void form(JsonObject into, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            if (!k.isEmpty()) into.addProperty(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text fields go into r.body, files into r.parts. */
    static void multipart(Req r, byte[] data, String type) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(data, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split(Pattern.quote(boundary))) {
            int h = chunk.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = chunk.substring(0, h), value = chunk.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = attr(head, ";\\s*name=\"([^\"]*)\""), file = attr(head, "filename=\"([^\"]*)\"");
            if (name == null) continue;
            if (file == null) {
                r.body.addProperty(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                Part p = new Part();
                p.filename = file;
                p.type = attr(head, "(?i)content-type:\\s*([^\\r\\n]+)");
                p.bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                r.parts.put(name, p);
            }
        }
    }

    static String attr(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

}
