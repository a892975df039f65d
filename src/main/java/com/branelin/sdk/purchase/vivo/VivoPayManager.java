/*
 * Singleton entry point for vivo payments, with two ways to launch VivoPayActivity. startInit
 * passes no order and only retries a stored, unvalidated receipt, while startPay runs a full
 * purchase. OnVivoPayResultListener separates a parameter fetch error, the two outcomes of backend
 * receipt validation, and a failed vivo payment.
 */
package com.branelin.sdk.purchase.vivo;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

/**
 * vivo支付管理器
 */

public class VivoPayManager {
    private VivoPayManager() {}

    //静态内部类 延迟初始化
    public static class Instance {
        static VivoPayManager instance = new VivoPayManager();
    }

    public static VivoPayManager getInstance() {
        return Instance.instance;
    }

    /**
     * Used as the vivo uid when a purchase is built. It stays empty unless something assigns it
     * before startPay.
     */
    public static String openId = "";

    public void startInit(Context context,OnVivoPayResultListener listener) {
        VivoPayActivity.start(context,null,true,listener);
    }

    public void startPay(Context context, BranelinPayInfo payInfo, OnVivoPayResultListener listener) {
        VivoPayActivity.start(context, payInfo, false, listener);
    }

    public interface OnVivoPayResultListener {

        void onError(BranelinSDKError error);

        void onValidateSuccess();

        void onValidateFailure();

        void onPayFailure();

    }

}
