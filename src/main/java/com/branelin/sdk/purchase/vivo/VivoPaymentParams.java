/*
 * Adds vivo fields to the common payment parameters, read from the nested "params" object of the
 * backend JSON. "accessKey" becomes the signature, "orderNumber" the vivo transaction number, and
 * "itemName" the product description.
 */
package com.branelin.sdk.purchase.vivo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONObject;

/**
 * Purchase payment params
 */

public class VivoPaymentParams extends BranelinSDKPaymentParams {

    private String accessKey;
    private String transNo;
    private String productDes;

    public VivoPaymentParams(JSONObject jsonObject) {

        super(jsonObject);

        try {
            // A missing "params" object throws JSONException out of the constructor unchanged. Any
            // absent key leaves its field null, and that null goes into the VivoPayInfo builder as
            // is.
            JSONObject parameters = jsonObject.getJSONObject("params");
            if (parameters.has("accessKey")) {
                accessKey = parameters.getString("accessKey");
            }
            if (parameters.has("orderNumber")) {
                transNo = parameters.getString("orderNumber");
            }
            if (parameters.has("itemName")) {
                productDes = parameters.getString("itemName");
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getProductDes() {
        return productDes;
    }

    // rethrows the JSON error to the caller without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
