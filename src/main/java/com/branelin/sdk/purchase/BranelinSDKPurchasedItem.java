/*
 * Builds one purchased item record from a server JSON object, mapping item_id, game_order_id,
 * purchase_time_ms, consume_time_ms and consume_state onto plain fields with setters. A missing
 * required key makes the constructor throw the underlying JSONException unchecked.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONObject;

/**
 * 已购买商品
 */
public class BranelinSDKPurchasedItem implements IPublic {
    /**
     * 商品id
     */
    private String itemID;
    /**
     * BraneLin SDK 订单号
     */
    private String sdkOrderID;

    /**
     * 购买时间
     */
    private long purchaseDate;

    /**
     * 消费时间
     */
    private long consumeDate;


    /**
     * 消费状态
     */
    private int consumeState;


    public BranelinSDKPurchasedItem(JSONObject item){
        try {
            itemID = item.getString("item_id");
            // The key game_order_id feeds the SDK order id field.
            sdkOrderID = item.getString("game_order_id");
            purchaseDate = item.getLong("purchase_time_ms");
            // isNull is true both for an absent key and for an explicit JSON null, so in either
            // case consumeDate stays 0. For example, {"consume_time_ms": null} gives
            // getConsumeDate() == 0, while a value of 5000 is copied as is.
            if(!item.isNull("consume_time_ms")) {
                consumeDate = item.getLong("consume_time_ms");
            }
            // consume_state is required even when no consume time is given.
            consumeState = item.getInt("consume_state");
        }catch (Throwable throwable){
            throw rethrow(throwable);
        }
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public void setSdkOrderID(String sdkOrderID) {
        this.sdkOrderID = sdkOrderID;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public long getConsumeDate() {
        return consumeDate;
    }

    public void setConsumeDate(long consumeDate) {
        this.consumeDate = consumeDate;
    }

    public int getConsumeState() {
        return consumeState;
    }

    public void setConsumeState(int consumeState) {
        this.consumeState = consumeState;
    }

    @Override
    public String toString() {
        return "BranelinSDKPurchasedItem{" +
                "itemID='" + itemID + '\'' +
                ", sdkOrderID='" + sdkOrderID + '\'' +
                ", purchaseDate=" + purchaseDate +
                ", consumeDate=" + consumeDate +
                ", consumeState=" + consumeState +
                '}';
    }

    // rethrows the original exception unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Throws the caught Throwable itself; the cast to T is erased and never checked.
        throw (T) thrown;
    }

}
