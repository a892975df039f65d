/*
 * Singleton entry point for OPPO payments. startPay only forwards to OppoPayActivity.start, and
 * OnOppoPayResultListener defines the three outcomes a payment reports: onError when the payment
 * parameters cannot be fetched, and onSuccess or onFailure from the OPPO pay result.
 */
package com.branelin.sdk.purchase.oppo;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

/**
 * OPPO支付管理器
 */

public class OppoPayManager {

    public static String tag = "";
    //静态内部类 延迟初始化
    public static class Instance {
        static OppoPayManager instance = new OppoPayManager();
    }

    //将构造方法私有化，在类初始化时不会被创建
    private OppoPayManager(){}

    public static OppoPayManager getInstance(){
        return Instance.instance;
    }

    public void startPay(Context context, BranelinPayInfo payInfo,OnOppoPayResultListener listener) {
        OppoPayActivity.start(context,payInfo,listener);
    }

    public interface OnOppoPayResultListener {

        void onError(BranelinSDKError error);

        void onSuccess();

        void onFailure();

    }

}
