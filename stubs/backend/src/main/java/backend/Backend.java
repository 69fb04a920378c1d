// Stand-in for the vendor's backend (the API at Constants.API_BASE_URL), which can't be had: it keeps
// accounts, tokens and subscriptions and deploys a real server per user. This plain program serves every
// ServerAPI path on 127.0.0.1 from its own in-memory state (accounts from backend/accounts.json), and it
// also plays each deployed server (DeployedServer: an SSH server with port forwarding and Tor commands,
// and two HTTP proxies). Point the app at it with Constants.API_BASE_URL = backend.baseUrl().
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Backend {
    /** The deployed server's SSH commands: "tor-status" prints "Connected:XX\n" or "Disconnected\n". */
    public static final String TOR_STATUS_COMMAND = "tor-status";
    /** "tor-start XX" sets Tor exit XX (exit status 0, "OK\n"); an unknown XX gives exit status 1. */
    public static final String TOR_START_COMMAND = "tor-start";

    /** A token older than this answers 401 (user/refresh-token still takes it). */
    public volatile long tokenLifetimeMillis = 60 * 60 * 1000L;
    /** Server seconds per real second while deploying. */
    public volatile double timeScale = 60;
    /** Keeps every server DEPLOYING, its totalseconds counting on. */
    public volatile boolean holdDeploying;

    private static final int CONFIGURING_AT = 120;
    private static final int RUNNING_AT = 150;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    // name, colour of its image; not sorted, the app sorts them
    private static final Object[][] LOCATIONS = {
            {"London", 0xC8102E}, {"Amsterdam", 0xFF7F00}, {"New York", 0x1F4E9C}, {"Frankfurt", 0x2E8B57}};
    // country_code, country, bandwidth, bandwidth_rating
    private static final Object[][] TOR_EXITS = {
            {"DE", "Germany", 950, "8"}, {"NL", "Netherlands", 700, "6"},
            {"US", "United States", 1200, "10"}, {"FR", "France", 300, "3"}};
    // product id -> days it adds
    private static final Map<String, Integer> PRODUCTS = new LinkedHashMap<>();

    static {
        PRODUCTS.put("sub_month", 30);
        PRODUCTS.put("sub_year", 365);
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer http;

    /** One account; its getters are the hooks tests read. */
    public static final class Account {
        final String name;
        final String email;
        final String password;
        final String deviceId;
        volatile long subscriptionEnd;
        volatile String location;
        volatile long serverStart;
        /** The server being deployed (made off the request thread: the RSA key takes a while). */
        volatile CompletableFuture<DeployedServer> server;

        Account(String name, String email, String password, String deviceId, long subscriptionEnd) {
            this.name = name;
            this.email = email;
            this.password = password;
            this.deviceId = deviceId;
            this.subscriptionEnd = subscriptionEnd;
        }

        public long secondsRemaining() {
            return Math.max(0, (subscriptionEnd - System.currentTimeMillis()) / 1000);
        }

        /** The location of the account's server, null when there is none. */
        public String location() {
            return location;
        }

        /** The Tor exit set on the account's server, null when none. */
        public String torExit() {
            DeployedServer s = deployed();
            return s == null ? null : s.torExit;
        }

        DeployedServer deployed() {
            CompletableFuture<DeployedServer> s = server;
            return s == null || !s.isDone() || s.isCompletedExceptionally() ? null : s.join();
        }

        /** The server goes away (its machine lost) while the account keeps its location. */
        public void dropServer() {
            if (server != null) {
                server.thenAccept(DeployedServer::stop);
            }
            server = null;
        }

        void burn() {
            dropServer();
            location = null;
        }
    }

    private static final class Token {
        final Account account;
        final long issued = System.currentTimeMillis();

        Token(Account account) {
            this.account = account;
        }
    }

    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Backend() throws IOException {
        JsonElement list = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("/backend/accounts.json"), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            accounts.add(new Account(o.get("name").getAsString(), o.get("email").getAsString(),
                    o.get("password").getAsString(), null, now + o.get("subscription_seconds").getAsLong() * 1000));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static Backend start() throws IOException {
        Backend backend = new Backend();
        // the server's dispatcher thread takes the daemon flag of the thread that starts it
        Thread starter = new Thread(backend.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        synchronized (this) {
            for (Account a : accounts) {
                a.burn();
            }
        }
        executor.shutdownNow();
    }

    /** The account with this email or device id, or null. */
    public synchronized Account account(String emailOrDeviceId) {
        for (Account a : accounts) {
            if (emailOrDeviceId.equalsIgnoreCase(a.email) || emailOrDeviceId.equals(a.deviceId)) {
                return a;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("images/") && path.endsWith(".png")) {
                byte[] png = image(path.substring(7, path.length() - 4));
                if (png != null) {
                    send(ex, 200, "image/png", png);
                    return;
                }
            }
            int code = 200;
            Object answer;
            try {
                JsonElement body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
                JsonObject in = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                synchronized (this) {
                    answer = route(ex.getRequestMethod() + " " + path, path, in,
                            ex.getRequestHeaders().getFirst("Authorization"));
                }
            } catch (Fail f) {
                code = f.code;
                answer = message(f.getMessage());
            } catch (RuntimeException e) {
                code = 500;
                answer = message(String.valueOf(e));
            }
            send(ex, code, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object route(String route, String path, JsonObject in, String authorization) throws Fail {
        long now = System.currentTimeMillis();
        switch (route) {
            case "POST user/login": {
                Account a = byEmail(text(in, "email"));
                if (a == null || !a.password.equals(text(in, "password"))) {
                    throw new Fail(422, "The email or password is incorrect");
                }
                return newToken(a);
            }
            case "POST user/login-with-device": {
                String id = text(in, "device_id");
                if (id.isEmpty()) {
                    throw new Fail(422, "The device id is required");
                }
                Account a = account(id);
                if (a == null || !id.equals(a.deviceId)) {
                    a = new Account("Device user", "", null, id, now + 7 * DAY);
                    accounts.add(a);
                }
                return newToken(a);
            }
            case "POST user/password-reset": {
                String email = text(in, "email");
                if (byEmail(email) == null) {
                    throw new Fail(422, "No account with this email");
                }
                return message("A password reset link was sent to " + email);
            }
            default:
        }
        String key = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        Token token = tokens.get(key);
        if (token == null) {
            throw new Fail(400, "Unauthorized");
        }
        Account a = token.account;
        if (route.equals("POST user/refresh-token")) {
            tokens.remove(key);
            return newToken(a);
        }
        if (now - token.issued > tokenLifetimeMillis) {
            throw new Fail(401, "Token expired");
        }
        // the products stay on offer to an expired account
        if (path.startsWith("mobile-app/") && !path.startsWith("mobile-app/products/") && a.secondsRemaining() == 0) {
            throw new Fail(403, "Your subscription has expired");
        }
        switch (route) {
            case "GET user/me":
                return accountJson(a);
            case "POST user/me/activate-subscription/android": {
                Integer days = PRODUCTS.get(text(in, "product_id"));
                if (days == null || text(in, "purchase_token").isEmpty()) {
                    throw new Fail(422, "Unknown product");
                }
                a.subscriptionEnd = Math.max(now, a.subscriptionEnd) + days * DAY;
                return accountJson(a);
            }
            case "GET mobile-app/products/android":
                return new ArrayList<>(PRODUCTS.keySet());
            case "GET mobile-app/locations": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Object[] l : LOCATIONS) {
                    list.add(Map.of("name", l[0], "image", imageUrl((String) l[0])));
                }
                return list;
            }
            case "GET mobile-app/tor-exit-nodes": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Object[] t : TOR_EXITS) {
                    list.add(Map.of("country_code", t[0], "country", t[1], "bandwidth", t[2], "bandwidth_rating", t[3]));
                }
                return list;
            }
            case "POST mobile-app/server/relaunch": {
                String location = text(in, "location");
                if (!isLocation(location)) {
                    throw new Fail(422, "Unknown location: " + location);
                }
                a.burn();
                a.server = CompletableFuture.supplyAsync(() -> {
                    try {
                        return new DeployedServer(torExitCodes());
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }, executor);
                a.location = location;
                a.serverStart = now;
                return message("Server relaunched in " + location);
            }
            case "POST mobile-app/server/burn":
                a.burn();
                return message("burned");
            case "GET mobile-app/server/settings": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("settings", a.location == null ? null
                        : Map.of("location", a.location, "location_image", imageUrl(a.location)));
                return m;
            }
            case "GET mobile-app/server":
                return status(a, now);
            default:
                throw new Fail(404, "Not found: " + route);
        }
    }

    private Map<String, Object> status(Account a, long now) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (a.server == null) {
            m.put("status", "NOACCTID");
            m.put("sysstatus", "NOACCTID");
            return m;
        }
        long seconds = (long) ((now - a.serverStart) / 1000.0 * timeScale);
        DeployedServer s = a.deployed();
        boolean running = !holdDeploying && seconds >= RUNNING_AT && s != null;
        String status = running ? "RUNNING" : "DEPLOYING";
        String message = running ? "Server is running"
                : !holdDeploying && seconds >= CONFIGURING_AT ? "Configuring your server"
                : "Deploying your server in " + a.location;
        m.put("status", status);
        m.put("sysstatus", status);
        m.put("message", message);
        m.put("sysmessage", message);
        m.put("totalseconds", String.valueOf(seconds));
        if (running) {
            m.put("ipv4", "127.0.0.1");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("ipv4", "127.0.0.1");
            c.put("sshport", String.valueOf(s.sshPort()));
            c.put("sshuid", s.user);
            c.put("sshkey", s.privateKeyPem);
            c.put("proxyport", String.valueOf(s.proxy.port()));
            c.put("torproxyport", String.valueOf(s.torProxy.port()));
            c.put("proxyuiid", s.proxyUser);
            c.put("proxypass", s.proxyPass);
            c.put("totalseconds", String.valueOf(seconds));
            m.put("credentials", c);
        }
        return m;
    }

    private Map<String, Object> accountJson(Account a) {
        long seconds = a.secondsRemaining();
        Map<String, Object> sub = new LinkedHashMap<>();
        sub.put("status", seconds > 0 ? "active" : "expired");
        sub.put("days_remaining", seconds / 86400);
        sub.put("end_date", LocalDate.ofInstant(Instant.ofEpochMilli(a.subscriptionEnd), ZoneId.systemDefault()).toString());
        sub.put("seconds_remaining", seconds);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", a.name);
        m.put("email", a.email);
        m.put("app_subscription", sub);
        return m;
    }

    private Account byEmail(String email) {
        for (Account a : accounts) {
            if (!email.isEmpty() && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> newToken(Account a) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        String key = HexFormat.of().formatHex(bytes);
        tokens.put(key, new Token(a));
        return Map.of("token", key);
    }

    private static Set<String> torExitCodes() {
        Set<String> codes = new HashSet<>();
        for (Object[] t : TOR_EXITS) {
            codes.add((String) t[0]);
        }
        return codes;
    }

    private static String text(JsonObject in, String name) {
        JsonElement e = in == null ? null : in.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> message(String text) {
        return Map.of("message", text);
    }

    private static String slug(String name) {
        return name.toLowerCase().replace(' ', '-');
    }

    private String imageUrl(String location) {
        return baseUrl() + "images/" + slug(location) + ".png";
    }

    private static boolean isLocation(String name) {
        for (Object[] l : LOCATIONS) {
            if (l[0].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** A plain PNG in the location's colour, or null for an unknown name. */
    private static byte[] image(String slug) throws IOException {
        for (Object[] l : LOCATIONS) {
            if (slug(String.valueOf(l[0])).equals(slug)) {
                return png(48, 32, (Integer) l[1]);
            }
        }
        return null;
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                z.write(0); // no filter
                for (int x = 0; x < width; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit RGB
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
