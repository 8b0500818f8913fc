/*
 * Stand-in for the yx SDK's game server (api.gamesdk.example), which is not rebuilt. Every call is one POST of a
 * JSON envelope {data: "<params JSON>", gameid, route, ..., sign}; sign must be md5(appKey + envelope without sign)
 * for a game in `games`, and a password must come in the client's form (32 hex digits, its md5). Accounts, SMS
 * codes (kept in `codes`, no SMS is sent), login tokens, sessions and role reports live in memory. Answers are
 * {state: {code: "1" | "0", msg}, data: {...}}. A run sets the games' public accounts (`wechatNames`, whose QR
 * picture this server serves) and an account's notice (`Account.noticeTitle`/`noticeMessage`), which answers that
 * account's sign-in and play-time poll as an error with a title.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class YxRoutes {
    /** appId -> appKey of the games the server knows. */
    public static final Map<String, String> games = new ConcurrentHashMap<>();
    /** mobile -> the last SMS code sent to it. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The data of each role report, in order. */
    public static final List<JSONObject> roleLogs = new CopyOnWriteArrayList<>();
    /** The event ids logged, in order. */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    /** The game's service contacts sent at bootstrap (name -> value), shown by the other-ways dialog. */
    public static final Map<String, String> serviceInfo = new LinkedHashMap<>();
    /** appId -> the name of the game's WeChat public account, sent at bootstrap with the URL of its QR picture. */
    public static final Map<String, String> wechatNames = new ConcurrentHashMap<>();
    /** The server's real-name rule sent at login ("1" to "4"). */
    public static volatile String trueNameType = "1";

    private static final Random random = new Random();
    private static int nextUid = 10001;
    private static String base = "";

    public static final class Account {
        public final String username;
        public final String uid;
        public String passwd;
        public String mobile = "";
        public String token = "";
        public String realName = "";
        public boolean adult;
        /** "1" once the anti-addiction time of a minor is used up. */
        public String timeOut = "0";
        /** A notice for this account (empty: none): its sign-in and play-time poll fail with it. */
        public String noticeTitle = "";
        public String noticeMessage = "";

        Account(String username, String passwd) {
            this.username = username;
            this.passwd = passwd;
            synchronized (YxRoutes.class) {
                this.uid = String.valueOf(nextUid++);
            }
        }
    }

    /** Registers an account as the sign-up route does; password in plain text. */
    public static Account addAccount(String username, String password) {
        Account a = new Account(username, md5(password));
        accounts.put(username, a);
        return a;
    }

    static void register(StubServer s) {
        base = s.base();
        s.route("/api.gamesdk.example", YxRoutes::handle);
        // the public account's QR picture: /qr.gamesdk.example/<appId>.png
        s.route("/qr.gamesdk.example/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = wechatNames.get(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
            if (name == null) {
                StubServer.send(exchange, 404, "text/plain", "no such picture");
            } else {
                StubServer.send(exchange, 200, "image/png", Base64.getDecoder().decode(YxPayRoutes.codeImage(name)));
            }
        });
        // the SDK's web pages (agreements, account pages): a plain page naming the page and the account
        s.route("/callback.example/", exchange -> {
            Map<String, String> p = StubServer.params(exchange);
            StubServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>" + p.get("type") + "</h3><p>"
                    + p.get("username") + "</p></body></html>");
        });
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject envelope = new JSONObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            String sign = envelope.optString("sign");
            envelope.remove("sign");
            String key = games.get(envelope.optString("gameid"));
            if (key == null) {
                answer = fail("游戏不存在");
            } else if (!md5(key + envelope).equals(sign)) {
                answer = fail("签名错误");
            } else {
                answer = route(envelope.getString("route"), new JSONObject(envelope.getString("data")), envelope.optString("gameid"));
            }
        } catch (JSONException e) {
            answer = fail("参数错误：" + e.getMessage());
        }
        StubServer.json(exchange, answer.toString());
    }

    private static JSONObject route(String route, JSONObject p, String gameId) throws JSONException, IOException {
        Account a = accounts.get(p.optString("username"));
        String passwd = p.optString("passwd");
        if (p.has("passwd") && !passwd.matches("[0-9a-f]{32}")) {
            return fail("密码格式错误");
        }
        switch (route) {
            case "util.event.eventLog":
                events.add(p.getString("event_id"));
                return ok(new JSONObject());
            case "util.app.bootstrap":
                JSONArray contacts = new JSONArray();
                for (Map.Entry<String, String> e : serviceInfo.entrySet()) {
                    contacts.put(new JSONObject().put("name", e.getKey()).put("value", e.getValue()));
                }
                String wechat = wechatNames.getOrDefault(gameId, "");
                return ok(new JSONObject().put("serviceInfo", contacts).put("stepRegState", 1)
                        .put("serviceQr", wechat.isEmpty() ? "" : base + "/qr.gamesdk.example/" + gameId + ".png")
                        .put("wechatName", wechat).put("token", "").put("code", "")
                        .put("userAgreement", "").put("privacyAgreement", "").put("ChildrenAgreement", ""));
            case "util.app.activation":
                return ok(new JSONObject().put("udid", p.optString("udid")));
            case "util.consumer.signup":
                if (a != null) {
                    return fail("账号已存在");
                }
                a = new Account(p.getString("username"), passwd);
                accounts.put(a.username, a);
                return ok(new JSONObject().put("uid", a.uid).put("user_name", a.username));
            case "util.consumer.signin":
                if (a == null || !a.passwd.equals(passwd)) {
                    return fail("账号或密码错误");
                }
                return a.noticeTitle.isEmpty() ? ok(login(a)) : notice(a);
            case "util.consumer.smsCode": {
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                codes.put(p.getString("mobile"), code);
                return ok(new JSONObject());
            }
            case "util.consumer.smsSignin": {
                if (!codeMatches(p)) {
                    return fail("验证码错误");
                }
                boolean created = a == null;
                if (created) {
                    a = new Account(p.getString("mobile"), "");
                    a.mobile = a.username;
                    accounts.put(a.username, a);
                }
                if (!a.noticeTitle.isEmpty()) {
                    return notice(a);
                }
                a.token = UUID.randomUUID().toString();
                return ok(login(a).put("isPhoneReg", created ? "1" : "0").put("token", a.token));
            }
            case "util.consumer.tokenSignin":
                if (a == null || a.token.isEmpty() || !a.token.equals(p.optString("token"))) {
                    return fail("登录已失效，请重新登录");
                }
                return a.noticeTitle.isEmpty() ? ok(login(a).put("token", a.token)) : notice(a);
            case "util.consumer.checkUserSmsCode":
                if (a == null || !a.mobile.equals(p.optString("mobile"))) {
                    return fail("账号未绑定该手机号");
                }
                return codeMatches(p) ? ok(new JSONObject()) : fail("验证码错误");
            case "util.consumer.updatePassword":
                if (a == null) {
                    return fail("账号不存在");
                }
                a.passwd = passwd;
                return ok(new JSONObject());
            case "util.consumer.bindNumber":
                if (a == null || !codeMatches(p)) {
                    return fail(a == null ? "账号不存在" : "验证码错误");
                }
                a.mobile = p.getString("mobile");
                return ok(new JSONObject());
            case "util.consumer.identity":
                return identity(a, p.optString("realName"), p.optString("idCard"));
            case "util.realName.time":
                if (a == null) {
                    return fail("账号不存在");
                }
                return a.noticeTitle.isEmpty() ? ok(new JSONObject().put("login_time_out", a.timeOut)) : notice(a);
            case "util.app.roleLog":
                if (!uidKnown(p.optString("uid"))) {
                    return fail("用户不存在");
                }
                roleLogs.add(p);
                return ok(new JSONObject());
            default:
                JSONObject pay = YxPayRoutes.api(route, p);
                return pay != null ? pay : fail("未知接口：" + route);
        }
    }

    private static JSONObject login(Account a) throws JSONException {
        return new JSONObject().put("sid", UUID.randomUUID().toString()).put("uid", a.uid)
                .put("user_name", a.username).put("nick_name", a.username)
                .put("isBindMobile", a.mobile.isEmpty() ? "0" : "1").put("trueNameType", trueNameType)
                .put("trueName", a.realName).put("adult", a.adult ? 1 : 0).put("trueNameSwitch", "1")
                .put("isTest", "0").put("isOldUser", 0).put("redPoint", 0).put("noticeNum", 0).put("vip", 0);
    }

    /** An 18-character id card whose birth date (characters 7 to 14) says whether the holder is 18 or older. */
    private static JSONObject identity(Account a, String name, String idCard) throws JSONException {
        if (a == null) {
            return fail("账号不存在");
        }
        if (name.isEmpty() || !idCard.matches("\\d{17}[\\dXx]")) {
            return fail("身份信息有误");
        }
        int birth = Integer.parseInt(idCard.substring(6, 14));
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()));
        a.realName = name;
        a.adult = today - birth >= 180000;
        return ok(new JSONObject().put("adult", a.adult ? "1" : "0"));
    }

    private static boolean codeMatches(JSONObject p) {
        String code = codes.get(p.optString("mobile"));
        return code != null && code.equals(p.optString("code"));
    }

    private static boolean uidKnown(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** The account's notice as an error: its message, and its title in data.popupWindow, the text the SDK hands on. */
    private static JSONObject notice(Account a) throws JSONException {
        return fail(a.noticeMessage).put("data", new JSONObject().put("popupWindow", new JSONObject().put("title", a.noticeTitle)));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("state", new JSONObject().put("code", "1").put("msg", "")).put("data", data);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("state", new JSONObject().put("code", "0").put("msg", msg));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
