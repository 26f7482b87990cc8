// Stand-in city server (stubs/server/README.md): transport polls and road accidents.
package cityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static cityserver.Store.*;

/**
 * Stand-in calls about transport and roads: the bus poll (busRating) and road accidents
 * (operateAccident). The city's routes ({id, ref, name, comments, color, stations [stop ids],
 * departures ["HH:mm" from the first stop], minutes [from the first stop to each station]}) and
 * stops ({id, name, refs, comments, lat, lng}) are in its data for the map's calls.
 */
final class Transport {
    static void register(Map<String, CityServer.Handler> r) {
        r.put("mob_ajax.php?busRating", Transport::busRating);
        r.put("ajax.php?operateAccident", Transport::operateAccident);
    }

    /** {userId, deviceId, rating1..4, ratingRef, ratingOpinion, ratingTime, theBus?} -> {ok, id}. */
    static Object busRating(CityServer.Req r) {
        JsonObject poll = r.body.deepCopy();
        if (d(poll, "rating1") + d(poll, "rating2") + d(poll, "rating3") + d(poll, "rating4") <= 0) throw fail("Поставьте оценку");
        JsonArray polls = arr(r.city, "busRatings");
        poll.addProperty("id", nextId(polls));
        poll.addProperty("created", now());
        polls.add(poll);
        return obj("ok", 1, "id", i(poll, "id"));
    }

    /** {action:"updateJson", item:{created, comment, lane, photo0, lat, lng}} -> {hint, id}. */
    static Object operateAccident(CityServer.Req r) {
        JsonObject item = r.body.getAsJsonObject("item");
        if (!s(r.body, "action").equals("updateJson") || item == null) throw fail("Неизвестное действие");
        if (s(item, "comment").trim().isEmpty() && s(item, "photo0").isEmpty()) throw fail("Добавьте фото или описание");
        if (d(item, "lat") == 0 || d(item, "lng") == 0) throw fail("Нет координат");
        JsonArray accidents = arr(r.city, "accidents");
        item = item.deepCopy();
        item.addProperty("id", nextId(accidents));
        accidents.add(item);
        return obj("hint", "Сохранено, спасибо! №" + i(item, "id"), "id", i(item, "id"));
    }
}
