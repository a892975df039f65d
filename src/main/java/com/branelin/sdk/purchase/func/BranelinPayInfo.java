/*
 * Holds six string fields describing one purchase: item id, SDK order id, payload, price, currency
 * and region. It is filled by the constructor or the setters and read through getters. Because it
 * is Parcelable, it can travel inside an Intent or Bundle: writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The price is kept as text, so any numeric parsing is left to the caller.
 */
package com.branelin.sdk.purchase.func;

import android.os.Parcel;
import android.os.Parcelable;

public class BranelinPayInfo implements Parcelable {
    public static final String KEY_PAY_INFO = "payInfo";
    private String itemId;
    private String sdkOrderId;
    private String payLoad;
    private String price;
    private String currency;
    private String region;

    public BranelinPayInfo(String itemId, String sdkOrderId, String payLoad, String price, String currency, String region) {
        this.itemId = itemId;
        this.sdkOrderId = sdkOrderId;
        this.payLoad = payLoad;
        this.price = price;
        this.currency = currency;
        this.region = region;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    /**
     * Alias with a different capitalisation; it delegates to getSdkOrderId, so both always return
     * the same value.
     */
    public String getSdkOrderID() { return getSdkOrderId(); }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Alias that delegates to getItemId, so both names give the same value.
     */
    public String getItemID() { return getItemId(); }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String toString() {
        // Null fields are printed as the text null, for example itemId='null'.
        return "BranelinPayInfo{" +
                "itemId='" + itemId + '\'' +
                ", sdkOrderId='" + sdkOrderId + '\'' +
                ", payLoad='" + payLoad + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", region='" + region + '\'' +
                '}';
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them. Reordering one side without
     * the other would silently put values into the wrong fields, such as the price landing in
     * payLoad.
     */
    protected BranelinPayInfo(Parcel in) {
        itemId = in.readString();
        sdkOrderId = in.readString();
        payLoad = in.readString();
        price = in.readString();
        currency = in.readString();
        region = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor: itemId, sdkOrderId,
        // payLoad, price, currency, region.
        dest.writeString(itemId);
        dest.writeString(sdkOrderId);
        dest.writeString(payLoad);
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeString(region);
    }

    /**
     * The Parcelable mechanism looks up this static CREATOR to rebuild instances, and arrays of
     * them, when unparcelling.
     */
    public static final Creator<BranelinPayInfo> CREATOR = new Creator<BranelinPayInfo>() {
        @Override
        public BranelinPayInfo createFromParcel(Parcel in) {
            return new BranelinPayInfo(in);
        }

        @Override
        public BranelinPayInfo[] newArray(int size) {
            return new BranelinPayInfo[size];
        }
    };
}
