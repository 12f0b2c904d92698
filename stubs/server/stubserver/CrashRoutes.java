// Part of the stand-in server (see StubServer): crash reports (api/bugly.php).
package stubserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashRoutes {
    /** The fields that the SDK signs in a crash report; the others it sends are not signed. */
    private static final String[] SIGNED = {"uuid", "oaid", "sdkversion", "systemversion", "api", "device",
            "packagename", "appname", "occurtime", "reporttime", "onlinetime", "frontback", "rom", "cpu",
            "networkstate", "isroot", "exceptiontype", "time"};
    /** The key that crash reports are signed with; a test may give the server another. */
    public static String signKey;
    /** Every crash report that came in, accepted or not; "accepted" says which. */
    public static final List<Map<String, String>> REPORTS = new CopyOnWriteArrayList<>();

    static void register(final StubServer s) {
        signKey = "YOUR_SIGN_KEY";
        REPORTS.clear();
        s.routes.put("/api/bugly.php", p -> {
            Map<String, String> report = new HashMap<>(p);
            boolean ok = p.getOrDefault("sign", "").equalsIgnoreCase(sign(p));
            report.put("accepted", String.valueOf(ok));
            REPORTS.add(report);
            return ok ? StubServer.ok(null) : StubServer.fail(-3, "签名错误");
        });
    }

    /** MD5 of the signed fields sorted as k=v&k=v, empty ones left out, then the key. */
    static String sign(Map<String, String> p) {
        Map<String, String> signed = new TreeMap<>();
        for (String key : SIGNED) {
            String value = p.get(key);
            if (value != null && !value.isEmpty()) signed.put(key, value);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return StubServer.md5(sb + signKey);
    }
}
