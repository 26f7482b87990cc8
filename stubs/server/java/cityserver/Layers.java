// Stand-in city server (stubs/server/README.md): the map's layers: their items, favorites, ratings.
package cityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static cityserver.Store.*;

/**
 * The items of the map's layers (1 transport: routes and stops; 8 police, 12 elections, 22
 * offices), the signed-in user's favorites among them (city "favorites": {userId, layer, id}) and
 * public ratings (city "ratings": {layer, id, userId, rating}; an item's "rating" is their average,
 * the seed's until the first vote; items without "rating" are not rated).
 */
final class Layers {
    static final Map<Integer, String> KEYS = Map.of(8, "police", 12, "elections", 22, "offices");

    static void register(Map<String, CityServer.Handler> r) {
        r.put("ajax.php?getLayerItems", Layers::getLayerItems);
        r.put("ajax.php?getFavorites", Layers::getFavorites);
        r.put("ajax.php?operateFavorite", Layers::operateFavorite);
        r.put("ajax.php?publicRating", Layers::publicRating);
    }

    static JsonArray items(CityServer.Req r, int layer) {
        if (!KEYS.containsKey(layer)) throw fail("Слой недоступен");
        return arr(r.city, KEYS.get(layer));
    }

    static JsonObject item(CityServer.Req r) {
        JsonObject item = find(items(r, i(r.body, "currentMainMenuNumber")), "id", i(r.body, "id"));
        if (item == null) throw fail("Не найдено");
        return item;
    }

    /** {currentMainMenuNumber}: 1 -> {routes, stops}; 8, 12, 22 -> {"all":[items]}. */
    static Object getLayerItems(CityServer.Req r) {
        int layer = i(r.body, "currentMainMenuNumber");
        if (layer == 1) return obj("routes", arr(r.city, "routes").deepCopy(), "stops", arr(r.city, "stops").deepCopy());
        return obj("all", items(r, layer).deepCopy());
    }

    /** {currentMainMenuNumber} -> {"all":[{id, title, lat, lng}]}: the user's favorites of that layer. */
    static Object getFavorites(CityServer.Req r) {
        if (r.me() == 0) throw fail("Авторизуйтесь, чтобы пользоваться Избранным");
        return favorites(r, i(r.body, "currentMainMenuNumber"));
    }

    /** {currentMainMenuNumber, id}: adds the item to the user's favorites or takes it out -> the new set, as getFavorites. */
    static Object operateFavorite(CityServer.Req r) {
        int me = r.me();
        if (me == 0) throw fail("Авторизуйтесь для добавления в Избранное");
        int layer = i(r.body, "currentMainMenuNumber"), id = i(item(r), "id");
        JsonArray all = arr(r.city, "favorites");
        JsonObject f = null;
        for (JsonElement e : all)
            if (i(e.getAsJsonObject(), "userId") == me && i(e.getAsJsonObject(), "layer") == layer && i(e.getAsJsonObject(), "id") == id) f = e.getAsJsonObject();
        if (f != null) all.remove(f);
        else all.add(obj("userId", me, "layer", layer, "id", id));
        return favorites(r, layer);
    }

    static JsonObject favorites(CityServer.Req r, int layer) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(r.city, "favorites")) {
            JsonObject f = e.getAsJsonObject(), item = find(items(r, layer), "id", i(f, "id"));
            if (i(f, "userId") != r.me() || i(f, "layer") != layer || item == null) continue;
            String title = !s(item, "name").isEmpty() ? s(item, "name") : !s(item, "fio").isEmpty() ? s(item, "fio") : s(item, "title");
            out.add(obj("id", i(item, "id"), "title", title, "lat", item.get("lat"), "lng", item.get("lng")));
        }
        return obj("all", out);
    }

    /** {currentMainMenuNumber, id, rating 1..5, allowMulti}: the user's vote (replacing the last unless allowMulti) -> {id, rating}. */
    static Object publicRating(CityServer.Req r) {
        int me = r.me(), layer = i(r.body, "currentMainMenuNumber");
        if (me == 0) throw fail("Авторизуйтесь, чтобы оценить");
        JsonObject item = item(r);
        double rating = d(r.body, "rating");
        if (!has(item, "rating")) throw fail("Здесь оценки не ставят");
        if (rating < 1 || rating > 5) throw fail("Поставьте оценку от 1 до 5");
        JsonArray votes = arr(r.city, "ratings");
        for (int k = votes.size() - 1; k >= 0 && !b(r.body, "allowMulti"); k--) {
            JsonObject v = votes.get(k).getAsJsonObject();
            if (i(v, "layer") == layer && i(v, "id") == i(item, "id") && i(v, "userId") == me) votes.remove(k);
        }
        votes.add(obj("layer", layer, "id", i(item, "id"), "userId", me, "rating", rating));
        double sum = 0;
        int n = 0;
        for (JsonElement e : votes)
            if (i(e.getAsJsonObject(), "layer") == layer && i(e.getAsJsonObject(), "id") == i(item, "id")) { sum += d(e.getAsJsonObject(), "rating"); n++; }
        item.addProperty("rating", Math.round(sum / n * 10) / 10.0);
        return obj("id", i(item, "id"), "rating", item.get("rating"));
    }
}
