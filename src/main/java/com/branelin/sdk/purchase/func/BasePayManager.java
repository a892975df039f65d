/*
 * Defines the contract for payment backends. initPay prepares a third-party payment API and
 * launchPay runs one purchase, optionally validating the receipt. Both report through
 * OnPayResultInternalListener using the TYPE_OF codes, alone or with a BranelinSDKError.
 */
package com.branelin.sdk.purchase.func;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;

/**
 * 支付功能类的抽象类
 */
public abstract class BasePayManager {

    /**
     * Result codes run consecutively from 100 to 106 and are the values passed to the listener
     * callbacks.
     */
    public static final int TYPE_OF_THIRD_PARTY_API_INIT_FAIL = 100;
    public static final int TYPE_OF_GET_PAYMENT_PARAMS_FAIL = 101;
    public static final int TYPE_OF_PAY_LAUNCH_FAIL_OR_OVERTIME = 102;
    public static final int TYPE_OF_VALIDATE_RECEIPT_FAIL = 103;
    public static final int TYPE_OF_VALIDATE_RECEIPT_SUC = 104;
    public static final int TYPE_OF_USER_CANCEL = 105;
    public static final int TYPE_OF_CONSUMING_PURCHASED = 106;

    /**
     * 初始化第三方支付相关API
     * @param context 上下文环境
     */
    public abstract void initPay(Context context, OnPayResultInternalListener listener);
    /**
     * 支付功能的主流程
     * @param context 上下文环境
     * @param branelinPayInfo {@link BranelinPayInfo}
     */
    public abstract void launchPay(Context context, BranelinPayInfo branelinPayInfo, boolean validateReceipt, OnPayResultInternalListener listener);

    /**
     * onPayResult carries only a code, while onPayError adds a BranelinSDKError alongside the
     * code.
     */
    public interface OnPayResultInternalListener {
        void onPayResult(int code);
        void onPayError(int code, BranelinSDKError error);
    }
}
