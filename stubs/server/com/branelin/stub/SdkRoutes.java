/*
 * The SDK server's routes of the back-end stand-in: get (online params), login and link. Accounts are
 * kept per linked account (type + id), each login gets a new session token and a new relogin token.
 * Every request must carry the WebUtil sign and a game-id header of a game the server knows (the
 * game_id of src/main/assets/sdkinfo.res). Replies are {state:{code,msg}, data}.
 */
package com.branelin.stub;

import com.base.util.WebUtil;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkRoutes {

    static final int BAD_REQUEST = 4001;
    static final int BAD_SIGN = 4002;
    static final int UNKNOWN_GAME = 4003;
    static final int AUTH_FAILED = 4004;
    static final int ACCOUNT_NOT_FOUND = 4005;
    static final int RELOGIN_NEEDED = 5005;
    static final int NOT_LOGGED_IN = 5006;
    static final int LINKED_TO_OTHER = 5007;
    static final long RELOGIN_VALID_S = 30L * 24 * 3600;

    static class Account {
        final String id;
        final List<String[]> links = new ArrayList<>();

        Account(String id) {
            this.id = id;
        }
    }

    private final Map<String, Account> byLink = new HashMap<>();       // "type:id" -> account
    private final Map<String, Account> bySession = new HashMap<>();    // session token -> account
    private final Map<String, String[]> relogins = new HashMap<>();    // "type:id" -> {token, expire_at}
    private final String knownGame;
    private int nextAccount = 100001;

    SdkRoutes() {
        try {
            knownGame = new JSONObject(read("src/main/assets/sdkinfo.res")).optString("game_id");
        } catch (Exception e) {
            throw new IllegalStateException("sdkinfo.res unreadable", e);
        }
    }

    public static void register(BackendServer s) {
        SdkRoutes r = new SdkRoutes();
        s.route("/sdk/get", r::get);
        s.route("/sdk/login", r::login);
        s.route("/sdk/link", r::link);
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    static String reply(int code, String msg, Object data) throws Exception {
        JSONObject out = new JSONObject().put("state", new JSONObject().put("code", code).put("msg", msg));
        if (data != null) {
            out.put("data", data);
        }
        return out.toString();
    }

    /** The request's JSON when it is JSON with the right sign, else the refusal to send (as a String). */
    static Object signed(String body) throws Exception {
        JSONObject req;
        try {
            req = new JSONObject(body);
        } catch (Exception e) {
            return reply(BAD_REQUEST, "body is not JSON", null);
        }
        if (!WebUtil.encryptSHA256ReturnSign(req, WebUtil.SECRET_KEY_NAME, WebUtil.SIGN_SECRET).equals(req.optString(WebUtil.SIGN_KEY))) {
            return reply(BAD_SIGN, "bad sign", null);
        }
        return req;
    }

    /** The request's JSON when its sign and game are right, else the refusal to send. */
    private Object check(HttpExchange ex, String body) throws Exception {
        Object req = signed(body);
        if (req instanceof String) {
            return req;
        }
        if (!knownGame.equals(ex.getRequestHeaders().getFirst("game-id"))) {
            return reply(UNKNOWN_GAME, "unknown game " + ex.getRequestHeaders().getFirst("game-id"), null);
        }
        return req;
    }

    synchronized String get(HttpExchange ex, String body) throws Exception {
        Object checked = check(ex, body);
        if (checked instanceof String) {
            return (String) checked;
        }
        JSONObject req = (JSONObject) checked;
        JSONObject pkg = req.optJSONObject("package_info");
        JSONObject pub = req.optJSONObject("pub_info");
        if (req.optJSONObject("device_info") == null || pkg == null || pkg.optString("package_name").isEmpty()
                || pub == null || pub.optString("publisher").isEmpty() || pub.optString("distributor").isEmpty()) {
            return reply(BAD_REQUEST, "device_info, package_info and pub_info are required", null);
        }
        String params = read("stubs/server/data/online_params.json")
                .replace("{game_id}", knownGame)
                .replace("{package_name}", pkg.optString("package_name"));
        return reply(0, "ok", new JSONObject(params));
    }

    /** Whether the auth of a linked account {type, id, auth:{method, params}} proves it. */
    private boolean authOk(HttpExchange ex, String type, String id, JSONObject auth) {
        JSONObject p = auth.optJSONObject("params");
        if (p == null) {
            p = new JSONObject();
        }
        switch (auth.optString("method")) {
            case "DEVICE_AUTH":
                return "DEVICE".equals(type) && id.equals(ex.getRequestHeaders().getFirst("device-id"));
            case "GOOGLE_PLAY_GAMES_AUTH":
                return "GOOGLE_PLAY_GAME".equals(type) && p.optString("id_token").startsWith("idtoken." + id + ".");
            case "OPPO_NET_AUTH":
                return "OPPO_NET".equals(type) && id.equals(p.optString("ssoid")) && !p.optString("token").isEmpty();
            case "VIVO_NET_AUTH":
                return "VIVO_NET".equals(type) && !p.optString("authtoken").isEmpty();
            case "RELOGIN_AUTH":
                String[] relogin = relogins.get(type + ":" + id);
                return relogin != null && relogin[0].equals(p.optString("relogin_token"))
                        && Long.parseLong(relogin[1]) > System.currentTimeMillis() / 1000;
            default:
                return false;
        }
    }

    synchronized String login(HttpExchange ex, String body) throws Exception {
        Object checked = check(ex, body);
        if (checked instanceof String) {
            return (String) checked;
        }
        JSONObject req = (JSONObject) checked;
        JSONObject link = req.optJSONObject("link_account");
        if (link == null || link.optString("type").isEmpty() || link.optString("id").isEmpty() || link.optJSONObject("auth") == null) {
            return reply(BAD_REQUEST, "link_account {type, id, auth} is required", null);
        }
        String type = link.optString("type");
        String id = link.optString("id");
        Account account = byLink.get(type + ":" + id);
        if (!authOk(ex, type, id, link.getJSONObject("auth"))) {
            // a known account whose proof failed may come back with its relogin token
            return account != null && !"RELOGIN_AUTH".equals(link.getJSONObject("auth").optString("method"))
                    ? reply(RELOGIN_NEEDED, "relogin needed", null) : reply(AUTH_FAILED, "auth failed", null);
        }
        if (account == null) {
            if (req.optInt("create_account") != 1) {
                return reply(ACCOUNT_NOT_FOUND, "no account linked to " + type, null);
            }
            account = new Account(String.valueOf(nextAccount++));
            account.links.add(new String[]{type, id});
            byLink.put(type + ":" + id, account);
        }
        String session = UUID.randomUUID().toString();
        bySession.put(session, account);
        String[] relogin = {UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis() / 1000 + RELOGIN_VALID_S)};
        relogins.put(type + ":" + id, relogin);
        JSONObject data = new JSONObject()
                .put("game_account_id", account.id)
                .put("session_token", session)
                .put("relogin", new JSONObject().put("account_type", type).put("account_id", id)
                        .put("token", relogin[0]).put("expire_at", Long.parseLong(relogin[1])))
                .put("link_accounts", links(account));
        return reply(0, "ok", data);
    }

    synchronized String link(HttpExchange ex, String body) throws Exception {
        Object checked = check(ex, body);
        if (checked instanceof String) {
            return (String) checked;
        }
        JSONObject req = (JSONObject) checked;
        Account account = bySession.get(ex.getRequestHeaders().getFirst("session-token"));
        if (account == null) {
            return reply(NOT_LOGGED_IN, "session-token unknown", null);
        }
        JSONObject link = req.optJSONObject("linked_account");
        if (link == null || link.optString("type").isEmpty() || link.optString("id").isEmpty() || link.optJSONObject("auth") == null) {
            return reply(BAD_REQUEST, "linked_account {type, id, auth} is required", null);
        }
        String type = link.optString("type");
        String id = link.optString("id");
        if (!authOk(ex, type, id, link.getJSONObject("auth"))) {
            return reply(AUTH_FAILED, "auth failed", null);
        }
        Account owner = byLink.get(type + ":" + id);
        if (owner != null && owner != account) {
            return reply(LINKED_TO_OTHER, type + " account is linked to another game account", null);
        }
        if (owner == null) {
            account.links.add(new String[]{type, id});
            byLink.put(type + ":" + id, account);
        }
        return reply(0, "ok", new JSONObject().put("link_accounts", links(account)));
    }

    private static JSONArray links(Account account) throws Exception {
        JSONArray out = new JSONArray();
        for (String[] l : account.links) {
            out.put(new JSONObject().put("type", l[0]).put("id", l[1]));
        }
        return out;
    }
}
