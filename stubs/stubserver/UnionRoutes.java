/*
 * Stand-in for the union game server (agreement, activation, bootstrap, sign-in, events, heartbeat,
 * role data, orders): not the real server. Every route checks the AUTHORIZATION signature
 * (md5 of uri + body + the token of the path's user, "null" before sign-in) and answers the
 * envelope {"code":"1"|"0","msg":..,"data":{..}}, Base64-encoded as the union client's interceptor
 * reads it. Orders are kept unpaid. A run sets `agreement` (1: the agreement changed since players accepted it),
 * the bootstrap extension's `payCooperation`, and the `payMethod`/`payChannel` each order is answered with.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class UnionRoutes {
    public static final String APP_ID = "10086";
    public static final String CP_LOGIN_KEY = "k-10086";
    /** Bodies of every accepted request, by route name (xieyi, signin, order, ...). */
    public static final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    /** Orders by union order id: the order body plus "state" ("unpaid"). */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** 1 when the agreement changed after players accepted it: the client then shows the update notice. */
    public static volatile int agreement = 0;
    /** The pay cooperation in the bootstrap extension, which the pay SDK's pay-way request sends on. */
    public static volatile int payCooperation = 0;
    /** The pay method and channel an order or server order is answered with. */
    public static volatile String payMethod = "";
    public static volatile int payChannel = 0;
    private static final Map<String, String> userBySdkUser = new ConcurrentHashMap<>();
    private static final Map<String, String> tokenByUser = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(10001);

    private UnionRoutes() {
    }

    static void register(StubServer s) {
        s.route("/config.sdk-service.example/", UnionRoutes::handle);
        for (String host : new String[]{"activation", "bootstrap", "signin", "event", "player", "order", "serverorder"}) {
            s.route("/" + host + ".sdkhost.example/", UnionRoutes::handle);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            answer(ex);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        String uri = path.substring(path.indexOf('/', 1) + 1);  // route/uid/channel/sub
        String[] parts = uri.split("/");
        String route = parts[0];
        String body = new String(StubServer.body(ex), StandardCharsets.UTF_8);
        String uid = parts.length > 1 ? parts[1] : "null";
        String token = tokenByUser.containsKey(uid) ? tokenByUser.get(uid) : "null";
        String sign = ex.getRequestHeaders().getFirst("AUTHORIZATION");
        if (sign == null || !sign.equals(md5(uri + body + token))) {
            reply(ex, "0", "sign error", null);
            return;
        }
        JSONObject in = new JSONObject(body);
        received.computeIfAbsent(route, k -> new CopyOnWriteArrayList<>()).add(in);
        JSONObject data = new JSONObject();
        switch (route) {
            case "xieyi":
                data.put("content", "请阅读《用户协议》和《隐私政策》");
                data.put("urlContent", "https://config.sdk-service.example/page/update");
                data.put("userAgreement", link("用户协议", "《用户协议》", "user"));
                data.put("privacyAgreement", link("隐私政策", "《隐私政策》", "privacy"));
                data.put("ChildrenAgreement", link("儿童隐私", "《儿童隐私》", "children"));
                data.put("agreement", agreement);
                data.put("agreementTime", "20260101");
                break;
            case "bootstrap":
                String ext = "{\"appid\":\"" + APP_ID + "\",\"cpLoginKey\":\"" + CP_LOGIN_KEY + "\",\"payCooperation\":" + payCooperation + "}";
                data.put("extension", Base64.getEncoder().encodeToString(ext.getBytes(StandardCharsets.UTF_8)));
                break;
            case "signin":
            case "esignin":
                String sdkUser = route.equals("signin") ? sdkUser(in.optString("extension")) : in.optString("user");
                if (sdkUser.isEmpty()) {
                    reply(ex, "0", "login data invalid", null);
                    return;
                }
                String userId = userBySdkUser.computeIfAbsent(sdkUser, k -> String.valueOf(nextId.getAndIncrement()));
                String newToken = UUID.randomUUID().toString();
                tokenByUser.put(userId, newToken);
                data.put("channelId", parts.length > 2 ? parts[2] : "0");
                data.put("userID", userId);
                data.put("sdkUserID", sdkUser);
                data.put("username", "u" + userId);
                data.put("token", newToken);
                data.put("loginTime", (int) (System.currentTimeMillis() / 1000));
                break;
            case "order":
            case "serverorder":
            case "player":
            case "pong":
                if (!in.optString("token").equals(token) || "null".equals(token)) {
                    reply(ex, "0", "token invalid", null);
                    return;
                }
                if (route.endsWith("order")) {
                    String orderId = "U" + nextId.getAndIncrement();
                    in.put("state", "unpaid");
                    orders.put(orderId, in);
                    data.put("orderID", orderId);
                    data.put("notifyUrl", "https://order.sdkhost.example/notify/" + orderId);
                    data.put("payMethod", payMethod);
                    data.put("payChannel", payChannel);
                }
                break;
            default:  // activation, ct
                break;
        }
        reply(ex, "1", "", data);
    }

    /** The sdk user in the channel's login data: its "uid" (or data.uid), else the text itself. */
    private static String sdkUser(String extension) {
        try {
            JSONObject login = new JSONObject(extension);
            JSONObject inner = login.optJSONObject("data");
            return inner != null && inner.has("uid") ? inner.optString("uid") : login.optString("uid", extension);
        } catch (Exception e) {
            return extension == null ? "" : extension;
        }
    }

    private static JSONObject link(String name, String area, String page) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("area", area);
        o.put("url", "https://config.sdk-service.example/page/" + page);
        return o;
    }

    private static void reply(HttpExchange ex, String code, String msg, JSONObject data) throws IOException, JSONException {
        JSONObject out = new JSONObject();
        out.put("code", code);
        out.put("msg", msg);
        if (data != null) out.put("data", data);
        StubServer.send(ex, 200, "text/plain", Base64.getEncoder().encodeToString(out.toString().getBytes(StandardCharsets.UTF_8)));
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
