/*
 * Holds a server reply as a state object plus a data string and renders both as JSON text. The
 * state becomes a nested object; a null state puts null, which removes the key, so the output then
 * has no state field.
 */
package com.branelin.sdk.network.retrofit2.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKServerRespone {
    SDKServerResponeState  state;
    /**
     * Empty by default, so toString still emits a data field when nothing was set.
     */
    String data = "";

    public SDKServerResponeState getState() {
        return state;
    }

    public void setState(SDKServerResponeState state) {
        this.state = state;
    }

    public String  getData() {
        return data;
    }

    public void setData(String  data) {
        this.data = data;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state",state == null ? null : state.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
