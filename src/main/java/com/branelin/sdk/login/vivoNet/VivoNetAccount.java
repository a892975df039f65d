/*
 * Holds the result of a vivo online-game login: an auth token and an openId, plus an app id kept
 * in a static field. The token serves as the account token and the openId as the account id.
 * toJson packs the token together with whatever app id is current at the time of the call.
 */
package com.branelin.sdk.login.vivoNet;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoNetAccount extends BaseAdditionAccount {

    /**
     * logintoken
     */
    String authToken;

    String openId;

    /**
     * Being static, the value set through setAppId is shared by every account, including ones
     * already created. It stays an empty string until it is set.
     */
    static String appId ="";

    @Override
    public Object getAccountToken() {
        return getAuthToken();
    }

    public static void setAppId(String appId) {
        VivoNetAccount.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public VivoNetAccount(String authToken, String openid){
        this.authToken=authToken;
        this.openId=openid;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.vivoNet;
    }

    /**
     * 获取 authToken
     */
    public String getAuthToken(){
        return authToken;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json=null;
        // Returns null instead of an object when the auth token is null or empty, so callers must
        // handle a null result.
        if(authToken!=null&&authToken.length()>0){
            json=new JSONObject();
            try {
                json.put("authtoken", authToken);
                json.put("appId",appId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public String getAccountId() {
        return openId;
    }

    @Override
    public String getAuthType() {
        return AuthType.vivoNetAuth;
    }
}
