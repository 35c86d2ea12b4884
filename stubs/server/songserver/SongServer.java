/*
 * Stand-in for the app's own server, which is not here. It runs in-process on 127.0.0.1 port 80;
 * the server's host names reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file). Every
 * path takes the app's form POSTs (query, data) and answers in JSON from the song catalogue in
 * stubs/server/catalogue.json; GET /files/<name> serves the audio and thumbnails in stubs/server/files.
 */
package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongServer {
    static final Path DIR = Paths.get("stubs/server");
    private static HttpServer server;

    /** Songs in catalogue order (oldest sid first). */
    public static final List<JSONObject> songs = new ArrayList<>();
    public static final List<JSONObject> feedbacks = new ArrayList<>();
    public static final List<String> regIds = new ArrayList<>();

    /** Starts the server with a fresh catalogue and nothing kept. */
    public static synchronized void start() throws Exception {
        stop();
        JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(DIR.resolve("catalogue.json")), StandardCharsets.UTF_8));
        songs.clear();
        feedbacks.clear();
        regIds.clear();
        for (int i = 0; i < catalogue.length(); i++) {
            songs.add(catalogue.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", SongServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json";
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
            Path file = DIR.resolve("files").resolve(Paths.get(path).getFileName().toString());
            if (!Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            body = Files.readAllBytes(file);
            type = path.endsWith(".png") ? "image/png" : "audio/mpeg";
        } else {
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply;
            try {
                reply = answer(form.get("query"), new JSONObject(form.getOrDefault("data", "{}"))).toString();
            } catch (JSONException e) {
                reply = "{\"status\":\"error\"}";
            }
            body = reply.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static synchronized JSONObject answer(String query, JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject().put("status", "ok");
        JSONArray medias = new JSONArray();
        switch (query == null ? "" : query) {
            case "latestSong":
                long lastId = data.optLong("lastid", 0);
                for (JSONObject song : songs) {
                    if (song.getLong("sid") > lastId) {
                        medias.put(song);
                    }
                }
                return reply.put("medias", medias);
            case "new100":
                for (int i = songs.size() - 1; i >= 0 && medias.length() < 100; i--) {
                    medias.put(songs.get(i));
                }
                return reply.put("medias", medias);
            case "searchSong":
                String text = data.getString("search").toLowerCase();
                for (JSONObject song : songs) {
                    for (String field : new String[]{"name", "artist", "album"}) {
                        if (song.getString(field).toLowerCase().contains(text)) {
                            medias.put(song);
                            break;
                        }
                    }
                }
                return reply.put("medias", medias);
            case "feedBack":
                for (String field : new String[]{"message", "email", "name", "mobile", "gcm_id"}) {
                    if (data.optString(field).trim().isEmpty()) {
                        return reply.put("status", "error");
                    }
                }
                feedbacks.add(data);
                return reply;
            case "regUser":
                if (data.optString("regId").trim().isEmpty()) {
                    return reply.put("status", "error");
                }
                regIds.add(data.getString("regId"));
                return reply;
            case "notifydownloadedSong":
                for (JSONObject song : songs) {
                    if (song.getString("sid").equals(data.optString("sid"))) {
                        song.put("hits", String.valueOf(Long.parseLong(song.getString("hits")) + 1));
                        return reply;
                    }
                }
                return reply.put("status", "error");
            default:
                return reply.put("status", "error");
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
