// Stand-in city server (stubs/server/README.md): calls about problems (tasks).
package cityserver;

import com.google.gson.*;

import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static cityserver.Store.*;

/**
 * Problems: getAll (feed, search, one task), save, delete, confirm, comments, photos (getShot),
 * the author's avatar, a type's requirements. A stored task: id, type, author, family, email, private, description, address, lat, lng,
 * createdT, hidden (-1 deleted), notified, confirm, dissent, draft, orgcomUserId (owner),
 * officialComment, controlComment, photos [file names], files [other documents], comments, controls, ratings, pending
 * (made by an upload, not saved yet).
 */
final class Tasks {
    static void register(Map<String, CityServer.Handler> r) {
        r.put("ajax.php?getAll", Tasks::getAll);
        r.put("ajax.php?save", Tasks::save);
        r.put("ajax.php?delete", Tasks::delete);
        r.put("ajax.php?confirm", Tasks::confirm);
        r.put("ajax.php?getComments", Tasks::getComments);
        r.put("ajax.php?addComment", Tasks::addComment);
        r.put("mob_ajax.php?getShot", Tasks::getShot);
        r.put("mob_ajax.php?getAvatarForTask", Tasks::getAvatarForTask);
        r.put("mob_ajax.php?getRequirement4type", Tasks::getRequirement4type);
    }

    static JsonObject task(CityServer.Req r, int id) {
        JsonObject t = find(arr(r.city, "tasks"), "id", id);
        if (t == null) throw fail("Обращение №" + id + " не найдено");
        return t;
    }

    /** Shown in lists: saved, not deleted, drafts only to their owner. */
    static boolean listed(JsonObject t, int me) {
        return !b(t, "pending") && i(t, "hidden") != -1 && (i(t, "draft") == 0 || (me > 0 && i(t, "orgcomUserId") == me));
    }

    /** The user's own order (an anonymous user owns only unsaved orders and drafts). */
    static boolean mine(JsonObject t, int me) {
        return i(t, "orgcomUserId") == me && (me > 0 || b(t, "pending") || i(t, "draft") == 1);
    }

    /** The task as the app reads it (for the user me). */
    static JsonObject view(CityServer.Req r, JsonObject t) {
        int me = r.me();
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "type", "author", "description", "address", "createdT", "hidden", "notified",
                "confirm", "dissent", "lat", "lng", "officialComment", "controlComment"})
            if (has(t, k)) o.add(k, t.get(k));
        int sys = 0;
        JsonObject last = null;
        for (JsonElement e : arr(t, "comments")) if (sys(e.getAsJsonObject())) { sys++; last = e.getAsJsonObject(); }
        o.addProperty("commentsAmount", arr(t, "comments").size());
        o.addProperty("commentsAmountSys", sys);
        if (last != null) o.add("commentsSysLast", last);
        JsonArray photos = new JsonArray();
        for (JsonElement p : arr(t, "photos")) photos.add(obj("url", "/upload/" + p.getAsString()));
        o.add("photos", photos);
        if (i(t, "draft") == 1) o.addProperty("draft", 1);
        o.addProperty("orgcomUserId", i(t, "orgcomUserId"));
        if (me > 0 && i(t, "orgcomUserId") == me)
            for (String k : new String[]{"private", "family", "email"}) o.addProperty(k, s(t, k));
        Control.addFields(o, t, me);
        int unread = Messages.unreadFor(r, i(t, "id"));
        if (unread > 0) o.addProperty("unread", unread);
        return o;
    }

    static boolean sys(JsonObject c) { return i(c, "sys") == 1 || i(c, "orgcomUserId") < 0; }

    /** GET taskId=N -> that task; POST searchString / searchStringN -> matches; else the feed
     * (mine: only the signed-in user's). */
    static Object getAll(CityServer.Req r) {
        int me = r.me();
        int id = has(r.q, "taskId") ? i(r.q, "taskId") : i(r.body, "searchStringN");
        JsonArray all = new JsonArray();
        if (has(r.q, "taskId")) {
            all.add(view(r, task(r, id)));
            return obj("all", all);
        }
        String words = s(r.body, "searchString").toLowerCase().trim();
        List<JsonElement> tasks = new ArrayList<>();
        arr(r.city, "tasks").forEach(tasks::add);
        tasks.sort((a, b) -> i(b.getAsJsonObject(), "id") - i(a.getAsJsonObject(), "id"));
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            if (!listed(t, me)) continue;
            if (b(r.body, "mine") && (me == 0 || i(t, "orgcomUserId") != me)) continue;
            if (id > 0 && i(t, "id") != id) continue;
            String text = (s(t, "address") + " " + s(t, "description") + " " + s(t, "author")).toLowerCase();
            if (id <= 0 && !words.isEmpty() && !text.contains(words)) continue;
            all.add(view(r, t));
        }
        return obj("all", all);
    }

    /** Makes (orderId <= 0) or updates an own order: {"orderId":N}. */
    static Object save(CityServer.Req r) {
        int me = r.me(), id = i(r.body, "orderId"), type = i(r.body, "orderType");
        JsonObject settings = r.city.getAsJsonObject("settings"), t;
        boolean draft = i(r.body, "draft") == 1;
        if (b(settings, "orderRequireAuth") && me == 0) throw fail("Чтобы отправить обращение, войдите в профиль");
        if (find(arr(r.store.common, "types"), "id", type) == null || arr(r.city, "typesDisabled").contains(new com.google.gson.JsonPrimitive(type)))
            throw fail("Такой тип обращений не принимается");
        if (!draft && s(r.body, "orderDescription").trim().isEmpty()) throw fail("Опишите проблему");
        if (!draft && s(r.body, "orderAddress").trim().isEmpty()) throw fail("Укажите адрес");
        if (!draft && b(settings, "orderRequireFamily") && s(r.body, "orderFamily").trim().isEmpty()) throw fail("Укажите фамилию");
        if (id > 0) {
            t = task(r, id);
            if (!mine(t, me)) throw fail("Это чужое обращение");
        } else {
            t = newTask(r, me);
        }
        t.remove("pending");
        t.addProperty("type", type);
        t.addProperty("draft", draft ? 1 : 0);
        t.addProperty("platform", s(r.body, "platform"));
        t.addProperty("description", s(r.body, "orderDescription"));
        t.addProperty("private", s(r.body, "orderPrivate"));
        t.addProperty("author", s(r.body, "orderAuthor"));
        t.addProperty("family", s(r.body, "orderFamily"));
        t.addProperty("email", s(r.body, "orderEmail"));
        t.addProperty("address", s(r.body, "orderAddress"));
        t.addProperty("lat", d(r.body, "lat"));
        t.addProperty("lng", d(r.body, "lng"));
        return obj("orderId", i(t, "id"));
    }

    static JsonObject newTask(CityServer.Req r, int me) {
        JsonArray tasks = arr(r.city, "tasks");
        JsonObject t = obj("id", nextId(tasks), "type", 0, "author", "", "description", "", "address", "", "createdT", now(),
                "hidden", 0, "notified", 0, "confirm", 0, "dissent", 0, "orgcomUserId", me, "pending", true);
        tasks.add(t);
        return t;
    }

    static Object delete(CityServer.Req r) {
        JsonObject t = task(r, i(r.body, "orderId"));
        int me = r.me();
        if (me == 0 || i(t, "orgcomUserId") != me) throw fail("Удалить можно только своё обращение");
        t.addProperty("hidden", -1);
        t.addProperty("deleteReason", s(r.body, "reason"));
        return obj("ok", 1, "id", i(t, "id"));
    }

    /** casse 1 = confirm, 7 = dissent; cancel takes one back: {id, confirm, dissent}. */
    static Object confirm(CityServer.Req r) {
        JsonObject t = task(r, i(r.body, "orderId"));
        int casse = i(r.body, "casse");
        String field = casse == 1 ? "confirm" : casse == 7 ? "dissent" : null;
        if (field == null) throw fail("Неизвестное действие");
        t.addProperty(field, Math.max(0, i(t, field) + (b(r.body, "cancel") ? -1 : 1)));
        return obj("id", i(t, "id"), "confirm", i(t, "confirm"), "dissent", i(t, "dissent"));
    }

    static Object getComments(CityServer.Req r) {
        return obj("all", arr(task(r, i(r.q, "taskId")), "comments").deepCopy());
    }

    /** A trailing " [img src=URL]" becomes the comment's photos. The owner gets an event. */
    static Object addComment(CityServer.Req r) {
        JsonObject t = task(r, i(r.body, "taskId"));
        int me = r.me();
        if (me == 0 && b(r.city.getAsJsonObject("settings"), "orderCommentRequireAuth")) throw fail("Чтобы оставить комментарий, войдите в профиль");
        String text = s(r.body, "comment");
        JsonArray photos = new JsonArray();
        Matcher m = Pattern.compile("\\s*\\[img src=([^\\]]+)\\]").matcher(text);
        while (m.find()) photos.add(m.group(1));
        text = m.replaceAll("").trim();
        if (text.length() < 3) throw fail("Напишите подробнее");
        JsonObject user = Users.user(r, me);
        String author = s(r.body, "author").isEmpty() && user != null ? s(user, "username") : s(r.body, "author");
        JsonArray comments = arr(t, "comments");
        JsonObject c = obj("id", nextId(comments), "orgcomUserId", me, "date", now(), "comment", text);
        if (!author.isEmpty()) c.addProperty("author", author);
        if (photos.size() > 0) c.add("photos", photos);
        comments.add(c);
        if (i(t, "orgcomUserId") > 0 && i(t, "orgcomUserId") != me)
            Messages.add(r, 1, i(t, "orgcomUserId"), obj("taskId", i(t, "id"), "type", 1, "username", author.isEmpty() ? "Аноним" : author, "comment", text));
        return obj("ok", 1, "id", i(c, "id"));
    }

    /** getShot=all -> [{medium, fullsize}] relative paths of the photos, then of the other files; getShot=1 -> the first photo's bytes. */
    static Object getShot(CityServer.Req r) throws Exception {
        JsonArray photos = arr(task(r, i(r.q, "taskId")), "photos");
        if (s(r.q, "getShot").equals("all")) {
            JsonArray a = new JsonArray();
            for (JsonElement p : photos) a.add(obj("medium", "upload/" + p.getAsString(), "fullsize", "upload/" + p.getAsString()));
            for (JsonElement p : arr(task(r, i(r.q, "taskId")), "files")) a.add(obj("medium", "upload/" + p.getAsString(), "fullsize", "upload/" + p.getAsString()));
            return a;
        }
        return Uploads.file(r, photos.size() > 0 ? photos.get(0).getAsString() : null);
    }

    static Object getAvatarForTask(CityServer.Req r) throws Exception {
        return Users.avatar(r, Users.user(r, i(task(r, i(r.q, "getAvatarForTask")), "orgcomUserId")));
    }

    /** {minPhotoAmount?, description?, confidentialsTemplate?} of the type. */
    static Object getRequirement4type(CityServer.Req r) {
        JsonObject type = find(arr(r.store.common, "types"), "id", i(r.q, "getRequirement4type"));
        JsonObject o = new JsonObject();
        if (type != null) for (String k : new String[]{"minPhotoAmount", "description", "confidentialsTemplate"})
            if (has(type, k)) o.add(k, type.get(k));
        return o;
    }
}
