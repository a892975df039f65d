package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONObject;

/**
 * The details of payment item
 */
public class BranelinSDKPaymentItemDetails implements IPublic {
    //payment item id
    private String itemID;

    //payment item name
    private String displayName;

    //payment item price
    private long price;

    //payment item currency eg:"USD",
    private String currency;

    //payment item formatted price, eg:"$0.99"
    private String formattedPrice;

    //payment item type, eg:"SUBSCRIPTION", "INAPP"
    private String type;

    /**
     * Every key is read with a strict getter, so a missing or wrongly typed key aborts
     * construction with the original JSONException.
     */
    public BranelinSDKPaymentItemDetails(JSONObject item) {
        try {
            itemID = item.getString("id");
            displayName = item.getString("name");
            // "price" must be a whole number in JSON; it is kept as a long, not as the formatted
            // text.
            price = item.getLong("price");
            currency = item.getString("currency");
            formattedPrice = item.getString("formatted_price");
            type = item.getString("type");
        } catch (Throwable throwable) {
            // Rethrown without wrapping, so callers see the JSONException itself even though the
            // constructor declares no checked exception.
            throw rethrow(throwable);
        }
    }

    public String getItemID() {
        return itemID;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * get the price
     *
     * @return the price
     */
    public long getPrice() {
        return price;
    }

    /**
     * @return the currency, eg:"USD", "CNY"
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return the formatted currency, eg:"$0.99"
     */
    public String getFormattedPrice() {
        return formattedPrice;
    }

    /**
     * @return the type, "SUBSCRIPTION", "INAPP"....
     */
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "BranelinSDKPaymentItemDetails{" +
                "itemID='" + itemID + '\'' +
                ", displayName='" + displayName + '\'' +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    // rethrows the original exception unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape a method with no throws clause; the
        // RuntimeException return type exists only so call sites can write "throw rethrow(...)".
        throw (T) thrown;
    }
}
