/*
 * Holds the shared WeChat payment state: a singleton, the current WeChatPayCallback and the static
 * app id set when a payment is sent. startPayment opens WeChatPayActivity in payment mode.
 * validateCachedReceipt runs WeChatNativePayment in init mode without opening that screen.
 */
package com.branelin.sdk.purchase.wechat;

import android.app.Activity;
import android.content.Context;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WeChatPayManager {
    private WeChatNativePayment nativePayment;//目前实现原生提取WeChat支付
    public static String APP_ID = "";

    public static class Instance {
        /**
         * The holder class creates the singleton when getInstance first touches it.
         */
        static WeChatPayManager instance = new WeChatPayManager();
    }

    private WeChatPayManager() {
    }

    public static WeChatPayManager getInstance() {

        return Instance.instance;
    }

    public interface WeChatPayCallback extends IPublic{
        void onWeChatPaySuccess();

        void onWeChatPayFailure(String msg);

        void onWeChatPayCancel();
    }

    public WeChatPayCallback weChatPayCallback;

    public interface OnWeChatPayResultListener {
        void onValidateSuccess();

        void onPayLaunchError(BranelinSDKError error);

        void onPayFailure();

        void onFetchParamsError(BranelinSDKError error);

        void onValidateFailure();

    }

    public void validateCachedReceipt(final Context context, OnWeChatPayResultListener listener) {
        // Info is null here; init mode only reads info through the null-checked item id.
        nativePayment = new WeChatNativePayment(null, new PaymentAction.PaymentUIAction() {
            @Override
            public void onUiEvent() {
                nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, listener);
        // The context is cast to Activity, so any other Context makes this throw
        // ClassCastException.
        nativePayment.onActivityCreate((Activity) context, null);
    }

    public void startPayment(Context context, BranelinPayInfo info, OnWeChatPayResultListener listener) {
        WeChatPayActivity.start(context, info, false, listener);
    }


}
