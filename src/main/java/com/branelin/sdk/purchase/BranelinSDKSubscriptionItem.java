/*
 * Reads one purchased subscription from a server JSON object into fields that nothing changes
 * afterwards, and toString prints every field.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONObject;

/**
 * 已购订阅项
 */
public class BranelinSDKSubscriptionItem implements IPublic {
    /**
     * 商品id
     */
    private String itemID;
    /**
     * BraneLin SDK 订单号
     */
    private String sdkOrderID;
    /**
     * 订阅生效时间
     */
    private long validTime;
    /**
     * 订阅失效时间
     */
    private long invalidTime;
    /**
     * 订阅状态
     */
    private int state;

    /**
     * Every key is required; a missing one throws the original JSONException.
     */
    public BranelinSDKSubscriptionItem(JSONObject item) {
        // Keys are read in order, so the first missing or mistyped key stops parsing, and since
        // the exception leaves the constructor no half-filled object is ever returned.
        try {
            itemID = item.getString("item_id");
            sdkOrderID = item.getString("game_order_id");
            // Both times are taken as given from valid_time_ms and invalid_time_ms, with no unit
            // conversion.
            validTime = item.getLong("valid_time_ms");
            invalidTime = item.getLong("invalid_time_ms");
            state = item.getInt("state");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public String getItemID() {
        return itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public long getValidTime() {
        return validTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "BranelinSDKSubscriptionItem{" +
                "itemID='" + itemID + '\'' +
                ", sdkOrderID='" + sdkOrderID + '\'' +
                ", validTime=" + validTime +
                ", invalidTime=" + invalidTime +
                ", state=" + state +
                '}';
    }

    // rethrows the original exception unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException and the cast is erased, so a checked JSONException
        // passes unchanged; the return type only lets the caller write throw rethrow(...), as this
        // never returns.
        throw (T) thrown;
    }
}
