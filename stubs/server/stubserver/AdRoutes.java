// Part of the stand-in server (see StubServer): the ad-notify server (gdt/pay, gdt/success-report) and the SDK's error reports.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdRoutes {
    /** The GDT actions confirmed by gdt/success-report, as "action:order id" (or "action:user name"), with the day. */
    public static final Map<String, LocalDate> CONFIRMED = new ConcurrentHashMap<>();
    /** The SDK's error reports (url, req_do, content), in order. */
    public static final List<Map<String, String>> ERRORS = new ArrayList<>();
    private static final List<String> ORDER_ACTIONS = List.of("apply", "purchase", "add_to_cart", "compelete_order");

    static void register(final StubServer s) {
        CONFIRMED.clear();
        ERRORS.clear();
        s.routes.put("/mvc/web/index.php?r=gdt/pay", p -> {
            String error = check(p);
            if (error != null) return StubServer.fail(-3, error);
            String action = p.get("action_type");
            int report;
            double money = 0;
            if (ORDER_ACTIONS.contains(action)) {
                report = CONFIRMED.containsKey(key(p)) ? 1 : 0;
                StubServer.Order order = s.orders.get(p.getOrDefault("order_id", ""));
                if (order != null) money = order.price;
            } else {
                if (!userKnown(s, p.get("user_name"))) return StubServer.fail(-5, "用户不存在");
                LocalDate registered = CONFIRMED.get("register:" + p.get("user_name"));
                report = action.equals("register") ? (registered == null ? 0 : 1)
                        : (registered != null && registered.isBefore(LocalDate.now())
                                && !CONFIRMED.containsKey(key(p)) ? 1 : 0);
            }
            return StubServer.ok("\"info\":{\"report\":" + report + ",\"money\":" + money + "}");
        });
        s.routes.put("/mvc/web/index.php?r=gdt/success-report", p -> {
            String error = check(p);
            if (error != null) return StubServer.fail(-3, error);
            CONFIRMED.put(key(p), LocalDate.now());
            return StubServer.ok(null);
        });
        s.sdkActions.put("error_report", p -> {
            Map<String, String> report = new HashMap<>();
            for (String field : new String[]{"url", "req_do", "content"}) report.put(field, p.getOrDefault(field, ""));
            ERRORS.add(report);
            return StubServer.ok(null);
        });
    }

    /** The common-key sign and a known action; null when both are right. */
    private static String check(Map<String, String> p) {
        if (!StubServer.signOk(p, StubServer.COMM_KEY)) return "签名错误";
        String action = p.getOrDefault("action_type", "");
        if (!ORDER_ACTIONS.contains(action) && !List.of("activate_app", "register", "retain").contains(action)) {
            return "未知上报类型";
        }
        return null;
    }

    private static String key(Map<String, String> p) {
        String orderId = p.getOrDefault("order_id", "");
        return p.get("action_type") + ":" + (orderId.isEmpty() ? p.getOrDefault("user_name", "") : orderId);
    }

    private static boolean userKnown(StubServer s, String username) {
        for (StubServer.User user : s.usersByOpenId.values()) {
            if (user.username.equals(username)) return true;
        }
        return false;
    }
}
