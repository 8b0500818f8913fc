/*
 * Stand-in for the game's servers (hot-update files, the union server, the yx and pay sign-in and billing API):
 * not the real servers, which are not rebuilt. A JDK HttpServer on loopback with its state in memory. Each part
 * registers the routes its clients call in its own *Routes class. A request the app meant for https://HOST/PATH
 * reaches this server as /HOST/PATH: the system property sdk.server.base, which start() sets, is the setting that
 * points the network layers here.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class StubServer {
    public static final String BASE_PROPERTY = "sdk.server.base";
    private static StubServer running;

    private final HttpServer http;
    /** "METHOD /path?query" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the one server of this process on a free loopback port (once) and points the setting at it. */
    public static synchronized StubServer start() throws IOException {
        if (running != null) return running;
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        running = new StubServer(http);
        // each part's routes, one line a part: XxxRoutes.register(running);
        HotUpdateRoutes.register(running);
        YxRoutes.register(running);
        UnionRoutes.register(running);
        YxPayRoutes.register(running);
        PayRoutes.register(running);
        http.start();
        System.setProperty(BASE_PROPERTY, running.base());
        return running;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Serves every path under the prefix (for example "/api.gamesdk.example/"). */
    public void route(String prefix, HttpHandler handler) {
        http.createContext(prefix, exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The query's parameters and, for a form post, the body's. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String raw, Map<String, String> map) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json);
    }

    /** A pay page: the state of the order its order_id names. */
    public static HttpHandler orderPage(Map<String, JSONObject> orders) {
        return ex -> {
            JSONObject order = orders.get(params(ex).get("order_id"));
            String state = order == null ? "no such order" : order.optBoolean("paid") ? "paid" : "unpaid";
            send(ex, 200, "text/html; charset=utf-8", "<html><body>order: " + state + "</body></html>");
        };
    }

    /** A portal page answering a signed form post: the page type and the user it was posted for. */
    public static void portalPage(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>" + p.get("type") + "</h3><p>"
                + p.get("username") + "</p></body></html>");
    }
}
