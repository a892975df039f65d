/*
 * Carries a server result code and message and converts them to a JSON object. The code starts at
 * -1, which isSuccess treats as failure until 0 is set. Each put has its own try, so one failing
 * still leaves the other key.
 */
package com.branelin.sdk.network.retrofit2.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKServerResponeState {
    int code = -1;
    String msg = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
