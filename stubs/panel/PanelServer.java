// Stand-in for the IPTV panel (Xtream-style player_api.php and get.php) and for the playlist
// backend behind config.ApiConfig.endpoint. Users, categories and channels come from a JSON data
// file; guide entries are half-hour programmes computed around the current time.
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PanelServer {

    private static final int SLOT = 1800;

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> playlists = new HashMap<>();
    private int nextId = 1;

    private PanelServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    public static PanelServer start(int port, String dataFile) throws IOException {
        JsonObject data = new JsonParser().parse(
                new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PanelServer panel = new PanelServer(server, data);
        server.createContext("/", panel::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return panel;
    }

    public static void main(String[] args) throws IOException {
        PanelServer panel = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Panel on http://localhost:" + panel.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/api/playlist")) {
                reply(exchange, 200, "application/json", register(readAll(exchange.getRequestBody())).toString());
            } else if (path.startsWith("/live/")) {
                liveStream(exchange);
            } else if (path.startsWith("/playlist/")) {
                // /playlist/USER/PASS/m3u_plus: the same M3U as get.php
                String[] parts = path.split("/");
                query.put("username", parts.length > 2 ? parts[2] : "");
                query.put("password", parts.length > 3 ? parts[3] : "");
                serveUser(exchange, "/get.php", query);
            } else {
                serveUser(exchange, path, query);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", "Bad request: " + e);
        }
    }

    /** A live stream that carries no programme: an MPEG-TS null packet a second until the player hangs up. */
    private static void liveStream(HttpExchange exchange) throws IOException {
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = 0x1F;
        packet[3] = 0x10;
        exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                out.write(packet);
                out.flush();
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serveUser(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!isUser(query.get("username"), query.get("password"))) {
            reply(exchange, 401, "application/json", "{\"user_info\":{\"auth\":0}}");
        } else if (path.equals("/get.php")) {
            reply(exchange, 200, "audio/x-mpegurl", m3u(query));
        } else if (path.equals("/player_api.php")) {
            reply(exchange, 200, "application/json", playerApi(query).toString());
        } else {
            reply(exchange, 404, "text/plain", "Not found");
        }
    }

    private boolean isUser(String username, String password) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("username").getAsString().equals(username) && u.get("password").getAsString().equals(password)) {
                return true;
            }
        }
        return false;
    }

    private JsonElement playerApi(Map<String, String> query) {
        String action = String.valueOf(query.get("action"));
        switch (action) {
            case "get_live_categories":
                return data.getAsJsonArray("categories");
            case "get_live_streams":
                // Only six fields are built per stream; a real panel's live stream list also
                // carries fields such as epg_channel_id and tv_archive, which a client reading
                // them finds missing here.
                JsonArray streams = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("channels")) {
                    JsonObject channel = element.getAsJsonObject();
                    JsonObject stream = new JsonObject();
                    stream.add("num", channel.get("num"));
                    stream.add("name", channel.get("name"));
                    stream.addProperty("stream_type", "live");
                    stream.add("stream_id", channel.get("stream_id"));
                    stream.add("stream_icon", channel.get("stream_icon"));
                    stream.add("category_id", channel.get("category_id"));
                    streams.add(stream);
                }
                return streams;
            // Any limit parameter is ignored, so get_short_epg always gives two slots, the current
            // and the next one, where a real panel returns as many entries as limit asks for.
            case "get_short_epg":
            case "get_simple_data_table":
                JsonObject channel = channel(query.get("stream_id"));
                long now = System.currentTimeMillis() / 1000;
                long current = now - (now - dayStart(now)) % SLOT;
                long from = action.equals("get_short_epg") ? current : dayStart(now);
                long to = action.equals("get_short_epg") ? current + 2 * SLOT : dayStart(now) + 24 * 3600;
                JsonArray listings = new JsonArray();
                for (long start = from; channel != null && start < to; start += SLOT) {
                    listings.add(entry(channel, start, start == current));
                }
                JsonObject epg = new JsonObject();
                epg.add("epg_listings", listings);
                return epg;
            // A request without an action also lands here, since String.valueOf turns null into
            // "null", and gets a 400; a real panel answers a request with no action with the
            // account's user_info and server_info.
            default:
                throw new IllegalArgumentException("Unknown action " + action);
        }
    }

    private JsonObject channel(String streamId) {
        for (JsonElement element : data.getAsJsonArray("channels")) {
            if (element.getAsJsonObject().get("stream_id").getAsString().equals(streamId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static long dayStart(long seconds) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(seconds * 1000);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis() / 1000;
    }

    private static JsonObject entry(JsonObject channel, long start, boolean nowPlaying) {
        JsonArray programmes = channel.getAsJsonArray("programmes");
        String name = channel.get("name").getAsString();
        String title = name + " " + programmes.get((int) (start / SLOT % programmes.size())).getAsString();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject entry = new JsonObject();
        entry.addProperty("id", String.valueOf(start / SLOT));
        entry.addProperty("title", base64(title));
        entry.addProperty("description", base64(title + " on " + name));
        entry.addProperty("start", format.format(new Date(start * 1000)));
        entry.addProperty("end", format.format(new Date((start + SLOT) * 1000)));
        entry.addProperty("start_timestamp", String.valueOf(start));
        entry.addProperty("stop_timestamp", String.valueOf(start + SLOT));
        entry.addProperty("channel_id", channel.get("stream_id").getAsString());
        entry.addProperty("now_playing", nowPlaying ? 1 : 0);
        return entry;
    }

    /**
     * The type parameter is ignored, so every playlist carries tvg and group attributes; a real
     * panel adds them only for m3u_plus and gives plain EXTINF lines for type m3u.
     */
    private String m3u(Map<String, String> query) {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        String output = query.getOrDefault("output", "ts");
        for (JsonElement element : data.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            String name = channel.get("name").getAsString();
            String id = channel.get("stream_id").getAsString();
            m3u.append("#EXTINF:-1 tvg-id=\"").append(id)
                    .append("\" tvg-name=\"").append(name)
                    .append("\" tvg-logo=\"").append(channel.get("stream_icon").getAsString())
                    .append("\" group-title=\"").append(categoryName(channel.get("category_id").getAsString()))
                    .append("\",").append(name).append('\n')
                    .append("http://localhost:").append(port()).append("/live/")
                    .append(query.get("username")).append('/').append(query.get("password")).append('/')
                    .append(id).append('.').append(output).append('\n');
        }
        return m3u.toString();
    }

    private String categoryName(String id) {
        for (JsonElement element : data.getAsJsonArray("categories")) {
            if (element.getAsJsonObject().get("category_id").getAsString().equals(id)) {
                return element.getAsJsonObject().get("category_name").getAsString();
            }
        }
        return "";
    }

    // Takes apart the request of AddPlaylistFragment (see utils.Encryption): the form field "data"
    // is Base64 of [Base64 JSON with random text inserted][position, 2 digits][count, 2 digits].
    private JsonObject register(String body) {
        String payload = new String(Base64.getDecoder().decode(parse(body).get("data")), StandardCharsets.UTF_8);
        int end = payload.length() - 4;
        int position = Integer.parseInt(payload.substring(end, end + 2));
        int count = Integer.parseInt(payload.substring(end + 2));
        String json = payload.substring(0, position) + payload.substring(position + count, end);
        JsonObject request = new JsonParser().parse(
                new String(Base64.getMimeDecoder().decode(json), StandardCharsets.UTF_8)).getAsJsonObject();
        String id = request.get("playlist_id").getAsString();
        if (id.isEmpty()) {
            id = String.valueOf(nextId++);
        }
        JsonObject playlist = new JsonObject();
        playlist.addProperty("id", id);
        playlist.addProperty("name", request.get("playlist_name").getAsString());
        playlist.addProperty("url", request.get("playlist_url").getAsString());
        playlists.put(id, playlist);
        return playlist;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
