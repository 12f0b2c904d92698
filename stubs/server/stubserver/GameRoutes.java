// Part of the stand-in server (see StubServer): login, orders, roles and the YSDK balance and
// pay callback.
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class GameRoutes {
    /** Game coins per yuan, as the app's WG_RATIO. */
    static final int RATIO = 10;
    private static final String[] YSDK_SIGNED = {"orderID", "channelID", "userID", "accountType", "openID",
            "openKey", "pf", "pfkey", "zoneid", "paytoken", "accesstoken"};

    static void register(final StubServer s) {
        s.sdkActions.put("login", p -> {
            String openId = p.getOrDefault("openid", "");
            if (openId.isEmpty() || p.getOrDefault("openkey", "").isEmpty()) {
                return StubServer.fail(-2, "登录参数错误");
            }
            StubServer.User user = s.userFor(openId);
            user.token = UUID.randomUUID().toString().replace("-", "");
            return StubServer.ok("\"sessionid\":" + StubServer.quote(user.token) + ",\"info\":{\"userID\":"
                    + StubServer.quote(user.userID) + ",\"username\":" + StubServer.quote(user.username)
                    + ",\"token\":" + StubServer.quote(user.token) + "}");
        });
        s.sdkActions.put("create_order", p -> {
            StubServer.User user = s.userById(p.get("userID"));
            if (user == null) return StubServer.fail(-5, "用户不存在");
            double price;
            try {
                price = Double.parseDouble(p.getOrDefault("price", ""));
            } catch (NumberFormatException e) {
                price = 0;
            }
            if (price <= 0) return StubServer.fail(-6, "价格错误");
            StubServer.Order order = new StubServer.Order();
            order.orderID = s.newOrderId();
            order.userID = user.userID;
            order.price = price;
            s.orders.put(order.orderID, order);
            return StubServer.ok("\"orderID\":" + StubServer.quote(order.orderID));
        });
        s.sdkActions.put("report_role", p -> {
            StubServer.User user = s.userById(p.get("userID"));
            if (user == null || p.getOrDefault("roleID", "").isEmpty()) return StubServer.fail(-5, "角色参数错误");
            user.role = new HashMap<>(p);
            return StubServer.ok(null);
        });
        s.routes.put("/api/ysdk/query.php", p -> {
            String error = checkYsdk(s, p);
            if (error != null) return StubServer.fail(-3, error);
            return StubServer.ok("\"info\":{\"money\":" + s.balances.getOrDefault(p.get("openID"), 0) + "}");
        });
        s.routes.put("/api/ysdk/callback.php", p -> {
            String error = checkYsdk(s, p);
            StubServer.Order order = s.orders.get(p.get("orderID"));
            if (error == null && (order == null || order.paid)) error = "订单不存在或已支付";
            if (error != null) return StubServer.fail(-3, error);
            int left = s.balances.getOrDefault(p.get("openID"), 0) - (int) (order.price * RATIO);
            if (left < 0) return StubServer.fail(-4, "余额不足");
            order.paid = true;
            s.balances.put(p.get("openID"), left);
            return StubServer.ok("\"info\":{\"money\":" + left + "}");
        });
    }

    /** The sign of Tsdk.generateSign and the order's owner; null when both are right. */
    private static String checkYsdk(StubServer s, Map<String, String> p) {
        Map<String, String> signed = new HashMap<>();
        for (String key : YSDK_SIGNED) signed.put(key, p.getOrDefault(key, ""));
        signed.put("sign", p.get("sign"));
        if (!StubServer.CHANNEL_ID.equals(p.get("channelID")) || !StubServer.signOk(signed, StubServer.APP_KEY)) {
            return "签名错误";
        }
        StubServer.Order order = s.orders.get(p.get("orderID"));
        if (order != null && !order.userID.equals(p.get("userID"))) return "订单不属于该用户";
        return null;
    }
}
