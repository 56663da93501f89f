/* Stand-in for WeChat's OAuth API (api.weixin.qq.com, not served): sns/oauth2/access_token,
   sns/oauth2/refresh_token and sns/userinfo, answering from the grants WeChat made. authorize() is the WeChat
   app's part: the user agrees in WeChat, which gives the app a one-use code. Part of AccountServer. */
package com.valtatro.server;

import com.valtatro.server.AccountServer.Guard;
import com.valtatro.server.AccountServer.Route;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class WeChatOAuth {
    static final long CODE_TTL_MS = 5 * 60 * 1000L;
    static final long ACCESS_TTL_S = 7200;

    /** What one user granted one app; a code, an access token and a refresh token each point at one. */
    static final class Grant {
        String appId, openId, unionId, nickname;
        long expiresAt;
    }

    private final ServerState state;
    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();

    private WeChatOAuth(ServerState state) {
        this.state = state;
    }

    static WeChatOAuth install(Map<String, Route> routes, ServerState state) {
        WeChatOAuth w = new WeChatOAuth(state);
        routes.put("sns/oauth2/access_token", new Route(Guard.OPEN, w::accessToken));
        routes.put("sns/oauth2/refresh_token", new Route(Guard.OPEN, w::refresh));
        routes.put("sns/userinfo", new Route(Guard.OPEN, w::userInfo));
        return w;
    }

    /** The WeChat user unionId (named nickname) allows app appId to sign in: the code WeChat hands the app. */
    String authorize(String appId, String unionId, String nickname) {
        Grant g = new Grant();
        g.appId = appId;
        g.unionId = unionId;
        g.openId = "o" + ServerState.md5(appId + ":" + unionId).substring(0, 27);
        g.nickname = nickname;
        g.expiresAt = System.currentTimeMillis() + CODE_TTL_MS;
        String code = state.randomDigits(6) + ServerState.md5(g.openId + System.nanoTime()).substring(0, 26);
        codes.put(code, g);
        return code;
    }

    private Map<String, Object> accessToken(AccountServer.Req r) {
        if (!"authorization_code".equals(r.get("grant_type"))) return error(40002, "invalid grant_type");
        // Any non-empty secret passes here, whereas WeChat rejects a secret that does not belong
        // to the appid.
        if (r.get("secret").isEmpty()) return error(40125, "invalid appsecret");
        Grant g = codes.remove(r.get("code"));
        if (g == null || !g.appId.equals(r.get("appid"))) return error(40029, "invalid code");
        if (g.expiresAt < System.currentTimeMillis()) return error(40163, "code been used or expired");
        String refresh = ServerState.md5(g.openId + state.randomInt() + System.nanoTime());
        refreshTokens.put(refresh, g);
        return tokenAnswer(g, refresh);
    }

    private Map<String, Object> refresh(AccountServer.Req r) {
        if (!"refresh_token".equals(r.get("grant_type"))) return error(40002, "invalid grant_type");
        // Refresh tokens here never lapse, whereas WeChat's stop working after thirty days.
        Grant g = refreshTokens.get(r.get("refresh_token"));
        if (g == null || !g.appId.equals(r.get("appid"))) return error(40030, "invalid refresh_token");
        return tokenAnswer(g, r.get("refresh_token"));
    }

    private Map<String, Object> tokenAnswer(Grant g, String refresh) {
        String access = ServerState.md5(refresh + state.randomInt() + System.nanoTime());
        accessTokens.put(access, g);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", access);
        m.put("expires_in", ACCESS_TTL_S);
        m.put("refresh_token", refresh);
        m.put("openid", g.openId);
        m.put("scope", "snsapi_userinfo");
        m.put("unionid", g.unionId);
        return m;
    }

    private Map<String, Object> userInfo(AccountServer.Req r) {
        // Access tokens here stay valid for as long as the server runs, although expires_in says
        // 7200 seconds, after which WeChat's lapse.
        Grant g = accessTokens.get(r.get("access_token"));
        if (g == null) return error(40001, "invalid credential, access_token is invalid or not latest");
        if (!g.openId.equals(r.get("openid"))) return error(40003, "invalid openid");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("openid", g.openId);
        m.put("nickname", g.nickname);
        // Always empty here, whereas WeChat gives the user's avatar URL along with further profile
        // fields that are absent here.
        m.put("headimgurl", "");
        m.put("unionid", g.unionId);
        return m;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", code);
        m.put("errmsg", msg);
        return m;
    }
}
