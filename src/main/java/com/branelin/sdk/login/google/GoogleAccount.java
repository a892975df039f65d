/*
 * Adapts a Google sign-in account to the SDK's account type. The account token and the JSON form
 * both carry the account's ID token, and the account id is the Google account id; each of these
 * accessors yields null when the wrapped sign-in account is null.
 */
package com.branelin.sdk.login.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAccount extends BaseAdditionAccount {

    GoogleSignInAccount signInAccount = null;

    @Override
    public Object getAccountToken() {
        // The result is null both when no sign-in account was given and when the account holds no
        // ID token.
        return getIdToken();
    }

    public GoogleAccount(GoogleSignInAccount signInAccount) {
        this.signInAccount = signInAccount;
    }


    @Override
    public AccountType getAccountType() {
        return AccountType.googlePlayGame;
    }


    public String getIdToken(){
        if(signInAccount != null) {
            return signInAccount.getIdToken();
        }
        return null;
    }


    @Override
    public JSONObject toJson() {
        // A null account gives null rather than an empty object; a put failure is only printed, so
        // the returned object can lack the "id_token" key.
        if(signInAccount != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id_token", signInAccount.getIdToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        } else {
            return null;
        }
    }

    @Override
    public String getAccountId() {
        if(signInAccount != null){
            return signInAccount.getId();
        } else {
            return null;
        }
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }

    @Override
    public String getAuthType() {
        return AuthType.googlePlayGamesAuth;
    }
}
