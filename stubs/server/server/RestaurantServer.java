/*
 * A replacement for the restaurant's backend server, which can't be had. The app's DataManager
 * talks to it: POST /api/<call> with the request as JSON, answered with
 * {"status":"success"|"failure","message":...,"responseData":{"response":...}}. It is a small
 * working server (JDK HttpServer and Gson), data in memory, seeded at start from the one data file
 * stubs/server/seed.json under the working directory. It keeps accounts, profiles, delivery
 * addresses, carts, coupons, orders, saved cards and loyalty points, and computes every answer
 * from that state. Its payment gateway part is a billing stand-in: it declines every charge unless
 * approveCharges(true) was called. It also serves GET /qr/<customerId>.png (the customer's QR code)
 * and GET /images/<name>.png (plain placeholder pictures).
 *
 * Run by hand: java -cp <classes and the Maven class path> server.RestaurantServer [port]
 * (default 8089). Tests start it with RestaurantServer.start(port) and stop it with stop().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RestaurantServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern QR = Pattern.compile("/qr/(\\w+)\\.png");
    private static final Pattern IMAGE = Pattern.compile("/images/([\\w-]+)\\.png");

    private final Backend backend;
    private final HttpServer http;
    private final ExecutorService executor;
    private final int port;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private RestaurantServer(Backend backend, HttpServer http, ExecutorService executor) {
        this.backend = backend;
        this.http = http;
        this.executor = executor;
        this.port = http.getAddress().getPort();
    }

    /** Seeds a new server from <user.dir>/stubs/server/seed.json and starts it on 127.0.0.1:port (0 picks a free port). */
    public static RestaurantServer start(int port) {
        File seedFile = new File(System.getProperty("user.dir"), "stubs/server/seed.json");
        Data.Seed seed;
        try (Reader reader = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, Data.Seed.class);
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("Cannot read the seed file " + seedFile + ": " + e.getMessage(), e);
        }
        Backend backend = new Backend(seed);
        ExecutorService executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "restaurant-server");
            t.setDaemon(true);
            return t;
        });
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            executor.shutdownNow();
            throw new IllegalStateException("Cannot listen on 127.0.0.1:" + port + ": " + e.getMessage(), e);
        }
        http.setExecutor(executor);
        RestaurantServer server = new RestaurantServer(backend, http, executor);
        http.createContext("/", server::handle);
        // The server's dispatcher thread takes its daemon state from the thread that starts it.
        AtomicReference<RuntimeException> failure = new AtomicReference<>();
        Thread starter = new Thread(() -> {
            try {
                http.start();
            } catch (RuntimeException e) {
                failure.set(e);
            }
        }, "restaurant-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure.get() != null) {
            executor.shutdownNow();
            throw failure.get();
        }
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The port it listens on. */
    public int getPort() {
        return port;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        final RestaurantServer server = start(port);
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        System.out.println("Restaurant server listening on http://127.0.0.1:" + server.getPort() + "/api/");
        stopped.await();
    }

    // ------------------------------------------------------------------ test hooks

    /** The payment gateway declines every charge unless this is set to true (default false). */
    public void approveCharges(boolean approve) {
        backend.approveCharges(approve);
    }

    /** Puts quantity of an item (price of one, e.g. "8.99") in a customer's cart at a location. */
    public void addToCart(String customerId, String locationId, String itemName, int quantity, String price) {
        backend.addToCart(customerId, locationId, itemName, quantity, price);
    }

    /** Credits loyalty points earned by a customer at a location. */
    public void creditPoints(String customerId, String locationId, int points) {
        backend.creditPoints(customerId, locationId, points);
    }

    /** Stores a paid order of one item line with the given status; returns its id. No points are credited. */
    public String seedOrder(String customerId, String locationId, String status, String itemName, int quantity, String price) {
        return backend.seedOrder(customerId, locationId, status, itemName, quantity, price);
    }

    /** The temporary password the last forgetPassword set for this email, or null. */
    public String temporaryPassword(String email) {
        return backend.temporaryPassword(email);
    }

    /** Copies of the contactUS messages received, oldest first (name, email, contact_number, subject, message, created). */
    public List<Map<String, String>> contactMessages() {
        return backend.contactMessages();
    }

    /** The id of the customer with this email (case-insensitive), or null. */
    public String customerIdByEmail(String email) {
        return backend.customerIdByEmail(email);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/api/")) {
                String call = path.substring("/api/".length());
                if (call.endsWith("/")) {
                    call = call.substring(0, call.length() - 1);
                }
                if (!"POST".equals(method)) {
                    sendJson(exchange, 405, failure("Use POST for /api/" + call + "."));
                } else if (!Backend.CALLS.contains(call)) {
                    sendJson(exchange, 404, failure("Unknown call " + call + "."));
                } else {
                    api(exchange, call);
                }
                return;
            }
            Matcher qr = QR.matcher(path);
            Matcher image = IMAGE.matcher(path);
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                sendJson(exchange, 405, failure("Use GET for " + path + "."));
            } else if (qr.matches()) {
                String text = backend.qrText(qr.group(1));
                if (text == null) {
                    sendJson(exchange, 404, failure("Customer not found."));
                } else {
                    send(exchange, 200, "image/png", Pictures.qrCode(text));
                }
            } else if (image.matches()) {
                byte[] png = images.get(image.group(1));
                if (png == null) {
                    png = Pictures.placeholder(image.group(1));
                    images.put(image.group(1), png);
                }
                send(exchange, 200, "image/png", png);
            } else {
                sendJson(exchange, 404, failure("Not found: " + path));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            try {
                sendJson(exchange, 500, failure("Server error: " + e));
            } catch (IOException | RuntimeException ignored) {
                // The answer was already under way; nothing more can be sent.
            }
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String call) throws IOException {
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject json;
        try {
            json = body.trim().isEmpty() ? new JsonObject() : GSON.fromJson(body, JsonObject.class);
        } catch (JsonParseException | ClassCastException | IllegalStateException e) {
            sendJson(exchange, 400, failure("The request is not valid JSON."));
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host);
        Map<String, Object> answer;
        try {
            Backend.Reply reply = backend.call(call, new Backend.Request(json), base);
            answer = Backend.map("status", "success", "message", reply.message,
                    "responseData", Backend.map("response", reply.response));
        } catch (Backend.Failure f) {
            answer = failure(f.getMessage());
        }
        sendJson(exchange, 200, answer);
    }

    private static Map<String, Object> failure(String message) {
        return Backend.map("status", "failure", "message", message);
    }

    private static void sendJson(HttpExchange exchange, int code, Object answer) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
