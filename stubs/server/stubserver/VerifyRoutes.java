// Part of the stand-in server (see StubServer): phone binding and real-name records.
package stubserver;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class VerifyRoutes {
    /** The codes sent, by phone: what an SMS gateway would deliver (the latest code per phone). */
    public static final Map<String, String> SENT_CODES = new ConcurrentHashMap<>();
    /** Bound phones by user id. */
    public static final Map<String, String> PHONES = new ConcurrentHashMap<>();
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final Random RANDOM = new Random();

    static void register(final StubServer s) {
        SENT_CODES.clear();
        PHONES.clear();
        s.sdkActions.put("send_code", p -> {
            String phone = p.getOrDefault("phone", "");
            if (!phone.matches("1\\d{10}")) return StubServer.fail(-7, "手机号格式错误");
            SENT_CODES.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            return StubServer.ok(null);
        });
        s.sdkActions.put("bind_phone", p -> {
            StubServer.User user = s.userById(p.get("userID"));
            if (user == null) return StubServer.fail(-5, "用户不存在");
            String phone = p.getOrDefault("phone", "");
            String code = SENT_CODES.get(phone);
            if (code == null || !code.equals(p.get("code"))) return StubServer.fail(-8, "验证码错误");
            if (PHONES.containsValue(phone)) return StubServer.fail(-9, "该手机号已绑定");
            SENT_CODES.remove(phone);
            PHONES.put(user.userID, phone);
            return StubServer.ok(null);
        });
        s.sdkActions.put("real_name", p -> {
            StubServer.User user = s.userById(p.get("userID"));
            if (user == null) return StubServer.fail(-5, "用户不存在");
            String name = p.getOrDefault("realname", "").trim();
            String idCard = p.getOrDefault("idcard", "").toUpperCase();
            if (name.isEmpty()) return StubServer.fail(-10, "请输入真实姓名");
            LocalDate birth = birthDate(idCard);
            if (birth == null) return StubServer.fail(-11, "身份证号码错误");
            int age = Period.between(birth, LocalDate.now()).getYears();
            return StubServer.ok("\"info\":{\"realname\":" + StubServer.quote(name) + ",\"age\":" + age
                    + ",\"adult\":" + (age >= 18 ? 1 : 0) + "}");
        });
    }

    /** The birth date of an 18-character ID number (GB 11643), or null when its check code or date is wrong. */
    private static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return null;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * WEIGHTS[i];
        if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }
}
