/*
 * Stand-in for the Google Play Store's in-app billing service (the store side that
 * com.base.util.googlepay.IabHelper talks to). It keeps its own ledger of purchases per package and
 * signs each purchase it makes; Play's server side (verify) answers whether a receipt is one of them.
 * Every purchase answers "user canceled" unless a test's own call sets it paid (setPaid(true)).
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /**
     * There is one ledger per process, kept only in memory, so owned purchases vanish on restart.
     * Play keeps them on the user's account.
     */
    private static final InAppBillingService instance = new InAppBillingService();
    private static volatile boolean paid;
    /**
     * A random key per process, so a signature made in an earlier run never verifies. Play signs
     * purchase data with the app's RSA key pair as base64, which can be checked on the device with
     * the public key; this hex HMAC can't.
     */
    private static final byte[] key = new byte[32];

    static {
        new SecureRandom().nextBytes(key);
    }

    /** purchaseToken -> purchase record (data JSON, type, consumed). */
    private final Map<String, JSONObject> purchases = new ConcurrentHashMap<>();
    private int orderCount;

    public static InAppBillingService getInstance() {
        return instance;
    }

    /** The test's own call: true makes the next purchases go through as paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public boolean isBillingSupported(String packageName, String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    /** Every product id is published in this store, under the type it is asked for. */
    public String getSkuDetails(String packageName, String type, String sku) {
        try {
            return new JSONObject().put("productId", sku).put("type", type).put("title", sku).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The purchase screen's answer: RESPONSE_CODE, and when paid the purchase data and its signature. */
    public synchronized Bundle buy(String packageName, String sku, String type, String developerPayload) {
        // Answers at once with the purchase itself. Play's getBuyIntent instead returns a
        // PendingIntent, and the data and signature arrive later in the activity result.
        Bundle result = new Bundle();
        if (!paid) {
            result.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
            return result;
        }
        for (JSONObject p : purchases.values()) {
            if (p.optString("productId").equals(sku) && p.optString("packageName").equals(packageName)
                    && !p.optBoolean("consumed") && "inapp".equals(p.optString("itemType"))) {
                result.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
                return result;
            }
        }
        try {
            orderCount++;
            String token = "token." + System.nanoTime() + "." + orderCount;
            JSONObject data = new JSONObject()
                    .put("orderId", "GPA.0000-" + orderCount)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload == null ? "" : developerPayload)
                    .put("purchaseToken", token);
            purchases.put(token, new JSONObject().put("data", data.toString()).put("itemType", type)
                    .put("productId", sku).put("packageName", packageName).put("consumed", false));
            result.putInt(RESPONSE_CODE, RESULT_OK);
            result.putString(INAPP_PURCHASE_DATA, data.toString());
            result.putString(INAPP_DATA_SIGNATURE, sign(data.toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** Owned purchases of a type, not consumed: each as {data, signature}. */
    public List<String[]> getPurchases(String packageName, String type) {
        List<String[]> list = new ArrayList<>();
        for (JSONObject p : purchases.values()) {
            if (p.optString("packageName").equals(packageName) && type.equals(p.optString("itemType"))
                    && !p.optBoolean("consumed")) {
                list.add(new String[]{p.optString("data"), sign(p.optString("data"))});
            }
        }
        return list;
    }

    public int consumePurchase(String packageName, String purchaseToken) {
        JSONObject p = purchaseToken == null ? null : purchases.get(purchaseToken);
        if (p == null || p.optBoolean("consumed") || !"inapp".equals(p.optString("itemType"))) {
            return RESULT_ITEM_NOT_OWNED;
        }
        try {
            p.put("consumed", true);
        } catch (Exception ignored) {
        }
        return RESULT_OK;
    }

    /** Play's server side: true only for purchase data this store made, with its own signature. */
    public static boolean verify(String purchaseData, String signature) {
        if (purchaseData == null || signature == null || !signature.equals(sign(purchaseData))) {
            return false;
        }
        try {
            return instance.purchases.containsKey(new JSONObject(purchaseData).optString("purchaseToken"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] out = mac.doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
