// Stand-in for the state of the app maker's back end (not available): users, sessions, SMS codes,
// family links, activated devices, questionnaires and uploaded .ipta measurements, all in memory.
// The .ipta layout is FileSave.save3's, big-endian with IEEE 754 floats and a trailing CRC32.
package server;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

class Store {
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    static final int MAX_FAMILY = 3;
    static final String[] FIELDS = {"hr", "ri", "si", "avnn", "sdnn", "pnn50", "rmssd", "tp", "vlf", "lf", "hf", "lfhf"};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class User {
        int id, userType;
        String phone = "", email = "", nickName = "", password = "", cmccUid, registerSource = "";
        String sex = "", height = "", weight = "", birthdayStr = "", desease = "", exercise = "";
    }

    static class Code {
        String code;
        long expires;
    }

    static class Link {
        int owner, member;
        String familyCall;
    }

    static class Measurement {
        int userId;
        String fileName;
        LocalDateTime dataTime;
        double[] values = new double[FIELDS.length];
        int fatigueLevel, bloodLevel;

        double get(String field) {
            for (int i = 0; i < FIELDS.length; i++) if (FIELDS[i].equals(field)) return values[i];
            throw new IllegalArgumentException(field);
        }

        /** The red bands of DetectData: fatigue 6-7 or blood 5. */
        boolean abnormal() {
            return fatigueLevel >= 6 || bloodLevel == 5;
        }

        boolean am() {
            return dataTime.getHour() < 12;
        }
    }

    private final SecureRandom random = new SecureRandom();
    final List<User> users = new ArrayList<>();
    final Map<String, Integer> sessions = new HashMap<>(); // JSESSIONID -> user id, 0 = anonymous
    final Map<String, Code> codes = new HashMap<>();
    final List<Link> links = new ArrayList<>();
    final Map<String, List<Integer>> devices = new LinkedHashMap<>(); // serial -> users, in activation order
    final List<Measurement> measurements = new ArrayList<>();
    final Map<Integer, Map<String, String>> gllbUserInfo = new HashMap<>();
    final Map<String, Map<String, String>> answers = new HashMap<>(); // "<scale>:<user id>" -> topicKey -> answer

    // ---- users and sessions ----

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    /** Finds the user whose phone, e-mail or nickname is the given non-empty name. */
    User find(String name) {
        if (name == null || name.isEmpty()) return null;
        for (User u : users) if (name.equals(u.phone) || name.equals(u.email) || name.equals(u.nickName)) return u;
        return null;
    }

    User addUser(int userType, String phone, String email, String password) {
        User u = new User();
        u.id = 1000 + users.size() + 1;
        u.userType = userType;
        u.phone = phone;
        u.email = email;
        u.password = password;
        u.cmccUid = "u-" + UUID.randomUUID();
        users.add(u);
        return u;
    }

    String newSession(int userId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        sessions.put(sb.toString(), userId);
        return sb.toString();
    }

    // ---- verification codes, keyed by phone ----

    void issueCode(String phone) {
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        codes.put(phone, c);
        System.out.println("SMS code for " + phone + ": " + c.code);
    }

    String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code;
    }

    /** True and the code is used up when it is the unexpired code last sent to the phone. */
    boolean useCode(String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || code == null || !c.code.equals(code.trim()) || System.currentTimeMillis() > c.expires) return false;
        codes.remove(phone);
        return true;
    }

    // ---- family ----

    List<Link> linksOf(int owner) {
        List<Link> r = new ArrayList<>();
        for (Link l : links) if (l.owner == owner) r.add(l);
        return r;
    }

    Link linkTo(int member) {
        for (Link l : links) if (l.member == member) return l;
        return null;
    }

    /** The account owner of the user's family: the owner linking to the user, else the user. */
    int familyOwner(int userId) {
        Link l = linkTo(userId);
        return l == null ? userId : l.owner;
    }

    /** Name shown for a user: nickname, else the name the owner gave, else phone or e-mail. */
    String displayName(User u) {
        if (!u.nickName.isEmpty()) return u.nickName;
        Link l = linkTo(u.id);
        if (l != null && l.familyCall != null && !l.familyCall.isEmpty()) return l.familyCall;
        return u.phone.isEmpty() ? u.email : u.phone;
    }

    // ---- measurements ----

    /** Parses a save3 .ipta file; returns null with reason[0] set when it is malformed. */
    static Measurement parse(byte[] f, String[] reason) {
        if (f.length < 103) return fail(reason, "文件长度不足");
        ByteBuffer b = ByteBuffer.wrap(f); // big-endian
        if (!"1002ZJ".equals(new String(f, 0, 6, StandardCharsets.US_ASCII))) return fail(reason, "文件格式不正确");
        int n1 = b.getInt(91);
        long pos = 95L + 4L * n1;
        if (n1 < 0 || pos + 8 > f.length) return fail(reason, "文件长度不正确");
        int n2 = b.getInt((int) pos);
        if (n2 < 0 || 103L + 4L * n1 + 2L * n2 != f.length) return fail(reason, "文件长度不正确");
        CRC32 crc = new CRC32();
        crc.update(f, 0, f.length - 4);
        if ((int) crc.getValue() != b.getInt(f.length - 4)) return fail(reason, "文件校验失败");
        // The replies use only the analysis values and the two levels; the rest is checked, not kept.
        Measurement m = new Measurement();
        for (int i = 0; i < FIELDS.length; i++) m.values[i] = b.getFloat(38 + 4 * i);
        m.fatigueLevel = f[86] & 0xFF;
        m.bloodLevel = f[87] & 0xFF;
        return m;
    }

    private static Measurement fail(String[] reason, String msg) {
        reason[0] = msg;
        return null;
    }

    Measurement findUpload(int userId, String fileName) {
        for (Measurement m : measurements) if (m.userId == userId && m.fileName.equals(fileName)) return m;
        return null;
    }

    /** The user's measurements with from <= dataTime <= to (null = open), oldest first. */
    List<Measurement> of(int userId, LocalDateTime from, LocalDateTime to) {
        List<Measurement> r = new ArrayList<>();
        for (Measurement m : measurements)
            if (m.userId == userId && (from == null || !m.dataTime.isBefore(from)) && (to == null || !m.dataTime.isAfter(to)))
                r.add(m);
        r.sort((x, y) -> x.dataTime.compareTo(y.dataTime));
        return r;
    }

    /** Counters of the standby screen for the month of the given day. */
    Map<String, Object> statistics(User u, LocalDate month, LocalDate today) {
        LocalDateTime from = month.withDayOfMonth(1).atStartOfDay();
        List<Measurement> all = of(u.id, null, null), inMonth = of(u.id, from, from.plusMonths(1).minusNanos(1));
        int am = 0, ext = 0, totalExt = 0, run = 0, days = 0;
        for (Measurement m : inMonth) {
            if (m.am()) am++;
            if (m.abnormal()) ext++;
        }
        Set<LocalDate> measuredDays = new HashSet<>();
        for (Measurement m : all) {
            if (m.abnormal()) totalExt++;
            run = m.abnormal() ? run + 1 : 0;
            measuredDays.add(m.dataTime.toLocalDate());
        }
        for (LocalDate d = today; measuredDays.contains(d); d = d.minusDays(1)) days++;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("monthUseCount", inMonth.size());
        r.put("countAm", am);
        r.put("countPm", inMonth.size() - am);
        r.put("monthExtCount", ext);
        r.put("totalExtNum", totalExt);
        r.put("continueExtNum", run);
        r.put("continueDay", days);
        r.put("nickName", displayName(u));
        r.put("sex", u.sex);
        return r;
    }

    /** Mean of a field over the measurements, or NaN for none. */
    static double mean(List<Measurement> ms, String field) {
        double s = 0;
        for (Measurement m : ms) s += m.get(field);
        return ms.isEmpty() ? Double.NaN : s / ms.size();
    }

    /** Change of this week's mean against the previous week's, in percent of the previous. */
    static double change(List<Measurement> now, List<Measurement> before, String field) {
        double a = mean(now, field), b = mean(before, field);
        return b == 0 || Double.isNaN(a - b) ? 0 : (a - b) / Math.abs(b) * 100;
    }
}
