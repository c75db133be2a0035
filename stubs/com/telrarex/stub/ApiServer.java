// Stand-in for the app's API server (not available here): a small HTTP server on 127.0.0.1 with
// real in-memory state, filled from stubs/api-data.json and by the requests.
//
// API calls are POSTs with a form body; a successful reply is "!@%" followed by the body, anything
// else is a failure. GET /img/<name>.png and /doc/<name>.gif serve generated placeholder images.
package com.telrarex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class ApiServer {
    private static final String OK = "!@%";

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Shapes of the data file and of the JSON replies. */
    static class Img {
        String url;
        @SerializedName("url_small")
        String urlSmall;
        @SerializedName("sort_order")
        int sortOrder;
    }

    static class Post {
        long id;
        String text;
        List<Img> images = new ArrayList<>();
        int like;
        int comment;
        long date;
    }

    static class Comment {
        long id;
        String text;
        @SerializedName("user_name")
        String userName;
        @SerializedName("user_id")
        long userId;
        int gender;
        String avatar;
        @SerializedName("like_count")
        int likeCount;
        boolean liked;
        long date;
        // unix seconds; 0 = never changed here
        transient long likesChangedAt;
    }

    static class Profile {
        String e;
        String un;
        int g;
        String a;
    }

    static class Data {
        List<Post> posts = new ArrayList<>();
        Map<String, List<Comment>> comments = new HashMap<>();
        List<Profile> profiles = new ArrayList<>();
        Map<String, Long> banned = new HashMap<>();
        @SerializedName("review_apps")
        List<String> reviewApps = new ArrayList<>();
    }

    /** A rejected request: replied as "error: <reason>" with status 200. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String reason) {
            super(reason);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final TreeMap<Long, Post> posts = new TreeMap<>();
    private final Map<Long, List<Comment>> comments = new HashMap<>();
    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, Long> banned = new HashMap<>();
    private final Set<String> reviewApps = new HashSet<>();
    private final Map<String, Long> userIds = new HashMap<>();
    private final List<String> complaints = new ArrayList<>();
    private long nextUserId = 1;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /** Loads /api-data.json from the classpath, binds 127.0.0.1:port (0 = ephemeral) and starts serving. */
    public ApiServer(int port) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/api-data.json");
        if (in == null) {
            throw new IOException("api-data.json not found on the classpath");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            load(gson.fromJson(r, Data.class));
        }
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ApiServer.this.handle(ex);
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public static ApiServer start() throws IOException {
        return new ApiServer(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void load(Data d) {
        for (Post p : d.posts) {
            posts.put(p.id, p);
        }
        for (Map.Entry<String, List<Comment>> entry : d.comments.entrySet()) {
            comments.put(Long.parseLong(entry.getKey()), new ArrayList<>(entry.getValue()));
        }
        for (List<Comment> list : comments.values()) {
            for (Comment c : list) {
                nextUserId = Math.max(nextUserId, c.userId + 1);
            }
        }
        for (Profile p : d.profiles) {
            profiles.put(p.e, p);
        }
        banned.putAll(d.banned);
        reviewApps.addAll(d.reviewApps);
    }

    // ---- accessors for tests ----

    public synchronized void setReview(String appId, boolean on) {
        if (on) {
            reviewApps.add(appId);
        } else {
            reviewApps.remove(appId);
        }
    }

    public synchronized int likesOf(long postId) {
        return post(postId).like;
    }

    public synchronized int commentLikesOf(long commentId) {
        return comment(commentId).likeCount;
    }

    public synchronized List<String> complaints() {
        return List.copyOf(complaints);
    }

    public synchronized String profileName(String email) {
        Profile p = profiles.get(email);
        return p == null ? null : p.un;
    }

    public synchronized int commentCount(long postId) {
        return commentsOf(postId).size();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") || path.startsWith("/doc/")) {
                boolean gif = path.startsWith("/doc/");
                String name = path.substring(5).replaceFirst("\\.(png|gif)$", "");
                send(ex, 200, gif ? "image/gif" : "image/png", placeholder(name, gif ? "gif" : "png"));
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply;
            try {
                reply = api(path.substring(5), form);
            } catch (Fail | NumberFormatException e) {
                reply = "error: " + e.getMessage();
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Handles one API call; returns the reply body, or null for an unknown path. */
    private synchronized String api(String name, Map<String, String> f) {
        long now = System.currentTimeMillis() / 1000;
        switch (name) {
            case "posts": {
                if (reviewApps.contains(f.get("app_id"))) {
                    return OK + "review";
                }
                long last = num(f, "last_post_id", 0);
                List<Post> out = new ArrayList<>();
                for (Post p : posts.tailMap(last, false).descendingMap().values()) {
                    p.comment = commentsOf(p.id).size();
                    out.add(p);
                }
                return OK + gson.toJson(out);
            }
            case "like": {
                Post p = post(num(f, "post_id", -1));
                p.like += (int) num(f, "value", 0);
                return OK + p.id;
            }
            case "complaint": {
                String email = checkKey(f);
                if (f.containsKey("post_id")) {
                    complaints.add("post:" + post(num(f, "post_id", -1)).id + ":" + email);
                } else if (f.containsKey("comment_id") && f.containsKey("complaint_user_id")) {
                    complaints.add("user:" + num(f, "complaint_user_id", -1) + ":comment:" + num(f, "comment_id", -1) + ":" + email);
                } else {
                    throw new Fail("post_id or comment_id and complaint_user_id required");
                }
                return OK + "ok";
            }
            case "comments":
                return OK + gson.toJson(newerComments(post(num(f, "post_id", -1)).id, num(f, "last_comment_id", 0)));
            case "comment_likes": {
                long postId = post(num(f, "post_id", -1)).id;
                Long since = f.containsKey("time") ? num(f, "time", 0) : null;
                List<Map<String, Object>> changed = new ArrayList<>();
                for (Comment c : commentsOf(postId)) {
                    if (since == null || c.likesChangedAt >= since) {
                        changed.add(Map.of("id", c.id, "like_count", c.likeCount));
                    }
                }
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("time", now);
                out.put("comment_likes", changed);
                return OK + gson.toJson(out);
            }
            case "add_comment": {
                long postId = post(num(f, "post_id", -1)).id;
                String email = required(f, "email");
                if (banned.containsKey(email)) {
                    return OK + "{\"till_datetime\": " + banned.get(email) + "}";
                }
                String text = f.getOrDefault("text", "");
                if (text.isBlank()) {
                    throw new Fail("empty text");
                }
                long maxId = 0;
                for (List<Comment> list : comments.values()) {
                    for (Comment other : list) {
                        maxId = Math.max(maxId, other.id);
                    }
                }
                Comment c = new Comment();
                c.id = maxId + 1;
                c.text = text;
                c.userName = required(f, "username");
                if (!userIds.containsKey(email)) {
                    userIds.put(email, nextUserId++);
                }
                c.userId = userIds.get(email);
                Profile p = profiles.get(email);
                if (p != null) {
                    c.gender = p.g;
                    c.avatar = p.a;
                }
                c.date = now;
                commentsOf(postId).add(c);
                return OK + gson.toJson(newerComments(postId, num(f, "last_comment_id", 0)));
            }
            case "like_comment": {
                Comment c = comment(num(f, "comment_id", -1));
                c.likeCount += "1".equals(f.get("dislike")) ? -1 : 1;
                c.likesChangedAt = now;
                return OK + c.id;
            }
            case "profile": {
                Profile p = profiles.get(checkKey(f));
                return OK + (p == null ? "{}" : gson.toJson(p));
            }
            case "update_profile": {
                String email = checkKey(f);
                String username = f.getOrDefault("username", "");
                if (username.isBlank()) {
                    throw new Fail("empty username");
                }
                Profile p = new Profile();
                p.e = email;
                p.un = username;
                p.g = (int) num(f, "gender", 0);
                p.a = f.get("avatar_key");
                profiles.put(email, p);
                return OK + gson.toJson(p);
            }
            default:
                return null;
        }
    }

    // ---- state helpers (callers hold the lock) ----

    private Post post(long id) {
        Post p = posts.get(id);
        if (p == null) {
            throw new Fail("no post " + id);
        }
        return p;
    }

    private List<Comment> commentsOf(long postId) {
        List<Comment> list = comments.get(postId);
        if (list == null) {
            list = new ArrayList<>();
            comments.put(postId, list);
        }
        return list;
    }

    private Comment comment(long id) {
        for (List<Comment> list : comments.values()) {
            for (Comment c : list) {
                if (c.id == id) {
                    return c;
                }
            }
        }
        throw new Fail("no comment " + id);
    }

    private List<Comment> newerComments(long postId, long lastId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : commentsOf(postId)) {
            if (c.id > lastId) {
                out.add(c);
            }
        }
        out.sort(new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                return Long.compare(a.id, b.id);
            }
        });
        return out;
    }

    private static String required(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail("missing " + key);
        }
        return v;
    }

    private static long num(Map<String, String> f, String key, long dflt) {
        String v = f.get(key);
        if (v == null || v.isEmpty()) {
            return dflt;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("bad " + key);
        }
    }

    /** Returns the email when "key" is the lowercase hex SHA-256 of it, else fails. */
    private static String checkKey(Map<String, String> f) {
        String email = required(f, "email");
        if (!sha256(email).equals(f.get("key"))) {
            throw new Fail("bad key");
        }
        return email;
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 160x120 solid image coloured from the name's hash, with the name drawn on it. */
    private static byte[] placeholder(String name, String format) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x202020 + (name.hashCode() & 0x7F7F7F)));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.drawString(name, 8, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, format, out)) {
            throw new IOException("no ImageIO writer for " + format);
        }
        return out.toByteArray();
    }
}
