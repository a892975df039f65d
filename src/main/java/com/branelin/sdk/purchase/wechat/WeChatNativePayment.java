/*
 * Runs one WeChat payment, or only re-checks a saved WeChat receipt, for the screen it is attached
 * to. onActivityCreate registers this object as the manager's WeChat callback. In init mode it
 * validates any saved receipt and stops there. In payment mode it first re-checks a saved WeChat
 * or Alipay receipt, then fetches payment parameters, builds a PayReq and hands it to the WeChat
 * client. The WeChat result comes back through the WeChatPayCallback methods, and a success
 * validates the ids stored at fetch time. Preferences share one saved receipt between runs: a
 * failed validation writes it and a successful one removes it.
 */
package com.branelin.sdk.purchase.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateWeChatReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.ali.AliNativePayment;
import com.branelin.sdk.purchase.ali.AliPayActivity;
import com.branelin.sdk.purchase.ali.AliPayResultAdapter;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WeChatNativePayment implements PaymentAction, WeChatPayManager.WeChatPayCallback {
    public static final String WE_CHAT_PAY_VALIDATE_KEY = "we_chat_pay_validate_key";

    /**
     * Set from the fetched parameters and read by onWeChatPaySuccess, so they are only meaningful
     * after a successful fetch.
     */
    private String paymentId;
    private String transactionId;
    /**
     * Becomes true when the screen pauses, for example while the WeChat client is in front, so the
     * next resume can close the page.
     */
    private boolean wasPaused = false;
    private BranelinPayInfo info;
    private Activity activity;
    private PaymentAction.PaymentUIAction uiAction;
    private boolean isFromInit;
    private WeChatPayManager.OnWeChatPayResultListener listener;

    WeChatNativePayment(BranelinPayInfo info,
                        PaymentAction.PaymentUIAction uiAction,
                        boolean isFromInit,
                        WeChatPayManager.OnWeChatPayResultListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.listener = listener;
    }

    @Override
    public void onActivityCreate(final Activity activity, Bundle savedInstanceState) {
        // The manager holds one callback, so the most recently created instance receives all later
        // WeChat results.
        WeChatPayManager.getInstance().weChatPayCallback = this;
        this.activity = activity;
        String weChatPayValidateKey = PreferencesUtil.getString(activity, WE_CHAT_PAY_VALIDATE_KEY);
        String aliPayValidateKey = PreferencesUtil.getString(activity, AliNativePayment.VALIDATE_KEY);
        // Init mode never starts a new payment: it only validates a saved WeChat receipt, or
        // closes at once when none exists.
        if (isFromInit) {
            if (!StringUtil.isBlank(weChatPayValidateKey)) {
                String[] validateKeys = weChatPayValidateKey.split(" ");
                LogUtil.d("初始化，校验先前的微信票据—— paymentId:" + weChatPayValidateKey);
                // The saved value is written at 175 as paymentId, a space, then transactionId, so
                // "p1 t1" splits into paymentId "p1" and transactionId "t1".
                validateWeChatReceipt(validateKeys[0], validateKeys[1]);
            } else {
                LogUtil.d("WeChatNativePayment---无票据退出");
                uiAction.closePage();
            }
        } else {
            //如果存在微信支付缓存验证
            if (!StringUtil.isBlank(weChatPayValidateKey)) {
                String[] validateKeys = weChatPayValidateKey.split(" ");
                LogUtil.d("支付中，校验先前的微信票据—— paymentId:" + weChatPayValidateKey);
                validateWeChatReceipt(validateKeys[0], validateKeys[1]);
            } else if (!StringUtil.isBlank(aliPayValidateKey)) {
                String[] validateKeys = aliPayValidateKey.split(" ");
                LogUtil.d("支付中，校验先前的支付宝票据——" + "tradeNo:" + validateKeys[0] + " paymentId:" + validateKeys[1]);
                AliPayActivity.start(activity, null, true, new AliPayResultAdapter() {
                    @Override
                    public void onValidateSuccess() {
                        LogUtil.d("校验先前的支付宝票据，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                        BranelinSDKPaymentManager.getInstance().resetLoopIntervalTime();
                    }

                    @Override
                    public void onValidateFailed() {
                        uiAction.closePage();
                    }
                });
            }
            // In payment mode the new payment is fetched even while a saved-receipt check started
            // above is still in progress.
            onPaymentParamsFetch();
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        //从暂停状态恢复时直接关闭界面
        if (wasPaused) {
            wasPaused = false;
            uiAction.closePage();
        }
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityPause(Activity activity) {
        wasPaused = true;
    }


    @Override
    public void onActivityDestroy(Activity activity) {
    }

    /**
     * 拉取微信支付参数，包括paymentId,prepay_id(类似微信中的transactionNo)
     */
    @Override
    public void onPaymentParamsFetch() {
        // The order id, payload, price, currency and region all come from info, so this path needs
        // a non-null info.
        new CmdPurchaseGetPaymentParams().getPaymentParams(new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSuccess(BranelinSDKPaymentParams params) {
                LogUtil.d("微信——拉取支付参数成功，发起支付");
                // Both ids are stored before the request is sent so that the success callback can
                // validate this exact payment.
                paymentId = params.getPaymentId();
                transactionId = params.getPrepay_id();
                sendPayRequest(params);
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, Object>() {{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));

            }

            @Override
            public void onError(BranelinSDKError error) {
                listener.onFetchParamsError(error);
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, Object>() {{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                uiAction.closePage();
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    /**
     * 微信校验票据
     */
    private void validateWeChatReceipt(final String paymentId, final String transactionId) {
        // The parameters shadow the fields, so a saved receipt is validated with its own ids
        // rather than those of the current payment.
        LogUtil.d("开始验证" + paymentId + "  " + transactionId);
        new CmdValidateWeChatReceipt().validateWeChatReceipt(new CmdValidateWeChatReceipt.ValidateWeChatPayReceiptListener() {
            @Override
            public void onSuccess() {
                //将缓存的票据清除，防止重复验证
                PreferencesUtil.removeKey(activity, WE_CHAT_PAY_VALIDATE_KEY);

                BranelinSDKEvents.logSDKInfo("SDK_validateWeChatPayReceiptSuccess", new HashMap<String, Object>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));

                LogUtil.d("回调onValidateWeChatPayReceiptSuccess");
                listener.onValidateSuccess();
                // In payment mode a successful check of a saved receipt leaves the page open for
                // the new payment fetched at 89.
                if (isFromInit)
                    uiAction.closePage();
            }

            @Override
            public void onError(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateWeChatPayReceiptFail", new HashMap<String, Object>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + error.toString());
                listener.onValidateFailure();
                // Writing the receipt back means the next onActivityCreate, in either mode,
                // retries this validation.
                PreferencesUtil.putString(activity, WE_CHAT_PAY_VALIDATE_KEY, paymentId + " " + transactionId);
                uiAction.closePage();
            }
        }, paymentId, transactionId);
    }

    private void sendPayRequest(BranelinSDKPaymentParams params) {
        LogUtil.d(params.toString());
        PayReq request = new PayReq();
        request.appId = params.getAppid();
        // The app id is kept in the shared static field and then used for registration below.
        WeChatPayManager.APP_ID = params.getAppid();
        request.partnerId = params.getPartnerid();
        request.prepayId = params.getPrepay_id();
        request.nonceStr = params.getNoncestr();
        request.timeStamp = params.getTimestamp();
        request.packageValue = params.getPackAge();
        request.sign = params.getSign();
        LogUtil.d("正常调起微信支付");
        // The API is created without an app id; the id is supplied to registerApp next, and no
        // request is sent unless registration succeeds.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null, false);
        // A failed registration reports an init error, closes the page and returns before sendReq
        // is tried.
        if (!api.registerApp(WeChatPayManager.APP_ID)) {
            listener.onPayLaunchError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeWeChatPayInitError)
                    .setClientMessage("WeChatPayInitError")
                    .setException(new Exception("register app return false"))
                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                    .build());
            uiAction.closePage();
            return;
        }
        boolean sendReq = api.sendReq(request);
        LogUtil.d("sendReq:" + sendReq);
        // If sendReq returns false, the WeChat client could not be launched, and this is reported
        // as a separate client launch error.
        if (!sendReq) {
            LogUtil.e("客户端启动失败，不支持微信支付");
            listener.onPayLaunchError(BranelinSDKError.newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodeWeChatPayClientLaunchError)
                    .setClientMessage("WeChatClientLaunchError")
                    .setException(new Exception("sendReq return false"))
                    .setErrorDomain(BranelinSDKError.BranelinSDKErrorDomain.CLIENT)
                    .build());
            uiAction.closePage();
        }
    }

    @Override
    public void onWeChatPaySuccess() {
        LogUtil.d("微信支付成功，开始检验票据");
        // Validation uses the ids stored at 127–128, and the page is closed without waiting for
        // the result.
        validateWeChatReceipt(paymentId, transactionId);
        uiAction.closePage();
    }

    @Override
    public void onWeChatPayFailure(String message) {
        // The failure message is only logged; the listener gets onPayFailure with no detail.
        LogUtil.e(message);
        listener.onPayFailure();
        uiAction.closePage();
    }

    @Override
    public void onWeChatPayCancel() {
        // A user cancel is logged and reported like a failed payment.
        listener.onPayFailure();
        BranelinSDKEvents.logSDKError("WeChatPayUserCancel",
                new HashMap<String, Object>() {{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, null,
                new BranelinSDKModuleInfo("sdk", "purchase"));
        uiAction.closePage();
    }


}
