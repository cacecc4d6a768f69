// Stand-in for the app's backend, which is not available: a small HTTP server (com.sun.net.httpserver)
// that serves the files of its data folder and does the work of each call the app makes.
// Users, advices, invitations, likes and wishes live in memory. Orders are never paid.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static class User {
        String password, token, inviter;
        long vipEnd;
    }

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final String signKey = randomHex(16);
    private final Map<String, User> users = new HashMap<>();
    private final List<String> advices = new ArrayList<>();
    private final List<String> wishes = new ArrayList<>();
    private final Set<String> likes = new HashSet<>();

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port, File dataDir) {
        try {
            BackendServer backend = new BackendServer(port, dataDir);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The advices received, each as "userid|email|advice". */
    public synchronized List<String> advices() { return new ArrayList<>(advices); }

    /** The wished video names (request?name=). */
    public synchronized List<String> wishes() { return new ArrayList<>(wishes); }

    /** The current likes, each as "userid|video|section". */
    public synchronized Set<String> likes() { return new HashSet<>(likes); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        start(port, dir);
        System.out.println("Backend serving " + dir.getAbsolutePath() + " on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (path.equals("app-release.apk") || path.startsWith("lyric/") || path.startsWith("audio/")
                    || path.startsWith("video/")) {
                File f = new File(dataDir, path).getCanonicalFile();
                File base = path.indexOf('/') < 0 ? dataDir : new File(dataDir, path.substring(0, path.indexOf('/')));
                if (!f.getPath().startsWith(base.getPath() + File.separator) || !f.isFile()) {
                    reply(ex, 404, "not found");
                } else {
                    reply(ex, 200, Files.readAllBytes(f.toPath()));
                }
                return;
            }
            String answer;
            synchronized (this) {
                answer = answer(path, ex.getRequestMethod(), p);
            }
            reply(ex, answer == null ? 404 : 200, answer == null ? "not found" : answer);
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private String answer(String path, String method, Map<String, String> p) throws Exception {
        switch (path) {
            case "version": {
                String code = new String(Files.readAllBytes(new File(dataDir, "version.txt").toPath()),
                        StandardCharsets.UTF_8).trim();
                return code + "_" + md5(Files.readAllBytes(new File(dataDir, "app-release.apk").toPath()));
            }
            case "videos":
                return json("videos.json");
            case "course":
                return digits(p.get("grade")) ? json("course/" + p.get("grade") + ".json") : "[]";
            case "words":
                return digits(p.get("grade")) && digits(p.get("day"))
                        ? json("words/" + p.get("grade") + "_" + p.get("day") + ".json") : "[]";
            case "login": {
                String phone = p.get("phone"), password = p.get("password");
                if (empty(phone) || empty(password)) return "1";
                User u = users.get(phone);
                if (u == null) {
                    u = new User();
                    u.password = password;
                    u.token = randomHex(16);
                    users.put(phone, u);
                } else if (!u.password.equals(password)) {
                    return "1";
                }
                return userJson(phone, u);
            }
            case "advice":
                if (empty(p.get("advice"))) return "1";
                advices.add(value(p.get("userid")) + "|" + value(p.get("email")) + "|" + p.get("advice"));
                return "0";
            case "invite": {
                String userid = p.get("userid"), phone = p.get("phone");
                if (empty(userid) || empty(phone) || userid.equals(phone)) return "1";
                if (!users.containsKey(phone)) return "3";
                User u = users.get(userid);
                if (u == null) return "1";
                if (u.inviter != null) return "2";
                u.inviter = phone;
                return "0";
            }
            case "like": {
                User u = users.get(value(p.get("userid")));
                if (u == null || !u.token.equals(p.get("token")) || empty(p.get("video")) || empty(p.get("section"))) {
                    return "1";
                }
                String like = p.get("userid") + "|" + p.get("video") + "|" + p.get("section");
                if (method.equals("PUT")) likes.add(like);
                else if (method.equals("DELETE")) likes.remove(like);
                else return "1";
                return "0";
            }
            case "vip": {
                User u = users.get(value(p.get("userid")));
                if (u == null || !u.token.equals(p.get("token")) || !digits(p.get("period"))) return "1";
                long now = System.currentTimeMillis();
                u.vipEnd = Math.max(u.vipEnd, now) + Long.parseLong(p.get("period")) * DAY_MS;
                return userJson(p.get("userid"), u);
            }
            case "order": {
                if (empty(p.get("userid")) || !digits(p.get("fen")) || Long.parseLong(p.get("fen")) <= 0) return "1";
                Map<String, String> o = new TreeMap<>();
                o.put("appid", "YOUR_WECHAT_APP_ID");
                o.put("partnerid", "YOUR_PARTNER_ID");
                o.put("prepayid", "wx" + randomHex(14));
                o.put("package", "Sign=WXPay");
                o.put("noncestr", randomHex(16));
                o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder s = new StringBuilder();
                for (Map.Entry<String, String> e : o.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
                o.put("sign", md5((s + "key=" + signKey).getBytes(StandardCharsets.UTF_8)).toUpperCase());
                StringBuilder j = new StringBuilder("{");
                for (Map.Entry<String, String> e : o.entrySet()) {
                    if (j.length() > 1) j.append(',');
                    j.append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
                }
                return j.append('}').toString();
            }
            case "request":
                if (empty(p.get("name"))) return "1";
                wishes.add(p.get("name"));
                return "0";
            default:
                return null;
        }
    }

    private String json(String name) throws IOException {
        File f = new File(dataDir, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "[]";
    }

    private static String userJson(String userid, User u) {
        String id = userid.replace("\\", "\\\\").replace("\"", "\\\"");
        return "{\"userid\":\"" + id + "\",\"token\":\"" + u.token + "\",\"vipend\":" + u.vipEnd + "}";
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    private static String value(String s) { return s == null ? "" : s; }

    private static boolean digits(String s) { return s != null && s.matches("[0-9]{1,9}"); }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String md5(byte[] data) throws Exception { return hex(MessageDigest.getInstance("MD5").digest(data)); }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        reply(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
