/* Stand-in for the account and cloud-service servers (not served): the ServicePath hosts the app
   reaches through HttpMethods/HttpService. Plain JDK HTTP server + Gson, in-memory state seeded from
   stubs/data/account_server.json (-Dvaltatro.server.data=<file> points at another). Parameters are read
   from the query string (merged with a form body), answers are JSON with the entities' field names.
   Verification codes are random, printed on the console and readable through lastCode(). */
package com.valtatro.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class AccountServer {
    // error codes, as the app's callers test them
    static final String OK = "0";
    static final String BAD_PARAM = "10901001";
    static final String DEVICES_UNCHANGED = "10901004";
    static final String BAD_PHONE = "10901022";
    static final String BAD_EMAIL = "10901023";
    static final String THIRD_NO_USER = "10902002";
    static final String WRONG_PASSWORD = "10902003";
    static final String THIRD_BIND_NO_ACCOUNT = "10902004";
    static final String THIRD_BIND_WRONG_PASSWORD = "10902005";
    static final String NEED_COUNTRY_CODE = "10902007";
    static final String PHONE_CODE_WRONG = "10902009";
    static final String PHONE_CODE_EXPIRED = "10902010";
    static final String NO_ACCOUNT = "10902011";
    static final String SESSION_INVALID = "10902012";
    static final String PHONE_USED = "10902020";
    static final String EMAIL_USED = "10902021";
    static final String PHONE_CODE_TOO_FREQUENT = "10902025";
    static final String MAIL_CODE_TOO_FREQUENT = "10902027";
    static final String MAIL_CODE_WRONG = "10902029";
    static final String MAIL_CODE_EXPIRED = "10902030";
    static final String VAS_SESSION_INVALID = "10903007";
    static final String NO_CLOUD_STORAGE = "10903001";
    static final String BOUND_BY_OTHER = "10905001";
    static final String NOT_OWNER = "10905002";
    static final String LOCKED_BY_OTHER = "10905004";
    static final String INVITE_INVALID = "10905008";
    static final String IS_OWNER = "10905009";
    static final String ALREADY_GUEST = "10905010";
    static final String DEVICE_LIMIT = "10905014";
    static final String GUEST_LIMIT = "10905015";
    static final String BAD_DATE = "10908102";
    static final String NO_VIDEO = "10908103";
    static final String BEYOND_DOWNLOAD_AREA = "-1";

    static final String APP_PACKAGE = "api/app/package/";
    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    static final long CODE_RESEND_MS = 60 * 1000L;

    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    static final Pattern PHONE = Pattern.compile("^[0-9]{5,15}$");
    static final Pattern FULL_PHONE = Pattern.compile("^\\+?([0-9]{1,4})-([0-9]{5,15})$");
    static final Pattern USER_ID = Pattern.compile("^0[0-9]{1,9}$");

    enum Guard { OPEN, SESSION, PUSH, VAS }

    interface Handler {
        Map<String, Object> handle(Req r) throws Exception;
    }

    static final class Route {
        final Guard guard;
        final Handler handler;

        Route(Guard guard, Handler handler) {
            this.guard = guard;
            this.handler = handler;
        }
    }

    /** One request: merged parameters, the caller's account once the guard passed, the base URL. */
    static final class Req {
        final Map<String, String> params;
        final String base;
        ServerState.Account account;

        Req(Map<String, String> params, String base) {
            this.params = params;
            this.base = base;
        }

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private final ServerState state = new ServerState();
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService pool;
    private WeChatOAuth weChat;

    private AccountServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port), seeded from the data file. */
    public static AccountServer start(int port) throws IOException {
        AccountServer s = new AccountServer();
        s.state.load(System.getProperty("valtatro.server.data", ServerState.DEFAULT_DATA));
        s.installAccountRoutes();
        DeviceApi.install(s.routes, s.state);
        VasApi.install(s.routes, s.state);
        s.weChat = WeChatOAuth.install(s.routes, s.state);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "account-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::serve);
        s.server.start();
        System.out.println("[AccountServer] listening on " + s.getBaseUrl());
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's debug hosts take, e.g. http://127.0.0.1:18080/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * The last verification code sent to a target: an e-mail address, a phone number ("+86-138...",
     * "86-138..." or just the number) or an account's UserID. Null when none was sent.
     */
    public String lastCode(String target) {
        synchronized (state) {
            if (target == null) return null;
            String t = target.trim();
            return state.lastCodes.get(t.contains("@") ? t.toLowerCase() : t.startsWith("+") ? t.substring(1) : t);
        }
    }

    /** The last password-reset mail sent to an e-mail address (its code and the link to the reset page); null when none. */
    public String lastMail(String email) {
        synchronized (state) {
            return state.mails.get(email.trim().toLowerCase());
        }
    }

    /**
     * What the server keeps of a device (for tests): Owner, GuestKey, WifiInfo (cacheNetwork),
     * RemarkName, SecretKey and Permission (in the owner's list); null for a device it does not know.
     */
    public Map<String, String> device(String deviceId) {
        synchronized (state) {
            ServerState.Binding b = state.bindings.get(deviceId);
            if (b == null) return null;
            Map<String, String> m = new HashMap<>();
            m.put("Owner", b.ownerId);
            m.put("GuestKey", b.guestKey);
            m.put("WifiInfo", b.wifiInfo);
            ServerState.Account owner = b.ownerId == null ? null : state.accounts.get(b.ownerId);
            ServerState.Device d = owner == null ? null : owner.devices.get(deviceId);
            m.put("RemarkName", d == null ? null : d.remark);
            m.put("SecretKey", d == null ? null : d.secretKey);
            m.put("Permission", d == null ? null : d.permission);
            return m;
        }
    }

    /**
     * What the owner's GetShareLink gives (for tests, as if from the owner's other phone): a new
     * one-use share link of the device, for the account guestId ("" = whoever opens it), with the
     * visitor permission given. Null for a device without owner.
     */
    public String shareLink(String deviceId, String guestId, String permission) {
        synchronized (state) {
            ServerState.Binding b = state.bindings.get(deviceId);
            ServerState.Account owner = b == null || b.ownerId == null ? null : state.accounts.get(b.ownerId);
            if (owner == null) return null;
            return DeviceApi.link(getBaseUrl(), DeviceApi.newInvite(state, b, owner, permission, "1", guestId), owner);
        }
    }

    /** The newest unused invitation addressed to an account: InviteCode, DeviceID, Permission, Message; null when none. */
    public Map<String, String> invitation(String guestId) {
        synchronized (state) {
            Map<String, String> m = null;
            for (ServerState.Invite inv : state.invites.values()) {
                if (inv.used || !inv.guestId.equals(guestId)) continue;
                if (m != null && Long.parseLong(m.get("ExpiresAt")) > inv.expiresAt) continue;
                m = new HashMap<>();
                m.put("InviteCode", inv.code);
                m.put("DeviceID", inv.deviceId);
                m.put("Permission", inv.permission);
                m.put("Message", inv.message);
                m.put("ExpiresAt", String.valueOf(inv.expiresAt));
            }
            return m;
        }
    }

    /** The visitors of a device with their permissions (GuestID -> Permission); empty for an unknown device. */
    public Map<String, Integer> guests(String deviceId) {
        synchronized (state) {
            Map<String, Integer> m = new LinkedHashMap<>();
            ServerState.Binding b = state.bindings.get(deviceId);
            if (b != null) for (ServerState.Guest g : b.guests) m.put(g.guestId, g.permission);
            return m;
        }
    }

    /** What an account registered for push (Users/UploadPushParam.ashx: GoogleID, Brand, ...); null for an unknown account. */
    public Map<String, String> pushParams(String userId) {
        synchronized (state) {
            ServerState.Account a = state.accounts.get(userId);
            return a == null ? null : new HashMap<>(a.push);
        }
    }

    /** The cloud alarm messages an account deleted (msg/delete, msg/deleteAll); null for an unknown account. */
    public Set<String> deletedCloudMessages(String userId) {
        synchronized (state) {
            ServerState.Account a = state.accounts.get(userId);
            return a == null ? null : new HashSet<>(a.deletedMsgs);
        }
    }

    /** The feedback received through feedback/add (its parameters: fmsg, ftel, fappuserid, ...), oldest first. */
    public List<Map<String, String>> feedback() {
        synchronized (state) {
            return new ArrayList<>(state.feedback);
        }
    }

    /** The package orders made through pay/order (order_id, device_id, pay_way, user, paid), oldest first. */
    public List<Map<String, String>> orders() {
        synchronized (state) {
            return new ArrayList<>(state.orders);
        }
    }

    /** Publishes a new app release (version a.b.c.d with its notes and installation package); "" withdraws it. */
    public void publishApp(String version, String notes, byte[] apk) {
        synchronized (state) {
            state.appUpdate.put("VersionNO", version);
            state.appUpdate.put("VerionMsg", notes);
            state.appPackage = apk;
        }
    }

    /** a.b.c.d packed as the app packs its own version (a in the top byte); 0 for none */
    static long appVersion(String v) {
        long n = 0;
        String[] parts = v.trim().split("\\.");
        for (int i = 0; i < 4; i++) {
            long part = 0;
            try {
                part = i < parts.length ? Long.parseLong(parts[i]) & 0xff : 0;
            } catch (NumberFormatException e) {
                part = 0;
            }
            n = (n << 8) | part;
        }
        return n;
    }

    /** The WeChat app's part of a WeChat sign-in: the user unionId (nickname) agrees and WeChat hands app appId a one-use code. */
    public String weChatAuthorize(String appId, String unionId, String nickname) {
        synchronized (state) {
            return weChat.authorize(appId, unionId, nickname);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 1) System.setProperty("valtatro.server.data", args[1]);
        AccountServer s = start(port);
        System.out.println("Account/cloud server running at " + s.getBaseUrl()
                + "  (set it as the login debug dialog's index host and added-server host)");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            // the raw request target, so that a path starting with "//" is not read as a host
            String target = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
            String path = URLDecoder.decode(target.replaceFirst("[?#].*$", ""), "UTF-8").replaceAll("^/+", "").toLowerCase();
            if (path.startsWith(VasApi.CLIP_PREFIX)) {
                byte[] clip;
                synchronized (state) {
                    clip = VasApi.clip(state, path, ex.getRequestURI().getRawQuery());
                }
                sendBytes(ex, clip);
                return;
            }
            if (path.startsWith(VasApi.WEB_PREFIX)) {
                String page = VasApi.page(path.substring(VasApi.WEB_PREFIX.length()));
                if (page == null) {
                    send(ex, 404, "{\"error\":\"not found\"}");
                } else {
                    byte[] html = page.getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    ex.sendResponseHeaders(200, html.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(html);
                    }
                }
                return;
            }
            if (path.startsWith(APP_PACKAGE)) {
                byte[] apk;
                synchronized (state) {
                    long release = appVersion(String.valueOf(state.appUpdate.get("VersionNO")));
                    apk = release > 0 && path.equals(APP_PACKAGE + release + ".apk") ? state.appPackage : null;
                }
                sendBytes(ex, apk);
                return;
            }
            if (path.equals(MAIL_RESET_PAGE)) {
                Map<String, String> form = new LinkedHashMap<>();
                parse(ex.getRequestURI().getRawQuery(), form);
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
                byte[] html;
                synchronized (state) {
                    html = mailReset(form).getBytes(StandardCharsets.UTF_8);
                }
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, html.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(html);
                }
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                System.out.println("[AccountServer] 404 " + ex.getRequestMethod() + " /" + path);
                send(ex, 404, "{\"error\":\"not found\"}");
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Req req = new Req(params, "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/");
            Map<String, Object> answer;
            synchronized (state) {
                String denied = guard(route.guard, req);
                answer = denied != null ? result(denied) : route.handler.handle(req);
            }
            System.out.println("[AccountServer] /" + path + " -> " + answer.get("error_code"));
            send(ex, 200, gson.toJson(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A file's bytes, or 404 when there is none. */
    private static void sendBytes(HttpExchange ex, byte[] bytes) throws IOException {
        if (bytes == null) {
            send(ex, 404, "{\"error\":\"not found\"}");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            // the first non-empty value wins (the public parameters may repeat a name)
            if (!into.containsKey(k) || into.get(k).isEmpty()) into.put(k, v);
        }
    }

    /** Checks the caller's session; returns the error code to answer, or null when it may go on. */
    private String guard(Guard g, Req r) {
        if (g == Guard.OPEN) return null;
        ServerState.Session s = state.sessions.get(r.get("SessionID"));
        if (s != null && s.userId.equals(r.get("UserID"))) {
            r.account = state.accounts.get(s.userId);
        } else if (g == Guard.VAS) {
            r.account = fromToken(r.get("Token"));
        }
        if (r.account != null) return null;
        return g == Guard.SESSION ? SESSION_INVALID : VAS_SESSION_INVALID;
    }

    /** The VAS token is hex32(UserID) + hex32(SessionID) + hex32(code1) + hex32(code2). */
    private ServerState.Account fromToken(String token) {
        if (token.length() < 16) return null;
        try {
            String userId = String.valueOf(Long.parseLong(token.substring(0, 8), 16));
            String sessionId = String.valueOf(Long.parseLong(token.substring(8, 16), 16));
            ServerState.Session s = state.sessions.get(sessionId);
            if (s == null || Long.parseLong(s.userId) != Long.parseLong(userId)) return null;
            return state.accounts.get(s.userId);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Map<String, Object> result(String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", code);
        return m;
    }

    // ---------------------------------------------------------------- accounts and codes

    private void route(String path, Guard g, Handler h) {
        routes.put(path.toLowerCase(), new Route(g, h));
    }

    private void installAccountRoutes() {
        route("Users/LoginCheck.ashx", Guard.OPEN, this::login);
        route("Users/ThirdLogin.ashx", Guard.OPEN, this::thirdLogin);
        route("Users/Logout.ashx", Guard.SESSION, r -> {
            state.sessions.remove(r.get("SessionID"));
            return result(OK);
        });
        route("Users/GetCountryCodeList.ashx", Guard.OPEN, r -> {
            Map<String, Object> m = result(OK);
            m.put("CountryCodeList", gson.toJson(state.countryCodes));
            return m;
        });
        route("Account/IsAccountExisted.ashx", Guard.OPEN, this::accountExists);
        route("Users/PhoneCheckCode.ashx", Guard.OPEN, this::phoneCheckCode);
        route("Users/PhoneVerifyCodeCheck.ashx", Guard.OPEN,
                r -> result(checkCode(phoneKey(r.get("CountryCode"), r.get("PhoneNO")), r.get("VerifyCode"), false, false)));
        route("Users/SendMail.ashx", Guard.OPEN, this::sendMail);
        route("Users/RegisterCheck.ashx", Guard.OPEN, this::register);
        route("Users/WX/BindMobile", Guard.SESSION, this::bindMobile);
        route("Users/WX/BindEmail", Guard.SESSION, this::bindEmail);
        route("Password/GetAccountByEmail.ashx", Guard.OPEN, this::accountByEmail);
        route("Password/GetAccountByPhoneNO.ashx", Guard.OPEN, this::accountByPhone);
        route("Password/CheckPhoneVKey.ashx", Guard.OPEN, this::checkPhoneVKey);
        route("Password/ResetPWD.ashx", Guard.OPEN, this::resetPwd);
        route("Users/UploadPushParam.ashx", Guard.PUSH, r -> {
            r.account.push.putAll(r.params);
            return result(OK);
        });
        route("feedback/add", Guard.OPEN, r -> {
            state.feedback.add(new LinkedHashMap<>(r.params));
            System.out.println("[AccountServer] feedback: " + r.get("fmsg"));
            return result(OK);
        });
        route("api/app/checkupgrade.ashx", Guard.OPEN, r -> {
            // a release newer than the caller's AppVersion (a.b.c.d packed into an int) is offered
            Map<String, Object> m = result(OK);
            long release = appVersion(String.valueOf(state.appUpdate.get("VersionNO")));
            long app;
            try {
                app = Long.parseLong(r.get("AppVersion")) & 0xffffffffL;
            } catch (NumberFormatException e) {
                app = 0;
            }
            boolean newer = release > app;
            m.put("UpdateFlag", newer ? 1 : 0);
            m.put("VersionNO", newer ? String.valueOf(release) : "");
            m.put("VerionMsg", newer ? state.appUpdate.get("VerionMsg") : "");
            m.put("URL", newer ? r.base + APP_PACKAGE + release + ".apk" : "");
            return m;
        });
        route("appinfo/BootDiagram/IsShow.ashx", Guard.OPEN, r -> {
            Map<String, Object> m = result(OK);
            m.put("show", state.advertiseShow);
            return m;
        });
    }

    static String phoneKey(String countryCode, String phone) {
        return countryCode.replaceAll("^\\+", "") + "-" + phone;
    }

    private ServerState.Account byEmail(String email) {
        for (ServerState.Account a : state.accounts.values()) if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    private ServerState.Account byPhone(String countryCode, String phone) {
        String key = phoneKey(countryCode, phone);
        for (ServerState.Account a : state.accounts.values()) {
            if (!a.phone.isEmpty() && phoneKey(a.countryCode, a.phone).equals(key)) return a;
        }
        return null;
    }

    private List<ServerState.Account> byPhoneAnyCountry(String phone) {
        List<ServerState.Account> out = new ArrayList<>();
        for (ServerState.Account a : state.accounts.values()) if (a.phone.equals(phone)) out.add(a);
        return out;
    }

    /** Finds an account by e-mail, "+cc-phone", UserID or a bare phone number; errors as LoginCheck. */
    private Object findAccount(String user) {
        if (user.contains("@")) {
            if (!EMAIL.matcher(user).matches()) return BAD_EMAIL;
            ServerState.Account a = byEmail(user);
            return a != null ? a : NO_ACCOUNT;
        }
        java.util.regex.Matcher m = FULL_PHONE.matcher(user);
        if (user.startsWith("+") || m.matches()) {
            if (!m.matches()) return BAD_PHONE;
            ServerState.Account a = byPhone(m.group(1), m.group(2));
            return a != null ? a : NO_ACCOUNT;
        }
        if (USER_ID.matcher(user).matches() && state.accounts.containsKey(user)) return state.accounts.get(user);
        if (!PHONE.matcher(user).matches()) return BAD_PHONE;
        List<ServerState.Account> found = byPhoneAnyCountry(user);
        if (found.isEmpty()) return NO_ACCOUNT;
        return found.size() == 1 ? found.get(0) : NEED_COUNTRY_CODE;
    }

    private Map<String, Object> loginAnswer(ServerState.Account a) {
        ServerState.Session s = new ServerState.Session();
        s.userId = a.id;
        do {
            s.sessionId = state.randomInt();
        } while (state.sessions.containsKey(s.sessionId));
        s.sessionId2 = state.randomInt();
        state.sessions.put(s.sessionId, s);
        Map<String, Object> m = result(OK);
        m.put("UserID", a.id);
        m.put("SessionID", s.sessionId);
        m.put("SessionID2", s.sessionId2);
        m.put("P2PVerifyCode1", state.randomInt());
        m.put("P2PVerifyCode2", state.randomInt());
        m.put("PhoneNO", a.phone);
        m.put("Email", a.email);
        m.put("CountryCode", a.countryCode);
        m.put("NickName", a.nickName);
        return m;
    }

    private Map<String, Object> login(Req r) {
        Object found = findAccount(r.get("User"));
        if (found instanceof String) return result((String) found);
        ServerState.Account a = (ServerState.Account) found;
        if (!a.pwdMatches(r.get("Pwd"))) return result(WRONG_PASSWORD);
        return loginAnswer(a);
    }

    /** Option 1 = log in with a platform account, 2 = register a new account for it, 3 = bind it to an existing account. */
    private Map<String, Object> thirdLogin(Req r) {
        String union = r.get("PlatformType") + ":" + r.get("UnionID");
        if (r.get("UnionID").isEmpty()) return thirdError(BAD_PARAM, "UnionID missing");
        ServerState.Account linked = null;
        for (ServerState.Account a : state.accounts.values()) if (a.unions.containsKey(union)) linked = a;
        ServerState.Account a;
        switch (r.get("Option")) {
            case "1":
                if (linked == null) return thirdError(THIRD_NO_USER, "no account for this platform user");
                a = linked;
                break;
            case "2":
                a = linked;
                if (a == null) {
                    a = state.newAccount();
                    a.nickName = r.get("NickName");
                    a.autoAllot = true;
                    a.unions.put(union, r.get("UnionID"));
                }
                break;
            case "3": {
                Object found = findAccount(r.get("User"));
                if (!(found instanceof ServerState.Account)) return thirdError(THIRD_BIND_NO_ACCOUNT, "account not found");
                a = (ServerState.Account) found;
                if (!a.pwdMatches(r.get("UserPwd"))) return thirdError(THIRD_BIND_WRONG_PASSWORD, "wrong password");
                if (linked != null) linked.unions.remove(union);
                a.unions.put(union, r.get("UnionID"));
                if (a.nickName.isEmpty()) a.nickName = r.get("NickName");
                break;
            }
            default:
                return thirdError(BAD_PARAM, "unknown Option");
        }
        Map<String, Object> m = loginAnswer(a);
        m.put("error", "");
        m.put("AutoAllotID", a.autoAllot ? "1" : "0");
        m.put("Reserve", 0);
        return m;
    }

    private static Map<String, Object> thirdError(String code, String text) {
        Map<String, Object> m = result(code);
        m.put("error", text);
        return m;
    }

    private Map<String, Object> accountExists(Req r) {
        String account = r.get("Account");
        if (account.contains("@")) {
            if (!EMAIL.matcher(account).matches()) return result(BAD_EMAIL);
            return result(byEmail(account) != null ? EMAIL_USED : NO_ACCOUNT);
        }
        java.util.regex.Matcher m = FULL_PHONE.matcher(account);
        if (m.matches()) return result(byPhone(m.group(1), m.group(2)) != null ? PHONE_USED : NO_ACCOUNT);
        if (!PHONE.matcher(account).matches()) return result(BAD_PHONE);
        return result(byPhoneAnyCountry(account).isEmpty() ? NO_ACCOUNT : PHONE_USED);
    }

    /** Makes, keeps and prints a new code for key; null when the last one was sent too recently. */
    private String sendCode(String key, String what, String... aliases) {
        ServerState.Code old = state.codes.get(key);
        long now = System.currentTimeMillis();
        if (old != null && now - old.sentAt < CODE_RESEND_MS) return null;
        ServerState.Code c = new ServerState.Code();
        c.code = state.randomDigits(6);
        c.sentAt = now;
        state.codes.put(key, c);
        state.lastCodes.put(key, c.code);
        for (String alias : aliases) if (alias != null && !alias.isEmpty()) state.lastCodes.put(alias, c.code);
        System.out.println("[AccountServer] " + what + " code for " + key + ": " + c.code);
        return c.code;
    }

    /** Compares a code; consume drops it after a match. */
    private String checkCode(String key, String given, boolean mail, boolean consume) {
        ServerState.Code c = state.codes.get(key);
        if (c == null || !c.code.equals(given)) return mail ? MAIL_CODE_WRONG : PHONE_CODE_WRONG;
        if (System.currentTimeMillis() - c.sentAt > CODE_TTL_MS) return mail ? MAIL_CODE_EXPIRED : PHONE_CODE_EXPIRED;
        if (consume) state.codes.remove(key);
        return OK;
    }

    private Map<String, Object> phoneCheckCode(Req r) {
        String cc = r.get("CountryCode"), phone = r.get("PhoneNO");
        if (cc.isEmpty() || !PHONE.matcher(phone).matches()) return result(BAD_PHONE);
        if (byPhone(cc, phone) != null) return result(PHONE_USED);
        String key = phoneKey(cc, phone);
        return result(sendCode(key, "SMS", phone) == null ? PHONE_CODE_TOO_FREQUENT : OK);
    }

    private Map<String, Object> sendMail(Req r) {
        String email = r.get("Email").toLowerCase();
        if (!EMAIL.matcher(email).matches()) return result(BAD_EMAIL);
        ServerState.Account a = byEmail(email);
        if ("0".equals(r.get("SendType")) && a != null) return result(EMAIL_USED);
        return result(sendCode(email, "mail", a != null ? a.id : null) == null ? MAIL_CODE_TOO_FREQUENT : OK);
    }

    private Map<String, Object> register(Req r) {
        String email = r.get("Email").toLowerCase(), cc = r.get("CountryCode"), phone = r.get("PhoneNO");
        String pwd = r.get("Pwd");
        if (pwd.isEmpty() || !pwd.equals(r.get("RePwd"))) return result(BAD_PARAM);
        if (!phone.isEmpty()) {
            if (cc.isEmpty() || !PHONE.matcher(phone).matches()) return result(BAD_PHONE);
            if (byPhone(cc, phone) != null) return result(PHONE_USED);
            String checked = checkCode(phoneKey(cc, phone), r.get("VerifyCode"), false, true);
            if (!OK.equals(checked)) return result(checked);
        } else {
            if (!EMAIL.matcher(email).matches()) return result(BAD_EMAIL);
            if (byEmail(email) != null) return result(EMAIL_USED);
            if ("1".equals(r.get("IsValidMail"))) {
                String checked = checkCode(email, r.get("MailCode"), true, true);
                if (!OK.equals(checked)) return result(checked);
            }
        }
        ServerState.Account a = state.newAccount();
        a.email = phone.isEmpty() ? email : "";
        a.countryCode = phone.isEmpty() ? "" : cc.replaceAll("^\\+", "");
        a.phone = phone;
        a.setPwd(pwd);
        System.out.println("[AccountServer] registered " + a.display() + " as UserID " + a.id);
        return result(OK);
    }

    private Map<String, Object> bindMobile(Req r) {
        String cc = r.get("CountryCode"), phone = r.get("PhoneNO");
        if (cc.isEmpty() || !PHONE.matcher(phone).matches()) return result(BAD_PHONE);
        ServerState.Account other = byPhone(cc, phone);
        if (other != null && other != r.account) return result(PHONE_USED);
        String checked = checkCode(phoneKey(cc, phone), r.get("ValidCode"), false, true);
        if (!OK.equals(checked)) return result(checked);
        r.account.countryCode = cc.replaceAll("^\\+", "");
        r.account.phone = phone;
        r.account.setPwd(r.get("Pwd"));
        r.account.autoAllot = false;
        return result(OK);
    }

    private Map<String, Object> bindEmail(Req r) {
        String email = r.get("Email").toLowerCase();
        if (!EMAIL.matcher(email).matches()) return result(BAD_EMAIL);
        ServerState.Account other = byEmail(email);
        if (other != null && other != r.account) return result(EMAIL_USED);
        String checked = checkCode(email, r.get("ValidCode"), true, true);
        if (!OK.equals(checked)) return result(checked);
        r.account.email = email;
        r.account.setPwd(r.get("Pwd"));
        r.account.autoAllot = false;
        return result(OK);
    }

    /** Reset by e-mail: the "mail" (printed, see lastMail) carries a reset code and a link to the reset page. */
    private Map<String, Object> accountByEmail(Req r) {
        String email = r.get("Email").toLowerCase();
        if (!EMAIL.matcher(email).matches()) return result(BAD_EMAIL);
        ServerState.Account a = byEmail(email);
        if (a == null) return result(NO_ACCOUNT);
        String code = sendCode(email, "password-reset mail", a.id);
        if (code == null) return result(MAIL_CODE_TOO_FREQUENT);
        String mail = "Your password reset code is " + code + ". Choose a new password at " + r.base + MAIL_RESET_PAGE
                + "?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8);
        state.mails.put(email, mail);
        System.out.println("[AccountServer] mail to " + email + ": " + mail);
        return result(OK);
    }

    static final String MAIL_RESET_PAGE = "password/mailreset.html";

    /** The reset mail's page: a form for the code and the new password (twice); posted, it sets the password. */
    private String mailReset(Map<String, String> form) {
        String email = form.getOrDefault("email", "").trim().toLowerCase(), pwd = form.getOrDefault("pwd", "");
        String note = "";
        if (form.containsKey("code")) {
            ServerState.Account a = byEmail(email);
            String checked = a == null ? NO_ACCOUNT : pwd.isEmpty() || !pwd.equals(form.get("repwd")) ? BAD_PARAM
                    : checkCode(email, form.get("code").trim(), true, true);
            if (OK.equals(checked)) {
                a.setPwd(ServerState.md5(pwd).toUpperCase());   // as the app's login sends it
                return "<!DOCTYPE html><html><body><p>The password of " + html(email)
                        + " is changed: log in with the new one.</p></body></html>\n";
            }
            note = "<p>" + (NO_ACCOUNT.equals(checked) ? "No account has this address."
                    : BAD_PARAM.equals(checked) ? "The two passwords are empty or differ."
                    : MAIL_CODE_EXPIRED.equals(checked) ? "The code has expired." : "The code is wrong.") + "</p>\n";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>New password</title></head><body>\n"
                + "<h1>New password for " + html(email) + "</h1>\n" + note
                + "<form method=\"post\"><input type=\"hidden\" name=\"email\" value=\"" + html(email) + "\">\n"
                + "Code from the mail: <input name=\"code\"><br>\nNew password: <input type=\"password\" name=\"pwd\"><br>\n"
                + "Again: <input type=\"password\" name=\"repwd\"><br>\n<button type=\"submit\">Change</button></form></body></html>\n";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Map<String, Object> accountByPhone(Req r) {
        String cc = r.get("CountryCode"), phone = r.get("PhoneNO");
        if (cc.isEmpty() || !PHONE.matcher(phone).matches()) return result(BAD_PHONE);
        ServerState.Account a = byPhone(cc, phone);
        if (a == null) return result(NO_ACCOUNT);
        String key = phoneKey(cc, phone);
        if (sendCode(key, "password-reset SMS", phone, a.id) == null) return result(PHONE_CODE_TOO_FREQUENT);
        ServerState.Ticket t = new ServerState.Ticket();
        t.userId = a.id;
        t.vkey = state.randomInt();
        t.phoneKey = key;
        state.tickets.put(a.id, t);
        Map<String, Object> m = result(OK);
        m.put("ID", a.id);
        m.put("VKey", t.vkey);
        return m;
    }

    private Map<String, Object> checkPhoneVKey(Req r) {
        ServerState.Ticket t = state.tickets.get(r.get("ID"));
        if (t == null || !t.vkey.equals(r.get("VKey"))
                || !t.phoneKey.equals(phoneKey(r.get("CountryCode"), r.get("PhoneNO")))) {
            return result(NO_ACCOUNT);
        }
        String checked = checkCode(t.phoneKey, r.get("PhoneVerifyCode"), false, true);
        if (OK.equals(checked)) t.verified = true;
        return result(checked);
    }

    private Map<String, Object> resetPwd(Req r) {
        ServerState.Ticket t = state.tickets.get(r.get("ID"));
        ServerState.Account a = state.accounts.get(r.get("ID"));
        if (t == null || a == null || !t.verified || !t.vkey.equals(r.get("VKey"))) return result(NO_ACCOUNT);
        String pwd = r.get("NewPwd");
        if (pwd.isEmpty() || !pwd.equals(r.get("ReNewPwd"))) return result(BAD_PARAM);
        a.setPwd(pwd);
        state.tickets.remove(a.id);
        return result(OK);
    }
}
