// Stand-in city server (stubs/server/README.md): public control of solved problems.
package cityserver;

import com.google.gson.*;

import java.util.Map;

import static cityserver.Store.*;

/**
 * Stand-in calls of public control: a task's checks ("controls": {id, status 0 vacant / 1 taken /
 * 2 reported, user, comment?, json?}) are taken, given back and reported with a rating; quick
 * ratings of a task ("ratings": {user, json}) are kept per user. controlRating is their mean.
 */
final class Control {
    static final String[] RATED = {"rating1", "rating2", "rating3", "rating4", "rating5", "rating6"};
    static final String[] KEPT = {"rating1", "rating2", "rating3", "rating4", "rating5", "rating6", "photo0", "photo1",
            "photo2", "photo3", "ratingRef", "ratingOpinion", "ratingDateTime", "location"};

    static void register(Map<String, CityServer.Handler> r) {
        r.put("ajax.php?getPublicControl", Control::getPublicControl);
        r.put("ajax.php?takePublicControl", Control::takePublicControl);
        r.put("ajax.php?publicControlTaskRating", Control::publicControlTaskRating);
    }

    /** The control fields of a task as the feed and the card read them. */
    static void addFields(JsonObject o, JsonObject t, int me) {
        JsonArray controls = arr(t, "controls");
        int vacant = 0, mineCount = 0;
        JsonObject mine = null;
        for (JsonElement e : controls) {
            JsonObject c = e.getAsJsonObject();
            if (i(c, "status") == 0) vacant++;
            else if (i(c, "user") == me) { mineCount++; if (mine == null || i(c, "status") == 1) mine = c; }
        }
        if (controls.size() > 0) {
            o.addProperty("controlled", 1);
            o.addProperty("controlVacancy", vacant);
        }
        if (mine != null) {
            o.addProperty("publicControlMine", mineCount);
            o.addProperty("controlStatus", i(mine, "status"));
            if (has(mine, "comment")) o.addProperty("controlCommentMine", s(mine, "comment"));
        }
        double sum = 0;
        int n = 0;
        for (JsonElement e : controls) if (has(e.getAsJsonObject(), "json")) { sum += mean(e.getAsJsonObject().getAsJsonObject("json")); n++; }
        for (JsonElement e : arr(t, "ratings")) { sum += mean(e.getAsJsonObject().getAsJsonObject("json")); n++; }
        if (n > 0) o.addProperty("controlRating", Math.round(sum / n * 10) / 10f);
    }

    static double mean(JsonObject json) {
        double sum = 0;
        int n = 0;
        for (String k : RATED) if (d(json, k) > 0) { sum += d(json, k); n++; }
        return n == 0 ? 0 : sum / n;
    }

    static JsonObject control(JsonObject t, int id) {
        JsonObject c = find(arr(t, "controls"), "id", id);
        if (c == null) throw fail("Проверка не найдена");
        return c;
    }

    /**
     * lenta: {"control":{taskId,controlled,vacancy,comment},"mine":{"status0":[{id}],"status1":[{id}]}}
     * (status0: vacant checks, status1: the user's taken ones; a key only when not empty);
     * edit=1: {"json":{the stored rating}} of the user's check (controlId) or quick rating, or
     * {"json":{}} (the form then starts afresh: fast mode hides all but questions 5 and 6).
     */
    static Object getPublicControl(CityServer.Req r) {
        JsonObject t = task(r);
        int me = r.me();
        if (r.q.has("edit")) {
            JsonObject src = i(r.body, "controlId") > 0 ? control(t, i(r.body, "controlId")) : find(arr(t, "ratings"), "user", me);
            if (src == null || !has(src, "json") || (has(src, "status") && i(src, "user") != me)) return obj("json", new JsonObject());
            return obj("json", src.get("json").deepCopy());
        }
        JsonArray vacant = new JsonArray(), taken = new JsonArray();
        for (JsonElement e : arr(t, "controls")) {
            JsonObject c = e.getAsJsonObject();
            if (i(c, "status") == 0) vacant.add(obj("id", i(c, "id")));
            else if (i(c, "status") == 1 && i(c, "user") == me) taken.add(obj("id", i(c, "id")));
        }
        JsonObject mine = new JsonObject();
        if (vacant.size() > 0) mine.add("status0", vacant);
        if (taken.size() > 0) mine.add("status1", taken);
        JsonObject control = obj("taskId", i(t, "id"), "comment", s(t, "controlComment"));
        addFields(control, t, me);
        return obj("control", control, "mine", mine);
    }

    /** The call's task: taskId, or the one holding controlId (the card opens a check's report with taskId 0). */
    static JsonObject task(CityServer.Req r) {
        if (i(r.body, "taskId") <= 0 && i(r.body, "controlId") > 0)
            for (JsonElement e : arr(r.city, "tasks"))
                if (e.getAsJsonObject().has("controls") && find(arr(e.getAsJsonObject(), "controls"), "id", i(r.body, "controlId")) != null) return e.getAsJsonObject();
        return Tasks.task(r, i(r.body, "taskId"));
    }

    /** close 0 takes a vacant check, close 2 gives one's own taken check back. */
    static Object takePublicControl(CityServer.Req r) {
        JsonObject c = control(Tasks.task(r, i(r.body, "taskId")), i(r.body, "controlId"));
        int me = r.me(), close = i(r.body, "close");
        if (close == 0) {
            if (i(c, "status") != 0) throw fail("Эту проверку уже взяли");
            c.addProperty("status", 1);
            c.addProperty("user", me);
        } else if (close == 2) {
            if (i(c, "status") != 1 || i(c, "user") != me) throw fail("Это не ваша проверка");
            c.addProperty("status", 0);
            c.remove("user");
        } else throw fail("Неизвестное действие");
        return obj("ok", 1, "controlId", i(c, "id"), "status", i(c, "status"));
    }

    /** With controlId: the report of one's own check (status 2); without: a quick rating. */
    static Object publicControlTaskRating(CityServer.Req r) {
        JsonObject t = Tasks.task(r, i(r.body, "taskId"));
        int me = r.me();
        JsonObject json = new JsonObject();
        for (String k : KEPT) if (has(r.body, k)) json.add(k, r.body.get(k));
        if (mean(json) <= 0) throw fail("Поставьте оценку");
        if (i(r.body, "controlId") > 0) {
            JsonObject c = control(t, i(r.body, "controlId"));
            if (i(c, "status") == 0 || i(c, "user") != me) throw fail("Это не ваша проверка");
            c.addProperty("status", 2);
            c.add("json", json);
        } else {
            JsonObject old = find(arr(t, "ratings"), "user", me);
            if (old != null) arr(t, "ratings").remove(old);
            arr(t, "ratings").add(obj("user", me, "json", json));
        }
        JsonObject o = obj("ok", 1);
        addFields(o, t, me);
        return o;
    }
}
