// Stand-in city server (stubs/server/README.md): users, password sign-in, sessions.
package cityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import java.util.Map;
import java.util.UUID;

import static cityserver.Store.*;

/**
 * Stand-in calls about users (data/common.json "users": id, login, email, pass, pin?, fio,
 * username, userMode, score, photo?): password login, the e-mail sign-up flow, personal options
 * and avatars. A signed-in session is the cookies userId=N and cookN=TOKEN, as Ion keeps them.
 */
final class Users {
    static void register(Map<String, CityServer.Handler> r) {
        r.put("ajax.php?login", Users::login);
        r.put("ajax.php?civilFastLoginEmail", Users::civilFastLoginEmail);
        r.put("ajax.php?setPersonalOptions", Users::setPersonalOptions);
        r.put("mob_ajax.php?getAvatarForUser", Users::getAvatarForUser);
        r.put("ajax.php?webLogin", Users::webLogin);
        r.put("ajax.php?webLoginStatus", Users::webLoginStatus);
        r.put("ajax.php?confirmWebLogin", Users::confirmWebLogin);
    }

    /** The signed-in user's id, 0 for none. */
    static int me(CityServer.Req r) {
        String id = r.cookies.get("userId");
        JsonObject u = id == null || !id.matches("\\d+") ? null : user(r, Integer.parseInt(id));
        return u != null && has(u, "cook") && s(u, "cook").equals(r.cookies.get("cook" + id)) ? i(u, "id") : 0;
    }

    static JsonObject user(CityServer.Req r, int id) { return id <= 0 ? null : find(arr(r.store.common, "users"), "id", id); }

    static JsonObject byLogin(CityServer.Req r, String login) {
        for (var e : arr(r.store.common, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (!login.isEmpty() && (login.equalsIgnoreCase(s(u, "login")) || login.equalsIgnoreCase(s(u, "email")))) return u;
        }
        return null;
    }

    /** Opens a session for u and gives what MainActivity2.succeedCallbackOrRetErr stores. */
    static JsonObject signIn(CityServer.Req r, JsonObject u, String network) {
        String token = UUID.randomUUID().toString().replace("-", "");
        u.addProperty("cook", token);
        r.setCookies.add("userId=" + i(u, "id") + "; Path=/");
        r.setCookies.add("cook" + i(u, "id") + "=" + token + "; Path=/");
        return obj("userId", i(u, "id"), "username", s(u, "username"), "fio", s(u, "fio"), "email", s(u, "email"),
                "userPhoto", photoUrl(r, u), "userMode", i(u, "userMode"), "userNetwork", network, "score", i(u, "score"));
    }

    static String photoUrl(CityServer.Req r, JsonObject u) {
        String p = s(u, "photo");
        return p.isEmpty() || p.startsWith("http") ? p : "upload/" + p;
    }

    /** {login, pass, PIN?, action?}: a user with a pin needs it ("PIN" in the error asks for it); {network, token}: networkLogin. */
    static Object login(CityServer.Req r) {
        if (has(r.body, "network")) return networkLogin(r);
        JsonObject u = byLogin(r, s(r.body, "login").trim());
        if (u == null || !s(u, "pass").equals(s(r.body, "pass"))) throw fail("Неверный логин или пароль");
        if (has(u, "pin") && s(r.body, "PIN").isEmpty()) throw fail("Введите PIN-код, присланный в SMS");
        if (has(u, "pin") && !s(u, "pin").equals(s(r.body, "PIN"))) throw fail("Неверный PIN-код");
        return signIn(r, u, i(r.body, "action") == 6 ? "email" : "server");
    }

    /** action 4: is the address registered ({isActive}); 5: sign up ({userId.., pass}); 7: password reminder ({hint}). */
    static Object civilFastLoginEmail(CityServer.Req r) {
        String email = s(r.body, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Емейл не выглядит верным");
        JsonObject u = byLogin(r, email);
        switch (i(r.body, "action")) {
            case 4:
                return obj("isActive", u != null ? 1 : 0);
            case 5: {
                if (u != null) throw fail("Этот емейл уже зарегистрирован, войдите с паролем");
                u = newUser(r, email);
                String pass = s(u, "pass");
                System.out.println("cityserver: mail to " + email + ": пароль " + pass);
                JsonObject o = signIn(r, u, "email");
                o.addProperty("pass", pass);
                return o;
            }
            case 7:
                if (u == null) throw fail("Такой емейл не зарегистрирован");
                System.out.println("cityserver: mail to " + email + ": пароль " + s(u, "pass"));
                return obj("hint", "Пароль отправлен на " + email);
            default:
                throw fail("Неизвестное действие");
        }
    }

    static JsonObject newUser(CityServer.Req r, String email) {
        JsonArray users = arr(r.store.common, "users");
        JsonObject u = obj("id", nextId(users), "login", email, "email", email.contains("@") ? email : "",
                "pass", String.valueOf(100000 + (int) (Math.random() * 900000)), "fio", "",
                "username", email.replaceAll("@.*", ""), "userMode", 0, "score", 0);
        users.add(u);
        return u;
    }

    /**
     * {network, token}: KeyCloak's access token (network "keycloak"), or a social network's token as
     * the app's sign-in stand-in makes it (base64url of {network, account}); the account's user
     * (by login or e-mail) is registered on first use.
     */
    static Object networkLogin(CityServer.Req r) {
        String network = s(r.body, "network"), token = s(r.body, "token");
        JsonObject u;
        if (network.equals("keycloak")) {
            u = KeyCloak.userForToken(r, token);
            if (u == null) throw fail("Вход через KeyCloak устарел, войдите снова");
        } else {
            JsonObject t;
            try {
                t = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                t = null;
            }
            if (t == null || !s(t, "network").equals(network) || s(t, "account").isEmpty()) throw fail("Вход через " + network + " не подтверждён");
            u = byLogin(r, s(t, "account"));
            if (u == null) u = newUser(r, s(t, "account"));
        }
        return signIn(r, u, network);
    }

    /** The computer's login page asks for a code to show as its QR code (valid 5 minutes) -> {code}. */
    static Object webLogin(CityServer.Req r) {
        String code = UUID.randomUUID().toString().replace("-", "");
        arr(r.store.common, "webLogins").add(obj("code", code, "exp", System.currentTimeMillis() + 300_000));
        return obj("code", code);
    }

    /** code=C: the computer's login page asks whether the app confirmed it -> {confirmed, userId?, fio?}. */
    static Object webLoginStatus(CityServer.Req r) {
        JsonObject w = find(arr(r.store.common, "webLogins"), "code", s(r.q, "code"));
        if (w == null || d(w, "exp") < System.currentTimeMillis()) throw fail("Код устарел, обновите страницу");
        JsonObject u = user(r, i(w, "userId"));
        return u == null ? obj("confirmed", 0) : obj("confirmed", 1, "userId", i(u, "id"), "fio", s(u, "fio"));
    }

    /** {code, userId, deviceId} from the app's signed-in user: confirms the computer's login -> {ok, hint}. */
    static Object confirmWebLogin(CityServer.Req r) {
        JsonObject u = user(r, r.me());
        if (u == null || i(r.body, "userId") != i(u, "id")) throw fail("Войдите в приложении");
        JsonObject w = find(arr(r.store.common, "webLogins"), "code", s(r.body, "code"));
        if (w == null || d(w, "exp") < System.currentTimeMillis()) throw fail("Этот QR-код не для входа или устарел");
        if (has(w, "userId")) throw fail("Этот вход уже подтверждён");
        w.addProperty("userId", i(u, "id"));
        return obj("ok", 1, "hint", "Вход на компьютере подтверждён: " + (s(u, "fio").isEmpty() ? s(u, "username") : s(u, "fio")));
    }

    /** {id, username | ico | deleteAccount} of the signed-in user -> {ok:1}. */
    static Object setPersonalOptions(CityServer.Req r) {
        JsonObject u = user(r, r.me());
        if (u == null || i(r.body, "id") != i(u, "id")) throw fail("Войдите в профиль");
        if (b(r.body, "deleteAccount")) {
            arr(r.store.common, "users").remove(u);
            return obj("ok", 1);
        }
        if (has(r.body, "username")) {
            if (s(r.body, "username").trim().isEmpty()) throw fail("Имя не может быть пустым");
            u.addProperty("username", s(r.body, "username").trim());
        }
        if (has(r.body, "ico")) u.addProperty("photo", s(r.body, "ico"));
        return obj("ok", 1);
    }

    static Object getAvatarForUser(CityServer.Req r) throws Exception {
        return avatar(r, user(r, i(r.q, "getAvatarForUser")));
    }

    /** The user's photo (a seed image, an upload of this server) or the default avatar. */
    static Object avatar(CityServer.Req r, JsonObject u) throws Exception {
        String p = u == null ? "" : s(u, "photo");
        if (p.contains("/upload/")) p = p.substring(p.indexOf("/upload/") + 8);
        Object f = p.isEmpty() ? null : Uploads.file(r, p);
        return f instanceof CityServer.Resp && ((CityServer.Resp) f).code == 200 ? f : Uploads.file(r, "avatar.png");
    }
}
