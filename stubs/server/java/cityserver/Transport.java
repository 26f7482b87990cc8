// Stand-in city server (stubs/server/README.md): transport polls and road accidents.
package cityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static cityserver.Store.*;

/**
 * Stand-in calls about transport and roads: a stop's arrivals and a route's timetable (computed
 * from the routes' departures and the current time), the bus poll (busRating) and road accidents
 * (operateAccident). The city's routes ({id, ref, name, comments, color, stations [stop ids],
 * departures ["HH:mm" from the first stop], minutes [from the first stop to each station]}) and
 * stops ({id, name, refs, comments, lat, lng}) are in its data.
 */
final class Transport {
    static void register(Map<String, CityServer.Handler> r) {
        r.put("mob_ajax.php?busRating", Transport::busRating);
        r.put("ajax.php?operateAccident", Transport::operateAccident);
        r.put("ajax.php?getStopArrivals", Transport::getStopArrivals);
        r.put("ajax.php?getRouteTimetable", Transport::getRouteTimetable);
    }

    static int nowMinutes() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** The minute of the day at which the route's departure reaches its k-th station (may pass 24:00). */
    static int at(JsonObject route, JsonElement departure, int k) {
        String[] hm = departure.getAsString().split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + arr(route, "minutes").get(k).getAsInt();
    }

    static String hhmm(int minutes) {
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    /**
     * {stopId} -> {"all":[{routeId, ref, color, to, minutes, time}]}: the next arrival of each route
     * that leaves from the stop (after the day's last, the next day's first), soonest first.
     */
    static Object getStopArrivals(CityServer.Req r) {
        JsonObject stop = find(arr(r.city, "stops"), "id", s(r.body, "stopId"));
        if (stop == null) throw fail("Остановка не найдена");
        int now = nowMinutes();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : arr(r.city, "routes")) {
            JsonObject route = e.getAsJsonObject();
            JsonArray stations = arr(route, "stations");
            for (int k = 0; k < stations.size() - 1; k++) {
                if (!stations.get(k).getAsString().equals(s(stop, "id")) || arr(route, "departures").size() == 0) continue;
                int wait = 24 * 60;
                for (JsonElement d : arr(route, "departures")) wait = Math.min(wait, Math.floorMod(at(route, d, k) - now, 24 * 60));
                JsonObject last = find(arr(r.city, "stops"), "id", stations.get(stations.size() - 1).getAsString());
                all.add(obj("routeId", i(route, "id"), "ref", s(route, "ref"), "color", s(route, "color"), "to", s(last, "name"),
                        "minutes", wait, "time", hhmm(now + wait)));
            }
        }
        all.sort(Comparator.comparingInt(a -> i(a, "minutes")));
        JsonArray out = new JsonArray();
        all.forEach(out::add);
        return obj("all", out);
    }

    /**
     * {routeId} -> {"all":[{stopId, name, times ["HH:mm"], postPos}], rating}: each station's times of
     * the day; postPos is the index of its last time already past (-1: none); rating is the
     * average first rating of the route's polls (0: none).
     */
    static Object getRouteTimetable(CityServer.Req r) {
        JsonObject route = find(arr(r.city, "routes"), "id", i(r.body, "routeId"));
        if (route == null) throw fail("Маршрут не найден");
        JsonArray stations = arr(route, "stations"), all = new JsonArray();
        int now = nowMinutes();
        for (int k = 0; k < stations.size(); k++) {
            JsonArray times = new JsonArray();
            int postPos = -1;
            for (JsonElement d : arr(route, "departures")) {
                if (at(route, d, k) <= now) postPos = times.size();
                times.add(hhmm(at(route, d, k)));
            }
            JsonObject stop = find(arr(r.city, "stops"), "id", stations.get(k).getAsString());
            all.add(obj("stopId", stations.get(k).getAsString(), "name", s(stop, "name"), "times", times, "postPos", postPos));
        }
        double sum = 0;
        int n = 0;
        for (JsonElement e : arr(r.city, "busRatings")) {
            JsonObject poll = e.getAsJsonObject();
            if (has(poll, "theBus") && poll.get("theBus").isJsonObject() && i(poll.getAsJsonObject("theBus"), "id") == i(route, "id")) {
                sum += d(poll, "rating1");
                n++;
            }
        }
        return obj("all", all, "rating", n == 0 ? 0 : Math.round(sum / n * 10) / 10.0);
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
