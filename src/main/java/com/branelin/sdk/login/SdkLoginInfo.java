/*
 * Common read-only view of a logged-in account: its id, auth type, account type and JSON form.
 */
package com.branelin.sdk.login;

import org.json.JSONObject;

public interface SdkLoginInfo {
    String getAccountId();

    String getAuthType();

    BaseAdditionAccount.AccountType getAccountType();

    JSONObject toJson();
}
