/*
 * Stand-in for the pay SDK's sign-in and billing API (api.paysdk.example: util.consumer.*, sdk.realName.timing,
 * util.order.*), the order pages it hands out and the portal pages of its web dialog: not the real server, which is
 * not rebuilt. Accounts, SMS codes and orders live in memory. Orders stay unpaid; only a test's own call to markPaid
 * pays one. A run sets the pay ways offered (`payChannels`; one way means no choice).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the pay API by reading each POST body as a JSON envelope whose "route" picks a case in
 * handle and whose "data" string holds the parameters, then answering with the Base64 of a
 * {"state":{"code","msg"},"data"} object, code "1" on success and "0" on failure or unparseable
 * JSON. handle, markPaid and smsCode synchronize on the class while they read and change the
 * shared account, code and order maps. A smsCode request must come before mobileSignup or
 * bindNumber can pass the code check, and register must run before orders are created, since it
 * sets the base of their page links.
 */
public final class PayRoutes {
    /** Username to account fields (passwd, mobile, trueName, adult, loginAt). */
    public static final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** Order id to its fields and "paid". */
    public static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** Pay channel id to its name, as getPayWay offers them. */
    public static final Map<String, String> payChannels = new LinkedHashMap<>();
    /** Route to the params of its latest request. */
    public static final Map<String, JSONObject> lastParams = new LinkedHashMap<>();
    private static final Map<String, String> smsCodes = new LinkedHashMap<>();
    private static final AtomicInteger sequence = new AtomicInteger();
    private static final Random random = new Random();
    private static String base = "";

    static {
        payChannels.put("alipay", "支付宝");
        payChannels.put("wechat", "微信");
    }

    private PayRoutes() {
    }

    static void register(StubServer s) {
        base = s.base();
        s.route("/api.paysdk.example/", PayRoutes::api);
        s.route("/pay.paysdk.example/", StubServer.orderPage(orders));
        s.route("/ac.portal.example/", StubServer::portalPage);
    }

    public static synchronized void markPaid(String orderId) throws JSONException {
        orders.get(orderId).put("paid", true);
    }

    /** The code last sent to the phone, as the phone's owner would read it. */
    public static synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private static void api(HttpExchange ex) throws IOException {
        String reply;
        try {
            JSONObject envelope = new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8));
            String route = envelope.optString("route");
            JSONObject p = new JSONObject(envelope.optString("data", "{}"));
            reply = handle(route, p).toString();
        } catch (JSONException e) {
            reply = "{\"state\":{\"code\":\"0\",\"msg\":\"" + e.getMessage().replace('"', '\'') + "\"}}";
        }
        StubServer.send(ex, 200, "text/plain; charset=utf-8", Base64.getEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8)));
    }

    static synchronized JSONObject handle(String route, JSONObject p) throws JSONException {
        lastParams.put(route, p);
        String username = p.optString("username");
        JSONObject account = accounts.get(username);
        switch (route) {
            case "util.consumer.signup":
                if (username.isEmpty() || p.optString("passwd").isEmpty()) return fail("账号或密码为空");
                if (account != null) return fail("账号已存在");
                accounts.put(username, newAccount(p.optString("passwd"), ""));
                return ok(new JSONObject().put("username", username));
            case "util.consumer.signin":
                if (account == null || !account.optString("passwd").equals(p.optString("passwd"))) {
                    return fail("账号或密码错误");
                }
                return ok(session(username, account));
            case "util.consumer.smsCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(p.optString("mobile"), code);
                return ok(new JSONObject().put("deadline", 120));
            }
            case "util.consumer.mobileSignup": {
                if (!checkCode(p)) return fail("验证码错误");
                if (account == null) {
                    account = newAccount("", p.optString("mobile"));
                    accounts.put(username, account);
                }
                return ok(session(username, account).put("token", UUID.randomUUID().toString()).put("isPhoneReg", "1"));
            }
            case "util.consumer.updatePassword":
                if (account == null) return fail("账号不存在");
                account.put("passwd", p.optString("passwd"));
                return ok(new JSONObject());
            case "util.consumer.bindNumber":
                if (account == null) return fail("账号不存在");
                if (!checkCode(p)) return fail("验证码错误");
                account.put("mobile", p.optString("mobile"));
                return ok(new JSONObject());
            case "util.consumer.identity":
                return identity(p);
            case "sdk.realName.timing": {
                account = byUserName(username);
                if (account == null) return fail("账号不存在");
                boolean over = account.optString("trueName").isEmpty()
                        && System.currentTimeMillis() - account.optLong("loginAt") >= 3600_000L;
                return ok(new JSONObject().put("login_time_out", over ? "1" : "0"));
            }
            case "util.order.getPayWay": {
                if (username.isEmpty()) return fail("请先登录");
                return ok(new JSONObject().put("payState", payChannels.size() > 1 ? 1 : 0)
                        .put("payChannel", new JSONObject(payChannels)));
            }
            case "util.order.fororder":
            case "util.order.createOrder": {
                if (username.isEmpty()) return fail("请先登录");
                String id = "PAY" + System.currentTimeMillis() + sequence.incrementAndGet();
                orders.put(id, new JSONObject(p.toString()).put("paid", false));
                String page = base + "/pay.paysdk.example/pay?order_id=" + id;
                JSONObject data = new JSONObject().put("order_id", id);
                if (route.equals("util.order.fororder")) return ok(data.put("pay_url", page));
                data.put("url", page);
                if ("wechat".equals(p.optString("payChannel"))) data.put("referrer", base + "/pay.paysdk.example/");
                return ok(data);
            }
            case "util.order.queryOrder": {
                JSONObject order = orders.get(p.optString("order_id"));
                if (order == null) return fail("订单不存在");
                if (!order.optBoolean("paid")) return fail("订单未支付");
                return ok(new JSONObject().put("order_id", p.optString("order_id")).put("price", order.optString("price")));
            }
            default:
                return fail("unknown route " + route);
        }
    }

    private static JSONObject newAccount(String passwd, String mobile) throws JSONException {
        return new JSONObject().put("passwd", passwd).put("mobile", mobile).put("trueName", "").put("adult", 0)
                .put("uid", String.valueOf(10000 + accounts.size()));
    }

    /** Sign-in answer; play time counts from here. */
    private static JSONObject session(String username, JSONObject account) throws JSONException {
        account.put("loginAt", System.currentTimeMillis());
        account.put("sid", UUID.randomUUID().toString());
        return new JSONObject().put("sid", account.optString("sid")).put("uid", account.optString("uid"))
                .put("nick_name", username).put("user_name", username)
                .put("isBindMobile", account.optString("mobile").isEmpty() ? "0" : "1")
                .put("trueNameType", "4").put("trueName", account.optString("trueName")).put("trueNameSwitch", "1")
                .put("isOldUser", 0).put("adult", account.optInt("adult"));
    }

    private static JSONObject byUserName(String username) {
        return accounts.get(username);
    }

    private static boolean checkCode(JSONObject p) {
        String code = smsCodes.get(p.optString("mobile"));
        return code != null && code.equals(p.optString("code"));
    }

    /** An 18-character id number carries the birth date at 7-14; 18 years or more is adult. */
    private static JSONObject identity(JSONObject p) throws JSONException {
        JSONObject account = accounts.get(p.optString("username"));
        String id = p.optString("idCard");
        if (account == null) return fail("账号不存在");
        if (p.optString("realName").isEmpty() || !id.matches("\\d{17}[\\dXx]")) return fail("身份信息有误");
        Calendar adultFrom = Calendar.getInstance();
        adultFrom.add(Calendar.YEAR, -18);
        String limit = String.format("%1$tY%1$tm%1$td", adultFrom);
        int adult = id.substring(6, 14).compareTo(limit) <= 0 ? 1 : 0;
        account.put("trueName", p.optString("realName")).put("adult", adult);
        return ok(new JSONObject().put("adult", String.valueOf(adult)));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("state", new JSONObject().put("code", "1").put("msg", "")).put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("state", new JSONObject().put("code", "0").put("msg", msg)).put("data", new JSONObject());
    }
}
