/*
 * Only the region can change after construction; price and currency stay as given, and price stays
 * text so its decimal form is passed on unchanged.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

/**
 * Store information of a payment: the price as its decimal string, the currency and the region
 * (country code) the item is sold in.
 */
public class BranelinSDKSotreInfo implements IPublic {
    protected String price;
    protected String currency;
    protected String region;

    public BranelinSDKSotreInfo(String price, String currency, String region) {
        this.price = price;
        this.currency = currency;
        this.region = region;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
