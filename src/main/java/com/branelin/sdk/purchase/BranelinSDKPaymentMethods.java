/*
 * Turns one server JSON entry into a payment method and carries it between Android components as a
 * Parcelable. The constructor reads the flat display fields, then the nested action object, whose
 * type decides which of its params are read: payload always, url only for WEB, store item id and
 * pay app package name only for GOOGLE_PLAY_STORE, with the rest left null. The Parcel constructor
 * and writeToParcel move the same ten fields in the same order, and CREATOR lets the platform
 * rebuild instances through that constructor.
 */
package com.branelin.sdk.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import com.base.IPublic;

import org.json.JSONObject;

/**
 * 支付方式包括展示文本，payload内容、url等
 */
public class BranelinSDKPaymentMethods implements Parcelable, IPublic {
    /*
      支付方式显示文本
     */
    private String displayName;
    private String currency;
    private int price;
    private String formattedPrice;
    private int sn;
    /*
      支付相关内容
     */
    private String type;
    /**
     * web参数 支付的url
     */
    private String url;
    /**
     * 私有参数
     */
    private String payload;
    // GooglePay 参数 查询商品信息 应用内商品id
    private String storeItemId;

    /**
     * Every key read here is required, because each is read with a get call and none is checked
     * first. A missing key or a value of the wrong type throws JSONException, which rethrow passes
     * on unchecked, so no half-built object is returned. Example: an action of type WEB with
     * params {payload, url} fills url and leaves storeItemId and payAppPackageName null.
     */
    public BranelinSDKPaymentMethods(JSONObject jsonObject) {
        try {
            displayName = jsonObject.getString("display_name");
            currency = jsonObject.getString("currency");
            price = jsonObject.getInt("price");
            formattedPrice = jsonObject.getString("formatted_price");
            sn = jsonObject.getInt("sn");
            JSONObject action = jsonObject.getJSONObject("action");
            type = action.getString("type");
            JSONObject params = action.getJSONObject("params");
            payload = params.getString("payload");
            // Any type other than these two is accepted, and only payload is read from its params.
            if (type.equals("WEB")) {
                // web action params
                url = params.getString("url");
            } else if (type.equals("GOOGLE_PLAY_STORE")) {
                // google play action params
                storeItemId = params.getString("store_item_id");
                // Assigned here although the field is declared further down the class; both store
                // keys must be present for a Google Play action.
                payAppPackageName = params.getString("pay_app_package_name");
            }
        } catch (Throwable tr) {
            throw rethrow(tr);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(final int price) {
        this.price = price;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(final String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(final int sn) {
        this.sn = sn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    public void setStoreItemId(String storeItemId) {
        this.storeItemId = storeItemId;
    }

    /**
     * google pay param
     */
    private String payAppPackageName;

    public String getPayAppPackageName() {
        return payAppPackageName;
    }

    public void setPayAppPackageName(String payAppPackageName) {
        this.payAppPackageName = payAppPackageName;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering, adding or removing a field on
     * one side only shifts every later value into the wrong field.
     */
    protected BranelinSDKPaymentMethods(Parcel in) {
        displayName = in.readString();
        currency = in.readString();
        price = in.readInt();
        formattedPrice = in.readString();
        sn = in.readInt();
        type = in.readString();
        url = in.readString();
        payload = in.readString();
        storeItemId = in.readString();
        payAppPackageName = in.readString();
    }


    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(currency);
        dest.writeInt(price);
        dest.writeString(formattedPrice);
        dest.writeInt(sn);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(payload);
        dest.writeString(storeItemId);
        dest.writeString(payAppPackageName);
    }

    /**
     * The platform looks up this field by the name CREATOR to unmarshal the class;
     * createFromParcel defers to the Parcel constructor.
     */
    public static final Creator<BranelinSDKPaymentMethods> CREATOR = new Creator<BranelinSDKPaymentMethods>() {
        @Override
        public BranelinSDKPaymentMethods createFromParcel(Parcel in) {
            return new BranelinSDKPaymentMethods(in);
        }

        @Override
        public BranelinSDKPaymentMethods[] newArray(int size) {
            return new BranelinSDKPaymentMethods[size];
        }
    };

    @Override
    public String toString() {
        return "BranelinSDKPaymentMethods{" +
                "displayName='" + displayName + '\'' +
                ", currency='" + currency + '\'' +
                ", price=" + price +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", sn=" + sn +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", payload='" + payload + '\'' +
                ", storeItemId='" + storeItemId + '\'' +
                ", payAppPackageName='" + payAppPackageName + '\'' +
                '}';
    }

    // rethrows the original exception unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown as is, with its type and
        // stack trace, even though the constructor declares no checked exception.
        throw (T) thrown;
    }
}
