// Stand-in of the SDK's sign-in backend (a game platform's server, not rebuilt) for the tests, the example and
// manual runs. The SDK reaches it as an HTTP proxy (JVM http.proxyHost/http.proxyPort), so requests carry absolute
// URLs; it routes by path only and serves floor.example and test.floor.example alike. State lives in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;

import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    static class Account {
        long uid, number;
        String account, password, nickname, phone, email;
        int vipLevel;
        boolean realName;
        transient int failures, seenMsgs;
    }

    static class Notice {
        long id, createTime, updateTime;
        int type;
        String title, content;
    }

    static class Data {
        List<Account> accounts = new ArrayList<Account>();
        List<Notice> notices = new ArrayList<Notice>();
        List<Notice> sysmsgs = new ArrayList<Notice>();
    }

    private static final List<String> TOKEN_PATHS = Arrays.asList("/account/login/token/ANDROID/2.0",
            "/account/password/change/ANDROID/2.0", "/account/realname/ANDROID/2.0", "/account/bind/ANDROID/2.0",
            "/sysmsg/list/ANDROID/2.0");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Data data;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> printed = new HashMap<String, String>();
    private final Random random = new Random();
    private long maxNumber;
    private long maxUid;
    private int registrations;
    private int captchaSerial;
    private HttpServer server;

    private BackendServer() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json");
        try (Reader r = new InputStreamReader(Objects.requireNonNull(in, "no /backend-data.json"), "UTF-8")) {
            data = GSON.fromJson(r, Data.class);
        }
        for (Account a : data.accounts) {
            maxNumber = Math.max(maxNumber, a.number);
            maxUid = Math.max(maxUid, a.uid);
        }
        for (Account a : data.accounts) {
            a.number = a.number > 0 ? a.number : ++maxNumber;
            a.uid = a.uid > 0 ? a.uid : ++maxUid;
            a.password = md5(a.password);
            accounts.put(a.account, a);
        }
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer();
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            b.server.createContext("/", b);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last printed for a captcha key, or null. */
    public synchronized String lastCaptcha(String key) {
        return printed.get("captcha " + key);
    }

    /** The SMS code last printed for a phone, or null. */
    public synchronized String lastSms(String phone) {
        return printed.get("sms " + phone);
    }

    public static void main(String[] args) {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in listening on 127.0.0.1:" + b.getPort());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        Map<String, String> p = parse(uri.getRawQuery());
        p.putAll(parse(new String(readAll(ex.getRequestBody()), "UTF-8")));
        if ("/patcha/image".equals(path)) {
            String code = captchas.get(p.get("key"));
            send(ex, code == null ? 404 : 200, "image/png", code == null ? null : png(code));
            return;
        }
        String host = uri.getRawAuthority() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
        Map<String, Object> r = route(path, p, host);
        byte[] body = r == null ? null : GSON.toJson(r).getBytes("UTF-8");
        send(ex, r == null ? 404 : 200, "application/json; charset=UTF-8", body);
    }

    private Map<String, Object> route(String path, Map<String, String> p, String host) throws IOException {
        Account me = tokens.get(p.get("token"));
        if (me == null && TOKEN_PATHS.contains(path)) {
            return fail(7, "登录已过期，请重新登录");
        }
        switch (path) {
            case "/account/login/ANDROID/2.0":
                return login(p);
            case "/account/login/token/ANDROID/2.0":
                return loginReply(me, p.get("token"), "登录成功");
            case "/account/patcha/ANDROID/2.0":
                return patcha(p, host);
            case "/account/reg/ANDROID/2.0":
                return register(p);
            case "/account/password/change/ANDROID/2.0":
                return changePwd(me, p);
            case "/account/realname/ANDROID/2.0":
                return realName(me, p);
            case "/account/sms/ANDROID/2.0":
                return sms(p);
            case "/account/bind/ANDROID/2.0":
                return bind(me, p);
            case "/account/find/ANDROID/2.0":
                return find(p);
            case "/account/password/reset/ANDROID/2.0":
                return resetPwd(p);
            case "/notice/list/ANDROID/2.0":
                return page(data.notices, p);
            case "/sysmsg/list/ANDROID/2.0":
                me.seenMsgs = data.sysmsgs.size();
                return page(data.sysmsgs, p);
            case "/user/info/ANDROID/2.0":
                return userInfo(p);
            default:
                return null;
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        String name = p.get("account");
        String pwd = p.get("password");
        if (empty(name) || empty(pwd)) {
            return fail(2, "参数错误");
        }
        Account a = accounts.get(name);
        if (a == null) {
            return fail(1, "账号不存在");
        }
        if (a.failures >= 2) {
            Map<String, Object> refused = checkCaptcha("login:" + name, p.get("patcha"));
            if (refused != null) {
                return refused;
            }
        }
        if (!a.password.equals(pwd.toLowerCase())) {
            a.failures++;
            return fail(1, "密码错误");
        }
        a.failures = 0;
        return loginReply(a, newToken(a), "登录成功");
    }

    private Map<String, Object> patcha(Map<String, String> p, String host) throws UnsupportedEncodingException {
        String key = p.get("key");
        if (empty(key)) {
            return fail(2, "参数错误");
        }
        String code = digits(4);
        captchas.put(key, code);
        print("captcha " + key, code);
        Map<String, Object> r = ok("ok");
        String query = "?key=" + URLEncoder.encode(key, "UTF-8") + "&t=" + (++captchaSerial);
        r.put("url", "http://" + host + "/patcha/image" + query);
        return r;
    }

    private Map<String, Object> register(Map<String, String> p) {
        String pwd = p.get("password");
        String device = p.get("device");
        if (empty(pwd) || empty(device)) {
            return fail(2, "参数错误");
        }
        if (registrations >= 2) {
            Map<String, Object> refused = checkCaptcha("reg:" + device, p.get("patcha"));
            if (refused != null) {
                return refused;
            }
        }
        registrations++;
        Account a = new Account();
        a.number = ++maxNumber;
        a.uid = ++maxUid;
        a.account = "hlx" + a.number;
        a.password = pwd.toLowerCase();
        accounts.put(a.account, a);
        return loginReply(a, newToken(a), "注册成功");
    }

    private Map<String, Object> changePwd(Account a, Map<String, String> p) {
        if (empty(p.get("old")) || empty(p.get("new"))) {
            return fail(2, "参数错误");
        }
        if (!a.password.equals(p.get("old").toLowerCase())) {
            return fail(1, "原密码错误");
        }
        a.password = p.get("new").toLowerCase();
        return ok("密码修改成功");
    }

    private Map<String, Object> realName(Account a, Map<String, String> p) {
        if (empty(p.get("name")) || empty(p.get("id_number"))) {
            return fail(2, "参数错误");
        }
        if (a.realName) {
            return fail(1, "实名信息只能提交一次");
        }
        a.realName = true;
        return ok("实名验证成功");
    }

    private Map<String, Object> sms(Map<String, String> p) {
        String phone = p.get("phone");
        if ("find".equals(p.get("type"))) {
            Account a = accounts.get(p.get("account"));
            if (noPhone(a) != null) {
                return noPhone(a);
            }
            phone = a.phone;
        } else if (!"bind".equals(p.get("type")) || empty(phone)) {
            return fail(2, "参数错误");
        }
        String code = digits(6);
        smsCodes.put(phone, code);
        print("sms " + phone, code);
        return ok("验证码已发送");
    }

    private Map<String, Object> bind(Account a, Map<String, String> p) {
        String phone = p.get("phone");
        if (empty(phone) || empty(p.get("code"))) {
            return fail(2, "参数错误");
        }
        for (Account other : accounts.values()) {
            if (other != a && phone.equals(other.phone)) {
                return fail(1, "该手机已被绑定");
            }
        }
        if (!p.get("code").equals(smsCodes.get(phone))) {
            return fail(1, "验证码错误");
        }
        smsCodes.remove(phone);
        a.phone = phone;
        return ok("绑定成功");
    }

    private Map<String, Object> find(Map<String, String> p) {
        Account a = accounts.get(p.get("account"));
        if (noPhone(a) != null) {
            return noPhone(a);
        }
        Map<String, Object> r = ok("ok");
        r.put("phone", a.phone.substring(0, 3) + "****" + a.phone.substring(a.phone.length() - 4));
        return r;
    }

    private Map<String, Object> resetPwd(Map<String, String> p) {
        Account a = accounts.get(p.get("account"));
        if (noPhone(a) != null) {
            return noPhone(a);
        }
        if (empty(p.get("code")) || empty(p.get("password"))) {
            return fail(2, "参数错误");
        }
        if (!p.get("code").equals(smsCodes.get(a.phone))) {
            return fail(1, "验证码错误");
        }
        smsCodes.remove(a.phone);
        a.password = p.get("password").toLowerCase();
        a.failures = 0;
        return ok("密码重置成功");
    }

    private Map<String, Object> page(List<Notice> items, Map<String, String> p) {
        int start;
        int count;
        try {
            start = Math.max(0, Integer.parseInt(p.containsKey("start") ? p.get("start") : "0"));
            count = Math.max(0, Integer.parseInt(p.containsKey("count") ? p.get("count") : "20"));
        } catch (NumberFormatException e) {
            return fail(2, "参数错误");
        }
        int from = Math.min(start, items.size());
        int to = Math.min(from + count, items.size());
        Map<String, Object> r = ok("ok");
        r.put("start", to);
        r.put("more", items.size() - to);
        r.put("list", items.subList(from, to));
        return r;
    }

    private Map<String, Object> userInfo(Map<String, String> p) {
        for (Account a : accounts.values()) {
            if (String.valueOf(a.uid).equals(p.get("user_id"))) {
                Map<String, Object> r = ok("ok");
                r.put("uid", a.uid);
                r.put("account", a.account);
                r.put("nickname", a.nickname != null ? a.nickname : a.account);
                r.put("vipLevel", a.vipLevel);
                return r;
            }
        }
        return null;
    }

    /** Why a password can't be recovered by SMS for a, or null. */
    private static Map<String, Object> noPhone(Account a) {
        if (a == null) {
            return fail(1, "账号不存在");
        }
        return empty(a.phone) ? fail(1, "该账号未绑定手机") : null;
    }

    /** Null when the captcha for key matches; a captcha is used once, right or wrong. */
    private Map<String, Object> checkCaptcha(String key, String given) {
        if (empty(given)) {
            return fail(5, "请输入验证码");
        }
        String code = captchas.remove(key);
        return given.equals(code) ? null : fail(6, "验证码错误");
    }

    private Map<String, Object> loginReply(Account a, String token, String msg) {
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("uid", a.uid);
        user.put("account", a.account);
        user.put("vipLevel", a.vipLevel);
        user.put("phone", a.phone);
        user.put("email", a.email);
        user.put("number", a.number);
        Map<String, Object> r = ok(msg);
        r.put("token", token);
        r.put("user", user);
        r.put("tipBind", empty(a.phone));
        r.put("tipIdentity", !a.realName);
        r.put("newSysMsg", data.sysmsgs.size() - a.seenMsgs);
        return r;
    }

    private String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    private String digits(int n) {
        return String.format("%0" + n + "d", random.nextInt((int) Math.pow(10, n)));
    }

    private void print(String what, String code) {
        printed.put(what, code);
        System.out.println(what + ": " + code);
    }

    private static Map<String, Object> ok(String msg) {
        return reply(1, 0, msg);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return reply(0, code, msg);
    }

    private static Map<String, Object> reply(int status, int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("status", status);
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static byte[] png(String code) throws IOException {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2E8));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x203060));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        g.drawString(code, 50 - g.getFontMetrics().stringWidth(code) / 2, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<String, String>();
        if (form == null) {
            return m;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
