// Stand-in city server (stubs/server/README.md): message channels and events.
package cityserver;

import com.google.gson.*;

import java.util.*;

import static cityserver.Store.*;

/**
 * Stand-in calls of messages: a city's channels ({key, title, push}) and events ({id, key,
 * userId? (only that user's), taskId, type, username, comment, created, readed}).
 */
final class Messages {
    static void register(Map<String, CityServer.Handler> r) {
        r.put("ajax.php?getEvents", Messages::getEvents);
        r.put("ajax.php?consumeEvent", Messages::consumeEvent);
        r.put("ajax.php?saveEventsActiveOptions", Messages::saveEventsActiveOptions);
        r.put("ajax.php?getChannels", Messages::getChannels);
    }

    static boolean forMe(JsonObject e, int me) { return !has(e, "userId") || i(e, "userId") == me; }

    static void add(CityServer.Req r, int key, int userId, JsonObject event) {
        JsonArray events = arr(r.city, "events");
        event.addProperty("id", nextId(events));
        event.addProperty("key", key);
        if (userId > 0) event.addProperty("userId", userId);
        event.addProperty("created", now());
        event.addProperty("readed", 0);
        events.add(event);
    }

    static int unreadFor(CityServer.Req r, int taskId) {
        int n = 0, me = r.me();
        for (JsonElement e : arr(r.city, "events")) {
            JsonObject o = e.getAsJsonObject();
            if (i(o, "taskId") == taskId && i(o, "readed") == 0 && forMe(o, me)) n++;
        }
        return n;
    }

    /** body {k:[channel keys]}, limitAmount (10): {"all":[events, newest first]}. */
    static Object getEvents(CityServer.Req r) {
        int me = r.me(), limit = has(r.q, "limitAmount") ? i(r.q, "limitAmount") : 10;
        JsonArray keys = arr(r.body, "k");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr(r.city, "events")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement k : keys) if (k.getAsInt() == i(o, "key") && forMe(o, me)) found.add(o);
        }
        found.sort((a, b) -> i(b, "id") - i(a, "id"));
        JsonArray all = new JsonArray();
        for (JsonObject o : found.subList(0, Math.min(limit, found.size()))) all.add(o.deepCopy());
        return obj("all", all);
    }

    /** typeKey=K: the channel's events are read -> {ok, consumed}. */
    static Object consumeEvent(CityServer.Req r) {
        int n = 0, me = r.me();
        for (JsonElement e : arr(r.city, "events")) {
            JsonObject o = e.getAsJsonObject();
            if (i(o, "key") == i(r.q, "typeKey") && i(o, "readed") == 0 && forMe(o, me)) { o.addProperty("readed", 1); n++; }
        }
        return obj("ok", 1, "consumed", n);
    }

    /** -> {"all":[{key, title, push, unread}]}: unread counts this user's unread events of the channel. */
    static Object getChannels(CityServer.Req r) {
        JsonArray all = new JsonArray();
        for (JsonElement c : arr(r.city, "channels")) {
            JsonObject o = c.getAsJsonObject().deepCopy();
            int n = 0;
            for (JsonElement e : arr(r.city, "events")) {
                JsonObject ev = e.getAsJsonObject();
                if (i(ev, "key") == i(o, "key") && i(ev, "readed") == 0 && forMe(ev, r.me())) n++;
            }
            o.addProperty("unread", n);
            all.add(o);
        }
        return obj("all", all);
    }

    /** setForKey=K&push=1|0 -> {ok, key, push}. */
    static Object saveEventsActiveOptions(CityServer.Req r) {
        JsonObject channel = find(arr(r.city, "channels"), "key", i(r.q, "setForKey"));
        if (channel == null) throw fail("Нет такого канала");
        channel.addProperty("push", b(r.q, "push"));
        return obj("ok", 1, "key", i(channel, "key"), "push", b(channel, "push"));
    }
}
