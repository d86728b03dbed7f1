/*
 * Serves the login routes from memory on a free localhost port: long tokens are random UUIDs kept
 * in a map, and renewing one replaces it. A short token is header, payload and a random UUID,
 * where a JWT's third part would be a signature over the first two, so nothing can verify it.
 */
package com.Renrivo.android.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the login server (a sign-in service), on this machine. It knows the passwords and
 * access tokens it is started with, issues long tokens that it remembers, gives a short token (a
 * web token whose payload names the account) for a valid long token, renews long tokens, and
 * answers 401 to everything else.
 */
public class LoginServer {
    public static final int SHORT_TOKEN_MAX_AGE = 3600;

    private final Map<String, String> m_passwords;
    private final Set<String> m_accessTokens;
    private final Map<String, Credentials> m_longTokens = new ConcurrentHashMap<>();
    private final HttpServer m_server;

    /** What TobitLoginNetV2 sends for a long token. */
    private static class Credentials {
        String loginType;
        String alias;
        String password;
        String accessToken;
        int locationId;
    }

    public LoginServer(Map<String, String> _passwords, Set<String> _accessTokens) throws IOException {
        m_passwords = _passwords;
        m_accessTokens = _accessTokens;
        m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    /** The address for the setting tobit.login.server. */
    public String getAddress() {
        return "http://localhost:" + m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    private void handle(HttpExchange _exchange) throws IOException {
        String path = _exchange.getRequestURI().getPath();
        String authorization = String.valueOf(_exchange.getRequestHeaders().getFirst("Authorization"));
        String longToken = authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        Credentials account = m_longTokens.get(longToken);
        String answer = null;

        if (path.equals("/longToken")) {
            Credentials credentials = new Gson().fromJson(new InputStreamReader(_exchange.getRequestBody(), StandardCharsets.UTF_8), Credentials.class);
            boolean known = "Tobit".equals(credentials.loginType)
                    ? credentials.password != null && credentials.password.equals(m_passwords.get(credentials.alias))
                    : m_accessTokens.contains(credentials.accessToken);
            if (known) {
                answer = issueLongToken(credentials);
            }
        } else if (path.equals("/longToken/renew") && account != null) {
            m_longTokens.remove(longToken);
            answer = issueLongToken(account);
        } else if (path.equals("/shortToken") && account != null) {
            answer = shortToken(account);
            _exchange.getResponseHeaders().set("Cache-Control", "max-age=" + SHORT_TOKEN_MAX_AGE);
        }

        if (answer == null) {
            _exchange.sendResponseHeaders(401, -1);
        } else {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            _exchange.sendResponseHeaders(200, body.length);
            _exchange.getResponseBody().write(body);
        }
        _exchange.close();
    }

    private String issueLongToken(Credentials _account) {
        String token = UUID.randomUUID().toString();
        m_longTokens.put(token, _account);
        return token;
    }

    private static String shortToken(Credentials _account) {
        JsonObject payload = new JsonObject();
        payload.addProperty("loginType", _account.loginType);
        payload.addProperty("alias", _account.alias);
        payload.addProperty("locationId", _account.locationId);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + UUID.randomUUID();
    }
}
