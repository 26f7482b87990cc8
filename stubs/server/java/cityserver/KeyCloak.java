// Stand-in city server (stubs/server/README.md): the KeyCloak sign-in service.
package cityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.*;

import static cityserver.Store.*;

/**
 * KeyCloak (OpenID Connect as AppAuth uses it): getKeyCloak gives the city's client (data
 * "keycloak": realm, resource, secret). On an HTTPS listener (AppAuth allows only https; the
 * certificate is made by the JDK's keytool) /realms/REALM/ serves the discovery document, the
 * authorization page (a known user, by login_hint or by its form, is sent to redirect_uri with
 * code and state), the token endpoint (client secret and PKCE checked; an unsigned id_token),
 * userinfo, logout and an empty key set. The id_token carries no nonce: the app's TokenRequest
 * has none, and AppAuth compares the two.
 */
final class KeyCloak {
    static final char[] PASS = "changeit".toCharArray();

    static void register(Map<String, CityServer.Handler> r) {
        r.put("mob_ajax.php?getKeyCloak", KeyCloak::getKeyCloak);
    }

    /** {resource, auth-server-url, realm, credentials:{secret}} */
    static Object getKeyCloak(CityServer.Req r) throws Exception {
        if (!b(r.city.getAsJsonObject("settings"), "keyCloakAuthEnabled")) throw fail("Вход через KeyCloak в этом городе отключён");
        JsonObject kc = r.city.getAsJsonObject("keycloak");
        return obj("resource", s(kc, "resource"), "auth-server-url", root(r.server), "realm", s(kc, "realm"),
                "credentials", obj("secret", s(kc, "secret")));
    }

    /** The HTTPS listener's address, started on first use. */
    static synchronized String root(CityServer server) throws Exception {
        if (server.https == null) {
            Path p12 = server.store.files.resolve("keycloak.p12");
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "keycloak", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=127.0.0.1",
                    "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", p12.toString(),
                    "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(p12)) { keys.load(in, PASS); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", server::exchange);
            https.start();
            server.store.keys = keys;
            server.https = https;
        }
        return "https://127.0.0.1:" + server.https.getAddress().getPort();
    }

    static void trustSelf(CityServer server) throws Exception {
        root(server);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(server.store.keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /** /realms/REALM/... */
    static Object oidc(CityServer.Req r) throws Exception {
        Matcher m = Pattern.compile("^/realms/([^/]+)/(.*)$").matcher(r.path);
        JsonObject kc = null;
        if (m.matches()) for (JsonObject c : r.store.cities.values())
            if (s(c.getAsJsonObject("keycloak"), "realm").equals(m.group(1))) kc = c.getAsJsonObject("keycloak");
        if (kc == null) return error(404, "not_found", "no such realm");
        String issuer = root(r.server) + "/realms/" + m.group(1), oc = issuer + "/protocol/openid-connect/";
        switch (m.group(2)) {
            case ".well-known/openid-configuration":
                // Real KeyCloak advertises signing algorithms such as RS256 and signs its ID
                // tokens. This stub offers only "none", which matches the unsigned id_token built
                // in token.
                return obj("issuer", issuer, "authorization_endpoint", oc + "auth", "token_endpoint", oc + "token",
                        "userinfo_endpoint", oc + "userinfo", "end_session_endpoint", oc + "logout", "jwks_uri", oc + "certs",
                        "response_types_supported", list("code"), "subject_types_supported", list("public"),
                        "id_token_signing_alg_values_supported", list("none"), "code_challenge_methods_supported", list("S256", "plain"));
            case "protocol/openid-connect/auth": return auth(r, kc);
            case "protocol/openid-connect/token": return token(r, kc, issuer);
            case "protocol/openid-connect/userinfo": {
                JsonObject u = userForToken(r, String.valueOf(r.ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""));
                if (u == null) return error(401, "invalid_token", "unknown or expired token");
                return obj("sub", s(u, "id"), "email", s(u, "email"), "name", s(u, "fio"), "preferred_username", s(u, "login"));
            }
            case "protocol/openid-connect/logout": {
                r.store.kcTokens.remove(s(r.body, "refresh_token"));
                String to = s(r.q, "post_logout_redirect_uri");
                return to.isEmpty() ? CityServer.Resp.html("<html><body>Вы вышли</body></html>") : CityServer.Resp.redirect(to);
            }
            // Real KeyCloak lists the realm's public signing keys here. This stub always returns
            // an empty set, so no client can check a token's signature against it.
            case "protocol/openid-connect/certs": return obj("keys", new JsonArray());
            default: return error(404, "not_found", r.path);
        }
    }

    static JsonArray list(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static CityServer.Resp error(int code, String error, String description) {
        return CityServer.Resp.of(code, "application/json", obj("error", error, "error_description", description).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A known user (login_hint, or the form's username+password) goes to redirect_uri?code=..&state=.. */
    static Object auth(CityServer.Req r, JsonObject kc) {
        JsonObject p = r.q.deepCopy();
        r.body.entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        if (!s(p, "client_id").equals(s(kc, "resource"))) return error(400, "unauthorized_client", "unknown client_id");
        if (!s(p, "response_type").equals("code") || s(p, "redirect_uri").isEmpty()) return error(400, "invalid_request", "response_type=code and redirect_uri needed");
        JsonObject u = Users.byLogin(r, has(p, "username") ? s(p, "username") : s(p, "login_hint"));
        if (u != null && has(p, "username") && !s(u, "pass").equals(s(p, "password"))) u = null;
        if (u == null) {
            StringBuilder form = new StringBuilder("<html><body><form method=\"post\">" + (has(p, "username") ? "<p>Неверный логин или пароль</p>" : ""));
            for (String k : p.keySet()) if (!k.matches("username|password"))
                form.append("<input type=\"hidden\" name=\"").append(esc(k)).append("\" value=\"").append(esc(s(p, k)).replace("\"", "&quot;")).append("\">");
            return CityServer.Resp.html(form.append("<input name=\"username\"><input name=\"password\" type=\"password\"><button>Войти</button></form></body></html>").toString());
        }
        String code = UUID.randomUUID().toString(), to = s(p, "redirect_uri");
        r.store.kcCodes.put(code, obj("user", i(u, "id"), "redirect", to, "challenge", s(p, "code_challenge"),
                "method", s(p, "code_challenge_method"), "exp", System.currentTimeMillis() + 120_000));
        return CityServer.Resp.redirect(to + (to.contains("?") ? "&" : "?") + "code=" + code
                + (has(p, "state") ? "&state=" + URLEncoder.encode(s(p, "state"), StandardCharsets.UTF_8).replace("+", "%20") : ""));
    }

    /** grant_type authorization_code (PKCE) or refresh_token, client_secret_post -> access, refresh and id tokens. */
    static Object token(CityServer.Req r, JsonObject kc, String issuer) throws Exception {
        String client = s(r.body, "client_id");
        // Only client_secret_post is read here. Credentials sent by HTTP Basic, which real
        // KeyCloak also accepts, fail this check.
        if (!client.equals(s(kc, "resource")) || !s(r.body, "client_secret").equals(s(kc, "secret"))) return error(401, "invalid_client", "wrong client or secret");
        JsonObject grant;
        if (s(r.body, "grant_type").equals("authorization_code")) {
            grant = r.store.kcCodes.remove(s(r.body, "code"));
            if (grant == null || d(grant, "exp") < System.currentTimeMillis() || !s(grant, "redirect").equals(s(r.body, "redirect_uri")))
                return error(400, "invalid_grant", "unknown or expired code");
            String verifier = s(r.body, "code_verifier"), challenge = s(grant, "challenge");
            if (s(grant, "method").equals("S256")) verifier = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
            if (!challenge.equals(verifier) && !challenge.isEmpty()) return error(400, "invalid_grant", "PKCE verification failed");
        } else if (s(r.body, "grant_type").equals("refresh_token")) {
            // The used refresh token is removed, so each one works only once. By default, real
            // KeyCloak leaves a refresh token valid after use until it expires.
            grant = r.store.kcTokens.remove(s(r.body, "refresh_token"));
            if (grant == null || !s(grant, "type").equals("refresh")) return error(400, "invalid_grant", "unknown refresh token");
        } else return error(400, "unsupported_grant_type", s(r.body, "grant_type"));
        JsonObject u = Users.user(r, i(grant, "user"));
        if (u == null) return error(400, "invalid_grant", "no such user");
        long now = System.currentTimeMillis() / 1000;
        // Both tokens are random UUIDs kept in the store, where real KeyCloak issues signed JWTs.
        // The refresh entry gets no "exp", so unlike KeyCloak's it never lapses.
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        r.store.kcTokens.put(access, obj("user", i(u, "id"), "type", "access", "exp", (now + 300) * 1000));
        r.store.kcTokens.put(refresh, obj("user", i(u, "id"), "type", "refresh"));
        JsonObject claims = obj("iss", issuer, "aud", client, "azp", client, "sub", s(u, "id"), "exp", now + 300, "iat", now,
                "email", s(u, "email"), "name", s(u, "fio"), "preferred_username", s(u, "login"));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        return obj("access_token", access, "token_type", "Bearer", "expires_in", 300, "refresh_token", refresh,
                "id_token", idToken, "scope", "openid email profile");
    }

    /** The user of a live access token, or null (userinfo; the app's sign-in with the token). */
    static JsonObject userForToken(CityServer.Req r, String token) {
        JsonObject t = r.store.kcTokens.get(token);
        return t == null || !s(t, "type").equals("access") || d(t, "exp") < System.currentTimeMillis() ? null : Users.user(r, i(t, "user"));
    }
}
