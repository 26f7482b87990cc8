// Stand-in city server (stubs/server/README.md): cities directory, city settings, pages, layers, address search.
package cityserver;

import com.google.gson.*;

import java.util.Map;

import static cityserver.Store.*;

/**
 * Stand-in calls about cities: the cities directory (at the root), each city's settings and
 * problem types, its terms and site pages, web layers, and the address search (geosearch).
 */
final class Cities {
    static void register(Map<String, CityServer.Handler> r) {
        r.put("/mob_ajax.php?getCities", Cities::getCities);
        r.put("mob_ajax.php?getCitySettings", Cities::getCitySettings);
        r.put("mob_terms.php?city", Cities::terms);
        r.put("?", Cities::site);
        r.put("ajax.php?getUrl4layer", Cities::getUrl4layer);
        r.put("layer.php?id", Cities::layer);
        r.put("mob_ajax.php?geosearch", Cities::geosearch);
    }

    /** {"all":[{id,name,server,logoMobile,geocoderPrefix,candidate?}],"IP"}: candidate = nearest city within 100 km of lat/lng,
     *  or with no position (0, 0) of the caller's address in the address table (CityServer.place). */
    static Object getCities(CityServer.Req r) {
        double lat = d(r.q, "lat"), lng = d(r.q, "lng"), best = 100;
        double[] at = lat == 0 && lng == 0 ? r.server.places.get(r.ip) : null;
        if (at != null) { lat = at[0]; lng = at[1]; }
        JsonArray all = new JsonArray();
        JsonObject candidate = null;
        for (Map.Entry<Integer, JsonObject> e : r.store.cities.entrySet()) {
            JsonObject c = e.getValue();
            JsonObject o = obj("id", e.getKey(), "name", s(c, "name"), "server", r.server.cityUrl(e.getKey()),
                    "logoMobile", r.server.cityUrl(e.getKey()) + "/img/" + s(c, "logo"), "geocoderPrefix", s(c, "geocoderPrefix"));
            double km = km(lat, lng, d(c, "lat"), d(c, "lng"));
            if ((lat != 0 || lng != 0) && km < best) { best = km; candidate = o; }
            all.add(o);
        }
        if (candidate != null) candidate.addProperty("candidate", 1);
        return obj("all", all, "IP", r.ip);
    }

    /** {"settings":{..},"types":[{id,name}],"typesOrder":[0,..],"typesDisabled":[..]} */
    static Object getCitySettings(CityServer.Req r) {
        JsonObject settings = r.city.getAsJsonObject("settings").deepCopy();
        settings.addProperty("site", r.srv + "/");
        settings.addProperty("cityCenterLat", d(r.city, "lat"));
        settings.addProperty("cityCenterLng", d(r.city, "lng"));
        JsonArray types = new JsonArray();
        for (JsonElement t : arr(r.store.common, "types"))
            types.add(obj("id", i(t.getAsJsonObject(), "id"), "name", s(t.getAsJsonObject(), "name")));
        return obj("settings", settings, "types", types, "typesOrder", r.city.get("typesOrder"), "typesDisabled", r.city.get("typesDisabled"));
    }

    static Object terms(CityServer.Req r) {
        return CityServer.Resp.html("<html><body><h2>" + esc(s(r.city, "name")) + ": правила</h2><p>" + esc(s(r.city, "terms")) + "</p></body></html>");
    }

    /** The city's site (settings "site"): its name and the latest problems. */
    static Object site(CityServer.Req r) {
        StringBuilder sb = new StringBuilder("<html><body><h1>" + esc(s(r.city, "name")) + "</h1><ul>");
        for (JsonElement e : arr(r.city, "tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (Tasks.listed(t, 0)) sb.append("<li>").append(i(t, "id")).append(". ").append(esc(s(t, "address"))).append(": ").append(esc(s(t, "description"))).append("</li>");
        }
        return CityServer.Resp.html(sb.append("</ul></body></html>").toString());
    }

    /** {url, android}: url is the layer page, "" for an unknown layer. */
    static Object getUrl4layer(CityServer.Req r) {
        JsonObject l = find(arr(r.city, "layers"), "id", i(r.q, "id"));
        return l == null ? obj("url", "") : obj("url", "/layer.php?id=" + i(l, "id"), "android", i(l, "android"));
    }

    static Object layer(CityServer.Req r) {
        JsonObject l = find(arr(r.city, "layers"), "id", i(r.q, "id"));
        if (l == null) throw fail("Слой недоступен");
        return CityServer.Resp.html("<html><body><h2>" + esc(s(l, "title")) + "</h2>" + s(l, "html") + "</body></html>");
    }

    /**
     * Over the city's "addresses": s=1 + address -> {"all":[suggestions]}; address -> {lat,lng,address}
     * of the best match; lat+lng -> the nearest address within 2 km.
     */
    static Object geosearch(CityServer.Req r) {
        JsonArray addresses = arr(r.city, "addresses");
        String query = s(r.body, "address").toLowerCase();
        if (has(r.body, "lat") && query.isEmpty()) {
            JsonObject best = null;
            double min = 2;
            for (JsonElement e : addresses) {
                double km = km(d(r.body, "lat"), d(r.body, "lng"), d(e.getAsJsonObject(), "lat"), d(e.getAsJsonObject(), "lng"));
                if (km < min) { min = km; best = e.getAsJsonObject(); }
            }
            if (best == null) throw fail("Адрес не найден");
            return best.deepCopy();
        }
        String[] words = query.split("[^\\p{L}\\p{N}]+");
        JsonArray found = new JsonArray();
        for (JsonElement e : addresses) {
            String a = s(e.getAsJsonObject(), "address").toLowerCase();
            boolean all = !query.isBlank();
            for (String w : words) all &= a.contains(w);
            if (all) found.add(e);
        }
        if (r.q.has("s")) {
            JsonArray names = new JsonArray();
            for (JsonElement e : found) names.add(s(e.getAsJsonObject(), "address"));
            return obj("all", names);
        }
        if (found.size() == 0) throw fail("Адрес не найден");
        return found.get(0).deepCopy();
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dy = (lat2 - lat1) * 111.2, dx = (lng2 - lng1) * 111.2 * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        return Math.sqrt(dx * dx + dy * dy);
    }
}
