// Stand-in for the company's game server (gateway.example) and the ad-notify server
// (adnotify.acme.example), which cannot be had here. JDK only, in memory, HTTPS on this machine:
// the JVM reaches it through a hosts file (-Djdk.net.hosts.file) that points both names at the
// address it binds, and trusts its certificate through the trust store given with it. It checks
// the signs that the SDK makes and keeps what the SDK sends. Tests and the start example run it
// in-process (StubServer.start()); alone: java -cp target/test-classes stubserver.StubServer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** The server's settings: the app it serves (as the app's manifest names it). */
    public static final String APP_ID = "app_79";
    public static final String APP_KEY = "appkey_79_wzscdzy";
    public static final String CHANNEL_ID = "yyb_79";
    /** The key shared with the SDK for the ad-notify server. */
    public static final String COMM_KEY = "fendatro_comm_md5_key";

    private static StubServer instance;
    private HttpsServer server;

    /** Actions of the SDK's API (api/sdk.php), by their "do". */
    public final Map<String, Function<Map<String, String>, String>> sdkActions = new HashMap<>();
    /** Other paths (with "?r=" for the ad-notify server), each with its own sign check. */
    public final Map<String, Function<Map<String, String>, String>> routes = new HashMap<>();
    /** Every request, as path and parameters, in order. */
    public final List<String> requests = new ArrayList<>();

    /** A player: one per YSDK open id. */
    public static class User {
        public String userID;
        public String username;
        public String token;
        public String openId;
        public Map<String, String> role = new HashMap<>();
    }

    public static class Order {
        public String orderID;
        public String userID;
        public double price;
        public boolean paid;
    }

    public final Map<String, User> usersByOpenId = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Game coins by open id. */
    public final Map<String, Integer> balances = new ConcurrentHashMap<>();
    private int nextUser = 10000;
    private int nextOrder = 1;

    /** Starts the server once for this JVM and empties what it keeps. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer();
            instance.listen();
        }
        instance.reset();
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on https://gateway.example and https://adnotify.acme.example");
    }

    private void listen() throws Exception {
        char[] pass = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress address = InetAddress.getByName("gateway.example");
        server = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("stub.port", 443)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void reset() {
        sdkActions.clear();
        routes.clear();
        requests.clear();
        usersByOpenId.clear();
        orders.clear();
        balances.clear();
        GameRoutes.register(this);
        AdRoutes.register(this);
        VerifyRoutes.register(this);
        CenterRoutes.register(this);
        CrashRoutes.register(this);
    }

    private void handle(HttpExchange exchange) {
        String answer;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            parseForm(body.toString(StandardCharsets.UTF_8), params);
            String path = exchange.getRequestURI().getPath();
            if (params.containsKey("r")) path += "?r=" + params.get("r");
            answer = answer(path, params);
        } catch (Exception e) {
            answer = fail(500, String.valueOf(e));
        }
        try {
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
            exchange.close();
        }
    }

    synchronized String answer(String path, Map<String, String> params) {
        requests.add(path + " " + params);
        if (path.equals("/api/sdk.php")) {
            String appKey = APP_ID.equals(params.get("appid")) ? APP_KEY : null;
            if (appKey == null || !signOk(params, appKey)) return fail(-3, "签名错误");
            Function<Map<String, String>, String> action = sdkActions.get(params.get("do"));
            return action == null ? fail(-4, "unknown do") : action.apply(params);
        }
        Function<Map<String, String>, String> route = routes.get(path);
        return route == null ? fail(-4, "not found") : route.apply(params);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** The SDK's sign: MD5 of the sorted k=v&k=v of every parameter but sign, then the key. */
    public static boolean signOk(Map<String, String> params, String key) {
        Map<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        sorted.remove("r");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb + key).equalsIgnoreCase(params.getOrDefault("sign", ""));
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String fail(int ret, String msg) {
        return "{\"ret\":" + ret + ",\"msg\":" + quote(msg) + "}";
    }

    public static String ok(String extra) {
        return "{\"ret\":1,\"msg\":\"ok\"" + (extra == null || extra.isEmpty() ? "" : "," + extra) + "}";
    }

    public static String quote(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    public synchronized User userFor(String openId) {
        User user = usersByOpenId.get(openId);
        if (user == null) {
            user = new User();
            user.openId = openId;
            user.userID = String.valueOf(nextUser++);
            user.username = "wz" + user.userID;
            usersByOpenId.put(openId, user);
        }
        return user;
    }

    public User userById(String userID) {
        for (User user : usersByOpenId.values()) {
            if (user.userID.equals(userID)) return user;
        }
        return null;
    }

    public synchronized String newOrderId() {
        return "OD" + System.currentTimeMillis() + (nextOrder++);
    }
}
