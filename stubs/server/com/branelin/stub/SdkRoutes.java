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
import java.util.function.Predicate;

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

    /** The routes registered last; the pay routes ask it for a request's account. */
    static volatile SdkRoutes current;

    public static void register(BackendServer s) {
        SdkRoutes r = new SdkRoutes();
        current = r;
        s.route("/sdk/get", checked(r.knownGame::equals, r::get));
        s.route("/sdk/login", checked(r.knownGame::equals, r::login));
        s.route("/sdk/link", checked(r.knownGame::equals, r::link));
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

    /** Answers a request that is JSON with the right sign, from a known game. */
    interface Checked {
        String answer(HttpExchange ex, JSONObject req) throws Exception;
    }

    /** The route that refuses a request that is not JSON, has a wrong sign or comes from a game not known, else answers it. */
    static BackendServer.Route checked(Predicate<String> knownGame, Checked handler) {
        return (ex, body) -> {
            JSONObject req;
            try {
                req = new JSONObject(body);
            } catch (Exception e) {
                return reply(BAD_REQUEST, "body is not JSON", null);
            }
            if (!WebUtil.encryptSHA256ReturnSign(req, WebUtil.SECRET_KEY_NAME, WebUtil.SIGN_SECRET).equals(req.optString(WebUtil.SIGN_KEY))) {
                return reply(BAD_SIGN, "bad sign", null);
            }
            String gameId = ex.getRequestHeaders().getFirst("game-id");
            if (!knownGame.test(gameId)) {
                return reply(UNKNOWN_GAME, "unknown game " + gameId, null);
            }
            return handler.answer(ex, req);
        };
    }

    synchronized String get(HttpExchange ex, JSONObject req) throws Exception {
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

    synchronized String login(HttpExchange ex, JSONObject req) throws Exception {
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

    /** The account whose session-token the request carries, or null. */
    synchronized Account sessionAccount(HttpExchange ex) {
        return bySession.get(ex.getRequestHeaders().getFirst("session-token"));
    }

    synchronized String link(HttpExchange ex, JSONObject req) throws Exception {
        Account account = sessionAccount(ex);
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
