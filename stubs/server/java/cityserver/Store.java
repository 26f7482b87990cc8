// Stand-in city server (stubs/server/README.md): its data and JSON helpers.
package cityserver;

import com.google.gson.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * The stand-in server's data: the seed JSON (data/common.json: types, users; data/cityN.json: one
 * city each) loaded into memory and changed by the calls, uploads in a temp dir; JSON helpers.
 */
final class Store {
    final JsonObject common;
    final Map<Integer, JsonObject> cities = new TreeMap<>();
    final Path files;
    /** KeyCloak stand-in state: codes, tokens (value: JsonObject with user and client). */
    final Map<String, JsonObject> kcCodes = new HashMap<>(), kcTokens = new HashMap<>();
    /** The KeyCloak stand-in's certificate (made on first use). */
    java.security.KeyStore keys;
    int fileCounter = 0;

    Store() throws IOException {
        common = load("common.json");
        for (int id = 1; ; id++) {
            if (Store.class.getResource("data/city" + id + ".json") == null) break;
            JsonObject city = load("city" + id + ".json");
            city.addProperty("id", id);
            cities.put(id, city);
        }
        files = java.nio.file.Files.createTempDirectory("cityserver");
    }

    static JsonObject load(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("data/" + name)) {
            if (in == null) throw new IOException("no seed data " + name);
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A file of data/img (seed photos, logos, the default avatar), or null. */
    static byte[] image(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("data/img/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // ---- JSON helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    static boolean has(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull(); }

    static String s(JsonObject o, String k) {
        if (!has(o, k)) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        if (!has(o, k) || !o.get(k).isJsonPrimitive()) return 0;
        if (o.get(k).getAsJsonPrimitive().isBoolean()) return o.get(k).getAsBoolean() ? 1 : 0;
        try { return Double.parseDouble(o.get(k).getAsString().trim()); } catch (NumberFormatException e) { return 0; }
    }

    static int i(JsonObject o, String k) { return (int) d(o, k); }

    static boolean b(JsonObject o, String k) { return d(o, k) != 0 || s(o, k).equals("true"); }

    /** The array o[k], made if absent. */
    static JsonArray arr(JsonObject o, String k) {
        if (!has(o, k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    /** The first object of a whose key k reads as the given value, or null. */
    static JsonObject find(JsonArray a, String k, Object value) {
        for (JsonElement e : a) if (e.isJsonObject() && s(e.getAsJsonObject(), k).equals(String.valueOf(value))) return e.getAsJsonObject();
        return null;
    }

    static int nextId(JsonArray a) {
        int max = 0;
        for (JsonElement e : a) max = Math.max(max, i(e.getAsJsonObject(), "id"));
        return max + 1;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(System.currentTimeMillis())); }

    static CityServer.Fail fail(String message) { return new CityServer.Fail(message); }

    static String esc(String html) { return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
