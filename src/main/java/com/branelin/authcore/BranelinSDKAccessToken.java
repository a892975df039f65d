/*
 * Builds a snapshot of a logged-in account. parse creates a new token for a CommonAccount through
 * BranelinTransMaker.transferData. onGetData copies the session fields out of a JSON object and
 * builds the nested linked-account list from the same object. currentAccessToken applies parse to
 * whatever account CommonAccountManager reports as current.
 */
package com.branelin.authcore;

import com.base.IPublic;
import com.branelin.core.transform.BranelinTransMaker;
import com.branelin.core.transform.BranelinTransformTargetAction;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Read-only view of a logged-in account, filled from a CommonAccount through BranelinTransMaker
 * rather than by a public constructor.
 */
public class BranelinSDKAccessToken implements IPublic, BranelinTransformTargetAction {
    String accountID;
    String sessionToken;
    String lastLoginTimestamp;
    BranelinSDKLinkedAccount linkedAccount;

    private BranelinSDKAccessToken() { }

    public static BranelinSDKAccessToken currentAccessToken() {
        // Returns null when no account is current, because parse maps a null account to null.
        return parse(CommonAccountManager.getInstance(null).getCurrentAccount());
    }

    public static BranelinSDKAccessToken parse(CommonAccount account) {
        if (account == null) return null;
        BranelinSDKAccessToken token = new BranelinSDKAccessToken();
        BranelinTransMaker.transferData(token, account);
        return token;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public BranelinSDKLinkedAccount getLinkedAccount() {
        return linkedAccount;
    }

    public String getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    @Override
    public void onGetData(JSONObject data, Map<String, Object> paramMap) {
        if (data == null) return;
        // Each optString falls back to the field's current value, so a key missing from data
        // leaves that field as it was instead of clearing it.
        accountID = data.optString("game_account_id", accountID);
        sessionToken = data.optString("session_token", sessionToken);
        lastLoginTimestamp = data.optString("last_login_time", lastLoginTimestamp);
        // The linked account is replaced on every call rather than merged, and is read from the
        // same data object's link_accounts array.
        linkedAccount = new BranelinSDKLinkedAccount();
        linkedAccount.onGetData(data, paramMap);
    }
}
