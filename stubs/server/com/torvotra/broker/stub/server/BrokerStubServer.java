/*
 * Stand-in for KingBroker's backend server (not part of the app; compiled for the tests and run from the command line).
 * One HTTP listener serves the prefixes of assets/config/cur/config.property: /broker/ (BASE_URL), /im/ (IM_URL),
 * /portfolio/ (PORTFOLIO_URL) and /ocr/ (OCR_URL). Extra listeners (plain and TLS) serve the UCloud UFile upload host
 * (<bucket>.ufile.ucloud.cn) and the image hosts the code names, reached through -Djdk.net.hosts.file=stubs/server/hosts
 * (and -Djavax.net.ssl.trustStore=stubs/server/stub-tls.p12, password changeit, for https).
 * State (accounts, sessions, customers, follow-ups, messages, friends, groups, uploads) lives in memory for the server's
 * life, seeded from a JSON data file (stubs/server/example-data.json); read-only answers come from its "responses"
 * (the account's, then the common ones) and web pages from its "pages".
 * Command line: java -cp <gson-2.8.9.jar> stubs/server/com/torvotra/broker/stub/server/BrokerStubServer.java \
 *               18080 stubs/server/example-data.json [httpPort [httpsPort]]
 */
package com.torvotra.broker.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BrokerStubServer {

    /** Prefixes of BASE_URL, IM_URL and PORTFOLIO_URL; the path after them names the call. */
    private static final String[] PREFIXES = {"/broker/", "/im/", "/portfolio/"};
    /** Calls answered without a session. */
    private static final Set<String> PUBLIC = set("system/login", "system/register", "system/sendauthcode",
            "system/checkverifycode", "system/checkinvitecode", "system/getinvitecode", "system/sendresetpasscode",
            "system/resetpass", "wechat/event");
    /** Web pages (posted or loaded by WebViews): HTML from "pages", no session needed. */
    private static final Set<String> PAGES = set("sysstatic/getonepage", "sysstatic/getcontractonepage",
            "interview/remotecontent", "jointtrain/train", "bfutureuser/finishaffiliated", "finance/monthearndetail",
            "webclient/about", "system/exam", "webclient/card");
    /** Calls whose answer the app only checks for code 0. */
    private static final Set<String> ACKS = set("buser/cerauthtutomail", "buser/deletecertificate", "buser/saveregisterfile",
            "buser/uploadconfirm", "buser/uploadmugshot", "buser/uploadposition",
            "syspushtoken/exitdevice", "syspushtoken/registerdevice", "buser/acceptteaminvite");

    private static BrokerStubServer current;
    /** Group ids stay unique across restarts (the app keeps per-conversation state in the same JVM). */
    private static int groupsMade = 1000;

    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final File dataFile;
    private final JsonObject data;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, Acct> tokens = new HashMap<String, Acct>();
    private final List<Acct> accounts = new ArrayList<Acct>();
    private final Map<String, String> issuedCodes = new HashMap<String, String>(); // mobile -> verify code sent
    private final Map<String, String> uploadKeys = new HashMap<String, String>();  // key -> authorization
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();       // key -> uploaded bytes
    private final Map<String, Map<String, JsonObject>> friends = new HashMap<String, Map<String, JsonObject>>();
    private final List<JsonObject> friendInvites = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> groupInvites = new ArrayList<JsonObject>();
    private Acct lastActive;
    private String self = ""; // http://127.0.0.1:<port>, put for "{self}" in the data file's answers
    private long seq = 1000;

    /** A broker account of the data file and what is stored for it. */
    private static class Acct {
        JsonObject a;
        final Map<String, JsonObject> customers = new LinkedHashMap<String, JsonObject>();
        final List<JsonObject> exts = new ArrayList<JsonObject>();
        final Set<String> pendingNew = new LinkedHashSet<String>(); // customers not yet delivered to the app
        final List<JsonObject> dones = new ArrayList<JsonObject>();
        final Map<String, Set<String>> held = new HashMap<String, Set<String>>(); // "<kind> <deviceCode>" -> the follow-up ids, to-do and message versions the device holds
        final List<JsonObject> todos = new ArrayList<JsonObject>();
        final List<JsonObject> messages = new ArrayList<JsonObject>();
        final Map<String, Integer> mutes = new HashMap<String, Integer>();
        final Set<String> favourites = new HashSet<String>();
        JsonObject fin; // withdrawal state: finstate, withdrawamt, openid, auditChances, withdraws
        int muteAll = 1;
        JsonArray brokerage; // commission-change records
        JsonObject attach; // attach state (buser/loadattachstatus)
        final Map<String, JsonArray> records = new HashMap<String, JsonArray>(); // audit-history call -> the step's records

        JsonObject info() { return a.getAsJsonObject("userInfo"); }
        String clientId() { return str(info(), "client_id"); }
        String bid() { return str(a, "userId"); }
    }

    /** One call: its path, parsed body and query, and the session's account. */
    private static class Call {
        String path;
        JsonObject in;
        Map<String, String> query;
        Acct me;

        String p(String k) {
            String v = str(in, k);
            return v.isEmpty() && query.containsKey(k) ? query.get(k) : v;
        }

        int pi(String k, int def) {
            try { return Integer.parseInt(p(k).trim()); } catch (NumberFormatException e) { return def; }
        }

        JsonArray arr(String k) {
            return arrOf(in.get(k));
        }
    }

    private interface Handler {
        Object handle(Call c) throws Exception;
    }

    // ------------------------------------------------------------------ start / stop

    public static synchronized void start(int port, String dataFile) throws IOException {
        stop();
        current = new BrokerStubServer(new File(dataFile));
        current.self = "http://127.0.0.1:" + port;
        current.listenOn(port, false);
    }

    /** Adds a listener (plain or TLS) serving the same state, for the upload and image hosts. */
    public static synchronized void listen(int port, boolean tls) throws IOException {
        current.listenOn(port, tls);
    }

    public static synchronized void stop() {
        if (current != null) {
            for (HttpServer s : current.servers) s.stop(0);
            current = null;
        }
    }

    /** The back office sends the account a system message (type 1) or a report (type 2), for the app's next message sync. */
    public static void postMessage(String mobile, int type, String title, String content) {
        synchronized (current) {
            String now = now();
            current.byMobile(mobile).messages.add(jo("id", String.valueOf(++current.seq), "title", title, "content", content, "type", type,
                    "attach", "", "attach_type", 0, "notice", 1, "create_time", now, "update_time", now));
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: BrokerStubServer <port> <data file> [httpPort [httpsPort]]");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), args[1]);
        if (args.length > 2) listen(Integer.parseInt(args[2]), false);
        if (args.length > 3) listen(Integer.parseInt(args[3]), true);
        System.out.println("broker stub server on port " + args[0] + " with " + args[1]);
    }

    private void listenOn(int port, boolean tls) throws IOException {
        HttpServer s = tls ? HttpsServer.create(new InetSocketAddress(port), 0) : HttpServer.create(new InetSocketAddress(port), 0);
        if (tls) ((HttpsServer) s).setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.setExecutor(Executors.newCachedThreadPool());
        s.createContext("/", this::exchange);
        s.start();
        servers.add(s);
    }

    /** The TLS key pair: stub-tls.p12 beside the data file (password changeit; its trusted entry makes it the trust store too). */
    private SSLContext sslContext() throws IOException {
        try {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(new File(dataFile.getAbsoluteFile().getParentFile(), "stub-tls.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ------------------------------------------------------------------ data file

    private BrokerStubServer(File file) throws IOException {
        dataFile = file;
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement e : arr(data, "accounts")) addAccount(e.getAsJsonObject());
        for (JsonElement e : arr(data, "friends")) befriend(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString(), "");
        for (JsonElement e : arr(data, "groups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.add("remarks", new JsonObject());
            groups.put(str(g, "gid"), g);
            imGroup(g);
        }
        registerHandlers();
    }

    private void addAccount(JsonObject a) {
        Acct acct = new Acct();
        acct.a = a;
        String now = now();
        for (JsonElement e : arr(a, "customers")) {
            String cid = str(e.getAsJsonObject(), "cid");
            acct.customers.put(cid, jo("id", ++seq, "cid", cid, "truename", str(e.getAsJsonObject(), "truename"), "status", 1,
                    "bid", acct.bid(), "fromwhichsys", 1, "create_time", now, "update_time", now));
            acct.pendingNew.add(cid);
            for (JsonElement ph : arr(e.getAsJsonObject(), "phones")) {
                acct.exts.add(jo("id", ++seq, "cid", cid, "type", 10, "value", ph.getAsString(), "status", 1, "bappceid", "ce" + seq,
                        "fromwhichsys", 1, "create_time", now, "update_time", now));
            }
        }
        for (JsonElement e : arr(a, "followDones")) acct.dones.add(e.getAsJsonObject());
        for (JsonElement e : arr(a, "followTodos")) acct.todos.add(e.getAsJsonObject());
        for (JsonElement e : arr(a, "messages")) acct.messages.add(e.getAsJsonObject());
        accounts.add(acct);
    }

    private Acct byMobile(String mobile) {
        for (Acct a : accounts) if (str(a.a, "mobilephone").equals(mobile)) return a;
        return null;
    }

    /** An IM user: a broker account (type 1) or an investor of "cUsers" (type 2). */
    private JsonObject im(String clientId) {
        for (Acct a : accounts) {
            JsonObject i = a.info();
            if (a.clientId().equals(clientId)) {
                return jo("client_id", clientId, "type", 1, "name", str(i, "name"), "nickname", str(i, "nickname"),
                        "mobilephone", str(i, "mobilephone"), "avater", str(i, "avater"), "status", num(i, "status"));
            }
        }
        for (JsonElement e : arr(data, "cUsers")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            if (str(u, "client_id").equals(clientId)) {
                u.addProperty("type", 2);
                u.addProperty("name", str(u, "truename"));
                return u;
            }
        }
        return null;
    }

    private JsonObject imByMobile(String mobile) {
        for (Acct a : accounts) if (str(a.info(), "mobilephone").equals(mobile)) return im(a.clientId());
        JsonObject c = cUserByMobile(mobile);
        return c == null ? null : im(str(c, "client_id"));
    }

    private JsonObject cUserByMobile(String mobile) {
        for (JsonElement e : arr(data, "cUsers")) if (str(e.getAsJsonObject(), "mobilephone").equals(mobile)) return e.getAsJsonObject();
        return null;
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if ("PUT".equals(method)) {
                synchronized (this) {
                    if (path.startsWith("/ocr")) {
                        send(ex, 200, "application/json; charset=utf-8", ocr(body).toString().getBytes(StandardCharsets.UTF_8));
                    } else {
                        String key = path.substring(1), auth = uploadKeys.get(key);
                        boolean ok = auth != null && auth.equals(ex.getRequestHeaders().getFirst("Authorization"));
                        if (ok) files.put(key, body);
                        send(ex, ok ? 200 : 403, "text/plain", new byte[0]);
                    }
                }
                return;
            }
            for (String prefix : PREFIXES) {
                if (path.startsWith(prefix)) {
                    Call c = new Call();
                    c.path = path.substring(prefix.length());
                    c.query = parseForm(ex.getRequestURI().getRawQuery());
                    c.in = parseBody(new String(body, StandardCharsets.UTF_8));
                    Object out;
                    synchronized (this) { out = call(c); }
                    send(ex, 200, out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                            out.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            byte[] stored;
            synchronized (this) { stored = files.get(path.substring(1)); }
            File shipped = new File(dataFile.getAbsoluteFile().getParentFile(), path.substring(1)); // files/<name> beside the data file
            if (stored == null && path.startsWith("/files/") && shipped.isFile()) stored = readAll(new FileInputStream(shipped));
            if (stored != null) send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf" : "image/jpeg", stored);
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object call(Call c) throws Exception {
        c.me = tokens.get(c.p("token"));
        if (c.me != null) lastActive = c.me;
        if (PAGES.contains(c.path)) return page(c);
        if (c.me == null && !PUBLIC.contains(c.path)) return err(-1000, "登录已失效，请重新登录");
        Handler h = handlers.get(c.path);
        if (h != null) return h.handle(c);
        if (ACKS.contains(c.path)) return ok(null);
        JsonObject canned = canned(c.me, c.path);
        return canned != null ? canned : err(404, "未知接口: " + c.path);
    }

    /** The data file's answer for a path: the account's "responses" first, then the common ones; code 0 unless given.
     *  "{thisMonth}" in the data stands for today's month (yyyy-MM). */
    private JsonObject canned(Acct me, String path) {
        JsonObject r = obj(obj(me == null ? null : me.a, "responses"), path);
        if (r.size() == 0) r = obj(obj(data, "responses"), path);
        if (r.size() == 0) return null;
        JsonObject env = jo("code", r.has("code") ? num(r, "code") : 0, "msg", r.has("msg") ? str(r, "msg") : "成功");
        if (r.has("data")) env.add("data", JsonParser.parseString(r.get("data").toString().replace("{self}", self)
                .replace("{thisMonth}", now().substring(0, 7))));
        return env;
    }

    private String page(Call c) {
        JsonElement p = obj(data, "pages").get(c.path);
        String title = c.p("title");
        String body = p == null ? "<p>" + c.path + "</p>" : !p.isJsonObject() ? p.getAsString()
                : p.getAsJsonObject().has(title) ? str(p.getAsJsonObject(), title) : "<p>" + title + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body.replace("{date}", c.p("date")).replace("{name}", brokerName(c.p("bid"))) + "</body></html>";
    }

    /**
     * OCR of an ID-card photo: the card side the data file gives for the last active account; a dark photo (or "back"
     * in the image) reads as the back, bytes that are no image read as nothing.
     */
    private JsonObject ocr(byte[] image) throws IOException {
        Boolean dark = dark(image);
        if (dark == null || lastActive == null) return new JsonObject();
        boolean back = dark || new String(image, StandardCharsets.ISO_8859_1).toLowerCase().contains("back");
        return obj(obj(lastActive.a, "idcard"), back ? "back" : "front").deepCopy();
    }

    /** Whether a photo is dark (mean brightness under 96); null for bytes that are no image. */
    private static Boolean dark(byte[] image) throws IOException {
        BufferedImage img = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
        if (img == null) return null;
        long light = 0;
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) light += img.getRGB(x, y) & 0xff;
        return light < 96L * img.getWidth() * img.getHeight();
    }

    // ------------------------------------------------------------------ handlers

    private void on(String path, Handler h) {
        handlers.put(path, h);
    }

    private void registerHandlers() {
        // sessions and accounts
        on("system/login", c -> {
            Acct a = byMobile(c.p("mobilephone"));
            if (a == null) return err(2, "该手机号未注册");
            if (!str(a.a, "password").equals(c.p("password"))) return err(1, "密码错误，请重新输入");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, a);
            lastActive = a;
            JsonObject d = loginData(a);
            d.addProperty("token", token);
            return ok(d);
        });
        on("system/sendauthcode", c -> byMobile(c.p("mobilephone")) != null ? err(1, "该手机号已注册") : sendCode(c.p("mobilephone")));
        on("system/sendresetpasscode", c -> byMobile(c.p("mobilephone")) == null ? err(2, "该手机号未注册") : sendCode(c.p("mobilephone")));
        on("system/sendverifycode", c -> sendCode(str(c.me.info(), "mobilephone")));
        on("system/checkverifycode", c -> codeOk(c.p("mobilephone"), c.p("verifyCode")) ? ok(null, "验证成功") : err(3, "验证码错误"));
        on("system/verifycodesignin", c -> codeOk(str(c.me.info(), "mobilephone"), c.p("verifyCode")) ? ok(null, "验证成功") : err(-1, "验证码错误"));
        on("system/register", c -> {
            String mobile = c.p("mobilephone");
            if (byMobile(mobile) != null) return err(1, "该手机号已注册");
            if (!codeOk(mobile, c.p("verifyCode"))) return err(3, "验证码错误");
            if (!c.p("password").equals(c.p("verifyPassword"))) return err(4, "两次输入的密码不一致");
            String bid = "b" + (++seq);
            JsonObject a = jo("mobilephone", mobile, "password", c.p("password"), "userId", bid,
                    "userInfo", jo("client_id", "im_" + bid, "mobilephone", mobile, "nickname", c.p("nickname"), "status", 0,
                            "id_audit_status", 0, "cerInfo", new JsonArray()),
                    "regStep", 1, "inviteCode", c.p("inviteCode"), "inviteUserType", inviteType(c.p("inviteCode")));
            arr(data, "accounts").add(a);
            addAccount(a);
            issuedCodes.remove(mobile);
            return ok(jo("userId", bid), "注册成功");
        });
        on("system/resetpass", c -> {
            Acct a = byMobile(c.p("mobilephone"));
            if (a == null) return err(2, "该手机号未注册");
            if (!codeOk(c.p("mobilephone"), c.p("verifyCode"))) return err(3, "验证码错误");
            if (!c.p("password").equals(c.p("verifyPassword"))) return err(4, "两次输入的密码不一致");
            a.a.addProperty("password", c.p("password"));
            issuedCodes.remove(c.p("mobilephone"));
            return ok(null, "密码修改成功");
        });
        on("system/checkinvitecode", c -> inviteType(c.p("inviteCode")) < 0 ? err(1, "邀请码不存在，是否继续注册？") : ok(null));
        on("system/getinvitecode", c -> {
            Acct a = c.me != null ? c.me : byMobile(c.p("mobilephone"));
            String invited = str(obj(data, "invitedBy"), c.p("mobilephone")); // a mobile not yet registered, invited with a code
            if (a == null && !invited.isEmpty()) return ok(jo("inviteCode", invited, "userType", inviteType(invited)));
            if (a == null || str(a.a, "inviteCode").isEmpty()) return err(1, "暂无邀请码");
            return ok(jo("inviteCode", str(a.a, "inviteCode"), "userType", num(a.a, "inviteUserType")));
        });
        on("buser/saveinvitecode", c -> {
            int type = inviteType(c.p("inviteCode"));
            if (type < 0) return err(1, "邀请码不存在");
            c.me.a.addProperty("inviteCode", c.p("inviteCode"));
            c.me.a.addProperty("inviteUserType", type);
            return ok(null, "保存成功");
        });
        on("buser/getbuserinfo", c -> ok(loginData(c.me)));
        on("wechat/checkoauth", c -> {
            if (!c.p("code").isEmpty()) c.me.a.addProperty("wechatAuth", true);
            return c.me.a.has("wechatAuth") ? ok(null, "已授权") : err(-1, "请先授权微信");
        });
        on("recommend/getrecommendedlist", c -> {
            JsonObject d = cannedData(c.me, "recommend/getrecommendedlist").getAsJsonObject();
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(d, "detail")) {
                JsonObject r = e.getAsJsonObject();
                String tel = str(r, "tel");
                if (!tel.contains(c.p("tel"))) continue;
                r.addProperty("tel", tel.substring(0, 3) + "****" + tel.substring(7));
                out.add(r);
            }
            d.add("detail", out);
            return ok(d);
        });
        on("recommend/getsharedproducts", c -> { // the products carry the broker's own invite code
            JsonObject d = keyed(c);
            String code = str(c.me.a, "ownInviteCode");
            for (Map.Entry<String, JsonElement> e : d.entrySet()) {
                if (!e.getValue().isJsonObject()) continue; // "0", "1": the products
                JsonObject p = e.getValue().getAsJsonObject();
                p.addProperty("invite_code", code);
                p.addProperty("link_url", str(p, "link_url") + "?invite_code=" + code);
            }
            return ok(d);
        });
        on("buser/getuserstatus", c -> ok(jo("status", num(c.me.info(), "status"), "id_audit_status", num(c.me.info(), "id_audit_status"))));
        on("buser/changeinfo", c -> {
            if (c.p("key").isEmpty()) return err(1, "参数错误");
            c.me.info().addProperty(c.p("key"), c.p("value"));
            return ok(null, "修改成功");
        });
        on("buser/setintro", c -> {
            c.me.a.add("intro", jo("content", c.p("intro_text"), "status", 0));
            return ok(null, "已提交审核");
        });
        on("buser/getintro", c -> ok(obj(c.me.a, "intro")));
        on("buser/saveavater", c -> {
            if (!files.containsKey(c.p("key"))) return err(1, "头像文件不存在");
            c.me.info().addProperty("avater", "http://avatar-bucket.example/" + c.p("key"));
            return ok(null, "保存成功");
        });
        on("buser/getbusinesscard", c -> {
            Acct a = c.me;
            for (Acct o : accounts) if (o.bid().equals(c.p("intro_bid"))) a = o;
            JsonObject d = obj(a.a, "card").deepCopy(), i = a.info();
            for (String k : new String[]{"avater", "name", "mobilephone", "sac_id", "contract_end_time"}) d.addProperty(k, str(i, k));
            d.addProperty("role_name", str(a.a, "roleName"));
            d.addProperty("intro_text", str(obj(a.a, "intro"), "content"));
            return ok(d);
        });
        on("friend/sharetoweixin", c -> { // share_type 5: the logged-in broker's card
            JsonObject d = cannedData(c.me, c.path).getAsJsonObject();
            d.addProperty("share_title", str(d, "share_title").replace("{name}", str(c.me.info(), "name")));
            d.addProperty("link_url", str(d, "link_url") + "?bid=" + c.me.bid());
            return ok(d);
        });
        on("system/editinfo", c -> {
            JsonObject i = c.me.info();
            String[] map = {"name", "name", "identity_no", "identityNum", "idcard_address", "id_address", "people", "people",
                    "sex", "sex", "validity", "validity", "issue_authority", "issue_authority"};
            for (int k = 0; k < map.length; k += 2) i.addProperty(map[k], c.p(map[k + 1]));
            c.me.a.addProperty("regStep", 3);
            submitted(c.me, "id_audit_status", 1, "buser/getidaudithis");
            return ok(null, "提交成功");
        });
        on("system/editcontractinfo", c -> {
            String roleName = null;
            for (JsonElement e : arrOf(cannedData(c.me, "role/rolelist"))) {
                if (str(e.getAsJsonObject(), "id").equals(c.p("roleId"))) roleName = str(e.getAsJsonObject(), "name");
            }
            if (roleName == null) return err(1, "请选择营业部");
            c.me.info().addProperty("address", c.p("address"));
            c.me.info().addProperty("mail", c.p("mail"));
            JsonArray roles = new JsonArray();
            roles.add(jo("role_id", c.pi("roleId", 0), "role_name", roleName));
            c.me.a.add("roles", roles);
            c.me.a.addProperty("roleName", roleName);
            submitted(c.me, "contract_status", 1, "buser/getcontractaudithis");
            return ok(null, "提交成功");
        });
        on("interview/facevalidate", c -> Boolean.FALSE.equals(dark(files.get(c.p("key")))) ? canned(c.me, c.path) // a dark photo shows no face
                : ok(jo("face_signin_status", "-1", "face_signin_tips", "未检测到人脸，请重新拍摄")));
        on("system/facesignin", c -> Boolean.FALSE.equals(dark(files.get(c.p("key")))) ? canned(c.me, c.path) // a dark photo shows no face
                : ok(jo("face_signin_status", "1", "face_signin_tips", "人脸签到未通过", "face_signin_tips2", "未检测到人脸，请正对摄像头重新拍摄")));
        on("buser/newexpressinfo", c -> {
            obj(c.me.a, "responses").add("buser/getlastexpress", jo("data", jo("express_cmp", c.p("express_cmp"), "express_no", c.p("express_no"))));
            submitted(c.me, "contract_status", 2, "buser/getcontractaudithis"); // the signed contract is on its way to be checked
            return ok(null, "提交成功");
        });
        on("interview/success", c -> { // the way chosen (call_type 3 on-site, else remote) is the status until the branch answers
            obj(c.me.a, "responses").add("interview/status", jo("code", c.pi("call_type", 0) == 3 ? 1 : 2, "msg", "已选择面谈方式"));
            submitted(c.me, "interview_status", 2, "buser/getcontractaudithis");
            return ok(null, "提交成功");
        });
        on("buser/contractmail", c -> { // the contract mailed: the interview comes next
            JsonObject s = attachStatus(c.me);
            s.addProperty("contract_mail_status", 1);
            if (num(s, "interview_status") == 0) s.addProperty("interview_status", 1);
            return ok(null, "发送成功");
        });
        on("bfutureuser/contractmail", c -> {
            submitted(c.me, "future_contract_status", 2, "bfutureuser/getcontractaudithis");
            return ok(null, "发送成功");
        });
        on("buser/confirmsacreceive", c -> { // the certificate is uploaded and waits for its check
            submitted(c.me, "sac_status", 4, "buser/getsacaudithis");
            return ok(null);
        });
        on("buser/uploadexamcontent", c -> {
            submitted(c.me, "sq_exam_status", 1, "buser/getsqexamhis");
            return ok(null);
        });
        on("buser/loadattachstatus", c -> ok(attachStatus(c.me).deepCopy()));
        for (String p : new String[]{"buser/getidaudithis", "buser/gettrainhis", "buser/getcontractaudithis", "buser/getsacaudithis",
                "buser/getsqexamhis", "bfutureuser/getcontractaudithis", "bfutureuser/getsacaudithis"}) on(p, c -> ok(records(c.me, c.path).deepCopy()));
        on("interview/validate", c -> c.p("password").equals(str(c.me.a, "interviewPassword")) ? ok(null, "验证成功") : err(1, "面谈密码错误"));
        on("sysattachment/ucloudtoken", c -> {
            String key = "kb/" + c.me.bid() + "/" + (++seq) + ".jpg";
            String auth = "UCloud stub-" + c.me.bid() + ":" + UUID.randomUUID().toString().replace("-", "");
            uploadKeys.put(key, auth);
            return ok(jo("bucket", str(data, "bucket"), "key", key, "authorization", auth));
        });
        on("system/checkhomepageupgrade", c -> {
            JsonObject d = cannedData(c.me, "system/checkhomepageupgrade").getAsJsonObject();
            if (num(d, "webVer") <= c.pi("webVer", 0)) d.addProperty("url", "");
            return ok(d);
        });

        // withdrawal: finstate 0 WeChat not bound, 1 public account not followed, 2 no real name, 3 real name refused, 4 may withdraw
        on("finance/getbidfininfo", c -> {
            JsonObject d = fin(c.me).deepCopy();
            d.remove("withdraws");
            return ok(d);
        });
        on("finance/handleweixinauth", c -> {
            if (c.p("code").isEmpty()) return err(1, "微信授权失败");
            JsonObject f = fin(c.me);
            f.addProperty("openid", c.p("code")); // the stand-in takes WeChat's code for the user's openid
            if (num(f, "finstate") == 0) f.addProperty("finstate", 1);
            return ok(jo("finstate", num(f, "finstate")));
        });
        on("wechat/event", c -> { // WeChat's push to the public account's server when a user follows it
            for (Acct a : accounts) {
                JsonObject f = fin(a);
                // WeChat pushes a public account's subscribe events as an XML body. This stub
                // reads Event and FromUserName only as form or JSON fields through parseBody, so
                // an XML push changes no finstate.
                if ("subscribe".equals(c.p("Event")) && str(f, "openid").equals(c.p("FromUserName")) && num(f, "finstate") == 1) {
                    f.addProperty("finstate", 2);
                }
            }
            return "success";
        });
        on("finance/auditinfo", c -> {
            JsonObject f = fin(c.me);
            int chances = num(f, "auditChances");
            if (chances <= 0) return err(2, "实名认证次数已用完");
            if (c.p("name").equals(str(c.me.info(), "name")) && c.p("idno").equalsIgnoreCase(str(c.me.info(), "identity_no"))) {
                f.addProperty("finstate", 4);
                return ok(null, "实名认证成功");
            }
            f.addProperty("auditChances", --chances);
            f.addProperty("finstate", 3);
            return chances > 0 ? err(1, "姓名与身份证号不一致") : err(2, "实名认证次数已用完");
        });
        on("finance/withdraw", c -> {
            JsonObject f = fin(c.me);
            if (num(f, "finstate") != 4) return err(1, "请先完成实名认证");
            if (Double.parseDouble(str(f, "withdrawamt")) <= 0) return err(2, "暂无可提现金额");
            return ok(jo("withdrawamt", str(f, "withdrawamt"), "name", str(c.me.info(), "name")));
        });
        on("finance/confirmwithdraw", c -> {
            JsonObject f = fin(c.me);
            if (num(f, "finstate") != 4 || Double.parseDouble(str(f, "withdrawamt")) <= 0) return err(2, "暂无可提现金额");
            JsonObject w = jo("date", now(), "withdrawamt", str(f, "withdrawamt"), "withdrawstate", 0);
            JsonArray ws = new JsonArray(); // newest first
            ws.add(w);
            ws.addAll(arr(f, "withdraws"));
            f.add("withdraws", ws);
            f.addProperty("withdrawamt", "0.00");
            return ok(jo("withdrawamt", str(w, "withdrawamt"), "name", str(c.me.info(), "name")));
        });
        on("finance/mywithdraw", c -> {
            JsonArray detail = new JsonArray();
            double total = 0;
            for (JsonElement e : arr(fin(c.me), "withdraws")) {
                JsonObject w = e.getAsJsonObject();
                detail.add(jo("date", str(w, "date"), "withdrawamt", str(w, "withdrawamt"), "withdrawstate", num(w, "withdrawstate")));
                if (num(w, "withdrawstate") == 1) total += Double.parseDouble(str(w, "withdrawamt"));
            }
            return ok(jo("totalwithdrawamt", String.format("%.2f", total), "detail", detail));
        });
        on("finance/withdrawstate", c -> {
            for (JsonElement e : arr(fin(c.me), "withdraws")) {
                JsonObject w = e.getAsJsonObject().deepCopy();
                if (!str(w, "date").equals(c.p("date"))) continue;
                w.addProperty("name", str(c.me.info(), "name"));
                return ok(w);
            }
            return err(1, "没有该提现记录");
        });

        // performance: a month's KPI, pages of trade details and rewards
        on("bkpi/getkpibymonth", c -> {
            JsonObject d = keyed(c, "month").deepCopy();
            if (d.size() > 0) d.addProperty("month", c.p("month"));
            return ok(d);
        });
        on("finance/monthearn261", c -> ok(keyed(c, "date")));
        on("finance/getcustmonthtradeamount", c -> ok(keyed(c, "cust_client_id")));
        on("finance/getcustmonthtradedetail", c -> ok(keyed(c, "cust_client_id", "date")));
        on("finance/getmonthcusttradedetail", c -> ok(paged(c, keyed(c, "date"), c.pi("pagesize", 10))));
        on("finance/thismonthperf", c -> ok(paged(c, keyed(c, "date", "kind"), c.pi("pagesize", 10))));
        on("finance/getcusttradedetail", c -> ok(paged(c, keyed(c, "date"), c.pi("pageSize", 10))));

        // customers
        on("bcustomer/modifycustomers", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.arr("customers")) out.add(modifyCustomer(c.me, e.getAsJsonObject()));
            return ok(out);
        });
        on("bcustomer/getallcustomeridsbybuser", c -> {
            JsonArray ids = new JsonArray();
            for (String cid : c.me.customers.keySet()) ids.add(cid);
            return ok(jo("count", ids.size(), "cid_list", ids));
        });
        on("bcustomer/gettargetcustomerbybuser", c -> {
            List<String> cids = new ArrayList<String>();
            for (JsonElement e : c.arr("cid_list")) cids.add(e.getAsString());
            c.me.pendingNew.removeAll(cids);
            return ok(customersOf(c.me, cids));
        });
        on("bcustomer/syncnew", c -> ok(customersOf(c.me, new ArrayList<String>(c.me.pendingNew))));
        on("bcustomer/syncnewnotice", c -> {
            for (JsonElement e : c.arr("cid")) c.me.pendingNew.remove(e.getAsString());
            return ok(null);
        });
        on("bcustomer/getcuserbymobilephones200", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement m : c.arr("customerMobilephones")) {
                JsonObject u = cUserByMobile(m.getAsString());
                if (u != null) out.add(jo("truename", u.get("truename"), "mobilephone", u.get("mobilephone"), "status", u.get("status"),
                        "bapp_broker_id", u.get("bapp_broker_id"), "avater", u.get("avater"), "buser_name", brokerName(str(u, "bapp_broker_id"))));
            }
            return ok(out);
        });
        on("bcustomer/getmycusers200", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement m : c.arr("customerMobilephones")) {
                Acct b = byMobile(m.getAsString());
                JsonObject cu = cUserByMobile(m.getAsString()), u;
                if (b != null) {
                    u = jo("broker_status", num(b.info(), "status"), "nickname", str(b.info(), "nickname"),
                            "mobilephone", m.getAsString(), "client_id", b.clientId());
                } else if (cu != null) {
                    u = cu.deepCopy();
                    u.addProperty("buser_name", brokerName(str(cu, "bapp_broker_id")));
                } else {
                    continue;
                }
                u.addProperty("friend_status", friendStatus(c.me.clientId(), str(u, "client_id")));
                u.addProperty("conv_id", convId(c.me.clientId(), str(u, "client_id")));
                out.add(u);
            }
            return ok(out);
        });
        // commission changes: an investor has at most one change waiting for the investor's consent (status 2)
        on("bcustomer/getbrokerageresults", c -> ok(brokerage(c.me).deepCopy()));
        on("bcustomer/setbrokerage", c -> {
            for (JsonElement e : brokerage(c.me)) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "c_user_id").equals(c.p("cUserId")) && num(r, "status") == 2) return err(2, "该客户有一笔佣金调整待确认，请先处理");
            }
            JsonObject u = cUserByMobile(c.p("customerMobilephone"));
            String now = now(), rate = String.format("万分之%.1f", Double.parseDouble(c.p("brokerage")) * 10000);
            JsonArray records = new JsonArray();
            records.add(jo("id", String.valueOf(++seq), "c_user_id", c.p("cUserId"), "bid", c.me.bid(), "commission", c.p("brokerage"),
                    "cust_id", c.p("custId"), "status", 2, "dsp_status", "待客户确认", "create_time", now, "request_time", now,
                    "c_user_truename", str(u, "truename"), "b_user_name", str(c.me.info(), "name"), "dsp_commission", rate, "dsp_message", "等待客户确认"));
            records.addAll(brokerage(c.me));
            c.me.brokerage = records;
            return ok(null, "设置成功");
        });
        on("bcustomer/cancelbrokerageset", c -> {
            for (JsonElement e : brokerage(c.me)) {
                JsonObject r = e.getAsJsonObject();
                if (!str(r, "id").equals(c.p("id"))) continue;
                r.addProperty("status", 4);
                r.addProperty("dsp_status", "已取消");
                r.addProperty("dsp_message", "已取消调整");
                JsonArray out = new JsonArray();
                out.add(r.deepCopy());
                return ok(out, "已取消");
            }
            return err(1, "没有这条佣金调整记录");
        });
        on("bcustomer/getmyimusers", c -> {
            JsonArray book = new JsonArray();
            Set<String> seen = new HashSet<String>();
            for (JsonObject x : c.me.exts) {
                JsonObject u = num(x, "type") == 10 ? imByMobile(str(x, "value")) : null;
                if (u == null || !seen.add(str(u, "client_id"))) continue;
                JsonObject p = contact(u);
                p.addProperty("name", str(u, "name"));
                p.addProperty("friend_status", friendStatus(c.me.clientId(), str(u, "client_id")));
                book.add(p);
            }
            return ok(jo("phone_book", book));
        });

        // follow-ups and messages
        on("followdone/import", c -> ok(importFollows(c, "dones", c.me.dones, "followDoneTime", "follow_done_time")));
        on("follow/updatefollow", c -> ok(importFollows(c, "followInfo", c.me.todos, "noticeTime", "notice_time")));
        on("followdone/followdones", c -> ok(notHeld(c, "dones", c.me.dones)));
        on("follow/followlist", c -> ok(syncList(c, "followInfo", c.me.todos)));
        on("message/messagelist", c -> ok(syncList(c, "messageInfo", c.me.messages)));
        on("message/readmessage", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.arr("data")) {
                JsonObject in = e.getAsJsonObject();
                int success = 0;
                for (JsonObject m : c.me.messages) {
                    if (str(m, "id").equals(str(in, "id"))) {
                        m.addProperty("notice", num(in, "notice"));
                        success = 1;
                    }
                }
                out.add(jo("id", str(in, "id"), "is_success", success));
            }
            return ok(out);
        });

        // IM: friends and conversations
        on("friend/sfbyphone", c -> {
            JsonObject u = imByMobile(c.p("searchphone"));
            if (u == null) return err(1, "该用户不存在");
            JsonArray out = new JsonArray();
            out.add(contact(u));
            return ok(out);
        });
        on("namelist/getimphonebook", c -> {
            JsonArray book = new JsonArray();
            for (JsonElement e : c.arr("phone_book")) {
                JsonObject in = e.getAsJsonObject(), u = imByMobile(str(in, "mobilephone"));
                JsonObject p = u == null ? new JsonObject() : contact(u);
                p.addProperty("mobilephone", str(in, "mobilephone"));
                p.addProperty("displayName", str(in, "displayName"));
                p.addProperty("inv_status", u == null ? -2 : friendStatus(c.me.clientId(), str(u, "client_id")));
                book.add(p);
            }
            return ok(jo("phone_book", book));
        });
        on("friend/friendapply", c -> {
            String me = c.me.clientId(), target = c.p("targetid");
            if (im(target) == null || target.equals(me)) return err(1, "该用户不存在");
            if (myFriends(me).containsKey(target)) return errData(0, "已经是好友", 1, "已经是好友");
            friendInvites.removeIf(i -> str(i, "from").equals(me) && str(i, "to").equals(target) && num(i, "status") == 0);
            friendInvites.add(jo("from", me, "to", target, "reason", c.p("applyreason"), "comment", c.p("comment"), "status", 0));
            return errData(0, "验证发送成功", 0, "");
        });
        on("namelist/invmelist", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject i : friendInvites) {
                if (!str(i, "to").equals(c.me.clientId()) || num(i, "status") != 0) continue;
                JsonObject u = im(str(i, "from"));
                out.add(jo("name", displayName(u), "user_type", num(u, "type"), "client_id", str(i, "from"),
                        "avater", str(u, "avater"), "inv_reason", str(i, "reason")));
            }
            return ok(jo("inv_me", out));
        });
        on("friend/confirmfriend", c -> {
            String me = c.me.clientId(), from = c.p("fClientId");
            for (JsonObject i : friendInvites) {
                if (str(i, "from").equals(from) && str(i, "to").equals(me) && num(i, "status") == 0) {
                    boolean agree = "1".equals(c.p("agree"));
                    i.addProperty("status", agree ? 1 : -1);
                    if (agree) befriend(from, me, str(i, "comment"));
                    return ok(null, agree ? "已添加" : "已拒绝");
                }
            }
            return err(1, "该好友请求不存在");
        });
        on("namelist/getfriendlist", c -> ok(jo("friends", friendList(c.me.clientId(), null))));
        on("namelist/groupfriendlist", c -> ok(jo("friends", friendList(c.me.clientId(), groups.get(c.p("group_id"))))));
        on("namelist/getimuserdetail", c -> {
            String t = c.p("target_client_id");
            JsonObject u = im(t), edge = myFriends(c.me.clientId()).get(t);
            if (u == null) return err(1, "该用户不存在");
            String remark = edge == null ? "" : str(edge, "comment");
            return ok(jo("is_friend", edge != null ? 1 : 0, "name", str(u, "name"), "nickname", str(u, "nickname"),
                    "display_nick", num(u, "type") == 1 ? 1 : 0, "user_type", num(u, "type"), "avater", str(u, "avater"),
                    "mobilephone", edge != null ? str(u, "mobilephone") : "", "friend_comment", remark,
                    "conv_id", edge != null ? str(edge, "conv_id") : "", "status", num(u, "status"),
                    "display_name", remark.isEmpty() ? displayName(u) : remark, "t_prof", portfoliosOf(t)));
        });
        on("friend/frienddelete", c -> {
            String me = c.me.clientId(), t = c.p("targetid");
            if (myFriends(me).remove(t) == null) return errData(1, "对方不是你的好友", 1, "对方不是你的好友");
            if (c.pi("deletetype", 2) == 2) myFriends(t).remove(me);
            return errData(0, "删除成功", 0, "");
        });
        on("friend/addfriendsremark", c -> {
            JsonObject edge = myFriends(c.me.clientId()).get(c.p("fClientId"));
            if (edge == null) return err(1, "对方不是你的好友");
            edge.addProperty("comment", c.p("remark"));
            return ok(null, "设置备注成功");
        });
        on("namelist/getconvlist", c -> {
            JsonArray convs = new JsonArray();
            for (JsonObject e : myFriends(c.me.clientId()).values()) convs.add(str(e, "conv_id"));
            for (JsonObject g : groups.values()) if (isMember(g, c.me.clientId())) convs.add(str(g, "gid"));
            return ok(jo("convs", convs.toString()));
        });
        on("namelist/persondetail", c -> ok(jo("mute", c.me.mutes.containsKey(c.p("room_id")) ? c.me.mutes.get(c.p("room_id")) : 1)));
        on("namelist/mute", c -> {
            c.me.mutes.put(c.p("room_id"), c.pi("type", 1));
            return ok(null);
        });
        on("namelist/getmutedlist", c -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Integer> e : c.me.mutes.entrySet()) {
                if (e.getValue() == 0 && (c.arr("conv_ids").size() == 0 || c.arr("conv_ids").contains(new JsonPrimitive(e.getKey())))) out.add(e.getKey());
            }
            return ok(out);
        });
        on("group/querystatus", c -> ok(jo("mute", c.me.muteAll)));
        on("group/setmuteall", c -> {
            c.me.muteAll = c.pi("status", 1);
            return ok(null, "设置成功");
        });

        // IM: groups (gid is the group's conversation id)
        on("group/creategroup", c -> {
            String me = c.me.clientId(), gid = "grp" + (++groupsMade);
            JsonArray members = new JsonArray();
            members.add(me);
            StringBuilder name = new StringBuilder(displayName(im(me)));
            for (JsonElement e : c.arr("client_ids")) {
                if (im(e.getAsString()) == null || members.contains(e)) continue;
                members.add(e);
                if (name.length() < 20) name.append("、").append(displayName(im(e.getAsString())));
            }
            groups.put(gid, jo("gid", gid, "gname", name.toString(), "owner", me, "members", members, "notice", "", "desc", "",
                    "symbol", "", "remarks", new JsonObject()));
            imGroup(groups.get(gid));
            return ok(jo("group_conv_id", gid), "创建成功");
        });
        on("group/grouplist", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : groups.values()) {
                if (!isMember(g, c.me.clientId())) continue;
                JsonObject o = jo("gid", str(g, "gid"), "gname", str(g, "gname"), "portrait", "",
                        "user_auth", str(g, "owner").equals(c.me.clientId()) ? 1 : 0, "user_type", num(im(str(g, "owner")), "type"),
                        "status", 1, "comment", str(obj(g, "remarks"), c.me.clientId()));
                JsonObject pf = portfolio(str(g, "symbol"));
                if (pf != null) {
                    o.add("portfolios", jo("name", pf.get("name"), "total_gain", pf.get("total_gain")));
                }
                out.add(o);
            }
            return ok(out);
        });
        on("group/groupmemberlist", c -> {
            JsonObject g = groups.get(c.p("gid"));
            if (g == null) return err(1, "群不存在");
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(g, "members")) {
                JsonObject u = im(e.getAsString());
                out.add(jo("name", displayName(u), "client_id", e.getAsString(), "avater", str(u, "avater"),
                        "can_delete", e.getAsString().equals(str(g, "owner")) ? -1 : 1));
            }
            return ok(out);
        });
        on("group/addmember", c -> {
            JsonObject g = groups.get(c.p("gid"));
            if (!isMember(g, c.me.clientId())) return err(1, "群不存在");
            for (JsonElement e : c.arr("tclient_ids")) { // [{tclient_id, display_name, t_user_type, inv_reason}]
                String to = str(e.getAsJsonObject(), "tclient_id");
                if (im(to) == null || isMember(g, to)) continue;
                groupInvites.add(jo("invid", String.valueOf(++seq), "gid", str(g, "gid"), "from", c.me.clientId(), "to", to,
                        "user_status", "0", "manager_status", str(g, "owner").equals(c.me.clientId()) ? "1" : "0",
                        "inv_reason", c.p("user_name") + "邀请你加入群聊", "inv_time", now()));
                String from = displayName(im(c.me.clientId()));
                imNotice(to, from + "邀请你加入" + str(g, "gname"));
                if (!str(g, "owner").equals(c.me.clientId())) imNotice(str(g, "owner"), from + "邀请" + displayName(im(to)) + "加入" + str(g, "gname"));
            }
            return ok(null, "已发送邀请");
        });
        on("group/groupinvlist", c -> {
            JsonArray out = new JsonArray();
            String me = c.me.clientId();
            // type 0: I am invited; 1: a member invited someone to my group; 2: I invited someone to my group
            for (JsonObject inv : groupInvites) {
                JsonObject g = groups.get(str(inv, "gid")), from = im(str(inv, "from")), to = im(str(inv, "to"));
                boolean toMe = str(inv, "to").equals(me);
                if (!toMe && !str(g, "owner").equals(me)) continue;
                String gname = str(g, "gname");
                out.add(jo("invid", str(inv, "invid"), "gid", str(inv, "gid"), "gname", gname, "type", toMe ? "0" : str(inv, "from").equals(me) ? "2" : "1",
                        "data_type", "0", "inv_type", toMe ? "4" : "2", "user_client_id", str(inv, "from"),
                        "user_client_type", String.valueOf(num(from, "type")), "t_user_client_id", str(inv, "to"),
                        "t_user_type", String.valueOf(num(to, "type")), "fusername", displayName(from), "tusername", displayName(to),
                        "user_status", str(inv, "user_status"), "manager_status", str(inv, "manager_status"),
                        "inv_reason", str(inv, "inv_reason"), "inv_time", str(inv, "inv_time"), "avater", toMe ? "" : str(to, "avater"),
                        "title", toMe ? gname : displayName(to), "in_group", isMember(g, str(inv, "to")) ? "1" : "0",
                        "message", toMe ? displayName(from) + "邀请你加入" + gname : displayName(from) + "邀请" + displayName(to) + "加入" + gname));
            }
            return ok(out);
        });
        on("group/userconfirm", c -> {
            JsonObject inv = groupInvite(c.p("invid"));
            if (inv == null || !str(inv, "to").equals(c.me.clientId())) return errData(1, "邀请不存在", 1, "邀请不存在");
            inv.addProperty("user_status", "1".equals(c.p("agree")) ? "1" : "-1");
            return joinIfAgreed(inv);
        });
        on("group/managerconfirm", c -> {
            JsonObject inv = groupInvite(c.p("invid"));
            if (inv == null || !str(groups.get(str(inv, "gid")), "owner").equals(c.me.clientId())) return errData(1, "邀请不存在", 1, "邀请不存在");
            inv.addProperty("manager_status", "1".equals(c.p("agree")) ? "1" : "-1");
            return joinIfAgreed(inv);
        });
        on("group/removefromgroup", c -> {
            JsonObject g = groups.get(c.p("group_id"));
            if (g == null) return err(1, "群不存在");
            if (!str(g, "owner").equals(c.me.clientId())) return err(1, "只有群主可以删除成员");
            for (JsonElement e : c.arr("clientids")) if (!e.getAsString().equals(str(g, "owner"))) arr(g, "members").remove(e);
            imGroup(g);
            return ok(null, "删除成功");
        });
        on("group/updategroup", c -> {
            JsonObject g = groups.get(c.p("gid"));
            if (!isMember(g, c.me.clientId())) return err(1, "群不存在");
            String content = c.p("content");
            int type = c.pi("type", 0);
            if (type == 5 && portfolio(content) == null) return err(1, "组合不存在");
            if (type == 2) obj(g, "remarks").addProperty(c.me.clientId(), content);
            else if (type >= 1 && type <= 5) g.addProperty(new String[]{"gname", "", "notice", "desc", "symbol"}[type - 1], content);
            else return err(1, "参数错误");
            if (type <= 2) imGroup(g);
            return ok(null, "修改成功");
        });
        on("group/showdetails", c -> {
            JsonObject g = groups.get(c.p("gid"));
            if (g == null) return err(1, "群不存在");
            JsonObject d = jo("gimage", "", "status", isMember(g, c.me.clientId()) ? 1 : 0, "gname", str(g, "gname"), "gdesc", str(g, "notice"),
                    "comment", str(obj(g, "remarks"), c.me.clientId()),
                    "qrcode", self + "/files/qrcode.png");
            JsonObject pf = portfolio(str(g, "symbol"));
            // total_gain here in percent (PreviewGroupActivity shows it as such)
            d.add("portfolio", pf == null ? new JsonObject() : jo("portfolioId", pf.get("symbol"),
                    "total_gain", Math.round(pf.get("total_gain").getAsDouble() * 10000) / 100.0, "name", pf.get("name")));
            return ok(d);
        });
        on("group/getfolio", c -> {
            JsonObject g = groups.get(c.p("gid"));
            if (g == null) return err(1, "群不存在");
            JsonObject pf = portfolio(str(g, "symbol"));
            JsonObject d = pf == null ? new JsonObject() : jo("symbol", pf.get("symbol"), "name", pf.get("name"), "total_gain", pf.get("total_gain"));
            d.addProperty("creater", str(g, "owner").equals(c.me.clientId()));
            return ok(d);
        });
        on("group/memberportfolios", c -> {
            JsonObject g = groups.get(c.p("gid"));
            if (g == null) return err(1, "群不存在");
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(g, "members")) out.add(jo("gnick", displayName(im(e.getAsString())), "portfolios", portfoliosOf(e.getAsString())));
            return ok(out);
        });

        // portfolios
        on("portfolio/details", c -> {
            JsonObject pf = portfolio(c.p("symbol"));
            if (pf == null) return err(1, "组合不存在");
            JsonObject d = pf.deepCopy();
            d.remove("comment_list");
            d.remove("rebalancing");
            d.addProperty("favourited", c.me.favourites.contains(c.p("symbol")));
            return ok(d);
        });
        on("portfolio/listcomments", c -> portfolio(c.p("symbol")) == null ? err(1, "组合不存在") : ok(arr(portfolio(c.p("symbol")), "comment_list")));
        on("portfolio/rebalancinghistories", c -> portfolio(c.p("symbol")) == null ? err(1, "组合不存在") : ok(arr(portfolio(c.p("symbol")), "rebalancing")));
        on("portfolio/listmine", c -> ok(portfoliosOf(c.p("owner"))));
        on("portfolio/addfavourite", c -> favourite(c, true));
        on("portfolio/deletefavourite", c -> favourite(c, false));
    }

    // ------------------------------------------------------------------ helpers: accounts

    private JsonObject loginData(Acct a) {
        JsonObject d = jo("userId", a.bid(), "userInfo", a.info().deepCopy());
        for (String k : new String[]{"roleName", "qrcode", "roles", "regStep"}) if (a.a.has(k)) d.add(k, a.a.get(k).deepCopy());
        return d;
    }

    /** The account's attach state, as buser/loadattachstatus answers it, first taken from the data file's. */
    private JsonObject attachStatus(Acct a) {
        if (a.attach == null) a.attach = cannedData(a, "buser/loadattachstatus").getAsJsonObject().deepCopy();
        return a.attach;
    }

    /** The account's records of an attach step (an audit-history call's answer), first taken from the data file's of its bid. */
    private JsonArray records(Acct a, String path) {
        if (!a.records.containsKey(path)) {
            JsonArray r = new JsonArray();
            for (JsonElement e : arrOf(cannedData(a, path))) if (str(e.getAsJsonObject(), "bid").equals(a.bid())) r.add(e.deepCopy());
            a.records.put(path, r);
        }
        return a.records.get(path);
    }

    /** A step submitted: its field of the attach state takes the value, and its history a dated "提交审核" (operate_type 1) record. */
    private void submitted(Acct a, String status, int value, String history) {
        attachStatus(a).addProperty(status, value);
        String now = now();
        records(a, history).add(jo("id", String.valueOf(++seq), "bid", a.bid(), "operate_by", str(a.info(), "name"), "relation_id", "",
                "operate_type", "1", "reason", "", "create_time", now, "update_time", now));
    }

    private JsonObject sendCode(String mobile) {
        issuedCodes.put(mobile, str(data, "verifyCode"));
        return ok(null, "验证码已发送至" + mobile);
    }

    private boolean codeOk(String mobile, String code) {
        return !code.isEmpty() && code.equals(issuedCodes.get(mobile));
    }

    private int inviteType(String code) {
        JsonObject codes = obj(data, "inviteCodes");
        return codes.has(code) ? num(codes, code) : -1;
    }

    private String brokerName(String bid) {
        for (Acct a : accounts) if (a.bid().equals(bid)) return str(a.info(), "name");
        return "";
    }

    private JsonElement cannedData(Acct me, String path) {
        JsonObject r = canned(me, path);
        return r == null || !r.has("data") ? new JsonObject() : r.get("data");
    }

    /** The account's withdrawal state, first taken from its finance/getbidfininfo and finance/mywithdraw data. */
    private JsonObject fin(Acct a) {
        if (a.fin == null) {
            a.fin = cannedData(a, "finance/getbidfininfo").getAsJsonObject().deepCopy();
            if (!a.fin.has("auditChances")) a.fin.addProperty("auditChances", 2);
            a.fin.add("withdraws", arr(cannedData(a, "finance/mywithdraw").getAsJsonObject(), "detail").deepCopy());
        }
        return a.fin;
    }

    /** The data's answer for the call kept under the request's values of the parameters (customer, month, kind); {} for
     *  values it has none for. */
    private JsonObject keyed(Call c, String... params) {
        JsonElement d = cannedData(c.me, c.path);
        for (String p : params) {
            d = d.isJsonObject() && d.getAsJsonObject().has(c.p(p)) ? d.getAsJsonObject().get(c.p(p)) : new JsonObject();
        }
        return d.getAsJsonObject();
    }

    /** An answer with its detail[] cut into pages of the given size. */
    private static JsonObject paged(Call c, JsonObject d, int size) {
        JsonArray all = arr(d, "detail"), part = new JsonArray();
        int page = Math.max(1, c.pi("page", 1));
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) part.add(all.get(i));
        d.add("detail", part);
        d.addProperty("page", page);
        d.addProperty("totalPage", Math.max(1, (all.size() + size - 1) / size));
        return d;
    }

    // ------------------------------------------------------------------ helpers: customers, follow-ups

    /** Stores one customer of modifycustomers with a server id and its added/deleted extends; answers it as the app reads it back. */
    private JsonObject modifyCustomer(Acct me, JsonObject in) {
        String cid = str(in, "cid");
        JsonObject stored = me.customers.get(cid), c = in.deepCopy(), ext = obj(in, "customerExtend");
        for (String k : new String[]{"_id", "customerExtend", "server_auto_id", "is_web_sync", "sortKey"}) c.remove(k);
        c.addProperty("id", stored != null ? stored.get("id").getAsLong() : ++seq);
        c.addProperty("bid", me.bid());
        c.addProperty("update_time", now());
        if (!c.has("create_time")) c.addProperty("create_time", now());
        JsonArray added = new JsonArray();
        for (JsonElement e : arr(ext, "add")) {
            JsonObject x = e.getAsJsonObject().deepCopy();
            JsonObject old = extById(me, str(x, "id"));
            me.exts.remove(old);
            JsonElement localId = x.remove("_id");
            x.remove("server_auto_id");
            x.addProperty("id", old != null ? old.get("id").getAsLong() : ++seq);
            x.addProperty("cid", cid);
            x.addProperty("status", 1);
            if (!x.has("bappceid")) x.addProperty("bappceid", "ce" + str(x, "id"));
            me.exts.add(x);
            JsonObject back = x.deepCopy();
            if (localId != null) back.add("_id", localId);
            added.add(back);
        }
        for (String id : str(ext, "deleted").split(",")) me.exts.remove(extById(me, id.trim()));
        int status = c.has("status") ? num(c, "status") : 1;
        c.addProperty("status", status); // a new customer sent without status is stored as a normal one
        if (status == 0 || status == -1) {
            me.customers.remove(cid);
            for (JsonObject x : new ArrayList<JsonObject>(me.exts)) if (str(x, "cid").equals(cid)) me.exts.remove(x);
        } else {
            me.customers.put(cid, c);
        }
        me.pendingNew.remove(cid);
        JsonObject back = c.deepCopy();
        if (in.has("_id")) back.add("_id", in.get("_id"));
        back.add("customerExtend", jo("add", added, "deleted", str(ext, "deleted")));
        return back;
    }

    private static JsonObject extById(Acct me, String id) {
        for (JsonObject o : me.exts) if (!id.isEmpty() && !"0".equals(id) && str(o, "id").equals(id)) return o;
        return null;
    }

    private JsonObject customersOf(Acct me, List<String> cids) {
        JsonArray cs = new JsonArray(), xs = new JsonArray();
        for (String cid : cids) {
            if (!me.customers.containsKey(cid)) continue;
            cs.add(me.customers.get(cid).deepCopy());
            for (JsonObject x : me.exts) if (str(x, "cid").equals(cid)) xs.add(x.deepCopy());
        }
        return jo("customers", cs, "extends", xs);
    }

    /** Stores uploaded follow-ups (done or todo): new ones get a server id, status -1 deletes; answers {is_success, id, temp_id}. */
    private JsonArray importFollows(Call c, String kind, List<JsonObject> store, String timeIn, String timeOut) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.arr("data")) {
            JsonObject f = e.getAsJsonObject().deepCopy(), old = null;
            String id = str(f, "id"), time = str(f, timeIn);
            for (JsonObject o : store) if (!id.isEmpty() && str(o, "id").equals(id)) old = o;
            store.remove(old);
            if (old == null) id = String.valueOf(++seq);
            out.add(jo("is_success", 1, "id", id, "temp_id", str(f, "tempId")));
            if (num(f, "status") == -1) continue;
            for (String k : new String[]{"tempId", timeIn, "is_web_sync", "update_time"}) f.remove(k);
            f.addProperty("id", id);
            if (!f.has("create_time")) f.addProperty("create_time", now());
            f.addProperty(timeOut, time.isEmpty() ? str(f, "create_time") : time);
            f.addProperty("update_time", now()); // as text, as the server sends it
            store.add(f);
            held(c, kind).add(version(f)); // the uploading device holds it
        }
        return out;
    }

    /** What the calling device holds of a kind (dones, followInfo, messageInfo). */
    private static Set<String> held(Call c, String kind) {
        String k = kind + " " + c.p("deviceCode");
        if (!c.me.held.containsKey(k)) c.me.held.put(k, new HashSet<String>());
        return c.me.held.get(k);
    }

    /** A follow-up, to-do or message as a device holds it: its id and last change. */
    private static String version(JsonObject o) {
        return str(o, "id") + " " + str(o, "update_time");
    }

    /** A sync download: everything when the app has nothing (flag 1), else what the device does not hold yet (added or
     *  changed elsewhere). */
    private static JsonArray notHeld(Call c, String kind, List<JsonObject> store) {
        if (c.pi("flag", 0) == 1) held(c, kind).clear();
        JsonArray out = new JsonArray();
        for (JsonObject o : store) if (held(c, kind).add(version(o))) out.add(o.deepCopy());
        return out;
    }

    /** Download of the todo/message sync: all (type 1) on flag 1, else what the device does not hold yet (type 2). */
    private static JsonObject syncList(Call c, String key, List<JsonObject> store) {
        return jo("type", c.pi("flag", 0) == 1 ? 1 : 2, key, notHeld(c, key, store));
    }

    // ------------------------------------------------------------------ helpers: IM

    private Map<String, JsonObject> myFriends(String clientId) {
        if (!friends.containsKey(clientId)) friends.put(clientId, new LinkedHashMap<String, JsonObject>());
        return friends.get(clientId);
    }

    private void befriend(String a, String b, String remarkByA) {
        String conv = "conv_" + (a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a);
        myFriends(a).put(b, jo("conv_id", conv, "comment", remarkByA));
        myFriends(b).put(a, jo("conv_id", conv, "comment", ""));
        JsonArray both = new JsonArray();
        both.add(a);
        both.add(b);
        imSave(conv, "", 0, both, null);
    }

    private void imGroup(JsonObject g) {
        imSave(str(g, "gid"), str(g, "gname"), 1, arr(g, "members"), obj(g, "remarks"));
    }

    /** A group notice to the user, in the user's notice conversation (type 9: not one of the app's ConversationType values). */
    private void imNotice(String to, String text) {
        JsonArray members = new JsonArray();
        members.add(to);
        members.add("kb_notice");
        imSave("notice_" + to, "群通知", 9, members, null);
        imApi("sendText", new Class<?>[]{String.class, String.class, String.class, Map.class}, "kb_notice", "notice_" + to, text, null);
    }

    /** Saves the conversation (members, name, type, user_infos) in the IM service, as the backend does with LeanCloud's.
     *  In a group a member's display_name is the member's remark of the group (the app reads its own as the group's
     *  alias), else the investor's display_name; in a chat of two it is the member's name; kb_notice, no user, takes the
     *  conversation's name. "name" is the member's own name, which the app shows where display_name is empty. */
    private void imSave(String id, String name, int type, JsonArray members, JsonObject remarks) {
        Map<String, Map<String, Object>> infos = new LinkedHashMap<String, Map<String, Object>>();
        for (JsonElement m : members) {
            Map<String, Object> info = new HashMap<String, Object>();
            JsonObject u = im(m.getAsString());
            String remark = str(remarks, m.getAsString());
            info.put("display_name", u == null ? name : remarks == null ? displayName(u) : remark.isEmpty() ? str(u, "display_name") : remark);
            info.put("name", displayName(u));
            info.put("avater", str(u, "avater"));
            infos.put(m.getAsString(), info);
        }
        imApi("saveConversation", new Class<?>[]{String.class, String.class, int.class, Map.class}, id, name, type, infos);
    }

    /** A call of LeanCloud IM's REST API: its stand-in (stubs/src ImRestApi) where it runs in this process (the app's, the
     *  tests'); the server alone runs without IM. */
    private static void imApi(String method, Class<?>[] types, Object... args) {
        try {
            Class.forName("com.avos.avoscloud.im.v2.ImRestApi").getMethod(method, types).invoke(null, args);
        } catch (ClassNotFoundException e) {
            // no IM service here
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private String convId(String me, String other) {
        return str(myFriends(me).get(other), "conv_id");
    }

    /** 0 not invited, 1 waiting for the other's verification, 2 friends. */
    private int friendStatus(String me, String other) {
        if (myFriends(me).containsKey(other)) return 2;
        for (JsonObject i : friendInvites) if (str(i, "from").equals(me) && str(i, "to").equals(other) && num(i, "status") == 0) return 1;
        return 0;
    }

    private static String displayName(JsonObject u) {
        String n = num(u, "type") == 1 ? str(u, "nickname") : str(u, "name");
        return n.isEmpty() ? str(u, "mobilephone") : n;
    }

    private static JsonObject contact(JsonObject u) {
        return jo("mobilephone", str(u, "mobilephone"), "nickname", str(u, "nickname"), "avater", str(u, "avater"),
                "type", num(u, "type"), "client_id", str(u, "client_id"));
    }

    private JsonArray friendList(String me, JsonObject group) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonObject> e : myFriends(me).entrySet()) {
            JsonObject u = im(e.getKey()), f = jo("display_name", displayName(u), "nickname", str(u, "nickname"),
                    "t_user_client_id", e.getKey(), "avater", str(u, "avater"), "t_user_type", num(u, "type"),
                    "display_nick", num(u, "type") == 1 ? 1 : 0, "comment", str(e.getValue(), "comment"),
                    "conv_id", str(e.getValue(), "conv_id"));
            if (group != null) f.addProperty("is_in_group", isMember(group, e.getKey()) ? 1 : 0);
            out.add(f);
        }
        return out;
    }

    private static boolean isMember(JsonObject g, String clientId) {
        return g != null && arr(g, "members").contains(new JsonPrimitive(clientId));
    }

    private JsonObject groupInvite(String invid) {
        for (JsonObject i : groupInvites) if (str(i, "invid").equals(invid)) return i;
        return null;
    }

    /** The invitee joins once both the invitee and the group owner have agreed. */
    private JsonObject joinIfAgreed(JsonObject inv) {
        JsonObject g = groups.get(str(inv, "gid"));
        if ("1".equals(str(inv, "user_status")) && "1".equals(str(inv, "manager_status")) && !isMember(g, str(inv, "to"))) {
            arr(g, "members").add(str(inv, "to"));
            imGroup(g);
        }
        return errData(0, "操作成功", 0, "");
    }

    // ------------------------------------------------------------------ helpers: portfolios

    private JsonObject portfolio(String symbol) {
        for (JsonElement e : arr(data, "portfolios")) if (!symbol.isEmpty() && str(e.getAsJsonObject(), "symbol").equals(symbol)) return e.getAsJsonObject();
        return null;
    }

    private JsonArray portfoliosOf(String owner) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "portfolios")) {
            if (!str(e.getAsJsonObject(), "owner").equals(owner)) continue;
            JsonObject brief = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"comments", "comment_list", "rebalancing", "performances", "performances_last_year", "holdings"}) brief.remove(k);
            out.add(brief);
        }
        return out;
    }

    private JsonObject favourite(Call c, boolean add) {
        if (portfolio(c.p("symbol")) == null) return err(1, "组合不存在");
        if (add) c.me.favourites.add(c.p("symbol"));
        else c.me.favourites.remove(c.p("symbol"));
        return ok(null, add ? "关注成功" : "已取消关注");
    }

    /** The account's commission-change records, seeded from the data file's answer to getbrokerageresults. */
    private JsonArray brokerage(Acct me) {
        if (me.brokerage == null) {
            me.brokerage = new JsonArray();
            for (JsonElement e : arr(obj(obj(data, "responses"), "bcustomer/getbrokerageresults"), "data")) {
                if (str(e.getAsJsonObject(), "bid").equals(me.bid())) me.brokerage.add(e.deepCopy());
            }
        }
        return me.brokerage;
    }

    // ------------------------------------------------------------------ helpers: JSON and HTTP

    private static JsonObject ok(JsonElement d) {
        return ok(d, "成功");
    }

    private static JsonObject ok(JsonElement d, String msg) {
        JsonObject r = jo("code", 0, "msg", msg);
        if (d != null) r.add("data", d);
        return r;
    }

    private static JsonObject err(int code, String msg) {
        return jo("code", code, "msg", msg);
    }

    /** Envelope of the IM calls that carry their result in data {err_no, err_msg}. */
    private static JsonObject errData(int code, String msg, int errNo, String errMsg) {
        return jo("code", code, "msg", msg, "data", jo("err_no", errNo, "err_msg", errMsg));
    }

    /** A JSON object from key/value pairs (values: JsonElement, Number, Boolean or text). */
    private static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String k) {
        try { return Integer.parseInt(str(o, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray n = new JsonArray();
        if (o != null && e == null) o.add(k, n);
        return n;
    }

    private static JsonArray arrOf(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static Set<String> set(String... s) {
        return new HashSet<String>(Arrays.asList(s));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject parseBody(String body) {
        if (body.trim().startsWith("{")) {
            try { return JsonParser.parseString(body).getAsJsonObject(); } catch (RuntimeException ignored) { }
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : parseForm(body.trim()).entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) { }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) ex.getResponseBody().write(body);
        ex.close();
    }
}
