/*
 * Holds the payment parameters returned for one payment: a required payment_id plus a params
 * object whose keys are each optional. The constructor copies each key that is present into its
 * field and leaves the others null, so a response may fill any subset and callers must check
 * getters for null. Some fields differ from their keys: package is stored in packAge and prepayid
 * in prepay_id.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONObject;

public class BranelinSDKPaymentParams implements IPublic {
    private String paymentId;

    private String packageName;
    private String sku;
    private String type;
    private String developerPayload;

    private String orderInfo;

    private String appid;
    private String noncestr;
    private String packAge;
    private String partnerid;
    private String prepay_id;
    private String sign;
    private String timestamp;


    /**
     * payment_id and params are required, and if either is missing the JSONException is thrown on
     * unchecked through rethrow. Example: params {"sku": "a", "type": "inapp"} sets sku and type
     * and leaves the other ten optional fields null.
     */
    public BranelinSDKPaymentParams(JSONObject jsonObject) {
        try {
            paymentId = jsonObject.getString("payment_id");
            JSONObject params = jsonObject.getJSONObject("params");

            if (params.has("package_name")) {
                packageName = params.getString("package_name");
            }

            if (params.has("sku")) {
                sku = params.getString("sku");
            }

            if (params.has("type")) {
                type = params.getString("type");
            }

            if (params.has("developer_payload")) {
                developerPayload = params.getString("developer_payload");
            }

            // Unlike most keys here, orderInfo is looked up in camel case, so a key spelled
            // order_info would be ignored.
            if (params.has("orderInfo")) {
                orderInfo = params.getString("orderInfo");
            }

            if (params.has("appid")) {
                appid = params.getString("appid");
            }

            if (params.has("noncestr")) {
                noncestr = params.getString("noncestr");
            }

            // The key package is stored in packAge and exposed through getPackAge.
            if (params.has("package")) {
                packAge = params.getString("package");
            }

            if (params.has("partnerid")) {
                partnerid = params.getString("partnerid");
            }

            // The key is prepayid with no underscore, while the field and getter use prepay_id.
            if (params.has("prepayid")) {
                prepay_id = params.getString("prepayid");
            }

            if (params.has("sign")) {
                sign = params.getString("sign");
            }

            if (params.has("timestamp")) {
                timestamp = params.getString("timestamp");
            }
        } catch (Throwable tr) {
            throw rethrow(tr);
        }
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackAge() {
        return packAge;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Prints every field, sign included, so logging this object writes out the full parameter set.
     */
    @Override
    public String toString() {
        return "BranelinSDKPaymentParams{" +
                "paymentId='" + paymentId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", sku='" + sku + '\'' +
                ", type='" + type + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", orderInfo='" + orderInfo + '\'' +
                ", appid='" + appid + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", packAge='" + packAge + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepay_id='" + prepay_id + '\'' +
                ", sign='" + sign + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

    // rethrows the original exception unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erased cast: the original Throwable leaves unwrapped, so callers see the JSONException
        // itself.
        throw (T) thrown;
    }
}
