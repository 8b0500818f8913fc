/*
 * Stand-in for the yx billing and gift routes of the game's server (util.order.*, util.gift.*, and the float menu's
 * phone unbinding), the pay pages its orders point at and the float menu's portal pages: not the real server, which
 * is not rebuilt. Orders live in
 * memory and stay unpaid; only a test's own call to markPaid pays one. Gifts are what a test adds with addGift.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class YxPayRoutes {
    /** Pay channel id to its name, as getPayWay offers them; an id with "ipaynow" in it is paid through Ipaynow. */
    public static final Map<String, String> payChannels = new LinkedHashMap<>();
    /** Order id to its fields (username, price, goodsName, goodsID, payChannel, paid). */
    public static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** When set, getPayWay refuses with this text as its data.popupWindow, as a server notice that is no JSON. */
    public static String payWayNotice = "";
    private static final List<JSONObject> gifts = new ArrayList<>();
    /** "user gId" to the code handed out. */
    private static final Map<String, String> codes = new LinkedHashMap<>();
    private static final AtomicInteger sequence = new AtomicInteger();
    private static String base = "";

    static {
        payChannels.put("alipay", "支付宝");
        payChannels.put("wechat", "微信");
    }

    private YxPayRoutes() {
    }

    static void register(StubServer s) {
        base = s.base();
        s.route("/pay.gamesdk.example/", StubServer.orderPage(orders));
        s.route("/ac.gameportal.example/", StubServer::portalPage);
    }

    public static synchronized void markPaid(String orderId) throws JSONException {
        orders.get(orderId).put("paid", true);
    }

    public static synchronized void addGift(String name) {
        JSONObject gift = new JSONObject();
        try {
            gift.put("gId", String.valueOf(gifts.size() + 1)).put("giftName", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        gifts.add(gift);
    }

    /** The reply envelope for one of these routes, or null when the route is not one of them. */
    public static synchronized JSONObject api(String route, JSONObject p) throws JSONException {
        switch (route) {
            case "util.order.getPayWay": {
                if (p.optString("username").isEmpty()) return fail("请先登录");
                if (!payWayNotice.isEmpty()) return fail("暂停充值").put("data", new JSONObject().put("popupWindow", payWayNotice));
                return ok(new JSONObject().put("payState", payChannels.size() > 1 ? 1 : 0)
                        .put("payChannel", new JSONObject(payChannels)));
            }
            case "util.order.fororder":
            case "util.order.createOrder": {
                if (p.optString("username").isEmpty()) return fail("请先登录");
                String id = "YX" + System.currentTimeMillis() + sequence.incrementAndGet();
                JSONObject order = new JSONObject().put("username", p.optString("username"))
                        .put("price", p.optString("price")).put("goodsName", p.optString("goodsName"))
                        .put("goodsID", p.optString("goodsID")).put("payChannel", p.optString("payChannel"))
                        .put("paid", false);
                orders.put(id, order);
                String page = base + "/pay.gamesdk.example/pay?order_id=" + id;
                JSONObject data = new JSONObject().put("order_id", id);
                if (route.equals("util.order.fororder")) return ok(data.put("pay_url", page));
                if (!"1".equals(p.optString("forReferer"))) {
                    return ok(data.put("code", "data:image/png;base64," + codeImage(id)).put("second", "300"));
                }
                String channel = p.optString("payChannel");
                if (channel.contains("ipaynow")) {
                    return ok(data.put("payData", "mhtOrderNo=" + id + "&mhtOrderAmt=" + p.optString("price"))
                            .put("mini", channel.contains("mini") ? "1" : "0"));
                }
                data.put("url", page);
                if ("wechat".equals(p.optString("payChannel"))) data.put("referrer", base + "/pay.gamesdk.example/");
                return ok(data);
            }
            case "util.order.queryOrder": {
                JSONObject order = orders.get(p.optString("order_id"));
                if (order == null) return fail("订单不存在");
                if (!order.optBoolean("paid")) return fail("订单未支付");
                return ok(new JSONObject().put("money", (int) Math.round(Double.parseDouble(order.optString("price", "0"))))
                        .put("goodsId", order.optString("goodsID")).put("goodsName", order.optString("goodsName"))
                        .put("reportState", 1));
            }
            case "util.gift.giftlist": {
                int page = Math.max(p.optInt("page", 1), 1), num = p.optInt("num", 5);
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * num; i < Math.min(gifts.size(), page * num); i++) {
                    JSONObject gift = gifts.get(i);
                    boolean got = codes.containsKey(p.optString("userName") + " " + gift.optString("gId"));
                    list.put(new JSONObject(gift.toString()).put("isGet", got ? "1" : "0"));
                }
                return ok(new JSONObject().put("list", list));
            }
            case "util.gift.getCode": {
                JSONObject gift = null;
                for (JSONObject g : gifts) if (g.optString("gId").equals(p.optString("gId"))) gift = g;
                if (gift == null) return fail("礼包不存在");
                if (p.optString("userName").isEmpty()) return fail("请先登录");
                String key = p.optString("userName") + " " + gift.optString("gId");
                if (!codes.containsKey(key)) codes.put(key, UUID.randomUUID().toString().substring(0, 12).toUpperCase());
                return ok(new JSONObject().put("cdk", codes.get(key)).put("title", gift.optString("giftName"))
                        .put("description", "在游戏内兑换使用"));
            }
            case "util.consumer.unbindNumber": {
                YxRoutes.Account a = YxRoutes.accounts.get(p.optString("userName"));
                String mobile = p.optString("mobile");
                if (a == null || mobile.isEmpty() || !a.mobile.equals(mobile)) return fail("账号未绑定该手机号");
                if (!p.optString("code").equals(YxRoutes.codes.get(mobile))) return fail("验证码错误");
                a.mobile = "";
                return ok(new JSONObject());
            }
            default:
                return null;
        }
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("state", new JSONObject().put("code", "1").put("msg", "")).put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("state", new JSONObject().put("code", "0").put("msg", msg)).put("data", new JSONObject());
    }

    /** A square PNG, Base64, whose cells are the bits of the text's hash (an order id, a public account's name). */
    static String codeImage(String id) {
        BufferedImage image = new BufferedImage(84, 84, BufferedImage.TYPE_INT_RGB);
        long bits = id.hashCode() * 0x9E3779B97F4A7C15L;
        for (int y = 0; y < 84; y++) {
            for (int x = 0; x < 84; x++) {
                int cell = (y / 12) * 7 + x / 12;
                image.setRGB(x, y, ((bits >>> (cell % 64)) & 1) == 1 ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
