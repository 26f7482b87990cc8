// Stand-in city server (stubs/server/README.md): file uploads and stored files.
package cityserver;

import com.google.gson.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static cityserver.Store.*;

/**
 * Stand-in for uploadfile/index.php (multipart uploads of photos to an order, a comment, an
 * accident or a user's avatar; GET ..&_method=DELETE removes an order's photo) and for serving
 * the stored files at srv/upload/.. (seed images from data/img, uploads from the temp dir).
 */
final class Uploads {
    static void register(Map<String, CityServer.Handler> r) {
        r.put("uploadfile/index.php?", Uploads::upload);
        r.put("uploadfile/index.php?file", Uploads::delete);
    }

    /** -> {"files":[{url, thumbnailUrl, name, size, orderId?}]}; orderId -1 makes a new order. */
    static Object upload(CityServer.Req r) throws IOException {
        CityServer.Part p = r.parts.get("files");
        if (p == null) throw fail("Нет файла");
        String ext = p.filename.toLowerCase().replaceAll("^.*(\\.[a-z0-9]+)$", "$1");
        if (!ext.matches("\\.(jpe?g|png|gif)") && !String.valueOf(p.type).startsWith("image/"))
            return files(obj("name", p.filename, "error", "Можно загрузить только фото"));
        if (!ext.startsWith(".")) ext = ".jpg";
        if (p.bytes.length < i(r.body, "minFileSize")) return files(obj("name", p.filename, "error", "Файл слишком мал"));
        String dir = s(r.body, "upload_url"), name = ++r.store.fileCounter + ext;
        JsonObject task = null;
        if (dir.isEmpty()) dir = s(r.body, "subdir");
        if (!dir.matches("users|accidents|comments|")) throw fail("Нет такой папки");
        if (dir.isEmpty()) {
            int id = i(r.body, "orderId");
            task = id > 0 ? Tasks.task(r, id) : Tasks.newTask(r, r.me());
            if (!Tasks.mine(task, r.me())) throw fail("Это чужое обращение");
            name = "o" + i(task, "id") + "_" + name;
            arr(task, "photos").add(name);
        } else name = dir + "/" + name;
        Path f = path(r, name);
        Files.createDirectories(f.getParent());
        Files.write(f, p.bytes);
        JsonObject o = obj("name", name, "size", p.bytes.length, "url", "/upload/" + name, "thumbnailUrl", r.srv + "/upload/" + name);
        if (task != null) o.addProperty("orderId", i(task, "id"));
        return files(o);
    }

    static JsonObject files(JsonObject file) {
        JsonArray a = new JsonArray();
        a.add(file);
        return obj("files", a);
    }

    /** file=NAME&_method=DELETE&orderId=N: removes the photo from the order and the disk. */
    static Object delete(CityServer.Req r) throws IOException {
        if (!s(r.q, "_method").equals("DELETE")) throw fail("Нужен _method=DELETE");
        JsonObject task = Tasks.task(r, i(r.q, "orderId"));
        String name = s(r.q, "file");
        if (!Tasks.mine(task, r.me())) throw fail("Это чужое обращение");
        if (!arr(task, "photos").remove(new JsonPrimitive(name))) throw fail("Файл не найден");
        Files.deleteIfExists(path(r, name));
        return obj("ok", 1, "files", files(obj(name, true)).get("files"));
    }

    /** Where an upload lives: users' files are shared by the cities. */
    static Path path(CityServer.Req r, String name) {
        if (name.contains("..")) throw fail("Плохое имя файла");
        return name.startsWith("users/") ? r.store.files.resolve(name) : r.store.files.resolve("c" + s(r.city, "id")).resolve(name);
    }

    /** GET srv/upload/NAME or srv/img/NAME. */
    static Object serve(CityServer.Req r) throws IOException {
        String name = r.script.substring(r.script.indexOf('/') + 1);
        if (r.script.startsWith("img/") || r.city == null) {
            byte[] b = Store.image(name);
            return b == null ? notFound() : CityServer.Resp.of(200, type(name), b);
        }
        return file(r, name);
    }

    /** A stored file's bytes: an upload, else a seed image; 404 if neither. */
    static Object file(CityServer.Req r, String name) throws IOException {
        if (name == null) return notFound();
        Path f = path(r, name);
        byte[] b = Files.exists(f) ? Files.readAllBytes(f) : name.contains("/") ? null : Store.image(name);
        return b == null ? notFound() : CityServer.Resp.of(200, type(name), b);
    }

    static CityServer.Resp notFound() { return CityServer.Resp.of(404, "text/plain", "not found".getBytes()); }

    static String type(String name) {
        return name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
    }
}
