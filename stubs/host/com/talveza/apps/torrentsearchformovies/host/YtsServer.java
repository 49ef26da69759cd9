/*
 * Loads the catalog into memory once, adds cover urls and builds every .torrent file before any
 * request, then answers each request from that fixed data. Unlike yts.am, nothing it serves
 * changes while it runs.
 */
package com.talveza.apps.torrentsearchformovies.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the YTS API server (yts.am), which can't be reached here. It answers
 * /api/v2/list_movies.json from the catalog in stubs/data with every filter, order and page that
 * the app sends, serves each torrent's url as a bencoded .torrent file built from its catalog
 * entry (its hash is the file's info hash) and answers every cover with one placeholder image.
 * HTTPS on 127.0.0.1:443 with the certificate that the build makes; settings point yts.am here.
 */
public final class YtsServer {
    private static final String BASE = "https://yts.am";
    private static final long PIECE_LENGTH = 1 << 22;

    private final List<JsonObject> movies = new ArrayList<>();
    private final Map<String, byte[]> torrentFiles = new HashMap<>();
    private final byte[] placeholder;

    private YtsServer(String dataFolder) throws Exception {
        placeholder = Files.readAllBytes(Paths.get(dataFolder, "cover.png"));
        try (Reader reader = new FileReader(Paths.get(dataFolder, "movies.json").toFile())) {
            for (JsonElement element : new Gson().fromJson(reader, JsonArray.class)) {
                JsonObject movie = element.getAsJsonObject();
                String images = BASE + "/assets/images/movies/" + movie.get("id").getAsInt();
                movie.addProperty("medium_cover_image", images + "/medium-cover.jpg");
                movie.addProperty("large_cover_image", images + "/large-cover.jpg");
                movie.addProperty("background_image_original", images + "/background.jpg");
                for (JsonElement torrent : movie.getAsJsonArray("torrents"))
                    addTorrentFile(movie, torrent.getAsJsonObject());
                movies.add(movie);
            }
        }
    }

    /**
     * Starts the server once in this JVM; settings name its key store and data folder.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("yts.started") != null)
            return;
        YtsServer yts = new YtsServer(System.getProperty("yts.data"));
        char[] password = System.getProperty("yts.storePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("yts.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/api/v2/list_movies.json", exchange -> answer(exchange, 200, "application/json",
                yts.listMovies(query(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/torrent/download/", exchange -> {
            byte[] file = yts.torrentFiles.get(exchange.getRequestURI().getPath().substring("/torrent/download/".length()));
            answer(exchange, file == null ? 404 : 200, "application/x-bittorrent", file == null ? new byte[0] : file);
        });
        server.createContext("/assets/images/", exchange -> answer(exchange, 200, "image/png", yts.placeholder));
        server.start();
        System.setProperty("yts.started", "true");
    }

    private String listMovies(Map<String, String> query) {
        String quality = query.getOrDefault("quality", "all");
        double minimumRating = Double.parseDouble(query.getOrDefault("minimum_rating", "0"));
        String genre = query.getOrDefault("genre", "all");
        String term = query.getOrDefault("query_term", "").toLowerCase();
        int limit = Math.max(1, Math.min(50, Integer.parseInt(query.getOrDefault("limit", "20"))));
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject movie : movies) {
            if (!quality.equalsIgnoreCase("all") && !has(movie.getAsJsonArray("torrents"), "quality", quality))
                continue;
            if (movie.get("rating").getAsDouble() < minimumRating)
                continue;
            if (!genre.equalsIgnoreCase("all") && !has(movie.getAsJsonArray("genres"), null, genre))
                continue;
            // Only a substring of the English title is matched here, while the YTS API's
            // query_term also matches IMDb codes and actor and director names.
            if (!movie.get("title_english").getAsString().toLowerCase().contains(term))
                continue;
            found.add(movie);
        }
        Comparator<JsonObject> order = order(query.getOrDefault("sort_by", "date_added"));
        found.sort("asc".equals(query.get("order_by")) ? order : order.reversed());

        JsonObject data = new JsonObject();
        data.addProperty("movie_count", found.size());
        data.addProperty("limit", limit);
        data.addProperty("page_number", page);
        int from = Math.min(found.size(), (page - 1) * limit);
        if (from < found.size()) {
            JsonArray pageMovies = new JsonArray();
            found.subList(from, Math.min(found.size(), from + limit)).forEach(pageMovies::add);
            data.add("movies", pageMovies);
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", "ok");
        response.addProperty("status_message", "Query was successful");
        response.add("data", data);
        return response.toString();
    }

    private static Comparator<JsonObject> order(String sortBy) {
        Comparator<JsonObject> order;
        switch (sortBy) {
            case "title":
                order = Comparator.comparing(movie -> movie.get("title_english").getAsString().toLowerCase());
                break;
            case "seeds":
            case "peers":
                order = Comparator.comparingInt(movie -> most(movie.getAsJsonArray("torrents"), sortBy));
                break;
            case "year":
            case "rating":
            case "download_count":
                order = Comparator.comparingDouble(movie -> movie.get(sortBy).getAsDouble());
                break;
            default:
                // Any other sort_by falls back to upload time, so values that the YTS API also
                // accepts, such as like_count, sort by date here.
                order = Comparator.comparingLong(movie -> movie.get("date_uploaded_unix").getAsLong());
        }
        return order.thenComparingInt(movie -> movie.get("id").getAsInt());
    }

    private static int most(JsonArray torrents, String field) {
        int most = 0;
        for (JsonElement torrent : torrents)
            most = Math.max(most, torrent.getAsJsonObject().get(field).getAsInt());
        return most;
    }

    /**
     * Whether a value of the array (or its objects' field) equals the wanted one, ignoring case.
     */
    private static boolean has(JsonArray array, String field, String wanted) {
        for (JsonElement element : array) {
            JsonElement value = field == null ? element : element.getAsJsonObject().get(field);
            if (value.getAsString().equalsIgnoreCase(wanted))
                return true;
        }
        return false;
    }

    /**
     * Builds the torrent's .torrent file; its info hash names it in the torrent's hash and url.
     */
    private void addTorrentFile(JsonObject movie, JsonObject torrent) throws Exception {
        long length = torrent.get("size_bytes").getAsLong();
        String name = movie.get("title_english").getAsString() + " (" + movie.get("year").getAsInt() + ") ["
                + torrent.get("quality").getAsString() + "].mp4";
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        // Unlike a real .torrent, where each 20-byte SHA-1 in pieces hashes one slice of the
        // content, these hash only the name and piece index, so no download can be checked against
        // them. The count still matches the length, rounded up: 10,000,000 bytes with
        // 4,194,304-byte pieces gives pieces 0, 1 and 2, which is 60 bytes.
        for (long piece = 0; piece * PIECE_LENGTH < length; piece++)
            pieces.write(MessageDigest.getInstance("SHA-1").digest((name + piece).getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> info = new TreeMap<>();
        info.put("length", length);
        info.put("name", name);
        info.put("piece length", PIECE_LENGTH);
        info.put("pieces", pieces.toByteArray());
        Map<String, Object> file = new TreeMap<>();
        file.put("announce", BASE + "/announce");
        file.put("info", info);

        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bencode(info)))
            hash.append(String.format("%02X", b));
        torrent.addProperty("hash", hash.toString());
        torrent.addProperty("url", BASE + "/torrent/download/" + hash);
        torrent.addProperty("size", String.format("%.2f GB", length / 1073741824.0));
        torrentFiles.put(hash.toString(), bencode(file));
    }

    @SuppressWarnings("unchecked")
    private static byte[] bencode(Object value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (value instanceof Long) {
            out.write(("i" + value + "e").getBytes(StandardCharsets.US_ASCII));
        } else if (value instanceof TreeMap) {
            out.write('d');
            for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) value).entrySet()) {
                out.write(bencode(entry.getKey()));
                out.write(bencode(entry.getValue()));
            }
            out.write('e');
        } else {
            byte[] bytes = value instanceof byte[] ? (byte[]) value : ((String) value).getBytes(StandardCharsets.UTF_8);
            out.write((bytes.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

