/*
 * Holds a game account returned by login: its game account id, session token, relogin credentials,
 * linked third-party accounts and the time it was last logged in. parseJson builds an instance
 * from a JSON string. It is reached through loadFromJson, which keeps the stored last_login_time,
 * or fromJsonAtNow, which stamps the current time. toJsonString writes the same layout back so
 * CommonAccountManager can persist it, and getJsonData gives a reduced JSON form without relogin.
 * Linked accounts can be added and then queried by id or by type.
 */
package com.branelin.sdk.login.account;

import com.base.util.StringUtil;
import com.branelin.core.transform.BranelinTransformSourceAction;
import com.branelin.sdk.login.BaseAdditionAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonAccount implements BranelinTransformSourceAction {
    String gameAccountId = "";
    String sessionToken = "";
    ReloginInfo relogin = null;
    /**
     * Linked accounts in insertion order; addLinkAccount keeps ids unique except for blank ones.
     */
    List<LinkAccountInfo> linkAccounts = new ArrayList<>();
    /**
     * Milliseconds since the epoch, 0 until set by loadFromJson or fromJsonAtNow;
     * CommonAccountManager.getAccounts sorts on it.
     */
    long lastLoginTime = 0;

    /**
     * Credentials for logging back in, read from the relogin object. The type is kept as a raw
     * string and resolved to an AccountType only when asked, so an unrecognized code survives a
     * save and reload.
     */
    public static class ReloginInfo {
        String accountType = "";
        String accountId = "";
        String token = "";
        long expireAt = 0L;

        private ReloginInfo() {
        }

        public BaseAdditionAccount.AccountType getAccountType() {
            return BaseAdditionAccount.AccountType.fromValue(accountType);
        }

        public String getAccountId() {
            return accountId;
        }

        public String getToken() {
            return token;
        }

        public long getExpireAt() {
            return expireAt;
        }
    }

    /**
     * One linked account as a raw type code and id; the private constructor means only
     * CommonAccount's own code creates these.
     */
    public static class LinkAccountInfo implements BranelinTransformSourceAction{
        String type = "";
        String id = "";

        private LinkAccountInfo(){}

        public BaseAdditionAccount.AccountType getAccountType(){
            return BaseAdditionAccount.AccountType.fromValue(type) ;
        }

        public String getId(){
            return id;
        }

        @Override
        public JSONObject getJsonData() {
            JSONObject o = new JSONObject();

            try {
                o.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                o.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return o;
        }


        @Override
        public Map<String, Object> getParams() {
            return null;
        }
    }


    private static class JsonKeys {
        public static final String GAME_ACCOUNT_ID = "game_account_id";
        public static final String SESSION_TOKEN = "session_token";
        public static final String RELOGIN = "relogin";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String ACCOUNT_ID = "account_id";
        public static final String TOKEN = "token";
        public static final String EXPIRE_AT = "expire_at";
        public static final String LINK_ACCOUNTS = "link_accounts";
        public static final String TYPE = "type";
        public static final String ID = "id";
        public static final String LAST_LOGIN_TIME = "last_login_time";

    }

    private CommonAccount() {
    }

    /**
     * Parses the account, then re-reads the same string to pick up last_login_time. The time stays
     * 0 when that key is absent or not a number, and the method returns null whenever parseJson
     * does.
     */
    public static CommonAccount loadFromJson(String json) {
        CommonAccount res = parseJson(json);
        if (res != null) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jo != null) {
                res.lastLoginTime = jo.optLong(CommonAccount.JsonKeys.LAST_LOGIN_TIME, res.lastLoginTime);
            }
        }
        return res;
    }

    /**
     * For data that has just come from a login: the account is stamped with the current time, so
     * it sorts ahead of older entries in CommonAccountManager.getAccounts.
     */
    public static CommonAccount fromJsonAtNow(String json) {
        CommonAccount res = parseJson(json);
        if (res != null) {
            res.lastLoginTime = System.currentTimeMillis();
        }
        return res;
    }

    /**
     * Every field other than last_login_time is required. A missing key or wrong type makes the
     * getters throw, and the catch turns that, like unparsable text, into null. For instance, an
     * object lacking relogin yields null even if everything else is present.
     */
    private static CommonAccount parseJson(String json) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == jo) return null;
        try {
            CommonAccount res = new CommonAccount();
            res.gameAccountId = jo.getString(JsonKeys.GAME_ACCOUNT_ID);
            res.sessionToken = jo.getString(JsonKeys.SESSION_TOKEN);

            JSONObject reloginO = jo.getJSONObject(JsonKeys.RELOGIN);
            ReloginInfo reloginInfo = new ReloginInfo();
            reloginInfo.accountType = reloginO.getString(JsonKeys.ACCOUNT_TYPE);
            reloginInfo.accountId = reloginO.getString(JsonKeys.ACCOUNT_ID);
            reloginInfo.token = reloginO.getString(JsonKeys.TOKEN);
            reloginInfo.expireAt = reloginO.getLong(JsonKeys.EXPIRE_AT);

            res.relogin = reloginInfo;

            JSONArray linkAccountArray = jo.getJSONArray(JsonKeys.LINK_ACCOUNTS);
            int linkAccountCnt = linkAccountArray.length();

            for (int i = 0; i < linkAccountCnt; i++) {
                Object linkObj = linkAccountArray.get(i);
                // Non-object entries in link_accounts are skipped rather than failing the whole
                // parse, but an object lacking type or id still fails it.
                if (null != linkObj && linkObj instanceof JSONObject) {
                    LinkAccountInfo linkAccountInfo = new LinkAccountInfo();
                    linkAccountInfo.type = ((JSONObject) linkObj).getString(JsonKeys.TYPE);
                    linkAccountInfo.id = ((JSONObject) linkObj).getString(JsonKeys.ID);

                    res.linkAccounts.add(linkAccountInfo);
                }
            }

            return res;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Writes the layout parseJson expects, with last_login_time for loadFromJson.
     */
    public String toJsonString() {
        JSONObject rootJsonObject = new JSONObject();

        try {
            rootJsonObject.put(CommonAccount.JsonKeys.GAME_ACCOUNT_ID, gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            rootJsonObject.put(CommonAccount.JsonKeys.SESSION_TOKEN, sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //relogin info
        if (relogin != null) {
            // parseJson requires a relogin object to read the string back. Only parseJson creates
            // accounts and it always sets relogin, so accounts built here carry it.
            JSONObject rel = new JSONObject();
            try {
                rel.put(CommonAccount.JsonKeys.ACCOUNT_TYPE, relogin.accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                rel.put(CommonAccount.JsonKeys.ACCOUNT_ID, relogin.accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                rel.put(CommonAccount.JsonKeys.TOKEN, relogin.token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                rel.put(CommonAccount.JsonKeys.EXPIRE_AT, relogin.expireAt);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                rootJsonObject.put(CommonAccount.JsonKeys.RELOGIN, rel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //link accounts info (always written: parseJson requires it)
        {
            JSONArray linkArray = new JSONArray();

            for (LinkAccountInfo li : linkAccounts) {
                JSONObject linkAccountInfo = new JSONObject();
                try {
                    linkAccountInfo.put(CommonAccount.JsonKeys.TYPE, li.type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    linkAccountInfo.put(CommonAccount.JsonKeys.ID, li.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                linkArray.put(linkAccountInfo);
            }

            try {
                rootJsonObject.put(CommonAccount.JsonKeys.LINK_ACCOUNTS, linkArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // Written so loadFromJson can restore the time; parseJson itself ignores it.
            rootJsonObject.put(CommonAccount.JsonKeys.LAST_LOGIN_TIME, lastLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return rootJsonObject.toString();
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public ReloginInfo getRelogin() {
        return relogin;
    }

    public List<LinkAccountInfo> getLinkAccounts() {
        return linkAccounts;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * Duplicates are checked by id alone, so the same id under a different type is not added
     * again. Ids that StringUtil.isBlank reports as blank never match, so each call with such an
     * id appends another entry.
     */
    public void addLinkAccount(BaseAdditionAccount linkedAccount) {

        if (null == linkedAccount) return;

        if (!hasLinkAccount(linkedAccount.getAccountId())) {
            LinkAccountInfo linkAccountInfo = new LinkAccountInfo();
            linkAccountInfo.type = linkedAccount.getAccountTypeValue();
            linkAccountInfo.id = linkedAccount.getAccountId();
            linkAccounts.add(linkAccountInfo);
        }
    }

    /**
     * Linear scan comparing ids exactly; blank input returns false without scanning.
     */
    public boolean hasLinkAccount(String linkedAccountId) {

        if (!StringUtil.isBlank(linkedAccountId)) {
            for (LinkAccountInfo info : linkAccounts) {
                if (linkedAccountId.equals(info.getId())) return true;
            }
        }
        return false;
    }

    /**
     * Compares type codes after resolving each stored type through fromValue, so unrecognized
     * stored codes count as unknown. For example, asking for unknown matches a stored "FOO" entry.
     */
    public boolean hasLinkAccountOfType(BaseAdditionAccount.AccountType accountType) {
        if (null != accountType) {
            for (LinkAccountInfo info : linkAccounts) {
                if (accountType.getValue().equals(info.getAccountType().getValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Like toJsonString (last_login_time included, link_accounts always written), but leaves out
     * relogin.
     */
    @Override
    public JSONObject getJsonData() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("game_account_id", gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jo.put("session_token", sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jo.put("last_login_time", lastLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each entry goes through LinkAccountInfo.getJsonData; an entry that throws is left out
        // instead of aborting the whole object.
        JSONArray linkArray = new JSONArray();
        for (LinkAccountInfo info : linkAccounts) {
            try {
                linkArray.put(info.getJsonData());
            } catch (Throwable t) {}
        }
        try {
            jo.put("link_accounts", linkArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
