/*
 * Runs one Alipay app payment and the server check of its receipt, and re-checks a receipt whose
 * earlier check failed. onActivityCreate is the entry point: in init mode it only re-validates a
 * stored receipt, otherwise it also fetches payment parameters, and a successful fetch hands the
 * order info to startPay. startPay calls the Alipay PayTask on a background thread and posts the
 * result map to resultHandler, which on status 9000 reads the trade number and calls
 * validateReceipt. A receipt that fails validation is saved under VALIDATE_KEY and removed once a
 * later validation succeeds. paymentId is written by the parameter fetch and read when the payment
 * result arrives, so the fetch must finish before startPay.
 */
package com.branelin.sdk.purchase.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateAliPayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.wechat.WeChatNativePayment;
import com.branelin.sdk.purchase.wechat.WeChatPayActivity;
import com.branelin.sdk.purchase.wechat.WeChatPayResultAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 阿里原生支付中台类
 */
public class AliNativePayment implements PaymentAction {

    /**
     * Preferences key for a receipt still to be validated; the value is the trade number and
     * payment id joined by one space, written in validateReceipt's error path and split again in
     * onActivityCreate.
     */
    public static final String VALIDATE_KEY = "ali_pay_validate_key";

    /**
     * Set in onActivityCreate and used for preferences and for PayTask, so onActivityCreate must
     * run before any other method here.
     */
    private Activity activity;

    /**
     * Message code that resultHandler matches to recognise a payment result posted by startPay.
     */
    private static final int MSG_PAYMENT_RESULT = 1;

    /**
     * 支付单号
     */
    private String paymentId;

    /**
     * True when created by AliPayManager.init: only a stored receipt is re-validated, no new
     * payment starts, and the UI is finished after a successful validation.
     */
    private boolean isFromInit;

    /**
     * A Handler built with no arguments binds to the looper of the thread constructing this
     * object, so the result posted from startPay's background thread is handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAYMENT_RESULT:
                    // The map comes from PayTask.payV2, whose resultStatus and result entries
                    // carry the outcome and the response JSON.
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    if (payResult != null) {
                        String result = payResult.get("result");
                        String resultStatus = payResult.get("resultStatus");

                        // payInfo is read without a null check; in this class startPay, and so
                        // this message, is reached only on the non-init path, where payInfo comes
                        // from the caller.
                        BranelinSDKEvents.logSDKInfo("AliPayPurchaseFinished", new HashMap<String, String>() {{
                            put("sdkOrderID", payInfo.getSdkOrderId());
                            put("payResult", payResult.toString());
                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                        // 9000：支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            try {
                                // The trade number is read from
                                // alipay_trade_app_pay_response.trade_no and validated together
                                // with the paymentId stored by the parameter fetch; a parse
                                // failure is logged and no listener method is called.
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject tradeInfo = (JSONObject) jsonObject.get("alipay_trade_app_pay_response");
                                String tradeNo = tradeInfo.getString("trade_no");
                                LogUtil.d("支付宝订单号：" + tradeNo);
                                validateReceipt(tradeNo, paymentId);
                            } catch (JSONException e) {
                                LogUtil.e(e);
                            }
                            LogUtil.d("支付宝支付结束");
                        } else {
                            LogUtil.e("支付宝支付失败：" + resultStatus + "  " + resultStatus);
                            // Every status other than 9000 goes straight to onPayFailed, with no
                            // receipt validation.
                            resultListener.onPayFailed();
                        }
                    }
                    // Runs for every result message, including a null map, right after validation
                    // has been started, not after it returns.
                    uiAction.finishPaymentUI();
                    break;
            }
        }
    };
    private BranelinPayInfo payInfo;
    private AliPayManager.OnAliPayResultListener resultListener;
    private PaymentAction.PaymentUIAction uiAction;

    /**
     * In init mode payInfo is null, which is why the validation callbacks check it; the listener
     * and uiAction are called without checks.
     */
    AliNativePayment(BranelinPayInfo payInfo,
                     PaymentAction.PaymentUIAction uiAction,
                     boolean isFromInit,
                     AliPayManager.OnAliPayResultListener listener) {
        this.payInfo = payInfo;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.resultListener = listener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        String aliValidateKey = PreferencesUtil.getString(activity, VALIDATE_KEY);
        String weChatValidateKey = PreferencesUtil.getString(activity, WeChatNativePayment.WE_CHAT_PAY_VALIDATE_KEY);
        // In init mode a stored receipt is the only work; with none stored the UI is finished at
        // once.
        if (isFromInit) {
            if (!StringUtil.isBlank(aliValidateKey)) {
                // Index 0 is the trade number and index 1 the payment id, matching the "tradeNo
                // paymentId" format saved in validateReceipt.
                String[] validateKeys = aliValidateKey.split(" ");
                LogUtil.d("初始化，校验先前的支付宝票据——tradeNo:" + validateKeys[0] + " paymentId:" + validateKeys[1]);
                validateReceipt(validateKeys[0], validateKeys[1]);
            } else {
                LogUtil.d("AliNativePayment---无票据退出");
                uiAction.finishPaymentUI();
            }
        } else {
            if (!StringUtil.isBlank(aliValidateKey)) {
                String[] validateKeys = aliValidateKey.split(" ");
                LogUtil.d("支付中，校验先前的支付宝票据——tradeNo:" + validateKeys[0] + " paymentId:" + validateKeys[1]);
                validateReceipt(validateKeys[0], validateKeys[1]);
            } else if (!StringUtil.isBlank(weChatValidateKey)) {
                LogUtil.d("支付中，校验先前的微信票据——" + " paymentId:" + weChatValidateKey);
                WeChatPayActivity.start(activity, null, true, new WeChatPayResultAdapter() {
                    @Override
                    public void onValidateSuccess() {
                        LogUtil.d("校验先前的微信票据，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                        // A successful WeChat check resets the payment manager's loop interval.
                        BranelinSDKPaymentManager.getInstance().resetLoopIntervalTime();
                    }

                    @Override
                    public void onValidateFailure() {
                        uiAction.finishPaymentUI();
                    }
                });
            }
            // A new payment is started whether or not an earlier receipt was found.
            onPaymentParamsFetch();
        }
    }

    @Override
    public void onPaymentParamsFetch() {
        // Sends the order id, payload, price, currency and region from payInfo; on success
        // paymentId is stored before startPay so that resultHandler can pass it on for validation.
        new CmdPurchaseGetPaymentParams().getPaymentParams(new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSuccess(BranelinSDKPaymentParams params) {
                paymentId = params.getPaymentId();
                startPay(params.getOrderInfo());
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, String>() {{
                    put("sdkOrderID", payInfo.getSdkOrderId());
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onError(BranelinSDKError e) {
                // A fetch failure reaches the listener through onError, not onPayFailed, and
                // closes the UI because no payment was started.
                resultListener.onError(e);
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, String>() {{
                    put("sdkOrderID", payInfo.getSdkOrderId());
                }}, e, new BranelinSDKModuleInfo("sdk", "purchase"));
                uiAction.finishPaymentUI();
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }

    /**
     * Used both for a fresh payment and for a receipt loaded from preferences; success clears the
     * stored key and calls onValidateSuccess, and failure stores the pair for a later retry.
     */
    private void validateReceipt(String tradeNo, String paymentId) {
        LogUtil.d("开始验证" + tradeNo + "  " + paymentId);
        new CmdValidateAliPayReceipt().validate(new CmdValidateAliPayReceipt.ValidateAliPayReceiptListener() {
            @Override
            public void onSuccess() {
                // Removes the stored receipt whichever receipt was just validated, including one
                // loaded at start-up.
                PreferencesUtil.removeKey(activity, VALIDATE_KEY);
                BranelinSDKEvents.logSDKInfo("SDK_validateAliPayReceiptSuccess", new HashMap<String, String>() {{
                    put("itemID", payInfo != null ? payInfo.getItemId() : "");
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateAliPayReceiptSuccess");
                resultListener.onValidateSuccess();
                // In pay mode resultHandler has already called finishPaymentUI, so only init mode
                // finishes here.
                if (isFromInit) {
                    uiAction.finishPaymentUI();
                }
            }

            @Override
            public void onError(BranelinSDKError e) {
                BranelinSDKEvents.logSDKError("SDK_validateAliPayReceiptFail", new HashMap<String, String>() {{
                    put("itemID", payInfo != null ? payInfo.getItemId() : "");
                }}, e, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + e.toString());
                resultListener.onValidateFailed();
                // 保存票据，以便之后重新校验
                PreferencesUtil.putString(activity, VALIDATE_KEY, tradeNo + " " + paymentId);
                uiAction.finishPaymentUI();
            }
        }, tradeNo, paymentId);
    }

    /**
     * payV2 blocks until the Alipay flow returns, so it runs on a background thread and hands its
     * result back through resultHandler; the true argument asks the SDK to show its loading
     * indicator.
     */
    private void startPay(String orderInfo) {

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("发起支付宝支付");
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = MSG_PAYMENT_RESULT;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The lifecycle hooks do nothing; the flow is driven by onActivityCreate and the asynchronous
     * callbacks.
     */
    @Override
    public void onActivityResult(Activity activity, final int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }
}
