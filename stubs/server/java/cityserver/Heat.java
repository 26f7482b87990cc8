// Stand-in city server (stubs/server/README.md): the heating layer (61).
package cityserver;

import com.google.gson.*;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import static cityserver.Store.*;

/**
 * Stand-in calls of the heating layer (61): the city's "heat" sensors ({id, name, address, lat,
 * lng, targetValue, inside, outside, load}) with readings computed for any hour of the last month
 * from those base values (a daily swing and a slower weather wave), and setting a target.
 */
final class Heat {
    static final long HOUR = 3600, DAY = 24 * HOUR, MONTH = 31 * DAY;

    static void register(Map<String, CityServer.Handler> r) {
        r.put("ajax.php?getHeat", Heat::getHeat);
        r.put("ajax.php?operateHeat", Heat::operateHeat);
    }

    static double outside(JsonObject s, long t) {
        return d(s, "outside") + 4 * Math.sin(2 * Math.PI * (t % DAY - 15 * HOUR) / DAY) + 3 * Math.sin(t / (3.0 * DAY));
    }

    static double inside(JsonObject s, long t) {
        double target = d(s, "targetValue") > 0 ? d(s, "targetValue") : d(s, "inside");
        return target + 0.3 * (outside(s, t) - d(s, "outside")) + Math.sin(t / 5000.0) * 0.4;
    }

    static double load(JsonObject s, long t) { return Math.max(0, d(s, "load") * (inside(s, t) - outside(s, t)) / 30); }

    static double round(double v) { return Math.round(v * 10) / 10.0; }

    /** {readOnly} -> {"all":[sensors]}; {action:"chart", sensorId, period, interval, dateFrom?, dateTo?} -> {"all":{T, outT, measures}}. */
    static Object getHeat(CityServer.Req r) throws ParseException {
        long now = System.currentTimeMillis() / 1000 / HOUR * HOUR;
        if (!s(r.body, "action").equals("chart")) {
            JsonArray all = new JsonArray();
            for (JsonElement e : arr(r.city, "heat")) {
                JsonObject s = e.getAsJsonObject();
                all.add(obj("id", i(s, "id"), "name", s(s, "name"), "address", s(s, "address"), "lat", d(s, "lat"), "lng", d(s, "lng"),
                        "currentValue", round(inside(s, now)), "currentTimestamp", now, "targetValue", d(s, "targetValue")));
            }
            return obj("all", all);
        }
        JsonObject s = find(arr(r.city, "heat"), "id", i(r.body, "sensorId"));
        if (s == null) throw fail("Нет такого датчика");
        String period = s(r.body, "period");
        long to = now, from = now - (period.equals("DAY") ? DAY : period.equals("MONTH") ? MONTH : 7 * DAY);
        if (period.equals("FROM")) {
            SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT);
            from = f.parse(s(r.body, "dateFrom")).getTime() / 1000;
            to = Math.min(now, f.parse(s(r.body, "dateTo")).getTime() / 1000 + DAY);
        }
        from = Math.max(from, now - MONTH);
        long step = s(r.body, "interval").equals("DAY") ? DAY : HOUR;
        JsonArray in = new JsonArray(), out = new JsonArray(), measures = new JsonArray();
        for (long t = from; t <= to; t += step) {
            in.add(obj("time", t, "value", round(inside(s, t))));
            out.add(obj("time", t, "value", round(outside(s, t))));
            measures.add(obj("ts", t, "qo", Math.round(load(s, t) * 1000) / 1000.0));
        }
        return obj("all", obj("T", in, "outT", out, "measures", measures));
    }

    /** {action:"targeting", item:{id, targetValue}} -> {ok}. */
    static Object operateHeat(CityServer.Req r) {
        if (!s(r.body, "action").equals("targeting")) throw fail("Неизвестное действие");
        JsonObject item = r.body.getAsJsonObject("item");
        JsonObject s = item == null ? null : find(arr(r.city, "heat"), "id", i(item, "id"));
        if (s == null) throw fail("Нет такого датчика");
        double v = d(item, "targetValue");
        if (v < 10 || v > 30) throw fail("Допустимо от 10 до 30 градусов");
        s.addProperty("targetValue", v);
        return obj("ok", 1, "id", i(s, "id"), "targetValue", v);
    }
}
