/*
 * Adds the OPPO callback URL to the common payment parameters, reading it from the nested "params"
 * object of the backend JSON after the superclass has parsed its own fields.
 */
package com.branelin.sdk.purchase.oppo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONObject;

/**
 * Purchase payment params
 */

public class OppoPaymentParams extends BranelinSDKPaymentParams {

    private String callbackUrl;

    public OppoPaymentParams(JSONObject jsonObject) {

        super(jsonObject);

        try {
            // A missing or non-object "params" makes getJSONObject throw JSONException, which
            // passes out of the constructor unchanged. A missing "callbackUrl" key only leaves the
            // field null, and OppoNativePayment then sets that null as the PayInfo callback URL.
            JSONObject parameters = jsonObject.getJSONObject("params");
            if (parameters.has("callbackUrl")) {
                callbackUrl = parameters.getString("callbackUrl");
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Override
    public String toString() {
        return "OppoPaymentParams{" +
                "callbackUrl='" + callbackUrl + '\'' +
                '}';
    }

    // rethrows the JSON error to the caller without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
