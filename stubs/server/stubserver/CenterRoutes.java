// Part of the stand-in server (see StubServer): the user centre: logout, customer service, gift packs, notices.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class CenterRoutes {
    static final String SERVICE_QQ = "800012345";
    static final String SERVICE_TEL = "400-100-2000";
    /** The game's gift packs. */
    static final String[] GIFTS = {"新手礼包", "每日礼包"};
    /** Notices as id, type, title, date. */
    static final String[][] NOTICES = {{"1", "0", "开服公告", "2024-05-01"}, {"2", "0", "维护公告", "2024-05-02"},
            {"3", "1", "活动公告", "2024-05-03"}};

    static void register(final StubServer s) {
        final Map<String, String> giftCodes = new HashMap<>();
        final Map<String, Set<String>> reads = new HashMap<>();
        s.sdkActions.put("unlogin", p -> {
            StubServer.User user = bySession(s, p);
            if (user == null) return StubServer.fail(-7, "登录已失效");
            user.token = null;
            return StubServer.ok(null);
        });
        s.sdkActions.put("get_service", p -> StubServer.ok("\"info\":{\"qq\":" + StubServer.quote(SERVICE_QQ)
                + ",\"tel\":" + StubServer.quote(SERVICE_TEL) + "}"));
        s.sdkActions.put("get_gift", p -> {
            StubServer.User user = bySession(s, p);
            if (user == null) return StubServer.fail(-7, "登录已失效");
            List<String> rows = new ArrayList<>();
            for (String gift : GIFTS) {
                String code = giftCodes.computeIfAbsent(user.userID + "/" + gift,
                        k -> UUID.randomUUID().toString().substring(0, 8).toUpperCase());
                rows.add("{\"name\":" + StubServer.quote(gift) + ",\"code\":" + StubServer.quote(code) + "}");
            }
            return StubServer.ok("\"data\":[" + String.join(",", rows) + "]");
        });
        s.sdkActions.put("get_gg", p -> {
            StubServer.User user = bySession(s, p);
            if (user == null) return StubServer.fail(-7, "登录已失效");
            Set<String> read = reads.getOrDefault(user.userID, new HashSet<>());
            List<String> rows = new ArrayList<>();
            int unread = 0;
            for (String[] n : NOTICES) {
                if (!n[1].equals(p.get("type"))) continue;
                if (!read.contains(n[0])) unread++;
                rows.add("{\"notice_id\":" + StubServer.quote(n[0]) + ",\"title\":" + StubServer.quote(n[2])
                        + ",\"tdate\":" + StubServer.quote(n[3]) + ",\"URL\":" + StubServer.quote(noticeUrl(n[0]))
                        + ",\"read\":" + (read.contains(n[0]) ? 1 : 0) + "}");
            }
            return StubServer.ok("\"nums\":" + unread + ",\"data\":[" + String.join(",", rows) + "]");
        });
        s.sdkActions.put("notice_read", p -> {
            StubServer.User user = bySession(s, p);
            if (user == null) return StubServer.fail(-7, "登录已失效");
            for (String[] n : NOTICES) {
                if (n[0].equals(p.get("notice_id"))) {
                    reads.computeIfAbsent(user.userID, k -> new HashSet<>()).add(n[0]);
                    return StubServer.ok(null);
                }
            }
            return StubServer.fail(-8, "公告不存在");
        });
    }

    static String noticeUrl(String id) {
        return "https://gateway.example/notice.php?id=" + id;
    }

    /** The user whose session (phpsessid) the request carries; null when it has ended. */
    private static StubServer.User bySession(StubServer s, Map<String, String> p) {
        String session = p.get("phpsessid");
        for (StubServer.User user : s.usersByOpenId.values()) {
            if (session != null && session.equals(user.token)) return user;
        }
        return null;
    }
}
