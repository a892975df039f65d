/*
 * Holds the result of an OPPO online-game login: an access token and an ssoId. It hands them back
 * through the BaseAdditionAccount overrides. The token serves as the account token, the ssoId as
 * the account id, and toJson packs both into one object.
 */
package com.branelin.sdk.login.oppoNet;

import com.base.util.LogUtil;
import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoNetAccount extends BaseAdditionAccount {

    /**
     * oppo网游登陆的accessToken
     */
    String accessToken;

    /**
     * oppo网游登陆的ssoId
     */
    String ssoId;

    @Override
    public Object getAccountToken() {
        return getToken();
    }

    public OppoNetAccount(String accessToken, String ssoId){
        this.accessToken=accessToken;
        this.ssoId=ssoId;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.oppoNet;
    }

    /**
     * 获取 token
     */
    public String getToken(){
        return accessToken;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json=null;
        // Returns null instead of an object when the token is null or empty, so callers of toJson
        // must handle a null result.
        if(accessToken!=null&&accessToken.length()>0){
            json=new JSONObject();
            try {
                json.put("token", accessToken);
                json.put("ssoid",ssoId);
                LogUtil.e("oppo："+ssoId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public String getAccountId() {
        return ssoId;
    }

    @Override
    public String getAuthType() {
        return AuthType.oppoNetAuth;
    }
}
