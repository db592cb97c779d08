// Stands in for the location-tracking server the tracker posts to (not reachable here): a small HTTP server
// on 127.0.0.1 with POST location-tracker/v1/create-session and POST location-tracker/v1/post-location.
// create-session checks the account credentials (X-Auth-Token or X-GODELIVER-Token, Base64 of
// "outletId:authToken[...]") against the account it serves and issues a mobile token; post-location checks
// X-Mobile-Token (Base64 of "outletId:mobileToken:salesManId:skewCode"), keeps the posted locations under
// their session and answers the sessionId. Failed checks answer 401 with {message, sessionId}.
package com.rennero.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingServer implements Closeable {

    /** One request as the server received it, with the status it answered. */
    public static class Received {
        public final String path;
        public final String token;
        public final JsonObject body;
        public final int status;

        Received(String path, String token, JsonObject body, int status) {
            this.path = path;
            this.token = token;
            this.body = body;
            this.status = status;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** The locations kept per session id. */
    public final Map<String, JsonArray> sessions = new ConcurrentHashMap<>();
    private final Set<String> mobileTokens = ConcurrentHashMap.newKeySet();
    private final String accountToken;
    private final HttpServer http;

    public TrackingServer(String accountToken) throws IOException {
        this.accountToken = accountToken;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/location-tracker/v1/create-session", this::createSession);
        http.createContext("/location-tracker/v1/post-location", this::postLocation);
        http.start();
    }

    /** The postUrl the app is given. */
    public String postUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/location-tracker/";
    }

    /** Ends every mobile token issued so far (as when the server's sessions expire). */
    public void expireTokens() {
        mobileTokens.clear();
    }

    private void createSession(HttpExchange ex) throws IOException {
        JsonObject body = body(ex);
        String header = ex.getRequestHeaders().getFirst("X-Auth-Token");
        if (header == null) header = ex.getRequestHeaders().getFirst("X-GODELIVER-Token");
        String outletId = string(body, "outletId");
        if (!"POST".equals(ex.getRequestMethod()) || !decode(header).startsWith(outletId + ":" + accountToken)) {
            error(ex, header, body, "Invalid auth token", "");
            return;
        }
        String mobileToken = UUID.randomUUID().toString();
        mobileTokens.add(mobileToken);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("message", "Session created for " + string(body, "salesmanId"));
        answer.addProperty("x_auth_token", mobileToken);
        answer(ex, header, body, 200, answer);
    }

    private void postLocation(HttpExchange ex) throws IOException {
        JsonObject body = body(ex);
        String header = ex.getRequestHeaders().getFirst("X-Mobile-Token");
        String[] parts = decode(header).split(":");
        String sessionId = string(body, "sessionId");
        if (!"POST".equals(ex.getRequestMethod()) || parts.length != 4 || !mobileTokens.contains(parts[1])
                || !parts[0].equals(string(body, "outletId"))) {
            error(ex, header, body, "Invalid mobile token", sessionId);
            return;
        }
        if (sessionId.isEmpty() || sessionId.equals("0")) {
            sessionId = "session-" + (sessions.size() + 1);
        }
        JsonArray kept = sessions.computeIfAbsent(sessionId, id -> new JsonArray());
        synchronized (kept) {
            kept.addAll(body.getAsJsonArray("locations"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("message", body.getAsJsonArray("locations").size() + " locations saved");
        answer.addProperty("sessionId", sessionId);
        answer(ex, header, body, 200, answer);
    }

    private void error(HttpExchange ex, String header, JsonObject body, String message, String sessionId)
            throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        answer.addProperty("sessionId", sessionId);
        answer(ex, header, body, 401, answer);
    }

    private void answer(HttpExchange ex, String header, JsonObject body, int status, JsonObject answer)
            throws IOException {
        received.add(new Received(ex.getRequestURI().getPath(), header, body, status));
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private static String decode(String header) {
        if (header == null) return "";
        try {
            return new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
