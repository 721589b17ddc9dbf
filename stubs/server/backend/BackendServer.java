// Stand-in for the SDK's backend: one JDK HTTP server on the address the shipped settings name, state in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the SDK's HTTP calls: handle records each request in calls, merges query and body
 * parameters and lets route pick a handler by path, with protocol pages and config files read from
 * disk. A handler returns a map sent as JSON, a string sent as is, or null for 404. Most handlers
 * first check a cookie or sign built with md5 and G1; accounts, orders and code use are kept in
 * memory and never written back.
 */
public class BackendServer {
    /** The client's G_1 (native G1 of the stand-in library). */
    static final String G1 = "";
    static final String ASSETS = "src/main/assets/", DATA = "stubs/server/backend/data/";
    private static BackendServer instance;

    public record Call(String path, Map<String, String> params) {}

    public static class Account {
        public String username, userpwd, sid, token = "", birth;
        public boolean guest, banned;
        public final Set<String> games = ConcurrentHashMap.newKeySet();
        /** channelType -> cid of the bound third-party account */
        public final Map<String, String> binds = new TreeMap<>();

        public String bind() { return String.join(",", binds.keySet()); }
    }

    public static class Order {
        public String pritatixNo, game, channelNo, gameOrderNo, sid, productId, amount, currency, purchase;
        public boolean paid;
    }

    public final Properties settings = new Properties();
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** mails sent, "activate:<user>" or "findPwd:<user>" */
    public final List<String> mails = Collections.synchronizedList(new ArrayList<>());
    /** analytics and ad reports kept, "<path> <body>" */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /** activation code -> sid that used it ("" while unused) */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final String configUrl, configPath;
    private final Gson gson = new Gson();
    /**
     * Shared counter for sids and order numbers, so each new account or order takes the next value
     * above 100000; handle is synchronized, which keeps the ++ from racing.
     */
    private int next = 100000;

    public static synchronized BackendServer start() {
        if (instance == null) {
            // a server of another class loader (an earlier Robolectric sandbox) gives up the port
            if (System.getProperties().get("backend.server") instanceof HttpServer old) old.stop(0);
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    private BackendServer() throws IOException {
        for (String f : new String[]{"pritatix", "sdkConfig", "version"}) {
            try (InputStreamReader r = new InputStreamReader(new FileInputStream(ASSETS + f + ".properties"), StandardCharsets.UTF_8)) {
                settings.load(r);
            }
        }
        configUrl = settings.getProperty("sdkConfigUrl");
        URI uri = URI.create(configUrl);
        configPath = uri.getPath();
        for (String c : Files.readAllLines(Paths.get(DATA + "codes.txt"))) {
            if (!c.isBlank() && !c.startsWith("#")) codes.put(c.trim(), "");
        }
        // Binds to the host and port of sdkConfigUrl, so the client reaches this server at the
        // address its shipped settings name.
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        System.getProperties().put("backend.server", server);
        // started from a daemon thread so that its dispatcher thread is a daemon too
        Thread t = new Thread(server::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        p.putAll(params(body));
        calls.add(new Call(path, p));
        Object out = route(path, p, body, ex.getRemoteAddress().getAddress().getHostAddress());
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] b = (out instanceof String ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", path.startsWith("/protocol/") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    private Object route(String path, Map<String, String> p, String body, String ip) throws IOException {
        switch (path) {
            case "/login/guestLogin.do": return guestLogin(p);
            case "/login/sdkLogin.do": return sdkLogin(p);
            case "/login/sdkCheckLogin.do": return checkLogin(p);
            case "/login/emailRegister.do": return emailRegister(p);
            case "/login/resendActivateEmail.do": return mail(p, "activate");
            case "/login/sendFindPwdEmail.do": return mail(p, "findPwd");
            case "/login/bindAccount.do": return bindAccount(p);
            case "/login/checkChannelBindStatus.do": return checkBind(p);
            case "/login/upgradeAccount.do": return upgradeAccount(p);
            case "/login/activateGame.do": return activateGame(p);
            case "/login/addBirth.do": return addBirth(p);
            case "/login/phoneLoginVerify/googleplayVerifySession.do": return verify(p, "1");
            case "/login/phoneLoginVerify/facebookVerifySession.do": return verify(p, "2");
            case "/login/phoneLoginVerify/twitterVerifySession.do": return verify(p, "4");
            case "/terrace/game_service/activateGame.do": return activateCode(p);
            case "/pay/createPritatixOrder.do": return createOrder(p);
            case "/pay/googleplayNotify.do", "/": return googleNotify(p);
            case "/pay/getPayOrderStatus.do": return orderStatus(p);
            case "/translate/text": return translate(p);
            case "/api/ipRegion/analysisIp": return ipRegion(p, ip);
            case "/ad/report": return adReport(p, body);
        }
        if (path.startsWith("/shushu/")) return shushu(p, path, body);
        if (path.startsWith("/protocol/")) {
            String name = path.substring(10), lang = p.getOrDefault("lang", "en");
            // Only word characters and '-' pass, so no '/' or '.' reaches the file path; a missing
            // language file falls back to the en one.
            if (!(name + lang).matches("[\\w-]+")) return null;
            File f = new File(ASSETS + "html/localProtocols/" + lang + "/" + name + ".html");
            if (!f.exists()) f = new File(ASSETS + "html/localProtocols/en/" + name + ".html");
            return f.exists() ? read(f.getPath()) : null;
        }
        if (!path.startsWith(configPath + "/")) return null;
        // Under configPath, language/languageConfig.json lists the languages,
        // language/<code>/<code>_text.json serves a text file, <game> alone returns sdkconfig.json
        // with token md5(config + G1), and a four-part path ending in
        // sdkgraphic/whiteListConfig.json returns the white list.
        String[] seg = path.substring(configPath.length() + 1).split("/");
        if (seg.length == 2 && "language".equals(seg[0]) && "languageConfig.json".equals(seg[1])) {
            Map<String, Object> list = new LinkedHashMap<>();
            languages().forEach((code, l) -> list.put(code, m("version", l[0], "name", l[1],
                    "url", configUrl + "/language/" + code + "/" + code + "_text.json")));
            return list;
        }
        if (seg.length == 3 && "language".equals(seg[0]) && languages().containsKey(seg[1]) && seg[2].equals(seg[1] + "_text.json"))
            return read(languages().get(seg[1])[2]);
        if (!settings.getProperty("game").equals(seg[0])) return null;
        if (seg.length == 2) {
            String config = read(DATA + "sdkconfig.json").trim();
            return m("token", md5(config + G1), "SdkConfig", config);
        }
        if (seg.length == 4 && path.endsWith("/sdkgraphic/whiteListConfig.json")) return read(DATA + "whiteListConfig.json");
        return null;
    }

    // ---- accounts

    private Object guestLogin(Map<String, String> p) {
        Account a;
        boolean created = false;
        // With a username, a guest signs in again with the password it was given; without one, the
        // guest bound to channelType/cid is reused, or a new guest with a random 8-character
        // password is made and bound.
        if (has(p, "username")) {
            if (!cookie(p.get("key"), p.get("username") + "|" + p.get("userpwd") + "|" + p.get("game"))) return r("70003", "key error");
            a = accounts.get(p.get("username"));
            if (a == null || !a.guest || !a.userpwd.equals(p.get("userpwd"))) return r("10002", "wrong username or password");
        } else {
            a = has(p, "cid") ? bound(p.get("channelType"), p.get("cid")) : null;
            if (a == null) {
                created = true;
                a = account(null, UUID.randomUUID().toString().substring(0, 8), true);
                if (has(p, "cid")) a.binds.put(p.get("channelType"), p.get("cid"));
            }
        }
        a.games.add(p.get("game"));
        return login(a, p, created);
    }

    private Object sdkLogin(Map<String, String> p) {
        String u = p.get("username"), pwd = p.get("userpwd");
        if (!cookie(p.get("key"), u + "|" + pwd + "|" + p.get("game"))) return r("70003", "key error");
        Account a = accounts.get(String.valueOf(u));
        if (a == null || a.guest || !a.userpwd.equals(pwd)) return r("10002", "wrong username or password");
        if (!a.games.contains(p.get("game"))) return r("10018", "account not activated for this game");
        return login(a, p, false);
    }

    private Object checkLogin(Map<String, String> p) {
        if (!cookie(p.get("key"), p.get("sid"))) return r("70003", "key error");
        Account a = bySid(p.get("sid"));
        if (a == null || a.token.isEmpty() || !a.token.equals(p.get("token"))) return r("10001", "login expired");
        return login(a, p, false);
    }

    private Object verify(Map<String, String> p, String channelType) {
        if (!has(p, "token") || ("4".equals(channelType) && !has(p, "secret"))) return r("70001", "token missing");
        Account a = bound(channelType, subject(p.get("token")));
        if (a == null) return r("10012", "no account is bound to this channel user");
        a.games.add(p.get("game"));
        return login(a, p, false);
    }

    /** A new session; the reply's message carries the account as the client reads it. */
    private Map<String, String> login(Account a, Map<String, String> p, boolean created) {
        if (a.banned) return r("10003", "account banned");
        // A fresh token each login, so a checkLogin with the previous token fails with 10001.
        a.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> msg = m("sid", a.sid, "userId", a.sid, "username", a.username, "token", a.token, "cookie", a.token,
                "timestamp", String.valueOf(System.currentTimeMillis()), "bind", a.bind(), "cmtBirth", a.birth == null ? "0" : "1",
                "abTest", "0", "priority", a.guest ? "0" : "1", "isRegister", created ? "1" : "0", "warnEndDate", "",
                "channelNo", p.get("channelNo"), "showProtocol", "0", "auth", "1", "age", "");
        if (a.guest) msg.put("userpwd", a.userpwd);
        return r("0".equals(p.get("area")) ? "70024" : "1", gson.toJson(msg));
    }

    private Object emailRegister(Map<String, String> p) {
        String u = p.get("username");
        if (!cookie(p.get("cookie"), u + "|" + p.get("userpwd"))) return r("70003", "cookie error");
        if (!has(p, "username") || !has(p, "userpwd")) return r("70001", "username or password missing");
        if (accounts.containsKey(u)) return r("10004", "account already exists");
        account(u, p.get("userpwd"), false);
        mails.add("activate:" + u);
        return r("1", "success");
    }

    private Object mail(Map<String, String> p, String kind) {
        String u = p.get("username");
        if (!cookie(p.get("cookie"), u)) return r("70003", "cookie error");
        Account a = accounts.get(String.valueOf(u));
        if (a == null || a.guest) return r("10002", "no such account");
        mails.add(kind + ":" + u);
        return r("1", "success");
    }

    private Object bindAccount(Map<String, String> p) {
        String ct = p.get("channelType"), cid = p.get("cid");
        if (!cookie(p.get("cookie"), p.get("username"), cid)) return r("70003", "cookie error");
        Account a = accounts.get(String.valueOf(p.get("username"))), other = bound(ct, cid);
        if (a == null) return r("10002", "no such account");
        // A channel user can be bound to one account only, and an account holds one cid per
        // channel type; binding the same pair again reports success.
        if (other == a) return r("1", "success");
        if (other != null || a.binds.containsKey(ct)) return r("10004", "already bound");
        a.binds.put(ct, cid);
        return r("1", "success");
    }

    private Object checkBind(Map<String, String> p) {
        if (!cookie(p.get("cookie"), p.get("cid"))) return r("70003", "cookie error");
        return r("1", gson.toJson(m("bindStatus", bound(p.get("channelType"), p.get("cid")) != null ? "1" : "0")));
    }

    /** The guest (sid) becomes the email account: it keeps its sid, binds and games and takes the email's name and password. */
    private Object upgradeAccount(Map<String, String> p) {
        String u = p.get("username");
        if (!cookie(p.get("cookie"), u + "|" + p.get("sid") + "|" + p.get("game"))) return r("70003", "cookie error");
        Account e = accounts.get(String.valueOf(u)), g = bySid(p.get("sid"));
        if (e == null || e.guest || !e.userpwd.equals(p.get("userpwd"))) return r("10002", "wrong username or password");
        if (g == null || !g.guest) return r("20008", "guest not found");
        accounts.remove(g.username);
        g.username = u;
        g.userpwd = e.userpwd;
        g.guest = false;
        g.games.addAll(e.games);
        g.games.add(p.get("game"));
        // The email account's binds fill only channel types the guest lacks; the old email Account
        // is then replaced in the map under its name.
        e.binds.forEach(g.binds::putIfAbsent);
        accounts.put(u, g);
        return login(g, p, false);
    }

    private Object activateGame(Map<String, String> p) {
        if (!cookie(p.get("cookie"), p.get("username") + "|" + p.get("game"))) return r("70003", "cookie error");
        Account a = accounts.get(String.valueOf(p.get("username")));
        if (a == null || a.guest || !a.userpwd.equals(p.get("userpwd"))) return r("10002", "wrong username or password");
        a.games.add(p.get("game"));
        return login(a, p, true);
    }

    private Object addBirth(Map<String, String> p) {
        if (!md5(p.get("username") + p.get("birth") + G1).equalsIgnoreCase(p.get("sign"))) return r("70003", "sign error");
        Account a = accounts.get(String.valueOf(p.get("username")));
        if (a == null) return r("10002", "no such account");
        if (a.birth != null) return r("70013", "birth already recorded");
        a.birth = p.get("birth");
        return r("1", "success");
    }

    private Object activateCode(Map<String, String> p) {
        String code = p.get("key");
        if (!cookie(p.get("cookie"), p.get("sid"))) return r("70003", "cookie error");
        Account a = bySid(p.get("sid"));
        if (a == null) return r("10001", "login expired");
        if (!codes.containsKey(String.valueOf(code))) return r("2", "invalid activation code");
        // A code already used by this sid may be used again; a code taken by another sid is
        // refused.
        if (!codes.get(code).isEmpty() && !codes.get(code).equals(a.sid)) return r("2", "activation code already used");
        codes.put(code, a.sid);
        a.games.add(p.get("game"));
        Map<String, String> out = r("1", "success");
        out.put("cookie", a.token);
        return out;
    }

    // ---- orders

    private Object createOrder(Map<String, String> p) {
        if (!md5(p.get("channelNo") + p.get("game") + p.get("gameOrderNo") + p.get("amount") + p.get("sid") + G1).equalsIgnoreCase(p.get("sign")))
            return r("70003", "sign error");
        Account a = bySid(p.get("sid"));
        if (a == null) return r("20008", "unknown user");
        if (a.banned) return r("10003", "account banned");
        if (!has(p, "productId")) return r("70001", "productId missing");
        Order o = new Order();
        // The order number is the yyyyMMddHHmmss local time followed by the counter, which keeps
        // numbers made in the same second distinct.
        o.pritatixNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++next);
        o.game = p.get("game");
        o.channelNo = p.get("channelNo");
        o.gameOrderNo = p.get("gameOrderNo");
        o.sid = a.sid;
        o.productId = p.get("productId");
        o.amount = p.get("amount");
        o.currency = p.get("currency");
        orders.put(o.pritatixNo, o);
        return r("1", gson.toJson(m("pritatixNo", o.pritatixNo, "productId", o.productId, "amount", o.amount, "currency", o.currency)));
    }

    private Object googleNotify(Map<String, String> p) {
        String no = p.get("developerPayload");
        if (!has(p, "data") || !has(p, "developerPayload")) return r("70001", "data or developerPayload missing");
        // The token must equal md5(developerPayload + sign + G1); the payload is the pritatixNo
        // that createOrder returned.
        if (!md5(no + p.get("sign") + G1).equalsIgnoreCase(p.get("token"))) return r("70003", "token error");
        Order o = orders.get(String.valueOf(no));
        if (o == null) return r("20007", "order not found");
        JsonObject d = JsonParser.parseString(p.get("data")).getAsJsonObject();
        if (!o.productId.equals(str(d, "productId"))) return r("70002", "product does not match the order");
        // A purchaseToken already stored on another order is refused, so one purchase credits one
        // order.
        for (Order other : orders.values()) {
            if (other != o && other.purchase != null && str(d, "purchaseToken").equals(str(JsonParser.parseString(other.purchase).getAsJsonObject(), "purchaseToken")))
                return r("70002", "purchase already used");
        }
        if (o.paid) return r("70018", "order already processed");
        o.paid = true;
        o.purchase = p.get("data");
        return r("1", "success");
    }

    private Object orderStatus(Map<String, String> p) {
        if (!md5(p.get("gameOrder") + p.get("game") + G1).equalsIgnoreCase(p.get("sign"))) return r("70003", "sign error");
        for (Order o : orders.values()) {
            if (String.valueOf(o.gameOrderNo).equals(p.get("gameOrder")) && String.valueOf(o.game).equals(p.get("game")))
                return o.paid ? r("1", md5(o.pritatixNo + o.gameOrderNo + G1)) : r("2", "unpaid");
        }
        return r("20007", "order not found");
    }

    // ---- plugs

    /** Translates a text found in one language file into the target language's text of the same key; other texts come back as they are. */
    private Object translate(Map<String, String> p) throws IOException {
        String content = p.get("content"), target = p.get("targetLanguage");
        if (!has(p, "content") || !has(p, "targetLanguage") || !has(p, "sid")) return r("40001", "content, targetLanguage or sid missing");
        if (content.length() > 5000) return r("40002", "text too long");
        String out = content;
        Map<String, String[]> langs = languages();
        if (langs.containsKey(target)) {
            Map<String, String> to = texts(langs.get(target)[2]);
            for (String[] l : langs.values()) {
                for (Map.Entry<String, String> e : texts(l[2]).entrySet()) {
                    if (e.getValue().equals(content) && to.containsKey(e.getKey())) out = to.get(e.getKey());
                }
            }
        }
        Map<String, Object> res = new LinkedHashMap<>(r("0", "success"));
        res.put("data", m("content", out, "sourceLanguage", p.get("sourceLanguage"), "targetLanguage", target));
        return res;
    }

    private Object ipRegion(Map<String, String> p, String ip) throws IOException {
        if (!has(p, "timeStamp") || !has(p, "originSign")) return r("70002", "params missing");
        if (!md5(p.get("originSign") + p.get("timeStamp") + "SIGN_SALT_PLACEHOLDER").equalsIgnoreCase(p.get("sign"))) return r("70003", "sign error");
        for (String line : Files.readAllLines(Paths.get(DATA + "ipregion.txt"))) {
            String[] f = line.split(" ", 2);
            if (f.length == 2 && !line.startsWith("#") && ip.startsWith(f[0])) {
                Map<String, Object> res = new LinkedHashMap<>(r("0", "success"));
                res.put("data", m("ip", ip, "country", f[1]));
                return res;
            }
        }
        return r("70007", "no region for " + ip);
    }

    private Object adReport(Map<String, String> p, String body) {
        String msg = "account=" + p.get("account") + "&channel=" + p.get("channel") + "&gameCode=" + p.get("gameCode") + "&sid=" + p.get("sid");
        Map<String, Object> res = new LinkedHashMap<>();
        // The sign is the hex HMAC-SHA1 of the account/channel/gameCode/sid string, keyed with the
        // flyingAdLog plug's secretKey.
        if (!hmacSha1(msg, plug("flyingAdLog").getOrDefault("secretKey", "")).equalsIgnoreCase(p.get("sign"))) {
            res.put("status", 1);
            res.put("message", "sign error");
        } else {
            reports.add("/ad/report " + body);
            res.put("status", 0);
            res.put("message", "success");
        }
        return res;
    }

    private Object shushu(Map<String, String> p, String path, String body) {
        Map<String, String> cfg = plug("shushu");
        // Accepted when appid matches either id of the shushu plug and data or data_list is
        // present; a rejected call stays in calls but not in reports.
        boolean ok = (String.valueOf(p.get("appid")).equals(cfg.get("sdkAppId")) || String.valueOf(p.get("appid")).equals(cfg.get("gameAppId")))
                && (has(p, "data") || has(p, "data_list"));
        if (ok) reports.add(path + " " + body);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", ok ? 0 : 1);
        res.put("msg", ok ? "success" : "unknown appid or no data");
        return res;
    }

    // ---- helpers

    private Account account(String username, String pwd, boolean guest) {
        Account a = new Account();
        a.sid = String.valueOf(++next);
        a.username = username != null ? username : "guest" + a.sid;
        a.userpwd = pwd;
        a.guest = guest;
        accounts.put(a.username, a);
        return a;
    }

    private Account bySid(String sid) {
        for (Account a : accounts.values()) if (a.sid.equals(sid)) return a;
        return null;
    }

    private Account bound(String channelType, String cid) {
        for (Account a : accounts.values()) if (cid != null && cid.equals(a.binds.get(channelType))) return a;
        return null;
    }

    /** The third-party user a token stands for: a JWT's "sub", else the token itself. */
    static String subject(String token) {
        String[] j = token.split("\\.");
        if (j.length == 3) {
            try {
                return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(j[1]), StandardCharsets.UTF_8)).getAsJsonObject().get("sub").getAsString();
            } catch (Exception ignored) {
            }
        }
        return token;
    }

    /** A CookieUtil value: MD5("(" + parts joined by "%" + "%" + G_1 + "%" + yyyyMMdd + ")"), today or yesterday. */
    static boolean cookie(String got, String... parts) {
        // Accepts today's and yesterday's local date, so a cookie made just before midnight still
        // passes.
        for (int day = 0; day < 2; day++) {
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - day * 86400000L));
            if (got != null && md5("(" + String.join("%", parts) + "%" + G1 + "%" + date + ")").equalsIgnoreCase(got)) return true;
        }
        return false;
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmacSha1(String s, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** code -> {version, name, text file} */
    private Map<String, String[]> languages() {
        Map<String, String[]> l = new LinkedHashMap<>();
        l.put("en", new String[]{"1", "English", ASSETS + "language/language/en.json"});
        l.put("fr", new String[]{"1", "Français", DATA + "fr.json"});
        return l;
    }

    private Map<String, String> texts(String file) throws IOException {
        return gson.fromJson(read(file), new TypeToken<Map<String, String>>() {}.getType());
    }

    /** A plug config of the server's SdkConfig. */
    private Map<String, String> plug(String name) {
        try {
            for (JsonElement e : JsonParser.parseString(read(DATA + "sdkconfig.json")).getAsJsonObject().getAsJsonArray("plugs")) {
                if (name.equals(str(e.getAsJsonObject(), "name")))
                    return gson.fromJson(str(e.getAsJsonObject(), "value"), new TypeToken<Map<String, String>>() {}.getType());
            }
        } catch (IOException ignored) {
        }
        return new LinkedHashMap<>();
    }

    static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static boolean has(Map<String, String> p, String k) {
        String v = p.get(k);
        return v != null && !v.isBlank() && !"null".equals(v);
    }

    static Map<String, String> r(String status, String message) {
        return m("status", status, "message", message);
    }

    static Map<String, String> m(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    /**
     * Request parameters as the client sends them: a JSON object, or a form (mostly not URL-encoded: a piece without
     * "name=" continues the value before it; values holding '%' are decoded), where "params" holds a JSON object of
     * URL-encoded values.
     */
    static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isBlank()) return m;
        if (s.trim().startsWith("{")) {
            try {
                JsonParser.parseString(s).getAsJsonObject().entrySet().forEach(e -> {
                    if (!e.getValue().isJsonNull()) m.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                });
            } catch (Exception ignored) {
            }
            return m;
        }
        String key = null;
        for (String part : s.split("&")) {
            int i = part.indexOf('=');
            // For example "a=1&b=x&y&c=2" gives a=1, b=x&y and c=2, since "y" has no name= and
            // joins b.
            if (i > 0 && part.substring(0, i).matches("\\w+")) m.put(key = part.substring(0, i), part.substring(i + 1));
            else if (key != null) m.put(key, m.get(key) + "&" + part);
        }
        // Decoding comes after splitting, so an encoded '&' in a value doesn't split it; every
        // value inside params is decoded.
        String json = m.remove("params");
        m.replaceAll((k, v) -> v.contains("%") ? decode(v) : v);
        if (json != null && json.startsWith("{")) params(json).forEach((k, v) -> m.put(k, decode(v)));
        return m;
    }

    static String decode(String v) {
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return v;
        }
    }
}
