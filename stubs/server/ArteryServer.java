// Stand-in for the app maker's back end (not available): the HTTP endpoints the app calls
// (notes/server-api.md), served on 127.0.0.1 with the JDK's com.sun.net.httpserver and state in
// memory (Store). It sends no SMS: each verification code it issues is printed on stdout.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's HTTP calls by reading each request into a Call, dispatching on its exact path
 * to one endpoint method and sending back whatever that method left in the Call. handle reads the
 * body and, when the request is url-encoded or untyped, the form fields of the body and then the
 * query string, so a query field overwrites a body field with the same name. It then maps the
 * JSESSIONID cookie to a user through store.sessions, dropping an unknown id. Routing runs while
 * holding the lock on store, the same lock that setApk, lastCode and answers take, so the lock
 * guards both the in-memory state and the APK fields. A path with no endpoint, which leaves reply
 * null, gets 404 "not found", and an exception gets 500 with its text. An endpoint that needs a
 * signed-in user answers an unknown session with a sessiontimeout object, or with a bodyless 401
 * for the family and device lists.
 */
public class ArteryServer {
    private final Store store = new Store();
    private final HttpServer http;
    private File apk;
    private int apkVersionCode;
    private String apkVersionName, apkLabel;

    /** One request: path, form fields, session and what goes back. */
    private static class Call {
        String path, sid, setCookie;
        Map<String, String> form = new LinkedHashMap<>();
        byte[] body;
        String contentType;
        Store.User user;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] reply;
    }

    public ArteryServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** The APK that the update check offers, and the version it carries; its label is the file's name. */
    public void setApk(File file, int versionCode, String versionName) {
        synchronized (store) {
            apk = file;
            apkVersionCode = versionCode;
            apkVersionName = versionName;
            apkLabel = file.getName().replaceFirst("\\.apk$", "");
        }
    }

    public ArteryServer start() {
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Base URL ending in '/', for the system property artery.server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The last code sent to the phone and not yet used, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.lastCode(phone);
        }
    }

    /** The answers of a questionnaire ("gllb" or "yylb") the user last saved, by topic key, or null. */
    public Map<String, String> answers(String scale, int userId) {
        synchronized (store) {
            return store.answers.get(scale + ":" + userId);
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Call c = new Call();
        try {
            c.path = ex.getRequestURI().getPath();
            c.body = ex.getRequestBody().readAllBytes();
            c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (c.contentType == null || c.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(c.body, StandardCharsets.UTF_8), c.form);
                if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), c.form);
            }
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null)
                for (String kv : cookies.split(";"))
                    if (kv.trim().startsWith("JSESSIONID=")) c.sid = kv.trim().substring("JSESSIONID=".length());
            synchronized (store) {
                Integer uid = c.sid == null ? null : store.sessions.get(c.sid);
                if (uid == null) c.sid = null;
                else c.user = store.user(uid);
                route(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            c.status = 500;
            c.type = "text/plain;charset=UTF-8";
            c.reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        if (c.reply == null) {
            c.status = 404;
            c.type = "text/plain;charset=UTF-8";
            c.reply = "not found".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", c.type);
        if (c.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + c.setCookie + "; Path=/");
        ex.sendResponseHeaders(c.status, c.reply.length == 0 ? -1 : c.reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(c.reply);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** A form field, trimmed; missing or "null" read as "". */
    private static String p(Call c, String name) {
        String v = c.form.get(name);
        return v == null || v.trim().equals("null") ? "" : v.trim();
    }

    /** JSON with every non-ASCII character escaped as \\uXXXX, as the app decodes ISO-8859-1. */
    private static void json(Call c, Object o) {
        String s = o.toString();
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            if (ch < 0x80) sb.append(ch);
            else sb.append(String.format("\\u%04x", (int) ch));
        }
        c.reply = sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static void fail(Call c, String msg) throws JSONException {
        json(c, new JSONObject().put("success", false).put("msg", msg));
    }

    /** Object endpoints: fails with sessiontimeout when the request carries no known session. */
    private static boolean needUser(Call c) throws JSONException {
        if (c.user != null) return true;
        json(c, new JSONObject().put("success", false).put("sessiontimeout", true).put("msg", "登录已过期，请重新登录"));
        return false;
    }

    /** Array endpoints: HTTP 401 with no body when the request carries no known session. */
    private static boolean needUserForArray(Call c) {
        if (c.user != null) return true;
        c.status = 401;
        c.reply = new byte[0];
        return false;
    }

    private static int toInt(String s) {
        try {
            return (int) Math.round(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double finite(double d) {
        return Double.isFinite(d) ? Double.parseDouble(Float.toString((float) d)) : 0;
    }

    private static LocalDateTime time(String s) {
        try {
            if (s.length() >= 19) return LocalDateTime.parse(s.substring(0, 19), Store.TIME);
            if (s.length() >= 10) return LocalDate.parse(s.substring(0, 10)).atStartOfDay();
        } catch (RuntimeException e) {
            // falls through
        }
        return null;
    }

    /** A form field, or old when the field is empty. */
    private static String given(Call c, String name, String old) {
        String v = p(c, name);
        return v.isEmpty() ? old : v;
    }

    /** A password hash exactly as sent. */
    private static String raw(Call c, String name) {
        String v = c.form.get(name);
        return v == null ? "" : v;
    }

    private static boolean validPhone(String s) {
        return s.matches("\\+?\\d{8,15}");
    }

    // ---- endpoints ----

    private void route(Call c) throws Exception {
        switch (c.path) {
            case "/login/do_login.do": login(c); break;
            case "/login/do_checkPhone.do": check(c, "user.phone", "手机号"); break;
            case "/login/do_checkEmail.do": check(c, "user.email", "邮箱"); break;
            case "/login/do_checkAcnt.do": check(c, "user.nickName", "账号"); break;
            case "/login/do_sendPhoneCode.do": sendCode(c, false); break;
            case "/login/do_sendResetPhoneCode.do": sendCode(c, true); break;
            case "/login/do_register.do": register(c); break;
            case "/login/do_resetPwd.do": resetPwd(c); break;
            case "/user/do_getUserInfo.do":
                if (needUser(c)) json(c, ok().put("obj", userJson(c.user)));
                break;
            case "/user/do_fullUserInfo.do": fullUserInfo(c); break;
            case "/user/do_addFamily.do": addFamily(c); break;
            case "/user/do_getFamilys.do": families(c); break;
            case "/user/do_relieveOneFamily.do": familyChange(c, true); break;
            case "/user/do_updFamilyCall.do": familyChange(c, false); break;
            case "/equipment/do_activateEquipment.do": activate(c); break;
            case "/equipment/do_getActivatedEqu.do": activated(c); break;
            case "/upload/detectFileUpload.do": upload(c); break;
            case "/detect/do_getDetectDatas.do": detectDatas(c); break;
            case "/detect/do_getDetectDataStatistics.do": statistics(c); break;
            case "/weekreport/do_getWeekReport.do": weekReport(c); break;
            case "/quest/do_saveGllbUserInfo.do": gllbUserInfo(c); break;
            case "/quest/do_saveUserGllbAnswer.do": answers(c, "gllb"); break;
            case "/quest/do_saveUserYylbAnswer.do": answers(c, "yylb"); break;
            case "/apk/do_getApkInfo_.do":
                if (apk != null && apk.isFile())
                    json(c, new JSONObject().put("versionCode", apkVersionCode).put("versionName", apkVersionName)
                            .put("applicationLable", apkLabel));
                break;
            case "/upload/apkDownload.do":
                if (apk != null && apk.isFile()) {
                    c.type = "application/vnd.android.package-archive";
                    c.reply = Files.readAllBytes(apk.toPath());
                }
                break;
            default:
        }
    }

    private JSONObject userJson(Store.User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("cmcc_uid", u.cmccUid).put("userType", u.userType)
                .put("nickName", u.nickName).put("phone", u.phone).put("email", u.email)
                .put("sex", u.sex.isEmpty() ? (Object) "" : toInt(u.sex)).put("height", toInt(u.height)).put("weight", toInt(u.weight))
                .put("birthdayStr", u.birthdayStr).put("desease", u.desease).put("deseaseStr", u.desease)
                .put("exercise", u.exercise).put("exerciseStr", u.exercise).put("registerSource", u.registerSource);
    }

    private void login(Call c) throws JSONException {
        Store.User u = store.find(p(c, "loginName"));
        if (u == null) fail(c, "用户不存在");
        else if (!u.password.equals(raw(c, "password"))) fail(c, "密码错误");
        else {
            c.setCookie = store.newSession(u.id);
            json(c, ok().put("obj", userJson(u)));
        }
    }

    private void check(Call c, String field, String what) throws JSONException {
        String v = p(c, field);
        if (v.isEmpty()) fail(c, what + "不能为空");
        else {
            boolean exists = store.find(v) != null;
            json(c, ok().put("flag", exists).put("msg", exists ? "该" + what + "已注册" : "该" + what + "可以使用"));
        }
    }

    private void sendCode(Call c, boolean reset) throws JSONException {
        String phone = p(c, "user.phone");
        if (!validPhone(phone)) fail(c, "手机号码格式不正确");
        else if (reset && store.find(phone) == null) fail(c, "该手机号未注册");
        else {
            store.issueCode(phone);
            if (c.sid == null) c.setCookie = store.newSession(0);
            json(c, ok());
        }
    }

    private void register(Call c) throws JSONException {
        String phone = p(c, "user.phone"), email = p(c, "user.email"), password = raw(c, "user.password");
        boolean byEmail = "email".equals(p(c, "registType")) || phone.isEmpty() && !email.isEmpty();
        String name = byEmail ? email : phone;
        if (password.isEmpty()) fail(c, "密码不能为空");
        else if (byEmail && !email.contains("@")) fail(c, "邮箱格式不正确");
        else if (!byEmail && !validPhone(phone)) fail(c, "手机号码格式不正确");
        else if (store.find(name) != null) fail(c, byEmail ? "该邮箱已注册" : "该手机号已注册");
        else if (!byEmail && !store.useCode(phone, p(c, "phoneCode"))) fail(c, "验证码错误或已过期");
        else {
            Store.User u = store.addUser(1, byEmail ? "" : phone, byEmail ? email : "", password);
            u.registerSource = p(c, "user.registerSource");
            if (c.sid != null) store.sessions.remove(c.sid);
            c.setCookie = store.newSession(u.id);
            json(c, ok().put("obj", userJson(u)));
        }
    }

    private void resetPwd(Call c) throws JSONException {
        String phone = p(c, "user.phone"), password = raw(c, "user.password");
        Store.User u = store.find(phone);
        if (u == null || !phone.equals(u.phone)) fail(c, "该手机号未注册");
        else if (password.isEmpty()) fail(c, "密码不能为空");
        else if (!store.useCode(phone, p(c, "phoneCode"))) fail(c, "验证码错误或已过期");
        else {
            u.password = password;
            json(c, ok().put("msg", "密码修改成功"));
        }
    }

    private void fullUserInfo(Call c) throws JSONException {
        if (!needUser(c)) return;
        Store.User u = c.user;
        String phone = p(c, "user.phone"), email = p(c, "user.email");
        Store.User byPhone = store.find(phone), byEmail = store.find(email);
        if (!String.valueOf(u.id).equals(p(c, "user.id"))) fail(c, "用户信息不一致，请重新登录");
        else if (byPhone != null && byPhone != u) fail(c, "该手机号已被其他账号使用");
        else if (byEmail != null && byEmail != u) fail(c, "该邮箱已被其他账号使用");
        else {
            u.phone = given(c, "user.phone", u.phone);
            u.email = given(c, "user.email", u.email);
            u.nickName = given(c, "user.nickName", u.nickName);
            String sex = p(c, "user.sex");
            if (sex.matches("[012]")) u.sex = sex;
            u.height = given(c, "user.height", u.height);
            u.weight = given(c, "user.weight", u.weight);
            u.birthdayStr = given(c, "user.birthdayStr", u.birthdayStr);
            u.desease = p(c, "user.desease"); // empty: no disease history
            u.exercise = given(c, "user.exercise", u.exercise);
            json(c, ok());
        }
    }

    private void addFamily(Call c) throws JSONException {
        if (!needUser(c)) return;
        String phone = p(c, "family.phone"), password = raw(c, "family.password");
        if (c.user.userType != 1) fail(c, "只有主账号可以添加家庭成员");
        else if (!validPhone(phone)) fail(c, "手机号码格式不正确");
        else if (store.find(phone) != null) fail(c, "该手机号已注册");
        else if (password.isEmpty()) fail(c, "密码不能为空");
        else if (store.linksOf(c.user.id).size() >= Store.MAX_FAMILY) fail(c, "家庭成员最多" + Store.MAX_FAMILY + "人");
        else if (!store.useCode(phone, p(c, "phoneCode"))) fail(c, "验证码错误或已过期");
        else {
            Store.User m = store.addUser(2, phone, "", password);
            m.registerSource = "family";
            Store.Link l = new Store.Link();
            l.owner = c.user.id;
            l.member = m.id;
            l.familyCall = p(c, "family.familyCall");
            store.links.add(l);
            json(c, ok().put("obj", new JSONObject().put("id", m.id)));
        }
    }

    private void families(Call c) throws JSONException {
        if (!needUserForArray(c)) return;
        JSONArray a = new JSONArray();
        for (Store.Link l : store.linksOf(c.user.id)) {
            Store.User m = store.user(l.member);
            a.put(new JSONObject().put("id", String.valueOf(m.id)).put("nickName", l.familyCall)
                    .put("phone", m.phone).put("password", m.password));
        }
        json(c, a);
    }

    private void familyChange(Call c, boolean relieve) throws JSONException {
        if (!needUser(c)) return;
        Store.Link link = null;
        for (Store.Link l : store.linksOf(c.user.id)) if (String.valueOf(l.member).equals(p(c, "family.id"))) link = l;
        if (link == null) fail(c, "该成员不是您的家庭成员");
        else if (relieve) {
            store.links.remove(link);
            json(c, ok());
        } else if (p(c, "family.familyCall").isEmpty()) fail(c, "称呼不能为空");
        else {
            link.familyCall = p(c, "family.familyCall");
            json(c, ok());
        }
    }

    private void activate(Call c) throws JSONException {
        if (!needUser(c)) return;
        String code = p(c, "equipment.code");
        List<Integer> holders = store.devices.getOrDefault(code, new ArrayList<>());
        boolean other = false;
        for (int h : holders) other |= store.familyOwner(h) != store.familyOwner(c.user.id);
        if (code.isEmpty()) fail(c, "设备序列号不能为空");
        else if (other) fail(c, "该设备已被其他账号激活");
        else {
            if (!holders.contains(c.user.id)) holders.add(c.user.id);
            store.devices.put(code, holders);
            json(c, ok().put("msg", "设备激活成功"));
        }
    }

    private void activated(Call c) throws JSONException {
        if (!needUserForArray(c)) return;
        JSONArray a = new JSONArray();
        for (Map.Entry<String, List<Integer>> e : store.devices.entrySet())
            if (e.getValue().contains(c.user.id)) a.put(new JSONObject().put("code", e.getKey()).put("device.id", e.getKey()));
        json(c, a);
    }

    private void upload(Call c) throws JSONException {
        if (!needUser(c)) return;
        String[] part = filePart(c);
        if (part == null) {
            fail(c, "没有收到文件");
            return;
        }
        String name = part[0].substring(Math.max(part[0].lastIndexOf('/'), part[0].lastIndexOf('\\')) + 1);
        LocalDateTime when = null;
        try {
            when = LocalDateTime.parse(name.substring(0, 14), DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        } catch (RuntimeException e) {
            // stays null
        }
        String[] reason = new String[1];
        Store.Measurement m = Store.parse(part[1].getBytes(StandardCharsets.ISO_8859_1), reason);
        if (when == null) fail(c, "文件名中没有测量时间");
        else if (store.findUpload(c.user.id, name) != null) json(c, ok().put("msg", "该文件已上传"));
        else if (m == null) fail(c, reason[0]);
        else {
            m.userId = c.user.id;
            m.fileName = name;
            m.dataTime = when;
            store.measurements.add(m);
            json(c, ok().put("msg", "上传成功"));
        }
    }

    /** The "file" part of a multipart body: {filename, content as ISO-8859-1 text}, or null. */
    private static String[] filePart(Call c) {
        if (c.contentType == null || !c.contentType.startsWith("multipart/form-data")) return null;
        int bi = c.contentType.indexOf("boundary=");
        if (bi < 0) return null;
        String boundary = c.contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        String body = new String(c.body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        for (int start = body.indexOf(delim); start >= 0; ) {
            int next = body.indexOf("\r\n" + delim, start + delim.length());
            if (next < 0) break;
            String part = body.substring(start + delim.length(), next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                int fn = head.indexOf("filename=\"");
                if (head.matches("(?s).*name=\"file\".*") && fn >= 0)
                    return new String[] {
                        new String(head.substring(fn + 10, head.indexOf('"', fn + 10)).getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8),
                        part.substring(headEnd + 4)};
            }
            start = next + 2;
        }
        return null;
    }

    private void detectDatas(Call c) throws JSONException {
        if (!needUser(c)) return;
        LocalDateTime from = time(p(c, "startTime")), to = time(p(c, "endTime"));
        if (from == null || to == null) {
            fail(c, "查询时间格式不正确");
            return;
        }
        List<Store.Measurement> ms = store.of(c.user.id, from, to);
        TreeMap<String, Store.Measurement> am = new TreeMap<>(), pm = new TreeMap<>(); // day -> latest
        for (Store.Measurement m : ms) (m.am() ? am : pm).put(m.dataTime.toLocalDate().toString(), m);
        JSONObject r = new JSONObject();
        series(r, am, "datasAmFatigueLevel", "datasAmBloodLevel", "amxDates");
        series(r, pm, "datasPmFatigueLevel", "datasPmBloodLevel", "pmxDates");
        if (!ms.isEmpty()) {
            Store.Measurement last = ms.get(ms.size() - 1);
            r.put("sex", "2".equals(c.user.sex) ? "female" : "male").put("dataTime", last.dataTime.format(Store.TIME))
                    .put("hr", (int) Math.round(finite(last.get("hr"))));
            for (String f : new String[] {"si", "ri", "sdnn", "tp", "lf", "hf", "lfhf"}) r.put(f, finite(last.get(f)));
        }
        json(c, r);
    }

    private static void series(JSONObject r, TreeMap<String, Store.Measurement> days, String fatigue, String blood,
            String dates) throws JSONException {
        JSONArray f = new JSONArray(), b = new JSONArray(), d = new JSONArray();
        for (Store.Measurement m : days.values()) {
            f.put(m.fatigueLevel);
            b.put(m.bloodLevel);
            d.put(m.dataTime.format(Store.TIME));
        }
        r.put(fatigue, f).put(blood, b).put(dates, d);
    }

    private void statistics(Call c) throws JSONException {
        if (!needUser(c)) return;
        LocalDateTime month = time(p(c, "monthDate"));
        LocalDate today = LocalDate.now();
        json(c, new JSONObject(store.statistics(c.user, month == null ? today : month.toLocalDate(), today)));
    }

    private void weekReport(Call c) throws JSONException {
        if (!needUser(c)) return;
        LocalDateTime t = time(p(c, "monthDate"));
        LocalDate d = t == null ? LocalDate.now() : t.toLocalDate();
        List<Store.Measurement> now = store.of(c.user.id, d.minusDays(6).atStartOfDay(), d.plusDays(1).atStartOfDay().minusNanos(1));
        List<Store.Measurement> before = store.of(c.user.id, d.minusDays(13).atStartOfDay(), d.minusDays(6).atStartOfDay().minusNanos(1));
        boolean both = !now.isEmpty() && !before.isEmpty();
        JSONObject r = new JSONObject().put("err", both ? 0 : 1).put("nickName", store.displayName(c.user))
                .put("startTime", d.minusDays(6).toString()).put("endTime", d.toString());
        if (both)
            r.put("subSi", finite(Store.change(now, before, "si"))).put("subRi", finite(Store.change(now, before, "ri")))
                    .put("subSdnn", finite(Store.change(now, before, "sdnn")))
                    .put("subBalance", finite(Store.change(now, before, "lfhf")));
        else r.put("msg", now.isEmpty() ? "本周没有检测数据" : "上周没有检测数据");
        json(c, r);
    }

    private void gllbUserInfo(Call c) throws JSONException {
        if (!needUser(c)) return;
        if (!String.valueOf(c.user.id).equals(p(c, "gllbUserInfo.id"))) {
            fail(c, "用户信息不一致，请重新登录");
            return;
        }
        Map<String, String> rec = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : c.form.entrySet())
            if (e.getKey().startsWith("gllbUserInfo.") && !e.getKey().equals("gllbUserInfo.id"))
                rec.put(e.getKey().substring(13), e.getValue().trim());
        store.gllbUserInfo.put(c.user.id, rec);
        json(c, ok());
    }

    private void answers(Call c, String scale) throws JSONException {
        if (!needUser(c)) return;
        Map<String, String> set = new LinkedHashMap<>();
        for (int i = 0; c.form.containsKey("answers[" + i + "].topic.topicKey"); i++)
            set.put(p(c, "answers[" + i + "].topic.topicKey"), p(c, "answers[" + i + "].answer"));
        if (set.isEmpty()) fail(c, "没有收到答案");
        else {
            store.answers.put(scale + ":" + c.user.id, set);
            json(c, ok());
        }
    }
}
