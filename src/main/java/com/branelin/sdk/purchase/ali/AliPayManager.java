/*
 * Entry point for Alipay native payments, held as a single instance created through the nested
 * Instance holder. init runs an AliNativePayment in init mode directly on the given context, which
 * is cast to Activity, to re-validate any receipt left from a failed check. pay starts
 * AliPayActivity in pay mode with the caller's listener.
 */
package com.branelin.sdk.purchase.ali;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

/**
 * 支付宝原生支付入口
 */

public class AliPayManager {

    private AliPayManager() {}

    public static AliPayManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * The holder's static field is created when the holder class is first used.
     */
    public static class Instance {
        static AliPayManager INSTANCE = new AliPayManager();
    }

    /**
     * Only the payment from the latest init call is kept.
     */
    private AliNativePayment nativePayment;

    /**
     * 支付宝原生支付初始化，校验先前未完成的支付宝票据。
     */
    public void init(Context context, final OnAliPayResultListener listener) {
        nativePayment = new AliNativePayment(null, new PaymentAction.PaymentUIAction() {
            @Override
            public void onUiEvent() {
                // In init mode there is no activity to close, so finishing the UI calls the
                // payment's own destroy hook.
                nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, listener);

        nativePayment.onActivityCreate((Activity) context, null);
    }

    /**
     * 支付宝原生支付。
     */
    public void pay(Context context,
                    BranelinPayInfo payInfo,
                    final OnAliPayResultListener listener) {
        AliPayActivity.start(context, payInfo, false, listener);
    }

    /**
     * 支付宝支付结果监听器
     */
    public interface OnAliPayResultListener {

        /**
         * 支付成功时回调
         */
        void onValidateSuccess();

        /**
         * 获取支付参数失败时回调
         */
        void onError(BranelinSDKError e);

        /**
         * 支付单据验证失败时回调
         */
        void onValidateFailed();

        /**
         * 支付失败时回调
         */
        void onPayFailed();
    }
}
